/*
 * Path that sweeps x back and forth between two bounds while y follows a sine of x.
 */
package com.telritra.urouter.ui.view.planet;

import android.graphics.Canvas;
import android.graphics.PointF;

public class SinTrack extends Track{
	
	private float mYRange, mStartX, mEndX, mCurX, mStartY;
	private boolean inverse = false;
	
	public SinTrack(float startX, float endX, float startY,
			float YRange, float interval) {
		mStartX = startX;
		mEndX = endX;
		mCurX = mStartX;
		mStartY = startY;
		mYRange = YRange;
		mInterval = interval;
	}
	
	public SinTrack(float startX, float endX, float startY,
			float YRange){
		// Defaults the step to 1/500 of the span; for example, 0 to 500 gives a step of 1.
		this(startX, endX, startY, YRange, (endX - startX) / 500);
	}

	@Override
	public void changeInterval(float times) {

	}

	@Override
	public PointF getPosition() {
		PointF pos = new PointF();
		pos.x = mCurX + mTranslateX;
		// The phase uses the absolute x, so with start 0 and end 500, x=125 gives sin(π/2)=1 and y
		// = startY + YRange.
		pos.y = (float) (mStartY 
				+ mYRange * Math.sin(Math.PI * 2 * mCurX / (mEndX - mStartX))
				+ mTranslateY);
		
		mCurX = inverse ? mCurX - mInterval : mCurX + mInterval;
		// The turn comes after the step, so a returned x can overshoot a bound by less than one
		// interval.
		if( mCurX <= mStartX || mCurX >= mEndX){
			inverse = !inverse;
		}
		
		return pos;
	}

	@Override
	public void draw(Canvas canvas) {

	}

}
