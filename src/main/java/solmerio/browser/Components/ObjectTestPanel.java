/*
 * Loads an object assembly by barcode, shows its composite actions as a tree, and lets the user
 * mark test results in that tree. Pressing Enter in the barcode field runs loadObject, which fills
 * the read-only fields and rebuilds the tree. A right click on a row opens a popup, and the chosen
 * status is written onto the test nodes of the selected path and collected in pendingActions. The
 * toolbar's update button runs SaveAction, which saves pendingActions in one transaction and then
 * reloads the object. setToolbar must have been given a toolbar before loadObject or reset run,
 * because both pass the stored toolbar back into it.
 */
package solmerio.browser.Components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import solmerio.browser.Common.Function;
import solmerio.browser.Common.GlobalSettings;
import solmerio.db.action.OutputAction;
import solmerio.db.action.AssemblyException;
import solmerio.db.action.CompleteAction;
import solmerio.db.action.ObjectAssembly;
import solmerio.db.action.ObjectVersion;
import solmerio.db.connect.DBConnection;
import solmerio.tbench.operation.OperationTreeNode;
import solmerio.tbench.operation.TestActionNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class ObjectTestPanel extends JPanel implements FocusListener,ActionListener{
	

	/**
	 * the toolbar of the panel (for button disabling/enabling)
	 */
	BBToolbar toolbar;

	/**
	 * Copied into GlobalSettings.initialized on every setToolbar call.
	 */
	boolean readOnly=false;

    /**
     * the label of the object barcode
     */
     private JLabel barcodeLabel = new JLabel("Object Barcode:");
     /**
      * the field holding the object barcode
     */
     private JTextField barcodeField = new JTextField(20);

	/**
	 * the label of the object
	 */
	private JLabel objectLabel = new JLabel("Object:");
	/**
     * the field displaying the object itself
   	*/
	private JTextField objectField = new JTextField(10);

	/**
     * the label of the object type
   	*/
	private JLabel objectTypeLabel = new JLabel("Object Type:");
   	/**
     * the field displaying the object type
   	*/
	private JTextField objectTypeField = new JTextField(10);

	/**
     * the label of the object version
   	*/
	private JLabel objectVersionLabel = new JLabel("Object Version:");
   	/**
     * the field displaying the object version
   	*/
	private JTextField objectVersionField = new JTextField(3);

	/**
	 * true once an object has been loaded
	 */
	private boolean loaded = false;

	/**
	 * the panel holding the object fields
	 */
	private JPanel controlPanel = new JPanel();

	/**
	 * the output panel
	 */
	private JTextArea outputArea;

	/// a vector containning all the cached items
	private Vector cachedItems = new Vector();

	 /// a vector containing all the items selected
	private Vector selections = new Vector();

	 /**
	  * Holds treeScroll. initTree re-adds the scroll pane and places the current tree in its
	  * viewport.
	  */
	 protected JPanel treePanel = new JPanel(new BorderLayout());

	/// The JScrollPane that will hold the CompositeObject hierarchy
	protected JScrollPane treeScroll = new JScrollPane();

	///The Composite tree itself
	protected JTree tree;

	/**
	 * Null until a barcode loads. If loading fails, the previous object is kept.
	 */
	protected ObjectAssembly currentObject = null;

	/// root element
	private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();

	protected OperationTreeNode currentNode;

	/**
	 * Shown by the tree's right-click listener. Its three items route to actionPerformed.
	 */
	private JPopupMenu popupMenu = new JPopupMenu();

	private JMenuItem setValidItem=new JMenuItem("Set Valid");
	private JMenuItem setNotValidItem=new JMenuItem("Set Not Valid");
	private JMenuItem setNotConformItem=new JMenuItem("Set Not Conform");

	/**
	 * Test nodes whose status was changed in the popup. The contains check keeps each node only
	 * once, and saveChanges writes every entry.
	 */
	private ArrayList<TestActionNode> pendingActions;

	public ObjectTestPanel(){
		buildLayout();

	}

	private void loadObject(){
		try {
			// The ObjectAssembly constructor throws AssemblyException for an unknown barcode.
			// Nothing below runs in that case, so the fields, tree and loaded flag keep their old
			// values.
			currentObject = new ObjectAssembly(barcodeField.getText());
			objectField.setText(currentObject.getObjectName());
			objectTypeField.setText(currentObject.getObjectType());
			objectVersionField.setText(currentObject.getVersion());
			rebuildTree();
			loaded = true;
			// Runs after loaded is set to true, so the toolbar now enables the update button.
			setToolbar(toolbar);

		}

		catch (AssemblyException ex) {
		 showError("Object " + barcodeField.getText() + " does not exist");

		}
	}
	public void focusGained(FocusEvent fe) {
	}

	public void focusLost(FocusEvent fe) {
	}

	/**
	 * Walks the selected path from index 1, skipping the root. Every TestActionNode on the path
	 * gets the status, so a selected test and any test ancestors all change together.
	 */
	private void applyStatus( String status){

			TreePath treePath=tree.getSelectionPath();

				for(int j=1;j<treePath.getPathCount();j++){

						if( treePath.getPathComponent(j) instanceof TestActionNode){
						TestActionNode test=(TestActionNode)treePath.getPathComponent(j);
						test.setStatus(status);
						if(!pendingActions.contains(test))
								pendingActions.add(test);
						}

				}
	}

	private void refreshNode(Object node){
		
		// Depth-first walk that calls getAction on each OperationTreeNode's action. A node of any
		// other type ends that branch.
		if(node instanceof OperationTreeNode){

			OperationTreeNode treeNode=(OperationTreeNode)node;
			CompleteAction act=treeNode.getAction();
			act.getAction();
						
			Enumeration e= treeNode.children();
				
			while(e.hasMoreElements()){
				refreshNode((OperationTreeNode)e.nextElement());
			}

		}
	}

	public void actionPerformed(ActionEvent ae){

		String status=null;
		// The source is compared by identity with each menu item. A source that matches none
		// leaves status null, and that null is passed to applyStatus.
		if(ae.getSource()==setValidItem){
				status="valid";
		}
		if(ae.getSource()==setNotValidItem){
			status="notvalid";
		}
		if(ae.getSource()==setNotConformItem){
			status="notconform";
		}

		applyStatus(status);
		// Repainting makes the renderer rebuild the TestResultCells, which now show the pending
		// "will be set to" text.
		repaint();
		revalidate();
	}
	private void buildLayout(){
			// The three items share this panel as their listener, so actionPerformed tells them
			// apart by source.
			popupMenu.add(setValidItem);
			popupMenu.add(setNotValidItem);
			popupMenu.add(setNotConformItem); 

			setValidItem.addActionListener(this);
			setNotValidItem.addActionListener(this);
			setNotConformItem.addActionListener(this);

			setLayout(new BorderLayout());

			//Layout the control panel
			VerticalFlowLayout v =  new VerticalFlowLayout();
			v.setVgap(0);
			// A zero vertical gap stacks the control rows tightly.
			controlPanel.setLayout(v);
			objectField.setEditable(false);
			objectTypeField.setEditable(false);
			objectVersionField.setEditable(false);
			JPanel tmpPanel1 = new JPanel();
			tmpPanel1.add(barcodeLabel);
			tmpPanel1.add(barcodeField);
			tmpPanel1.add(objectLabel);
			tmpPanel1.add(objectField);
			tmpPanel1.add(objectTypeLabel);
			tmpPanel1.add(objectTypeField);
			tmpPanel1.add(objectVersionLabel);
			tmpPanel1.add(objectVersionField);

		    Border etchedBorder =
		    BorderFactory.createEtchedBorder(
          	Color.white, new Color(149,150,149));

			tmpPanel1.setBorder(new TitledBorder( etchedBorder,"Object"));
			controlPanel.add(tmpPanel1);
        	BorderLayout l1 =  new BorderLayout();

			add(controlPanel,BorderLayout.NORTH);
			add(treePanel,BorderLayout.CENTER);
			// Enter in the barcode field is the only trigger for loading an object.
			barcodeField.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ev) {
					loadObject();
		        }
			});
			barcodeField.addFocusListener(this);

			// Created before any tree exists, so applyStatus always has a list to add to.
			pendingActions=new ArrayList<TestActionNode>();
			
			// tree is still null here, so initTree creates an empty tree with a bare root.
			initTree();
	}

	// rebuild the The Composite tree
	private void rebuildTree() throws AssemblyException{
					// A fresh root and tree replace the old ones before the null check. Without a
					// current object, the visible tree becomes empty and gets no popup listener.
					rootNode = new DefaultMutableTreeNode();
					tree = new JTree(rootNode);

			if (currentObject == null) return;
			// buildOperationTree removes entries from the list it receives while it builds the top
			// level under rootNode.
			buildOperationTree(currentObject.getCompositeActions());
			 // Gives each top-level operation its input children, using the assembly reached at
			 // its position.
			 assignObjectsToOperations((DefaultMutableTreeNode)rootNode, currentObject);
			// tree is non-null here, so initTree only attaches the renderer and puts the new tree
			// into the viewport.
			initTree();
			tree.expandRow(0);

		tree.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent me){
					if((me.getModifiers() & InputEvent.BUTTON3_MASK)!=0){
						// Selects the row under the pointer first, so the enablement below and the
						// later applyStatus act on that row.
						tree.setSelectionRow(tree.getRowForLocation(me.getX(),me.getY()));
						TreePath treePath=tree.getSelectionPath();

				       if(treePath==null) return;

				       for(int j=1;j<treePath.getPathCount();j++){
				    	   if( treePath.getPathComponent(j) instanceof TestActionNode){
								TestActionNode test=(TestActionNode)treePath.getPathComponent(j);
								String status=test.getType();
								// A pending status takes precedence over the stored type. For
								// example, type "valid" with pending "notconform" counts as
								// notconform.
								if(!test.getStatus().equals("")) status=test.getStatus();

								// The item matching the current state is disabled. With several
								// test nodes on the path, the last one decides the enablement. Any
								// other status leaves the enablement from the previous click.
								if(status.equals("valid")){
										setValidItem.setEnabled(false);
										setNotValidItem.setEnabled(true);
										setNotConformItem.setEnabled(true);
								}
								if(status.equals("notvalid")){
										setValidItem.setEnabled(true);
										setNotValidItem.setEnabled(false);
										setNotConformItem.setEnabled(true);
								}
								if(status.equals("notconform")){
										setValidItem.setEnabled(true);
										setNotValidItem.setEnabled(true);
										setNotConformItem.setEnabled(false);
								}

							}
				       }

						// The popup opens even when the path holds no test node.
						popupMenu.show(tree,me.getX(),me.getY());
					}
				}
			});

			treeScroll.getViewport().repaint();
			repaint();
			revalidate();
	}


	/**
	 * For each child, adds its child nodes from the given assembly, then recurses with the
	 * assembly the child returns for that child's sibling position i.
	 */
	private void assignObjectsToChildren( DefaultMutableTreeNode node,  ObjectAssembly currentObject) 
	{
		
		int i = -1;
		for (Enumeration<?> children = node.children(); children.hasMoreElements();) 
		{
			i++;
			OperationTreeNode childNode = (OperationTreeNode) children.nextElement();
			childNode.addChildNodes(currentObject);
			assignObjectsToChildren(childNode, childNode.getAssembly(i));
		}

	}


	private void assignObjectsToOperations( DefaultMutableTreeNode node,  ObjectAssembly currentObject) 
	{
		
		int i = -1;
		for (Enumeration<?> children = node.children(); children.hasMoreElements();) 
		{
			// i counts every child, including non-operation ones, so getAssembly receives the
			// position among all siblings.
			i++;
			Object o = children.nextElement();
			if(o instanceof OperationTreeNode){
				OperationTreeNode childNode = (OperationTreeNode)o;
				childNode.addInputChildNodes(currentObject);
				assignObjectsToOperations(childNode, childNode.getAssembly(i));
			}
		}

	}

	/**
	 * Perform graphical initializations
	 */
	private void initTree(){
		// Only the first call creates a tree. Later calls reuse the one rebuildTree made.
		if (tree==null){
			rootNode = new DefaultMutableTreeNode();
			tree=new JTree(rootNode);}

	    TreeNodeRenderer renderer=new TreeNodeRenderer();
	    tree.setCellRenderer(renderer);
	    tree.setShowsRootHandles(false);
	    treePanel.add(treeScroll,null);
  		treeScroll.getViewport().add(tree,null);
  		tree.setVisible(true);
  		treeScroll.getViewport().repaint();
    	repaint();
  		revalidate();
  }

	/**
	 * Returns the position of the first action whose composite value, parsed as an int, has the
	 * largest absolute value, or -1 when the list is empty or all values are 0. For example,
	 * composites "3", "-7" and "7" give 3, 7 and 7, and the strict > picks index 1. A non-integer
	 * composite makes parseInt throw NumberFormatException.
	 */
	private int findLargestIndex( ArrayList<CompleteAction> actions){
		 int indexSize = 0;
		 int index = -1;
		 for(int i = 0; i<actions.size(); i++){
			 CompleteAction act = (CompleteAction)actions.get(i);
			 String bar = act.getAction().getComposite();
			 int value = Math.abs(Integer.parseInt(bar));
			 if( value> indexSize ) {
				 indexSize = value;
				 index = i;
			 }
		 }
		 
		 return index;
	}
			 

	private void removeDependents(ArrayList<CompleteAction> actions, ObjectVersion key ) {
		for(int j = 0; j< actions.size(); j++){
			CompleteAction act = (CompleteAction)actions.get(j);
			OutputAction actx = act.getAction();
			// Each action's own key is rebuilt and compared with sameAs, not with equals.
			ObjectVersion act_key = new ObjectVersion(actx.buildKey());
			if(act_key.sameAs(key)){
				actions.remove(j);
				// the next element moved into slot j
				j--;
			}
		}
	}

	/**
	 * Repeatedly takes the remaining action with the largest composite value as a new top-level
	 * node, then drops the actions listed as its sub-actions. For example, with A(5, sub-key B),
	 * B(2) and C(1), A is picked first and B is removed, so the root gets A and then C.
	 */
	private void buildOperationTree(ArrayList<CompleteAction> actions) {
		int index = findLargestIndex(actions);
		while(actions.size()>0){
			CompleteAction act = (CompleteAction)actions.get(index);
			actions.remove(index);

			OperationTreeNode node = new OperationTreeNode((CompleteAction)act);
			rootNode.add(node);
			ObjectVersion[] deps = act.getAction().getSubActionKeys();
			for(int k = 0; k < deps.length; k++) {
				if(deps[k]!=null) removeDependents(actions, deps[k]);
			}
			index = findLargestIndex(actions);
		}
		
	}

	
	
	
	/**
	 * Debug dump to stdout that indents each OperationTreeNode key with one tab per level.
	 * Children are cast to OperationTreeNode.
	 */
	private void printTree(DefaultMutableTreeNode  rootz, int level) {
		
            String space = "";
            for(int k = 0; k< level; k++) space += "\t";
			if(rootz instanceof OperationTreeNode) {
			
			   OperationTreeNode rootx = (OperationTreeNode)rootz;
			   CompleteAction act = rootx.getAction();

			   OutputAction actio = act.getAction();
			   System.out.println(space+actio.buildKey());
			   
				
			}
			else {
				System.out.println( rootz.toString());
			}
			for ( Enumeration<?> children = rootz.children(); children.hasMoreElements();) {

				OperationTreeNode childNode = (OperationTreeNode) children.nextElement();
				printTree(childNode, level+1);
			}
			
	}

	/**
	 * Reset all the objects in the panel to thier default values
	 */
	protected void reset(){
		// Clears the displayed object and swaps in an empty tree. selections is emptied, while
		// pendingActions is left as it is.
		barcodeField.setText("");
		objectField.setText("");
		objectTypeField.setText("");
		objectVersionField.setText("");
		rootNode= new DefaultMutableTreeNode();
		treeScroll.remove(tree);
		tree= new JTree(rootNode);
		treeScroll.getViewport().add(tree);

		selections.clear();
        loaded = false;
 	    // Runs after loaded is reset to false, so the update button stays in safe mode.
 	    setToolbar(toolbar);

 	    barcodeField.requestFocus();
  	}

	private void showError(String error_msg) {
		 JOptionPane.showMessageDialog(this,error_msg,"Error",JOptionPane.ERROR_MESSAGE);
	}



	public void setToolbar(BBToolbar toolbar) {
		// Puts the toolbar back into safe mode and registers a new SaveAction on UPDATEDBBUTTON
		// each time. The button is enabled only when an object is loaded.
		toolbar.gotosafemode();
		this.toolbar = toolbar;
		toolbar.setFunction(toolbar.UPDATEDBBUTTON,new SaveAction());

		if (loaded){
			toolbar.enableButton(toolbar.UPDATEDBBUTTON);
		}
		GlobalSettings.initialized=readOnly;
	}

	public void saveChanges(){
		DBConnection dbc = DBConnection.getConnection();
		boolean AutoCommit = dbc.getAutoCommit();
		// Autocommit is switched off so that all status updates go to one commit call. The
		// original setting is restored at the end.
		dbc.setAutoCommit(false);

		boolean results=true;
		for(TestActionNode n:pendingActions){
			// The non-short-circuit &= runs updateStatus on every pending node, even after one has
			// failed.
			results&=n.updateStatus();
		}

		// Gets the combined flag, which is true only if every update succeeded.
		dbc.commit(results);
		if(!results){
			showError("An error occured : nothing has been changed!");
		}
		else{
			// On success, the object is reloaded so the tree is rebuilt from the database with the
			// saved statuses.
			loadObject();
		}
		dbc.setAutoCommit(AutoCommit);
	}

	public class SaveAction implements Function{
		public void run(){
			saveChanges();
		}
		
	}


	/**
	 * One tree row for a test node: four labels in a single grid row, coloured by the effective
	 * status. Valid is green, notvalid is red and notconform is orange, each darkened.
	 */
	public class TestResultCell extends JPanel{

		public TestResultCell(TestActionNode tan){
			setLayout(new GridLayout(1,4));
			setBackground(Color.white);

			Color back=null;
			
			String status=tan.getType();
			if(!tan.getStatus().equals("")) status=tan.getStatus();

			if(status.equals("valid"))
							back=Color.GREEN;
			if(status.equals("notvalid"))
							back=Color.RED;
			if(status.equals("notconform"))
							back=Color.ORANGE;

			back=back.darker();

			JLabel label=new JLabel("test_id : "+tan.getTestId()+"",SwingConstants.CENTER);
			label.setFont(new Font("Arial",Font.PLAIN,12));
			label.setBackground(Color.white);
			label.setForeground(back);
			label.setPreferredSize(new Dimension(200,25));
			add(label);

			label=new JLabel("performed on "+tan.getObject(),SwingConstants.CENTER);
			label.setFont(new Font("Arial",Font.PLAIN,12));
			label.setBackground(Color.white);
			label.setForeground(back);
			label.setPreferredSize(new Dimension(200,25));
			add(label);

			label=new JLabel(tan.getType(),SwingConstants.CENTER);
			label.setFont(new Font("Arial",Font.PLAIN,12));
			label.setBackground(Color.white);
			label.setForeground(back);
			label.setPreferredSize(new Dimension(200,25));
			add(label);

			// The fourth label is empty unless a status change is pending.
			String arrow=tan.getStatus();
			
			label=new JLabel(arrow.equals("")?"":" will be set to "+arrow,SwingConstants.LEFT);
			label.setFont(new Font("Arial",Font.PLAIN,12));
			label.setBackground(Color.white);
			label.setForeground(back);
			label.setPreferredSize(new Dimension(200,25));
			add(label);
		}
	}


		//Special cell that show informations about an action
		//in the JTree
	public class ObjectNodeCell extends JPanel{
			/**
			 * Shows the key of the node's action on a white background.
			 */
			public ObjectNodeCell(CompleteAction action){
				setBackground(Color.white);

  				JLabel val = new JLabel(action.getAction().buildKey());
				val.setFont(new Font("Arial",Font.PLAIN,12));
				val.setBackground(Color.white);

   				add(val);
			}

	}

	/**Renders the cells displayed in the composite tree.
	 */

	 class TreeNodeRenderer implements TreeCellRenderer {

	    public TreeNodeRenderer() {
	    }

	     /**
	      * A node whose class is exactly DefaultMutableTreeNode, as the root built here is, gets
	      * the blue "List of available actions" label. OperationTreeNode values get an
	      * ObjectNodeCell and TestActionNode values get a TestResultCell; the TestActionNode check
	      * runs second, so it wins if both apply. Any other value yields null.
	      */
	     public Component getTreeCellRendererComponent(JTree tree,
	                                                  Object value,
	                                                  boolean selected,
	                                                  boolean expanded,
	                                                  boolean leaf, int row,
	                                                  boolean hasFocus) {
            //This block changes the displaying of the root-node
           try{
				if(value.getClass().equals(Class.forName("javax.swing.tree.DefaultMutableTreeNode"))){
					JLabel label=new JLabel("List of available actions");
						label.setForeground(Color.blue);
					return label;
				}
			}
				catch(java.lang.Exception e){
				}
			JPanel nodePanel = null;
		if(value instanceof OperationTreeNode){

	      	CompleteAction action = ((OperationTreeNode)value).action;

	    	nodePanel = new ObjectNodeCell(action);
		}
		if(value instanceof TestActionNode){
			nodePanel = new TestResultCell((TestActionNode)value);
		}

	         return nodePanel;
	     }
}
}
