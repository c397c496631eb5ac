package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Class that contains a Table Panel. Implements the method
 * <code>resizeThePanel()</code> for when the window is resized.
 */
public class TablePanel extends JPanel {

    private static int margin = 5;
    private JScrollPane scrollPane = null;

    /**
    * Method that adjust the size of the scroll pane when the parent window is
    * resized.
    */
    public void resizeThePanel() {
        // Does nothing until a scroll pane has been added.
        if (scrollPane != null) {
            final Dimension dim = this.getSize(null);
            // The margin is taken off each dimension: a 400x300 panel gives a 395x295 scroll pane.
            scrollPane.setPreferredSize(new Dimension((int) (dim.getWidth() - margin), (int) (dim.getHeight() - margin)));
            // setSize applies the size at once; the preferred size only takes effect at the next
            // layout.
            scrollPane.setSize(scrollPane.getPreferredSize());
            scrollPane.repaint();// Adapt the content size
            this.repaint();
        }
    }

    //resize d'un panel
    public void resizeThePanel(Dimension dim) {
        // This overload has no null check, so add must have been called first.
        final Dimension dim2 = new Dimension((int) (dim.getWidth() - margin), (int) (dim.getHeight() - margin));
        scrollPane.setPreferredSize(dim2);
        scrollPane.setSize(dim2);
        scrollPane.repaint();// Adapt the content size
        this.repaint();
    }

    /**
     * Only calls whose argument has the static type JScrollPane reach this overload and record the
     * pane.
     */
    public void add(JScrollPane scrollPane2) {
        scrollPane = scrollPane2;
        super.setLayout(new BorderLayout());
        super.add(scrollPane2, BorderLayout.CENTER);
    }

    public void remove(JScrollPane scrollPane2) {
        scrollPane = null;
        super.remove(scrollPane2);
    }

}
