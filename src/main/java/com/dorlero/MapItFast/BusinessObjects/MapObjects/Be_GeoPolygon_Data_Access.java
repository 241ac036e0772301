/*
 * Maps the GeoPolygon SQLite table to Be_GeoPolygon objects: it defines the table's columns and
 * CREATE statement, and offers insert, update, key change, delete and several read queries. Every
 * public data method follows one pattern: reuse DbConn when it is open, otherwise open the app
 * database itself; begin a transaction only when none is active; mark it successful after the
 * work; and in finally end only a transaction it began and close only a connection it opened. A
 * caller can therefore hold one connection and transaction open across several calls, which then
 * join that transaction instead of committing on their own. Read methods copy each non-null column
 * into a Be_GeoPolygon and turn epoch milliseconds into Calendar values, while Insert and Update
 * write them back the same way. Failures are logged and reported through a false return and, where
 * a StringBuilder is supplied, its appended message rather than thrown.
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

public class Be_GeoPolygon_Data_Access {

    /**
     * Shared by every method. When a method opens the database itself, it stores the new
     * connection here and closes it before returning, so afterwards the field holds a closed
     * connection that the next call replaces.
     */
    public SQLiteDatabase DbConn;
    /**
     * Used by every query and by TABLE_CREATE_SQL, but the raw SQL in InsertNoKey writes the table
     * name literally, so renaming the table means changing that string too.
     */
    public static final String TABLE_NAME = "GeoPolygon";
    /**
     * Starts with a comma because TABLE_CREATE_SQL appends it directly after the last column
     * definition, which has no trailing comma of its own.
     */
    private static final String PRIMARY_KEYS = ", primary key (GeoPolygonId)";
    /**
     * Lists the column names in the Column enum's order. The CREATE statement lays them out in a
     * different order, which does not matter to the reads here because they look each column up by
     * name.
     */
    public String[] ColumnArray = {"GeoPolygonId","FeatureTypeId","Title","Description","ProjectId","StartTime","EndTime","CalcArea","Color","FillColor","Width","Style","Creator","Geometry"};

    /**
     * Enumeration of defined columns for GeoPolygon
     */
    public enum Column
    {
        /**
         * Each constant's name equals its ColumnTitle. Get and GetMapObjectIdsForProject build SQL
         * from Column.toString(), which gives the constant name, while other methods use
         * ColumnTitle, so both must keep naming the same column.
         */
        GeoPolygonId ("GeoPolygonId","INTEGER"),
        FeatureTypeId ("FeatureTypeId","INTEGER"),
        Title ("Title","TEXT"),
        Description ("Description","TEXT"),
        ProjectId ("ProjectId","INTEGER"),
        StartTime ("StartTime","INTEGER"),
        EndTime ("EndTime","INTEGER"),
        /**
         * CalcArea and Width are declared TEXT, yet they are written from bo's numeric fields and
         * read back with getDouble.
         */
        CalcArea ("CalcArea","TEXT"),
        Color ("Color","TEXT"),
        FillColor ("FillColor","TEXT"),
        Width ("Width","TEXT"),
        Style ("Style","TEXT"),
        Creator ("Creator","TEXT") ,
        /**
         * Holds the raw bytes of bo.Geometry, stored and read back unchanged as a BLOB.
         */
        Geometry ("Geometry","BLOB");

        /**
         * Key used for ContentValues entries and for the getColumnIndex lookups in every read.
         */
        public String ColumnTitle;
        /**
         * SQLite type written into TABLE_CREATE_SQL next to the column name.
         */
        public String SqlDataType;

        Column(String ColumnTitle, String SqlDataType)
        {
            this.ColumnTitle = ColumnTitle;
            this.SqlDataType = SqlDataType;

        }
    }

    /**
     * Enumeration of defined sort directions
     */
    public enum SortDirection
    {
        /**
         * Get writes the constant names into ORDER BY exactly as they are spelled here, and SQLite
         * accepts ASC and DESC in any letter case.
         */
        Asc,
        Desc
    }


    /**
     * Enumeration of defined filter types
     */
    public enum FilterType
    {
        EqualTo ("="),
        LessThan ("<"),
        GreaterThan (">"),
        /**
         * The spaces matter because Get places the operator directly between the column name and
         * the placeholder. EqualTo gives Title=? and Like gives Title LIKE ?, while a bare LIKE
         * would produce TitleLIKE?.
         */
        Like (" LIKE ");

        /**
         * Text that Get inserts verbatim between the column name and the ? placeholder.
         */
        public String value;

        FilterType(String value)
        {
            this.value = value;
        }
    }


    /**
     * Class object that defines one sort term of a selection result
     */
    public class SortObject
    {
        /**
         * Both fields must be set before the object reaches Get, which calls toString on each one.
         * A null here throws inside Get's try block, and Get then returns false.
         */
        public SortDirection Direction;
        public Column Term;

        public SortObject()
        {
        }

        /**
         * The helper classes are inner (non-static) classes, so outside this class an instance is
         * created through an access object, as in access.new SortObject(Column.Title,
         * SortDirection.Asc).
         */
        public SortObject( Column term, SortDirection direction)
        {
            Direction = direction;
            Term = term;
        }
    }



    /**
     * Class object the defines how to sort a selection result
     */
    public class SelectionSort
    {
        /**
         * Terms apply in list order, with the first as the primary sort key. An empty list, like a
         * null SelectionSort, leaves strOrderBy null, so Get adds no ORDER BY.
         */
        public List<SortObject> SortList;

        public SelectionSort()
        {
            SortList = new ArrayList<>();
        }
    }


    /**
     * Class object that defines a filter object used in a Where statement
     */
    public class FilterObject
    {
        public Column FilterOnColumn;
        /**
         * Get converts this with toString and binds it as a string argument, so it must not be
         * null. For a Like filter it carries its own wildcards, such as %road%.
         */
        public Object FilterOnValue;
        public FilterType FilterOnType;

        public FilterObject()
        {
        }

        public FilterObject(Column column, Object value, FilterType ft)
        {
            FilterOnColumn = column;
            FilterOnValue = value;
            FilterOnType = ft;
        }
    }

    /**
     * Class object that allows multiple filters to be ganged together in a selection cursor
     */
    public class SelectionFilter
    {
        /**
         * Get joins all filters with AND and never with OR. An empty list, like a null
         * SelectionFilter, selects every row.
         */
        public List<FilterObject> Filters;

        public SelectionFilter()
        {
            Filters = new ArrayList<>();
        }
    }


    /**
     * SQL to create the table
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
        Column.GeoPolygonId.ColumnTitle + " " + Column.GeoPolygonId.SqlDataType + "," +
        Column.FeatureTypeId.ColumnTitle + " " + Column.FeatureTypeId.SqlDataType + "," +
        Column.Title.ColumnTitle + " " + Column.Title.SqlDataType + "," +
        Column.Description.ColumnTitle + " " + Column.Description.SqlDataType + "," +
        Column.ProjectId.ColumnTitle + " " + Column.ProjectId.SqlDataType + "," +
        Column.StartTime.ColumnTitle + " " + Column.StartTime.SqlDataType + "," +
        Column.EndTime.ColumnTitle + " " + Column.EndTime.SqlDataType + "," +
        Column.CalcArea.ColumnTitle + " " + Column.CalcArea.SqlDataType + "," +
        Column.Creator.ColumnTitle + " " + Column.Creator.SqlDataType + "," +
        Column.Color.ColumnTitle + " " + Column.Color.SqlDataType + "," +
        Column.Width.ColumnTitle + " " + Column.Width.SqlDataType + "," +
        Column.Style.ColumnTitle + " " + Column.Style.SqlDataType + "," +
        Column.FillColor.ColumnTitle + " " + Column.FillColor.SqlDataType + "," +
        Column.Geometry.ColumnTitle + " " + Column.Geometry.SqlDataType +
        PRIMARY_KEYS + ");";


    /**
     * Constructor used to pass in db connection
     * @param dbc DB connection
     */
    public Be_GeoPolygon_Data_Access(SQLiteDatabase dbc) {
        // Callers that share a connection pass it in here, so each method joins that connection
        // rather than opening and closing its own.
        this.DbConn = dbc;
    }


    /**
     * This constructor must be called if not passing in the db connection
     */
    public Be_GeoPolygon_Data_Access() {
    }



    /**
     * Delete this object from the database
     * @param bo object to delete
     * @param strError receives the result or error message
     * @return true on success
     */
    public boolean Delete(Be_GeoPolygon bo, StringBuilder strError)
    {
        boolean blnRetVal = false;
        // These flags record what this call itself acquired, so that finally releases exactly that
        // and leaves alone anything a caller owns.
        boolean blnOpened = false;
        boolean blnStartedTransaction = false;

        try
        {
            // An open connection belongs to the caller, so blnOpened stays false and finally
            // leaves the connection open.
            if ((this.DbConn != null ) && this.DbConn.isOpen())
            {
                blnOpened = false;
            }
            else
            {
                // Otherwise the app's own database file is opened read-write, and finally closes
                // it again.
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                blnOpened = true;
            }
            // Inside a caller's transaction, the delete commits or rolls back together with that
            // transaction. Only a transaction begun here is marked successful and ended here.
            if (this.DbConn.inTransaction())
            {
                blnStartedTransaction = false;// nested transaction. We did not start the transaction...so don't end it either!
            }
            else
            {
                this.DbConn.beginTransaction();
                blnStartedTransaction = true;
            }
            String strKey = null;
            // With a null id, strKey stays null, and that null is what gets bound as the key
            // argument.
            if (bo.GeoPolygonId == null)
            {
                strKey = null;
            }
            else
            {
                strKey = bo.GeoPolygonId.toString();
            }
            // The count of deleted rows is ignored, so a key that matches no row still reports
            // success with Deleted.
            this.DbConn.delete(TABLE_NAME, "GeoPolygonId=?", new String[]{strKey});
            strError.append("Deleted");
            blnRetVal = true;
            // Only the owner of the transaction marks it successful. A caller's outer transaction
            // decides for itself whether to commit.
            if (blnStartedTransaction)
            {
                this.DbConn.setTransactionSuccessful();
            }
        }
        catch (Exception ex)
        {
            // Any failure lands here, including a failure to open the database. The message is
            // appended rather than assigned, so earlier text in strError is kept.
            FileLogger.logError(ex);
            strError.append(ex.getMessage());
            blnRetVal = false;
        }
        finally
        {
            if (this.DbConn != null)
            {
                // Ending a transaction that was never marked successful rolls it back, which is
                // what happens after an exception.
                if (blnStartedTransaction && this.DbConn.inTransaction())
                {
                    this.DbConn.endTransaction();
                }
                if (blnOpened && this.DbConn.isOpen())
                {
                    this.DbConn.close();
                }
            }
        }
        return blnRetVal;
    }



    /**
     * Retrieve rows of geopolygon from db
     * @param colSort selection sort order criteria
     * @param filter SelectionFilter {@link SelectionFilter}
     * @param listBo list to load results into
     * @param strError String builder to return any error message
     * @return true on success
     */
    public boolean Get( SelectionSort colSort, SelectionFilter filter, List<Be_GeoPolygon> listBo, StringBuilder strError)
    {
        boolean blnSuccess = false;
        boolean blnOpened = false;
        boolean blnStartedTransaction = false;
        String strWhere = null;
        String strOrderBy = null;
        List<String> whereArgs = new ArrayList<>();
        Cursor c = null;

        try
        {
            if ((this.DbConn != null) && this.DbConn.isOpen())
            {
                blnOpened = false;
            }
            else
            {
                // A connection this method opens is read-only. A connection supplied by a caller
                // is used as it is.
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                blnOpened = true;
            }
            // Reads follow the same transaction rule as writes, even on a read-only connection.
            if (!this.DbConn.inTransaction())
            {
                this.DbConn.beginTransaction();
                blnStartedTransaction = true;
            }
            else
            {
                blnStartedTransaction = false; // nested transaction. We did not start the transaction...so don't end it either!
            }
            // With a null filter, strWhere stays null and the query has no WHERE clause.
            if (filter != null)
            {
                strWhere = null;
                // Example: the filters ProjectId EqualTo 7 and Title Like %road% build ProjectId=?
                // AND Title LIKE ? with the arguments 7 and %road%.
                for( FilterObject fo : filter.Filters)
                {
                    // filter values are bound as arguments, not written into the SQL
                    if (strWhere == null)
                    {
                        // The first filter starts the clause, and each later one is prefixed with
                        // AND.
                        strWhere = String.format("%s%s?", fo.FilterOnColumn.toString(), fo.FilterOnType.value);
                    }
                    else
                    {
                        strWhere += String.format(" AND %s%s?", fo.FilterOnColumn.toString(), fo.FilterOnType.value);
                    }
                    // Arguments are added in the same order as their placeholders. A null
                    // FilterOnValue throws here, and the catch below then returns false.
                    whereArgs.add(fo.FilterOnValue.toString());
                }
            }

            if (colSort != null)
            {
                strOrderBy = null;
                // Example: StartTime Desc followed by Title Asc produces the order-by text
                // StartTime Desc, Title Asc.
                for(SortObject sr : colSort.SortList)
                {
                    if (strOrderBy == null)
                    {
                        strOrderBy = String.format("%s %s", sr.Term.toString(), sr.Direction.toString());
                    }
                    else
                    {
                        strOrderBy += String.format(", %s %s", sr.Term.toString(), sr.Direction.toString());
                    }
                }
            }
            // A null where clause, a null order-by and an empty argument array are all accepted,
            // and together they return every row unsorted.
            c = this.DbConn.query(TABLE_NAME, null, strWhere, whereArgs.toArray(new String[whereArgs.size()]), null, null, strOrderBy);
            // Column positions are looked up once by name, so the loop does not depend on the
            // table's physical column order.
            int GeoPolygonIdIdx = c.getColumnIndex(Column.GeoPolygonId.ColumnTitle);
            int FeatureTypeIdIdx = c.getColumnIndex(Column.FeatureTypeId.ColumnTitle);
            int TitleIdx = c.getColumnIndex(Column.Title.ColumnTitle);
            int DescriptionIdx = c.getColumnIndex(Column.Description.ColumnTitle);
            int ProjectIdIdx = c.getColumnIndex(Column.ProjectId.ColumnTitle);
            int StartTimeIdIdx = c.getColumnIndex(Column.StartTime.ColumnTitle);
            int EndTimeIdIdx = c.getColumnIndex(Column.EndTime.ColumnTitle);
            int CalcAreaIdx = c.getColumnIndex(Column.CalcArea.ColumnTitle);
            int ColorIdx = c.getColumnIndex(Column.Color.ColumnTitle);
            int WidthIdx = c.getColumnIndex(Column.Width.ColumnTitle);
            int StyleIdx = c.getColumnIndex(Column.Style.ColumnTitle);
            int FillColorIdx = c.getColumnIndex(Column.FillColor.ColumnTitle);
            int CreatorIdx = c.getColumnIndex(Column.Creator.ColumnTitle);
            int GeometryIdx = c.getColumnIndex(Column.Geometry.ColumnTitle);
            // On an empty cursor, moveToFirst fails and isAfterLast is already true, so no object
            // is added.
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                // Each row gets a new object. A NULL column is skipped, so that field keeps the
                // value the new object starts with.
                Be_GeoPolygon bo = new Be_GeoPolygon();
                if (!c.isNull(GeoPolygonIdIdx))
                {
                    bo.GeoPolygonId = c.getInt(GeoPolygonIdIdx);
                }
                if (!c.isNull(FeatureTypeIdIdx))
                {
                    bo.FeatureTypeId = c.getInt(FeatureTypeIdIdx);
                }
                if (!c.isNull(TitleIdx))
                {
                    bo.Title = c.getString(TitleIdx);
                }
                if (!c.isNull(DescriptionIdx))
                {
                    bo.Description = c.getString(DescriptionIdx);
                }
                if (!c.isNull(ProjectIdIdx))
                {
                    bo.ProjectId = c.getInt(ProjectIdIdx);
                }
                if (!c.isNull(StartTimeIdIdx))
                {
                    // Stored times are epoch milliseconds, as Insert and Update write them.
                    // Calendar.getInstance only adds the default time zone, which changes how the
                    // instant is viewed but not its value.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(c.getLong(StartTimeIdIdx));
                    bo.StartTime = cal;
                }
                if (!c.isNull(EndTimeIdIdx))
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(c.getLong(EndTimeIdIdx));
                    bo.EndTime = cal;
                }

                if (!c.isNull(CreatorIdx))
                {
                    bo.Creator = c.getString(CreatorIdx);
                }
                if (!c.isNull(ColorIdx))
                {
                    bo.Color = c.getString(ColorIdx);
                }
                if (!c.isNull(WidthIdx))
                {
                    bo.Width = c.getDouble(WidthIdx);
                }
                if (!c.isNull(StyleIdx))
                {
                    bo.Style = c.getString(StyleIdx);
                }
                if (!c.isNull(FillColorIdx))
                {
                    bo.FillColor = c.getString(FillColorIdx);
                }
                if (!c.isNull(CalcAreaIdx))
                {
                    bo.CalcArea = c.getDouble(CalcAreaIdx);
                }
                if (!c.isNull(GeometryIdx))
                {
                    bo.Geometry = c.getBlob(GeometryIdx);
                }
                // Rows are appended to the caller's list without clearing it first. Existing
                // entries stay, and a failure partway through leaves the rows added so far.
                listBo.add(bo);
                c.moveToNext();
            }
            c.close();
            if (blnStartedTransaction)
            {
                this.DbConn.setTransactionSuccessful();
            }
            // Success is set only after every row has loaded, so any exception leaves it false.
            blnSuccess = true;
        }
        catch (Exception ex)
        {
            FileLogger.logError(ex);
            strError.append(ex.getMessage());
        }
        finally
        {
            // Closes the cursor when an exception skipped the close above.
            if ((c != null) && !c.isClosed())
            {
                c.close();
            }
            if (this.DbConn != null)
            {
                if (blnStartedTransaction && this.DbConn.inTransaction())
                {
                    this.DbConn.endTransaction();
                }
                if (blnOpened && this.DbConn.isOpen())
                {
                    this.DbConn.close();
                }
            }
        }
        return blnSuccess;
    }


    /**
     * Query the geopolygon ids of a project and return them as a list
     * @param intProjectId project to get ids for
     * @param strError error message
     * @return list of map object ids
     */
    public List<Integer> GetMapObjectIdsForProject(Integer intProjectId, StringBuilder strError)
    {
        boolean blnOpened = false;
        boolean blnStartedTransaction = false;
        String strWhere = null;
        // Created before the try block, so the method returns a list, not null, even when the
        // query fails.
        List<Integer> list = new ArrayList<>();

        try
        {
            if ((this.DbConn != null) && this.DbConn.isOpen())
            {
                blnOpened = false;
            }
            else
            {
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                blnOpened = true;
            }
            if (!this.DbConn.inTransaction())
            {
                this.DbConn.beginTransaction();
                blnStartedTransaction = true;
            }
            else
            {
                blnStartedTransaction = false; // nested transaction. We did not start the transaction...so don't end it either!
            }

            // Example: project 12 gives ProjectId='12', and SQLite compares the quoted text as the
            // number 12 because the column is INTEGER. A null intProjectId throws here and leaves
            // the list empty.
            strWhere = String.format("ProjectId='%s'", intProjectId.toString());
            // Fetches only the id column, not the full rows that the other reads load.
            Cursor c = this.DbConn.query(TABLE_NAME, new String[]{Column.GeoPolygonId.toString()}, strWhere, null, null, null, null);
            int GeoPolygonIdIdx = c.getColumnIndex(Column.GeoPolygonId.ColumnTitle);
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                if (!c.isNull(GeoPolygonIdIdx))
                {
                    list.add(c.getInt(GeoPolygonIdIdx));
                }
                c.moveToNext();
            }
            c.close();
            if (blnStartedTransaction)
            {
                this.DbConn.setTransactionSuccessful();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logError(ex);
            strError.append(ex.getMessage());
        }
        finally
        {
            if (this.DbConn != null)
            {
                if (blnStartedTransaction && this.DbConn.inTransaction())
                {
                    this.DbConn.endTransaction();
                }
                if (blnOpened && this.DbConn.isOpen())
                {
                    this.DbConn.close();
                }
            }
        }
        // The list is returned even after a failure, possibly empty or partial. Callers must check
        // strError to tell a project with no polygons from an error.
        return list;
    }


    /**
     * Retrieve rows of geopolygon with negative ids from db
     * @return list of business objects
     */
    public List<Be_GeoPolygon> GetNegatives()
    {
        boolean blnOpened = false;
        boolean blnStartedTransaction = false;
        // Created before the try block, so a failure still returns a list, never null.
        List<Be_GeoPolygon> listBo = new ArrayList<>();

        try
        {
            if ((this.DbConn != null) && this.DbConn.isOpen())
            {
                blnOpened = false;
            }
            else
            {
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                blnOpened = true;
            }
            if (!this.DbConn.inTransaction())
            {
                this.DbConn.beginTransaction();
                blnStartedTransaction = true;
            }
            else
            {
                blnStartedTransaction = false; // nested transaction. We did not start the transaction...so don't end it either!
            }
            // InsertNoKey always assigns a key below zero, so the result includes the rows created
            // that way whose key has not since been replaced through UpdatePrimaryKey. The quoted
            // '0' compares as the number 0 against the INTEGER column.
            Cursor c = this.DbConn.query(TABLE_NAME, null, "GeoPolygonId < '0'", null, null, null, null);
            int GeoPolygonIdIdx = c.getColumnIndex(Column.GeoPolygonId.ColumnTitle);
            int FeatureTypeIdIdx = c.getColumnIndex(Column.FeatureTypeId.ColumnTitle);
            int TitleIdx = c.getColumnIndex(Column.Title.ColumnTitle);
            int DescriptionIdx = c.getColumnIndex(Column.Description.ColumnTitle);
            int ProjectIdIdx = c.getColumnIndex(Column.ProjectId.ColumnTitle);
            int StartTimeIdIdx = c.getColumnIndex(Column.StartTime.ColumnTitle);
            int EndTimeIdIdx = c.getColumnIndex(Column.EndTime.ColumnTitle);
            int CalcAreaIdx = c.getColumnIndex(Column.CalcArea.ColumnTitle);
            int ColorIdx = c.getColumnIndex(Column.Color.ColumnTitle);
            int WidthIdx = c.getColumnIndex(Column.Width.ColumnTitle);
            int StyleIdx = c.getColumnIndex(Column.Style.ColumnTitle);
            int FillColorIdx = c.getColumnIndex(Column.FillColor.ColumnTitle);
            int CreatorIdx = c.getColumnIndex(Column.Creator.ColumnTitle);
            int GeometryIdx = c.getColumnIndex(Column.Geometry.ColumnTitle);
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                Be_GeoPolygon bo = new Be_GeoPolygon();
                if (!c.isNull(GeoPolygonIdIdx))
                {
                    bo.GeoPolygonId = c.getInt(GeoPolygonIdIdx);
                }
                if (!c.isNull(FeatureTypeIdIdx))
                {
                    bo.FeatureTypeId = c.getInt(FeatureTypeIdIdx);
                }
                if (!c.isNull(TitleIdx))
                {
                    bo.Title = c.getString(TitleIdx);
                }
                if (!c.isNull(DescriptionIdx))
                {
                    bo.Description = c.getString(DescriptionIdx);
                }
                if (!c.isNull(ProjectIdIdx))
                {
                    bo.ProjectId = c.getInt(ProjectIdIdx);
                }
                if (!c.isNull(StartTimeIdIdx))
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(c.getLong(StartTimeIdIdx));
                    bo.StartTime = cal;
                }
                if (!c.isNull(EndTimeIdIdx))
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(c.getLong(EndTimeIdIdx));
                    bo.EndTime = cal;
                }

                if (!c.isNull(CreatorIdx))
                {
                    bo.Creator = c.getString(CreatorIdx);
                }
                if (!c.isNull(ColorIdx))
                {
                    bo.Color = c.getString(ColorIdx);
                }
                if (!c.isNull(WidthIdx))
                {
                    bo.Width = c.getDouble(WidthIdx);
                }
                if (!c.isNull(StyleIdx))
                {
                    bo.Style = c.getString(StyleIdx);
                }
                if (!c.isNull(FillColorIdx))
                {
                    bo.FillColor = c.getString(FillColorIdx);
                }
                if (!c.isNull(CalcAreaIdx))
                {
                    bo.CalcArea = c.getDouble(CalcAreaIdx);
                }
                if (!c.isNull(GeometryIdx))
                {
                    bo.Geometry = c.getBlob(GeometryIdx);
                }
                listBo.add(bo);
                c.moveToNext();
            }
            c.close();
            if (blnStartedTransaction)
            {
                this.DbConn.setTransactionSuccessful();
            }
        }
        catch (Exception ex)
        {
            // This method has no error channel. A failure is only logged, and the returned list
            // may be empty or partial.
            FileLogger.logError(ex);
        }
        finally
        {
            if (this.DbConn != null)
            {
                if (blnStartedTransaction && this.DbConn.inTransaction())
                {
                    this.DbConn.endTransaction();
                }
                if (blnOpened && this.DbConn.isOpen())
                {
                    this.DbConn.close();
                }
            }
        }
        return listBo;
    }


    /**
     * Insert this object into the database
     * @param bo object to insert
     * @param strError receives the result or error message
     * @return true on success
     */
    public boolean Insert(Be_GeoPolygon bo, StringBuilder strError)
    {
        boolean blnRetVal = false;
        boolean blnOpened = false;
        boolean blnStartedTransaction = false;

        try
        {
            if ((this.DbConn != null ) && this.DbConn.isOpen())
            {
                blnOpened = false;
            }
            else
            {
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                blnOpened = true;
            }
            if (this.DbConn.inTransaction())
            {
                blnStartedTransaction = false;// nested transaction. We did not start the transaction...so don't end it either!
            }
            else
            {
                this.DbConn.beginTransaction();
                blnStartedTransaction = true;
            }
            ContentValues cv = new ContentValues();
            // The key is stored exactly as bo gives it. InsertNoKey is the path that picks a new
            // key before calling this method.
            cv.put(Column.GeoPolygonId.ColumnTitle,bo.GeoPolygonId);
            cv.put(Column.FeatureTypeId.ColumnTitle,bo.FeatureTypeId);
            cv.put(Column.Title.ColumnTitle,bo.Title);
            cv.put(Column.Description.ColumnTitle,bo.Description);
            cv.put(Column.ProjectId.ColumnTitle,bo.ProjectId);

            // Calendars are stored as epoch milliseconds, and a missing time becomes NULL, which
            // the read methods then skip.
            if (bo.StartTime != null)
            {

                cv.put(Column.StartTime.ColumnTitle,bo.StartTime.getTimeInMillis());
            }
            else
            {
                cv.putNull(Column.StartTime.ColumnTitle);
            }

            if (bo.EndTime != null)
            {
                cv.put(Column.EndTime.ColumnTitle, bo.EndTime.getTimeInMillis());
            }
            else
            {
                cv.putNull(Column.EndTime.ColumnTitle);
            }

            cv.put(Column.Creator.ColumnTitle,bo.Creator);
            cv.put(Column.Color.ColumnTitle,bo.Color);
            cv.put(Column.Width.ColumnTitle,bo.Width);
            cv.put(Column.Style.ColumnTitle,bo.Style);
            cv.put(Column.FillColor.ColumnTitle,bo.FillColor);
            cv.put(Column.CalcArea.ColumnTitle,bo.CalcArea);
            cv.put(Column.Geometry.ColumnTitle,bo.Geometry);

            // insertOrThrow turns a constraint failure, such as a duplicate key, into an
            // exception, so the catch below reports it through strError and a false return.
            this.DbConn.insertOrThrow(TABLE_NAME, null, cv);
            // Appended only after insertOrThrow returns, so Inserted means the row was written
            // within the current transaction.
            strError.append("Inserted");
            blnRetVal = true;
            if (blnStartedTransaction)
            {
                this.DbConn.setTransactionSuccessful();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logError(ex);
            strError.append(ex.getMessage());
            blnRetVal = false;
        }
        finally
        {
            if (this.DbConn != null)
            {
                if (blnStartedTransaction && this.DbConn.inTransaction())
                {
                    this.DbConn.endTransaction();
                }
                if (blnOpened && this.DbConn.isOpen())
                {
                    this.DbConn.close();
                }
            }
        }
        return blnRetVal;
    }



    /**
     * Insert this object with a new negative key, one below the lowest key in the table (at most -2)
     * @param bo object to insert, receives the new key
     * @param strError receives the result or error message
     * @return true on success
     */
    public boolean InsertNoKey(Be_GeoPolygon bo, StringBuilder strError)
    {
        boolean blnRetVal = false;
        boolean blnOpened = false;
        boolean blnStartedTransaction = false;

        try
        {
            if ((this.DbConn != null ) && this.DbConn.isOpen())
            {
                blnOpened = false;
            }
            else
            {
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                blnOpened = true;
            }
            if (this.DbConn.inTransaction())
            {
                blnStartedTransaction = false;// nested transaction. We did not start the transaction...so don't end it either!
            }
            else
            {
                this.DbConn.beginTransaction();
                blnStartedTransaction = true;
            }
            // The lowest key is read inside the same transaction that Insert will later join, so
            // the computed key and the new row are committed or rolled back together.
            Cursor c = this.DbConn.rawQuery("SELECT min(GeoPolygonId) AS MinId FROM GeoPolygon", null);
            int MinIdIdx = c.getColumnIndex("MinId");
            c.moveToFirst();
            if (c.getCount() > 0)
            {
                c.moveToPosition(0);
                if (!c.isNull(MinIdIdx))
                {
                    // Examples: a lowest key of -5 gives -6. A lowest key of 3 gives 2, which the
                    // check below replaces with -2. A lowest key of 0 gives -1, which passes that
                    // check and is kept.
                    bo.GeoPolygonId = c.getInt(MinIdIdx) - 1;
                }
                else
                {
                    // MIN over an empty table returns one row holding NULL, so an empty table
                    // takes this branch and starts at -2.
                    bo.GeoPolygonId = -2;
                }
                // Any computed key of zero or above is replaced with -2, so the assigned key is
                // always negative.
                if (bo.GeoPolygonId.intValue() > -1)
                {
                    bo.GeoPolygonId = -2;
                }
            }
            else
            {
                bo.GeoPolygonId = -2;
            }
            c.close();
            // The transaction is marked successful before Insert runs, but it only ends in finally
            // after Insert returns, so both steps still share it.
            if (blnStartedTransaction)
            {
                this.DbConn.setTransactionSuccessful();
            }
            // Insert finds the connection open and a transaction active, so it neither opens,
            // commits nor closes anything. Its result and messages become this method's, and bo
            // now carries the new key for the caller.
            blnRetVal = Insert(bo, strError);
        }
        catch (Exception ex)
        {
            FileLogger.logError(ex);
            strError.append(ex.getMessage());
            blnRetVal = false;
        }
        finally
        {
            if (this.DbConn != null)
            {
                if (blnStartedTransaction && this.DbConn.inTransaction())
                {
                    this.DbConn.endTransaction();
                }
                if (blnOpened && this.DbConn.isOpen())
                {
                    this.DbConn.close();
                }
            }
        }
        return blnRetVal;
    }



    /**
     * Get the object from the database
     * @param PkId key of the object
     * @param bo object to load the row into
     * @param strError receives any error message
     * @return true on success
     */
    public boolean GetForKey(Integer PkId, Be_GeoPolygon bo, StringBuilder strError)
    {
        boolean blnSuccess = false;
        boolean blnOpened = false;
        boolean blnStartedTransaction = false;

        try
        {
            if ((this.DbConn != null) && this.DbConn.isOpen())
            {
                blnOpened = false;
            }
            else
            {
                // A connection this method opens is read-only, because the method only reads.
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                blnOpened = true;
            }

            if (this.DbConn.inTransaction())
            {
                blnStartedTransaction = false;// nested transaction. We did not start the transaction...so don't end it either!
            }
            else
            {
                this.DbConn.beginTransaction();
                blnStartedTransaction = true;
            }

            // Example: key 42 gives GeoPolygonId = '42', which is compared as the number 42. A
            // null PkId throws here, and the method returns false.
            String whereClause = " " + Column.GeoPolygonId.ColumnTitle + " = '" + PkId.toString() + "'";
            Cursor c = this.DbConn.query(TABLE_NAME, null, whereClause, null, null, null, null);
            int GeoPolygonIdIdx = c.getColumnIndex(Column.GeoPolygonId.ColumnTitle);
            int FeatureTypeIdIdx = c.getColumnIndex(Column.FeatureTypeId.ColumnTitle);
            int TitleIdx = c.getColumnIndex(Column.Title.ColumnTitle);
            int DescriptionIdx = c.getColumnIndex(Column.Description.ColumnTitle);
            int ProjectIdIdx = c.getColumnIndex(Column.ProjectId.ColumnTitle);
            int StartTimeIdIdx = c.getColumnIndex(Column.StartTime.ColumnTitle);
            int EndTimeIdIdx = c.getColumnIndex(Column.EndTime.ColumnTitle);
            int CalcAreaIdx = c.getColumnIndex(Column.CalcArea.ColumnTitle);
            int CreatorIdx = c.getColumnIndex(Column.Creator.ColumnTitle);
            int ColorIdx = c.getColumnIndex(Column.Color.ColumnTitle);
            int WidthIdx = c.getColumnIndex(Column.Width.ColumnTitle);
            int StyleIdx = c.getColumnIndex(Column.Style.ColumnTitle);
            int FillColorIdx = c.getColumnIndex(Column.FillColor.ColumnTitle);
            int GeometryIdx = c.getColumnIndex(Column.Geometry.ColumnTitle);
            c.moveToFirst();
            // A missing key leaves bo untouched, and the method still returns true, so the return
            // value alone does not show whether a row exists.
            if (c.getCount() > 0)
            {
                c.moveToPosition(0);
                // Only non-null columns are copied. A field that is NULL in the row keeps whatever
                // value the caller's object already held.
                if (!c.isNull(GeoPolygonIdIdx))
                {
                    bo.GeoPolygonId = c.getInt(GeoPolygonIdIdx);
                }
                if (!c.isNull(FeatureTypeIdIdx))
                {
                    bo.FeatureTypeId = c.getInt(FeatureTypeIdIdx);
                }
                if (!c.isNull(TitleIdx))
                {
                    bo.Title = c.getString(TitleIdx);
                }
                if (!c.isNull(DescriptionIdx))
                {
                    bo.Description = c.getString(DescriptionIdx);
                }
                if (!c.isNull(ProjectIdIdx))
                {
                    bo.ProjectId = c.getInt(ProjectIdIdx);
                }
                if (!c.isNull(StartTimeIdIdx))
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(c.getLong(StartTimeIdIdx));
                    bo.StartTime = cal;
                }
                if (!c.isNull(EndTimeIdIdx))
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(c.getLong(EndTimeIdIdx));
                    bo.EndTime = cal;
                }

                if (!c.isNull(CreatorIdx))
                {
                    bo.Creator = c.getString(CreatorIdx);
                }
                if (!c.isNull(ColorIdx))
                {
                    bo.Color = c.getString(ColorIdx);
                }
                if (!c.isNull(WidthIdx))
                {
                    bo.Width = c.getDouble(WidthIdx);
                }
                if (!c.isNull(StyleIdx))
                {
                    bo.Style = c.getString(StyleIdx);
                }
                if (!c.isNull(FillColorIdx))
                {
                    bo.FillColor = c.getString(FillColorIdx);
                }
                if (!c.isNull(CalcAreaIdx))
                {
                    bo.CalcArea = c.getDouble(CalcAreaIdx);
                }
                if (!c.isNull(GeometryIdx))
                {
                    bo.Geometry = c.getBlob(GeometryIdx);
                }
            }
            c.close();
            if (blnStartedTransaction)
            {
                this.DbConn.setTransactionSuccessful();
            }
            blnSuccess = true;
        }
        catch (Exception ex)
        {
            FileLogger.logError(ex);
            strError.append(ex.getMessage());
        }
        finally
        {
            if (this.DbConn != null)
            {
                if (blnStartedTransaction && this.DbConn.inTransaction())
                {
                    this.DbConn.endTransaction();
                }
                if (blnOpened && this.DbConn.isOpen())
                {
                    this.DbConn.close();
                }
            }
        }
        return blnSuccess;
    }


    /**
     * Update this database with the passed in values
     * @param bo object holding the new values
     * @param strError receives the result or error message
     * @return true on success
     */
    public boolean Update(Be_GeoPolygon bo, StringBuilder strError)
    {
        boolean blnRetVal = false;
        boolean blnOpened = false;
        boolean blnStartedTransaction = false;

        try
        {
            if ((this.DbConn != null ) && this.DbConn.isOpen())
            {
                blnOpened = false;
            }
            else
            {
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                blnOpened = true;
            }
            if (this.DbConn.inTransaction())
            {
                blnStartedTransaction = false;// nested transaction. We did not start the transaction...so don't end it either!
            }
            else
            {
                this.DbConn.beginTransaction();
                blnStartedTransaction = true;
            }
            ContentValues cv = new ContentValues();
            // The key is not written: it only selects the row, and UpdatePrimaryKey is the method
            // that changes it. Every other column is overwritten, and null fields of bo become
            // NULL.
            cv.put(Column.FeatureTypeId.ColumnTitle,bo.FeatureTypeId);
            cv.put(Column.Title.ColumnTitle,bo.Title);
            cv.put(Column.Description.ColumnTitle,bo.Description);
            cv.put(Column.ProjectId.ColumnTitle,bo.ProjectId);

            // Times are handled the same way as in Insert: epoch milliseconds, with NULL when a
            // time is absent.
            if (bo.StartTime != null)
            {

                cv.put(Column.StartTime.ColumnTitle,bo.StartTime.getTimeInMillis());
            }
            else
            {
                cv.putNull(Column.StartTime.ColumnTitle);
            }

            if (bo.EndTime != null)
            {
                cv.put(Column.EndTime.ColumnTitle, bo.EndTime.getTimeInMillis());
            }
            else
            {
                cv.putNull(Column.EndTime.ColumnTitle);
            }

            cv.put(Column.Creator.ColumnTitle,bo.Creator);
            cv.put(Column.Color.ColumnTitle,bo.Color);
            cv.put(Column.Width.ColumnTitle,bo.Width);
            cv.put(Column.Style.ColumnTitle,bo.Style);
            cv.put(Column.FillColor.ColumnTitle,bo.FillColor);
            cv.put(Column.CalcArea.ColumnTitle,bo.CalcArea);
            cv.put(Column.Geometry.ColumnTitle,bo.Geometry);
            // A null GeoPolygonId throws when unboxed for Integer.toString and is reported through
            // the catch. The count of updated rows is ignored, so a key with no matching row still
            // reports Updated.
            this.DbConn.update(TABLE_NAME, cv, "GeoPolygonId=?", new String[]{Integer.toString(bo.GeoPolygonId)});
            strError.append("Updated");
            blnRetVal = true;
            if (blnStartedTransaction)
            {
                this.DbConn.setTransactionSuccessful();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logError(ex);
            strError.append(ex.getMessage());
            blnRetVal = false;
        }
        finally
        {
            if (this.DbConn != null)
            {
                if (blnStartedTransaction && this.DbConn.inTransaction())
                {
                    this.DbConn.endTransaction();
                }
                if (blnOpened && this.DbConn.isOpen())
                {
                    this.DbConn.close();
                }
            }
        }
        return blnRetVal;
    }



    /**
     * Change the primary key of a row and optionally its calculated area
     * @param strError receives the result or error message
     * @return true on success
     */
    public boolean UpdatePrimaryKey(Integer oldPkId, Integer newPkId, Double calcArea, StringBuilder strError)
    {
        boolean blnRetVal = false;
        boolean blnOpened = false;
        boolean blnStartedTransaction = false;

        try
        {
            if ((this.DbConn != null) && this.DbConn.isOpen())
            {
                blnOpened = false;
            }
            else
            {
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                blnOpened = true;
            }
            if (this.DbConn.inTransaction())
            {
                blnStartedTransaction = false;// nested transaction. We did not start the transaction...so don't end it either!
            }
            else
            {
                this.DbConn.beginTransaction();
                blnStartedTransaction = true;
            }
            ContentValues cv = new ContentValues();
            // Writes only the key, plus the area when one is given. A null calcArea leaves the
            // stored area as it was.
            cv.put(Column.GeoPolygonId.ColumnTitle, newPkId);
            if (calcArea != null)
            {
                cv.put(Column.CalcArea.ColumnTitle, calcArea);
            }
            // Example: changing oldPkId -6 to a positive newPkId renumbers a row that InsertNoKey
            // created, after which GetNegatives no longer returns it. A null oldPkId throws here
            // and returns false.
            this.DbConn.update(TABLE_NAME, cv, "GeoPolygonId=?", new String[]{oldPkId.toString()});
            strError.append("Updated");
            blnRetVal = true;
            if (blnStartedTransaction)
            {
                this.DbConn.setTransactionSuccessful();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logError(ex);
            strError.append(ex.getMessage());
            blnRetVal = false;
        }
        finally
        {
            if (this.DbConn != null)
            {
                if (blnStartedTransaction && this.DbConn.inTransaction())
                {
                    this.DbConn.endTransaction();
                }
                if (blnOpened && this.DbConn.isOpen())
                {
                    this.DbConn.close();
                }
            }
        }
        return blnRetVal;
    }


    /**
     * Search all text fields in this table for the passed in search string
     * @param projectId id of project to filter on
     * @param searchString search criteria
     * @param matchAny if true then spaces are OR'd together in search. If false then spaces are AND'd
     * @param startTime start date time stamp to filter results
     * @param endTime end date time stamp to filter results
     * @param listBo list to load results into
     * @return true on success
     */
    public boolean Search(int projectId, String searchString, boolean matchAny, DateTime startTime, DateTime endTime, List<Be_GeoPolygon> listBo)
    {
        boolean blnSuccess = false;
        boolean blnOpened = false;
        boolean blnStartedTransaction = false;
        String strWhere = null;

        try
        {
            if ((this.DbConn != null) && this.DbConn.isOpen())
            {
                blnOpened = false;
            }
            else
            {
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                blnOpened = true;
            }
            if (!this.DbConn.inTransaction())
            {
                this.DbConn.beginTransaction();
                blnStartedTransaction = true;
            }
            else
            {
                blnStartedTransaction = false; // nested transaction. We did not start the transaction...so don't end it either!
            }

            // projectId is a primitive int written into the text, so it can never be null here.
            strWhere = "ProjectId = '" + projectId + "'";

            // The time range applies only when both ends are given. It tests StartTime alone,
            // inclusive at both ends, and DateTime.getMillis uses the same epoch milliseconds that
            // Insert stores.
            if ((startTime != null) && (endTime != null))
            {
                strWhere += String.format(" AND StartTime >= '%d' AND StartTime <= '%d'", startTime.getMillis(), endTime.getMillis());
            }

            List<String> argList = new ArrayList<String>();
            // A null searchString skips text matching, so the search returns every polygon of the
            // project that passes the time filter.
            if (searchString != null)
            {
                String termClause = "";
                // The whole text condition sits inside parentheses, so its ORs cannot escape the
                // ProjectId and time conditions joined with AND before it.
                strWhere += " AND (";
                // Splitting on single spaces means two adjacent spaces, or an empty string,
                // produce an empty term. Its pattern %% matches any non-null Description or Title.
                String[] segments = searchString.split(" ");
                for (String t: segments)
                {
                    if (termClause.length() > 0)
                    {
                        if (matchAny)
                        {
                            termClause += " OR ";
                        }
                        else
                        {
                            termClause += " AND ";
                        }
                    }
                    // Example: red barn with matchAny true builds ((Description like ? OR Title
                    // like ?) OR (Description like ? OR Title like ?)) with the arguments %red%,
                    // %red%, %barn%, %barn%. With matchAny false, the middle OR becomes AND.
                    termClause += "(Description like ? OR Title like ?)";
                    // Each term is added twice because its clause has two placeholders, which
                    // keeps the arguments aligned with them.
                    argList.add("%" + t + "%");
                    argList.add("%" + t + "%");
                }
                strWhere += termClause + ")";
            }
            Cursor c = this.DbConn.query(TABLE_NAME,null, strWhere, argList.toArray(new String[argList.size()]), null, null, null);
            // No Geometry index is taken, so objects returned by Search never have Geometry set
            // here.
            int GeoPolygonIdIdx = c.getColumnIndex(Column.GeoPolygonId.ColumnTitle);
            int FeatureTypeIdIdx = c.getColumnIndex(Column.FeatureTypeId.ColumnTitle);
            int TitleIdx = c.getColumnIndex(Column.Title.ColumnTitle);
            int DescriptionIdx = c.getColumnIndex(Column.Description.ColumnTitle);
            int ProjectIdIdx = c.getColumnIndex(Column.ProjectId.ColumnTitle);
            int StartTimeIdIdx = c.getColumnIndex(Column.StartTime.ColumnTitle);
            int EndTimeIdIdx = c.getColumnIndex(Column.EndTime.ColumnTitle);
            int CalcAreaIdx = c.getColumnIndex(Column.CalcArea.ColumnTitle);
            int ColorIdx = c.getColumnIndex(Column.Color.ColumnTitle);
            int WidthIdx = c.getColumnIndex(Column.Width.ColumnTitle);
            int StyleIdx = c.getColumnIndex(Column.Style.ColumnTitle);
            int FillColorIdx = c.getColumnIndex(Column.FillColor.ColumnTitle);
            int CreatorIdx = c.getColumnIndex(Column.Creator.ColumnTitle);
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                Be_GeoPolygon bo = new Be_GeoPolygon();
                if (!c.isNull(GeoPolygonIdIdx))
                {
                    bo.GeoPolygonId = c.getInt(GeoPolygonIdIdx);
                }
                if (!c.isNull(FeatureTypeIdIdx))
                {
                    bo.FeatureTypeId = c.getInt(FeatureTypeIdIdx);
                }
                if (!c.isNull(TitleIdx))
                {
                    bo.Title = c.getString(TitleIdx);
                }
                if (!c.isNull(DescriptionIdx))
                {
                    bo.Description = c.getString(DescriptionIdx);
                }
                if (!c.isNull(ProjectIdIdx))
                {
                    bo.ProjectId = c.getInt(ProjectIdIdx);
                }
                if (!c.isNull(StartTimeIdIdx))
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(c.getLong(StartTimeIdIdx));
                    bo.StartTime = cal;
                }
                if (!c.isNull(EndTimeIdIdx))
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(c.getLong(EndTimeIdIdx));
                    bo.EndTime = cal;
                }

                if (!c.isNull(CreatorIdx))
                {
                    bo.Creator = c.getString(CreatorIdx);
                }
                if (!c.isNull(ColorIdx))
                {
                    bo.Color = c.getString(ColorIdx);
                }
                if (!c.isNull(WidthIdx))
                {
                    bo.Width = c.getDouble(WidthIdx);
                }
                if (!c.isNull(StyleIdx))
                {
                    bo.Style = c.getString(StyleIdx);
                }
                if (!c.isNull(FillColorIdx))
                {
                    bo.FillColor = c.getString(FillColorIdx);
                }
                if (!c.isNull(CalcAreaIdx))
                {
                    bo.CalcArea = c.getDouble(CalcAreaIdx);
                }
                // As in Get, rows are appended to the caller's list without clearing it, so a
                // failure partway through leaves a partial list.
                listBo.add(bo);
                c.moveToNext();
            }
            c.close();
            if (blnStartedTransaction)
            {
                this.DbConn.setTransactionSuccessful();
            }
            blnSuccess = true;
        }
        catch (Exception ex)
        {
            // Only logged. Search has no error parameter, so a false return is the caller's only
            // sign of failure.
            FileLogger.logError(ex);
        }
        finally
        {
            if (this.DbConn != null)
            {
                if (blnStartedTransaction && this.DbConn.inTransaction())
                {
                    this.DbConn.endTransaction();
                }
                if (blnOpened && this.DbConn.isOpen())
                {
                    this.DbConn.close();
                }
            }
        }
        return blnSuccess;
    }
}
