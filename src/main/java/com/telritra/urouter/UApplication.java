/*
 * Application subclass that creates and hands out the push, update, usage-statistics and feedback
 * helpers, and owns the shared WiFiEngine. initSystemSetting assigns mWiFiEngine, so it must run
 * before setCurrHandler, exitApp or getWifiStatus, which all dereference it. setCurrHandler
 * registers the engine's receiver and exitApp unregisters it before the base class shuts down.
 * isOnTop asks the ActivityManager whether this package owns the top running task.
 */
package com.telritra.urouter;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Handler;

import com.mivivik.base.BaseApplication;
import com.mivivik.ext.IPhoneSlipButton;
import com.mivivik.module.feedback.FeedBackIntf;
import com.mivivik.module.feedback.UmengFeedBackProxy;
import com.mivivik.module.pushmsg.GetuiPushServiceProxy;
import com.mivivik.module.pushmsg.PushMsgIntf;
import com.mivivik.module.update.UmengUpdateProxy;
import com.mivivik.module.update.UpdateIntf;
import com.mivivik.module.usingstatis.UmengUsingStatis;
import com.mivivik.module.usingstatis.UsingStatisIntf;
import com.mivivik.module.wifi.MacDBUtil;
import com.mivivik.module.wifi.WiFiEngine;
import com.mivivik.module.wifi.WifiStatus;
import com.mivivik.util.LogUtil;

import java.util.List;

public class UApplication extends BaseApplication {
	static final String TAG = "UApplication";


	private ActivityManager mActManager = null;
	private boolean mIsScreenOn = true;
    private PushMsgIntf mPushMsg = new GetuiPushServiceProxy();
    private UpdateIntf mUpdate = new UmengUpdateProxy();

    private UsingStatisIntf mUsingStatis = new UmengUsingStatis();
    private FeedBackIntf mFeedBack;

    private boolean isRegister = false;
    private boolean isBind = false;
    
    private WiFiEngine mWiFiEngine;

    
    /**
     * Casts the inherited instance field to this type, so callers get the app-specific getters
     * without casting themselves.
     */
    public static UApplication getInstance(){
        return (UApplication)instance;
    }
    
    
    @Override
    public UsingStatisIntf getUsingStatisIntf() {
        return mUsingStatis;
    }
    
    @Override
    public PushMsgIntf getPushMsgIntf() {
        return mPushMsg;
    }
    
    @Override
    public FeedBackIntf getFeedBackIntf(Activity act) {
        // The proxy is built lazily from the first Activity passed in; later calls return that
        // same proxy and ignore their act argument.
        if (mFeedBack==null) {
            mFeedBack = new UmengFeedBackProxy(act);
        }
        return mFeedBack;
    }
    
    @Override
    public UpdateIntf getUpdateIntf() {
        return mUpdate;
    }

    @Override
    public void setCurrHandler(Handler h) {
        // Registers the receiver on every handler change; throws NullPointerException if
        // initSystemSetting has not yet assigned mWiFiEngine.
        mWiFiEngine.registerReceiver();
        super.setCurrHandler(h);
    }

	@Override
	public void initSystemSetting() {
        LogUtil.trace(TAG, "<func: initSystemSetting> enter.");
		super.initSystemSetting();
		
        
        // The database is initialised with the first-start flag before the engine is obtained.
        MacDBUtil.getInstance().initDb(isFirstStarted());
        mWiFiEngine = WiFiEngine.getInstance(this);
        
        // Replaces the slip button's drawable ids app-wide with this app's selected, unselected
        // and slider images.
        IPhoneSlipButton.g_mDrawableId = new int[] { R.drawable.btn_selected_back_u, R.drawable.btn_unselected_back_u, R.drawable.btn_slip_u };
    }

    public ActivityManager getActManager(){
        // Looked up once and cached for later calls.
        if(mActManager==null){
            mActManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        }
        return mActManager;
    }
    
	public boolean isOnTop() {

		boolean bIsOnTop = false;

		// While the screen is marked off, reports false without querying tasks.
		if (!mIsScreenOn)
			return false;

		// getRunningTasks(1) returns at most the most recent task; only its top activity's package
		// is compared with ours.
		List<ActivityManager.RunningTaskInfo> tasksInfo = getActManager()
				.getRunningTasks(1);

		if (tasksInfo != null && tasksInfo.size() > 0
				&& this.getPackageName().equals(
						tasksInfo.get(0).topActivity.getPackageName())) {
			bIsOnTop = true;
		}

		return bIsOnTop;

	}
    public boolean isRegister() {
        return isRegister;
    }

    public void setRegister(boolean isRegister) {
        this.isRegister = isRegister;
    }
    
    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean isBind) {
        this.isBind = isBind;
    }
	@Override
	public void exitApp() {
		// The receiver is unregistered before the base class exits the app.
		mWiFiEngine.unregisterReceiver();
		super.exitApp();
	}
	
	public WifiStatus getWifiStatus() {
		// Needs initSystemSetting to have run, or mWiFiEngine is null.
		return mWiFiEngine.getStatus();
	}
	
	
 }
