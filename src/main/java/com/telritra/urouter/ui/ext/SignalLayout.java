/*
 * Waits until the layout has a non-zero size, writes that size into the SignalCondition given by
 * setSignalCondition, and then asks it to lay out the room images for the signal bar's current
 * progress. setSignalCondition must be called before the first size change, or that pass is
 * skipped. Every later size change repeats the work with the new size.
 */
package com.telritra.urouter.ui.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.telritra.urouter.ui.act.SignalCondition;
import com.mivivik.util.LogUtil;

/**
 * Root of the signal screen. Once it has a size it hands that size to SignalCondition and lets
 * it lay out the room images (showRoom, which then runs showDynamicRoom for the current bar).
 */
public class SignalLayout extends LinearLayout {

	private static final String TAG = "SignalLayout";
	private SignalCondition mSignalCondition;

	public SignalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSignalCondition(SignalCondition sc) {
		mSignalCondition = sc;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		LogUtil.trace(TAG, "<func: onSizeChanged> " + w + "x" + h);
		// Zero sizes occur while the view is unmeasured or collapsed, so nothing is stored or laid
		// out for them.
		if (mSignalCondition == null || w == 0 || h == 0) {
			return;
		}
		mSignalCondition.whole_width = w;
		mSignalCondition.whole_height = h;
		// Posted, because showRoom sets layout params and must not run inside this layout pass.
		post(new Runnable() {
			@Override
			public void run() {
				// The runnable runs on a later pass of the message loop, so both references are
				// checked again at that point rather than when it was posted.
				if (mSignalCondition != null && mSignalCondition.signalBar != null) {
					mSignalCondition.showRoom(mSignalCondition.signalBar.getProgress());
				}
			}
		});
	}
}
