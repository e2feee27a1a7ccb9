/*
 * Drawable piece whose only shared state is an optional Paint. Subclasses assign mPaint and
 * implement draw, and fading goes through setAlpha and getAlpha on that paint.
 */
package com.telritra.urouter.ui.view.planet;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base of everything PlanetView draws. The alpha lives in the paint; objects that draw nothing
 * (tracks without a paint) report full opacity and ignore setAlpha.
 */
public abstract class DrawableObj {

	protected Paint mPaint;

	public abstract void draw(Canvas canvas);

	public void setAlpha(int alpha) {
		if (mPaint != null) {
			mPaint.setAlpha(alpha);
		}
	}

	public int getAlpha() {
		return mPaint != null ? mPaint.getAlpha() : 255;
	}
}
