/*
 * Offers a pair of combo boxes, both filled from the sorted center list, for picking a From and a
 * To center. Any change in either box is reported to one registered listener as an event whose
 * source is the panel. The allCenters flag must be set before buildUi runs, because it decides
 * which prefix the lists get; both constructors keep that order. The getters return the selected
 * item of each box as a String.
 */
package solmerio.browser.Components;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CenterRangePanel extends JPanel implements ActionListener{
    /**
     * Panel to allow the selection of a range of Centers
     */
    GridLayout gridLayout = new GridLayout();
    JPanel filterPanel = new JPanel();
    solmerio.browser.Common.DbComboBox fromCenter = new solmerio.browser.Common.DbComboBox("From");
    JLabel fromLabel = new JLabel();
    solmerio.browser.Common.DbComboBox toCenter = new solmerio.browser.Common.DbComboBox("To");
    JLabel toLabel = new JLabel();
    /**
     * Defaults to true, so the no-argument constructor loads the lists with the "*" prefix; it is
     * read only once, in buildUi.
     */
    private boolean allCenters = true;
    /**
     * Single receiver: setListener replaces any earlier one, and while it is null nothing is
     * forwarded.
     */
    private ActionListener listener;
    
    public String getFromCenter(){
        return (String)this.fromCenter.getSelectedItem();
    }
    
    public void setFromEnabled(boolean flag)
    {
	fromCenter.setEnabled(flag);
    }

    public void setToEnabled(boolean flag)
    {
	toCenter.setEnabled(flag);
    }
    
    public String getToCenter(){
        return (String)this.toCenter.getSelectedItem();
    }

    public void focusToCenter()
    {
	toCenter.requestFocus();
    }
    
      public void setFromCenter(String setCenter)
    {	
        fromCenter.setSelectedItem(setCenter);
    }
    
    public CenterRangePanel() {
        try {
            buildUi();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public CenterRangePanel(boolean allCenters){
        // Assigned before buildUi so the prefix choice takes effect; a failure in buildUi is only
        // printed, which leaves a partly built panel.
        this.allCenters = allCenters;
         try {
            buildUi();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
     public void setListener(ActionListener l) {
   		listener = l;
        }

    public void actionPerformed(ActionEvent e){
        Object auxOb= e.getSource();
        // Both boxes register this panel in buildUi, so only their events are forwarded. The new
        // event carries the panel as source, id 0 and command "none", so the receiver reads the
        // values through the getters.
        if(auxOb == this.fromCenter ||auxOb == this.toCenter ){
            if(this.listener!=null){
                // Just to raise an event...
                ActionEvent ae = new ActionEvent(this, 0, "none");
                this.listener.actionPerformed(ae);
            }
        }
    }
     
     private void buildUi() throws Exception {
        // A one-cell grid, so the inner panel holding label, box, label, box fills the whole
        // panel.
        this.setLayout(gridLayout);
        gridLayout.setRows(1);
        gridLayout.setColumns(1);
        fromLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fromLabel.setText("From:");
	toLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	toLabel.setText("To:");
              
        this.fromCenter.setPreferredSize(new java.awt.Dimension(150,24));
        this.toCenter.setPreferredSize(new java.awt.Dimension(150,24));

	this.add(filterPanel, null);
	this.filterPanel.add(fromLabel, null);
        this.filterPanel.add(this.fromCenter, null);
	this.filterPanel.add(toLabel ,null);
        this.filterPanel.add(this.toCenter, null);
	
        
        String auxStr;
        // "*" is passed as the prefix when all centers are allowed, otherwise null.
        if(allCenters == true)
            auxStr = "*";
        else
            auxStr = null;

        this.fromCenter.loadQueryWithPrefix(auxStr,"select center from center_description order by center");
        this.toCenter.loadQueryWithPrefix(auxStr,"select center from center_description order by center");

        // Listeners are registered after the lists are loaded, so selection changes made while
        // filling them are not forwarded.
        this.fromCenter.addActionListener(this);
        this.toCenter.addActionListener(this);
        
    }
}
