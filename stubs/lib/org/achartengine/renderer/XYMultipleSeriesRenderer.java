package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for achartengine's chart renderer as the app's patched build has it (the members the app
 * calls, plus the getters XYChart reads): axis ranges (the app sets all four), text labels at values,
 * margins, colours, grid lines at the Y labels, and the Y labels' alignment and distance from the
 * chart's left edge (setYLabelsMargin). The app turns numeric scale labels and axes off, so those
 * settings are not kept.
 */
public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
	private final TreeMap<Double, String> mXTextLabels = new TreeMap<Double, String>();
	private final TreeMap<Double, String> mYTextLabels = new TreeMap<Double, String>();
	/**
	 * Each bound is 0 until it is set, and nothing here derives it from the data; achartengine's
	 * renderer marks an unset bound so its chart takes it from the series' minimum or maximum.
	 */
	private double mXMin, mXMax, mYMin, mYMax;
	private int mGridColor = Color.argb(75, 200, 200, 200);
	private int mLabelsColor = Color.LTGRAY;
	private float mLabelsTextSize = 10;
	private int[] mMargins = { 20, 30, 10, 20 };
	private int mMarginsColor = Color.TRANSPARENT;
	private boolean mShowGridX;
	private Paint.Align mYLabelsAlign = Paint.Align.RIGHT;
	private float mYLabelsMargin = 5;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public void removeAllRenderers() {
		mRenderers.clear();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	/** A label at a value replaces the one already there. */
	public synchronized void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public synchronized void addYTextLabel(double y, String text) {
		mYTextLabels.put(y, text);
	}

	public synchronized TreeMap<Double, String> getXTextLabels() {
		return new TreeMap<Double, String>(mXTextLabels);
	}

	public synchronized TreeMap<Double, String> getYTextLabels() {
		return new TreeMap<Double, String>(mYTextLabels);
	}

	public void setXAxisMin(double min) {
		mXMin = min;
	}

	public void setXAxisMax(double max) {
		mXMax = max;
	}

	public void setYAxisMin(double min) {
		mYMin = min;
	}

	public void setYAxisMax(double max) {
		mYMax = max;
	}

	/** {xMin, xMax, yMin, yMax}. */
	public double[] getRange() {
		return new double[] { mXMin, mXMax, mYMin, mYMax };
	}

	/** The number of numeric labels; the stand-in draws no numeric scale, so there is nothing to keep. */
	public void setXLabels(int count) {
	}

	/** The number of numeric labels; the stand-in draws no numeric scale, so there is nothing to keep. */
	public void setYLabels(int count) {
	}

	/** The stand-in draws only the text labels (the app turns the numeric scale off), so there is nothing to switch. */
	public void setShowLableScale(boolean show) {
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	/** {top, left, bottom, right} in pixels. */
	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public int[] getMargins() {
		return mMargins;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	/** GraphicalView here does no touch panning, so there is nothing to switch. */
	public void setPanEnabled(boolean enabled) {
	}

	/** GraphicalView here does no touch zooming, so there is nothing to switch. */
	public void setZoomEnabled(boolean xEnabled, boolean yEnabled) {
	}

	/** The stand-in draws no legend, so there is nothing to hide. */
	public void setShowLegend(boolean show) {
	}

	/** The stand-in draws no axes (the app turns them off), so there is nothing to switch. */
	public void setShowAxes(boolean show) {
	}

	/** Horizontal grid lines at the Y labels. */
	public void setShowGridX(boolean show) {
		mShowGridX = show;
	}

	public boolean isShowGridX() {
		return mShowGridX;
	}

	public void setYLabelsAlign(Paint.Align align) {
		mYLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return mYLabelsAlign;
	}

	/** Distance of the Y labels from the chart's left edge: inside it when aligned left, outside otherwise. */
	public void setYLabelsMargin(float margin) {
		mYLabelsMargin = margin;
	}

	public float getYLabelsMargin() {
		return mYLabelsMargin;
	}
}
