/*
 * Records a test result for an object and carries it up a chain of composite parent actions held
 * in the inherited parts array. runUpdate is the only entry point and runs in a fixed order:
 * consistency checks, removal of an old reference, a parameterized insert of the base test record,
 * then processing of each part from the last index down to 0, and finally history rows. Per-part
 * results are kept in the parallel arrays testIds, refValues and referenced, which link each part
 * to the one above it. Every database write goes through connection2, and every message goes
 * through report.
 */
package solmerio.tbench.util;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.GlobalSettings;
import solmerio.db.action.ObjectVersion;
import solmerio.db.action.OutputAction;
import solmerio.db.connect.DBConnection;
import solmerio.swing.ScrollConsole;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class ActionUpdater extends CompositeAction {
    private static final String quotedCenter = "'" + CenterPrefs.CENTER + "'";
    private String toolId;
    private DBConnection connection2;
    
    private String[] testIds;   //testIds for each subaction
    private String[] refValues; //reference values for each subaction
    /**
     * Set by computeStatus when a part's status becomes 'reference'. computeQualityFlags reads it
     * to choose its rule, and the history loop reads it to send status 0 instead of 1.
     */
    private boolean[] referenced;
    private ScrollConsole console = null;
    private boolean writeHistory;
    private boolean isReferenceAction = false;
    /**
     * Chooses where report sends messages: false, the default, shows a modal dialog; true prints
     * to the console or to stdout.
     */
    private boolean consoleMode;

    public ActionUpdater(CompositeAction composite, boolean writeHistory) { 
        super(composite);
        // When reading the tool_id field throws, CenterPrefs.TOOL is used instead.
        try {
            toolId = composite.getFieldValue("tool_id");
        } catch (Exception e) {
            toolId = CenterPrefs.TOOL;
        }   
        // All three per-part arrays are indexed like parts, so index partCount-1 is the part
        // linked directly to the base record.
        testIds = new String[partCount];
        refValues = new String[partCount];
        referenced = new boolean[partCount];
        for (int i=0; i<partCount; i++) referenced[i] = false;
        this.writeHistory = writeHistory;
        connection2 = DBConnection.getConnection(); 
        consoleMode = false;
        console = null;
    } //constructor
    
    /**
     * Same as the two-argument constructor, but logMessage and console-mode report print to the
     * given console.
     */
    public ActionUpdater(CompositeAction composite, boolean writeHistory, ScrollConsole console) {
        this(composite, writeHistory);
        this.console = console;
    }
    
    public void setConsoleMode(boolean mode) {
        consoleMode = mode;
    }
    
    /**
     * Returns 0 on success, or a negative code for the stage that stopped it: -1 object, -2
     * assembly, -11 previous action, -3 and -4 reference checks, -5 base insert, -6 part
     * processing, -7 history function, -10 shipping position.
     */
    public int runUpdate() {    
        //- consistency checks
        if(!validateObject()) return -1;
        if(!checkAssembly(0)) return -2;
        if(!checkPreviousAction()) return -11;
        
        appendObjectField();
        
        //- test to perform an action as reference
        isReferenceAction = isStatusReference();
        if(isReferenceAction) {
            if(!checkReferenceInput()) return -3;
            //- remove the old reference of the object
            String[] args = {parts[partCount-1].getObjectName(), baseObject.toString(), objectId.toString()};   
            // Only return code 0 continues; 1 and any other code stop with -4.
            switch(connection2.CallFunction(this,args,"stored_functions.remove_Old_Reference")) {
                case 0 :   // OK. Nothing to do.
                    break;
                case 1 :
                    report("Update can't be done in function Remove_Old_Reference.");
                    return -4;
                default:
                    report("Unknown error occured in function Remove_Old_Reference.");
                    return -4;    
            }//switch
        }
        
        //- insert test record
        if(!insertTestRecord()) return -5;
        
        //- process the test parents for composite modes
        for(int i=partCount-1; i>=0; i--) { 
            // The descending order is needed because processAction(i) reads testIds[i+1] and
            // refValues[i+1], which are filled only once part i+1 has been processed.
            if(!processAction(i)) return -6;
        }//for
        
        //- update history table for each record
        if(isOrdered() && writeHistory) {
            // Ordering by history_id descending makes queryOneWord return the position of the
            // latest history row; a shipping position blocks the whole history update.
            String pos = connection2.queryOneWord("select position from history where object_id='" + objectId +
                                            "' order by history_id desc"); 
            if(pos.equals("shipping")) { 
                report("Update forbiden :Object " + objectId+" has position=shipping");
                return -10;
            }           
            
            // The faulty value of the latest history row is passed on to every part's history
            // call.
            String faulty = connection2.queryOneWord("select faulty from history where object_id='" + objectId +
                                            "' order by history_id desc").trim();
            String center = GlobalSettings.findCenter(objectId);
           
            // Each part is checked for a shipping position just before its own history call, so
            // parts handled earlier in this loop may already have their rows when -10 is returned.
            for(int i=parts.length-1; i>=0; i--) {
                pos= connection2.queryOneWord("select position from history where object_id='" + objectIds[i] +
                                            "' order by history_id desc"); 
                if(pos.equals("shipping")) { 
                    report("Update forbiden :Parent object " + objectIds[i]+" has position=shipping");
                    return -10;
                }   
                String status = "1";
                // Status 0 marks parts that computeStatus set to reference; all other parts get 1.
                if(referenced[i]) status = "0";
                // faulty is not reset inside the loop, so once a REPAIR part is met, it and every
                // lower-index part after it are sent F.
                if(parts[i].getObjectName().equalsIgnoreCase("REPAIR")) faulty = "F";
                String[] function_args = {objectIds[i], status, parts[i].toString().toUpperCase(), center, faulty};
                int success = connection2.CallFunction(this,function_args,"stored_functions.update_History_Table");
                // Each known nonzero code reports its own message, and any other code falls to
                // default; all of them return -7.
                switch (success) {
                    case 0:     //Insert OK. Nothing to do.
                        break;
                    case 10:
                        report("The table name, the action name, the action version or the object can,t be null in function Update_History_Table. "
                        + "Check that all of them have been entered.");
                        return -7;
                    case 20:
                        report("The output_format of this action ("+parts[0].toString()+") isn't defined in table action_description. Maybe your table name isn't the good one");
                        return -7;
                    case 21:
                        report("unknown error occured in Update_History_Table");
                        return -7;
                    case 50:
                        report("The composite level of this action isn't defined in table action_description. Maybe your table name isn't the good one");
                        return -7;
                    case 60:
                        report("unknown error occured in Calculate_Composite_QF");
                        return -7;
                    case 70:
                        report("unknown error occured in Get_Sequence. Maybe you have tried to entered the date 02-JAN-00");
                        return -7;
                    case 80:
                        report("unknown error occured in Get_Sequence. Maybe you have tried to entered the date 03-JAN-00");
                        return -7;
                    case 90:
                        report("unknown error occured in Get_Sequence. Maybe you have tried to entered the date 04-JAN-00");
                        return -7;
                    case 100:
                        report("Insert can't be done in function Update_History_Table.");
                        return -7;
                    case 1030:
                        report("If your action is reference, there must be a quality flag. Maybe you haven't entered it or your quality flag is :1030:.");
                        return -7;
                    case 1031:
                        report("unknown error occured in Faulty.");
                        return -7;
                    default:
                        report("Unknown error occured in function Update_History_Table.");
                        return -7;
                }
            }//for
        }//if
        return 0;
    }//runUpdate
    
    /**
     * In console mode, text goes to the console with a prefix, or to stdout unprefixed when no
     * console was given; otherwise it opens a dialog.
     */
    private void report(String message) {
        if (consoleMode) {
        	if(console != null)
        		console.print("TBActionUpdator> " + message);
        	else
        		System.out.println(message);
        } else {
            JOptionPane.showMessageDialog(null, message);
        }
    }
    
    /**
     * Enforces sub-action order between the last part and the one before it. The check passes when
     * the last action's extra is "0" or there is only one part. Otherwise extra is a sub-action
     * number that must be one past the latest sub-action the object has in the previous action, or
     * 1 when that action's full set is done. Example: with 3 sub-action keys and latest 3, only
     * extra 1 passes; with latest 2, only extra 3 passes.
     */
    private boolean checkPreviousAction()
    {
        ObjectVersion objAct=this.parts[this.partCount-1];
        ObjectVersion objActPrev=null;
        if (this.partCount>1)
        {
            objActPrev=this.parts[this.partCount-2];
        }
        OutputAction actPrev=null;
        OutputAction act=null;

        try
        {
            act = new OutputAction(objAct);
            if (objActPrev!=null) actPrev = new OutputAction(objActPrev);
        }
        catch (Exception exc)
        {
            // A failure to build either OutputAction fails the check without showing a dialog.
            System.err.println(exc.getMessage());
            return false;
        }

        if (act==null) return false;
        if (act.getExtra().equals("0")) return true;
        if (actPrev==null) return true;
        int nbStepLastAct=actPrev.getSubActionKeys().length;
        int numSubAction=actPrev.findLatestSubAction(this.objectId);
        int subAction=Integer.parseInt(act.getExtra());
        if (subAction==numSubAction+1 || (subAction==1 && numSubAction==nbStepLastAct)) return true;
        else
        {
            report("You can not insert data for action "+objAct+" as other informations are previously needed in action "+objActPrev);
            return false;
        }
    }//checkPreviousAction
    
    private boolean isStatusReference() {
        try {
            // The comparison includes the quote characters, so the field must hold the SQL literal
            // form; a missing field counts as not reference.
            if(!getFieldValue("status").equals("\'reference\'")) return false;
        } catch(Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * input_id must parse as an integer. The matching ACTION_INPUT_DESCRIPTION row must have
     * status reference; otherwise two messages are reported and false is returned.
     */
    private boolean checkReferenceInput() {
        String strInputId = null;
        try {
            strInputId = getFieldValue("input_id");
        } catch(Exception e) {
            return false;
        } 
        int input_id = Integer.parseInt(strInputId);
        String status = connection2.queryOneWord("select status from ACTION_INPUT_DESCRIPTION where input_id="+input_id);
        if(status.equals("reference")) return true;
        report( "ERROR: Action " + baseObject + " for OBJECT_ID " + objectId + " can not be reference");
        report("since the specified set of input paramaters (input_id=" + input_id + ") is " + status);
        return false;
    }

    /**
     * Looks up part i's test row for every update, but changes the part only when the update is a
     * reference. An existing row gets its value cleared, its date and tool refreshed and its link
     * to the part above rewritten; a missing row is inserted by insertAction. validateComposite
     * then recomputes status and quality flag.
     */
    private boolean processAction(int i) {
        try {   
            boolean success = true;
            //- save test id 
            testIds[i] = lookupTestId(i);
            
            //Code specific to reference actions
            if(isReferenceAction) {
                //- update action data in test table
                if(!testIds[i].equals(notFound)) {
                    // The && chain skips the remaining updates after the first one fails.
                    success = success && updateTestField(i, parts[i].getObjectName() + "_val", "null", testIds[i]);
                    success = success && updateTestField(i, "TDATE", "SYSDATE", testIds[i]);
                    success = success && updateTestField(i, "TOOL_ID", toolId, testIds[i]); 
                    
                    //- link parent child indices
                    if(i==partCount-1) {
                        // The top part links to the base record through the baseObject key column
                        // and copies the base value column. TEST_ID is read after insertTestRecord
                        // has appended it to fieldNames.
                        String testId = getFieldValue("TEST_ID");
                        success = success && updateTestField(i, baseObject.toKey(), testId, testIds[i]);
                        String valField = baseObject.toValueKey();
                        String value = getFieldValue(valField);
                        success = success && updateTestField(i, valField, value, testIds[i]);
                    } else {
                        // Lower parts link to the part above: its test id when that row exists,
                        // and its quality-flag string from refValues, quoted, when that string is
                        // not empty.
                        String parent = testIds[i+1];
                        if(!parent.equals(notFound)) success = success && updateTestField(i, parts[i+1].toKey(), parent, testIds[i]);
                        if(!refValues[i+1].equals("")) {
                            String refVal = "\'" + refValues[i+1] + "\'";
                            success = success && updateTestField(i, parts[i+1].toValueKey(), refVal, testIds[i]);
                        }
                    }//if   
                } else success &= insertAction(i);
                success = success && validateComposite(i);
            }
            return success;	
        } catch(Exception e) {
            System.out.println(e);
            return false;
        }
    }//processAction
    
    /**
     * Builds an insert for part i with a fresh id from test_seq, the current date and status
     * running. The id is stored in testIds[i] only when update_or_insert returns 0; any exception
     * gives false.
     */
    private boolean insertAction(int i) {
        try {
        	String fieldNames = "object_id,test_id,tool_id,parent_action,input_id,tdate,status";
        	String fieldValues = "'" + objectIds[i] + "',";
        	//- create a new test_id from test_seq
        	String testId = connection2.queryOneWord("select test_seq.nextval from dual");
        	fieldValues += Integer.parseInt(testId) + ",";
        	
        	//- set the tool_id
        	fieldValues += toolId + ",";
        	
        	//- set the parent action (get from parts)
        	if(i==0) fieldValues += "\'" + parts[0].getObjectName() + "\',";
        	else fieldValues += "\'" + parts[i-1].getObjectName() + "\',";
        	
        	//- set the input parameters
        	fieldValues += inputIds[i] + ",";
        	
        	//- set the date
        	fieldValues += "SYSDATE,";
        	//- set the status
        	fieldValues += "'running'";
        	
        	//- if part is the last in list, must set parent equal to BaseObject
        	if(i==partCount-1) {
        		// The top part links to the base record, in the same way as the update path in
        		// processAction.
        		fieldNames += "," + baseObject.toKey();
        	   	fieldValues += "," + getFieldValue("TEST_ID");
        	   	String valField = baseObject.toValueKey();
        	   	fieldNames += "," + valField; 
        	   	fieldValues += "," + getFieldValue(valField);
        	} else {
        	    fieldNames += "," + parts[i+1].toKey();    
        	    // When the part above has no row, its key column gets SQL null. The value column
        	    // always gets refValues[i+1] quoted, which may be an empty string.
        	    if(testIds[i+1].equals(notFound)) fieldValues += ", null ";
        		else fieldValues += "," + testIds[i+1];
        		fieldNames += "," + parts[i+1].toValueKey(); 
        		fieldValues += "," + "\'" + refValues[i+1] + "\'";
		    }
        	//- insert new record
        	String[] args = new String[1];
        	args[0] = "insert into " + parts[i] + " ("
        			 + fieldNames + ") values (" +
        			 fieldValues + ")";
        	int succs = connection2.CallFunction(this,args,"stored_functions.update_or_insert");
        	if(succs!=0) return false;
        	testIds[i] = testId;	
        } catch(Exception e){return false;}
        return true;
    }//insertAction
    
    private String lookupTestId(int i) {
        String id = connection2.queryOneWord("select test_id from " + parts[i] + " where OBJECT_ID=\'" + objectIds[i] + "\'") ;
        // The quoted NOT FOUND text returned by queryOneWord is mapped to the inherited notFound
        // marker, which callers compare against.
        if(id.equals("\'NOT FOUND\'")) return notFound;
        else return id.trim();
    }
    
    /**
     * val goes into the SQL exactly as written, so callers pass literals that are already quoted,
     * or expressions such as SYSDATE and null.
     */
    private boolean updateTestField(int i, String field, String val, String testId) {
        String[] args = new String[1];
        args[0] = "update " + parts[i] + " set " + field + "=" + val 
        + " where test_id=" + testId;
        return(connection2.CallFunction(this,args,"stored_functions.update_or_insert")==0);
    }
        
    /**
     * Finds the ACTION_DESCRIPTION row for part i, rereads the part's row, and writes the status
     * from computeStatus. For reference updates it also writes the flag value from
     * computeQualityFlags.
     */
    private boolean validateComposite(int i) {
        //- if part is a composite, mark status and quality flags
		boolean success = true;
		String sql = "select * from ACTION_DESCRIPTION where ACTION=\'" + parts[i].getObjectName().toUpperCase() +
		"\' and ACTION_VERSION=\'" + parts[i].getObjectType()   + 
		"\' and OBJECT=\'" + parts[i].getObjectCenter().toUpperCase() + "\'";
		
		// The default version is matched by a null TYPE column; any other version must equal TYPE.
		if(parts[i].getObjectVersion().equals(ObjectVersion.defaultVersion))
			sql += " and TYPE is null"; 
		else
			sql += " and TYPE=\'" + parts[i].getObjectVersion() + "\'";
			
		Vector records = connection2.query(sql);
		if(records.size()==0) {
			report(" Composite operation " + parts[i] + " not found in DB");
			return false;
		}//if
		
		OutputAction action = null;
		try { 
			action = new OutputAction((Vector)records.elementAt(0));
		} catch(Exception e) {
			System.out.println(e.getMessage());
			return false;
		}
		
		//- get sub-action keys
		ObjectVersion[] subKeys = action.getSubActionKeys();
		
		//- read current record from DB
		records = connection2.query("select * from " + parts[i] + " where TEST_ID=" + testIds[i]); 
		Vector currentRec = (Vector)records.elementAt(0);
		
		//Get total sub_object number
		int NBchildObject = 0;
		// Only when composite is "-1" is NBchildObject taken from the assembly: the sum of
		// sub_object_number for the object's object, type and version (or null version) and the
		// first sub-action's sub-object. Otherwise it stays 0.
		if (action.getComposite().equals("-1")) {
			String SubObject = subKeys[0].getObjectCenter();
			records = connection2.query("select object, type, version from object_assembly where object_id = '" + objectIds[i] + "'");
			Vector Detector = (Vector)records.get(0);
			NBchildObject = Integer.parseInt(connection2.queryOneWord("select sum(sub_object_number) from object_assembly_description"
					   +" where object='" + (String)Detector.get(0) + "' AND type='" + (String)Detector.get(1) + "' "
					   +"AND (" + "version" + "='" + (String)Detector.get(2)+"' or " + "version is null) " 
					   +"AND sub_object='"+ SubObject +"'"));
		}//if
		
		//- compute status from parts
        String strStatus = computeStatus(i, subKeys, currentRec, NBchildObject);
        if(strStatus==null) return false;
        success &=updateTestField(i, "status", strStatus, testIds[i]);
        
        //- compute reference values from parts
        refValues[i] = computeQualityFlags(i, subKeys, currentRec, NBchildObject);
        
		if (refValues[i].equals("NOTVALID")) {
			report("ERROR : quality flag not valid. please check.");
			return false;
		}
		// The flag value is written only for reference updates and only when it is not empty.
		if(!refValues[i].equals("") && isReferenceAction) {
		    String valueKey = parts[i].getObjectName() + "_val";
			success = success && updateTestField(i, valueKey, "'"  + refValues[i] + "'", testIds[i]);
		}
		return success;
    }//validateComposite
    
    /**
     * Flag columns sit at row positions 8, 10, 12 and so on, one for each sub-action key. For a
     * referenced part, any -1 gives ":-1:" at once; otherwise a 1 gives ":1:", and an unparsable
     * flag with no child count gives NOTVALID, with the last such assignment winning; if neither
     * occurs the result is ":0:". Example: ":0:" then ":2:" gives ":1:". For other parts only -1
     * yields ":-1:", and otherwise the result is empty.
     */
    private String computeQualityFlags(int i, ObjectVersion[] subKeys, Vector currentRec, int NBchildObject) {
        String refValue= "";
        int i_actions = subKeys.length;
        if(referenced[i]) {
            for(int p=0 ; p < i_actions; p++) {
                int k = 7 + 2*p + 1;
                //calculate new quality flag from existing quality flags (check if there is non zero ones CUMUL)
                int value = parseFlagValue((String)currentRec.elementAt(k));
                //Quality flag -1 is exclusive, and shall overwrite any existing QF
                if(value==-1) return ":-1:";
                if(value==1) refValue=":1:";
                if(value==-100 && NBchildObject==0) refValue="NOTVALID";
            }//for
            if(refValue.equals("")) refValue = ":0:";
        } else {
            for(int p=0 ; p < i_actions; p++) {
            	int k = 7 + 2*p + 1;
            	String qfValue = (String)currentRec.elementAt(k);
            	//Quality flag -1 overwrites any existing QF
            	if(qfValue!=null)          	
            		if(parseFlagValue(qfValue)==-1) return ":-1:" ;
            }//for
        }//if
        return refValue;
    }//computeQualityFlags
    
    private String computeStatus(int i, ObjectVersion[] subKeys, Vector currentRec, int NBchildObject) {
        String strStatus = "";
        int i_actions = subKeys.length;
        // This local counter shadows the inherited partCount and counts parsable, non-negative
        // flags.
        int partCount= 0;
        for(int p=0 ; p < i_actions; p++) {
            // Uses the same positions as computeQualityFlags: 8 + 2p, so sub-action 0 reads column
            // 8.
            int k = 8 + 2*p;
            //calculate new status from existing quality flags
            String currentQF =(String)currentRec.elementAt(k);
            try {
                int value=parseFlagValue(currentQF);
                // An unparsable flag marks the part running only when there is no child count;
                // with a child count it is simply not counted.
                if(value==-100) {
                    if(NBchildObject==0) {
                        strStatus = "'running'";
                    }                     
                } else if(value==-1){
                    strStatus = "'reference'";
                    referenced[i] = true;
                    break;
                } else {
                    partCount++;
                }//if
            }catch(NullPointerException e){
                strStatus = "'running'";
            }
        }//for
        // With no status yet, a child count requires exactly that many counted flags. Example:
        // NBchildObject 4 with three parsed flags and one unparsable gives running. Without a
        // child count, the part becomes reference.
        if(strStatus.equals("")) {
	        if(NBchildObject!=0) {
	           	if(partCount==NBchildObject) {
	        	    strStatus = "'reference'";
	        	    referenced[i] = true;
	           	} else strStatus = "'running'";
	        } else {
	           	strStatus = "'reference'";
	            referenced[i] = true;
	        }//if
	    }//if 
	    return strStatus;
    }//computeStatus
    
    /**
     * Turns the accumulated fieldNames and fieldValues text into a parameterized insert into the
     * base table with a fresh TEST_ID. For a reference insert that names test_id_to_replace,
     * columns that are missing are copied from that older reference or valid record, which is then
     * marked notvalid. Finally PARENT_ACTION is set to the top part's name.
     */
    private boolean insertTestRecord() {
        //- create a new TEST_ID for use in insert/update and return
        String testId = connection2.queryOneWord("select test_seq.nextval from DUAL");
        fieldNames += ",TEST_ID";
        fieldValues += "," + testId;
        HashMap types = connection2.queryTypes(baseObject.toString());
        
        //- split the command to fields and values
        String[] aTmpField = fieldNames.replaceAll("[ ]*","").toLowerCase().split(",");
        String[] aTmpVal = fieldValues.split(",");
        
        //- process aTmpVal to some extent (dates and strings)
        if (aTmpField.length != aTmpVal.length) {
            String[] aNewTmpVal = new String[aTmpField.length];
            for (int i=0, k=0; i<aTmpVal.length; ) {
                StringBuffer sbNewField = new StringBuffer();
                if(aTmpVal[i].startsWith("to_date")){
                    sbNewField.append(aTmpVal[i++]);
                    sbNewField.append(",");
                    sbNewField.append(aTmpVal[i++]);
                }else if(aTmpVal[i].startsWith("'")) {
                    do {
                        sbNewField.append(aTmpVal[i++]);
                        if (sbNewField.toString().endsWith("'"))
                            break;
                        else
                            sbNewField.append(",");
                    } while (true);
                }else{
                    sbNewField.append(aTmpVal[i++]);
                }//if     
                aNewTmpVal[k++] = sbNewField.toString();
            }//for
            aTmpVal = aNewTmpVal;
        }//if
        
        //- query DB to check for status
    	boolean isStatus = false; 
    	//- build hash map for all fields and values in the insert statement   
        HashMap hmFieldValues = new HashMap();
	    // The map is keyed by lowercase name; if a name repeats, its last value wins.
	    for (int i=0; i<aTmpField.length; i++) {
	       hmFieldValues.put(aTmpField[i], aTmpVal[i]);
	    }//for
	    
	    //- if status and object_id is set check to insert data from previous record
	    String strStatus = (String)hmFieldValues.get("status");
	    String strObjectId = (String)hmFieldValues.get("object_id");
	    String oldTestDate = (String)hmFieldValues.get("test_id_to_replace");
	    int oldTestId = -1;
	    HashMap hmPreviousData = new HashMap();
		// test_id_to_replace is removed so it never becomes a column of the insert; its numeric
		// value selects the record to copy from.
		hmFieldValues.remove("test_id_to_replace");
		if(strStatus!=null && oldTestDate!=null && strObjectId!=null) {
	        try{oldTestId = Integer.parseInt(oldTestDate);}catch(NumberFormatException nfe){}
	    	if(strStatus.equalsIgnoreCase("\'reference\'") && oldTestId!=-1) {
	            Vector records = connection2.queryWithNames("select * from " + baseObject + " where test_id="+oldTestId+" and (status='reference' or status='valid') and object_id="+strObjectId);
	    		// A result of size 2 is one row of column names plus one row of values, meaning
	    		// exactly one record matched.
	    		if(records.size()==2) {
	    		    Vector vFields = (Vector)records.get(0);
	    		    Vector vValues = (Vector)records.get(1);
	    		    for(int i=0; i<vFields.size(); i++) hmPreviousData.put(((String)vFields.get(i)).toLowerCase(), (String)vValues.get(i));
	    		    isStatus=true;
	    		}
	        }
	    }
	    if(isStatus) {
	        //automatic insertion of values from previous record
	        hmFieldValues.remove("timestamp");
	    	Iterator iter = hmPreviousData.keySet().iterator();
	    	while(iter.hasNext()) {
	            String strField = (String)iter.next();
	            if(!hmFieldValues.containsKey(strField)) {
	                String strValue = "";
	               	// Copied dates are wrapped in a to_date text, so the DATE branch below can
	               	// take the quoted part out again.
	               	if(strField.equalsIgnoreCase("Tdate") || strField.toUpperCase().endsWith("_DATE")) 
	               	    strValue = "to_date(\'"+hmPreviousData.get(strField)+"\',\'"+"YYYY-MM-DD HH24:MI:SS"+"\')";
	               	else strValue = (String)hmPreviousData.get(strField);
	                hmFieldValues.put(strField, strValue);
	            }
	        }
	    }
	    //- copy from HashMap to arrays
	    Set entrySet = hmFieldValues.keySet();
	    int i = 0;
	    aTmpField = new String[entrySet.size()];
	    aTmpVal = new String[entrySet.size()];
	    Iterator iter = entrySet.iterator();
	    // Names and values are filled in the same pass, so both arrays share the HashMap's
	    // iteration order.
	    while (iter.hasNext()) {
			String strField = (String)iter.next();
			aTmpField[i] = strField;
			aTmpVal[i] = (String)hmFieldValues.get(strField);
	        i++;
	    }//while
	    
	    boolean success = true;
	    //- compose statement for prepared statement
	    StringBuffer statement = new StringBuffer("insert into ");
	    statement.append(baseObject);
	    statement.append(" (");
		for(i=0; i<aTmpField.length-1; i++) statement.append(aTmpField[i]+",");
		statement.append(aTmpField[aTmpField.length-1]);
	    statement.append(") values (");
	    for(i=0; i<aTmpVal.length-1; i++) statement.append("?,");
	    statement.append("?)");
	    
	    PreparedStatement ps;
	    try {
			ps = connection2.prepareStatement(statement.toString());
			for(int n=0; n<aTmpVal.length; n++) {
			    // queryTypes is looked up by the uppercased column name.
			    String strType = (String)types.get(aTmpField[n].toUpperCase());
			    if(strType==null) System.out.println("Type of " + aTmpField[n] + " not found!");
			    if(strType.equals("VARCHAR2") || strType.equals("VARCHAR") || strType.equals("CHAR")) {
			        String strValue = aTmpVal[n];
			        // Surrounding quotes are stripped before binding, and the text null binds as
			        // an empty string.
			        if (strValue.substring(0,1).equals("'")) {
			        	strValue = strValue.substring(1,strValue.length()-1);
			        }//if
			        if(strValue.equals("null")) strValue="";
			        ps.setString(n+1,strValue);
			    } else if(strType.equals("NUMBER") || strType.equals("INT") || strType.equals("FLOAT") || strType.equals("REAL") 
			           || strType.equals("INTEGER") || strType.equals("TINYINT") || strType.equals("SMALLINT")) {
			        // 8 is java.sql.Types.DOUBLE, matching the setDouble used for non-null
			        // numbers.
			        if(aTmpVal[n].equals("null")) ps.setNull(n+1,8);
				    else ps.setDouble(n+1,Double.parseDouble(aTmpVal[n]));
			    } else if(strType.equals("DATE")) {
			        String strValue = aTmpVal[n];
			        // DATE values bind the text between the first pair of quotes, parsed with the
			        // pattern yyyy-MM-dd HH:mm:ss.
			        strValue = strValue.substring(strValue.indexOf("'")+1);
			        strValue = strValue.substring(0, strValue.indexOf("'"));
			        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			        Date myDate = sdf.parse(strValue);
			        ps.setTimestamp(n+1, new Timestamp(myDate.getTime()));
			    } else if(strType.equals("CLOB")) {
	        	    String strValue = aTmpVal[n];
	    	        if (strValue.substring(0,1).equals("'")) 
	    	        	strValue = strValue.substring(1,strValue.length()-1);
	    	        ps.setString(n+1, strValue);
			    } else throw new Exception("Format not supported :" + aTmpField[n] + " " + strType);
			}//for
			ps.executeUpdate();
	        ps.close();	
		}
		catch (Exception e){
		    System.out.println("Error in TBActionUpdator.updateAction : \n" + e.getMessage());
			success = false;
		}//catch
		// Runs after the insert whatever its outcome; a nonzero code also makes the result false.
		if(isStatus && oldTestId!=-1) {
		    String[] args = {"update " + baseObject + " set status='notvalid' where TEST_ID=" + oldTestId};
		    int succs = connection2.CallFunction(this,args,"stored_functions.update_or_insert");
		    if(succs!=0) success = false;
		}
		String[] args = {"update " + baseObject + " set PARENT_ACTION =\'" + parts[partCount-1].getObjectName() + "\' where TEST_ID=" + testId};
        // PARENT_ACTION is updated only when every earlier step succeeded.
        if(!success) return false;
		int succs = connection2.CallFunction(this,args,"stored_functions.update_or_insert");
        return(succs==0);
    }//insertTestRecord
        
    private boolean isNotNumeric(String strNumber) {
        // An empty string counts as numeric; any text Double.valueOf rejects counts as not
        // numeric.
        if (strNumber.length()<1) return false;
        boolean isStr;
        try{
		    Double.valueOf(strNumber).doubleValue();
		    isStr = false;
	    } catch (NumberFormatException e) {
	        isStr = true;
	    }
	    return isStr;
    }//isNotNumeric
    
    /**
     * Unlike report, this always prints, with a prefix, to the console or to stdout, whatever the
     * console mode.
     */
    public void logMessage(String strMsg) {
        if(console == null) System.out.println("TBActionUpdator> " + strMsg);
        else console.print ("TBActionUpdator> " + strMsg);    
    }//logMessage
    
    /**
     * Reads a colon-separated flag list in which the part of each token before the first '+' must
     * be an integer. Any negative number returns -1 at once, and a non-integer token or null input
     * returns -100. Otherwise the result is 1 if any number is positive and 0 if all are zero or
     * there are no tokens. Example: ":0:3+1:" reads 0 and 3, so it gives 1.
     */
    public static int parseFlagValue(String aFlag){
    	try {
			StringTokenizer st = new StringTokenizer(aFlag, ":");
			boolean isOne = false;
			while(st.hasMoreTokens()) {
			    String token = st.nextToken();
			    int num;
			    try {
			        num = Integer.parseInt((new StringTokenizer(token, "+")).nextToken());
			    } catch(NumberFormatException e) {
			        return  -100;
			    }
			    if(num<0) return -1; 
			    if(num>0) isOne = true;
			}
			return isOne?1:0;
		} catch(NullPointerException e){ return -100; }
    }
     
}
