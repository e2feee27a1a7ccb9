/*
 * Holds static helpers that each try a hidden platform member by reflection, or work from public
 * fields, and give a fallback answer when reflection fails. isTouchEvent keeps the looked-up
 * Method in static fields, so the lookup cost is paid at most once per process. Failures are
 * reported through LogUtil.warn and are never thrown to the caller.
 */
package com.mivivik.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * Reads members that the SDK hides. From API 28 such reflection may be refused, so each helper
 * falls back to what the public API can tell.
 */
public class InvokeHiddenElements {
	private static final String TAG = "InvokeHiddenElements";

	/**
	 * Cached lookup result; it is set to null after a failed lookup or a failed invoke, which
	 * sends every later call to the fallback.
	 */
	private static Method sIsTouchEvent;
	/**
	 * Set before the lookup is tried, so a failed lookup is not attempted again.
	 */
	private static boolean sIsTouchEventLooked = false;

	/**
	 * Hidden WifiConfiguration.getIpAssignment() != STATIC. When it can not be read (or config is
	 * null) DHCP is assumed, as it is the default of a saved network.
	 */
	public static boolean isDhcp(WifiConfiguration config) {
		if (config == null) {
			return true;
		}
		try {
			// getMethod finds public members only. The result is matched by its toString text, so
			// the hidden enum type is never named. Any Throwable, including a missing method or a
			// refused call, gives true.
			Object ipAssignment = WifiConfiguration.class.getMethod("getIpAssignment").invoke(config);
			// A null assignment also counts as DHCP.
			return ipAssignment == null || !"STATIC".equals(ipAssignment.toString());
		} catch (Throwable e) {
			LogUtil.warn(TAG, "<func: isDhcp> hidden getIpAssignment not readable: " + e);
			return true;
		}
	}

	/**
	 * The KeyMgmt value the hidden WifiConfiguration.getAuthType() gives, worked out from the public
	 * allowedKeyManagement bits; mode is returned when config is null.
	 */
	public static int getAuthType(WifiConfiguration config, int mode) {
		if (config == null) {
			return mode;
		}
		// The order of the checks sets precedence: a config with both the WPA_PSK and WPA_EAP bits
		// set reports WPA_PSK. The mode argument matters only for a null config.
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
			return KeyMgmt.WPA_PSK;
		} else if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)) {
			return KeyMgmt.WPA_EAP;
		} else if (config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
			return KeyMgmt.IEEE8021X;
		}
		return KeyMgmt.NONE;
	}

	/**
	 * Hidden MotionEvent.isTouchEvent(); if it can not be called, a pointer-class source with a
	 * touch action counts as a touch event.
	 */
	public static boolean isTouchEvent(MotionEvent event) {
		if (!sIsTouchEventLooked) {
			sIsTouchEventLooked = true;
			try {
				sIsTouchEvent = MotionEvent.class.getMethod("isTouchEvent");
			} catch (Throwable e) {
				LogUtil.warn(TAG, "<func: isTouchEvent> hidden isTouchEvent not found: " + e);
			}
		}
		if (sIsTouchEvent != null) {
			try {
				return (Boolean) sIsTouchEvent.invoke(event);
			} catch (Throwable e) {
				// One failed invoke drops the cached Method for good, because the looked-up flag
				// stays true.
				sIsTouchEvent = null;
			}
		}
		// Sources without the pointer class bit, such as a keyboard, are never touch events in the
		// fallback.
		if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) == 0) {
			return false;
		}
		// The masked action strips the pointer index, so a second finger's ACTION_POINTER_DOWN
		// matches here. Hover and scroll actions fall through to false.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			return true;
		default:
			return false;
		}
	}
}
