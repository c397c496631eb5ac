package solmerio.db.action;

/**
 * Classes that can describe themselves as a SQL statement.
 */

public interface SqlSource {
    /** Generates a SQL statement for the object.
     * @return A String associated with the object
     */
    public String toSql();
}
