package com.telritra.urouter.ui;

import static com.telritra.urouter.TestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.ui.act.HomeAct;
import com.telritra.urouter.ui.act.SpeedTestAct;
import com.telritra.urouter.ui.fragment.URouterFragment;
import com.telritra.urouter.utils.DeviceNetworkHelper;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageLocal;
import com.telritra.urouter.utils.ShareUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import standin.cloud.CloudStandin;

/** The home screen: its dashboard, problem banner, router switch, tabs, firmware and app updates, the "more" tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@After
	public void leave() {
		// Runs after every test, whether it passed or failed, so a test that calls setUp twice
		// still gets one teardown at the end.
		tearDown();
	}


	private static String text(int id) {
		// Reads from whichever activity the environment holds as current, so it follows the last
		// screen that was opened or reassigned.
		return ((TextView) current.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		// Used where the view is not in the current activity's tree, such as a popup's content
		// view or a dialog's decor view.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void click(int id) {
		// Goes through the environment's tap rather than performClick, like the other helper
		// clicks here.
		tap(current.findViewById(id));
	}

	private static HomeAct localHome() throws Exception {
		setUp(BSSID);
		// Logs in on the LAN with the router's real admin password, then waits up to 5 s for the
		// login type to become local before opening the home; a failed login trips the assertion
		// instead of showing an unlogged home.
		DeviceNetworkHelper.getInstance().login_unRegister(ROUTER_IP, "admin", router.getAdminPassword());
		assertTrue(waitFor(() -> MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_LOCAL, 5000));
		return start(HomeAct.class, null);
	}

	private static HomeAct cloudHome() {
		cloudLogin();
		return start(HomeAct.class, null);
	}

	private static String str(int id) {
		return current.getString(id);
	}

	@Test
	public void localDashboardShowsTheRoutersRateStationsAndSignal() throws Exception {
		// The waitFor result below is ignored; if the values never settle, the assertEquals after
		// it reports what was actually shown.
		localHome();
		// three stations downloading 819200 + 409600 + 163840 bit/s = 170 KB/s; Wi-Fi power 20 is level 1
		waitFor(() -> text(R.id.urouter_speed).equals("170") && text(R.id.urouter_termianl_count).equals("3")
				&& text(R.id.urouter_signal).equals("1"), 15000);
		// Checked as one string so a mismatch shows all four values together. 819200 + 409600 +
		// 163840 = 1392640 bit/s, divided by 8 gives 174080 B/s, and divided by 1024 gives 170.
		assertEquals("170 KB/s 3 1", text(R.id.urouter_speed) + " " + text(R.id.urouter_speed_unit) + " "
				+ text(R.id.urouter_termianl_count) + " " + text(R.id.urouter_signal));
		assertEquals(View.VISIBLE, current.findViewById(R.id.bind_router).getVisibility());
		assertEquals(View.GONE, current.findViewById(R.id.urouter_no_net_layout).getVisibility());
	}

	@Test
	public void cloudDashboardShowsRateStationsSignalStatisticsAndTheLastSpeedTest() throws Exception {
		setUp(BSSID);
		String mac = router.getMac();
		cloud.addRouter(mac, router.getSsid());
		// 3 × 1024 × 1024 = 3145728 bit/s, which is 393216 B/s, or 384 KB/s on the dashboard.
		cloud.setWanRate(mac, 3 * 1024 * 1024, 1024 * 1024);
		cloud.addStation(mac, "8C:BE:BE:11:22:01", "phone", true, 1000, 1000);
		cloud.addStation(mac, "8C:BE:BE:11:22:02", "pad", true, 1000, 1000);
		// Only the two stations passed true are counted in the terminal count of 2; the traffic
		// record's last argument, 4, is the device total shown in the statistics.
		cloud.addStation(mac, "8C:BE:BE:11:22:03", "tv", false, 0, 0);
		cloud.addTraffic(mac, 0, 0, 5 * 1024 * 1024, 1024, 4);
		cloudLogin();
		// The speed test has to produce a current speed before the home opens, so the dashboard
		// has a last result to show.
		start(SpeedTestAct.class, null).findViewById(R.id.btn_start).performClick();
		assertTrue(waitFor(() -> MessageHandle.getInstance().getDataStore().getCurrSpeed() > 0, 20000));
		start(HomeAct.class, null);
		// 3 Mbit/s is 384 KB/s; power 27 is level 3; the test's 5 samples average 2014 KB/s
		waitFor(() -> text(R.id.urouter_speed).equals("384") && text(R.id.urouter_termianl_count).equals("2")
				&& text(R.id.urouter_signal).equals("3") && text(R.id.sum_devices_text).equals("4"), 15000);
		assertEquals("384 KB/s 2 3 4", text(R.id.urouter_speed) + " " + text(R.id.urouter_speed_unit) + " "
				+ text(R.id.urouter_termianl_count) + " " + text(R.id.urouter_signal) + " " + text(R.id.sum_devices_text));
		// 2014 KB/s divided by 1024 is about 1.97, which is shown with one decimal as 2.0 MB.
		assertEquals("2.0 MB", text(R.id.urouter_speed_test_value) + " " + text(R.id.urouter_speed_test_unit));
		assertEquals("5.0 MB", text(R.id.sum_flow_text) + " " + text(R.id.sum_flow_unit));
		assertEquals("100%", text(R.id.beat_rate_text));
		// Once the login is through the cloud, the bind button that the local dashboard shows is
		// hidden.
		assertEquals(View.GONE, current.findViewById(R.id.bind_router).getVisibility());
	}

	@Test
	public void problemBannerNamesTheProblemAndItsButtonLeadsToTheFix() throws Exception {
		// "no internet" is left out: every 127/8 address answers InetAddress.isReachable (ICMP echo, or a TCP reset
		// on port 7), and any other address would mean sending packets off this machine
		// Wi-Fi off by its schedule: the slot (the hours it is on) starts in an hour
		setUp(BSSID);
		CloudStandin.Router r = cloud.addRouter(router.getMac(), router.getSsid());
		SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
		long now = System.currentTimeMillis();
		r.uwtOn = true;
		// The on-slot runs from one to two hours from now, so the current time falls outside it
		// and the router reports its Wi-Fi as off.
		r.uwtTimeslot = hms.format(new Date(now + 3600000)) + "-" + hms.format(new Date(now + 7200000));
		cloudHome();
		assertTrue(waitFor(() -> text(R.id.urouter_no_net_text).equals("WiFi已关闭"), 10000));
		assertEquals("打开WiFi", text(R.id.urouter_connect_network));
		click(R.id.urouter_connect_network);
		assertEquals("PluginWiFiTimeAct", nextScreen(3000));

		// the router goes off line while the dashboard is up: the next station poll shows it; the button logs out
		setUp(BSSID);
		cloud.addRouter(router.getMac(), router.getSsid());
		// Thread snapshot taken before this home starts its charts; the final check waits until no
		// chart thread is alive that was not already in this set.
		Set<Thread> earlier = chartThreads();
		HomeAct home = cloudHome();
		assertTrue(waitFor(() -> !text(R.id.urouter_speed).isEmpty(), 10000));
		assertEquals(View.GONE, home.findViewById(R.id.urouter_no_net_layout).getVisibility());
		cloud.setOnline(router.getMac(), false);
		assertTrue(waitFor(() -> text(R.id.urouter_no_net_text).equals("必虎路由设备处于离线状态"), 10000));
		assertEquals(View.VISIBLE, home.findViewById(R.id.urouter_no_net_layout).getVisibility());
		assertEquals("退出登录", text(R.id.urouter_connect_network));
		click(R.id.urouter_connect_network);
		assertEquals("ConnectWifiAct", nextScreen(3000));
		// The logout button clears the login and closes the home as well as opening the Wi-Fi
		// connect screen.
		assertEquals(MessageHandle.UNLOGIN, MessageHandle.getInstance().getLoginType());
		assertTrue(home.isFinishing());
		pause(home); // the dashboard's polls all end
		// After the pause, neither the station-list poll nor the WAN-rate poll is still registered
		// with the message handler.
		assertFalse(MessageHandle.getInstance().checkUpdateListByName(MessageLocal.RUNTYPE_GETSTATIONLIST));
		assertFalse(MessageHandle.getInstance().checkUpdateListByName(MessageLocal.RUNTYPE_GETWANRATE));
		assertTrue(waitFor(() -> earlier.containsAll(chartThreads()), 7000));
	}

	/** The threads now refreshing a real-time speed chart. */
	private static Set<Thread> chartThreads() {
		Set<Thread> threads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// Chart threads are recognised only by the name "ChartRefreshThread".
		threads.removeIf(t -> !t.getName().equals("ChartRefreshThread"));
		return threads;
	}

	@Test
	public void thePopupSwitchesToAnotherBoundRouterAndShowsItsData() throws Exception {
		setUp(BSSID);
		cloud.addRouter(router.getMac(), router.getSsid());
		cloud.addRouter("84:82:F4:5A:00:11", "Office");
		cloud.addStation("84:82:F4:5A:00:11", "8C:BE:BE:11:22:09", "printer", true, 1000, 1000);
		cloud.addRouter("84:82:F4:5A:00:21", "Shop");
		cloud.bind(PHONE, router.getMac());
		cloud.bind(PHONE, "84:82:F4:5A:00:11");
		cloud.bind(PHONE, "84:82:F4:5A:00:21");
		HomeAct home = cloudHome();
		// The "more routers" control appears only once the bound-router list has loaded.
		assertTrue(waitFor(() -> current.findViewById(R.id.ll_more_urouter).getVisibility() == View.VISIBLE, 5000));
		assertEquals(router.getSsid(), text(R.id.tv_current_urouter));
		// The first router has no stations seeded, so 0 confirms that its data is loaded before
		// the switch.
		assertTrue(waitFor(() -> text(R.id.urouter_termianl_count).equals("0"), 10000));
		click(R.id.iv_more_urouter);
		// The popup window is private to the fragment, so reflection reads it from the fragment
		// tagged "urouter".
		Field f = URouterFragment.class.getDeclaredField("mMoreURouterPopupWindow");
		f.setAccessible(true);
		View popup = ((PopupWindow) f.get(home.getFragmentManager().findFragmentByTag("urouter"))).getContentView();
		// The popup's two rows list the other bound routers, not the current one.
		assertEquals("Office", text(popup, R.id.tv_name_urouter1));
		assertEquals("Shop", text(popup, R.id.tv_name_urouter2));
		popup.findViewById(R.id.ll_urouter_1).performClick();
		assertTrue(waitFor(() -> "已切换至Office".equals(lastToast()), 3000));
		assertEquals("Office", text(R.id.tv_current_urouter));
		assertEquals("84:82:F4:5A:00:11", MessageHandle.getInstance().getRouterMac().toUpperCase());
		// The printer is online on Office, so a count of 1 shows the dashboard now polls the new
		// router.
		assertTrue(waitFor(() -> text(R.id.urouter_termianl_count).equals("1"), 10000));

		// with two routers bound the button switches straight to the other one
		setUp(BSSID);
		cloud.addRouter(router.getMac(), router.getSsid());
		cloud.addRouter("84:82:F4:5A:00:11", "Office");
		cloud.bind(PHONE, "84:82:F4:5A:00:11");
		cloudHome();
		assertTrue(waitFor(() -> current.findViewById(R.id.ll_more_urouter).getVisibility() == View.VISIBLE, 5000));
		// This time no popup is used: one tap moves to the only other router.
		click(R.id.iv_more_urouter);
		assertTrue(waitFor(() -> "已切换至Office".equals(lastToast()), 3000));
		assertEquals("84:82:F4:5A:00:11", MessageHandle.getInstance().getRouterMac().toUpperCase());
	}

	@Test
	public void theTabsShowTheirFragments() throws Exception {
		HomeAct home = localHome();
		FragmentManager fm = home.getFragmentManager();
		assertTrue(fm.findFragmentByTag("urouter").isVisible());
		home.findViewById(R.id.home_plugin).performClick();
		// Lets the fragment transaction queued by the tab click run before visibility is checked.
		idle();
		assertTrue(fm.findFragmentByTag("plugin").isVisible());
		assertFalse(fm.findFragmentByTag("urouter").isVisible());
		// a local login sees the plugins' "register first" panel
		assertEquals(View.VISIBLE, fm.findFragmentByTag("plugin").getView().findViewById(R.id.urouter_please_register_layout).getVisibility());
		home.findViewById(R.id.home_more).performClick();
		idle();
		assertTrue(fm.findFragmentByTag("more").isVisible());
		assertFalse(fm.findFragmentByTag("plugin").isVisible());
		home.findViewById(R.id.home_router).performClick();
		idle();
		assertTrue(fm.findFragmentByTag("urouter").isVisible());
		assertFalse(fm.findFragmentByTag("more").isVisible());
	}

	@Test
	public void aLocalLoginIsSentToTheCloudLoginForTheCloudOnlyParts() throws Exception {
		HomeAct home = localHome();
		click(R.id.bind_router);
		assertEquals("RemoteLoginAct", nextScreen(3000));
		// Points the helpers at the home again after the login screen opened, so the next tab
		// click works on the home.
		current = home;
		home.findViewById(R.id.home_plugin).performClick();
		idle();
		tap(home.getFragmentManager().findFragmentByTag("plugin").getView().findViewById(R.id.urouter_register_action));
		assertEquals("RemoteLoginAct", nextScreen(3000));
		current = home;
		home.findViewById(R.id.home_more).performClick();
		idle();
		click(R.id.more_bind_manage);
		assertEquals("RemoteLoginAct", nextScreen(3000));
	}

	private static DialogFragment upgradeDialog(HomeAct home) {
		// Waits up to 10 s for the upgrade dialog fragment tagged "ForceUpgrade", then checks its
		// title before returning it.
		assertTrue(waitFor(() -> home.getFragmentManager().findFragmentByTag("ForceUpgrade") != null, 10000));
		DialogFragment d = (DialogFragment) home.getFragmentManager().findFragmentByTag("ForceUpgrade");
		assertEquals(home.getString(R.string.urouter_upgrade_hint), text(d.getDialog().getWindow().getDecorView(), R.id.tv_title));
		return d;
	}

	/** A cloud home whose router has a forced upgrade to V1.3.0 Build 1500 waiting. */
	private static HomeAct homeWithAForcedUpgrade() throws Exception {
		setUp(BSSID);
		cloud.addRouter(router.getMac(), router.getSsid());
		cloud.setUpgrade(router.getMac(), "V1.3.0 Build 1500");
		return cloudHome();
	}

	@Test
	public void aForcedFirmwareUpgradeIsDoneOrTheAppExits() throws Exception {
		HomeAct home = homeWithAForcedUpgrade();
		String mac = router.getMac();
		upgradeDialog(home).getDialog().findViewById(R.id.btn_confirm).performClick();
		// Confirming makes the cloud router take the target version.
		assertTrue(waitFor(() -> "V1.3.0 Build 1500".equals(cloud.router(mac).swver), 5000));
		assertTrue(waitFor(() -> text(R.id.urouter_no_net_text).equals("路由器升级大约需要5分钟！"), 3000));
		// the router comes back with the new version on the next 5 s status poll
		assertTrue(waitFor(() -> "路由器升级成功！".equals(lastToast()), 15000));
		assertEquals(View.GONE, home.findViewById(R.id.urouter_no_net_layout).getVisibility());

		home = homeWithAForcedUpgrade();
		// Second round in a fresh environment: declining closes the home, and the pending upgrade
		// stays recorded in the cloud.
		upgradeDialog(home).getDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(home.isFinishing());
		assertNotNull(cloud.router(mac).upgradeTo);
	}

	@Test
	public void anUpgradeThatEndsOnAnotherTabIsStillReported() throws Exception {
		HomeAct home = homeWithAForcedUpgrade();
		upgradeDialog(home).getDialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(waitFor(() -> text(R.id.urouter_no_net_text).equals("路由器升级大约需要5分钟！"), 3000));
		// The upgrade result must still reach the user as a toast while the plugin tab is in
		// front.
		home.findViewById(R.id.home_plugin).performClick();
		assertTrue(waitFor(() -> "路由器升级成功！".equals(lastToast()), 15000));
		home.findViewById(R.id.home_router).performClick();
		// Back on the router tab, the upgrade banner has already been cleared.
		assertEquals(View.GONE, home.findViewById(R.id.urouter_no_net_layout).getVisibility());
	}

	@Test
	public void moreTabRowsReachTheirTargets() throws Exception {
		setUp(BSSID);
		HomeAct home = cloudHome();
		home.findViewById(R.id.home_more).performClick();
		idle();
		// feedback: its form
		click(R.id.more_feedback);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// update: the check answers "no new version" through the app's listener
		click(R.id.more_check_update);
		assertTrue(waitFor(() -> str(R.string.no_new_version).equals(lastToast()), 3000));
		// share: the app's text with the download link
		click(R.id.more_share);
		// The share action opens a chooser; the chooser intent carries the actual send intent in
		// its EXTRA_INTENT extra.
		Intent send = next(3000).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ShareUtil.SHARE_URL));
		// the bound routers
		click(R.id.more_bind_manage);
		assertEquals("BindManageAct", nextScreen(3000));
		// Points the helpers back at the home after the bound-router screen opened.
		current = home;
		// exit asks first
		click(R.id.more_exit);
		// Cancelling the confirmation leaves the home open; only the confirm button below closes
		// it.
		ShadowDialog.getLatestDialog().findViewById(R.id.warn_cancel).performClick();
		assertFalse(home.isFinishing());
		click(R.id.more_exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.warn_confirm).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void backTwiceExits() throws Exception {
		HomeAct home = localHome();
		home.onBackPressed();
		// The first back press only shows the prompt toast; a second press closes the screen.
		assertEquals(str(R.string.home_back_pressed_prompt), lastToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void theStatisticsShowTodayOrYesterdayAndAreSharedAsAPicture() throws Exception {
		setUp(BSSID);
		cloud.addRouter(router.getMac(), router.getSsid());
		// Traffic recorded for yesterday: the assertion below reads 20 as the busiest hour and 6
		// as the device count, with 3 × 1024 × 1024 bytes shown as 3.0 MB.
		cloud.addTraffic(router.getMac(), 1, 20, 3 * 1024 * 1024, 1024, 6);
		cloudHome();
		click(R.id.urouter_speed_layout);
		// Only yesterday has data, so today's view starts with the empty notice.
		assertTrue(waitFor(() -> text(R.id.empty_view).equals("今天暂无统计数据"), 10000));
		assertEquals(View.VISIBLE, current.findViewById(R.id.empty_view).getVisibility());
		current.findViewById(R.id.yestoday).performClick();
		assertEquals(View.GONE, current.findViewById(R.id.empty_view).getVisibility());
		assertEquals("3.0 MB 6 20", text(R.id.sum_flow_text) + " " + text(R.id.sum_flow_unit) + " " + text(R.id.sum_devices_text)
				+ " " + text(R.id.traffic_busy_time_text));
		// The condition never holds, so this only lets one second pass before sharing.
		waitFor(() -> false, 1000);
		click(R.id.statistic_share);
		// Sharing the statistics sends out an intent within 3 s.
		assertNotNull(next(3000));
	}
}
