/*
 * Reads and writes rows of the ProjectUserLocation SQLite table, which holds a latitude,
 * longitude, elevation and time for each project and user pair, converting them to and from
 * Be_ProjectUserLocation objects. Every public operation follows one pattern: reuse DbConn if it
 * is open, otherwise open the app database itself; begin a transaction only if none is active; do
 * its work; mark success; then in finally end only the transaction it began and close only the
 * connection it opened. Get builds its WHERE and ORDER BY text from the nested filter and sort
 * objects and binds filter values as arguments. Exceptions raised in a method's body are reported
 * by returning false with the message appended to errMsg.
 */
package com.dorlero.MapItFast.BusinessObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Be_ProjectUserLocation_Data_Access {
    /**
     * Replaced by a newly opened connection whenever it is null or closed; after such a call it
     * refers to a closed database, which the next call replaces again.
     */
    public SQLiteDatabase DbConn = null;
    public Be_ProjectUserLocation_Data_Access() {
    }
    /**
     * With an already open connection, each method uses it and leaves it open; if it is inside a
     * transaction, the methods join that transaction and never commit or end it.
     */
    public Be_ProjectUserLocation_Data_Access(SQLiteDatabase dbConn) {
        DbConn = dbConn;
    }
    /**
     * These helper classes are inner, not static, so an instance needs an enclosing object, e.g.
     * access.new FilterObject(...).
     */
    public class SelectionSort {
        public List<SortObject> SortList = new ArrayList<SortObject> ();
    }
    public class SelectionFilter {
        public List<FilterObject> Filters = new ArrayList<FilterObject>();
    }
    public class FilterObject {
        public Column FilterOnColumn;
        public FilterType FilterOnType;
        public Object FilterOnValue;
        public FilterObject() {
        }
        /**
         * Arguments come as column, value, type, unlike the field order; Get calls toString on the
         * value, so a null value makes Get return false.
         */
        public FilterObject(Column column, Object oValue, FilterType filterType) {
            FilterOnColumn = column;
            FilterOnValue = oValue;
            FilterOnType = filterType;
        }
    }
    public class SortObject {
        public Column Term;
        public SortDirection Direction;
        public SortObject() {
        }

        public SortObject(Column term, SortDirection direction) {
            Direction = direction;
            Term = term;
        }
    }
    public enum SortDirection {
        Asc, Desc
    }
    public enum FilterType {
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        /**
         * Like carries its own spaces because Get places the operator directly between column and
         * placeholder, giving ProjectId=? but UserId LIKE ?.
         */
        Like(" LIKE ");
        public String value;
        FilterType(String enumValue) {
            value = enumValue;
        }
    }
    /**
     * Holds the enum constant names in declaration order; these equal the column titles only
     * because each constant is named after its column.
     */
    public String[] ColumnArray = {
        Column.ProjectId.toString(),
        Column.UserId.toString(),
        Column.LastLatitude.toString(),
        Column.LastLongitude.toString(),
        Column.LastElevation.toString(),
        Column.LastTime.toString()
    };

    /**
     * Use Column.[TheColumn].ColumnTitle and Column.[TheColumn].SqlDataType to refer to the name and SQL datatype of
     * each column.

     */
    public enum Column {
                                        /**
                                         * Get builds filter and sort SQL from each constant's name
                                         * while the other methods use ColumnTitle, so the two must
                                         * stay equal. The three position columns are declared
                                         * TEXT, yet they are written from ptul fields and read
                                         * back with getDouble.
                                         */
                                        ProjectId("ProjectId", "INTEGER"),
                                        UserId("UserId", "TEXT"),
                                        LastLatitude("LastLatitude", "TEXT"),
                                        LastLongitude("LastLongitude", "TEXT"),
                                        LastElevation("LastElevation", "TEXT"),
                                        LastTime("LastTime", "INTEGER");
        public String ColumnTitle;
        public String SqlDataType;
        Column(String enumValue, String dataType) {
            ColumnTitle  = enumValue;
            SqlDataType = dataType;
        }
    }

    /** Name of table */
    protected static final String TABLE_NAME = "ProjectUserLocation";

    /** Primary key definition */
    private static final String PRIMARY_KEYS = ", primary key ("+ Column.ProjectId.ColumnTitle +", "+ Column.UserId.ColumnTitle +")";

    /** SQL Create command for this table */
    public static final String TABLE_CREATE_SQL =
        "CREATE TABLE " + TABLE_NAME + " (" +
            Column.ProjectId.ColumnTitle + " " + Column.ProjectId.SqlDataType + "," +
            Column.UserId.ColumnTitle + " " + Column.UserId.SqlDataType + "," +
            Column.LastLatitude.ColumnTitle + " " + Column.LastLatitude.SqlDataType + "," +
            Column.LastLongitude.ColumnTitle + " " + Column.LastLongitude.SqlDataType + "," +
            Column.LastElevation.ColumnTitle + " " + Column.LastElevation.SqlDataType + "," +
            Column.LastTime.ColumnTitle + " " + Column.LastTime.SqlDataType +
            PRIMARY_KEYS + ");";

    /**
     * Get project user locations meeting the criteria supplied
     * @param SelectionSort Selection sort order
     * @param SelectionFilter Selection filter criteria
     * @param Output Output list of objects
     * @param errMsg Error message
     * @return True or False indicating success or failure of call
     */
    public boolean Get(SelectionSort SelectionSort, SelectionFilter SelectionFilter, List<Be_ProjectUserLocation> Output, StringBuilder errMsg) {
        // Both flags are reassigned below before the work starts; they decide what the finally
        // block undoes.
        boolean bSelfTrans = true, bOpenedInProc = true;
        String sWhereClause = null;
        String sOrderBy = null;
        List<String> whereArgs = new ArrayList<String>();
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                // A connection opened here is read-only because Get only queries; it points at the
                // app database named MapItFast_Mobile.
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                bOpenedInProc = true;
            } else {
                bOpenedInProc = false;
            }
            // Even a read begins a transaction when none is active; when the caller already holds
            // one, this method neither marks it successful nor ends it.
            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                bSelfTrans = true;
            } else {
                bSelfTrans = false;
            }
            if (SelectionFilter != null) {
                for (FilterObject filterObject : SelectionFilter.Filters) {
                    // filter values are bound as arguments rather than written into the clause
                    if (sWhereClause == null) {
                        // For filters (ProjectId, 5, EqualTo) and (UserId, "a%", Like) this builds
                        // ProjectId=? AND UserId LIKE ? with arguments 5 and a%. Filters are
                        // always joined with AND.
                        sWhereClause = String.format("%s%s?",
                                filterObject.FilterOnColumn.toString(),
                                filterObject.FilterOnType.value);
                    } else {
                        sWhereClause += String.format(" AND %s%s?",
                                filterObject.FilterOnColumn.toString(),
                                filterObject.FilterOnType.value);
                    }
                    // Arguments are added in filter order so the nth placeholder gets the nth
                    // value; a null FilterOnValue throws here and the call returns false.
                    whereArgs.add(filterObject.FilterOnValue.toString());
                }
            }
            if (SelectionSort != null) {
                for (SortObject sortObject : SelectionSort.SortList) {
                    if (sOrderBy == null) {
                        // The direction's enum name is written as is, e.g. LastTime Desc,
                        // ProjectId Asc, which SQLite accepts since keywords ignore case. A null
                        // or empty sort leaves sOrderBy null, and row order is then unspecified.
                        sOrderBy = String.format("%s %s",
                                sortObject.Term.toString(),
                                sortObject.Direction.toString());
                    } else {
                        sOrderBy += String.format(", %s %s",
                                sortObject.Term.toString(),
                                sortObject.Direction.toString());
                    }
                }
            }
            // Null columns select every column; an empty argument list becomes null, and with a
            // null where clause every row is returned.
            Cursor cursor = DbConn.query(TABLE_NAME, null, sWhereClause,
                    whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]), null, null, sOrderBy);
            // Column indexes are looked up by name once, before the loop, and reused for every
            // row.
            int ProjectIdColumn = cursor.getColumnIndex(Column.ProjectId.ColumnTitle);
            int UserIdColumn = cursor.getColumnIndex(Column.UserId.ColumnTitle);
            int LastLatitudeColumn = cursor.getColumnIndex(Column.LastLatitude.ColumnTitle);
            int LastLongitudeColumn = cursor.getColumnIndex(Column.LastLongitude.ColumnTitle);
            int LastElevationColumn = cursor.getColumnIndex(Column.LastElevation.ColumnTitle);
            int LastTimeColumn = cursor.getColumnIndex(Column.LastTime.ColumnTitle);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // never runs and Output is left as it was.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Be_ProjectUserLocation obj = new Be_ProjectUserLocation();
                // Each field is set only when its column is non-null, so null columns keep the
                // values the new object was created with.
                if (!cursor.isNull(ProjectIdColumn)) {
                    obj.ProjectId = cursor.getInt(ProjectIdColumn);
                }
                if (!cursor.isNull(UserIdColumn)) {
                    obj.UserId = cursor.getString(UserIdColumn);
                }
                if (!cursor.isNull(LastLatitudeColumn)) {
                    obj.LastLatitude = cursor.getDouble(LastLatitudeColumn);
                }
                if (!cursor.isNull(LastLongitudeColumn)) {
                    obj.LastLongitude = cursor.getDouble(LastLongitudeColumn);
                }
                if (!cursor.isNull(LastElevationColumn)) {
                    obj.LastElevation = cursor.getDouble(LastElevationColumn);
                }
                if (!cursor.isNull(LastTimeColumn)) {
                    try {
                        Calendar dtLastTime = Calendar.getInstance();
                        // LastTime is stored as epoch milliseconds; a stored 60000 becomes a
                        // Calendar one minute after the epoch, in the device's default time zone.
                        dtLastTime.setTimeInMillis(cursor.getLong(LastTimeColumn));
                        obj.LastTime = dtLastTime;
                    } catch (Exception ex) {
                        obj.LastTime = null;
                    }
                }
                // Rows are appended and Output is not cleared first, so a reused list keeps its
                // earlier entries.
                Output.add(obj);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
            // Only the method that began the transaction marks it successful; without this,
            // endTransaction in finally would roll it back.
            if (bSelfTrans) DbConn.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            errMsg.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                // Ends only a transaction this call began, committing it if it was marked
                // successful and rolling it back otherwise; a caller's outer transaction keeps
                // running.
                if (bSelfTrans && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                // Closes only a connection this call opened, so a caller-supplied connection stays
                // usable.
                if (bOpenedInProc && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
    }

    /**
     * Gets a single project/user location based on primary key. Leaves the output object unchanged if not found in table.
     * @param projectId Project primary key
     * @param UserId User primary key
     * @param output Output object if found, or unchanged object if not.
     * @param errMsg Error message
     * @return True or false indicating success of function call, not object found
     */
    public boolean GetForKey(Integer projectId, String UserId, Be_ProjectUserLocation output, StringBuilder errMsg) {
        boolean bSelfTrans = true, bOpenedInProc = true;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                bOpenedInProc = true;
            } else {
                bOpenedInProc = false;
            }
            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                bSelfTrans = true;
            } else {
                bSelfTrans = false;
            }
            String sWhereClause = " ProjectId = ? and UserId = ?";
            // projectId.toString fails on a null projectId, returning false, while String.valueOf
            // turns a null UserId into the text null, which is then matched like any other user
            // id.
            String[] whereArgs = new String[]{projectId.toString(), String.valueOf(UserId)};

            Cursor cursor = DbConn.query(TABLE_NAME, null, sWhereClause, whereArgs, null, null, null);
            int ProjectIdColumn = cursor.getColumnIndex(Column.ProjectId.ColumnTitle);
            int UserIdColumn = cursor.getColumnIndex(Column.UserId.ColumnTitle);
            int LastLatitudeColumn = cursor.getColumnIndex(Column.LastLatitude.ColumnTitle);
            int LastLongitudeColumn = cursor.getColumnIndex(Column.LastLongitude.ColumnTitle);
            int LastElevationColumn = cursor.getColumnIndex(Column.LastElevation.ColumnTitle);
            int LastTimeColumn = cursor.getColumnIndex(Column.LastTime.ColumnTitle);
            cursor.moveToFirst();
            // pick first
            if (cursor.getCount()>0) {
                cursor.moveToPosition(0);
                if (!cursor.isNull(ProjectIdColumn)) {
                    output.ProjectId = cursor.getInt(ProjectIdColumn);
                }
                if (!cursor.isNull(UserIdColumn)) {
                    output.UserId = cursor.getString(UserIdColumn);
                }
                if (!cursor.isNull(LastLatitudeColumn)) {
                    output.LastLatitude = cursor.getDouble(LastLatitudeColumn);
                }
                if (!cursor.isNull(LastLongitudeColumn)) {
                    output.LastLongitude = cursor.getDouble(LastLongitudeColumn);
                }
                if (!cursor.isNull(LastElevationColumn)) {
                    output.LastElevation = cursor.getDouble(LastElevationColumn);
                }
                if (!cursor.isNull(LastTimeColumn)) {
                    try {
                        Calendar dtLastTime = Calendar.getInstance();
                        dtLastTime.setTimeInMillis(cursor.getLong(LastTimeColumn));
                        output.LastTime = dtLastTime;
                    } catch (Exception ex) {
                        output.LastTime = null;
                    }
                }
            }
            // make sure to close the cursor
            cursor.close();
            if (bSelfTrans) DbConn.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            errMsg.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (bSelfTrans && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (bOpenedInProc && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
    }


    /**
     * Updates an existing project user location. Does not check permissions at row level
     * @param ptul Project user location object
     * @param errMsg Error message
     * @return True or False indicating success or failure of call
     */
    public boolean Update(Be_ProjectUserLocation ptul, StringBuilder errMsg) {
        boolean bSelfTrans = true;
        boolean bOpenedInProc = true;
        try {

            if (DbConn == null || !DbConn.isOpen()) {
                // Writes need a read-write connection; a caller-supplied connection is used as it
                // is, whatever mode it was opened in.
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                bOpenedInProc = true;
            } else {
                bOpenedInProc = false;
            }
            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                bSelfTrans = true;
            } else {
                bSelfTrans = false;
            }
            // Only the non-key columns are set; the key fields of ptul select the row in the where
            // clause instead.
            ContentValues values = new ContentValues();
            values.put(Column.LastLatitude.ColumnTitle, ptul.LastLatitude);
            values.put(Column.LastLongitude.ColumnTitle, ptul.LastLongitude);
            values.put(Column.LastElevation.ColumnTitle, ptul.LastElevation);
            // A null LastTime is stored as SQL NULL, otherwise as epoch milliseconds, the form Get
            // and GetForKey read back.
            if (ptul.LastTime!=null) {
                values.put(Column.LastTime.ColumnTitle, ptul.LastTime.getTimeInMillis());
            } else {
                values.putNull(Column.LastTime.ColumnTitle);
            }
            // Integer.toString unboxes ProjectId, so a null ProjectId fails the call. The
            // affected-row count is discarded, so an update that matches no row still returns
            // true.
            DbConn.update(TABLE_NAME,
                    values, Column.ProjectId.ColumnTitle+"=? AND "+Column.UserId.ColumnTitle+"=?",
                    new String[]{Integer.toString(ptul.ProjectId), ptul.UserId});
            // errMsg receives status text on success too, so a builder reused across calls
            // accumulates both outcomes.
            errMsg.append("Updated");
            if (bSelfTrans) DbConn.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            errMsg.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (bSelfTrans && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (bOpenedInProc && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
    }


    /**
     * Inserts new project user location. Does not check permissions at row level
     * @param ptul Project user location object
     * @param errMsg Error message
     * @return True or False indicating success or failure of call
     */
    public boolean Insert(Be_ProjectUserLocation ptul, StringBuilder errMsg) {
        boolean bSelfTrans = true;
        boolean bOpenedInProc = true;
        try {

            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                bOpenedInProc = true;
            } else {
                bOpenedInProc = false;
            }
            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                bSelfTrans = true;
            } else {
                bSelfTrans = false;
            }
            ContentValues values = new ContentValues();
            // Unlike Update, the key columns are written here; the other values, including
            // LastTime's null handling, match Update.
            values.put(Column.ProjectId.ColumnTitle, ptul.ProjectId);
            values.put(Column.UserId.ColumnTitle, ptul.UserId);
            values.put(Column.LastLatitude.ColumnTitle, ptul.LastLatitude);
            values.put(Column.LastLongitude.ColumnTitle, ptul.LastLongitude);
            values.put(Column.LastElevation.ColumnTitle, ptul.LastElevation);
            if (ptul.LastTime!=null) {
                values.put(Column.LastTime.ColumnTitle, ptul.LastTime.getTimeInMillis());
            } else {
                values.putNull(Column.LastTime.ColumnTitle);
            }
            // insertOrThrow raises on a duplicate ProjectId and UserId pair, so inserting an
            // existing key returns false instead of replacing the row; existing rows go through
            // Update.
            DbConn.insertOrThrow(TABLE_NAME, null, values);
            errMsg.append("Inserted");
            if (bSelfTrans) DbConn.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            errMsg.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (bSelfTrans && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (bOpenedInProc && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
    }


    /**
     * Deletes an existing project user location. Does not check permissions at row level
     * @param ptul Project user location object
     * @param errMsg Error message
     * @return True or False indicating success or failure of call
     */
    public boolean Delete(Be_ProjectUserLocation ptul, StringBuilder errMsg) {
        boolean bSelfTrans = true;
        boolean bOpenedInProc = true;
        try {

            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                bOpenedInProc = true;
            } else {
                bOpenedInProc = false;
            }
            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                bSelfTrans = true;
            } else {
                bSelfTrans = false;
            }
            // Only ptul's key fields are used; a null key field is passed on as a null argument
            // rather than converted to text. A delete that matches no row still counts as success.
            DbConn.delete(TABLE_NAME,
                        Column.ProjectId.ColumnTitle+"=? AND "+Column.UserId.ColumnTitle+"=?",
                        new String[]{ptul.ProjectId==null ? null : ptul.ProjectId.toString(), ptul.UserId==null ? null : ptul.UserId});
            errMsg.append("Deleted");
            if (bSelfTrans) DbConn.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            errMsg.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (bSelfTrans && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (bOpenedInProc && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
    }

}
