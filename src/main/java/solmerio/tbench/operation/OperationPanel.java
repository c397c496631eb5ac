/*
 * Builds a tabbed workspace of object panes (TBobjectPane) that all share one console. A toolbar
 * steps between tabs, removes or reloads a tab, writes a parameter file for the selected action
 * branch and pushes results to the database. The objectPanes vector and the tabs of tabbedPane are
 * changed together at the same index on every add, remove and reload. Each new pane gets two
 * listeners: one retitles the selected tab when text is inserted into the pane's version field,
 * and one sets the param, edit and validate buttons from the tree row clicked. setToolbar must be
 * called before goToNext runs, because goToNext uses the browser toolbar.
 */
package solmerio.tbench.operation;

import solmerio.browser.Common.Function;
import solmerio.browser.Components.BBToolbar;
import solmerio.swing.ScrollConsole;
import solmerio.tbench.util.TBXMLresult;
import solmerio.tbench.util.XmlParameterWriter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class OperationPanel extends JPanel
{

	static int   initialTabs=4;
	JLabel       titleLabel      = new JLabel();
	JTabbedPane  tabbedPane      = new JTabbedPane();
	ScrollConsole    console = new ScrollConsole ();
	JToolBar     toolBar         = new JToolBar();
	JButton      createParamButton       = new JButton();
	JButton      editButton      = new JButton();
	JButton      updateDbButton  = new JButton();
	JButton      firstButton     = new JButton();
	JButton      previousButton  = new JButton();
	JButton      nextButton      = new JButton();
	JButton      lastButton      = new JButton();
	JButton      removeButton    = new JButton();
	JButton      validateButton  = new JButton();
	JButton      reloadButton    = new JButton();

	/**
	 * Number of object panes. It starts at 1 for the pane created in the constructor, and
	 * addObject uses objectCount-1 as the index of the pane it has just appended.
	 */
	protected int                  objectCount=1;

	/**
	 * Holds the TBobjectPane of each tab, in tab order. Initial capacity is 5, growing by 1.
	 */
	protected Vector            objectPanes=  new Vector(5,1);

	/**
	 * Null until setToolbar is called. goToNext dereferences it every time, and removeObject does
	 * so when the count reaches 0.
	 */
	private BBToolbar browserToolbar;


	/**
	 * The first pane is created before initUi because initUi puts element 0 into the first tab and
	 * attaches listeners to it. An exception from initUi is only printed, so the panel can be left
	 * partly built.
	 */
	public OperationPanel()
	{

		TBobjectPane testPane= new TBobjectPane(console);
		objectPanes.addElement(testPane);
		try
		{
			 initUi();
		}
		catch (Exception anException)
		{
			anException.printStackTrace();
		}
	}

	private void initUi() throws Exception
	{
		 URL url;
		 ImageIcon icon=null;

		setLayout( new BorderLayout());
		 titleLabel.setPreferredSize(new Dimension(237, 60));

		// getSystemResource gives null when the title image is missing, so the label is then left
		// without an icon.
		url=ClassLoader.getSystemResource("solmerio/tbench/operation/icons/title.gif");
		 if (url!=null)
		 {
				icon=new ImageIcon( url );
		 }

		 titleLabel .setIcon(icon);
		 titleLabel .setHorizontalAlignment( JLabel .CENTER);
		 add(console,BorderLayout.SOUTH);


		 createParamButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/tbench/operation/icons/Param1.png")));
		 createParamButton.setToolTipText("Create the param file for the current object");
		 createParamButton.addActionListener( new java.awt.event.ActionListener()
		 {
				public void actionPerformed(ActionEvent e)
				{
					 createParamFile(e);
				}
		 });

		 // Starts disabled. The tree mouse listeners enable it only while a row below the root is
		 // selected.
		 createParamButton.setEnabled(false);
		 toolBar.add(createParamButton);

		 updateDbButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/tbench/operation/icons/insertDB.png")));
		 updateDbButton.setToolTipText("Update files to DB");
		 updateDbButton.addActionListener( new java.awt.event.ActionListener()
		 {
				public void actionPerformed(ActionEvent e)
				{
					 updateDb(e);
				}
		 } );
		 toolBar.add(updateDbButton);
		 toolBar.addSeparator();

		 firstButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/tbench/operation/icons/first.png")));
		 firstButton.setToolTipText("First object");
		 firstButton.addActionListener( new java.awt.event.ActionListener()
		 {
				public void actionPerformed(ActionEvent e)
				{
					 goToFirst(e);
				}
		 } );
		 toolBar.add(firstButton);


		 previousButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/tbench/operation/icons/prior.png")));
		 previousButton.setToolTipText("Previous object");
		 previousButton.addActionListener( new java.awt.event.ActionListener()
		 {
				public void actionPerformed(ActionEvent e)
				{
					 goToPrevious(e);
				}
		 } );
		 toolBar.add(previousButton);


		 nextButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/tbench/operation/icons/next.png")));
		 nextButton.setToolTipText("Next object");
		 nextButton.addActionListener( new java.awt.event.ActionListener()
		 {
				public void actionPerformed(ActionEvent e)
				{
					 goToNext(e);
				}
		 } );
		 toolBar.add(nextButton);

		 lastButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/tbench/operation/icons/last.png")));
		 lastButton.setToolTipText("Last object");
		 lastButton.addActionListener( new java.awt.event.ActionListener()
		 {
				public void actionPerformed(ActionEvent e)
				{
					 goToLast(e);
				}
		 } );
		 toolBar.add(lastButton);
		 toolBar.addSeparator();

		 removeButton = new JButton(new ImageIcon( ClassLoader.getSystemResource("solmerio/tbench/operation/icons/clearAll.png")));
		 removeButton.setToolTipText("Remove object");
		 removeButton.addActionListener( new java.awt.event.ActionListener()
		 {
				public void actionPerformed(ActionEvent e)
				{
					 removeObject(e);
				}
		 } );
		 toolBar.add(removeButton);


		 reloadButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("solmerio/tbench/operation/icons/reload.png")));
		 reloadButton.setToolTipText("Reload informations");
		 reloadButton.addActionListener( new java.awt.event.ActionListener()
		 {
				public void actionPerformed(ActionEvent e)
				{
					 reloadObject(e);
				}
		 } );
		 toolBar.add(reloadButton);
		 reloadButton.setEnabled(true);
		 add(toolBar,BorderLayout.NORTH);

		 // Add the first objectPane to the tabbedPane
		 tabbedPane.add("new Object",(JPanel)objectPanes.elementAt(0));
		 add(tabbedPane, BorderLayout.CENTER);

		 // Wenn das erste ObjectPane in Objekt gesetzt ist, der Titel "new object" ersetzen
		 // duch die jeweilige Objektvbezeichnung
		 ((TBobjectPane)objectPanes.elementAt(0)).versionField.getDocument().addDocumentListener(new DocumentListener() {
			// Only inserts retitle the tab; removals and attribute changes are ignored.
			public void insertUpdate(DocumentEvent e) {
				updateTabTitle();			 
			}
			public void removeUpdate(DocumentEvent e) {				
			}
			public void changedUpdate(DocumentEvent e) {
			}
		 });
		 
		 ((TBobjectPane)objectPanes.elementAt(0)).actionTree.addMouseListener(new MouseAdapter()
		 {
			 public void mouseClicked(MouseEvent e)
			 {


				 JTree asd=((TBobjectPane)objectPanes.elementAt(0)).actionTree;
				 // getSelectionRows returns null when nothing is selected, so a click on empty
				 // space leaves the buttons as they are.
				 int selRow[]=asd.getSelectionRows();
				 if(selRow==null)
					 return;
				// Row 0 is the root node, so selecting it disables all three buttons. Any deeper
				// row enables param and edit, and validate follows isValidatable of the clicked
				// node's action.
				if (selRow[0]>0)
				{
					createParamButton.setEnabled(true);
					editButton.setEnabled(true);
					// The selected node must be an OperationTreeNode, or this cast throws.
					if (((OperationTreeNode)asd.getSelectionPath().getLastPathComponent()).getAction().getAction().isValidatable()==true)
					{
						validateButton.setEnabled(true);
					}
					else
					{
						validateButton.setEnabled(false);
					}
				}
				else
				{
					createParamButton.setEnabled(false);
					editButton.setEnabled(false);
					validateButton.setEnabled(false);
				}


		 	}
		 }) ;
     setVisible(true);
  }

  /**
   * Appends a new pane and tab, selects the new tab and attaches the same two listeners as initUi.
   * goToNext calls this when the last tab is already selected. Example: with 2 panes, objectCount
   * becomes 3 and the new pane goes to index 2.
   */
  void addObject(ActionEvent e)
  {
	  objectCount++;
	  objectPanes.addElement(new TBobjectPane(console));
	  tabbedPane.add("new Object",(JPanel)objectPanes.elementAt(objectCount-1));
	  tabbedPane.setSelectedIndex(objectCount-1);

	  // A new pane has no tree selection yet, so all three action buttons start disabled.
	  createParamButton.setEnabled(false);
	  editButton.setEnabled(false);
	  validateButton.setEnabled(false);

	  // Wenn ein neues ObjectPane gesetzt wurde, der Titel "new object" ersetzen
	   // duch die jeweilige Objektvbezeichnung
	   ((TBobjectPane)objectPanes.elementAt(objectCount-1)).versionField.getDocument().addDocumentListener(new DocumentListener() {
	    	public void insertUpdate(DocumentEvent e) {
			updateTabTitle();			 
		}
		public void removeUpdate(DocumentEvent e) {				
		}
		public void changedUpdate(DocumentEvent e) {
		}
	});
   ((TBobjectPane)objectPanes.elementAt(objectCount-1)).actionTree.addMouseListener(new MouseAdapter()
   {
       public void mouseClicked(MouseEvent e)
       {
           // Looks up the tree through the currently selected tab index, not the index the pane
           // was added at.
           JTree asd=((TBobjectPane)objectPanes.elementAt(tabbedPane.getSelectedIndex())).actionTree;
           int selRow[]=asd.getSelectionRows();
           if(selRow==null)
               return;
           if (selRow[0]>0)
           {
               createParamButton.setEnabled(true);
               editButton.setEnabled(true);
               if (((OperationTreeNode)asd.getSelectionPath().getLastPathComponent()).getAction().getAction().isValidatable()==true)
               {
                   validateButton.setEnabled(true);
               }
               else
               {
                   validateButton.setEnabled(false);
               }
           }
           else
           {
               createParamButton.setEnabled(false);
               editButton.setEnabled(false);
               validateButton.setEnabled(false);
           }


       }
   }) ;
}
  
/**
 * Titles the selected tab with the object name and version of its pane's dbObject. For example,
 * name Widget and version 2 give "Widget  #2". dbObject must be set by the time text reaches the
 * version field.
 */
private void updateTabTitle(){
	int objectNum=tabbedPane.getSelectedIndex();
	String objectLabelText=new String(((TBobjectPane)objectPanes.elementAt(objectNum)).dbObject.getObjectName()); 
	String versionLabelText=((TBobjectPane)objectPanes.elementAt(objectNum)).dbObject.getVersion();
	tabbedPane.setTitleAt(objectNum, objectLabelText+"  #"+versionLabelText);
}

  void handleReload(ActionEvent e)
  {
	  reloadObject(e);
  }



  /**
   * Asks yes or no and ends the JVM with status 0 only on yes. Answering no or closing the dialog
   * just returns.
   */
  void confirmExit( ActionEvent e )
  {
	  String saveFileTitle = "Exit ?" ;
	  String saveFileMessage = "Do you really want to exit the application ? " ;
	  int optionType = JOptionPane.YES_NO_OPTION ;
	  int messageType = JOptionPane.QUESTION_MESSAGE ;
	  JOptionPane dialog = new JOptionPane() ;

	  int result = JOptionPane.showConfirmDialog( this , saveFileMessage ,
			  saveFileTitle , optionType , messageType ) ;

	  dialog.setVisible( true ) ;
	  if(result==JOptionPane.YES_OPTION){
		  System.exit(0);
	  }

  }

  /**
   * Writes the parameter file for the pane of the selected tab.
   */
  void createParamFile(ActionEvent e)
  {
	  runOperation(tabbedPane.getSelectedIndex(),tabbedPane.getSelectedIndex());
  }




  /**
   * Shows a wait cursor on the parent container while a TBXMLresult built on the shared console
   * updates the database, then resets it to the default cursor. The panel must have a parent, and
   * exceptions are printed.
   */
  void updateDb(ActionEvent e)
  {
	  java.awt.Component who=getParent();
	  who.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
	  try
	  {
		  TBXMLresult result = new TBXMLresult(console);
		  result.updateDB();
	  }
	  catch(Exception ex)
	  {
		  ex.printStackTrace();
		  who.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
	  }
	  who.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
  }



  void goToFirst(ActionEvent e)
  {
	  // Guards the empty case, where index 0 would be out of range.
	  if(tabbedPane.getTabCount()>0){
		  tabbedPane.setSelectedIndex(0);
	  }
  }



  /**
   * Stays put on the first tab, or when no tab is selected (index -1).
   */
  void goToPrevious(ActionEvent e)
  {

	  int i=tabbedPane.getSelectedIndex();

	  if(i>0){tabbedPane.setSelectedIndex(i-1);}
  }


  /**
   * Moves one tab right. On the last tab it creates a new pane instead, so Next is also the way to
   * add objects. Example: with 3 tabs and tab 2 selected, i=2 and j=2, so addObject runs.
   */
  void goToNext(ActionEvent e){

	  int i = tabbedPane.getTabCount()-1;
	  int j = tabbedPane.getSelectedIndex();
	  if(j<i){//still a next page
		  tabbedPane.setSelectedIndex(j+1);
	  }else{
		  addObject(e);
	  }

        // Re-enables the scan button, which removeObject disables once no objects are left.
        this.browserToolbar.enableButton(browserToolbar.SCANBARCODEBUTTON);
    }

  /**
   * With no tabs, getTabCount()-1 is -1, which clears the selection.
   */
  void goToLast(ActionEvent e)
  {
	  tabbedPane.setSelectedIndex(tabbedPane.getTabCount()-1);
  }


  /**
   * Removes the selected tab and the pane at the same index, guarded by objectCount. Example: with
   * 2 objects and tab 1 selected, objectCount drops to 1 and both tab 1 and pane 1 go.
   */
  void removeObject(ActionEvent e)
  {
	  if(objectCount>0){
		  objectCount--;
		  int j=tabbedPane.getSelectedIndex();
		  tabbedPane.removeTabAt(j);
		  objectPanes.removeElementAt(j);
	  }
	  // With no objects left, the scan button is disabled. It is re-enabled by goToNext or
	  // setToolbar.
	  if(objectCount==0)
                this.browserToolbar.disableButton(browserToolbar.SCANBARCODEBUTTON);

  }


  /**
   * Replaces the selected pane with a fresh one at the same position and attaches the usual two
   * listeners. It then copies over the ID text from the old pane and replays ID entry through
   * TextEntered.
   */
  void reloadObject(ActionEvent e)
  {
      if(objectCount>0){
          int index=this.tabbedPane.getSelectedIndex();
          
          // The ID is read before the old pane is removed, since the fresh pane starts empty.
          String id = ((TBobjectPane)objectPanes.elementAt(index)).IDTextField_GetText();
          tabbedPane.removeTabAt(index);
          objectPanes.removeElementAt(index);
          objectPanes.insertElementAt( new TBobjectPane(console),index);

          tabbedPane.add( (JPanel)objectPanes.elementAt(index),index);

          createParamButton.setEnabled(false);
          editButton.setEnabled(false);
          validateButton.setEnabled(false);

          
          ((TBobjectPane)objectPanes.elementAt(index)).versionField.getDocument().addDocumentListener(new DocumentListener() {
              public void insertUpdate(DocumentEvent e) {
                  updateTabTitle();              
              }
              public void removeUpdate(DocumentEvent e) {                
              }
              public void changedUpdate(DocumentEvent e) {
              }
          });
          ((TBobjectPane)objectPanes.elementAt(index)).actionTree.addMouseListener(new MouseAdapter()
          {
              public void mouseClicked(MouseEvent e)
              {
                  // Uses the captured index of the reloaded pane, not the currently selected tab.
                  JTree asd=((TBobjectPane)objectPanes.elementAt(index)).actionTree;
                  int selRow[]=asd.getSelectionRows();
                  if(selRow==null)
                      return;
                  if (selRow[0]>0)
                  {
                      createParamButton.setEnabled(true);
                      editButton.setEnabled(true);
                      if (((OperationTreeNode)asd.getSelectionPath().getLastPathComponent()).getAction().getAction().isValidatable()==true)
                      {
                          validateButton.setEnabled(true);
                      }
                      else
                      {
                          validateButton.setEnabled(false);
                      }
                  }
                  else
                  {
                      createParamButton.setEnabled(false);
                      editButton.setEnabled(false);
                      validateButton.setEnabled(false);
                  }


              }
          }) ;
          
          // The tab is selected before the ID is replayed, because the title listener retitles
          // whichever tab is selected.
          tabbedPane.setSelectedIndex(index);
          ((TBobjectPane)objectPanes.elementAt(index)).IDTextField_SetText(id);
          ((TBobjectPane)objectPanes.elementAt(index)).TextEntered(e);
      }
  }

  /**
   * Opens an ObjectFrame on the pane of the selected tab.
   */
  void openObjectEditor(ActionEvent e){
	  TBobjectPane tbp = (TBobjectPane)objectPanes.elementAt(tabbedPane.getSelectedIndex());
	  new ObjectFrame(tbp);

  }
  // writes the parameter file for the given object pane; operationNumber is unused
  void runOperation(int operationNumber, int OjectPaneNumber)
  {
	  // A tree node must be selected in that pane, because getTopNode starts from it. The writer
	  // gets the top node with the input of its whole branch loaded.
	  TBobjectPane object = (TBobjectPane)objectPanes.elementAt(OjectPaneNumber);
        OperationTreeNode rootNode=object.getTopNode();
        XmlParameterWriter writer= new XmlParameterWriter(rootNode,console) ;
        writer.writeFile();
  }

  
  /**
   * Stores the browser toolbar, calls its gotosafemode, binds the scan button to a ToolbarFunction
   * and enables it.
   */
  public void setToolbar(BBToolbar bb){
      this.browserToolbar = bb;
      this.browserToolbar.gotosafemode();
      this.browserToolbar.setFunction( browserToolbar.SCANBARCODEBUTTON, new ToolbarFunction() );
      this.browserToolbar.enableButton(browserToolbar.SCANBARCODEBUTTON);
  }
  
  /**
   * When the scan button fires, runs the barcode read on the selected tab's pane.
   * IDButton_actionPerformed does not use its event, so null is passed.
   */
  public class ToolbarFunction implements Function {
      public void run(){
          TBobjectPane tbp = (TBobjectPane)tabbedPane.getSelectedComponent();
          tbp.IDButton_actionPerformed(null);
      }
  }
}
