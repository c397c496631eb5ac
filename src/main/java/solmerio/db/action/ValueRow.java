/*
 * Collects the values and flags of one sequence step, together with the sequence, object, order,
 * center and variable name that identify it. Text setters store the result of Sanitizer.clean, and
 * the getters turn the two lists into fresh arrays.
 */
package solmerio.db.action;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of values and flags, linked to a step of a sequence.
 */

public class ValueRow {
  private String sequence;
  private String object;
  private String order;
  private String center;
  private String name;
  /**
   * The values and flags lists are filled separately, and nothing ties their lengths together.
   */
  private List values;
  private List flags;

  /**
   * Creates a new ValueRow object.
   */
  public ValueRow() {
    values = new ArrayList();
    flags = new ArrayList();
  }

  /**
   * Adds a value to the row
   *
   * @param v input value
   */
  public void addValue(String v) {
    values.add(v);
  }

  /**
   * Adds a flag to the row
   *
   * @param f input flag
   */
  public void addFlag(String f) {
    flags.add(f);
  }

  /**
   * Gives you the number of values stored
   *
   * @return number of values
   */
  public int getValueCount() {
    return values.size();
  }

  /**
   * Gives you the values stored in the row
   *
   * @return array of values
   */
  public String [] getValues() {
    // Each call builds a new array, so changing the returned array does not change the row.
    int s=values.size();
    String [] r = new String[s];
    for (int i=0; i<s; i++) {
      r[i]=(String)values.get(i);
    }
    return r;
  }

  /**
   * Gives you the flags stored in the row (any flag but "false" is true)
   *
   * @return array of flags
   */
  public boolean [] getFlags() {
    int s=flags.size();
    boolean [] r = new boolean[s];
    for (int i=0; i<s; i++) {
      // Only the exact text "false" gives false; "FALSE", "no" or an empty string all give true,
      // and a null flag throws NullPointerException.
      r[i]=(flags.get(i).toString().equals("false")==false);
    }
    return r;
  }

  /**
   * Returns the sequence linked to the row
   *
   * @return sequence name
   */
  public String getSequence() {
    return sequence;
  }

  /**
   * Returns the source of the value (center...)
   *
   * @return source
   */
  public String getCenter() {
    return center;
  }

  /**
   * Returns the name of the object linked to the row
   *
   * @return object name
   */
  public String getObject() {
    return object;
  }

  /**
   * Returns the name of the variable
   *
   * @return variable name
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the order (step number) in the sequence linked to the row
   *
   * @return order
   */
  public int getOrder() {
    // The stored text is parsed on every call, so an order that was never set, or is not numeric,
    // throws NumberFormatException.
    return Integer.parseInt(order);
  }

  /**
   * Sets the name of the sequence
   *
   * @param s sequence name
   */
  public void setSequence(String s) {
    // Every setter stores the result of Sanitizer.clean and not the raw argument, so the getters
    // return that result.
    sequence = Sanitizer.clean(s);
  }

  /**
   * Sets the name of the object
   *
   * @param o object name
   */
  public void setObject(String o) {
    object = Sanitizer.clean(o);
  }

  /**
   * Sets the name of the variable
   *
   * @param n variable name
   */
  public void setName(String n) {
    name = Sanitizer.clean(n);
  }

  /**
   * Sets the order (step number) in the sequence linked to the row
   *
   * @param o order
   */
  public void setOrder(String o) {
    order = Sanitizer.clean(o);
  }

  /**
   * Sets the center where the value comes from
   *
   * @param c center name
   */
  public void setCenter(String c) {
    center = Sanitizer.clean(c);
  }
}
