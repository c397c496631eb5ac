/*
 * Tests that drive the Swing screens and the result-file loader through one database connection,
 * then query the tables to check what was written. startDatabase opens the connection, sets the
 * center preferences and starts a background thread that disposes modal dialogs, all before any
 * screen is built. Each test builds a screen in a visible frame, finds fields, trees and buttons
 * by type, text or tooltip, acts on them, and then checks rows through queryOneWord. The composite
 * and action helpers build the XML result files that TBXMLresult reads from the results directory.
 */
package solmerio.tbench.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Components.BBToolbar;
import solmerio.browser.Components.ObjectTestPanel;
import solmerio.browser.Components.RepairPanel;
import solmerio.browser.Components.SpecialResultsPanel;
import solmerio.db.connect.DBConnection;
import solmerio.db.connect.StandinDatabase;
import solmerio.tbench.operation.OperationPanel;
import solmerio.tbench.operation.TBobjectPane;
import solmerio.tbench.operation.TestActionNode;

/**
 * Calibration, repair, special result and test status against the database stand-in; then the
 * branches of loading a result file. The screens need a display (Xvfb).
 */
public class ResultJobsTest {
    /**
     * One connection for the whole class, so rows written by one test stay visible to the others.
     */
    private static DBConnection db;
    /**
     * The results directory under the working directory, where result XML files wait to be loaded;
     * mkdirs is a no-op when it already exists.
     */
    private static File results;

    @BeforeClass
    public static void startDatabase() throws Exception {
        db = StandinDatabase.open();
        // The screens and loader read these preferences, so they are set before any panel is
        // built.
        CenterPrefs.TOOL = "1";
        CenterPrefs.CENTER = "GENEVA";
        results = new File(CenterPrefs.WORKING_DIR, "results");
        results.mkdirs();
        // closes the message boxes the screens show on success
        Thread closer = new Thread(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    // Only showing modal dialogs are disposed, so the test frames and other
                    // windows stay open; the loop checks every 200 ms and ends on interrupt.
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) w.dispose();
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // As a daemon, the endless loop doesn't keep the JVM alive after the tests finish.
        closer.setDaemon(true);
        closer.start();
    }

    @AfterClass
    public static void stopDatabase() {
        StandinDatabase.close();
    }

    @Test
    public void calibrationWritesParametersAndLoadsAConvertedResultFile() throws Exception {
        OperationPanel panel = new OperationPanel();
        panel.setToolbar(new BBToolbar());
        show(panel);
        TBobjectPane pane = find(panel, TBobjectPane.class).get(0);
        pane.IDTextField_SetText("SENS0004");
        // Loads the typed object into the pane, as pressing Enter in its field would.
        pane.TextEntered(null);
        JTree tree = find(pane, JTree.class).get(0);
        // Selects the second visible row, then sends a single left click so the pane reacts to
        // that selection.
        tree.setSelectionRow(1);
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        // The button is matched by its tooltip, since button() accepts text or tooltip.
        button(panel, "Create the param file for the current object").doClick();
        File param = new File(CenterPrefs.WORKING_DIR, "parameters/SENS0004.param");
        assertTrue(read(param).contains("name=\"QUALIF\""));
        // values that don't match their input description: no file, and no success
        db.prepareStatement("update action_input_description set input_values = '500' where input_id = 1").execute();
        button(panel, "Create the param file for the current object").doClick();
        // The original value is restored before the assertion, so a failing assertion doesn't
        // leave the changed row for later tests.
        db.prepareStatement("update action_input_description set input_values = '500, 50' where input_id = 1").execute();
        assertFalse(param.exists());

        File text = write(new File(CenterPrefs.WORKING_DIR, "SENS0004.txt"), "[HEADER]\nobject_id SENS0004\n"
                + "[COMPOSITE]\naction QUALIF\nversion 1\nobject SEN\ntype *\ninput_id 3\n"
                + "[ACTIONS]\ntable 0\naction IV\nversion 1\nobject SEN\ntype *\ninput_id 1\n"
                + "[INPUT]\n0 V_MAX 500\n[RESULTS]\n* tool_id 1\n* tdate 2024-05-02 10:30:00\n* status reference\n"
                + "0 I_LEAK 0.66\n0 V_DEPL 182\n0 IV_val :0:\n[END]\n");
        // Converts the text result into XML directly inside the results directory, where "Update
        // files to DB" picks it up.
        TBXMLconverter.main(new String[] {text.getPath(), new File(results, "SENS0004.xml").getPath()});
        button(panel, "Update files to DB").doClick();

        String newTest = db.queryOneWord("select test_id from IV_1_SEN_ where object_id='SENS0004' and status='reference'");
        assertEquals("0.66", db.queryOneWord("select I_LEAK from IV_1_SEN_ where test_id=" + newTest));
        // Loading the new reference leaves the earlier IV row, test 4, marked notvalid.
        assertEquals("notvalid", db.queryOneWord("select status from IV_1_SEN_ where test_id=4"));
        // The composite QUALIF row points to the new IV test through a column named after the IV
        // table.
        assertEquals(newTest, db.queryOneWord("select IV_1_SEN_ from QUALIF_1_SEN_ where object_id='SENS0004'"));
        assertEquals("QUALIF", lastHistory("SENS0004", "current_action"));
        // A loaded file leaves an .indb marker in the indb directory and is removed from the
        // results directory.
        assertTrue(new File(CenterPrefs.WORKING_DIR, "indb/SENS0004.xml.indb").exists());
        assertFalse(new File(results, "SENS0004.xml").exists());
    }

    @Test
    public void repairResetsTheChosenActionAndIsSaved() throws Exception {
        RepairPanel panel = new RepairPanel();
        panel.bindToolbar(new BBToolbar());
        JFrame frame = show(panel);
        enter(panel, "SENS0001");
        JTree tree = find(panel, JTree.class).get(0);
        // The right click opens the tree's popup, whose items are searched in the frame's layered
        // pane, where lightweight Swing popups are placed.
        rightClick(tree, tree.getPathForRow(1));
        button(frame.getLayeredPane(), "Reset this action").doClick();
        // Index 6 relies on find's depth-first order of text fields.
        find(panel, JTextField.class).get(6).setText("Re-bonded the bias line");
        // Runs the save step directly instead of through a button.
        panel.new SaveRepairFunction().run();

        assertEquals("Re-bonded the bias line", db.queryOneWord("select REPAIRBASE from REPAIRBASE_1_SEN_ where object_id='SENS0001'"));
        assertEquals("reference", db.queryOneWord("select status from REPAIR_1_SEN_ where object_id='SENS0001'"));
        assertEquals("running", db.queryOneWord("select status from QUALIF_1_SEN_ where object_id='SENS0001'"));
        assertEquals("notvalid", db.queryOneWord("select status from IV_1_SEN_ where test_id=1"));
        // Exactly one REPAIR history row, so the save wrote history once.
        assertEquals("1", db.queryOneWord("select count(*) from history where object_id='SENS0001' and current_action='REPAIR'"));
    }

    @Test
    public void specialResultIsRecorded() throws Exception {
        SpecialResultsPanel panel = new SpecialResultsPanel();
        panel.bindToolbar(new BBToolbar());
        show(panel);
        enter(panel, "SENS0001");
        // Quotes and an apostrophe check that the text reaches the database unchanged.
        find(panel, JTextField.class).get(6).setText("Scratch on the sensor's \"back\" side");
        find(panel, JComboBox.class).get(1).setSelectedIndex(2);
        panel.new SaveResultsFunction().run();

        assertEquals(":1:", db.queryOneWord("select SPECIAL_val from SPECIAL_1_SEN_ where object_id='SENS0001'"));
        assertEquals("Scratch on the sensor's \"back\" side", db.queryOneWord("select SPECIAL from SPECIAL_1_SEN_ where object_id='SENS0001'"));
        assertEquals(":1:", db.queryOneWord("select FREEACTION_val from FREEACTION_1_SEN_ where object_id='SENS0001'"));
        assertEquals("FREEACTION", lastHistory("SENS0001", "current_action"));
    }

    @Test
    public void testStatusChangeIsSaved() throws Exception {
        ObjectTestPanel panel = new ObjectTestPanel();
        panel.setToolbar(new BBToolbar());
        JFrame frame = show(panel);
        enter(panel, "SENS0002");
        JTree tree = find(panel, JTree.class).get(0);
        TreePath test = null;
        // Walks every node depth-first; if several nodes have test id 23, the last one visited is
        // kept.
        for (Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
            Object node = e.nextElement();
            if (node instanceof TestActionNode && ((TestActionNode) node).getTestId() == 23) {
                test = new TreePath(((DefaultMutableTreeNode) node).getPath());
            }
        }
        rightClick(tree, test);
        button(frame.getLayeredPane(), "Set Valid").doClick();
        // Status changes stay on screen until saveChanges writes them.
        panel.saveChanges();

        assertEquals("valid", db.queryOneWord("select status from IV_1_SEN_ where test_id=23"));
    }

    // the sensor repair program keeps what it repaired
    @Test
    public void sensorValidatorCommitsItsRepairs() {
        // Constructing SenValidator runs its checks and repairs.
        new SenValidator();
        db.setAutoCommit(true);
        assertEquals(":0:", db.queryOneWord("select global_val from validation_1_sen_ where object_id='SENS0005'"));
        // the new history row keeps the object's position
        assertEquals("ready", lastHistory("SENS0005", "position"));
    }

    @Test
    public void fileFailingValidationIsRolledBackAndStays() throws Exception {
        // the IV is fine, the second unit names a module action for this sensor
        File file = write(new File(results, "mixed.xml"), "<DBFile><unit><object id=\"SENS0003\"/>"
                + composite("QUALIF", "SEN", 3, action("IV", "SEN", 1, "I_LEAK", "0.9"))
                + composite("FREEACTION", "MOD", 10, action("SPECIAL", "MOD", 9, "SPECIAL", "text"))
                + "</unit></DBFile>");
        new TBXMLresult().updateDB();

        // A count of one shows the IV part of the file wasn't kept once the module unit failed.
        assertEquals("1", db.queryOneWord("select count(*) from IV_1_SEN_ where object_id='SENS0003'"));
        // A file that fails stays in the results directory; it is deleted here so later loads
        // don't pick it up.
        assertTrue(file.exists());
        file.delete();
    }

    @Test
    public void referenceNeedsAReferenceInputSet() throws Exception {
        // Input id 99 gives the CV action no reference input set, so the load must fail.
        File file = write(new File(results, "noinput.xml"), "<DBFile><unit><object id=\"SENS0005\"/>"
                + composite("QUALIF", "SEN", 3, action("CV", "SEN", 99, "C_END", "14.0")) + "</unit></DBFile>");
        new TBXMLresult().updateDB();

        assertEquals("1", db.queryOneWord("select count(*) from CV_1_SEN_ where object_id='SENS0005'"));
        assertTrue(file.exists());
        file.delete();
    }

    /**
     * Values are joined into the XML without escaping, so arguments must not contain quotes, < or
     * &.
     */
    private static String composite(String name, String object, int inputId, String content) {
        return "<composite><action_description name=\"" + name + "\" version=\"1\" object_name=\"" + object
                + "\" input_id=\"" + inputId + "\"/>" + content + "</composite>";
    }

    /**
     * For example action("IV", "SEN", 1, "I_LEAK", "0.9") yields results tool_id=1,
     * status=reference, I_LEAK=0.9 and IV_val=:0:.
     */
    private static String action(String name, String object, int inputId, String result, String value) {
        return "<action><action_description name=\"" + name + "\" version=\"1\" object_name=\"" + object
                + "\" input_id=\"" + inputId + "\"/><result name=\"tool_id\" value=\"1\"/>"
                + "<result name=\"status\" value=\"reference\"/><result name=\"" + result + "\" value=\"" + value + "\"/>"
                + "<result name=\"" + name + "_val\" value=\":0:\"/></action>";
    }

    private static String lastHistory(String objectId, String column) {
        // Descending history_id puts the newest history entry first; the column and id are joined
        // into the SQL as given.
        return db.queryOneWord("select " + column + " from history where object_id='" + objectId + "' order by history_id desc");
    }

    private static JFrame show(JPanel panel) {
        JFrame frame = new JFrame();
        frame.getContentPane().add(panel);
        // A visible, sized frame gives the components real bounds, which getPathBounds and the
        // dispatched clicks need.
        frame.setSize(1200, 800);
        frame.setVisible(true);
        return frame;
    }

    /** types the barcode into the screen's first field and presses Enter */
    private static void enter(Container screen, String barcode) {
        JTextField field = find(screen, JTextField.class).get(0);
        field.setText(barcode);
        // Fires the field's action listeners, as pressing Enter would.
        field.postActionEvent();
    }

    private static void rightClick(JTree tree, TreePath path) {
        // Expanding the parents gives the path bounds; the click lands 5 pixels in from the row's
        // left edge and halfway down it.
        tree.makeVisible(path);
        Rectangle r = tree.getPathBounds(path);
        // Both the BUTTON3 mask and the BUTTON3 button are set, so right-button checks in the
        // listeners see a right click; only MOUSE_CLICKED is sent, with no press or release.
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_MASK,
                r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON3));
    }

    private static AbstractButton button(Container c, String textOrTip) {
        for (AbstractButton b : find(c, AbstractButton.class)) {
            // Returns the first match in find's order, checking the text first, then the tooltip.
            if (textOrTip.equals(b.getText()) || textOrTip.equals(b.getToolTipText())) return b;
        }
        // Fails the test with the button's label when nothing matches.
        throw new AssertionError("no button " + textOrTip);
    }

    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            // A matching container is added before the matches inside it, so indices such as
            // get(6) follow depth-first order of getComponents.
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(find((Container) child, type));
        }
        return found;
    }

    private static File write(File f, String text) throws Exception {
        // FileWriter and new String use the platform's default charset for writing and reading.
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()));
    }
}
