package solmerio.browser.Components;

import solmerio.browser.Common.ButtonBarPanel;
import solmerio.browser.Common.ObjectSearchPanel;
import solmerio.browser.Common.ResultPanel;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

/**
 * GUI querybuilder for the solmerio.
 * Sends sql queries to the database and
 * display results to the user.
 *
 */
public class DataExtractPanel extends JPanel implements ActionListener{

     public static final String WINDOW_TITLE =
    	 "Extract multiple data and save to file";

     /**
      * the querybuilder used to select entries to export in csv.
      */
  	private ObjectSearchPanel queryBuilder;

	/**
     * the bottom bar.
    */
 	private ButtonBarPanel statusBar;

	/**
     * the button used to execute the part of the query
     * which has just been written.
   	*/
	private JButton executeButton;

	 /**
     * the button used to add another subpart to the query string.
    */
	private JButton moreButton;

    /**
     * The maximum number of datafields to allow a user to enter
     * Currently, this is set to 20.
     */
    private final static int MAX_FIELDS = 20;

    /**
     * A collection of DataSelectionPanels. The user can add up to MAX_FIELDS
     * number of data selection rows to the query builder.
     */
   private DataSelectionPanel[] fieldRows = new DataSelectionPanel[MAX_FIELDS];

    /**
     * Counter for the total number of fields currently added by the user.
     */
    private int fieldCount = 0;

    /**
     * The panel that shows results of last user query.
     */
    private ResultPanel resultPanel;

    /**
     * A grid of MAX_FIELDS rows that holds the DataSelectionPanels.
     */
    private JPanel fieldsPanel;


    private final static String EXECUTE_LABEL = "Execute Query";
    private final static String MORE_LABEL = "More ...";
    private final static String EXECUTE_TOOLTIP = "execute the query composed with the fields";
    private final static String RESULT_TOOLTIP = "this is the result data of your last query";
    private final static String ADD_TOOLTIP = "add another data selection";

    /**
     * Holds a cache of the results of the last user query.
     */
    private Vector results = new Vector();

    private JTable resultTable = null;
    
    /**
     * Set while a query runs. A QueryThread started meanwhile returns without querying.
     */
    private boolean running = false;


	public void actionPerformed( ActionEvent ae){
		DBConnection.getConnection();
		Object o = ae.getSource();

		if ( o == queryBuilder ) {
			System.out.println("Objects calling !!!");
		}
		else if ( o == executeButton ) {
			QueryThread qt = new QueryThread(buildQuery());
			qt.start();
		}
		else if ( o == moreButton )   {
			addRow();
		}
		else if ( o == statusBar && ae.getActionCommand() == "File") {
			resultPanel.exportData();
		}

	}

    /**
     * Builds a query string using the SQL selections made by the user.
     * @return The query as a string that will be parsed into an SQL statement.
     */
    private String buildQuery() {

        //stores the select part of the query
        String selectText = "select ";
        // Example with two rows, fields a.x and b.y and barcode B1: "select a.x,b.y from
        // a,b,object_assembly where a.object_ID='B1' and object_assembly.object_ID=a.object_ID and
        // object_assembly.object_ID=b.object_ID".
        String fromText = " from ";
        //stores the where part of the query
        String whereText = "";

        //append each field selection
        for ( int i = 0;i < fieldCount;i++ ) {
            if ( i > 0 ) selectText += ",";
            selectText += fieldRows[i].getFieldKey();

        }

        //append each action selection
        for ( int i = 0;i < fieldCount;i++ ) {
        // Make sure not to add same action table twice!
        // this will usually be the case if 2 or more fields are
        // selected from same action
            if ( fromText.indexOf(fieldRows[i].getActionKey()) == -1 ) {
                if ( i > 0 ) fromText += ",";
                    fromText += fieldRows[i].getActionKey();
            }
        }

        fromText += ",object_assembly";

        String barcode = queryBuilder.getBarcode();
        String type = queryBuilder.getTypeText();

        if (barcode.length() > 0) {
        	// A barcode takes priority over the type, and it is matched on the first row's action
        	// table. Single quotes are doubled so the value stays inside the SQL literal.
        	whereText += " where " +
        	fieldRows[0].getActionKey() + ".object_ID='" +
        	barcode.replace("'", "''") + "'";
        }
        //just check on object type
        else if ( !type.equalsIgnoreCase("*") ) {
        	whereText += " where object_assembly.TYPE='" + type.replace("'", "''") +"'";
        }

        if ( whereText.length() > 0 ) {
        	whereText += " and";
        }
        else{
        	whereText += " where";
        }
         //append condition(s)

        for ( int i = 0;i < fieldCount;i++ ) {
        // Right now this query builder searches for similar object_ID values
        // from each selected action.
        	whereText+=" object_assembly.object_ID="
        		+ fieldRows[i].getActionKey() + ".object_ID";
        	// "and" goes between the join conditions and not after the last. There is always at
        	// least one row, since the constructor adds one and removeRow never removes the last.
        	if ( i < fieldCount - 1 ) {
            whereText += " and";
        	}
        }
       return selectText + fromText + whereText;
    }

    /**
     * Builds the button panel.
     * @return The formatted buttonpanel.
     */
    private javax.swing.JPanel createButtonPanel() {

        //initialize
        JPanel p = new JPanel();
        GridBagLayout layout;

        //create add another button
        moreButton = new JButton(MORE_LABEL);
        moreButton.setBackground(Color.yellow);
        moreButton.addActionListener(this);
        moreButton.setToolTipText(ADD_TOOLTIP);

        //create execute query button
        executeButton = new JButton(EXECUTE_LABEL);
        executeButton.setBackground(Color.green);
        executeButton.addActionListener(this);
        executeButton.setToolTipText(EXECUTE_TOOLTIP);

        //layout components
        layout = new GridBagLayout();
        GridBagConstraints cts = new GridBagConstraints();
        cts.fill = GridBagConstraints.BOTH;
        cts.weightx = 1.0;
        p.setLayout(layout);

        cts.gridwidth = 1;
        layout.setConstraints(moreButton,cts);
        p.add(moreButton);
        cts.gridwidth = 1;
        layout.setConstraints(executeButton,cts);
        p.add(executeButton);
        return p;
    }

    /**
     * @return The JPanel containning the fields panel containning the fields,...
     */
    private JPanel createQueryPanel() {

    	JPanel innerPanel;

        //use grid layout because number of fields is dynamic (adding/subtracting)
        fieldsPanel = new JPanel();

        // The grid always has MAX_FIELDS rows. The scroll pane's preferred height is 3*51 = 153
        // pixels.
        fieldsPanel.setLayout(new GridLayout(MAX_FIELDS, 1));
        JScrollPane scrollPane = new JScrollPane(fieldsPanel);
        scrollPane.setPreferredSize(new Dimension(600, 3*51));

        innerPanel = new JPanel();
      	innerPanel.setLayout(new BorderLayout());
		innerPanel.add(queryBuilder = new ObjectSearchPanel(),BorderLayout.NORTH);

      	innerPanel.add(scrollPane,BorderLayout.CENTER);
      	innerPanel.add(createButtonPanel(), BorderLayout.SOUTH);
      	return innerPanel;

    }

    /**
     * Adds a single row to the user DB query.
     */
    public void addRow() {
             // The new row listens to the search panel and is fired once with a synthetic event
             // from it, so it responds as if the search had just changed. Toggling visibility
             // forces a relayout.
             if ( fieldCount < MAX_FIELDS ) {

            DataSelectionPanel dsp = new DataSelectionPanel(this, queryBuilder);
            queryBuilder.addListener(dsp, false);
          	fieldsPanel.add(fieldRows[fieldCount++] = dsp);
            dsp.actionPerformed(new ActionEvent(queryBuilder, 0,""));
			fieldsPanel.setVisible(false);
            fieldsPanel.setVisible(true);
        }
        if ( fieldCount == MAX_FIELDS )   moreButton.setEnabled(false);
    }

    /**
     * Removes a single data selection row from the datagrabber.
     * @param delme The DataSelectionPanel to delete
     */
    public void removeRow(JComponent delme) {
        //fill the hole in the fields structure
        if ( fieldCount > 1 ) {
        	// The last remaining row is never removed. count shifts later rows down. For example,
        	// removing B from [A,B,C] leaves [A,C] and fieldCount 2.
        	fieldsPanel.remove(delme);
            int count = 0;
            for ( int i = 0;i < fieldCount;i++ ) {
                if ( fieldRows[i] == delme) count++;
                else fieldRows[i-count] = fieldRows[i];
            }
            fieldCount--;
            queryBuilder.removeListener(delme);
            fieldsPanel.setVisible(false);
            fieldsPanel.setVisible(true);
        }
		if ( fieldCount < MAX_FIELDS ) moreButton.setEnabled(true);
    }

  	/**
  	 * queryBuilder is created inside createQueryPanel, so reloadClasses and addRow must come after
  	 * the panel is added.
  	 */
  	public DataExtractPanel() {
  		setLayout(new BorderLayout());
  		statusBar =  new ButtonBarPanel(this,true,0);
  		statusBar.layoutComponents();
  		resultPanel = new ResultPanel(statusBar);
		add(createQueryPanel(), BorderLayout.NORTH);
		add(resultPanel, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		setSize(800, 500);
		setVisible(true);
		queryBuilder.reloadClasses();
		addRow();
		statusBar.logStatus("DataGrabber ready.");
 	 }


  	public static void main(String args[]) {
  		if (!BrowserFrame.startAndLogOn(args)) System.exit(-1);

  		JFrame mainframe = new JFrame();
  		mainframe.setTitle(WINDOW_TITLE);
  		mainframe.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  		mainframe.addWindowListener(
        new WindowAdapter() {
        	// The database connection is closed before the process exits.
        	public void windowClosing(WindowEvent e) {
 			   DBConnection.getConnection().close();
      			   System.exit(0);
      		}
    	});

    	Container mainpane = mainframe.getContentPane();
	    //Set the border layout as default for the whole frame
	    mainpane.setLayout(new BorderLayout());
        mainpane.add(new DataExtractPanel(),BorderLayout.CENTER);
        mainframe.setSize(800, 500);
        mainframe.setVisible(true);

    }

  	/**
  	 * Provides thread execution for an arbitrary query from the DataExtractPanel class.
  	 */
   class QueryThread extends Thread {
  		/**
  		 * The SQL text run against the connection. The rows go to the result panel and replace the
  		 * cached results.
  		 */
  		String query;

   	public void run ( ) {
   		if ( running )
   			return;
   		else
   			running = true;

   		statusBar.setStatusText("processing query ...");
   		Vector temp = DBConnection.getConnection().queryWithNames(query);
   		results = temp;
   		resultPanel.showRows(temp);
   		running = false;
   	}
   	QueryThread(String q){
   		query = q;
   	}

  }

}
