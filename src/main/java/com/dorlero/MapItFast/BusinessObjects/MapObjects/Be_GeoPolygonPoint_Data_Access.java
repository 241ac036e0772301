/*
 * Reads and writes rows of the GeoPolygonPoint SQLite table and maps them to and from
 * Be_GeoPolygonPoint objects. Each row is one point of a polygon, keyed by the pair of ordinal
 * number and polygon id. Every data method follows one pattern: reuse DbConn if it is open or else
 * open the app database, begin a transaction unless one is already running, and do its work. It
 * marks success only for a transaction it began, and in finally it ends that transaction and
 * closes a connection it opened. Failures are logged, their message is appended to the caller's
 * StringBuilder, and the method returns false. Get builds WHERE and ORDER BY clauses from the
 * nested filter and sort holder classes, and InsertNoKey picks a new negative polygon id before
 * calling Insert on the same connection.
 */
package com.dorlero.MapItFast.BusinessObjects.MapObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for the Android/SQLite representation of the GeoPolygonPoint database table.
 * This class has selection methods for retrieving subsets of data from the corresponding table.
 */

public class Be_GeoPolygonPoint_Data_Access {

    /**
     * Composite primary key: a point is unique per OrdinalNumber within a GeoPolygonId, so a
     * second point with the same pair cannot be inserted, and Update leaves both key columns
     * untouched.
     */
    private static final String PRIMARY_KEYS = ", primary key (OrdinalNumber, GeoPolygonId)";
    protected static final String TABLE_NAME = "GeoPolygonPoint";
    /**
     * Concatenates each column's title and SQL type, giving "CREATE TABLE GeoPolygonPoint
     * (OrdinalNumber INTEGER,GeoPolygonId INTEGER,Latitude TEXT,Longitude TEXT,Elevation TEXT,
     * primary key (OrdinalNumber, GeoPolygonId));". Coordinates are declared TEXT although the
     * data methods write and read them as numbers.
     */
    public static final String TABLE_CREATE_SQL =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + Column.OrdinalNumber.ColumnTitle + " " + Column.OrdinalNumber.SqlDataType + ","
                    + Column.GeoPolygonId.ColumnTitle + " " + Column.GeoPolygonId.SqlDataType + ","
                    + Column.Latitude.ColumnTitle + " " + Column.Latitude.SqlDataType + ","
                    + Column.Longitude.ColumnTitle + " " + Column.Longitude.SqlDataType + ","
                    + Column.Elevation.ColumnTitle + " " + Column.Elevation.SqlDataType
                    + PRIMARY_KEYS + ");";
    /**
     * Built from the enum constant names, not from ColumnTitle; the two match for every constant,
     * so renaming a constant without its title would make this array name columns the created
     * table lacks.
     */
    public String[] ColumnArray = {
            Column.OrdinalNumber.toString(),
            Column.GeoPolygonId.toString(),
            Column.Latitude.toString(),
            Column.Longitude.toString(),
            Column.Elevation.toString(),
    };
    /**
     * Connection shared by every data method. When it is null or closed, a method opens its own
     * and closes it before returning, which leaves this field pointing at the closed object until
     * the next call reopens it.
     */
    public SQLiteDatabase DbConn;

    /**
     * ColumnTitle is the name used in SQL text and in cursor lookups; SqlDataType feeds only
     * TABLE_CREATE_SQL.
     */
    public enum Column {
        OrdinalNumber("OrdinalNumber", "INTEGER"),
        GeoPolygonId("GeoPolygonId", "INTEGER"),
        Latitude("Latitude", "TEXT"),
        Longitude("Longitude", "TEXT"),
        Elevation("Elevation", "TEXT");

        public String ColumnTitle;
        public String SqlDataType;

        Column(String title, String dataType) {
            ColumnTitle = title;
            SqlDataType = dataType;
        }
    }

    /**
     * The value is pasted between the column name and a ? placeholder in Get. Like carries its own
     * surrounding spaces to give "Latitude LIKE ?", while the others give forms such as
     * "Latitude=?".
     */
    public enum FilterType {
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        Like(" LIKE ");

        public String value;

        FilterType(String value) {
            this.value = value;
        }
    }

    /**
     * The constant name is written straight into ORDER BY, so Asc and Desc rely on SQL keywords
     * being case-insensitive.
     */
    public enum SortDirection {
        Asc,
        Desc
    }

    /**
     * This is an inner, non-static class, so an instance needs an enclosing data access object, as
     * in dao.new FilterObject(...); the same holds for SelectionFilter, SortObject and
     * SelectionSort. FilterOnValue must be non-null because Get calls toString on it.
     */
    public class FilterObject {
        public Column FilterOnColumn;
        public Object FilterOnValue;
        public FilterType FilterOnType;

        public FilterObject() {
        }

        public FilterObject(Column columnToUse, Object valueToFilterOn, FilterType filterOnTypeToUse) {
            FilterOnColumn = columnToUse;
            FilterOnValue = valueToFilterOn;
            FilterOnType = filterOnTypeToUse;
        }
    }

    /**
     * Filters are joined with AND in list order; an empty list or a null SelectionFilter means no
     * WHERE clause.
     */
    public class SelectionFilter {
        public List<FilterObject> Filters = new ArrayList<>();
    }

    public class SortObject {
        public SortDirection Direction;
        public Column Term;

        public SortObject(Column column, SortDirection direction) {
            Direction = direction;
            Term = column;
        }
    }

    /**
     * Entries become ORDER BY terms in list order, so the first entry is the primary sort key.
     */
    public class SelectionSort {
        public List<SortObject> SortList = new ArrayList<>();
    }

    /**
     * Leaves DbConn null, so each call opens and closes its own connection.
     */
    public Be_GeoPolygonPoint_Data_Access() {
    }

    /**
     * Deletes the single row matching both key fields of the given point. It returns true and
     * appends "Deleted" even when no row matched, because the count returned by delete is
     * discarded.
     */
    public boolean Delete(Be_GeoPolygonPoint geoPolygonPoint, StringBuilder result) {
        // Both flags start true and are reassigned before any work. They record whether this call
        // owns the connection and the transaction, so finally tears down only what this call
        // created.
        boolean dbOpenedByMethod = true;
        boolean dbTranOpenedByMethod = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
                        null,
                        SQLiteDatabase.OPEN_READWRITE);
                dbOpenedByMethod = true;
            } else {
                dbOpenedByMethod = false;
            }

            // When a caller's transaction is already open, this call joins it, so the delete
            // commits or rolls back together with the caller's other work.
            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                dbTranOpenedByMethod = true;
            } else {
                dbTranOpenedByMethod = false;
            }

            String[] whereArgs = new String[2];
            whereArgs[0] = geoPolygonPoint.OrdinalNumber == null ? null : geoPolygonPoint.OrdinalNumber.toString();
            whereArgs[1] = geoPolygonPoint.GeoPolygonId == null ? null : geoPolygonPoint.GeoPolygonId.toString();

            DbConn.delete(TABLE_NAME,
                    Column.OrdinalNumber.ColumnTitle + "=? AND " +
                            Column.GeoPolygonId.ColumnTitle + "=?",
                    whereArgs);

            result.append("Deleted");

            // Only the owner of the transaction marks it successful. On an exception this step is
            // skipped, and endTransaction in finally rolls the delete back.
            if (dbTranOpenedByMethod)
                DbConn.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
            return false;
        } finally {
            // The transaction must end before the connection closes; the isOpen and inTransaction
            // checks avoid acting on a connection that setup left closed or without a transaction.
            if (DbConn != null) {
                if (dbTranOpenedByMethod && DbConn.inTransaction())
                    DbConn.endTransaction();

                if (dbOpenedByMethod && DbConn.isOpen())
                    DbConn.close();
            }
        }
    }

    /**
     * Removes every point of one polygon in a single statement. A null id throws at toString,
     * which is caught and reported as false.
     */
    public boolean DeleteForPolygonId(Integer id, StringBuilder result) {
        boolean dbOpenedByMethod = true;
        boolean dbTranOpenedByMethod = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
                        null,
                        SQLiteDatabase.OPEN_READWRITE);
                dbOpenedByMethod = true;
            } else {
                dbOpenedByMethod = false;
            }

            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                dbTranOpenedByMethod = true;
            } else {
                dbTranOpenedByMethod = false;
            }

            String[] whereArgs = new String[1];
            whereArgs[0] = id.toString();

            DbConn.delete(TABLE_NAME,
                    Column.GeoPolygonId.ColumnTitle + "=?",
                    whereArgs);

            result.append("Deleted");

            if (dbTranOpenedByMethod)
                DbConn.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (dbTranOpenedByMethod && DbConn.inTransaction())
                    DbConn.endTransaction();

                if (dbOpenedByMethod && DbConn.isOpen())
                    DbConn.close();
            }
        }
    }

    /**
     * Appends matching rows to resultList without clearing it, so rows from earlier calls stay in
     * front. A connection this method opens itself is read-only.
     */
    public boolean Get(SelectionSort sort, SelectionFilter filter, List<Be_GeoPolygonPoint> resultList, StringBuilder result) {
        boolean dbOpenedByMethod = true;
        boolean dbTranOpenedByMethod = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
                        null,
                        SQLiteDatabase.OPEN_READONLY);
                dbOpenedByMethod = true;
            } else {
                dbOpenedByMethod = false;
            }

            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                dbTranOpenedByMethod = true;
            } else {
                dbTranOpenedByMethod = false;
            }

            String sFilters = null;
            // Filter values are bound as arguments instead of being pasted into the SQL
            List<String> filterArgs = new ArrayList<>();
            if (filter != null) {
                for (FilterObject fo : filter.Filters) {
                    String filterToUse;

                    // Trace: filters GeoPolygonId EqualTo 7 and then OrdinalNumber GreaterThan 2
                    // give "GeoPolygonId=? AND OrdinalNumber>?" with the arguments "7" and "2".
                    // Column names come from the enum constant names.
                    if (sFilters == null) {
                        filterToUse = String.format("%s%s?", fo.FilterOnColumn.toString(),
                                fo.FilterOnType.value);
                        sFilters = filterToUse;
                    } else {
                        filterToUse = String.format(" AND %s%s?", fo.FilterOnColumn.toString(),
                                fo.FilterOnType.value);
                        sFilters = sFilters + filterToUse;
                    }
                    // Every value is bound as its string form, so a numeric filter relies on
                    // SQLite's column affinity to compare against the INTEGER columns. A null
                    // value throws here, and the call returns false.
                    filterArgs.add(fo.FilterOnValue.toString());
                }
            }

            String sSorts = null;
            if (sort != null) {
                for (SortObject so : sort.SortList) {
                    String sortTerm;

                    // Trace: OrdinalNumber Asc followed by Latitude Desc gives "OrdinalNumber Asc,
                    // Latitude Desc". A null or empty sort leaves sSorts null, and the query then
                    // has no ORDER BY.
                    if (sSorts == null) {
                        sortTerm = String.format("%s %s", so.Term.toString(),
                                so.Direction.toString());
                        sSorts = sortTerm;
                    } else {
                        sortTerm = String.format(", %s %s", so.Term.toString(),
                                so.Direction.toString());
                        sSorts = sSorts + sortTerm;
                    }
                }
            }

            // A null column list selects all columns. Null arguments are passed when no filter was
            // added, which matches a null selection.
            Cursor c = DbConn.query(TABLE_NAME,
                    null,
                    sFilters,
                    filterArgs.isEmpty() ? null : filterArgs.toArray(new String[0]),
                    null,
                    null,
                    sSorts);

            int colOrdinalNumber = c.getColumnIndex(Column.OrdinalNumber.ColumnTitle);
            int colGeoPolygonId = c.getColumnIndex(Column.GeoPolygonId.ColumnTitle);
            int colLatitude = c.getColumnIndex(Column.Latitude.ColumnTitle);
            int colLongitude = c.getColumnIndex(Column.Longitude.ColumnTitle);
            int colElevation = c.getColumnIndex(Column.Elevation.ColumnTitle);

            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and the method still returns true.
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                Be_GeoPolygonPoint row = new Be_GeoPolygonPoint();
                // Each column is read only when it is non-null, so a NULL in the table leaves that
                // field of the new object at its default. For the TEXT coordinate columns,
                // getDouble lets SQLite convert the stored text to a number.
                if (!c.isNull(colOrdinalNumber)) {
                    row.OrdinalNumber = c.getInt(colOrdinalNumber);
                }
                if (!c.isNull(colGeoPolygonId)) {
                    row.GeoPolygonId = c.getInt(colGeoPolygonId);
                }
                if (!c.isNull(colLatitude)) {
                    row.Latitude = c.getDouble(colLatitude);
                }
                if (!c.isNull(colLongitude)) {
                    row.Longitude = c.getDouble(colLongitude);
                }
                if (!c.isNull(colElevation)) {
                    row.Elevation = c.getDouble(colElevation);
                }
                resultList.add(row);
                c.moveToNext();
            }

            c.close();

            if (dbTranOpenedByMethod)
                DbConn.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (dbTranOpenedByMethod && DbConn.inTransaction())
                    DbConn.endTransaction();

                if (dbOpenedByMethod && DbConn.isOpen())
                    DbConn.close();
            }
        }
    }

    /**
     * Copies the one row with the given key pair into resultRow. If no row matches, resultRow is
     * left unchanged and true is still returned, so the return value alone does not show whether a
     * row was found. Null key arguments throw at toString and yield false.
     */
    public boolean GetForKey(Integer ordinalNumber, Integer geoPolygonId, Be_GeoPolygonPoint resultRow, StringBuilder result) {
        boolean dbOpenedByMethod = true;
        boolean dbTranOpenedByMethod = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
                        null,
                        SQLiteDatabase.OPEN_READONLY);
                dbOpenedByMethod = true;
            } else {
                dbOpenedByMethod = false;
            }

            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                dbTranOpenedByMethod = true;
            } else {
                dbTranOpenedByMethod = false;
            }

            // Trace: ordinal 3 and polygon 12 give " OrdinalNumber = '3' and GeoPolygonId = '12'".
            // The quoted values still match the INTEGER columns because SQLite applies the
            // column's affinity when comparing.
            String filter = " " + Column.OrdinalNumber.ColumnTitle + " = '" + ordinalNumber.toString() + "'";
            filter += " and " + Column.GeoPolygonId.ColumnTitle + " = '" + geoPolygonId.toString() + "'";

            Cursor c = DbConn.query(TABLE_NAME,
                    null,
                    filter,
                    null,
                    null,
                    null,
                    null);

            int colOrdinalNumber = c.getColumnIndex(Column.OrdinalNumber.ColumnTitle);
            int colGeoPolygonId = c.getColumnIndex(Column.GeoPolygonId.ColumnTitle);
            int colLatitude = c.getColumnIndex(Column.Latitude.ColumnTitle);
            int colLongitude = c.getColumnIndex(Column.Longitude.ColumnTitle);
            int colElevation = c.getColumnIndex(Column.Elevation.ColumnTitle);

            c.moveToFirst();
            // The primary key allows at most one matching row, so only position 0 is read.
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                if (!c.isNull(colOrdinalNumber)) {
                    resultRow.OrdinalNumber = c.getInt(colOrdinalNumber);
                }
                if (!c.isNull(colGeoPolygonId)) {
                    resultRow.GeoPolygonId = c.getInt(colGeoPolygonId);
                }
                if (!c.isNull(colLatitude)) {
                    resultRow.Latitude = c.getDouble(colLatitude);
                }
                if (!c.isNull(colLongitude)) {
                    resultRow.Longitude = c.getDouble(colLongitude);
                }
                if (!c.isNull(colElevation)) {
                    resultRow.Elevation = c.getDouble(colElevation);
                }
            }

            c.close();

            if (dbTranOpenedByMethod)
                DbConn.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (dbTranOpenedByMethod && DbConn.inTransaction())
                    DbConn.endTransaction();

                if (dbOpenedByMethod && DbConn.isOpen())
                    DbConn.close();
            }
        }
    }

    /**
     * Writes all five fields as a new row. insertOrThrow makes a duplicate key pair or another
     * constraint failure throw, which rolls back a transaction this call owns and returns false.
     */
    public boolean Insert(Be_GeoPolygonPoint geoPolygonPoint, StringBuilder result) {
        boolean dbOpenedByMethod = true;
        boolean dbTranOpenedByMethod = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
                        null,
                        SQLiteDatabase.OPEN_READWRITE);
                dbOpenedByMethod = true;
            } else {
                dbOpenedByMethod = false;
            }


            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                dbTranOpenedByMethod = true;
            } else {
                dbTranOpenedByMethod = false;
            }

            ContentValues values = new ContentValues();
            values.put(Column.OrdinalNumber.ColumnTitle, geoPolygonPoint.OrdinalNumber);
            values.put(Column.GeoPolygonId.ColumnTitle, geoPolygonPoint.GeoPolygonId);
            values.put(Column.Latitude.ColumnTitle, geoPolygonPoint.Latitude);
            values.put(Column.Longitude.ColumnTitle, geoPolygonPoint.Longitude);
            values.put(Column.Elevation.ColumnTitle, geoPolygonPoint.Elevation);

            DbConn.insertOrThrow(TABLE_NAME,
                    null,
                    values);

            result.append("Inserted");

            if (dbTranOpenedByMethod)
                DbConn.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (dbTranOpenedByMethod && DbConn.inTransaction())
                    DbConn.endTransaction();

                if (dbOpenedByMethod && DbConn.isOpen())
                    DbConn.close();
            }
        }
    }


    /**
     * Gives the point a negative polygon id below every id in the table, then inserts it through
     * Insert. The chosen id is written into source, so the caller can read it afterwards;
     * OrdinalNumber is used as given.
     */
    public boolean InsertNoKey(Be_GeoPolygonPoint source, StringBuilder result) {
        boolean dbOpenedByMethod = true;
        boolean dbTranOpenedByMethod = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
                        null,
                        SQLiteDatabase.OPEN_READWRITE);
                dbOpenedByMethod = true;
            } else {
                dbOpenedByMethod = false;
            }

            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                dbTranOpenedByMethod = true;
            } else {
                dbTranOpenedByMethod = false;
            }

            // MIN over an empty table still returns one row holding NULL, so an empty table is
            // handled by the NULL branch below rather than by the empty-cursor branch.
            String q = "SELECT min(" + Column.GeoPolygonId.ColumnTitle + ") AS MinId FROM " + TABLE_NAME;
            Cursor c = DbConn.rawQuery(q, null);

            int colMinId = c.getColumnIndex("MinId");

            c.moveToFirst();
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                // Trace: a smallest id of -5 gives -6. A smallest id of 9 gives 8, which the clamp
                // below replaces with -2, and an empty table gives -2. Generated ids are therefore
                // always -2 or lower, and -1 is never produced.
                if (!c.isNull(colMinId)) {
                    source.GeoPolygonId = c.getInt(colMinId);
                    source.GeoPolygonId -= 1;
                } else {
                    source.GeoPolygonId = -2;
                }

                if (source.GeoPolygonId > -2)
                    source.GeoPolygonId = -2;
            } else {
                source.GeoPolygonId = -2;
            }

            c.close();

            if (dbTranOpenedByMethod)
                DbConn.setTransactionSuccessful();

            // Insert finds DbConn open and a transaction in progress, so it neither opens, commits
            // nor closes anything, and the new row becomes part of this transaction. The finally
            // below ends that transaction once Insert returns, but only when this method began it.
            return Insert(source, result);
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (dbTranOpenedByMethod && DbConn.inTransaction())
                    DbConn.endTransaction();

                if (dbOpenedByMethod && DbConn.isOpen())
                    DbConn.close();
            }
        }
    }

    /**
     * Writes only latitude, longitude and elevation to the row that matches the key pair. A call
     * that matches no row still returns true and appends "Updated".
     */
    public boolean Update(Be_GeoPolygonPoint geoPolygonPoint, StringBuilder result) {
        boolean dbOpenedByMethod = true;
        boolean dbTranOpenedByMethod = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
                        null,
                        SQLiteDatabase.OPEN_READWRITE);
                dbOpenedByMethod = true;
            } else {
                dbOpenedByMethod = false;
            }

            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                dbTranOpenedByMethod = true;
            } else {
                dbTranOpenedByMethod = false;
            }

            ContentValues values = new ContentValues();

            values.put(Column.Latitude.ColumnTitle, geoPolygonPoint.Latitude);
            values.put(Column.Longitude.ColumnTitle, geoPolygonPoint.Longitude);
            values.put(Column.Elevation.ColumnTitle, geoPolygonPoint.Elevation);

            DbConn.update(TABLE_NAME,
                    values,
                    Column.OrdinalNumber.ColumnTitle + "=? AND " +
                            Column.GeoPolygonId.ColumnTitle + "=?",
                    new String[]{Integer.toString(geoPolygonPoint.OrdinalNumber),
                            Integer.toString(geoPolygonPoint.GeoPolygonId)});

            result.append("Updated");

            if (dbTranOpenedByMethod)
                DbConn.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (dbTranOpenedByMethod && DbConn.inTransaction())
                    DbConn.endTransaction();

                if (dbOpenedByMethod && DbConn.isOpen())
                    DbConn.close();
            }
        }
    }

    /**
     * Moves every point from polygon idFrom to idTo in one UPDATE; for example, idFrom -3 and idTo
     * 42 turn each row with GeoPolygonId -3 into 42. If idTo already holds a point with the same
     * OrdinalNumber, the primary key makes the update throw, and a transaction this call owns
     * rolls back every row.
     */
    public boolean UpdateGeoPolygonId(Integer idFrom, Integer idTo, StringBuilder result) {
        boolean dbOpenedByMethod = true;
        boolean dbTranOpenedByMethod = true;

        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
                        null,
                        SQLiteDatabase.OPEN_READWRITE);
                dbOpenedByMethod = true;
            } else {
                dbOpenedByMethod = false;
            }

            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                dbTranOpenedByMethod = true;
            } else {
                dbTranOpenedByMethod = false;
            }

            String[] whereArgs = new String[1];
            whereArgs[0] = idFrom.toString();
            ContentValues values = new ContentValues();
            values.put(Column.GeoPolygonId.ColumnTitle, idTo);

            DbConn.update(TABLE_NAME,
                    values,
                    Column.GeoPolygonId.ColumnTitle + "=?",
                    whereArgs);

            result.append("Updated All");

            if (dbTranOpenedByMethod)
                DbConn.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (dbTranOpenedByMethod && DbConn.inTransaction())
                    DbConn.endTransaction();

                if (dbOpenedByMethod && DbConn.isOpen())
                    DbConn.close();
            }
        }
    }

    /**
     * Stores the given connection. While it is open the methods leave it open, and while it is in
     * a transaction the commit or rollback stays with the caller.
     */
    public Be_GeoPolygonPoint_Data_Access(SQLiteDatabase dbToUse) {
        this.DbConn = dbToUse;
    }
}
