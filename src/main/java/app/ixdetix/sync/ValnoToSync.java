/*
 * Turns locally stored spray logger data into server insert requests and stores the ids the server
 * sends back. collectPendingRequests() walks each project, then its applications, then each
 * application's spray lines, weather intervals, no-spray lines and comments. It builds their JSON
 * with buildProjectJson(), buildApplicationJson() and helper classes, putting the fields under "q"
 * with the encrypted user name and the password beside them. The work is staged across repeated
 * calls: a project goes before its applications, an application before its child records, and
 * unsynced local tank mixes before the lines that use them. handleProjectInsertResult() and
 * handleApplicationInsertResult() store the returned server ids, and those ids let the next
 * collect call move on to the following stage.
 */
package app.ixdetix.sync;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import com.dorlero.MapItFast.BusinessObjects.Be_Weather_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Tank_Mix;
import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Tank_Mix_Data_Access;
import com.dorlero.MapItFast.Tools.AesEncryptor;
import com.dorlero.MapItFast.Tools.Base64Utils;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.forms.sync.SyncRequest;
import app.forms.sync.SyncResult;
import app.telvonex.SyncEngine;
import app.spray.ApplicatorTable;
import app.spray.CommentRecord;
import app.spray.JobRecord;
import app.spray.NoSprayLineRepository;
import app.spray.ProjectApplicationStore;
import app.spray.ReportItem;
import app.spray.SprayLineDatabase;
import app.spray.SprayLineTankMixDao;
import app.spray.SprayLineWeedDao;
import app.spray.SprayProjectStore;
import app.spray.SprayRecord;
import app.spray.SprayRecord2;
import app.spray.SprayRecord3;
import app.spray.SprayRecord4;
import app.spray.SprayReport;
import app.spray.ApplicationCommentDao;

/**
 * Has only static methods and keeps no state, so the database, credentials and key are passed in
 * on every call.
 */
public class ValnoToSync {

    /**
     * Builds JSON for an application submission.
     */
    public static JSONStringer buildApplicationJson(SprayRecord2 sprayRecord, Integer applicationServerId, String userName, String password) throws JSONException {
        // The result is {"q":{"a":..,"b":..,...,"h":[...]},"usr":..,"pwd":..}, and the caller gets
        // the stringer itself rather than a string.
        JSONStringer stringer = new JSONStringer();
        stringer.object().key("q").object().key("a").value(sprayRecord.applicationNumber).key("b")
                .value(applicationServerId).key("c").value(sprayRecord.tankMixId).key("d")
                .value(sprayRecord.sprayUnitId).key("e").value(sprayRecord.billingBasis).key("f")
                .value(sprayRecord.billingRate).key("g").value(sprayRecord.billingUnits);
        // The "h" array is written only when there are applicators. An empty list leaves the key out
        // entirely, and a null list would throw here.
        if (!sprayRecord.applicators.isEmpty()) {
            stringer.key("h").array();
            for (SprayRecord3 seed : sprayRecord.applicators) {
                // Each applicator object repeats applicationServerId under "b", so every entry
                // carries the same value as the outer "b".
                stringer.object().key("a").value(seed.certifiedApplicatorId).key("b").value(applicationServerId)
                        .key("c").value(seed.applicationNumber).key("d").value(seed.billingRate).key("e")
                        .value(seed.billingUnits).endObject();
            }
            stringer.endArray();
        }
        // The first endObject() closes "q" and the second closes the outer object, so "usr" and
        // "pwd" sit at the top level.
        stringer.endObject().key("usr").value(userName).key("pwd").value(password).endObject();
        return stringer;
    }

    /**
     * Builds JSON for a spray project submission.
     */
    public static JSONStringer buildProjectJson(JobRecord project, String userName, String password) throws JSONException {
        JSONStringer stringer = new JSONStringer();
        // This uses the same envelope as buildApplicationJson(): the project fields under "q", with
        // "usr" and "pwd" beside it.
        stringer.object().key("q").object().key("a").value(project.projectId).key("b")
                .value(project.getName()).key("c").value(project.year).key("d")
                .value(project.getComments()).key("e").value(project.getCustomer()).endObject()
                .key("usr").value(userName).key("pwd").value(password).endObject();
        return stringer;
    }

    /**
     * Collects the pending spray logger projects, applications, lines, weather intervals
     * and comments as insert requests.
     */
    public static List<SyncRequest> collectPendingRequests(SQLiteDatabase database, StringBuilder errorBuilder,
                                                           String userName, String password, String encryptionKey) {
        // Requests go into this list in the order they are found, so a project's or application's
        // insert always comes before anything queued after it in the same call.
        List<SyncRequest> requests = new ArrayList<SyncRequest>();
        AesEncryptor encryptor = new AesEncryptor();
        String encryptedUser = null;
        try {
            // The user name is encrypted once and reused for every request in this call.
            encryptedUser = encryptor.encrypt(userName, encryptionKey);
        } catch (Exception e) {
        }
        // If encryption throws or returns null, the call returns an empty list and writes nothing
        // to errorBuilder.
        if (encryptedUser == null) {
            return requests;
        }
        NoSprayLineRepository noSprayLineDao = new NoSprayLineRepository(database);
        SprayLineDatabase sprayLineDao = new SprayLineDatabase(database);
        SparseArray<List<Integer>> projectApplications = new SparseArray<List<Integer>>();
        // Both DAOs are asked to fill the same sparse array, keyed by local project id. Its values
        // are the ids that projectApplicationDao.load() takes with that project id.
        noSprayLineDao.loadProjectApplications(projectApplications);
        sprayLineDao.collectPendingKeys(projectApplications);
        // With no keys there is nothing pending, and the empty list is returned.
        if (projectApplications.size() > 0) {
            SprayProjectStore sprayProjectDao = new SprayProjectStore(database);
            Be_Tank_Mix_Data_Access tankMixDao = new Be_Tank_Mix_Data_Access(database);
            ProjectApplicationStore projectApplicationDao = new ProjectApplicationStore(database);
            ApplicatorTable applicatorDao = new ApplicatorTable(database);
            SprayLineDatabase sprayLineQueryDao = new SprayLineDatabase(database);
            SprayLineWeedDao sprayLineWeedDao = new SprayLineWeedDao(database);
            NoSprayLineRepository noSprayLineQueryDao = new NoSprayLineRepository(database);
            SprayLineTankMixDao sprayLineTankMixDao = new SprayLineTankMixDao(database);
            ApplicationCommentDao applicationCommentDao = new ApplicationCommentDao(database);
            // Shared by every project and application in this call and keyed by local tank mix id,
            // so each local mix is looked up and checked for a server id at most once per call in
            // the first pass over lines.
            HashMap<Integer, Be_Tank_Mix> tankMixCache = new HashMap<Integer, Be_Tank_Mix>();
            int projectIndex = 0;
            // Every branch below increments projectIndex exactly once. A branch that skipped it
            // would loop forever on the same key.
            while (projectIndex < projectApplications.size()) {
                int projectId = projectApplications.keyAt(projectIndex);
                List<Integer> tankIds = projectApplications.get(projectId);
                JobRecord project = new JobRecord();
                sprayProjectDao.loadById(projectId, project, errorBuilder);
                // loadById() leaves projectId null when no row is found, and such keys are
                // skipped.
                if (project.projectId != null) {
                    // A project without a server id is queued on its own. Its applications are
                    // skipped because their JSON needs project.serverId; they are collected on a
                    // later call, after handleProjectInsertResult() stores the id.
                    if (project.serverId == null) {
                        try {
                            JSONStringer projectJson = buildProjectJson(project, encryptedUser, password);
                            requests.add(new SyncRequest(SyncRequest.Action.INSERT,
                                    SyncRequest.DataType.SPRAY_LOGGER_PROJECT, projectJson, project.projectId));
                        } catch (JSONException e) {
                            FileLogger.logException(e);
                        }
                        projectIndex++;
                    } else {
                        for (Integer tankId : tankIds) {
                            SprayRecord2 appRecord = new SprayRecord2();
                            projectApplicationDao.load(tankId, projectId, appRecord, errorBuilder);
                            // A null applicationNumber means load() found no row for this id and
                            // project, so the id is skipped.
                            if (appRecord.applicationNumber == null) {
                                continue;
                            }
                            // An application with no serverNumber is not yet on the server, so only
                            // its insert is queued. Its lines, weather, no-spray lines and
                            // comments all carry serverNumber, so they wait until
                            // handleApplicationInsertResult() stores it.
                            if (appRecord.serverNumber == null) {
                                ApplicatorTable.WhereClause applicatorClause = applicatorDao.new WhereClause();
                                applicatorClause.conditions.add(applicatorDao.new Condition(ApplicatorTable.ApplicatorColumn.ValnoToProjectId, appRecord.projectId, ApplicatorTable.ComparisonOperator.EqualTo));
                                applicatorClause.conditions.add(applicatorDao.new Condition(ApplicatorTable.ApplicatorColumn.ApplicationNumber, appRecord.applicationNumber, ApplicatorTable.ComparisonOperator.EqualTo));
                                // buildApplicationJson() reads applicators, so the list is set
                                // here even when the query adds nothing.
                                appRecord.applicators = new ArrayList<SprayRecord3>();
                                applicatorDao.query(applicatorDao.new OrderBy(), applicatorClause, appRecord.applicators, errorBuilder);
                                try {
                                    // The project's server id, not an application id, is what
                                    // fills "b" in the application JSON and in each applicator
                                    // entry.
                                    JSONStringer applicationJson = buildApplicationJson(appRecord, project.serverId, encryptedUser, password);
                                    SyncRequest request = new SyncRequest(SyncRequest.Action.INSERT,
                                            SyncRequest.DataType.APPLICATION, applicationJson, project.projectId);
                                    // lastId carries the local applicationNumber with the insert
                                    // request.
                                    request.setLastId(appRecord.applicationNumber);
                                    requests.add(request);
                                } catch (JSONException e) {
                                    FileLogger.logException(e);
                                }
                            } else {
                                SprayLineDatabase.FilterSpec lineFilter = sprayLineQueryDao.new FilterSpec();
                                lineFilter.conditions.add(sprayLineQueryDao.new FilterCondition(SprayLineDatabase.SprayLineColumn.ValnoToProjectId, appRecord.projectId, SprayLineDatabase.ComparisonOperator.EqualTo));
                                lineFilter.conditions.add(sprayLineQueryDao.new FilterCondition(SprayLineDatabase.SprayLineColumn.ApplicationNumber, appRecord.applicationNumber, SprayLineDatabase.ComparisonOperator.EqualTo));
                                // A null ServerId limits the query to lines not yet accepted by
                                // the server, so lines already synced are not sent again.
                                lineFilter.conditions.add(sprayLineQueryDao.new FilterCondition(SprayLineDatabase.SprayLineColumn.ServerId, null, SprayLineDatabase.ComparisonOperator.EqualTo));
                                List<SprayReport> sprayLines = new ArrayList<SprayReport>();
                                sprayLineQueryDao.selectLines(sprayLineQueryDao.new SortSpec(), lineFilter, sprayLines, errorBuilder);
                                boolean pending = true;
                                for (SprayReport line : sprayLines) {
                                    SprayLineTankMixDao.WhereClause mixClause = sprayLineTankMixDao.new WhereClause();
                                    mixClause.conditions.add(sprayLineTankMixDao.new WhereCondition(SprayLineTankMixDao.SprayLineColumn.SprayLineId, line.recordId, SprayLineTankMixDao.ComparisonOperator.EqualTo));
                                    // items is filled before the pending check. The second loop
                                    // and the choice between SPRAY_LINE and SPRAY_LINE_V2 rely on
                                    // it being set.
                                    line.items = new ArrayList<ReportItem>();
                                    sprayLineTankMixDao.query(mixClause, sprayLineTankMixDao.new OrderByClause(), line.items, errorBuilder);
                                    for (ReportItem mix : line.items) {
                                        // ids below -100 refer to local tank mixes
                                        if (mix.count != null && mix.count.intValue() < -100) {
                                            if (tankMixCache.containsKey(mix.count)) {
                                                continue;
                                            }
                                            Be_Tank_Mix existingMix = new Be_Tank_Mix();
                                            tankMixDao.GetForKey(mix.count, existingMix, new StringBuilder());
                                            tankMixCache.put(mix.count, existingMix);
                                            if (existingMix.ServerId == null) {
                                                // The mix has no server id yet, so its own insert
                                                // request is queued, and the line that uses it must
                                                // wait.
                                                SyncRequest mixRequest = TankMixSyncHandler.loadTankMix(database, new StringBuilder(0), encryptedUser, password, encryptionKey, existingMix.TankMixId);
                                                requests.add(mixRequest);
                                                pending = false;
                                            }
                                        }
                                    }
                                    // unsynced tank mixes go first; the lines follow in a later pass
                                    if (!pending) {
                                        // Returns at the first line that needs an unsynced mix.
                                        // Requests queued so far, including the mix requests, are
                                        // returned, and every later line, application and project
                                        // waits for a later call.
                                        return requests;
                                    }
                                }
                                // Reached only when no line needed an unsynced mix, so every local
                                // mix id seen here already has a server id.
                                for (SprayReport line : sprayLines) {
                                    SprayLineWeedDao.WhereClause weedClause = sprayLineWeedDao.new WhereClause();
                                    weedClause.conditions.add(sprayLineWeedDao.new WhereCondition(SprayLineWeedDao.SprayLineWeedColumn.SprayLineId, line.recordId, SprayLineWeedDao.ComparisonOperator.EqualTo));
                                    line.entries = new ArrayList<>();
                                    sprayLineWeedDao.query(weedClause, sprayLineWeedDao.new OrderByClause(), line.entries, errorBuilder);
                                    for (ReportItem mix : line.items) {
                                        if (mix != null && mix.count != null && mix.count.intValue() < -100) {
                                            Be_Tank_Mix existingMix = new Be_Tank_Mix();
                                            tankMixDao.GetForKey(mix.count, existingMix, new StringBuilder());
                                            // Swaps the local id for the mix's server id and
                                            // writes it back. The line JSON built below then
                                            // carries server ids, and the row is no longer seen as
                                            // local next time.
                                            mix.count = existingMix.ServerId;
                                            sprayLineTankMixDao.update(mix, new StringBuilder());
                                        }
                                    }
                                    try {
                                        String geometry = Base64Utils.encode(line.geometry, 8);
                                        JSONStringer lineJson = SyncJsonHelper.buildSprayLineJson(line, geometry, project.serverId, appRecord.serverNumber, encryptedUser, password);
                                        // A line with no tank-mix items goes out as SPRAY_LINE. A
                                        // line with, say, two items goes out as SPRAY_LINE_V2.
                                        // Both carry the same JSON and the line's recordId.
                                        SyncRequest lineRequest = line.items.size() == 0
                                                ? new SyncRequest(SyncRequest.Action.INSERT, SyncRequest.DataType.SPRAY_LINE, lineJson, line.recordId)
                                                : new SyncRequest(SyncRequest.Action.INSERT, SyncRequest.DataType.SPRAY_LINE_V2, lineJson, line.recordId);
                                        lineRequest.setCurrentId(line.targetId);
                                        lineRequest.setLastId(line.sprayCount);
                                        requests.add(lineRequest);
                                    } catch (IOException e) {
                                        FileLogger.logException(e);
                                    } catch (JSONException e) {
                                        FileLogger.logException(e);
                                    }
                                }
                                try {
                                    Be_Weather_Data_Access weatherDao = new Be_Weather_Data_Access(database);
                                    // Weather records are fetched by application number and local
                                    // project id. They are not filtered by server state here.
                                    List<SprayRecord4> weatherRecords = weatherDao.GetByApplication(appRecord.applicationNumber, appRecord.projectId);
                                    for (int i = 0; i < weatherRecords.size(); i++) {
                                        SprayRecord4 weatherRecord = weatherRecords.get(i);
                                        if (weatherRecord != null) {
                                            try {
                                                JSONStringer weatherStringer = ChemicalSyncTask.buildWeatherJson(weatherRecord, project.serverId, appRecord.serverNumber, encryptedUser, password);
                                                // A null target id throws here, and the inner catch
                                                // logs it and skips only that record.
                                                SyncRequest weatherRequest = new SyncRequest(SyncRequest.Action.INSERT, SyncRequest.DataType.WEATHER_INTERVAL,
                                                        weatherStringer, Integer.valueOf(weatherRecord.getTargetId().intValue()),
                                                        weatherRecord.getTimeOrEpoch());
                                                requests.add(weatherRequest);
                                            } catch (Exception weatherEx) {
                                                FileLogger.logException(weatherEx);
                                            }
                                        }
                                    }
                                } catch (Exception | Error e) {
                                    // A failure while fetching weather is only logged, so the
                                    // no-spray lines and comments below are still collected.
                                    Log.e("error message", e.toString());
                                }
                                NoSprayLineRepository.WhereClause noSprayClause = noSprayLineQueryDao.new WhereClause();
                                noSprayClause.conditions.add(noSprayLineQueryDao.new WhereCondition(NoSprayLineRepository.NoSprayLineColumn.ValnoToProjectId, appRecord.projectId, NoSprayLineRepository.ComparisonOperator.EqualTo));
                                noSprayClause.conditions.add(noSprayLineQueryDao.new WhereCondition(NoSprayLineRepository.NoSprayLineColumn.ApplicationNumber, appRecord.applicationNumber, NoSprayLineRepository.ComparisonOperator.EqualTo));
                                // As with spray lines, a null ServerId keeps only no-spray lines
                                // the server has not yet accepted.
                                noSprayClause.conditions.add(noSprayLineQueryDao.new WhereCondition(NoSprayLineRepository.NoSprayLineColumn.ServerId, null, NoSprayLineRepository.ComparisonOperator.EqualTo));
                                List<SprayRecord> noSprayRecords = new ArrayList<SprayRecord>();
                                noSprayLineQueryDao.query(noSprayLineQueryDao.new OrderingSpec(), noSprayClause, noSprayRecords, errorBuilder);
                                for (SprayRecord noSprayRecord : noSprayRecords) {
                                    try {
                                        String noSprayGeometry = Base64Utils.encode(noSprayRecord.geometry, 8);
                                        JSONStringer noSprayStringer = SyncJsonHelper.buildNoSprayLineJson(noSprayRecord, noSprayGeometry, project.serverId, appRecord.serverNumber, encryptedUser, password);
                                        SyncRequest noSprayRequest = new SyncRequest(SyncRequest.Action.INSERT,
                                                SyncRequest.DataType.NO_SPRAY_LINE, noSprayStringer, noSprayRecord.version);
                                        noSprayRequest.setCurrentId(noSprayRecord.sprayUnitId);
                                        noSprayRequest.setLastId(noSprayRecord.flowMeterNumber);
                                        requests.add(noSprayRequest);
                                    } catch (JSONException e) {
                                        FileLogger.logException(e);
                                    } catch (IOException e) {
                                        FileLogger.logException(e);
                                    }
                                }
                                ApplicationCommentDao.WhereClause commentClause = applicationCommentDao.new WhereClause();
                                commentClause.conditions.add(applicationCommentDao.new WhereCondition(ApplicationCommentDao.CommentColumn.ValnoToProjectId, appRecord.projectId, ApplicationCommentDao.CompareOp.EqualTo));
                                commentClause.conditions.add(applicationCommentDao.new WhereCondition(ApplicationCommentDao.CommentColumn.ApplicationNumber, appRecord.applicationNumber, ApplicationCommentDao.CompareOp.EqualTo));
                                // OnServer equal to 0 selects only comments not yet marked as
                                // sent.
                                commentClause.conditions.add(applicationCommentDao.new WhereCondition(ApplicationCommentDao.CommentColumn.OnServer, Integer.valueOf(0), ApplicationCommentDao.CompareOp.EqualTo));
                                List<CommentRecord> comments = new ArrayList<CommentRecord>();
                                applicationCommentDao.query(applicationCommentDao.new OrderBy(), commentClause, comments, errorBuilder);
                                for (CommentRecord comment : comments) {
                                    try {
                                        JSONStringer commentStringer = SyncJsonHelper.buildCommentJson(comment.comment, project.serverId, appRecord.serverNumber, encryptedUser, password);
                                        SyncRequest commentRequest = new SyncRequest(SyncRequest.Action.INSERT,
                                                SyncRequest.DataType.COMMENT, commentStringer, comment.commentId);
                                        // The comment's local project id and application number
                                        // are carried on the request beside its commentId.
                                        commentRequest.setCurrentId(comment.valnoToProjectId);
                                        commentRequest.setLastId(comment.applicationNumber);
                                        requests.add(commentRequest);
                                    } catch (JSONException e) {
                                        FileLogger.logException(e);
                                    }
                                }
                            }
                        }
                        projectIndex++;
                    }
                } else {
                    projectIndex++;
                }
            }
        }
        return requests;
    }

    /**
     * Completes an application insert and persists serverNumber.
     */
    public static boolean handleApplicationInsertResult(int applicationId, int projectId, String body, ValnoToSync2 pushClient) {
        // body must not be null, since it is trimmed before parsing. parseResponse() may return
        // null, and that case falls through both branches to return true.
        SyncResult resultObject = ValnoToSync2.parseResponse(body.trim());
        if (resultObject != null && resultObject.isResult()) {
            // The database comes from the helper reached through pushClient's app context, not
            // from the caller.
            BaseDatabase databaseHelper = ValnoToDatabase.getInstance(pushClient.getAppContext().activity);
            StringBuilder error = new StringBuilder();
            SQLiteDatabase database = null;
            try {
                database = databaseHelper.getWritableDatabase();
                database.beginTransaction();
                ProjectApplicationStore projectApplicationDao = new ProjectApplicationStore(database);
                SprayRecord2 appRecord = new SprayRecord2();
                // The application is reloaded inside the transaction, and its serverNumber is set
                // only if the row still exists.
                projectApplicationDao.load(applicationId, projectId, appRecord, error);
                if (appRecord.projectId != null) {
                    // Once serverNumber is set, the next collectPendingRequests() call stops
                    // queuing this application's insert and queues its lines, weather, no-spray
                    // lines and comments.
                    appRecord.serverNumber = resultObject.getNewId();
                    projectApplicationDao.update(appRecord, error);
                }
                // Marked successful only after the update. An exception skips this, so
                // endTransaction() in the finally block rolls the work back.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                FileLogger.logException(e);
                // Returning here still runs the finally block, so the transaction is ended even on
                // failure.
                return false;
            } finally {
                if (database != null) {
                    database.endTransaction();
                    databaseHelper.isPendingWrite();
                }
            }
        } else if (resultObject != null) {
            // A parsed but unsuccessful result is logged with the raw body and the parsed object,
            // and no local application data is changed.
            FileLogger.writeLog("E", "MapItFast",
                    "Unable to handle ValnoToProject insert. Result: " + body.trim()
                            + " ResultObject: " + resultObject.toString());
            if (resultObject.getError() != null) {
                // Every error text is passed to the sync engine, not only "Job_Deleted".
                SyncEngine.onSyncError(resultObject.getError());
                // On "Job_Deleted" the project's server id is cleared. The next
                // collectPendingRequests() then queues the project insert again before any of its
                // applications.
                if (resultObject.getError().contains("Job_Deleted")) {
                    BaseDatabase databaseHelper = ValnoToDatabase.getInstance(pushClient.getAppContext().activity);
                    StringBuilder error = new StringBuilder();
                    SQLiteDatabase localDatabase = null;
                    try {
                        localDatabase = databaseHelper.getWritableDatabase();
                        localDatabase.beginTransaction();
                        SprayProjectStore sprayProjectDao = new SprayProjectStore(localDatabase);
                        JobRecord project = new JobRecord();
                        sprayProjectDao.loadById(projectId, project, error);
                        // Only the project's serverId is cleared. The application's own rows are
                        // left as they are.
                        project.serverId = null;
                        sprayProjectDao.update(project, error);
                        localDatabase.setTransactionSuccessful();
                    } catch (Exception e) {
                        FileLogger.logException(e);
                    } finally {
                        if (localDatabase != null) {
                            localDatabase.endTransaction();
                            databaseHelper.isPendingWrite();
                        }
                    }
                }
            }
        }
        // True whether the response succeeded, reported an error or could not be parsed; false only
        // when storing the server's answer failed.
        return true;
    }

    /**
     * Completes a project insert and stores the server id.
     */
    public static boolean handleProjectInsertResult(int projectId, String body, SyncEngine engine) {
        // Follows the same three outcomes as handleApplicationInsertResult(): success stores an
        // id, a parsed error is logged and reported, and an unparseable body does nothing.
        SyncResult resultObject = ValnoToSync2.parseResponse(body.trim());
        if (resultObject != null && resultObject.isResult()) {
            // Unlike the application handler, the database helper is reached through the engine's
            // activity.
            BaseDatabase databaseHelper = ValnoToDatabase.getInstance(engine.activity);
            StringBuilder error = new StringBuilder();
            SQLiteDatabase database = null;
            try {
                database = databaseHelper.getWritableDatabase();
                database.beginTransaction();
                SprayProjectStore sprayProjectDao = new SprayProjectStore(database);
                JobRecord project = new JobRecord();
                // The project is reloaded by its local id inside the transaction. If no row is
                // found, nothing is updated but the transaction is still marked successful.
                sprayProjectDao.loadById(projectId, project, error);
                if (project.projectId != null) {
                    // Once the server id is stored, collectPendingRequests() moves on from queuing
                    // this project to queuing its applications.
                    project.serverId = resultObject.getNewId();
                    sprayProjectDao.update(project, error);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                FileLogger.logException(e);
                return false;
            } finally {
                if (database != null) {
                    database.endTransaction();
                    databaseHelper.isPendingWrite();
                }
            }
        } else if (resultObject != null) {
            // A failed project insert changes no local data, so the next collect call queues the
            // same project again.
            FileLogger.writeLog("E", "ValnoToProjectSync",
                    "Unable to handle ValnoToProject insert. Result: " + body.trim()
                            + " ResultObject: " + resultObject.toString());
            if (resultObject.getError() != null) {
                SyncEngine.onSyncError(resultObject.getError());
            }
        }
        // True whether the response succeeded, reported an error or could not be parsed; false only
        // when storing the server's answer failed.
        return true;
    }
}
