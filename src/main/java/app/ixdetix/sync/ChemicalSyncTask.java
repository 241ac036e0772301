/*
 * Sends one weather record of a spray application to the server and records the outcome.
 * buildWeatherJson turns the record, together with the job's and application's server ids, into
 * the request body. syncWeatherInterval reads the server's reply text and, when the reply reports
 * success, marks the record as synced in the ValnoTo database.
 */
package app.ixdetix.sync;

import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.BusinessObjects.Be_Weather_Data_Access;
import com.dorlero.MapItFast.Tools.FileLogger;

import org.json.JSONException;
import org.json.JSONStringer;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.forms.sync.SyncResult;
import app.spray.SprayRecord4;
import app.telvonex.SyncEngine;

/**
 * Builds the InsertWeatherInterval request for one weather record of an application and stores
 * the server's answer.
 */
public class ChemicalSyncTask {

    /**
     * Same envelope as the line builders: the record under "q", with "usr" and "pwd" beside it.
     * Values follow the WeatherData columns; the time goes as "/Date(ms)/".
     */
    public static JSONStringer buildWeatherJson(SprayRecord4 weather, Integer jobServerId, Integer applicationServerId, String username, String password) throws JSONException {
        JSONStringer out = new JSONStringer();
        // A null value, such as a missing server id, is written as JSON null; a time of 1000 ms is
        // sent as the string "/Date(1000)/".
        out.object().key("q").object()
                .key("a").value(weather.getTargetId())
                .key("b").value(jobServerId)
                .key("c").value(applicationServerId)
                .key("d").value(weather.getTemperature())
                .key("e").value(weather.getWindSpeed())
                .key("f").value(weather.getTemperatureK())
                .key("g").value(weather.getHumidityIndex())
                .key("h").value(weather.getRainfallOrZero())
                .key("i").value(weather.getPressureOrZero())
                .key("j").value(weather.getVisibility())
                .key("k").value("/Date(" + weather.getTimeOrEpoch().getTime() + ")/")
                .key("l").value(weather.getDewPoint())
                .key("m").value(weather.getCloudCover())
                .key("n").value(weather.getGust())
                .key("o").value(weather.getWindDirection())
                .key("p").value(weather.getSynced())
                .key("r").value(weather.getActive())
                .endObject()
                .key("usr").value(username)
                .key("pwd").value(password)
                .endObject();
        return out;
    }

    /**
     * Marks the weather record as sent once the server accepted it. Returns false when marking it fails.
     */
    public static boolean syncWeatherInterval(String out, ValnoToSync2 pushClient, Integer id) {
        // The raw text is trimmed before parsing. A null result from parseResponse is neither
        // logged nor reported, and the method still returns true.
        SyncResult result = ValnoToSync2.parseResponse(out.trim());
        if (result != null && result.isResult()) {
            // The database is opened only after the server has accepted the record.
            BaseDatabase db = ValnoToDatabase.getInstance(pushClient.getAppContext().activity);
            SQLiteDatabase sqlDb = null;
            try {
                sqlDb = db.getWritableDatabase();
                new Be_Weather_Data_Access(sqlDb).MarkAsSynced(id);
            } catch (Exception e) {
                FileLogger.logException(e);
                // false is returned only here, when opening the database or marking the record
                // throws.
                return false;
            } finally {
                // isPendingWrite is called only when the writable database was obtained.
                if (sqlDb != null) {
                    db.isPendingWrite();
                }
            }
        } else if (result != null) {
            // A rejected record is logged together with the trimmed reply, and its error, if any,
            // goes to SyncEngine.onSyncError.
            FileLogger.writeLog("E", "handleWeatherInsert", "Unable to handle weather insert. Result: " + out.trim());
            if (result.getError() != null) {
                SyncEngine.onSyncError(result.getError());
            }
        }
        // true also covers a rejected or unparsed reply, so it means only that no local failure
        // occurred.
        return true;
    }
}
