/*
 * Keeps a list of TransferBox objects: the first one is shown in the top scroll pane, and the
 * others appear as scrollable id lists in a horizontal row. The box list holds at most one sending
 * box (not ongoing); the rest are ongoing transfers read from TransferRepository for this center.
 * Every change of order or content goes through that list. Afterwards refreshView rebuilds the
 * display and updateBoxPositions works out where each row list sits on the icon strip.
 * updateButtons then enables the buttons according to whether the top box is the sending box or an
 * ongoing one.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.action.TransferRepository;
import solmerio.swing.SampleRecord;
import solmerio.swing.TransferDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Right side of the transfer browser. The first transfer box is shown in full on top: at start it
 * is the sending box of this center, which takes the objects dragged from the search tree. The
 * ongoing transfers to this center follow in a row below, each as the list of its object ids; a
 * double click on one swaps it with the top box, and dragging one onto the transfer icon strip
 * moves it in the row.
 */
public class TransferPanel2 extends JPanel
{
  /**
   * Created on the first request and then shared by every panel.
   */
  private static DataFlavor dataFlavor = null;

  private BrowserPanel mainWindow;
  private TransferRepository database;

  // The first box is the one shown on top, the others are the row below
  private List<TransferBox> transferBoxes = new ArrayList<TransferBox>();
  // The id lists of the boxes of the row, in the order shown
  private List<DragNDropJList> boxLists = new ArrayList<DragNDropJList>();
  // The x position of each list of the row, in the coordinates of the icon strip
  private Map<DragNDropJList, Integer> boxPositions = new HashMap<DragNDropJList, Integer>();

  private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private JButton newButton = new JButton("New sending...");
  private JButton editButton = new JButton("Edit sending...");
  private JButton addButton = new JButton("Add objects...");
  private JButton removeButton = new JButton("Remove selected");
  private JButton sendButton = new JButton("Validate and send");
  private JButton receiveButton = new JButton("Receive");
  private JLabel statusLabel = new JLabel(" ");

  private JScrollPane topScroll = new JScrollPane();
  private JPanel waitingPanel = new JPanel();
  private JScrollPane waitingScroll = new JScrollPane(waitingPanel);
  private TransferIconPanel iconPanel;

  /**
   * The background reader; it is kept so that startUpdate can refuse to start a second read while
   * one is running.
   */
  private SwingWorker<ArrayList, Object> updater = null;

  public TransferPanel2(BrowserPanel mainWindow)
  {
    this.mainWindow = mainWindow;
    try
    {
      database = new TransferRepository();
      initUi();
      // The list starts with a fresh sending box, so the sending box exists before any ongoing
      // transfer is read.
      transferBoxes.add(new TransferBox(this, newSendingInfo(proposeTransferId()), false));
      listenToSendingBox(transferBoxes.get(0));
      // The first load runs on the calling thread, unlike the background read of startUpdate.
      refreshBoxes();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private void initUi()
  {
    this.setLayout(new BorderLayout());
    buttonPanel.add(newButton);
    buttonPanel.add(editButton);
    buttonPanel.add(addButton);
    buttonPanel.add(removeButton);
    buttonPanel.add(sendButton);
    buttonPanel.add(receiveButton);
    newButton.setToolTipText("Drop the sending and start a new one from " + CenterPrefs.CENTER);
    editButton.setToolTipText("Define the sending: id, receiver, carrier, date and comment");
    addButton.setToolTipText("Add objects to the sending by their ids");
    removeButton.setToolTipText("Remove the selected objects from the sending");
    sendButton.setToolTipText("Check the sending and record it in the database");
    receiveButton.setToolTipText("Record the reception of the transfer shown on top");

    // The row lays out its lists from left to right.
    waitingPanel.setLayout(new BoxLayout(waitingPanel, BoxLayout.X_AXIS));
    iconPanel = new TransferIconPanel(this);
    iconPanel.setPreferredSize(new Dimension(100, 40));
    iconPanel.setToolTipText("Drop a transfer box of the row here to move it");

    JPanel rowPanel = new JPanel(new BorderLayout());
    rowPanel.add(new JLabel("Ongoing transfers to " + CenterPrefs.CENTER
        + " (double click a box to show it on top)"), BorderLayout.NORTH);
    rowPanel.add(waitingScroll, BorderLayout.CENTER);
    rowPanel.add(iconPanel, BorderLayout.SOUTH);

    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topScroll, rowPanel);
    // The top box gets 60 percent of any extra height.
    split.setResizeWeight(0.6);
    split.setOneTouchExpandable(true);

    this.add(buttonPanel, BorderLayout.NORTH);
    this.add(split, BorderLayout.CENTER);
    this.add(statusLabel, BorderLayout.SOUTH);

    // The positions of the row follow its layout and its scrolling
    waitingPanel.addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentResized(ComponentEvent e)
      {
        updateBoxPositions();
      }

      @Override
      public void componentMoved(ComponentEvent e)
      {
        updateBoxPositions();
      }
    });

    newButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        newSending();
      }
    });
    editButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        editSending();
      }
    });
    addButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        addObjects();
      }
    });
    removeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        removeSelectedObjects();
      }
    });
    sendButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        saveTopBox();
      }
    });
    receiveButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        receiveTopBox();
      }
    });
  }

  /**
   * The flavor under which a transfer box of the row is dragged (the DragNDropJList itself,
   * within this JVM).
   */
  public static DataFlavor getDataFlavor() throws ClassNotFoundException
  {
    if (dataFlavor == null)
    {
      // The MIME type names the DragNDropJList class, so only a list object from this JVM matches
      // this flavor.
      dataFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType
          + ";class=\"" + DragNDropJList.class.getName() + "\"");
    }
    return dataFlavor;
  }

  public BrowserPanel getMainWindow()
  {
    return mainWindow;
  }

  public List<TransferBox> getTransferBoxes()
  {
    return transferBoxes;
  }

  public List<TransferBox> getBoxes()
  {
    // Same as getTransferBoxes: both return the live list, not a copy.
    return transferBoxes;
  }

  public void setTransferBoxes(List boxes)
  {
    // The argument is copied, so later changes to it don't reach the panel; the raw List must hold
    // only TransferBox elements, or later reads fail with a ClassCastException.
    transferBoxes = new ArrayList<TransferBox>(boxes);
  }

  public List<DragNDropJList> getBoxLists()
  {
    return boxLists;
  }

  public Map<DragNDropJList, Integer> getBoxPositions()
  {
    return boxPositions;
  }

  /**
   * Reads again the x position of the middle of every list of the row as shown, in the
   * coordinates of the icon strip: a box dropped left of it goes before it.
   */
  public void updateBoxPositions()
  {
    // The map is cleared first, so lists that left the row lose their entry.
    boxPositions.clear();
    for (DragNDropJList list : boxLists)
    {
      // The visible part of each list is converted from list coordinates to icon strip
      // coordinates, so it can be compared with drop points there; for example, a list visible
      // from x 300 to 560 on the strip is stored as 430.
      Rectangle shown = SwingUtilities.convertRectangle(list, list.getVisibleRect(), iconPanel);
      boxPositions.put(list, shown.x + shown.width / 2);
    }
  }

  /**
   * Reads the ongoing transfers to this center in the background, then rebuilds the boxes.
   */
  public void startUpdate()
  {
    // A request made while a read is running is ignored, not queued.
    if (updater != null && !updater.isDone())
    {
      return;
    }
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    statusLabel.setText("Reading the ongoing transfers...");
    updater = new SwingWorker<ArrayList, Object>()
    {
      @Override
      protected ArrayList doInBackground()
      {
        // This runs on a worker thread, while done and loadBoxes run on the event thread, where
        // Swing components are changed.
        return database.getPendingTransfers(CenterPrefs.CENTER);
      }

      @Override
      protected void done()
      {
        try
        {
          // get rethrows a failure of the read; the status line then shows it and the boxes stay
          // as they were.
          loadBoxes(get());
        }
        catch (Exception e)
        {
          e.printStackTrace();
          statusLabel.setText("Update failed: " + e.getMessage());
        }
        finally
        {
          setCursor(Cursor.getDefaultCursor());
        }
      }
    };
    updater.execute();
  }

  /**
   * Rebuilds the boxes from the ongoing transfers to this center now.
   */
  public void refreshBoxes()
  {
    // This call reads the database on the calling thread.
    loadBoxes(database.getPendingTransfers(CenterPrefs.CENTER));
  }

  /**
   * The sending box stays and comes first; one box per ongoing transfer follows. A box already
   * shown for a transfer is kept.
   */
  private void loadBoxes(ArrayList pending)
  {
    // The current sending box is carried over, and ongoing boxes whose transfer is still pending
    // are reused, so their lists and listeners survive a refresh; transfers that are no longer
    // pending drop out.
    TransferBox sending = getSendingBox();
    List<TransferBox> boxes = new ArrayList<TransferBox>();
    if (sending != null)
    {
      boxes.add(sending);
    }
    for (int i = 0; i < pending.size(); i++)
    {
      SampleRecord info = (SampleRecord) pending.get(i);
      // Boxes are matched by the transfer id, which the record holds as its barcode.
      TransferBox box = findOngoingBox(info.getBarcode());
      if (box == null)
      {
        // A new ongoing box gets its double-click listener once, here; reused boxes keep theirs.
        box = new TransferBox(this, info, true);
        listenToRowBox(box);
      }
      boxes.add(box);
    }
    // The sending box goes first, so a refresh puts it back on top even after an ongoing box had
    // been swapped up.
    setTransferBoxes(boxes);
    refreshView();
    updateBoxPositions();
    statusLabel.setText(pending.size() + " ongoing transfer(s) to " + CenterPrefs.CENTER);
  }

  private TransferBox getSendingBox()
  {
    // Returns the first box that is not ongoing, or null when there is none.
    for (TransferBox box : transferBoxes)
    {
      if (!box.isOngoing())
      {
        return box;
      }
    }
    return null;
  }

  private TransferBox findOngoingBox(String transferId)
  {
    for (TransferBox box : transferBoxes)
    {
      if (box.isOngoing() && box.getTransferId().equals(transferId))
      {
        return box;
      }
    }
    return null;
  }

  /**
   * Shows the first box on top and the others in the row, in the order of the box list.
   */
  public void refreshView()
  {
    // The row is rebuilt from scratch each time: every list gets a new scroll pane, and boxLists
    // is refilled in row order.
    boxLists.clear();
    waitingPanel.removeAll();
    if (transferBoxes.size() > 0)
    {
      // The top box shows its full transfer list, while row boxes show their waiting list.
      topScroll.setViewportView(transferBoxes.get(0).getTransferList());
    }
    else
    {
      topScroll.setViewportView(null);
    }
    for (int i = 1; i < transferBoxes.size(); i++)
    {
      DragNDropJList list = transferBoxes.get(i).getWaitingList();
      boxLists.add(list);
      JScrollPane scroll = new JScrollPane(list);
      // For example, four boxes give one top view and three columns 260 pixels wide.
      scroll.setPreferredSize(new Dimension(260, 200));
      scroll.setMaximumSize(new Dimension(260, Integer.MAX_VALUE));
      waitingPanel.add(scroll);
    }
    updateButtons();
    waitingPanel.revalidate();
    waitingPanel.repaint();
    topScroll.revalidate();
    validate();
    repaint();
  }

  private void updateButtons()
  {
    // Edit, add, remove and send work only when the sending box is on top, and receive only when
    // an ongoing box is on top; with no boxes every button is disabled.
    boolean sendingOnTop = transferBoxes.size() > 0 && !transferBoxes.get(0).isOngoing();
    editButton.setEnabled(sendingOnTop);
    addButton.setEnabled(sendingOnTop);
    removeButton.setEnabled(sendingOnTop);
    sendButton.setEnabled(sendingOnTop);
    receiveButton.setEnabled(transferBoxes.size() > 0 && !sendingOnTop);
  }

  /**
   * A double click on a box of the row swaps it with the top box
   */
  private void listenToRowBox(final TransferBox box)
  {
    box.getWaitingList().addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // A box at index 0, or one no longer in the list, is ignored by swapWithTop.
        if (e.getClickCount() == 2)
        {
          swapWithTop(box);
        }
      }
    });
  }

  private void swapWithTop(TransferBox box)
  {
    // indexOf gives 0 for the top box and -1 for a box that is gone, and both leave the order
    // unchanged; for example, boxes [S, A, B] and a double click on B give [B, A, S].
    int index = transferBoxes.indexOf(box);
    if (index <= 0)
    {
      return;
    }
    TransferBox top = transferBoxes.get(0);
    transferBoxes.set(0, box);
    transferBoxes.set(index, top);
    refreshView();
    // The positions are computed again because every list moved.
    updateBoxPositions();
  }

  /**
   * Every change of the objects of the sending box is kept on disk until it is sent
   */
  private void listenToSendingBox(final TransferBox box)
  {
    // The sending box also gets the double-click listener, so it can be swapped back up from the
    // row.
    listenToRowBox(box);
    box.getTransferModel().addListDataListener(new ListDataListener()
    {
      public void intervalAdded(ListDataEvent e)
      {
        // Additions and removals prepare the sending again; a change of contents alone does not.
        box.prepareSending();
      }

      public void intervalRemoved(ListDataEvent e)
      {
        box.prepareSending();
      }

      public void contentsChanged(ListDataEvent e)
      {
      }
    });
  }

  /**
   * The transfer information of a sending from this center not yet defined
   */
  private SampleRecord newSendingInfo(String transferId)
  {
    SampleRecord info = new SampleRecord();
    info.setBarcode(transferId);
    info.setSentOn(CenterPrefs.CENTER);
    info.setReceivedOn("CONVEYOR");
    // The center stays empty, which editSending takes as a sending whose id still has to be asked.
    info.setCenter("");
    // The creation time is stored in the kind field in the same yyyy-MM-ddTHH:mm:ss form that
    // toBoxDate produces.
    info.setKind(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
    info.setStatus("");
    info.setComment("");
    return info;
  }

  /**
   * The next free transfer id of the transfer barcode definition of this center, or "" when
   * the database proposes none
   */
  private String proposeTransferId()
  {
    String proposal = database.generateBarcode(CenterPrefs.CENTER, CenterPrefs.TRANSFERTYPE, null);
    // A null proposal becomes the empty id.
    return proposal == null ? "" : proposal;
  }

  private TransferBox getTopBox()
  {
    return transferBoxes.size() > 0 ? transferBoxes.get(0) : null;
  }

  /**
   * Starts a new sending in place of the sending box, then asks for its information.
   */
  private void newSending()
  {
    TransferBox sending = getSendingBox();
    // Dropping a sending that holds objects needs confirmation; an empty one is replaced without
    // asking.
    if (sending != null && sending.countObjects() > 0)
    {
      int answer = JOptionPane.showConfirmDialog(this, "The current sending holds "
          + sending.countObjects() + " object(s). Drop it and start a new one?",
          "New sending", JOptionPane.YES_NO_OPTION);
      if (answer != JOptionPane.YES_OPTION)
      {
        return;
      }
    }
    if (sending != null)
    {
      // The old sending's prepared file is deleted before its box leaves the list.
      sending.removePreparedFile();
    }
    TransferBox box = new TransferBox(this, newSendingInfo(proposeTransferId()), false);
    listenToSendingBox(box);
    List<TransferBox> boxes = new ArrayList<TransferBox>(transferBoxes);
    // The old sending box is removed wherever it stood, and the new one is put first, so it is
    // shown on top.
    boxes.remove(sending);
    boxes.add(0, box);
    setTransferBoxes(boxes);
    refreshView();
    updateBoxPositions();
    // The new sending's information dialog opens straight away.
    editSending();
  }

  /**
   * Asks for the information of the sending box, keeping its objects: its id (proposed from the
   * transfer barcode definition of this center), receiver, carrier, date and comment while no
   * receiver is chosen, then only its date and comment.
   */
  private void editSending()
  {
    TransferBox box = getTopBox();
    if (box == null || box.isOngoing())
    {
      return;
    }
    TransferDialog td;
    // A null or empty center counts as having no receiver yet; cancelling the id prompt or leaving
    // it blank ends with no change.
    if (box.getInfo().getCenter() == null || box.getInfo().getCenter().equals(""))
    {
      String transferId = (String) JOptionPane.showInputDialog(this, "Id of the transfer:",
          "Sending", JOptionPane.QUESTION_MESSAGE, null, null, box.getInfo().getBarcode());
      if (transferId == null || transferId.trim().equals(""))
      {
        return;
      }
      td = new TransferDialog(transferId.trim());
    }
    else
    {
      td = new TransferDialog(box.getInfo(), false);
    }
    if (showDialog(td))
    {
      // The prepared file is named after the transfer id
      box.removePreparedFile();
      // refreshInfo comes after the old file is gone and before prepareSending, so no file is left
      // under an id that was replaced.
      box.refreshInfo(new SampleRecord(td));
      box.prepareSending();
    }
  }

  /**
   * Shows a transfer dialog and tells if it was closed with OK
   */
  private boolean showDialog(TransferDialog td)
  {
    td.setTitle("Transfer " + td.getDialogTitle());
    td.pack();
    td.setLocationRelativeTo(this);
    td.setVisible(true);
    // Index 0 of the dialog's choices is taken as OK, and any other index counts as cancel.
    return td.getSelectedIndex() == 0;
  }

  /**
   * Adds objects to the sending box by their ids, separated by spaces, commas or new lines
   */
  private void addObjects()
  {
    TransferBox box = getTopBox();
    if (box == null || box.isOngoing())
    {
      return;
    }
    String ids = JOptionPane.showInputDialog(this, "Ids of the objects to add:");
    if (ids == null || ids.trim().equals(""))
    {
      return;
    }
    // For example, "A1, A2;A3" followed by a new line and A4 gives A1, A2, A3 and A4; trimming
    // first avoids an empty first id from leading whitespace.
    box.addObjectsByIds(ids.trim().split("[\\s,;]+"));
  }

  private void removeSelectedObjects()
  {
    TransferBox box = getTopBox();
    if (box == null || box.isOngoing())
    {
      return;
    }
    // Row 0 of the transfer list is the header, so a selection of rows 0, 2 and 3 removes rows 2
    // and 3.
    ArrayList<Integer> indices = new ArrayList<Integer>();
    for (int index : box.getTransferList().getSelectedIndices())
    {
      // The header can't be removed
      if (index > 0)
      {
        indices.add(index);
      }
    }
    box.removeObjects(indices);
  }

  /**
   * Validates the sending box and records it in the database; a new sending follows
   */
  private void saveTopBox()
  {
    TransferBox box = getTopBox();
    if (box == null || box.isOngoing())
    {
      return;
    }
    // Saving runs only after validation passes; only when both succeed is the file removed and a
    // new sending put in place 0.
    if (box.validateTransfer() && box.saveTransfer())
    {
      box.removePreparedFile();
      TransferBox next = new TransferBox(this, newSendingInfo(proposeTransferId()), false);
      listenToSendingBox(next);
      transferBoxes.set(0, next);
      // The refresh reads the pending transfers again and keeps the new box first as the sending
      // box.
      refreshBoxes();
    }
  }

  /**
   * Records the reception of the ongoing transfer shown on top
   */
  private void receiveTopBox()
  {
    TransferBox box = getTopBox();
    if (box == null || !box.isOngoing())
    {
      return;
    }
    TransferDialog td = new TransferDialog(box.getInfo(), true);
    if (!showDialog(td))
    {
      return;
    }
    // The dialog's input replaces the box info before validation and saving.
    box.refreshInfo(new SampleRecord(td));
    if (box.validateTransfer() && box.saveTransfer())
    {
      // The received box is dropped before the refresh; if the database still lists it as pending,
      // loadBoxes builds a new box for it.
      transferBoxes.remove(box);
      refreshBoxes();
    }
  }

  /**
   * Shows the transfer with this id on top: an ongoing transfer to this center is brought from
   * the row; any other transfer is shown on top, read only.
   */
  public void showTransfer(String transferId)
  {
    // Refreshing first means a transfer that has just become pending is found among the row boxes.
    refreshBoxes();
    TransferBox box = findOngoingBox(transferId);
    if (box == null)
    {
      // Positions 0 to 5 are read as center, received-on, sent-on, date, arrival date and comment;
      // an empty result means the id is unknown.
      ArrayList details = database.getTransferDetails(transferId);
      if (details.size() == 0)
      {
        JOptionPane.showMessageDialog(this, "No transfer " + transferId + " in the database",
            "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      SampleRecord info = new SampleRecord();
      info.setBarcode(transferId);
      info.setCenter((String) details.get(0));
      info.setReceivedOn((String) details.get(1));
      info.setSentOn((String) details.get(2));
      info.setKind(toBoxDate((String) details.get(3)));
      info.setComment((String) details.get(5));
      // Built as ongoing, so the sending buttons stay disabled while it is on top; it is added at
      // the end, swapped up, and dropped by the next refresh unless it is pending.
      box = new TransferBox(this, info, true);
      // An arrived transfer shows its reception date
      String arrived = (String) details.get(4);
      // An empty value or the text "null" counts as not yet arrived.
      if (arrived != null && !arrived.equals("") && !arrived.equals("null"))
      {
        info.setStatus(toBoxDate(arrived));
        box.refreshInfo(info);
      }
      listenToRowBox(box);
      transferBoxes.add(box);
    }
    swapWithTop(box);
  }

  /**
   * A date read from the database ("yyyy-MM-dd HH:mm:ss...") in the form of the boxes
   * ("yyyy-MM-ddTHH:mm:ss")
   */
  private static String toBoxDate(String date)
  {
    // Null or shorter values are returned unchanged; a value of the form yyyy-MM-dd HH:mm:ss.f
    // loses its fraction, and a T replaces the space.
    if (date == null || date.length() < 19)
    {
      return date;
    }
    return date.substring(0, 10) + "T" + date.substring(11, 19);
  }
}
