/*
 * Collects barcodes, typed or scanned, into a pending list and then registers them all at once as
 * new objects of one chosen object, type and version at a center. actionPerformed sends the Enter
 * key of the barcode field and the Add button to addBarcode, which checks each barcode before it
 * is listed. The Remove button drops the selected row, and the Register button calls register with
 * the selector's choices and the chosen center. The barcodes vector, the badFlags vector and the
 * visible list model stay aligned by index: every add and remove touches all three at the same
 * position, and register empties all three only after a full success.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DbComboBox;
import solmerio.browser.Common.GlobalSettings;
import solmerio.db.connect.DBConnection;
import solmerio.swing.BarcodeInputPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Registration tab of the work station: barcodes typed or scanned one after the other are
 * collected in a list, then registered together as new objects of one object/type/version at a
 * center. Each becomes an object_assembly row and a 'Registration' history row.
 */
public class BulkRegistrationPanel extends JPanel implements ActionListener {

    BorderLayout rootLayout = new BorderLayout();
    JPanel selectionPanel = new JPanel();
    QCSelectObjects objectSelector = new QCSelectObjects(true);
    JLabel centerLabel = new JLabel("Center:");
    DbComboBox centerBox = new DbComboBox("Center where the objects are registered");
    JPanel inputPanel = new JPanel();
    BarcodeInputPanel barcodePanel = new BarcodeInputPanel(this);
    /**
     * Shows each pending barcode, with " (bad)" appended when it is flagged; its rows match
     * barcodes and badFlags by index, so the display text is never read back.
     */
    DefaultListModel barcodeListModel = new DefaultListModel();
    JList barcodeList = new JList(barcodeListModel);
    JScrollPane listScroll = new JScrollPane();
    JPanel buttonPanel = new JPanel();
    JButton addButton = new JButton("Add to list");
    JButton removeButton = new JButton("Remove selected");
    JButton registerButton = new JButton("Register");
    JLabel infoLabel = new JLabel(" ");

    /** barcodes waiting for registration and their bad flags, in list order */
    private Vector<String> barcodes = new Vector<String>();
    /**
     * Element i is the bad flag chosen for barcode i when it was added; register writes it as T or
     * F in that barcode's history row.
     */
    private Vector<Boolean> badFlags = new Vector<Boolean>();

    public BulkRegistrationPanel() {
        try {
            // A failure while building the layout or loading the center names is only printed, so
            // the panel is still created, perhaps without all its parts.
            initComponents();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initComponents() throws Exception {
        setLayout(rootLayout);
        selectionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        selectionPanel.setBorder(BorderFactory.createTitledBorder("objects to register"));
        selectionPanel.add(objectSelector);
        selectionPanel.add(centerLabel);
        selectionPanel.add(centerBox);
        // The center list is filled before the preferred center is selected, so the selection can
        // find its item.
        centerBox.loadQuery(DBConnection.CENTER_NAMES);
        centerBox.setSelectedItem(CenterPrefs.CENTER);

        inputPanel.setLayout(new BorderLayout());
        inputPanel.setBorder(BorderFactory.createTitledBorder("barcodes (Enter or 'Add to list' after each)"));
        inputPanel.add(barcodePanel, BorderLayout.NORTH);
        listScroll.getViewport().add(barcodeList);
        inputPanel.add(listScroll, BorderLayout.CENTER);
        // Enter in the barcode field fires an action event that is handled exactly like the Add
        // button.
        barcodePanel.getBarcodeField().addActionListener(this);

        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        registerButton.addActionListener(this);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);
        buttonPanel.add(registerButton);
        buttonPanel.add(infoLabel);

        add(selectionPanel, BorderLayout.NORTH);
        add(inputPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Both sources read the field's current text, trimmed, together with its bad check box.
        if (source == addButton || source == barcodePanel.getBarcodeField()) {
            addBarcode(barcodePanel.getBarcode().trim(), barcodePanel.isCheckBad());
        } else if (source == removeButton) {
            // With no selection the index is -1 and nothing is removed; otherwise the same index
            // is removed from all three lists so they stay aligned.
            int row = barcodeList.getSelectedIndex();
            if (row >= 0) {
                barcodes.remove(row);
                badFlags.remove(row);
                barcodeListModel.remove(row);
            }
        } else if (source == registerButton) {
            // A missing center selection becomes the empty string, which register refuses with
            // "choose a center".
            String center = (centerBox.getSelectedItem() == null) ? "" : centerBox.getSelectedItem().toString();
            String message = register(objectSelector.GetObjectSelection(), objectSelector.GetTypeSelection(),
                    objectSelector.GetVersionSelection(), center);
            infoLabel.setText(message);
        }
    }

    /**
     * Puts a barcode on the list unless it is empty, refused by the search pattern, already
     * listed or already in the database.
     * @return true when the barcode was listed
     */
    public boolean addBarcode(String barcode, boolean bad) {
        // "-1" is refused like an empty field. The checks run from the cheapest to the database
        // lookup, so the lookup is made only for a well-formed barcode that is not yet listed; the
        // first failing check sets the message and stops.
        if (barcode.equals("-1") || barcode.equals("")) {
            infoLabel.setText("enter or scan a barcode first");
            return false;
        }
        if (!GlobalSettings.matchesPattern(barcode)) {
            infoLabel.setText(barcode + " is not a valid barcode");
            return false;
        }
        // Duplicates are found with equals, so barcodes that differ only in letter case count as
        // different.
        if (barcodes.contains(barcode)) {
            infoLabel.setText(barcode + " is already in the list");
            return false;
        }
        if (DBConnection.getConnection().checkId(barcode)) {
            infoLabel.setText(barcode + " is already registered");
            return false;
        }
        barcodes.add(barcode);
        badFlags.add(Boolean.valueOf(bad));
        barcodeListModel.addElement(bad ? barcode + " (bad)" : barcode);
        // Only an accepted barcode resets the field and the bad box for the next scan; a refused
        // one stays in the field so it can be corrected.
        barcodePanel.setBarcode("");
        barcodePanel.setCheckBad(false);
        // For example, after the third accepted barcode the label reads "3 barcode(s) to
        // register".
        infoLabel.setText(barcodes.size() + " barcode(s) to register");
        return true;
    }

    /**
     * Registers the listed barcodes in one transaction: an object_assembly row of the given
     * object, type and version and a 'Registration' history row at the center for each one.
     * The list is emptied when all were written.
     * @return the message for the user
     */
    public String register(String object, String type, String version, String center) {
        // All checks run before any database work, in this order: empty list, then object, type
        // and version, then center.
        if (barcodes.size() == 0) return "no barcode to register";
        if (!isChosen(object) || !isChosen(type) || !isChosen(version))
            return "choose an object, a type and a version";
        if (!isChosen(center)) return "choose a center";

        DBConnection conn = DBConnection.getConnection();
        boolean ok = true;
        // With auto-commit off, every row of every barcode belongs to one unit that is committed
        // or not at the end.
        conn.setAutoCommit(false);
        // A one-element array that is reused for each statement handed to CallFunction.
        String[] queries = new String[1];
        // The loop stops at the first failed call, and ok then stays false.
        for (int i = 0; i < barcodes.size() && ok; i++) {
            String barcode = barcodes.get(i);
            queries[0] = DBConnection.fill("insert into object_assembly (object_id, object, type, version) values ('?','?','?','?')",
                    barcode, object, type, version);
            // A result of 0 counts as success.
            ok = conn.CallFunction(this, queries, "stored_functions.update_or_insert") == 0;
            // The history row is written only after its object_assembly row succeeded, and sysdate
            // gives it the database time as its sequence.
            if (ok) {
                queries[0] = DBConnection.fill("insert into history (object_id, position, current_action, current_action_version, center, faulty, sequence)"
                        + " values ('?','ready','Registration','1','?','?',sysdate)",
                        barcode, center, badFlags.get(i).booleanValue() ? "T" : "F");
                ok = conn.CallFunction(this, queries, "stored_functions.update_or_insert") == 0;
            }
        }
        // The overall outcome is passed to commit, and auto-commit is set back to true in both
        // cases, so later work on the shared connection commits as usual.
        conn.commit(ok);
        conn.setAutoCommit(true);
        // After a failure the list is kept, so the user can retry.
        if (!ok) return "registration failed, nothing was written";
        // The count is taken before the list is cleared; for example, 5 barcodes give "5 object(s)
        // registered at " followed by the center.
        int count = barcodes.size();
        barcodes.clear();
        badFlags.clear();
        barcodeListModel.clear();
        return count + " object(s) registered at " + center;
    }

    /**
     * A value counts as chosen unless it is null, empty, "*", "none" or DBConnection.EMPTY, so
     * wildcard and placeholder entries can't be registered.
     */
    private static boolean isChosen(String value) {
        return value != null && !value.equals("") && !value.equals("*") && !value.equals("none")
                && !value.equals(DBConnection.EMPTY);
    }
}
