// Stand-in for the jflow cover-flow library: receives the shape events of a flow.
package be.pwnt.jflow.event;

import java.util.EventListener;

public interface ShapeListener extends EventListener {
    /** A shape was clicked; the event carries the mouse event. */
    void shapeClicked(ShapeEvent e);

    /** The flow came to rest on a new centre shape. */
    void shapeActivated(ShapeEvent e);

    /** The shape that was at the centre is no longer. */
    void shapeDeactivated(ShapeEvent e);
}
