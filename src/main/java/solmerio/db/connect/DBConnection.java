package solmerio.db.connect;

import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.StopWatch;
import solmerio.browser.Components.FileTreatment;

import java.awt.BorderLayout;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.jdbc.driver.OracleDriver;

/**
 * This class is a <b>singleton</b> which handles the connection to the DB.
 */

public final class DBConnection {
  /** 
   * Indicates the singleton instance
   */
  private static DBConnection instance;

  /** whether the connection is open */
  private static boolean open = false;
  /** value returned when a query finds nothing */
  public final static String EMPTY = "'NOT FOUND'";
  /** id of the DB */
  private static String dbName = "";
  /** the JDBC connection */
  private static Connection connection;
  /** indicates whether the last query was successful */
  private boolean querySucceeded = false;
  /** indicates whether commit is executed automatically */
  private static boolean autoCommit = true;
  /**
    * Constant for the zero column 
    */
  public final static int TRANSF_TID = 0;
  /**
    * Constant for first column 
    */
  public final static int TRANSF_TO = 1;
  /**
    * Constant for second column 
    */
  public final static int TRANSF_NAME = 2;
  /**
    * Constant for third column 
    */
  public final static int TRANSF_TYPE = 3;
  /**
    * Constant for fourth column 
    */
  public final static int TRANSF_QUTY = 4;
  /**
    * Index in the list of the transfer containing the preferred provider 
    */
  public final static int TRANSF_PFROM = 5;
  /**
    * Index in the list of the transfer containing the provider 
    */
  public final static int TRANSF_FROM = 6;
  /** 
    * Constant for the logbook column 
    */
  public final static int TRANSF_LOGB = 12;

  public final static String SHIPPING = "SHIPPING";
  /** 
    * Constant for status 
    */
  public final static String SHIPPABLE = "READY";
  /** 
    * Constant for status 
    */
  public final static String ARRIVED = "IN_USE";
  /** 
    * Constant for status 
    */
  public final static String BUILTIN = "DONE";
  /** 
    * Constant for status 
    */
  public final static String LOST = "LOST";
  /** 
    * Constant for status 
    */
  public final static String BAD = "BAD";

  ////////////////////////////////////////////////////////////
  // GENERIC SQL QUERIES
  ////////////////////////////////////////////////////////////
  /**
    * Query: list of tables 
    */
  public final static String ALL_TABLES =
      "select table_name from user_tables";
  /**
    * Query: next test number 
    */
  public final static String NEXT_TESTNUM =
      "select test_seq.nextval from dual";
  /**
    * Query: current date and time 
    */
  public final static String SYSDATE =
      "select to_char(sysdate,'DY DD.MM.YYYY HH24:MI:SS') from dual";
  /**
    * Query: day of the week 
    */
  public final static String DAYOFWEEK =
      "select to_char(sysdate,'DY') from dual";

  ////////////////////////////////////////////////////////////
  // SPECIFIC SQL QUERIES - DO NOT EDIT!
  ////////////////////////////////////////////////////////////

  /**
    * Query: list of center names 
    */
  public final static String CENTER_NAMES =
      "select center from center_description order by center";
  /**
    * Query: list of object names 
    */
  public final static String OBJECT_NAMES =
      "select object from object_description group by object order by object";
  /**
    * Query: next transfer id 
    */
  public final static String NEXT_TRANSFID =
      "select max(TRANSFER_ID) from transfers";
  /**
    * Query: list of all new requests 
    */
  public final static String NEW_REQUESTS =
      "select * from transfers where PROVIDER is null";
  /**
    * Query: list of all sent requests pending for reply 
    */
  public final static String PENDING_REPLIES =
      "select * from transfers where (PROVIDER is not null) and (TIME_REPLY is null)";
  /**
    * Query: list of all accepted requests pending for arrival 
    */
  public final static String PENDING_ARRIVALS =
      "select * from transfers where (TIME_REPLY is not null) and (TIME_ARRIVED is null)";
  /**
    * Query: list of all overdue pending replies 
    */
  public final static String OVERDUE_REPLIES =
      "select * from transfers where (PROVIDER is not null) and (TIME_REPLY is null) and (TIME_ISSUED+1<sysdate)";
  /**
    * Query: list of all overdue pending arrivals 
    */
  public final static String OVERDUE_ARRIVALS =
      "select * from transfers where (TIME_REPLY is not null) and (TIME_ARRIVED is null) and (TIME_REPLY+7<sysdate)";

  /**
    * Query: all object transfer ids 
    */
  public final static String TRANSFER_IDS_ALL =
      "select TRANSFER_ID from transfers where TIME_ARRIVED is null";
  /**
    * Query: all object transfer ids and columns interesting in the GUI 
    */
  public final static String TRANSFERS_ALL =
      "select TR.TRANSFER_ID,TR.NAME,OD.TYPE_DESCRIPTION TYPE,TR.QUANTITY,TR.RECEIVER,TR.TIME_ISSUED,TR.PROVIDER,TR.TIME_REPLY from transfers TR, object_description OD where TR.TIME_ARRIVED is null and TR.NAME=OD.NAME and TR.TYPE=OD.TYPE";

  // utilities for inventory
  /**
    * Query: object status summary for all centers 
    */
  public final static String INVENTORY_ALL_CENTERS =
      "select TR.CENTER,OA.OBJECT,OD.TYPE_DESCRIPTION TYPE,TR.STATUS,count(TR.STATUS) QUANTITY from object_assembly OA, object_description OD, transfer_objects TR where OA.ID=TR.ID and OA.OBJECT=OD.OBJECT and OA.TYPE=OD.TYPE group by TR.CENTER,OA.OBJECT,OD.TYPE_DESCRIPTION,TR.STATUS";

  /**
    * Query: object status summary for all states 
    */
  public final static String INVENTORY_ALL_STATUS =
      "select TR.STATUS,OA.OBJECT,OD.TYPE_DESCRIPTION TYPE,TR.CENTER,count(TR.CENTER) QUANTITY from object_assembly OA, object_description OD, transfer_objects TR where OA.ID=TR.ID and OA.OBJECT=OD.OBJECT and OA.TYPE=OD.TYPE group by TR.STATUS,OA.OBJECT,OD.TYPE_DESCRIPTION,TR.CENTER";
  /**
    * Query: name of a material from its barcode 
    */
  public final static String BARCODE_TO_NAME =
      "select OBJECT from object_assembly where object_ID='?'";
  /**
    * Query: barcode to type for all objects 
    */
  public final static String BARCODE_TO_TYPE =
      "select TYPE from object_assembly where ID='?'";
  /**
    * Query: barcode to type description 
    */
  public final static String BARCODE_TO_TYPEDESC =
      "select OD.TYPE_DESCRIPTION from object_description OD,object_assembly OA where OA.ID='?' and OD.OBject=OA.OBJECT and OD.TYPE=OA.TYPE";
  /**
    * Query: action type for an action, object and object type 
    */
  public final static String OTYPE_TO_ATYPE =
      "select TYPE from action_description where ACTION='?' and "
          + " OBJECT='?' and (TYPE is null or TYPE='?')";
  /**
    * Query: object/type description to object type 
    */
  public final static String TDESC_TO_TYPE =
      "select TYPE from object_description where TYPE_DESCRIPTION='?' and OBJECT='?'";
  /**
    * Query: object/object type to type description 
    */
  public final static String TYPE_DESCRIPTION =
      "select TYPE_DESCRIPTION from object_description where OBJECT='?' and TYPE='?'";

  /**
    * Query: table content 
    */
  public final static String TABLE_CONTENT =
      "select * from ?";

  // select objects from action description
  /**
    * Query: list of actions for an object type 
    */
  public final static String ACTIONS =
      "select action from action_description where OBJECT='?' and (TYPE is null or TYPE='?') group by action";

  public final static String ACTIONS_NOTYPE =
      "select ACTION from action_description where OBJECT='?' group by ACTION";

  // all subobjects of an object
  /**
    * Query: list of sub object names for a given object 
    */
  public final static String ALL_SUBOBJECTS =
      "select SUB_OBJECT from object_assembly_description where OBJECT='?' group by SUB_OBJECT";
  public final static String ALL_SUBOBJECTS_WTYPE =
      "select SUB_OBJECT from object_assembly_description where OBJECT='?' and TYPE='?' group by SUB_OBJECT";

  /**
    * Query: one transfer by its id 
    */
  public final static String TRANSFER_ONE =
      "select * from transfers where TRANSFER_ID=?";
  /**
    * Query: all shipments sent to a given center (receiver) 
    */
  public final static String TRANSF_ALL_TO =
      "select TR.TRANSFER_ID,TR.NAME,OD.TYPE_DESCRIPTION TYPE,TR.QUANTITY,TR.TIME_ISSUED,TR.PROVIDER,TR.TIME_REPLY from transfers TR, object_description OD where TR.RECEIVER='?' and TR.TIME_ARRIVED is null and TR.NAME=OD.NAME and TR.TYPE=OD.TYPE";
  /**
    * Query: all shipments sent from a given center (provider) 
    */
  public final static String TRANSF_ALL_FROM =
      "select TR.TRANSFER_ID,TR.NAME,OD.TYPE_DESCRIPTION TYPE,TR.QUANTITY,TR.RECEIVER,TR.TIME_ISSUED,TR.TIME_REPLY from transfers TR, object_description OD where TR.PROVIDER='?' and TR.TIME_ARRIVED is null and TR.NAME=OD.NAME and TR.TYPE=OD.TYPE";
  /**
    * Query: all shipment ids sent from a given center (provider) 
    */
  public final static String TRANSFER_IDS_FROM =
      "select TRANSFER_ID from transfers where PROVIDER='?'";
  /**
    * Query: all shipment ids sent to a given center (receiver) 
    */
  public final static String TRANSFER_IDS_TO =
      "select TRANSFER_ID from transfers where RECEIVER='?'";

  /**
     * Query: all distinct type descriptions for a given object name 
     */
  public final static String NAME_TO_TDESCS =
      "select distinct TYPE_DESCRIPTION from object_description where object='?' order by TYPE_DESCRIPTION";
  /**
   * Query: all distinct type descriptions for a given object name  with a certain type
   */
  public final static String NAME_TO_SUBTDESCS =
       "select distinct OD.TYPE_DESCRIPTION from object_description OD,object_assembly_description OA where "+
       "OD.OBJECT='?' and OD.TYPE=OA.SUB_OBJECT_TYPE and OA.TYPE='?' and OA.OBJECT='?'";

  /**
    * Query: content of a container 
    */
  public final static String COMPOSITION =
  "select OA.ID,OA.OBJECT,OD.TYPE_DESCRIPTION TYPE ,OA.NUMBER_IN_CONTAINER POSITION from object_assembly OA, object_description OD where OA.CONTAINER_ID='?' and OA.OBJECT=OD.OBJECT and OA.TYPE=OD.TYPE";
  
  public final static String OWNERSHIP =
  "select OA.ID,OA.OBJECT,OD.TYPE_DESCRIPTION TYPE ,OA.CONTAINER_ID from object_assembly OA, object_description OD where OA.ID='?' and OA.OBJECT=OD.OBJECT and OA.TYPE=OD.TYPE";

  /**
     * Query: selects no rows.
     * Generaly used to get MetaData without real data 
     */
  public final static String DUMMY_SELECT =
      "select * from ? where 1=2";
    /**
       * Query: return all rows satisfying a given ID from a given table 
       */
  public final static String ALL_RESULTS =
      "select * from ? where ID='?'";

    /** 
     * Query: ID of all objects of a given kind 
     */
  public final static String ID_OF_OBJECTS =
      "select ID from object_assembly where OBJECT='?' and TYPE='?' order by ID";
    /** 
     * Query: ID of one obj. and center where located
     */
  public final static String ID_AND_LOCATION =
      "select OA.ID,TR.CENTER from transfer_objects TR, object_assembly OA where TR.ID=OA.ID and OA.OBJECT='?' and OA.TYPE='?' order by TR.CENTER, OA.ID";
  /**
     * Query: center we think it's located 
     */
  public final static String LOCATION_OF_OBJ =
      "select CENTER from transfer_objects where ID=?";

  /**
     * Query: How many times this obj is in our DB 
     */
  public final static String N_EXISTING_OBJECTS =
      "select count(*) from object_assembly where OBJECT='?' and TYPE='?'";

  /**
   * Query: How many objects of a given type and object name exists that are not in my center.
   */
  public final static String N_LOCATED_OBJECTS =
      "select count(*) from transfers TR, object_assembly OA where TR.ID=OA.ID "
          + "and OA.OBJECT='?' and OA.TYPE='?' and TR.CENTER!='"
          + GlobalSettings.firstArgument
          + "' and TR.STATUS!='"
          + SHIPPING
          + "'";
  /**
     * Query: number of shippable objects outside a given center 
     */
  public final static String N_AVAILABLE_OBJECTS =
      "select count(TR.STATUS) QUANTITY from transfer_objects TR, object_assembly OA where TR.ID=OA.ID and OA.OBJECT='?' and OA.TYPE='?' and TR.CENTER!='?' and TR.STATUS='"
          + SHIPPABLE
          + "'";
  /**
   * Query: How many objects are available in other center 
   */
  public final static String N_AVAILABLE_OBJECTS_ANYCENTER =
      "select TR.CENTER,count(TR.CENTER) QUANTITY from transfer_objects TR, object_assembly OA where TR.ID=OA.ID and OA.OBJECT='?' and OA.TYPE='?' and TR.CENTER!='?' and TR.STATUS='"
          + SHIPPABLE
          + "' group by TR.CENTER";
  /**
   * Query: How many objects of a type are available in a given center 
   */
  public final static String N_AVAILABLE_OBJECTS_1CENTER =
      "select TR.CENTER,count(TR.CENTER) QUANTITY from transfer_objects TR, object_assembly OA where TR.ID=OA.ID and OA.OBJECT='?' and OA.TYPE='?' and TR.CENTER='?' and TR.STATUS='"
          + SHIPPABLE
          + "' group by TR.CENTER";
  /**
   * Query: How many objects are being sent from given provider 
   */
  public final static String QUANTITY =
      "select sum(QUANTITY) from transfers where PROVIDER='?' and NAME='?' and TYPE='?' and TIME_REPLY is null";
  /**
     * Query: address for emails 
     */
  public final static String CENTER_EMAIL =
      "select EMAIL from center_description where CENTER='?'";

  /** 
      * Query:  All action versions (tables) currently defined 
      */
  public final static String ALL_ACTION_VERSIONS =
      "select TABLE_NAME from user_tables where lower(TABLE_NAME) like lower('?')";
  /** query from ID to STATUS */
  public final static String TRANSF_OBJ_STATUS =
      "select STATUS from transfer_objects where ID=?";

  // utilities for inventory purposes
  /**
    * Query: object status summary for a given center 
    */
  public final static String INVENTORY_CENTERS =
      "select OA.OBJECT,OD.TYPE_DESCRIPTION TYPE,TR.STATUS,count(TR.STATUS) QUANTITY from object_assembly OA, object_description OD, transfer_objects TR where OA.ID=TR.ID and TR.CENTER='?' and OA.OBJECT=OD.OBJECT and OA.TYPE=OD.TYPE group by OA.OBJECT,OD.TYPE_DESCRIPTION,TR.STATUS";

  /**
    * Query: status summary for a given state 
    */
  public final static String INVENTORY_STATUS =
      "select OA.OBJECT,OD.TYPE_DESCRIPTION TYPE,TR.CENTER,count(TR.CENTER) QUANTITY from object_assembly OA, object_description OD, transfer_objects TR where OA.ID=TR.ID and TR.STATUS='?' and OA.OBJECT=OD.OBJECT and OA.TYPE=OD.TYPE group by OA.OBJECT,OD.TYPE_DESCRIPTION,TR.CENTER";

  /** 
   * Query: number of objects of a transfer that are not in use 
   */
  public final static String COUNT_MISSING_OBJECTS =
      "select count(*) from transfer_objects where TRANSFER_ID=? and STATUS != 'IN_USE'";

  /** 
    * Query: get all versions for an object type 
    */
  public final static String OBJECT_VERSIONS =
      "select VERSION from object_description where OBJECT='?' and TYPE='?'";

  /**
   * Query: container of an object 
   */
  public final static String PARENT_ID =
      "select CONTAINER_ID from object_assembly where ID=?";
  /**
     * Query: all parent objects and types of a sub object with their counts 
     */
  public final static String ALL_PARENTS_COUNT =
      "select OBJECT,TYPE,SUB_OBJECT_NUMBER from object_assembly_description where SUB_OBJECT='?' and SUB_OBJECT_TYPE='?'";
  /** 
   * Query: get STATUS 
   */
  public final static String GET_STATUS =
      "select STATUS from transfer_objects where ID=?";

  /** 
      * Update: add a new object 
      */
  public final static String CREATE_OBJECT =
      "insert into object_assembly (ID,OBJECT,TYPE,VERSION) values (?,'?','?','?')";

  /** 
   * Update: add a new location 
   */
  public final static String CREATE_LOCATION =
      "insert into transfer_objects (ID,CENTER,TRANSFER_ID,STATUS) values (?,'?',0,'"
          + ARRIVED + "')";
  /** 
   * Update: add a new result to Database
   */
  public final static String CREATE_RESULT =
      "insert into ? (?) values (?)";
  /**
   * Update: add a new transfer request 
   */
   public final static String CREATE_TRANSF = 
       "insert into transfers (TRANSFER_ID,RECEIVER,PREF_PROV,NAME,TYPE,QUANTITY,TIME_ISSUED,"
       + "DESCRIPTION) values (?,'?','?','?','?',?,sysdate,'?')";
  /** 
      * Update: add result for an analysis 
      */
  public final static String UPDATE_RESULT =
      "update ? set ?=? where ID=? and TEST_ID=?";
  /**
    * Update: set transfer status and id 
    */
  public final static String UPDATE_TRANSF_STATUS =
      "update transfer_objects set STATUS='?', TRANSFER_ID=? where ID=?";

  /**
     * Update: set an object in use as ready for shipping 
     */
  public final static String SET_STATUS_SHIPPABLE =
      "update transfer_objects set STATUS='" + SHIPPABLE
          + "' where ID=? and STATUS='" + ARRIVED + "'";
  /**
     * Update: set an object as done 
     */
  public final static String SET_STATUS_BUILTIN =
      "update transfer_objects set STATUS='" + BUILTIN + "' where ID=?";
  /** 
      * Update: set an object as broken 
      */
  public final static String SET_STATUS_BAD =
      "update transfer_objects set STATUS='" + BAD + "' where ID=?";
  /**
    * Update: set an object as lost 
    */
  public final static String SET_STATUS_LOST =
      "update transfer_objects set STATUS='" + LOST + "' where ID=?";

  /**
      * Update: set the provider of a transfer 
      */
  public final static String UPDATE_TRANSF_PROVIDER =
      "update transfers set PROVIDER='?' where TRANSFER_ID=?";
  /**
    * Update: add logbook to a transfer 
    */
  public final static String WRITE_LOGBOOK =
      "update transfers set LOGBOOK='?' where TRANSFER_ID=?";
  /**
      * Update: accept a transfer request 
      */
  public final static String ANSWER_TRANSF_REQUEST =
      "update transfers set LOGBOOK='?', TIME_REPLY=sysdate where TRANSFER_ID=?";
  /**
      * Update: acknowledge the reception of a transfer 
      */
  public final static String ACKNOWLEDGE_RECEPTION =
      "update transfers set TIME_ARRIVED=sysdate where TRANSFER_ID=?";
  /**
     * Update: report new center for objects which were not overriden by provider 
     */
  public final static String SET_NEW_LOCATION =
      "update transfer_objects set CENTER='?' where TRANSFER_ID=? and STATUS='"
          + ARRIVED + "'";
  /**
     * Update: report new center for objects even if it already was overriden by provider 
     */
  public final static String FORCE_NEW_LOCATION =
      "update transfer_objects set CENTER='?', STATUS='" + ARRIVED
          + "' where TRANSFER_ID=?";
  /**
     * Update: set into object. 
     */
  public final static String ADD_TO_OBJECT =
      "update object_assembly set CONTAINER_ID=?, NUMBER_IN_CONTAINER=? where ID=?";
  
  public final static String CANCEL_TRANSFER = "delete from transfers where TRANSFER_ID=? and TIME_REPLY is null";

  /**
    * Get the instance for this connection 
    * @return connection the connection 
    */
  public static DBConnection getConnection() {
    if (open)
      return instance;
    else {
      System.err.println("Error: you're not connected to the DB");
      return null;
    }
  }

  /**
    * Opens the connection to the DB 
    * @param url the url of the DB 
    * @param usr the user name 
    * @param pass the password 
    * @param dB_id the id of the DB
    * @return connection the connection 
    */
  public static DBConnection getConnection(
      String url,
      String usr,
      String pass,
      String dB_id) {
    dbName = dB_id;
    return getConnection(url, usr, pass);
  }

  /**
    * Opens the connection to the DB 
    * @param url the url of the DB 
    * @param usr the user name 
    * @param pass the password
    * @return connection the connection 
    */
  public static DBConnection getConnection(
      String url,
      String usr,
      String pass) {
    if (!open) {
      instance = new DBConnection(url, usr, pass);
      return instance;
    } else
      return instance;
  }

  /**
    * @param url the url of the DB 
    * @param usr the user name 
    * @param pass the password
    */
  private DBConnection(String url, String usr, String pass) {
    try {
      if (checkConnection(url, usr, pass) < 0)
        return;
      DriverManager.registerDriver(new OracleDriver());
      Properties prop = new Properties();
      prop.put("user", usr);
      prop.put("password", pass);
      prop.put("SetBigStringTryClob", "true");
      connection = DriverManager.getConnection(url, prop);
      open = true;
    } catch (SQLException e) {
      String errorMessage = e.getMessage();
      showError(
          errorMessage
              + "\nPlease check that:"
              + "\n\t-your configuration is correct"
              + "\n\t-the database is not under maintenance");
    } catch (Exception e) {
      showError(e.getMessage());
    }
  }

  /**
    * Checks that the host and port given in the url can be reached 
    * @return 0 if reachable, a negative value otherwise 
    */
  public int checkConnection(String url, String usr, String pass) {
    String host = "";
    int port = -1;
    try {
      int indexOfUrl = url.toUpperCase().indexOf("HOST") + 4;
      host = url.substring(indexOfUrl, url.toUpperCase().indexOf(")", indexOfUrl));
      host = host.replaceAll(" ", "");
      host = host.replaceAll("=", "");

      indexOfUrl = url.toUpperCase().indexOf("PORT") + 4;
      port =
          Integer.parseInt(
              url
                  .substring(
                      indexOfUrl,
                      url.toUpperCase().indexOf(")", indexOfUrl))
                  .replaceAll(" ", "")
                  .replaceAll("=", ""));

      InetSocketAddress sockaddr =
          new InetSocketAddress(InetAddress.getByName(host), port);

      Socket sock = new Socket();

      int timeoutMs = 5000;
      sock.connect(sockaddr, timeoutMs);
      sock.close();

    } catch (UnknownHostException e) {
      showError(
          "Can not find server "
              + e.getMessage()
              + ": please check your configuration and your internet connection.");
      return -1;
    } catch (SocketTimeoutException e) {
      showError(
          "Unable to connect to the port "
              + port
              + " of "
              + host
              + ", please check that:"
              + "\n\t-your firewall configuration is correct"
              + "\n\t-the server is alive ");
      return -2;
    } catch (Exception e) {
      showError(e.getMessage());
      return -3;
    }
    return 0;
  }

  /**
    * Check whether a barcode is in the DB 
    * @param id the barcode as a string 
    * @return bool true if it's in the DB, false otherwise 
    */
  public boolean checkId(String id) {
    String check =
        queryOneWord(
            "select object_id from object_assembly where object_id='"
                + String.valueOf(id).replace("'", "''")
                + "'");
    return !check.equals(EMPTY);
  }

  /**
    * Get the name of the DB 
    * @return dbName the name of the DB 
    */
  public static String getDBName() {
    return dbName;
  }

  /**
    * Check if the last query was successful 
    * @return if the last query was successful 
    */
  public boolean queryOk() {
    return querySucceeded;
  }

  /**
    * Check if the DB is open 
    * @return true if yes 
    */
  public boolean isOpen() {
    return open;
  }

  /**
    * Get the autoCommit state 
    * @return the autoCommit
    */
  public boolean getAutoCommit() {
    return autoCommit;
  }

  /**
    * Sets autoCommit state 
    * @param autoCom the autoCommit
    */
  public void setAutoCommit(boolean autoCom) {
    if (open && autoCommit != autoCom) { // do it only if needed
      try {
        connection.setAutoCommit(autoCommit = autoCom);
      } catch (SQLException e) {
        showError(e.getMessage());
      }
    }
  }

  /** 
    * performs manual commit 
    * @param doCommit true = commit, false = rollback 
    */
  public void commit(boolean doCommit) {
    if (open && !autoCommit) {
      try {
        if (doCommit)
          connection.commit();
        else
          connection.rollback();
      } catch (SQLException e) {
        showError(e.getMessage());
      }
    }
  }
  
  public PreparedStatement prepareStatement(String query)  throws SQLException {
	   return connection.prepareStatement(query);  
  }
  /*
   * Executes INSERT, UPDATE and DELETE instructions from Database
   */
  public boolean executeUpdate(Object callerObject, String query) {

    if (callerObject == null) {
      return false;
    }
    // Check if invokers are inside the allowed classess or plugins.
    Class classCaller = callerObject.getClass();
    while (classCaller.getName().indexOf("$") >= 0)
      classCaller = classCaller.getDeclaringClass();

    String[] allowedPlugins = new String[] { "Connections" };
    Class[] interfacesClass = classCaller.getInterfaces();

    for (int i = 0; i < interfacesClass.length; i++) {
      if (interfacesClass[i]
          .getName()
          .equalsIgnoreCase("solmerio.browser.Common.PluginInterface")) {
        // If target plugin is not in the allowed list
        boolean notAllowed = true;
        for (int j = 0; j < allowedPlugins.length; j++) {
          if (classCaller.getName().equals(allowedPlugins[j])) {
            notAllowed = false;
            break;
          }
        }
        if (notAllowed) {
          return false;
        }
      }
    }
    StopWatch chrono = new StopWatch();
    boolean result = false;
    try {
      chrono.reset();
      chrono.start();
      System.out.println("DBConnection : starting insertion");
      Statement statement = connection.createStatement();
      statement.executeUpdate(query);
      statement.close();
      System.out.println("DBConnection : stopping insertion");
      chrono.stop();
      result = true;
    } catch (SQLException e) {
      chrono.stop();
      System.out.println(
          "Query processed in " + chrono.getElapsedTime() / 1000.0F + " seconds.");
      showError("Query error: maybe bad SQL string?\n" + query);
      showError(e.getMessage());
      syncMessages(false);
    }
    return result;
  }

  /**
    * query to the DB 
    * @param query the query to the DB 
    * @param caption whether to give column names 
    * @return a vector containing all the data (first row: names) 
    */
  private Vector queryRows(String query, boolean caption) {
    Vector results = new Vector();
    StopWatch chrono = new StopWatch();
    try {
      chrono.reset();
      chrono.start();
      Statement statement = connection.createStatement();
      ResultSet resultSet = statement.executeQuery(query);
      if (resultSet == null)
        showError("bad result set");
      else {
        ResultSetMetaData metaData = resultSet.getMetaData();
        int columns = metaData.getColumnCount();
        if (caption) {
          Vector names = new Vector();
          for (int i = 1; i <= columns; i++)
            names.addElement(metaData.getColumnName(i));
          results.addElement(names);
        }

        while (resultSet.next()) {
          Vector row = new Vector();
          for (int i = 1; i <= columns; i++) {
            if (metaData.getColumnTypeName(i).toUpperCase().indexOf("CLOB") >= 0)
              try {
                java.sql.Clob value = resultSet.getClob(i);
                if (value == null) {
                  row.addElement(null);
                  continue;
                }
                Reader clob = value.getCharacterStream();
                StringBuffer box = new StringBuffer();
                int len = 0;
                int maxl = 10;
                char[] fragment = new char[maxl];
                // Read the CLOB into the buffer
                while ((len = clob.read(fragment)) != -1) {
                  box.append(fragment, 0, len);
                }
                clob.close();
                row.addElement(new String(box));
              } catch (Exception ex) {
                showError("Error in retrieving CLOB from Database");
                syncMessages(false);
              }
            else {
              row.addElement(resultSet.getString(i));
            }

          }
          results.addElement(row);
        }
        resultSet.close();
      }
      statement.close();
      chrono.stop();
      System.out.println(
          "Query processed in " + chrono.getElapsedTime() / 1000.0F + " seconds.");
      markQuerySucceeded("Query executed sucessfully (" + results.size() + " entries)");

    } catch (SQLException e) {
      chrono.stop();
      System.out.println(
          "Query processed in " + chrono.getElapsedTime() / 1000.0F + " seconds.");
      showError("Query error: maybe bad SQL string?\n" + query);
      showError(e.getMessage());
      syncMessages(false);

    }
    return results;
  }

  /**
    * query to the DB, values returned as CLOB objects 
    * @param query the query to the DB 
    * @param caption whether to give column names 
    * @return a vector containing all the data (first row: names) 
    */
  private Vector queryClobRows(String query, boolean caption) {
    Vector results = new Vector();
    try {
      Statement statement = connection.createStatement();
      ResultSet resultSet = statement.executeQuery(query);
      if (resultSet == null)
        showError("bad result set");
      else {
        ResultSetMetaData metaData = resultSet.getMetaData();
        int columns = metaData.getColumnCount();
        for (int i = 1; i <= columns; i++)
          System.out.println(
              metaData.getColumnName(i)
                  + " is "
                  + metaData.getColumnTypeName(i));
        if (caption) {
          Vector names = new Vector();
          for (int i = 1; i <= columns; i++)
            names.addElement(metaData.getColumnName(i));
          results.addElement(names);
        }
        while (resultSet.next()) {
          Vector row = new Vector();
          for (int i = 1; i <= columns; i++) {
            row.addElement(resultSet.getClob(i));
          }
          results.addElement(row);
        }
        resultSet.close();
      }
      statement.close();
      markQuerySucceeded("query executed sucessfully (" + results.size() + " entries)");
    } catch (SQLException e) {
      showError("probably bad SQL string: " + query);
      showError(e.getMessage());
    }
    return results;
  }

  /**
    * query to the DB, no names included 
    * @param query the query to the DB 
    * @return a vector containing all the data 
    */
  public Vector query(String query) {
    return queryRows(query, false);
  }

  /**
   * query to the DB, column names included as first row 
   * @param query the query to the DB 
   * @return a vector containing all the data 
   */
  public Vector queryWithNames(String query) {
    return queryRows(query, true);
  }

  /**
    * query to the DB, column names included as first row, values as CLOB objects 
    * @param query the query to the DB 
    * @return a vector containing all the data 
    */
  public Vector queryWithNamesClob(String query) {
    return queryClobRows(query, true);
  }

  /**
    * query to the DB, single value expected 
    * @param query the query to the DB 
    * @return a string containing the value requested 
    */
  public String queryOneWord(String query) {
    String word = "";
    Vector results = queryRows(query, false);
    if (results.size() == 0) return EMPTY;
    Vector row = (Vector) results.elementAt(0);
    if (row == null) return EMPTY;
    if (row.size() == 0) return EMPTY;
    Object object = row.elementAt(0);
    if (object == null) return EMPTY;
    word = object.toString();
    return word;
  }

  /**
    * query to the DB, single column expected 
    * @param query the query to the DB 
    * @return a vector containing the list of values 
    */
  public Vector queryOneColumn(String query) {
    Vector rows = queryRows(query, false);
    Vector column = new Vector();
    for (int i = 0; i < rows.size(); i++) {
      Vector row = (Vector) rows.elementAt(i);
      if (row.size() == 0) System.out.println(EMPTY);
      if (row.size() > 1)
        System.out.println(
            "vector dimension " + row.size() + " > 1, probably due to a bad sql query");
      column.insertElementAt(row.elementAt(0), i);
    }
    return column;
  }
  /**
   * @param table the table name
   * @return one single-element vector per column name
   */
  public Vector queryKeys(String table) {
    Vector results = new Vector();
    String query = "select * from " + table;
    try {
      Statement statement = connection.createStatement();
      ResultSet resultSet = statement.executeQuery(query);
      if (resultSet == null)
        showError("bad result set");
      else {
        ResultSetMetaData metaData = resultSet.getMetaData();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
          String colName = metaData.getColumnName(i);
          Vector temp = new Vector();
          temp.addElement(colName);
          results.addElement(temp);
        }
        resultSet.close();
      }
      statement.close();
      markQuerySucceeded("query executed sucessfully (" + results.size()
              + " entries)");
    } catch (SQLException e) {
      showError("during col-names query on " + table);
      showError(e.getMessage());
    }
    return results;
  }
  /**
   * @param table the table name
   * @return upper-case column names mapped to upper-case column type names
   */
  public HashMap<String,String> queryTypes(String table) {
    String query = "select * from " + table + " where rownum=1";
    HashMap map=new HashMap();
    try {
      Statement statement = connection.createStatement();
      ResultSet resultSet = statement.executeQuery(query);
      if (resultSet == null) {
        showError("bad result set");
      } else {
        ResultSetMetaData metaData = resultSet.getMetaData();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
          map.put(metaData.getColumnName(i).toUpperCase(),metaData.getColumnTypeName(i).toUpperCase());
        }
        resultSet.close();
      }
      statement.close();
    } catch (SQLException e) {
      showError("during DBConnection.queryTypes on " + table);
      showError(e.getMessage());
    }
    return map;
  }

  /**
    * direct use of a DB function 
    * @param callerObject the caller of the method
    * @param par the input string array 
    * @param aFunction the name of the function 
    * @return the result provided by the function 
    */
  public int CallFunction(Object callerObject, String[] par, String aFunction) {
    if (callerObject == null) {
      showError(
          "You can't use CallFunction without passing the caller class.");
    }

    // Check if invokers are inside the allowed classess or plugins.
    String[] allowedPlugins = new String[] { "Connections", "MOD_ID_Change" };
    Class classCaller = callerObject.getClass();
    while (classCaller.getName().indexOf("$") >= 0)
      classCaller = classCaller.getDeclaringClass();
    
    Class[] interfacesClass = classCaller.getInterfaces();

    for (int i = 0; i < interfacesClass.length; i++) {
      if (interfacesClass[i]
          .getName()
          .equalsIgnoreCase("solmerio.browser.Common.PluginInterface")) {
        // If target plugin is not in the allowed list
        boolean notAllowed = true;
        for (int j = 0; j < allowedPlugins.length; j++) {
          if (classCaller.getName().equals(allowedPlugins[j])) {
            notAllowed = false;
            break;
          }
        }
        if (notAllowed) {
          showError(
              "You can't invoke an insertion through"
                  + "\nthe CallFunction method from a plugin."
                  + "\nPlease, review the plugin instructions.");
          return 9988;
        }
      }
    }

    int match = 0;
    String askToOracle = "begin ? :=" + aFunction + " (";
    for (int i = 0; i < par.length - 1; i++) {
      askToOracle = askToOracle + "?,";
    }
    askToOracle = askToOracle + "?); end;";

    try {
      CallableStatement cstmt = connection.prepareCall(askToOracle);
      cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
      for (int i = 0; i < par.length; i++) {
        if ("no_data".equals(par[i])) {
          cstmt.setString(i + 2, String.valueOf(FileTreatment.no_data));
        } else {
          cstmt.setString(i + 2, par[i]);
        }
      }
      cstmt.execute();
      match = cstmt.getInt(1);
      cstmt.close();

    } catch (NumberFormatException e) {
      showError(
          "the function didn't send an integer!!! " + e.toString());
      return 1789;
    } catch (Exception e) {
      String message =
          "fatal error : " + e.getMessage() + "\nMore info :\n --> location : " + aFunction + "\n";

      // parameters are split into lines of at most 80 characters
      for (int i = 0; i < par.length; i++) {
        message = message+" --> parameters : ";
        String locParam = par[i];
        for (int p = 0; p < locParam.length(); p = p + 80) {
          int end = p + 80;
          if (end >= locParam.length())
            end = locParam.length();
          message = message+locParam.substring(p, end)+"\n";
        }
      }
      showError(message);
      match = 1515;
    }
    return (match);
  }

  /**
   * @param val the wait cursor state
   */
  private void syncMessages(boolean val) {
    if (!GlobalSettings.busy)
      GlobalSettings.setWaitCursor(val);
  }

  /**
    * @param errorMessage the error message 
    */
  private void showError(String errorMessage) {
    System.out.println("DB: ERROR: " + errorMessage + ".");
    if (!GlobalSettings.busy)
      JOptionPane.showMessageDialog(
          null,
          new ErrorMessagePanel("DB: ERROR: ", errorMessage),
          "Query error",
          JOptionPane.ERROR_MESSAGE);
    querySucceeded = false;
    GlobalSettings.queryRunning = false;
  }

  /**
    * @param message the success message 
    */
  private void markQuerySucceeded(String message) {
    querySucceeded = true;
  }

  /**
    * @return the list of tables 
    */
  public Vector queryTables() {
    Vector tables = queryRows(ALL_TABLES, false);
    for (int i = 0; i < tables.size(); i++) {
      System.out.println(tables.elementAt(i));
    }
    return tables;
  }

  /**
    * closes the connection 
    */
  public void close() {
    if (open) {
      try {
        connection.close();
        open = false;
      } catch (SQLException e) {
      }
    }
  }

  /**
    * replace the ? with a string 
    * @param queryString the base string 
    * @param param the replacement for ? 
    * @return resultString the string with the parameter inserted 
    */
  public static String fill(String queryString, String param) {
    return fillAll(queryString, new String[] { param });
  }

  public static String fill(
      String queryString,
      String param1,
      String param2) {
    return fillAll(queryString, new String[] { param1, param2 });
  }

  public static String fill(
      String queryString,
      String param1,
      String param2,
      String param3) {
    return fillAll(queryString, new String[] { param1, param2, param3 });
  }

  public static String fill(
      String queryString,
      String param1,
      String param2,
      String param3,
      String param4) {
    return fillAll(
        queryString,
        new String[] { param1, param2, param3, param4 });
  }

  public static String fill(
      String queryString,
      String param1,
      String param2,
      String param3,
      String param4,
      String param5) {
    return fillAll(
        queryString,
        new String[] { param1, param2, param3, param4, param5 });
  }

  /**
   * replaces the ? of the template one after the other; a ? written
   * between quotes gets its parameter as an SQL string literal
   * @param queryString the base string
   * @param params the replacements for the ?
   * @return the string with the parameters inserted
   */
  private static String fillAll(String queryString, String[] params) {
    StringBuffer result = new StringBuffer();
    int from = 0;
    for (int i = 0; i < params.length; i++) {
      int mark = queryString.indexOf('?', from);
      String param = params[i];
      if (mark > 0
          && mark + 1 < queryString.length()
          && queryString.charAt(mark - 1) == '\''
          && queryString.charAt(mark + 1) == '\'') {
        param = String.valueOf(param).replace("'", "''");
      }
      result.append(queryString.substring(from, mark)).append(param);
      from = mark + 1;
    }
    result.append(queryString.substring(from));
    return result.toString();
  }

  /**
   * Error Message Panel
   */
  class ErrorMessagePanel extends JPanel {
    public ErrorMessagePanel(String prefix, String htmlContents) {
      setLayout(new BorderLayout());

      JLabel titleLb = new JLabel(prefix);

      StringBuffer htmlMessage = new StringBuffer();
      String maxLine = "";
      // wrap lines longer than 80 characters at the next space
      while (htmlContents.length() > 0) {
        String line = "";
        int breakAt = htmlContents.indexOf("\n");
        if (breakAt != -1) {
          line = htmlContents.substring(0, breakAt + 1);
          htmlContents = htmlContents.substring(breakAt + 1);
        } else {
          line = htmlContents;
          htmlContents = "";
        }
        while (line.length() > 80) {
          breakAt = line.indexOf(" ", 80);
          if (breakAt == -1) {
            breakAt = 80;
          }
          htmlMessage.append(line.substring(0, (breakAt + 1)) + "\n");
          line = line.substring(breakAt + 1);
        }
        htmlMessage.append(line);
      }

      JTextArea fileLb =
          new JTextArea(htmlMessage.toString(), 5, 50);
      fileLb.setEditable(false);
      fileLb.setBounds(0, 0, 5, 50);
      JScrollPane scroller = new JScrollPane(fileLb);

      add(titleLb, BorderLayout.NORTH);
      add(scroller, BorderLayout.CENTER);
    }
  }
}
