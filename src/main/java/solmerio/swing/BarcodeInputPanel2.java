/*
 * Builds a one-row form for recording a scanned piece: a free text field, a barcode entry with a
 * serial-port scan button, a position entry, and stacked "check if bad" and "Remove piece"
 * checkboxes. Pressing Enter in the barcode field, or scanning, passes the value to the optional
 * listener given at construction, as the command of an event whose source is this panel. Enter
 * also reads the object's newest history row and ticks the faulty box when that row is flagged.
 * The item listeners keep the faulty and remove flags in step with the boxes, and ticking remove
 * blanks and disables the position field.
 */
package solmerio.swing;

import solmerio.browser.Common.BarcodeReader;
import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class BarcodeInputPanel2 extends JPanel implements Serializable, ActionListener
{

  JLabel promptLabel = new JLabel();
  JButton scanButton = new JButton();
  JTextField barcodeField = new JTextField();
  ActionListener listener;
  
  /**
   * Mirrors of the two checkboxes: the item listeners update them on every toggle, and setFaulty
   * and setAction push values the other way.
   */
  boolean faulty=false, remove=false;
  
  public String getLeftText(){ return leftField.getText(); }
  /**
   * Also records the text in value, but getLeftText reads the field rather than that copy.
   */
  public void setLeftText(String t){ leftField.setText(t); value=t; }

  public JButton getScanButton()
  {
    return scanButton;
  }

  public JTextField getBarcodeField()
  {
    return barcodeField;
  }
  
  public JTextField getPositionField()
  {
    return positionField;
  }

  public boolean isFaulty(){ return faulty; }
  public boolean isRemove(){ return remove; }
  
  /**
   * setSelected fires onFaultyToggled only when the box state changes, and that handler writes the
   * same value back, so field and box agree either way.
   */
  public void setFaulty(boolean b)
  {
    faulty=b;
    faultyBox.setSelected(b);
  }

  /**
   * Any string other than "remove" clears the flag, and a must be non-null. Ticking the box runs
   * onRemoveToggled, which replaces the position with a single space and disables that field.
   */
  public void setAction(String a)
  {
    remove = a.equals("remove");
    removeBox.setSelected(remove);
  }    
  
  private String barcode;
  
  /**
   * Reads the field each time instead of the cached barcode, so scanned, typed and set values are
   * all seen; an empty field yields "-1".
   */
  public String getBarcode() {
    barcode = barcodeField.getText();
    if (!barcode.equals(""))
      return barcode;
    else
      return "-1";
  }
  
  private String position;
  private String value;

  /**
   * A lone space is what onRemoveToggled writes when remove is ticked, so "-2" marks a removal. An
   * empty field gives "-1", and any other text is returned as typed, without trimming.
   */
  public String getPosition() {
    
        position = positionField.getText();
        if (position.equals(" ")) return "-2";
        if (!position.equals(""))
            return position;
        else
            return "-1";
  }

  public void setPosition(String pos) {
    position = new String(pos);
    positionField.setText(position);
  }

  /**
   * Besides filling the field, reads the faulty column of the object's newest history row: the
   * inner query takes the highest history_id per object_id, and the join keeps the row with that
   * id. Single quotes are doubled so the barcode stays one SQL string literal. Only a trimmed "T",
   * in any case, has an effect, setting both flag and box; any other result leaves an earlier
   * setting in place.
   */
  public void setBarcode(String barcode) {
    this.barcode = new String(barcode);
    barcodeField.setText(barcode);
    // and now the faulty check
    DBConnection dbc = DBConnection.getConnection();
    String query = "select H.faulty from (select object_id, max(history_id) S from history group by object_id) D, history H"
        + " where H.object_id='" + barcode.replace("'", "''") + "' and D.object_id = H.object_id and D.S = H.history_id";
    String faulty = (dbc.queryOneWord(query)).trim();
    if (faulty.equalsIgnoreCase("T")) setFaulty(true);
  }

  public BarcodeInputPanel2() {
    try {
      buildLayout();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The listener receives barcode and position events from this panel; the no-argument constructor
   * leaves it null, so those events reach no one.
   */
  public BarcodeInputPanel2(ActionListener listener) {
    this.listener = listener;
    try {
      buildLayout();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  GridBagLayout layout = new GridBagLayout();

  /**
   * Places one GridBag row: column 0 holds the left field (spanning two rows), then the prompt,
   * the scan button, the barcode field, the position label, the position field and finally the
   * checkbox panel. The two text fields and the checkbox panel share the spare width through
   * weightx 1.0, and the checkbox panel is a two-row, one-column grid, so the boxes stack.
   */
  private void buildLayout() throws Exception {
    promptLabel.setHorizontalAlignment(SwingConstants.LEFT);
    promptLabel.setHorizontalTextPosition(SwingConstants.LEFT);
    promptLabel.setText("enter barcode");
    this.setLayout(layout);
    scanButton.setMargin(new Insets(0, 1, 0, 1));
    scanButton.setText("scan");
    scanButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        scanBarcode(e);
      }
    });
    barcodeField.setFont(new java.awt.Font("SansSerif", 1, 12));
    barcodeField.addActionListener(new java.awt.event.ActionListener() {      public void actionPerformed(ActionEvent e) {        onBarcodeEntered(e);      }    });    this.setBorder(BorderFactory.createEtchedBorder());    this.setMinimumSize(new Dimension(664, 30));    this.setPreferredSize(new Dimension(664, 30));    
    positionField.addActionListener(new java.awt.event.ActionListener() {      public void actionPerformed(ActionEvent e) {        onPositionEntered(e);      }    });    faultyBox.setText("check if bad");    faultyBox.setForeground(Color.red);        faultyBox.setHorizontalTextPosition(SwingConstants.RIGHT);        faultyBox.addItemListener(new java.awt.event.ItemListener() {                public void itemStateChanged(ItemEvent e) {                    onFaultyToggled(e);                }            });    removePanel.setLayout(removeLayout);    removeBox.setText("Remove piece");    removeBox.setHorizontalTextPosition(SwingConstants.RIGHT);    removeBox.addItemListener(new java.awt.event.ItemListener() {                public void itemStateChanged(ItemEvent e) {                    onRemoveToggled(e);                }            });    removeLayout.setRows(2);    removeLayout.setColumns(1);    
    positionLabel.setHorizontalAlignment(SwingConstants.RIGHT);    positionLabel.setText("and position :");    
    this.add(promptLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 8, 29));    this.add(scanButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 6, 19));    this.add(positionField, new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 116, 25));    
    this.add(removePanel, new GridBagConstraints(6, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 3), 10, -2));
    removePanel.add(faultyBox, null);
    removePanel.add(removeBox, null);
    this.add(leftField, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 178, 23));    this.add(barcodeField, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 116, 25));    this.add(positionLabel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 21));
 }

  /**
   * Opens the configured serial port, or shows an error and stops if it cannot. Otherwise it reads
   * one barcode and closes the port. The field changes only for a non-null reading, but the
   * listener is notified either way, with the reading as command, even when that is null. A scan
   * does not run the faulty lookup.
   */
  void scanBarcode(ActionEvent e) {
    BarcodeReader reader = new BarcodeReader(CenterPrefs.SERIALPORT);
    if (!reader.isPortOK()){      JOptionPane.showMessageDialog(this,"Can't open serial port "+CenterPrefs.SERIALPORT+"\nPlease, go to the preferences panel and check that it is correct.",        "Error",JOptionPane.ERROR_MESSAGE);      return;    }
    barcode = reader.read();
    reader.close();
    if (barcode !=null) barcodeField.setText(barcode);
    if (listener != null)
      listener.actionPerformed(new ActionEvent(this, 0, barcode));
  }

  /**
   * Goes through setBarcode so that typed barcodes get the faulty-history check before the
   * listener sees them.
   */
  void onBarcodeEntered(ActionEvent e) {
    barcode = barcodeField.getText();
    // and now the faulty check
    setBarcode(barcode);
    if (listener != null)
      listener.actionPerformed(new ActionEvent(this, 0, barcode));
  }

  /**
   * Satisfies ActionListener with no behaviour; the panel reacts through the anonymous listeners
   * set up in buildLayout.
   */
  public void actionPerformed(ActionEvent e) {}

  /**
   * The listener gets the raw text, without the "-1" and "-2" mapping that getPosition applies.
   */
  void onPositionEntered(ActionEvent e)
  {
    position = positionField.getText();
    if (listener != null)
      listener.actionPerformed(new ActionEvent(this, 0, position));
  }

  /**
   * Declared after the constructors, but instance initializers run before any constructor body, so
   * these components exist when buildLayout runs.
   */
  JTextField positionField = new JTextField();
    JPanel removePanel = new JPanel();
    JCheckBox faultyBox = new JCheckBox();
    GridLayout removeLayout = new GridLayout();
    JCheckBox removeBox = new JCheckBox();
  JTextField leftField = new JTextField();
  JLabel positionLabel = new JLabel();      
  /**
   * Checking remove writes " " and disables the position field. Unchecking only re-enables the
   * field, so getPosition keeps returning "-2" until the position is retyped.
   */
  void onFaultyToggled(ItemEvent e){    faulty=(e.getStateChange()==ItemEvent.SELECTED);  }  void onRemoveToggled(ItemEvent e){    remove=(e.getStateChange()==ItemEvent.SELECTED);    if (remove){      positionField.setText(" ");      positionField.setEnabled(false);    }    else positionField.setEnabled(true);  }
}
