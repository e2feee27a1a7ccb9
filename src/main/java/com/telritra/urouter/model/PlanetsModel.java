/*
 * Base for scene models that keep the host PlanetView and paint themselves onto a canvas.
 */
package com.telritra.urouter.model;

import android.graphics.Canvas;

import com.telritra.urouter.ui.view.planet.PlanetView;

public abstract class  PlanetsModel {

	protected PlanetView mView;

	public PlanetsModel(PlanetView view){
		mView = view;
	}
	
	public abstract void draw(Canvas canvas);

	
}
