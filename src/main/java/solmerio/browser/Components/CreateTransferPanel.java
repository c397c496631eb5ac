/*
 * Builds a two-part Swing panel: the upper rows collect an object class, type or barcode, a
 * receiving center, a quantity, a preferred sender and a description and insert a new row into the
 * transfers table, while the lower row picks a direction, a center and a transfer ID to list
 * transfers in the result table. Every combo box, the object selector, the create button and the
 * button bar report to actionPerformed, which dispatches on the event source. centerBoxes[0] is
 * the receiver of a new transfer and centerBoxes[1] the filter for the list. All database work
 * goes through the shared DBConnection.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.ButtonBarPanel;
import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DbComboBox;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.ObjectSearchPanel;
import solmerio.browser.Common.ResultPanel;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * a panel that lets you create new transfers and review the unfinished ones
 *
 */
public class CreateTransferPanel extends JPanel implements ActionListener {

    public static final String TITLE = "Create a new transfer and look at active transfers";

    private ObjectSearchPanel objectSelector;
    private ButtonBarPanel buttonBar;
    private DbComboBox[] centerBoxes;
    private JTextField quantityField;
    private DbComboBox actionBox;
    private DbComboBox fromCenterBox;
    private JTextField descriptionField;
    private JButton createButton;

    private DbComboBox transferIdBox;
    private JComboBox directionCombo;
    private JPanel mainPanel;
    private Vector transferRows = new Vector();

    private ResultPanel resultTable;
    private JTable table = null;

    /**
     * Enables or disables creation and records the choice in createEnabled. The bar's default
     * button is always switched off here; actionPerformed turns it back on only once a single
     * transfer ID is selected and createEnabled is true.
     */
    public void setCreateEnabled(boolean b) {
        createButton.setEnabled(b);
        buttonBar.setDefaultButtonEnabled(false);
        createEnabled = b;
    }

    private static final String CREATE_LABEL = "Create";
    private static final String DELETE_LABEL = "Delete";

    private static final String CREATE_TIP = "register the new transfer information with the Transfer Manager";
    private static final String TO_CENTER_TIP = "select the center that should get the objects";
    private static final String QUANTITY_TIP = "choose the number of objects that should be sent";
    private static final String FROM_CENTER_TIP = "'from' = list of senders, 'to' = list of receivers";
    private static final String TRANSFER_ID_TIP = "choose a transfer-ID you want to know about";
    private static final String DELETE_TIP = "delete the transfer selected with the transfer_ID menu";
    private static final String ACTION_TIP = "select the last action that should have been performed";
    private static final String DESCRIPTION_TIP = "(optional) enter a description of your transfer";
    private static final String FROM_CENTER_PREF_TIP = "select the center that should preferably send the objects";
    private static final String FROM_LABEL = "from";
    private static final String TO_LABEL = "to";
    private boolean createEnabled;

    /**
     * True while the selector holds a barcode; createTransfer then also writes that barcode into
     * LOGBOOK.
     */
    private boolean requestMode;

    /**
     * Switches between a request for one identified object and a free request. With a barcode,
     * quantity is forced to 1, the quantity, action and sender fields are locked, and the sender
     * box is set to the CENTER that transfer_objects holds for that ID. Without a barcode the
     * fields are unlocked and quantity is cleared.
     */
    private void setRequestFields(boolean isRequest) {
        String pid = objectSelector.getBarcode();
        quantityField.setEnabled(!isRequest);
        actionBox.setEnabled(!isRequest);
        fromCenterBox.setEnabled(!isRequest);
        quantityField.setText(isRequest ? "1" : "");
        requestMode = isRequest;
        if (isRequest) {
            DBConnection conn = DBConnection.getConnection();
            String holder = conn.queryOneWord(DBConnection.fill("select CENTER from transfer_objects where ID='?'", pid));
            fromCenterBox.setSelectedItem(holder);
        }

    }

    public void actionPerformed(ActionEvent e) {

        DBConnection conn = DBConnection.getConnection();
        Object o = e.getSource();

        // The selector fired, so the action list and the request mode are recomputed from its
        // current class, type and barcode.
        if (o == objectSelector) {
            // load the actions for the selected object class and type
            actionBox.loadQuery(DBConnection.fill("select action from action_description where OBJECT='?' and (TYPE is null or TYPE='?') group by action", objectSelector.getClassSelection(), objectSelector.getTypeText()));
            // A non-empty barcode means one specific object is requested.
            setRequestFields(objectSelector.getBarcode().length() > 0);

        } else if (o == createButton) {
            createTransfer();

        } else if (o == transferIdBox && transferIdBox.getSelectedItem() != null) {

            // transfer selection changed: update the result table
            String direction = directionCombo.getSelectedItem().toString();
            // trid is "*" when the entry for all transfers is chosen, otherwise a single transfer
            // ID.
            String trid = transferIdBox.getSelectedOrAll();

            // The three center cases share one pattern: a single ID shows every column of that
            // transfer read-only, while "*" lists only open transfers (TIME_ARRIVED null), joined
            // with object_description so the type description is shown instead of the type code.
            if (centerBoxes[1].getSelectedOrAll().equals("*")) {
                // transfers of all centers
                if (trid != "*") {
                    Vector holder = conn.queryWithNames(DBConnection.fill("select * from transfers where TRANSFER_ID='?'", "" + trid));
                    resultTable.showReadOnlyRows(holder);
                } else {
                    Vector holder = conn.queryWithNames("select TR.TRANSFER_ID,TR.NAME,OD.TYPE_DESCRIPTION TYPE,TR.QUANTITY,TR.RECEIVER,TR.TIME_ISSUED,TR.PROVIDER,TR.TIME_REPLY from transfers TR, object_description OD where TR.TIME_ARRIVED is null and TR.NAME=OD.NAME and TR.TYPE=OD.TYPE");
                    resultTable.showRows(holder);
                }
            } else if (direction == FROM_LABEL)
            {
                if (trid != "*")        //detailed transfer info
                {
                    Vector holder = conn.queryWithNames(DBConnection.fill("select * from transfers where TRANSFER_ID='?'", "" + trid));
                    resultTable.showReadOnlyRows(holder);
                } else    // list the open transfers sent by the selected center
                {
                    // PROVIDER is left out of this list because it always equals the selected
                    // center.
                    Vector holder = conn.queryWithNames(DBConnection.fill("select TR.TRANSFER_ID,TR.NAME,OD.TYPE_DESCRIPTION TYPE,TR.QUANTITY,TR.RECEIVER,TR.TIME_ISSUED,TR.TIME_REPLY from transfers TR, object_description OD where TR.PROVIDER='?' and TR.TIME_ARRIVED is null and TR.NAME=OD.NAME and TR.TYPE=OD.TYPE", centerBoxes[1].getSelectedOrAll()));
                    resultTable.showRows(holder);
                }
            } else {

                if (trid != "*")        // create a detailed view of the transfer selected in the combo-box
                {
                    Vector holder = conn.queryWithNames(DBConnection.fill("select * from transfers where TRANSFER_ID='?'", "" + trid));
                    resultTable.showReadOnlyRows(holder);
                } else    // list the open transfers received by the selected center
                {
                    // RECEIVER is left out for the same reason; only the all-centers list at the
                    // top keeps both columns.
                    Vector holder = conn.queryWithNames(DBConnection.fill("select TR.TRANSFER_ID,TR.NAME,OD.TYPE_DESCRIPTION TYPE,TR.QUANTITY,TR.TIME_ISSUED,TR.PROVIDER,TR.TIME_REPLY from transfers TR, object_description OD where TR.RECEIVER='?' and TR.TIME_ARRIVED is null and TR.NAME=OD.NAME and TR.TYPE=OD.TYPE", centerBoxes[1].getSelectedOrAll()));
                    resultTable.showRows(holder);
                }
            }
            // The default button is usable only for one chosen transfer, and only when creation is
            // enabled.
            buttonBar.setDefaultButtonEnabled(trid != "*" && createEnabled);

        } else if (o == directionCombo || o == centerBoxes[1]) {
            // refresh transfer combobox when 'from'/'to' or center changes
            refreshTransferList();

        } else if (o == buttonBar && e.getActionCommand() == DELETE_LABEL) {
            // delete the transfer selected in the transfer-ID box
            String trid = transferIdBox.getSelectedOrAll();
            // With "*" selected nothing is deleted.
            if (!trid.equals("*")) {
                // The TIME_REPLY is null condition keeps transfers that already got a reply. A
                // return of 0 from the stored function means success, and only then do the commit
                // and the list refresh run.
                if (conn.CallFunction(this, new String[]{DBConnection.fill("delete from transfers where TRANSFER_ID='?' and TIME_REPLY is null", trid)}, "stored_functions.update_or_insert") == 0) {
                    conn.commit(true);
                    refreshTransferList();
                } else {
                    JOptionPane.showMessageDialog(null, "Unknown error occured while trying to update the database.");
                }
            }
        }
    }

    /**
     * Reloads the transfer IDs with "*" as the first entry. For all centers only unfinished
     * transfers are offered; for one center every transfer it sends or receives is listed,
     * depending on the direction combo.
     */
    private void refreshTransferList() {
        DBConnection conn = DBConnection.getConnection();
        if (centerBoxes[1].getSelectedOrAll().equals("*")) {
            transferIdBox.loadQueryWithPrefix("*", "select TRANSFER_ID from transfers where TIME_ARRIVED is null");
        } else if (directionCombo.getSelectedItem().toString() == FROM_LABEL) {
            transferIdBox.loadQueryWithPrefix("*", DBConnection.fill("select TRANSFER_ID from transfers where PROVIDER='?'", centerBoxes[1].getSelectedOrAll()));
        } else {
            transferIdBox.loadQueryWithPrefix("*", DBConnection.fill("select TRANSFER_ID from transfers where RECEIVER='?'", centerBoxes[1].getSelectedOrAll()));
        }
    }

    /**
     * Inserts one new transfer and, in request mode, tags it with the barcode. It then commits
     * according to the outcome and points the lower list at the receiving center.
     */
    private void createTransfer() {
        boolean b = false;
        DBConnection conn = DBConnection.getConnection();
        // the transfers of the transfer browser share the table with ids that are not numbers
        String trid = conn.queryOneWord("select max(cast(TRANSFER_ID as number(10))) from transfers where REGEXP_LIKE(TRANSFER_ID, '^[0-9]+$')");
        // The next ID is max plus one, so 12 becomes 13; an empty result, when no numeric ID
        // exists yet, starts at 1.
        int mid = (trid != DBConnection.EMPTY) ? Integer.parseInt(trid) + 1 : 1;

        String quant = quantityField.getText();
        // An empty quantity skips the insert, so b stays false and the failure status is shown.
        if (quant != null && quant.length() > 0) {
            String providerPref = fromCenterBox.getSelectedOrAll();
            // The statement is filled in two passes. This pass fills the ID, receiver and
            // preferred sender; the second call receives the partly filled text and supplies name,
            // type, quantity and description.
            String instruction = DBConnection.fill("insert into transfers (TRANSFER_ID,RECEIVER,PREF_PROV,NAME,TYPE,QUANTITY,TIME_ISSUED,DESCRIPTION) " +
                    "values (?,'?','?','?','?',?,sysdate,'?')",
                    "" + mid,
                    centerBoxes[0].getSelectedOrAll(),
                    providerPref);
            // Quantity goes in unquoted as a number, so non-numeric text makes the insert fail,
            // which is the case the failure status names.
            String sql = DBConnection.fill(instruction,
                    objectSelector.getClassSelection(),
                    objectSelector.getTypeText(),
                    "" + quant,
                    descriptionField.getText());
            // b is true only when the stored function returns 0.
            b = (conn.CallFunction(this, new String[]{sql}, "stored_functions.update_or_insert") == 0);
        }
        // if requestMode, must do a follow up query to set LOGBOOK to contain it
        if (requestMode && b) {
            String pid = objectSelector.getBarcode();
            // LOGBOOK gets the barcode wrapped in colons, e.g. ":4711:" for barcode 4711, on the
            // ID computed above.
            String[] sqls = new String[]{DBConnection.fill("update transfers set LOGBOOK='?' where TRANSFER_ID='?'",
                    ":" + pid + ":",
                    "" + mid)};
            b = b && (conn.CallFunction(this, sqls, "stored_functions.update_or_insert") == 0);
        }
        if (b) buttonBar.logStatus("Request No." + mid + " created.");
        else buttonBar.logStatus("Probably invalid entry for 'quantity'.");
        // commit receives b, so the insert and the LOGBOOK update share one outcome.
        conn.commit(b);

        // Both combos have this panel as listener, so the selection changes below reload the
        // transfer list for the receiver.
        if (b) {
            // show the transfers to the receiving center
            directionCombo.setSelectedItem("to");
            // select the receiver center that was just used
            centerBoxes[1].setSelectedItem(centerBoxes[0].getSelectedOrAll());
        }
    }

    /**
     * Builds the row holding the action box and the receiver box. The receiver list gets no "*"
     * entry and is marked mandatory because a new transfer needs a real receiving center.
     */
    private JPanel buildCenterRow() {
        JPanel centerRow = new JPanel();

        centerBoxes[0] = new DbComboBox(TO_CENTER_TIP);
        centerBoxes[0].markMandatory();
        actionBox = new DbComboBox(ACTION_TIP);

        // Every cell takes weightx 1.0, so extra width is split evenly between labels and boxes.
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        centerRow.setLayout(gb);
        JLabel lbl = new JLabel("last action");
        gbc.gridwidth = 1;
        gb.setConstraints(lbl, gbc);
        centerRow.add(lbl);
        gbc.gridwidth = 1;
        gb.setConstraints(actionBox, gbc);
        centerRow.add(actionBox);

        lbl = new JLabel("  to center");
        gbc.gridwidth = 1;
        gb.setConstraints(lbl, gbc);
        centerRow.add(lbl);
        gbc.gridwidth = 1;
        gb.setConstraints(centerBoxes[0], gbc);
        centerRow.add(centerBoxes[0]);

        centerBoxes[0].loadQuery("select center from center_description order by center");

        return centerRow;
    }

    private JPanel buildQuantityRow() {
        JPanel quantityRow = new JPanel();

        quantityField = new JTextField(16);
        quantityField.setToolTipText(QUANTITY_TIP);
        fromCenterBox = new DbComboBox(FROM_CENTER_PREF_TIP);

        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        quantityRow.setLayout(gb);
        JLabel lbl = new JLabel("quantity");
        gbc.gridwidth = 1;
        gb.setConstraints(lbl, gbc);
        quantityRow.add(lbl);
        gbc.gridwidth = 1;
        gb.setConstraints(quantityField, gbc);
        quantityRow.add(quantityField);
        lbl = new JLabel("  from center");
        gbc.gridwidth = 1;
        gb.setConstraints(lbl, gbc);
        quantityRow.add(lbl);
        gbc.gridwidth = 1;
        gb.setConstraints(fromCenterBox, gbc);
        quantityRow.add(fromCenterBox);

        // The "*" entry leaves the sender open; createTransfer stores whatever getSelectedOrAll
        // returns in PREF_PROV.
        fromCenterBox.loadQueryWithPrefix("*", "select center from center_description order by center");

        return quantityRow;
    }

    private JPanel buildDescriptionRow() {
        JPanel descriptionRow = new JPanel();

        descriptionField = new JTextField(80);
        descriptionField.setToolTipText(DESCRIPTION_TIP);

        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        descriptionRow.setLayout(gb);
        JLabel lbl = new JLabel("description ");
        gbc.gridwidth = 1;
        gb.setConstraints(lbl, gbc);
        descriptionRow.add(lbl);
        // The description field spans three cells, leaving the create button one cell at the end
        // of the row.
        gbc.gridwidth = 3;
        gb.setConstraints(descriptionField, gbc);
        descriptionRow.add(descriptionField);

        createButton = GlobalSettings.createButton(CREATE_LABEL, CREATE_TIP, Color.green, this);
        gbc.gridwidth = 1;
        gb.setConstraints(createButton, gbc);
        descriptionRow.add(createButton);

        return descriptionRow;
    }

    /**
     * Builds the list filter row, where "to" is added first and is therefore the initial
     * direction. The transfer-ID box and the direction combo exist before the center list is
     * loaded, so any event fired while loading finds the components refreshTransferList uses.
     */
    private JPanel buildQueryRow() {
        JPanel queryRow = new JPanel();

        directionCombo = new JComboBox();
        directionCombo.addItem(TO_LABEL);
        directionCombo.addItem(FROM_LABEL);
        directionCombo.setBackground(Color.white);
        directionCombo.setToolTipText(FROM_CENTER_TIP);
        directionCombo.addActionListener(this);

        centerBoxes[1] = new DbComboBox(TO_CENTER_TIP);
        centerBoxes[1].markMandatory();
        centerBoxes[1].addActionListener(this);
        transferIdBox = new DbComboBox(TRANSFER_ID_TIP);
        transferIdBox.addActionListener(this);

        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        queryRow.setLayout(gb);
        gbc.gridwidth = 1;
        gb.setConstraints(directionCombo, gbc);
        queryRow.add(directionCombo);
        JLabel lbl = new JLabel("  center");
        gbc.gridwidth = 1;
        gb.setConstraints(lbl, gbc);
        queryRow.add(lbl);
        gbc.gridwidth = 1;
        gb.setConstraints(centerBoxes[1], gbc);
        queryRow.add(centerBoxes[1]);
        lbl = new JLabel("  transfer_ID");
        gbc.gridwidth = 1;
        gb.setConstraints(lbl, gbc);
        queryRow.add(lbl);
        gbc.gridwidth = 1;
        gb.setConstraints(transferIdBox, gbc);
        queryRow.add(transferIdBox);

        centerBoxes[1].loadQueryWithPrefix("*", "select center from center_description order by center");

        return queryRow;
    }


    /**
     * buttonBar must exist before ResultPanel, which receives it, and centerBoxes must be
     * allocated before the build methods store into it.
     */
    public CreateTransferPanel() {

        setLayout(new BorderLayout());

        buttonBar = new ButtonBarPanel(this, false);
        buttonBar.addButton(DELETE_LABEL, DELETE_TIP, Color.yellow);
        buttonBar.layoutComponents();

        centerBoxes = new DbComboBox[2];

        objectSelector = new ObjectSearchPanel();
        objectSelector.setReadButtonVisible(false);
        objectSelector.setTypeEditable(false);
        objectSelector.addListener(this, false);

        resultTable = new ResultPanel(buttonBar);

        JPanel control = new JPanel();
        // Eight grid rows, one for each component added below.
        control.setLayout(new GridLayout(8, 1));
        control.add(new JLabel("create a new transfer:", new ImageIcon("splash.gif"), SwingConstants.LEADING));
        control.add(objectSelector);
        control.add(buildCenterRow());
        control.add(buildQuantityRow());
        control.add(buildDescriptionRow());
        control.add(new JLabel(" "));
        control.add(new JLabel("view the list of unfinished transfers:", new ImageIcon("splash.gif"), SwingConstants.LEADING));
        control.add(buildQueryRow());
        add(control, BorderLayout.NORTH);
        add(resultTable, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        // Called last, once every component the listener touches exists.
        objectSelector.reloadClasses();
        buttonBar.logStatus("CreateTransfer ready.");
    }


    public static void main(String[] args) {
        // A failed start or log-on ends the process with status -1 before any window is built.
        if (!BrowserFrame.startAndLogOn(args)) System.exit(-1);
        JFrame appFrame = new JFrame();
        appFrame.setTitle(TITLE);
        appFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Closing the window closes the shared database connection and ends the process.
        appFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                DBConnection.getConnection().close();
                System.exit(0);
            }
        });
        Container contentPane = appFrame.getContentPane();
        contentPane.setLayout(new BorderLayout());
        CreateTransferPanel requests = new CreateTransferPanel();
        // Called after construction because the create button exists only once the panel is built;
        // read-only settings leave creation disabled.
        requests.setCreateEnabled(!CenterPrefs.READONLY);
        contentPane.add(requests, BorderLayout.CENTER);
        appFrame.setSize(800, 500);
        appFrame.setVisible(true);
    }
}
