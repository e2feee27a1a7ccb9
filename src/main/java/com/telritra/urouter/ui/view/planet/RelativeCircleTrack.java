/*
 * Circular track around another planet: each step re-reads that planet's current center, so the
 * orbit follows the planet as it moves.
 */
package com.telritra.urouter.ui.view.planet;

import android.graphics.PointF;

public class RelativeCircleTrack extends CircleTrack {

	protected Planet mRePlanet;
	
	public RelativeCircleTrack(Planet planet, float radius, float degree, 
			float interval) {
		super(radius, planet.getCenterPt(), degree, interval);
		mRePlanet = planet;
	}

	@Override
	public PointF getPosition() {
		mCenterPt =  mRePlanet.getCenterPt();
		return super.getPosition();
	}
	
}
