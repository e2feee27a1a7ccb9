package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Stand-in for achartengine's XY series renderer: how a line chart draws one series (line width, fill
 * below the line) and its points (style, filled or outlined, outline width). No point style means no
 * points.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private boolean mFillPoints;
	private boolean mFillBelowLine;
	private float mLineWidth = 1;
	private float mPointStrokeWidth = 1;
	private PointStyle mPointStyle;

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}

	public void setFillBelowLine(boolean fill) {
		mFillBelowLine = fill;
	}

	public boolean isFillBelowLine() {
		return mFillBelowLine;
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
