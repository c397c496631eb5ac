// Stand-in for the hep.analysis library: the folder set holding the histograms of a job.
package hep.analysis;

import java.io.PrintWriter;

public class HistogramFolderSet extends FolderSet {
    /** Created by Job through reflection, so this constructor must stay public. */
    public HistogramFolderSet(Job job) {
        super(new HistogramFolder("Histograms"));
    }

    public void dump(PrintWriter pw) {
        ((HistogramFolder) getRootFolder()).dump(pw);
    }
}
