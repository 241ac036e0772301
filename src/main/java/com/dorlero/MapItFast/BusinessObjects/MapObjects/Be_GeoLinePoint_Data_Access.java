/*
 * Stores, reads, changes and deletes the points of geo lines in the GeoLinePoint SQLite table, one
 * row per point, keyed by the pair OrdinalNumber and GeoLineId. Every data method follows one
 * pattern. It reuses DbConn if that is open, or else opens the MapItFast_Mobile database itself.
 * It begins a transaction only when none is active, and in finally it ends only the transaction it
 * began and closes only the connection it opened. A caller that shares a connection, or wraps
 * several calls in its own transaction, therefore keeps control of both. Each method catches
 * exceptions, reports success as its boolean result and appends a status or error message to the
 * StringBuilder it is given.
 */
package com.dorlero.MapItFast.BusinessObjects.MapObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

public class Be_GeoLinePoint_Data_Access {
    /**
     * The connection every method uses and may replace. When it is null or closed, a method opens
     * a new one, stores it here and closes it before returning, which leaves a closed reference
     * that the next call replaces. A connection that is already open when a method starts is not
     * closed by that method.
     */
    public SQLiteDatabase DbConn;

    public static final String TABLE_NAME = "GeoLinePoint";
    public static final String TABLE_CREATE_SQL;
    /**
     * Starts with a comma because it is appended straight after the Elevation column definition,
     * which has no trailing comma of its own.
     */
    private static final String PRIMARY_KEYS = ", primary key (OrdinalNumber, GeoLineId)";

    /**
     * Each constant name equals its ColumnTitle. Get and GetForKey build SQL from the constant
     * name through toString(), while the other methods use ColumnTitle, so the two must stay
     * identical.
     */
    public enum Column{

        OrdinalNumber
        ("OrdinalNumber", "INTEGER"),
        GeoLineId
            ("GeoLineId", "INTEGER"),
        /**
         * Latitude, Longitude and Elevation have TEXT affinity, so doubles written to them are
         * stored as text. Get and GetForKey read them back with getDouble, which converts the text
         * to a number.
         */
        Latitude
                ("Latitude", "TEXT"),
        Longitude
                ("Longitude", "TEXT"),
        Elevation
                ("Elevation", "TEXT");

        public String ColumnTitle;
        public String SqlDataType;
        Column(String ColumnTitle, String SqlDataType){
            this.ColumnTitle = ColumnTitle;
            this.SqlDataType = SqlDataType;
        }
    }

    static{
        // Yields "CREATE TABLE GeoLinePoint (OrdinalNumber INTEGER,GeoLineId INTEGER,Latitude
        // TEXT,Longitude TEXT,Elevation TEXT, primary key (OrdinalNumber, GeoLineId));", so no two
        // points of one line can share an ordinal number.
        TABLE_CREATE_SQL = "CREATE TABLE "+TABLE_NAME+" ("
                 +Column.OrdinalNumber.ColumnTitle+" "+Column.OrdinalNumber.SqlDataType+","
                 +Column.GeoLineId.ColumnTitle+" "+Column.GeoLineId.SqlDataType+","
                 +Column.Latitude.ColumnTitle+" "+Column.Latitude.SqlDataType+","
                 +Column.Longitude.ColumnTitle+" "+Column.Longitude.SqlDataType+","
                 +Column.Elevation.ColumnTitle+" "+Column.Elevation.SqlDataType+
                 PRIMARY_KEYS+");";
    }

    /**
     * Column titles in the same order as the CREATE TABLE statement.
     */
    public String[] ColumnArray = new String[]{
            Column.OrdinalNumber.ColumnTitle,Column.GeoLineId.ColumnTitle,Column.Latitude.ColumnTitle,Column.Longitude.ColumnTitle,Column.Elevation.ColumnTitle
    };

    /**
     * Get writes the constant name straight into ORDER BY. SQL keywords ignore case, so Asc and
     * Desc are read as ASC and DESC.
     */
    public enum SortDirection{
        Asc,
        Desc
    }

    public enum FilterType{
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        Like(" LIKE ");

        /**
         * The operator placed between a column name and its ? placeholder. LIKE carries spaces so
         * that, for example, Latitude and LIKE do not run together as LatitudeLIKE?.
         */
        public String value;

        FilterType(String v){
            value = v;
        }
    }

    /**
     * This and the other helper classes below are inner, not static, so creating one needs an
     * instance of this class, as in dao.new SortObject(...). Get calls toString() on both fields,
     * so both must be set.
     */
    public class SortObject{
        public Column Term;
        public SortDirection Direction;

        public SortObject(){

        }

        public SortObject(Column term, SortDirection direction){
            Direction = direction;
            Term = term;
        }
    }

    /**
     * One condition for Get. The value is converted with toString() and bound as a string
     * argument, so a null FilterOnValue makes Get throw internally and return false.
     */
    public class FilterObject{
        public Column FilterOnColumn;
        public Object FilterOnValue;
        public FilterType FilterOnType;

        public FilterObject(){

        }

        public FilterObject(Column column, Object value, FilterType type){
            FilterOnColumn = column;
            FilterOnValue = value;
            FilterOnType = type;
        }
    }

    public class SelectionSort{
        /**
         * Get applies the terms in list order, so the first entry is the primary sort key.
         */
        public List<SortObject> SortList;

        public SelectionSort(){SortList = new ArrayList<>();}
    }

    public class SelectionFilter{
        /**
         * Get joins every filter with AND, so a SelectionFilter can only narrow the result.
         */
        public List<FilterObject> Filters;

        public SelectionFilter(){Filters = new ArrayList<>();}
    }


    /**
     * Appends one point per matching row to AllList without clearing it first. A null Sort or
     * Filter, or an empty list, gives an unsorted or unfiltered query. When this call has to open
     * the database itself, it opens it read-only.
     */
    public boolean Get(SelectionSort Sort, SelectionFilter Filter, List<Be_GeoLinePoint> AllList, StringBuilder ResultText){
        String FilterText = null;
        List<String> FilterArgs = new ArrayList<>();
        String SortText = null;
        boolean Result = true;
        boolean myConnectionOpened = true;
        boolean myTransactionStarted = true;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                myConnectionOpened = true;
            } else {
                myConnectionOpened = false;
            }
            if (DbConn.inTransaction() == false) {
                DbConn.beginTransaction();
                myTransactionStarted = true;
            } else {
                myTransactionStarted = false;
            }

            // Example: filters (GeoLineId, 5, EqualTo) and (OrdinalNumber, 2, GreaterThan) give
            // "GeoLineId=? AND OrdinalNumber>?" with arguments ["5", "2"].
            if(Filter != null){
                for(FilterObject Filt: Filter.Filters){
                    if(FilterText == null){
                        FilterText = String.format("%s%s?",Filt.FilterOnColumn.toString(),Filt.FilterOnType.value);
                    }
                    else{
                        FilterText += String.format(" AND %s%s?",Filt.FilterOnColumn.toString(),Filt.FilterOnType.value);
                    }
                    FilterArgs.add(Filt.FilterOnValue.toString());
                }
            }

            // Example: sorts (GeoLineId, Asc) then (OrdinalNumber, Desc) give "GeoLineId Asc,
            // OrdinalNumber Desc". When SortText stays null, the row order is left to SQLite.
            if(Sort != null){
                for(SortObject Sort_Object: Sort.SortList){
                    if(SortText == null){
                        SortText = String.format("%s %s",Sort_Object.Term.toString(),Sort_Object.Direction.toString());
                    }
                    else{
                        SortText += String.format(", %s %s",Sort_Object.Term.toString(),Sort_Object.Direction.toString());
                    }
                }
            }

            String whereClause = FilterText;
            // With no filters, both whereClause and whereArgs are null, so every row of the table
            // is returned.
            String[] whereArgs = FilterArgs.isEmpty() ? null : FilterArgs.toArray(new String[0]);
            Cursor result = DbConn.query(TABLE_NAME, null, whereClause, whereArgs, null, null, SortText);
            int OrdinalNumber_Idx = result.getColumnIndex(Column.OrdinalNumber.ColumnTitle);
            int GeoLineId_Idx = result.getColumnIndex(Column.GeoLineId.ColumnTitle);
            int Latitude_Idx = result.getColumnIndex(Column.Latitude.ColumnTitle);
            int Longitude_Idx = result.getColumnIndex(Column.Longitude.ColumnTitle);
            int Elevation_Idx = result.getColumnIndex(Column.Elevation.ColumnTitle);

            // A column that is NULL in the row leaves the matching field of the new point as its
            // constructor set it.
            for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
                Be_GeoLinePoint LineP = new Be_GeoLinePoint();
                if(!result.isNull(OrdinalNumber_Idx)) {
                    LineP.OrdinalNumber = result.getInt(OrdinalNumber_Idx);
                }
                if(!result.isNull(GeoLineId_Idx)) {
                    LineP.GeoLineId = result.getInt(GeoLineId_Idx);
                }
                if(!result.isNull(Latitude_Idx)) {
                    LineP.Latitude = result.getDouble(Latitude_Idx);
                }
                if(!result.isNull(Longitude_Idx)) {
                    LineP.Longitude = result.getDouble(Longitude_Idx);
                }
                if(!result.isNull(Elevation_Idx)) {
                    LineP.Elevation = result.getDouble(Elevation_Idx);
                }
                AllList.add(LineP);
            }
            result.close();

            // Marks only a transaction this call began as successful. Inside a caller's
            // transaction, the caller decides whether to commit.
            if (myTransactionStarted) {
                DbConn.setTransactionSuccessful();
            }
        } catch (Exception ee) {
            Result = false;
            FileLogger.logThrowable(ee);
            ResultText.append(ee.getMessage());
        } finally {
            // endTransaction commits if the transaction was marked successful and rolls it back
            // otherwise. It is called only when this call began the transaction, and the
            // connection is closed only when this call opened it.
            if (DbConn != null) {
                if (myTransactionStarted && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (myConnectionOpened && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return Result;
    }

    /**
     * Fills LineP from the row whose key is (OrdinalNumber, GeoLineId). When no row matches, LineP
     * is left unchanged and the result is still true, so true does not prove the point exists. A
     * null key argument throws in toString(), and the call returns false.
     */
    public boolean GetForKey(Integer OrdinalNumber, Integer GeoLineId, Be_GeoLinePoint LineP, StringBuilder ResultText){
        String FilterText = null;
        boolean Result = true;
        boolean myConnectionOpened = true;
        boolean myTransactionStarted = true;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                myConnectionOpened = true;
            } else {
                myConnectionOpened = false;
            }
            if (DbConn.inTransaction() == false) {
                DbConn.beginTransaction();
                myTransactionStarted = true;
            } else {
                myTransactionStarted = false;
            }

            // Key values go into the SQL as quoted literals: OrdinalNumber 3 and GeoLineId 7 give
            // " OrdinalNumber = '3' and GeoLineId = '7'". The INTEGER affinity of both columns
            // makes SQLite compare '3' as the number 3.
            FilterText = String.format(" %s = '%s' and %s = '%s'", Column.OrdinalNumber, OrdinalNumber.toString(), Column.GeoLineId, GeoLineId.toString());

            String whereClause = FilterText;
            String[] whereArgs = null;
            Cursor result = DbConn.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
            int OrdinalNumber_Idx = result.getColumnIndex(Column.OrdinalNumber.ColumnTitle);
            int GeoLineId_Idx = result.getColumnIndex(Column.GeoLineId.ColumnTitle);
            int Latitude_Idx = result.getColumnIndex(Column.Latitude.ColumnTitle);
            int Longitude_Idx = result.getColumnIndex(Column.Longitude.ColumnTitle);
            int Elevation_Idx = result.getColumnIndex(Column.Elevation.ColumnTitle);

            result.moveToFirst();
                // The primary key allows at most one match, so only the first row is read.
                if(result.getCount() > 0){
                    result.moveToPosition(0);
                    if(!result.isNull(OrdinalNumber_Idx)) {
                        LineP.OrdinalNumber = result.getInt(OrdinalNumber_Idx);
                    }
                    if(!result.isNull(GeoLineId_Idx)) {
                    LineP.GeoLineId = result.getInt(GeoLineId_Idx);
                    }
                    if(!result.isNull(Latitude_Idx)) {
                        LineP.Latitude = result.getDouble(Latitude_Idx);
                    }
                    if(!result.isNull(Longitude_Idx)) {
                        LineP.Longitude = result.getDouble(Longitude_Idx);
                    }
                    if(!result.isNull(Elevation_Idx)) {
                        LineP.Elevation = result.getDouble(Elevation_Idx);
                    }
                }
            result.close();

            if (myTransactionStarted) {
                DbConn.setTransactionSuccessful();
            }
        } catch (Exception ee) {
            Result = false;
            FileLogger.logThrowable(ee);
            ResultText.append(ee.getMessage());
        } finally {
            if (DbConn != null) {
                if (myTransactionStarted && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (myConnectionOpened && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return Result;
    }

    /**
     * Returns false on any exception, and the transaction this call began is rolled back in
     * finally.
     */
    public boolean Insert(Be_GeoLinePoint GeoLineP, StringBuilder ReturnMessage){
        boolean Result = true;
        boolean myConnectionOpened = true;
        boolean myTransactionStarted = true;
        try{
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                myConnectionOpened = true;
            } else {
                myConnectionOpened = false;
            }
            if (DbConn.inTransaction() == false) {
                DbConn.beginTransaction();
                myTransactionStarted = true;
            } else {
                myTransactionStarted = false;
            }
            // All five fields are written as they are, so GeoLineId must already be set.
            // InsertNoKey sets it before calling this method.
            ContentValues values = new ContentValues();
            values.put(Column.OrdinalNumber.ColumnTitle, GeoLineP.OrdinalNumber);
            values.put(Column.GeoLineId.ColumnTitle, GeoLineP.GeoLineId);
            values.put(Column.Latitude.ColumnTitle, GeoLineP.Latitude);
            values.put(Column.Longitude.ColumnTitle, GeoLineP.Longitude);
            values.put(Column.Elevation.ColumnTitle, GeoLineP.Elevation);
            // The composite key (OrdinalNumber, GeoLineId) makes a duplicate pair throw
            // SQLiteConstraintException, which is caught below, and "Inserted" is not appended.
            DbConn.insertOrThrow(TABLE_NAME, null, values);
            // Appended before the commit in finally, so "Inserted" means the statement ran; the
            // commit itself happens when the transaction ends.
            ReturnMessage.append("Inserted");
            if (myTransactionStarted) {
                DbConn.setTransactionSuccessful();
            }
        }
        catch (SQLiteConstraintException sqle) {
            // The transaction is rolled back in finally.
            Result = false;
            // Constraint and other SQLite errors are reported only through ReturnMessage and are
            // not logged. This catch must stay ahead of the SQLiteException one, because
            // SQLiteConstraintException is its subclass.
            ReturnMessage.append(sqle.getMessage());
        } catch (SQLiteException sqle) {
            // The transaction is rolled back in finally.
            Result = false;
            ReturnMessage.append(sqle.getMessage());
        } catch (Exception ee){
            Result = false;
            FileLogger.logThrowable(ee);
            ReturnMessage.append(ee.getMessage());
        }
        finally {
            if (DbConn != null) {
                if (myTransactionStarted && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (myConnectionOpened && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return Result;
    }

    /**
     * Inserts GeoLineP under a new GeoLineId that is below every id in the table and no greater
     * than -2. The id is written back into GeoLineP, so the caller sees it. OrdinalNumber is used
     * as the caller set it.
     */
    public boolean InsertNoKey(Be_GeoLinePoint GeoLineP, StringBuilder ReturnMessage){
        boolean Result = true;
        boolean myConnectionOpened = true;
        boolean myTransactionStarted = true;
        try{
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                myConnectionOpened = true;
            } else {
                myConnectionOpened = false;
            }
            if (DbConn.inTransaction() == false) {
                DbConn.beginTransaction();
                myTransactionStarted = true;
            } else {
                myTransactionStarted = false;
            }

            // min() without GROUP BY returns exactly one row, which holds NULL when the table is
            // empty.
            String SelectSQL = String.format("SELECT min(%s) AS MinId FROM %s",Column.GeoLineId.ColumnTitle,TABLE_NAME);
            Cursor result = DbConn.rawQuery(SelectSQL, null);
            int MinId_Idx = result.getColumnIndex("MinId");
            result.moveToFirst();
            if(result.getCount() > 0){
                result.moveToPosition(0);
                if(!result.isNull(MinId_Idx)) {
                    GeoLineP.GeoLineId = result.getInt(MinId_Idx) - 1;
                }else{
                    GeoLineP.GeoLineId = -2;
                }
                // Caps the id at -2, so ids from this method stay negative. A lowest existing id
                // of 5 gives 4, which becomes -2; a lowest of -1 gives -2; a lowest of -7 gives
                // -8, which is kept.
                if(GeoLineP.GeoLineId > -2){
                    GeoLineP.GeoLineId = -2;
                }
            }else{
                GeoLineP.GeoLineId = -2;
            }
            result.close();

            // The transaction is marked successful before Insert runs. Insert then finds DbConn
            // open and in a transaction, so it neither begins nor ends one and does not close the
            // connection. Its row is therefore committed or dropped with the transaction held
            // here.
            if (myTransactionStarted) {
                DbConn.setTransactionSuccessful();
            }

            // Insert's result and message become this method's own, including a false result from
            // a duplicate key.
            Result = Insert(GeoLineP,ReturnMessage);
        } catch (Exception ee){
            Result = false;
            FileLogger.logThrowable(ee);
            ReturnMessage.append(ee.getMessage());
        }
        finally {
            if (DbConn != null) {
                if (myTransactionStarted && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (myConnectionOpened && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return Result;
    }

    /**
     * Overwrites Latitude, Longitude and Elevation of the row keyed by GeoLineP's OrdinalNumber
     * and GeoLineId. The key columns themselves are not changed here; UpdateGeoLineId changes
     * GeoLineId for a whole line.
     */
    public boolean Update(Be_GeoLinePoint GeoLineP, StringBuilder ReturnMessage){
        boolean Result = true;
        boolean myConnectionOpened = true;
        boolean myTransactionStarted = true;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                myConnectionOpened = true;
            } else {
                myConnectionOpened = false;
            }
            if (DbConn.inTransaction() == false) {
                DbConn.beginTransaction();
                myTransactionStarted = true;
            } else {
                myTransactionStarted = false;
            }
            ContentValues update_values = new ContentValues();
            // Null fields are written as SQL NULL, so clearing a value in the object clears it in
            // the table.
            if(GeoLineP.Latitude == null) {
                update_values.putNull(Column.Latitude.ColumnTitle);
            }else {
                update_values.put(Column.Latitude.ColumnTitle, GeoLineP.Latitude);
            }
            if(GeoLineP.Longitude == null) {
                update_values.putNull(Column.Longitude.ColumnTitle);
            }else {
                update_values.put(Column.Longitude.ColumnTitle, GeoLineP.Longitude);
            }
            if(GeoLineP.Elevation == null) {
                update_values.putNull(Column.Elevation.ColumnTitle);
            }else {
                update_values.put(Column.Elevation.ColumnTitle, GeoLineP.Elevation);
            }
            String whereClause = Column.OrdinalNumber.ColumnTitle+"=? AND "+Column.GeoLineId.ColumnTitle+"=?";
            // Integer.toString unboxes both key fields, so a null key throws and the call returns
            // false.
            String[] whereArgs = new String[]{
                Integer.toString(GeoLineP.OrdinalNumber),
                Integer.toString(GeoLineP.GeoLineId)
            };
            // The count of changed rows is ignored, so "Updated" and true are returned even when
            // no row has this key.
            DbConn.update(TABLE_NAME, update_values, whereClause, whereArgs);
            ReturnMessage.append("Updated");

            if (myTransactionStarted) {
                DbConn.setTransactionSuccessful();
            }
        } catch (Exception ee) {
            Result = false;
            FileLogger.logThrowable(ee);
            ReturnMessage.append(ee.getMessage());
        } finally {
            if (DbConn != null) {
                if (myTransactionStarted && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (myConnectionOpened && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return Result;
    }

    /**
     * Deletes the single row keyed by GeoLineP's OrdinalNumber and GeoLineId.
     */
    public boolean Delete(Be_GeoLinePoint GeoLineP, StringBuilder ReturnMessage){
        boolean Result = true;
        boolean myConnectionOpened = true;
        boolean myTransactionStarted = true;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                myConnectionOpened = true;
            } else {
                myConnectionOpened = false;
            }
            if (DbConn.inTransaction() == false) {
                DbConn.beginTransaction();
                myTransactionStarted = true;
            } else {
                myTransactionStarted = false;
            }
            String whereClause = "OrdinalNumber=? AND GeoLineId=?";
            // Null key fields are passed on as null arguments instead of being converted with
            // toString().
            String[] whereArgs = new String[]{
                    GeoLineP.OrdinalNumber == null ? null : GeoLineP.OrdinalNumber.toString(),
                    GeoLineP.GeoLineId == null ? null : GeoLineP.GeoLineId.toString()
            };
            // As in Update, the deleted-row count is ignored, so a missing row still yields
            // "Deleted" and true.
            DbConn.delete(TABLE_NAME, whereClause, whereArgs);
            ReturnMessage.append("Deleted");

            if (myTransactionStarted) {
                DbConn.setTransactionSuccessful();
            }
        }catch (Exception ee){
            Result = false;
            FileLogger.logThrowable(ee);
            ReturnMessage.append(ee.getMessage());
        }
        finally {
            if (DbConn != null) {
                if (myTransactionStarted && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (myConnectionOpened && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return Result;
    }

    /**
     * Moves every point of line OldLineId to NewLineId in one UPDATE, keeping each OrdinalNumber.
     * Points stored under a negative id by InsertNoKey can be moved to another id this way. If
     * NewLineId already has a point with one of the same ordinal numbers, the primary key aborts
     * the statement and the call returns false.
     */
    public boolean UpdateGeoLineId(Integer OldLineId, Integer NewLineId, StringBuilder ReturnMessage){
        boolean Result = true;
        boolean myConnectionOpened = true;
        boolean myTransactionStarted = true;
        try{
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                myConnectionOpened = true;
            } else {
                myConnectionOpened = false;
            }
            if (DbConn.inTransaction() == false) {
                DbConn.beginTransaction();
                myTransactionStarted = true;
            } else {
                myTransactionStarted = false;
            }

            String whereClause = Column.GeoLineId.ColumnTitle+"=?";
            String[] whereArgs = new String[]{
                    OldLineId.toString()
            };
            ContentValues Map_update_values = new ContentValues();
            // A null NewLineId is stored as NULL in GeoLineId for every moved point, while a null
            // OldLineId throws in toString() above.
            Map_update_values.put(Column.GeoLineId.ColumnTitle, NewLineId);
            DbConn.update(TABLE_NAME, Map_update_values, whereClause, whereArgs);
            ReturnMessage.append("Updated All");

            if (myTransactionStarted) {
                DbConn.setTransactionSuccessful();
            }
        } catch (Exception ee){
            Result = false;
            FileLogger.logThrowable(ee);
            ReturnMessage.append(ee.getMessage());
        }
        finally {
            if (DbConn != null) {
                if (myTransactionStarted && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (myConnectionOpened && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return Result;
    }

    /**
     * Deletes every point of one line in a single statement. A null LineId throws in toString(),
     * and the call returns false.
     */
    public boolean DeleteForLineId(Integer LineId, StringBuilder ReturnMessage){
        boolean Result = true;
        boolean myConnectionOpened = true;
        boolean myTransactionStarted = true;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                myConnectionOpened = true;
            } else {
                myConnectionOpened = false;
            }
            if (DbConn.inTransaction() == false) {
                DbConn.beginTransaction();
                myTransactionStarted = true;
            } else {
                myTransactionStarted = false;
            }
            String whereClause = "GeoLineId=?";
            String[] whereArgs = new String[]{
                    LineId.toString()
            };
            // The number of deleted rows is ignored, so a line with no points still yields
            // "Deleted Line Points" and true.
            DbConn.delete(TABLE_NAME, whereClause, whereArgs);
            ReturnMessage.append("Deleted Line Points");

            if (myTransactionStarted) {
                DbConn.setTransactionSuccessful();
            }
        }catch (Exception ee){
            Result = false;
            FileLogger.logThrowable(ee);
            ReturnMessage.append(ee.getMessage());
        }
        finally {
            if (DbConn != null) {
                if (myTransactionStarted && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (myConnectionOpened && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return Result;
    }

    /**
     * Leaves DbConn null, so each call opens and closes its own connection.
     */
    public Be_GeoLinePoint_Data_Access(){}

    /**
     * Shares DBInstance with every call. While it is open, the methods use it without closing it
     * and join any transaction already running on it.
     */
    public Be_GeoLinePoint_Data_Access(SQLiteDatabase DBInstance){
        DbConn = DBInstance;
    }

}
