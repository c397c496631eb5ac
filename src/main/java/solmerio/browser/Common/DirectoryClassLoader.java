package solmerio.browser.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/*
Permet de charger des classes depuis des sous-répertoires donnés  
*/
public class DirectoryClassLoader extends ClassLoader{
	/**
	 * Where the classes will be taken
	 */
	private ArrayList classPaths = new ArrayList();
	/**
	 * Replaces the list, whose entries are directory path strings searched in order.
	 */
	public void setClassPaths(ArrayList paths){
		classPaths = paths;
	}
	public Class loadClass(String className) throws ClassNotFoundException  {
		// A class already defined by this loader, for instance one a plug-in refers to, is reused
		Class loaded = findLoadedClass(className);
		if (loaded != null) return loaded;
		// Essai de charger la classe à partir des répertoires        
		byte[] classData = null;
		// Only a file named exactly className + ".class" directly inside a listed directory
		// matches. For "a.b.C" that is the file "a.b.C.class", not a subdirectory path. The first
		// directory in the list wins.
		String className2= className + ".class";
		ClassFileFilter filt = new ClassFileFilter(className2);
		File f = null;
		//  Recherche du fichier dans les différents répertoires
		File dir;
		String[] classFileName;
		boolean found = false;
		Iterator iterator = classPaths.iterator();
		while(iterator.hasNext()){
			dir = new File((String)iterator.next());
			classFileName = dir.list(filt);
			if (classFileName == null || classFileName.length == 0){
				continue;
			}else{
				f = new File(dir,classFileName[0]);
				found = true;
				break;
			}
		}
		// When no directory holds the file, the inherited lookup is used.
		if (!found) return super.loadClass(className);
		
		try{
			FileInputStream in = null;
			// On charge le fichier à partir du système de fichiers
			in = new FileInputStream(f);
			classData = new byte[(int)f.length ()];
			in.read(classData);
		}catch(IOException ex){
			throw new ClassNotFoundException ("Caught an IOException trying" + " to load class file", ex);
		}
		// Conversion des données en classe (objet java.lang.Class)
		Class cls = super.defineClass(className, classData, 0, classData.length);
		super.resolveClass(cls);
		// Retour de la classe        
		return cls;
	}
	private class ClassFileFilter implements FilenameFilter {
		private String fileName;
		
		public ClassFileFilter(String filename) {
			this.fileName = filename;
		}        
		public boolean accept(File dir, String name) {
			return (name.equals(fileName));
		}
	}
}
