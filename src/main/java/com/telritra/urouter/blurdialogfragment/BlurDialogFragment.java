/*
 * Overlays a blurred snapshot of the host activity for as long as the dialog is up. onAttach keeps
 * the host activity, and onStart drops the window dim when dimming is off. Each onResume rebuilds
 * the overlay: the decor view is drawn into a shrunken bitmap, blurred, optionally darkened, then
 * stretched back over the decor. onDismiss and onDetach remove it. mHostAct and mBlurView are the
 * state these callbacks share, and at most one overlay exists at a time.
 */
package com.telritra.urouter.blurdialogfragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivivik.util.LogUtil;

/**
 * DialogFragment that, while it is shown, covers the activity behind it with a blurred
 * (and optionally dimmed) copy of that activity: the decor view is drawn into a bitmap shrunk by
 * downScaleFactor, box-blurred with radius and laid over the decor view until dismiss.
 */
public class BlurDialogFragment extends DialogFragment {

	private static final String TAG = "BlurDialogFragment";
	/**
	 * ARGB color: black with alpha 0x66 out of 0xFF, drawn over the blurred bitmap when dimming is
	 * on.
	 */
	private static final int DIM_COLOR = 0x66000000;

	private final int mRadius;
	private final float mDownScaleFactor;
	private final boolean mDimming;
	private final boolean mDebug;
	private Activity mHostAct;
	/**
	 * The overlay currently added to the decor view, or null.
	 */
	private ImageView mBlurView;

	public BlurDialogFragment(int radius, float downScaleFactor, boolean dimming, boolean debug) {
		// The radius is at least 1 and the factor at least 1. Example: a factor of 0.5 becomes 1,
		// so the bitmap is never larger than the decor view.
		mRadius = Math.max(radius, 1);
		mDownScaleFactor = Math.max(downScaleFactor, 1f);
		mDimming = dimming;
		mDebug = debug;
		// Callers put their data into getArguments() straight after new.
		setArguments(new Bundle());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mHostAct = activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The blurred copy replaces the window dim unless dimming was asked for.
		if (getDialog() != null && getDialog().getWindow() != null && !mDimming) {
			getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		addBlurView();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		removeBlurView();
	}

	@Override
	public void onDetach() {
		removeBlurView();
		mHostAct = null;
		super.onDetach();
	}

	private void addBlurView() {
		// Removing first keeps repeated onResume calls from stacking overlays, and keeps an old
		// overlay out of the new snapshot.
		removeBlurView();
		if (mHostAct == null || !(mHostAct.getWindow().getDecorView() instanceof ViewGroup)) {
			return;
		}
		ViewGroup decor = (ViewGroup) mHostAct.getWindow().getDecorView();
		// Example: a 1080x1920 decor with factor 4 gives a 270x480 bitmap, the int cast
		// truncating. A decor not yet laid out has size 0 and gets no overlay.
		int w = (int) (decor.getWidth() / mDownScaleFactor), h = (int) (decor.getHeight() / mDownScaleFactor);
		if (w <= 0 || h <= 0) {
			return;
		}
		long start = System.currentTimeMillis();
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// The canvas is scaled down so the whole decor fits into the small bitmap.
		canvas.scale(1f / mDownScaleFactor, 1f / mDownScaleFactor);
		decor.draw(canvas);
		boxBlur(bmp, mRadius);
		if (mDimming) {
			// The dim is drawn into the bitmap after the blur, so it is not blurred.
			new Canvas(bmp).drawColor(DIM_COLOR);
		}
		mBlurView = new ImageView(mHostAct);
		// FIT_XY stretches the small bitmap back to the full decor size.
		mBlurView.setScaleType(ImageView.ScaleType.FIT_XY);
		mBlurView.setImageBitmap(bmp);
		// Added as the decor's last child, the overlay draws above the activity content.
		decor.addView(mBlurView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (mDebug) {
			LogUtil.debug(TAG, "<func: addBlurView> " + w + "x" + h + " r=" + mRadius + " in "
					+ (System.currentTimeMillis() - start) + " ms");
		}
	}

	private void removeBlurView() {
		// The parent check covers an overlay that has already left its window.
		if (mBlurView != null && mBlurView.getParent() != null) {
			((ViewGroup) mBlurView.getParent()).removeView(mBlurView);
		}
		mBlurView = null;
	}

	/** One horizontal and one vertical running-sum pass of a (2r+1) box over each channel. */
	private static void boxBlur(Bitmap bmp, int r) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		// Two buffers: the row pass reads src into tmp, and the column pass reads tmp back into
		// src for setPixels.
		int[] src = new int[w * h], tmp = new int[w * h];
		bmp.getPixels(src, 0, w, 0, 0, w, h);
		// One pass serves both directions by swapping len with lines and step with lineStep.
		// Example with w 4: row l starts at l*4 with step 1, and column l starts at l with step 4.
		blurPass(src, tmp, w, h, r, 1, w);   // rows
		blurPass(tmp, src, h, w, r, w, 1);   // columns
		bmp.setPixels(src, 0, w, 0, 0, w, h);
	}

	/** Blurs 'lines' lines of 'len' pixels; step = distance between pixels, lineStep = between lines. */
	private static void blurPass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		// Window size: radius 4 gives a 9-pixel average.
		int div = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep, a = 0, rd = 0, g = 0, b = 0;
			// The window for output 0 is summed up front. Clamping repeats the edge pixel, so
			// pixel 0 counts r+1 times.
			for (int i = -r; i <= r; i++) {
				int p = in[base + clamp(i, len) * step];
				// Alpha uses >>> so the top bit is not sign-extended. Each channel sum stays at
				// most 255 times div.
				a += p >>> 24; rd += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				// Integer division truncates each channel average.
				out[base + i * step] = ((a / div) << 24) | ((rd / div) << 16) | ((g / div) << 8) | (b / div);
				// The window slides one pixel: the pixel at i+r+1 enters and the one at i-r
				// leaves, both clamped. Example with r 1 at i 0: the window 0,0,1 drops
				// clamp(-1)=0 and adds 2, giving 0,1,2 for i 1.
				int pin = in[base + clamp(i + r + 1, len) * step], pout = in[base + clamp(i - r, len) * step];
				a += (pin >>> 24) - (pout >>> 24);
				rd += ((pin >> 16) & 0xff) - ((pout >> 16) & 0xff);
				g += ((pin >> 8) & 0xff) - ((pout >> 8) & 0xff);
				b += (pin & 0xff) - (pout & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
