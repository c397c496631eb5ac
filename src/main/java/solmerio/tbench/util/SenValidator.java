/*
 * For every object_id listed as 'SEN' in object_assembly, reads the newest faulty flag, center and
 * position from history plus the global_val from the validation table, prints a report line, and
 * repairs what differs from the expected values. A wrong global_val is overwritten with ":0:". A
 * faulty flag other than "F" causes the history rows for the ObjectVersion action to be deleted
 * and a new row with faulty 'F' to be inserted. The constructor runs the whole pass between
 * disabling auto-commit and committing, and main starts the browser environment before
 * constructing it.
 */
package solmerio.tbench.util;

import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Components.BrowserFrame;
import solmerio.db.action.ObjectVersion;
import solmerio.db.connect.DBConnection;

import java.util.Vector;

import javax.swing.JOptionPane;

public class SenValidator {
  static String tablePrefix = "validation_1_sen_";
  DBConnection connection;
  // The object's latest position as an SQL literal; the history insert keeps it.
  String position;

  public SenValidator() {
    connection = DBConnection.getConnection(GlobalSettings.proDbUrl,
        "cmstrkdb", GlobalSettings.proDbPassword);

    // Auto-commit is off, so every update, delete and insert made for all objects is committed
    // together after the loop.
    connection.setAutoCommit(false);
    validateObjects();
    connection.commit(true);
  }

  public void validateObjects() {
    Vector<String> objectList;
    objectList = connection
        .queryOneColumn("select object_id from object_assembly where object='SEN'");
    for (int i = 0; i < objectList.size(); i++) {
      String updateString = new String();
      String goodValue = ":0:";
      String goodFaulty = "F";
      // The escaped id is embedded directly into each statement below.
      String objectId = escapeLiteral(objectList.elementAt(i));
      // Ordering by sequence descending puts the newest history row first.
      String tmpFaulty = connection.queryOneWord("select faulty from "
          + "history where object_id='" + objectId
          + "' order by sequence desc");
      String tmpGlobal = connection.queryOneWord("select global_val from "
          + tablePrefix + " where object_id='" + objectId
          + "'");
      if (tmpGlobal.equals(DBConnection.EMPTY))
        tmpGlobal = "............ PAS FAIT !";
      connection.queryKeys(tablePrefix);
      String center = connection.queryOneWord("select CENTER from history"
          + " where object_id='" + objectId
          + "' order by sequence desc");
      if (center.equals(DBConnection.EMPTY))
        center = "";
      position = connection.queryOneWord(DBConnection.fill("select position from history"
          + " where object_id='?' order by sequence desc", objectList.elementAt(i)));
      // Turns the position into SQL text: an empty result becomes the bare word null, and anything
      // else becomes a quoted, escaped literal, which is why the inserts place it without extra
      // quotes.
      position = position.equals(DBConnection.EMPTY) ? "null" : "'" + escapeLiteral(position) + "'";
      System.out.println("ID : " + objectList.elementAt(i) + "   from  "
          + center);

      // When both values already match, nothing is written for this object.
      if (tmpFaulty.equals(goodFaulty) && tmpGlobal.equals(goodValue)) {
        System.out.println("OK!!!!!!!!!!!!!!");
      } else {
        if (!tmpGlobal.equals(goodValue)) {
          if (!tmpGlobal.equals("............ PAS FAIT !")) {
            System.out.println("GLOBAL_VAL ---> old " + tmpGlobal + "   new "
                + goodValue + "    old values " + updateString);
            System.out.println("Repair " + tablePrefix);
            updateString = "update " + tablePrefix + " set GLOBAL_VAL='"
                + goodValue + "' where object_id='" + objectId
                + "'";
            System.out.println(updateString);
            String[] array = { updateString };
            // A nonzero return is treated as failure; the error is shown and the loop still goes
            // on to the next object.
            if (connection.CallFunction(this, array,
                "stored_functions.update_or_insert") != 0) {
              showError("Unknown error occured while trying to update the database.");
            }

          } else
            System.out.println("OK!!!!!!!!!!!!!!");
        }
        if (!tmpFaulty.equals(goodFaulty)) {
          System.out.println("FAULTY     ---> old " + tmpFaulty + "   new "
              + goodFaulty);
          System.out.println("Repair HISTORY ");
          System.out.println("delete old entries in history Table");
          // The name from this ObjectVersion is the current_action for both the delete and the
          // insert, so the new row takes the place of the removed ones.
          ObjectVersion version = new ObjectVersion(tablePrefix);
          String[] array = {
              "delete from history where current_action='"
                  + escapeLiteral(version.getObjectName()) + "' and object_id='"
                  + objectId + "'",
          };

          if (connection.CallFunction(this, array,
              "stored_functions.update_or_insert") != 0) {
            showError("Unknown error occured while trying to update the database.");
          }

          updateString = "insert into history (object_id, position, transfer_id, "
              + "current_action, current_action_version, center, faulty, sequence) "
              + "values ('"
              + objectId
              + "',"
              + position
              + ",null,'"
              + escapeLiteral(version.getObjectName())
              + "','"
              + escapeLiteral(version.getObjectType())
              + "','"
              + escapeLiteral(center)
              + "','"
              + goodFaulty + "',SYSDATE)";
          // The sequence is set to SYSDATE, so the new row's ordering key is the current time.
          String[] array2 = {
              "insert into history (object_id, position, transfer_id, "
                  + "current_action, current_action_version, center, faulty, sequence) "
                  + "values ('"
                  + objectId
                  + "',"
                  + position
                  + ",null,'"
                  + escapeLiteral(version.getObjectName())
                  + "','"
                  + escapeLiteral(version.getObjectType())
                  + "','"
                  + escapeLiteral(center)
                  + "','"
                  + goodFaulty + "',SYSDATE)"

          };
          if (connection.CallFunction(this, array2,
              "stored_functions.update_or_insert") != 0) {
            showError("Unknown error occured while trying to update the database.");
          }

        }
      }
      System.out.println();
    }
  }

  /**
   * Doubles each single quote, so O'B becomes O''B inside a literal; null is returned unchanged.
   */
  private static String escapeLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  public void showError(String error) {
    // While the busy flag is set, errors go to standard output instead of a modal dialog.
    if (GlobalSettings.busy)
      System.out.println(error);
    else
      JOptionPane.showMessageDialog(null, error);
  }

  public static void main(String args[]) {
    // dbconf.cfg of the install folder (the current directory) gives the production entry
    BrowserFrame.startUp(args);
    new SenValidator();
  }

}
