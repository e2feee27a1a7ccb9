/*
 * Elliptical path, optionally rotated about its center, that steps a polar angle and returns the
 * matching point on the ellipse; draw() outlines the same ellipse under the same rotation.
 */
package com.telritra.urouter.ui.view.planet;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class OvalTrack extends Track{
	
	private PointF mCenterPt;
	private float mXAxis;
	private float mYAxis;
	private float mRotateDegree;
	private float mDegree;
	private double mRotateCos;
	private double mRotateSin;
	
	public OvalTrack(PointF centerPt, float xAxis, float yAxis, float rotateDegree, float startDegree, float interval, Paint paint){
		mCenterPt = centerPt;
		mXAxis = xAxis;
		mYAxis = yAxis;
		// rotateDegree arrives in radians: cosine and sine use it directly, while Canvas.rotate in
		// draw() needs degrees.
		mRotateDegree = (float) (rotateDegree / Math.PI * 180);
		mDegree = startDegree;
		mInterval = interval;
		mPaint = new Paint(paint);
		mRotateCos = Math.cos(rotateDegree);
		mRotateSin = Math.sin(rotateDegree);
	}
	
	@Override
	public void changeInterval(float times) {

	}

	@Override
	public PointF getPosition() {
		PointF pos = new PointF();
		float m = mXAxis / 2;
		float n = mYAxis / 2;
		double t = Math.tan(mDegree);
		// m and n are the semi-axes, and this is the x of the ellipse point at polar angle
		// mDegree; for example, m=100, n=50 and angle 0 give x=100 and y=0.
		double x = m * n / Math.sqrt(n*n  + m*m* t * t);
		if (mDegree < Math.PI * 3/2 && mDegree > Math.PI / 2) {
			x = -x;
		}
		double y = Math.abs(x * t);
		if (!(mDegree > Math.PI)) {
			y = -y;
		}
		pos.x = (float) (mRotateCos * x - mRotateSin * y + mCenterPt.x);
		pos.y = (float) (mRotateSin * x + mRotateCos * y + mCenterPt.y);
		// The angular step shrinks where the point is far from the center, which evens out travel
		// speed: in the example above the step is interval/2 at angle 0, and near π/2 (distance
		// 50) it is about interval.
		mDegree += mInterval * m / 2 / Math.sqrt(x * x + y * y);
		if (mDegree > Math.PI * 2) {
			mDegree -= Math.PI * 2;
		}
		return pos;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.rotate(mRotateDegree,mCenterPt.x,mCenterPt.y);
		RectF oval = new RectF(mCenterPt.x-mXAxis/2, mCenterPt.y-mYAxis/2,
				mCenterPt.x+mXAxis/2, mCenterPt.y+mYAxis/2);
        canvas.drawOval(oval, mPaint);
        canvas.rotate(-mRotateDegree,mCenterPt.x,mCenterPt.y);
	}

	public PointF getCenterPt(){
		return mCenterPt;
	}
	
	public float getRotateDegree(){
		return (float) (mRotateDegree * Math.PI / 180);
	}
}
