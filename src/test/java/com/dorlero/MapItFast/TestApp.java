package com.dorlero.MapItFast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dorlero.MapItFast.Services.BackgroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Starts the program as Android does: the launcher intent through MapItFastApp to a resumed
 * MapItFastMobile, with BackgroundService bound and the map kept offline.
 */
public final class TestApp {
    /** The activity the last start created; the next start ends it, as leaving the app would. */
    private static ActivityController<MapItFastMobile> running;

    private TestApp() {
    }

    /** Starts the program with every web call sent to the stand-in server (plain http). */
    public static ActivityController<MapItFastMobile> startWithServer(server.SyncServer server) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MapItFastMobile", 0).edit()
                .putString("ServerAddress", server.getBaseUrl()).putBoolean("SyncUseHttps", false).commit();
        return start();
    }

    /** Starts the program as a user who has already allowed location. */
    public static ActivityController<MapItFastMobile> start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return launch();
    }

    /** Starts the program as on its first run, before location is allowed. */
    public static ActivityController<MapItFastMobile> startWithoutLocationPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return launch();
    }

    /** A fresh process: the database singletons that an earlier test opened are dropped. */
    public static void freshDatabases() {
        for (Class<?> type : new Class<?>[] {com.dorlero.MapItFast.Models.MapItFastDatabase.class, app.database2.MapItFastDatabaseHelper.class,
                app.database2.ValnoToDatabase.class, app.database2.LayersDatabase.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
    }

    /**
     * Spray job 7 "North Field" of "Acme Farms" (server id given or none) with its application 1 on
     * the given rig (or none), as the lists from the server store them.
     */
    public static void storeSprayJob(android.content.Context context, Integer serverId, Integer rigId) {
        android.database.sqlite.SQLiteDatabase db = app.database2.ValnoToDatabase.getInstance(context).getWritableDatabase();
        app.spray.JobRecord project = new app.spray.JobRecord();
        project.projectId = 7;
        project.serverId = serverId;
        project.year = 2026;
        project.setName("North Field");
        project.setCustomer("Acme Farms");
        assertTrue(new app.spray.SprayProjectStore(db).insert(project, new StringBuilder()));
        app.spray.SprayRecord2 application = new app.spray.SprayRecord2();
        application.applicationNumber = 1;
        application.projectId = 7;
        if (rigId != null) {
            app.spray.ApplicationSummary rig = new app.spray.ApplicationSummary();
            rig.projectId = rigId;
            rig.name = "Rig " + rigId;
            assertTrue(new app.spray.SprayRigDatabase(db).insert(rig, new StringBuilder()));
            application.sprayUnitId = rigId;
        }
        assertTrue(new app.spray.ProjectApplicationStore(db).insert(application, new StringBuilder()));
    }

    /** The number a COUNT query gives on the spray database. */
    public static int countSprayRows(android.content.Context context, String sql) {
        try (android.database.Cursor c = app.database2.ValnoToDatabase.getInstance(context).getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Logs in through the settings menu's login (302) and waits for "Login Successful". */
    public static void logIn(MapItFastMobile activity, String user, String password) {
        activity.handleOptionsAction(302);
        android.app.AlertDialog login = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) login.findViewById(R.id.login_username)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.login_password)).setText(password);
        login.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the login", () -> "Login Successful".equals(String.valueOf(
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    /** Runs the main looper until the condition holds (background work runs on its own threads); fails after a minute. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor("the condition", condition, 60000);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, 60000);
    }

    public static void waitFor(BooleanSupplier condition, long millis) {
        waitFor("the condition", condition, millis);
    }

    private static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static ActivityController<MapItFastMobile> launch() {
        if (running != null) {
            // the engine's timers are process-wide: stop them even where the old activity cannot
            // be taken through its lifecycle any more
            running.get().syncEngine.shutdown();
            try {
                running.pause().stop().destroy();
            } catch (RuntimeException e) {
                // an activity of an earlier test whose environment is already gone
            }
            running = null;
        }
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MapItFastMobile", 0).edit().putBoolean("MapOffline", true).commit();
        BackgroundService service = Robolectric.setupService(BackgroundService.class);
        Intent bind = new Intent(app, BackgroundService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BackgroundService.class), service.onBind(bind));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, app.getPackageManager().queryIntentActivities(
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)
                        .get(0).activityInfo.name);
        ActivityController<MapItFastMobile> controller = Robolectric.buildActivity(MapItFastMobile.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        running = controller;
        return controller;
    }
}
