/*
 * Runs the main window of the browser: start-up reads the settings file into CenterPrefs and
 * GlobalSettings, a password panel logs on to one of three databases, and a menu bar opens the
 * screens. Screens are made lazily from factories keyed by their menu title, cached in screens,
 * and handed the shared toolbar through bindToolbar each time they are shown. After any change of
 * toolbar mode, bindFrameFunctions sets the Quit, Open and Free SQL slots again, so those buttons
 * always run frame code. Menus stay disabled until a log-on succeeds, and plug-ins from the
 * install folder are added to the menu after it. Quitting commits, closes the database and saves
 * the settings.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DirectoryClassLoader;
import solmerio.browser.Common.ExtensionFileFilter;
import solmerio.browser.Common.Function;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.PluginInterface;
import solmerio.browser.Common.SettingsFile;
import solmerio.db.connect.DBConnection;
import solmerio.swing.PasswordPanel;
import solmerio.tbench.util.TBXMLresult;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The main window: log-on, the toolbar, a menu of the screens, and the settings of the center.
 */
public class BrowserFrame extends JFrame implements ActionListener {
    public static final String TITLE = "SolmeRio browser " + CenterPrefs.VERSIONNAME;
    /**
     * Looked up under INST_DIR, not under the working directory.
     */
    private static final String PLUGINS_DIR = "plugins";
    /**
     * These titles are both the keys in screenFactories and the menu texts, so direct calls such
     * as the Free SQL button and editTransfer must use the same strings.
     */
    private static final String FREE_SQL = "Free SQL";
    private static final String TRANSFER_BROWSER = "Transfer browser";

    BBToolbar toolbar = new BBToolbar();
    PasswordPanel passwordPanel;
    JPanel northPanel = new JPanel(new BorderLayout());
    JPanel screenArea = new JPanel(new BorderLayout());
    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu("File");
    JMenu pluginMenu = new JMenu("Plug-ins");
    /**
     * Holds one factory per menu title, filled while the menus are built and by loadPlugins;
     * showScreen runs a factory only when screens holds no panel for that title.
     */
    private final HashMap<String, Supplier<JPanel>> screenFactories = new HashMap<String, Supplier<JPanel>>();
    /**
     * Cache of the screens already made. detachScreen removes one entry and settingsChanged clears
     * them all, so the next showScreen builds that screen afresh.
     */
    private final HashMap<String, JPanel> screens = new HashMap<String, JPanel>();
    /**
     * Null while no screen is shown, e.g. before log-on or after detachScreen.
     */
    private String currentTitle = null;

    /**
     * Reads the start-up arguments, the settings of the install folder (the working directory)
     * and its dbconf.cfg. The standalone windows go through here too.
     */
    public static void startUp(String[] args) {
        GlobalSettings.applyStartupArgs(args);
        // The install folder is whatever the process was started in.
        CenterPrefs.INST_DIR = System.getProperty("user.dir");
        CenterPrefs.SETTINGS = CenterPrefs.INST_DIR + File.separator + GlobalSettings.SETTINGS_FILE;
        // INST_DIR is the default, kept when the settings have no WorkingDir; WORKING_DIR is
        // copied from the result only after loadSettings.
        CenterPrefs.WORKING_DIRABS = CenterPrefs.INST_DIR;
        loadSettings();
        CenterPrefs.WORKING_DIR = CenterPrefs.WORKING_DIRABS;
        new GlobalSettings();
        // Nothing else sets the barcode pattern: without a setting any non-blank barcode passes.
        if (GlobalSettings.searchPattern == null || GlobalSettings.searchPattern.isEmpty()) {
            GlobalSettings.searchPattern = ".*\\S.*";
        }
    }

    /**
     * Loads CenterPrefs and the default selections, when the settings file exists.
     */
    static void loadSettings() {
        // Without the file, every value keeps the default it already has.
        if (!new File(CenterPrefs.SETTINGS).exists()) return;
        try {
            SettingsFile sf = new SettingsFile(CenterPrefs.SETTINGS);
            // Each key falls back to the current value, so a missing key changes nothing. If
            // reading throws part-way, the keys read before the failure stay applied.
            CenterPrefs.CENTER = readSetting(sf, "Center", CenterPrefs.CENTER);
            CenterPrefs.TOOL = readSetting(sf, "Tool", CenterPrefs.TOOL);
            CenterPrefs.WORKING_DIRABS = readSetting(sf, "WorkingDir", CenterPrefs.WORKING_DIRABS);
            CenterPrefs.TRANSFERTYPE = readSetting(sf, "TransferType", CenterPrefs.TRANSFERTYPE);
            CenterPrefs.SERIALPORT = readSetting(sf, "SerialPort", CenterPrefs.SERIALPORT);
            CenterPrefs.BAUDRATE = readSetting(sf, "BaudRate", CenterPrefs.BAUDRATE);
            CenterPrefs.SMTP_HOST = readSetting(sf, "SmtpHost", CenterPrefs.SMTP_HOST);
            CenterPrefs.STARTING_DB = readSetting(sf, "StartingDb", CenterPrefs.STARTING_DB);
            GlobalSettings.defaultObject = readSetting(sf, "DefaultObject", GlobalSettings.defaultObject);
            GlobalSettings.defaultObjectType = readSetting(sf, "DefaultObjectType", GlobalSettings.defaultObjectType);
            GlobalSettings.defaultVersion = readSetting(sf, "DefaultVersion", GlobalSettings.defaultVersion);
            GlobalSettings.defaultAction = readSetting(sf, "DefaultAction", GlobalSettings.defaultAction);
            GlobalSettings.defaultActionVersion = readSetting(sf, "DefaultActionVersion", GlobalSettings.defaultActionVersion);
            GlobalSettings.defaultOutput = readSetting(sf, "DefaultOutput", GlobalSettings.defaultOutput);
            GlobalSettings.REFERENCE_TYPE = readSetting(sf, "DefaultStatus", GlobalSettings.REFERENCE_TYPE);
            GlobalSettings.searchPattern = readSetting(sf, "SearchPattern", GlobalSettings.searchPattern);
        } catch (IOException e) {
            System.out.println("Settings not read: " + e.getMessage());
        }
    }

    private static String readSetting(SettingsFile sf, String key, String defaultValue) {
        Object value = sf.get(key);
        // Any stored object is taken through toString.
        return (value == null) ? defaultValue : value.toString();
    }

    /**
     * Writes CenterPrefs and the default selections to the settings file.
     */
    static void saveSettings() {
        try {
            SettingsFile sf = new SettingsFile(CenterPrefs.SETTINGS);
            // The key names must match those in loadSettings, or a saved value would not be read
            // back at the next start.
            sf.setString("Center", CenterPrefs.CENTER);
            sf.setString("Tool", CenterPrefs.TOOL);
            sf.setString("WorkingDir", CenterPrefs.WORKING_DIRABS);
            sf.setString("TransferType", CenterPrefs.TRANSFERTYPE);
            sf.setString("SerialPort", CenterPrefs.SERIALPORT);
            sf.setString("BaudRate", CenterPrefs.BAUDRATE);
            sf.setString("SmtpHost", CenterPrefs.SMTP_HOST);
            sf.setString("StartingDb", CenterPrefs.STARTING_DB);
            sf.setString("DefaultObject", GlobalSettings.defaultObject);
            sf.setString("DefaultObjectType", GlobalSettings.defaultObjectType);
            sf.setString("DefaultVersion", GlobalSettings.defaultVersion);
            sf.setString("DefaultAction", GlobalSettings.defaultAction);
            sf.setString("DefaultActionVersion", GlobalSettings.defaultActionVersion);
            sf.setString("DefaultOutput", GlobalSettings.defaultOutput);
            sf.setString("DefaultStatus", GlobalSettings.REFERENCE_TYPE);
            sf.setString("SearchPattern", GlobalSettings.searchPattern);
            // Save runs once, after all keys are set, so an earlier IOException leaves the file as
            // it was.
            sf.save();
        } catch (IOException e) {
            System.out.println("Settings not saved: " + e.getMessage());
        }
    }

    /**
     * The log-on panel for the database CenterPrefs.STARTING_DB names.
     */
    static PasswordPanel createPasswordPanel(ActionListener listener) {
        String db = CenterPrefs.STARTING_DB;
        // Only "dev" and "test" are recognised; any other value, including an unknown one, gives
        // the production panel.
        if (db.equals("dev")) {
            return new PasswordPanel(listener, GlobalSettings.devDbUrl, GlobalSettings.devDbUser, db);
        } else if (db.equals("test")) {
            return new PasswordPanel(listener, GlobalSettings.testDbUrl, GlobalSettings.testDbUser, db);
        }
        return new PasswordPanel(listener, GlobalSettings.proDbUrl, GlobalSettings.proDbUser, db);
    }

    /**
     * Connects the database a PasswordPanel command names ("pwd..." production, "devpwd..."
     * development, "testpwd..." test); a read command makes the session read-only.
     */
    static boolean connect(String command) {
        // Production is the default, chosen when the command starts with neither "dev" nor "test",
        // e.g. "pwd" or "pwdread".
        String url = GlobalSettings.proDbUrl;
        String user = GlobalSettings.proDbUser;
        String password = GlobalSettings.proDbPassword;
        String name = "production";
        if (command.startsWith("dev")) {
            url = GlobalSettings.devDbUrl;
            user = GlobalSettings.devDbUser;
            password = GlobalSettings.devDbPassword;
            name = "dev";
        } else if (command.startsWith("test")) {
            url = GlobalSettings.testDbUrl;
            user = GlobalSettings.testDbUser;
            password = GlobalSettings.testDbPassword;
            name = "test";
        }
        // The read-only flag is set from the command before connecting, so it is updated even when
        // the connection then fails; e.g. "devpwdread" opens dev read-only.
        CenterPrefs.READONLY = command.endsWith("read");
        // The password comes from GlobalSettings; the command only chooses the database and the
        // mode.
        return DBConnection.getConnection(url, user, password, name).isOpen();
    }

    /**
     * For the standalone windows: the start-up of the main window, then its log-on in a dialog.
     * Returns whether the database is open.
     */
    public static boolean startAndLogOn(String[] args) {
        startUp(args);
        // The dialog is modal, so setVisible below blocks until the listener disposes it.
        final JDialog dialog = new JDialog((JFrame) null, TITLE + " - log-on", true);
        // A one-element array, because the anonymous listener cannot assign a local variable; it
        // stays false if the dialog is closed without a log-on.
        final boolean[] connected = {false};
        PasswordPanel panel = createPasswordPanel(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                connected[0] = connect(e.getActionCommand());
                dialog.dispose();
            }
        });
        dialog.getContentPane().add(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        return connected[0];
    }

    public BrowserFrame() {
        setTitle(TITLE);
        // Closing the window goes through quit, so the database is committed and closed and the
        // settings are saved before exit.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                quit();
            }
        });
        passwordPanel = createPasswordPanel(this);
        northPanel.add(toolbar, BorderLayout.CENTER);
        northPanel.add(passwordPanel, BorderLayout.EAST);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(northPanel, BorderLayout.NORTH);
        getContentPane().add(screenArea, BorderLayout.CENTER);
        screenArea.add(new JLabel("Log on to " + CenterPrefs.STARTING_DB + " database",
                SwingConstants.CENTER), BorderLayout.CENTER);
        buildMenus();
        setJMenuBar(menuBar);
        // Until log-on only Quit is active on the toolbar.
        toolbar.gotosafemodeonlyquit();
        bindFrameFunctions();
        setSize(1200, 850);
    }

    private void buildMenus() {
        addMenuItem(fileMenu, "Center settings...", new Function() {
            public void run() { showSettings(); }
        });
        addMenuItem(fileMenu, "Work station", new Function() {
            public void run() { new WorkStationFrame(); }
        });
        addMenuItem(fileMenu, "Project description", new Function() {
            public void run() { new DescriptionFrame().setVisible(true); }
        });
        addMenuItem(fileMenu, "Help", new Function() {
            public void run() { new HelpFrame(HelpFrame.MODE_WITH_PANEL); }
        });
        addMenuItem(fileMenu, "Show screen in a window", new Function() {
            public void run() { detachScreen(); }
        });
        // Quit must stay the last File item: setScreenMenusEnabled leaves the last item enabled
        // and switches off the rest.
        addMenuItem(fileMenu, "Quit", new Function() {
            public void run() { quit(); }
        });
        menuBar.add(fileMenu);

        JMenu transfers = new JMenu("Transfers");
        addScreen(transfers, TRANSFER_BROWSER, () -> new BrowserPanel());
        addScreen(transfers, "Transfer search", () -> new TransferSearchPanel(this));
        addScreen(transfers, "Transfer requests", () -> {
            // The factory runs on first use, which is after log-on, so READONLY already reflects
            // the session when the screen is made.
            CreateTransferPanel requests = new CreateTransferPanel();
            requests.setCreateEnabled(!CenterPrefs.READONLY);
            return requests;
        });
        menuBar.add(transfers);

        JMenu objects = new JMenu("Objects");
        addScreen(objects, "Object history", () -> new ObjectHistoryPanel());
        addScreen(objects, "Assembly history", () -> new AssemblyHistoryPanel());
        addScreen(objects, "Object browser", () -> new ObjectBrowserPanel());
        addScreen(objects, "Object search views", () -> new ObjectBrowserPanel2());
        addScreen(objects, "Object report", () -> new ObjectQueryPanel());
        addScreen(objects, "Inventory", () -> new InventoryPanel());
        addScreen(objects, "Connections", () -> new ConnectionViewer());
        addScreen(objects, "Object type tree", () -> new ObjectTreePanel());
        addScreen(objects, "Table descriptions", () -> new TableDescriptionPanel());
        addScreen(objects, "Result tree", () -> new ResultTreePanel());
        menuBar.add(objects);

        JMenu queries = new JMenu("Queries");
        addScreen(queries, "Global query", () -> new QueryPanel());
        addScreen(queries, "Specific query", () -> new QueryPanel2());
        addScreen(queries, "Bookmarks", () -> new BookmarkPanel());
        addScreen(queries, "Inventory bookmarks", () -> new BookmarkPanel2());
        addScreen(queries, "Data grabber", () -> new BarcodeSearchPanel());
        addScreen(queries, FREE_SQL, () -> new SqlQueryPanel());
        addScreen(queries, "Predefined queries", () -> new PredefQueryPanel());
        addScreen(queries, "Query builder", () -> new QueryBuilderPanel());
        addScreen(queries, "Data extract", () -> new DataExtractPanel());
        menuBar.add(queries);

        JMenu tests = new JMenu("Tests");
        addScreen(tests, "Repair", () -> new RepairPanel());
        addScreen(tests, "Special results", () -> new SpecialResultsPanel());
        addScreen(tests, "Test status", () -> new ObjectTestPanel());
        menuBar.add(tests);

        // The plug-in menu is filled by loadPlugins after log-on; until then it is disabled along
        // with the other menus after File.
        menuBar.add(pluginMenu);
        setScreenMenusEnabled(false);
    }

    private void addMenuItem(JMenu menu, String title, final Function function) {
        JMenuItem item = new JMenuItem(title);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                function.run();
            }
        });
        menu.add(item);
    }

    private void addScreen(JMenu menu, final String title, Supplier<JPanel> factory) {
        // A title used twice would replace the earlier factory, and both menu items would open the
        // later screen.
        screenFactories.put(title, factory);
        addMenuItem(menu, title, new Function() {
            public void run() { showScreen(title); }
        });
    }

    /**
     * Before log-on only the File menu's Quit is of use.
     */
    private void setScreenMenusEnabled(boolean enabled) {
        // Index 0 is the File menu, which stays enabled so Quit remains reachable.
        for (int i = 1; i < menuBar.getMenuCount(); i++) {
            menuBar.getMenu(i).setEnabled(enabled);
        }
        for (int i = 0; i < fileMenu.getItemCount() - 1; i++) {
            fileMenu.getItem(i).setEnabled(enabled);
        }
    }

    /**
     * Shows a screen, made on first use, and fits the toolbar to it.
     */
    public JPanel showScreen(String title) {
        JPanel screen = screens.get(title);
        if (screen == null) {
            GlobalSettings.setWaitCursor(true);
            try {
                // The title must be a key in screenFactories. The wait cursor is reset in finally
                // even if the screen's constructor throws, and in that case nothing is cached.
                screen = screenFactories.get(title).get();
            } finally {
                GlobalSettings.setWaitCursor(false);
            }
            screens.put(title, screen);
        }
        // the bookmarks that other screens added since it was made
        if (screen instanceof BookmarkPanel) ((BookmarkPanel) screen).loadBookmarks();
        else if (screen instanceof BookmarkPanel2) ((BookmarkPanel2) screen).loadBookmarks();
        // Only one screen at a time sits in screenArea; the others stay cached with their state.
        screenArea.removeAll();
        screenArea.add(screen, BorderLayout.CENTER);
        currentTitle = title;
        setTitle(TITLE + " - " + title);
        bindToolbar(screen);
        screenArea.revalidate();
        screenArea.repaint();
        return screen;
    }

    /**
     * Calls the screen's own toolbar method, then sets the slots the frame supplies.
     */
    void bindToolbar(JPanel screen) {
        // Each screen class names its toolbar method differently, so each gets its own branch; a
        // screen matching none of them, such as a plug-in panel, puts the toolbar in safe mode.
        if (screen instanceof BrowserPanel) ((BrowserPanel) screen).setupToolbar(toolbar);
        else if (screen instanceof TransferSearchPanel) ((TransferSearchPanel) screen).setupToolbar(toolbar);
        else if (screen instanceof ObjectHistoryPanel) ((ObjectHistoryPanel) screen).configureToolbar(toolbar);
        else if (screen instanceof AssemblyHistoryPanel) ((AssemblyHistoryPanel) screen).applySafeMode(toolbar);
        else if (screen instanceof ObjectBrowserPanel) ((ObjectBrowserPanel) screen).addExportButton(toolbar);
        else if (screen instanceof ObjectBrowserPanel2) ((ObjectBrowserPanel2) screen).configureToolbar(toolbar);
        else if (screen instanceof ObjectQueryPanel) ((ObjectQueryPanel) screen).configureToolbar(toolbar);
        else if (screen instanceof InventoryPanel) ((InventoryPanel) screen).configureToolbar(toolbar);
        else if (screen instanceof ConnectionViewer) ((ConnectionViewer) screen).enterSafeMode(toolbar);
        else if (screen instanceof ObjectTreePanel) ((ObjectTreePanel) screen).enterSafeMode(toolbar);
        else if (screen instanceof TableDescriptionPanel) ((TableDescriptionPanel) screen).switchToSafeMode(toolbar);
        else if (screen instanceof ResultTreePanel) ((ResultTreePanel) screen).setupToolbar(toolbar);
        else if (screen instanceof QueryPanel) ((QueryPanel) screen).configureToolbar(toolbar);
        else if (screen instanceof QueryPanel2) ((QueryPanel2) screen).bindToolbar(toolbar);
        else if (screen instanceof BookmarkPanel) ((BookmarkPanel) screen).registerToolbar(toolbar);
        else if (screen instanceof BookmarkPanel2) ((BookmarkPanel2) screen).configureToolbar(toolbar);
        else if (screen instanceof BarcodeSearchPanel) ((BarcodeSearchPanel) screen).setupToolbar(toolbar);
        else if (screen instanceof SqlQueryPanel) ((SqlQueryPanel) screen).bindToolbar(toolbar);
        else if (screen instanceof RepairPanel) ((RepairPanel) screen).bindToolbar(toolbar);
        else if (screen instanceof SpecialResultsPanel) ((SpecialResultsPanel) screen).bindToolbar(toolbar);
        else if (screen instanceof ObjectTestPanel) ((ObjectTestPanel) screen).setToolbar(toolbar);
        else toolbar.gotosafemode();
        // Runs after the screen's own setup, so the frame's three slots win over anything the
        // screen set.
        bindFrameFunctions();
    }

    /**
     * Called after every change of toolbar mode: in the constructor, in bindToolbar, in showPlugin
     * and in detachScreen.
     */
    private void bindFrameFunctions() {
        toolbar.setFunction(toolbar.QUITBUTTON, new Function() {
            public void run() { quit(); }
        });
        toolbar.setFunction(toolbar.LOADFILEBUTTON, new Function() {
            public void run() { loadResultFile(); }
        });
        toolbar.setFunction(toolbar.FREESQLBUTTON, new Function() {
            public void run() { showScreen(FREE_SQL); }
        });
        // gotosafemode turns Open on; a read-only session does not load result files.
        if (CenterPrefs.READONLY) toolbar.disableButton(toolbar.LOADFILEBUTTON);
    }

    /**
     * PasswordPanel reports a good password with the command of its log-on.
     */
    public void actionPerformed(ActionEvent e) {
        // On failure the password panel stays in place for another try.
        if (!connect(e.getActionCommand())) {
            passwordPanel.setVisible(true);
            return;
        }
        // The password panel is replaced by a label, so this log-on path can run only once and
        // plug-ins are loaded only once.
        northPanel.remove(passwordPanel);
        northPanel.add(new JLabel(" " + DBConnection.getDBName() + (CenterPrefs.READONLY ? " (read only) " : " ")),
                BorderLayout.EAST);
        // The toolbar mode is set before the menus are enabled and before a screen can be chosen.
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly();
        else toolbar.gotosafemode();
        setScreenMenusEnabled(true);
        loadPlugins();
        screenArea.removeAll();
        screenArea.add(new JLabel("Connected to " + DBConnection.getDBName() + ": choose a screen from the menu",
                SwingConstants.CENTER), BorderLayout.CENTER);
        northPanel.revalidate();
        screenArea.revalidate();
        repaint();
    }

    /**
     * Each class file in INST_DIR/plugins that implements PluginInterface becomes a menu entry.
     */
    void loadPlugins() {
        File dir = new File(CenterPrefs.INST_DIR, PLUGINS_DIR);
        File[] files = dir.listFiles();
        // listFiles returns null when the folder does not exist or cannot be listed; then there
        // are no plug-ins.
        if (files == null) return;
        ArrayList paths = new ArrayList();
        paths.add(dir.getPath());
        DirectoryClassLoader loader = new DirectoryClassLoader();
        loader.setClassPaths(paths);
        for (File f : files) {
            String name = f.getName();
            // Files with '$' are nested or anonymous classes and are not loaded as plug-ins on
            // their own.
            if (!name.endsWith(".class") || name.indexOf('$') >= 0) continue;
            // The file name minus ".class" is the name given to the loader, e.g. "Report.class" is
            // loaded as "Report".
            final String className = name.substring(0, name.length() - ".class".length());
            try {
                Class c = loader.loadClass(className);
                if (!PluginInterface.class.isAssignableFrom(c)) continue;
                // A plug-in needs a no-argument constructor. Any failure for one file is printed
                // and the loop goes on with the next file.
                final PluginInterface plugin = (PluginInterface) c.getDeclaredConstructor().newInstance();
                // a key of its own, so a plug-in never hides the screen of the same name
                final String title = "Plug-in " + className;
                // buildIt runs only when the screen is first shown, on the one plugin instance
                // made here.
                screenFactories.put(title, () -> plugin.buildIt());
                addMenuItem(pluginMenu, className, new Function() {
                    public void run() { showPlugin(title, plugin); }
                });
            } catch (Exception ex) {
                System.out.println("Plug-in " + className + " not loaded: " + ex);
            }
        }
    }

    private void showPlugin(String name, PluginInterface plugin) {
        // showScreen puts the toolbar in safe mode for a panel it does not know; the plug-in then
        // sets its own buttons, and the frame slots are bound last.
        showScreen(name);
        plugin.switchTBContext(toolbar);
        bindFrameFunctions();
    }

    /**
     * The current screen moves to a window of its own; the menu makes a new one next time.
     */
    void detachScreen() {
        // With no screen shown there is nothing to detach.
        if (currentTitle == null) return;
        // Removed from the cache, so the window keeps this instance and the menu builds a new one
        // next time.
        JPanel screen = screens.remove(currentTitle);
        screenArea.removeAll();
        screenArea.revalidate();
        screenArea.repaint();
        new PanelFrame(screen, currentTitle).setVisible(true);
        currentTitle = null;
        setTitle(TITLE);
        // With no screen shown, the toolbar goes back to safe mode.
        toolbar.gotosafemode();
        bindFrameFunctions();
    }

    void showSettings() {
        // The dialog is modal; the settings are saved once it closes, whichever way it was closed.
        JOptionPane.showMessageDialog(this, new CenterSettingsPanel(DBConnection.getConnection(), this),
                "Center settings", JOptionPane.PLAIN_MESSAGE);
        saveSettings();
    }

    /**
     * A DBFile result file chosen by the user goes into the database.
     */
    void loadResultFile() {
        // Starts in the results folder under WORKING_DIR; the filter shows only xml files.
        JFileChooser chooser = new JFileChooser(CenterPrefs.WORKING_DIR + File.separator + "results");
        chooser.setFileFilter(new ExtensionFileFilter("xml", "DBFile result files"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // processAFile commits the file by hand and leaves autocommit off; the session goes on
            // as before it
            DBConnection db = DBConnection.getConnection();
            boolean autoCommit = db.getAutoCommit();
            new TBXMLresult().processAFile(chooser.getSelectedFile());
            db.setAutoCommit(autoCommit);
        }
    }

    void quit() {
        DBConnection db = DBConnection.getConnection();
        if (db != null) {
            // With autocommit off, open work goes to commit(false) before closing; a null
            // connection is skipped, and the settings are still saved.
            if (!db.getAutoCommit()) db.commit(false);
            db.close();
        }
        saveSettings();
        System.exit(0);
    }

    /**
     * The screens are made again, so they read the new settings.
     */
    private void settingsChanged() {
        // WORKING_DIR follows the new WorkingDir at once, before the settings are saved.
        CenterPrefs.WORKING_DIR = CenterPrefs.WORKING_DIRABS;
        saveSettings();
        // All cached screens are dropped; the current one is rebuilt now and the others on their
        // next use. Detached windows keep their old screens.
        screens.clear();
        if (currentTitle != null) showScreen(currentTitle);
    }

    public void centerChanged() {
        settingsChanged();
    }

    public void toolChanged() {
        settingsChanged();
    }

    public void workingDirChanged() {
        settingsChanged();
    }

    /**
     * Shows the transfer browser with the given transfer open.
     */
    public void editTransfer(String transferId) {
        ((BrowserPanel) showScreen(TRANSFER_BROWSER)).showTransfer(transferId);
    }

    public static void main(String[] args) {
        // The settings are read on the start thread, before the frame is built on the event
        // thread.
        startUp(args);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                BrowserFrame frame = new BrowserFrame();
                // MAIN_FRAME is set before the frame is shown, and the password field gets focus
                // once it is visible.
                GlobalSettings.MAIN_FRAME = frame;
                frame.setVisible(true);
                frame.passwordPanel.focusPassword();
            }
        });
    }
}
