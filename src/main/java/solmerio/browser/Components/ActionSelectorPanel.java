/*
 * Builds a row of Swing controls for picking an action, its version, an output column and a
 * status, all filled from database queries. Callers first call loadActions with an object, type
 * and version. Selecting an action then checks the box, refills the statuses and loads that
 * action's versions, and selecting a real version refills the statuses again. loadOutputs reads
 * the action's output_format and classifies each column by its SQL type. It then lists only the
 * number columns, only the vector columns, or both, depending on the constructor used. The status
 * list is read once in initLayout and reused by every later refill.
 */
package solmerio.browser.Components;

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

/**
 * 
 * Creates panel for dropdown menu with action selection.
 * 
 */
public class ActionSelectorPanel extends JPanel implements ActionListener
{
    /**
     * Makes loadOutputs offer vector columns instead of number columns; ignored when allTypes is
     * true.
     */
    private boolean vectorMode; // true if filter for vector-only columns

    /**
     * Set only by the no-argument constructor; makes loadOutputs keep both number and vector
     * columns.
     */
    private boolean allTypes = false; // true if all columns with numbers and vectors

    /**
     * Statuses other than reference, read once in initLayout; populateStatuses needs it non-null,
     * so initLayout must have reached the query.
     */
    private Vector statuses;

    JCheckBox enableBox = new JCheckBox();

    solmerio.browser.Common.DbComboBox actionChooser = new solmerio.browser.Common.DbComboBox("Choose an Action");

    solmerio.browser.Common.DbComboBox versionChooser = new solmerio.browser.Common.DbComboBox("Choose an Action Version");

    JLabel actionLabel = new JLabel("Action:");

    JLabel versionLabel = new JLabel("Act. Vers.:");

    JLabel outputLabel = new JLabel("Output:");

    JLabel statusLabel = new JLabel("Status:");

    JComboBox outputChooser = new JComboBox(); // get output_format from action_description

    JComboBox statusChooser = new JComboBox();

    FlowLayout flowLayout = new FlowLayout();

    /**
     * Last values passed to loadActions; objectName is reused when an action selection loads its
     * versions.
     */
    public String objectName = "SEN", typeName = "*", versionName = "*";

    /***************************************************************************
     * Functions to connect panels
     **************************************************************************/
    public void actionPerformed(ActionEvent e)
    {
        // Both combo boxes share this listener, so the event source decides which chain of reloads
        // runs.
        Object source = e.getSource();
        if (source == versionChooser) {
            String version = getActionVersion();
            // A null or "*" version does nothing here and leaves the status list as it was.
            if (version != null && !version.equals("*")) {
                populateStatuses();
                final String action = getAction();
                if (action == null || action.equals("*") || version == null
                        || version.equals("*"))
                    outputChooser.removeAllItems();
            }
        } else if (source == actionChooser) {
            // Events that arrive while isReady() returns false are ignored.
            if (actionChooser.isReady()) {
                String act = getAction();
                // only proceed if it's not the substitute message
                if (act != null && !act.equals("*")) {
                    // Statuses are refilled before the versions load, and the versions query uses
                    // objectName from the last loadActions call.
                    setEnableFlag(true);
                    populateStatuses();
                    loadActionVersions(objectName, getAction());
                } else {
                    // Selecting the "*" entry unchecks the box and empties the statuses; the
                    // version list is left as it was.
                    setEnableFlag(false);
                    // clear statuses
                    statusChooser.removeAllItems();
                }
            }
        }
    }

    // for accessing the entries from outside
    public String getAction()
    {
        // Casts the selection to String; null when nothing is selected.
        return (String) actionChooser.getSelectedItem();
    }

    public String getActionVersion()
    {
        return (String) versionChooser.getSelectedItem();
    }

    public String getOutput()
    {
        return (String) outputChooser.getSelectedItem();
    }

    public String getStatus()
    {
        return (String) statusChooser.getSelectedItem();
    }

    // enable or disable all related selectable elements
    public void setEnableFlag(boolean enable)
    {
        // Only the check box state changes; the combo boxes themselves are not enabled or disabled
        // here.
        enableBox.setSelected(enable);
    }

    /**
     * Restores the stored choices only when both a default action and a default output exist, and
     * in that case sets the status to GlobalSettings.REFERENCE_TYPE.
     */
    public void restoreSelection()
    {
        // check if any of these was stored
        if (GlobalSettings.defaultAction != null
                && GlobalSettings.defaultOutput != null) {
            actionChooser.setSelectedItem(GlobalSettings.defaultAction);
            versionChooser.setSelectedItem(GlobalSettings.defaultActionVersion);
            outputChooser.setSelectedItem(GlobalSettings.defaultOutput);
            statusChooser.setSelectedItem(GlobalSettings.REFERENCE_TYPE);
        }
    }

    // loads the actions for the given object, type and version:
    // select action from action_description where object = objectname
    // and type=typename
    // and version=versionname group by action
    //
    public void loadActions(String object, String type, String version)
    {
        // Stored so actionPerformed can later reuse the object name when loading versions.
        objectName = object;
        typeName = type;
        versionName = version;

        String select;
        // With a concrete object, type and version, three queries are joined by UNION: exact
        // matches, object and type for any version, and object alone, so broader actions are still
        // offered and duplicate names appear once. A type such as "AB*" becomes the SQL pattern
        // "AB%", while the version is matched as given.
        if (!object.equals("*"))
        {
            if (!type.equals("*")) {
                if (!version.equals("*")) {
                    select = "SELECT action FROM action_description WHERE object LIKE '"
                            + escapeQuotes(object)
                            + "'"
                            + " AND type LIKE '"
                            + escapeQuotes(type.replace('*', '%'))
                            + "'"
                            + " AND version LIKE '"
                            + escapeQuotes(version)
                            + "' AND "
                            + "composite = 0 GROUP BY action "
                            + " UNION SELECT action FROM action_description "
                            + " WHERE object LIKE '" + escapeQuotes(object) + "' "
                            + "AND type LIKE '" + escapeQuotes(type.replace('*', '%')) + "' "
                            + "AND composite = 0 GROUP BY action "
                            + " UNION SELECT action FROM action_description"
                            + " WHERE object LIKE '" + escapeQuotes(object) + "' "
                            + "AND composite = 0 GROUP BY action";
                } else
                    // no object version
                    select = "SELECT action FROM action_description "
                            + " WHERE object LIKE '" + escapeQuotes(object) + "' "
                            + "AND type LIKE '" + escapeQuotes(type.replace('*', '%')) + "' "
                            + "AND composite = 0 GROUP BY action "
                            + " UNION SELECT action FROM action_description"
                            + " WHERE object LIKE '" + escapeQuotes(object) + "' "
                            + "AND composite = 0 GROUP BY action";
            } // no object type
            else if (!"*".equals(version)) {
                // A concrete version without a type, and a "*" object below, use this
                // object_assembly query instead of an action query.
                select = "SELECT type FROM object_assembly o "
                        + "WHERE object_id IS NULL";
            } else
                // no object type version
                select = "SELECT action FROM action_description "
                        + "WHERE object LIKE '" + escapeQuotes(object) + "' "
                        + "AND composite = 0 GROUP BY action";
        } else {
            select = "SELECT type FROM object_assembly o "
                    + "WHERE object_id IS NULL";
        }
        // The "*" prefix is the entry that actionPerformed treats as no action chosen.
        actionChooser.loadQueryWithPrefix("*", select);
    }

    // doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeQuotes(String value)
    {
        // Example: O'Neil becomes O''Neil; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    //
    // loads the action versions of the given action, except version 1
    public void loadActionVersions(String object, String action)
    {
        String select;
        // Version 1 is excluded from the query and passed as the prefix instead; the remaining
        // versions come in descending order.
        if (action != null && !action.equals("*")) {
            select = " SELECT action_version FROM action_description "
                    + " WHERE action = '" + escapeQuotes(action) + "' AND object = '"
                    + escapeQuotes(object) + "'  AND action_version != " + 1 + " "
                    + "GROUP BY action_version " + "ORDER BY  action_version DESC ";
        } else
            select = "SELECT type FROM object_assembly o "
                    + "WHERE object_id IS NULL";
        versionChooser.loadQueryWithPrefix("1", select);
    }

    private void populateStatuses()
    {
        // "reference" always comes first, followed by the statuses read at construction in their
        // query order.
        statusChooser.removeAllItems();
        statusChooser.addItem("reference");
        for (int i = 0; i < statuses.size(); i++)
            statusChooser.addItem(statuses.get(i));
    }

    //
    // outputs are the column names listed in output_format of
    // action_description for action+action_version, filtered by
    // column type
    //
    public void loadOutputs(String object, String type, String version,
            String action, String actionVersion)
    {
        // Object, action and action version must match; the type and version filters below also
        // accept rows where that column is NULL.
        String select = "" + "SELECT output_format FROM action_description "
                + "WHERE object LIKE '" + escapeQuotes(object) + "'"
                + "  " + "AND action LIKE '" + escapeQuotes(action) + "' " + "AND action_version LIKE '"
                + escapeQuotes(actionVersion) + "' " + "AND composite = 0 ";
        if (!type.equals("*"))
            select += " AND (type LIKE '" + escapeQuotes(type.replace('*', '%')) + "'" + " OR type IS NULL)";
        if (!version.equals("*"))
            select += " AND (version LIKE '" + escapeQuotes(version) + "' OR version IS NULL)";

        // If the result equals DBConnection.EMPTY, ignoring case, the method returns and the
        // previous output list stays in the combo box.
        String outputstring = DBConnection.getConnection().queryOneWord(select);
        // no entry found
        if (outputstring.compareToIgnoreCase(DBConnection.EMPTY) == 0)
            return; // do not consider

        // output_format is a comma-separated list of "name type" pairs, e.g. "energy float, trace
        // varchar(4000), flag char"; each pair needs at least two whitespace-separated words or
        // secondToken throws NoSuchElementException.
        StringTokenizer outputtoken = new StringTokenizer(outputstring, ",");
        int size = outputtoken.countTokens();
        Vector outputs = new Vector(size);
        while (outputtoken.hasMoreTokens())
            outputs.addElement(outputtoken.nextToken());

        // create Vector with only the first words (column names) of each output col
        Vector firstwords = new Vector(size);
        for (Enumeration en = outputs.elements(); en.hasMoreElements();)
            firstwords.addElement(firstToken((String) en.nextElement()));

        // create Vector with only the second words (column types) of each output col
        Vector secondwords = new Vector(size);
        for (Enumeration en = outputs.elements(); en.hasMoreElements();)
            secondwords.addElement(secondToken((String) en.nextElement()));

        // classification of each output column by its type
        Vector check = new Vector(15);
        // For the example the classes are number, vector and other, one per column in the same
        // order as firstwords.
        check = classifyColumns(object, type, version, action, actionVersion,
                firstwords, secondwords);

        Vector options = new Vector(15);
        if (check.size() == 0)
            ;// statement
        else {
            // In the example, number mode keeps energy, vector mode keeps trace, and allTypes
            // keeps both; "val" and "other" columns are never offered.
            for (int i = 0; i < firstwords.size(); i++)
                if (allTypes == false) {
                    if (vectorMode == false) {
                        if (check.get(i).equals("number")) {
                            options.addElement(firstwords.get(i));
                        }
                    } else {
                        if (check.get(i).equals("vector")) {
                            options.addElement(firstwords.get(i));
                        }
                    }
                } else {
                    if (check.get(i).equals("vector")
                            || check.get(i).equals("number"))
                        options.addElement(firstwords.get(i));
                }
        }
        // Names are sorted in natural String order before they replace the combo box contents.
        Collections.sort(options);
        // fill the comboBox
        outputChooser.removeAllItems();
        for (int i = 0; i < options.size(); i++)
            outputChooser.addItem(options.get(i));
        if (vectorMode == false) {
        }
    }

    // helper that tokenizes the input by whitespace
    // and returns the first token
    protected String firstToken(String in)
    {
        // Splits on whitespace; throws NoSuchElementException on a blank string.
        StringTokenizer stok = new StringTokenizer(in);
        String oneword = new String();
        oneword = stok.nextToken();
        return oneword;
    }

    protected String secondToken(String in)
    {
        // The first token is skipped, so a type containing spaces is cut to its first word;
        // varchar(4000) is only recognised when written without spaces.
        StringTokenizer stok = new StringTokenizer(in);
        String oneword = new String();
        oneword = stok.nextToken();
        oneword = stok.nextToken();
        return oneword;
    }

    // this classifies all output columns by their type as
    // "val", "number", "vector" or "other"
    protected Vector classifyColumns(String object, String type,
            String version, String action, String actionVersion,
            Vector firstwords, Vector secondwords)
    {
        int i;
        Vector check = new Vector(20, 5);
        // The null placeholder keeps index i valid for setElementAt, and each column then gets
        // exactly one class. A type ending in _VAL wins over the rest, the listed integer and
        // floating types map to number, only the exact text varchar(4000) maps to vector, and
        // everything else is other.
        for (i = 0; i < firstwords.size(); i++) {
            // fill the vector without index problems, set all to null
            check.addElement(null);
            String currentCol = (String) secondwords.get(i);
            // columns ending in _VAL are marked as val
            if (currentCol.toUpperCase().endsWith("_VAL"))
                check.setElementAt("val", i);
            else if (currentCol.equalsIgnoreCase("number"))
                check.setElementAt("number", i);
            else if (currentCol.equalsIgnoreCase("int"))
                check.setElementAt("number", i);
            else if (currentCol.equalsIgnoreCase("float"))
                check.setElementAt("number", i);
            else if (currentCol.equalsIgnoreCase("real"))
                check.setElementAt("number", i);
            else if (currentCol.equalsIgnoreCase("integer"))
                check.setElementAt("number", i);
            else if (currentCol.equalsIgnoreCase("tinyint"))
                check.setElementAt("number", i);
            else if (currentCol.equalsIgnoreCase("smallint"))
                check.setElementAt("number", i);
            else if (currentCol.equalsIgnoreCase("bigint"))
                check.setElementAt("number", i);
            else if (currentCol.equalsIgnoreCase("double"))
                check.setElementAt("number", i);
            else if (currentCol.equalsIgnoreCase("varchar(4000)"))
                check.setElementAt("vector", i);
            else
                check.setElementAt("other", i);
        }
        return check;
    }

    // constructor calls init
    public ActionSelectorPanel(boolean vectorMode)
    {
        super();
        // vectorMode is set before initLayout. Any exception there is printed and swallowed,
        // leaving a partly built panel whose statuses may still be null.
        this.vectorMode = vectorMode;
        try {
            initLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // this special constructor lists both number and vector columns
    // for the selected action
    public ActionSelectorPanel()
    {
        super();
        // vectorMode is set too, but allTypes makes loadOutputs ignore it.
        vectorMode = true;
        allTypes = true;
        try {
            initLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // defines gui
    void initLayout() throws Exception
    {
        // FlowLayout places the components left to right in the order they are added.
        setLayout(flowLayout);
        add(enableBox, null);
        add(actionLabel, null);
        add(actionChooser, null);
        add(versionLabel, null);
        add(versionChooser, null);
        add(outputLabel, null);
        add(outputChooser, null);
        add(statusLabel, null);
        add(statusChooser, null);
        // This panel handles the events of both selection boxes itself; the output and status
        // boxes get no listener.
        versionChooser.addActionListener(this);
        actionChooser.addActionListener(this);

        DBConnection con = DBConnection.getConnection();
        // Runs once per panel; later status refills reuse this list rather than querying again.
        statuses = con.queryOneColumn("SELECT status FROM status_tbl WHERE status != 'reference'");

    }
}
