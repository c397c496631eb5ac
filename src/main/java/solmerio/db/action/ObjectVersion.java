/*
 * Parses and builds keys of the form name_type_center_version, which may end in #revision.
 * defaultVersion stands for a missing version and is left out when the key is written back.
 * toString and toKey uppercase the main key, toValueKey builds a separate key from the name alone,
 * and sameAs compares all five parts.
 */
package solmerio.db.action;

import java.util.StringTokenizer;

public class ObjectVersion {
  /**
   * Public and not final: changing it changes both the version given to keys that have none and
   * the version that toString leaves out.
   */
  public static String defaultVersion = "no object version";

  private StringTokenizer tokenizer;
  private String objectName = new String();
  private String objectType = new String();
  private String objectCenter = new String();
  private String objectVersion = new String();
  private int revision = 0;

  /**
   * Creates a new ObjectVersion object from a key
   * (name_type_center[_version])
   *
   * @param k key
   */
  public ObjectVersion(String k) {
    // StringTokenizer skips empty tokens, so "A__B_C" gives A, B and C. A key with fewer than
    // three tokens throws NoSuchElementException, and tokens after a fourth are ignored. A "#2"
    // suffix is not split off: "A_B_C_V#2" gives version "V#2" and revision 0.
    tokenizer = new StringTokenizer(k, "_");
    objectName = tokenizer.nextToken();
    objectType = tokenizer.nextToken();
    objectCenter = tokenizer.nextToken();
    if (tokenizer.hasMoreTokens()) {
      objectVersion = tokenizer.nextToken();
    }
    else{
      objectVersion = defaultVersion;
    }
  }

  /**
   * Creates a new ObjectVersion object from the input parameters
   *
   * @param n object name
   * @param t object type
   * @param c object center
   * @param v object version
   * @param r object revision
   */
  public ObjectVersion(String n, String t, String c, String v, String r) {
    objectName = n;
    objectType = t;
    objectCenter = c;
    // An empty version becomes defaultVersion, and an empty revision becomes 0. A null argument
    // throws NullPointerException, and a non-numeric revision throws NumberFormatException.
    if(v.equals("")) v = defaultVersion;
    objectVersion = v;
    if(r.equals("")) revision = 0;
    else revision = Integer.parseInt(r);
  }

  /**
   * Returns the object name parameter
   *
   * @return object name
   */
  public String getObjectName() {
    return objectName;
  }

  /**
   * Returns the object type parameter
   *
   * @return object type
   */
  public String getObjectType() {
    return objectType;
  }

  /**
   * Returns the object center parameter
   *
   * @return object center
   */
  public String getObjectCenter() {
    return objectCenter;
  }

  /**
   * Returns the object version parameter
   *
   * @return object version
   */
  public String getObjectVersion() {
    return objectVersion;
  }

  /**
   * Returns the object revision parameter
   *
   * @return object revision
   */
  public int getRevision() {
    return revision;
  }

  /**
   * Sets the object revision parameter
   *
   * @param r object revision
   */
  public void setRevision(int r) {
    revision = r;
  }

  /**
   * Transforms the ObjectVersion object into String
   *
   * @return ObjectVersion object transformed into String
   */
  @Override
  public String toString() {
    // Name, type and center are always followed by an underscore, and the version comes last
    // unless it is defaultVersion. Parts a, b, c and v1 give "A_B_C_V1", and a default version
    // gives "A_B_C_".
    String toReturn = objectName + "_" + objectType + "_" + objectCenter + "_";
    if(!objectVersion.equals(defaultVersion))
      toReturn = toReturn + objectVersion;
    return (toReturn).toUpperCase();
  }

  /**
   * Transforms the ObjectVersion object into Key (if revision is not 0,
   * "#revision" is appended)
   *
   * @return ObjectVersion object transformed into Key
   */
  public String toKey() {
    // Revision 2 turns "A_B_C_V1" into "A_B_C_V1#2".
    if(revision == 0) return toString();
    else return ( toString() + "#" + revision );
  }

  /**
   * Transforms the ObjectVersion object into Value Key (if revision is not 0,
   * returns objectName_val#revision)
   *
   * @return ObjectVersion object transformed into Value Key
   */
  public String toValueKey() {
    // Not uppercased: name a with revision 2 gives "a_val#2".
    if(revision == 0) return ( objectName + "_val" );
    else return( objectName + "_val#" + revision );
  }

  /**
   * Is the ObjectVersion object the same than input ObjectVersion ?
   *
   * @param ov input node (ObjectVersion object)
   * @return TRUE if the ObjectVersion objects are the same, FALSE otherwise
   */
  public boolean sameAs(ObjectVersion ov) {
    // The comparison is case-sensitive, so a and A differ here even though toString prints both
    // the same way.
    if(objectName.equals(ov.getObjectName()) &&
       objectType.equals(ov.getObjectType()) &&
       objectCenter.equals(ov.getObjectCenter()) &&
       objectVersion.equals(ov.getObjectVersion()) &&
       revision == ov.getRevision())
      return true;
    else
      return false;
  }
}
