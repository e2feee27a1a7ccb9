/*
 * Base for paths: in CircleTrack, OvalTrack and SinTrack, getPosition returns the next point and
 * advances the path, so each call is one step. CircleTrack and SinTrack add the translation
 * offsets to every point; OvalTrack does not.
 */
package com.telritra.urouter.ui.view.planet;

import android.graphics.PointF;

public abstract class Track extends DrawableObj {
	protected float mInterval;
	protected float mTranslateX;
	protected float mTranslateY;
	
	public Track(){
		
	}
	
	public void setTranslateX (float translateX) {
		mTranslateX = translateX;
	}
	
	public void setTranslateY (float translateY) {
		mTranslateY = translateY;
	}

	public float getTranslateX() {
		return mTranslateX;
	}
	
	public float getTranslateY() {
		return mTranslateY;
	}

	public float getInterval() {
		return mInterval;
	}

	public void setInterval(float interval) {
		mInterval = interval;
	}

	public abstract void changeInterval(float times);
	
	public abstract PointF getPosition();
}
