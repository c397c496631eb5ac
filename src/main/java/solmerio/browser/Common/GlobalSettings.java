/*
 * Holds process-wide static state and helpers for a database browser: list and wildcard constants,
 * default selections, per-environment database settings, decoded password and key strings, and the
 * active session values. Constructing an instance reads dbconf.cfg from the install directory into
 * the URL, user and integer-code fields, then runs decodeSecrets to turn each code array into its
 * matching string field; a missing file or missing code key ends the process. The static helpers
 * build SQL literal lists and query DBConnection to resolve action table names, object centers and
 * linked objects. Other helpers drive Swing and the desktop: a nested wait cursor, XML or CSV
 * export, and opening URLs or documentation files.
 */
package solmerio.browser.Common;

import solmerio.db.connect.DBConnection;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.PatternSyntaxException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class GlobalSettings {
    /**
     * joinValues and toSqlValueList put this between elements, but parseIntArray splits on its own
     * literal comma, so changing this constant does not change config parsing.
     */
    public static final char LIST_SEPARATOR = ',';
    /**
     * findActionTableName returns null without querying when either the action or the object
     * equals this value.
     */
    public static final String WILDCARD = "*";
    /**
     * exportData writes this in place of a null cell in CSV output; XML output writes "empty"
     * instead.
     */
    public static final String EMPTY_MARKER = "<empty>";
    public static final String NONE_VALUE = "none";
    public static final String DEFAULT_PORT = "COM1";
    /**
     * findActionTableName answers this action with TRANSFER_TYPE straight away, before any
     * wildcard check or database query.
     */
    public static final String LOCATION_ACTION = "<location>";
    /**
     * Keeps this text until applyStartupArgs receives at least one argument.
     */
    public static String firstArgument = "<undefined>";
    public static String defaultObject = WILDCARD;
    
    public static String wildcardText = WILDCARD;
    public static String defaultVersion = WILDCARD;
    
    public static String defaultAction = null;
    public static String defaultOutput = null;
    public static String defaultObjectType = WILDCARD;

    public static String defaultActionVersion = "1";

    public static String unusedText = null;
    
    public static String REFERENCE_TYPE = "reference";
    
    /**
     * The fixed table name that findActionTableName returns for LOCATION_ACTION.
     */
    private static final String TRANSFER_TYPE = "transfer_objects";
    
    public static final String PREFS_FILE = "SolmeRio.prefs";
    public static final String PREFS2_FILE = "SolmeRio.prefs2";
    public static final String PREFS3_FILE = "SolmeRio.prefs3";
    public static final String SCREENS_FILE = "SolmeRio.screens";
    public static final String SETTINGS_FILE = "SolmeRio.settings";
    public static final String ZERO_INDEX_TAG = "[0]";
    
    /**
     * Each array is filled by loadConfig from a comma-separated integer list in the config file
     * and stays null until the constructor runs; decodeSecrets passes each one to
     * StringCodec.decode to fill the matching password or key string below.
     */
    public static int[] testDbPasswordCodes = null;
    public static int[] devDbPasswordCodes = null;
    public static int[] proDbPasswordCodes = null;
    public static int[] testRCodes = null;
    public static int[] devRCodes = null;
    public static int[] proRCodes = null;
    public static int[] testICodes = null;
    public static int[] devICodes = null;
    public static int[] proICodes = null;
    
    /**
     * Copied from the config file exactly as SettingsFile returns them, so a missing key leaves
     * the field null rather than failing the load.
     */
    public static String testDbUrl = null;
    public static String testDbUser = null;
    public static String devDbUrl = null;
    public static String devDbUser = null;
    public static String proDbUrl = null;
    public static String proDbUser = null;  
    
    /**
     * Set only by decodeSecrets, which needs the code arrays loaded first.
     */
    public static String testDbPassword = null;
    public static String devDbPassword = null;
    public static String proDbPassword = null;
    public static String proRKey = null;
    public static String proIKey = null;
    public static String extraSetting = null;
    public static String devRKey = null;
    public static String devIKey = null;
    public static String activeSchema = null;
    public static String testRKey = null;
    public static String testIKey = null;
    
    
    public static String activeDbUrl = null;
    public static String activeDbPassword = null;
    public static String activeCenter = null;
    public static String activeUser = null;
    
    
    public static String UNKNOWN_CENTER = "UNKNOWN CENTER";     //this center is given to objects that have no center 
                                                                    //associated to them yet...
    
    public static String searchPattern = "";
    
    public static boolean busy = false;             
    public static String lastMessage = "";
                                                                
    public static JFrame MAIN_FRAME = null;   //here it will be if program is interactive
    public static boolean initialized = false;
    public static boolean queryRunning = false;
    /**
     * Cursor captured by the outermost setWaitCursor(true) and put back when the nesting count
     * returns to zero.
     */
    private static Cursor savedCursor;
    /**
     * Number of setWaitCursor(true) calls not yet matched by setWaitCursor(false).
     */
    private static int busyDepth = 0;
    
    
    /**
     * Only stores the flag; it changes no cursor and does not touch busyDepth.
     */
    public static void setBusy(boolean isBusy) {
        busy = isBusy;
    }
    
    /**
     * A null array is ignored; element 0 goes to firstArgument and element 1 to defaultObject, and
     * any further elements are ignored. With a single argument, defaultObject keeps its current
     * value.
     */
    public static void applyStartupArgs(String[] startupArgs1) {
        if(startupArgs1 == null) return;
        
        if(startupArgs1.length > 0) {
            firstArgument = startupArgs1[0];
        }
        if(startupArgs1.length > 1) {
            defaultObject = startupArgs1[1];
        }
    }
    
    /**
     * Checks that the file exists first, so a missing file is reported with its path. Any code key
     * that comes back null makes parseIntArray throw NullPointerException, which is turned into
     * the IOException about missing data. A non-integer entry raises NumberFormatException, which
     * is not caught here or in the constructor.
     */
    private void loadConfig(String fName) throws IOException, java.io.FileNotFoundException {
        java.io.File fl;
        
        try {
            fl = new java.io.File(fName);
            
            if(fl.exists() != true) {
                throw new java.io.FileNotFoundException("Configuration file does not exist! (" + fName + ")" );
            }
            
            SettingsFile sf = new SettingsFile(fName);
            
            testDbUrl = (String)sf.get("TestDbUrl");
            testDbUser = (String)sf.get("TestDbUser");
            testDbPasswordCodes = parseIntArray((String)sf.get("TestDbPwd"));
            
            devDbUrl = (String)sf.get("DevDbUrl");
            devDbUser = (String)sf.get("DevDbUser");
            devDbPasswordCodes = parseIntArray((String)sf.get("DevDbPwd"));
            
            proDbUrl = (String)sf.get("ProDbUrl");
            proDbUser = (String)sf.get("ProDbUser");
            proDbPasswordCodes = parseIntArray((String)sf.get("ProDbPwd"));
            
            testRCodes = parseIntArray((String)sf.get("TestR"));
            devRCodes = parseIntArray((String)sf.get("DevR"));
            proRCodes = parseIntArray((String)sf.get("ProR"));
            testICodes = parseIntArray((String)sf.get("TestI"));
            devICodes = parseIntArray((String)sf.get("DevI"));
            proICodes = parseIntArray((String)sf.get("ProI"));
            
        } catch(NullPointerException npe) {
            throw new IOException("Some data are missing in the configuration file!");
        }
        
        
    }
    
    /**
     * Splits on commas and parses each piece: "12,7,3" gives {12,7,3}. Pieces are not trimmed, so
     * "12, 7" fails on " 7", and an empty string yields one empty piece that also fails to parse.
     */
    private int[] parseIntArray(String s) {
        String sa[];
        sa = s.split(",");
        
        int ia[] = new int[sa.length];
        
        for(int i = 0; i < sa.length; i++) {
            ia[i] = Integer.parseInt(sa[i]);
        }
        
        return ia;
    }
    
    /**
     * Nested calls share one wait cursor: enable, enable, disable leaves the wait cursor up at
     * depth 1, and the second disable restores the saved cursor. Without a frame the call returns
     * before touching the count, so calls made before MAIN_FRAME is set are not counted.
     */
    public static void setWaitCursor(boolean enable) {
        if(MAIN_FRAME == null) {
            return;
        }
        
        if(enable == true) {
          busyDepth++;
        
          // Only the first enable saves the cursor; saving on nested calls would store the wait
          // cursor itself as the one to restore.
          if(busyDepth == 1) {
            savedCursor = MAIN_FRAME.getCursor();
            MAIN_FRAME.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          }  
        }  else {
            busyDepth--;
            
            // Surplus disables are clamped at zero, and each one then reapplies the saved cursor.
            if(busyDepth < 0) busyDepth = 0;
            
            if(busyDepth == 0) {
                MAIN_FRAME.setCursor(savedCursor);
            }
        }
    }    
    
  /**
   * Sets the button's text, tooltip and action listener, then returns it for the caller to place.
   */
  public static JButton createButton(String text, String message, Color iconColor, ActionListener listener) {
    JButton button = new JButton(text);
    
    button.setToolTipText(message);
    
    button.addActionListener(listener);
    
    return button;
  }
    
  /**
   * Builds a LIKE pattern "action_%_object_" and appends the TYPE found in action_description with
   * each dot changed to 'x'; for example action Test, object CABLE and TYPE A.1 give
   * "Test_%_CABLE_Ax1", which is then matched case-insensitively against user_tables. In LIKE, '_'
   * matches any one character and '%' any run. Returns null for wildcard inputs, a missing
   * description row or no matching table.
   */
  public static String findActionTableName(String action, String object, String objType) {
      String retVal = null;
      String query = null;
      Vector queryRes = null;
      
      
      if(action.equals(LOCATION_ACTION)) {      //return transfer objects table
          return TRANSFER_TYPE;
      }
      
      // Both action and object must be concrete; a wildcard in either skips every query.
      if((action.equals(WILDCARD) != true) && (object.equals(WILDCARD) != true)) {
          String strName = "";
          strName = strName + action + "_%_" + object + "_";
          
          //objType should be always !=null, since we're searching for a type-specific action...
          DBConnection conn = DBConnection.getConnection();
          // Accepts a description row whose TYPE is null or equals objType, so an untyped action
          // still resolves.
          query = DBConnection.fill("select TYPE from action_description where ACTION='?' and " + 
                  " OBJECT='?' and (TYPE is null or TYPE='?')", action, object, objType);
          
          queryRes = conn.query(query);
          
          if(queryRes.size() == 0)  {
              return null;
          }
          
          // A single-column row joins to just its TYPE text; a null TYPE concatenates to the text
          // "null", which is skipped so the pattern ends with the underscore after the object.
          String srch = joinValues(queryRes.elementAt(0));
          if(srch.equals("null") != true) {
              //change all.'s to x
              
              for(int i = 0; i < srch.length(); i++) {
                  char xx = srch.charAt(i);

                  // Dots become 'x' because the table name carries the type with its dots
                  // replaced.
                  if(xx ==  '.') xx = 'x';

                  strName = strName + xx;
              }
          }          
          
          //now, lookup a table:
          query = DBConnection.fill("select TABLE_NAME from user_tables where lower(TABLE_NAME) like lower('?')", strName);
          queryRes = conn.query(query);
          
          if(queryRes.size() == 0) {       //table like that does not exist...bad error?
              System.out.println("ERROR: GlobalThings: bad bad error!");
              System.out.println("       Your action_table name seems to be corrupted!");
              
              retVal = null;
          } else {
              // Defaults to the last row the query returns, which is used when the user cancels or
              // gives an unusable answer.
              int toSelect = queryRes.size() - 1;
              
              if(queryRes.size() > 1) {              //if more, ask which one you want...
                  // The prompt asks for a 1-based number between 1 and the row count.
                  String vers = JOptionPane.showInputDialog("Version of " + action + "/" + object + "/" + objType + " (1-" +
                          Integer.toString(queryRes.size()) + ") :");
                  
                  if(vers != null && vers.length() > 0) {
                    try {
                        // Converts to a 0-based index: "2" selects row index 1. A number outside
                        // 1..size leaves toSelect at the last row, as does text that is not a
                        // number.
                        int chosen = Integer.parseInt(vers) - 1;
                        if(chosen >= 0 && chosen < queryRes.size()) {
                            toSelect = chosen;
                        }
                    } catch(NumberFormatException nfe) {
                        System.out.println("selected latest version.");
                    }
                  } else {
                      System.out.println("selected latest version.");
                  }
              }          
              
            // The chosen row is joined into one string, which for the single TABLE_NAME column is
            // the table name.
            retVal = joinValues(queryRes.elementAt(toSelect));
          }
      } else {
          retVal = null;
      }
      
      return retVal;
  }
  
  /**
   * Empty input returns false, so an empty string is neither numeric nor non-numeric.
   * Double.valueOf accepts forms such as "1e3", "NaN" and "Infinity", so those count as numeric;
   * "12" gives false and "12a" gives true.
   */
  public static boolean isNonNumeric(String a) {
      boolean result = false;
      
      if(a.length()<1) {
          return false;
      }
      
      try {
          Double.valueOf(a);
      } catch (NumberFormatException nfe) {
          result = true;
      }
      
      return result;
  }
    
  /**
   * Returns whatever queryOneWord returns for the single TYPE_DESCRIPTION value of this object and
   * type.
   */
  public static String getObjectTypeDescription(String object, String type) {
      String query = "select TYPE_DESCRIPTION from object_description where OBJECT='?' and TYPE='?'";
      DBConnection conn = DBConnection.getConnection();
      
      return conn.queryOneWord(DBConnection.fill(query, object, type));
  }
    
    //joins values in vector with , (comma)
    public static String joinValues(Object input) {
        Vector x = (Vector)input;
        String strName = "";
        
        if(input == null) return "";
        
        int l = x.size();
        for(int i = 0; i < l; i++) {
            strName = strName + x.elementAt(i);
            
            if(i < (l - 1)) {
                strName = strName + LIST_SEPARATOR;
            }
        }
        
        return strName;
    }
    
    //returns list of values where entries are escaped with ' ' :
    public static String toSqlValueList(Object input) {
        Vector x = (Vector)input;
        String strName = "";
        String temp = "";
        
        if(input == null) return "";
        
        int l = x.size();
        for(int i = 0; i < l; i++) {
            if(x.elementAt(i) != null) {
                temp = x.elementAt(i).toString();
                if((temp == null) || (temp.length() <= 0)) {
                    temp = "null";
                } else {
                  // Only text that fails to parse as a number is quoted, so "007" is written as a
                  // bare number.
                  if(isNonNumeric(temp) && (temp.equals("sysdate") == false)) {          //surround with "'" only non-number data and except sysdate
                    temp = "'" + escapeQuotes(temp) + "'";
                  }
                }
            } else {
                temp = "null";
            }
            
            strName = strName + temp;
            
            if(i < (l - 1)) {
                strName = strName + LIST_SEPARATOR;
            }
        }   
        
        return strName;
    }
    
    //only replaces the first occurrence
    public static String replaceFirstLiteral(String sourceString, String itemToReplace, String newValue) {
        String newString = sourceString;
        int where = sourceString.indexOf(itemToReplace);
        
        if(where != -1) {
            newString = sourceString.substring(0, where) + newValue + sourceString.substring(where + itemToReplace.length(), sourceString.length());
        }
        
        return newString;
    }
  
    /**
     * Empty input returns false without parsing; otherwise true exactly when Double.valueOf
     * accepts the text.
     */
    public static boolean isNumeric(String a) {
        boolean result = false;
        
        if(a.length()<1) {
            return false;
        }
        
        try {
            Double.valueOf(a);
            result = true;
        } catch (NumberFormatException nfe) {
            
        }
        
        return result;
    }  
    
    public static boolean isUrl(String x) {
        boolean result = false;
        String t = x.toUpperCase();
        
        if(t.startsWith("HTTP://") || t.startsWith("HTTPS://") || t.startsWith("FTP://")) {
            result = true;
        }
        
        return result; 
    }  
    
    /**
     * When the desktop or its BROWSE action is unavailable it prints a message and returns without
     * error. A malformed address throws URISyntaxException from the URI constructor before
     * anything opens.
     */
    public static void openInBrowser(String x) throws java.io.IOException, java.net.URISyntaxException {
        Desktop browser = null;
        
        if (Desktop.isDesktopSupported()) {
            browser = Desktop.getDesktop();
        } 
        
        if(browser == null) {
            System.out.println("Unable to create a desktop object!");
            
            return;
        }
        
        if (!browser.isSupported(Desktop.Action.BROWSE)) {
            System.out.println("BROWSE is not a supported action!");
            
            return;
        }
        
        java.net.URL url = null;
        java.net.URI urii = new java.net.URI(x);
        
        browser.browse(urii);
    }    
    
    /**
     * Opens WORKING_DIRABS/documentation/docFile with the platform's default application; missing
     * desktop or OPEN support prints a message and returns.
     */
    public static void openDocumentation(String docFile) throws java.io.IOException {
        Desktop browser = null;
        
        if (Desktop.isDesktopSupported()) {
            browser = Desktop.getDesktop();
        } 
        
        if(browser == null) {
            System.out.println("Unable to create a desktop object!");
            
            return;
        }
        
        if (!browser.isSupported(Desktop.Action.OPEN)) {
            System.out.println("OPEN is not a supported action!");
            
            return;
        }
        
        java.io.File fx = new java.io.File(CenterPrefs.WORKING_DIRABS  + java.io.File.separator + "documentation" 
                + java.io.File.separator + docFile);
        
        Desktop.getDesktop().open(fx);
        
    }
    
    /**
     * Row 0 of dat holds the column names and every later row holds values. The format follows the
     * chosen name: only a path ending in exactly ".xml" gets XML, and anything else, including
     * ".csv" or no extension, gets CSV. XML uses row 0 only for the column name attributes, while
     * CSV writes it as the first line. Empty or null data returns before any dialog.
     */
    public static void exportData(Vector dat, java.awt.Component frame, String filename) { 
      if(dat == null || dat.size() == 0) return;
      
      javax.swing.JFileChooser fc = new javax.swing.JFileChooser();
      ExtensionFileFilter filter = new ExtensionFileFilter();
      filter.addExtension("xml");
      filter.addExtension("csv");
      filter.setDescription("XML and CSV files");
      fc.setFileFilter(filter);
      
      if(fc.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
          try {
              java.io.FileWriter fl;
              
              // The file is created before the format is chosen; the XML branch closes it through
              // the PrintWriter wrapping it, and the CSV branch closes it directly.
              fl = new java.io.FileWriter(fc.getSelectedFile().toString());
              String full_fn = fc.getSelectedFile().toString();
              // Takes the last four characters of the full path, so "DATA.XML" in upper case is
              // written as CSV.
              String ext_only = full_fn.substring(full_fn.length() - 4, full_fn.length());
              
              boolean isXml = false;
              
              if(ext_only.equals(".xml") == true) {
                  isXml = true;
              }

              if(isXml == true) {
                  PrintWriter out = new PrintWriter(new java.io.BufferedWriter(fl));
          
                  out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                  out.println("<DBFile xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"SolmeRio.xsd\">");
                  out.println("<" + filename + ">");

                  // Starts at 1 because row 0 holds the header, not data.
                  for(int i = 1; i < dat.size(); i++) {  
                      out.println("\t<Row>");

                      Vector a = (Vector)dat.elementAt(i);

                      for(int j = 0; j < a.size(); j++) {
                          String tstr = null;

                          if(a.elementAt(j) == null) {
                              tstr = "empty";
                          } else {
                              tstr = a.elementAt(j).toString();
                          }

                          // The name comes from header position j, so each data row is expected to
                          // have no more cells than the header; only the value is XML-escaped.
                          out.println("\t\t<Column name=\"" + (String)((Vector)dat.get(0)).get(j) + "\" value=\"" + escapeXml(tstr) + "\"/>");
                      }

                      out.println("\t</Row>");
                  }

                  out.println("</" + filename + ">");
                  out.println("</DBFile>");

                  out.close();          
              } else {              //not xml, write down csv file...
                // Starts at 0 so the header row becomes the first CSV line; values are written
                // unquoted.
                for(int i = 0; i < dat.size(); i++) {
                    Vector a = (Vector)dat.elementAt(i);
                    String line = "";
                    
                    for(int j = 0; j < a.size(); j++) {
                        if(j > 0) line = line + ",";
                        
                        if(a.elementAt(j) != null) {
                            line = line + a.elementAt(j).toString();
                        } else {
                            line = line + EMPTY_MARKER;
                        }
                    }
                    
                    line = line + "\n";
                    fl.write(line, 0, line.length());
                }
                
                fl.close();
              }
              
              System.out.println("DATA> Data written to '" + full_fn + "'.");
              
          } catch(java.io.IOException ioe) {
              System.out.println("DATA> ERROR writing file. : " + ioe.getMessage());
          }
      }
    }
    
    /**
     * Resolves in order: the container from object_assembly, recursing up the chain (a card in a
     * rack takes the rack's center); for a cable, the center of the first linked non-cable object;
     * the newest history row by history_id; and finally the Registration history row. The result
     * of that last query is returned as is.
     */
    public static String findCenter(String objectId) {
        DBConnection db = DBConnection.getConnection();
        String retVal = UNKNOWN_CENTER;
        String s;
        // String.valueOf turns a null id into the text "null", and quotes are doubled before the
        // id is placed inside the SQL literal.
        String safeId = escapeQuotes(String.valueOf(objectId));
        
        //first, lookup if object is element of some object:
        s = db.queryOneWord("select container_id from object_assembly where object_id='" + safeId + "'");
        
        // A container exists, so its center takes precedence over this object's own history.
        if(s.equals(DBConnection.EMPTY) != true) {        //element found, go deeper... 
            return findCenter(s);
        }
        
        //if cable, then center is only in the linked objects!!!
        if(GlobalSettings.isCable(objectId)) {
            s = findLinkedObjectId(objectId);
            
            if(s.equals("") != true) {
                return findCenter(s);
            }
        }
        
        //no super-object, return latest center:
        s = db.queryOneWord("select center from history where object_id='" + 
                safeId + "' order by history_id desc");
        
        if(s.equals(DBConnection.EMPTY)) {
            //fall back to the registration record:
            s = db.queryOneWord("select center from history where object_id='" + 
                    safeId + "' and current_action='Registration'");       
        }
        
        return s;
    }
    
    /**
     * Depth-first search over the link table: direction 0 follows rows where objectId is
     * object_id_b and yields object_id_a, and direction 1 does the reverse. Each id is recorded in
     * checkedObjects before its links are read, so link loops end. Returns "" when nothing is
     * found.
     */
    private static String findLinkedObjectRecursive(String objectId, Vector checkedObjects, int direction) {
        DBConnection db = DBConnection.getConnection();
        String retVal = "";
        Vector linksLeft;
        boolean isChecked = false;
        String lookupQuery = "";
        String s1;
        
        // Vector.contains compares by equals, so the same id reached by another path is skipped.
        isChecked = checkedObjects.contains(objectId);
        
        if(isChecked == true) {     //this link was checked, do not look again...
            return "";
        }
        
        checkedObjects.add(objectId);
        
        if(direction == 0) {
            lookupQuery = "SELECT object_id_a from link where object_id_b='" + escapeQuotes(String.valueOf(objectId)) + "'";
        } else {
            lookupQuery = "SELECT object_id_b from link where object_id_a='" + escapeQuotes(String.valueOf(objectId)) + "'";
        }
        
        linksLeft = db.query(lookupQuery);
        
        //lookup links of an object, if object != cable, then return this id,
        //otherwise, find links of links...
        
        //lookup for non-cables first:
        for(int q = 0; q < linksLeft.size(); q++) {
            // The first neighbor that is neither a cable nor a patch panel ends the search, before
            // any deeper step is taken.
            s1 = (String)((Vector)linksLeft.get(q)).get(0);

            if((isCable(s1) != true) && (isPatchPanel(s1) != true)) {   //object found
                return s1;
            }
        }
        
        //search the links of the links, cables cannot be final:
        for(int q = 0; q < linksLeft.size(); q++) {
            // Reached only if every direct neighbor is a cable or patch panel; each one is
            // searched in turn and the first non-empty answer wins.
            s1 = findLinkedObjectRecursive((String)((Vector)linksLeft.get(q)).get(0), checkedObjects, direction);
            
            if(s1.equals("") != true) {             //linked object found
                return s1;
            }
        }
        
        
        return retVal;
    }
    
    /**
     * Tries direction 0 first and only then direction 1, clearing the visited list between so the
     * second pass can revisit the same ids. Returns "" if neither direction finds a final object.
     */
    public static String findLinkedObjectId(String objectId) {
         
        Vector checkedObjects = new Vector();
        String s1;
        
        s1 = findLinkedObjectRecursive(objectId, checkedObjects, 0);
        
        if(s1.equals("") != true) {
            return s1;
        }
        
        //if 1st try fails, then lookup reverse direction:
        checkedObjects.clear();
        s1 = findLinkedObjectRecursive(objectId, checkedObjects, 1);
        
        return s1;
    }
    
    //returns true for objects that have TYPE field 'isACable'...:
    public static boolean isCable(String objectId) {
        DBConnection db = DBConnection.getConnection();
        String query = "select isACable from object_description OD, object_assembly OA" +
                " where OA.object=OD.object AND OA.type=OD.type AND OA.version=OD.version" +
                " AND object_id='" + escapeQuotes(String.valueOf(objectId)) + "'";
        
        return db.queryOneWord(query).equals("T");
    } 
    
    /**
     * True only when the object column equals "PATCHPANEL" exactly, case-sensitive.
     */
    public static boolean isPatchPanel(String objectId) {
        DBConnection db = DBConnection.getConnection();
        String query = "select object from object_assembly OA" +
                " where OA.object_id='" + escapeQuotes(String.valueOf(objectId)) + "'";
        
        return db.queryOneWord(query).equals("PATCHPANEL");
    }
    
    /**
     * Needs the code arrays that loadConfig fills, which is why the constructor calls it second;
     * each array maps to one password or key string field.
     */
    public static void decodeSecrets() {
        testDbPassword = solmerio.browser.Common.StringCodec.decode(testDbPasswordCodes);
        devDbPassword = solmerio.browser.Common.StringCodec.decode(devDbPasswordCodes);
        proDbPassword = solmerio.browser.Common.StringCodec.decode(proDbPasswordCodes);
        
        proRKey = solmerio.browser.Common.StringCodec.decode(proRCodes);
        proIKey = solmerio.browser.Common.StringCodec.decode(proICodes);
        devRKey = solmerio.browser.Common.StringCodec.decode(devRCodes);
        devIKey = solmerio.browser.Common.StringCodec.decode(devICodes);
        testRKey = solmerio.browser.Common.StringCodec.decode(testRCodes);
        testIKey = solmerio.browser.Common.StringCodec.decode(testICodes);
    }
    
    /**
    * Returns md5 hash in 32 characters-long, lowercase form.
    * @param input
    * @return md5 representation of input string
    **/
    public static String md5Hash(String input) {
        // If MD5 were unavailable, result stays null and padLeft throws NullPointerException when
        // it builds its buffer.
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that setting.
            md.update(input.getBytes());
            // Signum 1 keeps the digest positive, but toString(16) drops leading zeros; a digest
            // starting with byte 0x0a gives 31 digits, and padLeft restores the missing '0'.
            BigInteger hash = new BigInteger(1,md.digest());
            result = hash.toString(16);
        } catch (NoSuchAlgorithmException nsae) {
        }
        return padLeft(result, 32, '0');
    }

    /**
     * Inserts the padding character at the front until the length is reached; longer input is
     * returned unchanged.
     */
    private static String padLeft(String input, int length, char paddingChar) {
        StringBuffer sb = new StringBuffer(input);
        
        while (sb.length() < length) sb.insert(0, paddingChar);
        
        return sb.toString();
    }
    
    /**
     * String.matches must match the whole input, so pattern "AB.*" accepts "AB12" but not "XAB1",
     * and the default empty pattern accepts only empty input. An invalid pattern prints its
     * message and returns false.
     */
    public static boolean matchesPattern(String input) {
        boolean retVal = true;
        
        try {
            retVal = input.matches(searchPattern);
        } catch(PatternSyntaxException e) {
            System.err.println(e.getMessage());
            
            retVal = false;
        }
        
        return retVal;
    }
    
    /**
     * Non-lenient parsing rejects out-of-range fields, so "13" fails format "MM". DateFormat.parse
     * may stop early, so a valid prefix with trailing text still passes. An invalid format string
     * throws IllegalArgumentException from the constructor.
     */
    public static boolean isValidDate(String inputString, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        
        df.setLenient(false);
        
        try {
            df.parse(inputString);
        } catch (ParseException pe) {
            return false;
        }
        
        return true;
        
    }
    
    /**
     * Doubles each single quote for use inside a quoted SQL literal: O'Neil becomes O''Neil. Null
     * input throws NullPointerException.
     */
    public static String escapeQuotes(String input) {
        String retVal = "";
        
        for(int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            
            if(c == '\'') {
                retVal += c;
            }
            
            retVal += c;
        }
        
        return retVal;
    }
    
    /**
     * Escapes the characters that are not allowed in an XML attribute value
     */
    public static String escapeXml(String value) {
        // The ampersand is replaced first so the ampersands in the entities added later are not
        // escaped again; single quotes stay as they are, since exportData delimits its attribute
        // values with double quotes.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    
    /**
     * Scanned or typed ids may carry spaces and line ends; the stored form has none.
     */
    public static String formatObjectId(String objectId) {
        // trim strips leading and trailing whitespace and control characters such as line ends,
        // then every inner space is removed: " AB 12\n" becomes "AB12". Inner tabs or line breaks
        // stay.
        return removeSpaces(objectId.trim());
    }
    
    /**
     * Drops only the plain space character; tabs and other whitespace are kept.
     */
    public static String removeSpaces(String input) {
        String retVal = "";
        
        for(int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            
            if(c != ' ') {
                retVal += c;
            }
        }
        
        return retVal;
    }
    
    /**
     * Turns each literal backslash followed by n into a real newline; null or empty input is
     * returned unchanged.
     */
    public static String unescapeNewlines(String input) {
        if(input != null && !input.isEmpty()) {
            input = input.replace("\\n", Matcher.quoteReplacement("\n"));
        }
        
        return input;
    }
    
    /**
     * Must run before the connection and secret fields hold values; an IOException from loading
     * prints its message and ends the process with status -1.
     */
    public GlobalSettings() {
        try {
            // The path is joined with a forward slash rather than the platform separator.
            loadConfig(CenterPrefs.INST_DIR + "/dbconf.cfg");
            decodeSecrets();   
        } catch(IOException e) {
            System.out.println(e.getMessage());
            
            System.exit(-1);
        }    
    }
    
}
