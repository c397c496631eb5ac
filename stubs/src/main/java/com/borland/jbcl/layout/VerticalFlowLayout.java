// Stand-in for the JBuilder component library's VerticalFlowLayout: a layout that stacks the
// components of a container from top to bottom, each stretched to the available width.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out the visible components of a container in a column, top to bottom, at their preferred
 * heights and separated by the vertical gap. When the container is too short for the column, the
 * layout goes on in a new column to the right, like FlowLayout wraps rows. A single column fills
 * the container's width; with several columns each one is as wide as its widest component.
 */
public class VerticalFlowLayout implements LayoutManager {
    /**
     * The gap between columns and at the left and right edges is fixed at 5 in this stub, with no
     * setter, while the library's VerticalFlowLayout lets it be set, as it does the vertical gap.
     */
    private final int hgap = 5;
    private int vgap = 5;

    public VerticalFlowLayout() {
    }

    /** Sets the space between components of a column and between them and the container edges. */
    public void setVgap(int vgap) {
        this.vgap = vgap;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    /** The size of a single column holding every visible component, plus gaps and insets. */
    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            int width = 0;
            int height = 0;
            int count = 0;
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                width = Math.max(width, d.width);
                height += d.height;
                count++;
            }
            if (count > 0) {
                height += (count - 1) * vgap;
            }
            Insets in = target.getInsets();
            return new Dimension(width + in.left + in.right + 2 * hgap,
                                 height + in.top + in.bottom + 2 * vgap);
        }
    }

    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets in = target.getInsets();
            int top = in.top + vgap;
            int bottom = target.getHeight() - in.bottom - vgap;
            int left = in.left + hgap;
            int innerWidth = target.getWidth() - in.left - in.right - 2 * hgap;

            Component[] comps = target.getComponents();
            // First split the visible components into columns that fit the height.
            int[] columnOf = new int[comps.length];
            int columns = 0;
            int y = top;
            boolean columnEmpty = true;
            for (int i = 0; i < comps.length; i++) {
                if (!comps[i].isVisible()) {
                    continue;
                }
                int h = comps[i].getPreferredSize().height;
                if (!columnEmpty && y + h > bottom) {
                    columns++;
                    y = top;
                }
                columnOf[i] = columns;
                y += h + vgap;
                columnEmpty = false;
            }
            columns++;

            // Then place each column, the only one filling the width.
            int x = left;
            for (int col = 0; col < columns; col++) {
                int width = columns == 1 ? innerWidth : 0;
                if (columns > 1) {
                    for (int i = 0; i < comps.length; i++) {
                        if (comps[i].isVisible() && columnOf[i] == col) {
                            width = Math.max(width, comps[i].getPreferredSize().width);
                        }
                    }
                }
                y = top;
                for (int i = 0; i < comps.length; i++) {
                    if (comps[i].isVisible() && columnOf[i] == col) {
                        int h = comps[i].getPreferredSize().height;
                        comps[i].setBounds(x, y, width, h);
                        y += h + vgap;
                    }
                }
                x += width + hgap;
            }
        }
    }
}
