/*
 * Swing panel that records a repair on an object identified by barcode and resets chosen actions
 * in the object's history. Entering a barcode, typed or read from the serial port through the
 * toolbar, runs lookupObject, which fills the read-only object fields and the quality flag list.
 * On success the form is enabled and bindToolbar turns on the save button. Right-clicking a tree
 * node queues it in selectedActions. Saving imports a temporary XML file, resets each queued
 * action and its ancestors (recording [object id, action] pairs in pendingUpdates), then inserts
 * one history row per pair and commits according to whether every insert returned 0.
 */
package solmerio.browser.Components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import solmerio.browser.Common.BarcodeReader;
import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.Function;
import solmerio.browser.Common.GlobalSettings;
import solmerio.db.action.ObjectAssembly;
import solmerio.db.action.OutputAction;
import solmerio.db.connect.DBConnection;
import solmerio.tbench.operation.OperationTreeNode;
import solmerio.tbench.util.TBXMLresult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Registers itself as the barcode field's focus listener, but both focus callbacks are empty, so
 * focus changes trigger nothing; all lookup work starts from the field's action event.
 */
public class RepairPanel extends JPanel implements FocusListener {

  //the toolbar used by this panel
  BBToolbar toolbar;
  
  // labels and fields
  boolean locked = false;
  private JLabel objectBarcodeLabel = new JLabel("Object Barcode:");
  private JTextField barcodeField = new JTextField(20);

  private JLabel objectLabel = new JLabel("Object:");
  private JTextField objectField = new JTextField(10);
  private JLabel objectTypeLabel = new JLabel("Object Type:");
  private JTextField objectTypeField = new JTextField(10);
  private JLabel objectVersionLabel = new JLabel("Object Version:");
  private JTextField objectVersionField = new JTextField(3);

  private JLabel dateLabel = new JLabel("Date:");
  private JTextField dateField = new JTextField(19);
  private JLabel operatorLabel = new JLabel("Operator:");
  private JTextField operatorField = new JTextField(20);
  private JLabel toolIdLabel = new JLabel("Tool ID:");
  private JComboBox toolComboBox = new JComboBox();

  private JLabel resultsLabel = new JLabel("Results (mandatory):");
  private JTextField resultsField = new JTextField(50);
  private JLabel qualityFlagLabel = new JLabel("Quality flag:");
  private JComboBox qualityFlagCombo = new JComboBox();
  private JLabel statusLabel = new JLabel("Status:");
  private JComboBox statusCombo = new JComboBox();
  private JLabel commentLabel = new JLabel("Comment:");
  private JTextField commentField = new JTextField(20);
  
  /**
   * Shared static formatter that gives date and time separated by a single space, 19 characters in
   * all, which matches the column width of dateField.
   */
  private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
  
  /**
   * True only between a successful lookup and the next failed lookup or clearForm; bindToolbar
   * reads it to decide whether the save button is enabled.
   */
  private boolean objectLoaded = false;
  
  // other
  private JPanel formPanel = new JPanel();
  private JTextArea resetLog;
  /**
   * Tree nodes picked through the popup menu; saveRepair casts every entry to OperationTreeNode.
   * Picking the same node twice adds it twice, and clearResetLog empties the list.
   */
  private Vector selectedActions = new Vector();
  /**
   * Each element is a two-element Vector [object id, action name], added whenever a reset update
   * is sent; saveRepair turns each one into a history insert. Emptied by clearForm and after a
   * failed save.
   */
  private Vector pendingUpdates = new Vector();
  
  // actions tree
  protected JPanel treePanel = new JPanel(new BorderLayout());
  protected JScrollPane treeScrollPane = new JScrollPane();
  protected JTree tree; //allocate each time
  protected ObjectAssembly currentObject = null;
  protected DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(); //allocate each time
  protected OperationTreeNode currentOperation;
  /**
   * Holds the single reset item; the tree's right-click handler shows it at the pointer position.
   */
  private JPopupMenu popupMenu = new JPopupMenu();
  private JMenuItem resetItem = new JMenuItem("Reset this action");
  // Barcode of the object whose data currently fills the form.
  private String loadedBarcode = "";

  /**
   * Update the form when the user input the barcode
   */
  private void onBarcodeEntered() {
    // Returns 0 when found, -1 for a blank or unknown barcode (an unknown one has already shown an
    // error), and -2 when the object's latest position is shipping.
    int ret = lookupObject(barcodeField.getText());
    if (ret == 0) {
    
      // enable fields and save button
      setFieldsEnabled(true);
      // Earlier selections belong to the previous object's tree, so the queue and log are cleared
      // before the new tree is built.
      clearResetLog();

      rebuildTree(barcodeField.getText());

      // The date defaults to the moment of lookup; the field stays editable, so the operator can
      // change it before saving.
      dateField.setText(dateFormat.format(new Date()));

      // Captured here so that saveRepair writes the XML for the object that was actually looked
      // up, even if barcodeField is edited afterwards.
      loadedBarcode = barcodeField.getText();
      objectLoaded = true;
      // Rebinding now that objectLoaded is true enables the save button as well as the scan
      // button.
      bindToolbar(toolbar);

    } else if (ret == -2) { // object is in a transfer
      showError("Object " + barcodeField.getText() + " is currently in a transfer,\nand no action can be performed on it.\nTry again when the transfer will be closed");
    }
    // After a failed lookup the object fields still show the previous object. Disabling the inputs
    // and rebinding with objectLoaded false removes the save button, so those values cannot be
    // saved under the new barcode.
    if (ret != 0 && objectLoaded) {
      // the previous object is no longer the current one
      setFieldsEnabled(false);
      clearResetLog();
      objectLoaded = false;
      bindToolbar(toolbar);
    }
  }
  
  @Override
  public void focusGained(FocusEvent e) {
  }

  @Override
  public void focusLost(FocusEvent e) {
  }
  
  /**
   * Building the layout fills the tool and status combos from the database, so a DBConnection must
   * be obtainable when the panel is constructed.
   */
  public RepairPanel()
  {
    buildLayout();
  }

  /**
   * Turns the current tree selection into a log line and queues the selected node. Does nothing
   * when no row is selected.
   */
  private void markSelectedForReset() {

    //practically a pop-up menu here
    TreePath path = tree.getSelectionPath();
    if (path == null)
      return;
    OperationTreeNode oInfo;
    OutputAction outputAction;


    String msg = "o ";
    // Index 0 is the root, which is not an operation. For a path root→A→B the loop produces "o
    // A-->B", because the arrow is only added from the second operation on.
    for(int i = 1; i < path.getPathCount(); i++) {
        if (path.getPathComponent(i) instanceof OperationTreeNode) {
            oInfo = (OperationTreeNode) path.getPathComponent(i);
            outputAction = oInfo.getAction().getAction();
            if (i > 1)
                msg += "-->";

            msg += outputAction.buildKey();
        }
    }
    msg += " and its (eventual) children.\n";

    resetLog.append(msg);
    // Only the last path component is queued; its ancestors are reached later through
    // clearOperationValues.
    selectedActions.add(path.getLastPathComponent());
  }

  private void visitOperations(Object treeNode) {
      if (treeNode instanceof OperationTreeNode) {
          OperationTreeNode n = (OperationTreeNode) treeNode;
          OutputAction outputAction = n.getAction().getAction();

          for (Enumeration e = n.children(); e.hasMoreElements(); ) {
              OperationTreeNode child = (OperationTreeNode)e.nextElement();
              visitOperations(child);
          }
      }
  }


  /**
   * Builds the panel: the four form rows go north, the action tree goes in the center, and the
   * reset log with its cancel button goes west. The listeners and the initial disabled state are
   * set here too.
   */
  private void buildLayout() {

    popupMenu.add(resetItem);
    resetItem.addActionListener(new ActionListener() {
	@Override
	public void actionPerformed(ActionEvent e) {
	  markSelectedForReset();
	}
      });

    setLayout(new BorderLayout());
    
    // Zero vertical gap stacks rows p1 to p4 tightly in formPanel.
    VerticalFlowLayout l = new VerticalFlowLayout();
    l.setVgap(0);
    formPanel.setLayout(l);
    
    // fix the fields which are not editable or not enabled yet
    objectField.setEditable(false);
    objectTypeField.setEditable(false);
    objectVersionField.setEditable(false);

 
    // define order in which component get the focus
    barcodeField.setNextFocusableComponent(dateField);
    dateField.setNextFocusableComponent(operatorField);
    operatorField.setNextFocusableComponent(toolComboBox);
    toolComboBox.setNextFocusableComponent(resultsField);
    resultsField.setNextFocusableComponent(qualityFlagCombo);
    qualityFlagCombo.setNextFocusableComponent(statusCombo);
    statusCombo.setNextFocusableComponent(commentField);
    commentField.setNextFocusableComponent(barcodeField);

    // load data in combo boxes
    loadTools();
    loadStatuses();
    
    JPanel p1 = new JPanel();
    p1.add(objectBarcodeLabel);
    p1.add(barcodeField);
    p1.add(objectLabel);
    p1.add(objectField);
    p1.add(objectTypeLabel);
    p1.add(objectTypeField);
    p1.add(objectVersionLabel);
    p1.add(objectVersionField);
    //border
    Border loweredbev;
    loweredbev = BorderFactory.createEtchedBorder(Color.white,new Color(149,150,149));
    p1.setBorder(new TitledBorder(loweredbev, "Object"));
    
    JPanel p2 = new JPanel();
    p2.setLayout(new FlowLayout());

    p2.add(dateLabel);
    p2.add(dateField);
    p2.add(operatorLabel);
    p2.add(operatorField);
    p2.add(toolIdLabel);
    p2.add(toolComboBox);
    
    JPanel p3 = new JPanel();
    p3.add(resultsLabel);
    p3.add(resultsField);

    JPanel p4 = new JPanel();

    p4.add(qualityFlagLabel);
    p4.add(qualityFlagCombo);

    p4.add(statusLabel);
    p4.add(statusCombo);
    
    p4.add(commentLabel);
    p4.add(commentField);
    
    formPanel.add(p1);
    formPanel.add(p2);
    formPanel.add(p3);
    formPanel.add(p4);
    
    // left and center panel
    BorderLayout mainLayout = new BorderLayout();
    JPanel leftPanel = new JPanel(new BorderLayout());

    JScrollPane leftScroll = new JScrollPane();
    // The header text must match the one written by clearResetLog, so the log looks the same after
    // a reset as at startup.
    resetLog = new JTextArea();
    resetLog.setEditable(false);
    resetLog.setText("Action which will be reset:\n");
    
    // button
    JButton clearResetsButton = new JButton("Cancel Resets");
    JPanel p5 = new JPanel();
    // Cancel Resets only drops the queued selections and the log text; pendingUpdates and the
    // loaded object are kept.
    clearResetsButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            clearResetLog();
        }
    });
    p5.add(clearResetsButton);

    // add
    leftScroll.getViewport().add(resetLog);
    leftPanel.add(leftScroll, BorderLayout.CENTER);
    leftPanel.add(p5, BorderLayout.SOUTH);
    
    
    add(formPanel, BorderLayout.NORTH);
    add(treePanel, BorderLayout.CENTER);
    add(leftPanel, BorderLayout.WEST);

    // set listeners
    barcodeField.addActionListener(new ActionListener() {
	@Override
	public void actionPerformed(ActionEvent e) {
	  onBarcodeEntered();
	}
      });
    barcodeField.addFocusListener(this);

    // all the fields are disabled until a valid barcode is entered
    setFieldsEnabled(false);
  }


    /**
     * Restores the log header and drops every queued node. Used on a new lookup, a failed lookup,
     * clearForm and Cancel Resets.
     */
    private void clearResetLog() {
        resetLog.setText("Action which will be reset:\n");
        selectedActions.clear();
    }
    
    /**
     * Replaces the root and the JTree with fresh instances and attaches the right-click handler
     * that opens the reset menu.
     */
    private void rebuildTree(String objId)
    {
        rootNode = new DefaultMutableTreeNode();
        tree = new JTree(rootNode);
        ActionTreePanel actionPanel = new ActionTreePanel(this);
        
        tree.expandRow(0);
        tree.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent ev) {
                    //trap right click
                    if ((ev.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                        // The row under the pointer is selected before the menu opens, so the menu
                        // action's getSelectionPath refers to the node that was clicked rather
                        // than a previously selected one.
                        tree.setSelectionRow(tree.getRowForLocation(ev.getX(), ev.getY()));
                        popupMenu.show(tree, ev.getX(), ev.getY());
                    }
                }
            });

        // Repaint and revalidate so the panel picks up the replaced tree.
        treeScrollPane.getViewport().repaint();
        repaint();
        revalidate();
    }

    /**
     * Writes a subtree to standard output, indenting each operation node by one tab per depth
     * level; every child is cast to OperationTreeNode.
     */
    private void printTree(DefaultMutableTreeNode node, int depth) {
        if (node instanceof OperationTreeNode) { //indent
            String i = "";
            for(int k = 0; k < depth; k++)
                i += '\t';
            System.out.println(i + ((OperationTreeNode) node).getAction().getAction().buildKey());
        }
        else
            System.out.println(node.toString());

        for (Enumeration e= node.children(); e.hasMoreElements();) {
            printTree((OperationTreeNode) e.nextElement(), depth+1);
        }
    }
    
  /**
   * Enable or disable all the fields
   */
  private void setFieldsEnabled(boolean b) {
    resultsField.setEnabled(b);
    qualityFlagCombo.setEnabled(b);
    statusCombo.setEnabled(b);
    commentField.setEnabled(b);

    operatorField.setEnabled(b);
    toolComboBox.setEnabled(b);
    dateField.setEnabled(b);
  }
  
  /**
   * Clear all the fields
   */
  protected void clearForm() {
    // clear all the fields
    resultsField.setText("");
    commentField.setText("");
    operatorField.setText("");
    dateField.setText("");
    barcodeField.setText("");
    objectField.setText("");
    objectTypeField.setText("");
    objectVersionField.setText("");
    //default
    statusCombo.setSelectedItem("reference");
    
    rootNode = new DefaultMutableTreeNode();
    treeScrollPane.remove(tree);
    tree = new JTree(rootNode);
    // A fresh empty tree is put into the viewport in place of the removed one.
    treeScrollPane.getViewport().add(tree);

    // disable fields again
    setFieldsEnabled(false);
    clearResetLog();
    pendingUpdates.clear();
    objectLoaded = false;
    bindToolbar(toolbar);
    
    // put the focus back to the barcode field
    barcodeField.requestFocus();
  }

  /**
   * Show an error message to the user
   */
  private void showError(String error) {
    JOptionPane.showMessageDialog(this, error, "Error", JOptionPane.ERROR_MESSAGE);
  }
  
  /**
   * Validate the form data
   */
  private boolean validateForm() {
    boolean ok = true;
    String error = "";

    // check if the results exist
    if (resultsField.getText().trim().equals("")) {
      ok = false;
      error += "- The result field is empty\n";
    }

    // check the quality flag
    if (qualityFlagCombo.getSelectedItem() == null || qualityFlagCombo.getSelectedItem().toString().equals("")) {
      ok = false;
      error += "- You did not select a quality flag\n";
    }

    // check if the tool is the one defined in the preferences
    if (!toolComboBox.getSelectedItem().toString().equals(CenterPrefs.TOOL)) {
      if (JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(this, "The tool ID you selected does not match\nthe one set in your preferences.\nDo you want to continue?", "Tool ID mismatch", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
	return false; // the user chose not to continue
    }
      
    // show errors
    if (!ok)
      JOptionPane.showMessageDialog(this, "The following error(s) occurred:\n\n" + error, "Error", JOptionPane.ERROR_MESSAGE);
    
    return ok;
  }
  
  /**
   * Return the barcode field content
   */
  protected String getBarcodeText() {
    return barcodeField.getText();
  }
  
  /**
   * Read the barcode from the serial port
   */
  private void readBarcode() {
    System.out.println("Read Bar Code");
    BarcodeReader barcodeReader = new BarcodeReader(CenterPrefs.SERIALPORT);
    
    // make sure the port can be opened
    if (!barcodeReader.isPortOK()) {
      JOptionPane.showMessageDialog(this, "Can't open serial port " + CenterPrefs.SERIALPORT + "\nPlease, go to the preferences panel and check that it is correct.", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    // read the barcode
    String val = barcodeReader.read();
    barcodeReader.close();
    if (val.length() > 0) {
      barcodeField.setText(val);
      onBarcodeEntered();
    }
  }
  
  /**
   * Get the input_id number
   */
  private String queryInputId(String action, String object) {
    DBConnection db = DBConnection.getConnection();
    String id = db.queryOneWord("select input_id from action_input_description where action='" + action + "' and object='" + object + "'");
    
    return id;
  }
  
  /**
   * Get the selected diagnostic code
   * (the part between the colons of an item in the form :01: - ...)
   */
  private String getSelectedCode() {
    // we want only the 01 part
    String selected = qualityFlagCombo.getSelectedItem().toString();
    return selected.substring(1, selected.indexOf(":", 1));
  }
  
  private String queryToolId(String tool) {
    return DBConnection.getConnection().queryOneWord("select tool_id from tool_description where tool='" + tool + "'");
  }

    /**
     * Walks upward from a node, clearing in each ancestor's table the link column and _VAL column
     * of the child that was just reset. It also sets status to running and empties the ancestor's
     * own _VAL. For a child table T with suffix "#2" and column C, the update sets T#2=NULL and
     * C_VAL#2=NULL. Every step queues [id, param] in pendingUpdates. A node that is not an
     * OperationTreeNode, such as the root, stops the walk.
     */
    private void clearOperationValues(Object treeNode, String childColumnName, String childTableName, String instanceNumber, String reference)
  {
      if (treeNode instanceof OperationTreeNode) {
          OperationTreeNode n = (OperationTreeNode) treeNode;
          String id = String.valueOf(n.getAction().getObject().getObjectId());
      
          DBConnection db = DBConnection.getConnection();

          String param = ((OperationTreeNode)treeNode).getAction().getAction().getActionName();
          String table = ((OperationTreeNode)treeNode).getAction().getAction().buildKey();

          int instance = n.getAction().getSequence();
          String instanceExt = "";
          // Sequence 0 means a single instance with no suffix; sequence 3 gives the column suffix
          // "#3".
          if (instance > 0) {
              instanceExt = "#" + instance;
              table = table;
          }

          //find the reference of the base action
          TreeNode parentNode = ((OperationTreeNode)treeNode).getParent();
          if (parentNode instanceof OperationTreeNode) {

              String parentTable = ((OperationTreeNode)parentNode).getAction().getAction().buildKey();
              String parentId = String.valueOf(((OperationTreeNode)parentNode).getAction().getObject().getObjectId());

              // The parent's column named after this table (plus suffix) holds the test_id of this
              // node's row for the parent object.
              String ref = db.queryOneWord("select " + table + instanceExt + " from " + parentTable + " where object_id='" + parentId + "'");
              if (ref.equals(DBConnection.EMPTY)) {
                  //not found, look up the test_id by the child's reference
                  ref = db.queryOneWord("select test_id from " + table + " where " + childTableName + instanceNumber +"=" + reference + " and object_id='" + parentId + "'");
              }
              String[] queries = {"update " + table + " set " + childTableName + instanceNumber + "=NULL, " + childColumnName + "_VAL" + instanceNumber + "=NULL, status=" +"'running', " + param+ "_VAL=null where object_id='" + id + "' and test_id=" + ref};
              Vector t = new Vector();
              t.addElement(id);
              t.addElement(param);
              pendingUpdates.addElement(t);
              db.CallFunction(this, queries, "stored_functions.update_or_insert");

              // Recurse with the current node as the child, so the next ancestor clears its link
              // to this table.
              clearOperationValues((OperationTreeNode)parentNode, param, table, instanceExt, ref);
          }
          else {
              // At the top operation there is no parent to supply a test_id, so the update matches
              // on object_id alone.
              String[] queries = {"update " + table + " set " + childTableName + instanceNumber+ "=NULL, " + childColumnName + "_VAL" + instanceNumber + "=NULL, status=" +"'running', " + param+ "_VAL=null where object_id='" + id + "'"};
              Vector t = new Vector();
              t.addElement(id);
              t.addElement(param);
              pendingUpdates.addElement(t);
              db.CallFunction(this, queries, "stored_functions.update_or_insert");
          }
      }
  }

  /**
   * Reads the reference (test_id) that the parent's table stores in the column named after this
   * action's key plus suffix. Returns an empty string when the node has no operation parent.
   */
  private String queryCurrentValue(OperationTreeNode node, String instanceExt) {
      DBConnection db = DBConnection.getConnection();

      TreeNode parentNode = node.getParent();
      String actTable = node.getAction().getAction().buildKey();

      String reference = "";
      if (parentNode instanceof OperationTreeNode) {
          String refTable = ((OperationTreeNode)parentNode).getAction().getAction().buildKey();
          String refId = String.valueOf(((OperationTreeNode)parentNode).getAction().getObject().getObjectId());
          String id = String.valueOf(node.getAction().getObject().getObjectId());
          String query = "select " + actTable + instanceExt + " from " + refTable + " where object_id='";

          // Without a suffix the row is matched on the node's own object id; with a suffix it is
          // matched on the parent's object id.
          if (instanceExt.equals(""))
              query += id;
          else
              query += refId;

          query += "'";
          
          reference = db.queryOneWord(query);
      }

      return reference;
  }

    /**
     * Two passes over the children. The first resets composite children recursively and marks leaf
     * children notvalid. The second builds one update on this node's table that clears each
     * child's link and _VAL columns, then sets status to running and empties the node's own _VAL.
     * Children whose reference is DBConnection.EMPTY are skipped in both passes.
     */
    private void resetChildValues(OperationTreeNode treeNode, String objId, String reference) {

        String table = treeNode.getAction().getAction().buildKey();
        String param = treeNode.getAction().getAction().getActionName();

        for(Enumeration e = treeNode.children(); e.hasMoreElements(); ) {
            OperationTreeNode node = (OperationTreeNode)e.nextElement();
            String id = String.valueOf(node.getAction().getObject().getObjectId());
            int instance = node.getAction().getSequence();
            String instanceExt = "";
            if (instance > 0)
                instanceExt = "#" + instance;

            String ref = queryCurrentValue(node, instanceExt);
            if (ref.equalsIgnoreCase(DBConnection.EMPTY))
                continue;

            if (node.getAction().getAction().isComposite()) {
                resetChildValues(node, id, ref);
            }
            else {
                markNotValid(node, id, ref);
            }
        }

        //assemble the thing
        Enumeration e = treeNode.children();
        // With children A (sequence 0, name a) and B (sequence 2, name b) this becomes "update T
        // set A=NULL, a_VAL=NULL, B#2=NULL, b_VAL#2=NULL, status='running', ...".
        String query = "update " + table + " set ";
        boolean open = false;
        while(e.hasMoreElements()) {
            OperationTreeNode node = (OperationTreeNode)e.nextElement();

            int instance = node.getAction().getSequence();
            String instanceExt = "";
            if (instance > 0)
                instanceExt = "#" + instance;

            String ref = queryCurrentValue(node, instanceExt);
            if (ref.equalsIgnoreCase(DBConnection.EMPTY))
                continue;

            if (open)
                query += ", ";
            open = true;
            String columnName = node.getAction().getAction().getActionName();
            String tableName = node.getAction().getAction().buildKey();

            int instanceNumber = node.getAction().getSequence();
            String ret = "";
            if (instanceNumber > 0)
                ret = "#" + instanceNumber;
            query += tableName + ret + "=NULL, " + columnName + "_VAL" + ret + "=NULL";
        }
        // The separating comma is added only when at least one child pair was written; otherwise
        // the status assignment follows "set" directly.
        if (open) {
            query += ", ";
        }
        query += " status='running', " + param + "_VAL=NULL where object_id='" + objId + "'";
        // An empty reference leaves the update matching every row of the object in this table.
        if (!reference.equals(""))
            query += " and test_id=" + reference;

        String[] queries = {query};

        DBConnection db = DBConnection.getConnection();
        Vector t = new Vector();
        t.addElement(objId);
        t.addElement(param);
        pendingUpdates.addElement(t);
        db.CallFunction(this, queries, "stored_functions.update_or_insert");
    }

    /**
     * Sets status notvalid on the one row identified by object id and test_id. Unlike the other
     * reset steps it queues nothing in pendingUpdates, so it produces no history insert.
     */
    private void markNotValid(OperationTreeNode node, String objId, String reference) {

        String[] queries = {"update " + node.getAction().getAction().buildKey() + " set status='notvalid'" +
                            " where object_id='" + objId +"' and test_id=" + reference};
        DBConnection db = DBConnection.getConnection();
        db.CallFunction(this, queries, "stored_functions.update_or_insert");
    }
        
  /**
   * Save repair to the db
   */
  private void saveRepair() {
    if (validateForm()) {
	      
      // write the XML file name results/<object id>repair.xml
      File repairFile;
      try {
	// Only the last directory level is created; the working directory itself must already exist.
	File dir = new File(CenterPrefs.WORKING_DIR + File.separator + "results");
	if (!dir.exists())
	  dir.mkdir();
	// An IOException from the containment check lands in the catch below, like any other write
	// failure.
	repairFile = fileInDir(dir, loadedBarcode + "repair.xml");
	// Opened with append false, so a leftover file for the same barcode is overwritten.
	FileWriter fileWriter = new FileWriter(repairFile, false);
	PrintWriter out = new PrintWriter(new BufferedWriter(fileWriter));
	
	out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	out.println("<DBFile xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"SolmeRio.xsd\">");
	out.println("<unit>");
	out.println("<object id=\"" + loadedBarcode + "\"/>");
	out.println("<composite>");
	// The REPAIR composite wraps one REPAIRBASE action whose results come from the form fields.
	out.println("<action_description input_id=\"" + queryInputId("REPAIR", objectField.getText()) + "\" name=\"REPAIR\" object_name=\"" + objectField.getText() + "\" version=\"1\"/>");
	out.println("<action>");
	out.println("<action_description input_id=\"" + queryInputId("REPAIRBASE", objectField.getText()) + "\" name=\"REPAIRBASE\" object_name=\"" + objectField.getText() + "\" version=\"1\"/>");
	out.println("<result name=\"tool_id\" value=\"" + toolComboBox.getSelectedItem().toString() + "\"/>");
	out.println("<result name=\"tdate\" value=\"" + dateField.getText() + "\"/>");
	out.println("<result name=\"operator\" value=\"" + operatorField.getText() + "\"/>");
	out.println("<result name=\"REPAIRBASE\" value=\"" + GlobalSettings.escapeXml(resultsField.getText()) + "\"/>");
	// The parsed code is wrapped back in colons, so "01" is written as ":01:".
	out.println("<result name=\"REPAIRBASE_val\" value=\":" + getSelectedCode() + ":\"/>");
	out.println("<result name=\"status\" value=\"" + statusCombo.getSelectedItem().toString() + "\"/>");
	out.println("<result name=\"tcomment\" value=\"" + GlobalSettings.escapeXml(commentField.getText()) + "\"/>");
	out.println("</action>");
	out.println("</composite>");
	out.println("</unit>");
	out.println("</DBFile>");

	out.close();
      } catch (IOException e) {
	showError("File input/output problems. The data was not processed");
	return;
      }

      // now the XML file has been created, insert the data into the DB      
      TBXMLresult tool = new TBXMLresult();
      // The import into the database happens here. The file is deleted immediately afterwards in
      // every case.
      tool.processAFile(repairFile);

      // now, erase the file used
      repairFile.delete();

      //current action in history needs to be set to faulty (F)
      String[] query = {"update history set faulty='F' where current_action='REPAIR' and history_id=(select max(history_id) from history where current_action='REPAIR')"};
      DBConnection db = DBConnection.getConnection();
      db.CallFunction(this, query, "stored_functions.update_or_insert");

      // For each queued node: resolve its suffix and reference, and skip it when the reference is
      // EMPTY or isValidForRepair refuses. Otherwise reset a composite's children or invalidate a
      // leaf, then clear the links in the ancestors.
      for(int i = 0; i < selectedActions.size(); i++) {
          OperationTreeNode treeNode = (OperationTreeNode)selectedActions.get(i);

          int instanceNumber = treeNode.getAction().getSequence();
          String objId = String.valueOf(treeNode.getAction().getObject().getObjectId());
          //if this action has an instance number, use it
          String instanceExt = "";
          if (instanceNumber > 0)
              instanceExt = "#" + instanceNumber;

          String reference = queryCurrentValue(treeNode, instanceExt);

          if (reference.equalsIgnoreCase(DBConnection.EMPTY))
              continue;

          //is valid for repair?
          if (!isValidForRepair(treeNode, objId))
              continue;

          if(treeNode.getAction().getAction().isComposite()) {
              resetChildValues(treeNode, objId, reference);
          }
          else {
              markNotValid(treeNode, objId, reference);

          }
          int instance = treeNode.getAction().getSequence();
          //if this action has an instance number, use it
          String ext = "";
          if (instance > 0)
              ext = "#" + instance;
          // The walk starts at the parent, because the node itself was already handled by
          // resetChildValues or markNotValid.
          clearOperationValues(treeNode.getParent(), treeNode.getAction().getAction().getActionName(), treeNode.getAction().getAction().buildKey(), ext, reference);
      }

      boolean res = true;

      db = DBConnection.getConnection();
      // Each queued pair becomes a history row with position running, copying faulty and center
      // from that object's latest history row. Because of &&, once one call returns non-zero the
      // remaining CallFunction calls are skipped.
      for(int i = 0; i < pendingUpdates.size(); i++) {
          String id = (String)((Vector)pendingUpdates.get(i)).get(0);
          String param = (String)((Vector)pendingUpdates.get(i)).get(1);
          String faulty_value =  db.queryOneWord("select faulty from history where object_id='" + id +"' and history_id=(select max(history_id) from history where object_id='" + id + "')");
          String center_id =  db.queryOneWord("select center from history where object_id='" + id +"' and history_id=(select max(history_id) from history where object_id='" + id + "')");
          String[] queries = {"insert into history(object_id, position, current_action, current_action_version, center, faulty, sequence) values('" + id + "', 'running','" + param + "','1','" + center_id + "','" + faulty_value + "', SYSDATE)" };
          res = res && (db.CallFunction(this, queries, "stored_functions.update_or_insert") == 0);
      }

      // The commit flag is true only when every history insert returned 0.
      if (res)
        db.commit(true);
      else
        db.commit(false);
      if (res) {
        JOptionPane.showMessageDialog(this, "Object " + barcodeField.getText() + " has been updated.");
        clearForm();
      } else {
        // On failure the queued pairs are dropped so a retry starts fresh; selectedActions and the
        // loaded object are kept.
        pendingUpdates.clear();
        showError("Object " + barcodeField.getText() + " could not be updated.");
      }
    }
    else {
      // validateForm has already listed the specific problems; this message follows them.
      showError("Some data in the interface is not valid.\nPlease fill all fields with valid data and retry.");
    }
  }


    /**
     * Return the file with the given name in dir, making sure it stays inside dir
     */
    private static File fileInDir(File dir, String name) throws IOException {
        File file = new File(dir.toString() + File.separator + name);
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator))
            base += File.separator;
        if (!file.getCanonicalPath().startsWith(base))
            throw new IOException("Invalid file name: " + name);
        return file;
    }

    /**
     * Decides whether a queued node may be reset. A base action is judged through its parent
     * operation, and a top-level base action is refused only when it has composite children. An
     * instance number of 0 or a non-numeric extra always passes. Otherwise the node is refused
     * when its instance is not the latest sub-action the parent used for this object and it
     * already has complete values.
     */
    private boolean isValidForRepair(OperationTreeNode treeNode, String id) {
        OutputAction outputAction = treeNode.getAction().getAction();
  
        if (outputAction.isBaseAction()) {

            //look up the parent
            TreeNode node = treeNode.getParent();
            if (node instanceof OperationTreeNode) {
                //change the node, the output action stays the same
                treeNode = (OperationTreeNode) node;
            }
            else if (outputAction.hasCompositeChildren())
                return false;
            else
                return true;
        }

        int instance;
        try {
            instance = Integer.parseInt(outputAction.getExtra());
        } catch (NumberFormatException e) {
            instance = 0;
        }

        if (instance == 0)
            return true;

        //get the parent and check the last time it was used, if any
        TreeNode node = treeNode.getParent();
        if (node instanceof OperationTreeNode) {
            OutputAction outputAction0 = ((OperationTreeNode)node).getAction().getAction();
            int latest = outputAction0.getSubActionKeys().length;

            int latestUsed = outputAction0.findLatestSubAction(id);
            if (latestUsed != instance && outputAction.hasCompleteValues(id))
                return false;
        }

        return true;
    }

  /**
   * Lookup an object in the DB by his barcode
   */
  private int lookupObject(String barcode) {
    if (barcode.trim().length() == 0)
      return -1;
      
    // double single quotes so the barcode cannot break out of the SQL string
    String safeBarcode = barcode.replace("'", "''");
    DBConnection db = DBConnection.getConnection();
    // Ordering by sequence descending and keeping rank<2 leaves only the newest history row of the
    // object.
    if (db.queryOneWord("select position from (select position, row_number() over (order by sequence desc) as rank from history where object_id='" + safeBarcode + "') where rank<2").equalsIgnoreCase("shipping"))
      return -2; //the latest position of the object is "shipping", so it is in a transfer
    String query = "Select OA.object, OA.type, OA.version, H.position ";
    // Subquery D gives each object's maximum history_id, so the join to H keeps only that latest
    // row.
    query += "from object_assembly OA, (select object_id, max(history_id) S from history group by object_id) D, history H ";
    query += "where OA.object_id='" + safeBarcode + "' and D.object_id=OA.object_id and D.object_id=H.object_id and D.S=H.history_id";

    Vector result = db.query(query);
    if (result.size() == 0) {
      showError("Invalid barcode.");
      return -1;
    }
    else {
      // Only the first row is read, and the fourth column (position) is not used here.
      Vector r = (Vector)result.get(0); // there is only one result
      objectField.setText((String)r.get(0));
      objectTypeField.setText((String)r.get(1));
      objectVersionField.setText((String)r.get(2));
      String objectVersion = (String)r.get(2);
      loadDiagnostics(objectField.getText(), objectVersion);
      return 0;
    }
    
  }
  
  /**
   * Load the description of the tools
   */
  private void loadTools() {
    DBConnection db = DBConnection.getConnection();
    Vector tools = db.queryOneColumn("select tool_id from tool_description");
      
    for (int i = 0;i < tools.size();i++) {
      toolComboBox.addItem((String)tools.get(i));
    }

    // default tool is the one in the preferences
    toolComboBox.setSelectedItem(CenterPrefs.TOOL);
  }
  
  
  /**
   * Load the description of the statuses
   */
  private void loadStatuses() {
    DBConnection db = DBConnection.getConnection();
    Vector statuses = db.queryOneColumn("select status from status_tbl");
    
    for (int i = 0;i < statuses.size();i++) {
      statusCombo.addItem((String)statuses.get(i));
    }

    // default status is "reference"
    statusCombo.setSelectedItem("reference");
  }
  
  /**
   * Load the description of the quality flags
   */
  private void loadDiagnostics(String objName, String objVersion) {

    // empty the quality flag combo
    qualityFlagCombo.removeAllItems();


    int selected = 0; // item selected at the end
    // insert the new descriptions
    String query = "Select code, diagnostic from diagnostic_description where action='REPAIRBASE' and object='" + objName + "'";
    DBConnection db = DBConnection.getConnection();

    Vector tests = db.query(query);
      
    for (int i = 0;i < tests.size();i++) {
      String code = (String)((Vector)tests.get(i)).get(0);
      String diagnostic = (String)((Vector)tests.get(i)).get(1);
      qualityFlagCombo.addItem(":" + code + ": - " + diagnostic);
    }
      
    // select the first item
    if (tests.size() > 0)
      qualityFlagCombo.setSelectedIndex(selected);
  }


    /**
     * Toolbar state must follow objectLoaded, so this is called again after every lookup and
     * clear. gotosafemode runs first, then the save and scan functions are attached; scan is
     * always enabled, save only when an object is loaded. It also copies locked into
     * GlobalSettings.initialized.
     */
    public void bindToolbar(BBToolbar toolbar) {
        toolbar.gotosafemode();
        this.toolbar = toolbar;

        toolbar.setFunction(toolbar.UPDATEDBBUTTON, new SaveRepairFunction());
        
        toolbar.setFunction(toolbar.SCANBARCODEBUTTON, new ReadBarcodeFunction());
        toolbar.enableButton(toolbar.SCANBARCODEBUTTON);

        if (objectLoaded)
            toolbar.enableButton(toolbar.UPDATEDBBUTTON);

        GlobalSettings.initialized = locked;
    }
            

/**
 * Inner (non-static) class, so run reaches the enclosing panel's saveRepair when the toolbar's
 * update button fires.
 */
public class SaveRepairFunction implements Function {
    public SaveRepairFunction() {}
    @Override
    public void run() {
        saveRepair();
    }
}

/**
 * Inner class bound to the scan button; run reads the serial port through the enclosing panel.
 */
public class ReadBarcodeFunction implements Function {
    public ReadBarcodeFunction() {}
    @Override
    public void run() {
        readBarcode();
    }
}

}
