/*
 * Offers three linked combo boxes for choosing an object, its type and a version, each able to
 * hold "*" for all. Picking an object reloads the types for that object and the version
 * descriptions for all types. Picking a type reloads the versions found in history for that object
 * and type. The type box is editable and shows entries as "type (description)"; GetTypeSelection
 * reads its editor text and strips the description back off.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.ComboItemRenderer;
import solmerio.browser.Common.DbComboBox;
import solmerio.browser.Common.DescriptionRenderer;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.ObjectDescriptionRenderer;
import solmerio.db.connect.DBConnection;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class QCSelectObjects extends JPanel implements ActionListener
{
    FlowLayout flowLayout = new FlowLayout();
    private boolean flag = false;
    DbComboBox objectBox = new DbComboBox("Choose an Object");
    DbComboBox versionBox = new DbComboBox("Choose a Version");
    /**
     * The extra constructor argument here is passed through to DbComboBox without further use in
     * this class.
     */
    DbComboBox typeBox = new DbComboBox("Choose a Type", 70);
    JLabel objectLabel = new JLabel("Object:");
    JLabel typeLabel = new JLabel("Type:");
    JLabel versionLabel = new JLabel("Version:");
    private ComboItemRenderer typeRenderer = new ComboItemRenderer();
    private DescriptionRenderer objectRenderer = new DescriptionRenderer();
    private ObjectDescriptionRenderer versionRenderer = new ObjectDescriptionRenderer();
    
    public String GetObjectSelection()
    {
        return (String) objectBox.getSelectedItem();
    }
    
    /**
     * The text comes from the editor, not the selected item, so typed text is returned too.
     */
    public String GetTypeSelection()
    {
        return stripDescription((((JTextField)typeBox.getEditor()
            .getEditorComponent())).getText());
    }
    
    public String GetVersionSelection()
    {
        return (String) versionBox.getSelectedItem();
    }
    
    private String stripDescription(String str)
    {
        if (str == null) return null;
        if (str.indexOf("(") > -1) //the comment is in the form "type (description)"
            return str.substring(0, str.indexOf("(") - 1); //need to ignore the space before (
        else
            return str;
    }

    /**
     * Method actionPerformed.
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
        handleEvent(e);
    }

    public QCSelectObjects()
    {
        try
        {
            initComponents();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public QCSelectObjects(boolean flag)
    {
        this.flag = flag;
        try
        {
            initComponents();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    void initComponents() throws Exception
    {
        setLayout(flowLayout);
        typeBox.setEditable(true);
        add(objectLabel, null);
        add(objectBox, null);
        add(typeLabel, null);
        add(typeBox, null);
        add(versionLabel, null);
        add(versionBox, null);
        objectBox.setRenderer(objectRenderer);
        typeBox.setRenderer(typeRenderer);
        versionBox.setRenderer(versionRenderer);
        // Listeners are registered before the default selections are set. Setting a selection on a
        // combo box can fire its action, so the defaults may cascade into loading types and
        // versions through handleEvent.
        objectBox.addActionListener(this);
        typeBox.addActionListener(this);
        versionBox.addActionListener(this);
        objectBox.loadQueryWithPrefix("*", 
          "select object from object_description group by object order by object");
        objectBox.setSelectedItem(GlobalSettings.defaultObject);
        // The default type is expanded to the same "type (description)" form the type box shows.
        typeBox.setSelectedItem(getCompleteType(GlobalSettings.defaultObject, GlobalSettings.defaultObjectType));
        versionBox.setSelectedItem(GlobalSettings.defaultVersion);
    }

    public String getCompleteType(String object, String type)
    {
        // "*" is returned unchanged. Any other type is looked up in object_description and joined
        // with its description, e.g. type A with description front gives "A (front)", the form
        // stripDescription reverses.
        if (type.equals("*"))
            return "*";
        DBConnection conn = DBConnection.getConnection();
        String des = conn.queryOneWord("select type_description from object_description where object='" 
            + escapeQuotes(object) + "' and type='" + escapeQuotes(type) + "'");
        return type + " (" + des + ")";
    }

    // doubles single quotes so the value can be put into an SQL string literal
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
    
    private void handleEvent(ActionEvent e)
    {
        Object source = e.getSource();
        // Both selections are read before knowing which box fired, so a type event uses the object
        // currently chosen.
        String obj = GetObjectSelection();
        //we use just the first part of results ID(the second is the description)
        String type = GetTypeSelection();
        // Each branch runs only when its source box reports isReady, which gates reloads while a
        // box is not ready.
        if (source == objectBox && objectBox.isReady())
        {
            loadTypes(obj);//load with all the options (including * for all types)    
            versionRenderer.loadDescriptions(obj, "*");
        }
        else if (source == typeBox && typeBox.isReady()) 
        {
             loadVersions(obj, type);
             versionRenderer.loadDescriptions(obj, type);
        }
    }

    
    private void loadTypes(String obj) 
    {
        String query;
        
        // With "*" or an empty object the box gets no rows from the query, leaving only the
        // leading items "*" and "none".
        if (obj.equals("*")||obj.equals(DBConnection.EMPTY)) //query that returns no rows
            query = "SELECT type FROM object_assembly o WHERE object_id IS NULL";
        else
            query = "SELECT distinct OD.type, OD.type_description FROM object_description OD WHERE OD.object = '" + escapeQuotes(obj) + "' order by OD.type";
        
        typeBox.loadLabeledQueryWithPrefix("*", "none", query, false);
        typeBox.notifyListeners();
    }
    
    private void loadVersions(String obj, String type)
    { 
        String query;
        
        // Versions are listed only for one concrete object and type; "*" for either one, or an
        // empty object, gives no version rows. The LIKE comparisons take the escaped values as
        // patterns, and GROUP BY leaves each version once, in order.
        if (obj.equals("*") || obj.equals(DBConnection.EMPTY) || type.equals("*"))
            query = "SELECT type FROM object_assembly o WHERE object_id IS NULL";
        else
            query = "SELECT version FROM history h , object_assembly o WHERE h.object_id = o.object_id AND object LIKE '" 
                + escapeQuotes(obj) + "' AND type LIKE '" + escapeQuotes(type) + "' GROUP BY version order by version";
        
        versionBox.loadQueryWithLeadingItems("*", "none", query);
        versionBox.notifyListeners();
    }
}
