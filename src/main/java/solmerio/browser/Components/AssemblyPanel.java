/*
 * Lets the user edit which objects a parent object contains, then writes those changes to the
 * database. A parent barcode from the view loads the parent and draws its containment tree, and
 * rows added to the view collect the components to add or remove. store then checks every row
 * against the database before writing any of them, so one bad row stops the whole batch. After a
 * successful store the tree is built again from the database. parentId must be set by a successful
 * loadParent before rows can be added or stored, and every new load drops the rows not yet stored.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.GlobalSettings;
import solmerio.db.action.AssemblyException;
import solmerio.db.action.ObjectAssembly;
import solmerio.db.connect.DBConnection;
import solmerio.swing.BarcodeInputPanel2;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Assembly tab of the work station, the controller of the view AssemblyPanel2: a parent barcode
 * is entered, its assembly is shown as retrieved from the database, components to add (barcode
 * and position) or to remove are put in rows, and the rows are stored as containment
 * (object_assembly.container_id, number_in_container) with 'Assembly' or 'De-Assembly' history
 * rows.
 */
public class AssemblyPanel extends javax.swing.JPanel implements ActionListener {

    BorderLayout rootLayout = new BorderLayout();
    /**
     * The view is given this listener; it reports an entered parent barcode as an event whose
     * source is the view itself and whose command is the barcode.
     */
    AssemblyPanel2 view = new AssemblyPanel2(this);
    /** the parent object loaded in the view, null before one is */
    private String parentId = null;

    public AssemblyPanel() {
        setLayout(rootLayout);
        add(view, BorderLayout.CENTER);
        view.getAddRemoveButton().addActionListener(this);
        view.getDeleteLastButton().addActionListener(this);
        view.getStoreButton().addActionListener(this);
        view.getStoreButton().setText("Store in DB");
        view.getInfoLabel().setText(" enter the parent barcode");
    }

    public String getParentId() { return parentId; }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // The view and every row share this one listener, so the event source tells which action
        // is meant.
        if (source == view) {
            loadParent(e.getActionCommand());
        } else if (source == view.getAddRemoveButton()) {
            addRow();
        } else if (source == view.getDeleteLastButton()) {
            deleteLastRow();
        } else if (source == view.getStoreButton()) {
            view.getInfoLabel().setText(" " + store());
        } else if (source instanceof BarcodeInputPanel2) {
            describeRow((BarcodeInputPanel2) source);
        }
    }

    /**
     * Shows the assembly of the parent as it is in the database and drops the rows not yet
     * stored.
     * @return true when the parent exists
     */
    public boolean loadParent(String barcode) {
        // Pending rows are dropped before the check, so even an unknown barcode clears the rows
        // meant for the previous parent.
        barcode = (barcode == null) ? "" : barcode.trim();
        clearRows();
        // Short-circuit order: the pattern is checked first, so a barcode that fails it never
        // reaches the database query.
        if (!GlobalSettings.matchesPattern(barcode) || !DBConnection.getConnection().checkId(barcode)) {
            parentId = null;
            view.setTree(new JTree(new DefaultMutableTreeNode(" no selection ")));
            view.getInfoLabel().setText(" unknown parent " + barcode);
            return false;
        }
        parentId = barcode;
        // -1 marks the root, which gets no "number: " prefix.
        DefaultMutableTreeNode root = buildNode(barcode, -1);
        JTree tree = new JTree(root);
        // getRowCount grows as each row is expanded, so the loop also reaches and opens the nested
        // levels.
        for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
        view.setTree(tree);
        // Only the direct children are counted; components nested further down are left out of the
        // number.
        view.getInfoLabel().setText(" " + root.getChildCount() + " component(s)");
        return true;
    }

    /** a tree node for the object and, below it, the objects it contains */
    private DefaultMutableTreeNode buildNode(String objectId, int number) {
        DefaultMutableTreeNode node;
        try {
            ObjectAssembly object = new ObjectAssembly(objectId);
            node = new DefaultMutableTreeNode((number >= 0 ? number + ": " : "") + objectId + " ("
                    + object.getObjectName() + " " + object.getPosition() + ")");
            ArrayList<ObjectAssembly> contained = object.getContainedObjects();
            for (int i = 0; i < contained.size(); i++) {
                ObjectAssembly child = contained.get(i);
                node.add(buildNode(child.getObjectId(), child.getNumberInContainer2()));
            }
        } catch (AssemblyException e) {
            node = new DefaultMutableTreeNode(objectId + " (" + e.getMessage() + ")");
        }
        return node;
    }

    /** adds an empty component row to the view */
    public BarcodeInputPanel2 addRow() {
        // Rows are tied to the loaded parent, so none can be added before one is loaded; callers
        // get null in that case.
        if (parentId == null) {
            view.getInfoLabel().setText(" enter the parent barcode first");
            return null;
        }
        BarcodeInputPanel2 row = new BarcodeInputPanel2(this);
        // The pending list and the panel are kept in the same order, which deleteLastRow relies on
        // to remove the matching component.
        view.getPending().add(row);
        view.getSubjectsPanel().add(row);
        view.getSubjectsPanel().revalidate();
        view.getSubjectsPanel().repaint();
        return row;
    }

    /** removes the last row not stored yet */
    public void deleteLastRow() {
        LinkedList pending = view.getPending();
        // With no pending rows the call does nothing.
        if (pending.isEmpty()) return;
        view.getSubjectsPanel().remove((BarcodeInputPanel2) pending.removeLast());
        view.getSubjectsPanel().revalidate();
        view.getSubjectsPanel().repaint();
    }

    private void clearRows() {
        view.getPending().clear();
        view.getSubjectsPanel().removeAll();
        view.getSubjectsPanel().revalidate();
        view.getSubjectsPanel().repaint();
    }

    /** shows what the barcode of a row is */
    private void describeRow(BarcodeInputPanel2 row) {
        String barcode = row.getBarcode().trim();
        DBConnection conn = DBConnection.getConnection();
        // DBConnection.fill gets one argument per '?' in the text. An answer equal to
        // DBConnection.EMPTY is shown as an unknown barcode.
        String description = conn.queryOneWord(DBConnection.fill(
                "select OA.object || ' ' || OD.type_description from object_assembly OA, object_description OD"
                + " where OA.object_id='?' and OD.object=OA.object and OD.type=OA.type and OD.version=OA.version", barcode));
        row.setLeftText(description.equals(DBConnection.EMPTY) ? "unknown barcode" : description);
    }

    /**
     * Stores the rows in one transaction: a removed component leaves the parent ('De-Assembly'),
     * any other is put at its position in the parent ('Assembly'). The view then shows the
     * assembly again as retrieved from the database.
     * @return the message for the user
     */
    public String store() {
        // Both guards return before autocommit is touched, so nothing is written in these cases.
        if (parentId == null) return "enter the parent barcode first";
        LinkedList pending = view.getPending();
        if (pending.isEmpty()) return "nothing to store";
        DBConnection conn = DBConnection.getConnection();
        // The center is looked up once, from the parent, and written into every history row of
        // this batch.
        String center = GlobalSettings.findCenter(parentId);

        // check every row before writing any
        for (int i = 0; i < pending.size(); i++) {
            BarcodeInputPanel2 row = (BarcodeInputPanel2) pending.get(i);
            String barcode = row.getBarcode().trim();
            // The row number in the messages is 1-based, e.g. the third row is reported as "row
            // 3". A component may not be its own parent.
            if (!GlobalSettings.matchesPattern(barcode) || !conn.checkId(barcode) || barcode.equals(parentId))
                return "row " + (i + 1) + ": invalid barcode " + barcode;
            String container = conn.queryOneWord(DBConnection.fill(
                    "select container_id from object_assembly where object_id='?'", barcode));
            if (row.isRemove()) {
                // A removal is accepted only when the component is in this parent right now.
                if (!container.equals(parentId)) return "row " + (i + 1) + ": " + barcode + " is not in " + parentId;
            } else {
                // An addition is accepted only when the component is in no container yet; moving
                // it from another parent takes a removal stored there first.
                if (!container.equals(DBConnection.EMPTY))
                    return "row " + (i + 1) + ": " + barcode + " is already in " + container;
                try {
                    Integer.parseInt(row.getPosition().trim());
                } catch (NumberFormatException e) {
                    return "row " + (i + 1) + ": give a position number";
                }
            }
        }

        // Every row writes two statements: the containment update, then a history insert. ok holds
        // whether every call so far returned 0, and the loop stops at the first one that did not.
        boolean ok = true;
        // Autocommit is off for the whole batch, so commit(ok) settles all rows together.
        conn.setAutoCommit(false);
        // One-element array reused for every call; each slot is filled just before the
        // CallFunction that reads it.
        String[] queries = new String[1];
        for (int i = 0; i < pending.size() && ok; i++) {
            BarcodeInputPanel2 row = (BarcodeInputPanel2) pending.get(i);
            String barcode = row.getBarcode().trim();
            String faulty = row.isFaulty() ? "T" : "F";
            if (row.isRemove()) {
                queries[0] = DBConnection.fill("update object_assembly set container_id=null, number_in_container=null where object_id='?'", barcode);
                ok = conn.CallFunction(this, queries, "stored_functions.update_or_insert") == 0;
                // The removal history keeps the former parent in old_container_id; the assembly
                // history below has no such column.
                queries[0] = DBConnection.fill("insert into history (object_id, position, current_action, current_action_version, center, faulty, sequence, old_container_id)"
                        + " values ('?','ready','De-Assembly','1','?','?',sysdate,'?')", barcode, center, faulty, parentId);
            } else {
                // The position is parsed again, so text such as " 07 " is stored as 7; the check
                // loop already proved that it parses.
                String number = String.valueOf(Integer.parseInt(row.getPosition().trim()));
                queries[0] = DBConnection.fill("update object_assembly set container_id='?', number_in_container=? where object_id='?'",
                        parentId, number, barcode);
                ok = conn.CallFunction(this, queries, "stored_functions.update_or_insert") == 0;
                queries[0] = DBConnection.fill("insert into history (object_id, position, current_action, current_action_version, center, faulty, sequence)"
                        + " values ('?','ready','Assembly','1','?','?',sysdate)", barcode, center, faulty);
            }
            ok = ok && conn.CallFunction(this, queries, "stored_functions.update_or_insert") == 0;
        }
        conn.commit(ok);
        // Autocommit is turned back on whether the batch succeeded or not, so later screens work
        // as before.
        conn.setAutoCommit(true);
        if (!ok) return "storing failed, nothing was written";
        // The count is taken before loadParent, which clears this same pending list through
        // clearRows.
        int count = pending.size();
        loadParent(parentId);
        return count + " change(s) stored for " + parentId;
    }
}
