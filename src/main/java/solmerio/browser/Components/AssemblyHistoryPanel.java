package solmerio.browser.Components;

import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Class used to display an ObjectAssembly history.
 */
public class AssemblyHistoryPanel extends JPanel implements ActionListener {
	
	private JTextField objectIdField;
	// whether the barcode was correctly accessed in the db 
	private boolean barcodeValid;

	// the main controls: two text fields and buttons to move forward and backward
	// between assembly dates or within the current date:
	private JTextField assemblyDateField;
	private JTextField referenceDateField;
	private JLabel dateComparisonLabel;
	private JScrollPane afterScrollPane;
	private JScrollPane referenceScrollPane;

	private JButton backButton;
	private JButton stepBackButton;
	private JButton stepForwardButton;
	private JButton firstButton;
	private JButton lastButton;
	
	// chronological array of all the assembly and disassembly dates:
	private int currentIndex;
	private ArrayList<Date> assemblyDates = new ArrayList<Date>();
	private String referenceDate;
	private String assemblyDate; // assembly or de-assembly date currently displayed

	// The component trees:
	private JTree afterTree;
	private JTree referenceTree;
	private int componentCount; // number of components in the trees
	private int maxComponents; // limit beyond which you won't build a tree...
	private JTextField maxComponentsField;

	// Direct access to this assembly:
	private solmerio.db.action.ObjectAssembly currentObject;

	// pattern for dates:
	final static String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Standard constructor.
	 */
	public AssemblyHistoryPanel() {
		// If building the layout fails, only the stack trace is printed, and the fields created
		// after the failure stay null.
		try {
			buildLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setObjectIdText(String objid) {
		// Once set this way, the id can no longer be edited in the panel.
		objectIdField.setEditable(false);
		objectIdField.setText(objid);	
	}

	/**
	 * Creates the whole layout of the panel
	 */
	public void buildLayout() throws Exception {
		// Resets navigation state. The default of 100 must match the initial text of
		// maxComponentsField.
		barcodeValid = false;
		assemblyDate = null;
		currentObject = null;
		currentIndex = -1;
		componentCount = 0;
		maxComponents = 100;
		setLayout(new BorderLayout());

		// top panel with the fields and date comparison
		// "Object ID:"
		JPanel northPanel = new JPanel();

		// barcode
		JLabel objectIdLabel = new JLabel("Object ID : ");
		objectIdField = new JTextField("", 12);
		objectIdField.setToolTipText("Enter or scan a barcode to view the object's assembly tree");
		objectIdField.setEditable(true);
		objectIdField.addActionListener(this);

		// reference date
		JLabel referenceDateLabel = new JLabel("Ref. date chosen (YYYY-MM-DD HH24:MI.SS):");
		referenceDateField = new JTextField("", 14);
		referenceDateField.setEditable(true);
		referenceDateField.addActionListener(this);
		referenceDateField.setToolTipText("Date from which you want to see the assembly tree of the object ");

		// date comparison
		dateComparisonLabel = new JLabel();
		dateComparisonLabel.setToolTipText("The reference date is lower/equals or greater than the following date");

		// above date
		JLabel assemblyDateLabel = new JLabel("Date of assembly or de-assembly:");
		assemblyDateField = new JTextField("", 14);
		assemblyDateField.setEditable(false);
		assemblyDateField.setToolTipText("Date of assembly or de-assembly");

		northPanel.add(objectIdLabel);
		northPanel.add(objectIdField);
		northPanel.add(referenceDateLabel);
		northPanel.add(referenceDateField);
		northPanel.add(dateComparisonLabel);
		northPanel.add(assemblyDateLabel);
		northPanel.add(assemblyDateField);
		add(northPanel, BorderLayout.NORTH);

		// center panel with the two trees side by side
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		referenceScrollPane = new JScrollPane();
		afterScrollPane = new JScrollPane();
		JSplitPane treePanelsPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, referenceScrollPane, afterScrollPane);
		treePanelsPane.setResizeWeight(0.5);
		treePanelsPane.setOneTouchExpandable(true);

		// various buttons underneath the center panel to navigate between assemblies
		JPanel navPanel = new JPanel();

		// back button: store current assembly date as reference date
		backButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/back.png")));
		backButton.setToolTipText("Change the reference date to the above date of assembly or de-assembly");
		backButton.addActionListener(this);

		// first button: move to the first assembly
		firstButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/Rewind.gif")));
		firstButton.setToolTipText("First assembly/de-assembly in this object");
		firstButton.addActionListener(this);

		// step back button: move 1 assembly back
		stepBackButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/StepBack.gif")));
		stepBackButton.setToolTipText("Previous assembly/de-assembly in this object");
		stepBackButton.addActionListener(this);

		// step forward button: move 1 assembly forward
		stepForwardButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/StepForward.gif")));
		stepForwardButton.setToolTipText("Next assembly/de-assembly in this object");
		stepForwardButton.addActionListener(this);

		// last button: move to the last assembly
		lastButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/FastForward.gif")));
		lastButton.setToolTipText("Last assembly/de-assembly in this object");
		lastButton.addActionListener(this);

		// adding everything
		navPanel.add(backButton);
		navPanel.add(firstButton);
		navPanel.add(stepBackButton);
		navPanel.add(stepForwardButton);
		navPanel.add(lastButton);

		// field used to set he maximum number of components per tree, to avoid lockups
		JLabel maxComponentsLabel = new JLabel("Max. number of components displayed:");
		maxComponentsField = new JTextField(String.valueOf(maxComponents), 4);
		maxComponentsField.addActionListener(this);
		JPanel comboPanel = new JPanel();
		comboPanel.add(maxComponentsLabel);
		comboPanel.add(maxComponentsField);

		// combine the navigation panel with the limit field
		JPanel bottomControlPanel = new JPanel();
		bottomControlPanel.setLayout(new BorderLayout());
		bottomControlPanel.add(navPanel, BorderLayout.CENTER);
		bottomControlPanel.add(comboPanel, BorderLayout.EAST);

		// combine everything
		centerPanel.add(treePanelsPane, BorderLayout.CENTER);
		centerPanel.add(bottomControlPanel, BorderLayout.SOUTH);
		add(centerPanel, BorderLayout.CENTER);
		setPreferredSize(new Dimension(700, 400));
		setVisible(true);
	}

	/**
	 * Clear trees w/o anything in them
	 */

	public void clearTrees() {
		afterScrollPane.setViewportView(null);
		referenceScrollPane.setViewportView(null);
		afterTree = null;
		referenceTree = null;
	}

	/**
	 * Loads the assembly history to the arraylist assemblyDates.
	 * 
	 * @param theObject
	 *            database object ID
	 * @return true if loading was OK.
	 */
	public boolean loadAssemblyDates(String theObject) {
		DBConnection connection = DBConnection.getConnection();
		ArrayList crossCheckingDates = new ArrayList();
		solmerio.browser.Common.GlobalSettings.setWaitCursor(true);
		// These bounds make the first search window cover every stored date. The upper bound is
		// also the placeholder stop date used for open intervals.
		String theFirstDate = "1900-01-01 12:00:00";
		String theLastDate = "2100-01-01 12:00:00";
		ArrayList theDates = collectAssemblyDates(theObject, theFirstDate, theLastDate);
		// The recursion reports the same date once per level that sees it. The set removes those
		// repeats, and findDateIndex depends on the result being sorted with no duplicates.
		HashSet set = new HashSet(theDates);
		assemblyDates = new ArrayList(set);
		Collections.sort(assemblyDates);
		solmerio.browser.Common.GlobalSettings.setWaitCursor(false);
		if (assemblyDates.size() > 0) {
			// remove pseudo assembly date in 2100
			SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);
			int theSize = assemblyDates.size();
			try {
				// Only the last element is checked. After sorting, the 2100 date added for
				// still-open intervals can only sit at the end, since no date outside [1900, 2100]
				// is ever collected.
				if (assemblyDates.get(theSize - 1).equals(formatter.parse(theLastDate)))
					assemblyDates.remove(theSize - 1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return true;
		} else
			return false;
	}

	/**
	 * Find all the assembly dates for the components of a given object, hopefully
	 * falling within the window of the top object [last date - first date]
	 *
	 * @param theObject
	 * database object ID
	 *
	 * @return a list of dates
	 */
	public ArrayList<Date> collectAssemblyDates(String theObject, String theInitialDate, String theFinalDate) {
		ArrayList theDates = new ArrayList();
		// 2 steps: get the history_ids of all assemblies in theObject:
		// check first the current date (assembly date should be >null,
		// disassemblies should give assembly date|null !):
		ArrayList theHistogicalIds = new ArrayList(); // collect all the assembly
																		// + disassembly
																		// IDs
		ArrayList theTmpIntervals = new ArrayList(); // refine to derive the time windows
		DBConnection connection = DBConnection.getConnection();
		// For each object currently in this container, take its latest ready Assembly history row.
		String query = "select H.object_id,max(H.history_id) from history H,object_assembly OA where OA.container_id='"
				+ escapeLiteral(theObject)
				+ "' and OA.object_id=H.object_id and H.current_action='Assembly' AND H.position='ready' group by H.object_id";
		Vector v = connection.query(query);
		if (v != null && v.size() > 0) {
			int theSize = v.size();
			for (int i = 0; i < theSize; i++) {
				Vector vec = (Vector) v.elementAt(i);
				// get all the assembly/disassembly IDs:
				theHistogicalIds.add(vec.elementAt(1).toString());
				// & update the list of intervals (3rd element left blank):
				theTmpIntervals.add(new Triple(vec.elementAt(0).toString(), vec.elementAt(1).toString(), ""));
			} // end for
		} // end if
		// also check disassembly dates if they are != 0:
		query = "select object_id,history_id from history H where old_container_id='" + escapeLiteral(theObject) + "'";
		v = connection.query(query);
		if (v != null && v.size() > 0) {
			int theSize = v.size();
			for (int i = 0; i < theSize; i++) {
				Vector vec = (Vector) v.elementAt(i);
				// all the assembly/disassembly IDs:
				theHistogicalIds.add(vec.elementAt(1).toString());
				// for disassemblies, the interval is (disassem >=i <=j disassem)
				String theDisassemID = vec.elementAt(1).toString();
				String theFirstAssemID = connection
						.queryOneWord("select max(history_id) from history H where H.object_id='"
								+ escapeLiteral(vec.elementAt(0).toString())
								+ "' AND H.current_action='Assembly' AND H.position='ready' and H.history_id<"
								+ theDisassemID);
				if (!theFirstAssemID.equals(DBConnection.EMPTY)) {
					// add the time interval between the last assem and disassem:
					theTmpIntervals.add(
						new Triple(vec.elementAt(0).toString(), theFirstAssemID, vec.elementAt(1).toString()));
					theHistogicalIds.add(theFirstAssemID);
				}
			} // end for
		} // end if

		// step 2 : comvert the history_ids to assembly dates:
		Hashtable tableSequence = new Hashtable();
		if (theHistogicalIds.size() > 0) {
			query = "select  history_id,sequence from history where history_id in (";
			for (int i = 0; i < theHistogicalIds.size(); i++) {
				String theID = (String) theHistogicalIds.get(i);
				query += theID;
				if (i != theHistogicalIds.size() - 1)
					query += ',';
			}
			query += ") order by history_id ";
			v = connection.query(query);
			if (v != null && v.size() > 0) {
				int theSize = v.size();
				for (int i = 0; i < theSize; i++) {
					Vector theVec = (Vector) v.elementAt(i);
					// Keys are the string form of history_id, and they must match the strings
					// stored in the Triples.
					tableSequence.put(theVec.elementAt(0).toString(), theVec.elementAt(1).toString());
				}
			}
		}

		// Now step 3: derive the time intervals for assembly
		// on this object from the assembly/disassembly history_ids
		// they have to be included within the period [theInitialDate] - [theFinalDate]:
		for (int i = 0; i < theTmpIntervals.size(); i++) {
			// Each Triple is (child object id, assembly history_id, disassembly history_id or "").
			// An empty third part means the child is still assembled, so its interval is closed
			// with the same 2100 date that loadAssemblyDates strips off again.
			String theDateStart = (String) tableSequence.get(((Triple) theTmpIntervals.get(i)).getSecond());
			String theDateStop = "";
			if (((String) ((Triple) theTmpIntervals.get(i)).getThird()).equals(""))
				theDateStop = "2100-01-01 12:00:00";
			else
				theDateStop = (String) tableSequence.get(((Triple) theTmpIntervals.get(i)).getThird());
			Date theDoubleBoundedDate = null;
			SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);
			try {
				Date theLowDate = formatter.parse(theInitialDate);
				Date theHighDate = formatter.parse(theFinalDate);
				Date theStartDate = formatter.parse(theDateStart);
				Date theStopDate = formatter.parse(theDateStop);
				// Both window bounds are inclusive. The recursive calls narrow the window to the
				// part of the child's interval that lies inside this one. For example, in window
				// [1900, 2100] a child held from 2010-05-01 to 2012-03-01 adds both dates and then
				// searches its own contents within [2010-05-01, 2012-03-01]. An interval that
				// starts before the window and ends after it adds nothing.
				if (theStartDate.compareTo(theLowDate) >= 0 && theStartDate.compareTo(theHighDate) <= 0) {
					if (theStopDate.compareTo(theLowDate) >= 0 && theStopDate.compareTo(theHighDate) <= 0) {
						// both start and stop date are in the time window
						// print the 2, followed by the same for the subcomponents:
						theDates.add(theStartDate); // assembly date
						theDates.add(theStopDate); // disassembly date
						theDates.addAll(collectAssemblyDates((String) ((Triple) theTmpIntervals.get(i)).getFirst(),
																				theDateStart, theDateStop));
					} else {
						// start date OK but not stop date:
						theDates.add(theStartDate); // assembly date
						theDates.addAll(collectAssemblyDates((String) ((Triple) theTmpIntervals.get(i)).getFirst(),
																				theDateStart, theFinalDate));
					}
				} else if (theStopDate.compareTo(theLowDate) >= 0 && theStopDate.compareTo(theHighDate) <= 0) {
					// start date not OK but stop date is in the time window:
					theDates.add(theStopDate); // disassembly date
					theDates.addAll(collectAssemblyDates((String) ((Triple) theTmpIntervals.get(i)).getFirst(),
																			theInitialDate, theDateStop));
				}
			} catch (ParseException exception) {
				exception.printStackTrace();
			}
		}
		return theDates;
	}

	/**
	 * Find the index of the selected date in the assemblyDates list.
	 * 
	 * @param theCurrentDate
	 * @return index value
	 */
	public int findDateIndex(String theCurrentDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);
		try {
			Date reference = formatter.parse(theCurrentDate);
			// Return codes: -3 means the list is empty, -2 means the reference is before the first
			// date, -1 means a parse failure. Otherwise the result is the index of the last date
			// not after the reference.
			if (assemblyDates.size() == 0)
				return -3; // it means that there are no assembly dates and no list
			int theLastElement = assemblyDates.size() - 1;
			if (reference.before(assemblyDates.get(0)))
				return -2; // the reference date is before the 1st assembly
			else if (reference.equals(assemblyDates.get(0)))
				return 0;
			else if (reference.after(assemblyDates.get(theLastElement))
					|| reference.equals(assemblyDates.get(theLastElement)))
				return theLastElement;
			else {
				// binary search for the last assembly date not after the reference date
				boolean done = false;
				int i = 0;
				int high = theLastElement;
				int low = 0;
				while (!done && low < high) {
					i = (int)Math.floor((double)(low + high) / 2);
					// got the right date:
					if (reference.equals(assemblyDates.get(i))) {
						done = true;
					}
					else if (reference.before(assemblyDates.get(i))) {
						high = i;
						if (high - low == 1) {
							// The reference is earlier than dates[i], so the answer is the lower
							// neighbour.
							i = low;
							done = true;
						}
					} else {
						low = i;
						if (high - low == 1) {
							done = true;
						}
					}
				} // end while
				if (!done) {
					return -1; // not found...
				}
				return i;
			}
		} catch (ParseException exception) {
			exception.printStackTrace();
		}
		return -1;
	}

	/**
	 * Build a tree listing all the items for a given date and object.
	 * 
	 * @param theObject
	 * @param theDate
	 * @param theScroll
	 * @param theTitle
	 * @return the corresponding JTree object
	 */
	public JTree buildComponentTree(String theObject, String theDate, JScrollPane theScroll, String theTitle) {
		// The count is reset per tree, so the reference tree and the assembly-date tree each get
		// their own maxComponents allowance.
		componentCount = 0; // reset
		DBConnection connection = DBConnection.getConnection();
		ArrayList theNodes = new ArrayList();
		ComponentNode top = new ComponentNode(theTitle);
		solmerio.browser.Common.GlobalSettings.setWaitCursor(true); // long waits
		// Each row becomes a first-level node whose own children are loaded recursively at
		// theDate.
		String query = "select object,type,version from OBJECT_ASSEMBLY where object_id='" + escapeLiteral(theObject)
				+ "'";
		Vector v = connection.query(query);
		Vector vec = null;
		for (int i = 0; i < v.size(); i++) {
			vec = (Vector) v.get(i);
			ComponentNode theNode = new ComponentNode(theObject, (String) vec.get(0), (String) vec.get(1),
					(String) vec.get(2), 0, null, theDate);
			theNodes.add(theNode);
		}
		solmerio.browser.Common.GlobalSettings.setWaitCursor(false);
		// A null return tells updateRenderers that the limit was exceeded. The tree is then never
		// shown.
		if (componentCount > maxComponents)
			return null;
		solmerio.browser.Common.GlobalSettings.setWaitCursor(true);
		Collections.sort(theNodes);
		for (Iterator n = theNodes.iterator(); n.hasNext();)
			top.add((ComponentNode) n.next());
		JTree theTree = new ComponentTree(top);
		theTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		theTree.putClientProperty("JTree.lineStyle", "Angled");
		// getRowCount grows as rows expand, so this loop also reaches rows that only appear after
		// their parents are opened.
		for (int i = 0; i < theTree.getRowCount(); i++)
			theTree.expandRow(i);
		theScroll.setViewportView(theTree);
		solmerio.browser.Common.GlobalSettings.setWaitCursor(false);
		repaint();
		return theTree;
	} // end buildComponentTree

	/**
	 * Update the icons in object trees
	 * 
	 * @param beforeObjTree
	 * @param afterObjTree
	 */
	public void updateRenderers(JTree beforeObjTree, JTree afterObjTree) {
		if (beforeObjTree != null && afterObjTree != null) {
			// compare both trees by row: icon="greenfolder" if OK,
			// or it will be "reddfolder" or "redleaf" if a component
			// isn't found in the other one:
			ComponentRenderer greenRenderer = new ComponentRenderer(afterObjTree);
			greenRenderer.setIcons(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/greenfolder.png")),
					new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/redfolder.png")),
					new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/greenleaf.jpg")),
					new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/redleaf.jpg")));
			// make the render use the icons above:
			beforeObjTree.setCellRenderer(greenRenderer);
			ComponentRenderer redRenderer = new ComponentRenderer(beforeObjTree);
			redRenderer.setIcons(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/greenfolder.png")),
					new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/redfolder.png")),
					new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/greenleaf.jpg")),
					new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/redleaf.jpg")));
			afterObjTree.setCellRenderer(redRenderer);
			// check the date order and display the adequate comparison icon:
			SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);
			try {
				// The comparison icon is based on the stored date strings, not on the text fields.
				Date referenceDate = formatter.parse(this.referenceDate);
				Date assemDate = formatter.parse(assemblyDate);
				if (referenceDate.before(assemDate)) {
					dateComparisonLabel.setIcon(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/lowerthan.png")));
				}
				if (referenceDate.after(assemDate)) {
					dateComparisonLabel.setIcon(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/greaterthan.png")));
				}
				if (referenceDate.equals(assemDate)) {
					dateComparisonLabel.setIcon(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/equal.png")));
				}
			} catch (ParseException exception) {
				exception.printStackTrace();
			}
		} else {
			showWarning("The number of components exceeds the limit of " + maxComponents + ":\n" + 
											"change your container or increase the limit.");
			clearTrees();
		}
	}

	/**
	 * Tries to lookup by object_id.
	 * 
	 * @param theObjectId
	 * @param theReferenceDate (if null it switches to the current system date)
	 */
	public void lookupObject(String theObjectId, String theReferenceDate) {
		// An empty or null reference date falls back to the current time, formatted with
		// DATE_PATTERN.
		if (theReferenceDate == null || theReferenceDate.isEmpty()) {
			// default date (system date):
			SimpleDateFormat ft = new SimpleDateFormat(DATE_PATTERN);
			Date sysdate = new Date();
			referenceDateField.setText("");
			theReferenceDate = ft.format(sysdate);
		}
		// show the right date to the user:
		referenceDateField.setText(theReferenceDate);
		// The barcode is checked against the pattern before any database work is done.
		if (solmerio.browser.Common.GlobalSettings.matchesPattern(theObjectId)) {
			try {
				currentObject = new solmerio.db.action.ObjectAssembly(theObjectId);
				// The list is replaced wholesale by loadAssemblyDates, which always assigns a new
				// list before returning.
				assemblyDates = null; // reset the dates (in case there were some previously)
				// Load the corresponding assembly dates, stored in this same object:
				if (loadAssemblyDates(currentObject.getObjectId())) {
					// Every navigation button depends on this flag, because they assume
					// currentObject and assemblyDates are set.
					barcodeValid = true;
					// start from the date chosen or current one, so as to refine assembly dates
					// if needed:
					navigateToDate(referenceDateField.getText());
				} else {
					showInformation("This object has never had any subcomponents: choose " + 
													"another object");
					barcodeValid = false;
					clearTrees();
				}
			} catch (solmerio.db.action.AssemblyException exception) {
				showWarning(exception.getMessage());
				barcodeValid = false;
				clearTrees();
			}
		} else {
			showWarning("Please enter a valid barcode");
			barcodeValid=false;
			clearTrees();
		}
		repaint();
	}

	/**
	 * Main navigation function thouh the time intervals of an assembly:
	 * calls the tree building functions at the indicated dates.
	 * 
	 * @param theReferenceDate
	 */
	public void navigateToDate(String theReferenceDate) {
		// refine the assembly dates: is referenceDate before/after/equal one
		// of the assembly dates? if so, display before/after the time interval:
		if (isValidDate(theReferenceDate)) {
			referenceDate = theReferenceDate;
			currentIndex = findDateIndex(referenceDate);
			// the reference date is prior to all the assembly dates:
			if (currentIndex == -2) {
				showWarning("At the date " + referenceDate + " (and before that date), " 
												+ "this object hasn't had any assemblies: " + " instead the reference " 
												+ "date will be set to the first assembly in this object.");
				currentIndex = 0;
				SimpleDateFormat ft = new SimpleDateFormat(DATE_PATTERN);
				referenceDate = ft.format(assemblyDates.get(currentIndex));
				referenceDateField.setText(referenceDate);
			}
			// Delimit the assembly date for the current index
			if (currentIndex < 0) {
				System.out.println("Problem in AssemblyHistoryNavigator: iterator<0, value=" + currentIndex);
				return;
			}
			SimpleDateFormat ft = new SimpleDateFormat(DATE_PATTERN);
			assemblyDateField.setText(ft.format(assemblyDates.get(currentIndex)));
			assemblyDate = ft.format(assemblyDates.get(currentIndex));
			// Call the tree building functions exactly at the chosen dates
			// use reference date first, then the date of an assembly
			referenceTree = buildComponentTree(currentObject.getObjectId(),referenceDate,referenceScrollPane,
								"Composition of " + currentObject.getObjectId() + " at the reference date chosen" +
								" (" + referenceDate + "):");
			afterTree = buildComponentTree(currentObject.getObjectId(),assemblyDate,afterScrollPane,
									"Composition of "
										+ currentObject.getObjectId() + " at the above date (" + assemblyDate
										+ ", date of assembly or de-assembly):");
			updateRenderers(referenceTree, afterTree);
		} else {
			showWarning("Please enter a valid date");
		}
	}

	/**
	 * Process the user interface events. Main function of the panel.
	 */
	public void actionPerformed(ActionEvent ae) {

		if (ae.getSource() == objectIdField) {
			lookupObject(objectIdField.getText(), "");
		}

		// option: change current reference date for a specific object:
		if (ae.getSource() == referenceDateField) {
			if (!barcodeValid) {
				showWarning("Please enter a valid barcode (and click Enter)");
			} else {
				navigateToDate(referenceDateField.getText());
			}
		} // end if referenceDateField

		// 1st option: go the assembly date = currentDate
		if (ae.getSource() == backButton) {
			if (!barcodeValid) {
				showWarning("Please enter a valid barcode (and click Enter)");
			} else {
				// copy the "after at date" [assembly date] to the "reference date"
				if (isValidDate(assemblyDateField.getText())) {
					referenceDate = assemblyDateField.getText();
					referenceDateField.setText(referenceDate);
					referenceTree = buildComponentTree(currentObject.getObjectId(),
							referenceDate, referenceScrollPane, "Composition of "
							+ currentObject.getObjectId() + " at the reference date chosen"
							+ " (" + referenceDate + "):");
					updateRenderers(referenceTree, afterTree);
				} else {
					showWarning("Please enter a valid date");
				}
			}
		} // end if backButton

		// 2nd option: for the oldest date
		if (ae.getSource() == firstButton) {
			if (!barcodeValid) {
				showWarning("Please enter a valid barcode (and click Enter)");
			} else {
				// select the very oldest assembly date
				if (assemblyDates.size() > 0) {
					currentIndex = 0;
					SimpleDateFormat ft = new SimpleDateFormat(DATE_PATTERN);
					assemblyDateField.setText(ft.format(assemblyDates.get(currentIndex)));
					assemblyDate = ft.format(assemblyDates.get(currentIndex));
					// build the tree at the above date
					afterTree = buildComponentTree(currentObject.getObjectId(),
							assemblyDate, afterScrollPane, "Composition of "
							+ currentObject.getObjectId() + " at the above date (" + assemblyDate
							+ ", date of assembly or de-assembly):");
					// show the differences between both trees:
					updateRenderers(referenceTree, afterTree);
				} // end if
			} // end else
		} // end if firstButton

		// 3rd option: 1 step back
		if (ae.getSource() == stepBackButton) {
			if (!barcodeValid) {
				showWarning("Please enter a valid barcode (and click Enter)");
			} else {
				// select previous assembly date (older)
				if (assemblyDates.size() > 0) {
					// Stepping stops at the ends of the list instead of wrapping around.
					if (currentIndex > 0)
						currentIndex--;
					SimpleDateFormat ft = new SimpleDateFormat(DATE_PATTERN);
					assemblyDateField.setText(ft.format(assemblyDates.get(currentIndex)));
					assemblyDate = ft.format(assemblyDates.get(currentIndex));
					// build the tree at the above date
					afterTree = buildComponentTree(currentObject.getObjectId(),
							assemblyDate, afterScrollPane, "Composition of "
									+ currentObject.getObjectId() + " at the above date ("
									+ assemblyDate + ", date of assembly or de-assembly):");
					// show the differences between both trees:
					updateRenderers(referenceTree, afterTree);
				} // end if
			} // end else
		} // end if stepBackButton

		// 4th option: 1 step forward
		if (ae.getSource() == stepForwardButton) {
			if (!barcodeValid) {
				showWarning("Please enter a valid barcode (and click Enter)");
			} else {
				// select next assembly date (more recent)
				if (assemblyDates.size() > 0) {
					if (currentIndex < assemblyDates.size() - 1)
						currentIndex++;
					SimpleDateFormat ft = new SimpleDateFormat(DATE_PATTERN);
					assemblyDateField.setText(ft.format(assemblyDates.get(currentIndex)));
					assemblyDate = ft.format(assemblyDates.get(currentIndex));
					// build the tree at the above date
					afterTree = buildComponentTree(currentObject.getObjectId(),
							assemblyDate, afterScrollPane, "Composition of "
									+ currentObject.getObjectId() + " at the above date ("
									+ assemblyDate + ", date of assembly or de-assembly):");
					// show the differences between both trees:
					updateRenderers(referenceTree, afterTree);
				}
			}
		} // end if stepForwardButton

		// 5th option: last date
		if (ae.getSource() == lastButton) {
			if (!barcodeValid) {
				showWarning("Please enter a valid barcode (and click Enter)");
			} else {
				// select the most recent assembly date
				if (assemblyDates.size() > 0) {
					currentIndex = assemblyDates.size() - 1;
					SimpleDateFormat ft = new SimpleDateFormat(DATE_PATTERN);
					assemblyDateField.setText(ft.format(assemblyDates.get(currentIndex)));
					assemblyDate = ft.format(assemblyDates.get(currentIndex));
					// build the tree at the above date
					afterTree = buildComponentTree(currentObject.getObjectId(),
							assemblyDate, afterScrollPane, "Composition of "
									+ currentObject.getObjectId() + " at the above date ("
									+ assemblyDate + ", date of assembly or de-assembly):");
					// show the differences between both trees:
					updateRenderers(referenceTree, afterTree);
				} // end if
			} // end else
		} // end if last button

		// change number of components to be displayed:
		if (ae.getSource() == maxComponentsField) {
			// Accepts 0 to 10000. A larger value resets the field text to 100 but leaves
			// maxComponents unchanged. Text that overflows int fails isNonNegativeInteger and gets
			// the warning.
			if (isNonNegativeInteger(maxComponentsField.getText())) {
				if (Integer.parseInt(maxComponentsField.getText()) > 10000) {
					showWarning("This value must be <=10000");
					maxComponentsField.setText("100");
				} else
					maxComponents = Integer.parseInt(maxComponentsField.getText());
			} else
				showWarning("This value must be a positive integer.");

		} // end if maxComponentsField
	} // end actionPerformed

	/**
	 * Function to check if a string is a valid date.
	 * @param dateToValidate
	 * @return true if date is valid.
	 */
	public boolean isValidDate(String dateToValidate) {
		// set the format to use as a constructor argument
		DateFormat df = new SimpleDateFormat(DATE_PATTERN);
		// Non-lenient parsing rejects out-of-range fields such as month 13 or a 30th of February
		// instead of rolling them into the next month.
		df.setLenient(false); // this is important!
		// parse the inDate parameter, which must be consumed entirely
		ParsePosition position = new ParsePosition(0);
		Date parsed = df.parse(dateToValidate, position);
		// The parse must consume the whole string, so trailing text such as "2020-01-01 10:00:00x"
		// is rejected.
		return parsed != null && position.getIndex() == dateToValidate.length();
	}

	/**
	 * Function to check if a string is a non-negative integer.
	 * 
	 * @param parameter
	 * @return true if valid.
	 */
	public boolean isNonNegativeInteger(String parameter) {
		if (parameter.length() < 1)
			return (false);
		try {
			if (Integer.parseInt(parameter) < 0)
				return (false);
		} catch (NumberFormatException e) {
			return (false);
		}
		return (true);
	} // end isNonNegativeInteger

	/**
	 * Doubles the single quotes of a value placed inside an SQL string literal.
	 */
	private static String escapeLiteral(String value) {
		// Doubling ' keeps a quote inside the value from ending the SQL literal early.
		return (value == null) ? null : value.replace("'", "''");
	}

	public void showErrorDialog(String msg) {
		JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Shows a warning pop-up dialog.
	 *
	 * @param message message to be used inside dialog
	 */
	private void showWarning(String message) {
		JOptionPane.showMessageDialog(AssemblyHistoryPanel.this, message, "Warning",
				JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Shows an information pop-up dialog.
	 *
	 * @param message message to be used inside dialog
	 */
	private void showInformation(String message) {
		JOptionPane.showMessageDialog(AssemblyHistoryPanel.this, message, "Information",
				JOptionPane.INFORMATION_MESSAGE);
	}


	public void applySafeMode(BBToolbar toolBar) {
		toolBar.gotosafemode();		
	}
	
	/**
	 * class to store 3 things of arbitrary types.
	 */
	class Triple<T, U, V> {
		T first;
		U second;
		V third;
		
		Triple(T first, U second, V third) {
			this.first = first;
			this.second = second;
			this.third = third;
		}
		T getFirst(){ return first;};
		U getSecond(){return second;};
		V getThird(){return third;};
	}
	
	/**
	 * Abstract the prop app (position, version) from the nodes:
	 */
	class ComponentNode extends DefaultMutableTreeNode implements Comparable<ComponentNode> {
		private String parentId, objectName, type, description, version, assembledAt;
		private int childCount; // nb of direct children
		private int position;

		public String getParentId() {
			return parentId;
		}

		public String getObjectName() {
			return objectName;
		}

		public String getType() {
			return type;
		}

		public String getDescription() {
			return description;
		}

		public String getVersion() {
			return version;
		}

		public String getChildCountText() {
			return "" + childCount + "";
		}

		public String getAssembledAt() {
			return assembledAt;
		}

		/**
		 * Compose the node display in the JTree:
		 */
		public String toString() {
			// The description is resolved on first use if the constructor did not set it.
			if (description == null)
				description = solmerio.browser.Common.GlobalSettings.getObjectTypeDescription(objectName, type);
			return ((parentId.compareTo("") != 0) ? parentId + " : " : "") + objectName
					+ ((description.compareTo("") != 0) ? " " + description : "")
					+ (!(version == null || version.equals("")) ? " v. " + version : "")
					+ (position > 0 ? " (position. " + position + ")" : "")
					+ (assembledAt != null ? " =>Assembled at " + assembledAt : "");
		}

		/**
		 * Compose the string used for sorting in the JTree:
		 */
		public String getSortKey() {
			// The sort key orders by name, description, version, then id, compared
			// case-insensitively in compareTo.
			if (description == null)
				description = solmerio.browser.Common.GlobalSettings.getObjectTypeDescription(objectName, type);
			return objectName + ((description.compareTo("") != 0) ? " " + description : "")
					+ (!(version == null || version.equals("")) ? " v. " + version : "")
					+ ((parentId.compareTo("") != 0) ? " " + parentId : "");
		}

		/**
		 * Build the top node.
		 * 
		 * @param s
		 */
		public ComponentNode(String s) {
			super(s);
			parentId = "";
			objectName = s;
			description = "";
		}

		/**
		 * Build the sub node.
		 * 
		 * @param theParentId
		 * @param theObjectName
		 * @param theType
		 * @param theVersion
		 * @param thePosition
		 * @param theAssembledAt
		 * @param date
		 */
		public ComponentNode(String theParentId, String theObjectName, String theType,
											String theVersion, int thePosition, String theAssembledAt, String date) {
			// parentId holds the id of the object this node stands for. Its contents are queried
			// with it as container_id, and the renderer and the clipboard copy both use it.
			parentId = theParentId;
			objectName = theObjectName;
			type = theType;
			version = (theVersion == null) ? "" : theVersion;
			description = solmerio.browser.Common.GlobalSettings.getObjectTypeDescription(objectName, type);
			position = thePosition;
			assembledAt = theAssembledAt;
			// see how many subcomponents there are under this node:
			childCount = 0;
			ArrayList theHistogicalIds = new ArrayList();
			ArrayList theAssemblyIds = new ArrayList();
			// 1st step: get the history_ids of all assemblies in theParentId:
			DBConnection connection = DBConnection.getConnection();
			String query = "select H.object_id,max(H.history_id) from history H," +
											"object_assembly OA where OA.container_id='"
										+ escapeLiteral(parentId)
										+ "' and OA.object_id=H.object_id and " +
											"H.current_action='Assembly' and H.position='ready' group by H.object_id";
			Vector v = connection.query(query);
			if (v != null && v.size() > 0) {
				// childCount is overwritten by each later step. It ends up as the row count of the
				// last query that returned rows, and that count includes disassembly rows.
				childCount = v.size();
				for (int i = 0; i < childCount; i++) {
					Vector vec = (Vector) v.elementAt(i);
					// only care about the assembly ID in column #2
					theHistogicalIds.add(vec.elementAt(1).toString());
				} // end for
			} // end if
				// also check disassembly dates if they are != 0:
				// =>history_id for each disassembly in the container
			query = "select object_id,history_id from history H where old_container_id='" + escapeLiteral(parentId) + "'";
			v = connection.query(query);
			if (v != null && v.size() > 0) {
				int theSize = v.size();
				for (int i = 0; i < theSize; i++) {
					Vector vec = (Vector) v.elementAt(i);
					// all the assembly/disassembly IDs:
					theHistogicalIds.add(vec.elementAt(1).toString());
					// for disassemblies, the interval is (disassem >=i <=j disassem)
					String theDisassemID = vec.elementAt(1).toString();
					String theFirstAssemID = connection
							.queryOneWord("select max(history_id) from history H where H.object_id='"
									+ escapeLiteral(vec.elementAt(0).toString()) + "' AND " +
													"H.current_action='Assembly' and " +
													"H.position='ready' and H.history_id<" + theDisassemID);
					if (!theFirstAssemID.equals(DBConnection.EMPTY)) {
						// add the time interval between the last assem and disassem:
						theHistogicalIds.add(theFirstAssemID);
					}
				} // end for
			} // end if

			// 2nd step : comvert the dates to history_ids:
			if (theHistogicalIds.size() > 0) {
				query = "select  object_id,max(history_id) from history where history_id in (";
				for (int i = 0; i < theHistogicalIds.size(); i++) {
					String theID = (String) theHistogicalIds.get(i);
					query += theID;
					if (i != theHistogicalIds.size() - 1)
						query += ',';
				}
				// Keeps, for each object, the latest of its collected history rows that is not
				// later than the tree date. The date string must follow DATE_PATTERN to match this
				// to_date mask.
				query += ") and sequence<=to_date('" + escapeLiteral(date) + "', 'YYYY-MM-DD HH24:MI:SS') group by object_id";
				v = connection.query(query);
				if (v != null && v.size() > 0) {
					int theSize = v.size();
					childCount = theSize;
					for (int i = 0; i < theSize; i++) {
						Vector vec = (Vector) v.elementAt(i);
						// only care about the assembly ID in column #2
						theAssemblyIds.add(vec.elementAt(1).toString());
					} // end for
				} // end if
			}
				// 3rd step: list all the assemblies for these histogical IDs:
			if (theAssemblyIds.size() > 0) {
				query = "select H.object_id, OD.object, OD.type,OD.version, H.current_action, "
											+ "H.sequence, H.history_id from history H, object_assembly OA, " +
												"object_description OD where H.object_id=OA.object_id AND " +
												"OA.object=OD.object " +	"AND OA.type=OD.type AND " +
												"OA.version=OD.version AND " + "H.history_id IN (";
				for (int i = 0; i < theAssemblyIds.size(); i++) {
					String theID = (String) theAssemblyIds.get(i);
					query += theID;
					if (i != theAssemblyIds.size() - 1)
						query += ',';
				}
				query += ") order by H.object_id asc";
				v = connection.query(query);
				Vector vec = null;
				if (v != null && v.size() > 0) {
					int theSize = v.size();
					childCount = theSize;
					// all the direct components:
					for (int i = 0; i < theSize; i++) {
						vec = (Vector) v.elementAt(i);
						// see if this entry corresponds to an assembly vs. disassembly
						String theAction = vec.elementAt(4).toString();
						// The latest event at the tree date decides membership. A child whose
						// latest event is a disassembly is left out.
						if (theAction.equals("Assembly")) {
							// Once over the limit, the remaining children are skipped.
							// buildComponentTree then sees componentCount > maxComponents and
							// returns null instead of the partial tree.
							if (componentCount > maxComponents)
								return;
							componentCount++;
							// This constructor recurses: each child lists its own contents with
							// its object id as the container. All nodes share the panel's
							// componentCount, so the limit applies to the whole tree.
							ComponentNode theNode = new ComponentNode(
									vec.elementAt(0).toString(), 
									vec.elementAt(1).toString(),
									vec.elementAt(2).toString(), 
									vec.elementAt(3).toString(), 
									0, 
									vec.elementAt(5).toString(), date);
							add(theNode);
							// Children are re-sorted after every add, so they stay ordered even
							// when construction stops early.
							if (children.size() > 0)
								children.sort((a, b) -> ((ComponentNode) a).compareTo((ComponentNode) b));
						}
					}
				}
			} // end if
		}

		/**
		 * Override for correct sort ordering:
		 */
		@Override
		public int compareTo(ComponentNode theOtherComponent) {
			return getSortKey().compareToIgnoreCase(theOtherComponent.getSortKey());
		}

		/**
		 * Compares object ids case-insensitively.
		 */
		public boolean hasSameParent(ComponentNode theOtherComponent) {
			if (getParentId().compareToIgnoreCase(theOtherComponent.getParentId()) == 0)
				return true;
			return false;
		}
	} // end class ComponentNode

	/**
	 * Tree cell renderer for components objects
	 */
	class ComponentRenderer extends DefaultTreeCellRenderer {
		private ImageIcon greenLeafIcon, redLeafIcon, greenFolderIcon, redFolderIcon;
		private JTree tree;

		public ComponentRenderer(JTree tree) {
			this.tree = tree;
		}

		public void setIcons(ImageIcon gf, ImageIcon rf, ImageIcon gl, ImageIcon rl) {
			greenFolderIcon = gf;
			redFolderIcon = rf;
			greenLeafIcon = gl;
			redLeafIcon = rl;
		}

		/**
		 * Overridden method to return render :
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object obj, boolean sel,
																									boolean expanded, boolean leaf, int row, boolean hasFocus) {
			JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, obj, sel, expanded, leaf, row, hasFocus);
			// Row 0 is the title root, drawn bold with no icon.
			if (row == 0) {
				label.setIcon(null);
				label.setFont(new Font("Dialog",Font.BOLD, 12));
			} else {
				boolean isRed = true;
				ComponentNode node = (ComponentNode) obj;
				// iterate through the other tree:
				ComponentNode topNode = (ComponentNode) this.tree.getModel().getRoot();
				// The other tree's root is included in this scan. Its parentId is "".
				for (Enumeration e = topNode.preorderEnumeration(); e.hasMoreElements();) {
					ComponentNode node2 = (ComponentNode) e.nextElement();
					if (node2.hasSameParent(node))
						isRed = false;
				}
				if (isRed) {
					if (leaf) {
						label.setIcon(redLeafIcon);
						label.setFont(new Font("Dialog",Font.BOLD, 12));
					} else {
						label.setIcon(redFolderIcon);
						label.setFont(new Font("Dialog",Font.BOLD, 12));
					}
				} else {
					if (leaf) {
						label.setIcon(greenLeafIcon);
						label.setFont(new Font("Dialog",Font.PLAIN, 12));
					} else {
						label.setIcon(greenFolderIcon);
						label.setFont(new Font("Dialog",Font.PLAIN, 12));
					}
				}
			}
			return this;
		} // end getTreeCellRendererComponent
	} // end class ComponentRenderer

	/**
	 * Overridden to be able to able to copy to the clipboard
	 */
	class ComponentTree extends JTree implements ActionListener {
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem copyItem = new JMenuItem("Copy to clipboard");

		ComponentTree(DefaultMutableTreeNode top) {
			super(top);
			copyItem.addActionListener(this);
			copyItem.setActionCommand("copyclipboard");
			popupMenu.add(copyItem);
			popupMenu.setOpaque(true);
			popupMenu.setLightWeightPopupEnabled(true);
			addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					// Whether a mouse event is the popup trigger differs between platforms, so
					// both press and release are checked.
					if (e.isPopupTrigger()) {
						popupMenu.show((JComponent) e.getSource(), e.getX(), e.getY());
					}
				}
				public void mousePressed(MouseEvent e) {
					if (e.isPopupTrigger()) {
						popupMenu.show((JComponent) e.getSource(), e.getX(), e.getY());
					}
				}
			});
		}

		public void actionPerformed(ActionEvent ae) {
			TreePath path = getSelectionPath();
			if (path != null) {
				ComponentNode node = (ComponentNode) path.getLastPathComponent();
				// Copies the selected node's object id. For the title root this is an empty
				// string.
				StringSelection theAnswer = new StringSelection(node.getParentId());
				if (ae.getActionCommand().equals("copyclipboard")) {
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(theAnswer, null);
				}		
			}
		} // actionPerformed		
		
	} // ComponentTree
	
} // end class AssemblyHistoryPanel
