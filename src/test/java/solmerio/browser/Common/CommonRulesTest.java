/*
 * Checks the shared helpers that work without a database: filling SQL placeholders, building SQL
 * value lists, doubling quotes, strict date and number checks, the string codec round trip, the
 * typed settings file, the table sorter, the directory class loader and the extension file filter.
 * Each test builds its input directly and asserts on what the helper returns.
 */
package solmerio.browser.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import solmerio.db.connect.DBConnection;

/**
 * The rules of the common helpers that need no database.
 */
public class CommonRulesTest {

    @Test
    public void fillQuotesOnlyParametersBetweenQuotes() {
        // The first placeholder sits between quotes, so "it's" goes in as it''s; the second is
        // bare, so 5 goes in unchanged.
        assertEquals("select * from t where a='it''s' and b=5",
                DBConnection.fill("select * from t where a='?' and b=?", "it's", "5"));
        // A placeholder outside quotes takes the value as it is, so the quote in o'k stays single.
        assertEquals("update t set x=o'k", DBConnection.fill("update t set x=?", "o'k"));
    }

    @Test
    public void sqlValueListQuotesTextButNotNumbersNullsOrSysdate() {
        Vector v = new Vector(Arrays.asList("ABC", "12.5", null, "", "sysdate"));
        // Traced item by item: ABC is text and gets quoted, 12.5 is numeric and stays bare, null
        // and the empty string both become null, and sysdate is left bare.
        assertEquals("'ABC',12.5,null,null,sysdate", GlobalSettings.toSqlValueList(v));
        // A null vector gives an empty string instead of an exception.
        assertEquals("", GlobalSettings.toSqlValueList(null));
    }

    @Test
    public void quotesAreDoubledAndDatesCheckedStrictly() {
        assertEquals("it''s ''x''", GlobalSettings.escapeQuotes("it's 'x'"));
        assertTrue(GlobalSettings.isValidDate("2024-02-29", "yyyy-MM-dd"));
        // 2023 has no 29 February, so the false result shows the day is not rolled over into
        // March.
        assertFalse(GlobalSettings.isValidDate("2023-02-29", "yyyy-MM-dd"));
        // A real day written in another layout is still refused.
        assertFalse(GlobalSettings.isValidDate("29/02/2024", "yyyy-MM-dd"));
        // Exponent notation counts as numeric; a trailing letter and the empty string do not.
        assertTrue(GlobalSettings.isNumeric("1e5"));
        assertFalse(GlobalSettings.isNumeric("12a"));
        assertFalse(GlobalSettings.isNumeric(""));
    }

    @Test
    public void codecDecodesWhatItEncodes() {
        String code = StringCodec.encode("secret42");
        // encode yields integers joined by commas, which are parsed back into the int array that
        // decode takes.
        String[] parts = code.split(",");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) numbers[i] = Integer.parseInt(parts[i]);
        assertEquals("secret42", StringCodec.decode(numbers));
    }

    @Test
    public void settingsFileKeepsTypedValues() throws Exception {
        File f = File.createTempFile("settings", ".txt");
        f.deleteOnExit();
        SettingsFile out = new SettingsFile(f.getPath());
        // The value holds = and ], so this checks that the saved format keeps them intact.
        out.setString("center", "a=b]c");
        out.setInt("width", 640);
        out.setBoolean("ro", true);
        out.save();

        // A second instance on the same path shows the values come from the saved file.
        SettingsFile in = new SettingsFile(f.getPath());
        assertEquals("a=b]c", in.get("center"));
        // get returns the typed value, so the int 640 compares equal here, not the text "640".
        assertEquals(640, in.get("width"));
        assertEquals(Boolean.TRUE, in.get("ro"));
    }

    @Test
    public void sorterOrdersNumbersNullsFirstAndDescending() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{3.5}, {null}, {10.0}, {-1.0}},
                new Object[] {"v"}) {
            // Declaring the column as Double matters: compared as text, -1.0, 10.0 and 3.5 would
            // leave 3.5 last, while the check below expects 10.0 in row 3.
            public Class getColumnClass(int c) { return Double.class; }
        };
        TableSorter sorter = new TableSorter(model);
        sorter.sortByColumn(0, true);
        // Ascending order puts the null first, before -1.0.
        assertEquals(null, sorter.getValueAt(0, 0));
        assertEquals(-1.0, sorter.getValueAt(1, 0));
        assertEquals(10.0, sorter.getValueAt(3, 0));
        sorter.sortByColumn(0, false);
        assertEquals(10.0, sorter.getValueAt(0, 0));
        // a table over the sorter follows a new model
        JTable table = new JTable(sorter);
        // The table was built over the sorter; after the sorter gets a 2 by 3 model the table must
        // report 3 columns.
        sorter.setModel(new DefaultTableModel(2, 3));
        assertEquals(3, table.getColumnCount());
    }

    @Test
    public void pluginLoaderGivesAClassItDefinedAgain() throws Exception {
        DirectoryClassLoader loader = new DirectoryClassLoader();
        // The directory holding the compiled test classes, found from this class's code source.
        String classes = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        loader.setClassPaths(new ArrayList(Arrays.asList(classes)));
        Class plugin = loader.loadClass("StartsTest");
        // The class is defined by this loader itself, and a second load returns the same Class
        // object.
        assertEquals(loader, plugin.getClassLoader());
        assertEquals(plugin, loader.loadClass("StartsTest"));
    }

    @Test
    public void extensionFilterAcceptsItsExtensionsInAnyCase() {
        // The extension is given in upper case but matches run.Xml; a name that is only the
        // extension is refused, while a directory is accepted.
        ExtensionFileFilter filter = new ExtensionFileFilter("XML", "Results");
        assertTrue(filter.accept(new File("run.Xml")));
        assertFalse(filter.accept(new File("run.csv")));
        assertFalse(filter.accept(new File(".xml")));
        assertTrue(filter.accept(new File(System.getProperty("java.io.tmpdir"))));
        // The description shows the extension in lower case in parentheses; with
        // setShowExtensions(false) only the text remains.
        assertEquals("Results (.xml)", filter.getDescription());
        filter.setShowExtensions(false);
        assertEquals("Results", filter.getDescription());
    }
}
