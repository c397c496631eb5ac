/*
 * Shows the objects matched by a search as either a photo grid or a sortable table, next to a
 * search tree. The run-query toolbar function starts a QueryThread. That thread holds a global
 * running flag and runs runQuery on the event dispatch thread. runQuery asks the left panel for a
 * WHERE fragment and picks one of four SQL statements from the selected view toggle. It then fills
 * either the photo grid or the SortingTable. History rows first pass through groupHistory, which
 * works out each row's assembly status from Assembly/De-Assembly pairs. The order-by buttons sort
 * by fixed column positions, and a cell renderer uses the shared faultyColumn slot to highlight
 * faulty rows.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.Function;
import solmerio.browser.Common.GlobalSettings;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

import org.jdesktop.swingx.JXTreeTable;

/**
 * The panel listens to its own buttons, but actionPerformed has no branch for the four view
 * toggles. Switching view therefore changes nothing until the next query runs.
 */
public class ObjectBrowserPanel2 extends JPanel implements ActionListener {
    
    // GUI elements
    private solmerio.browser.Common.SearchTreePanel leftPanel;
    private JPanel rightPanel;
    /**
     * Holds at most one child at a time: tableScroll, photoScroll, or nothing after clearResults.
     */
    private JPanel resultPanel;
    private JButton helpButton;
    /**
     * This scroll pane comes from sortingTable and is reused for every table query; only the
     * table's data is replaced.
     */
    private JScrollPane tableScroll;
    /**
     * A grid of one label per object, rebuilt by each icon-view query.
     */
    private JPanel photoPanel;
    private JScrollPane photoScroll;
    /**
     * Exactly one of the four view toggles is selected at a time through the ButtonGroup, and
     * runQuery branches on which one it is.
     */
    private JToggleButton iconViewButton;
    private JToggleButton countViewButton;
    private JToggleButton idViewButton;
    private JToggleButton historyViewButton;
    private JButton centerButton;
    private JButton positionButton;
    private JButton lastActionButton;
    private JButton faultyButton;
    private SortingTable sortingTable;
    private JXTreeTable treeTable;
    /**
     * A one-element array holding the model index of the FAULTY column in the current table. -1
     * turns highlighting off. runQuery writes it and FaultyCellRenderer reads it.
     */
    private int[] faultyColumn = new int[] {-1};

    
    /**
     * Any exception from buildLayout is printed and the constructor still returns normally.
     */
    public ObjectBrowserPanel2() {
        try {
            buildLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Places the search tree on the left of a split pane. On the right it places a toolbar (view
     * toggles, order-by buttons, help) above the result area, which starts out showing the empty
     * table.
     */
    private void buildLayout() throws Exception {
        this.setLayout(new BorderLayout());
        
        leftPanel = new solmerio.browser.Common.SearchTreePanel();
        
        leftPanel.setVisible(true);
        // Whenever the search panel fires this listener, ResetListener calls clearResults, so
        // stale results never sit beside a changed search.
        leftPanel.addSearchListener(new ResetListener());
        
        rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout());

        // Toolbar
        JPanel aux1 = new JPanel();
        aux1.setLayout(new BorderLayout());

        // Adding the toggles to one group makes them mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        
        iconViewButton = new JToggleButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/grid.png")));
        iconViewButton.setToolTipText("Objects Icon");
        iconViewButton.addActionListener(this);

        countViewButton = new JToggleButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/count.png")));
        countViewButton.setToolTipText("Objects count");
        countViewButton.addActionListener(this);
        countViewButton.setSelected(true);
        
        idViewButton = new JToggleButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/list.png")), true);
        idViewButton.setToolTipText("Objects Id");
        idViewButton.addActionListener(this);

        historyViewButton = new JToggleButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/history.png")));
        historyViewButton.setToolTipText("Objects history");
        historyViewButton.addActionListener(this);
        
        // ButtonGroup.add deselects a newly added button if the group already has a selection.
        // countViewButton is added first while selected, so idViewButton, though built selected,
        // is deselected here and the count view is the starting view.
        group.add(iconViewButton);
        group.add(countViewButton);
        group.add(idViewButton);
        group.add(historyViewButton);

         JPanel aux2 = new JPanel();

        // Every icon button is pinned to 40x40 pixels so the toolbar keeps a fixed height.
        countViewButton.setMaximumSize(new Dimension(40,40));
        countViewButton.setMinimumSize(new Dimension(40,40));
        countViewButton.setPreferredSize(new Dimension(40,40));
        aux2.add(countViewButton);
        
        iconViewButton.setMaximumSize(new Dimension(40,40));
        iconViewButton.setMinimumSize(new Dimension(40,40));
        iconViewButton.setPreferredSize(new Dimension(40,40));
        aux2.add(iconViewButton);
        
        idViewButton.setMaximumSize(new Dimension(40,40));
        idViewButton.setMinimumSize(new Dimension(40,40));
        idViewButton.setPreferredSize(new Dimension(40,40));
        aux2.add(idViewButton);

        historyViewButton.setMaximumSize(new Dimension(40,40));
        historyViewButton.setMinimumSize(new Dimension(40,40));
        historyViewButton.setPreferredSize(new Dimension(40,40));
        aux2.add(historyViewButton);
 
        // Order by panel
        JPanel orderByPanel = new JPanel();
        // The order-by buttons only act in the three table views; in the icon view their branches
        // in actionPerformed are empty.
        Border etched1 = BorderFactory.createEtchedBorder(Color.white,new Color(149, 150, 149));
        orderByPanel.setBorder(new TitledBorder(etched1,"Order by"));
        lastActionButton = new JButton("Last action");
        lastActionButton.addActionListener(this);
        positionButton = new JButton("Position");
        positionButton.addActionListener(this);
        faultyButton = new JButton("Faulty");
        faultyButton.addActionListener(this);
        centerButton = new JButton("Center");
        centerButton.addActionListener(this);
        orderByPanel.add(lastActionButton);
        orderByPanel.add(positionButton);
        orderByPanel.add(faultyButton);
        orderByPanel.add(centerButton);
        
        // Arrange toolbar
        aux1.add(aux2,BorderLayout.WEST);
        aux1.add(orderByPanel,BorderLayout.EAST);
        JPanel aux3 = new JPanel(new BorderLayout());
        aux3.add(aux1,BorderLayout.CENTER);
        
        JPanel aux4 = new JPanel();

        helpButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/help.png")));
        helpButton.setToolTipText("Help on this panel");
        helpButton.addActionListener(this);
        helpButton.setMaximumSize(new Dimension(40,40));
        helpButton.setMinimumSize(new Dimension(40,40));
        helpButton.setPreferredSize(new Dimension(40,40));
        
        aux4.add(helpButton);
        aux3.add(aux4,BorderLayout.EAST);
        
        rightPanel.add(aux3,BorderLayout.NORTH);
   
        
        // TABLE
        sortingTable = new SortingTable();
	tableScroll = sortingTable.getScrollPanel();

        // ICONS
        photoPanel = new JPanel(new java.awt.GridLayout(0,5,10,10));
        photoPanel.setBorder(BorderFactory.createEmptyBorder(20,20,0,0));
        photoPanel.setBackground(Color.WHITE);
        photoScroll = new javax.swing.JScrollPane(photoPanel);
        
        
        resultPanel = new JPanel();
        resultPanel.setLayout(new BorderLayout());
        // With BorderLayout and no constraint, the table goes to CENTER and fills the result area.
        resultPanel.add(tableScroll);
        rightPanel.add(resultPanel,BorderLayout.CENTER);
        
        // Main window
        JSplitPane splitpane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel );
        // The search tree starts 320 pixels wide, and the one-touch arrows can collapse either
        // side.
        splitpane.setDividerLocation( 320 );
        splitpane.setOneTouchExpandable(true);
        this.add(splitpane);
        this.setPreferredSize(new Dimension(100,100));
        this.setVisible(true);
 
    }
    
    /**
     * Only stops the left panel's refresher, if one exists; it neither clears nor reruns the
     * results.
     */
    public void refreshSelection() {
        	solmerio.browser.Common.SearchTreePanel.RefreshScheduler refresher = this.leftPanel.getRefresher();
                if (refresher != null) refresher.stop();
    }
    
    
    /**
     * Empties the result area and drops the table data. Photo labels stay in photoPanel until the
     * next icon query removes them.
     */
    public void clearResults() {
        
        this.resultPanel.removeAll();
        this.resultPanel.revalidate();
        this.resultPanel.repaint();
        this.sortingTable.setResultVector(null);

    }
    
    /**
     * Each call creates a fresh thread, and QueryThread.run refuses to start if another query
     * still holds the global flag.
     */
    private void startQuery() {
        (new QueryThread()).start();
    }
    
    /**
     * Runs on the event dispatch thread through QueryThread. It rebuilds the right-hand area from
     * scratch for the selected view.
     */
    private void runQuery() {
        
        treeTable = this.leftPanel.getTreeTable();
        // Clearing first means the area stays empty if the selection query cannot be built.
        this.clearResults();
        
        // Selection Query
        if ( !this.leftPanel.buildSelectionQuery()) return;
        
        // This is a WHERE fragment written against the alias OA, spliced into each statement
        // below.
        String query = this.leftPanel.getQuery();

        Vector results = new Vector();
        Vector columnnames = new Vector();
        
        if(this.iconViewButton.isSelected()){
            this.resultPanel.removeAll();
            this.photoPanel.removeAll();
            this.resultPanel.add(photoScroll);
            this.resultPanel.revalidate();
            
            // The ordering puts labels of the same object, type and version next to each other,
            // with ties broken by id.
            String sqlquery = new String("SELECT OA.object_id, OA.object, OA.type, OA.version FROM object_assembly OA WHERE "+query+" order by OA.object,OA.type,OA.version,OA.object_id");
            results = DBConnection.getConnection().query(sqlquery);

            for(int i = 0; i < results.size(); i++){

                Vector row = (Vector)results.elementAt(i);
                String id = (String)row.elementAt(0);

                // Photo file names follow the scheme OBJECT_TYPE_VERSION.JPG
                String object = (String)row.elementAt(1);
                String type = (String)row.elementAt(2);
		String version = (String)row.elementAt(3);

		// Object "A", type "B" and version "2" give the file name "A_B_2.JPG", looked up in both
		// photo folders.
		String photoName = new String(object + "_" + type + "_" + version + ".JPG");  

		// The resized photo is only referenced from the tooltip HTML; the thumbnail is what the
		// label shows.
		String loadPhotoName = (CenterPrefs.WORKING_DIRABS + File.separator + "photos" + File.separator + "ResizedPhotos" + File.separator + photoName);
                String photoThumbName = (CenterPrefs.WORKING_DIRABS + File.separator + "photos" + File.separator + "Thumbnails" + File.separator + photoName);

                JLabel l;
                String tip;
                // Only the thumbnail's existence is checked. When it exists, the tooltip points at
                // the resized file by URI whether or not that file is present.
                if (new File (photoThumbName).exists()){
                    ImageIcon photoThumb = new ImageIcon(photoThumbName);
		    URI uri = new File(loadPhotoName).toURI();

		    // Because the tooltip is HTML, Swing renders the image inline when the mouse hovers
		    // over the label.
		    tip = "<html><body>" + "<img src='"+ uri.toString() +"' >" + " <p>"+photoName+"</body></html>";

		    l = new JLabel(id, photoThumb, SwingConstants.CENTER);
                } 
		else {
                   ImageIcon nophoto = new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/nophoto.png"));
		   tip = "<html><body>" + "<p>No corresponding photo ("+photoName+"): contact your DataBase administrator do add one"+"</body></html>";
                   l = new JLabel(id,nophoto,SwingConstants.CENTER);
		}

		l.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		l.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		l.setToolTipText(tip);

		photoPanel.add(l);
            }
	    // Setting the viewport again makes the rebuilt label grid show in the scroll pane.
	    photoScroll.setViewportView(photoPanel);
        }
        
        
        if(this.countViewButton.isSelected()){
            // The inner query joins each object to its last_history row. Objects with a container
            // show a marker instead of a center. The outer query counts objects per distinct
            // combination, giving columns count=0, object=1, lastaction=2, position=3, faulty=4,
            // center=5, which the order-by buttons depend on.
            String sqlquery = new String("SELECT  count(*),object, lastaction,position, faulty,CURRENTCENTER FROM (select OA.object,LH.current_action as lastaction,LH.position,LH.faulty,case when OA.container_id is null then LH.center else '? =>see its parent' end as CURRENTCENTER FROM last_history LH, object_assembly OA  WHERE  "+query+" and LH.object_id=OA.object_id ) GROUP BY object, lastaction,position,faulty,CURRENTCENTER");
            // queryWithNames returns the column names as row 0. They are taken as headers and
            // removed so only data reaches the table.
            results = DBConnection.getConnection().queryWithNames(sqlquery);
            columnnames = (Vector)results.elementAt(0);
            results.remove(0);
        }
        
        
        if(this.idViewButton.isSelected()){
           // One row per object with its latest action, giving columns id=0, object=1,
           // lastaction=2, position=3, When=4, faulty=5, center=6, assembly status=7. The order-by
           // buttons use these same indices for the history view.
           String sqlquery = new String("SELECT OA.object_id, OA.object,LH.current_action as lastaction,LH.position, LH.sequence as When,LH.faulty,case when OA.container_id is null then LH.center else '? =>see its parent' end as CURRENTCENTER,case when OA.container_id is null then 'NotAssembled' else concat('In ',OA.container_id) end as CURRENTASSEMBLYSTATUS FROM last_history LH, object_assembly OA WHERE "+query+" and LH.object_id=OA.object_id order by LH.sequence asc");
           results = DBConnection.getConnection().queryWithNames(sqlquery);
           columnnames = (Vector)results.elementAt(0);
           results.remove(0);
        }
        
        if(this.historyViewButton.isSelected()){           
            // Rows come out ordered by object id and then history id, which groupHistory relies on
            // when it looks for the first later de-assembly.
            String sqlquery = new String("SELECT OA.object_id, OA.object,OA.container_id as lastcontainerid,H.old_container_id,H.center, H.current_action, H.position, H.faulty, H.sequence,H.history_id FROM history H,object_assembly OA WHERE H.object_id = OA.object_id and "+query+" order by OA.object_id,H.history_id");

	    // Set the results in the correct order, which is HISTORY + ASSEMBLY STATUS
	    results = groupHistory(DBConnection.getConnection().query(sqlquery));

            // Create the columns' names
	    columnnames = new Vector();
	    // These names match, in order, the eight values groupHistory writes into each output row.
	    columnnames.add("OBJECTID");
	    columnnames.add("OBJECT");
	    columnnames.add("LASTACTION");
	    columnnames.add("POSITION");
	    columnnames.add("WHEN");
	    columnnames.add("FAULTY");
	    columnnames.add("CENTER");
	    columnnames.add("ASSEMBLYSTATUS");
         }
        
        // The three table views share this path; the icon view has already built its own display.
        if(this.countViewButton.isSelected() || this.idViewButton.isSelected() || this.historyViewButton.isSelected()){
           
            sortingTable.setColumnNames(columnnames);
            sortingTable.allowReorder(false);
            // Highlighting is switched off before the new data is loaded, so a repaint during
            // loading cannot read a column index from the previous view.
            faultyColumn[0] = -1;
            sortingTable.setResultVector(results);
            sortingTable.repaintPanel();
            JTable table = sortingTable.getTable();
            // indexOf is exact and case-sensitive. If no column is named exactly "FAULTY", the
            // result is -1 and the renderer draws every cell plainly.
            faultyColumn[0] = columnnames.indexOf("FAULTY");      
            // Registering for Object.class covers every column that falls back to the generic
            // renderer.
            table.setDefaultRenderer(Object.class, new FaultyCellRenderer());

            // Puts the table back in place of the photo grid or the empty area left by
            // clearResults.
            this.resultPanel.removeAll();
            this.resultPanel.add(this.tableScroll);
            this.resultPanel.revalidate();
        }
        
        if(this.historyViewButton.isSelected()){
            // The history view is sorted on column 4, WHEN, right after loading.
            sortingTable.getSorter().sortByColumn(4,true);
        }
    }

	/**
	 * Turns raw history rows into display rows and gives each one an assembly status. Input
	 * columns are id=0, object=1, current container=2, old container=3, center=4, action=5,
	 * position=6, faulty=7, sequence=8, history id=9. Output rows hold id, object, action,
	 * position, sequence, faulty, center and status.
	 */
	private Vector groupHistory (Vector resultsIn){ 

		// Create an ArrayList for HISTORY sorting
		ArrayList mergeHistory = new ArrayList();

		// Create the new structure for adding the tables history and assembly
		Vector output = new Vector();

		ArrayList outputIndex = new ArrayList();

		// A null or empty input gives an empty Vector, and the table then shows no rows.
		if ((resultsIn == null)||(resultsIn.size()<=0))
		{
			return output;
		}

		// Get the unique list of object IDs
		for (int i=0; i<resultsIn.size(); i++){

			Vector iHistory = (Vector)resultsIn.elementAt(i);
			outputIndex.add((String)iHistory.elementAt(0));

		}

		// Duplicates are dropped, then ids sort as strings, so "10" comes before "9". Output rows
		// follow this id order.
		HashSet hs = new HashSet(outputIndex);
		ArrayList distinct = new ArrayList(hs);
		Collections.sort(distinct);

		// Fill all the mergeHistory information

		// For each generated ObjectID
		for (int i=0; i<distinct.size(); i++)
		{
			String uniqueID = (String)distinct.get(i);

			// Each object's rows are collected by scanning the whole input again, keeping input
			// order and therefore ascending history id.
			mergeHistory = new ArrayList();

			// For each result element in inputResults
			for (int j=0; j<resultsIn.size(); j++)
			{

				// Get the corresponding row vector
				Vector mergeRow = (Vector)resultsIn.elementAt(j);

				if (((String)mergeRow.elementAt(0)).compareTo(uniqueID)==0)
				{
					// Get the data
					String objectName    = (String)mergeRow.elementAt(1);
					String containerID   = (String)mergeRow.elementAt(2);
					String oldcontainerID= (String)mergeRow.elementAt(3);
					String center        = (String)mergeRow.elementAt(4);
					String action        = (String)mergeRow.elementAt(5);
					String position      = (String)mergeRow.elementAt(6);
					String faulty        = (String)mergeRow.elementAt(7);
					String when          = (String)mergeRow.elementAt(8);
					// history_id must parse as an integer. A non-numeric value throws
					// NumberFormatException, which ends runQuery and is printed by QueryThread.
					Integer historyid    = new Integer((String)mergeRow.elementAt(9));
					
					// Add this information to the new framework
					mergeHistory.add(new HistoryRow(objectName, containerID, oldcontainerID, center, action, position, faulty, when, historyid));

				}
			}
 			
			// Check whether there is some ASSEMBLY or DEASSEMBLY in the results
			ArrayList timeLine = new ArrayList();

			// For each action, check whether it is "ASSEMBLY" or not
			for (int k=0; k<mergeHistory.size(); k++)
			{
				HistoryRow rowEntry = (HistoryRow)mergeHistory.get(k);
				String auxaction   = (String)rowEntry.getAction();
				String auxposition = (String)rowEntry.getPosition();
				int auxhistoryid   = ((Integer)rowEntry.getHistoryId()).intValue();

				// An assembly starts only at an "Assembly" action whose position is exactly
				// "ready" or "faulty". The comparisons are case-sensitive.
				if ( (auxaction.compareTo("Assembly") == 0) && ((auxposition.compareTo("ready")==0)||(auxposition.compareTo("faulty")==0))){

					// Get the beginning of the assembly
					int assemblyStart = auxhistoryid;
					int assemblyEnd = -1;
					int assemblyFound = 0;

					// Get the end of the assembly
					// From this point, look for the de-assembly
					for (int h=0; h<mergeHistory.size() && assemblyFound==0; h++)
					{
						HistoryRow rowNextEntry = (HistoryRow)mergeHistory.get(h);
						String auxNextaction   = (String)rowNextEntry.getAction();
						String auxNextposition = (String)rowNextEntry.getPosition();
						String auxnextoldcontainerid  = (String)rowNextEntry.getOldContainer();
						int auxnexthistoryid   = ((Integer)rowNextEntry.getHistoryId()).intValue();

						if ( (auxnexthistoryid > assemblyStart) && (auxNextaction.compareTo("De-Assembly") == 0) && ((auxNextposition.compareTo("ready")==0)||(auxNextposition.compareTo("faulty")==0))){

							assemblyEnd = auxnexthistoryid;
							assemblyFound = 1;

							// Take the start, the end, the container
							timeLine.add(new AssemblyRange(Integer.toString(assemblyStart),Integer.toString(assemblyEnd),auxnextoldcontainerid));
						}
					}

					// If it is being assembled up to now, the range will be the range start - infinite (empty string)
					if (assemblyFound==0)
					{
						// No later de-assembly means the object is still assembled. The empty end
						// marks an open range, and its container is taken later from the row
						// itself.
						timeLine.add(new AssemblyRange(Integer.toString(assemblyStart),"",""));

					}
				}
			}

			// One single timeLine for every object. For each single History, compare whether it falls in between of a timeLine
			for (int z=0; z<mergeHistory.size(); z++){

				HistoryRow rowUsefulEntry = (HistoryRow)mergeHistory.get(z);
				String auxObjectName         = (String)rowUsefulEntry.getObject();
				String auxCurrentcontainerid = (String)rowUsefulEntry.getContainer();
				String auxCurrentcenter      = (String)rowUsefulEntry.getCenter();
				String auxaction             = (String)rowUsefulEntry.getAction();
				String auxposition           = (String)rowUsefulEntry.getPosition();
				String auxfaulty             = (String)rowUsefulEntry.getFaulty();
				String auxwhen               = (String)rowUsefulEntry.getSequence();
				int auxhistoryid = ((Integer)rowUsefulEntry.getHistoryId()).intValue();

				int timeLineIndex = 0;
				int timeLineFound = 0;

				int timeLineStart;
				int timeLineEnd;
				String timeLineContainer;

				// Auxiliary strings for output
				String currentassemblystatus = new String();
				String setcurrentcenter = auxCurrentcenter;

				// TIMELINE matching routine
				// For each of the timelines found
				while ( timeLineIndex < timeLine.size() && timeLineFound == 0) 
				{

					AssemblyRange uniqueRange = (AssemblyRange)timeLine.get(timeLineIndex);

					timeLineStart = Integer.parseInt((String)uniqueRange.getStart());

					// If the timeline end is null, NO END FOUND YET, a Value of -1 is assigned. In other case, get its value
					timeLineEnd = -1;
					// An end of "" (or null) becomes -1, which marks the range as open.
					if ( ((String)uniqueRange.getEnd() != null) && !((String)uniqueRange.getEnd()).equals("") )
					{
						timeLineEnd = Integer.parseInt((String)uniqueRange.getEnd());
					}

					timeLineContainer = (String)uniqueRange.getContainerName();

					// Does this row correspond to a single object that has been moving?
					if (timeLineEnd >= 0)
					{
						// If end is higher than the history id, it has been assembled 
						if (auxhistoryid >= timeLineStart && auxhistoryid < timeLineEnd ){

							timeLineFound = 1;

							String finalcontainerName = timeLineContainer;

							// Hide the location of this object until it is displaced
							setcurrentcenter = "? =>see its parent";
							currentassemblystatus = "In "+finalcontainerName;
						}

					// In this case, END column has not been filled yet. The container row will be the latest one.
					} else {

						// In an open range, every row from the start onward counts as assembled.
						// The container shown is that row's current container_id column.
						if ( auxhistoryid >= timeLineStart  ){

							timeLineFound = 1;

							String finalcontainerName = auxCurrentcontainerid;

							// Hide the location of this object until it is displaced
							setcurrentcenter = "? =>see its parent";
							currentassemblystatus = "In "+finalcontainerName;
						}
					}

					// Next index
					timeLineIndex = timeLineIndex + 1;

				} // Next time line

				// This is a single action that does NOT belong to an assembly
				if ( timeLineFound == 0 ){

					// Rows matching no range keep their own center and get this status.
					currentassemblystatus = "Notassembled";
				}

				// After doing checks for everything, save everything in a row (a Vector).
				Vector auxRow = new Vector();
				// Column order here must match the names added in runQuery's history branch.
				auxRow.add(uniqueID);
				auxRow.add(auxObjectName);
				auxRow.add(auxaction);
				auxRow.add(auxposition);
				auxRow.add(auxwhen);
				auxRow.add(auxfaulty);
				auxRow.add(setcurrentcenter);
				auxRow.add(currentassemblystatus);

				// Append this row in the output vector
				output.add(auxRow);
			}
		}

		return output;
	}
   
    /**
     * Each button sorts by a fixed column index. lastaction (2) and position (3) sit at the same
     * place in every table view. In the count view, faulty and center sit one index lower (4 and
     * 5) than in the id and history views (5 and 6), because the count view has no When column
     * before faulty.
     */
    public void actionPerformed(ActionEvent e){
        
        if(e.getSource() == lastActionButton){
            if(this.iconViewButton.isSelected()){
            }
            if(this.countViewButton.isSelected()){
                sortingTable.getSorter().sortByColumn(2,true);
            }
            if(this.idViewButton.isSelected() || this.historyViewButton.isSelected()){
                sortingTable.getSorter().sortByColumn(2,true);
            }
        }
        
        if(e.getSource() == positionButton){
            if(this.iconViewButton.isSelected()){
            }
            if(this.countViewButton.isSelected()){
                sortingTable.getSorter().sortByColumn(3,true);
            }
            if(this.idViewButton.isSelected() || this.historyViewButton.isSelected()){
                sortingTable.getSorter().sortByColumn(3,true);
            }
        }
        
        if(e.getSource() == faultyButton){
            if(this.iconViewButton.isSelected()){
            }
            if(this.countViewButton.isSelected()){
                sortingTable.getSorter().sortByColumn(4,true);
            }
            if(this.idViewButton.isSelected() || this.historyViewButton.isSelected()){
                sortingTable.getSorter().sortByColumn(5,true);
            }
        }
        
        if(e.getSource() == centerButton){
            if(this.iconViewButton.isSelected()){
            }
            if(this.countViewButton.isSelected()){
                sortingTable.getSorter().sortByColumn(5,true);
            }
            if(this.idViewButton.isSelected() || this.historyViewButton.isSelected()){
                sortingTable.getSorter().sortByColumn(6,true);
            }
        }
              
        if (e.getSource()==helpButton){
           openHelp();
        }
    }
    
    /**
     * Any failure to open the help PDF is only printed to standard error; the user sees no dialog.
     */
    private void openHelp(){
        
         try{
            GlobalSettings.openDocumentation("ObjectBrowserDoc.pdf");
        } catch(Exception e) {
            System.err.println ("Problem when trying to open a pdf file : "+e.getMessage());
        }
    }
    
    public void showError(String MessageText) {
        // Passing null as the parent detaches this dialog from the panel, unlike showWarning and
        // showInfo, which attach to this.
        JOptionPane.showMessageDialog(null,MessageText,"Error",JOptionPane.ERROR_MESSAGE);
    }
    
     public void showWarning(String MessageText){
        JOptionPane.showMessageDialog(this,MessageText, "Warning", JOptionPane.WARNING_MESSAGE);
    }
    
    public void showInfo(String MessageText){
        JOptionPane.showMessageDialog(this,MessageText, "Information", JOptionPane.INFORMATION_MESSAGE);
    }  
    
    /**
     * Switches the shared toolbar to safe mode, then binds its run-query and save buttons to this
     * panel and enables both.
     */
    public void configureToolbar(BBToolbar toolbar){
        
        toolbar.gotosafemode();
       
        toolbar.setFunction(toolbar.RUNQUERYBUTTON, new QueryFunction());
        toolbar.setFunction(toolbar.SAVEBUTTON, new SaveTableFunction());
        toolbar.enableButton(toolbar.RUNQUERYBUTTON);
        toolbar.enableButton(toolbar.SAVEBUTTON);
    }
    
    /**
     * run returns at once; the query itself runs through a new QueryThread.
     */
    public class QueryFunction implements Function
    {
        public void run()
        {
            startQuery();
        }
    }
    
    public class SaveTableFunction implements Function
    {
        public void run(){
            // an empty table still counts one row and one column: its "<empty>" cell
            if (sortingTable.getRowCount()>1 || sortingTable.getColumnCount()>1) {
                // Exports whatever the table currently holds under the name "OBrowserTable", in
                // whichever view produced it.
                solmerio.browser.Common.GlobalSettings.exportData(sortingTable.getData(),null,"OBrowserTable"); 
          } else showInfo("There is no data to save in a file");
        }
    }
    
    /**
     * Runs one query off the calling thread. GlobalSettings.queryRunning is shared through
     * GlobalSettings, so while it is set, any new query is refused with a warning.
     */
    private class QueryThread extends Thread {

        /**
         * Becomes true once the query has finished, whether it succeeded or failed; isDone reports
         * it.
         */
        private boolean finished = false;

        public QueryThread() {
            super();
        }

        public boolean isDone() {
            return finished;
        }

        /**
         * Clearing the global flag is what lets the next query start.
         */
        private void finishQuery() {
            finished = true;
            GlobalSettings.queryRunning = false;
        }

        public void run() {
            // A refused query returns before touching the cursor or the flag, so the running
            // query's cleanup is not disturbed.
            if (GlobalSettings.queryRunning) {
                showWarning("Another Query is already running... this query won't be processed");
                return;
            } else {
                GlobalSettings.queryRunning = true;
            }
            leftPanel.setWaitCursor(java.awt.Cursor.WAIT_CURSOR);
            try {
                // runQuery fills Swing components, so it runs on the event dispatch thread
                SwingUtilities.invokeAndWait(() -> runQuery());
            } catch (Exception e) {
                // An exception thrown inside runQuery reaches here wrapped by invokeAndWait and is
                // only printed.
                e.printStackTrace();
            } finally {
                // The finally block restores the cursor and releases the flag even when runQuery
                // fails.
                leftPanel.setWaitCursor(java.awt.Cursor.DEFAULT_CURSOR);
                finishQuery();
            }
        }
    }
     
    /**
     * Colours each cell by its row's FAULTY value. Selected faulty rows get bold red text,
     * unselected faulty rows get a red background with black text, and other rows get the table's
     * default colours.
     */
    private class FaultyCellRenderer extends DefaultTableCellRenderer {
        
	        public Component getTableCellRendererComponent(JTable table, Object obValue,boolean isSelected, boolean hasFocus, int row, int column) {
		    Component c = super.getTableCellRendererComponent(table,obValue, isSelected, hasFocus, row, column);
                    // With no FAULTY column, the superclass rendering is used unchanged.
                    if (faultyColumn[0] == -1){
                        
                    } else {
                        JTable auxTable = table;
                        String faulty = auxTable.getModel().getValueAt(row,faultyColumn[0]).toString();

                        // DefaultTableCellRenderer stores the colours passed to setForeground and
                        // setBackground and reuses them for later cells. Each branch therefore
                        // sets both faulty and plain cases, so one row's red never leaks into the
                        // next. The font needs no reset because the superclass call sets the table
                        // font each time.
                        if(isSelected){
                            if(faulty.equals("faulty")){
                                    setForeground(Color.red);
                                    Font font = c.getFont();
                                    setFont(new Font(font.getFontName(),Font.BOLD,font.getSize()));
                            } else{
                                    setForeground(null);
                            }
                        } else {
                            if(faulty.equals("faulty")){
                                setBackground(Color.red);
                                setForeground(Color.black);
                            } else{
                                    setBackground(null);
                                    setForeground(null);
                            }
                        }
                    }
		    return c;
		}
	}
    
    /**
     * The search panel fires this listener when it wants the results cleared.
     */
    public class ResetListener extends solmerio.browser.Common.SearchTreePanel.NoOpActionListener {

        public void actionPerformed(ActionEvent e) {
            clearResults();
        }
    }

    /**
     * A plain holder for one history row, without its object id. It is used as a raw type, so each
     * getter returns Object and groupHistory casts the result.
     */
    public class HistoryRow<R, S, T, U, V, W, X, Y, Z> { 

      R object;
      S container;
      T oldContainer;
      U center;
      V action;
      W position; 
      X faulty; 
      Y sequence;
      Z historyId;

      HistoryRow(R object, S container, T oldContainer, U center, V action, W position, X faulty, Y sequence, Z historyId){ 

        this.object = object;
        this.container = container;
        this.oldContainer = oldContainer;
        this.center = center;
        this.action = action;
        this.position = position; 
        this.faulty = faulty; 
        this.sequence = sequence; 
        this.historyId = historyId;

      } 

      R getObject() { 
         return object;
      } 

      S getContainer() { 
         return container; 
      } 

      T getOldContainer() { 
         return oldContainer; 
      }

      U getCenter() { 
         return center;
      }

      V getAction() { 
         return action; 
      } 

      W getPosition() { 
         return position; 
      } 

      X getFaulty() { 
         return faulty; 
      } 

      Y getSequence() { 
         return sequence; 
      } 

      Z getHistoryId() { 
         return historyId;
      } 
   }

   /**
    * One assembly interval of an object. Start and end are history ids kept as strings, an empty
    * end means still assembled, and containerName is empty for an open range.
    */
   public class AssemblyRange<T, U, V> { 

      T start;
      U end;
      V containerName;

      AssemblyRange(T start, U end, V containerName) { 

        this.start = start;
        this.end = end;
        this.containerName = containerName;

      }

      T getStart() { 
         return start; 
      }

      U getEnd() { 
         return end; 
      }

      V getContainerName() { 
         return containerName; 
      }
   }
}
