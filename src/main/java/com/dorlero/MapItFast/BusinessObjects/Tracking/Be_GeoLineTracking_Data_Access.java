/*
 * Reads and writes the GeoLineTracking SQLite table, which keeps sync state per GeoLineId: last
 * sync time as epoch milliseconds, last user, an operation string and a dirty flag. Every data
 * method follows one pattern: reuse DbConn if it is open, otherwise open the app's
 * MapItFast_Mobile database file (read-only for queries, read-write for changes) and close it in
 * finally; begin a transaction only when none is active, and mark success only on a transaction it
 * began, so calls can nest inside a caller's transaction. Get builds WHERE and ORDER BY clauses
 * from the nested filter and sort holder classes, while GetDirty and GetForProject join to the
 * GeoLine table by project. InsertNoKey picks a negative key and then hands the row to Insert on
 * the same connection and transaction. A failure is logged, its message is appended to the
 * caller's Status builder, and the method returns false or an empty collection.
 */
package com.dorlero.MapItFast.BusinessObjects.Tracking;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoLine;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A method that opens its own connection stores it in DbConn and closes it on exit, so the next
 * call finds it closed and opens it again; only a connection the caller passed in and keeps open
 * is reused across calls.
 */
public class Be_GeoLineTracking_Data_Access
{
    /**
     * Used by query, insert, update and delete, but the raw SQL in GetDirty, GetForProject and
     * InsertNoKey spells GeoLineTracking literally, so renaming the table means changing those
     * strings too.
     */
    protected static final String TABLE_NAME = "GeoLineTracking";
    /**
     * Starts with a comma because it follows the last column definition, giving "...Operation
     * TEXT,IsDirty TEXT, primary key (GeoLineId));"; the key makes a second insert with the same
     * GeoLineId fail in insertOrThrow.
     */
    private static final String PRIMARY_KEYS = ", primary key (GeoLineId)";

    /**
     * May be null or closed; each method then opens the database itself, assigns it here, and
     * closes it before returning.
     */
    public SQLiteDatabase DbConn;

    //region "Enumerations"
    public enum SortDirection
    {
        /**
         * Get writes these names straight into ORDER BY through toString; SQLite keywords are
         * case-insensitive, so "Desc" is accepted as DESC.
         */
        Asc,
        Desc

    }

    public enum FilterType
    {
        /**
         * Get puts value between the column name and the "?" placeholder, e.g. "GeoLineId<?"; Like
         * carries its own spaces because LIKE is a word, giving "LastUser LIKE ?".
         */
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        Like(" LIKE ");

        public String value;
        FilterType(String value)
        {
            this.value = value;
        }
    }

    /**
     * Get builds SQL from the constant's name (toString), not from ColumnTitle, so the two must
     * stay identical; SqlDataType is only used to build TABLE_CREATE_SQL.
     */
    public enum Column
    {
        // ColumnTitle, SqlDataType
        GeoLineId("GeoLineId", "INTEGER"),
        /**
         * Holds Calendar.getTimeInMillis(), and readers rebuild a Calendar from it in the default
         * time zone.
         */
        SyncTime("SyncTime", "INTEGER"),
        LastUser("LastUser", "TEXT"),
        Operation("Operation", "TEXT"),
        /**
         * Declared TEXT, yet written from a boolean and read back with getInt > 0; GetDirty
         * compares it against the text '0'.
         */
        IsDirty("IsDirty", "TEXT");

        /**
         * ColumnTitle is the exact name used in the CREATE statement and in ColumnArray, in the
         * same order as the enum.
         */
        public String ColumnTitle;
        public String SqlDataType;
        Column(String columnTitle, String sqlDataType)
        {
            this.ColumnTitle = columnTitle;
            this.SqlDataType = sqlDataType;
        }
    }
    //endregion

    //region "Create/Upgrade Table Definition"

    public static final String TABLE_CREATE_SQL =
            "CREATE TABLE "+ TABLE_NAME +" (" +
                    Column.GeoLineId.ColumnTitle + " " + Column.GeoLineId.SqlDataType + "," +
                    Column.SyncTime.ColumnTitle + " " + Column.SyncTime.SqlDataType + "," +
                    Column.LastUser.ColumnTitle + " " + Column.LastUser.SqlDataType + "," +
                    Column.Operation.ColumnTitle + " " + Column.Operation.SqlDataType + "," +
                    Column.IsDirty.ColumnTitle + " " + Column.IsDirty.SqlDataType +
                    PRIMARY_KEYS +
            ");";

    //endregion

    //region "Field List"

    public String[] ColumnArray =
    {
        Column.GeoLineId.ColumnTitle,
        Column.SyncTime.ColumnTitle,
        Column.LastUser.ColumnTitle,
        Column.Operation.ColumnTitle,
        Column.IsDirty.ColumnTitle
    };

    //endregion

    //region "Object for Filter"
    public class FilterObject
    {
        /**
         * FilterObject is a non-static inner class, so it must be created through an instance, as
         * dao.new FilterObject(...).
         */
        public Column FilterOnColumn;
        public Object FilterOnValue;
        public FilterType FilterOnType;

        /**
         * Leaves all three fields null; Get dereferences each one, so all must be set before the
         * filter is used, or Get fails and returns false.
         */
        public FilterObject(){}
        public FilterObject(Column column, Object value, FilterType type)
        {
            this.FilterOnColumn = column;
            this.FilterOnValue =value;
            this.FilterOnType = type;
        }
    }

    //endregion

    //region "Object for Filter"
    public class SelectionFilter
    {
        /**
         * Get joins these with AND in list order; an empty list has the same effect as a null
         * filter, so no WHERE clause is built.
         */
        public List<FilterObject> Filters = new ArrayList<>();
    }
    //endregion

    //region "Object for Sort"
    public class SortObject
    {
        /**
         * Also an inner class; the position of a SortObject in SortList sets its priority in ORDER
         * BY.
         */
        public Column Term;
        public SortDirection Direction;

        public SortObject(){}
        public SortObject(Column Term, SortDirection Direction)
        {
            this.Direction =Direction;
            this.Term = Term;
        }
    }
    //endregion

    public class SelectionSort
    {
        /**
         * The first entry is the primary sort key and each later entry breaks ties.
         */
        public List<SortObject> SortList = new ArrayList<>();
    }

    //region "Open Connection"

    public Be_GeoLineTracking_Data_Access(SQLiteDatabase conn)
    {
        // Passing an open connection lets several calls share it and take part in the caller's
        // transaction; null or a closed connection makes each call open its own.
        this.DbConn = conn;
    }
    //endregion

    //region "Data Access Methods"

    public boolean Get(SelectionSort sort, SelectionFilter filter, List<Be_GeoLineTracking> out, StringBuilder Status)
    {
        // Adds matching rows to the caller's out list without clearing it; if an exception occurs
        // partway, rows already added stay in out and the method returns false.
        boolean rtn = true;
        SQLiteDatabase db = null;
        Boolean UsingLocalConn = false;
        Boolean UsingLocalTrans = false;
        String where = null;
        List<String> whereArgs = new ArrayList<>();
        String orderby = null;
        try
        {
            // Reuse the shared connection only while it is open; a closed DbConn left by an
            // earlier call falls to the else branch.
            if ((this.DbConn != null) && this.DbConn.isOpen())
            {
                rtn = true;
                db = this.DbConn;
            }
            else
            {
                rtn = true;
                // Opened read-only because Get only reads; UsingLocalConn makes finally close it
                // again.
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                db = this.DbConn;
                UsingLocalConn = true;
            }

            // When the caller already holds a transaction, this query runs inside it and leaves
            // committing to the caller.
            if (!db.inTransaction()){
                db.beginTransaction();
                UsingLocalTrans = true;
            }

            if (filter!=null)
            {
                for (FilterObject f:filter.Filters) {
                    // Two filters (IsDirty EqualTo true, GeoLineId LessThan 0) produce "IsDirty=?
                    // AND GeoLineId<?" with arguments ["1", "0"].
                    if (where == null)
                    {
                        where = String.format("%s%s?",f.FilterOnColumn.toString(), f.FilterOnType.value);
                    }
                    else
                    {
                        where += String.format(" AND %s%s?",f.FilterOnColumn.toString(), f.FilterOnType.value);
                    }
                    // Booleans become "1"/"0"; other values are bound as their toString text, and
                    // SQLite converts text such as "5" to a number when comparing with an INTEGER
                    // column; a null value throws here.
                    whereArgs.add(f.FilterOnValue instanceof Boolean ? ((Boolean) f.FilterOnValue ? "1" : "0") : f.FilterOnValue.toString());
                }
            }

            if (sort!=null) {
                for (SortObject o:sort.SortList) {
                    if (orderby == null)
                    {
                        // Sorting by SyncTime Desc then GeoLineId Asc gives "SyncTime Desc,
                        // GeoLineId Asc".
                        orderby = String.format("%s %s",o.Term.toString(), o.Direction.toString());
                    }
                    else
                    {
                        orderby += String.format(", %s %s",o.Term.toString(), o.Direction.toString());
                    }
                }
            }

            // Passes null rather than an empty array when there are no filters; with a null
            // orderby SQLite returns rows in no defined order.
            Cursor dbCursor = db.query(TABLE_NAME,
                    null,where,whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]),null,null,orderby);
            final int ordinal_GeoLineId = dbCursor.getColumnIndex("GeoLineId");
            final int ordinal_SyncTime = dbCursor.getColumnIndex("SyncTime");
            final int ordinal_LastUser = dbCursor.getColumnIndex("LastUser");
            final int ordinal_Operation = dbCursor.getColumnIndex("Operation");
            final int ordinal_IsDirty = dbCursor.getColumnIndex("IsDirty");

            // On an empty result isAfterLast is already true, so the loop adds nothing and out
            // keeps its old contents.
            dbCursor.moveToFirst();
            while (!dbCursor.isAfterLast())
            {
                Be_GeoLineTracking rowObj = new Be_GeoLineTracking();
                if (!dbCursor.isNull(ordinal_GeoLineId)) rowObj.GeoLineId = dbCursor.getInt(ordinal_GeoLineId);
                // A NULL column leaves the object's field at whatever Be_GeoLineTracking sets by
                // default.
                if (!dbCursor.isNull(ordinal_SyncTime)) {
                    Calendar dt_cal = Calendar.getInstance();
                    dt_cal.setTimeInMillis(dbCursor.getLong(ordinal_SyncTime));
                    rowObj.SyncTime = dt_cal;
                }
                if (!dbCursor.isNull(ordinal_LastUser)) rowObj.LastUser = dbCursor.getString(ordinal_LastUser);
                if (!dbCursor.isNull(ordinal_Operation)) rowObj.Operation = dbCursor.getString(ordinal_Operation);
                // Any value above zero counts as dirty; the text '1' reads as 1.
                if (!dbCursor.isNull(ordinal_IsDirty)) rowObj.IsDirty = dbCursor.getInt(ordinal_IsDirty) > 0;
                out.add(rowObj);
                dbCursor.moveToNext();
            }
            dbCursor.close();

            // Only a transaction this method began is marked successful; a caller's transaction is
            // left for the caller to finish.
            if (UsingLocalTrans) db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            Status.append(e.getMessage());
            rtn = false;
        }
        finally
        {
            if (db != null)
            {
                // Ending a transaction that was never marked successful rolls it back; this is
                // what happens after an exception.
                if (UsingLocalTrans && db.inTransaction())
                {
                    db.endTransaction();
                }

                // Only a connection opened by this call is closed; a caller's connection stays
                // open.
                if (UsingLocalConn && db.isOpen())
                {
                    db.close();
                }
            }
        }
        return rtn;
    }
    /**
     * Fills the caller's out object instead of returning one; when no row matches, out is left
     * unchanged and the result is still true, so found and not-found can only be told apart by
     * inspecting out. A null GeoLineId throws at toString and gives false.
     */
    public boolean GetForKey(Integer GeoLineId, Be_GeoLineTracking out, StringBuilder Status)
    {
        boolean rtn = true;
        SQLiteDatabase db = null;
        Boolean UsingLocalConn = false;
        Boolean UsingLocalTrans = false;
        try
        {
            if ((this.DbConn != null) && this.DbConn.isOpen())
            {
                rtn = true;
                db = this.DbConn;
            }
            else
            {
                rtn = true;
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                db = this.DbConn;
                UsingLocalConn = true;
            }

            if (!db.inTransaction()){
                db.beginTransaction();
                UsingLocalTrans = true;
            }

            // GeoLineId 7 gives " GeoLineId = '7'"; the INTEGER column converts the quoted text to
            // a number for the comparison, so it matches.
            String where = " GeoLineId = '"+GeoLineId.toString()+"'";
            Cursor dbCursor = db.query(TABLE_NAME, null, where, null,null,null,null);
            final int ordinal_GeoLineId = dbCursor.getColumnIndex("GeoLineId");
            final int ordinal_SyncTime = dbCursor.getColumnIndex("SyncTime");
            final int ordinal_LastUser = dbCursor.getColumnIndex("LastUser");
            final int ordinal_Operation = dbCursor.getColumnIndex("Operation");
            final int ordinal_IsDirty = dbCursor.getColumnIndex("IsDirty");

            dbCursor.moveToFirst();
            // The primary key allows at most one row, so only position 0 is read.
            if (dbCursor.getCount()>0) {
                dbCursor.moveToPosition(0);
                if (!dbCursor.isNull(ordinal_GeoLineId)) out.GeoLineId = dbCursor.getInt(ordinal_GeoLineId);
                if (!dbCursor.isNull(ordinal_SyncTime)) {
                    Calendar dt_cal = Calendar.getInstance();
                    dt_cal.setTimeInMillis(dbCursor.getLong(ordinal_SyncTime));
                    out.SyncTime = dt_cal;
                }
                if (!dbCursor.isNull(ordinal_LastUser)) out.LastUser = dbCursor.getString(ordinal_LastUser);
                if (!dbCursor.isNull(ordinal_Operation)) out.Operation = dbCursor.getString(ordinal_Operation);

                    if (!dbCursor.isNull(ordinal_IsDirty)) out.IsDirty = dbCursor.getInt(ordinal_IsDirty) > 0;
            }
            dbCursor.close();

            if (UsingLocalTrans) db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            Status.append(e.getMessage());
            rtn = false;
        }
        finally
        {
            if (db != null)
            {
                if (UsingLocalTrans && db.inTransaction())
                {
                    db.endTransaction();
                }

                if (UsingLocalConn && db.isOpen())
                {
                    db.close();
                }
            }
        }
        return rtn;
    }

    /**
     * DbConn stays null, so every call opens and closes its own connection.
     */
    public Be_GeoLineTracking_Data_Access() {}

    /**
     * Returns each GeoLine of the project whose tracking row is dirty, paired with that tracking
     * row; the map is empty when nothing matches or when the query fails.
     */
    public
    Map<Be_GeoLine, Be_GeoLineTracking> GetDirty(Integer ProjectId, StringBuilder Status) {
        Map<Be_GeoLine, Be_GeoLineTracking> mapOut = new HashMap<Be_GeoLine, Be_GeoLineTracking>();
        SQLiteDatabase db = null;
        Boolean UsingLocalConn = false;
        Boolean UsingLocalTrans = false;
        try
        {
            if ((this.DbConn != null) && this.DbConn.isOpen()) {
                db = this.DbConn;
            } else {
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                db = this.DbConn;
                UsingLocalConn = true;
            }

            if (!db.inTransaction()){
                db.beginTransaction();
                UsingLocalTrans = true;
            }

            // The explicit column list keeps a single GeoLineId column, so getColumnIndex finds it
            // without ambiguity; IsDirty > '0' compares text, so a stored '1' passes and '0' does
            // not.
            String joinSql = "SELECT gp.GeoLineId, gp.FeatureTypeId, gp.ProjectId, gp.Title, gp.Description, gp.StartTime, gp.EndTime, gp.Creator, gp.Color, gp.Width, gp.Style, gp.Geometry, gpt.SyncTime, gpt.LastUser, gpt.Operation, gpt.IsDirty" +
                " FROM GeoLine AS gp" +
                " JOIN GeoLineTracking AS gpt ON gpt.GeoLineId = gp.GeoLineId" +
                " WHERE gp.ProjectId=? AND gpt.IsDirty > '0';";
            // A null ProjectId throws here, which is caught and yields an empty map.
            String[] searchArgs = new String[] {ProjectId.toString()};
            Cursor dbCursor = db.rawQuery(joinSql, searchArgs);

            final int ordinal_GeoLineId = dbCursor.getColumnIndex("GeoLineId");
            final int ordinal_FeatureTypeId = dbCursor.getColumnIndex("FeatureTypeId");
            final int ordinal_Title = dbCursor.getColumnIndex("Title");
            final int ordinal_Description = dbCursor.getColumnIndex("Description");
            final int ordinal_ProjectId = dbCursor.getColumnIndex("ProjectId");
            final int ordinal_StartTime = dbCursor.getColumnIndex("StartTime");
            final int ordinal_EndTime = dbCursor.getColumnIndex("EndTime");
            final int ordinal_Creator = dbCursor.getColumnIndex("Creator");
            final int ordinal_Color = dbCursor.getColumnIndex("Color");
            final int ordinal_Width = dbCursor.getColumnIndex("Width");
            final int ordinal_Style = dbCursor.getColumnIndex("Style");
            final int ordinal_Geometry = dbCursor.getColumnIndex("Geometry");

            final int ordinal_SyncTime = dbCursor.getColumnIndex("SyncTime");
            final int ordinal_LastUser = dbCursor.getColumnIndex("LastUser");
            final int ordinal_Operation = dbCursor.getColumnIndex("Operation");
            final int ordinal_IsDirty = dbCursor.getColumnIndex("IsDirty");

            dbCursor.moveToFirst();

            while (!dbCursor.isAfterLast()) {
                Be_GeoLine rowObj = new Be_GeoLine();
                // Each GeoLine field is filled only when its column is non-NULL: times from epoch
                // milliseconds, Width as a double, Geometry as raw bytes.
                if (!dbCursor.isNull(ordinal_GeoLineId)) rowObj.GeoLineId = dbCursor.getInt(ordinal_GeoLineId);
                if (!dbCursor.isNull(ordinal_FeatureTypeId)) rowObj.FeatureTypeId = dbCursor.getInt(ordinal_FeatureTypeId);
                if (!dbCursor.isNull(ordinal_Title)) rowObj.Title = dbCursor.getString(ordinal_Title);
                if (!dbCursor.isNull(ordinal_Description)) rowObj.Description = dbCursor.getString(ordinal_Description);
                if (!dbCursor.isNull(ordinal_ProjectId)) rowObj.ProjectId = dbCursor.getInt(ordinal_ProjectId);
                if (!dbCursor.isNull(ordinal_StartTime)) {
                    Calendar dt_cal = Calendar.getInstance();
                    dt_cal.setTimeInMillis(dbCursor.getLong(ordinal_StartTime));
                    rowObj.StartTime = dt_cal;
                }
                if (!dbCursor.isNull(ordinal_EndTime)) {
                    Calendar dt_cal = Calendar.getInstance();
                    dt_cal.setTimeInMillis(dbCursor.getLong(ordinal_EndTime));
                    rowObj.EndTime = dt_cal;
                }
                if (!dbCursor.isNull(ordinal_Creator)) rowObj.Creator = dbCursor.getString(ordinal_Creator);
                if (!dbCursor.isNull(ordinal_Color)) rowObj.Color = dbCursor.getString(ordinal_Color);
                if (!dbCursor.isNull(ordinal_Width)) rowObj.Width = dbCursor.getDouble(ordinal_Width);
                if (!dbCursor.isNull(ordinal_Style)) rowObj.Style = dbCursor.getString(ordinal_Style);
                if (!dbCursor.isNull(ordinal_Style)) rowObj.Style = dbCursor.getString(ordinal_Style);
                if (!dbCursor.isNull(ordinal_Geometry)) rowObj.Geometry = dbCursor.getBlob(ordinal_Geometry);


                Be_GeoLineTracking trackObj = new Be_GeoLineTracking();
                // Reads the id from gp.GeoLineId, which the JOIN condition makes equal to the
                // tracking row's id.
                if (!dbCursor.isNull(ordinal_GeoLineId)) trackObj.GeoLineId = dbCursor.getInt(ordinal_GeoLineId);
                if (!dbCursor.isNull(ordinal_SyncTime)) {
                    Calendar dt_cal = Calendar.getInstance();
                    dt_cal.setTimeInMillis(dbCursor.getLong(ordinal_SyncTime));
                    trackObj.SyncTime = dt_cal;
                }
                if (!dbCursor.isNull(ordinal_LastUser)) trackObj.LastUser = dbCursor.getString(ordinal_LastUser);
                if (!dbCursor.isNull(ordinal_Operation)) trackObj.Operation = dbCursor.getString(ordinal_Operation);
                if (!dbCursor.isNull(ordinal_IsDirty)) trackObj.IsDirty = dbCursor.getInt(ordinal_IsDirty) > 0;

                // Each joined row adds one entry pairing the line with its tracking data.
                mapOut.put(rowObj, trackObj);
                dbCursor.moveToNext();
            }
            dbCursor.close();

            if (UsingLocalTrans) db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            Status.append(e.getMessage());
            // Replaced rather than returned as is, so entries added before the failure are
            // dropped.
            mapOut = new HashMap<Be_GeoLine, Be_GeoLineTracking>();
        }
        finally
        {
            if (db != null)
            {
                if (UsingLocalTrans && db.inTransaction())
                {
                    db.endTransaction();
                }

                if (UsingLocalConn && db.isOpen())
                {
                    db.close();
                }
            }
        }
        return mapOut;
    }

    /**
     * Returns every tracking row, dirty or not, whose GeoLine belongs to the project; tracking
     * rows with no matching GeoLine are left out by the inner join.
     */
    public List<Be_GeoLineTracking> GetForProject(Integer projectId, StringBuilder Status)
    {
        List<Be_GeoLineTracking> listOut = new ArrayList<Be_GeoLineTracking>();

        SQLiteDatabase db = null;
        Boolean UsingLocalConn = false;
        Boolean UsingLocalTrans = false;
        try
        {
            if ((this.DbConn != null) && this.DbConn.isOpen()) {
                db = this.DbConn;
            } else {
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                db = this.DbConn;
                UsingLocalConn = true;
            }

            if (!db.inTransaction()){
                db.beginTransaction();
                UsingLocalTrans = true;
            }
            // SELECT * returns columns of both tables, including two GeoLineId columns; the join
            // condition makes them equal, so either index gives the same id.
            String searchANDQuery = "SELECT * FROM GeoLineTracking AS gpt"+
                " JOIN GeoLine AS gp ON gp.GeoLineId = gpt.GeoLineId"+
                " WHERE gp.ProjectId=?;";
            String[] searchArgs = new String[] {projectId.toString()};
            Cursor dbCursor = db.rawQuery(searchANDQuery, searchArgs);

            final int ordinal_GeoLineId = dbCursor.getColumnIndex("GeoLineId");
            final int ordinal_SyncTime = dbCursor.getColumnIndex("SyncTime");
            final int ordinal_LastUser = dbCursor.getColumnIndex("LastUser");
            final int ordinal_Operation = dbCursor.getColumnIndex("Operation");
            final int ordinal_IsDirty = dbCursor.getColumnIndex("IsDirty");

            dbCursor.moveToFirst();

            while (!dbCursor.isAfterLast()) {
                Be_GeoLineTracking rowObj = new Be_GeoLineTracking();
                if (!dbCursor.isNull(ordinal_GeoLineId)) rowObj.GeoLineId = dbCursor.getInt(ordinal_GeoLineId);
                if (!dbCursor.isNull(ordinal_SyncTime)) {
                    Calendar dt_cal = Calendar.getInstance();
                    dt_cal.setTimeInMillis(dbCursor.getLong(ordinal_SyncTime));
                    rowObj.SyncTime = dt_cal;
                }
                if (!dbCursor.isNull(ordinal_LastUser)) rowObj.LastUser = dbCursor.getString(ordinal_LastUser);
                if (!dbCursor.isNull(ordinal_Operation)) rowObj.Operation = dbCursor.getString(ordinal_Operation);
                if (!dbCursor.isNull(ordinal_IsDirty)) rowObj.IsDirty = dbCursor.getInt(ordinal_IsDirty) > 0;
                listOut.add(rowObj);
                dbCursor.moveToNext();
            }
            dbCursor.close();

            if (UsingLocalTrans) db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            Status.append(e.getMessage());
            // Drops partial results so a failed call returns an empty list.
            listOut = new ArrayList<Be_GeoLineTracking>();
        }
        finally
        {
            if (db != null)
            {
                if (UsingLocalTrans && db.inTransaction())
                {
                    db.endTransaction();
                }

                if (UsingLocalConn && db.isOpen())
                {
                    db.close();
                }
            }
        }
        return listOut;
    }

    /**
     * Writes every column, including GeoLineId exactly as the row holds it; a duplicate key makes
     * insertOrThrow throw, so the method returns false with the SQLite message in Status.
     */
    public boolean Insert(Be_GeoLineTracking row, StringBuilder Status)
    {
        boolean rtn = true;
        Boolean UsingLocalConn = false;
        Boolean UsingLocalTrans = false;
        SQLiteDatabase db = null;
        try {
            if ((this.DbConn != null) && this.DbConn.isOpen())
            {
                db = this.DbConn;
            }
            else
            {
                // Opened read-write because this call writes; InsertNoKey reaches this method with
                // DbConn already open, so this branch is skipped for it.
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                db = this.DbConn;
                UsingLocalConn = true;
            }

      if (!db.inTransaction()){
        db.beginTransaction();
        UsingLocalTrans = true;
      }

      ContentValues cv = new ContentValues();
      cv.put("GeoLineId", row.GeoLineId);
      Calendar dt_SyncTime = row.SyncTime;
            // A null SyncTime is stored as an explicit NULL, and readers then leave the field
            // unset.
            if (dt_SyncTime != null) {
                cv.put("SyncTime", dt_SyncTime.getTimeInMillis());
            }
            else
            {
                cv.putNull("SyncTime");
            }
      cv.put("LastUser", row.LastUser);
      cv.put("Operation", row.Operation);
      // The boolean is bound as 1 or 0 and stored as text in the TEXT column.
      cv.put("IsDirty", row.IsDirty);

            db.insertOrThrow(TABLE_NAME, null, cv);
            // Appended rather than replacing the contents, so Status can already hold text from
            // earlier calls.
            Status.append("Inserted");

            if (UsingLocalTrans) db.setTransactionSuccessful();

        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            Status.append( e.getMessage());
            rtn = false;
        }
        finally
        {
            if (db != null)
            {
                if (UsingLocalTrans && db.inTransaction())
                {
                    db.endTransaction();
                }

                if (UsingLocalConn && db.isOpen())
                {
                    db.close();
                }
            }
        }
        return  rtn;
    }

    /**
     * Overwrites row.GeoLineId with a new negative key, so the caller sees the assigned id in its
     * own object after the call.
     */
    public boolean InsertNoKey(Be_GeoLineTracking row, StringBuilder Status)
    {
        boolean rtn = true;
        Boolean UsingLocalConn = false;
        Boolean UsingLocalTrans = false;
        SQLiteDatabase db = null;
        try {

            if ((this.DbConn != null) && this.DbConn.isOpen())
            {
                db = this.DbConn;
            }
            else
            {
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                db = this.DbConn;
                UsingLocalConn = true;
            }

            if (!db.inTransaction()){
                db.beginTransaction();
                UsingLocalTrans = true;
            }

            // The minimum is taken over the whole table, not per project, so negative keys stay
            // unique across all lines.
            String getLowestKeySql = "SELECT min(GeoLineId) AS MinId FROM GeoLineTracking";

            // Locally created rows get negative keys, counting down from -2
            Cursor cr = db.rawQuery(getLowestKeySql, null);
            final int ordinal_MinId = cr.getColumnIndex("MinId");
            cr.moveToFirst();
            if (cr.getCount() > 0) {
                cr.moveToPosition(0);
                if (!cr.isNull(ordinal_MinId)) {
                    // With minimum -4 this gives -5; with minimum 12 it gives 11, which the check
                    // below replaces with -2.
                    row.GeoLineId = cr.getInt(ordinal_MinId) - 1;
                } else {
                    // An empty table makes min() return NULL, so the first local key is -2.
                    row.GeoLineId = -2;
                }
                if (row.GeoLineId > -1) {row.GeoLineId = -2;}
            }
            else
            {
                row.GeoLineId = -2;
            }
            cr.close();

            // The key lookup and the insert share one transaction: Insert finds it already active,
            // so it does not begin its own, and its row is committed by this method's
            // endTransaction.
            if (UsingLocalTrans) db.setTransactionSuccessful();


            // Insert reuses the still-open DbConn and does not close it, since it did not open it;
            // Insert catches its own errors, so they come back here as false with the message
            // already in Status.
            rtn = this.Insert(row, Status);

        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            Status.append(e.getMessage());
            rtn = false;
        }
        finally
        {
            if (db != null)
            {
                if (UsingLocalTrans && db.inTransaction())
                {
                    db.endTransaction();
                }

                if (UsingLocalConn && db.isOpen())
                {
                    db.close();
                }
            }
        }
        return  rtn;
    }

    /**
     * Rewrites all columns except the key for the row matching row.GeoLineId; when no row matches
     * it still appends "Updated" and returns true. A null GeoLineId throws during unboxing and
     * gives false.
     */
    public boolean Update(Be_GeoLineTracking row, StringBuilder Status) {
        boolean rtn = true;
        Boolean UsingLocalConn = false;
        Boolean UsingLocalTrans = false;
        SQLiteDatabase db = null;
        try {

            if ((this.DbConn != null) && this.DbConn.isOpen())
            {
                db = this.DbConn;
            }
            else
            {
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                db = this.DbConn;
                UsingLocalConn = true;
            }

            if (!db.inTransaction()){
                db.beginTransaction();
                UsingLocalTrans = true;
            }

            ContentValues cv = new ContentValues();
            Calendar dt_SyncTime = row.SyncTime;
            if (dt_SyncTime != null) {
                cv.put("SyncTime", dt_SyncTime.getTimeInMillis());
            }
            else
            {
                cv.putNull("SyncTime");
            }

            cv.put("LastUser", row.LastUser);
            cv.put("Operation", row.Operation);
            cv.put("IsDirty", row.IsDirty);

            // The key is bound as a parameter, so its numeric text is compared against the INTEGER
            // column.
            db.update(TABLE_NAME, cv, "GeoLineId=?", new String[] { Integer.toString(row.GeoLineId) });

            Status.append("Updated");

            if (UsingLocalTrans) db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            Status.append(e.getMessage());
            rtn = false;
        }
        finally
        {
            if (db != null)
            {
                if (UsingLocalTrans && db.inTransaction())
                {
                    db.endTransaction();
                }

                if (UsingLocalConn && db.isOpen())
                {
                    db.close();
                }
            }
        }
        return rtn;
    }
    /**
     * Removes the tracking row with row.GeoLineId; when no row matches it still appends "Deleted"
     * and returns true.
     */
    public boolean Delete(Be_GeoLineTracking row, StringBuilder Status)
    {
        boolean rtn = true;
        Boolean UsingLocalConn = false;
        Boolean UsingLocalTrans = false;
        SQLiteDatabase db = null;
        try {
            if ((this.DbConn != null) && this.DbConn.isOpen())
            {
                db = this.DbConn;
            }
            else
            {
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                db = this.DbConn;
                UsingLocalConn = true;
            }

            if (!db.inTransaction()){
                db.beginTransaction();
                UsingLocalTrans = true;
            }

            db.delete(TABLE_NAME,"GeoLineId=?",new String[] { (row.GeoLineId==null? null : row.GeoLineId.toString())});
            Status.append("Deleted");

            // As in the other writers, only a transaction begun here is marked successful, so a
            // caller's transaction decides the final commit.
            if (UsingLocalTrans) {
                db.setTransactionSuccessful();
            }
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            Status.append(e.getMessage());
            rtn = false;
        }
        finally
        {
            if (db != null)
            {
                if (UsingLocalTrans && db.inTransaction())
                {
                    db.endTransaction();
                }

                if (UsingLocalConn && db.isOpen())
                {
                    db.close();
                }
            }
        }
        return  rtn;
    }

    //endregion
}
