package solmerio.browser.Components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import solmerio.browser.Common.ResultException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 *  RestrictionPanel
 */
public class RestrictionPanel extends JPanel implements ActionListener {

	private solmerio.browser.Common.ButtonBarPanel buttonBar =
			new solmerio.browser.Common.ButtonBarPanel(this, false);

	public String currentObject;
	public String currentType;
	public String currentVersion;

	//  Constant string values -------------------------------------------------
	private final static String ADD_COMMAND = "Add A Restriction";
	private final static String ADD_TEXT = "Add A Restriction";
	private final static String DELETE_COMMAND = "Delete Last Restriction";
	private final static String DELETE_TEXT = "Delete Last Restriction";

	// maximum number of lines allowed to be added
	private final static int MAX_RESTRICTIONS = 20;
	/**
	 * Fixed capacity of 20 panels. Only the first count entries are live; later slots may hold
	 * panels already removed.
	 */
	private QueryFilterPanel[] restrictions = new QueryFilterPanel[MAX_RESTRICTIONS];
	private int count = 0;

	private JPanel restrictionPanel = new JPanel();

	/**
	 *  Handles the buttons of the button bar
	 *
	 *@param  event  the button event
	 */
	public void actionPerformed(ActionEvent event) {

		if (event.getSource() == this.buttonBar) {

			String command = event.getActionCommand();

			if (command == ADD_COMMAND) {
				this.addRestriction();
			} else if (command == DELETE_COMMAND) {
				this.removeLastRestriction();
			}
		}
	}

	/**
	 *  Notify all restrictions of a change of state
	 *
	 *@param  objectName   the object name
	 *@param  objectType   the object type
	 *@param  objectGroup  the object group
	 */
	public void applyValues(String objectName, String objectType, String objectGroup) {
		for (int i = 0; i < count; i++) {
			this.restrictions[i].setObject(objectName, objectType, objectGroup);
		}
	}

	/**
	 *  pushes back info to the children panels
	 */
	public void propagateObject() {
		for (int i = 0; i < count; i++) {
			this.restrictions[i].objectName = currentObject;
			this.restrictions[i].typeName = currentType;
			this.restrictions[i].category = currentVersion;
		}
	}

	/**
	 *  Builds the conditions of the selected restrictions
	 *
	 *@return                      The WhereClause value
	 *@exception  ResultException  if a restriction can't build its condition
	 */
	public String buildWhereClause() throws ResultException {

		String where = "";
		for (int i = 0; i < count; i++) {
			if (restrictions[i].checkBox.isSelected()) {
				try {
					where += " AND " + restrictions[i].buildFilterClause();
				} catch (ResultException ex) {
					throw ex;
				}
			}
		}
		return where;
	}

	/**
	 *  Gets the hasIncompleteRestriction attribute of the RestrictionPanel object
	 *
	 *@return    The hasIncompleteRestriction value
	 */
	public boolean hasIncompleteRestriction() {
		boolean ret = false;
		for (int i = 0; i < count; i++) {
			if (restrictions[i].checkBox.isSelected()) {
				if (restrictions[i].getSelectedVersion() == null) {
					ret = true;
				} else if (restrictions[i].getSelectedVersion() == "*") {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 *  Adds a new restriction line
	 */
	private void addRestriction() {
		// At 20 restrictions the request is ignored, but the status line is still refreshed.
		if (count < MAX_RESTRICTIONS) {
			QueryFilterPanel qp = new QueryFilterPanel();
			this.restrictionPanel.add(restrictions[count++] = qp);
			// Hiding and re-showing the panel makes it lay out and repaint the new row.
			restrictionPanel.setVisible(false);
			restrictionPanel.setVisible(true);
			this.propagateObject();
			qp.setObject(currentObject, currentType, currentVersion);
		}
		buttonBar.logStatus(count + " restriction(s)");
	}

	/**
	 *  removes the last filter in list
	 */
	private void removeLastRestriction() {
		if (count > 0) {
			restrictionPanel.remove(restrictions[count - 1]);
			count--;
			buttonBar.logStatus(count + " restriction(s)");
			restrictionPanel.setVisible(false);
			restrictionPanel.setVisible(true);
		}
	}

	/**
	 *  Constructor for the RestrictionPanel object
	 */
	public RestrictionPanel() {

		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 *  Builds the user interface
	 *
	 *@exception  Exception  if the interface can't be built
	 */
	void jbInit() throws Exception {

		this.setLayout(new VerticalFlowLayout());

		buttonBar.addButton(ADD_COMMAND, ADD_TEXT, Color.yellow);
		buttonBar.addButton(DELETE_COMMAND, DELETE_TEXT, Color.yellow);
		buttonBar.layoutComponents();
		this.add(buttonBar, BorderLayout.NORTH);
		buttonBar.logStatus("0 restriction(s)");
		// Fixed at 20 rows so every row keeps the same height. The 70-pixel pane shows a few rows
		// and scrolls to the rest.
		this.restrictionPanel.setLayout(new GridLayout(MAX_RESTRICTIONS, 1));
		JScrollPane pane = new JScrollPane(restrictionPanel);
		pane.setPreferredSize(new Dimension(600, 70));
		this.add(pane, BorderLayout.CENTER);
	}

}
