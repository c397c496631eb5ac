// Stand-in for the jflow cover-flow library: the settings of a JFlowPanel, set by subclasses or
// callers through public fields.
package be.pwnt.jflow;

import java.awt.Color;

public class Configuration {
    /** The shapes to show, in flow order. */
    public Shape[] shapes = new Shape[0];

    /** The colour of the border drawn around the active (centre) shape. */
    public Color activeShapeBorderColor = Color.LIGHT_GRAY;
}
