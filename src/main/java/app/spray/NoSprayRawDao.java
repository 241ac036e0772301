/*
 * Writes spray-log records into the SQLite table NoSprayRaw, whose schema text and column names
 * come from the nested enum. insert and update each copy a record's fields into ContentValues and
 * write one row, keyed by the pair ValnoToTime and ValnoToSerial. Both use the db field. When it
 * is null or closed, they open the app's MapItFast_ValnoTo database and close it afterwards. They
 * begin and commit their own transaction only when none is active, so a caller can batch several
 * calls inside one open transaction. Results come back as a boolean plus text appended to the
 * caller's StringBuilder.
 */
package app.spray;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

public class NoSprayRawDao {

  // basic static SQL strings
  public static final String CREATE_TABLE_SQL = "CREATE TABLE " + "NoSprayRaw" + " (" +
      Column.ValnoToProjectId.ColumnTitle + " " + Column.ValnoToProjectId.SqlDataType + "," +
      Column.ApplicationNumber.ColumnTitle + " " + Column.ApplicationNumber.SqlDataType + "," +
      Column.ValnoToTime.ColumnTitle + " " + Column.ValnoToTime.SqlDataType + "," +
      Column.RecordNumber.ColumnTitle + " " + Column.RecordNumber.SqlDataType + "," +
      Column.GpsPoint.ColumnTitle + " " + Column.GpsPoint.SqlDataType + "," +
      Column.Accuracy.ColumnTitle + " " + Column.Accuracy.SqlDataType + "," +
      Column.Bearing.ColumnTitle + " " + Column.Bearing.SqlDataType + "," +
      Column.Gallons.ColumnTitle + " " + Column.Gallons.SqlDataType + "," +
      Column.FlowMeterGpmReadings.ColumnTitle + " " + Column.FlowMeterGpmReadings.SqlDataType + "," +
      Column.FlowMeterPulses.ColumnTitle + " " + Column.FlowMeterPulses.SqlDataType + "," +
      Column.Weeds.ColumnTitle + " " + Column.Weeds.SqlDataType + "," +
      Column.AirTemp.ColumnTitle + " " + Column.AirTemp.SqlDataType + "," +
      Column.ProjectName.ColumnTitle + " " + Column.ProjectName.SqlDataType + "," +
      Column.TankMixId.ColumnTitle + " " + Column.TankMixId.SqlDataType + "," +
      Column.CustomerName.ColumnTitle + " " + Column.CustomerName.SqlDataType + "," +
      Column.ValnoToSerial.ColumnTitle + " " + Column.ValnoToSerial.SqlDataType + "," +
      Column.Applicators.ColumnTitle + " " + Column.Applicators.SqlDataType + "," +
      Column.Speed.ColumnTitle + " " + Column.Speed.SqlDataType + "," +
      Column.ServerId.ColumnTitle + " " + Column.ServerId.SqlDataType +
      ", primary key (" + Column.ValnoToTime.ColumnTitle + ", " + Column.ValnoToSerial.ColumnTitle + ")" +
      ");";

  /**
   * Each constant's name equals its ColumnTitle, so the toString() calls used as ContentValues
   * keys yield the same column names the CREATE statement uses; renaming a constant without its
   * title would break that match.
   */
  public static enum Column {
  ValnoToProjectId("ValnoToProjectId", "INTEGER")
  ,ApplicationNumber("ApplicationNumber", "INTEGER")
  ,ValnoToTime("ValnoToTime", "INTEGER")
  ,RecordNumber("RecordNumber", "INTEGER")
  ,GpsPoint("GpsPoint", "TEXT")
  ,Accuracy("Accuracy", "TEXT")
  ,Bearing("Bearing", "TEXT")
  ,Gallons("Gallons", "TEXT")
  ,FlowMeterGpmReadings("FlowMeterGpmReadings", "TEXT")
  ,FlowMeterPulses("FlowMeterPulses", "TEXT")
  ,Weeds("Weeds", "TEXT")
  ,AirTemp("AirTemp", "TEXT")
  ,ProjectName("ProjectName", "TEXT")
  ,TankMixId("TankMixId", "INTEGER")
  ,CustomerName("CustomerName", "TEXT")
  ,ValnoToSerial("ValnoToSerial", "TEXT")
  ,Applicators("Applicators", "TEXT")
  ,Speed("Speed", "TEXT")
  ,ServerId("ServerId", "INTEGER")
  ;


private Column(String columnTitle, String sqlDataType) {
  ColumnTitle = columnTitle;
  SqlDataType = sqlDataType;
}
/**
 * Column name as written in SQL, followed by the SQLite type used in CREATE_TABLE_SQL.
 */
public String ColumnTitle;
public String SqlDataType;
}

/**
 * Connection used by both methods; it may be null or closed, and after a method opens and closes
 * its own connection the field keeps that closed handle, so the next call opens a fresh one.
 */
public SQLiteDatabase db;

public NoSprayRawDao(SQLiteDatabase db) {
  this.db = db;
}


/**
 * Returns true once the row is written; any exception, including a constraint failure from a
 * duplicate (ValnoToTime, ValnoToSerial) pair, is logged, its message is appended to builder, and
 * false is returned.
 */
public boolean insert(IxdeTixRecord m, StringBuilder builder) {

  // both flags start set; the checks below clear them when the caller already owns the connection/transaction
  boolean weOpenedTransaction = true;
  boolean weOpenedDb = true;


  try {
    // lets start by opening the database connection
    if (db == null || !db.isOpen()) {
      // Opened here only when no usable connection exists; weOpenedDb then makes the finally block
      // close it again.
      db = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
      weOpenedDb = true;
    } else {
      weOpenedDb = false;
    }
    // When a transaction is already active, commit or rollback is left to whoever began it; this
    // call neither marks it successful nor ends it.
    if (!db.inTransaction()) {
      db.beginTransaction();
      weOpenedTransaction = true;
    } else {
      weOpenedTransaction = false;
    }

    ContentValues values = new ContentValues();
      values.put(Column.ValnoToProjectId.toString(), m.sprayUnitId);
      values.put(Column.ApplicationNumber.toString(), m.flowMeterNumber);

      // A null timestamp stores NULL in this key column instead of failing at this point.
      if(m.timestamp!=null)
        values.put(Column.ValnoToTime.toString(), Long.valueOf(m.timestamp.getMillis()));
      else
        values.putNull(Column.ValnoToTime.toString());

      values.put(Column.RecordNumber.toString(), m.sequence);
      values.put(Column.GpsPoint.toString(), m.operator);
      values.put(Column.Accuracy.toString(), m.latitude);
      values.put(Column.Bearing.toString(), m.heading);
      values.put(Column.Gallons.toString(), m.speed);
      values.put(Column.FlowMeterGpmReadings.toString(), m.status);
      values.put(Column.FlowMeterPulses.toString(), m.sessionName);
      values.put(Column.Weeds.toString(), m.category);
      values.put(Column.AirTemp.toString(), m.volume);
      values.put(Column.ProjectName.toString(), m.comment);
      values.put(Column.TankMixId.toString(), m.recordCount);
      values.put(Column.CustomerName.toString(), m.deviceId);
      values.put(Column.ValnoToSerial.toString(), m.model);
      values.put(Column.Applicators.toString(), m.firmware);
      values.put(Column.Speed.toString(), m.longitude);
      values.put(Column.ServerId.toString(), m.createdMillis);

    // insertOrThrow throws on failure rather than returning -1, so the catch block sees the error
    // and false is returned.
    db.insertOrThrow("NoSprayRaw", null, values);
    builder.append("Inserted");
    // if this was a single transaction, lets go ahead and commit this here
    if(weOpenedTransaction)
      db.setTransactionSuccessful();
    // The success mark set just above makes endTransaction in finally commit; if an exception
    // skips that mark, endTransaction rolls the row back.
    return true;
  } catch (Exception e) {
    FileLogger.logException(e);
    builder.append(e.getMessage());
    return false;
  } finally {
    // Runs on both success and failure; the transaction is ended before the connection is closed,
    // and only what this call opened is touched.
    if (db != null && db.isOpen()) {
      if (weOpenedTransaction && db.inTransaction())
        db.endTransaction();

      if (weOpenedDb && db.isOpen())
        db.close();
    }
  }
}


/**
 * Rewrites every non-key column of the row whose ValnoToTime and ValnoToSerial match the record's
 * timestamp and model; the two key columns themselves are left as they are.
 */
public boolean update(IxdeTixRecord m, StringBuilder builder) {

  // both flags start set; the checks below clear them when the caller already owns the connection/transaction
  boolean weOpenedTransaction = true;
  boolean weOpenedDb = true;


  try {
    // lets start by opening the database connection
    if (db == null || !db.isOpen()) {
      db = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
      weOpenedDb = true;
    } else {
      weOpenedDb = false;
    }
    if (!db.inTransaction()) {
      db.beginTransaction();
      weOpenedTransaction = true;
    } else {
      weOpenedTransaction = false;
    }

    ContentValues values = new ContentValues();
      values.put(Column.ValnoToProjectId.toString(), m.sprayUnitId);
      values.put(Column.ApplicationNumber.toString(), m.flowMeterNumber);
      values.put(Column.RecordNumber.toString(), m.sequence);
      values.put(Column.GpsPoint.toString(), m.operator);
      values.put(Column.Accuracy.toString(), m.latitude);
      values.put(Column.Bearing.toString(), m.heading);
      values.put(Column.Gallons.toString(), m.speed);
      values.put(Column.FlowMeterGpmReadings.toString(), m.status);
      values.put(Column.FlowMeterPulses.toString(), m.sessionName);
      values.put(Column.Weeds.toString(), m.category);
      values.put(Column.AirTemp.toString(), m.volume);
      values.put(Column.ProjectName.toString(), m.comment);
      values.put(Column.TankMixId.toString(), m.recordCount);
      values.put(Column.CustomerName.toString(), m.deviceId);
      values.put(Column.Applicators.toString(), m.firmware);
      values.put(Column.Speed.toString(), m.longitude);
      values.put(Column.ServerId.toString(), m.createdMillis);

    // Key values are bound as strings, for example millis 1000 becomes "1000"; a null timestamp
    // throws NullPointerException here, which the catch turns into a false return. The
    // affected-row count from update is discarded, so a call matching no row still appends Updated
    // and returns true.
    db.update("NoSprayRaw", values, Column.ValnoToTime.toString() + "=? AND " + Column.ValnoToSerial.toString() + "=?", new String[]
  {
"" + m.timestamp.getMillis(), m.model
  });
  builder.append("Updated");
    // if this was a single transaction, lets go ahead and commit this here
    if(weOpenedTransaction)
      db.setTransactionSuccessful();
    return true;
  } catch (Exception e) {
    FileLogger.logException(e);
    builder.append(e.getMessage());
    return false;
  } finally {
    // Same cleanup as in insert: end this call's own transaction first, then close the connection
    // only if this call opened it.
    if (db != null && db.isOpen()) {
      if (weOpenedTransaction && db.inTransaction())
        db.endTransaction();

      if (weOpenedDb && db.isOpen())
        db.close();
    }
  }
}

}
