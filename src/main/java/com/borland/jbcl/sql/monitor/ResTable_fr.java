/*
 * French labels for the JDBC monitor dialog, stored as a positional array in the inherited strings
 * field.
 */
package com.borland.jbcl.sql.monitor;

import com.borland.jb.util.StringArrayResourceBundle;

public class ResTable_fr extends StringArrayResourceBundle
{

  public ResTable_fr() {
    // Each menu item's text is followed by a one-letter access-key entry. Changing either one
    // means editing that pair in place, so no slot shifts.
    strings = new String[] {
                            "Activer la sortie historique", //enablehistoryoutputitem
                            "A", //enablehistoryoutputitem_accesskey
                            "Enregistrer", //writetofileitem
                            "E", //writetofileitem_accesskey
                            "Effacer l'historique", //cleartextitem
                            "f", //cleartextitem_accesskey
                            "Enregistrement de la sortie dans un fichier", //writetofileitem_toolTip
                            "Dialogue de surveillance JDBC" //title
    };
  }

}
