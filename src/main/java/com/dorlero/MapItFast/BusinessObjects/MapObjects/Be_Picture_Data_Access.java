/*
 * Reads and writes picture records in the "Picture" table of the app's "MapItFast_Mobile" SQLite
 * database. The schema string, the Column enum and the sort and filter helper classes feed the
 * insert, update, delete and query methods below. Every data method follows the same pattern:
 * reuse DbConn if it is open, otherwise open the database file itself; begin a transaction only if
 * none is active; do its work; mark success only for a transaction it began; then, in finally, end
 * that transaction and close any connection it opened. Exceptions are caught inside each method,
 * logged through FileLogger, and reported as a false return or an empty or partial list, with the
 * message appended to the caller's StringBuilder where one is passed. InsertNoKey picks a negative
 * id before calling Insert, GetNegatives reads such rows back, and UpdatePrimaryKey can later give
 * a row another id.
 */
package com.dorlero.MapItFast.BusinessObjects.MapObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

public class Be_Picture_Data_Access
{
    /**
     * Uses the caller's database handle. Every method closes only a connection it opened itself,
     * so a handle passed here stays open and remains the caller's to close.
     */
    public Be_Picture_Data_Access(SQLiteDatabase db)
    {
        this.DbConn = db;
    }
    /**
     * Leaves DbConn null, so the first data call opens the database file and closes it again on
     * return. Unless DbConn is assigned, each later call opens and closes the file the same way.
     */
    public Be_Picture_Data_Access()
    {
    }

    /**
     * Lists the thirteen column names in the same order as the Column enum and the CREATE TABLE
     * statement; these three stay in step only if they are edited together.
     */
    public String[] ColumnArray = {"PictureId", "ProjectId", "GeometryTypeId", "FileName", "ServerFile", "FileSize", "ItemDateTime", "Latitude", "Longitude", "Elevation", "Title", "Description", "Creator"};

    //Sql statement
    public static final String TABLE_NAME = "Picture";

    /**
     * Starts with a comma so it can follow the last column definition directly. It reads an enum
     * field, so it is not a compile-time constant and must stay declared above TABLE_CREATE_SQL.
     * Static fields initialize in textual order; if this were moved below, it would still be null
     * when the statement is built, and the text "null" would end up in the SQL.
     */
    private static final String PRIMARY_KEYS =
            ", primary key (" + Be_Picture_Data_Access.Column.PictureId.ColumnTitle + ")";

    /**
     * Produces "CREATE TABLE Picture (PictureId INTEGER,ProjectId INTEGER,GeometryTypeId
     * INTEGER,FileName TEXT, ... ,Creator TEXT, primary key (PictureId));". Column names, their
     * order, their types and the single-column key all come from Column and PRIMARY_KEYS.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
            Column.PictureId.ColumnTitle + " " + Column.PictureId.SqlDataType + "," +
            Column.ProjectId.ColumnTitle + " " + Column.ProjectId.SqlDataType + "," +
            Column.GeometryTypeId.ColumnTitle + " " + Column.GeometryTypeId.SqlDataType + "," +
            Column.FileName.ColumnTitle + " " + Column.FileName.SqlDataType + "," +
            Column.ServerFile.ColumnTitle + " " + Column.ServerFile.SqlDataType + "," +
            Column.FileSize.ColumnTitle + " " + Column.FileSize.SqlDataType + "," +
            Column.ItemDateTime.ColumnTitle + " " + Column.ItemDateTime.SqlDataType + "," +
            Column.Latitude.ColumnTitle + " " + Column.Latitude.SqlDataType + "," +
            Column.Longitude.ColumnTitle + " " + Column.Longitude.SqlDataType + "," +
            Column.Elevation.ColumnTitle + " " + Column.Elevation.SqlDataType + "," +
            Column.Title.ColumnTitle + " " + Column.Title.SqlDataType + "," +
            Column.Description.ColumnTitle + " " + Column.Description.SqlDataType + "," +
            Column.Creator.ColumnTitle + " " + Column.Creator.SqlDataType +
            PRIMARY_KEYS +
            ");";

    //Sql enums
    public enum Column
    {
        /**
         * Each constant's name equals its ColumnTitle, and the methods depend on this. Update,
         * Delete, Get, Search and GetMapObjectIdsForProject build SQL from the constant's
         * toString(), which is its name, while Insert, the readers' index lookups and the schema
         * use the title text. Renaming one without the other would make them refer to different
         * columns.
         */
        PictureId("PictureId", "INTEGER"),
        ProjectId("ProjectId", "INTEGER"),
        GeometryTypeId("GeometryTypeId", "INTEGER"),
        FileName("FileName", "TEXT"),
        ServerFile("ServerFile", "TEXT"),
        FileSize("FileSize", "INTEGER"),
        /**
         * Holds the Calendar as milliseconds since the epoch, taken from getTimeInMillis, or NULL
         * when the object has no time. Search compares this number against DateTime.getMillis()
         * bounds.
         */
        ItemDateTime("ItemDateTime", "INTEGER"),
        /**
         * Latitude, Longitude and Elevation are declared TEXT, yet every reader fetches them with
         * getDouble, which leaves the conversion of the stored value to a number to SQLite.
         */
        Latitude("Latitude", "TEXT"),
        Longitude("Longitude", "TEXT"),
        Elevation("Elevation", "TEXT"),
        Title("Title", "TEXT"),
        Description("Description", "TEXT"),
        Creator("Creator", "TEXT");

        /**
         * Column name used in the schema and as the ContentValues key in Insert and Update.
         */
        public String ColumnTitle;
        /**
         * SQLite type name written after the column name in TABLE_CREATE_SQL.
         */
        public String SqlDataType;

        Column(String title, String sqlDataType)
        {
            this.ColumnTitle = title;
            this.SqlDataType = sqlDataType;
        }
    }

    /**
     * Get writes the constant's name straight after the column in ORDER BY, so "Asc" and "Desc"
     * rely on SQLite reading keywords without regard to case.
     */
    public enum SortDirection
    {
        Asc,
        Desc
    }
    /**
     * Operator text placed between the column name and the ? placeholder in Get's WHERE clause.
     * Get adds no spaces of its own, so the symbolic operators give "ProjectId=?", while Like
     * carries its own spaces to give "Title LIKE ?".
     */
    public enum FilterType
    {
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        /**
         * No wildcards are added: the caller's value must contain % or _ itself, or it matches
         * only the same text (SQLite's LIKE ignores ASCII case).
         */
        Like(" LIKE ");
        
        public String value;
        FilterType(String value)
        {
            this.value = value;
        }
    }

    /**
     * SortObject, SelectionSort, FilterObject and SelectionFilter are inner (non-static) classes.
     * Creating one needs an instance of the outer class, as in access.new SortObject(Column.Title,
     * SortDirection.Asc).
     */
    public class SortObject
    {
        public SortDirection Direction;
        public Column Term;

        public SortObject()
        {
        }

        public SortObject(Column term, SortDirection direction)
        {
            this.Direction = direction;
            this.Term = term;
        }
    }
    /**
     * Entries apply in list order: the first becomes the main ORDER BY key and later ones only
     * break ties. An empty list adds no ORDER BY at all.
     */
    public class SelectionSort
    {
        public List<SortObject> SortList;

        public SelectionSort()
        {
            SortList = new ArrayList<SortObject>();
        }
    }
    /**
     * One WHERE condition. Get turns FilterOnValue into text with toString() and binds it as a
     * parameter, so a null value throws there, and Get returns false.
     */
    public class FilterObject
    {
        public Column FilterOnColumn;
        public Object FilterOnValue;
        public FilterType FilterOnType;

        public FilterObject()
        {

        }
        public FilterObject(Column term, Object value, FilterType type)
        {
            this.FilterOnColumn = term;
            this.FilterOnValue = value;
            this.FilterOnType = type;
        }
    }
    /**
     * All filters are joined with AND. An empty list produces no WHERE clause, so Get returns
     * every row.
     */
    public class SelectionFilter
    {
        public List<FilterObject> Filters;

        public SelectionFilter()
        {
            Filters = new ArrayList<FilterObject>();
        }
    }

    /**
     * Shared by every method, and replaced whenever a method finds it null or closed. After a
     * method that opened it returns, the field still points to the now-closed handle; the next
     * call notices this through isOpen() and reopens the file.
     */
    public SQLiteDatabase DbConn;

    /**
     * Writes every column, including the caller's PictureId, as a new row. insertOrThrow turns a
     * duplicate key or other constraint failure into an exception, which is logged, has its
     * message appended to result, and makes the method return false. If this call began the
     * transaction, ending it without setTransactionSuccessful rolls the row back.
     */
    public boolean Insert(Be_Picture data, StringBuilder result)
    {
        // startedConnection and startedTransaction record what this call opened itself. Only what
        // this call opened is ended or closed in finally; a caller's connection or transaction is
        // left for the caller.
        boolean startedConnection = false;
        boolean startedTransaction = false;
        try
        {
            // Opened read-write because the method writes; a connection supplied by the caller is
            // used as it is.
            if (DbConn == null || !DbConn.isOpen())
            {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                startedConnection = true;
            }

            // When the caller already has a transaction open, the insert joins it, and the
            // caller's own endTransaction decides whether it is kept.
            if (!DbConn.inTransaction())
            {
                DbConn.beginTransaction();
                startedTransaction = true;
            }

            // Keys come from ColumnTitle, so the names match the schema exactly. PictureId is
            // included, so the caller, not SQLite, chooses the key.
            ContentValues values = new ContentValues();

            values.put(Column.PictureId.ColumnTitle, data.PictureId);
            values.put(Column.ProjectId.ColumnTitle, data.ProjectId);
            values.put(Column.GeometryTypeId.ColumnTitle, data.GeometryTypeId);
            values.put(Column.FileName.ColumnTitle, data.FileName);
            values.put(Column.ServerFile.ColumnTitle, data.ServerFile);
            values.put(Column.FileSize.ColumnTitle, data.FileSize);
            // A null Calendar is stored as SQL NULL; readers skip NULL columns, so ItemDateTime
            // stays unset on the objects they fill.
            if (data.ItemDateTime != null)
            {
                values.put(Column.ItemDateTime.ColumnTitle, data.ItemDateTime.getTimeInMillis());
            }
            else
            {
                values.putNull(Column.ItemDateTime.ColumnTitle);
            }
            values.put(Column.Latitude.ColumnTitle, data.Latitude);
            values.put(Column.Longitude.ColumnTitle, data.Longitude);
            values.put(Column.Elevation.ColumnTitle, data.Elevation);
            values.put(Column.Title.ColumnTitle, data.Title);
            values.put(Column.Description.ColumnTitle, data.Description);
            values.put(Column.Creator.ColumnTitle, data.Creator);

            DbConn.insertOrThrow(TABLE_NAME, null, values);

            // result is only appended to, never cleared, so a builder reused across calls collects
            // text such as "InsertedUpdated".
            result.append("Inserted");

            // Only the transaction's owner marks success; marking a caller's transaction here
            // would decide its outcome on the caller's behalf.
            if (startedTransaction)
            {
                DbConn.setTransactionSuccessful();
            }
            return true;
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
            return false;
        }
        finally
        {
            // Runs after success and failure alike. endTransaction rolls back a transaction this
            // call began but never marked successful, and a connection this call opened is closed,
            // so no handle stays open after an exception.
            if (DbConn != null)
            {
                if (startedTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (startedConnection && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }
    /**
     * Gives the row an id one below the smallest stored PictureId, then inserts it through Insert.
     * For example, a smallest id of -5 gives -6; a smallest id of 12 gives 11, which is not below
     * -1 and is replaced by -2. An empty table gives -2, and a smallest id of 0 gives -1, which
     * passes the check unchanged.
     */
    public boolean InsertNoKey(Be_Picture data, StringBuilder result)
    {
        boolean startedConnection = false;
        boolean startedTransaction = false;
        try
        {
            if (DbConn == null || !DbConn.isOpen())
            {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                startedConnection = true;
            }

            if (!DbConn.inTransaction())
            {
                DbConn.beginTransaction();
                startedTransaction = true;
            }

            // An aggregate query without GROUP BY returns exactly one row even when the table is
            // empty, with NULL as its value. The isNull branch, not the getCount() else branch, is
            // therefore what handles an empty table.
            String sql = "SELECT min(PictureId) AS MinId FROM " + TABLE_NAME;
            Cursor cursor = DbConn.rawQuery(sql, null);

            //Set column indexes
            int MinIdIndex = cursor.getColumnIndex("MinId");

            cursor.moveToFirst();
            if (cursor.getCount() > 0)
            {
                cursor.moveToPosition(0);

                //Attach data values
                if (!cursor.isNull(MinIdIndex))
                {
                    data.PictureId = cursor.getInt(MinIdIndex) - 1;
                }
                else
                {
                    data.PictureId = -2;
                }

                // Any result of 0 or more means no negative ids exist yet, so the sequence
                // restarts at -2.
                if (data.PictureId > -1)
                {
                    data.PictureId = -2;
                }
            }
            else
            {
                data.PictureId = -2;
            }
            cursor.close();

            // Success is marked before Insert runs. Insert then finds DbConn open and inside a
            // transaction, so it neither opens, begins, ends nor closes anything; this method's
            // finally ends the transaction holding both the id lookup and the insert.
            if (startedTransaction)
            {
                DbConn.setTransactionSuccessful();
            }

            // Insert catches its own failures and returns false with a message in result, so this
            // method's catch sees only errors from the id lookup.
            return Insert(data, result);
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
            return false;
        }
        finally
        {
            if (DbConn != null)
            {
                if (startedTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (startedConnection && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }

    /**
     * Overwrites every column except PictureId in the row whose PictureId equals data.PictureId;
     * the key is matched, never changed. The count of changed rows returned by update() is not
     * read, so true and "Updated" come back even when no row has that id.
     */
    public boolean Update(Be_Picture data, StringBuilder result)
    {
        boolean startedConnection = false;
        boolean startedTransaction = false;
        try
        {
            if (DbConn == null || !DbConn.isOpen())
            {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                startedConnection = true;
            }

            if (!DbConn.inTransaction())
            {
                DbConn.beginTransaction();
                startedTransaction = true;
            }

            // Same fields as Insert minus PictureId, so every non-key column is replaced, with
            // ItemDateTime set to NULL when the object has no time.
            ContentValues values = new ContentValues();

            values.put(Column.ProjectId.ColumnTitle, data.ProjectId);
            values.put(Column.GeometryTypeId.ColumnTitle, data.GeometryTypeId);
            values.put(Column.FileName.ColumnTitle, data.FileName);
            values.put(Column.ServerFile.ColumnTitle, data.ServerFile);
            values.put(Column.FileSize.ColumnTitle, data.FileSize);
            if (data.ItemDateTime != null)
            {
                values.put(Column.ItemDateTime.ColumnTitle, data.ItemDateTime.getTimeInMillis());
            }
            else
            {
                values.putNull(Column.ItemDateTime.ColumnTitle);
            }
            values.put(Column.Latitude.ColumnTitle, data.Latitude);
            values.put(Column.Longitude.ColumnTitle, data.Longitude);
            values.put(Column.Elevation.ColumnTitle, data.Elevation);
            values.put(Column.Title.ColumnTitle, data.Title);
            values.put(Column.Description.ColumnTitle, data.Description);
            values.put(Column.Creator.ColumnTitle, data.Creator);

            // Column.PictureId here is the enum's name, giving the clause "PictureId=?" with the
            // id bound as text. The column's INTEGER affinity makes SQLite compare that text as a
            // number. A null data.PictureId fails while being unboxed for Integer.toString and
            // ends in the catch.
            DbConn.update(TABLE_NAME, values, Column.PictureId + "=?", new String[]{Integer.toString(data.PictureId)});

            result.append("Updated");

            if (startedTransaction)
            {
                DbConn.setTransactionSuccessful();
            }
            return true;
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
            return false;
        }
        finally
        {
            if (DbConn != null)
            {
                if (startedTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (startedConnection && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }
    /**
     * Rewrites only PictureId, for example from -6 to 42, in the row that has OldPrimaryKey. If
     * another row already uses NewPrimaryKey, the primary key is violated, update() throws, and
     * the method returns false with the message in result. A null OldPrimaryKey fails on
     * toString() the same way. As in Update, a missing old id still returns true.
     */
    public boolean UpdatePrimaryKey(Integer OldPrimaryKey, Integer NewPrimaryKey, StringBuilder result)
    {
        boolean startedConnection = false;
        boolean startedTransaction = false;
        try
        {
            if (DbConn == null || !DbConn.isOpen())
            {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                startedConnection = true;
            }

            if (!DbConn.inTransaction())
            {
                DbConn.beginTransaction();
                startedTransaction = true;
            }

            ContentValues values = new ContentValues();

            values.put(Column.PictureId.ColumnTitle, NewPrimaryKey);

            DbConn.update(TABLE_NAME, values, Column.PictureId + "=?", new String[]{OldPrimaryKey.toString()});

            result.append("Updated");

            if (startedTransaction)
            {
                DbConn.setTransactionSuccessful();
            }
            return true;
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
            return false;
        }
        finally
        {
            if (DbConn != null)
            {
                if (startedTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (startedConnection && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }
    /**
     * Removes the row whose PictureId equals data.PictureId; no other field of data is read. The
     * number of removed rows is not checked, so a missing id still yields true and "Deleted".
     */
    public boolean Delete(Be_Picture data, StringBuilder result)
    {
        boolean startedConnection = false;
        boolean startedTransaction = false;
        try
        {
            if (DbConn == null || !DbConn.isOpen())
            {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                startedConnection = true;
            }

            if (!DbConn.inTransaction())
            {
                DbConn.beginTransaction();
                startedTransaction = true;
            }

            DbConn.delete(TABLE_NAME, Column.PictureId + "=?", new String[]{(data.PictureId == null ? null : data.PictureId.toString())});

            result.append("Deleted");

            if (startedTransaction)
            {
                DbConn.setTransactionSuccessful();
            }
            return true;
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
            return false;
        }
        finally
        {
            if (DbConn != null)
            {
                if (startedTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (startedConnection && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }

    /**
     * Appends one new Be_Picture to output for each row that matches all filters, in the requested
     * order; entries already in the list are kept. For example, filters ProjectId EqualTo 7 and
     * Title Like "%barn%" with sort ItemDateTime Desc give WHERE "ProjectId=? AND Title LIKE ?",
     * args ["7", "%barn%"] and ORDER BY "ItemDateTime Desc". A null or empty sort or filter leaves
     * that clause out.
     */
    public boolean Get(SelectionSort sort, SelectionFilter filter, List<Be_Picture> output, StringBuilder result)
    {
        boolean startedTransaction = false;
        boolean startedConnection = false;
        try
        {
            if (DbConn == null || !DbConn.isOpen())
            {
                // The query methods open the file read-only when they have to open it themselves;
                // a caller's read-write connection is used unchanged.
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                startedConnection = true;
            }
            // Read methods also begin a transaction of their own when none is active, and mark it
            // successful. Nothing is written, so committing it changes no data.
            if (!DbConn.inTransaction())
            {
                DbConn.beginTransaction();
                startedTransaction = true;
            }

            StringBuilder where = null;
            List<String> whereArgs = new ArrayList<>();
            if (filter != null)
            {
                for (FilterObject term : filter.Filters)
                {
                    // The first term starts the clause and each later term is prefixed with " AND
                    // "; there is no way to express OR through SelectionFilter.
                    if (where == null)
                    {
                        where = new StringBuilder(String.format("%s%s?", term.FilterOnColumn.toString(), term.FilterOnType.value));
                    }
                    else
                    {
                        where.append(String.format(" AND %s%s?", term.FilterOnColumn.toString(), term.FilterOnType.value));
                    }
                    // Values go into whereArgs rather than into the SQL text, and are bound as
                    // strings in the same order as the ? marks.
                    whereArgs.add(term.FilterOnValue.toString());
                }
            }
            StringBuilder orderBy = null;
            if (sort != null)
            {
                for (SortObject term : sort.SortList)
                {
                    if (orderBy == null)
                    {
                        orderBy = new StringBuilder(String.format("%s %s", term.Term.toString(), term.Direction.toString()));
                    }
                    else
                    {
                        orderBy.append(String.format(", %s %s", term.Term.toString(), term.Direction.toString()));
                    }
                }
            }

            // A null column array selects all columns. An empty whereArgs array is accepted when
            // where is null.
            Cursor cursor = DbConn.query(TABLE_NAME, null, where == null ? null : where.toString(), whereArgs.toArray(new String[whereArgs.size()]), null, null, orderBy == null ? null : orderBy.toString());

            //Set column indexes
            int PictureIdIndex = cursor.getColumnIndex("PictureId");
            int ProjectIdIndex = cursor.getColumnIndex("ProjectId");
            int GeometryTypeIdIndex = cursor.getColumnIndex("GeometryTypeId");
            int FileNameIndex = cursor.getColumnIndex("FileName");
            int ServerFileIndex = cursor.getColumnIndex("ServerFile");
            int FileSizeIndex = cursor.getColumnIndex("FileSize");
            int ItemDateTimeIndex = cursor.getColumnIndex("ItemDateTime");
            int LatitudeIndex = cursor.getColumnIndex("Latitude");
            int LongitudeIndex = cursor.getColumnIndex("Longitude");
            int ElevationIndex = cursor.getColumnIndex("Elevation");
            int TitleIndex = cursor.getColumnIndex("Title");
            int DescriptionIndex = cursor.getColumnIndex("Description");
            int CreatorIndex = cursor.getColumnIndex("Creator");

            // Column indexes are looked up by name once, before the loop. On an empty result,
            // moveToFirst leaves the cursor after the last row, so the loop body never runs and
            // output is unchanged.
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                Be_Picture data = new Be_Picture();

                //Attach data values
                if (!cursor.isNull(PictureIdIndex))
                {
                    // Each field is set only when its column is not NULL, so a NULL column leaves
                    // the value a new Be_Picture starts with.
                    data.PictureId = cursor.getInt(PictureIdIndex);
                }
                if (!cursor.isNull(ProjectIdIndex))
                {
                    data.ProjectId = cursor.getInt(ProjectIdIndex);
                }
                if (!cursor.isNull(GeometryTypeIdIndex))
                {
                    data.GeometryTypeId = cursor.getInt(GeometryTypeIdIndex);
                }
                if (!cursor.isNull(FileNameIndex))
                {
                    data.FileName = cursor.getString(FileNameIndex);
                }
                if (!cursor.isNull(ServerFileIndex))
                {
                    data.ServerFile = cursor.getString(ServerFileIndex);
                }
                if (!cursor.isNull(FileSizeIndex))
                {
                    data.FileSize = cursor.getInt(FileSizeIndex);
                }
                if (!cursor.isNull(ItemDateTimeIndex))
                {
                    // The stored milliseconds become a Calendar in the device's default time zone
                    // and locale; the instant is the same one Insert or Update wrote.
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(cursor.getLong(ItemDateTimeIndex));
                    data.ItemDateTime = c;
                }
                if (!cursor.isNull(LatitudeIndex))
                {
                    data.Latitude = cursor.getDouble(LatitudeIndex);
                }
                if (!cursor.isNull(LongitudeIndex))
                {
                    data.Longitude = cursor.getDouble(LongitudeIndex);
                }
                if (!cursor.isNull(ElevationIndex))
                {
                    data.Elevation = cursor.getDouble(ElevationIndex);
                }
                if (!cursor.isNull(TitleIndex))
                {
                    data.Title = cursor.getString(TitleIndex);
                }
                if (!cursor.isNull(DescriptionIndex))
                {
                    data.Description = cursor.getString(DescriptionIndex);
                }
                if (!cursor.isNull(CreatorIndex))
                {
                    data.Creator = cursor.getString(CreatorIndex);
                }

                //Add to list
                output.add(data);

                cursor.moveToNext();
            }
            cursor.close();
            if (startedTransaction)
            {
                DbConn.setTransactionSuccessful();
            }
            return true;
        }
        catch (Exception e)
        {
            // A failure part way through the loop returns false, but rows added to output before
            // it stay in the list.
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
            return false;
        }
        finally
        {
            if (DbConn != null)
            {
                if (startedTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (startedConnection && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }
    /**
     * Copies the row whose PictureId equals the key into the caller's existing output object. When
     * no row matches, output is left untouched and true is still returned, so the return value
     * alone does not show whether a row was found. NULL columns likewise leave output's current
     * field values in place rather than clearing them.
     */
    public boolean GetForKey(Integer PrimaryKey_PictureId, Be_Picture output, StringBuilder result)
    {
        boolean startedTransaction = false;
        boolean startedConnection = false;
        try
        {
            if (DbConn == null || !DbConn.isOpen())
            {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                startedConnection = true;
            }
            if (!DbConn.inTransaction())
            {
                DbConn.beginTransaction();
                startedTransaction = true;
            }

            // The key is written into the SQL as a quoted literal, e.g. " PictureId = '-6'". The
            // column's INTEGER affinity converts the text to a number, so it matches the stored
            // integer. A null key throws on toString() and is handled as a failure below.
            String where = " " + Column.PictureId + " = '" + PrimaryKey_PictureId.toString() + "'";

            Cursor cursor = DbConn.query(TABLE_NAME, null, where, null, null, null, null);

            //Set column indexes
            int PictureIdIndex = cursor.getColumnIndex("PictureId");
            int ProjectIdIndex = cursor.getColumnIndex("ProjectId");
            int GeometryTypeIdIndex = cursor.getColumnIndex("GeometryTypeId");
            int FileNameIndex = cursor.getColumnIndex("FileName");
            int ServerFileIndex = cursor.getColumnIndex("ServerFile");
            int FileSizeIndex = cursor.getColumnIndex("FileSize");
            int ItemDateTimeIndex = cursor.getColumnIndex("ItemDateTime");
            int LatitudeIndex = cursor.getColumnIndex("Latitude");
            int LongitudeIndex = cursor.getColumnIndex("Longitude");
            int ElevationIndex = cursor.getColumnIndex("Elevation");
            int TitleIndex = cursor.getColumnIndex("Title");
            int DescriptionIndex = cursor.getColumnIndex("Description");
            int CreatorIndex = cursor.getColumnIndex("Creator");

            cursor.moveToFirst();
            // The primary key allows at most one matching row, so only position 0 is read.
            if (cursor.getCount() > 0)
            {
                //Get cursor from first position
                cursor.moveToPosition(0);

                //Attach data values
                if (!cursor.isNull(PictureIdIndex))
                {
                    output.PictureId = cursor.getInt(PictureIdIndex);
                }
                if (!cursor.isNull(ProjectIdIndex))
                {
                    output.ProjectId = cursor.getInt(ProjectIdIndex);
                }
                if (!cursor.isNull(GeometryTypeIdIndex))
                {
                    output.GeometryTypeId = cursor.getInt(GeometryTypeIdIndex);
                }
                if (!cursor.isNull(FileNameIndex))
                {
                    output.FileName = cursor.getString(FileNameIndex);
                }
                if (!cursor.isNull(ServerFileIndex))
                {
                    output.ServerFile = cursor.getString(ServerFileIndex);
                }
                if (!cursor.isNull(FileSizeIndex))
                {
                    output.FileSize = cursor.getInt(FileSizeIndex);
                }
                if (!cursor.isNull(ItemDateTimeIndex))
                {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(cursor.getLong(ItemDateTimeIndex));
                    output.ItemDateTime = c;
                }
                if (!cursor.isNull(LatitudeIndex))
                {
                    output.Latitude = cursor.getDouble(LatitudeIndex);
                }
                if (!cursor.isNull(LongitudeIndex))
                {
                    output.Longitude = cursor.getDouble(LongitudeIndex);
                }
                if (!cursor.isNull(ElevationIndex))
                {
                    output.Elevation = cursor.getDouble(ElevationIndex);
                }
                if (!cursor.isNull(TitleIndex))
                {
                    output.Title = cursor.getString(TitleIndex);
                }
                if (!cursor.isNull(DescriptionIndex))
                {
                    output.Description = cursor.getString(DescriptionIndex);
                }
                if (!cursor.isNull(CreatorIndex))
                {
                    output.Creator = cursor.getString(CreatorIndex);
                }
            }
            cursor.close();
            if (startedTransaction)
            {
                DbConn.setTransactionSuccessful();
            }
            return true;
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
            return false;
        }
        finally
        {
            if (DbConn != null)
            {
                if (startedTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (startedConnection && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }

    /**
     * Returns the PictureId of every row in the given project, in whatever order SQLite yields
     * them. The list is returned on failure too: empty if the query failed, or holding the ids
     * read before the error. The only failure signal is the text appended to result.
     */
    public List<Integer> GetMapObjectIdsForProject(Integer ProjectId, StringBuilder result)
    {
        boolean startedTransaction = false;
        boolean startedConnection = false;
        List<Integer> output = new ArrayList<>();
        try
        {
            if (DbConn == null || !DbConn.isOpen())
            {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                startedConnection = true;
            }
            if (!DbConn.inTransaction())
            {
                DbConn.beginTransaction();
                startedTransaction = true;
            }

            // Produces "ProjectId='7'" for project 7; the quoted number is compared numerically
            // through the column's INTEGER affinity. A null ProjectId throws here and leads to the
            // catch, which returns the still-empty list.
            String where = String.format("ProjectId='%s'", ProjectId.toString());

            // Fetches only the PictureId column, named through the enum's toString().
            Cursor cursor = DbConn.query(TABLE_NAME, new String[]{Column.PictureId.toString()}, where, null, null, null, null);

            //Set column indexes
            int PictureIdIndex = cursor.getColumnIndex(Column.PictureId.toString());

            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
                if (!cursor.isNull(PictureIdIndex))
                {
                    output.add(cursor.getInt(PictureIdIndex));
                }

                cursor.moveToNext();
            }
            cursor.close();
            if (startedTransaction)
            {
                DbConn.setTransactionSuccessful();
            }
            return output;
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
            return output;
        }
        finally
        {
            if (DbConn != null)
            {
                if (startedTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (startedConnection && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }

    /**
     * Appends to output the pictures of one project, optionally limited to an inclusive time range
     * and to rows whose Title or Description contain words from searchString. Unlike the other
     * methods it takes no result builder, so a failure is only logged and reported as false.
     */
    public boolean Search(int ProjectId, String searchString, boolean searchAll, DateTime startDate, DateTime endDate, List<Be_Picture> output)
    {
        boolean startedConnection = false;
        boolean startedTransaction = false;
        try
        {
            if (DbConn == null || !DbConn.isOpen())
            {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                startedConnection = true;
            }

            if (!DbConn.inTransaction())
            {
                DbConn.beginTransaction();
                startedTransaction = true;
            }

            // The int project id is concatenated into a quoted literal, e.g. "ProjectId = '7'".
            String where = "ProjectId = '" + ProjectId + "'";
            // The range applies only when both dates are given; either one alone is ignored.
            // Joda's getMillis() returns epoch milliseconds, the same unit Insert stores, so
            // bounds of 1000 and 2000 add " AND ItemDateTime >= '1000' AND ItemDateTime <=
            // '2000'". Rows with NULL time fail both comparisons and drop out.
            if (startDate != null && endDate != null)
            {
                where += String.format(" AND %s >= '%d' AND %s <= '%d'", Be_Picture_Data_Access.Column.ItemDateTime.toString(), startDate.getMillis(), Be_Picture_Data_Access.Column.ItemDateTime.toString(), endDate.getMillis());
            }

            List<String> whereArgs = new ArrayList<>();
            // The string is split on single spaces, and each part is looked for in both
            // Description and Title. With searchAll true the parts are joined by OR, so any one
            // part is enough; with false they are joined by AND, so every part must match. For
            // example, "red barn" with searchAll false gives "(Description like ? OR Title like ?)
            // AND (Description like ? OR Title like ?)".
            if (searchString != null)
            {
                where += " AND (";
                // An empty searchString, or two spaces in a row, produces an empty part whose
                // pattern "%%" matches any non-NULL Description or Title.
                String[] parts = searchString.split(" ");
                String searchWhereStr = "";
                for (String part : parts)
                {
                    if (searchWhereStr.length() > 0)
                    {
                        if (searchAll)
                        {
                            searchWhereStr += " OR ";
                        }
                        else
                        {
                            searchWhereStr += " AND ";
                        }
                    }
                    searchWhereStr += "(" + Be_Picture_Data_Access.Column.Description + " like ? OR " + Be_Picture_Data_Access.Column.Title + " like ?" + ")";

                    // Two identical args are added per part because each part's clause has two ?
                    // marks, one per column, and args must follow the order of the marks: "%red%",
                    // "%red%", "%barn%", "%barn%".
                    whereArgs.add("%" + part + "%");
                    whereArgs.add("%" + part + "%");
                }
                where += searchWhereStr + ")";
            }

            Cursor cursor = DbConn.query(TABLE_NAME, null, where, whereArgs.toArray(new String[whereArgs.size()]), null, null, null);

            //Set column indexes
            int PictureIdIndex = cursor.getColumnIndex("PictureId");
            int ProjectIdIndex = cursor.getColumnIndex("ProjectId");
            int GeometryTypeIdIndex = cursor.getColumnIndex("GeometryTypeId");
            int FileNameIndex = cursor.getColumnIndex("FileName");
            int ServerFileIndex = cursor.getColumnIndex("ServerFile");
            int FileSizeIndex = cursor.getColumnIndex("FileSize");
            int ItemDateTimeIndex = cursor.getColumnIndex("ItemDateTime");
            int LatitudeIndex = cursor.getColumnIndex("Latitude");
            int LongitudeIndex = cursor.getColumnIndex("Longitude");
            int ElevationIndex = cursor.getColumnIndex("Elevation");
            int TitleIndex = cursor.getColumnIndex("Title");
            int DescriptionIndex = cursor.getColumnIndex("Description");
            int CreatorIndex = cursor.getColumnIndex("Creator");

            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
                Be_Picture data = new Be_Picture();

                //Attach data values
                if (!cursor.isNull(PictureIdIndex))
                {
                    data.PictureId = cursor.getInt(PictureIdIndex);
                }
                if (!cursor.isNull(ProjectIdIndex))
                {
                    data.ProjectId = cursor.getInt(ProjectIdIndex);
                }
                if (!cursor.isNull(GeometryTypeIdIndex))
                {
                    data.GeometryTypeId = cursor.getInt(GeometryTypeIdIndex);
                }
                if (!cursor.isNull(FileNameIndex))
                {
                    data.FileName = cursor.getString(FileNameIndex);
                }
                if (!cursor.isNull(ServerFileIndex))
                {
                    data.ServerFile = cursor.getString(ServerFileIndex);
                }
                if (!cursor.isNull(FileSizeIndex))
                {
                    data.FileSize = cursor.getInt(FileSizeIndex);
                }
                if (!cursor.isNull(ItemDateTimeIndex))
                {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(cursor.getLong(ItemDateTimeIndex));
                    data.ItemDateTime = c;
                }
                if (!cursor.isNull(LatitudeIndex))
                {
                    data.Latitude = cursor.getDouble(LatitudeIndex);
                }
                if (!cursor.isNull(LongitudeIndex))
                {
                    data.Longitude = cursor.getDouble(LongitudeIndex);
                }
                if (!cursor.isNull(ElevationIndex))
                {
                    data.Elevation = cursor.getDouble(ElevationIndex);
                }
                if (!cursor.isNull(TitleIndex))
                {
                    data.Title = cursor.getString(TitleIndex);
                }
                if (!cursor.isNull(DescriptionIndex))
                {
                    data.Description = cursor.getString(DescriptionIndex);
                }
                if (!cursor.isNull(CreatorIndex))
                {
                    data.Creator = cursor.getString(CreatorIndex);
                }

                //Add to list
                output.add(data);

                cursor.moveToNext();
            }
            cursor.close();
            if (startedTransaction)
            {
                DbConn.setTransactionSuccessful();
            }

            return true;
        }
        catch (Exception e)
        {
            // No message reaches the caller, and output may already hold rows added before the
            // failure.
            FileLogger.logThrowable(e);
            return false;
        }
        finally
        {
            if (DbConn != null)
            {
                if (startedTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (startedConnection && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }
    /**
     * Returns every row whose PictureId is below zero, such as rows that got their id from
     * InsertNoKey and have not since been given another. A new list is built on each call. On
     * failure an empty list is returned, which looks the same as having no such rows.
     */
    public List<Be_Picture> GetNegatives()
    {
        boolean startedTransaction = false;
        boolean startedConnection = false;
        try
        {
            List<Be_Picture> output = new ArrayList<>();

            if (DbConn == null || !DbConn.isOpen())
            {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                startedConnection = true;
            }

            if (!DbConn.inTransaction())
            {
                DbConn.beginTransaction();
                startedTransaction = true;
            }

            // The quoted '0' is compared numerically because of the column's INTEGER affinity, so
            // -1 and -6 match while 0 and above do not.
            Cursor cursor = DbConn.query(TABLE_NAME, null, "PictureId < '0'", null, null, null, null);


            int PictureIdIndex = cursor.getColumnIndex("PictureId");
            int ProjectIdIndex = cursor.getColumnIndex("ProjectId");
            int GeometryTypeIdIndex = cursor.getColumnIndex("GeometryTypeId");
            int FileNameIndex = cursor.getColumnIndex("FileName");
            int ServerFileIndex = cursor.getColumnIndex("ServerFile");
            int FileSizeIndex = cursor.getColumnIndex("FileSize");
            int ItemDateTimeIndex = cursor.getColumnIndex("ItemDateTime");
            int LatitudeIndex = cursor.getColumnIndex("Latitude");
            int LongitudeIndex = cursor.getColumnIndex("Longitude");
            int ElevationIndex = cursor.getColumnIndex("Elevation");
            int TitleIndex = cursor.getColumnIndex("Title");
            int DescriptionIndex = cursor.getColumnIndex("Description");
            int CreatorIndex = cursor.getColumnIndex("Creator");

            // An empty result skips the loop, as in Get, and the new list is returned empty.
            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
                Be_Picture data = new Be_Picture();

                //Attach data values
                if (!cursor.isNull(PictureIdIndex))
                {
                    data.PictureId = cursor.getInt(PictureIdIndex);
                }
                if (!cursor.isNull(ProjectIdIndex))
                {
                    data.ProjectId = cursor.getInt(ProjectIdIndex);
                }
                if (!cursor.isNull(GeometryTypeIdIndex))
                {
                    data.GeometryTypeId = cursor.getInt(GeometryTypeIdIndex);
                }
                if (!cursor.isNull(FileNameIndex))
                {
                    data.FileName = cursor.getString(FileNameIndex);
                }
                if (!cursor.isNull(ServerFileIndex))
                {
                    data.ServerFile = cursor.getString(ServerFileIndex);
                }
                if (!cursor.isNull(FileSizeIndex))
                {
                    data.FileSize = cursor.getInt(FileSizeIndex);
                }
                if (!cursor.isNull(ItemDateTimeIndex))
                {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(cursor.getLong(ItemDateTimeIndex));
                    data.ItemDateTime = c;
                }
                if (!cursor.isNull(LatitudeIndex))
                {
                    data.Latitude = cursor.getDouble(LatitudeIndex);
                }
                if (!cursor.isNull(LongitudeIndex))
                {
                    data.Longitude = cursor.getDouble(LongitudeIndex);
                }
                if (!cursor.isNull(ElevationIndex))
                {
                    data.Elevation = cursor.getDouble(ElevationIndex);
                }
                if (!cursor.isNull(TitleIndex))
                {
                    data.Title = cursor.getString(TitleIndex);
                }
                if (!cursor.isNull(DescriptionIndex))
                {
                    data.Description = cursor.getString(DescriptionIndex);
                }
                if (!cursor.isNull(CreatorIndex))
                {
                    data.Creator = cursor.getString(CreatorIndex);
                }

                //Add to list
                output.add(data);

                cursor.moveToNext();
            }
            cursor.close();
            if (startedTransaction)
            {
                DbConn.setTransactionSuccessful();
            }
            return output;
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            return new ArrayList<>();
        }
        finally
        {
            if (DbConn != null)
            {
                if (startedTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (startedConnection && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }
}
