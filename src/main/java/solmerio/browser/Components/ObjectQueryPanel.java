/*
 * Builds and runs reporting queries over object transfers, assemblies and test results, and shows
 * the rows in a sortable table. The user picks a center, a date range, a mode, count or ID output
 * and a grouping level, and actionPerformed copies each radio choice into an int field. The
 * toolbar's run action reads those fields and calls one builder, which writes the SQL text and
 * starts a QueryThread. The thread fills the shared resultTable and uses
 * GlobalSettings.queryRunning so that only one query runs at a time. In Tests mode the thread also
 * runs follow-up queries per object, type and version to build a report of counts and IDs.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.ButtonBarPanel;
import solmerio.browser.Common.DbComboBox;
import solmerio.browser.Common.Function;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.ResizeAdapter;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The panel is its own ActionListener, so every radio button below sends its clicks to
 * actionPerformed, which keeps the selection fields in step with the buttons.
 */
public class ObjectQueryPanel
    extends JPanel
    implements ActionListener {
  // #######constants

  final int modeReceived = 0, modeSent = 1, modeCompleted = 2,
      modeAssembled = 3, modeTests = 4;
  /**
   * Picks between two result shapes: one aggregated count per group (GROUP BY), or one row per
   * object_id (ORDER BY).
   */
  final int numberCount = 0, idCount = 1;
  /**
   * The grouping level sets the label expression and the GROUP BY/ORDER BY list in the SQL
   * builders, and also how deep the Tests report goes (object, then type, then version).
   */
  final int groupObject = 0, groupType = 1, groupVersion = 2;
  // #####interface components
  private ButtonBarPanel statusBar = new ButtonBarPanel(this, false);
  /**
   * Shared by all paths: the thread sets its columns and rows, SaveAction exports its data and
   * printTable prints its JTable.
   */
  private SortingTable resultTable = new SortingTable();
  // select action
  private ButtonGroup modeGroup = new ButtonGroup();
  /**
   * Mode buttons; only the Tests button enables actionBox, because only the Tests query reads the
   * action selection.
   */
  private JRadioButton receivedButton = new JRadioButton("Objects received", true);
  private JRadioButton sentButton = new JRadioButton("Objects sent", false);
  private JRadioButton completedButton = new JRadioButton("Completed", false);
  private JRadioButton assembledButton = new JRadioButton("Assembled", false);
  private JRadioButton testsButton = new JRadioButton("Tests", false);
  /**
   * Read by ExecuteAction when the query is run, not when the button is clicked, so it always
   * reflects the latest mode selection.
   */
  private int selectedMode = modeReceived;
  // #select count
  private ButtonGroup countGroup = new ButtonGroup();
  private JRadioButton countRadio = new JRadioButton("Object count", true);
  private JRadioButton idRadio = new JRadioButton("Object ID", false);
  /**
   * Read both by the SQL builders and by QueryThread while it formats Tests results.
   */
  private int countKind = numberCount;
  // select groupBy
  private ButtonGroup groupByGroup = new ButtonGroup();
  private JRadioButton groupObjectRadio = new JRadioButton("Object        ",
      true);
  private JRadioButton groupTypeRadio = new JRadioButton("Type        ", false);
  private JRadioButton groupVersionRadio = new JRadioButton("Version        ",
      false);
  /**
   * Read once when a builder writes the SQL and again when QueryThread formats Tests results, so
   * the thread uses whatever value the field holds when it reaches that point.
   */
  private int groupByIndex = groupObject;
  // select dates and center
  private DbComboBox centerBox = new DbComboBox("Center");
  /**
   * Holds action names from action_description; "*" is mapped to '%' in buildActionQuery just as
   * for the center.
   */
  private DbComboBox actionBox = new DbComboBox("Action");
  /**
   * Both date fields hold free text that is placed inside TO_DATE(..., 'dd-mm-YYYY'), so it must
   * use that day-month-year layout for the database to accept it.
   */
  private JTextField fromDateField = new JTextField(14);
  private JTextField toDateField = new JTextField(14);
  private final static String saveLabel = "Save",
      execQueryLabel = "Exec Query", saveDataTip = "Save the query data",
      grabInventoryTip = "Grab inventory";
  private boolean queryRunning = false;

  // ######ctor
  public ObjectQueryPanel() {
    // Any exception while building the layout, for example from the combo box queries, is only
    // printed, so the panel can appear with some of its parts missing.
    try {
      buildLayout();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // ######builds the interface
  private void buildLayout() throws Exception {
    // set dates
    GregorianCalendar m_gc = new GregorianCalendar();
    // The pattern matches the TO_DATE mask used in every query, so the default text can be sent
    // unchanged.
    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
    String todayString = df.format(m_gc.getTime());
    toDateField.setText(todayString);
    // Calendar arithmetic carries across month and year ends; the default range is the seven days
    // before today through today.
    m_gc.add(GregorianCalendar.DATE, -7);
    String lastWeekString = df.format(m_gc.getTime());
    fromDateField.setText(lastWeekString);
    // interface init
    centerBox.loadQueryWithPrefix("*",
                                  "select center from center_description order by center");
    // Only actions whose composite column is non-zero are offered; the box starts disabled because
    // the default mode is Received.
    actionBox.loadQuery("select distinct action from action_description where composite<>0 order by action");
    actionBox.setEnabled(false);
    // Each ButtonGroup keeps one button selected at a time; the listeners then store the chosen
    // button's constant in the matching int field.
    modeGroup.add(receivedButton);
    modeGroup.add(sentButton);
    modeGroup.add(completedButton);
    modeGroup.add(assembledButton);
    modeGroup.add(testsButton);
    receivedButton.addActionListener(this);
    sentButton.addActionListener(this);
    completedButton.addActionListener(this);
    assembledButton.addActionListener(this);
    testsButton.addActionListener(this);
    countGroup.add(countRadio);
    countGroup.add(idRadio);
    countRadio.addActionListener(this);
    idRadio.addActionListener(this);
    groupByGroup.add(groupObjectRadio);
    groupByGroup.add(groupTypeRadio);
    groupByGroup.add(groupVersionRadio);
    groupObjectRadio.addActionListener(this);
    groupTypeRadio.addActionListener(this);
    groupVersionRadio.addActionListener(this);
    // ###compose main interface
    this.setLayout(new BorderLayout());
    JPanel compositePanel = new JPanel(new BorderLayout());
    // row1 : box for selecting the center
    JPanel row1 = new JPanel();
    row1.add(new JLabel("Center : "));
    row1.add(centerBox);
    // row2 : box for selecting date limits
    JPanel row2 = new JPanel();
    row2.add(new JLabel("from (dd-mm-yyyy) : "));
    row2.add(fromDateField);
    row2.add(new JLabel("to (dd-mm-yyyy) : "));
    row2.add(toDateField);
    // row4 : box for selecting the mode
    JPanel row4 = new JPanel();
    row4.add(receivedButton);
    row4.add(sentButton);
    row4.add(completedButton);
    row4.add(assembledButton);
    row4.add(testsButton);
    row4.add(actionBox);
    // radioboxes for selecting count or ID
    JPanel row41 = new JPanel(new GridLayout(2, 1));
    row41.add(countRadio);
    row41.add(idRadio);
    // radioboxe for group By
    JPanel row42 = new JPanel(new GridLayout(4, 1));
    row42.add(new JLabel("Group by : "));
    row42.add(groupObjectRadio);
    row42.add(groupTypeRadio);
    row42.add(groupVersionRadio);
    // asssemble compositePanel
    compositePanel.add(row1, BorderLayout.NORTH);
    compositePanel.add(row2, BorderLayout.CENTER);
    compositePanel.add(row4, BorderLayout.SOUTH);
    compositePanel.add(row41, BorderLayout.WEST);
    compositePanel.add(row42, BorderLayout.EAST);
    // add compositePanel to main interface
    this.add(compositePanel, BorderLayout.NORTH);
    // result table
    TablePanel t_tablePanel = resultTable.getPanel();
    this.add(t_tablePanel, BorderLayout.CENTER);
    t_tablePanel.resizeThePanel();
    t_tablePanel.addComponentListener(new ResizeAdapter());
    // statusbar
    statusBar.layoutComponents();
    this.add(statusBar, BorderLayout.SOUTH);
    statusBar.logStatus("Ready.");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Independent identity checks on the event source; only one can match per event. Each mode
    // branch also sets whether actionBox is enabled, so it is active only in Tests mode.
    if (e.getSource() == receivedButton) {
      selectedMode = modeReceived;
      actionBox.setEnabled(false);
    }
    if (e.getSource() == sentButton) {
      selectedMode = modeSent;
      actionBox.setEnabled(false);
    }
    if (e.getSource() == completedButton) {
      selectedMode = modeCompleted;
      actionBox.setEnabled(false);
    }
    if (e.getSource() == assembledButton) {
      selectedMode = modeAssembled;
      actionBox.setEnabled(false);
    }
    if (e.getSource() == testsButton) {
      selectedMode = modeTests;
      actionBox.setEnabled(true);
    }
    // Count/ID and group-by choices only update fields; nothing runs until the toolbar's run
    // action fires.
    if (e.getSource() == countRadio) {
      countKind = numberCount;
    }
    if (e.getSource() == idRadio) {
      countKind = idCount;
    }
    if (e.getSource() == groupObjectRadio) {
      groupByIndex = groupObject;
    }
    if (e.getSource() == groupTypeRadio) {
      groupByIndex = groupType;
    }
    if (e.getSource() == groupVersionRadio) {
      groupByIndex = groupVersion;
    }
  }

  // returns the date text with single quotes doubled for use inside an SQL string literal
  private static String dateLiteral(JTextField field) {
    // Doubling each quote keeps a typed apostrophe inside the SQL literal, e.g. 1'2 becomes 1''2.
    // The format is not checked; a badly formed date only fails in TO_DATE on the database side.
    return field.getText().replace("'", "''");
  }

  // query for received objects
  private void buildReceivedQuery() {
    // attributes is the SELECT label expression and queryEnd the column list reused as GROUP BY or
    // ORDER BY. For groupType this gives "SELECT OA.object||'/'||OA.type" with "GROUP BY
    // OA.object, OA.type", so each object/type pair becomes one labelled row.
    String query = "", queryEnd = "", attributes = "";
    switch (groupByIndex) {
      case groupObject:
        attributes = "SELECT OA.object";
        queryEnd = "OA.object";
        break;
      case groupType:
        attributes = "SELECT OA.object||'/'||OA.type";
        queryEnd = "OA.object, OA.type";
        break;
      case groupVersion:
        attributes = "SELECT OA.object||' / '||OA.type||' / '||OA.version";
        queryEnd = "OA.object, OA.type, OA.version";
        break;
    }
    // Received rows are history entries that belong to a transfer, whose position is not
    // 'shipping', whose receiver matches the center and whose arrival falls in the range. The
    // upper bound is TO_DATE(to)+1, one day past the 'to' date, so arrivals during the 'to' day
    // are included.
    if (countKind == numberCount) {
      query = attributes +
          ", count(OA.object_id) FROM object_assembly OA, history H, transfers T " +
          "WHERE H.object_id=OA.object_id" +
          " AND T.transfer_id=H.transfer_id" +
          " AND H.transfer_id is not null" +
          " AND position<>'shipping'" +
          " AND T.receiver LIKE '" +
          (((String) centerBox.getSelectedItem()).equals("*") ? "%" :
           (String) centerBox.getSelectedItem()) +
          "'" + " AND arrived_at>=" +
          "TO_DATE('" + dateLiteral(fromDateField) + "','dd-mm-YYYY') " +
          " AND arrived_at<=" + "TO_DATE('" + dateLiteral(toDateField) +
          "','dd-mm-YYYY')+1" +
          " GROUP BY " + queryEnd;
    }
    else {
      // ID variant: same filter, but each matching object_id is listed under its label and sorted
      // by the grouping columns instead of being counted.
      query = attributes +
          ", OA.object_id FROM object_assembly OA, history H, transfers T " +
          "WHERE H.object_id=OA.object_id" +
          " AND T.transfer_id=H.transfer_id" +
          " AND H.transfer_id is not null" +
          " AND position<>'shipping'" +
          " AND T.receiver LIKE '" +
          (((String) centerBox.getSelectedItem()).equals("*") ? "%" :
           (String) centerBox.getSelectedItem()) +
          "'" + " AND arrived_at>=" +
          "TO_DATE('" + dateLiteral(fromDateField) + "','dd-mm-YYYY') " +
          " AND arrived_at<=" + "TO_DATE('" + dateLiteral(toDateField) +
          "','dd-mm-YYYY')+1" +
          " ORDER BY " + queryEnd;
    }
    // Exactly two headers, matching the two SELECT items; the first is "Object" whatever the
    // grouping level.
    Vector<String> columnNames = new Vector<String> ();
    columnNames.add("Object");
    if (countKind == numberCount) {
      columnNames.add("Number");
    }
    else {
      columnNames.add("ID");
    }
    // withResults false: the thread shows the query's rows as returned, without the Tests report
    // logic.
    QueryThread thread = new QueryThread(query, this, columnNames, false);
    thread.start();
  }

  // query for sent objects
  private void buildSentQuery() {
    // Same label and grouping scheme as buildReceivedQuery.
    String query = "", queryEnd = "", attributes = "";
    switch (groupByIndex) {
      case groupObject:
        attributes = "SELECT OA.object";
        queryEnd = "OA.object";
        break;
      case groupType:
        attributes = "SELECT OA.object||'/'||OA.type";
        queryEnd = "OA.object, OA.type";
        break;
      case groupVersion:
        attributes = "SELECT OA.object||' / '||OA.type||' / '||OA.version";
        queryEnd = "OA.object, OA.type, OA.version";
        break;
    }
    // Mirror of the received query: position must equal 'shipping', the center is matched against
    // T.sender, and issued_at is the date tested, with the same +1 day upper bound.
    if (countKind == numberCount) {
      query = attributes +
          ", count(OA.object_id) FROM object_assembly OA, history H, transfers T " +
          "WHERE H.object_id=OA.object_id" +
          " AND T.transfer_id=H.transfer_id" +
          " AND H.transfer_id is not null" +
          " AND position='shipping'" +
          " AND T.sender LIKE '" +
          (((String) centerBox.getSelectedItem()).equals("*") ? "%" :
           (String) centerBox.getSelectedItem()) +
          "'" + " AND issued_at>=" +
          "TO_DATE('" + dateLiteral(fromDateField) + "','dd-mm-YYYY') " +
          " AND issued_at<=" + "TO_DATE('" + dateLiteral(toDateField) +
          "','dd-mm-YYYY')+1" +
          " GROUP BY " + queryEnd;
    }
    else {
      query = attributes +
          ", OA.object_id FROM object_assembly OA, history H, transfers T " +
          "WHERE H.object_id=OA.object_id" +
          " AND T.transfer_id=H.transfer_id" +
          " AND H.transfer_id is not null" +
          " AND position='shipping'" +
          " AND T.sender LIKE '" +
          (((String) centerBox.getSelectedItem()).equals("*") ? "%" :
           (String) centerBox.getSelectedItem()) +
          "'" + " AND issued_at>=" +
          "TO_DATE('" + dateLiteral(fromDateField) + "','dd-mm-YYYY') " +
          " AND issued_at<=" + "TO_DATE('" + dateLiteral(toDateField) +
          "','dd-mm-YYYY')+1" +
          " ORDER BY " + queryEnd;
    }
    // Two headers, again matching the two SELECT items.
    Vector<String> columnNames = new Vector<String> ();
    columnNames.add("Object");
    if (countKind == numberCount) {
      columnNames.add("Number");
    }
    else {
      columnNames.add("ID");
    }
    QueryThread thread = new QueryThread(query, this, columnNames, false);
    thread.start();
  }

  //query for assembled objects
  private void buildAssembledQuery() {
    // Uses alias O for the outer object_assembly rows; the inner subquery uses OA and H for the
    // history test.
    String query = "", queryEnd = "", attributes = "";
    switch (groupByIndex) {
      case groupObject:
        attributes = "SELECT O.object";
        queryEnd = "O.object";
        break;
      case groupType:
        attributes = "SELECT O.object||'/'||O.type";
        queryEnd = "O.object, O.type";
        break;
      case groupVersion:
        attributes = "SELECT O.object||' / '||O.type||' / '||O.version";
        queryEnd = "O.object, O.type, O.version";
        break;
    }
    // Selects objects that now have a container and whose history holds an 'Assembly' action at
    // the chosen center with H.sequence inside the date range. H.sequence is compared directly
    // with the TO_DATE bounds.
    if (countKind == numberCount) {
      query = attributes +
          ", count(object_id) FROM object_assembly O WHERE O.container_id is not null AND object_id IN (select OA.object_id FROM object_assembly OA, history H WHERE H.object_id=OA.object_id"
          +
          " AND current_action='Assembly'" +
          " AND center LIKE '" +
          (((String) centerBox.getSelectedItem()).equals("*") ? "%" :
           (String) centerBox.getSelectedItem()) +
          "'" + " AND H.sequence>=" +
          "TO_DATE('" + dateLiteral(fromDateField) + "','dd-mm-YYYY') " +
          " AND H.sequence<=" + "TO_DATE('" + dateLiteral(toDateField) +
          "','dd-mm-YYYY')+1) group by " + queryEnd;
    }
    else {
      // ID variant with the same subquery, ordered by the grouping columns.
      query = attributes +
          ", object_id FROM object_assembly O WHERE O.container_id is not null AND object_id IN (select OA.object_id FROM object_assembly OA, history H WHERE H.object_id=OA.object_id"
          +
          " AND current_action='Assembly'" +
          " AND center LIKE '" +
          (((String) centerBox.getSelectedItem()).equals("*") ? "%" :
           (String) centerBox.getSelectedItem()) +
          "'" + " AND H.sequence>=" +
          "TO_DATE('" + dateLiteral(fromDateField) + "','dd-mm-YYYY') " +
          " AND H.sequence<=" + "TO_DATE('" + dateLiteral(toDateField) +
          "','dd-mm-YYYY')+1) order by " + queryEnd;
    }
    // Two headers, matching the two SELECT items.
    Vector<String> columnNames = new Vector<String> ();
    columnNames.add("Object");
    if (countKind == numberCount) {
      columnNames.add("Number");
    }
    else {
      columnNames.add("ID");
    }
    QueryThread thread = new QueryThread(query, this, columnNames, false);
    thread.start();
  }

  //query for complete assemblies
  private void buildCompleteAssemblyQuery() {
    // Same label and grouping scheme, applied to the containers rather than to the assembled
    // objects.
    String query = "", queryEnd = "", attributes = "";
    switch (groupByIndex) {
      case groupObject:
        attributes = "SELECT O.object";
        queryEnd = "O.object";
        break;
      case groupType:
        attributes = "SELECT O.object||'/'||O.type";
        queryEnd = "O.object, O.type";
        break;
      case groupVersion:
        attributes = "SELECT O.object||' / '||O.type||' / '||O.version";
        queryEnd = "O.object, O.type, O.version";
        break;
    }
    // First finds objects assembled in range, as in buildAssembledQuery, then moves up to their
    // distinct containers. A container is kept when its description has no sub_object_number sum
    // (null), or when that sum, over rows whose version is null or equal to its own, equals the
    // count of rows that name it as container_id. E.g. a sum of 4 with 4 children qualifies; 3
    // children does not.
    if (countKind == numberCount) {
      query = attributes +
          ", count(object_id) FROM object_assembly O WHERE object_id IN (select distinct container_id from object_assembly where object_id IN (select OA.object_id FROM object_assembly OA, history H WHERE H.object_id=OA.object_id"
          +
          " AND current_action='Assembly'" +
          " AND center LIKE '" +
          (((String) centerBox.getSelectedItem()).equals("*") ? "%" :
           (String) centerBox.getSelectedItem()) +
          "'" + " AND H.sequence>=" +
          "TO_DATE('" + dateLiteral(fromDateField) + "','dd-mm-YYYY') " +
          " AND H.sequence<=" + "TO_DATE('" + dateLiteral(toDateField) +
          "','dd-mm-YYYY')+1)) AND object_id IN  (select object_id from object_assembly OA where (((select sum(sub_object_number) from object_assembly_description where object=OA.object and type=OA.type) is null) or ((select sum(sub_object_number) from object_assembly_description where object=OA.object and type=OA.type and (version is null or version=OA.version)) = (select count(*) from object_assembly where container_id=OA.object_id)))) group by " +
          queryEnd;
    }
    else {
      // ID variant of the same completeness test, ordered by the grouping columns.
      query = attributes +
          ", object_id FROM object_assembly O WHERE object_id IN (select distinct container_id from object_assembly where object_id IN (select OA.object_id FROM object_assembly OA, history H WHERE H.object_id=OA.object_id"
          +
          " AND current_action='Assembly'" +
          " AND center LIKE '" +
          (((String) centerBox.getSelectedItem()).equals("*") ? "%" :
           (String) centerBox.getSelectedItem()) +
          "'" + " AND H.sequence>=" +
          "TO_DATE('" + dateLiteral(fromDateField) + "','dd-mm-YYYY') " +
          " AND H.sequence<=" + "TO_DATE('" + dateLiteral(toDateField) +
          "','dd-mm-YYYY')+1)) AND object_id IN  (select object_id from object_assembly OA where (((select sum(sub_object_number) from object_assembly_description where object=OA.object and type=OA.type) is null) or ((select sum(sub_object_number) from object_assembly_description where object=OA.object and type=OA.type and (version is null or version=OA.version)) = (select count(*) from object_assembly where container_id=OA.object_id)))) order by " +
          queryEnd;
    }
    // Two headers, matching the two SELECT items.
    Vector<String> columnNames = new Vector<String> ();
    columnNames.add("Object");
    if (countKind == numberCount) {
      columnNames.add("Number");
    }
    else {
      columnNames.add("ID");
    }
    QueryThread thread = new QueryThread(query, this, columnNames, false);
    thread.start();
  }

  // query for tests result for a certain givenaction
  private void buildActionQuery() {
    // Each row is action_version_object_type joined with '_'. The thread later uses that whole
    // string as a table name and splits it on '_' to find the action prefix and the description
    // keys. "*" becomes '%', so every action is listed.
    String query = "select action||'_'||action_version||'_'||object||'_'||type FROM action_description WHERE action LIKE '" +
        (((String) actionBox.getSelectedItem()).equals("*") ? "%" :
         (String) actionBox.getSelectedItem()) + "'";
    Vector<String> columnNames = new Vector<String> ();
    columnNames.add("Libelle");
    columnNames.add("Result");
    // withResults true sends the rows through the Tests report in QueryThread.run instead of
    // showing them directly.
    QueryThread thread = new QueryThread(query, this, columnNames, true);
    thread.start();
  }

  // prints the table
  private void printTable() {
    // Prints the JTable behind resultTable; if the user cancels the dialog nothing is printed, and
    // print errors are only logged to stderr.
    PrinterJob pj = PrinterJob.getPrinterJob();
    pj.setPrintable(resultTable.getTable());
    if (!pj.printDialog()) {
      return;
    }
    try {
      pj.print();
    }
    catch (Exception PrintException) {
      PrintException.printStackTrace();
    }
  }

  // enables the save, exec and print buttons and binds their handlers
  public void configureToolbar(BBToolbar toolbar) {
    // Puts the toolbar into its safe mode first, then turns on just the three buttons this panel
    // handles and binds each to a new inner Function.
    toolbar.gotosafemode();
    toolbar.enableButton(toolbar.SAVEBUTTON);
    toolbar.enableButton(toolbar.RUNQUERYBUTTON);
    toolbar.enableButton(toolbar.PRINTGRAPHBUTTON);
    toolbar.setFunction(toolbar.SAVEBUTTON,
                        new ObjectQueryPanel.SaveAction());
    toolbar.setFunction(toolbar.RUNQUERYBUTTON,
                        new ObjectQueryPanel.ExecuteAction());
    toolbar.setFunction(toolbar.PRINTGRAPHBUTTON,
                        new ObjectQueryPanel.PrintAction());
  }

  // #############################
  // toolbar handlers
  public class PrintAction
      implements Function {
    @Override
    public void run() {
      printTable();
    }

  }

  public class SaveAction
      implements Function {
    @Override
    public void run() {
      // Exports whatever data the table holds now, whether it is a raw result or a Tests report,
      // passing fromDateField and the "ReportTable" label to the exporter.
      GlobalSettings.exportData(resultTable.getData(), fromDateField,
                                "ReportTable");
    }

  }

  public class ExecuteAction
      implements Function {
    @Override
    public void run() {
      // Picks the builder from the mode stored at the last radio click; each builder starts its
      // own thread and returns at once.
      switch (selectedMode) {
        case modeReceived:
          buildReceivedQuery();
          break;
        case modeSent:
          buildSentQuery();
          break;
        case modeCompleted:
          buildCompleteAssemblyQuery();
          break;
        case modeAssembled:
          buildAssembledQuery();
          break;
        case modeTests:
          buildActionQuery();
          break;
      }
    }

  }

  // ######query executing thread
  class QueryThread
      extends Thread {
    /**
     * Set once in the constructor and then only read by run and the helper methods.
     */
    String query;
    JPanel parent;
    Vector<String> columnNames;
    boolean withResults;
    /**
     * Obtained when the thread object is built, on the caller's thread; every helper query goes
     * through this same connection.
     */
    DBConnection connection;

    @Override
    public void run() {
      // Guard shared by all panels through GlobalSettings: if the flag is set, the user is told
      // and the thread ends before the try, so the finally block that clears the flag is never
      // reached by this thread. Checking and setting the flag are two separate steps.
      if (GlobalSettings.queryRunning) {
        JOptionPane.showMessageDialog(parent,
                                      "Another Query is already running...this query won't be processed");
        return;
      }
      else {
        GlobalSettings.queryRunning = true;
      }
      // Status text and wait cursor are set here and always restored in the finally block below,
      // even if a query or parse throws.
      statusBar.logStatus("processing query ...");
      GlobalSettings.setWaitCursor(true);
      try {
      // Headers are set before the data arrives so the table's columns are in place when
      // setResultVector is called.
      resultTable.setColumnNames(columnNames);
      Vector<Vector<String>> results = connection.query(query);
      Vector<Vector<String>> refinedResults = new Vector<Vector<String>> ();
      // In Tests mode results holds one-column rows naming action tables
      // (action_version_object_type). They are not shown directly: each is queried again per
      // object, type and version to build a two-column report of labels and values.
      if (withResults) {
        // An empty result list makes the get(0) inside findActionObjects throw, and the finally
        // block then resets the status.
        Vector<Vector<String>> actions = findActionObjects(results);
        switch (groupByIndex) {
          case groupObject:
            // Object-level counts use '%' for type and version so every type and version of the
            // object matches. All four counts are queried first; the object is skipped only when
            // both tested and running are "0". Rows go in this order: name, tested, valid, faulty,
            // per-field failure lines, then running. E.g. 5 tested, 3 valid, 2 faulty, 0 running
            // gives those values, then any failing-field lines, then a running line of 0.
            if (countKind == numberCount) {
              for (int i = 0; i < actions.size(); i++) {
                String object = actions.get(i).get(0);
                Vector<String> nn = new Vector<String> ();
                nn.add(object);
                nn.add("");
                Vector<String> ll = new Vector<String> ();
                ll.add("    Nb Tested");
                ll.add(new String("" + countTested(results, object, "%", "%")));
                Vector<String> tt = new Vector<String> ();
                tt.add("        Nb Valid");
                tt.add(new String("" + countValid(results, object, "%", "%")));
                Vector<String> bb = new Vector<String> ();
                bb.add("    Nb Still Running");
                bb.add(new String("" + countRunning(results, object, "%", "%")));
                Vector<String> ee = new Vector<String> ();
                ee.add("        Nb Faulty");
                ee.add(new String("" + countFaulty(results, object, "%", "%")));
                if (ll.get(1).equals("0") && bb.get(1).equals("0")) {
                  continue;
                }
                refinedResults.add(nn);
                refinedResults.add(ll);
                refinedResults.add(tt);
                refinedResults.add(ee);
                Vector<Vector<String>> nbteste = collectFailureCounts(results, object, "%", "%");
                for (int m = 0; m < nbteste.size(); m++) {
                  refinedResults.add(nbteste.get(m));
                }
                refinedResults.add(bb);

              }
              resultTable.setResultVector(refinedResults);
            }
            else {
              // ID report: for each object, a header row, then "Valid", "Faulty" and "Running"
              // section rows, each followed by one row per object_id in the second column. An
              // object is shown only if at least one of its three lists is non-empty; empty
              // sections still get their header row.
              for (int i = 0; i < actions.size(); i++) {
                String object = actions.get(i).get(0);
                Vector<String> ll = new Vector<String> ();
                Vector<String> VALlist = listValidIds(results, object, "%",
                    "%");
                Vector<String> BBlist = new Vector<String> ();
                Vector<String> FALlist = listFaultyIds(results, object, "%",
                    "%");
                Vector<String> RUlist = new Vector<String> ();
                Vector<String> Rlist = listRunningIds(results, object, "%","%");
                if (VALlist.size() != 0 || FALlist.size() != 0 ||Rlist.size() != 0) {
                  Vector<String> nn = new Vector<String> ();
                  nn.add(object);
                  nn.add("");
                  refinedResults.add(nn);
                  ll.add("    Valid");
                  ll.add("");
                  refinedResults.add(ll);
                  for (int k = 0; k < VALlist.size(); k++) {
                    Vector<String> kk = new Vector<String> ();
                    kk.add("");
                    kk.add(VALlist.get(k));
                    refinedResults.add(kk);
                  }
                  BBlist.add("    Faulty");
                  BBlist.add("");
                  refinedResults.add(BBlist);
                  for (int T = 0; T < FALlist.size(); T++) {
                    Vector<String> tt = new Vector<String> ();
                    tt.add("");
                    tt.add(FALlist.get(T));
                    refinedResults.add(tt);
                  }
                  RUlist.add("    Running");
                  RUlist.add("");
                  refinedResults.add(RUlist);
                  for (int R = 0; R < Rlist.size(); R++) {
                    Vector<String> rr = new Vector<String> ();
                    rr.add("");
                    rr.add(Rlist.get(R));
                    refinedResults.add(rr);
                  }
                }
              }
              resultTable.setResultVector(refinedResults);
            }
            break;
          case groupType:
            if (countKind == numberCount) {
              // Same layout as the object level, but one block per type found in object_assembly
              // for the object, labelled "object - type"; version stays '%'.
              for (int i = 0; i < actions.size(); i++) {
                String object = actions.get(i).get(0);
                Vector<Vector<String>> action_types = findTypes(object);
                for (int j = 0; j < action_types.size(); j++) {
                  String type_required = action_types.get(j).get(0);
                  Vector<String> nom = new Vector<String> ();
                  nom.add(object + " - " + type_required);
                  nom.add("");
                  Vector<String> fiche = new Vector<String> ();
                  fiche.add("    Nb Tested");
                  fiche.add(new String("" +
                                       countTested(results, object,
                      type_required, "%")));
                  Vector<String> compte = new Vector<String> ();
                  compte.add("        Nb Valid");
                  compte.add(new String("" +
                                        countValid(results, object,
                      type_required, "%")));
                  Vector<String> compte2 = new Vector<String> ();
                  compte2.add("    Nb Still Running");
                  compte2.add(new String("" +
                                         countRunning(results, object,
                      type_required, "%")));
                  Vector<String> compte3 = new Vector<String> ();
                  compte3.add("        Nb Faulty");
                  compte3.add(new String("" +
                                         countFaulty(results, object,
                      type_required, "%")));
                  if (fiche.get(1).equals("0") && compte2.get(1).equals("0")) {
                    continue;
                  }
                  refinedResults.add(nom);
                  refinedResults.add(fiche);
                  refinedResults.add(compte);
                  refinedResults.add(compte3);
                  Vector<Vector<String>> nbteste = collectFailureCounts(results, object, type_required, "%");
                  for (int m = 0; m < nbteste.size(); m++) {
                    refinedResults.add(nbteste.get(m));
                  }
                  refinedResults.add(compte2);
                }
              }
              resultTable.setResultVector(refinedResults);
            }
            else {
              // Per-type ID report, built the same way as the object-level ID report.
              for (int i = 0; i < actions.size(); i++) {
                String object = actions.get(i).get(0);
                Vector<Vector<String>> action_types = findTypes(object);
                for (int j = 0; j < action_types.size(); j++) {
                  String type_required = action_types.get(j).get(0);
                  Vector<String> ll = new Vector<String> ();
                  Vector<String> VALlist = listValidIds(results, object,
                      type_required, "%");
                  Vector<String> BBlist = new Vector<String> ();
                  Vector<String> FALlist = listFaultyIds(results, object,
                      type_required, "%");
                  Vector<String> RUlist = new Vector<String> ();
                  Vector<String> Rlist = listRunningIds(results, object,
                      type_required, "%");
                  if (VALlist.size() != 0 || FALlist.size() != 0 ||Rlist.size() != 0) {
                    Vector<String> nom = new Vector<String> ();
                    nom.add(object + " - " + type_required);
                    nom.add("");
                    refinedResults.add(nom);
                    ll.add("    Valid");
                    ll.add("");
                    refinedResults.add(ll);
                    for (int k = 0; k < VALlist.size(); k++) {
                      Vector<String> kk = new Vector<String> ();
                      kk.add("");
                      kk.add(VALlist.get(k));
                      refinedResults.add(kk);
                    }
                    BBlist.add("    Faulty");
                    BBlist.add("");
                    refinedResults.add(BBlist);
                    for (int T = 0; T < FALlist.size(); T++) {
                      Vector<String> tt = new Vector<String> ();
                      tt.add("");
                      tt.add(FALlist.get(T));
                      refinedResults.add(tt);
                    }
                    RUlist.add("    Running");
                    RUlist.add("");
                    refinedResults.add(RUlist);
                    for (int R = 0; R < Rlist.size(); R++) {
                      Vector<String> rr = new Vector<String> ();
                      rr.add("");
                      rr.add(Rlist.get(R));
                      refinedResults.add(rr);
                    }
                  }
                }
              }
              resultTable.setResultVector(refinedResults);
            }
            break;
          case groupVersion:
            if (countKind == numberCount) {
              // Deepest level: loops over object, then type, then version, with one block per
              // combination labelled "object - type - version"; each block runs five queries per
              // action table, so the number of queries grows with all three loops.
              for (int i = 0; i < actions.size(); i++) {
                String object = actions.get(i).get(0);
                Vector<Vector<String>> action_types = findTypes(object);
                for (int j = 0; j < action_types.size(); j++) {
                  String type_required = action_types.get(j).get(0);
                  Vector<Vector<String>> versions = findVersions(object,
                      type_required);
                  for (int k = 0; k < versions.size(); k++) {
                    String version_required = versions.get(k).get(0);
                    Vector<String> nom = new Vector<String> ();
                    nom.add(object + " - " + type_required + " - " + version_required);
                    nom.add("");
                    Vector<String> fiche = new Vector<String> ();
                    fiche.add("    Nb Tested");
                    fiche.add(new String("" +
                                         countTested(results, object,
                        type_required, version_required)));
                    Vector<String> compte = new Vector<String> ();
                    compte.add("        Nb Valid");
                    compte.add(new String("" +
                        countValid(results, object, type_required,
                                   version_required)));
                    Vector<String> compte2 = new Vector<String> ();
                    compte2.add("    Nb Still Running");
                    compte2.add(new String("" +
                        countRunning(results, object, type_required,
                                     version_required)));
                    Vector<String> compte3 = new Vector<String> ();
                    compte3.add("        Nb Faulty");
                    compte3.add(new String("" +
                        countFaulty(results, object, type_required,
                                    version_required)));

                    if (fiche.get(1).equals("0") && compte2.get(1).equals("0")) {
                      continue;
                    }
                    refinedResults.add(nom);
                    refinedResults.add(fiche);
                    refinedResults.add(compte);
                    refinedResults.add(compte3);
                    Vector<Vector<String>> nbteste = collectFailureCounts(results, object, type_required, version_required);
                    for (int m = 0; m < nbteste.size(); m++) {
                      refinedResults.add(nbteste.get(m));
                    }
                    refinedResults.add(compte2);
                  }
                }
              }
              resultTable.setResultVector(refinedResults);
            }
            else {
              // Per-version ID report, with the same section layout as the other ID reports.
              for (int i = 0; i < actions.size(); i++) {
                String object = actions.get(i).get(0);
                Vector<Vector<String>> action_types = findTypes(object);
                for (int j = 0; j < action_types.size(); j++) {
                  String type_required = action_types.get(j).get(0);
                  Vector<Vector<String>> versions = findVersions(object,
                      type_required);
                  for (int k = 0; k < versions.size(); k++) {
                    String version_required = versions.get(k).get(0);
                    Vector<String> ll = new Vector<String> ();
                    Vector<String> VALlist = listValidIds(results, object,
                        type_required, version_required);
                    Vector<String> BBlist = new Vector<String> ();
                    Vector<String> FALlist = listFaultyIds(results, object,
                        type_required, version_required);
                    Vector<String> RUlist = new Vector<String> ();
                    Vector<String> Rlist = listRunningIds(results, object,
                        type_required, version_required);
                    if (VALlist.size() != 0 || FALlist.size() != 0 ||Rlist.size() != 0) {
                      Vector<String> nom = new Vector<String> ();
                      nom.add(object + " - " + type_required + " - " + version_required);
                      nom.add("");
                      refinedResults.add(nom);
                      ll.add("    Valid");
                      ll.add("");
                      refinedResults.add(ll);
                      for (int A = 0; A < VALlist.size(); A++) {
                        Vector<String> vv = new Vector<String> ();
                        vv.add("");
                        vv.add(VALlist.get(A));
                        refinedResults.add(vv);
                      }
                      BBlist.add("    Faulty");
                      BBlist.add("");
                      refinedResults.add(BBlist);
                      for (int T = 0; T < FALlist.size(); T++) {
                        Vector<String> tt = new Vector<String> ();
                        tt.add("");
                        tt.add(FALlist.get(T));
                        refinedResults.add(tt);
                      }
                      RUlist.add("    Running");
                      RUlist.add("");
                      refinedResults.add(RUlist);
                      for (int R = 0; R < Rlist.size(); R++) {
                        Vector<String> rr = new Vector<String> ();
                        rr.add("");
                        rr.add(Rlist.get(R));
                        refinedResults.add(rr);
                      }
                    }
                  }
                }
              }
              resultTable.setResultVector(refinedResults);
            }
            break;
        }
      }
      else {
        // Non-Tests modes display the query rows exactly as returned.
        resultTable.setResultVector(results);
      }
      resultTable.repaintPanel();
      }
      finally {
        GlobalSettings.queryRunning = false;
        statusBar.logStatus("ready");
        GlobalSettings.setWaitCursor(false);
      }
      return;
    }

    /**
     * Only stores the arguments and takes a connection; the work starts when Thread.start() runs
     * run() on a new thread.
     */
    QueryThread(String t_query, JPanel t_parent, Vector<String> t_columnNames,
                boolean t_withResult) {
      query = t_query;
      parent = t_parent;
      columnNames = t_columnNames;
      withResults = t_withResult;
      connection = DBConnection.getConnection();
    }

    // ##########internal DB utility methods
    private Vector<Vector<String>> findActionObjects(Vector<Vector<String>>
        resultList) {
      // Uses only the first row: the text before its first '_' is the action name, e.g.
      // "abc_2_obj_t" gives "abc". If that value has no '_', indexOf returns -1 and substring
      // throws. The action is then looked up in action_description to list its distinct objects.
      String action = resultList.get(0).get(0);
      action = action.substring(0, action.indexOf('_'));
      String query = "SELECT distinct object from action_description where action='" +
          action + "'";
      Vector<Vector<String>> returnValue = connection.query(query);
      return returnValue;
    }

    private Vector<Vector<String>> findTypes(String object) {
      // Distinct types come from object_assembly, not from action_description, so the report
      // covers all types recorded for the object.
      String query = "SELECT distinct type from object_assembly where object='" +
          object + "'";
      Vector<Vector<String>> returnValue = connection.query(query);
      return returnValue;
    }

    private Vector<Vector<String>> findVersions(String object, String type) {
      // Distinct versions for one object/type pair; each one becomes a separate report block.
      String query = "SELECT distinct version from object_assembly where object='" +
          object + "' AND type='" + type + "'";
      Vector<Vector<String>> returnValue = connection.query(query);
      return returnValue;
    }

    /**
     * Sums over every action table in actions: each query counts rows with status 'reference' that
     * join to a tool at the selected center and to an object matching the three LIKE patterns,
     * with tdate inside the date range. queryOneWord must return digits; anything else throws
     * NumberFormatException out of run.
     */
    private int countTested(Vector<Vector<String>> actions,
                            String objectID, String type, String version) {
      int returnValue = 0;
      for (int i = 0; i < actions.size(); i++) {
        String myAction = actions.get(i).get(0);
        String query = "SELECT count(*) from " + myAction +
            " A, tool_description TD, object_assembly OA WHERE" +
            " OA.object LIKE '" + objectID + "' AND" +
            " OA.type LIKE '" + type + "' AND" +
            " OA.version LIKE '" + version + "' AND" +
            " OA.object_id=A.object_id" +
            " AND A.status='reference'" +
            " and A.tool_id=TD.tool_id" +
            " AND TD.center LIKE '" +
            (((String) centerBox.getSelectedItem()).equals("*") ? "%" :
             (String) centerBox.getSelectedItem()) + "'" +
            " AND A.tdate>=" +
            "TO_DATE('" + dateLiteral(fromDateField) + "','dd-mm-YYYY') "
            + " AND A.tdate<=" + "TO_DATE('" + dateLiteral(toDateField) +
            "','dd-mm-YYYY')+1";
        String result = connection.queryOneWord(query);
        returnValue += Integer.parseInt(result);
      }
      return returnValue;
    }

    /**
     * The third argument is matched against OA.type. Valid means a <prefix>_val value of ':0:',
     * ':1:', '0' or '1', where the prefix is the table name up to its first '_'. A table name
     * without '_' keeps the prefix from the previous iteration, or "" on the first. Reference rows
     * with other values count as tested but neither valid nor faulty.
     */
    private int countValid(Vector<Vector<String>> actions, String objectID, String object, String version) {
      String columnPrefix = "";
      int returnValue = 0;
      for (int i = 0; i < actions.size(); i++) {
        String myAction = actions.get(i).get(0);
        // get the column prefix
        int index = myAction.indexOf("_");
        if (index !=  -1) {
          columnPrefix = myAction.substring(0, index);
        }
        String query = "SELECT count(*) from " + myAction +
            " A, tool_description TD, object_assembly OA WHERE" +
            " OA.object LIKE '" + objectID + "' AND" +
            " OA.type LIKE '" + object + "' AND" +
            " OA.version LIKE '" + version + "' AND" +
            " OA.object_id=A.object_id" +
            " AND A.status='reference'" +
            " and A.tool_id=TD.tool_id" +
            " AND TD.center LIKE '" +
            (((String) centerBox.getSelectedItem()).equals("*") ? "%" :
             (String) centerBox.getSelectedItem()) + "'" +
            " AND A.tdate>=" +
            "TO_DATE('" + dateLiteral(fromDateField) + "','dd-mm-YYYY') "
            + " AND A.tdate<=" + "TO_DATE('" + dateLiteral(toDateField) +
            "','dd-mm-YYYY')+1" +
            " AND (" + columnPrefix + "_val=':0:' OR " +
            columnPrefix + "_val=':1:'" + " OR " +
            columnPrefix + "_val='0' OR " +
            columnPrefix + "_val='1')";
        String result = connection.queryOneWord(query);
        returnValue += Integer.parseInt(result);
      }
      return returnValue;
    }

    /**
     * Same filter as countValid, but it collects the object_ids. Each table's ids are sorted by
     * object_id, but the lists are joined in table order and duplicates across tables are kept.
     */
    private Vector<String> listValidIds(Vector<Vector<String>> actions,
                                        String objectID, String type, String version) {
      String columnPrefix = "";
      Vector<String> holder = new Vector<String> ();
      for (int i = 0; i < actions.size(); i++) {
        String myAction = actions.get(i).get(0);
        // get the column prefix
        int index = myAction.indexOf("_");
        if (index !=  -1) {
          columnPrefix = myAction.substring(0, index);
        }
        String query = "SELECT A.object_id from " + myAction +
            " A, tool_description TD, object_assembly OA WHERE" +
            " OA.object LIKE '" + objectID + "' AND" +
            " OA.type LIKE '" + type + "' AND" +
            " OA.version LIKE '" + version + "' AND" +
            " OA.object_id=A.object_id" +
            " AND A.status='reference'" +
            " and A.tool_id=TD.tool_id" +
            " AND TD.center LIKE '" +
            (((String) centerBox.getSelectedItem()).equals("*") ? "%" :
             (String) centerBox.getSelectedItem()) + "'" +
            " AND A.tdate>=" +
            "TO_DATE('" + dateLiteral(fromDateField) + "','dd-mm-YYYY') "
            + " AND A.tdate<=" + "TO_DATE('" + dateLiteral(toDateField) +
            "','dd-mm-YYYY')+1" +
            " AND (" + columnPrefix + "_val=':0:' OR " +
            columnPrefix + "_val=':1:'" + " OR " +
            columnPrefix + "_val='0' OR " +
            columnPrefix + "_val='1')" + " ORDER BY object_id";
        Vector<Vector<String>> currentResults = connection.query(query);
        for (int j = 0; j < currentResults.size(); j++) {
          holder.add(currentResults.get(j).get(0));
        }
      }
      return holder;
    }

    /**
     * Running rows are matched on status 'running' only; no _val test applies, and the prefix
     * computed here is not used in the query.
     */
    private int countRunning(Vector<Vector<String>> actions, String objectID, String object, String version) {
      String columnPrefix = "";
      int returnValue = 0;
      for (int i = 0; i < actions.size(); i++) {
        String myAction = actions.get(i).get(0);
        // get the column prefix
        int index = myAction.indexOf("_");
        if (index !=  -1) {
          columnPrefix = myAction.substring(0, index);
        }
        String query = "SELECT count(*) from " + myAction +
            " A, tool_description TD, object_assembly OA " +
            "WHERE OA.object LIKE '" + objectID +
            "' AND OA.type LIKE '" + object +
            "' AND OA.version LIKE '" + version +
            "' AND OA.object_id=A.object_id" +
            " AND  A.status='running'" +
            " and A.tool_id=TD.tool_id" +
            " AND TD.center LIKE '" +
            (((String) centerBox.getSelectedItem()).equals("*") ? "%" :
             (String) centerBox.getSelectedItem()) + "'" +
            " AND A.tdate>=" +
            "TO_DATE('" + dateLiteral(fromDateField) + "','dd-mm-YYYY') "
            + " AND A.tdate<=" + "TO_DATE('" + dateLiteral(toDateField) +
            "','dd-mm-YYYY')+1";
        String result = connection.queryOneWord(query);
        returnValue += Integer.parseInt(result);
      }
      return returnValue;
    }

    /**
     * Same filter as countRunning, returning ids in the same table-by-table order as listValidIds.
     */
    private Vector<String> listRunningIds(Vector<Vector<String>> actions,
                                          String objectID,
                                          String type,
                                          String version) {
      String columnPrefix = "";
      Vector<String> holder = new Vector<String> ();
      for (int i = 0; i < actions.size(); i++) {
        String myAction = actions.get(i).get(0);
        // get the column prefix
        int index = myAction.indexOf("_");
        if (index !=  -1) {
          columnPrefix = myAction.substring(0, index);
        }
        String query = "SELECT A.object_id from " + myAction +
            " A, tool_description TD, object_assembly OA " +
            "WHERE OA.object LIKE '" + objectID +
            "' AND OA.type LIKE '" + type +
            "' AND OA.version LIKE '" + version +
            "' AND OA.object_id=A.object_id" +
            " AND A.status='running'" +
            " and A.tool_id=TD.tool_id" +
            " AND TD.center LIKE '" +
            (((String) centerBox.getSelectedItem()).equals("*") ? "%" :
             (String) centerBox.getSelectedItem()) + "'" +
            " AND A.tdate>=" +
            "TO_DATE('" + dateLiteral(fromDateField) + "','dd-mm-YYYY') "
            + " AND A.tdate<=" + "TO_DATE('" + dateLiteral(toDateField) +
            "','dd-mm-YYYY')+1" +
            " ORDER BY object_id";
        Vector<Vector<String>> currentResults = connection.query(query);
        for (int j = 0; j < currentResults.size(); j++) {
          holder.add(currentResults.get(j).get(0));
        }
      }
      return holder;
    }

    /**
     * Faulty means reference rows whose <prefix>_val is ':-1:' or '-1'. The value condition is
     * appended after the shared base filter; e.g. table "abc_1_obj_t" tests abc_val.
     */
    private int countFaulty(Vector<Vector<String>> actions,
                            String objectID, String object, String version) {
      String columnPrefix = "";
      int returnValue = 0;
      for (int i = 0; i < actions.size(); i++) {
        String myAction = actions.get(i).get(0);
        // get the column prefix
        int index = myAction.indexOf("_");
        if (index !=  -1) {
          columnPrefix = myAction.substring(0, index);
        }
        String query = "SELECT count(*) from " + myAction +
            " A, tool_description TD, object_assembly OA WHERE" +
            " OA.object LIKE '" + objectID + "' AND" +
            " OA.type LIKE '" + object + "' AND" +
            " OA.version LIKE '" + version + "' AND" +
            " OA.object_id=A.object_id" +
            " AND  A.status='reference'" +
            " and A.tool_id=TD.tool_id" +
            " AND TD.center LIKE '" +
            (((String) centerBox.getSelectedItem()).equals("*") ? "%" :
             (String) centerBox.getSelectedItem()) + "'" +
            " AND A.tdate>=" +
            "TO_DATE('" + dateLiteral(fromDateField) + "','dd-mm-YYYY') "
            + " AND A.tdate<=" + "TO_DATE('" + dateLiteral(toDateField) +
            "','dd-mm-YYYY')+1";
        query += " AND (" + columnPrefix + "_val=':-1:' OR " +
            columnPrefix + "_val='-1' )";
        String result = connection.queryOneWord(query);
        returnValue += Integer.parseInt(result);
      }
      return returnValue;
    }

    /**
     * Same filter as countFaulty, collecting object_ids sorted per table.
     */
    private Vector<String> listFaultyIds(Vector<Vector<String>> actions, String objectID, String object, String version) {
      String columnPrefix = "";
      Vector<String> holder = new Vector<String> ();
      for (int i = 0; i < actions.size(); i++) {
        String myAction = actions.get(i).get(0);
        // get the column prefix
        int index = myAction.indexOf("_");
        if (index !=  -1) {
          columnPrefix = myAction.substring(0, index);
        }
        String query = "SELECT A.object_id from " + myAction +
            " A, tool_description TD, object_assembly OA " +
            "WHERE OA.object LIKE '" + objectID +
            "' AND OA.type LIKE '" + object +
            "' AND OA.version LIKE '" + version +
            "' AND OA.object_id=A.object_id" +
            " AND A.status='reference'" +
            " and A.tool_id=TD.tool_id" +
            " AND TD.center LIKE '" +
            (((String) centerBox.getSelectedItem()).equals("*") ? "%" :
             (String) centerBox.getSelectedItem()) + "'" +
            " AND A.tdate>=" +
            "TO_DATE('" + dateLiteral(fromDateField) + "','dd-mm-YYYY') "
            + " AND A.tdate<=" + "TO_DATE('" + dateLiteral(toDateField) +
            "','dd-mm-YYYY')+1";
        query += " AND (" + columnPrefix + "_val=':-1:' OR " +
            columnPrefix + "_val='-1' )" + " ORDER BY object_id";
        Vector<Vector<String>> currentResults = connection.query(query);
        for (int j = 0; j < currentResults.size(); j++) {
          holder.add(currentResults.get(j).get(0));
        }
      }
      return holder;
    }

    // removes '+' signs and splits the value on ':'
    private Vector<String> splitTokens(String token) {
      // Trace for "+1:-2:": removing '+' gives "1:-2:", then "1" is taken, the leading ':' is
      // dropped, "-2" is taken and the trailing ':' is consumed, giving ["1","-2"]. An empty
      // string gives an empty vector.
      Vector<String> holder = new Vector<String> ();
      int index = -1;
      // remove plus
      while ((index = token.indexOf("+")) !=  -1) {
        // Each pass removes the first '+' left in the string until none remain.
        token = token.substring(0, index) +
            token.substring(index + 1, token.length());
      }
      while (token.length() > 0) {
        index = token.indexOf(":");
        if (index ==  -1) {
          holder.add(token);
          return holder;
        }
        if (index == 0) {
          token = token.substring(1);
        }
        else {
          holder.add(token.substring(0, index));
          token = token.substring(index);
        }
      }
      return holder;
    }

    /**
     * Expects "name spec,spec," groups. Commas before the last character are counted and halved to
     * get the field count, then each field name is the text before the next space, after which two
     * commas are skipped. E.g. "aa 1,2, bb 3,4, " has 4 counted commas, so 2 fields: ["aa","bb"].
     * A missing space or comma returns an empty vector, and so do null and "".
     */
    private Vector<String> parseOutputFormat(String rawFormat) {
      Vector<String> holder = new Vector<String> ();
      int count = 0;
      if ((rawFormat == null) || rawFormat.equals("")) {
        return holder;
      }
      // get number of comma
      for (int i = 0; i < rawFormat.length() - 1; i++) {
        if (rawFormat.substring(i, i + 1).equals(",")) {
          count++;
        }
      }
      // two commas per field
      count = count / 2;
      while (holder.size() < count) {
        int index = rawFormat.indexOf(' ');
        if (index ==  -1) {
          return new Vector<String> ();
        }
        if (index == 0) {
          rawFormat = rawFormat.substring(1);
        }
        else {
          holder.add(rawFormat.substring(0, index));
          // move two commas
          index = rawFormat.indexOf(',');
          if (index ==  -1) {
            return new Vector<String> ();
          }
          rawFormat = rawFormat.substring(index + 1);
          index = rawFormat.indexOf(',');
          if (index ==  -1) {
            return new Vector<String> ();
          }
          rawFormat = rawFormat.substring(index + 1);
        }
      }
      return holder;
    }

    /**
     * For each action table it finds the failing reference rows, then checks each output-format
     * field of each such row. A field counts once per row if any of its ':'-separated values is
     * negative. Returns [indented field label, count] pairs in first-seen order, with counts
     * summed across all tables in actions.
     */
    private Vector<Vector<String>> collectFailureCounts(
        Vector<Vector<String>> actions, String objectID, String type,
        String version) {
      String column = "", outputFormat = "", action = "", acVersion = "";
      String acObject = "", acType = "";
      String valColumn = "";
      Vector<String> tempVector = new Vector<String> ();
      Vector<String> countHolder = new Vector<String> ();
      Vector<String> labelHolder = new Vector<String> ();
      Vector<Vector<String>> returnValue = new Vector<Vector<String>> ();
      // query database to get fields and output_format of the fields
      for (int i = 0; i < actions.size(); i++) {
        column = actions.get(i).get(0);
        String temp = column;
        int index = 0;
        // extract properties
        if ( (index = temp.indexOf("_")) !=  -1) {
          // action
          action = temp.substring(0, index);
          temp = temp.substring(index + 1);
        }
        if ( (index = temp.indexOf("_")) !=  -1) {
          // acVersion
          acVersion = temp.substring(0, index);
          temp = temp.substring(index + 1);
        }
        if ( (index = temp.indexOf("_")) !=  -1) {
          // object
          acObject = temp.substring(0, index);
          temp = temp.substring(index + 1);
        }
        // type
        acType = temp.substring(0, temp.length());
        String queryOutputFormat =
            "SELECT output_format from action_description where action='" +
            action +
            "' AND action_version='" + acVersion + "' AND object='" +
            acObject + "' AND type " + (acType.equals("") ? "IS NULL" :
            "='" + acType + "'");
        outputFormat = connection.queryOneWord(queryOutputFormat);
        tempVector = parseOutputFormat(outputFormat);
        // query field of current column
        String query = "SELECT * from " + column +
            " A, tool_description TD, object_assembly OA" +
            " WHERE" +
            " OA.type LIKE '" + type + "' AND" +
            " OA.version LIKE '" + version + "' AND" +
            " OA.object LIKE '" + objectID + "' AND" +
            " OA.object_id=A.object_id" +
            " AND  A.status='reference'" +
            " and A.tool_id=TD.tool_id" +
            " AND TD.center LIKE '" +
            (((String) centerBox.getSelectedItem()).equals("*") ? "%" :
             (String) centerBox.getSelectedItem()) + "'" +
            " AND A.tdate>=" +
            "TO_DATE('" + dateLiteral(fromDateField) + "','dd-mm-YYYY') "
            + " AND A.tdate<=" + "TO_DATE('" + dateLiteral(toDateField) +
            "','dd-mm-YYYY')+1" +
            " AND (" + action + "_val=':-1:' OR " +
            action + "_val='-1' )";
        Vector<Vector<String>> resultVector = connection.query(query);
        for (int i2 = 0; i2 < resultVector.size(); i2++) {
          Vector<String> currentRow = resultVector.get(i2);
          for (int j2 = 0; j2 < tempVector.size(); j2++) {
            String valColumn1 = "";
            String valColumn2 = "";
            String temp2 = tempVector.get(j2);
            int index2 = 0;
            // field name
            if ( (index2 = temp2.indexOf("_")) !=  -1) {
              valColumn2 = temp2.substring(0, index2);
              valColumn1 = valColumn2 + "_val";
            }
            String query2 = "select " + valColumn1 +
                " FROM " + column + " WHERE test_id='" +
                currentRow.get(1) + "'";
            Vector<String> fldVal = splitTokens(connection.queryOneWord(
                query2));
            // count the field once per test when one of its values is negative
            for (int k2 = 0; k2 < fldVal.size(); k2++) {
              try {
                if (Integer.parseInt(fldVal.get(k2)) < 0) {
                  // lastIndexOf finds an existing label so its string count can be incremented in
                  // place; a new label starts at "1".
                  int position = labelHolder.lastIndexOf("            " +
                      valColumn2);
                  if (position == -1) {
                    labelHolder.add("            " + valColumn2);
                    countHolder.add("1");
                  }
                  else {
                    countHolder.set(position,
                                    "" + (Integer.parseInt(countHolder.get(position)) + 1));
                  }
                  break;
                }
              }
              catch (NumberFormatException nfe) {
              }
            }
          }
        }
      }
      // labelHolder and countHolder grow together, so index i1 pairs each label with its own
      // count.
      for (int i1 = 0; i1 < labelHolder.size(); i1++) {
        Vector<String> pair = new Vector<String> ();
        pair.add(labelHolder.get(i1));
        pair.add(countHolder.get(i1));
        returnValue.add(pair);
      }
      return returnValue;
    }

  }
}
