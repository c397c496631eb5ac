package solmerio.browser.Common;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * A convenience implementation of FileFilter
 * that filters out all files except for those type
 * extensions that it knows about.
 *
 * Extensions are of the type ".foo", which is typically
 * found on Windows and Unix boxes, but not on Macinthosh.
 * Case is ignored.
 *
 * Example - create a new filter ExtensionFileFilter to add
 * to a JFileChooser to only show '.jpg' images:
 *
 *		JFileChooser chooser = new JFileChooser();
 *		ExtensionFileFilter justJPGs
 *				= new ExtensionFileFilter("jpg", "JPG Images");
 *				-- OR --
 *		ExtensionFileFilter filter = new ExtensionFileFilter();
 *		filter.addExtension("jpg");
 *		filter.setDescription("JPG Images");
 *		chooser.setFileFilter( filter );
 *
 */
 public class ExtensionFileFilter extends FileFilter {

	private static String TYPE_UNKNOWN = "Type Unknown";
	private static String HIDDEN_FILE = "Hidden File";

	private Hashtable filters = null;
	private String description = null;
	private String fullDescription = null;
	private boolean useExtensionsInDescription = true;

	/**
	 * Creates a filter with no extensions.
	 */
	public ExtensionFileFilter() {
		this.filters = new Hashtable();
	}

	/**
	 * Creates a file filter that accepts files that end with "extension".
	 */
	public ExtensionFileFilter(String extension) {
		this(extension,null);
	}

	/**
	 * Creates a file filter that accepts files that end with "extension".
	 * Files that are accepted are desxribed by "description".
	 */
	public ExtensionFileFilter(String extension, String description) {
		this();
		if ( extension!=null )
			this.addExtension( extension);
		if ( description!=null )
			this.setDescription( description );
	}

	/**
	 * Creates a file filter from the given string array.
	 * Example - ExtensionFileFilter( {"jpg", "gif"} ) is a filter
	 *  for jpg and gif images.
	 */
	public ExtensionFileFilter(String[] filters) {
		this(filters,null);
	}

	/**
	 * Creates a file filter from the given string array, and description.
	 * Example - ExtensionFileFilter( {"jpg", "gif"}, "Images" ) is a filter
	 *  for jpg and gif images, described as "Images".
	 */
	public ExtensionFileFilter(String[] filters, String description) {
		this();
		// The array and each element must be non-null, since each element is lower-cased on
		// adding.
		for (int i = 0; i < filters.length; i++) {
			// add filters one by one
			this.addExtension(filters[i] );
		}
		if ( description!=null )
			this.setDescription( description );
	}

	/**
	 * Return true if this file should be shown in the directory pane,
	 * false if it shouldn't.
	 */
	@Override
	public boolean accept(File f) {
		if ( f != null ) 
		{
			// Directories are always accepted so the chooser can still browse into them.
			if ( f.isDirectory() ) {return true;}
			// Both the looked-up extension and the stored keys are lower-cased, so "JPG" and "jpg"
			// match alike.
			if (  (this.getExtension(f) != null) &&
				  	filters.get(this.getExtension(f)) != null)  { return true;}
			 else { return false; }
		}
		return false;
	}

	/**
	 * Return the extension portion of the file's name .
	 */
	public String getExtension(File f) {
		if (f != null) {
			String filename = f.getName();
			int i = filename.lastIndexOf('.');
			// i > 0 rejects names that only start with a dot, and the upper bound rejects a
			// trailing dot: "Photo.JPG" gives "jpg", while ".profile" and "notes." give null.
			if (i>0 && i<filename.length()-1) {
				return filename.substring(i+1).toLowerCase();
			};
		}
		return null;
	}

	/**
	 * Adds a filetype "dot" extension to filter against.
	 *
	 * For example: the following code will create a filter that filters
	 * out all files except those that end in ".jpg" and ".tif":
	 *
	 *   t = new ExtensionFileFilter();
	 *   t.addExtension("jpg");
	 *   t.addExtension("tif");
	 *
	 * The extension is given without the leading ".".
	 */
	public void addExtension(String extension) {
		if (filters == null) {
			filters = new Hashtable(5);
		}
		// Only the key's presence counts; the stored value is never read. Clearing fullDescription
		// forces getDescription to rebuild the text.
		filters.put(extension.toLowerCase(), this);
		fullDescription = null;
	}


	/**
	 * Returns the human readable description of this filter. For
	 * example: "JPEG and GIF Image Files (.jpg, .gif)"
	 */
	@Override
	public String getDescription() {
		// The text is cached until addExtension, setDescription or setShowExtensions clears it.
		if (fullDescription == null) {
			// Without a description the extension list is always shown. Description "Images" with
			// jpg and gif gives "Images (.jpg, .gif)", in whatever order the Hashtable yields
			// keys; no description and no extensions gives "()".
			if (description == null || isShowExtensions()) {
				fullDescription = description==null ?
														"(" : description + " (";
				// build the description from the extension list
				Enumeration extensions = filters.keys();
				if(extensions != null && extensions.hasMoreElements()) {
					fullDescription += "." + (String) extensions.nextElement();
					while (extensions.hasMoreElements()) {
						fullDescription += ", ." + (String) extensions.nextElement();
					}
				}
				fullDescription += ")";
			} else {
				fullDescription = description;
			}
		}
		return fullDescription;
	}


	/**
	 * Sets the human readable description of this filter. For
	 * example: filter.setDescription("Gif and JPG Images");
	 */
	public void setDescription(String description) {
		this.description = description;
		fullDescription = null;
	}


	/**
	 * Determines whether the extension list (.jpg, .gif, etc)
	 * should show up in the human readable description.
	 *
	 * Only relevent if a description was provided in the constructor
	 * or using setDescription();
	 */
	public void setShowExtensions(boolean bool) {
		this.useExtensionsInDescription = bool;
		fullDescription = null;
	}


	/**
	 * Returns whether the extension list (.jpg, .gif, etc)
	 * should show up in the human readable description.
	 *
	 * Only relevent if a description was provided in the constructor
	 * or using setDescription();
	 *
	 * @see #setShowExtensions( boolean )
	 */
	public boolean isShowExtensions() {
		return useExtensionsInDescription;
	}

	//Determines whether the extension list (ex: (*.txt, *.misc)) should
	//show up in the human readable description; same flag as setShowExtensions.
	public void setExtensionListInDescription( boolean b ) {
		setShowExtensions( b );
	}

	//Returns whether the extension list (ex: (*.txt, *.misc)) should
	//show up in the human readable description.
	public boolean isExtensionListInDescription() {
		return isShowExtensions();
	}
}
