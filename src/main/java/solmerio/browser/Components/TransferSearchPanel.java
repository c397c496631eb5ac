/*
 * Searches shipping transfers either by object (object, type and version selectors or an object
 * barcode) or by transfer (sender and receiver centers or a transfer barcode), and lists the
 * results in a sortable table. A barcode lookup reads the database, presets the matching selectors
 * and sets barcodeSearch, which makes the next query match the barcode exactly instead of the
 * selector patterns. The toolbar's search function repeats the lookup from the field text, then
 * runQuery sends control to searchObjects or searchTransfers according to the selected mode radio.
 * Both searches put the header row of the result in as column names and the remaining rows as
 * data. The result table's popup menu shows the objects of the selected transfer in a dialog or
 * hands its ID to the main frame for editing.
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
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class TransferSearchPanel extends JPanel implements ActionListener
{
  private QCSelectObjects objectSelector = new QCSelectObjects(true);
  private CenterRangePanel centerRange = new CenterRangePanel();
 
  private JTextField barcodeField = new JTextField();
  
  private JLabel objectBarcodeLabel = new JLabel("or object barcode :");
  private JTextField objectBarcodeField = new JTextField("");
 
  private JLabel transferBarcodeLabel = new JLabel("or transfer barcode :");
  private JTextField transferBarcodeField = new JTextField("",12);
 
  private ButtonBarPanel statusBar = new ButtonBarPanel(this,false);
  /**
   * Set by the barcode handlers whenever their field holds non-blank text; SearchFunction clears
   * it after each query it runs.
   */
  boolean barcodeSearch = false;
  /**
   * False after a barcode lookup that did not find exactly one row of the expected width;
   * SearchFunction then skips the query.
   */
  boolean barcodeValid = true;
  private String barcode = "";
 
  private ButtonGroup searchModeGroup = new ButtonGroup();
  private ButtonGroup showGroup = new ButtonGroup();
  /**
   * The constructor flags make transfer mode and ongoing transfers the starting choices in their
   * groups.
   */
  private JRadioButton objectRadio = new JRadioButton(" object",false);
  private JRadioButton transferRadio = new JRadioButton(" transfer",true);
  private JRadioButton allTransfersRadio = new JRadioButton(" all transfers",false);
  private JRadioButton ongoingTransfersRadio = new JRadioButton(" ongoing transfers",true);
 		
  private JPanel objectPanel = new JPanel();
  private JPanel transferPanel = new JPanel();
 
  private JPanel holderPanel = new JPanel();
 
  TablePanel tablePanel;
  private String lastBarcode;

  protected JTree tree;
  private JMenuItem showObjectsItem = new JMenuItem("Show objects in this transfer");
  private JMenuItem editTransferItem = new JMenuItem("Edit this transfer");  
  private SortingTable resultTable = new SortingTable();


  private BBToolbar toolbar;
  private BrowserFrame mainFrame;
  
  public TransferSearchPanel(BrowserFrame mainFrame)
  {
    this.mainFrame = mainFrame;
  buildLayout();
  }

  public void actionPerformed(ActionEvent e)
  {
    Object src = e.getSource();
    // Choosing a version by hand clears the object barcode; searchObjectBarcode sets versionBox
    // itself while barcodeSearch is already true, so its own update keeps the field.
    if(src == objectSelector.versionBox)
    {
      if(!barcodeSearch) objectBarcodeField.setText("");
    }
    else if(src == objectRadio)
    {
      objectPanel.setVisible(true);
      transferPanel.setVisible(false);
    }
    else if(src == transferRadio)
    {
        objectPanel.setVisible(false);
        transferPanel.setVisible(true);
    }
    else if(src == showObjectsItem)
    {
   	  // The loop stops at the first column named transfer_id in any case, and that column's value
   	  // in the selected row is the transfer to list.
   	  PrintableTable table = resultTable.getTable();
   	  int count = table.getColumnCount();
   	  int colnum = 0;
   	  while(colnum < count)
   	  {
   		  if(table.getColumnName(colnum).equalsIgnoreCase("transfer_id")) 
   			  break;
   		  colnum++;
   	  }
   	  String value = table.getValueAt(resultTable.selectedRow,colnum).toString();
   	  showObjectsInTransfer(value);
    }
    else if(src == centerRange)
    {
      // A change of centers runs the query at once; the transfer barcode is kept only while a
      // barcode search is in effect.
      runQuery(true);
      if(!barcodeSearch) transferBarcodeField.setText("");
    }
    else if(src == editTransferItem)
    {
   	  // The same transfer_id column lookup as for showing objects, with the value passed to the
   	  // main frame for editing.
   	  PrintableTable table = resultTable.getTable();
   	  int count = table.getColumnCount();
   	  int colnum = 0;
   	  while(colnum < count)
   	  {
   		  if(table.getColumnName(colnum).equalsIgnoreCase("transfer_id")) 
   			  break;
   		  colnum++;
   	  }
   	  String value = table.getValueAt(resultTable.selectedRow,colnum).toString();
   	  mainFrame.editTransfer(value);    	  
    }

  }

  /** Doubles single quotes so a value can be placed in an SQL string literal. */
  private static String escapeQuotes(String value)
  {
    // For example a'b becomes a''b, so the quote ends up inside the literal instead of closing it.
    return value.replace("'", "''");
  }

  /**
   * Lists the distinct objects recorded in history for the transfer, joined to their assembly and
   * type description, one line each as "object_id object type description", in a scrolling area
   * shown in a modal message dialog.
   */
  private void showObjectsInTransfer(String transferID)
  {
 	JPanel panel = new JPanel();
   	panel.setLayout(new BorderLayout());
  	JTextArea area = new JTextArea();
 	JScrollPane pane = new JScrollPane(area,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
   	panel.add(pane,BorderLayout.CENTER);
   	panel.setSize(300,300);
   	panel.setPreferredSize(new Dimension(300,300));
   
 	area.append("Objects in this transfer:\n");
 		
 	String query="select distinct OA.object_id, OA.object, OD.type_description from history, object_assembly OA, object_description OD where history.object_id=OA.object_id and OA.object=OD.object AND OA.type=OD.type AND OA.version=OD.version AND history.transfer_id='"+escapeQuotes(transferID)+"' order by OA.object, OD.type_description, OA.object_id";
 	Vector result = DBConnection.getConnection().query(query);
 	for(int i=0; i<result.size(); i++)
 	{
 		String pair = (String)((Vector)result.get(i)).get(0) + " " + (String)((Vector)result.get(i)).get(1)+" type "+(String)((Vector)result.get(i)).get(2)+"\n";
 		area.append(pair);
 	}
 	// With no rows, the area shows only the heading and this note.
 	if(result.size() == 0) area.append("no objects contained!");
 	area.setCaretPosition(0);
 	area.setEditable(false);

 	JOptionPane.showMessageDialog(this, panel);
 } 	
  
  /**
   * Maps the action command of the selected mode radio to OBJECTS or TRANSFERS; any other command
   * gives an empty string, which runQuery ignores.
   */
  public String getSearchMode()
  {
    ButtonModel model = searchModeGroup.getSelection();
    String cmd = model.getActionCommand();
    if(cmd.equals("objects")) return "OBJECTS";
    else if(cmd.equals("transfers")) return "TRANSFERS";
    else return "";
  }

  /**
   * Maps the selected show radio to ALL or ONGOING, the two values the search queries test.
   */
  public String getShowMode()
  {
    ButtonModel model = showGroup.getSelection();
    String cmd = model.getActionCommand();
    if(cmd.equals("alltransfers")) return "ALL";
    else if(cmd.equals("ongoingtransfers")) return "ONGOING";
    else return "";
  }

/** 
 * Assemble the panel.
 */
    private void buildLayout()
  {
    setLayout(new BorderLayout());
    JPanel selectionPanel = new JPanel();
    VerticalFlowLayout leftBL = new VerticalFlowLayout();
       
    selectionPanel.setLayout(leftBL);
    leftBL.setVgap(0);
 
    objectPanel.setPreferredSize(new Dimension(200,75));
    objectPanel.setLayout(new FlowLayout());
    objectPanel.setBorder( new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white,new Color(156, 153, 156)),"Select object, type and version"));
    objectPanel.add(objectSelector);
    objectPanel.add(objectBarcodeLabel);
    objectPanel.add(objectBarcodeField);
    objectBarcodeField.setPreferredSize(new Dimension(70,20));
    objectBarcodeField.setToolTipText("Enter or scan an object barcode to view if an object is in a transfer");
 		
    transferPanel.setPreferredSize(new Dimension(200,75));
    transferPanel.setLayout(new FlowLayout());
    transferPanel.setBorder( new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white,new Color(156, 153, 156)),"Select sender and/or receiver centers"));
    transferPanel.add(centerRange);
    transferPanel.add(transferBarcodeLabel);
    transferPanel.add(transferBarcodeField);
    transferBarcodeField.setPreferredSize(new Dimension(70,20));
    transferBarcodeField.setToolTipText("Enter or scan a transfer barcode to view its data");
    
    selectionPanel.setPreferredSize(new Dimension(250,90));
    selectionPanel.add(objectPanel);
    selectionPanel.add(transferPanel);
 
    objectRadio.setActionCommand("objects");
    objectRadio.setToolTipText("Select transfers containing the selected object(s)");
    transferRadio.setActionCommand("transfers");
    transferRadio.setToolTipText("Select transfers by their centers or IDs");

    ongoingTransfersRadio.setActionCommand("ongoingtransfers");
    ongoingTransfersRadio.setToolTipText("Show only ongoing transfers");
    allTransfersRadio.setActionCommand("alltransfers");
    allTransfersRadio.setToolTipText("Show all transfers");
   		
    // Grouping makes each pair of radios mutually exclusive, so exactly one mode and one show
    // choice are selected at any time.
    searchModeGroup.add(transferRadio);
    searchModeGroup.add(objectRadio);
 
    showGroup.add(ongoingTransfersRadio);
    showGroup.add(allTransfersRadio);
 
    JPanel modePanel = new JPanel();
    modePanel.setLayout(new VerticalFlowLayout());
  	modePanel.add(new JLabel("Select transfers by:"));
    modePanel.add(transferRadio);
    modePanel.add(objectRadio);
 						 
    JPanel showPanel = new JPanel();
    showPanel.setLayout(new VerticalFlowLayout());
  	showPanel.add(new JLabel("Show:"));
 		showPanel.add(ongoingTransfersRadio);
 		showPanel.add(allTransfersRadio);
   	
   	JPanel radioPanel = new JPanel();
 		radioPanel.setLayout(new FlowLayout());
 		radioPanel.add(modePanel);
 		radioPanel.add(showPanel);
 		
   	JPanel holderPanel2 = new JPanel();
 	holderPanel2.setLayout(new VerticalFlowLayout());
 	holderPanel2.add(radioPanel);
 	holderPanel2.add(selectionPanel);
 		
 	JPanel holderPanel3 = new JPanel();
  	holderPanel3.add(new JLabel("Right click on a table listing to see the objects in that transfer"));
 	
 	JPanel holderPanel4 = new JPanel();
   	holderPanel4.setLayout(new VerticalFlowLayout());
   	holderPanel4.add(holderPanel2);
   	holderPanel4.add(holderPanel3);
   	
   	add(holderPanel4,BorderLayout.NORTH);
   	
   	// Both popup items report to actionPerformed, which reads the table's selected row.
   	resultTable.popupMenu.add(showObjectsItem);
   	resultTable.popupMenu.add(editTransferItem);
    showObjectsItem.addActionListener(this);
    editTransferItem.addActionListener(this);

  tablePanel = resultTable.getPanel();
  add(tablePanel,BorderLayout.CENTER);
  tablePanel.resizeThePanel();
  tablePanel.addComponentListener(new ResizeAdapter());
  statusBar.layoutComponents();
  add(statusBar,BorderLayout.SOUTH);
  statusBar.logStatus("Ready.");
  objectSelector.versionBox.addActionListener(this);
  objectRadio.addActionListener(this);
  // The listener must be registered before doClick so the click runs actionPerformed and starts
  // the panel with only the transfer selection visible.
  transferRadio.addActionListener(this);
  transferRadio.doClick();
  // Center changes are reported back through actionPerformed, where they trigger a new query.
  centerRange.setListener(this);
  objectBarcodeField.setEditable(true);
    
  // Pressing Enter in either barcode field runs its lookup straight away; the query still waits
  // for the toolbar search.
  objectBarcodeField.addActionListener(new ActionListener()
  {
	  public void actionPerformed(ActionEvent ev)
	  {
		  searchObjectBarcode(ev);
	  }
  });
    transferBarcodeField.addActionListener(new ActionListener()
    {
    	  public void actionPerformed(ActionEvent ev)
    	  {
    		  searchTransferBarcode(ev);
    	  	}
    });
  }

/**
 * Looks up the transfer barcode's sender and receiver and selects them in the center boxes. Blank
 * text only clears barcodeSearch and leaves barcodeValid unchanged; anything but exactly one row
 * of two columns reports an invalid barcode and marks it invalid.
 */
public void searchTransferBarcode(ActionEvent ev)
  {
      barcode = transferBarcodeField.getText();
      if(barcode.trim().length() > 0)
      {
        barcodeSearch = true;
      }
      else barcodeSearch = false;
      
      if(!barcodeSearch) return;
  
      lastBarcode = barcode;
      String query="SELECT sender, receiver FROM transfers WHERE transfer_id = '"+escapeQuotes(barcode)+"'";
      DBConnection con = DBConnection.getConnection();
      Vector result = con.query(query);
      if(result.size() != 1)
      {
        JOptionPane.showMessageDialog(this,"Invalid barcode");
        barcodeValid = false;
        return;
      }
      Vector row = (Vector)result.elementAt(0);
      if(row.size()!= 2)
      {
        JOptionPane.showMessageDialog(this,"Invalid barcode");
        barcodeValid = false;
        return;
      }
      String sender = (String)row.elementAt(0);
      String receiver = (String)row.elementAt(1);
      centerRange.fromCenter.setSelectedItem(sender);
      centerRange.toCenter.setSelectedItem(receiver);
      barcodeValid = true;
  }

  /**
   * Looks up the object barcode's object, type and version and selects them, with the type
   * expanded through getCompleteType to the form the type box lists. A result that is not exactly
   * one row of three columns is reported as invalid.
   */
  public void searchObjectBarcode(ActionEvent ev)
  {
      barcode = objectBarcodeField.getText();
      if(barcode.trim().length() > 0)
      {
        barcodeSearch = true;
      }
      else barcodeSearch = false;
      
      if(!barcodeSearch) return;
  
      lastBarcode = barcode;
      String query="SELECT object, type, version FROM object_assembly WHERE object_id = '"+escapeQuotes(barcode)+"'";
      DBConnection con = DBConnection.getConnection();
      Vector result = con.query(query);
      if(result.size() != 1)
      {
        JOptionPane.showMessageDialog(this,"Invalid barcode");
        barcodeValid = false;
        return;
      }
      Vector row = (Vector)result.elementAt(0);
      if(row.size()!= 3)
      {
        JOptionPane.showMessageDialog(this,"Invalid barcode");
        barcodeValid = false;
        return;
      }
      String object = (String)row.elementAt(0);
      String type = (String)row.elementAt(1);
      String version = (String)row.elementAt(2);
      objectSelector.objectBox.setSelectedItem(object);
      objectSelector.typeBox.setSelectedItem(objectSelector.getCompleteType(object,type));
      objectSelector.versionBox.setSelectedItem(version);
      barcodeValid = true;
  }
  
  /**
   * Reads one barcode from the serial port set in CenterPrefs and closes the reader; the text goes
   * into the barcode field of the current mode, and an empty read changes nothing.
   */
  public void readBarcode()
  {
    System.out.println("Read Bar Code");
    BarcodeReader bcr = new BarcodeReader(CenterPrefs.SERIALPORT);
    if(!bcr.isPortOK())
    {
    JOptionPane.showMessageDialog(this,"Can't open serial port "+CenterPrefs.SERIALPORT
    +"\nPlease, go to the preferences panel and check that it is correct.","Error",JOptionPane.ERROR_MESSAGE);
      return;
    }
    String barcode = bcr.read();
    bcr.close();
    if(barcode.length() > 0)
    {
      if(getSearchMode().equalsIgnoreCase("OBJECTS"))
      	objectBarcodeField.setText(barcode);
      else if (getSearchMode().equalsIgnoreCase("TRANSFERS"))
    		transferBarcodeField.setText(barcode);
    }
  }

  /**
   * Status text and wait cursor bracket the search; with an unknown mode neither search runs but
   * both are still reset.
   */
  private void runQuery(boolean rem)
  {
    statusBar.logStatus("processing query ...");
    GlobalSettings.setWaitCursor(true);
    if(getSearchMode().equalsIgnoreCase("OBJECTS"))
    	searchObjects();
    else if(getSearchMode().equalsIgnoreCase("TRANSFERS"))
    	searchTransfers();
    
    statusBar.logStatus("ready");
    GlobalSettings.setWaitCursor(false);
  }

  /**
   * When the type pattern has at least one dot and a star, the filter keeps only types with no
   * further dot. For "A.B.*" there are two dots, so INSTR(type,'.',1,3)=0 accepts "A.B.C" but
   * rejects "A.B.C.D". Without a dot or a star the filter is empty.
   */
  private String buildTypeFilter(String ts)
  {
    int i=0;
    for(int k=0; k < ts.length(); k++)
    if(ts.charAt(k)=='.')
      i++;
    if(i > 0)
    {
      if(ts.indexOf("*")>=0)
      {
      return " and INSTR(type,'.',1,"+(int)(i+1)+")=0 ";
      }
    return "";
    }
    return "";
  }
 
  private void searchObjects()
  {
    String obj = objectSelector.GetObjectSelection();
    String ty = objectSelector.GetTypeSelection();
    String ver = objectSelector.GetVersionSelection();
     
    String query1 = "";
     
    // query1 selects the transfers whose history has the matching objects at position 'shipping';
    // it is run alone first and then reused as the IN subquery.
    String query = "Select distinct transfer_id "
          +"from history HH";
    if (barcodeSearch)
      query1 = query + " where HH.position='shipping' and HH.object_id='"+escapeQuotes(barcode)+"'";
    else
    {
      String ln = buildTypeFilter(ty);
      query += " where position='shipping' and HH.object_id in (";
      query += "select object_id from object_assembly where ";
      query += "object like '"+escapeQuotes(obj.replace('*','%'));
      query += "\' and type like '"+escapeQuotes(ty.replace('*','%'));
      query += "\'"+ln+" and version like '"+escapeQuotes(ver.replace('*','%'));
      query += "\')";
      query1 = query;
    }
 
    DBConnection con = DBConnection.getConnection();
    Vector vv = con.queryOneColumn(query1);
    // Stops before building the transfer query when no matching object is in shipping.
    if(vv.size() == 0)
    {
      JOptionPane.showMessageDialog(this,"No objects matching your criteria are currently in a transfer");
      return;
    }

    // Select the transfers that contain the matching objects
    String testcent = "Select T.transfer_id, H.obj_num, T.description, T.sender, T.receiver, T.issued_at";
    // ALL adds an arrival column; ONGOING instead limits the rows to transfers not yet arrived.
    if(getShowMode().equalsIgnoreCase("ALL")) testcent += ", T.arrived_at";
    // Joins each transfer with its count of distinct objects in history, giving the obj_num
    // column.
    testcent+= " from transfers T, (select count(distinct object_id) as obj_num, transfer_id from history group by transfer_id) H  ";
    testcent+= "where T.transfer_id in (";
    testcent+= query1;
    testcent += ")";
    if(getShowMode().equalsIgnoreCase("ONGOING")) testcent += " and T.arrived_at is null";
    testcent+= " and T.transfer_id=H.transfer_id order by issued_at";
    
    Vector result = con.queryWithNames(testcent);
    // The first row holds the column names, so one row or fewer means no transfer matched.
    if(result.size() <= 1)
    {
      JOptionPane.showMessageDialog(this,"There is no transfer containing objects you selected");
      return;
    }
    Vector row = (Vector)result.elementAt(0);
    resultTable.setColumnNames(row);
    result.remove(0);
    resultTable.setResultVector(result);
    resultTable.repaintPanel();
  }
 
  /**
   * Lists transfers matching the barcode exactly in barcode mode, or else the sender and receiver
   * patterns, with the same columns, object count and show filter as searchObjects.
   */
  private void searchTransfers()
  {
    //read transfers table and search for all with given sender and receiver
    String sender = centerRange.getFromCenter();
    String receiver = centerRange.getToCenter();
    String query = "select T.transfer_id, H.obj_num, T.description, T.sender, T.receiver, T.issued_at";

if(getShowMode().equalsIgnoreCase("ALL")) query += ", T.arrived_at";
 
query += " from transfers T, (select count(distinct object_id) as obj_num, transfer_id from history group by transfer_id) H ";
 
if(barcodeSearch)
   query += "where T.transfer_id='"+escapeQuotes(barcode)+"'";
else
{
   query += "where T.sender like '"+escapeQuotes(sender.replace('*','%'));
   query += "' and T.receiver like '"+escapeQuotes(receiver.replace('*','%'));
   query += "'";
}
 
if(getShowMode().equalsIgnoreCase("ONGOING")) query += " and T.arrived_at is null";
query += " and T.transfer_id=H.transfer_id order by issued_at";
DBConnection con = DBConnection.getConnection();
Vector result = con.queryWithNames(query);
// Only the header row came back, so there is nothing to list.
if(result.size() <= 1)
{
JOptionPane.showMessageDialog(this,"No transfers match your selection");
return;
}
Vector row = (Vector)result.elementAt(0);
resultTable.setColumnNames(row);
result.remove(0);
resultTable.setResultVector(result);
resultTable.repaintPanel();
}
 
  /**
   * Puts the toolbar in safe mode, then binds and enables the run-query and scan buttons for this
   * panel and keeps the toolbar.
   */
  public void setupToolbar(BBToolbar bbToolbar)
  {
    bbToolbar.gotosafemode();
    bbToolbar.setFunction(bbToolbar.RUNQUERYBUTTON,new SearchFunction());
    bbToolbar.setFunction(bbToolbar.SCANBARCODEBUTTON,new ReadBarcodeFunction());
    bbToolbar.enableButton(bbToolbar.RUNQUERYBUTTON);
    bbToolbar.enableButton(bbToolbar.SCANBARCODEBUTTON);
    toolbar = bbToolbar;
  }
 
    /**
     * Repeats the barcode lookup from the field text so a barcode typed without Enter still
     * counts; an invalid barcode skips the query. Clearing barcodeSearch afterwards makes the next
     * search use the selectors unless a barcode is still in the field.
     */
    public class SearchFunction implements Function
    {
      public void run()
      {
        boolean valid = true;
        if(getSearchMode().equalsIgnoreCase("OBJECTS"))
        {
          if(objectBarcodeField.getText().trim().length() > 0)
          {
            searchObjectBarcode(null);
            valid = barcodeValid;
          }
          else barcodeSearch = false;
        }
        else if(getSearchMode().equalsIgnoreCase("TRANSFERS"))
        {
            if(transferBarcodeField.getText().trim().length() > 0)
            {
              searchTransferBarcode(null);
              valid = barcodeValid;
            }
            else barcodeSearch = false;
        }
        if(valid)
        {
        	runQuery(true);
        	barcodeSearch = false;
        }
      }
    }
 
    /**
     * Scanning only fills the barcode field; the query runs on the next search.
     */
    public class ReadBarcodeFunction implements Function
    {
      public void run()
      {
        readBarcode();
      }
    }
}
