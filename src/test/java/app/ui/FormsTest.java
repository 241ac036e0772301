/*
 * Robolectric tests that drive the form workflow on a map point and on a picture. Each test starts
 * from the same setup: a logged-in user, a local sync server, a registered forms app, one project
 * with one point, and form definition 7 named Survey. The helpers open the object's dialog, pick a
 * form and play the forms app's side by writing an instance file and returning a result. The tests
 * then check the stored rows, the files, the rows the server received and the dialogs shown. Many
 * steps run the main looper or poll with waitFor, because dialogs, fragment commits and sync
 * finish asynchronously.
 */
package app.ui;

import static com.dorlero.MapItFast.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.TestApp;
import com.dorlero.MapItFast.Tools.PermissionChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.SyncServer;

import app.talnobex.FormInfo;
import app.talnobex.FormPermissions;
import app.talnobex.GeoLineFormRecord;
import app.talnobex.PictureFormRow;
import app.talnobex.TalnoBexItem;
import app.geoline.Photo;
import app.geoline.Waypoint;
import app.proto.Event;
import app.proto.FormAction;
import com.dorlero.MapItFast.Tools.UrlEncoder;
import com.google.protobuf.ByteString;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

/** Forms on a map object: fill in, view, edit, duplicate and delete, from the object's dialog. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {
    /**
     * The running main activity, started against the test server in setup; every test drives the
     * UI through it and reads its state.
     */
    private MapItFastMobile activity;
    /**
     * The app database, emptied in setup; tests seed rows into it directly and read rows back to
     * check what the UI stored.
     */
    private MapItFastDatabase db;
    /**
     * The point added in setup. Form rows are keyed on its local id, which stays 0 until the point
     * has been stored.
     */
    private com.dorlero.MapItFast.MapObjects.MapItemOverlay point;
    /**
     * A local sync server, created and started fresh for each test and stopped after it; tests
     * inspect what it received through getForms.
     */
    private SyncServer server;

    /**
     * Creates any missing parent folders first, so writing into a not yet existing forms folder
     * does not fail; FileWriter without append replaces any earlier content.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    /** A logged-in user, the forms app installed, a project with one point and one synced form definition. */
    @Before
    public void startWithAPointAndAFormDefinition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the user "ann" and the FREE level are in place before
        // the activity below starts and reads them.
        app.getSharedPreferences("MapItFastMobile", 0).edit().putString("clUsr", "ann").putString("clLvl", "FREE").commit();
        // a fresh process, so the project and its point are local ids 1
        TestApp.freshDatabases();
        db = MapItFastDatabase.getDatabase(app);
        // Empties every table so that counts asserted later, such as exactly one form row on the
        // point, start from zero.
        db.clearAllTables();
        server = new SyncServer();
        server.start(0);
        server.addUser("ann", "pw");
        // Starts the main activity pointed at the server just started; get returns the created
        // activity.
        activity = TestApp.startWithServer(server).get();
        // Builds a launcher entry for the forms app package, which is registered with
        // Robolectric's package manager below so that a query for ACTION_MAIN with
        // CATEGORY_LAUNCHER resolves to it.
        ResolveInfo formsApp = new ResolveInfo();
        formsApp.activityInfo = new ActivityInfo();
        formsApp.activityInfo.packageName = "org.odk.collect.android";
        formsApp.activityInfo.name = "org.odk.collect.android.activities.MainMenuActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), formsApp);

        // The project is created asynchronously, so the next step polls until currentProject is
        // set.
        activity.createNewProject("Farm", "");
        waitFor(() -> activity.currentProject != null);
        // A fix at 45.5, -122.6 is put in lastLocation, so adding a point at the current location
        // has a position to use.
        Location fix = new Location("gps");
        fix.setLatitude(45.5);
        fix.setLongitude(-122.6);
        activity.lastLocation = fix;
        activity.mapEditOverlay.addPointAtLocation(false);
        // The new point is the last item in the layer overlay; with 3 items it is at index 2.
        point = (com.dorlero.MapItFast.MapObjects.MapItemOverlay) activity.mapHolder.layerOverlay.getItem(activity.mapHolder.layerOverlay.size() - 1);
        // The id becomes nonzero only once the point is saved, and form rows need that id.
        waitFor(() -> point.getId() != 0);

        // Writes a definition file under the forms path and registers it as form 7, named Survey,
        // with typeName holding the file's path; every test refers to formInfoId 7.
        File definition = new File(MapItFastApp.FORMS_PATH, "survey.xml");
        write(definition, "<h:html/>");
        FormInfo survey = new FormInfo();
        survey.formInfoId = 7;
        survey.formName = "Survey";
        survey.typeName = definition.getPath();
        db.getFormXmlDao().insert(survey);
    }

    @After
    public void stopServer() {
        // The sync engine is shut down before the server, so no background sync keeps running
        // against a stopped server.
        activity.syncEngine.shutdown();
        server.stop();
    }

    private void logIn() throws Exception {
        TestApp.logIn(activity, "ann", "pw");
    }

    /**
     * String.valueOf turns a missing title into "null", so equals checks on the result never
     * throw.
     */
    private static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    private View formsTab() {
        // Uses whichever object dialog is currently shown under the "map_object_dialog" tag.
        return formsTab((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("map_object_dialog"));
    }

    private DialogFragment openObjectDialog() {
        return openObjectDialog(point);
    }

    private DialogFragment openObjectDialog(org.osmdroid.views.overlay.OverlayItem item) {
        // Opens the dialog by the item's index in the overlay. Idling the main looper commits the
        // fragment transaction before the dialog is looked up by its tag.
        activity.mapHolder.layerOverlay.openItemDialog(activity.mapHolder.layerOverlay.indexOf(item), activity.mapHolder.mapView);
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("map_object_dialog");
    }

    private View formsTab(DialogFragment objectDialog) {
        // Searches the dialog's child fragments for the forms tab and returns its view, or null
        // while that tab has not been created.
        for (Fragment f : objectDialog.getChildFragmentManager().getFragments()) {
            if (f instanceof FormsTabFragment) return f.getView();
        }
        return null;
    }

    /** The forms app's end: writes the instance where it was asked to and returns RESULT_OK. */
    private ShadowActivity.IntentForResult fillIn(int expectedRequest, String answer) throws Exception {
        // Takes, and so consumes, the next activity started for result. It checks the request code
        // and that the target is the forms app's entry activity before answering.
        ShadowActivity.IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expectedRequest, launched.requestCode);
        assertEquals("org.odk.collect.android.activities.FormEntryActivity", launched.intent.getComponent().getClassName());
        // Writes the instance to the path given in the MIF_TargetPath extra; for "North field" the
        // file holds <data><site>North field</site><group><count>3</count></group></data>.
        write(new File(launched.intent.getStringExtra("MIF_TargetPath")),
                "<data><site>" + answer + "</site><group><count>3</count></group></data>");
        // Delivers RESULT_OK for the launched intent, then idles the looper so the app's result
        // handling runs before the caller checks it.
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        return launched;
    }

    /** INFO tab forms button, the available forms picker, the forms app, then the stored row. */
    private PictureFormRow fillInNewForm() throws Exception {
        fillInNewForm(point);
        // Exactly one row is expected, because each test's point starts with no forms.
        List<PictureFormRow> rows = db.getPointFormDao().getByMapObjectId(point.getId());
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private void fillInNewForm(org.osmdroid.views.overlay.OverlayItem item) throws Exception {
        // Steps: open the object's dialog, tap its forms button, find the list inside the latest
        // alert dialog, check that Survey is first and pick it.
        DialogFragment objectDialog = openObjectDialog(item);
        objectDialog.getView().findViewById(R.id.on_tap_forms).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView forms = findList((ViewGroup) picker.getWindow().getDecorView());
        assertEquals("Survey", ((FormInfo) forms.getItemAtPosition(0)).formName);
        forms.performItemClick(null, 0, 0);
        // A new entry is expected under request code 10 with ACTION_VIEW, while edits below use
        // 11.
        ShadowActivity.IntentForResult launched = fillIn(10, "North field");
        assertEquals(Intent.ACTION_VIEW, launched.intent.getAction());
    }

    /**
     * Depth-first search of the view tree; it returns the first ListView found, or null when the
     * tree has none.
     */
    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) return (ListView) child;
            if (child instanceof ViewGroup && findList((ViewGroup) child) != null) return findList((ViewGroup) child);
        }
        return null;
    }

    @Test
    public void fillingInANewFormStoresItAndListsItOnTheFormsTab() throws Exception {
        // The stored row takes its id and name from the Survey definition, operation "I", the
        // dirty flag and the creator "ann" set in setup.
        PictureFormRow row = fillInNewForm();
        assertEquals(7, row.formInfoId);
        assertEquals("Survey", row.formName);
        assertEquals("I", row.operation);
        assertTrue(row.isDirty);
        assertEquals("ann", row.creator);
        // A new instance lives under the unsynchronized forms path and holds the answer written by
        // fillIn.
        assertTrue(row.fileLocation.startsWith(MapItFastApp.UNSYNCHRONIZED_FORMS_PATH));
        assertTrue(new String(Files.readAllBytes(new File(row.fileLocation).toPath())).contains("North field"));
        // the object's dialog reopens on its FORMS tab, which lists the new form as not yet sent
        DialogFragment objectDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("map_object_dialog");
        Button listed = formsTab(objectDialog).findViewById(R.id.form_view_btn);
        // The listed button shows the form name followed by the pending_send string.
        assertEquals("Survey" + activity.getString(R.string.pending_send), listed.getText().toString());
    }

    @Test
    public void viewingAFormShowsItsAnswers() throws Exception {
        // After the fill-in, the forms tab of the reopened object dialog lists the form; tapping
        // its view button opens the ViewFormDialog.
        fillInNewForm();
        formsTab((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("map_object_dialog"))
                .findViewById(R.id.form_view_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment view = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ViewFormDialog");
        ListView answers = view.getDialog().findViewById(R.id.view_form_list_view);
        // Two entries are expected from the instance: site, then count, which sits inside group;
        // the group element itself is not listed.
        assertEquals(2, answers.getCount());
        assertEquals(new Pair<>("site", "North field"), answers.getItemAtPosition(0));
        assertEquals(new Pair<>("count", "3"), answers.getItemAtPosition(1));
    }

    @Test
    public void editingAndDuplicatingAFormGoThroughTheFormsApp() throws Exception {
        PictureFormRow row = fillInNewForm();
        View tab = formsTab((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("map_object_dialog"));
        tab.findViewById(R.id.form_edit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Editing uses request code 11 and ACTION_EDIT, and the forms app writes into a file under
        // the temp forms path rather than the stored file.
        ShadowActivity.IntentForResult edit = fillIn(11, "South field");
        assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
        assertTrue(edit.intent.getStringExtra("MIF_TargetPath").startsWith(MapItFastApp.TEMP_FORMS_PATH));
        PictureFormRow edited = db.getPointFormDao().findByFormInfoIdLocalIdMapObjectId(7, row.localId, point.getId());
        // After the edit the row's operation is "O". It keeps its file location, and that file now
        // holds the edited answer.
        assertEquals("O", edited.operation);
        // the object's dialog is replaced, not stacked, by the one showing the new list
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MapObjectDialog).count());
        assertEquals(row.fileLocation, edited.fileLocation);
        assertTrue(new String(Files.readAllBytes(new File(edited.fileLocation).toPath())).contains("South field"));

        tab = formsTab((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("map_object_dialog"));
        // A long click on the edit button asks for confirmation; its positive button starts a
        // duplicate with request code 13 and the MapItFast_DuplicateRecord extra.
        tab.findViewById(R.id.form_edit_btn).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MapItFastAlertDialog");
        confirm.getDialog().findViewById(R.id.custom_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult copy = fillIn(13, "South field copy");
        assertTrue(copy.intent.getBooleanExtra("MapItFast_DuplicateRecord", false));
        List<PictureFormRow> rows = db.getPointFormDao().getByMapObjectId(point.getId());
        // The copy is a second row on the point with its own instance file.
        assertEquals(2, rows.size());
        assertFalse(rows.get(0).fileLocation.equals(rows.get(1).fileLocation));
    }

    @Test
    public void deletingAnUnsentFormRemovesOnlyItsRowAndFiles() throws Exception {
        PictureFormRow row = fillInNewForm();
        // a line form row that happens to share the ids stays untouched
        GeoLineFormRecord other = new GeoLineFormRecord();
        other.formInfoId = 7;
        other.localId = row.localId;
        other.mapObjectId = point.getId();
        db.getGeoLineFormDao().insert(other);

        // Delete asks for confirmation in a custom dialog; only its positive button removes the
        // form.
        formsTab((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("map_object_dialog"))
                .findViewById(R.id.form_delete_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MapItFastAlertDialog");
        confirm.getDialog().findViewById(R.id.custom_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(db.getPointFormDao().getByMapObjectId(point.getId()).isEmpty());
        // The instance's parent folder is removed along with the row, while the line record stays
        // findable.
        assertFalse(new File(row.fileLocation).getParentFile().exists());
        assertNotNull(db.getGeoLineFormDao().findByIds(7, row.localId, point.getId()));
    }

    /** The server's id of the test's point, which differs from its local id. */
    private int pointServerId() {
        // The point's sortOrder holds its server id. The assertNotEquals makes sure the checks
        // that use it would catch a local id sent in its place.
        int serverId = db.getPointDao().get(point.getId()).sortOrder;
        assertNotEquals(point.getId(), serverId);
        return serverId;
    }

    @Test
    public void forceSendingAFormSendsItOnThePointsServerIdAndStoresTheServerRowId() throws Exception {
        server.addUser("ann", "pw", SyncServer.Level.ENTERPRISE);     // sync is for enterprise accounts
        logIn();
        // Force Sync Current sends the project and its point, which gets its server id
        activity.handleOptionsAction(305);
        // The forced sync dialog's content is a table; the test clicks the first view of its sixth
        // row, then the dialog's negative button.
        TableLayout table = (TableLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((Button) ((ViewGroup) table.getChildAt(5)).getChildAt(0)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The console's cancel button reading the close string is the test's signal that the
        // forced sync has finished.
        waitFor(() -> activity.findViewById(R.id.btnConsoleCancel) != null
                && activity.getString(R.string.close).equals(((Button) activity.findViewById(R.id.btnConsoleCancel)).getText().toString()));
        PictureFormRow row = fillInNewForm();
        // A long click on the form's view button offers to send that form now; the positive button
        // starts the send.
        formsTab().findViewById(R.id.form_view_btn).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The send has finished once the row holds the server's row id; the row is then no longer
        // dirty.
        waitFor(() -> db.getPointFormDao().findByFormInfoIdLocalIdMapObjectId(7, row.localId, point.getId()).rowId != null);
        PictureFormRow sent = db.getPointFormDao().findByFormInfoIdLocalIdMapObjectId(7, row.localId, point.getId());
        assertFalse(sent.isDirty);
        assertEquals(1, server.getForms().size());
        // The server received the form on the point's server id, not its local id, under the same
        // row id the device stored.
        assertEquals(pointServerId(), server.getForms().get(0).getMapObjectId());
        assertEquals((int) sent.rowId, server.getForms().get(0).getFormRowId());
        assertEquals("Survey", server.getForms().get(0).getFormName());
        // A dialog titled with the send_results string reports the outcome.
        waitFor(() -> activity.getString(R.string.send_results).equals(title(ShadowAlertDialog.getLatestAlertDialog())));
    }

    @Test
    public void formsSentByTheBackgroundSyncOrForcedStayOnTheirObjects() throws Exception {
        server.addUser("ann", "pw", SyncServer.Level.ENTERPRISE);     // sync is for enterprise accounts
        logIn();
        fillInNewForm();
        // a picture of the project as a download stores it: local id 1, server id 40
        Photo photo = new Photo();
        // The picture is attached to the current project through its position field, at 45.4,
        // -122.5.
        photo.position = activity.currentProject.localProjectId;
        photo.latitude = 45.4;
        photo.longitude = -122.5;
        photo.sortOrder = 40;
        int pictureId = (int) db.getPictureDao().insertAndGetId(photo);
        // Reloads the project so the inserted picture gets an overlay item; the test polls until
        // the item can be found by id.
        activity.loadProject(activity.currentProject.localProjectId, true);
        waitFor(() -> activity.mapHolder.layerOverlay.findPictureById(pictureId) != null);
        org.osmdroid.views.overlay.OverlayItem picture = activity.mapHolder.layerOverlay.findPictureById(pictureId);
        fillInNewForm(picture);
        // The first picture form is sent on its own and must arrive on 40, the picture's server
        // id.
        formsTab().findViewById(R.id.form_view_btn).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.getForms().size() == 1);
        assertEquals(40, server.getForms().get(0).getMapObjectId());
        // The local id of the form just sent on the picture; below, only the other picture forms
        // are checked for serverMapObjectId.
        int forced = db.getPictureFormDao().findByType(activity.currentProject.localProjectId).get(0).localId;
        fillInNewForm(picture);
        // Enabling background sync sends the remaining two forms, the point's and the second
        // picture form, for three on the server.
        activity.setSyncEnabled(true);
        // the engine's first run, after 15 s, sends the project and its point, then the forms
        waitFor(() -> server.getForms().size() == 3);
        waitFor(() -> db.getPointFormDao().getByMapObjectId(point.getId()).stream().noneMatch(r -> r.isDirty));
        waitFor(() -> db.getPictureFormDao().findByType(activity.currentProject.localProjectId).stream().noneMatch(r -> r.isDirty));
        // Picture rows keep the local picture id in mapObjectId, and synced ones also store 40 as
        // serverMapObjectId.
        for (PictureFormRow r : db.getPictureFormDao().findByType(activity.currentProject.localProjectId)) {
            assertEquals(pictureId, r.mapObjectId);
            if (r.localId != forced) assertEquals(40, (int) r.serverMapObjectId);
        }
        List<PictureFormRow> rows = db.getPointFormDao().getByMapObjectId(point.getId());
        assertEquals(1, rows.size());
        // Server entries whose type is 2 must be on object 40; any other entry must be the point's
        // single form, on the point's server id with its row id.
        for (FormAction f : server.getForms()) {
            if (f.getType() == 2) {
                assertEquals(40, f.getMapObjectId());
            } else {
                assertEquals(f.getFormRowId(), (int) rows.get(0).rowId);
                assertEquals(pointServerId(), f.getMapObjectId());
            }
        }
        assertEquals(pointServerId(), (int) rows.get(0).serverMapObjectId);
    }

    @Test
    public void anEditRefusedOnTheDeviceIsAskedOfTheServer() throws Exception {
        logIn();
        PictureFormRow row = fillInNewForm();
        // Form 7 gets an edit level "S" that refuses this user on the device, and the server is
        // set to refuse edits of form 7 with the given message.
        FormPermissions ownerOnly = new FormPermissions();
        ownerOnly.formInfoId = 7;
        ownerOnly.viewPermission = ownerOnly.deletePermission = ownerOnly.contributePermission = "A";
        ownerOnly.editPermission = "S";
        db.getFormPermissionsDao().insertAll(ownerOnly);
        server.denyFormEdit(7, "Only the owner may edit this form.");

        formsTab().findViewById(R.id.form_edit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button of the refusal dialog asks the server; its denial appears as a
        // "Permission Denied" dialog with the server's message, and no forms app is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Permission Denied".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals("Only the owner may edit this form.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With the server's denial cleared, the same steps reach the forms app, and the answer
        // lands in the stored file.
        server.denyFormEdit(7, null);
        formsTab().findViewById(R.id.form_edit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        fillIn(11, "East field");
        PictureFormRow edited = db.getPointFormDao().findByFormInfoIdLocalIdMapObjectId(7, row.localId, point.getId());
        assertTrue(new String(Files.readAllBytes(new File(edited.fileLocation).toPath())).contains("East field"));
    }

    @Test
    public void downloadingAFormFilledElsewhereStoresItAndOpensItInTheFormsApp() throws Exception {
        logIn();
        server.addUser("bob", "pw2");
        // the point is on the server as object 500, where bob has filled in a form on it
        Waypoint synced = db.getPointDao().get(point.getId());
        synced.sortOrder = 500;
        db.getPointDao().update(synced);
        OkHttpClient bob = new OkHttpClient();
        // Logs in as bob over HTTP with a JSON body and keeps the session cookie, the part of
        // Set-Cookie before the first ";".
        String login = new JSONObject().put("Username", "bob").put("Password", UrlEncoder.encode("pw2")).put("InstallId", "other").toString();
        String cookie;
        try (Response r = bob.newCall(new Request.Builder().url(server.getBaseUrl() + "/api/Login")
                .post(RequestBody.create(login, MediaType.get("application/json"))).build()).execute()) {
            cookie = r.header("Set-Cookie").split(";")[0];
        }
        // Bob's form is sent as a protobuf FormAction whose single event carries the instance XML
        // as its payload.
        FormAction filled = FormAction.newBuilder().setFormName("Survey").addEvents(Event.newBuilder().setSource("bob.xml")
                .setPayload(ByteString.copyFromUtf8("<data><site>Bob's field</site></data>")).build()).build();
        bob.newCall(new Request.Builder().url(server.getBaseUrl() + "/api/TelvoNex/500?fii=7&t=1").header("Cookie", cookie)
                .post(RequestBody.create(filled.toByteArray(), MediaType.get("application/x-protobuf"))).build()).execute().close();
        // The server's row id for bob's form; the device must end up storing the same id.
        int rowId = server.getForms().get(0).getFormRowId();
        // the form session announced it to this device
        TalnoBexItem announced = new TalnoBexItem();
        announced.formInfoId = 7;
        announced.formRowId = rowId;
        announced.mapObjectId = 500;
        announced.type = 1;
        announced.formName = "Survey";
        db.getMobileTalnoBexDao().insert(announced);

        Button pending = formsTab(openObjectDialog()).findViewById(R.id.form_view_btn);
        // An announced form that is not stored yet is listed with the pending_sync suffix.
        assertEquals("Survey" + activity.getString(R.string.pending_sync), pending.getText().toString());
        pending.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping it shows a not_ready dialog; its positive button downloads the form and then
        // opens it in the forms app.
        assertEquals(activity.getString(R.string.not_ready), title(ShadowAlertDialog.getLatestAlertDialog()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        // The download stores one row on the point with the server row id and 500 as
        // serverMapObjectId, then opens the instance with request code 11.
        List<PictureFormRow> rows = db.getPointFormDao().getByMapObjectId(point.getId());
        assertEquals(1, rows.size());
        assertEquals(rowId, (int) rows.get(0).rowId);
        assertEquals(500, (int) rows.get(0).serverMapObjectId);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, opened.requestCode);
        assertTrue(new String(Files.readAllBytes(new File(opened.intent.getStringExtra("MIF_TargetPath")).toPath())).contains("Bob's field"));
    }

    @Test
    public void aRefusedContributionIsRecheckedWithTheServer() throws Exception {
        logIn();
        // the project is on the server as 42, where this user may not contribute yet
        activity.currentProject.projectId = 42;
        activity.currentProject.canContribute = false;
        server.setProjectPermissions(42, false, 0, 0);
        int items = activity.mapHolder.layerOverlay.size();

        // The quick point button is refused with a "Permission error" dialog; its positive button
        // rechecks with the server.
        activity.findViewById(R.id.ibQuickPoint).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission error", title(refused));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same dialog stays open, and its message is replaced by the updated permissions, here
        // showing "Contribute: deny"; no item is added.
        waitFor(() -> String.valueOf(shadowOf(refused).getMessage()).startsWith("Permissions updated"));
        assertTrue(shadowOf(refused).getMessage().toString().contains("Contribute: deny"));
        assertEquals(items, activity.mapHolder.layerOverlay.size());

        // Once the server allows contributing, the recheck adds the point, closes the dialog and
        // stores canContribute on the project row.
        server.setProjectPermissions(42, true, 0, 0);
        activity.findViewById(R.id.ibQuickPoint).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.mapHolder.layerOverlay.size() == items + 1);
        assertFalse(again.isShowing());
        assertTrue(db.getProjectDao().get(activity.currentProject.localProjectId).canContribute);
    }

    @Test
    public void deletingASentFormMarksItForTheServerAndHidesIt() throws Exception {
        PictureFormRow row = fillInNewForm();
        // A server row id together with a clean row marks the form as already sent before the
        // delete.
        row.rowId = 900;
        row.isDirty = false;
        db.getPointFormDao().update(row);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("map_object_dialog")).dismiss();

        formsTab(openObjectDialog()).findViewById(R.id.form_delete_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MapItFastAlertDialog"))
                .getDialog().findViewById(R.id.custom_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PictureFormRow deleted = db.getPointFormDao().findByFormInfoIdLocalIdMapObjectId(7, row.localId, point.getId());
        // A sent form is not removed: its row keeps operation "D", is dirty for the next sync and
        // has an empty file location.
        assertEquals("D", deleted.operation);
        assertTrue(deleted.isDirty);
        assertEquals("", deleted.fileLocation);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("map_object_dialog")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The reopened dialog no longer lists the deleted form, so its forms tab has no view
        // button.
        assertNull(formsTab(openObjectDialog()).findViewById(R.id.form_view_btn));
    }

    @Test
    public void formPermissionsFollowTheirLevels() {
        // without a stored row every action is open
        assertTrue(PermissionChecker.checkPermission(7, "bob", activity, "check_edit_permissions"));
        // A null name is also allowed when form 7 has no stored permissions.
        assertTrue(PermissionChecker.checkPermission(7, null, activity, "check_contribute_permissions"));

        FormPermissions levels = new FormPermissions();
        levels.formInfoId = 7;
        levels.viewPermission = "S";
        levels.editPermission = "G";
        levels.deletePermission = "X";
        levels.contributePermission = "S";
        db.getFormPermissionsDao().insertAll(levels);
        // The user's own value is "ann-guid" and the groups are "crew;office". With these, view at
        // level "S" allows only ann-guid, edit at level "G" allows office but not field, and
        // delete at level "X" refuses ann-guid.
        activity.getPrefs().edit().putString("self_permission", "ann-guid").putString("g_permission", "crew;office").commit();
        assertTrue(PermissionChecker.checkPermission(7, "ann-guid", activity, "check_view_permissions"));
        assertFalse(PermissionChecker.checkPermission(7, "bob-guid", activity, "check_view_permissions"));
        assertTrue(PermissionChecker.checkPermission(7, "office", activity, "check_edit_permissions"));
        assertFalse(PermissionChecker.checkPermission(7, "field", activity, "check_edit_permissions"));
        assertFalse(PermissionChecker.checkPermission(7, "ann-guid", activity, "check_delete_permissions"));
        // contributing needs the open level
        assertFalse(PermissionChecker.checkPermission(7, "ann-guid", activity, "check_contribute_permissions"));
    }

    @Test
    public void thePickerListsOnlyFormsOpenToContributionAndACancelledEntryStoresNothing() throws Exception {
        // Form 8, Inspection, shares the Survey file but refuses contribution at level "S", so the
        // picker must list only Survey.
        FormInfo inspection = new FormInfo();
        inspection.formInfoId = 8;
        inspection.formName = "Inspection";
        inspection.typeName = new File(MapItFastApp.FORMS_PATH, "survey.xml").getPath();
        db.getFormXmlDao().insert(inspection);
        FormPermissions closed = new FormPermissions();
        closed.formInfoId = 8;
        closed.viewPermission = closed.editPermission = closed.deletePermission = "A";
        closed.contributePermission = "S";
        db.getFormPermissionsDao().insertAll(closed);

        openObjectDialog().getView().findViewById(R.id.on_tap_forms).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView forms = findList((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertEquals(1, forms.getCount());
        assertEquals("Survey", ((FormInfo) forms.getItemAtPosition(0)).formName);
        forms.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling in the forms app returns no data and must leave the point without form rows.
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(db.getPointFormDao().getByMapObjectId(point.getId()).isEmpty());

        // Reuses the same permissions object for form 7, so both forms are closed and the picker's
        // place shows "No forms available".
        closed.formInfoId = 7;
        db.getFormPermissionsDao().insertAll(closed);
        openObjectDialog().getView().findViewById(R.id.on_tap_forms).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No forms available", title(ShadowAlertDialog.getLatestAlertDialog()));
    }
}
