package solmerio.browser.Common;

import solmerio.browser.Components.BrowserFrame;
import solmerio.db.action.TransferRepository;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.PatternSyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * This is the panel that contains the tree view for object assembly. Moreover the top part of the panel regards the
 * search functionality.
 *
 */
public class SearchTreePanel extends JPanel implements ActionListener {
	
	/**
	 * Toggle button for choosing the search mode: by barcode or by [object,type,version] string.
	 */
	private JToggleButton barcodeModeToggle;
	
	/**
	 * Toggle button for choosing the add mode for searching: if selected, the new search string is added to 
	 * the previous ones.
	 */
	private JToggleButton addToSearchToggle;
	
	/**
	 * Button for the reset of the search and of the tree view.
	 */
	private JButton resetButton;
	
	/**
	 * Button for the selection of all the leaves of the tree view.
	 */
	private JToggleButton selectAllToggle;
	
	/**
	 * Button for the expansion of all nodes of the tree view.
	 */
	private JToggleButton expandAllToggle;
	
	/**
	 * Button for the opening of a file containing the search settings.
	 */
	private JButton openSearchButton;
	
	/**
	 * Button for the saving on file of the search settings.
	 */
	private JButton saveSearchButton;
	
	/**
	 * Icon for the status of the tree view (up-to-date or not).
	 */
	private JLabel statusIcon;
	
	/**
	 * Label for the status of the tree view (last action, time).
	 */
	private JLabel statusLabel;
	
	/**
	 * Icon to be used in case the scheduler is still up (and the tree in principle updated).
	 */
	private ImageIcon upToDateIcon;
	
	/**
	 * Icon to be used when the tree has to be regenerated.
	 */
	private ImageIcon warningIcon;
	
	/**
	 * Contains the search string.
	 */
	private JTextField searchField;
	
	/**
	 * Contains the entire search panel.
	 */
	private JPanel searchPanel;
	
	/**
	 * Contains the objects tree view.
	 */
	private JPanel treePanel;
	
	/**
	 * This is the table with a tree behaviour in the leftmost column.
	 */
	private JXTreeTable treeTable;
	
	/**
	 * Scroll pane containing the tree view.
	 */
	private JScrollPane treeScrollPane;
	
	/**
	 * Header of the tree table.
	 */
	private JTableHeader tableHeader;
	
	private HeaderTooltipListener headerTooltips;
	
	/**
	 * Header tooltips, one per column in model order.
	 */
	private String[] columnTitles =  {"Object: Name->Type->Version->Barcode",
									  "Is object Faulty",
									  "Is object assembled"};
	
	/**
	 * Listener used to keep the selection aligned even if the user tries moving the selection.
	 */
	private TreeSelectionSyncListener treeSelectionListener;
	
	/**
	 * The model for the tree root.
	 */
	private ObjectTreeModel treeModel;
	
	/**
	 * This array keeps the search subqueries to be used on the table object_assembly (alias OA), one for 
	 * every new search.
	 */
	private ArrayList<String> assemblyFilters = new ArrayList<String>();
	
	/**
	 * This array keeps the search subqueries to be used on the table object_assembly without alias, one for 
	 * every new search.
	 */
	private ArrayList<String> objectFilters = new ArrayList<String>();
	
	/**
	 * This list will contains the data from database tables, organized in a tree way. A list of "object" is needed
	 * since there can be more than one object as root of a tree.
	 */
	private ArrayList<ObjectNode> treeData = new ArrayList<ObjectNode>();
	
	/**
	 * This list contains the container_id keeped inside object_assembly table, if any.
	 */
	private ArrayList<String> containerIds;
	
	/**
	 * The table column (identified with its index) on which there is the highlight predicate.  
	 */
	private int highlightColumn;
	
	/**
	 * Maximum number of barcodes shown for a version: beyond it, only one barcode and an element with 
	 * three dots ("...") are shown.
	 */
	private static int maxBarcodesPerGroup = 100;
	
	/**
	 * Maximum value for the selections: if that value is exceeded, the leaves selection is reset.
	 */
	private static int maxManualSelections = 30;
	
	/**
	 * While true, every row stays selected, collapsing is vetoed, and buildSelectionQuery builds
	 * the query from the search filters.
	 */
	private boolean selectAllActive = false;
	
	/**
	 * The (object, type, version) triple of the last search in object mode.
	 */
	private ObjectTypeVersion<String, String, String> searchTerm;
	
	/**
	 * Condition of the last search on object_assembly with alias OA.
	 */
	private String sqlObjectCondition;
	
	/**
	 * Condition of the last search on object_assembly without alias.
	 */
	private String sqlCondition;
	
	/**
	 * SQL condition selecting the objects chosen on the tree.
	 */
	private String query;
	
	/**
	 * Paths currently selected on the tree.
	 */
	private TreePath[] selectedPaths;
	
	/**
	 * True when the scheduler has been stopped.
	 */
	private boolean refreshing = false;
	
	/**
	 * This is the {@link RefreshScheduler} used by this tree view.
	 */
	private RefreshScheduler refresher;
	
	/**
	 * True when the tree view data are up to date.
	 */
	private boolean upToDate = true;
	
	public SearchTreePanel()
	{
		try
		{
			buildUi();
			// The refresher is created after buildUi because its first check runs at once on
			// another thread and calls updateStatus, which uses the status labels. If buildUi
			// throws, the exception is only printed and getRefresher returns null.
			setRefresher(new RefreshScheduler(this, 30));
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}
	
	public RefreshScheduler getRefresher() {
		return refresher;
	}
	
	private void setRefresher(RefreshScheduler refresher) {
		this.refresher = refresher;
	}

	
	/**
	 * Returns whether the tree view data are up to date.
	 */
	public boolean isUpToDate() {
		return upToDate;
	}

	public void setUpToDate(boolean upToDate) {
		this.upToDate = upToDate;
	}
	
	
	public void updateStatus(boolean upToDate, String lastAction, String date, boolean stopped)
	{
		setUpToDate(upToDate);
		// Stopped has priority. When no tree is shown only the prompt appears, whatever upToDate
		// says.
		if( stopped )
		{
			statusIcon.setIcon(warningIcon);
			statusIcon.setToolTipText("The scheduler has been stopped: reopen the panel");
			statusLabel.setText("The scheduler has been stopped: reopen the panel");
		}
		else
		{
			if( treeScrollPane.getViewport().getView() == null )
			{
				statusIcon.setIcon(null);
				statusIcon.setToolTipText(null);
				statusLabel.setText("Generate the TreeView");
			}
			else
			{
				if( upToDate )
				{
					statusIcon.setIcon(upToDateIcon);
					statusIcon.setToolTipText("TreeViewer data are up to date");
					statusLabel.setText("Last action: "+lastAction+" at "+date);
				}
				else
				{
					statusIcon.setIcon(warningIcon);
					statusIcon.setToolTipText("TreeViewer data are maybe out of date: regenerate it");
					statusLabel.setText("Treeviewer can be out of date: regenerate it");
				}
			} //else 
		} //else
	}
	
	
	/**
	 * Builds the user interface for this panel.
	 */
	private void buildUi() throws Exception {
	
		//creating the panel that contains search fields
		this.setLayout( new BorderLayout() );
		
		searchPanel = new JPanel( new GridBagLayout() );
		GridBagConstraints c = new GridBagConstraints();
		
		//search mode toggle button
		c.gridx = 0; c.gridy = 1; c.gridheight = 2;
		c.ipadx = 10;
		barcodeModeToggle = new JToggleButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/constructiondb2D.png")), true);
		barcodeModeToggle.setMaximumSize(new Dimension(30,60));
		barcodeModeToggle.setMinimumSize(new Dimension(30,60));
		barcodeModeToggle.setPreferredSize(new Dimension(30,60));
		barcodeModeToggle.setToolTipText("Search mode: by barcode if selected, by [object,type,version] otherwise");
		barcodeModeToggle.addActionListener(this);
		searchPanel.add(barcodeModeToggle, c);
		
		//search string text field
		c.gridx = 1; c.gridy = 1; c.gridheight = 2;
		searchField = new JTextField("", 20);
		searchField.setMaximumSize(new Dimension(150, 60));
		searchField.setMinimumSize(new Dimension(150, 60));
		searchField.setPreferredSize(new Dimension(150, 60));
		searchField.setToolTipText("Put barcode search string+ENTER [you can put alphanumerical data\n" +
				" combined if needed with * (=every character) and/or _(=character underscore to find in barcodes)]");
		searchField.setEditable(true);
		searchField.addActionListener(this);
		searchPanel.add(searchField, c);
		
		//selection button: new search just added to previous one if selected
		c.gridx = 2; c.gridy = 1; c.gridheight = 1;
		addToSearchToggle = new JToggleButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/add.png")), false);
		addToSearchToggle.setMaximumSize(new Dimension(30,30));
		addToSearchToggle.setMinimumSize(new Dimension(30,30));
		addToSearchToggle.setPreferredSize(new Dimension(30,30));
		addToSearchToggle.setToolTipText("Add to current search");
		searchPanel.add(addToSearchToggle, c);
		
		//reset button
		c.gridx = 2; c.gridy = 2; c.gridheight = 1;
		resetButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/back.png")));
		resetButton.setMaximumSize(new Dimension(30,30));
		resetButton.setMinimumSize(new Dimension(30,30));
		resetButton.setPreferredSize(new Dimension(30,30));
		resetButton.addActionListener(this);
		resetButton.setToolTipText("Reset Search and TreeViewer");
		searchPanel.add(resetButton, c);
		
		//selectAll button
		c.gridx = 3; c.gridy = 1; c.gridheight = 1;
		selectAllToggle = new JToggleButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/selectall.png")), false);
		selectAllToggle.setMaximumSize(new Dimension(30,30));
		selectAllToggle.setMinimumSize(new Dimension(30,30));
		selectAllToggle.setPreferredSize(new Dimension(30,30));
		selectAllToggle.setToolTipText("Select all");
		selectAllToggle.addActionListener(this);
		searchPanel.add(selectAllToggle, c);
		
		//expandAll button
		c.gridx = 3; c.gridy = 2; c.gridheight = 1;
		expandAllToggle = new JToggleButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/expandall.png")), false);
		expandAllToggle.setMaximumSize(new Dimension(30,30));
		expandAllToggle.setMinimumSize(new Dimension(30,30));
		expandAllToggle.setPreferredSize(new Dimension(30,30));
		expandAllToggle.setToolTipText("Expand all");
		expandAllToggle.addActionListener(this);
		searchPanel.add(expandAllToggle, c);

		
		//openSearch button
		c.gridx = 4; c.gridy = 1; c.gridheight = 1;
		openSearchButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/fileopen25.png")));
		openSearchButton.setMaximumSize(new Dimension(30,30));
		openSearchButton.setMinimumSize(new Dimension(30,30));
		openSearchButton.setPreferredSize(new Dimension(30,30));
		openSearchButton.setToolTipText("Open search from file");
		openSearchButton.addActionListener(this);
		searchPanel.add(openSearchButton, c);
		
		//saveSearch button
		c.gridx = 4; c.gridy = 2; c.gridheight = 1;
		saveSearchButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/save25.png")));
		saveSearchButton.setMaximumSize(new Dimension(30,30));
		saveSearchButton.setMinimumSize(new Dimension(30,30));
		saveSearchButton.setPreferredSize(new Dimension(30,30));
		saveSearchButton.setToolTipText("Store search in file");
		saveSearchButton.addActionListener(this);
		searchPanel.add(saveSearchButton, c);
		
		this.add(searchPanel, BorderLayout.NORTH);
		
		//creating the main panel, it will contain the tree view
		treePanel = new JPanel();
		treePanel.setLayout(new BorderLayout());
		
		//this is the tree view part
		treeTable = new CopyableTreeTable();
		
		//don't allow the user to collapse a branch while select all is active
		treeTable.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
				//NO-OP
			}
			
			// Collapsing would hide rows, and the table selection covers only visible rows, so
			// collapse is vetoed while select all is on.
			public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
				if( isSelectAllActive() )
					throw new ExpandVetoException(event);
				
			}
		});
		
		tableHeader = treeTable.getTableHeader();
        tableHeader.setBackground(new Color(225, 228, 230));
        tableHeader.setFont(new Font("sansserif", Font.BOLD, 11));
		headerTooltips = new HeaderTooltipListener();
		tableHeader.addMouseMotionListener(headerTooltips);
		
		//force a resync of the selection while select all is active
		treeSelectionListener = new TreeSelectionSyncListener();
		treeTable.addTreeSelectionListener(treeSelectionListener);
		
		//next steps add the panel where the tree view is contained
		treeScrollPane = new JScrollPane();
		treePanel.add(treeScrollPane, BorderLayout.CENTER);
		this.add(treePanel, BorderLayout.CENTER);
		
		//creating the panel that will contain the status icon and last action label
		JToolBar bar = new JToolBar();
		statusIcon = new JLabel();
		upToDateIcon = new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/uptodate.png"));
		warningIcon = new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/warning.png"));
		setUpToDate(true);
		bar.add(statusIcon);
		statusIcon.setIcon(upToDateIcon);
		statusIcon.setToolTipText("TreeViewer data are up to date");
		statusLabel = new JLabel("Generate the TreeView");
		statusLabel.setFont(new Font("sansserif", Font.PLAIN, 11));
		bar.add(statusLabel);
		bar.setMaximumSize(new Dimension(200, 40));
		bar.setMinimumSize(new Dimension(200, 40));
		bar.setPreferredSize(new Dimension(200, 40));
		bar.setFloatable(false);
		bar.setRollover(true);
		this.add(bar, BorderLayout.SOUTH);
		
		this.setPreferredSize(new Dimension(100,100));
	}
	
	
	public void addSearchListener(NoOpActionListener listener)
	{
		searchField.addActionListener(listener);
	}
	
	
	/**
	 * Returns the current tree table of this tree view.
	 * @return
	 */
	public JXTreeTable getTreeTable() {
		return treeTable;
	}


	/**
	 * Returns the complete SQL query to retrieve rows containing objects selected on the treetable.
	 * @return
	 */
	public String getQuery() {
		return query;
	}

	private void setQuery(String query) {
		this.query = query;
	}

	
	/**
	 * Change the status for the select all status.
	 * @param selectAllActive
	 */
	private void setSelectAllActive(boolean selectAllActive) {
		this.selectAllActive = selectAllActive;
	}

	/**
	 * Return the status of the select all feature.
	 * @return
	 */
	public boolean isSelectAllActive() {
		return this.selectAllActive;
	}

	/**
	 * Clears the tree and the current search data; the filters are kept if requested.
	 */
	private void resetSearch(boolean keepCurrent)
	{
		highlightColumn = 1;
        sqlObjectCondition = "";
        sqlCondition = "";
        treeData = null;
        treeModel = null;
        searchTerm = null;
        setSelectAllActive(false);
        selectAllToggle.setSelected(false);
        expandAllToggle.setSelected(false);
        
        // Keeping the filters lets the next search be ORed with the previous ones.
        if( !keepCurrent )
        {
        	assemblyFilters.clear();
        	objectFilters.clear();
        }
        // The empty model drops the old rows at once, and the null viewport makes updateStatus
        // show the "Generate the TreeView" prompt.
        treeTable.setTreeTableModel( new ObjectTreeModel(new ArrayList<ObjectNode>()) );
		treeScrollPane.setViewportView(null);
	}
	
	
	/**
	 * Returns the search string in a form suitable for the SQL language.
	 * @param searchText
	 * @param itsBarcode
	 * @return
	 */
	private String formatSearchText(String searchText, boolean itsBarcode)
	{
		if( itsBarcode )
		{
			// In LIKE an underscore matches any single character, so a literal underscore typed by
			// the user is escaped as \_. The conditions built in search() declare backslash as the
			// escape character. After that, * becomes the LIKE wildcard %. Example: AB_1* becomes
			// AB\_1%.
			if( searchText.contains("_") )
				searchText = searchText.replaceAll("_","\\\\_");
			if( searchText.contains("*") )
				searchText = searchText.replaceAll("\\*","%");
		}
		else
		{
			if( searchText.contains("*") )
				searchText = searchText.replaceAll("\\*","%");
			
			// isValidSearch has already required exactly three tokens separated by single spaces,
			// so indexes 0 to 2 exist. In this mode the result is kept in searchTerm, and search()
			// ignores the returned text.
			String[] splitted = searchText.split(" ");
			searchTerm = new ObjectTypeVersion<String, String, String>(splitted[0],splitted[1],splitted[2]);
		}
		return searchText;
	}
	
	
	/**
	 * Checks for validity the search string (alphanumerical data + jolly characters *,_ or blank space).
	 * @param searchText
	 * @param itsBarcode
	 * @return
	 */
	private boolean isValidSearch(String searchText, boolean itsBarcode)
	{
		try {
			// Barcode mode accepts one or more letters, digits, underscores or *. Object mode
			// needs exactly three such tokens without underscores, separated by single spaces,
			// e.g. "* * *".
			if( itsBarcode )
			{
				if( searchText.matches("[a-zA-Z0-9_\\*]+") )
					return true;
				else
					return false;
			}
			else
			{
				if( searchText.matches("[a-zA-Z0-9\\*]+ [a-zA-Z0-9\\*]+ [a-zA-Z0-9\\*]+") )
					return true;
				else
					return false;
			}
		}
		catch( PatternSyntaxException ex ) {
			System.err.println(ex.getMessage());
			return false;
		}
	}
	
	
	/**
	 * Checks that items on the tree are selected, in this case elaborates the subsequent SQL query. 
	 */
	public boolean buildSelectionQuery()
	{
		// Check that a search has been done
		if( treeTable.getRowCount() <= 0 )
		{
			showWarning("You must generate the object tree on the left panel (click enter in the search textfield to display all data).");
			return false;
		}
		
		selectedPaths = treeTable.getTreeSelectionModel().getSelectionPaths();
		
		// by default: select all if nothing is done
        if( (selectedPaths == null || selectedPaths.length <= 0) && !isSelectAllActive() )
        	selectAllToggle.doClick();
		
		if( isSelectAllActive() )
		{
			String subQuery = new String();
			// Select all ignores individual rows and rebuilds the condition from the search
			// filters. No filters, or an empty first filter, selects every object in
			// object_assembly. objectFilters is used because this subquery has no OA alias.
			if( objectFilters.size() > 0 && !objectFilters.get(0).isEmpty() )
			{
				subQuery = subQuery.concat("select object_id from object_assembly where "+objectFilters.get(0));
				for( int i=1; i<objectFilters.size(); i++ )
					subQuery = subQuery.concat(" or "+objectFilters.get(i));
			}
			
			String sqlCondition = new String();
			if( subQuery == null || subQuery.isEmpty() )
				sqlCondition = sqlCondition.concat(" OA.object_id in (select object_id from object_assembly)");
			else
				sqlCondition = sqlCondition.concat(" OA.object_id in ("+subQuery+")");
			
			setQuery(sqlCondition);
			return true;
		}
		
		//collect the selected barcodes
		ArrayList<String> listOfSelections = new ArrayList<String>();
		
		// Every selected path must end at a barcode leaf. A type or version node, or a "..."
		// summary leaf, aborts with an error and leaves the previous query unchanged.
		for( int i=0; i<selectedPaths.length; i++ )
		{
			Object lastObject = selectedPaths[i].getLastPathComponent();
			if( lastObject instanceof BarcodeNode )
			{
				String selectedBarcodeNode = ((BarcodeNode)lastObject).getName();
				
				//barcodes cut by ... cannot be selected
				if( selectedBarcodeNode.contains("...")  )
				{
					showError("Problem with the selected barcodelist");
					return false;
				}
				else
					listOfSelections.add(selectedBarcodeNode);
			}
			else
			{
				showError("Problem with the selected barcodelist");
				return false;
			}
		}
				
		String sqlCondition = new String();
		if( listOfSelections != null && listOfSelections.size()>0 )
		{
			// Example: selected A1 and B2 give " (OA.object_id='A1' or OA.object_id='B2')".
			sqlCondition = sqlCondition.concat(" (OA.object_id='"+listOfSelections.get(0)+"'");
			for( int i=1; i<listOfSelections.size(); i++ )
				sqlCondition = sqlCondition.concat(" or OA.object_id='"+listOfSelections.get(i)+"'");
			sqlCondition = sqlCondition.concat(")");
		}
		
		setQuery(sqlCondition);
		return true;
	}
	
	
	public void setWaitCursor(int cursorType)
	{
		searchField.setCursor(Cursor.getPredefinedCursor(cursorType));
		
		// look up the enclosing browser frame
		BrowserFrame browserFrame = null;
		// Walks up the parents to the nearest BrowserFrame. The panel must sit inside one, since
		// the last call uses it.
		Container parentBrowser = this.getParent();
		 
		while( parentBrowser != null && browserFrame == null )
		{
			if( parentBrowser instanceof BrowserFrame )
				browserFrame = ((BrowserFrame) parentBrowser);
			parentBrowser = parentBrowser.getParent();
		}
		
		(browserFrame).setCursor(Cursor.getPredefinedCursor(cursorType));
	}
	
	
	/**
	 * Reloads the data from the data base and regenerates the tree view.
	 */
	private void refreshTree()
	{
		// containerIds must be loaded before the tree data, because addBarcodeRows reads it to set
		// hasComponents.
		setWaitCursor(Cursor.WAIT_CURSOR);
		
		//1. read container_id and set the array
		loadContainerIds();
		
		//2. read the assembly and build the tree
		loadTreeData( buildTreeQuery(assemblyFilters), buildCountQuery(objectFilters) );
		
		//3. create the tree model and set it on the tree
		treeModel = new ObjectTreeModel(treeData);
		treeTable.setTreeTableModel(treeModel);
		treeTable.setRootVisible(false);
		treeTable.setRowHeight(25);
		// Renderers, tooltips and widths are set after setTreeTableModel, because replacing the
		// model recreates the table columns and drops per-column settings. columnTitles is indexed
		// by column and needs one entry per model column (3).
		treeTable.getColumnModel().getColumn(1).setCellRenderer(new YesNoCellRenderer("Faulty"));
        treeTable.getColumnModel().getColumn(2).setCellRenderer(new YesNoCellRenderer("Assembled"));
        for( int i=0; i<treeTable.getColumnCount(); i++ )
        {
            TableColumn column = treeTable.getColumnModel().getColumn(i);
            headerTooltips.setColumnTooltip(column, columnTitles[i]);
        }
		treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		treeTable.getColumnModel().getColumn(0).setMinWidth(220);
		treeTable.getColumnModel().getColumn(1).setMinWidth(20);
		treeTable.getColumnModel().getColumn(1).setMaxWidth(40);
		treeTable.getColumnModel().getColumn(2).setMinWidth(20);
		treeTable.getColumnModel().getColumn(2).setMaxWidth(40);
		
		//4. add highlighter: highlight in red the faulty objects (highlight column = 1 -> faulty)
	    YesHighlightPredicate predicate = new YesHighlightPredicate(highlightColumn);
	    treeTable.setHighlighters(new RedHighlighter(predicate));
	    
	    //5.Set the renderer for the nodes in the first column (the tree)
	    treeTable.setTreeCellRenderer(new NodeStatusRenderer());
	    
	    //6. refresh
	    treeScrollPane.setViewportView(treeTable);
		
		repaint();
		// Takes the latest action id as the new reference, so the status reads up to date right
		// after a regeneration.
		getRefresher().refreshOnce(this);
		setWaitCursor(Cursor.DEFAULT_CURSOR);
	}
	
	
	/**
	 * General search mechanism, it's a common part for all the types of search.
	 */
	private void search(boolean keepCurrent)
	{
		// Free the tree from the current data and set query data to empty
		resetSearch(keepCurrent);
		
		// Empty text discards all filters, even in add mode, and loads the full tree.
		if( searchField.getText() != null && !searchField.getText().equals("") )
		{
			if( barcodeModeToggle.isSelected() )
			{
				String searchText =  searchField.getText();
		
				if( !isValidSearch(searchText, true) )
				{
					showWarning("You are searching within barcodes, you must put only alphanumerical data\n" +
							" combined if needed with * (=every character) and/or _(=character underscore to find in barcodes)");
				}
				else
				{
					String newBarcodeToSearch = formatSearchText(searchText, true);
					
					// Used to assemble the first subquery, involving table object_assembly
					sqlObjectCondition = new String("(OA.object_id like '").concat(newBarcodeToSearch).concat("' escape '\\')");
					assemblyFilters.add(sqlObjectCondition);
					
					// Used to assemble the subquery for the selection box, involving table object_assembly without alias
					sqlCondition = new String("(object_id like '").concat(newBarcodeToSearch).concat("' escape '\\')");
					objectFilters.add(sqlCondition);
					
					refreshTree();
				}
			}
			else
			{			
				String searchObjectText =  searchField.getText();
				
				if( !isValidSearch(searchObjectText, false) )
				{
					showWarning("You are searching within object type and version, format: 'object type version'\n" +
							" you must put only alphanumerical data\n combined if needed with * (=every character). Ex: '* * *' ");
				}
				else
				{
					formatSearchText(searchObjectText, false);
					
					// Used to assemble the first subquery, involving table object_assembly
					sqlObjectCondition = new String("(OA.object like '").concat(searchTerm.getObject().toString()).concat("'");
					sqlObjectCondition = sqlObjectCondition.concat(" and OA.type like '").concat(searchTerm.getType().toString()).concat("'");
					sqlObjectCondition = sqlObjectCondition.concat(" and OA.version like '").concat(searchTerm.getVersion().toString()).concat("')");
					assemblyFilters.add(sqlObjectCondition);
					
					// Used to assemble the subquery for the selection box, involving table object_assembly without alias
					sqlCondition = new String("(object like '").concat(searchTerm.getObject().toString()).concat("'");
					sqlCondition = sqlCondition.concat(" and type like '").concat(searchTerm.getType().toString()).concat("'");
					sqlCondition = sqlCondition.concat(" and version like '").concat(searchTerm.getVersion().toString()).concat("')");
					objectFilters.add(sqlCondition);
					
					refreshTree();
				}
			}
		} // this.getText()
		else
		{
			assemblyFilters.clear();
			objectFilters.clear();
			refreshTree();
		}
	}


	/**
	 * Resets the search settings and the tree view.
	 */
	public void resetAll()
	{
		barcodeModeToggle.setSelected(true);
		addToSearchToggle.setSelected(false);
		searchField.setText("");
		resetSearch(false);
		
		statusIcon.setIcon(null);
		statusIcon.setToolTipText(null);
		statusLabel.setText("Generate the TreeView");
		
		repaint();
	}
	
	
	/**
	 * Handles the actions of the search panel buttons and of the search text field.
	 */
	public void actionPerformed(ActionEvent e) {
		
		if( e.getSource() == resetButton )
			resetAll();
		
		//expand all button
		if( e.getSource() == expandAllToggle )
		{
			if( expandAllToggle.isSelected() )
				treeTable.expandAll();
			else
			{
				// Select all is turned off first, because treeWillCollapse vetoes the collapse
				// while it is active.
				if( selectAllToggle.isSelected() )
					selectAllToggle.doClick();
				treeTable.collapseAll();
			}
		}
		
		//search field
		if( e.getSource() == searchField )
		{
			//search
			search(addToSearchToggle.isSelected());
			// resetSearch has just unselected this toggle, so the click selects it and expands the
			// new tree.
			expandAllToggle.doClick();
		}
		
		//select all toggle button
		if( e.getSource() == selectAllToggle )
		{
			if( selectAllToggle.isSelected() )
			{
				setSelectAllActive(true);
				// Expand happens before selectAll because selectAll covers only existing rows, and
				// children of collapsed nodes have none. setSelected syncs the expand toggle
				// without firing its action.
				treeTable.clearSelection();
				treeTable.expandAll();
			    if( treeTable.getRowCount() > 0 )
			    	treeTable.selectAll();
			    expandAllToggle.setSelected(true);
			}
			else
			{
				setSelectAllActive(false);
		    	treeTable.clearSelection();
			}
		}
		
		//mode for the search (info pop up tool tip)
		if( e.getSource() == barcodeModeToggle )
			if( barcodeModeToggle.isSelected() )
				searchField.setToolTipText("Put barcode search string+ENTER [you can put alphanumerical data\n" +
						" combined if needed with * (=every character) and/or _(=character underscore to find in barcodes)]");
			else
				searchField.setToolTipText("Put [object,type,version] search string+ENTER  [you can put alphanumerical data\n" +
						" combined if needed with * (=every character)]");
		
		//read search
		if( e.getSource() == openSearchButton )
			loadSearch();
		
		//save search
		if( e.getSource() == saveSearchButton )
			saveSearch();
	}
	
	/** Save current search in a file **/
	private void saveSearch(){
		try{
			FileWriter fw;
			
			//check if working directory not yet defined
			if(CenterPrefs.WORKING_DIR.equals("**")){
				JOptionPane.showMessageDialog(null,"Working directory not yet defined, please choose one in Preferences panel.");
				return;
			}
			
			//check if searchFile directory exists otherwise creates it
			File dir = new File(CenterPrefs.WORKING_DIR+File.separator+"searchFiles");
			// mkdir creates only the last level, so WORKING_DIR itself has to exist.
			if(!dir.exists())
				dir.mkdir();
			
			//create file chooser
			JFileChooser fc = new JFileChooser(CenterPrefs.WORKING_DIR+File.separator+"searchFiles");
			fc.setFileFilter(new TxtFileFilter());
			int returnVal = fc.showSaveDialog(SearchTreePanel.this);
			if(returnVal == JFileChooser.APPROVE_OPTION){
				String fileName = fc.getSelectedFile().toString();
				fw = new FileWriter(fileName);
				PrintWriter pw = new PrintWriter(new BufferedWriter(fw));
				pw.println("Search filter list:");
				// Only assemblyFilters is written, as one line after the header; loadSearch
				// derives objectFilters from it.
				pw.println(assemblyFilters.toString());
				pw.close();
			}
		}catch(java.io.IOException ioe){
			showError("File input/output problems");
		}				
	}
	
	/** Load saved search **/
	private void loadSearch(){
		try{
			FileReader fr;
			//check if working directory not yet defined
			if(CenterPrefs.WORKING_DIR.equals("**")){
				JOptionPane.showMessageDialog(null,"Working directory not yet defined, please choose one in Preferences panel.");
				return;
			}
			
			
			//create file chooser
			JFileChooser fc = new JFileChooser(CenterPrefs.WORKING_DIR+File.separator+"searchFiles");
			fc.setFileFilter(new TxtFileFilter());
			int returnVal = fc.showOpenDialog(SearchTreePanel.this);
			if(returnVal == JFileChooser.APPROVE_OPTION){
				String fileName = fc.getSelectedFile().toString();
				fr = new FileReader(fileName);
				BufferedReader br = new BufferedReader(fr);
				// The first line must be exactly the header written by saveSearch.
				if(!"Search filter list:".equals(br.readLine())){
					showWarning("The file doesn't contain the requested search informations");
					return;
				}
				String filterList = br.readLine();
				if(filterList != null && filterList.startsWith("[") && filterList.endsWith("]")){
					filterList  = filterList.replace("[","");
					filterList = filterList.replace("]", "");
					// The line is ArrayList.toString output, e.g. "[f1, f2]", so every element
					// after the first keeps a leading space. isSavedFilter trims only for its
					// check. Splitting on commas works because neither filter shape contains a
					// comma.
					String[] aFL = filterList.split(",");
					for(int i=0;i<aFL.length;i++){
						if(!isSavedFilter(aFL[i])){
							showWarning("The file doesn't contain the requested search informations.");
							return;
						}
					}
					boolean isToKeep = addToSearchToggle.isSelected();
					if(!isToKeep)
						searchField.setText("");
					// This must run before the loaded filters are added. With the add toggle off
					// it clears both lists; with it on, the loaded filters are appended to the
					// current ones.
					resetSearch(isToKeep);
					for(int i=0;i<aFL.length;i++){
						assemblyFilters.add(aFL[i]);
					}
					// objectFilters is rebuilt from the same text by dropping the OA. alias,
					// matching what search() builds for the unaliased table.
					String objectFilterList = filterList.replace("OA.", "");
					ArrayList<String> oFL = null;
					String[] oFLt = objectFilterList.split(",");
					for(int i=0;i<oFLt.length;i++){
						objectFilters.add(oFLt[i]);
					}
					
					refreshTree();
					expandAllToggle.doClick();
					
					fr.close();
				}
				else{
					showWarning("The file doesn't contain the requested search informations.");
					return;
				}
					
			}
			
		}catch(java.io.IOException ioe){
			showError("File input/output problems");
			return;
		}				
	}
	
	/**
	 * Checks that a filter read from a search file has the form of the filters built by the search.
	 */
	private boolean isSavedFilter(String filter){
		String f = filter.trim();
		if(f.isEmpty())
			return true;
		String value = "[a-zA-Z0-9%]+";
		// Accepts only the two shapes search() produces: a barcode filter with escaped
		// underscores, or an object/type/version triple of alphanumerics and %. A blank entry
		// passes, and an exact empty entry later means no filter in buildTreeQuery.
		return f.matches("\\(OA\\.object_id like '[a-zA-Z0-9%\\\\_]+' escape '\\\\'\\)")
				|| f.matches("\\(OA\\.object like '"+value+"' and OA\\.type like '"+value+
						"' and OA\\.version like '"+value+"'\\)");
	}
	
	/** To easily build the full query for the selection of objects */
	private String buildTreeQuery(ArrayList<String> filterList){
		String query = new String();
		// No filters, or an empty string among them (e.g. from a loaded "[]"), means no
		// restriction, and the whole tree is loaded. Filters are joined with OR, so each added
		// search widens the result. The history subquery keeps only the row with the highest
		// history_id per object_id, so faulty reflects the latest history entry.
		if(!filterList.isEmpty() && !filterList.contains("")){
			for(int i=0;i<filterList.size();i++){
				if(i==0){
					query = query.concat("select OA.object_id, OA.object,OA.type," +
							"OA.version,OA.container_id, " +
							"OD.isacable,H.faulty from object_assembly OA, object_description OD,history H " +
							"where OA.object=OD.object and \nOA.type=OD.type and " +
							"OA.version=OD.version and H.object_id=OA.object_id and " +
							"H.history_id in (select max(history_id) as history_id from " +
							"history group by object_id) and (").concat(filterList.get(i));
				} else{
					query = query.concat(" OR "+filterList.get(i));
				}
			}
			query = query.concat(") order by object,type,version,object_id");			
		} else {
			query = "select OA.object_id, OA.object,OA.type,OA.version,OA.container_id," +
					" OD.isacable,H.faulty from object_assembly OA, object_description OD,history H" +
					" where OA.object=OD.object and \nOA.type=OD.type and OA.version=OD.version and" +
					" H.object_id=OA.object_id and H.history_id in (select max(history_id) as history_id " +
					"from history group by object_id) order by OA.object,OA.type,OA.version,OA.object_id";

		}
		
		return query;
	}
	
	
	private String buildCountQuery(ArrayList<String> filterList) {
		String query = new String();
		// Gives the distinct (object, type, version) triples that become tree levels 0 to 2. It
		// must use the same filters as buildTreeQuery, without the OA alias, so that each triple
		// has its barcode rows. A triple without rows ends up as a version node with no barcodes.
		if(!filterList.isEmpty() && !filterList.contains("")) {
			for(int i=0; i<filterList.size(); i++) {
				if( i == 0 )
					query = query.concat("select object,type, version from object_assembly where ").concat(filterList.get(i));
				else
					query = query.concat(" OR "+filterList.get(i));
			}
			query = query.concat(" group by (object,type, version) order by object,type,version");
		}
		else
			query = "select object,type, version from object_assembly group by (object,type, version) order by object,type,version";
		return query;
	}
	

	/**
	 * Load all the container ids existing on db into the list of container ids.
	 * { SELECT UNIQUE(container_id) FROM object_assembly WHERE container_id IS NOT NULL }
	 */
	private void loadContainerIds()
	{		
		DBConnection db = DBConnection.getConnection();
		containerIds = new ArrayList<String>();
		
		Vector containerIdsListVect = db.query("select unique(container_id) from object_assembly where container_id is not null");
		
		if( containerIdsListVect != null && containerIdsListVect.size() > 0 )
			for( int i=0; i<containerIdsListVect.size(); i++ )
			{
				Vector tupla = (Vector) containerIdsListVect.elementAt(i);
				String containerId = new String((String)tupla.elementAt(0));
				containerIds.add(containerId);
			}
	}
	
	
	/**
	 * Builds the four-level tree. queryRowData supplies one row per barcode, and queryTreeLevels
	 * supplies the triples for the upper levels. Each level is deduplicated and sorted
	 * alphabetically.
	 */
	private void loadTreeData(String queryRowData, String queryTreeLevels)
	{
		treeData = new ArrayList<ObjectNode>();
		
		DBConnection db = DBConnection.getConnection();
		RowData tuplaRowData;
		ArrayList<RowData> listRowData = new ArrayList<RowData>();
		
		Vector vectRowData = db.query(queryRowData);
		
		if( vectRowData != null && vectRowData.size() > 0 )
			for( int i=0; i<vectRowData.size(); i++ )
			{
				Vector tupla = (Vector)vectRowData.elementAt(i);
				tuplaRowData = new RowData(
						tupla.elementAt(0), 
					tupla.elementAt(1), 
					tupla.elementAt(2), 
					tupla.elementAt(3), 
					tupla.elementAt(4), 
					tupla.elementAt(5), 
					tupla.elementAt(6));
				listRowData.add(tuplaRowData);
			}
		
		
		//treeLevels
		ObjectTypeVersion<String, String, String> tuplaTreeLevels;
		ArrayList<ObjectTypeVersion> listTreeLevels = new ArrayList<ObjectTypeVersion>();
		ArrayList<String> listObjectsForSorting = new ArrayList<String>();
		
		Vector vectTreeLevels = db.query(queryTreeLevels);
		
		if( vectTreeLevels != null && vectTreeLevels.size() > 0 )
			for( int i=0; i<vectTreeLevels.size(); i++ )
			{
				Vector tupla = (Vector)vectTreeLevels.elementAt(i);
				String object = (String)tupla.elementAt(0).toString();
				String type = (String)tupla.elementAt(1).toString();
				String version = (String)tupla.elementAt(2).toString();
				tuplaTreeLevels = new ObjectTypeVersion(object, type, version);
				listTreeLevels.add(tuplaTreeLevels);
				listObjectsForSorting.add(object);
			}
		
		//compress the element list to have unique items
		HashSet hs = new HashSet(listObjectsForSorting);
		listObjectsForSorting.clear();
		listObjectsForSorting.addAll(hs); 
		Collections.sort(listObjectsForSorting);
		
		//OBJECT 0 LEVEL -------------------------------------------------------------------------------
		for( int i=0; i<listObjectsForSorting.size(); i++ )
		{
			String currentObject = new String(listObjectsForSorting.get(i));
			ArrayList<TypeNode> currentListingObjectTypes = new ArrayList<TypeNode>();
			
			ArrayList<String> listTypesForSorting = new ArrayList<String>();
			
			//TYPE 1 LEVEL -------------------------------------------------------------------------------
			for( int j=0; j<listTreeLevels.size(); j++ )
			{
				ObjectTypeVersion<String, String, String> castedTupla = listTreeLevels.get(j);
				if( ((String) castedTupla.getObject()).compareTo(currentObject) == 0 )
				{
					listTypesForSorting.add((String)castedTupla.getType());
				}
			}
			HashSet hst = new HashSet(listTypesForSorting);
			listTypesForSorting.clear();
			listTypesForSorting.addAll(hst); 
			Collections.sort(listTypesForSorting);
			
			for( int j=0; j<listTypesForSorting.size(); j++ )
			{
				String currentType = new String(listTypesForSorting.get(j));
				ArrayList<VersionNode> currentListingTypeVersions = new ArrayList<VersionNode>();
				
				ArrayList<String> listVersionsForSorting = new ArrayList<String>();
				
				//VERSION 2 LEVEL -------------------------------------------------------------------------------
				for( int k=0; k<listTreeLevels.size(); k++ )
				{
					ObjectTypeVersion<String, String, String> castedTupla = listTreeLevels.get(k);
					if( ((String) castedTupla.getObject()).compareTo(currentObject) == 0 &&
							((String) castedTupla.getType()).compareTo(currentType) == 0  )
					{
						listVersionsForSorting.add((String)castedTupla.getVersion());
					}
				}
				
				HashSet hsv = new HashSet(listVersionsForSorting);
				listVersionsForSorting.clear();
				listVersionsForSorting.addAll(hsv); 
				Collections.sort(listVersionsForSorting);

				for( int k=0; k<listVersionsForSorting.size(); k++ )
				{
					String currentVersion = new String(listVersionsForSorting.get(k));
					ArrayList<BarcodeNode> currentListingVersionBarcodes = new ArrayList<BarcodeNode>();
					
					//BARCODE 3 LEVEL (LEAF) -------------------------------------------------------------------------------
					//check that the amount of barcodes in this box is not too much
					int totRows = 0;
					for( int p=0; p<listRowData.size(); p++ )
					{
						RowData vectTupla = listRowData.get(p);
						if( ((String) vectTupla.getObject()).compareTo(currentObject) == 0 &&
							((String) vectTupla.getType()).compareTo(currentType) == 0 &&
							((String) vectTupla.getVersion()).compareTo(currentVersion) == 0	)
							totRows++;
					}
					// With maxBarcodesPerGroup at 100, 250 matching rows give one real barcode
					// leaf plus a leaf named "...249 BARCODES". Exactly 100 rows are all listed.
					// The "..." in the summary name is how buildSelectionQuery and
					// NodeStatusRenderer refuse to select it.
					if( totRows > maxBarcodesPerGroup )
					{
						 //one that will be shown
						for( int p=0; p<listRowData.size() && currentListingVersionBarcodes.size()<1; p++ )
						{
							RowData vectTupla = listRowData.get(p);
							addBarcodeRows(currentObject, currentType, currentVersion, vectTupla, currentListingVersionBarcodes);
						}
						//BarcodeNode too many barcodes
						String threeDots = new String("..."+(totRows-1)+" BARCODES");
						currentListingVersionBarcodes.add(new BarcodeNode(threeDots, "", "", ""));
					}
					else //otherwise add all of them
					{
						for( int p=0; p<listRowData.size(); p++ )
						{
							RowData vectTupla = listRowData.get(p);
							addBarcodeRows(currentObject, currentType, currentVersion, vectTupla, currentListingVersionBarcodes);
						}
					}
					//on the end, add this subtree to the upper node
		            VersionNode version = new VersionNode(currentVersion, currentListingVersionBarcodes);
		            currentListingTypeVersions.add(version);
				} // version
				
				//on the end, add this subtree to the upper node
				TypeNode current_type = new TypeNode(currentType, currentListingTypeVersions);
				currentListingObjectTypes.add(current_type);
			} // type
			
			//on the end, add this subtree to the upper node
			ObjectNode current_object = new ObjectNode(currentObject, currentListingObjectTypes);
			treeData.add(current_object);
		} // object
				
	}
	
	
	private void addBarcodeRows(String currentObject, String currentType, String currentVersion, 
			RowData vectTupla, ArrayList<BarcodeNode> currentListingVersionBarcodes) 
	{
		if( ((String) vectTupla.getObject()).compareTo(currentObject) == 0 &&
			((String) vectTupla.getType()).compareTo(currentType) == 0 &&
			((String) vectTupla.getVersion()).compareTo(currentVersion) == 0	)
			{
				String currentBarcode = (String)vectTupla.getObjectId();
				
				String currentFaulty;
				// "F" is the only value read as not faulty; any other value shows as Yes.
				if( ((String)vectTupla.getFaulty()).compareTo("F") == 0 )
					currentFaulty = new String("No");
				else
					currentFaulty = new String("Yes");
				
				String currentHasComponents;
				// A barcode that appears as some row's container_id is shown as having components.
				if( containerIds.contains(currentBarcode) )
					currentHasComponents = new String("Yes");
				else
					currentHasComponents = new String("No");
				
				String currentCItem = (String)vectTupla.getContainerId();
				String currentIsAssembled;
				// A null, empty or literal "null" container_id counts as not assembled.
				if( currentCItem == null || currentCItem.compareTo("null") == 0 || currentCItem.compareTo("") == 0)
					currentIsAssembled = new String("No");
				else
					currentIsAssembled = new String("Yes");
				
				BarcodeNode tree_barcode = new BarcodeNode(currentBarcode, currentFaulty, currentHasComponents, currentIsAssembled);
				currentListingVersionBarcodes.add(tree_barcode);
			}
	}
	
	
	public void showError(String errorMex){
		JOptionPane.showMessageDialog(null, errorMex, "Error", JOptionPane.ERROR_MESSAGE);
	}
	
	public void showWarning(String warningMex){
		JOptionPane.showMessageDialog(SearchTreePanel.this,warningMex,"Warning",JOptionPane.WARNING_MESSAGE);
	}
	
	public void showInfo(String infoMex){
		JOptionPane.showMessageDialog(SearchTreePanel.this,infoMex,"Information",JOptionPane.INFORMATION_MESSAGE);
	}
	
	
	/**
	 * BarcodeNode: class used to contain information for each single leaf (TreeNode) of the tree representation.
	 * From here: object --> type --> versions --> barcodes (cable, labels)
	 */
	public class BarcodeNode
	{
		
		private String name;
		private String hasComponents;
		private String faulty;
		private String assembled;

	    public BarcodeNode(String name, String faulty, String hasComponents, String assembled)
	    {
	        this.name = name;
	        this.faulty = faulty;
	        this.hasComponents = hasComponents;
	        this.assembled = assembled;
	    }

	    public String toString() {
	        return name;
	    }

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getFaulty() {
			return faulty;
		}

		public void setFaulty(String faulty) {
			this.faulty = faulty;
		}

		public String getHasComponents() {
			return hasComponents;
		}

		public void setHasComponents(String hasComponents) {
			this.hasComponents = hasComponents;
		}

		public String getAssembled() {
			return assembled;
		}

		public void setAssembled(String assembled) {
			this.assembled = assembled;
		}

	}
	
	/**
	 * Version level of the tree, containing the barcodes.
	 */
	public class VersionNode 
	{
		
		private String name;
		private ArrayList<BarcodeNode> barcodes;
		
	    public VersionNode(String name, ArrayList<BarcodeNode> barcodes)
	    {
	        this.name = name;
	        this.barcodes = barcodes;
	    }

	    public String toString() {
	        return name;
	    }

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ArrayList<BarcodeNode> getBarcodes() {
			return barcodes;
		}

		public void setBarcodes(ArrayList<BarcodeNode> barcodes) {
			this.barcodes = barcodes;
		}
	    
	}
	
	/**
	 * Type level of the tree, containing the versions.
	 */
	public class TypeNode
	{
		
		private String name;
		private ArrayList<VersionNode> versions;
		
	    public TypeNode(String name, ArrayList<VersionNode> versions)
	    {
	        this.name = name;
	        this.versions = versions;
	    }

	    public String toString() {
	        return name;
	    }

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ArrayList<VersionNode> getVersions() {
			return versions;
		}

		public void setVersions(ArrayList<VersionNode> versions) {
			this.versions = versions;
		}
		
	}
	
	
	/**
	 * This class represents a row of the tree, therefore is the tree representation.
	 * The initial node is an object node.
	 * From here: object --> type --> version --> barcode(cable, label)
	 */
	public class ObjectNode
	{	
		private String name;
		private ArrayList<TypeNode> types;
		
	    public ObjectNode(String name, ArrayList<TypeNode> types)
	    {
	        this.name = name;
	        this.types = types;
	    }

	    public String toString() {
	        return name;
	    }

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ArrayList<TypeNode> getTypes() {
			return types;
		}

		public void setTypes(ArrayList<TypeNode> types) {
			this.types = types;
		}
		
	}
	
	
	/**
	 * Tree table model over the object --> type --> version --> barcode structure.
	 */
	public class ObjectTreeModel extends AbstractTreeTableModel
	{

	  private String[] columnNames = {"Object", "Flty", "Ass."};
	  private ArrayList<ObjectNode> rootObjects;
	  
	  /**
	   * The root is a plain Object. getChildCount and getChild treat any node that is not one of
	   * the four node classes as the root.
	   */
	  public ObjectTreeModel(ArrayList<ObjectNode> treeRootList)
	  {
	    super(new Object());
	    rootObjects = treeRootList;
	  }

	  public int getColumnCount() {
	    return columnNames.length;
	  }

	  public String getColumnName(int column) {
	    return columnNames[column];
	  }

	  public boolean isCellEditable(Object node, int column){
	    return false;
	  }

	  public boolean isLeaf(Object node) {
	    return (node instanceof BarcodeNode);
	  }

	  public int getChildCount(Object node) {
		  if( node instanceof ObjectNode )
			  return ((ObjectNode)node).getTypes().size();
		  else if( node instanceof TypeNode )
			  return ((TypeNode)node).getVersions().size();
		  else if( node instanceof VersionNode )
			  return ((VersionNode)node).getBarcodes().size();
		  else
			  return rootObjects.size();
	  }

	  public Object getChild(Object node, int i) {
		  if( node instanceof ObjectNode )
			  return ((ObjectNode)node).getTypes().get(i);
		  else if( node instanceof TypeNode )
			  return ((TypeNode)node).getVersions().get(i);
		  else if( node instanceof VersionNode )
			  return ((VersionNode)node).getBarcodes().get(i);
		  else
			  return rootObjects.get(i);
	  }

	  public int getIndexOfChild(Object parent, Object child)
	  {
		  if( parent instanceof ObjectNode )
		  {
			  ObjectNode castedParent = (ObjectNode)parent;
			  TypeNode castedChild = (TypeNode)child;
			  return castedParent.getTypes().indexOf(castedChild);
		  }
		  else if( parent instanceof TypeNode )
		  {
			  TypeNode castedParent = (TypeNode)parent;
			  VersionNode castedChild = (VersionNode)child;
			  return castedParent.getVersions().indexOf(castedChild);
		  }
		  else if( parent instanceof VersionNode )
		  {
			  VersionNode castedParent = (VersionNode)parent;
			  BarcodeNode castedChild = (BarcodeNode)child;
			  return castedParent.getBarcodes().indexOf(castedChild);
		  }
		  else
			  return -1;
	  }

	  /**
	   * Here we choose different element values depending on the follow parameters:
	   * - is the current node a column 0 or not?
	   * - is the current node a Object, Type, Version, or Barcode?
	   * Thus based on these cases we return the corresponding stored value. 
	   */
	  public Object getValueAt(Object node, int column)
	  {
		  // Only barcode leaves have values in columns 1 and 2. Other nodes return null and get no
		  // icon.
		  if( node instanceof ObjectNode )
		  {
			  ObjectNode castedNode = (ObjectNode)node;
			  switch( column )
			  {
				case 0:
					return castedNode.getName();
				default:
					break;
			  }
		  }
		  else if( node instanceof TypeNode )
		  {
			  TypeNode castedNode = (TypeNode)node;
			  switch( column )
			  {
				case 0:
        	 		return castedNode.getName();
        	 	default:
        	 		break;
			  }
		  }
		  else if( node instanceof VersionNode )
		  {
			  VersionNode castedNode = (VersionNode)node;
			  switch( column )
			  {
				case 0:
					return castedNode.getName();
				default:
					break;
			  }
            
		  }
		  else if( node instanceof BarcodeNode )
		  {
			  BarcodeNode castedNode = (BarcodeNode)node;
			  switch( column )
			  {
				case 0:
					return castedNode.getName();
				case 1:
					return castedNode.getFaulty();
				case 2:
					return castedNode.getAssembled();
				default:
					break;
			  }
		  }
		  else
			  return null;
		  
		  return null;
	  }

	  /**
	   * Here we set different element values depending on the follow parameters:
	   * - is the current node a column 0 or not?
	   * - is the current node a Object, Type, Version, or Barcode?
	   * Thus based on these cases we set the corresponding stored value. 
	   */
	  public void setValueAt(Object aValue, Object node, int column)
	  {
		  String strValue = (String) aValue;
		  if( node instanceof ObjectNode )
		  {
			  ObjectNode castedNode = (ObjectNode)node;
			  switch( column )
			  {
				case 0:
					castedNode.setName(strValue);
					break;
				default:
					break;
			  }
		  }
		  else if( node instanceof TypeNode )
		  {
			  TypeNode castedNode = (TypeNode)node;
			  switch( column )
			  {
				case 0:
					castedNode.setName(strValue);
					break;
				default:
					break;
			  }
		  }
		  else if( node instanceof VersionNode )
		  {
			  VersionNode castedNode = (VersionNode)node;
			  switch( column )
			  {
				case 0:
					castedNode.setName(strValue);
					break;
				default:
					break;
			  }
            
		  }
		  else if( node instanceof BarcodeNode )
		  {
			  BarcodeNode castedNode = (BarcodeNode)node;
			  switch( column )
			  {
				case 0:
					castedNode.setName(strValue);
					break;
				case 1:
					castedNode.setFaulty(strValue);
					break;
				case 2:
					castedNode.setAssembled(strValue);
					break;
				default:
					break;
			  }
		  }
	  }

	}
	
	
	/**
	 * Values of one tree query row in select order: object_id, object, type, version,
	 * container_id, isacable, faulty. Callers cast them to String.
	 */
	public class RowData<T,U,V,W,X,Y,Z>{
		T objectId;
		U object;
		V type;
		W version;
		X containerId;
		Y isAcable;
		Z faulty;
		
		RowData(T o, U obj, V t, W v, X c, Y iA, Z f){
			objectId = o;
			object = obj;
			type = t;
			version = v;
			containerId = c;
			isAcable = iA;
			faulty = f;
		}
		
		/**
		 * @return the objectId
		 */
		T getObjectId() {
			return objectId;
		}

		/**
		 * @return the object
		 */
		U getObject() {
			return object;
		}

		/**
		 * @return the type
		 */
		V getType() {
			return type;
		}

		/**
		 * @return the version
		 */
		W getVersion() {
			return version;
		}

		/**
		 * @return the containerId
		 */
		X getContainerId() {
			return containerId;
		}

		/**
		 * @return the isAcable
		 */
		Y getIsAcable() {
			return isAcable;
		}

		/**
		 * @return the faulty
		 */
		Z getFaulty() {
			return faulty;
		}
	}
	
	/**
	 * Class used to store the triple (object, type, version) that are shown in tree levels 0, 1, 2 for the
	 * tree table generated for the search. In this class the set of triples (not barcodes) to be shown are kept 
	 * in order to generate the ObjectNode structure for the tree.
	 */
	public class ObjectTypeVersion<T,U,V>
	{
		T object;
		U type;
		V version;
		
		ObjectTypeVersion(T o, U t, V v)
		{
			object = o;
			type = t;
			version = v;
		}

		T getObject() {
			return object;
		}

		U getType() {
			return type;
		}

		V getVersion() {
			return version;
		}
		
	}
	
	/**
	 * File filter to be used for opening and saving search settings.
	 */
	private class TxtFileFilter extends FileFilter
	{

		public boolean accept(File f) {
			if(f.isDirectory())
				return true;
		
			String extension = getExtension(f);
			if( extension != null )
				{
					if( extension.equals("txt") )	//it's this filter
							return true;
					else
							return false;
				}
			return false;
		}
		
		public String getDescription() {
			return "txt files (.txt)";
		}
		
		public String getExtension(File f) {
			String ext = null;
			if( f != null )
			{
				String s = f.getName();
				int i = s.lastIndexOf('.');
				// Example: "a.TXT" gives "txt", while ".txt" and "a." give null and are rejected.
				// Directories are always shown.
				if( (i > 0) && (i < s.length()-1) )
				{
					ext = s.substring(i+1).toLowerCase();
				}
			}
			return ext;
		}
	}
	
	
	/**
	 * Cell renderer used for the cells of columns 1 and 2 (is the element faulty?
	 * is the element assembled?) to put an icon based on Yes or No string.
	 * The icon used for true and false values are in two columns, namely Faulty and Assembled.
	 */
	private class YesNoCellRenderer extends DefaultTableCellRenderer {

		private String columnType;
		
		public YesNoCellRenderer(String columnType_)
		{
			columnType = columnType_;
		}
		
        public Component getTableCellRendererComponent(JTable table,
           Object value, boolean isSelected, boolean hasFocus, int row, int column) {
       
        	Component c = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column  );
            
        	JLabel renderer = (JLabel)c;
            
            if(value != null)
            {	
            	String mainString = value.toString();
            	String iconFileName = new String("");
            	if( columnType.equalsIgnoreCase("Faulty") )
            	{
                	if( mainString.compareTo("Yes") == 0 )
                		iconFileName = new String("cross.png");
                	if( mainString.compareTo("No") == 0 )
                		iconFileName = new String("tick.png");
            	}
            	if( columnType.equalsIgnoreCase("Assembled") )
            	{
                	if( mainString.compareTo("Yes") == 0 )
                		iconFileName = new String("IsAssembled.png");
                	if( mainString.compareTo("No") == 0 )
                		iconFileName = new String("SimpleComponent.png");
            	}
                renderer.setIcon(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/"+iconFileName)));
                renderer.setToolTipText(mainString);
            }
            else
            	renderer.setIcon(null);
            
            renderer.setOpaque(true);
            
            Color bgColor = UIManager.getColor("Tree.selectionBackground");
            renderer.setBackground(isSelected ? bgColor : Color.white);
            // The text is blanked so only the icon shows, and the Yes/No value stays available as
            // the tooltip.
            renderer.setText(" ");
            renderer.setHorizontalTextPosition( SwingConstants.LEADING );

            return( c );
        }
	} 
	
	
	/**
	 * This class is used to assign icons to the leaves in the tree view. In particular it will
	 * assign a standard icon to non barcode elements, and two icons for two classes of barcodes: object
	 * with sons and without sons.
	 *
	 *
	 */
	private class NodeStatusRenderer extends DefaultTreeCellRenderer
	{
		public NodeStatusRenderer()
		{
		}
		
		public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus )
		{
			Component c = super.getTreeCellRendererComponent( tree, value, selected, expanded, leaf, row, hasFocus  );
			
			JLabel renderer = (JLabel) c;
			if(leaf)	//for leaf simply choose icon based on "Has components" value
			{
				if( value instanceof BarcodeNode )
				{
					BarcodeNode castedValue = (BarcodeNode)value;
					if( castedValue.getHasComponents().compareTo("Yes") == 0 )	
						renderer.setIcon(new ImageIcon(
								ClassLoader.getSystemResource("solmerio/icons/HasComponents.png")));
					else if( castedValue.getHasComponents().compareTo("No") == 0 )
						renderer.setIcon(new ImageIcon(
								ClassLoader.getSystemResource("solmerio/icons/SimpleComponent.png")));
					if( castedValue.getName().contains("...") )
					{
						renderer.setIcon(new ImageIcon(
								ClassLoader.getSystemResource("solmerio/icons/more.png")));
						// During manual selection only real barcode leaves stay selected; "..."
						// leaves and inner nodes are removed as they are painted.
						if( selected && !isSelectAllActive() )
							tree.removeSelectionPath(tree.getPathForRow(row));
					}
				}
			}
			else if( selected && !isSelectAllActive() )
				tree.removeSelectionPath(tree.getPathForRow(row));
			// More than maxManualSelections (30) selected rows clears the whole selection, e.g. on
			// the 31st pick.
			if( selected && !isSelectAllActive() )
			{
				int amount = tree.getSelectionCount();
				if( amount > maxManualSelections )
				{
					System.out.println("Number of manual selections ("+amount+") is higher than the fixed limit ("+
							maxManualSelections+"): the selection is cancelled");
					tree.clearSelection();
				}
			}
				
			return c;
		}
	}
	
	
	/**
	 * This highlighter paints in red the foreground of the cells accepted by its predicate.
	 *
	 *
	 */
	private static class RedHighlighter extends AbstractHighlighter 
	{
		
        public RedHighlighter(HighlightPredicate predicate) 
        {
            super(predicate);
        }

        /**
         * {@inheritDoc}
         */
        protected Component doHighlight(Component component, ComponentAdapter adapter) 
        {
            component.setForeground(Color.RED);
            return component;
        }
        
    }
	
	
	/**
	 * Class used to verify that the "Yes" value is the one kept in the given column. If it is so 
	 * return true, thus activate the red highlighter.
	 *
	 *
	 */
	private class YesHighlightPredicate implements HighlightPredicate 
	{
		int column;
		
        YesHighlightPredicate(int column) 
        {
            this.column = column;
        }

        public boolean isHighlighted(Component renderer,  ComponentAdapter adapter) 
        {
            return isYes(adapter.getValue(column));
        }

        private boolean isYes(Object object) 
        {
            if (!(object instanceof String))
                return false;
            String mainString = object.toString();
            if( mainString.compareTo("Yes") == 0 )
            	return true;
            else 
            	return false;
        }
    }
	
	
	/**
	 * In order to permit the selection copy text from barcode inside a node and rightclick of the mouse 
	 * put a menu with copy option.
	 */
	public class CopyableTreeTable extends JXTreeTable implements ActionListener
	{
	     JPopupMenu popupMenu;
	     JMenuItem copyMenuItem;
	     String copyText = null;
	    public CopyableTreeTable()
	    {
	        popupMenu = new JPopupMenu();
	        copyMenuItem = new JMenuItem( "Copy to clipboard" );
	        copyMenuItem.addActionListener( this );
	        copyMenuItem.setActionCommand( "copytoclip" );
	        popupMenu.add( copyMenuItem );
	        popupMenu.setOpaque( true );
	        popupMenu.setLightWeightPopupEnabled( true );
	        this.addMouseListener( new MouseAdapter()
	        {
	            public void mouseReleased( MouseEvent e )
	            {
	                // The popup trigger comes on press on some platforms and on release on others,
	                // so both handlers check it.
	                if( e.isPopupTrigger() && SwingUtilities.isRightMouseButton( e ))
	                {
	                	updateCopyText();
	                	if( copyText != null )
	                		popupMenu.show( (JComponent)e.getSource(), e.getX(), e.getY() ); 
	                }
	            }
	            public void mousePressed( MouseEvent e )
	            {
	                if( e.isPopupTrigger() && SwingUtilities.isRightMouseButton( e ))
	                {
	                	updateCopyText();
	                	if( copyText != null)
	                		popupMenu.show( (JComponent)e.getSource(), e.getX(), e.getY() ); 
	                }
	            }
	        });
	    }
	    
	    
	    private void updateCopyText()
	    {
	    	TreePath[] paths = this.getTreeSelectionModel().getSelectionPaths();
	    	// Copy is offered only when exactly one barcode leaf is selected.
	    	if( paths == null || paths.length != 1 )
	    		copyText = null;
	    	else
	    	{
	    		Object selectedObject = paths[0].getLastPathComponent();
				if( selectedObject instanceof BarcodeNode )
					copyText = ((BarcodeNode)selectedObject).getName();
				else
					copyText = null;
	    	}
	    }
	    
	 
	    public void actionPerformed(ActionEvent ev)
	    { 
	    	if( (ev.getActionCommand()).equals("copytoclip") && (copyText != null) )
	    	{
	    		StringSelection selection = new StringSelection(copyText);
	    		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
	    	}
	    }
	}
	
	
	/**
	 * Keeps the whole tree selected while select all is active.
	 */
	private class TreeSelectionSyncListener implements TreeSelectionListener
	{

		/**
		 * If the SelectAllActive flag is true, then select everything also if the user tries moving the selection.
		 */
		public void valueChanged(TreeSelectionEvent e) 
		{
			// While select all is on, any selection change, including user clicks, is replaced by
			// the full selection.
			if( isSelectAllActive() )
			{
				treeTable.clearSelection();
				treeTable.expandAll();
			    if( treeTable.getRowCount() > 0 )
			    	treeTable.selectAll();	
			}
		}
		
	}
	
	
	/**
	 * This class is created to show properly tooltips for table header.
	 *
	 * 
	 */
    private class HeaderTooltipListener extends MouseMotionAdapter {
        TableColumn lastColumn;
        Map tooltips = new HashMap();

        public void setColumnTooltip(TableColumn column, String tooltip) {
            if(tooltip == null)
                tooltips.remove(column);
            else
                tooltips.put(column, tooltip);
        }

        public void mouseMoved(MouseEvent e) {
            JTableHeader header = (JTableHeader)e.getSource();
            TableColumnModel colModel = header.getTable().getColumnModel();
            int index = colModel.getColumnIndexAtX(e.getX());

            TableColumn column = null;
            // getColumnIndexAtX gives -1 outside the columns, which makes column null and clears
            // the tooltip.
            if( index >= 0 )
                column = colModel.getColumn(index);

            // The tooltip is updated only when the column under the pointer changes.
            if( column != lastColumn ) {
                header.setToolTipText((String)tooltips.get(column));
                lastColumn = column;
            }
        }
    }

	/**
	 * Does nothing; addSearchListener accepts only this type.
	 */
	public static class NoOpActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e) {
			//NO-OP
		}
		
	}
	
	/**
	 * This class periodically checks the data base for new actions and updates the status of the tree view,
	 * asking for a data regeneration when it is out of date.
	 *
	 *
	 */
	public class RefreshScheduler
	{
		/**
		 * lastVersion is the action id the tree was built against, and currentVersion is the
		 * latest id read. They differ when the database has newer actions.
		 */
		private int lastVersion = -1;
		private int currentVersion = -1;
		
		private TransferRepository repository;
		private ScheduledExecutorService scheduler;
		

		public RefreshScheduler(SearchTreePanel panel, int delay) 
		{
			start(panel, delay);
		}
		
		
		/**
		 * Returns -1 when the query gives null and -2 when it gives no rows. Otherwise it returns
		 * the first element parsed as an int; a non-numeric value throws NumberFormatException.
		 */
		private int readFirstValue()
		{
			ArrayList result = repository.getLastActions();
			if( result == null )
				return -1;
			if( result.isEmpty() )
				return -2;
			String value = (String)result.get(0);
			return (new Integer(value)).intValue();
		}
		
		
		private void start(final SearchTreePanel panel, int delay)
		{		
			repository = new TransferRepository();
			setLastVersion( readFirstValue() );
			
			this.scheduler = Executors.newScheduledThreadPool(1);
		    
			Runnable refreshTask = new Runnable() { 
				public void run() {
					int testResult = runCheck(panel);
					// A negative result stops the scheduler for good. refreshing set to true makes
					// updateStatus show the stopped warning.
					if( testResult < 0 )
					{
						System.out.println("Problem with the query in scheduler at "+new Date().toString());
						stop();
						setRefreshing(true);
						panel.updateStatus(false, "", "", isRefreshing());
					}
			    }
			};
		    // The first check runs at once, then every delay seconds (30 from the panel
		    // constructor). If run() throws, the executor suppresses all later runs.
		    scheduler.scheduleAtFixedRate(refreshTask, 0, delay, TimeUnit.SECONDS);
		}
		
		
		/**
		 * Runs the checking of the database version and set it on the treeview.
		 * @param panel
		 */
		private int runCheck(SearchTreePanel panel)
		{
			// Expects the id, the action description and the date as the first three elements.
			ArrayList result = repository.getLastActions();
			
			if( result == null )
				return -1;
			if( result.isEmpty() )
				return -2;
			
			String id = (String)result.get(0);
			String lastAction = (String)result.get(1);
			String date = (String)result.get(2);
			
			setCurrentVersion( (new Integer(id)).intValue() );
			// Any differing id, higher or lower, marks the tree out of date.
			if( getCurrentVersion() != getLastVersion() )
				panel.updateStatus(false, "", "", isRefreshing());
			else
				panel.updateStatus(true, lastAction, date, isRefreshing());
			
			return 0;
		}


		public void stop() 
		{
			// shutdown lets a running check finish but starts no new ones.
			this.scheduler.shutdown();
			System.out.println("Scheduler in TreeViewer stopped.");
		}
		
		
		/**
		 * Runs only once the scheduler.
		 * @param panel
		 */
		public void refreshOnce(SearchTreePanel panel)
		{
			// Resets the reference id to the latest action so the check reports up to date. The
			// check's result is ignored here, so a failure does not stop the scheduler.
			setLastVersion( readFirstValue() );
			runCheck(panel);
		}


		private int getLastVersion() {
			return lastVersion;
		}


		private void setLastVersion(int lastVersion) {
			this.lastVersion = lastVersion;
		}


		private int getCurrentVersion() {
			return currentVersion;
		}


		private void setCurrentVersion(int currentVersion) {
			this.currentVersion = currentVersion;
		}
	}
}
