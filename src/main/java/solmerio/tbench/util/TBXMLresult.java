package solmerio.tbench.util;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;
import solmerio.swing.ScrollConsole;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Imports XML result files from the working directory's "results" folder into the DB, one file at
 * a time, and moves each imported file into "indb". Messages go to the console if one is given,
 * otherwise to stdout.
 */
public class TBXMLresult implements MessageSink{
    private DBConnection connection;
    private File resultsDir;
    private String dbDate;

    /**
     * Built from CenterPrefs.WORKING_DIR when the object is created, so WORKING_DIR must be set
     * before construction (main does this).
     */
    String resultsPath = CenterPrefs.WORKING_DIR + File.separator + "results";
    String indbPath = CenterPrefs.WORKING_DIR + File.separator + "indb";

    // MessageSink
    ScrollConsole console = null;

    public TBXMLresult() {
        this.say("Looking for files to update in " + resultsPath);
        resultsDir = new File(resultsPath);
    }


    /** for scrollConsole output
     */
    public TBXMLresult(ScrollConsole console) {
        // Set before the first say() so that message already goes to the console.
        this.console = console;
        this.say("Looking for files to update in " + resultsPath);
        resultsDir = new File(resultsPath);
    }



    /* update results from disk into DB
     * transfer success or not will be shown on MessageSink

     the transfer of the data will be done for each file in a separate
     transaction. If an update fails, the changes of that file are not
     committed and the file stays in the results directory

     */
    public void updateDB() {
        connection = DBConnection.getConnection();
        // With autocommit off, all actions of one file end up in a single commit or rollback in
        // importFile.
        connection.setAutoCommit(false);

        if (!connection.isOpen()) {
            say("SolmeRio not accessible. Try later again ...");
            return;
        }

        dbDate = connection.queryOneWord("select to_char(sysdate,'DY DD.MM.YYYY HH24:MI:SS') from dual");
        say("DB DATE = " + dbDate);

        // A missing results directory is created and reported as empty, so nothing is imported on
        // that run.
        if (!resultsDir.exists()){
            resultsDir.mkdir();
            say("Creating Directory " + resultsDir);
            say("No new files in '" + resultsDir +"'");
        }
        else {
            // Only names ending in ".xml" are listed. Files are processed in listFiles order,
            // which File does not define.
            File[] xmlFiles  = resultsDir.listFiles(new XmlFileFilter());
            if (xmlFiles.length == 0) say("No new files in '" + resultsDir +"'");
            else for (int i=0;i<xmlFiles.length;i++) importFile(xmlFiles[i]);
        }
    }


    /**
     * Imports one given file, which need not lie in the results directory; on success it is still
     * moved into indb.
     */
    public void processAFile(File f) {
        connection = DBConnection.getConnection();
        connection.setAutoCommit(false);
        importFile(f);
    }


    //imports all records from one XML file into DB.
    private void importFile(File f) {
        say("reading data from " + f);
        //get the SolmeRio.xsd from the jar file
        try{
            // Copies SolmeRio.xsd out of solmerio.jar into the results directory before every file.
            // Any failure here is only printed, and the import goes on.
            File SchemeFile=new File( CenterPrefs.WORKING_DIR + File.separator + "results" + File.separator + "SolmeRio.xsd");
            JarFile jar = new JarFile(new File(CenterPrefs.INST_DIR+"/lib/solmerio.jar"));
            JarEntry schemaEntry = jar.getJarEntry("SolmeRio.xsd");
            BufferedInputStream in = new BufferedInputStream(jar.getInputStream(schemaEntry));
            byte[] schemaBytes = in.readAllBytes();
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(SchemeFile));
            out.write(schemaBytes);
            out.close();
        }
        catch(java.io.IOException e){System.out.println(e);}
        catch(java.lang.ClassCastException e){System.out.println(e);}
        catch(Exception e){ System.out.println(e);}

        XmlFile xmlReader = new XmlFile(f.toString(),console);
        xmlReader.read();  // read the xml file
        CompositeAction[] actions = xmlReader.getActions(); // get actions from the xml file

        // The whole file counts as reference if any action's status equals 'reference', quotes
        // included, ignoring case. An action whose status lookup throws is skipped for this test.
        boolean thisFileIsRef = false;
        // check if the file is a reference ---------------------------
        for (int i = 0; i < actions.length; i++){ //get the Action
            try {
                if (actions[i].getFieldValue("status").equalsIgnoreCase("'reference'")) thisFileIsRef = true;
            }
            catch (Exception e){ System.out.println(e);}
        }

        //update all records in this file ----------------------------
        int success = 1;
        // Stops at the first action whose runUpdate returns nonzero, so the remaining actions are
        // not run.
        for (CompositeAction action : actions) {
            ActionUpdater au = new ActionUpdater(action, thisFileIsRef, console);
            au.setConsoleMode(true);
            if (au.runUpdate() != 0) { //failed
                success = 0;
                break;
            }
        }

        if (success != 0) {
            connection.commit(true);
            //move file to indb dir
            File indbDir = new File(indbPath);
            if (!indbDir.exists()){
                indbDir.mkdir();
            }
            // The ".indb" suffix and the move out of results keep the XmlFileFilter from picking
            // the file up again.
            f.renameTo(new File(indbPath, f.getName() + ".indb"));
            say("---> transfer successful.");
        }
        else {
            // On failure the file's changes are not kept, and the file stays in results to be
            // tried again on the next updateDB.
            connection.commit(false);
            say("**************************************************");
            say("*** " + f + " :");
            say("*** Transfer failed. Data not inserted into DB.");
            say("**************************************************");
        }
    }


    @Override
    public void say(String s) {
        if (console == null) {
            System.out.println("TBXMLresult> " + s);
        }
        else {
            console.print("TBXMLresult> " + s);
        }
    }



    /* test if XML file reading is OK
     */
    public void testXmlReading() {
        if (!resultsDir.exists()){
            say("ERROR: Directory '" + resultsDir + "' not found.");
        }
        else {
            File[] xmlFiles  = resultsDir.listFiles(new XmlFileFilter());
            if (xmlFiles.length == 0) say("No new files in '" + resultsDir +"'\n");
            else for (int i=0;i<xmlFiles.length;i++) printFileRecords(xmlFiles[i]);
        }
    }





    //prints all records from one XML file
    private void printFileRecords(File f) {
        say("reading data from " + f);
        try{
            File SchemeFile=new File( CenterPrefs.WORKING_DIR + File.separator + "results" + File.separator + "SolmeRio.xsd");
        }
        catch(Exception e){ System.out.println(e);}

        XmlFile xmlReader = new XmlFile(f.toString(),console);
        xmlReader.read();  // read the xml file
        CompositeAction[] actions = xmlReader.getActions(); // get actions from the xml file

        for (int i = 0; i < actions.length; i++){
            actions[i].printState();
            System.out.println();
        }
    }


    /**
     * The suffix test is case-sensitive, so "a.XML" and "a.xml.indb" are both rejected.
     */
    class XmlFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir,String name) {
            if(!name .endsWith(".xml"))
                return false;
            return true;
        }
    }




    public static void main(String[] args) {
        // Only exactly four arguments override CenterPrefs; any other count keeps the defaults.
        // This must run before the constructor builds the paths.
        if (args.length == 4) {
            if (args[0] != null) CenterPrefs.CENTER      = args[0];
            if (args[1] != null) CenterPrefs.TOOL        = args[1];
            if (args[2] != null) CenterPrefs.WORKING_DIR = args[2];
            if (args[3] != null) CenterPrefs.INST_DIR    = args[3];
        }
        TBXMLresult dm = new TBXMLresult();
        dm.testXmlReading();
    }
}
