/*
 * Base for drawable bodies placed either at a fixed point or by a Track that move() polls for each
 * new center.
 */
package com.telritra.urouter.ui.view.planet;

import android.graphics.Paint;
import android.graphics.PointF;

public abstract class Planet extends DrawableObj {
	
	protected PointF mCenterPt;
	protected Track mTrack;
	
	public Planet(Paint paint, Track track) {
		mPaint = new Paint(paint);
		mTrack = track;
		// Sets the first center at once, which consumes one track step.
		move();
		return;
	}
	
	public Planet(Paint paint, PointF cp) {
		mPaint = new Paint(paint);
		mCenterPt = cp;
		
		return;
	}
	
	public void speedChange(float times) {
		if(mTrack != null){
			mTrack.changeInterval(times);
		}
	}

	protected void move() {
		if (mTrack != null) {
			mCenterPt = mTrack.getPosition();
		}
	}
	
	public PointF getCenterPt() {
		return mCenterPt;
	}

	public Track getTrack() {
		return mTrack;
	}

}
