/*
 * Robolectric tests for the spray database "MapItFast_ValnoTo": they cover a fresh install,
 * upgrades from old schema versions, the reference lists downloaded from a local SyncServer, the
 * ad-hoc tank mix screens, and the gallon countdown screen. Each test starts the app through
 * TestApp, opens the database through ValnoToDatabase.getInstance(activity), and checks rows with
 * the rows and columns helpers. Menu-driven tests find and click dialog options with listOf and
 * clickOption. The @Before method makes AsyncTasks run inline and resets the databases, so
 * database work has finished by the time assertions run. The @After method releases whatever the
 * test started.
 */
package app.spray;

import static com.dorlero.MapItFast.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.TestApp;
import com.dorlero.MapItFast.ValnoTo.Countdown_Gallons;
import com.dorlero.MapItFast.ValnoTo.SetupValnoToProjectActivity;
import com.dorlero.MapItFast.ValnoTo.ValnotoAdhocTankMix;
import app.ixdetix.ValnoToDashboard;
import com.dorlero.MapItFast.Tools.IntOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.database2.ValnoToDatabase;
import app.ixdetix.sync.ValnoToSync2;
import server.SyncServer;

/**
 * The spray database MapItFast_ValnoTo (creation and upgrades) and the reference lists downloaded into it.
 */
@RunWith(RobolectricTestRunner.class)
public class SprayDatabaseTest {
    /**
     * Only the download tests create this server; in every other test it stays null and tearDown
     * skips it.
     */
    private SyncServer server;
    /**
     * Each test assigns this when it starts the app; tearDown uses it to release the dashboard and
     * the sync engine.
     */
    private MapItFastMobile activity;

    @Before
    public void freshProcess() throws Exception {
        // Runs every AsyncTask synchronously on the calling thread, so downloads and database
        // writes are done before the next statement runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Runs before every test, so no test sees tables or rows left by another test.
        TestApp.freshDatabases();
    }

    @After
    public void tearDown() {
        // The null checks cover tests that never start the app or never create a dashboard; the
        // dashboard is released before the sync engine is shut down.
        if (activity != null && activity.valnoToDashboard != null) activity.valnoToDashboard.release();
        if (activity != null) activity.syncEngine.shutdown();
        if (server != null) server.stop();
    }

    /**
     * Turns each result row into one string with its columns joined by "|", so columns 1 and
     * "Acme" become "1|Acme". A SQL NULL comes back from getString as null, and StringBuilder
     * appends it as the text "null".
     */
    static List<String> rows(SQLiteDatabase db, String sql) {
        List<String> out = new ArrayList<>();
        // try-with-resources closes the cursor even when an assertion inside the loop throws.
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : "|").append(c.getString(i));
                out.add(row.toString());
            }
        }
        return out;
    }

    static List<String> columns(SQLiteDatabase db, String table) {
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) out.add(c.getString(1));
        }
        return out;
    }

    @Test
    public void newInstallCreatesEveryTable() {
        activity = TestApp.start().get();
        SQLiteDatabase db = ValnoToDatabase.getInstance(activity).getWritableDatabase();
        // 22 is the schema version that every path (new install, upgrade, rebuild) must end at.
        assertEquals(22, db.getVersion());
        List<String> tables = rows(db, "SELECT name FROM sqlite_master WHERE type='table'");
        for (String t : new String[] {"SprayRaw", "ValnoToProject", "ValnoTo", "SprayLineWeed", "ProjectApplicationApplicators",
                "ProjectApplication", "NoSprayRaw", "SprayLine", "NoSprayLine", "Customer", "CertifiedApplicator", "TargetPest",
                "SprayRig", "TankMix", "TankMixItem", "SprayUnitBoom", "ValnoToMeter", "WeatherData", "SprayLineTankMix",
                "ValnoToForm", "ApplicationComment", "Chemical", "BeTankMix", "BeTankMixItem"}) {
            assertTrue(t + " in " + tables, tables.contains(t));
        }
        // Besides the table list, this checks that the fresh NoSprayLine schema already has the
        // Distance column, which an upgrade would otherwise have to add.
        assertTrue(columns(db, "NoSprayLine").contains("Distance"));
    }

    @Test
    public void version8UpgradesStepByStepTo22() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The databases directory may not exist yet in a fresh Robolectric environment, and
        // openOrCreateDatabase would fail without it.
        ctx.getDatabasePath("MapItFast_ValnoTo").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("MapItFast_ValnoTo"), null);
        // Builds a minimal version-8 schema by hand before the app first opens the file, so
        // opening the database must run the upgrade path instead of creating the schema.
        old.execSQL("CREATE TABLE SprayLine (SprayLineId INTEGER, ValnoToProjectId INTEGER, primary key (SprayLineId))");
        old.execSQL("CREATE TABLE NoSprayLine (NoSprayLineId INTEGER, ValnoToProjectId INTEGER, primary key (NoSprayLineId))");
        old.execSQL("CREATE TABLE ProjectApplication (ApplicationNumber INTEGER, ValnoToProjectId INTEGER)");
        // This row is checked at the end to show that upgrading keeps existing data instead of
        // recreating the table.
        old.execSQL("INSERT INTO NoSprayLine VALUES (4, 7)");
        // Sets SQLite's user_version, which getVersion reads back after opening.
        old.setVersion(8);
        old.close();

        activity = TestApp.start().get();
        SQLiteDatabase db = ValnoToDatabase.getInstance(activity).getWritableDatabase();
        assertEquals(22, db.getVersion());
        assertTrue(columns(db, "SprayLine").containsAll(List.of("Distance", "OriginalLineWKB")));
        assertTrue(columns(db, "NoSprayLine").contains("Distance"));
        assertTrue(columns(db, "ProjectApplication").contains("AdjustedGallons"));
        assertTrue(columns(db, "ValnoTo").contains("UseSwitchesToStopReadings"));
        for (String t : new String[] {"SprayUnitBoom", "ValnoToMeter", "WeatherData", "SprayLineTankMix", "ValnoToForm",
                "ApplicationComment", "Chemical", "BeTankMix", "BeTankMixItem"}) {
            // Each table added by the upgrade steps must exist exactly once in sqlite_master.
            assertEquals(t, 1, rows(db, "SELECT name FROM sqlite_master WHERE name='" + t + "'").size());
        }
        assertEquals(List.of("4|7"), rows(db, "SELECT NoSprayLineId, ValnoToProjectId FROM NoSprayLine"));
    }

    @Test
    public void versionBelow8IsRebuiltEmpty() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getDatabasePath("MapItFast_ValnoTo").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("MapItFast_ValnoTo"), null);
        // The 'Old' customer row is expected to vanish, which shows that a version below 8 is
        // rebuilt and not migrated.
        old.execSQL("CREATE TABLE Customer (CustomerId INTEGER, CustomerName TEXT)");
        old.execSQL("INSERT INTO Customer VALUES (1, 'Old')");
        // The SprayUnitBoom table already exists before the rebuild, so the rebuild has to cope
        // with a table that is already present.
        old.execSQL(SprayUnitBoomDao.createTableSql);
        old.setVersion(5);
        old.close();

        activity = TestApp.start().get();
        SQLiteDatabase db = ValnoToDatabase.getInstance(activity).getWritableDatabase();
        assertEquals(22, db.getVersion());
        assertEquals(0, rows(db, "SELECT * FROM Customer").size());
        assertTrue(rows(db, "SELECT name FROM sqlite_master WHERE type='table'").containsAll(List.of("ValnoTo", "NoSprayLine", "WeatherData", "BeTankMixItem")));
    }

    /**
     * Breadth-first search from the dialog's decor view that returns the first ListView found; it
     * fails the test with an AssertionError if the dialog has none.
     */
    static ListView listOf(Dialog dialog) {
        List<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.remove(0);
            if (v instanceof ListView) return (ListView) v;
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        }
        throw new AssertionError("no list");
    }

    /**
     * Picks an item by its IntOption value, not its position, so the test does not depend on the
     * order of the menu. The null view is enough for the list's item click listener here.
     */
    static void clickOption(Dialog dialog, int value) {
        ListView list = listOf(dialog);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to IntOption, so this helper only works on dialogs whose
            // list holds IntOption items.
            if (((IntOption) list.getAdapter().getItem(i)).value == value) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + value);
    }

    @Test
    public void menu401DownloadsTheListsReplacingTheOldOnes() throws Exception {
        server = new SyncServer();
        // Started before the app so that TestApp.startWithServer can point the app at it.
        server.start(0);
        server.addUser("ann", "pw", SyncServer.Level.ENTERPRISE);
        // The assertions below expect only "1|Acme" and "2|North/South" to be stored. The
        // malformed entries "x|Bad" and "3" are dropped, and the escaped "\/" becomes "/".
        server.setValnoReply("GetCustomers", null, "\"1|Acme~2|North\\/South~x|Bad~3\"");
        server.setValnoReply("GetWeeds", null, "\"5|Thistle~6|Dock\"");
        // Only rig 7 is expected afterwards; the short record for 8 is not stored.
        server.setValnoReply("GetRigs", null, "\"7|Rig A|30.5|12|2024-Jan-05|Acres|3.5~8|Short\"");
        server.setValnoReply("GetRigBooms", null, "\"9|7|Left|15|L|-1|1\"");
        // Mix 11 carries items 21 and 22, and mix 12 has none; the assertions check both the
        // TankMix and TankMixItem rows that result.
        server.setValnoReply("GetTankMixes", null, "\"11|Mix One|11~21~Roundup~2.5~qt|11~22~Water~100~gal^12|Mix Two\"");
        server.setValnoReply("GetChemicals", null, "\"31|Roundup|Quart|qt|0.25|10|524-475|Glyphosate~32|Water|Gallon|gal|||none\"");
        // Credentials and level are written before startup so that the started app signs in as
        // this enterprise user.
        RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .putString("clUsr", "ann").putString("clPwd", "pw").putString("clLvl", "ENTERPRISE").commit();
        activity = TestApp.startWithServer(server).get();
        // The session token only exists after startup, so the server learns it here, before any
        // download request is made.
        server.addCredentialKey(ValnoToSync2.getSessionToken());
        SQLiteDatabase db = ValnoToDatabase.getInstance(activity).getWritableDatabase();
        // A row the server does not send; the assertions expect it to be gone, which shows the
        // download replaces the list instead of merging into it.
        db.execSQL("INSERT INTO Customer (CustomerId, CustomerName) VALUES (99, 'Gone')");

        // Option 309 opens a dialog of choices; the choice with value 401 starts the list
        // download.
        activity.handleOptionsAction(309);
        clickOption(ShadowDialog.getLatestDialog(), 401);
        // Runs the main-looper work posted by the download, so the tables and preferences are
        // updated before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("1|Acme", "2|North/South"), rows(db, "SELECT CustomerId, CustomerName FROM Customer ORDER BY 1"));
        assertEquals(List.of("5|Thistle", "6|Dock"), rows(db, "SELECT TargetPestId, TargetPestName FROM TargetPest ORDER BY 1"));
        assertEquals(List.of("7|Rig A"), rows(db, "SELECT SprayUnitId, SprayUnitName FROM SprayRig"));
        assertEquals(List.of("9|7|Left"), rows(db, "SELECT SprayUnitBoomId, SprayUnitId, Name FROM SprayUnitBoom"));
        assertEquals(List.of("11|Mix One", "12|Mix Two"), rows(db, "SELECT TankMixId, TankMixName FROM TankMix ORDER BY 1"));
        assertEquals(List.of("21|11|Roundup", "22|11|Water"), rows(db, "SELECT TankMixItemId, TankMixId, ChemicalName FROM TankMixItem ORDER BY 1"));
        assertEquals(List.of("31|Roundup|524-475", "32|Water|none"), rows(db, "SELECT ChemicalId, ChemicalName, EPA FROM Chemical ORDER BY 1"));
        // A successful download clears the setup-needed flag; the default of true makes the check
        // fail if the flag was never written.
        assertFalse(activity.getPrefs().getBoolean("slSetupNeeded", true));
    }

    @Test
    public void refusedListDownloadKeepsTheOldListsAndEndsTheSetup() throws Exception {
        server = new SyncServer();
        server.start(0);
        server.setValnoReply("GetCustomers", null, "\"1|Acme\"");
        // The wrong password makes the server refuse the download, so the existing Customer row
        // must stay and the setup flag must still be cleared.
        RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .putString("clUsr", "ann").putString("clPwd", "wrong").putString("clLvl", "ENTERPRISE").commit();
        activity = TestApp.startWithServer(server).get();
        SQLiteDatabase db = ValnoToDatabase.getInstance(activity).getWritableDatabase();
        db.execSQL("INSERT INTO Customer (CustomerId, CustomerName) VALUES (99, 'Kept')");

        activity.handleOptionsAction(309);
        clickOption(ShadowDialog.getLatestDialog(), 401);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("99|Kept"), rows(db, "SELECT CustomerId, CustomerName FROM Customer"));
        assertFalse(activity.getPrefs().getBoolean("slSetupNeeded", true));
    }

    @Test
    public void adhocTankMixIsBuiltOnTheSetupScreenAndBecomesTheJobsTankMix() throws Exception {
        // The setup flag is already false, so startup goes straight to the main screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .putString("clLvl", "ENTERPRISE").putBoolean("slSetupNeeded", false).commit();
        // One bonded device is registered, so the unit spinner is expected to hold exactly one
        // entry.
        BluetoothDevice unit = ShadowBluetoothDevice.newInstance("00:11:22:33:44:99");
        shadowOf(unit).setName("ValnoTo E3B124");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Set.of(unit));
        activity = TestApp.start().get();
        SQLiteDatabase db = ValnoToDatabase.getInstance(activity).getWritableDatabase();
        db.execSQL("INSERT INTO Chemical (ChemicalId, ChemicalName, EPA) VALUES (31, 'Roundup', '524-475'), (32, 'Water', '')");
        Spinner units = activity.findViewById(R.id.sl_bt_list);
        // waitFor polls until the spinner is filled, since the list is filled asynchronously.
        waitFor(() -> units.getAdapter() != null && units.getAdapter().getCount() == 1);
        activity.findViewById(R.id.sl_logger_connect).performClick();
        waitFor(() -> activity.valnoToDashboard.getConnectedUnit() != null);

        // Start, then the setup screen's ad-hoc button.
        activity.findViewById(R.id.sl_button_start).performClick();
        // The Start button launches the setup screen for a result; Robolectric does not start it,
        // so the test builds it from the recorded intent.
        SetupValnoToProjectActivity setup = Robolectric.buildActivity(SetupValnoToProjectActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        setup.findViewById(R.id.sl_setup_adhoc_tank_mix).performClick();
        Intent adhoc = shadowOf(setup).getNextStartedActivityForResult().intent;
        ValnotoAdhocTankMix mix = Robolectric.buildActivity(ValnotoAdhocTankMix.class, adhoc).setup().get();
        Spinner chemical = mix.findViewById(R.id.Chemical_name);
        // The two chemicals come from the rows inserted above. Their order is not assumed, so
        // Roundup's position is looked up by name.
        assertEquals(2, chemical.getAdapter().getCount());
        int roundup = chemical.getItemAtPosition(0).equals("Roundup") ? 0 : 1;
        chemical.setSelection(roundup);
        ((EditText) mix.findViewById(R.id.Per_number)).setText("2.5");
        ((Spinner) mix.findViewById(R.id.Per_Unit)).setSelection(4);
        mix.findViewById(R.id.AddItemClick).performClick();
        chemical.setSelection(1 - roundup);
        ((EditText) mix.findViewById(R.id.Per_number)).setText("100");
        ((Spinner) mix.findViewById(R.id.Per_Unit)).setSelection(0);
        mix.findViewById(R.id.AddItemClick).performClick();
        // Each Add click adds one row view to ChemicalList.
        assertEquals(2, ((LinearLayout) mix.findViewById(R.id.ChemicalList)).getChildCount());
        mix.findViewById(R.id.SaveChangesBtn).performClick();
        ShadowActivity shadow = shadowOf(mix);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result has to be passed to the setup screen by hand, because activities built
        // separately in Robolectric do not exchange results on their own.
        shadowOf(setup).receiveResult(adhoc, shadow.getResultCode(), shadow.getResultIntent());

        // The new mix is the chosen tank mix of the new job.
        assertEquals("Adhoc Tank Mix", ((Spinner) setup.findViewById(R.id.sl_setup_tank_mix)).getSelectedItem());
        ((EditText) setup.findViewById(R.id.sl_setup_job_name)).setText("South Field");
        setup.findViewById(R.id.sl_setup_create).performClick();
        // The ad-hoc screen returns the new TankMixId as its result data; the same id must show up
        // on the project's application and on the BeTankMix rows.
        String id = shadow.getResultIntent().getData().toString();
        assertEquals(List.of("South Field|" + id), rows(db, "SELECT p.Name, a.TankMixId FROM ValnoToProject p"
                + " JOIN ProjectApplication a ON a.ValnoToProjectId = p.ValnoToProjectId"));
        // The ad-hoc mix is stored in BeTankMix with TankMixNumber -55, not in the server's
        // TankMix table.
        assertEquals(List.of(id + "|Adhoc Tank Mix|-55"), rows(db, "SELECT TankMixId, TankMixDescription, TankMixNumber FROM BeTankMix"));
        assertEquals(List.of(id + "|31|Roundup|2.5|qt|gal", id + "|32|Water|100|gal|gal"),
                rows(db, "SELECT TankMixId, ChemicalId, ChemicalName, TotalVolumnUsed, UnitAbbr, UnitPerAbbr FROM BeTankMixItem ORDER BY ChemicalId"));
        // The dashboard names only the server's tank mixes.
        TextView label = activity.findViewById(R.id.sl_dashboard_tankMix);
        // The ad-hoc mix is not one of the server's tank mixes, so the dashboard label falls back
        // to the unknown tank mix text.
        waitFor(() -> label.getText().toString().equals(activity.getString(R.string.unknown_tank_mix)));
    }

    @Test
    public void removingTheSecondRowOfAChemicalKeepsTheFirstRowsAmount() {
        activity = TestApp.start().get();
        SQLiteDatabase db = ValnoToDatabase.getInstance(activity).getWritableDatabase();
        db.execSQL("INSERT INTO Chemical (ChemicalId, ChemicalName, EPA) VALUES (31, 'Roundup', '524-475')");
        ValnotoAdhocTankMix mix = Robolectric.buildActivity(ValnotoAdhocTankMix.class).setup().get();
        // Adds the same chemical twice, with amounts 2.5 and 4, producing two rows.
        for (String amount : new String[] {"2.5", "4"}) {
            ((EditText) mix.findViewById(R.id.Per_number)).setText(amount);
            mix.findViewById(R.id.AddItemClick).performClick();
        }
        LinearLayout list = mix.findViewById(R.id.ChemicalList);
        ((ViewGroup) list.getChildAt(1)).getChildAt(3).performClick();   // the second row's remove button
        mix.findViewById(R.id.SaveChangesBtn).performClick();
        // Only the first row's amount of 2.5 survives, so removing a row must not affect the other
        // row for the same chemical.
        assertEquals(List.of("31|2.5"), rows(db, "SELECT ChemicalId, TotalVolumnUsed FROM BeTankMixItem"));
    }

    @Test
    public void adhocTankMixWithoutChemicalsStoresNothing() {
        activity = TestApp.start().get();
        ValnotoAdhocTankMix mix = Robolectric.buildActivity(ValnotoAdhocTankMix.class).setup().get();
        ((EditText) mix.findViewById(R.id.Per_number)).setText("3");
        mix.findViewById(R.id.AddItemClick).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof androidx.appcompat.app.AlertDialog && warning.isShowing());
        assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().startsWith("There are no chemicals"));
        assertEquals(0, ((LinearLayout) mix.findViewById(R.id.ChemicalList)).getChildCount());
        mix.findViewById(R.id.SaveChangesBtn).performClick();
        // Saving with no items keeps the screen open and writes nothing to BeTankMix.
        assertFalse(mix.isFinishing());
        assertEquals(0, rows(ValnoToDatabase.getInstance(activity).getWritableDatabase(), "SELECT * FROM BeTankMix").size());
    }

    @Test
    public void litresTypedOnTheCountdownAreStoredAsGallons() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .putString("clLvl", "ENTERPRISE").putBoolean("MapDisplayMetricMeasure", true).commit();
        try {
            activity = TestApp.start().get();
            activity.findViewById(R.id.sl_gallons_block).performClick();
            // This flag and baseTankMix2 are static and outlive the test, so the finally block
            // resets them.
            ValnoToDashboard.tankMixCountUp = true;   // the tank volumes with their Change buttons
            Countdown_Gallons countdown = Robolectric.buildActivity(Countdown_Gallons.class,
                    shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
            countdown.findViewById(R.id.Update_Button_2).performClick();
            AlertDialog volume = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(volume).getView()).setText("37.85");
            volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(10.0, ValnoToDashboard.baseTankMix2, 1e-9);
            assertEquals("37.85", ((TextView) countdown.findViewById(R.id.CountDownGrandTotal)).getText().toString());
        } finally {
            // Resetting the shared statics keeps metric mode and the stored volume from leaking
            // into later tests in the same process.
            com.dorlero.MapItFast.Settings2.mapDisplayMetricMeasure = false;
            ValnoToDashboard.baseTankMix2 = 0.0;
        }
    }

    @Test
    public void gallonsBlockOpensTheCountdownWhichEditsTheTankTotals() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit().putString("clLvl", "ENTERPRISE").commit();
        activity = TestApp.start().get();
        activity.findViewById(R.id.sl_gallons_block).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The dashboard opens the countdown for a result with request code 4368.
        assertEquals(4368, started.requestCode);
        Countdown_Gallons countdown = Robolectric.buildActivity(Countdown_Gallons.class, started.intent).setup().get();

        // A nonzero value is set first, so the assertion shows that the third update button sets
        // upTankMix3 back to 0.
        ValnoToDashboard.upTankMix3 = 7.0;
        countdown.findViewById(R.id.Update_Button_3).performClick();
        assertEquals(0.0, ValnoToDashboard.upTankMix3, 0);

        // The toggle switches the static flag to count-up mode, which the next step depends on.
        countdown.findViewById(R.id.GallonCountDownToggleBtn).performClick();
        assertTrue(ValnoToDashboard.tankMixCountUp);
        countdown.findViewById(R.id.Update_Button_2).performClick();
        AlertDialog volume = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(volume).getView()).setText("12.5");
        volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With metric off, the typed 12.5 is stored unchanged as gallons and also shown as the
        // grand total.
        assertEquals(12.5, ValnoToDashboard.baseTankMix2, 0);
        assertEquals("12.5", ((TextView) countdown.findViewById(R.id.CountDownGrandTotal)).getText().toString());

        countdown.findViewById(R.id.CloseBtn).performClick();
        // Closing the countdown sets result code 1 and finishes the activity.
        assertEquals(1, shadowOf(countdown).getResultCode());
        assertTrue(countdown.isFinishing());
    }
}
