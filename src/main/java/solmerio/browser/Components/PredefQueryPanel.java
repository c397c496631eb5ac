/*
 * Shows a scrollable column of query buttons loaded from the database and, beside it, the result
 * grid of the last query run. A click on a query button normally starts a QueryRunner thread that
 * shows the result panel and stores the returned rows for export. The Delete button arms a
 * one-shot delete mode in which the next query button clicked is removed through
 * QueryButton.saveButtons and the list is reloaded. The toolbar's Update button reloads the
 * buttons, a File command exports the stored rows, and the busy flag stops a second query from
 * starting while one runs.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.ButtonBarPanel;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Predefined queries tab.
 */
public class PredefQueryPanel extends JPanel implements ActionListener
{
    public final static String TITLE = "Choose among pre-defined queries";

    private ButtonBarPanel toolbar;

    private JButton deleteButton, spareButton;

    // number of buttons for query execution
    private static final int maxButtons = 100;

    private QueryButton[] buttonArray = new QueryButton[maxButtons];

    private int buttonCount = 0;

    private JPanel resultPanel, buttonPanel;

    private Vector buttons = new Vector();

    // button labels for scrollable button list
    private static final String updateLabel = "Update", deleteLabel = "Delete button";

    // toolTips
    private static final String executeTooltip = "execute the query composed with the fields", plotTooltip = "window for the result plots of your queries", refreshTooltip = "re-read the button definitions and re-initialize all plots",
            deleteModeTooltip = "delete the next query-button that is pressed";

    /** holds the rows of the last query, its column names as row 0 */
    private Vector selectedQueries = new Vector();

    /**
     * Kept so the next showResult can remove it; the result grid holds one panel at a time.
     */
    private JPanel currentResult = null; // only current one for plotting

    /**
     * deleteMode is true only between a Delete click and the next button click; busy is set while
     * a QueryRunner is working.
     */
    private boolean deleteMode = false, busy = false;

    public void actionPerformed(ActionEvent e)
    {
        // refresh db connection
        DBConnection con = DBConnection.getConnection();
        Object source = e.getSource();
        // Toolbar commands: File exports selectedQueries, Update reloads the buttons.
        if (source == toolbar) {
            String item = e.getActionCommand();
            if (item == "File")
                solmerio.browser.Common.GlobalSettings.exportData(selectedQueries, this, "Data");
            else if (item == updateLabel)
                refreshButtons();
        } else if (source == deleteButton)
            ; // delete mode is toggled below
        // we are deleting one specified button
        else if (deleteMode) { // just delete this button
            // In delete mode the pressed button's index goes to QueryButton.saveButtons with the
            // current list, and the panel is then reloaded from the database.
            QueryButton button = (QueryButton) source;
            QueryButton
                    .saveButtons(buttons, button.index);
            refreshButtons();
        } else
            // execute query
            new QueryRunner((QueryButton) source).start();

        // toggle delete mode on the delete button, leave it on any other button
        deleteMode = (source == deleteButton) && !deleteMode;
        // Example: Delete with the mode off turns it on and colours every query button yellow; the
        // next click on any button, Delete included, turns it off and restores green.
        for (int i = 0; i < buttons.size(); i++)
            ((JButton) buttons.elementAt(i)).setBackground(deleteMode ? Color.yellow : Color.green);
    }

    class QueryRunner extends Thread
    {

        QueryButton button;

        public void run()
        {
            // A runner started while another is busy returns without running its query; the click
            // is not queued.
            if (busy)
                return;
            busy = true;
            toolbar.logStatus("processing query ...");
            // The result is shown before selectedQueries is replaced, so an export in between
            // still gets the previous rows.
            showResult(button.getResultGrid());
            selectedQueries = button.getRowsWithNames();
            busy = false;
        }

        QueryRunner(QueryButton b)
        {
            button = b;
        }

    };

    private void showResult(HistogramPanel2 plotWin)
    {
        toolbar.logStatus("processing query ...");
        // Removing the previous result keeps the 1x1 grid holding a single panel; hiding and
        // showing again makes Swing lay out and repaint it.
        if (currentResult != null)
            resultPanel.remove(currentResult);
        resultPanel.add(currentResult = plotWin);
        resultPanel.setVisible(false);
        resultPanel.setVisible(true);
        toolbar.logStatus("ready.");
    }

    /**
     * delete all buttons and create them again from button vector (gets button descriptions from DB)
     */
    private void refreshButtons()
    {
        // Old buttons leave the panel before the vector is replaced, since only the old vector
        // still refers to them; each new button then gets this listener.
        for (int i = 0; i < buttons.size(); i++)
            buttonPanel.remove((QueryButton) buttons.elementAt(i));
        buttons = QueryButton.loadButtons();
        for (int i = 0; i < buttons.size(); i++) {
            QueryButton curr = (QueryButton) buttons.elementAt(i);
            curr.addActionListener(this);
            buttonPanel.add(curr);
        }
        buttonPanel.setVisible(false);
        buttonPanel.setVisible(true);
    }

    /** initializes buttonPanel and the delete button */
    private JPanel createButtonPanel()
    {
        // One column of maxButtons (100) rows; the scroll pane limits the visible part to 250 by
        // 200 pixels.
        buttonPanel = new JPanel(new GridLayout(maxButtons, 1));
        deleteButton = new JButton(deleteLabel);
        deleteButton.setBackground(Color.red);
        deleteButton.addActionListener(this);
        deleteButton.setToolTipText(deleteModeTooltip);
        JScrollPane sp = new JScrollPane(buttonPanel);
        sp.setPreferredSize(new Dimension(250, 200));
        JPanel result = new JPanel(new BorderLayout());
        result.add(deleteButton, BorderLayout.NORTH);
        result.add(sp, BorderLayout.CENTER);
        return result;
    }

    /** initializes resultPanel */
    private JPanel createResultPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // grid will be expanded if window size gets bigger
        resultPanel = new JPanel(new GridLayout(1, 1));
        resultPanel.setBackground(Color.white);
        resultPanel.setToolTipText(plotTooltip);
        JScrollPane sp = new JScrollPane(resultPanel);
        panel.add(sp, BorderLayout.CENTER);
        return panel;
    }

    public PredefQueryPanel()
    {
        setLayout(new BorderLayout());

        toolbar = new ButtonBarPanel(this);
        toolbar.addButton(updateLabel, refreshTooltip, Color.yellow);
        toolbar.layoutComponents();

        add(createButtonPanel(), BorderLayout.WEST);
        add(createResultPanel(), BorderLayout.CENTER);
        add(toolbar, BorderLayout.SOUTH);
        // Buttons are loaded only after createButtonPanel has created buttonPanel.
        refreshButtons();

        setSize(800, 500);
        setVisible(true);
        toolbar.logStatus("PredefQueries ready.");
    }

    public static void main(String args[])
    { // set frame for buttongrid here
        // Exits with -1 if startAndLogOn returns false; closing the window closes the shared
        // connection before exiting with 0.
        if (!BrowserFrame.startAndLogOn(args)) System.exit(-1);
        JFrame frame = new JFrame();
        frame.setTitle(TITLE);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                DBConnection.getConnection().close();
                System.exit(0);
            }
        });
        Container content = frame.getContentPane();
        content.setLayout(new BorderLayout());
        content.add(new PredefQueryPanel(), BorderLayout.CENTER);
        frame.setSize(800, 500);
        frame.setVisible(true);
    }
}
