/*
 * All public methods funnel into show. show logs the text, wraps toast creation in a Runnable, and
 * runs it at once on the main thread or posts it to the main looper from any other thread.
 * Centering is applied only for makeCenterText.
 */
package com.mivivik.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread: off the main thread the toast is posted to the
 * main looper. duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
 */
public class ToastUtil {
	private static final String TAG = "ToastUtil";

	public static void makeCenterText(Context ctx, String text, int duration) {
		show(ctx, text, duration, true);
	}

	public static void makeText(Context ctx, String text, int duration) {
		show(ctx, text, duration, false);
	}

	public static void makeText(Context ctx, int resId, int duration) {
		// The resource string is resolved on the calling thread, before any posting.
		show(ctx, ctx.getString(resId), duration, false);
	}

	private static void show(final Context ctx, final String text,
			final int duration, final boolean center) {
		LogUtil.trace(TAG, "<func: show> " + text);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// The Toast is built inside the Runnable, so it is always created on the main
				// looper's thread.
				Toast toast = Toast.makeText(ctx, text, duration);
				if (center) {
					toast.setGravity(Gravity.CENTER, 0, 0);
				}
				toast.show();
			}
		};
		// A thread without a looper has a null myLooper, so it takes the posting branch.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
