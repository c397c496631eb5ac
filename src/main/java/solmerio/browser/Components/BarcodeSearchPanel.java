/*
 * Builds a Swing search screen that turns the object, type and version selections, plus either a
 * barcode pattern or a chosen center, into an SQL query and runs it on a background thread that
 * fills a sorting result table. Selections flow from queryPanel into queryBuilder, which writes
 * the base query, and buildQuery then adds a barcode LIKE clause or a center subquery. A typed,
 * entered or scanned barcode is first looked up in object_assembly to preset the object, type,
 * version and center selectors. The shared barcodeSearch flag is set from the barcode field by
 * each entry point just before buildQuery reads it. Bookmarks append the current query to a
 * preferences file.
 */
package solmerio.browser.Components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import solmerio.browser.Common.BarcodeReader;
import solmerio.browser.Common.ButtonBarPanel;
import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.Function;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.ResizeAdapter;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.print.PrinterJob;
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
import javax.swing.JTable;
import javax.swing.JTextField;

/** Query Creator  panel definition */
public class BarcodeSearchPanel extends JPanel implements ActionListener, KeyListener {

	BorderLayout borderLayout = new BorderLayout();
	// Search Pane (Panel)
	QCSelectObjects queryPanel = new QCSelectObjects(true);
	// Parent pane for dialogs
	JPanel dialogParent = new JPanel();
	// bottom panel with buttons and status
	private ButtonBarPanel statusBar = new ButtonBarPanel(this, false);
	// property panel
	SelectionListPanel queryBuilder = new SelectionListPanel(70);
	// GUI table abstraction
	private SortingTable resultTable = new SortingTable();

	private JComboBox centerChoice = new JComboBox();
	private JLabel barcodeLabel = new JLabel("or enter a barcode :");
	private JTextField barcodeField = new JTextField("", 12);
	private JButton scanButton = new JButton("(scan)");

	/**
	 * Holds the escaped LIKE pattern from the last build or lookup; addBookmark relies on
	 * buildQuery having just refreshed it so the placeholder replacement finds the same text.
	 */
	private String barcode = "";
	/**
	 * Read by buildQuery to choose between the barcode clause and the center filter, and by the
	 * version handler to decide whether to clear the barcode field.
	 */
	boolean barcodeSearch = false;
	String lastBarcode;

	private final static String SAVE_LABEL = "Save", ADD_BOOKMARK_LABEL = "Add Bookmark", EXEC_QUERY_LABEL = "Exec Query";
	private final static String SAVE_QUERY_TIP = "Save the query data", ADD_BOOKMARK_TIP = "Add a bookmark", GRAB_DATA_TIP = "Grab the data";

	private boolean queryPending = false;

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == queryPanel.versionBox) { //this is for the version
			String obj = queryPanel.GetObjectSelection();
			String type = queryPanel.GetTypeSelection();
			String vers = queryPanel.GetVersionSelection();
			// The version choice completes the object/type/version triple, so it is pushed into
			// queryBuilder both through applySelection and the public name fields before being
			// propagated to its rows.
			queryBuilder.applySelection(obj, type, vers);
			queryBuilder.objectName = obj;
			queryBuilder.typeName = type;
			queryBuilder.versionName = vers;
			queryBuilder.propagateToRows();
			// onBarcodeEntered changes the version box while barcodeSearch is true, so the barcode
			// it filled in survives; a manual version change in center mode clears the field.
			if (!barcodeSearch) {
				barcodeField.setText("");
			}
		} else if (source == statusBar) { // the action for the panel
			String ty = e.getActionCommand();
			if (ty == EXEC_QUERY_LABEL) {
				// The trimmed text decides the mode, so a field holding only spaces runs a center
				// search.
				if (barcodeField.getText().trim().length() > 0) {
					barcodeSearch = true;
				} else {
					barcodeSearch = false;
				}
				buildQuery(true);
			} else if (ty == SAVE_LABEL) {
				GlobalSettings.exportData(resultTable.getData(), this, "Grabber");
			} else if (ty == ADD_BOOKMARK_LABEL) {
				addBookmark();
			}
		}
	}

	/** Contructor */
	public BarcodeSearchPanel() {
		// A failure while laying out is printed and leaves the panel partly built.
		try {
			buildLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Define the layout */
	void buildLayout() throws Exception {
		// The centers are loaded first so the combo already holds "*" and a selection when it is
		// placed in the layout.
		loadCenters();

		this.setLayout(new BorderLayout());
		JPanel pnewPane = new JPanel();
		VerticalFlowLayout flow = new VerticalFlowLayout();
		pnewPane.setLayout(flow);
		flow.setVgap(0);
		this.add(pnewPane, "North");
		JPanel bpanel = new JPanel();
		bpanel.setLayout(new FlowLayout());
		bpanel.add(new JLabel("Object's place:"));
		bpanel.add(centerChoice);
		bpanel.add(barcodeLabel);
		bpanel.add(barcodeField);
		barcodeField.setPreferredSize(new Dimension(70, 20));
		JPanel bigone = new JPanel();
		bigone.add(queryPanel);
		bigone.add(bpanel);
		pnewPane.add(bigone);
		pnewPane.add(queryBuilder);
		TablePanel t = resultTable.getPanel();
		this.add(t, BorderLayout.CENTER);
		t.resizeThePanel();
		t.addComponentListener(new ResizeAdapter());
		resultTable.allowReorder(false);

		statusBar.layoutComponents(); // the must have call for ButtonBarPanel initialization
		this.add(statusBar, BorderLayout.SOUTH); // the addition to the layout
		statusBar.logStatus("Ready.");

		// adding the action listeners
		queryPanel.versionBox.addActionListener(this);

		barcodeField.setEditable(true);
		// Pressing Enter in the field runs the object_assembly lookup that presets the selectors.
		barcodeField.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				onBarcodeEntered(e);
			}
		});
		scanButton.setToolTipText("Validate ID or scan bar code");
		scanButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				readBarcode(e);
			}
		});
		// Pushes the initial selector values into queryBuilder, as the version handler does, so
		// the first query reflects the defaults.
		String obj = queryPanel.GetObjectSelection();
		String type = queryPanel.GetTypeSelection();
		String vers = queryPanel.GetVersionSelection();
		queryBuilder.applySelection(obj, type, vers);
		queryBuilder.objectName = obj;
		queryBuilder.typeName = type;
		queryBuilder.versionName = vers;
		queryBuilder.propagateToRows();
	}

	private void loadCenters() {
		Vector res = DBConnection.getConnection().queryOneColumn("select CENTER from CENTER_DESCRIPTION");
		// "*" is the match-any entry; buildQuery skips the center filter when it is selected. With
		// centers A and B the combo holds "*", "A", "B" and starts on "*".
		centerChoice.addItem(new String("*"));
		for (int i = 0; i < res.size(); i++) {
			centerChoice.addItem((String) res.get(i));
		}
		centerChoice.setSelectedIndex(0);
	}

	/** KeyEvents */
	public void keyReleased(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/** this function builds the query string from the selection fields
	 *  and either the barcode or the selected center. If run is set, the
	 *  query is executed in a separate thread. It returns the query string.
	 **/
	private String buildQuery(boolean run) {
		String toReturn;
		if(barcodeSearch) {
			// User wildcards become LIKE wildcards: "AB*_1?" becomes "AB%\_1_". Underscores are
			// escaped before "?" turns into "_", so the new wildcard is not escaped; quotes are
			// doubled last.
			barcode = barcodeField.getText().replaceAll("\\*", "%").replaceAll("_", "\\\\_").replaceAll("\\?", "_").replace("'", "''");
			toReturn = queryBuilder.buildQuery(false);
			// The builder's text ends with "WHERE " when it has no conditions, and only then is
			// the AND left out.
			if (!toReturn.endsWith("WHERE ")) {
				toReturn += " AND ";
			}
			// Backslash is declared as the LIKE escape so that "\_" matches a literal underscore.
			toReturn += " o.object_id LIKE '"+ barcode+ "\' escape '\\'";
		}  else {
			toReturn = queryBuilder.buildQuery(true);
			// check the location (center)
			if (!centerChoice.getSelectedItem().toString().equals("*")) {
				// Keeps only objects whose latest history row (the highest history_id per object)
				// has the chosen center.
				toReturn += " and o.object_id in (select H.object_id from history H,(select object_id, max(history_id) S from history group by object_id) D where H.center like '" + centerChoice.getSelectedItem().toString().replace('*', '%') + "' and H.object_id=D.object_id and H.history_id=D.S)";
			}
		}
		if (run) {
			// The query runs on its own thread; the same string is returned whether or not it
			// runs.
			new QueryRunner(toReturn, this).start();
		}
		return toReturn;
	}

	// a thread running the query and showing its results in the table
	class QueryRunner extends Thread {

		String query;
		JPanel parentPanel;

		public void run() {
			// GlobalSettings.queryRunning is a global guard: a query started while another runs is
			// refused with a dialog and not queued.
			if (GlobalSettings.queryRunning) { //check for currently running queries
				JOptionPane.showMessageDialog(parentPanel, "Another Query is already running...this query won't be processed");
				return;
			}
			GlobalSettings.queryRunning = true;
			statusBar.logStatus("processing query ...");
			// Check the cursor change request as this is the time consuming process
			GlobalSettings.setWaitCursor(true);
			try {
			Vector results = DBConnection.getConnection().queryWithNames(query);
			// queryWithNames returns the column names as element 0 and the rows after it, so that
			// element is removed before the rows reach the table.
			Vector colnames = (Vector) results.elementAt(0);
			resultTable.setColumnNames(colnames);
			results.remove(0);
			resultTable.setResultVector(results);
			resultTable.repaintPanel();
			// When the columns are wider than the visible area, auto-resize is turned off so the
			// table scrolls sideways instead of squeezing the columns.
			if (resultTable.getTable().getColumnModel().getTotalColumnWidth() > resultTable.getScrollPanel().getWidth()) {
				resultTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			}
			} finally {
			// The finally block clears the flag and the wait cursor even if the query throws, so
			// later queries are not refused.
			GlobalSettings.queryRunning = false;
			statusBar.logStatus("ready");
			GlobalSettings.setWaitCursor(false);
			}
		}

		QueryRunner(String s, JPanel p) {
			query = s;
			parentPanel = p;
		}
	}

	/** This functions adds the current query to the preference file
	 * so that it can be recalled later.
	 **/
	private void addBookmark() {
		// Sets the mode the same way Exec Query does, so the bookmark matches what would run.
		if (barcodeField.getText().trim().length() > 0) {
			barcodeSearch = true;
		} else {
			barcodeSearch = false;
		}
		FileWriter fw;
		try {
			// Opens in append mode, so each bookmark adds a line to the existing file.
			fw = new FileWriter(CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs2", true);
			PrintWriter bw = new PrintWriter(new BufferedWriter(fw));
			String query = buildQuery(false);
			if (query != "") {
				// A cancelled or empty name writes nothing, but the file is still opened and
				// closed.
				String name = JOptionPane.showInputDialog(null, "Please enter the name of this query");
				if (name != null && name.length() > 0) {
					if (barcodeSearch) {
						// The barcode pattern is replaced by BARCODEHERE and stored as a fourth
						// field. Lines are tab-separated: "grabbarcode, name, query, pattern" or
						// "grabber, name, query".
						String nquery = GlobalSettings.replaceFirstLiteral(query, "o.object_id LIKE '" + barcode + "'", "o.object_id LIKE 'BARCODEHERE'");
						bw.println("grabbarcode\t" + name + "\t" + nquery + "\t" + barcode);
					} else {
						bw.println("grabber\t" + name + "\t" + query);
					}
				}
			}
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Prints the resulting search results */
	private void printTable() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(resultTable.getTable());
		// Prints only if the user confirms the print dialog; print errors are only printed to the
		// console.
		if (job.printDialog()) {
			try {
				job.print();
			} catch (Exception PrintException) {
				PrintException.printStackTrace();
			}
		}
	}

	// Functions for the toolbar buttons
	/** corresponds to pressing the execute button on panel */
	public class ExecQueryFunction implements Function {

		public void run() {
			if (barcodeField.getText().trim().length() > 0) {
				barcodeSearch = true;
			} else {
				barcodeSearch = false;
			}
			buildQuery(true);
			// Unlike the button-bar command, the mode is reset afterwards, so a later manual
			// version change clears the barcode field.
			barcodeSearch = false;
		}
	}

	/** corresponds to pressing the "add bookmark" button on panel */
	public class AddBookmarkFunction implements Function {

		public void run() {
			addBookmark();
		}
	}

	/** corresponds to pressing the "print results" button on panel */
	public class PrintResultsFunction implements Function {

		public void run() {
			printTable();
		}
	}

	/** corresponds to pressing a read barcode button */
	public class ReadBarcodeFunction implements Function {

		public void run() {
			readBarcode(null);
		}
	}

	/** corresponds to pressing the SAVE button on panel */
	public class SaveDataFunction implements Function {

		public void run() {
			// Uses barcodeField as the parent component for the export, where the button-bar Save
			// uses this panel.
			GlobalSettings.exportData(resultTable.getData(), barcodeField, "Grabber");
		}
	}

	public void onBarcodeEntered(ActionEvent e) {
		String myBarcode = barcodeField.getText();
		barcode = myBarcode;
		// the user wildcards * and ? become SQL LIKE wildcards, literal underscores are escaped
		barcode = barcode.replaceAll("\\*", "%");
		barcode = barcode.replaceAll("_", "\\\\_");
		barcode = barcode.replaceAll("\\?", "_");
		// quotes are doubled for the SQL string literal
		barcode = barcode.replace("'", "''");
		if (barcode.length() > 0) {
			barcodeSearch = true;
		} else {
			barcodeSearch = false;
		}
		if (barcodeSearch) {
			// The lookup narrows step by step: distinct (object, type, version) first, then
			// (object, type) if several rows match, then object alone. If a pattern matches two
			// versions of one object and type, the second query returns one row and only the
			// object and type are set.
			String query = "SELECT DISTINCT object, type, version FROM object_assembly WHERE object_id LIKE '" + barcode + "' escape '\\'";
			DBConnection connection = DBConnection.getConnection();
			Vector r = connection.query(query);
			if (r.size() > 1) {
				query = "SELECT DISTINCT object, type FROM object_assembly WHERE object_id LIKE '" + barcode + "' escape '\\'";
				r = connection.query(query);
			}
			if (r.size() > 1) {
				query = "SELECT DISTINCT object FROM object_assembly WHERE object_id LIKE '" + barcode + "' escape '\\'";
				r = connection.query(query);
			}
			// Exactly one row is required; no match, or several objects still matching, gives
			// "Invalid barcode".
			if (r.size() == 1) {
				Vector v = (Vector) r.elementAt(0);
				if (v.size() > 0) {
					String o = (String) v.elementAt(0);
					queryPanel.objectBox.setSelectedItem(o);
					if (v.size() > 1) {
						String t = (String) v.elementAt(1);
						// The short type from the table is expanded with getCompleteType before it
						// is selected.
						queryPanel.typeBox.setSelectedItem(queryPanel.getCompleteType(o, t));
						if (v.size() > 2) {
							String version = (String) v.elementAt(2);
							queryPanel.versionBox.setSelectedItem(version);
						}
					}
					String centerAvailable = "*";
					// The center is looked up only when escaping left the text unchanged, meaning
					// no wildcards, underscores or quotes. "AB12" is looked up; "AB*" leaves the
					// center at "*".
					if (barcode.equals(myBarcode)) {
						centerAvailable = GlobalSettings.findCenter(barcode);
					}
					centerChoice.setSelectedItem(centerAvailable);
				} else {
					JOptionPane.showMessageDialog(dialogParent, "Invalid barcode");
				}
			} else {
				JOptionPane.showMessageDialog(dialogParent, "Invalid barcode");
			}
			// lastBarcode keeps the escaped pattern, not the raw text.
			lastBarcode = barcode;
		}
	}

	// read barcode
	/**
	 * readBarcode - Read bar code from the reader
	 * @param e event that trigged that function
	 */
	public void readBarcode(ActionEvent e) {
		System.out.println("Read Bar Code");
		// The reader uses the serial port from CenterPrefs; if it cannot be opened, an error
		// dialog is shown and nothing else happens.
		BarcodeReader r = new BarcodeReader(CenterPrefs.SERIALPORT);
		if (!r.isPortOK()) { //port isn't available!
			JOptionPane.showMessageDialog(this, "Can't open serial port " + CenterPrefs.SERIALPORT + "\nPlease, go to the preferences panel and check that it is correct.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String readBarcode = r.read();
		r.close();
		barcode = readBarcode;
		barcodeField.setText(readBarcode);
		// postActionEvent fires the field's listeners, so a scan runs onBarcodeEntered just as
		// pressing Enter would, and that overwrites barcode with the escaped form.
		barcodeField.postActionEvent();
	}

	public void setupToolbar(BBToolbar bToolbar) {
		// S E T   U P   T H E  T O O L B A R
		bToolbar.gotosafemode();

		bToolbar.setFunction(bToolbar.SAVEBUTTON, new SaveDataFunction());
		bToolbar.setFunction(bToolbar.RUNQUERYBUTTON, new ExecQueryFunction());
		bToolbar.setFunction(bToolbar.ADDBOOKMARKBUTTON, new AddBookmarkFunction());
		bToolbar.setFunction(bToolbar.SCANBARCODEBUTTON, new ReadBarcodeFunction());
		bToolbar.setFunction(bToolbar.PRINTGRAPHBUTTON, new PrintResultsFunction());

		bToolbar.enableButton(bToolbar.SAVEBUTTON);
		bToolbar.enableButton(bToolbar.RUNQUERYBUTTON);
		bToolbar.enableButton(bToolbar.ADDBOOKMARKBUTTON);
		bToolbar.enableButton(bToolbar.SCANBARCODEBUTTON);
		bToolbar.enableButton(bToolbar.PRINTGRAPHBUTTON);
	}
}
