// Stand-in for the hep.analysis library: a folder holding histograms, found by name.
package hep.analysis;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class HistogramFolder extends Folder {
    private final List<Histogram> histograms = new ArrayList<>();

    public HistogramFolder(String name) {
        super(name);
    }

    void add(Histogram h) {
        histograms.add(h);
    }

    /** The histogram of this folder with the given name, or null. */
    public NamedObject find(String path) {
        for (Histogram h : histograms) {
            if (h.getName().equals(path)) {
                return h;
            }
        }
        return null;
    }

    /** Empties every histogram of the folder, for a new pass over the events. */
    public void rewind() {
        for (Histogram h : histograms) {
            h.clear();
        }
    }

    /** Called when the events are all analyzed; histograms keep no pending data to finish. */
    public void done() {
    }

    void dump(PrintWriter pw) {
        pw.println("Folder " + getName());
        for (Histogram h : histograms) {
            pw.println("  " + h.getName() + ": " + h.getPartition().getEntries() + " entries");
        }
    }
}
