/*
 * Every level goes through write, which prints to logcat first and then, under the LogUtil.class
 * lock, appends a timestamped line to the file. Before each append it calls roll if the file would
 * grow past the limit. init and write share the static file state under that same lock, because a
 * static synchronized method locks the class. Until init succeeds, only logcat output happens.
 */
package com.mivivik.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Leveled wrapper over android.util.Log. Works at once; after init every line is also appended to
 * logDir/appName.log, which rolls to appName.log.1 .. appName.log.(count-1) when it would pass
 * maxFileBytes. A failing file write turns the file output off and keeps the logcat output.
 */
public class LogUtil {
	private static final String TAG = "LogUtil";

	/**
	 * A null value means file output is off, both before init and after a write error.
	 */
	private static File mLogFile = null;
	private static int mMaxFileBytes = 0;
	private static int mFileCount = 1;
	private static final SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	public static synchronized void init(int maxFileBytes, int count,
			String logDir, String appName) {
		File dir = new File(logDir);
		// On failure, init returns without touching the earlier file settings.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			Log.w(TAG, "<func: init> can not create log dir " + logDir);
			return;
		}
		mMaxFileBytes = maxFileBytes;
		// A count below 1 is treated as 1.
		mFileCount = Math.max(1, count);
		mLogFile = new File(dir, appName + ".log");
		// The lock is reentrant, so this call from inside synchronized init can enter write's
		// synchronized block.
		trace(TAG, "<func: init> log file " + mLogFile.getAbsolutePath());
	}

	public static void trace(String tag, String msg) {
		write(Log.VERBOSE, "T", tag, msg);
	}

	public static void debug(String tag, String msg) {
		write(Log.DEBUG, "D", tag, msg);
	}

	public static void warn(String tag, String msg) {
		write(Log.WARN, "W", tag, msg);
	}

	public static void error(String tag, String msg) {
		write(Log.ERROR, "E", tag, msg);
	}

	private static void write(int priority, String level, String tag, String msg) {
		// A null message is logged as the text "null" in both outputs.
		msg = String.valueOf(msg);
		Log.println(priority, tag, msg);
		synchronized (LogUtil.class) {
			if (mLogFile == null) {
				return;
			}
			String line = mDateFormat.format(new Date()) + " " + level + "/"
					+ tag + ": " + msg + "\n";
			try {
				// A missing file has length 0. Example: with a limit of 1000, a file of 980 and a
				// 30-character line, the file rolls first and the line starts the fresh file.
				if (mLogFile.length() + line.length() > mMaxFileBytes) {
					roll();
				}
				// The file is opened in append mode for each line, which creates it again after a
				// roll.
				FileWriter writer = new FileWriter(mLogFile, true);
				try {
					writer.write(line);
				} finally {
					writer.close();
				}
			} catch (IOException e) {
				// Any IOException turns file output off until init is called again; logcat output
				// continues.
				mLogFile = null;
				Log.w(TAG, "<func: write> file output off: " + e);
			}
		}
	}

	// appName.log -> .1 -> .2 ...; the oldest (count-1) is dropped. count 1 keeps no old file.
	private static void roll() {
		String path = mLogFile.getAbsolutePath();
		// Example with count 3: .2 is deleted, .1 is renamed to .2, then the live file is renamed
		// to .1. The return values of delete and renameTo are ignored.
		new File(path + "." + (mFileCount - 1)).delete();
		for (int i = mFileCount - 2; i >= 1; i--) {
			new File(path + "." + i).renameTo(new File(path + "." + (i + 1)));
		}
		if (mFileCount > 1) {
			mLogFile.renameTo(new File(path + ".1"));
		} else {
			mLogFile.delete();
		}
	}
}
