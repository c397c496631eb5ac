/*
 * A Swing form that records one free-text SPECIAL result for an object identified by barcode. A
 * barcode, typed and confirmed with Enter or read from the serial reader, goes through
 * lookupObject, which fills the read-only object fields and the quality-flag list; on success the
 * inputs are enabled, the date is stamped and the toolbar is rebound so its update button is
 * enabled. The toolbar's save function validates the form, writes an XML file under the working
 * directory, passes it to TBXMLresult.processAFile, deletes it and clears the form. The fields
 * objectLoaded, loadedBarcode and toolbar carry state between these steps, and bindToolbar must
 * have been given a toolbar before any barcode is entered or the form is cleared, because both
 * paths call bindToolbar(toolbar).
 */
package solmerio.browser.Components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import solmerio.browser.Common.BarcodeReader;
import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.Function;
import solmerio.browser.Common.GlobalSettings;
import solmerio.db.connect.DBConnection;
import solmerio.tbench.util.TBXMLresult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Special results panel.
 */
public class SpecialResultsPanel extends JPanel implements FocusListener{
	
	/**
	 * Set only by bindToolbar; onBarcodeEntered and clearForm pass this same reference back into
	 * bindToolbar.
	 */
	BBToolbar toolbar;
	/**
	 * bindToolbar copies this value into GlobalSettings.initialized every time it runs.
	 */
	boolean toolbarLocked = false;
	/**
	 * Labels on the Special Results panel.
	 */
	private JLabel
		barcodeLabel = new JLabel("Object Barcode:"),
		objectLabel = new JLabel("Object:"),
		objectTypeLabel = new JLabel("Object Type:"),
		objectVersionLabel = new JLabel("Object Version:"),
		dateLabel = new JLabel("Date:"),
		operatorLabel = new JLabel("Operator:"),
		toolIdLabel = new JLabel("Tool ID:"),
		resultsLabel = new JLabel("Results (mandatory):"),
		qualityFlagLabel = new JLabel("Quality flag:"),
		statusLabel = new JLabel("Status:"),
		commentLabel = new JLabel("Comment:");
		
	/**
	 * Textfields on the Special Results panel.
	 */
	private JTextField
		barcodeField = new JTextField(20),
		objectField = new JTextField(10),
		objectTypeField = new JTextField(10),
		objectVersionField = new JTextField(3),
		dateField = new JTextField(19),
		operatorField = new JTextField(20),
		resultsField = new JTextField(50),
		commentField = new JTextField(20);
	
	/**
	 * The tool and status lists are filled once from the database in buildUi, while the
	 * quality-flag list is rebuilt for each looked-up object.
	 */
	private JComboBox
		toolIdCombo = new JComboBox(),
		qualityFlagCombo = new JComboBox(),
		statusCombo = new JComboBox();
	
	//Zoom button
	private JButton zoomButton = new JButton();
	
	/**
	 * Gives the timestamp written into dateField when an object loads, for example "2000-01-31
	 * 14:05:09".
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
	/**
	 * Decides whether bindToolbar enables the update button; it is set true after a successful
	 * lookup and false by clearForm.
	 */
	private boolean objectLoaded = false;
	// Barcode of the object whose data currently fills the form.
	private String loadedBarcode = "";
	
	/**
	 * Holds the four row panels stacked vertically with no gap between them.
	 */
	private JPanel contentPanel = new JPanel();
	
	/**
	 * A modal zoom editor that buildUi builds once and that openZoomDialog reuses.
	 */
	private final JDialog resultsDialog = new JDialog();
	//Zoom dialog
	private final JTextArea resultsArea = new JTextArea(70,3);
	/**
	 * buildUi replaces this button with a new one, and the apply listener is attached to that
	 * replacement.
	 */
	private JButton applyButton = new JButton("Apply changes");
	
	/**
	 * lookupObject returns 0 when the object loaded, -1 for a blank or unknown barcode (it has
	 * already reported the unknown case), and -2 while the object is shipping; on -1 nothing
	 * further happens here.
	 */
	private void onBarcodeEntered(){
		int lookupResult = lookupObject(barcodeField.getText());
		if (lookupResult==0){ // Everything is OK
			setInputsEnabled(true);
			dateField.setText(dateFormat.format(new Date()));
			// The barcode is captured at load time, so saveResults names its file after the loaded
			// object even if the barcode field is edited afterwards.
			loadedBarcode = barcodeField.getText();
			objectLoaded = true;
			bindToolbar(toolbar);
		} else if (lookupResult==-2){
			showError("Object "+barcodeField.getText()+" is currently in a transfer,\n" +
			"and no action can be performed on it.\n" +
			"Try again when the transfer will be closed");
		}
	}
	
	private void openZoomDialog(){
		// resultsField keeps line breaks as the two characters backslash and n; here they become
		// real newlines for multi-line editing, so a field holding a\nb shows as two lines.
		String text = new String(resultsField.getText()).replace("\\n",Matcher.quoteReplacement("\n"));
    	resultsArea.setText(text);
    	resultsDialog.setVisible(true);
	}
	
	private void applyZoomText(){
		String s = resultsArea.getText();
		// This is only a warning and the text is still applied; validateForm rejects an over-long
		// field at save time.
		if(s.length()>4000) 
			showWarning("The text exceeds 4000 characters: it won't be possible to store it in the database.");
		// Newlines are turned back into backslash-n, which adds one character per line break, so
		// 3999 characters with two newlines pass this check but become 4001 in the field and fail
		// validation.
		s = s.replace(Matcher.quoteReplacement("\n"), "\\n");
		resultsField.setText(s);
		resultsDialog.dispose();
	}

	@Override
	public void focusGained(FocusEvent e) {
	}
	
	@Override
	public void focusLost(FocusEvent e) {
		//do nothing	
	}
	
	/**
	 * Building the UI queries the database for tools and statuses, so a connection must be
	 * available at construction.
	 */
	public SpecialResultsPanel(){
		buildUi();
	}

	private void readBarcode() {
		System.out.println("Read Bar Code");
		// The reader is opened on the configured port for each read and closed right after it.
		BarcodeReader reader = new BarcodeReader(CenterPrefs.SERIALPORT);
		if(!reader.isPortOK()){
			JOptionPane.showMessageDialog(this,
					"Can't open serial port "+CenterPrefs.SERIALPORT+"\n"+
					"Please, go to the preferences panel and check that it is correct.",
					"Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		String read = reader.read();
		reader.close();
		// Only a non-empty read replaces the barcode field and triggers the lookup.
		if(read.length()>0){
			barcodeField.setText(read);
			this.onBarcodeEntered();
		}
	}

	private void buildUi() {
		setLayout(new BorderLayout());
		VerticalFlowLayout cpLayout = new VerticalFlowLayout();
		cpLayout.setVgap(0);
		contentPanel.setLayout(cpLayout);
		
		objectField.setEditable(false);
		objectTypeField.setEditable(false);
		objectVersionField.setEditable(false);

		//Focus order
		barcodeField.setNextFocusableComponent(dateField);
		// Tab order runs barcode, date, operator, tool, results, quality flag, status, comment and
		// back to barcode, skipping the read-only object fields.
		dateField.setNextFocusableComponent(operatorField);
		operatorField.setNextFocusableComponent(toolIdCombo);
		toolIdCombo.setNextFocusableComponent(resultsField);
		resultsField.setNextFocusableComponent(qualityFlagCombo);
		qualityFlagCombo.setNextFocusableComponent(statusCombo);
		statusCombo.setNextFocusableComponent(commentField);
		commentField.setNextFocusableComponent(barcodeField);
		
		// These lists are filled before the panels are laid out, so the combos already hold the
		// preferred tool and the "reference" status.
		loadTools();
		loadStatuses();

		JPanel objectPanel = new JPanel();
		objectPanel.add(barcodeLabel);
		objectPanel.add(barcodeField);
		objectPanel.add(objectLabel);
		objectPanel.add(objectField);
		objectPanel.add(objectTypeLabel);
		objectPanel.add(objectTypeField);
		objectPanel.add(objectVersionLabel);
		objectPanel.add(objectVersionField);
		Border objectBorder = BorderFactory.createEtchedBorder(Color.white, new Color(149,150,149));
		objectPanel.setBorder(new TitledBorder(objectBorder,"Object"));
			
		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout());
		datePanel.add(dateLabel);
		datePanel.add(dateField);
		datePanel.add(operatorLabel);
		datePanel.add(operatorField);
		datePanel.add(toolIdLabel);
		datePanel.add(toolIdCombo);
		
		//Zoom dialog
		resultsDialog.setModal(true);
		resultsDialog.setLocationRelativeTo(null); 
		resultsDialog.setLayout(new BorderLayout());
		JScrollPane scroll = new JScrollPane(resultsArea,
				               ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
		               ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		resultsDialog.add(scroll,BorderLayout.CENTER);
		applyButton = new JButton("Apply changes");
		resultsDialog.add(applyButton,BorderLayout.SOUTH);
		
		// The dialog is sized from the first screen: width is 40% of (screen width minus 200) and
		// height is 30% of the screen height, so 1920x1080 gives 688x324.
		GraphicsDevice[] gs = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		double w = gs[0].getDisplayMode().getWidth()-200;
		double h = gs[0].getDisplayMode().getHeight();
		resultsDialog.setPreferredSize(new Dimension((int)(w*0.4), (int)(h*0.3)));
		resultsDialog.pack();
		resultsDialog.validate();
		resultsDialog.setVisible(false); //Make it visible only when zoom button is pushed
		
		JPanel resultsPanel = new JPanel();
		resultsPanel.add(resultsLabel);
		resultsPanel.add(resultsField);
		// The icon is loaded through the system class loader from the classpath.
		zoomButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/Zoom.png")));
		zoomButton.setToolTipText("Zoom on the field Results");
		zoomButton.setPreferredSize(new Dimension(22,22));
		resultsPanel.add(zoomButton);
		
		JPanel resultParameters = new JPanel();
		resultParameters.add(qualityFlagLabel);
		resultParameters.add(qualityFlagCombo);
		resultParameters.add(statusLabel);
		resultParameters.add(statusCombo);
		resultParameters.add(commentLabel);
		resultParameters.add(commentField);

		contentPanel.add(objectPanel);
		contentPanel.add(datePanel);
		contentPanel.add(resultsPanel);
		contentPanel.add(resultParameters);
		add(contentPanel, BorderLayout.NORTH);
		
		barcodeField.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				onBarcodeEntered();
			}
		});
		
		// The panel's own focus handlers are empty, so this listener has no effect.
		barcodeField.addFocusListener(this);
		applyButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				applyZoomText();
			}
		});
		zoomButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				openZoomDialog();
			}
		});
		// Every input except the barcode field stays disabled until an object has been loaded.
		setInputsEnabled(false);
	}

	/**
	 * The barcode field and the read-only object fields are left out, so a new barcode can always
	 * be entered.
	 */
	private void setInputsEnabled(boolean val) {
		resultsField.setEnabled(val);
		zoomButton.setEnabled(val);
		qualityFlagCombo.setEnabled(val);
		statusCombo.setEnabled(val);
		commentField.setEnabled(val);
		operatorField.setEnabled(val);
		toolIdCombo.setEnabled(val);
		dateField.setEnabled(val);
	}

	/**
	 * Runs after a successful save; the quality-flag list is kept but disabled, and loadedBarcode
	 * keeps its old value until the next lookup.
	 */
	private void clearForm() {
		resultsField.setText("");
		resultsArea.setText("");
		commentField.setText("");
		operatorField.setText("");
		dateField.setText("");
		barcodeField.setText("");
		objectField.setText("");
		objectTypeField.setText("");
		objectVersionField.setText("");
		statusCombo.setSelectedItem("reference");
		setInputsEnabled(false);
		objectLoaded = false;
		// objectLoaded is cleared first, so rebinding does not enable the update button.
		bindToolbar(this.toolbar);
		barcodeField.requestFocus();
	}
	
	private void showError(String err){
		JOptionPane.showMessageDialog(this,
				err,
				"Error",
				JOptionPane.ERROR_MESSAGE);
	}

	private void showWarning(String warn){
		JOptionPane.showMessageDialog(this,
			warn,
			"Warning",
			JOptionPane.WARNING_MESSAGE);

	}

	/**
	 * Gathers every failed check into a single message; the tool-mismatch question is asked even
	 * when other checks have already failed.
	 */
	private boolean validateForm() {
		String errorMsg = "";
		boolean flag = true;
		if (resultsField.getText().trim().equals("")) {
			flag = false;
			errorMsg += "- The result field is empty\n";
		}
		// The blank first item added by loadDiagnostics counts as no flag selected.
		if (qualityFlagCombo.getSelectedItem().toString().equals("")) {
			flag = false;
			errorMsg += "- You did not select a quality flag\n";
		}
		if (resultsField.getText().length()>4000){
			flag = false;
			errorMsg += "-The result field text exceeds 4000 characters";
		}
		if (!toolIdCombo.getSelectedItem().toString().equals(CenterPrefs.TOOL)){
			//The combobox doesn't match the preferences parameter.
			int answer = JOptionPane.showConfirmDialog(this,"The tool ID you selected does not match\n"+
			"the one set in your preferences.\n"+
			"Do you want to continue?",
			"Tool ID mismatch",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE);
			// 1 is JOptionPane.NO_OPTION, which aborts without showing the error list; closing the
			// dialog returns -1 and validation carries on.
			if(answer==1) return false;
		}

		if (!flag) {
			JOptionPane.showMessageDialog(this,
				"The following error(s) occurred:\n\n" + errorMsg,
				"Error",
				JOptionPane.ERROR_MESSAGE);
		}
		return flag;
	}
	
	//XML related
	/**
	 * @param action name of the action
	 * @param object name of the object
	 * @return the input id for the action and object
	 */
	private String queryInputId(String action, String object){
		// Both values are escaped with sqlLiteral before being placed in the query, and the result
		// becomes the input_id attribute in the saved XML.
		return DBConnection.getConnection().queryOneWord(
		"select input_id from action_input_description where action='"+sqlLiteral(action)+"' and object='"+sqlLiteral(object)+"'");
	}

	/**
	 * @param value text to be placed inside an SQL string literal
	 * @return the text with its single quotes doubled
	 */
	private static String sqlLiteral(String value){
		// Doubling quotes keeps a value inside its SQL literal, so O'Brien becomes O''Brien; null
		// passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
	
		
	//XML related
	/**
	 * @return The code of the selected quality flag, without the enclosing colons.
	 */
	private String selectedQualityCode(){
		// Items have the form ":code: - diagnostic", so ":A3: - good" yields "A3"; a non-blank
		// item must be selected, which validateForm ensures before saveResults gets here.
		String s = qualityFlagCombo.getSelectedItem().toString();
		return s.substring(1,s.indexOf(":",1));
	}
	
	//XML related
	private String queryToolId(String toolId){
		// Looks up the tool_id stored for the given tool name, escaping the name first.
		return DBConnection.getConnection().queryOneWord(
		"select tool_id from tool_description where tool='" +sqlLiteral(toolId)+ "'");
	}
	
	//XML related
	//SaveResultsFunction related
	private void saveResults(){
		// Nothing is written unless validation passes; otherwise a second, generic error is shown.
		if (validateForm()) {

			try {
				// mkdir creates only the final "results" directory, so WORKING_DIR itself must
				// already exist.
				File resultsDir = new File(CenterPrefs.WORKING_DIR +
					File.separator + "results");
				if (!resultsDir.exists()) {
					resultsDir.mkdir();
				}

				// append is false, so a file left over for the same barcode is overwritten;
				// barcode 12345 gives 12345special.xml.
				FileWriter outStream = new FileWriter(resultsDir.toString()+
					File.separator+loadedBarcode+"special.xml",
					false);
				PrintWriter file = new PrintWriter(new BufferedWriter(outStream));
		
				file.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				file.println(
					"<DBFile xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"SolmeRio.xsd\">");
				file.println("<unit>");
				file.println("<object id=\"" + loadedBarcode +
					"\"/>");
				file.println("<composite>");
				// The SPECIAL action is nested inside a FREEACTION composite, and each description
				// gets its own input id looked up for the object name.
				file.println("<action_description input_id=\"" +
					queryInputId("FREEACTION",objectField.getText()) +
					"\" name=\"FREEACTION\" object_name=\"" +
					objectField.getText() + "\" version=\"1\"/>");
				file.println("<action>");
				file.println("<action_description input_id=\"" + 
					queryInputId("SPECIAL",objectField.getText()) +
					"\" name=\"SPECIAL\" object_name=\"" + objectField.getText() + "\" version=\"1\"/>");
				file.println("<result name=\"tool_id\" value=\"" + toolIdCombo.getSelectedItem().toString() + "\"/>");
				file.println("<result name=\"tdate\" value=\"" + dateField.getText() + "\"/>");
				file.println("<result name=\"operator\" value=\"" +  operatorField.getText() + "\"/>");
				//escape
				file.println("<result name=\"special\" value=\"" +  GlobalSettings.escapeXml(resultsField.getText()) + "\"/>");
				//The quality_code is enclosed within colons
				file.println("<result name=\"SPECIAL_val\" value=\":"+ selectedQualityCode() + ":\"/>");
				file.println("<result name=\"status\" value=\"" +  statusCombo.getSelectedItem().toString() + "\"/>");
				file.println("<result name=\"tcomment\" value=\"" + GlobalSettings.escapeXml(commentField.getText()) + "\"/>");
				file.println("</action>"); //SPECIAL
				file.println("</composite>");
				
				file.println("</unit>");
				file.println("</DBFile>");

				// The writer is closed before processing so the buffered XML is flushed to disk.
				file.close();
			} catch (IOException e) {
				// The save stops here, leaving the form filled so the user can retry.
				showError("File input/output problems. The data was not processed");
				return;
			}
			// The file is processed from the same path it was written to, then deleted, so
			// results/ does not keep it after a save.
			new TBXMLresult().processAFile(new File(CenterPrefs.WORKING_DIR+
					File.separator+"results"+File.separator+loadedBarcode+"special.xml"));
			//delete the file
			new File(CenterPrefs.WORKING_DIR +
					File.separator + "results"+File.separator+ loadedBarcode+"special.xml").delete();
			//Clear the fields and set the focus back on the barcodeField
			clearForm();
		}
		else
			showError("Some data in the interface is not valid.\n"+
					"Please fill all fields with valid data and retry.");
	}


	private int lookupObject(String barcode) {

		// A blank barcode returns -1 without any message.
		if (barcode.trim().length()==0) return -1; //No barcode value in the field.
		//Quote the barcode for use inside SQL string literals.
		String quotedBarcode = barcode.replace("'", "''");
		//Check the history table to see if an action is in progress.
		DBConnection conn = DBConnection.getConnection();
		// Takes the position of the object's history row with the highest sequence; "shipping" in
		// any letter case blocks the load.
		String position = conn.queryOneWord("select position from (select position, row_number() over (order by sequence desc) "
				+ "as rank from history where object_id='"+quotedBarcode+"') where rank<2");
		if(position.equalsIgnoreCase("shipping")){
			return -2; 
		}
		//no transfer process is in progress.
		String sqlStatement = "Select OA.object, OA.type, OA.version, H.position from object_assembly OA, " +
						"(select object_id, max(history_id) S from history group by object_id) D, history H ";
        // Object details are joined with the object's history row having the highest history_id,
        // and that row's position is passed on.
        sqlStatement +=  "where OA.object_id='" + quotedBarcode + "' and D.object_id=OA.object_id and D.object_id=H.object_id " +
						"and D.S=H.history_id";
		Vector results = conn.query(sqlStatement);
		// An unknown barcode leaves the object fields unchanged.
		if (results.size() == 0) {
			showError("Invalid barcode.");
			return -1;
		}
		Vector row = (Vector)results.get(0);
		objectField.setText((String)row.get(0));
        objectTypeField.setText((String)row.get(1));
        objectVersionField.setText((String)row.get(2));
        String pos = (String)row.get(3);
		// Rebuilds the quality-flag list for the newly loaded object.
		loadDiagnostics(objectField.getText(),pos);
		return 0;
	}

	private void loadTools() {
		Vector results
		= DBConnection.getConnection().queryOneColumn("select tool_id from tool_description");
		for (int count = 0; count < results.size(); count++) {
			toolIdCombo.addItem((String)results.get(count));
		}
		// Preselects the preferred tool; validateForm asks for confirmation when a different tool
		// is chosen.
		toolIdCombo.setSelectedItem(CenterPrefs.TOOL);
	}

	private void loadStatuses() {
		Vector results
		= DBConnection.getConnection().queryOneColumn("select status from status_tbl");
		for (int count = 0; count < results.size(); count++) {
			statusCombo.addItem((String)results.get(count));
		}
		// "reference" is the default status, and clearForm restores it.
		statusCombo.setSelectedItem("reference");
	}

	private void loadDiagnostics(String objectName,String pos) {
		// The list is rebuilt on each lookup, with the blank item first and selected so the user
		// must pick a flag.
		qualityFlagCombo.removeAllItems();
		int selected = 0;
		String select = "Select code, diagnostic from diagnostic_description where action='SPECIAL' and object='"+sqlLiteral(objectName)+"'";
		Vector results = DBConnection.getConnection().query(select);
		qualityFlagCombo.addItem("");
		for (int count = 0; count < results.size(); count++) {

			String code = (String)((Vector)results.get(count)).get(0);
			String diagnostic = (String)((Vector)results.get(count)).get(1);
			qualityFlagCombo.addItem(":" + code + ": - " + diagnostic);
		}
		qualityFlagCombo.setSelectedIndex(selected);
	}
	
	/**
	 * Rebinding resets the toolbar with gotosafemode, installs this panel's save and scan
	 * functions, always enables scanning, and enables saving only when an object is loaded.
	 */
	public void bindToolbar(BBToolbar tb) {
		tb.gotosafemode();
        this.toolbar = tb;
        tb.setFunction(tb.UPDATEDBBUTTON, new SaveResultsFunction());
        tb.setFunction(tb.SCANBARCODEBUTTON, new ReadBarcodeFunction());
        tb.enableButton(tb.SCANBARCODEBUTTON); //this is always enabled.
        if(objectLoaded) tb.enableButton(tb.UPDATEDBBUTTON);
        GlobalSettings.initialized = toolbarLocked; //override any eventual previous locking
    }
	
	//Read barcode
	public class ReadBarcodeFunction implements Function {
		public void run() {readBarcode();}
	}
	
	//Save results
	public class SaveResultsFunction implements Function {
		public void run() {saveResults();}
	}
}
