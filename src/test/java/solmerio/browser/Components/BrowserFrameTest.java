/*
 * Builds one BrowserFrame for the whole class against the database that StandinDatabase opens.
 * Before that, it compiles the first Java example in README.md into the install directory's
 * plugins folder, so the frame can load that plug-in at log-on. The tests share the frame and the
 * static settings in CenterPrefs and GlobalSettings. One logs on through the password panel and
 * checks which toolbar buttons read-only mode enables, one checks that a cached bookmark screen
 * rereads its prefs file, one saves settings and reads them back, and one clicks the plug-in's
 * button while a shared connection has autocommit off. The find helper locates components by type.
 */
package solmerio.browser.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.Timer;
import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.PluginInterface;
import solmerio.db.connect.DBConnection;
import solmerio.db.connect.StandinDatabase;

/**
 * The main window: log-on, settings kept between runs, and the toolbar following the screen.
 */
public class BrowserFrameTest {
    /**
     * Built once in openFrame and shared by every test, so a screen or log-on state left by one
     * test is what the next one sees.
     */
    private static BrowserFrame frame;

    @BeforeClass
    public static void openFrame() throws Exception {
        // Opens the database and closes the connection it returns before anything else in the
        // class reads it.
        StandinDatabase.open().close();
        // Points the settings file into the install directory, where settingsAreSavedAndLoadedBack
        // later writes and reads it back.
        CenterPrefs.SETTINGS = CenterPrefs.INST_DIR + File.separator + GlobalSettings.SETTINGS_FILE;
        CenterPrefs.STARTING_DB = "test";
        // a plug-in named as a screen is (the README's), loaded at log-on
        File plugins = new File(CenterPrefs.INST_DIR, "plugins");
        plugins.mkdirs();
        File source = new File(plugins, "Connections.java");
        String readme = new String(Files.readAllBytes(new File("README.md").toPath()));
        // Skips the seven characters of the opening "```java" marker, so the code is taken from
        // just after it up to the next closing fence.
        int code = readme.indexOf("```java") + 7;
        Files.write(source.toPath(), readme.substring(code, readme.indexOf("```", code)).getBytes());
        // Directory or jar that PluginInterface was loaded from; it goes on the compile classpath
        // so the plug-in source can resolve that interface.
        String classes = new File(PluginInterface.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // A null stream argument means the compiler uses the standard streams, and the class file
        // lands next to its source in plugins. getSystemJavaCompiler returns null when no compiler
        // is available, so this setup needs a JDK.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d", plugins.getPath(), source.getPath());
        // Constructed last, after the plug-in class exists on disk.
        frame = new BrowserFrame();
    }

    @Test
    public void readmePluginKeepsItsConnectionAfterAWriterLeftAutocommitOff() throws Exception {
        DBConnection db = DBConnection.getConnection(GlobalSettings.testDbUrl, GlobalSettings.testDbUser, GlobalSettings.testDbPassword);
        db.setAutoCommit(false); // as a sent transfer or a loaded result file leaves it
        // Fires every 100 ms on the event thread and disposes every open JDialog, so a modal
        // message raised by the plug-in's button cannot block doClick on the test thread.
        Timer ok = new Timer(100, e -> { for (Window w : Window.getWindows()) if (w instanceof JDialog) w.dispose(); });
        ok.start();
        try (URLClassLoader loader = new URLClassLoader(new URL[] {new File(CenterPrefs.INST_DIR, "plugins").toURI().toURL()});
             Connection other = DriverManager.getConnection(GlobalSettings.testDbUrl, GlobalSettings.testDbUser, GlobalSettings.testDbPassword)) {
            PluginInterface plugin = (PluginInterface) loader.loadClass("Connections").getDeclaredConstructor().newInstance();
            ((JButton) find(plugin.buildIt(), JButton.class)).doClick();
            // Counted over a second, separate JDBC connection, so the row only shows if the
            // plug-in's write is visible outside its own connection, even though db was left with
            // autocommit off.
            ResultSet rs = other.createStatement().executeQuery("select count(*) from link where object_id_a='MODU0001' and position_a=2");
            rs.next();
            assertEquals(1, rs.getInt(1));
        } finally {
            ok.stop();
            // Runs in finally, so later tests get autocommit back even when the count assertion
            // fails.
            db.setAutoCommit(true);
        }
    }

    @AfterClass
    public static void closeFrame() {
        if (frame != null) frame.dispose();
        StandinDatabase.close();
    }

    /**
     * Depth first in component order: the first match wins even when it sits deep inside an
     * earlier child, and null comes back when no descendant is of the given type.
     */
    private static Component find(Container c, Class type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return child;
            if (child instanceof Container) {
                Component found = find((Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void logOnRefusesAWrongPasswordThenOpensReadOnly() throws Exception {
        JPasswordField field = (JPasswordField) find(frame.passwordPanel, JPasswordField.class);
        field.setText("test-wrong");
        field.postActionEvent();
        // A refused password must leave no open connection behind.
        assertNull(DBConnection.getConnection());
        assertEquals("Wrong password. Try again ->", ((JLabel) find(frame.passwordPanel, JLabel.class)).getText());
        // Free SQL stays disabled until a log-on succeeds.
        assertFalse(frame.toolbar.isButtonEnabled(frame.toolbar.FREESQLBUTTON));

        field.setText("test-read");
        field.postActionEvent();
        // The second password is accepted; READONLY being set shows it logged on with read-only
        // rights, so file loading stays off even though free SQL is now on.
        assertTrue(DBConnection.getConnection().isOpen());
        assertTrue(CenterPrefs.READONLY);
        assertTrue(frame.toolbar.isButtonEnabled(frame.toolbar.FREESQLBUTTON));
        assertFalse(frame.toolbar.isButtonEnabled(frame.toolbar.LOADFILEBUTTON));

        // Showing the Free SQL screen enables running a query, but not barcode scanning or file
        // loading.
        frame.showScreen("Free SQL");
        assertTrue(frame.toolbar.isButtonEnabled(frame.toolbar.RUNQUERYBUTTON));
        assertFalse(frame.toolbar.isButtonEnabled(frame.toolbar.SCANBARCODEBUTTON));
        assertFalse(frame.toolbar.isButtonEnabled(frame.toolbar.LOADFILEBUTTON));

        // the plug-in opens beside the screen of its name; neither it nor a window turns Open on
        frame.pluginMenu.getItem(0).doClick();
        assertFalse(frame.toolbar.isButtonEnabled(frame.toolbar.LOADFILEBUTTON));
        assertTrue(frame.showScreen("Connections") instanceof ConnectionViewer);
        frame.detachScreen();
        assertFalse(frame.toolbar.isButtonEnabled(frame.toolbar.LOADFILEBUTTON));
        // A work station opened during a read-only session must also keep its private createButton
        // disabled; it is read through reflection because the field is not accessible here.
        WorkStationFrame station = new WorkStationFrame();
        Field create = CreateTransferPanel.class.getDeclaredField("createButton");
        create.setAccessible(true);
        assertFalse(((JButton) create.get(station.transferPanel)).isEnabled());
        station.dispose();
    }

    @Test
    public void bookmarkScreensShowBookmarksAddedSinceTheyWereMade() throws Exception {
        BookmarkPanel2 bookmarks = (BookmarkPanel2) frame.showScreen("Inventory bookmarks");
        // Files.write truncates, so after this line the inventory prefs file holds exactly one
        // bookmark line, written after the bookmark screen was built.
        Files.write(new File(CenterPrefs.INST_DIR, "SolmeRio.prefs3").toPath(),
                "inventory\tall\tselect object_id from object_assembly\n".getBytes());
        // Switching away and back is what makes the cached screen pick up the bookmark written
        // after it was made.
        frame.showScreen("Bookmarks");
        // The same instance comes back, so the count below proves the existing panel reloaded its
        // list rather than a new one being built.
        assertSame(bookmarks, frame.showScreen("Inventory bookmarks"));
        assertEquals(1, bookmarks.bookmarkList.getComponentCount());
    }

    @Test
    public void settingsAreSavedAndLoadedBack() {
        CenterPrefs.CENTER = "LYON";
        CenterPrefs.WORKING_DIRABS = "/tmp/work";
        GlobalSettings.defaultOutput = "CURRENT";
        // Saves the three values to the settings file and, as the assertion shows, copies
        // WORKING_DIRABS into WORKING_DIR.
        frame.centerChanged();
        assertEquals("/tmp/work", CenterPrefs.WORKING_DIR);

        // Overwrites the values in memory, so the assertions after loadSettings can only pass if
        // the saved values were read back from the file.
        CenterPrefs.CENTER = "**";
        CenterPrefs.WORKING_DIRABS = "**";
        GlobalSettings.defaultOutput = null;
        BrowserFrame.loadSettings();
        assertEquals("LYON", CenterPrefs.CENTER);
        assertEquals("/tmp/work", CenterPrefs.WORKING_DIRABS);
        assertEquals("CURRENT", GlobalSettings.defaultOutput);
    }
}
