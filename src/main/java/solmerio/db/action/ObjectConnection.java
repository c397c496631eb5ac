/*
 * Records or removes a link from an output position of one object to an input position of another.
 * A caller fills the fields through the setters and then calls applyConnection. That method reads
 * link_description, object_assembly, history and link through the shared DBConnection, runs every
 * check before it writes anything, and then makes each write through CallFunction with
 * stored_functions.update_or_insert. Any check that fails, or any write that returns nonzero, ends
 * the call with an exception. The disconnect flag chooses between the two paths, and a patch panel
 * as object B changes how its position, its coordinates and its history are handled on both paths.
 */
package solmerio.db.action;

import solmerio.browser.Common.GlobalSettings;
import solmerio.db.connect.DBConnection;

import java.util.Vector;

/**
 * Connects or disconnects two objects.
 */
public class ObjectConnection {
  /**
   * A sequence name paired with an order picks one step row in link_description, and that row
   * gives the object type the step expects.
   */
  private String sequenceA;
  private String sequenceB;
  /**
   * Object names are compared with object_id in object_assembly and link.
   */
  private String objectA;
  private String objectB;
  private int orderA;
  private int orderB;
  private int positionA;
  private int positionB;
  /**
   * The five patch panel coordinates are used only when object B is a patch panel.
   */
  private int sector;
  private String subSector;
  private int cassette;
  private int slot;
  private int ribbon;

  /**
   * Chooses which branch of applyConnection runs.
   */
  private boolean disconnect;

  /**
   * Sentinels mark values that were not given: positionB -1, cassette, slot and ribbon -1, sector
   * 0 and subSector empty. applyConnection tests each one against its sentinel, so these defaults
   * decide what counts as missing or as not allowed.
   */
  public ObjectConnection() {
    sequenceA = "";
    orderB = 0;
    objectA = "";
    objectB = "";
    positionA = 0;
    positionB = -1;
    disconnect = false;
    cassette = -1;
    sector = 0;
    subSector = "";
    slot = -1;
    ribbon = -1;
  }

  /**
   * Set the Sequence Name of the first object to connect
   *
   * @param s sequence name
   */
  public void setSequenceA(String s) { sequenceA = s; }

  /**
   * Set the step number of the first object.
   *
   * @param s number of step
   */
  public void setOrderA(int s) { orderA = s; }

  /**
   * Set the name of the first object
   *
   * @param s object name
   */
  public void setObjectA(String s) { objectA = s; }

  /**
   * Set the position (= output) of the first object to use in the connection.
   *
   * @param s position (output)
   */
  public void setPositionA(int s) { positionA = s; }

  /**
   * Set the Sequence Name of the second object to connect
   *
   * @param s sequence name
   */
  public void setSequenceB(String s) { sequenceB = s; }

  /**
   * Set the step number of the second object.
   *
   * @param s number of step
   */
  public void setOrderB(int s) { orderB = s; }

  /**
   * Set the name of the second object
   *
   * @param s object name
   */
  public void setObjectB(String s) { objectB = s; }

  /**
   * Set the position (input) of the second object.
   * It is required unless the second object is a patch panel, in which case
   * the next available position is taken.
   *
   * @param s position (input)
   */
  public void setPositionB(int s) { positionB = s; }

  /**
   * If set, this means the connection will be a DE-CONNECTION.
   *
   * @param s true if disconnection, false otherwise (default)
   */
  public void setDisconnect(boolean s) { disconnect = s; }

  /**
   * Cassette to use (in case of connection to patch panel), from 1 to 4.
   *
   * @param s cassette number
   */
  public void setCassette(int s) { cassette = s; }

  /**
   * Sector to use (in case of connection to patch panel). This field can have
   * values from -1 to -18 and 1 to 18.
   *
   * @param s sector number
   */
  public void setSector(int s) { sector = s; }

  /**
   * Sub-Sector (A, B or C) to use (in case of connection to the patch panel)
   *
   * @param s sub-sector
   */
  public void setSubSector(String s) { subSector = s; }

  /**
   * Slot to use (in case of connection to the patch panel)
   *
   * @param s slot (1 to 5)
   */
  public void setSlot(int s) { slot = s; }

  /**
   * Ribbon to use (in case of connection to the patch panel) - from 1 to 8,
   * or 0 after the patch panel.
   *
   * @param s ribbon number (0 to 8)
   */
  public void setRibbon(int s) { ribbon = s; }

  /**
   * Doubles the single quotes of a value so that it can stand inside an SQL
   * string literal.
   *
   * @param s value
   * @return value with doubled single quotes
   */
  private static String quoteText(String s) {
    // Null is returned as it is, and string concatenation then writes it as the text null.
    if (s == null) {
      return null;
    }
    return s.replace("'", "''");
  }

  /**
   * Apply the connection
   * @throws Exception if a check or a database update fails
   */
  public void applyConnection() throws Exception {
    // One connection object serves every query and every write of this call.
    DBConnection connection = DBConnection.getConnection();
    if (disconnect == false) {

      // Local variables
      String t;
      Vector query;
      String centerA;
      String centerB;
      String faultyA;
      String faultyB;

      // Check that they are in the right order
      String typeA =
          connection.queryOneWord(
                 "select object from link_description where link_sequence='" +
                 quoteText(sequenceA) + "' AND link_order=" + orderA);
      // typeA is the object type that step orderA expects; an EMPTY result means that step does
      // not exist.
      if (typeA.equals(DBConnection.EMPTY)) {
        throw new Exception("Step " + orderA + " in sequence " + sequenceA +
                            " does not exist (either the sequence or the" +
                            " order is wrong)");
      }

      // typeB is found the same way, for step orderB.
      String typeB =
          connection.queryOneWord(
                 "select object from link_description where link_sequence='" +
                 quoteText(sequenceB) + "' AND link_order=" + orderB);
      if (typeB.equals(DBConnection.EMPTY)) {
        throw new Exception("Step " + orderB + " in sequence " + sequenceB +
                            " does not exist (either the sequence or the" +
                            " order is wrong)");
      }

      // Within one sequence, B must be the very next step: orderA 3 allows only orderB 4. Steps in
      // two different sequences skip this check.
      if (sequenceA.equals(sequenceB) && (orderB != orderA + 1)) {
        throw new Exception("You can not directly connect object " + objectA +
                            " to object " + objectB + " in sequence " +
                            sequenceA + " (" + orderB + " does not follow " +
                            orderA + ")");
      }

      t = new String();
      t = new String();
      t = new String();
      t = new String();
      t = new String();
      t = new String();
      t = new String();

      // If everything is OK, then find what they are
      query =
          connection.query(
                 "select OA.object, H.center, H.position, H.faulty from object_assembly OA, history H, (select object_id, max(history_id) s from history group by object_id) D where OA.object_id=H.object_id AND D.object_id=H.object_id AND H.history_id=D.s AND OA.object_id='" +
                 quoteText(objectA) + "'");
      // The query keeps only each object's history row with the highest history_id, so row 0 is
      // its current state, with columns type, center, position and faulty. No row means the object
      // is unknown.
      if (query.size() == 0) {
        throw new Exception("Object " + objectA + " does not exist !");
      }
      // The object's type must equal the type its step expects.
      if (((String)((Vector)query.get(0)).get(0)).equals(typeA) == false) {
        throw new Exception("Cannot use object " + objectA + " here : it" +
                            " is not a " + typeA);
      }
      // An object whose current position is "shipping" cannot be connected.
      if (((String)((Vector)query.get(0)).get(2)).equals("shipping")) {
        throw new Exception("Cannot use object " + objectA + " : it is" +
                            " shipping");
      }
      // The center comes from GlobalSettings.findCenter and not from the center column the query
      // returns.
      centerA = GlobalSettings.findCenter(objectA);
      // The faulty value is copied unchanged into the history row written after the link.
      faultyA = (String)((Vector)query.get(0)).get(3);

      String currentName = objectB;

      // Find what object B is
      query =
          connection.query(
                 "select OA.object, H.center, H.position, H.faulty from object_assembly OA, history H, (select object_id, max(history_id) s from history group by object_id) D where OA.object_id=H.object_id AND D.object_id=H.object_id AND H.history_id=D.s AND OA.object_id='" +
                 quoteText(currentName) + "'");
      // Object B goes through the same checks, against typeB.
      if (query.size() == 0) {
        throw new Exception("Object " + currentName + " does not exist !");
      }
      if (((String)((Vector)query.get(0)).get(0)).equals(typeB) == false) {
        throw new Exception("Cannot use object " + objectB + " here : it" +
                            " is not a " + typeB);
      }
      if (((String)((Vector)query.get(0)).get(2)).equals("shipping")) {
        throw new Exception("Cannot use object " + objectB + " : it is" +
                            " shipping");
      }
      centerB = GlobalSettings.findCenter(objectB);
      faultyB = (String)((Vector)query.get(0)).get(3);

      // If object B is a patch panel, then the center does not matter.
      // Else, we need object B to be in the same center as object A.
      if ((typeB.equals("PATCHPANEL") == false) &&
          (centerA.equals(centerB) == false)) {
        // A patch panel may sit in any center; every other B must share A's center.
        throw new Exception("Cannot perform the connection : object " +
                            objectA + " is in " + centerA + " whereas object " +
                            objectB + " is in " + centerB);
      }

      // Check that the position is available
      String maxPos = "";
      int max = 0;
      String query2;

      // (for a patch panel, take the next free input position)
      if (typeB.equals("PATCHPANEL")) {
        // For a patch panel, the input position is always computed, replacing any value given
        // through setPositionB. It is the highest position_b already linked to that panel plus
        // one, so a panel with 7 as its highest gets 8, and a panel with no links yet gets 1.
        query2 = "select max(position_b) from link where object_id_b='"
                 + quoteText(objectB) + "'";
        maxPos = connection.queryOneWord(query2);
        if (maxPos.equals(DBConnection.EMPTY)) {
          max = 0;
        }
        else {
          max = Integer.parseInt(maxPos);
        }
        positionB = max + 1;
      }

      // Else, we need to know the destination position
      else {
        // Any other B needs an explicit input position, and -1 means none was given.
        if (positionB == -1) {
          throw new Exception("You have to give the input position in" +
                              " object " + objectB);
        }
      }
              
      // If we are in the patch panel, we need also sector/subsector/slot/
      // cassette/ribbon number.
      if (typeB.equals("PATCHPANEL")) {
        // A patch panel needs all five coordinates; a sector of 0 counts as not given.
        if (((cassette == -1) || (sector == 0)) ||
            (subSector.equals("")) ||
            (slot == -1) ||
            (ribbon == -1)) {
          throw new Exception("You have to give the sector/sub-sector/" +
                              "cassette/slot/ribbon in the patch panel");
        }

        // Check all these numbers
        if ( (sector < -18) || (sector > 18) || (sector == 0)) {
          throw new Exception("Sector should be between -1 and -18 or +1 and " +
                              "+18");
        }
        // Sub-sector is compared case-sensitively, so lowercase letters are rejected.
        if ( (subSector.equals("A") == false) &&
            (subSector.equals("B") == false) &&
            (subSector.equals("C") == false)) {
          throw new Exception("Sub-Sector should be A, B or C");
        }
        if ( (cassette < 1) || (cassette > 4)) {
          throw new Exception("Cassette should be between 1 and 4");
        }
        if ( (slot < 1) || (slot > 5)) {
          throw new Exception("Slot should be between 1 and 5");
        }
        // Ribbon accepts 0 to 8 even though the message names 1 to 8; 0 is the value for after the
        // panel.
        if ( (ribbon < 0) || (ribbon > 8)) {
          throw new Exception("Ribbon should be between 1 and 8 (or" +
                              " 0 after the Patch Panel)");
        }
      }
      // Else, we want to have nothing about patch panel
      else {
        // Any coordinate that differs from its sentinel is rejected, so callers must leave all
        // five unset when B is not a patch panel.
        if ( (cassette != -1) || (sector != 0) ||
            (subSector.equals("") == false) ||
            (slot != -1) ||
            (ribbon != -1)) {
          throw new Exception("sector/sub-sector/cassette/slot/ribbon is" +
                              " useless for the " + typeB + " " + objectB);
        }
      }

      // Check that the output position of object A is free
      query2 = "select object_id_a from link where object_id_a='" + quoteText(objectA) +
               "' and position_a=" + positionA;
      // Any existing link from this output position blocks the new one, whatever sequence that
      // link belongs to.
      t = connection.queryOneWord(query2);
      if (t.equals(DBConnection.EMPTY) == false) {
        throw new Exception("Output position " + positionA +
                            " is already used for object " + objectA);
      }

      // Check that the input position of object B is free
      query2 = "select object_id_b from link where object_id_b='" + quoteText(objectB) +
               "' and position_b=" + positionB;
      // For a patch panel, this checks the position that was just computed.
      t = connection.queryOneWord(query2);
      if (t.equals(DBConnection.EMPTY) == false) {
        throw new Exception("Input position " + positionB +
                            " is already used for object " + objectB);
      }

      // Now, we have checked everything. Let's go
      // Prepare objects for "null" conversion
      String cassetteP = "";
      // Each sentinel turns into SQL null and every other value into a quoted literal, so cassette
      // 3 gives '3'.
      if (cassette == -1) {
        cassetteP = "null";
      }
      else {
        cassetteP = "'" + cassette + "'";
      }
      String sectorP = "";
      if (sector == 0) {
        sectorP = "null";
      }
      else {
        sectorP = "'" + sector + "'";
      }
      String slotP = "";
      if (slot == -1) {
        slotP = "null";
      }
      else {
        slotP = "'" + slot + "'";
      }
      String ribbonP = "";
      if (ribbon == -1) {
        ribbonP = "null";
      }
      else {
        ribbonP = "'" + ribbon + "'";
      }

      // Build up the queries
      t = "INSERT INTO LINK (sequence_a, order_a, object_id_a, position_a," +
          "sequence_b, order_b, object_id_b, position_b, " +
          "sector, sub_sector, cassette, slot, ribbon, connected, removed, " +
          "in_central_db, predefined, description, tcomment) " +
          "VALUES ('" + quoteText(sequenceA) + "'," + orderA +
          ", '" + quoteText(objectA) + "'," + positionA +
          ", '" + quoteText(sequenceB) + "'," + orderB +
          ", '" + quoteText(objectB) + "'," + positionB +
          "," + sectorP +
          ",'" + quoteText(subSector) + "'," +
          cassetteP + "," + slotP + "," + ribbonP +
          ",'T', 'F', 'T', 'F', null, null)";
      // The LINK row is written with connected 'T', removed 'F', in_central_db 'T' and predefined
      // 'F'. The sub-sector is always quoted, so an empty one is stored as an empty string and not
      // as null. Any nonzero return is treated as a failure.
      if (connection.CallFunction(this, new String[] {t},
                                  "stored_functions.update_or_insert") != 0) {
        throw new Exception("Unknown error occured while trying to update" +
                            " the database.");
      }
      // Record the connection in the history of the objects
      t = "INSERT INTO HISTORY (object_id, position, transfer_id," +
          " current_action, current_action_version, center, faulty, sequence)" +
          " VALUES ('" + quoteText(objectA) + "'," +
          " 'ready', null, 'CONNECTION', 1" +
          ", '" + quoteText(centerA) + "', '" + quoteText(faultyA) + "', SYSDATE)";
      // Object A gets a history row with position ready, action CONNECTION version 1, its existing
      // center and faulty value, and SYSDATE in the sequence column.
      if (connection.CallFunction(this, new String[] {t},
                                  "stored_functions.update_or_insert") != 0) {
        throw new Exception("Unknown error occured while trying to update" +
                            " the database.");
      }

      // A patch panel gets no history row; only other B objects do.
      if (typeB.equals("PATCHPANEL") == false) {
        t = "INSERT INTO HISTORY (object_id, position, transfer_id," +
            " current_action, current_action_version, center, faulty, sequence)" +
            " VALUES ('" + quoteText(objectB) + "'," +
            " 'ready', null, 'CONNECTION', 1" +
            ", '" + quoteText(centerB) + "', '" + quoteText(faultyB) + "', SYSDATE)";
        if (connection.CallFunction(this, new String[] {t},
                                    "stored_functions.update_or_insert") != 0) {
          throw new Exception("Unknown error occured while trying to update" +
                              " the database.");
        }
      }
    }

    //------------------------------------------------------------------------
    //                            DE - CONNECTION
    //------------------------------------------------------------------------
    else {
      // Local variables
      String t;
      Vector query;
      String typeA;
      String typeB;
      String position1;
      String position2;
      String faultyA;
      String faultyB;
      String centerA;
      String centerB;

      // Get info
      query =
          connection.query(
                 "select OA.object, H.position, H.faulty from object_assembly OA, history H, (select object_id, max(history_id) s from history group by object_id) D where OA.object_id=H.object_id AND D.object_id=H.object_id AND H.history_id=D.s AND OA.object_id='" +
                 quoteText(objectA) + "'");
      // This query has no center column, so its columns are type, position and faulty, and the
      // faulty value sits at index 2.
      if (query.size() == 0) {
        throw new Exception("Object " + objectA + " does not exist");
      }
      typeA = (String)((Vector)query.get(0)).get(0);
      position1 = (String)((Vector)query.get(0)).get(1);
      faultyA = (String)((Vector)query.get(0)).get(2);
      // As on the connection path, the centers come from GlobalSettings.findCenter.
      centerA = GlobalSettings.findCenter(objectA);

      query =
          connection.query(
                 "select OA.object, H.position, H.faulty from object_assembly OA, history H, (select object_id, max(history_id) s from history group by object_id) D where OA.object_id=H.object_id AND D.object_id=H.object_id AND H.history_id=D.s AND OA.object_id='" +
                 quoteText(objectB) + "'");
      if (query.size() == 0) {
        throw new Exception("Object " + objectB + " does not exist");
      }
      typeB = (String)((Vector)query.get(0)).get(0);
      position2 = (String)((Vector)query.get(0)).get(1);
      faultyB = (String)((Vector)query.get(0)).get(2);
      centerB = GlobalSettings.findCenter(objectB);

      // Check everything ...
      // Special case : objectB is not the patch panel
      if (typeB.equals("PATCHPANEL") == false) {
        // Check that they are connected
        String r = connection.queryOneWord(
            "select object_id_a from link where object_id_a='" + quoteText(objectA) +
            "' AND position_a=" + positionA + " AND object_id_b='" + quoteText(objectB) +
            "' AND position_b=" + positionB);
        // The link must match both objects and both positions exactly.
        if (r.equals(DBConnection.EMPTY)) {
          throw new Exception("Position " + positionA + " of object " + objectA + " is" +
                              " not connected to position " + positionB +
                              " of object " + objectB);
        }

        // Delete connection
        String query2 =
            "DELETE LINK WHERE object_id_a='" + quoteText(objectA) + "' AND position_a="
            + positionA + " AND object_id_b='" + quoteText(objectB) +
            "' AND position_b=" + positionB;
        // Deletes only the rows that match those four values.
        if (connection.CallFunction(this, new String[] {query2},
                                    "stored_functions.update_or_insert") != 0) {
          throw new Exception("Unknown error occured while trying to" +
                              " update the database.");
        }

        // Insert history and position
        t = "INSERT INTO HISTORY (object_id, position, transfer_id," +
            " current_action, current_action_version, center, faulty, sequence)" +
            " VALUES ('" + quoteText(objectA) + "'," +
            " 'ready', null, 'DE-CONNECTION', 1" +
            ", '" + quoteText(centerA) + "', '" + quoteText(faultyA) + "', SYSDATE)";
        // Both objects get a DE-CONNECTION history row that keeps their current center and faulty
        // value.
        if (connection.CallFunction(this, new String[] {t},
                                    "stored_functions.update_or_insert") != 0) {
          throw new Exception("Unknown error occured while trying to update" +
                              " the database.");
        }
        t = "INSERT INTO HISTORY (object_id, position, transfer_id," +
            " current_action, current_action_version, center, faulty, sequence)" +
            " VALUES ('" + quoteText(objectB) + "'," +
            " 'ready', null, 'DE-CONNECTION', 1" +
            ", '" + quoteText(centerB) + "', '" + quoteText(faultyB) + "', SYSDATE)";
        if (connection.CallFunction(this, new String[] {t},
                                    "stored_functions.update_or_insert") != 0) {
          throw new Exception("Unknown error occured while trying to update" +
                              " the database.");
        }
      }
      // Else, objectB is the patch panel
      else {
        // Check that they are connected (no input position on the patch panel)
        String r = connection.queryOneWord(
            "select object_id_a from link where object_id_a='" + quoteText(objectA) +
            "' AND position_a=" + positionA + " AND object_id_b='" + quoteText(objectB) + "'");
        // positionB is left out because the panel's input position was assigned automatically, so
        // any link from A's output to this panel matches.
        if (r.equals(DBConnection.EMPTY)) {
          throw new Exception("Position " + positionA + " of object " + objectA + " is" +
                              " not connected to the Patch Panel");
        }

        // Delete connection
        String query2 =
            "DELETE LINK WHERE object_id_a='" + quoteText(objectA) + "' AND position_a="
            + positionA + " AND object_id_b='" + quoteText(objectB) + "'";
        // Every link from that output of A to the panel is deleted.
        if (connection.CallFunction(this, new String[] {query2},
                                    "stored_functions.update_or_insert") != 0) {
          throw new Exception("Unknown error occured while trying to" +
                              " update the database.");
        }

        // Insert history and position
        t = "INSERT INTO HISTORY (object_id, position, transfer_id," +
            " current_action, current_action_version, center, faulty, sequence)" +
            " VALUES ('" + quoteText(objectA) + "'," +
            " 'ready', null, 'DE-CONNECTION', 1" +
            ", '" + quoteText(centerA) + "', '" + quoteText(faultyA) + "', SYSDATE)";
        // As on the connection path, only object A gets a history row.
        if (connection.CallFunction(this, new String[] {t},
                                    "stored_functions.update_or_insert") != 0) {
          throw new Exception("Unknown error occured while trying to update" +
                              " the database.");
        }
      }
    }
  }
  }
