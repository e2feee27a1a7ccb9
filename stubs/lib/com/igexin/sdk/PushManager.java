package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's PushManager (the members the app calls). There is no push server:
 * initialize() does what the SDK's service does once it has registered, it hands the app's receiver
 * the client id in a broadcast to the app's own package with the receiver's action and the extras
 * action=10002, clientid=<id>. The id is made once per install and kept in SharedPreferences.
 * stopService() stops it: no broadcast is sent after it. No payload (action 10001) ever arrives.
 */
public class PushManager {
	private static final String TAG = "PushManager";
	/** The action the app's manifest gives its push receiver. */
	private static final String ACTION = "com.igexin.sdk.action.urouter";
	private static final int ACTION_GET_CLIENTID = 10002;
	private static final String PREFS = "getui_push";
	private static PushManager sInstance;
	private volatile boolean mRunning;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushManager();
		}
		return sInstance;
	}

	public void initialize(Context context) {
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mRunning = true;
		// The service registers in the background, so the id arrives after this call returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mRunning) {
					return;
				}
				String cid = clientId(app);
				Log.d(TAG, "client id " + cid);
				Intent intent = new Intent(ACTION).setPackage(app.getPackageName());
				intent.putExtra("action", ACTION_GET_CLIENTID);
				intent.putExtra("clientid", cid);
				app.sendBroadcast(intent);
			}
		});
	}

	public void stopService(Context context) {
		mRunning = false;
	}

	private static String clientId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String cid = prefs.getString("clientid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", cid).commit();
		}
		return cid;
	}
}
