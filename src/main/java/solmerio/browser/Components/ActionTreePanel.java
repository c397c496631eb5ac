/*
 * Builds and shows a tree of composite actions for the object whose barcode is entered in the
 * parent RepairPanel. The constructor must run the steps in order. First it looks up the single
 * assembly row and stores it as the panel's currentObject. Then it collects the matching composite
 * actions with their status. It moves them under the panel's root node, largest composite value
 * first, dropping any action already covered as a sub-action. Finally it recursively adds child
 * nodes and installs a renderer that draws each action as a one-row table. All shared state
 * (rootNode, currentObject, tree and the scroll panes) lives on the RepairPanel.
 */
package solmerio.browser.Components;

import solmerio.db.connect.DBConnection;
import solmerio.db.action.CompleteAction;
import solmerio.db.action.ObjectAssembly;
import solmerio.db.action.ObjectVersion;
import solmerio.db.action.OutputAction;
import solmerio.tbench.operation.OperationTreeNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class ActionTreePanel {
  private RepairPanel objectFrame;
  private DBConnection connection;
  private Vector actions=new Vector();

  /**
   * If the assembly lookup fails, the user is told, the form is cleared, and none of the tree
   * steps run.
   */
  public ActionTreePanel(RepairPanel parent){

    objectFrame = parent;
    connection = DBConnection.getConnection();
    if (loadAssembly()){
        loadActions();
        buildTree();
        bindChildren(objectFrame.rootNode,objectFrame.currentObject);
        showTree();
    } else {
      JOptionPane.showMessageDialog(objectFrame,"This object does not exist in the DB");
      objectFrame.clearForm();
    }
  }

  private boolean loadAssembly() {


    Vector tempvec=new Vector();
    // Single quotes are doubled so that a quote in the barcode stays inside the SQL string
    // literal.
    String barcode = objectFrame.getBarcodeText().replace("'", "''");
    String query = "select * from OBJECT_ASSEMBLY where OBJECT_ID='"+barcode+"'";
    Vector v= this.connection.query(query);
    // Both no matching row and several matching rows count as the object not existing.
    if (  v.size() != 1 ) {
      return false;
    }
    objectFrame.currentObject = new ObjectAssembly((Vector)(v.elementAt(0)));
    return true;
  }

  private void loadActions() {
    try {
      String objectName = String.valueOf(objectFrame.currentObject.getObjectName()).replace("'", "''");
      // Only actions whose COMPOSITE is nonzero are loaded. Negative values are allowed, because
      // findLargestIndex compares absolute values.
      String query = "select * from ACTION_DESCRIPTION where OBJECT='"+objectName+"' and COMPOSITE!=0";
      Vector vv = this.connection.query(query);
      for (int i=0;i<vv.size();i++){

        OutputAction actionD = new OutputAction((Vector)vv.elementAt(i));
        if ( actionD.matches(objectFrame.currentObject) ) {
          CompleteAction cmpA = new CompleteAction(actionD);
          cmpA.setObject(objectFrame.currentObject);
          cmpA.loadStatus();
          this.actions.addElement(cmpA);
        }
      }
    } catch ( Exception ex ) {
      System.err.println(ex.getMessage());
    }

  }

  /**
   * Returns the index of the action with the largest absolute composite value. Ties keep the first
   * one. For composites 2, -5 and 5 it returns index 1. It returns -1 when no action has a value
   * above zero, for example when the list is empty.
   */
  private int findLargestIndex(){
    int maximum=0;
    int threshold=-1;
    for (int i=0;i<actions.size();i++){
      CompleteAction ca = ( CompleteAction ) actions.elementAt(i);
      int comp=Math.abs(Integer.parseInt(ca.getAction().getComposite()));
      if (comp>maximum){
          maximum=comp;
          threshold=i;
      }
    }
    return threshold;
  }

  private void buildTree(){
    int index  = findLargestIndex();
    OperationTreeNode toInsert;

    // Each pass removes the chosen action and every remaining action whose key matches one of its
    // sub-action keys, so the list shrinks until it is empty.
    while ( this.actions.size() > 0 ) {

      CompleteAction ca = (CompleteAction)actions.elementAt(index);
	  actions.removeElementAt(index);
      toInsert = new OperationTreeNode(ca);
      objectFrame.rootNode.add(toInsert);
      ObjectVersion[]  objV = ca.getAction().getSubActionKeys();
      for (int i=0;i<objV.length;i++){
        if  ( objV[i] != null ) {
          this.removeConflicting(objV[i]);
        }
      }
      index = findLargestIndex();
    }
  }

  /**
   * Removes every remaining action whose key is the same version as objV. i-- makes up for the
   * shift after a removal, so the element that moves into slot i is still checked.
   */
  private void removeConflicting(ObjectVersion objV){
    for (int i=0;i<actions.size();i++){
      OutputAction oA = ((CompleteAction)actions.elementAt(i)).getAction();
      ObjectVersion obV = new ObjectVersion(oA.buildKey());
      if ( obV.sameAs(objV) ) {
          actions.removeElementAt(i);
          i--;
      }
    }
  }

  /**
   * Every child of parent must be an OperationTreeNode. index counts each child's position among
   * its siblings and picks which assembly that child's own children are bound to in the recursive
   * call.
   */
  private void bindChildren(DefaultMutableTreeNode parent,ObjectAssembly assembly){
    Enumeration e = parent.children();
    int index= -1;
    while (e.hasMoreElements()){
      index++;
      OperationTreeNode c = (OperationTreeNode)e.nextElement();
      c.addChildNodes(assembly);
      bindChildren(c,c.getAssembly(index));
    }
  }

  private void showTree(){
    ActionTreeCellRenderer renderer = new ActionTreeCellRenderer();
    objectFrame.tree.setCellRenderer(renderer);
    objectFrame.tree.setShowsRootHandles(false);
    // The scroll pane goes into the tree panel, and the tree goes into the scroll pane's viewport.
    objectFrame.treePanel.add(objectFrame.treeScrollPane, null);
    objectFrame.treeScrollPane.getViewport().add(objectFrame.tree, null);
    objectFrame.tree.setVisible(true);

  }

  public ActionTreePanel(){
    try {
      init();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  class ActionTreeCellRenderer implements TreeCellRenderer {
    public ActionTreeCellRenderer() {
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean selected, boolean expanded, boolean leaf, int row,
        boolean hasFocus) {

      try {
        // Only a node whose class is exactly DefaultMutableTreeNode, such as the plain root, is
        // drawn as the red hint. Subclasses such as OperationTreeNode fail this test and fall
        // through, and any exception here is ignored.
        if ( value.getClass().equals(Class.forName("javax.swing.tree.DefaultMutableTreeNode"))) {
          JLabel rc = new JLabel("Right click an action to reset it");
          rc.setForeground(Color.red);
          return rc;
        }
      } catch (Exception ex) {}


      CompleteAction action = ((OperationTreeNode)value).action;
      ActionDetailTable details = new ActionDetailTable(action);
      int totalColWidth=0;
      int colWidth;
      String tempString;
      // Each column is sized from the length of its single cell at 8 pixels per character. For
      // example, "Quality=3" has 9 characters, so its minimum width is 80 and its maximum is 88.
      // An empty position string gives 8 to 16.
      for ( int colN=0; colN<details.getColumnCount(); colN++  ) {
        tempString = (String)details.getValueAt(0, colN);
        colWidth = tempString.length();
        details.getColumn(details.getColumnName(colN)).setMinWidth(colWidth*8 + 8);
        details.getColumn(details.getColumnName(colN)).setMaxWidth(colWidth*8 + 16);
        totalColWidth += colWidth*8;
      }
      // The total width leaves out the per-column padding that the minimum and maximum widths add.
      details.setSize(totalColWidth, 10);
      if ( selected ) {
          details.selectAll();
      }
      return details;
    }
  }

  /**
   * A read-only table with one row and five cells: the action key, then Id, Position, Quality and
   * Status. Position is left blank when the sequence is 0.
   */
  public class ActionDetailTable extends JTable {
    String name,quality,status,idString,positionString;

    public ActionDetailTable( CompleteAction cmA ) {
      name = cmA.getAction().buildKey();
      quality = "Quality="+cmA.value;
      status = "Status="+cmA.status;
      String idTemp = cmA.getObject().getObjectId();
      idString = "Id="+idTemp;
      Integer pos = new Integer(cmA.getSequence());
      positionString = "Position="+pos.toString();
      if ( pos.intValue()==0 ) {
          positionString="";
      }
      AbstractTableModel tablemodel = new AbstractTableModel() {
        public int getColumnCount() {
          return 5;
        }

        public int getRowCount() {
          return 1;
        }

        public Object getValueAt(int row, int col) {
              if ( col==0 ) {
                  return name;
              } else if ( col==1 ) {
                  return idString;
              } else if ( col==2 ) {
                  return positionString;
              } else if ( col==3 ) {
                  return quality;
              } else if ( col==4 ) {
                  return status;
              } else {
                  return name;
              }
        }

        // Only the first three columns have headers, and columns 3 and 4 get "".
        public String getColumnName(int column) {
            if ( column == 0 ) {
                return "Name";
            } else if ( column==1 ) {
                return "Validation";
            } else if ( column == 2 ) {
                return "Status";
            }
            return "";
        }

        // Cells are never editable, so this stores nothing and only notifies listeners.
        public void setValueAt(Object value, int row, int col) {
          fireTableCellUpdated(row, col);
                }

                public Class getColumnClass(int c) {
                        Class type = null;
                        try {
                          type=Class.forName("java.lang.String");
                        }catch( ClassNotFoundException cnf) {
                          System.out.println(cnf);
                        }
                return type;
                }

                public boolean isCellEditable(int row, int col) {
                        return false;
                }
              };
        // The preferred width is 100 pixels narrower than the parent RepairPanel and the height is
        // one row, so the table fits inside the tree view.
        setPreferredSize(new Dimension((int)objectFrame.getSize().getWidth()-100,this.getRowHeight()));
        setRowSelectionAllowed(true);
        setShowVerticalLines(true);
        setModel(tablemodel);
    }
  }



  /**Component initialization*/
  private void init() throws Exception  {
  }

}
