/*
 * Base for row objects of a database table: subclasses set tableName and columnCount in their
 * constructors and supply toSql.
 */
package solmerio.db.action;

import java.io.Serializable;

/**
 * Base class for objects associated with a database table.
 */

public abstract class TableObject implements Serializable, SqlSource {
    protected int columnCount;
    protected String tableName;

    public abstract String toSql();

    public String toString() {
        return "object associated with table " + tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public int getColumnCount() {
        return columnCount;
    }


}
