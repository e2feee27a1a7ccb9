package com.telritra.urouter.ui;

import static com.telritra.urouter.TestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivik.ext.IPhoneSlipButton;
import com.telritra.urouter.R;
import com.telritra.urouter.model.URouterDataStore;
import com.telritra.urouter.ui.act.HomeAct;
import com.telritra.urouter.ui.act.PluginExploreMain;
import com.telritra.urouter.ui.act.PluginWiFiTimeAct;
import com.telritra.urouter.ui.ext.StatisticCircleProgress;
import com.telritra.urouter.utils.MessageHandle;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudStandin;

/** The smart plugins tab and its screens: Wi-Fi schedule, new-device notice, neighbour explore. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	@After
	public void leave() {
		// JUnit runs this after every test, whether the test passed or failed.
		tearDown();
	}

	/**
	 * Sniffed phone addresses: explore() reports A and B as Apple devices and X as a Xiaomi.
	 */
	private static final String A = "AA:BB:CC:00:00:01", X = "AA:BB:CC:00:00:02", B = "AA:BB:CC:00:00:03";

	/** Logs in through the cloud, opens HomeAct and its plugin tab once the plugin data is in. */
	private static HomeAct pluginTab() throws Exception {
		cloudLogin();
		HomeAct home = start(HomeAct.class, null);
		// Waits up to 8 s for the plugin data to arrive before opening the tab, so the tab's views
		// are checked against received state.
		assertTrue(waitFor(() -> MessageHandle.getInstance().getPluginUWS() != null, 8000));
		home.findViewById(R.id.home_plugin).performClick();
		idle();
		return home;
	}

	/** A finger's tap on a view. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A DOWN then an UP at (5, 5) inside the view, with one time stamp, takes the touch path
		// that performClick skips.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Taps a plugin switch; waits for the cloud to hold the new state and the panel to follow the switch. */
	private static void flip(HomeAct home, int switchId, int panelId, BooleanSupplier held) {
		IPhoneSlipButton sw = home.findViewById(switchId);
		View panel = home.findViewById(panelId);
		// The target state is read before the tap: a switch that is now off must end on with its
		// panel VISIBLE, and one that is now on must end off with its panel INVISIBLE.
		boolean on = !sw.getChecked();
		tap(sw);
		// Within 5 s, the cloud record and the panel must both agree; either one passing alone is
		// not enough.
		assertTrue(waitFor(() -> held.getAsBoolean() && panel.getVisibility() == (on ? View.VISIBLE : View.INVISIBLE), 5000));
	}

	@Test
	public void eachPluginSwitchTurnsOnAndOff() throws Exception {
		setUp(BSSID);
		HomeAct home = pluginTab();
		CloudStandin.Router r = cloud.router(router.getMac());
		assertFalse(((IPhoneSlipButton) home.findViewById(R.id.wifi_timer_switch)).getChecked());
		// Every switch is flipped twice, so each ends in its starting state. The held check tracks
		// the router record's flag for that plugin.
		flip(home, R.id.wifi_timer_switch, R.id.wifi_timer_detail_layout, () -> r.uwtOn);
		flip(home, R.id.wifi_timer_switch, R.id.wifi_timer_detail_layout, () -> !r.uwtOn);
		flip(home, R.id.terminal_online_notification_switch, R.id.terminal_notification_detail_layout, () -> r.utoOn);
		flip(home, R.id.terminal_online_notification_switch, R.id.terminal_notification_detail_layout, () -> !r.utoOn);
		// the sniffer starts on
		flip(home, R.id.terminal_explorer_switch, R.id.explorer_detail_layout, () -> !r.uwsOn);
		flip(home, R.id.terminal_explorer_switch, R.id.explorer_detail_layout, () -> r.uwsOn);
	}

	@Test
	public void wifiScheduleIsSetWithTheRangeBarAndSentOnLeaving() throws Exception {
		setUp(BSSID);
		CloudStandin.Router r = cloud.addRouter(router.getMac(), router.getSsid());
		// Seeds an active schedule from 09:00 to 18:00 before login, so that the tab and the
		// schedule screen read it back.
		r.uwtOn = true;
		r.uwtTimeslot = "09:00:00-18:00:00";
		HomeAct home = pluginTab();
		assertEquals("09:00", ((TextView) home.findViewById(R.id.wifi_open_start_time)).getText().toString());
		home.findViewById(R.id.wifi_timer_detail_layout).performClick();
		assertEquals("PluginWiFiTimeAct", nextScreen(2000));
		Activity act = current;
		TextView end = act.findViewById(R.id.tv_end_time);
		assertEquals("18:00", end.getText().toString());
		// the end thumb from 18:00 dragged to 20:00
		drag(act, 72, 80);
		assertEquals("20:00", end.getText().toString());
		// Leaving the screen sends the schedule; the cloud then holds the new end time with
		// seconds appended.
		act.onBackPressed();
		assertTrue(waitFor(() -> "09:00:00-20:00:00".equals(r.uwtTimeslot), 5000));
		// tapping the circle turns the slot into Wi-Fi off time: sent reversed
		act = start(PluginWiFiTimeAct.class, null);
		assertEquals("20:00", ((TextView) act.findViewById(R.id.tv_end_time)).getText().toString());
		act.findViewById(R.id.urouter_speed_layout).performClick();
		act.onBackPressed();
		assertTrue(waitFor(() -> "20:00:00-09:00:00".equals(r.uwtTimeslot), 5000));
	}

	@Test
	public void newDeviceNoticeScheduleModeAndStrangersAreSent() throws Exception {
		setUp(BSSID);
		CloudStandin.Router r = cloud.addRouter(router.getMac(), router.getSsid());
		r.utoOn = true;
		// Seeds notices on from 08:00 to 22:00, which puts the start thumb at quarter 32.
		r.utoTimeslot = "08:00:00-22:00:00";
		HomeAct home = pluginTab();
		assertEquals("22:00", ((TextView) home.findViewById(R.id.notification_open_end_time)).getText().toString());
		home.findViewById(R.id.terminal_notification_detail_layout).performClick();
		assertEquals("PluginOnlineNotifyAct", nextScreen(2000));
		Activity act = current;
		// Drags the start thumb from quarter 32 (08:00) to quarter 30 (07:30).
		drag(act, 32, 30);
		assertEquals("07:30", ((TextView) act.findViewById(R.id.tv_start_time)).getText().toString());
		// These two clicks set the timeslot mode, which the cloud stores as 2, and turn on notices
		// for strangers. All three values are checked after leaving the screen.
		act.findViewById(R.id.urouter_speed_layout).performClick();
		act.findViewById(R.id.stranger).performClick();
		act.onBackPressed();
		assertTrue(waitFor(() -> "07:30:00-22:00:00".equals(r.utoTimeslot), 5000));
		// The mode and stranger flag are read only after the timeslot has arrived, so the same
		// save has already reached the cloud.
		assertEquals(2, r.utoTimeslotMode);
		assertTrue(r.utoStrangerOn && r.utoOn);
	}

	/** Phones seen by the router's sniffer: an Apple twice in the last hours, a Xiaomi still here, an Apple two days ago. */
	private static PluginExploreMain explore() throws Exception {
		setUp(BSSID);
		cloud.addRouter(router.getMac(), router.getSsid());
		long now = System.currentTimeMillis();
		// The sightings: A an hour ago for 1800 and two hours ago for 600, X ten minutes ago and
		// marked online, and B two days ago for 900. Only A and X fall within the last day.
		cloud.addSniff(router.getMac(), A, "Apple", now - 3600000, 1800, false);
		cloud.addSniff(router.getMac(), A, "Apple", now - 7200000, 600, false);
		cloud.addSniff(router.getMac(), X, "Xiaomi", now - 600000, 0, true);
		cloud.addSniff(router.getMac(), B, "Apple", now - 2 * 86400000, 900, false);
		HomeAct home = pluginTab();
		URouterDataStore ds = MessageHandle.getInstance().getDataStore();
		// Explore data arrives as three lists, and the screen is opened only once the neighbour,
		// recent and community lists are all loaded.
		assertTrue(waitFor(() -> ds.getExploreNeighborList() != null && ds.getExploreRecentList() != null
				&& ds.getExploreCommnity() != null, 5000));
		home.findViewById(R.id.explorer_detail_layout).performClick();
		assertEquals("PluginExploreMain", nextScreen(2000));
		return (PluginExploreMain) current;
	}

	@Test
	public void neighboursAreListedWithDetailsRenamedAndFollowed() throws Exception {
		PluginExploreMain act = explore();
		URouterDataStore ds = MessageHandle.getInstance().getDataStore();
		// every neighbour's details in, so that no reply reaches the new tab before its list exists
		assertTrue(waitFor(() -> ds.getExploreNeighborList().stream().allMatch(n -> n.getDetailList() != null), 5000));
		idle();
		act.findViewById(R.id.explore_tab_neighbor).performClick();
		idle();
		// newest first: the Xiaomi, then the Apple seen twice; a tap on the Apple shows its two sightings
		ExpandableListView list = act.findViewById(R.id.elv_explore_neighbor);
		// Row 1 is the Apple group; the Xiaomi, the newest, is row 0.
		View apple = list.getChildAt(1);
		assertEquals(A, text(apple, R.id.terminal_mac));
		assertEquals("Apple", text(apple, R.id.terminal_company));
		// The count comes from A's two sightings.
		assertEquals("(2次)", text(apple, R.id.online_count));
		list.performItemClick(apple, 1, 0);
		idle();
		// Expanding the group adds the Apple's two sightings as child rows at positions 2 and 3.
		assertEquals(5, list.getChildCount());
		// The newer sighting, from an hour ago, comes first, and its 1800 shows as thirty minutes
		// online.
		assertEquals("在线30分", text(list.getChildAt(2), R.id.online_duration_right));
		View last = list.getChildAt(3);
		// The last sighting row carries the extra controls, nick and follow.
		assertEquals(View.VISIBLE, last.findViewById(R.id.neighbor_more_info).getVisibility());
		last.findViewById(R.id.neighbor_nick).performClick();
		assertEquals("UpdateNameAct", nextScreen(2000));
		((EditText) current.findViewById(R.id.name_new)).setText("Lobby phone");
		current.findViewById(R.id.title_right_btn).performClick();
		// The rename screen finishes once its save is accepted. The name is then checked in the
		// cloud account's nick map for A and in the local neighbour list.
		assertTrue(waitFor(() -> current.isFinishing(), 5000));
		assertEquals("Lobby phone", cloud.account(PHONE).nicks.get(A));
		assertEquals("Lobby phone", ds.getExploreNeighborList().get(1).getName());
		last.findViewById(R.id.neighbor_focus).performClick();
		assertTrue(waitFor(() -> cloud.account(PHONE).focus.contains(A), 5000));
		// Following updates the group row's state label and the child's button, which now offers
		// to unfollow.
		assertEquals("已关注", text(list.getChildAt(1), R.id.terminal_focus_state));
		assertEquals("取消关注", text(list.getChildAt(3), R.id.neighbor_focus));
	}

	@Test
	public void aFollowTheCloudRefusesIsUndoneWithANotice() throws Exception {
		PluginExploreMain act = explore();
		URouterDataStore ds = MessageHandle.getInstance().getDataStore();
		// the tab switched while a reply or the service's tick waits in the queue
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		act.findViewById(R.id.explore_tab_neighbor).performClick();
		assertTrue(waitFor(() -> ds.getExploreNeighborList().stream().allMatch(n -> n.getDetailList() != null), 5000));
		idle();
		ExpandableListView list = act.findViewById(R.id.elv_explore_neighbor);
		// Expands the first neighbour group; its child at row 1 holds the follow button.
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		// An expired token makes the cloud refuse the follow request.
		cloud.account(PHONE).aToken = "expired";
		list.getChildAt(1).findViewById(R.id.neighbor_focus).performClick();
		// marked at once, unmarked when the refusal comes
		assertTrue(ds.getExploreNeighborList().get(0).getFocus());
		assertTrue(waitFor(() -> "取消关注失败".equals(lastToast()), 5000));
		idle();
		// After the refusal, the group's focus label is empty again and the account holds no
		// followed phones.
		assertEquals("", text(list.getChildAt(0), R.id.terminal_focus_state));
		assertTrue(cloud.account(PHONE).focus.isEmpty());
	}

	@Test
	public void recentlyOnlineAndCommunityTabsShowTheSniffedPhones() throws Exception {
		PluginExploreMain act = explore();
		// the screen opens on the recently-online tab: the last day's phones, newest first
		ListView recent = act.findViewById(R.id.recent_list_view);
		// Only X and A were seen within the last day; B, seen two days ago, is left out.
		assertEquals(2, recent.getChildCount());
		assertEquals(X, text(recent.getChildAt(0), R.id.terminal_mac));
		assertEquals("Apple", text(recent.getChildAt(1), R.id.terminal_company));
		act.findViewById(R.id.explore_tab_community).performClick();
		idle();
		assertEquals(View.VISIBLE, act.findViewById(R.id.rl_community_circle).getVisibility());
		assertEquals("Apple社区", text(act.getWindow().getDecorView(), R.id.tv_community_name));
		assertEquals("Apple手机", text(act.getWindow().getDecorView(), R.id.tv_most_rate_company));
		// The community shares count distinct phones. Two of the three (A and B) are Apple, so 2/3
		// rounds to 67% and the Xiaomi's 1/3 to 33%, and the blue circle's progress matches.
		assertEquals("67%", text(act.getWindow().getDecorView(), R.id.tv_rate_blue));
		assertEquals("33%", text(act.getWindow().getDecorView(), R.id.tv_rate_green));
		assertEquals(67, ((StatisticCircleProgress) act.findViewById(R.id.circle_progress_blue)).getMainProgress());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static float density() {
		// The current activity's screen density, which turns the range bar's 8 dp margin into
		// pixels.
		return current.getResources().getDisplayMetrics().density;
	}

	/** Drags a thumb of the screen's range bar (0..96 quarter hours) from one quarter hour to another. */
	private static void drag(Activity act, int fromQuarter, int toQuarter) {
		// The seek bar is the first child of the ll_RangeSeekBar container.
		View v = ((ViewGroup) act.findViewById(R.id.ll_RangeSeekBar)).getChildAt(0);
		// r0 is half of the bar's height less 8 dp, and the track w is the width less r0 at each
		// end, so quarter q sits at r0 + w × q / 96. For example, quarter 72 lies three quarters
		// of the way along, at 18:00.
		float r0 = (v.getHeight() - 8 * density()) / 2, w = v.getWidth() - 2 * r0;
		float from = r0 + w * fromQuarter / 96, to = r0 + w * toQuarter / 96;
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		// Sends DOWN at the old position, then MOVE and UP at the new one, 50 ms apart, all at the
		// bar's vertical middle.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
	}
}
