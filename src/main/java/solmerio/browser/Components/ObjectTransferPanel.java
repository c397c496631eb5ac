/*
 * Builds the panel that collects the objects of one transfer. A barcode typed into the field, or
 * read from a serial scanner into it, is normalised and optionally checked against object_assembly
 * and the object's latest history position. It is then looked up to give a row of ID, description
 * and faulty flag. Rows gather in entries, and each change redraws the whole table from a copy
 * with a header row in front. Read-only and locked modes disable the field and drop the remove
 * menu item. Action events not handled here are forwarded to the constructor's listener with this
 * panel as source.
 */
package solmerio.browser.Components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import solmerio.browser.Common.BarcodeReader;
import solmerio.browser.Common.ButtonBarPanel;
import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.ResultPanel;
import solmerio.db.connect.DBConnection;
import solmerio.swing.BarcodeInputPanel;
import solmerio.swing.BarcodeScanPanel;
import solmerio.swing.CenterSelectPanel;
import solmerio.swing.CommentPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * for tracking the transfers and shipments
 */
public class ObjectTransferPanel extends JPanel implements ActionListener, ItemListener
{
    BorderLayout mainLayout = new BorderLayout();
    ActionListener listener;
    private String label;
    private String pendingObjectId;
    private String notes;
    private String hint;
    /**
     * Stored as given, by reference, from the constructor or setValues; setValue writes into this
     * same array.
     */
    private String values[];
    private boolean flags[];
    private JButton scanButton = new JButton("or scan it");
    private JMenuItem removeItem = new JMenuItem("Remove this object");
    private ResultPanel objectTable;
    private ButtonBarPanel transferModel = new ButtonBarPanel(this, false);
    /**
     * Becomes true on the first item event this panel receives and is read through isChanged.
     */
    private boolean changed = false;
    private boolean readOnly = false;
    private boolean locked = false;
    public boolean active = false; 
    
    private final int NOT_FOUND_CODE = 1; // object not found in DB
    private final int SHIPPING_CODE = 2; // object scanned is already shipping in another transfer
    
    /**
     * Each entry is a three-element Vector of [id, description, Boolean faulty]; removal and the
     * duplicate test compare whole rows through Vector equality.
     */
    private Vector entries = new Vector(); // all objects listed in this transfer
    JPanel southPanel = new JPanel();
    GridLayout southLayout = new GridLayout();
    JLabel statusLabel = new JLabel();
    JButton verifyButton = new JButton();
    JButton deleteLastButton = new JButton();
    JButton storeButton = new JButton();
    JPanel centerPanel = new JPanel();
    BorderLayout centerLayout = new BorderLayout();
    JPanel tablePanel = new JPanel();
    GridLayout tableLayout = new GridLayout();
    JPanel northPanel = new JPanel();

    CenterSelectPanel objectPanel = new CenterSelectPanel();
    CommentPanel typePanel = new CommentPanel();

    GridLayout listLayout = new GridLayout();
    JScrollPane scrollPane = new JScrollPane();
    JPanel listPanel = new JPanel();
    private BarcodeScanPanel primaryRow = null;
    private BarcodeInputPanel secondaryRow = null;
    private JPanel inputPanel = new JPanel();
    private JLabel inputLabel = new JLabel("Enter Barcode of object to add:");
    private JTextField barcodeField = new JTextField(14);

    /**
     * Method getStatusLabel.
     * @return JLabel
     */
    public JLabel getStatusLabel()
    {
        return statusLabel;
    }

    /**
     * Only the list panel itself is disabled; Swing does not pass setEnabled on to child
     * components.
     */
    public void disableList()
    {
        listPanel.setEnabled(false);
    } 

    /**
     * Method getListPanel.
     * @return JPanel
     */
    public JPanel getListPanel()
    {
        return listPanel;
    }

    /**
     * Method getObjectPanel.
     * @return CenterSelectPanel
     */
    public CenterSelectPanel getObjectPanel()
    {
        return objectPanel;
    }

    /**
     * Method getTypePanel.
     * @return CommentPanel
     */
    public CommentPanel getTypePanel()
    {
        return typePanel;
    }

    /**
     * Method getEntries.
     * @return Vector
     */
    public Vector getEntries()
    {
        return entries;
    }

    /**
     * Method getObjects.
     * @return Vector
     */
    public Vector getObjects()
    {
        return objectTable.getRows();
    }

    /**
     * Method getDeleteLastButton.
     * @return JButton
     */
    public JButton getDeleteLastButton()
    {
        return this.deleteLastButton;
    }

    public JButton getStoreButton()
    {
        return this.storeButton;
    }

    /**
     * Constructor for ObjectTransferPanel.
     */
    public ObjectTransferPanel()
    {
        // Exceptions from initComponents are printed and swallowed, so a failure leaves a partly
        // built panel; the listener stays null with this constructor.
        try
        {
            initComponents();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Method itemStateChanged.
     * @param e ItemEvent
     */
    public void itemStateChanged(ItemEvent e)
    {
        // Any item event marks the transfer as changed, whatever its source or new state.
        changed = true;
    }
    
    /**
     * The arrays are kept by reference, so later changes by the caller are seen through getValues.
     */
    public ObjectTransferPanel(ActionListener listener, String label, String values[], boolean flags[])
    {
        this.listener = listener;
        this.label = label;
        this.values = values;
        this.flags = flags;

        try
        {
            initComponents();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Constructor for ObjectTransferPanel.
     * @param listener ActionListener
     */
    public ObjectTransferPanel(ActionListener listener)
    {
        this.listener = listener;

        try
        {
            initComponents();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Constructor for ObjectTransferPanel.
     * @param listener ActionListener
     * @param label String
     */
    public ObjectTransferPanel(ActionListener listener, String label)
    {
        this.listener = listener;
        this.label = label;

        try
        {
            initComponents();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Method setEnabled.
     * @param enabled boolean
     */
    public void setEnabled(boolean enabled)
    {
        // Overrides the Swing method without calling super, so the panel itself, the barcode field
        // and the table keep their state; only the two sub-panels are switched.
        objectPanel.setEnabled(enabled);
        typePanel.setEnabled(enabled);
    }

    /**
     * Method clearTypeSelection.
     */
    public void clearTypeSelection()
    {
        typePanel.clearTypeSelection();
    }

    /**
     * Method toString.
     * @return String
     */
    public String toString()
    {
        // Returns the label, so lists that render this panel show that text; it is null with the
        // constructors that take no label.
        return label;
    }
    
    /**
    * adds an object to the transfer
    * @param objectId the id to be added to the transfer
    * @param applySpecificCheck whether to check the object before adding it
    */
    public void addObject(String objectId, boolean applySpecificCheck)
    {
        // The ID is normalised first, so the existence, shipping and duplicate checks and the
        // lookup all use the same form.
        objectId = GlobalSettings.formatObjectId(objectId);
        
        /**
         * this is a check on existence only for the object and if 
         * the object happens to be included in a shipment already
         */ 
         
        if (applySpecificCheck && checkObject(objectId) == this.NOT_FOUND_CODE)
        {
            JOptionPane.showMessageDialog(this, "Object " + objectId + 
                " is not registered in the DB, it will not be added.", 
                "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (applySpecificCheck && checkObject(objectId) == this.SHIPPING_CODE)
        {
            JOptionPane.showMessageDialog(this, "Object " + objectId +
                " seems to be already shipping in another transfer, it will not be added.", 
                "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
            
        // Reads the object's assembly row with the faulty flag of its latest history entry, which
        // is the one with the highest sequence, since rank<2 keeps rank 1 only. With no history
        // the flag is null.
        Vector row = new Vector(3);
        String query = "select OA.object, OA.type, OA.version,"
            + " (select faulty from (select faulty, row_number() over "
            + "(order by sequence desc) as rank from history where object_id='" 
            + escapeQuotes(objectId) + "') where rank<2) from object_assembly OA"
            + " where OA.object_id='" + escapeQuotes(objectId) + "'";
        // The first result row is used; its columns follow the select list: object, type, version,
        // then the latest faulty flag.
        Vector result = (Vector)DBConnection.getConnection().query(query).get(0);
        row.addElement(objectId);
        // For object MOD, type 3 and version 1 the description reads "MOD type 3 ver 1".
        row.addElement((String)result.get(0) + " type " 
            + (String)result.get(1) + " ver " + (String)result.get(2));
        String faulty = (String)result.get(3);
        boolean bFaulty;
        // A missing flag counts as not faulty; otherwise the trimmed value is compared without
        // case, so " t " gives true and "F" gives false.
        if (faulty == null || faulty.equalsIgnoreCase(DBConnection.EMPTY))
        {
            bFaulty = false;
        }
        else 
        {
            bFaulty = faulty.trim().equalsIgnoreCase("T");
        }
        row.addElement(new Boolean(bFaulty));
        
        // Vector equality compares all three elements, so an ID already listed counts as a
        // duplicate only when its description and faulty flag also match, as they do when the same
        // object is looked up again unchanged.
        if (applySpecificCheck && entries.contains(row))
        {
            JOptionPane.showMessageDialog(this, "Object " + objectId +
                " is already in this transfer.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
            
        // The row is appended at the end and the table is redrawn from the full list, not just the
        // new row.
        entries.addElement(row);
        refreshTable(entries);
    }  
     
    private void refreshTable(Vector entries)
    {
        // Header row naming the three columns of each entry row.
        Vector cols = new Vector(3);
        cols.addElement("Object");
        cols.addElement("Description");
        cols.addElement("Faulty");

        // The clone is shallow: the header goes into the copy only, so entries never holds it,
        // while the row Vectors are shared with the table.
        Vector e = (Vector)entries.clone();
        e.add(0, cols);
        
        objectTable.enableStatusColumn();
        objectTable.setEditableCells(this.readOnly && !this.locked);
        objectTable.setQueryResult(false);
        objectTable.showTable(e, false);
    }

    //return 0 if object present in the DB and its latest position is not shipping
    //return 1 if not present in DB
    //return 2 if its latest position in the history is shipping
    private int checkObject(String objectId)
    {
        // Existence is tested first; if queryOneWord finds no object_assembly row it yields
        // DBConnection.EMPTY and the method stops with NOT_FOUND_CODE without consulting history.
        String query = "select distinct object_id from object_assembly where object_id='" 
            + escapeQuotes(objectId) + "'";
            
        DBConnection conn = DBConnection.getConnection();
        if (conn.queryOneWord(query).equals(DBConnection.EMPTY))
            return NOT_FOUND_CODE;
        // Only the position of the history entry with the highest sequence is read, and it is
        // compared to "shipping" without case; any other text returns 0.
        String query2 = "select position from (select position," 
            + " row_number() over (order by sequence desc) as rank from history"
            + " where object_id='" + escapeQuotes(objectId) + "') where rank<2";
        if (conn.queryOneWord(query2).equalsIgnoreCase("shipping"))
            return SHIPPING_CODE;
        return 0;
    }

    // doubles single quotes so the value can be put into an SQL string literal
    private static String escapeQuotes(String value)
    {
        // Example: O'Neil becomes O''Neil; null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }
    
    private void initComponents() throws Exception
    {
        // The button bar is laid out before the result table is built around it; the table starts
        // with an empty row set, and the remove item is added to its popup with this panel as
        // listener, so actionPerformed handles removals.
        transferModel.layoutComponents();
        objectTable = new ResultPanel(transferModel);
        objectTable.popupMenu.add(removeItem);
        objectTable.showRows(new Vector());
        removeItem.addActionListener(this);
        
        setLayout(mainLayout);
        // Calls the override above, so only the object and type sub-panels are enabled here.
        setEnabled(true);
        setBorder(BorderFactory.createEtchedBorder());
        southPanel.setLayout(southLayout);
        // Three columns hold, in add order, the status label, the verify button and the store
        // button.
        southLayout.setColumns(3);
        verifyButton.setText("Verify an ID");
        verifyButton.setToolTipText("Find a component in the list of contents");
        verifyButton.addActionListener(this);
        // Stays disabled until a caller invokes enableVerify.
        verifyButton.setEnabled(false);
        deleteLastButton.setToolTipText("only delete what's not committed in DB");
        deleteLastButton.setText("Delete last");
        storeButton.setText("Store in File");
        statusLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
        statusLabel.setForeground(Color.black);
        statusLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        add(southPanel, BorderLayout.SOUTH);
        southPanel.add(statusLabel, null);
        southPanel.add(verifyButton, null);
        southPanel.add(storeButton, null);
        centerPanel.setLayout(centerLayout);
        tablePanel.setLayout(listLayout);
        northPanel.setLayout(new VerticalFlowLayout());
        listLayout.setColumns(1);
        listLayout.setRows(1);
        VerticalFlowLayout VerticalFlowLayout1 = new VerticalFlowLayout();
        listPanel.setLayout(VerticalFlowLayout1);
        VerticalFlowLayout1.setVgap(0);
        inputPanel.add(inputLabel);
        inputPanel.add(barcodeField);
        inputPanel.add(scanButton);
        // Pressing Enter adds the typed ID with all checks, then clears the field even when
        // addObject rejected the object.
        barcodeField.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                addObject(((JTextField)ae.getSource()).getText(), true); //apply check
                barcodeField.setText("");
            }
        });

        // The scan button is dispatched in actionPerformed to scanBarcode, which fills the same
        // field.
        scanButton.addActionListener(this);

        northPanel.add(objectPanel, null);
        northPanel.add(typePanel, null);
        northPanel.add(inputPanel, null);
        add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(tablePanel, BorderLayout.CENTER);
        tablePanel.add(objectTable);
        add(northPanel, BorderLayout.NORTH);
    }

    /**
     * Method enableVerify.
     */
    public void enableVerify()
    {
        verifyButton.setEnabled(true);
    }

    /**
     * Method getLabel.
     * @return String
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Method setObjectFields.
     * @param type String
     * @param description String
     * @param version String
     * @param conditionSent String
     * @param conditionReceived String
     * @param statusReceived String
     */
    public void setObjectFields(String type, String description, String version,
        String conditionSent, String conditionReceived, String statusReceived)
    {
        objectPanel.setFrom(type);
        objectPanel.setTo(description);
        objectPanel.setBy(version);
        typePanel.setSent(conditionSent);
        typePanel.setReceived(conditionReceived);
        typePanel.setComment(statusReceived);
    }

    /**
     * Method setObjectText.
     * @param text String
     */
    public void setObjectText(String text)
    {
        objectPanel.setFrom(text);
    }

    /**
     * Method setDescriptionText.
     * @param text String
     */
    public void setDescriptionText(String text)
    {
        objectPanel.setTo(text);
    }

    /**
     * Method setVersionText.
     * @param text String
     */
    public void setVersionText(String text)
    {
        objectPanel.setBy(text);
    }

    /**
     * Method setTypeText.
     * @param text String
     */
    public void setTypeText(String text)
    {
        typePanel.setSent(text);
    }

    /**
     * Method setFaultyText.
     * @param text String
     */
    public void setFaultyText(String text)
    {
        typePanel.setReceived(text);
    }

    /**
     * Method setStatusText.
     * @param text String
     */
    public void setStatusText(String text)
    {
        typePanel.setComment(text);
    }

    public void setReadOnly(boolean state)
    {
        readOnly = state;
        barcodeField.setEnabled(!state); // no new object can be added while read only
        // The item is removed whichever state is passed, and nothing in this class adds it back;
        // the barcode field follows the last call of either this setter or setLocked.
        objectTable.popupMenu.remove(removeItem);    // no removal of items allowed
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void setLocked(boolean state)
    {
        locked = state;
        // Same effect as setReadOnly on the field and menu; only the stored flag differs.
        barcodeField.setEnabled(!state); // no new object can be added while locked
        objectTable.popupMenu.remove(removeItem);    // no removal of items allowed
    }
    
    public boolean isLocked()
    {
        return locked;
    }
    
    /**
     * Method isChanged.
     * @return boolean
     */
    public boolean isChanged()
    {
        return changed;
    }
    
    //Getters & Setters
    public String[] getValues()
    {
        return values;
    }

    public void setValues(String[] values)
    {
        this.values = values;
    }

    public void setFlags(boolean flags[])
    {
        this.flags = flags;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }
    
    public void setValue(int i,String value)
    {
        // Requires values to be set and i within its bounds; otherwise Java throws a
        // NullPointerException or an ArrayIndexOutOfBoundsException.
        values[i] = value;
    }
    
    private void promptObjectId()
    {
        // Cancel does nothing; on OK the table is asked to select the row whose key matches the
        // entered barcode, and an error dialog appears when it reports no match.
        BarcodeScanPanel panel = new BarcodeScanPanel();
        if (JOptionPane.showConfirmDialog(this, panel,
            "enter the object ID", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
        {
            if (! objectTable.selectRowByKey(panel.getBarcode()))
                JOptionPane.showMessageDialog(this, "That object is not in this transfer.",
                    "Not found", JOptionPane.ERROR_MESSAGE);
        }
    }
   
    private void scrollToRow(int row)
    {
        int position = -1;
        if (isReadOnly())
        {
            position = row * secondaryRow.getHeight();
        }
        else
        {
            position = row * primaryRow.getHeight();
        }
        if (position < scrollPane.getViewport().getViewPosition().getY()
            || position > scrollPane.getViewport().getViewPosition().getY() +
                scrollPane.getViewport().getExtentSize().getHeight())
            scrollPane.getViewport().setViewPosition(new Point(0, position));
    }
    
    /**
     * Method actionPerformed.
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        if (source == verifyButton)
        {
            promptObjectId();
        }
        else if (source == removeItem)
        {
            // Vector.remove(Object) drops the first row equal to the selected row data, then the
            // table is redrawn from entries.
            Vector row = objectTable.getSelectedRowData();
            entries.remove(row);
            refreshTable(entries);
        }
        else if (source == scanButton)
        {
            scanBarcode(barcodeField);
        }
        else
        {
            String cmd = e.getActionCommand();
            // Any other source is re-sent to the constructor's listener as a new event with this
            // panel as source, id 0 and the original command string.
            listener.actionPerformed(new ActionEvent(this, 0, cmd));
        }
    }

    private void scanBarcode(JTextField input)
    {
        // The port name comes from the preferences; a port that fails to open shows an error and
        // reads nothing.
        BarcodeReader scanner = new BarcodeReader(CenterPrefs.SERIALPORT);
        if (!scanner.isPortOK())
        {
            JOptionPane.showMessageDialog(this, "Can't open serial port "
                + CenterPrefs.SERIALPORT + "\nPlease, go to the preferences panel and check that it is correct.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // One read is taken and the port is closed straight after. A null result leaves the field
        // unchanged. Setting the text does not fire the field's action, so the object is added
        // only when the user presses Enter.
        String str = scanner.read();
        scanner.close();
        if (str != null)
            input.setText(str);
    }
}
