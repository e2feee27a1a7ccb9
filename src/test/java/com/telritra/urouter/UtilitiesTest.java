/*
 * Tests utility classes and custom views that no screen drives, each on its own. The latency and
 * public-IP tests set static host fields on the utility, start it, and block on a CountDownLatch
 * that the listener counts down once the result arrives, so the test thread reads the results only
 * after that point. The view checks build each view by hand from a Robolectric attribute set and
 * add it to one RelativeLayout root in a bare resumed FragmentActivity. They then drive it through
 * clicks, text and selection changes and read back its state.
 */
package com.telritra.urouter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivik.ext.DotViewPager;
import com.mivivik.ext.FontTextView;
import com.mivivik.latencyUtil.InternetIpListener;
import com.mivivik.latencyUtil.InternetIpUtil;
import com.mivivik.latencyUtil.LatencyUtil;
import com.mivivik.latencyUtil.OnLatencyListenter;
import com.telritra.urouter.ui.ext.FuncationalEditTextLayout;
import com.telritra.urouter.ui.ext.SignalSeekBar;
import com.telritra.urouter.ui.ext.TabViewPager;
import com.telritra.urouter.ui.view.FixedSelectionEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ip.PublicIpStandIn;

/** Parts no screen calls: the latency test, the public-IP lookup and the views only a layout can use. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	/** Runs a latency test of three probes to host; the probes' costs, then the average and maximum. */
	private static List<Float> latency(String host) throws Exception {
		// Probe costs arrive in order, and the average and maximum are appended last, so three
		// probes give five entries: indices 0 to 2 are the probes, 3 is the average and 4 is the
		// maximum.
		List<Float> got = new ArrayList<Float>();
		CountDownLatch done = new CountDownLatch(1);
		LatencyUtil.PING_HOST = host;
		LatencyUtil.getInstance().setListener(new OnLatencyListenter() {
			public void onProgress(boolean isSuccess, float cost) {
				// A failed probe is stored negated, so the sign shows the outcome: a 2000 ms
				// failure becomes -2000, as the unresolvable-host assertion expects.
				got.add(isSuccess ? cost : -cost);
			}

			public void onFinished(float avg, float max) {
				got.add(avg);
				got.add(max);
				done.countDown();
			}

			// If only onError arrived, the latch would never count down and the await below would
			// fail after 20 s.
			public void onError(String msg) {
			}
		});
		LatencyUtil.getInstance().startLatencyTest(3);
		// await returns false on timeout, which turns a stuck test into a failure instead of a
		// hang.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return got;
	}

	@Test
	public void latencyOfAReachableAndAnUnreachableHost() throws Exception {
		List<Float> got = latency("127.0.0.1");
		assertEquals(5, got.size());
		for (float cost : got) {
			// Every entry must be positive, which also proves that no loopback probe failed,
			// because a failure would be stored negative.
			assertTrue(got.toString(), cost > 0 && cost < 2000);
		}
		// The reported maximum must equal the largest of the three probe costs, within 0.0001.
		assertEquals(Math.max(got.get(0), Math.max(got.get(1), got.get(2))), got.get(4), 0.0001);
		// a name that does not resolve (a bad IPv6 literal fails before any look-up): three failed probes of 2000 ms
		assertEquals(Arrays.asList(-2000f, -2000f, -2000f, 2000f, 2000f), latency("::unresolvable"));
	}

	@Test
	public void publicIpReadFromThePage() throws Exception {
		PublicIpStandIn page = new PublicIpStandIn(0);
		page.setPlace("127.0.0.1", "北京市");
		InternetIpUtil.QUERY_WEB = "127.0.0.1";
		InternetIpUtil.QUERY_WEB2 = page.getUrl();
		// The IP, the location and the HTTP code are kept as strings so that one assertArrayEquals
		// compares all three.
		String[] got = new String[3];
		CountDownLatch done = new CountDownLatch(1);
		InternetIpUtil.getInstance().setListener(new InternetIpListener() {
			public void onFinished(String internetIp, String location, int httpRet) {
				got[0] = internetIp;
				got[1] = location;
				got[2] = String.valueOf(httpRet);
				done.countDown();
			}
		});
		InternetIpUtil.getInstance().getInternetIp();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		page.stop();
		assertArrayEquals(new String[] { "127.0.0.1", "北京市", "200" }, got);
	}

	/**
	 * Returns the i-th child of the tab title row, cast to the TextView each tab is.
	 */
	private static TextView tab(TabViewPager pager, int i) {
		return (TextView) ((ViewGroup) pager.findViewById(R.id.ext_tabTitles)).getChildAt(i);
	}

	@Test
	public void layoutOnlyViewsDoWhatTheirCodeDoes() {
		// setup() takes the activity through to resumed, and its support FragmentManager later
		// feeds the DotViewPager.
		FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		RelativeLayout root = new RelativeLayout(act);
		act.setContentView(root);

		FontTextView font = new FontTextView(act,
				Robolectric.buildAttributeSet().addAttribute(R.attr.fontname, "fonts/DejaVuSans.ttf").build());
		// Robolectric's typeface shadow keeps the asset path it was loaded from as the family
		// name, which is how the fontname attribute is checked.
		assertEquals("fonts/DejaVuSans.ttf", shadowOf(font.getTypeface()).getFontDescription().getFamilyName());

		DotViewPager dots = new DotViewPager(act, Robolectric.buildAttributeSet().build());
		root.addView(dots, new RelativeLayout.LayoutParams(300, 200));
		dots.initPager(act.getSupportFragmentManager(), Arrays.asList(new Fragment(), new Fragment(), new Fragment()));
		ViewGroup dotRow = dots.findViewById(com.mivivik.R.id.ext_dots);
		// Three fragments give four children in the dot row.
		assertEquals(4, dotRow.getChildCount());
		((ViewPager) dots.findViewById(com.mivivik.R.id.ext_pager)).setCurrentItem(2);
		// assertSame checks that, on page 2, the children at index 2 and 3 share one LayoutParams
		// object, not just equal ones.
		assertSame(dotRow.getChildAt(2).getLayoutParams(), dotRow.getChildAt(3).getLayoutParams());

		TabViewPager tabs = new TabViewPager(act, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.selectedColor, "#ff0000ff").addAttribute(R.attr.unselectedColor, "#ff888888")
				.addAttribute(R.attr.textSize, "30px").build());
		root.addView(tabs, new RelativeLayout.LayoutParams(600, 400));
		// A minimal adapter: each page's key object is its own view, so isViewFromObject is an
		// identity test.
		tabs.initPagerData(new PagerAdapter() {
			public int getCount() {
				return 3;
			}

			public boolean isViewFromObject(View v, Object o) {
				return v == o;
			}

			public Object instantiateItem(ViewGroup c, int i) {
				View v = new View(c.getContext());
				c.addView(v);
				return v;
			}

			public void destroyItem(ViewGroup c, int i, Object o) {
				c.removeView((View) o);
			}
		}, Arrays.asList("Day", "Week", "Month"));
		// The 30px attribute yields a text size of 30, and the first tab starts selected in
		// selectedColor (#ff0000ff, which equals Color.BLUE).
		assertEquals(30f, tab(tabs, 0).getTextSize(), 0.01);
		assertEquals(Color.BLUE, tab(tabs, 0).getCurrentTextColor());
		// A click on tab 2 moves the content pager to item 2 and swaps the colours: tab 2 turns
		// blue and tab 0 takes unselectedColor.
		tab(tabs, 2).performClick();
		assertEquals(2, tabs.getContentPager().getCurrentItem());
		assertEquals(Color.BLUE, tab(tabs, 2).getCurrentTextColor());
		assertEquals(0xff888888, tab(tabs, 0).getCurrentTextColor());

		EditText pwd = new EditText(act);
		pwd.setId(R.id.text_login);
		pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		root.addView(pwd);
		FuncationalEditTextLayout showPwd = new FuncationalEditTextLayout(act, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.type, "0").addAttribute(R.attr.editTextId, "@id/text_login").build());
		root.addView(showPwd);
		// Only after a measure pass does the test expect the EditText named by editTextId to have
		// been moved into the layout.
		showPwd.measure(0, 0);
		assertSame(showPwd, pwd.getParent());
		// Type 0 is the show-password case: the button swaps the password variation for the
		// visible one and keeps TYPE_CLASS_TEXT.
		showPwd.mShowPwd.performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		EditText name = new EditText(act);
		name.setId(R.id.wifi_ssid_name);
		root.addView(name);
		FuncationalEditTextLayout clear = new FuncationalEditTextLayout(act, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.type, "1").addAttribute(R.attr.editTextId, "@id/wifi_ssid_name").build());
		root.addView(clear);
		clear.measure(0, 0);
		// Type 1 hides the show button; the clear button appears once the focused field has text,
		// and a click on it empties the field and hides the button again.
		assertEquals(View.GONE, clear.mShowPwd.getVisibility());
		name.requestFocus();
		name.setText("Attic");
		assertEquals(View.VISIBLE, clear.mClearBtn.getVisibility());
		clear.mClearBtn.performClick();
		assertEquals("", name.getText().toString());
		assertEquals(View.GONE, clear.mClearBtn.getVisibility());

		FixedSelectionEditText fixed = new FixedSelectionEditText(act, Robolectric.buildAttributeSet().build());
		fixed.setText("138-1234");
		fixed.setSelection(3);
		// The caret set at 3 stays put: moving it to 7 here, or selecting 1 to 5 below, still
		// leaves the start and the end at 3.
		Selection.setSelection(fixed.getText(), 7);
		assertEquals(3, fixed.getSelectionStart());
		Selection.setSelection(fixed.getText(), 1, 5);
		assertEquals(3, fixed.getSelectionEnd());
		fixed.getText().delete(1, fixed.length()); // now shorter than the kept caret
		// Once the text is only one character long, the kept caret of 3 is clamped to 1.
		assertEquals(1, fixed.getSelectionStart());

		// The seek bar (max 500) is drawn into a 200x60 bitmap, and the shadow canvas's text
		// record of the draw must name app_logo.
		SignalSeekBar bar = new SignalSeekBar(act, Robolectric.buildAttributeSet().addAttribute(android.R.attr.max, "500").build());
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888));
		bar.draw(canvas);
		assertTrue(shadowOf(canvas).getDescription(), shadowOf(canvas).getDescription().contains("app_logo"));
	}
}
