package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Umeng update agent (the static members the app calls). There is no update server,
 * so a check never finds a new version: update() and forceUpdate() answer "no new version" (status 1)
 * to the listener set with setUpdateListener, on the main looper after the call returns, as the SDK's
 * background check does. It downloads, installs and shows nothing.
 */
public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";
	/** UpdateStatus.No of the SDK: no new version. */
	private static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener sListener;

	/** Resets the settings; the only one the stand-in keeps is the listener. */
	public static void setDefault() {
		sListener = null;
	}

	/** No package is ever downloaded, so there is no delta to choose. */
	public static void setDeltaUpdate(boolean delta) {
	}

	/** No update dialog or notification is ever shown, so there is no style to choose. */
	public static void setUpdateUIStyle(int style) {
	}

	/** The answer is "no new version" on any network, so the Wi-Fi restriction changes nothing. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		check("update");
	}

	public static void forceUpdate(Context context) {
		check("forceUpdate");
	}

	private static void check(String how) {
		final UmengUpdateListener listener = sListener;
		Log.d(TAG, how + ": no update server, answering no new version");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}
}
