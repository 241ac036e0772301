/*
 * Maps SprayRecord objects onto rows of the NoSprayLine SQLite table and back. The column enum
 * drives both the CREATE TABLE text and the cursor lookups, and the nested where and ordering
 * types let a caller describe a filtered, sorted read that query turns into SQL with bound
 * arguments. Each data method follows one pattern on the shared database field: open the
 * MapItFast_ValnoTo file if the field is null or closed, begin a transaction only if none is
 * active, do the work, mark success only for a transaction it began, and in finally end that
 * transaction and close the database only if it opened it. A caller can therefore hold its own
 * open database and transaction around several calls so they commit together, or pass nothing and
 * let each call manage itself. Failures are logged through FileLogger; most methods also return
 * false and append the exception message to the caller's StringBuilder.
 */
package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * NoSprayLineRepository datastore encapsulates all interaction with the 'NoSprayLine' sqlite db table that we
 * store SprayRecord objects into inside the local sqlite datastore file
 */
public class NoSprayLineRepository
{

    // database table column titles and their sqlite type
    public enum NoSprayLineColumn {
        // columns for this table
        NoSprayLineId("NoSprayLineId", "INTEGER"),
        ValnoToProjectId("ValnoToProjectId", "INTEGER"),
        ApplicationNumber("ApplicationNumber", "INTEGER"),
        GeometryWKB("GeometryWKB", "BLOB"),
        /**
         * The TEXT-typed measurement columns are written from record fields through ContentValues
         * and read back with cursor.getDouble, so whatever is stored there is taken as a number on
         * the way out.
         */
        AvgTemp("AvgTemp", "TEXT"),
        StartDateTime("StartDateTime", "INTEGER"),
        EndDateTime("EndDateTime", "INTEGER"),
        AverageAccuracy("AverageAccuracy", "TEXT"),
        AverageSpeed("AverageSpeed", "TEXT"),
        ServerId("ServerId", "INTEGER"),
        BoomWidth("BoomWidth", "TEXT"),
        ValnoToSerial("ValnoToSerial", "TEXT"),
        Distance("Distance", "TEXT");

        /**
         * ColumnTitle is the text used in SQL and in cursor index lookups, and SqlDataType feeds
         * CREATE_TABLE_SQL. Each constant's name equals its ColumnTitle, which query depends on
         * when it writes column.toString() into the WHERE and ORDER BY text.
         */
        public String ColumnTitle;
        public String SqlDataType;

        NoSprayLineColumn(String title, String sqlDataType) {
            ColumnTitle = title;
            SqlDataType = sqlDataType;
        }
    }

    /**
     * The constant names are written verbatim after the column in ORDER BY, and SQLite accepts Asc
     * and Desc in any letter case.
     */
    public static enum SortDirection {
        Asc,
        Desc,
    }

    /**
     * value is placed between the column name and the ? placeholder, so EqualTo gives
     * "ValnoToProjectId=?" and Like, which carries its own spaces, gives "ValnoToSerial LIKE ?".
     */
    public static enum ComparisonOperator {
        EqualTo ("="),
        LessThan ("<"),
        GreaterThan (">"),
        Like (" LIKE ");

        public String value;

        private ComparisonOperator(String operatorString) {
            value = operatorString;
        }
    }

    /**
     * An inner (non-static) class, like the other three helper types here, so callers create it
     * through a repository instance, for example repo.new WhereCondition(...).
     */
    public class WhereCondition {
        /***
         * create a single condition for a where clause
         * @param column db column to query
         * @param value value for selection
         * @param operator comparison operator (i.e. =,<,>)
         */
        public WhereCondition(NoSprayLineColumn column, Object value, ComparisonOperator operator)
        {
            this.column = column;
            this.value = value;
            this.operator = operator;
        }

        public NoSprayLineColumn column;

        /**
         * Bound as text through toString(); a null value turns the condition into "IS NULL"
         * whatever the operator is.
         */
        public Object value;

        public ComparisonOperator operator;
    }

    /**
     * Holds the conditions that query joins with AND; there is no way to express OR with this
     * type.
     */
    public class WhereClause {
        /***
         * A where clause object
         * Intances of this object are used to provide where query strings for the NoSprayLine repository queries
         */
        public WhereClause()
        {
            conditions = new ArrayList<>();
        }

        /**
         * An empty list is treated the same as a null clause, and query then selects every row.
         */
        public List<WhereCondition> conditions;

    }

    /**
     * One column and direction pair, which query writes as "Column Direction".
     */
    public class OrderingTerm
    {
        /***
         * create a single object to order with for a order by clause
         * @param column db column to use
         * @param direction order direction Asc/Desc
         */
        public OrderingTerm(NoSprayLineColumn column, SortDirection direction)
        {
            this.direction=direction;
            this.column=column;
        }

        public SortDirection direction;

        public NoSprayLineColumn column;

    }

    public class OrderingSpec
    {
        /***
         * A list of order by specifications
         * Instances of this object are used to provide ordering for the query sort order
         */
        public OrderingSpec()
        {
            orderings = new ArrayList<>();
        }

        /**
         * Terms are written in list order, so the first one is the main sort key; an empty list
         * leaves ORDER BY off and SQLite returns rows in no guaranteed order.
         */
        public List<OrderingTerm> orderings;

    }


    /**
     * Columns appear in enum declaration order with NoSprayLineId as the primary key, so two rows
     * can't share an id. Adding a column means a new enum constant, a matching line here, and the
     * field mapping in every read and write method.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE NoSprayLine (" +
            NoSprayLineColumn.NoSprayLineId.ColumnTitle + " " + NoSprayLineColumn.NoSprayLineId.SqlDataType + "," +
            NoSprayLineColumn.ValnoToProjectId.ColumnTitle + " " + NoSprayLineColumn.ValnoToProjectId.SqlDataType + "," +
            NoSprayLineColumn.ApplicationNumber.ColumnTitle + " " + NoSprayLineColumn.ApplicationNumber.SqlDataType + "," +
            NoSprayLineColumn.GeometryWKB.ColumnTitle + " " + NoSprayLineColumn.GeometryWKB.SqlDataType + "," +
            NoSprayLineColumn.AvgTemp.ColumnTitle + " " + NoSprayLineColumn.AvgTemp.SqlDataType + "," +
            NoSprayLineColumn.StartDateTime.ColumnTitle + " " + NoSprayLineColumn.StartDateTime.SqlDataType + "," +
            NoSprayLineColumn.EndDateTime.ColumnTitle + " " + NoSprayLineColumn.EndDateTime.SqlDataType + "," +
            NoSprayLineColumn.AverageAccuracy.ColumnTitle + " " + NoSprayLineColumn.AverageAccuracy.SqlDataType + "," +
            NoSprayLineColumn.AverageSpeed.ColumnTitle + " " + NoSprayLineColumn.AverageSpeed.SqlDataType + "," +
            NoSprayLineColumn.ServerId.ColumnTitle + " " + NoSprayLineColumn.ServerId.SqlDataType + "," +
            NoSprayLineColumn.BoomWidth.ColumnTitle + " " + NoSprayLineColumn.BoomWidth.SqlDataType + "," +
            NoSprayLineColumn.ValnoToSerial.ColumnTitle + " " + NoSprayLineColumn.ValnoToSerial.SqlDataType + "," +
            NoSprayLineColumn.Distance.ColumnTitle + " " + NoSprayLineColumn.Distance.SqlDataType + ", primary key ("+
                NoSprayLineColumn.NoSprayLineId.ColumnTitle +"));";

    /**
     * Shared by every method: when null or closed it is replaced by a freshly opened handle, and
     * that handle is closed again before the method returns, so after such a call the field holds
     * a closed database and the next call opens the file again.
     */
    public SQLiteDatabase database;

    /**
     * aDatabase may be null; each method then opens the database file itself for the duration of
     * the call.
     */
    public NoSprayLineRepository(SQLiteDatabase aDatabase)
    {
        this.database = aDatabase;
    }

    /**
     * Loads the rows matching the where clause, sorted by the ordering spec, into outRecords
     *
     * @return true on success false for all errors
     */
    public boolean query(OrderingSpec orderingSpec, WhereClause whereClause, List<SprayRecord> outRecords, StringBuilder outContentResult)
    {
        Cursor cursor = null;

        // These flags record what this call set up, so finally undoes only that and leaves a
        // caller's open database or outer transaction for the caller to finish.
        boolean dbOpenedByMe = false;
        boolean dbTransactionStartedByMe = false;
        try {
            // in case the calling code does not open this db, we open it ourselves
            if(this.database == null || !this.database.isOpen()) {
                // Opened read-only because this method only reads; the path is the app context's
                // database file named MapItFast_ValnoTo.
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                dbOpenedByMe = true;
            }
            // If the caller already has a transaction open, this call runs inside it and leaves
            // the commit to the caller; otherwise one is begun here and ended in finally.
            if(!this.database.inTransaction()) {
                this.database.beginTransaction();
                dbTransactionStartedByMe = true;
            }

            // format the where clause, the values are bound as selection arguments
            String formattedWhereClause = null;
            // Arguments are added in the same order as the ? placeholders they fill, which is the
            // order SQLite binds them in.
            List<String> selectionArgs = new ArrayList<>();
            if(whereClause != null)
            {
                for(WhereCondition condition:  whereClause.conditions)
                {
                    // Conditions are joined with AND. For example, (ValnoToProjectId EqualTo
                    // 4, ServerId null) gives "ValnoToProjectId=? AND ServerId IS NULL" with
                    // args ["4"]. A null clause or an empty list leaves this null, which selects
                    // every row.
                    formattedWhereClause = formattedWhereClause == null ? "" : formattedWhereClause + " AND ";
                    if( condition.value == null) {
                        formattedWhereClause += String.format("%s IS NULL", condition.column.toString());
                    }
                    else {
                        // For example (AvgTemp, GreaterThan, 20) appends "AvgTemp>?" and adds the
                        // argument "20".
                        formattedWhereClause += String.format("%s%s?", condition.column.toString(), condition.operator.value);
                        selectionArgs.add(condition.value.toString());
                    }
                }
            }

            // format the ordering clause
            String orderBy = null;
            if(orderingSpec != null)
            {
                for(OrderingTerm term:  orderingSpec.orderings)
                {
                    // For example (StartDateTime, Desc) followed by (NoSprayLineId, Asc) gives
                    // "StartDateTime Desc, NoSprayLineId Asc"; a null spec or empty list leaves
                    // orderBy null, and no ORDER BY is added.
                    orderBy = orderBy == null ? String.format("%s %s", term.column.toString(), term.direction.toString()) : orderBy + String.format(", %s %s", term.column.toString(), term.direction.toString());
                }
            }

            // query the matching rows
            cursor = this.database.query("NoSprayLine", null,
                    formattedWhereClause,
                    selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]), null, null, orderBy);

            // A null column list fetches every column, so each index is looked up by title rather
            // than assumed from the enum order.
            int idColumn = cursor.getColumnIndex(NoSprayLineColumn.NoSprayLineId.ColumnTitle);
            int projectIdColumn = cursor.getColumnIndex(NoSprayLineColumn.ValnoToProjectId.ColumnTitle);
            int applicationNumberColumn = cursor.getColumnIndex(NoSprayLineColumn.ApplicationNumber.ColumnTitle);
            int geometryColumn = cursor.getColumnIndex(NoSprayLineColumn.GeometryWKB.ColumnTitle);
            int columnAvgTemp = cursor.getColumnIndex(NoSprayLineColumn.AvgTemp.ColumnTitle);
            int startDateTimeColumn = cursor.getColumnIndex(NoSprayLineColumn.StartDateTime.ColumnTitle);
            int endDateTimeColumn = cursor.getColumnIndex(NoSprayLineColumn.EndDateTime.ColumnTitle);
            int avgAccuracyColumn = cursor.getColumnIndex(NoSprayLineColumn.AverageAccuracy.ColumnTitle);
            int avgSpeedColumn = cursor.getColumnIndex(NoSprayLineColumn.AverageSpeed.ColumnTitle);
            int serverIdColumn = cursor.getColumnIndex(NoSprayLineColumn.ServerId.ColumnTitle);
            int boomWidthColumn = cursor.getColumnIndex(NoSprayLineColumn.BoomWidth.ColumnTitle);
            int valnoToSerialColumn = cursor.getColumnIndex(NoSprayLineColumn.ValnoToSerial.ColumnTitle);
            int distanceColumn = cursor.getColumnIndex(NoSprayLineColumn.Distance.ColumnTitle);

            // On an empty result moveToFirst leaves the cursor past the end, so the loop body
            // never runs and outRecords keeps only what it held before.
            cursor.moveToFirst();

            while (cursor.isAfterLast() == false) {

                SprayRecord record = new SprayRecord();

                // Column-to-field pairs: NoSprayLineId to version, ValnoToProjectId to
                // sprayUnitId, ApplicationNumber to flowMeterNumber, GeometryWKB to geometry,
                // AvgTemp to distance, StartDateTime and EndDateTime to startTime and endTime.
                // Each read is guarded by isNull, so a NULL column leaves that field at the value
                // a new SprayRecord starts with.
                if(!cursor.isNull(idColumn)) {
                    record.version = cursor.getInt(idColumn);
                }
                if(!cursor.isNull(projectIdColumn)) {
                    record.sprayUnitId = cursor.getInt(projectIdColumn);
                }
                if(!cursor.isNull(applicationNumberColumn)) {
                    record.flowMeterNumber = cursor.getInt(applicationNumberColumn);
                }
                if(!cursor.isNull(geometryColumn)) {
                    record.geometry = cursor.getBlob(geometryColumn);
                }
                if(!cursor.isNull(columnAvgTemp)) {
                    record.distance = cursor.getDouble(columnAvgTemp);
                }
                if(!cursor.isNull(startDateTimeColumn)) {
                    // The column holds epoch milliseconds; Joda's DateTime(long) rebuilds that
                    // instant in the default time zone.
                    record.startTime = new DateTime(cursor.getLong(startDateTimeColumn));
                }
                if(!cursor.isNull(endDateTimeColumn)) {
                    record.endTime = new DateTime(cursor.getLong(endDateTimeColumn));
                }
                // Remaining pairs: AverageAccuracy to windSpeed, AverageSpeed to humidity,
                // ServerId to sequence, BoomWidth to speed, ValnoToSerial to label, Distance to
                // altitude. update and insert write the same pairs in reverse and loadById reads
                // them again, so a change here must be made in all four places.
                if(!cursor.isNull(avgAccuracyColumn)) {
                    record.windSpeed = cursor.getDouble(avgAccuracyColumn);
                }
                if(!cursor.isNull(avgSpeedColumn)) {
                    record.humidity = cursor.getDouble(avgSpeedColumn);
                }
                if(!cursor.isNull(serverIdColumn)) {
                    record.sequence = cursor.getInt(serverIdColumn);
                }
                if(!cursor.isNull(boomWidthColumn)) {
                    record.speed = cursor.getDouble(boomWidthColumn);
                }
                if(!cursor.isNull(valnoToSerialColumn)) {
                    record.label = cursor.getString(valnoToSerialColumn);
                }
                if(!cursor.isNull(distanceColumn)) {
                    record.altitude = cursor.getDouble(distanceColumn);
                }

                // Records are appended without clearing the list first, so a caller that reuses a
                // list gets its old entries followed by the new rows.
                outRecords.add(record);
                cursor.moveToNext();
            }

            // close the cursor
            cursor.close();
            // Success is marked only for a transaction this call began; the actual commit happens
            // when finally calls endTransaction.
            if(dbTransactionStartedByMe) {
                this.database.setTransactionSuccessful();
            }
            return true;
        }catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
            // Records read before the exception stay in outRecords. A null exception message is
            // appended as the text "null".
            outContentResult.append(ex.getMessage());
            return false;
        } finally {
            // Closes the cursor only when the try block threw before reaching its own close.
            if(cursor != null && !cursor.isClosed()) cursor.close();
            if(this.database!= null) {
                // endTransaction commits only if setTransactionSuccessful ran; after an exception
                // it rolls back the transaction this call began.
                if(dbTransactionStartedByMe) {
                    if(this.database.inTransaction()) {
                        this.database.endTransaction();
                    }
                }
                if(dbOpenedByMe) {
                    if(this.database.isOpen()) {
                        this.database.close();
                    }
                }
            }
        }
    }

    /**
     * Loads the row with the given id into outRecord, if there is one
     *
     * @param id the NoSprayLineId to look up
     * @param outRecord record that receives the row's values
     * @param outContentResult String buffer to receive the error message
     * @return true on success false for all errors
     */
    public boolean loadById(Integer id, SprayRecord outRecord, StringBuilder outContentResult)
    {
        Cursor cursor = null;
        boolean dbOpenedByMe = false;
        boolean dbTransactionStartedByMe = false;
        try
        {
            // in case the calling code does not open this db, we open it ourselves
            if(this.database == null || !this.database.isOpen()) {
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                dbOpenedByMe = true;
            }
            if(!this.database.inTransaction()) {
                this.database.beginTransaction();
                dbTransactionStartedByMe = true;
            }

            // The id is put into the selection text inside quotes; a null id throws
            // NullPointerException on toString, which the catch turns into a false return with the
            // message appended.
            String selection = " "+NoSprayLineColumn.NoSprayLineId.ColumnTitle + " = '"+id.toString()+"'";
            cursor = this.database.query("NoSprayLine", null,selection,null,null,null,null);
            int idColumn = cursor.getColumnIndex(NoSprayLineColumn.NoSprayLineId.ColumnTitle);
            int projectIdColumn = cursor.getColumnIndex(NoSprayLineColumn.ValnoToProjectId.ColumnTitle);
            int applicationNumberColumn = cursor.getColumnIndex(NoSprayLineColumn.ApplicationNumber.ColumnTitle);
            int geometryColumn = cursor.getColumnIndex(NoSprayLineColumn.GeometryWKB.ColumnTitle);
            int columnAvgTemp = cursor.getColumnIndex(NoSprayLineColumn.AvgTemp.ColumnTitle);
            int startDateTimeColumn = cursor.getColumnIndex(NoSprayLineColumn.StartDateTime.ColumnTitle);
            int endDateTimeColumn = cursor.getColumnIndex(NoSprayLineColumn.EndDateTime.ColumnTitle);
            int avgAccuracyColumn = cursor.getColumnIndex(NoSprayLineColumn.AverageAccuracy.ColumnTitle);
            int avgSpeedColumn = cursor.getColumnIndex(NoSprayLineColumn.AverageSpeed.ColumnTitle);
            int serverIdColumn = cursor.getColumnIndex(NoSprayLineColumn.ServerId.ColumnTitle);
            int boomWidthColumn = cursor.getColumnIndex(NoSprayLineColumn.BoomWidth.ColumnTitle);
            int valnoToSerialColumn = cursor.getColumnIndex(NoSprayLineColumn.ValnoToSerial.ColumnTitle);
            int distanceColumn = cursor.getColumnIndex(NoSprayLineColumn.Distance.ColumnTitle);

            cursor.moveToFirst();
            // When no row matches, the method still returns true and outRecord is left exactly as
            // passed in.
            int results = cursor.getCount();
            if(results > 0) {
                // Only the first row is read; NoSprayLineId is the primary key, so at most one row
                // can match.
                cursor.moveToPosition(0);

                // Same pairs as in query, but written into the caller's object: NULL columns leave
                // those fields as they were, so a reused record can keep values from an earlier
                // load.
                if(!cursor.isNull(idColumn)) {
                    outRecord.version = cursor.getInt(idColumn);
                }
                if(!cursor.isNull(projectIdColumn)) {
                    outRecord.sprayUnitId = cursor.getInt(projectIdColumn);
                }
                if(!cursor.isNull(applicationNumberColumn)) {
                    outRecord.flowMeterNumber = cursor.getInt(applicationNumberColumn);
                }
                if(!cursor.isNull(geometryColumn)) {
                    outRecord.geometry = cursor.getBlob(geometryColumn);
                }
                if(!cursor.isNull(columnAvgTemp)) {
                    outRecord.distance = cursor.getDouble(columnAvgTemp);
                }
                if(!cursor.isNull(startDateTimeColumn)) {
                    outRecord.startTime = new DateTime(cursor.getLong(startDateTimeColumn));
                }
                if(!cursor.isNull(endDateTimeColumn)) {
                    outRecord.endTime = new DateTime(cursor.getLong(endDateTimeColumn));
                }
                if(!cursor.isNull(avgAccuracyColumn)) {
                    outRecord.windSpeed = cursor.getDouble(avgAccuracyColumn);
                }
                if(!cursor.isNull(avgSpeedColumn)) {
                    outRecord.humidity = cursor.getDouble(avgSpeedColumn);
                }
                if(!cursor.isNull(serverIdColumn)) {
                    outRecord.sequence = cursor.getInt(serverIdColumn);
                }
                if(!cursor.isNull(boomWidthColumn)) {
                    outRecord.speed = cursor.getDouble(boomWidthColumn);
                }
                if(!cursor.isNull(valnoToSerialColumn)) {
                    outRecord.label = cursor.getString(valnoToSerialColumn);
                }
                if(!cursor.isNull(distanceColumn)) {
                    outRecord.altitude = cursor.getDouble(distanceColumn);
                }
            }

            // close the cursor
            cursor.close();
            if(dbTransactionStartedByMe) {
                this.database.setTransactionSuccessful();
            }
            return true;
        } catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
            outContentResult.append(ex.getMessage());
            return false;
        } finally {
            if(cursor != null && !cursor.isClosed()) cursor.close();
            if(this.database!= null) {
                if(dbTransactionStartedByMe) {
                    if(this.database.inTransaction()) {
                        this.database.endTransaction();
                    }
                }
                if(dbOpenedByMe) {
                    if(this.database.isOpen()) {
                        this.database.close();
                    }
                }
            }
        }
    }

    /**
     * collects the application numbers of each project whose rows have a null or empty ServerId
     *
     * @param outProjectApplications receives ProjectId as the key and a List of application numbers for that project
     * @return true on success false for all errors
     */
    public boolean loadProjectApplications(SparseArray<List<Integer>> outProjectApplications)
    {
        Cursor cursor = null;
        boolean dbOpenedByMe = false;
        boolean dbTransactionStartedByMe = false;
        try {
            // in case the calling code does not open this db, we open it ourselves
            if(this.database == null || !this.database.isOpen()) {
                // Read-only, as this method runs only a SELECT.
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                dbOpenedByMe = true;
            }
            if(!this.database.inTransaction()) {
                this.database.beginTransaction();
                dbTransactionStartedByMe = true;
            }

            // distinct project/application rows without a server id
            cursor = this.database.query(true,
                    "NoSprayLine",
                    // columns
                    new String[]{NoSprayLineColumn.ValnoToProjectId.ColumnTitle, NoSprayLineColumn.ApplicationNumber.ColumnTitle},
                    // where
                    NoSprayLineColumn.ServerId.ColumnTitle+" is null or "+ NoSprayLineColumn.ServerId.ColumnTitle +" = ?",
                    new String[]{""},
                    null,
                    null, null, null);

            // The query passes distinct=true, so SQLite drops repeated (project, application)
            // pairs before they reach the loop. The bound argument is the empty string, so rows
            // whose ServerId is NULL or equal to "" both qualify.
            int projectIdColumn = cursor.getColumnIndex(NoSprayLineColumn.ValnoToProjectId.ColumnTitle);
            int appNumberColumn = cursor.getColumnIndex(NoSprayLineColumn.ApplicationNumber.ColumnTitle);
            cursor.moveToFirst();

            while (cursor.isAfterLast() == false) {
                // Rows with either column NULL are skipped, because the map keys and list entries
                // are plain ints.
                if(!cursor.isNull(projectIdColumn) && !cursor.isNull(appNumberColumn)) {
                    int projectId = cursor.getInt(projectIdColumn);
                    int applicationId = cursor.getInt(appNumberColumn);
                    // Example: rows (4,1), (4,2), (7,1) give {4: [1, 2], 7: [1]}. Results merge
                    // into whatever the caller's map already holds: an existing list for a project
                    // is extended, not replaced, and the contains check keeps each number in it
                    // only once.
                    if(outProjectApplications.get(projectId) == null) {
                        outProjectApplications.put(projectId, new ArrayList<>());
                    }
                    if(!outProjectApplications.get(projectId).contains(applicationId)) {
                        outProjectApplications.get(projectId).add(applicationId);
                    }
                }
                cursor.moveToNext();
            }
            // close the cursor
            cursor.close();
            if(dbTransactionStartedByMe) {
                this.database.setTransactionSuccessful();
            }
            return true;
        }catch (Exception ex)
        {
            // Only logged, as the method has no message buffer; entries added to the map before
            // the failure stay there.
            FileLogger.logThrowable(ex);
            return false;
        } finally {
            if(cursor != null && !cursor.isClosed()) cursor.close();
            if(this.database!= null) {
                if(dbTransactionStartedByMe) {
                    if(this.database.inTransaction()) {
                        this.database.endTransaction();
                    }
                }
                if(dbOpenedByMe) {
                    if(this.database.isOpen()) {
                        this.database.close();
                    }
                }
            }
        }
    }

    /**
     * deletes all rows of the given project
     * @param projectId the ValnoToProjectId whose rows are deleted
     * @return an empty list
     */
    public List<SprayReport> deleteByProjectId(int projectId)
    {
        // Nothing is added to this list, so the method returns an empty list whether the delete
        // worked or not, and errors show up only in the log.
        List<SprayReport> returnResult = new ArrayList<>();
        boolean dbOpenedByMe = false;
        boolean dbTransactionStartedByMe = false;
        try {
            if(this.database == null || !this.database.isOpen()) {
                // Opened read-write because delete changes the table.
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                dbOpenedByMe = true;
            }
            if(!this.database.inTransaction()) {
                this.database.beginTransaction();
                dbTransactionStartedByMe = true;
            }

            // delete the rows of the project
            String whereClause = NoSprayLineColumn.ValnoToProjectId.ColumnTitle+"=?";
            String[] whereArgs = new String[] { Integer.toString(projectId) };
            // The row count that delete returns is not kept, so a project with no rows is not
            // treated as an error.
            this.database.delete("NoSprayLine", whereClause, whereArgs);
            if(dbTransactionStartedByMe) {
                this.database.setTransactionSuccessful();
            }
        }
        catch (Exception ex)
        {
            // Exceptions stop here; the transaction begun by this call was never marked
            // successful, so finally rolls it back.
            FileLogger.logThrowable(ex);
        }
        finally {
            if(this.database!= null) {
                if(dbTransactionStartedByMe) {
                    if(this.database.inTransaction()) {
                        this.database.endTransaction();
                    }
                }
                if(dbOpenedByMe) {
                    if(this.database.isOpen()) {
                        this.database.close();
                    }
                }
            }
        }
        return returnResult;
    }

    /**
     * Writes every mapped field of record into the row whose NoSprayLineId equals record.version,
     * using the same column-to-field pairs as the read methods in reverse. The id column is not in
     * the values, so an update can't change a row's id. True is returned and "Updated" appended
     * without checking how many rows the update touched.
     */
    public boolean update(SprayRecord record, StringBuilder outContentResult)
    {
        boolean dbOpenedByMe = false;
        boolean dbTransactionStartedByMe = false;
        try {
            if(this.database == null || !this.database.isOpen()) {
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                dbOpenedByMe = true;
            }
            if(!this.database.inTransaction()) {
                this.database.beginTransaction();
                dbTransactionStartedByMe = true;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(NoSprayLineColumn.ValnoToProjectId.ColumnTitle, record.sprayUnitId);
            contentValues.put(NoSprayLineColumn.ApplicationNumber.ColumnTitle, record.flowMeterNumber);
            contentValues.put(NoSprayLineColumn.GeometryWKB.ColumnTitle, record.geometry);
            contentValues.put(NoSprayLineColumn.AvgTemp.ColumnTitle, record.distance);
            // A null time is written as SQL NULL, so an update clears a previously stored time; a
            // set time is stored as epoch milliseconds, the form the read methods turn back into a
            // DateTime.
            if(record.startTime != null)
                contentValues.put(NoSprayLineColumn.StartDateTime.ColumnTitle, record.startTime.getMillis());
            else
                contentValues.putNull(NoSprayLineColumn.StartDateTime.ColumnTitle);
            if(record.endTime != null)
                contentValues.put(NoSprayLineColumn.EndDateTime.ColumnTitle, record.endTime.getMillis());
            else
                contentValues.putNull(NoSprayLineColumn.EndDateTime.ColumnTitle);
            contentValues.put(NoSprayLineColumn.AverageAccuracy.ColumnTitle, record.windSpeed);
            contentValues.put(NoSprayLineColumn.AverageSpeed.ColumnTitle, record.humidity);
            contentValues.put(NoSprayLineColumn.ServerId.ColumnTitle, record.sequence);
            contentValues.put(NoSprayLineColumn.BoomWidth.ColumnTitle, record.speed);
            contentValues.put(NoSprayLineColumn.ValnoToSerial.ColumnTitle, record.label);
            contentValues.put(NoSprayLineColumn.Distance.ColumnTitle, record.altitude);

            String whereClause = NoSprayLineColumn.NoSprayLineId.ColumnTitle+"=?";
            // Example: version 12 selects with "NoSprayLineId=?" and the argument "12".
            String[] whereArgs = new String[] { Integer.toString(record.version) };

            // update the row with the record's id
            this.database.update("NoSprayLine", contentValues, whereClause, whereArgs);

            outContentResult.append("Updated");

            if(dbTransactionStartedByMe) {
                this.database.setTransactionSuccessful();
            }
            return true;
        } catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
            outContentResult.append(ex.getMessage());
            return false;
        } finally {
            if(this.database!= null) {
                if(dbTransactionStartedByMe) {
                    if(this.database.inTransaction()) {
                        this.database.endTransaction();
                    }
                }
                if(dbOpenedByMe) {
                    if(this.database.isOpen()) {
                        this.database.close();
                    }
                }
            }
        }
    }

    /**
     * Inserts the record as a new row
     *
     * @param record The row to insert
     * @param outContentResult String buffer to receive human readable status information
     * @return true on success false for all errors
     */
    public boolean insert(SprayRecord record, StringBuilder outContentResult)
    {
        boolean dbOpenedByMe = false;
        boolean dbTransactionStartedByMe = false;
        try {
            // in case the calling code does not open this db, we open it ourselves
            if(this.database == null || !this.database.isOpen()) {
                // open the db for read/write
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                dbOpenedByMe = true;
            }
            if(!this.database.inTransaction()) {
                this.database.beginTransaction();
                dbTransactionStartedByMe = true;
            }

            // load the id and other columns from the recored object
            ContentValues contentValues = new ContentValues();
            // Unlike update, the id is written from record.version, so the caller chooses the key;
            // insertWithNextId fills it in before calling this method.
            contentValues.put(NoSprayLineColumn.NoSprayLineId.ColumnTitle, record.version);
            contentValues.put(NoSprayLineColumn.ValnoToProjectId.ColumnTitle, record.sprayUnitId);
            contentValues.put(NoSprayLineColumn.ApplicationNumber.ColumnTitle, record.flowMeterNumber);
            contentValues.put(NoSprayLineColumn.GeometryWKB.ColumnTitle, record.geometry);
            contentValues.put(NoSprayLineColumn.AvgTemp.ColumnTitle, record.distance);
            if(record.startTime != null)
                contentValues.put(NoSprayLineColumn.StartDateTime.ColumnTitle, record.startTime.getMillis());
            else
                contentValues.putNull(NoSprayLineColumn.StartDateTime.ColumnTitle);
            if(record.endTime != null)
                contentValues.put(NoSprayLineColumn.EndDateTime.ColumnTitle, record.endTime.getMillis());
            else
                contentValues.putNull(NoSprayLineColumn.EndDateTime.ColumnTitle);
            contentValues.put(NoSprayLineColumn.AverageAccuracy.ColumnTitle, record.windSpeed);
            contentValues.put(NoSprayLineColumn.AverageSpeed.ColumnTitle, record.humidity);
            contentValues.put(NoSprayLineColumn.ServerId.ColumnTitle, record.sequence);
            contentValues.put(NoSprayLineColumn.BoomWidth.ColumnTitle, record.speed);
            contentValues.put(NoSprayLineColumn.ValnoToSerial.ColumnTitle, record.label);
            contentValues.put(NoSprayLineColumn.Distance.ColumnTitle, record.altitude);
            // insert the contentvalues as a new row
            this.database.insertOrThrow("NoSprayLine", null, contentValues);

            // Reached only when insertOrThrow succeeded; an insert that SQLite rejects, such as a
            // duplicate NoSprayLineId, throws an SQLException instead, which the catch reports.
            outContentResult.append("Inserted");

            if(dbTransactionStartedByMe) {
                this.database.setTransactionSuccessful();
            }
            return true;
        }
        catch (Exception ex) {
            FileLogger.logThrowable(ex);
            outContentResult.append(ex.getMessage());
            return false;
        }
        finally {
            if(this.database!= null) {
                if(dbTransactionStartedByMe) {
                    if(this.database.inTransaction()) {
                        this.database.endTransaction();
                    }
                }
                if(dbOpenedByMe) {
                    if(this.database.isOpen()) {
                        this.database.close();
                    }
                }
            }
        }
    }

    /**
     * gives the record the next free negative id (one below the smallest existing id, at most -2)
     * and inserts it
     * @param record the row to insert, its id is overwritten
     * @param outContentResult String buffer to receive human readable status information
     * @return true on success false for all errors
     */
    public boolean insertWithNextId(SprayRecord record, StringBuilder outContentResult)
    {
        boolean dbOpenedByMe = false;
        boolean dbTransactionStartedByMe = false;
        try {
            if(this.database == null || !this.database.isOpen()) {
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                dbOpenedByMe = true;
            }
            if(!this.database.inTransaction()) {
                this.database.beginTransaction();
                dbTransactionStartedByMe = true;
            }

            // run a query to get the smallest assigned value
            Cursor c = database.rawQuery("SELECT min("+NoSprayLineColumn.NoSprayLineId.ColumnTitle + ") AS MinId FROM NoSprayLine", null);
            // MIN over the whole table comes back as a single row, whose value is NULL when the
            // table is empty.
            int highestNumberColumn = c.getColumnIndex("MinId");
            c.moveToFirst();
            // Examples: smallest id -5 gives -6; smallest id 3 gives 2, which the check below
            // replaces with -2; an empty table gives NULL and so -2.
            if(c.getCount() > 0)
            {
                c.moveToPosition(0);
                if(!c.isNull(highestNumberColumn)) {
                    // note: we subtract 1 from the smallest id to create the new one
                    record.version = c.getInt(highestNumberColumn)-1;
                }
                else {
                    // the min id is null, so we start at -2
                    record.version = -2;
                }
                // in case the new id is not negative, we default to -2
                if(record.version > -1) {
                    record.version = -2;
                }
            }
            else {
                // no result, so we start at -2
                record.version = -2;
            }
            // close the cursor
            c.close();
            // Success is marked before insert runs, and insert joins this same transaction, so
            // endTransaction in finally commits both the id lookup and the inserted row together.
            if(dbTransactionStartedByMe) {
                this.database.setTransactionSuccessful();
            }
            // The database is now open and inside this call's transaction, so insert neither opens
            // the file nor begins a transaction; the close happens in this method's finally.
            return insert(record, outContentResult);
        }
        catch (Exception ex) {
            FileLogger.logThrowable(ex);
            outContentResult.append(ex.getMessage());
            return false;
        }
        finally {
            // This cleanup runs after insert has returned, so the database stays open across both
            // the id lookup and the insert.
            if(this.database!= null) {
                if(dbTransactionStartedByMe) {
                    if(this.database.inTransaction()) {
                        this.database.endTransaction();
                    }
                }
                if(dbOpenedByMe) {
                    if(this.database.isOpen()) {
                        this.database.close();
                    }
                }
            }
        }
    }

}
