/*
 * Builds a Swing tree of database objects and their assemblies, with a popup menu that opens a
 * photo of the selected object in a browser. The build step queries the objects that no assembly
 * lists as a sub-object, wraps each in a node, sorts them and hangs them under a fixed root. Each
 * node's constructor queries its own sub-objects and creates child nodes, so the whole hierarchy
 * is loaded from the database before the tree is shown. Node labels combine name, type
 * description, version and instance count, and the same label drives sorting.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.Function;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ObjectTreePanel extends JPanel implements ActionListener{
  public static int SELECTION_MODE = TreeSelectionModel.SINGLE_TREE_SELECTION;
  public static int DEFAULT_DEPTH = 2;
  ObjectNode root = null;
  private static ObjectNode cachedRoot = null;
  public void actionPerformed( java.awt.event.ActionEvent e ){
    DBConnection conn = DBConnection.getConnection();
    Object o = e.getSource();
  }
  public ObjectTreePanel() {
    buildTree();
  }
  // doubles single quotes so a value can be placed inside an SQL string literal
  private static String sqlQuote(String s) {
    // Example: It's becomes It''s; a null input is returned as null.
    return s == null ? null : s.replace("'", "''");
  }
  /**
   * Called from the constructor; the wait cursor stays on across the top-level query and every
   * recursive sub-object query made by the node constructors, and is cleared before the tree
   * widget is created.
   */
  public void buildTree(){
    ObjectNode root;
    setLayout(new BorderLayout());
    GlobalSettings.setWaitCursor(true);
    ArrayList children = new ArrayList();
    DBConnection conn = DBConnection.getConnection();
    root = new ObjectNode("Containers");
    // top-level objects: those that are not a sub-object of any assembly
    Vector v = conn.query("select object,type,version from OBJECT_DESCRIPTION minus  (select sub_object, sub_object_type, sub_object_version from OBJECT_ASSEMBLY_DESCRIPTION)");
    for( java.util.Iterator iter = v.iterator(); iter.hasNext(); ) {
      Vector sub = (Vector) iter.next();
      // Column 2 is the version; a null version becomes the empty string, which makes the node's
      // own sub-object query ignore version.
      if (sub.get(2) == null)
        children.add(  new ObjectNode((String)sub.get(0),(String)sub.get(1),"",0) );
      else
        children.add(  new ObjectNode((String)sub.get(0),(String)sub.get(1),(String)sub.get(2),0) );
    }
    // Sorting uses ObjectNode.compareTo, the case-insensitive label, and applies only to the
    // root's direct children; deeper children keep query order.
    Collections.sort(children);
    for (java.util.Iterator iter = children.iterator();iter.hasNext(); ) {
      ObjectNode on = (ObjectNode)iter.next();
      root.add(on);
    }
    GlobalSettings.setWaitCursor(false);
    ObjectTree tree = new ObjectTree( root );
    // SELECTION_MODE is read here, so changing it affects only trees built afterwards.
    tree.getSelectionModel().setSelectionMode( SELECTION_MODE );
    tree.addTreeSelectionListener( new SelectionListener(tree) );
    tree.putClientProperty("JTree.lineStyle", "Angled");
    add(new JScrollPane(tree), BorderLayout.CENTER);
    setPreferredSize( new Dimension( 700, 400 ) );
    setVisible( true );
  }
  /**
   * A Function whose run does nothing.
   */
  public class NoOpTask implements Function {
    public NoOpTask() {};
    public void run() {} }
  public void enterSafeMode( BBToolbar bbt ) {
    bbt.gotosafemode();
  }
  /**
   * Tree that shows a popup menu with a single photo item and handles that item's command itself.
   */
  class ObjectTree extends JTree implements ActionListener{
    JPopupMenu popupMenu = new JPopupMenu();
    JMenuItem photoItem = new JMenuItem("Display a photo of the selected object");
    ObjectTree(DefaultMutableTreeNode n){
      super(n);
      photoItem.addActionListener(this);
      photoItem.setActionCommand("displayPhoto");
      popupMenu.add(photoItem);
      popupMenu.setOpaque(true);
      popupMenu.setLightWeightPopupEnabled(true);
      addMouseListener(new MouseAdapter(){
        public void mouseReleased(MouseEvent me){
          // Both pressed and released are checked because platforms differ in which of the two
          // events is the popup trigger.
          if (me.isPopupTrigger()){
            JComponent comp =(JComponent)me.getSource();
            popupMenu.show(comp, me.getX(), me.getY());
          }
        }
        public void mousePressed(MouseEvent me){
          if (me.isPopupTrigger()){
            JComponent comp =(JComponent)me.getSource();
            popupMenu.show(comp, me.getX(), me.getY());
          }
        }
      });
    }

    /**
     * Opening the popup does not change the selection, so the photo is for the node selected
     * beforehand; with none selected, a hint dialog is shown instead.
     */
    public void actionPerformed( ActionEvent e ){
      TreePath path = this.getSelectionPath();
      if (path == null) {
        JOptionPane.showMessageDialog(this,"Select an object to display its photo through the popup menu.");
        return;
      }
      ObjectNode on = (ObjectNode)path.getLastPathComponent();
      if (e.getActionCommand().equals("displayPhoto")){
        try{
          DBConnection conn = DBConnection.getConnection();
          String site = conn.queryOneWord("select photosite from brother_version");
          // Example: site S, name A, type T, version 2 give SA_T_2.JPG; an empty version gives
          // SA_T_.JPG.
          String url = site + on.getObjectName()+ "_" + on.getType() + "_" +  on.getVersion() + ".JPG";
          // The browser is opened only when the site differs from DBConnection.EMPTY; failures to
          // open it are printed to standard output.
          if (site.compareTo(DBConnection.EMPTY) !=0)
            GlobalSettings.openInBrowser(url);
        }
        catch(java.io.IOException ioe){System.out.println(ioe.getMessage());}
        catch(java.net.URISyntaxException se){System.out.println(se.getMessage());}

      }
    }

  }
  /**
   * Keeps the tree it was created for because valueChanged reads the selection from the tree
   * rather than from the event; a non-null selection leads to no further action.
   */
  class SelectionListener implements TreeSelectionListener {
    JTree tree;
    public void valueChanged( TreeSelectionEvent e ) {
      if ((ObjectNode)tree.getLastSelectedPathComponent() != null){

      }
    }
    public SelectionListener( JTree tree ) {
      this.tree = tree;
    }
  }
  //
  // inner class ObjectNode represents a node in the tree
  //
  class ObjectNode
     extends DefaultMutableTreeNode implements Comparable<ObjectNode>{
    private String objectName;
    private String objectType;
    private String description;
    private String version;
    /**
     * Number of sub-object rows found for this node; stays 0 when the query returns null or no
     * rows.
     */
    private int childCount;
    /**
     * Taken from the parent's SUB_OBJECT_NUMBER column; top-level nodes get 0, and only positive
     * values appear in the label.
     */
    private int instanceCount;

    public String getObjectName() {
      return objectName;
    }
    public String getType(){
      return objectType;
    }
    public String getDescription(){
      return description;
    }
    public String getVersion(){
      return version;
    }
    public String getChildCountText() {
      return ""+childCount;
    }
    /**
     * The description is fetched again only if still null. Example: name A, description D, version
     * 2, instanceCount 3 give A D v. 2 (x3); an empty version and a zero count drop both suffixes.
     */
    public String toString() {
      if (description == null)
        description = GlobalSettings.getObjectTypeDescription(this.objectName,this.objectType);
      return objectName+" "+description+(version == null || version.equals("") ? "" : " v. " + version)+
                                             (instanceCount > 0 ? " (x"+instanceCount+")" : "");
    }
    /**
     * Root constructor: no type, version or query, and a blank description, so the label is the
     * name followed by two spaces.
     */
    public ObjectNode(String name) {
      super(name);
      this.objectName = name;
      this.description = " ";
    }
    public ObjectNode(String name, String type, String version, int instanceCount) {
      this.objectName = name;
      this.objectType = type;
      this.version = version == null ? "" : version;
      description = GlobalSettings.getObjectTypeDescription(objectName,objectType);
      childCount = 0;
      this.instanceCount = instanceCount;
      DBConnection conn = DBConnection.getConnection();
      // Matches this node's sub-objects by name and type, adding a version condition only when the
      // version is non-empty, so an empty version matches rows of every version.
      Vector v = conn.query("select SUB_OBJECT,SUB_OBJECT_TYPE, SUB_OBJECT_VERSION, SUB_OBJECT_NUMBER from object_assembly_description where OBJECT=" + "'" + sqlQuote(objectName) + "'" + " and TYPE=" + "'" + sqlQuote(objectType) + "'" + (this.version.equals("") ? "" : " and VERSION='"+sqlQuote(this.version)+"'"));
      if ( ( v== null ) || ( v.size() <= 0 )) return;
      childCount = v.size();
      for (int i =0; i<childCount; i++) {
        Vector sub = (Vector)v.elementAt(i);
        // Each child constructor runs its own query, so construction descends until a node has no
        // assembly rows; SUB_OBJECT_NUMBER must parse as an int or parseInt throws
        // NumberFormatException.
        this.add(new ObjectNode(sub.elementAt(0).toString(),sub.elementAt(1).toString(),
                                sub.elementAt(2) == null ? "" : sub.elementAt(2).toString(),
                                Integer.parseInt(sub.elementAt(3).toString())));
      }
    }
    /**
     * Compares labels case-insensitively, so a comparison can trigger the description lookup in
     * toString.
     */
    public int compareTo(ObjectNode other){
      return (this.toString().compareToIgnoreCase(other.toString()));
    }
  }
}
