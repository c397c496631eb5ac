/*
 * Writes the parameter file for one operation tree as XML, named after the operation's object id
 * with the suffix .param, in a parameters folder under the working directory. writeFile opens the
 * file, then buildDocument walks the tree recursively through appendOperation, turning composite
 * nodes into nested composite elements and leaf nodes into action elements with input children. An
 * input value written as field@table or field@table#position is resolved by database queries in
 * resolveInputValue. Errors set the shared aborted flag, which makes writeFile delete the file
 * instead of serializing it, and all messages go through say.
 */
package solmerio.tbench.util;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.action.ActionInputDescription;
import solmerio.db.action.ObjectAssembly;
import solmerio.db.action.OutputAction;
import solmerio.db.connect.DBConnection;
import solmerio.swing.ScrollConsole;
import solmerio.tbench.operation.OperationTreeNode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlParameterWriter implements MessageSink {
  /**
   * Object taken from the root operation's action; its id names the file and is used in every
   * reference query.
   */
  private ObjectAssembly currentObject;
  private ActionInputDescription[] actionRecords;
  private ActionInputDescription actionRecord;
  private OutputAction[] actionDescriptors;
  private OutputAction actionDescriptor;
  private int actionCount;
  private Document document;
  /**
   * Opened by openFile and closed in writeFile on both the abort and the success path.
   */
  private FileWriter writer;
  ScrollConsole console = null;
  private OperationTreeNode operation;
  /**
   * Set by appendOperation when an input cannot be written; checked only after the whole document
   * is built.
   */
  private boolean aborted = false;

  public XmlParameterWriter(OperationTreeNode operation, ScrollConsole console) {
    this.operation = operation;
    this.console = console;
    currentObject = (operation.getAction().getObject());
  }

  /**
   * The file is opened and truncated before the document is built, so a failed build still leaves
   * a file on disk until the abort branch deletes it.
   */
  public void writeFile() {
	String paramFileName = currentObject.getObjectId() + ".param";
	// mkdir creates only the last folder, so WORKING_DIR must already exist or openFile fails and
	// the error branch runs.
	File wrkDir = new File(CenterPrefs.WORKING_DIR + File.separator + "parameters");
	if(!wrkDir.exists())
		wrkDir.mkdir();
	if (openFile(CenterPrefs.WORKING_DIR + File.separator + "parameters"+File.separator + paramFileName)) {
      this.buildDocument();
      OutputFormat format = new OutputFormat(this.document);
      format.setIndenting(true);
      try {
        if (aborted) { // an action could not be written: no partial file
          this.writer.close();
          new File(wrkDir, paramFileName).delete();
          this.say("Error: creation of input file '" + paramFileName + "' failed");
          return;
        }
        XMLSerializer serializer = new XMLSerializer(this.writer, format);
        serializer.asDOMSerializer();
        serializer.serialize(this.document);
        this.writer.close();
        this.say("creation of the file '" + paramFileName
            + "' succesfull");
      } catch (IOException ioe) {
        this.say(ioe.getMessage());
      }
    } else {
      this.say("Error: creation of input file '" + paramFileName
          + "' failed");
    }
  }

  /**
   * Returns false rather than throwing, so writeFile can report the failure with the file name.
   */
  private boolean openFile(String filename) {
    try {
      writer = new FileWriter(filename);
      return true;
    } catch (IOException ioe) {
      say("ERROR: " + ioe.getMessage());
      return false;
    }
  }

  /**
   * The root unit element holds one object element with the object id, followed by the operation
   * tree.
   */
  private void buildDocument() {
    document = new DocumentImpl();
    Element unit = document.createElement("unit");
    unit.setAttribute("xmlns:xsi",
        "http://www.w3.org/2001/XMLSchema-instance");
    unit.setAttribute("xsi:noNamespaceSchemaLocation", "SolmeRio.xsd");
    Element biological_object = document.createElement("object");
    biological_object.setAttribute("id",
        String.valueOf(currentObject.getObjectId()));
    unit.appendChild(biological_object);
    appendOperation(operation, unit);
    document.appendChild(unit);
  }

  /**
   * Composite and leaf nodes share the same action_description attributes; only composites recurse
   * and only leaves carry input elements.
   */
  private void appendOperation(OperationTreeNode operationBranch,
      Element parent) {
    if (operationBranch.getAction().getAction().isComposite()) {
      OutputAction action = operationBranch.getAction().getAction();
      ActionInputDescription inputRecord = operationBranch.getAction()
          .getStation();
      Element compositeAction = document.createElement("composite");
      Element actionDescription = document
          .createElement("action_description");
      actionDescription.setAttribute("name", action.getActionName());
      actionDescription.setAttribute("version", action
          .getActionVersion());
      actionDescription.setAttribute("object_name", action
          .getObjectName());
      String objectType = action.getActionType();
      // The literal unknown marks a missing type, and the attribute is left out rather than
      // written with that value.
      if (!objectType.equals("unknown")) {
        actionDescription.setAttribute("object_type", objectType);
      }
      actionDescription.setAttribute("input_id", String
          .valueOf(inputRecord.getInputNumber()));
      // Sequence 0 means the node has no position inside a composite, so position_in_parent is
      // omitted.
      int position = operationBranch.getAction().getSequence();
      if (position != 0) { // if it has a position within a composite
        actionDescription.setAttribute("position_in_parent",
            String.valueOf(position));
      }
      compositeAction.appendChild(actionDescription);
      // Children are appended to the composite in enumeration order, so the file keeps the tree's
      // order.
      Enumeration children = operationBranch.children();
      while (children.hasMoreElements()) {
        appendOperation(
            (OperationTreeNode) children.nextElement(),
            compositeAction);
      }
      parent.appendChild(compositeAction);
    } else {
      OutputAction action = operationBranch.getAction().getAction();
      ActionInputDescription inputRecord = operationBranch.getAction()
          .getStation();
      Element singleAction = document.createElement("action");
      Element actionDescription = document
          .createElement("action_description");
      actionDescription.setAttribute("name", action.getActionName());
      actionDescription.setAttribute("version", action
          .getActionVersion());
      actionDescription.setAttribute("object_name", action
          .getObjectName());
      String objectType = action.getActionType();
      if (!objectType.equals("unknown")) {
        actionDescription.setAttribute("object_type", objectType);
      }
      actionDescription.setAttribute("input_id", String
          .valueOf(inputRecord.getInputNumber()));
      singleAction.appendChild(actionDescription);
      // Input names and values are parallel comma-separated lists, matched by position: names a,b
      // with values 1,x@t_d_o give two inputs.
      String inputs = inputRecord.getFirstValue();
      StringTokenizer vectorDescription = new StringTokenizer(inputs,
          ",");
      String inputValues = inputRecord.getSecondValue();
      StringTokenizer values = new StringTokenizer(inputValues, ",");
      // A count mismatch stops this leaf before any input is added; sibling and parent nodes are
      // still visited, but the abort flag discards the whole file.
      if (vectorDescription.countTokens() != values.countTokens()) {
        say("ERROR : number of input values different in the columns input_description and input_values for action "
                + inputRecord.getActionName());
        say("Aborting");
        aborted = true;
        return;
      }
      while (vectorDescription.hasMoreTokens()) {
        // If either column is just unknown, both lists have one token and the loop consumes them
        // without writing an input.
        if (inputs.equals("unknown") || inputValues.equals("unknown")) {
          vectorDescription.nextToken();
          values.nextToken();
        } else {
          Element input = document.createElement("input");
          input.setAttribute("name", vectorDescription.nextToken()
              .trim());
          String value = values.nextToken().trim();
          System.out.println(value);
          // A value with no @ gives one token and is written as it stands; exactly two tokens mean
          // a reference to another table, and any other count aborts.
          StringTokenizer inputValue = new StringTokenizer(value, "@");
          System.out.println(inputValue.countTokens());
          // then there is a reference e.g. male@male_box#2
          if (inputValue.countTokens() != 1) {
            System.out.println("Parameters found in other table !! ");
            // if there is a syntax error
            if (inputValue.countTokens() != 2) {
              say("I dont understand the syntax of the input description");
              aborted = true;
              return;
            }
            value = resolveInputValue(inputValue);
          }
          input.setAttribute("value", value);
          singleAction.appendChild(input);
        }
      }
      parent.appendChild(singleAction);
    }
  }

  /**
   * Example: weight@tb_data_mouse#2 gives field weight, table tb_data_mouse and position 2;
   * without #, the position defaults to 1.
   */
  private String resolveInputValue(StringTokenizer inputValue) {
    String value = "warning value not found";
    DBConnection connection = DBConnection.getConnection();
    String field = inputValue.nextToken();
    // we extract the reference to the other table
    StringTokenizer reference = new StringTokenizer(inputValue
        .nextToken(), "#");
    String table;
    String posContainer;
    if (reference.countTokens() == 1) {
      table = reference.nextToken();
      posContainer = "1";
    } else if (reference.countTokens() == 2) {
      table = reference.nextToken();
      posContainer = reference.nextToken();
    } else {
      say("ERROR, in the definition of the input value");
      return "ERROR, in the definition of the input value";
    }
    // Field and table may hold only letters, digits, underscore, dollar and dot, and the position
    // only digits, before they go into a query; on failure an error text is returned as the value.
    if (!isIdentifier(field.trim()) || !isIdentifier(table.trim())
        || !isNumber(posContainer.trim())) {
      say("ERROR, in the definition of the input value");
      return "ERROR, in the definition of the input value";
    }
    // we extarct the object from the table name
    StringTokenizer tableNameParts = new StringTokenizer(table, "_");
    // we skip the first two parts of the table name
    tableNameParts.nextToken();
    tableNameParts.nextToken();
    // we get the object
    String object = tableNameParts.nextToken();
    // When the referenced type is the current object's own type, the field is read directly for
    // the current object id.
    if (currentObject.getObjectType().equals(object)) {
      System.out.println("OK ca match l'objet");
      value = connection.queryOneWord("select " + field + " from "
          + table + " where OBJECT_ID='"
          + currentObject.getObjectId() + "' and status='reference'");
      if (value.equals(DBConnection.EMPTY)) {
        say("Warning : no " + field + " found for " + object + " "
            + currentObject.getObjectId() + " in table " + table);
      }
    } else {
      System.out.println("Ca ne match pas l'objet");
      // then we get the object_id
      String objectId = connection
          .queryOneWord("select object_id from object_assembly where container_id='"
              + currentObject.getObjectId()
              + "' and number_in_container="
              + posContainer + " and object='" + object + "'");
      if (objectId.equals(DBConnection.EMPTY))
        say("Warning : the subobject " + object + " at position "
            + posContainer + " in "
            + currentObject.getObjectType() + " "
            + currentObject.getObjectId()
            + " has not been assembled");
      // This query still runs when no sub-object was found, using the EMPTY result as the id.
      value = connection.queryOneWord("select " + field + " from "
          + table + " where OBJECT_ID='" + objectId
          + "' and status='reference'");
      // Only this branch replaces an empty result with NOT FOUND; the direct branch returns EMPTY
      // itself.
      if (value.equals(DBConnection.EMPTY)) {
        value = "NOT FOUND";
        say("Warning : no " + field + " found for " + object + " "
            + currentObject.getObjectId() + " in table " + table);
      }
    }
    return value;
  }

  /**
   * Empty names are rejected; dots are allowed, so schema-qualified names such as db.table pass.
   */
  private static boolean isIdentifier(String name) {
    if (name.length() == 0) {
      return false;
    }
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.')) {
        return false;
      }
    }
    return true;
  }

  /**
   * Accepts only non-empty strings of digits, with no sign or decimal point.
   */
  private static boolean isNumber(String text) {
    if (text.length() == 0) {
      return false;
    }
    for (int i = 0; i < text.length(); i++) {
      if (!Character.isDigit(text.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Messages go to the console when one was given, otherwise to standard output with a different
   * prefix.
   */
  @Override
  public void say(String sentence) {
    if (console == null) {
      System.out.println("XMLWriter " + sentence);
    } else {
      console.print("XMLWriter> " + sentence);
    }
  }
}
