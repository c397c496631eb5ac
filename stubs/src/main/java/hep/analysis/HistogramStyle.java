// Stand-in for the hep.analysis library: how a histogram is to be drawn.
package hep.analysis;

import java.io.Serializable;

public class HistogramStyle implements Serializable {
    private boolean showErrorBars = true;

    public void setShowErrorBars(boolean showErrorBars) {
        this.showErrorBars = showErrorBars;
    }

    public boolean getShowErrorBars() {
        return showErrorBars;
    }
}
