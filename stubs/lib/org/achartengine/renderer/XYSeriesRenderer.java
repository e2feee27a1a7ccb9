/*
 * Unlike achartengine, setFillBelowLine here stores nothing, and there is no isFillBelowLine to
 * read the flag back.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Stand-in for achartengine's XY series renderer: how a line chart draws one series (line width) and
 * its points (style, filled or outlined, outline width). No point style means no points.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private boolean mFillPoints;
	private float mLineWidth = 1;
	private float mPointStrokeWidth = 1;
	private PointStyle mPointStyle;

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}

	/** The stand-in fills nothing below the line (the app turns it off), so there is nothing to switch. */
	public void setFillBelowLine(boolean fill) {
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setPointStrokeWidth(float width) {
		mPointStrokeWidth = width;
	}

	public float getPointStrokeWidth() {
		return mPointStrokeWidth;
	}

	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	public PointStyle getPointStyle() {
		return mPointStyle;
	}
}
