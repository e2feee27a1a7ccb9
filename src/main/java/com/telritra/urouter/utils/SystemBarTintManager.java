/*
 * Status-bar tint. A static switch sets or clears the window's translucent-status flag. An
 * instance adds a hidden view of status-bar height at the top of the decor view, which can then be
 * shown and given a background. The constructor reads the flag only once, so setTranslucentStatus
 * must run before the manager is created for the tint ever to show.
 */
package com.telritra.urouter.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Translucent status bar with a tint view of the status bar's height put at the top of the
 * window's decor view, behind the bar.
 */
@SuppressWarnings("deprecation")
public class SystemBarTintManager {

	private final View mStatusBarTintView;
	private final boolean mTranslucent;

	public static void setTranslucentStatus(Activity act, boolean on) {
		Window win = act.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		if (on) {
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		win.setAttributes(params);
	}

	public SystemBarTintManager(Activity act) {
		Window win = act.getWindow();
		// Captured once; later changes to the window flag do not update this value.
		mTranslucent = (win.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		mStatusBarTintView = new View(act);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(act.getResources()));
		params.gravity = Gravity.TOP;
		// FrameLayout params with Gravity.TOP pin the view to the top edge of the decor view it is
		// added to below.
		mStatusBarTintView.setLayoutParams(params);
		mStatusBarTintView.setVisibility(View.GONE);
		((ViewGroup) win.getDecorView()).addView(mStatusBarTintView);
	}

	private static int getStatusBarHeight(Resources res) {
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// Uses the platform dimen when it exists, otherwise 25 dp; at density 3.0 that is 75 px.
		return id > 0 ? res.getDimensionPixelSize(id) : (int) (25 * res.getDisplayMetrics().density);
	}

	/** The tint shows only while the status bar is translucent. */
	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled && mTranslucent ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintDrawable(Drawable drawable) {
		// Replaces any earlier background. Visibility is unchanged, so the drawable shows only
		// once the tint is enabled.
		mStatusBarTintView.setBackground(drawable);
	}
}
