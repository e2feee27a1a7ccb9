/*
 * Prompts the user to join the router's Wi-Fi and moves on to local login once that happens. On
 * every resume, and on every Wi-Fi state-change message, it checks that Wi-Fi is enabled and
 * connected and that MacDBUtil.isBHUCompanyDevice accepts the BSSID. If so, it opens LocalLoginAct
 * with this screen's extras and finishes. Opening the screen with bind_new_router hides the
 * remote-login link.
 */
package com.telritra.urouter.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.utils.MessageHandle;
import com.mivivik.module.wifi.MacDBUtil;
import com.mivivik.module.wifi.WiFiEngine;
import com.mivivik.module.wifi.WifiStatus;
import com.mivivik.util.LogUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.act_connect_urouter)
public class ConnectWifiAct extends UBaseAct{

	private static final String TAG = "ConnectWifiAct";
	@ViewInject(R.id.init_txt_register_manage)
	private TextView init_txt_register_manage;
	private Bundle bundle;
	private boolean isBindCmd = false;
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case WiFiEngine.BHU_WIFI_STATE_CHANGED: {
			checkWiFiStatus();
			break;
		}
		}		
		return false;
	}
	
	@Override
	@OnClick({R.id.btn_connect_wifi,R.id.init_txt_register_manage})
	public void onClick(View v) {
    	if(isCouldClick()){
    		switch(v.getId()){
    		case R.id.btn_connect_wifi:{//打开系统WiFi设置
        		// Opens the system Wi-Fi settings. On return, onResume runs checkWiFiStatus again.
        		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                toNextAnim(ConnectWifiAct.this);
    			break;
    		}
    		
    		case R.id.init_txt_register_manage:{//远程账号登录
    			startActivity(new Intent(ConnectWifiAct.this,RemoteLoginAct.class));
    			toNextAnim(this);
    			break;
    		}
    		}
    	}
	}

	@Override
	protected void addEvent() {
		
	}
	
	@Override
	protected void initial(Bundle savedInstanceState) {
		super.initial(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// Keeps all extras so they can be passed to LocalLoginAct unchanged.
			bundle = intent.getExtras();
			isBindCmd = intent.getBooleanExtra("bind_new_router", false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void checkWiFiStatus() {
		LogUtil.trace(TAG, "<func: checkWiFiStatus> enter.");
		WifiStatus wifiStatus = WiFiEngine.getInstance(this).getStatus();
		// All four conditions must hold. A null apConInfo is checked first, so its BSSID is read
		// only when it exists.
		if (wifiStatus.isWifiEnable && wifiStatus.isWifiConnected && (wifiStatus.apConInfo != null)
				&& MacDBUtil.isBHUCompanyDevice(wifiStatus.apConInfo.strBssId)) {
			Intent intent = new Intent(ConnectWifiAct.this, LocalLoginAct.class);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			startActivity(intent);
			// Finishes this screen so Back from the login screen does not return here.
			finish();
			toNextAnim(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.trace(TAG, "<func: onResume> enter.");
		// Clears the local-login flag every time the screen becomes visible.
		MessageHandle.isLocalLogined = false;
		checkWiFiStatus();
		// When binding a new router the user is already logged in remotely, so the remote-login
		// link is hidden.
		if(isBindCmd){
			init_txt_register_manage.setVisibility(View.GONE);
		}else{
			init_txt_register_manage.setVisibility(View.VISIBLE);
		}
	}
}
