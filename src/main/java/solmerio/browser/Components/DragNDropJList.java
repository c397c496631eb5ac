/*
 * Shows a DefaultListModel in a JList that starts a copy drag on a single left-button press and
 * acts as its own Transferable. The drag goes through DragListHandler, and the drop side receives
 * this list object. The transfer methods call transferBox.getConnection() before each flavor
 * lookup through TransferPanel2.getDataFlavor(). If either call throws, they report the error on
 * stderr and return null or false.
 */
package solmerio.browser.Components;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * This class is a JList which can be drag
 * @see javax.swing.JList
 */
class DragNDropJList extends JList implements Transferable{

	/**
	 * Set once by the constructor. Each Transferable method calls getConnection() on it before
	 * looking up the flavor.
	 */
	private TransferBox transferBox;
	public DragNDropJList(DefaultListModel m, TransferBox t){
		super();
		transferBox=t;
		setModel(m);
		addMouseListener(new DragStartListener());
		// DragStartListener looks this handler up again on the event source and calls exportAsDrag
		// on it, so the press and the handler must stay on the same component.
		setTransferHandler(new DragListHandler());
	}

	public TransferBox getTransferBox(){return transferBox;}

	public class DragStartListener extends MouseAdapter{

		public void mousePressed(MouseEvent me){
			// Consumed events, other buttons and presses with a click count other than 1 return
			// early. Only the first press of a left click starts a drag.
			if(me.isConsumed()||me.getButton()!=MouseEvent.BUTTON1||me.getClickCount()!=1)
				return;
			else{
				JComponent c=(JComponent)me.getSource();
				TransferHandler handler=c.getTransferHandler();
				// The source is a JComponent because the listener is only added to this list in
				// the constructor.
				handler.exportAsDrag(c,me,TransferHandler.COPY);
			}
		}
	}

	/**
	 * Narrows the accepted model to DefaultListModel, so callers of this overload cannot pass
	 * another ListModel type.
	 */
	public void setModel( DefaultListModel m){
		super.setModel(m);
	}


	/**
	 * Returns this list when the requested flavor is the drop flavor
	 */
	public Object getTransferData(DataFlavor flavor){
		// Returns the list itself rather than its selected values, so the receiver reads the model
		// and selection from it.
		Object result = null;
		DataFlavor DROPPED_ACTION_FLAVOR;
		try{
			transferBox.getConnection();
			DROPPED_ACTION_FLAVOR=TransferPanel2.getDataFlavor();
		}
		catch(Exception e){
				System.err.println("Problem lazy loading: "+e.getMessage());
				e.printStackTrace(System.err);
				return null;
		}
		if(DROPPED_ACTION_FLAVOR!=null&&flavor.equals(DROPPED_ACTION_FLAVOR))
			return this;
		else
			return null;
    }

    public DataFlavor[] getTransferDataFlavors(){
    	// A single slot filled from TransferPanel2. If loading fails, the caller gets null instead
    	// of an array.
    	DataFlavor[]LinkedFlavors={null};
    	try{
			transferBox.getConnection();
			LinkedFlavors[0]=TransferPanel2.getDataFlavor();
		}
		catch(Exception e){
				System.err.println("Problem lazy loading: "+e.getMessage());
				e.printStackTrace(System.err);
				return null;
		}
        return LinkedFlavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
    	DataFlavor[]LinkedFlavors={null};
    	try{
			transferBox.getConnection();
			LinkedFlavors[0]=TransferPanel2.getDataFlavor();
		}
		catch(Exception e){
				System.err.println("Problem lazy loading: "+e.getMessage());
				e.printStackTrace(System.err);
				return false;
		}
        // Compares the requested flavor with the one flavor obtained above.
        for (DataFlavor flavor1 : LinkedFlavors) {
			if (flavor1.equals(flavor)) { return true; }
		}
        return false;
    }
}
