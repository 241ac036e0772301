/*
 * Applies the server's reply to a spray-raw upload. The reply is parsed with
 * ValnoToSync2.parseResponse. When RESULT is true, every item of the request is rewritten through
 * SprayRawStore with lastSeenMillis set to 1, all inside one SQLite transaction. Otherwise the
 * reply is logged and any error is passed to SyncEngine.onSyncError.
 */
package app.ixdetix.sync;

import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.forms.sync.SyncRequest;
import app.forms.sync.SyncResult;
import app.telvonex.SyncEngine;
import app.spray.ValnoToDetails;
import app.spray.SprayRawStore;

public class SprayRawSyncHandler {
    /**
     * Returns false only when the database work throws. A reply whose RESULT is not true still
     * returns true, so the upload loop removes the request instead of retrying it.
     */
    public static boolean handleSprayRaw(SyncRequest item, String result, ValnoToSync2 pushClient) {
        SyncResult resultObject = ValnoToSync2.parseResponse(result.trim());

        if (resultObject != null && resultObject.isResult()){
            SQLiteDatabase db = null;
            StringBuilder builder = new StringBuilder();
            BaseDatabase database = ValnoToDatabase.getInstance(pushClient.getAppContext().activity);
            try {
                db = database.getWritableDatabase();
                // One transaction covers all items, so a failure on any item rolls back the whole
                // batch. endTransaction in finally commits only when setTransactionSuccessful was
                // reached.
                db.beginTransaction();

                SprayRawStore dataAccess = new SprayRawStore(db);
                for (ValnoToDetails details : item.getItems()){
                    details.lastSeenMillis = 1L;
                    dataAccess.update(details, builder);
                }
                if (db != null) db.setTransactionSuccessful();
            }
            catch (Exception e){
                FileLogger.logException(e);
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
