/*
 * Shows an 800x600 window with three tabs, Workflow, Schedule and Paths, each holding an empty
 * panel. When it is built with a checkbox, closing the window clears that checkbox, so the box can
 * stand for whether the window is open.
 */
package solmerio.browser.Components;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DescriptionFrame extends JFrame
{
    JCheckBox ownerCheckBox;
    JPanel contentPane;
    JTabbedPane tabbedPane = new JTabbedPane();
    JPanel workflowPanel = new JPanel();
    JPanel schedulePanel = new JPanel();
    JPanel pathsPanel = new JPanel();
    BorderLayout pageLayout = new BorderLayout();
    
    private void buildLayout() throws Exception
    {
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(pageLayout);
        this.setSize(new Dimension(800, 600));
        this.setTitle("CMS Tracker DataBase Project Description");
        // Closing is routed to onWindowClosing. The default close operation of a JFrame hides the
        // window, so the same frame can be shown again later.
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                onWindowClosing(e);
            }
        });
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.add(workflowPanel, "Workflow");
        tabbedPane.add(schedulePanel, "Schedule");
        tabbedPane.add(pathsPanel, "Paths");
    }
        
    /**
     * The checkbox may be null, which is also what the no-argument constructor leaves, and closing
     * then changes nothing. Layout exceptions are printed and swallowed, so a failure leaves a
     * partly built frame rather than aborting construction.
     */
    public DescriptionFrame(JCheckBox ownerCheckBox)
    {
        this.ownerCheckBox = ownerCheckBox;
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try
        {
            buildLayout();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public DescriptionFrame()
    {
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try
        {
            buildLayout();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    void onWindowClosing(WindowEvent e)
    {
        if (ownerCheckBox != null)
            ownerCheckBox.setSelected(false);
    }
}
