/*
 * Stores and reads Layer records in a single SQLite table, with each Layer field mapped to a
 * column through the Column enum. Every operation goes through the shared DbConn: if it is null or
 * closed, the method opens the database itself and closes it when done, and otherwise it leaves
 * the caller's connection open. A method starts its own transaction only when none is running
 * (and, for the two reads, only when the connection is writable), and it commits by marking
 * success before endTransaction runs in finally. Inside a caller's transaction it neither commits
 * nor ends anything. Each method returns a boolean, logs any exception instead of throwing it, and
 * appends that exception's message to the caller's StringBuilder.
 */
package com.dorlero.MapItFast.BusinessObjects.Layers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class LayerDataAccess {

    public static final String TABLE_NAME = "Layer";

    /**
     * Shared by all five operations and may be replaced by a connection they open; an open
     * connection supplied here is never closed by this class.
     */
    public SQLiteDatabase DbConn;

    public LayerDataAccess(SQLiteDatabase DbConn) {
        this.DbConn = DbConn;
    }

    //region Columns

    public enum Column {
        /**
         * Each constant's name matches its ColumnTitle, which matters because Get builds SQL from
         * the constant's toString (its name) rather than from ColumnTitle.
         */
        LayerId("LayerId", "INTEGER"),
        Title("Title", "TEXT"),
        Description("Description", "TEXT"),
        IsVector("IsVector", "TEXT"),
        Version("Version", "INTEGER");
        public String ColumnTitle;
        public String SqlDataType;
        Column(String columnTitle, String sqlDataType) {
            ColumnTitle = columnTitle;
            SqlDataType = sqlDataType;
        }
    }

    //endregion

    //region Helpers

    public enum FilterType {
        /**
         * The operator text is placed between the column name and a '?' placeholder, so Like
         * carries its own spaces to give "Title LIKE ?".
         */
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
     * The constant name is written straight into ORDER BY, which SQLite accepts regardless of
     * case.
     */
    public enum SortDirection {
        Asc,
        Desc
    }

    /**
     * Non-static inner class, like the filter and sort holders below, so creating one needs an
     * enclosing instance, as in dao.new SortObject(...).
     */
    public class SortObject {
        public Column Term;
        public SortDirection Direction;
        public SortObject(Column term, SortDirection direction) {
            Direction = direction;
            Term = term;
        }
    }

    public class FilterObject {

        public LayerDataAccess.Column FilterOnColumn;
        public Object FilterOnValue;
        public LayerDataAccess.FilterType FilterOnType;

        public FilterObject(LayerDataAccess.Column col, Object value, LayerDataAccess.FilterType type) {
            FilterOnColumn = col;
            FilterOnValue = value;
            FilterOnType = type;
        }

    }

    /**
     * An empty Filters list gives no WHERE clause in Get, so all rows are returned.
     */
    public class SelectionFilter {
        public List<LayerDataAccess.FilterObject> Filters;

        public SelectionFilter() {
            this.Filters = new ArrayList<LayerDataAccess.FilterObject>();
        }
    }

    public class SelectionSort {

        public List<LayerDataAccess.SortObject> SortList;

        public SelectionSort() {
            this.SortList = new ArrayList<LayerDataAccess.SortObject>();
        }
    }

    //endregion

    //region Queries

    private static final String PRIMARY_KEYS = ", primary key (LayerId)";

    /**
     * Expands to "CREATE TABLE Layer (LayerId INTEGER,Title TEXT,Description TEXT,IsVector
     * TEXT,Version INTEGER, primary key (LayerId));".
     */
    public static final String TABLE_CREATE_SQL =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    LayerDataAccess.Column.LayerId.ColumnTitle + " " + LayerDataAccess.Column.LayerId.SqlDataType + "," +
                    LayerDataAccess.Column.Title.ColumnTitle + " " + LayerDataAccess.Column.Title.SqlDataType + "," +
                    LayerDataAccess.Column.Description.ColumnTitle + " " + LayerDataAccess.Column.Description.SqlDataType + "," +
                    LayerDataAccess.Column.IsVector.ColumnTitle + " " + LayerDataAccess.Column.IsVector.SqlDataType + "," +
                    LayerDataAccess.Column.Version.ColumnTitle + " " + LayerDataAccess.Column.Version.SqlDataType +
                    PRIMARY_KEYS + ");";

//endregion

    //region Methods

    public boolean Insert(Layer objectToInsert, StringBuilder errorString) {
        // Both flags start set, so a failure while opening still runs the cleanup checks
        boolean beganTransaction = true;
        boolean closeDb = true;
        try {
            // A connection opened here is closed in finally; a connection that is already open is
            // left for the caller to close.
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Layers", null, SQLiteDatabase.OPEN_READWRITE);
                closeDb = true;
            } else {
                closeDb = false;
            }

            // When a caller's transaction is already running, the insert joins it, and the
            // caller's own setTransactionSuccessful and endTransaction decide whether it is kept.
            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                beganTransaction = true;
            } else {
                beganTransaction = false;
            }

            ContentValues cValues = new ContentValues();
            cValues.put(LayerDataAccess.Column.LayerId.ColumnTitle, objectToInsert.LayerId);
            cValues.put(LayerDataAccess.Column.Title.ColumnTitle, objectToInsert.Title);
            cValues.put(LayerDataAccess.Column.Description.ColumnTitle, objectToInsert.Description);
            cValues.put(LayerDataAccess.Column.IsVector.ColumnTitle, objectToInsert.IsVector);
            cValues.put(LayerDataAccess.Column.Version.ColumnTitle, objectToInsert.Version);

            // Throws on a duplicate LayerId because of the primary key, which lands in the catch
            // and returns false with the constraint message.
            DbConn.insertOrThrow(TABLE_NAME, null, cValues);
            errorString.append("Inserted");
            // The return inside try still runs finally, and endTransaction commits there because
            // success was marked first; an exception skips this call, so endTransaction rolls the
            // transaction back.
            if (beganTransaction)
                DbConn.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            errorString.append(ex.getMessage());
        } finally {
            if (DbConn != null) {
                // Checks inTransaction so endTransaction is skipped when an exception struck
                // before beginTransaction ran.
                if (beganTransaction && DbConn.inTransaction()) DbConn.endTransaction();
                if (closeDb && DbConn.isOpen()) DbConn.close();
            }
        }
        return false;
    }

    public boolean Delete(Layer objectToDelete, StringBuilder errorString) {
        // Both flags start set, so a failure while opening still runs the cleanup checks
        boolean beganTransaction = true;
        boolean closeDb = true;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Layers", null, SQLiteDatabase.OPEN_READWRITE);
                closeDb = true;
            } else {
                closeDb = false;
            }

            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                beganTransaction = true;
            } else {
                beganTransaction = false;
            }

            // Returns true even when no row has the key, since the count returned by delete is not
            // checked.
            DbConn.delete(TABLE_NAME, "LayerId=?", new String[]{((objectToDelete.LayerId == null ? null : objectToDelete.LayerId.toString()))});
            errorString.append("Deleted");
            if (beganTransaction)
                DbConn.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            errorString.append(ex.getMessage());
        } finally {
            if (DbConn != null) {
                if (beganTransaction && DbConn.inTransaction()) DbConn.endTransaction();
                if (closeDb && DbConn.isOpen()) DbConn.close();
            }
        }
        return false;
    }

    public boolean Update(Layer objectToUpdate, StringBuilder errorString) {
        // Both flags start set, so a failure while opening still runs the cleanup checks
        boolean beganTransaction = true;
        boolean closeDb = true;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Layers", null, SQLiteDatabase.OPEN_READWRITE);
                closeDb = true;
            } else {
                closeDb = false;
            }

            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                beganTransaction = true;
            } else {
                beganTransaction = false;
            }

            ContentValues cValues = new ContentValues();
            // LayerId is left out of the values because it only selects the row to change in the
            // WHERE clause.
            cValues.put(LayerDataAccess.Column.Title.ColumnTitle, objectToUpdate.Title);
            cValues.put(LayerDataAccess.Column.Description.ColumnTitle, objectToUpdate.Description);
            cValues.put(LayerDataAccess.Column.IsVector.ColumnTitle, objectToUpdate.IsVector);
            cValues.put(LayerDataAccess.Column.Version.ColumnTitle, objectToUpdate.Version);

            // A null LayerId throws while being unboxed for Integer.toString, so the method
            // returns false; a key with no matching row still returns true.
            DbConn.update(TABLE_NAME, cValues,
                    "LayerId=?",
                    new String[] {Integer.toString(objectToUpdate.LayerId)});
            errorString.append("Updated");
            if (beganTransaction)
                DbConn.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            errorString.append(ex.getMessage());
        } finally {
            if (DbConn != null) {
                if (beganTransaction && DbConn.inTransaction()) DbConn.endTransaction();
                if (closeDb && DbConn.isOpen()) DbConn.close();
            }
        }
        return false;
    }

    public boolean Get(LayerDataAccess.SelectionSort sortCriteria
            , LayerDataAccess.SelectionFilter filterCriteria
            , List<Layer> list
            , StringBuilder errorString) {

        // Both flags start set, so a failure while opening still runs the cleanup checks
        boolean beganTransaction = true;
        boolean closeDb = true;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Layers", null, SQLiteDatabase.OPEN_READONLY);
                closeDb = true;
            } else {
                closeDb = false;
            }

            // A connection opened here is read-only and needs no transaction, so beganTransaction
            // is false and finally only closes it.
            if(!DbConn.inTransaction() && !DbConn.isReadOnly()){
                DbConn.beginTransaction();
                beganTransaction = true;
            } else {
                beganTransaction = false;
            }

            String filterString = null;
            List<String> filterArgs = new ArrayList<String>();
            // For example, filters Title Like "a%" then Version GreaterThan 2 build "Title LIKE ?
            // AND Version>?" with the arguments ["a%", "2"].
            if (filterCriteria != null) {
                for (LayerDataAccess.FilterObject filter : filterCriteria.Filters) {
                    if (filterString == null) {
                        filterString = String.format("%s%s?",
                                filter.FilterOnColumn.toString(),
                                filter.FilterOnType.value);
                    } else {
                        filterString += String.format(" AND %s%s?",
                                filter.FilterOnColumn.toString(),
                                filter.FilterOnType.value);
                    }
                    // Values are bound as strings, so a null FilterOnValue throws here and the
                    // method returns false.
                    filterArgs.add(filter.FilterOnValue.toString());
                }
            }

            String sort = null;
            // For example, Title Asc then Version Desc give "Title Asc, Version Desc"; an empty
            // SortList leaves sort null, so there is no ORDER BY.
            if (sortCriteria != null) {
                for (SortObject s : sortCriteria.SortList) {
                    if (sort == null)
                        sort = String.format("%s %s",
                                s.Term.toString(),
                                s.Direction.toString());
                    else
                        sort += String.format(", %s %s",
                                s.Term.toString(),
                                s.Direction.toString());
                }
            }

            // With no filter, both the selection and its arguments are null, so every row is read.
            Cursor cursor =
                    DbConn.query(TABLE_NAME, null, filterString,
                            filterString == null ? null : filterArgs.toArray(new String[0]), null, null, sort);
            int LayerIdColIndex = cursor.getColumnIndex("LayerId");
            int TitleColIndex = cursor.getColumnIndex("Title");
            int DescriptionColIndex = cursor.getColumnIndex("Description");
            int IsVectorColIndex = cursor.getColumnIndex("IsVector");
            int VersionColIndex = cursor.getColumnIndex("Version");

            // On an empty result, isAfterLast is already true, so the loop never runs and the
            // method returns true with the list unchanged.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Layer result = new Layer();

                if (!cursor.isNull(LayerIdColIndex))
                    result.LayerId = cursor.getInt(LayerIdColIndex);
                if (!cursor.isNull(TitleColIndex))
                    result.Title = (cursor.getString(TitleColIndex));
                if (!cursor.isNull(DescriptionColIndex))
                    result.Description = (cursor.getString(DescriptionColIndex));
                // The value is read as an integer even though the column is TEXT, so a stored 1
                // becomes true and a stored 0 becomes false.
                if (!cursor.isNull(IsVectorColIndex))
                    result.IsVector = cursor.getInt(IsVectorColIndex) > 0;
                if (!cursor.isNull(VersionColIndex))
                    result.Version = (cursor.getInt(VersionColIndex));

                // Rows are appended to the caller's list without clearing it first, and rows added
                // before an exception stay in the list.
                list.add(result);
                cursor.moveToNext();
            }
            cursor.close();
            if(beganTransaction)
                DbConn.setTransactionSuccessful();
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            errorString.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (beganTransaction && DbConn.inTransaction()) DbConn.endTransaction();
                if (closeDb && DbConn.isOpen()) DbConn.close();
            }
        }
        return true;
    }

    public boolean GetForKey(Integer key, Layer objectToFill, StringBuilder errorString){

        // Both flags start set, so a failure while opening still runs the cleanup checks
        boolean beganTransaction = true;
        boolean closeDb = true;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Layers", null, SQLiteDatabase.OPEN_READONLY);
                closeDb = true;
            } else {
                closeDb = false;
            }

            if(!DbConn.inTransaction() && !DbConn.isReadOnly()){
                DbConn.beginTransaction();
                beganTransaction = true;
            } else {
                beganTransaction = false;
            }

            // A null key throws here and the method returns false; the quoted key such as '5'
            // still matches the INTEGER column because SQLite applies the column's numeric
            // affinity to the text.
            String filterString = " LayerId = '" + key.toString() + "'";

            Cursor cursor =
                    DbConn.query(TABLE_NAME, null, filterString, null, null, null, null);
            int LayerIdColIndex = cursor.getColumnIndex("LayerId");
            int TitleColIndex = cursor.getColumnIndex("Title");
            int DescriptionColIndex = cursor.getColumnIndex("Description");
            int IsVectorColIndex = cursor.getColumnIndex("IsVector");
            int VersionColIndex = cursor.getColumnIndex("Version");

            cursor.moveToFirst();

            // When no row matches, objectToFill is left untouched and the method still returns
            // true, so the return value alone does not tell a found key from a missing one.
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);

                Layer result = objectToFill;

                // Only non-NULL columns are copied, so fields whose columns are NULL keep whatever
                // objectToFill already held.
                if (!cursor.isNull(LayerIdColIndex))
                    result.LayerId = cursor.getInt(LayerIdColIndex);
                if (!cursor.isNull(TitleColIndex))
                    result.Title = (cursor.getString(TitleColIndex));
                if (!cursor.isNull(DescriptionColIndex))
                    result.Description = (cursor.getString(DescriptionColIndex));
                if (!cursor.isNull(IsVectorColIndex))
                    result.IsVector = cursor.getInt(IsVectorColIndex) > 0;
                if (!cursor.isNull(VersionColIndex))
                    result.Version = (cursor.getInt(VersionColIndex));

            }

            cursor.close();

            if(beganTransaction)
                DbConn.setTransactionSuccessful();
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            errorString.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (beganTransaction && DbConn.inTransaction()) DbConn.endTransaction();
                if (closeDb && DbConn.isOpen()) DbConn.close();
            }
        }
        return true;
    }

    //endregion

}
