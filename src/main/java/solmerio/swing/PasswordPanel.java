/*
 * Asks for a logon password and, on Enter, turns it into an access level for the database chosen
 * beforehand. The owner sets the target through the constructor or setLogon, and the listener then
 * receives an ActionEvent whose command names the environment and tier that matched. On success
 * the field and label hide and the border flattens; setVisible or reset bring the prompt back.
 * Without a listener, Enter does nothing.
 */
package solmerio.swing;

import solmerio.browser.Common.GlobalSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.BevelBorder;

/**
 * PasswordPanel contains a label displaying "enter password" message,
 * PasswordField, and displays a message when wrong password is entered.
 */
public class PasswordPanel extends JPanel implements ActionListener {

	//default file path
	private static String unsetFilePath = "/file/not/defined";

	public static final String logonHelpTitle = "Logon & Help page";
	
	//button labels
    private static final String executeQueryLabel = "Execute Query";
    private static final String selectDbLabel = "Select DB";
    private static final String exitLabel = "Exit";

	//labels
	private static final String logonPasswordLabel = " logon password ->";

	//tips
	private static final String passwordTip = "enter your personal password to logon to the database";
	private static final String exitTip = "close the DB and exit";
	private static final String selectDbTip = "select a DB different from the central DB";
	
	//titles
	private static final String infoTitle = "For Your Information";
	
	//public action commands
	public static final String pwdReadCommand = "pwdread";
	/**
	 * The listener tells outcomes apart by getActionCommand: pwdread, pwdriu and pwdrup for the
	 * production match, and the same with a dev or test prefix for the other two environments.
	 */
	public static final String pwdRiuCommand = "pwdriu";
	public static final String pwdRupCommand = "pwdrup";
	public static final String devPwdReadCommand = "devpwdread";
	public static final String devPwdRiuCommand = "devpwdriu";
	public static final String devPwdRupCommand = "devpwdrup";
	public static final String testPwdReadCommand = "testpwdread";
	public static final String testPwdRiuCommand = "testpwdriu";
	public static final String testPwdRupCommand = "testpwdrup";

	String dbName;
	String userName;
	/**
	 * Kept for the owner to read back; actionPerformed never consults it.
	 */
	public String logonTag;

    FlowLayout flowLayout = new FlowLayout();
	private JLabel messageLabel;
	private JPasswordField passwordField;
	private JButton actionButton;
	private ActionListener listener;

	private void applyEmptyBorder() {
		setBorder(BorderFactory.createEmptyBorder());
		revalidate();
	}

	/**
	 * revalidate after each border swap lets the layout account for the new border's different
	 * insets.
	 */
	private void applyBevelBorder() {
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		revalidate();
	}

	
	/**
	 * Configure the panel.
	 */
	public void buildUi()  {
		//configure messageLabel
		messageLabel = new JLabel(logonPasswordLabel);

		//configure passwordField
		passwordField = new JPasswordField(20);
		// Fixed 300-pixel widths keep the field and panel from stretching with their container.
		passwordField.setEchoChar('#');
		passwordField.setPreferredSize(new Dimension(300,20));
		passwordField.addActionListener(this);
		passwordField.setToolTipText(passwordTip);
		passwordField.setMaximumSize(new Dimension(300, 20));
		passwordField.setRequestFocusEnabled(true);

		//configure this panel
		setLayout(flowLayout);
		setBorder(BorderFactory.createRaisedBevelBorder());
		setMaximumSize(new Dimension(300, 33));
		setMinimumSize(new Dimension(300, 33));
		setPreferredSize(new Dimension(300, 33));
		messageLabel.setForeground(Color.red);
		// This replaces the text given to the constructor, so the label always starts with the
		// Enter prompt.
		messageLabel.setText(" Enter logon password ->");
		add(messageLabel);
		add(passwordField);
	}

	/**
	 * Object constructor. Uses buildUi() for graphic objects machinery.
	 */
	public PasswordPanel() {
		try  {
			buildUi();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * dbName and schema must be non-null, since they are compared with equals as soon as a typed
	 * password's hash matches a key.
	 */
	public PasswordPanel(ActionListener listener, String dbName, String schema, String tag) {
		this.listener = listener;
		this.dbName = dbName;
		this.userName = schema;
		this.logonTag = tag;
		try  {
			buildUi();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Points the same panel at another database and user without rebuilding it; the prompt itself
	 * is not reset.
	 */
	public void setLogon(String dbName, String user, String tag) {
		this.dbName = dbName;
		this.userName = user;
		this.logonTag = tag;
	}

	/**
	 * Reset the panel for new password request
	 */
	public void reset() {
		// Unlike setVisible, this keeps the current border, so after a success the prompt
		// reappears without the raised bevel.
		passwordField.setText("");
		passwordField.setVisible(true);
		messageLabel.setVisible(true);
	}

	/** Configure keyboard focus to be on password field */
	public void focusPassword() {
		passwordField.setRequestFocusEnabled(true);
		passwordField.requestFocus();
	}

	/**
	 * Checks the entered password against the current database and user,
	 * and notifies the listener with the matching action command.
	 * @param event The event object built by external listener.
	 */
	public void actionPerformed(ActionEvent event) {
		// Events from other sources, and every event while listener is null (as after the
		// no-argument constructor), are ignored.
		if (
				(event.getSource() == passwordField) &&
				(listener != null)
		) {
			
			String uriedStr = new String(passwordField.getPassword());
			// Only the hash is compared, against key values held in GlobalSettings, and a key
			// counts only together with the url and user of its own environment, so a key from one
			// environment is refused while dbName and userName name another, unless it also equals
			// that environment's key.
			String passwdHash = GlobalSettings.md5Hash(uriedStr);
			// reading from the pro, dev or test db
			if((passwdHash.equals(GlobalSettings.proRKey) &&
					dbName.equals(GlobalSettings.proDbUrl) &&
					userName.equals(GlobalSettings.proDbUser)) ||
				(passwdHash.equals(GlobalSettings.devRKey) &&
					dbName.equals(GlobalSettings.devDbUrl) &&
					userName.equals(GlobalSettings.devDbUser)) ||
				(passwdHash.equals(GlobalSettings.testRKey) &&
					dbName.equals(GlobalSettings.testDbUrl) &&
					userName.equals(GlobalSettings.testDbUser))
			) {
				// The prompt is hidden before the listener is notified, so the listener already
				// sees the collapsed panel.
				passwordField.setVisible(false);
				messageLabel.setVisible(false);
				applyEmptyBorder();
				// The inner chain picks the command by hash alone, checking pro, then test, then
				// dev; the environment match was already settled by the outer condition.
				if(passwdHash.equals(GlobalSettings.proRKey)) {
					listener.actionPerformed(new ActionEvent(this, 0, pwdReadCommand));
				} else if(passwdHash.equals(GlobalSettings.testRKey)) {
					listener.actionPerformed(new ActionEvent(this, 0, PasswordPanel.testPwdReadCommand));
				} else if(passwdHash.equals(GlobalSettings.devRKey)) {
					listener.actionPerformed(new ActionEvent(this, 0, PasswordPanel.devPwdReadCommand));
				}
				// Restores the prompt text in case an earlier wrong attempt changed it, ready for
				// the next setVisible or reset.
				messageLabel.setText(" Enter logon password ->");
			// inserting and updating in the pro, dev or test db
			} else if((passwdHash.equals(GlobalSettings.proIKey) &&
					dbName.equals(GlobalSettings.proDbUrl) &&
					userName.equals(GlobalSettings.proDbUser)) ||
				(passwdHash.equals(GlobalSettings.devIKey) &&
					dbName.equals(GlobalSettings.devDbUrl) &&
					userName.equals(GlobalSettings.devDbUser)) ||
				(passwdHash.equals(GlobalSettings.testIKey) &&
					dbName.equals(GlobalSettings.testDbUrl) &&
					userName.equals(GlobalSettings.testDbUser))
			) {
				passwordField.setVisible(false);
				messageLabel.setVisible(false);
				applyEmptyBorder();
				if(passwdHash.equals(GlobalSettings.proIKey)) {
					listener.actionPerformed(new ActionEvent(this, 0, pwdRiuCommand));
				} else if(passwdHash.equals(GlobalSettings.testIKey)) {
					listener.actionPerformed(new ActionEvent(this, 0, PasswordPanel.testPwdRiuCommand));
				} else if(passwdHash.equals(GlobalSettings.devIKey)) {
					listener.actionPerformed(new ActionEvent(this, 0, PasswordPanel.devPwdRiuCommand));
				}
				messageLabel.setText(" Enter logon password ->");
			// reading and updating in the pro, dev or test db
			} else if((passwdHash.equals(GlobalSettings.activeUser) &&
					dbName.equals(GlobalSettings.proDbUrl) &&
					userName.equals(GlobalSettings.proDbUser)) ||
				(passwdHash.equals(GlobalSettings.activeSchema) &&
					dbName.equals(GlobalSettings.devDbUrl) &&
					userName.equals(GlobalSettings.devDbUser)) ||
				(passwdHash.equals(GlobalSettings.activeDbUrl) &&
					dbName.equals(GlobalSettings.testDbUrl) &&
					userName.equals(GlobalSettings.testDbUser))
			) {
				passwordField.setVisible(false);
				messageLabel.setVisible(false);
				applyEmptyBorder();
				if(passwdHash.equals(GlobalSettings.activeUser)) {
					listener.actionPerformed(new ActionEvent(this, 0, pwdRupCommand));
				} else if(passwdHash.equals(GlobalSettings.activeDbUrl)) {
					listener.actionPerformed(new ActionEvent(this, 0, PasswordPanel.testPwdRupCommand));
				} else if(passwdHash.equals(GlobalSettings.activeSchema)) {
					listener.actionPerformed(new ActionEvent(this, 0, PasswordPanel.devPwdRupCommand));
				}
				messageLabel.setText(" Enter logon password ->");
			}else {
				// password is wrong. Show an warning message.
				messageLabel.setText("Wrong password. Try again ->");
			}
		}
	}

	/**
	 * Whatever the argument, this clears the field, shows the prompt and restores the raised
	 * border.
	 */
	public void setVisible(boolean visible) {
		passwordField.setText("");
		passwordField.setVisible(true);
		messageLabel.setVisible(true);
		applyBevelBorder();
	}
}
