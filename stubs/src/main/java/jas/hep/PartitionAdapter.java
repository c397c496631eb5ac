// Stand-in for the JAS adapter between the hep.analysis library and the jas.hist plotter: shows a
// histogram's partition as a data source that JASHist can draw.
package jas.hep;

import hep.analysis.HistogramStyle;
import hep.analysis.Partition;
import jas.hist.DataSource;
import jas.hist.HasStatistics;
import jas.hist.HasStyle;
import jas.hist.JASHist1DHistogramStyle;
import jas.hist.JASHistStyle;
import jas.hist.Rebinnable1DHistogramData;
import jas.hist.Statistics;

/**
 * A one-dimensional binned data source over a partition. Strings are drawn one bin per category,
 * labelled with it; integers and dates close together one bin per value; other values in bins
 * that the plotter may change.
 */
public class PartitionAdapter implements Rebinnable1DHistogramData, HasStatistics, HasStyle {
    private final Partition partition;
    private final String title;
    private final JASHist1DHistogramStyle style = new JASHist1DHistogramStyle();

    private PartitionAdapter(Partition partition, String title) {
        this.partition = partition;
        this.title = title;
        HistogramStyle hs = partition.getStyle();
        style.setShowErrorBars(hs == null || hs.getShowErrorBars());
    }

    /** Returns a data source showing the partition under the given title. */
    public static DataSource create(Partition partition, String title) {
        return new PartitionAdapter(partition, title);
    }

    public String getTitle() {
        return title;
    }

    public double[][] rebin(int bins, double min, double max, boolean wantErrors, boolean hurry) {
        double[] contents = partition.bin(bins, min, max);
        if (!wantErrors) {
            return new double[][] {contents};
        }
        return new double[][] {contents, partition.binErrors(bins, min, max)};
    }

    public double getMin() {
        return partition.getMin();
    }

    public double getMax() {
        return partition.getMax();
    }

    public int getBins() {
        return partition.getBins();
    }

    /** Bins of one category, integer or day are kept; other bins the plotter may change. */
    public boolean isRebinnable() {
        return !partition.hasUnitBins();
    }

    /** The plotter's axis type; the partition keeps dates in seconds, as the plotter wants them. */
    public int getAxisType() {
        switch (partition.getType()) {
            case Partition.DATES:
                return DataSource.DATE;
            case Partition.STRINGS:
                return DataSource.STRING;
            default:
                return DataSource.DOUBLE;
        }
    }

    public String[] getAxisLabels() {
        return partition.getType() == Partition.STRINGS ? partition.getCategories() : null;
    }

    public JASHistStyle getStyle() {
        return style;
    }

    /** Entries for every partition; mean and RMS for numbers only. */
    public Statistics getStatistics() {
        return new Statistics() {
            public String[] getStatisticNames() {
                if (partition.getType() == Partition.NUMBERS) {
                    return new String[] {"Entries", "Mean", "RMS"};
                }
                return new String[] {"Entries"};
            }

            public double getStatistic(String name) {
                switch (name) {
                    case "Entries":
                        return partition.getEntries();
                    case "Mean":
                        return partition.getMean();
                    case "RMS":
                        return partition.getRms();
                    default:
                        return Double.NaN;
                }
            }
        };
    }
}
