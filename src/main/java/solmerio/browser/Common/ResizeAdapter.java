/*
 * Forwards component-resize events to a resize method chosen by the source's type (ResizablePanel,
 * TablePanel or ResultPanel); any other source is ignored. One instance can serve as the
 * ComponentListener for all three kinds of panel.
 */
package solmerio.browser.Common;

import solmerio.browser.Components.ResizablePanel;
import solmerio.browser.Components.TablePanel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class ResizeAdapter extends ComponentAdapter {	
		public void componentResized(ComponentEvent e){
			Object source = e.getSource();
			
			// The checks run in this order, so a source matching more than one type gets only the
			// first matching call.
			if (source instanceof ResizablePanel){
				((ResizablePanel)source).resizeContents();
			}else if (source instanceof TablePanel){
				((TablePanel)source).resizeThePanel();
			} else if (source instanceof ResultPanel) {
				((ResultPanel) source).updateAutoResize();
			}
		}
	}
