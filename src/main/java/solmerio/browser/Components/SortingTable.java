package solmerio.browser.Components;

import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.TableSorter;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table model over a Vector of row Vectors. The JTable views it through a TableSorter, and the
 * copy and open actions read cells through the table.
 */
public class SortingTable extends AbstractTableModel implements MouseListener, ActionListener
{
    private TableSorter sorter; 
    private PrintableTable table;
    private JScrollPane scrollPanel;
    private Vector data = new Vector();
    private TablePanel panel;
    private String columnNames[] = new String[0];
    private int rowCount = 0;
    private int columnCount = 0;
    int selectedRow;
    int selectedColumn;
    JPopupMenu popupMenu = new JPopupMenu();
    JMenuItem copyItem = new JMenuItem("Copy to clipboard");
    JMenuItem openItem = new JMenuItem("Open in Browser");
    
    /**
     * Needs at least as many names as the rows have columns, or getColumnName goes out of bounds.
     */
    public void setColumnNames(Vector names)
    {
        columnNames = new String[names.size()];
        for (int i = 0; i < names.size(); i++)
            columnNames[i] = names.elementAt(i).toString();
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == copyItem)
        {
            StringSelection contents = new StringSelection(table.getValueAt(selectedRow, selectedColumn).toString());
            /*
             * Everything that's put into the Clipboard must implement the Transferable interface. 
             * Instances of StringSelection implement this interface. 
             * Notice that the contents of the clipboard can only be owned by either the system, or one of it's applications. 
             * When we place data onto the clipboard, we are registering the owner of the data. 
             * The arguments passed to the setContents() method are of class ClipboardOwner (much like our event listener registration process). 
             * You can choose to pass null to the second argument of this method, if you are not interested in listening to changes of the clipboard's ownership.
             * */
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
        }
        if (e.getSource() == openItem)
        {
            String s = table.getValueAt(selectedRow, selectedColumn).toString();
            try
            {
            	GlobalSettings.openInBrowser(s);
            } catch (IOException ioe)
            {
                System.out.println(ioe.getMessage());
            } catch (URISyntaxException e1)
            {
                System.out.println(e1.getMessage());
            }
        }
    }

    public void mouseClicked(MouseEvent e)
    {
        int headerColumn = 
            table.getTableHeader().columnAtPoint(new Point(e.getX(), e.getY()));
        // Assumes all rows have the same height. At y=47 with 16-pixel rows this gives row 2.
        int currentRow = e.getY() / table.getRowHeight();
        this.selectedRow = currentRow;
        this.selectedColumn = headerColumn;
        
        //* get the current mouse state
        int modifiers = e.getModifiers();
        //* for the case of a mouse right click
        if((modifiers & InputEvent.BUTTON3_MASK) != 0) {
            table.setColumnSelectionInterval(headerColumn, headerColumn);
            table.setRowSelectionInterval(currentRow, currentRow);
                // if the value of the cell is a link to be opened in a browser
                // we add the option OPEN IN BROWSER
                if(GlobalSettings.isUrl(table.getValueAt(selectedRow, selectedColumn).toString()))
                {
                    openItem.setVisible(true);
                }
                else
                {
                    openItem.setVisible(false);
                }
            popupMenu.show(table, e.getX(), e.getY());
        }
    }

    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
        
    public void setResultVector(Vector v)
    {
        data = v;
        // The column count is taken from the first row only. With no rows the old column count
        // stays, but the placeholder cell hides it.
        rowCount = (data == null) ? 0 : data.size();
        if (rowCount > 0)
            columnCount = ((Vector) data.elementAt(0)).size();
        fireTableChanged(null);
    }
        
    public void setModel(TableModel model)
    {
        sorter.setModel(model);
    }
        
    public TablePanel getPanel()
    {
        return panel;
    }

    public JScrollPane getScrollPanel()
    {
        return this.scrollPanel;
    }
    
    public PrintableTable getTable()
    {
        return table;
    }
        
    public TableSorter getSorter()
    {
        return sorter;
    }
    
    /**
     * Returns a copy with the column names as row 0; the model's own data is not changed.
     */
    public Vector getData()
    {
        Vector cnames = new Vector();
        Vector v = (Vector)data.clone();
        for (int i = 0; i < columnNames.length; i++)
            cnames.add(columnNames[i]);
        v.add(0, cnames);
        return v;
    }
  
    public SortingTable()
    {
        copyItem.addActionListener(this);
        popupMenu.add(copyItem);
        openItem.addActionListener(this);
        popupMenu.add(openItem);
        openItem.setVisible(false);

        panel = new TablePanel();
        sorter = new TableSorter();
        sorter.setModel(this);
        table = new PrintableTable(sorter);
        sorter.setupHeaderListener(table);
        scrollPanel = new JScrollPane(table); 
        scrollPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPanel.setSize(new Dimension(600, 300));
        panel.add(scrollPanel);
        panel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        rowCount = (data == null) ? 0 : data.size();
        table.addMouseListener(this);
    }
        
    public void allowReorder(boolean b)
    {
        table.getTableHeader().setReorderingAllowed(b);
    }

    public String getColumnName(int column)
    {
        return columnNames.length == 0 ? "?" : columnNames[column];
    }
	
    public int getColumnCount()
    {
        // An empty model still reports one column and one row, so the single "<empty>" cell can be
        // shown.
        if (rowCount == 0) return 1;
        return columnCount;
    }

    public int getRowCount()
    {
       if (rowCount == 0) return 1;
       return rowCount;
    }
        
    // shows "F" as valid and "T" as faulty
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Cells beyond a short row read "-". Values must be Strings; null shows "<empty>", and a
        // trimmed "F" or "T" shows as "valid" or "faulty".
        if (rowCount == 0) return "<empty>";
        if (rowIndex >= rowCount || columnIndex >= columnCount)
            return new String("-");
        Object value =
            ((Vector) data.elementAt(rowIndex)).elementAt(columnIndex);
        if (value == null) value = "<empty>";
        if (((String)value).trim().equals("F")) value = "valid";
        if (((String)value).trim().equals("T")) value = "faulty";
        return value;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Cells are never edited from the table; setValueAt is reached only by direct calls.
        return false;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        ((Vector) data.elementAt(rowIndex)).setElementAt(aValue, columnIndex);
        fireTableCellUpdated(rowIndex, columnIndex);
    }
    
    public void repaintPanel()
    {
        panel.resizeThePanel();
    }
}
