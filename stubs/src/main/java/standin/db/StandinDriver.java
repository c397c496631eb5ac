// Stands in for the Oracle JDBC driver's connection to the Oracle server: takes the URL written in
// dbconf.cfg, jdbc:standin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=h)(PORT=p))(CONNECT_DATA=(SID=s))),
// and opens the H2 database that standin.db.DatabaseServer serves on h:p (the SID is not used).
// The few Oracle forms H2 refuses are rewritten on the way; column type names are reported with
// their Oracle names and dates as text in the form Oracle's driver gives. Everything else passes
// through unchanged.
package standin.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandinDriver implements Driver {
    public static final String PREFIX = "jdbc:standin:";

    private static final Pattern HOST = Pattern.compile("\\(\\s*HOST\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern PORT = Pattern.compile("\\(\\s*PORT\\s*=\\s*(\\d+)\\s*\\)", Pattern.CASE_INSENSITIVE);
    /** the block DBConnection.CallFunction sends: begin ? := f (?,...); end; */
    private static final Pattern CALL_BLOCK = Pattern.compile(
            "\\s*begin\\s*\\?\\s*:=\\s*([\\w.$]+)\\s*\\((.*)\\)\\s*;\\s*end\\s*;?\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SELECT_UNIQUE = Pattern.compile("(?i)\\bselect\\s+unique\\b");
    /** a.x = b.y (+) */
    private static final Pattern OUTER_JOIN = Pattern.compile("([\\w$#]+)\\.([\\w$#]+)\\s*=\\s*([\\w$#]+)\\.([\\w$#]+)\\s*\\(\\+\\)");

    static {
        try {
            java.sql.DriverManager.registerDriver(new StandinDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Matcher host = HOST.matcher(url);
        Matcher port = PORT.matcher(url);
        // Only the first HOST and PORT are used, so a description listing several addresses,
        // between which Oracle's driver can fail over, always connects to the first.
        if (!host.find() || !port.find()) {
            throw new SQLException("stand-in URL needs (HOST=...) and (PORT=...): " + url);
        }
        Properties login = new Properties();
        login.setProperty("user", info.getProperty("user", ""));
        login.setProperty("password", info.getProperty("password", ""));
        String h2url = "jdbc:h2:tcp://" + host.group(1) + ":" + port.group(1) + "/mem:" + DatabaseServer.DB_NAME
                + ";" + DatabaseServer.SETTINGS;
        Connection h2 = new org.h2.Driver().connect(h2url, login);
        return (Connection) wrap(h2, Connection.class);
    }

    /** The Oracle forms H2 refuses, in forms it runs. */
    public static String rewrite(String sql) {
        if (sql == null) {
            return null;
        }
        Matcher call = CALL_BLOCK.matcher(sql);
        // Only a block that is exactly one function call assigned to ? becomes a call; any other
        // PL/SQL block reaches H2 as written, where Oracle would run it.
        if (call.matches()) {
            return "{? = call " + call.group(1) + "(" + call.group(2) + ")}";
        }
        sql = SELECT_UNIQUE.matcher(sql).replaceAll("select distinct");
        if (sql.contains("(+)")) {
            sql = rewriteOuterJoins(sql);
        }
        return sql;
    }

    /**
     * "from A a, B b ... where ... a.x = b.y (+)" becomes "from A a left join B b on a.x = b.y, ...
     * where ... 1=1" (top-level from/where only, as the program writes them).
     */
    private static String rewriteOuterJoins(String sql) {
        int from = keyword(sql, "from", 0);
        int where = from < 0 ? -1 : keyword(sql, "where", from);
        if (where < 0) {
            return sql;
        }
        List<String> items = new ArrayList<>();
        List<List<String>> aliases = new ArrayList<>();
        String list = sql.substring(from + 4, where);
        int depth = 0, start = 0;
        for (int i = 0; i <= list.length(); i++) {
            char c = i < list.length() ? list.charAt(i) : ',';
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (c == ',' && depth == 0) {
                String item = list.substring(start, i).trim();
                String[] words = item.split("\\s+");
                List<String> names = new ArrayList<>();
                names.add(words[words.length - 1].toUpperCase());
                items.add(item);
                aliases.add(names);
                start = i + 1;
            }
        }
        StringBuffer rest = new StringBuffer();
        // Unlike Oracle, only (+) conditions of the form alias.column = alias.column (+) in the
        // outermost where become joins, and a second such condition between tables already joined
        // leaves the whole statement as it came, where Oracle would join on both columns.
        Matcher m = OUTER_JOIN.matcher(sql.substring(where));
        while (m.find()) {
            int left = indexOf(aliases, m.group(1)), right = indexOf(aliases, m.group(3));
            if (left < 0 || right < 0 || left == right) {
                return sql;
            }
            items.set(left, items.get(left) + " LEFT JOIN " + items.get(right) + " ON " + m.group(1) + "." + m.group(2)
                    + " = " + m.group(3) + "." + m.group(4));
            aliases.get(left).addAll(aliases.get(right));
            items.remove(right);
            aliases.remove(right);
            m.appendReplacement(rest, "1=1");
        }
        m.appendTail(rest);
        return sql.substring(0, from + 4) + " " + String.join(", ", items) + " " + rest;
    }

    private static int indexOf(List<List<String>> aliases, String alias) {
        for (int i = 0; i < aliases.size(); i++) {
            if (aliases.get(i).contains(alias.toUpperCase())) return i;
        }
        return -1;
    }

    /** position of a keyword outside parentheses and quotes, or -1 */
    private static int keyword(String sql, String word, int from) {
        int depth = 0;
        boolean quoted = false;
        for (int i = from; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') quoted = !quoted;
            if (quoted) continue;
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (depth == 0 && sql.regionMatches(true, i, word, 0, word.length())
                    && (i == 0 || !Character.isLetterOrDigit(sql.charAt(i - 1)))
                    && (i + word.length() == sql.length() || !Character.isLetterOrDigit(sql.charAt(i + word.length())))) {
                return i;
            }
        }
        return -1;
    }

    /** Oracle's name for an H2 column type name */
    static String oracleTypeName(String h2) {
        switch (h2) {
            case "CHARACTER VARYING": return "VARCHAR2";
            case "CHARACTER": return "CHAR";
            case "CHARACTER LARGE OBJECT": return "CLOB";
            case "BINARY LARGE OBJECT": return "BLOB";
            // Every H2 TIMESTAMP is named DATE, so a column declared TIMESTAMP is reported as DATE
            // here, where Oracle would report TIMESTAMP.
            case "TIMESTAMP": return "DATE";
            case "NUMERIC": case "DECFLOAT": case "INTEGER": case "BIGINT": case "SMALLINT": case "TINYINT":
            case "DOUBLE PRECISION": case "REAL":
                return "NUMBER";
            default: return h2;
        }
    }

    /** the JDBC interfaces whose objects are wrapped, most specific first */
    private static final Class<?>[] WRAPPED = {Connection.class, CallableStatement.class, PreparedStatement.class,
        Statement.class, ResultSet.class, ResultSetMetaData.class};

    private static Object wrap(Object target, Class<?> type) {
        return Proxy.newProxyInstance(StandinDriver.class.getClassLoader(), new Class<?>[] {type}, new Handler(target));
    }

    /** rewrites the SQL text handed to the wrapped objects, wraps what they return */
    private static final class Handler implements InvocationHandler {
        private final Object target;

        Handler(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (args != null && args.length > 0 && args[0] instanceof String
                    && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch")
                        || name.equals("nativeSQL"))) {
                args[0] = rewrite((String) args[0]);
            }
            if (name.equals("getColumnTypeName")) {
                return oracleTypeName((String) call(method, args));
            }
            if (name.equals("getString") && target instanceof ResultSet) {
                // Oracle's driver gives a DATE as text the way Timestamp does: 2024-01-10 09:00:00.0
                Object value = args[0] instanceof Integer ? ((ResultSet) target).getObject((Integer) args[0])
                        : ((ResultSet) target).getObject((String) args[0]);
                if (value instanceof java.sql.Timestamp) {
                    return value.toString();
                }
            }
            Object result = call(method, args);
            if (result != null && !name.equals("unwrap")) {
                // DatabaseMetaData is not among the wrapped types, so it reports H2's own product
                // and type names rather than Oracle's.
                for (Class<?> type : WRAPPED) {
                    if (type.isAssignableFrom(method.getReturnType()) && type.isInstance(result)) {
                        return wrap(result, type);
                    }
                }
            }
            return result;
        }

        private Object call(Method method, Object[] args) throws Throwable {
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
