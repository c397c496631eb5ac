/*
 * Converts a sectioned plain-text description of one composite action into XML, entirely from the
 * constructor: it opens both files, parses the text into fields, builds and serializes a DOM, then
 * closes the files. The text holds a [HEADER] line and the object id, a [COMPOSITE] block, an
 * [ACTIONS] list, then [INPUT] and [RESULTS] lines up to [END]. readFile fills objectId,
 * composite, actions, inputs and results, which writeXml reads back in the same action order.
 * Blank lines are skipped everywhere and every line is trimmed.
 */
package solmerio.tbench.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TBXMLconverter implements MessageSink {
  String oldFileName;

  String newFileName;

  private BufferedReader reader;

  private FileWriter writer;

  int actionCount = 0;

  /**
   * Maps a table number from the file (0 to 99) to the index of its action in actions, since input
   * and result lines name actions by table number.
   */
  int[] tableToAction = new int[100];

  private String objectId;

  private ActionDescriptor composite;

  /**
   * Filled in file order up to actionCount; at most 100 actions fit.
   */
  private ActionDescriptor[] actions = new ActionDescriptor[100];

  /**
   * inputs[a][0] holds the names and inputs[a][1] the values for action a as parallel lists;
   * results uses the same layout.
   */
  private Vector[][] inputs;

  private Vector[][] results;

  public TBXMLconverter(String o, String n) {
    this.oldFileName = o;
    this.newFileName = n;
    this.openOldFile(o);
    this.openNewFile(n);
    this.readFile();
    this.writeXml();
    try {
      reader.close();
      writer.close();
    } catch (Exception e) {
    }
  }

  private boolean openNewFile(String fileName) {
    try {
      writer = new FileWriter(fileName);
      return true;
    } catch (IOException ioe) {
      this.say("ERROR in opening new file : " + ioe.getMessage());
      return false;
    }
  }

  private boolean openOldFile(String fileName) {
    try {
      reader = new BufferedReader(new FileReader(fileName));
      return true;
    } catch (IOException ioe) {
      this.say("ERROR in opening old file : " + ioe.getMessage());
      return false;
    }
  }

  private void readFile() {
    this.say("Reading data from file '" + this.oldFileName + "'");
    new String();
    new String();
    // The next non-blank line after the header supplies the object id as its second field.
    if (!readLine().startsWith("[HEADER]")) {
      this.say("ERROR during read : wrong header.");
      return;
    }
    this.objectId = this.readToken(2);
    this.expectLine("[COMPOSITE]");
    // The composite descriptor is built from five consecutive lines, each contributing its second
    // field.
    this.composite = new ActionDescriptor(readToken(2),
        readToken(2), readToken(2), readToken(2), readToken(
            2));
    this.expectLine("[ACTIONS]");
    String line;
    // Each action starts with a line whose second field is its table number, followed by five
    // lines whose second fields form its descriptor, so one action spans six lines.
    while (!(line = this.readLine()).startsWith("[INPUT]")) {
      int index = Integer.parseInt(this.getToken(line, 2));
      // A number outside 0..99 would index past tableToAction, so reading stops here and the rest
      // of the file is not parsed.
      if (index < 0 || index >= 100) {
        this.say("ERROR: table_number out of range.");
        return;
      }
      this.tableToAction[index] = this.actionCount;
      this.actions[this.actionCount++] = new ActionDescriptor(
          readToken(2), readToken(2), readToken(2), readToken(
              2), readToken(2));
    }
    // read input fields
    this.inputs = new Vector[this.actionCount][2];
    for (int i = 0; i < this.actionCount; i++) {
      this.inputs[i][0] = new Vector();
      this.inputs[i][1] = new Vector();
    }
    while (!(line = this.readLine()).startsWith("[RESULTS]")) {
      String index = this.getToken(line, 1);
      // A "*" in the first field applies the line to every action; otherwise the first field is a
      // table number looked up in tableToAction, the second field is the name and the rest of the
      // line the value.
      int aIndex = (index.equals("*")) ? -1 : Integer.parseInt(index);
      if (aIndex >= 0) {
        this.inputs[this.tableToAction[aIndex]][0].addElement(this
            .getToken(line, 2));
        this.inputs[this.tableToAction[aIndex]][1].addElement(this
            .getToken(line, 3));
      } else {
        for (int i = 0; i < this.actionCount; i++) {
          this.inputs[i][0].addElement(this.getToken(line, 2));
          this.inputs[i][1].addElement(this.getToken(line, 3));
        }
      }
    }
    // read result fields
    this.results = new Vector[this.actionCount][2];
    for (int i = 0; i < this.actionCount; i++) {
      this.results[i][0] = new Vector();
      this.results[i][1] = new Vector();
    }
    int lcount = 0;
    // Result lines follow the same rules as input lines and end at [END].
    while (!(line = this.readLine()).startsWith("[END]")) {
      String index = this.getToken(line, 1);
      int aIndex = (index.equals("*")) ? -1 : Integer.parseInt(index);
      if (aIndex >= 0) {
        this.results[this.tableToAction[aIndex]][0].addElement(this
            .getToken(line, 2));
        this.results[this.tableToAction[aIndex]][1].addElement(this
            .getToken(line, 3));
      } else {
        for (int i = 0; i < this.actionCount; i++) {
          this.results[i][0].addElement(this.getToken(line, 2));
          this.results[i][1].addElement(this.getToken(line, 3));
        }
      }
    }
  }

  /**
   * Every section reader goes through this method, so blank lines may appear anywhere in the file.
   */
  private String readLine() {
    String line = null;
    do {
      try {
        line = this.reader.readLine();
      } catch (IOException ioe) {
        this.say(ioe.getMessage());
      }
    } while (line.trim().equals(""));
    return line.trim();
  }

  /**
   * Returns the field specified by the second argument in the line given as
   * first argument. From left to right the fields are numbered 1,2,3 and are
   * separated by spaces. The third field is everything following the second
   * one; when it starts with '<' it is cut to at most 19 characters after it,
   * and when it is empty it becomes "null".
   */

  private String getToken(String line, int fieldIndex) {
    StringTokenizer analyze = new StringTokenizer(line);
    new String();
    String field = analyze.nextToken();
    if (fieldIndex == 1) {
      return field.trim();
    }
    field = analyze.nextToken();
    if (fieldIndex == 2) {
      return field.trim();
    }
    // Finds a field always as the one at position 3.
    String tmp = "";
    while (analyze.hasMoreTokens()) {
      field = analyze.nextToken();
      // Tokens after the second are rejoined with single spaces, so runs of spaces inside the
      // value collapse to one.
      tmp += field + " ";
    }
    if (tmp.startsWith("<")) {
      // For "<abcdefghijklmnopqrstuvwxyz " this keeps characters 1 through 19, giving
      // "abcdefghijklmnopqrs".
      tmp = tmp.substring(1, Math.min(20, tmp.length()));
    } else if (tmp.trim().equals("")) {
      tmp = "null";
    }
    if (fieldIndex == 3) {
      return tmp.trim();
    }
    // Reached for any fieldIndex other than 1, 2 or 3.
    this.say("ERROR : Attempts to read bad token");
    return "ERROR";
  }

  private String readToken(int fieldIndex) {
    String line = this.readLine();
    return this.getToken(line, fieldIndex);
  }

  /**
   * Lines before the one exactly equal to text are read and discarded.
   */
  private void expectLine(String text) {
    String line;
    while (!(line = this.readLine()).equals(text)) {
    }
  }

  /**
   * Returns true only for non-empty text that Double.valueOf rejects: "3.5" gives false, "abc"
   * true and "" false.
   */
  private boolean isNotNumber(String value) {
    boolean status = false;
    if (value.length() < 1) {
      return false;
    }
    try {
      Double.valueOf(value);
    } catch (NumberFormatException nfe) {
      status = true;
    }
    return status;
  }

  /**
   * Builds DBFile, then unit, then object carrying the id, then a composite element holding the
   * composite's action_description and one action element per parsed action; each action holds its
   * own description, then its input pairs, then its result pairs.
   */
  private void writeXml() {
    // create the DOM
    Document doc = new DocumentImpl();
    Element DBFile = doc.createElement("DBFile");
    DBFile
        .setAttribute("xmlns:xsi",
            "http://www.w3.org/2001/XMLSchema-instance");
    DBFile.setAttribute("xsi:noNamespaceSchemaLocation", "SolmeRio.xsd");
    Element unit = doc.createElement("unit");
    DBFile.appendChild(unit);
    Element bio_object = doc.createElement("object");
    bio_object.setAttribute("id", this.objectId);
    unit.appendChild(bio_object);
    Element compAction = doc.createElement("composite");
    Element descr = doc.createElement("action_description");
    descr.setAttribute("name", this.composite.action);
    descr.setAttribute("version", this.composite.version);
    descr.setAttribute("object_name", this.composite.object);
    String center = this.composite.type;
    // A type of "*" leaves object_type off the description.
    if (!center.equals("*")) {
      descr.setAttribute("object_type", center);
    }
    descr.setAttribute("input_id", this.composite.qualifier);
    compAction.appendChild(descr);
    for (int j = 0; j < this.actionCount; j++) {
      Element subAction = doc.createElement("action");
      Element subDescr = doc.createElement("action_description");
      subDescr.setAttribute("name", this.actions[j].action);
      subDescr.setAttribute("version", this.actions[j].version);
      subDescr.setAttribute("object_name", this.actions[j].object);
      center = this.actions[j].type;
      if (!center.equals("*")) {
        subDescr.setAttribute("object_type", center);
      }
      subDescr.setAttribute("input_id", this.actions[j].qualifier);
      subAction.appendChild(subDescr);
      for (int i = 0; i < this.inputs[j][0].size(); i++) {
        Element input = doc.createElement("input");
        input.setAttribute("name", (String) this.inputs[j][0]
            .elementAt(i));
        input.setAttribute("value", (String) this.inputs[j][1]
            .elementAt(i));
        subAction.appendChild(input);
      }
      for (int i = 0; i < this.results[j][0].size(); i++) {
        Element result = doc.createElement("result");
        result.setAttribute("name", (String) this.results[j][0]
            .elementAt(i));
        result.setAttribute("value", (String) this.results[j][1]
            .elementAt(i));
        subAction.appendChild(result);
      }
      compAction.appendChild(subAction);
    }
    unit.appendChild(compAction);
    doc.appendChild(DBFile);
    // output DOM
    OutputFormat outFormatter = new OutputFormat(doc);
    outFormatter.setIndenting(true);
    try {
      XMLSerializer serializer = new XMLSerializer(this.writer, outFormatter);
      serializer.asDOMSerializer();
      serializer.serialize(doc);
      // Closing flushes the serialized XML into the new file.
      this.writer.close();
      this.say("creation of the file '" + this.newFileName
          + "' succesfull");
    } catch (IOException ioe) {
      this.say(ioe.getMessage());
    }
  }

  @Override
  public void say(String sentence) {
    System.out.println(sentence);
  }

  public void printContents() {
    System.out.println("ObID : " + this.objectId);
    System.out.println("number of actions : " + this.actionCount);
    System.out.println("composite : " + this.composite);
    for (int i = 0; i < this.actionCount; i++) {
      System.out.println("action" + i + " : " + this.actions[i]);
      for (int j = 0; j < this.inputs[i][0].size(); j++) {
        System.out.println("input : " + (String) this.inputs[i][0]
            .elementAt(j));
        System.out.println("input : " + (String) this.inputs[i][1]
            .elementAt(j));
      }
      for (int j = 0; j < this.results[i][0].size(); j++) {
        System.out.println("result : " + (String) this.results[i][0]
            .elementAt(j));
        System.out.println("result : " + (String) this.results[i][1]
            .elementAt(j));
      }
      System.out.println();
    }
  }

  /**
   * Expects the input and output file names; the whole conversion runs inside the constructor.
   */
  public static void main(String[] arg) {
    if (arg.length == 2) {
      String in = arg[0];
      String out = arg[1];
      new TBXMLconverter(in, out);
    } else {
      System.out.println("Usage : java TBresultParser oldfile newfile");
    }
  }
}
