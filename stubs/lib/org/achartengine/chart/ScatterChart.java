package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Stand-in for achartengine's scatter chart: each point a circle in the series colour, filled or
 * outlined with the renderer's point stroke width.
 */
public class ScatterChart extends XYChart {
	/** achartengine's default point size (radius). */
	private static final float POINT_SIZE = 3;

	public ScatterChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer seriesRenderer,
			float yAxisValue, int seriesIndex, int startIndex) {
		XYSeriesRenderer renderer = (XYSeriesRenderer) seriesRenderer;
		paint.setColor(renderer.getColor());
		paint.setStrokeWidth(renderer.getPointStrokeWidth());
		paint.setStyle(renderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
		for (int i = 0; i + 1 < points.length; i += 2) {
			// Always a circle of radius 3, whatever the point style, where achartengine draws each
			// style at the renderer's settable point size.
			canvas.drawCircle(points[i], points[i + 1], POINT_SIZE, paint);
		}
	}
}
