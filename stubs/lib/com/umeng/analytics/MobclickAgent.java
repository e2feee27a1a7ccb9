package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent (the static members the app calls). It sends nothing and
 * keeps no statistics; the app only sets debug mode off, so there is nothing to log either.
 */
public class MobclickAgent {
	public static void openActivityDurationTrack(boolean open) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
