package com.dorlero.MapItFast;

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

    private static ActivityController<MapItFastMobile> launch() {
        if (running != null) {
            // the engine's timers are process-wide: stop them even where the old activity cannot
            // be taken through its lifecycle any more
            running.get().syncStatusHelper.shutdown();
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
