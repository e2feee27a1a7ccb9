/*
 * Hook RelativeLayoutEx calls with each touch before dispatch; returning false blocks it.
 */
package com.telritra.urouter.ui.view;

import android.view.MotionEvent;
import android.view.View;

public interface OnDispatchTouchListener {
	public boolean onDispatchTouch(View v, MotionEvent event);
}
