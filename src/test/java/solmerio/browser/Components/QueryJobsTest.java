/*
 * Drives the query, chart, bookmark, predefined query and data extract screens end to end against
 * a database that is opened once for the class, reaching their private members through the
 * reflection helpers field and call. Before each test the three prefs files in the install
 * directory are deleted and the shared query flag is cleared, so each test starts with no saved
 * bookmarks or queries. A step that opens a modal input dialog runs on a background thread through
 * inBackground, while the test thread finds that dialog with answer, fills it in and presses OK.
 * Results that arrive later are polled with waitFor. The last two tests build HistogramPanel
 * directly from row vectors and inspect its binned data.
 */
package solmerio.browser.Components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import jas.hist.DataSource;
import jas.hist.HasStatistics;
import jas.hist.JASHist;
import jas.hist.JASHistData;
import jas.hist.Rebinnable1DHistogramData;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.ObjectSearchPanel;
import solmerio.db.connect.DBConnection;
import solmerio.db.connect.StandinDatabase;

/**
 * The query, chart and bookmark screens against the database stand-in; needs a
 * display (xvfb-run). Dialogs are answered the way a user does, through answer().
 */
public class QueryJobsTest {
    /**
     * Shared connection used to seed extra tables and rows and to compute the row counts a screen
     * must match.
     */
    private static DBConnection db;
    /**
     * Directory where the screens write their prefs files; the tests delete those files and also
     * append lines to them.
     */
    private static Path install;

    @BeforeClass
    public static void startDatabase() throws Exception {
        db = StandinDatabase.open();
        install = Paths.get(CenterPrefs.INST_DIR);
    }

    @AfterClass
    public static void stopDatabase() {
        // Closes the database once, after every test in the class has run.
        StandinDatabase.close();
    }

    @Rule
    public Timeout timeout = Timeout.seconds(60);

    @Before
    public void emptyPrefs() throws Exception {
        for (String name : new String[] {"SolmeRio.prefs", "SolmeRio.prefs2", "SolmeRio.prefs3"}) {
            Files.deleteIfExists(install.resolve(name));
        }
        // The flag is static, so it is cleared to keep a value left by an earlier test from
        // carrying over.
        GlobalSettings.queryRunning = false;
    }

    // global query -> histogram; its bookmark is run from the bookmark screen
    @Test
    public void globalQueryDrawsHistogramAndItsBookmarkRuns() throws Exception {
        QueryPanel p = new QueryPanel();
        p.objectSelector.objectBox.setSelectedItem("SEN");
        p.xPanel.actionChooser.setSelectedItem("IV");
        p.xPanel.outputChooser.setSelectedItem("I_LEAK");
        // With true the built query is also run; the plot window appears later, so it is polled
        // for below.
        String sql = (String) call(p, "buildQuery", true);
        assertTrue(sql, sql.contains("FROM object_assembly o , IV_1_SEN_ a  WHERE"));
        waitFor(() -> p.plotWindow != null);
        // The histogram counts 5 entries, one for each leakage value the query returns.
        assertEquals(5.0, statistic(p.plotWindow.histogramView, "Entries"), 0);

        // addBookmark waits on a modal title dialog, so it runs off the test thread while answer
        // supplies the title.
        Thread writer = inBackground(() -> call(p, "addBookmark"));
        answer("leakage");
        writer.join(5000);
        // A new BookmarkPanel reads the bookmark back from its prefs file; the first entry must
        // carry the typed title.
        BookmarkPanel bookmarks = new BookmarkPanel();
        BookmarkPanel3 bm = (BookmarkPanel3) bookmarks.bookmarkList.getComponent(0);
        assertEquals("leakage", bm.title);
        // Running the saved bookmark as a global plot must redraw the same 5 entries.
        bookmarks.queryThread.runBookmark(bm, "globalplot");
        assertEquals(5.0, statistic(bookmarks.plotPanel.histogramView, "Entries"), 0);
    }

    // The table of an action is looked up without the type first, then with it
    @Test
    public void globalQueryAppendsTheTypeOnlyWhenTheTableNeedsIt() throws Exception {
        // an action whose table carries the type: THK_1_SEN_S320
        db.prepareStatement("CREATE TABLE THK_1_SEN_S320 (object_id VARCHAR2(32), test_id NUMBER(10), tool_id NUMBER(10), "
                + "parent_action VARCHAR2(32), input_id NUMBER(10), tdate DATE, status VARCHAR2(16), THICKNESS float, THK_val VARCHAR(32))").execute();
        // The description row gives THK the type S320 and the same output columns as the table
        // created above.
        db.prepareStatement("INSERT INTO action_description (action, action_version, object, type, output_format, composite)"
                + " VALUES ('THK', '1', 'SEN', 'S320', 'THICKNESS float, THK_val VARCHAR(32)', 0)").execute();
        // One reference row with a thickness of 321.5, the single value the built query should
        // return.
        db.prepareStatement("INSERT INTO THK_1_SEN_S320 VALUES ('SENS0001', 900, 1, 'THK', 1, sysdate, 'reference', 321.5, ':0:')").execute();
        QueryPanel p = new QueryPanel();
        p.objectSelector.objectBox.setSelectedItem("SEN");
        // getCompleteType maps the object and type to the item the type box holds.
        p.objectSelector.typeBox.setSelectedItem(p.objectSelector.getCompleteType("SEN", "S320"));
        p.objectSelector.versionBox.setSelectedItem("1");
        p.xPanel.actionChooser.setSelectedItem("THK");
        p.xPanel.outputChooser.setSelectedItem("THICKNESS");
        // Confirms the selections read back as expected before the query is built from them.
        assertEquals("S320 THK 1 THICKNESS", p.objectSelector.GetTypeSelection() + " " + p.xPanel.getAction() + " "
                + p.xPanel.getActionVersion() + " " + p.xPanel.getOutput());
        // With false the query is only built; it is run directly against the database below.
        String sql = (String) call(p, "buildQuery", false);
        assertTrue(sql, sql.contains(", THK_1_SEN_S320 a "));
        assertEquals("321.5", db.queryOneWord(sql));

        // IV has no table per type, so the name ends in an underscore and the type has to be
        // filtered in the query.
        p.xPanel.actionChooser.setSelectedItem("IV");
        p.xPanel.outputChooser.setSelectedItem("I_LEAK");
        sql = (String) call(p, "buildQuery", false);
        assertTrue(sql, sql.contains(", IV_1_SEN_ a "));
        // The row count must match every reference IV row of an S320 object.
        assertEquals(db.query("select test_id from IV_1_SEN_ a, object_assembly o where a.object_id = o.object_id"
                + " and o.type = 'S320' and a.status = 'reference'").size(), db.query(sql).size());

        // a wildcard type takes each type it matches, and no table carries it
        db.prepareStatement("INSERT INTO object_description (object, description, type, type_description, version, version_description, isacable)"
                + " VALUES ('SEN', 'Silicon sensor', 'S*', 'Every sensor', '1', 'First series', 'F')").execute();
        QueryPanel all = new QueryPanel();
        all.objectSelector.objectBox.setSelectedItem("SEN");
        all.objectSelector.typeBox.setSelectedItem(all.objectSelector.getCompleteType("SEN", "S*"));
        all.xPanel.actionChooser.setSelectedItem("IV");
        all.xPanel.outputChooser.setSelectedItem("I_LEAK");
        sql = (String) call(all, "buildQuery", false);
        // The wildcard row is removed right after the query is built and before the assertions, so
        // a failing assertion still leaves the table as it was.
        db.prepareStatement("DELETE FROM object_description WHERE type = 'S*'").execute();
        assertTrue(sql, sql.contains(", IV_1_SEN_ a "));
        // The wildcard matches every SEN type, so the count equals every SEN reference row.
        assertEquals(db.query("select test_id from IV_1_SEN_ a, object_assembly o where a.object_id = o.object_id"
                + " and o.object = 'SEN' and a.status = 'reference'").size(), db.query(sql).size());
    }

    // specific query of one barcode -> chart of its vector
    @Test
    public void specificQueryOfABarcodeDrawsAChart() throws Exception {
        QueryPanel2 p = new QueryPanel2();
        ((JTextField) field(p, "barcodeField")).setText("SENS0005");
        // Calling the barcode handler with null acts as if the barcode had been entered.
        p.onBarcodeEntered(null);
        p.xAxis.actionBox.setSelectedItem("IV");
        p.xAxis.outputBox.setSelectedItem("IV_CURVE");
        // With useBarcode set, the built query is limited to this one object.
        p.useBarcode = true;
        String sql = (String) call(p, "buildQuery", true);
        assertTrue(sql, sql.contains("o.object_id = 'SENS0005'"));
        // The plot is created after the query runs, so its field is polled until it is set.
        waitFor(() -> field(p, "resultPlot") != null);
        HistogramPanel plot = (HistogramPanel) field(p, "resultPlot");
        // The vector output gives a ChartPanel as the first component and no histogram view.
        assertTrue(plot.getComponent(0) instanceof ChartPanel);
        assertNull(plot.histogramView);
    }

    // a barcode bookmark of the data grabber is written, loaded, run with another
    // barcode, and survives the removal of another bookmark
    @Test
    public void grabberBookmarkRunsWithAnotherBarcodeAndKeepsItAfterARemoval() throws Exception {
        BarcodeSearchPanel grabber = new BarcodeSearchPanel();
        ((JTextField) field(grabber, "barcodeField")).setText("SENS0001");
        grabber.onBarcodeEntered(null);
        // addRow creates the first action row, which is then read from the private rows array.
        call(grabber.queryBuilder, "addRow");
        ActionSelectionPanel row = ((ActionSelectionPanel[]) field(grabber.queryBuilder, "rows"))[0];
        row.actionBox.setSelectedItem("IV");
        row.outputBox.setSelectedItem("I_LEAK");
        grabber.barcodeSearch = true;
        // The first result row is the barcode and its leakage value.
        assertEquals(Arrays.asList("SENS0001", "0.82"), db.query((String) call(grabber, "buildQuery", false)).get(0));
        Thread writer = inBackground(() -> call(grabber, "addBookmark"));
        answer("one leakage");
        writer.join(5000);
        // A second bookmark is appended straight to the file as tab-separated kind, title and
        // query, so there is one to remove later.
        Files.write(install.resolve("SolmeRio.prefs2"), "grabber\tall ids\tselect object_id from object_assembly\n".getBytes(),
                java.nio.file.StandardOpenOption.APPEND);

        BookmarkPanel bookmarks = new BookmarkPanel();
        BookmarkPanel3 barcodeBm = (BookmarkPanel3) bookmarks.bookmarkList.getComponent(0);
        // The stored query holds the BARCODEHERE placeholder and keeps the barcode used when it
        // was saved.
        assertEquals("SENS0001", barcodeBm.barcode);
        assertTrue(barcodeBm.query, barcodeBm.query.contains("LIKE 'BARCODEHERE'"));
        // Running a barcode bookmark asks for a barcode, so it runs in the background; the answer
        // SENS0002 must then appear in the first table cell.
        inBackground(() -> bookmarks.queryThread.runBookmark(barcodeBm, "table"));
        answer("SENS0002");
        waitFor(() -> "SENS0002".equals(((SortingTable) field(bookmarks, "resultTable")).getValueAt(0, 0)));

        // In remove mode, clicking a bookmark's button removes it instead of running it.
        bookmarks.removeMode = true;
        ((BookmarkPanel3) bookmarks.bookmarkList.getComponent(1)).plotButton.doClick();
        // A new panel reloads the file: only the barcode bookmark remains, and it still carries
        // its barcode.
        BookmarkPanel reloaded = new BookmarkPanel();
        assertEquals(1, reloaded.bookmarkList.getComponentCount());
        assertEquals("SENS0001", ((BookmarkPanel3) reloaded.bookmarkList.getComponent(0)).barcode);

        // a row after the first starts as a copy of it and can still be changed
        call(grabber.queryBuilder, "addRow");
        // The second row's action box stays enabled, so the copied choice can still be changed.
        assertTrue(((ActionSelectionPanel[]) field(grabber.queryBuilder, "rows"))[1].actionBox.isEnabled());
    }

    // inventory bookmarks run into the table; a removed one is not run, a barcode one is kept
    @Test
    public void inventoryBookmarksRunAndRemove() throws Exception {
        // Two inventory bookmarks; the second line has a fourth field, its argument.
        Files.write(install.resolve("SolmeRio.prefs3"), ("inventory\tsensors\tselect object_id from object_assembly where object='SEN'\n"
                + "invbarcode\tone\tselect object_id from object_assembly where object_id='BARCODEHERE'\tSENS0003\n").getBytes());
        BookmarkPanel2 bookmarks = new BookmarkPanel2();
        BookmarkPanel4 sensors = (BookmarkPanel4) bookmarks.bookmarkList.getComponent(0);
        // This run fills the table before returning, so the five SEN objects can be counted
        // without polling.
        bookmarks.queryThread.runBookmark(sensors);
        SortingTable table = (SortingTable) field(bookmarks, "resultTable");
        assertEquals(5, table.getRowCount());

        BookmarkPanel2 fresh = new BookmarkPanel2();
        fresh.removeMode = true;
        ((BookmarkPanel4) fresh.bookmarkList.getComponent(0)).plotButton.doClick();
        // The removed bookmark would list SENS0001 first, so that value must not be in the first
        // cell.
        assertFalse("a removed bookmark must not run", "SENS0001".equals(((SortingTable) field(fresh, "resultTable")).getValueAt(0, 0)));
        // Reading the file again leaves only the barcode bookmark, with its label and argument
        // intact.
        BookmarkPanel4 left = (BookmarkPanel4) new BookmarkPanel2().bookmarkList.getComponent(0);
        assertEquals("one", left.label);
        assertEquals("SENS0003", left.argument);
    }

    // free SQL fills the table
    @Test
    public void freeSqlShowsTheRows() throws Exception {
        SqlQueryPanel p = new SqlQueryPanel();
        String sql = "select object_id, I_LEAK from IV_1_SEN_ order by object_id";
        ((JTextField) field(p, "queryField")).setText(sql);
        // With true the query is run and the table fills later, so its row count is polled until
        // it matches the direct query.
        call(p, "runQuery", true);
        SortingTable table = (SortingTable) field(p, "resultsTable");
        waitFor(() -> table.getRowCount() == db.query(sql).size());
        // Because of the order by clause, the first row is SENS0001.
        assertEquals("SENS0001", table.getValueAt(0, 0));
    }

    // the query builder's query is saved as a predefined query, run and deleted
    @Test
    public void builtQueryIsSavedRunAndDeletedAsAPredefinedQuery() throws Exception {
        QueryBuilderPanel builder = new QueryBuilderPanel();
        ObjectSearchPanel objects = (ObjectSearchPanel) field(builder, "objectSelector");
        ((JComboBox) field(objects, "classCombo")).setSelectedItem("SEN");
        ResultConstraintPanel restrict = (ResultConstraintPanel) field(builder, "restrictOneSelector");
        ((JCheckBox) field(restrict, "expandBox")).setSelected(true);
        choose(restrict, "typeCombo", 1);
        choose(restrict, "actionCombo", "CV");
        choose(restrict, "fieldCombo", "C_END");
        choose(restrict, "operatorCombo", ">");
        ((JTextField) field(restrict, "valueField")).setText("21.3");
        ResultConstraintPanel x = (ResultConstraintPanel) field(builder, "displayXSelector");
        choose(x, "actionCombo", "IV");
        choose(x, "fieldCombo", "I_LEAK");
        String sql = (String) call(builder, "buildQuery");
        // D1 is the displayed table, R1 the restricting table and OR1 the object_assembly row
        // whose type is checked.
        assertEquals("select D1.I_LEAK from IV_1_SEN_ D1, CV_1_SEN_ R1, object_assembly OR1 where 1=1  and R1.object_ID=D1.object_ID"
                + " and R1.object_ID=OR1.object_ID and OR1.TYPE='S320' and R1.C_END > 21.3", sql);
        // The constraint C_END > 21.3 on S320 objects keeps exactly SENS0001 and SENS0002.
        assertEquals(db.query("select I_LEAK from IV_1_SEN_ where object_id in ('SENS0001', 'SENS0002')"), db.query(sql));
        ((JTextField) field(objects, "barcodeField")).setText("SENS0002");
        // Typing a barcode and building again limits the result to that one object.
        assertEquals(db.query("select I_LEAK from IV_1_SEN_ where object_id = 'SENS0002'"), db.query((String) call(builder, "buildQuery")));

        // addButton asks twice, first for the name and then for the description, and the two
        // answers are given in that order.
        Thread writer = inBackground(() -> QueryButton.addButton(sql));
        answer("good CV");
        answer("leakage of sensors with a good CV");
        writer.join(5000);
        PredefQueryPanel predef = new PredefQueryPanel();
        // A new PredefQueryPanel loads the saved queries; the first button is labelled with the
        // saved name.
        QueryButton button = (QueryButton) ((Vector) field(predef, "buttons")).get(0);
        assertEquals("good CV", button.getText());
        button.doClick();
        // the export takes the column names as row 0, then every row
        waitFor(() -> ((Vector) field(predef, "selectedQueries")).size() == db.query(sql).size() + 1);
        // Row 0 of the export holds the single column name.
        assertEquals(Arrays.asList("I_LEAK"), ((Vector) field(predef, "selectedQueries")).get(0));
        ((javax.swing.JButton) field(predef, "deleteButton")).doClick();
        // Pressing the delete button first makes this click remove the query, and afterwards no
        // saved query loads.
        button.doClick();
        assertEquals(0, QueryButton.loadButtons().size());
    }

    // The constraint compares numbers as numbers and quotes text; a contained object's action is
    // its own table
    @Test
    public void constraintOfTextAndOfAContainedObject() throws Exception {
        ObjectSearchPanel objects = new ObjectSearchPanel();
        ResultConstraintPanel r = new ResultConstraintPanel("restrict", true, false, objects);
        // The constraint panel is registered as a listener before the classes load, so it sees the
        // MOD selection.
        objects.addListener(r, true);
        objects.reloadClasses();
        ((JComboBox) field(objects, "classCombo")).setSelectedItem("MOD");
        JComboBox types = (JComboBox) field(r, "typeCombo");
        // Besides the wildcard and MOD's own type, the list offers the types of the objects MOD
        // contains.
        assertEquals("[*, M2S, HYB H4 (contained), SEN S320 (contained)]", items(types));
        types.setSelectedIndex(3);
        assertTrue(r.isOtherObject());
        // Index 3 is the contained SEN S320, so the action key names the SEN table.
        assertEquals("S320", r.getSubObjectTypeKey());
        choose(r, "actionCombo", "CV");
        assertEquals("CV_1_SEN_", r.getActionKey());
        choose(r, "fieldCombo", "CV_VAL");
        ((JTextField) field(r, "valueField")).setText("it's");
        // The text value is quoted and its quote doubled; the alias given is used as the table
        // prefix.
        assertEquals("R2.CV_VAL = 'it''s'", r.buildConstraint("R2"));
    }

    // data extract joins the chosen fields of the objects
    @Test
    public void dataExtractJoinsTheChosenFields() throws Exception {
        DataExtractPanel p = new DataExtractPanel();
        ((JComboBox) field(field(p, "queryBuilder"), "classCombo")).setSelectedItem("SEN");
        DataSelectionPanel row = ((DataSelectionPanel[]) field(p, "fieldRows"))[0];
        choose(row, "actionCombo", "IV");
        choose(row, "fieldCombo", "I_LEAK");
        String sql = (String) call(p, "buildQuery");
        // The chosen field's table is joined to object_assembly on object_ID.
        assertEquals("select IV_1_SEN_.I_LEAK from IV_1_SEN_,object_assembly where object_assembly.object_ID=IV_1_SEN_.object_ID", sql);
        assertEquals(db.query("select I_LEAK from IV_1_SEN_").size(), db.query(sql).size());
    }

    // Histogram binning of given rows (global scope)
    @Test
    public void globalScopeBinsNumbersFlagsAndDates() {
        HistogramPanel numbers = new HistogramPanel(rows("0.82", "1.1", "0.95", "0.7", "12.4"), "Global", false, "number");
        Rebinnable1DHistogramData data = data(numbers.histogramView);
        assertEquals(5.0, statistic(numbers.histogramView, "Entries"), 0);
        // Rebinning with the data's own bin count and range returns the bin contents in the first
        // array.
        double[] bins = data.rebin(data.getBins(), data.getMin(), data.getMax(), false, false)[0];
        assertEquals(4.0, bins[0], 0);  // bins of 5: 0.7, 0.82, 0.95, 1.1 in [0, 5)
        // The last bin holds only the outlier 12.4.
        assertEquals(1.0, bins[bins.length - 1], 0);

        HistogramPanel flags = new HistogramPanel(rows(":0:", ":-1:", ":0:"), "global", false, "val");
        Rebinnable1DHistogramData flagData = data(flags.histogramView);
        // Each distinct flag string becomes an axis label in order of first appearance; over 2
        // bins the counts are 2 and 1.
        assertArrayEquals(new String[] {":0:", ":-1:"}, flagData.getAxisLabels());
        assertArrayEquals(new double[] {2, 1}, flagData.rebin(2, 0, 2, false, false)[0], 0);

        HistogramPanel dates = new HistogramPanel(rows("2024-02-01 13:00:00", "2024-02-01 14:30:00", "2024-02-05 09:00:00"), "Global", false, "tdate");
        // Date strings give the axis the DATE type, and all three rows are counted.
        assertEquals(DataSource.DATE, data(dates.histogramView).getAxisType());
        assertEquals(3.0, statistic(dates.histogramView, "Entries"), 0);
    }

    // Two columns: the second weights the first's bin; text on the x axis is refused
    @Test
    public void globalScopeWithTwoAxesWeightsBins() {
        Vector rows = new Vector();
        rows.add(new Vector(Arrays.asList("1", "2.5")));
        rows.add(new Vector(Arrays.asList("1", "0.5")));
        rows.add(new Vector(Arrays.asList("3", null)));
        HistogramPanel h = new HistogramPanel(rows, "Global", true, "number");
        Rebinnable1DHistogramData data = data(h.histogramView);
        // The second column weights the first: the two rows at x = 1 add 2.5 + 0.5 = 3 to the
        // single bin over [0.5, 1.5).
        assertArrayEquals(new double[] {3}, data.rebin(1, 0.5, 1.5, false, false)[0], 0);

        Vector text = new Vector();
        text.add(new Vector(Arrays.asList("SENS0001", "2")));
        HistogramPanel refused = new HistogramPanel(text, "Global", true, "number");
        // Text in the x column gives no data source; the refusal is shown in the title instead.
        assertEquals("X-axis must be numeric or date in 2D histograms.", refused.histogramView.getTitle());
        assertEquals(0, refused.histogramView.getNumberOfDataSources());
    }

    // ---------------------------------------------------------------- helpers

    private static Vector rows(String... values) {
        Vector rows = new Vector();
        for (String v : values) {
            // Each value becomes its own one-column row, the shape HistogramPanel is given.
            rows.add(new Vector(Arrays.asList(v)));
        }
        return rows;
    }

    private static Rebinnable1DHistogramData data(JASHist h) {
        Enumeration e = h.getDataSources();
        Object o = e.nextElement();
        // A data source wrapped in JASHistData is unwrapped; otherwise the first element is used
        // as it is.
        return (Rebinnable1DHistogramData) (o instanceof JASHistData ? ((JASHistData) o).getDataSource() : o);
    }

    private static double statistic(JASHist h, String name) {
        // Reads a named statistic, such as Entries, from the first data source.
        return ((HasStatistics) data(h)).getStatistics().getStatistic(name);
    }

    private static String items(JComboBox box) {
        Vector v = new Vector();
        for (int i = 0; i < box.getItemCount(); i++) {
            v.add(box.getItemAt(i).toString());
        }
        return v.toString();
    }

    private static void choose(Object owner, String combo, Object item) throws Exception {
        JComboBox box = (JComboBox) field(owner, combo);
        // An Integer selects by index; any other value selects by item, and the check fails naming
        // the combo if nothing ends up selected.
        if (item instanceof Integer) {
            box.setSelectedIndex((Integer) item);
        } else {
            box.setSelectedItem(item);
        }
        assertNotNull(combo + " has no " + item, box.getSelectedItem());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only one class's own fields, so the search climbs through the
        // superclasses.
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object call(Object owner, String name, Object... args) throws Exception {
        // Only methods declared on the runtime class itself are searched, and the first one with a
        // matching name and argument count is invoked.
        for (Method m : owner.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(owner, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    interface Step {
        void run() throws Exception;
    }

    private static Thread inBackground(Step step) {
        Thread t = new Thread(() -> {
            try {
                step.run();
            } catch (Exception e) {
                // A failure here is only printed; the test notices it through its own assertions
                // or the timeout.
                e.printStackTrace();
            }
        });
        t.start();
        return t;
    }

    interface Check {
        boolean holds() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        // Polls up to 100 times, 50 ms apart, which is about 5 seconds, before failing.
        for (int i = 0; i < 100; i++) {
            if (check.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached");
    }

    /** Types the answer into the input dialog on screen and presses OK. */
    private static void answer(String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane pane = find(((JDialog) w).getContentPane());
                    if (pane != null) {
                        pane.setInputValue(text);
                        pane.setValue(JOptionPane.OK_OPTION);
                        // Waits until the dialog has closed, so the next answer cannot find the
                        // same dialog again.
                        waitFor(() -> !w.isShowing());
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        fail("no dialog asked for " + text);
    }

    /**
     * Depth-first search returning the first JOptionPane under the container, or null if there is
     * none.
     */
    private static JOptionPane find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JOptionPane) {
                return (JOptionPane) child;
            }
            if (child instanceof Container) {
                JOptionPane p = find((Container) child);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
}
