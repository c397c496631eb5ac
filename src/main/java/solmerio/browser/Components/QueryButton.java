/*
 * Keeps user-defined SQL queries as green buttons. loadButtons reads them from SolmeRio.prefs in
 * the installation directory, saveButtons rewrites that whole file, and addButton asks for a name
 * and a description, appends a new button and saves. Each button runs its query lazily once and
 * caches the rows, the column names and a HistogramPanel2 built from them.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 *
 *
 *               A button that holds a user-defined query. The query
 *               definitions are read from and saved to the file called
 *               "SolmeRio.prefs" in the installation directory.
 *
 */
public class QueryButton
        extends JButton {
    private String sql;
    private HistogramPanel2 resultGrid = null;
    private Vector rows = null;
    // the column names of rows
    private Vector names = new Vector();

    /**
     * Position assigned at load time; saveButtons compares it with iDelete to drop one button.
     */
    public int index;

    /**
     * Queries only on the first call. Row 0 of the result carries the column names and is moved
     * into names, so later calls return the same cached data rows.
     */
    public Vector getRows() {
        if (rows == null) {
            rows = DBConnection.getConnection().queryWithNames(sql);
            if (!rows.isEmpty())
                names = (Vector) rows.remove(0);
        }
        return rows;
    }

    /** the rows with the column names as row 0, as GlobalSettings.exportData takes them */
    public Vector getRowsWithNames() {
        // Works on a copy, so inserting the names leaves the cached rows unchanged.
        Vector all = new Vector(getRows());
        all.add(0, names);
        return all;
    }

    public HistogramPanel2 getResultGrid() {
        if (resultGrid == null) {
            Vector rows2 = getRows();
            resultGrid = new HistogramPanel2(rows2, false);
        }
        return resultGrid;
    }

    /**
     * Produces three lines, text, tooltip and query, in the order loadButtons reads them back.
     */
    public String toString() {
        return getText() + '\n' + getToolTipText() + '\n' + sql + '\n';
    }

    /**
     * Each record is a marker line followed by a name, a description and a query line; reading
     * stops at "[0]" or at end of file. A missing or unreadable file is reported on the console
     * and yields the buttons read so far, possibly none.
     */
    public static Vector loadButtons() {
        Vector buttons = new Vector();
        String line;
        File iniFiles = new File(CenterPrefs.INST_DIR, "SolmeRio.prefs");
        try {
            BufferedReader ini = new BufferedReader(new FileReader(iniFiles));
            boolean go = true;
            int index = 0;
            do {
                line = ini.readLine();
                go = line != null && !line.equals("[0]");
                if (go) {
                    // read the button name, the description and the query from the file
                    line = ini.readLine();
                    String name = line;
                    line = ini.readLine();
                    String title = line;
                    line = ini.readLine();
                    String query = line;
                    // add this button to the list
                    buttons.addElement(new QueryButton(name, title, query, index++));
                }
            }
            while (go);
            ini.close();
        } catch (IOException e) {
            System.out.println("ERROR: " + e.getMessage());
        }
        return buttons;
    }

    /**
     * Rewrites the whole file, prefixing each button with "[x]" and ending with "[0]". The button
     * whose index equals iDelete is left out, and -1 keeps all. A null or empty list returns
     * without touching the file.
     */
    public static void saveButtons(Vector buttons, int iDelete) {
        if (buttons == null || buttons.size() == 0) {
            return;
        }
        File iniFiles = new File(CenterPrefs.INST_DIR, "SolmeRio.prefs");
        try {
            FileWriter ini = new FileWriter(iniFiles);
            for (int i = 0; i < buttons.size(); i++) {
                QueryButton but = (QueryButton) buttons.elementAt(i);
                if (but.index == iDelete) {
                    continue;
                }
                String premark = "[x]\n";
                String text = premark + but.toString();
                ini.write(text, 0, text.length());
            }
            // finally we write the marker as EOF into the file
            String marker = "[0]\n";
            ini.write(marker, 0, marker.length());
            ini.close();
        } catch (IOException e) {
            System.out.println("ERROR: " + e.getMessage());
        }
    }

    public static void addButton(String sql) {
        String name, title;
        name = JOptionPane.showInputDialog("Name for the query button:");
        // Cancelling the name aborts; cancelling the description falls back to a default text.
        if (name == null) return;
        title = JOptionPane.showInputDialog("Description of this query:");
        if (title == null) title = "<user-defined from Menu Query>";
        // get existing buttons from configuration file
        Vector buts = loadButtons();
        // create a new button instance and add it to the vector
        QueryButton but = new QueryButton(name, title, sql, buts.size());
        buts.addElement(but);
        // write all buttons to the file
        saveButtons(buts, -1);
    }

    public QueryButton(String s, String rem, String q, int i) {
        super();
        setText(s);
        this.setBackground(Color.green);
        setToolTipText(rem);
        sql = q;
        index = i;
    }
}
