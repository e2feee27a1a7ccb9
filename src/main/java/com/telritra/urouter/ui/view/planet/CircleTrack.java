/*
 * Circular path whose angle, in radians, advances by mInterval on every getPosition call.
 */
package com.telritra.urouter.ui.view.planet;

import android.graphics.Canvas;
import android.graphics.PointF;

public class CircleTrack extends Track {

	protected PointF mCenterPt;
	protected float mRadius;
	protected float mDegree;
	
	public CircleTrack(float radius, PointF centerPt, float degree, float interval){
		mRadius = radius;
		// Copied, so later changes to the caller's point do not move this track.
		mCenterPt = new PointF(centerPt.x, centerPt.y);
		mInterval = interval;
		mDegree = degree;
	}
	
	@Override
	public void changeInterval(float times) {
		// Zero is ignored because a zero interval could never be restored by any later factor.
		if (times != 0) {
			mInterval *= times;		
		}
	}

	@Override
	public PointF getPosition() {
		// Returns the point for the current angle, then advances: radius 10, center (0,0), degree
		// 0 and interval 0.1 give (10,0) plus the translation, and the angle becomes 0.1.
		PointF pos = new PointF();
		pos.x = (float) (mCenterPt.x + this.getRadius() * Math.cos(mDegree)) + mTranslateX;
		pos.y = (float) (mCenterPt.y + this.getRadius() * Math.sin(mDegree)) + mTranslateY;
		
		mDegree += mInterval;
		if (mDegree >= Math.PI * 2) {
			mDegree -= Math.PI * 2;
		}
		
		return pos;
	}
	
	@Override
	public void draw(Canvas canvas) {

	}

	public float getRadius() {
		return mRadius;
	}
	
	public void setRadius(float radius) {
		this.mRadius = radius;
	}
}
