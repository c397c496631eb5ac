/*
 * Collects the data for replacing one object with another: the barcode of the object to change,
 * the barcode of its replacement, and a date. The barcodes can be typed or read from the serial
 * port. Nothing is pushed to other code; callers pull values through the getters, which read the
 * fields directly and report empty input as "-1" for barcodes or "not known" for the date. The
 * scan buttons and Enter in either field only refresh the cached copies.
 */
package solmerio.swing;

import solmerio.browser.Common.BarcodeReader;
import solmerio.browser.Common.CenterPrefs;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ObjectChangePanel extends JPanel
{

  public JButton getScanNewButton()
  {
    return scanNewButton;
  }
  
  public JTextField getDateField()
  {
    return dateField;
  }

  /**
   * Returns the text as typed, without checking its format; only an empty field is replaced by
   * "not known".
   */
  public String getDate()
  {
    String aux = dateField.getText();
    if (aux.equals("")) return "not known";
    return aux;
  }
  
  public JTextField getNewObjectField()
  {
    return newBarcodeField;
  }
  
  public JButton getScanObjectButton()
  {
    return scanObjectButton;
  }
  
  public JTextField getObjectField()
  {
    return objectField;
  }

  private String objectBarcode;
  
  /**
   * Reads the field each time, so values from scanning, typing or setObjectBarcode are all seen;
   * an empty field gives "-1".
   */
  public String getObjectBarcode() {
    objectBarcode = objectField.getText();
    if (!objectBarcode.equals(""))
      return objectBarcode;
    else
      return "-1";
  }

  /**
   * newBaCo must be non-null. The copy is cached, and the visible field is updated.
   */
  public void setObjectBarcode(String newBaCo)
  {
    objectBarcode = new String(newBaCo);
    objectField.setText(newBaCo);
  }

  private String newBarcode;
  
  /**
   * Same rule as getObjectBarcode: the current field text, or "-1" when it is empty.
   */
  public String getNewBarcode() {
    newBarcode = newBarcodeField.getText();
    if (!newBarcode.equals(""))
      return newBarcode;
    else
      return "-1";
  }

  public void setNewBarcode(String newBaCo)
  {
    newBarcode = new String(newBaCo);
    newBarcodeField.setText(newBaCo);
  }

  private String date;

  public void setDate(String DD)
  {
    date = DD;
    dateField.setText(date);
  }
  
  public ObjectChangePanel()
  {
    try
    {
      buildLayout();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  ActionListener listener;

  JPanel datePanel = new JPanel();
  JTextField dateField = new JTextField();
  GridLayout dateLayout = new GridLayout();
  JPanel newObjectPanel = new JPanel();
  JPanel objectPanel = new JPanel();
  JButton scanNewButton = new JButton();
  JTextField newBarcodeField = new JTextField();
  JLabel newObjectLabel = new JLabel();
  JTextField objectField = new JTextField();
  JLabel objectLabel = new JLabel();
  JButton scanObjectButton = new JButton();
  GridLayout objectLayout = new GridLayout();
  GridLayout columnsLayout = new GridLayout();
  GridBagLayout mainLayout = new GridBagLayout();
  GridLayout newObjectLayout = new GridLayout();
  JLabel dateLabel = new JLabel();

  /**
   * Lays out three equally weighted columns in one GridBag row: the object panel, the new-object
   * panel and the date panel. Each of the first two holds a label, a scan button and a field, in
   * that order. Bevel borders set the two barcode groups apart, and the date panel is anchored
   * west and fills only horizontally.
   */
  private void buildLayout() throws Exception
  {
    this.setLayout(mainLayout);
    this.setBorder(BorderFactory.createEtchedBorder());
    this.setPreferredSize(new Dimension(548, 40));
    columnsLayout.setColumns(3);
    dateLayout.setColumns(3);
    // newObjectPanel uses dateLayout and datePanel uses newObjectLayout. Both keep the default
    // single row, so each panel's components line up side by side whatever column count is set.
    newObjectPanel.setLayout(dateLayout);
    newObjectPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    scanNewButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        scanNewBarcode(e);
      }
    });
    scanNewButton.setText("or scan it");
    newBarcodeField.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onNewFieldChanged(e);
      }
    });
    newBarcodeField.setFont(new java.awt.Font("SansSerif", 1, 12));
    newObjectLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    newObjectLabel.setText("new object :");
    objectField.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onObjectFieldChanged(e);
      }
    });
    objectField.setFont(new java.awt.Font("SansSerif", 1, 12));
    objectPanel.setLayout(objectLayout);
    objectPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    objectLabel.setText("object to change");
    scanObjectButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        scanObjectBarcode(e);
      }
    });
    scanObjectButton.setText("or scan it");
    objectLayout.setColumns(3);
    dateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    dateLabel.setText("date :");
    datePanel.setLayout(newObjectLayout);
    this.add(objectPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), -83, 35));
    objectPanel.add(objectLabel, null);
    objectPanel.add(scanObjectButton, null);
    objectPanel.add(objectField, null);
    this.add(newObjectPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), -53, 35));
    newObjectPanel.add(newObjectLabel, null);
    newObjectPanel.add(scanNewButton, null);
    newObjectPanel.add(newBarcodeField, null);
    this.add(datePanel, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0
      ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, -3, 0, 4), 15, 10));
    datePanel.add(dateLabel, null);
    datePanel.add(dateField, null);
  }


  /**
   * Opens the port named in the preferences; if it cannot be opened, a dialog says so and the
   * field is left untouched. Otherwise one barcode is read, the port is closed, and the field is
   * filled only for a non-null reading. No listener is told.
   */
  void scanNewBarcode(ActionEvent e)
  {
    BarcodeReader reader = new BarcodeReader(CenterPrefs.SERIALPORT);
    if (!reader.isPortOK())
    {
      JOptionPane.showMessageDialog(this,"Can't open serial port "+CenterPrefs.SERIALPORT
                                    +"\nPlease, go to the preferences panel and check that it is correct.",
        "Error",JOptionPane.ERROR_MESSAGE);
      return;
    }
    newBarcode = reader.read();
    reader.close();
    if (newBarcode !=null) newBarcodeField.setText(newBarcode);
  }


  /**
   * Same sequence as scanNewBarcode, but for the object being changed.
   */
  void scanObjectBarcode(ActionEvent e)
  {
    BarcodeReader reader = new BarcodeReader(CenterPrefs.SERIALPORT);
    if (!reader.isPortOK())
    {
      JOptionPane.showMessageDialog(this,"Can't open serial port "+CenterPrefs.SERIALPORT
                                    +"\nPlease, go to the preferences panel and check that it is correct.",
        "Error",JOptionPane.ERROR_MESSAGE);
      return;
    }
    objectBarcode = reader.read();
    reader.close();
    if (objectBarcode !=null) objectField.setText(objectBarcode);
  }

  /**
   * Runs only on Enter. The getters ignore this cache and reread the field.
   */
  void onObjectFieldChanged(ActionEvent e)
  {
    objectBarcode = objectField.getText();
  }
  
  void onNewFieldChanged(ActionEvent e)
  {
    newBarcode = newBarcodeField.getText();
  }
  
  
}
