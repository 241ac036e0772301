/*
 * Writes, changes, removes and reads rows of the SprayRig SQLite table, mapping each row to and
 * from an ApplicationSummary. Each public method reuses the connection in the field if it is open,
 * or else opens the app's database file itself. It starts a transaction only if none is active,
 * and in its finally block it ends only a transaction it began and closes only a connection it
 * opened. A caller can therefore group several calls by passing in an open database that already
 * has a transaction. On failure a method logs the exception, appends its message to errorMsg and
 * returns false.
 */
package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

public class SprayRigDatabase
{
    /**
     * A method that finds this null or closed replaces it with its own connection. After closing
     * that connection the field still points at it, so the next call sees it closed and opens
     * again.
     */
    public SQLiteDatabase database;

    /**
     * Columns follow the enum's order, and SprayUnitId is the primary key, giving "CREATE TABLE
     * SprayRig (SprayUnitId INTEGER,SprayUnitName TEXT,...,BoomWidth TEXT, primary key
     * (SprayUnitId));". This class only builds the string and never runs it.
     */
    public final static String createTableSql = "CREATE TABLE SprayRig ("
            + SprayRigColumn.SprayUnitId.ColumnTitle + " " + SprayRigColumn.SprayUnitId.SqlDataType +
            "," + SprayRigColumn.SprayUnitName.ColumnTitle + " " + SprayRigColumn.SprayUnitName.SqlDataType +
            "," + SprayRigColumn.CalibrationDate.ColumnTitle + " " + SprayRigColumn.CalibrationDate.SqlDataType +
            "," + SprayRigColumn.CalibratedGPA.ColumnTitle + " " + SprayRigColumn.CalibratedGPA.SqlDataType +
            "," + SprayRigColumn.DefaultBillingBasis.ColumnTitle + " " + SprayRigColumn.DefaultBillingBasis.SqlDataType +
            "," + SprayRigColumn.DefaultBillingRate.ColumnTitle + " " + SprayRigColumn.DefaultBillingRate.SqlDataType +
            "," + SprayRigColumn.BoomWidth.ColumnTitle + " " + SprayRigColumn.BoomWidth.SqlDataType +
            ", primary key (" + SprayRigColumn.SprayUnitId.ColumnTitle + "));";

    public SprayRigDatabase(SQLiteDatabase database)
    {
        this.database = database;
    }

    /**
     * Maps projectId to SprayUnitId, name to SprayUnitName, time to CalibrationDate, gpa to
     * CalibratedGPA, gpsPoint to DefaultBillingBasis, accuracy to DefaultBillingRate and
     * sprayWidth to BoomWidth. loadById and query read these columns back into the same fields.
     */
    public boolean insert(ApplicationSummary item, StringBuilder errorMsg)
    {
        boolean internalTransaction = true;
        boolean internalOpen = true;
        try
        {
            if (this.database == null || !this.database.isOpen())
            {
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                internalOpen = true;
            }
            else
            {
                internalOpen = false;
            }

            if (!database.inTransaction())
            {
                this.database.beginTransaction();
                internalTransaction = true;
            }
            else
            {
                internalTransaction = false;
            }

            ContentValues values = new ContentValues();
            values.put(SprayRigColumn.SprayUnitId.ColumnTitle, item.projectId);
            values.put(SprayRigColumn.SprayUnitName.ColumnTitle, item.name);
            if (item.time != null)
            {
                // Stored as epoch milliseconds. A null time is stored as SQL NULL, which loadById
                // then skips.
                values.put(SprayRigColumn.CalibrationDate.ColumnTitle, (item.time.getMillis()));
            }
            else
            {
                values.putNull(SprayRigColumn.CalibrationDate.ColumnTitle);
            }
            values.put(SprayRigColumn.CalibratedGPA.ColumnTitle, item.gpa);
            values.put(SprayRigColumn.DefaultBillingBasis.ColumnTitle, item.gpsPoint);
            values.put(SprayRigColumn.DefaultBillingRate.ColumnTitle, item.accuracy);
            values.put(SprayRigColumn.BoomWidth.ColumnTitle, item.sprayWidth);

            // insertOrThrow throws on a constraint failure, such as a second row with the same
            // SprayUnitId. That case ends in the catch block and returns false.
            this.database.insertOrThrow("SprayRig", null, values);
            errorMsg.append("Inserted");

            // This only marks the transaction; the commit happens when endTransaction runs in the
            // finally block.
            if (internalTransaction)
            {
                this.database.setTransactionSuccessful();
            }
            return true;
        }
        catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
            errorMsg.append(ex.getMessage());
            return false;
        }
        finally
        {
            if (this.database != null)
            {
                // endTransaction commits a marked transaction and rolls back an unmarked one, so
                // an exception before the mark discards the insert.
                if (internalTransaction && this.database.inTransaction())
                {
                    this.database.endTransaction();
                }
                // A connection the caller supplied is left open for further work.
                if (internalOpen && this.database.isOpen())
                {
                    this.database.close();
                }
            }
        }
    }

    /**
     * Writes every column except SprayUnitId to the row keyed by item.projectId. The count of
     * changed rows is not checked, so a missing row still returns true and appends "Updated".
     */
    public boolean update(ApplicationSummary item, StringBuilder errorMsg)
    {
        boolean internalTransaction = true;
        boolean internalOpen = true;
        try
        {
            if (this.database == null || !this.database.isOpen())
            {
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                internalOpen = true;
            }
            else
            {
                internalOpen = false;
            }

            if (!database.inTransaction())
            {
                this.database.beginTransaction();
                internalTransaction = true;
            }
            else
            {
                internalTransaction = false;
            }

            ContentValues values = new ContentValues();
            values.put(SprayRigColumn.SprayUnitName.ColumnTitle, item.name);
            if (item.time != null)
            {
                values.put(SprayRigColumn.CalibrationDate.ColumnTitle, (item.time.getMillis()));
            }
            else
            {
                values.putNull(SprayRigColumn.CalibrationDate.ColumnTitle);
            }
            values.put(SprayRigColumn.CalibratedGPA.ColumnTitle, item.gpa);
            values.put(SprayRigColumn.DefaultBillingBasis.ColumnTitle, item.gpsPoint);
            values.put(SprayRigColumn.DefaultBillingRate.ColumnTitle, item.accuracy);
            values.put(SprayRigColumn.BoomWidth.ColumnTitle, item.sprayWidth);

            // Integer.toString takes an int, so a null projectId is unboxed and throws
            // NullPointerException, which ends in a false result.
            this.database.update("SprayRig", values, "SprayUnitId=?", new String[]{Integer.toString(item.projectId)});
            errorMsg.append("Updated");

            if (internalTransaction)
            {
                this.database.setTransactionSuccessful();
            }
            return true;
        }
        catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
            errorMsg.append(ex.getMessage());
            return false;
        }
        finally
        {
            if (this.database != null)
            {
                if (internalTransaction && this.database.inTransaction())
                {
                    this.database.endTransaction();
                }
                if (internalOpen && this.database.isOpen())
                {
                    this.database.close();
                }
            }
        }
    }

    /**
     * Removes the row keyed by item.projectId. As with update, matching no row still returns true.
     */
    public boolean delete(ApplicationSummary item, StringBuilder errorMsg)
    {
        boolean internalTransaction = true;
        boolean internalOpen = true;
        try
        {
            if (this.database == null || !this.database.isOpen())
            {
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                internalOpen = true;
            }
            else
            {
                internalOpen = false;
            }

            if (!database.inTransaction())
            {
                this.database.beginTransaction();
                internalTransaction = true;
            }
            else
            {
                internalTransaction = false;
            }
            this.database.delete("SprayRig", "SprayUnitId=?", new String[]{item.projectId == null ? null : item.projectId.toString()});
            errorMsg.append("Deleted");
            if (internalTransaction)
            {
                this.database.setTransactionSuccessful();
            }
            return true;
        }
        catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
            errorMsg.append(ex.getMessage());
            return false;
        }
        finally
        {
            if (this.database != null)
            {
                if (internalTransaction && this.database.inTransaction())
                {
                    this.database.endTransaction();
                }
                if (internalOpen && this.database.isOpen())
                {
                    this.database.close();
                }
            }
        }
    }

    /**
     * Copies the first matching row into the caller's item. It returns true even when no row
     * matches and item is left unchanged, so the return value alone does not show a hit.
     */
    public boolean loadById(Integer spray_unit_id, ApplicationSummary item, StringBuilder errorMsg)
    {
        boolean internalTransaction = true;
        boolean internalOpen = true;
        Cursor cursor = null;
        try
        {
            if (this.database == null || !this.database.isOpen())
            {
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                internalOpen = true;
            }
            else
            {
                internalOpen = false;
            }

            if (!database.inTransaction())
            {
                this.database.beginTransaction();
                internalTransaction = true;
            }
            else
            {
                internalTransaction = false;
            }

            int idx;
            // The id is written into the SQL as a quoted literal, e.g. SprayUnitId = '7'. A null
            // spray_unit_id throws at toString and the method returns false.
            String where = " SprayUnitId = '" + spray_unit_id.toString() + "'";
            cursor = this.database.query("SprayRig", null, where, null, null, null, null);

            idx = cursor.getColumnIndex(SprayRigColumn.SprayUnitId.ColumnTitle);
            int idxSprayUnitName = cursor.getColumnIndex(SprayRigColumn.SprayUnitName.ColumnTitle);
            int idxCalibrationDate = cursor.getColumnIndex(SprayRigColumn.CalibrationDate.ColumnTitle);
            int idxCalibratedGPA = cursor.getColumnIndex(SprayRigColumn.CalibratedGPA.ColumnTitle);
            int idxDefaultBillingBasis = cursor.getColumnIndex(SprayRigColumn.DefaultBillingBasis.ColumnTitle);
            int idxDefaultBillingRate = cursor.getColumnIndex(SprayRigColumn.DefaultBillingRate.ColumnTitle);
            int idxBoomWidth = cursor.getColumnIndex(SprayRigColumn.BoomWidth.ColumnTitle);

            cursor.moveToFirst();
            // only the first matching row is copied into the given item
            if (cursor.getCount() > 0)
            {
                cursor.moveToPosition(0);

                // NULL columns are skipped, so the item keeps its earlier value for that field
                // rather than being reset.
                if (cursor.isNull(idx) == false)
                {
                    item.projectId = cursor.getInt(idx);
                }
                if (cursor.isNull(idxSprayUnitName) == false)
                {
                    item.name = cursor.getString(idxSprayUnitName);
                }
                if (cursor.isNull(idxCalibrationDate) == false)
                {
                    // Joda's DateTime(long) reads the stored milliseconds in the default time
                    // zone.
                    item.time = new org.joda.time.DateTime(cursor.getLong(idxCalibrationDate));
                }
                if (cursor.isNull(idxCalibratedGPA) == false)
                {
                    item.gpa = cursor.getDouble(idxCalibratedGPA);
                }
                if (cursor.isNull(idxDefaultBillingBasis) == false)
                {
                    item.gpsPoint = cursor.getString(idxDefaultBillingBasis);
                }
                if (cursor.isNull(idxDefaultBillingRate) == false)
                {
                    item.accuracy = cursor.getDouble(idxDefaultBillingRate);
                }
                if (cursor.isNull(idxBoomWidth) == false)
                {
                    item.sprayWidth = cursor.getDouble(idxBoomWidth);
                }
            }
            cursor.close();

            if (internalTransaction)
            {
                this.database.setTransactionSuccessful();
            }
            return true;
        }
        catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
            errorMsg.append(ex.getMessage());
            return false;
        }
        finally
        {
            if (this.database != null)
            {
                if (internalTransaction && this.database.inTransaction())
                {
                    this.database.endTransaction();
                }
                if (internalOpen && this.database.isOpen())
                {
                    this.database.close();
                }
            }
        }
    }

    /**
     * These are non-static inner classes, so they need an enclosing instance, as in db.new
     * OrderBy(). Terms apply in list order.
     */
    public class OrderBy
    {
        public List<OrderTerm> terms = new ArrayList<OrderTerm>();

    }

    public class OrderTerm
    {
        public OrderTerm(SprayRigColumn column, SortDirection direction)
        {
            this.direction = direction;
            this.column = column;
        }

        public SprayRigColumn column;
        public SortDirection direction;
    }

    /**
     * Appends one ApplicationSummary per matching row to result without clearing it first, so a
     * failure midway can leave some rows added. A null whereClause or orderBy means no filter or
     * no ordering.
     */
    public boolean query(OrderBy orderBy, WhereClause whereClause, List<ApplicationSummary> result, StringBuilder errorMsg)
    {
        boolean internalTransaction = true;
        boolean internalOpen = true;
        Cursor cursor = null;
        try
        {
            if (this.database == null || !this.database.isOpen())
            {
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                internalOpen = true;
            }
            else
            {
                internalOpen = false;
            }

            if (!database.inTransaction())
            {
                this.database.beginTransaction();
                internalTransaction = true;
            }
            else
            {
                internalTransaction = false;
            }

            String whereClauseTerm = null;
            List<String> whereArgs = new ArrayList<String>();
            if (whereClause != null)
            {
                // Conditions are joined with AND in list order. For example (SprayUnitName,
                // EqualTo, "A") and (BoomWidth, GreaterThan, 30) give "SprayUnitName=? AND
                // BoomWidth>?" with arguments ["A", "30"].
                for (Condition cond : whereClause.conditions)
                {
                    if (whereClauseTerm == null)
                    {
                        // toString on the column gives the enum constant's name, not ColumnTitle.
                        // A null cond.value throws at toString and the query fails.
                        whereClauseTerm = String.format("%s%s?", cond.column.toString(), cond.operator.value);
                    }
                    else
                    {
                        whereClauseTerm += String.format(" AND %s%s?", cond.column.toString(), cond.operator.value);
                    }
                    // condition values are bound as arguments, not written into the SQL
                    whereArgs.add(cond.value.toString());
                }
            }
            // For example (SprayUnitName, Asc) and (BoomWidth, Desc) give "SprayUnitName Asc,
            // BoomWidth Desc", and SQLite accepts the keywords in any case. An empty terms list
            // leaves this null, so no ORDER BY is sent.
            String orderByTerm = null;
            if (orderBy != null)
            {
                for (OrderTerm ord : orderBy.terms)
                {
                    if (orderByTerm == null)
                    {
                        orderByTerm = String.format("%s %s", ord.column.toString(), ord.direction.toString());
                    }
                    else
                    {
                        orderByTerm += String.format(", %s %s", ord.column.toString(), ord.direction.toString());
                    }
                }
            }

            // An empty argument list is passed as null, matching the null selection used when
            // there are no conditions.
            cursor = this.database.query("SprayRig", null, whereClauseTerm,
                    whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]), null, null, orderByTerm);
            int idxSprayUnitId = cursor.getColumnIndex(SprayRigColumn.SprayUnitId.ColumnTitle);
            int idxSprayUnitName = cursor.getColumnIndex(SprayRigColumn.SprayUnitName.ColumnTitle);
            int idxCalibrationDate = cursor.getColumnIndex(SprayRigColumn.CalibrationDate.ColumnTitle);
            int idxCalibratedGPA = cursor.getColumnIndex(SprayRigColumn.CalibratedGPA.ColumnTitle);
            int idxDefaultBillingBasis = cursor.getColumnIndex(SprayRigColumn.DefaultBillingBasis.ColumnTitle);
            int idxDefaultBillingRate = cursor.getColumnIndex(SprayRigColumn.DefaultBillingRate.ColumnTitle);
            int idxBoomWidth = cursor.getColumnIndex(SprayRigColumn.BoomWidth.ColumnTitle);

            // On an empty cursor isAfterLast is already true, so the loop adds nothing and the
            // method still returns true.
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                    ApplicationSummary mr = new ApplicationSummary();
                    if (cursor.isNull(idxSprayUnitId) == false)
                    {
                        mr.projectId = cursor.getInt(idxSprayUnitId);
                    }
                    if (cursor.isNull(idxSprayUnitName) == false)
                    {
                        mr.name = cursor.getString(idxSprayUnitName);
                    }
                    if (cursor.isNull(idxCalibrationDate) == false)
                    {
                        mr.time = new org.joda.time.DateTime(cursor.getLong(idxCalibrationDate));
                    }
                    if (cursor.isNull(idxCalibratedGPA) == false)
                    {
                        mr.gpa = cursor.getDouble(idxCalibratedGPA);
                    }
                    if (cursor.isNull(idxDefaultBillingBasis) == false)
                    {
                        mr.gpsPoint = cursor.getString(idxDefaultBillingBasis);
                    }
                    if (cursor.isNull(idxDefaultBillingRate) == false)
                    {
                        mr.accuracy = cursor.getDouble(idxDefaultBillingRate);
                    }
	                if (cursor.isNull(idxBoomWidth) == false)
	                {
		                mr.sprayWidth = cursor.getDouble(idxBoomWidth);
	                }
                    result.add(mr);
                    cursor.moveToNext();
            }
            cursor.close();

            if (internalTransaction)
            {
                this.database.setTransactionSuccessful();
            }
            return true;
        }
        catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
            errorMsg.append(ex.getMessage());
            return false;
        }
        finally
        {
            if (this.database != null)
            {
                if (internalTransaction && this.database.inTransaction())
                {
                    this.database.endTransaction();
                }
                if (internalOpen && this.database.isOpen())
                {
                    this.database.close();
                }
            }
        }
    }

    public class WhereClause
    {
        public List<Condition> conditions = new ArrayList<Condition>();
    }

    public class Condition
    {
        public SprayRigColumn column;
        public ComparisonOperator operator;
        public Object value;
    }

    /**
     * query writes columns by enum name while the other methods use ColumnTitle. The two agree
     * only while each constant's name equals its title, so renaming one requires renaming the
     * other.
     */
    public enum SprayRigColumn
    {
        SprayUnitId("SprayUnitId", "INTEGER"),
        SprayUnitName("SprayUnitName", "TEXT"),
        CalibrationDate("CalibrationDate", "INTEGER"),
        /**
         * Under SQLite type affinity, a double written to a TEXT column is stored as text, and
         * getDouble in loadById and query converts it back.
         */
        CalibratedGPA("CalibratedGPA", "TEXT"),
        DefaultBillingBasis("DefaultBillingBasis", "TEXT"),
        DefaultBillingRate("DefaultBillingRate", "TEXT"),
	    BoomWidth("BoomWidth", "TEXT");

        SprayRigColumn(String columnTitle, String sqlDataType)
        {
            ColumnTitle = columnTitle;
            SqlDataType = sqlDataType;
        }

        public String ColumnTitle;
        public String SqlDataType;
    }

    public enum ComparisonOperator
    {
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        /**
         * Carries its own spaces because conditions are built with no space around the operator,
         * giving e.g. "SprayUnitName LIKE ?". Any % or _ wildcards go in the condition's value.
         */
        Like(" LIKE ");

        ComparisonOperator(String value)
        {
            this.value = value;
        }

        public String value;
    }

    /**
     * query writes these names straight into ORDER BY through toString.
     */
    public enum SortDirection
    {
        Asc,
        Desc
    }
}
