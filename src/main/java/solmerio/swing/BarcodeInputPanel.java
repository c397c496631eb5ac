/*
 * Shows a one-row bar where a user types a barcode or fills it from a serial-port reader, and can
 * tick a box marking the sample bad. The text field is the source of truth: getBarcode rereads it
 * on every call, and the scan handler writes its result into the field rather than returning it.
 * The checkbox and the checkBad field are kept in step both ways, by setCheckBad and by the item
 * listener. makeReadOnly can later lock the field and hide the scan controls.
 */
package solmerio.swing;

import solmerio.browser.Common.BarcodeReader;
import solmerio.browser.Common.CenterPrefs;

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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * BarcodeInputPanel allows scanning and editing barcodes
 */
public class BarcodeInputPanel extends JPanel implements ActionListener {

	JLabel hintLabel = new JLabel();
	JButton scanButton = new JButton();
	JTextField barcodeField = new JTextField();
	ActionListener listener;
	/**
	 * Mirrors the checkbox; onCheckChanged updates it on each toggle, so isCheckBad needs no
	 * access to the widget.
	 */
	boolean checkBad = false;
	private String barcode;
	private String pendingBarcode;
	JPanel checkPanel = new JPanel();
	JCheckBox badCheckBox = new JCheckBox();
	GridBagLayout mainLayout = new GridBagLayout();
	GridLayout checkLayout = new GridLayout();

	public JButton getScanButton() { return scanButton; }
	public JCheckBox getBadCheckBox() { return badCheckBox; }
	public JTextField getBarcodeField() { return barcodeField; }
	public boolean isCheckBad() { return checkBad; }
	public void setCheckBad(boolean checkBad) { 
		this.checkBad = checkBad;
		this.badCheckBox.setSelected(checkBad);
	}

	public String getBarcode() { 
		barcode = barcodeField.getText();
		// An empty field is reported as the text "-1" rather than "", so callers must treat "-1"
		// as no barcode; whitespace alone is returned as is.
		if(!barcode.equals("")) {
			return barcode;
		}
		return "-1";
	}
	public void setBarcode(String barcode) { 
		// new String(barcode) throws on null, so callers must pass a non-null value; the field is
		// then set to the same characters.
		this.barcode = new String(barcode);
		barcodeField.setText(barcode); 
	}
	/**
	 * The hint is hidden along with the scan button, so once read-only the shown value can only
	 * change through setBarcode.
	 */
	public void makeReadOnly() { 
		barcodeField.setEditable(false); 
		scanButton.setVisible(false);
		hintLabel.setVisible(false);
	}

	//Construct the panel
	public BarcodeInputPanel() {
		try  {
			buildUi();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	//Construct the panel
	public BarcodeInputPanel(ActionListener listener) {
		this.listener = listener;
		try  {
			buildUi();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	//Component initialization
	private void buildUi() throws Exception  {
		hintLabel.setHorizontalAlignment(SwingConstants.LEFT);
		hintLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		hintLabel.setText("enter barcode");

		this.setLayout(mainLayout);
		scanButton.setMargin(new Insets(0,1,0,1));
		scanButton.setText("scan");
		scanButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						onScan(e);
					}
				});
		barcodeField.setFont(new java.awt.Font("SansSerif", Font.BOLD, 12));
		barcodeField.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						onBarcodeEdited(e);
					}
				});
		this.setEnabled(true);
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setMinimumSize(new Dimension(664, 30));
		this.setPreferredSize(new Dimension(664, 30));
		badCheckBox.setText("check if bad");
		badCheckBox.setForeground(Color.red);
		badCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
		badCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				onCheckChanged(e);
			}
		});
		checkPanel.setLayout(checkLayout);
		// GridBag columns 0, 1, 2 and 4 hold the hint, scan button, text field and check panel;
		// only the text field and check panel have horizontal weight, so they absorb any width
		// beyond the 664-pixel preferred size.
		this.add(hintLabel,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 8, 29));
		this.add(scanButton,   new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 6, 19));
		this.add(checkPanel,  new GridBagConstraints(4, 0, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 3), 10, -2));
		checkPanel.add(badCheckBox, null);
		this.add(barcodeField, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 116, 25));
	}                                                           

	void onScan(ActionEvent e) {
		// A new reader is opened on each press, on the port named in CenterPrefs.SERIALPORT, so a
		// port changed in preferences takes effect on the next scan.
		BarcodeReader reader = new BarcodeReader(CenterPrefs.SERIALPORT);
		if(!(reader.isPortOK())) {
			JOptionPane.showMessageDialog(this, "Can't open serial port " + CenterPrefs.SERIALPORT + "\n" +
					"Please, go to the preferences panel and check that it is correct.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The port is closed right after the single read; a null result leaves the field text
		// unchanged, though barcode holds null until getBarcode rereads the field.
		barcode = reader.read();
		reader.close();
		if(barcode != null) {
			barcodeField.setText(barcode);
		}
	}                                                           

	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Fires on Enter in the field; getBarcode rereads the field anyway, so this only refreshes the
	 * cached value.
	 */
	void onBarcodeEdited(ActionEvent e) {
		barcode = barcodeField.getText();
	}

	void onCheckChanged(ItemEvent e) {
		checkBad = (e.getStateChange() == ItemEvent.SELECTED)?true:false;
	}
	
}
