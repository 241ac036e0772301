// Stand-in for the SpatiaLite Java binding (jsqlite, javasqlite API). A database file is opened
// through sqlite-jdbc; the spatial SQL functions the project's SQL calls are registered on the
// connection (see SpatialFunctions) and computed with JTS.
package jsqlite;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteOpenMode;

/**
 * Holds one sqlite-jdbc connection; open closes any earlier one first, and exec turns BEGIN,
 * COMMIT and ROLLBACK into JDBC auto-commit switches instead of passing them to SQLite.
 */
public class Database {
    private static final Pattern BEGIN = Pattern.compile("^\\s*BEGIN(\\s+(DEFERRED|IMMEDIATE|EXCLUSIVE))?(\\s+TRANSACTION)?\\s*;?\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern COMMIT = Pattern.compile("^\\s*(COMMIT|END)(\\s+TRANSACTION)?\\s*;?\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern ROLLBACK = Pattern.compile("^\\s*ROLLBACK(\\s+TRANSACTION)?\\s*;?\\s*$", Pattern.CASE_INSENSITIVE);

    private Connection connection;
    private BusyHandler busyHandler;

    public Database() {
    }

    /**
     * Opens (and with SQLITE_OPEN_CREATE creates) the file at path; mode is a combination of the
     * Constants.SQLITE_OPEN_* flags.
     */
    public void open(String path, int mode) throws Exception {
        if (connection != null) {
            close();
        }
        try {
            Class.forName("org.sqlite.JDBC");
            SQLiteConfig config = new SQLiteConfig();
            if ((mode & Constants.SQLITE_OPEN_READWRITE) == 0) {
                config.setReadOnly(true);
                config.resetOpenMode(SQLiteOpenMode.CREATE);
                config.resetOpenMode(SQLiteOpenMode.READWRITE);
                config.setOpenMode(SQLiteOpenMode.READONLY);
            } else {
                config.resetOpenMode(SQLiteOpenMode.READONLY);
                config.setOpenMode(SQLiteOpenMode.READWRITE);
                if ((mode & Constants.SQLITE_OPEN_CREATE) == 0) {
                    config.resetOpenMode(SQLiteOpenMode.CREATE);
                } else {
                    config.setOpenMode(SQLiteOpenMode.CREATE);
                }
            }
            connection = config.createConnection("jdbc:sqlite:" + path);
            SpatialFunctions.register(connection);
            if (busyHandler != null) {
                installBusyHandler();
            }
        } catch (SQLException | ClassNotFoundException e) {
            connection = null;
            throw new Exception("unable to open database file: " + path, e);
        }
    }

    /**
     * The handler is asked on each retry while another connection holds the file's lock.
     */
    public void busy_handler(BusyHandler handler) {
        busyHandler = handler;
        if (connection != null) {
            try {
                installBusyHandler();
            } catch (SQLException e) {
                // the connection keeps its default busy behaviour
            }
        }
    }

    private void installBusyHandler() throws SQLException {
        if (busyHandler == null) {
            org.sqlite.BusyHandler.clearHandler(connection);
            return;
        }
        final BusyHandler handler = busyHandler;
        org.sqlite.BusyHandler.setHandler(connection, new org.sqlite.BusyHandler() {
            @Override
            protected int callback(int count) {
                return handler.busy("", count) ? 1 : 0;
            }
        });
    }

    /**
     * Compiles one SQL statement; parameters are bound on the returned Stmt and it runs on step().
     */
    public Stmt prepare(String sql) throws Exception {
        Connection conn = requireOpen();
        if (sql == null || sql.trim().isEmpty()) {
            throw new Exception("not an SQL statement");
        }
        try {
            return new Stmt(conn.prepareStatement(sql));
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    /**
     * Runs SQL; rows of a query are handed to callback when one is given. BEGIN, COMMIT and
     * ROLLBACK drive the connection's transaction.
     */
    public void exec(String sql, Callback callback) throws Exception {
        Connection conn = requireOpen();
        try {
            // The DEFERRED, IMMEDIATE or EXCLUSIVE keyword is matched but not applied, and a BEGIN
            // inside an open transaction is accepted silently, whereas SQLite itself fails with an
            // error for a nested BEGIN.
            if (BEGIN.matcher(sql).matches()) {
                conn.setAutoCommit(false);
                return;
            }
            if (COMMIT.matcher(sql).matches()) {
                // With no open transaction COMMIT does nothing here, whereas SQLite reports that
                // no transaction is active; ROLLBACK below behaves the same way.
                if (!conn.getAutoCommit()) {
                    conn.commit();
                    conn.setAutoCommit(true);
                }
                return;
            }
            if (ROLLBACK.matcher(sql).matches()) {
                if (!conn.getAutoCommit()) {
                    conn.rollback();
                    conn.setAutoCommit(true);
                }
                return;
            }
            try (Statement statement = conn.createStatement()) {
                boolean hasRows = statement.execute(sql);
                if (hasRows && callback != null) {
                    try (ResultSet rs = statement.getResultSet()) {
                        ResultSetMetaData meta = rs.getMetaData();
                        int count = meta.getColumnCount();
                        String[] names = new String[count];
                        String[] types = new String[count];
                        for (int i = 0; i < count; i++) {
                            names[i] = meta.getColumnLabel(i + 1);
                            types[i] = meta.getColumnTypeName(i + 1);
                        }
                        callback.columns(names);
                        callback.types(types);
                        while (rs.next()) {
                            String[] row = new String[count];
                            for (int i = 0; i < count; i++) {
                                row[i] = rs.getString(i + 1);
                            }
                            if (callback.newrow(row)) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public void close() throws Exception {
        Connection conn = connection;
        connection = null;
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                throw new Exception(e.getMessage(), e);
            }
        }
    }

    private Connection requireOpen() throws Exception {
        if (connection == null) {
            throw new Exception("database not open");
        }
        return connection;
    }
}
