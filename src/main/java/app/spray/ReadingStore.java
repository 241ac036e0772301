package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.List;

/**
 * Data access for table ValnoToMeter: one row per flow meter of a unit, keyed by the unit's MAC
 * (label) and the meter number (sprayCount). durationSeconds holds the K-factor, flowRate the
 * minimum GPM, operatorName the tank mix triggers and notes the boom triggers. Works on the
 * caller's open database and transaction.
 */
public class ReadingStore {
    public SQLiteDatabase database;

    public ReadingStore(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Adds the readings stored for the unit to results, ordered by meter number.
     */
    public boolean loadReadings(String mac, List<SprayReading> results) {
        Cursor cursor = null;
        try {
            cursor = database.query("ValnoToMeter",
                    new String[]{"ValnoToMac", "FlowMeterNumber", "KFactor", "MinimumGPM", "TankMixTriggers", "BoomTriggers"},
                    "ValnoToMac=?", new String[]{mac}, null, null, "FlowMeterNumber");
            while (cursor.moveToNext()) {
                SprayReading reading = new SprayReading();
                reading.label = cursor.getString(0);
                if (!cursor.isNull(1)) reading.sprayCount = cursor.getInt(1);
                if (!cursor.isNull(2)) reading.durationSeconds = cursor.getInt(2);
                if (!cursor.isNull(3)) {
                    try {
                        reading.flowRate = Double.parseDouble(cursor.getString(3));
                    } catch (NumberFormatException ignored) {
                    }
                }
                reading.operatorName = cursor.getString(4);
                reading.notes = cursor.getString(5);
                results.add(reading);
            }
            return true;
        } catch (Exception e) {
            FileLogger.logException(e);
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public boolean deleteReading(SprayReading reading) {
        try {
            database.delete("ValnoToMeter", "ValnoToMac=? AND FlowMeterNumber=?",
                    new String[]{reading.label, String.valueOf(reading.sprayCount)});
            return true;
        } catch (Exception e) {
            FileLogger.logException(e);
            return false;
        }
    }

    /**
     * Inserts the reading, or replaces the stored one for the same unit and meter.
     */
    public boolean saveReading(SprayReading reading) {
        try {
            ContentValues values = new ContentValues();
            values.put("ValnoToMac", reading.label);
            values.put("FlowMeterNumber", reading.sprayCount);
            values.put("KFactor", reading.durationSeconds);
            values.put("MinimumGPM", String.valueOf(reading.flowRate));
            values.put("TankMixTriggers", reading.operatorName);
            values.put("BoomTriggers", reading.notes);
            database.insertWithOnConflict("ValnoToMeter", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        } catch (Exception e) {
            FileLogger.logException(e);
            return false;
        }
    }
}
