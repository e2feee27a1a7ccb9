package com.telritra.urouter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.mivivik.module.wifi.WiFiEngine;
import com.telritra.urouter.ui.act.ForumAct;
import com.telritra.urouter.ui.act.LocalLoginAct;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.NetWorkReachableUtil;
import com.telritra.urouter.utils.RemoteMsgHelper;
import com.telritra.urouter.utils.RouterService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudStandin;
import standin.router.RouterStandIn;

/**
 * The host's part for the tests and the start: both stand-ins, the phone as Android would report it (Wi-Fi joined to the
 * router, gateway 127.0.0.1, the app's task on top), the cloud address setting, and the activity manager's part of
 * starting the screens that the app asks for.
 */
public final class TestEnv {
	public static final String PHONE = "13800138000";
	public static final String BSSID = "84:82:f4:5a:00:02";
	public static final String OTHER_BSSID = "d0:37:45:12:34:56";

	/** The router's address on this machine: 127.0.0.1, or another loopback address to run two builds at once. */
	public static final String ROUTER_IP = System.getProperty("router.ip", "127.0.0.1");
	public static RouterStandIn router;
	/** A second router of the maker on another loopback address, started by joinSecondRouter(). */
	private static final String ROUTER2_IP = ROUTER_IP.replaceFirst("^127\\.0\\.0\\.", "127.0.1.");
	private static final String BSSID2 = "84:82:f4:5a:00:12";
	public static RouterStandIn router2;
	private static String gateway;
	public static CloudStandin cloud;
	/** App classes whose statics outlive one test in Robolectric's shared class loader. */
	private static final String[] STATEFUL = { "com.telritra.urouter.utils.MessageHandle", "com.telritra.urouter.utils.RemoteMsgHelper",
			"com.telritra.urouter.utils.RouterService", "com.telritra.urouter.utils.DeviceNetworkHelper",
			"com.telritra.urouter.utils.RemoteConfigHelper", "com.telritra.urouter.utils.Alert", "com.telritra.urouter.utils.ShareUtil",
			"com.telritra.urouter.ui.fragment.URouterFragment$ChartRefreshThread",
			"com.mivivik.module.wifi.WiFiEngine" };
	private static final Map<Field, Object> initial = new HashMap<Field, Object>();
	public static Activity current;
	private static final Map<Activity, ActivityController<?>> started = new java.util.LinkedHashMap<Activity, ActivityController<?>>();

	private TestEnv() {
	}

	/** Fresh stand-ins and app state, the phone joined to the Wi-Fi with the given BSSID. */
	public static void setUp(String bssid) throws Exception {
		if (router != null) {
			router.stop();
			cloud.stop();
		}
		if (router2 != null) {
			router2.stop();
			router2 = null;
		}
		gateway = ROUTER_IP;
		started.clear();
		router = new RouterStandIn();
		router.start(ROUTER_IP, 80);
		cloud = new CloudStandin(0);
		resetStatics();
		setDevice(bssid);
		current = null;
	}

	/** Starts a second router (another MAC) and moves the phone onto its Wi-Fi, telling the app as Android would. */
	@SuppressWarnings("deprecation")
	public static void joinSecondRouter() throws Exception {
		router2 = new RouterStandIn("84:82:F4:5A:00:11");
		router2.start(ROUTER2_IP, 80);
		gateway = ROUTER2_IP;
		setDevice(BSSID2);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
				WifiManager.EXTRA_NETWORK_INFO, ((ConnectivityManager) RuntimeEnvironment.getApplication()
						.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()));
		idle();
	}

	/** The app started again with what it stored (preferences) and the same stand-ins, as after a restart. */
	public static void restartApp() throws Exception {
		resetStatics();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		setDevice(((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo().getBSSID());
		current = null;
	}

	private static void resetStatics() throws Exception {
		resetFields();
		RemoteMsgHelper.mIP = cloud.getHost();
		RemoteMsgHelper.FORUM_LOGIN_URL = "http://" + cloud.getHost() + "/api/mobile/index.php?version=4&module=login&loginsubmit=yes";
		ForumAct.URL_UROUTER_FORUM = "http://" + cloud.getHost() + "/";
		NetWorkReachableUtil.SERVER_IP_BAIDU = ROUTER_IP;
		NetWorkReachableUtil.SERVER_IP_SPEED = ROUTER_IP;
	}

	private static void resetFields() throws Exception {
		if (initial.isEmpty()) {
			for (String name : STATEFUL) {
				for (Field f : Class.forName(name).getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						initial.put(f, f.get(null));
					}
				}
			}
			initial.put(WiFiEngine.class.getDeclaredField("mInstance"), null);
		} else {
			RouterService.getInstance().stopUpdateThread();
		}
		for (Map.Entry<Field, Object> e : initial.entrySet()) {
			e.getKey().setAccessible(true);
			e.getKey().set(null, e.getValue());
		}
	}

	/** Wi-Fi on and connected to bssid, DHCP gateway 127.0.0.1, the app's task on top; the app re-reads it. */
	@SuppressWarnings("deprecation")
	private static void setDevice(String bssid) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home-5A01");
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setMacAddress("02:00:00:ab:cd:ef");
		shadowOf(info).setRssi(-50);
		shadowOf(wm).setConnectionInfo(info);
		setDhcp(wm);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app.getPackageName(), "top");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		UApplication.getInstance().initSystemSetting();
		// as if a screen were showing: work still running from an earlier test has a handler to report to
		UApplication.getInstance().setCurrHandler(new android.os.Handler(Looper.getMainLooper()));
	}

	/**
	 * The DHCP answer of the router stand-in (gateway byte order as Android's, first octet lowest). Robolectric's WifiManager
	 * puts its own gateway (read by the app as 1.0.0.127, off this machine) when the app joins a network; waitFor sets this
	 * answer again each round, so the gateway the app reads stays the router stand-in's address.
	 */
	private static void setDhcp(WifiManager wm) {
		DhcpInfo dhcp = new DhcpInfo();
		byte[] gw;
		try {
			gw = java.net.InetAddress.getByName(gateway).getAddress();
		} catch (java.net.UnknownHostException e) {
			throw new IllegalStateException(e);
		}
		dhcp.gateway = (gw[0] & 0xFF) | (gw[1] & 0xFF) << 8 | (gw[2] & 0xFF) << 16 | (gw[3] & 0xFF) << 24;
		dhcp.ipAddress = 0x6500007F;
		dhcp.netmask = 0x00FFFFFF;
		dhcp.dns1 = 0x0100007F;
		if (wm.getDhcpInfo() == null || wm.getDhcpInfo().gateway != dhcp.gateway) {
			shadowOf(wm).setDhcpInfo(dhcp);
		}
	}

	/** Starts an activity as Android would and makes it the current one. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// as on a phone, the network's replies come after the screen has started (resumed)
		holdReplies(true);
		ActivityController<T> c;
		try {
			c = Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent)
					.setup();
		} finally {
			holdReplies(false);
		}
		started.put(c.get(), c);
		T act = c.get();
		current = act;
		return act;
	}

	/** The user is back on an earlier screen (the one above it has finished): Android resumes it and it is the current one. */
	public static <T extends Activity> T back(T act) {
		started.get(act).pause().resume();
		current = act;
		return act;
	}

	/** Android pauses a screen that is finishing or covered. */
	public static void pause(Activity act) {
		started.get(act).pause();
	}

	/** The phone turns: Android re-creates the screen from its saved state, and the new one is the current one. */
	public static void rotate(Activity act) {
		ActivityController<?> c = started.remove(act);
		c.recreate();
		started.put(c.get(), c);
		current = c.get();
	}

	private static void holdReplies(boolean hold) {
		for (RouterStandIn r : new RouterStandIn[] { router, router2 }) {
			if (r != null && hold) {
				r.hold();
			} else if (r != null) {
				r.release();
			}
		}
		if (hold) {
			cloud.hold();
		} else {
			cloud.release();
		}
	}

	/**
	 * After a test: destroys the screens it started, so that their threads (countdowns, polls) post nothing more, and lets
	 * the app's remote config commands still polling their task (RemoteConfigHelper, up to 12 s) end against this test's
	 * cloud: polling the next test's cloud, they would fail there and close that test's dialog.
	 */
	public static void tearDown() {
		for (ActivityController<?> c : started.values()) {
			try {
				c.destroy();
			} catch (RuntimeException e) {
				// already destroyed
			}
		}
		started.clear();
		RouterService.getInstance().stopUpdateThread();
		long end = System.currentTimeMillis() + 15000;
		while (remoteConfigRunning() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static boolean remoteConfigRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("com.telritra.urouter.utils.RemoteConfigHelper$")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Idles the main looper (and its clock) while background threads work, until cond holds or ms pass. */
	public static boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		while (System.currentTimeMillis() < end) {
			setDhcp(wm);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return cond.getAsBoolean();
	}

	/** Waits for the app to start a screen; starts it (if it is one of the app's) and returns its intent. */
	public static Intent next(long ms) {
		final Intent[] got = new Intent[1];
		waitFor(() -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, ms);
		Intent i = got[0];
		if (i != null && i.getComponent() != null) {
			try {
				start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return i;
	}

	/** The class name of the next screen the app starts within ms, started as the current one. */
	public static String nextScreen(long ms) {
		Intent i = next(ms);
		return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName().replaceFirst(".*\\.", "");
	}

	/**
	 * The account of PHONE with the router bound, logged in by its SMS code through the app's own calls (as RemoteLoginAct
	 * does), the router known from a local login first; returns when the app holds the cloud session.
	 */
	public static void cloudLogin() {
		cloud.addRouter(router.getMac(), router.getSsid());
		cloud.bind(PHONE, router.getMac());
		MessageHandle.getInstance().setURouterMac(router.getMac());
		MessageHandle.getInstance().onFetchCaptcha_Remote(PHONE);
		if (!waitFor(() -> cloud.lastCode(PHONE) != null, 5000)) {
			throw new IllegalStateException("no SMS code");
		}
		MessageHandle.getInstance().onUserRegister_Remote(PHONE, cloud.lastCode(PHONE));
		if (!waitFor(() -> MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_REMOTE
				&& !com.telritra.urouter.utils.StringUtil.isNull(RemoteMsgHelper.mAToken) && MessageHandle.getInstance().isRemoteRegister(), 5000)) {
			throw new IllegalStateException("no cloud login");
		}
	}

	/** Types the admin password into LocalLoginAct and logs in, as a user does; returns the screen. */
	public static LocalLoginAct localLogin(String pwd) {
		LocalLoginAct act = start(LocalLoginAct.class, null);
		((EditText) act.findViewById(R.id.text_login)).setText(pwd);
		act.findViewById(R.id.remote_login_button).performClick();
		return act;
	}

	/** A tap after 600 ms (the screens take one tap per 500 ms), on a view that handles it. */
	public static void tap(View v) {
		waitFor(() -> false, 600);
		if (!v.performClick()) {
			throw new AssertionError("the view has no click handler");
		}
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}
}
