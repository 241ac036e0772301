/*
 * Maps rows of the SQLite "Project" table to Be_Project objects and back, with filtered and sorted
 * reads, single-key reads, inserts, updates and deletes. Every data method follows one pattern:
 * open the app's "MapItFast_Mobile" database if DbConn is null or closed, join an outer
 * transaction if one is running or else start its own, do its work, then in finally end only a
 * transaction it began and close only a connection it opened. The DbConn field is shared by all
 * these methods, so a caller can pass one connection with a running transaction and have several
 * calls commit or roll back together. Each method returns true on success; on any exception it
 * logs the exception, appends the message to ErrorMessage and returns false.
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

/**
 * Data-access object for the Project table; the nested Column enum is the single source of column
 * names and SQL types used to build the schema, queries and ContentValues.
 */
public class Be_Project_Data_Access {
    protected static final String TABLE_NAME = "Project";

    /**
     * Appended inside the CREATE statement's parentheses, making ProjectId the sole primary key,
     * so Insert of a duplicate ProjectId throws and returns false.
     */
    private static final String PRIMARY_KEYS =  ", primary key (" +
            Column.ProjectId.ColumnTitle + ")";

    /**
     * Produces "CREATE TABLE Project (ProjectId INTEGER,ProjectTypeId INTEGER,...,ProjectFolderId
     * INTEGER, primary key (ProjectId));" with the columns in this listed order.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " +
            TABLE_NAME + " (" +
            Column.ProjectId.ColumnTitle + " " + Column.ProjectId.SqlDataType + "," +
            Column.ProjectTypeId.ColumnTitle + " " + Column.ProjectTypeId.SqlDataType + "," +
            Column.Title.ColumnTitle + " " + Column.Title.SqlDataType + "," +
            Column.Description.ColumnTitle + " " + Column.Description.SqlDataType + "," +
            Column.Creator.ColumnTitle + " " + Column.Creator.SqlDataType + "," +
            Column.LastChildUpdate.ColumnTitle + " " + Column.LastChildUpdate.SqlDataType + "," +
            Column.ViewPermission.ColumnTitle + " " + Column.ViewPermission.SqlDataType + "," +
            Column.ContributePermission.ColumnTitle + " " + Column.ContributePermission.SqlDataType + "," +
            Column.EditPermission.ColumnTitle + " " + Column.EditPermission.SqlDataType + "," +
            Column.DeletePermission.ColumnTitle + " " + Column.DeletePermission.SqlDataType + "," +
            Column.ProjectFolderId.ColumnTitle + " " + Column.ProjectFolderId.SqlDataType +
            PRIMARY_KEYS +
            ");";

    /**
     * Lists the same eleven column titles as the CREATE statement, but with ContributePermission
     * placed after DeletePermission rather than after ViewPermission.
     */
    public String[] ColumnArray =
        {
        Column.ProjectId.ColumnTitle,
        Column.ProjectTypeId.ColumnTitle,
        Column.Title.ColumnTitle,
        Column.Description.ColumnTitle,
        Column.Creator.ColumnTitle,
        Column.LastChildUpdate.ColumnTitle,
        Column.ViewPermission.ColumnTitle,
        Column.EditPermission.ColumnTitle,
        Column.DeletePermission.ColumnTitle,
        Column.ContributePermission.ColumnTitle,
        Column.ProjectFolderId.ColumnTitle,
    };
    

    /**
     * Shared connection: a caller may set it (directly or through the constructor) to run several
     * calls on one database and transaction; when a method finds it null or closed it replaces it
     * with a connection it opens and later closes.
     */
    public SQLiteDatabase DbConn;
    
    /**
     * Every constant's ColumnTitle equals its enum name, so Get can use Column.toString() in SQL
     * and still hit the right column.
     */
    public enum Column {
        ProjectId ("ProjectId","INTEGER"),
        ProjectTypeId ("ProjectTypeId","INTEGER"),
        Title ("Title","TEXT"),
        Description ("Description","TEXT"),
        Creator ("Creator","TEXT"),
        LastChildUpdate ("LastChildUpdate","INTEGER"),
        ViewPermission ("ViewPermission","INTEGER"),
        EditPermission ("EditPermission","INTEGER"),
        DeletePermission ("DeletePermission","INTEGER"),
        ContributePermission ("ContributePermission","INTEGER"),
        ProjectFolderId ("ProjectFolderId","INTEGER"),
        ;
        
        /**
         * SQLite type written into TABLE_CREATE_SQL; INTEGER columns for LastChildUpdate hold
         * epoch milliseconds.
         */
        public String SqlDataType;
        public String ColumnTitle;

        Column(String name, String type) {
            ColumnTitle = name;
            SqlDataType = type;
        }
    }

    /**
     * toString() gives "Asc" or "Desc", written straight into ORDER BY, which SQLite reads
     * case-insensitively as ASC or DESC.
     */
    public enum SortDirection {
        Asc,
        Desc
    }

    /**
     * value is the operator written between the column name and the ? placeholder; symbol
     * operators carry no spaces and LIKE is padded with spaces. EqualTo on Title gives "Title=?".
     */
    public enum FilterType {
        EqualTo ("="),
        LessThan ("<"),
        GreaterThan (">"),
        Like (" LIKE ")
        ;
        public String value;
        FilterType(String sqlString) {
            value = sqlString;
        }
    }

    /**
     * Holds the filters Get joins with AND, in list order; an empty list or a null SelectionFilter
     * gives a query with no WHERE clause.
     */
    public class SelectionFilter {
        public List<FilterObject> Filters = new ArrayList<FilterObject>();
    }
    public class FilterObject {
        public Column FilterOnColumn;
        /**
         * Turned into a string with toString() and bound as a "?" argument, so a null value makes
         * Get throw inside its try and return false.
         */
        public Object FilterOnValue;
        public FilterType FilterOnType;

        public FilterObject() {
        }

        public FilterObject(Column column, Object value, FilterType filterType) {
            FilterOnColumn = column;
            FilterOnValue = value;
            FilterOnType = filterType;
        }
    }

    /**
     * Holds the ORDER BY terms Get writes in list order; null or empty means the query has no
     * ORDER BY.
     */
    public class SelectionSort {
        public List<SortObject> SortList = new ArrayList<SortObject>();
    }
    public class SortObject {
        public SortDirection Direction;
        public Column Term;

        public SortObject() {
        }

        public SortObject(Column column, SortDirection sortDirection) {
            Direction = sortDirection;
            Term = column;
        }
    }
    
    /**
     * Leaves DbConn null, so each call opens and closes its own connection.
     */
    public Be_Project_Data_Access() {
    }

    /**
     * Lets the caller share a connection, and any transaction already running on it, across
     * several calls.
     */
    public Be_Project_Data_Access(SQLiteDatabase dbConn) {
        DbConn = dbConn;
    }

    /**
     * Appends one Be_Project per matching row to ResultList without clearing it first; with no
     * rows it still returns true and adds nothing.
     */
    public boolean Get(SelectionSort SortList, SelectionFilter FilterList, List<Be_Project> ResultList, StringBuilder ErrorMessage) {
        boolean rc = false;
        Cursor dbResult = null;
        // Set when this call opens the connection, so finally closes only connections it created.
        boolean connectionStarted = false;
        // Cleared only when an outer transaction is already running.
        boolean transactionStarted = true;

        try {
            // Opened read-only because this method only reads; the new connection is stored in
            // DbConn and closed again in finally.
            if (DbConn == null || !DbConn.isOpen()) {
                connectionStarted = true;
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            }
            // If a caller's transaction is running, this call neither commits nor ends it; the
            // caller's own endTransaction decides the outcome.
            if (DbConn.inTransaction()) {
                transactionStarted = false;
            } else {
                DbConn.beginTransaction();
            }

            String whereClause = null;
            List<String> whereArgs = new ArrayList<String>();
            if (FilterList != null) {
                // Each filter adds "column operator ?" and one bind argument; for example [Title
                // Like "%a%", ProjectTypeId EqualTo 3] gives "Title LIKE ? AND ProjectTypeId=?"
                // with arguments ["%a%", "3"].
                for (FilterObject filter : FilterList.Filters) {
                    if (whereClause == null) {
                        whereClause = String.format(
                                "%s%s?",
                                filter.FilterOnColumn.toString(),
                                filter.FilterOnType.value
                                );
                    } else {
                        whereClause += String.format(
                                " AND %s%s?",
                                filter.FilterOnColumn.toString(),
                                filter.FilterOnType.value
                                );
                    }
                    // Values go in as bind arguments rather than into the SQL text, and all of
                    // them are bound as strings.
                    whereArgs.add(filter.FilterOnValue.toString());
                }
            }

            String orderByClause = null;
            if (SortList != null) {
                // A lone sort on Title is made case-insensitive, e.g. [Title Asc] gives "Title
                // COLLATE NOCASE Asc"; in any longer list, Title sorts case-sensitively, e.g.
                // [Title Desc, ProjectId Asc] gives "Title Desc, ProjectId Asc".
                if ((SortList != null) && (SortList.SortList.size() == 1) && (SortList.SortList.get(0).Term == Column.Title)) {
                    orderByClause = String.format("%s COLLATE NOCASE %s", SortList.SortList.get(0).Term.toString(), SortList.SortList.get(0).Direction.toString());
                } else {
                    for (SortObject sort : SortList.SortList) {
                        if (orderByClause == null) {
                            orderByClause = String.format(
                                    "%s %s",
                                    sort.Term.toString(),
                                    sort.Direction.toString()
                                    );
                        } else {
                            orderByClause = orderByClause + String.format(
                                    ", %s %s",
                                    sort.Term.toString(),
                                    sort.Direction.toString()
                                    );
                        }
                    }
                }
            }
            // Passing null columns selects every column; bind arguments are passed as null when no
            // filter was given, matching a WHERE clause with no placeholders.
            dbResult = DbConn.query(TABLE_NAME, null, whereClause,
                    whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]), null, null, orderByClause);

            // Indexes are looked up by name once, before the loop, so the mapping does not depend
            // on the table's column order.
            int projectIdColumn = dbResult.getColumnIndex(Column.ProjectId.ColumnTitle);
            int projectTypeIdColumn = dbResult.getColumnIndex(Column.ProjectTypeId.ColumnTitle);
            int titleColumn = dbResult.getColumnIndex(Column.Title.ColumnTitle);
            int descriptionColumn = dbResult.getColumnIndex(Column.Description.ColumnTitle);
            int creatorColumn = dbResult.getColumnIndex(Column.Creator.ColumnTitle);
            int lastChildUpdateColumn = dbResult.getColumnIndex(Column.LastChildUpdate.ColumnTitle);
            int viewPermissionColumn = dbResult.getColumnIndex(Column.ViewPermission.ColumnTitle);
            int contributePermissionColumn = dbResult.getColumnIndex(Column.ContributePermission.ColumnTitle);
            int editPermissionColumn = dbResult.getColumnIndex(Column.EditPermission.ColumnTitle);
            int deletePermissionColumn = dbResult.getColumnIndex(Column.DeletePermission.ColumnTitle);
            int projectFolderIdColumn = dbResult.getColumnIndex(Column.ProjectFolderId.ColumnTitle);


            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            dbResult.moveToFirst();
            while (!dbResult.isAfterLast()) {
                Be_Project result = new Be_Project();
                
                // A NULL column leaves the field at whatever a new Be_Project starts with, so NULL
                // and an unset value look the same to callers.
                if (!dbResult.isNull(projectIdColumn)) {
                    result.ProjectId = dbResult.getInt(projectIdColumn);
                }
                if (!dbResult.isNull(projectTypeIdColumn)) {
                    result.ProjectTypeId = dbResult.getInt(projectTypeIdColumn);
                }
                if (!dbResult.isNull(titleColumn)) {
                    result.Title = dbResult.getString(titleColumn);
                }
                if (!dbResult.isNull(descriptionColumn)) {
                    result.Description = dbResult.getString(descriptionColumn);
                }
                if (!dbResult.isNull(creatorColumn)) {
                    result.Creator = dbResult.getString(creatorColumn);
                }
                // Stored as epoch milliseconds and rebuilt into a Calendar in the device's default
                // time zone.
                if (!dbResult.isNull(lastChildUpdateColumn)) {
                    Calendar moment = Calendar.getInstance();
                    moment.setTimeInMillis(dbResult.getLong(lastChildUpdateColumn));
                    result.LastChildUpdate = moment;
                }
                if (!dbResult.isNull(viewPermissionColumn)) {
                    result.ViewPermission = dbResult.getInt(viewPermissionColumn);
                }
                if (!dbResult.isNull(contributePermissionColumn)) {
                    result.ContributePermission = dbResult.getInt(contributePermissionColumn);
                }
                if (!dbResult.isNull(editPermissionColumn)) {
                    result.EditPermission = dbResult.getInt(editPermissionColumn);
                }
                if (!dbResult.isNull(deletePermissionColumn)) {
                    result.DeletePermission = dbResult.getInt(deletePermissionColumn);
                }
                if (!dbResult.isNull(projectFolderIdColumn)) {
                    result.ProjectFolderId = dbResult.getInt(projectFolderIdColumn);
                }

                ResultList.add(result);
                dbResult.moveToNext();
            }
            // Closed before commit; the check in finally only closes the cursor when an exception
            // left it open.
            dbResult.close();
            if (transactionStarted) {
                // Marking success lets the endTransaction in finally commit; without it
                // endTransaction rolls back, which for a read only discards the lock.
                DbConn.setTransactionSuccessful();
            }
            rc = true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            ErrorMessage.append(ex.getMessage());
            rc = false;
        } finally {
            // Order matters: the transaction this call began is ended before the connection it
            // opened is closed.
            if (DbConn != null) {
                if (transactionStarted && DbConn.inTransaction())
                    DbConn.endTransaction();
                if (connectionStarted && DbConn.isOpen())
                    DbConn.close();
            }
            if (dbResult != null && dbResult.isClosed() == false) {
                dbResult.close();
            }
        }
        return rc;
    };

    /**
     * Fills the caller's ptrDetailObject in place from the row whose ProjectId matches; when no
     * row matches it still returns true and the object is unchanged.
     */
    public boolean GetForKey(Integer ProjectId, Be_Project ptrDetailObject, StringBuilder ErrorMessage) {
        boolean rc = false;
        Cursor dbResult = null;
        boolean connectionStarted = false;
        // Cleared only when an outer transaction is already running.
        boolean transactionStarted = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                connectionStarted = true;
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            }
            if (DbConn.inTransaction()) {
                transactionStarted = false;
            } else {
                DbConn.beginTransaction();
            }

            // The key is written into the SQL text rather than bound; for ProjectId 12 the clause
            // is " ProjectId = 12", and a null ProjectId throws here and returns false.
            String whereClause = String.format(" %s = %s", Column.ProjectId.ColumnTitle, ProjectId.toString());
            dbResult = DbConn.query(TABLE_NAME, null, whereClause, null, null, null, null);

            int projectIdColumn = dbResult.getColumnIndex(Column.ProjectId.ColumnTitle);
            int projectTypeIdColumn = dbResult.getColumnIndex(Column.ProjectTypeId.ColumnTitle);
            int titleColumn = dbResult.getColumnIndex(Column.Title.ColumnTitle);
            int descriptionColumn = dbResult.getColumnIndex(Column.Description.ColumnTitle);
            int creatorColumn = dbResult.getColumnIndex(Column.Creator.ColumnTitle);
            int lastChildUpdateColumn = dbResult.getColumnIndex(Column.LastChildUpdate.ColumnTitle);
            int viewPermissionColumn = dbResult.getColumnIndex(Column.ViewPermission.ColumnTitle);
            int contributePermissionColumn = dbResult.getColumnIndex(Column.ContributePermission.ColumnTitle);
            int editPermissionColumn = dbResult.getColumnIndex(Column.EditPermission.ColumnTitle);
            int deletePermissionColumn = dbResult.getColumnIndex(Column.DeletePermission.ColumnTitle);
            int projectFolderIdColumn = dbResult.getColumnIndex(Column.ProjectFolderId.ColumnTitle);

            // ProjectId is the primary key, so at most one row can match and only position 0 is
            // read.
            dbResult.moveToFirst();
            if (dbResult.getCount() > 0) {
                dbResult.moveToPosition(0);
                // Writes go to the caller's object, and NULL columns keep whatever values it
                // already held.
                Be_Project result = ptrDetailObject;
                
                if (!dbResult.isNull(projectIdColumn)) {
                    result.ProjectId = dbResult.getInt(projectIdColumn);
                }
                if (!dbResult.isNull(projectTypeIdColumn)) {
                    result.ProjectTypeId = dbResult.getInt(projectTypeIdColumn);
                }
                if (!dbResult.isNull(titleColumn)) {
                    result.Title = dbResult.getString(titleColumn);
                }
                if (!dbResult.isNull(descriptionColumn)) {
                    result.Description = dbResult.getString(descriptionColumn);
                }
                if (!dbResult.isNull(creatorColumn)) {
                    result.Creator = dbResult.getString(creatorColumn);
                }
                if (!dbResult.isNull(lastChildUpdateColumn)) {
                    Calendar moment = Calendar.getInstance();
                    moment.setTimeInMillis(dbResult.getLong(lastChildUpdateColumn));
                    result.LastChildUpdate = moment;
                }
                if (!dbResult.isNull(viewPermissionColumn)) {
                    result.ViewPermission = dbResult.getInt(viewPermissionColumn);
                }
                if (!dbResult.isNull(contributePermissionColumn)) {
                    result.ContributePermission = dbResult.getInt(contributePermissionColumn);
                }
                if (!dbResult.isNull(editPermissionColumn)) {
                    result.EditPermission = dbResult.getInt(editPermissionColumn);
                }
                if (!dbResult.isNull(deletePermissionColumn)) {
                    result.DeletePermission = dbResult.getInt(deletePermissionColumn);
                }
                if (!dbResult.isNull(projectFolderIdColumn)) {
                    result.ProjectFolderId = dbResult.getInt(projectFolderIdColumn);
                }
            }
            // Same order as Get: close the cursor, then mark the transaction this call began as
            // successful.
            dbResult.close();
            if (transactionStarted) {
                DbConn.setTransactionSuccessful();
            }
            rc = true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            ErrorMessage.append(ex.getMessage());
            rc = false;
        } finally {
            if (DbConn != null) {
                if (transactionStarted && DbConn.inTransaction())
                    DbConn.endTransaction();
                if (connectionStarted && DbConn.isOpen())
                    DbConn.close();
            }
            if (dbResult != null && dbResult.isClosed() == false) {
                dbResult.close();
            }
        }
        return rc;

    }

    /**
     * Writes all eleven columns from Parameters; on success "Inserted" is appended to
     * ErrorMessage, so the buffer carries a status message as well as errors.
     */
    public boolean Insert(Be_Project Parameters, StringBuilder ErrorMessage) {
        boolean rc = false;
        boolean connectionStarted = false;
        // Cleared only when an outer transaction is already running.
        boolean transactionStarted = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                connectionStarted = true;
                // Opened read-write, unlike the read methods, because this call changes the table.
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }
            if (DbConn.inTransaction()) {
                transactionStarted = false;
            } else {
                DbConn.beginTransaction();
            }

            ContentValues initialValues = new ContentValues();
            initialValues.put(Column.ProjectId.ColumnTitle, Parameters.ProjectId);
            initialValues.put(Column.ProjectTypeId.ColumnTitle, Parameters.ProjectTypeId);
            initialValues.put(Column.Title.ColumnTitle, Parameters.Title);
            initialValues.put(Column.Description.ColumnTitle, Parameters.Description);
            initialValues.put(Column.Creator.ColumnTitle, Parameters.Creator);
            // A missing LastChildUpdate is set to the current time on the caller's object itself,
            // so after the call Parameters holds the stored value.
            if (Parameters.LastChildUpdate == null) {
                Parameters.LastChildUpdate = Calendar.getInstance();
                Parameters.LastChildUpdate.setTimeInMillis(System.currentTimeMillis());
            }
            initialValues.put(Column.LastChildUpdate.ColumnTitle, Parameters.LastChildUpdate.getTimeInMillis());
            initialValues.put(Column.ViewPermission.ColumnTitle, Parameters.ViewPermission);
            initialValues.put(Column.EditPermission.ColumnTitle, Parameters.EditPermission);
            initialValues.put(Column.DeletePermission.ColumnTitle, Parameters.DeletePermission);
            initialValues.put(Column.ContributePermission.ColumnTitle, Parameters.ContributePermission);
            initialValues.put(Column.ProjectFolderId.ColumnTitle, Parameters.ProjectFolderId);

            // insertOrThrow raises on a constraint failure such as a duplicate ProjectId, which
            // the catch turns into a false return with the SQLite message.
            DbConn.insertOrThrow(TABLE_NAME, null, initialValues);
            ErrorMessage.append("Inserted");
            if (transactionStarted) {
                DbConn.setTransactionSuccessful();
            }
            rc = true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            ErrorMessage.append(ex.getMessage());
            rc = false;
        } finally {
            if (DbConn != null) {
                if (transactionStarted && DbConn.inTransaction())
                    DbConn.endTransaction();
                if (connectionStarted && DbConn.isOpen())
                    DbConn.close();
            }
        }
        return rc;
    };

    /*
     * Assigns a temporary negative key one below the smallest key in the table
     * (or -2 when there is none) and then inserts the object.
     */
    public boolean InsertNoKey(Be_Project Parameters, StringBuilder ErrorMessage) {
        boolean rc = false;
        boolean connectionStarted = false;
        // Cleared only when an outer transaction is already running.
        boolean transactionStarted = true;

        // Opening the connection and transaction here, before calling Insert, makes Insert find an
        // open connection already inside a transaction, so the key lookup and the insert share one
        // transaction that this method's finally commits.
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                connectionStarted = true;
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }
            if (DbConn.inTransaction()) {
                transactionStarted = false;
            } else {
                DbConn.beginTransaction();
            }

            // An aggregate with no GROUP BY always returns exactly one row, whose MinId is NULL
            // when the table is empty.
            Cursor dbResult = DbConn.rawQuery("SELECT min(" + Column.ProjectId.ColumnTitle + ") AS MinId FROM " + TABLE_NAME, null);
            int minimumKeyColumn = dbResult.getColumnIndex("MinId");
            dbResult.moveToFirst();

            // Examples: smallest key -3 gives -4; smallest key 5 gives 4, which the check below
            // replaces with -2; an empty table gives -2.
            if (dbResult.getCount() > 0) {
                dbResult.moveToPosition(0);
                if (!dbResult.isNull(minimumKeyColumn)) {
                    Parameters.ProjectId = dbResult.getInt(minimumKeyColumn) - 1;
                } else {
                    Parameters.ProjectId = -2;
                }
                // Keep generated keys negative.
                if (Parameters.ProjectId > -1) {
                    Parameters.ProjectId = -2;
                }
            } else {
                Parameters.ProjectId = -2;
            }
            dbResult.close();
            // Success is marked before the insert runs; if Insert fails it catches its own
            // exception and returns false, and nothing was inserted for the commit to keep.
            if (transactionStarted) {
                DbConn.setTransactionSuccessful();
            }
            // Insert sees DbConn open and in a transaction, so it neither begins, ends nor closes
            // anything, and its result becomes this method's result.
            rc = Insert(Parameters, ErrorMessage);
        } catch (Exception ex) {
            FileLogger.logException(ex);
            ErrorMessage.append(ex.getMessage());
            rc = false;
        } finally {
            if (DbConn != null) {
                if (transactionStarted && DbConn.inTransaction())
                    DbConn.endTransaction();
                if (connectionStarted && DbConn.isOpen())
                    DbConn.close();
            }
        }
        return rc;
    };

    /**
     * Finds the row by Parameters.ProjectId and rewrites the other ten columns; the key itself is
     * never changed here, which is what UpdatePrimaryKey is for.
     */
    public boolean Update(Be_Project Parameters, StringBuilder ErrorMessage) {
        boolean rc = false;
        boolean connectionStarted = false;
        // Cleared only when an outer transaction is already running.
        boolean transactionStarted = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                connectionStarted = true;
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }
            if (DbConn.inTransaction()) {
                transactionStarted = false;
            } else {
                DbConn.beginTransaction();
            }
            ContentValues updateValues = new ContentValues();
            updateValues.put(Column.ProjectTypeId.ColumnTitle, Parameters.ProjectTypeId);
            updateValues.put(Column.Title.ColumnTitle, Parameters.Title);
            updateValues.put(Column.Description.ColumnTitle, Parameters.Description);
            updateValues.put(Column.Creator.ColumnTitle, Parameters.Creator);
            // Unlike Insert, a null LastChildUpdate leaves the stored value in place rather than
            // stamping the current time.
            if (Parameters.LastChildUpdate != null) {
                updateValues.put(Column.LastChildUpdate.ColumnTitle, Parameters.LastChildUpdate.getTimeInMillis());
            }
            updateValues.put(Column.ViewPermission.ColumnTitle, Parameters.ViewPermission);
            updateValues.put(Column.EditPermission.ColumnTitle, Parameters.EditPermission);
            updateValues.put(Column.DeletePermission.ColumnTitle, Parameters.DeletePermission);
            updateValues.put(Column.ContributePermission.ColumnTitle, Parameters.ContributePermission);
            updateValues.put(Column.ProjectFolderId.ColumnTitle, Parameters.ProjectFolderId);

            // The count of changed rows is not checked, so a ProjectId with no matching row still
            // returns true and appends "Updated".
            DbConn.update(TABLE_NAME, updateValues, Column.ProjectId.ColumnTitle + "=?",
                    new String[]{Integer.toString(Parameters.ProjectId)});

            ErrorMessage.append("Updated");
            if (transactionStarted) {
                DbConn.setTransactionSuccessful();
            }
            rc = true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            ErrorMessage.append(ex.getMessage());
            rc = false;
        } finally {
            if (DbConn != null) {
                if (transactionStarted && DbConn.inTransaction())
                    DbConn.endTransaction();
                if (connectionStarted && DbConn.isOpen())
                    DbConn.close();
            }
        }
        return rc;
    };

    /**
     * Finds the row by lookupValue and rewrites every column, key included, from Parameters; for
     * example lookupValue -2 with Parameters.ProjectId 57 moves the row from key -2 to key 57.
     */
    public boolean UpdatePrimaryKey(Be_Project Parameters, int lookupValue, StringBuilder ErrorMessage) {
        boolean rc = false;
        boolean connectionStarted = false;
        // Cleared only when an outer transaction is already running.
        boolean transactionStarted = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                connectionStarted = true;
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }
            if (DbConn.inTransaction()) {
                transactionStarted = false;
            } else {
                DbConn.beginTransaction();
            }
            ContentValues updateValues = new ContentValues();
            // Writing the new key can collide with an existing row's ProjectId, which raises a
            // constraint error and returns false.
            updateValues.put(Column.ProjectId.ColumnTitle, Parameters.ProjectId);
            updateValues.put(Column.ProjectTypeId.ColumnTitle, Parameters.ProjectTypeId);
            updateValues.put(Column.Title.ColumnTitle, Parameters.Title);
            updateValues.put(Column.Description.ColumnTitle, Parameters.Description);
            updateValues.put(Column.Creator.ColumnTitle, Parameters.Creator);
            // As in Insert, a null LastChildUpdate becomes the current time on the caller's object
            // before it is written.
            if (Parameters.LastChildUpdate == null) {
                Parameters.LastChildUpdate = Calendar.getInstance();
                Parameters.LastChildUpdate.setTimeInMillis(System.currentTimeMillis());
            }
            updateValues.put(Column.LastChildUpdate.ColumnTitle, Parameters.LastChildUpdate.getTimeInMillis());
            updateValues.put(Column.ViewPermission.ColumnTitle, Parameters.ViewPermission);
            updateValues.put(Column.EditPermission.ColumnTitle, Parameters.EditPermission);
            updateValues.put(Column.DeletePermission.ColumnTitle, Parameters.DeletePermission);
            updateValues.put(Column.ContributePermission.ColumnTitle, Parameters.ContributePermission);
            updateValues.put(Column.ProjectFolderId.ColumnTitle, Parameters.ProjectFolderId);

            // The old key is matched through a bound argument, so lookupValue must be the key
            // currently stored, not the new one.
            DbConn.update(TABLE_NAME, updateValues, Column.ProjectId.ColumnTitle + "=?",
                    new String[]{Integer.toString(lookupValue)});
            ErrorMessage.append("Updated");
            if (transactionStarted) {
                DbConn.setTransactionSuccessful();
            }
            rc = true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            ErrorMessage.append(ex.getMessage());
            rc = false;
        } finally {
            if (DbConn != null) {
                if (transactionStarted && DbConn.inTransaction())
                    DbConn.endTransaction();
                if (connectionStarted && DbConn.isOpen())
                    DbConn.close();
            }
        }
        return rc;
    };

    /**
     * Only Parameters.ProjectId is used; the other fields of the object are ignored.
     */
    public boolean Delete(Be_Project Parameters, StringBuilder ErrorMessage) {
        boolean rc = false;
        boolean connectionStarted = false;
        // Cleared only when an outer transaction is already running.
        boolean transactionStarted = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                connectionStarted = true;
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }
            if (DbConn.inTransaction()) {
                transactionStarted = false;
            } else {
                DbConn.beginTransaction();
            }

            // Deletes at most one row because ProjectId is the primary key; a key with no row
            // still returns true and appends "Deleted".
            DbConn.delete(TABLE_NAME, Column.ProjectId.ColumnTitle + "=?",
                    new String[]{Parameters.ProjectId == null ? null : Parameters.ProjectId.toString()});
            ErrorMessage.append("Deleted");
            if (transactionStarted) {
                DbConn.setTransactionSuccessful();
            }
            rc = true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            ErrorMessage.append(ex.getMessage());
            rc = false;
        } finally {
            if (DbConn != null) {
                if (transactionStarted && DbConn.inTransaction())
                    DbConn.endTransaction();
                if (connectionStarted && DbConn.isOpen())
                    DbConn.close();
            }
        }
        return rc;
    };
}
