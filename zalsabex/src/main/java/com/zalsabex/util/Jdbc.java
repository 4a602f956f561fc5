/*
 * Collects static JDBC helpers used around a connection's life: opening it, reading metadata,
 * binding and running batches, and closing resources without throwing. A static block sets two
 * flags once by probing whether JDBC 4.0 and 4.2 types can be loaded, and getProperties reports
 * them. The string overloads of connect turn a query-style "k=v&k2=v2" string into Properties
 * through parse, and build does the reverse for URLs. Batch use runs addBatch once per row, then
 * submit, which sums the update counts and can commit. The close, commit and rollback helpers
 * ignore SQLExceptions so they can sit in finally blocks.
 */
package com.zalsabex.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Jdbc {

    private final static Logger logger = LoggerFactory.getLogger(Jdbc.class);

    /**
     * Set only by the static block, and true when java.sql.NClob can be loaded on the running
     * platform.
     */
    private static boolean JDBC40 = false;
    /**
     * True when java.sql.JDBCType can be loaded; this probe catches any Throwable, so a linkage
     * error also leaves it false.
     */
    private static boolean JDBC42 = false;

    private static final String UNIMPLEMENTED_METHOD_WARNING = "WARNNING: There is a problem in the system. The reason for this problem may be that your JDBC-Driver version is too low and the method being called is not implemented. It is recommended to upgrade the JDBC-Driver version."; 

    static {
        // Detection works by class presence: a missing class throws, so the assignment after
        // forName is skipped and the flag stays false.
        try {
            Class.forName("java.sql.NClob");
            JDBC40 = true;
        } catch(ClassNotFoundException e) {
        }

        try {
            Class.forName("java.sql.JDBCType");
            JDBC42 = true;
        } catch(Throwable t) {
        }
    }

    public static boolean isJdbc40() {
        return JDBC40;
    }

    public static boolean isJdbc42() {
        return JDBC42;
    }

    /**
     * Both url and driverClass are required, and loading the driver class lets a driver that
     * registers itself in a static initializer become visible to DriverManager. A missing class is
     * wrapped in SQLException so callers handle one exception type. userName and password go to
     * DriverManager unchanged and may be null.
     */
    public static Connection connect(String url, String driverClass, String userName, String password) 
        throws SQLException {
        if(url == null) {
            throw new SQLException("The url must be not null !");
        }

        if(driverClass == null) {
            throw new SQLException("The driverClass must be not null !");
        }

        try {
            Class.forName(driverClass);
        } catch(ClassNotFoundException e) {
            throw new SQLException(e);
        }

        return DriverManager.getConnection(url, userName, password);
    }

    /**
     * Credentials inside props take precedence: userName and password are applied only when props
     * has no "user" key, and each is trimmed and skipped when blank. For example, props
     * "user=a&password=b" with userName "x" connects as "a". If props has "user" but no
     * "password", the password argument is ignored as well.
     */
    public static Connection connect(String url, String driverClass, String userName, String password, String props) 
        throws SQLException {

        Properties properties = parse(props);

        if(properties.getProperty("user") == null) {
            if(userName != null && userName.trim().length() > 0) {
                properties.setProperty("user", userName.trim());
            }

            if(password != null && password.trim().length() > 0) {
                properties.setProperty("password", password.trim());
            }
        }

        return connect(url, driverClass, properties);
    }

    public static Connection connect(String url, String driverClass, String properties) 
        throws SQLException {
        return connect(url, driverClass, parse(properties));
    }

    /**
     * Repeats the null checks and driver loading of the first overload, because the string
     * overloads reach DriverManager only through this one.
     */
    public static Connection connect(String url, String driverClass, Properties properties) 
        throws SQLException {

        if(url == null) {
            throw new SQLException("The url must be not null !");
        }

        if(driverClass == null) {
            throw new SQLException("The driverClass must be not null !");
        }

        try {
            Class.forName(driverClass);
        } catch(ClassNotFoundException e) {
            throw new SQLException(e);
        }

        return DriverManager.getConnection(url, properties);
    }

    /**
     * AbstractMethodError is raised when the driver class has no implementation of the method, and
     * it is logged with the upgrade hint. Any failure returns null, so callers must accept null.
     */
    public static String getCatalog(Connection connection) {
        try {
            return connection.getCatalog();
        } catch(AbstractMethodError t) {
            logger.warn(UNIMPLEMENTED_METHOD_WARNING + "\r\n" + t.getMessage());
        } catch(Throwable t) {
            logger.warn(t.getMessage());
        }

        return null;
    }

    /**
     * Same pattern as getCatalog: an unimplemented method or any other failure is logged and
     * yields null.
     */
    public static String getSchema(Connection connection) {
        try {
            return connection.getSchema();
        } catch(AbstractMethodError t) {
            logger.warn(UNIMPLEMENTED_METHOD_WARNING + "\r\n" + t.getMessage());
        } catch(Throwable t) {
            logger.warn(t.getMessage());
        }

        return null;
    }

    /**
     * Reads the "table_cat" column of the metadata result; JDBC column labels are
     * case-insensitive, so the lower-case label still matches. The result set is closed in finally
     * even on error, while the connection stays open and belongs to the caller.
     */
    public static List<String> getCatalogs(Connection connection) throws SQLException {
        ResultSet resultSet = null;
        DatabaseMetaData metaData = connection.getMetaData();

        try {
            resultSet = metaData.getCatalogs();
            List<String> names = new ArrayList<String>();

            while(resultSet.next()) {
                names.add(resultSet.getString("table_cat"));
            }

            // Natural String order, so it is case-sensitive: "B" sorts before "a".
            Collections.sort(names);
            return names;
        } finally {
            close(resultSet);
        }
    }

    /**
     * Mirrors getCatalogs, reading TABLE_SCHEM and closing the result set in finally.
     */
    public static List<String> getSchemas(Connection connection) throws SQLException {
        ResultSet resultSet = null;
        DatabaseMetaData metaData = connection.getMetaData();

        try {
            resultSet = metaData.getSchemas();
            List<String> names = new ArrayList<String>();

            while(resultSet.next()) {
                names.add(resultSet.getString("TABLE_SCHEM"));
            }

            Collections.sort(names);
            return names;
        } finally {
            close(resultSet);
        }

    }

    /**
     * Maps each column name, lower-cased, to its 1-based index, e.g. columns ID and Name give
     * {id=1, name=2}. When two columns share a name, as in a join with two "id" columns, put
     * overwrites, so the later index wins.
     */
    public static Map<String, Integer> getColumnIndexMap(ResultSet resultSet) 
        throws SQLException {
        ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
        int columnCount = resultSetMetaData.getColumnCount();
        String columnName = null;
        Map<String, Integer> columnIndexMap = new HashMap<String, Integer>();

        for(int i = 1; i <= columnCount; i++) {
            columnName = resultSetMetaData.getColumnName(i);
            columnIndexMap.put(columnName.toLowerCase(), i);
        }

        return columnIndexMap;
    }

    /**
     * The lookup key is lower-cased to match getColumnIndexMap, and an absent name gives -1 rather
     * than null. columnName must not be null.
     */
    public static int getIndex(Map<String, Integer> columnIndexMap, String columnName) {
        Integer index = columnIndexMap.get(columnName.toLowerCase());

        if(index == null) {
            return -1;
        }

        return index;
    }

    /**
     * Parses without keeping order, then copies the pairs into Properties, so later duplicate
     * names overwrite earlier ones.
     */
    public static Properties parse(String query) {
        Map<String, String> map = parse(query, false);
        Properties properties = new Properties();
        properties.putAll(map);
        return properties;
    }

    /**
     * this method may cause result is not unique
     */
    public static Map<String, String> parse(String query, boolean order) {
        // order chooses a LinkedHashMap, which keeps first-insertion order, over a HashMap; in
        // both maps a repeated name keeps only its last value.
        Map<String, String> properties = null;

        if(order) {
            properties = new LinkedHashMap<String, String>();
        } else {
            properties = new HashMap<String, String>();
        }

        // A null or empty query gives an empty, still mutable map.
        if(query == null || query.length() < 1) {
            return properties;
        }

        int offset = 0;
        char c; //current char
        int len = query.length();
        StringBuilder name = new StringBuilder();
        StringBuilder value = new StringBuilder();

        // This first pass skips everything up to and including the first '?', such as the path of
        // a URL. With no '?', offset stays 0 and the whole string is read as pairs; a trailing '?'
        // sets offset to len and yields an empty map.
        for(int i = 0; i < len; i++) {
            c = query.charAt(i);

            if(c == '?') {
                if(i + 1 < len) {
                    offset = i + 1;
                } else {
                    offset = len;
                }

                break;
            }
        }

        // The main scan collects characters into name until '=', then reads the value up to the
        // next separator.
        for(int i = offset; i < len; i++) {
            c = query.charAt(i);

            // '?' and '&' separate pairs; a bare name before them is dropped.
            if(c == '?' || c == '&') {
                name.setLength(0);
                continue;
            }

            // '#' starts a segment that is skipped up to the next '?', '&' or '#'. i-- steps back
            // so the loop's i++ lands on that separator. Trace "a=1#x&b=2": a=1 is stored, "#x" is
            // skipped, '&' resets name, and b=2 is stored.
            if(c == '#') {
                for(i++; i < len; i++) {
                    c = query.charAt(i);
                    if(c =='?' || c == '&' || c == '#') {
                        i--;
                        break;
                    }
                }

                name.setLength(0);
                continue;
            }

            // The value ends at '?', '&' or '#'. Only '#' is stepped back, so it is handled next;
            // a consumed '?' or '&' would only have reset name. "k=" stores an empty string.
            if(c == '=') {
                for(i++; i < len; i++) {
                    c = query.charAt(i);

                    if(c == '?' || c == '&' || c == '#') {
                        if(c == '#') i--;
                        break;
                    }

                    value.append(c);
                }

                // A pair with an empty name, such as "=x", is dropped. Only the value is
                // URL-decoded as UTF-8, so "a%20b" and "a+b" both become "a b", and a malformed
                // escape makes URLDecoder throw IllegalArgumentException to the caller.
                if(name.length() > 0) {
                    try {
                        properties.put(name.toString(), URLDecoder.decode(value.toString(), "UTF-8"));
                    } catch(UnsupportedEncodingException e) {
                    }
                }

                // Both buffers are cleared so the next pair starts empty.
                name.setLength(0);
                value.setLength(0);
                continue;
            }

            // A name with no '=' is cleared at the next separator, and one at the end of the
            // string is never stored.
            name.append(c);
        }

        return properties;
    }

    /**
     * The base URL is cut at the first '?', or at the first '&' when there is no '?', so any old
     * query is replaced and not merged. An empty or null params map returns url unchanged, old
     * query included. If every value is skipped, the result is the base followed by a bare "?".
     */
    public static String build(String url, Map<?, ?> params, String charset) {
        if(params == null || params.isEmpty()) {
            return url;
        }

        StringBuilder buffer = new StringBuilder();
        String queryString = build(params, charset);
        int questionIndex = url.indexOf('?');

        if(questionIndex < 0) {
            questionIndex = url.indexOf('&');
        }

        if(questionIndex > -1) {
            buffer.append(url.substring(0, questionIndex));
        } else {
            buffer.append(url);
        }

        buffer.append("?");
        buffer.append(queryString);
        return buffer.toString();
    }

    /**
     * Entries with a null key or value are skipped. A String value gives one pair, and String[] or
     * List values expand into repeated name=value pairs; values of any other type add nothing.
     * Names are written as they are and only values pass through URLUtil.encode. Pairs appear in
     * the map's iteration order.
     */
    public static String build(Map<?, ?> properties, String charset) {
        StringBuilder buffer = new StringBuilder();
        Object name = null;
        Object value = null;

        try {
            for(Map.Entry<?, ?> entry : properties.entrySet()) {
                name = entry.getKey();
                value = entry.getValue();

                if(name == null || value == null) {
                    continue;
                }

                int length = buffer.length();

                if(value instanceof String) {
                    buffer.append(name);
                    buffer.append("=");
                    buffer.append(URLUtil.encode(value.toString(), charset));
                } else if(value instanceof String[]) {
                    append(buffer, name.toString(), (String[])value, charset);
                } else if(value instanceof List) {
                    append(buffer, name.toString(), (List<?>)value, charset);
                }

                // '&' is added only when the entry wrote something, so an entry that adds nothing,
                // such as an array of nulls, does not leave a double separator.
                if(buffer.length() > length) {
                    buffer.append("&");
                }
            }

            // Removes the one trailing '&' left after the last pair that wrote something.
            if(buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
        } catch(UnsupportedEncodingException e) {
            logger.error(e.getMessage());
            throw new IllegalArgumentException(e);
        }

        return buffer.toString();
    }

    /**
     * Writes a single name=value pair with no separator; value must be non-null.
     */
    protected static StringBuilder append(StringBuilder buffer, String name, String value, String encoding)
        throws UnsupportedEncodingException {
        buffer.append(name);
        buffer.append("=");
        buffer.append(URLUtil.encode(value.toString(), encoding));
        return buffer;
    }

    /**
     * Null elements are skipped, and '&' goes only between pairs actually written, so {"a", null,
     * "b"} under name n gives "n=a&n=b" and no trailing separator for build to strip.
     */
    protected static StringBuilder append(StringBuilder buffer, String name, String[] values, String encoding)
        throws UnsupportedEncodingException {
        int count = 0;

        for(String value : values) {
            if(value == null) continue;
            if(count++ > 0) buffer.append("&");
            buffer.append(name);
            buffer.append("=");
            buffer.append(URLUtil.encode(value, encoding));
        }

        return buffer;
    }

    /**
     * Same as the array form, with each non-null element written through its toString.
     */
    protected static StringBuilder append(StringBuilder buffer, String name, List<?> values, String encoding)
        throws UnsupportedEncodingException {
        int count = 0;

        for(Object value : values) {
            if(value == null) continue;
            if(count++ > 0) buffer.append("&");
            buffer.append(name);
            buffer.append("=");
            buffer.append(URLUtil.encode(value.toString(), encoding));
        }

        return buffer;
    }

    /**
     * Binds element i to parameter i+1, because JDBC parameters are 1-based, choosing the setter
     * by runtime type, then adds one batch row. Character goes in as a one-character string. Any
     * java.util.Date, including its java.sql subclasses, is bound as a Timestamp. Other values,
     * null included, go to setObject. A null or empty list adds no batch row at all.
     */
    public static void addBatch(PreparedStatement statement, List<Object> values) 
        throws SQLException {
        if(values == null || values.isEmpty()) {
            return ;
        }

        int size = values.size();
        Object value = null;

        for(int i = 0; i < size; i++) {
            value = values.get(i);

            if(value instanceof Boolean) {
                statement.setBoolean(i + 1, (Boolean)value);
            } else if(value instanceof Byte) {
                statement.setByte(i + 1, (Byte)value);
            } else if(value instanceof Short) {
                statement.setShort(i + 1, (Short)value);
            } else if(value instanceof Integer) {
                statement.setInt(i + 1, (Integer)value);
            } else if(value instanceof Float) {
                statement.setFloat(i + 1, (Float)value);
            } else if(value instanceof Double) {
                statement.setDouble(i + 1, (Double)value);
            } else if(value instanceof Long) {
                statement.setLong(i + 1, (Long)value);
            } else if(value instanceof Character
                    || value instanceof String) {
                statement.setString(i + 1, value.toString());
            } else if(value instanceof Date) {
                statement.setTimestamp(i + 1, getTimestamp((Date)value));
            } else {
                statement.setObject(i + 1, value);
            }
        }

        statement.addBatch();
    }

    /**
     * A Timestamp is returned as it is; any other Date is rebuilt from its epoch milliseconds.
     */
    public static Timestamp getTimestamp(Date date) {
        if(date == null) return null;
        if(date instanceof Timestamp) return (Timestamp)date;
        return new Timestamp(date.getTime());
    }

    /**
     * setReadOnly is called only when the mode would change. An SQLException from either call is
     * caught here and does not reach the caller.
     */
    public static void setReadOnly(Connection connection, boolean readonly)
        throws SQLException {
        try {
            if(connection.isReadOnly() != readonly) {
                connection.setReadOnly(readonly);
            }
        } catch(SQLException e) {
        }
    }

    /**
     * Runs the pending batch and totals the counts. Positive counts are added, SUCCESS_NO_INFO
     * counts as one row, zero adds nothing and EXECUTE_FAILED throws. Example: [2,
     * SUCCESS_NO_INFO, 0] gives 3.
     */
    public static int submit(PreparedStatement statement)
        throws SQLException {
        int rows = 0;
        int[] result = statement.executeBatch();

        if(result != null) { 
            for(int i = 0; i < result.length; i++) {
                if(result[i] > 0) {
                    rows += result[i];
                } else if(result[i] == Statement.SUCCESS_NO_INFO) {
                    rows++;
                } else if(result[i] == Statement.EXECUTE_FAILED) {
                    throw new SQLException("EXECUTE_FAILED");
                }
            }
        }

        return rows;
    }

    /**
     * Counts rows the same way as submit(PreparedStatement), then commits. The commit is reached
     * only when no entry failed, so rollback after an exception is left to the caller. JDBC's
     * commit throws when the connection is in auto-commit mode, so auto-commit should be off
     * first.
     */
    public static int submit(Connection connection, PreparedStatement statement)
        throws SQLException {
        int rows = 0;
        int[] result = statement.executeBatch();

        if(result != null) { 
            for(int i = 0; i < result.length; i++) {
                if(result[i] > 0) {
                    rows += result[i];
                } else if(result[i] == Statement.SUCCESS_NO_INFO) {
                    rows++;
                } else if(result[i] == Statement.EXECUTE_FAILED) {
                    throw new SQLException("EXECUTE_FAILED");
                }
            }
        }

        connection.commit();
        return rows;
    }

    /**
     * Any SQLException is caught here, so a caller cannot tell whether the mode changed.
     */
    public static void setAutoCommit(Connection connection, boolean autoCommit) {
        try {
            connection.setAutoCommit(autoCommit);
        } catch(SQLException e) {
        }
    }

    /**
     * Null-safe, and a failed commit is caught here without reaching the caller.
     */
    public static void commit(Connection connection) {
        if(connection != null) {
            try {
                connection.commit();
            } catch(SQLException e) {
            }
        }
    }

    /**
     * Null-safe, and a failed rollback is caught here without reaching the caller.
     */
    public static void rollback(Connection connection) {
        if(connection != null) {
            try {
                connection.rollback();
            } catch(SQLException e) {
            }
        }
    }

    /**
     * Runs the SQL text as given on a plain Statement, returns the update count and closes the
     * statement in finally.
     */
    public static int update(Connection connection, String sql) 
        throws SQLException {
        Statement statement = null;

        try {
            statement = connection.createStatement();
            return statement.executeUpdate(sql);
        } finally {
            close(statement);
        }
    }

    /**
     * Reads at most maxLength characters in chunks of up to 2048. It stops early when read returns
     * -1 or 0, and a maxLength of zero or less gives "". Example: maxLength 5000 asks for 2048,
     * then up to 2048 more, then whatever is still left of the 5000.
     */
    public static String toString(Reader reader, int maxLength) 
        throws IOException {
        int readChars = 0;
        int memoryLength = 2048;
        int bufferSize = memoryLength;
        char[] cbuf = new char[bufferSize];
        StringBuilder buffer = new StringBuilder();

        for(long count = maxLength; count > 0; count -= readChars) {
            if(count > memoryLength) {
                readChars = reader.read(cbuf, 0, bufferSize);
            } else {
                readChars = reader.read(cbuf, 0, (int)count);
            }

            if(readChars <= 0) {
                break;
            }

            buffer.append(cbuf, 0, readChars);
        }

        return buffer.toString();
    }

    public static String toString(Clob clob, int maxLength)
        throws SQLException, IOException {
        // A CLOB longer than maxLength returns null instead of a truncated string.
        if(clob.length() > maxLength) {
            return null;
        }

        // try-with-resources closes the character stream even if reading fails.
        try(Reader reader = clob.getCharacterStream()) {
            return toString(reader, maxLength);
        }
    }

    /**
     * Always returns a JdbcInfo, never null. If a metadata call throws SQLException, the fields
     * set before it stay filled, the rest keep their defaults, and the error is logged.
     */
    public static JdbcInfo getJdbcInfo(Connection connection) {
        JdbcInfo jdbcInfo = new JdbcInfo();

        try {
            DatabaseMetaData databaseMetaData = connection.getMetaData();

            jdbcInfo.setDatabaseProductName(databaseMetaData.getDatabaseProductName());
            jdbcInfo.setDatabaseProductVersion(databaseMetaData.getDatabaseProductVersion());
            jdbcInfo.setDatabaseMajorVersion(databaseMetaData.getDatabaseMajorVersion());
            jdbcInfo.setDatabaseMinorVersion(databaseMetaData.getDatabaseMinorVersion());
            jdbcInfo.setDriverName(databaseMetaData.getDriverName());
            jdbcInfo.setDriverVersion(databaseMetaData.getDriverVersion());
            jdbcInfo.setDriverMajorVersion(databaseMetaData.getDriverMajorVersion());
            jdbcInfo.setDriverMinorVersion(databaseMetaData.getDriverMinorVersion());
            jdbcInfo.setJdbcMajorVersion(databaseMetaData.getJDBCMajorVersion());
            jdbcInfo.setJdbcMinorVersion(databaseMetaData.getJDBCMinorVersion());
            jdbcInfo.setProperties(getProperties(databaseMetaData));
        } catch(SQLException e) {
            logger.error(e.getMessage(), e);
        }

        return jdbcInfo;
    }

    /**
     * Calls, through reflection, each public no-argument getter of the DatabaseMetaData interface
     * that is not excluded. Each key is the getter name without "get" and with a lower-case first
     * letter, e.g. getMaxRowSize becomes maxRowSize. Entries follow getMethods order, which Java
     * does not specify.
     */
    public static Map<String, Object> getProperties(DatabaseMetaData databaseMetaData) {
        Method[] methods = DatabaseMetaData.class.getMethods();
        Map<String, Object> properties = new LinkedHashMap<String, Object>();

        if(methods != null && methods.length > 0) {
            Object[] args = new Object[0];
            // The excluded names include the ten values getJdbcInfo already copies into JdbcInfo,
            // plus the URL, the user name and getters that return result sets or the connection.
            Set<String> excludes = new HashSet<String>();
            excludes.add("getDatabaseProductName");
            excludes.add("getDatabaseProductVersion");
            excludes.add("getDatabaseMajorVersion");
            excludes.add("getDatabaseMinorVersion");
            excludes.add("getDriverName");
            excludes.add("getDriverVersion");
            excludes.add("getDriverMajorVersion");
            excludes.add("getDriverMinorVersion");
            excludes.add("getJDBCMajorVersion");
            excludes.add("getJDBCMinorVersion");
            excludes.add("getURL");
            excludes.add("getUserName");
            excludes.add("getCatalogs");
            excludes.add("getSchemas");
            excludes.add("getConnection");
            excludes.add("getTypeInfo");
            excludes.add("getTableTypes");
            excludes.add("getSQLStateType");
            excludes.add("getClientInfoProperties");

            for(Method method : methods) { 
                String methodName = method.getName();
                Class<?>[] parameterTypes = method.getParameterTypes();

                // && binds tighter than ||, so a method is skipped when it is excluded, does not
                // start with "get", or takes any parameter.
                if(excludes.contains(methodName)
                    || !methodName.startsWith("get")
                    || parameterTypes != null
                    && parameterTypes.length > 0) {
                    continue;
                }

                String key = Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
                Object value = null;

                // The generic rule would turn getSQLKeywords into "sQLKeywords", so its key is set
                // explicitly.
                if(methodName.equals("getSQLKeywords")) {
                    key = "sqlKeywords";
                }

                try {
                    if(methodName.equals("getTableTypes")) {
                        value = getTableTypes(databaseMetaData);
                    } else {
                        value = Jdbc.invoke(method, databaseMetaData, args);
                    }
                } catch(SQLFeatureNotSupportedException e) {
                    value = "@UnsupportedSQLFeature";
                    logger.warn("UnsupportedSQLFeature: {}", methodName);
                } catch(Throwable t) {
                    value = "@Error";
                    logger.warn(t.getMessage(), t);
                }

                properties.put(key, value);
            }

            // The detection flags are added after all getter entries.
            properties.put("JDBC_40", JDBC40);
            properties.put("JDBC_42", JDBC42);
        }

        return properties;
    }

    /**
     * Rethrows the exception the target method itself threw instead of InvocationTargetException,
     * so callers can catch the real type.
     */
    protected static Object invoke(Method method, Object target, Object[] args)
        throws Throwable {
        try {
            return method.invoke(target, args);
        } catch(InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    /**
     * Joins every TABLE_TYPE value with commas, e.g. "TABLE,VIEW", and gives an empty string when
     * there are none.
     */
    public static String getTableTypes(DatabaseMetaData databaseMetaData)
        throws SQLException {
        ResultSet resultSet = null;
        StringBuilder buffer = new StringBuilder();

        try {
            resultSet = databaseMetaData.getTableTypes();

            while(resultSet.next()) {
                buffer.append(resultSet.getString("TABLE_TYPE"));
                buffer.append(",");
            }

            if(buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }

            return buffer.toString();
        } finally {
            close(resultSet);
        }
    }

    /**
     * If isClosed fails, closed stays false, so close is still attempted. Every SQLException is
     * caught here and does not reach the caller.
     */
    public static void close(Connection connection) {
        if(connection != null) {
            boolean closed = false;

            try {
                closed = connection.isClosed();
            } catch(SQLException e1) {
            }

            if(!closed) {
                try {
                    connection.close();
                } catch(SQLException e2) {
                }
            }
        }
    }

    /**
     * Null-safe quiet close; the overload is chosen by the argument's static type.
     */
    public static void close(ResultSet resultSet) {
        if(resultSet != null) {
            try {
                resultSet.close();
            } catch(SQLException e) {}
        }
    }

    /**
     * Null-safe quiet close for streams and readers; an IOException is caught here and does not
     * reach the caller.
     */
    public static void close(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch(IOException e) {}
        }
    }

    /**
     * Null-safe quiet close; a failure is caught here and does not reach the caller.
     */
    public static void close(Statement statement) {
        if(statement != null) {
            try {
                statement.close();
            } catch(SQLException e) {}
        }
    }
    
    /**
     * An SQLException is returned unchanged and anything else is wrapped as its cause. A null
     * argument also gives a new SQLException, because instanceof is false for null.
     */
    public static SQLException error(Throwable throwable) {
        if(throwable instanceof SQLException) {
            return (SQLException)throwable;
        }

        return new SQLException(throwable);
    }
}
