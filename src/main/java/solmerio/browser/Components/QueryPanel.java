/*
 * Lets the user pick an object, type and version, a required X action, an optional Y action,
 * restrictions and a test center, and plots the matching database rows. actionPerformed reloads
 * the dependent action and output lists whenever an upstream choice changes. buildQuery checks the
 * selections and turns them into one SQL SELECT that joins object_assembly with the per-action
 * tables. When asked to run, it hands the query to a QueryThread, which fetches the rows off the
 * event thread and puts a HistogramPanel into plotArea. That panel is kept in plotWindow, which
 * saving needs, and the static GlobalSettings.queryRunning flag lets only one query run at a time.
 */
package solmerio.browser.Components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import solmerio.browser.Common.ButtonBarPanel;
import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.Function;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.ResizeAdapter;
import solmerio.browser.Common.ResultException;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <p>Title: QueryPanel.java</p>
 * <p>Description: GUI for executing and parsing a Query</p>
 */
public class QueryPanel
    extends JPanel
    implements ActionListener
{
 QCSelectObjects objectSelector = new QCSelectObjects(true);
 ActionSelectorPanel xPanel = new ActionSelectorPanel(false);
 ActionSelectionPanel yPanel = new ActionSelectionPanel(false);
 RestrictionPanel restrictions = new RestrictionPanel();
 ResultPanel plotArea = new ResultPanel();
 private ButtonBarPanel toolbar = new ButtonBarPanel(this, false);
 private JComboBox centerBox = new JComboBox();

 /**
  * Stays null until the first query returns rows; saveQuery refuses to save while it is null, and
  * each new result replaces it.
  */
 public HistogramPanel plotWindow = null;
 private static final String SAVE_LABEL="Save";
 private static final String BOOKMARK_LABEL="Add a bookmark";
 private static final String PLOT_LABEL="Plot Query";
 private static final String SAVE_TOOLTIP="Save the query data or the plot";
 private static final String GRAB_LABEL="Grab the data";

 private static final String PLOT_2D_TOOLTIP="Do a 2D Plot";
 private boolean ready=false;



  public QueryPanel()
  {
    try
    {
      buildLayout();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The test centers are loaded first so the combo box is filled before it is laid out. The action
   * lists are loaded from the initial object selection before this panel registers as a listener,
   * so those first loads do not reach actionPerformed.
   */
  void buildLayout() throws Exception
  {
    //instantiate the test center list
    loadCenters();

    this.setLayout(new BorderLayout());
    // add a panel to hold everything else that's on top
    JPanel QCSelectionArea = new JPanel();
    VerticalFlowLayout VerticalFlow1 = new VerticalFlowLayout();
    QCSelectionArea.setLayout(VerticalFlow1);
    VerticalFlow1.setVgap(0);
    JPanel centerPanel = new JPanel();
    centerPanel.add(objectSelector);
    centerPanel.add(new JLabel("Test center:"));
    centerPanel.add(centerBox);


    this.add(QCSelectionArea, BorderLayout.NORTH);
    QCSelectionArea.add(centerPanel);
    QCSelectionArea.add(xPanel);
    QCSelectionArea.add(yPanel);
    QCSelectionArea.add(restrictions);
    //disable the checkbox for x Panel and preselect it since we need it
    xPanel.enableBox.setSelected(true);
    xPanel.enableBox.setEnabled(false);
    xPanel.enableBox.setText("X");
    //by default, disable the Y panel too
    yPanel.checkBox.setSelected(false);
    yPanel.checkBox.setText("Y");
    this.add(plotArea, BorderLayout.CENTER);
    toolbar.layoutComponents();
    this.add(toolbar,BorderLayout.SOUTH);
    toolbar.logStatus("Ready.");
    // initialize the selection panels
    String objectName = objectSelector.GetObjectSelection();
    String typeName = objectSelector.GetTypeSelection();
    String versionName = objectSelector.GetVersionSelection();
    xPanel.loadActions(objectName, typeName, versionName);
    yPanel.loadActions(objectName, typeName, versionName);
    restrictions.applyValues(objectName, typeName, versionName);
    restrictions.currentObject = objectName;
    restrictions.currentType = typeName;
    restrictions.currentVersion = versionName;
    restrictions.propagateObject();

    // listen to changes to the object selector
    objectSelector.versionBox.addActionListener(this);
    // listen to changes to the x action/action versions
    xPanel.actionChooser.addActionListener(this);
    xPanel.versionChooser.addActionListener(this);
    // listen to changes to the y action/action versions
    yPanel.actionBox.addActionListener(this);
    yPanel.versionBox.addActionListener(this);
    plotArea.addComponentListener(new ResizeAdapter());
    // This runs after the listeners are attached, so any selection change it makes on the X
    // choosers is handled by actionPerformed.
    xPanel.restoreSelection();



  }

 public void actionPerformed(ActionEvent e) {
   Object eSrc = e.getSource();
   // A new object version invalidates everything below it: both action lists and the restrictions
   // are reloaded with the same object, type and version triple.
   if (eSrc == objectSelector.versionBox) {
       if (objectSelector.versionBox.isReady()) {
         /* let us look for the actions available on this object */
         String objectName = objectSelector.GetObjectSelection();
         String typeName = objectSelector.GetTypeSelection();
         String versionName = objectSelector.GetVersionSelection();

         xPanel.loadActions(objectName, typeName, versionName);
         yPanel.loadActions(objectName, typeName, versionName);
         restrictions.applyValues(objectName, typeName, versionName);
         restrictions.currentObject = objectName;
         restrictions.currentType = typeName;
         restrictions.currentVersion = versionName;
         restrictions.propagateObject();
       }
     }
     else if (eSrc == xPanel.versionChooser) {
       // load the output colums
       String act_version = xPanel.getActionVersion();
       String action = xPanel.getAction();
       if ( (action != "*") && (action != null) &&
           (act_version != "*") && (act_version != null)) {
         String objectName = objectSelector.GetObjectSelection();
         String typeName = objectSelector.GetTypeSelection();
         String versionName = objectSelector.GetVersionSelection();

         xPanel.outputChooser.removeAllItems();
         xPanel.loadOutputs(objectName, typeName, versionName,
                            action, act_version);
         // Four fixed columns follow the loaded outputs, for example "thick_val" for action
         // "thick". QueryThread and addBookmark pick the plot mode from the "_val" suffix and from
         // "tdate".
         xPanel.outputChooser.addItem(action + "_val");
         xPanel.outputChooser.addItem("object_id");
         xPanel.outputChooser.addItem("tool_id");
         xPanel.outputChooser.addItem("tdate");
       }
       else {
         xPanel.outputChooser.removeAllItems();
       }
     }
     else if (eSrc == yPanel.versionBox) {
       //load the output columns
       String act_version = yPanel.getSelectedVersion();
       String action = yPanel.getSelectedAction();
       if ( (action != "*") && (action != null) &&
           (act_version != "*") && (act_version != null)) {
         String objectName = objectSelector.GetObjectSelection();
         String typeName = objectSelector.GetTypeSelection();
         String versionName = objectSelector.GetVersionSelection();

         yPanel.outputBox.removeAllItems();
         yPanel.loadOutputColumns(objectName, typeName, versionName,
                                  action, act_version);
       }
       else {
         yPanel.outputBox.removeAllItems();
       }
     }
       else if(eSrc == toolbar)
       {
         String command = e.getActionCommand();
         if (command==PLOT_LABEL)
           buildQuery(true);
         else if(command==SAVE_LABEL)
           saveQuery();
         else if(command==BOOKMARK_LABEL)
           addBookmark();
       }
       else if (eSrc == xPanel.actionChooser) {
         String action = xPanel.getAction();
         String objectName = objectSelector.GetObjectSelection();
       }
       else if (eSrc == yPanel.actionBox) {
         String action = yPanel.getSelectedAction();
         String objectName = objectSelector.GetObjectSelection();
       }
 }

 /**
  * Returns the built SQL, or "" after showing a message when the selections are incomplete. With
  * run set it also starts a QueryThread, and addBookmark calls it with run false only to get the
  * text.
  */
 private String buildQuery(boolean run)
 {
   String quotes = "";
   String objectName = objectSelector.GetObjectSelection();
   String type_Name = objectSelector.GetTypeSelection();
   String version_Name = objectSelector.GetVersionSelection();
   String x_action = xPanel.getAction();
   String x_action_version = xPanel.getActionVersion();
   String x_output = xPanel.getOutput();
   String x_status = xPanel.getStatus();
   String y_action = yPanel.getSelectedAction();
   String y_action_version = yPanel.getSelectedVersion();
   String y_output = yPanel.getSelectedOutput();
   String y_status = yPanel.getSelectedStatus();
  boolean ycheckbox=yPanel.checkBox.isSelected();


   // The X object, action, version and output are mandatory, and a Y action is needed only when
   // the Y checkbox is on.
   if (objectName.equals("*") || x_action.equals("*") ||
       x_action_version.equals("*") || x_output == null)
     {
       JOptionPane.showMessageDialog(QueryPanel.this, "you MUST choose an object AND an action AND and action version");
       return "";
     }

   else if (ycheckbox == true) {
     if (y_action.equals("*")) {
       JOptionPane.showMessageDialog(QueryPanel.this,
                                     "You MUST choose an action AND an action version for the Y cause you want a scatter-plot");
       return "";
     }
   }
   if (restrictions.hasIncompleteRestriction()) {
     JOptionPane.showMessageDialog(QueryPanel.this,
                                   "you MUST an action AND and action version in each SELECTED restriction ");
     return "";
   }
   // The X table gets alias a and the Y table alias b, so the select list reads " a.<x output>"
   // plus ", b.<y output>" for a scatter plot.
   String Select_values = " a." + x_output ;
   //calculating the select values clause
   if (ycheckbox == true)
   {
     Select_values += " , b."+y_output;
   }
   //calculating the select tables
   String x_table = x_action + "_" + x_action_version + "_" + objectName + "_";
   String Select_tables = quotes + "object_assembly o"+" , " + x_table;
   //if a specific type is chosen the type must be concatenated
   if ( (type_Name.indexOf('*') < 0) && (!type_Name.equals("none")))
   {
     // append the type only if no table matches the name without it
     String sql_bugfix = "SELECT table_name FROM user_tables WHERE table_name = "+"'"+quoteLiteral(x_table)+"'";
     String table_name_bugfix = DBConnection.getConnection().queryOneWord(sql_bugfix);
     if(table_name_bugfix == null||(table_name_bugfix.equals(DBConnection.EMPTY)))
         Select_tables += type_Name;
   }
   Select_tables = Select_tables +" a "; //for giving alias
   if (ycheckbox == true)
   {
   // The Y table is named and resolved in the same way as the X table.
   String y_table = y_action + "_" + y_action_version + "_" + objectName + "_";
   Select_tables += " , " + y_table;
   //if a specific type is chosen it should be concatenated
   if ( (type_Name.indexOf('*') < 0) && (!type_Name.equals("none")))
   {

       // append the type only if no table matches the name without it
       String sql_bugfix = "SELECT table_name FROM user_tables WHERE table_name = "+"'"+quoteLiteral(y_table)+"'";
       String table_name_bugfix = DBConnection.getConnection().queryOneWord(sql_bugfix);
       if(table_name_bugfix == null||(table_name_bugfix.equals(DBConnection.EMPTY))){
           Select_tables += type_Name;
       }
   }
   Select_tables += "  b"; //for   giving alias
   }

   String wildcard = instrTypeClause(type_Name);

   // Both action tables are tied to the same object_assembly row through object_id, so each result
   // row pairs X and Y values for one object.
   String Conditions = quotes + "a.object_id = o.object_id AND o.object = " +
                       "'" +
                       quoteLiteral(objectName) +
                       "'";
   if (ycheckbox == true)
   {Conditions += " AND b.object_id = o.object_id ";
    Conditions = Conditions+ " AND b.status = "+"'"+quoteLiteral(y_status)+"' ";
   }
   // A type with "*" becomes a LIKE pattern with "%", and instrTypeClause limits how many dots the
   // matched types may have.
   if ( (!type_Name.equals("*")) && (!type_Name.equals("none")))
   Conditions = Conditions + " AND o.type LIKE " + "'" + quoteLiteral(type_Name.replace('*', '%')) + "' " +
                wildcard;
   if (!version_Name.equals("*")) //specific version is specified
   Conditions += " AND o.version = '" + quoteLiteral(version_Name) + "'"; //hardcode!!!!!


     Conditions = Conditions +" AND a.status = "+"'"+quoteLiteral(x_status)+"' ";

   //User has selected some test center
   if (!centerBox.getSelectedItem().toString().equals("*"))
   {
     Conditions += " and a.tool_id in " +
                 "(select T.tool_id from tool_description T where center like '" +
                 quoteLiteral(centerBox.getSelectedItem().toString().replace('*','%')) +
                 "' )";
   }

   // Now the restrictions clause
     try
     {
       // If the restrictions fail to build, the error is shown and the query goes on without a
       // restriction clause.
       Conditions+=restrictions.buildWhereClause();
     } catch(ResultException ex)
     {

       JOptionPane.showMessageDialog(this,ex.getMessage() ,"Error", JOptionPane.ERROR_MESSAGE);
     }
   String Select_Query = quotes + "SELECT "+Select_values+
                         " FROM "+Select_tables+" WHERE "+
                         Conditions;

   if (run)
     new QueryThread(Select_Query, this).start();
   return Select_Query;
 }

  /**
   * Doubles every single quote so that the value fits in a SQL string literal: O'Neil becomes
   * O''Neil.
   */
  private static String quoteLiteral(String value)
  {
    if (value == null)
      return null;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      sb.append(c);
      if (c == '\'')
        sb.append('\'');
    }
    return sb.toString();
  }

  /**
   * instrTypeClause
   * Implements the wildcard selection of type names
   * @param selectedType String
   * @return String
   */
  private String instrTypeClause(String selectedType)
  {
    // Each dot in the selected type is counted. A wildcard pattern such as "A.*" has 1 dot, so
    // INSTR(type,'.',1,2)=0 keeps "A.B" but drops "A.B.C", which LIKE 'A.%' alone would match.
    int numDots = 0;
    for (int i = 0; i < selectedType.length(); i++)
      if (selectedType.charAt(i) == '.')
        numDots++;
    if ( (numDots > 0) && (selectedType.indexOf("*") >= 0))
      return " and INSTR(type,'.',1," + (numDots + 1) + ")=0 ";
    else
      return "";
  }


  /*----------------------loadCenters----------------------
        this method is dedicated to the construction of a list of testing
    centers based on the result set.
  -----------------------------------------------------------------*/
  private void loadCenters(){
    Vector centerList;
    String query = "select CENTER from CENTER_DESCRIPTION";

    // Each row of CENTER_DESCRIPTION becomes one combo entry after the leading "*".
    centerList = DBConnection.getConnection().queryOneColumn(query);

    centerBox.addItem(new String("*")); // default selection
    for (int i =0; i<centerList.size(); i++){
      String column = (String)centerList.get(i);
      String str = new String(column);
      centerBox.addItem(str);
    }
    centerBox.setSelectedIndex(0);

  }

 /**
  * Saving needs an existing plot.
  */
 private void saveQuery()
 {
   if(plotWindow!=null)
   {
     //open save dialog, which reports its own write errors
     plotWindow.histogramView.saveAs();
   }
   else
   {
    JOptionPane.showMessageDialog(null,"You can't save nothing !"); 
   }
 }

 /**
  * Appends one tab-separated line to SolmeRio.prefs2 under CenterPrefs.INST_DIR, holding "global",
  * the name, the query, the Y flag and the output type. The file is opened in append mode even
  * when nothing is written. Nothing is written when the query is empty or the name is cancelled or
  * empty, and IOExceptions are ignored.
  */
 private void addBookmark()
 {
     String name="";
     String output_type="";
     //check what type the x output is
     if(xPanel.getOutput() != null && xPanel.getOutput().endsWith("_val"))
        output_type="val";
     else if("tdate".equalsIgnoreCase(xPanel.getOutput()))
         output_type="tdate";
     else
         output_type="number";
     try
     {
         FileWriter f=new FileWriter(CenterPrefs.INST_DIR + File.separator +  "SolmeRio.prefs2", true);
         PrintWriter out=new PrintWriter(new BufferedWriter(f));
         // Builds the text without running it; its validation dialogs still appear, and an empty
         // result skips the name prompt.
         String q=buildQuery(false);
         if(q!="")
         {
             name=JOptionPane.showInputDialog(null, "Please enter the name of this query");
             if(name!=null && !name.equals(""))
                 out.println("global"+'\t'+name+'\t'+q+'\t'+yPanel.checkBox.isSelected()+'\t'+output_type);
         }
         out.close();
     }
     catch(IOException ioe)
     {

     }
 }

  /**
   * Binds the toolbar's save, run-query and bookmark buttons to the inner Function classes, which
   * call the same methods as this panel's own toolbar.
   */
  public void configureToolbar(BBToolbar tb)
  {
    tb.gotosafemode();
    //register the save, plot and bookmark functions
    tb.setFunction(tb.SAVEBUTTON, new SaveFunction());
    tb.setFunction(tb.RUNQUERYBUTTON, new PlotFunction());
    tb.setFunction(tb.ADDBOOKMARKBUTTON, new BookmarkFunction());
    //enable the buttons
    tb.enableButton(tb.SAVEBUTTON);
    tb.enableButton(tb.RUNQUERYBUTTON);
    tb.enableButton(tb.ADDBOOKMARKBUTTON);
  }
  //new classes
  public class SaveFunction
        implements Function
    {
        public void run()
        {
            saveQuery();
        }
 }
  public class PlotFunction implements Function
  {
      public void run()
      {
          buildQuery(true);
      }
  }
   public class BookmarkFunction
        implements Function
    {
        public void run()
        {
           addBookmark();
        }
 }
   /**
    * Runs a built query off the event thread and replaces the chart in plotArea with the result.
    */
   class QueryThread extends Thread
   {
     String query;
     JPanel parent;
     public void run()
     {
       // The flag is static in GlobalSettings, so a second query is refused with a message while
       // any query is marked as running.
       if (GlobalSettings.queryRunning)
       {
         JOptionPane.showMessageDialog(parent,
                                       "Another Query is already running..." +
                                       "this query won't be processed");
         return;
       }
       GlobalSettings.queryRunning = true;
       Vector labels;
       toolbar.logStatus("processing query ...");
       GlobalSettings.setWaitCursor(true);
       // The first element of the result holds the column names; after it is removed, data holds
       // only value rows, and an empty result leaves the current chart in place.
       Vector data = DBConnection.getConnection().queryWithNames(query);
       if (data.size() > 0)
       {
         labels = (Vector)data.elementAt(0);
         data.remove(0);
         Dimension pSize = plotArea.getSize(null);
         // The new chart is sized to plotArea minus 10 pixels in each direction, so 810x610 gives
         // 800x600.
         int w = (int) (pSize.getWidth()-10);
         int h = (int) (pSize.getHeight()-10);
         Dimension size = new Dimension(w, h);
         if (plotWindow!=null)
            plotArea.removeChart(plotWindow);



         //if x is _val
         if (xPanel.getOutput().endsWith("_val"))
         {
           HistogramPanel hist_panel = new HistogramPanel(data, "Global",
               yPanel.checkBox.isSelected(), "val");
           plotWindow = hist_panel;
           plotArea.setChart(plotWindow);
           plotWindow.setSize(size);
           plotWindow.resizeToParent();
           plotWindow.repaint();
         }
         else if (xPanel.getOutput().compareToIgnoreCase("tdate")==0)
         {

           HistogramPanel hist_panel = new HistogramPanel(data, "Global",
                                                          yPanel.checkBox.
                                                          isSelected(),
                                                          "tdate");
           plotWindow = hist_panel;
           plotArea.setChart(plotWindow);
           plotWindow.setSize(size);
           plotWindow.resizeToParent();
           plotWindow.repaint();
         }
         else
         {
           HistogramPanel hist_panel = new HistogramPanel(data, "Global",
               yPanel.checkBox.isSelected(), "number");
           plotWindow = hist_panel;
           plotArea.setChart(plotWindow);
           plotWindow.setSize(size);
           plotWindow.resizeToParent();
           plotWindow.repaint();
         }
         //set the axis labels accordingly
         if (yPanel.checkBox.isSelected())
         {
           plotWindow.histogramView.getXAxis().setLabel(labels.elementAt(0).
               toString());
           plotWindow.histogramView.getYAxis().setLabel(labels.elementAt(1).
               toString());
         }
         else
         {
           plotWindow.histogramView.getXAxis().setLabel(labels.elementAt(0).
               toString());
           plotWindow.histogramView.getYAxis().setLabel("number");
         }
       }
       // The flag, the status and the cursor are reset whether or not rows came back.
       GlobalSettings.queryRunning = false;
       toolbar.logStatus("ready");
       GlobalSettings.setWaitCursor(false);



     }
     QueryThread(String query_str,JPanel parentPanel)
     {
       super();
       query=query_str;
       parent=parentPanel;
     }
   }
}
