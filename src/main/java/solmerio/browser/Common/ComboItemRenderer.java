/*
 * Renders combo-box list cells in the list's font and selection colors. While an entry is
 * highlighted, its text becomes the list's tool tip, so long entries can be read in full.
 */
package solmerio.browser.Common;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * A combo box cell renderer that shows the text of the
 * selected item as the tool tip of the list.
 */
public class ComboItemRenderer extends BasicComboBoxRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
            // Index -1 marks the combo's own display cell, which leaves the tool tip unchanged.
            if (-1 < index) {
                list.setToolTipText(value.toString());
            }
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        setFont(list.getFont());
        setText((value == null) ? "" : value.toString());

        return this;
    }
}
