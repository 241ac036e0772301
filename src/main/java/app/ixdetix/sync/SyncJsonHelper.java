package app.ixdetix.sync;

import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;

import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONStringer;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.telvonex.SyncEngine;
import app.forms.sync.SyncResult;
import app.spray.ApplicationCommentDao;
import app.spray.CommentRecord;
import app.spray.NoSprayLineRepository;
import app.spray.ProjectApplicationStore;
import app.spray.ReportItem;
import app.spray.SprayLineDatabase;
import app.spray.SprayLineWeedRecord;
import app.spray.SprayRecord;
import app.spray.SprayRecord2;
import app.spray.SprayReport;

/**
 * Builds the JSON strings to be sent to the web services
 */
public class SyncJsonHelper {

    /**
     * constructs the json string for sending via a web service
     *
     * @param comment      comment being sent
     * @param workOrderId  work order id
     * @param applicationId is a generated id associated with an application
     * @param username     username
     * @param password     password
     * @return string
     */
    public static JSONStringer buildCommentJson(String comment, Integer workOrderId, Integer applicationId, String username, String password) throws JSONException {
        JSONStringer out = new JSONStringer();

        // Flat object: unlike the line builders, credentials share one level with the comment
        // fields.
        out.object()
                .key("comment")
                .value(comment)
                .key("work_order_id")
                .value(workOrderId)
                .key("app_num")
                .value(applicationId)
                .key("usr")
                .value(username)
                .key("pwd")
                .value(password)
                .endObject();
        return out;
    }

    /**
     * Same layout as buildSprayLineJson: record fields nested under "q", credentials at the top
     * level.
     */
    public static JSONStringer buildNoSprayLineJson(SprayRecord record, String encodedGeometry, Integer projectId, Integer applicationId, String username, String password) throws JSONException {
        JSONStringer out = new JSONStringer();

        // Writes 0.0 back into the caller's record, so the change outlives this call.
        if (record.distance == null) {
            record.distance = 0.0;
        }

        // startTime and endTime must be non-null. "f" and "g" are always sent as JSON null.
        out
                .object()

                .key("q")
                .object()

                .key("a")
                .value(record.version)
                .key("b")
                .value(projectId)
                .key("c")
                .value(applicationId)
                .key("d")
                .value(encodedGeometry)
                .key("e")
                .value(record.distance)
                .key("f")
                .value(null)
                .key("g")
                .value(null)
                .key("h")
                .value(record.windSpeed)
                .key("i")
                .value(record.humidity)
                .key("j")
                .value(record.speed)
                .key("k")
                .value(record.label)
                .key("l")
                .value(record.altitude)
                .key("m")
                .value(record.startTime.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss") + record.startTime.withZone(DateTimeZone.UTC).toString("ZZ"))
                .key("n")
                .value(record.endTime.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss") + record.endTime.withZone(DateTimeZone.UTC).toString("ZZ"))

                .endObject()

                .key("usr")
                .value(username)
                .key("pwd")
                .value(password)
                .endObject();

        return out;
    }

    /**
     * constructs the json string for sending via a web service
     *
     * @param report   report being sent
     * @param username username
     * @param password password
     * @return string
     */
    public static JSONStringer buildSprayLineJson(SprayReport report, String encodedGeometry, Integer projectId, Integer applicationId, String username, String password) throws JSONException {
        JSONStringer out = new JSONStringer();

        if (report.altitude == null) {
            report.altitude = 0.0;
        }
        // Null or infinite latitudes are replaced with 0.0.
        // Altitude and longitude default to 0.0 only when null. All three
        // changes are written back into the caller's report.
        if (report.latitude == null || report.latitude.isInfinite()) {
            report.latitude = 0.0;
        }
        if (report.longitude == null) {
            report.longitude = 0.0;
        }

        String geom = null;
        try {
            geom = android.util.Base64.encodeToString(report.rawGeometry, 8);
        } catch (Exception e) {
            // geometry stays null when it cannot be encoded
        }

        // The nested "q" object stays open here so the optional "o" and "p" arrays can join it. It
        // is closed by the first endObject after the arrays. The inner key "q" is unrelated to the
        // outer wrapper key.
        out
                .object()

                .key("q")
                .object()

                .key("a")
                .value(report.recordId)
                .key("b")
                .value(projectId)
                .key("c")
                .value(applicationId)
                .key("d")
                .value(encodedGeometry)
                .key("e")
                .value(report.latitude)
                .key("f")
                .value(report.longitude)
                .key("g")
                .value(report.altitude)
                .key("h")
                .value("/Date(" + report.startTime.getMillis() + ")/")
                .key("i")
                .value("/Date(" + report.endTime.getMillis() + ")/")
                .key("j")
                .value(report.notes) //notes
                .key("k")
                .value(report.remarks)
                .key("l")
                .value(report.windSpeed)
                .key("m")
                .value(report.pressure)
                .key("n")
                .value(report.temperature)
                .key("q")
                .value(report.humidity)
                .key("r")
                .value(geom)
                .key("s")
                .value(report.startTime.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss") + report.startTime.withZone(DateTimeZone.UTC).toString("ZZ"))
                .key("t")
                .value(report.endTime.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss") + report.endTime.withZone(DateTimeZone.UTC).toString("ZZ"));

        // get weeds
        if (!report.entries.isEmpty()) {
            // An empty list omits the "o" key entirely rather than sending an empty array. "p"
            // below follows the same rule.
            out.key("o").array();

            for (SprayLineWeedRecord entry : report.entries) {
                out.object()
                        .key("a")
                        .value(entry.sprayLineId)
                        .key("b")
                        .value(entry.targetPestId)
                        .endObject();
            }

            out.endArray();
        }

        // get items
        if (!report.items.isEmpty()) {
            out.key("p").array();

            for (ReportItem item : report.items) {
                out.object()
                        .key("a")
                        .value(item.id)
                        .key("b")
                        .value(item.count)
                        .key("c")
                        .value(item.amount)
                        .key("d")
                        .value(item.code)
                        .endObject();
            }

            out.endArray();
        }

        // The first endObject closes the nested "q" object and the second closes the outer one, so
        // credentials sit beside "q", not inside it. JSONStringer throws JSONException if this
        // nesting gets out of step.
        out.endObject()

                .key("usr")
                .value(username)
                .key("pwd")
                .value(password)
                .endObject();

        return out;
    }

    /**
     * Sync a comment with the web server
     *
     * @param id  comment id
     * @param out web service response
     * @param pushClient upload client
     * @return false when storing the server's answer fails, otherwise true
     */
    public static boolean syncComment(final int id, String out, ValnoToSync2 pushClient) {

        // Returns false only when a database error stops storing the answer; the error is logged.
        SyncResult result = ValnoToSync2.parseResponse(out.trim());
        if (result != null && result.isResult()) {
            // get instance of database
            BaseDatabase db = ValnoToDatabase.getInstance(pushClient.getAppContext().activity);
            StringBuilder error = new StringBuilder();
            SQLiteDatabase sqlDb = null;
            try {
                sqlDb = db.getWritableDatabase();
                // Fetch and update share one transaction. Any exception is logged, and
                // endTransaction rolls back because setTransactionSuccessful was skipped.
                sqlDb.beginTransaction();

                ApplicationCommentDao dao = new ApplicationCommentDao(sqlDb);

                // get saved comment
                CommentRecord record = new CommentRecord();
                dao.fetchById(id, record, error);

                // A null id after the fetch means no stored comment, so nothing is written.
                if (record.commentId != null) {
                    record.onServer = true;
                    dao.update(record, error);
                }

                sqlDb.setTransactionSuccessful();
            } catch (Exception e) {
                FileLogger.logException(e);
                return false;
            } finally {
                if (sqlDb != null) {
                    sqlDb.endTransaction();
                    db.isPendingWrite();
                }
            }
        }else if (result != null){
            // A server-side failure changes nothing locally. A null result from an unparseable
            // response is ignored without logging.
            FileLogger.writeLog("E", "handleCommentInsert", "Unable to handle comment insert. Result: " + out.trim() + " ResultObject: " + result.toString());
            if (result.getError() != null) {
                SyncEngine.onSyncError(result.getError());
            }
        }

        return true;
    }

    /**
     * Sync a non-spray line with the web server
     *
     * @param id         line id
     * @param projectId  project id
     * @param applicationId  application id
     * @param out        web service response
     * @param pushClient upload client
     * @return false when storing the server's answer fails, otherwise true
     */
    public static boolean syncNoSprayLine(int id, int projectId, int applicationId, String out, ValnoToSync2 pushClient) {

        SyncResult result = ValnoToSync2.parseResponse(out.trim());
        if (result != null && result.isResult()) {
            // get instance of database
            BaseDatabase db = ValnoToDatabase.getInstance(pushClient.getAppContext().activity);
            StringBuilder error = new StringBuilder();
            SQLiteDatabase sqlDb = null;

            try {
                sqlDb = db.getWritableDatabase();
                sqlDb.beginTransaction();

                NoSprayLineRepository dao = new NoSprayLineRepository(sqlDb);
                // get saved spray record
                SprayRecord record = new SprayRecord();
                dao.loadById(id, record, error);

                // A null version after loading means no stored row. The transaction still commits
                // with nothing written.
                if (record.version != null) {
                    record.sequence = result.getNewId();
                    dao.update(record, error);
                }else{
                    FileLogger.logInfo("Unable to find old ID " + id);
                }

                sqlDb.setTransactionSuccessful();
            } catch (Exception e) {
                FileLogger.logException(e);
                return false;
            } finally {
                if (sqlDb != null) {
                    sqlDb.endTransaction();
                    db.isPendingWrite();
                }
            }
        }else if (result != null){
            FileLogger.writeLog("E", "NoSprayLineSync", "Unable to handle NoSprayLine insert. Result: " + out.trim() + " ResultObject: " + result.toString());
            if (result.getError() != null) {
                SyncEngine.onSyncError(result.getError());
                // Matched by substring, so any error text containing this marker also clears the
                // stored application's spray count, after the error has been forwarded.
                if(result.getError().contains("Application_Deleted")){
                    removeApplicationLine(projectId, applicationId, pushClient);
                }
            }
        }

        return true;
    }

    /**
     * Sync a spray line with the web server
     *
     * @param id         line id
     * @param projectId      project id
     * @param applicationId  application id
     * @param out        web service response
     * @param pushClient upload client
     * @return false when storing the server's answer fails, otherwise true
     */
    public static boolean syncSprayLine(int id, int projectId, int applicationId, String out, ValnoToSync2 pushClient) {

        SyncResult result = ValnoToSync2.parseResponse(out.trim());
        if (result != null && result.isResult()) {
            // get instance of database
            BaseDatabase db = ValnoToDatabase.getInstance(pushClient.getAppContext().activity);
            StringBuilder error = new StringBuilder();
            SQLiteDatabase sqlDb = null;

            try {
                sqlDb = db.getWritableDatabase();
                sqlDb.beginTransaction();

                SprayLineDatabase dao = new SprayLineDatabase(sqlDb);
                // get saved spray report
                SprayReport report = new SprayReport();
                dao.loadLine(id, report, error);

                // A null recordId after loading means no stored line. Nothing is updated, yet the
                // transaction still commits.
                if (report.recordId != null) {
                    report.windDirection = result.getNewId();
                    dao.updateLine(report, error);
                }

                sqlDb.setTransactionSuccessful();
            } catch (Exception e) {
                FileLogger.logException(e);
                return false;
            } finally {
                if (sqlDb != null) {
                    sqlDb.endTransaction();
                    db.isPendingWrite();
                }
            }
        }else if (result != null){
            FileLogger.writeLog("E", "SprayLineSync", "Unable to handle SprayLine insert. Result: " + out.trim() + " ResultObject: " + result.toString());
            if (result.getError() != null) {
                SyncEngine.onSyncError(result.getError());
                // Same substring match as in syncNoSprayLine.
                if(result.getError().contains("Application_Deleted")){
                    removeApplicationLine(projectId, applicationId, pushClient);
                }
            }
        }

        return true;
    }

    /**
     * Clears the stored application record locally.
     * - Can be invoked when a Application_Deleted error occurs when syncing
     *
     * @param projectId        Project id
     * @param applicationId        Application id
     * @param pushClient upload client
     */
    private static void removeApplicationLine(int projectId, int applicationId, ValnoToSync2 pushClient){
        // get instance of database
        BaseDatabase db = ValnoToDatabase.getInstance(pushClient.getAppContext().activity);
        StringBuilder error = new StringBuilder();
        SQLiteDatabase sqlDb = null;

        try {
            // Opens its own transaction. It is reached only from the failure branch, where the
            // caller holds none.
            sqlDb = db.getWritableDatabase();
            sqlDb.beginTransaction();

            ProjectApplicationStore dao = new ProjectApplicationStore(sqlDb);

            // load the application record
            SprayRecord2 output = new SprayRecord2();
            dao.load(projectId, applicationId, output, error);

            // clear the spray count and save the record
            output.serverNumber = null;
            // Only serverNumber is cleared. The record is updated, not removed.
            dao.update(output, error);

            sqlDb.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.logException(e);
        } finally {
            if (sqlDb != null) {
                sqlDb.endTransaction();
                db.isPendingWrite();
            }
        }
    }
}
