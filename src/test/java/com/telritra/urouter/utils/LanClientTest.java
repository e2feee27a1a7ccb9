package com.telritra.urouter.utils;

import static com.telritra.urouter.TestEnv.*;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.telritra.urouter.entity.StationInfo;
import com.telritra.urouter.entity.URouterInfo;
import com.telritra.urouter.entity.VapConfig;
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
		UApplication.getInstance_2().setCurrHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		});
		RouterService.getInstance().startUpdateThread();
	}

	/** The first message with one of the given codes, taken off the list, or null after ms. */
	private Message await(long ms, int... whats) {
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
		return m[0];
	}

	private Message login(String pwd) {
		DeviceNetworkHelper.getInstance().login_unRegister(ROUTER_IP, "admin", pwd);
		return await(5000, 1183863, 1183864, 1183750);
	}

	@Test
	public void localLoginTakesTheRightPasswordOnly() {
		Message m = login("wrong");
		assertEquals(1183864, m.what);
		assertTrue(m.obj.toString().contains("password"));
		assertNotEquals(MessageHandle.LOGIN_LOCAL, mh().getLoginType());
		m = login("admin");
		assertEquals(1183863, m.what);
		assertEquals(router.getMac(), m.obj);
		assertEquals(MessageHandle.LOGIN_LOCAL, mh().getLoginType());
		assertEquals(router.getMac(), mh().getRouterMac());
		VapConfig wlan0 = DeviceNetworkHelper.getInstance().mConfigCollection.getAllVapConfig().get(0);
		assertEquals("Home-5A01", wlan0.getSsid());
		assertEquals(20, wlan0.getPower());
	}

	@Test
	public void wanRateIsAnsweredAfterTheSessionIsLost() {
		assertEquals(1183863, login("admin").what);
		router.expireSessions();
		mh().onStartGetWanRate();
		assertNotNull(await(5000, 1183830));
		// the WAN port receives what the three stations download: (819200+409600+163840) bit/s
		assertEquals(170.0, mh().getWanRate(), 0.001);
	}

	@Test
	public void routerInfo() {
		login("admin");
		mh().onGetRouterStatus(mh().getRouterMac(), false);
		Message m = await(5000, 1183833, 1183834);
		assertEquals(1183833, m.what);
		URouterInfo info = (URouterInfo) m.obj;
		assertEquals(router.getMac(), info.mac);
		assertEquals("V1.2.8 Build 1444", info.softwareVersion);
		assertEquals("V1.0", info.hardwareVersion);
		assertEquals(ROUTER_IP, info.ipAddr);
	}

	private StationCfgGuideInfo readWan() {
		mh().onGetWanInfo();
		assertNotNull(await(20000, 1183856, 1183857));
		return MessageHandle.getInstanceOfStation();
	}

	private void submitWan(StationCfgGuideInfo wan) {
		wan.mConfigType = StationCfgGuideInfo.ConfigType.INTERNET_TYPE;
		mh().onSetWizardCommit(wan);
		assertEquals(1183823, await(5000, 1183823, 1183854).what);
	}

	@Test
	public void wanInfoInEachMode() {
		login("admin");
		StationCfgGuideInfo read = readWan();
		assertEquals(StationCfgGuideInfo.WanType.DHCP, read.wan_type);
		assertEquals("10.20.30.41", read.static_ip);
		assertEquals("10.20.30.1", read.static_gateway);

		StationCfgGuideInfo wan = new StationCfgGuideInfo();
		wan.wan_type = StationCfgGuideInfo.WanType.PPPoE;
		wan.pppoe_username = "user01";
		wan.pppoe_password = "pass&01";
		submitWan(wan);
		assertEquals("pppoe", router.getWanMode());
		assertEquals("pass&01", router.getWanField("password_rsa"));
		read = readWan();
		assertEquals(StationCfgGuideInfo.WanType.PPPoE, read.wan_type);
		assertEquals("user01", read.pppoe_username);
		assertEquals("pass&01", read.pppoe_password);

		wan = new StationCfgGuideInfo();
		wan.wan_type = StationCfgGuideInfo.WanType.Static;
		wan.static_ip = "172.16.5.9";
		wan.static_mask = "255.255.0.0";
		wan.static_gateway = "172.16.0.1";
		wan.static_dns = "172.16.0.2";
		submitWan(wan);
		read = readWan();
		assertEquals(StationCfgGuideInfo.WanType.Static, read.wan_type);
		assertEquals("172.16.5.9", read.static_ip);
		assertEquals("255.255.0.0", read.static_mask);
		assertEquals("172.16.0.1", read.static_gateway);
		assertEquals("172.16.0.2", read.static_dns);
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
	public void newAdminPasswordAndWifiKeyReachTheRouter() {
		login("admin");
		mh().onChangeLoginPwd("not-the-old", "secret99");
		assertEquals(1183854, await(5000, 1183823, 1183854).what);
		assertEquals("admin", router.getAdminPassword());
		mh().onChangeLoginPwd("admin", "secret99");
		assertEquals(1183823, await(5000, 1183823, 1183854).what);
		assertEquals("secret99", router.getAdminPassword());
		mh().onChangeWiFiNameAndPwd("Home \"new\"", "key-87654321");
		assertEquals(1183823, await(5000, 1183823, 1183854).what);
		assertEquals("Home \"new\"", router.getSsid());
		assertEquals("WPA/WPA2-PSK", router.getWifiAuth());
		assertEquals("key-87654321", router.getWifiKey());
	}

	@Test
	public void reboot() {
		login("admin");
		mh().onRestart();
		assertEquals(1183756, await(5000, 1183756, 1183757).what);
	}

	@Test
	public void wanDetectionFindsWhatTheIspOffers() {
		login("admin");
		router.setIspType("PPPOE");
		mh().onWanDetect_unRegister();
		Message m = await(20000, 1183813, 1183818, 1183819, 1183820);
		assertEquals(1183820, m.what);
		assertEquals(StationCfgGuideInfo.WanType.PPPoE.ordinal(), m.arg1);
	}
}
