/*
 * Handles the server reply to an upload of raw records. When the parsed result reports success,
 * every record in the request is written back through the DAO inside one transaction. When it
 * reports failure, the reply is logged and any error text goes to SyncEngine.
 */
package app.ixdetix.sync;

import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.telvonex.SyncEngine;
import app.forms.sync.SyncRequest;
import app.forms.sync.SyncResult;
import app.spray.NoSprayRawDao;
import app.spray.IxdeTixRecord;

public class NoSprayRawSync {

	/**
	 * A null parse result leaves local data untouched and reports nothing. Returns false only when
	 * storing the server's answer fails.
	 */
	public static boolean syncNoSprayRaw(SyncRequest syncRequest, String out, ValnoToSync2 pushClient) {

        // out must be non-null, since it is trimmed before parsing.
        SyncResult result = ValnoToSync2.parseResponse(out.trim());
        if (result != null && result.isResult()) {
            BaseDatabase db = ValnoToDatabase.getInstance(pushClient.getAppContext().activity);
            StringBuilder error = new StringBuilder();
            SQLiteDatabase sqlDb = null;
            try {
                sqlDb = db.getWritableDatabase();
                // All updates share one transaction, so either every record keeps its marker or,
                // after an exception, none does.
                sqlDb.beginTransaction();

                NoSprayRawDao dao = new NoSprayRawDao(sqlDb);
                for (IxdeTixRecord record : syncRequest.getSyncItems()) {
                    // mark as synced
                    record.createdMillis = 1L;
                    // Problems the DAO reports through the error builder are not checked here;
                    // only a thrown exception makes the method return false.
                    dao.update(record, error);
                }

                sqlDb.setTransactionSuccessful();
            } catch (Exception e) {
                FileLogger.logException(e);
                // The finally block still runs and ends the transaction without
                // setTransactionSuccessful, which rolls the updates back.
                return false;
            } finally {
                if (sqlDb != null) {
                    sqlDb.endTransaction();
                    db.isPendingWrite();
                }
            }
        }else if (result != null){
            FileLogger.writeLog("E", "NoSprayRawSync", "Unable to handle NoSprayRaw insert. Result: " + out.trim() + " ResultObject: " + result.toString());
            if (result.getError() != null) {
                SyncEngine.onSyncError(result.getError());
            }
        }
        // Set on every path but a failed update, including an unparseable response.
        pushClient.active = true;
        return true;
    }
}
