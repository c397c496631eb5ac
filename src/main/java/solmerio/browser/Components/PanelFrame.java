/*
 * Wraps a caller-supplied panel in an 800 by 600 window with a bold, centred title label above it.
 * The constructor stores the panel and title text first, then buildLayout puts the panel in the
 * centre and the label at the top. Any exception from that layout step is printed rather than
 * thrown, which leaves the frame partly built.
 */
package solmerio.browser.Components;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PanelFrame extends JFrame {

    BorderLayout borderLayout = new BorderLayout();
    JPanel contentPanel;
    JLabel title = new JLabel();

    private void buildLayout() throws Exception {

        getContentPane().setLayout(borderLayout);

        setSize(800,600);
        // The window title is fixed; the caller's title text appears only in the label.
        setTitle("CMS Tracker DataBase");
        title.setFont(new java.awt.Font("SansSerif", 1, 20));
        title.setBorder(BorderFactory.createRaisedBevelBorder());
        title.setToolTipText("");
        title.setHorizontalAlignment(SwingConstants.CENTER);
        title.setHorizontalTextPosition(SwingConstants.CENTER);


        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(title, BorderLayout.NORTH);
    }

    public PanelFrame(JPanel panel, String theTitle) {
        contentPanel = panel;
        title.setText(theTitle);
        // Window events are delivered to processWindowEvent even when no window listener is
        // registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try
        {
          // Must come after contentPanel is assigned, because buildLayout adds that field to the
          // content pane.
          buildLayout();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
    }
}
