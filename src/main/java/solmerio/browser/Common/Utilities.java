/*
 * Static checks and conversions for text typed in the transfer boxes; no state is kept between
 * calls.
 */
package solmerio.browser.Common;

/**
 * Checks and conversions of the values typed in the transfer boxes.
 */
public class Utilities {
    /**
     * Shown when a transfer id is refused.
     */
    public static final String transferIdExample = "CENTER-000123";

    /**
     * A transfer id is made of letters and digits, in groups joined by '-' or '_'.
     */
    public static boolean isValidTransferId(String transferId) {
        return transferId != null && transferId.matches("[A-Za-z0-9]+([-_][A-Za-z0-9]+)*");
    }

    /**
     * Line breaks are stored as the two characters backslash-n, which
     * GlobalSettings.unescapeNewlines turns back when the text is read.
     */
    public static String prepareForDb(String text) {
        if (text == null) return "";

        // CRLF is replaced before LF, so a Windows break becomes a single backslash-n with no
        // carriage return left in front of it; trim runs first, so leading and trailing breaks are
        // dropped rather than escaped.
        return text.trim().replace("\r\n", "\\n").replace("\n", "\\n");
    }
}
