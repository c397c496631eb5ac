/*
 * Shows one object's identification row (ID, object, type, version) and holds a tree of actions
 * rooted at "Available actions". An ID typed and confirmed with Enter, or read from a serial
 * barcode reader, locks the ID field and passes this pane to a new ObjectTreeBuilder. A tree
 * selection records its top-level branch, which getTopNode returns after loading reference input
 * into that node and every descendant. OperationPanel owns these panes, gives each the shared
 * console and reads versionField, actionTree and dbObject directly.
 */
package solmerio.tbench.operation;

import com.borland.jbcl.layout.VerticalFlowLayout;

import solmerio.browser.Common.BarcodeReader;
import solmerio.browser.Common.CenterPrefs;
import solmerio.db.action.ObjectAssembly;
import solmerio.swing.ScrollConsole;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;

public class TBobjectPane extends JPanel
{
  String idText;
          /**
           * Never assigned in this class. OperationPanel.updateTabTitle reads its name and
           * version.
           */
          ObjectAssembly dbObject=null;
  DefaultMutableTreeNode     rootNode=new DefaultMutableTreeNode();
  /**
   * Top-level branch node under the root for the current selection. It is set by
   * actionTree_TreeSelected and cleared by reload.
   */
  OperationTreeNode    selectedNode;

  JLabel  versionLabel      = new JLabel();
  JLabel  objectLabel       = new JLabel();
  JLabel  idLabel           = new JLabel();
  JLabel  typeLabel         = new JLabel();
  JTextField objectField         = new JTextField();
  JTextField versionField        = new JTextField();
  JTextField typeField           = new JTextField();
  JTextField idField             = new JTextField();
  JButton    readButton          = new JButton();

  JPanel  identificationPanel  = new JPanel();
  JPanel  operationPanel       = new JPanel();
  ScrollConsole console;

  VerticalFlowLayout verticalLayout = new VerticalFlowLayout();
  JScrollPane        scrollPane = new JScrollPane();

  /**
   * Created in buildLayout; OperationPanel attaches its own mouse listeners to it.
   */
  JTree         actionTree;


  public TBobjectPane(ScrollConsole inConsole)
  {
    console=inConsole;
    try {
     buildLayout();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void buildLayout() throws Exception {

    setLayout( new BorderLayout( ) );

    idLabel.setText("ID");
    idField.setEditable(true);
    idField.addActionListener( new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        IDTextField_actionPerformed(e);
      }
    } );

    readButton.setBorder(BorderFactory.createRaisedBevelBorder( ) );
    readButton.setToolTipText("Validate ID or read bar-code");
    readButton.setText("Read");
    readButton.addActionListener( new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        IDButton_actionPerformed(e);
      }
    } );



    objectLabel.setText("Object");
    typeLabel.setText("Type");
    versionLabel.setText("Version");

    // Object, type and version are display-only; only the ID field accepts input.
    objectField.setEditable(false);

    typeField.setEditable(false);
    typeField.addMouseListener( new java.awt.event.MouseAdapter()
    {
      public void mouseEntered(MouseEvent e)
      {
        TypeTextField_mouseEntered(e);
      }
    } );

    versionField.setEditable(false);

    identificationPanel.setLayout( new GridBagLayout( ) );
    identificationPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Identification"));
    identificationPanel.setPreferredSize(new Dimension(500, 68));

    setPreferredSize(new Dimension(700, 303));

   // Every cell sits in row 0 and spans two rows, and gridx 4 is left empty. ipadx widens the
   // fields: 120 for ID, 50 for object, 100 for type and 30 for version.
   identificationPanel.add(idLabel,        new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0
           ,GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
   identificationPanel.add(idField,      new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0
           ,GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 120, 0));

   identificationPanel.add(objectLabel,    new GridBagConstraints(2, 0, 1, 2, 0.0, 0.0
           ,GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 0));
   identificationPanel.add(objectField,  new GridBagConstraints(3, 0, 1, 2, 0.0, 0.0
           ,GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 50, 0));
   identificationPanel.add(typeLabel,      new GridBagConstraints(5, 0, 1, 2, 0.0, 0.0
           ,GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
   identificationPanel.add(typeField,    new GridBagConstraints(6, 0, 1, 2, 0.0, 0.0
           ,GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 100, 0));
   identificationPanel.add(versionLabel,   new GridBagConstraints(7, 0, 1, 2, 0.0, 0.0
           ,GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
   identificationPanel.add(versionField, new GridBagConstraints(8, 0, 1, 2, 0.0, 0.0
           ,GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 30, 0));
   

    operationPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Operation Selection"));
    rootNode.setUserObject("Available actions");
    // The tree is built on rootNode, so removing its children in reload empties the tree's root.
    actionTree = new JTree(rootNode);
    actionTree.addTreeSelectionListener( new javax.swing.event.TreeSelectionListener()
    {
      public void valueChanged(TreeSelectionEvent e)
      {
        actionTree_TreeSelected(e);
      }
    } );
    scrollPane     .setPreferredSize(new Dimension(660, 280));

    add(identificationPanel,BorderLayout.NORTH);
  }

  /**
   * Runs on Enter in the ID field. It stores the text, locks the field in red on white and
   * disables Read, then passes this pane to a new ObjectTreeBuilder.
   */
  public void IDTextField_actionPerformed(ActionEvent e)
  {

    idText = idField.getText();
    idField.setEditable(false);
    idField.setBackground(Color.white);
    idField.setForeground(Color.red);
    readButton.setEnabled(false);
    ObjectTreeBuilder myObjTreeBuilder= new ObjectTreeBuilder( this) ;
  }

  /**
   * Opens the reader on CenterPrefs.SERIALPORT. If the port fails, it shows an error and returns
   * without touching the field. Unlike Enter, this path leaves the Read button enabled.
   */
  public void IDButton_actionPerformed(ActionEvent e)
  {
    System.out.println("Read Bar Code");
    log("Read Bar Code");
    BarcodeReader myBarcodeReader= new BarcodeReader(CenterPrefs.SERIALPORT);
    if(!myBarcodeReader.isPortOK()){
      JOptionPane.showMessageDialog(this,
          "Can't open serial port " + CenterPrefs.SERIALPORT +
          "\nPlease, go to the preferences panel and check that it is correct.",
          "Error", JOptionPane.ERROR_MESSAGE);
        return;
    }
    String myString = myBarcodeReader.read();
    // The port is closed right after the read, before the result is checked. A null result leaves
    // the field unchanged.
    myBarcodeReader.close();
   if(myString != null){
    idText = myString;
    idField.setText(myString);
    idField.setEditable(false);
    idField.setBackground(Color.white);
    idField.setForeground(Color.red);
    ObjectTreeBuilder myObjTreeBuilder= new ObjectTreeBuilder( this) ;
   }

 }

  public void actionTree_TreeSelected(TreeSelectionEvent e)
  {
    try{
      if(actionTree.getSelectionCount()!=0){
        // Element 1 of the path is the root's child on the way to the clicked node, so a click
        // anywhere in a branch records that branch's top node. Selecting the root alone gives a
        // path of length 1; the exception is swallowed and the previous selectedNode stays.
        selectedNode = (OperationTreeNode)actionTree.getSelectionPath().getPath()[1];
      }
    } catch (ArrayIndexOutOfBoundsException aioObE) { }
  }

  public void log(String outPuStr)
  {
    console.print(outPuStr);
  }

  public void TypeTextField_mouseEntered(MouseEvent e)
  {
    // Copies the current type text into the tooltip on each hover.
    typeField.setToolTipText(typeField.getText());
  }

  public String IDTextField_GetText()
  {
    return idField.getText();
  }
  public void IDTextField_SetText(String location)
  {
    idField.setText(location);
  }

  /**
   * Public entry to the Enter handling. OperationPanel.reloadObject uses it to replay an ID set
   * through IDTextField_SetText.
   */
  public void TextEntered(ActionEvent e)
  {
    IDTextField_actionPerformed(e);
  }

  public void barCodeAction(){
  }
    /**
     * Clears the selection and all action branches before passing this pane to a new
     * ObjectTreeBuilder.
     */
    public void reload(){
        this.selectedNode=null;
        rootNode.removeAllChildren();
        ObjectTreeBuilder myObjTreeBuilder= new ObjectTreeBuilder( this);
    }

  // returns the top operation node of the selected branch, with the input of all its nodes collected
  public OperationTreeNode getTopNode()
  {
    // selectedNode must be non-null. Because selectedNode was taken from path element 1, its own
    // path is [root, selectedNode], so this is selectedNode itself.
    OperationTreeNode topNode = (OperationTreeNode)(selectedNode.getPath()[1]);
    topNode.loadReferenceInput();
    getBranchInput(topNode);
    return topNode;
  }

  /**
   * Depth-first: each child loads its reference input before its own children are visited. The
   * node passed in is not loaded here, which is why getTopNode loads it first.
   */
  public void getBranchInput(OperationTreeNode dmtn)
  {
    Enumeration temp=dmtn.children();
    while(temp.hasMoreElements()){
      OperationTreeNode ptn=(OperationTreeNode)temp.nextElement();
      ptn.loadReferenceInput();
      getBranchInput(ptn);
    }
    return;
  }
}
