package com.telritra.urouter.ui;

import static com.telritra.urouter.TestEnv.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.telritra.urouter.ui.act.ChangeLoginPwdAct;
import com.telritra.urouter.ui.act.LocalLoginAct;
import com.telritra.urouter.ui.act.URouterSettingAct;
import com.telritra.urouter.ui.act.WifiSettingAct;
import com.telritra.urouter.utils.MessageHandle;

import java.time.Duration;

import standin.cloud.CloudStandin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The router's settings screens and the setup wizard, on the router's LAN and through the cloud. */
@RunWith(RobolectricTestRunner.class)
public class RouterSettingsTest {
	@After
	public void leave() {
		tearDown();
	}


	/** The settings screen after a local login. */
	private static URouterSettingAct localSettings() throws Exception {
		setUp(BSSID);
		// A successful local login moves on to the cloud login screen, which is skipped by
		// starting the settings screen directly.
		localLogin(router.getAdminPassword());
		assertEquals("RemoteLoginAct", nextScreen(8000));
		return start(URouterSettingAct.class, null);
	}

	private static void type(int id, String text) {
		((EditText) current.findViewById(id)).setText(text);
	}

	private static Fragment dialog(String tag) {
		return current.getFragmentManager().findFragmentByTag(tag);
	}

	/** Presses the countdown dialog's button, which closes it. */
	private static void closeCountdown() {
		((DialogFragment) dialog("CountdownDialogFragment")).getDialog().findViewById(R.id.btn_cancel).performClick();
		idle();
		// The fragment has to be gone from the manager, not just hidden.
		assertNull(dialog("CountdownDialogFragment"));
	}

	@Test
	public void routerInfoDialogShowsTheRouter() throws Exception {
		URouterSettingAct act = localSettings();
		act.findViewById(R.id.ll_sub_router_info).performClick();
		assertTrue(waitFor(() -> dialog("RouterInfoDialogFragment") != null, 5000));
		android.app.Dialog d = ((DialogFragment) dialog("RouterInfoDialogFragment")).getDialog();
		assertEquals(router.getMac(), ((TextView) d.findViewById(R.id.tv_title_mac_content)).getText().toString());
	}

	@Test
	public void restartCountsDownThenReturnsToTheWifiScreen() throws Exception {
		URouterSettingAct act = localSettings();
		// Uptime strings compare correctly as text only while they keep the same zero-padded
		// HH:mm:ss form. Waiting past 00:00:02 first means a later value below it can only come
		// from a reboot.
		assertTrue(waitFor(() -> router.getUptime().compareTo("00:00:02") > 0, 5000));
		act.findViewById(R.id.ll_sub_router_restart).performClick();
		idle();
		((DialogFragment) dialog("RestartDialog")).getDialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(waitFor(() -> dialog("CountdownDialogFragment") != null, 5000));
		assertTrue(router.getUptime().compareTo("00:00:02") < 0); // rebooted
		closeCountdown();
		// while the time runs, the row shows the countdown again instead of asking for another restart
		Thread.sleep(500); // the rows ignore a tap within 500 ms of the last one
		act.findViewById(R.id.ll_sub_router_restart).performClick();
		idle();
		assertNull(dialog("RestartDialog"));
		closeCountdown(); // its timer would otherwise tick on into the next test
		// Advances the main looper's clock by 61 s, which ends the countdown and returns to the
		// Wi-Fi connect screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("ConnectWifiAct", nextScreen(1000));
	}

	/** Unbinds the current router from the settings screen, as a user confirms it. */
	private static void unbind() {
		// Opens a new settings screen each time, so the second call acts on whichever router is
		// current after the first unbind.
		start(URouterSettingAct.class, null).findViewById(R.id.lv_sub_unbinding).performClick();
		idle();
		((DialogFragment) dialog("UnbindDialog")).getDialog().findViewById(R.id.btn_confirm).performClick();
	}

	@Test
	public void unbindSwitchesToTheNextRouterThenReturnsToTheLocalLogin() throws Exception {
		setUp(BSSID);
		// A second bound router, so the first unbind has somewhere to switch to.
		cloud.addRouter("84:82:F4:5A:00:09", "Attic");
		cloud.bind(PHONE, "84:82:F4:5A:00:09");
		cloudLogin();
		unbind();
		assertTrue(waitFor(() -> current.isFinishing(), 5000));
		// The toast names the router that is now current.
		assertTrue(lastToast().contains("Attic"));
		assertEquals("84:82:F4:5A:00:09", MessageHandle.getInstance().getRouterMac());
		// Only Attic is left in the account's bound routers.
		assertEquals("[84:82:F4:5A:00:09]", cloud.account(PHONE).bound.keySet().toString());
		unbind();
		// With no router left, the app falls back to the local login.
		assertEquals("LocalLoginAct", nextScreen(5000));
		assertTrue(cloud.account(PHONE).bound.isEmpty());
	}

	@Test
	public void adminPasswordChangedLocallyLogsInAndTheOldOneFails() throws Exception {
		localSettings().findViewById(R.id.lv_sub_change_weblog_pwd).performClick();
		assertEquals("ChangeLoginPwdAct", nextScreen(1000));
		type(R.id.web_login_passwd, "n3w-pass");
		tap(current.findViewById(R.id.title_right_btn));
		assertTrue(waitFor(() -> current.isFinishing(), 5000));
		// The router now holds the new password; the old password is refused with a toast, and the
		// new one gets through to the cloud login screen.
		assertEquals("n3w-pass", router.getAdminPassword());
		localLogin("admin");
		assertTrue(waitFor(() -> "wrong user name or password".equals(lastToast()), 5000));
		localLogin("n3w-pass");
		assertEquals("RemoteLoginAct", nextScreen(8000));
	}

	@Test
	public void adminPasswordChangedRemotely() throws Exception {
		setUp(BSSID);
		cloudLogin();
		start(ChangeLoginPwdAct.class, null);
		type(R.id.web_login_passwd, "n3w-pass");
		tap(current.findViewById(R.id.title_right_btn));
		assertTrue(waitFor(() -> current.isFinishing(), 5000));
		// A remote change lands on the cloud's record of the router, not on the test router.
		assertEquals("n3w-pass", cloud.router(router.getMac()).adminPwd);
	}

	/** Types a new Wi-Fi name and key on the current screen and saves them. */
	private static void saveWifi() {
		type(R.id.wifi_ssid_name, "Attic");
		type(R.id.wifi_ssid_passwd, "k3y-k3y-k3y");
		current.findViewById(R.id.title_right_btn).performClick();
	}

	/** The phone has been asked to join the new network. */
	private static boolean joinsNewWifi() {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Android stores a configured network's SSID and pre-shared key wrapped in double quotes,
		// hence the quoted literals.
		return wm.getConfiguredNetworks().stream().anyMatch(c -> "\"Attic\"".equals(c.SSID) && "\"k3y-k3y-k3y\"".equals(c.preSharedKey));
	}

	@Test
	public void wifiNameAndKeyChangedLocally() throws Exception {
		localSettings().findViewById(R.id.ll_sub_change_wifi_setting).performClick();
		assertEquals("WifiSettingAct", nextScreen(1000));
		saveWifi();
		assertTrue(waitFor(() -> current.isFinishing() && joinsNewWifi(), 5000));
		assertEquals("Attic", router.getSsid());
		assertEquals("k3y-k3y-k3y", router.getWifiKey());
	}

	@Test
	public void wifiNameAndKeyChangedRemotely() throws Exception {
		setUp(BSSID);
		cloudLogin();
		start(WifiSettingAct.class, null);
		saveWifi();
		assertTrue(waitFor(() -> current.isFinishing() && joinsNewWifi(), 5000));
		assertEquals("Attic", cloud.router(router.getMac()).ssid);
		assertEquals("k3y-k3y-k3y", cloud.router(router.getMac()).vapPwd);
	}

	/** Opens the WAN screen by the settings' WAN row. */
	private static void openWan(URouterSettingAct settings) throws Exception {
		Thread.sleep(500); // the rows ignore a tap within 500 ms of the last one
		settings.findViewById(R.id.ll_sub_wan_setting).performClick();
		// The WAN row opens the WAN type screen meant for an already configured router.
		assertEquals("GuideWanTypeActRemote", nextScreen(1000));
	}

	/** On the WAN screen: picks the type, fills the fields, saves. */
	private static void saveWan(URouterSettingAct settings, int type, Object... fieldsAndTexts) throws Exception {
		openWan(settings);
		current.findViewById(type).performClick();
		// Each pair is written into its field before saving.
		for (int i = 0; i < fieldsAndTexts.length; i += 2) {
			type((Integer) fieldsAndTexts[i], (String) fieldsAndTexts[i + 1]);
		}
		current.findViewById(R.id.title_right_btn).performClick();
		// The screen closes itself once the save completes.
		assertTrue(waitFor(() -> current.isFinishing(), 5000));
	}

	private static String text(int id) {
		return ((TextView) current.findViewById(id)).getText().toString();
	}

	@Test
	public void wanSettingsSavedLocallyAndReadBack() throws Exception {
		URouterSettingAct settings = localSettings();
		// The station info object is kept and polled again after the DHCP save, so the test relies
		// on it being updated in place.
		StationCfgGuideInfo read = MessageHandle.getInstanceOfStation();
		// the DHCP lease that the screen reads from the router on resume
		assertTrue(waitFor(() -> "10.20.30.41".equals(read.static_ip), 8000));
		saveWan(settings, R.id.wan_type_pppoe, R.id.pppoe_name, "user@isp", R.id.pppoe_passwd, "s3cret");
		assertEquals("pppoe", router.getWanMode());
		assertEquals("user@isp", router.getWanField("username"));
		// The PPPoE password is checked under the router's password_rsa key.
		assertEquals("s3cret", router.getWanField("password_rsa"));
		saveWan(settings, R.id.wan_type_static, R.id.static_ip, "192.0.2.10", R.id.static_netmask, "255.255.255.0",
				R.id.static_gateway, "192.0.2.1", R.id.static_dns, "192.0.2.53");
		assertEquals("static", router.getWanMode());
		assertEquals("192.0.2.10 255.255.255.0 192.0.2.1 192.0.2.53", router.getWanField("ip") + " " + router.getWanField("netmask")
				+ " " + router.getWanField("gateway") + " " + router.getWanField("dns"));
		openWan(settings);
		// Reopening the screen shows the saved static type and fields read back from the router.
		assertTrue(((RadioButton) current.findViewById(R.id.wan_type_static)).isChecked());
		assertEquals("192.0.2.53", text(R.id.static_dns));
		saveWan(settings, R.id.wan_type_dhcp);
		// Choosing DHCP stores the router mode dhcpc.
		assertEquals("dhcpc", router.getWanMode());
		assertTrue(waitFor(() -> "10.20.30.41".equals(read.static_ip), 8000));
		openWan(settings);
		// With DHCP back on, the screen shows the router's lease address again.
		assertEquals("10.20.30.41", text(R.id.text_dhcp_ip_content));
	}

	@Test
	public void wanSettingsShownReadOnlyRemotely() throws Exception {
		setUp(BSSID);
		cloudLogin();
		CloudStandin.Router r = cloud.router(router.getMac());
		// The cloud record is edited directly; each remoteWanScreen call opens a new settings
		// screen that reads it again.
		r.wanMode = "PPPOE";
		r.pppoeUser = "user@isp";
		remoteWanScreen(StationCfgGuideInfo.WanType.PPPoE);
		// Through the cloud the screen is read-only: the type selector is hidden and the save
		// button is not shown.
		assertEquals(View.GONE, current.findViewById(R.id.wan_type_check).getVisibility());
		assertFalse(current.findViewById(R.id.title_right_btn).isShown());
		assertEquals(current.getString(R.string.wan_type_pppoe), text(R.id.wifi_type));
		assertEquals("user@isp", text(R.id.text_pppoe_name_content));
		r.wanMode = "STATIC";
		remoteWanScreen(StationCfgGuideInfo.WanType.Static);
		assertEquals(current.getString(R.string.wan_type_static), text(R.id.wifi_type));
		assertTrue(current.findViewById(R.id.text_dhcp_ip_content).isShown());
		assertEquals(r.wanIp, text(R.id.text_dhcp_ip_content));
	}

	/** The settings screen reads the WAN from the cloud; its WAN row opens the WAN screen. */
	private static void remoteWanScreen(StationCfgGuideInfo.WanType type) throws Exception {
		URouterSettingAct settings = start(URouterSettingAct.class, null);
		// Waits until the cloud's WAN type has been read into the station info before opening the
		// WAN screen, so the screen shows the mode just set.
		assertTrue(waitFor(() -> MessageHandle.getInstanceOfStation().wan_type == type, 5000));
		openWan(settings);
	}

	@Test
	public void wizardWarnsOfAnUnpluggedWanCable() throws Exception {
		setUp(BSSID);
		// An unchecked config sends the login into the setup wizard, and the missing WAN link
		// makes it warn about the cable.
		router.setConfigCheck(false);
		router.setWanLink(false);
		localLogin("admin");
		assertEquals("GuideLoginPwdAct", nextScreen(8000));
		type(R.id.web_login_passwd, "n3w-pass");
		current.findViewById(R.id.title_right_btn).performClick();
		assertEquals("GuideWanTypeAct", nextScreen(2000));
		assertTrue(waitFor(() -> dialog("WanUnconnect") != null, 2000));
		// After rotation the warning dialog is looked up again and must still be attached and
		// carry its WAN hint.
		rotate(current);
		android.app.Dialog d = ((DialogFragment) dialog("WanUnconnect")).getDialog();
		assertTrue(((TextView) d.findViewById(R.id.tv_hint1)).getText().toString().contains("WAN"));
	}

	@Test
	public void wizardOfAnUnconfiguredRouterCommitsTheWanThenTheWifi() throws Exception {
		setUp(BSSID);
		router.setConfigCheck(false);
		router.setIspType("PPPOE");
		localLogin("admin");
		assertEquals("GuideLoginPwdAct", nextScreen(8000));
		type(R.id.web_login_passwd, "abc");
		current.findViewById(R.id.title_right_btn).performClick();
		// A three-letter password is refused with a toast and the wizard stays on this step.
		assertEquals(current.getString(R.string.error_code_login_password_too_short), lastToast());
		type(R.id.web_login_passwd, "n3w-pass");
		tap(current.findViewById(R.id.title_right_btn));
		assertEquals("GuideWanTypeAct", nextScreen(2000));
		// the detected type is preset
		assertTrue(waitFor(() -> ((RadioButton) current.findViewById(R.id.wan_type_pppoe)).isChecked(), 8000));
		type(R.id.pppoe_name, "user@isp");
		type(R.id.pppoe_passwd, "s3cret");
		current.findViewById(R.id.title_right_btn).performClick();
		assertEquals("GuideWirelessSet", nextScreen(5000));
		assertEquals("pppoe", router.getWanMode());
		assertEquals("s3cret", router.getWanField("password_rsa"));
		// Once the WAN step is saved, the router is marked as configured and already holds the new
		// admin password.
		assertTrue(router.isConfigChecked());
		assertEquals("n3w-pass", router.getAdminPassword());
		saveWifi();
		// Saving the wireless step shows the restart countdown and asks the phone to join the new
		// network.
		assertTrue(waitFor(() -> dialog("CountdownDialogFragment") != null && joinsNewWifi(), 5000));
		assertEquals("Attic", router.getSsid());
		closeCountdown();
		// Closing the countdown returns to the Wi-Fi connect screen.
		assertEquals("ConnectWifiAct", nextScreen(1000));
	}
}
