package com.telritra.urouter.ui;

import static com.telritra.urouter.TestEnv.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.ui.act.ChangeLoginPwdAct;
import com.telritra.urouter.ui.act.LocalLoginAct;
import com.telritra.urouter.ui.act.URouterSettingAct;
import com.telritra.urouter.ui.act.WifiSettingAct;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The router's settings screens and the setup wizard, on the router's LAN and through the cloud. */
@RunWith(RobolectricTestRunner.class)
public class RouterSettingsTest {

	/** Logs in on the LAN with this admin password as a user does in LocalLoginAct; the screen that follows. */
	private static String localLogin(String pwd) {
		LocalLoginAct login = start(LocalLoginAct.class, null);
		((EditText) login.findViewById(R.id.text_login)).setText(pwd);
		login.findViewById(R.id.remote_login_button).performClick();
		return nextScreen(8000);
	}

	/** The settings screen after a local login. */
	private static URouterSettingAct localSettings() throws Exception {
		setUp(BSSID);
		assertEquals("RemoteLoginAct", localLogin(router.getAdminPassword()));
		return start(URouterSettingAct.class, null);
	}

	private static void type(int id, String text) {
		((EditText) current.findViewById(id)).setText(text);
	}

	private static Fragment dialog(String tag) {
		return current.getFragmentManager().findFragmentByTag(tag);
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
		act.findViewById(R.id.ll_sub_router_restart).performClick();
		idle();
		((DialogFragment) dialog("RestartDialog")).getDialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(waitFor(() -> dialog("CountdownDialogFragment") != null, 5000));
		assertTrue(router.getUptime().startsWith("00:00:0"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("ConnectWifiAct", nextScreen(1000));
	}

	@Test
	public void unbindTheOnlyRouterReturnsToTheLocalLogin() throws Exception {
		setUp(BSSID);
		cloudLogin();
		URouterSettingAct act = start(URouterSettingAct.class, null);
		act.findViewById(R.id.lv_sub_unbinding).performClick();
		idle();
		((DialogFragment) dialog("UnbindDialog")).getDialog().findViewById(R.id.btn_confirm).performClick();
		assertEquals("LocalLoginAct", nextScreen(5000));
		assertTrue(cloud.account(PHONE).bound.isEmpty());
	}

	@Test
	public void adminPasswordChangedLocallyLogsInAndTheOldOneFails() throws Exception {
		localSettings().findViewById(R.id.lv_sub_change_weblog_pwd).performClick();
		assertEquals("ChangeLoginPwdAct", nextScreen(1000));
		type(R.id.web_login_passwd, "n3w-pass");
		current.findViewById(R.id.title_right_btn).performClick();
		assertTrue(waitFor(() -> current.isFinishing(), 5000));
		assertEquals("n3w-pass", router.getAdminPassword());
		assertNull(localLogin("admin"));
		assertEquals("RemoteLoginAct", localLogin("n3w-pass"));
	}

	@Test
	public void adminPasswordChangedRemotely() throws Exception {
		setUp(BSSID);
		cloudLogin();
		start(ChangeLoginPwdAct.class, null);
		type(R.id.web_login_passwd, "n3w-pass");
		current.findViewById(R.id.title_right_btn).performClick();
		assertTrue(waitFor(() -> current.isFinishing(), 5000));
		assertEquals("n3w-pass", cloud.router(router.getMac()).adminPwd);
	}

	/** Saves a new Wi-Fi name and key on the current WifiSettingAct; the phone is asked to join that network. */
	private static void changeWifi() {
		type(R.id.wifi_ssid_name, "Attic");
		type(R.id.wifi_ssid_passwd, "k3y-k3y-k3y");
		current.findViewById(R.id.title_right_btn).performClick();
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		assertTrue(waitFor(() -> current.isFinishing() && wm.getConfiguredNetworks().stream()
				.anyMatch(c -> "\"Attic\"".equals(c.SSID) && "\"k3y-k3y-k3y\"".equals(c.preSharedKey)), 5000));
	}

	@Test
	public void wifiNameAndKeyChangedLocally() throws Exception {
		localSettings().findViewById(R.id.ll_sub_change_wifi_setting).performClick();
		assertEquals("WifiSettingAct", nextScreen(1000));
		changeWifi();
		assertEquals("Attic", router.getSsid());
		assertEquals("k3y-k3y-k3y", router.getWifiKey());
	}

	@Test
	public void wifiNameAndKeyChangedRemotely() throws Exception {
		setUp(BSSID);
		cloudLogin();
		start(WifiSettingAct.class, null);
		changeWifi();
		assertEquals("Attic", cloud.router(router.getMac()).ssid);
		assertEquals("k3y-k3y-k3y", cloud.router(router.getMac()).vapPwd);
	}
}
