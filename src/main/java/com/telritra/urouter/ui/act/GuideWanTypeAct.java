/*
 * Extends the remote WAN screen and changes it only when the login is local; every override
 * otherwise falls back to the base class. Every choice goes through the shared StationCfgGuideInfo
 * from MessageHandle, and the detected type is kept in the data store's guideWanType. bPresetting
 * marks radio checks made by code, so only the user's own taps set isManual. The "next" button
 * commits the settings, and handleMessage waits for the result before moving on. The same handler
 * keeps the static cable-state fields current and shows the no-cable hint.
 */
package com.telritra.urouter.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.telritra.urouter.entity.StationCfgGuideInfo.ConfigType;
import com.telritra.urouter.entity.StationCfgGuideInfo.WanType;
import com.telritra.urouter.ui.ext.ChildTitleBar;
import com.telritra.urouter.ui.fragment.WiFiUnConnectDialogFragment;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.DeviceNetworkHelper;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.StringUtil;
import com.mivivik.util.LogUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * WAN step of the local setup wizard (login password, WAN, wireless). It is GuideWanTypeActRemote's
 * screen in local mode, preset with the detected WAN type; "next" commits the WAN settings (with a
 * new login password from GuideLoginPwdAct, if any) and then opens GuideWirelessSet, which resets
 * the guide info but keeps isManual and wan_type for coming back here.
 * LocalLoginAct and URouterSettingAct write the statics while they probe the router (MSG_GET_WAN_INFTERFACE_OK,
 * MSG_CHECK_NET_CONNECT_OK); results that arrive once this screen is shown are handled here the same way.
 */
public class GuideWanTypeAct extends GuideWanTypeActRemote {

	private final static String TAG = GuideWanTypeAct.class.getSimpleName();

	/** netType of a router whose WAN is an ethernet port; ethWhich names that port. */
	public static final String ETHERNET_WAN = "ethernet_wan";
	/**
	 * Static, so the values outlive this activity and are shared with the screens that set them.
	 */
	public static String netType = "";
	public static String ethWhich = "";
	/** Cable state of the WAN port; taken as plugged in until MSG_CHECK_NET_CONNECT_OK says "unconnect". */
	public static boolean mbWanConnnect = true;

	@ViewInject(R.id.wifi_title_frame)
	private ChildTitleBar mTitleBar;
	@ViewInject(R.id.wan_type_check)
	private RadioGroup mTypeGroup;

	/**
	 * Set once in initial from the login type; when false, onClick and handleMessage defer
	 * entirely to the base class.
	 */
	private boolean bLocal;
	/**
	 * True while code, not the user, checks a radio button.
	 */
	private boolean bPresetting;
	/**
	 * Per instance: each new screen may show the hint once.
	 */
	private boolean bHintShown;

	@Override
	protected void initial(Bundle savedInstanceState) {
		bLocal = MessageHandle.getInstance().getLoginType() != MessageHandle.LOGIN_REMOTE;
		StationCfgGuideInfo info = MessageHandle.getInstanceOfStation();
		// A type picked by hand survives coming back to this step; otherwise the detected one is
		// shown, DHCP while detection has given nothing.
		if (!info.isManual || info.wan_type == WanType.UNKONWN) {
			info.isManual = false;
			// Example: isManual true with PPPoE keeps PPPoE; isManual true with UNKONWN resets to
			// the detected type with isManual false.
			info.wan_type = detectedType();
		}
		bPresetting = true;
		// Runs with bPresetting true, so any onCheckedChanged raised while the base builds the
		// screen leaves isManual unchanged.
		super.initial(savedInstanceState);
		bPresetting = false;
		if (bLocal) {
			mTitleBar.setTitle(getString(R.string.activity_setting_wan_type));
			// The right button leads on to the wireless step, shown as text like setLeftBtnText does.
			mTitleBar.setRightBtnVisible(true);
			Button next = mTitleBar.getRightBtn();
			next.setBackground(null);
			next.setTextColor(getResources().getColor(R.color.bhu_white));
			// Label text meaning "next step".
			next.setText("下一步");
			// A missing cable already known from earlier screens shows the hint at once.
			checkCableHint();
		}
	}

	private static WanType detectedType() {
		WanType t = MessageHandle.getInstance().getDataStore().guideWanType;
		// UNKONWN maps to DHCP.
		return t == WanType.UNKONWN ? WanType.DHCP : t;
	}

	/** Checking a radio button by hand marks the type as the user's choice. */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		super.onCheckedChanged(group, checkedId);
		if (!bPresetting) {
			MessageHandle.getInstanceOfStation().isManual = true;
		}
	}

	@Override
	public void onClick(View v) {
		// Other views, and all clicks in remote mode, keep the base behaviour.
		if (!bLocal || v.getId() != R.id.title_right_btn) {
			super.onClick(v);
			return;
		}
		if (!isCouldClick()) {
			return;
		}
		StationCfgGuideInfo info = MessageHandle.getInstanceOfStation();
		// saveConfig must run before checkWanConfig, which validates what was just written into
		// info.
		saveConfig();
		String errorMsg = info.checkWanConfig();
		// A non-empty message blocks the commit: it is shown centered and nothing is sent.
		if (!StringUtil.isNull(errorMsg)) {
			ToastUtil.makeCenterText(this, errorMsg, Toast.LENGTH_SHORT);
			return;
		}
		// ALL: the Wi-Fi block is left out while wifi_ssid is unset (it is set on the next step).
		info.mConfigType = ConfigType.ALL;
		LogUtil.trace(TAG, "<func: onClick> commit wan type:" + info.wan_type);
		// The outcome returns through handleMessage as MSG_CONFIG_GUIDE_OK or
		// MSG_CONFIG_GUIDE_FAIL, and both close this wait dialog.
		MessageHandle.getInstance().onSetWizardCommit(info);
		Alert.showWaitDialog(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (!bLocal) {
			return super.handleMessage(msg);
		}
		switch (msg.what) {
		case MessageUtil.MSG_CONFIG_GUIDE_OK: // committed: on to the wireless step
			Alert.closeDialog();
			// The wireless step opens only after the router confirms the commit.
			startActivity(new Intent(this, GuideWirelessSet.class));
			toNextAnim(this);
			break;
		case MessageUtil.MSG_CONFIG_GUIDE_FAIL:
			Alert.closeDialog();
			// A failure without obj closes the dialog with no toast.
			if (msg.obj != null) {
				ToastUtil.makeCenterText(this, msg.obj.toString(), Toast.LENGTH_SHORT);
			}
			break;
		case MessageUtil.MSG_GET_WAN_INFTERFACE_OK: // WAN interface: ask for its cable state
			if (msg.obj != null) {
				netType = ETHERNET_WAN;
				// obj names the WAN interface. The cable check's answer returns as
				// MSG_CHECK_NET_CONNECT_OK.
				ethWhich = msg.obj.toString();
				DeviceNetworkHelper.getInstance().onCheckNetConnected(ethWhich, netType);
			}
			break;
		case MessageUtil.MSG_CHECK_NET_CONNECT_OK:
			if (msg.obj != null && netType.equalsIgnoreCase(ETHERNET_WAN)) {
				// Any text other than "unconnect", compared ignoring case, counts as a connected
				// cable.
				mbWanConnnect = !msg.obj.toString().equalsIgnoreCase("unconnect");
				checkCableHint();
			}
			break;
		case MessageUtil.MSG_WAN_DETECT_FAIL:
		case MessageUtil.MSG_WAN_DETECT_DHCP:
		case MessageUtil.MSG_WAN_DETECT_STATIC:
		case MessageUtil.MSG_WAN_DETECT_PPPOE: // detection result (arg1 = WanType ordinal): preset it unless picked by hand
			// arg1 indexes WanType.values(). The data store is updated even when the user picked a
			// type by hand.
			MessageHandle.getInstance().getDataStore().guideWanType = WanType.values()[msg.arg1];
			if (!MessageHandle.getInstanceOfStation().isManual) {
				bPresetting = true;
				// PPPoE and Static have their own buttons; every other type selects DHCP.
				mTypeGroup.check(detectedType() == WanType.PPPoE ? R.id.wan_type_pppoe
						: detectedType() == WanType.Static ? R.id.wan_type_static : R.id.wan_type_dhcp);
				bPresetting = false;
			}
			break;
		default:
			break;
		}
		// Returns false for every message, handled or not.
		return false;
	}

	/** Once per screen, a hint when the WAN port has no cable. */
	private void checkCableHint() {
		// Nothing is shown when the hint already appeared, the cable is connected, or the WAN is
		// not an ethernet port.
		if (bHintShown || mbWanConnnect || !ETHERNET_WAN.equalsIgnoreCase(netType)) {
			return;
		}
		bHintShown = true;
		final WiFiUnConnectDialogFragment frg = new WiFiUnConnectDialogFragment(4, 4.0F, false, false,
				"路由器的WAN口未连接网线，请插好网线后再设置上网方式");
		frg.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismissAllowingStateLoss does not throw when the activity's state has already
				// been saved.
				frg.dismissAllowingStateLoss();
			}
		});
		frg.show(getFragmentManager(), "WanUnconnect");
	}
}
