/*
 * Opens a window with tabs for registration, calibration, transfer creation, assembly and
 * connection, and a toolbar above them that only the calibration tab uses. The constructor wires
 * the toolbar into the calibration panel before the tabs are built. A change listener on the tabs
 * shows the toolbar on the calibration tab and drops any menu bar when another tab is chosen.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.Function;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WorkStationFrame extends JFrame {

    JCheckBox menuCheckBox;
    JTabbedPane tabs = new JTabbedPane();
    JPanel registrationPanel = new BulkRegistrationPanel();
    solmerio.tbench.operation.OperationPanel calibrationWorkspace;
    JPanel calibrationPanel = new JPanel();
    JPanel transferPanel = new CreateTransferPanel();
    JPanel connectionPanel = new JPanel();
    JPanel assemblyPanel = new AssemblyPanel();
    BorderLayout borderLayout = new BorderLayout();
    BBToolbar toolbar = new BBToolbar();
	    
    public WorkStationFrame() {

        /**
         *	Get an instance of the calibration operations
	 */
        calibrationWorkspace = new solmerio.tbench.operation.OperationPanel();
        // Replaces the placeholder panel, so the calibration tab shows the operation panel itself.
        calibrationPanel = calibrationWorkspace;
        // The calibration reads barcodes through the scan button of the window's toolbar (shown
        // with the calibration tab); its Quit closes the window.
        calibrationWorkspace.setToolbar(toolbar);
        // Load-file and free-SQL are disabled for this window.
        toolbar.disableButton(toolbar.LOADFILEBUTTON);
        toolbar.disableButton(toolbar.FREESQLBUTTON);
        // Quit closes only this window, through dispose.
        toolbar.setFunction(toolbar.QUITBUTTON, new Function() {
            public void run() { dispose(); }
        });
        // as Transfers > Transfer requests: a read-only session creates no request
        ((CreateTransferPanel) transferPanel).setCreateEnabled(!CenterPrefs.READONLY);
        
        /**
         *  Create tabbed panel
         */
        
        try {
            buildTabs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Shown even if buildTabs failed, since its exception is only printed.
        setVisible(true);
    }
    
    
     /**
     * create tabbed panel
     * @throws Exception
     */
    private void buildTabs() throws Exception {
        this.getContentPane().setLayout(borderLayout);
        this.setTitle("Work Station Window");
        this.setSize(800, 700);
        
        // Registered before any tab is added, so the automatic selection of the first tab also
        // runs onTabChanged and the toolbar starts hidden.
        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                onTabChanged(e);
            }
        });
        
        this.getContentPane().add(toolbar, BorderLayout.NORTH);
        this.getContentPane().add(tabs, BorderLayout.CENTER);
        tabs.add(this.registrationPanel,"Registration");
        // The second tab added, so index 1 in onTabChanged means calibration.
        tabs.add(this.calibrationPanel, "Calibration");
	tabs.add(this.transferPanel,"Create Transfer");
        tabs.add(this.assemblyPanel,"Assembly");
        tabs.add(this.connectionPanel,"Connection");
        
        
    }
    
    void onTabChanged(ChangeEvent e) {
        // the toolbar serves the calibration tab
        toolbar.setVisible(tabs.getSelectedIndex() == 1);
        // A menu bar, if one is set, is removed whenever a tab other than calibration is selected.
        if ((tabs.getSelectedIndex() != 1) && (this.getJMenuBar() != null)) {
            // we got menus and we are leaving calibration table tab
            this.setJMenuBar(null);
        }
    }
}
