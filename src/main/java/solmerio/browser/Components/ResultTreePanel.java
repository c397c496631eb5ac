/*
 * Shows production objects as a tree under an "all" root, grouped by faulty flag, center, object
 * and position, with a stats column of total, valid and faulty piece counts beside it. The
 * constructor builds currentQuery with an " OPTION " marker, then initComponents calls buildTree,
 * which runs one grouped query per flag, per center and per object through the shared
 * dbConnection. Selecting a node cuts the marker out of currentQuery and puts the filters for that
 * node's path in its place, or runs a separate query for a position leaf. The row count is written
 * to the "current branch" field and stored on the node. The valid and faulty totals are queried
 * only once, while the panel is built.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.Function;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class ResultTreePanel extends JPanel
{
    JPanel treePanel = new JPanel();
    BorderLayout mainLayout = new BorderLayout();
    JPanel statsPanel = new JPanel();
    JLabel piecesLabel = new JLabel();
    GridLayout statsLayout = new GridLayout();
    JScrollPane treeScroll = new JScrollPane();

    /**
     * Set by a field initializer, so it is ready before the constructor body calls buildTree; the
     * inner TreeItemNode class uses the same connection.
     */
    DBConnection dbConnection = DBConnection.getConnection();
    private String selectedCenter;
    /**
     * buildTree reassigns these arrays for each group, so afterwards they hold only the nodes of
     * the last flag, center or object processed.
     */
    TreeItemNode[] centerNodes;
    TreeItemNode[] objectNodes;
    TreeItemNode[] positionNodes;
    TreeItemNode[] faultyNodes;

    /**
     * COL, TABLE, CONDITION and GROUP are placeholders that buildQuery replaces in that order.
     */
    private String queryTemplate = "select COL from TABLE CONDITION GROUP";
    /**
     * Ends in the " OPTION " marker; each branch selection deletes those 8 characters from a copy
     * and inserts its own filters at the same index.
     */
    private String currentQuery;
    /**
     * Read only by the three-argument TreeItemNode constructor, where a value above 4 stops it
     * from adding children.
     */
    private static int maxDepth=1;

    BorderLayout treeLayout = new BorderLayout();
    JPanel validPanel = new JPanel();
    GridLayout validLayout = new GridLayout();
    JLabel validLabel = new JLabel();
    JTextField validField = new JTextField();
    JTree tree;
    JPanel faultyPanel = new JPanel();
    JLabel faultyLabel = new JLabel();
    GridLayout faultyLayout = new GridLayout();
    JTextField faultyField = new JTextField();
    JPanel totalPanel = new JPanel();
    JPanel pieceCountPanel = new JPanel();
    JPanel branchPanel = new JPanel();
    JLabel branchLabel = new JLabel();
    GridLayout branchLayout = new GridLayout();
    JTextField branchField = new JTextField();
    JPanel westPanel = new JPanel();
    JPanel spacerPanel = new JPanel();
    JLabel totalLabel = new JLabel();
    GridLayout totalLayout = new GridLayout();
    JTextField totalField = new JTextField();

    /**
     * currentQuery is set before initComponents runs, so the marker is already in place when the
     * selection listener first fires.
     */
    public ResultTreePanel()
    {
        // the objects at their latest history row; a selected branch puts its filters at OPTION
        currentQuery = buildQuery("H.object_id",
                "history H, object_assembly OA, (select object_id, max(history_id) S from history group by object_id) D",
                "where OA.object_id=H.object_id and D.object_id = OA.object_id " +
                        "and D.object_id = H.object_id and D.S = H.history_id OPTION ",
                "");
        try
        {
            // Builds the tree, which queries the database, so a failing query aborts the rest of
            // the layout.
            initComponents();
        }
        catch (Exception ex)
        {
            // Failures are only printed, which can leave the panel with only part of its
            // components.
            ex.printStackTrace();
        }
    }

    // fills the COL, TABLE, CONDITION and GROUP placeholders of the query template
    private String buildQuery(String Col, String Table, String Condition, String Group)
    {
        // Each placeholder is found with indexOf on the text as it stands after the earlier
        // insertions, so only its first occurrence is replaced; e.g. ("faulty", "history", "",
        // "group by faulty") gives "select faulty from history  group by faulty".
        String Query = new String(queryTemplate);
        int ind = Query.indexOf("COL");
        String Query1 = new String(new StringBuffer(Query)
                .delete(ind, ind + 3));
        String Query2 = new String(new StringBuffer(Query1).insert(ind, Col));
        ind = Query2.indexOf("TABLE");
        String Query1_5 = new String(new StringBuffer(Query2)
                .delete(ind, ind + 5));
        String Query3 = new String(
                new StringBuffer(Query1_5).insert(ind, Table));
        ind = Query3.indexOf("CONDITION");
        StringBuffer Query4 = new StringBuffer(Query3).delete(ind, ind + 9);
        String Query5 = Query4.toString();
        // An empty Condition removes only the placeholder and leaves its two surrounding spaces; a
        // null Condition or Group throws NullPointerException.
        if (!Condition.equals(""))
            Query5 = new String(Query4.insert(ind, Condition));
        String Query6 = new String(Query5);
        ind = Query6.indexOf("GROUP");
        Query6 = new StringBuffer(Query6).delete(ind, ind + 5).toString();
        if (!Group.equals(""))
            Query6 = new StringBuffer(Query6).insert(ind, Group).toString();
        return Query6;
    } // end buildQuery

    // renders a value as the content of a quoted SQL string literal
    private static String quote(Object value)
    {
        // Doubles each single quote, so O'Hara becomes O''Hara inside '...'; a null value throws
        // NullPointerException.
        return value.toString().replace("'", "''");
    }

    /**
     * Builds four levels below the root: flag, center, object, position. It runs one query for the
     * flags plus one per flag, one per center and one per object.
     */
    private TreeItemNode buildTree()
    {
        TreeItemNode treeRoot = new TreeItemNode("all");

        Vector NodeValues = new Vector();
        Vector NodeNames = new Vector();
        Vector NodeObjects = new Vector();
        Vector NodePositions = new Vector();

        // Returns one row per distinct faulty value; the flag nodes show "valid" for F and
        // "faulty" for T.
        String Query = buildQuery("faulty",
                "history", "",
                "group by faulty"); // faulty or not
        NodeValues = dbConnection.queryOneColumn(Query);

        int i, j, k, l;
        // Sized by every returned value, so a null value leaves a null slot at its index.
        faultyNodes = new TreeItemNode[NodeValues.size()]; //create nodes

        for (i = 0; i < NodeValues.size(); i++)
        {
            // A null flag gets no node and no child queries.
            if (NodeValues.elementAt(i) == null)
                continue;
            faultyNodes[i] = new TreeItemNode(NodeValues.elementAt(i).toString());
            treeRoot.add(faultyNodes[i]);
            // centers
            Query = buildQuery("center",
                    "history",
                    "where faulty='"
                            + quote(NodeValues.elementAt(i)) + "'",
                    " group by center ");
            // The result is kept in NodeNames and a copy is read through centerTV.
            NodeNames.add(dbConnection.queryOneColumn(Query));
            Vector centerTV = new Vector((Vector)NodeNames.lastElement());
            centerNodes = new TreeItemNode[centerTV.size()]; //create nodes
            for (j = 0; j < centerTV.size(); j++)
            {
                faultyNodes[i].add(centerNodes[j] = new TreeItemNode(
                        centerTV.elementAt(j).toString()));

                // The object query joins on D, the highest history_id per object, so only each
                // object's latest history row is matched against the flag and center.
                String cond = "where H.faulty='" + quote(NodeValues.elementAt(i)) + "' and H.center='"
                        + quote(centerTV.elementAt(j)) + "' ";
                // objects
                Query = buildQuery(
                        "OA.object",
                        "object_assembly OA, history H, (select object_id, max(history_id) S from history group by object_id) D",
                        cond + " and OA.object_id=H.object_id and D.object_id = OA.object_id " +
                                "and D.object_id = H.object_id and D.S = H.history_id ",
                        "group by OA.object");
                NodeObjects.add(dbConnection.queryOneColumn(Query));
                Vector objectTV=new Vector((Vector)NodeObjects.lastElement());
                objectNodes = new TreeItemNode[objectTV.size()]; //create nodes
                for (k = 0; k < objectTV.size(); k++)
                {
                    centerNodes[j].add(objectNodes[k] = new TreeItemNode(objectTV
                            .elementAt(k).toString()));
                    // Repeats the flag and center filters so the position query narrows the same
                    // latest-row set by object.
                    String tempstring = "where H.faulty='" + quote(NodeValues.elementAt(i)) + "' and H.center='"
                            + quote(centerTV.elementAt(j)) + "' ";
                    String tempstring2 = tempstring +
                            " and OA.object_id=H.object_id  and D.object_id = OA.object_id " +
                            "and D.object_id = H.object_id and D.S = H.history_id ";
                    // positions
                    Query = buildQuery("H.position",
                            "history H,object_assembly OA, (select object_id, max(history_id) S from history group by object_id) D",
                            tempstring2+ " and Oa.object='"
                                    + quote(objectTV.elementAt(k)) +
                                    "' ",
                            "group by H.position");
                    // Each position becomes a leaf; its label is the position value, which the
                    // leaf selection case compares against.
                    NodePositions.add(dbConnection.queryOneColumn(Query));
                    Vector positionTV = (Vector) NodePositions.lastElement();

                    // All nodes made here use the one-argument constructor, so their counts stay 0
                    // until a node is selected.
                    positionNodes = new TreeItemNode[positionTV.size()]; //create nodes
                    for (l = 0; l < positionTV.size(); l++)
                        objectNodes[k].add(positionNodes[l] = new TreeItemNode(
                                positionTV.elementAt(l).toString()));
                }
            }
        }// end for tree

        return treeRoot;
    } // end buildTree

    private void initComponents() throws Exception
    { // main method to build up tree, panels, events...
        // The tree is built before the JTree is created, so all nodes come from the queries run at
        // construction.
        TreeItemNode treeRoot = buildTree();
        tree = new JTree(treeRoot);
        this.setLayout(mainLayout);
        piecesLabel.setForeground(Color.black);
        piecesLabel.setBorder(BorderFactory.createEtchedBorder());
        piecesLabel.setText("Number of pieces in production");
        statsPanel.setLayout(statsLayout);
        // Fifteen fixed rows in one column keep each stats row the same small height, whatever the
        // number of components added.
        statsLayout.setRows(15);
        statsLayout.setColumns(1);
        treeScroll.setBorder(BorderFactory.createLoweredBevelBorder());
        treePanel.setLayout(treeLayout);
        statsPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        // GridLayout() with no arguments puts each label and field side by side in a single row.
        validPanel.setLayout(validLayout);
        validLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        validLabel.setText("valid pieces :");
        tree.addTreeSelectionListener(new TreeSelectionListener()
        {
            @Override
            public void valueChanged(TreeSelectionEvent e)
            { // on line select action event
                // Null when the selection is cleared, and the listener then does nothing.
                TreeItemNode parentNodes = (TreeItemNode) tree.getLastSelectedPathComponent();
                if (parentNodes == null)
                    return;
                // Path indexes are fixed by depth: 0 root, 1 flag, 2 center, 3 object, 4 position.
                TreeNode[] nodePath = parentNodes.getPath();
                // Taken once for all cases; every case except the leaf case deletes 8 characters
                // from this index.
                int oPos=currentQuery.indexOf(" OPTION ");
                String cond;
                // 4 - level of the node: position 0, object 1, center 2, flag 3, root 4, also for
                // a branch that stops before the position level.
                switch (4 - parentNodes.getLevel())
                {
                    case 0: // leaf level
                    {
                        // The filter is 'T' unless the flag label is exactly "valid", which
                        // toString gives only for value F.
                        cond = " and H.faulty='T' ";
                        String cond1 = " and H.center='" + quote(nodePath[2]) + "' ";
                        String cond2 = " and OA.object='" + quote(nodePath[3]) + "' ";
                        if (nodePath[1].toString().equals("valid"))cond = " and H.faulty='F' ";
                        String Query = "select H.object_id,H.position " +
                                "from history H, object_assembly OA, (select object_id, max(history_id) S from history group by object_id) D " +
                                "where OA.object_id=H.object_id and D.object_id = OA.object_id " +
                                "and D.object_id = H.object_id and D.S = H.history_id " + cond + cond1 + cond2
                                + " order by H.object_id, H.history_id desc ";
                        // Rows come ordered by object_id, then by history_id descending, and are
                        // limited to each object's latest history row.
                        Vector NodeObjects=dbConnection.query(Query);
                        int i;
                        Vector removeRows=new Vector();
                        String firstObjectId="-10";
                        String lastObjectId="0";
                        // A row is counted when its position text equals the selected leaf's label
                        // and the check against the previous row's id held in firstObjectId
                        // passes.
                        for(i=0;i<NodeObjects.size();i++) {
                            Vector thisRow = (Vector) (NodeObjects.elementAt(i));
                            String thisObjectId = thisRow.elementAt(0).toString();
                            String thisPosition = thisRow.elementAt(1).toString();
                            if(firstObjectId != thisObjectId &&
                                    thisPosition.equals(nodePath[4].toString()))
                                removeRows.add(thisRow);
                            firstObjectId = thisObjectId;
                        }
                        // The number of counted rows becomes the branch count, both in the field
                        // and on the node.
                        Integer objectsAtPosition=
                        new Integer(
                         removeRows.size()
                        );
                        String currentBranchString=objectsAtPosition.toString() ;
                        branchField.setText(currentBranchString);
                        parentNodes.setCount(objectsAtPosition.intValue());
                        break;
                    }
                    // Object level: filters on flag, center and object, taken from path entries 1
                    // to 3, and counts the returned rows.
                    case 1:
                    { //lowest level with count
                        String myQuery=new String(currentQuery);
                        StringBuffer sbquery=new StringBuffer(myQuery);
                        // Only the deletion on sbquery matters; it is the same buffer that gets
                        // the filters inserted at oPos.
                        myQuery=sbquery.delete(oPos,oPos+8).toString();
                        cond = " and H.faulty='T' ";
                        if (nodePath[1].toString().equals("valid"))
                            cond = " and H.faulty='F' ";
                        String cond1 = " and H.center='" + quote(nodePath[2]) + "' ";
                        String cond2 = " and OA.object='" + quote(nodePath[3]) + "' ";
                        // Inserted where the marker was, so the filters end up after the
                        // latest-history join conditions.
                        sbquery.insert(oPos,
                                cond + cond1 + cond2);
                        myQuery=sbquery.toString();
                        Vector NodeObjects=dbConnection.queryOneColumn(myQuery);
                        Integer objectsAtPosition=
                            new Integer(
                                NodeObjects.size()
                            );
                        String currentBranchString=objectsAtPosition.toString() ;
                        branchField.setText(currentBranchString);
                        parentNodes.setCount(objectsAtPosition.intValue());
                        break;
                    }
                    // Center level: same as the object case without the object filter.
                    case 2:
                    { //center. add to query
                        String myQuery=new String(currentQuery);
                        StringBuffer sbquery=new StringBuffer(myQuery);
                        myQuery=sbquery.delete(oPos,oPos+8).toString();
                        cond = " and H.faulty='T' ";
                        if (nodePath[1].toString().equals("valid"))
                            cond = " and H.faulty='F' ";
                        String cond1 = " and H.center='" + quote(nodePath[2]) + "' ";
                        sbquery.insert(oPos,
                                cond + cond1);
                        myQuery=sbquery.toString();
                        Vector NodeObjects=dbConnection.queryOneColumn(myQuery);
                        Integer objectsAtPosition=
                            new Integer(
                                NodeObjects.size()
                            );
                        String currentBranchString=objectsAtPosition.toString() ;
                        branchField.setText(currentBranchString);
                        parentNodes.setCount(objectsAtPosition.intValue());
                        break;
                    }
                    // Flag level: filters only on H.faulty.
                    case 3:
                    {
                        String myQuery=new String(currentQuery);
                        StringBuffer sbquery=new StringBuffer(myQuery);
                        myQuery=sbquery.delete(oPos,oPos+8).toString();
                        cond = " and H.faulty='T' ";
                        if (nodePath[1].toString().equals("valid"))cond = " and H.faulty='F' ";
                        sbquery.insert(oPos,
                                cond );
                        myQuery=sbquery.toString();
                        Vector NodeObjects=dbConnection.queryOneColumn(myQuery);
                        Integer objectsAtPosition=
                        new Integer(
                                NodeObjects.size()
                        );
                        String currentBranchString=objectsAtPosition.toString() ;
                        branchField.setText(currentBranchString);
                        parentNodes.setCount(objectsAtPosition.intValue());

                        break;
                    }
                    // Root level: the marker is removed with nothing inserted, so every object at
                    // its latest history row is counted.
                    case 4:
                    {
                        String myQuery=new String(currentQuery);
                        myQuery=new StringBuffer(myQuery).delete(oPos,oPos+8).toString();
                        Vector NodeObjects=dbConnection.queryOneColumn(myQuery);
                        Integer objectsAtPosition=
                            new Integer(
                                NodeObjects.size()
                            );
                        String currentBranchString=objectsAtPosition.toString() ;
                        branchField.setText(currentBranchString);
                        parentNodes.setCount(objectsAtPosition.intValue());

                        break;
                    }
                    default:
                        break;
                } // end switch
            } // end valueChanged();
        }); // end addTreeSelectionListener
        //query for size of left sideElement
        String Query="select count(H.object_id)" +
                " from history H, object_assembly OA, (select object_id, max(history_id) S from history group by object_id) D" +
                " where OA.object_id=H.object_id and D.object_id = H.object_id and D.S = H.history_id and H.faulty='F' " +
                " group by H.object_id";
        // Each result row is one object_id whose latest history row is F.
        Vector objects = dbConnection.queryOneColumn(Query);
        // Only the number of rows is used; the count values in them are ignored.
        Integer validSize=new Integer( objects.size() );
        validField.setText(validSize.toString());
        Query="select count(H.object_id)" +
                " from history H, object_assembly OA, (select object_id, max(history_id) S from history group by object_id) D" +
                " where OA.object_id=H.object_id and D.object_id = H.object_id and D.S = H.history_id and H.faulty='T' " +
                " group by H.object_id";
        // Same query with H.faulty='T'; the row count becomes the faulty total.
        objects = dbConnection.queryOneColumn(Query);
        Integer faultySize=new Integer( objects.size() );
        faultyField.setText(faultySize.toString());
        // Each object counts once, as valid or faulty by its latest history row.
        totalField.setText(new Integer(validSize.intValue()  + faultySize.intValue() ).toString() );
        tree.setBorder(BorderFactory.createEtchedBorder());
        faultyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        faultyLabel.setText("faulty pieces :");
        faultyPanel.setLayout(faultyLayout);
        branchLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        branchLabel.setText("current branch :");
        branchPanel.setLayout(branchLayout);
        // Style 1 is Font.BOLD, showing the branch count in bold blue.
        branchField.setFont(new Font("SansSerif", 1, 12));
        branchField.setForeground(Color.blue);
        totalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        totalLabel.setText("total :");
        totalPanel.setLayout(totalLayout);

        // The tree fills the center, stats sit on the east side, and an empty panel holds the west
        // side.
        this.add(treePanel, BorderLayout.CENTER);
        treePanel.add(treeScroll, BorderLayout.CENTER);
        // Adding the tree to the viewport makes it the scrolled view.
        treeScroll.getViewport().add(tree, null);
        this.add(statsPanel, BorderLayout.EAST);
        statsPanel.add(piecesLabel, null);
        statsPanel.add(spacerPanel, null);
        statsPanel.add(totalPanel, null);
        totalPanel.add(totalLabel, null);
        totalPanel.add(totalField, null);
        statsPanel.add(validPanel, null);
        validPanel.add(validLabel, null);
        validPanel.add(validField, null);
        statsPanel.add(faultyPanel, null);
        faultyPanel.add(faultyLabel, null);
        faultyPanel.add(faultyField, null);
        statsPanel.add(pieceCountPanel, null);
        statsPanel.add(branchPanel, null);
        branchPanel.add(branchLabel, null);
        branchPanel.add(branchField, null);
        this.add(westPanel, BorderLayout.WEST);
    }

// -----------------------------------------------------------------------

    void onTreeSelection(TreeSelectionEvent e) {

    }

    // --------------------------------------------------------------
    // changes in the overall layout of Browser Frame (Toolbar)
    public class PlaceholderTask implements Function
    {
        @Override
        public void run()
        {

        }
    };

    /**
     * Calls only gotosafemode and registers no functions, whereas BrowserPanel.setupToolbar also
     * binds and enables its update button.
     */
    public void setupToolbar(BBToolbar toolbar)
    {
        toolbar.gotosafemode();
    }

    // --------------------------------------------------------------
    private class TreeItemNode extends DefaultMutableTreeNode
    {
        private String value;
        private String label;
        private String key;
        private int count;


        public String getValue()
        {
            return value;
        }

        public int getCount()
        {
            return count;
        }
        /**
         * Written by the selection listener with the row count of the last query for this node.
         */
        public void setCount(int count){
         this.count=count;
        }

        @Override
        public String toString()
        {
            // Maps the stored flag values F and T to "valid" and "faulty"; the listener compares
            // path entries against "valid", so this label also drives the flag filter. A null
            // value throws NullPointerException.
            if (value.trim().equals("F"))
                return "valid";
            else if (value.trim().equals("T"))
                return "faulty";
            else
                return this.value;
        }

        /**
         * Used by buildTree for every node; count starts at 0.
         */
        public TreeItemNode(String val)
        {
            super();
            this.value = val;
        }

        /**
         * Builds a whole subtree by recursion: each child is made with parentDepth + 1, and depth
         * 5 reaches the default case, whose empty list ends the recursion.
         */
        public TreeItemNode(String val, int ch, int parentDepth)
        {
            super();

            this.value = val;
            this.count = ch;// initialize Count of Children
            Vector nodeValues = new Vector();

            // retrieve Child Labels
            switch (parentDepth)
            {
                // These queries are not filtered by the parent's value, so every node at a depth
                // gets the same full list of children.
                case 1:
                    nodeValues = dbConnection
                            .queryOneColumn("select faulty from history group by faulty");
                    break;
                case 2:
                    nodeValues = dbConnection
                            .queryOneColumn("select center from history group by center");
                    break;
                case 3:
                    nodeValues = dbConnection
                            .queryOneColumn("select object from object_assembly group by object");
                    break;
                case 4:
                    nodeValues = dbConnection
                            .queryOneColumn("select position from history group by position");
                    break;
                default:
                    nodeValues.clear();
                    break;
            }

            // No values means a leaf with no children.
            if (nodeValues.size() == 0)
                return;

            for (int i = 0; i < nodeValues.size(); i++)
            {
                // With maxDepth at 1 this check does not stop the loop; only a value above 4 would
                // end it before the first child.
                if (maxDepth > 4) break;

                // Children start with count 0, whatever ch the parent was given.
                this.add(new TreeItemNode(nodeValues.elementAt(i).toString(), 0,
                        parentDepth + 1));
            }
        } // end constructor

    } // end private class
} // end ResultTreePanel
