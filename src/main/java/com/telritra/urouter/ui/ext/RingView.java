/*
 * Draws one stroked circle, 2 dp wide and white until setColor changes it, centred in the view and
 * inset so the whole stroke fits inside the shorter side.
 */
package com.telritra.urouter.ui.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One ring in a single colour, inscribed in the view. The screens scale and fade it with
 * animations to make a "wave".
 */
public class RingView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		mPaint.setColor(Color.WHITE);
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		// Redraws at once so the new colour shows without waiting for another layout or animation
		// frame.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A stroke straddles its path, so half of it is taken off the radius: a 100x80 px view at
		// density 2 has a 4 px stroke, giving radius 40 - 2 = 38.
		float half = mPaint.getStrokeWidth() / 2;
		float radius = Math.min(getWidth(), getHeight()) / 2f - half;
		// Nothing is drawn while the view is too small to hold the stroke, for example at 0x0
		// before layout.
		if (radius > 0) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
		}
	}
}
