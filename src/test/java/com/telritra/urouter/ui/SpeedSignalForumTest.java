/*
 * Drives real activities under Robolectric against TestEnv's router and cloud, reached through
 * TestEnv's static members (setUp, router, cloud, current, start, waitFor and the like). Each test
 * calls setUp with BSSID, logs in either on the LAN or through the cloud, and then opens a screen.
 * leave() runs tearDown after every test, so no login or screen state carries over to the next
 * one. The helpers text() and shown() read from current, so they only make sense once a screen has
 * been started or reached. Values the app sends are checked on the router or cloud side, and
 * read-backs go through a fresh login or config refresh.
 */
package com.telritra.urouter.ui;

import static com.telritra.urouter.TestEnv.*;
import static org.junit.Assert.*;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.TestEnv;
import com.telritra.urouter.ui.act.ForumAct;
import com.telritra.urouter.ui.act.LocalLoginAct;
import com.telritra.urouter.ui.act.SignalCondition;
import com.telritra.urouter.ui.act.SpeedTestAct;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.RemoteMsgHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** The speed test, the signal strength screen and the forum, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class SpeedSignalForumTest {
	@After
	public void leave() {
		tearDown();
	}


	/** Logs in on the LAN as a user does; the app reads the router's config then. */
	private static void localLogin() throws Exception {
		// The login counts as done when nextScreen names RemoteLoginAct within 8 seconds.
		TestEnv.localLogin(router.getAdminPassword());
		assertEquals("RemoteLoginAct", nextScreen(8000));
	}

	/**
	 * Casts without checking, so the id must belong to a TextView in current.
	 */
	private static String text(int id) {
		return ((TextView) current.findViewById(id)).getText().toString();
	}

	/**
	 * Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
	 */
	private static boolean shown(int id) {
		return current.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void speedTestShowsTheCloudsVerdictAndSharesIt() throws Exception {
		setUp(BSSID);
		cloudLogin();
		// The cloud's figure for this router's MAC is set before the screen opens; speedKBps 200
		// is what yields the verdict text asserted below.
		cloud.router(router.getMac()).speedKBps = 200;
		start(SpeedTestAct.class, null);
		// With a cloud login the register prompt stays hidden; compare the LAN-only test at the
		// end.
		assertFalse(shown(R.id.urouter_please_register_layout));
		current.findViewById(R.id.btn_start).performClick();
		// The result layout appears only when the run ends, so the test polls for up to 15 seconds
		// instead of asserting right after the click.
		assertTrue(waitFor(() -> shown(R.id.rl_test_end), 15000));
		assertEquals("能够流畅的观看标清视频，建议升级！", text(R.id.tv_result_desc));
		current.findViewById(R.id.btn_share).performClick();
		// Sharing must bring up something within 5 seconds; only that next() is non-null is
		// checked, not what it is.
		assertNotNull(next(5000));
	}

	/** Opens the signal screen as the home screen does. */
	private static SignalCondition signal() {
		return start(SignalCondition.class, null);
	}

	@Test
	public void signalPresetSentToTheRouterOnBackAndReadBack() throws Exception {
		setUp(BSSID);
		localLogin();
		SignalCondition act = signal();
		// Every progress/label pair these tests pin fits a label of progress / 5: 100 shows 20,
		// 250 shows 50, 400 shows 80.
		assertEquals(100, act.signalBar.getProgress());
		assertEquals("20", text(R.id.tv_signal_percent));
		// Tapping the preset moves the label to 50 at once, before anything has been sent.
		act.findViewById(R.id.center_room_2).performClick();
		assertEquals("50", text(R.id.tv_signal_percent));
		// Only leaving the screen sends the setting; the router's Wi-Fi power becomes 24, which is
		// polled for up to 5 seconds.
		act.onBackPressed();
		assertTrue(waitFor(() -> router.getWifiPower() == 24, 5000));
		start(LocalLoginAct.class, null); // logs in again by itself with the saved password, reading the router
		assertEquals("RemoteLoginAct", nextScreen(8000));
		// A new signal() screen takes the power read by the fresh login, so 250 and 50 show that
		// 24 was read back rather than kept by the old screen.
		assertEquals(250, signal().signalBar.getProgress());
		assertEquals("50", text(R.id.tv_signal_percent));
	}

	@Test
	public void signalSliderSentThroughTheCloudOnBackAndReadBack() throws Exception {
		setUp(BSSID);
		cloudLogin();
		// The cloud's power is changed directly, and MessageHandle sees it only after
		// onRefreshConfig. That is why the test waits for 16 before opening the screen, which then
		// shows 8.
		cloud.router(router.getMac()).power = 16;
		MessageHandle.getInstance().onRefreshConfig();
		assertTrue(waitFor(() -> MessageHandle.getInstance().getPower() == 16, 5000));
		SignalCondition act = signal();
		assertEquals("8", text(R.id.tv_signal_percent));
		// setProgress acts as a drag; the label follows at once, 400 giving 80.
		act.signalBar.setProgress(400);
		assertEquals("80", text(R.id.tv_signal_percent));
		act.onBackPressed();
		// This time the value goes through the cloud and ends as power 26. A second refresh brings
		// it back, so the reopened screen shows progress 400.
		assertTrue(waitFor(() -> cloud.router(router.getMac()).power == 26, 5000));
		MessageHandle.getInstance().onRefreshConfig();
		assertTrue(waitFor(() -> MessageHandle.getInstance().getPower() == 26, 5000));
		assertEquals(400, signal().signalBar.getProgress());
	}

	/** Robolectric's WebView shadow keeps loadUrl only; this one also keeps what postUrl was given. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Both fields stay null until postUrl is called; data is the posted body read as UTF-8.
		 */
		String url;
		String data;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			this.url = url;
			this.data = new String(postData, java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void forumLoadsWithTheCloudsForumLogin() throws Exception {
		setUp(BSSID);
		cloudLogin();
		// The forum login must have set mForumCookies before ForumAct starts, so the test waits
		// for it rather than opening the screen at once.
		RemoteMsgHelper.getInstance().onForumLogin();
		assertTrue(waitFor(() -> MessageHandle.getInstance().getDataStore().mForumCookies != null, 5000));
		ForumAct act = start(ForumAct.class, null);
		WebView web = act.findViewById(R.id.forum_webView);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertFalse(shown(R.id.urouter_please_register_layout));
		PostingWebView posted = Shadow.extract(web);
		// The page is posted, not loaded. The URL and form body are read off the shadow, and the
		// body carries PHONE and the cloud account's utb.
		assertEquals(ForumAct.URL_UROUTER_FORUM, posted.url);
		assertEquals("username=" + PHONE + "&password=" + cloud.account(PHONE).utb, posted.data);
		// A cookie beginning forum_auth= must be stored for the forum URL; the assertion message
		// shows the whole cookie when it does not match.
		String cookie = CookieManager.getInstance().getCookie(ForumAct.URL_UROUTER_FORUM);
		assertTrue(cookie, cookie.startsWith("forum_auth="));
	}

	@Test
	public void localLoginGetsTheRegisterPromptOnSpeedTestAndForum() throws Exception {
		setUp(BSSID);
		localLogin();
		// Both screens behave the same after a LAN-only login: the register prompt shows, and its
		// action leads to RemoteLoginAct within 1 second.
		for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(SpeedTestAct.class, ForumAct.class)) {
			start(screen, null);
			assertTrue(shown(R.id.urouter_please_register_layout));
			current.findViewById(R.id.urouter_register_action).performClick();
			assertEquals("RemoteLoginAct", nextScreen(1000));
		}
	}
}
