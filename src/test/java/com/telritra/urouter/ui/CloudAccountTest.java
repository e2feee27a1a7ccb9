package com.telritra.urouter.ui;

import static com.telritra.urouter.TestEnv.*;
import static org.junit.Assert.*;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.ui.act.BindManageAct;
import com.telritra.urouter.ui.act.HomeAct;
import com.telritra.urouter.ui.act.InitAct;
import com.telritra.urouter.ui.act.LocalLoginAct;
import com.telritra.urouter.ui.act.RemoteLoginAct;
import com.telritra.urouter.ui.act.RemoteLoginFailedAct;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.RemoteMsgHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.cloud.CloudStandin;

/** The cloud account: the silent login at start, login or registration by SMS code, the bound routers, push. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
	private static final String MAC2 = "84:82:F4:5A:00:11";

	@After
	public void leave() {
		// Destroys the started screens and waits out remote-config polls, so nothing from this
		// test reaches the next test's cloud.
		tearDown();
	}

	/** Types PHONE (which asks for a code by itself) and then the code the cloud sent. */
	private static void typeNumberAndCode(RemoteLoginAct act) {
		((EditText) act.findViewById(R.id.urouter_telephone)).setText(PHONE);
		// Typing the number triggers the code request by itself; the test waits up to 5 s for the
		// cloud to record a code before typing it in.
		assertTrue(waitFor(() -> cloud.lastCode(PHONE) != null, 5000));
		((EditText) act.findViewById(R.id.urouter_check_number)).setText(cloud.lastCode(PHONE));
	}

	@Test
	public void splashWithAStoredAccountLogsInAndGoesHome() throws Exception {
		setUp(BSSID);
		cloudLogin();
		// restartApp clears the app's static state but keeps preferences, so InitAct has to log in
		// silently with the stored account.
		restartApp();
		start(InitAct.class, null);
		assertEquals("HomeAct", nextScreen(8000));
		assertEquals(MessageHandle.LOGIN_REMOTE, MessageHandle.getInstance().getLoginType());
	}

	@Test
	public void splashGoesToWifiWithoutBoundRouterAndToTheFailureScreenWhenRefused() throws Exception {
		setUp(BSSID);
		cloudLogin();
		// The account stays valid but has no bound router, so the splash goes to the Wi-Fi screen
		// instead of home.
		cloud.account(PHONE).bound.clear();
		restartApp();
		start(InitAct.class, null);
		assertEquals("ConnectWifiAct", nextScreen(8000));
		// The cloud's token no longer matches the one the app stored, so the silent login is
		// refused.
		cloud.account(PHONE).aToken = "revoked";
		restartApp();
		start(InitAct.class, null);
		assertEquals("RemoteLoginFailedAct", nextScreen(8000));
	}

	@Test
	public void loginFailedScreenRetriesAndOffersLocalManagement() throws Exception {
		setUp(BSSID);
		cloudLogin();
		CloudStandin.Account a = cloud.account(PHONE);
		// The real token is saved so that putting it back lets the second retry succeed.
		String token = a.aToken;
		a.aToken = "revoked";
		restartApp();
		RemoteLoginFailedAct act = start(RemoteLoginFailedAct.class, null);
		tap(act.findViewById(R.id.btnLoginAgain));
		assertTrue(waitFor(() -> "登录失败".equals(lastToast()), 5000));
		a.aToken = token;
		tap(act.findViewById(R.id.btnLoginAgain));
		assertEquals("HomeAct", nextScreen(5000));
		act = start(RemoteLoginFailedAct.class, null);
		tap(act.findViewById(R.id.tvLocalManage));
		assertEquals("ConnectWifiAct", nextScreen(2000));
	}

	@Test
	public void remoteLoginChecksTheNumberAndCodeAndCountsDown() throws Exception {
		setUp(BSSID);
		RemoteLoginAct act = start(RemoteLoginAct.class, null);
		EditText phone = act.findViewById(R.id.urouter_telephone);
		// A number starting with 128 is rejected with a toast, and no code is requested for it.
		phone.setText("12800138000");
		assertEquals(act.getString(R.string.phone_number_wrong), lastToast());
		assertNull(cloud.lastCode("12800138000"));
		Thread.sleep(600);
		phone.setText(PHONE);
		assertTrue(waitFor(() -> cloud.lastCode(PHONE) != null, 5000));
		Button get = act.findViewById(R.id.remote_get_security_code);
		assertTrue(waitFor(() -> !get.isEnabled() && get.getText().toString().matches("\\d+ s to resend"), 5000));
		((EditText) act.findViewById(R.id.urouter_check_number)).setText("12345");
		// A wrong code is rejected with a toast, and no cloud account is created for the number.
		tap(act.findViewById(R.id.remote_login_button));
		assertEquals(act.getString(R.string.security_number_wrong), lastToast());
		assertNull(cloud.account(PHONE));
	}

	@Test
	public void codeLoginRegistersAndBindsTheRouterThePhoneIsOn() throws Exception {
		setUp(BSSID);
		// The router is known to the cloud but bound to nobody; the code login has to create the
		// account and bind it.
		cloud.addRouter(router.getMac(), router.getSsid());
		localLogin("admin");
		assertEquals("RemoteLoginAct", nextScreen(8000));
		typeNumberAndCode((RemoteLoginAct) current);
		assertEquals("HomeAct", nextScreen(8000));
		assertTrue(cloud.account(PHONE).bound.containsKey(router.getMac()));
		assertEquals(router.getMac(), MessageHandle.getInstance().getRouterMac());
	}

	@Test
	public void codeLoginWithTheRouterAlreadyBoundGoesHome() throws Exception {
		setUp(BSSID);
		cloud.addRouter(router.getMac(), router.getSsid());
		cloud.bind(PHONE, router.getMac());
		// The app already holds the MAC of a router the account has bound, so the login must go
		// home without adding a second binding.
		MessageHandle.getInstance().setURouterMac(router.getMac());
		typeNumberAndCode(start(RemoteLoginAct.class, null));
		assertEquals("HomeAct", nextScreen(8000));
		assertEquals(1, cloud.account(PHONE).bound.size());
	}

	@Test
	public void codeLoginWithNoRouterKnownManagesTheFirstBoundOne() throws Exception {
		setUp(BSSID);
		// The app knows no router after setUp, and MAC2 is the account's only binding, so it
		// becomes the managed router.
		cloud.addRouter(MAC2, "Office");
		cloud.bind(PHONE, MAC2);
		typeNumberAndCode(start(RemoteLoginAct.class, null));
		assertEquals("HomeAct", nextScreen(8000));
		assertEquals(MAC2, MessageHandle.getInstance().getRouterMac());
	}

	@Test
	public void codeLoginWithNoRouterAtAllSaysSo() throws Exception {
		setUp(BSSID);
		RemoteLoginAct act = start(RemoteLoginAct.class, null);
		typeNumberAndCode(act);
		assertTrue(waitFor(() -> act.getString(R.string.no_local_login).equals(lastToast()), 5000));
		assertNull(nextScreen(500));
	}

	/** The bound routers' screen, as the "more" tab of home opens it, with its list shown. */
	private static BindManageAct openBoundRouters() throws Exception {
		HomeAct home = start(HomeAct.class, null);
		home.findViewById(R.id.home_more).performClick();
		// Lets the tab switch run its posted work before the tap on the bind-management entry.
		idle();
		tap(home.findViewById(R.id.more_bind_manage));
		assertEquals("BindManageAct", nextScreen(2000));
		return (BindManageAct) current;
	}

	@Test
	public void boundRoutersAreListedRenamedAndUnbound() throws Exception {
		setUp(BSSID);
		cloudLogin();
		cloud.addRouter(MAC2, "Office");
		cloud.bind(PHONE, MAC2);
		BindManageAct act = openBoundRouters();
		ListView list = act.findViewById(R.id.bind_router_list);
		ListAdapter ad = list.getAdapter();
		// The list loads from the cloud in the background: two entries, the router bound by
		// cloudLogin and MAC2.
		assertTrue(waitFor(() -> ad.getCount() == 2, 5000));
		// The list order is not assumed; the row index for MAC2 is picked by looking at item 0.
		int i = ((RemoteMsgHelper.FetchBindInfo) ad.getItem(0)).getMac().equals(MAC2) ? 0 : 1;
		tap(ad.getView(i, null, list).findViewById(R.id.remove_urouter));
		idle();
		DialogFragment confirm = (DialogFragment) act.getFragmentManager().findFragmentByTag("UnbindDialog");
		confirm.getDialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(waitFor(() -> ad.getCount() == 1, 5000));
		assertFalse(cloud.account(PHONE).bound.containsKey(MAC2));
		// The remaining row is the phone's router; UpdateNameAct saves and finishes on the title
		// button, and both the cloud and the row must then show the new name.
		tap(ad.getView(0, null, list).findViewById(R.id.update_name));
		assertEquals("UpdateNameAct", nextScreen(2000));
		((EditText) current.findViewById(R.id.name_new)).setText("Living room");
		tap(current.findViewById(R.id.title_right_btn));
		assertTrue(waitFor(() -> current.isFinishing(), 5000));
		assertEquals("Living room", cloud.account(PHONE).bound.get(router.getMac()));
		assertEquals("Living room", ((TextView) ad.getView(0, null, list).findViewById(R.id.router_name)).getText().toString());
	}

	@Test
	public void boundRoutersInfoOutlivesATurnOfThePhone() throws Exception {
		setUp(BSSID);
		cloudLogin();
		BindManageAct act = openBoundRouters();
		ListView list = act.findViewById(R.id.bind_router_list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 5000));
		// A tap on the row opens the router-info dialog; rotate then swaps current for the
		// re-created activity.
		tap(list.getAdapter().getView(0, null, list).findViewById(R.id.main_layout));
		assertTrue(waitFor(() -> current.getFragmentManager().findFragmentByTag("RouterInfoDialogFragment") != null, 5000));
		rotate(act); // the system re-creates the dialog, with the router's info, and its button closes it
		android.app.Dialog d = ((DialogFragment) current.getFragmentManager().findFragmentByTag("RouterInfoDialogFragment"))
				.getDialog();
		assertEquals(router.getMac(), ((TextView) d.findViewById(R.id.tv_title_mac_content)).getText().toString());
		d.findViewById(R.id.btn_cancel).performClick();
		idle();
		assertNull(current.getFragmentManager().findFragmentByTag("RouterInfoDialogFragment"));
	}

	@Test
	public void anotherRouterIsBoundThroughTheLocalLoginInBindMode() throws Exception {
		setUp(BSSID);
		cloudLogin();
		BindManageAct act = openBoundRouters();
		tap(act.findViewById(R.id.title_right_btn));
		assertEquals("ConnectWifiAct", nextScreen(2000));
		assertTrue(current.getIntent().getBooleanExtra("bind_new_router", false));
		assertEquals("LocalLoginAct", nextScreen(2000));
		// The bind flow was started while the phone is still on an already bound router, so the
		// app refuses with a toast.
		assertTrue(waitFor(() -> lastToast() != null && lastToast().contains("同一个"), 5000));
		// The phone moves to the second router on another loopback address, and the cloud learns
		// of that router before the retry.
		joinSecondRouter();
		cloud.addRouter(router2.getMac(), "Home-5A11");
		tap(act.findViewById(R.id.title_right_btn));
		assertEquals("ConnectWifiAct", nextScreen(2000));
		assertEquals("LocalLoginAct", nextScreen(2000));
		LocalLoginAct local = (LocalLoginAct) current;
		((EditText) local.findViewById(R.id.text_login)).setText("admin");
		tap(local.findViewById(R.id.remote_login_button));
		assertEquals("HomeAct", nextScreen(8000));
		// The retry binds router2 alongside the first router and makes it the app's managed
		// router.
		assertEquals(2, cloud.account(PHONE).bound.size());
		assertEquals(router2.getMac(), MessageHandle.getInstance().getRouterMac());
	}

	@Test
	public void pushClientIdIsRegisteredAndAWdcMessageRefreshesTheRouterConfig() throws Exception {
		setUp(BSSID);
		cloudLogin();
		Map<String, Map<String, String>> push = cloud.account(PHONE).push;
		// The app registers its push client ID with the cloud on its own; the test waits for it
		// and then compares it with the app's ID.
		assertTrue(waitFor(() -> !push.isEmpty(), 5000));
		assertEquals(MessageHandle.getInstance().getPushCID(), push.keySet().iterator().next());
		cloud.router(router.getMac()).ssid = "Upstairs";
		// The payload carries the router's MAC in lower case; the broadcast must make the app
		// re-read the SSID just changed in the cloud.
		String payload = "{\"pushType\":\"WDC\",\"mac\":\"" + router.getMac().toLowerCase() + "\"}";
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.urouter")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("action", 10001)
				.putExtra("payload", payload.getBytes()));
		assertTrue(waitFor(() -> "Upstairs".equals(MessageHandle.getInstance().getDataStore().getWiFiSetting().getWiFiName()),
				5000));
	}
}
