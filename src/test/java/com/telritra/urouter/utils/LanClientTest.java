/*
 * Calls MessageHandle and DeviceNetworkHelper the way screens do, against TestEnv's router. Their
 * answers come back as Messages to a Handler installed as the app's current handler. Before each
 * test, setUpRouter runs setUp, installs that handler and then starts RouterService's update
 * thread. Answers pile up in got in arrival order. await() takes out the first one carrying any of
 * the given codes, so each test names only the codes it expects and ignores the rest; the data
 * itself is then read from MessageHandle or its data store.
 */
package com.telritra.urouter.utils;

import static com.telritra.urouter.TestEnv.*;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.StationInfo;
import com.telritra.urouter.entity.VapStations;
import com.telritra.urouter.entity.WiFiSetting;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's LAN client against the router stand-in, called as the screens call it; answers read off the current handler. */
@RunWith(RobolectricTestRunner.class)
public class LanClientTest {
	@After
	public void leave() {
		tearDown();
	}

	private final List<Message> got = new ArrayList<Message>();
	private static MessageHandle mh() { return MessageHandle.getInstance(); }

	@Before
	public void setUpRouter() throws Exception {
		setUp(BSSID);
		UApplication.getInstance().setCurrHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The copy is needed because the Looper recycles a Message once handleMessage
				// returns.
				got.add(Message.obtain(msg));
			}
		});
		RouterService.getInstance().startUpdateThread();
	}

	/** The first message with one of the given codes, taken off the list, or null after ms. */
	private Message await(long ms, int... whats) {
		// A one-element array lets the lambda hand the match out. Removing from got inside the
		// for-each only works because the lambda returns right after the removal.
		Message[] m = new Message[1];
		waitFor(() -> {
			for (Message g : got) {
				for (int w : whats) {
					if (g.what == w) {
						got.remove(m[0] = g);
						return true;
					}
				}
			}
			return false;
		}, ms);
		// This is null when nothing matched in time, so a caller that reads .what fails with a
		// NullPointerException.
		return m[0];
	}

	private Message login(String pwd) {
		DeviceNetworkHelper.getInstance().login_unRegister(ROUTER_IP, "admin", pwd);
		return await(5000, 1183863, 1183864, 1183750);
	}

	@Test
	public void wanRateIsAnsweredAfterTheSessionIsLost() {
		assertEquals(1183863, login("admin").what);
		router.expireSessions();
		mh().onStartGetWanRate();
		// The 170 is in KB/s: 819200 + 409600 + 163840 = 1,392,640 bit/s, and 1,392,640 / 8 / 1024
		// = 170.
		assertNotNull(await(5000, 1183830));
		// the WAN port receives what the three stations download: (819200+409600+163840) bit/s
		assertEquals(170.0, mh().getWanRate(), 0.001);
	}

	@Test
	public void wifiInfoWithItsKey() {
		login("admin");
		mh().onGetWiFiInfo();
		assertNotNull(await(5000, 1183858));
		WiFiSetting wifi = mh().getDataStore().getWiFiSetting();
		assertEquals("Home-5A01", wifi.getWiFiName());
		assertEquals("12345678", wifi.getWiFiPwd());
	}

	@Test
	public void stationsWithTheirAddresses() {
		login("admin");
		mh().onStartGetStationList();
		assertNotNull(await(8000, 1183826));
		Map<String, String> ips = new HashMap<String, String>();
		// MACs are upper-cased so the comparison ignores case. Every entry must be a VapStations,
		// or the cast throws.
		for (StationInfo st : mh().getStationList()) {
			ips.put(st.getMac().toUpperCase(), ((VapStations) st).getIp());
		}
		Map<String, String> want = new HashMap<String, String>();
		want.put("8C:BE:BE:11:22:01", "192.168.62.101");
		want.put("3C:07:54:11:22:02", "192.168.62.102");
		want.put("00:E0:4C:11:22:03", "192.168.62.103");
		assertEquals(want, ips);
	}

	@Test
	public void aNewAdminPasswordWithAWrongOldOneIsRefused() {
		login("admin");
		mh().onChangeLoginPwd("not-the-old", "secret99");
		// Of the two codes awaited, the test expects the second one, and the router's password
		// must still be admin.
		assertEquals(1183854, await(5000, 1183823, 1183854).what);
		assertEquals("admin", router.getAdminPassword());
	}
}
