/*
 * Builds a row of Swing controls where the user picks an action, an action version, an output
 * column and a status, with each list filled from database queries. Callers first call loadActions
 * with the object, type and version. Picking an action then fills the version box and the status
 * list. Picking a concrete version fills the output box from the action's output_format
 * description. The constructor's mode flags decide which classified columns reach the output box,
 * the status values are read once at construction and reused on every reload, and restoreSelection
 * reapplies defaults held in GlobalSettings.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.DbComboBox;
import solmerio.browser.Common.GlobalSettings;
import solmerio.db.connect.DBConnection;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*****************************************************************************************
 This panel is what the user interacts with to
 1. Select the action he/she wants to now about
 2. Select an action version
 3. Select the output he/she wants to see
 ****************************************************************************************
 */
public class ActionSelectionPanel extends JPanel
 implements ActionListener {
   /**
    * When allColumns is false, true keeps only columns classified "vector" in the output box and
    * false keeps only those classified "number".
    */
   private boolean vectorMode;
   /**
    * True puts every column in the output box whatever its classification; the String and
    * no-argument constructors set it.
    */
   private boolean allColumns = false;

   /**
    * Ticked when a concrete action is chosen and cleared when the action is null or "*"; the
    * String constructor removes it from the panel after layout.
    */
   JCheckBox checkBox = new JCheckBox();

   /**
    * Filled once by initComponents with every status except 'reference'; loadStatuses appends it
    * after two fixed entries.
    */
   private Vector statusList;
   DbComboBox actionBox = new DbComboBox("Choose an Action");
   DbComboBox versionBox = new DbComboBox("Choose an Action Version");
   JLabel actionLabel = new JLabel("Action:");
   JLabel versionLabel = new JLabel("Act. Vers.:");
   JLabel outputLabel = new JLabel("Output:");
   JLabel statusLabel = new JLabel("Status:");
   JComboBox outputBox = new JComboBox();
   JComboBox statusBox = new JComboBox();
   FlowLayout flowLayout = new FlowLayout();
   /**
    * Recorded by loadActions and reused by actionPerformed when versions and output columns are
    * loaded; until loadActions runs they keep these initial values.
    */
   public String objectName = "SEN";
   public String typeName = "*";
   public String versionName = "*";

   /******************************************************************************************
    This method is called whenever the user selects an action or an action version
    *****************************************************************************************
    */
	public void actionPerformed(ActionEvent e) {

    // The version box and the action box share this listener, so the event source decides which
    // cascade runs.
    Object possibleSource = e.getSource();
    String newVersion;
    String newAction;
    if (possibleSource==versionBox) {
        newVersion = getSelectedVersion();
        // A null or "*" version leaves the status and output boxes as they were.
        if (newVersion!=null&&!newVersion.equals("*")) {
          this.loadStatuses();
          newAction = getSelectedAction();
          // The enclosing test already excludes null and "*" versions, so only the action decides
          // here; with no concrete action the output box is emptied rather than filled with
          // columns of an unrelated action.
          if (newAction==null||newAction.equals("*")||newVersion==null||newVersion.equals("*"))
            outputBox.removeAllItems();
          else
            this.loadOutputColumns(objectName,typeName,versionName,newAction,newVersion);
        }
    } else if (possibleSource==actionBox) {
        newAction = getSelectedAction();
        // With no concrete action the status list is cleared, but the version box is not reloaded
        // and keeps its previous entries.
        if (newAction==null||newAction.equals("*")) {
          this.setCheckBoxSelected(false);
          statusBox.removeAllItems();
        } else {
          this.setCheckBoxSelected(true);
          if (newAction!=null)
          //we directly reload statuses, because there is no such thing as a default
            this.loadStatuses();
          // Versions are reloaded for the action now selected; loadVersions puts "1" ahead of the
          // versions the query returns.
          this.loadVersions(objectName,this.getSelectedAction());
        }
    }
  } // actionPerformed

  public DbComboBox getActionBox() {
    return actionBox;
  }

  public DbComboBox getVersionBox() {
    return versionBox;
  }

  public JComboBox getStatusBox() {
    return statusBox;
  }

  /**
   * The items are cast to String; getSelectedItem gives null when nothing is selected, which the
   * callers above test for.
   */
  public String getSelectedAction() {
    return (String)actionBox.getSelectedItem();
  }

  public void setAction(String action) {
    actionBox.setSelectedItem(action);
  }

  public String getSelectedVersion() {
    return (String)versionBox.getSelectedItem();
  }

  public void setActionVersion(String version) {
    versionBox.setSelectedItem(version);
  }

  public String getSelectedOutput() {
    return (String)outputBox.getSelectedItem();
  }

  public String getSelectedStatus() {
    return (String)statusBox.getSelectedItem();
  }

  public void setStatus(String status) {
     statusBox.setSelectedItem(status);
  }

  public void setCheckBoxSelected(boolean newState) {
    checkBox.setSelected(newState);
  } // setCheckBoxSelected

  /****************************************************************************************
   This method restores the selection of the last center point
   ***************************************************************************************
   */
  public void restoreSelection() {
    // Returns without changing anything when either the default action or the default output is
    // missing; the default version is applied even if it is null.
    if (GlobalSettings.defaultAction==null||GlobalSettings.defaultOutput==null)
      return;
    // The action is set first because actionPerformed reloads the version box from it; the version
    // comes before the output because a version selection rebuilds the output box.
    actionBox.setSelectedItem(GlobalSettings.defaultAction);
    versionBox.setSelectedItem(GlobalSettings.defaultActionVersion);
    outputBox.setSelectedItem(GlobalSettings.defaultOutput);
    statusBox.setSelectedItem(GlobalSettings.REFERENCE_TYPE);
  } // restoreSelection

  /******************************************************************************************
   This method loads the actions into the actionBox depending on the object, 
   type and version selected
   *****************************************************************************************
   */
  public void loadActions(String object, String type, String version) {
	  // Chooses one of several queries depending on which of object, type and version are "*",
	  // then hands it to the action box.
	  String query;
	  
    // Kept for actionPerformed, which passes these values on to loadVersions and
    // loadOutputColumns.
    this.objectName = object; // record the selected object for later
    this.typeName = type;
    this.versionName = version;
    // Initialize the Output Menu List so that it offers the correct one
    outputBox.removeAllItems();

    // Object and type are dereferenced here and must not be null; version alone is checked for
    // null.
    if (!object.equals("*")) {
      if (!type.equals("*")) {
    	  	// non-composite actions for the selected object, type and version,
    	  	// then for the selected object and type, then for the object of any type
    	  
	      	if (version != null && !version.equals("*")){
	      		// Three levels are merged: the exact version, any version of the type, and any
	      		// type of the object. UNION drops duplicates and the outer query sorts by action
	      		// name. Only the type has '*' turned into the SQL wildcard '%', so a type of "AB*"
	      		// matches every type starting with "AB".
	      		query = "SELECT * FROM ("
	      			+"SELECT action FROM action_description WHERE object LIKE '"+object
	      			+"' AND type LIKE '"+type.replace('*','%')+"' AND version LIKE '"+version+"' "
	      			+"AND composite = 0 GROUP BY action "
	      			+" UNION "
	      			+"SELECT action FROM action_description "
	      			+" WHERE object LIKE '"+object+"' AND type LIKE '"+type.replace('*','%')+"' AND composite = 0 "
	      			+ "GROUP BY action "
	      			+" UNION "
	      			+"SELECT action FROM action_description WHERE object LIKE '"+object
	      			+"' AND composite = 0 "
	      			+"GROUP BY action"
	      			+") A ORDER BY A.action";	      			
	      	}
	      	//version is '*'
	      	else {
	      		// Same merge without the version level, used when the version is null or "*".
	      		query = "SELECT * FROM ("
	      			+"SELECT action FROM action_description "
	      			+" WHERE object LIKE '"+object+"' AND type LIKE '"+type.replace('*','%')
	      			+"' AND composite = 0 "
	      			+"GROUP BY action "
	      			+" UNION "
	      			+"SELECT action FROM action_description WHERE object LIKE '"+object
	      			+"' AND composite = 0 "
	      			+"GROUP BY action"
	      			+") A ORDER BY A.action";	      		
	      	}
      }
      
      else {//type is '*' 
    		// With the type open but a concrete version given, the object_assembly query is used
    		// in place of any action listing.
    		if (version != null && !version.equals("*")){
    			//real type is irrelevant, we simply reject it
	      		query = "SELECT type FROM object_assembly o " +
	      			"WHERE object_id IS NULL";
    			}
      		else {//version is unknown
    			// With type and version both open this lists every non-composite action of the
    			// object. It has no GROUP BY, so an action described under several types or
    			// versions can appear more than once.
    			query = "SELECT action FROM action_description"
      				+" WHERE object LIKE '"+object
      				+"' AND composite = 0 "
      				+"ORDER BY action";
    			}
    		}
    } 
    
    else { //object is '*''
    		// An open object also falls back to the object_assembly query.
    		query = "SELECT type FROM object_assembly o " +
	      		"WHERE object_id IS NULL";
    }
    // "*" is the entry that actionPerformed and loadVersions treat as "no action".
    actionBox.loadQueryWithPrefix("*", query);
  } // loadActions

  /****************************************************************************************
   This method loads the version numbers for a specific action
   into the corresponding version box
   ***************************************************************************************
   */
   public void loadVersions(String object, String action) {
     // Lists distinct versions of the action for the object, newest first, excluding version 1,
     // which the "1" prefix supplies instead. For example, stored versions 1, 2 and 3 give the
     // query rows 3 and 2 with "1" as the prefix. Matching here uses = rather than LIKE.
     String query;
     
     // A null or "*" action falls back to the object_assembly query.
     if (action==null||action.equals("*")){
    	 //both object and action are in an "*" context in which object should not be:
    		//however the error won't be here and it can't be conceivably fixed in this context
    	 query = "SELECT type FROM object_assembly o "
    		 +"WHERE object_id IS NULL";
     }
     
     else {
    	 query = " SELECT action_version FROM action_description "
    		+ " WHERE action = '" + action + "' AND object = '" + object 
    		  + "'  AND action_version != 1 "
        + "GROUP BY action_version ORDER BY  action_version DESC ";
     } 
    
     versionBox.loadQueryWithPrefix("1", query);
   } // loadVersions

   /********************************************************************************************
    This method loads the status combo box acconding to the non-reference
    status values that exist in the database
    *******************************************************************************************
    */
   private void loadStatuses() {
      // Rebuilt from scratch each time, so repeated selections never duplicate entries; the
      // database statuses follow the two fixed ones in query order.
      statusBox.removeAllItems();
      statusBox.addItem("reference"); // first the reference status
      statusBox.addItem("valid or reference"); // then the union status

      for (int statusIndex = 0; statusIndex < statusList.size();statusIndex++)
        statusBox.addItem(statusList.get(statusIndex));
    } // loadStatuses

   /*************************************************************************************
    This method determines the format of the output from the output_format of the
    action description and loads the matching columns into the output box.
    *************************************************************************************
    */
   public void loadOutputColumns(String object,
                                 String type,
                                 String version,
                                 String action,
                                 String actionVersion) {

    // Query the ID to obtain format of output columns
    // narrowed down by type when a type is selected
    String query = "SELECT output_format FROM action_description " +
                            "WHERE object LIKE '" + object +
                             "'  AND action LIKE '" + action +
                             "' AND action_version LIKE '" + actionVersion +
                             "' AND composite = 0 ";
    // A concrete type narrows the match, while "*" leaves it open; "*".equals avoids dereferencing
    // type.
    if (!"*".equals(type)) query += " AND type LIKE '" + type + "'";

    String OutputText;
    DBConnection connection = DBConnection.getConnection();
    OutputText = connection.queryOneWord(query);
    // DBConnection.EMPTY, compared ignoring case, marks "no row found"; the lookup is then retried
    // without the type.
    if (OutputText.compareToIgnoreCase(DBConnection.EMPTY) == 0) {
      // try query without type
      query = "SELECT output_format FROM action_description " +
                            "WHERE object LIKE '" + object +
                             "'  AND action LIKE '" + action +
                             "' AND action_version LIKE '" + actionVersion +
                             "' AND composite = 0 ";
      OutputText = connection.queryOneWord(query);
      // Records that the format was found without narrowing by type.
      type = "*";
      // still not found -- go home
      if ( OutputText.compareToIgnoreCase(DBConnection.EMPTY) == 0 ) return;
    }

    // The format is a comma-separated list of "name type" pairs. For example, "len number,trace
    // clob" yields names [len, trace] and types [number, clob]. Every entry needs both words, or
    // secondToken throws NoSuchElementException.
    StringTokenizer tokenizer = new StringTokenizer(OutputText,",");
    int size = tokenizer.countTokens();
    // Save it in terms of name type pair
    Vector namePairs = new Vector(size);
    while (tokenizer.hasMoreTokens()) // The vector of columnNames and datatypes
      namePairs.addElement(tokenizer.nextToken());

    // colsNames and types stay index-aligned; the standard columns below are appended to both in
    // step.
    Vector colsNames = new Vector(size);
    Enumeration nameP = namePairs.elements();
    while (nameP.hasMoreElements())// Save only names
      colsNames.addElement(firstToken((String)nameP.nextElement()));

    Vector types = new Vector(size);
    nameP = namePairs.elements();
    while (nameP.hasMoreElements())// Save only types
      types.addElement(secondToken((String)nameP.nextElement()));

    // Add all of the standard columns.
    // original columns + test_id + tool_id + parent_action + input_id + tdate + operator + tcomment
    colsNames.addElement("test_id");
    // These standard columns classify as follows: number gives "number", VARCHAR2(4000) gives
    // "vector", and VARCHAR2(255), VARCHAR2(32) and date give "other". So number mode always
    // offers test_id, tool_id and input_id, and vector mode offers tcomment.
    types.addElement("number");
    colsNames.addElement("tool_id");
    types.addElement("number");
    colsNames.addElement("parent_action");
    types.addElement("VARCHAR2(255)");
    colsNames.addElement("input_id");
    types.addElement("number");
    colsNames.addElement("tdate");
    types.addElement("date");
    colsNames.addElement("operator");
    types.addElement("VARCHAR2(32)");
    colsNames.addElement("tcomment");
    types.addElement("VARCHAR2(4000)");

    // Now I have a vector of columnNames and their corresponding types
    // Now, classify the columns as vectors, vals, numbers or other
    Vector colsDimension = new Vector(15);
    // The returned vector replaces the one allocated above and is index-aligned with colsNames.
    colsDimension = classifyColumns(object,type,version,action,
                                    actionVersion,colsNames,types);
    // Select the columns to put in the menu
    Vector selectedColS = new Vector(15);
    // Each column is kept according to allColumns first, then vectorMode. An empty classification
    // leaves nothing selected, so the output box ends up empty.
    if (colsDimension.size() != 0 ) {
      for (int i = 0; i < colsNames.size(); i++) {
        if (!allColumns ) {
          if ( !vectorMode ) { // If we select number columns only
            if (colsDimension.get(i).equals("number"))
              selectedColS.addElement(colsNames.get(i));
          } else { // if we select only vector columns
            if (colsDimension.get(i).equals("vector"))
              selectedColS.addElement(colsNames.get(i));
          }
        } else                 // If we select all columns
          selectedColS.addElement(colsNames.get(i));
      } // for
    } // if
    // Natural String order is case-sensitive, so names starting with capitals sort before
    // lowercase ones.
    Collections.sort(selectedColS);

    // Load the output column into the comboBox menu
    outputBox.removeAllItems();
    for ( int selIndex = 0; selIndex < selectedColS.size(); selIndex++ )
      outputBox.addItem(selectedColS.get(selIndex));
    if (!vectorMode) {
    }
  }// loadOputColumns

  /**********************************************************************************************
   This method returns the first item of a name_type element of a vector
   (It assumes that the nameType parameter includes a space separation between name and type)
   *********************************************************************************************
   */
  protected String firstToken(String nameType) {
    // Splits on whitespace and returns the first word, so "len number" gives "len"; an empty or
    // blank string throws NoSuchElementException.
    StringTokenizer tkz = new StringTokenizer(nameType);
    String name = new String();
    name = tkz.nextToken();
    return name;
  } // firstToken

  /**********************************************************************************************
   This method returns the second item of a name_type element of a vector
   (It assumes that the nameType parameter includes a space separation between name and type)
   *********************************************************************************************
   */
  protected String secondToken(String nameType) {
    // Returns only the second whitespace-separated word and ignores the rest. "x VARCHAR2(4000)
    // extra" gives "VARCHAR2(4000)", while "x varchar2 (4000)" gives "varchar2", which later
    // classifies as "other".
    StringTokenizer tkz = new StringTokenizer(nameType);
    String type = new String();
    tkz.nextToken(); // discard the first token
    type = tkz.nextToken();
    return type;
  } // secondToken

  /********************************************************************************************
   Classify columns
   *******************************************************************************************
   */
  protected Vector classifyColumns(String object,
                                   String type,
                                   String version,
                                   String action,
                                   String actionVersion,
                                   Vector colNames,
                                   Vector types) {
    // Only colNames' size and the types vector are read; types must have at least as many entries
    // as colNames.
    int size = colNames.size();
    // Create vector to hold the classification of each column
    Vector sizeColumn = new Vector(20,5);

    int indColS;
    for ( indColS = 0; indColS < size; indColS++ ) {
      String type1;
      // A placeholder is added first so that setElementAt at indColS is in range.
      sizeColumn.addElement(null);
      type1 = (String)types.get(indColS); // Classify the columns based on types
      // The "_VAL" suffix test runs first and ignores case, so "pressure_val" becomes "val" even
      // before the numeric checks. Numeric SQL names become "number", the exact strings
      // varchar(4000), varchar2(4000) and clob become "vector", and anything else, such as "date",
      // becomes "other".
      if (type1.toUpperCase().endsWith("_VAL"))
        sizeColumn.setElementAt("val",indColS);
      else if ((type1.equalsIgnoreCase("number"))  ||
               (type1.equalsIgnoreCase("int"))     ||
               (type1.equalsIgnoreCase("float"))   ||
               (type1.equalsIgnoreCase("real"))    ||
               (type1.equalsIgnoreCase("integer")) ||
               (type1.equalsIgnoreCase("tinyint")) ||
               (type1.equalsIgnoreCase("smallint"))||
               (type1.equalsIgnoreCase("bigint"))  ||
               (type1.equalsIgnoreCase("double")))
        sizeColumn.setElementAt("number",indColS);
      else if ((type1.equalsIgnoreCase("varchar(4000)")) ||
               (type1.equalsIgnoreCase("varchar2(4000)")) ||
               (type1.equalsIgnoreCase("clob")))
        sizeColumn.setElementAt("vector",indColS);
      else
        sizeColumn.setElementAt("other",indColS);
    }
    return sizeColumn;
  } // classifyColumns

  /*******************************************************************************************
   Constructor for ActionSelectionPanel
   ******************************************************************************************
   */
  public ActionSelectionPanel(boolean vectorMode) {
    super();
    this.vectorMode = vectorMode;
    // A failure in initComponents is only printed, so the panel may be left partly built, with
    // statusList unset.
    try {
      initComponents();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /*******************************************************************************************
   Constructor without CheckBox
   ******************************************************************************************
   */
  public ActionSelectionPanel(String str) {
    // The String argument is ignored; this form offers all columns and has no check box.
    vectorMode = true;
    allColumns = true;
    try {
      initComponents();
      remove(checkBox);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /*******************************************************************************************
   Constructor with No Passed parameters
   ******************************************************************************************
   */
  public ActionSelectionPanel() {
    vectorMode = true;
    allColumns = true;
    try {
      initComponents();
      // An editable output box lets the user type a column name that is not in the list.
      outputBox.setEditable(true);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  void initComponents() throws Exception {
    this.setLayout(flowLayout);
    this.add(checkBox, null);
    this.add(actionLabel, null);
    this.add(actionBox, null);
    this.add(versionLabel, null);
    this.add(versionBox, null);
    this.add(outputLabel, null);
    this.add(outputBox, null);
    this.add(statusLabel, null);
    this.add(statusBox, null);

    // Listeners are registered only after all components are added.
    versionBox.addActionListener(this);
    actionBox.addActionListener(this);

    // 'reference' is excluded because loadStatuses always adds it as the first fixed entry.
    statusList = DBConnection.getConnection().queryOneColumn(
                                  "SELECT status FROM status_tbl " +
                                  "WHERE status != 'reference'");
  }

} // class ActionSelectionPanel
