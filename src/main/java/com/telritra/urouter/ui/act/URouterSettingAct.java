/*
 * Router settings screen that opens sub-screens (Wi-Fi, WAN, admin password, setup wizard) or
 * sends router commands (status, restart, unbind) through the MessageHandle singleton, whose
 * replies arrive asynchronously in handleMessage. Rows depend on login type: local logins hide the
 * unbind row and show the wizard, other logins hide the wizard, and the WAN label text differs.
 * Restart and unbind first pass through one ConfirmDialogFragment held in dialogFragment. A
 * restart reply opens a 60-second countdown dialog whose start time and remaining seconds are
 * recorded, so a later tap re-shows it and a resume after the period dismisses it.
 */
package com.telritra.urouter.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.telritra.urouter.entity.URouterInfo;
import com.telritra.urouter.ui.fragment.ConfirmDialogFragment;
import com.telritra.urouter.ui.fragment.CountdownDialogFragment;
import com.telritra.urouter.ui.fragment.RouterInfoDialogFragment;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.DeviceNetworkHelper;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.RemoteMsgHelper;
import com.mivivik.util.LogUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.act_urouter_setting)
public class URouterSettingAct extends UBaseAct {

	static final String TAG = "SettingAct";
	
	@ViewInject(R.id.ll_sub_change_wifi_setting)
	private LinearLayout wifiSet;

	@ViewInject(R.id.ll_sub_wan_setting)
    private LinearLayout wanSetting;

	@ViewInject(R.id.tv_wan_setting)
	private TextView tv_wan_setting;

	@ViewInject(R.id.lv_setting3)
    private LinearLayout lv_unbind;

	@ViewInject(R.id.ll_sub_router_info)
	private LinearLayout routerInfo;
	
	@ViewInject(R.id.ll_sub_router_restart)
	private LinearLayout restart;
	
	@ViewInject(R.id.lv_sub_change_weblog_pwd)
	private RelativeLayout weblog;

	@ViewInject(R.id.lv_sub_unbinding)
	private RelativeLayout unbind;
	
	@ViewInject(R.id.lv_sub_config_guide)
	private RelativeLayout setupWizard;
	
	private Intent intent;
	
	private ConfirmDialogFragment dialogFragment;

	@Override
	protected void initial(Bundle savedInstanceState) {
		super.initial(savedInstanceState);
		if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_LOCAL) {
			lv_unbind.setVisibility(View.INVISIBLE);
			setupWizard.setVisibility(View.VISIBLE);
			tv_wan_setting.setText(getResources().getString(R.string.activity_setting_wan_setting));
		}
		else {
			setupWizard.setVisibility(View.GONE);
			tv_wan_setting.setText(getResources().getString(R.string.activity_setting_wan_type));
		}
	};
	
	/**
	 * Lets onWanDetect_unRegister run only on the first local-login resume of this activity
	 * instance, not on every return to the screen.
	 */
	boolean bFirst = true;
	
	/**
	 * Wall-clock time at which the countdown dialog was last shown; onResume subtracts it from the
	 * current time.
	 */
	private long lCountDialogStart = 0;
	
	/**
	 * Countdown length in seconds, used for the dialog, the stored remaining time and, times 1000,
	 * for the delayed redirect (60 × 1000 = 60000 ms).
	 */
	private int COUNT_DOWN = 60;
	
	@Override
	protected void onResume() {
		super.onResume();
		MessageHandle.getInstance().onGetWanInfo();
		
		// The countdown's age is checked only when state was saved since the last resume. If, say,
		// 75000 ms have passed, which is more than 60000, the stale dialog is dismissed;
		// dismissAllowingStateLoss avoids the exception that dismissing around saved state can
		// raise.
		if( bSaveInstance ){
			bSaveInstance = false;
			if( fragmentCount != null ){
				long lCountTime = System.currentTimeMillis() - lCountDialogStart;
				if( lCountTime > 1000*COUNT_DOWN ){
					LogUtil.trace(TAG, "onResume time out of 60 seconde" );
					fragmentCount.dismissAllowingStateLoss();
				}
			}
		}
		if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_LOCAL) {
			MessageHandle.getInstance().onGetWebLoginPwd(); //获取登录密码
			MessageHandle.getInstance().onGetWiFiInfo();	//获取Wi-Fi
			if (bFirst) {
				MessageHandle.getInstance().onWanDetect_unRegister();
				bFirst = false;
			}
			DeviceNetworkHelper.getInstance().GetWanInterface();
		}
	};
	
	@Override
	public boolean handleMessage(Message msg) {
		LogUtil.trace(TAG, "<func: handleMessage> enter, msg: 0x" + Integer.toHexString(msg.what));
		switch(msg.what) {
		case MessageUtil.MSG_REST_AP_OK: // router restart succeeded
			if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_LOCAL){
				Alert.closeDialog();
				showCountdownDialog();
				
				// For local logins, once COUNT_DOWN seconds have passed every activity is closed
				// and ConnectWifiAct is started in their place. Remote logins only get the
				// countdown dialog.
				getHandler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Alert.closeDialog();
						intent = new Intent(URouterSettingAct.this, ConnectWifiAct.class);
						UApplication.getInstance().finishAllActivities();
						startActivity(intent);
						finish();
					}
				}, 1000*COUNT_DOWN );
				
			}else{
				Alert.closeDialog();
				showCountdownDialog();
			}

			break;

		case MessageUtil.MSG_REST_AP_FAIL: // router restart failed
			Alert.closeDialog();
			break;

		case MessageUtil.MSG_UNBIND_SUCCESS_R: // unbind succeeded
			Alert.closeDialog();
			// With no bound routers left, all activities close and the local login screen opens.
			// Otherwise the first entry of mBindInfoList becomes the current router by its MAC, a
			// toast names it, and this screen closes.
			if (RemoteMsgHelper.getInstance().getBindList().size() < 1){
				intent = new Intent(URouterSettingAct.this, LocalLoginAct.class);
				UApplication.getInstance().finishAllActivities();
				startActivity(intent);
				toNextAnim(this);
			}else{
				ToastUtil.makeCenterText(this, "已切换至" + RemoteMsgHelper.getInstance().mBindInfoList.get(0).getName().toString(), Toast.LENGTH_SHORT);
				MessageHandle.getInstance().setURouterMac(RemoteMsgHelper.getInstance().mBindInfoList.get(0).getMac());
				finish();
			}
			break;

		case MessageUtil.MSG_UNBIND_FAILED_R: // unbind failed
			Alert.closeDialog();
			if(msg.obj != null){
				ToastUtil.makeCenterText(this, msg.obj.toString(), Toast.LENGTH_SHORT);
			}else{
				ToastUtil.makeCenterText(this, "解绑失败", Toast.LENGTH_SHORT);
			}
			
			break;
			
		case MessageUtil.MSG_GETROUTERSTATUS_OK: // router info received
			// msg.obj must be a URouterInfo here. The dialog dismisses itself from its own
			// listener, and the wait dialog opened by the router-info tap is closed after it.
			URouterInfo info = (URouterInfo)msg.obj;
			final RouterInfoDialogFragment frg = new RouterInfoDialogFragment(4, 4.0F, false,false, info);
			frg.setListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					frg.dismiss();
				}
			});
			frg.show(getFragmentManager(), "RouterInfoDialogFragment");
			Alert.closeDialog();
			break;
			
		case MessageUtil.MSG_GETROUTERSTATUS_FAIL: // router info request failed
			if(msg.obj != null){
				ToastUtil.makeCenterText(URouterSettingAct.this, msg.obj.toString(), Toast.LENGTH_SHORT);
			}else{
				ToastUtil.makeCenterText(URouterSettingAct.this, "路由器信息获取失败", Toast.LENGTH_SHORT);
			}
			Alert.closeDialog();
			break;
			
		case MessageUtil.MSG_GET_WAN_INFTERFACE_OK: // wan interface received
			if (msg.obj != null) {
				// A non-null interface name marks the shared static state in GuideWanTypeAct as
				// Ethernet WAN and starts a connectivity check on that interface; its answer comes
				// back as MSG_CHECK_NET_CONNECT_OK.
				GuideWanTypeAct.netType = GuideWanTypeAct.ETHERNET_WAN;
				GuideWanTypeAct.ethWhich = msg.obj.toString();
				LogUtil.trace(TAG, "ethWhich: " + GuideWanTypeAct.ethWhich + " check type: " + GuideWanTypeAct.netType);
				DeviceNetworkHelper.getInstance().onCheckNetConnected(GuideWanTypeAct.ethWhich, GuideWanTypeAct.netType);
			}
			break;
			
		case MessageUtil.MSG_WAN_DETECT_FAIL:
		case MessageUtil.MSG_WAN_DETECT_DHCP:
		case MessageUtil.MSG_WAN_DETECT_STATIC:
		case MessageUtil.MSG_WAN_DETECT_PPPOE:
			// msg.arg1 is used as an ordinal into WanType.values(), so it must lie within the
			// enum's range or the lookup throws ArrayIndexOutOfBoundsException.
			MessageHandle.getInstance().getDataStore().guideWanType = StationCfgGuideInfo.WanType.values()[msg.arg1];
		    break;
		case MessageUtil.MSG_CHECK_NET_CONNECT_OK: // wan connection state
			// Only Ethernet checks update mbWanConnnect: the text "unconnect", in any letter case,
			// gives false, and any other text gives true.
			if (msg.obj != null && GuideWanTypeAct.netType.equalsIgnoreCase(GuideWanTypeAct.ETHERNET_WAN)) {
				if (msg.obj.toString().equalsIgnoreCase("unconnect")) {
					GuideWanTypeAct.mbWanConnnect = false;
				}
				else {
					GuideWanTypeAct.mbWanConnnect = true;
				}
			}
		    break;
		}
		return false;
	}

	@OnClick(R.id.mask)
	@Override
	public void onClick(View v) {
		// Taps are dropped whenever isCouldClick returns false.
		if(!isCouldClick()){
			return;
		}
		if(v == weblog) {
			startActivity(new Intent(this, ChangeLoginPwdAct.class));
			toNextAnim(this);
		}else if(v == wifiSet) {
			startActivity(new Intent(this, WifiSettingAct.class));
			toNextAnim(this);
		}else if(v == wanSetting) {
			intent = new Intent(this, GuideWanTypeActRemote.class);
			intent.putExtra("single_config_setting", true);
			startActivity(intent);
			toNextAnim(this);
		}
		else if (v == routerInfo) {
			// Requests status for the current router MAC; either the OK or the FAIL reply closes
			// this wait dialog.
			MessageHandle.getInstance().onGetRouterStatus(MessageHandle.getInstance().getRouterMac(), true);
			Alert.showWaitDialog(this, getString(R.string.please_wait), true);
		}
		else if (v == setupWizard) {
			startActivity(new Intent(this, GuideWanTypeAct.class));
			toNextAnim(this);
		}
		else if (v == restart) {
			// A stored remainder above zero means a restart countdown is running, so the countdown
			// is shown again instead of a new confirmation. Showing it resets the stored remainder
			// to COUNT_DOWN.
			int timeRemain = MessageHandle.getInstance().getDataStore().getCountdownSurplus();
			if( timeRemain > 0 )
				showCountdownDialog();
			else
				initRestartBlurDialog();
		}
		else if (v == unbind) {
			initUnbindBlurDialog();
		}
		
	}
	
	
	CountdownDialogFragment fragmentCount = null;
	/**
	 * Builds a new dialog on each call and keeps it in fragmentCount for onResume. It stamps the
	 * start time and saves COUNT_DOWN as the remaining time before showing the dialog.
	 */
	private void showCountdownDialog(){
		final CountdownDialogFragment frg = new CountdownDialogFragment(4, 4.0F, false,false);
		frg.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				frg.dismissAllowingStateLoss();
			}
		});
		fragmentCount = frg;
		lCountDialogStart = System.currentTimeMillis();
		frg.setCountDown(COUNT_DOWN);
		MessageHandle.getInstance().getDataStore().saveCountdownSurplus(COUNT_DOWN);
		frg.show(getFragmentManager(), "CountdownDialogFragment");
	}
	
	@Override
	protected void addEvent() {
		setupWizard.setOnClickListener(this);
		routerInfo.setOnClickListener(this);
		wanSetting.setOnClickListener(this);
		wifiSet.setOnClickListener(this);
		weblog.setOnClickListener(this);
		restart.setOnClickListener(this);
		unbind.setOnClickListener(this);
	}
	
	/**
	 * Closes the confirmation, shows a wait dialog, then sends the restart; MSG_REST_AP_OK or
	 * MSG_REST_AP_FAIL later closes the wait dialog.
	 */
	View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			closeRestartDialog();
			Alert.showWaitDialog(URouterSettingAct.this, getString(R.string.please_wait), true);
			MessageHandle.getInstance().onRestart();
		}
	};

    /**
     * Same sequence for unbinding, sent with the remote UID and the current router MAC. It shares
     * closeRestartDialog because both confirmations live in dialogFragment.
     */
    View.OnClickListener unBindconfirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			closeRestartDialog();
			Alert.showWaitDialog(URouterSettingAct.this, getString(R.string.please_wait), true);
			MessageHandle.getInstance().onUserUnBind(RemoteMsgHelper.mUID, MessageHandle.getInstance().getRouterMac());
		}
	};
	
	View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			closeRestartDialog();
		}
	};
	
	/**
	 * Any earlier confirmation is dismissed first, so dialogFragment holds at most one dialog at a
	 * time.
	 */
	private void initRestartBlurDialog() { //对话框
		if (dialogFragment != null) {
			dialogFragment.dismiss();
			dialogFragment = null;
		}

		String title = getResources().getString(R.string.urouter_restart_confirm);
		dialogFragment = ConfirmDialogFragment.newInstance(
				4, 4.0F, 
				false, false,
				title);
		dialogFragment.setListenner(confirmListener, cancelListener);
		dialogFragment.show(getFragmentManager(), "RestartDialog");
	}
	

	private void initUnbindBlurDialog() { //对话框
		if (dialogFragment != null) {
			dialogFragment.dismiss();
			dialogFragment = null;
		}

		String title = getResources().getString(R.string.urouter_unbind_confirm);
		dialogFragment = ConfirmDialogFragment.newInstance(
				4,
				4.0F, false, false,
				title);
		dialogFragment.setListenner(unBindconfirmListener, cancelListener);
		dialogFragment.show(getFragmentManager(), "UnbindDialog");
	}
	
	/**
	 * Dismisses only a resumed dialog; a dialog that is not resumed keeps its reference.
	 */
	private void closeRestartDialog(){
		if(dialogFragment != null && dialogFragment.isResumed()) {
			dialogFragment.dismiss();
			dialogFragment = null;
		}
	}
	
	boolean bSaveInstance = false;
	@Override
	public void onSaveInstanceState(android.os.Bundle outState) {
		bSaveInstance = true;
	};
}
