/*
 * Holds static helpers: an emptiness test, and string lookup through the application instance's
 * resources.
 */
package com.mivivik.util;

import com.mivivik.base.BaseApplication;

/**
 * String helpers; com.telritra.urouter.utils.StringUtil extends this class.
 */
public class StringUtil {

	/**
	 * True for null and for "" only; blanks count as text.
	 */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	public static String getResourcesString(int resId) {
		// Needs BaseApplication's instance to exist. An unknown id throws
		// Resources.NotFoundException.
		return BaseApplication.getInstance().getResources().getString(resId);
	}
}
