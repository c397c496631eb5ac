/*
 * Builds a Swing panel for one assembly: a BarcodeScanPanel across the top, a central area that
 * stacks a scrolled panel of sub-object entries above a scrolled JTree, and a bottom row with an
 * info label and three buttons. The panel keeps parallel arrays of names, integer values, flags,
 * labels and extras, which a constructor or the setters store and the getters hand back without
 * copying. The panel is given to its BarcodeScanPanel as that panel's ActionListener, and each
 * event that actionPerformed receives is sent on to the listener passed at construction, with this
 * panel as the source, after which the command becomes the new label. The buttons get no listeners
 * here; callers reach them through the getters to wire them.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

public class AssemblyPanel2 extends JPanel implements ActionListener
{
    
    BorderLayout rootLayout = new BorderLayout();
    /**
     * Target that actionPerformed forwards to; it stays null when the no-argument constructor is
     * used.
     */
    ActionListener listener;
    private String label ;
    private String tag;
    /**
     * The five arrays are parallel per-row data indexed like setNameAt and setValueAt; each is
     * stored as the given reference, so later writes through the caller's array show up here.
     */
    private String[] names ;
    private int[] values ;
    private boolean[] flags ;
    private String[] labels ;
    private String[] extras ;
    /**
     * Public flag for callers to set and read; the panel itself only initialises it to false.
     */
    public boolean dirty = false;
    /**
     * Raw list exposed by getPending; the panel never adds to it, so callers decide its contents
     * and element type.
     */
    private LinkedList pending = new LinkedList() ;

   Border parentEtchedBorder ;
   TitledBorder parentObjectTitle ;
   Border parentFrameBorder ;
        TitledBorder parentTitle ;
   Border componentsEtchedBorder ;
        TitledBorder componentsTitle ;
        /**
         * Created during field initialisation with this panel as its listener, before any
         * constructor body runs, so it already exists when initComponents places it in the north
         * slot.
         */
        solmerio.swing.BarcodeScanPanel parentPanel = new solmerio.swing.BarcodeScanPanel(this, false);
   Border parentBorder ;
   TitledBorder parentTitledBorder ;
    JPanel buttonPanel = new JPanel();
    GridLayout buttonLayout = new GridLayout();
    JLabel infoLabel = new JLabel();
    JButton addRemoveButton = new JButton();
    JButton deleteLastButton = new JButton();
    JButton storeButton = new JButton();
   Border cardBevelBorder;

   TitledBorder cardTitle ;
    JPanel centerPanel = new JPanel();
    BorderLayout centerLayout = new BorderLayout();
    GridLayout topLayout = new GridLayout();
    JPanel  topPanel = new JPanel();
    GridLayout  subjectsLayoutTop = new GridLayout();
        JScrollPane  subjectsScroll = new JScrollPane();
        JPanel  subjectsPanel = new JPanel();
        GridLayout  subjectsLayout = new GridLayout();

        TitledBorder spareTitle;

   TitledBorder  subjectsListTitle;

        TitledBorder subjectsTitle;
    JScrollPane treeScroll = new JScrollPane();
   Border viewEtchedBorder;
    TitledBorder viewTitle ;
    /**
     * Default tree, replaced by three of the four constructors before initComponents puts the tree
     * field into the scroll pane's viewport.
     */
    JTree tree = new JTree();

    public solmerio.swing.BarcodeScanPanel getParentPanel() { return parentPanel; }

    public JTree getTree() { return tree; }

    public JLabel getInfoLabel() { return infoLabel; }
    
    public JPanel getSubjectsPanel() { return subjectsPanel; }


    public LinkedList getPending() { return pending; }

    public JButton getAddRemoveButton() { return addRemoveButton; }
    
    public JButton getDeleteLastButton() { return deleteLastButton; }
    
    public JButton getStoreButton() { return storeButton; }
    
    /**
     * Keeps the field-initialised tree and sets no listener or label.
     */
    public AssemblyPanel2() 
    { 
        // Layout failures are printed and swallowed, so the panel can be left partly built.
        try { initComponents() ; }
        catch (Exception ex) { ex.printStackTrace(); }
    }
    
    public AssemblyPanel2(ActionListener l, JTree t, String label) 
    {
       // The tree must be assigned before initComponents, which puts whatever tree the field holds
       // into treeScroll; a tree assigned afterwards would not be displayed.
       tree=t ;
       listener = l; 
       this.label = label;
        
       try { initComponents() ; }
        catch (Exception ex) { ex.printStackTrace(); }
       
       // Passes the label to the barcode panel only after the layout has been built.
       parentPanel.setBarcode(label);
       
    }

/**
 * Constructor that keeps the component names, values, flags, labels and extras of an assembly view.
 */

    public AssemblyPanel2(ActionListener l, String label, String[] names, int[] values, boolean[] flags,
                            String[] labels, String[] xtra  ) 
    {
        // The arrays are stored as given, with no copy and no check that their lengths match.
        listener = l; 
        
        this.label = label;
        this.names = names;
        this.values = values ;
        this.flags = flags;
        this.labels = labels ;
        this.extras = xtra ;
        
         // A one-node tree whose root reads " no selection " is shown until setTree installs
         // another tree.
         DefaultMutableTreeNode top = new DefaultMutableTreeNode(" no selection ");
            tree = new JTree(top);
        
        try { initComponents() ; }
        catch (Exception ex) { ex.printStackTrace(); }
         

    }
    
    public AssemblyPanel2(ActionListener l) 
    {
        listener = l; 
        
         DefaultMutableTreeNode top = new DefaultMutableTreeNode(" no selection ");
            tree = new JTree(top);

        try { initComponents() ; }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Prefixes a space, so a label of "A7" gives " A7" and a null label gives " null".
     */
    public String toString() { return " "+label ; }
    
    /**
     * Creates the borders, sizes and layouts, then nests the components. It reads the tree field,
     * which is why the constructors assign the tree first.
     */
    private void initComponents() throws Exception 
            
    {
        parentEtchedBorder = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
        parentObjectTitle = new TitledBorder(parentEtchedBorder,"parent object");
        parentFrameBorder = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
        parentTitle = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)), " Parent");
        componentsEtchedBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142));
        componentsTitle = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142)), "components");
        parentBorder = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
        parentTitledBorder = new TitledBorder(parentBorder, "parent");
        cardBevelBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(150, 153, 150),new Color(105, 107, 105));
        cardTitle = new TitledBorder(cardBevelBorder,"Current Assembly Card");

        subjectsListTitle=  new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142)), "list of subojects") ;
        subjectsTitle = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142)), "subojects list");
        viewEtchedBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142));
        viewTitle = new TitledBorder(viewEtchedBorder,"Assembly View when retrieved from DB");
        setLayout(rootLayout);
        setBorder(BorderFactory.createEtchedBorder());
        setPreferredSize(new Dimension(600, 400));
        parentPanel.setBorder(parentTitledBorder);
        buttonPanel.setLayout(buttonLayout);
        // The default GridLayout has one row, and a non-zero row count makes GridLayout derive the
        // columns from the component count, so the four components added below sit in a single
        // row.
        buttonLayout.setColumns(4);
        addRemoveButton.setText("Add/Remove Component");
        deleteLastButton.setToolTipText("only delete what's not committed in DB");
        deleteLastButton.setText("Delete last");
        infoLabel.setFont(new java.awt.Font("SansSerif", 0, 12));
        infoLabel.setForeground(Color.black);
        infoLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        storeButton.setText("Store in File");
        centerPanel.setLayout(centerLayout);
        centerPanel.setPreferredSize(new Dimension(600, 400));
        // With 20 rows fixed, the column count follows from the two scroll panes added later,
        // giving one column with the subjects list above the tree.
        topLayout.setRows(20);
        topLayout.setColumns(1);
        topPanel.setBorder(BorderFactory.createEtchedBorder());
        topPanel.setLayout(topLayout);
        subjectsLayoutTop.setRows(20);
        subjectsLayoutTop.setColumns(1);
        subjectsScroll.setBorder(subjectsTitle);
        subjectsScroll.setPreferredSize(new Dimension(600, 200));
        // subjectsPanel gets the 20-row, single-column grid, so entries that callers add through
        // getSubjectsPanel stack vertically.
        subjectsPanel.setLayout(subjectsLayoutTop);
        subjectsLayout.setRows(20);
        subjectsLayout.setColumns(1);
        
        treeScroll.setBorder(viewTitle);
        treeScroll.setPreferredSize(new Dimension(600, 200));
        // Gives the tree the look-and-feel's label background.
        tree.setBackground(UIManager.getColor("Label.background"));

        add(parentPanel, BorderLayout.NORTH);
        add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(infoLabel, null);
        buttonPanel.add(addRemoveButton, null);
        buttonPanel.add(deleteLastButton, null);
        buttonPanel.add(storeButton, null);
        add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(topPanel, BorderLayout.NORTH);
        topPanel.add(subjectsScroll, null);
        topPanel.add(treeScroll, null);
        // Adding to a JViewport sets its single view, so the tree becomes the scrolled content.
        treeScroll.getViewport().add(tree, null);
        subjectsScroll.getViewport().add(subjectsPanel, null);

    }
    
    public String getLabel() { return label ; }
    
    public String[] getNames() { return names ; }
    
    public int[]  getValues() 
    { 
         return values ;
    }
    
    public String[]  getExtras() { return extras ; }

    /**
     * Stores col as the value for row; values must be set and row must be within its bounds, or
     * the array access throws.
     */
    public void setValueAt(int row, int col)
    { 
        values[row] = col ; 
    }
    
    public void setNames(String[] n) { names=n; }
    
    public void setValues(int[] v) { values=v; }
   
    public void setFlags(boolean[] f) { flags=f; }
    
    public void setLabels(String[] l) { labels=l; }
    
    public void setExtras(String[] e) { extras=e; }
    
    public void setLabel(String l) { this.label=l; }
    
    /**
     * Same effect as setExtras: the reference is replaced, not copied.
     */
    public void replaceExtras(String[] x)
    { 
        extras=x;
    }
    
    /**
     * Same rule as setValueAt, applied to names.
     */
    public void setNameAt(int row,String newname)
    { 
        names[row] = newname ; 
    }
    
    /**
     * A JViewport holds one view, so adding the new tree replaces the one shown before.
     */
    public void setTree(JTree tree)
          {
              this.tree = tree;
              treeScroll.getViewport().add(this.tree, null);
    
          }
    
    /**
     * Re-sends the command with this panel as source and id 0, then stores it as the label.
     * Because the label changes only after forwarding, getLabel still returns the previous label
     * while the listener's callback runs.
     */
    public void actionPerformed(ActionEvent event)
    {
        String s ;
        s = event.getActionCommand();
        listener.actionPerformed(new ActionEvent(this,0,s));
        label=s;
    }
    
}
