/*
 * Exercises the object screens and related logic directly on the database opened once per class. A
 * panel is built, its fields are filled or its methods are called, and then the tables it writes
 * (object_assembly, history, last_history, link) are queried to check the result. The word helper
 * reads single values and the field helper reaches private members. Some tests read rows that the
 * seed data already holds (SENS0001 inside MODU0001, the CABL0001/PPAN0001 chain), so they depend
 * on that seed being present when the class starts.
 */
package solmerio.browser.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import solmerio.browser.Common.CriteriaPanel;
import solmerio.browser.Common.GlobalSettings;
import solmerio.db.action.ObjectConnection;
import solmerio.db.connect.DBConnection;
import solmerio.db.connect.StandinDatabase;
import solmerio.swing.BarcodeInputPanel2;

/**
 * The object screens and the work station on the seed data: registration, assembly, connections,
 * the result tree, then the rules they rest on.
 */
public class ObjectJobsTest {
    /**
     * The connection returned by StandinDatabase.open, shared by all tests for their checking
     * queries.
     */
    private static DBConnection db;

    @BeforeClass
    public static void openDatabase() throws Exception {
        db = StandinDatabase.open();
        // the main window's default: any non-blank barcode
        GlobalSettings.searchPattern = ".*\\S.*";
    }

    @AfterClass
    public static void closeDatabase() {
        StandinDatabase.close();
    }

    /**
     * Each query used with this helper has a single ? placeholder already written inside quotes.
     * DBConnection.fill puts the parameter there, and queryOneWord returns one value from the
     * result.
     */
    private static String word(String sql, String param) {
        return db.queryOneWord(DBConnection.fill(sql, param));
    }

    /**
     * Looks only at fields declared on the runtime class itself, not inherited ones, so a name
     * declared in a superclass throws NoSuchFieldException here.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void registrationWritesObjectsAndRegistrationHistory() {
        BulkRegistrationPanel panel = new BulkRegistrationPanel();
        // The first barcode enters the list through the barcode field's action event, the way a
        // scanner would; the second is added directly.
        panel.barcodePanel.getBarcodeField().setText("SENS0201");
        panel.barcodePanel.getBarcodeField().postActionEvent();
        assertTrue(panel.addBarcode("SENS0202", true));
        // SENS0001 already exists in the seed data, so it is refused and not counted in the
        // registration below.
        assertFalse(panel.addBarcode("SENS0001", false));
        // The type "*" is refused with a message and registers nothing; with S320 the two accepted
        // barcodes are registered, giving "2 object(s)".
        assertEquals("choose an object, a type and a version", panel.register("SEN", "*", "1", "PISA"));
        assertEquals("2 object(s) registered at PISA", panel.register("SEN", "S320", "1", "PISA"));
        assertEquals("S320", word("select type from object_assembly where object_id='?'", "SENS0201"));
        // SENS0202 was added with true, and its Registration history row carries faulty T.
        assertEquals("T", word("select faulty from history where object_id='?' and current_action='Registration'", "SENS0202"));
        assertEquals("PISA", GlobalSettings.findCenter("SENS0201"));
    }

    @Test
    public void assemblyStoresContainmentAndHistory() {
        AssemblyPanel panel = new AssemblyPanel();
        assertTrue(panel.loadParent("MODU0002"));
        // The same row is reused: first with a barcode that is already elsewhere, to get the
        // refusal, then with SENS0004, so the successful store counts the same row only once.
        BarcodeInputPanel2 row = panel.addRow();
        row.getBarcodeField().setText("SENS0001");
        row.getPositionField().setText("2");
        assertEquals("row 1: SENS0001 is already in MODU0001", panel.store());
        row.getBarcodeField().setText("SENS0004");
        BarcodeInputPanel2 removal = panel.addRow();
        removal.getBarcodeField().setText("SENS0003");
        removal.setAction("remove");
        // Two changes: SENS0004 placed at position 2 and SENS0003 removed.
        assertEquals("2 change(s) stored for MODU0002", panel.store());
        assertEquals("MODU0002", word("select container_id from object_assembly where object_id='?'", "SENS0004"));
        assertEquals("2", word("select number_in_container from object_assembly where object_id='?'", "SENS0004"));
        assertEquals("Assembly", word("select current_action from last_history where object_id='?'", "SENS0004"));
        // After removal, SENS0003 has no container left, and its latest history row records
        // MODU0002 as the old container.
        assertEquals(DBConnection.EMPTY, word("select container_id from object_assembly where object_id='?'", "SENS0003"));
        assertEquals("MODU0002", word("select old_container_id from last_history where object_id='?'", "SENS0003"));
    }

    @Test
    public void objectConnectionConnectsAndDisconnects() throws Exception {
        // One connection object reused for three calls: connect, a repeated connect that must
        // fail, then a disconnect of the same endpoints.
        ObjectConnection c = new ObjectConnection();
        c.setSequenceA("READOUT");
        c.setOrderA(1);
        c.setObjectA("MODU0001");
        c.setPositionA(2);
        c.setSequenceB("READOUT");
        c.setOrderB(2);
        c.setObjectB("CABL0001");
        c.setPositionB(3);
        // Writes a link row from MODU0001 position 2 to CABL0001 and a CONNECTION history row for
        // the B object.
        c.applyConnection();
        assertEquals("CABL0001", word("select object_id_b from link where object_id_a='?' and position_a=2", "MODU0001"));
        assertEquals("CONNECTION", word("select current_action from last_history where object_id='?'", "CABL0001"));
        try {
            // The same A-side output position is applied a second time and must be refused with
            // the message checked below.
            c.applyConnection();
            fail("an output position is used once");
        } catch (Exception e) {
            assertEquals("Output position 2 is already used for object MODU0001", e.getMessage());
        }
        // With the disconnect flag on, the same call deletes the link and writes DE-CONNECTION to
        // A's latest history row.
        c.setDisconnect(true);
        c.applyConnection();
        assertEquals(DBConnection.EMPTY, word("select object_id_b from link where object_id_a='?' and position_a=2", "MODU0001"));
        assertEquals("DE-CONNECTION", word("select current_action from last_history where object_id='?'", "MODU0001"));
    }

    @Test
    public void resultTreeCountsTheObjectsOfABranch() {
        ResultTreePanel panel = new ResultTreePanel();
        // Nodes are found by their text, root then status then center, and the path is selected so
        // the panel refreshes branchField.
        TreeNode root = (TreeNode) panel.tree.getModel().getRoot();
        TreeNode faulty = child(root, "faulty");
        TreeNode lyon = child(faulty, "LYON");
        panel.tree.setSelectionPath(new TreePath(new Object[] {root, faulty, lyon}));
        assertEquals("1", panel.branchField.getText());
        // a center whose objects all moved on has no children and is still a center
        TreeNode valid = child(root, "valid");
        panel.tree.setSelectionPath(new TreePath(new Object[] {root, valid, child(valid, "LYON")}));
        assertEquals("0", panel.branchField.getText());
        // each object counts once, as valid or faulty by its latest history row
        assertEquals(db.queryOneWord("select count(distinct H.object_id) from history H, object_assembly OA where OA.object_id=H.object_id"),
                panel.totalField.getText());
    }

    /**
     * Linear search of the direct children by toString. An AssertionError naming the parent is
     * thrown when the label is missing, so a renamed tree node fails with a readable message.
     */
    private static TreeNode child(TreeNode node, String name) {
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getChildAt(i).toString().equals(name)) return node.getChildAt(i);
        }
        throw new AssertionError(name + " not under " + node);
    }

    @Test
    public void assemblyCompositionFollowsTheDate() {
        AssemblyHistoryPanel panel = new AssemblyHistoryPanel();
        // Counts MODU0002's components as the tree shows them on three dates: the middle date
        // gives two, the latest gives one, and the earliest gives none.
        assertEquals(2, components(panel, "2024-03-06 00:00:00"));
        assertEquals(1, components(panel, "2024-03-11 00:00:00"));
        assertEquals(0, components(panel, "2024-03-01 00:00:00"));
        assertTrue(panel.loadAssemblyDates("MODU0002"));
        // The test fixes the return value for the earliest probed date at -2, and a date between
        // stored assembly dates at index 1.
        assertEquals(-2, panel.findDateIndex("2024-03-01 00:00:00"));
        assertEquals(1, panel.findDateIndex("2024-03-07 00:00:00"));
    }

    /**
     * Builds the component tree of MODU0002 as of the given date and counts the children of the
     * root's first child.
     */
    private static int components(AssemblyHistoryPanel panel, String date) {
        TreeNode top = (TreeNode) panel.buildComponentTree("MODU0002", date, new JScrollPane(), "MODU0002")
                .getModel().getRoot();
        return top.getChildAt(0).getChildCount();
    }

    @Test
    public void inventoryCriteriaBecomeTheFaultyFilter() throws Exception {
        InventoryPanel panel = new InventoryPanel();
        panel.criteriaPanel.setDisplayMode("IDS");
        // The private faultyCombo is set directly instead of through a user click.
        JComboBox faultyCombo = (JComboBox) field(panel.criteriaPanel, "faultyCombo");
        // Private buildQuery(boolean) is called through reflection. With false it only returns the
        // SQL, which the test then runs itself.
        Method buildQuery = InventoryPanel.class.getDeclaredMethod("buildQuery", boolean.class);
        buildQuery.setAccessible(true);
        for (String label : new String[] {"faulty", "valid"}) {
            faultyCombo.setSelectedItem(label);
            String flag = label.equals("faulty") ? "T" : "F";
            Vector rows = db.queryWithNames((String) buildQuery.invoke(panel, false));
            // queryWithNames puts the column names in row 0; that row is removed here so the loop
            // sees data rows only, after finding the FAULTY column by name.
            int column = ((Vector) rows.remove(0)).indexOf("FAULTY");
            assertFalse(rows.isEmpty());
            boolean seen = false;
            for (Object row : rows) {
                assertEquals(flag, ((Vector) row).get(column));
                // The first column is the object id; SENS0005 must show up in the faulty list and
                // never in the valid one.
                seen |= ((Vector) row).get(0).equals("SENS0005");
            }
            assertEquals(label.equals("faulty"), seen);
        }
    }

    @Test
    public void inventoryOfACenterGivesItsShareOfAllObjects() throws Exception {
        InventoryPanel panel = new InventoryPanel();
        panel.criteriaPanel.setDisplayMode("IDS");
        panel.criteriaPanel.setAssemblyStatus(CriteriaPanel.allStatus);
        ((JComboBox) field(panel.criteriaPanel, "centerCombo")).setSelectedItem("GENEVA");
        Method buildQuery = InventoryPanel.class.getDeclaredMethod("buildQuery", boolean.class);
        buildQuery.setAccessible(true);
        // With true the panel runs the query itself; the return value is ignored and the result is
        // read from the status field.
        buildQuery.invoke(panel, true);
        JTextField status = (JTextField) field(field(panel, "buttonBarPanel"), "statusField");
        // Polls for up to 100 × 50 ms, about 5 s, for the status field to start with "ready".
        for (int i = 0; i < 100 && !status.getText().startsWith("ready"); i++) Thread.sleep(50);
        // For example, "ready (selected 40.00% of objects)" matches: one or more spaces, digits, a
        // dot, then exactly two decimals. The text is used as the message, so a mismatch shows the
        // actual status.
        assertTrue(status.getText(), status.getText().matches("ready \\(selected +\\d+\\.\\d\\d% of objects\\)"));
    }

    @Test
    public void linkWalkReachesTheFirstAndLastObjects() throws Exception {
        // Walking links from either end of the chain reaches the same object, MODU0001.
        assertEquals("MODU0001", GlobalSettings.findLinkedObjectId("PPAN0001"));
        assertEquals("MODU0001", GlobalSettings.findLinkedObjectId("CABL0001"));
        ConnectionViewer viewer = new ConnectionViewer();
        ((JTextField) field(viewer, "barcodeField")).setText("CABL0001");
        // The barcode is typed into the private field and submitted as if entered by hand; the
        // first and last buttons then write to resultArea.
        viewer.submitBarcode();
        JTextArea result = (JTextArea) field(viewer, "resultArea");
        ((JButton) field(viewer, "lastButton")).doClick();
        // The last object of the chain is listed as tab-separated barcode, position text and kind.
        assertTrue(result.getText().contains("PPAN0001\t3-A-2-4-5\tPATCHPANEL"));
        ((JButton) field(viewer, "firstButton")).doClick();
        assertTrue(result.getText().contains("MODU0001\t1\tMOD"));
    }
}
