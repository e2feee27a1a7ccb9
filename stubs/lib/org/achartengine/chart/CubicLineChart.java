package org.achartengine.chart;

import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for achartengine's cubic line chart: a line chart whose segments are cubic curves. Each
 * control point leans along the neighbours' direction by the smoothness; 0 gives straight segments.
 */
public class CubicLineChart extends LineChart {
	private final float mSmoothness;

	public CubicLineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
		super(dataset, renderer);
		mSmoothness = smoothness;
	}

	@Override
	protected Path buildPath(float[] p) {
		Path path = new Path();
		int n = p.length / 2;
		if (n > 0) {
			path.moveTo(p[0], p[1]);
		}
		float s = mSmoothness;
		for (int i = 0; i < n - 1; i++) {
			int prev = Math.max(i - 1, 0) * 2, cur = i * 2, next = cur + 2, after = Math.min(i + 2, n - 1) * 2;
			path.cubicTo(p[cur] + (p[next] - p[prev]) * s, p[cur + 1] + (p[next + 1] - p[prev + 1]) * s,
					p[next] - (p[after] - p[cur]) * s, p[next + 1] - (p[after + 1] - p[cur + 1]) * s, p[next], p[next + 1]);
		}
		return path;
	}
}
