/*
 * Pairs an OutputAction with the ObjectAssembly it applies to (and optionally an
 * ActionInputDescription), then reads that object's status and value for the action from the
 * database table named by the action's key. Composite actions read their own table directly
 * through loadStatus, while base actions read through a parent action's table via loadStatusFrom
 * or queryHistoryFrom. loadStatus prints a message and returns early when no object is set.
 * Instances sort by the numeric value of the action's composite field.
 */
package solmerio.db.action;

import solmerio.db.connect.DBConnection;

import java.util.Vector;

/**
 *
 * CompleteAction holds a ActionInputDescription with its associated OutputAction and an ObjectAssembly.
 * Since an ActionInputDescription can be used several time, it is up to the caller to make copies of the 
 * ActionInputDescription.
 */

public class CompleteAction implements Comparable
{
    private ActionInputDescription station;
    private OutputAction action;
    private ObjectAssembly object;
    /**
     * Set only by the two-argument constructor; the copy constructor leaves it at 0.
     */
    private int sequence=0;
    public String status=new String();
    public String value=new String();
    private DBConnection connection;
    
    public CompleteAction(OutputAction action)
    {
        this.action=action;
    }
    
    public CompleteAction(OutputAction action,int sequence)
    {
	this.action=action;
	this.sequence=sequence;
    }
    
    public CompleteAction(ActionInputDescription station,
			  OutputAction action,
			  ObjectAssembly object)
    {
	this.station=station;
	this.action=action;
	this.object=object;
    }
    
    /** Copy constructor */
    public CompleteAction(CompleteAction cp)
    {
	this.station=cp.getStation();
	this.action=cp.getAction();
	this.object=cp.getObject();
	this.status=new String(cp.status);
	this.value=new String(cp.value);
    }
    
    public void setStation(ActionInputDescription s)
    {
	this.station=s;
    }
    
    public void setObject(ObjectAssembly o)
    {
	this.object=o;
    }
    
    public ActionInputDescription getStation()
    {
	return station;
    }
    
    public OutputAction getAction()
    {
	return action;
    }
    
    public int getSequence()
    {
	return sequence;
    }
    
    /**
     * Orders by composite parsed as an integer, so a base action ("0") sorts before composite
     * ones, and a non-numeric composite throws NumberFormatException. Example: composites "2" and
     * "10" compare as 2 < 10, not as text.
     */
    public int compareTo(Object o)
    {
	int compareObj=Integer.parseInt(((CompleteAction)o).getAction().getComposite());
	int thisObj=Integer.parseInt(action.getComposite());
	if (thisObj<compareObj)
	    return -1;
	else if (thisObj>compareObj)
	    return 1;
	else return 0;
    }
    
    public void loadStatus()
    {
	// First check if associated object exists
	if (object==null) 
	{
	    System.out.println("Object not set in DBcompleteAction::getCompositeQualityAndStatus");
	    return;        
	}
	
	// Loads the status and value of a composite action from its own table
	if (action.isComposite())
	{
	    // The table is named by the action's key and the value column by the action name plus
	    // "_val"; only the first returned row is read.
	    connection=DBConnection.getConnection();
	    String tableName=action.buildKey();
	    String query="select status,"+action.getActionName()+"_val from "+tableName+
		" where OBJECT_ID='"+object.getObjectId()+"'";
	    Vector result=connection.query(query);
	    if (result.size()==0) 
	    {
		status="<none>";
		value="<none>";
	    }
	    else {
		Vector aResults=(Vector) result.elementAt(0);
		status=(String) aResults.elementAt(0);
		if (DBConnection.EMPTY.equals(status)) status="<none>";
		value=(String) aResults.elementAt(1);
		if (DBConnection.EMPTY.equals(value)) value="<none>";
	    }
	}
	else System.out.println("DBcompleteAction : method getQualityAndStatus(DBInsertedObject o) "+
				"should not be used for base actions");
    }
    
    /** This method is used when an action has to reload the status from another action. It
        queries the table of the action "from" to get the TEST_ID, then reloads the object status
        and its value from the table of this action. It cannot change any of the measured result*/
    public void loadStatusFrom(CompleteAction from)
    {
	// Does nothing for composite actions, leaving status and value unchanged.
	if (action.isBaseAction())
	{
	    connection=DBConnection.getConnection();
	    String myTableName=action.buildKey();
	    String fromTableName=from.getAction().buildKey();
	    
	    // First, get the TEST_ID from the table of the CompleteAction "from"
	    String query="select "+myTableName+" from "+fromTableName+
		" where OBJECT_ID='"+object.getObjectId()+"'";
	    // The parent's table holds a column named by this action's key; its cell for this object
	    // is the TEST_ID to look up in this action's own table.
	    String testId=connection.queryOneWord(query);
	    if (testId.equals(DBConnection.EMPTY)) 
	    {
		status="<none>";
		value="<none>";
		return;
	    }
	    // Now, we have testId, let's look for it in our table
	    query="select status,"+action.getActionName()+"_val from "+myTableName+
		" where OBJECT_ID='"+object.getObjectId()+"' and TEST_ID="+testId;
	    // Reads the first matching row, status first and value second.
	    Vector aResults=(Vector) connection.query(query).elementAt(0);
	    status=(String) aResults.elementAt(0);
	    if (DBConnection.EMPTY.equals(status)) status="<none>";
	    value=(String) aResults.elementAt(1);
	    if (DBConnection.EMPTY.equals(value)) value="<none>";
	}
    }
    
    /** This method proposes to obtain the test history of a base
        action. It needs to know the parent action of the action,
        given by the action of "from".
	The result is the list of test_id where the object was 
	tested with this parent action, ordered by test_id.
    */
    public Vector queryHistoryFrom(CompleteAction from)
    {
	Vector result=null;
	// Returns null for composite actions; otherwise a Vector of rows, one per test of this object
	// under the parent action, skipping running and reference entries.
	if (action.isBaseAction())
	{
	    connection=DBConnection.getConnection();
	    String myTableName=action.buildKey();
	    String fromAction=from.getAction().getActionName();
	    // Returned fields:
	    // OBJECT_ID, PARENT_ACTION, TEST_ID, TDATE, STATUS, TABLENAME
	    
	    String query="select object_id, parent_action, test_id, tdate, status, '"+myTableName+"' from "+
		myTableName+
		" where OBJECT_ID='"+object.getObjectId()+
		"' and parent_action='"+fromAction+
		"' and status!='running' and status!='reference' order by test_id";
	    // Each row carries this table's name as its sixth column.
	    result=connection.query(query);
	}
	return result;
    }
    
    public String toString()
    {
	return action.getActionName();
    }
    
    public ObjectAssembly getObject()
    {
	return this.object;
    }
}
