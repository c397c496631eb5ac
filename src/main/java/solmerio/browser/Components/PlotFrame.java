/*
 * Opens an empty 300 by 300 window titled for plots; any exception during setup is only printed.
 */
package solmerio.browser.Components;

import javax.swing.JFrame;

public class PlotFrame extends JFrame {

	static final int WIDTH = 300;
	static final int HEIGHT = 300;

	
	public PlotFrame() {
		try {
			initPlot();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initPlot() throws Exception {
		setTitle("Plot representation");
		setSize(WIDTH, HEIGHT);
    	show();
	}
	
}
