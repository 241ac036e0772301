// Stand-in for the SpatiaLite Java binding (jsqlite, javasqlite API): a prepared statement over a
// sqlite-jdbc PreparedStatement. Parameter indexes start at 1, column indexes at 0.
package jsqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Wraps one PreparedStatement and its ResultSet; step runs it once, the bind methods reset it, and
 * the column readers work only while step has last returned true.
 */
public class Stmt {
    private PreparedStatement statement;
    private ResultSet rows;
    private boolean executed;
    private boolean onRow;

    Stmt(PreparedStatement statement) {
        this.statement = statement;
    }

    /**
     * Runs the statement on the first call; for a query each call moves to the next row and
     * returns true while there is one. Statements that return no rows give false.
     */
    public boolean step() throws Exception {
        PreparedStatement ps = requireOpen();
        try {
            // Once run, further step calls never rerun the statement until a bind resets it,
            // whereas SQLite's step resets and reruns a statement that has finished.
            if (!executed) {
                executed = true;
                if (ps.execute()) {
                    rows = ps.getResultSet();
                } else {
                    return false;
                }
            }
            if (rows == null) {
                return false;
            }
            onRow = rows.next();
            return onRow;
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public void bind(int index, String value) throws Exception {
        try {
            if (value == null) {
                requireUnrun().setNull(index, Types.VARCHAR);
            } else {
                requireUnrun().setString(index, value);
            }
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public void bind(int index, int value) throws Exception {
        try {
            requireUnrun().setInt(index, value);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public void bind(int index, long value) throws Exception {
        try {
            requireUnrun().setLong(index, value);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    /**
     * Number of result columns; 0 for a statement that returns no rows.
     */
    public int column_count() throws Exception {
        PreparedStatement ps = requireOpen();
        try {
            ResultSetMetaData meta = rows != null ? rows.getMetaData() : ps.getMetaData();
            return meta == null ? 0 : meta.getColumnCount();
        } catch (SQLException e) {
            return 0;
        }
    }

    public String column_name(int column) throws Exception {
        PreparedStatement ps = requireOpen();
        try {
            ResultSetMetaData meta = rows != null ? rows.getMetaData() : ps.getMetaData();
            return meta.getColumnLabel(column + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public int column_int(int column) throws Exception {
        try {
            return requireRow().getInt(column + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public long column_long(int column) throws Exception {
        try {
            return requireRow().getLong(column + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public double column_double(int column) throws Exception {
        try {
            return requireRow().getDouble(column + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public String column_string(int column) throws Exception {
        try {
            return requireRow().getString(column + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public byte[] column_bytes(int column) throws Exception {
        try {
            return requireRow().getBytes(column + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public Object column(int column) throws Exception {
        try {
            return requireRow().getObject(column + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public void close() throws Exception {
        closeRows();
        PreparedStatement ps = statement;
        statement = null;
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                throw new Exception(e.getMessage(), e);
            }
        }
    }

    private void closeRows() {
        if (rows != null) {
            try {
                rows.close();
            } catch (SQLException e) {
                // already closed
            }
            rows = null;
        }
        onRow = false;
    }

    private PreparedStatement requireOpen() throws Exception {
        if (statement == null) {
            throw new Exception("stmt already closed");
        }
        return statement;
    }

    private PreparedStatement requireUnrun() throws Exception {
        PreparedStatement ps = requireOpen();
        if (executed) {
            // binding after a run starts the statement over
            closeRows();
            executed = false;
        }
        return ps;
    }

    private ResultSet requireRow() throws Exception {
        requireOpen();
        if (rows == null || !onRow) {
            throw new Exception("no row available");
        }
        return rows;
    }
}
