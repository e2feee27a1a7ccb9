/*
 * Draws a scatter series in which, once a TopPointDrawer is set, the point with the smallest
 * canvas y is drawn separately by that drawer. On the canvas, smaller y means nearer the top. The
 * remaining points are thinned to the positions held in list before the base class draws them.
 * Without a drawer, the series is drawn unchanged.
 */
package com.telritra.urouter.ui.ext;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.ScatterChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 最小值点特殊绘制
 * 
 */
public class ColorfulScatterChart extends ScatterChart {
	private static final long serialVersionUID = 7663440200994727866L;
	private TopPointDrawer mTopPtDrawer;
	/**
	 * Filled in the constructor with 0, 3, 6 … 21, eight positions counted within the points array
	 * passed to drawSeries.
	 */
	List<Integer> list = new ArrayList<Integer>();
	public ColorfulScatterChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
		list.clear();
		for (int i = 0; i <= 23; i++) {
			if (i % 3 == 0) {
				list.add(i);
			}
		}

	}

	public void setTopPtDrawer(TopPointDrawer tpDrawer) {
		mTopPtDrawer = tpDrawer;
	}

	/**
	 * Points are x,y pairs, so only odd indices are scanned. Strict < keeps the first of any tied
	 * points. Returns null for null or empty input.
	 */
	private float[] getTopPoint(float[] points) {
		float[] result = null;
		if (points != null && points.length != 0) {
			result = new float[] { Float.MAX_VALUE, Float.MAX_VALUE };
			for (int i = 1; i < points.length; i += 2) {
				if (points[i] < result[1]) {
					result[0] = points[i - 1];
					result[1] = points[i];
				}
			}
		}
		return result;
	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int startIndex) {
		float[] newPts = null;
		ArrayList<Float> newPointsList = new ArrayList<Float>();
		float[] topPt = null;
		if (mTopPtDrawer != null) { // 检查 是否实现点自定义绘制接口
			topPt = getTopPoint(points);
			if (topPt != null) {
				for (int i = 0, position = 0; i < points.length; i += 2, position++) {

					// Points are excluded by x alone, so any other point sharing the top point's x
					// is dropped as well.
					if (points[i] != topPt[0]) {
						if (list.contains(position)) {
							newPointsList.add(points[i]);
							newPointsList.add(points[i + 1]);
						}

                    }
                }

            }
            newPts = new float[newPointsList.size()];
            for (int i = 0; i < newPts.length; i++) {
                newPts[i] = newPointsList.get(i);
            }

        }
        super.drawSeries(canvas, paint, topPt == null ? points : newPts, seriesRenderer, yAxisValue, seriesIndex, startIndex);
        if (topPt != null) {
            mTopPtDrawer.drawTopPoint(canvas, topPt[0], topPt[1]);
        }
    }

	public interface TopPointDrawer {
		void drawTopPoint(Canvas canvas, float x, float y);
	}
}
