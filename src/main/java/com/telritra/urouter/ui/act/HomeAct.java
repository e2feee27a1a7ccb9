/*
 * Hosts the home screen's tab bar and swaps the router, plugin and more-settings fragments into
 * one content area, passing handler messages on to whichever fragment is current. It also drives a
 * forced router upgrade. An upgrade-check result may raise a blocking dialog, and accepting it
 * sends the upgrade request. The request's acknowledgement stores the start time and the
 * pre-upgrade version in the cookie store, under keys built from the upper-cased router MAC. A
 * background thread then polls router status until the reported version differs from the stored
 * one or the wait time runs out, and posts success or failure back through the handler. A
 * non-empty stored version marks an upgrade as pending, and onResume uses that to restart polling
 * and keep the upgrade button busy.
 */
package com.telritra.urouter.ui.act;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.URouterInfo;
import com.telritra.urouter.model.URouterDataStore;
import com.telritra.urouter.ui.fragment.ConfirmDialogFragment;
import com.telritra.urouter.ui.fragment.MoreSettingFragment;
import com.telritra.urouter.ui.fragment.SmartPluginFragment;
import com.telritra.urouter.ui.fragment.UBaseFragment;
import com.telritra.urouter.ui.fragment.URouterFragment;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.StringUtil;
import com.mivivik.base.BaseApplication;
import com.mivivik.util.BhuCookie;
import com.mivivik.util.ImageUtil;
import com.mivivik.util.LogUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.act_home)
public class HomeAct extends UBaseAct {
    private static final String TAG = "HomeAct";
    /**
     * Fragment on screen now; it receives the handler messages this activity passes on.
     */
    private UBaseFragment mCurFrg;
    /**
     * Tab fragments keyed by radio button id, created on first selection and reused after that.
     */
    private Map<Integer, UBaseFragment> mFrgMap;
    @ViewInject(R.id.home_tab_layout)
    private RadioGroup mTabBar;
    /**
     * Time of the last back press that showed the exit prompt; starting at zero means the first
     * press always prompts.
     */
    private long startTime = 0;
	private BhuCookie cookie = new BhuCookie(UApplication.getInstance());
	/**
	 * Force-upgrade data captured on MSG_CHECK_UPGRADE_OK; setDeviceVersion reads its version
	 * later, so it stays null until that message arrives.
	 */
	private URouterDataStore.ForceUpgradeInfo info = null;
	/**
	 * Limits the update and upgrade checks in onResume to the first resume.
	 */
	private boolean isFirstCall = true;
	private int MSG_UPGRADE_SUCCESS = 0x22345678;
	private int MSG_UPGRADE_TOAST_FAIL = 0x12345688;
	private int mUpgradeWaitTime = 480 * 1000; // 等待升级完成的最长时间，8分钟
	private GetRouterStatusThread mGetRouterStatusThread = null;
	/**
	 * Loop flag of the poller thread, which clears it when it finishes.
	 */
	private boolean mIsGetRouterStatus = false;

	/**
	 * Handles the upgrade-related messages itself, then passes the message to the current
	 * fragment; with no current fragment it returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if( msg.what == MessageUtil.MSG_CHECK_UPGRADE_OK){ // MSG_CHECK_UPGRADE_OK
			LogUtil.trace(TAG,"Message id: MSG_CHECK_UPGRADE_OK");
			info = MessageHandle.getInstance().getDataStore().mForceUpgradeInfo;
			// A forced upgrade is offered only when the router is online and an upgrade is
			// required; the dialog appears only if no pre-upgrade version is stored, so an upgrade
			// already under way is not offered twice.
			if(info != null && info.online && info.forceDeviceUpdate){
				if(StringUtil.isNull(getDeviceVersion())){
					// 弹出强制升级的提示框
					initUpgradeDialog();
				}

				// Returning here keeps this message from reaching the current fragment.
				return false;
			}
		}else if( msg.what == MessageUtil.MSG_FORCE_UPGRADE_OK){
			 // Order matters: setDeviceVersion must run before startGetRouterStatusThread, which
			 // polls only when a stored version exists; if info is still null nothing is stored
			 // and no poll begins.
			 setUpgradeTime();  //记录下来升级的时间
			 setDeviceVersion(); //记录升级前的版本号
			 startGetRouterStatusThread();
		}else if(msg.what == MSG_UPGRADE_SUCCESS){
			// Clearing the stored version ends the pending state, so onResume no longer marks the
			// button busy and a restart does not poll again.
			removeDeviceVersion();
			// instanceof is false when the router tab was never opened, so a missing map entry
			// skips the UI update.
			if(mFrgMap.get(R.id.home_router) instanceof URouterFragment){
				LogUtil.trace(TAG,"upgrade success!");
				// 刷新界面, 更新升级按钮状态
				LogUtil.trace(TAG,"updateUIDeviceUpgrade false");
				ToastUtil.makeCenterText(this, "路由器升级成功！", Toast.LENGTH_SHORT);
				((URouterFragment)mFrgMap.get(R.id.home_router)).updateUIDeviceUpgrade(false);
			}
		}else if(msg.what == MSG_UPGRADE_TOAST_FAIL){
			// Same cleanup as on success; only the toast text differs.
			removeDeviceVersion();
			if(mFrgMap.get(R.id.home_router) instanceof URouterFragment){
				LogUtil.trace(TAG,"upgrade fail!");
				// 刷新界面, 更新升级按钮状态
				LogUtil.trace(TAG,"updateUIDeviceUpgrade false");
				ToastUtil.makeCenterText(this, "路由器升级失败！", Toast.LENGTH_SHORT);  
				((URouterFragment)mFrgMap.get(R.id.home_router)).updateUIDeviceUpgrade(false);
			}
		}
		return mCurFrg != null ? mCurFrg.handleMessage(msg) : false;
	}
	
	/**
	 * Stores the current epoch milliseconds as a string under "<upper-cased
	 * MAC>_device_update_time"; the poller measures its timeout from this value.
	 */
	public void setUpgradeTime(){
		String upgrade_time = MessageHandle.getInstance().getRouterMac().toUpperCase() + "_" + "device_update_time";
		String time = System.currentTimeMillis() + "";
		cookie.putExtra(upgrade_time, time);
	}
	
	/**
	 * Returns 0 when no time is stored, and then the poller's elapsed time is the whole epoch
	 * time, above the wait limit, so the first poll with no version change reports failure; a
	 * stored value that is not a number makes Long.parseLong throw.
	 */
	public long getUpgradeTime(){
		String upgrade_time = MessageHandle.getInstance().getRouterMac().toUpperCase() + "_" + "device_update_time";
		long time = 0;
		if (cookie.getStringExtra(upgrade_time) != null) {
			LogUtil.trace(TAG,"getUpgradeTime: "+cookie.getStringExtra(upgrade_time));
			time = Long.parseLong(cookie.getStringExtra(upgrade_time));
		}
		return time;
	}
	
	/**
	 * Saves the version reported by the last upgrade check; a non-empty value under this key is
	 * what marks an upgrade as pending.
	 */
	public void setDeviceVersion(){
		String version = MessageHandle.getInstance().getRouterMac().toUpperCase() + "_" + "device_current_version";
		if(info != null){
			cookie.putExtra(version, info.strDeviceCurrentVersion);
		}
	}
	
	/**
	 * Returns the empty string, not null, when the key is absent.
	 */
	public String getDeviceVersion(){
		String version = MessageHandle.getInstance().getRouterMac().toUpperCase() + "_" + "device_current_version";
		String ver = "";
		if (cookie.getStringExtra(version) != null) {
			ver = cookie.getStringExtra(version);
		}
		return ver;
	}
	
	public void removeDeviceVersion(){
		String version = MessageHandle.getInstance().getRouterMac().toUpperCase() + "_" + "device_current_version";
		cookie.removeKey(version);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void addEvent() {
	}
	
	/**
	 * Shows a confirm dialog that cannot be cancelled, so the user must choose: the first listener
	 * starts the upgrade and the second quits the app.
	 */
	public void initUpgradeDialog(){
		LogUtil.trace(TAG,"initUpgradeDialog");
		final ConfirmDialogFragment dialogFrg = new ConfirmDialogFragment(4,4,false,false,getResources().getString(R.string.urouter_upgrade_hint));
		dialogFrg.setListenner(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is marked busy before the request is sent, and only when the router
				// fragment is the current tab.
				dialogFrg.dismissAllowingStateLoss();
				if(mCurFrg instanceof URouterFragment){
					// 刷新界面, 更新升级按钮状态
					LogUtil.trace(TAG,"updateUIDeviceUpgrade true");
					((URouterFragment)mCurFrg).updateUIDeviceUpgrade(true);
				}
				// 发送升级到设备的请求
				MessageHandle.getInstance().onForceUpgrade(MessageHandle.getInstance().getRouterMac());
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogFrg.dismissAllowingStateLoss();
				// 退出
				UApplication.getInstance().finishAllActivities();
				UApplication.getInstance().exitApp();
			}
		});
		dialogFrg.setCancelable(false);
		dialogFrg.show(getFragmentManager(),"ForceUpgrade");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Open activities are finished before the base setup runs for this one.
		UApplication.getInstance().finishAllActivities();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initial(Bundle savedInstanceState) {
		super.initial(savedInstanceState);
        mFrgMap = new HashMap<Integer, UBaseFragment>();
        
        // Each button is checked in turn from last to first, so the checked-change handler runs
        // for every tab and the child at index 0 ends up selected.
        for (int i = mTabBar.getChildCount() - 1; i >= 0; i--) {
        	initTabIconSize((RadioButton) mTabBar.getChildAt(i));
        }
	}
	
	/**
	 * Shows the fragment of a newly checked tab and hides the others in one transaction; unchecked
	 * events are ignored.
	 */
	@OnCompoundButtonCheckedChange({R.id.home_router, R.id.home_plugin, R.id.home_more, R.id.home_tab_spare})
	private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			UBaseFragment tmpFrg = mFrgMap.get(buttonView.getId());
			if (tmpFrg == null) {
				switch (buttonView.getId()) {
				case R.id.home_router:
					tmpFrg = new URouterFragment();
					mFrgMap.put(R.id.home_router, tmpFrg);
					break;
				case R.id.home_plugin:
					tmpFrg = new SmartPluginFragment();
					mFrgMap.put(R.id.home_plugin, tmpFrg);
					break;
				case R.id.home_more:
					tmpFrg = new MoreSettingFragment();
					mFrgMap.put(R.id.home_more, tmpFrg);
					break;
				// home_tab_spare has no fragment, so checking it leaves the content and mCurFrg
				// unchanged.
				default:
					break;
				}
			}
			if (tmpFrg != null && mCurFrg != tmpFrg) {
				FragmentManager fm = getFragmentManager();
				// Fragments are looked up by tag because the manager may already hold them; when
				// one is found, that instance is shown instead of tmpFrg.
				Fragment fgUrouter = fm.findFragmentByTag("urouter");
				Fragment fgPlugin = fm.findFragmentByTag("plugin");
				Fragment fgMore = fm.findFragmentByTag("more");

				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				switch (buttonView.getId()) {
				case R.id.home_router:
					if( fgUrouter == null ){
						ft.add(R.id.home_content, tmpFrg, "urouter");
						ft.show(tmpFrg);
					}else{
						ft.show(fgUrouter);
					}
					if(fgPlugin != null ) {
						ft.hide(fgPlugin);
					}
					if(fgMore != null ){
						ft.hide(fgMore);
					}
					break;
				case R.id.home_plugin:
					if( fgPlugin == null ){
						ft.add(R.id.home_content, tmpFrg, "plugin");
						ft.show(tmpFrg);
					}else{
						ft.show(fgPlugin);
						// Showing the plugin tab again reloads its data; the other tabs are shown
						// as they were left.
						if( fgPlugin instanceof  SmartPluginFragment ){
							SmartPluginFragment sf = (SmartPluginFragment)fgPlugin;
							sf.initPluginData();
						}
					}
					if(fgUrouter != null ) {
						ft.hide(fgUrouter);
					}
					if(fgMore != null ){
						ft.hide(fgMore);
					}
					break;
				case R.id.home_more:
					if( fgMore == null ){
						ft.add(R.id.home_content, tmpFrg, "more");
						ft.show(tmpFrg);
					}else{
						ft.show(fgMore);
					}
					if(fgUrouter != null ) {
						ft.hide(fgUrouter);
					}
					if(fgPlugin != null ) {
						ft.hide(fgPlugin);
					}
					
					
					break;
				default:
					break;
				}
				ft.commit();
				mCurFrg = tmpFrg;
			}
		}
	}
	
	/**
	 * Resizes the top compound drawable to a 24 dp square, so every tab button must have
	 * drawables[1] set, then checks the button, which fires onCheckedChanged.
	 */
	private void  initTabIconSize(RadioButton rBtn){
		Drawable[] drawables = rBtn.getCompoundDrawables();
         Rect bound = drawables[1].getBounds();
         int size = ImageUtil.dp2px(24);
         bound.set(0, 0, size, size);
         drawables[1].setBounds(bound);
         drawables[1].invalidateSelf();
         LogUtil.trace("HomeAct", "<func: initTabIconSize> bounds:" + bound); 
         rBtn.setCompoundDrawablePadding(10);
         rBtn.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
         rBtn.setChecked(true);
	 }
	
	
	public View getTabBar(){
		return mTabBar;
	}

	/**
	 * The current fragment gets every back press first; then two presses within 1500 ms exit, e.g.
	 * presses at t and t+1000 ms exit, while presses at t and t+2000 ms only show the prompt
	 * twice.
	 */
	@Override
	public void onBackPressed() {
		if(mCurFrg != null) {
			mCurFrg.onBackPressed();
		}
		
		long endTime = System.currentTimeMillis();
		if(endTime - startTime > 1500){
			ToastUtil.makeText(this, R.string.home_back_pressed_prompt, Toast.LENGTH_SHORT);
			startTime = endTime;
		}else{
			// 退出
			BaseApplication.getInstance().exitApp();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if( isFirstCall ){
			isFirstCall = false;
			// The app update check and the router upgrade check run only once per activity
			// instance.
			mApplication.getUpdateIntf().update(this,true);
			MessageHandle.getInstance().onCheckUpgrade(MessageHandle.getInstance().getRouterMac());
			// A stored version left from an earlier run means the upgrade was still pending, so
			// polling resumes.
			if(!StringUtil.isNull(getDeviceVersion())){
				startGetRouterStatusThread();
			}
		}
		// Runs on every resume so the busy button state is restored after returning to this
		// screen.
		if(!StringUtil.isNull(getDeviceVersion())&&mCurFrg instanceof URouterFragment){
			// 刷新界面, 更新升级按钮状态
			LogUtil.trace(TAG,"updateUIDeviceUpgrade true");
			((URouterFragment)mCurFrg).updateUIDeviceUpgrade(true);
		}
		// Starts a remote login when the user is registered remotely but the current login type is
		// not remote.
		if(MessageHandle.getInstance().isRemoteRegister()&&MessageHandle.getInstance().getLoginType() != MessageHandle.LOGIN_REMOTE){
			LogUtil.trace(TAG,"<func: onResume> HomeAct going to do remote login.");
			MessageHandle.getInstance().onUserLogin_Remote();
		}
	}

    public void startGetRouterStatusThread() {
        // At most one poller thread at a time; once it finishes, a later call may start another.
        if (mGetRouterStatusThread == null || !mGetRouterStatusThread.isAlive()) { 
        	// Polling needs a stored pre-upgrade version to compare against; without one no thread
        	// starts and the flag stays false.
        	if(!StringUtil.isNull(getDeviceVersion())){
        		 mIsGetRouterStatus = true;
        		 mGetRouterStatusThread = new GetRouterStatusThread();
                 mGetRouterStatusThread.start();
        	}else{
        		mIsGetRouterStatus = false;
        	}
        }
    }

    // 轮询路由器状态，直到版本号变化（成功）或超时（失败）
    class GetRouterStatusThread extends Thread {
        /**
         * Each round requests fresh status, waits 5 s for it, then compares; with mHandler null
         * the round repeats without a check. Example: stored version A and router now reports B,
         * so success is posted; still A once more than 480000 ms have passed since the stored
         * time, so failure is posted.
         */
        @Override
        public void run() {
            LogUtil.trace(TAG, "<func: GetRouterStatusThread enter");
            while (mIsGetRouterStatus) {
            	MessageHandle.getInstance().onGetRouterStatus(MessageHandle.getInstance().getRouterMac(), false); 
            	try {
                    Thread.sleep(5 * 1000);
                } catch (Exception e) {
                    System.out.println(e);
                }
                if (mHandler == null) {
                    continue;
                }else{
                    URouterInfo info = MessageHandle.getInstance().getDataStore().getURouterInfo(MessageHandle.getInstance().getRouterMac());
                    LogUtil.trace(TAG, "version current upgrade: "+(info != null ? info.fullSoftWareVersion : null)+" version before upgrade: "+getDeviceVersion());
                    long timespan = System.currentTimeMillis()-getUpgradeTime();
                    // Any difference counts as success, not only a newer version, and case is
                    // ignored; a null info skips straight to the timeout check.
                    if (info != null && !info.fullSoftWareVersion.equalsIgnoreCase(getDeviceVersion())) {
                    	LogUtil.trace(TAG, "version after upgrade: "+info.fullSoftWareVersion+" version before upgrade: "+getDeviceVersion());
            			mIsGetRouterStatus = false;
                        // Results go through mHandler so that handleMessage, not this thread,
                        // updates the fragment and shows toasts.
                        mHandler.sendEmptyMessageDelayed(MSG_UPGRADE_SUCCESS, 0);
                        break;
                	}else if(timespan > mUpgradeWaitTime){
                    	LogUtil.trace(TAG, "timespan: "+timespan);
                    	mIsGetRouterStatus = false;
                    	mHandler.sendEmptyMessageDelayed(MSG_UPGRADE_TOAST_FAIL, 0);
            			break;
            		}
                }
            }
        }
    }
}
