/*
 * Drives the transfer screens TransferBox, CreateTransferPanel and TransferSearchPanel against the
 * test database that StandinDatabase.open starts once for the class, then checks each outcome with
 * a one-value SQL query through queryOneWord. A Swing Timer polls every 100 ms for any showing
 * JDialog that holds a JOptionPane, records its message in the shared messages list and answers
 * it, so screens that show modal dialogs don't block the test thread. Every test starts with
 * CenterPrefs.CENTER at GENEVA and an empty message list, and the class puts back the CENTER it
 * found. The screens' private fields are reached by reflection through field.
 */
package solmerio.browser.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DbComboBox;
import solmerio.db.action.TransferRepository;
import solmerio.db.connect.DBConnection;
import solmerio.db.connect.StandinDatabase;
import solmerio.swing.SampleRecord;

/** Transfers against the database stand-in; the dialogs they show are answered "OK"/"No". */
public class TransferJobsTest {
    /**
     * Synchronized because the Timer adds to it on the event dispatch thread while the tests clear
     * and read it on their own thread.
     */
    private static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    private static Timer answerer;
    private static DBConnection db;
    private static String center;

    @BeforeClass
    public static void start() throws Exception {
        // Kept so stop can restore the static CENTER that atGeneva and the reception step
        // overwrite.
        center = CenterPrefs.CENTER;
        db = StandinDatabase.open();
        answerer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                // Only showing JDialogs are searched; findPane walks the dialog's components for
                // the first JOptionPane, and windows without one are skipped.
                JOptionPane pane = w.isShowing() && w instanceof JDialog ? findPane((JDialog) w) : null;
                if (pane == null) continue;
                messages.add(String.valueOf(pane.getMessage()));
                // Yes/no questions always get NO_OPTION and every other pane gets OK_OPTION;
                // OK_OPTION has the same value, 0, as YES_OPTION, so a yes/no/cancel question is
                // answered yes. Setting the value ends a dialog made by JOptionPane's show
                // methods, which return it to the waiting screen.
                pane.setValue(pane.getOptionType() == JOptionPane.YES_NO_OPTION ? JOptionPane.NO_OPTION : JOptionPane.OK_OPTION);
            }
        });
        answerer.start();
    }

    @AfterClass
    public static void stop() {
        answerer.stop();
        StandinDatabase.close();
        CenterPrefs.CENTER = center;
    }

    @Before
    public void atGeneva() {
        CenterPrefs.CENTER = "GENEVA";
        messages.clear();
    }

    @Test
    public void sendingThenReceivingRecordsTheTransferAndTheHistory() {
        TransferBox sending = new TransferBox(null, info("GVA-000003", "GENEVA", "2024-05-02T10:00:00"), false);
        sending.addObjectsByIds(new String[] {"SENS0004"});
        assertTrue(sending.validateTransfer());
        assertTrue(sending.saveTransfer());
        // Position and transfer_id are joined with a space so one queryOneWord checks both; a
        // saved sending must read "shipping GVA-000003".
        assertEquals("shipping GVA-000003", db.queryOneWord("select position||' '||transfer_id from last_history where object_id='SENS0004'"));
        // WORKING_DIR is the fresh temporary folder set by StandinDatabase.open, so this file can
        // only come from this save.
        assertTrue(new File(CenterPrefs.WORKING_DIR, "indb/GVA-000003.xml.indb").exists());

        // Reception runs as the receiving center: info addressed the transfer to LYON, and
        // getPendingTransfers is asked for LYON.
        CenterPrefs.CENTER = "LYON";
        SampleRecord pending = null;
        // Keeps the last pending record with this barcode; if none matches, pending stays null and
        // the reception box gets null.
        for (Object o : new TransferRepository().getPendingTransfers("LYON"))
            if (((SampleRecord) o).getBarcode().equals("GVA-000003")) pending = (SampleRecord) o;
        TransferBox reception = new TransferBox(null, pending, true);
        // The reception box must list SENS0004 at index 1 of getObjectIds.
        assertEquals("SENS0004", reception.getObjectIds().get(1));
        assertTrue(reception.validateTransfer());
        assertTrue(reception.saveTransfer());
        assertEquals("ready LYON", db.queryOneWord("select position||' '||center from last_history where object_id='SENS0004'"));
        // The count is "1" only when the transfer row now has arrived_at set.
        assertEquals("1", db.queryOneWord("select count(*) from transfers where transfer_id='GVA-000003' and arrived_at is not null"));
    }

    @Test
    public void validateTransferRefusesOtherCentersShippingObjectsAndBadDates() {
        // Refused because the record is sent from LYON while CENTER is GENEVA.
        assertRefused(new TransferBox(null, info("LYN-000009", "LYON", "2024-05-02T10:00:00"), false), "only send a transfer from your center");

        TransferBox shipping = new TransferBox(null, info("GVA-000009", "GENEVA", "2024-05-02T10:00:00"), false);
        // MODU0002 must already be in a shipping position in the seed data, so adding it fails
        // validation.
        shipping.addObjectsByIds(new String[] {"MODU0002"});
        assertRefused(shipping, "already shipping");

        // The sent value goes to setKind in info; "2024-05-02T10:00:00" passes above, while
        // "02/05/2024 10:00" must be refused.
        assertRefused(new TransferBox(null, info("GVA-000009", "GENEVA", "02/05/2024 10:00"), false), "sending date must be at this format");
    }

    @Test
    public void requestIsCreatedListedAndDeleted() throws Exception {
        CreateTransferPanel panel = new CreateTransferPanel();
        panel.setCreateEnabled(true);
        ((JTextField) field(panel, "quantityField")).setText("2");
        ((DbComboBox[]) field(panel, "centerBoxes"))[0].setSelectedItem("LYON");
        ((JButton) field(panel, "createButton")).doClick();
        // The generated id is read back through the name column, so no other transfer may be named
        // CABLE.
        String id = db.queryOneWord("select transfer_id from transfers where name='CABLE'");
        assertEquals("LYON C12 2", db.queryOneWord("select receiver||' '||type||' '||quantity from transfers where transfer_id='" + id + "'"));

        ((DbComboBox) field(panel, "transferIdBox")).setSelectedItem(id);
        // Imitates a press in the button bar: the source is the panel's buttonBar and the command
        // "Delete", acting on the id chosen in transferIdBox.
        panel.actionPerformed(new ActionEvent(field(panel, "buttonBar"), 0, "Delete"));
        assertEquals("0", db.queryOneWord("select count(*) from transfers where transfer_id='" + id + "'"));

        // a barcode asks for that object from the center that holds it
        JTextField barcode = (JTextField) field(field(panel, "objectSelector"), "barcodeField");
        barcode.setText("SENS0002");
        // postActionEvent fires the field's action listeners as if Enter were pressed.
        barcode.postActionEvent();
        assertEquals("GENEVA", ((JComboBox) field(panel, "fromCenterBox")).getSelectedItem());
    }

    @Test
    public void searchFindsTransfersByBarcodeAndByObject() throws Exception {
        TransferSearchPanel panel = new TransferSearchPanel(null);
        CenterRangePanel centers = (CenterRangePanel) field(panel, "centerRange");
        centers.setFromCenter("LYON");
        centers.toCenter.setSelectedItem("PISA");
        // run is called on the test thread; when the search shows a message, the Timer closes it
        // and records the text checked next.
        panel.new SearchFunction().run();
        assertTrue(messages.toString(), messages.contains("No transfers match your selection"));

        ((JTextField) field(panel, "transferBarcodeField")).setText("GVA-000002");
        panel.new SearchFunction().run();
        // getData gives one Vector per row; columns 0, 1, 3 and 4 of row 1 must join to
        // "GVA-000002 1 GENEVA LYON".
        Vector rows = ((SortingTable) field(panel, "resultTable")).getData();
        assertEquals(2, rows.size());
        assertEquals("GVA-000002 1 GENEVA LYON", row(rows, 1, 0, 1, 3, 4));

        ((JRadioButton) field(panel, "objectRadio")).doClick();
        ((JTextField) field(panel, "objectBarcodeField")).setText("MODU0002");
        panel.new SearchFunction().run();
        rows = ((SortingTable) field(panel, "resultTable")).getData();
        assertEquals("GVA-000002", row(rows, 1, 0));
    }

    private static void assertRefused(TransferBox box, String reason) {
        // Exactly one message must appear, so the list is cleared first and a second dialog fails
        // the assertion.
        messages.clear();
        assertFalse(box.validateTransfer());
        assertTrue(messages.toString(), messages.size() == 1 && messages.get(0).contains(reason));
    }

    /**
     * Builds the transfer record: id as barcode, the sending center through setSentOn, "CONVEYOR"
     * through setReceivedOn, always LYON as center and the sending date through setKind.
     */
    private static SampleRecord info(String id, String from, String sent) {
        SampleRecord info = new SampleRecord();
        info.setBarcode(id);
        info.setSentOn(from);
        info.setReceivedOn("CONVEYOR");
        info.setCenter("LYON");
        info.setKind(sent);
        info.setStatus("");
        info.setComment("test");
        return info;
    }

    private static String row(Vector rows, int row, int... columns) {
        StringBuilder s = new StringBuilder();
        // A space goes before every value but the first; the check is on the builder's length, so
        // if leading values print as empty text the next one gets no space either.
        for (int c : columns) s.append(s.length() > 0 ? " " : "").append(((Vector) rows.get(row)).get(c));
        return s.toString();
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Depth-first: returns the first JOptionPane met, searching each child's subtree before its
     * next sibling, or null if there is none.
     */
    private static JOptionPane findPane(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JOptionPane) return (JOptionPane) child;
            JOptionPane pane = child instanceof Container ? findPane((Container) child) : null;
            if (pane != null) return pane;
        }
        return null;
    }
}
