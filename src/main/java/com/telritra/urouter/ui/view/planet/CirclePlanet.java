/*
 * Filled circle planet that either stays at a given point or follows a Track.
 */
package com.telritra.urouter.ui.view.planet;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class CirclePlanet extends Planet {

	protected float mRadius;
	
	public CirclePlanet(Paint paint, Track track, float radius) {
		super(paint, track);
		mRadius = radius;
	}

	public CirclePlanet(Paint paint, PointF cp, float radius) {
		super(paint, cp);
		mRadius = radius;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Each draw advances the track by one step, so the planet's speed depends on how often it
		// is drawn; without a track, move() leaves the center unchanged.
		move();
		canvas.translate(mCenterPt.x, mCenterPt.y);
		canvas.drawCircle(0, 0, mRadius, mPaint);
		canvas.translate(-mCenterPt.x, -mCenterPt.y);
	}

	public float getRadius() {
		return mRadius;
	}

	public void setRadius(float r) {
		mRadius = r;
	}
	
}
