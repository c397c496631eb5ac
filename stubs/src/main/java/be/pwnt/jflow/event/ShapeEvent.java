// Stand-in for the jflow cover-flow library: tells which shape of a flow was clicked, activated or
// deactivated.
package be.pwnt.jflow.event;

import be.pwnt.jflow.Shape;

import java.awt.event.MouseEvent;
import java.util.EventObject;

public class ShapeEvent extends EventObject {
    private final Shape shape;
    private final MouseEvent mouseEvent;

    /** @param mouseEvent the click behind the event, or null when no mouse was involved */
    public ShapeEvent(Object source, Shape shape, MouseEvent mouseEvent) {
        super(source);
        this.shape = shape;
        this.mouseEvent = mouseEvent;
    }

    public Shape getShape() {
        return shape;
    }

    public MouseEvent getMouseEvent() {
        return mouseEvent;
    }
}
