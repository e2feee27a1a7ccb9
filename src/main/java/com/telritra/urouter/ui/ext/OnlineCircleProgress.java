/*
 * setProgressState maps a state to one color and writes it into the attribute's paint and into
 * setParam as both ends. It rebuilds the drawing when the view is laid out, then invalidates.
 */
package com.telritra.urouter.ui.ext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Circle showing one online period (progress = share of 4 hours). The colour tells the state:
 * still online, offline after a short period, offline after 4 hours or more.
 */
public class OnlineCircleProgress extends StatisticCircleProgress {

	private static final int COLOR_ONLINE = 0xFF4CD964;
	private static final int COLOR_OFFLINE_LESS = 0xFF3FC1FF;
	private static final int COLOR_OFFLINE_OVER = 0xFFFF9500;

	public OnlineCircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgressState(OnlineState state) {
		int color;
		switch (state) {
		case STATE_ONLINE:
			color = COLOR_ONLINE;
			break;
		case STATE_OFFLINE_OVER_TIME:
			color = COLOR_OFFLINE_OVER;
			break;
		// Any state other than the two named ones gets the short-offline color. A null state
		// throws NullPointerException at the switch.
		default:
			color = COLOR_OFFLINE_LESS;
			break;
		}
		getAttribute().setPaintColor(color);
		// Passing the same color for both ends gives a single-color arc.
		setParam(getAttribute().mDrawPos, color, color);
		// The gradient is built only on a size change, so a reused row rebuilds it here.
		if (getWidth() > 0 && getHeight() > 0) {
			getAttribute().autoFix(getWidth(), getHeight());
		}
		invalidate();
	}
}
