/*
 * A Swing combo box whose item list is filled from database queries run through DBConnection. Each
 * public load method runs a query and, for the labeled variants, can first expand dotted keys into
 * extra wildcard rows. It then passes the rows to a private fill method. That method clears the
 * box, adds optional leading entries and one item per row, then enables the box and selects the
 * first item when there is something to choose. The ready flag is false while items are being
 * replaced, so listeners can check isReady to ignore the selection events fired during a refill.
 * The read helpers treat an empty selection as "*", meaning all.
 */
package solmerio.browser.Common;

import solmerio.db.connect.DBConnection;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JComboBox;

public class DbComboBox extends JComboBox{
  private Vector seenPrefixes;
  private boolean ready = true;
  private FontMetrics fontMetrics;
  private boolean loading=false;

  /**
   * Re-fires an action event to this box's own listeners, so the box can be registered as a
   * listener on another component and pass its events on.
   */
  public void actionPerformed(ActionEvent e){
	  fireActionEvent();
  }
  public void notifyListeners(){
	  fireActionEvent();
  }

  /**
   * Returns the comboBox value in its current state
   */
  public String getSelectedValue() {
    // There must be a selected item: with none, getSelectedItem returns null and the call throws
    // NullPointerException, so use getSelectedOrAll when the box may be empty.
    return this.getSelectedItem().toString();
  }

  /**
   * Returns the current state of the combo box, or "*" if none is "selected"
   */
  public String getSelectedOrAll(){
    String value;
    // The selection is null when the box has no items or nothing has been chosen yet.
    if (this.getSelectedItem()==null){
      value="*";
    } else {
      value=this.getSelectedItem().toString();
    }
    return value;
  }

  /**
   * Returns true if the current selection is "*"
   */
  public boolean isAllSelected(){
    // This returns true both when the "*" entry is selected and when nothing is selected, because
    // both give "*".
    return this.getSelectedOrAll().equalsIgnoreCase("*");
  }

  /**
   * Returns the object type of the selected description, or "*" if none is "selected"
   *
   * Assumes the current DbComboBox holds OBJECT_DESCRIPTION.TYPE_DESCRIPTION values of the given
   * object and looks up the matching TYPE in OBJECT_DESCRIPTION
   */
  public  String getSelectedObjectType(String object){

      DBConnection connection = DBConnection.getConnection();
      String objectLabel=this.getSelectedOrAll();
      String toReturn="";
      if (objectLabel=="*"){
          toReturn="*";
      }  else {
        // The selected label fills the first placeholder and the object name fills the second, so
        // the TYPE is looked up within that one object.
        toReturn=connection.queryOneWord(DBConnection.fill("select TYPE from object_description where TYPE_DESCRIPTION='?' and OBJECT='?'", objectLabel, object));
      }
      return toReturn;
  }



	public void markMandatory(){
		// A pale yellow background marks the field. Each call adds the tooltip prefix again, so
		// calling twice gives "<MANDATORY> <MANDATORY> ...".
		this.setBackground(new Color(255,255,205));
	    String tooltipText = this.getToolTipText();
	    this.setToolTipText("<MANDATORY> "+tooltipText);
		return;
	}
  /**
   * Clears the DbComboBox
   */
  public void clearItems(){
    this.removeAllItems();
  }

  public boolean isReady(){
    return this.ready;
  }
  private void setReady(boolean b){
    ready=b;
  }




  private void onQueryFinished(String query){

  }

  /**
   * Appends a row ("prefix.*", "") for every dotted prefix found in the first column
   */
  private Vector addWildcardRows(Vector myVector){
    // Works on a copy of the first column. For example, keys "a.b.c" and "a.b.d" give the
    // wildcards "a.*" and "a.b.*" once each, because seenPrefixes is reset here and shared with
    // insertWildcardPrefixes for the whole call. Each first-column value must be a String or the
    // cast fails.
    String currentElement="";
    seenPrefixes = new Vector();

    Vector basicKeys = new Vector(myVector.size());
    for (int basicKeyIndex=0;basicKeyIndex<myVector.size();basicKeyIndex++){
      basicKeys.add(((Vector)(myVector.elementAt(basicKeyIndex))).elementAt(0));
    }
    for (int keyIndex=0;keyIndex<basicKeys.size();keyIndex++){
      String stringAtIndex = (String)basicKeys.elementAt(keyIndex);
      // Inserting wildcards at keyIndex pushes the current key later in the list. The loop then
      // meets the inserted wildcards, which are skipped for containing '*', and then the key
      // itself, which is skipped because it equals currentElement. Consecutive duplicate keys are
      // skipped the same way.
      if (currentElement.compareTo(stringAtIndex)!=0 && stringAtIndex.indexOf('*')<0){
        currentElement = stringAtIndex;
        basicKeys=insertWildcardPrefixes(stringAtIndex,keyIndex, basicKeys);
      }
    }
    basicKeys.trimToSize();
    Collections.sort(basicKeys);

    for (int i=0;i < basicKeys.size(); i++){
      // Any entry with '*' after its first character, including a first-column key that already
      // contained one, is appended as a new row whose second column is "". The new rows follow the
      // query rows in sorted order.
      if ( ((String)basicKeys.elementAt(i)).indexOf("*")>0 ){
        myVector.add(new Vector());
        ((Vector)(myVector.elementAt(myVector.size() -1))).add(basicKeys.elementAt(i));
        ((Vector)(myVector.elementAt(myVector.size() -1))).add("");

      }
    }
    return myVector;
  }

  private Vector insertWildcardPrefixes(String sourceString, int insertFrom, Vector vector){

    if (sourceString.indexOf('.')==-1){
      //there are no prefixes to expound
      return vector;
    }

    String wildcard;
    String prefix;

    int lastIndex=0;
    // Each pass moves past the next dot and takes everything up to and including it. For "a.b.c",
    // the first dot gives lastIndex 2 and the wildcard "a.*". The second dot gives lastIndex 4 and
    // "a.b.*". Then no dot is left and the loop ends.
    while (sourceString.indexOf('.', lastIndex)>=0){
      lastIndex = sourceString.indexOf('.', lastIndex)+1;

      prefix = sourceString.substring(0, lastIndex);
      wildcard=prefix + "*";

      if (!seenPrefixes.contains(wildcard)){
        seenPrefixes.add(wildcard);
        // Every new wildcard goes in at the same index, so longer prefixes end up ahead of shorter
        // ones. The caller's sort puts them back in order.
        vector.insertElementAt(wildcard, insertFrom);
      }

    }
    return vector;
  }

  /**
   * era and al are optional leading items placed before the rows. Each row becomes one item
   * through GlobalSettings.joinValues. After clearItems, addItem selects the first item added,
   * firing selection events while ready is still false.
   */
  private void fillItems(String era, String al, Vector k){
    this.setReady(false);

    clearItems();
    if (era!=null){addItem(era);}
    if (al!=null){addItem(al);}
    int size = k.size();
    for (int i=0;i<size;i++){

      addItem(GlobalSettings.joinValues(k.elementAt(i)));
    }
    // Unlike the other fill methods, ready is restored before setSelectedIndex, so listeners that
    // check isReady do act on the selection of index 0 made here. When nothing was added, the
    // enabled state is left unchanged.
    this.setReady(true);
    if (size>0 || era!=null ||al!=null){
      this.setEnabled(true);
      this.setSelectedIndex(0);
    }
  }

  private void fillLabeledItems(String all, Vector k){
    this.setReady(false);
    clearItems();
    if (all!=null){addItem(all);}

    int size = k.size();
    for (int i=0;i<size;i++){
      String label = (String)((Vector)(k.elementAt(i))).elementAt(0);
      String value = (String)((Vector)(k.elementAt(i))).elementAt(1);

      // Each item reads "label (value)". For example, a wildcard row ["a.*", ""] is shown as "a.*
      // ()".
      label = label + " (" + value;
      addItem(label+")");
    }

    // && binds tighter than ||, so the box is enabled and index 0 selected when there are two or
    // more rows, or one row plus an "all" entry. A single row alone leaves the enabled state
    // unchanged.
    if (size>1 || size>0 && all!=null){
      this.setEnabled(true);
      this.setSelectedIndex(0);
    }
    this.setReady(true);
  }

  private void fillLabeledItemsWithPrefix(String prefix, String all, Vector k){
    this.setReady(false);
    clearItems();
    if (prefix!=null){addItem(prefix);}
    if (all!=null){addItem(all);}
    int size = k.size();
    for (int i=0;i<size;i++){
      String label = (String)((Vector)(k.elementAt(i))).elementAt(0);
      String value = (String)((Vector)(k.elementAt(i))).elementAt(1);
      label = label + " (" + value;
      addItem(label+")");
    }

    // The condition checks prefix, not all, so one row with only an "all" entry does not enable
    // the box.
    if (size>1 || size>0 && prefix!=null){
      this.setEnabled(true);
      this.setSelectedIndex(0);
    }

    this.setReady(true);
  }



  private void fillItemsWithPrefix(String prefix, Vector k){
    this.setReady(false);

    clearItems();
    if (prefix!=null){addItem(prefix);}
    int size = k.size();
    for (int i=0;i<size;i++){
      addItem(GlobalSettings.joinValues(k.elementAt(i)));
    }

    if (size>1 || size>0 && prefix!=null){
      this.setEnabled(true);
      this.setSelectedIndex(0);
    }

    this.setReady(true);
  }

  private void fillItemsOnly(Vector k){
    fillItems(null, null, k);
  }
  private void fillWithNoneAndAll(Vector k){
    // Puts "none" and then "*" ahead of the rows.
    fillItems("none","*",k);
  }

  /**
   * ready is restored before addItem, so the selection that addItem makes is seen by listeners
   * with ready true. A null item leaves the box empty, and the enabled state is not changed.
   */
  public void setSingleItem(String singleItem){
    this.setReady(false);
    clearItems();
    this.setReady(true);
    if (singleItem!=null){
      addItem(singleItem);
    }
  }

  public void loadKeysWithNoneAndAll(String query){
    // The box is cleared even when query is null, which leaves it empty.
    clearItems();
    if ( query != null ) {
      DBConnection connection = DBConnection.getConnection();
      this.fillWithNoneAndAll( connection.queryKeys(query) );
    }
  }

  public void loadKeys(String query){
    clearItems();
    if ( query != null ) {
      DBConnection connection = DBConnection.getConnection();
      this.fillItemsOnly( connection.queryKeys(query) );
    }
  }
  /**
   * Each row needs at least two String columns, a label and a value, because fillLabeledItems
   * casts both.
   */
  public void loadLabeledQuery(String all, String query, boolean allowWildcards){
    DBConnection connection = DBConnection.getConnection();
    Vector qVector = connection.query(query);
    if (allowWildcards){
      qVector = this.addWildcardRows(qVector);
    }
    this.fillLabeledItems(all,qVector);
    this.onQueryFinished(query);
  }

  public void loadLabeledQueryWithPrefix(String prefix, String all, String query, boolean allowWildcards){
    DBConnection connection = DBConnection.getConnection();
    Vector qVector = connection.query(query);
    if (allowWildcards){
      qVector = this.addWildcardRows(qVector);
    }
    this.fillLabeledItemsWithPrefix(prefix, all,qVector);
    this.onQueryFinished(query);
  }

  public void loadQuery(String query){
    DBConnection connection = DBConnection.getConnection();
    Vector qVector = connection.query(query);
    this.fillItemsOnly(qVector);
    this.onQueryFinished(query);
  }

  public void loadObjectTypesWithPrefix(String prefix, String query){
    // The second argument is passed on as the OBJECT value that descriptions are filtered by, not
    // run as SQL.
    loadDescriptionsForType(prefix,query,null,"*");
  }


  public void loadQueryWithPrefix(String prefix, String query) {
    DBConnection connection = DBConnection.getConnection();
    this.fillItemsWithPrefix(prefix, connection.query(query));
    this.onQueryFinished(query);
  }

  public void loadQueryWithLeadingItems(String era, String al, String query) {
    DBConnection connection = DBConnection.getConnection();
    Vector k = connection.query(query);
    this.fillItems(era, al, k);
    this.onQueryFinished(query);
  }

  /**
   * Loads distinct values for OBJECT_DESCRIPTION.TYPE_DESCRIPTION for a given type
   */
  public void loadDescriptionsForType(String prefix, String type, String object,String tier){
    DBConnection connection = DBConnection.getConnection();
    String query;
    // With tier "*", every distinct description for the object is listed. Otherwise only the
    // descriptions of sub-object types in the assembly of the given tier and object are listed.
    if (tier.equals("*")) {
      query = DBConnection.fill("select distinct TYPE_DESCRIPTION from object_description where object='?' order by TYPE_DESCRIPTION", type);
    } else {
      query = DBConnection.fill("select distinct OD.TYPE_DESCRIPTION from object_description OD,object_assembly_description OA where OD.OBJECT='?' and OD.TYPE=OA.SUB_OBJECT_TYPE and OA.TYPE='?' and OA.OBJECT='?'", type, tier, object);
    }
    Vector types = connection.query(query);

    // The prefix entry is added only when at least one description exists, so a query with no
    // results leaves the box empty rather than holding just the prefix.
    if (types.size()<1){
      this.fillItemsOnly(types);
    } else {
      if (prefix!=null){
        this.fillItemsWithPrefix(prefix,types);
      } else {
        this.fillItemsOnly(types);
      }
    }

  }

  public void loadObjectTypes(String type){
    loadDescriptionsForType(null,type,null,"*");
  }





	public DbComboBox(String tooltip, Object[] stuff){
        super(stuff);
    setEditable(false);
    String tt = tooltip;
    setToolTipText(tt);
    setBackground(Color.white);
	}

  public DbComboBox(String tooltip, int width){
    super();
    setEditable(false);
    setBackground(Color.white);
    String tt = tooltip;
    setToolTipText(tt);
    // Fixes the height at 20 pixels next to the requested width.
    setSize(width, 20);
  }

  public DbComboBox(String tooltip){
    super();
    setEditable(false);
    setBackground(Color.white);
    String tt = tooltip;
    setToolTipText(tt);

  }
  /**
   * Loads a query on its own thread. It polls the shared loading flag once a second until no other
   * loader holds it, then fills the box through fillItemsOnly. If the sleep is interrupted, the
   * exception is swallowed and loading goes ahead.
   */
  class QueryLoader extends Thread{
    String query;
    public void run(){
      try{
        // wait until no other loader is filling the combo box
        while (loading){
          Thread.sleep(1000);
        }							} catch(Exception e){}

      loading=true;
      DBConnection connection = DBConnection.getConnection();
      fillItemsOnly(connection.query(query));
      loading=false;
    }
    QueryLoader(String query){
      this.query=query;
    }
  }

}
