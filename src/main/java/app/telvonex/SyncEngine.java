/*
 * Keeps local map data (points, pictures, lines, polygons, delete requests, assets and user
 * positions) in step with a sync server over HTTP. A timer set up in the constructor starts
 * runSync on a shared four-thread executor. runSync ensures a login, refreshes metadata lists
 * hourly, and then takes one of two paths: once every two hours it pushes every local project, and
 * otherwise it pushes the current project and pulls that project's session changes and forms. Each
 * push gathers changes from the database in one transaction, posts them as a protobuf catalog, and
 * writes the returned server ids and sync versions back in a second transaction. Credentials, the
 * login flag and the per-picture send counter are static, so they are shared across instances.
 */
package app.telvonex;

import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import app.ixdetix.sync.ValnoToSync2;

import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.MapItemOverlay;
import com.dorlero.MapItFast.MapObjects.MapPolyline;
import com.dorlero.MapItFast.MapObjects.PolygonOverlay;
import com.dorlero.MapItFast.MapObjects.ProjectMarker;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Models.MapItemType;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.BitmapUtils;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.ValueConverter;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import app.talnobex.TalnoBexItem;
import app.forms.FormRecord;
import app.forms.sync.TelvoNex;
import app.forms.sync.SyncRequest;
import app.geoline.Asset;
import app.geoline.Photo;
import app.geoline.PointItem;
import app.geoline.TrackRecord;
import app.geoline.TrackRecord2;
import app.geoline.Waypoint;
import app.database.DeleteRequest;
import app.database.Project;
import app.proto.Catalog;
import app.proto.CatalogList;
import app.proto.DeleteRequestProto;
import app.proto.FormPayload;
import app.proto.Item;
import app.proto.Link;
import app.proto.PicturePayload;
import app.proto.Range;
import app.proto.RangeList;
import app.proto.Record;
import app.proto.RecordList;
import app.tracking.GeoLineTracking;
import app.tracking.GeoPolygonTracking;
import app.tracking.PictureTracking;
import app.tracking.PointTracking;
import app.tracking.TrackingRecord;

import okhttp3.CookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

/**
 * Each instance owns an OkHttp client whose cookies persist in shared preferences, a repeating
 * timer and a push client, and shutdown releases all three. Most network methods call ensureLogin
 * first and log any exception instead of throwing it, so callers see failures as null, false or an
 * error Range.
 */
public class SyncEngine {
    /**
     * These codes are also the objectType values in send results, the delete object types 1 to 4 in
     * applyProjectChanges, and TalnoBexItem.type values. pushRecord additionally uses 5 for
     * assets, which has no constant here.
     */
    public static final int TYPE_PROJECT = 0;
    public static final int TYPE_POINT = 1;
    public static final int TYPE_PICTURE = 2;
    public static final int TYPE_LINE = 3;
    public static final int TYPE_POLYGON = 4;

    /**
     * The JSON type is used only for the login body; every other request here sends or expects
     * protobuf bytes.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    public static final MediaType PROTOBUF_MEDIA_TYPE = MediaType.get("application/x-protobuf");

    /**
     * Starts at 0, so on the first runSync more than two hours appear to have passed and every
     * local project is pushed.
     */
    private long lastDataSyncTime;
    /**
     * Runs on the timer thread and only queues a SyncTask on EXECUTOR. While sync is enabled, a
     * run is queued only once more than 15 minutes have passed since setEnabled(true). While it is
     * disabled, every tick queues one.
     */
    private TimerTask syncTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (enabled) {
                // 15 * 60 * 1000 = 900000 ms. If sync was enabled at time T, ticks before T +
                // 900000 queue nothing.
                if (System.currentTimeMillis() - syncEnabledTime > 15 * 60 * 1000) {
                    new SyncTask().executeOnExecutor(EXECUTOR);
                }
            } else {
                new SyncTask().executeOnExecutor(EXECUTOR);
            }
        }
    };
    private Timer timer;

    /**
     * Loaded from preferences by loadCredentials. login sets password to null after a rejected
     * login, and from then on ensureLogin returns false whenever a relogin is needed.
     */
    private static String username;
    private static String password;

    /**
     * Set when a login attempt starts, whether or not it succeeds. needsRelogin forces a new login
     * once an hour has passed since this time.
     */
    private long lastLoginTime;

    /**
     * Maps a local picture id (parentId) to the number of outgoing batches that included the
     * picture. collectProjectChanges increments it, and checkPictureCounts acts on entries above 3
     * and removes an entry once a server id is stored. It is static and is cleared each time an
     * engine is constructed.
     */
    private static HashMap<Integer, Integer> pictureSendCounts = new HashMap<>();

    /**
     * Shared by every SyncTask. runSync's ready flag, not the pool size, is what makes overlapping
     * runs return early.
     */
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    /**
     * Requests of the four form-related types (FORMS, FORM, FORMOBJECT, FORMWITHMEDIA) go to one
     * service path and all other types go to a second one. The scheme follows
     * Settings2.syncUseHttps. The path ends with the action's formattedString followed by the
     * type's formattedString, and all four branches pass the URL through Settings2.serverUrl.
     */
    public static String buildSyncUrl(SyncRequest req) {
        boolean formsSync = req.getType() == SyncRequest.DataType.FORMS
                || req.getType() == SyncRequest.DataType.FORM
                || req.getType() == SyncRequest.DataType.FORMOBJECT
                || req.getType() == SyncRequest.DataType.FORMWITHMEDIA;
        return formsSync ? (Settings2.syncUseHttps ? Settings2.serverUrl("https://data.sync-service.example/DataSync/StriderData.svc/" + req.getAction().formattedString + req.getType().formattedString)
                    : Settings2.serverUrl("http://data.sync-service.example/DataSync/StriderData.svc/" + req.getAction().formattedString + req.getType().formattedString))
                : (Settings2.syncUseHttps ? Settings2.serverUrl("https://data.sync-service.example/DataSync/AndroidDataV2.svc/" + req.getAction().formattedString + req.getType().formattedString)
                    : Settings2.serverUrl("http://data.sync-service.example/DataSync/AndroidDataV2.svc/" + req.getAction().formattedString + req.getType().formattedString));
    }

    private OkHttpClient httpClient;
    private CookieJar cookieJar;

    /**
     * Supplies preferences, the database context, the last location and the map overlays. Many
     * methods here dereference it without a null check and rely on the surrounding catch.
     */
    public MapItFastMobile activity;
    public ValnoToSync2 pushClient;

    /**
     * Cleared while runSync is working, so timer ticks that arrive during a run return
     * immediately.
     */
    public boolean ready = true;
    private boolean enabled;

    /**
     * Sent with every login. It is filled from the Bluetooth adapter's name, and becomes "Unknown"
     * if reading the name throws, for example when the device has no adapter and the default
     * adapter is null.
     */
    private String deviceName;

    /**
     * The cookie jar and the client are built before loadCredentials, and the push client is built
     * last. While loadCredentials runs, pushClient is still null, so it skips the update, and the
     * push client instead receives the loaded username and password directly in its constructor.
     */
    public SyncEngine(MapItFastMobile mif) {
        FileLogger.logInfo("Sync engine instance created at " + org.joda.time.DateTime.now().toString());
        // Clearing the static counters means a new engine starts counting picture resends from
        // zero.
        pictureSendCounts.clear();
        activity = mif;
        enabled = false;
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(activity));
        // Five-minute read and write timeouts leave room for large batches of pictures. The
        // connect timeout keeps OkHttp's default.
        httpClient = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build();
        HashMap<String,String> loginCookies = new HashMap<>();
        loadCredentials();

        try {
            BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
            deviceName = bta.getName();
        } catch (Exception ex) {
            ex.printStackTrace();
            deviceName = "Unknown";
        }

        timer = new Timer();
        // Timer.schedule with a period uses fixed delay: the first tick comes after 15000 ms and
        // each later tick about 30000 ms after the previous one.
        timer.schedule(syncTimerTask, 15000, 30000);

        pushClient = new ValnoToSync2(this, "6C5CB4CB52D9E87FBD2DD55A2CF16459D87DB36429C8A9F4E987D3ABD67DABA4",username,password);
    }

    /**
     * Either value may be null if it was never stored. The values are also passed to the push
     * client once that client exists.
     */
    public void loadCredentials() {
        // load previously used username and password
        SharedPreferences prefs = activity.getPrefs();
        username = prefs.getString("clUsr", null);
        password = prefs.getString("clPwd", null);
        if (pushClient != null) pushClient.updateCredentials(username,password);
    }

    /**
     * The time is recorded only when sync is enabled. The timer task measures its 15-minute wait
     * from this time.
     */
    public void setEnabled(boolean enable) {
        enabled = enable;
        if (enabled) {
            syncEnabledTime = System.currentTimeMillis();
        }
    }

    private long syncEnabledTime;

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * After this runs the instance cannot sync again: the timer and task are gone and nothing here
     * recreates them. runSync also returns early because httpClient is null.
     */
    public void shutdown() {
        if (syncTimerTask != null) {
            syncTimerTask.cancel();
            syncTimerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (pushClient != null) {
            pushClient.destroy();
            pushClient = null;
        }
        httpClient = null;
        cookieJar = null;
    }

    /**
     * The message is trimmed and lowercased before the comparison, so " Login Failed " also clears
     * the login flag. Every message is written to the log.
     */
    @Deprecated
    public static void onSyncError(String errorMessage) {
        if (errorMessage.toLowerCase().trim().equals("login failed")) {
            loggedIn = false;
        }
        FileLogger.writeLog("E","", "Sync Error: " + errorMessage);
    }

    /**
     * Set true by a successful login and cleared by onSyncError. isLoggedIn reports it.
     */
    private static boolean loggedIn = false;
    /**
     * Gates fetchMetaLists so it runs at most once an hour, measured from the start of the
     * previous fetch.
     */
    private long lastMetaSyncTime;
    private long lastFullSyncTime;
    private long lastSessionTime;

    /**
     * Moves runSync off the timer thread onto EXECUTOR. The task returns nothing and has no UI
     * callbacks.
     */
    private class SyncTask extends AsyncTask<Void, Void, Void> {
        // runs on background thread
        @Override
        protected Void doInBackground(Void... params) {
            runSync();
            return null;
        }
    }

    /**
     * attempts to login
     *
     * on success, returns the token sent by the server
     * on error, returns null
     */
    public String login(String username, String password, boolean sendAsPost) {
        String result = null;
        SharedPreferences.Editor ed;
        try {
            // Set before the request, so a failed attempt also restarts the one-hour forced
            // relogin window in needsRelogin.
            lastLoginTime = System.currentTimeMillis();
            String os = "Android" + Build.VERSION.SDK_INT;
            String model = Build.MANUFACTURER + " Model " + Build.MODEL;
            Location lastLocation = activity.getLastLocation();
            // Without a last location, latitude, longitude and elevation are all sent as 0. With a
            // location that has no altitude, only the elevation stays 0.
            double alt = 0.0D;
            double lat = lastLocation == null ? 0.0D : lastLocation.getLatitude();
            double lon = lastLocation == null ? 0.0D : lastLocation.getLongitude();
            if (lastLocation != null) {
                if (lastLocation.hasAltitude()) {
                    alt = lastLocation.getAltitude();
                }
            }

            RequestBody body = RequestBody.create(new JSONObject()
                    .put("Username", username)
                    .put("Password", password)
                    .put("OperatingSystemVersion", os)
                    .put("InstallId", com.dorlero.MapItFast.Tools.InstallationId.getInstallationId(activity))
                    .put("Model", model)
                    .put("LastLatitude", lat)
                    .put("LastLongitude", lon)
                    .put("LastElevation", alt)
                    .put("DeviceName", deviceName)
                    .put("MIFVersion", "307 6.5.9 Build 10.29.2021a")
                    .toString(), JSON_MEDIA_TYPE);

            if (cookieJar == null) {
                cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(activity));
            }
            Request.Builder builder = new Request.Builder().url(Settings2.serverUrl("https://api.sync-service.example/api/Login"));
            // ensureLogin passes false, so its automatic logins use PUT.
            if (sendAsPost) {
                builder.post(body);
            } else {
                builder.put(body);
            }
            Request request = builder.build();

            OkHttpClient client = httpClient;
            Response response = client.newCall(request).execute();
            // The body is read as text and every double quote is removed, so a JSON string reply
            // "abc" becomes abc before the prefix checks.
            String token = response.body().string();
            token = token.replace("\"", "");
            ed = activity.getPrefs().edit();
            // On success the token is returned and any stored "clBad" rejection mark is removed
            // from preferences.
            if (token.startsWith("N4n49f00)999AgT3.14159")) {
                SyncEngine.loggedIn = true;
                result = token;
                ed.remove("clBad");
            } else if (token.contains("login_fail")) {
                String tokenResult = "LF";
                if (token.startsWith("login_failed_license:")) {
                    tokenResult = activity.getString(R.string.login_failed_different_device);
                    tokenResult += token.replace("login_failed_license:", "");
                }
                ed.putString("clBad", tokenResult);
                SyncEngine.password = null;
                ed.putString("clPwd", null);
                ed.putString("clLvl", null);
                if (pushClient != null) pushClient.updateCredentials(null,null);
                FileLogger.logInfo(token);
            }
            // Reached on every parsed reply. When the reply neither starts with the prefix nor
            // contains "login_fail", the editor holds no changes and the result stays null.
            ed.apply();
        } catch (ConnectException | UnknownHostException | SocketTimeoutException | SSLException e) {
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
        return result;
    }

    /**
     * wrapper for login without inspecting the result
     */
    public boolean ensureLogin() {
        if (needsRelogin()) {
            if (password == null) return false;
            String result = login(com.dorlero.MapItFast.Tools.UrlEncoder.encode(username), password, false);
            if (result == null) return false;
        }
        return true;
    }

    /**
     * Forces a relogin once more than 3600000 ms (one hour) have passed since the last attempt.
     * Within that hour it probes the Login endpoint with GET, and any status other than 200 means
     * a relogin is needed. Any exception also answers true, so ensureLogin then attempts a login.
     */
    private boolean needsRelogin() {
        try {
            if (System.currentTimeMillis() - lastLoginTime > 1000 * 60 * 60) {
                return true;                                    // one hour, time to login again regardless
            }
            Request request = new Request.Builder()
                    .url(Settings2.serverUrl("https://api.sync-service.example/api/Login"))
                    .get().build();
            OkHttpClient client = httpClient;
            Response response = client.newCall(request).execute();
            boolean relogin = response.code() != 200;
            response.close();
            return relogin;
        } catch (UnknownHostException | SocketTimeoutException | SSLException | ConnectException e) {
            return true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            return true;
        }
    }

    /**
     * AsyncTask.execute(Runnable) uses AsyncTask's default serial executor, not EXECUTOR, so
     * location uploads queue behind one another and not behind sync runs.
     */
    public void sendLocationAsync(final Location location, int projectId) {
        AsyncTask.execute(() -> sendLocation(location,projectId));
    }

    /**
     * A null location is ignored, and nothing is sent when a login cannot be ensured. Elevation
     * comes from getAltitude, which returns 0 for a fix without altitude. The reply is closed
     * unread, and failures are only logged.
     */
    private void sendLocation(final Location location, int projectId) {
        try {
            if (location != null) {
                if (ensureLogin()) {
                    Link link = Link.newBuilder()
                            .setLongitude(ValueConverter.wrapDouble(location.getLongitude()))
                            .setLatitude(ValueConverter.wrapDouble(location.getLatitude()))
                            .setElevation(ValueConverter.wrapDouble(location.getAltitude()))
                            .setProjectId(projectId)
                            .setItemTime(ValueConverter.wrapLong(location.getTime()))
                            .build();

                    Request request = new Request.Builder()
                            .url(Settings2.serverUrl("https://api.sync-service.example/api/UserLocation"))
                            .addHeader("Content-Type","application/x-protobuf")
                            .post(RequestBody.create(link.toByteArray(),PROTOBUF_MEDIA_TYPE))
                            .build();
                    httpClient.newCall(request).execute().close();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * A failed or partial fetch returns without merging. mergeAssets removes every local asset
     * missing from the fetched list, so an empty list clears them all.
     */
    private void syncAssets() {
        List<Asset> assets = new ArrayList<>();

        try {
            Request request = new Request.Builder()
                    .url(Settings2.serverUrl("https://api.sync-service.example/api/Assets"))
                    .addHeader("Content-Type","application/x-protobuf")
                    .get().build();
            // The whole reply body is parsed as a protobuf RecordList. Any exception here,
            // including a failed request or a body that cannot be parsed, returns before the
            // merge, so the local assets stay untouched.
            RecordList items = RecordList.parseFrom(httpClient.newCall(request).execute().body().bytes());
            for (Record item : items.getItems()) {
                assets.add(Asset.fromProto(item));
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
            return;
        }

        MapItFastDatabase db = MapItFastDatabase.getDatabase(activity);
        // The deletions and the insert run in one transaction, so a failure inside mergeAssets is
        // caught there and leaves the merge partly applied within that transaction.
        db.runInTransaction(() -> mergeAssets(db, assets));

        // The map receives the fetched list. mergeAssets has already copied each matching local
        // asset's showing flag onto it.
        activity.showAssetPositions(assets);
    }

    /**
     * Set at the start, so a fetch that fails partway still waits a full hour before runSync tries
     * again. The icon step refreshes the map overlays only when syncIcons reports true. Forms are
     * downloaded only when collectStaleFormIds returns a non-empty list.
     */
    public void fetchMetaLists() {
        FileLogger.logInfo("Starting get of meta lists at " + org.joda.time.DateTime.now().toString());
        lastMetaSyncTime = System.currentTimeMillis();

        if (TelvoNex.syncIcons(this)) {
            activity.refreshMapOverlays();
        }
        TelvoNex.syncDataDictionaries(this);
        TelvoNex.syncLayers(this);
        TelvoNex.syncSelfPermission(this);
        TelvoNex.syncGroupPermissions(this);
        TelvoNex.syncProjectPermissions(this);

        TelvoNex.syncLatestVersion(this);
        TelvoNex.syncFormPermissions(this);

        List<Integer> formIds = TelvoNex.collectStaleFormIds(this);

        if (formIds != null && formIds.size() > 0) {
            TelvoNex.downloadForms(formIds, this);
        }
        FileLogger.logInfo("Finished get of meta lists at " + org.joda.time.DateTime.now().toString());
    }

    private void updateLastFullSyncTime() {
        lastFullSyncTime = System.currentTimeMillis();
    }

    private void touchSessionTime(int localProjectId, MapItFastMobile mobile) {
        lastSessionTime = System.currentTimeMillis();
    }

    /**
     * Returns at once when background sync is off, when a run is still marked as in progress, or
     * after shutdown. Once ready is cleared, both exits (the failed-login return and the end of
     * the method) set it back. Exceptions are caught inside, so the final line always runs.
     */
    private void runSync() {
        if (!Settings2.backgroundSyncEnabled) {
            return;
        }
        if (!ready)
            return;
        if (httpClient == null)
            return;
        ready = false;
        try {
            if (!ensureLogin()) {
                ready = true;
                return;
            }

            if (activity != null) {
                // 1000 * 60 * 60 * 2 = 7200000 ms, so lastFullSyncTime is refreshed at most once
                // every two hours.
                if (System.currentTimeMillis() - lastFullSyncTime >= 1000 * 60 * 60 * 2) {       // 2 hours
                    updateLastFullSyncTime();
                }
            }

            boolean doAll = false;
            if (activity != null) {
                // Example: after a run that pushed all projects at time T, runs before T + 7200000
                // take the current-project branch, and the first run after that pushes everything
                // again.
                if (System.currentTimeMillis() - lastDataSyncTime > 1000 * 60 * 60 * 2) {                    // 2 hours
                    lastDataSyncTime = System.currentTimeMillis();
                    doAll = true;
                }
            }

            if (activity != null) {
                // 3600000 ms, so metadata lists are refreshed at most hourly.
                if (System.currentTimeMillis() - lastMetaSyncTime > 1000 * 60 * 60) {
                    fetchMetaLists();
                }
            }

            List<Integer> projectIds;
            // Pushes every local project and syncs its forms. This branch does no picture check,
            // no session pull and no asset fetch.
            if (doAll) {
                List<Integer> projectIdList = new ArrayList<>();
                MapItFastDatabase db = MapItFastDatabase.getDatabase(activity.getApplicationContext());
                db.runInTransaction(() -> collectProjectIds(projectIdList,db));
                projectIds = projectIdList;
                for (Integer projectId : projectIds) {
                    SyncEngine.syncProject(projectId, SyncEngine.this);
                    TelvoNexManager.syncFormsForProject(projectId, SyncEngine.this);
                }
            } else {
                // The picture check runs before the push, so ids returned for pictures sent many
                // times are stored before collectProjectChanges counts them again. Session data
                // and forms are pulled only when the current project already has a server id above
                // 0, and assets only when Settings2.showCompass is set.
                checkPictureCounts(SyncEngine.this);
                SyncEngine.syncProject(activity.currentProject.localProjectId,SyncEngine.this);
                if (activity.currentProject.projectId != null && activity.currentProject.projectId > 0) {
                    pullSession(activity.currentProject.localProjectId);
                    TelvoNexManager.pullFormSession(activity.currentProject.localProjectId, SyncEngine.this);
                    TelvoNexManager.pullForms(SyncEngine.this);
                    TelvoNexManager.syncFormsForProject(activity.currentProject.localProjectId,SyncEngine.this);
                }
                if (Settings2.showCompass) syncAssets();
            }

            if (activity != null) {
                // touchSessionTime is called at most once an hour.
                if (System.currentTimeMillis() - lastSessionTime > 1000 * 60 * 60) {
                    touchSessionTime(activity.currentProject.localProjectId, activity);
                }
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
        ready = true;
    }

    /**
     * If the lookup throws, the error is logged and the list stays as it was, so runSync's loop
     * runs over no projects.
     */
    private static void collectProjectIds(List<Integer> ids, MapItFastDatabase db) {
        try {
            ids.addAll(db.getProjectDao().getAllLocalIds());
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
    }

    /**
     * Five empty lists are handed to DatabaseUpdateTask, which runs inside a transaction. A
     * catalog is built and sent only when the project exists and at least one list is non-empty.
     * The description, folder id and server id are set only when present. sendProject's results
     * are not used here.
     */
    public static void syncProject(Integer localProjectId, SyncEngine engine) {
        List<Waypoint> points = new ArrayList<>();
        List<Photo> pictures = new ArrayList<>();
        List<TrackRecord> lines = new ArrayList<>();
        List<TrackRecord2> polygons = new ArrayList<>();
        List<DeleteRequest> deletes = new ArrayList<>();

        Project project = null;
        MapItFastDatabase db = MapItFastDatabase.getDatabase(engine.activity);

        try {
            project = db.getProjectDao().get(localProjectId);
            if (project != null) {
                db.runInTransaction(new DatabaseUpdateTask(points,db,localProjectId,engine,lines,polygons,pictures,deletes));
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }

        // For example, a project with no changed items but one pending delete request is still
        // sent.
        if (project != null && (points.size() > 0 || pictures.size() > 0 || lines.size() > 0 || polygons.size() > 0 || deletes.size() > 0)) {
            List<app.proto.SyncTask> absPoints = Waypoint.toProtoList(points);
            List<PicturePayload> absPictures = Photo.toProtoList(pictures);
            List<Item> absLines = TrackRecord.toProtoList(lines);
            List<FormPayload> absPolygons = TrackRecord2.toProtoList(polygons);
            List<DeleteRequestProto> absDeleteRequests = DeleteRequest.toProtos(deletes);

            Catalog.Builder builder = Catalog
                    .newBuilder()
                    .setLocalProjectId(project.localProjectId)
                    .setTitle(project.title)
                    .addAllPoints(absPoints)
                    .addAllLines(absLines)
                    .addAllPolygons(absPolygons)
                    .addAllPictures(absPictures)
                    .addAllDeleteRequests(absDeleteRequests);

            if (project.description != null) {
                builder.setDescription(project.description);
            }
            if (project.projectFolderId != null) {
                builder.setProjectFolderId(project.projectFolderId);
            }
            // A null or zero server id is left out, so a project that has not received a server id
            // yet is sent without one.
            if (project.projectId != null && project.projectId > 0) {
                builder.setProjectId(project.projectId);
            }
            // The install id is always set and identifies this device in the catalog.
            builder.setInstallId(com.dorlero.MapItFast.Tools.InstallationId.getInstallationId(engine.activity));
            sendProject(builder.build(), engine);
        }
    }

    // asks the server for the ids of pictures that were sent often without getting a server id
    private static void checkPictureCounts(SyncEngine engine) {
        List<Photo> picturesToCheck = new ArrayList<>();
        MapItFastDatabase db = MapItFastDatabase.getDatabase(engine.activity);
        try {
            for (Map.Entry<Integer, Integer> pic : pictureSendCounts.entrySet()) {
                // Only counts above 3 qualify, that is, pictures included in four or more batches.
                if (pic.getValue() > 3) {
                    // this picture has been sent more than 3 times
                    Photo photo = db.getPictureDao().get(pic.getKey());
                    if (photo != null) {
                        // Only pictures that still have no server id (sortOrder null or 0) are
                        // checked. Their image bytes are cleared before serialization, so the
                        // request carries picture details without image data.
                        if (photo.sortOrder == null || photo.sortOrder == 0) {
                            photo.imageData = null;
                            picturesToCheck.add(photo);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }

        if (picturesToCheck.size() > 0) {
            try {
                List<PicturePayload> absImages = Photo.toProtoList(picturesToCheck);
                Catalog abs = Catalog
                        .newBuilder()
                        .addAllPictures(absImages)
                        .build();
                Request request = new Request.Builder()
                        .url(Settings2.serverUrl("https://api.sync-service.example/api/PictureCheck"))
                        .addHeader("Content-Type","application/x-protobuf")
                        .post(RequestBody.create(abs.toByteArray(),PROTOBUF_MEDIA_TYPE))
                        .build();
                Response response = engine.getHttpClient().newCall(request).execute();
                // On a failed status the counters are left as they are and the check repeats on
                // the next run.
                if (response.isSuccessful()) {
                    RangeList items = RangeList.parseFrom(response.body().bytes());
                    for (Range item : items.getItems()) {
                        // A reply item counts only with a non-zero serverId and a localId
                        // present. localId is the local picture id (the map key) and serverId is
                        // its server id; the counter is removed once the id is stored.
                        if (item.hasServerId() && item.getServerId() != 0 && item.hasLocalId()) {
                            db.getPictureDao().moveItem(item.getLocalId(), item.getServerId());
                            pictureSendCounts.remove(Integer.valueOf(item.getLocalId()));
                        }
                    }
                }
                response.close();
            } catch (Exception ex) {
                FileLogger.logException(ex);
            }
        }
    }

    /**
     * Delegates unchanged to collectProjectChanges.
     */
    public static void collectChanges(List<Waypoint> points, MapItFastDatabase db, Integer localProjectId, SyncEngine engine, List<TrackRecord> lines, List<TrackRecord2> polygons, List<Photo> pictures, List<DeleteRequest> deletes) {
        collectProjectChanges(points, db, localProjectId, engine, lines, polygons, pictures, deletes);
    }

    /**
     * Fills the caller's lists in this order: points, lines, polygons, pictures, then further
     * points, pictures, lines and polygons from the trip and recent lookups, and finally delete
     * requests. Only the first picture lookup goes through decoding, the 5000000-byte budget and
     * the send counters.
     */
    private static void collectProjectChanges(List<Waypoint> points, MapItFastDatabase db, Integer localProjectId, SyncEngine engine, List<TrackRecord> lines, List<TrackRecord2> polygons, List<Photo> pictures, List<DeleteRequest> deletes) {
        points.addAll(db.getPointDao().findAllByGroup(localProjectId));
        List<TrackRecord> tlines = db.getGeoLineDao().getAfter(localProjectId);
        for (TrackRecord line : tlines) {
            // Lines without payload are skipped. So are lines open in a drawing tool that is not
            // recording, which keeps them out of the batch while they are being edited.
            if (line.payload == null) continue;
            if (engine.activity != null && engine.activity.mapEditOverlay != null && engine.activity.mapEditOverlay.activeDrawing != null
                    && !engine.activity.mapEditOverlay.activeDrawing.isRecording()
                    && engine.activity.mapEditOverlay.activeDrawing.getId() == line.id) continue;
            if (engine.activity != null && engine.activity.mapEditOverlay != null && engine.activity.mapEditOverlay.activeDrawing2 != null
                    && !engine.activity.mapEditOverlay.activeDrawing2.isRecording()
                    && engine.activity.mapEditOverlay.activeDrawing2.getId() == line.id) continue;
            lines.add(line);
        }
        List<TrackRecord2> tpolys = db.getGeoPolygonDao().findByParentId(localProjectId);
        for (TrackRecord2 poly : tpolys) {
            // Polygons without geometry are skipped. So are polygons whose drawing tool is
            // currently recording.
            if (poly.geometry == null) continue;
            if (engine.activity != null && engine.activity.mapEditOverlay != null && engine.activity.mapEditOverlay.activeDrawing != null
                    && engine.activity.mapEditOverlay.activeDrawing.isRecording()
                    && engine.activity.mapEditOverlay.activeDrawing.getId() == poly.rowId) continue;
            if (engine.activity != null && engine.activity.mapEditOverlay != null && engine.activity.mapEditOverlay.activeDrawing2 != null
                    && engine.activity.mapEditOverlay.activeDrawing2.isRecording()
                    && engine.activity.mapEditOverlay.activeDrawing2.getId() == poly.rowId) continue;
            polygons.add(poly);
        }
        List<Photo> pics = db.getPictureDao().findByGroup(localProjectId);
        // The budget is checked before each picture, so the last picture can push the total past
        // it. For example, at 4800000 bytes a 1000000-byte picture is still added, giving 5800000,
        // and the loop then stops.
        int totalBytes = 0;
        int maxBytes = 5000000;
        Uri uri;
        Bitmap bitmap;
        for (Photo pic : pics) {
            if (totalBytes > maxBytes) break;
            try {
                // Reset for each picture so that a bitmap from the previous iteration is not
                // reused.
                bitmap = null;
                if (pic.filePath != null) {
                    FileLogger.logInfo(pic.filePath);
                    // Three sources are tried in order, each with the same 1200 argument: the path
                    // as a URI, the path as a plain file, and the stored bytes. Stored bytes are
                    // used only when there are more than 10 of them.
                    uri = Uri.parse(pic.filePath);
                    bitmap = BitmapUtils.decodeUri(uri, engine.activity, 1200);
                }
                if (bitmap == null && pic.filePath != null) {
                    bitmap = BitmapUtils.decodeSampledFile(new File(pic.filePath), 1200);
                }
                if (bitmap == null) {
                    byte[] data = pic.readImageBytes(db);
                    if (data != null && data.length > 10) {
                        bitmap = BitmapUtils.decodeByteArray(data, 1200);
                    }
                }
                if (bitmap == null) {
                    FileLogger.logInfo("No picture path or bytes found! LocalPictureId " + pic.parentId);
                }
                if (bitmap != null) {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // Every decoded picture is re-encoded as JPEG at quality 100, and the result
                    // replaces imageData whatever the source format was.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                    pic.imageData = bao.toByteArray();
                    FileLogger.writeLog("D", "PictureSync", "File Bytes Length: " + pic.imageData.length);
                } else {
                    FileLogger.writeLog("E", "PictureSync", "Error decoding bitmap. Cannot sync this image.");
                }
            } catch (Exception ex) {
                FileLogger.logException(ex);
                FileLogger.logInfo("Exception getting picture data: " + ex.getMessage());
            }
            // A picture that could not be decoded adds 0 bytes to the budget but is still counted
            // and added to the batch.
            totalBytes += pic.imageData == null ? 0 : pic.imageData.length;
            // Counts are keyed by parentId. A picture's first batch stores 1, and each later batch
            // adds 1.
            if (pictureSendCounts.containsKey(pic.parentId)) {
                pictureSendCounts.put(pic.parentId, pictureSendCounts.get(pic.parentId) + 1);
            } else {
                pictureSendCounts.put(pic.parentId, 1);
            }
            pictures.add(pic);
        }

        // These lookups append to the lists filled above. Pictures found here are added as loaded,
        // without decoding, budgeting or counting.
        points.addAll(db.getPointDao().findByTrip(localProjectId));
        pictures.addAll(db.getPictureDao().findByTrip(localProjectId));
        lines.addAll(db.getGeoLineDao().getRecent(localProjectId));
        polygons.addAll(db.getGeoPolygonDao().findPage(localProjectId));

        // All pending delete requests are added whatever their project, so each project's push
        // carries the same set.
        deletes.addAll(db.getDeleteRequestDao().getPendingRequests());
    }

    /**
     * Applies a received catalog to the local database and the map, inside the transaction opened
     * by pullSessionData. Points and pictures are matched by server id in sortOrder, lines by
     * geoLineId and polygons by geoPolygonId. Any exception ends the loop, but rows already written
     * stay because the exception is caught inside the transaction.
     */
    private void applyProjectChanges(Catalog catalog, int localProjectId, MapItFastDatabase db) {
        Waypoint point, tmpPoint;
        PointTracking pointTracking;
        int localPointId;
        TrackRecord line, tmpLine;
        GeoLineTracking lineTracking;
        int localLineId;
        TrackRecord2 polygon, tmpPolygon;
        GeoPolygonTracking polygonTracking;
        int localPolygonId;
        Photo picture, tmpPicture = null;
        PictureTracking pictureTracking;
        int localPictureId;
        PointItem marker, tmpMarker;

        try {
            if (catalog.getPoints() != null) {
                for (app.proto.SyncTask abs : catalog.getPoints()) {
                    // Each received item is converted with the local project id and then matched
                    // against existing rows by its server id.
                    point = Waypoint.fromProto(abs,localProjectId);

                    // Points keep their server id in sortOrder, so an existing local point is
                    // found by that field.
                    tmpPoint = db.getPointDao().findByKey(point.sortOrder);
                    if (tmpPoint != null) {
                        point.id = tmpPoint.id;
                        localPointId = tmpPoint.id;
                        db.getPointDao().update(point);
                        // The existing map item for this local id is removed, and the addItem
                        // below draws the updated point.
                        this.activity.mapHolder.layerOverlay.removeByKind(localPointId, MapItemType.POINT);
                    } else {
                        localPointId = (int) db.getPointDao().insertAndGetId(point);
                    }

                    // Every received item, inserted or updated, gets a new tracking row with
                    // syncVersion 0 and operation "I". The legacy version comes from the item: its
                    // deadline for points, its timestamp for lines and polygons, and its creation
                    // time for pictures.
                    pointTracking = new PointTracking();
                    pointTracking.localPointId = localPointId;
                    pointTracking.syncVersion = 0;
                    pointTracking.legacySyncVersion = abs.getDeadline();
                    pointTracking.syncOperation = "I";
                    db.getPointTrackingDao().insertAll(pointTracking);

                    point.id = localPointId;
                    this.activity.mapHolder.layerOverlay.addItem(new MapItemOverlay(point));
                }
            }
            if (catalog.getLines() != null) {
                for (Item abs : catalog.getLines()) {
                    line = TrackRecord.fromProto(abs,localProjectId);

                    // Lines are matched by their server id, geoLineId, through getLatest.
                    tmpLine = db.getGeoLineDao().getLatest(line.geoLineId);
                    if (tmpLine != null) {
                        // A line open in a drawing tool that is not recording is skipped entirely:
                        // no update, no tracking row and no map change.
                        if (this.activity != null && this.activity.mapEditOverlay != null && this.activity.mapEditOverlay.activeDrawing != null
                            && !this.activity.mapEditOverlay.activeDrawing.isRecording()
                            && this.activity.mapEditOverlay.activeDrawing.getId() == tmpLine.id) continue;
                        if (this.activity != null && this.activity.mapEditOverlay != null && this.activity.mapEditOverlay.activeDrawing2 != null
                            && !this.activity.mapEditOverlay.activeDrawing2.isRecording()
                            && this.activity.mapEditOverlay.activeDrawing2.getId() == tmpLine.id) continue;
                        line.id = tmpLine.id;
                        localLineId = tmpLine.id;
                        db.getGeoLineDao().update(line);
                        this.activity.mapHolder.layerOverlay.removeByKind(localLineId, MapItemType.LINE);
                    } else {
                        localLineId = (int) db.getGeoLineDao().insert(line);
                    }

                    lineTracking = new GeoLineTracking();
                    lineTracking.localGeoLineId = localLineId;
                    lineTracking.syncVersion = 0;
                    lineTracking.legacySyncVersion = abs.getTimestamp();
                    lineTracking.syncOperation = "I";
                    db.getGeoLineTrackingDao().insertAll(lineTracking);

                    line.id = localLineId;
                    this.activity.mapHolder.layerOverlay.addItem(new MapPolyline(line));
                }
            }
            if (catalog.getPolygons() != null) {
                for (FormPayload abs : catalog.getPolygons()) {
                    polygon = TrackRecord2.fromProto(abs,localProjectId);

                    // Polygons are matched by their server id, geoPolygonId, through findById.
                    tmpPolygon = db.getGeoPolygonDao().findById(polygon.geoPolygonId);
                    if (tmpPolygon != null) {
                        // A polygon is skipped while its drawing tool is recording, which leaves
                        // the local shape as drawn.
                        if (this.activity != null && this.activity.mapEditOverlay != null && this.activity.mapEditOverlay.activeDrawing != null
                            && this.activity.mapEditOverlay.activeDrawing.isRecording()
                            && this.activity.mapEditOverlay.activeDrawing.getId() == tmpPolygon.rowId) continue;
                        if (this.activity != null && this.activity.mapEditOverlay != null && this.activity.mapEditOverlay.activeDrawing2 != null
                            && this.activity.mapEditOverlay.activeDrawing2.isRecording()
                            && this.activity.mapEditOverlay.activeDrawing2.getId() == tmpPolygon.rowId) continue;
                        polygon.rowId = tmpPolygon.rowId;
                        localPolygonId = tmpPolygon.rowId;
                        db.getGeoPolygonDao().update(polygon);
                        FileLogger.logInfo("Updated GeoPolygon (syncProjectGet) ID " + localPolygonId);
                        this.activity.mapHolder.layerOverlay.removeByKind(localPolygonId, MapItemType.POLYGON);
                    } else {
                        localPolygonId = (int) db.getGeoPolygonDao().insert(polygon);
                    }

                    polygonTracking = new GeoPolygonTracking();
                    polygonTracking.localGeoPolygonId = localPolygonId;
                    polygonTracking.syncVersion = 0;
                    polygonTracking.legacySyncVersion = abs.getTimestamp();
                    polygonTracking.syncOperation = "I";
                    db.getGeoPolygonTrackingDao().insertAll(polygonTracking);

                    polygon.rowId = localPolygonId;
                    this.activity.mapHolder.layerOverlay.addItem(new PolygonOverlay(polygon));
                }
            }
            // The picture output location is read once for the whole loop and may be null.
            String locationOut = activity.getPrefs().getString("locationPictures", null);
            if (catalog.getPictures() != null) {
                for (PicturePayload abs : catalog.getPictures()) {
                    picture = Photo.fromProto(abs,localProjectId);
                    byte[] pbytes;

                    // findOne is tried first. If it throws, the row is looked up with findByKey
                    // and its image bytes are loaded separately through readImageBytes.
                    try {
                        tmpPicture = db.getPictureDao().findOne(picture.sortOrder);
                    } catch (Exception ex) {
                        tmpPicture = db.getPictureDao().findByKey(picture.sortOrder);
                        if (tmpPicture != null) {
                            pbytes = tmpPicture.readImageBytes(db);
                            tmpPicture.imageData = pbytes;
                        }
                    }

                    // An existing picture keeps its local id, file path and image data. All other
                    // fields come from the received copy.
                    if (tmpPicture != null) {
                        picture.parentId = tmpPicture.parentId;
                        localPictureId = tmpPicture.parentId;
                        picture.filePath = tmpPicture.filePath;
                        picture.imageData = tmpPicture.imageData;
                        db.getPictureDao().update(picture);
                        this.activity.mapHolder.layerOverlay.removeByKind(localPictureId, MapItemType.PICTURE);
                    } else {
                        // New pictures are saved through savePicture with the output location
                        // before the row is inserted.
                        Photo.savePicture(locationOut,this.activity,picture);
                        localPictureId = (int) db.getPictureDao().insertAndGetId(picture);
                    }

                    pictureTracking = new PictureTracking();
                    pictureTracking.localPictureId = localPictureId;
                    pictureTracking.syncVersion = 0;
                    pictureTracking.legacySyncVersion = abs.getCreatedAt();
                    pictureTracking.syncOperation = "I";
                    db.getPictureTrackingDao().insertAll(pictureTracking);

                    picture.parentId = localPictureId;
                    this.activity.mapHolder.layerOverlay.addItem(new ProjectMarker(picture));
                }
            }
            // User positions are matched by project and title. An existing row is updated field by
            // field and saved, and a new one is saved as received. The map is always given the
            // received marker.
            if (catalog.getLinks() != null) {
                for (Link abs : catalog.getLinks()) {
                    marker = PointItem.fromRecord(abs,localProjectId);
                    tmpMarker = db.getProjectUserLocationDao().getByProjectAndTitle(localProjectId, marker.title);
                    if (tmpMarker != null) {
                        tmpMarker.itemTime = marker.itemTime;
                        tmpMarker.iconId = marker.iconId;
                        tmpMarker.creator = marker.creator;
                        tmpMarker.description = marker.description;
                        tmpMarker.elevation = marker.elevation;
                        tmpMarker.longitude = marker.longitude;
                        tmpMarker.latitude = marker.latitude;
                        db.getProjectUserLocationDao().savePoint(tmpMarker);
                    } else {
                        db.getProjectUserLocationDao().savePoint(marker);
                    }
                    this.activity.showUserPosition(marker);
                }
            }
            // objectType values 1 to 4 select the point, picture, line or polygon. Any other value
            // matches no case and is ignored. Each handled case deletes the row, its tracking
            // entry and its map item.
            if (catalog.getDeleteRequests() != null) {
                for (DeleteRequestProto abs : catalog.getDeleteRequests()) {
                    switch (abs.getObjectType()) {
                        case TYPE_POINT:
                            point = db.getPointDao().findByKey(abs.getServerId());
                            if (point != null) {
                                db.getPointDao().delete(point);
                                db.getPointTrackingDao().deleteByLocalId(point.id);
                                this.activity.mapHolder.layerOverlay.removeByKind(point.id, MapItemType.POINT);
                            }
                            break;
                        case TYPE_PICTURE:
                            picture = db.getPictureDao().findByKey(abs.getServerId());
                            if (picture != null) {
                                db.getPictureDao().delete(picture);
                                db.getPictureTrackingDao().deleteByLocalId(picture.parentId);
                                this.activity.mapHolder.layerOverlay.removeByKind(picture.parentId, MapItemType.PICTURE);
                            }
                            break;
                        case TYPE_LINE:
                            line = db.getGeoLineDao().getLatest(abs.getServerId());
                            if (line != null) {
                                db.getGeoLineDao().remove(line);
                                db.getGeoLineTrackingDao().deleteByLocalId(line.id);
                                this.activity.mapHolder.layerOverlay.removeByKind(line.id, MapItemType.LINE);
                            }
                            break;
                        case TYPE_POLYGON:
                            polygon = db.getGeoPolygonDao().findById(abs.getServerId());
                            if (polygon != null) {
                                if (Settings2.useMetricUnits)
                                    FileLogger.logInfo("Deleting polygon ID " + polygon.rowId + " ServerId " + polygon.geoPolygonId);
                                db.getGeoPolygonDao().delete(polygon);
                                db.getGeoPolygonTrackingDao().deleteByLocalId(polygon.rowId);
                                this.activity.mapHolder.layerOverlay.removeByKind(polygon.rowId, MapItemType.POLYGON);
                            }
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
    }

    /**
     * For each local asset, the fetched list is searched for the same assetId. Local assets with
     * no match are deleted, and matched ones pass their showing flag to the fetched copy. All
     * fetched assets are then inserted. Example: with local {1, 2} and fetched {2, 3}, asset 1 is
     * deleted, fetched 2 takes local 2's flag, and 2 and 3 are inserted.
     */
    private static void mergeAssets(MapItFastDatabase db, List<Asset> assets) {
        try {
            List<Asset> localAssets = db.getAssetDao().getAll();
            Asset localAsset, remoteAsset;
            for (Asset item : localAssets) {
                localAsset = item;
                remoteAsset = null;
                for (Asset sa : assets) {
                    if (localAsset.assetId == sa.assetId) {
                        remoteAsset = sa;
                        break;
                    }
                }
                if (remoteAsset == null) {
                    db.getAssetDao().delete(localAsset);
                    continue;
                }
                remoteAsset.showing = localAsset.showing;
            }

            db.getAssetDao().insert(assets.toArray(new Asset[0]));
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
    }

    /**
     * Needs a local project that has a server id. The session request is keyed by the server
     * project id, with the install id as the session id. A 404 reply means there is nothing to
     * apply. Any other reply is parsed as a catalog and applied through pullSessionData.
     */
    public void pullSession(int localProjectId) {
        try {
            MapItFastDatabase db = MapItFastDatabase.getDatabase(activity);
            Project project = db.getProjectDao().get(localProjectId);
            if (project != null && project.projectId != null) {
                int serverProjectId = project.projectId;
                Request request = new Request.Builder()
                        .url(Settings2.serverUrl("https://api.sync-service.example/api/Session/" + serverProjectId + "?sessionId=" + com.dorlero.MapItFast.Tools.InstallationId.getInstallationId(activity)))
                        .addHeader("Content-Type","application/x-protobuf")
                        .get().build();
                Response response = httpClient.newCall(request).execute();
                if (response.code() == 404) {
                    response.close();
                    return;
                }
                Catalog catalog = Catalog.parseFrom(response.body().bytes());

                if (catalog != null) {
                    pullSessionData(localProjectId,catalog);
                }
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
    }

    /**
     * Wraps applyProjectChanges in one database transaction.
     */
    private void pullSessionData(int localProjectId, Catalog catalog) {
        FileLogger.logInfo("Pulling Session data for local project id " + localProjectId + " at " + org.joda.time.DateTime.now().toString() + ". ");
        MapItFastDatabase db = MapItFastDatabase.getDatabase(activity);
        db.runInTransaction(() -> applyProjectChanges(catalog, localProjectId, db));
    }

    /**
     * Returns null when a login cannot be ensured or the request or parsing fails. When automatic
     * picture download is off, the query asks the server to leave pictures out.
     */
    public Catalog fetchProject(int serverProjectId) {
        if (!ensureLogin()) return null;

        try {
            String sUrl = Settings2.serverUrl("https://api.sync-service.example/api/MobileProject/" + serverProjectId + "?includeData=true&installId=" + com.dorlero.MapItFast.Tools.InstallationId.getInstallationId(activity));
            if (!Settings2.autoDownloadPics) sUrl += "&excludePics=true";
            Request request = new Request.Builder()
                    .url(sUrl)
                    .addHeader("Content-Type","application/x-protobuf")
                    .get().build();
            return Catalog.parseFrom(httpClient.newCall(request).execute().body().bytes());
        } catch (Exception ex) {
            FileLogger.logException(ex);
            return null;
        }
    }

    /**
     * Fetches a single picture and saves it through savePicture. The local row with the same
     * server id (sortOrder) then receives either the new file path or, when savePicture set none,
     * the image bytes. Returns the updated row, or null on login failure or any exception.
     */
    public Photo fetchPicture(int serverPictureId) {
        if (!ensureLogin()) return null;

        try {
            Request request = new Request.Builder()
                    .url(Settings2.serverUrl("https://api.sync-service.example/api/MobilePictures/" + serverPictureId))
                    .addHeader("Content-Type","application/x-protobuf")
                    .get().build();
            PicturePayload apic = PicturePayload.parseFrom(httpClient.newCall(request).execute().body().bytes());
            // -1 is passed as the project id because only the image data and path are copied to
            // the local row, which keeps its own project.
            Photo newpic = Photo.fromProto(apic, -1);
            String locationOut = activity.getPrefs().getString("locationPictures", null);

            MapItFastDatabase db = MapItFastDatabase.getDatabase(activity);
            Photo lpic;
            Photo.savePicture(locationOut,activity,newpic);
            String filePath = newpic.filePath;
            lpic = db.getPictureDao().findOne(newpic.sortOrder);
            if (filePath == null) {
                lpic.imageData = newpic.imageData;
            } else {
                lpic.filePath = filePath;
            }
            db.getPictureDao().update(lpic);
            return lpic;
        } catch (Exception ex) {
            FileLogger.logException(ex);
        }
        return null;
    }

    /**
     * Returns null when a login cannot be ensured, the status is not successful, or parsing fails.
     * A successful empty reply gives an empty list.
     */
    public List<Project> fetchProjectList() {
        if (!ensureLogin()) return null;

        try {
            List<Project> projectList;
            Request request = new Request.Builder()
                    .url(Settings2.serverUrl("https://api.sync-service.example/api/MobileProject"))
                    .addHeader("Content-Type","application/x-protobuf")
                    .get().build();
            Response response = httpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            CatalogList absProjects = CatalogList.parseFrom(response.body().bytes());
            projectList = new ArrayList<>();
            for (Catalog absProject : absProjects.getItems()) {
                Project p = Project.fromReader(absProject);
                projectList.add(p);
            }
            return projectList;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            return null;
        }
    }

    /**
     * Posts the catalog and parses the reply as a RangeList, then applies it in one transaction.
     * The returned list holds every reply item, plus an error Range when something throws:
     * "Exception(out)" for a failure in the request or parsing, and "Exception(inner)" for a
     * failure while applying.
     */
    public static List<Range> sendProject(Catalog project, SyncEngine engine) {
        FileLogger.logInfo("Starting send of data for project " + project.getTitle() + "(" + project.getLocalProjectId() + ") at " + org.joda.time.DateTime.now().toString() + " which contains " + project.getPointsCount() + " points, " + project.getPicturesCount() + " pictures, " + project.getLinesCount() + " lines, " + project.getPolygonsCount() + " polygons and " + project.getDeleteRequestsCount() + " delete requests.");
        List<Range> results = new ArrayList<>();
        try {
            Request request = new Request.Builder()
                    .url(Settings2.serverUrl("https://api.sync-service.example/api/MobileProject"))
                    .addHeader("Content-Type","application/x-protobuf")
                    .post(RequestBody.create(project.toByteArray(),PROTOBUF_MEDIA_TYPE))
                    .build();
            List<Range> localItems = RangeList.parseFrom(engine.getHttpClient().newCall(request).execute().body().bytes()).getItems();

            MapItFastDatabase db = MapItFastDatabase.getDatabase(engine.activity);
            db.runInTransaction(() -> applySendResults(localItems, results, db, engine));
        } catch (Exception ex) {
            FileLogger.logException(ex);
            results.add(Range.newBuilder().setError("Exception(out): " + ex.getMessage()).build());
        }
        FileLogger.logInfo("Finished send of data for project id " + project.getLocalProjectId() + " at " + org.joda.time.DateTime.now().toString());
        return results;
    }

    // stores the server ids and sync state returned for each sent item
    private static void applySendResults(List<Range> localItems, List<Range> results, MapItFastDatabase db, SyncEngine engine) {
        try {
            for (Range item : localItems) {
                results.add(item);
                // A localId of -1 marks the reply to a delete request rather than to a stored
                // object. For example, localId -1, serverId 57 and objectType 3 with an empty
                // error deletes the request found for (57, 3). With a non-empty error, the request
                // is kept and the error is stored on it.
                if (item.getLocalId() == -1 && item.hasServerId() && item.getServerId() > 0) {
                    DeleteRequest req = db.getDeleteRequestDao().getByServerIdAndType(item.getServerId(),item.getObjectType());
                    if (req != null) {
                        if (item.hasError() && item.getError().length() != 0) {
                            req.error = item.getError();
                            db.getDeleteRequestDao().update(req);     // keep it because it has an error
                        } else {
                            db.getDeleteRequestDao().delete(req);
                        }
                    }
                } else {
                    // Items that are not delete replies are routed by objectType. A value outside
                    // 0 to 4, such as 5, matches no case and only reaches the error log line
                    // below.
                    switch (item.getObjectType()) {
                        // The server id is stored on the project. It is also copied to the
                        // in-memory current project when that is the same local project, so
                        // runSync's server-id check passes on the next run without reloading.
                        case TYPE_PROJECT: {
                            Project project = db.getProjectDao().get(item.getLocalId());
                            if (project != null) {
                                project.projectId = item.getServerId();
                                if (engine.activity != null && engine.activity.currentProject != null && engine.activity.currentProject.localProjectId == project.localProjectId) {
                                    engine.activity.currentProject.projectId = project.projectId;
                                }
                                db.getProjectDao().update(project);
                                // give back version numbers to track this project
                                TrackingRecord tr = db.getProjectTrackingDao().findByLocalId(item.getLocalId());
                                // A new tracking record is created when none exists or the one
                                // found has a different local id. Either way it is marked clean
                                // and given the returned versions.
                                if (tr == null || tr.localId != item.getLocalId()) {
                                    tr = new TrackingRecord();
                                    tr.localId = item.getLocalId();
                                    tr.syncOperation = "I";
                                }
                                tr.syncIsDirty = false;
                                tr.syncLastError = null;
                                // syncLastError is set whenever an error is present, even an empty
                                // one. The log line further down only fires for a non-empty error.
                                if (item.hasError()) {
                                    tr.syncLastError = item.getError();
                                }
                                tr.syncVersion = item.getSyncVersion();
                                tr.legacySyncVersion = item.getLegacySyncVersion();
                                db.getProjectTrackingDao().insertAll(tr);
                            }
                            break;
                        }
                        case TYPE_POINT: {
                            Waypoint point = db.getPointDao().get(item.getLocalId());
                            if (point != null) {
                                // Points store their server id in sortOrder, the same field
                                // applyProjectChanges matches incoming points on.
                                point.sortOrder = item.getServerId();
                                db.getPointDao().update(point);
                                PointTracking tr = db.getPointTrackingDao().findByLocalId(item.getLocalId());
                                if (tr == null || tr.localPointId != item.getLocalId()) {
                                    tr = new PointTracking();
                                    tr.localPointId = item.getLocalId();
                                    tr.syncOperation = "I";
                                }
                                tr.syncIsDirty = false;
                                tr.syncLastError = null;
                                if (item.hasError()) {
                                    tr.syncLastError = item.getError();
                                }
                                tr.syncVersion = item.getSyncVersion();
                                tr.legacySyncVersion = item.getLegacySyncVersion();
                                db.getPointTrackingDao().insertAll(tr);
                            }
                            break;
                        }
                        case TYPE_PICTURE: {
                            Photo picture = null;
                            // get is tried first. If it throws, findLatest is used and the image
                            // bytes are read separately.
                            try {
                                picture = db.getPictureDao().get(item.getLocalId());
                            } catch (Exception ex) {
                                picture = db.getPictureDao().findLatest(item.getLocalId());
                                if (picture != null){
                                    byte[] pbytes = picture.readImageBytes(db);
                                    picture.imageData = pbytes;
                                }
                            }
                            if (picture != null) {
                                // Once sortOrder is non-zero, checkPictureCounts no longer selects
                                // this picture, although its counter entry is not removed here.
                                picture.sortOrder = item.getServerId();
                                db.getPictureDao().update(picture);
                                PictureTracking tr = db.getPictureTrackingDao().findByLocalId(item.getLocalId());
                                if (tr == null || tr.localPictureId != item.getLocalId()) {
                                    tr = new PictureTracking();
                                    tr.localPictureId = item.getLocalId();
                                    tr.syncOperation = "I";
                                }
                                tr.syncIsDirty = false;
                                tr.syncLastError = null;
                                if (item.hasError()) {
                                    tr.syncLastError = item.getError();
                                }
                                tr.syncVersion = item.getSyncVersion();
                                tr.legacySyncVersion = item.getLegacySyncVersion();
                                db.getPictureTrackingDao().insertAll(tr);
                            }
                            break;
                        }
                        case TYPE_LINE: {
                            // When this line is open in a drawing tool that is not recording, the
                            // tool receives the new server id through setServerId. The database
                            // row below is updated either way.
                            if (engine.activity != null && engine.activity.mapEditOverlay != null && engine.activity.mapEditOverlay.activeDrawing != null
                                && !engine.activity.mapEditOverlay.activeDrawing.isRecording()
                                && engine.activity.mapEditOverlay.activeDrawing.getId() == item.getLocalId()) {
                                engine.activity.mapEditOverlay.activeDrawing.setServerId(item.getServerId());
                            }
                            if (engine.activity != null && engine.activity.mapEditOverlay != null && engine.activity.mapEditOverlay.activeDrawing2 != null
                                && !engine.activity.mapEditOverlay.activeDrawing2.isRecording()
                                && engine.activity.mapEditOverlay.activeDrawing2.getId() == item.getLocalId()) {
                                engine.activity.mapEditOverlay.activeDrawing2.setServerId(item.getServerId());
                            }
                            TrackRecord line = db.getGeoLineDao().get(item.getLocalId());
                            if (line != null) {
                                // The line's server id goes into geoLineId, the key
                                // applyProjectChanges matches incoming lines on.
                                line.geoLineId = item.getServerId();
                                db.getGeoLineDao().update(line);
                                GeoLineTracking tr = db.getGeoLineTrackingDao().findByLocalId(item.getLocalId());
                                if (tr == null || tr.localGeoLineId != item.getLocalId()) {
                                    tr = new GeoLineTracking();
                                    tr.localGeoLineId = item.getLocalId();
                                    tr.syncOperation = "I";
                                }
                                tr.syncIsDirty = false;
                                tr.syncLastError = null;
                                if (item.hasError()) {
                                    tr.syncLastError = item.getError();
                                }
                                tr.syncVersion = item.getSyncVersion();
                                tr.legacySyncVersion = item.getLegacySyncVersion();
                                db.getGeoLineTrackingDao().insertAll(tr);
                            }
                            break;
                        }
                        case TYPE_POLYGON: {
                            // For polygons, the drawing tool receives the server id only while it
                            // is recording. The database row is updated either way.
                            if (engine.activity != null && engine.activity.mapEditOverlay != null && engine.activity.mapEditOverlay.activeDrawing != null
                                && engine.activity.mapEditOverlay.activeDrawing.isRecording()
                                && engine.activity.mapEditOverlay.activeDrawing.getId() == item.getLocalId()) {
                                engine.activity.mapEditOverlay.activeDrawing.setServerId(item.getServerId());
                            }
                            if (engine.activity != null && engine.activity.mapEditOverlay != null && engine.activity.mapEditOverlay.activeDrawing2 != null
                                && engine.activity.mapEditOverlay.activeDrawing2.isRecording()
                                && engine.activity.mapEditOverlay.activeDrawing2.getId() == item.getLocalId()) {
                                engine.activity.mapEditOverlay.activeDrawing2.setServerId(item.getServerId());
                            }
                            TrackRecord2 tline = db.getGeoPolygonDao().get(item.getLocalId());
                            if (tline != null) {
                                // The polygon's server id goes into geoPolygonId, the key used by
                                // findById when pulling and deleting.
                                tline.geoPolygonId = item.getServerId();
                                db.getGeoPolygonDao().update(tline);
                                FileLogger.logInfo("Updated GeoPolygon (sendProjectData,GetResponse) ID " + tline.rowId);
                                GeoPolygonTracking tr = db.getGeoPolygonTrackingDao().findByLocalId(item.getLocalId());
                                if (tr == null || tr.localGeoPolygonId != item.getLocalId()) {
                                    tr = new GeoPolygonTracking();
                                    tr.localGeoPolygonId = item.getLocalId();
                                    tr.syncOperation = "I";
                                }
                                tr.syncIsDirty = false;
                                tr.syncLastError = null;
                                if (item.hasError()) {
                                    tr.syncLastError = item.getError();
                                }
                                tr.syncVersion = item.getSyncVersion();
                                tr.legacySyncVersion = item.getLegacySyncVersion();
                                db.getGeoPolygonTrackingDao().insertAll(tr);
                            }
                            break;
                        }
                    }
                }
                if (item.hasError() && item.getError().length() > 0) {
                    FileLogger.logInfo("Error sync of type: " + item.getObjectType() + " ID: " + item.getLocalId() + " Message: " + item.getError());
                }
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
            results.add(Range.newBuilder().setError("Exception(inner): " + ex.getMessage()).build());
        }
    }

    /**
     * Returns false without any request when a login cannot be ensured. Otherwise it returns the
     * result of TelvoNexManager.downloadFormSession for the item.
     */
    public boolean pushForm(TalnoBexItem item, FormTable form) {
        if (!ensureLogin()) return false;
        return TelvoNexManager.downloadFormSession(item, this);
    }

    /**
     * The form table decides the item type: 1 to 4 for point, picture, line and polygon forms, and
     * 5 for asset forms. For any other table, type keeps its default. The item is built before the
     * login check, and the call returns false when a login cannot be ensured.
     */
    public boolean pushRecord(FormRecord record, FormTable form) {
        TalnoBexItem item = new TalnoBexItem();
        item.formInfoId = record.formInfoId;
        if (form == FormTable.PointForm) {
            item.type = TYPE_POINT;
        }
        if (form == FormTable.PictureForm) {
            item.type = TYPE_PICTURE;
        }
        if (form == FormTable.GeoLineForm) {
            item.type = TYPE_LINE;
        }
        if (form == FormTable.GeoPolygonForm) {
            item.type = TYPE_POLYGON;
        }
        if (form == FormTable.AssetForm) {
            item.type = 5;
        }
        item.mapObjectId = record.mapObjectId;
        item.formRowId = record.rowId;
        if (!ensureLogin()) return false;
        return TelvoNexManager.downloadFormSession(item, this);
    }
}
