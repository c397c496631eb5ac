// Stand-in for the jflow cover-flow library: something that a JFlowPanel can show.
package be.pwnt.jflow;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/** A drawable item of the flow, with a natural size that gives its aspect ratio. */
public abstract class Shape {
    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws this shape scaled into the given bounds. */
    public abstract void paint(Graphics2D g, Rectangle bounds);
}
