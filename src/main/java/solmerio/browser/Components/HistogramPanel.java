/*
 * Turns a query result, a Vector of row Vectors, into a plot: the constructor builds a JAS
 * histogram for the global scope and a ChartPanel for any other scope, and keeps the one it built
 * in view. buildChart never returns null, so after construction exactly one of histogramView and
 * chart is set. The display methods (initChart, resizeToParent, the label setters, savePlot,
 * printPlot) test chart for null and act on whichever plot exists. The wait cursor is shown while
 * the plot is built.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.GlobalSettings;
import hep.analysis.Histogram;
import hep.analysis.HistogramStyle;

import jas.hep.PartitionAdapter;
import jas.hist.JASHist;
import jas.hist.JASHistAxis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The plot of a query result, as the query and bookmark screens show it.
 * The "global" scope (any case) shows the rows as a JAS histogram of the first column, built
 * like HistogramPanel2 builds its histograms; with two axes each row adds the second column as
 * the weight of its first column's bin. Any other scope ("Specific", "specbarcode") draws the
 * rows with a ChartPanel: the space-separated vector of each row against its index, or with two
 * axes the first column against the second.
 * outputType tells what the first column holds: "val" (quality flags, one bin per flag),
 * "tdate" (dates, binned by day) or "number" (numbers; other strings get one bin each).
 */
public class HistogramPanel extends JPanel
{
    private static final String tooltip = "your query results. right-click for options!";
    private static final double SECONDS_PER_DAY = 86400;

    /** The histogram of the global scope; null in the specific scope. */
    public JASHist histogramView = null;

    /** The chart of the specific scope; null in the global scope. */
    private ChartPanel chart = null;

    /** The component that fills the panel: histogramView or chart. */
    private JComponent view;

    //
    // Constructor
    //
    public HistogramPanel(Vector rows, String scope, boolean twoAxes, String outputType)
    {
        GlobalSettings.setWaitCursor(true);
        // The scope is compared without case, so "Global" also builds a histogram; every other
        // value gives a chart.
        if (scope.equalsIgnoreCase("global"))
        {
            histogramView = buildHistogram(rows, twoAxes, outputType);
            view = histogramView;
        }
        else
        {
            chart = buildChart(rows, twoAxes, outputType);
            view = chart;
        }
        setLayout(new BorderLayout());
        setBackground(Color.white);
        add(view, BorderLayout.CENTER);
        GlobalSettings.setWaitCursor(false);
    }

    //
    // Building funcs
    //

    private JASHist buildHistogram(Vector rows, boolean twoAxes, String outputType)
    {
        JASHist jh = new JASHist();
        jh.setBackground(Color.white);
        jh.setDataAreaColor(Color.white);
        jh.setToolTipText(tooltip);
        jh.setShowStatistics(true);

        // The column counts as categories when outputType is "val", or when it is "number" and any
        // non-null first cell is not numeric; for example, the cells "1.5" and "A12" turn the
        // whole column into one bin per string.
        boolean dates = outputType.equalsIgnoreCase("tdate");
        boolean categories = outputType.equalsIgnoreCase("val");
        // a "number" column holding ids or other text is shown one bin per value
        for (int i = 0; i < rows.size() && !dates && !categories; i++)
        {
            String x = cell(rows, i, 0);
            if (x != null && !GlobalSettings.isNumeric(x)) categories = true;
        }
        // Weights need a numeric or date x, so a 2D plot over categories stops here with only a
        // title.
        if (twoAxes && categories)
        {
            jh.setTitle("X-axis must be numeric or date in 2D histograms.");
            return jh;
        }

        // A single histogram receives every row.
        Histogram h = new Histogram("");
        for (int i = 0; i < rows.size(); i++)
        {
            // rows with an empty x, or an empty y in 2D, are skipped
            String x = cell(rows, i, 0);
            // In 1D, y is the constant "1", so the numeric fill below gives each row a weight of
            // 1.
            String y = twoAxes ? cell(rows, i, 1) : "1";
            if (x == null || y == null) continue;
            // The first non-numeric y ends the whole build, and the rows filled so far are not
            // shown.
            if (twoAxes && !GlobalSettings.isNumeric(y))
            {
                jh.setTitle("Y-axis must be a numeric value.");
                return jh;
            }
            if (dates)
            {
                // Only the first ten characters are parsed; a row whose date can't be parsed is
                // skipped.
                Date day = parseDay(x);
                if (day == null) continue;
                // With weights, the day is converted from milliseconds to seconds; for example,
                // local midnight one day after the epoch gives 86400 when the zone is UTC.
                if (twoAxes) h.fill(day.getTime() / 1000.0, Double.parseDouble(y));
                else h.fill(day);
            }
            else if (categories) h.fill(x);
            else h.fill(Double.parseDouble(x), Double.parseDouble(y));
        }
        // Error bars are switched off in the display.
        HistogramStyle hs = new HistogramStyle();
        hs.setShowErrorBars(false);
        h.setStyle(hs);

        /* Wrap this histogram in a DataSource and show it */
        jh.addData(PartitionAdapter.create(h.getPartition(), h.getName())).show(true);
        // the weighted bins of a date column are seconds, as the plotter keeps dates
        if (dates && twoAxes) jh.getXAxis().setAxisType(JASHistAxis.DATE);
        // bars stand on zero, so the lowest bin does not vanish
        jh.getYAxis().setAllowSuppressedZero(false);
        return jh;
    }

    private ChartPanel buildChart(Vector rows, boolean twoAxes, String outputType)
    {
        // No rows give an empty chart; with one axis the rows are handed over unchanged.
        if (rows.size() == 0) return new ChartPanel();
        if (!twoAxes) return new ChartPanel(rows);
        // first column on the x axis, second on the y axis
        Vector xs = new Vector(rows.size());
        Vector ys = new Vector(rows.size());
        for (int i = 0; i < rows.size(); i++)
        {
            xs.addElement(cell(rows, i, 0));
            ys.addElement(cell(rows, i, 1));
        }
        // Null cells are passed on here, whereas the histogram path skips those rows; the flag
        // tells ChartPanel that the x values are dates.
        return new ChartPanel(xs, ys, outputType.equalsIgnoreCase("tdate"));
    }

    private static String cell(Vector rows, int row, int column)
    {
        // Each row must be a Vector with at least column+1 elements, otherwise elementAt throws.
        Object value = ((Vector) rows.elementAt(row)).elementAt(column);
        return value == null ? null : value.toString();
    }

    /** The day of a database date string (yyyy-mm-dd...), or null if it is none. */
    private static Date parseDay(String dateString)
    {
        try
        {
            // Any runtime failure, such as a string shorter than ten characters or a malformed
            // date, yields null.
            return java.sql.Date.valueOf(dateString.substring(0, 10));
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    //
    // Display
    //

    /**
     * Gives the plot the size just set on this panel; call it after setSize.
     */
    public void initChart()
    {
        // The size is read from the panel itself, so a call made before setSize passes the old
        // size on to the plot, which is zero for a panel that was never laid out.
        Dimension size = getSize();
        setPreferredSize(size);
        view.setSize(size);
        // Only the chart needs its bounds computed again after a size change.
        if (chart != null) chart.computeBounds();
        revalidate();
    }

    /**
     * Follows a new size of the parent, set on this panel before the call.
     */
    public void resizeToParent()
    {
        initChart();
        repaint();
    }

    public void setXLabel(String label)
    {
        // On a chart the x label is set as its caption and the y label as its title.
        if (chart != null) chart.setCaption(label);
        else histogramView.getXAxis().setLabel(label);
        repaint();
    }

    public void setYLabel(String label)
    {
        if (chart != null) chart.setTitle(label);
        else histogramView.getYAxis().setLabel(label);
        repaint();
    }

    /**
     * Saves the plot: the chart as an image, the histogram through its own save dialog.
     */
    public void savePlot()
    {
        if (chart != null) chart.saveAsImage();
        else histogramView.saveAs();
    }

    /**
     * Prints the plot after the print dialog.
     */
    public void printPlot()
    {
        if (chart != null)
        {
            chart.printChart();
            return;
        }
        // The histogram is printed by painting the view itself onto a single page.
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new Printable()
        {
            public int print(java.awt.Graphics g, java.awt.print.PageFormat pf, int page)
            {
                // Only page 0 exists.
                if (page > 0) return Printable.NO_SUCH_PAGE;
                Graphics2D g2 = (Graphics2D) g;
                g2.translate(pf.getImageableX(), pf.getImageableY());
                // The scale shrinks the view to fit the printable area but never enlarges it; for
                // example, a 1000x500 view on a 500x700 area gives min(1, 0.5, 1.4) = 0.5.
                double scale = Math.min(1, Math.min(pf.getImageableWidth() / view.getWidth(),
                        pf.getImageableHeight() / view.getHeight()));
                g2.scale(scale, scale);
                view.printAll(g2);
                return Printable.PAGE_EXISTS;
            }
        });
        // Printing starts only when the dialog is confirmed, and a printer failure is printed to
        // the console, not shown to the user.
        if (job.printDialog())
        {
            try
            {
                job.print();
            }
            catch (PrinterException e)
            {
                e.printStackTrace();
            }
        }
    }

} // end HistogramPanel class
