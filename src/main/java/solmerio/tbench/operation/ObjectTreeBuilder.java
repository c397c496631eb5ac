/*
 * Looks up one object assembly by the id typed into the pane, fills the pane's info fields, and
 * builds a JTree of the composite actions proposed for that object. The constructor fixes the
 * order. Loading the object sets pane.dbObject, which the info display and the action loading
 * need. Loaded actions wait in actionNodes until buildTree moves them under pane.rootNode.
 * populateChildren then expands each node from the database, and configureTree installs a renderer
 * that draws every action node as a one-row table and mounts the tree in the pane. If no single
 * matching row exists, the id field is cleared and made editable again instead.
 */
package solmerio.tbench.operation;

import solmerio.browser.Common.GlobalSettings;
import solmerio.db.action.CompleteAction;
import solmerio.db.action.ObjectAssembly;
import solmerio.db.action.ObjectVersion;
import solmerio.db.action.OutputAction;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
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

public class ObjectTreeBuilder {
	private TBobjectPane pane;
	private DBConnection connection;

	/**
	 * Working list of CompleteAction entries; only loadActions adds to it and buildTree empties
	 * it, so it holds entries only between those two calls.
	 */
	private Vector actionNodes = new Vector();
	
	
	
	/**
	 * Builds the operation tree based on the given object id
	 * @param pane The calling object pane which contains JComponents
	 */
	public ObjectTreeBuilder( TBobjectPane pane) {
		this.pane = pane;
		connection = DBConnection.getConnection();

		// Every later step reads pane.dbObject, which loadObject sets, so none of them runs when
		// the lookup fails.
		if( this.loadObject() ) {
			showObjectInfo();
			loadActions();
			buildTree();
			populateChildren( pane.rootNode, pane.dbObject );
			configureTree();
			pane.readButton.setEnabled( false ); // disable "read" button
		} else {
			JOptionPane.showMessageDialog(pane, "This object does not exist in the DB");
			pane.idField.setText("");
			pane.idField.setEditable( true );
		}
		// expand the root row
		pane.actionTree.expandRow( 0 );
	}
	
	/**
	 * Loads the object matching pane.idText
	 * @return whether the object was found or not
	 */
	private boolean loadObject() {
		// Check object is in db
		Vector objectFound = new Vector();
		String query = "select * from OBJECT_ASSEMBLY where OBJECT_ID='" + quoteLiteral( pane.idText ) + "'"; ;
		objectFound = connection.query( query );

		// Zero rows and duplicate rows are both treated as not found; only an exact single match
		// is wrapped as the object.
		if( objectFound.size() != 1 ) {
			return false;
		} else {
			pane.dbObject = new ObjectAssembly( (Vector)objectFound.elementAt(0) );
			return true;
		}
	}

	/**
	 * Doubles single quotes so the value stays inside an SQL string literal
	 */
	private static String quoteLiteral( String value ) {
		// String.valueOf turns a null id into the text null instead of throwing; for example a'b
		// becomes a''b.
		return String.valueOf( value ).replace( "'", "''" );
	}

	/**
	 * Displays information about the object
	 */
	private void showObjectInfo() {
		pane.idField.setText(this.pane.idText);
		pane.objectField.setText( pane.dbObject.getObjectName() );
		
		String query = "select type_description from object_description where OBJECT='"+pane.dbObject.getObjectName()+
		"' and type='"+pane.dbObject.getObjectType()+
		"' and VERSION='"+pane.dbObject.getVersion()+"'";
		// Name, type and version together select the description shown in the type field.
		String descriptor = connection.queryOneWord(query);
		pane.typeField.setText(descriptor);
		pane.versionField.setText(pane.dbObject.getVersion());
	}



	/**
	 * Loads only the composite actions proposed for this object type into actionNodes
	 */
	private void loadActions() {
		try {
			String query = "select * from ACTION_DESCRIPTION where OBJECT='"+ pane.dbObject.getObjectName() +
			"' and COMPOSITE!=0";
			// Only rows with a nonzero COMPOSITE come back, and each must still match the loaded
			// object before it becomes a CompleteAction bound to that object with its status
			// loaded.
			Vector actions = connection.query( query );

			for( int i=0 ; i < actions.size() ; i++ ) {
				OutputAction a = new OutputAction( (Vector)actions.elementAt(i) );
				if( a.matches( this.pane.dbObject ) ) {
					CompleteAction Ca = new CompleteAction( a );
					Ca.setObject( this.pane.dbObject );
					Ca.loadStatus();
					actionNodes.addElement( Ca );
				}
			}
		} catch( Exception e ) {
			// A failure part way through keeps the actions added so far and only prints the
			// message, so the tree may show a partial list.
			System.err.println( e.getMessage() );
		}
	}
	
	/**
	 * actionNodes is searched for the composite action with the highest absolute number
	 * @return index of that composite action, or -1 if none is above zero
	 */
	private int findNextActionIndex() {
		// Starting at zero means entries whose absolute composite value is zero are never chosen;
		// the strict greater-than keeps the first of equal values, so values 3, -5, 5 pick index
		// 1.
		int highest = 0;
		int highestIndex = -1;
		for( int i=0; i<actionNodes.size(); i++ ) {
			int current = Math.abs(Integer.parseInt( ((CompleteAction)actionNodes.elementAt(i)).getAction().getComposite() ));
			if( current > highest ) {
				highest = current;
				highestIndex = i;
			}
		}
		return highestIndex;
	}

	/**
	 * Builds the initial tree from all supplied composite actions
	 */
	private void buildTree() {
		int highest = this.findNextActionIndex();

		// Each pass moves the highest-ranked action under the root, then drops every remaining
		// action it lists as a subaction, so those are not also added as top-level nodes; with
		// composite values 2, -5 and 3 the order is -5, 3, 2 unless one removes another.
		while( actionNodes.size() > 0 ) { 
			CompleteAction currentAction = (CompleteAction)actionNodes.elementAt( highest );
			actionNodes.removeElementAt( highest );	
			OperationTreeNode currentNode = new OperationTreeNode( currentAction );

			this.pane.rootNode.add( currentNode );
			
			ObjectVersion[] subactions = currentAction.getAction().getSubActionKeys();
			for( int i=0; i<subactions.length; i++ ) {
				removeMatchingActions( subactions[i] );
			}

			highest = this.findNextActionIndex();
		} 
	}
	
	private void removeMatchingActions( ObjectVersion subActionKey ) {
		for( int i=0; i < actionNodes.size(); i++ ) {
			OutputAction temp = ((CompleteAction)actionNodes.elementAt(i)).getAction();
			ObjectVersion keyVersion = new ObjectVersion( temp.buildKey() );
			if( keyVersion.sameAs( subActionKey ) ) {
				actionNodes.removeElementAt(i);
				// Stepping back re-checks the element that slid into slot i after the removal;
				// without it, two adjacent matches would leave the second in place.
				i--;
			}
		}
	}

	/**
	 * Recursively populates each tree node with its subactions
	 */
	private void populateChildren( DefaultMutableTreeNode parentNode, ObjectAssembly parentObject ) {
		// Depth-first: each child first gets its subaction nodes from the database, then the
		// recursion descends into it using the object its own action was bound to, and it stops at
		// nodes to which addChildNodes adds nothing. The counter i is passed to getAssembly, which
		// does not use it.
		int i = -1;
		Enumeration children = parentNode.children();
		while( children.hasMoreElements() ) {
			i++;
			OperationTreeNode currentNode = (OperationTreeNode)children.nextElement();
			currentNode.addChildNodes( parentObject ); 
			populateChildren( currentNode, currentNode.getAssembly( i ) );
		}
	}

	/**
	 * Modifies the actionTree nodes to use JTable
	 */
	private void configureTree() {
		// The renderer covers the whole tree, so apart from the root every node drawn must be an
		// OperationTreeNode.
		ActionTreeRenderer renderer = new ActionTreeRenderer();
		pane.actionTree.setCellRenderer( renderer );

		pane.actionTree.setShowsRootHandles( false );

		// Add the panel
		pane.operationPanel.add( pane.scrollPane, null);
		// The tree goes into the scroll pane's viewport, and the panel is added to the center
		// region of the pane.
		pane.scrollPane.getViewport().add( pane.actionTree, null );
		pane.actionTree.setVisible( true );
		pane.add(pane.operationPanel, BorderLayout.CENTER);
	}
	
	/**
	 * A JTable which contains the appropriate action
	 * information
	 */
	public class ActionDetailTable extends javax.swing.JTable {
		/**
		 * Cell texts are computed once in the constructor and read later by the anonymous model
		 * below.
		 */
		String name;
		String qualityText;
		String statusText;
		String idText;
		String positionText;

		public ActionDetailTable( CompleteAction rowAction ) {
			super();

			// Use the action description for Name cell
			name = rowAction.getAction().buildKey();
			qualityText = "Quality=" + rowAction.value;
			statusText = "Status=" + rowAction.status;
			
			String justID = rowAction.getObject().getObjectId();
			idText = "Id=" + justID.toString();
			// An id that does not match the global pattern leaves the Id cell empty.
			if( GlobalSettings.matchesPattern( justID ) == false ) {
				idText = "";
			}
			Integer num = new Integer( rowAction.getSequence() );
			positionText = "Position=" + num.toString();
			// A sequence of zero gives an empty Position cell, while a sequence of 4 gives
			// Position=4.
			if( num.intValue() == 0 ) {
				positionText = "";
			}

			// The model has one row and five columns: name, id, position, quality and status.
			// Indices outside 0 to 4 fall back to the name, and only the first three columns get
			// headers while the rest are named with an empty string.
			AbstractTableModel tableModel = new AbstractTableModel() {

				public int getColumnCount() {
					return 5;
				}
				
				public int getRowCount() {
					return 1;
				}
				
				public Object getValueAt(int rowIndex,int columnIndex) {
					if( columnIndex==0 ) {
						return name;
					} else if( columnIndex==1 ) {
						return idText;
					} else if( columnIndex==2 ) {
						return positionText;
					} else if( columnIndex==3 ) {
						return qualityText;
					} else if( columnIndex==4 ) {
						return statusText;
					} else {
						return name;
					}
				}

				public String getColumnName( int colIndex ) {
					if( colIndex==0 ) {
						return "Name";
					} else if( colIndex==1 ) {
						return "Validation";
					} else if( colIndex==2 ) {
						return "Status";
					}
					return "";
				}

				// Every column reports String as its class.
				public Class getColumnClass(int columnIndex) {
					Class returnClass = null;
					try {
						returnClass = Class.forName("java.lang.String");
					} catch (ClassNotFoundException e) {
						System.out.println( e );
					}

					return returnClass;
				}
			};

			// The width is the scroll pane's preferred width minus 50 pixels and the height is a
			// single row, so the table fits inside one tree cell.
			this.setPreferredSize( 
					new Dimension(
					(int)pane.scrollPane.getPreferredSize().getWidth()-50, 
					this.getRowHeight()) );

			this.setRowSelectionAllowed(true);
			this.setShowVerticalLines( true );

			this.setModel( tableModel );
		}
	}

	/**
	 * Changes the cell to include a JTable if necessary
	 */
	class ActionTreeRenderer implements TreeCellRenderer {
		public ActionTreeRenderer() {}
		public Component getTreeCellRendererComponent( JTree tree,
				Object value,
				boolean selected,
				boolean expanded,
				boolean leaf,
				int row,
				boolean hasFocus) {

			/* Remove the root label in JTree */
			try{
				// The exact class comparison picks out the plain root node, because action nodes
				// are OperationTreeNode instances and do not equal it; the root is drawn as a
				// label.
				if( value.getClass().equals( Class.forName("javax.swing.tree.DefaultMutableTreeNode") ) ) {
					return new JLabel("Available actions" );
				}
			} catch( Exception e ) { }
			/* End label removal */


			CompleteAction d = ((OperationTreeNode)value).action;

			// A new table is built every time a cell is painted.
			ActionDetailTable html = new ActionDetailTable( d );		
			html.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
			int totalWidth = 0;
			// Each column is sized from its text at 8 pixels a character: the 9-character
			// Quality=5 gets a minimum of 80 and a maximum of 88 pixels, and adds 72 to
			// totalWidth.
			for( int i=0; i<html.getColumnCount(); i++ ) {
				int length  = ((String)html.getValueAt(0, i)).length();
				html.getColumn( html.getColumnName(i) ).setMinWidth( length*8 + 8 );
				html.getColumn( html.getColumnName(i) ).setMaxWidth( length*8 + 16 );
				totalWidth += length*8;
			}
			html.setSize( totalWidth, 10 );
			// Selecting every cell highlights the whole row when the tree node is selected.
			if( selected ) {
				html.selectAll();
			}
			
			return html;
		}
	}

	/**
	 * Creates a builder without an object pane
	 */
	public ObjectTreeBuilder() {
		// This constructor leaves pane and connection unset; an exception from initialize is
		// printed and not passed on.
		super();
		try {
			this.initialize();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Placeholder for initialisation
	 * @throws Exception
	 */
	private void initialize() throws Exception {

	}
}
