/*
 * Stores and reads rows of the SprayLineWeed SQLite table, which pairs a spray line id with a
 * target pest id. Its delete, query and insert methods share the same open, transaction and close
 * pattern. A held open database is reused and left open; otherwise one is opened for the call and
 * closed afterwards. A transaction is begun and finished only when none was already active. Each
 * method reports through a boolean and a caller-supplied StringBuilder, and query maps rows into
 * SprayLineWeedRecord objects using WHERE and ORDER BY text built from the inner clause classes.
 */
package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

public class SprayLineWeedDao {

    /**
     * Both columns together form the primary key, so the table holds each pair at most once and a
     * repeated insert fails.
     */
    public static final String createTableSql =
        "CREATE TABLE " +
        "SprayLineWeed (" +
        SprayLineWeedColumn.SprayLineId.name() + " " + SprayLineWeedColumn.SprayLineId.SqlDataType + "," +
        SprayLineWeedColumn.TargetPestId.name() + " " + SprayLineWeedColumn.TargetPestId.SqlDataType + ", " +
        "primary key (SprayLineId, TargetPestId));";

    /**
     * The SQL in this class is built from name(), which for each of the two constants equals
     * ColumnTitle.
     */
    public enum SprayLineWeedColumn
    {
        SprayLineId("SprayLineId", "INTEGER"),
        TargetPestId("TargetPestId", "INTEGER");

        public String ColumnTitle;
        public String SqlDataType;

        SprayLineWeedColumn(String columnTitle, String sqlDataType) {
            ColumnTitle = columnTitle;
            SqlDataType = sqlDataType;
        }
    }

    /**
     * Reassigned whenever a method finds it null or closed; a handle opened that way is closed
     * before the method returns.
     */
    public SQLiteDatabase database;

    public SprayLineWeedDao(SQLiteDatabase openDatabase)
    {
        this.database = openDatabase;
    }

    /**
     * Removes all target pest rows for one spray line; finding no rows is not an error and still
     * appends Deleted.
     */
    public boolean deleteBySprayLineId(int sprayLineId, StringBuilder retvalMessage) {
        // Both flags start set so that a failure before the checks still cleans up.
        boolean wasOpened = true;
        boolean inTransaction = true;
        try
        {
            // wasOpened marks a handle this call opened, which is the only kind the finally block
            // closes.
            if (this.database == null || !this.database.isOpen()) {
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                wasOpened = true;
            } else {
                wasOpened = false;
            }
            // Inside a caller's transaction, this call neither marks success nor ends it, so the
            // caller's outcome decides whether the delete is kept.
            if (!this.database.inTransaction())
            {
                this.database.beginTransaction();
                inTransaction = true;
            } else {
                inTransaction = false;
            }

            String [] whereArgs = {String.valueOf(sprayLineId)};
            database.delete("SprayLineWeed", "SprayLineId=?", whereArgs);
            retvalMessage.append("Deleted");

            // Skipped on any exception, so the endTransaction in finally undoes the delete.
            if (inTransaction) {
                database.setTransactionSuccessful();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
            retvalMessage.append(ex.getMessage());
            return false;
        }
        finally
        {
            // The transaction is ended before the close, and only the pieces this call started are
            // touched.
            if (this.database != null) {
                if (inTransaction && this.database.inTransaction()) {
                    this.database.endTransaction();
                }
                if (wasOpened && this.database.isOpen()) {
                    this.database.close();
                }
            }
        }

        return true;
    }

    /**
     * Adds one SprayLineWeedRecord per matching row to the end of results. A null where or
     * orderBy, or empty lists inside them, means all rows in the order SQLite returns them.
     */
    public boolean query(WhereClause where, OrderByClause orderBy, List<SprayLineWeedRecord> results,
                         StringBuilder retvalMessage) {
        // Both flags start set so that a failure before the checks still cleans up.
        boolean wasOpened = true;
        boolean inTransaction = true;
        try
        {
            if (this.database == null || !this.database.isOpen()) {
                // A read-only handle is enough here because this method only reads.
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                wasOpened = true;
            } else {
                wasOpened = false;
            }
            if (!this.database.inTransaction())
            {
                this.database.beginTransaction();
                inTransaction = true;
            } else {
                inTransaction = false;
            }
            String whereStr = null;
            List<String> whereArgs = new ArrayList<>();
            // For example, conditions SprayLineId EqualTo 7 and TargetPestId EqualTo 3 build
            // "SprayLineId=? AND TargetPestId=?" with args ["7", "3"]. A null condition value
            // throws at toString, and the method returns false.
            if (where != null) {
                for (
                        WhereCondition cond : where.conditions
                    ) {
                    if (whereStr == null) {
                        whereStr = String.format("%s%s?",
                                cond.column.toString(),
                                cond.operator.value);
                    } else {
                        whereStr += String.format(" AND %s%s?",
                                cond.column.toString(),
                                cond.operator.value);
                    }
                    whereArgs.add(cond.value.toString());
                }
            }

            // For example, TargetPestId Desc alone gives "TargetPestId Desc"; each further term is
            // added after a comma.
            String order = null;
            if (orderBy != null) {
                for (
                        OrderTerm term : orderBy.orderTerms
                        ) {
                    if (order == null) {
                        order = String.format("%s %s",
                                term.column.toString(),
                                term.sortOrder.toString());
                    } else {
                        order += String.format(", %s %s",
                                term.column.toString(),
                                term.sortOrder.toString());
                    }
                }
            }

            Cursor c = database.query(
                    "SprayLineWeed",  // The table to query
                    null,                     // The columns to return; null means all columns
                    whereStr,                // The columns for the WHERE clause
                    whereArgs.toArray(new String[0]), // The values for the WHERE clause
                    null,                     // don't group the rows
                    null,                     // don't filter by row groups
                    order                 // The sort order
            );


            // Indexes are resolved once by column name and reused for every row.
            int sprayLineId = c.getColumnIndex(SprayLineWeedColumn.SprayLineId.name());
            int targetPestId = c.getColumnIndex(SprayLineWeedColumn.TargetPestId.name());
            // With no rows, moveToFirst leaves the cursor after the last row and the loop is
            // skipped.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // A NULL column leaves the matching record field null, since the fields are
                // Integer objects.
                SprayLineWeedRecord item = new SprayLineWeedRecord();
                if (!c.isNull(sprayLineId))
                    item.sprayLineId = c.getInt(sprayLineId);
                if (!c.isNull(targetPestId))
                    item.targetPestId = c.getInt(targetPestId);

                results.add(item);
                c.moveToNext();
            }
            c.close();

            if (inTransaction) {
                database.setTransactionSuccessful();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
            retvalMessage.append(ex.getMessage());
            return false;
        }
        finally
        {
            if (this.database != null) {
                if (inTransaction && this.database.inTransaction()) {
                    this.database.endTransaction();
                }
                if (wasOpened && this.database.isOpen()) {
                    this.database.close();
                }
            }
        }

        return true;
    }

    /**
     * Writes one pair; a pair that is already stored breaks the primary key, so insertOrThrow
     * throws and the method returns false with the message.
     */
    public boolean insert(SprayLineWeedRecord item, StringBuilder retvalMessage) {
        // Both flags start set so that a failure before the checks still cleans up.
        boolean wasOpened = true;
        boolean inTransaction = true;
        try
        {
            if (this.database == null || !this.database.isOpen()) {
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                wasOpened = true;
            } else {
                wasOpened = false;
            }
            if (!this.database.inTransaction())
            {
                this.database.beginTransaction();
                inTransaction = true;
            } else {
                inTransaction = false;
            }

            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put(SprayLineWeedColumn.SprayLineId.name(), item.sprayLineId);
            values.put(SprayLineWeedColumn.TargetPestId.name(), item.targetPestId);

            // Insert the new row
            database.insertOrThrow("SprayLineWeed", null, values);
            retvalMessage.append("Inserted");

            if (inTransaction) {
                database.setTransactionSuccessful();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
            retvalMessage.append(ex.getMessage());
            return false;
        }
        finally
        {
            if (this.database != null) {
                if (inTransaction && this.database.inTransaction()) {
                    this.database.endTransaction();
                }
                if (wasOpened && this.database.isOpen()) {
                    this.database.close();
                }
            }
        }

        return true;
    }


    /**
     * Query conditions joined with AND; the list starts empty.
     */
    public class WhereClause {
        public List<WhereCondition> conditions = new ArrayList<>();
    }
    /**
     * The value is bound as text through toString, so it must not be null.
     */
    public class WhereCondition {
        public SprayLineWeedColumn column;
        public Object value;
        public ComparisonOperator operator;

        public WhereCondition(SprayLineWeedColumn column, Object value, ComparisonOperator operator) {
            this.column = column;
            this.value = value;
            this.operator = operator;
        }
    }

    /**
     * The operator text goes between the column and the placeholder, which is why Like carries its
     * own spaces.
     */
    public enum ComparisonOperator
    {
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        Like(" LIKE ");

        public String value;

        ComparisonOperator(String value) {
            this.value = value;
        }
    }

    /**
     * The constant names go into ORDER BY as they stand.
     */
    public enum SortOrder
    {
        Asc,
        Desc
    }

    public class OrderByClause {
        public List<OrderTerm> orderTerms = new ArrayList<>();
    }
    /**
     * Has no constructor, so set both fields before use; query dereferences each of them.
     */
    public class OrderTerm {
        public SprayLineWeedColumn column;
        public SortOrder sortOrder;
    }
}
