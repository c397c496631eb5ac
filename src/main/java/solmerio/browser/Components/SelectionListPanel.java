/*
 * Holds a growing list of up to 20 action selection rows that the user adds and removes with
 * toolbar buttons, and turns the checked rows into one SQL SELECT. The caller sets objectName,
 * typeName and versionName, which propagateToRows copies into the rows. New rows use them to load
 * their actions, so they should be set before rows are added. Changes to the first row's action,
 * version or status boxes are copied to every other row. buildQuery gives each distinct action
 * table its own alias and joins it to object_assembly through object_id.
 */
package solmerio.browser.Components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import solmerio.browser.Common.ButtonBarPanel;
import solmerio.browser.Common.DbComboBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SelectionListPanel extends JPanel
  implements ActionListener
{
  public String objectName;
  public String typeName;
  public String versionName;
  private ButtonBarPanel toolbar = new ButtonBarPanel(this, false);

  private static final String ADD_ACTION = "Add A Selection";
  private static final String ADD_COMMAND = ADD_ACTION;

  private static final String DELETE_ACTION = "Delete Last Selection";
  private static final String DELETE_COMMAND = DELETE_ACTION;
  private static final int MAX_ROWS = 20;
  /**
   * The row slots are fixed; rowCount tells how many from index 0 are in use, and slots past it
   * are ignored.
   */
  private ActionSelectionPanel rows[] = new ActionSelectionPanel[MAX_ROWS];


  private int rowCount = 0;
  private JPanel rowPanel = new JPanel();
  /**
   * These are the first row's action, version and status boxes, which this panel listens to; they
   * are null while there are no rows.
   */
  private DbComboBox firstRowAction = null;
  private DbComboBox secondRowAction = null;
  private JComboBox firstRowCombo = null;

  public SelectionListPanel()
  {
    try
    {
      init(100);
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
  }

  public SelectionListPanel(int height)
  {
    try
    {
      init(height);
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
  }
  void init(int height) throws Exception
  {
    this.setLayout(new VerticalFlowLayout());


    toolbar.addButton(ADD_ACTION, ADD_COMMAND,
                      Color.yellow);
    toolbar.addButton(DELETE_ACTION, DELETE_COMMAND,
                      Color.yellow);
    toolbar.layoutComponents();
    this.add(toolbar, "North");
    //update status
    toolbar.logStatus("0 action(s)");
    // A grid with MAX_ROWS rows keeps each row at the same height however many are shown, and the
    // scroll pane supplies the visible height.
    rowPanel.setLayout(new GridLayout(MAX_ROWS, 1));
    JScrollPane wrapperPanel = new JScrollPane(rowPanel);
    wrapperPanel.setPreferredSize(new Dimension(600, height));
    this.add(wrapperPanel, "Center"); // center panel
  }

  public void actionPerformed(ActionEvent e)
  {
    Object eSrc = e.getSource();
    if (eSrc == toolbar)
    {
      String command = e.getActionCommand();
      if (command == ADD_COMMAND)
      {
        addRow();
      }
      else if (command == DELETE_COMMAND)
      {
        removeLastRow();
      }
    }
    // Any change in the first row's boxes is copied to all later rows, so rows stay linked until
    // the user changes one directly.
    if (eSrc == this.firstRowAction
        || eSrc == this.secondRowAction || eSrc == this.firstRowCombo)
    {
      // make them all initially linked
      for (int i = 1; i < rowCount; i++)
      {
        rows[i].setAction(rows[0].getSelectedAction());
        rows[i].setActionVersion(rows[0].getSelectedVersion());
        rows[i].setStatus(rows[0].getSelectedStatus());
      }
    }
  }

  public void applySelection(String objectName, String typeName,
                             String versionName)
  {
    for (int i = 0; i < rowCount; i++)
    {
      rows[i].loadActions(objectName, typeName, versionName);
    }
  }

  /**
   * propagateToRows
   */
  public void propagateToRows()
  {
    for (int i = 0; i < rowCount; i++)
    {
      rows[i].objectName = objectName;
      rows[i].typeName = typeName;
      rows[i].versionName = versionName;
    }
  }

  /**
   * buildQuery, builds the selection query from the checked rows.
   * @return String
   */
  public String buildQuery()
  {
    return buildQuery(true);
  }

  /**
   * buildQuery, builds the selection query from the checked rows.
   * @return String
   */
  public String buildQuery(boolean includeObjectClause)
  {
    String extensions = "";
    boolean unspecifiedRows = false;
    ArrayList addedTableNames = new ArrayList();
    ArrayList statuses = new ArrayList();

    //objects are added automatically later
    String outputs = "o.object_id";

    for (int i = 0; i < rowCount; i++)
    {
      if (rows[i].checkBox.isSelected())
      {
        String out = rows[i].getSelectedOutput();
        if (out != null)
        {
          String tname = rows[i].getSelectedAction() + "_"
              + rows[i].getSelectedVersion() + "_" + objectName + "_";
          if (!addedTableNames.contains(tname))
          {
            addedTableNames.add(tname);
            statuses.add(rows[i].getSelectedStatus());
          }
        }
        else
        {
          // A checked row with no output cannot name a column, so it is unchecked and the user is
          // told after the query is built.
          rows[i].checkBox.setSelected(false);
          unspecifiedRows = true;
        }
      }
    }
    for (int i = 0; i < rowCount; i++)
    {
      if (rows[i].checkBox.isSelected())
      {
        String out = rows[i].getSelectedOutput();
        if (out != null)
        {
          String tname = rows[i].getSelectedAction() + "_"
              + rows[i].getSelectedVersion() + "_" + objectName + "_";
          outputs += ", a" + addedTableNames.indexOf(tname) + "." + out;
        }
        else
        {
          rows[i].checkBox.setSelected(false);
          unspecifiedRows = true;
        }
      }
    }
    String tnames = "object_assembly o";
    for (int i = 0; i < addedTableNames.size(); i++)
    {
      tnames += ", ";
      tnames += (String) addedTableNames.get(i) + " a" + i;
    }

    String wildcard = instrTypeClause(typeName);
    String where = "";
    // Without the object clause the WHERE part starts directly with the first table join, so the
    // caller must supply any object filter itself.
    if (includeObjectClause)
    {
      where += "o.object = " ;
      where += "'" + quoteLiteral(objectName) + "'";
      if ( (!typeName.equals("*")) && (!typeName.equals("none")))
      {
        where += " AND o.type LIKE ";
        where += "'" + quoteLiteral(typeName.replace('*', '%')) + "'" + wildcard;
      }
      if (!versionName.equals("*"))
        where += " AND o.version = '" + quoteLiteral(versionName) + "'"; //hardcode!!!!
    }
    boolean firstTable = true;
    int numNulls = 0;
    for (int i = 0; i < addedTableNames.size(); i++)
    {
      // " AND " goes before every table join except the very first one when there is no object
      // clause before it.
      if ( (includeObjectClause && firstTable) || !firstTable)
        where += " AND ";
      firstTable = false;
      String status = (String) statuses.get(i);
      // This special status widens the test to two values by closing and reopening the literal,
      // giving (a0.status = 'valid' OR a0.status='reference').
      if (status.equals("valid or reference"))
        status = "valid' OR a" + i + ".status='reference";
      else
        status = quoteLiteral(status);
      where += " o.object_id = a" + i + ".object_id AND (a" + i +
          ".status = '" + status + "')";
    }
    if (unspecifiedRows)
      JOptionPane.showMessageDialog(null,
          "Some of the actions selected were not completely specified.\n" +
          "Please make sure that you specify the Action, Action Version, Output and Status.\n" + "The wrong actions have been unchecked, and will not be considered.");

    return extensions + "SELECT " + outputs + " FROM " + tnames + " WHERE " +
        where;

  }

  /**
   * True when any checked row still has no concrete version, that is, null or "*".
   */
  public boolean hasUnspecifiedRow()
  {
    boolean unspecified = false;
    for (int i = 0; i < rowCount; i++)
      if (rows[i].checkBox.isSelected() &&
          ( (rows[i].getSelectedVersion() == null) ||
           (rows[i].getSelectedVersion() == "*")))
        unspecified = true;
    return unspecified;
  }

  private static String quoteLiteral(String value)
  {
    if (value == null)
      return null;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      sb.append(c);
      if (c == '\'')
        sb.append('\'');
    }
    return sb.toString();
  }

  /**
   * instrTypeClause
   * Implements the wildcard selection of type names
   * @param selectedType String
   * @return String
   */
  private String instrTypeClause(String selectedType)
  {
    // The dots in the type are counted so that a wildcard type matches only names with the same
    // number of dots, as described for the type LIKE clause.
    int numDots = 0;
    for (int i = 0; i < selectedType.length(); i++)
      if (selectedType.charAt(i) == '.')
        numDots++;
    if ( (numDots > 0) && (selectedType.indexOf("*") >= 0))
      return " and INSTR(type,'.',1," + (numDots + 1) + ")=0 ";
    else
      return "";
  }


  private void addRow()
  {
    if (rowCount < MAX_ROWS)
    {
      ActionSelectionPanel newRow = new ActionSelectionPanel();
      rows[rowCount++] = newRow;
      rowPanel.add(newRow);
      // Hiding and showing the row panel again makes it lay out and display the new row.
      rowPanel.setVisible(false);
      rowPanel.setVisible(true);
      // The object fields are pushed to every row before the new row loads its actions, so it
      // loads the current object's list.
      propagateToRows();
      newRow.loadActions(objectName, typeName, versionName);
      newRow.restoreSelection();
      // Later rows start from the first row's action, version and status.
      if (rowCount > 1)
      {
        newRow.setAction(rows[0].getSelectedAction());
        newRow.setActionVersion(rows[0].getSelectedVersion());
        newRow.setStatus(rows[0].getSelectedStatus());
      }
      // Only the first row is listened to, which is how its changes reach the other rows.
      if (rowCount == 1)
      {
        firstRowAction = newRow.getActionBox();
        firstRowAction.addActionListener(this);
        secondRowAction = newRow.getVersionBox();
        secondRowAction.addActionListener(this);
        firstRowCombo = newRow.getStatusBox();
        firstRowCombo.addActionListener(this);
      }
    }
    toolbar.logStatus(rowCount + " actions(s)");
  }

  private void removeLastRow()
  {
    if (rowCount > 0)
    {
      rowPanel.remove(rows[rowCount - 1]);
      rowCount--;
      toolbar.logStatus(rowCount + " action(s)");
      rowPanel.setVisible(false);
      rowPanel.setVisible(true);
      // With no rows left, the first-row references are cleared so that a later first row gets new
      // listeners.
      if (rowCount == 0)
      {
        firstRowAction = null;
        secondRowAction = null;
        firstRowCombo = null;
      }
    }
  }

  /**
   * i counts from 1: getRowType(1) returns the selected version of rows[0], and i above rowCount
   * gives null.
   */
  public String getRowType(int i)
  {
    if (i <= rowCount)
      return rows[i - 1].getSelectedVersion();
    else
      return null;
  }

  public String getRowAction(int i)
  {
    if (i <= rowCount)
      return rows[i - 1].getSelectedAction();
    else
      return null;
  }


}
