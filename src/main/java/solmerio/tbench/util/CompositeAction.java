/*
 * Holds one composite action: a base object, the ordered part versions it involves, one position
 * per part, and parallel comma-separated lists of field names and values. validateObject checks
 * the caller's id for the first part against OBJECT_ASSEMBLY and opens the connection that
 * checkAssembly later queries, so it must run first. checkAssembly then walks down through the
 * containers from that id, filling objectIds and finally objectId for the base object.
 * appendObjectField adds objectId to the field lists, and getFieldValue reads single values back
 * out of them.
 */
package solmerio.tbench.util;

import solmerio.browser.Common.GlobalSettings;
import solmerio.db.action.ObjectVersion;
import solmerio.db.connect.DBConnection;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Represents a composite action and the objects it involves.
 */

public class CompositeAction {
  public static String notFound = "not found";

  protected ObjectVersion baseObject;

  protected String fieldNames;

  /**
   * Values are in the same order as fieldNames; one value may itself contain commas inside quotes
   * or a to_date call.
   */
  protected String fieldValues;

  protected ObjectVersion[] parts; // all subobjects belonging to the action

  /**
   * Read only by getPosition and printState; checkAssembly takes each container position from a
   * part's revision instead.
   */
  protected int[] positions;

  protected int partCount; // total number of parts involved in composite action

  protected boolean isOrdered = false;

  protected String objectId;

  /**
   * Index 0 comes from the caller; the others start as empty strings until checkAssembly fills
   * them.
   */
  protected String[] objectIds;

  protected String[] inputIds; // input_id of each part, in the order of parts

  /**
   * Assigned only in validateObject, which must run on this instance before checkAssembly uses it.
   */
  private DBConnection connection;

  public CompositeAction(String newObjectId, ObjectVersion base, String fields,
      String values, ObjectVersion[] dependents, int[] positions,
      boolean isExact) {
    DBConnection.getConnection();
    this.baseObject = base;
    this.fieldNames = fields;
    this.fieldValues = values;
    this.parts = dependents;
    this.positions = positions;
    this.isOrdered = isExact;
    this.partCount = dependents.length;
    // dependents must hold at least one part, because slot 0 always receives newObjectId.
    this.objectIds = new String[partCount];
    int index = 1;
    this.objectIds[0] = newObjectId;
    while (index < this.objectIds.length) {
      this.objectIds[index++] = "";
    }
  }

  /**
   * Takes the arrays from action by reference, so both instances share parts, positions, objectIds
   * and inputIds, and ids filled in by checkAssembly on one show in the other; objectId and
   * connection are not carried over.
   */
  public CompositeAction(CompositeAction action) {
    DBConnection.getConnection();
    this.baseObject = action.getBaseObject();
    this.fieldNames = action.getFieldNames();
    this.fieldValues = action.getFieldValues();
    this.parts = action.getParts();
    this.positions = action.getPositions();
    this.partCount = parts.length;
    this.isOrdered = action.isOrdered();
    this.objectIds = action.getObjectIds();
    this.inputIds = action.getInputIds();
  }

  /**
   * This is the key method to verify the structure of a complex object.
   */

  protected boolean checkAssembly(int baseIndex) {
    // Finds the part after baseIndex inside the container objectIds[baseIndex], matching its
    // object center at number_in_container equal to its revision, then recurses one index on, so a
    // call with 0 walks the whole chain. Example: parts A and B (revision 2), base D (revision 3),
    // objectIds[0] = "17": B is found at position 2 of 17, then D at position 3 of B's id gives
    // objectId. The first missing link prints an error and makes the whole call false.
    String base = parts[baseIndex].getObjectCenter();
    if (baseIndex == (partCount - 1)) {
      String obj = baseObject.getObjectCenter();
      // When the base object is the last part's own object, the last part's id becomes objectId
      // without a query.
      if (obj.equals(base)) {
        this.objectId = objectIds[baseIndex];
      } else {
        String query = "select object_id from OBJECT_ASSEMBLY where object='"
            + obj + "' and container_id='" + objectIds[baseIndex]
            + "' and number_in_container=" + baseObject.getRevision();
        String obId = connection.queryOneWord(query);
        if (obId.equals(DBConnection.EMPTY)) {
          System.out.println("ERROR : " + obj + " at position "
              + baseObject.getRevision() + " not found in OBJ "
              + objectIds[baseIndex]);
          return false;
        } else {
          this.objectId = obId;
        }
      }
    } else {
      String obj = parts[baseIndex + 1].getObjectCenter();
      // A following part with the same object center is the same assembled object, so its id is
      // reused without a query.
      if (obj.equals(base)) {
        objectIds[baseIndex + 1] = objectIds[baseIndex];
        return checkAssembly(baseIndex + 1);
      } else {
        String query = "select object_id from OBJECT_ASSEMBLY where object='"
            + obj + "' and container_id='" + objectIds[baseIndex]
            + "' and number_in_container="
            + parts[baseIndex + 1].getRevision();
        String obId = connection.queryOneWord(query);
        if (obId.equals(DBConnection.EMPTY)) {
          System.out.println("ERROR : " + obj + " at position "
              + parts[baseIndex + 1].getRevision() + " not found in OBJ "
              + objectIds[baseIndex]);
          return false;
        } else {
          objectIds[baseIndex + 1] = obId;
          return checkAssembly(baseIndex + 1);
        }
      }
    }
    return true;
  }

  public void printState() {
    System.out.println("Number of composite : " + partCount);
    for (int i = 0; i < partCount; i++) {
      System.out.println(parts[i].toKey() + "  " + positions[i]);
    }
    System.out.println("Base : " + baseObject);
    System.out.println(fieldNames);
    System.out.println(fieldValues);
  }

  public ObjectVersion getBaseObject() {
    return baseObject;
  }

  public ObjectVersion[] getParts() {
    return parts;
  }

  public int[] getPositions() {
    return positions;
  }

  public String describeBase() {
    return baseObject.toString();
  }

  public String describePart(int i) {
    return parts[i].toString();
  }

  public String getPartName(int i) {
    return parts[i].toKey();
  }

  public String getPartType(int i) {
    return parts[i].toValueKey();
  }

  public int getPosition(int i) {
    return positions[i];
  }

  public int getPartCount() {
    return parts.length;
  }

  public String getFieldNames() {
    return fieldNames;
  }

  public String getFieldValues() {
    return fieldValues;
  }

  public boolean isOrdered() {
    return this.isOrdered;
  }

  public String[] getObjectIds() {
    return this.objectIds;
  }

  public String[] getInputIds() {
    return this.inputIds;
  }

  public void setInputIds(String[] ids) {
    this.inputIds = ids;
  }

  public void setObjectId(String id) {
    try {
      this.objectId = id;
    } catch (NumberFormatException err) {
      System.out.println(err);
    }
  }

  /**
   * Returns the raw value, quotes included, for the first name equal to fieldName ignoring case.
   * Example: names "a,b" and values "'x,y',3" tokenize as 'x, y' and 3; 'x lacks a closing quote,
   * so it is rejoined as 'x,y', and asking for B returns 3. An unknown name is reported and then
   * thrown.
   */
  public String getFieldValue(String fieldName) throws Exception {
    StringTokenizer nameTokens = new StringTokenizer(this.fieldNames, ",");
    StringTokenizer valueTokens = new StringTokenizer(this.fieldValues, ",");
    String tokenName = null;
    String tokenValue = null;
    while (nameTokens.hasMoreTokens()) {
      String field = nameTokens.nextToken();
      String value = valueTokens.nextToken();
      if (value.startsWith("to_date")) {
        // A to_date(...) value contains a comma, so its second part
        // is appended again.
        value = value + "," + valueTokens.nextToken();
      }
      if (value.startsWith("'")) {
        // Strings may be split into several
        // values because of commas inside them.
        // We reconstruct them
        while (!value.endsWith("'")) {
          value = value + "," + valueTokens.nextToken();
        }
      }
      if (field.compareToIgnoreCase(fieldName) == 0) {
        return value;
      }
    }
    reportError("no field " + fieldName + " specified for action "
        + baseObject);
    throw new Exception("no field " + fieldName + " specified for action "
        + this.baseObject);
  }

  /**
   * objectId must already be set by checkAssembly or setObjectId; each call appends the column
   * again.
   */
  protected void appendObjectField() {
    this.fieldNames += ",object_id";
    this.fieldValues += ",'" + objectId + "'";
  }

  /**
   * Only the first returned row is examined; the object name must match the first part's object
   * center ignoring case, and its type must match too unless that part carries
   * ObjectVersion.defaultVersion, which accepts any type.
   */
  protected boolean validateObject() {
    String theId = objectIds[0];
    this.connection = DBConnection.getConnection();
    Vector queryResult = connection
        .query("select object,type from OBJECT_ASSEMBLY where object_id='"
            + theId + "'");
    if (queryResult.size() == 0) {
      this.reportError("ERROR : object " + theId
          + " does not exist in the DB");
      return false;
    } else {
      Vector result = (Vector) queryResult.elementAt(0);
      String objectName = (String) result.elementAt(0);
      String objectType = (String) result.elementAt(1);
      String actionObject = parts[0].getObjectCenter();
      String actionType = parts[0].getObjectVersion();
      if (!objectName.equalsIgnoreCase(actionObject)) {
        this.reportError("ERROR : object " + objectName
            + " does not match action " + parts[0] + " with object "
            + actionObject);
        return false;
      } else if (actionType.equals(ObjectVersion.defaultVersion)) {
        return true;
      } else if (!objectType.equalsIgnoreCase(actionType)) {
        this.reportError("ERROR : object " + objectName
            + " with type " + objectType
            + " does not match action " + parts[0] + " with type "
            + actionType);
        return false;
      }
      return true;
    }
  }

  /**
   * Prints the given error message to the console when the busy flag of
   * GlobalSettings is set, otherwise shows it in a dialog window.
   */

  public void reportError(String error) {
    if (GlobalSettings.busy) {
      System.out.println(error);
    } else {
      JOptionPane.showMessageDialog(null, error);
    }
  }
}
