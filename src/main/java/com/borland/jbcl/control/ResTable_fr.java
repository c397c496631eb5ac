/*
 * French texts for the control package. The constructor fills the inherited strings array with
 * button captions, navigation-bar labels, color-dialog labels, column-header menu items, error
 * messages and property descriptions. The array has no keys, so each text is known only by its
 * slot, and the trailing comments name the entry each slot holds. Entries containing {0} or {1}
 * are patterns whose numbered placeholders are filled with the caller's arguments.
 */
package com.borland.jbcl.control;

import com.borland.jb.util.StringArrayResourceBundle;

/**
 * Subclasses StringArrayResourceBundle and adds only a constructor. The _fr suffix on a class name
 * shared with the same package matches the locale-suffix naming used by java.util.ResourceBundle.
 */
public class ResTable_fr extends StringArrayResourceBundle
{

  /**
   * All of the class's work happens here. The only state is the inherited strings field, so any
   * read of a text depends on this assignment having run.
   */
  public ResTable_fr() {
    // Order is the contract. "OK" is at index 0, button_yes at 1 and button_yes_accesskey at 2;
    // removing "OK" would move "Oui" to index 0 and misalign every later text. Repeated texts such
    // as "Suivant", "Image" and "Nom de l'image" fill distinct slots, and each one must stay.
    // Entries without a trailing comment still hold a position. The illegal_property message is
    // three literals joined with +, which the compiler folds into one constant, so it is a single
    // element.
    strings = new String[] {
                            "OK", //button_ok
                            "Oui", //button_yes
                            "Oui", //button_yes_accesskey
                            "Non", //button_no
                            "Non", //button_no_accesskey
                            "Annuler", //button_cancel
                            "Annuler", //button_cancel_accesskey
                            "Aide", //button_help
                            "Appliquer", //button_apply
                            "Terminé", //button_end
                            "Suivant", //button_next
                            "Précédent", //button_previous
                            "Détails", //button_details
                            "Gras", //browse_bold
                            "Italique", //browse_italic
                            "aAbBcCdDeEfFgGhH", //browse_font_sample
                            "Taille", //browse_font_size
                            "Colonne {0}", //cellstoreadapter_columns
                            "Impossible de déplacer le DataCursor sur la ligne {0}", //cellstoreadapter_cannot
                            "Enregistrement {0} sur {1}", //cellstoreadapter_current
                            "(ensemble de données vide) Utiliser <Insérer> pour insérer une nouvelle ligne", //cellstoreadapter_empty
                            " Lignes chargées", //cellstoreadapter_loaded
                            "Impossible de trouver le fichier : {0}", //io_resource_not_present
                            "Premier", //navcontrolbar_first
                            "Retour", //navcontrolbar_prior
                            "Suivant", //navcontrolbar_next
                            "Dernier", //navcontrolbar_last
                            "Insertion", //navcontrolbar_insert
                            "Supprimer", //navcontrolbar_delete
                            "Valider", //navcontrolbar_post
                            "Idem", //navcontrolbar_cancel
                            "Enregistrer", //navcontrolbar_save
                            "Rafraîchir", //navcontrolbar_refresh
                            "Bouton(s) incorrect(s) : {0}", //buttonbar_illegal
                            "Type de bouton incorrect : {0}", //buttonbar_type
                            " Paramètres de couleur personnalisée : ", //custom_color_dialog
                            "Couleurs standard :", //basic_colors
                            "Couleur sélectionnée :", //selected_color
                            "Rouge :", //red
                            "Vert :", //green
                            "Bleu :", //blue
                            "Teinte :", //hue
                            "Saturation :", //saturation
                            "Luminosité :", //luminosity
                            "<personnalisée>",
                            "{0} (ligne {1})", //column_header_1
                            "Titre...", //column_header_2
                            "Alignement", //column_header_3
                            "Left", //column_header_4
                            "Right", //column_header_5
                            "Center", //column_header_6
                            "HStretch", //column_header_7
                            "Top", //column_header_8
                            "Middle", //column_header_9
                            "Bottom", //column_header_10
                            "VStretch", //column_header_11
                            "Basculer l'ordre de tri", //column_header_12
                            "Valider les modifications de ligne", //column_header_13
                            "Annuler les modifications sur la ligne", //column_header_14
                            "Insérer une ligne", //column_header_15
                            "Supprimer la ligne", //column_header_16
                            "Insérer une colonne", //column_header_17
                            "Supprimer la colonne", //column_header_18
                            "Fond...", //column_header_19
                            "Texte...", //column_header_20
                            "Fonte...", //column_header_21
                            "Indiquez le titre de colonne", //column_header_22
                            "Sélection de la couleur de fond", //column_header_23
                            "Sélection de la couleur du texte", //column_header_24
                            "Sélection de fonte", //column_header_25
                            "La propriété readOnly du composant est définie.",
                            "Nom d'utilisateur",
                            "Mot de passe",
                            "La propriété Frame doit être définie avant d'afficher le dialogue.",
                            "Saisie de données incomplète",
                            "Impossible de définir la propriété items lorsque le contrôle est lié " +
                            "à un ensemble de données. Vous devez efffacer au préalable la " +
                            "propriété DataSet.", //illegal_property
                            "Impossible de définir la propriété model au composant lui-même.",
                            "Ce composant n'est pas conçu pour supporter les dispositions.",
                            "SplitPanel ne supporte que PaneLayout.",
                            "ButtonBar ne supporte que FlowLayout ou GridLayout.",
                            "Paramètre d'alignement",
                            "Toujours démarrer la session d'édition",
                            "Démarrer automatiquement l'édition quand une touche est tapée",
                            "Insérer un objet de données vierge quand un composant est vide",
                            "Couleur du fond",
                            "Nom de colonne de l'ensemble de données",
                            "Source de données de l'ensemble de données",
                            "toolTipText automatique depuis le modèle",
                            "Dessin double-tampon",
                            "Modifier l'élément de sous-focalisation quand la souris est tirée",
                            "Autoriser l'édition en place",
                            "Etat activé",
                            "Bordures plates",
                            "Etat de focalisation",
                            "Fonte par défaut",
                            "Couleur du texte",
                            "Taille automatique ItemEditors",
                            "Indentation horizontale (pixels)",
                            "Marges de l'élément [haut, gauche, bas, droite] (pixels)",
                            "Tableau de chaînes d'élément",
                            "Texte du libellé",
                            "Tableau de chaînes de libellés",
                            "Gestionnaire de disposition pour les composants contenus",
                            "Marge de gauche (pixels)", //insets
                            "Espacement de bordure [haut, gauche, bas, droite] (pixels)", //padding
                            "Autoriser la sélection multiple",
                            "Naviguer avec l'ensemble de données (curseur ligne)",
                            "Paramètre opaque (faux == transparent)",
                            "Paramètre orientation",
                            "Afficher l'élément retourné",
                            "Valider automatiquement après l'édition",
                            "Valider automatiquement après la perte de focalisation",
                            "Taille de disposition préférée (pixels)",
                            "Etat lecture seule",
                            "Etat redimensionnable",
                            "Etat sélectionnable",
                            "Etat sélectionné",
                            "Afficher le rectangle de focalisation",
                            "Afficher la barre de défilement horizontale (si nécessaire)",
                            "Afficher le menu déroulant",
                            "Afficher la barre de défilement verticale (si nécessaire)",
                            "Taille initiale",
                            "Aligner le déroulement à l'origine",
                            "Chaîne de texte",
                            "Texture de fond en mosaïque",
                            "Texte d'aide dans le conseil",
                            "Peinture transparente",
                            "Chaîne de titre",
                            "URL de l'image",
                            "Marge du haut (pixels)", //top_inset
                            "Etat visible",
                            "Espace horizontal (pixels)",
                            "Espace vertical (pixels)",
                            "Image",
                            "Nom de l'image",
                            "Style de bordure intérieure",
                            "Style de bordure extérieure",
                            "Utiliser les couleurs de bordure douces",
                            "Tableau de chaînes de libéllés de bouton",
                            "Base image",
                            "Tableau de chaînes de noms d'image",
                            "Type de bouton",
                            "Alignement des boutons",
                            "Chaîne de commande action",
                            "Image",
                            "Nom de l'image",
                            "Libellé à gauche/au-dessus de l'image",
                            "Ajouter automatiquement les éléments à la liste",
                            "Groupe de cases à cocher associées",
                            "Etat coché",
                            "Recherche avec différence majuscules/minuscules",
                            "Barre de menu",
                            "Image d'icône",
                            "Appeler System.exit() lorsque la fenêtre est fermée",
                            "Appeler dispose() lors de la fermeture de la fenêtre",
                            "Ajouter automatiquement des lignes à la fin de la grille",
                            "Hauteur de l'en-tête de colonne (pixels)",
                            "Afficher l'en-tête de colonne",
                            "Texte du titre de colonne (String[])",
                            "Largeur de colonne par défaut (pixels)",
                            "Couleur de ligne de la grille",
                            "Afficher les lignes de la grille",
                            "Afficher les lignes horizontales de la grille",
                            "Autoriser le réordonnancement de colonne",
                            "Naviguer lorsque la touche ENTREE est appuyée",
                            "Naviguer dans la grille lorsque la touche TAB est appuyée",
                            "Autoriser le redimensionnement de colonne",
                            "Autoriser le redimensionnement de ligne",
                            "Afficher l'en-tête de ligne",
                            "Largeur de l'en-tête de ligne (pixels)",
                            "Sélectionner la colonne entière",
                            "Sélectionner la ligne entière",
                            "Trier la colonne sur un clic de l'en-tête (nécessite DataSet)",
                            "Cellule de sous-focalisation en cours [ligne, colonne]",
                            "Afficher les lignes verticales de la grille",
                            "Ajouter automatiquement des éléments à la fin de la liste",
                            "Hauteur de l'élément (pixels)",
                            "Largeur de l'élément (pixels)",
                            "Les lignes ont toutes la même hauteur",
                            "Les lignes ont toutes la même largeur",
                            "Index de sous-focalisation en cours",
                            "Afficher la bordure",
                            "Couleur de la bordure",
                            "Type de forme",
                            "Remplissage de couleur",
                            "Couleur du diviseur",
                            "Espace entre les panneaux (pixels)",
                            "Dessiner la bordure autour du client",
                            "Onglet sélectionné",
                            "Dessiner les onglets en haut",
                            "Position du symbole",
                            "Nombre de colonnes",
                            "Caractère écho",
                            "Permettre l'édition",
                            "Nombre de lignes",
                            "Fin de sélection",
                            "Début de sélection",
                            "Taille de l'expansion de la boîte [largeur, hauteur] (pixels)",
                            "Développer les noeuds enfants par défaut",
                            "Style d'arborescence",
                            "Décalage de l'élément (pixels)",
                            "Défilement automatique horizontal",
                            "Cadre parent",
                            "Ensemble de boutons de dialogue",
                            "Tableau de chaînes de libellés de bouton",
                            "Dialogue résultat",
                            "Titre du dialogue",
                            "Texte du message",
                            "Répertoire",
                            "Nom de fichier",
                            "Filtre de nom de fichier",
                            "Mode chargement/sauvegarde",
                            "Fonte sélectionnée",
                            "Couleur sélectionnée",
                            "Valeur de chaîne par défaut",
                            "Autoriser une seule case à cocher sélectionnée à la fois", //allow_one
                            "Case à cocher actuellement sélectionnée (si groupée)",
                            "Cases à cocher actuellement sélectionnées (si non groupée)",
                            "Autoriser la recherche incrémentale",
                            "Toujours centrer la fenêtre de liste de choix",
                            "Afficher une barre de boutons OK/Annuler",
                            "Politique d'affichage de la barre de défilement"
    };
  }

}
