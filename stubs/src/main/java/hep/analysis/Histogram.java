// Stand-in for the hep.analysis library: a one-dimensional histogram, filled with numbers, dates
// or strings and binned by its partition.
package hep.analysis;

import java.util.Date;

public class Histogram extends NamedObject {
    /** The histogram looked up after this one last time; Job tries it first next time. */
    Histogram m_nextGuess;

    private final transient HistogramFolder folder;
    private final Partition partition = new Partition();

    public Histogram(String name) {
        super(name);
        folder = null;
    }

    /** Creates the histogram in the given folder. */
    public Histogram(String name, HistogramFolder folder) {
        super(name);
        this.folder = folder;
        folder.add(this);
    }

    boolean checkGuess(String path, HistogramFolder currentFolder) {
        return folder == currentFolder && getName().equals(path);
    }

    public void fill(double x) {
        partition.fill(x, 1);
    }

    /** Fills x with the given weight: each bin shows the sum of the weights filled into it. */
    public void fill(double x, double weight) {
        partition.fill(x, weight);
    }

    /** Fills a date; null (a value that was no date) is not counted. */
    public void fill(Date date) {
        if (date != null) {
            partition.fill(date, 1);
        }
    }

    /** Fills a category: each distinct string gets a bin of its own. Null is not counted. */
    public void fill(String category) {
        if (category != null) {
            partition.fill(category, 1);
        }
    }

    public void setStyle(HistogramStyle style) {
        partition.setStyle(style);
    }

    public Partition getPartition() {
        return partition;
    }

    void clear() {
        partition.clear();
    }
}
