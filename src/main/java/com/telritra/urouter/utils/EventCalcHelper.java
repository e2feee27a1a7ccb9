package com.telritra.urouter.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.mivivik.util.ImageUtil;

/**
 * Tracks one touch gesture from its down event. It stores the first and current raw coordinates
 * and the down time, and feeds each event to a lazily obtained VelocityTracker. Callers pass every
 * event to addMovement, then read distances, vertical speed or click status.
 */
public class EventCalcHelper {

	private int touchSlop;

	private VelocityTracker mVelocityTracker;

	public float firstRawX;

	public float firstRawY;

	public float curRawY;
	public float curRawX;

	public float lastRawX;
	public float lastRawY;

	private long startTime;

	public EventCalcHelper() {
		this(null);
	}

	public EventCalcHelper(Context c) {
		super();
		// Without a Context the slop falls back to 10.
		if (c != null)
			this.touchSlop = ViewConfiguration.get(
					c).getScaledTouchSlop();
		else
			this.touchSlop = 10;
	}

	public void addMovement(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		// Only a down event resets the origin and start time, so distances measure from the latest
		// down.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			firstRawX = ev.getRawX();
			lastRawX = firstRawX;
			firstRawY = ev.getRawY();
			lastRawY = firstRawY;
			startTime = System.currentTimeMillis();
		}

		this.curRawX = ev.getRawX();
		this.curRawY = ev.getRawY();

	}

	protected void finalize() throws Throwable {

		if (mVelocityTracker != null)
			mVelocityTracker.recycle();
		super.finalize();
	};

	public int getTouchSlop() {
		return touchSlop;
	}

	public float getXDistance() {
		return curRawX - firstRawX;
	}

	public float getYDistance() {
		return curRawY - firstRawY;
	}

	public float getYSpeed() {
		// Units of 1 give pixels per millisecond; addMovement must have run first, because the
		// tracker is created there.
		mVelocityTracker.computeCurrentVelocity(1);
		return mVelocityTracker.getYVelocity();
	}

	public boolean isClickEvent() {
		return (System.currentTimeMillis() - startTime < 500)
				&& (Math.abs(getYDistance()) <= ImageUtil
						.dp2px(touchSlop))
				&& (Math.abs(curRawX - firstRawX) <= ImageUtil
						.dp2px(touchSlop));
	}

}
