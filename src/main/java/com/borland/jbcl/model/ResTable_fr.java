/*
 * French texts for the model package, held in a positional array like its sibling bundles. The
 * first entries are SQL keyword fragments and option tokens that keep their surrounding spaces and
 * parentheses, so they can be joined directly into statements. The rest are tree-node and model
 * error messages.
 */
package com.borland.jbcl.model;

import com.borland.jb.util.StringArrayResourceBundle;

public class ResTable_fr extends StringArrayResourceBundle {
  public ResTable_fr() {
    // In java.text.MessageFormat syntax, {n} marks an argument and '' yields one apostrophe. The
    // entries with placeholders double their apostrophes, while model_not_set, which has none,
    // uses a single one.
    strings = new String[] {
      "DELETE FROM ", //sql_delete_from
      "INSERT INTO ", //sql_insert_into
      ") VALUES (", //sql_values
      ":Partial", //sql_partial
      ":Next", //sql_next
      ":Prior", //sql_prior
      ":CaseInsensitive", //sql_case_insensitive
      ":Closest", //sql_closest
      ":First", //sql_first
      ":Last", //sql_last
      ":Fast", //sql_fast
      " WHERE ", //sql_where
      "UNKNOWN", //sql_unknown
      "SELECT ", //sql_select
      " AS ", //sql_as
      "Impossible d''ajouter {0} à {1} : c''est déjà un enfant de {2}", //add_child
      "Circularité de l''arborescence dans les enfants de {0} après {1}", //create_info
      "Le noeud de l''arborescence {0} contient déjà l''enfant {1}", //insert_child
      "Le noeud de l''arborescence {0} est déjà un enfant de {1}", //insert_child_2
      "Le noeud de l''arborescence {0} contient {1} qui a (ont) les mêmes parents", //insert_in_same_tree
      "Le noeud de l''arborescence {0} n''est pas un enfant de {1}", //remove_child
      "Le noeud de l''arborescence {0} n''est pas lié au parent {1}", //remove_child_2
      "Ce modèle ne supporte par de taille variable", //row_height_is_variable
      "Ce modèle ne supporte par les lignes variables", //row_height_is_fixed
      "Ce modèle ne supporte par les colonnes variables", //column_width_is_variable
      "Erreur", //title
      "Un modèle doit être défini avant d'appeler cette méthode" //model_not_set
    };
  }

}
