package com.telritra.urouter.ui;

import static com.telritra.urouter.TestEnv.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.ui.act.LocalLoginAct;
import com.telritra.urouter.ui.act.URouterSettingAct;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The router's settings screens and the setup wizard, on the router's LAN and through the cloud. */
@RunWith(RobolectricTestRunner.class)
public class RouterSettingsTest {

	/** Logs in on the LAN with the router's admin password, as LocalLoginAct does, and opens the settings. */
	private static URouterSettingAct localSettings() throws Exception {
		setUp(BSSID);
		LocalLoginAct login = start(LocalLoginAct.class, null);
		((EditText) login.findViewById(R.id.text_login)).setText(router.getAdminPassword());
		login.findViewById(R.id.remote_login_button).performClick();
		assertEquals("RemoteLoginAct", nextScreen(8000));
		return start(URouterSettingAct.class, null);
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
}
