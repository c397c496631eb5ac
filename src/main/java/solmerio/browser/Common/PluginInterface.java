/*
 * Plug-in contract: one method supplies a Swing panel, the other receives a BBToolbar.
 */
package solmerio.browser.Common;

import solmerio.browser.Components.BBToolbar;

import javax.swing.JPanel;

public interface PluginInterface {
	public JPanel buildIt();
	public void switchTBContext(BBToolbar tb);
}
