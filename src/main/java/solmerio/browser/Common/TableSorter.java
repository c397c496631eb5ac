package solmerio.browser.Common;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Shows the wrapped model's rows in sorted order through viewToModel (view row to model row)
 * without moving the data.
 */
public class TableSorter extends TableModelWrapper{
	/**
	 *A table corresponding to the indexing in the View
	 */
	int viewToModel[];
	/**
	 * the columns to sort on, in order of precedence (Vector of Integer objects)
	 */
	Vector sortingColumns = new Vector();
	/**
	 * the sort order
	 */
	boolean ascending = true;
	int compareCount;
	
	public TableSorter (){
		viewToModel = new int[0];
	}
	public TableSorter (TableModel model){
		setModel(model);
	}
	public void setModel(TableModel model){
		super.setModel(model);
		reallocateIndexes();
	}
	/*
	* order of rows wrt a specified column
	* 1 (row1 above row2), 0 (same position) or -1
	*/
	public int compareRowsByColumn (int row1, int row2, int column){
		// Nulls sort before every value. Otherwise the declared column class chooses how values
		// are compared.
		Class type = wrappedModel.getColumnClass(column);
		TableModel data = wrappedModel;
		
		// Check for nulls
		Object o1 = data.getValueAt(row1, column);
		Object o2 = data.getValueAt(row2, column);
		// if rows1 and 2 are both null, they are equal
		if (o1==null && o2==null){
			return 0;
		} else if (o1==null){ // Define null less than everything
			return -1;
		} else if (o2==null){
			return 1;
		}
		/**
		* From a numerical point of view
		*/
		if (type.getSuperclass() == Number.class){
			// Only direct subclasses of Number, such as Integer or Double, reach this branch, and
			// they are compared as doubles. A column declared as Number itself falls through to
			// the toString comparison.
			double n1 = ((Number)data.getValueAt(row1, column)).doubleValue();
			double n2 = ((Number)data.getValueAt(row2, column)).doubleValue();
			if (n1<n2){
				return -1;
			}else if (n1>n2){
				return 1;
			}else{
				return 0;
			}/**
			* From a date point of view
			*/
		} else if (type==java.util.Date.class){
			long d1 = ((java.util.Date)data.getValueAt(row1, column)).getTime();
			long d2 = ((java.util.Date)data.getValueAt(row2, column)).getTime();
			if (d1<d2){
				return -1;
			} else if (d1>d2){
				return 1;
			}else{
				return 0;
			}/**
			* From a string point of view
			*/
		}else if (type==java.lang.String.class){
			String s1 = ((String)data.getValueAt(row1, column));
			String s2 = ((String)data.getValueAt(row2, column));
			// Case-sensitive lexicographic order, normalised to -1, 0 or 1.
			int result = s1.compareTo(s2);
			if (result<0){
				return -1;
			}else if (result>0){
				return 1;
			}else{
				return 0;
			}
		} else if (type==java.lang.Boolean.class){
			Boolean bool1 = (Boolean)data.getValueAt(row1, column);
			boolean b1 = bool1.booleanValue();
			Boolean bool2 = (Boolean)data.getValueAt(row2, column);
			boolean b2 = bool2.booleanValue();
			if (b1==b2){
				return 0;
				// Define false < true
			}else if(b1){
				return 1;
			}else{
				return -1;
			}
			
			/**
			*others
			*/
		}else{
			// puts everything into a string to compare
			String s1 = data.getValueAt(row1, column).toString();
			// Any other column class is compared by its toString text.
			String s2 = data.getValueAt(row2, column).toString();
			int result = s1.compareTo(s2);
			if (result<0){
				return -1;
			}else if (result>0){
				return 1;
			}else{
				return 0;
			}
		}
	}
	
	/**
	* order between 2 rows
	* @param row2 
	* @return 1 (row1 above row2), 0 (same position), -1
	*/
	public int compareRows(int row1, int row2){
		compareCount++;
		// Columns are tried in order of precedence, and the first non-zero result decides.
		// Descending order only negates that result.
		for (int level = 0; level<sortingColumns.size(); level++){
			int column = ((Integer)sortingColumns.elementAt(level)).intValue();
			int result = compareRowsByColumn(row1, row2, column);
			if (result != 0)
				return ascending ? result : -result;
		}
		return 0;
	}
	public void reallocateIndexes(){
		int rowCount = wrappedModel.getRowCount();
		// Resets to the identity order and discards any sort. Because this runs on every model
		// change, a sort must be applied again afterwards.
		viewToModel = new int[rowCount];
		for (int row=0;row<rowCount;row++){
			viewToModel[row] = row;
		}
	}
	
	public void tableChanged(TableModelEvent e){
		reallocateIndexes();
		super.tableChanged(e);
	}
	public void checkModel(){
		// Only a changed row count is detected, and it is only reported on stderr.
		if (viewToModel.length!=wrappedModel.getRowCount()){
			System.err.println("Sorter not informed of a change in model.");
		}
	}
	
	public void sort (Object sender){
		checkModel();
		compareCount = 0;
		// mergeSort needs source to start as a copy of dest, and the sorted order ends up in
		// viewToModel. Example: three rows in model order 0,1,2 whose keys are 30,10,20
		// (ascending) become viewToModel = {1,2,0}.
		mergeSort((int[])viewToModel.clone(), viewToModel, 0, viewToModel.length);
	}
	public void bubbleSort(){
		for (int i =0;i<getRowCount();i++){
			for (int j = i+1;j<getRowCount();j++){
				if (compareRows(viewToModel[i], viewToModel[j])==-1){
					swap(i,j);
				}
			}
		}
	}
	/**
	* @param source the source entries
	* @param dest the destination to store the move
	* @param low the low value
	* @param high high value
	*/
	public void mergeSort(int[]source, int[]dest, int low, int high){
		if (high - low<2){
			return;
		}
		// middle point
		int middle = (low + high)/2;
		// Source and destination swap roles at each level, so this level reads halves that the
		// level below has already sorted.
		mergeSort(dest, source, low, middle);
		mergeSort(dest, source, middle, high);
		
		// Progression towards the point of low
		int p = low;
		// Progression towards the point of the middle
		int q = middle;
		// If the last row of the left half is not after the first row of the right half, the range
		// is already in order and is only copied. This check is used only for ranges of 4 or more.
		if (high - low >= 4 && compareRows(source[middle-1],source[middle])<=0){
			for (int i = low;i<high;i++){
				dest[i] = source[i];
			}
			return;
		}
		for (int i = low;i<high;i++){
			// Taking from the left half on ties keeps equal rows in their previous order.
			if (q>=high || (p<middle && compareRows(source[p],source[q]) <= 0)) {
				dest[i] = source[p++];
			} else {
				dest[i] = source[q++];
			}
		}
	}
	
	/**
	* swapping 2 rows in the table
	* @param i first row
	* @param j second row
	*/
	public void swap(int i, int j){
		int tmp = viewToModel[i];
		viewToModel[i] = viewToModel[j];
		viewToModel[j] = tmp;
	}
	
	public Object getValueAt(int row, int column){
		checkModel();
		// row is a view index, translated to the model row.
		return wrappedModel.getValueAt(viewToModel[row], column);
	}
	
	public void setValueAt(Object aValue, int row, int column){
		checkModel();
		wrappedModel.setValueAt(aValue,viewToModel[row],column);
	}
	
	/**
	* sorts by the given column, in ascending order
	* @param column Column number
	*/
	public void sortByColumn(int column) {
		sortByColumn(column,true);
	}
	
	/**
	* sorts by the given column
	* @param column Column number
	* @param ascending if the order is ascending
	*/
	public void sortByColumn(int column, boolean ascending){
		this.ascending = ascending;
		sortingColumns.removeAllElements();
		sortingColumns.addElement(new Integer(column));
		sort(this);
		// Calls the superclass directly because this class's tableChanged would reset the new
		// order to identity.
		super.tableChanged(new TableModelEvent(this));
	}
	
	// Add a listener for each title
	public void setupHeaderListener (JTable tableView){
		final TableSorter sorter = this;
		final JTable tableView1 = tableView;
		tableView1.setColumnSelectionAllowed(false);
		MouseAdapter listMouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = tableView1.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = tableView1.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// A single click sorts ascending, and a shift-click sorts descending. column
					// is -1 when the click hits no column.
					boolean ascending = (e.getModifiers() & InputEvent.SHIFT_MASK)==0;
					sorter.sortByColumn(column,ascending);
				}
			}
		};
		JTableHeader th = tableView1.getTableHeader();
		th.addMouseListener(listMouseListener);
	}
}
