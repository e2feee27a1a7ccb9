/*
 * Runs the app's launch path under Robolectric. TestEnv.setUp prepares the servers and the phone
 * state, and the launch intent from the package manager names the first activity. TestEnv.next is
 * then polled to follow each activity the app starts. When no new start comes within 5 s, the last
 * activity is taken as the resting screen. printTexts dumps its visible texts, writePng renders it
 * to a PNG, and the test requires it to be LocalLoginAct.
 */
package com.telritra.urouter;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: the router and cloud stand-ins up, the phone on the router's Wi-Fi with no account stored, the launcher's
 * screen started with the manifest's Application as Android would; then the screens the app itself starts are followed
 * until it waits for the user. Prints that screen with its visible texts and writes it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

	@Test
	public void start() throws Exception {
		TestEnv.setUp(TestEnv.BSSID);
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("Router stand-in: http://" + TestEnv.ROUTER_IP + "/, cloud stand-in: http://" + TestEnv.cloud.getHost() + "/");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class is loaded by name from the intent's component, so the launcher activity is
		// whatever the manifest declares.
		Activity shown = TestEnv.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		System.out.println("Screen: " + shown.getClass().getSimpleName());
		// next returns null after 5 s without a new start; each non-null result has already been
		// started and set as TestEnv.current.
		while (TestEnv.next(5000) != null) {
			shown = TestEnv.current;
			System.out.println("Screen: " + shown.getClass().getSimpleName());
		}
		// Runs what is still queued on the main looper so the screen's last updates appear in the
		// dump and the image.
		TestEnv.idle();
		System.out.println("Shown: " + shown.getClass().getName());
		printTexts(shown.getWindow().getDecorView());
		File png = new File("target/start-screen.png");
		writePng(shown.getWindow().getDecorView(), png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
		assertEquals("com.telritra.urouter.ui.act.LocalLoginAct", shown.getClass().getName());
	}

	/** Texts, button labels and empty fields' hints that are on screen, in view order. */
	private static void printTexts(View v) {
		// A hidden view hides its whole subtree, so nothing below it is printed.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		} else if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.getText().length() > 0) {
				System.out.println("  " + v.getClass().getSimpleName() + ": " + t.getText());
			} else if (v instanceof EditText && t.getHint() != null) {
				System.out.println("  " + v.getClass().getSimpleName() + " (hint): " + t.getHint());
			}
		}
	}

	private static void writePng(View root, File file) throws Exception {
		DisplayMetrics dm = root.getResources().getDisplayMetrics();
		// Measured and laid out with EXACTLY specs at the full display size, 720×1280 px for
		// w360dp-h640dp at xhdpi (2×), so the bitmap matches the configured screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// Creates target/ when missing; the result of mkdirs is not checked, so a failure surfaces
		// from FileOutputStream.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
