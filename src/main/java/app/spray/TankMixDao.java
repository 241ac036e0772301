/*
 * Maps rows of the SQLite table TankMix, which holds an integer key and a text name, to and from
 * SprayBatch objects through their groupId and name. Each of the five operations follows one
 * pattern. It reuses the held connection, or opens the app database file when that connection is
 * null or closed. It begins a transaction unless one is already active, does its work, then ends
 * only the transaction and closes only the connection it started. The outcome is returned as a
 * boolean, and a status word or the exception message is appended to the caller's StringBuilder.
 */
package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

public class TankMixDao
{
    /**
     * Shared by every method. A method that opens its own connection stores it here and closes it
     * before returning, so the next call finds it closed and opens again.
     */
    public SQLiteDatabase database;

    public enum SortDirection
    {
        Asc,
        Desc
    }

    /**
     * Each value is the SQL text placed between a column name and a ? placeholder. Like carries
     * its own spaces because query joins the three parts with none between them.
     */
    public enum ComparisonOperator
    {
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        Like(" LIKE ");

        public String value;

        ComparisonOperator(String value)
        {
            this.value = value;
        }
    }

    /**
     * These helper classes are inner, not static, so callers need a TankMixDao instance to create
     * them, as in dao.new WhereCondition().
     */
    public class WhereCondition
    {
        public TankMixColumn column;
        /**
         * Turned into a string with toString when the query is built, so a null value throws and
         * makes query return false.
         */
        public Object value;
        public ComparisonOperator operator;
    }

    public class WhereClause
    {
        /**
         * An empty list filters nothing, the same as passing a null WhereClause.
         */
        public List<WhereCondition> conditions = new ArrayList<WhereCondition>();
    }

    public class OrderClause
    {
        public SortDirection direction;
        public TankMixColumn column;

        public OrderClause(TankMixColumn column, SortDirection direction)
        {
            this.direction = direction;
            this.column = column;
        }
    }

    public class OrderByClause
    {
        public List<OrderClause> clauses = new ArrayList<OrderClause>();
    }

    /**
     * query writes each constant's enum name into the SQL rather than its ColumnTitle, so every
     * constant's name must stay equal to its column title.
     */
    public enum TankMixColumn
    {
        TankMixId("TankMixId", "INTEGER"),
        TankMixName("TankMixName", "TEXT");

        public String ColumnTitle;
        public String SqlDataType;

        TankMixColumn(String columnTitle, String sqlDataType)
        {
            ColumnTitle = columnTitle;
            SqlDataType = sqlDataType;
        }
    }

    /**
     * Expands to CREATE TABLE TankMix (TankMixId INTEGER,TankMixName TEXT, primary key
     * (TankMixId)); nothing in this class executes it.
     */
    public static final String createTableSql = "CREATE TABLE TankMix ("
            + TankMixColumn.TankMixId.ColumnTitle + " " + TankMixColumn.TankMixId.SqlDataType + ","
            + TankMixColumn.TankMixName.ColumnTitle + " " + TankMixColumn.TankMixName.SqlDataType
            + ", primary key (TankMixId));";

    /**
     * The connection may be null or closed; each method then opens its own for the length of the
     * call.
     */
    public TankMixDao(SQLiteDatabase database)
    {
        this.database = database;
    }

    public boolean delete(SprayBatch group, StringBuilder outErrorMessage)
    {
        // The path is resolved on every call but used only when the held connection cannot be
        // reused.
        final String databaseName = MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath();
        boolean closeConnection = false;
        boolean beganTransaction = false;
        boolean successful = true;

        try
        {
            if (database == null || !database.isOpen())
            {
                // Opened read-write because rows are removed; closeConnection records that this
                // call owns the connection and must close it.
                database = SQLiteDatabase.openDatabase(databaseName, null, SQLiteDatabase.OPEN_READWRITE);
                closeConnection = true;
            }

            // When a caller already holds a transaction, the delete joins it and is committed or
            // rolled back only when the caller ends that transaction.
            if (!database.inTransaction())
            {
                database.beginTransaction();
                beganTransaction = true;
            }

            // The count of deleted rows is ignored, so "Deleted" is appended even when no row had
            // that id.
            database.delete("TankMix", "TankMixId=?", new String[] { group.groupId == null ? null : group.groupId.toString() });
            outErrorMessage.append("Deleted");

            if (beganTransaction)
            {
                // Success is marked only after the work completes, so an exception skips it and
                // the endTransaction in finally rolls the work back.
                database.setTransactionSuccessful();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException(ex);
            successful = false;
            // The status word is appended only after the delete call returns, so a failing delete
            // leaves just the exception message in the builder.
            outErrorMessage.append(ex.getMessage());
        }
        finally
        {
            // Only end a transaction or close a connection that this method started
            if (database != null)
            {
                if (beganTransaction && database.inTransaction())
                {
                    // Commits when setTransactionSuccessful was reached, otherwise rolls back.
                    database.endTransaction();
                }
                if (closeConnection && database.isOpen())
                {
                    // Closed only after endTransaction, so the transaction finishes on the
                    // connection that began it.
                    database.close();
                }
            }
        }

        return successful;
    }

    public boolean query(OrderByClause orderBy, WhereClause where, List<SprayBatch> outList, StringBuilder outErrorMessage)
    {
        final String databaseName = MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath();
        boolean closeConnection = false;
        boolean beganTransaction = false;
        boolean successful = true;

        try
        {
            if (database == null || !database.isOpen())
            {
                // Opened read-only because query only reads rows.
                database = SQLiteDatabase.openDatabase(databaseName, null, SQLiteDatabase.OPEN_READONLY);
                closeConnection = true;
            }

            if (!database.inTransaction())
            {
                database.beginTransaction();
                beganTransaction = true;
            }

            // Condition values are passed as bound arguments
            String whereString = null;
            List<String> whereArgs = new ArrayList<String>();
            if (where != null)
            {
                for (WhereCondition condition : where.conditions)
                {
                    if (whereString == null)
                    {
                        // Conditions are joined with AND in list order. For example, (TankMixId,
                        // EqualTo, 5) then (TankMixName, Like, "A%") give "TankMixId=? AND
                        // TankMixName LIKE ?" with the arguments ["5", "A%"].
                        whereString = String.format("%s%s?", condition.column.toString(), condition.operator.value);
                    }
                    else
                    {
                        whereString = whereString + String.format(" AND %s%s?", condition.column.toString(), condition.operator.value);
                    }
                    whereArgs.add(condition.value.toString());
                }
            }

            String orderByString = null;
            if (orderBy != null)
            {
                for (OrderClause clause : orderBy.clauses)
                {
                    if (orderByString == null)
                    {
                        // The direction uses the enum name, Asc or Desc, which SQLite accepts
                        // because keywords are case-insensitive. For example, (TankMixName, Asc)
                        // then (TankMixId, Desc) give "TankMixName Asc, TankMixId Desc".
                        orderByString = String.format("%s %s", clause.column.toString(), clause.direction.toString());
                    }
                    else
                    {
                        orderByString = orderByString + String.format(", %s %s", clause.column.toString(), clause.direction.toString());
                    }
                }
            }

            // With no conditions the selection stays null and the argument array is empty, so
            // every row is returned. A null order string leaves row order to SQLite.
            Cursor cursor = database.query("TankMix", null, whereString, whereArgs.toArray(new String[0]), null, null, orderByString);
            // Column indexes are looked up once by title and reused for every row.
            int groupIdIndex = cursor.getColumnIndex(TankMixColumn.TankMixId.ColumnTitle);
            int groupNameIndex = cursor.getColumnIndex(TankMixColumn.TankMixName.ColumnTitle);

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and outList is left as it was.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            {
                SprayBatch group = new SprayBatch();

                // A NULL column leaves the new SprayBatch's field at its default.
                if (!cursor.isNull(groupIdIndex))
                    group.groupId = cursor.getInt(groupIdIndex);

                if (!cursor.isNull(groupNameIndex))
                    group.name = cursor.getString(groupNameIndex);

                // Rows are appended, so anything already in outList stays ahead of them.
                outList.add(group);
            }
            cursor.close();

            if (beganTransaction)
            {
                database.setTransactionSuccessful();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException(ex);
            outErrorMessage.append(ex.getMessage());
            successful = false;
        }
        finally
        {
            if (database != null)
            {
                if (beganTransaction && database.inTransaction())
                {
                    database.endTransaction();
                }
                if (closeConnection && database.isOpen())
                {
                    database.close();
                }
            }
        }

        return successful;
    }

    public boolean load(Integer tankMixId, SprayBatch group, StringBuilder outErrorMessage)
    {
        final String databaseName = MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath();
        boolean closeConnection = false;
        boolean beganTransaction = false;
        boolean successful = true;

        try
        {
            if (database == null || !database.isOpen())
            {
                database = SQLiteDatabase.openDatabase(databaseName, null, SQLiteDatabase.OPEN_READONLY);
                closeConnection = true;
            }

            if (!database.inTransaction())
            {
                database.beginTransaction();
                beganTransaction = true;
            }

            // The id is embedded as a quoted text literal rather than bound. SQLite applies the
            // column's integer affinity to it, so '5' still matches a stored 5. A null tankMixId
            // throws here and the method returns false.
            String where = " TankMixId = '" + tankMixId.toString() + "'";
            Cursor cursor = database.query("TankMix", null, where, null, null, null, null);
            int groupIdIndex = cursor.getColumnIndex(TankMixColumn.TankMixId.ColumnTitle);
            int groupNameIndex = cursor.getColumnIndex(TankMixColumn.TankMixName.ColumnTitle);

            // Only the first row is read
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            {
                // If no row matches, group is left untouched and the method still returns true.
                if (!cursor.isNull(groupIdIndex))
                    group.groupId = cursor.getInt(groupIdIndex);

                if (!cursor.isNull(groupNameIndex))
                    group.name = cursor.getString(groupNameIndex);

                break;
            }
            cursor.close();

            if (beganTransaction)
            {
                database.setTransactionSuccessful();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException(ex);
            outErrorMessage.append(ex.getMessage());
            successful = false;
        }
        finally
        {
            if (database != null)
            {
                if (beganTransaction && database.inTransaction())
                {
                    database.endTransaction();
                }
                if (closeConnection && database.isOpen())
                {
                    database.close();
                }
            }
        }

        return successful;
    }

    public boolean insert(SprayBatch group, StringBuilder outErrorMessage)
    {
        final String databaseName = MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath();
        boolean closeConnection = false;
        boolean beganTransaction = false;
        boolean successful = true;

        try
        {
            if (database == null || !database.isOpen())
            {
                database = SQLiteDatabase.openDatabase(databaseName, null, SQLiteDatabase.OPEN_READWRITE);
                closeConnection = true;
            }

            if (!database.inTransaction())
            {
                database.beginTransaction();
                beganTransaction = true;
            }

            ContentValues values = new ContentValues();
            // The key comes from the caller rather than being generated in this method.
            values.put(TankMixColumn.TankMixId.ColumnTitle, group.groupId);
            values.put(TankMixColumn.TankMixName.ColumnTitle, group.name);
            // insertOrThrow raises an exception when the insert fails, such as on a duplicate
            // TankMixId. The catch turns that into false and appends the message.
            database.insertOrThrow("TankMix", null, values);
            outErrorMessage.append("Inserted");

            if (beganTransaction)
            {
                database.setTransactionSuccessful();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException(ex);
            successful = false;
            outErrorMessage.append(ex.getMessage());
        }
        finally
        {
            if (database != null)
            {
                if (beganTransaction && database.inTransaction())
                {
                    database.endTransaction();
                }
                if (closeConnection && database.isOpen())
                {
                    database.close();
                }
            }
        }
        return successful;
    }

    public boolean update(SprayBatch group, StringBuilder outErrorMessage)
    {
        final String databaseName = MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath();
        boolean closeConnection = false;
        boolean beganTransaction = false;
        boolean successful = true;

        try
        {
            if (database == null || !database.isOpen())
            {
                database = SQLiteDatabase.openDatabase(databaseName, null, SQLiteDatabase.OPEN_READWRITE);
                closeConnection = true;
            }

            if (!database.inTransaction())
            {
                database.beginTransaction();
                beganTransaction = true;
            }

            ContentValues values = new ContentValues();
            // Only the name is written; the id selects the row and is never changed by an update.
            values.put(TankMixColumn.TankMixName.ColumnTitle, group.name);
            // Integer.toString unboxes groupId, so a null id throws and the call returns false.
            // When no row has that id nothing changes, yet "Updated" is still appended.
            database.update("TankMix", values, "TankMixId=?", new String[] { Integer.toString(group.groupId) });
            outErrorMessage.append("Updated");

            if (beganTransaction)
            {
                database.setTransactionSuccessful();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException(ex);
            successful = false;
            outErrorMessage.append(ex.getMessage());
        }
        finally
        {
            if (database != null)
            {
                if (beganTransaction && database.inTransaction())
                {
                    database.endTransaction();
                }
                if (closeConnection && database.isOpen())
                {
                    database.close();
                }
            }
        }
        return successful;
    }
}
