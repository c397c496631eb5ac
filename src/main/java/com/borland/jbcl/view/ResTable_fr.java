/*
 * Supplies French text for the view classes as a resource bundle. The constructor fills the
 * strings array inherited from StringArrayResourceBundle, so each message is found by its position
 * in the array rather than by a named key. The _fr suffix is the ResourceBundle naming convention
 * that ties the class to the French locale, next to a same-named bundle in the util package that
 * keeps its own separate table.
 */
package com.borland.jbcl.view;

import com.borland.jb.util.StringArrayResourceBundle;

/**
 * Declares no fields or methods of its own; any behaviour beyond filling the table comes from
 * StringArrayResourceBundle.
 */
public class ResTable_fr extends StringArrayResourceBundle {

  /**
   * Each construction assigns a fresh array literal, so the table is complete as soon as the
   * object exists.
   */
  public ResTable_fr() {
    strings = new String [] {
        /* 0 */      "Impossible d'utiliser FileDialog sans un cadre",
        /* 1 */      "Alignement vertical incorrect : {0}",
        /* 2 */      "Alignement horizontal incorrect : {0}",
        /* 3 */      "Impossible de trouver le fichier : {0}",
        /* 4 */      "Sélectionner un fichier image à charger",
        /* 5 */      "Colonne {0}",
        /* 6 */      "{0} hors limites",
        /* 7 */      "firstRect et secondRect doivent être des objets Rectangle construits",
        /* 8 */      "Valeur de sous-focalisation incorrecte (hors limites)",
        /* 9 */      "Le flux ne supporte pas la réinitialisation",
        /* 10 */     "ItemEditor ne peut pas valider la valeur en cours",
        /* 11 */     "...",
        /* 12 */     "(nul)",
        /* 13 */     "Colonne {0}",
        /* 14 */     "Paramètre d'alignement",
        /* 15 */     "Toujours démarrer la session d'édition",
        /* 16 */     "Démarrer automatiquement l'édition quand une touche est tapée",
        /* 17 */     "Insérer un objet de données vierge quand un composant est vide",
        /* 18 */     "Couleur du fond",
        /* 19 */     "Nom de colonne de l'ensemble de données",
        /* 20 */     "source de données du DataSet",
        /* 21 */     "toolTipText automatique depuis le modèle",
        /* 22 */     "Dessin double-tampon",
        /* 23 */     "Modifier l'élément de sous-focalisation quand la souris est tirée",
        /* 24 */     "Autoriser l'édition en place",
        /* 25 */     "Etat activé",
        /* 26 */     "Bordures plates",
        /* 27 */     "Etat de focalisation",
        /* 28 */     "Fonte par défaut",
        /* 29 */     "Couleur du texte",
        /* 30 */     "Taille automatique ItemEditors",
        /* 31 */     "Indentation horizontale (pixels)",
        /* 32 */     "Marges de l'élément [haut, gauche, bas, droite] (pixels)",
        /* 33 */     "Tableau de chaînes d'élément",
        /* 34 */     "Texte du libellé",
        /* 35 */     "Tableau de chaînes de libellés",
        /* 36 */     "Gestionnaire de disposition pour les composants contenus",
        /* 37 */     "Marge de gauche (pixels)",
        /* 38 */     "Espacement de bordure [haut, gauche, bas, droite] (pixels)",
        /* 39 */     "Modèle de données",
        /* 40 */     "Autoriser la sélection multiple",
        /* 41 */     "Naviguer avec l'ensemble de données (curseur ligne)",
        /* 42 */     "Paramètre opaque (faux == transparent)",
        /* 43 */     "Paramètre orientation",
        /* 44 */     "Afficher l'élément retourné",
        /* 45 */     "Valider automatiquement après l'édition",
        /* 46 */     "Valider automatiquement après la perte de focalisation",
        /* 47 */     "Taille de disposition préférée (pixels)",
        /* 48 */     "Etat lecture seule",
        /* 49 */     "Etat redimensionnable",
        /* 50 */     "Politique d'affichage de la barre de défilement",
        /* 51 */     "Etat sélectionnable",
        /* 52 */     "état sélectionné",
        /* 53 */     "Afficher le rectangle de focalisation",
        /* 54 */     "Afficher la barre de défilement horizontale (si nécessaire)",
        /* 55 */     "Afficher le menu déroulant",
        /* 56 */     "Afficher la barre de défilement verticale (si nécessaire)",
        /* 57 */     "Taille initiale",
        /* 58 */     "Alligner le déroulement à l'origine",
        /* 59 */     "Chaîne de texte",
        /* 60 */     "Texture de fond en mosaïque",
        /* 61 */     "Texte d'aide dans le conseil",
        /* 62 */     "Dessin transparent",
        /* 63 */     "Chaîne de titre",
        /* 64 */     "URL de l'image",
        /* 65 */     "Marge du haut (pixels)",
        /* 66 */     "Gestionnaire de vue",
        /* 67 */     "Etat visible",
        /* 68 */     "Espace horizontal (pixels)",
        /* 69 */     "Espace vertical (pixels)",
        /* 70 */     "Image",
        /* 71 */     "Nom de l'image",
        /* 72 */     "Chaîne de commande action",
        /* 73 */     "Ajouter automatiquement des lignes à la fin de la grille",
        /* 74 */     "Hauteur de l'en-tête de colonne (pixels)",
        /* 75 */     "Afficher l'en-tête de colonne",
        /* 76 */     "Tailles de colonne (int[])",
        /* 77 */     "Largeur de colonne par défaut (pixels)",
        /* 78 */     "Couleur de ligne de la grille",
        /* 79 */     "Afficher les lignes de grille",
        /* 80 */     "Afficher les lignes horizontales de la grille",
        /* 81 */     "Autoriser le réordonnancement de la colonne",
        /* 82 */     "Naviguer quand la touche ENTREE est appuyée",
        /* 83 */     "Naviguer dans la grille quand la touche TAB est appuyée",
        /* 84 */     "Autoriser le redimensionnement de colonne",
        /* 85 */     "Autoriser le redimensionnement de ligne",
        /* 86 */     "Afficher l'en-tête de ligne",
        /* 87 */     "Largeur d'en-tête de ligne (pixels)",
        /* 88 */     "Sélectionner une colonne entière",
        /* 89 */     "Sélectionner une ligne entière",
        /* 90 */     "Trier la colonne sur un clic de l'en-tête (nécessite DataSet)",
        /* 91 */     "Cellule de sous-focalisation en cours [ligne, colonne]",
        /* 92 */     "Afficher les lignes verticales de la grille",
        /* 93 */     "Ajouter automatiquement les éléments à la fin de la liste",
        /* 94 */     "Hauteur d'élément (pixels)",
        /* 95 */     "Largeur d'élément (pixels)",
        /* 96 */     "Les lignes ont toutes la même hauteur",
        /* 97 */     "Les lignes ont toutes la même largeur",
        /* 98 */     "Index de sous-focalisation en cours",
        };
  }
}
