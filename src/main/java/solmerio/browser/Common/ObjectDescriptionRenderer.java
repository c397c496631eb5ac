package solmerio.browser.Common;

import solmerio.db.connect.DBConnection;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Renders each combo item as its text and, while an item is highlighted in the popup, shows that
 * item's description as the list tooltip.
 */
public class ObjectDescriptionRenderer extends BasicComboBoxRenderer
{
    private Hashtable descriptions;

    public ObjectDescriptionRenderer() 
    {
        super();
    }

    
    /*****************************************************************************/
    @Override
 	public Component getListCellRendererComponent( 
        JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
		/* handle background, foregroud, selected, and focus like superclass		*/
		if (isSelected) 
        {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
            // Index -1 is the closed combo's own display, so the tooltip is only changed for popup
            // rows.
            if (-1 < index)
            {
                // Cleared first so an item with no description does not keep the previous item's
                // tooltip.
                list.setToolTipText(null);
                if (descriptions != null) 
                {
                    list.setToolTipText((String)descriptions.get(value.toString()));  
                }
            }
		} 
		else 
        {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
        

		/* set the font														*/
		setFont(list.getFont());
		
		/* set text proper JLabel construction to do actual renderering		*/
		setText((value == null) ? "" : value.toString());
		
		/* return our created label											*/
		return this;
	}    
    
/*
 * This function loads the descriptions in to an internal Hashtable so they
 * can be used as tooltips, given a key string.  Null values arent allowed.
 */
    public void loadDescriptions(String object,String objtype)
    {
        descriptions=null;
        // Both arguments must be non-null; for wildcard or not-found selections descriptions stays
        // null and no tooltips are shown.
        if (object.equals("*") || objtype.equals("*") || objtype.equals("none") 
        || object.equals(DBConnection.EMPTY) || objtype.equals(DBConnection.EMPTY)) return;
        
        descriptions = new Hashtable(); //Clear existing hashtable
        
        // single quotes are doubled so the values stay inside the SQL literals
        String query = "SELECT version,version_description FROM OBJECT_description where object='"+object.replace("'", "''")+"' and type='"+objtype.replace("'", "''")+"'";
        Vector description = DBConnection.getConnection().query(query);
        if (description!=null && description.size()>0)
        {
            for(int i=0,length=description.size();i<length;i++)
            {
                Vector details = (Vector)description.elementAt(i);
                // Each row holds version then description; a repeated version keeps the last
                // description read.
                descriptions.put(details.elementAt(0).toString(),details.elementAt(1).toString());
            }
        }
    }
}
