/*
 * Turns a result XML file into a flat list of CompositeAction objects. read parses the file,
 * validating it when the schema is found, then walks each unit: readUnit takes the object id,
 * readComposite recurses through nested composites and collects one ObjectVersion and one input id
 * per level, and readAction builds a CompositeAction from that chain, its own description and its
 * result literals. All messages go through say. read must run before getActions, which returns
 * only what the last read collected.
 */
package solmerio.tbench.util;

import solmerio.db.action.ObjectVersion;
import solmerio.swing.ScrollConsole;

import java.io.File;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Reads a DBFile result file (as TBXMLconverter, RepairPanel and SpecialResultsPanel write it) into
 * one CompositeAction per action element.
 *
 * A unit names the object; its composite elements nest down to the actions. The composites around
 * an action are its parts, outermost first, the action itself is the base. Each level is named by
 * its action_description: name, version, object_name, object_type (the TYPE, absent for none) and
 * position_in_parent (the number in the container, taken as the revision). The input_id of each
 * composite level goes to the part's input id, the input_id of the action and its results become
 * the fields of the action, with the values written as SQL literals. The inputs are the parameter
 * set that input_id names; they are not read.
 */
public class XmlFile implements MessageSink {
  /**
   * Resolved from the root of the classpath; when it is absent the file is parsed without
   * validation.
   */
  private static final String SCHEMA = "SolmeRio.xsd";

  /**
   * toLiteral also uses its length as a gate, so only 19-character values are tried as dates.
   */
  private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

  private String fileName;

  private ScrollConsole console = null;

  /**
   * CompositeAction objects in document order, filled by readAction and emptied at the start of
   * each read.
   */
  private Vector actions = new Vector();

  public XmlFile(String path, ScrollConsole console) {
    this.fileName = path;
    this.console = console;
  }

  /**
   * Parses the file, checked against SolmeRio.xsd; the errors found are reported and what could be
   * read is kept. A file that cannot be parsed gives no action.
   */
  public void read() {
    // Clearing first keeps a second read from appending to the actions of the first.
    actions.clear();
    Document document;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // The leading slash starts the lookup at the classpath root, not in this class's package.
      URL schema = XmlFile.class.getResource("/" + SCHEMA);
      if (schema != null) {
        factory.setSchema(SchemaFactory.newInstance(
            XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schema));
      } else {
        say("WARNING : " + SCHEMA + " not found, " + fileName + " is read unchecked");
      }
      DocumentBuilder builder = factory.newDocumentBuilder();
      // Warnings and validation errors are only reported, so parsing goes on and a file that
      // breaks the schema still yields its actions; fatal errors are rethrown and end in the catch
      // below.
      builder.setErrorHandler(new ErrorHandler() {
        public void warning(SAXParseException e) {
          say("WARNING in " + fileName + " line " + e.getLineNumber() + " : " + e.getMessage());
        }

        public void error(SAXParseException e) {
          say("ERROR in " + fileName + " line " + e.getLineNumber() + " : " + e.getMessage());
        }

        public void fatalError(SAXParseException e) throws SAXParseException {
          throw e;
        }
      });
      document = builder.parse(new File(fileName));
    } catch (Exception e) {
      // Catches parser setup, schema loading and fatal parse failures alike; actions stays empty
      // because it was cleared above.
      say("ERROR : " + fileName + " can not be read : " + e.getMessage());
      return;
    }
    Element root = document.getDocumentElement();
    // The root may itself be a unit or hold units as direct children; units nested deeper are not
    // read.
    if (root.getTagName().equals("unit")) {
      readUnit(root);
    } else {
      Element[] units = childElements(root, "unit");
      for (int i = 0; i < units.length; i++) {
        readUnit(units[i]);
      }
    }
  }

  public CompositeAction[] getActions() {
    CompositeAction[] result = new CompositeAction[actions.size()];
    actions.copyInto(result);
    return result;
  }

  private void readUnit(Element unit) {
    // Only the id of the first object element is used; a missing id attribute gives "", since DOM
    // getAttribute returns an empty string for it.
    Element[] objects = childElements(unit, "object");
    if (objects.length == 0) {
      say("ERROR : no object in a unit of " + fileName);
      return;
    }
    String objectId = objects[0].getAttribute("id");
    // Only composites directly under the unit start a chain, each with empty level lists; action
    // elements directly under the unit are not read.
    Element[] composites = childElements(unit, "composite");
    for (int i = 0; i < composites.length; i++) {
      readComposite(objectId, composites[i], new Vector(), new Vector());
    }
  }

  /**
   * Adds the level of this composite to the given ones and reads what it holds.
   */
  private void readComposite(String objectId, Element composite, Vector levels,
      Vector levelInputs) {
    Element[] descriptions = childElements(composite, "action_description");
    if (descriptions.length == 0) {
      say("ERROR : composite without action_description in " + fileName);
      return;
    }
    // Copies are extended so sibling composites do not see each other's levels: for a composite C1
    // holding C2 and action A, A gets the chain [C1], not [C1, C2].
    levels = new Vector(levels);
    levelInputs = new Vector(levelInputs);
    // Only the first action_description names the level; both vectors grow in step, so index i of
    // each describes the same level.
    levels.addElement(toVersion(descriptions[0]));
    levelInputs.addElement(inputId(descriptions[0]));

    NodeList children = composite.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE) continue;
      if (child.getNodeName().equals("composite")) {
        readComposite(objectId, (Element) child, levels, levelInputs);
      } else if (child.getNodeName().equals("action")) {
        readAction(objectId, (Element) child, levels, levelInputs);
      }
    }
  }

  private void readAction(String objectId, Element action, Vector levels, Vector levelInputs) {
    Element[] descriptions = childElements(action, "action_description");
    if (descriptions.length == 0) {
      say("ERROR : action without action_description in " + fileName);
      return;
    }
    // The action's own description becomes the base and is not added to the levels.
    ObjectVersion base = toVersion(descriptions[0]);
    StringBuffer names = new StringBuffer();
    StringBuffer values = new StringBuffer();
    // A present but empty input_id still gives a column, whose value becomes the literal null.
    if (descriptions[0].hasAttribute("input_id")) {
      names.append("input_id");
      values.append(toLiteral(descriptions[0].getAttribute("input_id")));
    }
    Element[] results = childElements(action, "result");
    for (int i = 0; i < results.length; i++) {
      // A comma goes in only after the first column, keeping names and values parallel; for
      // input_id="7" and results a=1, b=x they become "input_id,a,b" and "7,1,'x'".
      if (names.length() > 0) {
        names.append(",");
        values.append(",");
      }
      names.append(results[i].getAttribute("name"));
      values.append(toLiteral(results[i].getAttribute("value")));
    }

    ObjectVersion[] parts = new ObjectVersion[levels.size()];
    levels.copyInto(parts);
    String[] inputIds = new String[levelInputs.size()];
    levelInputs.copyInto(inputIds);
    // positions[i] is the revision of parts[i], the value given as position_in_parent.
    int[] positions = new int[parts.length];
    for (int i = 0; i < parts.length; i++) {
      positions[i] = parts[i].getRevision();
    }
    CompositeAction composite = new CompositeAction(objectId, base, names.toString(),
        values.toString(), parts, positions, isExact(parts, base));
    // Input ids follow the order of parts; a level with a blank input_id carries the text "null".
    composite.setInputIds(inputIds);
    actions.addElement(composite);
  }

  /**
   * The chain is exact when each level whose object differs from the one of the level above says
   * where it sits in that object (position_in_parent).
   */
  private static boolean isExact(ObjectVersion[] parts, ObjectVersion base) {
    // Each level is compared with the one above it, and the base with the innermost part; with no
    // parts the loop never runs and the chain counts as exact. Example: parts A (object X) and B
    // (object Y, revision 0) give false at i = 1.
    for (int i = 1; i <= parts.length; i++) {
      ObjectVersion level = (i == parts.length) ? base : parts[i];
      if (!level.getObjectCenter().equals(parts[i - 1].getObjectCenter())
          && level.getRevision() == 0) {
        return false;
      }
    }
    return true;
  }

  private static ObjectVersion toVersion(Element description) {
    return new ObjectVersion(description.getAttribute("name"),
        description.getAttribute("version"), description.getAttribute("object_name"),
        description.getAttribute("object_type"), description.getAttribute("position_in_parent"));
  }

  private static String inputId(Element description) {
    String id = description.getAttribute("input_id");
    // A blank id becomes the text "null", the same literal toLiteral gives for a missing value.
    return id.trim().equals("") ? "null" : id.trim();
  }

  /**
   * Numbers stay as they are, "null" or nothing is null, a date (yyyy-MM-dd HH:mm:ss) becomes a
   * to_date, anything else is quoted.
   */
  private static String toLiteral(String value) {
    String v = value.trim();
    // Empty text and null in any letter case map to the SQL null keyword.
    if (v.equals("") || v.equalsIgnoreCase("null")) return "null";
    // Signed integers, decimals with or without leading digits, and exponents pass unquoted: "12",
    // "-.5", "3." and "1e5" all match.
    if (v.matches("[-+]?([0-9]+\\.?[0-9]*|\\.[0-9]+)([eE][-+]?[0-9]+)?")) return v;
    if (v.length() == DATE_PATTERN.length()) {
      SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
      // Non-lenient parsing rejects impossible dates such as 2023-02-30 10:00:00, which fall
      // through to quoting; a valid 2024-01-31 10:00:00 becomes a to_date call.
      format.setLenient(false);
      try {
        format.parse(v);
        return "to_date('" + v + "','YYYY-MM-DD HH24:MI:SS')";
      } catch (ParseException e) {
      }
    }
    return "'" + v + "'";
  }

  private static Element[] childElements(Element parent, String name) {
    // Only direct children are collected, in document order; deeper descendants with the same name
    // are skipped.
    Vector found = new Vector();
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
        found.addElement(child);
      }
    }
    Element[] result = new Element[found.size()];
    found.copyInto(result);
    return result;
  }

  @Override
  public void say(String s) {
    // Every message gets the prefix "XmlFile> " and goes to the console when one was given, to
    // standard output otherwise.
    if (console == null) {
      System.out.println("XmlFile> " + s);
    } else {
      console.print("XmlFile> " + s);
    }
  }
}
