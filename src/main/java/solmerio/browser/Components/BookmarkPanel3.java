/*
 * Shows one saved bookmark as a 160×20 button. Clicking it does one of three things through the
 * owning BookmarkPanel: removes the bookmark, opens its SQL for editing, or hands it to the
 * parent's queryThread with a mode chosen from its type. Both constructors go through configure,
 * which registers the panel in the parent's bookmarkList and builds the button only for the five
 * accepted types. Saving an edit rewrites the prefs2 file under CenterPrefs.INST_DIR and then asks
 * the parent to reload its bookmarks.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.CenterPrefs;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A bookmark button.
 */

public class BookmarkPanel3 extends JPanel implements ActionListener {
	FlowLayout layout = new FlowLayout();
	JButton plotButton = new JButton("Plot");
	String bookmarkName, title, type, query;
	boolean flag;
	String parameter;
	BookmarkPanel parent;
	String barcode;

	/**
	 * The barcode is stored before configure runs, so for type "grabbarcode" configure can still
	 * replace it with the flag argument.
	 */
	public BookmarkPanel3(String nom, String type, String name, String value, String flag, String par, String bar, BookmarkPanel pare) {
		barcode = bar;
		configure(nom, type, name, value, flag, par, pare);
	}

	public BookmarkPanel3(String nom, String type, String name, String value, String flag, String par, BookmarkPanel pare) {
		configure(nom, type, name, value, flag, par, pare);
	}

	public void configure(String nom, String typ, String name, String value, String flag, String par, BookmarkPanel pare) {
		try {
			// Any other type leaves the panel empty and unregistered; a null typ, flag or pare
			// throws here and is only printed.
			if (typ.compareToIgnoreCase("global") == 0 ||
					typ.compareToIgnoreCase("specific") == 0 ||
					typ.compareToIgnoreCase("grabber") == 0 ||
					typ.compareToIgnoreCase("grabbarcode") == 0 ||
					typ.compareToIgnoreCase("specbarcode") == 0) {
				pare.bookmarkList.add(this);
				bookmarkName = nom;
				title = name;
				query = value;
				type = typ;
				parent = pare;
				// For "grabbarcode" the flag argument carries the barcode, so this.flag then ends
				// up false unless that text is "true".
				if (type.equalsIgnoreCase("grabbarcode")) {
					barcode = flag;
				}
				this.flag = (flag.compareToIgnoreCase("true") == 0);
				parameter = par;
				buildLayout();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	void buildLayout() throws Exception {
		setLayout(layout);
		plotButton.setText(title);
		plotButton.setPreferredSize(new Dimension(160, 20));
		add(plotButton);
		plotButton.addActionListener(this);
	}

	public void actionPerformed(ActionEvent evt) {
		evt.getSource();
		// removeMode wins over viewMode. viewMode is cleared after one edit, so the next click
		// runs the bookmark instead.
		if (parent.removeMode) {
			parent.removeBookmark(this);
		} else {
			if (parent.viewMode) {
				parent.viewMode = false;
				editQuery();
			} else {
				// The plot types set parent.plotScope before running; the grabber types leave it
				// unchanged.
				if (type.compareToIgnoreCase("global") == 0) {
					parent.plotScope = "global";
					parent.queryThread.runBookmark(this, "globalplot");
				} else {
					if (type.compareToIgnoreCase("specific") == 0 || type.compareToIgnoreCase("specbarcode") == 0) {
						parent.plotScope = "specific";
						parent.queryThread.runBookmark(this, "specificplot");
					} else {
						if (type.compareToIgnoreCase("grabber") == 0 || type.compareToIgnoreCase("grabbarcode") == 0) {
							parent.queryThread.runBookmark(this, "table");
						}
					}
				}
			}
		}
	}

	private void editQuery() {
		if (type.compareToIgnoreCase("grabber") == 0 ||
				type.compareToIgnoreCase("global") == 0 ||
				type.compareToIgnoreCase("grabbarcode") == 0 ||
				type.compareToIgnoreCase("specific") == 0 ||
				type.compareToIgnoreCase("specbarcode") == 0) {
			String mess = "Below is the SQL query for this bookmark.\nYou can edit it if you want.";
			String qu = query;
			String nouveau = (String) JOptionPane.showInputDialog(parent, mess, title, JOptionPane.PLAIN_MESSAGE, null, null, qu);
			// Cancel gives null and unchanged text gives an equal string; neither writes anything.
			if (nouveau != null && nouveau.equals(qu) == false) {
				saveBookmark(nouveau);
			}
		}
	}

	private void saveBookmark(String nouveau) {
		// The query is changed in memory first, so cancelling the name dialog keeps the edited SQL
		// on this button while the file stays as it was.
		query = nouveau;
		Object input = JOptionPane.showInputDialog(parent, "Enter the new name for this bookmark\n(leave unchanged to overwrite it)", "Save bookmark", JOptionPane.QUESTION_MESSAGE, null, null, title);
		if (input == null) {
			return;
		}
		String nouveauNom = input.toString();
		String fileName = CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs2";
		String archive = CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs2" + ".old";
		File oldOne = new File(fileName);
		// The live file is moved aside so the loop can read the old copy while the FileWriter
		// recreates the original name.
		oldOne.renameTo(new File(archive));

		try {
			FileReader fr = new FileReader(archive);
			BufferedReader ent = new BufferedReader(fr);

			FileWriter fw = new FileWriter(fileName, false);
			PrintWriter out = new PrintWriter(new BufferedWriter(fw));

			String line;
			while ((line = ent.readLine()) != null) {
				// A line holding the new name between tabs is dropped and replaced by the appended
				// line. Example: name "Sales" removes "global\tSales\t…". Saving under a new name
				// keeps the old entry.
				if (line.indexOf("\t" + nouveauNom + "\t") < 0) {
					out.println(line);
				}
			}
			// Field order is type, name, query. "grabbarcode" adds the barcode; the plot types add
			// flag and parameter, and "specbarcode" then the barcode too; "grabber" keeps only the
			// three fields.
			String newLine = type + "\t" + nouveauNom + "\t" + nouveau;
			if (type.equalsIgnoreCase("grabbarcode")) {
				newLine += "\t" + barcode;
			} else {
				if (type.equalsIgnoreCase("specific") || type.equalsIgnoreCase("specbarcode") || type.equalsIgnoreCase("global")) {
					String flagText = flag ? "true" : "false";
					newLine += ("\t" + flagText + "\t" + parameter);
					if (type.equalsIgnoreCase("specbarcode")) {
						newLine += "\t" + barcode;
					}
				}
			}
			out.println(newLine);
			ent.close();
			out.close();
			File bak = new File(archive);
			bak.delete();

			parent.loadBookmarks();
		} catch (IOException exc) {
			exc.printStackTrace();
		}

	}
}
