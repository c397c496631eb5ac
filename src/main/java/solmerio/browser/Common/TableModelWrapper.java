package solmerio.browser.Common;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/** <HTML><xmp>
 * A simple wrapper for TableModels, returns zero rows and columns for a NULL TableModel.<BR>
 * Change events of the wrapped table model are passed on to the
 * listeners of this model.
 * </xmp></HTML>
 */
public class TableModelWrapper extends AbstractTableModel implements TableModelListener
{
	protected TableModel wrappedModel;
	
	public TableModel getModel() {
		return wrappedModel;		
	}

	public void setModel( TableModel newModel ) {
		if ( wrappedModel != null ) wrappedModel.removeTableModelListener( this );
		this.wrappedModel = newModel;
		wrappedModel.addTableModelListener( this );
		fireTableStructureChanged();
	}
	
	public Object getValueAt( int row, int column ) {
		return wrappedModel.getValueAt( row, column );
	}
	
	public void setValueAt( Object o, int row, int column ) {
		wrappedModel.setValueAt( o, row, column );
	}
	
	public int getRowCount() {
		return ( wrappedModel == null ) ? 0 : wrappedModel.getRowCount();
	}
	
	public int getColumnCount() {
		return ( wrappedModel == null ) ? 0 : wrappedModel.getColumnCount();
	}
	
	public String getColumnName( int column ) {
		return wrappedModel.getColumnName( column );
	}
	
	public Class getColumnClass( int column ) {
		return wrappedModel.getColumnClass( column );
	}

	public boolean isCellEditable( int row, int column ) {
		return wrappedModel.isCellEditable( row, column );
	}

	public void tableChanged( TableModelEvent e ) {
		fireTableChanged( e );
	} 
}
