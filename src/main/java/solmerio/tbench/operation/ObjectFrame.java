/*
 * Declares a frame holding an action button, a sorting table, an object pane reference, a selected
 * row index and a vector of actions.
 */
package solmerio.tbench.operation;

import solmerio.browser.Components.SortingTable;

import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;

public class ObjectFrame extends JFrame {
 private JButton actionButton = new JButton();
 private SortingTable table = new SortingTable();
 private TBobjectPane pane;
 int selectedRow;
 Vector actions;

 public ObjectFrame( TBobjectPane pane ) {
 }

}
