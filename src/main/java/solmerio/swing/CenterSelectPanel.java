/*
 * Offers three drop-downs, From, To and By, filled with the distinct center names from the
 * center_description table when the panel is built. Getters return the chosen name in upper case,
 * and setters select an entry by matching an existing item exactly. Because the database query
 * runs in the constructor, DBConnection.getConnection() must be usable before this panel is
 * created.
 */
package solmerio.swing;

import solmerio.db.connect.DBConnection;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class CenterSelectPanel extends JPanel implements ActionListener{
    GridLayout gridLayout = new GridLayout();
    JLabel fromLabel = new JLabel();
    private String selectedCenter;
    JComboBox fromCombo = new JComboBox();
    JLabel toLabel = new JLabel();
    JComboBox toCombo = new JComboBox();
    JLabel byLabel = new JLabel();
    JComboBox byCombo = new JComboBox();
    Border etchedBorder;
    TitledBorder titledBorder;

	public void actionPerformed(ActionEvent event) {
	}
	
	/**
	 * Only the three combos are toggled; the labels and the panel itself keep their state.
	 */
	public void setEnabled(boolean state) {
		fromCombo.setEnabled(state);
		toCombo.setEnabled(state);
		byCombo.setEnabled(state);
	}
	
	public void setFromEnabled(boolean state) {
		fromCombo.setEnabled(state);
	}
	
	/**
	 * A combo's first added item becomes selected automatically, so this works once any center was
	 * loaded, but throws when the query returned no rows.
	 */
	public String getFrom() { return fromCombo.getSelectedItem().toString().toUpperCase(); }
	public String getTo() { 
		// To starts with no selection, so an unchosen To reads as "" instead of throwing like
		// getFrom and getBy.
		if(toCombo.getSelectedIndex() < 0) {
			return "";
		}
		return toCombo.getSelectedItem().toString().toUpperCase();
	}
	public String getBy() { return byCombo.getSelectedItem().toString().toUpperCase(); }
	/**
	 * A non-editable JComboBox ignores values that are not among its items, so a name differing
	 * only in case leaves the selection unchanged.
	 */
	public void setBy(String by) { byCombo.setSelectedItem(by); }
	public void setTo(String to) { toCombo.setSelectedItem(to); }
	public void setFrom(String from) { fromCombo.setSelectedItem(from); }
    //Construct the panel
    public CenterSelectPanel() {
        try  {
            buildUi();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

    }
    
    private void loadCenters() {
		Vector centers = DBConnection.getConnection().queryOneColumn("select distinct center from center_description");
		for(int i = 0; i < centers.size(); i++) {
			String name = (String)centers.get(i);
			// CONVEYOR is offered under By only, never as a From or To center.
			if(!name.equals("CONVEYOR")) {
				fromCombo.addItem(name);
				toCombo.addItem(name);
			}
			byCombo.addItem(name);
		}
		// Clearing here, after the items were added, undoes the automatic selection of the first
		// To item, so the user must pick one.
		toCombo.setSelectedIndex(-1);
	}

    //Component initialization
    private void buildUi() throws Exception  {
    	loadCenters();
        etchedBorder = BorderFactory.createEtchedBorder(Color.white,new Color(149, 150, 149));
        titledBorder = new TitledBorder(etchedBorder,"centers");

        fromLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fromLabel.setText("From:");
        gridLayout.setColumns(8);
        toLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        toLabel.setText("To:");
        byLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        byLabel.setText("By:");
        this.add(fromLabel, null);
        this.add(fromCombo, null);
        this.add(toLabel, null);
        this.add(toCombo, null);
        this.add(byLabel, null);
        this.add(byCombo, null);
    }

}
