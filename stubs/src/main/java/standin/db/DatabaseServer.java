// Stands in for the Oracle database server: an in-memory H2 database in Oracle mode, served over
// TCP on 127.0.0.1, loaded with the schema (db/schema.sql), the Oracle server's own objects
// (standin/db/oracle.sql) and seed data (standin/db/seed.sql).
// Run: java -cp <classes and libraries> standin.db.DatabaseServer [port]   (default 9092, or
// -Dstandin.db.port=...); tests call start(port) and stop().
package standin.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.Server;

public final class DatabaseServer {
    /** the H2 database the stand-in driver opens */
    public static final String DB_NAME = "solmerio";
    /** the database owner; the program logs on with it (dbconf.cfg, SenValidator) */
    public static final String USER = "cmstrkdb";
    public static final String PASSWORD = System.getProperty("standin.db.password", "standin-db");
    /** connection settings: Oracle mode; WHEN may name a column ("as When", ObjectBrowserPanel2) */
    static final String SETTINGS = "MODE=Oracle;NON_KEYWORDS=WHEN";

    private static Server server;
    private static Connection owner;

    private DatabaseServer() {
    }

    /** Creates and loads the database and serves it on 127.0.0.1:port. */
    public static synchronized void start(int port) throws SQLException {
        if (server != null) {
            throw new SQLException("the database stand-in already runs on port " + server.getPort());
        }
        // Only clients on this machine can connect, unlike an Oracle server reached over the
        // network.
        System.setProperty("h2.bindAddress", "127.0.0.1");
        // Unlike an Oracle server, the data lives only in memory: DB_CLOSE_DELAY=-1 keeps it while
        // no one is connected, and the SHUTDOWN in stop() drops all of it.
        owner = DriverManager.getConnection("jdbc:h2:mem:" + DB_NAME + ";" + SETTINGS
                + ";BUILTIN_ALIAS_OVERRIDE=TRUE;DB_CLOSE_DELAY=-1", USER, PASSWORD);
        try (Statement st = owner.createStatement()) {
            for (String script : new String[] {"/db/schema.sql", "/standin/db/oracle.sql", "/standin/db/seed.sql"}) {
                st.execute("RUNSCRIPT FROM 'classpath:" + script + "' CHARSET 'UTF-8'");
            }
            server = Server.createTcpServer("-tcpPort", String.valueOf(port), "-ifExists").start();
        } catch (SQLException e) {
            stop();
            throw e;
        }
    }

    /** Stops serving and drops the database. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (owner != null) {
            try (Statement st = owner.createStatement()) {
                st.execute("SHUTDOWN");
            } catch (SQLException e) {
                // already closed
            }
            owner = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.db.port", "9092"));
        start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(DatabaseServer::stop));
        System.out.println("Database stand-in on 127.0.0.1:" + port + " (user " + USER + "); Ctrl-C stops it.");
        Thread.currentThread().join();
    }
}
