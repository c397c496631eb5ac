/*
 * Holds program-wide settings as public static, mutable fields that other classes read directly.
 */
package solmerio.browser.Common;

public class CenterPrefs
{
	public	static String	CENTER			= "**";
	public  static String	TOOL			= "**";
	public  static String	WORKING_DIR		= "**";
	public  static String	WORKING_DIRABS	= "**";
	public  static String	INST_DIR		= "**";
	public  static String	SETTINGS		= "**";
	public	static	int		VERSION			= 56;
	public	static	String	VERSIONNAME		= "5.2";
	public	static	String	TRANSFERTYPE	= "1";
	public	static String	SERIALPORT		= "Port name here";
	/**
	 * BarcodeReader parses this with Integer.valueOf, and a non-numeric value makes it show an
	 * error dialog.
	 */
	public	static String	BAUDRATE		= "9600";		// barcode reader using 9600
	public	static String	SMTP_HOST		= "**";
	public	static String	STARTING_DB		= "test";
	public	static	boolean	READONLY		= true;
}
