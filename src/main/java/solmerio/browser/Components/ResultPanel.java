package solmerio.browser.Components;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * The result panel.
 */
public class ResultPanel extends JPanel implements ResizablePanel {

    private HistogramPanel chart = null;
    private TablePanel table = null;
    private static int padding = 15;

    /**
     * Crude method to re-size a plot/table.
     */
    public void resizeContents() {
        if (chart != null) {
            Dimension d = getSize(null);
            chart.setSize(new Dimension((int) (d.getWidth() - padding),
                    (int) (d.getHeight() - padding)));
            chart.resizeToParent();
            chart.repaint();
        }
        
        if (table != null) {
            Dimension d = getSize(null);
            table.resizeThePanel(new Dimension((int) (d.getWidth() - padding),
                    (int) (d.getHeight() - padding)));
        }
    }

    /**
     * Add this chart to the panel.
     */
    public void setChart(HistogramPanel panel) {
        chart = panel;
        super.add(panel);
    }

    /**
     * Add this table to the panel.
     */
    public void setTable(TablePanel panel) {
        table = panel;
        super.add(panel);
    }

    /**
     * Remove this chart from the panel.
     */
    public void removeChart(HistogramPanel panel) {
        chart = null;
        super.remove(panel);
    }
}
