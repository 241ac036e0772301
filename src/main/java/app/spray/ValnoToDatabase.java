/*
 * Stores BluetoothConnection objects in the SQLite table ValnoTo and reads them back, mapping each
 * connection field onto one column named by ValnoToColumn. insert and update build a ContentValues
 * from a connection. query turns WhereClause and OrderBy objects into a parameterized selection
 * and ORDER BY text, then rebuilds connections from the cursor. All three share the database
 * field: when it is null or closed they open the app's MapItFast_ValnoTo database, store it in the
 * field and close it at the end. Each call runs in its own transaction unless one is already
 * active, in which case it joins that one and leaves commit or rollback to whoever started it.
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
 * Reads and writes the ValnoTo table, one row per ValnoToMac value. Each method opens the
 * database itself if needed and closes only what it opened; a database already open on entry stays
 * open.
 */
public class ValnoToDatabase {


    /**
     * query joins the conditions with AND, and an empty list selects every row, just as a null
     * WhereClause does. As a non-static inner class it is created through an instance, as db.new
     * WhereClause().
     */
    public class WhereClause {
        public List<Condition> conditions = new ArrayList<>();
    }

    /**
     * query writes the column as its enum name and the operator as its SQL symbol, and binds value
     * as a parameter through value.toString(), so a null value throws and query returns false.
     */
    public class Condition {
        public Object value;
        public Operator operator;
        public ValnoToColumn column;
    }

    /**
     * Each value is placed between the column name and the ? placeholder, so Like carries its own
     * spaces: Like on ValnoToName yields "ValnoToName LIKE ?", while EqualTo on ValnoToMac yields
     * "ValnoToMac=?".
     */
    public enum Operator {
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        Like(" LIKE ");

        public String value;

        Operator(String s) {
            value = s;
        }
    }

    /**
     * Items keep their list order in the ORDER BY text, and an empty list or a null OrderBy leaves
     * the row order to SQLite.
     */
    public class OrderBy {
        public List<OrderItem> items = new ArrayList<>();
    }

    public class OrderItem {
        public ValnoToColumn column;
        public SortDirection direction;
    }

    /**
     * query writes the constant names as they are, which SQLite accepts because its ASC and DESC
     * keywords are case-insensitive.
     */
    public enum SortDirection {
        Asc,
        Desc
    }


    /**
     * Every constant's name matches its ColumnTitle, and query depends on this because it builds
     * WHERE and ORDER BY text from toString(), which returns the constant name, not ColumnTitle.
     */
    public enum ValnoToColumn {

        ValnoToMac("ValnoToMac", "TEXT"),
        ValnoToSerial("ValnoToSerial", "TEXT"),
        ValnoToName("ValnoToName", "TEXT"),
        ManualLowestGPM("ManualLowestGPM", "TEXT"),
        ManualKFactor("ManualKFactor", "INTEGER"),
        LastActive("LastActive", "INTEGER"),
        LastConnectAttempt("LastConnectAttempt", "INTEGER"),
        AutoConnect("AutoConnect", "TEXT"),
        UseSwitchesToStopReadings("UseSwitchesToStopReadings", "TEXT");

        public String ColumnTitle;
        public String SqlDataType;

        ValnoToColumn(String colTitle, String sqlDataType) {
            ColumnTitle = colTitle;
            SqlDataType = sqlDataType;
        }

    }


    // -------------- Queries ---------------------------------------------------------------------


    public SQLiteDatabase database;

    /**
     * The handle may be null, and each method then opens the database on demand and writes the new
     * handle back into this field.
     */
    public ValnoToDatabase(SQLiteDatabase sqliteDatabase) {
        database = sqliteDatabase;
    }

    /**
     * Written out by hand rather than built from values(), so a new column constant needs its own
     * entry here. The primary key allows one row per ValnoToMac.
     */
    public static final String createTableSql = "CREATE TABLE ValnoTo (" +
            ValnoToColumn.ValnoToMac.ColumnTitle + " " + ValnoToColumn.ValnoToMac.SqlDataType + "," +
            ValnoToColumn.ValnoToSerial.ColumnTitle + " " + ValnoToColumn.ValnoToSerial.SqlDataType + "," +
            ValnoToColumn.ValnoToName.ColumnTitle + " " + ValnoToColumn.ValnoToName.SqlDataType + "," +
            ValnoToColumn.ManualLowestGPM.ColumnTitle + " " + ValnoToColumn.ManualLowestGPM.SqlDataType + "," +
            ValnoToColumn.ManualKFactor.ColumnTitle + " " + ValnoToColumn.ManualKFactor.SqlDataType + "," +
            ValnoToColumn.LastActive.ColumnTitle + " " + ValnoToColumn.LastActive.SqlDataType + "," +
            ValnoToColumn.LastConnectAttempt.ColumnTitle + " " + ValnoToColumn.LastConnectAttempt.SqlDataType + "," +
            ValnoToColumn.AutoConnect.ColumnTitle + " " + ValnoToColumn.AutoConnect.SqlDataType + "," +
            ValnoToColumn.UseSwitchesToStopReadings.ColumnTitle + " " + ValnoToColumn.UseSwitchesToStopReadings.SqlDataType + "," +
            " primary key (" + ValnoToColumn.ValnoToMac.ColumnTitle + "));";


    /**
     * Adds one row keyed by connection.deviceAddress. An existing row with that key makes
     * insertOrThrow fail; the method then returns false and appends the exception message to
     * result.
     */
    public boolean insert(BluetoothConnection connection, StringBuilder result) {

        boolean success = false;
        // Both flags stay set if opening or starting the transaction fails, so the cleanup still runs.
        boolean openedByMe = true;
        boolean beganTransaction = true;

        try {
            // Opening here replaces the field, so once this call closes the handle, the field
            // still refers to a closed database, and the next call passes this check and opens a
            // fresh one.
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                openedByMe = true;
            } else {
                openedByMe = false;
            }
            // When the caller already holds a transaction, the insert joins it: beganTransaction
            // is false, so the method neither marks it successful nor ends it, and the caller's
            // endTransaction decides whether the row is kept.
            if (!database.inTransaction()) {
                database.beginTransaction();
                beganTransaction = true;
            } else {
                beganTransaction = false;
            }

            ContentValues values = new ContentValues();
            // The connection address is the key, and the other fields map column by column. update
            // uses the same mapping and query the reverse, so a change here must be copied to
            // both.
            values.put(ValnoToColumn.ValnoToMac.ColumnTitle, connection.deviceAddress);
            values.put(ValnoToColumn.ValnoToSerial.ColumnTitle, connection.deviceName);
            values.put(ValnoToColumn.ValnoToName.ColumnTitle, connection.lastMessage);
            values.put(ValnoToColumn.ManualLowestGPM.ColumnTitle, connection.lastValue);
            values.put(ValnoToColumn.ManualKFactor.ColumnTitle, connection.retryCount);
            // A missing time is stored as SQL NULL, otherwise as epoch milliseconds from
            // getMillis, which query turns back into a DateTime.
            if (connection.startTime != null) {
                values.put(ValnoToColumn.LastActive.ColumnTitle, connection.startTime.getMillis());
            } else {
                values.putNull(ValnoToColumn.LastActive.ColumnTitle);
            }
            if (connection.endTime != null) {
                values.put(ValnoToColumn.LastConnectAttempt.ColumnTitle, connection.endTime.getMillis());
            } else {
                values.putNull(ValnoToColumn.LastConnectAttempt.ColumnTitle);
            }
            values.put(ValnoToColumn.AutoConnect.ColumnTitle, connection.connected);
            values.put(ValnoToColumn.UseSwitchesToStopReadings.ColumnTitle, connection.reconnecting);

            // insertOrThrow throws on a constraint failure such as a duplicate ValnoToMac, which
            // sends control to the catch before success is set.
            database.insertOrThrow("ValnoTo", null, values);
            result.append("Inserted");
            success = true;
            // Marking success here is what makes endTransaction in the finally block commit; an
            // exception skips this step, so endTransaction rolls the insert back.
            if (beganTransaction) {
                database.setTransactionSuccessful();
            }

        } catch (Exception e) {
            success = false;
            FileLogger.logThrowable(e);
            // result is appended to and never cleared, so text left in the same builder by earlier
            // calls stays in front.
            result.append(e.getMessage());
        } finally {
            if (database != null) {
                // inTransaction keeps the cleanup from ending a transaction that never started
                // because beginTransaction itself failed.
                if (beganTransaction && database.inTransaction()) {
                    database.endTransaction();
                }
                if (openedByMe && database.isOpen()) {
                    database.close();
                }
            }
        }

        return success;
    }


    /**
     * Rewrites every column except the key for rows whose ValnoToMac equals
     * connection.deviceAddress. The affected-row count is not checked, so a missing row still reports
     * success.
     */
    public boolean update(BluetoothConnection connection, StringBuilder result) {

        boolean success = false;
        // Both flags stay set if opening or starting the transaction fails, so the cleanup still runs.
        boolean openedByMe = true;
        boolean beganTransaction = true;

        try {
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                openedByMe = true;
            } else {
                openedByMe = false;
            }
            if (!database.inTransaction()) {
                database.beginTransaction();
                beganTransaction = true;
            } else {
                beganTransaction = false;
            }

            ContentValues values = new ContentValues();
            // ValnoToMac is left out of the values, so the key only finds the row and is never
            // changed.
            values.put(ValnoToColumn.ValnoToSerial.ColumnTitle, connection.deviceName);
            values.put(ValnoToColumn.ValnoToName.ColumnTitle, connection.lastMessage);
            values.put(ValnoToColumn.ManualLowestGPM.ColumnTitle, connection.lastValue);
            values.put(ValnoToColumn.ManualKFactor.ColumnTitle, connection.retryCount);
            if (connection.startTime != null) {
                values.put(ValnoToColumn.LastActive.ColumnTitle, connection.startTime.getMillis());
            } else {
                values.putNull(ValnoToColumn.LastActive.ColumnTitle);
            }
            if (connection.endTime != null) {
                values.put(ValnoToColumn.LastConnectAttempt.ColumnTitle, connection.endTime.getMillis());
            } else {
                values.putNull(ValnoToColumn.LastConnectAttempt.ColumnTitle);
            }
            values.put(ValnoToColumn.AutoConnect.ColumnTitle, connection.connected);
            values.put(ValnoToColumn.UseSwitchesToStopReadings.ColumnTitle, connection.reconnecting);

            // The address is bound to the ? placeholder, and because ValnoToMac is the primary
            // key, at most one row is rewritten.
            database.update("ValnoTo", values, ValnoToColumn.ValnoToMac.ColumnTitle + "=?", new String[]{connection.deviceAddress});
            result.append("Updated");
            success = true;
            if (beganTransaction) {
                database.setTransactionSuccessful();
            }

        } catch (Exception e) {
            success = false;
            FileLogger.logThrowable(e);
            result.append(e.getMessage());
        } finally {
            if (database != null) {
                if (beganTransaction && database.inTransaction()) {
                    database.endTransaction();
                }
                if (openedByMe && database.isOpen()) {
                    database.close();
                }
            }
        }

        return success;
    }


    /**
     * Appends one BluetoothConnection per matching row to results and returns true. On failure it
     * returns false, appends the message to errorMessage and leaves any connections already added
     * in results. A null orderBy or whereClause means no sorting or no filtering.
     */
    public boolean query(OrderBy orderBy, WhereClause whereClause, List<BluetoothConnection> results, StringBuilder errorMessage) {
        boolean success = false;
        // Both flags stay set if opening or starting the transaction fails, so the cleanup still runs.
        boolean openedByMe = true;
        boolean beganTransaction = true;

        try {

            if (database == null || !database.isOpen()) {
                // Unlike in insert and update, a database opened here is read-only.
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                openedByMe = true;
            } else {
                openedByMe = false;
            }
            if (!database.inTransaction()) {
                database.beginTransaction();
                beganTransaction = true;
            } else {
                beganTransaction = false;
            }


            String sqlWhere = null;
            List<String> whereArgs = new ArrayList<>();
            if (whereClause != null) {
                for (Condition condition : whereClause.conditions) {
                    // The first condition starts the text and each later one is prefixed with "
                    // AND ", so ValnoToMac EqualTo followed by LastActive GreaterThan produces
                    // "ValnoToMac=? AND LastActive>?".
                    if (sqlWhere == null) sqlWhere = String.format("%s%s?",
                            condition.column.toString(),
                            condition.operator.value);
                    else
                        sqlWhere += String.format(" AND %s%s?", condition.column.toString(), condition.operator.value);
                    // Arguments are added in the same order as their placeholders, which is how
                    // SQLite pairs them; every value is passed as text, so a Long 1000 goes in as
                    // "1000".
                    whereArgs.add(condition.value.toString());
                }
            }
            // Each item becomes "name direction", and items are joined by commas, for example
            // "LastActive Desc, ValnoToName Asc".
            String sqlOrderBy = null;
            if (orderBy != null) {
                for (OrderItem item : orderBy.items) {
                    if (sqlOrderBy == null) sqlOrderBy = String.format("%s %s",
                            item.column.toString(),
                            item.direction.toString());
                    else
                        sqlOrderBy += String.format(", %s %s", item.column.toString(), item.direction.toString());
                }
            }

            // A null column list selects every column, a null selection or ordering leaves out
            // that clause, and an empty argument list is passed as null.
            Cursor cursor = database.query("ValnoTo", null,
                    sqlWhere,
                    whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]), null, null,
                    sqlOrderBy);


            // Indexes are looked up once by name, so the loop does not depend on the column order
            // of the table.
            int MacIndex = cursor.getColumnIndex(ValnoToColumn.ValnoToMac.ColumnTitle);
            int SerialIndex = cursor.getColumnIndex(ValnoToColumn.ValnoToSerial.ColumnTitle);
            int NameIndex = cursor.getColumnIndex(ValnoToColumn.ValnoToName.ColumnTitle);
            int LowestGpmIndex = cursor.getColumnIndex(ValnoToColumn.ManualLowestGPM.ColumnTitle);
            int KFactorIndex = cursor.getColumnIndex(ValnoToColumn.ManualKFactor.ColumnTitle);
            int LastActiveIndex = cursor.getColumnIndex(ValnoToColumn.LastActive.ColumnTitle);
            int LastConnectAttemptIndex = cursor.getColumnIndex(ValnoToColumn.LastConnectAttempt.ColumnTitle);
            int AutoConnectIndex = cursor.getColumnIndex(ValnoToColumn.AutoConnect.ColumnTitle);
            int UseSwitchesIndex = cursor.getColumnIndex(ValnoToColumn.UseSwitchesToStopReadings.ColumnTitle);

            // On an empty result moveToFirst leaves the cursor past the last row, so the loop body
            // never runs and results stays unchanged.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                BluetoothConnection connection = new BluetoothConnection();
                // Each field is set only when its column is non-null, so a NULL leaves whatever
                // default a new BluetoothConnection has.
                if (!cursor.isNull(MacIndex)) {
                    connection.deviceAddress = cursor.getString(MacIndex);
                }
                if (!cursor.isNull(SerialIndex)) {
                    connection.deviceName = cursor.getString(SerialIndex);
                }
                if (!cursor.isNull(NameIndex)) {
                    connection.lastMessage = cursor.getString(NameIndex);
                }
                if (!cursor.isNull(LowestGpmIndex)) {
                    connection.lastValue = cursor.getDouble(LowestGpmIndex);
                }
                if (!cursor.isNull(KFactorIndex)) {
                    connection.retryCount = cursor.getInt(KFactorIndex);
                }
                if (!cursor.isNull(LastActiveIndex)) {
                    connection.startTime = new org.joda.time.DateTime(cursor.getLong(LastActiveIndex));
                }
                if (!cursor.isNull(LastConnectAttemptIndex)) {
                    connection.endTime = new org.joda.time.DateTime(cursor.getLong(LastConnectAttemptIndex));
                }
                if (!cursor.isNull(AutoConnectIndex)) {
                    // The flags were written through ContentValues and are read back with getInt,
                    // so any value above zero counts as true and zero as false.
                    connection.connected = cursor.getInt(AutoConnectIndex) > 0;
                }
                if (!cursor.isNull(UseSwitchesIndex)) {
                    connection.reconnecting = cursor.getInt(UseSwitchesIndex) > 0;
                }
                results.add(connection);
                cursor.moveToNext();
            }
            cursor.close();
            // The query writes nothing, so this step only lets endTransaction close the
            // transaction it started in the normal way.
            if (beganTransaction) {
                database.setTransactionSuccessful();
            }


            success = true;
        } catch (Exception e) {
            success = false;
            FileLogger.logThrowable(e);
            errorMessage.append(e.getMessage());
        } finally {
            if (database != null) {
                if (beganTransaction && database.inTransaction()) {
                    database.endTransaction();
                }
                if (openedByMe && database.isOpen()) {
                    database.close();
                }
            }
        }

        return success;
    }


}
