package com.telritra.urouter.ui;

import static com.telritra.urouter.TestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.ui.act.ForumAct;
import com.telritra.urouter.ui.act.LocalLoginAct;
import com.telritra.urouter.ui.act.SignalCondition;
import com.telritra.urouter.ui.act.SpeedTestAct;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.RemoteMsgHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The speed test, the signal strength screen and the forum, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class SpeedSignalForumTest {

	private static void localLogin() throws Exception {
		setUp(BSSID);
		LocalLoginAct login = start(LocalLoginAct.class, null);
		((EditText) login.findViewById(R.id.text_login)).setText(router.getAdminPassword());
		login.findViewById(R.id.remote_login_button).performClick();
		assertEquals("RemoteLoginAct", nextScreen(8000));
	}

	private static String text(int id) {
		return ((TextView) current.findViewById(id)).getText().toString();
	}

	private static boolean shown(int id) {
		return current.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void speedTestShowsTheCloudsVerdictAndSharesIt() throws Exception {
		setUp(BSSID);
		cloudLogin();
		cloud.router(router.getMac()).speedKBps = 200;
		start(SpeedTestAct.class, null);
		assertFalse(shown(R.id.urouter_please_register_layout));
		current.findViewById(R.id.btn_start).performClick();
		assertTrue(waitFor(() -> shown(R.id.rl_test_end), 15000));
		assertEquals("能够流畅的观看标清视频，建议升级！", text(R.id.tv_result_desc));
		current.findViewById(R.id.btn_share).performClick();
		Intent share = next(5000);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}
}
