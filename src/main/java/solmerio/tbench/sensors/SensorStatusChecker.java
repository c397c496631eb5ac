/*
 * Runs as a command-line job that checks every sensor object against the production database and
 * corrects its position flag in the history table. For each sensor id from OBJECT_ASSEMBLY it
 * reads the latest history row field by field. Only sensors whose current action is validation
 * version 1 are evaluated: a global flag, or failing that each _val column of the validation
 * table, decides the new faulty and position values. A difference in the faulty flag is only
 * printed, while a position difference is written through a stored function, and all writes run in
 * one transaction committed after the full pass.
 */
package solmerio.tbench.sensors;

import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Components.BrowserFrame;
import solmerio.db.connect.DBConnection;
import solmerio.tbench.util.ActionUpdater;

import java.util.Vector;

public class SensorStatusChecker {

  static String sensorTablePrefix = "validation_1_sen_";
  static String validationAction = "validation";
  static String validationVersion = "1";
  DBConnection con;
  String sensorObject;

  public SensorStatusChecker() {
    con = DBConnection.getConnection( GlobalSettings.proDbUrl, "cmstrkdb", GlobalSettings.proDbPassword);
    // Autocommit is off so that every position update of the pass is committed together by the
    // commit after checkSensors.
    con.setAutoCommit(false);
    checkSensors();
    con.commit( true );
  }

  // checks the faulty and position flags of every sensor
  public void checkSensors() {

    int nbLost=0;
    String objectId;
    String oldFaulty, newFaulty;
    String oldPos, newPos;
    String flagvalue;
    
    // gets all sensor ids
    Vector senIds = con.queryOneColumn("select object_id from object_assembly where object='SEN'");

    for (int i = 0; i< senIds.size(); i++) { // for each sensor
      
      System.out.println( "Now working on " + (String)senIds.elementAt(i) );
      
      // Each history query sorts by sequence descending, relying on queryOneWord to return the
      // value from the newest row.
      oldFaulty = con.queryOneWord("select faulty from history where object_id='" 
          + (String)senIds.elementAt(i)+"' order by sequence desc");

      // A sensor with no history is counted as lost and skipped; the action-table check only adds
      // a message.
      if ( oldFaulty.equals(DBConnection.EMPTY) ) {
        System.out.println( "No entry in history table !!" );
        objectId = con.queryOneWord("select object_id from " + sensorTablePrefix 
            + " where object_id='" + (String)senIds.elementAt(i) + "'" );
        if ( objectId.equals(DBConnection.EMPTY) ) 
          System.out.println( "No entry in action table !!" );
        System.out.println();
        nbLost++;
        continue;
      }

            
      String action = 
        con.queryOneWord("select "
            +"current_action from history where object_id='"
            +(String)senIds.elementAt(i)+"' order by sequence desc");
      
      String version = 
        con.queryOneWord("select "
            +"current_action_version from history where object_id='"
            +(String)senIds.elementAt(i)+"' order by sequence desc");
      
      if ( action.equalsIgnoreCase(validationAction) 
          && version.equalsIgnoreCase(validationVersion) ) { // is validated

        String center = 
          con.queryOneWord("select "
              +"CENTER from history where object_id='"
              +(String)senIds.elementAt(i)+"' order by sequence desc");
        
        oldPos = 
          con.queryOneWord("select "
              +"POSITION from history where object_id='"
              +(String)senIds.elementAt(i)+"' order by sequence desc");

        flagvalue = 
          con.queryOneWord("select "
              + "global_val from " + sensorTablePrefix + " where object_id='"
              +(String)senIds.elementAt(i)+"'");
        
        // A present global flag decides on its own: exactly :0: means ready and not faulty, and
        // any other value means faulty.
        if ( !flagvalue.equals(DBConnection.EMPTY) ) {
          if ( flagvalue.equals(":0:")) {
            newPos = "ready"; 
            newFaulty = "F";
          }
          else{
            newPos = "faulty";
            newFaulty = "T";
          }
        }
        else { // no global flag: check each quality flag column
          // Without a global flag the position stays running, even when a negative column marks
          // the sensor faulty.
          newPos = "running";  // default is running
          newFaulty = "F"; 

          Vector columnNames = con.queryKeys(sensorTablePrefix);
          for ( int j=0 ; j < columnNames.size() ; j++ ) {
            String columnName = (String)((Vector)columnNames.elementAt(j)).elementAt(0);
            // Column names come from the first element of each row that queryKeys returns. Only
            // names ending in _val or _VAL are read, and the first negative value ends the scan.
            if ( columnName.endsWith("_val") || columnName.endsWith("_VAL") ) {
              String flag = 
                con.queryOneWord("select "
                    +columnName+" from "+sensorTablePrefix+" where object_id='"
                    +(String)senIds.elementAt(i)+"'");
              
              if (!flag.equals(DBConnection.EMPTY)) {
                int flagValue = ActionUpdater.parseFlagValue(flag);
                // A flag value of -100 ends the process at once, before the constructor's commit
                // runs.
                if (flagValue == -100) {
                  System.out.println("ERROR with the quality flag");
                  System.exit(0);
                }
                if (flagValue < 0){
                  newFaulty = "T";
                  break;
                }
              }
            }
          }
        }
        
        String seqinfo = con.queryOneWord("select SEQUENCE from history where object_id='"
            +(String)senIds.elementAt(i)+"' order by sequence desc");
        // The last two characters of the sequence text are dropped so that the rest fits the
        // YYYY-MM-DD HH24:MI:SS mask used to find the row in the update.
        String date = seqinfo.substring(0,seqinfo.length() - 2);        
        
        // The faulty flag is compared here but never written back.
        if ( !oldFaulty.equals(newFaulty) ) {
          System.out.println( "Faulty flag not OK : old:"
              +oldFaulty+"  new:"+newFaulty);

        }
        // Positions are compared ignoring case, so ready and READY count as equal and cause no
        // update.
        if ( !oldPos.equalsIgnoreCase(newPos) ) {
          String [] query = {"update history set position='" + newPos + "' where object_id='"
              +(String)senIds.elementAt(i) + "'" + " and SEQUENCE=" + "to_date('" + date + "','" + "YYYY-MM-DD HH24:MI:SS" + "')" };
          
          System.out.println( "Position flag not OK : old:"
              +oldPos+"  new:"+newPos);
          
          // A return value of 0 from the stored function counts as success.
          if ( con.CallFunction(this, query, "stored_functions.update_or_insert" ) == 0)  // update table
            System.out.println( "update position succeed." );
          else
            System.out.println( "update position failed." );
        }

      }
      else {
        System.out.println( "currently not in "+validationAction
            +" "+validationVersion);
      }

      System.out.println();
    } // for each sensor.
    
    System.out.println( "number of lost sensors " + nbLost );
  }

  /**
   * startUp runs first, and then the constructor connects at once using GlobalSettings values and
   * performs the whole check.
   */
  public static void main(String[] args) {
    // dbconf.cfg of the install folder (the current directory) gives the production entry
    BrowserFrame.startUp(args);
    new SensorStatusChecker();
  }
}
