// Stand-in for the JBuilder utility library's StringArrayResourceBundle: a resource bundle whose
// entries are the strings of an array, each found under its position as the key ("0", "1", ...).
package com.borland.jb.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Subclasses fill {@link #strings} in their constructor. The entry at index i is found under the
 * key String.valueOf(i); any other key is not in this bundle (the parent is asked instead).
 */
public abstract class StringArrayResourceBundle extends ResourceBundle {
    protected String[] strings;

    protected Object handleGetObject(String key) {
        if (strings == null || key == null) {
            return null;
        }
        try {
            int index = Integer.parseInt(key);
            // Only the plain form of a position is a key: "1" is, "01" and "+1" are not.
            if (index < 0 || index >= strings.length || !key.equals(String.valueOf(index))) {
                return null;
            }
            return strings[index];
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    public Enumeration<String> getKeys() {
        Vector<String> keys = new Vector<>();
        if (strings != null) {
            for (int i = 0; i < strings.length; i++) {
                keys.add(String.valueOf(i));
            }
        }
        if (parent != null) {
            for (String key : Collections.list(parent.getKeys())) {
                if (!keys.contains(key)) {
                    keys.add(key);
                }
            }
        }
        return keys.elements();
    }
}
