/*
 * Stores ValnoToDetails records in the SQLite table SprayRaw, one row per record, keyed by connect
 * time and the value written to ValnoToSerial. The SprayRawColumn enum supplies each column's name
 * and SQL type, which both createTableSql and the ContentValues in insert and update use. Both
 * write methods follow one pattern: they reuse the held database handle or open and later close
 * their own, and they start a transaction only when none is active. They log failures and report
 * them through the caller's StringBuilder, and return success as a boolean.
 */
package app.spray;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dorlero.MapItFast.MapItFastMobile;

public class SprayRawStore {

    /**
     * Each constant pairs a column title with its SQLite type; the titles are the exact strings
     * used in createTableSql and as ContentValues keys, so a title change alters the schema and
     * every write together.
     */
    public enum SprayRawColumn {
        ValnoToProjectId("ValnoToProjectId", "INTEGER"),
        ApplicationNumber("ApplicationNumber", "INTEGER"),
        ValnoToTime("ValnoToTime", "INTEGER"),
        RecordNumber("RecordNumber", "INTEGER"),
        GpsPoint("GpsPoint", "TEXT"),
        Accuracy("Accuracy", "TEXT"),
        Bearing("Bearing", "TEXT"),
        Gallons("Gallons", "TEXT"),
        FlowMeterGpmReadings("FlowMeterGpmReadings", "TEXT"),
        FlowMeterPulses("FlowMeterPulses", "TEXT"),
        Weeds("Weeds", "TEXT"),
        AirTemp("AirTemp", "TEXT"),
        ProjectName("ProjectName", "TEXT"),
        TankMixId("TankMixId", "INTEGER"),
        CustomerName("CustomerName", "TEXT"),
        ValnoToSerial("ValnoToSerial", "TEXT"),
        Applicators("Applicators", "TEXT"),
        Speed("Speed", "TEXT"),
        ServerId("ServerId", "INTEGER");

        public String ColumnTitle, SqlDataType;
        SprayRawColumn(String s, String t) {
            ColumnTitle = s;
            SqlDataType = t;
        }
    }

    /**
     * Shared handle for both writes; when it is null or closed, a call opens a new one, stores it
     * here and closes it at the end, so the field can hold a closed handle that the next call
     * replaces.
     */
    public SQLiteDatabase database;

    public SprayRawStore(SQLiteDatabase database) {

        this.database = database;
    }

    /**
     * ValnoToTime and ValnoToSerial together form the key. update finds its row by these
     * two columns, and a second insert with the same pair fails.
     */
    public static final String createTableSql = "CREATE TABLE SprayRaw (" +
            SprayRawColumn.ValnoToProjectId.ColumnTitle + " " + SprayRawColumn.ValnoToProjectId.SqlDataType+ "," +
            SprayRawColumn.ApplicationNumber.ColumnTitle + " "+ SprayRawColumn.ApplicationNumber.SqlDataType + "," +
            SprayRawColumn.ValnoToTime.ColumnTitle + " " + SprayRawColumn.ValnoToTime.SqlDataType + "," +
            SprayRawColumn.RecordNumber.ColumnTitle + " "+ SprayRawColumn.RecordNumber.SqlDataType + "," +
            SprayRawColumn.GpsPoint.ColumnTitle + " "+ SprayRawColumn.GpsPoint.SqlDataType+ "," +
            SprayRawColumn.Accuracy.ColumnTitle + " " +SprayRawColumn.Accuracy.SqlDataType + "," +
            SprayRawColumn.Bearing.ColumnTitle + " "  +  SprayRawColumn.Bearing.SqlDataType + "," +
            SprayRawColumn.Gallons.ColumnTitle + " " + SprayRawColumn.Gallons.SqlDataType + "," +
            SprayRawColumn.FlowMeterGpmReadings.ColumnTitle + " "+ SprayRawColumn.FlowMeterGpmReadings.SqlDataType+ "," +
            SprayRawColumn.FlowMeterPulses.ColumnTitle + " "+ SprayRawColumn.FlowMeterPulses.SqlDataType + "," +
            SprayRawColumn.Weeds.ColumnTitle+ " "+ SprayRawColumn.Weeds.SqlDataType + "," +
            SprayRawColumn.AirTemp.ColumnTitle + " " +SprayRawColumn.AirTemp.SqlDataType + "," +
            SprayRawColumn.ProjectName.ColumnTitle + " " +SprayRawColumn.ProjectName.SqlDataType + "," +
            SprayRawColumn.TankMixId.ColumnTitle + " "  +  SprayRawColumn.TankMixId.SqlDataType + "," +
            SprayRawColumn.CustomerName.ColumnTitle + " " + SprayRawColumn.CustomerName.SqlDataType + "," +
            SprayRawColumn.ValnoToSerial.ColumnTitle + " "+ SprayRawColumn.ValnoToSerial.SqlDataType+ "," +
            SprayRawColumn.Applicators.ColumnTitle + " "+ SprayRawColumn.Applicators.SqlDataType + "," +
            SprayRawColumn.Speed.ColumnTitle+ " "+ SprayRawColumn.Speed.SqlDataType + "," +
            SprayRawColumn.ServerId.ColumnTitle+ " "+ SprayRawColumn.ServerId.SqlDataType + ", primary key (ValnoToTime, ValnoToSerial));";

    /**
     * Writes one new SprayRaw row from prj and returns true on success; on any exception it logs,
     * appends the message to sb and returns false instead of throwing. sb must not be null,
     * because a null sb makes the catch block throw as well.
     */
    public boolean insert(ValnoToDetails prj, StringBuilder sb) {
        boolean result;
        boolean shouldClose = false;
        // Treated as our own transaction until an outer one is found.
        boolean inTransaction = true;

        try {
            if (database == null || !database.isOpen()) {
                shouldClose = true;
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }
            // Start the transaction.
            if (!database.inTransaction()) {
                // No transaction is active, so this call owns one: it marks success after the
                // insert and ends it in finally, which commits, or rolls back when an exception
                // skipped setTransactionSuccessful.
                inTransaction = true;
                database.beginTransaction();
            } else {
                // An outer transaction belongs to the caller, so this call neither marks it
                // successful nor ends it, and the insert commits or rolls back with that outer
                // transaction.
                inTransaction = false;
            }
            ContentValues values = new ContentValues();

            // Columns are paired with prj fields by position in this list rather than by matching
            // names; update repeats the same pairs except for the two key columns.
            values.put(SprayRawColumn.ValnoToProjectId.ColumnTitle, prj.sequence);
            values.put(SprayRawColumn.ApplicationNumber.ColumnTitle, prj.serialNumber);
            // A null connectTime is written as SQL NULL here, while update calls getMillis on it
            // unconditionally.
            if (prj.connectTime != null) {
                // Stored as epoch milliseconds, the same form update matches against in its WHERE
                // clause.
                values.put(SprayRawColumn.ValnoToTime.ColumnTitle, prj.connectTime.getMillis());
            } else {
                values.putNull(SprayRawColumn.ValnoToTime.ColumnTitle);
            }
            values.put(SprayRawColumn.RecordNumber.ColumnTitle, prj.kFactorCode);
            values.put(SprayRawColumn.GpsPoint.ColumnTitle, prj.label);
            values.put(SprayRawColumn.Accuracy.ColumnTitle, prj.lowestGpm);
            values.put(SprayRawColumn.Bearing.ColumnTitle, prj.highestGpm);
            values.put(SprayRawColumn.Gallons.ColumnTitle, prj.averageGpm);
            values.put(SprayRawColumn.FlowMeterGpmReadings.ColumnTitle, prj.model);
            values.put(SprayRawColumn.FlowMeterPulses.ColumnTitle, prj.vendor);
            values.put(SprayRawColumn.Weeds.ColumnTitle, prj.location);
            values.put(SprayRawColumn.AirTemp.ColumnTitle, prj.totalVolume);
            values.put(SprayRawColumn.ProjectName.ColumnTitle, prj.notes);
            values.put(SprayRawColumn.TankMixId.ColumnTitle, prj.channel);
            values.put(SprayRawColumn.CustomerName.ColumnTitle, prj.mode);
            // prj.status fills the second key column, so it and connectTime together decide which
            // row a later update changes.
            values.put(SprayRawColumn.ValnoToSerial.ColumnTitle, prj.status);
            values.put(SprayRawColumn.Applicators.ColumnTitle,  prj.units);
            values.put(SprayRawColumn.Speed.ColumnTitle, prj.lastGpm);
            values.put(SprayRawColumn.ServerId.ColumnTitle, prj.lastSeenMillis);
            // insertOrThrow raises an SQLException instead of returning -1, so a duplicate
            // (ValnoToTime, ValnoToSerial) pair or any other constraint failure reaches the catch
            // block and yields false.
            database.insertOrThrow("SprayRaw", null, values);

            result = true;
            sb.append("Inserted");
            // Reaching here means every step above succeeded; only the owner of the transaction
            // marks it successful.
            if (inTransaction) {
                database.setTransactionSuccessful();
            }
        } catch (Exception er) {
            // An owned transaction is left unmarked on this path, so endTransaction in finally
            // rolls the insert back.
            com.dorlero.MapItFast.Tools.FileLogger.logThrowable(er);
            sb.append(er.getMessage());
            result = false;
        } finally {
            // Runs on success and failure alike; the null check covers an open that failed while
            // database was still null.
            if (database != null) {
                // If we opened our own Transaction ... finish it.
                if (inTransaction && database.inTransaction()) {
                    // Also checking database.inTransaction() avoids ending a transaction that was
                    // never begun, as when the exception came before beginTransaction.
                    database.endTransaction();
                }
                // If we opened the database ... close the database.
                if (shouldClose && database.isOpen()) {
                    // Only a handle this call opened is closed; a handle supplied by the caller
                    // stays open for its owner.
                    database.close();
                }
            }
        }
        return result;
    }

    /**
     * Changes the row whose ValnoToTime and ValnoToSerial equal prj.connectTime in milliseconds
     * and prj.status, with the same open, transaction and error handling as insert. result is true
     * whenever no exception occurs, even if no row matched, because the row count from update is
     * not checked.
     */
    public boolean update(ValnoToDetails prj, StringBuilder sb) {
        boolean result;
        boolean shouldClose = false;
        // Treated as our own transaction until an outer one is found.
        boolean inTransaction = true;

        try {
            if (database == null || !database.isOpen()) {
                shouldClose = true;
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }
            // Start the transaction.
            if (!database.inTransaction()) {
                inTransaction = true;
                database.beginTransaction();
            } else {
                inTransaction = false;
            }
            // The key columns are left out of values because they select the row in the WHERE
            // clause; every other column is overwritten from prj.
            ContentValues values = new ContentValues();
            values.put(SprayRawColumn.ValnoToProjectId.ColumnTitle, prj.sequence);
            values.put(SprayRawColumn.ApplicationNumber.ColumnTitle, prj.serialNumber);
            values.put(SprayRawColumn.RecordNumber.ColumnTitle, prj.kFactorCode);
            values.put(SprayRawColumn.GpsPoint.ColumnTitle, prj.label);
            values.put(SprayRawColumn.Accuracy.ColumnTitle, prj.lowestGpm);
            values.put(SprayRawColumn.Bearing.ColumnTitle, prj.highestGpm);
            values.put(SprayRawColumn.Gallons.ColumnTitle, prj.averageGpm);
            values.put(SprayRawColumn.FlowMeterGpmReadings.ColumnTitle, prj.model);
            values.put(SprayRawColumn.FlowMeterPulses.ColumnTitle, prj.vendor);
            values.put(SprayRawColumn.Weeds.ColumnTitle, prj.location);
            values.put(SprayRawColumn.AirTemp.ColumnTitle, prj.totalVolume);
            values.put(SprayRawColumn.ProjectName.ColumnTitle, prj.notes);
            values.put(SprayRawColumn.TankMixId.ColumnTitle, prj.channel);
            values.put(SprayRawColumn.CustomerName.ColumnTitle, prj.mode);
            values.put(SprayRawColumn.Applicators.ColumnTitle,  prj.units);
            values.put(SprayRawColumn.Speed.ColumnTitle, prj.lastGpm);
            values.put(SprayRawColumn.ServerId.ColumnTitle, prj.lastSeenMillis);
            // The time is bound as its decimal string, so millis 42 becomes "42" for
            // ValnoToTime=?; a null connectTime throws NullPointerException here, which the catch
            // block turns into false.
            database.update("SprayRaw", values, SprayRawColumn.ValnoToTime.ColumnTitle + "=? AND " + SprayRawColumn.ValnoToSerial.ColumnTitle + "=?",
            new String[] { "" + prj.connectTime.getMillis(), prj.status } );
            result = true;
            sb.append("Updated");
            // As in insert, only an owned transaction is marked successful, and an outer one is
            // left to its caller.
            if (inTransaction) {
                database.setTransactionSuccessful();
            }
        } catch (Exception er) {
            com.dorlero.MapItFast.Tools.FileLogger.logThrowable(er);
            sb.append(er.getMessage());
            result = false;
        } finally {
            if (database != null) {
                // If we opened our own Transaction ... finish it.
                if (inTransaction && database.inTransaction()) {
                    // Ends only a transaction begun here, committing the update or rolling it back
                    // if the catch block ran.
                    database.endTransaction();
                }
                // If we opened the database ... close the database.
                if (shouldClose && database.isOpen()) {
                    database.close();
                }
            }
        }
        return result;
    }

}
