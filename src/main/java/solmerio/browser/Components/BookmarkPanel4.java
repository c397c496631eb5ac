/*
 * Shows one saved query as a labelled button whose click does one of three things, chosen by the
 * parent's mode flags: remove the bookmark, open its SQL for editing, or hand it to the parent's
 * query thread to run. The constructor registers the panel in the parent's bookmark list and
 * builds the button. Editing an inventory query leads to saveBookmark, which rewrites the
 * tab-separated bookmarks file and then asks the parent to reload its bookmarks.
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
* This is the class used to represent a bookmark.
* It is a simple button, to which a listener is attached.
* This panel also has a pointer to the parent panel so
* the query can be launched.
*/
public class BookmarkPanel4 extends JPanel implements ActionListener {

	//controls
        FlowLayout layout = new FlowLayout();
	JButton plotButton = new JButton("Plot");

	//parent object
	BookmarkPanel2 parent;

	//bookmark information
	String group, label, kind, query;
	String argument;
	
public BookmarkPanel4(String group, String kind,
		      String label, String query, String argument,
		      String image, BookmarkPanel2 parentObject) {
    
    try {
	
		// Only the kinds "inventory" and "invbarcode" (case ignored) get past this check; any
		// other kind returns before fields are set, so the panel is neither added to the parent's
		// list nor given a button.
		if((kind.compareToIgnoreCase("inventory") != 0) && (kind.compareToIgnoreCase("invbarcode") != 0)) {
			return;
		}

		this.group = group;
		this.label = label;
		this.kind = kind;
		this.query = query;
		this.parent = parentObject;
	
		// The argument value is stored only for "invbarcode" bookmarks.
		if(this.kind.equalsIgnoreCase("invbarcode"))
			this.argument = argument;
	
		//add this to the parent's bookmark list
		parent.bookmarkList.add(this);
	
		//UI
		initLayout();
		
    }catch(Exception w) {
		w.printStackTrace();
    }
}

void initLayout() throws Exception
{
	this.setLayout(layout);

	plotButton.setText(label);
	plotButton.setPreferredSize(new java.awt.Dimension(160, 20));
	this.add(plotButton);
	plotButton.addActionListener(this);
}

public void actionPerformed(ActionEvent e)
    {
    Object o = e.getSource();
	
	//check if we're in remove mode
	if(parent.removeMode) {
		// In remove mode a click only removes this bookmark; it neither edits nor runs the query.
		parent.removeBookmark(this);
		return;
	}

	//check if we're in view mode
	if(parent.viewMode) {
		// View mode is cleared before editing, so it applies to a single click and the next click
		// runs the query again.
		parent.viewMode = false;
		editQuery();
	}else{
	
		if(this.kind.equalsIgnoreCase("inventory") || this.kind.equalsIgnoreCase("invbarcode")) {
			parent.queryThread.runBookmark(this);
		}
	}
    }

//edit the SQL query for this bookmark.
private void editQuery()
    {
	//only inventory type is authorized.
	if(kind.compareToIgnoreCase("inventory") == 0) {

		//show an input box
		String answer = (String) JOptionPane.showInputDialog(parent,
		    "Below is the SQL query for this bookmark.\nYou can edit it if you want.",
		    label,
		    JOptionPane.PLAIN_MESSAGE,
		    null, null, query);
		
		//check if the user made some changes and if he clicked ok
		if(answer!=null && !answer.equals(query)) {
			// Saving happens only when the dialog was not cancelled (a null answer) and the text
			// differs from the current query.
			saveBookmark(answer);
		}
		
	}
    }

	private void saveBookmark(String newQuery)
		{
			// The edited query is stored before the name prompt, so cancelling that prompt still
			// leaves the new query in this panel, though not in the file.
			query = newQuery;	
	
			//ask for new label for this bookmark.
			Object obj = JOptionPane.showInputDialog(parent,
							 "Enter the new name for this bookmark\n(leave unchanged to overwrite it)",
							 "Save bookmark",
							 JOptionPane.QUESTION_MESSAGE, null,
							 null, label);
			if(obj == null)
				return;//the operation was canceled
	
			String nameSaveBookmarkAs = obj.toString();
			
			//save this bookmark
			String bookmarksFilePath = CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs3";
			FileReader fileReader;
			BufferedReader bufferedReader;
			BufferedWriter bufferedWriter;
			FileWriter fileWriter;
			PrintWriter output;//the new Bookmarks file
	
			String newBookmarksFilePath = CenterPrefs.INST_DIR + File.separator +
				"SolmeRio.prefs3" + ".old";
	
			//rename the bookmarks file, it is read back from this copy
			File f1 = new File(bookmarksFilePath);
			File f2 = new File(newBookmarksFilePath);
			// The current file is moved to the ".old" path and read back from there, while a fresh
			// file is written at the original path.
			f1.renameTo(f2);
			
			try {
				fileReader = new FileReader(newBookmarksFilePath);
				bufferedReader = new BufferedReader(fileReader);
				fileWriter = new FileWriter(bookmarksFilePath, false);
				bufferedWriter = new BufferedWriter(fileWriter);
				output = new PrintWriter(bufferedWriter);
				
				String line, newLine;
				//Compare the lines to the bookmarks we have.
				int y;
				boolean found = false;
				while ((line = bufferedReader.readLine()) != null) {
					//look for a bookmark with the same name
					y = line.indexOf("\t"+nameSaveBookmarkAs+"\t");
					// The name must appear between two tabs. For the line
					// "inventory\tStock\tSELECT 1" and the name "Stock", y is 9 and substring(0,
					// 9+5+2=16) keeps "inventory\tStock\t", which is followed by the new query.
					// Every matching line is rewritten this way.
					if(y>=0) {
						//replace an old bookmark
						newLine = line.substring(0, y + nameSaveBookmarkAs.length() + 2)
							+newQuery;
						found = true;
					}else{
						newLine = line;
					}
					output.println(newLine);
				}
				
				//in the case this is a new bookmark, add it to the list
				if(found == false) {
					// With no match, a new entry is appended in the form kind, tab, name, tab,
					// query, using this bookmark's kind.
					output.println(this.kind + "\t" + nameSaveBookmarkAs + "\t" + newQuery);
				}
				
				bufferedReader.close();
				output.close();
				
				//Remove the old bookmark list
				File oldBookmarkFile = new File(newBookmarksFilePath);
				// The ".old" copy is deleted only after both streams are closed; an IOException
				// skips the delete and the reload.
				oldBookmarkFile.delete();
	
				//reload the bookmarks panel
				parent.loadBookmarks();
	
			}catch(IOException e) {
				e.printStackTrace();
			}
		}
}
