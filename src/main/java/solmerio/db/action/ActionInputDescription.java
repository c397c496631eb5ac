/*
 * Represents one row of ACTION_INPUT_DESCRIPTION, adding an input number and three free values to
 * the shared action fields. A row is built either with defaults or from a ten-element Vector whose
 * column order is the same one toSql writes back out as a positional insert.
 */
package solmerio.db.action;

import java.util.Vector;

public class ActionInputDescription extends ActionDescription {
  protected long inputNumber;
  protected String firstValue;
  protected String secondValue;
  protected String thirdValue;

  /**
   * Every field starts as "unknown" except inputNumber, which starts at 0, and objectName, which
   * starts as an empty string, so matches treats the object name as a real name until it is set.
   */
  public ActionInputDescription() {
    columnCount = 10;
    tableName = "ACTION_INPUT_DESCRIPTION";

    actionName = "unknown";
    actionType = "unknown";
    actionVersion = "unknown";
    objectName = "";
    position = "unknown";
    inputNumber = 0;
    firstValue = "unknown";
    secondValue = "unknown";
    center = "unknown";
    thirdValue = "unknown";
  }

  /**
   * The Vector must hold exactly ten elements, in the order name, type, version, object, position,
   * input number, first, second, center, third; any other size throws IllegalArgumentException.
   * Null text elements become "unknown", and a null input number becomes 0.
   */
  public ActionInputDescription(Vector q) {
    columnCount = 10;
    tableName = "ACTION_INPUT_DESCRIPTION";

    if (q.size() != columnCount) {
      throw new IllegalArgumentException("expected " + columnCount + " columns, got " + q.size());
    }

    actionName = (q.elementAt(0) == null) ? "unknown" :
        (String)q.elementAt(0);
    actionType = (q.elementAt(1) == null) ? "unknown" :
        (String)q.elementAt(1);
    actionVersion = (q.elementAt(2) == null) ? "unknown" : (String)
        q.elementAt(2);
    objectName =
        (q.elementAt(3) == null) ? "unknown" : (String)q.elementAt(3);
    position = (q.elementAt(4) == null) ? "unknown" : (String)
        q.elementAt(4);
    // Parsing goes through toString, so both a Number and a numeric string are accepted; any other
    // text throws NumberFormatException.
    inputNumber = (q.elementAt(5) == null) ? 0 : Long.parseLong(
        q.elementAt(5).toString());
    firstValue = (q.elementAt(6) == null) ? "unknown" :
        (String)q.elementAt(6);
    secondValue = (q.elementAt(7) == null) ? "unknown" :
        (String)q.elementAt(7);
    center = (q.elementAt(8) == null) ? "unknown" :
        (String)q.elementAt(8);
    thirdValue = (q.elementAt(9) == null) ? "unknown" :
        (String)q.elementAt(9);
  }

  /**
   * The values are listed in the same positional order as the Vector constructor and are not named
   * by column. Every value except the input number is placed between single quotes exactly as
   * stored.
   */
  @Override
  public String toSql() {
    return "insert into " + tableName + " values (" +
        "'" + actionName + "'," +
        "'" + actionType + "'," +
        "'" + actionVersion + "'," +
        "'" + objectName + "'," +
        "'" + position + "'," +
        (new Long(inputNumber)).toString() + "," +
        "'" + firstValue + "'," +
        "'" + secondValue + "'," +
        "'" + center + "'," +
        "'" + thirdValue + "')";
  }

  /**
   * Unlike the inherited setters, these store their argument unchanged, null included.
   */
  public void setInputNumber(long p) { inputNumber = p; }

  public void setFirstValue(String n) { firstValue = n; }

  public void setSecondValue(String t) { secondValue = t; }

  public void setThirdValue(String t) { thirdValue = t; }

  public long getInputNumber() { return inputNumber; }

  public String getFirstValue() { return firstValue; }

  public String getSecondValue() { return secondValue; }

  public String getThirdValue() { return thirdValue; }
}
