/*
 * Stores and reads rows of the SprayLineTankMix SQLite table, which links a spray line id to a
 * tank mix id and records a gallons value and a flowmeter id for the pair. Each of the four data
 * methods follows the same pattern. It reuses the held database if it is open, or else opens the
 * database file itself. It starts a transaction only if none is active, runs one statement, then
 * commits, ends and closes only what it started. Results come back through a boolean return and a
 * caller-supplied StringBuilder, which gets either a status word or the exception message. query
 * builds its WHERE and ORDER BY text from the inner WhereClause and OrderByClause objects and maps
 * rows into ReportItem objects, which insert and update also take.
 */
package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

/**
 * The nested clause classes are inner, not static, classes, so callers create them through an
 * instance of this class, as in dao.new WhereCondition(...).
 */
public class SprayLineTankMixDao {

    /**
     * The composite primary key allows one row per spray line and tank mix pair, so inserting the
     * same pair a second time fails. Each column fragment is built from name() and SqlDataType, so
     * the first one reads "SprayLineId INTEGER,".
     */
    public static final String createTableSql =
        "CREATE TABLE " +
        "SprayLineTankMix (" +
        SprayLineColumn.SprayLineId.name() + " " + SprayLineColumn.SprayLineId.SqlDataType + "," +
        SprayLineColumn.TankMixId.name() + " " + SprayLineColumn.TankMixId.SqlDataType + "," +
        SprayLineColumn.Gallons.name() + " " + SprayLineColumn.Gallons.SqlDataType + "," +
        SprayLineColumn.FlowmeterId.name() + " " + SprayLineColumn.FlowmeterId.SqlDataType + ", " +
        "primary key (SprayLineId, TankMixId));";

    /**
     * name() and ColumnTitle hold the same text for each of the four constants, and every SQL
     * string in this class is built from name().
     */
    public enum SprayLineColumn
    {
        SprayLineId("SprayLineId", "INTEGER"),
        TankMixId("TankMixId", "INTEGER"),
        Gallons("Gallons", "TEXT"),
        FlowmeterId("FlowmeterId", "INTEGER");

        public String ColumnTitle;
        public String SqlDataType;

        SprayLineColumn(String columnTitle, String sqlDataType) {
            ColumnTitle = columnTitle;
            SqlDataType = sqlDataType;
        }
    }

    /**
     * Public and reassigned by the methods: when it is null or closed, a method opens its own
     * handle here and closes it at the end, so the field then holds a closed database until the
     * next call reopens it.
     */
    public SQLiteDatabase database;

    /**
     * An open database passed here is reused and never closed by these methods; passing null is
     * allowed and makes each call open and close its own handle.
     */
    public SprayLineTankMixDao(SQLiteDatabase openDatabase)
    {
        this.database = openDatabase;
    }

    /**
     * Removes every row for the given spray line, whatever its tank mix. Zero matching rows still
     * counts as success and appends Deleted.
     */
    public boolean deleteBySprayLineId(int sprayLineId, StringBuilder retvalMessage) {
        // Both flags start set so that a failure before the checks still cleans up.
        boolean wasOpened = true;
        boolean inTransaction = true;
        try
        {
            // wasOpened records whether this call owns the handle, so the finally block closes
            // only a database it opened itself and leaves the caller's open.
            if (this.database == null || !this.database.isOpen()) {
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                wasOpened = true;
            } else {
                wasOpened = false;
            }
            // If the caller already holds a transaction, this call joins it and neither marks
            // success nor ends it, leaving commit or rollback to the caller.
            if (!this.database.inTransaction())
            {
                this.database.beginTransaction();
                inTransaction = true;
            } else {
                inTransaction = false;
            }

            String [] whereArgs = {Integer.toString(sprayLineId)};
            database.delete("SprayLineTankMix", "SprayLineId=?", whereArgs);
            retvalMessage.append("Deleted");

            // An exception skips this line, so the endTransaction in finally rolls the delete back
            // instead of committing it.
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
            // Runs on both the success and the failure path; endTransaction commits only if
            // setTransactionSuccessful was reached first.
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
     * Appends one ReportItem per matching row to results without clearing the list first. A null
     * where or orderBy, or an empty list inside either one, means no filter or no sort.
     */
    public boolean query(WhereClause where, OrderByClause orderBy, List<ReportItem> results,
                         StringBuilder retvalMessage) {
        // Both flags start set so that a failure before the checks still cleans up.
        boolean wasOpened = true;
        boolean inTransaction = true;
        try
        {
            if (this.database == null || !this.database.isOpen()) {
                // Opened read-only because this method only reads; a database handle passed in
                // keeps whatever mode it was opened with.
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
            // Conditions are joined with AND, and each one adds a placeholder and its value as
            // text. For example, SprayLineId EqualTo 5 followed by TankMixId GreaterThan 2 gives
            // "SprayLineId=? AND TankMixId>?" with args ["5", "2"], while Like gives "SprayLineId
            // LIKE ?". A null value makes toString throw, so the call returns false.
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

            // Terms are joined with commas in list order, using the enum names. For example,
            // SprayLineId Asc followed by TankMixId Desc gives "SprayLineId Asc, TankMixId Desc",
            // which SQLite accepts because its keywords are case-insensitive.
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
                    "SprayLineTankMix",  // The table to query
                    null,                     // The columns to return; null means all columns
                    whereStr,                // The columns for the WHERE clause
                    whereArgs.toArray(new String[0]), // The values for the WHERE clause
                    null,                     // don't group the rows
                    null,                     // don't filter by row groups
                    order                 // The sort order
            );


            // Column indexes are looked up once before the loop; the Gallons index is held in
            // pounds.
            int sprayLineId = c.getColumnIndex(SprayLineColumn.SprayLineId.name());
            int tankMixId = c.getColumnIndex(SprayLineColumn.TankMixId.name());
            int pounds = c.getColumnIndex(SprayLineColumn.Gallons.name());
            int flowmeterId = c.getColumnIndex(SprayLineColumn.FlowmeterId.name());
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and results is left unchanged.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Columns map to fields as SprayLineId to id, TankMixId to count, Gallons to
                // amount and FlowmeterId to code. A NULL column leaves that field at its default
                // value.
                ReportItem item = new ReportItem();
                if (!c.isNull(sprayLineId))
                    item.id = c.getInt(sprayLineId);
                if (!c.isNull(tankMixId))
                    item.count = c.getInt(tankMixId);
                if (!c.isNull(pounds))
                    item.amount = c.getDouble(pounds);
                if (!c.isNull(flowmeterId))
                    item.code = c.getInt(flowmeterId);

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
     * Adds one row from item using the same field mapping as query. insertOrThrow throws on a
     * duplicate key pair or any other constraint failure, and the catch turns that into false plus
     * the message.
     */
    public boolean insert(ReportItem item, StringBuilder retvalMessage) {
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
            values.put(SprayLineColumn.SprayLineId.name(), item.id);
            values.put(SprayLineColumn.TankMixId.name(), item.count);
            values.put(SprayLineColumn.Gallons.name(), item.amount);
            values.put(SprayLineColumn.FlowmeterId.name(), item.code);

            // Insert the new row
            database.insertOrThrow("SprayLineTankMix", null, values);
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
     * Finds the row by item.id as SprayLineId and item.count as TankMixId, and rewrites only
     * Gallons and FlowmeterId, so the key columns never change. The affected-row count is not
     * read, so a missing row still appends Updated and returns true.
     */
    public boolean update(ReportItem item, StringBuilder retvalMessage) {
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
            values.put(SprayLineColumn.Gallons.name(), item.amount);
            values.put(SprayLineColumn.FlowmeterId.name(), item.code);
            // The argument order matches the placeholders: SprayLineId first, then TankMixId.
            String [] whereArgs = {Integer.toString(item.id), Integer.toString(item.count)};

            // Update the row matching both key columns
            database.update(
                    "SprayLineTankMix",
                    values,
                    "SprayLineId=? AND TankMixId=?",
                    whereArgs);
            retvalMessage.append("Updated");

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
     * Holds the conditions that query joins with AND; the list starts empty and callers add
     * WhereCondition objects to it.
     */
    public class WhereClause {
        public List<WhereCondition> conditions = new ArrayList<>();
    }
    /**
     * One comparison: a column, an operator, and a value whose toString becomes the bound
     * argument.
     */
    public class WhereCondition {
        public SprayLineColumn column;
        public Object value;
        public ComparisonOperator operator;

        public WhereCondition(SprayLineColumn column, Object value, ComparisonOperator operator) {
            this.column = column;
            this.value = value;
            this.operator = operator;
        }
    }

    /**
     * Each value is placed between the column name and the placeholder with nothing added, which
     * is why Like carries its own surrounding spaces.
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
     * The constant names are written as they stand into the ORDER BY text.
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
     * Has no constructor; set both fields before passing the term to query, which reads each one.
     */
    public class OrderTerm {
        public SprayLineColumn column;
        public SortOrder sortOrder;
    }
}
