package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Umeng update agent (the static members the app calls). There is no update server,
 * so a check never finds a new version: update() and forceUpdate() answer "no new version" (status 1)
 * to the listener set with setUpdateListener, on the main looper after the call returns, as the SDK's
 * background check does. Only update() with setUpdateOnlyWifi(true) while the active network is not
 * Wi-Fi answers "not on Wi-Fi" (status 2) instead. It downloads, installs and shows nothing.
 */
public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";
	/** UpdateStatus.No of the SDK: no new version. */
	private static final int STATUS_NO_UPDATE = 1;
	/** UpdateStatus.NoneWifi of the SDK: limited to Wi-Fi and not on it. */
	private static final int STATUS_NONE_WIFI = 2;
	private static UmengUpdateListener sListener;
	/** The SDK's default: only on Wi-Fi. */
	private static boolean sUpdateOnlyWifi = true;

	/** Resets the settings; the ones the stand-in keeps are the listener and the Wi-Fi restriction. */
	public static void setDefault() {
		sListener = null;
		sUpdateOnlyWifi = true;
	}

	/** No package is ever downloaded, so there is no delta to choose. */
	public static void setDeltaUpdate(boolean delta) {
	}

	/** No update dialog or notification is ever shown, so there is no style to choose. */
	public static void setUpdateUIStyle(int style) {
	}

	/** When on, update() off Wi-Fi answers "not on Wi-Fi"; forceUpdate() checks on any network. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sUpdateOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		if (sUpdateOnlyWifi && !isWifi(context)) {
			answer("update: not on Wi-Fi, answering not on Wi-Fi", STATUS_NONE_WIFI);
		} else {
			answer("update: no update server, answering no new version", STATUS_NO_UPDATE);
		}
	}

	public static void forceUpdate(Context context) {
		answer("forceUpdate: no update server, answering no new version", STATUS_NO_UPDATE);
	}

	private static boolean isWifi(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static void answer(String log, final int status) {
		final UmengUpdateListener listener = sListener;
		Log.d(TAG, log);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(status, null);
				}
			}
		});
	}
}
