/*
 * Shows a database-backed connection diagram for one object and lets the user walk through it. An
 * object is picked by a typed or scanned barcode, by a patch panel position, or by double-clicking
 * a drawn box. showObject then reads the object_assembly, object_description and link tables,
 * builds an ObjectBox for the object and for each direct neighbour, and wires their
 * ConnectorPoints together. The centre box, the input and output box lists and the picked box are
 * fields shared by the panel, the button handler and the canvas listeners, and the canvas paints
 * whatever those fields hold. The first and last buttons follow link rows recursively to the ends
 * of the chain and list the end objects as text.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.BarcodeReader;
import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.GlobalSettings;
import solmerio.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel with a barcode entry row on top, the scrollable diagram canvas in the middle, and the
 * chain buttons with a read-only result area at the bottom. Its own actionPerformed does nothing;
 * every button and the text field are routed to a ButtonHandler instead.
 */
public class ConnectionViewer extends JPanel implements ActionListener {

  /**
   * Shared database handle, taken once in the constructor and used for every query in this class
   * and its inner classes.
   */
  DBConnection connection;
  /**
   * Size given to every new ObjectBox, 200 by 100 pixels. The 120-pixel vertical step in
   * showObject leaves a 20-pixel gap between stacked boxes.
   */
  int boxWidth = 200;
  int boxHeight = 100;

  private DiagramCanvas canvas;
  private JScrollPane canvasScroll;
  private JTextField barcodeField;
  private JButton scanButton=new JButton("Scan");
  private JTextArea resultArea;
  private JButton firstButton=new JButton("Get first object(s)");
  private JButton lastButton=new JButton("Get last object(s)");
  private JButton patchPanelButton=new JButton("Connected to Patch Panel ...");

  /**
   * Object the diagram is built around; it stays null until the first successful showObject, and
   * the canvas paints nothing while it is null.
   */
  private ObjectBox centerBox;
  /**
   * Box under the last mouse press, or null. It is read by dragging, by the clipboard menu item
   * and by double-click.
   */
  private ObjectBox pickedBox;
  /**
   * Boxes of objects linking into the centre (drawn on the left) and out of it (drawn on the
   * right). Both are cleared and refilled by each successful showObject.
   */
  private Vector inputBoxes;
  private Vector outputBoxes;

  public ConnectionViewer() {
    connection = DBConnection.getConnection();
    barcodeField=new JTextField("",12);
    // Layout errors are only printed, so a failure here leaves a partly built panel instead of
    // failing construction.
    try {
      buildLayout();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Resets the diagram state, wires every button and the barcode field to one shared
   * ButtonHandler, and places the three areas with BorderLayout. The first and last buttons start
   * disabled until showObject finds links.
   */
  private void buildLayout() throws Exception{
    this.setLayout(new BorderLayout());

    centerBox=null;
    pickedBox=null;
    inputBoxes = new Vector();
    outputBoxes = new Vector();
    ButtonHandler bh=new ButtonHandler();
    JPanel centerPanel=new JPanel(new BorderLayout());
    JPanel buttonsPanel=new JPanel();
    firstButton.addActionListener(bh);
    lastButton.addActionListener(bh);
    patchPanelButton.addActionListener(bh);
    firstButton.setEnabled(false);
    lastButton.setEnabled(false);
    firstButton.setToolTipText("Get first object(s) connected to the actual one");
    lastButton.setToolTipText("Get last object(s) connected to the actual one");
    patchPanelButton.setToolTipText("Select the object connected to a given position in the patch panel");
    buttonsPanel.add(firstButton);
    buttonsPanel.add(lastButton);
    buttonsPanel.add(patchPanelButton);
    resultArea=new JTextArea(10,30);
    resultArea.setEditable(false);
    JScrollPane resultAreaPane=new JScrollPane(resultArea);
    centerPanel.add(buttonsPanel,"North");
    centerPanel.add(resultAreaPane,"Center");

    JPanel northPanel=new JPanel();
    JLabel label=new JLabel("Object ID : ");
    barcodeField=new JTextField("",12);
    barcodeField.setPreferredSize(new Dimension(70,20));
    barcodeField.setToolTipText("Enter or scan a barcode to view an object's data");
    barcodeField.setEditable(true);
    barcodeField.addActionListener(bh);
    northPanel.add(label);
    northPanel.add(barcodeField);
    scanButton.setToolTipText("Scan bar code");
    scanButton.addActionListener(bh);
    northPanel.add(scanButton);

    //Initial layout
    canvas=new DiagramCanvas();
    // The vertical scrollbar is always shown because showObject grows the canvas's preferred
    // height when neighbour boxes run past its bottom.
    canvasScroll=new JScrollPane(canvas);
    canvasScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    this.add(northPanel,"North");
    canvasScroll.setPreferredSize(new Dimension(200,200));
    this.add(canvasScroll,"Center");
    this.add(centerPanel,"South");
  }

  /*****
   * Finds the object_id that matches a position in the patch panel
   * @param panelPosition : A string in the format "sector-sub_sector-cassette-slot-ribbon"
   *****/
  private String findObjectByPanelPosition(String panelPosition) throws StringIndexOutOfBoundsException{
    String sector, subsector, cassette, slot, ribbon, query;
    int x;

    x=panelPosition.indexOf("-",1);
    sector=panelPosition.substring(0,x);
    subsector=panelPosition.substring(x+1,x=panelPosition.indexOf("-",x+1));
    cassette=panelPosition.substring(x+1,x=panelPosition.indexOf("-",x+1));
    slot=panelPosition.substring(x+1,x=panelPosition.indexOf("-",x+1));
    ribbon=panelPosition.substring(x+1,panelPosition.length());

    //Quotes are doubled so the typed text stays inside the SQL literals
    query = "SELECT object_id_a from link where sector LIKE '"+sector.replace("'","''")+"' AND UPPER(sub_sector) LIKE UPPER('"+subsector.replace("'","''")+
      "') AND cassette LIKE '"+cassette.replace("'","''")+"' AND slot LIKE '"+slot.replace("'","''")+"' AND ribbon LIKE '"+ribbon.replace("'","''")+"'";

    // The patch panel handler treats the result "'NOT FOUND'" as no match.
    return connection.queryOneWord(query);
  }

  //Doubles quotes so the text stays inside an SQL string literal
  private static String quoteLiteral(String text) {
    // Null passes through unchanged; for example O'Brien becomes O''Brien.
    return text == null ? null : text.replace("'","''");
  }

  /**
   * Rebuilds the diagram around objectId. Boxes and their connectors come from the database, each
   * neighbour gets one box, and connections are joined pin to pin. Any exception, such as an
   * unknown ID, a patch panel or a connector that cannot be found, is shown in a dialog. Because
   * the centre box is replaced only after the first ObjectBox and the patch panel check succeed,
   * those failures leave the previous diagram in place.
   */
  private void showObject(String objectId) {
    String query;
    Vector res;
    int y = 20;

    try {
      //Cleanup all screen
      resultArea.setText("");
      // Positions use the canvas size at this moment, so the layout follows how big the visible
      // canvas currently is.
      Dimension dim = canvas.getSize();

      //Query central object
      ObjectBox objectBox = new ObjectBox(objectId);
      // A patch panel has too many links to draw, so it is refused before any shared state is
      // changed.
      if (objectBox.getModel().equals("PATCHPANEL"))
        throw(new Exception("You can not select the Patch Panel \n(Too many connections)"));
      centerBox = objectBox;
      // Centres the box. For example, a 600 by 400 canvas with a 200 by 100 box places it at (200,
      // 150).
      centerBox.setPosition(dim.width/2-centerBox.getWidth()/2,dim.height/2-centerBox.getHeight()/2);
      y=20;
      inputBoxes.clear();
      outputBoxes.clear();

      //Output Boxes
      query = "Select distinct object_id_b, position_a from link where object_id_a='"+quoteLiteral(objectId)+"' order by position_a";
      // Objects this one links out to, one row per distinct target and pin. Their count also
      // decides whether the last button can be used.
      res =connection. query(query);
      //If there aren't more output, disable last button
      if (res.size()==0)
        lastButton.setEnabled(false);
      else
        lastButton.setEnabled(true);
      // The query can return the same target several times on different pins, so this list keeps
      // to one box per object ID; that box's pins are all wired below.
      Vector alreadyProcessedIdBoxes = new Vector();
      for (int i = 0; i < res.size(); i++) {
        String actualId = (String) ((Vector) res.get(i)).get(0);
        if (!alreadyProcessedIdBoxes.contains(actualId)) { //We do not want to draw many boxes with the same object_id
          alreadyProcessedIdBoxes.add(actualId);//Take note of this Id

          objectBox = new ObjectBox(actualId);
          // Output boxes sit 10 pixels from the right edge and stack downward from y 20: 20, 140,
          // 260 and so on.
          objectBox.setPosition(dim.width - objectBox.getWidth() - 10, y);
          y += 120;
          outputBoxes.add(objectBox);
          //If the canvas has not enough room to handle all objects, change its size
          if (y > dim.getHeight())
            canvas.setPreferredSize(new Dimension((int) dim.getWidth(), y));

          //Draw the output connectons
          query = "Select distinct position_a, position_b from link where object_id_a='"+quoteLiteral(objectId)+"' AND object_id_b ='"+quoteLiteral(actualId)+"'";
          Vector res2 = connection.query(query);
          for (int j = 0; j < res2.size(); j++) {
            // Pin values come back as strings and are parsed; a non-numeric position throws and
            // ends the rebuild through the catch below.
            int outPort = Integer.parseInt((String) ((Vector) res2.get(j)).get(0));
            int inPort = Integer.parseInt((String) ((Vector) res2.get(j)).get(1));
            // leftConnectors hold position_a pins and are drawn at a box's right edge, while
            // rightConnectors hold position_b pins at its left edge. So this line runs from the
            // centre's right side to the output box's left side.
            ConnectorPoint p1 = centerBox.findLeftConnector(outPort);
            ConnectorPoint p2 = objectBox.findRightConnector(inPort);
            p1.connectTo(p2);
          }
        }
      }
      // Cleared so the input pass can reuse the list; an object that is both a source and a target
      // gets a box on each side.
      alreadyProcessedIdBoxes.clear();

      //Input Boxes
      int y2 = 20;
      // Objects that link into this one. They get the same layout on the left edge at x 20, and
      // their count enables or disables the first button.
      query = "Select distinct object_id_a, position_b from link where object_id_b='"+quoteLiteral(objectId)+"' order by position_b";
      res = connection.query(query);
      //If there aren't more input, disable first button
      if (res.size()==0)
        firstButton.setEnabled(false);
      else
        firstButton.setEnabled(true);
      for (int i = 0; i < res.size(); i++) {
        String actualId = (String) ((Vector) res.get(i)).get(0);
        if (!alreadyProcessedIdBoxes.contains(actualId)) { //We do not want to draw many boxes with the same object_id
          alreadyProcessedIdBoxes.add(actualId);//Take note of this Id

          objectBox = new ObjectBox( (String) ( (Vector) res.get(i)).get(0));
          objectBox.setPosition(20, y2);
          y2 += 120;
          inputBoxes.add(objectBox);
          //If the canvas has not enough room to handle all objects, change its size
          if (y2 > dim.getHeight())
            canvas.setPreferredSize(new Dimension( (int) dim.getWidth(), y2));

          //Draw the connections
          query = "Select distinct position_a, position_b from link where object_id_b='" + quoteLiteral(objectId) +
              "' AND object_id_a ='" + quoteLiteral(actualId) + "'";
          Vector res2 = connection.query(query);
          for (int j = 0; j < res2.size(); j++) {
            int outPort = Integer.parseInt( (String) ( (Vector) res2.get(j)).get(0));
            int inPort = Integer.parseInt( (String) ( (Vector) res2.get(j)).get(1));
            // Here the neighbour is the link's object_id_a, so its position_a pin joins the
            // centre's position_b pin.
            ConnectorPoint p1 = objectBox.findLeftConnector(outPort);
            ConnectorPoint p2 = centerBox.findRightConnector(inPort);
            p1.connectTo(p2);
          }
        }
      }
      alreadyProcessedIdBoxes.clear();


    }
    catch (Exception e) {
      showError(e.getMessage());
      repaint();
    }
  }

  /**
   * Returns rows of target object ID and the target's pin for every link leaving the object; the
   * collectors use it to follow a chain one step.
   */
  private Vector queryDownstream(String targetObjectId) {
    String query = "SELECT object_id_b, position_b FROM link WHERE object_id_a='"+quoteLiteral(targetObjectId)+"'";
    return connection.query(query);
  }

  /**
   * Upstream mirror of queryDownstream: rows of source object ID and the source's pin for every
   * link arriving at the object.
   */
  private Vector queryUpstream(String targetObjectId) {
    String query = "SELECT object_id_a, position_a FROM link WHERE object_id_b='"+quoteLiteral(targetObjectId)+"'";
    return connection.query(query);
  }

  /**
   * Depth-first walk along links from object_id_a to object_id_b until it reaches objects with no
   * outgoing links, appending each end object once to doneObjects. Each entry holds the ID, the
   * arriving pin as a string, the model, the type description and the version, plus a sixth item
   * with the panel position when the model is PATCHPANEL. The first call passes -1, so a start
   * object with no outgoing links is itself recorded with pin -1.
   */
  private void collectDownstream(String startObject, int startPort, Vector doneObjects) {
    //Recursive to the end ...
    Vector panelPosVector = queryDownstream(startObject);
    //If there are no more downstream objects then it is the last object.
    //See if it is already registered.
    if (panelPosVector.size() == 0) {
      boolean found = false;
      for (int i = 0; i < doneObjects.size(); i++) {
        // An end object is a duplicate only when both the ID and the pin match, so the same object
        // reached on two pins yields two entries.
        if ( ( (String) ( (Vector) doneObjects.get(i)).get(0)).equals(startObject) &&
            Integer.parseInt( (String) ( (Vector) doneObjects.get(i)).get(1)) == startPort)
          found = true;
      }
      if (!found) { //If not is a new one
        Vector finalObject = new Vector();
        finalObject.add(startObject);
        finalObject.add(new String(startPort + ""));
        //Put on the list all required fields of the object
        String query = "SELECT OA.object, OD.type_description, OA.version FROM object_assembly OA, object_description OD "+
            "WHERE OA.object_id='"+quoteLiteral(startObject)+"' AND OA.object=OD.object AND OA.type=OD.type AND OA.version=OD.version";
        Vector filter=(Vector)connection.query(query).get(0);
        String objectModel = (String)filter.get(0);
        finalObject.add(objectModel);
        finalObject.add(filter.get(1));
        finalObject.add(filter.get(2));
         if(objectModel.equals("PATCHPANEL")){
           // Builds the dash-joined panel position of the link ending at this pin, in the same
           // order findObjectByPanelPosition parses. The last button shows it in place of the pin
           // number.
           String query2 = "SELECT sector||'-'||sub_sector||'-'||cassette||'-'||slot||'-'||ribbon from link where object_id_b = '"+
                              quoteLiteral(startObject)+"' AND position_b="+startPort;
           finalObject.add((String) ((Vector) connection.query(query2).get(0)).get(0));
         }
        doneObjects.add(finalObject);
      }
    }
    else {
      //recursive call.
      for (int i = 0; i < panelPosVector.size(); i++) {
        // Each outgoing link is followed with the pin it arrives on, so end entries record the pin
        // by which the chain reached them.
        collectDownstream( (String) ( (Vector) panelPosVector.get(i)).get(0),
                          Integer.parseInt( (String) ( (Vector) panelPosVector.get(i)).get(1)), doneObjects);
      }
    }
  }

  /**  Collect all objects that are upstream, aka the first(s) one(s)
   *
   * @param startObject object_id to start from
   * @param startPort position of the start object
   * @param doneObjects receives one entry per object found
   */
  private void collectUpstream(String startObject, int startPort, Vector doneObjects) {
    //Recursive to the end ...
    Vector panelPosVector = queryUpstream(startObject);
    //If there are no more upstream objects then it is the first object.
    //See if it is already registered.
    if (panelPosVector.size() == 0) {
      boolean found = false;
      for (int i = 0; i < doneObjects.size(); i++) {
        if ( ( (String) ( (Vector) doneObjects.get(i)).get(0)).equals(startObject) &&
            Integer.parseInt( (String) ( (Vector) doneObjects.get(i)).get(1)) == startPort)
          found = true;
      }
      if (!found) { //If not is a new one
        Vector finalObject = new Vector();
        finalObject.add(startObject);
        finalObject.add(new String(startPort + ""));
        String query = "SELECT OA.object, OD.type_description, OA.version FROM object_assembly OA, object_description OD "+
            "WHERE OA.object_id='"+quoteLiteral(startObject)+"' AND OA.object=OD.object AND OA.type=OD.type AND OA.version=OD.version";
        Vector filter=(Vector)connection.query(query).get(0);
        String objectModel = (String)filter.get(0);
        finalObject.add(objectModel);

        finalObject.add(filter.get(1));
        finalObject.add(filter.get(2));
        doneObjects.add(finalObject);
      }
    }
    else {
      //recursive call.
      for (int i = 0; i < panelPosVector.size(); i++) {
        collectUpstream( (String) ( (Vector) panelPosVector.get(i)).get(0),
                        Integer.parseInt( (String) ( (Vector) panelPosVector.get(i)).get(1)), doneObjects);
      }
    }

  }

  /**
   * Accepts the field's text only if GlobalSettings.matchesPattern approves it and shows that
   * object under a wait cursor. Whether or not it succeeds, the field and result area are then
   * emptied for the next entry.
   */
  public void submitBarcode(){
    if(GlobalSettings.matchesPattern(barcodeField.getText())){
      GlobalSettings.setWaitCursor(true);
      showObject(barcodeField.getText());
      GlobalSettings.setWaitCursor(false);
    }else{
      showError("Please enter a valid barcode");
    }//end if/else
    repaint();
    barcodeField.setText("");
    resultArea.setText("");
  }//end submitBarcode()

  //Handles errors for the panel, shows messages.
  public void showError(String message){
    // A null parent centres the dialog on the screen instead of this panel.
    JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
  }//end showError

  //Clicking ActionPerformed to trigger scanning program
  public void scanBarcode(ActionEvent ae){
    java.lang.System.out.println("Read Bar Code");
    BarcodeReader barcode = new BarcodeReader(CenterPrefs.SERIALPORT);
    if (!barcode.isPortOK()) {
      JOptionPane.showMessageDialog(this,
          "Can't open serial port "+CenterPrefs.SERIALPORT+
          "\nPlease, go to the preferences panel and check that it is correct.",
          "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    String strBarCode = barcode.read();
    barcode.close();
    if(strBarCode.length()>0){
      barcodeField.setText(strBarCode);
      submitBarcode();
    }
  }//end scanBarcode

  public void actionPerformed(ActionEvent ae){
  }//end ActionPerformed

  /**
   * One drawn object: its descriptive fields, its connectors built from link rows, and a position
   * that is changed in place.
   */
  private class ObjectBox {
    private String objectId;
    private String model;
    private String typeDescription;
    private String version;
    private Vector rightConnectors;
    private Vector leftConnectors;
    private int width, height;
    private Point position;

    /**
     * Hit test used by mouse presses; edges count as inside.
     */
    public boolean contains(int _x, int _y) {
      return (_x >= position.x && _x <= position.x + width &&
              _y >= position.y && _y <= position.y + height);
    }

    public String getModel(){return model;}
    public String getTypeDescription(){return typeDescription;}
    public String getVersion(){return version;}
    public Point getPosition(){return position;}
    public int getHeight(){return height;}
    public int getWidth(){return width;}
    public String getObjectId() { return objectId; }

    /**
     * Loads the object's model, type description and version, and throws "ID unknown" when the
     * join finds no row. It then builds one connector per distinct pin on each side, spaced evenly
     * down the box height.
     */
    public ObjectBox(String objectId) throws Exception{
      String query = "SELECT OA.object, OD.type_description, OA.version from object_assembly OA, object_description OD "+
          "WHERE OA.object=OD.object AND OA.type=OD.type AND OA.version=OD.version AND OA.object_id='"+quoteLiteral(objectId)+"'";
      Vector model_description = connection.query(query);
      if (model_description.size()==0){
        throw(new Exception("ID unknown"));
      }else{
        this.objectId = objectId;
        model =(String)((Vector)model_description.get(0)).get(0);
        typeDescription =(String)((Vector)model_description.get(0)).get(1);
        version =(String)((Vector)model_description.get(0)).get(2);
        //Initial values
        width = boxWidth;
        height = boxHeight;
        // Every connector is given this same Point as its origin, so setPosition must change its x
        // and y in place; assigning a new Point would leave the connectors behind.
        position = new Point(0,0);
        int x = position.x;
        int y = position.y;

        //Reading connectors from DB
        rightConnectors = new Vector();
        leftConnectors = new Vector();
        query = "SELECT distinct(position_a) from link where object_id_a='"+quoteLiteral(objectId)+"' order by position_a";
        Vector inConnectors  = connection.query(query);
        // Even spacing: with height 100 and three pins the step is 25, giving offsets 25, 50 and
        // 75. With no pins the divisor is 1 and the loop does not run.
        int stepping = height/(inConnectors.size()+1);
        for (int i=0;i<inConnectors.size();i++){
            // Outgoing pins sit at the box's right edge with labelRight false, so their numbers
            // are drawn to the left, inside the box.
            ConnectorPoint p= new ConnectorPoint(position,width,stepping*(i+1),
                                                 Integer.parseInt((String)((Vector)inConnectors.get(i)).get(0)),"",false);
            leftConnectors.add(p);
        }

        query = "SELECT distinct(position_b), "+
                "sector||'-'||sub_sector||'-'||cassette||'-'||slot||'-'||ribbon from link where object_id_b='"+quoteLiteral(objectId)+"' order by position_b";
        Vector outConnectors = connection.query(query);
        stepping = height/(outConnectors.size()+1);
        for (int i=0;i<outConnectors.size();i++){
            // On a patch panel every incoming pin is placed at the same height and carries its
            // dash-joined panel position as a label. On other models the pins are spaced out and
            // have no label.
            ConnectorPoint p= new ConnectorPoint(position,0,model.equals("PATCHPANEL")?stepping:stepping*(i+1),
                                                 Integer.parseInt((String)((Vector)outConnectors.get(i)).get(0)),
                                                 model.equals("PATCHPANEL")?(String)((Vector)outConnectors.get(i)).get(1):"",true);
            rightConnectors.add(p);
        }
      }
    }

    /**
     * Mutates the shared Point so that attached connectors and their lines move with the box.
     */
    public void setPosition(int _x, int _y) {
      position.x = _x;
      position.y = _y;
    }

    public void setSize(int _width, int _height) {
      width = _width;
      height = _height;
    }

    /**
     * Returns the first position_b connector with this pin. It throws when there is none, which
     * showObject reports as an error.
     */
    public ConnectorPoint findRightConnector(int pin) throws Exception{
      for (int i=0;i<rightConnectors.size();i++){
        ConnectorPoint p=(ConnectorPoint)rightConnectors.get(i);
        if (p.getPin()==pin)
          return p;
      }
      throw(new Exception("Connector not found"));
    }

    public ConnectorPoint findLeftConnector(int pin) throws Exception{
      for (int i=0;i<leftConnectors.size();i++){
        ConnectorPoint p=(ConnectorPoint)leftConnectors.get(i);
        if (p.getPin()==pin)
          return p;
      }
      throw(new Exception("Connector not found"));
    }

    /**
     * Draws the box outline and pale fill, then three text lines for ID, model and type with
     * version, then every connector. Each connector also draws the line to its linked partner.
     */
    public void draw(Graphics g){
      int x = position.x;
      int y = position.y;

      //Single object
      g.setColor(new Color(0,0,0));
      g.drawRect(x,y,width,height);
      g.setColor(new Color(245,245,205));
      g.fillRect(x,y,width,height);
      g.setColor(new Color(0,0,0));
      g.drawString(objectId,x+40,y+35);
      g.drawString(model,x+40,y+50);
      g.drawString(typeDescription+" V. "+version,x+40,y+65);
      //Connectors
      for (int i=0;i<leftConnectors.size();i++){
        ((ConnectorPoint)leftConnectors.get(i)).draw(g);
      }
      //Output ports
      for (int i=0;i<rightConnectors.size();i++){
        ((ConnectorPoint)rightConnectors.get(i)).draw(g);
      }
    }
  }

  /**
   * Pin marker placed at a fixed offset from its box's shared origin, with an optional label and
   * at most one partner.
   */
  private class ConnectorPoint{
    private Point origin;
    private int offsetX, offsetY;
    private int pin;
    private String label;
    private boolean labelRight;
    private ConnectorPoint linked;
    public ConnectorPoint(){
      this.origin=new Point(0,0);
      this.offsetX=0;
      this.offsetY=0;
      this.pin=0;
      this.label="";
      labelRight=true;
      linked=null;
    }

    public ConnectorPoint(Point origin, int offsetX, int offsetY,int pin, String label, boolean labelRight){
      this.origin=origin;
      this.offsetX=offsetX;
      this.offsetY=offsetY;
      this.pin=pin;
      this.label=label;
      this.labelRight=labelRight;
      linked=null;
    }

    public int getPin(){return pin;}

    /**
     * Returns a new Point each time, so callers cannot move the connector through it.
     */
    public Point getAnchor(){
      int x,y;
      x=origin.x+offsetX;
      y=origin.y+offsetY;
      return new Point(x,y);
    }

    /**
     * Links both ends: the call back to c finds this one already linked and stops, which ends the
     * recursion. A connector that is already linked ignores any further connectTo.
     */
    public void connectTo(ConnectorPoint c){
      if (linked==null){
        linked=c;
        c.connectTo(this);
      }
    }

    /**
     * Clears this side before calling the partner, so the partner's call back sees null and stops.
     */
    public void disconnect(){
      if (linked!=null){
        ConnectorPoint temp=linked;
        linked=null;
        temp.disconnect();
      }
    }

    public boolean isConnected(){
      return linked!=null;
    }

    public void draw(Graphics g){
      int x,y;
      x=origin.x+offsetX;
      y=origin.y+offsetY;
      if (label.equals("")){
        g.setColor(new Color(0,0,0));
        g.fillRect(x-3,y-3,6,6);
        g.drawString(String.valueOf(pin),labelRight?x+5:x-15,y+3);
      }else if (isConnected()){
        g.setColor(new Color(0,0,0));
        g.fillRect(x-3,y-3,6,6);
        String aux=label;
        int count=0;
        while(aux.indexOf("-")>=0){
          g.drawString(aux.substring(0,aux.indexOf("-")),labelRight?x+5:x-15,y+3+count);
          aux=aux.substring(aux.indexOf("-")+1,aux.length());
          count+=12;
        }
        g.drawString(aux,labelRight?x+5:x-15,y+3+count);
      }

      //Draw the connection line if is made
      if (linked!=null){
        Point p=linked.getAnchor();
        g.drawLine(x,y,p.x,p.y);
      }
    }
  }


  /****************************  Internal Listeners **********************************/
  private class ButtonHandler implements ActionListener{
    /**
     * Dispatches on the event source. Each check is separate, though only one can match any event.
     */
    public void actionPerformed(ActionEvent e) {

      //Text field
      if (e.getSource()==barcodeField){
        submitBarcode();
      }

      //Scan button
      if(e.getSource()==scanButton){
        scanBarcode(e);
      }

      //First button
      if (e.getSource()==firstButton){
        // Walks upstream from the centre box, starting with pin -1, and writes one tab-separated
        // row per start object. A wait cursor is shown while this runs.
        if (centerBox!=null){
          GlobalSettings.setWaitCursor(true);
          Vector doneObjects =new Vector();
          collectUpstream(centerBox.getObjectId(),-1, doneObjects);
          String showText = "Object ID\t\tOutput Position\tObject\tType\tVersion\n"+
                            "-----------------------------------------------------------------------\n";
          for (int i=0;i<doneObjects.size();i++){
            Vector actualObject =(Vector)doneObjects.get(i);
            String panelPosition=(String)actualObject.get(2);
            showText+=((String)actualObject.get(0))+"\t"+(String)actualObject.get(1)+"\t"+
                      panelPosition+"\t"+((String)actualObject.get(3))+"\t"+(String)actualObject.get(4)+"\n";
            resultArea.setText(showText);
          }
          GlobalSettings.setWaitCursor(false);
        }else{
          showError("Please select an object first.");
        }
      }

      //Last button
      if (e.getSource()==lastButton){
        if (centerBox!=null){
          GlobalSettings.setWaitCursor(true);
          Vector doneObjects =new Vector();
          // Same as the first button but downstream. For patch panel ends the second column shows
          // the stored panel position instead of the pin.
          collectDownstream(centerBox.getObjectId(),-1, doneObjects);
          String showText = "Object ID\t\tInput Position\tObject\tType\tVersion\n"+
                            "-----------------------------------------------------------------------\n";
          for (int i=0;i<doneObjects.size();i++){
            Vector actualObject =(Vector)doneObjects.get(i);
            String objectModel=(String)actualObject.get(2);
            showText+=((String)actualObject.get(0))+"\t"+(objectModel.equals("PATCHPANEL")?(String)actualObject.get(5):(String)actualObject.get(1))+"\t"+
                      objectModel+"\t"+((String)actualObject.get(3))+"\t"+(String)actualObject.get(4)+"\n";
            resultArea.setText(showText);
          }
          GlobalSettings.setWaitCursor(false);
        }else{
          showError("Please select an object first.");
        }
      }

      //Patch Panel button
      if (e.getSource()==patchPanelButton){
        //Get the position from the input box, and search in DB
        String position = JOptionPane.showInputDialog(null,
                            "Please enter the position in the Patch Panel\n(sector-sub_sector-cassette-slot-ribbon)",
                            "Selection",JOptionPane.QUESTION_MESSAGE);
        // A cancelled dialog returns null, so nothing is searched.
        if (position != null) {
          GlobalSettings.setWaitCursor(true);

          try {
            // Only StringIndexOutOfBoundsException from parsing is caught here; database errors
            // are not handled in this block.
            String object_id = findObjectByPanelPosition(position);
            if (!object_id.equals("\'NOT FOUND\'")) {
              showObject(object_id);
              repaint();
              GlobalSettings.setWaitCursor(false);
            }
            else {
              GlobalSettings.setWaitCursor(false);
              showError("No object connected in this position");
            }

          }
          catch (StringIndexOutOfBoundsException indExp) {
            GlobalSettings.setWaitCursor(false);
            showError("Bad format. Please enter \"sector-sub_sector-cassette-slot-ribbon\"");
          }
        }
      }

    }
  }

  /**
   * Canvas that paints the shared boxes and turns mouse input into picking, dragging, copying and
   * re-centring.
   */
  private class DiagramCanvas extends JPanel implements ActionListener{
    CanvasMotionHandler dragHandler;     //To handle the dragging of the boxes (it is one per Canvas)
    CanvasMouseHandler mouseHandler;   //Handles the click over the boxes
    private int lastX, lastY;           //Drag coordinates
    JMenuItem copyItem;
    JPopupMenu popupMenu;

    public DiagramCanvas() {
      super();
      dragHandler = new CanvasMotionHandler();
      addMouseMotionListener(dragHandler);
      mouseHandler = new CanvasMouseHandler(this);
      addMouseListener(mouseHandler);
      //Popup menu to copy the picked object id
      popupMenu =new JPopupMenu();
      copyItem=new JMenuItem("Copy to clipboard");
      copyItem.addActionListener(this);
      popupMenu.add(copyItem);
    }

    /**
     * Copies the picked box's ID to the system clipboard; the menu is only shown when a box was
     * picked.
     */
    public void actionPerformed(ActionEvent ae) {
      if (ae.getSource()==copyItem){
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(new StringSelection(pickedBox.getObjectId()), null);
      }
    }

    /**
     * Clears the whole area and repaints the centre box, then the outputs, then the inputs.
     * Nothing is drawn before the first object is shown.
     */
    public void paint(Graphics g) {

      Dimension dim = getSize();
      g.clearRect(0, 0, (int) dim.getWidth(), (int) dim.getHeight());
      //Draw Center Box
      if (centerBox != null) {
        centerBox.draw(g);
        //Draw output Boxes
        for (int i = 0; i < outputBoxes.size(); i++) {
          ( (ObjectBox) outputBoxes.get(i)).draw(g);
        }
        //Draw input Boxes
        for (int i = 0; i < inputBoxes.size(); i++) {
          ( (ObjectBox) inputBoxes.get(i)).draw(g);
        }
      }
    }
    /************************* Internal Listeners ***************************/
    private class CanvasMotionHandler implements MouseMotionListener{
      public void mouseMoved(MouseEvent e){}
      /**
       * Moves the picked box by the mouse movement since the last event, then stores the new
       * point. For example, going from (100, 50) to (110, 45) shifts the box by +10 and -5.
       */
      public void mouseDragged(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        if (pickedBox!=null) {
          Point pos=pickedBox.getPosition();
          pickedBox.setPosition(pos.x-(lastX-x), pos.y-(lastY-y));
          lastX = x;
          lastY = y;
          repaint();
        }
      }
    }

    private class CanvasMouseHandler implements MouseListener{
      private DiagramCanvas canvas;

      public CanvasMouseHandler(DiagramCanvas c){
        canvas=c;
      }
      public void mouseReleased(MouseEvent e) { }
      /**
       * Records the press point as the drag start and finds the box under it. Checks go in order
       * centre, outputs, inputs, and the first hit wins. A "found" exception ends the search
       * early. Any other exception, such as the null centre box before anything is shown, leaves
       * pickedBox null.
       */
      public void mousePressed(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        ObjectBox temp=null;
        lastX = x;
        lastY = y;
        try {
          //Deteccion automatica de donde se hace clic
          pickedBox=null;
          temp=centerBox;
          if (temp.contains(x, y)) throw (new Exception("found"));
          for (int i = 0; i < outputBoxes.size(); i++) {
            temp = (ObjectBox) outputBoxes.get(i);
            if (temp.contains(x, y)) throw (new Exception("found"));
          }
          for (int i = 0; i < inputBoxes.size(); i++) {
            temp = (ObjectBox) inputBoxes.get(i);
            if (temp.contains(x, y)) {
              throw (new Exception("found"));
            }
          }
        }catch(Exception nf){
          if ("found".equals(nf.getMessage())) {
            pickedBox=temp;
          }
        }
        // Button 3 opens the copy menu only when the press landed on a box.
        if (e.getButton()==3){
          if (pickedBox!=null)
            popupMenu.show(canvas,e.getX(),e.getY());
        }
      }
      public void mouseExited(MouseEvent e) { }
      public void mouseEntered(MouseEvent e) { }
      public void mouseClicked(MouseEvent e) {
        // A double-click on a box re-centres the diagram on it. A patch panel is refused here as
        // well as in showObject.
        if (e.getClickCount()>1){

          if (pickedBox!=null){
            if (pickedBox.getModel().equals("PATCHPANEL"))
              showError("You can not select the Patch Panel\n(too many connections)");
            else{
              GlobalSettings.setWaitCursor(true);
              showObject(pickedBox.getObjectId());
              GlobalSettings.setWaitCursor(false);
             repaint();
            }
          }
        }
      }
    }
  }

  /**
   * Passes the request straight to the given toolbar's gotosafemode.
   */
  public void enterSafeMode(BBToolbar toolbar){
    toolbar.gotosafemode();
  }//end enterSafeMode

}
