/*
 * Swing panel that gathers search criteria (center, last action, position, faulty state, problem
 * filter, composite and assembly status) and a display mode, and hands them out through getters.
 * buildUI lays out the widgets, fills the problem list and the three DbComboBoxes from database
 * queries, and registers the panel itself as the one ActionListener. actionPerformed keeps the
 * choices consistent: it maps the faulty choice to a code and enables or disables the problem
 * controls by display mode. Unless assembly status is NOT assembled or the mode is history, it
 * also makes a center choice and the other three choices clear each other.
 */
package solmerio.browser.Common;

import com.borland.jbcl.layout.VerticalFlowLayout;

import solmerio.db.connect.DBConnection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class CriteriaPanel extends JPanel implements ActionListener{
	TitledBorder borderTitle;
	/*
	* Filter on faulty objects ("T", "F", "*", "none") (selected in faultyCombo)
	*/
	String faultyFilter = "none";
	/**
	 * Order of the faulty combo's entries; actionPerformed maps "faulty" to "T" and "valid" to
	 * "F", while "none" and "*" pass through unchanged.
	 */
	String[] problemOptions = {"none", "*", "valid", "faulty"};
	GridLayout layout = new GridLayout();
	JLabel positionLabel = new JLabel();
	DbComboBox faultyCombo = new DbComboBox("faulty", problemOptions
	);
	DbComboBox actionCombo = new DbComboBox("Action");
	JLabel faultyLabel = new JLabel();
	JLabel actionLabel = new JLabel();
	DbComboBox positionCombo = new DbComboBox("Position");
	JPanel optionsPanel = new JPanel();
	DbComboBox centerCombo = new DbComboBox("Center");
	JLabel centerLabel = new JLabel();
	/**
	 * Label telling the user he has to choose the display for his data
	 */
	JLabel showLabel = new JLabel("Show:"); 
	JTextField startDateField = new JTextField("01/01/1990");
	JTextField endDateField = new JTextField("01/01/2100");
	
	// display mode options
	private ButtonGroup displayModeGroup = new ButtonGroup();
	// ands some buttons to the center panel of the CriteriaPanel
	private JRadioButton historyButton = new JRadioButton("obj. history", false);
	private JRadioButton countButton = new JRadioButton("obj. count", true);
	/**
	 * Starts selected like countButton, but countButton joins displayModeGroup first, so the group
	 * keeps count as the initial mode and deselects this one.
	 */
	private JRadioButton idsButton = new JRadioButton("obj. IDs", true);
	// Section concerning queries by problem
	private ButtonGroup problemGroup = new ButtonGroup();
	private JRadioButton withProblemButton = new JRadioButton("With known problem", false);
	private JRadioButton withoutProblemButton = new JRadioButton("Without known problem", false);
	/**
	 * The only problem button that starts selected, so getProblemFilter starts out returning
	 * "ALL".
	 */
	private JRadioButton allProblemsButton = new JRadioButton("All", true);
	private JRadioButton concernedByButton = new JRadioButton("Concerned by : ", false);
	
	/**
	 * Values of the composite and assembly status options
	 */
	public static String completeStatus = "complete";
	/**
	 * These strings are both the combo items and the values compared with equals in
	 * actionPerformed, so changing one also changes what getAssemblyStatus and getCompositeStatus
	 * return.
	 */
	public static String notCompleteStatus = "NOT complete";
	public static String assembledStatus = "assembled";
	public static String notAssembledStatus = "NOT assembled";
	public static String allStatus = "all";
	private JComboBox compositeStatusCombo = new JComboBox( new Object[] {completeStatus, notCompleteStatus, allStatus});
	private JComboBox assemblyStatusCombo = new JComboBox(new Object[] {assembledStatus, notAssembledStatus, allStatus});
	
	private JComboBox problemCombo;
	
	public String getDisplayMode(){
		// Maps the selected button's action command, set in buildUI, to a mode keyword; any
		// command other than history or IDs yields "COUNT".
		String actionCmd = displayModeGroup.getSelection().getActionCommand();
		if (actionCmd.equals("obj. history")) return "HISTORY";
		else if (actionCmd.equals("obj. IDs")) return "IDS";
		else return "COUNT";
	}
	
	/**
	 * Returns what filter has to be applied depending on the problem options:
	 * @return "WITH" for known problem, "WITHOUT" for no known problem, the selected problem description or "ALL"
	 */
	public String getProblemFilter(){
		String actionCmd = problemGroup.getSelection().getActionCommand();
		if (actionCmd.equals("With known problem")) return "WITH";
		else if (actionCmd.equals("Without known problem")) return "WITHOUT";
		else if (actionCmd.equals("select problem")) return (String)problemCombo.getSelectedItem();
		else return "ALL";
	}
	
	
	/**
	 * Sets the display mode to the given one:
	 * HISTORY for history display, IDS for IDs display and COUNT for count display. Uppercase only.
	 * @param str the display mode to use
	 */
	public void setDisplayMode(String str){
		if (str.equals("HISTORY")){
			// doClick fires the button's action listeners, so the problem-option enabling runs
			// just as for a user click; an unknown or lowercase string changes nothing.
			historyButton.doClick();
		}else if (str.equals("COUNT")){
			countButton.doClick();
		}else if (str.equals("IDS")){
			idsButton.doClick();
		}
	}
	
	public String getCenter(){ return (String)centerCombo.getSelectedItem(); }
	public String getLastAction(){ return (String)actionCombo.getSelectedItem(); }
	public String getFaultyFilter(){ return faultyFilter; }
	public String getPosition(){ return (String)positionCombo.getSelectedItem(); }
	public String getCompositeStatus(){ return (String)compositeStatusCombo.getSelectedItem(); }
	public void setCompositeStatus(String status){ compositeStatusCombo.setSelectedItem(status); }
	public String getAssemblyStatus(){ return (String)assemblyStatusCombo.getSelectedItem(); }
	public void setAssemblyStatus(String status){ assemblyStatusCombo.setSelectedItem(status); }
	
	/**
	 * Enables or disables the problem options depending on the given boolean value
	 * @param on
	 */
	private void setProblemOptionsEnabled(boolean on){
		withProblemButton.setEnabled(on);
		withoutProblemButton.setEnabled(on);
		allProblemsButton.setEnabled(on);
		concernedByButton.setEnabled(on);
		String problemFilter = getProblemFilter();
		// The problem combo is toggled only while "Concerned by" is the choice (filter not ALL,
		// WITH or WITHOUT); for the other choices it stays disabled.
		if (problemFilter == null || (!problemFilter.equals("ALL") && !problemFilter.equals("WITH") && !problemFilter.equals("WITHOUT"))){
			problemCombo.setEnabled(on);
		}
	}
	
	public CriteriaPanel(){
		super();
		// Errors from buildUI, including the database queries, are printed and not rethrown, so
		// construction always returns.
		try{ buildUI(); }
		catch(Exception ex){ ex.printStackTrace(); }
	}
	public void actionPerformed(ActionEvent e){ 
		Object source = e.getSource();
		if (source==faultyCombo){
			// Mapping example: choosing "valid" stores "F" in faultyFilter; a null selection
			// leaves the previous code in place.
			if (faultyCombo.getSelectedItem()==null) return;
			if (faultyCombo.getSelectedItem().equals("none")){ faultyFilter = "none";}
			if (faultyCombo.getSelectedItem().equals("*")){ faultyFilter = "*"; }
			if (faultyCombo.getSelectedItem().equals("faulty")){ faultyFilter = "T"; }
			if (faultyCombo.getSelectedItem().equals("valid")){ faultyFilter = "F"; }
		}
		// options from buttons
		if (source==countButton){ 
			setProblemOptionsEnabled(true);
			// Count and IDs modes reset assembly status to NOT assembled; any event this fires is
			// skipped by the check below, because that status is now selected.
			assemblyStatusCombo.setSelectedItem(notAssembledStatus);
		}
		if (source==idsButton){
			setProblemOptionsEnabled(true);
			assemblyStatusCombo.setSelectedItem(notAssembledStatus);
		}
		if (source==historyButton){
			// History mode disables every problem control.
			setProblemOptionsEnabled(false);
		}
		if (source==withProblemButton){
			problemCombo.setEnabled(false);
		}
		if (source==withoutProblemButton){
			problemCombo.setEnabled(false);
		}
		if (source==allProblemsButton){
			problemCombo.setEnabled(false);
		}
		if (source==concernedByButton){
			problemCombo.setEnabled(true);
		}
		// All cross-clearing below is skipped while assembly status is NOT assembled or the mode
		// is history. Otherwise a non-"none" center clears faulty, action and position, and a
		// non-"none" choice in any of those clears the center. The resets can fire nested events,
		// but each one selects "none", so the chain stops. For example, choosing a center sets
		// faulty to "none", and the nested call only resets faultyFilter to "none".
		if (((String)assemblyStatusCombo.getSelectedItem()).equals(notAssembledStatus) ||
			 getDisplayMode().equals("HISTORY")){
			 // or the study on subobject could be disfunctionnal
		}else if (source==assemblyStatusCombo){
			// Switching assembly status to assembled or all clears the center.
			centerCombo.setSelectedItem("none");
		}else if (source==centerCombo){
			// The new center selection has to erase
			// the selections concerning the other parameters
			if (! centerCombo.getSelectedItem().equals("none") ){
				faultyCombo.setSelectedItem("none");
				actionCombo.setSelectedItem("none");
				positionCombo.setSelectedItem("none");
			}
		}else if (source==faultyCombo){
			// The new faulty selection has to erase
			// the center selections concerning the subobjects
			if (! faultyCombo.getSelectedItem().equals("none") ){
				centerCombo.setSelectedItem("none");
			}
		}else if (source==positionCombo){
			// The new position selection has to erase
			// the center selections concerning the subobjects
			if (! positionCombo.getSelectedItem().equals("none") ){
				centerCombo.setSelectedItem("none");
			}
		}else if (source==actionCombo){
			// The new action selection has to erase
			// the center selections concerning the subobjects
			if (! actionCombo.getSelectedItem().equals("none") ){
				centerCombo.setSelectedItem("none");
			}
		}
		 
	}
	private void buildUI() throws Exception {
		// NOT assembled is the starting assembly status, which keeps the cross-clearing in
		// actionPerformed off until the user changes it.
		assemblyStatusCombo.setSelectedItem(notAssembledStatus);
		borderTitle = new TitledBorder("");
		this.setLayout(new VerticalFlowLayout());
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.white,new Color(156, 153, 156)),"Selection criteria and showing properties"));
		centerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		centerLabel.setText("Center:");
		actionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		actionLabel.setText("Last action:");
		positionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		positionLabel.setText("Position:");
		faultyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		faultyLabel.setText("Faulty:");
		centerCombo.addActionListener(this);
		positionCombo.addActionListener(this);
		faultyCombo.addActionListener(this);
		actionCombo.addActionListener(this);
		positionCombo.setPreferredSize(new Dimension(150,24));
		faultyCombo.setPreferredSize(new Dimension(150, 24));
		actionCombo.setPreferredSize(new Dimension(150, 24));
		centerCombo.setPreferredSize(new Dimension(150, 24));
		
		// Adds some buttons to the center panel of the CriteriaPanel
		// default will be to show the number of objects of the given type and their most resent location
		countButton.setActionCommand("obj. count");
		countButton.setToolTipText("Show how many objects of the selected kind are in the database, and their most recent entries for Centers, Actions and Position");
		historyButton.setActionCommand("obj. history");
		historyButton.setToolTipText("Show the complete history of every object of the selected kind");
		idsButton.setActionCommand("obj. IDs");
		idsButton.setToolTipText("Show the IDs of every object of the selected kind");
		// group the button to insure a unique selection among them
		displayModeGroup.add(countButton);
		displayModeGroup.add(idsButton);
		displayModeGroup.add(historyButton);
		countButton.addActionListener(this);
		idsButton.addActionListener(this);
		historyButton.addActionListener(this);
		JPanel displayPanel = new JPanel();
		displayPanel.setLayout(new VerticalFlowLayout());
		displayPanel.add(countButton);
		displayPanel.add(idsButton);
		displayPanel.add(historyButton);
		
		// Section concerning queries by problem
		Vector problemsVector = DBConnection.getConnection().query("select distinct description from problem_description order by description");
		Vector descriptions = new Vector();
		for (int i=0; i<problemsVector.size();i++){
			descriptions.add(((Vector)problemsVector.get(i)).get(0));
		}
		problemCombo = new JComboBox(descriptions);
		// Stays disabled until "Concerned by" is clicked.
		problemCombo.setEnabled(false);
		withProblemButton.setActionCommand("With known problem");
		withProblemButton.setToolTipText("Show only objects with a known problem");
		withoutProblemButton.setActionCommand("Without known problem");
		withoutProblemButton.setToolTipText("Show only objects without known problem");
		allProblemsButton.setActionCommand("All");
		allProblemsButton.setToolTipText("Show all objects");
		// This command, not the button's label, is what getProblemFilter and
		// setProblemOptionsEnabled test for.
		concernedByButton.setActionCommand("select problem");
		concernedByButton.setToolTipText("Show only objects concerned by the selecte problem");
		withProblemButton.addActionListener(this);
		withoutProblemButton.addActionListener(this);
		allProblemsButton.addActionListener(this);
		concernedByButton.addActionListener(this);
		problemGroup.add(allProblemsButton);
		problemGroup.add(withoutProblemButton);
		problemGroup.add(withProblemButton);
		problemGroup.add(concernedByButton);
		JPanel problemPanel = new JPanel();
		problemPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.white,new Color(156, 153, 156)),"Known Problems"));
		problemPanel.add(allProblemsButton);
		problemPanel.add(withoutProblemButton);
		problemPanel.add(withProblemButton);
		problemPanel.add(concernedByButton);
		problemPanel.add(problemCombo);
		
		
		this.add(optionsPanel, null);
		this.add(problemPanel);
		// The 2 by 2 grid is filled row by row: center and last action on top, position and faulty
		// below.
		JPanel subPanel = new JPanel(new GridLayout(2, 2));// panel to show the choices
		JPanel subPanelCenter = new JPanel();
		subPanelCenter.add(centerLabel, null);
		subPanelCenter.add(centerCombo, null);
		JPanel subPanelAction = new JPanel();
		subPanelAction.add(actionLabel, null);
		subPanelAction.add(actionCombo, null);
		JPanel subPanelPosition = new JPanel();
		subPanelPosition.add(positionLabel, null);
		subPanelPosition.add(positionCombo, null);
		JPanel subPanelFaulty = new JPanel();
		subPanelFaulty.add(faultyLabel, null);
		subPanelFaulty.add(faultyCombo, null);
		
		subPanel.add(subPanelCenter); 
		subPanel.add(subPanelAction); 
		subPanel.add(subPanelPosition);
		subPanel.add(subPanelFaulty); 
		optionsPanel.add(subPanel);
		// the "show:" label
		optionsPanel.add(showLabel, null);
		optionsPanel.add(displayPanel, null);
		// loading of the comboBox
		centerCombo.loadQueryWithLeadingItems("*","none","select center from center_description order by center");
		positionCombo.loadQueryWithLeadingItems("*","none","select position from position_tbl");
 actionCombo.loadQueryWithLeadingItems("*","none","select name as \"DESC\" from specific_action UNION select action as \"DESC\" from action_description where composite<>0 order by \"DESC\"");
		// The faulty listener is already registered, so this selection runs actionPerformed and
		// changes faultyFilter from "none" to "*". Because assembly status is NOT assembled,
		// nothing else is cleared.
		faultyCombo.setSelectedItem("*");
		
		JPanel assemblyPanel = new JPanel();
		assemblyPanel.add(new JLabel("Composite status: "));
		assemblyPanel.add(compositeStatusCombo);
		assemblyPanel.add(new JLabel("Assembly status: "));
		assemblyPanel.add(assemblyStatusCombo);
		// Index 2 is "all" and index 1 is "NOT assembled", following the arrays the two combos
		// were built from.
		compositeStatusCombo.setSelectedIndex(2); // all
		compositeStatusCombo.setToolTipText("Choose to see if a composite object has/has not all the subobjects assembled in it");
		assemblyStatusCombo.setSelectedIndex(1); // NOT assembled
		assemblyStatusCombo.setToolTipText("Choose to see if an object is mounted into a composite object");
		this.add(assemblyPanel);
		// Registered last, so the selections made above send no events into actionPerformed.
		assemblyStatusCombo.addActionListener(this);
	}

}
