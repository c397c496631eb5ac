/*
 * Shows data held as a Vector of row Vectors in a PrintableTable inside a scroll pane, and
 * replaces the whole table on each show call. Each show method picks one of four table models;
 * every model constructor stores the data in the shared rows field and resets selectedIndex, and
 * cell reads push their text to the owner's status bar. SelectionTracker keeps selectedIndex
 * current for getSelectedRowData and removeSelectedRow. Mouse clicks record the clicked cell for
 * the popup items, and a double click on a query result runs a select on that cell's text.
 */
package solmerio.browser.Common;

import solmerio.browser.Components.PrintableTable;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 *
 * this class shows a result in a table, like a query select result
 *
 */



public class ResultPanel extends JPanel implements MouseListener, ActionListener {
	private TableSorter configurator = new TableSorter();
	private PrintableTable table = null;
	private JTableHeader tableHeader = null;
	private JPanel topPanel, buttonPanel, footerPanel;
	private JScrollPane scrollPane;
	private Vector rowBuffer;
	/**
	 * Set by enableStatusColumn; when true, showRows and showTable put the status renderer and
	 * editor on column 2, and EditableTableModel allows edits in that column.
	 */
	private boolean statusColumnEnabled = false;
	/**
	 * Set by setEditableCells; with the status column enabled, only status cells whose value is
	 * false become editable.
	 */
	private boolean statusEditable = false;
	/**
	 * Every automatic resize-mode change in the show methods and updateAutoResize requires this
	 * flag, so while it is false tables keep the JTable default resize mode.
	 */
	private boolean fitToWidth = false;
	// these public values are updated with every cell the table
	// model reads, the caller is responsible for reading them
	// when he thinks thats the right time
	public String selectedValue = "";
	public int selectedRow, selectedColumn;

	/**
	 * Cell position recorded on each mouse click and read afterwards by the popup actions in
	 * actionPerformed.
	 */
	private int clickedRow;
	private int clickedColumn;
	/**
	 * Preferred width of column 0, taken in showTable; updateAutoResize multiplies it by the
	 * column count to estimate the width the table needs.
	 */
	private int firstColumnWidth = 75;
	private static final String resultTooltip = "this is the result data of your last query";

	/**
	 * the owner receives the status text of the read cells
	 * and gets its default button enabled when data changes
	 *
	 */

	private ButtonBarPanel owner;
	/**
	 * True from setLockedRows until stopEditMode; RowTableModel and TableListModel allow edits
	 * only while it is set.
	 */
	private boolean editMode;
	/**
	 * Indexed by row number, at least 100 entries long, all true except the locked rows.
	 */
	private boolean rowEditable[];
	/**
	 * Set from modifyData in showTable and by setQueryResult; while true a double click runs a
	 * select on the clicked cell, and that click sets it false, so later double clicks do nothing
	 * until it is set again.
	 */
	private boolean queryResult = true;
	/////////////////////////////////////////////////
	// we always cache the rows that are currently displayed
	/////////////////////////////////////////////////
	private Vector rows = null, headerRow = null;
	/**
	 * -1 means nothing is selected; it is reset by each model constructor because an index into
	 * the old data means nothing for the new vector.
	 */
	private int selectedIndex = -1;

	/////////////////////////////////////////////////
	// some menus
	/////////////////////////////////////////////////

	public JPopupMenu popupMenu = new JPopupMenu();
	JMenuItem copyItem = new JMenuItem("Copy to clipboard");
	JMenuItem openItem = new JMenuItem("Open in Browser");

	/**
	 * Shows rows through SimpleTableModel, whose constructor makes the vector the shared rows
	 * field. Mouse and selection listeners are attached to each new table because the previous
	 * table and its listeners are discarded.
	 */
	public void showRows(Vector rows) {
		// Only the old table is removed from the viewport; the scroll pane itself is reused.
		if (table != null)
			scrollPane.getViewport().remove(table);

		PrintableTable table = new PrintableTable(new SimpleTableModel(rows));
		// Turning auto-resize off lets a wide table scroll sideways instead of squeezing its
		// columns; this happens only for non-query views with fitToWidth set.
		if (table.getColumnModel().getTotalColumnWidth() > scrollPane.getWidth()
				&& !queryResult && fitToWidth)
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setBackground(Color.white);
		table.setToolTipText(resultTooltip);
		this.table = table;
		this.scrollPane.getViewport().add(table);
		repaint();
		// The non-empty check matters because an empty model reports a single column, so column 2
		// would not exist.
		if (this.statusColumnEnabled && rows != null && rows.size() > 0) {
			TableColumn col = table.getColumnModel().getColumn(2);
			col.setCellRenderer(new StatusRenderer());
			col.setCellEditor(new StatusEditor());
		}
		table.addMouseListener(this);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new SelectionTracker());

	}

	/**
	 * Copies the table's single selection into selectedIndex; events with getValueIsAdjusting set
	 * are skipped, so only the settled selection is recorded.
	 */
	class SelectionTracker implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting())
				return;

			ListSelectionModel sel = (ListSelectionModel)e.getSource();
			if (sel.isSelectionEmpty())
				selectedIndex = -1;
			else
				selectedIndex = sel.getMinSelectionIndex();
		}
	};

	/**
	 * Shows rows through EditableTableModel wrapped in a TableSorter. With modifyData false the
	 * model takes the first row as column names and removes it from the caller's vector. The new
	 * table is assigned to the field before updateAutoResize, which reads this.table.
	 */
	public void showTable(Vector rows, boolean modifyData) {
		if (table != null)
			scrollPane.getViewport().remove(table);

		// Stored before updateAutoResize so the resize decision sees the new mode.
		this.queryResult = modifyData;

		EditableTableModel model = new EditableTableModel(rows, modifyData);
		TableSorter sorter = new TableSorter();
		sorter.setModel(model);

		// NEW TABLE
		// the first column shall have a sensible with
		// it will be used as base value for final calculation
		PrintableTable newTable = new PrintableTable(sorter);
		// Read before any resize change so it reflects the default preferred width; with 75 and 10
		// columns, updateAutoResize estimates 750 pixels.
		firstColumnWidth = newTable.getColumnModel().getColumn(0).getPreferredWidth();
		if (newTable.getColumnModel().getTotalColumnWidth() > scrollPane.getWidth()
				&& !modifyData && fitToWidth)
			newTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table = newTable;
		updateAutoResize();
		newTable.setBackground(Color.white);
		newTable.setToolTipText(resultTooltip);
		this.table = newTable;
		sorter.setModel(model);
		sorter.setupHeaderListener(table);

		// rows must be non-null here when the status column is enabled; its size now counts data
		// rows only, as any header row has already been removed by the model.
		if (statusColumnEnabled && rows.size() > 0) {
			TableColumn col = newTable.getColumnModel().getColumn(2);
			col.setCellRenderer(new StatusRenderer());
			col.setCellEditor(new StatusEditor());
		}
		scrollPane.getViewport().add(newTable);
		repaint();
		table.addMouseListener(this);
		newTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		newTable.getSelectionModel().addListSelectionListener(new SelectionTracker());
	}

	/**
	 * show the rows, each vector displayed as a column
	 */
	public void showReadOnlyRows(Vector rows) {
		if (table != null)
			scrollPane.getViewport().remove(table);

		PrintableTable table = new PrintableTable(new RowTableModel(rows));
		if (table.getColumnModel().getTotalColumnWidth() > scrollPane.getWidth()
				&& !queryResult && fitToWidth)
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setBackground(Color.white);
		table.setToolTipText(resultTooltip);
		this.table = table;
		this.scrollPane.getViewport().add(table);
		repaint();
	}

	/**
	 * TableListModel handles the header the same way as EditableTableModel, removing the first row
	 * from rows when modifyData is false; no sorter or listeners are attached.
	 */
	public void showTableList(Vector rows, boolean modifyData) {
		if (table != null)
			scrollPane.getViewport().remove(table);

		PrintableTable table = new PrintableTable(new TableListModel(rows, modifyData));
		if (table.getColumnModel().getTotalColumnWidth() > scrollPane.getWidth()
				&& !modifyData && fitToWidth)
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setBackground(Color.white);
		table.setToolTipText(resultTooltip);
		this.table = table;
		this.scrollPane.getViewport().add(table);
		repaint();
	}

	/**
	 * Only the width is meant to vary; the preferred height is fixed at 100.
	 */
	public void setPreferredWidth(int width) {
		setPreferredSize(new Dimension(width, 100));
	}

	public PrintableTable getTable() {
		return this.table;
	}

	/**
	 * Never returns null, so callers can iterate without a check; a non-empty result is the live
	 * vector the models edit.
	 */
	public Vector getRows() {
		if (rows == null)
			return new Vector();
		return rows;
	}

	/**
	 * Reads through the table, so r and c are view indices, and the model's getValueAt side
	 * effects on the status text and selection fields still run.
	 */
	public String getCellValue(int r, int c) {
		return table.getValueAt(r, c).toString();
	}

	/**
	 * Compares the trimmed text of column 0 with key, and selects and scrolls to the first exact
	 * match only. An empty model still reports one placeholder row, so a key of <empty> matches
	 * it.
	 */
	public boolean selectRowByKey(String key) {
		boolean bFound = false;
		int cnt = table.getRowCount();

		if (cnt == 0) return false;

		for (int i = 0; i < cnt; i++) {
			if (getCellValue(i, 0).trim().equals(key)) {
				table.setRowSelectionInterval(i, i);
				bFound = true;
				scrollToRow(table, i);
				break;
			}
		}
		return bFound;
	}

	// scroll so that the given row is at the bottom of the viewport
	private void scrollToRow(JTable table, int row) {
		if (row != -1 && table != null) {
			JScrollPane scrollPane = (JScrollPane)
					SwingUtilities.getAncestorOfClass(JScrollPane.class, table.getParent());
			JViewport viewport = scrollPane.getViewport();
			viewport.setViewPosition(new Point(0, 0));
			int hViewport = viewport.getSize().height;
			int hRow = table.getRowHeight();
			// Example: row 20 with 16-pixel rows starts at y 320; with a 160-pixel viewport and a
			// margin of 1, y = 320 - 160 + 16 + 1 = 177, which leaves the row near the bottom. A
			// negative y means the row already fits from the top, so the view stays at 0.
			int y = table.getCellRect(row, 0, true).y - hViewport + table.getRowHeight() + table.getRowMargin();
			if (y >= 0) {
				viewport.setViewPosition(new Point(0, y));
			}
		}
	}

	/**
	 * Returns the live row vector at selectedIndex, or null when there is no data, no selection,
	 * or an index past the end.
	 */
	public Vector getSelectedRowData() {
		if (rows == null)
			return null;

		if (selectedIndex < 0 || selectedIndex >= rows.size())
			return null;

		return (Vector)rows.elementAt(selectedIndex);
	}
	/**
	 * removes the current selected row, then the rows are shown again
	 */
	public void removeSelectedRow() {
		if (rows == null)
			return;

		if (selectedIndex < 0 || selectedIndex >= rows.size())
			return;

		rows.removeElementAt(selectedIndex);
		showRows(rows);
	}


	/////////////////////////////////////////////////
	// export function of the table
	// this function capsules the output function
	// of the solmerio global settings
	/////////////////////////////////////////////////
	public void exportData() {
		// Exports the cached rows only; a header row removed by EditableTableModel or
		// TableListModel sits in headerRow and is not part of the export.
		GlobalSettings.exportData(rows, this, "Data");
	}

	/////////////////////////////////////////////////
	// the caller identifies the rows to lock, all
	// other rows stay editable while in edit mode
	/////////////////////////////////////////////////
	public void setLockedRows(int rows[]) {
		editMode = true;
		int size = 100;
		if (rows != null)
			for (int i = 0; i < rows.length; i++)
				size = Math.max(size, rows[i] + 1);
		rowEditable = new boolean[size];
		for (int i = 0; i < size; i++)
			rowEditable[i] = true;

		if (rows == null)
			return;

		for (int i = 0; i < rows.length; i++)
			rowEditable[rows[i]] = false;
	}

	/**
	 * Only clears the flag; rowEditable keeps its contents.
	 */
	public void stopEditMode() {
		editMode = false;
	}

	/**
	 * Creates the scroll pane that every show method depends on, so it must run before any of
	 * them. The open item starts hidden until a right click finds a URL.
	 */
	private void buildUi(ButtonBarPanel parent) {
		copyItem.addActionListener(this);
		popupMenu.add(copyItem);
		openItem.addActionListener(this);
		popupMenu.add(openItem);
		openItem.setVisible(false);
		setLayout(new BorderLayout());
		setPreferredWidth(1000);
		scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		setToolTipText(resultTooltip);
		add(scrollPane, "Center");
		owner = parent;
		editMode = false;
	}

	/**
	 * rowEditable stays null here; the models that read it check editMode first, and only
	 * setLockedRows turns edit mode on.
	 */
	public ResultPanel(ButtonBarPanel parent) {
		super();
		addResizeListener();
		buildUi(parent);
		editMode = false;
	}

	/**
	 * Starts in edit mode with the given rows locked.
	 */
	public ResultPanel(ButtonBarPanel parent, int lockedRows[]) {
		super();
		addResizeListener();
		buildUi(parent);
		setLockedRows(lockedRows);
	}


	private void addResizeListener() {
		addComponentListener(
				new ComponentAdapter() {
						public void componentResized(ComponentEvent e) {

						}
				});
	}


	/**
	 * Compares total column width with the viewport width and changes nothing unless fitToWidth is
	 * set. Wider non-query tables get AUTO_RESIZE_OFF so they scroll; narrower tables, or any
	 * query result, get AUTO_RESIZE_ALL_COLUMNS. On an exact tie the columnCount *
	 * firstColumnWidth estimate decides: 8 columns at 75 is 600, which turns resizing off against
	 * a 500-pixel viewport.
	 */
	public void updateAutoResize() {
		if (table == null) return;
		if (table.getColumnModel().getTotalColumnWidth() > scrollPane.getViewport().getWidth()
				&& !queryResult && fitToWidth)
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		else if ((table.getColumnModel().getTotalColumnWidth() < scrollPane.getViewport().getWidth()
				|| queryResult) && fitToWidth)
			table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		else if (table.getColumnModel().getTotalColumnWidth() == scrollPane.getViewport().getWidth()
				&& fitToWidth) {

			// check which type must be choosen is the table size really
			// small, then there is for sure enough space, if not collapse all
			// columns to suit the view area
			if (table.getColumnCount() * firstColumnWidth > scrollPane.getViewport().getWidth())
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			else
				table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
	}

	/////////////////////////////////////////////////
	// base implementation of the PrintableTable model
	// no user interaction by intention
	/////////////////////////////////////////////////
	class SimpleTableModel extends AbstractTableModel {
		private int rowCount;
		private int columnCount = 0;
		private boolean editable;

		public SimpleTableModel(Vector data) {
			rows = data;
			rowCount = rows == null ? 0 : rows.size();
			if (rowCount > 0) {
				// The column count comes from the first row only, so later rows must be at least
				// this long.
				columnCount = ((Vector)rows.elementAt(0)).size();
			}
			selectedIndex = -1;
		}

		public int getColumnCount() {
			return columnCount == 0 ? 1 : columnCount;
		}

		/**
		 * Row 0 decides the class for the whole column, so a Boolean there selects the Boolean
		 * renderer; an empty model yields String from its placeholder.
		 */
		public Class getColumnClass(int col) {
			return getValueAt(0, col).getClass();
		}


		public int getRowCount() {
			return rowCount == 0 ? 1 : rowCount;
		}

		/**
		 * Each read, including a render, overwrites selectedRow, selectedColumn and selectedValue
		 * and pushes the text to the owner's status bar. Boolean cells skip the String cast, and
		 * all other cells must hold Strings or null.
		 */
		public Object getValueAt(int row, int column) {
			// empty results usually
			// have a size of one which indicates
			// some error or whatever
			if (rowCount == 0)
				return "<empty>";

			// Out-of-range reads return a dash instead of throwing.
			if (row >= rowCount || column >= columnCount)
				return new String("-");

			Object retValue = ((Vector)rows.elementAt(row)).elementAt(column);
			if (retValue == null)
				retValue = "<empty>";

			ResultPanel.this.selectedRow = row;
			ResultPanel.this.selectedColumn = column;
			if (!(retValue instanceof Boolean)) {
				ResultPanel.this.selectedValue = (String)retValue;
				owner.setStatusText(ResultPanel.this.selectedValue);
			}
			return retValue;
		}

		/**
		 * Row 0 is never editable here.
		 */
		public boolean isCellEditable(int row, int col) {
			if (row == 0 || !editable)
				return false;

			return rowEditable[col];
		}

		/**
		 * Writes into the shared rows vector, so getRows and exportData see the edit, and then
		 * enables the owner's default button because the data changed.
		 */
		public void setValueAt(Object value, int row, int column) {
			((Vector)rows.elementAt(row)).setElementAt(value, column);
			fireTableCellUpdated(row, column);
			owner.setDefaultButtonEnabled(true);
		}
	}

	/////////////////////////////////////////////////
	// base implementation of the PrintableTable model
	// like the simpletablemodel but this one
	// display the table contents flipped,
	// taking the vector element as column on each
	// storing index
	/////////////////////////////////////////////////
	class RowTableModel extends AbstractTableModel {
		private int rowCount;
		private int columnCount;

		public RowTableModel(Vector data) {
			rows = data;
			// each vector is shown as a column, its elements down the rows
			columnCount = rows == null ? 0 : rows.size();
			if (columnCount > 0) {
				// The row count is the length of the first vector, so every vector must be at
				// least that long.
				rowCount = ((Vector)rows.elementAt(0)).size();
			}
			selectedIndex = -1;
		}

		public int getRowCount() {
			return rowCount == 0 ? 1 : rowCount;
		}

		public int getColumnCount() {
			return columnCount == 0 ? 1 : columnCount;
		}

		/**
		 * There is no bounds check here, unlike SimpleTableModel; values must be Strings or null
		 * because each one is cast to String for the status text.
		 */
		public Object getValueAt(int row, int column) {
			if (rowCount == 0)
				return "<empty>";

			// Indexed column first: each vector is a column.
			Object retValue = ((Vector)rows.elementAt(column)).elementAt(row);
			if (retValue == null)
				retValue = "<empty>";

			owner.setStatusText((String)retValue);
			return retValue;
		}

		/**
		 * Column 0 stays read-only. A row at or past the end of rowEditable counts as editable, so
		 * only the listed locked rows are protected.
		 */
		public boolean isCellEditable(int row, int col) {
			if (col == 0 || !editMode)
				return false;

			return row >= rowEditable.length || rowEditable[row];
		}

		public void setValueAt(Object value, int row, int column) {
			((Vector)rows.elementAt(column)).setElementAt(value, row);
			fireTableCellUpdated(row, column);
			owner.setDefaultButtonEnabled(true);
		}
	}

	/////////////////////////////////////////////////
	// base implementation of the PrintableTable model
	// the settings are only database table with
	// its columns
	/////////////////////////////////////////////////
	class TableListModel extends AbstractTableModel {
		private int rowCount;
		private int columnCount;
		public String columnNames[];

		/**
		 * When not editable, the first row is the header: with 5 vectors, rowCount becomes 4 and
		 * row 0 is removed after its cells become column names. When editable, every row is data
		 * and only the first column gets a name. A null or empty vector leaves columnNames null.
		 */
		public TableListModel(Vector data, boolean editable) {
			rows = data;
			rowCount = rows == null ? 0 : rows.size();
			if (!editable)
				rowCount--;

			if (rowCount > 0 || (rowCount == 0 && !editable)) {
				columnCount = ((Vector)rows.elementAt(0)).size();
				if (!editable) {
					columnNames = new String[((Vector)rows.elementAt(0)).size()];
					for (int i = 0; i < ((Vector)rows.elementAt(0)).size(); i++)
						columnNames[i] = (String)((Vector)rows.elementAt(0)).elementAt(i);
					headerRow = (Vector)rows.elementAt(0);
					rows.removeElementAt(0);
				} else {
					columnNames = new String[((Vector)rows.elementAt(0)).size()];
					columnNames[0] = "All tables in the database";
					headerRow = null;
				}
			}
			selectedIndex = -1;
		}

		/**
		 * There is no fallback to default names here, and in edit mode only index 0 holds a name.
		 */
		public String getColumnName(int column) {
			return columnNames[column];
		}

		public int getRowCount() {
			return rowCount == 0 ? 1 : rowCount;
		}

		public int getColumnCount() {
			return columnCount == 0 ? 1 : columnCount;
		}

		/**
		 * There is no bounds check here; values must be Strings or null because each one is cast
		 * for the status text.
		 */
		public Object getValueAt(int row, int column) {
			if (rowCount == 0)
				return "<empty>";

			Object retValue = ((Vector)rows.elementAt(row)).elementAt(column);
			if (retValue == null)
				retValue = "<empty>";

			owner.setStatusText((String)retValue);
			return retValue;
		}

		public boolean isCellEditable(int row, int col) {
			if (col == 0 || !editMode)
				return false;

			return row >= rowEditable.length || rowEditable[row];
		}

		public void setValueAt(Object value, int row, int column) {
			((Vector)rows.elementAt(row)).setElementAt(value, column);
			fireTableCellUpdated(row, column);
			owner.setDefaultButtonEnabled(true);
		}
	}

	/////////////////////////////////////////////////
	// base implementation of the JTable model
	// used to display results like query result
	// which is stored in a temporary table.
	// they will have a format that can be implicitly
	// understood as column information
	/////////////////////////////////////////////////
	class EditableTableModel extends AbstractTableModel {
		private int rowCount, columnCount = 0;
		private boolean editable;
		// we must use the first row for column naming if we don't have a flag set
		// that the table is currently in edit mode / add mode
		// in edit mode the first column name is
		// set to "All tables in the database"
		public String columnNames[];


		/**
		 * Header extraction works the same as in TableListModel: with editable false, n vectors
		 * give one header row and n-1 data rows.
		 */
		public EditableTableModel(Vector data, boolean editable) {
			rows = data;
			rowCount = rows == null ? 0 : rows.size();
			if (!editable)
				rowCount--;

			if (rowCount > 0 || (rowCount == 0 && !editable)) {
				columnCount = ((Vector)rows.elementAt(0)).size();
				if (!editable) {
					columnNames = new String[((Vector)rows.elementAt(0)).size()];
					for (int i = 0; i < ((Vector)rows.elementAt(0)).size(); i++)
						columnNames[i] = (String)((Vector)rows.elementAt(0)).elementAt(i);
					headerRow = (Vector)rows.elementAt(0);
					rows.removeElementAt(0);
				} else {
					columnNames = new String[((Vector)rows.elementAt(0)).size()];
					columnNames[0] = "All tables in the database";
					headerRow = null;
				}
			}
			selectedIndex = -1;
		}

		/**
		 * Falls back to AbstractTableModel's letter names (A, B, ...) when no header row was read.
		 */
		public String getColumnName(int column) {
			if (columnNames == null)
				return super.getColumnName(column);
			return columnNames[column];
		}

		public Class getColumnClass(int col) {
			return getValueAt(0, col).getClass();
		}


		public int getColumnCount() {
			return columnCount == 0 ? 1 : columnCount;
		}

		public int getRowCount() {
			return rowCount == 0 ? 1 : rowCount;
		}


		public Object getValueAt(int row, int column) {
			// empty results usually
			// have a size of one which indicates
			// some error or whatever
			if (rowCount == 0)
				return "<empty>";

			if (row >= rowCount || column >= columnCount)
				return new String("-");

			Object retValue = ((Vector)rows.elementAt(row)).elementAt(column);
			if (retValue == null)
				retValue = "<empty>";

			ResultPanel.this.selectedRow = row;
			ResultPanel.this.selectedColumn = column;
			if (!(retValue instanceof Boolean)) {
				ResultPanel.this.selectedValue = (String)retValue;
				owner.setStatusText(ResultPanel.this.selectedValue);
			}
			return retValue;
		}

		/**
		 * only the status column can be edited, when status
		 * editing is enabled and the cell value is false
		 */
		public boolean isCellEditable(int row, int col) {
			if ((row == 0 && !statusColumnEnabled) || ((!editable && !statusColumnEnabled)))
				return false;

			if (col == 2 && statusColumnEnabled) {
				if (statusEditable) {
					// The value is read through getValueAt, so it updates the selection fields
					// like any other read. A true value, shown as Faulty, locks the cell.
					if ((Boolean)getValueAt(row, col))
						return false;


					return true;
				} else
					return false;
			}

			return false;
		}

		public void setValueAt(Object value, int row, int column) {
			((Vector)rows.elementAt(row)).setElementAt(value, column);
			fireTableCellUpdated(row, column);
			owner.setDefaultButtonEnabled(true);
		}
	}

	/////////////////////////////////////////////////
	// renders the status cell as a combobox
	// showing either "Faulty" or "Ready"
	/////////////////////////////////////////////////
	public class StatusRenderer extends JComboBox
			implements TableCellRenderer {
		public StatusRenderer() {
			super();
			addItem("Faulty");
			addItem("Ready");
		}

		public Component getTableCellRendererComponent(JTable list,
		Object value, boolean isSelected, boolean cellHasFocus, int row, int col) {
			if (isSelected) {
				setForeground(list.getSelectionForeground());
				super.setBackground(list.getSelectionBackground());
			} else {
				setForeground(list.getForeground());
				setBackground(list.getBackground());
			}
			// true selects item 0 (Faulty) and false selects item 1 (Ready), so the value must be
			// a Boolean.
			this.setSelectedIndex(((Boolean)value).booleanValue() ? 0 : 1);
			return this;
		}
	}

	/////////////////////////////////////////////////
	// a normal combobox editor
	/////////////////////////////////////////////////
	public class StatusEditor extends JComboBox implements TableCellEditor {
		/////////////////////////////////////////////////
		// internal event declaration
		/////////////////////////////////////////////////
		protected EventListenerList listenerList = new EventListenerList();
		/**
		 * A single shared event, with this editor as its source, is reused for every notification.
		 */
		protected ChangeEvent changeEvent = new ChangeEvent(this);

		public StatusEditor() {
			super();
			addItem("Faulty");
			addItem("Ready");
			// Picking an item stops editing at once, so the table takes the new value without a
			// separate commit.
			addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							fireEditingStopped();
						}
					});
		}

		public void addCellEditorListener(CellEditorListener l) {
			listenerList.add(CellEditorListener.class, l);
		}

		public void removeCellEditorListener(CellEditorListener l) {
			listenerList.remove(CellEditorListener.class, l);
		}

		/**
		 * The listener list holds class and listener pairs; each class entry is matched, and the
		 * slot after it is the listener to call.
		 */
		protected void fireEditingStopped() {
			// Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();

			// notify the listeners that are interested in this event
			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i] == CellEditorListener.class) {
					((CellEditorListener)listeners[i + 1]).editingStopped(changeEvent);
				}
			}
		}

		protected void fireEditingCanceled() {
			// Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();

			// notify the listeners that are interested in this event
			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i] == CellEditorListener.class) {
					((CellEditorListener)listeners[i + 1]).editingCanceled(changeEvent);
				}
			}
		}

		public void cancelCellEditing() {
			fireEditingCanceled();
		}

		public boolean stopCellEditing() {
			fireEditingStopped();
			return true;
		}

		/**
		 * Any event starts editing, so a single click opens the combo box once the model allows
		 * the cell.
		 */
		public boolean isCellEditable(EventObject event) {
			return true;
		}

		public boolean shouldSelectCell(EventObject event) {
			return true;
		}

		/**
		 * Reverses the renderer mapping: index 0 gives true and index 1 gives false.
		 */
		public Object getCellEditorValue() {
			return new Boolean(getSelectedIndex() == 0);
		}

		public Component getTableCellEditorComponent(JTable list,
		Object value, boolean isSelected, int row, int col) {
			setSelectedIndex(((Boolean)value).booleanValue() ? 0 : 1);
			return this;
		}
	}

	/**
	 * Must be called before showRows or showTable, because those methods read the flag while
	 * building the table.
	 */
	public void enableStatusColumn() {
		statusColumnEnabled = true;
	}

	/**
	 * Takes effect at the next isCellEditable check, without rebuilding the table.
	 */
	public void setEditableCells(boolean enable) {
		statusEditable = enable;
	}

	public void setQueryResult(boolean queryResult) {
		this.queryResult = queryResult;
	}

	/**
	 * Both actions use the cell recorded by the last mouseClicked. A failure to open the browser
	 * is only printed to standard output.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == copyItem) {
			StringSelection sel = new	StringSelection(table.getValueAt(clickedRow, clickedColumn).toString());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, null);
		}

		if (e.getSource() == openItem) {
			String url = table.getValueAt(clickedRow, clickedColumn).toString();
			try {
				GlobalSettings.openInBrowser(url);
			} catch (IOException ioExc) {
				System.out.println(ioExc.getMessage());
			} catch (URISyntaxException expU) {
				System.out.println(expU.getMessage());
			}
		}
	}

	/**
	 * The row is the click y divided by the row height, so with 16-pixel rows a click at y 50
	 * gives row 3. The column comes from the header's columnAtPoint at the click's x.
	 */
	public void mouseClicked(MouseEvent e) {
		int col = table.getTableHeader().columnAtPoint(new Point(e.getX(), e.getY()));
		int row = e.getY() / table.getRowHeight();

		clickedRow = row;
		clickedColumn = col;

		// A right click selects that single cell before showing the popup, so the user can see
		// which cell the items act on.
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
			table.setColumnSelectionInterval(col, col);
			table.setRowSelectionInterval(row, row);

			// The URL check runs again on every right click, so openItem tracks the cell that was
			// clicked.
			if (GlobalSettings.isUrl(table.getValueAt(clickedRow, clickedColumn).toString()))
				openItem.setVisible(true);
			else
				openItem.setVisible(false);

			popupMenu.show(table, e.getX(), e.getY());
		} else {
			// when double clicked on the cell
			// do the select statement
			if (e.getClickCount() == 2 && queryResult) {
				// The clicked cell's text goes through DBConnection.fill into the select
				// statement; the query's return value is not used here.
				DBConnection.getConnection().
						queryWithNames(DBConnection.fill("select * from ?", table.getValueAt(clickedRow, clickedColumn).toString()));
				queryResult = false;
			}
		}
	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
