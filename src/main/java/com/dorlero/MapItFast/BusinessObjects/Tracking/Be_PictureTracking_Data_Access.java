/*
 * Reads and writes the PictureTracking SQLite table and maps its rows to and from
 * Be_PictureTracking objects. Each row holds one picture's sync time, last user, operation and
 * dirty flag. Every method shares the DbConn field: it uses that connection if it is open,
 * otherwise it opens the app's MapItFast_Mobile database and closes it again before returning.
 * Each method also begins and ends its own transaction only when none is active, so calls can run
 * inside a caller's transaction. Failures are logged through FileLogger and reported by return
 * value and by messages appended to a caller-supplied StringBuilder, never thrown. GetDirty and
 * GetForProject join the Picture table on PictureId to select by project, and InsertNoKey chooses
 * a negative key and then calls Insert on the same connection.
 */
package com.dorlero.MapItFast.BusinessObjects.Tracking;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_Picture;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Be_PictureTracking_Data_Access {
    /**
     * Used by TABLE_CREATE_SQL and most queries, but GetDirty writes the table name directly in
     * its SQL text, so a rename must change both places.
     */
    protected static final String TABLE_NAME = "PictureTracking";

    /**
     * When a caller sets an open connection here, the methods use it and leave it open. When it is
     * null or closed, each call opens its own connection and closes it in finally, which leaves a
     * closed database in this field until the next call replaces it.
     */
    public SQLiteDatabase DbConn;

    /**
     * Starts with a comma because TABLE_CREATE_SQL appends it directly after the last column
     * definition.
     */
    private static final String PRIMARY_KEYS = ", primary key (PictureId)";

    /**
     * Get writes the constant names Asc and Desc straight into ORDER BY, and SQLite reads keywords
     * regardless of case.
     */
    public enum SortDirection {
        Asc, Desc,
    }

    /**
     * Each constant's name matches its ColumnTitle, and Get relies on this because it builds SQL
     * from the constant's toString(). Within this class, SqlDataType is read only by
     * TABLE_CREATE_SQL.
     */
    public enum Column {
        PictureId("PictureId", "INTEGER"),
        SyncTime("SyncTime", "INTEGER"),
        LastUser("LastUser", "TEXT"),
        Operation("Operation", "TEXT"),
        /**
         * Declared TEXT, but Insert and Update write it from a Java Boolean and the readers take
         * getInt(...) > 0 as true, so any stored value reading as a positive integer counts as
         * dirty.
         */
        IsDirty("IsDirty", "TEXT"),
        ;

        public String ColumnTitle;
        public String SqlDataType;

        Column(String title, String type) {
            this.ColumnTitle = title;
            this.SqlDataType = type;
        }
    }

    /**
     * Holds the same titles as Column, in the same declaration order.
     */
    public String[] ColumnArray = {
            "PictureId",
            "SyncTime",
            "LastUser",
            "Operation",
            "IsDirty",
    };

    public enum FilterType {
        /**
         * Get pastes value between the column name and a ? placeholder. Like carries its own
         * spaces, so LastUser with Like yields "LastUser LIKE ?", while EqualTo yields
         * "LastUser=?".
         */
        EqualTo("="), LessThan("<"), GreaterThan(">"), Like(" LIKE "),
        ;

        public String value;

        FilterType(String type) {
            this.value = type;
        }


    }

    /**
     * This and the following helper classes are inner, not static, so they are created through an
     * instance, e.g. access.new FilterObject(Column.IsDirty, true, FilterType.EqualTo).
     */
    public class SelectionFilter {
        public List<FilterObject> Filters = new ArrayList<Be_PictureTracking_Data_Access.FilterObject>();
    }

    public class FilterObject {
        public Column FilterOnColumn;
        public Object FilterOnValue;
        public FilterType FilterOnType;

        public FilterObject() {

        }

        public FilterObject(Column column, Object value, FilterType type) {
            this.FilterOnColumn = column;
            this.FilterOnValue = value;
            this.FilterOnType = type;
        }
    }

    /**
     * Get applies entries in list order, so the first entry is the primary sort key.
     */
    public class SelectionSort {
        public List<SortObject> SortList = new ArrayList<SortObject>();

        public SelectionSort() {

        }
    }

    public class SortObject {
        public SortDirection Direction;
        public Column Term;

        public SortObject() {

        }

        public SortObject(Column term, SortDirection dir) {
            super();
            this.Direction = dir;
            this.Term = term;
        }
    }

    /**
     * Built once from the Column constants, giving "CREATE TABLE PictureTracking (PictureId
     * INTEGER,SyncTime INTEGER,LastUser TEXT,Operation TEXT,IsDirty TEXT, primary key
     * (PictureId));".
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + Column.PictureId.ColumnTitle + " " + Column.PictureId.SqlDataType
            + "," + Column.SyncTime.ColumnTitle + " " + Column.SyncTime.SqlDataType
            + "," + Column.LastUser.ColumnTitle + " " + Column.LastUser.SqlDataType
            + "," + Column.Operation.ColumnTitle + " " + Column.Operation.SqlDataType
            + "," + Column.IsDirty.ColumnTitle + " " + Column.IsDirty.SqlDataType
            + PRIMARY_KEYS + ");";

    /**
     * Leaves DbConn null, so every call opens and closes its own connection.
     */
    public Be_PictureTracking_Data_Access() {
    }

    /**
     * Calls made while this database is open use it and leave closing to the caller.
     */
    public Be_PictureTracking_Data_Access(SQLiteDatabase database) {
        DbConn = database;
    }

    /**
     * Removes the row whose PictureId equals bo.PictureId and returns true unless an exception
     * occurs. "Deleted" is appended even when no row matched, because the count that delete
     * returns is not checked.
     */
    public boolean Delete(Be_PictureTracking bo, StringBuilder statusBuilder) {
        boolean isOwnTransaction = true;
        boolean isOwnConnection = true;
        boolean returnValue = true;

        try {
            // isOwnConnection records whether this call opened DbConn and so must close it in
            // finally. Writers open the database read-write and readers open it read-only.
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
                isOwnConnection = true;
            } else {
                isOwnConnection = false;
            }

            // Joining an active transaction keeps this delete inside the caller's commit or
            // rollback. Only a transaction begun here is marked successful and ended here.
            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                isOwnTransaction = true;
            } else {
                isOwnTransaction = false;
            }

            String whereClause = Column.PictureId.ColumnTitle + "=?";
            String[] whereArgs = new String[]{bo.PictureId == null ? null : bo.PictureId.toString()};
            DbConn.delete(TABLE_NAME, whereClause, whereArgs);
            statusBuilder.append("Deleted");

            // Without this mark, the endTransaction in finally would roll the delete back.
            if (isOwnTransaction) {
                DbConn.setTransactionSuccessful();
            }

        } catch (Exception e) {
            FileLogger.logThrowable(e);
            // StringBuilder writes the text "null" when the exception has no message.
            statusBuilder.append(e.getMessage());
            returnValue = false;

        } finally {
            // Runs on success and failure alike: a transaction begun here but not marked
            // successful is rolled back, and a connection opened here is closed.
            if (DbConn != null) {
                if (isOwnTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                if (isOwnConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }

        return returnValue;
    }

    /**
     * Appends matching rows to dataList instead of replacing its contents. On failure, rows
     * already appended stay in the list and false is returned. A null filter and a null sort
     * select every row, in no specified order.
     */
    public boolean Get(SelectionSort sort, SelectionFilter filter, List<Be_PictureTracking> dataList, StringBuilder statusBuilder) {
        boolean isOwnTransaction = true;
        boolean isOwnConnection = true;
        boolean returnValue = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
                isOwnConnection = true;
            } else {
                isOwnConnection = false;
            }

            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                isOwnTransaction = true;
            } else {
                isOwnTransaction = false;
            }

            // Both stay null when there are no filter or sort entries, which query() treats as no
            // WHERE clause and no ORDER BY.
            String selection = null;
            String orderBy = null;
            List<String> selectionArgs = new ArrayList<String>();

            if (filter != null) {
                for (FilterObject fo : filter.Filters) {
                    // Filters are joined with AND, and each value is bound as text through
                    // toString() (a Boolean as 1 or 0). For example, PictureId EqualTo 5 then SyncTime GreaterThan 1000
                    // gives "PictureId=? AND SyncTime>?" with args "5", "1000". A null
                    // FilterOnValue throws and the call returns false.
                    if (selection == null) {
                        selection = String.format("%s%s?", fo.FilterOnColumn.toString(), fo.FilterOnType.value);
                    } else {
                        selection += String.format(" AND %s%s?", fo.FilterOnColumn.toString(), fo.FilterOnType.value);
                    }
                    selectionArgs.add(fo.FilterOnValue instanceof Boolean ? ((Boolean) fo.FilterOnValue ? "1" : "0") : fo.FilterOnValue.toString());
                }
            }

            // Entries are joined with commas, so [SyncTime Desc, PictureId Asc] gives orderBy
            // "SyncTime Desc, PictureId Asc".
            if (sort != null) {
                for (SortObject so : sort.SortList) {
                    if (orderBy == null) {
                        orderBy = String.format("%s %s", so.Term.toString(), so.Direction.toString());
                    } else {
                        orderBy += String.format(", %s %s", so.Term.toString(), so.Direction.toString());
                    }
                }
            }

            // With no filters, an empty argument array is passed alongside the null selection.
            Cursor cursor = DbConn.query(
                    TABLE_NAME, null,
                    selection,
                    selectionArgs.toArray(new String[0]), null, null, orderBy);

            // Indexes are looked up once before the loop. Each row then copies only its non-null
            // columns, so a field whose column is NULL keeps Be_PictureTracking's default.
            int PictureId = cursor.getColumnIndex(Column.PictureId.ColumnTitle);
            int SyncTime = cursor.getColumnIndex(Column.SyncTime.ColumnTitle);
            int LastUser = cursor.getColumnIndex(Column.LastUser.ColumnTitle);
            int Operation = cursor.getColumnIndex(Column.Operation.ColumnTitle);
            int IsDirty = cursor.getColumnIndex(Column.IsDirty.ColumnTitle);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Be_PictureTracking bo = new Be_PictureTracking();

                if (!cursor.isNull(PictureId))
                    bo.PictureId = cursor.getInt(PictureId);

                // SyncTime is stored as epoch milliseconds and rebuilt into a Calendar in the
                // device's default time zone.
                if (!cursor.isNull(SyncTime)) {
                    Calendar calendarDate = Calendar.getInstance();
                    calendarDate.setTimeInMillis(cursor.getLong(SyncTime));
                    bo.SyncTime = calendarDate;
                }

                if (!cursor.isNull(LastUser))
                    bo.LastUser = cursor.getString(LastUser);

                if (!cursor.isNull(Operation))
                    bo.Operation = cursor.getString(Operation);

                if (!cursor.isNull(IsDirty))
                    bo.IsDirty = cursor.getInt(IsDirty) > 0;

                dataList.add(bo);

                cursor.moveToNext();
            }

            cursor.close();

            // The read still runs inside a transaction, so the transaction is marked successful so
            // that it ends normally rather than by rollback.
            if (isOwnTransaction) {
                DbConn.setTransactionSuccessful();
            }

        } catch (Exception e) {
            FileLogger.logThrowable(e);
            statusBuilder.append(e.getMessage());
            returnValue = false;

        } finally {
            if (DbConn != null) {
                if (isOwnTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                if (isOwnConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }

        return returnValue;

    }

    /**
     * Pairs each dirty picture of the project with its tracking row. The map is empty when nothing
     * matches or on any failure, including a null ProjectId.
     */
    public Map<Be_Picture, Be_PictureTracking> GetDirty(Integer ProjectId, StringBuilder statusBuilder) {
        boolean isOwnTransaction = true;
        boolean isOwnConnection = true;

        Map<Be_Picture, Be_PictureTracking> resultsList = new HashMap<Be_Picture, Be_PictureTracking>();

        try {

            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
                isOwnConnection = true;
            } else {
                isOwnConnection = false;
            }

            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                isOwnTransaction = true;
            } else {
                isOwnTransaction = false;
            }

            // The inner join leaves out pictures that have no tracking row. IsDirty > '0' compares
            // against text zero, which suits the TEXT column that Insert and Update fill from a
            // Boolean.
            Cursor cursor = DbConn
                    .rawQuery(
                            "SELECT gp.PictureId, gp.ProjectId, GeometryTypeId, gp.Title, gp.Description, ItemDateTime,"
                                    + " gp.Latitude, gp.Longitude, gp.Elevation, gp.ServerFile, gp.FileName, gp.FileSize,"
                                    + " gpt.SyncTime, gpt.LastUser, gpt.Operation, gpt.IsDirty"
                                    + " FROM Picture AS gp"
                                    + " JOIN PictureTracking AS gpt"
                                    + " ON gpt.PictureId = gp.PictureId"
                                    + " WHERE gp.ProjectId=?"
                                    + " AND gpt.IsDirty > '0';",
                            new String[]{ProjectId.toString()});

            // Only gp.PictureId is selected, so this index is unambiguous. It fills both picture and
            // bo.
            int PictureId = cursor.getColumnIndex("PictureId");
            // Named ProjectIdIndex because ProjectId is already the method parameter.
            int ProjectIdIndex = cursor.getColumnIndex("ProjectId");
            int GeometryTypeId = cursor.getColumnIndex("GeometryTypeId");
            int Title = cursor.getColumnIndex("Title");
            int Description = cursor.getColumnIndex("Description");
            int ItemDateTime = cursor.getColumnIndex("ItemDateTime");

            int Latitude = cursor.getColumnIndex("Latitude");
            int Longitude = cursor.getColumnIndex("Longitude");
            int Elevation = cursor.getColumnIndex("Elevation");
            int ServerFile = cursor.getColumnIndex("ServerFile");
            int FileName = cursor.getColumnIndex("FileName");
            int FileSize = cursor.getColumnIndex("FileSize");

            // These titles must stay equal to the tracking column names written in the SELECT list
            // above, or getColumnIndex finds nothing.
            int SyncTime = cursor.getColumnIndex(Be_PictureTracking_Data_Access.Column.SyncTime.ColumnTitle);
            int LastUser = cursor.getColumnIndex(Be_PictureTracking_Data_Access.Column.LastUser.ColumnTitle);
            int Operation = cursor.getColumnIndex(Be_PictureTracking_Data_Access.Column.Operation.ColumnTitle);
            int IsDirty = cursor.getColumnIndex(Be_PictureTracking_Data_Access.Column.IsDirty.ColumnTitle);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Each row fills two objects from one cursor position: the Picture columns go into
                // picture and the tracking columns into bo.
                Be_Picture picture = new Be_Picture();

                if (!cursor.isNull(PictureId))
                    picture.PictureId = cursor.getInt(PictureId);

                if (!cursor.isNull(ProjectIdIndex))
                    picture.ProjectId = cursor.getInt(ProjectIdIndex);

                if (!cursor.isNull(GeometryTypeId))
                    picture.GeometryTypeId = cursor.getInt(GeometryTypeId);

                if (!cursor.isNull(FileName))
                    picture.FileName = cursor.getString(FileName);

                if (!cursor.isNull(ServerFile))
                    picture.ServerFile = cursor.getString(ServerFile);

                if (!cursor.isNull(FileSize))
                    picture.FileSize = cursor.getInt(FileSize);

                // ItemDateTime uses the same epoch-millisecond convention as SyncTime.
                if (!cursor.isNull(ItemDateTime)) {
                    Calendar calendarDate = Calendar.getInstance();
                    calendarDate.setTimeInMillis(cursor.getLong(ItemDateTime));
                    picture.ItemDateTime = calendarDate;
                }

                if (!cursor.isNull(Latitude))
                    picture.Latitude = cursor.getDouble(Latitude);

                if (!cursor.isNull(Longitude))
                    picture.Longitude = cursor.getDouble(Longitude);

                if (!cursor.isNull(Elevation))
                    picture.Elevation = cursor.getDouble(Elevation);

                if (!cursor.isNull(Title))
                    picture.Title = cursor.getString(Title);

                if (!cursor.isNull(Description))
                    picture.Description = cursor.getString(Description);

                Be_PictureTracking bo = new Be_PictureTracking();

                if (!cursor.isNull(PictureId))
                    bo.PictureId = cursor.getInt(PictureId);

                if (!cursor.isNull(SyncTime)) {
                    Calendar calendarDate = Calendar.getInstance();
                    calendarDate.setTimeInMillis(cursor.getLong(SyncTime));
                    bo.SyncTime = calendarDate;
                }

                if (!cursor.isNull(LastUser))
                    bo.LastUser = cursor.getString(LastUser);

                if (!cursor.isNull(Operation))
                    bo.Operation = cursor.getString(Operation);

                if (!cursor.isNull(IsDirty))
                    bo.IsDirty = cursor.getInt(IsDirty) > 0;

                // Whether two Be_Picture keys count as the same entry depends on that class's
                // equals and hashCode.
                resultsList.put(picture, bo);

                cursor.moveToNext();
            }

            cursor.close();

            if (isOwnTransaction) {
                DbConn.setTransactionSuccessful();
            }

        } catch (Exception e) {
            FileLogger.logThrowable(e);
            statusBuilder.append(e.getMessage());

            // Replacing the map means a failure partway through returns no partial pairs.
            resultsList = new HashMap<>();

        } finally {
            if (DbConn != null) {
                if (isOwnTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                if (isOwnConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }

        return resultsList;
    }

    /**
     * Copies the row whose PictureId equals key into the caller's dataReturn. Returns true even
     * when no row matches, leaving dataReturn untouched, so callers must inspect its fields to
     * tell found from missing. A null key throws, and the method returns false.
     */
    public boolean GetForKey(Integer key, Be_PictureTracking dataReturn, StringBuilder statusBuilder) {
        boolean isOwnTransaction = true;
        boolean isOwnConnection = true;
        boolean returnValue = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
                isOwnConnection = true;
            } else {
                isOwnConnection = false;
            }

            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                isOwnTransaction = true;
            } else {
                isOwnTransaction = false;
            }

            // The key is written into the WHERE text rather than bound, so key 12 gives "
            // PictureId = '12'". Because the column is INTEGER, SQLite compares the quoted text as
            // a number.
            String query = " " + Column.PictureId.ColumnTitle + " = '" + key.toString() + "'";

            Cursor cursor = DbConn.query(
                    TABLE_NAME, null,
                    query,
                    null, null, null, null);

            int PictureId = cursor.getColumnIndex(Column.PictureId.ColumnTitle);
            int SyncTime = cursor.getColumnIndex(Column.SyncTime.ColumnTitle);
            int LastUser = cursor.getColumnIndex(Column.LastUser.ColumnTitle);
            int Operation = cursor.getColumnIndex(Column.Operation.ColumnTitle);
            int IsDirty = cursor.getColumnIndex(Column.IsDirty.ColumnTitle);

            cursor.moveToFirst();

            // moveToFirst has already placed the cursor on row 0, and this count check is what
            // guards an empty result.
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);

                // Only non-null columns overwrite dataReturn's fields; the rest keep whatever the
                // caller put there.
                if (!cursor.isNull(PictureId))
                    dataReturn.PictureId = cursor.getInt(PictureId);

                if (!cursor.isNull(SyncTime)) {
                    Calendar calendarDate = Calendar.getInstance();
                    calendarDate.setTimeInMillis(cursor.getLong(SyncTime));
                    dataReturn.SyncTime = calendarDate;
                }

                if (!cursor.isNull(LastUser))
                    dataReturn.LastUser = cursor.getString(LastUser);

                if (!cursor.isNull(Operation))
                    dataReturn.Operation = cursor.getString(Operation);

                if (!cursor.isNull(IsDirty))
                    dataReturn.IsDirty = cursor.getInt(IsDirty) > 0;

            }

            cursor.close();

            if (isOwnTransaction) {
                DbConn.setTransactionSuccessful();
            }

        } catch (Exception e) {
            FileLogger.logThrowable(e);
            statusBuilder.append(e.getMessage());
            returnValue = false;

        } finally {
            if (DbConn != null) {
                if (isOwnTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                if (isOwnConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }

        return returnValue;
    }

    /**
     * Returns the tracking rows whose picture belongs to projectKey. The list is empty when
     * nothing matches or on any failure.
     */
    public List<Be_PictureTracking> GetForProject(Integer projectKey, StringBuilder statusBuilder) {
        boolean isOwnTransaction = true;
        boolean isOwnConnection = true;

        List<Be_PictureTracking> results = new ArrayList<Be_PictureTracking>();

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
                isOwnConnection = true;
            } else {
                isOwnConnection = false;
            }

            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                isOwnTransaction = true;
            } else {
                isOwnTransaction = false;
            }

            // SELECT * returns a PictureId column from both tables, but whichever one
            // getColumnIndex picks holds the same value because the join makes them equal.
            Cursor cursor = DbConn
                    .rawQuery("SELECT *"
                                    + " FROM " + TABLE_NAME + " AS gpt"
                                    + " JOIN Picture AS gp"
                                    + " ON gp.PictureId = gpt." + Be_PictureTracking_Data_Access.Column.PictureId.ColumnTitle
                                    + " WHERE gp.ProjectId=?;",
                            new String[]{projectKey.toString()});

            int PictureId = cursor.getColumnIndex(Column.PictureId.ColumnTitle);
            int SyncTime = cursor.getColumnIndex(Column.SyncTime.ColumnTitle);
            int LastUser = cursor.getColumnIndex(Column.LastUser.ColumnTitle);
            int Operation = cursor.getColumnIndex(Column.Operation.ColumnTitle);
            int IsDirty = cursor.getColumnIndex(Column.IsDirty.ColumnTitle);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Be_PictureTracking bo = new Be_PictureTracking();

                if (!cursor.isNull(PictureId))
                    bo.PictureId = cursor.getInt(PictureId);

                if (!cursor.isNull(SyncTime)) {
                    Calendar calendarDate = Calendar.getInstance();
                    calendarDate.setTimeInMillis(cursor.getLong(SyncTime));
                    bo.SyncTime = calendarDate;
                }

                if (!cursor.isNull(LastUser))
                    bo.LastUser = cursor.getString(LastUser);

                if (!cursor.isNull(Operation))
                    bo.Operation = cursor.getString(Operation);

                if (!cursor.isNull(IsDirty))
                    bo.IsDirty = cursor.getInt(IsDirty) > 0;

                results.add(bo);

                cursor.moveToNext();
            }

            cursor.close();

            if (isOwnTransaction) {
                DbConn.setTransactionSuccessful();
            }

        } catch (Exception e) {
            FileLogger.logThrowable(e);
            statusBuilder.append(e.getMessage());

            results = new ArrayList<>();

        } finally {
            if (DbConn != null) {
                if (isOwnTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                if (isOwnConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }

        return results;

    }

    /**
     * Writes bo as a new row. insertOrThrow turns a failure, such as a PictureId already in the
     * table, into an exception, so the method returns false rather than skipping the row silently.
     */
    public boolean Insert(Be_PictureTracking bo, StringBuilder statusBuilder) {
        boolean isOwnTransaction = true;
        boolean isOwnConnection = true;
        boolean returnValue = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
                isOwnConnection = true;
            } else {
                isOwnConnection = false;
            }

            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                isOwnTransaction = true;
            } else {
                isOwnTransaction = false;
            }

            ContentValues values = new ContentValues();

            values.put(Column.PictureId.ColumnTitle, bo.PictureId);

            // SyncTime is written as epoch milliseconds, the form the readers turn back into a
            // Calendar.
            Calendar calendarDate = bo.SyncTime;
            if (calendarDate != null)
                values.put(Column.SyncTime.ColumnTitle, calendarDate.getTimeInMillis());
            else
                values.putNull(Column.SyncTime.ColumnTitle);

            values.put(Column.LastUser.ColumnTitle, bo.LastUser);
            values.put(Column.Operation.ColumnTitle, bo.Operation);
            // The Boolean is bound as 1 or 0, which the readers turn back into true for any value
            // above zero.
            values.put(Column.IsDirty.ColumnTitle, bo.IsDirty);

            DbConn.insertOrThrow(TABLE_NAME, null, values);

            statusBuilder.append("Inserted");

            if (isOwnTransaction) {
                DbConn.setTransactionSuccessful();
            }
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            statusBuilder.append(e.getMessage());
            returnValue = false;

        } finally {
            if (DbConn != null) {
                if (isOwnTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                if (isOwnConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }

        return returnValue;
    }

    /**
     * Gives dataItem a new negative PictureId below every stored key, then inserts it through
     * Insert. dataItem.PictureId is changed before the insert and stays changed if the insert
     * fails.
     */
    public boolean InsertNoKey(Be_PictureTracking dataItem, StringBuilder statusBuilder) {
        // Stays false unless Insert runs and succeeds.
        boolean returnValue = false;

        boolean isOwnTransaction = true;
        boolean isOwnConnection = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
                isOwnConnection = true;
            } else {
                isOwnConnection = false;
            }

            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                isOwnTransaction = true;
            } else {
                isOwnTransaction = false;
            }

            // Get the next key value to insert
            Cursor cursor = DbConn.rawQuery("SELECT min(" + Column.PictureId.ColumnTitle + ") AS MinId FROM " + TABLE_NAME, null);
            int MinId = cursor.getColumnIndex("MinId");

            cursor.moveToFirst();

            // min() over a table yields one row, whose value is NULL when the table is empty. For
            // example, min 5 gives 4, which is not negative and so becomes -2. Min -7 gives -8,
            // min 0 gives -1 (kept because it is not above -1), and an empty table gives -2.
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);

                if (!cursor.isNull(MinId)) {
                    dataItem.PictureId = cursor.getInt(MinId) - 1;
                } else {
                    dataItem.PictureId = -2;
                }

                if (dataItem.PictureId.intValue() > -1) {
                    dataItem.PictureId = -2;
                }
            } else {
                dataItem.PictureId = -2;
            }

            cursor.close();

            // The transaction is marked successful before Insert runs. Insert then finds DbConn
            // open and this transaction active, so it neither opens nor begins anything. Its row
            // commits when this method's finally ends the transaction, and an Insert failure is
            // logged inside Insert, which then returns false.
            if (isOwnTransaction) {
                DbConn.setTransactionSuccessful();
            }

            returnValue = Insert(dataItem, statusBuilder);

        } catch (Exception e) {
            FileLogger.logThrowable(e);
            statusBuilder.append(e.getMessage());

        } finally {
            if (DbConn != null) {
                if (isOwnTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                if (isOwnConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }

        return returnValue;
    }

    /**
     * Rewrites every tracking column except PictureId on the row whose key equals
     * dataItem.PictureId. A null SyncTime, LastUser, Operation or IsDirty clears the stored value,
     * so callers pass a fully loaded object. "Updated" is appended even when no row has that key.
     */
    public boolean Update(Be_PictureTracking dataItem, StringBuilder statusBuilder) {
        boolean isOwnTransaction = true;
        boolean isOwnConnection = true;
        boolean returnValue = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
                isOwnConnection = true;
            } else {
                isOwnConnection = false;
            }

            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                isOwnTransaction = true;
            } else {
                isOwnTransaction = false;
            }

            ContentValues values = new ContentValues();

            Calendar calendarDate = dataItem.SyncTime;
            if (calendarDate != null)
                values.put(Column.SyncTime.ColumnTitle, calendarDate.getTimeInMillis());
            else
                values.putNull(Column.SyncTime.ColumnTitle);

            values.put(Column.LastUser.ColumnTitle, dataItem.LastUser);
            values.put(Column.Operation.ColumnTitle, dataItem.Operation);
            values.put(Column.IsDirty.ColumnTitle, dataItem.IsDirty);

            String whereClause = Column.PictureId.ColumnTitle + "=?";
            // Integer.toString unboxes PictureId, so a null key throws here and the method returns
            // false.
            String[] whereArgs = new String[]{Integer.toString(dataItem.PictureId)};

            DbConn.update(TABLE_NAME, values, whereClause, whereArgs);

            statusBuilder.append("Updated");

            if (isOwnTransaction) {
                DbConn.setTransactionSuccessful();
            }

        } catch (Exception e) {
            FileLogger.logThrowable(e);
            statusBuilder.append(e.getMessage());
            returnValue = false;

        } finally {
            if (DbConn != null) {
                if (isOwnTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                if (isOwnConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }

        return returnValue;
    }
}
