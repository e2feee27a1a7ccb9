/*
 * Compares the storage state string with MEDIA_MOUNTED; a read-only mount reports
 * MEDIA_MOUNTED_READ_ONLY and gives false.
 */
package com.mivivik.util;

import android.os.Environment;

public class SdCardUtil {

	/**
	 * True only when the external storage is mounted read-write.
	 */
	public static boolean isExternalStorageEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
