/*
 * Asks the user to confirm, then downloads a jar from a URL built from the bbupdater.url system
 * property into a temporary file under the install directory's lib folder, and moves it over the
 * current jar. main runs the dialogs and the exit, while downloadFile does the transfer and
 * reports whether it succeeded.
 */
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JOptionPane;

public class BBUpdater {

    /**
     * Returns true only if the download and the final move both succeed; any exception is printed
     * and gives false.
     */
    private static boolean downloadFile(String installDir) {
	try {
	    String baseUrl = System.getProperty("bbupdater.url", "https://downloads.example/solmerio/");
	    String downloadUrl = new String(baseUrl+"/distrib/solmerio.jar");
	    String targetPath = installDir + File.separator + "lib" + File.separator + "solmerio.jar";
	    File f = new File(targetPath);
	    // Writing to a .tmp sibling first means the current jar is replaced only after the whole
	    // body has been read.
	    File tmp = new File(targetPath + ".tmp");
	    // Removes a temp file left over from an earlier run before creating a new one.
	    if( tmp.exists() ) tmp.delete();
	    tmp.createNewFile();
	    URL url = new URL(downloadUrl);
	    OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp));
	    URLConnection connection = url.openConnection();
	    InputStream in = connection.getInputStream();
	    byte[] buffer = new byte[1024];
	    int numRead;
	    while ( (numRead = in.read(buffer)) != -1 ) {
		out.write(buffer, 0, numRead);
	    }
	    if ( in != null )  in.close();
	    if ( out != null ) out.close();
	    // REPLACE_EXISTING lets the move overwrite the existing jar, and any failure here goes to
	    // the catch and returns false.
	    Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
	    return true;
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return false;
    }

    public static void main(String[] args) {
	if( JOptionPane.showConfirmDialog(null,
					  "This will update your BigBrowser version\nPlease close all running version of BigBrowser",
					  "BBUpdater",JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION ) {
	    System.out.println("Downloading new version...");
	    // args[0] must be the install directory; if there are no arguments, this throws before any
	    // download starts.
	    if( downloadFile(args[0]) ) {
		JOptionPane.showMessageDialog(null,
					      "Download completed - BigBrowser successfully updated\n",
					      "BBUpdater",JOptionPane.INFORMATION_MESSAGE);
	    } else {
	    JOptionPane.showMessageDialog(null,
					  "Update failed - Please check :\n  - you don't have a running version of BigBrowser\n  - you are connected to Internet",
					  "BBUpdater",JOptionPane.INFORMATION_MESSAGE);
	    }
	}
	// Ends the process after the dialogs, on both the OK and the cancel path.
	System.exit(0);
    }

}
