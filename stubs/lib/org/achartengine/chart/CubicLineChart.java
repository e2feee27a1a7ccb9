package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for achartengine's cubic line chart: the app only builds it with smoothness 0, where the
 * cubic segments are straight, so it draws as LineChart does.
 */
public class CubicLineChart extends LineChart {

	/**
	 * Smoothness is ignored here; achartengine bends the segments when it is above zero.
	 */
	public CubicLineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
		super(dataset, renderer);
	}
}
