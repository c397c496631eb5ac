/*
 * Builds a Swing panel where the user picks an object, type and version, an X action output, an
 * optional Y output, restrictions, and a test center or a barcode. From those choices it assembles
 * a SQL SELECT and plots the rows as a histogram on a background thread. Selection changes cascade
 * through actionPerformed: the object version reloads both axes and the restriction panel, an
 * action reloads its versions, and a version reloads its output columns. The shared useBarcode and
 * barcode fields must be set before buildQuery runs, because they switch the WHERE clause to a
 * single object_id. The same actions are reachable from the status bar and, through Function
 * objects, from a toolbar.
 */
package solmerio.browser.Components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import solmerio.browser.Common.BarcodeReader;
import solmerio.browser.Common.ButtonBarPanel;
import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.Function;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.ResizeAdapter;
import solmerio.browser.Common.ResultException;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class QueryPanel2 extends JPanel implements ActionListener
{

  QCSelectObjects objectSelector = new QCSelectObjects(true);
  ActionSelectionPanel xAxis = new ActionSelectionPanel(true);
  ActionSelectionPanel yAxis = new ActionSelectionPanel(true);
  RestrictionPanel restrictionPanel = new RestrictionPanel();

  ResultPanel plotPane = new ResultPanel();

  /**
   * Built with this panel as its listener; events whose source is the bar itself carry an action
   * command that actionPerformed compares against the label constants below.
   */
  private ButtonBarPanel statusBar = new ButtonBarPanel(this, false);

  /**
   * Chart from the last query run; it stays null until the first query, so saveQuery and
   * printGraph check it before use.
   */
  private HistogramPanel resultPlot = null;


  private JComboBox centerCombo = new JComboBox();

  private JLabel barcodeLabel = new JLabel("or enter a barcode :");
  private JTextField barcodeField = new JTextField("");

  private JButton scanButton = new JButton("(scan)");
  /**
   * barcode and useBarcode are set together from the text field or the scanner right before a
   * query or bookmark is built; while useBarcode is true, buildQuery drops the object, type,
   * version and center filters and matches only o.object_id.
   */
  private String barcode = "";
  boolean useBarcode = false;
  String lastBarcode;

  //resources
  private static final String SAVE_LABEL = "Save";
  private static final String BOOKMARK_LABEL = "Add a bookmark";
  private static final String PLOT_LABEL = "Plot Query";
  private static final String PRINT_LABEL = "Print Graph";


  private static final String SAVE_TIP = "Save the query data or the plot";
  private static final String GRAB_TIP = "Grab the data";
  private static final String PLOT_TIP = "Do a 2D Plot";
  private static final String PRINT_TIP = "Print the result plot";

  private boolean loading = false;


  /**
   * Dispatches on the event source; each combo-box branch runs only when that box's isReady
   * returns true.
   */
  public void actionPerformed(ActionEvent e)
  {

    Object clickedObject = e.getSource();

    // object selection handler

    if (clickedObject == objectSelector.versionBox && objectSelector.versionBox.isReady())
    {
      String objectName = objectSelector.GetObjectSelection();
      String objectType = objectSelector.GetTypeSelection();
      String objectVersion = objectSelector.GetVersionSelection();

      // A new object version invalidates every dependent choice, so both axes reload their actions
      // and the restriction panel receives the same object, type and version before
      // propagateObject is called.
      xAxis.loadActions(objectName, objectType, objectVersion);
      yAxis.loadActions(objectName, objectType, objectVersion);
      restrictionPanel.applyValues(objectName, objectType, objectVersion);
      restrictionPanel.currentObject = objectName;
      restrictionPanel.currentType = objectType;
      restrictionPanel.currentVersion = objectVersion;
      restrictionPanel.propagateObject();
      // A selection made by hand clears the barcode text; during a barcode lookup useBarcode is
      // already true, so the field keeps the barcode.
      if (!useBarcode) barcodeField.setText("");
    }

    // X axis version handler

    else if (clickedObject == xAxis.versionBox && xAxis.versionBox.isReady())
    {
      String actionVersion = xAxis.getSelectedVersion();
      String actionName = xAxis.getSelectedAction();
      // When the action or version is '*' or null the output list is emptied instead of loaded
      // from a table.
      if (actionName == "*" || actionName == null || actionVersion == "*" || actionVersion == null)
      {
        xAxis.outputBox.removeAllItems();
      }
      else

      {
        String objectName = objectSelector.GetObjectSelection();
        String objectType = objectSelector.GetTypeSelection();
        String objectVersion = objectSelector.GetVersionSelection();
        xAxis.loadOutputColumns(objectName, objectType, objectVersion, actionName, actionVersion);
      }
    }

    // Y axis version handler

    else if (clickedObject == yAxis.versionBox && yAxis.versionBox.isReady())
    {
      String actionVersion = yAxis.getSelectedVersion();
      String actionName = yAxis.getSelectedAction();
      if (actionName == "*" || actionName == null || actionVersion == "*" || actionVersion == null)
      {
        yAxis.outputBox.removeAllItems();
      }
      else

      {
        String objectName = objectSelector.GetObjectSelection();
        String objectType = objectSelector.GetTypeSelection();
        String objectVersion = objectSelector.GetVersionSelection();
        yAxis.loadOutputColumns(objectName, objectType, objectVersion, actionName, actionVersion);
      }
    }

    // status bar handler

    else if (clickedObject == statusBar)
    {
      String command = e.getActionCommand();
      if (command == PLOT_LABEL)
      {
        // The field is read at click time, so a non-blank barcode overrides the object selection
        // for this query; the flag is not reset afterwards.
        if (barcodeField.getText().trim().length() > 0) useBarcode = true;
        else useBarcode = false;
        if (useBarcode) barcode = barcodeField.getText().trim();
        buildQuery(true);
      }
      else if (command == SAVE_LABEL)
      {
        saveQuery();
      }
      else if (command == BOOKMARK_LABEL)
      {
        addBookmark();
      }
      else if (command == PRINT_LABEL)
      {
        printGraph();
      }
    }

    //propagate action selection change

    else if (clickedObject == xAxis.actionBox && xAxis.actionBox.isReady())
    {
      // Listing an action's versions needs only the object name; picking a version then reaches
      // the version branches above.
      String actionName = xAxis.getSelectedAction();
      String objectName = objectSelector.GetObjectSelection();
      xAxis.loadVersions(objectName, actionName);
    }

    else if (clickedObject == yAxis.actionBox && yAxis.actionBox.isReady())
    {
      String actionName = yAxis.getSelectedAction();
      String objectName = objectSelector.GetObjectSelection();
      yAxis.loadVersions(objectName, actionName);
    }


  }

  public QueryPanel2()
  {
    try
    {
      buildUi();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  void buildUi() throws Exception
  {
    // Centers are loaded first, so the combo already holds '*' and every center when it is laid
    // out.
    loadCenters();
    this.setLayout(new BorderLayout());

    //the panel on the north : contain everything the user need
    // to focus his choice
    JPanel northPane = new JPanel();
    VerticalFlowLayout northPaneLayout = new VerticalFlowLayout();
    northPane.setLayout(northPaneLayout);

    //the first panel on the northPane :
    // lists object,type and version
    JPanel firstPane = new JPanel();
    FlowLayout cardLayout = new FlowLayout();
    firstPane.setLayout(cardLayout);

    northPaneLayout.setVgap(0);

    this.add(northPane, BorderLayout.NORTH);
    firstPane.add(objectSelector);
    firstPane.add(new JLabel("Test center:"));
    firstPane.add(centerCombo);
    firstPane.add(barcodeLabel);
    firstPane.add(barcodeField);
    barcodeField.setPreferredSize(new Dimension(150, 20));
    northPane.add(firstPane);
    northPane.add(xAxis);
    northPane.add(yAxis);
    northPane.add(restrictionPanel);

    // X is always part of a query, so its checkbox is forced on and locked; the Y checkbox decides
    // whether buildQuery joins a second table for a scatter plot.
    xAxis.checkBox.setSelected(true);
    xAxis.checkBox.setEnabled(false);
    xAxis.checkBox.setText("X");
    yAxis.checkBox.setSelected(false);
    yAxis.checkBox.setText("Y");

    //the main panel
    this.add(plotPane, BorderLayout.CENTER);
    //the toolbar
    statusBar.layoutComponents();

    //the status bar
    this.add(statusBar, BorderLayout.SOUTH);
    statusBar.logStatus("Ready.");


    // Primes the axes and restriction panel with the selector's initial values, in the same way as
    // the object-version branch of actionPerformed.
    String objectName = objectSelector.GetObjectSelection();
    String objectType = objectSelector.GetTypeSelection();
    String objectVersion = objectSelector.GetVersionSelection();
    xAxis.loadActions(objectName, objectType, objectVersion);
    yAxis.loadActions(objectName, objectType, objectVersion);
    restrictionPanel.applyValues(objectName, objectType, objectVersion);
    restrictionPanel.currentObject = objectName;
    restrictionPanel.currentType = objectType;
    restrictionPanel.currentVersion = objectVersion;
    restrictionPanel.propagateObject();


    //raw information

    objectSelector.versionBox.addActionListener(this);
    // Listeners are registered only after the initial loads, so the filling above does not
    // re-enter actionPerformed through this panel.
    xAxis.actionBox.addActionListener(this);
    xAxis.versionBox.addActionListener(this);
    yAxis.actionBox.addActionListener(this);
    yAxis.versionBox.addActionListener(this);

    barcodeField.setEditable(true);
    // Pressing Enter in the barcode field looks the barcode up and moves the selectors to its
    // object.
    barcodeField.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onBarcodeEntered(e);
      }
    });
    scanButton.setToolTipText("Validate ID or scan bar code");
    scanButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onScan(e);
      }
    });


    plotPane.addComponentListener(new ResizeAdapter());
    xAxis.restoreSelection();
  }

  /**
   * Runs one query off the event thread and replaces the current chart with the result.
   * GlobalSettings.queryRunning serves as a single-query flag: a thread started while it is true
   * shows a message and exits. The finally block always clears the flag and the wait cursor.
   */
  class QueryThread extends Thread
  {
    String query;
    JPanel parent;

    public void run()
    {
      if (GlobalSettings.queryRunning)
      {
        JOptionPane.showMessageDialog(parent, "Another Query is already running...this query won't be processed");
        return;
      }
      GlobalSettings.queryRunning = true;
      GlobalSettings.setWaitCursor(true);
      statusBar.logStatus("processing query ...");
      try
      {

      // queryWithNames returns the column names as row 0, followed by the data rows; row 0 is
      // removed so only data reaches the histogram.
      Vector vec = DBConnection.getConnection().queryWithNames(query);
      //on récupère le nom des colonnes
      Vector colsName = (Vector) vec.elementAt(0);
      vec.remove(0);
      // The chart is 10 pixels smaller than the result pane in each direction, e.g. an 800x600
      // pane gives a 790x590 chart.
      Dimension size = plotPane.getSize(null);
      size.setSize(size.getWidth() - 10, size.getHeight() - 10);
      if (resultPlot != null) plotPane.removeChart(resultPlot);
      // Outputs whose column name ends in _val are plotted in "val" mode and all others in
      // "number" mode; addBookmark derives the same flag to store with the query.
      if (!xAxis.getSelectedOutput().endsWith("_val"))
      {
        resultPlot = new HistogramPanel(vec, "Specific",
                yAxis.checkBox.isSelected(), "number");
        plotPane.setChart(resultPlot);
        resultPlot.setSize(size);
        resultPlot.resizeToParent();
        resultPlot.repaint();
        // With no data rows the empty chart is still shown, but the labelling step is skipped.
        if (vec.size() == 0)
        {
          GlobalSettings.queryRunning = false;
          GlobalSettings.setWaitCursor(false);
          statusBar.logStatus("ready");
          return;
        }
      }
      else
      {
        resultPlot = new HistogramPanel(vec, "Specific", yAxis.checkBox.isSelected(), "val");
        plotPane.setChart(resultPlot);
        resultPlot.setSize(size);
        resultPlot.resizeToParent();
        resultPlot.repaint();
        if (vec.size() == 0)
        {
          GlobalSettings.queryRunning = false;
          GlobalSettings.setWaitCursor(false);
          statusBar.logStatus("ready");
          return;
        }
      }
      // In a scatter plot column 0 is X and column 1 is Y; otherwise the single column is the Y
      // value and X is labelled "number".
      if (yAxis.checkBox.isSelected())
      {
        resultPlot.setXLabel(colsName.elementAt(0).toString());
        resultPlot.setYLabel(colsName.elementAt(1).toString());
      }
      else
      {
        resultPlot.setYLabel(colsName.elementAt(0).toString());
        resultPlot.setXLabel("number");
      }
      }
      finally
      {
        GlobalSettings.queryRunning = false;
        GlobalSettings.setWaitCursor(false);
        statusBar.logStatus("ready");
      }
    }

    QueryThread(String query, JPanel parent)
    {
      this.query = query;
      this.parent = parent;
    }
  }

  /**
   * Validates the selections, assembles the SQL text and, when doExecute is true, starts a
   * QueryThread with it. Returns the query, or an empty string when a required choice is missing;
   * addBookmark checks for that empty string. Example with X only, action meas, version v1, object
   * M, output out, status S, type and version '*', center '*': SELECT a.out FROM object_assembly o
   * , meas_v1_M_ a WHERE a.object_id = o.object_id AND o.object = 'M' AND a.status = 'S'.
   */
  private String buildQuery(boolean doExecute)
  {
    String objectName = objectSelector.GetObjectSelection();
    String objectType = objectSelector.GetTypeSelection();
    String objectVersion = objectSelector.GetVersionSelection();
    String actionNameX = xAxis.getSelectedAction();
    String actionVersionX = xAxis.getSelectedVersion();
    String outputX = xAxis.getSelectedOutput();
    String statusX = xAxis.getSelectedStatus();
    String actionNameY = yAxis.getSelectedAction();
    String actionVersionY = yAxis.getSelectedVersion();
    String outputY = yAxis.getSelectedOutput();
    String statusY = yAxis.getSelectedStatus();
    boolean bothAxes = yAxis.checkBox.isSelected();
    //restriction variable:
    String restriction;

    // The object may be '*' only when a barcode selects the row; the X action, its version and its
    // output must always be concrete.
    if ((objectName.equals("*") && !useBarcode) || actionNameX.equals("*") || actionVersionX.equals("*")
            || outputX == null)
    {
      JOptionPane.showMessageDialog(this,
              "you MUST choose an object AND an action AND and action version"
      );
      return "";
    }
    // The Y axis is checked only when it is enabled, and only its action and output are required.
    if (bothAxes && (actionNameY.equals("*") || outputY == null))
    {
      JOptionPane.showMessageDialog(this,
              "You MUST choose an action AND an action version for the Y cause you want a scatter-plot"
      );
      return "";
    }
    // Each selected restriction must be complete before any SQL is built.
    if (restrictionPanel.hasIncompleteRestriction())
    {
      JOptionPane.showMessageDialog(this,
              "you MUST choose an action AND and action version in each SELECTED restriction "
      );
      return "";
    }

    //SELECT clause
    String selectClause = " a." + outputX;
    if (bothAxes) selectClause += " , b." + outputY;

    //FROM clause
    String tableX = actionNameX + "_" + actionVersionX + "_" + objectName + "_";
    // Each action result lives in a table named action_version_object_. When the type is concrete,
    // is not "none" and that name is absent from user_tables, the type is appended; for type T,
    // meas_v1_M_ becomes meas_v1_M_T.
    String fromClause = "object_assembly o , " + tableX;
    if (objectType.indexOf('*') < 0 && !objectType.equals("none"))
    {
      String tableRequest = "SELECT table_name FROM user_tables WHERE table_name = '" + tableX + "'";
      String tableName = DBConnection.getConnection().queryOneWord(tableRequest);
      if (tableName == null || tableName.equals(DBConnection.EMPTY)) fromClause += objectType;
    }
    fromClause += " a ";

    if (bothAxes)
    {
      // The Y table follows the same naming and type fallback and is joined under the alias b.
      String tableY = actionNameY + "_" + actionVersionY + "_" + objectName + "_";
      fromClause += " , " + tableY;
      if (objectType.indexOf('*') < 0 && !objectType.equals("none"))
      {
        String tableRequest = "SELECT table_name FROM user_tables WHERE table_name = '" + tableY + "'";
        String tableName = DBConnection.getConnection().queryOneWord(tableRequest);
        if (tableName == null || tableName.equals(DBConnection.EMPTY)) fromClause += objectType;
      }
      fromClause += "  b";
    }

    String dotClause = dotClause(objectType);
    //WHERE std clause
    String whereClause = "a.object_id = o.object_id ";
    // With a barcode, the object, type and version filters are all skipped because object_id alone
    // picks the row.
    if (!useBarcode) whereClause += " AND o.object = '" + objectName + "'";
    if (bothAxes)
    {
      whereClause += " AND b.object_id = o.object_id ";
      whereClause += " AND b.status = '" + statusY + "' ";
    }
    // Wildcard types become LIKE patterns, e.g. A.* becomes A.%, and get the dotClause suffix that
    // keeps matches at the same depth.
    if (!objectType.equals("*") && !objectType.equals("none") && !useBarcode)
      whereClause += " AND o.type LIKE '" + objectType.replace('*', '%') + "'" + dotClause;
    if (!objectVersion.equals("*") && !useBarcode) whereClause += " AND o.version = '" + objectVersion + "'";
    whereClause += " AND a.status = '" + statusX + "' ";

    //WHERE user clause
    if (useBarcode) whereClause += " AND o.object_id = '" + barcode.replace("'", "''") + "'";
    else if (!centerCombo.getSelectedItem().toString().equals("*"))
    {
      // A center other than '*' limits each joined table to tools whose center matches; a '*'
      // inside the center text becomes '%' for LIKE.
      whereClause += " and a.tool_id in " +
              "(select tool_id from tool_description where center like '" +
              centerCombo.getSelectedItem().toString().replace('*', '%') + "')";
      if (bothAxes)
      {
        whereClause += " and b.tool_id in " +
                "(select tool_id from tool_description where center like '" +
                centerCombo.getSelectedItem().toString().replace('*', '%') + "')";
      }
    }
    try
    {
      // A restriction error is reported, but the query is still built and run without
      // restrictions.
      restriction = restrictionPanel.buildWhereClause();
    }
    catch (ResultException rE)
    {
      JOptionPane.showMessageDialog(this, rE.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      restriction = "";
    }


    //global clause
    String query = "SELECT " + selectClause + " FROM " + fromClause
            + " WHERE " + whereClause + restriction;

    // doExecute is false when addBookmark needs only the text.
    if (doExecute)
    {
      Thread oQueryThread = new QueryThread(query, this);
      oQueryThread.start();
    }
    return query;
  }

  private void saveQuery()
  {
    if (resultPlot != null)
    {
      resultPlot.savePlot();
    }
    else JOptionPane.showMessageDialog(null, "You can't save nothing !");
  }

  /**
   * Appends one tab-separated line per bookmark to SolmeRio.prefs2 under CenterPrefs.INST_DIR,
   * with the fields kind, name, query, Y checkbox state and value type, plus the barcode for
   * barcode bookmarks. Nothing is written if validation fails or the name dialog is cancelled or
   * left empty, though the file is still opened in append mode and closed.
   */
  private void addBookmark()
  {
    if (barcodeField.getText().trim().length() > 0) useBarcode = true;
    else useBarcode = false;
    if (useBarcode) barcode = barcodeField.getText().trim();

    String valType;
    if (xAxis.getSelectedOutput() != null && xAxis.getSelectedOutput().endsWith("_val")) valType = "val";
    else valType = "number";


    try
    {
      FileWriter fo = new FileWriter(CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs2", true);
      PrintWriter pw = new PrintWriter(new BufferedWriter(fo));
      String query = buildQuery(false);
      if (query != "")
      {
        String name = JOptionPane.showInputDialog(null, "Please enter the name of this query");
        if (name != null && !name.equals(""))
        {
          if (useBarcode)
          {
            // The searched literal must match exactly what buildQuery emitted, so the barcode is
            // escaped the same way here; the stored query holds the placeholder BARCODEHERE, and
            // the barcode goes in the last field.
            query = GlobalSettings.replaceFirstLiteral(query, "o.object_id = '" + barcode.replace("'", "''") + "'", "o.object_id = 'BARCODEHERE'");
            pw.println("specbarcode" + "\t" + name + "\t" + query + "\t" + yAxis.checkBox.isSelected() + "\t" + valType + "\t" + barcode);
          }
          else
          {
            pw.println("specific" + "\t" + name + "\t" + query + "\t" + yAxis.checkBox.isSelected() + "\t" + valType);
          }
        }
      }
      pw.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  private void printGraph()
  {
    if (resultPlot == null) return;
    resultPlot.printPlot();
  }

  /**
   * Looks the typed barcode up in object_assembly, and if exactly one row with three values comes
   * back, moves the selectors to that object, type and version. Setting the version box fires its
   * action event, which can reload the axes and restrictions through actionPerformed while
   * useBarcode keeps the field text. The center is reset to '*'. An empty field only clears
   * useBarcode.
   */
  public void onBarcodeEntered(ActionEvent e)
  {
    barcode = barcodeField.getText();
    if (barcode.length() > 0) useBarcode = true;
    else useBarcode = false;
    if (useBarcode)
    {
      // Single quotes in the barcode are doubled so the value stays inside the SQL string literal.
      String querySQL = "SELECT object, type, version FROM object_assembly WHERE object_id = '" + barcode.replace("'", "''") + "'";
      Vector result = DBConnection.getConnection().query(querySQL);
      if (result.size() == 1)
      {
        Vector vec = (Vector) result.elementAt(0);
        if (vec.size() == 3)
        {
          String object, type, version;
          object = (String) vec.elementAt(0);
          type = (String) vec.elementAt(1);
          version = (String) vec.elementAt(2);
          objectSelector.objectBox.setSelectedItem(object);
          objectSelector.typeBox.setSelectedItem(objectSelector.getCompleteType(object, type));
          objectSelector.versionBox.setSelectedItem(version);
          centerCombo.setSelectedItem("*");
        }
        else
        {
          JOptionPane.showMessageDialog(this.plotPane, "Invalid barcode");
        }
      }
      else
      {
        JOptionPane.showMessageDialog(this.plotPane, "Invalid barcode");
      }

      lastBarcode = barcode;
    }
  }

  // restricts a wildcard type to the same depth as the dotted type given
  private String dotClause(String oType)
  {
    // Counts the dots, e.g. 'A.B*' has one, so the suffix requires INSTR(type,'.',1,2)=0, meaning
    // the stored type has no second dot. A type without a dot or without '*' gets no suffix.
    int dots = 0;
    for (int pos = 0; pos < oType.length(); pos++)
      if (oType.charAt(pos) == '.') dots++;
    if (dots > 0 && oType.indexOf("*") >= 0)
    {
      return (" and INSTR(type,'.',1," + (dots + 1) + ")=0 ");

    }
    else return "";

  }

  private void loadCenters()
  {
    // '*' goes first and is selected, which buildQuery treats as no center filter.
    String query = "select CENTER from CENTER_DESCRIPTION";
    Vector result = DBConnection.getConnection().queryOneColumn(query);

    centerCombo.addItem(new String("*"));

    for (int i = 0; i < result.size(); i++)
    {
      centerCombo.addItem((String) result.get(i));
    }

    centerCombo.setSelectedIndex(0);
  }

  /**
   * Reads one barcode from the serial port named in CenterPrefs.SERIALPORT and applies it like
   * onBarcodeEntered. It also copies the barcode into the text field so a later plot uses it, and
   * leaves the center unchanged. The event argument is never read, which lets ScanFunction pass
   * null.
   */
  public void onScan(ActionEvent e)
  {
    System.out.println("Read Bar Code");
    BarcodeReader reader = new BarcodeReader(CenterPrefs.SERIALPORT);
    if (!reader.isPortOK())
    {
      JOptionPane.showMessageDialog(this, "Can't open serial port " + CenterPrefs.SERIALPORT
              + "\nPlease, go to the preferences panel and check that it is correct.", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    barcode = reader.read();
    reader.close();

    if (barcode.length() > 0) useBarcode = true;
    else useBarcode = false;

    if (useBarcode)
    {
      String querySQL = "SELECT object, type, version FROM object_assembly WHERE object_id = '" + barcode.replace("'", "''") + "'";
      Vector result = DBConnection.getConnection().query(querySQL);
      if (result.size() == 1)
      {
        Vector vec = (Vector) result.elementAt(0);
        if (vec.size() == 3)
        {
          String object, type, version;
          object = (String) vec.elementAt(0);
          type = (String) vec.elementAt(1);
          version = (String) vec.elementAt(2);
          barcodeField.setText(barcode);
          objectSelector.objectBox.setSelectedItem(object);
          objectSelector.typeBox.setSelectedItem(objectSelector.getCompleteType(object, type));
          objectSelector.versionBox.setSelectedItem(version);
        }
        else
        {
          JOptionPane.showMessageDialog(this.plotPane, "Invalid barcode");
        }
      }
      else
      {
        JOptionPane.showMessageDialog(this.plotPane, "Invalid barcode");
      }

      if (barcode != null) lastBarcode = barcode;
    }
  }

  /**
   * Calls gotosafemode before binding each toolbar button to an inner Function that calls back
   * into this panel, then enables all five buttons.
   */
  public void bindToolbar(BBToolbar oToolbar)
  {
    oToolbar.gotosafemode();

    oToolbar.setFunction(oToolbar.SAVEBUTTON, new SaveFunction());
    oToolbar.setFunction(oToolbar.RUNQUERYBUTTON, new PlotFunction());
    oToolbar.setFunction(oToolbar.ADDBOOKMARKBUTTON, new BookmarkFunction());
    oToolbar.setFunction(oToolbar.PRINTGRAPHBUTTON, new PrintFunction());
    oToolbar.setFunction(oToolbar.SCANBARCODEBUTTON, new ScanFunction());

    oToolbar.enableButton(oToolbar.SAVEBUTTON);
    oToolbar.enableButton(oToolbar.RUNQUERYBUTTON);
    oToolbar.enableButton(oToolbar.ADDBOOKMARKBUTTON);
    oToolbar.enableButton(oToolbar.PRINTGRAPHBUTTON);
    oToolbar.enableButton(oToolbar.SCANBARCODEBUTTON);
  }

  public class SaveFunction implements Function
  {
    public void run()
    {
      saveQuery();
    }
  }

  /**
   * Behaves like the status-bar plot but clears useBarcode afterwards; by then the query thread
   * already holds its SQL text.
   */
  public class PlotFunction implements Function
  {
    public void run()
    {
      if (barcodeField.getText().trim().length() > 0) useBarcode = true;
      else useBarcode = false;
      if (useBarcode) barcode = barcodeField.getText().trim();

      buildQuery(true);
      useBarcode = false;
    }
  }

  public class BookmarkFunction implements Function
  {
    public void run()
    {
      addBookmark();
    }
  }

  public class PrintFunction implements Function
  {
    public void run()
    {
      printGraph();
    }
  }

  /**
   * Passes null because onScan does not use its event.
   */
  public class ScanFunction implements Function
  {
    public void run()
    {
      onScan(null);
    }
  }
}
