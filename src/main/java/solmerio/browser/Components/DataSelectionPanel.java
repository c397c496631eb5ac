/*
 * Provides one row of a data-extraction form: an action combo, a combo of that action's result
 * fields, and a delete button. An event from the object selector reloads the actions for its
 * object and type, choosing an action reloads the field combo, and delete asks the containing
 * DataExtractPanel to remove this row. getActionKey and getFieldKey turn the current selections
 * into a table key and a "table.field" string.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.DbComboBox;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.ObjectSearchPanel;
import solmerio.db.connect.DBConnection;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DataSelectionPanel extends JPanel implements ActionListener {

	private DbComboBox actionCombo, fieldCombo;
	private JButton deleteButton;
	private ObjectSearchPanel objectSelector;
	private DataExtractPanel container;
	
	private static final String ACTION_HINT = "select a specific action", FIELD_HINT = "select a result field of an action";
	private static final String DELETE_TIP = "delete this data selection", SELECT_LABEL = " select:", DELETE_LABEL = "Delete";

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == objectSelector) {
			DBConnection con = DBConnection.getConnection();
			// fill puts the selector's class and type text into the two "?" markers; "no action"
			// is added ahead of the loaded actions.
			actionCombo.loadQueryWithPrefix("no action", con.fill("select action from action_description where OBJECT='?' and (TYPE is null or TYPE='?') group by action", objectSelector.getClassSelection(), objectSelector.getTypeText()));
		}
		if (source == actionCombo) {
			String key = getActionKey();
			// The field list is loaded from the resolved action table key and includes entries for
			// none and all.
			fieldCombo.loadKeysWithNoneAndAll(key);
		}
		if (source == deleteButton) {
			container.removeRow(this);
		}
	}
	
	public String getActionKey() {
		// Resolves the action, object class and type into an action table name through
		// GlobalSettings.
		return GlobalSettings.findActionTableName(actionCombo.getSelectedOrAll(), objectSelector.getClassSelection(), objectSelector.getTypeText());
	}
	
	public String getFieldKey() {
		// With action key "T" and field "x" the result is "T.x".
		return getActionKey() + "." + fieldCombo.getSelectedOrAll();
	}
	
	public DataSelectionPanel(JComponent c, ActionListener cb) {
		JLabel label = new JLabel(SELECT_LABEL);
		actionCombo = new DbComboBox(ACTION_HINT);
		fieldCombo = new DbComboBox(FIELD_HINT);
		actionCombo.addActionListener(this);
		deleteButton = new JButton(DELETE_LABEL);
		deleteButton.setBackground(Color.red);
		deleteButton.addActionListener(this);
		deleteButton.setToolTipText(DELETE_TIP);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx=1;
		constraints.gridwidth=1;
		this.setLayout(gridbag);
		gridbag.setConstraints(label, constraints);
		this.add(label);
		gridbag.setConstraints(actionCombo, constraints);
		this.add(actionCombo);
		gridbag.setConstraints(fieldCombo, constraints);
		this.add(fieldCombo);
		gridbag.setConstraints(fieldCombo, constraints);
		this.add(deleteButton);
		// The casts require cb to be an ObjectSearchPanel and c a DataExtractPanel; any other type
		// throws ClassCastException.
		objectSelector = (ObjectSearchPanel)cb;
		container = (DataExtractPanel)c;
	}
}
