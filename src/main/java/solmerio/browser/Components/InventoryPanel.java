/*
 * Builds inventory SQL from the object, type and version selections in queryPanel and the filters
 * in criteriaPanel, runs it on a background QueryRunner thread, and shows the rows in a sorting
 * table whose faulty rows are highlighted. A barcode typed or scanned into the barcode field sets
 * the selections to match that object, lists its known problems in a tinted box, and switches
 * buildQuery to a per-object history query. The fields barCode, barCodeWasScanned and
 * barCodeVerified carry the barcode state between onBarcodeEntered, onScanBarcode, buildQuery and
 * saveQuery. The toolbar actions wired in configureToolbar drive everything. RunQueryAction
 * validates any barcode before it builds and runs the query.
 */
package solmerio.browser.Components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import solmerio.browser.Common.BarcodeReader;
import solmerio.browser.Common.ButtonBarPanel;
import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.CriteriaPanel;
import solmerio.browser.Common.Function;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.ResizeAdapter;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Listens only to queryPanel.versionBox. All other buttons and fields go through anonymous
 * listeners or the Function classes bound in configureToolbar.
 */
public class InventoryPanel extends JPanel implements ActionListener {

	BorderLayout borderLayout = new BorderLayout();
	/**
	 * Source of the object, type and version values that buildQuery reads. Its versionBox is also
	 * the one component that calls actionPerformed.
	 */
	QCSelectObjects queryPanel = new QCSelectObjects(true);
	/**
	 * Used only as the owner of message dialogs and as the parent handed to exportData. The shown
	 * layout code never adds it to this panel.
	 */
	JPanel parentPanel = new JPanel();
	private ButtonBarPanel buttonBarPanel = new ButtonBarPanel(this,false);

	CriteriaPanel criteriaPanel = new CriteriaPanel();

	/**
	 * Holds the query results. Its TablePanel fills the centre of this panel, and QueryRunner
	 * replaces its columns and rows after every query.
	 */
	private final SortingTable table = new SortingTable();
	/**
	 * A one-slot holder shared by QueryRunner, which writes the column index of FAULTY, and
	 * FaultyRowRenderer, which reads it. The value -1 means there is no FAULTY column, and cells
	 * are then drawn unchanged.
	 */
	private final int[] faultyFieldIndex = new int[]{-1};
	/**
	 * Each element is one "problem_id : description" line for the barcode entered last. The list
	 * is refilled by onBarcodeEntered and shown by refreshErrList.
	 */
	Vector errVector = new Vector();
	JList errList = new JList();
	JLabel errLabel = new JLabel("Known problem(s) : ");
	JScrollPane errScroll = new JScrollPane(errList);
	JPanel errPanel = new JPanel();
	/**
	 * The problem panel's untinted background. It is captured in buildLayout before any tint is
	 * applied, and refreshErrList restores it when the list becomes empty.
	 */
	Color defaultColor;

	private JLabel barCodeLabel = new JLabel("or enter a barcode :");
	private JTextField barCodeText = new JTextField("", 12);
	private JButton barCodeButton = new JButton("(scan)");
	/**
	 * The barcode most recently typed or scanned. The barcode branch of buildQuery and the
	 * bookmark line written by saveQuery both use it.
	 */
	private String barCode = "";
	/**
	 * True while a non-blank barcode is present. It selects the barcode branch in buildQuery and
	 * stops actionPerformed from clearing the text field. RunQueryAction resets it to false after
	 * each run.
	 */
	boolean barCodeWasScanned = false;
	/**
	 * Set to false by onBarcodeEntered when the barcode does not match exactly one object_assembly
	 * row. RunQueryAction then skips the query.
	 */
	boolean barCodeVerified = true;
	String lastBarCode;

	private static final String SAVE_LABEL = "Save";
	private static final String BOOKMARK_LABEL = "Add Bookmark";
	private static final String EXEC_LABEL = "Exec Query";
	private static final String SAVE_TIP = "Save the query data";
	private static final String BOOKMARK_TIP = "Add a bookmark";
	private static final String GRAB_LABEL = "Grab inventory";
	private boolean loaded = false;
	
	/**
	 * When the version changes, the three selections are read again. The barcode field is cleared
	 * unless a barcode is active. A manual change of version therefore drops a barcode that no
	 * longer matches, while the programmatic selections made by the barcode handlers keep it.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == queryPanel.versionBox) {
			queryPanel.GetObjectSelection();
			queryPanel.GetTypeSelection();
			queryPanel.GetVersionSelection();
			if (! barCodeWasScanned){
				barCodeText.setText("");
			}
		}
	}

	/**
	 * Any exception from buildLayout is only printed, so the panel can come up partly built.
	 */
	public InventoryPanel() {
		try { buildLayout(); }
		catch (Exception exception) { exception.printStackTrace(); }}

	/**
	 * Pushes errVector into the list. A non-empty list tints the panel pink and shows the label
	 * and scroll pane. An empty list restores defaultColor and hides both, so the panel takes up
	 * almost no space when there are no problems.
	 */
	private void refreshErrList() {
		errList.setListData(errVector);
		errScroll.revalidate();
		errScroll.repaint();
		if (errVector.size() != 0) {
			errPanel.setBackground(new Color(255, 180, 180));
			errScroll.setVisible(true);
			errLabel.setVisible(true);
		} else {
			errPanel.setBackground(defaultColor);
			errScroll.setVisible(false);
			errLabel.setVisible(false);
		}}
	/**
	 * The NORTH area stacks the query and barcode row, the problem panel and criteriaPanel. The
	 * result table goes in the CENTER and the button bar in the SOUTH. The listeners are attached
	 * last, once every component they touch exists.
	 */
	void buildLayout() throws Exception
	{
		this.setLayout(new BorderLayout());
		JPanel panelQuery = new JPanel();
		VerticalFlowLayout vfl = new VerticalFlowLayout();
		panelQuery.setLayout(vfl);
		// Zero vertical gap keeps the stacked query rows tight together.
		vfl.setVgap(0);
		this.add(panelQuery, BorderLayout.NORTH);

		//BARCODE SETTINGS
		JPanel barCodePanel = new JPanel();
		barCodePanel.setLayout(new FlowLayout());
		barCodePanel.add(barCodeLabel);
		barCodePanel.add(barCodeText);
		barCodeText.setPreferredSize(new Dimension(70,20));
		barCodeText.setToolTipText("Enter or scan a barcode to view an object's data");

		//QUERY SETTINGS
		JPanel queryPanelShort = new JPanel();
		queryPanelShort.add(queryPanel);
		queryPanelShort.add(barCodePanel);
		panelQuery.add(queryPanelShort);

		// PROBLEM
		errScroll.setPreferredSize(new Dimension(400, 50));
		// Shows the initially empty problem list. The scroll pane and label stay hidden until
		// refreshErrList finds problems.
		errList.setListData(errVector);
		errScroll.revalidate();
		errScroll.repaint();
		// Captured before anything can tint errPanel, so that refreshErrList can restore the
		// original colour.
		defaultColor = errPanel.getBackground();
		JLabel intermediateLabel= new JLabel("");
		intermediateLabel.setPreferredSize(new Dimension(40, 50));
		errScroll.setVisible(false);
		errLabel.setVisible(false);
		errPanel.add(errLabel);
		errPanel.add(errScroll);
		errPanel.add(intermediateLabel);
		panelQuery.add(errPanel);
		// PROBLEM

		panelQuery.add(criteriaPanel);
		TablePanel TP = table.getPanel();
		this.add(TP,BorderLayout.CENTER);
		TP.resizeThePanel();
		TP.addComponentListener(new ResizeAdapter());
		buttonBarPanel.layoutComponents();
		this.add(buttonBarPanel, BorderLayout.SOUTH);
		buttonBarPanel.logStatus("Ready.");
		// Version changes are routed to actionPerformed, which clears a stale barcode.
		queryPanel.versionBox.addActionListener(this);
		barCodeText.setEditable(true);
		// Pressing Enter in the barcode field validates the barcode and fills the selections
		// through onBarcodeEntered.
		barCodeText.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				InventoryPanel.this.onBarcodeEntered(e);
			}});
		barCodeButton.setToolTipText("Validate ID or scan bar code");
		barCodeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				InventoryPanel.this.onScanBarcode(e);
			}});

	}

	/**
	 * Always returns the SQL text. When showIt is true it also starts a QueryRunner for it. An
	 * active barcode gives a history query for that single object. Otherwise DISPLAY_MODE chooses
	 * COUNT, IDS or, for any other value, full history. COUNT and IDS use a single flat query when
	 * CENTER is "none" or only unassembled objects are wanted. In every other case they use a
	 * union that reports each object at the centre of its outermost container.
	 */
	private String buildQuery(boolean showIt) {

		String OBJECT = queryPanel.GetObjectSelection();
		String TYPE = queryPanel.GetTypeSelection();
		String VERSION = queryPanel.GetVersionSelection();
		String CENTER = criteriaPanel.getCenter();
		String POSITION = criteriaPanel.getPosition();
		String FAULTY = criteriaPanel.getFaultyFilter();
		String LAST_ACTION = criteriaPanel.getLastAction();
		String DISPLAY_MODE = criteriaPanel.getDisplayMode();
		String PROBLEM = criteriaPanel.getProblemFilter();
		String ASSEMBLED = criteriaPanel.getAssemblyStatus();
		criteriaPanel.getCompositeStatus();

		// The criteria values follow one convention throughout. "none" drops both the column and
		// its filter, "*" keeps the column but only requires it to be non-null, and any other
		// value becomes an equality test.
		String statSELECT = "";
		String statFROM = "";
		String statWHERE = "";
		String statGROUPBY = "";

		// Construct Statements

		if (barCodeWasScanned) {
			statSELECT = "H.object_id "+(CENTER.equals("none")?"":",H.center");
			statSELECT += (LAST_ACTION.equals("none")?"":", H.current_action as Lastaction");
			statSELECT += (POSITION.equals("none")?"":", H.position");
			statSELECT += (FAULTY.equals("none")?"":", H.faulty");
			statSELECT += ", H.sequence as When ";

			statFROM = "history H ";
			// Each segment ends by naming the next column, and the following ternary supplies that
			// column's test. For example, CENTER "*" and POSITION "P1" give "H.center is not null
			// and H.position ='P1' and H.current_action ...". The final clause ties the rows to
			// the escaped barcode.
			statWHERE = "H.center"+ (CENTER.equals("*")||CENTER.equals("none")?" is not null and H.position ":"='"+CENTER+"' and H.position ")+ (POSITION.equals("*")||POSITION.equals("none")?" is not null and H.current_action ":"='"+POSITION+"' and H.current_action ")+ (LAST_ACTION.equals("*")||LAST_ACTION.equals("none")?" is not null and H.faulty ":"='"+LAST_ACTION+"'  and H.faulty ")+ (FAULTY.equals("*")||FAULTY.equals("none")?" is not null ":"='"+FAULTY+"'  ") +"and H.object_id = '"+escapeQuotes(barCode)+"'";

			// Returns every history row of the barcode object, ordered by H.history_id.
			String selectQ = "SELECT "+statSELECT+" FROM "+statFROM+" WHERE "+statWHERE+" ORDER BY H.history_id" ;
			if (showIt) new QueryRunner(selectQ, this).start();
			return selectQ;

		} else {

			String selectQ;

			if (DISPLAY_MODE.equals("COUNT")) {

				// Flat COUNT query: one row per group, counting objects by their latest history
				// row.
				if (CENTER.equals("none")||ASSEMBLED.equals(CriteriaPanel.notAssembledStatus)){
					statSELECT = "count(*) as Quantity";
					statSELECT += ", OA.object";
					statSELECT += (TYPE.equals("none")?"":", OD.type_description");
					statSELECT += (VERSION.equals("none")?"":", OA.version");
					statSELECT += (CENTER.equals("none")?"":", H.center");
					statSELECT += (POSITION.equals("none")?"":", H.position");
					statSELECT += (FAULTY.equals("none")?"":", H.faulty");
					statSELECT += (LAST_ACTION.equals("none")?"":", H.current_action as Last_action");

					// Skips the first 21 characters, "count(*) as Quantity,", so that GROUP BY
					// lists every other selected column. For example, "count(*) as Quantity,
					// OA.object, H.center" gives " OA.object, H.center".
					statGROUPBY = statSELECT.substring(21,statSELECT.length());
					// The Last_action alias is always appended last, so cutting the string at the
					// alias leaves "H.current_action" as the final grouping column.
					if (statGROUPBY.indexOf("as Last_action")>-1) statGROUPBY = statGROUPBY.substring(0,statGROUPBY.indexOf("as Last_action"));

					// D gives, for each object, its highest history_id. The later test D.S =
					// H.history_id keeps only that latest history row.
					statFROM = "(select object_id, max(history_id) S from history group by object_id) D, ";

					// WITHOUT keeps objects that have no known_problem row (minus). WITH keeps
					// objects that have one (intersect). ALL adds no filter. Any other value is
					// matched against a problem description.
					if ("WITHOUT".equals(PROBLEM)) {
						statFROM += "(select * from object_assembly where object_id in (select object_id from object_assembly minus select object_id from known_problem)) OA, ";
					} else if ("WITH".equals(PROBLEM)) {
						statFROM += "(select * from object_assembly where object_id in (select object_id from object_assembly intersect select object_id from known_problem)) OA, ";
					} else if ("ALL".equals(PROBLEM)) {
						statFROM += "object_assembly OA, ";
					} else { statFROM += "(select * from object_assembly where object_id in (select object_id from object_assembly intersect (select object_id from known_problem KP, problem_description PD where KP.problem_id=PD.problem_id AND PD.description='"+PROBLEM+"'))) OA, "; }

					statFROM += " history H, object_description OD ";

					// Adds a dot-depth limit when a wildcard type pattern contains dots; see
					// typeFilterClause.
					String temp = typeFilterClause(TYPE);

					statWHERE = "OA.object=OD.object AND OA.type=OD.type AND OA.version=OD.version AND OA.object"+ (OBJECT.equals("*")?" is not null and OA.type":"='"+OBJECT+"' and OA.type ");
					// The user's "*" wildcard becomes the SQL LIKE wildcard "%", so "A.*" matches
					// "A.B".
					statWHERE += (TYPE.equals("*")||TYPE.equals("none")?" is not null and OA.version ":" LIKE '"+TYPE.replace('*','%')+"' " + temp + " and OA.version ");
					statWHERE += (VERSION.equals("*")||VERSION.equals("none")?" is not null and H.center ":" ='"+VERSION+"' and H.center ");
					statWHERE += (CENTER.equals("*")||CENTER.equals("none")?" is not null and H.position ":"='"+CENTER+"' and H.position ");
					statWHERE += (POSITION.equals("*")||POSITION.equals("none")?" is not null and H.current_action ":"='"+POSITION+"' and H.current_action ");
					statWHERE += (LAST_ACTION.equals("*")||LAST_ACTION.equals("none")?" is not null and H.faulty ":"='"+LAST_ACTION+"' and H.faulty ");
					statWHERE += (FAULTY.equals("*")||FAULTY.equals("none")?" is not null ":"='"+FAULTY+"' ");
					statWHERE += " and D.object_id = OA.object_id and D.object_id = H.object_id and D.S = H.history_id ";
					// Complete means either that the assembly description for this object and type
					// has no sub_object_number sum at all, or that the sum for the matching
					// version equals the number of objects whose container is this one.
					if (criteriaPanel.getCompositeStatus() == CriteriaPanel.completeStatus) {
						statWHERE += " and (" +
		    					"((select sum(sub_object_number) from object_assembly_description" +
		    					" where object=OA.object and type=OA.type)" +
		    					" is null) or ((select sum(sub_object_number) from object_assembly_description" +
		    					" where object=OA.object and type=OA.type and (version is null or version=OA.version))" +
		    					" = (select count(*) from object_assembly where container_id=OA.object_id))) ";
					} else if (criteriaPanel.getCompositeStatus() == CriteriaPanel.notCompleteStatus) {
						// Not complete means that the expected sum differs from the child count,
						// or that the object has no children at all.
						statWHERE += " and (" +
						"((select sum(sub_object_number) from object_assembly_description" +
						" where object=OA.object and type=OA.type and (version is null or version=OA.version))" +
						" <> (select count(*) from object_assembly where container_id=OA.object_id)) or ((select count(*) from object_assembly where container_id=OA.object_id)=0))";
					}
					// Assembled objects have a container_id, and unassembled objects have none.
					if (criteriaPanel.getAssemblyStatus() == CriteriaPanel.assembledStatus)
						statWHERE += " and OA.container_id IS NOT NULL ";
					else if (criteriaPanel.getAssemblyStatus() == CriteriaPanel.notAssembledStatus)
						statWHERE += " and OA.container_id IS NULL ";
					selectQ = "SELECT "+statSELECT+" FROM "+statFROM+" WHERE "+statWHERE+" GROUP BY "+statGROUPBY;
				} else {

					// Container-aware variant. LH.center comes from the object itself or from its
					// outermost container, so assembled objects are counted at the container's
					// centre.
					statSELECT = " OA.object_id, LH.center ";
					statSELECT += ", OA.object";
					statSELECT += (TYPE.equals("none")?"":", OD.type_description");
					statSELECT += (VERSION.equals("none")?"":", OA.version");
					// Character 18 is where "center" starts in " OA.object_id, LH.center ,
					// OA.object...". After the alias prefixes are removed, subcolumns holds the
					// outer column names, for example "center , object, type_description,
					// version".
					String subcolumns = statSELECT.substring(18,statSELECT.length());
					subcolumns = subcolumns.replaceAll("OA.","");
					subcolumns = subcolumns.replaceAll("OD.","");
					ArrayList statSubQueries = new ArrayList();

					// LH supplies the centre. It is joined either to the object itself or to its
					// top-level container by the subqueries below.
					statFROM = "last_history LH, ";

					if ("WITHOUT".equals(PROBLEM)) {
						statFROM += "(select * from object_assembly where object_id in (select object_id from object_assembly minus select object_id from known_problem)) OA, ";
					} else if ("WITH".equals(PROBLEM)) {
						statFROM += "(select * from object_assembly where object_id in (select object_id from object_assembly intersect select object_id from known_problem)) OA, ";
					} else if ("ALL".equals(PROBLEM)) {
						statFROM += "object_assembly OA, ";
					} else { statFROM += "(select * from object_assembly where object_id in (select object_id from object_assembly intersect (select object_id from known_problem KP, problem_description PD where KP.problem_id=PD.problem_id AND PD.description='"+PROBLEM+"'))) OA, "; }

					statFROM += " object_description OD ";

					String temp = typeFilterClause(TYPE);

					statWHERE = "OA.object=OD.object AND OA.type=OD.type AND OA.version=OD.version AND OA.object"+ (OBJECT.equals("*")?" is not null and OA.type":"='"+OBJECT+"' and OA.type ");
					statWHERE += (TYPE.equals("*")||TYPE.equals("none")?" is not null and OA.version ":" LIKE '"+TYPE.replace('*','%')+"' " + temp + " and OA.version ");
					statWHERE += (VERSION.equals("*")||VERSION.equals("none")?" is not null and LH.center ":" ='"+VERSION+"' and LH.center ");
					// In this variant only the centre is filtered through LH.center.
					statWHERE += (CENTER.equals("*")||CENTER.equals("none")?" is not null":"='"+CENTER+"'");
					if (criteriaPanel.getCompositeStatus() == CriteriaPanel.completeStatus) {
						statWHERE += " and (" +
	    					"((select sum(sub_object_number) from object_assembly_description" +
	    					" where object=OA.object and type=OA.type)" +
	    					" is null) or ((select sum(sub_object_number) from object_assembly_description" +
	    					" where object=OA.object and type=OA.type and (version is null or version=OA.version))" +
	    					" = (select count(*) from object_assembly where container_id=OA.object_id))) ";
					} else if (criteriaPanel.getCompositeStatus() == CriteriaPanel.notCompleteStatus) {
						statWHERE += " and (" +
						"((select sum(sub_object_number) from object_assembly_description" +
						" where object=OA.object and type=OA.type and (version is null or version=OA.version))" +
						" <> (select count(*) from object_assembly where container_id=OA.object_id)) or ((select count(*) from object_assembly where container_id=OA.object_id)=0))";
					}
					// Unless only assembled objects are wanted, the first subquery takes
					// unassembled objects with their own LH row.
					if (! (criteriaPanel.getAssemblyStatus() == CriteriaPanel.assembledStatus)) {
						statSubQueries.add("SELECT "+statSELECT+" FROM "+statFROM+" WHERE "+statWHERE+" and LH.object_id=OA.object_id AND OA.container_id IS NULL");
					}
					// Each pass adds one container level, so that subquery i follows the chain up
					// through CONT0 to CONTi. It requires CONTi to have no container and takes LH
					// from CONTi. For example, with i=1 an object inside CONT0 inside CONT1 is
					// reported at CONT1's centre. Objects nested up to six containers deep are
					// covered. statFROM and statWHERE keep growing between passes.
					for (int i = 0; i < 6 ; i++) {
						if (i==0) {
							statFROM += ", object_assembly CONT"+i+" ";
							statWHERE += " and CONT"+i+".object_id=OA.container_id";
						} else {
							statFROM += ", object_assembly CONT"+i+" ";
							statWHERE += " and CONT"+i+".object_id=CONT"+(i-1)+".container_id";
						}
						statSubQueries.add("SELECT "+statSELECT+" FROM "+statFROM+" WHERE "+statWHERE+" and CONT"+i+".container_id is null and LH.object_id=CONT"+i+".object_id");
					}
					// UNION merges the subqueries and drops duplicate rows. Since each row carries
					// object_id, the outer count(*) counts distinct objects for each group of
					// subcolumns.
					String query = "select count(*), "+subcolumns+" FROM (";
					for (int i = 0; i < statSubQueries.size(); i++) {
						query += "("+statSubQueries.get(i).toString()+") ";
						if (i != statSubQueries.size()-1) query += "union ";
					}
					selectQ = query+") Q group by "+subcolumns;
				}

			} else if (DISPLAY_MODE.equals("IDS")) {

				// Flat IDS query: one row per object, taken from its latest history row, with the
				// same filters as flat COUNT.
				if (CENTER.equals("none")||ASSEMBLED.equals(CriteriaPanel.notAssembledStatus)){
					statSELECT = "H.object_id";
					statSELECT += ", OA.object";
					statSELECT += (TYPE.equals("none")?"":", OD.type_description");
					statSELECT += (VERSION.equals("none")?"":", OA.version");
					statSELECT += (CENTER.equals("none")?"":", H.center");
					statSELECT += (POSITION.equals("none")?"":", H.position");
					statSELECT += (LAST_ACTION.equals("none")?"":", H.current_action as Lastaction");
					statSELECT += (FAULTY.equals("none")?"":", H.faulty");
					statSELECT += ", H.sequence";

					statFROM = "(select object_id, max(history_id) S from history group by object_id) D, ";

					if ("WITHOUT".equals(PROBLEM)) {
						statFROM += "(select * from object_assembly where object_id in (select object_id from object_assembly minus select object_id from known_problem)) OA, ";
					} else if ("WITH".equals(PROBLEM)) {
						statFROM += "(select * from object_assembly where object_id in (select object_id from object_assembly intersect select object_id from known_problem)) OA, ";
					} else if ("ALL".equals(PROBLEM)) {
						statFROM += "object_assembly OA, ";
					} else { statFROM += "(select * from object_assembly where object_id in (select object_id from object_assembly intersect (select object_id from known_problem KP, problem_description PD where KP.problem_id=PD.problem_id AND PD.description='"+PROBLEM+"'))) OA, "; }

					statFROM += "history H, object_description OD ";

					statWHERE = "OA.object=OD.object AND OA.type=OD.type AND OA.version=OD.version AND OA.object"+ (OBJECT.equals("*")?" is not null and OA.type":"='"+OBJECT+"' and OA.type ");
					statWHERE += (TYPE.equals("*")||TYPE.equals("none")?" is not null and OA.version ":" LIKE '"+TYPE.replace('*','%')+"' and OA.version ");
					statWHERE += (VERSION.equals("*")||VERSION.equals("none")?" is not null and H.center ":" = '"+VERSION+"' and H.center ");
					statWHERE += (CENTER.equals("*")||CENTER.equals("none")?" is not null and H.position ":"='"+CENTER+"' and H.position ");
					statWHERE += (POSITION.equals("*")||POSITION.equals("none")?" is not null and H.current_action ":"='"+POSITION+"' and H.current_action ");
					statWHERE += (LAST_ACTION.equals("*")||LAST_ACTION.equals("none")?" is not null and H.faulty ":"='"+LAST_ACTION+"' and H.faulty ");
					statWHERE += (FAULTY.equals("*")||FAULTY.equals("none")?" is not null ":"='"+FAULTY+"' ");
					statWHERE += " and OA.object_id = H.object_id ";
					statWHERE += " and D.object_id = OA.object_id and D.object_id = H.object_id and D.S = H.history_id";
					if (criteriaPanel.getCompositeStatus() == CriteriaPanel.completeStatus) {
						statWHERE += " and (" +
								"((select sum(sub_object_number) from object_assembly_description" +
								" where object=OA.object and type=OA.type)" +
								" is null) or ((select sum(sub_object_number) from object_assembly_description" +
								" where object=OA.object and type=OA.type and (version is null or version=OA.version))" +
								" = (select count(*) from object_assembly where container_id=OA.object_id))) ";
					} else if (criteriaPanel.getCompositeStatus() == CriteriaPanel.notCompleteStatus) {
						statWHERE += " and (" +
						"((select sum(sub_object_number) from object_assembly_description" +
						" where object=OA.object and type=OA.type and (version is null or version=OA.version))" +
						" <> (select count(*) from object_assembly where container_id=OA.object_id)) or ((select count(*) from object_assembly where container_id=OA.object_id)=0))";
					}
					if (criteriaPanel.getAssemblyStatus() == CriteriaPanel.assembledStatus)
						statWHERE += " and OA.container_id IS NOT NULL ";
					else if (criteriaPanel.getAssemblyStatus() == CriteriaPanel.notAssembledStatus)
						statWHERE += " and OA.container_id IS NULL ";

					// Ordered by object and sequence, so the rows for one object stay together.
					selectQ = "SELECT "+statSELECT+" FROM "+statFROM+" WHERE "+statWHERE+" ORDER BY H.object_id, H.sequence" ;
				} else {
					// Container-aware IDS variant. It builds the same union as COUNT, but the
					// outer query lists each object_id instead of counting.
					ArrayList statSubQueries = new ArrayList();
					statSELECT = " OA.object_id, LH.center ";
					statSELECT += ", OA.object";
					statSELECT += (TYPE.equals("none")?"":", OD.type_description");
					statSELECT += (VERSION.equals("none")?"":", OA.version");
					String subcolumns = statSELECT.substring(18,statSELECT.length());
					subcolumns = subcolumns.replaceAll("OA.","");
					subcolumns = subcolumns.replaceAll("OD.","");

					statFROM = "last_history LH, ";
					if ("WITHOUT".equals(PROBLEM)) {
						statFROM += "(select * from object_assembly where object_id in (select object_id from object_assembly minus select object_id from known_problem)) OA, ";
					} else if ("WITH".equals(PROBLEM)) {
						statFROM += "(select * from object_assembly where object_id in (select object_id from object_assembly intersect select object_id from known_problem)) OA, ";
					} else if ("ALL".equals(PROBLEM)) {
						statFROM += "object_assembly OA, ";
					} else { statFROM += "(select * from object_assembly where object_id in (select object_id from object_assembly intersect (select object_id from known_problem KP, problem_description PD where KP.problem_id=PD.problem_id AND PD.description='"+PROBLEM+"'))) OA, "; }

					statFROM += " object_description OD ";
					String temp = typeFilterClause(TYPE);
					statWHERE = "OA.object=OD.object AND OA.type=OD.type AND OA.version=OD.version AND OA.object"+ (OBJECT.equals("*")?" is not null and OA.type":"='"+OBJECT+"' and OA.type ");
					statWHERE += (TYPE.equals("*")||TYPE.equals("none")?" is not null and OA.version ":" LIKE '"+TYPE.replace('*','%')+"' " + temp + " and OA.version ");
					statWHERE += (VERSION.equals("*")||VERSION.equals("none")?" is not null and LH.center ":" ='"+VERSION+"' and LH.center ");
					statWHERE += (CENTER.equals("*")||CENTER.equals("none")?" is not null":"='"+CENTER+"'");
					if (criteriaPanel.getCompositeStatus() == CriteriaPanel.completeStatus) {
						statWHERE += " and (" +
				    					"((select sum(sub_object_number) from object_assembly_description" +
				    					" where object=OA.object and type=OA.type)" +
				    					" is null) or ((select sum(sub_object_number) from object_assembly_description" +
				    					" where object=OA.object and type=OA.type and (version is null or version=OA.version))" +
				    					" = (select count(*) from object_assembly where container_id=OA.object_id))) ";
					} else if (criteriaPanel.getCompositeStatus() == CriteriaPanel.notCompleteStatus) {
						statWHERE += " and (" +
						"((select sum(sub_object_number) from object_assembly_description" +
						" where object=OA.object and type=OA.type and (version is null or version=OA.version))" +
						" <> (select count(*) from object_assembly where container_id=OA.object_id)) or ((select count(*) from object_assembly where container_id=OA.object_id)=0))";
					}
					if (! (criteriaPanel.getAssemblyStatus() == CriteriaPanel.assembledStatus)) {
						statSubQueries.add("SELECT "+statSELECT+" FROM "+statFROM+" WHERE "+statWHERE+" and LH.object_id=OA.object_id AND OA.container_id IS NULL");
					}
					for (int i = 0; i < 6 ; i++) {
						if (i==0) {
							statFROM += ", object_assembly CONT"+i+" ";
							statWHERE += " and CONT"+i+".object_id=OA.container_id";
						} else {
							statFROM += ", object_assembly CONT"+i+" ";
							statWHERE += " and CONT"+i+".object_id=CONT"+(i-1)+".container_id";
						}
						statSubQueries.add("SELECT "+statSELECT+" FROM "+statFROM+" WHERE "+statWHERE+" and CONT"+i+".container_id is null and LH.object_id=CONT"+i+".object_id");
					}
					String query = "select object_id, "+subcolumns+" FROM (";
					for (int i = 0; i < statSubQueries.size(); i++) {
						query += "("+statSubQueries.get(i).toString()+") ";
						if (i != statSubQueries.size()-1) query += "union ";
					}
					selectQ = query+") Q order by "+subcolumns;
				}

			} else {

				// for DISPLAY_MODE.HISTORY

				statSELECT = "H.object_id";
				// HISTORY mode has no D subquery, so every history row of each matching object is
				// returned, not only the latest.
				statSELECT += ", OA.object";
				statSELECT += (TYPE.equals("none")?"":", OD.type_description");
				statSELECT += (VERSION.equals("none")?"":", OA.version");
				statSELECT += (CENTER.equals("none")?"":", H.center");
				statSELECT += (POSITION.equals("none")?"":", H.position");
				statSELECT += (LAST_ACTION.equals("none")?"":", H.current_action as Lastaction");
				statSELECT += (FAULTY.equals("none")?"":", H.faulty");
				statSELECT += ", H.sequence";

				statFROM = "object_assembly OA , history H, object_description OD ";
				statWHERE = "OA.object=OD.object AND OA.type=OD.type AND OA.version=OD.version AND OA.object"+ (OBJECT.equals("*")?" is not null and OA.type":"='"+OBJECT+"' and OA.type ");
				statWHERE += (TYPE.equals("*")||TYPE.equals("none")?" is not null and OA.version ":" LIKE '"+TYPE.replace('*','%')+"' and OA.version ");
				statWHERE += (VERSION.equals("*")||VERSION.equals("none")?" is not null and H.center ":" ='"+VERSION+"' and H.center ");
				statWHERE += (CENTER.equals("*")||CENTER.equals("none")?" is not null and H.position ":"='"+CENTER+"' and H.position ");
				statWHERE += (POSITION.equals("*")||POSITION.equals("none")?" is not null and H.current_action ":"='"+POSITION+"' and H.current_action ");
				statWHERE += (LAST_ACTION.equals("*")||LAST_ACTION.equals("none")?" is not null and H.faulty ":"='"+LAST_ACTION+"' and H.faulty ");
				statWHERE += (FAULTY.equals("*")||FAULTY.equals("none")?" is not null ":"='"+FAULTY+"' ");
				statWHERE +=" and OA.object_id = H.object_id ";

				if (criteriaPanel.getCompositeStatus() == CriteriaPanel.completeStatus) {
					statWHERE += " and (" +
	    					"((select sum(sub_object_number) from object_assembly_description" +
	    					" where object=OA.object and type=OA.type)" +
	    					" is null) or ((select sum(sub_object_number) from object_assembly_description" +
	    					" where object=OA.object and type=OA.type and (version is null or version=OA.version))" +
	    					" = (select count(*) from object_assembly where container_id=OA.object_id))) ";
				} else if (criteriaPanel.getCompositeStatus() == CriteriaPanel.notCompleteStatus) {
					statWHERE += " and (" +
					"((select sum(sub_object_number) from object_assembly_description" +
					" where object=OA.object and type=OA.type and (version is null or version=OA.version))" +
					" <> (select count(*) from object_assembly where container_id=OA.object_id)) or ((select count(*) from object_assembly where container_id=OA.object_id)=0))";
				}

				if (criteriaPanel.getAssemblyStatus() == CriteriaPanel.assembledStatus)
					statWHERE += " and OA.container_id IS NOT NULL ";
				else if (criteriaPanel.getAssemblyStatus() == CriteriaPanel.notAssembledStatus)
					statWHERE += " and OA.container_id IS NULL ";

				// Rows are grouped by object and then ordered by H.sequence within each object.
				selectQ = "SELECT "+statSELECT+" FROM "+statFROM+" WHERE "+statWHERE+" ORDER BY H.object_id, H.sequence";
			}

			if (showIt) {
				// The first uppercase "FROM" starts the real FROM clause. The union variants write
				// their inner keywords in uppercase too, but the outer "FROM (" comes before them.
				int fromIndex = selectQ.indexOf("FROM");
				// the query's own last GROUP BY / ORDER BY, in either case (a subquery may hold one before it)
				String upperQ = selectQ.toUpperCase();
				int groupByIndex = Math.max(upperQ.lastIndexOf("GROUP BY"), upperQ.lastIndexOf("ORDER BY"));
				if (groupByIndex == -1) groupByIndex = selectQ.length();
				// share of all objects matched by the query, shown in the status bar
				String percentQuery = "";
				// For COUNT and IDS, the same FROM and WHERE text is counted and divided by the
				// total number of object_assembly rows, formatted with TO_CHAR. For example, PART
				// 25 and TOTAL 200 give " 12.50". Other modes pass an empty second query.
				if (DISPLAY_MODE.equals("IDS") || DISPLAY_MODE.equals("COUNT"))
					percentQuery = "select TO_CHAR(A.PART*100/B.TOTAL,'999.99') from (SELECT count(*) as PART "+selectQ.substring(fromIndex, groupByIndex)+") A, (select count(object_id) as TOTAL from object_assembly) B";
				new QueryRunner(selectQ, this, percentQuery).start();
			}
			return selectQ;
		}
	}

	/**
	 * Sets the barcode state again from the text field, builds the SQL without running it, asks
	 * for a name and appends one tab-separated line to SolmeRio.prefs3. Barcode queries are stored
	 * as "invbarcode", with the barcode replaced by BARCODEHERE and kept as a fourth field. All
	 * other queries are stored as "inventory". A cancelled or empty name writes nothing.
	 */
	private  void saveQuery(){
		barCode = barCodeText.getText();
		if (barCodeText.getText().trim().length()>0)
			barCodeWasScanned = true;
		else
			barCodeWasScanned = false;
		try {
			// Append mode keeps the queries saved earlier.
			FileWriter fw = new FileWriter(CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs3", true);
			PrintWriter pw = new PrintWriter(new BufferedWriter(fw));
			String requete = buildQuery(false);
			if (requete!=""){
				String nom = JOptionPane.showInputDialog(null, "Please enter the name of this query");
				if (nom!=null && !nom.equals("")){
					String line = "";
					if (barCodeWasScanned) {
						// Matches exactly the escaped clause that buildQuery appended, so a
						// barcode containing quotes is still found and replaced by the
						// placeholder.
						String selectQ = solmerio.browser.Common.GlobalSettings.replaceFirstLiteral(requete, "H.object_id = '"+escapeQuotes(barCode)+"'", "H.object_id = 'BARCODEHERE'");
						line = "invbarcode\t"+nom+"\t"+selectQ+"\t"+barCode;
					} else line = "inventory\t"+nom+"\t"+requete;
					pw.println(line);
				}
			}
			pw.close();
		}catch(IOException e){e.printStackTrace();}
	}

	/**
	 * Cancelling the print dialog returns without printing. Print failures are only printed to the
	 * error stream.
	 */
	private void printTable(){
		PrinterJob pj = PrinterJob.getPrinterJob();
		pj.setPrintable(table.getTable());
		if (!pj.printDialog()) return;
		try {
			pj.print();
		} catch (Exception PrintException) {
			PrintException.printStackTrace();
		}
	}

	/**
	 * Doubles each single quote so the value can sit inside a SQL string literal. For example,
	 * O'Neil becomes O''Neil. A null value is returned as null.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}

	/**
	 * "%" in LIKE also matches dots, so a wildcard pattern would reach deeper type levels. With
	 * "A.*", dotCount is 1 and the clause becomes INSTR(type,'.',1,2)=0. That excludes any type
	 * with a second dot, so "A.B" matches and "A.B.C" does not. Patterns without a dot or without
	 * "*" add nothing.
	 */
	private String typeFilterClause(String TYPE) {
		int dotCount = 0;
		for (int i = 0; i < TYPE.length(); i++) {
			if (TYPE.charAt(i)=='.') dotCount++;
		}
		if (dotCount > 0 && TYPE.indexOf("*")>=0)
			return " and INSTR(type,'.',1,"+ (dotCount+1)+")=0 ";
		else return "";
	}

	/**
	 * Also called with a null event by RunQueryAction, which is harmless because the event is
	 * never read. A blank field only clears the barcode flag. A non-blank one loads the known
	 * problems, checks that the object exists, aligns the selections and criteria with it, and
	 * switches to HISTORY display.
	 */
	public void onBarcodeEntered(ActionEvent ae) {
		barCode=barCodeText.getText();
		if (barCode.trim().length()>0)
			barCodeWasScanned = true;
		else
			barCodeWasScanned = false;
		if (barCodeWasScanned) {

			lastBarCode = barCode;

			String query = "SELECT PD.problem_id||' : '||PD.description FROM problem_description PD, known_problem KP "+
			" WHERE PD.problem_id=KP.problem_id AND KP.object_id = '"+escapeQuotes(barCode)+"' order by PD.problem_id";
          DBConnection DB = DBConnection.getConnection();
			Vector records = DB.query(query);
			// Cleared before refilling, so problems from the previous barcode disappear. The list
			// refreshes even if the barcode then turns out to be invalid.
			errVector.clear();
			for (int x = 0; x < records.size(); x++) {
				Vector x_returned = (Vector) records.get(x);
				errVector.add(x_returned.get(0));
			}
			refreshErrList();

			query = "SELECT object, type, version FROM object_assembly WHERE object_id = '"+escapeQuotes(barCode)+"'";
			records = DB.query(query);
			// Anything other than exactly one object_assembly row marks the barcode invalid. The
			// selections are then left untouched.
			if (records.size()!=1) {
				JOptionPane.showMessageDialog(parentPanel, "Invalid barcode");
				barCodeVerified = false;
				return;
			}
			Vector row = (Vector) records.elementAt(0);
			if (row.size()!=3) {
				JOptionPane.showMessageDialog(parentPanel, "Invalid barcode");
				barCodeVerified = false;
				return;
			}
			String objectName = (String)row.elementAt(0);
			String typeName = (String)row.elementAt(1);
			String versionName = (String)row.elementAt(2);
			// Selecting the version triggers actionPerformed. Because barCodeWasScanned is already
			// true, the barcode text survives.
			queryPanel.objectBox.setSelectedItem(objectName);
			queryPanel.typeBox.setSelectedItem(queryPanel.getCompleteType(objectName, typeName));
			queryPanel.versionBox.setSelectedItem(versionName);
			// If the container lookup yields DBConnection.EMPTY, the object is treated as
			// unassembled. Otherwise it is treated as assembled. Either way the assembly filter
			// then matches this object.
			if (DB.queryOneWord("select container_id from object_assembly where object_id='"+escapeQuotes(barCode)+"'") == DBConnection.EMPTY)
				criteriaPanel.setAssemblyStatus(CriteriaPanel.notAssembledStatus);
			else
				criteriaPanel.setAssemblyStatus(CriteriaPanel.assembledStatus);

			// Uses the same complete and incomplete conditions that buildQuery applies. The
			// composite filter set from the result therefore keeps this object in the next query.
			String compCheck = DB.queryOneWord("select case " +
					" when (((select sum(sub_object_number) from object_assembly_description " +
       			"       where object=OA.object and type=OA.type and (version is null or version=OA.version)) " +
       			" = (select count(*) from object_assembly where container_id=OA.object_id)) or " +
       			" ((select sum(sub_object_number) from object_assembly_description " +
       			"   where object=OA.object and type=OA.type) is null)) " +
       			" then 'complete' " +
       			" else 'incomplete' " +
       			" end from object_assembly OA " +
       			" where OA.object_id='"+escapeQuotes(barCode)+"'");
		if (compCheck.equals("complete"))
			criteriaPanel.setCompositeStatus(CriteriaPanel.completeStatus);
		else
			criteriaPanel.setCompositeStatus(CriteriaPanel.notCompleteStatus);

			barCodeVerified = true;
			// HISTORY mode makes the next run show this object's history rows.
			criteriaPanel.setDisplayMode("HISTORY");
		}
	}

	/**
	 * Reads one barcode from the configured serial port and, if it matches exactly one object,
	 * copies it into the text field and aligns the selections. Unlike onBarcodeEntered, it does
	 * not load known problems or set any criteria. An invalid code shows a message but leaves
	 * barCodeWasScanned true.
	 */
	public void onScanBarcode(ActionEvent ae){
		System.out.println("Read Bar Code");

		BarcodeReader barcoderead = new BarcodeReader(CenterPrefs.SERIALPORT);
		if (! barcoderead.isPortOK()) {
			JOptionPane.showMessageDialog(this, "Can't open serial port "+CenterPrefs.SERIALPORT
					+"\nPlease, go to the preferences panel and check that it is correct.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		barCode = barcoderead.read();
		// The port is closed after a single read, and each scan opens it again.
		barcoderead.close();

		// An empty read clears the barcode flag, so the next query uses the criteria branches.
		if (barCode.length()>0)
			barCodeWasScanned = true;
		else
			barCodeWasScanned = false;
		if (barCodeWasScanned) {
			String query = "SELECT object, type, version FROM object_assembly WHERE object_id = '"+escapeQuotes(barCode)+"'";

          DBConnection DB = DBConnection.getConnection();
			Vector records = DB.query(query);

			if (records.size()==1) {
				Vector row = (Vector) records.elementAt(0);
				if (row.size()==3) {
					String objectName = (String)row.elementAt(0);
					String typeName = (String)row.elementAt(1);
					String versionName = (String)row.elementAt(2);
					// The text is filled only for a valid code, so RunQueryAction's later check of
					// the field sees either this code or whatever was there before.
					barCodeText.setText(barCode);
					queryPanel.objectBox.setSelectedItem(objectName);
					queryPanel.typeBox.setSelectedItem(queryPanel.getCompleteType(objectName, typeName));
					queryPanel.versionBox.setSelectedItem(versionName);
				} else JOptionPane.showMessageDialog(parentPanel, "Invalid barcode");
			} else JOptionPane.showMessageDialog(parentPanel, "Invalid barcode");
			if (barCode!=null) lastBarCode = barCode;
		}
	}

	/**
	 * Binds each toolbar button to one of the Function classes below and enables all five.
	 */
	public void configureToolbar( BBToolbar toolbar ) {
		toolbar.gotosafemode();
		toolbar.setFunction(toolbar.RUNQUERYBUTTON, new RunQueryAction());
		toolbar.setFunction(toolbar.ADDBOOKMARKBUTTON, new SaveQueryAction());
		toolbar.setFunction(toolbar.SCANBARCODEBUTTON, new ScanBarcodeAction());
		toolbar.setFunction(toolbar.SAVEBUTTON, new ExportTableAction());
		toolbar.setFunction(toolbar.PRINTGRAPHBUTTON, new PrintTableAction());
		toolbar.enableButton(toolbar.RUNQUERYBUTTON);
		toolbar.enableButton(toolbar.ADDBOOKMARKBUTTON);
		toolbar.enableButton(toolbar.SCANBARCODEBUTTON);
		toolbar.enableButton(toolbar.SAVEBUTTON);
		toolbar.enableButton(toolbar.PRINTGRAPHBUTTON);
	}


	/**
	 * A non-blank field is validated again through onBarcodeEntered, and the query runs only if it
	 * was verified. A blank field clears the barcode flag, so the criteria branches are used.
	 * buildQuery reads the flag before it returns, so clearing the flag afterwards does not affect
	 * the query already started.
	 */
	public class RunQueryAction implements Function {
		public void run(){
			boolean valid = true;

			if (barCodeText.getText().trim().length()>0){
				InventoryPanel.this.onBarcodeEntered((ActionEvent)null);
				valid = barCodeVerified;
			}
			else
				barCodeWasScanned = false;
			if(valid) {
				InventoryPanel.this.buildQuery(true);
				barCodeWasScanned = false;
			}
		}
	}

	public class SaveQueryAction implements Function {
		public void run(){ InventoryPanel.this.saveQuery(); }
	}

	public class ScanBarcodeAction implements Function {
		public void run(){ InventoryPanel.this.onScanBarcode((ActionEvent)null); }
	}

	public class ExportTableAction implements Function {
		public void run(){
			// Hands the table's current data to GlobalSettings.exportData under the name
			// InventoryTable.
			GlobalSettings.exportData(table.getData(), parentPanel, "InventoryTable");
		}
	}



	public class PrintTableAction implements Function {
		public void run(){ InventoryPanel.this.printTable(); }
	}


	/**
	 * Runs one query off the event thread, guarded by the shared GlobalSettings.queryRunning flag.
	 * sql fills the table. sql2, if not empty, is the percentage query whose answer goes into the
	 * status message.
	 */
	class QueryRunner extends Thread {
		String sql;
		String sql2;
		JPanel parent;

		public void run()
		{
			// only one query may run at a time
			if (GlobalSettings.queryRunning) {
				javax.swing.JOptionPane.showMessageDialog(parent, "Another Query is already running...this query won't be processed");
				return;
			}
			// Set before any work starts and always released in the finally block below, even if
			// the query throws.
			GlobalSettings.queryRunning=true;

			String x = "";
			buttonBarPanel.logStatus("processing query ...");
			GlobalSettings.setWaitCursor(true);
			// Replaced by the percentage message only when sql2 succeeds. Otherwise the status
			// simply returns to "ready".
			String message = "ready";
			try {

			DBConnection DB = DBConnection.getConnection();
			final Vector records = DB.queryWithNames(sql);
			// Row 0 of queryWithNames holds the column names. It is removed next, so records holds
			// only data rows.
			final Vector colName= (Vector) records.elementAt(0);
			table.setColumnNames(colName);
			records.remove(0);
			// Reset to -1 until the new renderer is installed, so new rows are never coloured
			// using the previous result's column index.
			faultyFieldIndex[0] = -1;
			// The table updates run on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					table.setResultVector(records);
					table.repaintPanel();
					JTable tbl = table.getTable();
					// indexOf returns -1 when the result has no FAULTY column, which turns off
					// highlighting.
					faultyFieldIndex[0] = colName.indexOf("FAULTY");
					tbl.setDefaultRenderer(Object.class, new FaultyRowRenderer());
				}
			});

			// The two-argument constructor leaves sql2 empty, so barcode queries skip the
			// percentage step.
			if (!sql2.equals("")){
				x = DB.queryOneWord(sql2);
				message = "ready (selected "+x+"% of objects)";
			}
			} finally {
			GlobalSettings.queryRunning=false;
			buttonBarPanel.logStatus(message);
			GlobalSettings.setWaitCursor(false);
			}

		}
		/**
		 * Used for barcode history queries, which have no percentage query.
		 */
		QueryRunner(String sql,JPanel parent) {
			this.sql = sql;
			this.parent = parent;
			sql2="";
		}

		/**
		 * Used by the criteria branches. s is the percentage query, or "" for HISTORY mode.
		 */
		QueryRunner(String sql,JPanel parnt, String s) {
			this.sql = sql;
			parent = parnt;
			sql2= s;
		}
	}

	/**
	 * Colours a whole row according to its FAULTY cell. A selected faulty row gets red bold text,
	 * and an unselected one gets a red background with black text. Any other value resets the
	 * colours to null, because DefaultTableCellRenderer reuses one component for every cell and
	 * would otherwise carry colours into later cells.
	 */
	public class FaultyRowRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent (JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row , column);
			// Without a FAULTY column, cells keep the default look.
			if (faultyFieldIndex[0] == -1) return cell;
			// The FAULTY value is read from the model, so every cell in the row gets the same
			// colouring.
			String faulty = table.getModel().getValueAt(row, faultyFieldIndex[0]).toString();
			if (isSelected){
				if (faulty.equals("faulty")) {
					setForeground(Color.red);
					Font font = cell.getFont();
					setFont(new Font(font.getFontName(), Font.BOLD, font.getSize()));
				} else setForeground(null);
			} else {
				if (faulty.equals("faulty")) {
					setBackground(java.awt.Color.red);
					setForeground(java.awt.Color.black);
				} else {
					setBackground (null);
					setForeground(null);
				}
			}
			return cell;
		}

	}


}
