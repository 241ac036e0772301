/*
 * Reads and writes the GeoPolygonTracking SQLite table, which holds one sync-tracking row per
 * GeoPolygon id: sync time, last user, operation and a dirty flag. Every public method follows the
 * same pattern. It reuses the shared DbConn if it is open, otherwise opens the app's
 * MapItFast_Mobile database itself. It starts a transaction only when none is active, and in its
 * finally block it ends only what it began. Failures are logged, their message is appended to the
 * caller's StringBuilder, and they are reported through a false or empty result instead of being
 * thrown. Get takes optional SelectionFilter and SelectionSort objects built from the inner types,
 * and GetDirty joins tracking rows to their GeoPolygon rows.
 */
package com.dorlero.MapItFast.BusinessObjects.Tracking;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoPolygon;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data Access Class for Mobile Tracking information for GeoPolygon records.
 */

public class Be_GeoPolygonTracking_Data_Access {

    /**
     * Shared connection for all methods; a connection set by the caller stays open after each
     * call, while one opened inside a method is closed again before that method returns and the
     * field keeps the closed instance.
     */
    public SQLiteDatabase DbConn;
    /**
     * Appended after the last column definition, so GeoPolygonId is unique and a second Insert
     * with the same id fails.
     */
    private static final String PRIMARY_KEYS = (", primary key (GeoPolygonId)");

    /**
     * Constant names are written straight into the ORDER BY text, and SQLite accepts Asc and Desc
     * case-insensitively.
     */
    public enum SortDirection {
        Asc,
        Desc
    }
    /**
     * One ORDER BY term: which column and which direction.
     */
    public class SortObject{
        public SortObject(){
        }
        public SortObject(Column term, SortDirection direction)
        {
            Direction = direction;
            Term = term;
        }

        public Column Term;

        public SortDirection Direction;
    }
    /**
     * Terms are applied in list order, so the first entry is the primary sort key; an empty list
     * leaves the query unsorted.
     */
    public class SelectionSort {
        public SelectionSort() {
            SortList = new ArrayList<SortObject>();
        }

        public List<SortObject> SortList;

    }
    /**
     * The value is placed between the column name and the ? placeholder; Like is padded with
     * spaces so it forms "Column LIKE ?".
     */
    public enum FilterType {
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        Like(" LIKE ");

        FilterType(String s) {
            value = s;
        }

        public String value;
    }
    /**
     * One WHERE condition; FilterOnValue must be non-null, because Get calls toString on it.
     */
    public class FilterObject {
        public FilterObject(){
        }
        public FilterObject(Column filterOnColumn, Object filterOnValue, FilterType filterOnType) {
            FilterOnColumn = filterOnColumn;
            FilterOnValue = filterOnValue;
            FilterOnType = filterOnType;
        }

        public Column FilterOnColumn;
        public Object FilterOnValue;
        public FilterType FilterOnType;
    }
    /**
     * All filters in the list are joined with AND; there is no way to express OR.
     */
    public class SelectionFilter {
        public SelectionFilter() {
            Filters = new ArrayList<FilterObject>();
        }
        public List<FilterObject> Filters;
    }
    /**
     * Each constant name equals its ColumnTitle, so the methods below use toString() and
     * ColumnTitle interchangeably; SqlDataType is used only in TABLE_CREATE_SQL.
     */
    public enum Column {
        GeoPolygonId("GeoPolygonId", "INTEGER"),
        SyncTime("SyncTime", "INTEGER"),
        LastUser("LastUser", "TEXT"),
        Operation("Operation", "TEXT"),
        IsDirty("IsDirty", "TEXT")
        ;

        Column(String column, String dataType) {
            ColumnTitle = column;
            SqlDataType = dataType;
        }

        public String ColumnTitle;
        public String SqlDataType;
    }

    /**
     * Column names in declaration order, which is the same order as the columns in
     * TABLE_CREATE_SQL.
     */
    public String[] ColumnArray = new String[]{
            Column.GeoPolygonId.toString(),
            Column.SyncTime.toString(),
            Column.LastUser.toString(),
            Column.Operation.toString(),
            Column.IsDirty.toString()
    };
    protected static final String TABLE_NAME = "GeoPolygonTracking";
    /**
     * Expands to "CREATE TABLE GeoPolygonTracking (GeoPolygonId INTEGER,SyncTime INTEGER,LastUser
     * TEXT,Operation TEXT,IsDirty TEXT, primary key (GeoPolygonId));".
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
                                                Column.GeoPolygonId.ColumnTitle + " " + Column.GeoPolygonId.SqlDataType + "," +
                                                Column.SyncTime.ColumnTitle + " " + Column.SyncTime.SqlDataType + "," +
                                                Column.LastUser.ColumnTitle + " " + Column.LastUser.SqlDataType + "," +
                                                Column.Operation.ColumnTitle + " " + Column.Operation.SqlDataType + "," +
                                                Column.IsDirty.ColumnTitle + " " + Column.IsDirty.SqlDataType +
 PRIMARY_KEYS + ");";

    /**
     * With DbConn left null, every call opens and closes its own connection.
     */
    public Be_GeoPolygonTracking_Data_Access() {}

    /**
     * Passing an open connection lets several calls share one connection and an outer transaction;
     * the caller then owns closing it.
     */
    public Be_GeoPolygonTracking_Data_Access(SQLiteDatabase dbConn)
    {
        DbConn = dbConn;
    }

    /**
     * Removes the tracking row whose key matches dataToDelete.GeoPolygonId; "Deleted" and true are
     * produced whether or not a row matched, because the affected-row count is not checked.
     */
    public boolean Delete(Be_GeoPolygonTracking dataToDelete, StringBuilder messages) {
        boolean openedConnection = false;
        boolean useTransaction = false;
        try {
            // With no open connection, this method opens its own and marks openedConnection so the
            // finally block closes it again. A connection supplied by the caller is left open.
            if (DbConn == null || !DbConn.isOpen()){
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                openedConnection = true;
            }
            // If the caller already holds a transaction, the delete joins it and commit or
            // rollback is left to the caller.
            if (!DbConn.inTransaction()){
                useTransaction = true;
                DbConn.beginTransaction();
            }
            // A null id is passed through as a null bind argument rather than being converted to
            // text.
            String[] keys = new String[]{
                    dataToDelete.GeoPolygonId == null ? null : dataToDelete.GeoPolygonId.toString(),
            };
            DbConn.delete(TABLE_NAME, Column.GeoPolygonId.toString() + "=?" ,keys);
            messages.append("Deleted");
            if (useTransaction)DbConn.setTransactionSuccessful();
            return true;
        } catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
            messages.append(ex.getMessage());
        } finally{
            // Without setTransactionSuccessful having run, endTransaction rolls back this method's
            // own transaction, so a failed delete leaves no partial change.
            if (DbConn != null) {
                if (useTransaction)
                    if (DbConn.inTransaction())
                        DbConn.endTransaction();
                if (openedConnection)
                    if (DbConn.isOpen())
                        DbConn.close();
            }
        }
        return false;
    }

    //**********************************SELECTIONS******************************************

    public boolean Get(SelectionSort sort, SelectionFilter filter, List<Be_GeoPolygonTracking> selectionOut, StringBuilder messagesOut) {
        // Appends every matching row to selectionOut and returns true; on failure returns false,
        // and rows added before the error stay in the list.
        boolean openedConnection = false;
        boolean useTransaction = false;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                openedConnection = true;
            }
            if (!DbConn.inTransaction()){
                useTransaction = true;
                DbConn.beginTransaction();
            }

            // Two filters, for example LastUser EqualTo "x" and Operation Like "%Ins%", give
            // "LastUser=? AND Operation LIKE ?" with args ["x", "%Ins%"]; with no filters the text
            // stays null and every row is returned.
            String filterText = null;
            // Filter values are bound as arguments instead of being written into the SQL text
            List<String> filterArgs = new ArrayList<>();
            if (filter != null) {
                for (FilterObject item : filter.Filters) {
                    if (filterText == null)
                        filterText = String.format("%s%s?", item.FilterOnColumn.toString(), item.FilterOnType.value);
                    else
                        filterText += String.format(" AND %s%s?", item.FilterOnColumn.toString(), item.FilterOnType.value);
                    // Booleans become "1" or "0" so they compare against the stored IsDirty text;
                    // any other value uses toString, and a null value throws and ends in the
                    // catch.
                    filterArgs.add(item.FilterOnValue instanceof Boolean ? ((Boolean) item.FilterOnValue ? "1" : "0") : item.FilterOnValue.toString());
                }
            }
            // For example SyncTime Desc followed by GeoPolygonId Asc gives "SyncTime Desc,
            // GeoPolygonId Asc"; null means no ORDER BY.
            String sortText = null;
            if (sort != null) {
                for (SortObject item : sort.SortList) {
                    if (sortText == null)
                        sortText = String.format("%s %s", item.Term.toString(), item.Direction.toString());
                    else
                        sortText += String.format(", %s %s", item.Term.toString(), item.Direction.toString());
                }
            }
            // An empty argument list is passed as null, which matches a null selection that has no
            // placeholders.
            Cursor cursor = DbConn.query(Be_GeoPolygonTracking_Data_Access.TABLE_NAME, null, filterText,
                    filterArgs.isEmpty() ? null : filterArgs.toArray(new String[0]), null, null, sortText);
            int geoPolygonIdIndex = cursor.getColumnIndex(Column.GeoPolygonId.toString());
            int syncTimeIndex = cursor.getColumnIndex(Column.SyncTime.toString());
            int lastUserIndex = cursor.getColumnIndex(Column.LastUser.toString());
            int operationIndex = cursor.getColumnIndex(Column.Operation.toString());
            int isDirtyIndex = cursor.getColumnIndex(Column.IsDirty.toString());
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Be_GeoPolygonTracking newRec = new Be_GeoPolygonTracking();
                if (!cursor.isNull(geoPolygonIdIndex)) {
                    newRec.GeoPolygonId = cursor.getInt(geoPolygonIdIndex);
                }
                if (!cursor.isNull(syncTimeIndex)) {
                    Calendar calendar = Calendar.getInstance();
                    // SyncTime is stored as epoch milliseconds and rebuilt as a Calendar in the
                    // device's default time zone.
                    calendar.setTimeInMillis(cursor.getLong(syncTimeIndex));
                    newRec.SyncTime = calendar;
                }
                if (!cursor.isNull(lastUserIndex)) {
                    newRec.LastUser = cursor.getString(lastUserIndex);
                }
                if (!cursor.isNull(operationIndex)) {
                    newRec.Operation = cursor.getString(operationIndex);
                }
                if (!cursor.isNull(isDirtyIndex)) {
                    // Any positive stored value reads as true, so a stored "1" gives true and "0"
                    // gives false.
                    newRec.IsDirty = cursor.getInt(isDirtyIndex) > 0;
                }
                selectionOut.add(newRec);
                cursor.moveToNext();
            }
            cursor.close();

            // Marks only a transaction this method began; an outer transaction is left to its
            // owner.
            if (useTransaction)DbConn.setTransactionSuccessful();
            return true;

        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            messagesOut.append(ex.getMessage());
        } finally {
            if (DbConn != null) {
                if (useTransaction)
                    if (DbConn.inTransaction())
                        DbConn.endTransaction();
                if (openedConnection)
                    if (DbConn.isOpen())
                        DbConn.close();
            }
        }
        return false;
    }

    /**
     * Returns each dirty tracking row of the given project paired with its GeoPolygon row; on any
     * error the map is replaced with an empty one, so callers cannot tell a failure from "nothing
     * dirty" without checking messagesOut.
     */
    public Map<Be_GeoPolygon, Be_GeoPolygonTracking> GetDirty(Integer projectId, StringBuilder messagesOut)
    {
        Map<Be_GeoPolygon, Be_GeoPolygonTracking> dataSet = new HashMap<>();
        boolean openedConnection = false;
        boolean useTransaction = false;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                openedConnection = true;
            }
            if (!DbConn.inTransaction()) {
                useTransaction = true;
                DbConn.beginTransaction();
            }

            // The inner join drops tracking rows that have no GeoPolygon row. IsDirty is compared
            // as text against '0', which matches the "1" that true is stored as. A null projectId
            // throws on toString and is reported through messagesOut.
            Cursor cursor = DbConn.rawQuery("SELECT gp.GeoPolygonId, " +
                    "gp.FeatureTypeId, " +
                    "gp.ProjectId, " +
                    "gp.Title, " +
                    "gp.Description, " +
                    "gp.StartTime, " +
                    "gp.EndTime, " +
                    "gp.Color, " +
                    "gp.Style, " +
                    "gp.Width, " +
                    "gp.FillColor, " +
                    "gp.Creator, " +
                    "gp.Geometry, " +
                    "gpt." + Column.SyncTime + ", " +
                    "gpt." + Column.LastUser + ", " +
                    "gpt." + Column.Operation + ", " +
                    "gpt." + Column.IsDirty + " " +
                    "FROM GeoPolygon AS gp " +
                    "JOIN " + Be_GeoPolygonTracking_Data_Access.TABLE_NAME + " AS gpt " +
                    "ON gpt." + Column.GeoPolygonId + " = gp.GeoPolygonId " +
                    "WHERE gp.ProjectId=? AND gpt." + Column.IsDirty + " > '0';", new String[]{projectId.toString()});
            // Indexes are looked up by bare column name; the SELECT lists GeoPolygonId only once,
            // from gp, so the lookup is unambiguous.
            int geoPolygonIdIndex = cursor.getColumnIndex("GeoPolygonId");
            int featureTypeIdIndex = cursor.getColumnIndex("FeatureTypeId");
            int titleIndex = cursor.getColumnIndex("Title");
            int descriptionIndex = cursor.getColumnIndex("Description");
            int projectIdIndex = cursor.getColumnIndex("ProjectId");
            int startTimeIndex = cursor.getColumnIndex("StartTime");
            int endTimeIndex = cursor.getColumnIndex("EndTime");
            int grSyncTimeIndex = cursor.getColumnIndex(Column.SyncTime.toString());
            int grLastUserIndex = cursor.getColumnIndex(Column.LastUser.toString());
            int grOperationIndex = cursor.getColumnIndex(Column.Operation.toString());
            int grIsDirtyIndex = cursor.getColumnIndex(Column.IsDirty.toString());
            int colorIndex = cursor.getColumnIndex("Color");
            int widthIndex = cursor.getColumnIndex("Width");
            int styleIndex = cursor.getColumnIndex("Style");
            int fillColorIndex = cursor.getColumnIndex("FillColor");
            int creatorIndex = cursor.getColumnIndex("Creator");
            int geometryIndex = cursor.getColumnIndex("Geometry");
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Be_GeoPolygon geoPolygonObj = new Be_GeoPolygon();
                if (!cursor.isNull(geoPolygonIdIndex)) {
                    geoPolygonObj.GeoPolygonId = cursor.getInt(geoPolygonIdIndex);
                }
                if (!cursor.isNull(featureTypeIdIndex)) {
                    geoPolygonObj.FeatureTypeId = cursor.getInt(featureTypeIdIndex);
                }
                if (!cursor.isNull(titleIndex)) {
                    geoPolygonObj.Title = cursor.getString(titleIndex);
                }
                if (!cursor.isNull(descriptionIndex)) {
                    geoPolygonObj.Description = cursor.getString(descriptionIndex);
                }
                if (!cursor.isNull(projectIdIndex)) {
                    geoPolygonObj.ProjectId = cursor.getInt(projectIdIndex);
                }
                if (!cursor.isNull(startTimeIndex)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(cursor.getLong(startTimeIndex));
                    geoPolygonObj.StartTime = calendar;
                }
                if (!cursor.isNull(endTimeIndex)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(cursor.getLong(endTimeIndex));
                    geoPolygonObj.EndTime = calendar;
                }
                if (!cursor.isNull(creatorIndex)) {
                    geoPolygonObj.Creator = cursor.getString(creatorIndex);
                }
                if (!cursor.isNull(colorIndex)) {
                    geoPolygonObj.Color = cursor.getString(colorIndex);
                }
                if (!cursor.isNull(widthIndex)) {
                    geoPolygonObj.Width = cursor.getDouble(widthIndex);
                }
                if (!cursor.isNull(styleIndex)) {
                    geoPolygonObj.Style = cursor.getString(styleIndex);
                }
                if (!cursor.isNull(fillColorIndex)) {
                    geoPolygonObj.FillColor = cursor.getString(fillColorIndex);
                }
                if (!cursor.isNull(geometryIndex)) {
                    geoPolygonObj.Geometry = cursor.getBlob(geometryIndex);
                }

                // The tracking key is taken from gp.GeoPolygonId, which the join makes equal to
                // gpt.GeoPolygonId.
                Be_GeoPolygonTracking geoPolygonTrackingObj = new Be_GeoPolygonTracking();
                if (!cursor.isNull(geoPolygonIdIndex)) {
                    geoPolygonTrackingObj.GeoPolygonId = cursor.getInt(geoPolygonIdIndex);
                }
                if (!cursor.isNull(grSyncTimeIndex)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(cursor.getLong(grSyncTimeIndex));
                    geoPolygonTrackingObj.SyncTime = calendar;
                }
                if (!cursor.isNull(grLastUserIndex)) {
                    geoPolygonTrackingObj.LastUser = cursor.getString(grLastUserIndex);
                }
                if (!cursor.isNull(grOperationIndex)) {
                    geoPolygonTrackingObj.Operation = cursor.getString(grOperationIndex);
                }
                if (!cursor.isNull(grIsDirtyIndex)) {
                    geoPolygonTrackingObj.IsDirty = cursor.getInt(grIsDirtyIndex) > 0;
                }

                // The GeoPolygon object is the key and its tracking record the value; each row
                // builds fresh objects for both.
                dataSet.put(geoPolygonObj, geoPolygonTrackingObj);

                cursor.moveToNext();
            }
            cursor.close();

            if (useTransaction)DbConn.setTransactionSuccessful();
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            messagesOut.append(ex.getMessage());
            // Drops any rows read before the failure, so a failed call always returns an empty
            // map.
            dataSet = new HashMap<>();
        } finally {
            if (DbConn != null) {
                if (useTransaction)
                    if (DbConn.inTransaction())
                        DbConn.endTransaction();
                if (openedConnection)
                    if (DbConn.isOpen())
                        DbConn.close();
            }
        }
        return dataSet;
    }

    /**
     * Fills the caller's selectionOut with the row for geoPolygonId and returns true; when no row
     * matches, selectionOut is left unchanged and true is still returned.
     */
    public boolean GetForKey(Integer geoPolygonId, Be_GeoPolygonTracking selectionOut, StringBuilder messagesOut) {
        boolean openedConnection = false;
        boolean useTransaction = false;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                openedConnection = true;
            }
            if (!DbConn.inTransaction()){
                useTransaction = true;
                DbConn.beginTransaction();
            }

            // The id is written into the WHERE text as a quoted literal, for example 12 gives "
            // GeoPolygonId = '12'"; a null id throws on toString.
            String sql = " " + Column.GeoPolygonId + " = '" + geoPolygonId.toString() + "'";
            
            Cursor cursor = DbConn.query(Be_GeoPolygonTracking_Data_Access.TABLE_NAME, null, sql, null, null, null, null);
            int geoPolygonIdIndex = cursor.getColumnIndex(Column.GeoPolygonId.toString());
            int syncTimeIndex = cursor.getColumnIndex(Column.SyncTime.toString());
            int lastUserIndex = cursor.getColumnIndex(Column.LastUser.toString());
            int operationIndex = cursor.getColumnIndex(Column.Operation.toString());
            int isDirtyIndex = cursor.getColumnIndex(Column.IsDirty.toString());
            cursor.moveToFirst();

            // Only the first row is read; the primary key allows at most one match anyway.
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                if (!cursor.isNull(geoPolygonIdIndex)) {
                    selectionOut.GeoPolygonId = cursor.getInt(geoPolygonIdIndex);
                }
                if (!cursor.isNull(syncTimeIndex)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(cursor.getLong(syncTimeIndex));
                    selectionOut.SyncTime = calendar;
                }
                if (!cursor.isNull(lastUserIndex)) {
                    selectionOut.LastUser = cursor.getString(lastUserIndex);
                }
                if (!cursor.isNull(operationIndex)) {
                    selectionOut.Operation = cursor.getString(operationIndex);
                }
                if (!cursor.isNull(isDirtyIndex)) {
                    selectionOut.IsDirty = cursor.getInt(isDirtyIndex) > 0;
                }
            }
            cursor.close();

            if (useTransaction)DbConn.setTransactionSuccessful();
            return true;

        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            messagesOut.append(ex.getMessage());
        } finally {
            if (DbConn != null) {
                if (useTransaction)
                    if (DbConn.inTransaction())
                        DbConn.endTransaction();
                if (openedConnection)
                    if (DbConn.isOpen())
                        DbConn.close();
            }
        }
        return false;
    }

    /**
     * Returns all tracking rows whose GeoPolygon belongs to projectId, or an empty list on error
     * with the message in messagesOut.
     */
    public List<Be_GeoPolygonTracking> GetForProject(Integer projectId, StringBuilder messagesOut){
        List<Be_GeoPolygonTracking> dataSet = new ArrayList<>();
        boolean openedConnection = false;
        boolean useTransaction = false;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                openedConnection = true;
            }
            if (!DbConn.inTransaction()) {
                useTransaction = true;
                DbConn.beginTransaction();
            }

            // SELECT * returns the columns of both tables, so GeoPolygonId appears twice in the
            // result.
            Cursor cursor = DbConn.rawQuery("SELECT * " +
                    "FROM " + Be_GeoPolygonTracking_Data_Access.TABLE_NAME + " AS gpt " +
                    "JOIN GeoPolygon AS gp " +
                    "ON gp.GeoPolygonId = gpt." + Column.GeoPolygonId + " " +
                    "WHERE gp.ProjectId=?;", new String[]{projectId.toString()});
            // Whichever of the two GeoPolygonId columns this lookup finds, the join condition
            // makes their values equal.
            int geoPolygonIdIndex = cursor.getColumnIndex(Column.GeoPolygonId.toString());
            int syncTimeIndex = cursor.getColumnIndex(Column.SyncTime.toString());
            int lastUserIndex = cursor.getColumnIndex(Column.LastUser.toString());
            int operationIndex = cursor.getColumnIndex(Column.Operation.toString());
            int isDirtyIndex = cursor.getColumnIndex(Column.IsDirty.toString());
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Be_GeoPolygonTracking geoPolygonTrackingObj = new Be_GeoPolygonTracking();
                if (!cursor.isNull(geoPolygonIdIndex)) {
                    geoPolygonTrackingObj.GeoPolygonId = cursor.getInt(geoPolygonIdIndex);
                }
                if (!cursor.isNull(syncTimeIndex)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(cursor.getLong(syncTimeIndex));
                    geoPolygonTrackingObj.SyncTime = calendar;
                }
                if (!cursor.isNull(lastUserIndex)) {
                    geoPolygonTrackingObj.LastUser = cursor.getString(lastUserIndex);
                }
                if (!cursor.isNull(operationIndex)) {
                    geoPolygonTrackingObj.Operation = cursor.getString(operationIndex);
                }
                if (!cursor.isNull(isDirtyIndex)) {
                    geoPolygonTrackingObj.IsDirty = cursor.getInt(isDirtyIndex) > 0;
                }

                dataSet.add(geoPolygonTrackingObj);

                cursor.moveToNext();
            }
            cursor.close();

            if (useTransaction)DbConn.setTransactionSuccessful();
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            messagesOut.append(ex.getMessage());
            // Replaces partial results so an error always yields an empty list.
            dataSet = new ArrayList<>();
        } finally {
            if (DbConn != null) {
                if (useTransaction)
                    if (DbConn.inTransaction())
                        DbConn.endTransaction();
                if (openedConnection)
                    if (DbConn.isOpen())
                        DbConn.close();
            }
        }
        return dataSet;
    }

    //**********************************INSERTS*********************************************

    public boolean Insert(Be_GeoPolygonTracking dataToInsert, StringBuilder messages){
        // Writes all five columns from dataToInsert; a duplicate GeoPolygonId violates the primary
        // key, insertOrThrow throws, and the method returns false with the error text.
        boolean openedConnection = false;
        boolean useTransaction = false;
        try
        {
            if (DbConn == null || !DbConn.isOpen()){
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                openedConnection = true;
            }

            if (!DbConn.inTransaction()){
                useTransaction = true;
                DbConn.beginTransaction();
            }

            ContentValues cv = new ContentValues();
            // The key is written as given, so it must already be set; InsertNoKey assigns it
            // before calling this method.
            cv.put(Column.GeoPolygonId.toString(), dataToInsert.GeoPolygonId);
            if (dataToInsert.SyncTime != null)
                cv.put(Column.SyncTime.toString(), dataToInsert.SyncTime.getTimeInMillis());
            else
                cv.putNull(Column.SyncTime.toString());
            cv.put(Column.LastUser.toString(), dataToInsert.LastUser);
            cv.put(Column.Operation.toString(), dataToInsert.Operation);
            // The boolean is bound as 1 or 0 and, under the column's TEXT type, stored as "1" or
            // "0", which the readers turn back into true or false.
            cv.put(Column.IsDirty.toString(), dataToInsert.IsDirty);
            DbConn.insertOrThrow(TABLE_NAME, null, cv);
            messages.append("Inserted");
            if (useTransaction)DbConn.setTransactionSuccessful();
            return true;
        } catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
            messages.append(ex.getMessage());
        } finally{
            if (DbConn != null) {
                if (useTransaction)
                    if (DbConn.inTransaction())
                        DbConn.endTransaction();
                if (openedConnection)
                    if (DbConn.isOpen())
                        DbConn.close();
            }
        }
        return false;
    }

    /**
     * Assigns a new negative key below every existing key, writes it into
     * dataToInsert.GeoPolygonId, and then delegates to Insert, returning its result.
     */
    public boolean InsertNoKey(Be_GeoPolygonTracking dataToInsert, StringBuilder messages)
    {
        boolean openedConnection = false;
        boolean useTransaction = false;
        try
        {
            if (DbConn == null || !DbConn.isOpen()){
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                openedConnection = true;
            }

            if (!DbConn.inTransaction()){
                useTransaction = true;
                DbConn.beginTransaction();
            }

            // min() over the whole table always returns one row; the value is NULL when the table
            // is empty.
            Cursor cursor = DbConn.rawQuery("SELECT min(" + Column.GeoPolygonId + ") AS MinId " +
                    "FROM " + Be_GeoPolygonTracking_Data_Access.TABLE_NAME, null);
            int minIdIndex = cursor.getColumnIndex("MinId");
            cursor.moveToFirst();

            // Locally created records get negative keys below the current minimum
            if (cursor.getCount()>0)
            {
                // For example, a current minimum of -7 gives -8, and an empty table gives -2.
                cursor.moveToPosition(0);
                if (!cursor.isNull(minIdIndex))
                    dataToInsert.GeoPolygonId = cursor.getInt(minIdIndex)-1;
                else
                    dataToInsert.GeoPolygonId = -2;
                // If the minimum is 0 or positive, min-1 would not be negative, so the key falls
                // back to -2. For example, a minimum of 5 gives 4, which becomes -2.
                if (dataToInsert.GeoPolygonId>-1){dataToInsert.GeoPolygonId = -2;}
            }
            else{dataToInsert.GeoPolygonId = -2;}
            cursor.close();

            if (useTransaction)DbConn.setTransactionSuccessful();
            // Insert runs on the same DbConn while this method's transaction is still active, so
            // it does not begin or end a transaction of its own.
            return Insert(dataToInsert, messages);
        } catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
            messages.append(ex.getMessage());
        } finally{
            if (DbConn != null) {
                if (useTransaction)
                    if (DbConn.inTransaction())
                        DbConn.endTransaction();
                if (openedConnection)
                    if (DbConn.isOpen())
                        DbConn.close();
            }
        }
        return false;
    }

    //**********************************UPDATES*********************************************

    public boolean Update(Be_GeoPolygonTracking dataToUpdate, StringBuilder messages){
        // Overwrites SyncTime, LastUser, Operation and IsDirty on the row whose key matches; the
        // key itself is never changed, and true is returned even when no row matched.
        boolean openedConnection = false;
        boolean useTransaction = false;
        try
        {
            if (DbConn == null || !DbConn.isOpen()){
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                openedConnection = true;
            }
            if (!DbConn.inTransaction()){
                useTransaction = true;
                DbConn.beginTransaction();
            }

            ContentValues cv = new ContentValues();
            // A null SyncTime clears the stored value rather than keeping the old one.
            if (dataToUpdate.SyncTime != null)
                cv.put(Column.SyncTime.toString(), dataToUpdate.SyncTime.getTimeInMillis());
            else
                cv.putNull(Column.SyncTime.toString());
            cv.put(Column.LastUser.toString(), dataToUpdate.LastUser);
            cv.put(Column.Operation.toString(), dataToUpdate.Operation);
            cv.put(Column.IsDirty.toString(), dataToUpdate.IsDirty);
            // Integer.toString takes an int, so a null GeoPolygonId throws during unboxing and the
            // update ends in the catch with false.
            DbConn.update(TABLE_NAME, cv, Column.GeoPolygonId.toString() + "=?",
                    new String[]{Integer.toString(dataToUpdate.GeoPolygonId)} );
            messages.append("Updated");
            if (useTransaction)DbConn.setTransactionSuccessful();
            return true;
        } catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
            messages.append(ex.getMessage());
        } finally {
            if (DbConn != null) {
                if (useTransaction)
                    if (DbConn.inTransaction())
                        DbConn.endTransaction();
                if (openedConnection)
                    if (DbConn.isOpen())
                        DbConn.close();
            }
        }
        return false;
    }
}
