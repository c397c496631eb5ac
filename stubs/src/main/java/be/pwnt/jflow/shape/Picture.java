// Stand-in for the jflow cover-flow library: a shape showing an image.
package be.pwnt.jflow.shape;

import be.pwnt.jflow.Shape;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class Picture extends Shape {
    private final BufferedImage image;

    public Picture(BufferedImage image) {
        if (image == null) {
            throw new IllegalArgumentException("A picture needs an image");
        }
        this.image = image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public void paint(Graphics2D g, Rectangle bounds) {
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height, null);
    }
}
