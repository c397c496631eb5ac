package solmerio.browser.Components;

import solmerio.browser.Common.GlobalSettings;
import hep.analysis.Histogram;
import hep.analysis.HistogramStyle;

import jas.hep.PartitionAdapter;
import jas.hist.DataSource;
import jas.hist.JASHist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 *
 * This is a GUI panel displaying a histogram
 * in a JPanel taken from the hist package.
 * Check incoming rows to see what data type might be suitable.
 * This guy spits out a standard Component.
 *
 */
public class HistogramPanel2 extends JPanel
{
    private static final String tooltip = "your query results. right-click for options!";

    //
    // Utilities
    //
    // This is for internal conversion between date and double
    private static final double epochDays = toDays("2001-01-01 00:00:00.0"); // time origin

    /**
     * Reads only the first 10 characters as yyyy-mm-dd and drops the time. Any failure, including
     * a shorter string, returns null.
     */
    private static Date parseDate(String dateString)
    {
        Date date = null;
        try
        {
            date = java.sql.Date.valueOf(dateString.substring(0, 10));
        }
        catch (Exception e)
        { // nothing to do, dateString not date string
        }
        return date;
    } // this function relies on string input same format as used by the database

    /**
     * Reads fixed positions of "yyyy-mm-dd hh", ignores minutes and counts every month as 30.44
     * days. For example, "2001-03-02 12:00:00" gives 24014 * 30.44 + 1 + 0.5 - 730925.28 = 62.38,
     * where the calendar gives 60.5. Shorter strings or non-digits throw.
     */
    private static double toDays(String dateString)
    { // hopes the input string has the same format as used by the database
        double days;
        int year = Integer.parseInt(dateString.substring(0, 4));
        int month = Integer.parseInt(dateString.substring(5, 7)) - 1;
        int day = Integer.parseInt(dateString.substring(8, 10)) - 1;
        int hour = Integer.parseInt(dateString.substring(11, 13));
        days = ((year * 12) + month) * 30.44 + day + hour / 24.;
        days -= epochDays;
        return days;
    }

    //
    // Building funcs
    //

    private JComponent buildHistogram(int dim, Vector results)
    { // builds a Histogram from the first X and Y axis columns found in results
        // record types for first values
        boolean numeric[] = new boolean[5];
        // The array of 5 allows at most five columns, and more columns throw. Column types are
        // taken from the first row only, and later rows are assumed to match.
        boolean date_x = false;

        Histogram h = new Histogram("");
        HistogramStyle hs = new HistogramStyle();
        java.lang.Object firstValue;

        int nresults = results.size();
        if (nresults > 0)
        { // determine types of first record
            Vector firstResult = (Vector)results.elementAt(0);
            for (int i=0; i<dim; i++)
            {
                firstValue = firstResult.elementAt(i);
                if (firstValue == null) return(messagePanel("First line of values must not contain <empty>."));
                numeric[i] = !GlobalSettings.isNonNumeric(firstValue.toString());
            }
            date_x=(parseDate(((Vector)results.elementAt(0)).elementAt(0).toString()) != null);
        }
        // sanity checks
        if (dim > 1 && numeric[1] == false)
            return messagePanel("Y-axis must be a numeric value.");
        if (dim > 1 && date_x == false && numeric[0] == false)
            return messagePanel("X-axis must be numeric or date in 2D histograms.");

        // fill histogram
        for (int i = 0; i < nresults; i++)
        {
            // Cells are cast to String. Rows with a null x, or a null y in 2D, are skipped.
            String xString = (String)((Vector)results.elementAt(i)).elementAt(0);
            if (xString != null)
            {
                if (dim>1)
                { // 2-dim histogram
                    String yString = (String)((Vector)results.elementAt(i)).elementAt(1);
                    if (yString != null)
                    {
                        float yFloat = Float.valueOf(yString).floatValue();
                        if (numeric[0] == true)
                        { // x is numeric
                            h.fill(Float.valueOf(xString).floatValue(), yFloat);
                        }
                        else
                        { // x is date
                            // In 2D a non-numeric x is read as a date by toDays, so it needs the
                            // hour field.
                            h.fill(toDays(xString), yFloat);
                        }
                    }
                }
                else
                { // 1-dim histogram
                    if (numeric[0] == true)
                    { // x is numeric
                        h.fill(Float.valueOf(xString).floatValue());
                    }
                    else
                    {  // x is date or string
                        if (date_x) h.fill(parseDate(xString));
                        else h.fill(xString);
                    }
                }
            }
        } // for nres
        hs.setShowErrorBars(false);
        h.setStyle(hs);

        /* Wrap this histogram in a DataSource */
        DataSource myHistogram = PartitionAdapter.create(h.getPartition(), h.getName());

        /* And fill the Panel with the JAS Component that displays this DataSource  */
        JASHist jh = new JASHist();
        jh.addData( myHistogram ).show(true);
        jh.setBackground(Color.white);
        jh.setDataAreaColor(Color.white);
        jh.setToolTipText(tooltip);

        jh.setShowStatistics(true);

        // Test adding something to Function menu
        JMenu functions = new JMenu("Roman-funcs");
        functions.add(new JMenuItem("func1"));
        functions.add(new JMenuItem("func2"));
        functions.add(new JSeparator());
        functions.add(new JMenuItem("funcA"));
        functions.add(new JMenuItem("funcB"));
        // These menu items have no listeners attached.
        jh.fillFunctionMenu(functions);

        return(jh);
    }

    private JComponent buildCurve(Vector results)
    {
        return(messagePanel("Curve drawing not yet implemented."));
        // Not yet implemented
    }

    private JPanel messagePanel(String text)
    {
        // false turns off double buffering. The 1x1 grid makes the centered label fill the panel.
        JPanel messagePanel = new JPanel(false);
        JLabel message = new JLabel(text);
        message.setHorizontalAlignment(JLabel.CENTER);
        messagePanel.setLayout(new GridLayout(1, 1));
        messagePanel.add(message);
        messagePanel.setBackground(Color.white);
        return(messagePanel);
    }

    //
    // Constructor
    //
    // Inputs: vector of rows with same number of columns
    //                 allowCurve==true returns XY graph if there are 2 columns and numeric
    //                 allowCurve==false returns 1D hist even if there are 2 columns and numeric
    //
    public HistogramPanel2(Vector results, boolean allowCurve)
    {
        JComponent histogramOrMessage=null;

        GlobalSettings.setWaitCursor(true);

        int nresults = results.size();
        int dim=0;
        // The column count comes from the first row only.
        if (nresults > 0) dim = ((Vector)results.elementAt(0)).size();
        // just check first record

        //
        // Choose a suitable histogram
        //
        if (nresults==0)
        {
            histogramOrMessage = messagePanel("empty result set.");
        }
        else if (nresults==1)
        {
            // A single row is shown as text of its joined values instead of a histogram.
            histogramOrMessage = messagePanel(GlobalSettings.joinValues(results.elementAt(0)));
        }
        else if (dim==2 && allowCurve)
        {
            histogramOrMessage = buildCurve(results);
        }
        else
        {
            histogramOrMessage = buildHistogram(dim, results);
        }

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;

        setLayout(new BorderLayout());
        add(histogramOrMessage, BorderLayout.CENTER);

        GlobalSettings.setWaitCursor(false);
    }

} // end HistogramPanel2 class
