/*
 * Supplies two French labels by position through the strings array that StringArrayResourceBundle
 * provides.
 */
package com.borland.jbcl.util;

import com.borland.jb.util.StringArrayResourceBundle;

public class ResTable_fr extends StringArrayResourceBundle {

  public ResTable_fr() {
    strings = new String [] {
        /* 0 */      "Apparence actuelle",
        /* 1 */      "Composant racine",
        };
  }
}
