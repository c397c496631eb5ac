package solmerio.browser.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.GlobalSettings;
import solmerio.db.connect.DBConnection;
import solmerio.db.connect.StandinDatabase;

/**
 * The main window: log-on, settings kept between runs, and the toolbar following the screen.
 */
public class BrowserFrameTest {
    private static BrowserFrame frame;

    @BeforeClass
    public static void openFrame() throws Exception {
        StandinDatabase.open().close();
        CenterPrefs.SETTINGS = CenterPrefs.INST_DIR + File.separator + GlobalSettings.SETTINGS_FILE;
        CenterPrefs.STARTING_DB = "test";
        frame = new BrowserFrame();
    }

    @AfterClass
    public static void closeFrame() {
        if (frame != null) frame.dispose();
        StandinDatabase.close();
    }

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
    public void logOnRefusesAWrongPasswordThenOpensReadOnly() {
        JPasswordField field = (JPasswordField) find(frame.passwordPanel, JPasswordField.class);
        field.setText("test-wrong");
        field.postActionEvent();
        assertNull(DBConnection.getConnection());
        assertEquals("Wrong password. Try again ->", ((JLabel) find(frame.passwordPanel, JLabel.class)).getText());
        assertFalse(frame.toolbar.isButtonEnabled(frame.toolbar.FREESQLBUTTON));

        field.setText("test-read");
        field.postActionEvent();
        assertTrue(DBConnection.getConnection().isOpen());
        assertTrue(CenterPrefs.READONLY);
        assertTrue(frame.toolbar.isButtonEnabled(frame.toolbar.FREESQLBUTTON));
        assertFalse(frame.toolbar.isButtonEnabled(frame.toolbar.LOADFILEBUTTON));

        frame.showScreen("Free SQL");
        assertTrue(frame.toolbar.isButtonEnabled(frame.toolbar.RUNQUERYBUTTON));
        assertFalse(frame.toolbar.isButtonEnabled(frame.toolbar.SCANBARCODEBUTTON));
        assertFalse(frame.toolbar.isButtonEnabled(frame.toolbar.LOADFILEBUTTON));
    }

    @Test
    public void settingsAreSavedAndLoadedBack() {
        CenterPrefs.CENTER = "LYON";
        CenterPrefs.WORKING_DIRABS = "/tmp/work";
        GlobalSettings.selectedOutput = "CURRENT";
        frame.centerChanged();
        assertEquals("/tmp/work", CenterPrefs.WORKING_DIR);

        CenterPrefs.CENTER = "**";
        CenterPrefs.WORKING_DIRABS = "**";
        GlobalSettings.selectedOutput = null;
        BrowserFrame.loadSettings();
        assertEquals("LYON", CenterPrefs.CENTER);
        assertEquals("/tmp/work", CenterPrefs.WORKING_DIRABS);
        assertEquals("CURRENT", GlobalSettings.selectedOutput);
    }
}
