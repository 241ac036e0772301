/*
 * Maps FormObject records to and from a SQLite table whose name comes from a FormTable. It
 * supplies the table's CREATE statement plus delete, query, insert and update operations keyed on
 * FormInfoId, RowId and MapObjectId. Every operation shares the DbConn field: an already open
 * connection is reused and left open, otherwise the method opens the named database itself and
 * closes it in its finally block. Each method begins a transaction only when none is active and
 * ends only one it began, so calls made inside a caller's transaction join it. InsertNoRowId picks
 * a negative RowId and then hands the row to Insert on the same connection.
 */
package com.dorlero.MapItFast.BusinessObjects.Forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;

/**
 * Each instance is bound to one table name at construction, and getCreateSql builds the same
 * column layout for whichever FormTable it is given.
 */
public class FormDataAccess
{
    /**
     * Shared connection read by every method. A method that finds it null or closed stores a newly
     * opened database here and closes it when done, so afterwards the field holds a closed
     * connection and the next call opens again.
     */
    public android.database.sqlite.SQLiteDatabase DbConn;
    /**
     * Name of the table every statement targets, copied from the FormTable given to the
     * constructor; it is concatenated into SQL text rather than bound as an argument.
     */
    private String TABLE_NAME;

    /**
     * Stores the connection as given; it may be null or closed, since each operation opens its own
     * when it finds no open one.
     */
    public FormDataAccess(android.database.sqlite.SQLiteDatabase dbConn, FormTable tableName)
    {
        DbConn = dbConn;
        TABLE_NAME = tableName.tableName;
    }

    /**
     * Builds the CREATE TABLE statement for the given table, with column names and types taken
     * from FormColumns. The three key columns are NOT NULL and together form the composite primary
     * key, so inserting a second row with the same FormInfoId, RowId and MapObjectId fails.
     */
    public static String getCreateSql(FormTable tableName)
    {
        // The PRIMARY KEY clause spells the key column names literally, so they must equal the
        // ColumnTitle values used above or SQLite rejects the statement.
        return  "CREATE TABLE " + tableName.tableName + " (" +
                FormColumns.FormInfoId.ColumnTitle + " " + FormColumns.FormInfoId.SqlDataType  + " not null, " +
                FormColumns.RowId.ColumnTitle + " " + FormColumns.RowId.SqlDataType  + " not null, " +
                FormColumns.MapObjectId.ColumnTitle + " " + FormColumns.MapObjectId.SqlDataType  + " not null, " +
                FormColumns.FormName.ColumnTitle + " " + FormColumns.FormName.SqlDataType + ", " +
                FormColumns.FileLocation.ColumnTitle + " " + FormColumns.FileLocation.SqlDataType + ", " +
                FormColumns.FileName.ColumnTitle + " " + FormColumns.FileName.SqlDataType + ", " +
                FormColumns.SyncVersion.ColumnTitle + " " + FormColumns.SyncVersion.SqlDataType + ", " +
                FormColumns.LastUser.ColumnTitle + " " + FormColumns.LastUser.SqlDataType + ", " +
                FormColumns.Operation.ColumnTitle + " " + FormColumns.Operation.SqlDataType + ", " +
                FormColumns.IsDirty.ColumnTitle + " " + FormColumns.IsDirty.SqlDataType + ", " +
                FormColumns.Creator.ColumnTitle + " " + FormColumns.Creator.SqlDataType + ", " +
                FormColumns.ProjectId.ColumnTitle + " " + FormColumns.ProjectId.SqlDataType + ", " +
                FormColumns.IsPending.ColumnTitle + " " + FormColumns.IsPending.SqlDataType + ", " +
                "PRIMARY KEY (FormInfoId, RowId, MapObjectId));";
    }

    /**
     * Removes the row whose three key fields match entityToDelete and returns true with "Deleted"
     * appended to error, even when no row matched. Any exception is logged, its message appended
     * to error, and false returned.
     */
    public boolean Delete(FormObject entityToDelete, StringBuilder error)
    {
        // These flags record whether this call began the transaction and whether it opened the
        // connection, so the finally block undoes only what this call set up.
        boolean startedNewTransaction = true;
        boolean connectedToDb = true;
        try
        {
            // An already open connection belongs to the caller: it is used as is and left open
            // afterwards.
            if (DbConn != null && DbConn.isOpen())
            {
                connectedToDb = false;
            }
            else {
                // Opens read-write by name and stores the connection in the shared field;
                // connectedToDb makes the finally block close it again.
                DbConn = android.database.sqlite.SQLiteDatabase.openDatabase("MapItFast_Mobile_Forms", null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
                connectedToDb = true;
            }

            // When a transaction is already active this call joins it, so the caller's transaction
            // decides whether the delete is committed.
            if(DbConn.inTransaction())
            {
                startedNewTransaction = false;
            }
            else
            {
                DbConn.beginTransaction();
                startedNewTransaction = true;
            }

            // All three key parts must match; since they form the primary key, at most one row is
            // removed.
            DbConn.delete(TABLE_NAME,
                    "FormInfoId=? AND RowId=? AND MapObjectId=?",
                    new String[]{entityToDelete.FormInfoId==null?null:entityToDelete.FormInfoId.toString(),entityToDelete.RowId==null?null:entityToDelete.RowId.toString(),entityToDelete.MapObjectId==null?null:entityToDelete.MapObjectId.toString()});
            // The text is appended, not assigned, so anything already in the caller's builder is
            // kept ahead of it.
            error.append("Deleted");
            // Marking success only when this call owns the transaction lets endTransaction in
            // finally commit it; a joined transaction is left for its owner to mark.
            if (startedNewTransaction) {
                DbConn.setTransactionSuccessful();
            }

            return true;
        }
        catch (java.lang.Exception ex)
        {
            FileLogger.logThrowable(ex);
            error.append(ex.getMessage());
            return false;
        }
        finally {
            // Runs on both paths: an owned transaction that was never marked successful is rolled
            // back by endTransaction, and only a connection this call opened is closed.
            if (DbConn != null) {
                if(startedNewTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if(connectedToDb && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }

        }
    }

    /**
     * Appends to foundEntities every row that satisfies all filters, ordered by sortOrder; a null
     * filters or sortOrder list leaves out the WHERE or ORDER BY clause. Returns true on success,
     * including zero matches; on an exception it logs, appends the message to error and returns
     * false, possibly after some rows were already added.
     */
    public boolean Get(java.util.List<FormSortObject> sortOrder, java.util.List<FormFilterObject> filters, java.util.List<FormObject> foundEntities, StringBuilder error)
    {
        android.database.Cursor cursor;
        int formNameIndex;
        int fileLocationIndex;
        int fileNameIndex;
        int syncVersionIndex;
        int lastUserIndex;
        int operationIndex;
        int isDirtyIndex;
        int creatorIndex;
        int rowIdIndex;
        int mapObjectIdIndex;
        int formInfoIdIndex;
        int projectIdIndex;
        int isPendingIndex;
        boolean startedNewTransaction = true;
        boolean connectedToDb = true;
        try {

            if (DbConn != null && DbConn.isOpen()) {
                connectedToDb = false;
            } else {
                // A connection opened here is read-only, which is enough because this method only
                // queries.
                DbConn = android.database.sqlite.SQLiteDatabase.openDatabase("MapItFast_Mobile_Forms", null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
                connectedToDb = true;
            }
            if(DbConn.inTransaction())
            {
                startedNewTransaction = false;
            }
            else
            {
                // The query runs inside a transaction that this call commits only when it began
                // it.
                DbConn.beginTransaction();
                startedNewTransaction = true;
            }
            String where = null;
            String sort = null;
            // filter values are bound as arguments instead of being pasted into the SQL
            java.util.List<String> whereArgs = new java.util.ArrayList<>();

            if (filters != null) {
                for (com.dorlero.MapItFast.BusinessObjects.Forms.FormFilterObject filter : filters) {

                    // Each filter adds one condition joined with AND, built from the column name,
                    // FilterOnType.value and a placeholder; two filters on ProjectId and RowId
                    // whose type value is "=" give "ProjectId=? AND RowId=?".
                    if (where == null) {
                        where = String.format("%s%s?", filter.FilterOnColumn.toString(), filter.FilterOnType.value);
                    } else {
                        where += String.format(" AND %s%s?", filter.FilterOnColumn.toString(), filter.FilterOnType.value);
                    }
                    // One argument is added per placeholder in the same order, keeping conditions
                    // and arguments aligned; a null FilterOnValue makes toString throw and the
                    // call returns false.
                    whereArgs.add(filter.FilterOnValue.toString());
                }
            }

            if (sortOrder != null) {
                for (FormSortObject sortBy : sortOrder) {

                    // Terms are joined with commas in list order, each written as term, a space
                    // and direction, so the first entry is the primary sort key.
                    if (sort == null) {
                        sort = String.format("%s %s", sortBy.Term.toString(), sortBy.Direction.toString());
                    } else {
                        sort += String.format(", %s %s", sortBy.Term.toString(), sortBy.Direction.toString());
                    }
                }
            }
            // Passing null for the columns selects all of them; with no filters, where stays null
            // and the argument array is empty, so every row is returned.
            cursor = DbConn.query(TABLE_NAME, null, where, whereArgs.toArray(new String[0]), null, null, sort);
            // Column positions are looked up once, by these literal names, before the loop; the
            // names must match the column titles the table was created with.
            formNameIndex = cursor.getColumnIndex("FormName");
            fileLocationIndex = cursor.getColumnIndex("FileLocation");
            fileNameIndex = cursor.getColumnIndex("FileName");
            syncVersionIndex = cursor.getColumnIndex("SyncVersion");
            lastUserIndex = cursor.getColumnIndex("LastUser");
            operationIndex = cursor.getColumnIndex("Operation");
            isDirtyIndex = cursor.getColumnIndex("IsDirty");
            creatorIndex = cursor.getColumnIndex("Creator");
            rowIdIndex = cursor.getColumnIndex("RowId");
            mapObjectIdIndex = cursor.getColumnIndex("MapObjectId");
            formInfoIdIndex = cursor.getColumnIndex("FormInfoId");
            projectIdIndex = cursor.getColumnIndex("ProjectId");
            isPendingIndex = cursor.getColumnIndex("IsPending");
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs and foundEntities is left unchanged.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FormObject domainObject = new FormObject();
                // Each field is set only when its column is not NULL, so a NULL column leaves that
                // FormObject field at its default.
                if (!cursor.isNull(formNameIndex)) {
                    domainObject.FormName = cursor.getString(formNameIndex);
                }
                if (!cursor.isNull(fileLocationIndex)) {
                    domainObject.FileLocation = cursor.getString(fileLocationIndex);
                }
                if (!cursor.isNull(fileNameIndex)) {
                    domainObject.FileName = cursor.getString(fileNameIndex);
                }
                if (!cursor.isNull(lastUserIndex)) {
                    domainObject.LastUser = cursor.getString(lastUserIndex);
                }
                if (!cursor.isNull(operationIndex)) {
                    domainObject.Operation = cursor.getString(operationIndex);
                }
                if (!cursor.isNull(isDirtyIndex)) {
                    // IsDirty is true only for a positive stored value, while IsPending below is
                    // true for any non-zero value; a stored -1 gives IsDirty false but IsPending
                    // true.
                    domainObject.IsDirty = cursor.getInt(isDirtyIndex) > 0;
                }
                if (!cursor.isNull(syncVersionIndex)) {
                    domainObject.SyncVersion = cursor.getString(syncVersionIndex);
                }
                if (!cursor.isNull(creatorIndex)) {
                    domainObject.Creator = cursor.getString(creatorIndex);
                }
                if (!cursor.isNull(rowIdIndex)) {
                    domainObject.RowId = cursor.getInt(rowIdIndex);
                }
                if (!cursor.isNull(mapObjectIdIndex)) {
                    domainObject.MapObjectId = cursor.getInt(mapObjectIdIndex);
                }
                if (!cursor.isNull(formInfoIdIndex)) {
                    domainObject.FormInfoId = cursor.getInt(formInfoIdIndex);
                }
                if (!cursor.isNull(projectIdIndex)) {
                    domainObject.ProjectId = cursor.getInt(projectIdIndex);
                }
                if (!cursor.isNull(isPendingIndex)) {
                    domainObject.IsPending = cursor.getInt(isPendingIndex) != 0;
                }

                // Rows are appended after whatever the caller already had in the list.
                foundEntities.add(domainObject);
                cursor.moveToNext();
            }
            // The cursor is closed before the transaction is marked, on the success path only.
            cursor.close();
            if (startedNewTransaction) {
                DbConn.setTransactionSuccessful();
            }
            return true;
        } catch (java.lang.Exception ex) {
            FileLogger.logThrowable(ex);
            error.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                // Same cleanup as the other methods: end only an owned transaction, close only a
                // connection this call opened.
                if(startedNewTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if(connectedToDb && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }

    /**
     * Fills the caller's domainObject from the first row whose FormInfoId, RowId and MapObjectId
     * equal the given values and returns true. When nothing matches it still returns true and
     * leaves domainObject unchanged; exceptions are logged, their message appended to error, and
     * false returned.
     */
    public boolean GetForKey(Integer formInfoId, Integer rowId, Integer mapObjectId, FormObject domainObject, StringBuilder error)
    {
        android.database.Cursor cursor;
        int formNameIndex;
        int fileLocationIndex;
        int fileNameIndex;
        int syncVersionIndex;
        int lastUserIndex;
        int operationIndex;
        int isDirtyIndex;
        int creatorIndex;
        int rowIdIndex;
        int mapObjectIdIndex;
        int formInfoIdIndex;
        int projectIdIndex;
        int isPendingIndex;
        boolean startedNewTransaction = true;
        boolean connectedToDb = true;
        try {
            if (DbConn != null && DbConn.isOpen()) {
                connectedToDb = false;
            } else {
                // A connection opened here is read-only, matching the single query below.
                DbConn = android.database.sqlite.SQLiteDatabase.openDatabase("MapItFast_Mobile_Forms", null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
                connectedToDb = true;
            }
            if(DbConn.inTransaction())
            {
                startedNewTransaction = false;
            }
            else
            {
                DbConn.beginTransaction();
                startedNewTransaction = true;
            }
            // The key values are written into the SQL text as quoted literals; keys 3, 7 and 9
            // give "FormInfoId = '3' AND RowId = '7' AND MapObjectId = '9'". A null formInfoId or
            // rowId makes toString throw, which becomes a false return, while a null mapObjectId
            // is concatenated as the word null.
            String where = " FormInfoId = '" + formInfoId.toString() + "' AND RowId = '" + rowId.toString() + "' AND MapObjectId = '" + mapObjectId + "' ";
            cursor = DbConn.query(TABLE_NAME, null, where, null, null, null, null);
            formNameIndex = cursor.getColumnIndex("FormName");
            fileLocationIndex = cursor.getColumnIndex("FileLocation");
            fileNameIndex = cursor.getColumnIndex("FileName");
            syncVersionIndex = cursor.getColumnIndex("SyncVersion");
            lastUserIndex = cursor.getColumnIndex("LastUser");
            operationIndex = cursor.getColumnIndex("Operation");
            isDirtyIndex = cursor.getColumnIndex("IsDirty");
            creatorIndex = cursor.getColumnIndex("Creator");
            rowIdIndex = cursor.getColumnIndex("RowId");
            mapObjectIdIndex = cursor.getColumnIndex("MapObjectId");
            formInfoIdIndex = cursor.getColumnIndex("FormInfoId");
            projectIdIndex = cursor.getColumnIndex("ProjectId");
            isPendingIndex = cursor.getColumnIndex("IsPending");
            cursor.moveToFirst();
            // Because the three columns form the primary key, at most one row can match, and
            // moveToPosition(0) selects it.
            int totalMatches = cursor.getCount();
            if (totalMatches > 0) {
                cursor.moveToPosition(0);
                // Only non-NULL columns overwrite fields, so values already in domainObject
                // survive wherever a column is NULL.
                if (!cursor.isNull(formNameIndex)) {
                    domainObject.FormName = cursor.getString(formNameIndex);
                }
                if (!cursor.isNull(fileLocationIndex)) {
                    domainObject.FileLocation = cursor.getString(fileLocationIndex);
                }
                if (!cursor.isNull(fileNameIndex)) {
                    domainObject.FileName = cursor.getString(fileNameIndex);
                }
                if (!cursor.isNull(lastUserIndex)) {
                    domainObject.LastUser = cursor.getString(lastUserIndex);
                }
                if (!cursor.isNull(operationIndex)) {
                    domainObject.Operation = cursor.getString(operationIndex);
                }
                if (!cursor.isNull(isDirtyIndex)) {
                    domainObject.IsDirty = cursor.getInt(isDirtyIndex) > 0;
                }
                if (!cursor.isNull(syncVersionIndex)) {
                    domainObject.SyncVersion = cursor.getString(syncVersionIndex);
                }
                if (!cursor.isNull(creatorIndex)) {
                    domainObject.Creator = cursor.getString(creatorIndex);
                }
                if (!cursor.isNull(rowIdIndex)) {
                    domainObject.RowId = cursor.getInt(rowIdIndex);
                }
                if (!cursor.isNull(mapObjectIdIndex)) {
                    domainObject.MapObjectId = cursor.getInt(mapObjectIdIndex);
                }
                if (!cursor.isNull(formInfoIdIndex)) {
                    domainObject.FormInfoId = cursor.getInt(formInfoIdIndex);
                }
                if (!cursor.isNull(projectIdIndex)) {
                    domainObject.ProjectId = cursor.getInt(projectIdIndex);
                }
                if (!cursor.isNull(isPendingIndex)) {
                    domainObject.IsPending = cursor.getInt(isPendingIndex) != 0;
                }
            }
            // Closed on the success path before the owned transaction is marked successful.
            cursor.close();
            if (startedNewTransaction) {
                DbConn.setTransactionSuccessful();
            }
            return true;
        } catch (java.lang.Exception ex) {
            FileLogger.logThrowable(ex);
            error.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                // Ends only a transaction this call began and closes only a connection it opened.
                if(startedNewTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if(connectedToDb && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }

    /**
     * Returns every row whose ProjectId equals projectId, or all rows when projectId is null, as a
     * new list. Failures are only logged, so the result may be empty or hold just the rows read
     * before the exception.
     */
    public java.util.List<FormObject> GetForProject(Integer projectId)
    {
        boolean startedNewTransaction = true;
        boolean connectedToDb = true;

        // Created before the try so it can be returned from every path.
        java.util.List<FormObject> foundEntities = new java.util.ArrayList<>();
        try {
            if (DbConn != null && DbConn.isOpen()) {
                connectedToDb = false;
            } else {
                DbConn = android.database.sqlite.SQLiteDatabase.openDatabase("MapItFast_Mobile_Forms", null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
                connectedToDb = true;
            }
            if(DbConn.inTransaction())
            {
                startedNewTransaction = false;
            }
            else
            {
                DbConn.beginTransaction();
                startedNewTransaction = true;
            }
            // The table name is concatenated while the project id is bound through a placeholder;
            // args stays null when there is no WHERE clause, matching zero placeholders.
            String query = "SELECT * FROM " + TABLE_NAME;
            String[] args = null;
            if(projectId!=null) {
                query += " WHERE ProjectId=?";
                args = new String[]{projectId.toString()};
            }

            android.database.Cursor cursor = DbConn.rawQuery(query, args);

            int formNameIndex = cursor.getColumnIndex("FormName");
            int fileLocationIndex = cursor.getColumnIndex("FileLocation");
            int fileNameIndex = cursor.getColumnIndex("FileName");
            int syncVersionIndex = cursor.getColumnIndex("SyncVersion");
            int lastUserIndex = cursor.getColumnIndex("LastUser");
            int operationIndex = cursor.getColumnIndex("Operation");
            int isDirtyIndex = cursor.getColumnIndex("IsDirty");
            int creatorIndex = cursor.getColumnIndex("Creator");
            int rowIdIndex = cursor.getColumnIndex("RowId");
            int mapObjectIdIndex = cursor.getColumnIndex("MapObjectId");
            int formInfoIdIndex = cursor.getColumnIndex("FormInfoId");
            int projectIdIndex = cursor.getColumnIndex("ProjectId");
            int isPendingIndex = cursor.getColumnIndex("IsPending");
            // Same row mapping as Get: NULL columns leave FormObject defaults, IsDirty needs a
            // positive value and IsPending any non-zero value; an empty result skips the loop.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FormObject domainObject = new FormObject();
                if (!cursor.isNull(formNameIndex)) {
                    domainObject.FormName = cursor.getString(formNameIndex);
                }
                if (!cursor.isNull(fileLocationIndex)) {
                    domainObject.FileLocation = cursor.getString(fileLocationIndex);
                }
                if (!cursor.isNull(fileNameIndex)) {
                    domainObject.FileName = cursor.getString(fileNameIndex);
                }
                if (!cursor.isNull(lastUserIndex)) {
                    domainObject.LastUser = cursor.getString(lastUserIndex);
                }
                if (!cursor.isNull(operationIndex)) {
                    domainObject.Operation = cursor.getString(operationIndex);
                }
                if (!cursor.isNull(isDirtyIndex)) {
                    domainObject.IsDirty = cursor.getInt(isDirtyIndex) > 0;
                }
                if (!cursor.isNull(syncVersionIndex)) {
                    domainObject.SyncVersion = cursor.getString(syncVersionIndex);
                }
                if (!cursor.isNull(creatorIndex)) {
                    domainObject.Creator = cursor.getString(creatorIndex);
                }
                if (!cursor.isNull(rowIdIndex)) {
                    domainObject.RowId = cursor.getInt(rowIdIndex);
                }
                if (!cursor.isNull(mapObjectIdIndex)) {
                    domainObject.MapObjectId = cursor.getInt(mapObjectIdIndex);
                }
                if (!cursor.isNull(formInfoIdIndex)) {
                    domainObject.FormInfoId = cursor.getInt(formInfoIdIndex);
                }
                if (!cursor.isNull(projectIdIndex)) {
                    domainObject.ProjectId = cursor.getInt(projectIdIndex);
                }
                if (!cursor.isNull(isPendingIndex)) {
                    domainObject.IsPending = cursor.getInt(isPendingIndex) != 0;
                }

                foundEntities.add(domainObject);
                cursor.moveToNext();
            }
            // Closed only on the success path, before the owned transaction is marked successful.
            cursor.close();
            if (startedNewTransaction) {
                DbConn.setTransactionSuccessful();
            }
        } catch (java.lang.Exception ex) {
            // No error text reaches the caller here; the exception is only logged and the list
            // built so far is still returned.
            FileLogger.logThrowable(ex);
        } finally {
            if (DbConn != null) {
                // Ends only a transaction this call began and closes only a connection it opened,
                // whether or not the query succeeded.
                if(startedNewTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if(connectedToDb && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }

        return foundEntities;
    }

    /**
     * Reads the same rows as GetForProject but groups them by MapObjectId in a new HashMap, each
     * list keeping cursor order; with projectId null every row is grouped. Errors are only logged,
     * leaving the map with whatever groups were built before the failure.
     */
    public java.util.Map<Integer, java.util.List<FormObject>> GetMapForProject(Integer projectId)
    {
        boolean startedNewTransaction = true;
        boolean connectedToDb = true;

        java.util.Map<Integer, java.util.List<FormObject>> forms = new java.util.HashMap<>();
        try {
            if (DbConn != null && DbConn.isOpen()) {
                connectedToDb = false;
            } else {
                DbConn = android.database.sqlite.SQLiteDatabase.openDatabase("MapItFast_Mobile_Forms", null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
                connectedToDb = true;
            }
            if(DbConn.inTransaction())
            {
                startedNewTransaction = false;
            }
            else
            {
                DbConn.beginTransaction();
                startedNewTransaction = true;
            }
            String query = "SELECT * FROM " + TABLE_NAME;
            String[] args = null;
            if(projectId!=null) {
                query += " WHERE ProjectId=?";
                args = new String[]{projectId.toString()};
            }

            // The table name is concatenated and the project id, when present, is bound through
            // the single placeholder.
            android.database.Cursor cursor = DbConn.rawQuery(query, args);

            int formNameIndex = cursor.getColumnIndex("FormName");
            int fileLocationIndex = cursor.getColumnIndex("FileLocation");
            int fileNameIndex = cursor.getColumnIndex("FileName");
            int syncVersionIndex = cursor.getColumnIndex("SyncVersion");
            int lastUserIndex = cursor.getColumnIndex("LastUser");
            int operationIndex = cursor.getColumnIndex("Operation");
            int isDirtyIndex = cursor.getColumnIndex("IsDirty");
            int creatorIndex = cursor.getColumnIndex("Creator");
            int rowIdIndex = cursor.getColumnIndex("RowId");
            int mapObjectIdIndex = cursor.getColumnIndex("MapObjectId");
            int formInfoIdIndex = cursor.getColumnIndex("FormInfoId");
            int projectIdIndex = cursor.getColumnIndex("ProjectId");
            int isPendingIndex = cursor.getColumnIndex("IsPending");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FormObject domainObject = new FormObject();
                if (!cursor.isNull(formNameIndex)) {
                    domainObject.FormName = cursor.getString(formNameIndex);
                }
                if (!cursor.isNull(fileLocationIndex)) {
                    domainObject.FileLocation = cursor.getString(fileLocationIndex);
                }
                if (!cursor.isNull(fileNameIndex)) {
                    domainObject.FileName = cursor.getString(fileNameIndex);
                }
                if (!cursor.isNull(lastUserIndex)) {
                    domainObject.LastUser = cursor.getString(lastUserIndex);
                }
                if (!cursor.isNull(operationIndex)) {
                    domainObject.Operation = cursor.getString(operationIndex);
                }
                if (!cursor.isNull(isDirtyIndex)) {
                    domainObject.IsDirty = cursor.getInt(isDirtyIndex) > 0;
                }
                if (!cursor.isNull(syncVersionIndex)) {
                    domainObject.SyncVersion = cursor.getString(syncVersionIndex);
                }
                if (!cursor.isNull(creatorIndex)) {
                    domainObject.Creator = cursor.getString(creatorIndex);
                }
                if (!cursor.isNull(rowIdIndex)) {
                    domainObject.RowId = cursor.getInt(rowIdIndex);
                }
                if (!cursor.isNull(mapObjectIdIndex)) {
                    domainObject.MapObjectId = cursor.getInt(mapObjectIdIndex);
                }
                if (!cursor.isNull(formInfoIdIndex)) {
                    domainObject.FormInfoId = cursor.getInt(formInfoIdIndex);
                }
                if (!cursor.isNull(projectIdIndex)) {
                    domainObject.ProjectId = cursor.getInt(projectIdIndex);
                }
                if (!cursor.isNull(isPendingIndex)) {
                    domainObject.IsPending = cursor.getInt(isPendingIndex) != 0;
                }

                // Creates a key's list the first time its MapObjectId is seen; rows with
                // MapObjectIds 4, 4 and 8 give two keys, 4 holding two forms and 8 holding one.
                if(!forms.containsKey(domainObject.MapObjectId))
                {
                    forms.put(domainObject.MapObjectId, new java.util.ArrayList<FormObject>());
                }
                forms.get(domainObject.MapObjectId).add(domainObject);
                cursor.moveToNext();
            }
            // Closed only on the success path, before the owned transaction is marked successful.
            cursor.close();
            if (startedNewTransaction) {
                DbConn.setTransactionSuccessful();
            }
        } catch (java.lang.Exception ex) {
            // The exception is only logged; callers get the map as built so far and no error text.
            FileLogger.logThrowable(ex);
        } finally {
            if (DbConn != null) {
                // Ends only a transaction this call began and closes only a connection it opened.
                if(startedNewTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if(connectedToDb && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }

        // The map is returned even after a failure, in which case it may be empty or partial.
        return forms;
    }

    /**
     * Writes all thirteen fields of domainObject as a new row, including the caller's key fields,
     * and returns true with "Inserted" appended to error. A duplicate key or a null key field
     * breaks the table constraints, so insertOrThrow throws and the method returns false with the
     * message appended.
     */
    public boolean Insert(FormObject domainObject, StringBuilder error)
    {
        boolean startedNewTransaction = true;
        boolean connectedToDb = true;
        try
        {
            if (DbConn != null && DbConn.isOpen())
            {
                connectedToDb = false;
            }
            else {
                DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Forms", null, SQLiteDatabase.OPEN_READWRITE);
                connectedToDb = true;
            }
            if(DbConn.inTransaction())
            {
                startedNewTransaction = false;
            }
            else
            {
                DbConn.beginTransaction();
                startedNewTransaction = true;
            }
            // Column names here are literals and must agree with the FormColumns titles used by
            // getCreateSql.
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("FormName", domainObject.FormName);
            values.put("FileLocation", domainObject.FileLocation);
            values.put("FileName", domainObject.FileName);
            values.put("SyncVersion", domainObject.SyncVersion);
            values.put("LastUser", domainObject.LastUser);
            values.put("Operation", domainObject.Operation);
            // A boolean put into ContentValues is stored by SQLite as 1 or 0, which the readers
            // turn back into true or false.
            values.put("IsDirty", domainObject.IsDirty);
            values.put("Creator", domainObject.Creator);
            values.put("RowId", domainObject.RowId);
            values.put("MapObjectId", domainObject.MapObjectId);
            values.put("FormInfoId", domainObject.FormInfoId);
            values.put("ProjectId", domainObject.ProjectId);
            values.put("IsPending", domainObject.IsPending);

            // Unlike insert, insertOrThrow raises an exception on failure, which routes constraint
            // errors into the catch below.
            DbConn.insertOrThrow(TABLE_NAME, null, values);

            error.append("Inserted");
            // Only an owned transaction is marked here; when InsertNoRowId calls this method, the
            // transaction it opened commits this row.
            if (startedNewTransaction) {
                DbConn.setTransactionSuccessful();
            }

            return true;
        }
        catch (java.lang.Exception ex)
        {
            FileLogger.logThrowable(ex);
            error.append(ex.getMessage());
            return false;
        }
        finally {
            if (DbConn != null) {
                // Ends only a transaction this call began and closes only a connection it opened.
                if(startedNewTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if(connectedToDb && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }

        }
    }

    /**
     * Gives domainObject.RowId a fresh negative value taken from the table's smallest RowId,
     * writing it into the caller's object, then inserts the row through Insert. It returns
     * Insert's result, and Insert appends its own message to error.
     */
    public boolean InsertNoRowId(FormObject domainObject, StringBuilder error)
    {
        boolean startedNewTransaction = true;
        boolean connectedToDb = true;
        try
        {
            boolean result = false;
            if (DbConn != null && DbConn.isOpen())
            {
                connectedToDb = false;
            }
            else {
                // Opened read-write because the later Insert call reuses this same connection.
                DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Forms", null, SQLiteDatabase.OPEN_READWRITE);
                connectedToDb = true;
            }
            if(DbConn.inTransaction())
            {
                startedNewTransaction = false;
            }
            else
            {
                DbConn.beginTransaction();
                startedNewTransaction = true;
            }
            // new local rows get a negative id below the smallest one in use, at most -2
            Cursor cur = DbConn.rawQuery("SELECT min(RowId) AS MinId FROM " + TABLE_NAME, null);
            int index = cur.getColumnIndex("MinId");
            cur.moveToFirst();
            if (cur.getCount() > 0) {
                cur.moveToPosition(0);
                if(!cur.isNull(index)) {
                    // The new id is one below the current minimum: a smallest RowId of -7 gives
                    // -8, and -1 gives -2.
                    domainObject.RowId = cur.getInt(index) - 1;
                }
                else{
                    // min() over an empty table returns one row holding NULL, which lands here.
                    domainObject.RowId = -2;
                }
                // Pulls non-negative results back down: a smallest RowId of 5 first gives 4, which
                // this check replaces with -2.
                if(domainObject.RowId > -1)
                {
                    domainObject.RowId = -2;
                }
            }
            else{
                domainObject.RowId = -2;
            }
            cur.close();
            // The transaction is marked successful before Insert runs. Insert then finds an open
            // connection and an active transaction, so it neither begins, ends nor closes
            // anything, and its row commits when this method's finally ends the transaction.
            if (startedNewTransaction) {
                DbConn.setTransactionSuccessful();
            }
            // Insert appends "Inserted" or its failure message to the same error builder, after
            // any text the caller put there.
            result = Insert(domainObject, error);
            return result;
        }
        catch (java.lang.Exception ex)
        {
            FileLogger.logThrowable(ex);
            error.append(ex.getMessage());
            return false;
        }
        finally {
            if (DbConn != null) {
                // Ending the transaction here commits both the id lookup and the row Insert wrote;
                // closing only applies when this call opened the connection.
                if(startedNewTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if(connectedToDb && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }

        }
    }

    /**
     * Overwrites the ten non-key columns of the row matching entityToUpdate's FormInfoId, RowId
     * and MapObjectId; the key fields only locate the row and are never changed. Returns true with
     * "Updated" appended even when no row matched; exceptions are logged, their message appended,
     * and false returned.
     */
    public boolean Update(FormObject entityToUpdate, StringBuilder error)
    {
        boolean startedNewTransaction = true;
        boolean connectedToDb = true;
        try
        {
            if (DbConn != null && DbConn.isOpen())
            {
                connectedToDb = false;
            }
            else {
                // Opens read-write by name when no open connection exists; this call closes it
                // again in finally.
                DbConn = android.database.sqlite.SQLiteDatabase.openDatabase("MapItFast_Mobile_Forms", null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
                connectedToDb = true;
            }
            if(DbConn.inTransaction())
            {
                startedNewTransaction = false;
            }
            else
            {
                DbConn.beginTransaction();
                startedNewTransaction = true;
            }
            // Null fields are written as NULL, so a partly filled object clears every column it
            // leaves null.
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("FormName", entityToUpdate.FormName);
            values.put("FileLocation", entityToUpdate.FileLocation);
            values.put("FileName", entityToUpdate.FileName);
            values.put("SyncVersion", entityToUpdate.SyncVersion);
            values.put("LastUser", entityToUpdate.LastUser);
            values.put("Operation", entityToUpdate.Operation);
            values.put("IsDirty", entityToUpdate.IsDirty);
            values.put("Creator", entityToUpdate.Creator);
            values.put("ProjectId", entityToUpdate.ProjectId);
            values.put("IsPending", entityToUpdate.IsPending);

            // The argument order must follow the placeholder order FormInfoId, RowId, MapObjectId,
            // or a different row would be matched.
            DbConn.update(TABLE_NAME,
                values,
                "FormInfoId=? AND RowId=? AND MapObjectId=?",
                new String[]{entityToUpdate.FormInfoId == null ? null : entityToUpdate.FormInfoId.toString(), entityToUpdate.RowId == null ? null : entityToUpdate.RowId.toString(), entityToUpdate.MapObjectId == null ? null : entityToUpdate.MapObjectId.toString()});
            error.append("Updated");

            // Only an owned transaction is marked; a joined one commits or rolls back under its
            // owner.
            if (startedNewTransaction) {
                DbConn.setTransactionSuccessful();
            }

            return true;
        }
        catch (java.lang.Exception ex)
        {
            FileLogger.logThrowable(ex);
            error.append(ex.getMessage());

            return false;
        }
        finally {
            if (DbConn != null) {
                // Ends only a transaction this call began and closes only a connection it opened,
                // on both the success and failure paths.
                if(startedNewTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if(connectedToDb && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }

        }
    }


}
