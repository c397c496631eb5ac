/*
 * Opens a visible 400×270 "Help window" frame as soon as it is constructed, holding a non-editable
 * editor pane. The mode picks the layout: MODE_WITH_PANEL puts the scrolled pane in the centre,
 * and MODE_BASIC adds nothing to the content pane.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class HelpFrame extends JFrame {

	public final static int MODE_WITH_PANEL=1;
	public final static int MODE_BASIC=2;

	public final static String HELP_URL="file:////home/cms/docuser/help.html";

	JEditorPane helpPane=new JEditorPane();
	JScrollPane scrollPane = new JScrollPane(helpPane);


	public HelpFrame(int mode){
		getContentPane().setLayout(new BorderLayout());
		setTitle("Help window");
		setSize(400,270);
		helpPane.setEditable(false);
		// Any other mode value matches no case and leaves the content pane empty, the same as
		// MODE_BASIC.
		switch(mode){
			case MODE_WITH_PANEL :
								JPanel panel=new JPanel();
									getContentPane().add(scrollPane,BorderLayout.CENTER);
									break;

			case MODE_BASIC :
									break;



		}

		setVisible(true);
	}

}
