package solmerio.browser.Common;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and files whose lowercased extension has been
 * registered.
 */
public class ExtensionFileFilter extends FileFilter {
    //PROPPERTIES
    private static String unknownTypeDescription = "Type Unknown";
    private static String hiddenFileDescription = "Hidden File";
    //a list of the extensions of the files to show (added successively)
    private Hashtable extensions = null;
    //a description of this filter to use
    private String description = null;
    //the cached full description of this filter
    private String fullDescription = null;
    //a flag indicating if the list of extensions has to be appended to the description of the filter
    private boolean extensionListInDescription = true;
    //METHODS
    public ExtensionFileFilter() {
        this.extensions = new Hashtable();
    }
    
    public ExtensionFileFilter( String extension ) {
        this( extension, null );
    }
    
    public ExtensionFileFilter( String extension, String description ) {
        this();
        if( extension != null ) {
            addExtension( extension );
        }
        if( description != null ) {
            setDescription( description );
        }
    }
    
    public ExtensionFileFilter( String[] filters ) {
        this( filters, null );
    }
    
    public ExtensionFileFilter( String[] filters, String description ) {
        this();
        for( int i = 0; i < filters.length; i++ ) {
            //add filters one by one
            addExtension( filters[i] );
        }
        if( description != null ) {
            setDescription( description );
        }
    }

    //Return true if this file should be shown in the directory pane, 
    //false if it shouldn't.
    //Files that begin with "." are ignored.
    public boolean accept( File f ) {
        // A null file is rejected. Directories are always accepted so that the user can navigate.
        // Names starting with "." have no extension by getExtension and are rejected.
        boolean ic = false;
        if( f != null) {
            if( f.isDirectory()  ) {
                ic = true;
            }else{
                String extension = getExtension( f );
                if( extension != null && extensions.get( getExtension( f ) ) != null ) {
                    ic = true;
                }else{
                    ic = false;
                }
            }
        }
        return ic;
    }
    
    //Return the extension portion of the file's name .
    public String getExtension( File f ) {
        if( f != null ) {
            String filename = f.getName();
            int i = filename.lastIndexOf( '.' );
            // A dot at index 0 or at the end yields no extension. Examples: "Data.TAR.GZ" gives
            // "gz", while ".solmerio" and "file." give null.
            if( i > 0 && i < filename.length() - 1 ) {
                return filename.substring( i + 1 ).toLowerCase();
            };
        }
        return null;
    }
    
    //Adds a filetype "dot" extension to filter against.
    //For example: the following code will create a filter that filters 
    //off all files except those that end in ".solmerio":
    // ExtensionFileFilter filter = new ExtensionFileFilter();
    // filter.addExtension("solmerio");
    //Note that the "." before the extension is not needed and will be 
    //ignored.
    public void addExtension( String extension ) {
        if( extensions == null ) {
            extensions = new Hashtable( 5 );
        }
        // Keys are lowercased to match getExtension, so matching is case-insensitive. The table
        // acts as a set: values are unused and duplicates collapse. The cached description is
        // cleared so that it is rebuilt.
        extensions.put( extension.toLowerCase(), this );
        fullDescription = null;
    }
    
    //Returns the human readable description of this filter. For example:
    //"JPEG and GIF Image Files (.jpg, .gif)" 
    public String getDescription() {
        // Cached until addExtension, setDescription or setExtensionListInDescription clears it.
        if( fullDescription == null ) {
            if( description == null || isExtensionListInDescription() ) {
                // Example: description "Data" with extensions solmerio and txt gives "Data
                // (.solmerio, .txt)". The order follows Hashtable enumeration, not insertion order.
                fullDescription = description == null ? "(" : description + " (";
                //build the description srom the extension list
                Enumeration extensionsNames = extensions.keys();
                if( extensionsNames != null ) {
                    fullDescription += "." + (String) extensionsNames.nextElement();
                    while( extensionsNames.hasMoreElements() ) {
                        fullDescription += ", ." + (String) extensionsNames.nextElement();
                    }
                }
                fullDescription += ")";
            }else{
                fullDescription = description;
            }
        }
        return fullDescription;
    }
    
    //Sets the human readable description of this filter. For example:
    //filter.setDescription("Gif and JPG Images");
    public void setDescription( String description ) {
        this.description = description;
        fullDescription = null;
    }
    
    //Determines whether the extension list (ex: (*.txt, *.misc)) should
    //show up in the human readable description.
    //
    //Only relevent if a description was provided in the constructor
    //or using setDescription();
    public void setExtensionListInDescription( boolean b ) {
        extensionListInDescription = b;
        fullDescription = null;
    }
    
    //Returns whether the extension list (ex: (*.txt, *.misc)) should
    //show up in the human readable description.
    //
    //Only relevent if a description was provided in the constructor
    //or using setDescription();
    public boolean isExtensionListInDescription() {
        return extensionListInDescription;
    }
}
