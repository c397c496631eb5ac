/*
 * Models one transfer of objects between centers as two Swing lists kept in step with a list of
 * object ids: one list shows detailed object rows, the other shows only ids, and both hold the
 * same header panel at index 0 while the id list holds a placeholder at index 0. The constructor
 * builds both lists. In reception mode it loads the shipped objects from TransferRepository and
 * disables editing; in sending mode objects arrive by drag and drop through TransferDropHandler or
 * through addObjectsByIds, and both routes end in insertObjects. validateTransfer checks the
 * SampleRecord fields and, for a sending transfer, the objects against the database before
 * saveTransfer creates or receives the transfer there and writes an XML copy under the working
 * directory. insertObjects, removeObjects and refreshInfo must keep the three collections aligned,
 * and checkListSync clears all three when their sizes drift apart.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.Utilities;
import solmerio.db.action.TransferRepository;
import solmerio.swing.SampleRecord;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.border.EtchedBorder;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*****************************************************************************
 * This class represents the box of objects to transfer. It stores various
 * informations such as id, sender, receiver of the box and ids of objects in
 * it. It is shown through two lists: one with the transfer header and the
 * object rows, the other with the transfer header and the object ids.
 *****************************************************************************/
public class TransferBox {
	/**
	 * The list model of the JList representing the transfer and its object
	 * rows
	 */
	private DefaultListModel transferModel;
	/**
	 * The JList for the transfer and its object rows
	 */
	private JList transferList;
	/**
	 * The list model of the JList representing the transfer and its object ids
	 */
	private DefaultListModel waitingModel;
	/**
	 * The JList for the transfer and its object ids
	 */
	private DragNDropJList waitingList;
	/**
	 * The database instance to access to the DB. Initialised in initLists().
	 */
	private TransferRepository database;
	/**
	 * The TransferPanel2 instance of the current TransferBox
	 */
	private TransferPanel2 connection;
	/**
	 * True if it is an ongoing transfer, false if it is a transfer to send
	 */
	private boolean ongoing;
	/**
	 * The information about this transfer such as sending center, receiving
	 * center, carrier, date of transfer...
	 */
	private SampleRecord info;
	/**
	 * The current list of objects in this transfer
	 */
	private ArrayList<String> objectIds;
	/**
	 * True to check objects with the database (when dropping object in the
	 * transfer for example)
	 */
	private boolean checkDb = true;
	
	public void setCheckDb(boolean b) {
		this.checkDb = b;
	}
	
	public boolean isCheckDb() {
		return checkDb;
	}
	
	public boolean isOngoing() {
		return ongoing;
	}
	
	public void setOngoing(boolean o) {
		this.ongoing = o;
	}
	
	public TransferPanel2 getConnection() {
		return connection;
	}
	
	public void setConnection(TransferPanel2 t) {
		this.connection = t;
	}
	
	/**
	 * The transfer id is the barcode of the SampleRecord, so it changes whenever setInfo or
	 * refreshInfo installs a record with another barcode.
	 */
	public String getTransferId() {
		return info.getBarcode();
	}
	
	/**
	 * Builds the box for one transfer: ongoing true means a transfer already in the database that
	 * is being received, false means a new transfer being prepared for sending.
	 */
	public TransferBox(TransferPanel2 t, SampleRecord info, boolean ongoing) {
		try {
			SimpleDateFormat sdf;
			setCheckDb(true);
			// Assign transfer information
			this.setConnection(t);
			this.setOngoing(ongoing);
			// In reception mode the reception date, which this class stores through setStatus, is
			// stamped with the current time in the same pattern validateTransfer requires, so the
			// user need not type it; the passed record itself is changed.
			if (ongoing) {
				// Update reception date
				sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				info.setStatus(sdf.format(new Date()));
			}
			// The info must be set before initLists, because buildHeaderPanel reads both the info
			// and the ongoing flag.
			this.setInfo(info);
			// Init the JLists
			initLists();
		}
		catch (Exception e) {
			// Any failure, including a database or list setup error, is printed and rethrown
			// unchecked, so the constructor never returns a partly built box.
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Initialise the 2 JLists of this TransferBox
	 */
	private void initLists() throws Exception {
		// Init the transfer model and its JList
		this.setTransferModel(new DefaultListModel());
		// Multiple interval selection lets the user pick several object rows at once for dragging
		// or removal.
		this.setTransferList(new JList(this.getTransferModel()));
		this.transferList.setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Allow to drag the list
		this.transferList.setDragEnabled(true);
		// Allow to drop in the list
		this.transferList.setTransferHandler(new TransferDropHandler(
				TransferHandler.COPY));
		// INSERT mode makes the drop location an index between rows, which importData passes to
		// insertObjects as the insertion position.
		this.transferList.setDropMode(DropMode.INSERT);
		// Init the waiting model and its JList
		this.setWaitingModel(new DefaultListModel());
		// The waiting list gets a reference back to this box so it can act on it.
		this.setWaitingList(new DragNDropJList(this.getWaitingModel(), this));
		// Dragging from this list is disabled
		this.waitingList.setDragEnabled(false);
		this.waitingList.setToolTipText("Double click on this transfer box to "
				+ "swap it with the top transfer box");
		// Init the list of objects in the TransferBox
		this.setObjectIds(new ArrayList());
		// Init the connection to the DB
		this.database = new TransferRepository();
		// Assign the same cell renderer to both lists
		TransferCellRenderer tcr = new TransferCellRenderer();
		// One renderer serves both lists; it returns the stored JPanel of each row itself rather
		// than building a component.
		this.transferList.setCellRenderer(tcr);
		this.waitingList.setCellRenderer(tcr);
		// Build the header
		this.getObjectIds().add(0, "TRANSFERINFOS");
		// The header is built after objectIds exists because its count line calls countObjects;
		// for a new box that count is 0.
		JPanel label = this.buildHeaderPanel();
		// The same panel instance goes into both models, so updating its count label changes what
		// both lists show.
		this.getTransferModel().insertElementAt(label, 0);
		this.getWaitingModel().insertElementAt(label, 0);
		// The database field is already assigned above, which loadCurrentTransfer needs; the lists
		// are disabled only after loading so the insertion still goes through.
		if (ongoing) { // Load the transfer objects
			this.loadCurrentTransfer();
			this.disableLists();
		}
	}
	
	/**
	 * This function stores the transfer to send on the disk, in case the user
	 * creates a transfer and closes the application before validating it
	 */
	public void prepareSending() {
		// A transfer being received already exists in the database, so only a sending transfer is
		// saved to disk.
		if (this.isOngoing()) {
			return;
		}
		// Write the transfer file
		this.writeXml("transfer", ".preparedSendingTransfer.xml");
	}
	
	/**
	 * This function creates an xmlfile with the transfer data, the name of the
	 * file is transferID + suffix (ex: 123.xml). The subdirectory of the
	 * working directory used to stock the file is the 'folderName' parameter
	 */
	public void writeXml(String folderName, String suffix) {
		int i;
		// Transfer information
		SampleRecord info = this.getInfo();
		// The record fields map to XML elements as follows: getSentOn gives sender, getReceivedOn
		// gives carrier, getCenter gives receiver, getBarcode gives id, getComment gives
		// description, getKind gives issued and getStatus gives arrived.
		String sender = info.getSentOn();
		String carrier = info.getReceivedOn();
		String centerDest = info.getCenter();
		String transfer = info.getBarcode();
		String description = info.getComment();
		String sentDate = info.getKind();
		String receivedDate = info.getStatus();
		// List of the object ids of this transfer (first element is the header)
		ArrayList objectIds = this.getObjectIds();
		// Transfer is void
		if (objectIds.size() <= 1) {
			return;
		}
		ArrayList pureObjectIds = new ArrayList();
		// Retrieve object ids without the first element of the list (this first
		// element is used for the header)
		for (i = 1; i < objectIds.size(); i++) {
			pureObjectIds.add((String) objectIds.get(i));
		}
		// The file can only be written if WORKING_DIR is defined
		if (CenterPrefs.WORKING_DIR.equals("**")) {
			JOptionPane.showMessageDialog(null, "Working directory not yet "
					+ "defined, please choose one in Connection menu.");
			return;
		}
		// Create the folder in the working directory if it doesn't exist
		File f = new File(CenterPrefs.WORKING_DIR + File.separator + folderName);
		// mkdir creates only the last level, so WORKING_DIR itself must already exist.
		if ( ! f.exists()) {
			f.mkdir();
		}
		// Name of the file
		String path = new String(CenterPrefs.WORKING_DIR + File.separator +
				folderName + File.separator + transfer + suffix);
		// Prepare the DOM Document for writing
		Document doc = new DocumentImpl();
		// Create the root element
		Element root = doc.createElement("DBFile");
		Element transferRoot = doc.createElement("transfer");
		// Set the bindings for the DBFile
		root.setAttribute("xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		// The attribute names the schema file that the root element declares for validation.
		root.setAttribute("xsi:noNamespaceSchemaLocation", "SolmeRio.xsd");
		// Add the transfer Data Object to the root element
		root.appendChild(transferRoot);
		// Create the transferItem
		Element transferItem = doc.createElement("transferItem");
		// Append the transferItem to the transfer Data Object
		transferRoot.appendChild(transferItem);
		// Create the info Element
		Element bInfo = doc.createElement("info");
		// Append the info Element to the transferItem
		transferItem.appendChild(bInfo);
		// Create and assign all the children of the info
		Element eTransfer = doc.createElement("id");
		// Every info child is created here, but only some are attached below, and they are
		// attached in a different order from their creation.
		eTransfer.appendChild(doc.createTextNode(transfer));
		Element eCenterDest = doc.createElement("receiver");
		eCenterDest.appendChild(doc.createTextNode(centerDest));
		Element eSender = doc.createElement("sender");
		eSender.appendChild(doc.createTextNode(sender));
		Element eCarrier = doc.createElement("carrier");
		eCarrier.appendChild(doc.createTextNode(carrier));
		Element eSentDate = doc.createElement("issued");
		eSentDate.appendChild(doc.createTextNode(sentDate));
		Element eReceivedDate = doc.createElement("arrived");
		eReceivedDate.appendChild(doc.createTextNode(receivedDate));
		Element eDescription = doc.createElement("description");
		eDescription.appendChild(doc.createTextNode(description));
		// Add them to the info element
		bInfo.appendChild(eTransfer);
		// Child order in the output is id, sender, receiver, carrier, issued, then the optional
		// arrived and description.
		bInfo.appendChild(eSender);
		bInfo.appendChild(eCenterDest);
		bInfo.appendChild(eCarrier);
		bInfo.appendChild(eSentDate);
		// arrived and description are written only when non-empty, so a file for a sending
		// transfer never has an arrived element.
		if (receivedDate != null && ! receivedDate.equals("")) {
			bInfo.appendChild(eReceivedDate);
		}
		if (description != null && ! description.equals("")) {
			bInfo.appendChild(eDescription);
		}
		// Add other elements
		Element batch = doc.createElement("batch");
		Element object;
		for (i = 0; i < pureObjectIds.size(); i++) {
			object = doc.createElement("object");
			// Every object is written with faulty set to "false", one element per id, in the order
			// the ids have in the box.
			object.setAttribute("faulty", "false");
			object.setAttribute("id", (String) pureObjectIds.get(i));
			batch.appendChild(object);
		}
		transferItem.appendChild(batch);
		// The root is attached to the document only after its whole subtree is built; DOM allows
		// children to be appended to an element that is not yet in the document.
		doc.appendChild(root);
		// Print the DOM tree
		OutputFormat format = new OutputFormat(doc);
		// Indenting puts each element on its own line in the written file.
		format.setIndenting(true);
		try {
			File file = new File(path);
			// Remove any previous version of the file
			if (file.exists()) {
				// Any earlier file at this path is removed first, so the write replaces it
				// completely.
				file.delete();
			}
			// Write in the file
			FileWriter fwriter = new FileWriter(file);
			XMLSerializer xmls = new XMLSerializer(fwriter, format);
			// The serializer writes through the FileWriter, which is closed once serialize
			// returns.
			xmls.asDOMSerializer();
			xmls.serialize(doc);
			fwriter.close();
		}
		catch (IOException e) {
			// Write failures are only printed, so callers such as prepareSending and saveTransfer
			// are not told that the file is missing.
			System.out.println("IOException:" + e);
		}
	}
	
	/**
	 * Remove the prepared sending transfer file contained in the 'transfer'
	 * folder of the working directory
	 */
	public void removePreparedFile() {
		// Uses the same "**" check and the same path pattern as prepareSending; a missing file is
		// simply left alone.
		if (CenterPrefs.WORKING_DIR.equals("**")) {
			JOptionPane.showMessageDialog(null, "Working directory not yet "
					+ "defined, please choose one in Connection menu.");
			return;
		}
		String transfer = this.getInfo().getBarcode();
		String path = new String(CenterPrefs.WORKING_DIR + File.separator +
				"transfer" + File.separator + transfer +
				".preparedSendingTransfer" + ".xml");
		try {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
		catch (Exception e) {
			System.out.println("Exception:" + e);
		}
	}
	
	/**
	 * Validate data before sending or receiving the transfer: no empty field,
	 * valid dates, and check if transfer can be imported, etc...
	 * 
	 * @return true if the transfer is valid
	 */
	public boolean validateTransfer() {
		// Checks run in a fixed order, and the first failing check shows its own dialog and
		// returns false, so the user sees one problem at a time.
		SampleRecord info = this.getInfo();
		// CENTER is later compared with the receiver when receiving and with the sender when
		// sending, so it must be set first.
		if (CenterPrefs.CENTER.equals("**")
				|| CenterPrefs.CENTER.equals("")) {
			showError("CENTER not defined. Please choose one in the "
					+ "Preferences panel.");
			return false;
		}
		// Transfer information
		String sentOn = info.getSentOn(); // Sending center
		String receivedOn = info.getReceivedOn(); // Carrier
		String centerDest = info.getCenter(); // Center dest
		String transfer = info.getBarcode(); // Transfer Id
		String description = info.getComment(); // Description
		String sentDate = info.getKind(); // Date of transfer
		String receivedDate = info.getStatus(); // Reception date
		String mainCenter = CenterPrefs.CENTER;
		// The transfer id should exist
		if (requireNonEmpty(transfer,
				"The ID of this transfer can't be null")) {
			return false;
		}
		// The sender should exist
		if (requireNonEmpty(sentOn,
				"The sending center for this transfer can't be null")) {
			return false;
		}
		// The carrier should exist
		if (requireNonEmpty(receivedOn,
				"The carrier for this transfer can't be null")) {
			return false;
		}
		// The receiving center should exist
		if (requireNonEmpty(centerDest,
				"The receiving center for this transfer can't be null")) {
			return false;
		}
		// Sending date should exist
		if (requireNonEmpty(sentDate,
				"The sending date for this transfer can't be null")) {
			return false;
		}
		// Sending date should be at the good format
		String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
		// The pattern is a four-digit year, month and day, a literal T, then hours, minutes and
		// seconds; saveTransfer depends on the T sitting at index 10.
		if ( ! GlobalSettings.isValidDate(sentDate, dateFormat)) {
			showError("The sending date must be at this format: " + dateFormat);
			return false;
		}
		// It's a transfer which was already sent before, we want to receive it
		if (this.isOngoing()) {
			// The reception date should exist
			if (requireNonEmpty(receivedDate,
					"The reception date for this ongoing transfer can't be "
							+ "null")) {
				return false;
			}
			// Reception date should be at the good format too
			if ( ! GlobalSettings.isValidDate(receivedDate, dateFormat)) {
				showError("The reception date must be at this format: " +
						dateFormat);
				return false;
			}
			Date d2 = null;
			DateFormat df = new SimpleDateFormat(dateFormat);
			try {
				// d1 is the reception date, d2 the send date ans d3 the current
				// date
				Date d1 = df.parse(receivedDate);
				d2 = df.parse(sentDate);
				Date d3 = new Date();
				// Reception date must be posterior to sending date
				if (d2.compareTo(d1) >= 0) {
					showError("The reception date must be posterior to "
							+ "the sending date");
					return false;
				}
				// Reception date must be anterior to current date
				if (d1.compareTo(d3) > 0) {
					showError("The reception date must be anterior to current"
							+ " date");
					return false;
				}
			}
			catch (ParseException e) {
				// A parse failure is only printed, and the remaining checks still run.
				e.printStackTrace();
			}
			// The user should proceed transfer where receiver is himself
			if ( ! centerDest.equals(mainCenter)) {
				showError("You can't receive a transfer which is not for your "
						+ "center: " + mainCenter + " (defined in the "
						+ "Preferences Panel)");
				return false;
			}
			// The transfer is not in the DB anymore
			if ( ! database.isNotArrived(transfer)) {
				showError("This transfer (" + transfer + ") is not (or no more)"
						+ " an ongoing transfer.");
				return false;
			}
			// Everything is fine
			return true;
		}
		// It's a transfer to send
		else {
			// If the reception date is filled
			if (receivedDate != null && receivedDate.length() > 0) {
				showError("It's a sending transfer: the reception date must "
						+ "be empty");
				return false;
			}
			// Else, sending date must be anterior to current date
			DateFormat df = new SimpleDateFormat(dateFormat);
			Date dx = null;
			Date d3 = null;
			try {
				dx = df.parse(sentDate);
				d3 = new Date();
				// A sending time equal to now passes; only a future time fails.
				if (dx.compareTo(d3) > 0) {
					showError("The sending date must be anterior to current"
							+ " date");
					return false;
				}
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
			// The user should proceed transfer where sender is himself
			if ( ! sentOn.equals(mainCenter)) {
				showError("You can only send a transfer from your center:"
						+ " " + mainCenter + " (defined in the Preferences " +
								"Panel) ");
				return false;
			}
			// The validity should be respected
			if ( ! Utilities.isValidTransferId(transfer)) {
				showError("This ID (" + transfer + ") is not valid!\n" +
						"It should be like " + Utilities.transferIdExample);
				return false;
			}
			else if ( ! database.isTransferIdFree(transfer)) {
				showError("Transfer " + transfer + " already exists in the DB");
				return false;
			}
			// If the box contains no object or too much objects
			if ( ! this.validateObjects()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Send error if : list contains more than 1000 objects, box contains no
	 * object, objects are duplicated etc...
	 * 
	 * @return true if the objects of the transfer are valid
	 */
	private boolean validateObjects() {
		// What are the object ids in the list?
		ArrayList allIds = this.getObjectIds();
		// The list contains no object
		if (allIds.size() <= 1) {
			// A size of 1 means only the header placeholder is present.
			showWarning("You can't send a transfer with no object inside");
			return false;
		}
		// The list contains more than 1000 objects
		if (allIds.size() - 1 > 1000) {
			showWarning("You can't send a transfer with more than 1000 "
					+ "objects inside, please correct");
			return false;
		}
		int i;
		// List of all objects ID in the transfer
		ArrayList pureObjectIds = new ArrayList();
		// List to store ids without duplications
		TreeSet pureObjectIdsBis = new TreeSet();
		for (i = 1; i < allIds.size(); i++) {
			pureObjectIds.add((String) allIds.get(i));
			pureObjectIdsBis.add((String) allIds.get(i));
		}
		// Check if we removed an element, so the size of pureObjectIdsBis would
		// be lower than pureObjectIds
		if (pureObjectIds.size() != pureObjectIdsBis.size()) {
			showError("Some objects are duplicated in the list");
			return false;
		}
		// Check if ids are registered in the DB, return false if it isn't the
		// case
		if ( ! checkRegistered(pureObjectIds)) {
			return false;
		}
		// Check if objects are in shipping
		if ( ! checkNotShipping(pureObjectIds)) {
			return false;
		}
		// The objects in the transfer should be in the SENDING center and
		// not assembled to another object
		if ( ! checkLocations(pureObjectIds)) {
			return false;
		}
		// When the link table is empty no object can be linked, so the per-object chain walk,
		// which queries once per visited object, is skipped.
		if ( ! database.isLinkTableEmpty()) {
			// Check if the objects of assembly constitute chains and are
			// present fully in the current transfer
			// Return false if they don't
			if ( ! checkChains(pureObjectIds)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * This method checks if for an object contained in the ArrayList parameter,
	 * if other objects are successors or predecessors of it successively (in a
	 * chain), all others objects should be in the ArrayList parameter too. If
	 * it's not the case, an explicit error message names the missing object.
	 * 
	 * @return the result of the search, true if chains are valid
	 */
	private boolean checkChains(ArrayList<String> pureObjectIds) {
		// For each object, every object reachable through links in either direction must also be
		// in the transfer: with links A to B and B to C and a transfer holding A and B, A's trail
		// contains C, so the error names A and C.
		for (int j = 0; j < pureObjectIds.size(); j++) {
			// Search successors and predecessors of the object and store them
			// in trail
			ArrayList trail = this.collectConnected(pureObjectIds.get(j));
			// Check successively all of these trail objects exist in the
			// pureObjectIds parameter
			for (int k = 0; k < trail.size(); k++) {
				// If one object of the trail doesn't exist in pureObjectIds,
				// this means that the users tries to import an incomplete chain
				if ( ! pureObjectIds.contains((String) trail.get(k))) {
					showError("The object " + pureObjectIds.get(j) +
							" is connected to another(s) object(s) but "
							+ "the object " + (String) trail.get(k) + " to " +
							"which it is connected (directly or indirectly) "
							+ "is not in the transfer:\n you must transfer "
							+ "all objects of a connection chain in one time,"
							+ " or disconnect this object");
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Given the id of an object, it returns a trail of all the successors and
	 * predecessors of this object
	 * 
	 * @param id the id of the object on which we want to proceed
	 * @return the trail of objects, not ordered
	 */
	private ArrayList<String> collectConnected(String id) {
		// Two walks share the result set, one in each direction. visited is cleared between them
		// so the start object is expanded again in direction 1, and the start id itself lands in
		// the set only if a cycle leads back to it.
		Set connected = new HashSet(); // Set to store the trail
		ArrayList visited = new ArrayList();
		// The direction values 0 and 1 are passed straight to getLinkedObjects, and each recursive
		// call keeps the direction it was given.
		this.walkConnections(id, visited, connected, 0);
		visited.clear();
		this.walkConnections(id, visited, connected, 1);
		return new ArrayList(connected);
	}
	
	/**
	 * Core recursion method to allow to generate truly all the chain of
	 * linked objects of an object in a connection chain, in one direction.
	 * 
	 * @param id
	 *            the id of the object to proceed
	 * @param testedObjects
	 *            the list of all objects already tested (to avoid infinite
	 *            loops)
	 * @param connected
	 *            the set collecting the ids of all linked objects found
	 * @param direction
	 *            the direction of the search
	 */
	private void walkConnections(String id, ArrayList testedObjects,
			Set connected, int direction) {
		// Test if we already tested this object
		if (testedObjects.contains(id)) {
			// testedObjects stops the walk at an object already expanded, so cycles end; contains
			// on an ArrayList is a linear scan.
			return;
		}
		else {
			// The same collections are passed through the whole recursion
			// Save this id so that it is not tested again
			testedObjects.add(id);
			// Get the objects linked to it in the given direction
			ArrayList succs = this.database.getLinkedObjects(id, direction);
			// Depth-first: each linked id is added to connected before the walk follows it, so the
			// recursion depth grows with the length of the chain.
			for (int i = 0; i < succs.size(); i++) {
				String current = (String) succs.get(i);
				// Store its id in connected
				connected.add(current);
				// Follow this linked object
				this.walkConnections(current, testedObjects, connected,
						direction);
			}
		}
	}
	
	/**
	 * Check in the database if every object in the parameter are registered in
	 * the DB
	 * 
	 * @return true if all are registered, and false otherwise
	 */
	private boolean checkRegistered(ArrayList<String> pureObjectIds) {
		int i;
		// Building the where clause of the DB request
		String where = "object_id in ('";
		for (i = 0; i < pureObjectIds.size(); i++) {
			where += pureObjectIds.get(i);
			where += i == pureObjectIds.size() - 1 ? "'" : "','";
		}
		where += ")";
		ArrayList registered = database.getAssemblyObjectIds(where);
		// Test is we have all pureObjectIds in the database
		for (i = 0; i < pureObjectIds.size(); i++) {
			// The first id missing from the returned ids is reported and the check stops there.
			if ( ! registered.contains(pureObjectIds.get(i))) {
				showError(pureObjectIds.get(i) + " isn't registered in the DB,"
						+ " please correct");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Check if objects are not assembled in another object and if they are in
	 * the sending center
	 * 
	 * @param pureObjectIds
	 * @return true if objects are valid for transfer, false otherwise
	 */
	private boolean checkLocations(ArrayList pureObjectIds) {
		int i;
		// Building the where clause of the DB request
		String where = "object_id in ('";
		for (i = 0; i < pureObjectIds.size(); i++) {
			where += pureObjectIds.get(i);
			where += i == pureObjectIds.size() - 1 ? "'" : "','";
		}
		where += ")";
		// We try to get all ancestors of the objects in this transfer
		HashMap ancestors = database.getContainerMap(pureObjectIds);
		if (pureObjectIds.size() != ancestors.size()) {
			// If size is different, that means that one object in
			// this transfer has no record in the DB... That's a problem!
			showError("A problem occured when getting the ancestors of the "
					+ "objects in this transfer: please contact your "
					+ "database administrator");
			return false;
		}
		// Check if each object is in the sending center
		HashMap cpo = database.getCentersByObject(where);
		String mainCenter = this.getSendingCenter();
		for (i = 0; i < pureObjectIds.size(); i++) {
			String currentId = (String) pureObjectIds.get(i);
			String ancestor = (String) ancestors.get(currentId);
			// A non-empty ancestor means the object sits inside another object, and only that
			// ancestor may be transferred.
			if (ancestor != null && ! ancestor.isEmpty()) {
				showError("The object " + currentId + " is assembled, you can't "
						+ "transfer it directly: transfer its oldest ancestor "
						+ ancestor + " to transfer it \n[becarefull "
						+ "transfering the ancestor will transfer all the "
						+ "objects this ancestor contains]");
				return false;
			}
			String locationId = (String) cpo.get(currentId);
			// The sending center comes from the info's getSentOn, which validateTransfer has
			// already required to equal CENTER.
			if ( ! locationId.equals(mainCenter)) {
				showError("The object " + currentId + " is not located in the "
						+ "sending center " + mainCenter + " (it is located "
						+ "in " + locationId + ")");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Check in the DB if the object is actually in shipping
	 * 
	 * @param pureObjectIds
	 * @return false if one object is actually in shipping
	 */
	private boolean checkNotShipping(ArrayList pureObjectIds) {
		int i;
		// Building the where clause of the DB request
		String where = "object_id in ('";
		for (i = 0; i < pureObjectIds.size(); i++) {
			where += pureObjectIds.get(i);
			where += i == pureObjectIds.size() - 1 ? "'" : "','";
		}
		where += ")";
		// Check for all object if hist action = shipping
		Vector histories = this.database.queryLastHistory(where);
		if (histories != null && histories.size() > 0) {
			Vector current;
			String action, objectId;
			for (i = 0; i < histories.size(); i++) {
				current = (Vector) histories.elementAt(i);
				action = (String) current.elementAt(0);
				objectId = (String) current.elementAt(1);
				if (action.equals("shipping")) {
					showError("The object " + objectId + " in this transfer is"
							+ " already shipping, you can't tranfer it.");
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Save this transfer in the database
	 * 
	 * @return true if the database has been updated
	 */
	public boolean saveTransfer() {
		// Transfer information
		SampleRecord info = this.getInfo();
		String sender = info.getSentOn(); // Sending center
		String carrier = info.getReceivedOn(); // Carrier
		String centerDest = info.getCenter(); // Center dest
		String transfer = info.getBarcode(); // Transfer Id
		// The comment is passed through Utilities.prepareForDb before it reaches the repository.
		String description = Utilities.prepareForDb(info.getComment());// Description
		String sendDate = info.getKind(); // Date of transfer
		// Index 10 of the validated pattern is the literal T between date and time; replacing it
		// with a space gives the form "yyyy-MM-dd HH:mm:ss" that the repository receives.
		StringBuffer fixedDate = new StringBuffer(sendDate);
		fixedDate.setCharAt(10, ' ');
		sendDate = fixedDate.toString();
		String receiveDate = info.getStatus(); // Reception date
		String errorMessage;
		// An empty reception date, as a sending transfer always has after validation, is passed on
		// as null; otherwise it gets the same T-to-space change.
		if (receiveDate == null || receiveDate.equals("")) {
			receiveDate = null;
		}
		else {
			fixedDate = new StringBuffer(receiveDate);
			fixedDate.setCharAt(10, ' ');
			receiveDate = fixedDate.toString();
		}
		// Get the ids of all objects in the box
		ArrayList allObjects = this.getObjectIds();
		ArrayList pureObjectIds = new ArrayList();
		// Index 0 is the header placeholder and is never sent to the database.
		for (int i = 1; i < allObjects.size(); i++) {
			pureObjectIds.add((String) allObjects.get(i));
		}
		// If the current transfer is to send
		boolean result = false;
		// Sending creates the transfer from sender, carrier, receiver and sending date, while
		// receiving updates it with the receiver and reception date; an exception's message is
		// shown and no XML is written.
		if ( ! this.isOngoing()) {
			try {
				// Create the transfer
				result = database.createTransfer(transfer, sender, carrier,
						centerDest, sendDate, description, pureObjectIds);
			}
			catch (Exception e) {
				errorMessage = e.getMessage();
				showError(errorMessage);
				return false;
			}
		}
		else {
			try {
				// Update the transfer
				result = database.receiveTransfer(transfer, centerDest,
						receiveDate, description, pureObjectIds);
			}
			catch (Exception e) {
				errorMessage = e.getMessage();
				showError(errorMessage);
				return false;
			}
		}
		// Only a successful database update writes the "indb" copy and offers the mail, so a
		// failed update leaves no file behind.
		if (result) {
			showInfo("DB has been updated for the transfer " + transfer);
			// Create the xmlfile in the 'indb' folder
			this.writeXml("indb", ".xml.indb");
			// Ask the user if he wants an email
			int response = JOptionPane.showConfirmDialog(null,
					"Do you want to send a confirmation email?", "Email",
					JOptionPane.YES_NO_OPTION);
			// If so, contact database for sending email
			if (response == JOptionPane.YES_OPTION) {
				try {
					// If mail sending reports failure, the repository's dialog notification is
					// used instead; a ClassNotFoundException only gives a warning and the save
					// still returns true.
					if ( ! database.notifyTransferByMail(sender, centerDest,
							this.isOngoing(), transfer)) {
						database.notifyTransferByDialog(sender, centerDest,
								this.isOngoing(), transfer);
					}
				}
				catch (ClassNotFoundException e) {
					showWarning("Problem during the sending of email: "
							+ e.getMessage());
				}
			}
		}
		else {
			// Error
			showError("Problem with the update in DB for the transfer "
					+ transfer + ", the update is canceled.");
			return false;
		}
		return true;
	}
	
	/**
	 * Actualise the TransferInfo element and all the labels of list
	 */
	public void refreshInfo(SampleRecord newInfo) {
		// The new header is built from the new info, and the ongoing flag, which is left
		// unchanged, still picks its colors and labels.
		this.setInfo(newInfo);
		// Create the new header and change the previous one
		JPanel infoPanel = buildHeaderPanel();
		// Removing and inserting at index 0 in both models keeps their sizes equal; objectIds
		// keeps its placeholder, so checkListSync still holds.
		this.getTransferModel().removeElementAt(0);
		this.getTransferModel().insertElementAt(infoPanel, 0);
		this.getWaitingModel().removeElementAt(0);
		this.getWaitingModel().insertElementAt(infoPanel, 0);
	}
	
	/**
	 * Load the current transfer (to receive)
	 */
	private void loadCurrentTransfer() {
		// The repository returns rows in the form id / type / other for the objects shipped under
		// this barcode, and they go right under the header.
		ArrayList pureObjectIds = this.database
				.getShippedObjectSummaries(this.getTransferId());
		// Insert them into the JLists
		this.insertObjects(pureObjectIds, 1);
	}
	
	/**
	 * Disable the 2 JLists of TransferBox, it is useful to do so when using
	 * reception mode, the list can't be modified anymore
	 */
	private void disableLists() {
		this.transferList.setEnabled(false);
		this.waitingList.setEnabled(false);
	}
	
	/**
	 * Add objects by their id in the current transfer, insert at the position
	 * 1 (under the transferInfo)
	 * 
	 * @param objectIds
	 */
	public void addObjectsByIds(String[] objectIds) {
		String where;
		int i;
		where = "OA.object_id in ('";
		for (i = 0; i < objectIds.length; i++) {
			where += GlobalSettings.escapeQuotes(objectIds[i]);
			where += i == objectIds.length - 1 ? "'" : "','";
		}
		where += ")";
		// The where clause is qualified with OA because the query joins
		// tables in which object_id would be ambiguous
		ArrayList pureObjectIds = this.database.getObjectSummaries(where);
		// Insert them into the JLists
		this.insertObjects(pureObjectIds, 1);
	}
	
	/**
	 * This method allow to insert objects in the current transfer box
	 * 
	 * @param pureObjectIds
	 *            the list of object rows to add
	 * @param position
	 *            the position where to add them, index 0 being the transfer
	 *            info
	 */
	public void insertObjects(ArrayList<String> pureObjectIds, int position) {
		// Each entry must be a row of the form id / type / other; the position counts the header,
		// so 1 is the first object slot.
		String id;
		try {
			int i;
			// Components needed
			DefaultListModel transferList = this.getTransferModel();
			DefaultListModel waitingList = this.getWaitingModel();
			ArrayList objectIds = this.getObjectIds();
			// Check if user don't try to put more than 1000 objects
			if (objectIds.size() - 1 + pureObjectIds.size() > 1000) {
				String errorMessage = "You can't send a transfer with more than 1000 objects inside.";
				errorMessage += "\nThere is already " + (objectIds.size() - 1)
						+ " objects in the box and you try to insert "
						+ pureObjectIds.size() + " object(s)";
				showWarning(errorMessage);
				return;
			}
			// Add starting the higher index to lower index to not modify the
			// index!
			for (i = pureObjectIds.size() - 1; i >= 0; i--) {
				// The id plus its values in the pure id list
				id = (String) pureObjectIds.get(i);
				// Only the id part of the row is kept in objectIds and in the compact list.
				String plainId = toObjectId(id);
				// All three collections take the new entry at the same index. If building a panel
				// throws after the id is added, the sizes differ and checkListSync in finally
				// clears all three.
				objectIds.add(position, plainId);
				transferList.insertElementAt(buildObjectRow(id), position);
				waitingList.insertElementAt(buildLabelPanel(plainId), position);
			}
			// The header sits at index 0 of each model; both calls reach the same shared panel.
			JPanel label1 = (JPanel) transferList.get(0);
			JPanel label2 = (JPanel) waitingList.get(0);
			this.updateCountLabels(label1);
			this.updateCountLabels(label2);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			// Exceptions are printed and not rethrown, so callers such as importData cannot tell
			// from this call whether the insert happened.
			System.err.println("ArrayIndexOutOfBoundsException:" + e.getMessage());
		}
		catch (IndexOutOfBoundsException e) {
			System.err.println("IndexOutOfBoundsException:" + e.getMessage());
		}
		catch (Exception e) {
			System.err.println("Exception: " + e.getMessage());
		}
		finally {
			// The sync check also runs after the limit warning's early return, when nothing has
			// changed and it passes.
			checkListSync();
		}
	}
	
	/**
	 * Remove objects in the box (JList)
	 * 
	 * @param indices
	 *            the indices of the objects to remove.
	 */
	public void removeObjects(ArrayList indices) {
		// The indices must be in ascending order and at least 1: removing from the end means
		// earlier indices still point at the same rows, so for indices 2 and 5, row 5 goes first
		// and then row 2.
		try {
			int i;
			// Components needed
			DefaultListModel transferList = this.getTransferModel();
			DefaultListModel waitingList = this.getWaitingModel();
			ArrayList objectIds = this.getObjectIds();
			// Remove starting the end to not modify the index
			for (i = indices.size() - 1; i >= 0; i--) {
				// intValue selects ArrayList.remove(int), which removes by position; passing the
				// Integer itself would pick remove(Object) and search for an equal element.
				// DefaultListModel.remove takes only an int, so the Integer is unboxed there.
				objectIds.remove(((Integer) indices.get(i)).intValue());
				transferList.remove((Integer) indices.get(i));
				waitingList.remove((Integer) indices.get(i));
			}
			JPanel label1 = (JPanel) transferList.get(0);
			JPanel label2 = (JPanel) waitingList.get(0);
			this.updateCountLabels(label1);
			this.updateCountLabels(label2);
		}
		catch (Exception e) {
			System.err.println("Exception in TransferBox:" + e.getMessage());
		}
		finally {
			checkListSync();
		}
	}
	
	/**
	 * This method checks if the 2 models and the ArrayList of ids contains
	 * the same number of entries, if not, show an error message and clear
	 * the 3 components of the TransferBox.
	 */
	public void checkListSync() {
		// After setup every collection holds its object count plus one header entry, so the three
		// sizes must always match.
		DefaultListModel dlm1 = this.getTransferModel();
		DefaultListModel dlm2 = this.getWaitingModel();
		ArrayList ids = this.getObjectIds();
		if ( (dlm1.size() != dlm2.size()) || (dlm1.size() != ids.size())
				|| (dlm2.size() != ids.size())) {
			showError("Problem when checking lists in TransferBox");
			// Clearing removes the header panel and the placeholder too, leaving all three
			// collections empty and equal in size.
			ids.clear();
			dlm1.clear();
			dlm2.clear();
		}
	}
	
	/**
	 * Return the list of object ids in the transfer - DO NOT USE IT TO ADD OR
	 * REMOVE IDS, USE INSERT OR REMOVE METHODS
	 * 
	 * @return the list of object ids
	 */
	public ArrayList getObjectIds() {
		return objectIds;
	}
	
	/**
	 * Set a new object Id list in the box
	 * 
	 * @param objectIds
	 */
	public void setObjectIds(ArrayList objectIds) {
		this.objectIds = objectIds;
	}
	
	/**
	 * Give the number of objects in the transferBox
	 * 
	 * @return the number of objects in the TransferBox
	 */
	public int countObjects() {
		// The placeholder at index 0 is not an object, so one is subtracted from the size.
		return this.objectIds.size() - 1;
	}
	
	/**
	 * Return the EXACT TransferModel of the box, not a copy, so if you modify
	 * its contents, this will be directly linked to the model of the JList.
	 * Please don't set a new list in it!
	 * 
	 * @return the ListModel of JList, to use to manipulate the element of it
	 */
	public DefaultListModel getTransferModel() {
		return transferModel;
	}
	
	/**
	 * Return the JList component of this TransferBox. Should be used with care,
	 * it's better to use rather other methods already implemented as
	 * countObjects for example
	 * 
	 * @return the Jlist used to store objects and transfer info in this
	 *         TransferBox
	 */
	public JList getTransferList() {
		return transferList;
	}
	
	/**
	 * Set a new TransferModel in the JList. CAREFULL: NEVER SET A NEW MODEL IN
	 * THE JLIST, ONLY MODIFY SETTINGS IN THE CURRENT MODEL OR REPLACE THE
	 * CONTENT FROM THE CURRENT MODEL. IF A NEW LISTMODEL WAS ASSIGNED TO THE
	 * JLIST, THE LINK BETWEEN BOTH DATAS IS ERASED
	 * 
	 * @param transferModel
	 */
	public void setTransferModel(DefaultListModel transferModel) {
		this.transferModel = transferModel;
	}
	
	/**
	 * Set a new JList instance in this TransferBox
	 * 
	 * @param transferList
	 */
	public void setTransferList(JList transferList) {
		this.transferList = transferList;
	}
	
	/**
	 * Return the sending center of the current box, getting it from the
	 * transfer info
	 * 
	 * @return the sending center of the TransferBox
	 */
	public String getSendingCenter() {
		return this.getInfo().getSentOn();
	}
	
	public void setInfo(SampleRecord info) {
		this.info = info;
	}
	
	public SampleRecord getInfo() {
		return info;
	}
	
	public DefaultListModel getWaitingModel() {
		return waitingModel;
	}
	
	public DragNDropJList getWaitingList() {
		return waitingList;
	}
	
	public void setWaitingModel(DefaultListModel waitingModel) {
		this.waitingModel = waitingModel;
	}
	
	public void setWaitingList(DragNDropJList waitingList2) {
		this.waitingList = waitingList2;
	}
	
	/**
	 * Give the data flavors accepted by this TransferBox
	 * 
	 * @return the table of data flavor (DataFlavor)
	 */
	public DataFlavor[] getDataFlavors() throws Exception {
		this.connection.getMainWindow();
		// The flavors come from BrowserPanel's static list; TransferDropHandler reads the first as
		// the object list and the second as the object id key.
		return BrowserPanel.getFlavors();
	}
	
	/***************************************************************************
  * Build the header panel so that we can add some stuff to it
  **************************************************************************/
	public JPanel buildHeaderPanel() {
		// Build the panel for the info
		JPanel sub1 = new JPanel(new GridLayout(5, 1));
		JPanel sub1Info = new JPanel(new BorderLayout());
		String fontName = "SansSerif";
		// The icon and the action word depend on the mode; the icons are loaded by path through
		// the system class loader.
		if ( ! this.ongoing) {
			JLabel icon = new JLabel(new ImageIcon(ClassLoader
					.getSystemResource("solmerio/icons/sending.png")));
			JLabel action = new JLabel("SENDING", SwingConstants.CENTER);
			action.setFont(new Font(fontName, Font.BOLD, 12));
			sub1Info.add(icon, BorderLayout.CENTER);
			sub1Info.add(action, BorderLayout.SOUTH);
		}
		else {
			JLabel icon = new JLabel(new ImageIcon(ClassLoader
					.getSystemResource("solmerio/icons/reception.png")));
			JLabel action = new JLabel("RECEPTION", SwingConstants.CENTER);
			action.setFont(new Font(fontName, Font.BOLD, 12));
			sub1Info.add(icon, BorderLayout.CENTER);
			sub1Info.add(action, BorderLayout.SOUTH);
		}
		// The first line shows the barcode in bold, the largest text in the header.
		JLabel line1 = new JLabel("TRANSFERID=" + this.info.getBarcode());
		line1.setFont(new Font(fontName, Font.BOLD, 14));
		// Sending center, receiving center and carrier of this transfer
		String sendingCenter = this.info.getSentOn();
		String receivingCenter = this.info.getCenter();
		String carrier = this.info.getReceivedOn();
		JLabel line2 = new JLabel("FROM: " + sendingCenter + " TO: "
				+ receivingCenter + ", BY:" + carrier);
		line2.setFont(new Font(fontName, Font.PLAIN, 12));
		String transferDate = this.info.getKind();
		String receptionDate = this.info.getStatus();
		JLabel line3;
		// Only a transfer being received shows a reception date, which the constructor has set to
		// its creation time.
		if ( ! ongoing) {
			line3 = new JLabel("Sending date: " + transferDate);
		}
		else {
			line3 = new JLabel("Sent on: " + transferDate
					+ ", reception date will be: " + receptionDate);
		}
		line3.setFont(new Font(fontName, Font.PLAIN, 12));
		String description = this.info.getComment();
		JLabel line4 = new JLabel("Comment: " + description);
		line4.setFont(new Font(fontName, Font.PLAIN, 12));
		// updateCountLabels finds this line by its "Nb of objects:" prefix, so the text must keep
		// that start.
		JLabel line5 = new JLabel("Nb of objects: " + this.countObjects());
		line5.setFont(new Font(fontName, Font.PLAIN, 12));
		sub1.add(line1);
		sub1.add(line2);
		sub1.add(line3);
		sub1.add(line4);
		sub1.add(line5);
		sub1.setBorder(BorderFactory.createLineBorder(Color.black));
		// Different color according to transfer type
		Color orange = new Color(255, 179, 102);
		Color navy = new Color(163, 194, 194);
		// The background color tells sending boxes from reception boxes, and TransferCellRenderer
		// leaves the header's color unchanged on selection.
		if ( ! this.ongoing) {
			sub1.setBackground(navy);
			sub1Info.setBackground(navy);
		}
		else {
			sub1.setBackground(orange);
			sub1Info.setBackground(orange);
		}
		// Put both panel (icon/action panel and info panel) in the final one
		JPanel infoPanel = new JPanel(new BorderLayout());
		// The icon column gets a fixed preferred size of 80 by 70 pixels, and the info rows fill
		// the rest of the width.
		sub1Info.setPreferredSize(new Dimension(80, 70));
		infoPanel.add(sub1Info, BorderLayout.WEST);
		infoPanel.add(sub1, BorderLayout.CENTER);
		return infoPanel;
	}
	
	/**
	 * Only the last line of the TransferInfo panel (count of objects) need to
	 * be changed after an update of the panel (deletion or add of objects).
	 * This method go throw the panel and modify this line.
	 * 
	 * @param infoPanel
	 *            the infoPanel from which to update the label count
	 *            (number of objects)
	 */
	public void updateCountLabels(JPanel infoPanel) {
		// Both top-level children built by buildHeaderPanel are JPanels, which makes the cast
		// hold; only the one with five labels is searched. After 3 objects are added to an empty
		// box, the line reads "Nb of objects: 3".
		for (int i = 0; i < infoPanel.getComponentCount(); i++) {
			JPanel subInfo = (JPanel) infoPanel.getComponent(i);
			// The info panel is the one holding the 5 labels
			if (subInfo.getComponentCount() == 5) {
				for (int j = 0; j < subInfo.getComponentCount(); j++) {
					// We search the line which begins with "Nb of objects"
					JLabel subInfoLabel = (JLabel) subInfo.getComponent(j);
					if (subInfoLabel.getText().startsWith(
							"Nb of objects:")) {
						subInfoLabel.setText("Nb of objects: "
								+ this.countObjects());
					}
				}
			}
		}
	}
	
	/**
	 * Build the panel for an object row from a string made of three parts
	 * separated by " / "
	 * 
	 * @param pair
	 *            the pair to parse to get the datas.
	 * @return JPanel, the panel populated.
	 */
	public JPanel buildObjectRow(String pair) {
		JPanel panel = new JPanel(new BorderLayout());
		// The row must have at least three parts: for "A1 / tube / Contains no object", the object
		// label is A1, the type label is "tube / " and the third part is shown in grey; any part
		// after the third is ignored.
		String[] parts = pair.split(" / ");
		String objectInfo = parts[0];
		String typeInfo = (String) parts[1] + " / ";
		String otherInfo = parts[2];
		JLabel object = new JLabel(objectInfo);
		object.setForeground(new Color(0, 0, 128));
		String fontName = "SansSerif";
		object.setFont(new Font(fontName, Font.BOLD, 12));
		JLabel type = new JLabel(typeInfo);
		Color grey = new Color(110, 110, 110);
		type.setForeground(grey);
		type.setFont(new Font(fontName, Font.ITALIC, 11));
		JLabel other = new JLabel(otherInfo);
		Color purple = new Color(128, 0, 128);
		// Any third part other than the exact text "Contains no object" is drawn in purple.
		if ( ! otherInfo.equals("Contains no object")) {
			other.setForeground(purple);
		}
		else {
			other.setForeground(grey);
		}
		other.setFont(new Font(fontName, Font.BOLD, 11));
		// The id sits on the top line, with the type and the third part side by side below it.
		panel.add(object, BorderLayout.PAGE_START);
		panel.add(type, BorderLayout.LINE_START);
		panel.add(other, BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		return panel;
	}
	
	/**
	 * Build a panel with the object id to display it instead of the complete
	 * string row (otherwise, the string is too long to be displayed)
	 * 
	 * @param objectId
	 *            the id to display.
	 * @return JPanel, the panel populated.
	 */
	public JPanel buildLabelPanel(String objectId) {
		// The compact list shows only the id, without the type and other parts of the full row.
		JPanel panel = new JPanel(new BorderLayout());
		JLabel idlabel = new JLabel(objectId);
		idlabel.setForeground(new Color(0, 0, 128));
		idlabel.setFont(new Font("SansSerif", Font.BOLD, 12));
		// Add the label to the panel and create border between row
		panel.add(idlabel, BorderLayout.PAGE_START);
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		return panel;
	}
	
	/**
	 * Extract the object ID from the whole string representing the object (the
	 * object ID is at the beginning of the string
	 * 
	 * @param objectId
	 * @return The ObjectId only
	 */
	private String toObjectId(String objectId) {
		// The id is the text before the first " / ": "A1 / tube / x" gives "A1". Without the
		// separator, indexOf returns -1 and substring throws an IndexOutOfBoundsException, which
		// the callers' handlers catch.
		return objectId.substring(0, objectId.indexOf(" / "));
	}
	
	/***************************************************************************
  *            Functions to print message in dialog windows
  **************************************************************************/
	/**
	 * Alert the user about the occurrence of a severe error. Error will be
	 * displayed in a dialog window
	 * 
	 * @param errorMessage
	 *            the error message
	 */
	public void showError(String errorMessage) {
		int messageType = JOptionPane.ERROR_MESSAGE;
		String title = "Error";
		// The dialogs are modal with no parent, so every validation message stops the caller until
		// the user closes it.
		JOptionPane.showMessageDialog(null, errorMessage, title, messageType);
	}
	
	/**
	 * Alert the user about the occurrence of a non-severe error. Warning will
	 * be displayed in a dialog window
	 * 
	 * @param warningMessage
	 *            the warning message
	 */
	public void showWarning(String warningMessage) {
		int messageType = JOptionPane.WARNING_MESSAGE;
		String title = "Warning";
		JOptionPane.showMessageDialog(null, warningMessage, title, messageType);
	}
	
	/**
	 * Show an information message to the user
	 * 
	 * @param infoMessage
	 *            the information message
	 */
	public void showInfo(String infoMessage) {
		int messageType = JOptionPane.INFORMATION_MESSAGE;
		String title = "Information";
		JOptionPane.showMessageDialog(null, infoMessage, title, messageType);
	}
	
	/**
	 * Test if a string is not null/empty
	 * 
	 * @param toTest
	 *            the string to test
	 * @param errorMessage
	 *            the message to display if the string is null
	 * @return true if the string is null/empty, and false otherwise
	 */
	public boolean requireNonEmpty(String toTest, String errorMessage) {
		// Return true if toTest is null or toTest is empty
		if (toTest == null || toTest.isEmpty()) {
			showError(errorMessage);
			return true;
		}
		else {
			return false;
		}
	}
	
	/***************************************************************************
  * The class to add personalized actions for drag and drop at the JList
  * representing the header
  ***************************************************************************/
	private class TransferDropHandler extends TransferHandler {
		// Drop action permitted in the TransferBox
		int dropActions;
		// The DataFlavor permitted for drag and drop
		private DataFlavor[] flavors;
		
		public TransferDropHandler(int dropActions) {
			// initLists passes COPY, so drops are accepted only when the source offers copying.
			this.dropActions = dropActions;
			try {
				this.flavors = getDataFlavors();
			}
			catch (Exception e) {}
		}
		
		/**
		 * Accept only drops carrying both supported data flavors and
		 * allowing the permitted drop action
		 */
		@Override
		public boolean canImport(TransferHandler.TransferSupport support) {
			// Only drops are accepted
			if ( ! support.isDrop()) {
				// Only real drops are taken, not clipboard pastes, because importData reads a drop
				// location.
				return false;
			}
			// Check if the drag source support data features
			if ( ! support.isDataFlavorSupported(flavors[0])) {
				System.err.println("Data Flavor not Supported (0): "
						+ flavors[0].toString());
				return false;
			}
			if ( ! support.isDataFlavorSupported(flavors[1])) {
				System.err.println("Data Flavor not Supported (1): "
						+ flavors[1].toString());
				return false;
			}
			// Check if the permitted requested action is supported
			boolean copySupported = (dropActions & support.getSourceDropActions()) == dropActions;
			if (copySupported) {
				support.setDropAction(dropActions);
				return true;
			}
			return false;
		}
		
		/**
		 * Check the dropped objects and insert them in the transfer
		 */
		@Override
		public boolean importData(TransferHandler.TransferSupport support) {
			// canImport runs again here because importData can be reached without the earlier
			// check.
			if ( ! canImport(support)) {
				// The data are not OK to be imported
				return false;
			}
			// What to do if the user try to insert objects in an ongoing
			// transfer (not authorized)
			if (ongoing) {
				showError("It is an ongoing transfer, you can't add objects in"
						+ " it.\nCreate a new transfer instead.");
				return false;
			}
			else {
				// Where in the JList we drop the objects?
				int index = ((JList.DropLocation) support.getDropLocation())
						.getIndex();
				// The index 0 is reserved by the info panel, so if the user
				// tries to drop on it, we insert just afterward
				if (index == 0) {
					index++;
				}
				// What is the flavor present in the transferable
				BrowserPanel.ObjectList data;
				BrowserPanel.ObjectIdKey key;
				try {
					Transferable t = support.getTransferable();
					// The object list holds full row strings, while the key supplies the in-clause
					// used for the history and center queries.
					data = (BrowserPanel.ObjectList) t
							.getTransferData(this.flavors[0]);
					key = (BrowserPanel.ObjectIdKey) t
							.getTransferData(this.flavors[1]);
				}
				catch (UnsupportedFlavorException e) {
					System.err.println("UnsupportedFlavorException:" + e.getMessage());
					return false;
				}
				catch (IOException e) {
					System.err.println("IOException:" + e.getMessage());
					return false;
				}
				// The list of transferBoxes on the TransferPanel
				List transferBoxes = getConnection().getTransferBoxes();
				// Before insertion of selected objects, we check if objects
				// can be assembled, if they are already in another transfer
				ArrayList allObjects = getObjectIds();
				try {
					int i;
					ArrayList pureObjectIds = new ArrayList();
					for (i = 0; i < data.size(); i++) {
						String plainId = toObjectId((String) data.get(i));
						// Retrieve object ids without hist levels
						pureObjectIds.add(plainId);
					}
					// If we want to use checkDB
					if (isCheckDb()) {
						// Check that the selected objects are not actually
						// shipping
						String objectClause = key.getPlainObjectClause();
						Vector histories = database.queryLastHistory(objectClause);
						// An empty history is treated here as a failed query, unlike
						// checkNotShipping, which lets it pass.
						if (histories == null || histories.size() <= 0) {
							showError("Problem with the query in TransferBox.");
							return false;
						}
						else {
							Vector current;
							String action;
							String shippingId;
							for (i = 0; i < histories.size(); i++) {
								current = (Vector) histories.elementAt(i);
								action = (String) current.elementAt(0);
								shippingId = (String) current.elementAt(1);
								if (action.equals("shipping")) {
									showError("The object " + shippingId + " within the selection is already shipping, "
											+ "you can't import this selection.");
									return false;
								}
							}
						}
						for (i = 0; i < pureObjectIds.size(); i++) {
							String id = (String) pureObjectIds.get(i);
							// An id already in this box, or in any box from index 1 on, rejects
							// the whole selection, not just that object.
							if (allObjects.contains(id)) {
								showError("The object " + id + " is already in the list, you can't import this selection.");
								return false;
							}
							for (int j = 1; j < transferBoxes.size(); j++) {
								TransferBox box = (TransferBox) transferBoxes.get(j);
								if (box.getObjectIds().contains(id)) {
									showError("The object " + id + " is already in one of the waiting list "
											+ "transfer box" + " (transferID=" + box.getTransferId() + ")"
											+ ", you can't import this selection.");
									return false;
								}
							}
						}
						// As in checkLocations, getContainerMap must return one entry per id
						// before the entries are read.
						HashMap ancestors = database.getContainerMap(pureObjectIds);
						if (pureObjectIds.size() != ancestors.size()) {
							showError("A problem occured when getting the ancestors of the selected objects: "
									+ "please contact your database administrator");
							return false;
						}
						// Check if each object is in the sending center
						HashMap cpo = database.getCentersByObject(objectClause);
						String mainCenter = getSendingCenter();
						for (i = 0; i < pureObjectIds.size(); i++) {
							String currentId = (String) pureObjectIds.get(i);
							String ancestor = (String) ancestors.get(currentId);
							// Both branches reject the object; the message only changes depending
							// on whether its ancestor is already in this box.
							if (ancestor != null && ! ancestor.isEmpty()) {
								// You can't import an assembled object!
								if (allObjects.contains(ancestor)) {
									showError("The object " + currentId + 
											" is assembled so you can't transfer it directly."
											+ " It will be transfered during the transfer of its"
											+ " oldest ancestor " + ancestor + 
											" which is already in the transfer box.\nBecarefull, "
											+ "all objects assembled in this ancestor will be "
											+ "transfered in the same time.");
									return false;
								}
								else {
									showError("The object " + currentId + " is assembled so you can't "
											+ "transfer it directly. To transfer it, transfer its oldest "
											+ "ancestor " + ancestor + ".\nBecarefull if you transfer its "
											+ "ancestor, all objects assembled in it will be transfered too!");
									return false;
								}
							}
							// Centers come from the key's clause and are compared with this box's
							// sending center, the same rule checkLocations applies when the
							// transfer is validated.
							String locationId = (String) cpo.get(currentId);
							if ( ! locationId.equals(mainCenter)) {
								// You can't import an object not located in the
								// sending center!
								showError("The object " + currentId + 
										" is not located in the sending center "
										+ mainCenter + " (it is located in "
										+ locationId + ")" + ", you can't "
										+ "import this selection.");
								return false;
							}
						}
					}
					// Insert objects
					insertObjects(data, index);
					return true;
				}
				catch (ArrayIndexOutOfBoundsException e) {
					System.err.println("ArrayIndexOutOfBoundsException:" + e.getMessage());
					return false;
				}
				catch (IndexOutOfBoundsException e) {
					System.err.println("IndexOutOfBoundsException:" + e.getMessage());
					return false;
				}
				catch (Exception e) {
					System.err.println("Exception: " + e.getMessage());
					return false;
				}
			}
		}
	}
	
	/***************************************************************************
  * The class to draw the content of TransferBox (header, object row etc...)
  ***************************************************************************/
	class TransferCellRenderer implements ListCellRenderer {
		protected DefaultListCellRenderer defaultRenderer;
		
		public TransferCellRenderer() {
			this.defaultRenderer = new DefaultListCellRenderer();
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// Each list value is the stored JPanel; its background is changed and the panel itself
			// is returned, so the color stays on that panel until it is drawn again.
			JPanel renderer = (JPanel) value;
			// The header must not change its color in selection
			if (index != 0) {
				if (isSelected) {
					renderer.setBackground(list.getSelectionBackground());
				}
				else {
					renderer.setBackground(list.getBackground());
				}
			}
			return renderer;
		}
	}
}
