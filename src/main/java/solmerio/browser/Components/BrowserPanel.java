package solmerio.browser.Components;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.Function;
import solmerio.browser.Common.SearchTreePanel;
import solmerio.db.action.TransferRepository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.TransferHandler;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Split panel with the search tree on the left and the transfer result panel on the right. Tree
 * selections can be dragged out as an object list or a query key.
 */
public class BrowserPanel extends JPanel
{
  private SearchTreePanel treePanel;
  private TransferPanel2 resultPanel;
  private JXTreeTable treeTable;
  private TransferRepository historyQuery;

  private static DataFlavor[] flavors = null;

  public BrowserPanel()
  {
    try
    {
      initUi();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public SearchTreePanel getTreePanel()
  {
    return treePanel;
  }

  private void initUi() throws Exception
  {
    // A center of "**" or empty builds nothing, so treePanel, resultPanel and historyQuery stay
    // null, and getTreePanel returns null.
    if (CenterPrefs.CENTER.equals("**") || CenterPrefs.CENTER.equals(""))
    {
      showError("CENTER not defined. Please choose one in the Preferences panel.");
    }
    else
    {
      this.setLayout(new BorderLayout());
      treePanel = new SearchTreePanel();
      treePanel.setVisible(true);
      treeTable = treePanel.getTreeTable();

      historyQuery = new TransferRepository();

      treeTable.setDragEnabled(true);
      treeTable.setTransferHandler(new TreeTransferHandler());
      resultPanel = new TransferPanel2(this);
      JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,treePanel,resultPanel);
      // Gives the tree side an initial width of 320 pixels.
      split.setDividerLocation(320);
      split.setOneTouchExpandable(true);
      this.add(split);

      // set proper default size since this panel might be put inside a split
      this.setPreferredSize(new Dimension(100,100));
      this.setVisible(true);
    }
  }

  public void reloadTree()
  {
    // Only stops the tree's refresh scheduler, and only when both the tree panel and the scheduler
    // exist.
    if (treePanel != null)
    {
      SearchTreePanel.RefreshScheduler refresher = treePanel.getRefresher();
      if (refresher != null)
      {
        refresher.stop();
      }
    }
  }

  private void refreshResults()
  {
    // The center is checked again on every refresh, not only at construction.
    if (CenterPrefs.CENTER.equals("**") || CenterPrefs.CENTER.equals(""))
    {
      showError("CENTER not defined. Please choose one in the Preferences panel.");
    }
    else
    {
      if (resultPanel != null)
      {
        resultPanel.startUpdate();
      }
    }
  }

  public void updateResults()
  {
    if (resultPanel != null) resultPanel.refreshBoxes();
  }

  /**
   * Shows the transfer with this id on top of the transfer boxes.
   */
  public void showTransfer(String transferId)
  {
    if (resultPanel != null) resultPanel.showTransfer(transferId);
  }

  /**
   * Built once and shared by every transferable. Local object reference flavors carry data only
   * within this JVM. Creating them resolves the named classes, which can throw. TreeTransferable
   * maps index 0 to ObjectList and index 1 to ObjectIdKey.
   */
  public static DataFlavor[] getFlavors() throws Exception
  {
    if (flavors == null)
    {
      flavors = new DataFlavor[2];
      DataFlavor objflavor = new DataFlavor(
          "application/x-java-jvm-local-objectref;class=\""
              + ObjectList.class.getName() + "\"");
      DataFlavor strflavor = new DataFlavor(
          "application/x-java-jvm-local-objectref;class=\""
              + ObjectIdKey.class.getName() + "\"");

      // the object list flavor comes first, the query key second
      flavors[0] = objflavor;
      flavors[1] = strflavor;
    }
    return flavors;
  }

  public void showError(String s)
  {
    // A null parent shows the dialog independent of this panel, so it can be shown while the panel
    // has no window yet.
    JOptionPane.showMessageDialog(null,s,"Error",JOptionPane.ERROR_MESSAGE);
  }

  public void showWarning(String s)
  {
    JOptionPane.showMessageDialog(this,s,"Warning",JOptionPane.WARNING_MESSAGE);
  }

  public void showInfo(String s)
  {
    JOptionPane.showMessageDialog(this,s,"Information",JOptionPane.INFORMATION_MESSAGE);
  }

  public void setupToolbar(BBToolbar toolbar)
  {
    {
      toolbar.gotosafemode();
      toolbar.setFunction(toolbar.UPDATEDBBUTTON, new RefreshAction());
      toolbar.enableButton(toolbar.UPDATEDBBUTTON);
    }
  }

  /*
   * Building Functions passed via toolbar
   */
  /**
   * Class to refresh results of query nodes.
   */
  public class RefreshAction implements Function
  {
    @Override
    public void run()
    {
      refreshResults();
    }
  };

  public class ObjectIdKey
  {
    String query;

    /**
     * Keeps the query only if it contains OA.object_id. Otherwise toString returns null and
     * getPlainObjectClause throws NullPointerException. A null q throws at once.
     */
    public ObjectIdKey(String q)
    {
      query = null;
      if (q.contains("OA.object_id"))
      {
        query = new String(q);
      }
    }

    @Override
    public String toString()
    {
      if (query == null)
      {
        return null;
      }
      else
        return query.toString();
    }

    public String getPlainObjectClause()
    {
      // replaceAll takes a regular expression in which "." matches any character. For example,
      // "OA.object_id in (1,2)" becomes "object_id in (1,2)".
      return query.replaceAll("OA.object_id", "object_id");
    }
  }

  public class ObjectList extends ArrayList
  {
    public ObjectList(ArrayList objects)
    {
      // Copies the given list, so later changes to it are not seen here.
      super(objects);
    }
  }

  public class TreeTransferable implements Transferable
  {

    private ObjectList obj;
    private ObjectIdKey qry;
    private DataFlavor[] flavors;

    public TreeTransferable(ObjectList obj, ObjectIdKey qry)
    {
      this.obj = obj;
      this.qry = qry;
      // A failure to build the flavors is ignored and leaves flavors null. The flavor methods then
      // throw NullPointerException.
      try
      {
        flavors = BrowserPanel.getFlavors();
      }
      catch (Exception e)
      {}
    }

    /*
     * getTransferData returns the object list or the query key, depending on
     * the requested flavor. If the requested flavor is not supported, an
     * UnsupportedFlavorException is thrown.
     */
    @Override
    public Object getTransferData(DataFlavor requestedFlavor)
        throws UnsupportedFlavorException
    {
      if (isDataFlavorSupported(requestedFlavor))
      {
        if (flavors[0].equals(requestedFlavor))
        {
          return obj;
        }
        else if (flavors[1].equals(requestedFlavor))
        {
          return qry;
        }
      }
      else
      {
        throw new UnsupportedFlavorException(requestedFlavor);
      }
      return null;
    }

    /*
     * getTransferDataFlavors returns the flavors in which this Transferable
     * object can provide the data.
     */
    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
      return flavors;
    }

    /*
     * isDataFlavorSupported returns an boolean indicating whether or not the
     * requested flavor is supported by this object.
     */
    @Override
    public boolean isDataFlavorSupported(DataFlavor requestedFlavor)
    {
      return (flavors[0].equals(requestedFlavor) || flavors[1]
          .equals(requestedFlavor));
    }
  }

  public class TreeTransferHandler extends TransferHandler
  {
    /*
     * getSourceActions returns the type of transfer actions supported by the
     * source: in this case only copy actions are supported.
     */
    @Override
    public int getSourceActions(JComponent c)
    {
      return COPY;
    }

    /*
     * createTransferable returns the data to be transferred and the interface
     * to that data wrapped in a Transferable object.
     */
    @Override
    protected Transferable createTransferable(JComponent c)
    {
      // Returning null when no selection query can be built means no drag starts.
      if (treePanel.buildSelectionQuery())
      {
        String qry = treePanel.getQuery();
        ArrayList oids = historyQuery.getObjectSummaries(qry);
        ObjectList objs = new ObjectList(oids);
        ObjectIdKey qkey = new ObjectIdKey(qry);
        return new TreeTransferable(objs, qkey);
      }
      else
      {
        return null;
      }
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport support)
    {
      // Never accepts drops, so the tree acts only as a drag source.
      return false;
    }

    /*
     * Imports are not supported.
     */
    @Override
    public boolean importData(TransferHandler.TransferSupport support)
    {
      return false;
    }
  }
}
