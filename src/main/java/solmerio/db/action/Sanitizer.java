/*
 * Two null-tolerant trimmers for record text: one maps null to "unknown", the other to an empty
 * string.
 */
package solmerio.db.action;

/**
 * Tidies the text values that the records take from forms and files.
 */
public class Sanitizer {
    /**
     * A missing value becomes "unknown", as in the records' constructors; others are trimmed.
     */
    public static String sanitize(String value) {
        // Only null becomes "unknown"; a blank value trims to "" and stays blank.
        return (value == null) ? "unknown" : value.trim();
    }

    /**
     * A missing value becomes ""; others are trimmed.
     */
    public static String clean(String value) {
        return (value == null) ? "" : value.trim();
    }
}
