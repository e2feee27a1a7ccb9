package com.telritra.urouter.ui;

import static com.telritra.urouter.TestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.TestEnv;
import com.telritra.urouter.entity.ExploreNeighbor;
import com.telritra.urouter.model.URouterDataStore;
import com.telritra.urouter.ui.act.StationDetailAct;
import com.telritra.urouter.ui.act.TerminalManageAct;
import com.telritra.urouter.ui.act.UpdateNameAct;
import com.telritra.urouter.ui.ext.OnlineCircleProgress;
import com.telritra.urouter.ui.ext.OnlineRecordAdapter;
import com.telritra.urouter.utils.MessageHandle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudStandin;

/** The connected devices: list, detail, rename, rate limit and black list, on the LAN and through the cloud. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	@After
	public void leave() {
		tearDown();
	}

	/**
	 * Station MACs the tests add to the cloud router; OLD is the one added off line, PRINTER the
	 * one added later.
	 */
	private static final String TV = "A4:5E:60:00:00:01", LAPTOP = "3C:07:54:00:00:02", OLD = "00:E0:4C:00:00:03",
			PRINTER = "00:80:77:00:00:04";
	/** Time-out for the app's work over HTTP, ms: generous, as other builds may share the machine. */
	private static final int T = 20000;
	/** This phone's own Wi-Fi MAC, as TestEnv sets it. */
	private static final String PHONE_MAC = "02:00:00:AB:CD:EF";

	/** Logs in on the router's page as a user does, up to the account screen it leads to. */
	private static void localLogin() throws Exception {
		setUp(BSSID);
		// Qualified because this class has its own localLogin; unqualified, the call would recurse
		// into it.
		TestEnv.localLogin("admin");
		assertEquals("RemoteLoginAct", nextScreen(T));
	}

	/** Logged in through the cloud, whose router has this phone and two more stations on line, one off line; the list shown. */
	private static TerminalManageAct remoteList() throws Exception {
		setUp(BSSID);
		cloudLogin();
		cloud.addStation(router.getMac(), TV, "tv", true, 81920, 16384);
		cloud.addStation(router.getMac(), LAPTOP, "laptop", true, 40960, 8192);
		cloud.addStation(router.getMac(), OLD, "old-pc", false, 0, 0);
		// The phone's own MAC is among the stations, so its row is listed with the rest.
		cloud.addStation(router.getMac(), PHONE_MAC, "android", true, 8192, 8192);
		TerminalManageAct act = start(TerminalManageAct.class, null);
		// Six rows: the online header, the phone, tv and laptop, then the offline header and
		// old-pc.
		assertTrue(waitFor(() -> rows(act).size() == 6, T));
		return act;
	}

	/** The list as shown: section headers, and the names of the device rows. */
	private static List<String> rows(Activity act) {
		ListView lv = act.findViewById(R.id.terminal_list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// getView with no view to reuse builds each row afresh, so the result follows the
			// adapter's current data and not what the ListView last drew.
			View row = lv.getAdapter().getView(i, null, lv);
			TextView title = row.findViewById(R.id.item_terminal_title);
			// A header row shows its title; a device row hides it, so the device's name is read
			// instead.
			out.add(title.getVisibility() == View.VISIBLE ? title.getText().toString() : name(row));
		}
		return out;
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.terminal_name)).getText().toString();
	}

	/** The row of the device with this name, as the list shows it. */
	private static View row(Activity act, String name) {
		ListView lv = act.findViewById(R.id.terminal_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Only rows whose main_layout is visible are compared, which leaves the headers out.
			if (row.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE && name(row).equals(name)) {
				return row;
			}
		}
		// The failure lists the rows as shown, to make the mismatch plain.
		throw new AssertionError("no row " + name + " in " + rows(act));
	}

	private static View dialog(Activity act, String tag, int id) {
		DialogFragment f = (DialogFragment) act.getFragmentManager().findFragmentByTag(tag);
		// With no fragment under that tag this throws NullPointerException, which fails the test
		// at the missing dialog.
		return f.getDialog().findViewById(id);
	}

	/** A view of the popup menu last shown. */
	private static View popup(int id) {
		// Robolectric keeps the last popup window the app showed; the view is looked up in its
		// content.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** What the bound routers' and the neighbours' screens send to rename one. */
	private static Intent renaming(Serializable item) {
		return new Intent(RuntimeEnvironment.getApplication(), UpdateNameAct.class).putExtra("item_terminal_data", item);
	}

	private static CloudStandin.Router cloudRouter() {
		return cloud.router(router.getMac());
	}

	@Test
	public void localListFollowsTheRoutersStations() throws Exception {
		localLogin();
		TerminalManageAct act = start(TerminalManageAct.class, null);
		assertTrue(waitFor(() -> rows(act).size() == 4, T));
		assertTrue(rows(act).get(0).contains("(3)"));
		// The station the list shows as MacBook-Air, as the wait below confirms.
		router.removeStation("3C:07:54:11:22:02");
		router.addStation(TV, "192.168.62.110", "tv", 8192, 8192);
		assertTrue(waitFor(() -> rows(act).contains("tv") && !rows(act).contains("MacBook-Air"), T));
	}

	@Test
	public void remoteListShowsOnlineAndOfflineAndFollowsTheCloud() throws Exception {
		TerminalManageAct act = remoteList();
		List<String> r = rows(act);
		assertTrue(r.get(0).endsWith("(3)"));
		// The phone's own station, matched by PHONE_MAC, is shown under a fixed label and not its
		// host name "android".
		assertEquals("我的手机", r.get(1));
		assertTrue(r.get(4).endsWith("(1)"));
		assertEquals("old-pc", r.get(5));
		// this phone's own row offers no rename, limit or blacklist
		assertEquals(View.GONE, row(act, "我的手机").findViewById(R.id.terminal_into_black).getVisibility());
		assertEquals(View.VISIBLE, row(act, "tv").findViewById(R.id.terminal_into_black).getVisibility());
		// Swapping who is on line moves tv to the last place, in the offline section, and old-pc
		// up into the online one.
		cloud.setStationOnline(router.getMac(), OLD, true);
		cloud.setStationOnline(router.getMac(), TV, false);
		assertTrue(waitFor(() -> rows(act).indexOf("tv") == 5 && rows(act).indexOf("old-pc") < 4, T));
	}

	@Test
	public void detailShowsTheOnlineRecords() throws Exception {
		TerminalManageAct act = remoteList();
		// 10:00 yesterday in the default time zone, so the three-hour session falls wholly on
		// yesterday at whatever hour the test runs.
		long tenYesterday = LocalDate.now().minusDays(1).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		cloud.addSession(router.getMac(), TV, tenYesterday, tenYesterday + 3 * 3600 * 1000L);
		row(act, "tv").findViewById(R.id.main_layout).performClick();
		assertEquals("StationDetailAct", nextScreen(T));
		Activity detail = current;
		assertEquals(TV, ((TextView) detail.findViewById(R.id.station_mac)).getText().toString());
		ListView records = detail.findViewById(R.id.online_record_list_view);
		// Four rows: today's header, tv's current session, yesterday's header and the 10:00 to
		// 13:00 session.
		assertEquals(4, records.getAdapter().getCount());
		View today = records.getAdapter().getView(1, null, records), yesterday = records.getAdapter().getView(3, null, records);
		assertEquals("今天", ((TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.day_text)).getText());
		assertEquals("当前在线", ((TextView) today.findViewById(R.id.time_text_right)).getText().toString());
		assertEquals("昨天", ((TextView) records.getAdapter().getView(2, null, records).findViewById(R.id.day_text)).getText());
		assertEquals("在线3时00分", ((TextView) yesterday.findViewById(R.id.time_text_right)).getText().toString());
		// The circle of the session still running is drawn in a different colour from that of a
		// finished one.
		assertNotEquals(((OnlineCircleProgress) today.findViewById(R.id.online_duration_view)).getAttribute().mMainPaints.getColor(),
				((OnlineCircleProgress) yesterday.findViewById(R.id.online_duration_view)).getAttribute().mMainPaints.getColor());
		// a session of more than a day keeps its whole hours
		assertEquals("在线25时00分", OnlineRecordAdapter.getOnlineString(25 * 3600));
	}

	@Test
	public void renameADeviceAndClearANeighboursNick() throws Exception {
		TerminalManageAct act = remoteList();
		row(act, "tv").findViewById(R.id.terminal_update_name).performClick();
		assertEquals("UpdateNameAct", nextScreen(T));
		UpdateNameAct rename = (UpdateNameAct) current;
		EditText edit = rename.findViewById(R.id.name_new);
		// An empty name is refused with a toast and the screen stays open, so the same field is
		// typed into again.
		edit.setText("");
		rename.findViewById(R.id.title_right_btn).performClick();
		assertEquals("昵称不能为空", lastToast());
		edit.setText("客厅里的大电视机顶盒子"); // 11 characters, 33 bytes in UTF-8
		rename.findViewById(R.id.title_right_btn).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_nick_is_too_long), lastToast());
		edit.setText("Television");
		rename.findViewById(R.id.title_right_btn).performClick();
		// Saved: the screen finishes and the cloud router's names map holds the new name under
		// tv's MAC.
		assertTrue(waitFor(rename::isFinishing, T));
		assertEquals("Television", cloudRouter().names.get(TV));
		back(act);
		// Back on the list, the new name appears once the list has been refreshed.
		assertTrue(waitFor(() -> rows(act).contains("Television"), T));

		// A neighbour seen by the router's sniffing; onGetNeighborList has the app fetch it into
		// its data store.
		cloud.addSniff(router.getMac(), "8C:BE:BE:99:00:01", "Xiaomi", System.currentTimeMillis(), 60, true);
		MessageHandle.getInstance().onGetNeighborList(router.getMac());
		URouterDataStore store = MessageHandle.getInstance().getDataStore();
		assertTrue(waitFor(() -> store.getExploreNeighborList() != null && !store.getExploreNeighborList().isEmpty(), T));
		ExploreNeighbor neighbour = store.getExploreNeighborList().get(0);
		// a neighbour's nick, unlike a device's name, may be cleared
		UpdateNameAct clear = start(UpdateNameAct.class, renaming(neighbour));
		((EditText) clear.findViewById(R.id.name_new)).setText("");
		clear.findViewById(R.id.title_right_btn).performClick();
		// The cleared nick is kept on the account as an empty string, not removed.
		assertTrue(waitFor(() -> "".equals(cloud.account(PHONE).nicks.get("8C:BE:BE:99:00:01")) && clear.isFinishing(), T));
	}

	@Test
	public void setAndRemoveARateLimit() throws Exception {
		TerminalManageAct act = remoteList();
		row(act, "tv").findViewById(R.id.terminal_limit_speed).performClick();
		// The limit button opens a dialog fragment tagged limitSpeed; idle lets it show before its
		// fields are read.
		idle();
		((EditText) dialog(act, "limitSpeed", R.id.limit_down_edit)).setText("100");
		((EditText) dialog(act, "limitSpeed", R.id.limit_up_edit)).setText("50");
		dialog(act, "limitSpeed", R.id.btn_confirm).performClick();
		assertTrue(waitFor(() -> cloudRouter().limits.containsKey(TV)
				&& row(act, "tv").findViewById(R.id.terminal_limit_speed_img).getVisibility() == View.VISIBLE, T));
		// Entered values are scaled by 8 × 1024: 100 down becomes 819200 and 50 up becomes 409600.
		assertEquals(800 * 1024, cloudRouter().limits.get(TV)[0]);
		assertEquals(400 * 1024, cloudRouter().limits.get(TV)[1]);

		row(act, "tv").findViewById(R.id.main_layout).performClick();
		assertEquals("StationDetailAct", nextScreen(T));
		StationDetailAct detail = (StationDetailAct) current;
		TextView limit = detail.findViewById(R.id.rate_limit_text);
		// The detail fetches the limit and shows the 50 typed for upload.
		assertTrue(waitFor(() -> "50".equals(limit.getText().toString()), T));
		detail.findViewById(R.id.title_right_btn).performClick();
		popup(R.id.ll_rate_limit).performClick();
		idle();
		// The dialog opened from the detail's menu is filled with the current limit, 819200 scaled
		// back to 100.
		assertEquals("100", ((EditText) dialog(detail, "limitSpeed", R.id.limit_down_edit)).getText().toString());
		dialog(detail, "limitSpeed", R.id.btn_remove_limit).performClick();
		assertTrue(waitFor(() -> !cloudRouter().limits.containsKey(TV) && "未限速".equals(limit.getText().toString()), T));
	}

	@Test
	public void blacklistDevicesAndTakeThemOffAgain() throws Exception {
		TerminalManageAct act = remoteList();
		// one blocked before, known to the app from the config the home screen loads
		cloudRouter().blocked.add(OLD);
		// The blocked MAC reaches the app only through a config refresh, after which its black
		// list holds one entry.
		MessageHandle.getInstance().onRefreshConfig();
		assertTrue(waitFor(() -> MessageHandle.getInstance().getDataStore().getBlackList().size() == 1, T));
		// Added after the list is up, so the refresh that follows blocking must also bring the new
		// station in.
		cloud.addStation(router.getMac(), PRINTER, "printer", true, 800, 800);
		row(act, "laptop").findViewById(R.id.terminal_into_black).performClick();
		assertTrue(waitFor(() -> cloudRouter().blocked.contains(LAPTOP) && !rows(act).contains("laptop")
				&& rows(act).contains("printer"), T));

		// from the detail: confirmed once with "don't ask again", then no more question
		for (String name : new String[] { "tv", "printer" }) {
			row(act, name).findViewById(R.id.main_layout).performClick();
			assertEquals("StationDetailAct", nextScreen(T));
			StationDetailAct detail = (StationDetailAct) current;
			detail.findViewById(R.id.title_right_btn).performClick();
			popup(R.id.ll_blacklist).performClick();
			idle();
			// Only the first block asks: ticking the box and confirming blocks tv, and printer is
			// then blocked with no dialog.
			if (name.equals("tv")) {
				((CheckBox) dialog(detail, "intoBlack", R.id.dialog_checkbox)).setChecked(true);
				dialog(detail, "intoBlack", R.id.btn_confirm).performClick();
			} else {
				assertNull(detail.getFragmentManager().findFragmentByTag("intoBlack"));
			}
			// Blocked so far: OLD, laptop and tv make 3, and printer makes 4; the detail closes
			// after each.
			assertTrue(waitFor(() -> cloudRouter().blocked.size() == (name.equals("tv") ? 3 : 4) && detail.isFinishing(), T));
			back(act);
		}

		act.findViewById(R.id.title_right_btn).performClick();
		assertEquals("BlackListAct", nextScreen(T));
		ListView lv = current.findViewById(R.id.blackList_list);
		// All four blocked stations, in the order they were blocked, so laptop comes second after
		// OLD.
		assertEquals(4, lv.getAdapter().getCount());
		View second = lv.getAdapter().getView(1, null, lv);
		assertEquals("laptop", ((TextView) second.findViewById(R.id.terminal_name)).getText().toString());
		second.findViewById(R.id.terminal_delete).performClick();
		assertEquals(3, lv.getAdapter().getCount());
		assertTrue(waitFor(() -> !cloudRouter().blocked.contains(LAPTOP), T));
		assertEquals(3, cloudRouter().blocked.size());
	}

	@Test
	public void refusedOrFailedChangesLeaveTheDeviceAsItWas() throws Exception {
		TerminalManageAct act = remoteList();
		row(act, "tv").findViewById(R.id.terminal_limit_speed).performClick();
		idle();
		((EditText) dialog(act, "limitSpeed", R.id.limit_down_edit)).setText("0");
		((EditText) dialog(act, "limitSpeed", R.id.limit_up_edit)).setText("50");
		dialog(act, "limitSpeed", R.id.btn_confirm).performClick();
		// Zero is refused with a toast and the dialog stays open, so the same dialog is used for
		// the next try.
		assertEquals("请输入大于0的整数限速值", lastToast());
		// the router drops off line: the cloud refuses its commands
		cloud.setOnline(router.getMac(), false);
		((EditText) dialog(act, "limitSpeed", R.id.limit_down_edit)).setText("100");
		dialog(act, "limitSpeed", R.id.btn_confirm).performClick();
		assertTrue(waitFor(() -> "修改限速失败".equals(lastToast()), T));
		row(act, "tv").findViewById(R.id.terminal_into_black).performClick();
		assertTrue(waitFor(() -> "拉黑失败".equals(lastToast()), T));
		assertTrue(cloudRouter().limits.isEmpty() && cloudRouter().blocked.isEmpty());
		assertEquals(View.GONE, row(act, "tv").findViewById(R.id.terminal_limit_speed_img).getVisibility());
	}

	@Test
	public void aLocalLoginAsksToBindBeforeShowingADevice() throws Exception {
		localLogin();
		TerminalManageAct act = start(TerminalManageAct.class, null);
		assertTrue(waitFor(() -> rows(act).size() == 4, T));
		// no swipe actions and no black list button on the LAN
		assertEquals(View.GONE, row(act, "desktop-pc").findViewById(R.id.terminal_into_black).getVisibility());
		assertNotEquals(View.VISIBLE, act.findViewById(R.id.title_right_btn).getVisibility());
		// A device's detail needs a cloud account, so the tap asks to bind in a dialog tagged
		// BindDialog; confirming it leads to the account screen.
		row(act, "desktop-pc").findViewById(R.id.main_layout).performClick();
		idle();
		dialog(act, "BindDialog", R.id.btn_confirm).performClick();
		assertEquals("RemoteLoginAct", nextScreen(T));
	}
}
