/*
 * Extends achartengine's CubicLineChart. The constructor builds a ColorfulScatterChart over the
 * same dataset and renderer and returns it from getPointsChart for the points. drawYLabels paints
 * an optional background band before the stock labels are drawn.
 */
package com.telritra.urouter.ui.ext;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Map;

import org.achartengine.chart.CubicLineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 带Y轴标签背景的曲线图
 * 
 */
public class LabelBgLineChart extends CubicLineChart {
	/**
	 * Cubic line chart that paints a band behind its Y labels and draws its points through a
	 * ColorfulScatterChart, so a TopPointDrawer can mark the highest point.
	 */
	private ColorfulScatterChart mPointsChart;
	/**
	 * A null value means no band is drawn; it is set through setYLabelBgPaint.
	 */
	private Paint mYLabelBgPaint;

	public LabelBgLineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
		super(dataset, renderer, smoothness);
		// Shares the dataset and renderer objects, so series changes reach both charts.
		mPointsChart = new ColorfulScatterChart(dataset, renderer);
	}

	public void setYLabelBgPaint(Paint paint) {
		mYLabelBgPaint = paint;
	}

	@Override
	public ColorfulScatterChart getPointsChart() {
		return mPointsChart;
	}

	/**
	 * The band runs the full chart height and is as wide as the widest label plus the Y labels margin
	 * on both sides, on the side of the left edge where the labels sit.
	 */
	@Override
	protected void drawYLabels(Canvas canvas, Paint paint, Map<Float, String> labels, int left, int top, int right, int bottom) {
		if (mYLabelBgPaint != null) {
			float width = 0;
			for (String text : labels.values()) {
				// Labels are measured with the label paint itself; labels "5" and "100" give the
				// width of "100".
				width = Math.max(width, paint.measureText(text));
			}
			float band = width + 2 * mRenderer.getYLabelsMargin();
			// Example: band 40 and left 60 give 60..100 for left-aligned labels and 20..60
			// otherwise.
			float start = mRenderer.getYLabelsAlign() == Paint.Align.LEFT ? left : left - band;
			canvas.drawRect(start, top, start + band, bottom, mYLabelBgPaint);
		}
		// The band is drawn first so the labels end up on top of it.
		super.drawYLabels(canvas, paint, labels, left, top, right, bottom);
	}
}
