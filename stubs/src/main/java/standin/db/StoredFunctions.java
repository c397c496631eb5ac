// Stands in for the Oracle server's PL/SQL package stored_functions (and Oracle's INSTR with an
// occurrence argument), as Java functions that H2 calls (aliases made in standin/db/oracle.sql).
package standin.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class StoredFunctions {
    private StoredFunctions() {
    }

    /**
     * Runs each SQL text it is given (DBConnection.CallFunction sends one statement per text).
     * @return 0, or 1 when a statement fails
     */
    public static int updateOrInsert(Connection conn, String... sql) {
        try (Statement st = conn.createStatement()) {
            for (String s : sql) {
                st.execute(s);
            }
            return 0;
        } catch (SQLException e) {
            System.out.println("stored_functions.update_or_insert: " + e.getMessage());
            return 1;
        }
    }

    /**
     * Before a new reference result is inserted (ActionUpdater.runUpdate): the object's current
     * reference rows of the action table become 'notvalid'.
     * @return 0, or 1 when the update can't be done
     */
    public static int removeOldReference(Connection conn, String composite, String table, String objectId) {
        if (empty(composite) || !isTable(conn, table) || empty(objectId)) {
            return 1;
        }
        try (PreparedStatement ps = conn.prepareStatement("update " + table
                + " set status='notvalid' where object_id=? and status='reference'")) {
            ps.setString(1, objectId);
            ps.executeUpdate();
            return 0;
        } catch (SQLException e) {
            System.out.println("stored_functions.remove_Old_Reference: " + e.getMessage());
            return 1;
        }
    }

    /**
     * Adds the history row of an object for a (composite) action (ActionUpdater.runUpdate).
     * @param status "0" when the action reached its reference (position 'ready'), else "1"
     *               (position 'running')
     * @param table  the action's table ACTION_VERSION_OBJECT_[TYPE]
     * @param faulty the object's faulty flag so far; a negative quality flag of a reference sets 'T'
     * @return 0; 10 missing argument; 20 no action_description row or output_format;
     *         50 composite not defined; 1030 reference without quality flag; 100 insert failed
     */
    public static int updateHistoryTable(Connection conn, String objectId, String status, String table,
            String center, String faulty) {
        if (empty(objectId) || empty(table)) {
            return 10;
        }
        String[] key = table.split("_", -1);
        if (key.length < 3 || empty(key[0]) || empty(key[1]) || empty(key[2])) {
            return 10;
        }
        String type = key.length > 3 && !key[3].isEmpty() ? key[3] : null;
        boolean reference = "0".equals(status);
        try {
            try (PreparedStatement ps = conn.prepareStatement("select output_format, composite from action_description"
                    + " where upper(action)=upper(?) and action_version=? and upper(object)=upper(?)"
                    + " and (type=? or (type is null and ? is null))")) {
                ps.setString(1, key[0]);
                ps.setString(2, key[1]);
                ps.setString(3, key[2]);
                ps.setString(4, type);
                ps.setString(5, type);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next() || rs.getString(1) == null) {
                        return 20;
                    }
                    if (rs.getString(2) == null) {
                        return 50;
                    }
                }
            }
            String flagValue = "T".equals(faulty) ? "T" : "F";
            if (reference) {
                if (!isTable(conn, table)) {
                    return 20;
                }
                String flag = null;
                try (PreparedStatement ps = conn.prepareStatement("select " + key[0] + "_val from " + table
                        + " where object_id=? order by test_id desc")) {
                    ps.setString(1, objectId);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            flag = rs.getString(1);
                        }
                    }
                } catch (SQLException e) {
                    return 1031;
                }
                if (empty(flag)) {
                    return 1030;
                }
                if (flag.contains("-")) {
                    flagValue = "T";
                }
            }
            try (PreparedStatement ps = conn.prepareStatement("insert into history (object_id, position,"
                    + " current_action, current_action_version, center, faulty, sequence)"
                    + " values (?, ?, ?, ?, ?, ?, sysdate)")) {
                ps.setString(1, objectId);
                ps.setString(2, reference ? "ready" : "running");
                ps.setString(3, key[0]);
                ps.setString(4, key[1]);
                ps.setString(5, center);
                ps.setString(6, flagValue);
                ps.executeUpdate();
            }
            return 0;
        } catch (SQLException e) {
            System.out.println("stored_functions.update_History_Table: " + e.getMessage());
            return 100;
        }
    }

    /** Oracle INSTR(s, sub[, position[, occurrence]]): 1-based index of the n-th match, 0 if none. */
    public static Integer instr(String s, String sub) {
        return instr(s, sub, 1, 1);
    }

    public static Integer instr(String s, String sub, int position) {
        return instr(s, sub, position, 1);
    }

    public static Integer instr(String s, String sub, int position, int occurrence) {
        if (s == null || sub == null) {
            return null;
        }
        // An occurrence below 1 gives 0 here, where Oracle's INSTR raises an argument-out-of-range
        // error.
        if (position == 0 || occurrence < 1) {
            return 0;
        }
        int at = position > 0 ? position - 1 : s.length() + position;
        for (int n = 0; n < occurrence; n++) {
            at = position > 0 ? s.indexOf(sub, at + (n > 0 ? 1 : 0)) : s.lastIndexOf(sub, at - (n > 0 ? 1 : 0));
            if (at < 0) {
                return 0;
            }
        }
        return at + 1;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** true when name is one of the database's tables (so it can be placed in SQL text) */
    private static boolean isTable(Connection conn, String name) {
        if (empty(name)) {
            return false;
        }
        try (PreparedStatement ps = conn.prepareStatement("select count(*) from user_tables where table_name=upper(?)")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) == 1;
            }
        } catch (SQLException e) {
            return false;
        }
    }
}
