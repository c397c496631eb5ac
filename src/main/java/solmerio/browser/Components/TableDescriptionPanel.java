package solmerio.browser.Components;

import solmerio.browser.Common.GlobalSettings;
import solmerio.db.action.ObjectVersion;
import solmerio.db.action.OutputAction;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel used to describe all the tables in the database.
 */
public class TableDescriptionPanel extends JPanel implements ActionListener {
  private JList tableList;

  private DBConnection connection;

  private JTextArea descriptionArea;
  
  private Vector loadTableNames() {
    // Get the table names.
    String query = "SELECT table_name FROM user_tables order by table_name";
    Vector result = connection.query(query);

    // Pull out the table names, and return them.
    Vector returnMe = new Vector();

    for (int i = 0; i < result.size(); i++) {
      // Each row is a Vector of column values, and only the first, the table name, is kept.
      returnMe.add(((Vector) result.get(i)).get(0));
    }

    return returnMe;
  }

  /**
   * Do nothing.
   */
  public void actionPerformed(ActionEvent ae) {

  }

  /** Doubles single quotes so a value can be placed in an SQL string literal. */
  private static String escapeQuotes(String value) {
    return value.replace("'", "''");
  }

  /**
   * Given a table name, generate a description of the table.
   * 
   * @param table the table name
   * @return the table's description.
   */
  private String describeTable(String table) {
	String title = "";
    String formalTableName = "";
    HashMap unitMap = new HashMap();
    
    try {
      ObjectVersion version = new ObjectVersion(table);
      OutputAction outputAction = new OutputAction(version);
      String unitsString = outputAction.getExtra();
      String outputFields = outputAction.getOutputFormat();
      // Drops the "<object>_val VARCHAR(32)" definition so that column never gets a unit. For
      // example "A INT , B FLOAT(8)" becomes "A INT,B FLOAT(8)", then "A,B" once the types are
      // stripped.
      String temp2 = outputFields.replace(version.getObjectName()+"_val VARCHAR(32)", "");
      temp2 = temp2.replaceAll("[ ]*,[ ]*", ",");
      
      // Get rid of the field type information.
      temp2 = temp2.replaceAll(" [a-zA-Z0-9()]+", "");
      // Upper case so the keys can equal the COLUMN_NAME values looked up below, since the map
      // comparison is exact.
      temp2 = temp2.toUpperCase();

      String [] units = unitsString.replaceAll(" ", "").split(",");
      String [] fields = temp2.split(",");
      
      // Units are matched to fields by position, so they are used only when both lists have the
      // same length. Otherwise no units are shown.
      if (units.length == fields.length)
      	for (int i = 0; i < units.length; i++) {
      		unitMap.put(fields[i], units[i]);
      	}
      
      
    } catch (Exception e) {
    	// Ignore exceptions; if the units can't be read, none are shown.
    }

    // Get the columns from the system catalog, comparing table names
    // case-insensitively.
    String query = "SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH "
        + "FROM USER_TAB_COLUMNS " + "WHERE upper(TABLE_NAME) = upper('"
        + escapeQuotes(table) + "') "
        + "order by column_name";

    Vector result = connection.query(query);

    StringBuffer descriptionBuffer = new StringBuffer();

    // Assemble a description of all the columns.
    for (int i = 0; i < result.size(); i++) {
      String columnName = (String) ((Vector) result.get(i)).get(0);
      String units = (String) unitMap.get(columnName);
      
      // Pads the name with spaces to 50 characters, so "ID" gains 48. Names of 50 or more are left
      // as they are.
      while (true) {
        if (columnName.length() < 50) {
          columnName = columnName + " ";
        } else
          break;
      }

      descriptionBuffer.append(columnName);
      descriptionBuffer.append("\t\t");
      if (units != null) {
        descriptionBuffer.append("Unit : ");
        descriptionBuffer.append(units);
        descriptionBuffer.append("\t\t");        
      } else
      	descriptionBuffer.append("                 \t\t");
      // Ends the line with DATA_TYPE(DATA_LENGTH), such as VARCHAR2(32).
      descriptionBuffer.append(((Vector) result.get(i)).get(1));

      descriptionBuffer.append("(");
      descriptionBuffer.append(((Vector) result.get(i)).get(2));
      descriptionBuffer.append(")\n");
    }

    return descriptionBuffer.toString();
  }

  /**
   * The constructor sets up the GUI and sticks it in the panel.
   */
  public TableDescriptionPanel() {
    setLayout(new BorderLayout());

    connection = DBConnection.getConnection();
    // Table names are read once here. Tables created later do not appear until a new panel is
    // built.
    Vector tableNames = loadTableNames();

    // Build the table listing.
    tableList = new JList(tableNames);
    tableList.getSelectionModel().setSelectionMode(
        ListSelectionModel.SINGLE_SELECTION);

    TableSelectionListener tsl = new TableSelectionListener();
    tableList.addListSelectionListener(tsl);

    // Build a scroll pane for the list listing
    JLabel listLabel = new JLabel("Select a table :");
    JScrollPane listScrollPane = new JScrollPane(tableList);

    JPanel listPanel = new JPanel();
    listPanel.setLayout(new BorderLayout());
    listPanel.add(listLabel, BorderLayout.NORTH);
    listPanel.add(listScrollPane, BorderLayout.CENTER);

    // Provide the description page.
    JLabel descriptionLabel = new JLabel("Description :");
    descriptionArea = new JTextArea();
    descriptionArea.setEditable(false);
    JScrollPane descriptionScrollPane = new JScrollPane(descriptionArea);

    JPanel descriptionPanel = new JPanel();
    descriptionPanel.setLayout(new BorderLayout());
    descriptionPanel.add(descriptionLabel, BorderLayout.NORTH);
    descriptionPanel.add(descriptionScrollPane, BorderLayout.CENTER);

    // Lay out the panels and set the preferred size.
    this.add(listPanel, BorderLayout.NORTH);
    this.add(descriptionPanel, BorderLayout.CENTER);
    this.setPreferredSize(new Dimension(200, 500));
    this.setVisible(true);
  }

  public void switchToSafeMode(BBToolbar bbToolbar) {
    bbToolbar.gotosafemode();
  }

  /**
   * Event listener for selection in the main table.
   */
  private class TableSelectionListener implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent e) {
      // Skips the events fired while the selection is still changing, so each table is described
      // once per selection.
      if (!e.getValueIsAdjusting() && tableList.getSelectedValue() != null) {
        GlobalSettings.setWaitCursor(true);
        String description = describeTable((String) tableList
            .getSelectedValue());
        descriptionArea.setText(description);
        // Scrolls the new description back to its first line.
        descriptionArea.setCaretPosition(0);
        GlobalSettings.setWaitCursor(false);
      }
    }
  }
}
