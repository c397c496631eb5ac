/*
 * Builds one line of the query builder from lists that refill in a chain through actionPerformed:
 * a change in the object selector refills the type list, a type choice refills the actions, and an
 * action choice refills the fields. The query code then reads the choices through getActionKey,
 * getResultField, getSubObjectTypeKey, isOtherObject and buildConstraint. The operator, value and
 * curve controls exist only when the constructor asks for them. showContents and isCurve allow for
 * their absence, but buildConstraint needs a line built as a constraint. While the check box is
 * unticked, showContents keeps the lists hidden.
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
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * One line of the query builder: a result field of an action, for the objects of the class chosen
 * in the ObjectSearchPanel. The sub-object type list offers "*" (the chosen objects, any type),
 * the types of the chosen class and the types of the objects it contains (other objects); the
 * action list the actions of that object; the field list the columns of the action's table
 * (ACTION_VERSION_OBJECT_TYPE, GlobalSettings.findActionTableName). A constraint line adds an
 * operator and a value. The line takes part in the query while its check box is ticked.
 */
public class ResultConstraintPanel extends javax.swing.JPanel implements ActionListener {

	private JCheckBox expandBox;
	private DbComboBox typeCombo, actionCombo, fieldCombo;
	private JComboBox operatorCombo;
	private JTextField valueField;
	private JCheckBox curveBox;
	private ObjectSearchPanel objectSelector;
	/**
	 * Cleared by disableEditing; loadTypes applies it after every refill, so a locked type list
	 * stays disabled.
	 */
	private boolean typeEditable = true;

	private static final String TYPE_HINT = "select the type of the objects whose result is used (* = the selected objects)";
	private static final String ACTION_HINT = "select a specific action", FIELD_HINT = "select a result field of an action";
	private static final String VALUE_HINT = "value the result field is compared with";
	/**
	 * Offered as they are, and buildConstraint writes the chosen one unchanged between the field
	 * and the value.
	 */
	private static final String[] OPERATORS = {"=", "<", ">", "<=", ">=", "<>", "like"};

	/**
	 * A type in the sub-object type list: the class of the objects and their type; other is set
	 * for the objects contained in the selected ones.
	 */
	static class TypeItem {
		final String object, type;
		/**
		 * True for a type of a contained object, false for a type of the chosen class itself.
		 */
		final boolean other;

		TypeItem(String object, String type, boolean other) {
			this.object = object;
			this.type = type;
			this.other = other;
		}

		public String toString() {
			// The list shows a plain type such as T for an own type, and "O T (contained)" for
			// type T of a contained class O.
			return other ? object + " " + type + " (contained)" : type;
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// The selector's event also tells whether a single object was chosen; in that case the
		// line hides itself and is taken out of the query by unticking its box.
		if (source == objectSelector) {
			// a single object read from its barcode is not restricted further
			boolean single = ObjectSearchPanel.SINGLE_SELECTION.equals(e.getActionCommand());
			setVisible(!single);
			if (single) expandBox.setSelected(false);
			loadTypes();
		}
		// Each of these checks needs a different event source, so at most one branch runs per
		// event.
		if (source == typeCombo && typeCombo.isReady()) {
			loadActions();
		}
		if (source == actionCombo && actionCombo.isReady()) {
			fieldCombo.loadKeys(getActionKey());
		}
		if (source == expandBox) {
			showContents();
		}
	}

	/**
	 * Fills the sub-object type list for the class and type chosen in the object selector.
	 */
	private void loadTypes() {
		DBConnection con = DBConnection.getConnection();
		String object = objectSelector.getClassSelection();
		String type = objectSelector.getTypeText();
		// Own types come from object_description; contained ones come from
		// object_assembly_description and are limited to the chosen type unless that type is the
		// wildcard.
		Vector own = con.query(DBConnection.fill("select TYPE from object_description where OBJECT='?' group by TYPE order by TYPE", object));
		String subQuery = "select SUB_OBJECT, SUB_OBJECT_TYPE from object_assembly_description where OBJECT='?'";
		Vector subs = type.equals(GlobalSettings.WILDCARD)
			? con.query(DBConnection.fill(subQuery + " group by SUB_OBJECT, SUB_OBJECT_TYPE order by SUB_OBJECT, SUB_OBJECT_TYPE", object))
			: con.query(DBConnection.fill(subQuery + " and TYPE='?' group by SUB_OBJECT, SUB_OBJECT_TYPE order by SUB_OBJECT, SUB_OBJECT_TYPE", object, type));

		// adding "*" selects it, and its event loads the actions
		typeCombo.setSingleItem(GlobalSettings.WILDCARD);
		for (int i = 0; i < own.size(); i++) {
			typeCombo.addItem(new TypeItem(object, GlobalSettings.joinValues(own.elementAt(i)), false));
		}
		for (int i = 0; i < subs.size(); i++) {
			Vector row = (Vector) subs.elementAt(i);
			typeCombo.addItem(new TypeItem((String) row.elementAt(0), (String) row.elementAt(1), true));
		}
		typeCombo.setEnabled(typeEditable);
	}

	/**
	 * Fills the action list for the objects of the chosen sub-object type.
	 */
	private void loadActions() {
		actionCombo.loadQueryWithPrefix(GlobalSettings.WILDCARD, DBConnection.fill(
			"select action from action_description where OBJECT='?' and (TYPE is null or TYPE='?') group by action order by action",
			getObject(), getObjectType()));
		// The fields are reloaded at once, because the new action list may have changed the
		// selected action.
		fieldCombo.loadKeys(getActionKey());
	}

	private TypeItem getTypeItem() {
		Object item = typeCombo.getSelectedItem();
		// "*" and any plain string item give null, so the getters below fall back to the object
		// selector.
		return item instanceof TypeItem ? (TypeItem) item : null;
	}

	/** The class of the objects whose result is used. */
	private String getObject() {
		TypeItem item = getTypeItem();
		return item == null ? objectSelector.getClassSelection() : item.object;
	}

	/** The type of the objects whose result is used, "*" for any. */
	private String getObjectType() {
		TypeItem item = getTypeItem();
		return item == null ? objectSelector.getTypeText() : item.type;
	}

	/**
	 * The table of the chosen action (ACTION_VERSION_OBJECT_TYPE), or null while no action is
	 * chosen.
	 */
	public String getActionKey() {
		// Under "*", the key is built from the selector's class and type text, and the action
		// comes from getSelectedOrAll.
		return GlobalSettings.findActionTableName(actionCombo.getSelectedOrAll(), getObject(), getObjectType());
	}

	public String getResultField() {
		return fieldCombo.getSelectedOrAll();
	}

	public boolean isSubObjectTypeAll() {
		return typeCombo.isAllSelected();
	}

	public String getSubObjectTypeKey() {
		// This is the same value as getObjectType: the TypeItem's type, or the selector's type
		// text under "*".
		return getObjectType();
	}

	/** True when the result belongs to objects contained in the selected ones. */
	public boolean isOtherObject() {
		TypeItem item = getTypeItem();
		return item != null && item.other;
	}

	public boolean isExpanded() {
		return expandBox.isSelected();
	}

	public boolean isCurve() {
		return curveBox != null && curveBox.isSelected();
	}

	/**
	 * The condition on the result field of the table known under alias, e.g. R1.I_LEAK < 1.5 or
	 * R1.IV_val = ':0:'. Numbers are compared as numbers, anything else as text.
	 */
	public String buildConstraint(String alias) {
		// Needs a line built with constraint true, otherwise operatorCombo and valueField are
		// null. For example, alias R1, field I_LEAK, "<" and "1.5" give "R1.I_LEAK < 1.5", while a
		// value abc would go between quotes.
		String column = alias + "." + getResultField() + " " + operatorCombo.getSelectedItem();
		String value = valueField.getText().trim();
		// The value is inserted bare only when it is numeric; any text is filled into quotes.
		if (GlobalSettings.isNumeric(value)) {
			return column + " " + value;
		}
		return DBConnection.fill(column + " '?'", value);
	}

	/**
	 * The line is always used and shows the results of the selected objects themselves.
	 */
	public void disableEditing() {
		expandBox.setSelected(true);
		expandBox.setEnabled(false);
		// The type list is locked now, and typeEditable keeps it locked after every later reload.
		typeEditable = false;
		typeCombo.setEnabled(false);
		showContents();
	}

	/** Shows the lists of the line while its check box is ticked. */
	private void showContents() {
		boolean expanded = expandBox.isSelected();
		typeCombo.setVisible(expanded);
		actionCombo.setVisible(expanded);
		fieldCombo.setVisible(expanded);
		// The optional controls are null when they were not built, hence these checks.
		if (operatorCombo != null) {
			operatorCombo.setVisible(expanded);
			valueField.setVisible(expanded);
		}
		if (curveBox != null) curveBox.setVisible(expanded);
		revalidate();
	}

	/**
	 * @param title the label of the check box that puts the line into the query
	 * @param constraint true for a restriction: an operator and a value follow the field
	 * @param curve true to offer drawing the result as a curve
	 * @param objects the object selector whose class the line follows
	 */
	public ResultConstraintPanel(String title, boolean constraint, boolean curve, ObjectSearchPanel objects) {
		// actionPerformed and the getters read the selector, so it is stored before anything else.
		objectSelector = objects;
		expandBox = new JCheckBox(title);
		expandBox.addActionListener(this);
		typeCombo = new DbComboBox(TYPE_HINT);
		actionCombo = new DbComboBox(ACTION_HINT);
		fieldCombo = new DbComboBox(FIELD_HINT);
		// Only the type and action lists are listened to; the field list just holds the final
		// choice.
		typeCombo.addActionListener(this);
		actionCombo.addActionListener(this);

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		// Every control gets the same constraints: one cell each, placed left to right on one row,
		// sharing the extra width equally and filling its cell.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.gridwidth = 1;
		this.setLayout(gridbag);
		gridbag.setConstraints(expandBox, constraints);
		this.add(expandBox);
		gridbag.setConstraints(typeCombo, constraints);
		this.add(typeCombo);
		gridbag.setConstraints(actionCombo, constraints);
		this.add(actionCombo);
		gridbag.setConstraints(fieldCombo, constraints);
		this.add(fieldCombo);
		if (constraint) {
			operatorCombo = new JComboBox(OPERATORS);
			operatorCombo.setBackground(Color.white);
			valueField = new JTextField(10);
			valueField.setToolTipText(VALUE_HINT);
			gridbag.setConstraints(operatorCombo, constraints);
			this.add(operatorCombo);
			gridbag.setConstraints(valueField, constraints);
			this.add(valueField);
		}
		if (curve) {
			curveBox = new JCheckBox("curve");
			gridbag.setConstraints(curveBox, constraints);
			this.add(curveBox);
		}
		// Called once so that a new, unticked line starts with its lists hidden.
		showContents();
	}
}
