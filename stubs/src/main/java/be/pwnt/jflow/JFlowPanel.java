// Stand-in for the jflow cover-flow library: a panel showing its shapes in a row, the active one
// large in the centre and the others smaller and darker towards the sides.
package be.pwnt.jflow;

import be.pwnt.jflow.event.ShapeEvent;
import be.pwnt.jflow.event.ShapeListener;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A cover flow. The shapes are laid out from right to left: shape 0 is the rightmost one, and
 * moving towards it is scrolling to the right. The flow starts centred on the middle shape.
 * Clicking a shape or turning the mouse wheel scrolls the flow; each scroll is animated, and when
 * the flow comes to rest on a new centre shape the listeners are told that the previous one was
 * deactivated and the new one activated. The panel is transparent around its shapes.
 */
public class JFlowPanel extends JPanel {
    private static final int ANIMATION_DELAY = 15;

    private final Configuration config;
    private final List<ShapeListener> listeners = new ArrayList<>();
    private final Timer animation = new Timer(ANIMATION_DELAY, e -> animate());
    /** The index of the shape the flow moves to. */
    private int active;
    /** The index of the last shape announced as active to the listeners. */
    private int announced;
    /** The index shown at the centre, fractional while scrolling. */
    private double position;

    public JFlowPanel(Configuration config) {
        this.config = config;
        active = shapeCount() / 2;
        announced = active;
        position = active;
        setOpaque(false);
        setFocusable(true);

        MouseAdapter mouse = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int index = shapeAt(e.getX(), e.getY());
                if (index >= 0) {
                    ShapeEvent event = new ShapeEvent(JFlowPanel.this, config.shapes[index], e);
                    for (ShapeListener l : new ArrayList<>(listeners)) {
                        l.shapeClicked(event);
                    }
                    scrollTo(index);
                }
            }

            public void mouseWheelMoved(MouseWheelEvent e) {
                setScrollRate(e.getWheelRotation());
            }
        };
        addMouseListener(mouse);
        addMouseWheelListener(mouse);
    }

    public void addListener(ShapeListener listener) {
        listeners.add(listener);
    }

    /**
     * Scrolls the flow by the given number of shapes, rounded to a whole number: positive values
     * move to the right, towards shape 0, and negative ones to the left. The flow stops at its
     * first and last shapes.
     */
    public void setScrollRate(double rate) {
        scrollTo(active - (int) Math.round(rate));
    }

    private int shapeCount() {
        return config.shapes == null ? 0 : config.shapes.length;
    }

    private void scrollTo(int index) {
        if (shapeCount() == 0) {
            return;
        }
        active = Math.max(0, Math.min(shapeCount() - 1, index));
        animation.start();
    }

    /** One animation step: moves the centre a quarter of the way left to the target. */
    private void animate() {
        double left = active - position;
        if (Math.abs(left) < 0.01) {
            position = active;
            animation.stop();
            announce();
        }
        else {
            position += left * 0.25;
        }
        repaint();
    }

    private void announce() {
        if (announced == active) {
            return;
        }
        ShapeEvent deactivated = new ShapeEvent(this, config.shapes[announced], null);
        ShapeEvent activated = new ShapeEvent(this, config.shapes[active], null);
        announced = active;
        for (ShapeListener l : new ArrayList<>(listeners)) {
            l.shapeDeactivated(deactivated);
        }
        for (ShapeListener l : new ArrayList<>(listeners)) {
            l.shapeActivated(activated);
        }
    }

    /** Where shape index is drawn now: d is its distance from the centre, in shapes. */
    private Rectangle shapeBounds(int index) {
        Shape shape = config.shapes[index];
        double d = index - position;
        double far = Math.abs(d);
        int box = (int) (getHeight() * 0.8);
        double scale = Math.max(0.3, 1 - 0.3 * Math.min(far, 1) - 0.08 * Math.max(far - 1, 0));
        double offset = box * (0.6 * Math.min(far, 1) + 0.3 * Math.max(far - 1, 0));
        // Fit the shape in a square box, keeping its aspect ratio.
        double fit = (double) box / Math.max(1, Math.max(shape.getWidth(), shape.getHeight()));
        int w = Math.max(1, (int) (shape.getWidth() * fit * scale));
        int h = Math.max(1, (int) (shape.getHeight() * fit * scale));
        int cx = getWidth() / 2 - (int) Math.signum(d) * (int) offset;
        return new Rectangle(cx - w / 2, getHeight() / 2 - h / 2, w, h);
    }

    /** The shapes from the farthest to the nearest to the centre, the order to draw them in. */
    private List<Integer> drawingOrder() {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < shapeCount(); i++) {
            order.add(i);
        }
        order.sort((a, b) -> Double.compare(Math.abs(b - position), Math.abs(a - position)));
        return order;
    }

    /** The index of the shape drawn at the given point, or -1. */
    private int shapeAt(int x, int y) {
        List<Integer> order = drawingOrder();
        for (int i = order.size() - 1; i >= 0; i--) {
            if (shapeBounds(order.get(i)).contains(x, y)) {
                return order.get(i);
            }
        }
        return -1;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        for (int index : drawingOrder()) {
            Rectangle r = shapeBounds(index);
            double far = Math.abs(index - position);
            config.shapes[index].paint(g2, r);
            if (far >= 0.5) {
                // Darken the side shapes, more the farther they are.
                Graphics2D shade = (Graphics2D) g2.create();
                shade.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) Math.min(0.7, 0.25 * far)));
                shade.setColor(Color.BLACK);
                shade.fill(r);
                shade.dispose();
            }
            else if (config.activeShapeBorderColor != null) {
                g2.setColor(config.activeShapeBorderColor);
                g2.setStroke(new BasicStroke(2));
                g2.drawRect(r.x - 1, r.y - 1, r.width + 1, r.height + 1);
            }
        }
        g2.dispose();
    }
}
