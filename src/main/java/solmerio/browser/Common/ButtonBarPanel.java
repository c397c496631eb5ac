/*
 * Builds a Swing bar with a read-only status field and up to ten colored buttons, and routes their
 * clicks. A constructor calls initPanel or initPanelWithOptions, which create the button array and
 * the status field and may add File and Exit buttons through addButton. Callers add more buttons
 * the same way and must then call layoutComponents once to place everything. addButton hands this
 * panel to GlobalSettings.createButton, and actionPerformed then either shuts down the DB
 * connection and the process for the exit command or forwards the command to the listener given at
 * construction. logStatus and setStatusText share the one status field.
 */
package solmerio.browser.Common;

import solmerio.db.connect.DBConnection;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** <HTML><xmp>
 * a panel containing a status field and a row of buttons.
 * After a constructor is called, buttons can be added by calling
 * addButton - <code>layoutComponents()</code>
 * has to be called <i>after</i> all buttons were added.
 * The action listener is called with the command of the pressed
 * button, except for the <code>"Exit"</code> button, which closes
 * the DB and terminates the program.
 * Also see <code>GlobalSettings.createButton</code>.
 * @see GlobalSettings#createButton
 * </xmp></HTML>
 */

public class ButtonBarPanel extends JPanel implements ActionListener {
    /**
     * LAYOUT_ONE creates an exit button
     */
    public static final int LAYOUT_ONE = 1;
    /**
     * an option value that creates no exit button
     */
    public static final int MODE_ALT = 2;

    /**
     * Listener that is called during button action
     */
    private ActionListener commandListener;
    /**
     * display errors, infos ...
     */
    private JTextField statusField;

    /**
     * the exit button terminates the program
     */
    private JButton exitButton;
    /**
     * the default button is first pushed if ENTER is hit
     */
    private JButton defaultButton;
    /**
     * the buttons added by <code>addButton</code>
     */
    private JButton buttons[];
    /**
     * the command strings of the buttons
     */
    private String buttonCommands[];
    /**
     * the number of buttons (initialized by 0)
     */
    private int buttonCount = 0;
    /**
     * the command of the file button
     */
    public static final String FILE_COMMAND = "File";
    /**
     * the command that terminates the program
     */
    private static final String EXIT_COMMAND = "Exit";

    /**
     * property: status display tool tip
     */
    private static final String STATUS_TOOLTIP = "some status information";
    /**
     * property: file button tool tip
     */
    private static final String FILE_TOOLTIP = "write the result data of " +
      "the last query to disk";
    /**
     * property: exit button
     */
    private static final String EXIT_TOOLTIP =
        "close the DB and exit";

    /**
     * The prefix for statements written to standard output.
     */
    private static String logPrefix = "";

    /**
     * called if an action is done on this panel. The exit command closes
     * the DB and terminates the program, all other commands are passed
     * on to the command listener.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        DBConnection db;

        // For the exit command, pending work is handled before closing. When auto-commit is off,
        // commit(false) is called and the status reports the transactions as undone. The
        // connection is then closed and System.exit(0) ends the process, so nothing after this
        // branch runs.
        if (cmd == EXIT_COMMAND) {
            db = DBConnection.getConnection();
            if (!db.getAutoCommit()) {
                db.commit(false);
                logStatus("All non-committed transactions are undone.");
            }
            db.close();
            logStatus("Goodbye.");
            System.exit(0);
        } else {
            // Every other command is posted again in a new event with id 0 whose source is this
            // panel, not the button. commandListener is always set by the init methods that every
            // constructor calls.
            commandListener.actionPerformed(new ActionEvent(this, 0, cmd));
        }

    }

    /**
     * <HTML> define the prefix of statements written to standard output </HTML>
     */
    public static void setLogPrefix(String prefix) {
        // The prefix is static, so all panels share it. It affects only the console line written
        // by logStatus.
        logPrefix = prefix;
    }

    /**
     * output the status to the statusField and to the console.
     */
    public void logStatus(String s) {
        // With prefix "query" and message "Goodbye.", the console gets "query> Goodbye.", while
        // the status field shows only "Goodbye.".
        System.out.println(logPrefix + "> " + s);
        statusField.setText(s);
    }

    /**
     * output the status to the statusField
     */
    public void setStatusText(String s) {
        statusField.setText(s);
    }
    /**
     * add a button to the button bar.
     * <p>IMPORTANT: the panel must be layouted after that by calling
     * layoutComponents!
     * @see #layoutComponents
     */
    public void addButton(String cmdText, String toolTip, Color color) {
        // The new button goes into slot buttonCount of the ten-slot array that the init methods
        // allocate. So addButton works only after construction, and at most ten buttons fit,
        // counting File and Exit.
        buttons[buttonCount] = GlobalSettings.createButton(cmdText, toolTip,
                    color, this);
        // The first button added becomes the default button that setDefaultButtonEnabled toggles.
        // With the one- or two-argument constructor and withFile true, that is the File button.
        if (defaultButton == null) {
            defaultButton = buttons[buttonCount];
        }
        buttonCount++;
    }


    /**
     * lays out status line and buttons.
     * The status display will be first, then the buttons, then the exit
     * button is set at the rightmost position.
     * The buttons are arranged from the right to the left in the order
     * in the <code>buttons</code> array.
     */
    public void layoutComponents() {
        GridBagLayout layout;
        GridBagConstraints constraints;
        int i;


        layout = new GridBagLayout();
        constraints = new GridBagConstraints();
        // Fill BOTH with weightx 1 makes every cell stretch and take an equal share of extra
        // width.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1;
        setLayout(layout);

        // The status field spans two grid columns and each button spans one, so the field stays
        // the widest item.
        constraints.gridwidth = 2;
        layout.setConstraints(statusField, constraints);
        add(statusField);

        // The loop runs from the last button added down to index 0, so index 0 ends up rightmost.
        // If File is added first and then Query, the row reads status, Query, File.
        for (i = buttonCount - 1; i >= 0; i--) {
            constraints.gridwidth = 1;
            layout.setConstraints(buttons[i], constraints);
            add(buttons[i]);
        }

    }

    /**
     * <HTML>
     * set the default button enabled</HTML>
     */
    public void setDefaultButtonEnabled(boolean enabled) {
        // When no button was added, nothing happens.
        if (defaultButton != null) {
            defaultButton.setEnabled(enabled);
        }
    }

    /**
     * The action listener receives the commands of the pressed buttons.
     * @see solmerio.browser.Common.GlobalSettings
     * @param listener the actionlistener to react to events of pressing one of the buttons.
     * @param withFile wether a file button is added to this ButtonBarPanel or not.
     */
    private void initPanel(ActionListener listener, boolean withFile) {

        // The array size fixes the button limit at ten.
        buttons = new JButton[10];
        buttonCommands = new String[10];

        commandListener = listener;
        // The field is 80 columns wide and read-only, and shows "initializing ..." until the first
        // logStatus or setStatusText call.
        statusField = new JTextField("initializing ...", 80);
        statusField.setEditable(false);
        statusField.setToolTipText(STATUS_TOOLTIP);

        // defaultButton is cleared before the optional File button is added, so that File becomes
        // the default.
        defaultButton = null;
        if (withFile) {
            addButton(FILE_COMMAND, FILE_TOOLTIP, Color.blue);
        }
    }

    /**
     * Optionally creates an additional exit button.
     * The Layout of the extra-buttons is as follows:
     * The status display will be first, then the buttons, then the exit
     * button is set at the rightmost position.
     * The buttons are arranged from the right to the left in the order
     * in the <code>buttons</code> array.
     * @param options with the value <code>LAYOUT_ONE</code> an exit button is generated at the right side of the Buttons.
     * @see solmerio.browser.Common.GlobalSettings
     */
    private void initPanelWithOptions(ActionListener listener,
          boolean withFile, int options) {

      buttons = new JButton[10];
      buttonCommands = new String[10];

      commandListener = listener;
      statusField = new JTextField("initializing ...", 80);
      statusField.setEditable(false);
      statusField.setToolTipText(STATUS_TOOLTIP);
      
      // Only the exact value LAYOUT_ONE adds the Exit button; any other value, such as MODE_ALT,
      // adds none. Exit takes slot 0, which layoutComponents places rightmost.
      if (options == LAYOUT_ONE) {
          addButton(EXIT_COMMAND, EXIT_TOOLTIP, Color.red);
      }

        // defaultButton is reset after Exit was added, so Exit is never the default. The File
        // button takes the role, or, without it, the first button a caller adds later.
        defaultButton = null;
        if (withFile) {
          addButton(FILE_COMMAND, FILE_TOOLTIP, Color.blue);
        }
    }

    /**
     * Constructor with an action listener to its parameter.
     * It will always create a File button.
     * @see solmerio.browser.Common.GlobalSettings
     */
    public ButtonBarPanel(ActionListener listener) {
        // This constructor always adds the File button and never an Exit button.
        initPanel(listener, true);
    }

    /**
     * Constructor with an action listener to its parameter.
     * @see solmerio.browser.Common.GlobalSettings
     */
    public ButtonBarPanel(ActionListener listener, boolean withFile) {
        initPanel(listener, withFile);
    }

    /**
     * Constructor with an action listener to its parameter
     * and layout options.
     * @see solmerio.browser.Common.GlobalSettings
     */
    public ButtonBarPanel(ActionListener listener, boolean withFile,
                          int options) {
        // With LAYOUT_ONE and withFile true, slot 0 holds Exit and slot 1 holds File, so the row
        // reads status, File, Exit.
        initPanelWithOptions(listener, withFile, options);
    }

}
