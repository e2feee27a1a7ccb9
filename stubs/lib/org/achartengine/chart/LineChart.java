package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Stand-in for achartengine's line chart: each series a line of straight segments in its colour and
 * line width. Points only through a subclass's getPointsChart().
 */
public class LineChart extends XYChart {

	/**
	 * getPointsChart() stays null here, so no points are drawn; achartengine's LineChart returns a
	 * ScatterChart for them.
	 */
	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer seriesRenderer,
			float yAxisValue, int seriesIndex, int startIndex) {
		XYSeriesRenderer renderer = (XYSeriesRenderer) seriesRenderer;
		Path path = new Path();
		for (int i = 0; i + 1 < points.length; i += 2) {
			if (i == 0) {
				path.moveTo(points[0], points[1]);
			} else {
				path.lineTo(points[i], points[i + 1]);
			}
		}
		paint.setColor(renderer.getColor());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(renderer.getLineWidth());
		canvas.drawPath(path, paint);
	}
}
