package com.telritra.urouter.ui;

import static com.telritra.urouter.TestEnv.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivivik.ext.IPhoneSlipButton;
import com.telritra.urouter.R;
import com.telritra.urouter.ui.act.HomeAct;
import com.telritra.urouter.ui.act.PluginWiFiTimeAct;
import com.telritra.urouter.utils.MessageHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudStandin;

/** The smart plugins tab and its screens: Wi-Fi schedule, new-device notice, neighbour explore. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	/** Logs in through the cloud, opens HomeAct and its plugin tab once the plugin data is in. */
	private static HomeAct pluginTab() throws Exception {
		cloudLogin();
		HomeAct home = start(HomeAct.class, null);
		assertTrue(waitFor(() -> MessageHandle.getInstance().getPluginUWS() != null, 8000));
		home.findViewById(R.id.home_plugin).performClick();
		idle();
		return home;
	}

	/** A finger's tap on a view. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void eachPluginSwitchTurnsOnAndOff() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		setUp(BSSID);
		HomeAct home = pluginTab();
		CloudStandin.Router r = cloud.router(router.getMac());
		IPhoneSlipButton wifi = home.findViewById(R.id.wifi_timer_switch);
		IPhoneSlipButton notify = home.findViewById(R.id.terminal_online_notification_switch);
		IPhoneSlipButton explore = home.findViewById(R.id.terminal_explorer_switch);
		assertFalse(wifi.getChecked());
		tap(wifi);
		assertTrue(waitFor(() -> r.uwtOn, 5000));
		System.out.println("SLOT=" + r.uwtTimeslot);
		waitFor(() -> false, 1000);
		tap(wifi);
		assertTrue(waitFor(() -> !r.uwtOn, 5000));
		tap(notify);
		assertTrue(waitFor(() -> r.utoOn, 5000));
		waitFor(() -> false, 1000);
		tap(notify);
		assertTrue(waitFor(() -> !r.utoOn, 5000));
		assertTrue(explore.getChecked());
		tap(explore);
		assertTrue(waitFor(() -> !r.uwsOn, 5000));
		waitFor(() -> false, 1000);
		tap(explore);
		assertTrue(waitFor(() -> r.uwsOn, 5000));
	}

	@Test
	public void wifiScheduleIsSetWithTheRangeBarAndSentOnLeaving() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		setUp(BSSID);
		cloud.addRouter(router.getMac(), router.getSsid());
		CloudStandin.Router r = cloud.router(router.getMac());
		r.uwtOn = true;
		r.uwtTimeslot = "09:00:00-18:00:00";
		HomeAct home = pluginTab();
		assertEquals("09:00", ((TextView) home.findViewById(R.id.wifi_open_start_time)).getText().toString());
		home.findViewById(R.id.wifi_timer_detail_layout).performClick();
		assertEquals("PluginWiFiTimeAct", nextScreen(2000));
		Activity act = current;
		TextView end = act.findViewById(R.id.tv_end_time);
		assertEquals("18:00", end.getText().toString());
		// the end thumb from 18:00 dragged to 20:00 (bar 0..96 quarter hours)
		View bar = ((ViewGroup) act.findViewById(R.id.ll_RangeSeekBar)).getChildAt(0);
		float r0 = (bar.getHeight() - 8 * density()) / 2, w = bar.getWidth() - 2 * r0;
		drag(bar, r0 + w * 72 / 96, r0 + w * 80 / 96);
		assertEquals("20:00", end.getText().toString());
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
		r.utoTimeslot = "08:00:00-22:00:00";
		HomeAct home = pluginTab();
		assertEquals("22:00", ((TextView) home.findViewById(R.id.notification_open_end_time)).getText().toString());
		home.findViewById(R.id.terminal_notification_detail_layout).performClick();
		assertEquals("PluginOnlineNotifyAct", nextScreen(2000));
		Activity act = current;
		View bar = ((ViewGroup) act.findViewById(R.id.ll_RangeSeekBar)).getChildAt(0);
		float r0 = (bar.getHeight() - 8 * density()) / 2, w = bar.getWidth() - 2 * r0;
		drag(bar, r0 + w * 32 / 96, r0 + w * 30 / 96);
		assertEquals("07:30", ((TextView) act.findViewById(R.id.tv_start_time)).getText().toString());
		act.findViewById(R.id.urouter_speed_layout).performClick();
		act.findViewById(R.id.stranger).performClick();
		act.onBackPressed();
		assertTrue(waitFor(() -> "07:30:00-22:00:00".equals(r.utoTimeslot), 5000));
		assertEquals(2, r.utoTimeslotMode);
		assertTrue(r.utoStrangerOn && r.utoOn);
	}

	private static float density() {
		return current.getResources().getDisplayMetrics().density;
	}

	private static void drag(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
	}
}
