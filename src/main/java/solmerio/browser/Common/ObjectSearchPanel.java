/*
 * Lets the user pick an object class and type in two DbComboBox lists, or identify one object by a
 * barcode that is typed or read from a serial-port reader, and tells registered listeners about
 * the choice. A constructor builds one of two layouts. buildLayout wires both combos and the
 * barcode field to actionPerformed, while buildDefineLayout wires the class combo, the barcode
 * field and the read and define buttons. actionPerformed reloads the types when a class is chosen,
 * resolves barcodes through loadObjectByBarcode against object_assembly and object_description,
 * and calls notifyListeners, which posts SINGLE_SELECTION or MANY_SELECTION to each listener.
 * Listeners then read the choice back through the getters and consumeDefineRequest.
 */
package solmerio.browser.Common;

import solmerio.db.connect.DBConnection;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** <HTML><xmp>
 * a panel used to select a class of objects together with an
 * object type. Optionally, barcode input is supported. In this case,
 * the class is set automatically.
 * A query is issued each time a list value is selected or <RETURN>
 * pressed in the barcode field.
 * Uses the GUI component <code>solmerio.browser.Common.DbComboBox</code>.
 * Post an <code>ActionEvent</code> with a action string of
 * <code>solmerio.browser.Common.ObjectSearchPanel.SINGLE_SELECTION</code> or
 * <code>solmerio.browser.Common.ObjectSearchPanel.MANY_SELECTION</code>
 * to the action listener.
 * This type of action event is either posted with the constant <code>SINGLE_SELECTION</code> or <code>MANY_SELECTION</code>:<br>
 * Events with the action string <code>SINGLE_SELECTION</code>
 * are posted to listeners registered for single events if an object
 * was read from barcode. Otherwise,
 * events with the action string <code>MANY_SELECTION</code> are posted.<br>
 * <p>The listener is registered with the <code>addListener</code> method.
 *
 *
 * </xmp></HTML>
 */
public class ObjectSearchPanel extends JPanel implements ActionListener {
    /**
     * a command string for classes and types of single objects
     */
    public static final String SINGLE_SELECTION = "one";
    /**
     * a command string for object types, where possibly more than one object
     * exists.
     */
    public static final String MANY_SELECTION = "many";

    /**
     * property: class selection (combo box)
     */
    private static final String CLASS_TOOLTIP =
        "select the class of objects you are interested in";
    /**
     * property: type selection (combo box)
     */
    private static final String TYPE_TOOLTIP =
        "select the type of objects you are interested in";
    /**
     * property: bar code field
     */
    private static final String BARCODE_TOOLTIP =
        "enter the barcode of an object you are interested in";
    /**
     * property: read button tool tip
     */
    private static final String READ_TOOLTIP =
        "read the barcode of an object with the barcode reader";
    /**
     * property: define button tool tip
     */
    private static final String DEFINE_TOOLTIP =
        "Associate this object with the chosen type";

    /**
     * Button label for reading from serial port
     */
    private static final String READ_LABEL = "Read";
    /**
     * Button label for defining an object type
     */
    private static final String DEFINE_LABEL = "Define Type";

    /**
     * class selection combo box
     */
    private DbComboBox classCombo;
    /**
     * type selection combo box
     */
    private DbComboBox typeCombo;
    /**
     * the text field for the barcode
     */
    private JTextField barcodeField;
    /**
     * read button: read barcode of a field
     */
    private JButton readButton;
    /**
     * define the currently selected type of an object with barcode
     */
    private JButton defineButton;
    /**
     * If <code>withDefine</code> is <b>true</b>,
     * this <code>ObjectSearchPanel</code> has got a
     * <code>defineButton</code>.
     */
    private boolean withDefine = false;
    /**
     * save the last state of the define button state
     */
    private boolean defineRequested = false;
    /**
     * determine if selection list is user or program editable
     */
    private boolean typeEditable = true;

    /**
     * the maximum number of listeners
     */
    private static final int MAX_LISTENERS = 100;
    /**
     * a flag per listener showing if one or many sample selection is enabled
     */
    private boolean listenerSingleFlags[] = new boolean[MAX_LISTENERS];
    /**
     * the registered listeners
     */
    private ActionListener listeners[] = new ActionListener[MAX_LISTENERS];
    /**
     * the number of registered listeners
     */
    private int listenerCount = 0;


    /**
     * @return the selected class as a String. If all classes were selected,
     *      the string <code>"all"</code> is returned.
     */
    public String getClassSelection() {
        return classCombo.getSelectedOrAll();
    }
    /**
     * @return If a valid type is selected, the ID and description of this type
     *          combined with a tilde ("~"). Otherwise,
     *          "all" is returned.
     */
    public String getTypeSelection() {
        return typeCombo.getSelectedOrAll();
    }


    /**
     * <HTML>get the type name (as combined value)</HTML>
     */
    public String getTypeText() {
        // The current class selection, or "all", is passed along so that the type combo can build
        // its combined value for that class.
        return typeCombo.getSelectedObjectType(classCombo.getSelectedOrAll());
    }

    /**
     * @return <b>true</b>, if a valid type (not <code>'all'</code>) is selected.
     */
    public boolean isTypeChosen() {
        return typeCombo.isAllSelected();
    }

    /**
     * <HTML> return the value of the barcode field</HTML>
     */
    public String getBarcode() {
        return barcodeField.getText();
    }

    /**
     * <HTML> return the define button requested flag
     * and set it to <b>false</b> afterwards</HTML>
     */
    public boolean consumeDefineRequest() {
        boolean value;

        // Reading the flag clears it, so each define click is reported once. A define click and a
        // type choice post the same MANY_SELECTION event, and this flag is what tells them apart.
        value = defineRequested;
        defineRequested = false;
        return value;
    }

    /**
     * <HTML> called if a GUI component is selected</HTML>
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        // Choosing "all" classes does nothing here; a concrete class reloads the type list for
        // that class.
        if ((source == classCombo) && ! classCombo.isAllSelected()) {
            // In the standard layout the barcode field is emptied, since it no longer matches the
            // new class. An editable type list is loaded through loadObjectTypesWithPrefix with
            // "*", and a fixed one through loadObjectTypes.
            if (! withDefine) {
                barcodeField.setText("");
                if (typeEditable) {
                    typeCombo.loadObjectTypesWithPrefix("*", classCombo.getSelectedOrAll());
                    } else {
                    typeCombo.loadObjectTypes(classCombo.getSelectedOrAll());
                }
            } else {
                // The define layout keeps the barcode text, so the entered object stays next to
                // the chosen class and type.
                typeCombo.loadObjectTypes(classCombo.getSelectedOrAll());
            }
        } else if (source == typeCombo) {
            // A type choice clears the barcode and posts MANY_SELECTION to every listener, because
            // barcodeEvent is false.
            barcodeField.setText("");
            notifyListeners(false);
        } else if (source == readButton) {
            BarcodeReader reader;
            String barcode;

            // A new reader is opened on the port from CenterPrefs for each click and closed after
            // one read. If the port can't be opened, an error dialog appears and the field and
            // selections stay unchanged.
            reader = new BarcodeReader(CenterPrefs.SERIALPORT);
            if (!reader.isPortOK()) {
                JOptionPane.showMessageDialog(this,
                  "Can't open serial port " + CenterPrefs.SERIALPORT
                  + "\nPlease, go to the preferences panel and check that it is correct.",
                  "Error",
                  JOptionPane.ERROR_MESSAGE);
                return;
            } // if
            barcode = reader.read();
            reader.close();
            // A null read changes nothing; otherwise the barcode takes the same lookup path as
            // pressing Enter in the field.
            if (barcode != null) {
                barcodeField.setText(barcode);
                loadObjectByBarcode();
            }
        } else if (source == barcodeField) {
            // Enter in the barcode field starts the lookup; an empty field is looked up too, since
            // only null is excluded.
            if (barcodeField.getText() != null) {
                loadObjectByBarcode();
            }
        } else if (source == defineButton) {
            // The flag stays true until a listener calls consumeDefineRequest.
            defineRequested = true;
            notifyListeners(false);
        }
    }

    /**
     * <HTML> load the next object with a given barcode.
     * <p>The field <code>barcodeField</code> must contain the barcode
     * string. </HTML>
     */
    private void loadObjectByBarcode() {
        // Two queries are built from the barcode with DBConnection.fill: the first finds the
        // object's class in object_assembly, the second its type description.
        DBConnection db = DBConnection.getConnection();
        String barcode;
        Vector recordVector;

        barcode = barcodeField.getText();
        recordVector = db.query(DBConnection.fill("select OBJECT " +
          "from object_assembly where object_ID='?'", barcode
        ));
        // With no matching row, " <unknown>" is appended to the text (barcode "123" becomes "123
        // <unknown>") and no listener is notified.
        if (recordVector.size() > 0) {
            // select the class of the object; this may trigger
            // loading the object types of this class
            classCombo.setSelectedItem(GlobalSettings.joinValues(recordVector.elementAt(0)));
            // fetch the type description of the object and select it
            recordVector = db.query(DBConnection.fill("select OD.TYPE_DESCRIPTION "+
              "from object_description OD,object_assembly OA where OA.ID='?' "+
              "and OD.OBject=OA.OBJECT and OD.TYPE=OA.TYPE", barcode));
            // elementAt(0) expects the type query to return at least one row; an empty Vector
            // throws ArrayIndexOutOfBoundsException here.
            typeCombo.setSelectedItem(GlobalSettings.joinValues(
                                          recordVector.elementAt(0)));
              // restore the barcode, since selecting a class or type
              // may have cleared the field
            barcodeField.setText(barcode);
            // Passing true lets listeners registered with singleEventFlag true receive
            // SINGLE_SELECTION; all others still receive MANY_SELECTION.
            notifyListeners(true);
        } else {
            barcodeField.setText(barcode + " <unknown>");
        }

    }

    /**
     * <HTML> notify the action listeners by posting an event</HTML>
     */
    private void notifyListeners(boolean barcodeEvent) {
        ActionEvent singleEvent, manyEvent;

        // Nothing is posted while the class combo shows "all". Both events are built once and the
        // same instances go to every listener.
        if (! classCombo.isAllSelected()) {
            singleEvent = new ActionEvent(this, 0,
                                          SINGLE_SELECTION);
            manyEvent   = new ActionEvent(this, 0,
                                          MANY_SELECTION);
            for (int i = 0; i < listenerCount; i++) {
                // For a barcode event, a listener registered as single gets "one" and the others
                // get "many". For any other event every listener gets "many".
                listeners[i].actionPerformed(
                    barcodeEvent && listenerSingleFlags[i]
                    ?
                    singleEvent
                    :
                    manyEvent);
            }
        }
    }

    /**
     * <HTML> add a listener</HTML>
     */
    public void addListener(ActionListener listener, boolean singleEventFlag) {
        // Registrations beyond MAX_LISTENERS (100) are dropped without notice. A listener added
        // twice receives two events per notification.
        if (listenerCount < MAX_LISTENERS) {
            listenerSingleFlags[listenerCount] = singleEventFlag;
            listeners[listenerCount++] = listener;
        }
    }

    /**
     * <HTML> remove a listener</HTML>
     */
    public void removeListener(Object listener) {
        // One pass compacts both arrays. del counts the matches seen so far, and each kept entry
        // moves left by del together with its flag. Removing A from [A,B,A,C]: i=0 makes del 1, B
        // moves to 0, i=2 makes del 2, C moves to 1, and the count drops from 4 to 2.
        int del = 0;

        for (int i = 0; i < listenerCount; i++) {
            if (listeners[i] == listener) {
                del++;
            } else {
                listeners[i - del] = listeners[i];
                listenerSingleFlags[i - del] = listenerSingleFlags[i];
            }
        }
        listenerCount -= del;
    }

    /**
     * <HTML>
     * Load the class list from the DB.
     * Only classes of which objects are available are loaded.</HTML>
     */
    public void reloadClasses() {
        // group by returns each class that has descriptions once, and order by sorts them.
        classCombo.loadQuery("select object from object_description group by object order by object");
    }

    /**
     * layout the elements as a line consisting of two combo boxes,
     * a barcode field and a read button
     */
    private void buildLayout() {
        GridBagLayout layout;
        GridBagConstraints constraints;
        JLabel selectLabel, barcodeLabel;

        // This layout never creates defineButton, so it stays null and the define branch of
        // actionPerformed can't be reached.
        classCombo  = new DbComboBox(CLASS_TOOLTIP);
        typeCombo   = new DbComboBox(TYPE_TOOLTIP);
        barcodeField = new JTextField(16);
        barcodeField.setToolTipText(BARCODE_TOOLTIP);
        readButton = new JButton(READ_LABEL);
        readButton.setBackground(Color.orange);
        readButton.addActionListener(this);
        readButton.setToolTipText(READ_TOOLTIP);

        layout = new GridBagLayout();
        constraints = new GridBagConstraints();
        // Every cell stretches with an equal share of extra width; the barcode field spans two
        // columns.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1;
        setLayout(layout);

        selectLabel = new JLabel("select");
        constraints.gridwidth = 1;
        layout.setConstraints(selectLabel, constraints);
        add(selectLabel);

        constraints.gridwidth = 1;
        layout.setConstraints(classCombo, constraints);
        add(classCombo);

        constraints.gridwidth = 1;
        layout.setConstraints(typeCombo, constraints);
        add(typeCombo);

        barcodeLabel = new JLabel("  or barcode");
        constraints.gridwidth = 1;
        layout.setConstraints(barcodeLabel, constraints);
        add(barcodeLabel);

        constraints.gridwidth = 2;
        layout.setConstraints(barcodeField, constraints);
        add(barcodeField);

        constraints.gridwidth = 1;
        layout.setConstraints(readButton, constraints);
        add(readButton);

        classCombo.markMandatory();
        // Listeners are attached only after all components are added. Both combos and the barcode
        // field report to actionPerformed here, so a type choice posts events.
        classCombo.addActionListener(this);
        typeCombo.addActionListener(this);
        barcodeField.addActionListener(this);

    }

    /**
     * layout the elements as a line consisting of a barcode field,
     * two combo boxes and a define button.
     */
    private void buildDefineLayout() {
        GridBagLayout layout;
        GridBagConstraints constraints;
        JLabel enterLabel;

        classCombo  = new DbComboBox(CLASS_TOOLTIP);
        typeCombo   = new DbComboBox(TYPE_TOOLTIP);
        barcodeField = new JTextField(16);
        barcodeField.setToolTipText(BARCODE_TOOLTIP);
        readButton = new JButton(READ_LABEL);
        readButton.setBackground(Color.orange);
        readButton.addActionListener(this);
        readButton.setToolTipText(READ_TOOLTIP);
        defineButton = new JButton(DEFINE_LABEL);
        defineButton.setBackground(Color.green);
        defineButton.addActionListener(this);
        defineButton.setToolTipText(DEFINE_TOOLTIP);

        layout = new GridBagLayout();
        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1;
        setLayout(layout);

        enterLabel = new JLabel("enter barcode");
        constraints.gridwidth = 1;
        layout.setConstraints(enterLabel, constraints);
        add(enterLabel);

        constraints.gridwidth = 2;
        layout.setConstraints(barcodeField, constraints);
        add(barcodeField);

        constraints.gridwidth = 1;
        layout.setConstraints(readButton, constraints);
        add(readButton);

        constraints.gridwidth = 1;
        layout.setConstraints(classCombo, constraints);
        add(classCombo);

        constraints.gridwidth = 1;
        layout.setConstraints(typeCombo, constraints);
        add(typeCombo);

        constraints.gridwidth = 1;
        layout.setConstraints(defineButton, constraints);
        add(defineButton);
        // Here typeCombo gets no listener, so a type choice posts nothing. Listeners hear only of
        // define clicks and barcode hits.
        classCombo.addActionListener(this);
        barcodeField.addActionListener(this);
    }

    /**
     * <HTML> make the read button visible or invisible</HTML>
     */
    public void setReadButtonVisible(boolean visible) {
        // Both layouts create readButton, so this works with either constructor.
        readButton.setVisible(visible);
    }

    /**
     * <HTML> set whether or not the user is allowed to
     * select one of the object types.</HTML>
     */
    public void setTypeEditable(boolean editable) {
        typeEditable = editable;
        // Besides the combo itself, the flag picks which loader actionPerformed uses for a class
        // choice in the standard layout.
        typeCombo.setEditable(editable);
    }

    /**
     * creates a new object search panel
     */
    public ObjectSearchPanel () {
        buildLayout();
        withDefine = false;
    }

    /**
     * creates a new object search panel
     */
    public ObjectSearchPanel (boolean withDefine) {
        // The flag picks the layout here and later decides how a class choice reloads types and
        // whether it clears the barcode.
        this.withDefine = withDefine;
        if (withDefine) {
            buildDefineLayout();
        } else {
            buildLayout();
        }
    }


}
