/*
 * Collects a new Wi-Fi name and password as the wizard's SSID_AND_PWD step and commits them
 * through MessageHandle. initial clears the shared StationCfgGuideInfo but keeps isManual and
 * wan_type. onClick validates and submits, then shows a wait dialog. When the result arrives,
 * handleMessage registers the new network with WifiSettingAct and opens a 24-second countdown
 * dialog. Its button finishes all activities and moves to ConnectWifiAct. onResume dismisses a
 * dialog that outlived the countdown while the activity was in the background.
 */
package com.telritra.urouter.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.telritra.urouter.entity.StationCfgGuideInfo.ConfigType;
import com.telritra.urouter.entity.StationCfgGuideInfo.WanType;
import com.telritra.urouter.ui.ext.ChildTitleBar;
import com.telritra.urouter.ui.fragment.CountdownDialogFragment;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.StringUtil;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.util.LogUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.act_guide_wireless_set)
public class GuideWirelessSet extends UBaseAct {

	private final static String TAG = GuideWirelessSet.class.getSimpleName();

	@ViewInject(R.id.wifi_ssid_name)
	private EditText ssidName;

	@ViewInject(R.id.wifi_ssid_passwd)
	private EditText passwd;

	@ViewInject(R.id.wifi_title_frame)
	private ChildTitleBar mTitleBar;

	/**
	 * Countdown length in seconds; onResume multiplies it by 1000, so 24 gives a 24000 ms timeout.
	 */
	private int COUNT_DOWN = 24;
	CountdownDialogFragment fragmentCount = null;
	/**
	 * Wall-clock start of the countdown dialog in ms, compared against COUNT_DOWN in onResume.
	 */
	private long lCountDialogStart = 0;
	private StationCfgGuideInfo mGuideInfo;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MessageUtil.MSG_CONFIG_GUIDE_OK: 
		case MessageUtil.MSG_CONFIG_GUIDE_FAIL:

			Alert.closeDialog();
			// 弹出提示框，显示重起时间

			WifiSettingAct.createNewWiFi(mGuideInfo.wifi_ssid,
					mGuideInfo.wifi_password, true);

			// Shown for success and failure alike; the same SSID and password are registered again
			// when the dialog's button is pressed.
			showCountdownDialog();

			break;
		default:
			break;
		}
		return false;
	}

	private void showCountdownDialog() {
		// The numeric constructor arguments are passed through as given; only the title, countdown
		// and button listener are set below.
		final CountdownDialogFragment frg = new CountdownDialogFragment(
				4, 4.0F, false, false);
		frg.setTitle("配置必虎路由");
		frg.setCountDown(COUNT_DOWN);
		frg.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				frg.dismissAllowingStateLoss();
				// Clears the whole activity stack so ConnectWifiAct starts as the only screen.
				mApplication.finishAllActivities();

				WifiSettingAct.createNewWiFi(mGuideInfo.wifi_ssid,
						mGuideInfo.wifi_password, true);
				startActivity(new Intent(getApplicationContext(),
						ConnectWifiAct.class));
				UBaseAct.toNextAnim(GuideWirelessSet.this);

			}
		});
		fragmentCount = frg;
		// Recorded so onResume can tell whether more than COUNT_DOWN seconds have passed.
		lCountDialogStart = System.currentTimeMillis();

		// Stores the full count in the data store at the moment the dialog opens.
		MessageHandle.getInstance().getDataStore()
				.saveCountdownSurplus(COUNT_DOWN);

		// do not show it if it has been showing
		if (getFragmentManager().findFragmentByTag(
				"CountdownDialogFragment") == null) {
			frg.show(getFragmentManager(), "CountdownDialogFragment");
		}
	}

	/**
	 * 点击事件处理
	 */
	@Override
	@OnClick(R.id.title_right_btn)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn: {
			mGuideInfo = MessageHandle.getInstanceOfStation();
			// This step sends only wireless settings, so the WAN type is cleared before commit.
			mGuideInfo.wan_type = WanType.UNKONWN;
			mGuideInfo.wifi_ssid = ssidName.getText().toString();
			mGuideInfo.wifi_password = passwd.getText().toString();
			// A null or empty message means the SSID and password passed validation.
			String erroMsg = mGuideInfo.checkWirelessConfig();
			if (StringUtil.isNull(erroMsg)) {
				Alert.showWaitDialog(this);
				mGuideInfo.mConfigType = ConfigType.SSID_AND_PWD;
				MessageHandle.getInstance().onSetWizardCommit(mGuideInfo);
			} else {
				ToastUtil.makeCenterText(GuideWirelessSet.this, erroMsg,
						Toast.LENGTH_SHORT);
			}
			break;
		}
		default:
			break;

		}
	}

	/**
	 * 绑定事件
	 */
	@Override
	protected void addEvent() {

	}

	/**
	 * 初始化
	 */
	@Override
	protected void initial(Bundle savedInstanceState) {

		super.initial(savedInstanceState);

		mGuideInfo = MessageHandle.getInstanceOfStation();

		// reset() clears the shared object; isManual and wan_type are saved first and put back so
		// earlier wizard choices survive.
		boolean bManual = mGuideInfo.isManual;
		WanType bWanType = mGuideInfo.wan_type;
		mGuideInfo.reset();
		mGuideInfo.isManual = bManual;
		mGuideInfo.wan_type = bWanType;
		mTitleBar.setLeftBtnText("上一步");

		UIUtil.setEditTextFocus(ssidName);

	}
	
	/**
	 * Set when the system saves instance state, meaning the activity went to the background;
	 * onResume checks and clears it.
	 */
	boolean bSaveInstance = false;
	
	@Override
	public void onSaveInstanceState(Bundle outState) { 
		bSaveInstance = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (bSaveInstance) {
			bSaveInstance = false;
			// Example: the dialog opened at t and the activity resumes at t+30000 ms; 30000 >
			// 24000, so the stale dialog is dismissed. State loss is allowed because state may
			// already be saved.
			if ((fragmentCount != null)
					&& (System.currentTimeMillis() - lCountDialogStart > COUNT_DOWN * 1000)) {

				LogUtil.trace(TAG, "onResume time out of 24 seconde");
				fragmentCount.dismissAllowingStateLoss();
			}
		}
	}
}
