/*
 * Lets the user type or scan an object barcode and looks the object up through ObjectAssembly. It
 * shows the object's name and type and three scrollable lists: contained objects, container
 * history and sub-object history. The panel listens to itself: Enter in the barcode field calls
 * loadObject. A right click on a list stores it in selectedList and shows a popup whose copy item
 * puts one quoted field of the selected row on the system clipboard. ExportAction, installed on a
 * toolbar's save button by addExportButton, writes the loaded object and the current list rows to
 * a CSV or HTML file. Copy and export both read the list fields that the last load replaced.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.ExtensionFileFilter;
import solmerio.browser.Common.Function;
import solmerio.db.connect.DBConnection;
import solmerio.db.action.AssemblyException;
import solmerio.db.action.ObjectAssembly;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
* Class that generates the panels in the Object Browser.
*/
public class ObjectBrowserPanel extends JPanel implements ActionListener, MouseListener {
        /** Class that implements the 'Export' button */
        public class ExportAction implements Function {
                public ExportAction() {
                        // empty
                }

                /**
                 * The format comes only from the chosen path's last four characters. The list rows
                 * are re-split on spaces to pull out the columns, so only rows with the expected
                 * piece count reach the file.
                 */
                public void writeExport(ObjectAssembly object, final JList assemblyList,
                                final JList subHistoryList) {
                        // The filter only limits what the chooser shows; the typed name is used as
                        // entered and no extension is added.
                        final JFileChooser fc = new JFileChooser();
                        final ExtensionFileFilter filter = new ExtensionFileFilter();
                        filter.addExtension("csv");
                        filter.addExtension("html");
                        filter.setDescription("CSV and HTML files");
                        fc.setFileFilter(filter);

                        // A null parent centres the dialog on the screen; Cancel or closing writes
                        // nothing.
                        final int returnVal = fc.showSaveDialog(null);
                        if (returnVal == JFileChooser.APPROVE_OPTION) {
                                String fichier = "";
                                try {
                                        fichier = fc.getSelectedFile().toString();
                                        // The file is created or truncated before the format is
                                        // chosen; an IOException here skips to the console error
                                        // message.
                                        final FileWriter oF = new FileWriter(fichier);
                                        PrintWriter out = null;
                                        int typeF = 0;
                                        // Example: "report.csv" gives CSV; "report.html",
                                        // "report.txt" or "report" all give HTML. The match is
                                        // case-sensitive, so "REPORT.CSV" is written as HTML.
                                        if (fichier.substring(fichier.length() - 4, fichier.length()).equals(".csv")) {
                                                typeF = 2;
                                        }
                                        switch (typeF) {
                                                case 2:// csv output to file
                                                        out = new PrintWriter(new BufferedWriter(oF));
                                                        out.println("ID,Object,Type,Version");
                                                        // Second row: ID, name, position and version, each
                                                        // wrapped in double quotes to match the header
                                                        // above.
                                                        out.println("\"" + object.getObjectId() + "\",\"" + object.getObjectName() + "\",\""
                                                                        + object.getPosition() + "\",\""
                                                                        + object.getVersion() + "\"");
                                                        out.println("");
                                                        out.println("Action,Container,Date,Center");
                                                        // Each row is split on single spaces and kept only
                                                        // if it has exactly ten pieces. Pieces 0, 4, 6 plus
                                                        // 7, and 9 become action, container, date and
                                                        // center. The placeholder "Object was never
                                                        // assembled" has four pieces and is skipped, and so
                                                        // is any row whose values hold extra spaces.
                                                        for (int i = 0; i < assemblyList.getModel().getSize(); i++) {
                                                                final String hist = (String) assemblyList.getModel().getElementAt(i);
                                                                final String[] colums = hist.split(" ");
                                                                if (colums.length == 10) {
                                                                        out.println("\"" + colums[0] + "\",\"" + colums[4] + "\",\""
                                                                                        + colums[6] + " " + colums[7] + "\",\"" + colums[9] + "\"");
                                                                }
                                                        }
                                                        out.println("");
                                                        out.println("");
                                                        out.println("Action,Sub-object ID,Sub-object name,Sub-object type,Date,Center");
                                                        // Sub-history rows need exactly nine pieces. Piece 3
                                                        // is written as the ID, 1 as name, 2 as type, 5 plus
                                                        // 6 as date and 8 as center, so the file order
                                                        // differs from the row order. The placeholder
                                                        // "Object never had any subcomponent" has five
                                                        // pieces and is skipped.
                                                        for (int i = 0; i < subHistoryList.getModel().getSize(); i++) {
                                                                final String hist = (String) subHistoryList.getModel().getElementAt(i);
                                                                final String[] colums = hist.split(" ");
                                                                if (colums.length == 9) {
                                                                        out.println("\"" + colums[0] + "\",\"" + colums[3] + "\",\""
                                                                                        + colums[1] + "\",\"" + colums[2] + "\",\"" + colums[5] + " "
                                                                                        + colums[6] + "\",\"" + colums[8] + "\"");
                                                                }
                                                        }
                                                        out.close();
                                                        break;
                                                case 0:// html table format
                                                        out = new PrintWriter(new BufferedWriter(oF));

                                                        // The HTML branch picks the same pieces with the
                                                        // same length checks as the CSV branch and writes
                                                        // them into table cells as they are.
                                                        out.println("<HTML><HEAD><TITLE>" + object.getObjectId() + "</TITLE></HEAD>");
                                                        out.println("<BODY><CENTER><H1>");
                                                        out.println(object.getObjectName() + " " + object.getObjectId() + " type "
                                                                        + object.getPosition() + " version " + object.getVersion());
                                                        out.println("</H1><h2>Assembly history</h2>");
                                                        out.println("<table border=1>"
                                                                        + "<tr><td style=\"text-align:center;\"><b>Action</b></td>"
                                                                        + "<td style=\"text-align:center;\"><b>Container</b></td>"
                                                                        + "<td style=\"text-align:center;\"><b>Date</b></td>"
                                                                        + "<td style=\"text-align:center;\"><b>Center</b></td></tr>");
                                                        for (int i = 0; i < assemblyList.getModel().getSize(); i++) {
                                                                final String hist = (String) assemblyList.getModel().getElementAt(i);
                                                                final String[] colums = hist.split(" ");
                                                                if (colums.length == 10) {
                                                                        out.println("<tr><td style=\"text-align:center;\">" + colums[0]
                                                                                        + "</td><td style=\"text-align:center;\">" + colums[4]
                                                                                        + "</td><td style=\"text-align:center;\">" + colums[6] + " "
                                                                                        + colums[7] + "</td><td style=\"text-align:center;\">"
                                                                                        + colums[9] + "</td></tr>");
                                                                }
                                                        }
                                                        out.println("</table>");
                                                        out.println("<br>");
                                                        out.println("</H1><h2>Sub-Objects history</h2>");
                                                        out.println(
                                                                        "<table border=1 align=center>"
                                                                                        + "<tr><td style=\"text-align:center;\"><b>Action</b></td"
                                                                                        + " style=\"text-align:center;\"><td style=\"text-align:center;\"><b>Sub-object ID</b></td>"
                                                                                        + "<td style=\"text-align:center;\">"
                                                                                        + "<b>Sub-object name</b></td>"
                                                                                        + "<td style=\"text-align:center;\">"
                                                                                        + "<b>Sub-object type</b></td>"
                                                                                        + "<td style=\"text-align:center;\">"
                                                                                        + "<b>Date</b></td>"
                                                                                        + "<td style=\"text-align:center;\">"
                                                                                        + "<b>Center</b></td></tr>");
                                                        for (int i = 0; i < subHistoryList.getModel().getSize(); i++) {
                                                                final String hist = (String) subHistoryList.getModel().getElementAt(i);
                                                                final String[] colums = hist.split(" ");
                                                                if (colums.length == 9) {
                                                                        out.println("<tr><td style=\"text-align:center;\">" + colums[0]
                                                                                        + "</td><td style=\"text-align:center;\">"
                                                                                        + colums[3] + "</td><td style=\"text-align:center;\">"
                                                                                        + colums[1] + "</td><td style=\"text-align:center;\">"
                                                                                        + colums[2] + "</td><td style=\"text-align:center;\">"
                                                                                        + colums[5] + " " + colums[6] + "</td>"
                                                                                        + "<td style=\"text-align:center;\">" + colums[8]
                                                                                        + "</td></tr>");
                                                                }
                                                        }
                                                        out.println("</CENTER></BODY>");
                                                        out.println("</HTML>");
                                                        out.close();
                                                        break;
                                        }
                                        // Printed after either branch has closed its writer; only
                                        // an IOException replaces it with the error line.
                                        System.out.println("DATA> Data written to '" + fichier + "'.");
                                } catch (final IOException e) {
                                        System.out.println("DATA> ERROR writing file. : " + e.getMessage());
                                }
                        }
                }

                /**
                 * @see solmerio.browser.Common.Function#run()
                 */
                public void run() {
                        // The lists are only assigned inside loadObject, so before the first load
                        // they are null and export is refused with a dialog.
                        if (currentObject == null || assemblyList == null || subHistoryList == null) {
                                showError("Please load an object before exporting");
                                return;
                        }
                        writeExport(currentObject, assemblyList, subHistoryList);
                }
        }

        private DBConnection connection;
        private JScrollPane assemblyScroll;
        private JScrollPane containsScroll;
        private JScrollPane subHistoryScroll;
        private JLabel infoLabel;
        private JLabel titleLabel;

        private JPopupMenu popupMenu;

        private JMenuItem copyItem;

        /**
         * All three lists are recreated on every load, and actionPerformed tells them apart by
         * identity with selectedList.
         */
        private JList containsList;
        private JList assemblyList;

        private JList subHistoryList;

        /**
         * The list that is clicked (null if none) - one among <b>assemblyList</b>,
         * <b>containsList</b> and <b>subHistoryList</b>.
         */
        private JList selectedList;

        /**
         * Null until loadObject builds an ObjectAssembly; ExportAction.run checks it before
         * exporting.
         */
        private ObjectAssembly currentObject;

        /** Constructor */
        public ObjectBrowserPanel() {
                super();
                try {
                        // If getConnection or buildLayout throws, the exception is only printed
                        // and the panel stays partly or wholly empty.
                        this.connection = DBConnection.getConnection();
                        this.currentObject = null;
                        buildLayout();
                } catch (final Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * buildLayout replaces this initial field with a new one; only the replacement gets the
         * listener and is placed in the layout.
         */
        private JTextField barcodeField = new JTextField("", 12);

        /** Build the GUI layout */
        private void buildLayout() throws Exception {
                // One popup serves all three lists; its copy item reports back to actionPerformed,
                // which uses selectedList to know which list was clicked.
                this.popupMenu = new JPopupMenu();

                this.copyItem = new JMenuItem("Copy to clipboard");
                this.copyItem.addActionListener(this);
                this.popupMenu.add(this.copyItem);

                this.selectedList = null;

                this.setLayout(new BorderLayout());
                final JPanel topPanel = new JPanel();
                final JLabel idLabel = new JLabel("Object ID : ");
                this.barcodeField = new JTextField("", 12);
                this.barcodeField.setPreferredSize(new Dimension(70, 20));
                this.barcodeField.setToolTipText("Enter or scan a barcode to view the object's data");
                this.barcodeField.setEditable(true);
                this.infoLabel = new JLabel("", SwingConstants.CENTER);
                final Font serif16 = new Font("Serif", Font.BOLD, 16);
                this.infoLabel.setFont(serif16);
                this.barcodeField.addActionListener(this);
                topPanel.add(idLabel);
                topPanel.add(this.barcodeField);
                topPanel.add(this.infoLabel);

                final JPanel assemblyPanel = new JPanel();
                this.titleLabel = new JLabel("");
                final Font serif16a = new Font("Serif", Font.PLAIN, 16);
                this.titleLabel.setFont(serif16a);
                this.assemblyScroll = new JScrollPane();
                this.assemblyScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                this.assemblyScroll.setPreferredSize(new Dimension(200, 175));
                // The scroll pane is not a JList, so clicks that reach it never open the popup;
                // the lists get their own listeners when loadObject creates them.
                this.assemblyScroll.addMouseListener(this);
                assemblyPanel.setLayout(new BorderLayout());
                assemblyPanel.add(this.titleLabel, BorderLayout.NORTH);
                assemblyPanel.add(this.assemblyScroll, BorderLayout.CENTER);

                final JPanel bottomPanel = new JPanel();
                final JLabel containsLabel = new JLabel("Contains : ");
                final JLabel subHistoryLabel = new JLabel("Sub-objects history : ");
                this.containsScroll = new JScrollPane();
                this.containsScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                this.containsScroll.setPreferredSize(new Dimension(200, 175));
                this.subHistoryScroll = new JScrollPane();
                this.subHistoryScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                this.subHistoryScroll.setPreferredSize(new Dimension(200, 175));
                final JPanel containsPanel = new JPanel();
                containsPanel.setLayout(new BorderLayout());
                containsPanel.add(containsLabel, BorderLayout.NORTH);
                containsPanel.add(this.containsScroll, BorderLayout.CENTER);
                final JPanel subHistoryPanel = new JPanel();
                subHistoryPanel.setLayout(new BorderLayout());
                subHistoryPanel.add(subHistoryLabel, BorderLayout.NORTH);
                subHistoryPanel.add(this.subHistoryScroll, BorderLayout.CENTER);
                bottomPanel.setLayout(new BorderLayout());
                bottomPanel.add(containsPanel, BorderLayout.NORTH);
                bottomPanel.add(subHistoryPanel, BorderLayout.CENTER);

                final JPanel northPanel = new JPanel();
                northPanel.setLayout(new BorderLayout());
                northPanel.add(topPanel, BorderLayout.NORTH);
                northPanel.add(assemblyPanel, BorderLayout.CENTER);

                add(northPanel, BorderLayout.NORTH);
                add(bottomPanel, BorderLayout.CENTER);
                setPreferredSize(new Dimension(100, 100));
        }

        /**
         * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
         */
        public void mouseClicked(final MouseEvent arg0) {
                // Reset on every click, so a later left click on a list clears the choice before
                // any copy.
                this.selectedList = null;

                /*
                 * this is the code to be executed when the click is a right click (aka "context
                 * menu click")
                 */
                if ((arg0.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                        if (arg0.getSource() instanceof JList) {
                                this.selectedList = (JList) arg0.getSource();
                                this.popupMenu.show(this.selectedList, arg0.getX(), arg0.getY());
                        }
                }
        }

        /**
         * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
         */
        public void mouseEntered(final MouseEvent arg0) {
                // empty
        }

        /**
         * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
         */
        public void mouseExited(final MouseEvent arg0) {
                // empty
        }

        /**
         * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
         */
        public void mousePressed(final MouseEvent arg0) {
                // empty
        }

        /**
         * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
         */
        public void mouseReleased(final MouseEvent arg0) {
                // empty
        }

        /** Load the root object information */
        public void loadObject() {
                // The text is checked with GlobalSettings.matchesPattern before any lookup. A
                // barcode that does not match only shows an error and leaves the previous object
                // and lists in place.
                if (GlobalSettings.matchesPattern(this.barcodeField.getText())) {
                        // The wait cursor is reset after the catch, so it is also cleared when an
                        // AssemblyException is shown.
                        GlobalSettings.setWaitCursor(true);
                        try {
                                // If ObjectAssembly or one of its getters throws
                                // AssemblyException, the message is printed and shown. Lists
                                // already replaced before the failure stay replaced.
                                this.currentObject = new ObjectAssembly(this.barcodeField.getText());
                                this.infoLabel.setText(
                                                this.currentObject.getObjectName() + " type " + this.currentObject.getPosition());
                                final ArrayList objects = this.currentObject.getContainedObjects();
                                String[] objectStrings = new String[objects.size()];
                                for (int i = 0; i < objects.size(); i++) {
                                        final ObjectAssembly o = (ObjectAssembly) objects.get(i);
                                        // Row format is 'name position' 'id'. Example: name Box,
                                        // position A, id X1 gives "'Box A' 'X1'", which the copy
                                        // action later reads.
                                        objectStrings[i] = new String(
                                                        "'" + o.getObjectName() + " " + o.getPosition() + "' '" + o.getObjectId() + "'");
                                }
                                // With no contained objects a single placeholder row is shown; it
                                // has no quotes, so the copy action ignores it.
                                if (objectStrings.length == 0) {
                                        objectStrings = new String[1];
                                        objectStrings[0] = "No contained objects";
                                }
                                this.containsList = new JList(objectStrings);
                                this.containsList.addMouseListener(this);
                                this.containsScroll.setViewportView(this.containsList);

                                final ArrayList assemblyArray = this.currentObject.getContainerHistory();
                                // Reversed in place, so rows appear in the opposite order to
                                // getContainerHistory. The placeholder is added only after
                                // reversing, when the list is empty.
                                Collections.reverse(assemblyArray);
                                if (assemblyArray.size() == 0) {
                                        assemblyArray.add("Object was never assembled");
                                }
                                // A new JList each time, so the mouse listener has to be added
                                // again; the old list is dropped with its viewport.
                                this.assemblyList = new JList(assemblyArray.toArray());
                                this.assemblyList.addMouseListener(this);
                                this.assemblyScroll.setViewportView(this.assemblyList);

                                final ArrayList subassemblyArray = this.currentObject.getAssemblyHistory();
                                Collections.reverse(subassemblyArray);
                                if (subassemblyArray.size() == 0) {
                                        subassemblyArray.add("Object never had any subcomponent");
                                }
                                this.subHistoryList = new JList(subassemblyArray.toArray());
                                this.subHistoryList.addMouseListener(this);
                                this.subHistoryScroll.setViewportView(this.subHistoryList);
                        } catch (final AssemblyException g) {
                                System.out.println(g.getMessage());
                                JOptionPane.showMessageDialog(this, g.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                        GlobalSettings.setWaitCursor(false);
                } else {
                        // An invalid barcode leaves the previous object, lists and labels as they
                        // were.
                        showError("Please enter a valid barcode");
                }
                repaint();
        }

        /**
         * A null parent centres the dialog on the screen rather than on this panel.
         */
        public void showError(final String message) {
                JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
        }

        /** Called when a barcode is entered or the copy menu item is chosen */
        public void actionPerformed(final ActionEvent arg0) {
                // Both checks run independently; each event comes from one source, so at most one
                // branch acts.
                if (arg0.getSource() == this.barcodeField) {
                        loadObject();
                }
                if (arg0.getSource() == this.copyItem) {
                        StringSelection stringSelection = null;
                        // History rows are copied only if splitting on single quotes gives exactly
                        // five pieces, taking piece 3. Example: "x 'b' y 'd' z" gives ["x ", "b",
                        // " y ", "d", " z"], so "d" is copied.
                        if (this.selectedList == this.assemblyList) {
                                final String sele = (String) this.selectedList.getSelectedValue();
                                if (sele != null) {
                                        final String[] s = sele.split("'");
                                        if (s.length == 5) {
                                                stringSelection = new StringSelection(s[3]);
                                        }
                                }
                        }
                        if (this.selectedList == this.subHistoryList) {
                                final String sele = (String) this.selectedList.getSelectedValue();
                                if (sele != null) {
                                        final String[] s = sele.split("'");
                                        if (s.length == 5) {
                                                stringSelection = new StringSelection(s[3]);
                                        }
                                }
                        }
                        if (this.selectedList == this.containsList) {
                                final String sele = (String) this.selectedList.getSelectedValue();
                                if (sele != null) {
                                        final String[] s = sele.split("'");
                                        // Contains rows end with a quote, so the trailing empty
                                        // piece is dropped. Example: "'Box A' 'X1'" gives ["",
                                        // "Box A", " ", "X1"], four pieces, and "X1" is copied.
                                        if (s.length == 4) {
                                                stringSelection = new StringSelection(s[3]);
                                        }
                                }
                        }
                        // When no list was right-clicked, nothing is selected, or the row does not
                        // split as expected, the clipboard is left untouched.
                        if (stringSelection != null) {
                                final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                                clipboard.setContents(stringSelection, null);
                        }
                }
        }

        /** Set up and enable the export button of the toolbar */
        public void addExportButton(final BBToolbar toolbar) {
                // gotosafemode is called first, then a new ExportAction bound to this panel's
                // fields is placed on the save button and the button is enabled.
                toolbar.gotosafemode();
                toolbar.setFunction(toolbar.SAVEBUTTON, new ExportAction());
                toolbar.enableButton(toolbar.SAVEBUTTON);
        }
}
