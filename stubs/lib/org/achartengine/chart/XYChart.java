package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Stand-in for achartengine's XY chart, as the app's patched build has it (drawSeries takes float[]).
 * draw() lays the chart out inside the margins over the renderer's axis ranges and paints, in order:
 * the margins, grid lines at the Y labels, the Y text labels (drawYLabels), the X text labels, each
 * series (drawSeries, with the points as interleaved screen x, y) and then its points through
 * getPointsChart().
 */
public abstract class XYChart extends AbstractChart {
	protected XYMultipleSeriesDataset mDataset;
	protected XYMultipleSeriesRenderer mRenderer;

	public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	public abstract void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer seriesRenderer,
			float yAxisValue, int seriesIndex, int startIndex);

	/** The chart that draws the points over the series; none here. */
	public ScatterChart getPointsChart() {
		return null;
	}

	/**
	 * Only these layers are drawn here; achartengine's XYChart also draws the axes, numeric scale
	 * labels, legend and chart title when the renderer asks for them.
	 */
	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		int[] m = mRenderer.getMargins();
		int left = x + m[1], top = y + m[0], right = x + width - m[3], bottom = y + height - m[2];
		List<XYSeries> seriesList = mDataset.getSeries();
		// The range is used exactly as set, never widened to the series' data, as achartengine
		// does for an axis bound that was not set.
		double[] r = mRenderer.getRange();
		double xPerUnit = (right - left) / (r[1] - r[0]);
		double yPerUnit = (bottom - top) / (r[3] - r[2]);
		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mRenderer.getMarginsColor());
		canvas.drawRect(x, y, x + width, top, paint);
		canvas.drawRect(x, bottom, x + width, y + height, paint);
		canvas.drawRect(x, top, left, bottom, paint);
		canvas.drawRect(right, top, x + width, bottom, paint);

		Map<Float, String> yLabels = new LinkedHashMap<Float, String>();
		for (Map.Entry<Double, String> e : mRenderer.getYTextLabels().entrySet()) {
			float sy = (float) (bottom - (e.getKey() - r[2]) * yPerUnit);
			if (sy >= top - 0.5f && sy <= bottom + 0.5f) {
				yLabels.put(sy, e.getValue());
			}
		}
		if (mRenderer.isShowGridX()) {
			paint.setColor(mRenderer.getGridColor());
			paint.setStrokeWidth(1);
			for (float sy : yLabels.keySet()) {
				canvas.drawLine(left, sy, right, sy, paint);
			}
		}
		paint.setColor(mRenderer.getLabelsColor());
		paint.setTextSize(mRenderer.getLabelsTextSize());
		drawYLabels(canvas, paint, yLabels, left, top, right, bottom);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mRenderer.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		float ly = Math.min(bottom + paint.getTextSize() * 4 / 3, y + height - paint.descent());
		for (Map.Entry<Double, String> e : mRenderer.getXTextLabels().entrySet()) {
			canvas.drawText(e.getValue(), (float) (left + (e.getKey() - r[0]) * xPerUnit), ly, paint);
		}

		float yAxisValue = (float) Math.max(top, Math.min(bottom, bottom + r[2] * yPerUnit));
		for (int i = 0; i < seriesList.size() && i < mRenderer.getSeriesRendererCount(); i++) {
			List<double[]> values = seriesList.get(i).getValues();
			if (values.isEmpty()) {
				continue;
			}
			float[] points = new float[values.size() * 2];
			for (int k = 0; k < values.size(); k++) {
				points[2 * k] = (float) (left + (values.get(k)[0] - r[0]) * xPerUnit);
				points[2 * k + 1] = (float) (bottom - (values.get(k)[1] - r[2]) * yPerUnit);
			}
			XYSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(i);
			drawSeries(canvas, paint, points, seriesRenderer, yAxisValue, i, 0);
			ScatterChart pointsChart = getPointsChart();
			if (pointsChart != null && seriesRenderer.getPointStyle() != null) {
				pointsChart.drawSeries(canvas, paint, points, seriesRenderer, yAxisValue, i, 0);
			}
		}
	}

	/**
	 * Draws the Y labels (screen y to text) with the renderer's alignment: aligned left they start
	 * the Y labels margin inside the left edge, otherwise they end that far outside it.
	 */
	protected void drawYLabels(Canvas canvas, Paint paint, Map<Float, String> labels, int left, int top, int right, int bottom) {
		Paint.Align align = mRenderer.getYLabelsAlign();
		float lx = align == Paint.Align.LEFT ? left + mRenderer.getYLabelsMargin() : left - mRenderer.getYLabelsMargin();
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(align);
		for (Map.Entry<Float, String> e : labels.entrySet()) {
			canvas.drawText(e.getValue(), lx, e.getKey() + paint.getTextSize() / 3, paint);
		}
	}
}
