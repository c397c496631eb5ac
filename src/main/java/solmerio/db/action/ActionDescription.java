/*
 * Holds the descriptive fields shared by action rows and derives a lookup key and an object match
 * from them, leaving the SQL text to subclasses through toSql. Setters turn null into "unknown",
 * and that marker then acts as a wildcard in matches and is left out of the key built by buildKey.
 */
package solmerio.db.action;

public abstract class ActionDescription extends TableObject {
  protected String actionName = "";
  protected String actionType = "";
  protected String actionVersion = "";
  protected String objectName = "";
  protected String position = "";
  protected String center = "";

  /**
   * Each setter here stores "unknown" for a null argument, so these fields never hold null once
   * set through a setter.
   */
  public void setActionName(String n) { actionName = (n == null) ?
                                            "unknown" :
                                            n; }

  public void setActionType(String t) { actionType = (t == null) ?
                                            "unknown" :
                                            t; }

  public void setActionVersion(String v) { actionVersion = (v == null) ?
                                               "unknown" :
                                               v; }

  public void setObjectName(String n) { objectName = (n == null) ?
                                            "unknown" :
                                            n; }

  public void setPosition(String p) { position = (p == null) ?
                                          "unknown" :
                                          p; }

  public void setCenter(String p) { center = (p == null) ?
                                          "unknown" :
                                          p; }

  public String getActionName() { return actionName; }

  public String getActionType() { return actionType; }

  public String getActionVersion() { return actionVersion; }

  public String getObjectName() { return objectName; }

  public String getPosition() { return position; }

  public String getCenter() { return center; }

  /**
   * Joins name, version and object with underscores and always ends with one, then appends the
   * type unless it is "unknown". For example, name MOVE, version 2, object BOX and type unknown
   * give "MOVE_2_BOX_", and type IN gives "MOVE_2_BOX_IN". A field never set keeps its initial
   * empty string and leaves an empty segment.
   */
  public String buildKey() {
    String e = new String();
    e = getActionName() + "_" + getActionVersion() + "_" + getObjectName() +
        "_";

    String s = getActionType();
    if (s.equals("unknown") == false) {
      e = e + s;
    }
    return e;
  }

  /**
   * Both checks must pass: an object name or position of "unknown" accepts any value of the
   * assembly, and anything else must be equal. Center and type are not compared.
   */
  public boolean matches(ObjectAssembly oa) {
    boolean matches = true;

    if (getObjectName().equals(oa.getObjectName()) == false &&
        getObjectName().equals("unknown") == false) {
      matches = false;
    }

    if (getPosition().equals(oa.getPosition()) == false &&
        getPosition().equals("unknown") == false) {
      matches = false;
    }

    return matches;
  }

  /**
   * Subclasses return one complete statement for their own table.
   */
  @Override
  public abstract String toSql();
}
