package com.dorlero.MapItFast;

import static org.robolectric.Shadows.shadowOf;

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
    private TestApp() {
    }

    public static ActivityController<MapItFastMobile> start() {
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
        return controller;
    }
}
