package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics agent (the static members the app calls). It sends nothing and
 * keeps no statistics: with debug mode on it writes each page, session and event to the Android log,
 * otherwise it is silent.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static boolean sDebug;
	private static boolean sActivityDurationTrack = true;

	/** When on, onResume/onPause also count the activity itself as a page. */
	public static void openActivityDurationTrack(boolean open) {
		sActivityDurationTrack = open;
	}

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static void onPageStart(String page) {
		log("page start: " + page);
	}

	public static void onPageEnd(String page) {
		log("page end: " + page);
	}

	public static void onResume(Context context) {
		log("session resume: " + context.getClass().getName() + (sActivityDurationTrack ? " (page start)" : ""));
	}

	public static void onPause(Context context) {
		log("session pause: " + context.getClass().getName() + (sActivityDurationTrack ? " (page end)" : ""));
	}

	public static void onEvent(Context context, String eventId, String label) {
		log("event: " + eventId + " label=" + label);
	}

	private static void log(String msg) {
		if (sDebug) {
			Log.d(TAG, msg);
		}
	}
}
