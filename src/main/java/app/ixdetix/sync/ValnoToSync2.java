/*
 * Runs a background upload queue for sync requests. A check timer, first firing 19 s after
 * construction and then every 60 s, reads pending records through
 * ValnoToSync.collectPendingRequests and adds them to pendingItems via enqueue, which merges
 * duplicates. An upload timer, starting at 49 s and ticking every 500 ms, launches an UploadTask.
 * That task posts the head of the queue to a URL built from the request's action and type, then
 * passes a 200 reply to the handler for that data type, which applies it locally. The idle flag
 * marks an upload in progress, so a task that finds it false does not upload. parseResponse
 * decodes the server's semicolon-separated key=value replies and records any error in Realm.
 */
package app.ixdetix.sync;

import app.database2.RealmManager;
import app.database2.ValnoToDatabase;
import app.telvonex.SyncEngine;
import app.forms.sync.SyncRequest;
import app.forms.sync.SyncResult;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.dorlero.MapItFast.BusinessObjects.SyncEngine.SyncErrors;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ValnoToSync2 {

    /**
     * Static, so each new instance replaces the token for the whole process; getSessionToken and
     * the check task read it.
     */
    private static String sessionToken;
    /**
     * Set to true by result handlers such as handleSprayRaw through the instance passed to them;
     * UploadTask keeps its own local variable of the same name.
     */
    public boolean handled;
    public boolean active;
    /**
     * Each Timer owns one background thread, so check runs never run alongside each other, and
     * upload ticks only start AsyncTasks.
     */
    private final Timer checkTimer = new Timer();
    private final Timer uploadTimer = new Timer();
    /**
     * Each run starts a new UploadTask on SyncEngine.EXECUTOR; the task returns at once unless it
     * finds the queue non-empty and idle true.
     */
    private TimerTask uploadTask = new TimerTask() {
        public void run() {
            new UploadTask().executeOnExecutor(SyncEngine.EXECUTOR);
        }
    };

    /**
     * True when no upload is in progress. UploadTask sets it to false while posting and back to
     * true on every exit of that path; the stall check also resets it.
     */
    private boolean idle = true;
    /**
     * lastItem and lastItemTime let UploadTask hold back a request that was just sent: the same
     * object at the head again within 60 s is rotated to the back instead.
     */
    private SyncRequest lastItem = null;
    private Long lastItemTime = System.currentTimeMillis();
    /**
     * Time of the last upload attempt; the stall check measures against it.
     */
    private long lastSyncTime = System.currentTimeMillis();

    private boolean enabled;
    private SyncEngine appContext;
    private String username;
    private String password;

    /**
     * A CopyOnWriteArrayList, so the check timer thread and upload tasks can iterate and change it
     * without ConcurrentModificationException. Index 0 is the next request to send.
     */
    public List<SyncRequest> pendingItems;


    /**
     * Cleared while the check task reads the database; a run that finds it false counts as a wait.
     */
    private boolean ready = true;
    /**
     * Only the first HTTP 400 seen by an instance is logged with its request and response body.
     */
    private boolean badRequestSeen;

    /**
     * Counts skipped check runs. Once it reaches 30, the check proceeds even when not ready or
     * when the queue is large. At one run per 60 s, that is about 30 minutes.
     */
    private int waitCount = 0;
    private TimerTask checkTask = new TimerTask() {
        public void run() {
        if(Settings2.backgroundSyncEnabled && enabled) {
            // Example: with 1,200 items queued, runs 1 to 30 only raise waitCount, and run 31
            // proceeds and resets it to 0.
            if((!ready || pendingItems.size() > 1000) && waitCount < 30){
                waitCount++;
                return;
            }
            waitCount = 0;

            if(username == null || password == null) return;
            // When the engine is logged out, the queue is emptied so queued requests are dropped
            // rather than sent.
            if(!SyncEngine.isLoggedIn()){
                if(!pendingItems.isEmpty()) pendingItems.clear();
                return;
            }

            ready = false;

            SQLiteDatabase db = null;
            StringBuilder builder = new StringBuilder();
            ValnoToDatabase database = ValnoToDatabase.getInstance(appContext.activity);

            try {
                db = database.getReadableDatabase();
                // The reads done by collectPendingRequests run in one transaction. ready is
                // restored in finally, so a failed run does not make later runs wait.
                db.beginTransaction();

                List<SyncRequest> items = ValnoToSync.collectPendingRequests(db, builder, username, password, sessionToken);

                for (SyncRequest item : items) {
                    Log.e("SO Count", Integer.toString(pendingItems.size()) + "size of the list to be uploaded");
                    enqueue(item);
                }

                if (items.size() > 0){
                    FileLogger.logInfo("Checking ValnoTo Sync... " + items.size() + " objects.");
                }

                if (db != null) db.setTransactionSuccessful();
            }
            catch (OutOfMemoryError e){
                FileLogger.logError(e);
            }
            catch (Exception e){
                FileLogger.logException(e);
            }
            finally {
                if (db != null){
                    db.endTransaction();
                    database.isPendingWrite();
                }
                ready = true;
            }
        }
        }
    };

    /**
     * Scheduling starts in the constructor, so a new instance begins checking and uploading on its
     * own; destroy stops its two timer threads.
     */
    public ValnoToSync2(SyncEngine context, String token, String user, String pwd){
        FileLogger.logInfo("ValnoTo Sync Service Constructed");
        appContext = context;
        username = user;
        password = pwd;
        sessionToken = token;

        pendingItems = new CopyOnWriteArrayList<>();
        badRequestSeen = false;

        // First check after 19 s, then repeated with a 60 s delay between runs.
        checkTimer.schedule(checkTask, new Date(System.currentTimeMillis() + 19000), 60000);
        // Uploads start 30 s after the first check, then tick every 500 ms.
        uploadTimer.schedule(uploadTask, new Date(System.currentTimeMillis() + 49000), 500);
        enabled = true;
    }

    /**
     * Returns null only for null input. Example: RESULT=true;id=42;ERROR= yields result true, new
     * id 42 and an empty error, which is not stored in Realm. Fields without '=' are ignored. A
     * bad id or area value is skipped, but a non-numeric dt or ts throws NumberFormatException out
     * of this method.
     */
    public static SyncResult parseResponse(String response){
        SyncResult result = new SyncResult();

        if (response == null){
            return null;
        }

        String[] fields = response.split(";");
        for (String field : fields) {
            String[] keyval = field.split("=", 2);
            if (keyval.length > 1){

                // Quotes are stripped only when the value ends with one or the key starts with
                // one, and then every quote in that part is removed. For "RESULT"="true", both
                // parts lose their quotes.
                if(keyval[1].endsWith("\"")){ keyval[1] = keyval[1].replace("\"", ""); }
                if(keyval[0].startsWith("\"")){ keyval[0] = keyval[0].replace("\"", ""); }

                if (keyval[0].equals("ERROR")) { result.setError(keyval[1]); }
                else if (keyval[0].equals("CREATOR")) { result.reportStatus(keyval[1].trim()); }
                else if (keyval[0].equals("RESULT")) { result.setResult(Boolean.parseBoolean(keyval[1].trim())); }
                else if (keyval[0].equals("dt") || keyval[0].equals("ts")){
                    // dt and ts are read as epoch milliseconds.
                    long timestamp = Long.parseLong(keyval[1].trim());
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(timestamp);
                    result.setTimestamp(c);
                }
                else if (keyval[0].equals("syncver")){ result.setDetails(keyval[1]); }
                else if (keyval[0].equals("id")){
                    try { result.setNewId(Integer.parseInt(keyval[1].trim())); }
                    catch (NumberFormatException ex){}
                }
                else if (keyval[0].equals("area")){
                    try { result.reportProgress(Double.parseDouble(keyval[1].trim())); }
                    catch (NumberFormatException ex){}
                }
                else if (keyval[0].equals("extradata")){ result.setMessage(keyval[1]); }
            }
        }

        // Each non-blank error is recorded per current project. On first sight it gets a new
        // SyncErrors row; after that only its last-happened time is refreshed, so repeated errors
        // add no rows.
        if (result.getError() != null && !result.getError().trim().equals("")){
            try {
                Realm localRealm = Realm.getInstance(RealmManager.getInstance(MapItFastMobile.getContext()).getRealmConfiguration());
                try {
                    localRealm.beginTransaction();

                    RealmResults<SyncErrors> results = localRealm.where(SyncErrors.class)
                            .equalTo("ProjectId", ((MapItFastMobile) MapItFastMobile.getContext()).getCurrentProjectId())
                            .equalTo("Error", result.getError())
                            .findAll();

                    if (results.size() == 0) {
                        SyncErrors error = localRealm.createObject(SyncErrors.class);
                        error.setError(result.getError());
                        error.setProjectId(((MapItFastMobile) MapItFastMobile.getContext()).getCurrentProjectId());
                        error.setLastHappened(new Date(System.currentTimeMillis()));
                    } else {
                        SyncErrors error = results.get(0);
                        error.setLastHappened(new Date(System.currentTimeMillis()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a failure the transaction is cancelled here, so the commit in finally
                    // finds no open transaction.
                    if (localRealm.isInTransaction()) localRealm.cancelTransaction();
                } finally {
                    if (localRealm.isInTransaction()) localRealm.commitTransaction();
                }
            } catch (Exception | Error e){}
        }

        return result;
    }

    public static String getSessionToken(){
        return sessionToken;
    }


    /**
     * Cancels both timers and tasks. A cancelled Timer cannot be scheduled again, so a stopped
     * instance cannot be restarted and a new one must be built.
     */
    public void destroy(){
        FileLogger.logInfo("Destroying ValnoTo Sync");
        checkTimer.cancel();
        checkTask.cancel();
        checkTask = null;
        uploadTimer.cancel();
        uploadTask.cancel();
        uploadTask = null;
    }

    /**
     * pause and resume both empty the queue; after resume the next check run refills it.
     */
    public void pause(){
        pendingItems.clear();
        enabled = false;
    }

    public void resume(){
        pendingItems.clear();
        enabled = true;
    }

    public SyncEngine getAppContext(){
        return appContext;
    }


    /**
     * A match needs equal action, equal type and equal non-null project ids. The first match takes
     * the new JSON and keeps its queue position and retryCount; otherwise the request is appended.
     * A request with a null project id is therefore always appended.
     */
    public void enqueue(SyncRequest item){
        boolean merged = false;
        for (SyncRequest queued : pendingItems){
            if( queued != null &&
                    queued.getAction() == item.getAction() &&
                    queued.getType() == item.getType() &&
                    item.getProjectId() != null &&
                    queued.getProjectId()  != null &&
                    queued.getProjectId().equals(item.getProjectId())
            ) {
                // merge with existing
                queued.setJson(item.getJson());
                merged = true;
                break;
            }
        }

        if (!merged) pendingItems.add(item);
    }


    public void updateCredentials(String user, String pwd){
        username = user;
        password = pwd;
    }


    /**
     * One upload attempt per run: it takes the head of pendingItems, posts it, and then removes
     * it, rotates it or leaves it according to the outcome.
     */
    private class UploadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            boolean pause = false;
            if(!Settings2.backgroundSyncEnabled) return null;
            // Only a task that finds the queue non-empty and idle true uploads; any other task
            // goes to the stall check below.
            if (!pendingItems.isEmpty() && idle){
                idle = false;

                lastSyncTime = System.currentTimeMillis();

                if (!enabled){
                    idle = true;
                    return null;
                }

                SyncRequest item = pendingItems.get(0);

                // A request is dropped without sending once its retryCount exceeds 5, that is
                // after six failed handlings of 200 replies.
                if (item.retryCount > 5){
                    pendingItems.remove(item);
                    idle = true;
                    return null;
                }
                else if (lastItem == item && System.currentTimeMillis() - lastItemTime < 60000){
                    pendingItems.remove(0);
                    pendingItems.add(item);
                    idle = true;
                    return null;
                }

                lastItemTime = System.currentTimeMillis();
                lastItem = item;
                DefaultHttpClient client;
                HttpPost post;
                // The URL ends with the action's formattedString followed by the type's
                // formattedString, and Settings2.serverUrl receives the full string.
                if(Settings2.syncUseHttps){
                    post = new HttpPost(Settings2.serverUrl("https://api.fieldsync.example/DataSync/ValnoToData.svc/" +
                        item.getAction().formattedString +
                                item.getType().formattedString));
                }
                else {
                     post = new HttpPost(Settings2.serverUrl("http://api.fieldsync.example/DataSync/ValnoToData.svc/" +
                             item.getAction().formattedString +
                            item.getType().formattedString));
                }
                    post.setHeader("Accept", "application/json");
                    post.setHeader("Content-type", "application/json");

                StringEntity entity = null;
                try {
                    // The request body is the JSON text encoded as UTF-8.
                    entity = new StringEntity(item.getJson().toString(), "UTF-8");
                } catch (java.nio.charset.UnsupportedCharsetException e) {
                    e.printStackTrace();
                }
                if (entity != null) post.setEntity(entity);

                boolean handled = false;
                InputStream instream = null;
                try {
                    instream = entity.getContent();
                    FileUtils.readStream(instream);
                    instream.close();
                    instream = null;
                } catch (Exception e) {

                }

                HttpResponse postResponse;
                client = new DefaultHttpClient();

                try {
                    FileLogger.writeLog("D", "ValnoTo", "Sync: " +
                            item.getAction().formattedString +
                            item.getType().formattedString +
                            " -- id:" + item.getProjectId());
                    postResponse = client.execute(post);

                    // Only a 200 reply reaches a type handler. The request is removed first, and
                    // it is re-appended with retryCount raised by one when the handler returns
                    // false.
                    if (postResponse.getStatusLine().getStatusCode() == 200) {
                        // handle the response
                        instream = postResponse.getEntity().getContent();
                        String result = FileUtils.readStream(instream);
                        instream.close();
                        instream = null;

                        // Each handler receives this instance or the app context so it can mark
                        // the reply handled. SPRAY_LINE and SPRAY_LINE_V2 share one handler.
                        switch (item.getType()) {
                            case APPLICATION:
                                handled = ValnoToSync.handleApplicationInsertResult(
                                        item.getLastId(),
                                        item.getProjectId(),
                                        result,
                                        ValnoToSync2.this
                                );
                                break;
                            case TANK_MIX:
                                handled = TankMixSyncHandler.handleTankMixResult(
                                        item,
                                        result,
                                        ValnoToSync2.this
                                );
                                break;
                            case NO_SPRAY_RAW:
                                handled = NoSprayRawSync.syncNoSprayRaw(
                                        item,
                                        result,
                                        ValnoToSync2.this
                                );
                                break;
                            case SPRAY_LINE:
                            case SPRAY_LINE_V2:
                                handled = SyncJsonHelper.syncSprayLine(
                                        item.getProjectId(),
                                        item.getLastId(),
                                        item.getCurrentId(),
                                        result,
                                        ValnoToSync2.this
                                );
                                break;
                            case NO_SPRAY_LINE:
                                handled = SyncJsonHelper.syncNoSprayLine(
                                        item.getProjectId(),
                                        item.getLastId(),
                                        item.getCurrentId(),
                                        result,
                                        ValnoToSync2.this
                                );
                                break;
                            case COMMENT:
                                handled = SyncJsonHelper.syncComment(
                                        item.getProjectId(),
                                        result,
                                        ValnoToSync2.this
                                );
                                break;
                            case WEATHER_INTERVAL:
                                handled = ChemicalSyncTask.syncWeatherInterval(
                                        result,
                                        ValnoToSync2.this,
                                        item.getProjectId()
                                );
                                break;
                            case SPRAY_LOGGER_PROJECT:
                                handled = ValnoToSync.handleProjectInsertResult(
                                        item.getProjectId(),
                                        result,
                                        appContext
                                );
                                break;
                            case SPRAY_RAW:
                                handled = SprayRawSyncHandler.handleSprayRaw(
                                        item,
                                        result,
                                        ValnoToSync2.this
                                );
                                break;
                            default:
                                FileLogger.writeLog("E", "MapItFast", "Unhandled item: " + item.getAction().formattedString + " " + item.getType().formattedString);
                                handled = false;
                                break;
                        }

                        // Removes by object rather than index 0, because the list may have changed
                        // while the request was in flight.
                        pendingItems.remove(item);

                        if (!handled) {
                            FileLogger.writeLog("E", "MapItFast", "Sync item handling failed.");
                            item.retryCount++;
                            pendingItems.add(item);
                        }
                    } else if (postResponse.getStatusLine().getStatusCode() == 400) {
                        FileLogger.writeLog("I", "MapItFast", "Received error 400 on sync of this object.");

                        if (!badRequestSeen){
                            badRequestSeen = true;
                            try {
                                String content = EntityUtils.toString(postResponse.getEntity());
                                Throwable trace = new Throwable();
                                trace.setStackTrace(new StackTraceElement[]{
                                        new StackTraceElement(item.getJson().toString(), "SyncMethod", "ac.java", 112),
                                        new StackTraceElement(content, "SyncMethod", "ac.java", 265),
                                        new StackTraceElement(item.getAction().formattedString + " " + item.getType().formattedString, "SyncMethod", "df.java", 9162)
                                }); // line numbers and file names are arbitrary -- the elements just bundle up request, response and item type
                                FileLogger.logThrowable(trace);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        pendingItems.remove(0);
                        pendingItems.add(item);
                    }
                    else {
                        FileLogger.writeLog("I", "MapItFast", "Problem uploading (Response: " +
                                postResponse.getStatusLine().getStatusCode() + " - " +
                                postResponse.getStatusLine().getReasonPhrase() + ")" +
                                "  ---- not going to continue sync of this object");
                    }
                }
                catch (UnknownHostException | ConnectTimeoutException | SocketException | NoHttpResponseException | SSLException e) {
                    pause = true;
                }
                catch (OutOfMemoryError e){
                    try {
                        pendingItems.remove(0);
                        pendingItems.add(item);
                    }
                    catch (Exception ex) {}
                }
                catch (Exception e) {
                    Log.e("before the ex", "this is appearing before the common error of the sync process" + e.toString());
                    FileLogger.logException(e);
                    try {
                        pendingItems.remove(0);
                        pendingItems.add(item);
                    }
                    catch (Exception ex) {}
                }
                finally {
                    // A new client is created for each request, and its connection manager is shut
                    // down on every outcome.
                    client.getConnectionManager().shutdown();
                }

                if (pause) { idle = true; }
                else idle = true;
            }
            else if (!idle){
                long diff = System.currentTimeMillis() - lastSyncTime;

                if (diff > 2400000){ // over 40 minutes
                    // something must be wrong...  reset the upload state
                    FileLogger.writeLog("I", "MapItFast", "Synchronization frozen for over 20 minutes. Attempting restart.");
                    idle = true;
                    try {
                        // Drops the head of the queue; on an empty queue remove throws and the
                        // exception is ignored.
                        pendingItems.remove(0);
                    } catch (Exception ignored) {}
                }
            }

            return null;
        }

    }

}
