package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Stand-in for achartengine's chart base: something GraphicalView can draw into a rectangle. */
public abstract class AbstractChart {
	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
