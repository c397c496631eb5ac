/*
 * Reorders the host's transfer boxes when a list is dropped onto the panel. drop reads the dropped
 * DragNDropJList and merges it with the host's recorded x positions. It then sorts the boxes by
 * position and writes the new order back to the host's box list and transfer boxes. The drag
 * callbacks only switch the panel cursor: hand while the drag is over the panel, crosshair after
 * it leaves.
 */
package solmerio.browser.Components;

import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the drag-and-drop actions on the TransferIcon panel.
 */
class DragDropHandler implements DropTargetListener {
    private final TransferIconPanel panel;
    private static final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    private static final Cursor crosshairCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

    public DragDropHandler(TransferIconPanel panel) {
        this.panel = panel;
    }

    /**
     * This doesn't do nor require any ations.
     * Only implemented because {@link DropTargetListener} requires it.
     */
    public void dragEnter(DropTargetDragEvent dtde) { }

    /**
     * Changes the cursor to hand shape.
     */
    public void dragOver(DropTargetDragEvent dtde) {
        // dragOver fires repeatedly during a drag, so the cursor is set only when it is not
        // already the hand.
        if (!panel.getCursor().equals(handCursor))
            panel.setCursor(handCursor);
    }

    /**
     * This doesn't do nor require any ations.
     * Only implemented because {@link DropTargetListener} requires it.
     */
    public void dropActionChanged(DropTargetDragEvent dtde) { }

    /**
     * Resets Cursor to crosshair.
     */
    public void dragExit(DropTargetEvent dte) {
        panel.setCursor(crosshairCursor);
    }

    public void drop(DropTargetDropEvent dtde) {
        // Reset the cursor
        panel.setCursor(Cursor.getDefaultCursor());

        // Find what the "dropped object" is
        Object transferData = null;
        try {
            panel.getHost();
            // Data is read only when the transferable supports TransferPanel2's flavor; any
            // exception leaves transferData null, and the drop is then ignored.
            DataFlavor f = TransferPanel2.getDataFlavor();
            Transferable t = dtde.getTransferable();
            if (t.isDataFlavorSupported(f))
                transferData = t.getTransferData(f);
        } catch (Exception e) {
        }

        if (transferData == null) return;// Nothing can get done with nothing.
        DragNDropJList data = (DragNDropJList) transferData;

        int xPos = dtde.getLocation().x;
        Map<Integer, DragNDropJList> dboxPosList = new HashMap<>();
        // The dropped box is keyed by the drop x coordinate; the loop below skips its old entry so
        // it appears only once.
        dboxPosList.put(xPos, data); // The dropped box will be added
        Map<DragNDropJList, Integer> boxPosList = panel.getHost().getBoxPositions();

        // Find the new order of boxes
        for (DragNDropJList box : panel.getHost().getBoxLists()) {
            // Boxes with no recorded position are left out of the new order, and a box whose x
            // equals a key already stored replaces that entry. Example: with A at 10 and B at 200,
            // dropping C at 120 gives the order A, C, B.
            if (boxPosList.get(box) != null) {
                int xp = boxPosList.get(box);
                if (!box.equals(data)) dboxPosList.put(xp, box);
            }
        }

        // Sort by x position
        List<Integer> positions = new ArrayList<>();
        positions.addAll(dboxPosList.keySet());
        Collections.sort(positions);
        List<DragNDropJList> lAll = new ArrayList<>();

        for (int pos : positions) lAll.add(dboxPosList.get(pos));
        List<DragNDropJList> inplaceboxes = panel.getHost().getBoxLists();
        // The list returned by getBoxLists is cleared and refilled in place with the sorted boxes.
        inplaceboxes.clear();
        inplaceboxes.addAll(lAll);

        // Transfer boxes replaced in order
        List<TransferBox> transfers = new ArrayList<>();
        // Transfer boxes follow the new list order, and the host's current first box is then
        // inserted at index 0 whatever was dropped.
        for (DragNDropJList box : inplaceboxes) transfers.add(box.getTransferBox());

        // The first transfer box stays first.
        transfers.add(0, panel.getHost().getBoxes().get(0));

        panel.getHost().setTransferBoxes(transfers);


        panel.getHost().refreshView();// And finally refresh display
        // Positions are recomputed after the refresh so that the next drop compares against the
        // new layout.
        panel.getHost().updateBoxPositions();
    }
}
