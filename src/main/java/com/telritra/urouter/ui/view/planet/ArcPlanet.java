/*
 * Stationary arc-shaped planet: it has no track, so its center stays where it was given.
 */
package com.telritra.urouter.ui.view.planet;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class ArcPlanet extends Planet {

	private RectF mRect;
	private float mStartAngle;
	private float mSweepAngle;
	private boolean mUseCenter;
	
	public ArcPlanet(Paint paint, PointF centerPt, float radius, 
			float start, float sweep, boolean useCenter) {
		super(paint, centerPt);
		// The rect is centered on the origin because the arc is drawn after translating to the
		// center; angles are in degrees, as Canvas.drawArc takes them, and useCenter closes the
		// shape into a wedge.
		mRect = new RectF(-radius, -radius, radius, radius);
		mStartAngle = start;
		mSweepAngle = sweep;
		mUseCenter = useCenter;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.translate(mCenterPt.x, mCenterPt.y);
		canvas.drawArc(mRect, mStartAngle, mSweepAngle, mUseCenter, mPaint);
		canvas.translate(-mCenterPt.x, -mCenterPt.y);
	}

}
