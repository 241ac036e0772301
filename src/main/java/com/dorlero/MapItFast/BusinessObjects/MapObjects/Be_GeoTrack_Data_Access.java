package com.dorlero.MapItFast.BusinessObjects.MapObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Data access for the GeoTrack table. Each method uses DbConn if it is open; otherwise it opens
 * the database, assigns it to DbConn and closes it again before returning. A transaction is begun
 * only when none is active, so a call made inside a caller's transaction joins it and leaves
 * ending it to the caller. On any exception a method logs it, appends its message to the error
 * builder and returns false.
 */
public class Be_GeoTrack_Data_Access{
    public SQLiteDatabase DbConn;

    /**
     * An enumerable containing the table columns and titles
     */
    public enum Column {

         /**
          * Constant names equal their column titles. Get, Delete and Update build SQL from the
          * constant's toString(), which is its name, so renaming a constant without its title
          * changes the SQL they produce.
          */
         GeoTrackId ("GeoTrackId", "INTEGER")
	
	,ProjectId ("ProjectId", "INTEGER")
	
	,Title ("Title", "TEXT")
	
	,Description ("Description", "TEXT")
	
	,StartTime ("StartTime", "TEXT")
	
	,EndTime ("EndTime", "TEXT")
	
	,Color ("Color", "TEXT")
	
	,Width ("Width", "TEXT")
	
	,Style ("Style", "TEXT")
	
	,Creator ("Creator", "TEXT")
	
	;


        /**
         * The title of the column, useful for any special formatting that may be required
         */
        public String ColumnTitle;

        /**
         * The data types used for SQL creation per column
         */
        public String SqlDataType;

        Column(String ct, String dt) {
            this.ColumnTitle = ct;
            this.SqlDataType = dt;
        }
    }

    //region <Filtering and Sorting Directives>
    /**
     * An enumerable containing the filtering options
     */
    public enum FilterType {
        /**
         * value is written between the column name and the ? placeholder in Get's where clause.
         */
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        Like(" LIKE ");

        public String value;

        private FilterType(String value) {
            this.value = value;
        }
    }

    /**
     * These are inner, not static, classes, so they are created through an instance, e.g.
     * access.new FilterObject(Column.ProjectId, 7, FilterType.EqualTo).
     */
    public class FilterObject {
        /**
         * The column that we are filtering on
         */
        public Be_GeoTrack_Data_Access.Column FilterOnColumn;
        public FilterType FilterOnType;
        /**
         * Bound through toString(), so it must not be null; a null value makes Get fail and return
         * false.
         */
        public Object FilterOnValue;

        public FilterObject() {
        }

        public FilterObject(Be_GeoTrack_Data_Access.Column column, Object value, FilterType filterType) {
            this.FilterOnColumn = column;
            this.FilterOnValue = value;
            this.FilterOnType = filterType;
        }
    }

    public class SelectionFilter {
        /**
         * A list of filter objects, each one contains the column name and the value to match
         */
        public List<Be_GeoTrack_Data_Access.FilterObject> Filters = new ArrayList<Be_GeoTrack_Data_Access.FilterObject>();
    }

    /**
     * Enum of the various directions to sort on a datatable
     */
    public enum SortDirection {
        /**
         * Written into ORDER BY as the constant name; SQLite keywords ignore case, so Asc and Desc
         * work as spelled.
         */
        Asc,
        Desc
    }

    public class SortObject {
        public Be_GeoTrack_Data_Access.SortDirection Direction;
        public Be_GeoTrack_Data_Access.Column Term;

        public SortObject() {
        }

        public SortObject(Be_GeoTrack_Data_Access.Column column, Be_GeoTrack_Data_Access.SortDirection direction) {
            this.Direction = direction;
            this.Term = column;
        }
    }

    public class SelectionSort {
        /**
         * A list of sort objects, each one contains the column and the direction to sort on
         */
        public List<SortObject> SortList = new ArrayList<SortObject>();
    }
    //endregion

    public String[] ColumnArray = new String[] 
    { Column.GeoTrackId.ColumnTitle
		,Column.ProjectId.ColumnTitle
		,Column.Title.ColumnTitle
		,Column.Description.ColumnTitle
		,Column.StartTime.ColumnTitle
		,Column.EndTime.ColumnTitle
		,Column.Color.ColumnTitle
		,Column.Width.ColumnTitle
		,Column.Style.ColumnTitle
		,Column.Creator.ColumnTitle
		};

    /**
     * Starts with a comma because it is appended after the last column definition, so
     * TABLE_CREATE_SQL ends with "Creator TEXT, primary key (GeoTrackId));".
     */
    private static final String PRIMARY_KEYS =
        ", primary key (" +  Column.GeoTrackId.ColumnTitle + ")";

    public static final String TABLE_NAME = "GeoTrack";


    /**
     * The SQL statement used for creating the application's database structure
     */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +

         Column.GeoTrackId.ColumnTitle + " " + Column.GeoTrackId.SqlDataType

        + "," +  Column.ProjectId.ColumnTitle + " " + Column.ProjectId.SqlDataType

        + "," +  Column.Title.ColumnTitle + " " + Column.Title.SqlDataType

        + "," +  Column.Description.ColumnTitle + " " + Column.Description.SqlDataType

        + "," +  Column.StartTime.ColumnTitle + " " + Column.StartTime.SqlDataType

        + "," +  Column.EndTime.ColumnTitle + " " + Column.EndTime.SqlDataType

        + "," +  Column.Color.ColumnTitle + " " + Column.Color.SqlDataType

        + "," +  Column.Width.ColumnTitle + " " + Column.Width.SqlDataType

        + "," +  Column.Style.ColumnTitle + " " + Column.Style.SqlDataType

        + "," +  Column.Creator.ColumnTitle + " " + Column.Creator.SqlDataType

	+ PRIMARY_KEYS + ");";

    /**
     * The default constructor
     */
    public Be_GeoTrack_Data_Access() {
    }

    /**
     * Reads back text written by Date.toString(), whatever the time zone's abbreviation.
     */
    public static Date parseDateText(String text) throws ParseException {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text);
    }

    private static Date parseStoredTime(String text) {
        try {
            return parseDateText(text);
        } catch (ParseException e) {
            return new Date(text);
        }
    }

    /**
     * Constructor with a sqlLite database object
     * @param db The database connection object
     */
    public Be_GeoTrack_Data_Access(SQLiteDatabase db)
    {
        DbConn = db;
    }

    /**
     * Deletes a SQLite Record
     * @param record BusinessObject
     * @param error The error string that should be filled should the delete fail
     * @return boolean
     */
    public boolean Delete(Be_GeoTrack record, StringBuilder error)
    {
        //variable "close" will determine if the route was to shut the db off
        boolean intransaction = false, close = false;
        try
        {
            // A connection opened here is closed in finally; one already open is left open.
            if (DbConn == null || !DbConn.isOpen())
            {

                close = true;
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE );
            }

            // endTransaction in finally rolls back unless setTransactionSuccessful was reached, so
            // an exception undoes the delete when this method owns the transaction.
            if (!DbConn.inTransaction()) { DbConn.beginTransaction(); intransaction = true;}
            DbConn.delete( TABLE_NAME , com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoTrack_Data_Access.Column.GeoTrackId +"=?", new String[] {  record.GeoTrackId == null? null : record.GeoTrackId.toString()});
            // The builder is appended to on success as well, so a non-empty error does not by
            // itself mean failure; the return value does.
            error.append("Deleted");

            if (intransaction) { DbConn.setTransactionSuccessful(); }

            // True also when no row had the key.
            return true;
        }
        catch (Exception ex)
        {
            FileLogger.logError(ex);
            error.append(ex.getMessage());

            return false;
        }
        finally
        {
            // End the transaction we started and close the connection we opened
            if (DbConn != null)
            {
                if (intransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (close && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }

    // <editor-fold desc="FILTER">
    /**
     * Returns the Datatable with the filter built-in
     * @param results a List<BusinessObject> object to hold the results of the query
     * @param error The error string that should be filled should the query fail
     * @return boolean
     */
    public boolean Get(Be_GeoTrack_Data_Access.SelectionSort sort, Be_GeoTrack_Data_Access.SelectionFilter filter, List<Be_GeoTrack>results, StringBuilder error)
    {
        //variable "close" will determine if the route was to shut the db off
        boolean intransaction = false, close = false;
        try
        {
            if (DbConn == null || !DbConn.isOpen())
            {

                close = true;
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            }

            if (!DbConn.inTransaction()) { DbConn.beginTransaction(); intransaction = true;}

            // Stays null when filter is null or has no entries, so the query has no WHERE clause
            // and no arguments are passed.
            String filtersearch = null;
            // Filter values are bound as arguments rather than written into the SQL
            List<String> filterargs = new ArrayList<String>();
            //First build the Get query
            if (filter != null)
            {
                // All filters are joined with AND. ProjectId EqualTo 7 followed by GeoTrackId
                // LessThan 0 gives "ProjectId=? AND GeoTrackId<?" with the arguments "7" and "0".
                for (FilterObject b: filter.Filters) {
                    //If this is the first search filter then give it no joining predicate
                    if (filtersearch == null) {
                        filtersearch = String.format("%s%s?"
                                , b.FilterOnColumn.toString()
                                , b.FilterOnType.value);
                    } else {
                        filtersearch += String.format(" AND %s%s?"
                                , b.FilterOnColumn.toString()
                                , b.FilterOnType.value);
                    }
                    filterargs.add(b.FilterOnValue.toString());
                }
            }

            //Now create the order BY for SQLite
            String sqlsort = null;
            // Sort terms are joined in list order: ProjectId Asc then Title Desc gives "ProjectId
            // Asc, Title Desc". A null or empty sort leaves the row order to SQLite.
            if (sort != null)
            {
                for (SortObject b: sort.SortList) {
                    //If this is the first sort term then give it no separator
                    if (sqlsort == null) {
                        sqlsort = String.format("%s %s"
                                , b.Term.toString()
                                , b.Direction.toString()
                                );
                    } else {
                        sqlsort += String.format(", %s %s"
                                , b.Term.toString()
                                , b.Direction.toString()
                                );
                    }
                }
            }

            Cursor c = DbConn.query(TABLE_NAME, null, filtersearch, filterargs.isEmpty() ? null : filterargs.toArray(new String[0]), null, null, sqlsort);
            try {
            int GeoTrackIdIndex = c.getColumnIndex("GeoTrackId");
            int ProjectIdIndex = c.getColumnIndex("ProjectId");
            int TitleIndex = c.getColumnIndex("Title");
            int DescriptionIndex = c.getColumnIndex("Description");
            int StartTimeIndex = c.getColumnIndex("StartTime");
            int EndTimeIndex = c.getColumnIndex("EndTime");
            int ColorIndex = c.getColumnIndex("Color");
            int WidthIndex = c.getColumnIndex("Width");
            int StyleIndex = c.getColumnIndex("Style");
            int CreatorIndex = c.getColumnIndex("Creator");

            Be_GeoTrack newrecord;

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // does not run and results is unchanged.
            c.moveToFirst();
            while(!c.isAfterLast()) {
                newrecord = new Be_GeoTrack();

                // A NULL column leaves the matching field of the new object at its default.
                if(!c.isNull(GeoTrackIdIndex)) {
                    newrecord.GeoTrackId = c.getInt(GeoTrackIdIndex);
                }
                if(!c.isNull(ProjectIdIndex)) {
                    newrecord.ProjectId = c.getInt(ProjectIdIndex);
                }
                if(!c.isNull(TitleIndex)) {
                    newrecord.Title = c.getString(TitleIndex);
                }
                if(!c.isNull(DescriptionIndex)) {
                    newrecord.Description = c.getString(DescriptionIndex);
                }
                // Times are stored as Date.toString() text by Insert and Update and are parsed
                // back here with the matching Date.toString() pattern.
                if(!c.isNull(StartTimeIndex)) {
                    newrecord.StartTime = parseStoredTime(c.getString(StartTimeIndex));
                }
                if(!c.isNull(EndTimeIndex)) {
                    newrecord.EndTime = parseStoredTime(c.getString(EndTimeIndex));
                }

                if(!c.isNull(ColorIndex)) {
                    newrecord.Color = c.getString(ColorIndex);
                }
                if(!c.isNull(WidthIndex)) {
                    newrecord.Width = c.getDouble(WidthIndex);
                }
                if(!c.isNull(StyleIndex)) {
                    newrecord.Style = c.getString(StyleIndex);
                }
                if(!c.isNull(CreatorIndex)) {
                    newrecord.Creator = c.getString(CreatorIndex);
                }

                // Rows are appended; entries already in results are kept.
                results.add(newrecord);

                c.moveToNext();
            }
            } finally {
                c.close();
            }

            if (intransaction) { DbConn.setTransactionSuccessful(); }

            return true;
        }
        catch (Exception ex)
        {
            FileLogger.logError(ex);
            error.append(ex.getMessage());
            return false;
        }
        finally
        {
            // End the transaction we started and close the connection we opened
            if (DbConn != null)
            {
                if (intransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (close && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }
    // </editor-fold>

    /**
     * Populates the passed in Be_GeoTrack object with the record found
     * @param keyfield the search value
     * @param record the output object
     * @param error The error string that should be filled should the query fail
     * @return boolean
     */
    public boolean GetForKey(Integer keyfield, Be_GeoTrack record, StringBuilder error)
    {
        //variable "close" will determine if the route was to shut the db off
        boolean intransaction = false, close = false;
        try
        {
            if (DbConn == null || !DbConn.isOpen())
            {

                close = true;
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);

            }

            if (!DbConn.inTransaction()) { DbConn.beginTransaction(); intransaction = true;}

            // A null keyfield throws here and the method returns false.
            String where = " GeoTrackId = '" + keyfield.toString() + "'";

            Cursor c = DbConn.query(TABLE_NAME, null, where, null, null, null, null);
            try {
            int GeoTrackIdIndex = c.getColumnIndex("GeoTrackId");
            int ProjectIdIndex = c.getColumnIndex("ProjectId");
            int TitleIndex = c.getColumnIndex("Title");
            int DescriptionIndex = c.getColumnIndex("Description");
            int StartTimeIndex = c.getColumnIndex("StartTime");
            int EndTimeIndex = c.getColumnIndex("EndTime");
            int ColorIndex = c.getColumnIndex("Color");
            int WidthIndex = c.getColumnIndex("Width");
            int StyleIndex = c.getColumnIndex("Style");
            int CreatorIndex = c.getColumnIndex("Creator");
            c.moveToFirst();

            // When no row matches, record is left unchanged and the method still returns true, so
            // the return value alone does not show a miss.
            if (c.getCount()>0) {
                c.moveToPosition(0);

                if(!c.isNull(GeoTrackIdIndex)) {
                    record.GeoTrackId = c.getInt(GeoTrackIdIndex);
                }
                if(!c.isNull(ProjectIdIndex)) {
                    record.ProjectId = c.getInt(ProjectIdIndex);
                }
                if(!c.isNull(TitleIndex)) {
                    record.Title = c.getString(TitleIndex);
                }
                if(!c.isNull(DescriptionIndex)) {
                    record.Description = c.getString(DescriptionIndex);
                }
                if(!c.isNull(StartTimeIndex)) {
                    record.StartTime = parseStoredTime(c.getString(StartTimeIndex));
                }
                if(!c.isNull(EndTimeIndex)) {
                    record.EndTime = parseStoredTime(c.getString(EndTimeIndex));
                }

                if(!c.isNull(ColorIndex)) {
                    record.Color = c.getString(ColorIndex);
                }
                if(!c.isNull(WidthIndex)) {
                    record.Width = c.getDouble(WidthIndex);
                }
                if(!c.isNull(StyleIndex)) {
                    record.Style = c.getString(StyleIndex);
                }
                if(!c.isNull(CreatorIndex)) {
                    record.Creator = c.getString(CreatorIndex);
                }

            }
            } finally {
                c.close();
            }


            if (intransaction) { DbConn.setTransactionSuccessful(); }


            return true;
        }
        catch (Exception ex)
        {
            FileLogger.logError(ex);
            error.append(ex.getMessage());
            return false;
        }
        finally
        {
            // End the transaction we started and close the connection we opened
            if (DbConn != null)
            {
                if (intransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (close && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }



    /**
     * Inserts a new record into the table with a generated negative key
     * @param addrecord BusinessObject
     * @param error The error string that should be filled should the insert fail
     * @return boolean
     */
    public boolean InsertNoKey(Be_GeoTrack addrecord, StringBuilder error)
    {
        //variable "close" will determine if the route was to shut the db off
        boolean intransaction = false, close = false;
        try
        {
            if (DbConn == null || !DbConn.isOpen())
            {

                close = true;
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE );
            }

            if (!DbConn.inTransaction()) { DbConn.beginTransaction(); intransaction = true;}
            // MIN without GROUP BY always returns exactly one row, and its value is NULL when the
            // table is empty. That NULL case starts the keys at -2.
            String sql = "SELECT min(GeoTrackId) AS MinId FROM " + TABLE_NAME;

            Cursor c = DbConn.rawQuery(sql,null);
            int MinIdIndex = c.getColumnIndex("MinId");
    
            c.moveToFirst();
            if (c.getCount()>0) {
                c.moveToPosition(0);
                // Each generated key is one below the current minimum. A minimum of -5 gives -6. A
                // table holding only positive keys, say with a minimum of 3, gives 2, which the
                // check below turns into -2. A minimum of 0 gives -1, which is kept.
                if (!c.isNull(MinIdIndex))
                    addrecord.GeoTrackId = c.getInt(MinIdIndex) - 1;
                else
                    addrecord.GeoTrackId = -2;

                // Generated keys are always negative
                if (addrecord.GeoTrackId > -1)
                    addrecord.GeoTrackId = -2;
            }
            else
            {
                addrecord.GeoTrackId = -2;
            }
            c.close();

            if (intransaction) { DbConn.setTransactionSuccessful(); }

            // Insert finds the connection open and a transaction active, so it neither begins,
            // ends nor closes them. The key lookup and the insert are both ended by this method's
            // finally block.
            return this.Insert(addrecord, error);
        }
        catch (Exception ex)
        {
            FileLogger.logError(ex);
            error.append(ex.getMessage());
            return false;
        }
        finally
        {
            // End the transaction we started and close the connection we opened
            if (DbConn != null)
            {
                if (intransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (close && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }

    /**
     * Inserts a new record into the table
     * @param addrecord BusinessObject
     * @param error The error string that should be filled should the insert fail
     * @return boolean
     */
    public boolean Insert(Be_GeoTrack addrecord, StringBuilder error) {
        //variable "close" will determine if the route was to shut the db off
        boolean intransaction = false, close = false;
        try
        {
            if (DbConn == null || !DbConn.isOpen())
            {

                close = true;
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE );
            }

            if (!DbConn.inTransaction()) { DbConn.beginTransaction(); intransaction = true;}
            ContentValues cv1 = new ContentValues();
            cv1.put(Column.GeoTrackId.ColumnTitle, addrecord.GeoTrackId);
            cv1.put(Column.ProjectId.ColumnTitle, addrecord.ProjectId);
            cv1.put(Column.Title.ColumnTitle, addrecord.Title);
            cv1.put(Column.Description.ColumnTitle, addrecord.Description);
            // A missing time is stored as an explicit NULL, which Get and GetForKey skip when
            // reading.
            if (addrecord.StartTime!= null) {
			    cv1.put(Column.StartTime.ColumnTitle, addrecord.StartTime.toString());
            }
            else
            {
                cv1.putNull(Column.StartTime.ColumnTitle);
            }
            if (addrecord.EndTime!= null) {
			    cv1.put(Column.EndTime.ColumnTitle, addrecord.EndTime.toString());
            }
            else
            {
                cv1.putNull(Column.EndTime.ColumnTitle);
            }

            cv1.put(Column.Color.ColumnTitle, addrecord.Color);
            cv1.put(Column.Width.ColumnTitle, addrecord.Width);
            cv1.put(Column.Style.ColumnTitle, addrecord.Style);
            cv1.put(Column.Creator.ColumnTitle, addrecord.Creator);

            // Throws on a constraint failure such as a duplicate GeoTrackId, which the catch turns
            // into a false return with the database message.
            DbConn.insertOrThrow(TABLE_NAME, null, cv1);

            error.append("Inserted");

            if (intransaction) { DbConn.setTransactionSuccessful(); }

            return true;
        }
        catch (Exception ex)
        {
            FileLogger.logError(ex);
            error.append(ex.getMessage());

            return false;
        }
        finally
        {
            // End the transaction we started and close the connection we opened
            if (DbConn != null)
            {
                if (intransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (close && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }

    /**
     * Updates a select record edit
     * @param editrecord BusinessObject
     * @param error The error string that should be filled should the update fail
     * @return boolean
     */
    public boolean Update(Be_GeoTrack editrecord, StringBuilder error)
    {
        //variable "close" will determine if the route was to shut the db off
        boolean intransaction = false, close = false;
        try
        {
            if (DbConn == null || !DbConn.isOpen())
            {

                close = true;
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }

            if (!DbConn.inTransaction()) { DbConn.beginTransaction(); intransaction = true;}
            ContentValues cv1 = new ContentValues();

            // GeoTrackId is not among the values, so an update never changes the key; the key only
            // selects the row.
            cv1.put(Column.ProjectId.ColumnTitle, editrecord.ProjectId);
            cv1.put(Column.Title.ColumnTitle, editrecord.Title);
            cv1.put(Column.Description.ColumnTitle, editrecord.Description);
            if (editrecord.StartTime!= null) {
			    cv1.put(Column.StartTime.ColumnTitle, editrecord.StartTime.toString());
            }
            else
            {
                cv1.putNull(Column.StartTime.ColumnTitle);
            }
            if (editrecord.EndTime!= null) {
			    cv1.put(Column.EndTime.ColumnTitle, editrecord.EndTime.toString());
            }
            else
            {
                cv1.putNull(Column.EndTime.ColumnTitle);
            }

            cv1.put(Column.Color.ColumnTitle, editrecord.Color);
            cv1.put(Column.Width.ColumnTitle, editrecord.Width);
            cv1.put(Column.Style.ColumnTitle, editrecord.Style);
            cv1.put(Column.Creator.ColumnTitle, editrecord.Creator);

            // Returns true even when no row has this key.
            DbConn.update(TABLE_NAME, cv1, com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoTrack_Data_Access.Column.GeoTrackId +"=?", new String[] { Integer.toString(editrecord.GeoTrackId)});

            error.append("Updated");

            if (intransaction) { DbConn.setTransactionSuccessful(); }

            return true;
        }
        catch (Exception ex)
        {
            FileLogger.logError(ex);
            error.append(ex.getMessage());

            return false;
        }
        finally
        {
            // End the transaction we started and close the connection we opened
            if (DbConn != null)
            {
                if (intransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if (close && DbConn.isOpen())
                {
                    DbConn.close();
                }
            }
        }
    }
}
