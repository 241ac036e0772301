/*
 * Reads and writes rows of the SQLite ProjectTracking table, mapping each row to and from a
 * Be_ProjectTracking object with one column per Column constant. Each data method follows the same
 * pattern. It reuses DbConn if that connection is open, or else opens the app database itself. It
 * begins a transaction only if none is active, marks that transaction successful only if it began
 * it, and in finally ends only the transaction and closes only the connection it created. Errors
 * are caught, logged through FileLogger and appended to the caller's StringBuilder, so results
 * come back as true or false rather than as exceptions. Get turns optional SelectionFilter and
 * SelectionSort entries into a WHERE clause with bound arguments and an ORDER BY clause, while
 * InsertNoKey picks a negative key and then hands off to Insert on the same connection.
 */
package com.dorlero.MapItFast.BusinessObjects.Tracking;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Be_ProjectTracking_Data_Access
{
    /**
     * Leaves DbConn null, so each call opens the app database itself and closes it again before
     * returning.
     */
    public Be_ProjectTracking_Data_Access()
    {
    }

    /**
     * Shares a connection the caller owns: while db stays open the methods use it, never close it,
     * and join any transaction the caller has already begun.
     */
    public Be_ProjectTracking_Data_Access(SQLiteDatabase db)
    {
        this.DbConn = db;
    }

    /**
     * Holds whichever connection the last call used. A connection opened by a method is closed in
     * its finally block but stays referenced here; the next call sees it is not open and opens a
     * fresh one.
     */
    public SQLiteDatabase DbConn = null;

    protected final static String TABLE_NAME = "ProjectTracking";

    private static final String PRIMARY_KEYS = ", primary key (ProjectId)";
    /**
     * Builds, for example, "CREATE TABLE ProjectTracking (ProjectId INTEGER,SyncTime
     * INTEGER,LastUser TEXT,Operation TEXT,IsDirty TEXT, primary key (ProjectId));". Because the
     * single key column is declared INTEGER, SQLite makes ProjectId an alias of the rowid, so
     * every key is a unique integer, including the negative ones InsertNoKey assigns.
     */
    public static final String TABLE_CREATE_SQL =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + Column.ProjectId.ColumnTitle + " " + Column.ProjectId.SqlDataType + ","
                    + Column.SyncTime.ColumnTitle + " " + Column.SyncTime.SqlDataType + ","
                    + Column.LastUser.ColumnTitle + " " + Column.LastUser.SqlDataType + ","
                    + Column.Operation.ColumnTitle + " " + Column.Operation.SqlDataType + ","
                    + Column.IsDirty.ColumnTitle + " " + Column.IsDirty.SqlDataType + PRIMARY_KEYS + ");";

    /**
     * Column titles in the same order as the enum constants and the CREATE statement.
     */
    public String[] ColumnArray =
            {
                    Column.ProjectId.ColumnTitle
                    , Column.SyncTime.ColumnTitle
                    , Column.LastUser.ColumnTitle
                    , Column.Operation.ColumnTitle
                    , Column.IsDirty.ColumnTitle
            };

    /**
     * Each constant's ColumnTitle equals its constant name. Delete, Update and Get put the
     * constant itself into SQL, which prints that name, while Insert and the cursor reads use
     * ColumnTitle, so the two must stay equal.
     */
    public enum Column
    {
        /**
         * SyncTime holds epoch milliseconds from Calendar.getTimeInMillis; IsDirty is declared
         * TEXT but is written from a boolean and read back with getInt, where any value above zero
         * means true.
         */
        ProjectId("ProjectId", "INTEGER")
        ,SyncTime("SyncTime", "INTEGER")
        ,LastUser("LastUser", "TEXT")
        ,Operation("Operation", "TEXT")
        ,IsDirty("IsDirty", "TEXT")
        ;

        Column(String columnTitle, String sqlDataType)
        {
            ColumnTitle = columnTitle;
            SqlDataType = sqlDataType;
        }

        public String ColumnTitle;
        public String SqlDataType;
    }

    /**
     * The constant names are pasted directly after the column name in ORDER BY, which works
     * because SQL keywords are case-insensitive.
     */
    public enum SortDirection
    {
        Asc
        ,Desc;
    }

    /**
     * value is the SQL operator placed between the column name and the ? placeholder; LIKE carries
     * its own spaces because Get formats with none, giving for example "LastUser LIKE ?".
     */
    public enum FilterType
    {
        EqualTo("=")
        ,LessThan("<")
        ,GreaterThan(">")
        ,Like(" LIKE ");

        FilterType(String value)
        {
            this.value = value;
        }
        public String value;
    }

    /**
     * An inner, non-static class, so it is created through an instance, as in dao.new
     * SortObject(Column.SyncTime, SortDirection.Desc). Term and Direction must both be set, since
     * Get calls toString on each and a null makes Get return false.
     */
    public class SortObject
    {
        public SortObject()
        {
        }
        public SortObject(Column term
                ,SortDirection direction)
        {
            this.Direction = direction;
            this.Term = term;
        }

        public SortDirection Direction;
        public Column Term;
    }

    /**
     * An inner class created through an instance. FilterOnValue must not be null, because Get
     * calls toString on it and the resulting exception makes Get return false.
     */
    public class FilterObject
    {
        public FilterObject()
        {
        }

        public FilterObject(Column column
                ,Object value
                ,FilterType type)
        {
            this.FilterOnColumn = column;
            this.FilterOnValue = value;
            this.FilterOnType = type;
        }

        public Column FilterOnColumn;
        public Object FilterOnValue;
        public FilterType FilterOnType;
    }

    /**
     * Entries become ORDER BY terms in list order, the first being the primary sort key.
     */
    public class SelectionSort
    {
        public List<SortObject> SortList = new ArrayList<SortObject>();
    }

    /**
     * All filters are joined with AND; there is no OR form.
     */
    public class SelectionFilter
    {
        public List<FilterObject> Filters = new ArrayList<Be_ProjectTracking_Data_Access.FilterObject>();
    }

    /**
     * Deletes the row for businessObject.ProjectId. On error it returns false and appends the
     * exception message. message is only appended to, never cleared.
     */
    public boolean Delete(Be_ProjectTracking businessObject
            ,StringBuilder message)
    {
        boolean success = false;
        boolean isNewTransaction = true;
        boolean isNewConnection = true;

        try
        {
            // A missing or closed DbConn means this call opens, and later closes, its own
            // read-write connection.
            isNewConnection = DbConn == null || !DbConn.isOpen();

            if (isNewConnection)
            {
                DbConn = SQLiteDatabase.openDatabase
                        (MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath()
                                ,null
                                ,SQLiteDatabase.OPEN_READWRITE);
            }

            // A transaction is begun only when the caller has none open. isNewTransaction records
            // whether this method owns the transaction and must end it. Inside a caller's
            // transaction, the caller commits or rolls back.
            if (!DbConn.inTransaction())
            {
                DbConn.beginTransaction();
                isNewTransaction = true;
            }
            else
            {
                isNewTransaction = false;
            }
            // Column.ProjectId prints as its name here. The number of rows deleted is not checked,
            // so success is reported even when no row has that key.
            DbConn.delete(TABLE_NAME, Column.ProjectId + "=?", new String[] {businessObject.ProjectId == null ? null : businessObject.ProjectId.toString()});
            message.append("Deleted");
            success = true;

            if (isNewTransaction)
            {
                DbConn.setTransactionSuccessful();
            }
        }
        catch (Exception e)
        {
            // Errors are reported only through the return value and message, never rethrown;
            // inside a caller's transaction, the caller must check the result to decide whether to
            // roll back.
            FileLogger.logThrowable(e);
            message.append(e.getMessage());
            success = false;
        }
        finally
        {
            // Cleanup is split by ownership. endTransaction commits only if
            // setTransactionSuccessful was reached, so an exception after beginTransaction rolls
            // back a transaction this method began, while a caller's transaction or connection is
            // left alone.
            if (DbConn != null)
            {
                if (isNewTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }

                if (isNewConnection && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }

        return success;
    }

    /**
     * Appends to list every row that matches all filters, ordered by sort. list is not cleared
     * first, and with null or empty filter and sort every row is returned in SQLite's own order.
     */
    public boolean Get
            (SelectionSort sort
                    ,SelectionFilter filter
                    ,List<Be_ProjectTracking> list
                    ,StringBuilder message)
    {
        boolean success = false;
        boolean isNewTransaction = true;
        boolean isNewConnection = true;
        Cursor cur = null;

        try
        {
            isNewConnection = DbConn == null || !DbConn.isOpen();
            if (isNewConnection)
            {
                // When no connection is available, reads open the database read-only.
                DbConn = SQLiteDatabase.openDatabase
                        (MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath()
                                ,null
                                ,SQLiteDatabase.OPEN_READONLY);
            }

            if (!DbConn.inTransaction())
            {
                DbConn.beginTransaction();
                isNewTransaction = true;
            }
            else
            {
                isNewTransaction = false;
            }

            // Each filter adds "column operator ?" and one argument. Example: filters (ProjectId,
            // 5, EqualTo) and (Operation, "Add%", Like) give "ProjectId=? AND Operation LIKE ?"
            // with arguments ["5", "Add%"].
            String filterStatement = null;
            // filter values are bound as arguments instead of being pasted into the SQL
            List<String> filterArgs = new ArrayList<String>();
            if (filter != null)
            {
                for (FilterObject current:filter.Filters)
                {
                    if(filterStatement == null)
                    {
                        filterStatement = String.format
                                ("%s%s?"
                                        , current.FilterOnColumn.toString()
                                        , current.FilterOnType.value);
                    }
                    else
                    {
                        filterStatement += String.format
                                (" AND %s%s?"
                                        , current.FilterOnColumn.toString()
                                        , current.FilterOnType.value);
                    }
                    // Booleans are sent as "1" or "0", matching the above-zero test used when
                    // IsDirty is read back. Any other value uses toString, so a null value throws
                    // and Get returns false.
                    filterArgs.add(current.FilterOnValue instanceof Boolean ? ((Boolean) current.FilterOnValue ? "1" : "0") : current.FilterOnValue.toString());
                }
            }

            // Example: sort entries (SyncTime, Desc) then (ProjectId, Asc) yield "SyncTime Desc,
            // ProjectId Asc". With no entries orderStatement stays null and no ORDER BY is sent.
            String orderStatement = null;
            if (sort != null)
            {
                for(SortObject current:sort.SortList)
                {
                    if(orderStatement == null)
                    {
                        orderStatement = String.format
                                ("%s %s"
                                        , current.Term.toString()
                                        , current.Direction.toString());
                    }
                    else
                    {
                        orderStatement += String.format
                                (", %s %s"
                                        , current.Term.toString()
                                        , current.Direction.toString());
                    }
                }
            }

            // A null column list returns all columns. An empty argument list is passed as null
            // because the WHERE clause then has no placeholders.
            cur = DbConn.query(
                    TABLE_NAME
                    , null
                    , filterStatement
                    , filterArgs.isEmpty() ? null : filterArgs.toArray(new String[0])
                    , null
                    , null
                    , orderStatement);
            // Indexes are looked up once by title and reused for every row.
            int ColIdxProjectId = cur.getColumnIndex(Column.ProjectId.ColumnTitle);
            int ColIdxSyncTime = cur.getColumnIndex(Column.SyncTime.ColumnTitle);
            int ColIdxLastUser = cur.getColumnIndex(Column.LastUser.ColumnTitle);
            int ColIdxOperation = cur.getColumnIndex(Column.Operation.ColumnTitle);
            int ColIdxIsDirty = cur.getColumnIndex(Column.IsDirty.ColumnTitle);

            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs and list is unchanged.
            for (cur.moveToFirst (); cur.isAfterLast () == false; cur.moveToNext())
            {
                Be_ProjectTracking businessObj = new Be_ProjectTracking();
                // Each column is copied only when it is not NULL, so a NULL leaves the new
                // object's default for that field.
                if (!cur.isNull(ColIdxProjectId))
                {
                    businessObj.ProjectId = cur.getInt(ColIdxProjectId);
                }
                if (!cur.isNull(ColIdxSyncTime))
                {
                    // The stored millisecond value is rebuilt into a Calendar in the device's
                    // default time zone.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(cur.getLong(ColIdxSyncTime));
                    businessObj.SyncTime = cal;
                }
                if (!cur.isNull(ColIdxLastUser))
                {
                    businessObj.LastUser = cur.getString(ColIdxLastUser);
                }
                if (!cur.isNull(ColIdxOperation))
                {
                    businessObj.Operation = cur.getString(ColIdxOperation);
                }
                if (!cur.isNull(ColIdxIsDirty))
                {
                    businessObj.IsDirty = cur.getInt(ColIdxIsDirty) > 0 ? true : false;
                }
                list.add(businessObj);
            }
            cur.close();

            success = true;

            if (isNewTransaction)
            {
                DbConn.setTransactionSuccessful();
            }
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            message.append(e.getMessage());
            success = false;
        }
        finally
        {
            if (DbConn != null)
            {
                if (isNewTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (isNewConnection && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }

        return success;
    }

    /**
     * Fills businessObject in place from the row whose ProjectId equals projectId. When no row
     * matches it still returns true and leaves businessObject untouched, so the return value alone
     * does not tell a missing row from a found one.
     */
    public boolean GetForKey(Integer projectId
            ,Be_ProjectTracking businessObject
            ,StringBuilder message)
    {
        boolean success = false;
        boolean isNewTransaction = true;
        boolean isNewConnection = true;
        Cursor cur = null;

        try
        {
            isNewConnection = DbConn == null || !DbConn.isOpen();

            if (isNewConnection)
            {
                DbConn = SQLiteDatabase.openDatabase
                        (MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath()
                                ,null
                                ,SQLiteDatabase.OPEN_READONLY);
            }

            if (!DbConn.inTransaction())
            {
                DbConn.beginTransaction();
                isNewTransaction = true;
            }
            else
            {
                isNewTransaction = false;
            }

            // The key is concatenated as a quoted literal, for example " ProjectId = '42'"; the
            // column's integer affinity makes SQLite compare the text as the number 42. A null
            // projectId throws here, and the method returns false.
            String Where = " ProjectId = '" + projectId.toString()  + "'";

            cur = DbConn.query
                    (TABLE_NAME
                            , null
                            , Where
                            , null
                            , null
                            , null
                            , null);
            int ColIdxProjectId = cur.getColumnIndex(Column.ProjectId.ColumnTitle);
            int ColIdxSyncTime = cur.getColumnIndex(Column.SyncTime.ColumnTitle);
            int ColIdxLastUser = cur.getColumnIndex(Column.LastUser.ColumnTitle);
            int ColIdxOperation = cur.getColumnIndex(Column.Operation.ColumnTitle);
            int ColIdxIsDirty = cur.getColumnIndex(Column.IsDirty.ColumnTitle);
            cur.moveToFirst();
            // The primary key allows at most one match, so only the first row is read.
            if (cur.getCount() > 0)
            {
                cur.moveToPosition(0);
                // NULL columns leave the matching field of businessObject with whatever value it
                // already had.
                if (!cur.isNull(ColIdxProjectId))
                {
                    businessObject.ProjectId = cur.getInt(ColIdxProjectId);
                }
                if (!cur.isNull(ColIdxSyncTime))
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(cur.getLong(ColIdxSyncTime));
                    businessObject.SyncTime = cal;
                }
                if (!cur.isNull(ColIdxLastUser))
                {
                    businessObject.LastUser = cur.getString(ColIdxLastUser);
                }
                if (!cur.isNull(ColIdxOperation))
                {
                    businessObject.Operation = cur.getString(ColIdxOperation);
                }
                if (!cur.isNull(ColIdxIsDirty))
                {
                    businessObject.IsDirty = cur.getInt(ColIdxIsDirty) > 0 ? true : false;
                }
            }
            cur.close();

            success = true;

            if (isNewTransaction)
            {
                DbConn.setTransactionSuccessful();
            }
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            message.append(e.getMessage());
            success = false;
        }
        finally
        {
            if (DbConn != null)
            {
                if (isNewTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }

                if (isNewConnection && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }

        return success;
    }

    /**
     * Writes businessObject as a new row under its own ProjectId. insertOrThrow turns a failure
     * such as a duplicate key into an exception, which is caught, so the result is false with the
     * error text in message.
     */
    public boolean Insert
            (Be_ProjectTracking businessObject
            ,StringBuilder message)
    {
        boolean success = false;
        boolean isNewTransaction = true;
        boolean isNewConnection = true;

        try
        {
            isNewConnection = DbConn == null || !DbConn.isOpen();
            if (isNewConnection)
            {
                DbConn = SQLiteDatabase.openDatabase
                        (MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath()
                                ,null
                                ,SQLiteDatabase.OPEN_READWRITE);
            }
            if (!DbConn.inTransaction())
            {
                DbConn.beginTransaction();
                isNewTransaction = true;
            }
            else
            {
                isNewTransaction = false;
            }

            ContentValues values = new ContentValues();
            // All five columns are always supplied, and null fields are stored as NULL.
            values.put(Column.ProjectId.ColumnTitle, businessObject.ProjectId);
            // SyncTime is stored as epoch milliseconds so that Get can rebuild the Calendar.
            if (businessObject.SyncTime != null)
            {
                values.put(Column.SyncTime.ColumnTitle, businessObject.SyncTime.getTimeInMillis());
            }
            else
            {
                values.putNull(Column.SyncTime.ColumnTitle);
            }
            values.put(Column.LastUser.ColumnTitle, businessObject.LastUser);
            values.put(Column.Operation.ColumnTitle, businessObject.Operation);
            values.put(Column.IsDirty.ColumnTitle, businessObject.IsDirty);

            DbConn.insertOrThrow(TABLE_NAME, null, values);
            message.append("Inserted");
            success = true;

            if (isNewTransaction)
            {
                DbConn.setTransactionSuccessful();
            }
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            message.append(e.getMessage());
            success = false;
        }
        finally
        {
            if (DbConn != null)
            {
                if (isNewTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (isNewConnection && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }

        return success;
    }

    /**
     * Gives businessObject a negative ProjectId below every existing key, writes it into
     * businessObject.ProjectId, and stores the row through Insert.
     */
    public boolean InsertNoKey
            (Be_ProjectTracking businessObject
            ,StringBuilder message)
    {
        boolean success = false;
        boolean isNewTransaction = true;
        boolean isNewConnection = true;
        Cursor cur = null;

        try
        {
            isNewConnection = DbConn == null || !DbConn.isOpen();
            if (isNewConnection)
            {
                DbConn = SQLiteDatabase.openDatabase
                        (MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath()
                                ,null
                                ,SQLiteDatabase.OPEN_READWRITE);
            }

            if (!DbConn.inTransaction())
            {
                DbConn.beginTransaction();
                isNewTransaction = true;
            }
            else
            {
                isNewTransaction = false;
            }

            // MIN over the table always yields one row; on an empty table its value is NULL, which
            // leads to the -2 branch.
            String SQL = "SELECT min(" + Column.ProjectId.ColumnTitle + ") AS MinId FROM "
                    + TABLE_NAME;

            cur = DbConn.rawQuery(SQL, null);

            // new local keys count downwards from -2
            int ColIdxMin = cur.getColumnIndex("MinId");
            cur.moveToFirst();
            if (cur.getCount() > 0)
            {
                cur.moveToPosition(0);
                if (!cur.isNull(ColIdxMin))
                {
                    // Worked values: a smallest key of -5 gives -6, and -1 gives -2. A smallest
                    // key of 10 gives 9, which is then replaced by -2. A smallest key of 0 gives
                    // -1, which passes the check below and is kept.
                    businessObject.ProjectId = (cur.getInt(ColIdxMin)-1);
                }
                else
                {
                    businessObject.ProjectId = -2;
                }
                // Only a candidate of zero or more is reset, so any negative result, including -1,
                // is kept.
                if(businessObject.ProjectId > -1)
                {
                    businessObject.ProjectId = -2;
                }
            }
            else
            {
                businessObject.ProjectId = -2;
            }
            cur.close();

            if (isNewTransaction)
            {
                DbConn.setTransactionSuccessful();
            }

            // Insert runs while this method's connection and transaction are still active, so
            // Insert neither opens, ends nor closes them; the finally block below does. success
            // mirrors Insert's return, since Insert catches its own errors and appends its own
            // text to message.
            success = Insert(businessObject, message);
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            message.append(e.getMessage());
            success = false;
        }
        finally
        {
            if (DbConn != null)
            {
                if (isNewTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }

                if (isNewConnection && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }

        return success;
    }

    /**
     * Overwrites SyncTime, LastUser, Operation and IsDirty of the row keyed by
     * businessObject.ProjectId; the key itself is never changed.
     */
    public boolean Update
            (Be_ProjectTracking businessObject
            ,StringBuilder message)
    {
        boolean success = false;
        boolean isNewTransaction = true;
        boolean isNewConnection = true;

        try
        {
            isNewConnection = DbConn == null || !DbConn.isOpen();
            if (isNewConnection)
            {
                DbConn = SQLiteDatabase.openDatabase
                        (MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath()
                                ,null
                                ,SQLiteDatabase.OPEN_READWRITE);
            }
            if (!DbConn.inTransaction())
            {
                DbConn.beginTransaction();
                isNewTransaction = true;
            }
            else
            {
                isNewTransaction = false;
            }

            ContentValues values = new ContentValues();
            if (businessObject.SyncTime != null)
            {
                values.put(Column.SyncTime.ColumnTitle, businessObject.SyncTime.getTimeInMillis());
            }
            else
            {
                // A null SyncTime clears any stored time rather than keeping it.
                values.putNull(Column.SyncTime.ColumnTitle);
            }
            values.put(Column.LastUser.ColumnTitle, businessObject.LastUser);
            values.put(Column.Operation.ColumnTitle, businessObject.Operation);
            values.put(Column.IsDirty.ColumnTitle, businessObject.IsDirty);

            // The affected-row count is ignored, so an unknown key still reports "Updated" and
            // true. Integer.toString unboxes ProjectId, so a null key throws and the method
            // returns false.
            DbConn.update
                    (
                            // Table Name
                            TABLE_NAME
                            // Value Object
                            , values
                            // Where statement
                            ,Column.ProjectId + "=?"
                            // key array
                            ,new String[] {Integer.toString(businessObject.ProjectId)});

            message.append("Updated");
            success = true;

            if (isNewTransaction)
            {
                DbConn.setTransactionSuccessful();
            }
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            message.append(e.getMessage());
            success = false;
        }
        finally
        {
            if (DbConn != null)
            {
                if (isNewTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (isNewConnection && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
        return success;
    }
}
