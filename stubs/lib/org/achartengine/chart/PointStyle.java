package org.achartengine.chart;

/** Stand-in for achartengine's point shapes: the app only uses circles. */
public enum PointStyle {
	/**
	 * achartengine also defines X, TRIANGLE, SQUARE, DIAMOND and POINT.
	 */
	CIRCLE
}
