/*
 * Feeds hand-written XML to DeviceConfigCollection through StringReaders and checks what its VAP
 * and station objects hold; it then asks MessageHandle to judge two hosts. The first test is one
 * sequence: the config is parsed once, and the same VapConfig and VapStations objects are followed
 * through successive station and lease updates. Each step therefore depends on the state the
 * previous step left. The second test installs a handler as the app's current one and counts the
 * Messages it receives.
 */
package com.telritra.urouter.utils;

import static com.telritra.urouter.TestEnv.*;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.VapConfig;
import com.telritra.urouter.entity.VapStations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** The rules the LAN jobs rest on: reading the router's config and station XML, and telling a router from other hosts. */
@RunWith(RobolectricTestRunner.class)
public class LanRulesTest {

	/**
	 * Only the MAC and the receive rate vary; tx rate, rssi and uptime are fixed, so every station
	 * built here has an uptime of 3725.
	 */
	private static String sub(String mac, int rx) {
		return "<SUB mac=\"" + mac + "\" data_rx_rate=\"" + rx + "\" data_tx_rate=\"8192\" rssi=\"-45dBm\" uptime=\"3725\" />";
	}

	/**
	 * The interface attribute names the VAP whose station list this is.
	 */
	private static String wlanstatus(String vap, String subs) {
		return "<return><ITEM cmd=\"wlanstatus\" interface=\"" + vap + "\">" + subs + "</ITEM></return>";
	}

	@Test
	public void configXmlGivesVapsOnTheirRadiosAndKeepsTheirStations() throws Exception {
		DeviceConfigCollection c = new DeviceConfigCollection(new StringReader("<dev>\n<sys><config><ITEM config_check=\"1\" /></config></sys>\n"
				+ "<wifi>\n <radio>\n  <ITEM name=\"wifi0\" mode=\"bgn\" channel=\"6\" power=\"18\" />\n"
				+ "  <ITEM name=\"wifi1\" mode=\"an\" channel=\"149\" power=\"23\" />\n </radio>\n"
				+ " <vap>\n  <ITEM name=\"wlan0\" radio=\"wifi0\" ssid=\"A\" auth=\"open\" />\n"
				+ "  <ITEM name=\"wlan1\" radio=\"wifi1\" ssid=\"B &amp; C\" auth=\"WPA/WPA2-PSK\" />\n </vap>\n</wifi></dev>"));
		assertEquals(2, c.mRadioConfigList.size());
		VapConfig wlan0 = c.getAllVapConfig().get(0), wlan1 = c.getAllVapConfig().get(1);
		// A VAP takes power and channel from the radio it names: wlan0 is on wifi0 (power 18),
		// wlan1 on wifi1 (channel 149).
		assertEquals(18, wlan0.getPower());
		assertFalse(wlan0.is5GVap());
		// The &amp; entity arrives decoded.
		assertEquals("B & C", wlan1.getSsid());
		assertEquals(149, wlan1.getChannel());
		assertTrue(wlan1.is5GVap());

		// This update gives wlan0 two stations.
		c.updateVapStation(new StringReader(wlanstatus("wlan0", sub("8C:BE:BE:11:22:01", 8192) + sub("3C:07:54:11:22:02", 0))));
		assertEquals(2, wlan0.getVapStationNum());
		VapStations first = wlan0.getVapStationList().get(0);
		// a station gone from the list is dropped, one still there is updated in place
		c.updateVapStation(new StringReader(wlanstatus("wlan0", sub("8c:be:be:11:22:01", 16384))));
		assertEquals(1, wlan0.getVapStationNum());
		// It is the same object even though the MAC came in lower case this time, so station
		// matching ignores case.
		assertSame(first, wlan0.getVapStationList().get(0));
		// The raw rate 16384 reads as 2.0, that is 16384 / 8 / 1024.
		assertEquals(2.0, first.getRxRate(), 0.001);
		// An uptime of 3725 s is 1 h 2 min 5 s (3600 + 120 + 5), printed without zero padding.
		assertEquals("1:2:5", first.getRuningTotalTime());
		// another VAP's list leaves this one alone
		c.updateVapStation(new StringReader(wlanstatus("wlan1", sub("00:E0:4C:11:22:03", 0))));
		// wlan0 still holds its one station after wlan1's update.
		assertEquals(1, wlan0.getVapStationNum());
		assertEquals(1, wlan1.getVapStationNum());

		c.updateVapStationIp(new StringReader("<return><ITEM cmd=\"dhcplease\">"
				+ "<SUB lease=\"1700000000 8c:be:be:11:22:01 192.168.62.7 my-phone *\" />"
				+ "<SUB lease=\"1700000000 00:e0:4c:11:22:03 192.168.62.9 two words *\" /></ITEM></return>"));
		// A lease splits on spaces into five fields: the second is the MAC matched to a station,
		// the third its IP and the fourth its host name.
		assertEquals("192.168.62.7", first.getIp());
		assertEquals("my-phone", first.getHostName());
		// a lease line that does not split into five fields is skipped
		assertEquals("", wlan1.getVapStationList().get(0).getIp());
	}

	@Test
	public void judgeRouterTellsTheRouterFromOtherHosts() throws Exception {
		setUp(BSSID);
		final List<Message> got = new ArrayList<Message>();
		UApplication.getInstance().setCurrHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		});
		// The router's address must yield exactly one message, whose obj is the router's MAC.
		MessageHandle.getInstance().onJudgeURouter(ROUTER_IP);
		assertTrue(waitFor(() -> got.size() == 1, 5000));
		assertEquals(1183837, got.get(0).what);
		assertEquals(router.getMac(), got.get(0).obj);
		// a web server that is not a router
		MessageHandle.getInstance().onJudgeURouter(cloud.getHost());
		assertTrue(waitFor(() -> got.size() == 2, 5000));
		assertEquals(1183838, got.get(1).what);
	}
}
