/*
 * Stores spray line records in a SQLite table named SprayLine and converts each row to and from a
 * SprayReport. Each method that touches the table follows the same pattern. It borrows the shared
 * database field if that connection is open, and otherwise opens the MapItFast_ValnoTo database
 * file and closes it again on exit. It begins a transaction only when none is active, marks it
 * successful after the work, and ends it in finally, so a caller holding its own transaction can
 * chain these methods and only that caller commits. Queries are built from the inner SortSpec and
 * FilterSpec classes in selectLines, or from concatenated ids in the count methods. Exceptions are
 * logged with FileLogger and never rethrown.
 */
package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class SprayLineDatabase {
    
    /**
     * Shared connection, public and reassigned by any method that finds it null or closed. Such a
     * method also closes it before returning, so afterwards the field holds a closed database and
     * the next call opens the file again.
     */
    public SQLiteDatabase database;
    
    /**
     * db may be null or closed; each method then opens the database file itself.
     */
    public SprayLineDatabase(SQLiteDatabase db){
        database = db;
    }
    
    /**
     * selectLines writes the constant names verbatim into ORDER BY, and SQLite reads Asc and Desc
     * regardless of case.
     */
    public enum SortDirection{
        Asc,
        Desc
    }
    
    /**
     * value is the SQL text placed between the column name and the ? placeholder. Like carries its
     * own spaces, so the clause reads "ApplicationNumber LIKE ?".
     */
    public enum ComparisonOperator{
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        Like(" LIKE ");
        
        public String value;
        
        ComparisonOperator(String op){
            value = op;
        }
    }
    
    /**
     * Column names and SQLite types of SprayLine, in the order CREATE_TABLE_SQL declares them.
     * Each constant's name equals its ColumnTitle, and selectLines uses toString() as the column
     * name, so keep the two equal when adding a column. The pairing with SprayReport fields is
     * repeated in selectLines, loadLine, insertLine and updateLine, so a new column must be added
     * in each of them.
     */
    public enum SprayLineColumn{
        SprayLineId("SprayLineId", "INTEGER"),
        ValnoToProjectId("ValnoToProjectId", "INTEGER"),
        ApplicationNumber("ApplicationNumber", "INTEGER"),
        GeometryWKB("GeometryWKB", "BLOB"),
        Gallons("Gallons", "TEXT"),
        AdjustedGallons("AdjustedGallons", "TEXT"),
        AvgTemp("AvgTemp", "TEXT"),
        StartDateTime("StartDateTime", "INTEGER"),
        EndDateTime("EndDateTime", "INTEGER"),
        ValnoToSerial("ValnoToSerial", "TEXT"),
        FlowReadingsFromMeters("FlowReadingsFromMeters", "TEXT"),
        BoomWidth("BoomWidth", "TEXT"),
        AverageAccuracy("AverageAccuracy", "TEXT"),
        AverageSpeed("AverageSpeed", "TEXT"),
        ServerId("ServerId", "INTEGER"),
        Distance("Distance", "TEXT"),
        OriginalLineWKB("OriginalLineWKB", "BLOB");
        
        public String ColumnTitle;
        public String SqlDataType;
        
        SprayLineColumn(String columnTitle, String sqlDataType){
            ColumnTitle = columnTitle;
            SqlDataType = sqlDataType;
        }
    }
    
    /**
     * SortTerm, SortSpec, FilterCondition and FilterSpec are inner, non-static classes, so they
     * can only be created through an instance, as in db.new SortTerm(column, direction).
     */
    public class SortTerm{
        public SortDirection direction;
        public SprayLineColumn column;
        
        public SortTerm(SprayLineColumn c, SortDirection d){
            direction = d;
            column = c;
        }
    }
    
    public class SortSpec{
        /**
         * Terms apply in list order, so the first term is the primary sort key. An empty list
         * produces no ORDER BY at all.
         */
        public List<SortTerm> terms;
        
        public SortSpec(){
            terms = new ArrayList<SortTerm>();
        }
    }
    
    /**
     * A null value turns the condition into "column IS NULL" and the operator is ignored. Any
     * other value is sent as its toString() text through a bound argument.
     */
    public class FilterCondition{
        public SprayLineColumn column;
        public Object value;
        public ComparisonOperator operator;
        
        public FilterCondition(SprayLineColumn c, Object val, ComparisonOperator op){
            column = c;
            value = val;
            operator = op;
        }
    }
    
    public class FilterSpec{
        /**
         * All conditions are joined with AND; there is no grouping and no OR.
         */
        public List<FilterCondition> conditions;
        
        public FilterSpec(){
            conditions = new ArrayList<FilterCondition>();
        }
    }
    
    /**
     * Builds one column definition per enum constant, separated by commas, then a table-level
     * primary key on SprayLineId. The string is only defined here; no method in this class
     * executes it.
     */
    public final static String CREATE_TABLE_SQL =
            "CREATE TABLE SprayLine (" +
                    SprayLineColumn.SprayLineId.ColumnTitle + " " + SprayLineColumn.SprayLineId.SqlDataType + "," +
                    SprayLineColumn.ValnoToProjectId.ColumnTitle + " " + SprayLineColumn.ValnoToProjectId.SqlDataType + "," +
                    SprayLineColumn.ApplicationNumber.ColumnTitle + " " + SprayLineColumn.ApplicationNumber.SqlDataType + "," +
                    SprayLineColumn.GeometryWKB.ColumnTitle + " " + SprayLineColumn.GeometryWKB.SqlDataType + "," +
                    SprayLineColumn.Gallons.ColumnTitle + " " + SprayLineColumn.Gallons.SqlDataType + "," +
                    SprayLineColumn.AdjustedGallons.ColumnTitle + " " + SprayLineColumn.AdjustedGallons.SqlDataType + "," +
                    SprayLineColumn.AvgTemp.ColumnTitle + " " + SprayLineColumn.AvgTemp.SqlDataType + "," +
                    SprayLineColumn.StartDateTime.ColumnTitle + " " + SprayLineColumn.StartDateTime.SqlDataType + "," +
                    SprayLineColumn.EndDateTime.ColumnTitle + " " + SprayLineColumn.EndDateTime.SqlDataType + "," +
                    SprayLineColumn.ValnoToSerial.ColumnTitle + " " + SprayLineColumn.ValnoToSerial.SqlDataType + "," +
                    SprayLineColumn.FlowReadingsFromMeters.ColumnTitle + " " + SprayLineColumn.FlowReadingsFromMeters.SqlDataType + "," +
                    SprayLineColumn.BoomWidth.ColumnTitle + " " + SprayLineColumn.BoomWidth.SqlDataType + "," +
                    SprayLineColumn.AverageAccuracy.ColumnTitle + " " + SprayLineColumn.AverageAccuracy.SqlDataType + "," +
                    SprayLineColumn.AverageSpeed.ColumnTitle + " " + SprayLineColumn.AverageSpeed.SqlDataType + "," +
                    SprayLineColumn.ServerId.ColumnTitle + " " + SprayLineColumn.ServerId.SqlDataType + "," +
                    SprayLineColumn.Distance.ColumnTitle + " " + SprayLineColumn.Distance.SqlDataType +  "," +
                    SprayLineColumn.OriginalLineWKB.ColumnTitle + " " + SprayLineColumn.OriginalLineWKB.SqlDataType +
                    ", primary key (" + SprayLineColumn.SprayLineId.ColumnTitle + ")" +
                  ");";
    
    /**
     * Deletes every SprayLine row whose ValnoToProjectId equals projectId. Errors are logged
     * and swallowed, so the caller cannot tell a failed delete from one that matched no rows.
     */
    public void clearProject(int projectId){
        // tx records whether this call owns the transaction, and closeOnExit whether it owns the
        // connection; finally consults both so it never ends or closes what a caller owns.
        boolean tx = true;
        boolean closeOnExit = true;
        try{
            // An open shared connection is borrowed and left open. Otherwise the file is opened
            // read-write and assigned to the field, so every later step and finally use that
            // handle.
            if(database != null && database.isOpen()) { closeOnExit = false; }
            else{
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                closeOnExit = true;
            }
            // If a caller already runs a transaction, this method neither marks it successful nor
            // ends it; the caller's own endTransaction decides the outcome.
            if(database.inTransaction())
                tx = false;
            else {
                database.beginTransaction();
                tx = true;
            }
            {
                String[] whereArgs = {String.valueOf(projectId)};
                // The id is bound as text, and SQLite's INTEGER affinity on ValnoToProjectId
                // converts "7" to 7 for the comparison, so matching rows are found.
                database.delete("SprayLine", SprayLineColumn.ValnoToProjectId.ColumnTitle + "=?", whereArgs);
            }
            if(tx)
                database.setTransactionSuccessful();
        }
        catch(Exception e){
            FileLogger.logThrowable(e);
        }
        finally{
            // endTransaction commits only if setTransactionSuccessful ran; when delete throws
            // first, the owned transaction is rolled back.
            if(database != null){
                if(tx && database.inTransaction())
                    database.endTransaction();
                if(closeOnExit && database.isOpen())
                    database.close();
            }
        }
    }
    
    /**
     * Sets ServerId to NULL on every row whose ServerId is positive and shared by more than one
     * row, so no duplicate keeps it. Returns false if any step throws, and an owned transaction is
     * then rolled back. Example: ServerIds 42, 42, 42 and 17 leave 17 alone and set all three 42
     * values to NULL, after which those rows count as unsynced.
     */
    public boolean removeDuplicateServerIds(){
        boolean tx = true;
        boolean closeOnExit = true;
        try{
            if(database != null && database.isOpen()) { closeOnExit = false; }
            else{
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                closeOnExit = true;
            }
            if(database.inTransaction())
                tx = false;
            else {
                database.beginTransaction();
                tx = true;
            }
            {
                // GROUP BY puts all NULL ServerIds into one group. That group reads as 0 below and
                // is skipped, as are zero and negative ids.
                String sqlQuery = "SELECT "
                        + SprayLineColumn.ServerId.ColumnTitle
                        + ", COUNT(*) as item_quantity FROM SprayLine group by " + SprayLineColumn.ServerId.ColumnTitle
                        + " having COUNT(*) > 1";
                Cursor cursor = database.rawQuery(sqlQuery, null);
                int idIndex = cursor.getColumnIndex(SprayLineColumn.ServerId.ColumnTitle);
                int quantityIndex = cursor.getColumnIndex("item_quantity");
                cursor.moveToFirst();
                // Ids are gathered in full before the cursor is closed, and only then are the
                // updates run.
                ArrayList<String> serverIdsToClear = new ArrayList<String>();
                while(!cursor.isAfterLast()){
                    int serverId = cursor.isNull(idIndex)?0:cursor.getInt(idIndex);
                    int quantity = cursor.isNull(quantityIndex)?0:cursor.getInt(quantityIndex);
                    if(quantity > 1 && serverId > 0)//duplicate, so clear server_id
                    {
                        serverIdsToClear.add(String.valueOf(serverId));
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                if(serverIdsToClear.size() > 0){
                    for(String idToClear : serverIdsToClear){
                        ContentValues fields = new ContentValues();
                        fields.putNull(SprayLineColumn.ServerId.ColumnTitle);
                        String whereClause = SprayLineColumn.ServerId.ColumnTitle + "=?";
                        String[] whereArgs = {idToClear};
                        // One UPDATE per duplicated id, and each one clears every row holding that
                        // id.
                        database.update("SprayLine", fields, whereClause, whereArgs);
                    }
                }
            }
            if(tx)
                database.setTransactionSuccessful();
        }
        catch(Exception e){
            FileLogger.logThrowable(e);
            // finally still runs after this return, ending an owned transaction without commit and
            // closing an owned connection.
            return false;
        }
        finally{
            if(database != null){
                if(tx && database.inTransaction())
                    database.endTransaction();
                if(closeOnExit && database.isOpen())
                    database.close();
            }
        }
        return true;
    }

    /**
     * Appends one SprayReport per matching row to result, ordered by sorts, or in SQLite's own
     * order when sorts is null or empty. A null filters selects every row. On failure it appends
     * the exception message to message and returns false; rows already added before the failure
     * stay in result.
     */
    public boolean selectLines(SortSpec sorts, FilterSpec filters, List<SprayReport> result, StringBuilder message){
        boolean tx = true;
        boolean closeOnExit = true;
        try{
            if(database != null && database.isOpen()) { closeOnExit = false; }
            else{
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                closeOnExit = true;
            }
            if(database.inTransaction())
                tx = false;
            else {
                database.beginTransaction();
                tx = true;
            }
            String databaseTable = "SprayLine";
            String[] columns = null;
            String where = null;
            String orderBy = null;
            String groupBy = null;
            String having = null;

            StringBuilder whereSB = null;
            List<String> whereArgs = new ArrayList<String>();
            // Example: conditions (ApplicationNumber, 3, GreaterThan) then (ServerId, null,
            // EqualTo) build "ApplicationNumber>? AND ServerId IS NULL" with arguments ["3"]. Each
            // placeholder and its argument are added in the same step, so their order always
            // matches.
            if(filters != null){
                for(FilterCondition f : filters.conditions){
                    if(whereSB == null)
                        whereSB = new StringBuilder();
                    else
                        whereSB.append(" AND ");
                    if(f.value == null)
                        whereSB.append(String.format("%s IS NULL", f.column.toString()));
                    else {
                        whereSB.append(String.format("%s%s?", f.column.toString(), f.operator.value));
                        whereArgs.add(f.value.toString());
                    }
                }
            }

            StringBuilder orderBySB = null;
            if(sorts != null){
                // Example: terms (StartDateTime, Desc) then (SprayLineId, Asc) give "StartDateTime
                // Desc, SprayLineId Asc".
                for(SortTerm s : sorts.terms){
                    if(orderBySB == null)
                        orderBySB = new StringBuilder(String.format("%s %s", s.column.toString(), s.direction.toString()));
                    else
                        orderBySB.append(String.format(", %s %s", s.column.toString(), s.direction.toString()));
                }
            }

            if(whereSB != null)
            {
                where = whereSB.toString();
            }
            if(orderBySB != null)
            {
                orderBy = orderBySB.toString();
            }
            // A null columns array selects every column. An empty argument list is passed as null
            // because the where clause then has no placeholders, for example when every condition
            // is IS NULL.
            Cursor cursor = database.query(databaseTable, columns, where,
                    whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]), groupBy, having, orderBy);
            // Indexes are looked up by name once, before the loop. Every one exists because all
            // columns are selected.
            int sprayLineIdIndex = cursor.getColumnIndex(SprayLineColumn.SprayLineId.ColumnTitle);
            int valnoToProjectIdIndex = cursor.getColumnIndex(SprayLineColumn.ValnoToProjectId.ColumnTitle);
            int applicationNumberIndex = cursor.getColumnIndex(SprayLineColumn.ApplicationNumber.ColumnTitle);
            int geometryWKBIndex = cursor.getColumnIndex(SprayLineColumn.GeometryWKB.ColumnTitle);
            int gallonsIndex = cursor.getColumnIndex(SprayLineColumn.Gallons.ColumnTitle);
            int adjustedGallonsIndex = cursor.getColumnIndex(SprayLineColumn.AdjustedGallons.ColumnTitle);
            int avgTempIndex = cursor.getColumnIndex(SprayLineColumn.AvgTemp.ColumnTitle);
            int startDateTimeIndex = cursor.getColumnIndex(SprayLineColumn.StartDateTime.ColumnTitle);
            int endDateTimeIndex = cursor.getColumnIndex(SprayLineColumn.EndDateTime.ColumnTitle);
            int serialIndex = cursor.getColumnIndex(SprayLineColumn.ValnoToSerial.ColumnTitle);
            int flowReadingsIndex = cursor.getColumnIndex(SprayLineColumn.FlowReadingsFromMeters.ColumnTitle);
            int boomWidthIndex = cursor.getColumnIndex(SprayLineColumn.BoomWidth.ColumnTitle);
            int avgAccuracyIndex = cursor.getColumnIndex(SprayLineColumn.AverageAccuracy.ColumnTitle);
            int avgSpeedIndex = cursor.getColumnIndex(SprayLineColumn.AverageSpeed.ColumnTitle);
            int serverIdIndex = cursor.getColumnIndex(SprayLineColumn.ServerId.ColumnTitle);
            int distanceIndex = cursor.getColumnIndex(SprayLineColumn.Distance.ColumnTitle);
            int originalLineIndex = cursor.getColumnIndex(SprayLineColumn.OriginalLineWKB.ColumnTitle);
            // On an empty cursor, isAfterLast is already true, so the loop body never runs and
            // result is left unchanged.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                // Columns are copied into SprayReport fields in exactly the pairing written below,
                // for example Gallons into latitude and ServerId into windDirection. insertLine
                // and updateLine write back with the same pairing, so a row round-trips. A NULL
                // column leaves the field at whatever new SprayReport() gives it.
                SprayReport r = new SprayReport();
                if(!cursor.isNull(sprayLineIdIndex)) 
                    r.recordId = cursor.getInt(sprayLineIdIndex);
                if(!cursor.isNull(valnoToProjectIdIndex)) 
                    r.targetId = cursor.getInt(valnoToProjectIdIndex);
                if(!cursor.isNull(applicationNumberIndex))
                    r.sprayCount = cursor.getInt(applicationNumberIndex);
                if(!cursor.isNull(geometryWKBIndex)) 
                    r.geometry = cursor.getBlob(geometryWKBIndex);
                if(!cursor.isNull(gallonsIndex)) 
                    r.latitude = cursor.getDouble(gallonsIndex);
                if(!cursor.isNull(adjustedGallonsIndex)) 
                    r.longitude = cursor.getDouble(adjustedGallonsIndex);
                if(!cursor.isNull(avgTempIndex)) 
                    r.altitude = cursor.getDouble(avgTempIndex);
                // The stored value is epoch milliseconds, written by insertLine and updateLine
                // through getMillis(). Joda's DateTime(long) places it in the default time zone.
                if(!cursor.isNull(startDateTimeIndex)) 
                    r.startTime = new DateTime(cursor.getLong(startDateTimeIndex));
                if(!cursor.isNull(endDateTimeIndex)) 
                    r.endTime = new DateTime(cursor.getLong(endDateTimeIndex));
                if(!cursor.isNull(serialIndex)) 
                    r.notes = cursor.getString(serialIndex);//sprayloggerserial
                if(!cursor.isNull(flowReadingsIndex)) 
                    r.remarks = cursor.getString(flowReadingsIndex);
                if(!cursor.isNull(boomWidthIndex)) 
                    r.windSpeed = cursor.getDouble(boomWidthIndex);
                if(!cursor.isNull(avgAccuracyIndex)) 
                    r.pressure = cursor.getDouble(avgAccuracyIndex);
                if(!cursor.isNull(avgSpeedIndex)) 
                    r.temperature = cursor.getDouble(avgSpeedIndex);
                if(!cursor.isNull(serverIdIndex)) 
                    r.windDirection = cursor.getInt(serverIdIndex);//server_id
                if(!cursor.isNull(distanceIndex)) 
                    r.humidity = cursor.getDouble(distanceIndex);
                if(!cursor.isNull(originalLineIndex)) 
                    r.rawGeometry = cursor.getBlob(originalLineIndex);
                // Each row is added as soon as it is built, which is why a later failure still
                // leaves the earlier rows in result.
                result.add(r);
                cursor.moveToNext();
            }
            cursor.close();
            if(tx)
                database.setTransactionSuccessful();
        }
        catch(Exception e){
            FileLogger.logThrowable(e);
            message.append(e.getMessage());
            return false;
        }
        finally{
            if(database != null){
                if(tx && database.inTransaction())
                    database.endTransaction();
                if(closeOnExit && database.isOpen())
                    database.close();
            }
        }
        return true;
    }

    /**
     * Fills r from the row whose SprayLineId equals selectId and returns true. When no row
     * matches, r is left untouched and true is still returned, so callers must inspect r to tell
     * the two apart. A null selectId throws inside the try, which yields false with the exception
     * message appended.
     */
    public boolean loadLine(Integer selectId, SprayReport r, StringBuilder message){
        boolean tx = true;
        boolean closeOnExit = true;
        try{
            if(database != null && database.isOpen()) { closeOnExit = false; }
            else{
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                closeOnExit = true;
            }
            if(database.inTransaction())
                tx = false;
            else {
                database.beginTransaction();
                tx = true;
            }
            String databaseTable = "SprayLine";
            String[] columns = null;
            // The id is written into the clause as a quoted literal, e.g. " SprayLineId = '12'".
            // SQLite's INTEGER affinity converts it to 12, so the comparison still matches the
            // stored integer.
            String where = " " + SprayLineColumn.SprayLineId.ColumnTitle + " = \'" + selectId.toString() + "\'";
            String orderBy = null;
            String groupBy = null;
            String having = null;
            Cursor cursor = database.query(databaseTable, columns, where, null, groupBy, having, orderBy);
            int sprayLineIdIndex = cursor.getColumnIndex(SprayLineColumn.SprayLineId.ColumnTitle);
            int valnoToProjectIdIndex = cursor.getColumnIndex(SprayLineColumn.ValnoToProjectId.ColumnTitle);
            int applicationNumberIndex = cursor.getColumnIndex(SprayLineColumn.ApplicationNumber.ColumnTitle);
            int geometryWKBIndex = cursor.getColumnIndex(SprayLineColumn.GeometryWKB.ColumnTitle);
            int gallonsIndex = cursor.getColumnIndex(SprayLineColumn.Gallons.ColumnTitle);
            int adjustedGallonsIndex = cursor.getColumnIndex(SprayLineColumn.AdjustedGallons.ColumnTitle);
            int avgTempIndex = cursor.getColumnIndex(SprayLineColumn.AvgTemp.ColumnTitle);
            int startDateTimeIndex = cursor.getColumnIndex(SprayLineColumn.StartDateTime.ColumnTitle);
            int endDateTimeIndex = cursor.getColumnIndex(SprayLineColumn.EndDateTime.ColumnTitle);
            int serialIndex = cursor.getColumnIndex(SprayLineColumn.ValnoToSerial.ColumnTitle);
            int flowReadingsIndex = cursor.getColumnIndex(SprayLineColumn.FlowReadingsFromMeters.ColumnTitle);
            int boomWidthIndex = cursor.getColumnIndex(SprayLineColumn.BoomWidth.ColumnTitle);
            int avgAccuracyIndex = cursor.getColumnIndex(SprayLineColumn.AverageAccuracy.ColumnTitle);
            int avgSpeedIndex = cursor.getColumnIndex(SprayLineColumn.AverageSpeed.ColumnTitle);
            int serverIdIndex = cursor.getColumnIndex(SprayLineColumn.ServerId.ColumnTitle);
            int distanceIndex = cursor.getColumnIndex(SprayLineColumn.Distance.ColumnTitle);
            int originalLineIndex = cursor.getColumnIndex(SprayLineColumn.OriginalLineWKB.ColumnTitle);
            cursor.moveToFirst();
            // SprayLineId is the primary key, so at most one row can match and only position 0 is
            // read.
            if(cursor.getCount() > 0)
            {
                cursor.moveToPosition(0);
                if(!cursor.isNull(sprayLineIdIndex)) 
                    r.recordId = cursor.getInt(sprayLineIdIndex);
                if(!cursor.isNull(valnoToProjectIdIndex)) 
                    r.targetId = cursor.getInt(valnoToProjectIdIndex);
                if(!cursor.isNull(applicationNumberIndex))
                    r.sprayCount = cursor.getInt(applicationNumberIndex);
                if(!cursor.isNull(geometryWKBIndex)) 
                    r.geometry = cursor.getBlob(geometryWKBIndex);
                if(!cursor.isNull(gallonsIndex)) 
                    r.latitude = cursor.getDouble(gallonsIndex);
                if(!cursor.isNull(adjustedGallonsIndex)) 
                    r.longitude = cursor.getDouble(adjustedGallonsIndex);
                if(!cursor.isNull(avgTempIndex)) 
                    r.altitude = cursor.getDouble(avgTempIndex);
                if(!cursor.isNull(startDateTimeIndex)) 
                    r.startTime = new DateTime(cursor.getLong(startDateTimeIndex));
                if(!cursor.isNull(endDateTimeIndex)) 
                    r.endTime = new DateTime(cursor.getLong(endDateTimeIndex));
                if(!cursor.isNull(serialIndex)) 
                    r.notes = cursor.getString(serialIndex);//sprayloggerserial
                if(!cursor.isNull(flowReadingsIndex)) 
                    r.remarks = cursor.getString(flowReadingsIndex);
                if(!cursor.isNull(boomWidthIndex)) 
                    r.windSpeed = cursor.getDouble(boomWidthIndex);
                if(!cursor.isNull(avgAccuracyIndex)) 
                    r.pressure = cursor.getDouble(avgAccuracyIndex);
                if(!cursor.isNull(avgSpeedIndex)) 
                    r.temperature = cursor.getDouble(avgSpeedIndex);
                if(!cursor.isNull(serverIdIndex)) 
                    r.windDirection = cursor.getInt(serverIdIndex);//server_id
                if(!cursor.isNull(distanceIndex)) 
                    r.humidity = cursor.getDouble(distanceIndex);
                if(!cursor.isNull(originalLineIndex)) 
                    r.rawGeometry = cursor.getBlob(originalLineIndex);
            }
            cursor.close();
            if(tx)
                database.setTransactionSuccessful();
        }
        catch(Exception e){
            FileLogger.logThrowable(e);
            message.append(e.getMessage());
            return false;
        }
        finally{
            if(database != null){
                if(tx && database.inTransaction())
                    database.endTransaction();
                if(closeOnExit && database.isOpen())
                    database.close();
            }
        }
        return true;
    }
    
    /**
     * Counts the rows of one project whose ServerId is NULL by stepping through the cursor rather
     * than by COUNT(*). If an error occurs midway, the count reached so far is returned; if the
     * query itself fails, 0 is returned.
     */
    public int countUnsynced(int valnoToProjectId){
        int returnValue = 0;
        boolean tx = true;
        boolean closeOnExit = true;
        try{
            if(database != null && database.isOpen()) { closeOnExit = false; }
            else{
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                closeOnExit = true;
            }
            if(database.inTransaction())
                tx = false;
            else {
                database.beginTransaction();
                tx = true;
            }
            String databaseTable = "SprayLine";
            String[] columns = null;
            // The id is concatenated as a number; project 7 gives "ValnoToProjectId = 7 AND
            // ServerId IS NULL ".
            String where = SprayLineColumn.ValnoToProjectId.ColumnTitle + " = " + valnoToProjectId +
                    " AND " + SprayLineColumn.ServerId.ColumnTitle + " IS NULL ";
            String orderBy = null;
            String groupBy = null;
            String having = null;
            Cursor cursor = database.query(databaseTable, columns, where, null, groupBy, having, orderBy);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                returnValue++;
                cursor.moveToNext();
            }
            cursor.close();
            if(tx)
                database.setTransactionSuccessful();
        }
        catch(Exception e){
            FileLogger.logThrowable(e);
        }
        finally{
            if(database != null){
                if(tx && database.inTransaction())
                    database.endTransaction();
                if(closeOnExit && database.isOpen())
                    database.close();
            }
        }
        return returnValue;
    }
    
    /**
     * Same counting as countUnsynced, narrowed to one ApplicationNumber, with the same
     * partial-count result on error.
     */
    public int countUnsyncedForApplication(int valnoToProjectId, int applicationNumber){
        int returnValue = 0;
        boolean tx = true;
        boolean closeOnExit = true;
        try{
            if(database != null && database.isOpen()) { closeOnExit = false; }
            else{
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                closeOnExit = true;
            }
            if(database.inTransaction())
                tx = false;
            else {
                database.beginTransaction();
                tx = true;
            }
            String databaseTable = "SprayLine";
            String[] columns = null;
            // Example: project 7 and application 2 give "ApplicationNumber = 2 AND
            // ValnoToProjectId = 7 AND ServerId IS NULL ".
            String where = SprayLineColumn.ApplicationNumber.ColumnTitle + " = " + applicationNumber + 
                    " AND " + SprayLineColumn.ValnoToProjectId.ColumnTitle + " = " + valnoToProjectId +
                    " AND " + SprayLineColumn.ServerId.ColumnTitle + " IS NULL ";
            String orderBy = null;
            String groupBy = null;
            String having = null;
            Cursor cursor = database.query(databaseTable, columns, where, null, groupBy, having, orderBy);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                returnValue++;
                cursor.moveToNext();
            }
            cursor.close();
            if(tx)
                database.setTransactionSuccessful();
        }
        catch(Exception e){
            FileLogger.logThrowable(e);
        }
        finally{
            if(database != null){
                if(tx && database.inTransaction())
                    database.endTransaction();
                if(closeOnExit && database.isOpen())
                    database.close();
            }
        }
        return returnValue;
    }
    
    /**
     * Counts the rows of one project and application whose ServerId is zero or more. The IS NOT
     * NULL filter removes NULL ids and the id > -1 test removes negative ones. Example: ServerIds
     * 5, 0, -3 and NULL give a count of 2.
     */
    public int countSyncedForApplication(int valnoToProjectId, int applicationNumber){
        int returnValue = 0;
        boolean tx = true;
        boolean closeOnExit = true;
        try{
            if(database != null && database.isOpen()) { closeOnExit = false; }
            else{
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                closeOnExit = true;
            }
            if(database.inTransaction())
                tx = false;
            else {
                database.beginTransaction();
                tx = true;
            }
            String databaseTable = "SprayLine";
            String[] columns = null;
            String where = " " + SprayLineColumn.ApplicationNumber.ColumnTitle + " = "  + applicationNumber + 
                    " AND " + SprayLineColumn.ValnoToProjectId.ColumnTitle + " = "  + valnoToProjectId +
                    " AND " + SprayLineColumn.ServerId.ColumnTitle + " IS NOT NULL ";
            String orderBy = null;
            String groupBy = null;
            String having = null;
            Cursor cursor = database.query(databaseTable, columns, where, null, groupBy, having, orderBy);
            int idFieldIndex = cursor.getColumnIndex(SprayLineColumn.ServerId.ColumnTitle);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                // Under the IS NOT NULL filter the null branch cannot be taken, so only the id >
                // -1 test decides whether a row is counted.
                int id = cursor.isNull(idFieldIndex)?-1:cursor.getInt(idFieldIndex);
                if(id > -1){
                    returnValue++;
                }
                cursor.moveToNext();
            }
            cursor.close();
            if(tx)
                database.setTransactionSuccessful();
        }
        catch(Exception e){
            FileLogger.logThrowable(e);
        }
        finally{
            if(database != null){
                if(tx && database.inTransaction())
                    database.endTransaction();
                if(closeOnExit && database.isOpen())
                    database.close();
            }
        }
        return returnValue;
    }
    
    /**
     * Adds, for each ValnoToProjectId that has rows without a ServerId, its ApplicationNumber
     * values to list under that project key. Existing entries in list are kept and added to.
     */
    public boolean collectPendingKeys(SparseArray<List<Integer>> list){
        boolean tx = true;
        boolean closeOnExit = true;
        try{
            if(database != null && database.isOpen()) {
                closeOnExit = false;
            }
            else{
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                closeOnExit = true;
            }
            if(database.inTransaction())
                tx = false;
            else {
                database.beginTransaction();
                tx = true;
            }
            // With distinct set to true, each (ValnoToProjectId, ApplicationNumber) pair comes
            // back once. A row is pending when its ServerId is NULL or equals the single bound
            // argument.
            Cursor cursor = database.query(true, "SprayLine",
                    new String[]{SprayLineColumn.ValnoToProjectId.ColumnTitle, SprayLineColumn.ApplicationNumber.ColumnTitle},
                    SprayLineColumn.ServerId.ColumnTitle + " is null " +
                            "or " + SprayLineColumn.ServerId.ColumnTitle + " = ?", new String[]{""},
                    null, null,
                    null, null);
            int spraylogid_index = cursor.getColumnIndex(SprayLineColumn.ValnoToProjectId.ColumnTitle);
            int spraycount_index = cursor.getColumnIndex(SprayLineColumn.ApplicationNumber.ColumnTitle);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Rows missing either key are skipped. moveToNext must run before continue, or the
                // loop would stay on the same row forever.
                if(cursor.isNull(spraylogid_index) || cursor.isNull(spraycount_index)){
                    cursor.moveToNext();
                    continue;
                }
                int spraylogid = cursor.getInt(spraylogid_index);
                int spraycount = cursor.getInt(spraycount_index);
                // Example: pairs (7,1), (7,2) and (9,1) with an empty list yield 7 -> [1,2] and 9
                // -> [1]. The contains check stops a later call from adding 1 under 7 a second
                // time.
                if(list.get(spraylogid) == null){
                    list.put(spraylogid,new ArrayList<Integer>());
                }
                if(!list.get(spraylogid).contains(spraycount)){
                    list.get(spraylogid).add(spraycount);
                }

                cursor.moveToNext();
            }
            cursor.close();
            if(tx)
                database.setTransactionSuccessful();
        }
        catch(Exception e){
            FileLogger.logThrowable(e);
            return false;
        }
        finally{
            if(database != null){
                if(tx && database.inTransaction())
                    database.endTransaction();
                if(closeOnExit && database.isOpen())
                    database.close();
            }
        }
        return true;
    }
    
    /**
     * Writes every column from r, including SprayLineId taken from r.recordId, so the caller
     * chooses the key. insertOrThrow raises on a duplicate key or another constraint failure; the
     * catch then returns false with the error text in message. "Inserted" is appended only when
     * the insert itself succeeded.
     */
    public boolean insertLine(SprayReport r, StringBuilder message){
        boolean tx = true;
        boolean closeOnExit = true;
        try{
            if(database != null && database.isOpen()) { closeOnExit = false; }
            else{
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                closeOnExit = true;
            }
            if(database.inTransaction())
                tx = false;
            else {
                database.beginTransaction();
                tx = true;
            }
            ContentValues fields = new ContentValues();
            fields.put(SprayLineColumn.SprayLineId.ColumnTitle,r.recordId);
            fields.put(SprayLineColumn.ValnoToProjectId.ColumnTitle,r.targetId);
            fields.put(SprayLineColumn.ApplicationNumber.ColumnTitle,r.sprayCount);
            fields.put(SprayLineColumn.GeometryWKB.ColumnTitle,r.geometry);
            fields.put(SprayLineColumn.Gallons.ColumnTitle,r.latitude);
            fields.put(SprayLineColumn.AdjustedGallons.ColumnTitle,r.longitude);
            fields.put(SprayLineColumn.AvgTemp.ColumnTitle,r.altitude);
            // A null time is stored as an explicit NULL; otherwise it is stored as epoch
            // milliseconds, which selectLines and loadLine turn back into DateTime.
            if(r.startTime != null)
                fields.put(SprayLineColumn.StartDateTime.ColumnTitle,r.startTime.getMillis());
            else
                fields.putNull(SprayLineColumn.StartDateTime.ColumnTitle);
            if(r.endTime != null)
                fields.put(SprayLineColumn.EndDateTime.ColumnTitle,r.endTime.getMillis());
            else
                fields.putNull(SprayLineColumn.EndDateTime.ColumnTitle);
            fields.put(SprayLineColumn.ValnoToSerial.ColumnTitle,r.notes);
            fields.put(SprayLineColumn.FlowReadingsFromMeters.ColumnTitle,r.remarks);
            fields.put(SprayLineColumn.BoomWidth.ColumnTitle,r.windSpeed);
            fields.put(SprayLineColumn.AverageAccuracy.ColumnTitle,r.pressure);
            fields.put(SprayLineColumn.AverageSpeed.ColumnTitle,r.temperature);
            // ServerId is filled from r.windDirection, the same field selectLines and loadLine
            // read it into.
            fields.put(SprayLineColumn.ServerId.ColumnTitle,r.windDirection);
            fields.put(SprayLineColumn.Distance.ColumnTitle,r.humidity);
            fields.put(SprayLineColumn.OriginalLineWKB.ColumnTitle,r.rawGeometry);
            database.insertOrThrow(
                    "SprayLine",
                    null,fields);
            message.append("Inserted");
            if(tx)
                database.setTransactionSuccessful();
        }
        catch(Exception e){
            FileLogger.logThrowable(e);
            message.append(e.getMessage());
            return false;
        }
        finally{
            if(database != null){
                if(tx && database.inTransaction())
                    database.endTransaction();
                if(closeOnExit && database.isOpen())
                    database.close();
            }
        }
        return true;
    }
    
    /**
     * Gives r a new negative SprayLineId below every id in the table, overwriting any recordId r
     * held, then inserts it through insertLine. The result and message are those of insertLine,
     * unless the id lookup throws first.
     */
    public boolean insertLineWithNegativeId(SprayReport r, StringBuilder message){
        boolean tx = true;
        boolean closeOnExit = true;
        try{
            if(database != null && database.isOpen()) { closeOnExit = false; }
            else{
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                closeOnExit = true;
            }
            if(database.inTransaction())
                tx = false;
            else {
                database.beginTransaction();
                tx = true;
            }
            //local lines get an id one below the current lowest, never above -2
            {
                // MIN over the whole table. On an empty table it returns one row holding NULL,
                // which takes the -2 branch below.
                String sqlQuery = "SELECT "
                        + "min(" + SprayLineColumn.SprayLineId.ColumnTitle + ")"
                        + " AS MinId FROM " + "SprayLine";
                Cursor cursor = database.rawQuery(sqlQuery, null);
                int idIndex = cursor.getColumnIndex("MinId");
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    {
                        cursor.moveToPosition(0);
                        // Example: smallest id -5 gives -6, and an empty table gives -2. A
                        // smallest id of 3 gives 2, which the check below replaces with -2.
                        if (cursor.isNull(idIndex)) {
                            r.recordId = -2;
                        }
                        else
                            r.recordId = cursor.getInt(idIndex)-1;
                        if(r.recordId > -1)
                            r.recordId = -2;
                    }
                }
                else
                {
                    r.recordId = -2;
                }
                cursor.close();
            }
            // The transaction is marked successful before insertLine runs. Because it is still
            // active and the connection is open, insertLine neither begins, commits nor closes
            // anything, so the insert joins this transaction and is committed when finally ends an
            // owned one.
            if(tx)
                database.setTransactionSuccessful();
            // insertLine reports its own failures through its return value and message, so they
            // are passed back unchanged.
            return insertLine(r, message);
        }
        catch(Exception e){
            FileLogger.logThrowable(e);
            message.append(e.getMessage());
            return false;
        }
        finally{
            if(database != null){
                if(tx && database.inTransaction())
                    database.endTransaction();
                if(closeOnExit && database.isOpen())
                    database.close();
            }
        }
    }
    
    /**
     * Overwrites every column except SprayLineId on the row whose SprayLineId equals r.recordId.
     * The number of changed rows is not checked, so a recordId with no matching row still returns
     * true and appends "Updated".
     */
    public boolean updateLine(SprayReport r, StringBuilder message){
        boolean tx = true;
        boolean closeOnExit = true;
        try{
            if(database != null && database.isOpen()) { closeOnExit = false; }
            else{
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                closeOnExit = true;
            }
            if(database.inTransaction())
                tx = false;
            else {
                database.beginTransaction();
                tx = true;
            }
            ContentValues fields = new ContentValues();
            // SprayLineId is left out of fields, so the row keeps its key; the column pairing
            // otherwise matches insertLine.
            fields.put(SprayLineColumn.ValnoToProjectId.ColumnTitle,r.targetId);
            fields.put(SprayLineColumn.ApplicationNumber.ColumnTitle,r.sprayCount);
            fields.put(SprayLineColumn.GeometryWKB.ColumnTitle,r.geometry);
            fields.put(SprayLineColumn.Gallons.ColumnTitle,r.latitude);
            fields.put(SprayLineColumn.AdjustedGallons.ColumnTitle,r.longitude);
            fields.put(SprayLineColumn.AvgTemp.ColumnTitle,r.altitude);
            if(r.startTime != null)
                fields.put(SprayLineColumn.StartDateTime.ColumnTitle,r.startTime.getMillis());
            else
                fields.putNull(SprayLineColumn.StartDateTime.ColumnTitle);
            if(r.endTime != null)
                fields.put(SprayLineColumn.EndDateTime.ColumnTitle,r.endTime.getMillis());
            else
                fields.putNull(SprayLineColumn.EndDateTime.ColumnTitle);
            fields.put(SprayLineColumn.ValnoToSerial.ColumnTitle,r.notes);
            fields.put(SprayLineColumn.FlowReadingsFromMeters.ColumnTitle,r.remarks);
            fields.put(SprayLineColumn.BoomWidth.ColumnTitle,r.windSpeed);
            fields.put(SprayLineColumn.AverageAccuracy.ColumnTitle,r.pressure);
            fields.put(SprayLineColumn.AverageSpeed.ColumnTitle,r.temperature);
             fields.put(SprayLineColumn.ServerId.ColumnTitle,r.windDirection);
             fields.put(SprayLineColumn.Distance.ColumnTitle,r.humidity);
             fields.put(SprayLineColumn.OriginalLineWKB.ColumnTitle,r.rawGeometry);
            // update returns the number of changed rows, but that count is discarded here.
            database.update(
                    "SprayLine",
                    fields,
                    SprayLineColumn.SprayLineId.ColumnTitle + "=?",
                    new String[]{Integer.toString(r.recordId)});
            message.append("Updated");
            if(tx)
                database.setTransactionSuccessful();
        }
        catch(Exception e){
            FileLogger.logThrowable(e);
            message.append(e.getMessage());
            return false;
        }
        finally{
            if(database != null){
                if(tx && database.inTransaction())
                    database.endTransaction();
                if(closeOnExit && database.isOpen())
                    database.close();
            }
        }
        return true;
    }
}
