/*
 * Holds one test record from a history row as a tree leaf and can write its status back to the
 * table named in that row.
 */
package solmerio.tbench.operation;

import solmerio.db.connect.DBConnection;

import javax.swing.tree.DefaultMutableTreeNode;

public class TestActionNode extends DefaultMutableTreeNode{
	private String testName;
	private String version;  
	private long testId;
	private String object;
	private String type;
	private String status;
	private String table;
	
	public TestActionNode(String name, String version, long testId, String object, String type, String table) {
		this.testName  	= name;
		this.version   	= version;
		this.testId  		= testId;
		this.object    	= object;

		this.type 			= type;
		// Status starts empty and setStatus ignores null, so it is never null.
		this.status			= "";
		this.table			= table;
	}

	public long getTestId() {
		return testId;
	}

	public String getName() {
		return this.testName;
	}

	public String getVersion() {
		return this.version;
	}

	public String getObject() {
		return this.object;
	}
	
	public String getType() {
		return this.type;
	}

	public void setStatus(String status) {
		if( status != null )
			this.status = status;
	}
	
	public String getStatus() {
		return this.status;
	}
	
	public String getTable() {
		return this.table;
	}
	
	public boolean updateStatus() {
		DBConnection con = DBConnection.getConnection();
		// Rows whose status is reference or running are left untouched. The result of
		// executeUpdate is returned, and the status is written even while it is still empty.
		String query = "update "+ table +" set status='" + status + "'"+
						" where test_id='" + testId + "'" +
						" and status!='reference'" +
						" and status!='running'";

		return con.executeUpdate( this, query );
	}
}
