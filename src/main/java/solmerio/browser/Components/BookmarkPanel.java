/*
 * Shows saved bookmarks, read from a tab-separated prefs file in the installation directory, as a
 * scrolling list on the left. Running one shows its result in the central ResultPanel as either a
 * histogram plot or a sortable table. loadBookmarks fills the bookmarks array from the file and
 * writeBookmarks rewrites the file from that array, so the array and bookmarkCount are the state
 * both keep in step. BookmarkQueryThread.runBookmark runs a bookmark's SQL, chooses plot or table
 * display and records the mode, which printResults and saveResults then switch on. Remove and view
 * are flags set by a toolbar action; removeBookmark clears removeMode once a bookmark is removed.
 */
package solmerio.browser.Components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import solmerio.browser.Common.ButtonBarPanel;
import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.Function;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.ResizeAdapter;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BookmarkPanel extends JPanel implements ActionListener {

  /**
   * Stacks bookmark entries vertically; initUi sets a one-pixel gap between them.
   */
  VerticalFlowLayout listLayout = new VerticalFlowLayout();
  JPanel bookmarkList=new JPanel();
  /**
   * Central display area: runBookmark swaps a chart or a table into it, and the GLOBAL print path
   * prints all of it.
   */
  ResultPanel contentPane= new ResultPanel();

  /**
   * Histogram from the last plot result, or null before any plot; printPlot and savePlot return
   * early while it is null.
   */
  public HistogramPanel plotPanel=null;
  private SortingTable resultTable= new SortingTable();

  //For the Table mode
  private TablePanel tablePanel;

  /**
   * Reference to the outer panel so BookmarkQueryThread can read its size when sizing the table
   * scroller.
   */
  private JPanel self=this;

  private final int MODE_EMPTY=0;
  private final int MODE_PLOT=1;
  private final int MODE_TABLE=2;
  /**
   * Kind of result currently shown; it starts empty, runBookmark sets it, and it selects the
   * branch in printResults and saveResults.
   */
  private int mode=MODE_EMPTY;


  //Toolbar
  private ButtonBarPanel toolbar = new ButtonBarPanel(this, false);
  private static final int MAX_BOOKMARKS=1000;
  /**
   * Fixed-capacity store of loaded bookmarks; only the first bookmarkCount slots are live, and
   * removeBookmark compacts the rest to the left.
   */
  private BookmarkPanel3[] bookmarks=new BookmarkPanel3[MAX_BOOKMARKS];
  private int bookmarkCount=0;



  /**
   * Set by enableRemoveMode and cleared again in removeBookmark; viewMode is set by enableViewMode
   * and is not cleared in this class.
   */
  public boolean removeMode=false;
  public boolean viewMode=false;

  /**
   * Only GLOBAL and SPECIFIC, compared ignoring case, select an action; any other value makes
   * printing and saving a plot do nothing.
   */
  public String plotScope="";//Determines how the displayed plot is printed and saved

  /**
   * Assigned only when a result is shown as a table.
   */
  private Vector lastColumnNames; //Column names of the last table result

  /**
   * Created once with this panel; runBookmark is an ordinary method, so it runs on whichever
   * thread calls it, not as this Thread's own body.
   */
  public BookmarkQueryThread queryThread= new BookmarkQueryThread(this);


  // Action commands
  private static final String REMOVE_CMD = "Remove a bookmark";
  private static final String UPDATE_CMD = "Update bookmarks";
  private static final String SAVE_CMD = "Save Bookmarks";
  private static final String VIEW_CMD="View a bookmark";



  // Tooltips
  private static final String REMOVE_TEXT = "Remove a bookmark";
  private static final String RELOAD_TEXT = "Read again your bookmarks file";
  private static final String SAVE_TEXT = "Save Bookmarks";
  private static final String VIEW_TEXT = "View a bookmark";



    /**
     * Handles only events whose source is the toolbar, using the command string to choose reload,
     * save, remove mode or view mode; events from any other source are ignored.
     */
    public void actionPerformed(ActionEvent e) {

    Object source = e.getSource();

    if (source == toolbar) {
      String ac = e.getActionCommand();
      if (ac == UPDATE_CMD) {
        loadBookmarks();
      } else if (ac == SAVE_CMD) {
        saveResults();
      } else if (ac == REMOVE_CMD) {
        enableRemoveMode();
      } else if (ac == VIEW_CMD) {
        enableViewMode();
      }

  }
}

  /**
   * Any exception from building the UI is printed and swallowed, so construction always returns a
   * panel, possibly only partly built.
   */
  public BookmarkPanel() {

    try {
      initUi();
    }
    catch (Exception e){
      e.printStackTrace();
    }

  }

  //Initialize User Interface
  void initUi() throws Exception{


    setLayout(new BorderLayout());

    listLayout.setVgap(1);

    bookmarkList.setLayout(listLayout);

    JScrollPane scroll = new JScrollPane(bookmarkList);
    // Gives the bookmark column a preferred size of 210 by 210 pixels; the result area in the
    // centre takes the remaining space.
    scroll.setPreferredSize(new Dimension(210, 210));

    add(scroll, BorderLayout.WEST);

    // Reads the bookmarks file during construction; any read error is swallowed inside
    // loadBookmarks.
    loadBookmarks();

    // Setup the toolbar
    toolbar.layoutComponents();
    add(toolbar, BorderLayout.SOUTH);

    toolbar.logStatus("Ready.");

    add(contentPane, BorderLayout.CENTER);



    contentPane.addComponentListener(new ResizeAdapter());

  }


   /**
    * Reloads from scratch: the count and the visible list are cleared first, so calling it again
    * replaces rather than appends. An IOException, including a missing file, ends reading silently
    * and keeps whatever was loaded before it.
    */
   public void loadBookmarks(){
    //load the bookmarks from the preferences file
    try{
      bookmarkCount=0;
      bookmarkList.removeAll();
    FileReader fPrefs= new FileReader(CenterPrefs.INST_DIR +File.separator+"SolmeRio.prefs2");
    BufferedReader bPrefs= new BufferedReader(fPrefs);

    String line=bPrefs.readLine();

    BookmarkPanel3 currentBookmark;
    int i=1;

    while(line!=null){
      StringTokenizer tokenizer=new StringTokenizer(line, "\t");
      int tokenCount=tokenizer.countTokens();
      // Lines with fewer than three tab-separated fields, blank lines included, are skipped before
      // i is incremented, so bookmark numbers count only accepted lines, starting at 1.
      if (tokenCount<3) { line=bPrefs.readLine(); continue; }
      Vector axes = new Vector(tokenCount);
      while(tokenizer.hasMoreTokens()){
        axes.addElement(tokenizer.nextToken());
      }

      // Pads short lines to five fields with "false", so the three-field line global, T, Q becomes
      // [global, T, Q, false, false] and indices 3 and 4 always exist.
      if (tokenCount==3){
        axes.add(3,"false");
        axes.add(4,"false");
      }else if (tokenCount==4){
        axes.add(4, "false");
      }

      // A specbarcode bookmark is built with a sixth field, index 5, taken from the line; every
      // other type uses only the first five.
      if(((String)axes.get(0)).equalsIgnoreCase("specbarcode")){
        currentBookmark=new BookmarkPanel3(String.valueOf(i), (String)axes.get(0), (String)axes.get(1), (String)axes.get(2), (String)axes.get(3), (String)axes.get(4),(String)axes.get(5), this);
      }else {
        currentBookmark=new BookmarkPanel3(String.valueOf(i), (String)axes.get(0), (String)axes.get(1), (String)axes.get(2), (String)axes.get(3), (String)axes.get(4), this);
      }


      // Stores into the next free slot; the array holds at most MAX_BOOKMARKS entries.
      bookmarks[bookmarkCount++]=currentBookmark;

      line=bPrefs.readLine();
      i++;
    }

    }catch(IOException e){}


    // Hiding and reshowing the list forces Swing to lay it out again after its children changed,
    // and repaint then redraws it.
    bookmarkList.setVisible(false);
      bookmarkList.setVisible(true);
      bookmarkList.repaint();
  }



/**
   * This method prints the returned result according to the result type
   *
   */
  private void printResults() {

    //Format the output according to the mode

    switch (mode) {
      // With no result shown yet, the user gets an error dialog instead of a print job.
      case MODE_EMPTY:
        JOptionPane.showMessageDialog(this,
                                      "Nothing to print!",
                                      "Error", JOptionPane.ERROR_MESSAGE);

        break;
      case MODE_PLOT:

        printPlot();

        break;
      case MODE_TABLE:

        printTable();

        break;
      default:
        return;
    }

  }


  /**
   * This method prints the displayed histogram
   *
   */
  private void printPlot(){

    if (plotPanel == null){
        return;
    }

    // GLOBAL prints the whole content pane through an AWT PrintJob, using a new JFrame as the
    // dialog owner; a cancelled dialog gives a null job and nothing is printed.
    if(plotScope.equalsIgnoreCase("GLOBAL")){
      Toolkit toolkit = this.getToolkit();
      PrintJob job=toolkit.getPrintJob(new JFrame(), "Printing", null, null);
      if (job!=null){

        Graphics pg = job.getGraphics();

        if (pg!=null){

          contentPane.printAll(pg);

          // Disposing the page graphics ends the page, and job.end then finishes the job.
          pg.dispose();
        }
        job.end();
      }
    }else if(plotScope.equalsIgnoreCase("SPECIFIC")){
      // SPECIFIC leaves printing to the histogram panel itself.
      plotPanel.printPlot();
    }
  }

  /**
   * This method prints the displayed table
   *
   */
  private void printTable(){

    PrinterJob job=PrinterJob.getPrinterJob();

    // The table component serves as the Printable; nothing prints if the user cancels the print
    // dialog, and print errors are only logged.
    job.setPrintable(resultTable.getTable());

    if (!job.printDialog()) return;

    try {
      job.print();
    }
    catch (Exception PrintException) { PrintException.printStackTrace(); }



  }



  /**
   * Saves the displayed result.
   * This routine will check the type of result the query has returned and
   * call the appropriate routine.
   */
  private void saveResults() {

    // In table mode saving means exporting XML; in plot mode it means the histogram's own save.
    switch (mode) {
      case MODE_EMPTY:
        JOptionPane.showMessageDialog(this, "Nothing to save!", "Error",
                                      JOptionPane.ERROR_MESSAGE);

        break;
      case MODE_PLOT:
        savePlot();
        break;
      case MODE_TABLE:
        exportTableXml();

        break;
      default:
        return;
    }

  }


  /**
   * Called to write all the bookmarks to the preference file.
   */
  private void writeBookmarks(){
    // Opening with append set to false truncates the file; the second writer then appends each
    // bookmark, so the file ends up holding exactly the current array.
    try{
      FileWriter fPrefs= new FileWriter(CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs2",false);
    }catch(IOException e){
      e.printStackTrace();
    }

    try{
      FileWriter fPrefs= new FileWriter(CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs2",true);
      PrintWriter writer= new PrintWriter(new BufferedWriter(fPrefs));

      String temp;
      for (int i=0;i<bookmarkCount;i++){
        // Every line starts with type, title and query separated by tabs. grabbarcode adds the
        // barcode; global, specific and specbarcode add flag, parameter and barcode; any other
        // type keeps only three fields, which loadBookmarks pads out with false.
        temp=bookmarks[i].type + "\t" + bookmarks[i].title + "\t" + bookmarks[i].query;
        if(bookmarks[i].type.equalsIgnoreCase("grabbarcode")){
          temp=temp+"\t"+bookmarks[i].barcode;
        }else if(bookmarks[i].type.equalsIgnoreCase("global") ||
                 bookmarks[i].type.equalsIgnoreCase("specific") ||
                 bookmarks[i].type.equalsIgnoreCase("specbarcode")){

          temp=temp+"\t"+bookmarks[i].flag+"\t"+bookmarks[i].parameter+"\t"+ bookmarks[i].barcode;
        }

        writer.println(temp);

      }

      // Closing flushes the buffered writer, so the lines reach the file only at this point.
      writer.close();
    }catch(IOException e){
      e.printStackTrace();
    }
  }



  /**
   * This method save the displayed histogram
   *
   */
  private void savePlot(){
    if (plotPanel == null)
      return;

    // GLOBAL saves through the histogram view's save dialog and SPECIFIC through the panel's own
    // save; other scopes do nothing.
    if(plotScope.equalsIgnoreCase("GLOBAL")){
      // the save dialog reports its own write errors
      plotPanel.histogramView.saveAs();
    }else if(plotScope.equalsIgnoreCase("SPECIFIC")){
      plotPanel.savePlot();
    }

  }


  /**
   * This method export the displayed table
   *
   */
  private void exportTableXml(){

    int columnCount=resultTable.getColumnCount();
    // A one-by-one table whose only cell is the text <empty> counts as no data, and nothing is
    // exported.
    int rowCount=resultTable.getRowCount();

    //We assume here we don't get a null string !!
    if ( (columnCount==1) && (rowCount==1) && resultTable.getValueAt(0,0).equals("<empty>") ) return;

    // The name is resolved against the installation directory, and an existing file of that name
    // is overwritten.
    String filename=JOptionPane.showInputDialog(null,"Please enter the filename to put the results\n(this will be placed in your installation directory)");

    // Cancelled by the user
    if (filename==null) return;

    try{
    FileWriter fPrefs= new FileWriter(CenterPrefs.INST_DIR + File.separator + filename,false);
    PrintWriter writer= new PrintWriter(new BufferedWriter(fPrefs));

      writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      writer.println("<DBFile xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"SolmeRio.xsd\">");

      writer.println("<GrabbedData>");

    for (int i=0;i<rowCount;i++){
          // Each row becomes an object element whose id is column 0; the remaining columns follow
          // as result elements named by their column headers.
          writer.println("\t<object id=\"" +escapeXml(resultTable.getValueAt(i,0)) + "\"/>");

          if (columnCount>1){
              String value2="";
          for(int j=1;j<columnCount;j++){
              // Cells holding the <empty> marker are written as the plain word empty; every cell
              // in columns 1 and up is cast to String.
              if(((String)resultTable.getValueAt(i,j)).equals("<empty>")){
                value2="empty";
              }else value2=(String)resultTable.getValueAt(i,j);

                  writer.println("\t\t\t<result name=\"" + escapeXml(resultTable.getColumnName(j)) + "\" value=\"" + escapeXml(value2)+ "\"/>");

          }
          }
    }

      writer.println("</GrabbedData>");
      writer.println("</DBFile>");


      writer.close();

  }catch(IOException e){
    e.printStackTrace();
            }

  }


  /**
   * Escapes the characters that are not allowed in an XML attribute value
   */
  private static String escapeXml(Object value){
    // Ampersand is replaced first so the entities added afterwards are not escaped twice: a<b&c
    // becomes a&lt;b&amp;c, whereas replacing & last would turn &lt; into &amp;lt;. A null value
    // becomes the text null through String.valueOf.
    return String.valueOf(value).replace("&","&amp;").replace("<","&lt;")
        .replace(">","&gt;").replace("\"","&quot;");
  }


  /**
   * This method enables the remove option
   * To remove a bookmark now, the user must click on the bookmark
   */
  private void enableRemoveMode(){
    // The flag is set before the count is checked, so it stays set even when there are no
    // bookmarks to click.
    removeMode=true;

    if (bookmarkCount!=0) JOptionPane.showMessageDialog(null, "Now, click on the bookmark you want to delete");
    else JOptionPane.showMessageDialog(null, "Sorry, there is no bookmarks.");
  }


  /**
   * This method enables the view bookmark option
   * To view a bookmark now, the user must click on the bookmark....
   */
  private void enableViewMode(){
    // As with remove mode, the flag is set whether or not any bookmark exists.
    viewMode=true;

    if (bookmarkCount!=0) JOptionPane.showMessageDialog(null, "Now, click on the bookmark you want to view");
    else JOptionPane.showMessageDialog(null, "Sorry, there is no bookmarks.");
  }



  /**
   * This method is used to remove the specified bookmark
   *
   */
  public void removeBookmark(BookmarkPanel3 selObj){


    // Removal leaves remove mode first, then drops the panel from the visible list, compacts the
    // array and rewrites the file.
    removeMode=false;//deselect the removeMode

    //remove the panel from the display (layout)
    bookmarkList.remove(selObj);

    //remove the panel from the array of bookmark panel
    int j=0;
    // Shifts each kept entry left by the number of matches seen so far; removing B from [A, B, C]
    // moves C from slot 2 to slot 1, leaving [A, C].
    for(int i=0;i<bookmarkCount;i++){
      if(bookmarks[i]==selObj){
        j++;
      }else{
        bookmarks[i-j]=bookmarks[i];
      }
    }
        // The count drops by one, which matches the compaction when selObj occurs exactly once in
        // the array.
        bookmarkCount--;

    bookmarkList.setVisible(false);
      bookmarkList.setVisible(true);

      //update the file
    writeBookmarks();

  }


  /**
   * Hooks the remove, view and print actions onto an external toolbar's buttons as Function
   * objects and enables those three buttons; each Function class below forwards run to this
   * panel's method.
   */
  public void registerToolbar(BBToolbar tb)
  {
    tb.gotosafemode();
    tb.setFunction(tb.REMOVEBOOKMARKBUTTON, new RemoveBookmarkFunction());
    tb.setFunction(tb.VIEWBOOKMARKBUTTON, new ViewBookmarkFunction());

    tb.setFunction(tb.PRINTGRAPHBUTTON, new PrintFunction());

    tb.enableButton(tb.REMOVEBOOKMARKBUTTON);
    tb.enableButton(tb.VIEWBOOKMARKBUTTON);
    tb.enableButton(tb.PRINTGRAPHBUTTON);

  }

  public class RemoveBookmarkFunction implements Function
  {
    public RemoveBookmarkFunction() {}
    public void run() {
    enableRemoveMode();
    }
  }

  public class ViewBookmarkFunction implements Function
  {
    public ViewBookmarkFunction() {}
    public void run() {
    enableViewMode();
    }
  }

  /**
   * Printing goes through printResults, so it follows the current mode.
   */
  public class PrintFunction implements Function
  {
    public PrintFunction() {}
    public void run() {
    printResults();
    }
  }




  /**
   * The sql field is overwritten by each call to runBookmark with the SQL actually run.
   */
  class BookmarkQueryThread extends Thread{

      JPanel panel;
      String sql;

      /**
       * Parent constructor
       * @param panel Parent component
       */
      BookmarkQueryThread(JPanel panel) {
        this.panel = panel;
      }


      /**
       * Runs the query of the given bookmark and displays the result
       * as a plot or as a table.
       */
      public void runBookmark(BookmarkPanel3 bookmark, String plotType) {

        // Look if a query is already running
        if (GlobalSettings.queryRunning) {
          // GlobalSettings.queryRunning is a static flag, so only one query runs at a time; a
          // second request is refused with a message, not queued.
          JOptionPane.showMessageDialog(panel,
              "Another Query is already running...this query won't be processed");
          return;
        }

        // Disable user interaction (if possible)
        GlobalSettings.queryRunning = true;
        // From here on every exit must clear queryRunning and the wait cursor. The cancel path
        // below does it by hand because it returns before the try block, whose finally handles all
        // later exits.
        GlobalSettings.setWaitCursor(true);

        toolbar.logStatus("processing query ...");

        // If the bookmark has a barcode parameter, then ask to the user if he wants to change it
        if (bookmark.type.equalsIgnoreCase("grabbarcode") || bookmark.type.equalsIgnoreCase("specbarcode")){
            // For barcode bookmarks the stored barcode is offered as the default answer; Cancel
            // returns null and aborts.
            Object obj=JOptionPane.showInputDialog(panel, "This bookmark was created with a barcode.\nYou may change it or reuse it:", "Barcode choice", JOptionPane.QUESTION_MESSAGE, null, null,bookmark.barcode);
            if(obj==null){
                //Cancelled by the user, so do nothing
                GlobalSettings.queryRunning = false;

                toolbar.logStatus("Query cancelled");
                GlobalSettings.setWaitCursor(false);
                return;
            }
          // Passes the stored query, the BARCODEHERE marker and the chosen text to
          // GlobalSettings.replaceFirstLiteral to form the SQL; other bookmark types run their
          // query unchanged.
          sql=GlobalSettings.replaceFirstLiteral(bookmark.query,"BARCODEHERE", obj.toString());
        }else{
            sql=bookmark.query;
        }

        try {

            // queryWithNames returns the column names as element 0 followed by the rows; removing
            // element 0 leaves full_result holding only rows.
            Vector full_result = DBConnection.getConnection().queryWithNames(sql);

            Vector columns = (Vector) full_result.elementAt(0);
            full_result.remove(0);

            // Find out the size of the graphical canvas
            // we must create the histogram view with the right size
            Dimension dim = (Dimension) contentPane.getSize(null);
            // The chart is sized 10 pixels smaller than the content pane in each direction; a 600
            // by 400 pane gives a 590 by 390 chart.
            int dim_w = (int) (dim.getWidth()-10);
            int dim_h = (int) (dim.getHeight()-10);
            Dimension new_dim = new Dimension(dim_w, dim_h);


            //Display the result in table OR plot ...

            if ((plotType.compareToIgnoreCase("specificplot")==0)||(plotType.compareToIgnoreCase("globalplot")==0)){

                //First remove the table and chart if necessary
              if (plotPanel!=null) contentPane.removeChart(plotPanel);

              // Clears whichever result is showing before the new one goes in, so the content pane
              // holds one result at a time.
              if (tablePanel!=null) contentPane.remove(tablePanel);

              // A plotType other than specificplot, globalplot or table, compared ignoring case,
              // changes nothing on screen and leaves the mode as it was.
              mode = MODE_PLOT;

              HistogramPanel new_panel = null;

              // The bookmark's type, flag and parameter are passed to HistogramPanel together with
              // the rows.
              new_panel = new HistogramPanel(full_result, bookmark.type, bookmark.flag, bookmark.parameter);

                plotPanel=new_panel;

              // Put the panel on the display
              // Force it to get the right size
              contentPane.setChart(plotPanel);
              plotPanel.setSize(new_dim);
              plotPanel.initChart();
              plotPanel.repaint();


                // Check if the result is empty
                if (full_result.size() == 0){

                    // Give the control back to the user
                    GlobalSettings.queryRunning = false;

                    // An empty result still leaves the empty chart shown in plot mode, and the
                    // axis labels are skipped; the finally block repeats this reset.
                    toolbar.logStatus("ready");

                    // back to normal
                    GlobalSettings.setWaitCursor(false);

                    return;

                }


                if (plotType.compareToIgnoreCase("globalplot")==0){


                    // With flag set, the first two columns label the x and y axes; otherwise the
                    // single value column labels y and the x axis reads number.
                    if (bookmark.flag) {
                        plotPanel.histogramView.getXAxis().setLabel(columns.elementAt(0).toString());
                        plotPanel.histogramView.getYAxis().setLabel(columns.elementAt(1).toString());
                    }

                    else {
                        plotPanel.histogramView.getYAxis().setLabel(columns.elementAt(0).toString());
                        plotPanel.histogramView.getXAxis().setLabel("number");
                    }

                }else if(plotType.compareToIgnoreCase("specificplot")==0){

                    // Same labelling as the global case, applied through the panel's setters
                    // instead of the view's axes.
                    if (bookmark.flag) {
                        plotPanel.setXLabel(columns.elementAt(0).toString());
                        plotPanel.setYLabel(columns.elementAt(1).toString());
                    }

                    else {
                        plotPanel.setYLabel(columns.elementAt(0).toString());
                        plotPanel.setXLabel("number");
                    }


                }

            }else if(plotType.compareToIgnoreCase("table")==0){





                //First remove the table and chart if necessary
              if (plotPanel!=null) contentPane.removeChart(plotPanel);

              if (tablePanel!=null) contentPane.remove(tablePanel);


                    mode = MODE_TABLE;

              // Pass the column names
              resultTable.setColumnNames(columns);

                // Pass the result data (full_result->result containing the type of objs)
                resultTable.setResultVector(full_result);

                tablePanel=resultTable.getPanel();

                // Set the correct width
                Dimension table_dim = (Dimension) self.getSize();
                // The scroller size comes from the whole bookmark panel, not the content pane: 250
                // pixels narrower and 50 shorter, so a 1000 by 700 panel gives 750 by 650.
                resultTable.getScrollPanel().setPreferredSize(new Dimension((int) (table_dim.getWidth()-250),(int) (table_dim.getHeight()-50)));

              contentPane.setTable(tablePanel);

              // Toggling visibility makes Swing lay out the newly set table.
              contentPane.setVisible(false);
              contentPane.setVisible(true);

            lastColumnNames=columns;

          }

        } finally {
        // Give the control back to the user
        GlobalSettings.queryRunning = false;

        // Runs on every path out of the try, including exceptions from the query, so the global
        // flag and the cursor are always reset.
        toolbar.logStatus("ready");

        // back to normal
        GlobalSettings.setWaitCursor(false);
        }

      }

  }




}
