/*
 * Opens every activity the manifest declares, one by one, after a local login or after a local
 * plus a cloud login, and collects each failure in crashed instead of stopping at the first.
 * Crashes on background threads reach the same list through a default uncaught-exception handler
 * that loginLocally installs and tearDown removes. A thread that dies after its screen has closed
 * still fails the test. openAll asserts at the end that the list is empty.
 */
package com.telritra.urouter.ui;

import static com.telritra.urouter.TestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.telritra.urouter.R;
import com.telritra.urouter.TestEnv;
import com.telritra.urouter.entity.StationInfo;
import com.telritra.urouter.utils.MessageHandle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Every screen the manifest declares opens from its intent, as its caller sends it, after a local and after a cloud login. */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {

	/**
	 * Synchronized on use because the uncaught-exception handler adds to it from other threads.
	 */
	private final List<String> crashed = new ArrayList<String>();

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(null);
		TestEnv.tearDown();
	}

	@Test
	public void everyScreenOpensAfterALocalLogin() throws Exception {
		loginLocally();
		openAll();
	}

	@Test
	public void everyScreenOpensAfterACloudLogin() throws Exception {
		loginLocally();
		cloudLogin();
		// A station under this router with the MAC requested below, so the terminal-detail request
		// has data to return.
		cloud.addStation(router.getMac(), "8C:BE:BE:11:22:01", "android-phone", true, 204800, 819200);
		// as TerminalManageAct does before it opens StationDetailAct
		MessageHandle.getInstance().onGetTerminalDetail(router.getMac(), "8C:BE:BE:11:22:01");
		assertTrue(waitFor(() -> MessageHandle.getInstance().getDataStore().getTerminalDetail() != null, 5000));
		openAll();
	}

	/** Fresh stand-ins, a background thread's crash recorded, the router's admin logged in on LocalLoginAct. */
	private void loginLocally() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			synchronized (crashed) {
				crashed.add(t.getName() + ": " + e);
			}
			e.printStackTrace();
		});
		setUp(BSSID);
		localLogin("admin");
		// A successful local login makes the app open RemoteLoginAct within 8 s.
		assertEquals("RemoteLoginAct", nextScreen(8000));
	}

	private void openAll() throws Exception {
		StationInfo station = new StationInfo();
		// Taken from the first MAC the router lists, so the router must list at least one station.
		station.setMac(router.getStationMacs().get(0));
		station.setHostName("android-phone");
		android.content.Context app = RuntimeEnvironment.getApplication();
		for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			Intent i = new Intent().setClassName(app, a.name);
			if (a.name.endsWith(".StationDetailAct")) {
				i.putExtra("station_info", station);
			} else if (a.name.endsWith(".UpdateNameAct")) {
				i.putExtra("item_terminal_data", station);
			}
			try {
				ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(a.name)
						.asSubclass(Activity.class), i).setup();
				current = c.get();
				// A screen counts as opened when its content view has at least one child.
				assertTrue(a.name, ((ViewGroup) current.findViewById(android.R.id.content)).getChildCount() > 0);
				waitFor(() -> false, 1000);
				// Taken through pause and stop before destroy, so its lifecycle ends as on a
				// device.
				c.pause().stop().destroy();
				idle();
			} catch (Throwable e) {
				e.printStackTrace();
				synchronized (crashed) {
					crashed.add(a.name + ": " + e);
				}
			}
			// Start requests made by the screen are drained unopened, so none of them carries over
			// to the next screen.
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			}
		}
		synchronized (crashed) {
			// Compared with an empty list, so a failure message shows every crash.
			assertEquals(new ArrayList<String>(), crashed);
		}
	}
}
