package solmerio.browser.Components;

import be.pwnt.jflow.Configuration;
import be.pwnt.jflow.JFlowPanel;
import be.pwnt.jflow.Shape;
import be.pwnt.jflow.event.ShapeEvent;
import be.pwnt.jflow.event.ShapeListener;
import be.pwnt.jflow.shape.Picture;

import solmerio.browser.Common.Function;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.SearchTreePanel;
import solmerio.db.action.TransferRepository;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/** Shows the history of an object. */
public class ObjectHistoryPanel extends JPanel implements ActionListener{
    /** Tree of objects */
    private SearchTreePanel objectTree;
    /** Panel containing details about selected object */
    private JPanel contentPanel;
    /** Slider associated to the coverflow */
    private JSlider dateSlider;
    /** Label displaying the header above the slider */
    private JLabel headerLabel;
    /** Date label of slider */
    private JLabel firstDateLabel, lastDateLabel;
    /** Help button */
    private JButton helpButton;
    /** Panel displaying textual information associated to an object history's event*/
    private JScrollPane logScrollPane;
    private JPanel logPanel;
    private JTextArea logArea;
    /** Panel displaying the assembly history of the container of an object */
    private AssemblyHistoryPanel containerView;
    /** Current selected coverflow item */
    private int currentIndex;
    /** Flag to determine if the selected date might be modified by a <code>stateChanged</code> event*/
    private boolean updateEnabled = true;
    /** Flag to determine if the selected date might be modified by an event that comes from a user action
     * on the keyboard (in the case the slider can't be modified neither by a <code>ChangeEvent</code> nor by a
     * <code>actionPerformed</code> events of the listener). */
    private boolean isNavigating = false;

    private SimpleDateFormat dfOutput;
    private SimpleDateFormat dfHistory;
    /** DAO Layer for DB access */
    private TransferRepository dao;
    // Date patterns
    static final String DATE_PATTERN = "yyyy-MM-dd";
    static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    // HashTable to map the images of the coverflow with the CoverflowItem objects. CoverflowItems will be fetched from the images
    private Hashtable pictures;

    public ObjectHistoryPanel(){
        try {
            buildLayout();
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    private void buildLayout() throws Exception {
		  this.setLayout(new BorderLayout());
		  objectTree = new SearchTreePanel();
          objectTree.setVisible(true);
          objectTree.addSearchListener(new ResetAction());
		  contentPanel = new JPanel();
		  contentPanel.setLayout(new BorderLayout());

		  JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, objectTree, contentPanel);
		  split.setDividerLocation(320);
          split.setOneTouchExpandable(true);

		  this.add(split);
		  this.setPreferredSize(new Dimension(100,100));
          this.setVisible(true);

          dfOutput = new SimpleDateFormat(DATE_PATTERN);
          dfHistory = new SimpleDateFormat(DATE_TIME_PATTERN);
          dao = new TransferRepository();
	}
    /**
     * Stops the refresher of the object tree, if it has one
     */
    public void refreshSelection() {
        SearchTreePanel.RefreshScheduler refresher = objectTree.getRefresher();
        if (refresher != null) {
            refresher.stop();
        }
    }

    /** Reset the whole view (called by the reset action) */
    private void resetView() {
            contentPanel.removeAll();
            contentPanel.revalidate();
            contentPanel.repaint();
            setUpdateEnabled(true);
            // -1 marks that no item is selected. setupSlider overwrites it when a new coverflow is
            // built.
            setCurrentIndex(-1);
    }

    /** Manage which pdf file to open when clicking on the help button */
    public void actionPerformed(ActionEvent ae) {
        // Only the help button registers this panel as its listener.
        if (ae.getSource() == helpButton){
            openHelpPdf();
        }
    }

    /** Opens the Help pdf file */
    private void openHelpPdf() {
        try {
            GlobalSettings.openDocumentation("ObjectHistoryDoc.pdf");
        } catch (Exception e) {
            System.err.println("Problem when trying to open a pdf file : "+e.getMessage());
        }
    }

    /**
     * Returns the list of detail panels available for the action of the given coverflow item
     */
    private Object[] actionOptions(CoverflowItem item) {
        ActionCategory category = actionCategoryOf(item);
        return category.getPanels();
    }

    /** Returns the category corresponding to the action from the coverflow item  */
    private ActionCategory actionCategoryOf(CoverflowItem item) {
        String action = item.getAction();
        // Move action
        if (    (item.getPosition().equals("shipping")) ) {
            return ActionCategory.SHIPPING;
        }
        // Action Shipping
        if ( action.equals("shipping")) {
            return ActionCategory.SHIPPING;
        }
        // Action Registration
        if ( action.equals("Registration")) {
            return ActionCategory.REGISTRATION;
        }
        // Action Assembly
        if ( action.equals("Assembly")) {
            return ActionCategory.ASSEMBLY;
        }
        // Action De-assembly
        if ( action.equals("De-Assembly")) {
            return ActionCategory.DEASSEMBLY;
        }
        // Action Special
        if ( action.equals("FREEACTION")) {
            return ActionCategory.SPECIAL;
        }
        // Action Repair
        if ( action.equals("REPAIR")) {
            return ActionCategory.REPAIR;
        }
        // Action Version change
        if ( action.equals("version change")) {
            return ActionCategory.VERSIONCHANGE;
        }
        // Connection
        if ( action.equals("CONNECTION")) {
            return ActionCategory.CONNECTION;
        }
        // De-Connection
        if ( action.equals("DE-CONNECTION")) {
            return ActionCategory.DECONNECTION;
        }
        // Any unlisted action falls back to MISCACTION and therefore offers the Action Log Area as
        // its default panel.
        return ActionCategory.MISCACTION;

    }

    /**
     * Builds the coverflow, its slider and the log area for the given items
     * @param pictures List of pictures to display
     */
    private void showCoverflow(final ArrayList<CoverflowItem> pictures) {
        // The panel containing the flow
        JPanel panel = new JPanel() {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // drawing a fade
                int w = getWidth();
                int h = getHeight();
                Color c = getBackground();
                Color colors[] = new Color[] {Color.BLACK, Color.BLACK, c};
                // This draws a radial fade centered on the panel with a radius of half its width.
                // It is solid black up to 40% of the radius and blends into the background up to
                // 80%. With a width of 800, the black disc reaches 160 px from the center and the
                // fade ends at 320 px.
                float fracts[] = new float[] {0.0f, 0.4f, 0.8f};
                Point2D.Float p = new Point2D.Float(w * 0.5f, h * 0.5f);
                float radius = w * 0.5f;
                g2.setPaint(new RadialGradientPaint(p, radius, fracts, colors));
                g2.fillRect(0, 0, w, h);
            }
        };
        panel.setLayout(new GridBagLayout());

        // The flow receives its shapes in reverse item order (see PictureConfiguration). Its
        // initial scroll rate is then set to half the item count, which integer division already
        // rounds down, e.g. 3 for 7 items.
        final JFlowPanel flowPanel = new JFlowPanel(new PictureConfiguration(pictures));
        flowPanel.setPreferredSize(new Dimension(600, 200));
        panel.add(flowPanel, new GridBagConstraints());

        flowPanel.addListener(new ShapeListener() {

            /** Manages a left-click or right-click on an image of the coverflow */
            public void shapeClicked(ShapeEvent e) {
                MouseEvent event = e.getMouseEvent();
                // Mouse click on the coverflow images
                if (!event.isConsumed() && event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 1) {
                    // The clicked shape is mapped back to its item through this.pictures, which
                    // loadHistory fills with each item's Picture as the key.
                    CoverflowItem cb = (CoverflowItem) ObjectHistoryPanel.this.pictures.get(e.getShape());
                    // The wait cursors stay on while showDetail runs, including its DAO lookups on
                    // this thread.
                    objectTree.setWaitCursor(Cursor.WAIT_CURSOR);
                    flowPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Get the list of detail panels available for this item in the coverflow
                    Object[] options = actionOptions(cb);
                    // By default, we show the first panel in the list
                    showDetail(cb, options[0].toString());
                    objectTree.setWaitCursor(Cursor.DEFAULT_CURSOR);
                    flowPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
                // Right-click on the coverflow images
                if (!event.isConsumed() && event.getButton() == MouseEvent.BUTTON3 && event.getClickCount() == 1 ) {
                    objectTree.setWaitCursor(Cursor.WAIT_CURSOR);
                    flowPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    CoverflowItem cb = (CoverflowItem) ObjectHistoryPanel.this.pictures.get(e.getShape());
                    // Get the list of detail panels available for this item in the coverflow
                    Object[] options = actionOptions(cb);
                    // Propose to the user the panels available, and capture the name of the one chosen
                    String name = (String)JOptionPane.showInputDialog(flowPanel, "Choose the panel to display in the bottom area :",
                            "Choose the panel to display", JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
                    // If one available is really chosen => details in the panel chosen available
                    if ((name != null) && (name.length() > 0)) {
                        // A chosen name is one of the option strings, so it matches a case in
                        // showDetail. Cancelling returns null and goes to the else branch with the
                        // first panel.
                        showDetail(cb, name);
                        objectTree.setWaitCursor(Cursor.DEFAULT_CURSOR);
                        flowPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        return;
                    }
                    // Else => the default panel is displayed
                    else {
                        // By default, we show the first panel in the list
                        System.out.println("The default panel will be displayed:"+options[0]);
                        showDetail(cb,options[0].toString());
                        objectTree.setWaitCursor(Cursor.DEFAULT_CURSOR);
                        flowPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            }

            /** Only scroll the slider when a new shape is activated, unless the user is navigating with the keyboard */
            public void shapeActivated(ShapeEvent e) {
                CoverflowItem p = (CoverflowItem) ObjectHistoryPanel.this.pictures.get(e.getShape());
                // While a key action moves the slider, the flow raises shapeActivated as it
                // scrolls. Skipping those events keeps them from feeding a second slider change
                // back.
                if (!isNavigating()){
                    // Clearing updateEnabled makes the slider change raised by selectItem skip the
                    // flow scroll in stateChanged, because the flow already shows this shape; only
                    // currentIndex is recorded. JSlider notifies its listeners inside setValue, so
                    // the flag can be restored right after.
                    setUpdateEnabled(false);
                    selectItem(p);
                    setUpdateEnabled(true);
                }
            }

            /** Will do nothing when the new selection is deactivated */
            public void shapeDeactivated(ShapeEvent e) {
            }

        });

        // Always center the first shape of the JFlow on the panel at startup
        flowPanel.setScrollRate(Math.floor(pictures.size()/2));

        /** Initialize slider */
        dateSlider = new JSlider(JSlider.HORIZONTAL);
        headerLabel = new JLabel();
        firstDateLabel = new JLabel();
        JPanel tmpPanel = new JPanel(new GridLayout(2,1));
        tmpPanel.add(new JLabel("First date"));
        tmpPanel.add(firstDateLabel);

        lastDateLabel = new JLabel();
        JPanel tmpPanel2 = new JPanel(new GridLayout(2,1));
        tmpPanel2.add(new JLabel("Last date"));
        tmpPanel2.add(lastDateLabel);

        JPanel sliderPanel = new JPanel();
        sliderPanel.setLayout(new BorderLayout());
        sliderPanel.setBorder(BorderFactory.createEtchedBorder());
        sliderPanel.add(headerLabel, BorderLayout.PAGE_START);
        sliderPanel.add(tmpPanel, BorderLayout.LINE_START);
        sliderPanel.add(dateSlider, BorderLayout.CENTER);
        sliderPanel.add(tmpPanel2, BorderLayout.LINE_END);
        // The slider's change listener is only attached after this call, so the setValue made
        // while selecting the last item here moves the slider without scrolling the flow;
        // setupSlider sets currentIndex itself.
        setupSlider(pictures);

        // When the slider is changed, we update the view if the slider was not scrolled by a mouse event
        // (triggered or not by a selection in the JTree)
        dateSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
            JSlider s = (JSlider) evt.getSource();
            if (!s.getValueIsAdjusting()) {
                CoverflowItem p;
                int index = s.getValue();

                // This is the distance from the previously selected item, counted in items. Moving
                // the slider from 5 to 8 gives 3, and from 8 to 5 gives -3. It is handed to the
                // flow as a relative scroll.
                int deltaIncrement = index - getCurrentIndex();
                // Triggered by the user scrolling the slider or when it isn't triggered by an  event on the listener linked to the JFlowPanel
                if (isUpdateEnabled() || isNavigating()) {
                    // Each time the slider is changed, the scroll rate is correctly set and the shape to select is set
                    flowPanel.setScrollRate(deltaIncrement);
                    // Slider values run from 1 to the item count while the list is 0-based, so
                    // slider value 1 reads pictures.get(0).
                    p = pictures.get(index - 1);
                    updateHeader(p);
                }
                // currentIndex follows the slider even when the flow was not scrolled, so the next
                // delta starts from the item now shown.
                setCurrentIndex(index);
              }
            }
          });

        JPanel mainPanel= new JPanel();
        mainPanel.setLayout(new BorderLayout());

        // Layout for the coverflow panel
        JScrollPane coverflowScroll = new JScrollPane(panel);
        mainPanel.add(coverflowScroll, BorderLayout.CENTER);
        mainPanel.add(sliderPanel, BorderLayout.SOUTH);
        TitledBorder b;
        // Layout for the panel containing all the details on each event impacting the object history
        logPanel = new JPanel();
        // Title for the entire logPanel
        b = (BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(), "Click on a picture to display the default panel for the action"+
            "/Right-click on a picture to display other available panels"));
        b.setTitlePosition(TitledBorder.ABOVE_TOP);
        b.setTitleColor(Color.BLUE);
        b.setTitleFont(new Font("SansSerif",Font.PLAIN, 12));

        logPanel.setBorder(b);
        logArea = new JTextArea(6,60);
        logArea.setEditable(false);
        logArea.setFont(new Font("SansSerif", Font.ITALIC,12));
        logArea.setLineWrap(true);
        logArea.setWrapStyleWord(true);
        logScrollPane = new JScrollPane(logArea);

        // Layout for the panel containing the help button
        JPanel buttonPanel = new JPanel(new BorderLayout());
        helpButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/help.png")));
        helpButton.setToolTipText("Help on this panel");
        helpButton.addActionListener(this);
        helpButton.setMaximumSize(new Dimension(40, 40));
        helpButton.setMinimumSize(new Dimension(40, 40));
        helpButton.setPreferredSize(new Dimension(40, 40));
        buttonPanel.add(helpButton, BorderLayout.NORTH);

        logPanel.setLayout(new BorderLayout());
        logPanel.add(logScrollPane, BorderLayout.CENTER);
        logPanel.add(buttonPanel,BorderLayout.EAST);
        // The resize weight of 0.15 set below gives 15% of any extra height to the coverflow side
        // and 85% to the log panel.
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mainPanel,logPanel);
        // The extra space will only be added to the coverflow panel => ratio = 0.15
        split.setResizeWeight(0.15);
        split.setOneTouchExpandable(true);
        contentPanel.add(split, BorderLayout.CENTER);
        contentPanel.revalidate();
        contentPanel.repaint();

        /* Setup mouse listener so that when a component is clicked, the focus is transferred to it so that keys can be used.*/
        flowPanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // Clicking the flow gives it focus, so panel's ancestor key bindings apply to it.
                flowPanel.requestFocusInWindow();
            }
        });

        // Give focus to this panel in order to capture keyboard events
        panel.addMouseListener(new MouseAdapter() {
           public void mouseClicked(MouseEvent evt) {
                  panel.requestFocusInWindow();
               }
           });

        sliderPanel.addMouseListener(new MouseAdapter() {
           public void mouseClicked(MouseEvent evt) {
                  sliderPanel.requestFocusInWindow();
               }
           });

        /* keep on giving focus to this panel in order to capture keyboard events */
        panel.setFocusable(true);
        panel.setRequestFocusEnabled(true);
        // Focus is requested at build time so the keys work before any click.
        panel.grabFocus();
        bindKeys(dateSlider, coverflowScroll, panel);

    }

    /** Clear the TextArea used to show infos about an history event (reset the text, the color, ...)*/
    private void clearLogArea(JTextArea textArea){
        textArea.setText(null);
        textArea.setForeground(Color.BLACK);
    }

    /** Define the <code>logScrollPane</code> view (used by several panels shown in the bottom area)*/
    private void setLogView(JComponent view){
        logScrollPane.setViewportView(view);
        logScrollPane.revalidate();
        logScrollPane.repaint();
    }

    /**
    * On the JFlow use the arrow keys to navigate through the history:<ul>
    * <li>The <code>RIGHT</code>, <code>UP</code> and keypad <code>RIGHT</code>/<code>UP</code> arrows move one step up the coverflow</li>
    * <li>The <code>LEFT</code>, <code>DOWN</code> and keypad <code>LEFT</code>/<code>DOWN</code> arrows move one step down the coverflow</li>
    * <li>The <code>END</code> and <code>Page Up</code> keys move the coverflow to its last picture</li>
    * <li>The <code>HOME</code> and <code>Page Down</code> keys move the coverflow to its first picture</li></ul>
    *
    * These keys are disabled on the slider and on the scroll pane.
    *
    * @param slider is the date slider of the coverflow.
    *
    * @param coverflowScroll is the scroll pane on the JFlow.
    *
    * @param panel is the JPanel used at the top of the stack in order to center the JFlow
    */
    private void bindKeys(final JSlider slider, JScrollPane coverflowScroll, JPanel panel) {
        //Disable keys action on the slider.

        //remove arrow keys for horizontal movement bindings
        slider.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false), "none");
        // Mapping a key to "none", which has no entry in the action map, disables the slider's own
        // handling of that key.
        slider.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false), "none");
        //remove arrow keys for vertical movement bindings
        slider.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "none");
        slider.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "none");
        //remove END and HOME key strokes bindings
        slider.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0, false), "none");
        slider.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0, false), "none");
        //remove PGUP and PGDOWN key strokes bindings
        slider.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0, false), "none");
        slider.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0, false), "none");

        // Remove keypad arrow keys bindings
        slider.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 0, false), "none");
        slider.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, 0, false), "none");
        slider.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, 0, false), "none");
        slider.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, 0, false), "none");

        // Disable keys action on the coverflowScroll by binding them to the "none" action.

        //remove arrow keys for horizontal movement bindings
        coverflowScroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false), "none");
        // The scroll pane wraps panel. Without these entries, the keys would also scroll the view
        // while focus is inside the coverflow.
        coverflowScroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false), "none");

        //remove arrow keys for vertical movement bindings
        coverflowScroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "none");
        coverflowScroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "none");

        //remove END and HOME key strokes bindings
        coverflowScroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0, false), "none");
        coverflowScroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0, false), "none");

        //remove PGUP and PGDOWN key strokes bindings
        coverflowScroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0, false), "none");
        coverflowScroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0, false), "none");

        // Remove keypad arrow keys bindings
        coverflowScroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 0, false), "none");
        coverflowScroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, 0, false), "none");
        coverflowScroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, 0, false), "none");
        coverflowScroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, 0, false), "none");

        // Bind desired keys to the JFlow component

        // set the right and left arrows keys stroke to the move right and move left actions
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "Move right");
        // Up acts as Right and Down as Left. Page Up goes to the last item and Page Down to the
        // first. These are ancestor bindings, so they fire while panel or the flow inside it has
        // focus.
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "Move left");

        //set the Up and Down arrows keys stroke to the Move right and Move left actions
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "Move right");
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "Move left");

        //set the End and Home keys stroke to Move End and Move first actions
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "Move end");
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "Move first");

        //set the Page Up and Page Down keys stroke to Move End and Move first actions
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "Move end");
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "Move first");

        // Keypad arrow bindings
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 0), "Move right");
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, 0), "Move left");
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, 0), "Move right");
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, 0), "Move left");

        // Move actions

        // Scroll the slider one step up corresponding to one picture up in the JFlow
        AbstractAction right = new AbstractAction() {

			public void actionPerformed(ActionEvent evt) {
                // isNavigating stays set for the whole setValue call. The change event is handled
                // before setValue returns, so stateChanged scrolls the flow and shapeActivated
                // ignores the shapes that scroll activates.
                setNavigating(true);
				int value = slider.getValue();

				// Stepping is bounded by the slider range (1 to the item count), so Right on the
				// last item changes nothing.
				if (value < slider.getMaximum())
					slider.setValue(value + 1);
                setNavigating(false);
			}
		};

        // Scroll the slider one step down, corresponding to one picture down in the JFlow
		AbstractAction left = new AbstractAction() {

			public void actionPerformed(ActionEvent evt) {
                setNavigating(true);
				int value = slider.getValue();

				// Left on the first item (slider value 1) changes nothing.
				if (value > slider.getMinimum())
					slider.setValue(value - 1);
                setNavigating(false);
			}
		};

        //Scroll the slider to the last picture in the flow
		AbstractAction end = new AbstractAction() {

			public void actionPerformed(ActionEvent evt) {
                setNavigating(true);
                slider.setValue(slider.getMaximum());
                setNavigating(false);
			}
		};

        //Scroll the slider to the first picture in the flow
		AbstractAction first = new AbstractAction() {

			public void actionPerformed(ActionEvent evt) {
                setNavigating(true);
                slider.setValue(slider.getMinimum());
                setNavigating(false);
			}
		};

         // Bind the actions to the enumerated key strokes.
        panel.getActionMap().put("Move right", right);
        panel.getActionMap().put("Move left", left);
        panel.getActionMap().put("Move end", end);
        panel.getActionMap().put("Move first", first);

    }

     private void setCurrentIndex(int index){
        currentIndex = index;
    }

    /** return the current index of the coverflow */
    private int getCurrentIndex() {
        return currentIndex;
    }

    /** Proceed to a detailed description on a particular action, using the panel associated to the option of the action selected in the coverflow toolbar */
    private void showDetail(CoverflowItem cb, String panelOption) {
        // Clear the detail log area and the current view of the bottom area
        clearLogArea(logArea);
        // The text log methods only append, so logArea is cleared first. The viewport is emptied
        // so that a panel that shows nothing leaves a blank area instead of the previous item's
        // details.
        setLogView(null);

        // Check the option of the action for the current item to display the panel option corresponding
        switch (panelOption) {
            // These names must match the panel strings held by ActionCategory. Any other string
            // falls back to the common log.
            case "Shipping Log Area":
                showShippingLog(cb); break;
            case "Registration Log Area":
                showRegistrationLog(cb); break;
            case "Assembly Log Area":
                showAssemblyLog(cb); break;
            case "De-Assembly Log Area":
                showDeassemblyLog(cb); break;
            case "Special Log Area":
                showSpecialLog(cb);	break;
            case "Repair Log Area":
                showRepairLog(cb);	break;
            case "Assembly History Navigator":
                showAssemblyNavigator(cb); break;
            case "Action Log Area":
                showActionLog(cb);	break;
            case "Common Log Area":
                // Display common description in the common log area
                showCommonLog(cb); break;
            default:
                showCommonLog(cb);
        }
    }

    /** Show details on special actions */
    private void showSpecialLog( CoverflowItem cb) {

    // Only "FREEACTION" items, which actionCategoryOf maps to SPECIAL, are accepted. Other items
    // print an error and leave the detail area empty.
    if (!cb.getAction().equals("FREEACTION")){
        System.out.println("Error: currentAction isn't FREEACTION");
        return;
    }

    ArrayList<String> baseActionIds =
        dao.getSpecialSummaries(cb.getAction(), cb.getVersion(), cb.getActionLevel());

    // The panel is built from a single base action. With more than one, it stays empty.
    if (baseActionIds.size()>1) {
        System.out.println("Error: FREEACTION version 1 has more than 1 base action.");
        return;
    }
    if (baseActionIds.isEmpty()) {
        System.out.println("Error: FREEACTION has no base action.");
        return;
    }

    // Parameters to format the panel header's text describing object history
    JTextPane textPane = new JTextPane();
    textPane.setEditable(false);
    StyledDocument sDoc = textPane.getStyledDocument();
    SimpleAttributeSet attrSet = new SimpleAttributeSet();
    attrSet.addAttribute(StyleConstants.Bold,  true);
    attrSet.addAttribute(StyleConstants.FontFamily, "SansSerif");
    attrSet.addAttribute(StyleConstants.Italic, true);
    attrSet.addAttribute(StyleConstants.FontSize,12);
    // Define the color of the text in the Log Area depending of the validity of the object
    // (Red if Faulty, Black otherwise)
    if (cb.isFaulty().equals("T"))
        attrSet.addAttribute(StyleConstants.Foreground, Color.RED);
    else
        attrSet.addAttribute(StyleConstants.Foreground, Color.BLACK);

    // Parameters to format the panel display of names and values given by the action associated to the history event
    SimpleAttributeSet specialAttrSet = new SimpleAttributeSet();
    specialAttrSet.addAttribute(StyleConstants.Bold,  false);
    specialAttrSet.addAttribute(StyleConstants.FontFamily, "SansSerif");
    specialAttrSet.addAttribute(StyleConstants.Italic, true);
    specialAttrSet.addAttribute(StyleConstants.FontSize,12);
    String s;
    String header = new String("OBJECT "+cb.getBarcode()+
        "=> action "+cb.getAction()+
        ", version "+cb.getVersion()+
        " (position: "+cb.getPosition()+"), date: "+cb.getDate());
    if (cb.isFaulty().equals("T"))
        s = header.concat(", object faulty \n\n");
    else
        s = header.concat(", object valid  \n\n");

    StringBuffer specialInfos = dao.getSpecialReport(cb.getBarcode(), baseActionIds.get(0));

    if (specialInfos == null){
        System.out.println("Error: specialInfos is null."); return;
    }

    try {
        // Inserting at getLength appends, so the styled header comes before the report. The caret
        // is then reset so the pane opens scrolled to the top.
        sDoc.insertString(sDoc.getLength(), s, attrSet);
        sDoc.insertString(sDoc.getLength(), specialInfos.toString(), specialAttrSet);
        textPane.setCaretPosition(0);
    } catch (BadLocationException ex) {
        System.err.println("Couldn't insert text into text pane.");
    }
    setLogView(textPane);
  }

    /** Show details on repair action */
    private void showRepairLog(CoverflowItem cb) {

        // Only "REPAIR" items are accepted; others leave the detail area empty.
        if (!cb.getAction().equals("REPAIR")){
            System.out.println("Error: currentAction isn't REPAIR");
            return;
        }

        // Parameters to format the panel header's text describing object history
        JTextPane textPane = new JTextPane();
        textPane.setEditable(false);
        StyledDocument sDoc = textPane.getStyledDocument();
        SimpleAttributeSet attrSet = new SimpleAttributeSet();
        attrSet.addAttribute(StyleConstants.Bold,  true);
        attrSet.addAttribute(StyleConstants.FontFamily, "SansSerif");
        attrSet.addAttribute(StyleConstants.Italic, true);
        attrSet.addAttribute(StyleConstants.FontSize,12);
        attrSet.addAttribute(StyleConstants.Foreground, Color.BLACK);


        // Parameters to format the panel display of names and values given by the action associated to the history event
        SimpleAttributeSet repairAttrSet = new SimpleAttributeSet();
        repairAttrSet.addAttribute(StyleConstants.Bold,  false);
        repairAttrSet.addAttribute(StyleConstants.FontFamily, "SansSerif");
        repairAttrSet.addAttribute(StyleConstants.Italic, true);
        repairAttrSet.addAttribute(StyleConstants.FontSize,12);
        String s;
        // This header always reads "object valid" and stays black, whatever the faulty flag.
        s = new String("OBJECT "+cb.getBarcode()+
            "=> action "+cb.getAction()+
            ", version "+cb.getVersion()+
            " (position: "+cb.getPosition()+"), date: "+cb.getDate()+
            ", object valid\n\n");

        ArrayList<String> baseActionIds =
            dao.getSpecialSummaries(cb.getAction(), cb.getVersion(), cb.getActionLevel());

        if (baseActionIds.size()>1) {
            System.out.println("Error: REPAIR version 1 has more than 1 base action.");
            return;
        }
        if (baseActionIds.isEmpty()) {
            System.out.println("Error: REPAIR has no base action.");
            return;
        }

        StringBuffer repairInfos = dao.getRepairbaseReport(cb.getBarcode(), baseActionIds.get(0));

        if (repairInfos == null){
            System.out.println("Error: repairInfos is null."); return;
        }

        try {
            sDoc.insertString(sDoc.getLength(), s, attrSet);
            sDoc.insertString(sDoc.getLength(), repairInfos.toString(), repairAttrSet);
            textPane.setCaretPosition(0);
        } catch (BadLocationException ex) {
            System.err.println("Couldn't insert text into text pane.");
        }
        setLogView(textPane);
  }

    /** Show details on composite action */
    private void showActionLog(CoverflowItem cb) {

    // The panel can only be displayed if the composite action is of level 1 and has exactly one base action.
    String actionBarcode= cb.getBarcode();
    String actionLevel = cb.getActionLevel();
    String actionId= cb.getAction();
    String actionVersion = cb.getVersion();

    // If the composite action is not of level 1, the common log is displayed instead.
    if (!dao.isCompositeAction(actionId,actionVersion,actionLevel)) {
        showInfo ("This composite action isn't of level 1: we can't display the panel Action Log Area");
        System.out.println("This composite action isn't of level 1: we can't display the panel Action Log Area");
        showCommonLog(cb);
        return;
    }
    // If it is of level 1, we check the number of base actions : if not 1, we can't display the panel.
    ArrayList<String> baseActionIds =
        dao.getSpecialSummaries( actionId, actionVersion, actionLevel);
    // If we have more than one base action for this composite action, the common log is displayed instead
    if (baseActionIds.size()> 1) {
        showInfo ("This action has more than one base action: we can't display the panel Action Log Area");
        showCommonLog(cb);
        System.out.println("This action has more than one base action: we can't display the panel Action Log Area");
        return;
    }
    else
        if (baseActionIds.size()==0){
            // With no base action, nothing is shown: no common log and no dialog.
            System.out.println("Erreur: this action "+actionId+" has no base action");
            return;
        }

    String baseActionId = baseActionIds.get(0);

    // Parameters to format the panel header's text describing object history
    JTextPane textPane = new JTextPane();
    textPane.setEditable(false);
    StyledDocument sDoc = textPane.getStyledDocument();
    SimpleAttributeSet attrSet = new SimpleAttributeSet();
    attrSet.addAttribute(StyleConstants.Bold,  true);
    attrSet.addAttribute(StyleConstants.FontFamily, "SansSerif");
    attrSet.addAttribute(StyleConstants.Italic, true);
    attrSet.addAttribute(StyleConstants.FontSize,12);
    // Define the color of the text in the Log Area depending of the validity of the object
    // (Red if Faulty, Black otherwise)
    if (cb.isFaulty().equals("T"))
        attrSet.addAttribute(StyleConstants.Foreground, Color.RED);
    else
        attrSet.addAttribute(StyleConstants.Foreground, Color.BLACK);


    // Parameters to format the panel display of names and values given by the action associated to the history event
    SimpleAttributeSet actionAttrSet = new SimpleAttributeSet();
    actionAttrSet.addAttribute(StyleConstants.Bold,  false);
    actionAttrSet.addAttribute(StyleConstants.FontFamily, "SansSerif");
    actionAttrSet.addAttribute(StyleConstants.Italic, true);
    actionAttrSet.addAttribute(StyleConstants.FontSize,12);
    String s;
    String header = new String("OBJECT "+actionBarcode+
        "=> action "+cb.getAction()+
        ", version "+cb.getVersion()+
        " (position: "+cb.getPosition()+"), date: "+cb.getDate());
    if (cb.isFaulty().equals("T"))
        s = header.concat(", object faulty \n\n");
    else
        s = header.concat(", object valid  \n\n");

    // Report describing the action occurrence for the base action
    StringBuffer actionInfos =
        dao.getActionReport(cb.getBarcode(), baseActionId, cb.getActionLevel());

    if (actionInfos == null){
        System.out.println("Error: actionInfos is null."); return;
    }

    try {
        sDoc.insertString(sDoc.getLength(), s, attrSet);
        sDoc.insertString(sDoc.getLength(), actionInfos.toString(), actionAttrSet);
        textPane.setCaretPosition(0);
    } catch (BadLocationException ex) {
        System.err.println("Couldn't insert text into text pane.");
    }
    setLogView(textPane);
  }

    /**
     * Show assemblyNavigator of contained object
     * @param cb Current selected coverflow item
     */
    private void showAssemblyNavigator(CoverflowItem cb) {
        // The container is looked up for this history event, so the navigator shows the container
        // of that moment. A null or empty result shows an error dialog and leaves the area empty.
        String containerBarcode = dao.getInsertionCenter(cb.getBarcode(), cb.getHistoryId());
        if (containerBarcode == null || containerBarcode.isEmpty()){
            showError("Problem when retrieving the container of this object: "+cb.getBarcode());
            return;
        }

        // A single AssemblyHistoryPanel is created on first use and reused for later items. Each
        // use reloads it with the new container and date.
        if(containerView == null){
            containerView = new AssemblyHistoryPanel();
        }
        containerView.setObjectIdText(containerBarcode);
        // the database gives the date as "yyyy-MM-dd HH:mm:ss.0"; the navigator takes it without ".0"
        containerView.lookupObject(containerBarcode, cb.getDate().replaceFirst("\\.\\d*$", ""));
        setLogView(containerView);
    }

    /** Show details on assembly layout */
    private void showAssemblyLog(CoverflowItem cb) {
        String containerBarcode = dao.getInsertionCenter(cb.getBarcode(), cb.getHistoryId());
        setLogView(logArea);
        logArea.append("OBJECT: "+cb.getBarcode()+"\n\n");
        logArea.append("=>ASSEMBLY: \n");
        logArea.append("The object has been assembled at "+cb.getDate()
                +" in "+containerBarcode+
                " in the center of "+cb.getCenter()+"\n\n");
    }

    /** Show details on de-assembly layout */
    private void showDeassemblyLog(CoverflowItem cb) {
        setLogView(logArea);
        logArea.append("OBJECT: "+cb.getBarcode()+"\n\n");
        logArea.append("=>DE-ASSEMBLY: \n");
        logArea.append("The object has been de-assembled from "+cb.getFromLocation()+" at "+cb.getDate()+" in the center of "+
                           cb.getCenter()+"\n\n");
    }

    /** Show details on shipping */
    private void showShippingLog(CoverflowItem cb) {
        setLogView(logArea);
        logArea.append("OBJECT: "+cb.getBarcode()+"\n\n");
        logArea.append("=>SHIPPING: transferID="+cb.getTransferId()+"\n\n");

        ArrayList<String> tr= dao.getTransferDetails(cb.getTransferId());

        // Column order of the getTransferDetails row: destination center, sending center,
        // location, send time, receive time, description. The list must hold at least six entries.
        final int DEST=0;
        final int FROM=1;
        final int LOC=2;
        final int SEND=3;
        final int REC=4;
        final int DESC=5;
        String destCenter=tr.get(DEST);
        String fromCenter=tr.get(FROM);
        String local=tr.get(LOC);
        String dateSend=tr.get(SEND);
        String dateRec=tr.get(REC);
        String desc=tr.get(DESC);
        // Both dates default to now. An unreceived transfer, or a receive time that fails to
        // parse, is therefore measured up to the present. A send time that fails to parse leaves
        // both at now, which gives an empty span.
        Date sentDate=new Date();
        Date endDate=new Date();

        try{
            sentDate=dfHistory.parse(dateSend);
            if ((dateRec != null) && !dateRec.isEmpty()){
                endDate = dfHistory.parse(dateRec);
            }
        } catch (ParseException e) {
            System.out.println("ParseException:"+ e.getMessage());
        }

        ArrayList<String> objects = dao.getTransferObjectIds(cb.getTransferId());

        // This test uses contains, while actionCategoryOf and loadHistory compare the position
        // with equals. Any position containing "shipping" is shown as a sending, and everything
        // else as a reception.
        if (cb.getPosition().contains("shipping")){
            logArea.append("SENDING OF OBJECT:\n");

            logArea.append( "Object sent at : "+dateSend +" from "+local+" to "+destCenter+" (by "+fromCenter+")\n");

            if ( (dateRec != null) && !dateRec.isEmpty() ){
                String time = describeTimeSpan(sentDate, endDate, "later");
                if (time != null && !time.isEmpty()){
                    logArea.append(" (has been received at "+dateRec+"="+time+")\n");
                } else{
                    logArea.append(" (has been received at "+dateRec+")\n");
                }
            }
            else
                logArea.append("and is currently in transfer.\n");
        }
        else{
            logArea.append("RECEPTION OF OBJECT:\n");
            logArea.append("Object received at : "+dateRec +" in "+destCenter+"\n");
            // For a reception with no receive time, endDate stays at now, so the span runs from
            // the sending up to the present.
            String time = describeTimeSpan(sentDate, endDate, "before");
            if (time != null && !time.isEmpty()){
                logArea.append("(has been sent from "+local+" by "+fromCenter+" at "+dateSend+"="+time+")\n");
            } else{
                logArea.append("(has been sent from "+local+" by "+fromCenter+" at "+dateSend+")\n");
            }
        }

        logArea.append("DESCRIPTION of this transfer: "+desc+"\n");
        logArea.append("List of objects in this transfer ("+objects.size()+" object(s)):\n");
        logArea.append(objects.toString());

    }

    /** Show details on registration */
    private void showRegistrationLog(CoverflowItem cb) {
        setLogView(logArea);
        logArea.append("OBJECT: "+cb.getBarcode()+"\n\n");
        logArea.append("=>REGISTRATION in the center of "+cb.getCenter()+"\n");
        try {
            Date date = dfHistory.parse(cb.getDate());
            // The span runs from registration to now. A registration 400 days old reads "400 days
            // ago (about 1 years, 1 months)".
            String time = describeTimeSpan(date, new Date() , "ago");
            if (time != null && !time.isEmpty()){
                logArea.append( "at: "+cb.getDate() +" : "+time+"\n");
            } else {
                logArea.append( "at: "+cb.getDate() +"\n");
            }
        } catch (ParseException e) {
            System.out.println("ParseException:"+ e.getMessage());
        }
        // Only "F" counts as valid here, and any other flag value is shown as faulty in red.
        // updateHeaderLabel, by contrast, turns red only on "T".
        if (cb.isFaulty().compareTo("F") == 0) {
            logArea.append("Object valid\n");
            logArea.setForeground(Color.BLACK);
        }
        else{
            logArea.append("Object faulty\n");
            logArea.setForeground(Color.RED);
        }
    }

    /**
     * Describes in a humanized string how much time has passed between date 1 and date 2.
     */
    public String describeTimeSpan(Date aTime, Date bTime, String direction) {

        // milliseconds -> days
        long dt = (bTime.getTime() - aTime.getTime())/(3600000*24);

        // Whole days are counted by truncating toward zero. Years are taken as 365 days and months
        // as 30 days of the remainder. For example, 400 days gives 1 year and 35/30 = 1 month, and
        // 45 days gives 0 years and 1 month.
        long year = dt / 365;
        long month = (dt % 365) / 30;
        String result;

        // A span shorter than one day, or a negative one, leaves year, month and dt all
        // non-positive and yields an empty string. Callers then print the date without a span.
        if (year > 0){
            if (month > 0){
                result = dt+" days "+direction+" (about "+year+" years, "+month+" months)";
            }else{
                if (dt > 0){
                    result = dt+ " days "+direction+" (about "+year+" years)";
                } else {
                    result = "";
                }
            }
        } else {
            if (month > 0){
                result = dt+" days "+direction+" (about "+month+" months)";
            } else {
                if (dt > 0){
                    result = dt+ " days "+direction;
                } else {
                    result = "";
                }
            }
        }
        return result;
    }

    /** Fill the log area with the basic description of an object history event
     * @param cb : CoverflowItem selected
     */
    private void showCommonLog(CoverflowItem cb) {
        setLogView(logArea);
        logArea.append("OBJECT: "+cb.getBarcode()+"\n\n");
        // Same validity rule as showRegistrationLog: only "F" is valid.
        if (cb.isFaulty().compareTo("F") == 0) {
            logArea.append("Object valid\n");
            logArea.setForeground(Color.BLACK);
        }
        else{
            logArea.append("Object faulty\n");
            logArea.setForeground(Color.RED);
        }
        logArea.append("Date: "+cb.getDate()+"\n");
        logArea.append("Action: "+cb.getAction()+", action_version: "+cb.getVersion()+" and Position: "+cb.getPosition()+"\n");
        logArea.append("Center: "+cb.getCenter()+"\n");
        logArea.append("History ID: "+cb.getHistoryId()+"\n");
        logArea.append("Rank in coverflow: "+cb.getIndex()+"\n");
    }

    /**
     * Setup slider of panel
     * @param pictures List of CoverflowItems to find max date
     */
    private void setupSlider(ArrayList<CoverflowItem> pictures) {

        try {

            int piecturesSize = pictures.size();
            // An empty list has no first or last item to read here, so at least one item is
            // expected. With a single item, first and last are the same.
            CoverflowItem firstPicture = pictures.get(0);
            CoverflowItem lastPicture = pictures.get(piecturesSize-1);

            dateSlider.setPaintTicks(true);
            dateSlider.setPaintLabels(true);
            // The range 1..size matches the 1-based item rank.
            dateSlider.setMinimum(1);
            dateSlider.setMaximum(pictures.size());

            Hashtable labelTable = new Hashtable();
            // The tick spacing and labels depend on the number of items
            if (pictures.size()<=10){
                dateSlider.setMajorTickSpacing(1);
                dateSlider.setMinorTickSpacing(2);
                labelTable = dateSlider.createStandardLabels(1);
            }
            if ((pictures.size()>10) && (pictures.size()<=50)){
                dateSlider.setMajorTickSpacing(5);
                dateSlider.setMinorTickSpacing(1);
                labelTable = dateSlider.createStandardLabels(5);
            }
            if ((pictures.size()>50) && (pictures.size()<=500)){
                dateSlider.setMajorTickSpacing(50);
                dateSlider.setMinorTickSpacing(10);
                labelTable = dateSlider.createStandardLabels(50);
            }
            if (pictures.size()>500){
                dateSlider.setMajorTickSpacing(500);
                dateSlider.setMinorTickSpacing(100);
                labelTable = dateSlider.createStandardLabels(500);
            }

            dateSlider.setLabelTable(labelTable);

            String firstDate = firstPicture.getDate();
            String lastDate = lastPicture.getDate();
            // Both dates are reduced to their yyyy-MM-dd part the same way as in updateHeader. A
            // value that does not start with a parsable date aborts the rest of the setup through
            // the ParseException, including the selection of the last item.
            Date first = dfOutput.parse(firstDate);
            Date last = dfOutput.parse(lastDate);
            firstDate = dfOutput.format(first);
            lastDate = dfOutput.format(last);
            firstDateLabel.setText(firstDate);
            lastDateLabel.setText(lastDate);
            selectItem(lastPicture);
            // The slider is 1-based, so with 12 items the slider and currentIndex both start at
            // 12, and the first deltaIncrement in stateChanged is measured from this value.
            setCurrentIndex(pictures.size());

        } catch (ParseException e) {
            System.out.println("ParseException:"+ e.getMessage());
        }
    }

    /** Returns <code>true</code> if an asynchronous repaint occurs as the result of a ChangeListener or a actionPerformed events of the slider, <code>false</code> otherwise.*/
    private boolean isUpdateEnabled() {
        if (updateEnabled){
           return true;
       }
        return false;
    }
    /** Trigger an asynchronous repaint */
    private void setUpdateEnabled(boolean state){
        updateEnabled = state;
    }

    /** Returns <code>true</code>. if an asynchronous repaint occurs due to action performed on the arrow keys.*/
    private boolean isNavigating() {
        if (isNavigating) return true;
        return false;
    }

    /** Set the access flag via an other parameter */
    private void setNavigating(boolean isNavigating) {
        this.isNavigating = isNavigating;
    }

    /** Update the header and the date slider according to the coverflow item selection */
    private void selectItem(CoverflowItem cb) {
        updateHeader(cb);
        // Setting the slider fires stateChanged. That scrolls the flow unless the caller has
        // cleared updateEnabled and no key navigation is in progress.
        dateSlider.setValue(cb.getIndex());
    }

    /** Update the header text for the selected coverflow item */
    private void updateHeader(CoverflowItem cb) {
        try {
            String date = cb.getDate();
            // dfOutput only holds yyyy-MM-dd. parse stops after the date part and ignores a
            // trailing time, so a yyyy-MM-dd HH:mm:ss value is shown with its date part only.
            Date d = dfOutput.parse(date);
            date = dfOutput.format(d);
            updateHeaderLabel(cb, date);
        }catch ( ParseException e) {
            System.out.println("ParseException:"+ e.getMessage());
        }
    }

    /** Updates the slider label according to the status of the object (text in red if this is faulty, black otherwise) */
    private void updateHeaderLabel(CoverflowItem cb, String date) {
        String s;
        s = ("OBJECT "+cb.getBarcode()+": date "+date);
        headerLabel.setText(s);
        headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Only "T" turns the header red; every other value shows black.
        if (cb.isFaulty().compareTo("T")==0)
            headerLabel.setForeground(Color.RED);
        else
            headerLabel.setForeground(Color.BLACK);
    }


    /* Configuration of the JFlow: pictures in reverse order and a white border around the active shape */
    public class PictureConfiguration extends Configuration {

        public PictureConfiguration(ArrayList<CoverflowItem> pictures) {
            super();
            int comptsize = pictures.size();
            shapes = new Shape[comptsize];
            // Reverse the order of the pictures of the coverflow
            for (int i=0; i<comptsize; i++) {
                // Shapes are stored in reverse. With 5 items, shapes[0] is item 5 and shapes[4] is
                // item 1.
                shapes[i] = pictures.get(comptsize-i-1).getPicture();
            }
            activeShapeBorderColor = Color.WHITE;
        }

    }

    /**
     * This is one history row with its icon. index is its 1-based rank in the flow, equal to its
     * slider value. All fields are fixed at construction.
     */
    private class CoverflowItem {
        private int index;
        private Picture picture;
        private String historyId;
        private String barcode;
        private String date;
        private String action;
        private String position;
        private String faulty;
        private String center;
        private String transferId;
        private String fromLocation;
        private String version;
        private String actionLevel;

        /**
         * Constructor of a coverflow item with its icon
         * @param index rang in coverflow
         * @param historyId id de la ligne dans l'historique de l'objet
         * @param barcode code barre de l'objet
         * @param date date de l'évènement de l'historique qu'on regarde
         * @param action action liée à la ligne de l'historique qu'on regarde
         * @param position attribut de position de l'action
         * @param faulty attribut indiquant si l'objet est valide ou non
         * @param center centre de réalisation de l'action
         * @param transferId identifiant du transfert
         * @param fromLocation code barre du conteneur dont l'objet a été démonté
         * @param version version de l'action
         * @param actionLevel niveau de l'action
         * @param image l'image liée à l'action
         * @throws IOException
         */
        public CoverflowItem(int index,String historyId, String barcode, String date, String action,
                             String position, String faulty, String center, String transferId, String fromLocation,
                             String version, String actionLevel, BufferedImage image) throws IOException {
            // The Picture is created first, so a failure there produces no item.
            loadPicture(image);
            this.index = index;
            this.historyId = historyId;
            this.barcode = barcode;
            this.date = date;
            this.action = action;
            this.position = position;
            this.faulty = faulty;
            this.center = center;
            this.transferId = transferId;
            this.fromLocation = fromLocation;
            this.version = version;
            this.actionLevel=actionLevel;

        }

        /** return the associated picture */
        private Picture getPicture() {
            return picture;
        }

        /** Returns <code>T</code>. if the object is faulty and <code>F</code> if this is the opposite
         * but in string */
        public String isFaulty() {
            return faulty;
        }

        /**
         * Create a picture of icon
         * @param image image to load
         * @throws IOException
         */
        private void loadPicture(BufferedImage image) throws IOException {
            picture = new Picture(image);
        }

        /**
         * Permet de connaître le contenu de la picture en chaine de caractères
         * @return l'identifiant d'historique, le code barre, la date, l'action, la position et l'état de l'objet
         */
        private String describe(){
            return new String("HistoryID: "+this.getHistoryId()+", barcode: "+this.getBarcode()+", date: "+this.getDate()+"\n, currentAction:"+this.getAction()+", position:"+this.getPosition()+",faulty:"+this.isFaulty());
        }

        /**
         * get the index of the picture
         * @return
         */
        private int getIndex() {
            return index;
        }

        /**
         * get the history ID of the event the picture refers to
         * @return
         */
        private String getHistoryId(){return this.historyId;}

        /**
         * get the barcode of the object referred by the picture
         * @return
         */
        private String getBarcode(){return this.barcode;}

        /**
         * get the date of the event the picture refers to
         * @return
         */
        private String getDate(){return this.date;}

        /**
         * get the currentAction of the event the picture refers to
         * @return
         */
        private String getAction(){return this.action;}

        /**
         * get the position of the action the picture refers to
         * @return
         */
        private String getPosition(){return this.position;}

        /**
         * get the center of the action the picture refers to
         * @return
         */
        private String getCenter() {return this.center;}

        /**
         * get the transfer id of the action the picture refers to
         * @return
         */
        private String getTransferId() {return this.transferId;}

        /**
         * get the barcode of the object from where the object referred by the picture was de-assembled
         * @return
         */
        private String getFromLocation(){return this.fromLocation;}

        /**
         * get the version of the action the picture refers to
         * @return
         */
        private String getVersion() {
            return version;
        }

        private String getActionLevel() {
            return actionLevel;
        }
    }

    public class RefreshAction implements Function {
        public void run() {
            startQuery();
        }
    }

    /**
     * Registered as the tree's search listener; every search clears the detail view.
     */
    public class ResetAction extends SearchTreePanel.NoOpActionListener {
        public void actionPerformed(ActionEvent e) {
            resetView();
        }
    }

    private void startQuery() {
        QueryThread thread = new QueryThread();
        thread.start();
    }

    /**
     * With a null parent, the dialog is placed independently of this panel.
     */
    public void showError(String message) {
        JOptionPane.showMessageDialog(null, message, "Error",
                JOptionPane.ERROR_MESSAGE);
    }

    public void showWarning(String message) {
        JOptionPane.showMessageDialog(this, message, "Warning",
                JOptionPane.WARNING_MESSAGE);
    }

    public void showInfo(String message) {
        JOptionPane.showMessageDialog(this, message, "Information",
                JOptionPane.INFORMATION_MESSAGE);
    }

    private void loadHistory()
    {
        // The previous coverflow is cleared before the query, so a selection that builds no query
        // leaves the detail area empty.
        resetView();
        if (!objectTree.buildSelectionQuery()) return;
        String request = objectTree.getQuery();

        ArrayList<CoverflowItem> pictures = new ArrayList<CoverflowItem>();
        //Initialization of the hashtable containing the picture for each item
        this.pictures = new Hashtable();

        // Fetch the history of the objects according the query generated
        ArrayList<ArrayList<String>> result = dao.getHistoryRows(request);
        // Without a history row there is no coverflow to build (the slider needs a first item).
        if (result.isEmpty()) return;

        // Load images for the coverflow
        BufferedImage tmpImageMove, tmpImageReg, tmpImageAss,tmpImageDeass, tmpImageMisc, tmpImageConnect, tmpImageDeconnect;
        Hashtable images = new Hashtable();
        // The icons are read again on each load. If any one fails, the view stays as resetView
        // left it and no coverflow is shown.
        try {
            tmpImageMove = ImageIO.read(ClassLoader.getSystemResource("solmerio/icons/Transfer.png"));
            tmpImageReg = ImageIO.read(ClassLoader.getSystemResource("solmerio/icons/Registration.png"));
            tmpImageAss = ImageIO.read(ClassLoader.getSystemResource("solmerio/icons/IsAssembled128.png"));
            tmpImageDeass = ImageIO.read(ClassLoader.getSystemResource("solmerio/icons/NotAssembled128.png"));
            tmpImageMisc = ImageIO.read(ClassLoader.getSystemResource("solmerio/icons/ActionMisc.png"));
            tmpImageConnect = ImageIO.read(ClassLoader.getSystemResource("solmerio/icons/Connection.png"));
            tmpImageDeconnect = ImageIO.read(ClassLoader.getSystemResource("solmerio/icons/Deconnection.png"));

            images.put("TRANSFER",tmpImageMove);
            images.put("REGISTRATION",tmpImageReg);
            images.put("ASSEMBLY", tmpImageAss);
            images.put("DE-ASSEMBLY",tmpImageDeass);
            images.put("MISCACTION",tmpImageMisc);
            images.put("CONNECTION", tmpImageConnect);
            images.put("DE-CONNECTION", tmpImageDeconnect);
        } catch (IOException e) {
            System.out.println("Problem during the loading of images for the coverflow :"+ e.getMessage());
            return;
        }

        // Construction of the pictures of the coverflow items =
        // series of wanted attributes and the image of the action or position
        for (int i=0; i<result.size(); i++){
            ArrayList<String> line = result.get(i);

            // Associate an image accordingly to the attributes and the position of the action
            BufferedImage tmpImage = null;
            // Column order of each row from getHistoryRows. Every row must carry at least 11
            // entries.
            final int  BARCODE = 0;
            final int  ACTION = 1;
            final int  POSITION = 2;
            final int  TIME_STAMP = 3;
            final int  HISTORY_ID = 4;
            final int  FAULTY = 5;
            final int  CENTER = 6;
            final int  TRANSFERID = 7;
            final int  FROM_LOCATION = 8;
            final int  VERSION = 9;
            final int  ACTIONLEVEL = 10;

            String barcode = line.get(BARCODE);
            String action = line.get(ACTION);
            String position = line.get(POSITION);
            String date = line.get(TIME_STAMP);
            String id = line.get(HISTORY_ID);
            String faulty = line.get(FAULTY);
            String center = line.get(CENTER);
            String transferId = line.get(TRANSFERID);
            String fromLocation = line.get(FROM_LOCATION);
            String version = line.get(VERSION);
            String actionLevel = line.get(ACTIONLEVEL);

            // set the icon depending on the position or the name of the action
            // Move action
            if (    (position.equals("shipping")) ) {
                tmpImage = (BufferedImage)images.get("TRANSFER");
            }
            // Action shipping
            else if ( action.equals("shipping")) {
                tmpImage = (BufferedImage)images.get("TRANSFER");
            }
            // Registration action
            else if ( action.equals("Registration")){
                tmpImage = (BufferedImage)images.get("REGISTRATION");
            }
            // Assembly action
            else if ( action.equals("Assembly")){
                tmpImage = (BufferedImage)images.get("ASSEMBLY");
            }
            // De-assembly Action
            else if ( action.equals("De-Assembly")){
                tmpImage = (BufferedImage)images.get("DE-ASSEMBLY");
            }
            // Connection action
            else if (action.equals("CONNECTION")){
                tmpImage = (BufferedImage)images.get("CONNECTION");
            }
            // De-Connection action
            else if (action.equals("DE-CONNECTION")){
                tmpImage = (BufferedImage)images.get("DE-CONNECTION");
            } else {
                tmpImage = (BufferedImage)images.get("MISCACTION");
            }

            // We create the picture with its attributes
            try {
                CoverflowItem item = new CoverflowItem(
                    i+1, id, barcode, date, action, position, faulty, center, transferId, fromLocation, version, actionLevel,tmpImage);
                pictures.add(item);
            } catch (Exception e) {
                System.out.println("Problem with the creation of the coverflow :"+ e.getMessage());
                // One failing item abandons the whole load. Nothing is displayed and this.pictures
                // stays empty.
                return;
            }
        }

        // Fill-out the hashtable pictures with the coverflow items (the keys are the pictures
        // of this coverflow)
        for (int i=0; i<pictures.size(); i++)
            this.pictures.put(pictures.get(i).getPicture(), pictures.get(i));

        // Display the Coverflow
        SwingUtilities.invokeLater(
        new Runnable() {
            public void run() {
                // loadHistory runs on a QueryThread. The coverflow's Swing components are built on
                // the event dispatch thread through invokeLater.
                showCoverflow(pictures);
            }
        });

    }

    // Thread loading the history of the selected objects
    private class QueryThread extends Thread {

        private boolean finished = false;

        /** returns <code>true</code> if the thread has finished to load the history. */
        public boolean isFinished() {
            return finished;
        }

        /** Indicate that the thread has finished to load the history. */
        private void markFinished() {
            finished = true;
            // Clearing the flag lets the next RefreshAction start a query.
            GlobalSettings.queryRunning = false;
        }

        public QueryThread() {
        }

        /** Loads the history unless another query is already running */
        public void run() {
            // GlobalSettings.queryRunning serves here as the "query running" flag. It is set below
            // and cleared in markFinished, so a second refresh during a load only shows a warning.
            if (GlobalSettings.queryRunning) {
                showWarning("Another Query is already running... this query won't be processed");
                return;
            }
            GlobalSettings.queryRunning = true;

            // Sets wait cursor on the treeSelectionPanel
            objectTree.setWaitCursor(Cursor.WAIT_CURSOR);

            try {
                // Request catching and processing
                loadHistory();
            } finally {
                // Clears cursor on the treeSelectionPanel
                objectTree.setWaitCursor(Cursor.DEFAULT_CURSOR);

                markFinished();
            }
        }
    }

    /**
     * Toolbar slot 6 is bound to RefreshAction, which starts a QueryThread.
     */
    public void configureToolbar(BBToolbar toolbar) {
        toolbar.gotosafemode();
        toolbar.setFunction(toolbar.RUNQUERYBUTTON, new RefreshAction());
        toolbar.enableButton(toolbar.RUNQUERYBUTTON);
    }

     //enum pour identifier les différents types de panels à afficher
    public enum ActionCategory {
        /**
         * The first panel of each category is the default shown on a left click. Every category
         * lists at least one panel, so options[0] always exists. The strings must match the cases
         * in showDetail.
         */
        SHIPPING ("Action shipping", "Shipping Log Area", "Common Log Area"),
        REGISTRATION ("Action registration","Registration Log Area",  "Common Log Area"),
        ASSEMBLY( "Action assembly", "Assembly Log Area", "Assembly History Navigator","Common Log Area"),
        DEASSEMBLY( "Action de-assembly", "De-Assembly Log Area", "Common Log Area"),
        SPECIAL ("Action special", "Special Log Area",  "Common Log Area"),
        REPAIR ("Action repair", "Repair Log Area", "Common Log Area"),
        VERSIONCHANGE ("Action version change", "Common Log Area"),
        MISCACTION ("Action misc", "Action Log Area", "Common Log Area"),
        CONNECTION ( "Connection", "Common Log Area"),
        DECONNECTION ("Deconnection", "Common Log Area");

        private String label = "";
        private Object[] panels = null;

        ActionCategory(String label,  Object... panels) {
            this.label = label;
            this.panels = panels;
        }

        public Object[] getPanels() {
            return panels;
        }

        /**
         * The dialog shows the panel strings, not this label, and showDetail receives those panel
         * strings.
         */
        public String toString() {
            return label;
        }
    }
}
