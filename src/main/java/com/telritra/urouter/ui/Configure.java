/*
 * Caches screen density in a static through init, while getDensity, getScreenWidth and
 * getDialogWidth read live metrics from the context they are given. Code reading screenDensity
 * before init gets 0.
 */
package com.telritra.urouter.ui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.mivivik.util.LogUtil;

/**
 * Screen figures for the UI. init runs once in InitAct, before any screen or adapter that reads
 * screenDensity (SwipeListViewAdapter reads it in a static initializer).
 */
public class Configure {
	private static final String TAG = "Configure";

	/**
	 * Stays 0 until init, so sizes multiplied by it before then come out as 0.
	 */
	public static float screenDensity = 0;

	public static void init(Activity act) {
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		// Pixels per dp: 2.0 means one dp is two pixels.
		screenDensity = dm.density;
		LogUtil.trace(TAG, "<func: init> density:" + dm.density + " width:"
				+ dm.widthPixels + " height:" + dm.heightPixels);
	}

	public static float getDensity(Context ctx) {
		return ctx.getResources().getDisplayMetrics().density;
	}

	/**
	 * Current width in px, so it follows a rotation.
	 */
	public static int getScreenWidth(Activity act) {
		return act.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Dialogs take 85% of the screen width, for example 918 px of 1080.
	 */
	public static int getDialogWidth(Activity act) {
		// Multiplying before dividing keeps integer precision. Example: a width of 721 gives 61285
		// / 100 = 612, truncated.
		return getScreenWidth(act) * 85 / 100;
	}
}
