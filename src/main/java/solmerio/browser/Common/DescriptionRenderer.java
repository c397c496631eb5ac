/*
 * A combo box renderer that draws each item's text and, when an entry in the open list is
 * highlighted, sets the list's tooltip to that item's description. The constructor reads all
 * OBJECT/description pairs from the database once, into a table keyed by object.
 */
package solmerio.browser.Common;

import solmerio.db.connect.DBConnection;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class DescriptionRenderer extends BasicComboBoxRenderer{
  private Hashtable descriptions = new Hashtable();

  public DescriptionRenderer(){

		// Rows come sorted by description in descending order, so if an object appears more than
		// once, the later row overwrites the earlier one and the lowest-sorting description is
		// kept.
		Vector desc = DBConnection.getConnection().query("SELECT object,description FROM OBJECT_description order BY DESCRIPTION desc");
		if ( desc != null && desc.size() > 0 ) {
			int size = desc.size();
			for (int i=0;i<size;i++){
				Vector row = (Vector) desc.elementAt(i);
				descriptions.put(row.elementAt(0).toString(), row.elementAt(1).toString());
			}
		}

  }




  public Component getListCellRendererComponent(JList list,
												Object value,
												int index,
												boolean isSelected,
												boolean cellHasFocus) {
	if (isSelected) {
	  setBackground(list.getSelectionBackground());
	  setForeground(list.getSelectionForeground());
      // Index -1 is the closed box's own display cell, so only highlighted list entries change the
      // tooltip. A value with no description gets null, which switches the tooltip off.
      if ( -1<index) {
        if(descriptions!=null){
          list.setToolTipText((String)descriptions.get(value.toString()));
        }
      }

	} else {
	  setBackground(list.getBackground());
	  setForeground(list.getForeground());
	}

	// Set the font
	setFont(list.getFont());

	// Set the text for the combobox item
      setText((value == null) ? "" : value.toString());
	// Return a reference to this component
	return this;
  }
}
