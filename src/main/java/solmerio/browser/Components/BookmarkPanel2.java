/*
 * Shows a list of saved bookmarks on the left, each holding a kind, a label and an SQL query, a
 * sortable result table in the centre, and a button bar below. Bookmarks are read from
 * SolmeRio.prefs3 in the installation directory into a fixed array of BookmarkPanel4 entries, and
 * the file is rewritten after a removal. Toolbar functions switch on the public removeMode and
 * viewMode flags. Running a bookmark goes through BookmarkQueryThread.runBookmark, which is
 * guarded by GlobalSettings.queryRunning, fills the table and installs a renderer that highlights
 * rows whose FAULTY column reads "faulty".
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
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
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

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/*****************************************************************************************
 This panel contains the handling of bookmarks. It has both a
 description as well as an SQL query per bookmark.
 ****************************************************************************************
 */
public class BookmarkPanel2
    extends JPanel implements ActionListener
{

  VerticalFlowLayout listLayout = new VerticalFlowLayout();
  JPanel bookmarkList = new JPanel();
  ResultPanel tablePane = new ResultPanel();
  private SortingTable resultTable;
  /**
   * A one-element array holding the index of the FAULTY column in the current result, or -1 when
   * there is none. Every FaultyRowRenderer reads it while painting, so all renderers follow the
   * latest query.
   */
  private final int[] faultyColumn = {-1};

  // Button bar
  private ButtonBarPanel actionBar = new ButtonBarPanel(this, false);

  /**
   * Capacity of the bookmarks array; loadBookmarks does not check it, so a file with more than
   * 1000 accepted lines throws ArrayIndexOutOfBoundsException.
   */
  private static final int MAX_BOOKMARKS = 1000;
  private BookmarkPanel4[] bookmarks =
      new BookmarkPanel4[MAX_BOOKMARKS]; // Up to 1000 bookmarks
  /**
   * Number of valid leading entries in bookmarks; slots at or beyond it may hold stale references.
   */
  private int bookmarkCount = 0;
  public boolean removeMode = false;
  public boolean viewMode = false;
  /**
   * runBookmark is an ordinary method, so it runs on whatever thread calls it.
   */
  public BookmarkQueryThread queryThread = new BookmarkQueryThread(this);

  // Action Bar commands
  private static final String REMOVE_COMMAND = "Remove a bookmark";
  /**
   * actionPerformed compares commands with ==, so the button bar must pass these same String
   * instances; identical literals are interned and match.
   */
  private static final String UPDATE_COMMAND = "Update bookmarks";
  private static final String SAVE_COMMAND = "Save Bookmarks";
  // Action Bar Texts
  private static final String REMOVE_TEXT = "Remove a bookmark";
  private static final String RELOAD_TEXT = "Read again your bookmarks file";
  private static final String SAVE_TEXT = "Save Bookmarks";

  private boolean busy = false;

  /***********************************************************************************
   This method is called when actions occur
   **********************************************************************************
   */
	public void actionPerformed(ActionEvent e) {
    // Only events from the button bar are handled.
    if (e.getSource() == actionBar) {
      String command = e.getActionCommand();

      if (command == UPDATE_COMMAND) { // Update Command ==> Read again the prefs file
        loadBookmarks();
      }
      else if (command == SAVE_COMMAND) {
        // Exports whatever the result table currently holds under the name "InventoryTable".
        GlobalSettings.exportData(resultTable.getData(),
                                  this, "InventoryTable");
      }
      else if (command == REMOVE_COMMAND) {
        enableRemoveMode();
      }
    }
  } // actionPerformed

  /**********************************************************************************
   Constructor for Bookmark Panel
   *********************************************************************************
   */
  public BookmarkPanel2() {
    try {

      // A layout failure is only printed, leaving the panel possibly incomplete.
      initLayout();

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  } // bookmarkPanel2

  /*********************************************************************************
   This method initializes the layout of the component
   ********************************************************************************
   */
  void initLayout() throws Exception {
    // The bookmark list is filled before the result table exists, and resultTable is set at the
    // end, so the save command depends on construction having completed.
    setLayout(new BorderLayout());
    listLayout.setVgap(1);
    bookmarkList.setLayout(listLayout);
    JScrollPane listPane = new JScrollPane(bookmarkList);
    listPane.setPreferredSize(new Dimension(210,210));

    this.add(listPane,BorderLayout.WEST);
    loadBookmarks();
    actionBar.layoutComponents();
    this.add(actionBar,BorderLayout.SOUTH);
    actionBar.logStatus("Ready.");

    resultTable = new SortingTable();
    TablePanel tabPanel = resultTable.getPanel();
    tablePane.setTable(tabPanel);
    tablePane.addComponentListener(new ResizeAdapter());
    this.add(tablePane,BorderLayout.CENTER);
  } // initialize

  /**********************************************************************************
   This method reads the SolmeRio.prefs3 file and creates the BookmarkButtons
   *********************************************************************************
   */
  public void loadBookmarks() {
    // Each line holds tab-separated fields, and lines with fewer than three are skipped. Three
    // fields get two "false" values appended, four get one, and fields past the fifth are ignored.
    // saveBookmarks writes the fields in the order kind, label, query and, for invbarcode
    // bookmarks only, argument. An IOException, such as a missing file, silently ends reading and
    // keeps the bookmarks read so far.
    try {
      bookmarkCount = 0;
      bookmarkList.removeAll();
      // Read the Bookmarks File
      FileReader fileIn = new FileReader(CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs3");
      BufferedReader in = new BufferedReader(fileIn);
      String line = in.readLine();
      // Counts only accepted lines, so identifiers run 1, 2, 3 and so on without gaps even when
      // lines are skipped.
      int count = 1; // bookmark identifier counter
      //put the elements in a vector
      while (line != null) {
        StringTokenizer tk = new StringTokenizer(line, "\t");
        int countPrefs = tk.countTokens();
        // The next line must be read before continue, or the loop would never advance.
        if (countPrefs < 3) { line = in.readLine(); continue; }
        Vector param = new Vector(countPrefs);
        BookmarkPanel4 newBookmark;
        while (tk.hasMoreTokens())
          param.addElement(tk.nextToken());
        // Bookmarks without both extra booleans get them (default false)
        if (countPrefs == 3) {
          // For example, "sql\tMy label\tSELECT 1" becomes [sql, My label, SELECT 1, false,
          // false].
          param.add(3, "false");
          param.add(4, "false");
        }
        // For old saved bookmarks that don't have the last boolean then
        // add it (default false)
        if (countPrefs == 4)
          param.add(4, "false");
        // Take the elements form the param
        newBookmark = new BookmarkPanel4(String.valueOf(count),
                                         (String) (param.get(0)),
                                         (String) (param.get(1)),
                                         (String) (param.get(2)),
                                         (String) (param.get(3)),
                                         (String) (param.get(4)), this);
        bookmarks[bookmarkCount++] = newBookmark;
        line = in.readLine();
        count++; // For each separate bookmark
      }
    }
    catch (IOException ioe) {}
    // Smart update of the frame;
    this.setVisible(false);
    this.setVisible(true);
    bookmarkList.setVisible(false);
    bookmarkList.setVisible(true);
    bookmarkList.repaint();
  } // loadBookmarks

  /**********************************************************************************
   This method prints the bookmarks table contents
   **********************************************************************************
   */
  private void printTable() {
    PrinterJob printJob;
    printJob = PrinterJob.getPrinterJob(); // create a printjob
    printJob.setPrintable(resultTable.getTable());
    // Bring up a printjob dialog
    if (!printJob.printDialog()) return;
    try {
      printJob.print();
    }
    catch (Exception printExp) {
      printExp.printStackTrace();
    }
  } // printTable

  /**********************************************************************************
   This method configures the System to remove bookmarks rather than execute them
   **********************************************************************************
   */
  private void enableRemoveMode() {
    // Only sets the flag and tells the user; the removal itself happens in removeBookmark.
    if (bookmarkCount != 0) { // Some bookmarks exist
      removeMode = true;
      JOptionPane.showMessageDialog(null, "Now, click on the bookmark you want to delete");
    }
    else
      JOptionPane.showMessageDialog(null, "Sorry, there is no bookmarks.");
  } // enableRemoveMode

  /**********************************************************************************
   This method configures the System to view bookmarks rather than execute them
   **********************************************************************************
   */
  private void enableViewMode() {
    if (bookmarkCount != 0) { // Some bookmarks exist
      viewMode = true;
      JOptionPane.showMessageDialog(null, "Now, click on the bookmark you want to view");
    }
    else
      JOptionPane.showMessageDialog(null, "Sorry, there is no bookmarks.");
  }

  /******************************************************************************************
   This method is called when removing a bookmark. It gets eliminated from the
   "bookmarks" structure
   *****************************************************************************************
   */
  public void removeBookmark(BookmarkPanel4 deadBkmk) {
    // Clears removeMode first so the next bookmark click behaves normally again.
    removeMode = false;
    bookmarkList.remove(deadBkmk); // Remove from the panel
    // remove from the array
    int compress = 0;
    // Shifts each later entry left by the number of matches seen so far. Removing B from [A, B, C]
    // leaves [A, C, C] with the count dropping from 3 to 2. The count always drops by one, so
    // deadBkmk must occur in the array exactly once.
    for (int i = 0; i < bookmarkCount; i++)
      if (bookmarks[i] == deadBkmk)// Found it
        compress++;
      else // Compress it
        bookmarks[i - compress] = bookmarks[i];
    bookmarkCount--;
    // Smarter refresh
    bookmarkList.setVisible(false);
    bookmarkList.setVisible(true);
    // The file is rewritten from the compacted array so the removal persists.
    saveBookmarks();
  } // removeBookmark

  /***********************************************************************************
   This method is called in order to write the bookmark structure into SolmeRio.prefs3
   ***********************************************************************************
   */
  public void saveBookmarks() {
    // Insure that the file is emptied
    try {
      // Opening without append truncates the file to empty; the write below still runs if this
      // fails.
      new FileWriter(CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs3",false);
    }
    catch (IOException exp) {
      exp.printStackTrace();
    }
    // Write the bookmarks again
    try {
      FileWriter fw = new FileWriter(CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs3",true);
      PrintWriter pw = new PrintWriter(new BufferedWriter(fw));
      // The extra booleans are never written, so on reload a plain bookmark gets two "false"
      // values. An invbarcode line has four fields, so its argument lands as the fourth parameter
      // and only the fifth defaults to "false". Tabs inside a label or query would split into
      // extra fields on reload.
      for (int i = 0; i < bookmarkCount; i++) {
        String bkmk = bookmarks[i].kind + "\t" +
            bookmarks[i].label + "\t" + bookmarks[i].query;

        if (bookmarks[i].kind.equalsIgnoreCase("invbarcode"))
          bkmk += "\t" + bookmarks[i].argument; // Save Barcode

        pw.println(bkmk);
      }
      pw.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  } //saveBookmarks

  public void configureToolbar(BBToolbar bbToolbar) {

    // Configure the toolbar:
    bbToolbar.gotosafemode();

    bbToolbar.getClass();
    // Binds the remove, view and print buttons to the inner Function classes below after
    // gotosafemode, then enables those same three buttons.
    bbToolbar.setFunction(bbToolbar.REMOVEBOOKMARKBUTTON, new RemoveFunction());
    bbToolbar.getClass();
    bbToolbar.setFunction(bbToolbar.VIEWBOOKMARKBUTTON, new ViewFunction());
    bbToolbar.getClass();
    bbToolbar.setFunction(bbToolbar.PRINTGRAPHBUTTON, new PrintFunction());

    // Configure the toolbar buttons that must be enabled by default:
    bbToolbar.getClass();
    bbToolbar.enableButton(bbToolbar.REMOVEBOOKMARKBUTTON);
    bbToolbar.getClass();
    bbToolbar.enableButton(bbToolbar.VIEWBOOKMARKBUTTON);
    bbToolbar.getClass();
    bbToolbar.enableButton(bbToolbar.PRINTGRAPHBUTTON);

  } // configure Toolbar

  /* *****************************************************************
   The classes that implement the functions needed to produce the
   bookmark toolbar
   *******************************************************************
   */
  public class RemoveFunction
      implements Function {
    public void run() {
      enableRemoveMode();
    }
  }

  public class ViewFunction
      implements Function {
    public void run() {
      enableViewMode();
    }
  }

  public class PrintFunction
      implements Function {
    public void run() {
      printTable();
    }
  }

  public class FaultyRowRenderer
      extends DefaultTableCellRenderer {
    /**
     * DefaultTableCellRenderer is one component reused for every cell, so colours are reset to
     * null on non-faulty rows; otherwise a faulty row's colours would carry into later cells.
     */
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {
      Component cmpt = super.getTableCellRendererComponent(table, value,
          isSelected, hasFocus, row, column);

      // With -1 no column is inspected and the default look is kept. A selected faulty row gets
      // bold red text, and an unselected one gets a red background with black text.
      if (faultyColumn[0] != -1) {
        String fflag =
            table.getModel().getValueAt(row, faultyColumn[0]).toString();
        if (isSelected) {
          if (fflag.equals("faulty")) {
            setForeground(Color.red);
            Font font = cmpt.getFont();
            setFont(new Font(font.getFontName(), Font.BOLD, font.getSize()));
          }
          else setForeground(null);
        }
        else {
          if (fflag.equals("faulty")) {
            setBackground(Color.red);
            setForeground(Color.black);
          }
          else {
            setBackground(null);
            setForeground(null);
          }
        }
      }
      return cmpt;
    }
  }

  /**
   * Runs the query of a bookmark and shows its result in the table
   **/
  class BookmarkQueryThread
      extends Thread {

    String sql;
    JPanel parent;

    public void runBookmark(BookmarkPanel4 bookmarkPtr) {
      // Rejects a second run while GlobalSettings.queryRunning is set, then sets the flag and the
      // wait cursor before any prompt.
      if (GlobalSettings.queryRunning) {
        JOptionPane.showMessageDialog(parent,
                                      "Another Query is already running...this query won't be processed");
        return;
      }

      GlobalSettings.queryRunning = true;
      GlobalSettings.setWaitCursor(true);
      actionBar.logStatus("processing query ...");

      // For invbarcode bookmarks the user may edit the stored barcode. Cancelling clears the flag
      // and cursor and returns, while any other answer replaces the first literal BARCODEHERE in
      // the stored query.
      if (bookmarkPtr.kind.equalsIgnoreCase("invbarcode")) {
        Object response =
            JOptionPane.showInputDialog(parent,
                "This bookmark was created with a barcode.\nYou may change it or reuse it:",
                "Barcode choice", JOptionPane.QUESTION_MESSAGE, null, null,
                bookmarkPtr.argument);

        if (response == null) {
          GlobalSettings.queryRunning = false;
          GlobalSettings.setWaitCursor(false);
          actionBar.logStatus("Query cancelled");
          return;
        }
        else {
          sql = GlobalSettings.replaceFirstLiteral(bookmarkPtr.query,
              "BARCODEHERE",
              response.toString());
        }
      }
      else
        sql = bookmarkPtr.query;

      try {
      DBConnection cn = DBConnection.getConnection();
      // The first element of the result holds the column names and is removed before the remaining
      // rows go to the table.
      Vector result_with_col_names = cn.queryWithNames(sql);
      Vector col_names = (Vector) result_with_col_names.elementAt(0);
      resultTable.setColumnNames(col_names);
      result_with_col_names.remove(0);
      resultTable.setResultVector(result_with_col_names);
      faultyColumn[0] = -1;
      JTable tableData = resultTable.getTable();
      // indexOf gives -1 when no column is named exactly "FAULTY", which the renderer treats as
      // "do not highlight".
      faultyColumn[0] = col_names.indexOf("FAULTY");
      tableData.setDefaultRenderer(Object.class, new FaultyRowRenderer());
      } finally {
      GlobalSettings.queryRunning = false;
      actionBar.logStatus("ready");
      GlobalSettings.setWaitCursor(false);
      }
    }

    /**
     * The parent panel is used only as the owner of this thread's dialogs.
     */
    BookmarkQueryThread(JPanel parentPanel) {
      parent = parentPanel;
    }

  } // QueryThread

} // bookmarkPanel2
