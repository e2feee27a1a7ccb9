/*
 * Follows a phone with no stored account from the launcher, through the Wi-Fi check and the
 * router's local login, on to the setup wizard or the account screen. Each test sets the phone's
 * Wi-Fi with setUp and follows the screens with nextScreen, where null means no screen followed
 * within the time given.
 */
package com.telritra.urouter.ui;

import static com.telritra.urouter.TestEnv.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.ui.act.ConnectWifiAct;
import com.telritra.urouter.ui.act.InitAct;
import com.telritra.urouter.ui.act.LocalLoginAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the launcher's splash to the local login, as a phone with no account stored meets the app. */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {
	@After
	public void leave() {
		tearDown();
	}


	@Test
	public void splashWithoutAccountLeadsToConnectWifi() throws Exception {
		setUp(BSSID);
		// The manifest's launcher entry must be the splash, and the splash is then started with
		// that same intent.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(InitAct.class.getName(), launch.getComponent().getClassName());
		start(InitAct.class, launch);
		assertEquals("ConnectWifiAct", nextScreen(5000));
	}

	@Test
	public void connectWifiMovesOnOnlyOnTheRouterMakersWifi() throws Exception {
		// A BSSID that is not the router maker's: the screen stays put for the whole 1.5 seconds.
		setUp(OTHER_BSSID);
		start(ConnectWifiAct.class, null);
		assertNull(nextScreen(1500));
		// Calling setUp again within the test moves the phone onto the router's Wi-Fi.
		setUp(BSSID);
		start(ConnectWifiAct.class, null);
		assertEquals("LocalLoginAct", nextScreen(1500));
	}

	@Test
	public void localLoginWithWrongPasswordShowsTheRefusal() throws Exception {
		setUp(BSSID);
		localLogin("wrong");
		// Any toast counts as the refusal; nextScreen then checks that no screen follows.
		assertTrue(waitFor(() -> lastToast() != null, 5000));
		assertNull(nextScreen(500));
	}

	@Test
	public void localLoginOfAnUnconfiguredRouterOpensTheWizard() throws Exception {
		setUp(BSSID);
		router.setConfigCheck(false);
		localLogin("admin");
		assertEquals("GuideLoginPwdAct", nextScreen(8000));
		// the WAN detection started with it finds what the router's ISP gives
		assertTrue(waitFor(() -> MessageHandle.getInstance().getDataStore().guideWanType == StationCfgGuideInfo.WanType.DHCP, 10000));
	}

	@Test
	public void localLoginOfAConfiguredRouterGoesOnToTheAccountScreen() throws Exception {
		setUp(BSSID);
		LocalLoginAct act = localLogin("admin");
		// The current-connection label is its string resource followed by the router's SSID.
		assertEquals(act.getString(R.string.urouter_init_current_connect) + "Home-5A01", ((TextView) act.findViewById(R.id.tvCurConnect)).getText().toString());
		assertEquals("RemoteLoginAct", nextScreen(8000));
	}
}
