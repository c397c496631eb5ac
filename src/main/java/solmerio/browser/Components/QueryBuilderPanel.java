/*
 * Lets the user compose an SQL query from an object selector and four constraint panels, or type
 * one directly, and runs it on a background thread. buildQuery assembles select, from and where
 * clauses from the display and restrict selectors and echoes the text into the typed field; both
 * the execute path and the typed path start a QueryThread with the SQL. QueryThread fetches the
 * rows, replaces the histogram in plotHolder and starts a ResultDisplayThread that fills
 * resultsLayout. The running and displaying flags keep a second query or display from starting
 * while one is in progress, and the toolbar exports the shown data or saves the typed query.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.ButtonBarPanel;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.ObjectSearchPanel;
import solmerio.browser.Common.ResultPanel;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This panel builds and executes SQL queries, allows to save the current query
 * to the predefined queries, and shows the results of the queries.
 */

public class QueryBuilderPanel
    extends JPanel implements ActionListener
{


    //GUI elements
    private ObjectSearchPanel objectSelector;
    /**
     * Created in the constructor before createResultArea, which hands it to the ResultPanel.
     */
    private ButtonBarPanel toolbar;
    /**
     * Execute runs the query built from the selectors; the typed-run button runs whatever is in
     * the text field.
     */
    private JButton typedRunButton, executeButton, saveQueryButton;
    private JTextField typedQueryField;
    /**
     * The restrict selectors add joins and filter conditions; display x always supplies the first
     * result column and display y a second one when expanded.
     */
    private ResultConstraintPanel restrictOneSelector,
        restrictTwoSelector, displayXSelector, displayYSelector;

    /** Main result display */
    private ResultPanel resultsLayout;
    /** Side panel for plots */
    private JPanel plotHolder;

    //  SQL Querying objets
    private Vector lastResults = new Vector();

    /** Result Display panel */
    private JPanel resultPanel = null;

    /** Activation flag */
    private boolean displaying = false;
    /**
     * Set by QueryThread while a query is in flight; a thread that finds it set shows a message
     * and drops its query.
     */
    private boolean running = false;


    /**
     * Action performed method.  Reacts to the object selector, the query
     * buttons, the typed query field and the toolbar.
     *
     * @param e action event that called this method
     */
    public void actionPerformed(ActionEvent e) {


        DBConnection connection = DBConnection.getConnection();
        // Each branch matches the event source by identity; an unmatched source does nothing, and
        // any event from the object selector reveals both restrict panels.
        Object source = e.getSource();

        // Class selector
        // -> Update the rest of the interface
        if (source == objectSelector) {
            // Show toplevel restrictions
            restrictOneSelector.setVisible(true);
            restrictTwoSelector.setVisible(true);
        }

        // Execute button
        else if (source == executeButton) {
            // Building also writes the query into the typed field, where it can be edited or saved
            // afterwards.
            String query = buildQuery();
            (new QueryThread(query, this)).start();
        }

        // Typed query
        else if (source == typedRunButton || source == typedQueryField) {
            // Pressing Enter in the field and clicking the typed-run button take the same path.
            String query = typedQueryField.getText();
            (new QueryThread(query, this)).start();
        }

        // Toolbar
        else if (source == toolbar) {
            // The command File exports the result panel's data; the save-query command stores the
            // current text of the typed field through QueryButton.addButton.
            String ac = e.getActionCommand();

            // File
            if (ac == "File")
                resultsLayout.exportData();

            // Save query button
            else if (ac == SAVE_QUERY_TEXT)
                QueryButton.addButton(typedQueryField.getText());
        }

    }


    /**
     * Builds query string from individual settings
     */
    private String buildQuery() {

        // Becomes true when any selector chooses another object; the OM object_assembly table is
        // then joined and filtered by the selected class and, when required, by type.
        boolean indiv = false;
        String stringquery;

        // Build query parts
        String select = "select D1." + displayXSelector.getResultField();
        String from = " from " + displayXSelector.getActionKey() + " D1";
        // Starting the where clause with 1=1 lets every later condition be appended with a leading
        // and; with only display x set, result field F, action key T, no type filter and no
        // barcode, the query is select D1.F from T D1 where 1=1.
        String where = " where 1=1 ";

        // ------------------------------ Display X -------------------------

        // Type constraint
        if (!displayXSelector.isSubObjectTypeAll())
            where += " and D1.type='" + displayXSelector.getSubObjectTypeKey() +
                "' and D1.status='reference' ";

        // Container selection
        if (displayXSelector.isOtherObject()) {
            where += " and d1.container_id = om.object_id ";
            indiv = true;
        }

        // A non-empty barcode limits display x to that object id; an empty one adds no condition.
        String barcode = objectSelector.getBarcode();
        if (barcode.length() > 0)
            where += " and D1.object_ID='" + barcode + "'";

        // --------------------------- Display Y ----------------------------

        if (displayYSelector.isExpanded()) {
            // Display y joins a second table D2 on the same object id and adds its field as a
            // second result column.
            select += ", D2." + displayYSelector.getResultField();
            from += ", " + displayYSelector.getActionKey() + " D2";
            where += " and D2.object_ID=D1.object_ID";

            // Type constraint
            if (!displayYSelector.isSubObjectTypeAll()) {
                where += " and D2.object_ID=OD2.object_ID and OD2.TYPE='" +
                    displayYSelector.getSubObjectTypeKey() + "'";
                // A type filter on display y joins object_assembly as OD2 and requires its TYPE to
                // match.
                from += ", object_assembly OD2";
            }

            // Container selection
            if (displayYSelector.isOtherObject()) {
                where += " and D2.object_ID=OD2.object_ID and OD2.CONTAINER_ID=OM.object_ID";
                indiv = true;
            }
        }
        // --------------------------- Restrict 1 ----------------------------

        if (restrictOneSelector.isExpanded()) {
            // Restrict 1 joins its table as R1 on D1's object id and appends the constraint text
            // the selector builds for alias R1.
            from += ", " + restrictOneSelector.getActionKey() + " R1";
            where += " and R1.object_ID=D1.object_ID";

            // Type constraint
            if (!restrictOneSelector.isSubObjectTypeAll()) {
                where += " and R1.object_ID=OR1.object_ID and OR1.TYPE='" +
                    restrictOneSelector.getSubObjectTypeKey() + "'";
                from += ", object_assembly OR1";
            }

            // Container selection
            if (restrictOneSelector.isOtherObject()) {
                where += " and R1.object_ID=OR1.object_ID and OR1.CONTAINER_ID=OM.object_ID";
                indiv = true;
            }
            where += " and " + restrictOneSelector.buildConstraint("R1");
        }

        // --------------------------- Restrict 2 ----------------------------

        if (restrictTwoSelector.isExpanded()) {
            // Restrict 2 repeats the restrict 1 pattern under the aliases R2 and OR2.
            from += ", " + restrictTwoSelector.getActionKey() + " R2";
            where += " and R2.object_ID=D1.object_ID";

            // Type constraint
            if (!restrictTwoSelector.isSubObjectTypeAll()) {
                where += " and R2.object_ID=OR2.object_ID and OR2.TYPE='" +
                    restrictTwoSelector.getSubObjectTypeKey() + "'";
                from += ", object_assembly OR2";
            }

            // Container selection
            if (restrictTwoSelector.isOtherObject()) {
                where += " and R2.object_ID=OR2.object_ID and OR2.CONTAINER_ID=OM.object_ID";
                indiv = true;
            }
            where += " and " + restrictTwoSelector.buildConstraint("R2");
        }

        // Add constraints for non-default object search
        if (indiv) {
            where += " and OM.OBJECT='" + objectSelector.getClassSelection() +
                "'";
            // When isTypeChosen is false, an OM.TYPE condition built from the typed type text is
            // added.
            if (!objectSelector.isTypeChosen())
                where += " and OM.TYPE='" + objectSelector.getTypeText() +
                    "'";
            from += ", object_assembly OM";
        }
        // No separators are added here; the from and where parts each already start with a space.
        stringquery = select + from + where;

        // Show the query
        typedQueryField.setText(stringquery);

        return stringquery;
    }


    /**
     * Create query bar
     * @return the query bar panel
     */
    private JPanel createQueryBar() {

        JPanel queryBar = new JPanel();

        // typed query, execute button
        typedQueryField = new JTextField(70);
        typedQueryField.addActionListener(this);
        typedQueryField.setToolTipText("type an SQL*Plus query or see the last query");

        typedRunButton = GlobalSettings.createButton("-> Typed Query",
                TYPED_RUN_TIP, Color.yellow, this);
        executeButton = GlobalSettings.createButton("Execute Query", EXECUTE_TIP,
                Color.green, this);

        // Layout
        GridBagLayout gbag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.fill = gbc.BOTH;
        gbc.weightx = 1.0;
        queryBar.setLayout(gbag);

        // The text field spans 15 grid cells and each button one; all three carry weightx 1.0 and
        // fill BOTH.
        gbc.gridwidth = 15;
        gbag.setConstraints(typedQueryField, gbc);
        queryBar.add(typedQueryField);

        gbc.gridwidth = 1;
        gbag.setConstraints(typedRunButton, gbc);
        queryBar.add(typedRunButton);

        gbc.gridwidth = 1;

        gbag.setConstraints(executeButton, gbc);
        queryBar.add(executeButton);

        return queryBar;
    }


    /**
     * Create input panel, including query bar
     */
    private JPanel createSelectorPanel() {

        JPanel inputPanel = new JPanel();
        // Six rows: object selector, restrict 1, restrict 2, display x, display y and the query
        // bar, in that order.
        inputPanel.setLayout(new GridLayout(6,1));

        // Object selector
        objectSelector = new ObjectSearchPanel();
        inputPanel.add(objectSelector);

        // constraints
        inputPanel.add( restrictOneSelector= new ResultConstraintPanel("restrict [1]", true, false, objectSelector));
        // Restrict panels pass true as the second argument and display panels pass false; all four
        // are given the same object selector.
        inputPanel.add(restrictTwoSelector= new ResultConstraintPanel("restrict [2]", true, false, objectSelector));

        // display results
        inputPanel.add(displayXSelector= new ResultConstraintPanel("display [x]", false, false, objectSelector));
        inputPanel.add(displayYSelector=new ResultConstraintPanel("display [y]", false, false, objectSelector));

        // execute button
        JPanel queryBar = createQueryBar();
        inputPanel.add(queryBar);

        return inputPanel;
    }


    /**
     * Create result area
     */
    private JPanel createResultArea() {

        JPanel resultLayout = new JPanel();
        resultLayout.setLayout(new BorderLayout());

        // The plot result holder
        plotHolder =  new JPanel(new GridLayout(1,1));
        plotHolder.setBackground(Color.white);
        plotHolder.setToolTipText("window for the result plots of your queries");


        // The abstract result
        resultsLayout = new ResultPanel(toolbar);
        // The ResultPanel above receives the toolbar, which must already exist; the constructor
        // creates the toolbar before calling this method.
        resultsLayout.setPreferredWidth(300);

        // Add
        resultLayout.add(plotHolder, "Center");
        resultLayout.add(resultsLayout, "East");

        return resultLayout;
    }


    /**
     * Default constructor
     */
    public  QueryBuilderPanel() {

        // Main layout
        setLayout(new BorderLayout());

        // toolbar
        toolbar = new ButtonBarPanel(this, false, 0);
        // The button label doubles as its action command, which actionPerformed compares with
        // SAVE_QUERY_TEXT.
        toolbar.addButton(SAVE_QUERY_TEXT, SAVE_TIP, Color.yellow);
        toolbar.layoutComponents();

        // Top input frame
        add(createSelectorPanel(), "North");

        // Result area
        add(createResultArea(), "Center");

        // Add toolbar
        add(toolbar, "South");

        // Display ourself
        setSize(800,500);
        setVisible(true);

        // react to class list change
        objectSelector.addListener(displayYSelector, false);
        // Display selectors register with false and restrict selectors with true; this has to
        // follow createSelectorPanel, since the selectors exist only after it runs.
        objectSelector.addListener(displayXSelector, false);
        objectSelector.addListener(restrictTwoSelector, true);
        objectSelector.addListener(restrictOneSelector, true);

        // disable editing for display x
        displayXSelector.disableEditing();

        // Display initial results class
        objectSelector.reloadClasses();

        // Information
        toolbar.logStatus("MenuQueries ready.");
    }

    // ============
    // Static
    // ============


    private static final String EXECUTE_TEXT = "Execute Query";
    private static final String EXECUTE_TIP =
        "execute the query composed with the fields";

    private static final String SAVE_QUERY_TEXT = "-> save query";
    private static final String SAVE_TIP =
        "add the current query to the predefined queries";
    private static final String TYPED_QUERY_TEXT = "-> Typed Query";
    private static final String TYPED_TIP =
        "type an SQL*Plus query or see the last query";
    private static final String TYPED_RUN_TIP =
        "execute the query typed to the left of the button";
    private static final String PLOT_TIP =
        "window for the result plots of your queries";


    // TITLE
    public static final String TITLE = "General CMS/TK database query engine";

    /**
     * Create engine Frame
     */
    public static void launch(String argv[]) {
        // Exits with status -1 when start-up or logon fails, before any window is built.
        if (!BrowserFrame.startAndLogOn(argv)) System.exit(-1);

        // Fake application frame
        JFrame jf = new JFrame();
        jf.setTitle(TITLE);
        jf.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Closing the frame closes the database connection and then exits the JVM with status 0.
        jf.addWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent e) {

                // shut down DB connection
                DBConnection.getConnection().close();

                // Shut down application
                System.exit(0);
            }
        });

        // ===========================
        // Fill up frame
        // ===========================

        Container cpf = jf.getContentPane();
        cpf.setLayout(new BorderLayout());

        QueryBuilderPanel queryBuilder = new QueryBuilderPanel();

        // Add panel
        cpf.add(queryBuilder, "Center");


        jf.setSize(800,500);
        jf.setVisible(true);
    };


    // ===========================
    // Result Display thread
    //============================


    /**
     * This class handles the query execution thread
     */
    class QueryThread extends Thread {

        /**
         * SQL and parent panel are fixed at construction, so each execution creates a new
         * QueryThread.
         */
        String sql;
        JPanel parentPanel;

        /**
         * Body of the thread
         */
        public void run() {

            // Problem:
            if (running) {
                // A second thread that sees running already set shows this message and returns
                // without querying.
                JOptionPane.showMessageDialog(parentPanel,
                                              "Another Query is already running...this query won't be processed");
                return;
            }
            running = true;

            // Status
            toolbar.logStatus("processing query ...");

            // Call the database
            DBConnection connect = DBConnection.getConnection();
            // The same result vector goes both to the display thread and to the histogram, and the
            // two run at the same time.
            Vector full_result = connect.query(sql);

            // Start the display thread

            // Plot
            {
                (new ResultDisplayThread(full_result)).start();

                // Remove the previous panel from scroller
                if (resultPanel != null)
                    plotHolder.remove(resultPanel);

                // Create the new panel based on the vector
                HistogramPanel2 new_panel =
                    new HistogramPanel2(full_result, restrictTwoSelector.isCurve());

                // Put the panel on the display
                plotHolder.add(resultPanel=new_panel);
                // Hiding and reshowing the holder forces a relayout with the new histogram, whose
                // curve option comes from restrictTwoSelector.isCurve.
                plotHolder.setVisible(false);
                plotHolder.setVisible(true);

            }

            // Cleared once the histogram is in place; the row display may still be running on its
            // own thread.
            running = false;
        }

        QueryThread(String sql, JPanel panel) {
            this.sql = sql;
            this.parentPanel = panel;
        }

    }


    /**
     * This class handles the result display thread
     */
    class ResultDisplayThread extends Thread {


        /**
         * rows is the vector as received, and rowCount is fixed from its size at construction.
         */
        Vector rows;
        int rowCount;

        /**
         * Body of the thread
         */
        public void run() {

            // Wait for the previous dispay to terminate
            try {
                // Polls once a second until no other display is active; an interrupt ends the wait
                // early, and if a display is still active this one is dropped.
                while (displaying)
                    sleep(1000);
            } catch (InterruptedException ie) {
            }

            // Problem:
            if (displaying)
                return;
            displaying = true;

            // Show progress at status
            toolbar.logStatus("displaying data ...");

            // Display the result
            lastResults = rowCount > 0 ? rows: null;
            // Just before this, lastResults is set to the rows, or to null when there are none.
            resultsLayout.showRows(rows);

            // Status back to previous
            toolbar.logStatus("ready. " +
                                 (rowCount==1?"(1 entry":("("+rowCount+" entries"))+
                              " found)");


            // Finish
            displaying = false;
        }


        /**
         * The size is read here, so the status line reports the count at creation: one row gives
         * ready. (1 entry found) and three give ready. (3 entries found).
         */
        ResultDisplayThread(Vector rows ) {
            this.rows = rows;
            rowCount = rows.size();
        }

    }


};
