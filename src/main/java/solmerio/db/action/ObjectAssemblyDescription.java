/*
 * Describes one assembled object: its name, type, version, container, position and number within
 * that container. It can be built empty, from a six-column Vector or from six strings, and each
 * way turns a missing value into "unknown". toString gives a short bracketed summary, and toSql
 * builds an insert into object_assembly whose text values are quoted by quote.
 */
package solmerio.db.action;

import java.util.Vector;

public class ObjectAssemblyDescription extends TableObject {
  protected String objectName;
  protected String objectType;
  protected String version;
  protected String containerId;
  protected String position;
  protected String numberInContainer;

  public ObjectAssemblyDescription() {
    columnCount = 6;
    tableName = "OBJECT_DESCRIPTION";

    objectName = "unknown";
    objectType = "unknown";
    version = "unknown";
    containerId = "unknown";
    position = "unknown";
    numberInContainer = "unknown";
  }

  /**
   * The Vector must have exactly six elements, or IllegalArgumentException is thrown. Each element
   * is converted with toString, so numeric columns are accepted as well as text.
   */
  public ObjectAssemblyDescription(Vector q) {
    columnCount = 6;
    tableName = "OBJECT_DESCRIPTION";

    if (q.size() != columnCount) {
      throw new IllegalArgumentException("expected " + columnCount + " columns, got " + q.size());
    }

    objectName =
        (q.elementAt(0) == null) ? "unknown" : q.elementAt(0).toString();
    objectType =
        (q.elementAt(1) == null) ? "unknown" : q.elementAt(1).toString();
    version = (q.elementAt(2) == null) ? "unknown" : q.elementAt(2).toString();
    containerId =
        (q.elementAt(3) == null) ? "unknown" : q.elementAt(3).toString();
    position = (q.elementAt(4) == null) ? "unknown" : q.elementAt(4).toString();
    numberInContainer =
        (q.elementAt(5) == null) ? "unknown" : q.elementAt(5).toString();
  }

  /**
   * This constructor sets the table name to object_assembly, while the other two constructors use
   * OBJECT_DESCRIPTION.
   */
  public ObjectAssemblyDescription(String n, String t, String v, String c,
                                   String p, String nic) {
    columnCount = 6;
    tableName = "object_assembly";

    objectName = (n == null) ? "unknown" : n;
    objectType = (t == null) ? "unknown" : t;
    version = (v == null) ? "unknown" : v;
    containerId = (c == null) ? "unknown" : c;
    position = (p == null) ? "unknown" : p;
    numberInContainer = (nic == null) ? "unknown" : nic;
  }

  @Override
  public String toString() {
    // Gives name, type and quoted position, for example "[B1,CRATE, 'top']".
    return "[" + objectName + "," + objectType + ", '" + position + "']";
  }

  /**
   * These setters store null as given, and quote then writes such a value as SQL null.
   */
  public void setObjectName(String n) { objectName = n; }
  public void setVersion(String v) { version = v; }
  public void setObjectType(String t) { objectType = t; }
  public void setContainerId(String c) { containerId = c; }
  public void setPosition(String p) { position = p; }
  public void setNumberInContainer(String n) { numberInContainer = n; }
  public String getObjectName() { return objectName; }
  public String getObjectType() { return objectType; }
  public String getVersion() { return version; }
  public String getContainerId() { return containerId; }
  public String getPosition() { return position; }
  public String getNumberInContainer() { return numberInContainer; }

  /**
   * The object_id column gets the bare token id instead of a value from this object. The other
   * five columns are quoted one by one.
   */
  @Override
  public String toSql() {
    return "insert into object_assembly (object_id, object, type, version, container_id, number_in_container) values (id," +
           quote(objectName) + "," + quote(objectType) + "," + quote(version) + "," +
           quote(containerId) + "," + quote(numberInContainer) + ")";
  }

  /**
   * Null gives an unquoted SQL null. Any other value is wrapped in single quotes with its inner
   * quotes doubled, so O'Neil becomes 'O''Neil'.
   */
  private static String quote(String s) {
    return (s == null) ? "null" : "'" + s.replace("'", "''") + "'";
  }
}
