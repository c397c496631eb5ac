/*
 * Shows a prompt, a barcode field and an optional scan button in one row. Each barcode entered
 * with Enter or read from the serial port goes to an optional listener, as the command string of
 * an event whose source is this panel. When the button is hidden, the prompt text mentions
 * scanning instead. isPositionFaulty consults the database about whatever barcode is currently in
 * the field.
 */
package solmerio.swing;

import solmerio.browser.Common.BarcodeReader;
import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BarcodeScanPanel extends JPanel implements Serializable, ActionListener
{

  /**
   * GridLayout's default single row takes precedence over the column count, so the two or three
   * components sit side by side.
   */
  GridLayout layout = new GridLayout();
  JLabel promptLabel = new JLabel();
  JButton scanButton = new JButton();
  JTextField barcodeField = new JTextField();
  ActionListener listener;
  private boolean showScanButton = true;

  public JButton getScanButton()
  {
    return scanButton;
  }

  /**
   * Starts a serial-port scan rather than blanking the field; the text changes only when the
   * reader returns a barcode.
   */
  public void clear(){    scanBarcode(null);  }
  
  public void setInputEnabled(boolean enabled)
  {
    this.scanButton.setEnabled(enabled);
    this.barcodeField.setEnabled(enabled);
  }

  public JTextField getBarcodeField()
  {
    return barcodeField;
  }
  
  private String barcode;

  /**
   * Empty text is reported as "-1". isPositionFaulty uses this value, so an empty field looks up
   * object "-1".
   */
  public String getBarcode() {
    barcode = barcodeField.getText();
    if (!barcode.equals(""))
      return barcode;
    else
      return "-1";
  }
  
  /**
   * Takes the position column of the object's newest history row, the one with the highest
   * history_id for that object_id. Answers true only when that value reads "faulty" after
   * trimming, in any case.
   */
  public boolean isPositionFaulty(){
    String query ="select H.position from (select object_id, max(history_id) S from history group by object_id) D, history H"+
      " where H.object_id='"+getBarcode().replace("'", "''")+"' and H.object_id=D.object_id and D.S=H.history_id";
    DBConnection dbc = DBConnection.getConnection();
    String pos=dbc.queryOneWord(query);
    if (pos.trim().equalsIgnoreCase("faulty")) return true;
    return false;
  }

  public void setBarcode(String barcode) {
    this.barcode = new String(barcode);
    barcodeField.setText(barcode);
  }

  public BarcodeScanPanel()
  {
    listener = null;
    showScanButton = true;
    try
    {
      buildLayout();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public BarcodeScanPanel(ActionListener listener)
  {
    this.listener = listener;
    showScanButton = true;
    try
    {
      buildLayout();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * With showScanButton false the button is never added, yet getScanButton and setInputEnabled
   * still act on it.
   */
  public BarcodeScanPanel(ActionListener listener, boolean showScanButton)
  {
    this.listener = listener;
    this.showScanButton = showScanButton;
    try
    {
      buildLayout();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void buildLayout() throws Exception
  {
    promptLabel.setText("enter barcode");
    layout.setColumns(3);
    this.setLayout(layout);
    scanButton.setText("or scan it");
    scanButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        scanBarcode(e);
      }
    });
    barcodeField.setFont(new java.awt.Font("SansSerif", 1, 12));
    barcodeField.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onBarcodeEntered(e);
      }
    });
    this.setBorder(BorderFactory.createEtchedBorder());
    this.add(promptLabel, null);
    this.add(barcodeField, null);
    if (showScanButton) this.add(scanButton, null);
    else promptLabel.setText(promptLabel.getText() + " (or scan it)");
  }

  /**
   * Notifies the listener only when the reader returned a non-null barcode. A port that cannot be
   * opened shows a dialog and leaves field and listener untouched.
   */
  void scanBarcode(ActionEvent e)
  {
        BarcodeReader reader = new BarcodeReader(CenterPrefs.SERIALPORT);
            if (!reader.isPortOK()){
  		JOptionPane.showMessageDialog(this,"Can't open serial port "+CenterPrefs.SERIALPORT
                                              +"\nPlease, go to the preferences panel and check that it is correct.",
                                              "Error",JOptionPane.ERROR_MESSAGE);
                return;
            }
	    barcode = reader.read();
            reader.close();
            if (barcode !=null){
              barcodeField.setText(barcode);
              if (listener !=null) listener.actionPerformed(new ActionEvent(this,0,barcode));  
            }
  }

  /**
   * Without a listener the typed text is not cached, but getBarcode rereads the field, so the
   * value is still available.
   */
  void onBarcodeEntered(ActionEvent e)
  {
    if (listener == null) return;
    barcode = barcodeField.getText();
    listener.actionPerformed(new ActionEvent(this, 0, barcode));
  }

  public void actionPerformed(ActionEvent e) {    }
  
  /**
   * Forwards the text only when a listener exists and the field is non-empty.
   */
  void onFieldClicked(MouseEvent e)
  {
    if (listener == null) return;
    barcode = barcodeField.getText();
    if (!barcode.equals(""))
      listener.actionPerformed(new ActionEvent(this, 0, barcode));
  }

}
