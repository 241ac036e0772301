/*
 * Builds the upload request for one locally stored tank mix and applies the server's reply to it.
 * loadTankMix uses encryption of the user name with the session key as a gate, then loads the mix
 * and its items by record id. It wraps them in an INSERT TANK_MIX SyncRequest whose JSON comes
 * from buildTankMixJson. After the upload, handleTankMixResult reloads the mix by the request's
 * project id and stores the id returned by the server in its ServerId, in one transaction.
 */
package app.ixdetix.sync;

import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Tank_Mix;
import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Tank_Mix_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Tank_Mix_Item;
import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Tank_Mix_Item_Data_Access;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.AesEncryptor;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.forms.sync.SyncRequest;
import app.forms.sync.SyncResult;
import app.telvonex.SyncEngine;

public class TankMixSyncHandler {
    /**
     * Returns null when encrypting the user name throws or yields null, when the mix has no items,
     * or when building the JSON throws. The credentials given as arguments go into the JSON
     * unchanged.
     */
    public static SyncRequest loadTankMix(SQLiteDatabase db, StringBuilder builder, String encryptedUser, String encryptedPassword, String sessionKey, int recordId) {
        AesEncryptor encryptor = new AesEncryptor();
        String uname = null;
        try { uname = encryptor.encrypt(encryptedUser, sessionKey); }
        catch (Exception ignored){}
        if(uname == null) return null;

        //Begin finding Tank Mixes to sync
        Be_Tank_Mix_Data_Access dataAccess = new Be_Tank_Mix_Data_Access(db);
        Be_Tank_Mix_Data_Access.SelectionFilter itemFilter = dataAccess.new SelectionFilter();
        Be_Tank_Mix_Item_Data_Access itemData = new Be_Tank_Mix_Item_Data_Access(db);
        Be_Tank_Mix_Item_Data_Access.SelectionFilter iItemFilter = itemData.new SelectionFilter();
        //filter for tank mixes that haven't been synced and match this id
        itemFilter.Filters.add(dataAccess.new FilterObject(Be_Tank_Mix_Data_Access.Column.ServerId, null, Be_Tank_Mix_Data_Access.FilterType.EqualTo));
        itemFilter.Filters.add(dataAccess.new FilterObject(Be_Tank_Mix_Data_Access.Column.TankMixId, recordId, Be_Tank_Mix_Data_Access.FilterType.EqualTo));
        //load the tank mix
        Be_Tank_Mix tankMix = new Be_Tank_Mix();
        dataAccess.GetForKey(recordId, tankMix, builder);
        iItemFilter.Filters.add(itemData.new FilterObject(Be_Tank_Mix_Item_Data_Access.Column.TankMixId, recordId, Be_Tank_Mix_Item_Data_Access.FilterType.EqualTo));
        List<Be_Tank_Mix_Item> items = new ArrayList<>();
        // Collects every item row whose TankMixId equals recordId into items.
        itemData.Get(null, iItemFilter, items, builder);
        // A mix with no items yields null, so nothing is queued for it.
        if(items.size() > 0) {
            try {
                //builds JSON for sending
                JSONStringer json = buildTankMixJson(tankMix, items, encryptedUser, encryptedPassword);
                return new SyncRequest(
                        SyncRequest.Action.INSERT,
                        SyncRequest.DataType.TANK_MIX,
                        json,
                        tankMix.TankMixId);
            }
            catch (JSONException ex){
                FileLogger.logException(ex);
                return null;
            }

        }
        return null;
    }

    /**
     * Produces {"q":{a..g},"usr":..,"pwd":..}. In q, a through f carry the mix id, the
     * description, a constant 0, CalModeGallon, the fixed string "#000000" and "metric" or
     * "standard" from Settings2. q.g is an array with one object per item.
     */
    private static JSONStringer buildTankMixJson(Be_Tank_Mix mix, List<Be_Tank_Mix_Item> items, String cUser, String cPassword) throws JSONException {
        JSONStringer output = new JSONStringer();
        output = output
                .object()
                    .key("q").object()
                        .key("a").value(mix.TankMixId)
                        .key("b").value(mix.TankMixDescription)
                        .key("c").value(0)
                        .key("d").value(mix.CalModeGallon)
                        .key("e").value("#000000")
                        .key("f").value((Settings2.mapDisplayMetricMeasure ? "metric" : "standard"))
                        .key("g").array();

        // Each item object uses the short keys a through f for chemical id, chemical name, unit
        // abbreviation, per-unit abbreviation, per-units value and total volume used, in the order
        // the query returned the items.
        for(Be_Tank_Mix_Item item: items) {
            output = output.object()
                    .key("a").value(item.ChemicalId)
                    .key("b").value(item.ChemicalName)
                    .key("c").value(item.UnitAbbr)
                    .key("d").value(item.UnitPerAbbr)
                    .key("e").value(item.PerUnits)
                    .key("f").value(item.TotalVolumnUsed)
                    .endObject();
        }

        // endArray closes g and endObject closes q, so usr and pwd sit at the top level beside q.
        // The last endObject closes the root; calls out of this order make JSONStringer throw
        // JSONException.
        output = output.endArray().endObject()
                    .key("usr").value(cUser)
                    .key("pwd").value(cPassword)
                .endObject();

        return output;
    }

    /**
     * Returns false only when reading or updating the local mix throws. Every other reply is
     * reported as handled, so the uploader removes the request.
     */
    public static boolean handleTankMixResult(SyncRequest item, String result, ValnoToSync2 pushClient) {
        SyncResult resultObject = ValnoToSync2.parseResponse(result.trim());

        if (resultObject != null && resultObject.isResult()){
            SQLiteDatabase db = null;
            StringBuilder builder = new StringBuilder();
            BaseDatabase database = ValnoToDatabase.getInstance(pushClient.getAppContext().activity);
            try {
                db = database.getWritableDatabase();
                db.beginTransaction();
                Be_Tank_Mix_Data_Access dataAccess = new Be_Tank_Mix_Data_Access(db);
                Be_Tank_Mix tankMix = new Be_Tank_Mix();
                // The request's project id serves as the mix key. getNewId is whatever
                // parseResponse read from the reply's id field, and it is left unset when that
                // field is missing or not an integer.
                dataAccess.GetForKey(item.getProjectId(), tankMix, new StringBuilder());
                tankMix.ServerId = resultObject.getNewId();
                dataAccess.Update(tankMix, builder);
                if (db != null) db.setTransactionSuccessful();
            }
            catch (Exception e){
                FileLogger.logException(e);
                pushClient.handled = true;
                return false;
            }
            finally {
                if (db != null){
                    db.endTransaction();
                    database.isPendingWrite();
                }
            }

            pushClient.handled = true;
            return true;
        }
        else if (resultObject != null) {
            FileLogger.writeLog(
                    "E",
                    "SprayRawSync",
                    "Unable to handle SprayRaw insert. Result: " + result.trim() +
                            " ResultObject: " + resultObject.toString());
            if (resultObject.getError() != null){
                SyncEngine.onSyncError(resultObject.getError());
            }
        }

        pushClient.handled = true;
        return true;
    }
}
