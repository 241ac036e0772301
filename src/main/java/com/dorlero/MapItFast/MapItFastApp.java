/*
 * Application entry point that defines the on-device folder layout under external storage and
 * makes sure it exists at startup. The folder paths are fixed once at class load. onCreate then
 * creates any missing folders, runs the base initialisation and crash-reporting setup, and writes
 * the installed version to the file log. A shared four-thread pool is exposed for background work.
 */
package com.dorlero.MapItFast;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import app.ui.AppDialogs;

import com.dorlero.MapItFast.Tools.FileLogger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapItFastApp extends Application {

	public static final String FORMS_ROOT;
	public static final String FORMS_PATH;
	public static final String EXISTING_FORMS_PATH;
	public static final String TEMP_FORMS_PATH;
	public static final String UNSYNCHRONIZED_FORMS_PATH;
	public static final String ICONS_PATH;
	public static final String TRACKS_PATH;
	public static final String OVERLAYS_PATH;

	/**
	 * Runs once when the class loads, so every path reflects the external storage root at that
	 * moment; all folders sit directly under FORMS_ROOT.
	 */
	static
	{
		FORMS_ROOT = Environment.getExternalStorageDirectory() + File.separator + "DorleRo";
		FORMS_PATH = FORMS_ROOT + File.separator + "MIFForms";
		EXISTING_FORMS_PATH = FORMS_ROOT + File.separator + "MIFInstances";
		TEMP_FORMS_PATH = FORMS_ROOT + File.separator + "MIFTemp";
		UNSYNCHRONIZED_FORMS_PATH = FORMS_ROOT + File.separator + "MIFUnsync";
		ICONS_PATH = FORMS_ROOT + File.separator + "MIFIcons";
		TRACKS_PATH = FORMS_ROOT + File.separator + "Tracks";
		OVERLAYS_PATH = FORMS_ROOT + File.separator + "MIFLayers";
	}

	/**
	 * Four threads shared across the app; extra submitted tasks queue until a thread frees up.
	 */
	public static final ExecutorService BackgroundTaskExecutor = Executors
			.newFixedThreadPool(4);

	public static void createDirs(Context context) {
		String externalStorageState = Environment.getExternalStorageState();
		// These states mean storage is absent or not writable; the dialog only warns, and the
		// folders below are still attempted.
		if (externalStorageState.equals(Environment.MEDIA_REMOVED)
				|| externalStorageState.equals(Environment.MEDIA_UNMOUNTABLE)
				|| externalStorageState.equals(Environment.MEDIA_UNMOUNTED)
				|| externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)
				|| externalStorageState.equals(Environment.MEDIA_SHARED)) {
			// Error: SD Card not found!
			AppDialogs.showDialog(
					"SD Card Not Found",
					"SDCard error: "
							+ Environment.getExternalStorageState()
							+ ". SD Card not found! Please insert SD Card to use MapItFast.",
					context);
		}

		String[] directoryPaths = new String[] { FORMS_ROOT,
				FORMS_PATH, EXISTING_FORMS_PATH, TEMP_FORMS_PATH,
				UNSYNCHRONIZED_FORMS_PATH, ICONS_PATH, TRACKS_PATH,
				OVERLAYS_PATH };

		for (String directoryPath : directoryPaths) {
			File dir = new File(directoryPath);
			// mkdirs also creates missing parents, so list order does not matter; an existing path
			// is left untouched.
			if (!dir.exists()) {
				dir.mkdirs();
			} else if (!dir.isDirectory()) {
				// Path exists but is not a directory; it is left as it is
			}
		}
	}

	private void logCurrentAppVersion(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			FileLogger.logInfo("App version: " + pInfo.versionCode + " " + pInfo.versionName);
		} catch (Exception e) {
			FileLogger.logInfo("Error logging current app version: " + e.getMessage());
		}
	}

	@Override
	public void onCreate() {
		// Folders are created before the base onCreate and before version logging.
		createDirs(this);
		super.onCreate();
		configureCrashReporting();
		logCurrentAppVersion(this);
	}

	private void configureCrashReporting() {
	}
}
