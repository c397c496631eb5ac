/*
 * Builds an SQL restriction on object ids from a selected action, version and output column, plus
 * one filter value whose kind depends on the column. setObject stores the object, type and
 * category and loads the actions. Combo-box listeners then chain the steps: action to versions and
 * output columns, and output column to filter controls. onFilterChanged records the filter mode
 * (tool, tdate or others), which buildFilterClause reads to produce either "a.object_id IN (SELECT
 * ...)" or "1=1". Text placed inside SQL string literals has its single quotes doubled.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.ResultException;
import solmerio.db.connect.DBConnection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * The panel to filter results (range, date, tool, etc.)
 */
public class QueryFilterPanel extends ActionSelectionPanel
{
	public String objectName;
	public String typeName;
	public String category;
	/**
	 * Null until an output column has been chosen, then "tool", "tdate" or "others"; while it is
	 * null, buildFilterClause returns "1=1".
	 */
	private String filterMode;
	JTextField minField = new JTextField("min", 6);
	JTextField maxField = new JTextField("max", 6);
	/**
	 * Both date fields are expected in dd/mm/yyyy form; toIsoDate rejects anything else.
	 */
	JTextField startDateField = new JTextField("01/01/1996");
	JTextField endDateField = new JTextField("01/01/2006");
	JComboBox toolBox = new JComboBox<>();

	public QueryFilterPanel()
	{
		super(false);
		// The filter checkbox starts selected, so the restriction applies by default.
		checkBox.setSelected(true);
		try {
			initListeners();
		}catch(Exception w) {
			w.printStackTrace();
		}
	}

	/**
	* Sets the object the restriction applies to and loads its actions
	*/
	public void setObject(String object, String type, String group)
	{
		objectName = object;
		typeName = type;
		category = group;
		loadActions(object, type, group);
	}

	void initListeners() throws Exception
	    {
	    actionBox.addActionListener(new java.awt.event.ActionListener()
	    {
	    public void actionPerformed(ActionEvent e)
	    {
	    onObjectSelected(e);
	    }
	    });

	versionBox.addActionListener(new java.awt.event.ActionListener()
	    {
	    public void actionPerformed(ActionEvent e)
	    {
	    onTypeSelected(e);
	    }
	    });

	// The output box is editable, so the user can type a column name; it reaches onFilterChanged
	// through the same listener.
	outputBox.setEditable(true);
	outputBox.addActionListener(new java.awt.event.ActionListener()
	    {
	    public void actionPerformed(ActionEvent e)
	    {
	    onFilterChanged(e);
	    }
	    }); 
	}
	/**
	* Called when an object is selected
	*/
	private void onObjectSelected(ActionEvent e)
	{
		String selectedAction = getSelectedAction();
		String selectedVersion = getSelectedVersion();

		loadVersions(selectedAction);
		//no action means all actions, so we give no output columns
		if((selectedAction != "*") && (selectedAction != null)) {
			//show output columns for the selected action
			loadOutputColumns(objectName, typeName, category,
					   selectedAction, selectedVersion);
		}else{
			//no output columns (no action selected)
	 		outputBox.removeAllItems();
		}
	}

	/**
	* Load output columns corresponding to the specified object/action
	* have been choosed by the user.
	*/
	private void onTypeSelected(ActionEvent e)
	{
		String selectedAction = getSelectedAction();
		String selectedVersion = getSelectedVersion();

		//no action AND no action_version means all actions AND all versions, so we give no output columns
		if((selectedAction == "*") || (selectedAction == null)
		   || (selectedVersion == "*") || (selectedVersion == null)) {
			// The output list is emptied whenever the action or the version is the wildcard or
			// absent.
			outputBox.removeAllItems();
		}else{
			loadOutputColumns(objectName, typeName, category,
					  selectedAction, selectedVersion);
		}
	}

	/**
	* Called when the selected output field has been changed
	* (parameters ranges, date, tool, etc.)
	*/
	private void onFilterChanged(ActionEvent e)
	{
		String selectedOutput = getSelectedOutput();
		
		// All filter controls are removed first, so only those for the newly chosen column are
		// shown.
		remove(toolBox);
		remove(minField);
		remove(maxField);
		remove(startDateField);
		remove(endDateField);

		if(selectedOutput != null) {
			// Matching ignores case, so the "Tool" and "Tdate" items added in loadOutputColumns
			// select these modes.
			if(selectedOutput.compareToIgnoreCase("tool")==0) {
				filterMode="tool";
				Vector v = DBConnection.getConnection().
					queryOneColumn("SELECT tool FROM tool_description"
						       + " GROUP BY tool"); 
				// The box is cleared before filling, so choosing Tool again does not duplicate
				// entries.
				toolBox.removeAllItems();//in case it was already filled
				for(int i=0; i<v.size(); i++) {
					toolBox.addItem(v.get(i));
				}
				add(toolBox, null);
			}else if(selectedOutput.compareToIgnoreCase("tdate")==0) {
				add(startDateField, null);
				add(endDateField, null);
				filterMode="tdate";
			}else{
				add(minField, null);
				add(maxField, null);
				filterMode="others";
			}

			// A bit of a swing hack to refresh the panel
			// after the remove/add calls.
			setVisible(false);
			// Hiding and then showing the panel forces it to lay out the controls that were just
			// added.
			setVisible(true);
		}
	}

	/**
	* Build the filter clause (the "SELECT object_id from ..." clause).
	* This clause gives a list of object_ids corresponding to the filter
	* specified by the user in the control panel
	*/
	public String buildFilterClause() throws ResultException
	{
		String qualifier = "";
		String selectedAction = getSelectedAction();
		String selectedVersion = getSelectedVersion();
		String selectedOutput = getSelectedOutput();
		String selectedStatus = getSelectedStatus();
		String minValue="", maxValue="", tool="", starDate="", endDate="";

		//the filter checkbox (or no output column chosen yet)
		if(!checkBox.isSelected() || filterMode == null) {
			// "1=1" is always true, so the caller can AND it into a WHERE clause without changing
			// the result.
			return "1=1";
		}

		if(filterMode.compareToIgnoreCase("others")==0) {
			minValue = getMinValue();
			maxValue = getMaxValue();
		}else if(filterMode.compareToIgnoreCase("tool")==0) {
			tool = getSelectedTool();
		}else if(filterMode.compareToIgnoreCase("tdate")==0) {
			starDate = getStartDate();
			endDate = getEndDate();
		}

		//only the object_id column
		String objectIdColumn = "a.object_id ";

		//get the name of the table to query
		String fromClause = selectedAction + "_" + selectedVersion + "_" + objectName + "_";
		// The table name is action_version_object_, and typeName is appended only when user_tables
		// has no table of that shorter name. Example: scan, 2, wafer, T1 looks up "scan_2_wafer_"
		// and uses "scan_2_wafer_T1" if it is absent. For type "*" the lookup is skipped.
		if(!"*".equals(typeName)) {
			String query = "SELECT table_name FROM user_tables WHERE table_name = '" + escapeLiteral(fromClause) + "'";
			String newFromClause = DBConnection.getConnection().queryOneWord(query);
			if((newFromClause == null) || newFromClause.equals(DBConnection.EMPTY)) {
				fromClause += typeName;
			}
		}
		// The alias "a" matches the "a.object_id" column selected in the subquery.
		fromClause += "  a";
		
		String whereClause = "";	
		// The bounds arrive already formatted by getMinValue/getMaxValue; the column name itself
		// is inserted unquoted.
		if(filterMode.compareToIgnoreCase("others")==0) {
			//only the ranges
			whereClause = selectedOutput + " BETWEEN " + minValue + " AND " +
				maxValue + " AND status = '" + escapeLiteral(selectedStatus) + "' ";
		}else if(filterMode.compareToIgnoreCase("tool")==0) {
			whereClause = "tool_id IN " +
				"(SELECT tool_id FROM tool_description " +
				 "WHERE tool = '" + escapeLiteral(tool) + "') AND " +
				"status = '" + escapeLiteral(selectedStatus) + "' ";
		}else if(filterMode.compareToIgnoreCase("tdate")==0) {
			// Dates are trimmed and then converted; an invalid date throws ResultException out of
			// this method.
			starDate = starDate.trim();
			endDate = endDate.trim();
			try {
				starDate = toIsoDate(starDate);
				endDate = toIsoDate(endDate);
			}catch(ResultException re) {
				throw re;
			}
			// The range covers whole days, from 00:00:00 on the start date to 23:59:59 on the end
			// date. The defaults give 1996-01-01 00:00:00 to 2006-01-01 23:59:59.
			whereClause = "(" + selectedOutput + " BETWEEN " +
				"to_date('" + starDate + " 00:00:00','YYYY-MM-DD HH24:MI:SS') AND " +
				"to_date('" + endDate + " 23:59:59','YYYY-MM-DD HH24:MI:SS')) AND " +
				"(status = '" + escapeLiteral(selectedStatus) + "') ";
		}

		//build the clause
		qualifier += "a.object_id IN (" +
	        	     "SELECT " + objectIdColumn + " FROM " + fromClause + " WHERE " +
			     whereClause + ")";
		
		// Example result in tool mode: "a.object_id IN (SELECT a.object_id FROM scan_2_wafer_T1  a
		// WHERE tool_id IN (...) AND status = 'ok' )".
		return qualifier;
	}


	/**
	* This method will load the action_version list.
	* @param action the name of the action the versions will be loaded for.
	* If it is "*", this will load the list of objet types.
	*/
	public void loadVersions(String action)
	{
		String query;

		// For a specific action, the query lists its versions except 1, newest first, and "1" is
		// passed to versionBox separately as the prefix. For "*" the box lists object types from
		// object_assembly rows with a null object_id.
		if (action != "*")
			query = " SELECT action_version FROM action_description " +
				" WHERE action = '" + escapeLiteral(action) + "'" +
				"   AND action_version != 1 GROUP BY action_version" +
				" ORDER BY  action_version DESC ";
		else query = "SELECT type FROM object_assembly o WHERE object_id IS NULL";

		versionBox.loadQueryWithPrefix("1", query);
	}
	
	//
	// Retrieve the specified item/parameter/value from the controls of the UI panel in this object.
	//

	//get the min value (if the min value is a varchar surround it with chars)
	private String getMinValue()
	{
		// A non-numeric value is quoted with its quotes doubled, so O'Brien becomes 'O''Brien'; a
		// numeric value such as 5 is used bare.
		if(GlobalSettings.isNumeric(minField.getText()) == false) {
			return "'" + minField.getText().replace("'", "''") + "'";
		}else{
			return minField.getText();
		}
	}

	private String getMaxValue()
	{
		if(GlobalSettings.isNumeric(maxField.getText()) == false) {
			return "'" + maxField.getText().replace("'", "''") + "'";
		}else{
			return maxField.getText();
		}
	}

	//double the quotes of a value placed inside an SQL string literal
	private static String escapeLiteral(String value)
	{
		// Null passes through unchanged; it's becomes it''s.
		return (value == null) ? null : value.replace("'", "''");
	}

	private String getStartDate()
	{
		return startDateField.getText();
	}

	private String getEndDate()
	{
		return endDateField.getText();
	}

	private String getSelectedTool()
	{
		// This is null when nothing is selected in the tool box.
		return (String) toolBox.getSelectedItem();
	}

	//
	//Convert a dd/mm/yyyy date to the yyyy-mm-dd format
	//
	private String toIsoDate(String date) throws ResultException
	{
		// Called only on validated text, so the fixed substrings are in range: "25/12/2005"
		// becomes "2005-12-25".
		if(isValidDate(date)) {
			//dd/mm/yyyy becomes yyyy-mm-dd
			date = date.substring(6,10) + "-" +
				date.substring(3,5) + "-" +
				date.substring(0,2);
		}else{
			//invalid date
			String s = "Error: this date (\"" + date + "\") does not exist,"
				+ "\nor the date format is not valid.\n"
				   + "You must use the following format:\n"
				   + "dd/mm/yyyy.\n"
				   + "Restrictions will not be used for this plot.";
			System.out.println(s);
			// The message is printed and then thrown; buildFilterClause passes the exception on to
			// its caller.
			throw new ResultException(s);
		}  
		return date;
	}


	//Helper to check if a given date is valid
	private boolean isValidDate(String date)
	{
		//dd/mm/yyyy
		boolean dateOk = true;
		if(date.length() != 10)
			dateOk = false;
		
		if(dateOk == true) {
			//chack dd, mm, yyyy
			for(int i=0; i < 10; i++) {
				// Positions 2 and 5 must be '/', and every other position must parse as a single
				// digit, so "1a/02/2000" fails.
				if((i == 2) || (i == 5)) {
					if(!date.substring(i,i+1).equals("/")) {
						dateOk = false;
					}
				}else{
					try {
						Integer.parseInt(date.substring(i,i+1));
					}catch(NumberFormatException nfe) {
						dateOk = false;
					}
				}
			}
		}

		int m = 0, d = 0, y = 0, maxDays = 0;
		if(dateOk == true) {
			//valid month ?
			m = Integer.parseInt(date.substring(3,5));
			// The month is checked before the day because the day limit depends on it.
			if((m < 1) || (m > 12))
				dateOk = false;
		}
		if(dateOk == true) {
			//valid day ?
			d = Integer.parseInt(date.substring(0,2));
			switch(m) {
			case 1: case 3: case 5: case 7: case 8: case 10: case 12:
				maxDays = 31;
				break;
			case 4: case 6: case 9: case 11:
				maxDays = 30;
				break;
			case 2:
				//29 days only if leap year
				y = Integer.parseInt(date.substring(6,10));
				// Leap-year rule: 2000 and 2004 allow 29 days, while 1900 allows 28.
				if((y % 400 == 0) || ((y % 4 == 0) && (y % 100 != 0))) {
					//leap year : 29
					maxDays = 29;
				}else{
					//not leap year : 28
					maxDays = 28;
				}
			}
			// Day 00 fails, and 31/04/2005 fails because April allows 30 days.
			if((d < 1) || (d > maxDays))
				dateOk = false;
		}
		
		return dateOk;
	}

	@Override
	public void loadOutputColumns(String object, String type, String category,
				      String action, String revision)
	{
		String sql =
			"SELECT output_format FROM action_description " +
			"WHERE object LIKE '" + escapeLiteral(object) + "' " +
			" AND action LIKE '" + escapeLiteral(action) + "' " +
			"AND action_version LIKE '" + escapeLiteral(revision) + "' " +
			"AND composite = 0 ";

		// The type condition is added only for a specific type; "*" matches all types.
		if(!"*".equals(type)) {
			sql += " AND type LIKE '" + escapeLiteral(type) + "'";
		}

		DBConnection db = DBConnection.getConnection();
		String outputFormat = db.queryOneWord(sql);
		// If nothing matches, the lookup is repeated without the type condition.
		if(outputFormat.compareToIgnoreCase(DBConnection.EMPTY) == 0) {
			//maybe the search failed because we used a particular object type
			//and the result is not of this type. So search again giving the * 
			//wildcard for the type
			String replacementType = "*";
			sql =
		     "SELECT output_format FROM action_description " +
		     "WHERE object LIKE '" + escapeLiteral(object) + "' " +
		     " AND action LIKE '" + escapeLiteral(action) + "' " +
		     "AND action_version LIKE '" + escapeLiteral(revision) + "' " +
		     "AND composite = 0 ";
			
			outputFormat = db.queryOneWord(sql);
			if(outputFormat.compareToIgnoreCase(DBConnection.EMPTY) == 0) {
				// When no format is found at all, the method returns and leaves outputBox
				// untouched.
				return;//maybe it is a composite action
			}
		}
		
		//
		//parse the output format and fill the output_format JComboBox
		//
				
		//After this operation tokens will contain all tokens returned by
		//a SQL query
		StringTokenizer tk = new StringTokenizer(outputFormat, ",");
		// output_format is a comma-separated list; each entry is then reduced by firstToken.
		int size = tk.countTokens();
		Vector tokens = new Vector(size);
		while(tk.hasMoreTokens()) {
			tokens.addElement(tk.nextToken());
		}
		
		//Remove all but the real column name:	
		Vector output = new Vector(size);
		Enumeration e = tokens.elements();
		while(e.hasMoreElements()) {
			output.addElement(firstToken((String) e.nextElement()));
		}
		
		//Copy the columns into a new Vector before adding Tdate, Tool, Object_id
		Vector out = new Vector(15);
		//output
		for(int i=0; i < output.size(); i++) {
			out.addElement(output.get(i));
		}

		//Tdate, Tool, Object_id
		out.add("Tdate");
		out.add("Tool");
		out.add("Object_id");

		// The sort is case-sensitive, so "Tool" sorts before "thickness" because uppercase letters
		// come first.
		Collections.sort(out);	

		//Load the output_format box
		outputBox.removeAllItems();
		for(int i=0; i < out.size(); i++) {
			outputBox.addItem(out.get(i));
		}
		// No column starts selected, so the user must pick one before the filter controls change.
		outputBox.setSelectedIndex(-1);//no output selected by default
	}

}
