/*
 * Holds app-wide settings as static fields with built-in defaults, which loadPreferences
 * overwrites from a private preferences file when the map activity calls it. Fields not read there
 * keep their initial values until other code assigns them. serverUrl rewrites request URLs to
 * point at the configured server address, and passes them through unchanged when none is set.
 */
package com.dorlero.MapItFast;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.List;

public class Settings2 {

	public static String gpsSource = "";
	public static boolean gpsEnabled = false;
	public static boolean showLegend = true;
	public static float gpsMinAccuracy = 24.384f; // Meters -- 24.384m = 80 feet
	public static float gpsMinDist = 3.0f; // Meters
	public static long gpsMinTime = 1000; // Milliseconds -- 1 second
	public static int gpsEngine = 0;
	public static boolean gpsMinDistOnSl = false;
	public static int slPressureSensorCal = 0;
	public static boolean mapDisplayMetricMeasure = false;
	public static String coordinateFormat = "Decimal Degrees"; // Default to Decimal Degrees.
	public static boolean syncUseHttps = true;
	/** Server address ("scheme://host[:port]") every web call goes to; empty keeps the host the call names. */
	public static String serverAddress = "";
	public static boolean syncEnabled;
	public static boolean autoDownloadPics = true;
	public static boolean autoDownloadForms = true;
	public static boolean hideQuickButtons = false;
	public static boolean syncShareMyLocation = true;
	public static boolean slShowFormSend = true;
	public static boolean slShowFormNotFullySync = true;
	public static boolean backgroundSyncEnabled;
	public static boolean autoSavePolysWhenMapping = false;
	public static boolean useMetricUnits;
	public static boolean showSyncStatus = true;
	public static boolean showScaleBar;
	public static boolean showCompass;
	public static boolean showMapLabels = true;
	public static boolean keepScreenOn;

	public static List<String> recentForms;
	public static String selectedFormName;

	/**
	 * Load the preferences and assign it to variables
	 */
	static void loadPreferences(MapItFastMobile mapActivity) {
		SharedPreferences mobilePreferences = mapActivity
				.getSharedPreferences("MapItFastMobile",
						Activity.MODE_PRIVATE);
		// Each default passed to a getter matches the field's declared starting value, so a
		// missing key leaves that setting as it was before loading.
		mapDisplayMetricMeasure = mobilePreferences.getBoolean(
				"MapDisplayMetricMeasure", false);
		syncUseHttps = mobilePreferences.getBoolean("SyncUseHttps", true);
		serverAddress = mobilePreferences.getString("ServerAddress", "");
		// backgroundSyncEnabled opens the background sync (SyncEngine.runSync, ValnoToSync2).
		syncEnabled = backgroundSyncEnabled = mobilePreferences.getBoolean("SyncEnabled", false);
		autoDownloadPics = mobilePreferences.getBoolean("autoDownloadPics",
				true);
		autoDownloadForms = mobilePreferences.getBoolean("autoDownloadForms",
				true);
		hideQuickButtons = mobilePreferences.getBoolean("hideQuickButtons",
				false);
		syncShareMyLocation = mobilePreferences
				.getBoolean("SyncShareMyLocation", true);
		// Forced to true on every load rather than read from storage, overriding the false
		// starting value.
		autoSavePolysWhenMapping = true;
		
		// Getter types must match how each key was stored; SharedPreferences throws
		// ClassCastException on a mismatch, such as a float key read as an int.
		gpsMinAccuracy = mobilePreferences.getFloat("GPS_minAccuracy", 24.384f);
		gpsMinDist = mobilePreferences.getFloat("GPS_minDist", 3.0f);
		gpsMinTime = mobilePreferences.getLong("GPS_minTime", 1000);
		gpsEngine = mobilePreferences.getInt("GPS_engine", 0);
		gpsMinDistOnSl = mobilePreferences.getBoolean("GPS_minDistOnSL", false);
		slPressureSensorCal = mobilePreferences.getInt("slPressureSensorCal", 0);
		slShowFormSend = mobilePreferences
				.getBoolean("slShowFormSend", true);
		slShowFormNotFullySync = mobilePreferences
				.getBoolean("slShowFormNotFullySync", true);
	}

	/**
	 * The given URL with its scheme and host replaced by {@link #serverAddress} when that is set.
	 */
	public static String serverUrl(String url) {
		// A null or empty address returns the URL untouched, even a null URL.
		if (serverAddress == null || serverAddress.isEmpty()) return url;
		// Searching for '/' from three characters past the scheme separator skips the "//" and
		// finds where the path starts.
		int host = url.indexOf("://");
		// With no "://", indexOf gives -1, so the search starts at index 2 and the first later '/'
		// is taken as the path start.
		int path = url.indexOf('/', host + 3);
		// Only one trailing slash is removed, so the path's own leading '/' is not doubled.
		String address = serverAddress.endsWith("/") ? serverAddress.substring(0, serverAddress.length() - 1) : serverAddress;
		return address + (path < 0 ? "" : url.substring(path));
	}
	
}
