package org.achartengine.renderer;

import android.graphics.Color;

/** Stand-in for achartengine's series renderer base: the series colour. */
public class SimpleSeriesRenderer {
	private int mColor = Color.BLUE;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}
}
