/*
 * Reads and writes rows of the SQLite TargetPest table for TargetPest objects. Each method uses
 * the held database handle, and when that handle is null or closed it opens the app database
 * itself (read-write for insert, update and delete, read-only for lookups) and closes it again
 * only in that case. A transaction is begun only when none is active, so a call made inside a
 * caller's transaction joins it and leaves the commit to that caller. Failures are logged, their
 * message is appended to statusMessage, and the method returns false.
 */
package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.dorlero.MapItFast.MapItFastMobile;

/**
 * TargetPestDao class for TargetPest class
 */
public class TargetPestDao {
    /**
     * Expands to "CREATE TABLE TargetPest (TargetPestId INTEGER,TargetPestName TEXT,PestOrder
     * INTEGER, primary key (TargetPestId));".
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + "TargetPest" + " (" +
            Column.TargetPestId.ColumnTitle + " " + Column.TargetPestId.SqlDataType + "," +
            Column.TargetPestName.ColumnTitle + " " + Column.TargetPestName.SqlDataType + "," +
            Column.PestOrder.ColumnTitle + " " + Column.PestOrder.SqlDataType  +
            ", primary key (" + Column.TargetPestId.ColumnTitle + "));";

    // Database Column Definition
    public enum Column {
        /**
         * query writes column.toString(), the constant name, into SQL, while the other methods use
         * ColumnTitle; the two agree only because each constant's name equals its title.
         */
        TargetPestId("TargetPestId","INTEGER"),
        TargetPestName("TargetPestName","TEXT"),
        PestOrder("PestOrder","INTEGER");
        public String ColumnTitle;
        public String SqlDataType;
        Column(String columnTitle, String sqlDataType) {
            this.ColumnTitle = columnTitle;
            this.SqlDataType = sqlDataType;
        }
    }

    /**
     * Reassigned when a method opens the database itself and closed again by that method, so later
     * calls reopen it.
     */
    public SQLiteDatabase database; // Database variable for SQLiteDatabase

    public TargetPestDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Each value sits between the column name and a "?" placeholder; Like carries its own spaces
     * because it is a word, giving for example "TargetPestName LIKE ?".
     */
    public enum Operator {
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        Like(" LIKE ");

        public String value;

        Operator(String value) {
            this.value = value;
        }
    }

    /**
     * Like Criteria, OrderItem and OrderBy, this is a non-static inner class, so instances are
     * made through an existing dao, as in dao.new Criterion(); value must be non-null because
     * query calls toString on it.
     */
    public class Criterion {
        public Column column;
        public Operator operator;
        public Object value;
    }

    public class Criteria {
        public List<Criterion> criteria = new ArrayList<>();
    }

    /**
     * The constant name is written verbatim into ORDER BY, which works because SQL keywords are
     * case-insensitive.
     */
    public enum SortDirection {
        Asc,
        Desc
    }

    public class OrderItem {
        public Column column;
        public SortDirection direction;

        public OrderItem(Column column, SortDirection direction) {
            this.direction = direction;
            this.column = column;
        }
    }

    public class OrderBy {
        public List<OrderItem> items = new ArrayList<>();
    }

    /**
     * Inserts the given object
     * @param targetPest TargetPest object to be inserted
     * @param statusMessage Message indicating insert status
     * @return Insert Success (true / false)
     */
    public boolean insert(TargetPest targetPest, StringBuilder statusMessage) {
        boolean success = false;
        boolean closeDatabase = false;
        boolean startedTransaction = false;
        try {
            // closeDatabase records that this call opened the handle, so that only this call
            // closes it.
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                closeDatabase = true;
            }
            // startedTransaction limits setTransactionSuccessful and endTransaction to the call
            // that began the transaction.
            if(!database.inTransaction()){
                database.beginTransaction();
                startedTransaction = true;
            }

            ContentValues values = new ContentValues();
            values.put(Column.TargetPestId.ColumnTitle, targetPest.targetPestId); // Pk, TargetPestId
            values.put(Column.TargetPestName.ColumnTitle, targetPest.targetPestName);
            values.put(Column.PestOrder.ColumnTitle, targetPest.pestOrder);
            // insertOrThrow raises SQLException on a duplicate TargetPestId; this lands in the
            // catch and leaves the transaction unmarked, so it rolls back.
            database.insertOrThrow("TargetPest", null, values);

            statusMessage.append("Inserted");
            success = true;
            // Without this mark, the endTransaction in finally would discard the insert even
            // though execution reached this point.
            if(startedTransaction)
                database.setTransactionSuccessful();
        } catch (Exception ex) {
            com.dorlero.MapItFast.Tools.FileLogger.logThrowable(ex);
            // A null exception message is appended as the text "null".
            statusMessage.append(ex.getMessage());
        } finally {
            if(database != null) {
                // Ending a transaction that was never marked successful rolls back its changes.
                if(startedTransaction && database.inTransaction())
                    database.endTransaction();
                // A handle supplied by the caller is left open.
                if(closeDatabase && database.isOpen())
                    database.close();
            }
        }
        return success;
    }

    /**
     * Delete the given object
     * @param targetPest TargetPest object containing values for key columns
     * @param statusMessage Message indicating deleted status
     * @return Delete Success (true / false)
     */
    public boolean delete(TargetPest targetPest, StringBuilder statusMessage) {
        boolean success = false;
        boolean closeDatabase = false;
        boolean startedTransaction = false;
        try {
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                closeDatabase = true;
            }
            if(!database.inTransaction()){
                database.beginTransaction();
                startedTransaction = true;
            }

            // The affected-row count is not checked, so deleting an id that has no row still
            // reports success.
            database.delete("TargetPest",
                    Column.TargetPestId.ColumnTitle + "=?",
            new String[] {targetPest.targetPestId == null ? null : targetPest.targetPestId.toString()});
            statusMessage.append("Deleted");
            success = true;
            if(startedTransaction)
                database.setTransactionSuccessful();
        } catch (Exception ex) {
            com.dorlero.MapItFast.Tools.FileLogger.logThrowable(ex);
            statusMessage.append(ex.getMessage());
        } finally {
            if(database != null) {
                if(startedTransaction && database.inTransaction())
                    database.endTransaction();
                if(closeDatabase && database.isOpen())
                    database.close();
            }
        }
        return success;
    }

    /**
     * Update the given object
     * @param targetPest TargetPest object containing values for key columns
     * @param statusMessage Message indicating updated status
     * @return Updated Success (true / false)
     */
    public boolean update(TargetPest targetPest, StringBuilder statusMessage) {
        boolean success = false;
        boolean closeDatabase = false;
        boolean startedTransaction = false;
        try {
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                closeDatabase = true;
            }
            if(!database.inTransaction()){
                database.beginTransaction();
                startedTransaction = true;
            }

            // Only name and order are written; the id selects the row and is never changed by
            // update.
            ContentValues args = new ContentValues();
            args.put(Column.TargetPestName.ColumnTitle, targetPest.targetPestName);
            args.put(Column.PestOrder.ColumnTitle, targetPest.pestOrder);
            // Integer.toString unboxes targetPestId, so a null id throws here and the call returns
            // false; as with delete, updating zero rows still counts as success.
            database.update("TargetPest", args, Column.TargetPestId.ColumnTitle + "=?",
                            new String[] { Integer.toString(targetPest.targetPestId) });
            statusMessage.append("Updated");
            success = true;
            if(startedTransaction)
                database.setTransactionSuccessful();
        } catch (Exception ex) {
            com.dorlero.MapItFast.Tools.FileLogger.logThrowable(ex);
            statusMessage.append(ex.getMessage());
        } finally {
            if(database != null) {
                if(startedTransaction && database.inTransaction())
                    database.endTransaction();
                if(closeDatabase && database.isOpen())
                    database.close();
            }
        }
        return success;
    }

    /**
     * Retrieve record having a TargetPestId column based on given TargetPestId value.
     * @param targetPestId The TargetPestId value to search for.
     * @param targetPest TargetPest object retrieved.
     * @param statusMessage Message indicating operation status
     * @return Operation Success (true / false)
     */
    public boolean findById(Integer targetPestId, TargetPest targetPest, StringBuilder statusMessage) {
        boolean success = false;
        boolean closeDatabase = false;
        boolean startedTransaction = false;
        try {
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                closeDatabase = true;
            }
            if(!database.inTransaction()){
                database.beginTransaction();
                startedTransaction = true;
            }

            // The id is written into the SQL as a quoted literal, so 7 gives " TargetPestId =
            // '7'", which SQLite's integer column affinity compares as 7; a null id throws
            // NullPointerException and the call returns false.
            String queryString = " " + Column.TargetPestId.ColumnTitle + " = '" + targetPestId.toString() + "'";
            Cursor cursor = database.query("TargetPest", null, queryString, null, null, null, null);

            int targetPestIdColumnIndex = cursor.getColumnIndex(Column.TargetPestId.ColumnTitle);
            int targetPestNameColumnIndex = cursor.getColumnIndex(Column.TargetPestName.ColumnTitle);
            int pestOrderColumnIndex = cursor.getColumnIndex(Column.PestOrder.ColumnTitle);

            // Only the first matching row is copied into the caller's object; with no match the
            // object is left untouched and the method still returns true.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                // A NULL column leaves that field's previous value in place.
                if (!cursor.isNull(targetPestIdColumnIndex)) {
                    targetPest.targetPestId = cursor.getInt(targetPestIdColumnIndex);
                }

                if (!cursor.isNull(targetPestNameColumnIndex)) {
                    targetPest.targetPestName = cursor.getString(targetPestNameColumnIndex);
                }

                if (!cursor.isNull(pestOrderColumnIndex)) {
                    targetPest.pestOrder = cursor.getInt(pestOrderColumnIndex);
                }

            }
            cursor.close();
            if(startedTransaction)
                database.setTransactionSuccessful();
            success = true;
            // Returning here still runs the finally block, which ends the transaction and closes a
            // handle this call opened.
            return success;
        } catch (Exception ex) {
            com.dorlero.MapItFast.Tools.FileLogger.logThrowable(ex);
            statusMessage.append(ex.getMessage());
        } finally {
            if(database != null) {
                if(startedTransaction && database.inTransaction())
                    database.endTransaction();
                if(closeDatabase && database.isOpen())
                    database.close();
            }
        }
        return success;
    }

    /**
     * Query all records (with optional WHERE clauses and ORDER BY)
     * @param orderBy Optional ORDER BY clause
     * @param criteria Optional WHERE clauses
     * @param list List of TargetPest records
     * @param statusMessage Message indicating operation status
     * @return Operation Success (true / false)
     */
    public boolean query(OrderBy orderBy, Criteria criteria, List<TargetPest> list, StringBuilder statusMessage) {
        boolean success = false;
        boolean closeDatabase = false;
        boolean startedTransaction = false;
        try {
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                closeDatabase = true;
            }
            if(!database.inTransaction()){
                database.beginTransaction();
                startedTransaction = true;
            }

            // For example, the criteria TargetPestName Like "a%" then PestOrder GreaterThan 2
            // build "TargetPestName LIKE ? AND PestOrder>?" with the arguments "a%" and "2".
            String queryString = null;
            // Criterion values are bound as arguments instead of being quoted into the SQL
            List<String> queryArgs = new ArrayList<>();
            if(criteria != null) {
                Iterator<Criterion> iterator = criteria.criteria.iterator();
                while (iterator.hasNext()) {
                    Criterion criterion = iterator.next();
                    if (queryString == null) {
                        queryString = String.format("%s%s?", criterion.column.toString(), criterion.operator.value);
                    } else {
                        queryString = queryString + String.format(" AND %s%s?", criterion.column.toString(), criterion.operator.value);
                    }
                    // Arguments are collected in the same order as the placeholders they fill.
                    queryArgs.add(criterion.value.toString());
                }
            }

            // For example, the items PestOrder Asc then TargetPestName Desc give "PestOrder Asc,
            // TargetPestName Desc"; when this stays null, no ORDER BY is applied and row order is
            // unspecified.
            String orderByString = null;
            if(orderBy != null) {
                for (OrderItem orderItem : orderBy.items) {
                    if (orderByString == null) {
                        orderByString = String.format("%s %s", orderItem.column.toString(), orderItem.direction.toString());
                    } else {
                        orderByString = orderByString + String.format(", %s %s", orderItem.column.toString(), orderItem.direction.toString());
                    }
                }
            }

            // Null criteria or an empty criteria list leave queryString null, so all rows are
            // returned and no arguments are passed.
            Cursor cursor = database.query("TargetPest", null, queryString,
                    queryString == null ? null : queryArgs.toArray(new String[0]), null, null, orderByString);


            int targetPestIdColumnIndex = cursor.getColumnIndex(Column.TargetPestId.ColumnTitle);
            int targetPestNameColumnIndex = cursor.getColumnIndex(Column.TargetPestName.ColumnTitle);
            int pestOrderColumnIndex = cursor.getColumnIndex(Column.PestOrder.ColumnTitle);

            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                TargetPest targetPest = new TargetPest();

                if (!cursor.isNull(targetPestIdColumnIndex)) {
                    targetPest.targetPestId = cursor.getInt(targetPestIdColumnIndex);
                }

                if (!cursor.isNull(targetPestNameColumnIndex)) {
                    targetPest.targetPestName = cursor.getString(targetPestNameColumnIndex);
                }

                if (!cursor.isNull(pestOrderColumnIndex)) {
                    targetPest.pestOrder = cursor.getInt(pestOrderColumnIndex);
                }

                // Rows are appended to the caller's list without clearing it first, so any
                // existing entries stay ahead of the results.
                list.add(targetPest);
                cursor.moveToNext();
            }
            cursor.close();
            if(startedTransaction)
                database.setTransactionSuccessful();
            success = true;
            return success;
        } catch (Exception ex) {
            com.dorlero.MapItFast.Tools.FileLogger.logThrowable(ex);
            statusMessage.append(ex.getMessage());
        } finally {
            if(database != null) {
                if(startedTransaction && database.inTransaction())
                    database.endTransaction();
                if(closeDatabase && database.isOpen())
                    database.close();
            }
        }
        return success;
    }

}
