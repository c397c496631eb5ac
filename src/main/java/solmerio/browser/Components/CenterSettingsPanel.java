/*
 * Shows and edits preference values held in static fields of CenterPrefs and GlobalSettings as a
 * Swing panel. The constructor keeps the database connection only if it is open, then buildLayout
 * places labelled rows in a three-column GridBagLayout and wires each button, the combo and the
 * SMTP field to a handler. Each choose method opens a modal OK/Cancel dialog. On OK it writes the
 * static fields, and for center, tool and working directory it also notifies the BrowserFrame.
 * Most handlers then call refreshFields, which rewrites every displayed value from the static
 * fields, so the text fields are a view of shared state rather than its store.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.GlobalSettings;
import solmerio.db.connect.DBConnection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class CenterSettingsPanel extends JPanel 
{
	/**
	 * Holds the passed connection only when it was non-null and open, otherwise stays null;
	 * buildLayout and every database-backed chooser test this field, not the constructor argument.
	 */
	private DBConnection connection = null;
	private boolean connected = false;
	/**
	 * Receives centerChanged, toolChanged or workingDirChanged right after the matching choice is
	 * confirmed; the other choices update the static fields without notifying it.
	 */
	private BrowserFrame listener;

	//some fields
	private JLabel		centerLabel		    = new JLabel("Center: ");
	/**
	 * Initial texts are read from the static prefs once at construction; afterwards only
	 * refreshFields changes them.
	 */
	private JTextField	centerField			= new JTextField(CenterPrefs.CENTER);
	private JButton		centerListButton	= new JButton("List");

	private JLabel		toolLabel			= new JLabel("Tool: ");
	private JTextField	toolField			= new JTextField(CenterPrefs.TOOL);
	private JButton		toolListButton		= new JButton("List");

	private JLabel		workingDirLabel		= new JLabel("Working dir: ");
	private JTextField	workingDirField		= new JTextField(CenterPrefs.WORKING_DIRABS);
	private JButton		chooseDirButton		= new JButton("Choose");

	private JLabel        		transferTypeLabel     = new JLabel("Transfer Type: ");
	private JTextField    		transferTypeField     = new JTextField(CenterPrefs.TRANSFERTYPE);
	private JButton        		transferTypeListButton  = new JButton("List");

	private JLabel        		defaultObjectLabel     = new JLabel("Default object: ");
	/**
	 * Composite display text that the panel never reads back, so typing here changes nothing; only
	 * the Change dialog updates the three GlobalSettings values.
	 */
	private JTextField    		defaultObjectField     = new JTextField(GlobalSettings.defaultObject+" type "+GlobalSettings.defaultObjectType+" version "+ GlobalSettings.defaultVersion);
	private JButton        		changeObjectButton     = new JButton("Change");

	private JLabel       		 defaultActionLabel     = new JLabel("Default action: ");
    private JTextField   		 defaultActionField     = new JTextField(GlobalSettings.defaultAction+" version "+ GlobalSettings.defaultActionVersion);
    
    private JLabel       		 defaultOutputLabel     = new JLabel("Default output: ");
    private JTextField   		 defaultOutputField     = new JTextField(GlobalSettings.defaultOutput+" status "+ GlobalSettings.REFERENCE_TYPE);
    
	private JButton       		 changeActionButton     = new JButton("Change");

	private JLabel       		 scannerLabel    	 = new JLabel("Scanner settings: ");
	private JTextField   		 scannerField     	 = new JTextField("Port: "+CenterPrefs.SERIALPORT+"   Speed: "+CenterPrefs.BAUDRATE + " bps");
	private JButton       		changeScannerButton     = new JButton("Change");
	/**
	 * Every entry ends in " bps" because chooseScannerSettings cuts the text at that suffix to
	 * store the bare number; an entry without it would make indexOf return -1 and substring throw.
	 */
	private JComboBox     		 baudRateCombo;

	/**
	 * Created once in the constructor and reused by every scanner dialog, so text typed before a
	 * Cancel is still shown the next time the dialog opens.
	 */
	private JTextField    		 serialPortField;

	private JLabel				smtpHostLabel		= new JLabel("SMTP Host: ");
	private JTextField			smtpHostField		= new JTextField(CenterPrefs.SMTP_HOST);

	private JLabel				startingDbLabel		= new JLabel("Starting DB: ");
	/**
	 * Offers a fixed set of three names; each action event on it stores the selected name in
	 * CenterPrefs.STARTING_DB.
	 */
	private JComboBox			startingDbCombo		= new JComboBox(new Object[] {"test", "dev", "production"});

	//Layouts and constraints
	private GridBagLayout layout = new GridBagLayout();
	/**
	 * The three constraint objects are reused for every row by changing gridy before each
	 * setConstraints call; this works because GridBagLayout stores a copy of the constraints given
	 * to it.
	 */
	private GridBagConstraints labelConstraints = new GridBagConstraints();
	private GridBagConstraints fieldConstraints = new GridBagConstraints();
	private GridBagConstraints buttonConstraints = new GridBagConstraints();
	
	/**
	 * Stores the listener, keeps the connection only if it is open, builds the two scanner-dialog
	 * components, then lays out the panel, which reads the connection field.
	 */
	public CenterSettingsPanel(DBConnection connection, BrowserFrame listener)
	{
		//Init local fields
		this.listener = listener;
		if (connection != null && connection.isOpen()) 
		{
			this.connection = connection;
			connected = true;
		}

		//Other components
		baudRateCombo = new JComboBox(new Object[] {"4800 bps", "9600 bps", "19200 bps", "38400 bps", "57600 bps", "115200 bps"});
		serialPortField = new JTextField(CenterPrefs.SERIALPORT, 20);

		buildLayout();
	}

	/**
	 * Fills rows 0 to 11 in three columns, label, field and button, then attaches the listeners,
	 * and finally disables the database-backed controls when no open connection was kept.
	 */
	private void buildLayout()
	{
		//General
		this.setPreferredSize(new Dimension(570, 270));
		this.repaint();
		setLayout(layout);

		//Constraints (this panel is made with a GridBagLayout)
		labelConstraints.gridx		= 0;
		labelConstraints.gridy		= 0;
		// Extra horizontal space is shared by the column weights 0.2, 0.78 and 0.3, so the field
		// column grows most when the panel widens.
		labelConstraints.weightx	= 0.2;
		labelConstraints.weighty	= 1.0;
		labelConstraints.anchor		= GridBagConstraints.EAST;

		fieldConstraints.gridx		= 1;
		fieldConstraints.gridy		= 0;
		fieldConstraints.weightx	= 0.78;
		fieldConstraints.weighty	= 0.2;
		fieldConstraints.fill		= GridBagConstraints.HORIZONTAL;
		fieldConstraints.anchor		= GridBagConstraints.CENTER;

		buttonConstraints.gridx		= 2;
		buttonConstraints.gridy		= 0;
		buttonConstraints.weightx	= 0.3;
		buttonConstraints.weighty	= 1.0;
		buttonConstraints.anchor	= GridBagConstraints.WEST;

		//Setting label alignment
		centerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		toolLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		workingDirLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		defaultObjectLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		defaultActionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        defaultOutputLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		smtpHostLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		startingDbLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		//Adding the components with the constraints (and configs)
		JLabel redLabel = new JLabel("Fields in red are mandatory:");
		redLabel.setForeground(Color.red);
		layout.setConstraints(redLabel, fieldConstraints);
		add(redLabel);

		// Rows 0 and 1 only use the field column: the red notice and a blank spacer label.
		fieldConstraints.gridy		= 1;
		JLabel buffer = new JLabel(" ");
		layout.setConstraints(buffer, fieldConstraints);
		add(buffer);
		
		labelConstraints.gridy		= 2;
		fieldConstraints.gridy		= 2;
		buttonConstraints.gridy		= 2;
		layout.setConstraints(centerLabel, labelConstraints);
		layout.setConstraints(centerField, fieldConstraints);
		layout.setConstraints(centerListButton, buttonConstraints);
		centerLabel.setForeground(Color.red);
		add(centerLabel);
		add(centerField);
		add(centerListButton);

		labelConstraints.gridy		= 3;
		fieldConstraints.gridy		= 3;
		buttonConstraints.gridy		= 3;
		layout.setConstraints(toolLabel, labelConstraints);
		layout.setConstraints(toolField, fieldConstraints);
		layout.setConstraints(toolListButton, buttonConstraints);
		toolLabel.setForeground(Color.red);
		add(toolLabel);
		add(toolField);
		add(toolListButton);

		labelConstraints.gridy		= 4;
		fieldConstraints.gridy		= 4;
		buttonConstraints.gridy		= 4;
		layout.setConstraints(workingDirLabel, labelConstraints);
		layout.setConstraints(workingDirField, fieldConstraints);
		layout.setConstraints(chooseDirButton, buttonConstraints);
		workingDirLabel.setForeground(Color.red);
		add(workingDirLabel);
		add(workingDirField);
		add(chooseDirButton);
		
		labelConstraints.gridy		= 5;
		fieldConstraints.gridy		= 5;
		buttonConstraints.gridy		= 5;
		layout.setConstraints(startingDbLabel, labelConstraints);
		layout.setConstraints(startingDbCombo, fieldConstraints);
		startingDbLabel.setForeground(Color.red);
		add(startingDbLabel);
		add(startingDbCombo);
		// The starting DB is selected here before its listener is added further down, so this
		// initial selection does not call saveStartingDb.
		startingDbCombo.setSelectedItem(CenterPrefs.STARTING_DB);
		
		labelConstraints.gridy		= 6;
		fieldConstraints.gridy		= 6;
		buttonConstraints.gridy		= 6;
		layout.setConstraints(transferTypeLabel, labelConstraints);
		layout.setConstraints(transferTypeField, fieldConstraints);
		layout.setConstraints(transferTypeListButton, buttonConstraints);
		add(transferTypeLabel);
		add(transferTypeField);
		add(transferTypeListButton);

		// The SMTP row has no button; its value is saved when the field loses focus.
		labelConstraints.gridy		= 7;
		fieldConstraints.gridy		= 7;
		buttonConstraints.gridy		= 7;
		layout.setConstraints(smtpHostLabel, labelConstraints);
		layout.setConstraints(smtpHostField, fieldConstraints);
		// The font is taken from the center label so the italic labels of the following rows keep
		// the same face and size.
		Font font = centerLabel.getFont();
		smtpHostLabel.setFont(new Font(font.getFontName(), Font.ITALIC, font.getSize()));
		add(smtpHostLabel);
		add(smtpHostField);

		labelConstraints.gridy		= 8;
		fieldConstraints.gridy		= 8;
		buttonConstraints.gridy		= 8;
		layout.setConstraints(defaultObjectLabel, labelConstraints);
		layout.setConstraints(defaultObjectField, fieldConstraints);
		layout.setConstraints(changeObjectButton, buttonConstraints);
		defaultObjectLabel.setFont(new Font(font.getFontName(), Font.ITALIC, font.getSize()));
		add(defaultObjectLabel);
		add(defaultObjectField);
		add(changeObjectButton);

		labelConstraints.gridy		= 9;
		fieldConstraints.gridy		= 9;
		buttonConstraints.gridy		= 9;
		// The empty panel fills the button column of the action row, because the single Change
		// button on the output row edits both the action and the output.
		JPanel filler = new JPanel();
		layout.setConstraints(defaultActionLabel, labelConstraints);
		layout.setConstraints(defaultActionField, fieldConstraints);
		layout.setConstraints(filler, buttonConstraints);
		defaultActionLabel.setFont(new Font(font.getFontName(), Font.ITALIC, font.getSize()));
		add(defaultActionLabel);
		add(defaultActionField);
		add(filler);
		
		labelConstraints.gridy		= 10;
		fieldConstraints.gridy		= 10;
		buttonConstraints.gridy		= 10;
		layout.setConstraints(defaultOutputLabel, labelConstraints);
		layout.setConstraints(defaultOutputField, fieldConstraints);
		layout.setConstraints(changeActionButton, buttonConstraints);
		defaultOutputLabel.setFont(new Font(font.getFontName(), Font.ITALIC, font.getSize()));
		add(defaultOutputLabel);
		add(defaultOutputField);
		add(changeActionButton);

		labelConstraints.gridy		= 11;
		fieldConstraints.gridy		= 11;
		buttonConstraints.gridy		= 11;
		layout.setConstraints(scannerLabel, labelConstraints);
		layout.setConstraints(scannerField, fieldConstraints);
		layout.setConstraints(changeScannerButton, buttonConstraints);
		scannerLabel.setFont(new Font(font.getFontName(), Font.ITALIC, font.getSize()));
		add(scannerLabel);
		add(scannerField);
		add(changeScannerButton);
		
		//Listeners
		centerListButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooseCenter();
			}
		});
		toolListButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooseTool();
			}
		});
		chooseDirButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooseWorkingDir();
			}
		});
		startingDbCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveStartingDb();
			}
		});
		
		transferTypeListButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooseTransferType();
			}
		});
		
		// Typed text reaches CenterPrefs.SMTP_HOST only when focus leaves the field, not on each
		// keystroke.
		smtpHostField.addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent e) 
			{
				saveSmtpHost();
			}

			public void focusGained(FocusEvent e) { }
		});

		changeObjectButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooseDefaultObject();
			}
		});

		changeActionButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooseDefaultAction();
			}
		});

		changeScannerButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooseScannerSettings();
			}
		});

		//Link to database
		if (connection == null)
		{
			// Reached when no open connection was kept. The working directory, starting DB, SMTP
			// and scanner controls stay usable because their handlers need no database.
			toolField.setEditable(false);
			centerField.setEditable(false);
			transferTypeField.setEditable(false);
			defaultObjectField.setEditable(false);
            defaultOutputField.setEditable(false);
			defaultActionField.setEditable(false);
			centerListButton.setEnabled(false);
			toolListButton.setEnabled(false);
			transferTypeListButton.setEnabled(false);
			toolListButton.setEnabled(false);
			changeObjectButton.setEnabled(false);
			changeActionButton.setEnabled(false);

			JLabel infoLabel1 = new JLabel("To have access to unactive buttons,");
			JLabel infoLabel2 = new JLabel("you need to be connected.");
			JLabel emptyLabel = new JLabel(" ");
			infoLabel1.setForeground(Color.red);
			infoLabel2.setForeground(Color.red);
			// The notice goes in rows 12 to 14, below the last settings row 11.
			fieldConstraints.gridy		= 12;
			layout.setConstraints(infoLabel1, fieldConstraints);
			add(infoLabel1);
			fieldConstraints.gridy		= 13;
			layout.setConstraints(infoLabel2, fieldConstraints);
			add(infoLabel2);
			fieldConstraints.gridy		= 14;
			layout.setConstraints(emptyLabel, fieldConstraints);
			add(emptyLabel);
		}
	}

	/**
	 * Lists the center column of center_description in a combo. On OK it stores the chosen center
	 * and notifies the frame. The fields are refreshed on both OK and Cancel.
	 */
	private void chooseCenter()
	{
		int confirm;
		String query = "select center from center_description";
		
		if (connection == null) 
		{
			JOptionPane.showMessageDialog(this, "need to be connected to database first");
			return;
		}
		// The one-column result Vector feeds the combo directly, so the values appear in the order
		// the query returns them.
		Vector centers = connection.queryOneColumn(query);
		JComboBox combo = new JComboBox(centers);
		confirm = JOptionPane.showConfirmDialog(this, combo, "Choose your center", JOptionPane.OK_CANCEL_OPTION);
		if (confirm == JOptionPane.OK_OPTION) 
		{
			CenterPrefs.CENTER = combo.getSelectedItem().toString();
			listener.centerChanged();
		}
		refreshFields();
	}

	/**
	 * Lists every tool row as "tool_id - center - tool", sorted by center and tool_id, and keeps
	 * only the part before the first " - " as the chosen tool.
	 */
	private void chooseTool()
	{
		int confirm;

		String query = "select tool, tool_id, center from tool_description order by center, tool_id";
		
		if (connection == null) 
		{
			JOptionPane.showMessageDialog(this, "need to be connected to database first");
			return;
		}
		Vector tools = connection.query(query);

		//Cleaning tools
		Vector cleanTools = new Vector();
		for(int i = 0; i < tools.size(); i++)
		{
			// Columns are read by position from the query, 0 tool, 1 tool_id and 2 center, and
			// each is cast to String. For example, row ("Mixer", "12", "C1") becomes "12 - C1 -
			// Mixer".
			String cleanTool = new String( (String)((Vector)tools.get(i)).get(1) + " - " + (String)((Vector)tools.get(i)).get(2) + " - " + (String)((Vector)tools.get(i)).get(0));
			cleanTools.addElement(cleanTool);
		}


		JComboBox combo = new JComboBox(cleanTools);
		confirm = JOptionPane.showConfirmDialog(this, combo, "choose your tool", JOptionPane.OK_CANCEL_OPTION);
		if (confirm == JOptionPane.OK_OPTION) {
			String tmpChoice =  combo.getSelectedItem().toString();
			// Continuing the example, "12 - C1 - Mixer" is cut at the first " - ", so
			// CenterPrefs.TOOL becomes "12", the tool_id, not the tool name.
			CenterPrefs.TOOL = tmpChoice.substring(0,tmpChoice.indexOf(" - "));
			listener.toolChanged();
		}
		refreshFields();
	}

	/**
	 * Embeds a directory-only JFileChooser inside a confirm dialog. The OK button of the dialog,
	 * not the chooser's own buttons, decides whether the choice is kept.
	 */
	private void chooseWorkingDir()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int confirm = JOptionPane.showConfirmDialog(this, chooser, "Choose your working directory", JOptionPane.OK_CANCEL_OPTION);
		File fileAbs=null;
		File fileRel=null;
		if (confirm == JOptionPane.OK_OPTION) {
			File chosen = chooser.getSelectedFile();
			// When the user presses OK without selecting a directory, the chooser's current
			// directory is used instead.
			if (chosen==null) {
				chosen = chooser.getCurrentDirectory();
			}
		// Only the absolute path is stored; the working-directory field shows this same value.
		CenterPrefs.WORKING_DIRABS = chosen.getAbsolutePath();
		listener.workingDirChanged();
		}
		refreshFields();
	}

	/**
	 * Offers transfer barcode definitions only when their table exists and the feature flag allows
	 * it. Each check that fails shows an information message and returns before refreshFields,
	 * leaving TRANSFERTYPE as it was.
	 */
	private void chooseTransferType()
	{
		String query = "select TBDEF_ID, TRANSFER_TYPE, TRANSFERBARCODE_FORMAT, NBDIGITS_IN_TRANSFERBARCODE from transferbarcode_definition order by TBDEF_ID";
		if (connection == null) 
		{
			JOptionPane.showMessageDialog(this, "Need to be connected to database first");
			return;
		}

		// check if the transfer barcode definition table exists
		String queryTbDef = "select table_name from user_tables where table_name='TRANSFERBARCODE_DEFINITION'";
		// Looks up the table name in the schema's user_tables view. A null, empty or
		// DBConnection.EMPTY result means the table is absent.
		String resultTbDef = connection.queryOneWord(queryTbDef);
		if (resultTbDef == null || resultTbDef.isEmpty() ||  resultTbDef.equals(DBConnection.EMPTY))
		{
			JOptionPane.showMessageDialog(this, "The fonctionnality that uses this transfer type has not been set up yet for this DB, any value is also accepted\n"+
			                                     "(with this functionnality, the transfer type is used to make a proposal to the user for the choice of transfer barcodes)", 
			                                     "Information", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// check if the BARCODETRANSFERPROPOSAL is set on this DB
		String queryBarcodetransferproposal = "select barcodetransferproposal from brother_version";
		String resultBarcodetransferproposal = connection.queryOneWord(queryBarcodetransferproposal);
		// The flag read from brother_version must be present and not "DISABLE" for the list to be
		// shown.
		if (resultBarcodetransferproposal == null || resultBarcodetransferproposal.isEmpty() ||  resultBarcodetransferproposal.equals(DBConnection.EMPTY) || resultBarcodetransferproposal.equals("DISABLE"))
		{
			JOptionPane.showMessageDialog(this, "The fonctionnality that uses this transfer type is disabled for this DB, any value is also accepted\n"+
			                                     "(with this functionnality, the transfer type is used to make a proposal to the user for the choice of transfer barcodes)", 
			                                     "Information", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		Vector tbDefinitions = connection.query(query);

		//Formatting the transfer barcode definitions

		Vector cleanTBDefinitions = new Vector();
		for(int i = 0; i < tbDefinitions.size(); i++)
		{
			Vector tbDef = (Vector)tbDefinitions.get(i);

			//Formatting the TBDEF_ID - Transfer_Type label
			String cleanTBDefinition = new String((String) tbDef.get(0) + " - " + (String) tbDef.get(1));

			// For example, row ("3", "INT", "ACRONYM-NBDIGITS", "6") becomes "3 - INT -
			// $CENTER-6digits". On OK, TRANSFERTYPE is set to "3".
			String clean_Transfer_Type = ((String)tbDef.get(2)).replace("ACRONYM", "$CENTER");
			clean_Transfer_Type     = clean_Transfer_Type.replace("NBDIGITS", (String) tbDef.get(3) + "digits");
			cleanTBDefinition  += " - " + clean_Transfer_Type;

			cleanTBDefinitions.addElement(cleanTBDefinition);
		}

		JComboBox combo = new JComboBox(cleanTBDefinitions);
		int confirm = JOptionPane.showConfirmDialog(this, combo, "Choose your transfer type", JOptionPane.OK_CANCEL_OPTION);
		if (confirm == JOptionPane.OK_OPTION) {
		      String tmpChoice =  combo.getSelectedItem().toString();
		      CenterPrefs.TRANSFERTYPE = tmpChoice.substring(0,tmpChoice.indexOf(" - "));
		}
		refreshFields();
	}

	/**
	 * The selector is wrapped in a fixed 700 by 80 panel to size the dialog. On OK the object,
	 * type and version are copied from it together into GlobalSettings.
	 */
	private void chooseDefaultObject()
	{
		QCSelectObjects selectObjectPanel = new QCSelectObjects(true);
		JPanel panel = new JPanel();
		panel.add(selectObjectPanel);
		panel.setPreferredSize(new Dimension(700, 80));
		panel.repaint();
		int confirm = JOptionPane.showConfirmDialog(this,
												panel,
												"Choose your default object",
													JOptionPane.OK_CANCEL_OPTION);
		if ( confirm == JOptionPane.OK_OPTION) {
		    GlobalSettings.defaultObject = selectObjectPanel.GetObjectSelection();
			GlobalSettings.defaultObjectType = selectObjectPanel.GetTypeSelection();
			GlobalSettings.defaultVersion = selectObjectPanel.GetVersionSelection();
		}
		refreshFields();
	}

	/**
	 * Shows the reused port field and baud combo with the current rate preselected. On OK the port
	 * text and the numeric part of the rate are stored.
	 */
	private void chooseScannerSettings()
	{
		JPanel panel = new JPanel();
		JLabel portNameLabel = new JLabel("Port name:");
		JLabel speedLabel = new JLabel("Speed:");
		// The current rate is matched by rebuilding its display form, for example "9600" becomes
		// "9600 bps". A rate not in the list leaves the combo's previous selection, because the
		// combo is not editable.
		baudRateCombo.setSelectedItem(CenterPrefs.BAUDRATE + " bps");
		panel.add(portNameLabel);
		panel.add(serialPortField);
		panel.add(speedLabel);
		panel.add(baudRateCombo);
		
		int confirm = JOptionPane.showConfirmDialog(this, panel, "Choose your scanner settings", JOptionPane.OK_CANCEL_OPTION);
		if ( confirm == JOptionPane.OK_OPTION) {
			CenterPrefs.SERIALPORT = serialPortField.getText();
			// Cuts the selected entry at " bps", so "19200 bps" is stored as "19200".
			CenterPrefs.BAUDRATE = baudRateCombo.getSelectedItem().toString().substring(0, baudRateCombo.getSelectedItem().toString().indexOf(" bps"));
		}
		refreshFields();
	}


	/**
	 * Loads the actions for the current default object, type and version, so a changed default
	 * object changes what is listed here.
	 */
	private void chooseDefaultAction()
    {
    ActionSelectionPanel selectActionPanel = new ActionSelectionPanel("action");

    selectActionPanel.loadActions(GlobalSettings.defaultObject, GlobalSettings.defaultObjectType, GlobalSettings.defaultVersion);

	int confirm = JOptionPane.showConfirmDialog(this, selectActionPanel, "Choose your default action", JOptionPane.OK_CANCEL_OPTION);
	
	if ( confirm == JOptionPane.OK_OPTION) {
		GlobalSettings.defaultAction = selectActionPanel.getSelectedAction();
		GlobalSettings.defaultActionVersion = selectActionPanel.getSelectedVersion();
		GlobalSettings.defaultOutput = selectActionPanel.getSelectedOutput();
		// The status chosen in the dialog is stored as REFERENCE_TYPE, which the output field
		// shows after "status".
		GlobalSettings.REFERENCE_TYPE = selectActionPanel.getSelectedStatus();
	}

	refreshFields();
    }
	private void saveSmtpHost()
	{
		CenterPrefs.SMTP_HOST = smtpHostField.getText();
		refreshFields();
	}
	/**
	 * The combo holds only String items, so the cast cannot fail for the three offered names.
	 */
	private void saveStartingDb()
	{
		CenterPrefs.STARTING_DB = (String) startingDbCombo.getSelectedItem();
		refreshFields();
	}
	
	/**
	 * The only place that redraws the displayed values. Its text formats repeat those used when
	 * the fields are first built, so a format change must be made in both places.
	 */
	private void refreshFields()
	{
		centerField.setText(CenterPrefs.CENTER);
		toolField.setText(CenterPrefs.TOOL);
		workingDirField.setText(CenterPrefs.WORKING_DIRABS);
		startingDbCombo.setSelectedItem(CenterPrefs.STARTING_DB);
		transferTypeField.setText(CenterPrefs.TRANSFERTYPE);
		smtpHostField.setText(CenterPrefs.SMTP_HOST);
		defaultObjectField.setText(GlobalSettings.defaultObject + " type " + GlobalSettings.defaultObjectType + " version " + GlobalSettings.defaultVersion);
		defaultActionField.setText(GlobalSettings.defaultAction + " version " + GlobalSettings.defaultActionVersion);
		defaultOutputField.setText(GlobalSettings.defaultOutput + " status " + GlobalSettings.REFERENCE_TYPE);
		scannerField.setText("Port: "+CenterPrefs.SERIALPORT+"   Speed: "+CenterPrefs.BAUDRATE + " bps");
	}
	

}
