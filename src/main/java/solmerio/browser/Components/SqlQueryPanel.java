/*
 * Offers a free SQL query panel. The text in the query field must begin with SELECT; it is then
 * run on a QueryThread, which loads the column names and rows into a SortingTable. bindToolbar
 * links toolbar buttons to small Function classes that run, save, export and print. The static
 * GlobalSettings.queryRunning flag stops a second query from starting while one runs. A toggle
 * button switches the table between horizontal scrolling and fitting all columns.
 */
package solmerio.browser.Components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import solmerio.browser.Common.ButtonBarPanel;
import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.Function;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.ResizeAdapter;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 *        This is the class that allows the user to do a query to the database
 *        to get to know about some entries.  The query is stored in the field above
 *        the results and is limited to SELECT statements only.
 *
 */
public class SqlQueryPanel extends JPanel implements ActionListener
{
    private boolean resizing = false;
    private JTextField queryField = new JTextField();
    private SortingTable resultsTable = new SortingTable();
    private ButtonBarPanel statusBar = new ButtonBarPanel(this, false);
    /**
     * Its label doubles as the action command that actionPerformed tests, so the text tells which
     * mode the next click sets.
     */
    private JButton scrollToggle = new JButton("Use Scroller");
    private boolean allowNonSelect = false;

    public SqlQueryPanel()
    {
        buildLayout();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Enter in the query field starts the query.
        if (e.getSource() == queryField)
        {
            runQuery(true);
        }

        // The command is fixed when the event is made, so changing the label in this branch does
        // not also trigger the next test in the same call.
        if (e.getActionCommand().equals("Use Scroller"))
        {
            scrollToggle.setText("Auto Resize");
            resultsTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
        if (e.getActionCommand().equals("Auto Resize"))
        {
            scrollToggle.setText("Use Scroller");
            resultsTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
    }

    private void buildLayout()
    {
        setLayout(new BorderLayout());

        JPanel ctrl = new JPanel();
        add(ctrl, BorderLayout.NORTH);

        JPanel buttonBarPanel = new JPanel();
        buttonBarPanel.setLayout(new GridLayout(1, 2));
        buttonBarPanel.add(new JLabel("Enter you SQL query in the textfield below."));
        buttonBarPanel.add(scrollToggle);

        ctrl.setLayout(new VerticalFlowLayout());
        ctrl.add(buttonBarPanel);
        ctrl.add(queryField);

        TablePanel tablePanel = resultsTable.getPanel();
        add(tablePanel, BorderLayout.CENTER);
        tablePanel.resizeThePanel();
        tablePanel.addComponentListener(new ResizeAdapter());

        resultsTable.allowReorder(false);

        statusBar.layoutComponents();
        add(statusBar, BorderLayout.SOUTH);
        statusBar.logStatus("Ready.");

        queryField.addActionListener(this);
        scrollToggle.addActionListener(this);
    }

    /**
     * Returns the query text when it passes the check, or the empty string when it is refused.
     * doQuery false only validates, which saveQuery relies on. The text is upper-cased first, so
     * "select" also passes, while an empty field fails.
     */
    private String runQuery(boolean doQuery)
    {
        String ret = "";
        String sql = queryField.getText();
        if (!sql.toUpperCase().startsWith("SELECT") && ! allowNonSelect )
        {
            System.out.println("not a select");
            JOptionPane.showMessageDialog(this,
              "You are only allowed to do a query\nwhich begins with SELECT",
              "Not a select query", JOptionPane.ERROR_MESSAGE);
            return ret;
        }
        else
        {
            if (doQuery)
            {
                QueryThread qt = new QueryThread(sql, this);
                qt.start();
            }
            ret = sql;
        }
    return ret;
    }

    // escapes the characters that are not allowed in an XML attribute value
    private static String escapeXml(String value)
    {
        if (value == null)
        {
            return null;
        }
        // & is replaced first so the & of the entities added afterwards is not escaped again;
        // "a<b" becomes "a&lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Writes the table as XML rows of Column elements with name and value attributes into a file
     * in the installation directory.
     */
    private void exportResults()
    {
        String fileName;
        int i, j, totCol, totRow;
        String curValue;


        if (resultsTable == null)
        {
            return;
        }
        else
        {
            totCol = resultsTable.getColumnCount();
            totRow = resultsTable.getRowCount();

            // Returns early only when both counts are below 1.
            if (totCol < 1 && totRow < 1)
            {
                return;
            }
        }
        // Cancelling the dialog returns null and ends the export.
        fileName = JOptionPane.showInputDialog(null, "Please enter the filename to put the results\n(this will be placed in your installation directory)");
        if (fileName == null)
        {
            return;
        }


        try
        {
            // Opening without append empties any existing file of that name; the writer below then
            // appends the XML.
            FileWriter fw = new FileWriter(CenterPrefs.INST_DIR + File.separator + fileName, false);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

        try
        {
            FileWriter fw = new FileWriter(CenterPrefs.INST_DIR + File.separator + fileName, true);

            PrintWriter pw = new PrintWriter(new BufferedWriter(fw));

            pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            pw.println("<DBFile xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"SolmeRio.xsd\">");
            pw.println("<FreeTable>");

            for (i = 0; i < totRow; i++)
            {
                pw.println("\t<Row>");
                for (j = 0; j < totCol; j++)
                {
                    // Cells are cast to String, and the "<empty>" placeholder is written as
                    // "empty".
                    if (((String)resultsTable.getValueAt(i, j)).equals("<empty>"))
                    {
                        curValue = "empty";
                    }
                    else
                    {
                        curValue = (String)resultsTable.getValueAt(i, j);
                    }
                    pw.println("\t\t<Column name=\"" + escapeXml(resultsTable.getColumnName(j)) + "\" value=\"" + escapeXml(curValue) + "\"/>");

                }
                pw.println("\t</Row>");
            }
            pw.println("</FreeTable>");
            pw.println("</DBFile>");

            pw.close();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /**
     * Appends one tab-separated line of "grabber", the name and the query to SolmeRio.prefs2. The
     * file is opened in append mode before validation, so a refused query or a cancelled name adds
     * nothing to it.
     */
    private void saveQuery()
    {
        String qname, sql;
        try
        {
            FileWriter fw = new FileWriter(CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs2", true);
            PrintWriter pw = new PrintWriter(new BufferedWriter(fw));
            // A refused query yields the empty string, so the user sees the refusal and then the
            // empty-query message.
            sql = runQuery(false);
            if (!sql.equals(""))
            {
                qname = JOptionPane.showInputDialog(null, "Please enter the name of this query");
                if (qname != null && !qname.equals(""))
                {
                    // store the query under the given name
                    pw.println("grabber\t" + qname + "\t" + sql);
                }
            }
            else
            {
                JOptionPane.showMessageDialog(null, "You cannot save an empty query");
            }
            pw.close();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    private void printResults()
    {
        PrinterJob PJ;
        JTable thePrintConstant;

        PJ = PrinterJob.getPrinterJob();
        thePrintConstant = resultsTable.getTable();
        // FIT_WIDTH scales the table to the page width, and the null arguments print no header or
        // footer.
        PJ.setPrintable(thePrintConstant.getPrintable(JTable.PrintMode.FIT_WIDTH, null, null));
        // Cancelling the print dialog prints nothing.
        if (!PJ.printDialog())
        {
            return;
        }
        try
        {
            PJ.print();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * These Function wrappers let the toolbar reach the panel's private methods.
     */
    public class RunAction implements Function {
        public void run() { runQuery(true); }
    }

    public class SaveAction implements Function {
        public void run() { saveQuery(); }
    }

    public class PrintAction implements Function {
        public void run() { printResults(); }
    }

    public class ExportAction implements Function {
        /**
         * Export hands the table data, the query field and the "FreeTable" name to
         * GlobalSettings.exportData.
         */
        public void run() { GlobalSettings.exportData(resultsTable.getData(), queryField, "FreeTable");}
    }

    // registers the export, run, save and print actions with the toolbar
    public void bindToolbar(BBToolbar toolbar)
    {
        toolbar.gotosafemode();

        toolbar.setFunction( toolbar.SAVEBUTTON, new ExportAction());
        toolbar.setFunction( toolbar.RUNQUERYBUTTON, new RunAction());
        toolbar.setFunction( toolbar.ADDBOOKMARKBUTTON, new SaveAction());
        toolbar.setFunction( toolbar.PRINTGRAPHBUTTON, new PrintAction());

        toolbar.enableButton(toolbar.SAVEBUTTON);
        toolbar.enableButton(toolbar.RUNQUERYBUTTON);
        toolbar.enableButton(toolbar.ADDBOOKMARKBUTTON);
        toolbar.enableButton(toolbar.PRINTGRAPHBUTTON);
    }

    /**
     * Runs one query on its own thread so the caller returns while the database works.
     */
    class QueryThread extends Thread
    {
        String sql;
        JPanel parent;

        public void run()
        {
            // A second query is refused while the flag is set; the flag is cleared right after
            // queryWithNames returns.
            if (GlobalSettings.queryRunning)
            {
                JOptionPane.showMessageDialog(parent,
                  "Another Query is already running... This query won't be processed");
                return;
            }
            GlobalSettings.queryRunning = true;

            statusBar.logStatus("processing query ...");
            GlobalSettings.setWaitCursor(true);
            DBConnection conn = DBConnection.getConnection();

            Vector result = conn.queryWithNames(sql);
            GlobalSettings.queryRunning = false;
            // Row 0 holds the column names and is removed before the data rows are handed over; an
            // empty result leaves the previous table as it was.
            if (result.size()>0)
            {
                Vector colNames = (Vector)result.elementAt(0);
                resultsTable.setColumnNames(colNames);
                result.remove(0);
                resultsTable.setResultVector(result);
                resultsTable.repaintPanel();
            }

            // The status and the wait cursor are reset even when no rows came back.
            statusBar.logStatus("ready");

            GlobalSettings.setWaitCursor(false);
        }

        QueryThread(String query, JPanel rent)
        {
            sql = query;
            parent = rent;
        }
    }
}
