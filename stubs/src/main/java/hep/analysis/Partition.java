// Stand-in for the hep.analysis library: the filled values of a one-dimensional histogram and
// their binning.
package hep.analysis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Keeps every filled value with its weight, so the values can be binned over any range. The first
 * fill decides what the values are: numbers, dates (kept as seconds since 1970) or strings (kept
 * as the index of their category, in order of first appearance). The default binning is chosen
 * from the data:
 * <ul>
 * <li>numbers: one bin per integer when all values are integers less than 100 apart, otherwise
 * about the square root of the number of entries (5 to 100) bins of a round width;</li>
 * <li>dates: one bin per day when the dates are less than 100 days apart, otherwise bins of a
 * whole number of days; each day's midnight sits in the middle of its bin;</li>
 * <li>strings: one bin per category, bin i covering [i, i+1).</li>
 * </ul>
 * The partition also carries the histogram's style, so that whoever draws it can follow it.
 */
public class Partition implements Serializable {
    public static final int NUMBERS = 1;
    public static final int DATES = 2;
    public static final int STRINGS = 3;

    private static final double DAY = 86400;

    private int type;
    private double[] values = new double[16];
    private double[] weights = new double[16];
    private int entries;
    private final List<String> categories = new ArrayList<>();
    private HistogramStyle style;

    // The default binning, worked out again after each fill when it is asked for.
    private boolean binningValid;
    private int bins;
    private double min;
    private double max;
    private boolean unitBins;

    void fill(double x, double weight) {
        setType(NUMBERS);
        add(x, weight);
    }

    void fill(Date date, double weight) {
        setType(DATES);
        add(date.getTime() / 1000.0, weight);
    }

    void fill(String category, double weight) {
        setType(STRINGS);
        int index = categories.indexOf(category);
        if (index < 0) {
            index = categories.size();
            categories.add(category);
        }
        add(index, weight);
    }

    private void setType(int newType) {
        if (type == 0) {
            type = newType;
        }
        else if (type != newType) {
            throw new IllegalArgumentException("A histogram holds values of one kind only");
        }
    }

    private void add(double x, double weight) {
        if (entries == values.length) {
            values = Arrays.copyOf(values, 2 * entries);
            weights = Arrays.copyOf(weights, 2 * entries);
        }
        values[entries] = x;
        weights[entries] = weight;
        entries++;
        binningValid = false;
    }

    /** Forgets every filled value. */
    void clear() {
        type = 0;
        entries = 0;
        categories.clear();
        binningValid = false;
    }

    void setStyle(HistogramStyle style) {
        this.style = style;
    }

    /** The histogram's style, or null if none was set. */
    public HistogramStyle getStyle() {
        return style;
    }

    /** NUMBERS, DATES or STRINGS; NUMBERS while nothing was filled. */
    public int getType() {
        return type == 0 ? NUMBERS : type;
    }

    public int getEntries() {
        return entries;
    }

    /** The categories of a partition of strings, bin i holding the i-th one. */
    public String[] getCategories() {
        return categories.toArray(new String[0]);
    }

    /** The weighted mean of the values. */
    public double getMean() {
        double sum = 0;
        double sumW = 0;
        for (int i = 0; i < entries; i++) {
            sum += weights[i] * values[i];
            sumW += weights[i];
        }
        return sumW == 0 ? 0 : sum / sumW;
    }

    /** The weighted root mean square deviation of the values from their mean. */
    public double getRms() {
        double mean = getMean();
        double sum = 0;
        double sumW = 0;
        for (int i = 0; i < entries; i++) {
            sum += weights[i] * (values[i] - mean) * (values[i] - mean);
            sumW += weights[i];
        }
        return sumW == 0 ? 0 : Math.sqrt(Math.abs(sum / sumW));
    }

    /** The number of bins of the default binning. */
    public int getBins() {
        computeBinning();
        return bins;
    }

    /** The lower edge of the default binning. */
    public double getMin() {
        computeBinning();
        return min;
    }

    /** The upper edge of the default binning. */
    public double getMax() {
        computeBinning();
        return max;
    }

    /**
     * Whether the default binning gives each distinct value a bin of its own: one bin per
     * category, per integer or per day. Such bins are best kept as they are.
     */
    public boolean hasUnitBins() {
        computeBinning();
        return unitBins;
    }

    /**
     * The sum of the weights in each of the given number of equal bins over [from, to). Values
     * outside the range are not counted.
     */
    public double[] bin(int binCount, double from, double to) {
        double[] contents = new double[binCount];
        for (int i = 0; i < entries; i++) {
            int b = binIndex(values[i], binCount, from, to);
            if (b >= 0) {
                contents[b] += weights[i];
            }
        }
        return contents;
    }

    /** The statistical error of each bin of {@link #bin}: the root of the sum of squared weights. */
    public double[] binErrors(int binCount, double from, double to) {
        double[] errors = new double[binCount];
        for (int i = 0; i < entries; i++) {
            int b = binIndex(values[i], binCount, from, to);
            if (b >= 0) {
                errors[b] += weights[i] * weights[i];
            }
        }
        for (int b = 0; b < binCount; b++) {
            errors[b] = Math.sqrt(errors[b]);
        }
        return errors;
    }

    private static int binIndex(double x, int binCount, double from, double to) {
        if (binCount <= 0 || !(to > from) || x < from || x >= to) {
            return -1;
        }
        return Math.min(binCount - 1, (int) ((x - from) / (to - from) * binCount));
    }

    private void computeBinning() {
        if (binningValid) {
            return;
        }
        binningValid = true;
        unitBins = true;
        if (entries == 0) {
            bins = 1;
            min = 0;
            max = 1;
            return;
        }
        if (type == STRINGS) {
            bins = categories.size();
            min = 0;
            max = bins;
            return;
        }
        double lo = values[0];
        double hi = values[0];
        boolean integers = true;
        for (int i = 0; i < entries; i++) {
            lo = Math.min(lo, values[i]);
            hi = Math.max(hi, values[i]);
            integers &= values[i] == Math.rint(values[i]);
        }
        int wanted = Math.max(5, Math.min(100, (int) Math.ceil(Math.sqrt(entries))));
        double width;
        if (type == DATES) {
            unitBins = hi - lo < 100 * DAY;
            width = unitBins ? DAY : Math.ceil((hi - lo) / wanted / DAY) * DAY;
            min = lo - DAY / 2;
        }
        else if (integers && hi - lo < 100) {
            width = 1;
            min = lo - 0.5;
        }
        else if (hi == lo) {
            width = 1;
            min = lo - 0.5;
        }
        else {
            unitBins = false;
            width = roundWidth((hi - lo) / wanted);
            min = Math.floor(lo / width) * width;
            if (min > lo) {
                // rounding pushed the edge past the smallest value
                min -= width;
            }
        }
        bins = (int) Math.floor((hi - min) / width) + 1;
        max = min + bins * width;
    }

    /** The smallest width of the form 1, 2 or 5 times a power of ten that is at least raw. */
    private static double roundWidth(double raw) {
        double power = Math.pow(10, Math.floor(Math.log10(raw)));
        for (double step : new double[] {1, 2, 5, 10}) {
            if (step * power >= raw) {
                return step * power;
            }
        }
        return 10 * power;
    }
}
