/*
 * Builds a non-floating Swing toolbar of thirteen icon buttons and maps each click to a pluggable
 * Function stored by button index. actionPerformed finds which button fired and passes its index
 * to runFunction. runFunction runs the Function registered through setFunction, or shows an error
 * dialog when none is set. The public index constants tie together the functions array, the switch
 * statements that read and write each button's enabled flag, and the dispatch in actionPerformed,
 * so a new button needs an entry in each. Callers switch between preset enabled sets with the
 * gotosafemode methods, and construction ends in the quit-only set.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.Function;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * <p>Title: BB Toolbar </p>
 * <p>Description: Toolbar for basic browser operations</p>
 */
public class BBToolbar extends JToolBar implements ActionListener {

	/**
	 * Size of the functions array; it equals the number of index constants below (0 to 12), and
	 * the safe-mode loops walk exactly this many indices.
	 */
	public final int FUNCNUMBER = 13;   // To keep track of stored functions

	/**
	 * Slot i holds the action for the button with index i; slots start null and are filled only by
	 * setFunction.
	 */
	private Function[] functions = new Function[FUNCNUMBER];

	/**
	 * All buttons sit in this one panel, which is the toolbar's only child, packed to the left
	 * with no gaps.
	 */
	private JPanel buttonPanel = new JPanel();

	/**
	 * Shared by every button's label; style 0 is Font.PLAIN, and size 9 keeps the text under each
	 * icon small.
	 */
	private final String fontName  = "SansSerif";
	private final int fontStyle    = 0;
	private final int fontSize     = 9;

	/**
	 * Icons are looked up through the system class loader, so they must be on the application
	 * classpath under solmerio/icons. A missing file makes the lookup return null, and ImageIcon
	 * then throws while the toolbar is being constructed.
	 */
	private JButton quitButton        = new JButton("Quit",
                                ( new javax.swing.ImageIcon((java.lang.ClassLoader.getSystemResource("solmerio/icons/quit.png"))) ) );
	private JButton openButton        = new JButton("Open",
                                ( new javax.swing.ImageIcon((java.lang.ClassLoader.getSystemResource("solmerio/icons/fileopen.png"))) ) );
	private JButton getButton         = new JButton("Get",
                                ( new javax.swing.ImageIcon((java.lang.ClassLoader.getSystemResource("solmerio/icons/dbopen.png"))) ) );
	private JButton saveButton        = new JButton("Save",
                                ( new javax.swing.ImageIcon((java.lang.ClassLoader.getSystemResource("solmerio/icons/save.png"))) ) );
	private JButton updateButton      = new JButton("Update",
                                ( new javax.swing.ImageIcon((java.lang.ClassLoader.getSystemResource("solmerio/icons/updatedb.png"))) ) );
	private JButton undoButton        = new JButton("Undo",
                                ( new javax.swing.ImageIcon((java.lang.ClassLoader.getSystemResource("solmerio/icons/undo.png"))) ) );
	private JButton queryButton       = new JButton("Query",
                                ( new javax.swing.ImageIcon((java.lang.ClassLoader.getSystemResource("solmerio/icons/runquery.png"))) ) );
	private JButton printButton       = new JButton("Print",
                                ( new javax.swing.ImageIcon((java.lang.ClassLoader.getSystemResource("solmerio/icons/print.png"))) ) );
	private JButton scanButton        = new JButton("Scan",
                                ( new javax.swing.ImageIcon((java.lang.ClassLoader.getSystemResource("solmerio/icons/readbarcode.png"))) ) );
	private JButton addBookmarkButton        = new JButton("Add BM",
                                ( new javax.swing.ImageIcon((java.lang.ClassLoader.getSystemResource("solmerio/icons/addbookmark.png"))) ) );
	private JButton removeBookmarkButton     = new JButton("Del BM",
                                ( new javax.swing.ImageIcon((java.lang.ClassLoader.getSystemResource("solmerio/icons/removebookmark.png"))) ) );
	private JButton viewBookmarkButton       = new JButton("See BM",
                                ( new javax.swing.ImageIcon((java.lang.ClassLoader.getSystemResource("solmerio/icons/viewbookmark.png"))) ) );
	private JButton sqlButton       = new JButton("SQL",
                                ( new javax.swing.ImageIcon((java.lang.ClassLoader.getSystemResource("solmerio/icons/freesql.png"))) ) );


	/**
	 * Button indices used by every public method here and by the functions array. Their order is
	 * independent of the left-to-right order in which the constructor adds the buttons, so
	 * rearranging the panel does not change these numbers.
	 */
	public final int QUITBUTTON             = 0;
	public final int LOADFILEBUTTON         = 1;
	public final int LOADDBBUTTON           = 2;
	public final int SAVEBUTTON             = 3;
	public final int UPDATEDBBUTTON         = 4;
	public final int UNDOALLBUTTON          = 5;
	public final int RUNQUERYBUTTON         = 6;
	public final int PRINTGRAPHBUTTON       = 7;
	public final int SCANBARCODEBUTTON      = 8;
	public final int ADDBOOKMARKBUTTON      = 9;
	public final int REMOVEBOOKMARKBUTTON   = 10;
	public final int VIEWBOOKMARKBUTTON     = 11;
	public final int FREESQLBUTTON          = 12;



    /**
     *
     * @param e ::
     *
     * Detects what happened and invokes the corresponding method
     */
	public void actionPerformed(ActionEvent e){
		// Buttons are matched by identity; an event from any other source falls through every
		// branch and nothing runs.
		Object source = e.getSource();
		if (source==quitButton) {
			runFunction(QUITBUTTON);
		} else if (source==openButton) {
            runFunction(LOADFILEBUTTON);
		} else if(source==getButton) {
            runFunction(LOADDBBUTTON);
		} else if(source==saveButton) {
            runFunction(SAVEBUTTON);
        } else if(source==updateButton) {
            runFunction(UPDATEDBBUTTON);
		} else if(source==undoButton) {
            runFunction(UNDOALLBUTTON);
		} else if (source==queryButton) {
            runFunction(RUNQUERYBUTTON);
		} else if (source==printButton){
            runFunction(PRINTGRAPHBUTTON);
		} else if(source==scanButton) {
            runFunction(SCANBARCODEBUTTON);
		} else if(source==addBookmarkButton) {
            runFunction(ADDBOOKMARKBUTTON);
        } else if(source==removeBookmarkButton) {
			runFunction(REMOVEBOOKMARKBUTTON);
        } else if(source==viewBookmarkButton) {
            runFunction(VIEWBOOKMARKBUTTON);
        } else if(source==sqlButton) {
            runFunction(FREESQLBUTTON);
        }
	}

	// The toolbar has just been resized so let's make things looks nice
	public void resizeIt() {
		// Only repaints the button panel and logs to standard output; no sizes or layout are
		// recomputed here.
		buttonPanel.repaint();
		System.out.println("resizing...");
	}

    /**
     * Toolbar constructor
     * Create icons and assign listeners
     */
	public BBToolbar() {
		// A toolbar that cannot float cannot be dragged out of its container, and the zero margin
		// leaves the button panel flush with the toolbar edges.
		this.setFloatable(false);
		this.setMargin(new Insets(0,0,0,0));

		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		// The panel is added as a single component, so the JToolBar lays out one child and the
		// FlowLayout arranges the buttons inside it.
		this.add (buttonPanel);

		/* For each button: tooltip, font type, style, listener, etc. */

        // Quit button
		quitButton.setToolTipText("Exit the browser");
		// Each button repeats the same five steps: font, text under the icon, centred text, this
		// toolbar as listener, and adding to the panel. The add calls decide the on-screen order,
		// so Print shows fourth although its index is 7.
		quitButton.setFont(new Font(fontName, fontStyle, fontSize));
		quitButton.setVerticalTextPosition(AbstractButton.BOTTOM) ;
		quitButton.setHorizontalTextPosition(AbstractButton.CENTER) ;
		// Registering this toolbar routes the click through actionPerformed to runFunction; a
		// button added without this call would do nothing when clicked.
		quitButton.addActionListener(this);
		buttonPanel.add(quitButton);

        // Open button
		openButton.setToolTipText("Load data from a file");
		openButton.setFont(new Font(fontName, fontStyle, fontSize));
		openButton.setVerticalTextPosition(AbstractButton.BOTTOM) ;
		openButton.setHorizontalTextPosition(AbstractButton.CENTER) ;
		openButton.addActionListener(this);
		buttonPanel.add(openButton);

        // Save button
		saveButton.setToolTipText("Save data to a file");
		saveButton.setFont(new Font(fontName, fontStyle, fontSize));
		saveButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		saveButton.setHorizontalTextPosition(AbstractButton.CENTER);
		saveButton.addActionListener(this);
		buttonPanel.add(saveButton);

        // Print button
		printButton.setToolTipText("Print");
		printButton.setFont(new Font(fontName, fontStyle, fontSize));
		printButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		printButton.setHorizontalTextPosition(AbstractButton.CENTER);
		printButton.addActionListener(this);
		buttonPanel.add(printButton);

        // Get button
		getButton.setToolTipText("Get data from the DataBase");
		getButton.setFont(new Font(fontName, fontStyle, fontSize));
		getButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		getButton.setHorizontalTextPosition(AbstractButton.CENTER);
		getButton.addActionListener(this);
		buttonPanel.add(getButton);

        // Update button
		updateButton.setToolTipText("Commit changes to the DataBase");
		updateButton.setFont(new Font(fontName, fontStyle, fontSize));
		updateButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		updateButton.setHorizontalTextPosition(AbstractButton.CENTER);
		updateButton.addActionListener(this);
		buttonPanel.add(updateButton);

        // Undo button
		undoButton.setToolTipText("Undo all uncommitted changes");
		undoButton.setFont(new Font(fontName, fontStyle, fontSize));
		undoButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		undoButton.setHorizontalTextPosition(AbstractButton.CENTER);
		undoButton.addActionListener(this);
		buttonPanel.add(undoButton);

        // Run scan button
		scanButton.setToolTipText("Scan a Bar Code with serial port scanners (Not needed for PS/2 scanners)");
		scanButton.setFont(new Font(fontName, fontStyle, fontSize));
		scanButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		scanButton.setHorizontalTextPosition(AbstractButton.CENTER);
		scanButton.addActionListener(this);
		buttonPanel.add(scanButton);

        // Run query button
		queryButton.setToolTipText("Run the query");
		queryButton.setFont(new Font(fontName, fontStyle, fontSize));
		queryButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		queryButton.setHorizontalTextPosition(AbstractButton.CENTER);
		queryButton.addActionListener(this);
		buttonPanel.add(queryButton);

        // Add bookmark button
		addBookmarkButton.setToolTipText("Add a bookmark");
		addBookmarkButton.setFont(new Font(fontName, fontStyle, fontSize));
		addBookmarkButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		addBookmarkButton.setHorizontalTextPosition(AbstractButton.CENTER);
		addBookmarkButton.addActionListener(this);
		buttonPanel.add(addBookmarkButton);

        // Remove bookmark button
		removeBookmarkButton.setToolTipText("Remove a bookmark");
		removeBookmarkButton.setFont(new Font(fontName, fontStyle, fontSize));
		removeBookmarkButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		removeBookmarkButton.setHorizontalTextPosition(AbstractButton.CENTER);
		removeBookmarkButton.addActionListener(this);
		buttonPanel.add(removeBookmarkButton);

        // View bookmark button
		viewBookmarkButton.setToolTipText("View & modify a bookmark");
		viewBookmarkButton.setFont(new Font(fontName, fontStyle, fontSize));
		viewBookmarkButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		viewBookmarkButton.setHorizontalTextPosition(AbstractButton.CENTER);
		viewBookmarkButton.addActionListener(this);
		buttonPanel.add(viewBookmarkButton);


        // SQL read button (enables executing free arbitrary queries)
		sqlButton.setToolTipText("Make your own SQL query");
		sqlButton.setFont(new Font(fontName, fontStyle, fontSize));
		sqlButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		sqlButton.setHorizontalTextPosition(AbstractButton.CENTER);
		sqlButton.addActionListener(this);
		buttonPanel.add(sqlButton);

		// Runs last, after every button has been added, so every button except Quit starts
		// disabled until a caller enables it.
		gotosafemodeonlyquit();    // Set the default buttons activated at startup

	}

	// Run a specific button's task
	private void runFunction(int number) {
		// A number outside 0 to 12 throws ArrayIndexOutOfBoundsException here, though
		// actionPerformed only passes valid indices. An in-range slot with no Function shows a
		// modal error dialog instead of running anything.
		if ( functions[number]!=null )
			functions[number].run();
		else
			JOptionPane.showMessageDialog(this,
                            "Null pointer in the toolbar!\n"+
                            "You have enabled a button, but have assigned no action to it.\n"+
                            "Please review the code of your plugin.",
                        "Toolbar error",
                        JOptionPane.ERROR_MESSAGE);
	}


	// Set what function a toolbar buttons runs
	public void setFunction(int number,Function f) {
		// Replaces any earlier Function for that index and leaves the button's enabled state
		// alone. A null clears the slot, so later clicks show the error dialog, and an index
		// outside 0 to 12 throws ArrayIndexOutOfBoundsException.
		functions[number]=f;
	}

    /**
     * Enable button
     * @param number
     * The number of the button from the list of thw class constants
     */
	public void enableButton(int number)  {
		// Only the button's enabled state changes; its Function in the functions array stays as
		// set.
		writeButtonEnabled(number, true );
	}

	/**
     * Disable button
     * @param number
     * The number of the button from the list of thw class constants
     */
	public void disableButton(int number)  {
		writeButtonEnabled(number, false);
	}

	/**
     * Check if button is enabled
     * @param number
     * The number of the button from the list of thw class constants
     */
	public boolean isButtonEnabled(int number)  {
		// An unknown number reads as false, the same result as a disabled button.
		return readButtonEnabled(number);
	}

	// Read button
	private boolean readButtonEnabled(int number) {
		boolean value=false;
		switch (number) {
		    case QUITBUTTON:
			value = quitButton.isEnabled();
			break;
		    case LOADFILEBUTTON:
				value = openButton.isEnabled();
				break;
		    case LOADDBBUTTON:
				value = getButton.isEnabled();
				break;
			case SAVEBUTTON:
				value = saveButton.isEnabled();
				break;
			case UPDATEDBBUTTON:
				value = updateButton.isEnabled();
				break;
			case UNDOALLBUTTON:
				value = undoButton.isEnabled();
				break;
		    case RUNQUERYBUTTON:
				value = queryButton.isEnabled();
				break;
		    case PRINTGRAPHBUTTON:
				value = printButton.isEnabled();
				break;
		    case SCANBARCODEBUTTON:
				value = scanButton.isEnabled();
				break;
		    case ADDBOOKMARKBUTTON:
				value = addBookmarkButton.isEnabled();
				break;
		    case REMOVEBOOKMARKBUTTON:
				value = removeBookmarkButton.isEnabled();
				break;
		    case VIEWBOOKMARKBUTTON:
				value = viewBookmarkButton.isEnabled();
				break;
		    case FREESQLBUTTON:
				value = sqlButton.isEnabled();
				break;
		}
		return value;
	}

	// Write button
	private void writeButtonEnabled(int number , boolean enable)  {

		// There is no default case, so an unmatched number changes nothing and raises no error.
		switch (number) {
		    case QUITBUTTON:
			quitButton.setEnabled (enable);
			break;
		    case LOADFILEBUTTON:
				openButton.setEnabled(enable);
				break;
		    case LOADDBBUTTON:
				getButton.setEnabled(enable);
				break;
			case SAVEBUTTON:
				saveButton.setEnabled(enable);
				break;
			case UPDATEDBBUTTON:
				updateButton.setEnabled(enable);
				break;
			case UNDOALLBUTTON:
				undoButton.setEnabled(enable);
				break;
		    case RUNQUERYBUTTON:
				queryButton.setEnabled(enable);
				break;
		    case PRINTGRAPHBUTTON:
				printButton.setEnabled(enable);
				break;
		    case SCANBARCODEBUTTON:
				scanButton.setEnabled(enable);
				break;
		    case ADDBOOKMARKBUTTON:
				addBookmarkButton.setEnabled(enable);
				break;
		    case REMOVEBOOKMARKBUTTON:
				removeBookmarkButton.setEnabled(enable);
				break;
		    case VIEWBOOKMARKBUTTON:
				viewBookmarkButton.setEnabled(enable);
				break;
		    case FREESQLBUTTON:
				sqlButton.setEnabled(enable);
				break;
		}
	}

	public void gotosafemode() {
		// Disables every index except the three kept ones, then enables those three. The result is
		// the same whatever state came before: Quit, SQL and Open on, and the other ten off.
		for (int i=0; i<FUNCNUMBER; i++) {
			if (i!=QUITBUTTON && i!= FREESQLBUTTON && i!= LOADFILEBUTTON)
				disableButton(i);
		}
		enableButton(QUITBUTTON);
		enableButton(FREESQLBUTTON);
		enableButton(LOADFILEBUTTON);
	}

	public void gotosafemodereadonly() {
		// The loop skips the Open index just as in gotosafemode, but Open is not enabled
		// afterwards, so it keeps whatever state it had before. Quit and SQL end up on and the
		// other ten end up off.
		for (int i=0; i<FUNCNUMBER; i++) {
			if (i!=QUITBUTTON && i!= FREESQLBUTTON && i!= LOADFILEBUTTON)
				disableButton(i);
		}
		enableButton(QUITBUTTON);
		enableButton(FREESQLBUTTON);
	}


	// Set everybody off except the quit button
	public void gotosafemodeonlyquit() {
		// Example: with Query and Save enabled beforehand, both end disabled and only index 0
		// stays on, leaving twelve buttons disabled.
		for (int i=0; i<FUNCNUMBER; i++) {
			if (i!=QUITBUTTON)
				disableButton(i);
		}
		enableButton(QUITBUTTON);
	}

	public void fnkPress(String fnkString) {

		// The match ignores case, so "f5" also works. doClick fires only while the Query button is
		// enabled and goes through actionPerformed to runFunction(RUNQUERYBUTTON). Any other
		// string does nothing, and a null string throws NullPointerException.
		if (fnkString.equalsIgnoreCase("F5"))
			if (isButtonEnabled(RUNQUERYBUTTON))
				queryButton.doClick();
	}
}
