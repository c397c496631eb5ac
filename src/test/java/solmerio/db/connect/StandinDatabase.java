/*
 * Starts DatabaseServer on a free port, writes a temporary install folder whose dbconf.cfg is
 * rewritten for that port, points the CenterPrefs folders at it and builds GlobalSettings from it;
 * close undoes this. open must run before any DBConnection use and close after the last.
 */
package solmerio.db.connect;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.GlobalSettings;
import standin.db.DatabaseServer;

/**
 * For the tests: the database stand-in on a free port, a fresh install folder whose dbconf.cfg
 * (stubs/install) points at it, and the program's settings loaded from there.
 */
public class StandinDatabase {

    /**
     * Starts the stand-in with fresh seed data and connects DBConnection to its test entry.
     */
    public static DBConnection open() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            // Port 0 asks the system for a free port; the socket is closed again so the server can
            // bind that port.
            port = free.getLocalPort();
        }
        DatabaseServer.start(port);
        Path install = Files.createTempDirectory("install");
        String conf = new String(Files.readAllBytes(new File("stubs/install/dbconf.cfg").toPath()), StandardCharsets.UTF_8);
        // Only the literal text "(PORT=9092)" is replaced; a dbconf.cfg without it keeps its own
        // port.
        Files.write(install.resolve("dbconf.cfg"), conf.replace("(PORT=9092)", "(PORT=" + port + ")").getBytes(StandardCharsets.UTF_8));
        CenterPrefs.INST_DIR = install.toString();
        CenterPrefs.WORKING_DIR = install.toString();
        CenterPrefs.WORKING_DIRABS = install.toString();
        new GlobalSettings();
        GlobalSettings.busy = true;
        return DBConnection.getConnection(GlobalSettings.testDbUrl, GlobalSettings.testDbUser, GlobalSettings.testDbPassword);
    }

    public static void close() {
        // The no-argument getConnection gives the current connection, so close does nothing to the
        // connection when none was opened.
        DBConnection db = DBConnection.getConnection();
        if (db != null) {
            // DBConnection keeps its autocommit flag across connections of one JVM
            db.setAutoCommit(true);
            db.close();
        }
        DatabaseServer.stop();
    }
}
