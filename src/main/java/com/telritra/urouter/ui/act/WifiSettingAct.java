/*
 * Wi-Fi name and password screen. Fields are prefilled on resume from the cached WiFiSetting. The
 * save button validates them through StationCfgGuideInfo.checkWirelessConfig and sends the change,
 * and the router's reply closes the wait dialog. On success the phone joins the new network on a
 * background thread, disabling other networks only for local logins, and the screen finishes.
 */
package com.telritra.urouter.ui.act;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.telritra.urouter.entity.WiFiSetting;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.StringUtil;
import com.telritra.urouter.utils.UIUtil;
import com.telritra.urouter.utils.WifiConnect;
import com.mivivik.module.wifi.WiFiEngine;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_setwizard_wifi)
public class WifiSettingAct extends UBaseAct {

	private static final String TAG = "WifiSettingAct";

	@ViewInject(R.id.wifi_ssid_name)
	private EditText ssidName;

	@ViewInject(R.id.wifi_ssid_passwd)
	private EditText passwd;

	@Override
	protected void addEvent() {

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Failures show the router's message when one is given, else a fixed fallback text, and
		// keep the screen open for another try.
		case MessageUtil.MSG_CHANGE_WIFI_NAME_PASSWORD_FAIL:
		case MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_FAIL:

			Alert.closeDialog();
			if (msg.obj != null) {
				ToastUtil.makeCenterText(WifiSettingAct.this,
						msg.obj.toString(), Toast.LENGTH_SHORT);
			} else {
				ToastUtil.makeCenterText(WifiSettingAct.this, "设置失败",
						Toast.LENGTH_SHORT);
			}
			break;

		case MessageUtil.MSG_CHANGE_WIFI_NAME_PASSWORD_OK:
		// Both guide codes, MSG_CONFIG_GUIDE_FAIL included, take the same path as success.
		case MessageUtil.MSG_CONFIG_GUIDE_OK:
		case MessageUtil.MSG_CONFIG_GUIDE_FAIL:
		case MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_OK:
			Alert.closeDialog();
			ToastUtil
					.makeCenterText(WifiSettingAct.this, "亲，设置已经同步到手机！", Toast.LENGTH_SHORT);
			// Local logins also cache the new setting and pass disableOthers as true while
			// joining; remote logins connect without disabling other networks.
			if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_LOCAL) {
				WiFiSetting wifi = new WiFiSetting(ssidName.getText()
						.toString(), passwd.getText().toString());
				MessageHandle.getInstance().getDataStore().setWiFiSetting(wifi);

				createNewWiFi(ssidName.getText().toString(), passwd.getText()
						.toString(), true);

			} else {
				createNewWiFi(ssidName.getText().toString(), passwd.getText()
						.toString(), false);
			}
			finish();
			break;
		}
		return false;
	}

	@OnClick(R.id.title_right_btn)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			StationCfgGuideInfo info = new StationCfgGuideInfo();
			info.wifi_ssid = ssidName.getText().toString();
			info.wifi_password = passwd.getText().toString();

			// A null or empty result from checkWirelessConfig means the input passed.
			String errorMsg = info.checkWirelessConfig();
			if (StringUtil.isNull(errorMsg)) {
				MessageHandle.getInstance().onChangeWiFiNameAndPwd(
						info.wifi_ssid, info.wifi_password);
				Alert.showWaitDialog(WifiSettingAct.this);
			} else {
				ToastUtil.makeCenterText(WifiSettingAct.this, errorMsg,
						Toast.LENGTH_SHORT);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On each resume, cached values replace the field text only when they are non-empty, and
		// the cursor moves to the end of the SSID.
		if (!StringUtil.isNull(MessageHandle.getInstance().getDataStore()
				.getWiFiSetting().getWiFiName())) {
			ssidName.setText(MessageHandle.getInstance().getDataStore()
					.getWiFiSetting().getWiFiName());
		}
		ssidName.setSelection(ssidName.getText().length());
		if (!StringUtil.isNull(MessageHandle.getInstance().getDataStore()
				.getWiFiSetting().getWiFiPwd())) {
			passwd.setText(MessageHandle.getInstance().getDataStore()
					.getWiFiSetting().getWiFiPwd());
		}
	};

	/**
	 * WifiConnect.Connect runs on a new plain thread, so the connect call stays off the UI thread
	 * and the calling activity can finish right after this returns.
	 */
	public static void createNewWiFi(final String strSSID, final String strPWD,
			final boolean disableOthers) {
		final WifiConnect wifiConnect = new WifiConnect(WiFiEngine
				.getInstance(UApplication.getInstance()).getWifiManager());

		new Thread() {
			public void run() {
				wifiConnect.Connect(strSSID, strPWD, disableOthers);
			};
		}.start();

	}
	
	@Override
	protected void initial(Bundle savedInstanceState) {
		super.initial(savedInstanceState);
		UIUtil.setEditTextFocus(ssidName);
	}
}
