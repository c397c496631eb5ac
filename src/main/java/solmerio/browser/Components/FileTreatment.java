package solmerio.browser.Components;

/**
 * Markers shared by the code that writes result files and the database calls.
 */
public class FileTreatment {
    /**
     * Sent to a stored function in place of a parameter that has no data: the empty string,
     * which Oracle stores as null.
     */
    public static final String no_data = "";
}
