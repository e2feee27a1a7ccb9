/*
 * Fills a fixed rectangle with a paint; both are kept as the caller's objects, not copies.
 */
package com.telritra.urouter.ui.view.planet;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class Mask extends DrawableObj {

	private RectF mRect = null;
	
	public Mask(RectF rect, Paint paint) {
		mRect = rect;
		mPaint = paint;
	}
	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(mRect, mPaint);
	}
	
}
