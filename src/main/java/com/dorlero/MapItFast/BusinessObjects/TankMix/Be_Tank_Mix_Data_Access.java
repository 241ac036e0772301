/*
 * Stores and reads tank mix records in the BeTankMix table of the MapItFast_Mobile SQLite
 * database, copying each row to and from a Be_Tank_Mix object. Every data method uses the same
 * frame. It reuses DbConn if that is open, and otherwise opens the database file itself (read-only
 * for Get and GetForKey, read-write for the writes) and closes it again in finally. It begins a
 * transaction only if none is active, marks it successful when the work succeeds, and ends it in
 * finally. Each method returns a boolean and appends error text, or for writes a status word, to
 * the caller's StringBuilder. Get builds its where and order-by clauses from the Column,
 * FilterType and SortDirection enums, and InsertNewKey picks a negative key before handing the row
 * to Insert on the same connection.
 */
package com.dorlero.MapItFast.BusinessObjects.TankMix;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

public class Be_Tank_Mix_Data_Access
{
    public static final String TABLE_NAME = "BeTankMix";
    public String[] ColumnArray = {"TankMixId", "TankMixDescription", "TankMixNumber", "CalModeGallon", "Color"};
    private static final String PRIMARY_KEYS = ", primary key ("
            + Column.TankMixId.ColumnTitle + ")";
    /**
     * Yields "CREATE TABLE BeTankMix (TankMixId INTEGER,ServerId INTEGER,TankMixNumber
     * INTEGER,CalModeGallon INTEGER,Color TEXT,TankMixDescription TEXT, primary key
     * (TankMixId));", so TankMixId is the only key and a second row with the same id is rejected.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + Column.TankMixId.ColumnTitle + " " + Column.TankMixId.SqlDataType + ","
            + Column.ServerId.ColumnTitle + " " + Column.ServerId.SqlDataType + ","
            + Column.TankMixNumber.ColumnTitle + " " + Column.TankMixNumber.SqlDataType + ","
            + Column.CalModeGallon.ColumnTitle + " " + Column.CalModeGallon.SqlDataType + ","
            + Column.Color.ColumnTitle + " " + Column.Color.SqlDataType + ","
            + Column.TankMixDescription.ColumnTitle + " " + Column.TankMixDescription.SqlDataType
            + PRIMARY_KEYS + ");";

    /**
     * The data methods name columns with toString(), which is the constant's name, not
     * ColumnTitle. For every constant the two strings match, so renaming a constant without its
     * title, or the reverse, would make the SQL and the table disagree.
     */
    public enum Column
    {
        TankMixId("TankMixId", "INTEGER"),
        ServerId("ServerId", "INTEGER"),
        TankMixDescription("TankMixDescription", "TEXT"),
        TankMixNumber("TankMixNumber", "INTEGER"),
        CalModeGallon("CalModeGallon", "INTEGER"),
        Color("Color", "TEXT");

        public String ColumnTitle;
        public String SqlDataType;

        Column(String columnTitle, String sqlDataType) {
            ColumnTitle = columnTitle;
            SqlDataType = sqlDataType;
        }
    }

    /**
     * Each value is placed between the column name and a "?" with no added spaces, so only Like
     * carries its own padding. For example, Like on Color gives "Color LIKE ?" and EqualTo on
     * TankMixNumber gives "TankMixNumber=?".
     */
    public enum FilterType
    {
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        Like(" LIKE ");

        public String value;

        FilterType(String valueToSet) {
            value = valueToSet;
        }
    }

    /**
     * The constant names "Asc" and "Desc" go straight into the order-by text, which SQLite accepts
     * because its keywords are case-insensitive.
     */
    public enum SortDirection { Asc, Desc }

    /**
     * This is the one connection that all methods share. A method that finds it null or closed
     * opens a new one, stores it here and closes it before returning. A connection passed to the
     * constructor stays open across calls, and its transaction is left to the caller.
     */
    public SQLiteDatabase DbConn;

    public Be_Tank_Mix_Data_Access(SQLiteDatabase dbConn){ DbConn = dbConn; }

    // filter object class
    public class FilterObject
    {
        public FilterObject() {}

        // Constructor.
        public FilterObject(Be_Tank_Mix_Data_Access.Column filterOnColumnIn, Object filterOnValueIn, FilterType filterOnTypeIn)
        {
            FilterOnColumn = filterOnColumnIn;
            FilterOnValue = filterOnValueIn;
            FilterOnType = filterOnTypeIn;
        }

        public Be_Tank_Mix_Data_Access.Column FilterOnColumn;
        public Object FilterOnValue;
        public FilterType FilterOnType;
    };

    /**
     * This is one order-by term. Get uses the terms in list order, so the first term is the
     * primary sort key.
     */
    public class SortObject
    {
        public SortObject()
        {
        }

        // Constructor.
        public SortObject(Column termIn, SortDirection directionIn)
        {
            Direction = directionIn;
            Term = termIn;
        }

        public SortDirection Direction;
        public Column Term;
    }

    public class SelectionFilter
    {
        // Filters used to construct a where clause for the select statement if specified.
        public List<FilterObject> Filters = new ArrayList<>();
    }

    public class SelectionSort
    {
        // sort statement list used to construct the order by clause for the select statement if specified.
        public List<SortObject> SortList = new ArrayList<>();
    }

    /**
     * Fills dataToReturn with the matching rows. The list is added to, not cleared, so entries
     * already in it stay. Passing null for either selection object leaves out the where or
     * order-by clause, and an empty filter list has the same effect.
     */
    public boolean Get(Be_Tank_Mix_Data_Access.SelectionSort selectionSort, Be_Tank_Mix_Data_Access.SelectionFilter selectionFilter, List<Be_Tank_Mix> dataToReturn, StringBuilder responseMessage) {
        boolean returnValue = false;
        // CreateTxn records whether this call began the transaction. When a caller's transaction
        // is already active, this method neither marks nor ends it.
        boolean openedConnection = false;
        boolean CreateTxn = true;
        Cursor cursor = null;

        try {
            openedConnection = true;
            // openedConnection records whether this call opened the connection, so the finally
            // block closes only connections opened here. A caller's connection stays open. A
            // connection opened here is stored in DbConn and is closed on return, so the next call
            // opens a new one.
            if (DbConn == null || !DbConn.isOpen()) {
                // Opening in read-only mode.
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                openedConnection = true;
            } else {
                openedConnection = false;
            }

            if (DbConn.inTransaction()) {
                CreateTxn = false;
            } else {
                CreateTxn = true;
                DbConn.beginTransaction();
            }

            String filterText = null;
            // filter values are bound as arguments instead of being quoted into the where clause
            List<String> filterArgs = new ArrayList<>();
            // Filters are joined with AND in list order. For example, TankMixNumber EqualTo 5
            // followed by Color Like "R%" gives "TankMixNumber=? AND Color LIKE ?" with the
            // arguments "5" and "R%".
            if (selectionFilter != null) {
                for (Be_Tank_Mix_Data_Access.FilterObject f : selectionFilter.Filters) {
                    if (filterText == null) {
                        filterText = String.format("%s%s?", f.FilterOnColumn.toString(), f.FilterOnType.value);
                    } else {
                        filterText = filterText + String.format(" AND %s%s?", f.FilterOnColumn.toString(), f.FilterOnType.value);
                    }
                    filterArgs.add(f.FilterOnValue.toString());
                }
            }

            String sortText = null;
            if (selectionSort != null) {
                // Only a sort on TankMixDescription alone compares case-insensitively, giving
                // "TankMixDescription COLLATE NOCASE Asc". When the description is one of several
                // terms it is sorted as plain text, as in "TankMixNumber Asc, TankMixDescription
                // Desc".
                if (selectionSort.SortList.size() == 1 && selectionSort.SortList.get(0).Term == Column.TankMixDescription) {
                    sortText = String.format("%s COLLATE NOCASE %s", selectionSort.SortList.get(0).Term.toString(), selectionSort.SortList.get(0).Direction.toString());
                } else {
                    for (Be_Tank_Mix_Data_Access.SortObject s : selectionSort.SortList) {
                        if (sortText == null) {
                            sortText = String.format("%s %s", s.Term.toString(), s.Direction.toString());
                        } else {
                            sortText = sortText + String.format(", %s %s", s.Term.toString(), s.Direction.toString());
                        }
                    }
                }
            }

            // The null column list selects every column, so each index looked up below exists.
            // When there are no filters, both the where clause and its arguments are null, and a
            // null sort leaves the row order to SQLite.
            cursor = DbConn.query(TABLE_NAME, null, filterText, filterArgs.isEmpty() ? null : filterArgs.toArray(new String[0]), null, null, sortText);
            int TankMixIdIndex = cursor.getColumnIndex(Column.TankMixId.toString());
            int TankMixNumberIndex = cursor.getColumnIndex(Column.TankMixNumber.toString());
            int CalModeGallonIndex = cursor.getColumnIndex(Column.CalModeGallon.toString());
            int ColorIndex = cursor.getColumnIndex(Column.Color.toString());
            int TankMixDescriptionIndex = cursor.getColumnIndex(Column.TankMixDescription.toString());
            int ServerIdIndex = cursor.getColumnIndex(Column.ServerId.toString());

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // does not run and the list is unchanged.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Be_Tank_Mix dataObject = new Be_Tank_Mix();

                // A NULL column leaves that field as the new Be_Tank_Mix object set it.
                if (!cursor.isNull(TankMixIdIndex)) {
                    dataObject.TankMixId = cursor.getInt(TankMixIdIndex);
                }

                if (!cursor.isNull(TankMixNumberIndex)) {
                    dataObject.TankMixNumber = cursor.getInt(TankMixNumberIndex);
                }

                if (!cursor.isNull(CalModeGallonIndex)) {
                    // Only a stored 1 reads as true. Insert and Update write 1 or 0, and any other
                    // non-NULL number reads as false.
                    dataObject.CalModeGallon = cursor.getInt(CalModeGallonIndex) == 1;
                }

                if (!cursor.isNull(ColorIndex)) {
                    dataObject.Color = cursor.getString(ColorIndex);
                }

                if (!cursor.isNull(TankMixDescriptionIndex)) {
                    dataObject.TankMixDescription = cursor.getString(TankMixDescriptionIndex);
                }

                if (!cursor.isNull(ServerIdIndex)) {
                    dataObject.ServerId = cursor.getInt(ServerIdIndex);
                }

                dataToReturn.add(dataObject);

                cursor.moveToNext();
            }

            // The cursor is closed before the transaction is marked and ended. The check in
            // finally covers the case where the loop throws first.
            cursor.close();

            if (CreateTxn) { DbConn.setTransactionSuccessful(); }
            returnValue = true;
        } catch (Exception e) {
            // When a row fails partway through, the rows already added stay in dataToReturn even
            // though the method returns false.
            FileLogger.logException(e);
            responseMessage.append(e.getMessage());
            returnValue = false;
        } finally {
            // The transaction is ended before the connection is closed, and only a connection
            // opened in this call is closed.
            if (DbConn != null) {
                if (CreateTxn && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (openedConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return returnValue;
    }

    /**
     * Copies the row whose TankMixId equals keyValue into obj. If no row matches, obj is untouched
     * and the result is still true, so "not found" and "found" return the same value.
     */
    public boolean GetForKey(Integer keyValue, Be_Tank_Mix obj, StringBuilder responseMessage)
    {
        boolean returnValue = false;
        boolean openedConnection = true;
        boolean CreateTxn = true;
        Cursor cursor = null;
        try
        {
            openedConnection = true;
            if(DbConn == null || !DbConn.isOpen())
            {
                // opening in read-only mode!
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                openedConnection = true;
            }
            else
            {
                openedConnection = false;
            }

            if(DbConn.inTransaction())
            {
                CreateTxn = false;
            }
            else
            {
                CreateTxn = true;
                DbConn.beginTransaction();
            }

            // The key is written into the SQL text rather than bound, as in " TankMixId = 12". A
            // null keyValue throws here, and the method returns false.
            String filterText = " TankMixId = " + keyValue.toString();

            cursor = DbConn.query(TABLE_NAME, null, filterText, null, null, null, null);

            int TankMixIdIndex = cursor.getColumnIndex(Column.TankMixId.toString());
            int TankMixNumberIndex = cursor.getColumnIndex(Column.TankMixNumber.toString());
            int CalModeGallonIndex = cursor.getColumnIndex(Column.CalModeGallon.toString());
            int ColorIndex = cursor.getColumnIndex(Column.Color.toString());
            int TankMixDescriptionIndex = cursor.getColumnIndex(Column.TankMixDescription.toString());
            int ServerIdIndex = cursor.getColumnIndex(Column.ServerId.toString());

            cursor.moveToFirst();
            // this is OK; If count = 0 it will not run
            if(cursor.getCount() > 0)
            {
                // Only the first row is read. The primary key on TankMixId allows at most one
                // match.
                cursor.moveToPosition(0);
                if(!cursor.isNull(TankMixIdIndex))
                {
                    obj.TankMixId = cursor.getInt(TankMixIdIndex);
                }

                if(!cursor.isNull(TankMixNumberIndex))
                {
                    obj.TankMixNumber = cursor.getInt(TankMixNumberIndex);
                }

                if(!cursor.isNull(CalModeGallonIndex))
                {
                    obj.CalModeGallon = cursor.getInt(CalModeGallonIndex) == 1 ? true : false;
                }

                if(!cursor.isNull(ColorIndex))
                {
                    obj.Color = cursor.getString(ColorIndex);
                }

                if(!cursor.isNull(TankMixDescriptionIndex))
                {
                    obj.TankMixDescription = cursor.getString(TankMixDescriptionIndex);
                }

                if(!cursor.isNull(ServerIdIndex))
                {
                    obj.ServerId = cursor.getInt(ServerIdIndex);
                }


            }

            cursor.close();

            if(CreateTxn)
            {
                DbConn.setTransactionSuccessful();
            }

            returnValue = true;
        }
        catch(Exception e)
        {
            FileLogger.logException(e);
            responseMessage.append(e.getMessage());
            returnValue = false;
        }
        finally
        {
            if(DbConn != null)
            {
                if(CreateTxn && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }

                if(openedConnection)
                {
                    if(DbConn.isOpen())
                    {
                        DbConn.close();
                    }
                }
            }

            if(cursor != null && !cursor.isClosed()) {cursor.close();}
        }

        return returnValue;
    }

    /**
     * Writes all six columns of dataToSave as a new row, using the TankMixId it already holds.
     */
    public boolean Insert(Be_Tank_Mix dataToSave, StringBuilder responseMessage)
    {
        boolean returnValue = false;
        boolean openedConnection = true;
        boolean CreateTxn = true;
        try
        {
            openedConnection = true;
            if(DbConn == null || !DbConn.isOpen())
            {
                // Opening in read-write mode.
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                openedConnection = true;
            }
            else
            {
                openedConnection = false;
            }

            if(DbConn.inTransaction())
            {
                CreateTxn = false;
            }
            else
            {
                CreateTxn = true;
                DbConn.beginTransaction();
            }

            // Set values
            ContentValues values = new ContentValues();

            values.put(Column.TankMixId.toString(), dataToSave.TankMixId);
            // The boolean is stored as 1 or 0, which Get and GetForKey read back with "== 1".
            values.put(Column.CalModeGallon.toString(), dataToSave.CalModeGallon ? 1 : 0);
            values.put(Column.Color.toString(), dataToSave.Color);
            values.put(Column.TankMixDescription.toString(), dataToSave.TankMixDescription);
            values.put(Column.TankMixNumber.toString(), dataToSave.TankMixNumber);
            values.put(Column.ServerId.toString(), dataToSave.ServerId);

            // insertOrThrow raises an exception on any failure, such as a TankMixId already in the
            // table. The catch then returns false, and the transaction, if begun here, ends
            // unmarked and rolls back.
            DbConn.insertOrThrow(TABLE_NAME, null, values);

            // The status word is appended before the commit, which happens in finally.
            responseMessage.append("Inserted");

            if(CreateTxn)
            {
                DbConn.setTransactionSuccessful();
            }

            returnValue = true;
        }
        catch(Exception e)
        {
            FileLogger.logException(e);
            responseMessage.append(e.getMessage());
            returnValue = false;
        }
        finally
        {
            if(DbConn != null)
            {
                if(CreateTxn && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }

                if(openedConnection)
                {
                    if(DbConn.isOpen())
                    {
                        DbConn.close();
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Assigns dataToSave a new key that is -1 or lower and inserts the row. The id chosen is kept
     * on dataToSave, so the caller can read it after the call.
     */
    public boolean InsertNewKey(Be_Tank_Mix dataToSave, StringBuilder responseMessage)
    {
        boolean returnValue = false;
        boolean openedConnection = true;
        boolean CreateTxn = true;
        try
        {
            openedConnection = true;
            if(DbConn == null || !DbConn.isOpen())
            {
                // Opening in read-write mode.
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                openedConnection = true;
            }
            else
            {
                openedConnection = false;
            }

            if(DbConn.inTransaction())
            {
                CreateTxn = false;
            }
            else
            {
                CreateTxn = true;
                DbConn.beginTransaction();
            }

            // Get min PK value
            Cursor cursor = DbConn.rawQuery("SELECT min(TankMixId) AS MinId FROM " + TABLE_NAME, null);
            int minIdIndex = cursor.getColumnIndex("MinId");
            cursor.moveToFirst();
            if(cursor.getCount() > 0)
            {
                cursor.moveToPosition(0);
                if(!cursor.isNull(minIdIndex))
                {
                    // One below the smallest key. For example, a minimum of -105 gives -106 and an
                    // empty table gives -101.
                    dataToSave.TankMixId = cursor.getInt(minIdIndex) - 1;
                }
                else
                {
                    dataToSave.TankMixId = -101;
                }

                // Any result of 0 or more is replaced by -101. For example, a minimum of 7 gives
                // 6, which becomes -101, while a minimum of 0 gives -1, which is kept.
                if(dataToSave.TankMixId > -1)
                {
                    dataToSave.TankMixId = -101;
                }
            }
            else
            {
                dataToSave.TankMixId = -101;
            }
            cursor.close();

            if(CreateTxn)
            {
                DbConn.setTransactionSuccessful();
            }

            // Insert runs on the open DbConn while the transaction begun here is still active. It
            // therefore neither opens, closes, begins nor ends anything, and its success or
            // failure becomes this method's result. This method's finally then ends the
            // transaction and closes the connection.
            returnValue = Insert(dataToSave, responseMessage);
        }
        catch(Exception e)
        {
            FileLogger.logException(e);
            responseMessage.append(e.getMessage());
            returnValue = false;
        }
        finally
        {
            if(DbConn != null)
            {
                if(CreateTxn && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }

                if(openedConnection)
                {
                    if(DbConn.isOpen())
                    {
                        DbConn.close();
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Overwrites all six columns of the row whose TankMixId equals dataToUpdate.TankMixId. A null
     * TankMixId fails when it is unboxed for the argument.
     */
    public boolean Update(Be_Tank_Mix dataToUpdate, StringBuilder responseMessage)
    {
        boolean returnValue = false;
        boolean openedConnection = true;
        boolean CreateTxn = true;
        try
        {
            openedConnection = true;
            if(DbConn == null || !DbConn.isOpen())
            {
                // Opening in read-write mode.
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                openedConnection = true;
            }
            else
            {
                openedConnection = false;
            }

            if(DbConn.inTransaction())
            {
                CreateTxn = false;
            }
            else
            {
                CreateTxn = true;
                DbConn.beginTransaction();
            }

            // Set values
            ContentValues values = new ContentValues();

            values.put(Column.TankMixId.toString(), dataToUpdate.TankMixId);
            values.put(Column.CalModeGallon.toString(), dataToUpdate.CalModeGallon ? 1 : 0);
            values.put(Column.Color.toString(), dataToUpdate.Color);
            values.put(Column.TankMixDescription.toString(), dataToUpdate.TankMixDescription);
            values.put(Column.TankMixNumber.toString(), dataToUpdate.TankMixNumber);
            values.put(Column.ServerId.toString(), dataToUpdate.ServerId);

            // The count of changed rows is not checked, so when no row has this key the method
            // still appends "Updated" and returns true.
            DbConn.update(TABLE_NAME, values, Column.TankMixId.toString() + "=?", new String[]{Integer.toString(dataToUpdate.TankMixId)});

            responseMessage.append("Updated");

            if(CreateTxn)
            {
                DbConn.setTransactionSuccessful();
            }

            returnValue = true;
        }
        catch(Exception e)
        {
            FileLogger.logException(e);
            responseMessage.append(e.getMessage());
            returnValue = false;
        }
        finally
        {
            if(DbConn != null)
            {
                if(CreateTxn && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }

                if(openedConnection)
                {
                    if(DbConn.isOpen())
                    {
                        DbConn.close();
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Moves a row from originalKeyValue to dataToUpdate.TankMixId and rewrites the other fields.
     */
    public boolean UpdatePrimaryKey(Be_Tank_Mix dataToUpdate, int originalKeyValue, StringBuilder responseMessage)
    {
        boolean returnValue = false;
        boolean openedConnection = true;
        boolean CreateTxn = true;
        try
        {
            openedConnection = true;
            if(DbConn == null || !DbConn.isOpen())
            {
                // OPEN_READWRITE
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                openedConnection = true;
            }
            else
            {
                openedConnection = false;
            }

            if(DbConn.inTransaction())
            {
                CreateTxn = false;
            }
            else
            {
                CreateTxn = true;
                DbConn.beginTransaction();
            }

            // Set values
            ContentValues values = new ContentValues();

            // ServerId is not put in values, so the stored ServerId keeps its old value.
            values.put(Column.TankMixId.toString(), dataToUpdate.TankMixId);
            values.put(Column.CalModeGallon.toString(), dataToUpdate.CalModeGallon ? 1 : 0);
            values.put(Column.Color.toString(), dataToUpdate.Color);
            values.put(Column.TankMixDescription.toString(), dataToUpdate.TankMixDescription);
            values.put(Column.TankMixNumber.toString(), dataToUpdate.TankMixNumber);

            // If the new TankMixId already belongs to another row, the primary key makes update
            // throw. The method then returns false, and a transaction begun here rolls back. A
            // missing originalKeyValue changes nothing and still reports "Updated".
            DbConn.update(TABLE_NAME, values, Column.TankMixId.toString() + "=?", new String[]{Integer.toString(originalKeyValue)});

            responseMessage.append("Updated");

            if(CreateTxn)
            {
                DbConn.setTransactionSuccessful();
            }

            returnValue = true;
        }
        catch(Exception e)
        {
            FileLogger.logException(e);
            responseMessage.append(e.getMessage());
            returnValue = false;
        }
        finally
        {
            if(DbConn != null)
            {
                if(CreateTxn && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }

                if(openedConnection)
                {
                    if(DbConn.isOpen())
                    {
                        DbConn.close();
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Removes the row whose TankMixId matches dataToDelete. Like Update, it reports "Deleted" and
     * returns true whether or not a row matched.
     */
    public boolean Delete(Be_Tank_Mix dataToDelete, StringBuilder responseMessage)
    {
        boolean returnValue = false;
        boolean openedConnection = true;
        boolean CreateTxn = true;
        try
        {
            openedConnection = true;
            if(DbConn == null || !DbConn.isOpen())
            {
                // OPEN_READWRITE
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                openedConnection = true;
            }
            else
            {
                openedConnection = false;
            }

            if(DbConn.inTransaction())
            {
                CreateTxn = false;
            }
            else
            {
                CreateTxn = true;
                DbConn.beginTransaction();
            }

            // Delete
            DbConn.delete(TABLE_NAME, Column.TankMixId.toString() + "=?", new String[]{dataToDelete.TankMixId == null ? null : dataToDelete.TankMixId.toString()});

            responseMessage.append("Deleted");

            // When a caller's transaction is active, the delete is kept only if that caller later
            // commits it.
            if(CreateTxn)
            {
                DbConn.setTransactionSuccessful();
            }

            returnValue = true;
        }
        catch(Exception e)
        {
            FileLogger.logException(e);
            responseMessage.append(e.getMessage());
            returnValue = false;
        }
        finally
        {
            if(DbConn != null)
            {
                if(CreateTxn && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }

                if(openedConnection)
                {
                    if(DbConn.isOpen())
                    {
                        DbConn.close();
                    }
                }
            }
        }

        return returnValue;
    }
}
