/*
 * Changes the router's web login password. onClick builds a StationCfgGuideInfo holding the old
 * password, looked up from a per-BSSID cookie, and the new one typed by the user. It validates
 * that info and sends the change request behind a wait dialog. handleMessage closes the dialog for
 * every listed result. For the first group under local login, it saves the new password in the
 * cookie and the data store, logs in to the gateway again, and closes the screen. For the failure
 * group it shows a toast and stays open.
 */
package com.telritra.urouter.ui.act;

import android.net.DhcpInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.LocalLoginPwdCookie;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.DeviceNetworkHelper;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.StringUtil;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.module.wifi.BusinessUtil;
import com.mivivik.module.wifi.WiFiEngine;
import com.mivivik.module.wifi.WifiStatus;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_web_login)
public class ChangeLoginPwdAct extends UBaseAct {
	
	@ViewInject(R.id.web_login_passwd)
    private EditText passwd;

    @Override
    protected void addEvent() {   
    }

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MessageUtil.MSG_CONFIG_GUIDE_OK:
		case MessageUtil.MSG_CHANGE_WEB_LOGIN_PASSWORD_OK:
		case MessageUtil.MSG_CONFIG_GUIDE_FAIL:
		case MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_OK: {
			Alert.closeDialog();
			if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_LOCAL) {
				String pwd = passwd.getText().toString();
				// The password is stored under the connected access point's BSSID, so a later
				// change on the same router can find the old value.
				if (WiFiEngine.getInstance(this).getStatus().apConInfo != null) {
					String mac = WiFiEngine.getInstance(this).getStatus().apConInfo.strBssId;
					LocalLoginPwdCookie cookie = new LocalLoginPwdCookie(this);
					cookie.save(mac, pwd);
				}
				// This fixed address is used if reading the DHCP gateway throws. Otherwise the
				// gateway from DhcpInfo replaces it, converted to dotted form.
				String ip = "192.168.62.1";
				try {
					DhcpInfo dInfo = WiFiEngine.getInstance(this).getWifiManager().getDhcpInfo();
					ip = BusinessUtil.intToInetAddress(dInfo.gateway).getHostAddress();
				} catch (Exception e) {

				}
				MessageHandle.getInstance().getDataStore().setLoginPwd(pwd);
				// Logs in again as admin with the new password, so the local session uses the
				// changed credentials.
				DeviceNetworkHelper.getInstance().login_unRegister(ip, "admin", pwd);
			}
			// Also runs for remote login, which finishes without touching the cookie or re-logging
			// in.
			finish();
			break;
		}
		case MessageUtil.MSG_CHANGE_WEB_LOGIN_PASSWORD_FAIL:
		case MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_FAIL: {
			Alert.closeDialog();
			ToastUtil.makeCenterText(this, "密码修改失败", Toast.LENGTH_SHORT);
			break;
		}
		}
		return false;
	}
    
    @Override
    @OnClick(R.id.title_right_btn)
	public void onClick(View v) {
    	switch(v.getId()){
	    	case R.id.title_right_btn:{//保存
	    		String adminPasswd = passwd.getText().toString();
	            StationCfgGuideInfo stationInfo = new StationCfgGuideInfo();
	            if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_LOCAL) {
	                WifiStatus status = WiFiEngine.getInstance(this).getStatus();
	                // Under remote login, or when not connected, wifi_mac keeps its default value,
	                // and the cookie lookup below uses that value.
	                if (status.isWifiConnected && status.apConInfo != null) {
	                    stationInfo.wifi_mac = status.apConInfo.strBssId;
	                }
	            }
	            LocalLoginPwdCookie cookie = new LocalLoginPwdCookie(this);
	            stationInfo.login_password_old = cookie.get(stationInfo.wifi_mac);
	            stationInfo.login_password_new = adminPasswd;
	            String errorMsg = stationInfo.checkLoginPwdConfig();
	            // An empty error message from checkLoginPwdConfig means the old and new passwords
	            // passed validation.
	            if (StringUtil.isNull(errorMsg)) {
	            	MessageHandle.getInstance().onChangeLoginPwd(stationInfo.login_password_old, stationInfo.login_password_new);
	            	Alert.showWaitDialog(this);
	            } else {
	            	ToastUtil.makeCenterText(this, errorMsg, Toast.LENGTH_SHORT);
	            }
	    		break;
    		}
		}	
	}
    @Override
	protected void onResume() {
		super.onResume();
		// Prefills the field from the data store when a password is stored, then puts the cursor
		// after the last character.
		if(!StringUtil.isNull(MessageHandle.getInstance().getDataStore().getLoginPwd())){
			passwd.setText(MessageHandle.getInstance().getDataStore().getLoginPwd());
		}
		passwd.setSelection(passwd.getText().length());
	}
    
    @Override
	protected void initial(Bundle savedInstanceState) {
		super.initial(savedInstanceState);
		UIUtil.setEditTextFocus(passwd);
	}
    
}
