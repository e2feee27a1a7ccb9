/*
 * Base Android application that runs one-time setup only in the process whose name equals the
 * package name. That setup stores itself as the shared instance, points the storage folders at the
 * app label, starts file logging, detects a first run for the current version code, loads the
 * saved dual-band flag and installs the crash handler. Every process also keeps a list of open
 * activities that callers add and remove. The last entry is the current activity, and removing the
 * final one ends the process. It also holds one current Handler for posting empty messages, plus
 * service getters that return null unless overridden.
 */
package com.mivivik.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;

import com.mivivik.entity.Const_DirPath;
import com.mivivik.module.feedback.FeedBackIntf;
import com.mivivik.module.pushmsg.PushMsgIntf;
import com.mivivik.module.update.UpdateIntf;
import com.mivivik.module.usingstatis.UsingStatisIntf;
import com.mivivik.util.LogUtil;
import com.mivivik.util.SdCardUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseApplication extends Application {
	/**
	 * Preference key for the dual-band flag, read in initSystemSetting and written in
	 * setDualBandSupported.
	 */
	final static public String DUAL_BAND_SUPPORTED_FLAG="dualBandSupported";
	private static String TAG = BaseApplication.class.getSimpleName();

	/**
	 * Set only in the main process during onCreate, so getInstance returns null in any other
	 * process of the app.
	 */
	protected static BaseApplication instance;
	private String mProcessName; // 当前进程的进程名
	private Handler mCurrHandler = null;
	/**
	 * Created at the end of onCreate in every process; insertion order is kept, so the last
	 * element is treated as the current activity.
	 */
	private List<Activity> actList = null;
	/**
	 * True when the stored version code was lower than the installed one at startup; subclasses
	 * may read or change it.
	 */
	protected boolean isFirstStarted = false; // 是否是第一次被启动

	private String strBhuVersionName = null; // 反映程序的版本信息："v" + VersionName + "Build" + VersionCode
	/**
	 * Starts false and is replaced by the saved preference in initSystemSetting.
	 */
	private boolean dualBandSupported=false;
	
	public static BaseApplication getInstance() {
		return instance;
	}
	
	/**
	 * <file: BaseApplication  func: addAct> <desc: add one act to the list>
	 */
	public void addAct(Activity act) {
		if (actList != null) {
			actList.add(act);
		}

		for (int i = 0; i < actList.size(); i++) {
			LogUtil.debug(TAG, "<func: addAct> ---" + i + "-----"
					+ actList.get(i).getClass().getSimpleName());
		}
	}

	/**
	 * <file: BaseApplication  func: getCurrAct> <desc: get the activity
	 * currently displayed>
	 */
	public Activity getCurrAct() {
		// the last element of the current activity
		return actList.size() > 0 ? actList.get(actList.size() - 1) : null;
	}

	/**
	 * <file: BaseApplication  func: exitApp> <desc: exit the application;>
	 */
	public void exitApp() {
		// Activities are asked to finish first, then the process kills itself; anything placed
		// after killProcess should not be expected to run.
		LogUtil.error(TAG, "<func: exitApp() > enter");
		finishAllActivities();
		Process.killProcess(Process.myPid());     //the system would release some resource about the process
	}

	public int getAppUid() {
		// Stays 0 when the package lookup fails, so callers receive 0 instead of an exception.
		int mUid = 0;

		PackageManager packageManager = this.getPackageManager();
		try {
			// 获得package的uid
			mUid = packageManager.getPackageInfo(this.getPackageName(),
					PackageManager.GET_ACTIVITIES).applicationInfo.uid;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			LogUtil.error(TAG, "<Func: getAppUid> Exception:" + e.toString());
		}

		return mUid;
	}

	public Handler getCurrHandler() {
		return mCurrHandler;
	}

	/**
	 * <file: BaseApplication func: getPackageInfo> <desc: get the application
	 * PackageInfo> return the application PackageInfo.
	 */
	public PackageInfo getPackageInfo() {
		// Stays null when the package cannot be found.
		PackageInfo mPackageInfo = null;
		PackageManager packageManager = this.getPackageManager();
		try {
			mPackageInfo = packageManager.getPackageInfo(this.getPackageName(),
					0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return mPackageInfo;
	}

	/**
	 * <file: BaseApplication func: getProcessName> <desc: get the process name>
	 * return the process name
	 */
	public String getCurProcessName() {
		// The name is looked up once and cached; later calls return the cached value.
		if (mProcessName == null) {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> procList = activityManager
					.getRunningAppProcesses();
			if (procList != null) {
				for (Iterator<RunningAppProcessInfo> iterator = procList
						.iterator(); iterator.hasNext();) {
					RunningAppProcessInfo processInfo = iterator.next();
					// Only the entry whose pid matches this process supplies the name.
					if (processInfo.pid == Process.myPid()) {
						mProcessName = processInfo.processName;
						LogUtil.trace(TAG, "<File: " + TAG
								+ "  Func: getProcessName> processName : "
								+ mProcessName + "  packageName : "
								+ this.getPackageName());
					}
				}
			}
			// When the running-process list is null or has no matching pid, the name field of the
			// application info is used instead.
			if (mProcessName == null) {
				mProcessName = getApplicationInfo().name;
			}
		}
		return mProcessName;
	}

	private boolean checkFirstStarted() {
		boolean firstStarted = false;

		// Also builds the version string as a side effect; for versionName "1.2" and versionCode
		// 12 it becomes "v1.2Build12".
		final PackageInfo info = getPackageInfo();
		int currentVersion = info.versionCode;

		strBhuVersionName = "v" + info.versionName + "Build"
				+ info.versionCode;
		LogUtil.trace(TAG, "<func: checkFirstStarted> BhuVersionName:"
				+ strBhuVersionName);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The key is the app label plus "_verion", so a different label gives a separate stored
		// version.
		String key = getApplicationName() + "_verion";
		// Defaults to 0 when nothing was saved, so the first launch after install counts as a
		// first start.
		int lastVersion = prefs.getInt(key, 0);
		LogUtil.trace(TAG, "<func: checkFirstStarted> last_version:"
				+ lastVersion);
		// Example: stored 0 and installed 12 gives true and saves 12; the next launch compares 12
		// > 12 and gives false. A downgrade also gives false.
		if (currentVersion > lastVersion) {
			// write the newest version to sharedprefrences
			prefs.edit().putInt(key, currentVersion).commit();
			LogUtil.trace(TAG, "<func: checkFirstStarted>"
					+ " this is first started, versionCode:" + currentVersion
					+ " versionName:" + info.versionName);
			firstStarted = true;
		}

		return firstStarted;
	}

	public void initSystemSetting() {
		LogUtil.trace(TAG, "<func: initSystemSetting> enter.");

		String appName = getApplicationName();
		LogUtil.trace(TAG, "<func: initSystemSetting> appName=" + appName);
		// Must run before logging starts, because getLogPath reads the base path this call sets.
		Const_DirPath.setBasePath(appName);
		
		// File logging is set up only when external storage is available, with its files under the
		// Log folder of the new base path.
		if (SdCardUtil.isExternalStorageEnable()) {
			LogUtil.init(5 * 1024 * 1024, 3, Const_DirPath.getLogPath(),
					appName);
		}
		
		isFirstStarted = checkFirstStarted();
		// The flag comes from the same default preferences file that setDualBandSupported writes.
		dualBandSupported=PreferenceManager.getDefaultSharedPreferences(this).getBoolean(DUAL_BAND_SUPPORTED_FLAG, false);
	}

	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = this.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
		}
		// Returns the user-visible label from the package manager, which also names the storage
		// folder and the version key.
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}

	// 反映程序的版本信息："v" + VersionName + "Build" + VersionCode
	public String getBhuVersionName() {
		return strBhuVersionName;
	}

	/**
	 * True only when the entry named exactly like the package reports IMPORTANCE_BACKGROUND; any
	 * other importance, or no matching entry, gives false.
	 */
	public boolean isBackground() {
		boolean bRet = false;
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();

		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(this.getPackageName())) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					bRet = true;
				}
				break;
			}
		}

		return bRet;
	}

	@Override
	public void onCreate() {
		LogUtil.trace(TAG, "<File: " + TAG
				+ "  Func: onCreate> >>>>>>>>>>>>>>>>>enter. " + this);
		super.onCreate();

		LogUtil.trace(TAG, "<func: onCreate> enter, processName:"
				+ getCurProcessName());
		// UI main progress only init once
		if (getCurProcessName().equalsIgnoreCase(this.getPackageName())) {
			// The instance is set before initSystemSetting and the crash handler, because
			// CrashHandler calls getInstance when it exits the app.
			instance = this;
			this.initSystemSetting();
			CrashHandler ch = new CrashHandler();
			ch.init(this);
		}


		// Runs after the main-process setup, in every process, and replaces any earlier list.
		actList = new ArrayList<Activity>();

		LogUtil.trace(TAG, "<File: " + TAG
				+ "  Func: onCreate> <<<<<<<<<<<<<<<<<<<<exit.");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Low memory is handled by closing every activity and ending the process instead of
		// trimming caches.
		finishAllActivities();
		Process.killProcess(Process.myPid());     //the system would release some resource about the process
	}

	/**
	 * <file: BaseApplication func: RemoveAct>
	 * <desc: remove one activity from the list>
	 */
	public void RemoveAct(Activity act) {
		if (actList != null) {
			actList.remove(act);
		}
		for (int i = 0; i < actList.size(); i++) {
			LogUtil.debug(TAG, "<func: RemoveAct> ---" + i + "-----"
					+ actList.get(i).getClass().getSimpleName());
		}

		// Removing the last tracked activity ends the whole process through exitApp.
		if (actList == null || actList.size() == 0) {
			exitApp();
		}
	}

	public void sendEmptyMessage(int what) {
		// A message sent while no handler is set is logged and dropped.
		if (mCurrHandler == null) {
			LogUtil.warn(TAG, "<File: " + TAG
					+ "  Func: sendMessage> send what handler is null.");
		} else {
			mCurrHandler.sendEmptyMessage(what);
		}
	}

	public void setCurrHandler(Handler handler) {
		// Null is still stored after the log entry, which clears the current handler.
		if (handler == null) {
			LogUtil.error(TAG, "<Func setCurrHandler> handler is null");
		}
		mCurrHandler = handler;
	}

	public void finishAllActivities() {
		LogUtil.debug(TAG, "<Func: finishAllActivities>act count is "
				+ actList.size());
		// Each activity is asked to finish but stays in the list; entries leave only through
		// RemoveAct.
		for (int i = 0; i < actList.size(); i++) {
			Activity act = actList.get(i);
			LogUtil.debug(TAG,
					"<Func: finishAllActivities>it's going to finish "
							+ act.getClass().getSimpleName());
			act.finish();
		}
	}

	public boolean isFirstStarted() {
		return isFirstStarted;
	}

	public void setFirstStarted(boolean isFirstStarted) {
		this.isFirstStarted = isFirstStarted;
	}

	protected List<Activity> getActivitieList() {
		return actList;
	}

	/**
	 * Hook getters return null here; subclasses override them to supply the matching module.
	 */
	public UsingStatisIntf getUsingStatisIntf() {
		return null;
	}

	public PushMsgIntf getPushMsgIntf() {
		return null;
	}

	public FeedBackIntf getFeedBackIntf(Activity act) {
		return null;
	}

	public UpdateIntf getUpdateIntf() {
		return null;
	}
	
	public boolean isDualBandSupported() {
		return dualBandSupported;
	}

	public void setDualBandSupported(boolean dualBandSupported) {
		// The flag can only go from false to true: a call with false, or a call when it is already
		// true, returns early. The first true is saved to preferences.
		if(this.dualBandSupported==true||dualBandSupported==false)
			return;
		this.dualBandSupported = dualBandSupported;
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putBoolean(DUAL_BAND_SUPPORTED_FLAG, true).commit();
	}
}
