package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Stand-in for achartengine's line chart: each series a line (buildPath) in its colour and line
 * width, optionally filled translucent down to the value 0; points by a ScatterChart.
 */
public class LineChart extends XYChart {
	private final ScatterChart mPointsChart;

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
		mPointsChart = new ScatterChart(dataset, renderer);
	}

	@Override
	public ScatterChart getPointsChart() {
		return mPointsChart;
	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer seriesRenderer,
			float yAxisValue, int seriesIndex, int startIndex) {
		XYSeriesRenderer renderer = (XYSeriesRenderer) seriesRenderer;
		Path path = buildPath(points);
		paint.setColor(renderer.getColor());
		if (renderer.isFillBelowLine() && points.length >= 4) {
			Path fill = new Path(path);
			fill.lineTo(points[points.length - 2], yAxisValue);
			fill.lineTo(points[0], yAxisValue);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(125);
			canvas.drawPath(fill, paint);
			paint.setAlpha(Color.alpha(renderer.getColor()));
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(renderer.getLineWidth());
		canvas.drawPath(path, paint);
	}

	/** Straight segments through the points. */
	protected Path buildPath(float[] points) {
		Path path = new Path();
		for (int i = 0; i + 1 < points.length; i += 2) {
			if (i == 0) {
				path.moveTo(points[0], points[1]);
			} else {
				path.lineTo(points[i], points[i + 1]);
			}
		}
		return path;
	}
}
