/*
 * Represents one action in the operation tree and fills in its children from the database. Each
 * subaction key of the node's action is looked up in ACTION_DESCRIPTION, wrapped as a
 * CompleteAction bound to an object assembly, given a status, and added as a child node. The input
 * variant also hangs history rows as TestActionNode leaves beneath non-composite children. The
 * action is kept both in the public field and as the user object, so code reading either one sees
 * the same instance. loadReferenceInput separately attaches a single reference input description
 * as the action's station.
 */
package solmerio.tbench.operation;

import solmerio.db.action.ActionInputDescription;
import solmerio.db.action.CompleteAction;
import solmerio.db.action.ObjectAssembly;
import solmerio.db.action.ObjectVersion;
import solmerio.db.action.OutputAction;
import solmerio.db.connect.DBConnection;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class OperationTreeNode extends DefaultMutableTreeNode {
	public CompleteAction action;

	public OperationTreeNode( CompleteAction action ) {
		super();
		this.action = action;
		this.setUserObject( action );
	}

	public CompleteAction getAction() {
	  return this.action;
  }
	
	public ObjectAssembly getAssembly( int n ) {
		// The argument n is not used; the result is always the object that this node's own action
		// was set to.
		CompleteAction childAction = (CompleteAction)this.getUserObject();

		return childAction.getObject(); // will return the assembly that this action was performed on
	}

	public void addChildNodes( ObjectAssembly parent ) { // gets the subaction descriptions from the db
		try {
			DBConnection con = DBConnection.getConnection();

			ObjectVersion[] sub = action.getAction().getSubActionKeys();
			
			
			// A null first key means the action lists no subactions, and nothing is added.
			if( sub[0] == null ) {
				return;
			}
			
			Vector subAction;
			for( int i=0; i < sub.length; i++ ) {
				// A key at the default version matches rows with a null TYPE; any other version is
				// compared literally, so version 2 gives TYPE='2'.
				String revisionOperator = " is null";
				if( !sub[i].getObjectVersion().equals( ObjectVersion.defaultVersion ) ) {
					revisionOperator = "='"+ sub[i].getObjectVersion() + "'";
				}
				String query = "select * from ACTION_DESCRIPTION where ACTION='"+ sub[i].getObjectName() +
									"' and ACTION_VERSION='"+ sub[i].getObjectType() +
									"' and OBJECT='"+ sub[i].getObjectCenter() +
									"' and TYPE"+ revisionOperator;
				
				subAction = con.query( query );

				// Only the first matching description row is used. An empty result throws, and the
				// catch below turns that into a printed message that ends the loop, keeping the
				// children added so far.
				CompleteAction currentSupplier = new CompleteAction( new OutputAction( (Vector)subAction.elementAt(0) ), sub[i].getRevision() );
				
				if ( !sub[i].getObjectCenter().equals( action.getAction().getObjectName() ) ) { // if the objects of composite action and subaction differ
					// then the revision number is the position in the container
					query = "select * from OBJECT_ASSEMBLY where container_id='" + parent.getObjectId() + "'"
									+ " and number_in_container=" + sub[i].getRevision();
					subAction = con.query( query);
					// If no child sits at that position, a placeholder assembly with id -1 and
					// number -1 under the parent is used, so the node still has an object.
					if( subAction.size() != 0 ) {
						currentSupplier.setObject( new ObjectAssembly( (Vector)subAction.elementAt(0) ) );
					} else {
						currentSupplier.setObject( new ObjectAssembly( "-1" , parent.getObjectId(), -1) );
					}
				} else {
					// When both act on the same object, the child reuses this node's object id
					// together with the parent's id and number in container.
					currentSupplier.setObject( new ObjectAssembly( 
							this.action.getObject().getObjectId() , 
							parent.getObjectId(), 
							parent.getNumberInContainer2() ) ); 
				}
				
				// update tree
				OperationTreeNode currentSubAction = new OperationTreeNode(currentSupplier);
				// Composite children load their own status, while plain ones take their status
				// from this composite action.
				if( currentSupplier.getAction().isComposite() ) {
						currentSubAction.action.loadStatus();
					} else {
						currentSubAction.action.loadStatusFrom( action );
					}
				this.add( currentSubAction );
			}
		} catch( Exception e ) {
			System.err.println( e.getMessage() );
		}
	}
	
	/**
	 * Performs the same lookup as addChildNodes and differs only in how non-composite children are
	 * filled.
	 */
	public void addInputChildNodes( ObjectAssembly parent ) { // gets the subaction descriptions from the db
		try {
			DBConnection con = DBConnection.getConnection();

			ObjectVersion[] sub = action.getAction().getSubActionKeys();
			
			
			if( sub[0] == null ) {
				return;
			}
			
			Vector subAction;
			for( int i=0; i < sub.length; i++ ) {
				String revisionOperator = " is null";
				if( !sub[i].getObjectVersion().equals( ObjectVersion.defaultVersion ) ) {
					revisionOperator = "='"+ sub[i].getObjectVersion() + "'";
				}
				String query = "select * from ACTION_DESCRIPTION where ACTION='"+ sub[i].getObjectName() +
									"' and ACTION_VERSION='"+ sub[i].getObjectType() +
									"' and OBJECT='"+ sub[i].getObjectCenter() +
									"' and TYPE"+ revisionOperator;
				
				subAction = con.query( query );

				CompleteAction currentSupplier = new CompleteAction( new OutputAction( (Vector)subAction.elementAt(0) ), sub[i].getRevision() );

				if ( !sub[i].getObjectCenter().equals( action.getAction().getObjectName() ) ) { // if the objects of composite action and subaction differ
					// then the revision number is the position in the container
					query = "select * from OBJECT_ASSEMBLY where container_id='" + parent.getObjectId() + "'"
									+ " and number_in_container=" + sub[i].getRevision();
					subAction = con.query( query);
					if( subAction.size() != 0 ) {
						currentSupplier.setObject( new ObjectAssembly( (Vector)subAction.elementAt(0) ) );
					} else {
						currentSupplier.setObject( new ObjectAssembly( "-1" , parent.getObjectId(), -1) );
					}
				} else {
					currentSupplier.setObject( new ObjectAssembly( 
							this.action.getObject().getObjectId() , 
							parent.getObjectId(), 
							parent.getNumberInContainer2() ) ); 
				}
				
				// update tree
				OperationTreeNode currentSubAction = new OperationTreeNode(currentSupplier);
				if( currentSupplier.getAction().isComposite() ) {
						currentSubAction.action.loadStatus();
					} else {
						// Each history row becomes a leaf: column 1 is the name, column 0 the
						// version, column 2 the test id parsed as a long, and columns 3 to 5 the
						// object, type and table. A non-numeric id ends the whole method through
						// the catch.
						Vector currentRows = currentSubAction.action.queryHistoryFrom( action );
						for( int j = 0; j < currentRows.size(); j++ ) {
							Vector tempRow = (Vector)currentRows.get(j);
							currentSubAction.add( new TestActionNode( 
									(String)tempRow.get(1), 
									(String)tempRow.get(0), 
									Long.parseLong( (String)tempRow.get(2) ), 
									(String)tempRow.get(3), 
									(String)tempRow.get(4), 
									(String)tempRow.get(5)
									) );
						}
					}
				this.add( currentSubAction );
			}
		} catch( Exception e ) {
			System.err.println( e.getMessage() );
		}
	}
	
	public void loadReferenceInput() {
		DBConnection con = DBConnection.getConnection();

		 
		// An action type of unknown enables a second lookup that matches a null TYPE.
		boolean known = !(action.getAction().getActionType().equals("unknown") );

		Vector referenceInput = con.query( "select * from ACTION_INPUT_DESCRIPTION where " +
				"ACTION='" + action.getAction().getActionName() + "' AND " +
				"ACTION_VERSION='" + action.getAction().getActionVersion() + "' AND " +
				"OBJECT='" + action.getAction().getObjectName() + "' AND " +
				"TYPE='" + action.getAction().getActionType() + "' AND STATUS='reference'" );

		// The fallback runs only when the exact-type lookup found nothing and the type is unknown.
		if( referenceInput.size() == 0 & known == false ) { 
			String query = "select * from ACTION_INPUT_DESCRIPTION where " +
				"ACTION='" + action.getAction().getActionName() + "' AND " +
				"ACTION_VERSION='" + action.getAction().getActionVersion() + "' AND " +
				"OBJECT='" + action.getAction().getObjectName() + "' AND " +
				"TYPE is null AND STATUS='reference'";
			referenceInput.clear();
			referenceInput = con.query( query );
		}
		// Zero or several reference rows both leave the station unchanged after a warning; the
		// printed query is always the null-type form.
		if( referenceInput.size() == 0 ) {
			System.out.println("select * from ACTION_INPUT_DESCRIPTION where " +
					"ACTION='" + action.getAction().getActionName() + "' AND " +
					"ACTION_VERSION='" + action.getAction().getActionVersion() + "' AND " +
					"OBJECT='" + action.getAction().getObjectName() + "' AND " +
					"TYPE is null AND STATUS='reference'");
			System.out.println( "WARNING TBActionTreeNode::retrieveNodeInput --> "
							+"no reference input parameters available for "+this );
			return; 
		}else if( referenceInput.size() > 1 ) {
			System.out.println( "WARNING TBActionTreeNode::retrieveNodeInput --> "
							+"more than one reference input parameters found for"+this );
			return;
		}
		ActionInputDescription ID;
		// Exactly one reference row is wrapped and set as the action's station.
		ID =  new ActionInputDescription( (Vector)referenceInput.elementAt(0) );
		action.setStation(ID);
	}
}
