/*
 * Builds an AChartEngine line chart of received traffic from a list of URouterStatisticDetail
 * entries that the caller keeps and may change. The constructor creates one XYSeries, a renderer
 * with a fixed Y range and X text labels, and a LabelBgLineChart wrapped in a GraphicalView. The
 * series stays empty until invalidate runs. invalidate rescales the points so the peak sits at Y
 * 1000, rewrites the Y labels with a KB, MB or GB unit, and posts a redraw.
 */
package com.telritra.urouter.ui.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.URouterStatisticDetail;
import com.mivivik.util.ImageUtil;

import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 家庭网络数据流量图适配，主要负责数据集合的生成和图标属性设置
 *
 */
public class URouterStatisticViewAdapter {
	private View mChartView;
	private Context mContext;
	private float mDensity;
	/**
	 * The Y axis spans MIN_Y to MAX_Y while data is scaled to 0..1000, leaving room below and
	 * above the curve.
	 */
	private static final int MAX_Y = 1200;
	private static final int MIN_Y = -200;
	private static final int SUM_SECOND = 60;

	/**
	 * X runs from 0 to 27; data points start at X 4.
	 */
	static final int X_MAX_COUNT = 3 * 9;
	private XYMultipleSeriesRenderer mRenderer;
	private XYMultipleSeriesDataset mDataset;
	private float mMaxFlowByMB;
	private int frequency = 5; 
	/**
	 * Derived from frequency as 60 / 5 + 1 = 13 samples; setFrequency keeps it in step.
	 */
	private int maxDataCount = SUM_SECOND / frequency + 1;
	/**
	 * Computed once, when the class loads.
	 */
	private static int pointRadius = ImageUtil.dp2px(3);

    private SeriesDataset mSpeedDataset;

	public URouterStatisticViewAdapter(Context context, List<URouterStatisticDetail> list) {
		mContext = context;
		mDensity = mContext.getResources().getDisplayMetrics().density;
		mSpeedDataset = new SeriesDataset(list);

		mDataset = new XYMultipleSeriesDataset();
		// 给mDataset加SeriesData数据
		mDataset.addSeries(mSpeedDataset.mSeries);// 下载

		builderTimeRenderer();
		LabelBgLineChart chart = new LabelBgLineChart(mDataset, mRenderer, 0);
		setChartParams(chart);
		mChartView = new GraphicalView(mContext, chart);

	}

	private void setChartParams(LabelBgLineChart chart) {
		// 坐标轴label高亮
		Paint labelBgPaint = new Paint();
		labelBgPaint.setStyle(Paint.Style.FILL);
		labelBgPaint.setColor(Color.parseColor("#8030628c"));
		chart.setYLabelBgPaint(labelBgPaint);

		// 最高点光晕效果
		final Paint tpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The gradient spans -pointRadius..pointRadius around the origin, which is why
		// drawTopPoint translates the canvas to the point before drawing.
		tpPaint.setShader(new LinearGradient(-pointRadius, -pointRadius, pointRadius, pointRadius, mContext
				.getResources().getColor(R.color.planet_yellow_start), mContext.getResources().getColor(
				R.color.planet_yellow_end), Shader.TileMode.CLAMP));

		chart.getPointsChart().setTopPtDrawer(
				new ColorfulScatterChart.TopPointDrawer() {
					@Override
					public void drawTopPoint(Canvas canvas, float x, float y) {
						canvas.translate(x, y);
						canvas.drawCircle(0, 0, pointRadius, tpPaint);
						// Draws the solid dot, then a halo twice as wide at alpha 100, then
						// restores full alpha and the canvas offset so later drawing is
						// unaffected.
						tpPaint.setAlpha(100);
						canvas.drawCircle(0, 0, pointRadius * 2, tpPaint);
						tpPaint.setAlpha(255);
						canvas.translate(-x, -y);
					}
				});
	}

	public void addSeriesRenderer(XYMultipleSeriesRenderer renderer) {
		// Existing renderers are cleared first, so the single series has exactly one renderer.
		renderer.removeAllRenderers();
		XYSeriesRenderer render = new XYSeriesRenderer();
		render.setColor(mContext.getResources().getColor(R.color.white));

		render.setPointStyle(PointStyle.CIRCLE);
		render.setPointStrokeWidth(pointRadius);
		render.setFillPoints(false);
		render.setFillBelowLine(false);

		// The line is 2 dp wide, converted to pixels by the screen density.
		render.setLineWidth(2 * mDensity);

		renderer.addSeriesRenderer(render);
	}

	/**
	 * 配置图表渲染参数
	 */
	private void builderTimeRenderer() {
		mRenderer = new XYMultipleSeriesRenderer();
		addSeriesRenderer(mRenderer);
		// 禁用拖拽
		mRenderer.setPanEnabled(false);
		// 禁用缩放
		mRenderer.setZoomEnabled(false, false);
		// 不显示标签说明
		mRenderer.setShowLegend(false);
		// 设置边距颜色为透明
		mRenderer.setMarginsColor(Color.argb(0, 0, 0, 0));
		// 设置图标中边框
		mRenderer.setMargins(new int[4]);

		// 设置坐标系颜色和文本
		setAxis(mRenderer);
		mRenderer.setGridColor(mContext.getResources().getColor(R.color.splitter_white));
		mRenderer.setShowGridX(true);// 显示X轴网格
	}

	public int getFrequency() {
		return frequency;
	}

	public int getMaxDataCount() {
		return maxDataCount;
	}

	public View getChartView() {
		return mChartView;
	}

	/**
	 * Does nothing until the chart view exists. Otherwise it recomputes the series, then the Y
	 * labels from the new maximum, and posts a redraw, which may be requested off the UI thread.
	 */
	public void invalidate() {
		if (mChartView != null) {
			mSpeedDataset.invalidate();
			updateYLabel();

			mChartView.postInvalidate();
		}
	}

	/**
	 * 配置坐标系参数
	 * 
	 * @param renderer
	 */
	private void setAxis(XYMultipleSeriesRenderer renderer) {
		// 不显示坐标，设置背景label
		renderer.setShowAxes(false);
		renderer.setLabelsTextSize(ImageUtil.dp2px(9));
		renderer.setLabelsColor(Color.WHITE);
		// 设置X，Y起始坐标
		renderer.setYAxisMin(MIN_Y);
		renderer.setYAxisMax(MAX_Y);
		// 禁用自适应
		renderer.setShowLableScale(false);
		// 设置Y轴标签距左边坐标系的距离
		renderer.setYLabelsMargin(mDensity * 10);
		updateYLabel();
		// 设置Y轴label左边对齐
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		// 设置Y轴标签个数
		renderer.setYLabels(8);

		// 设置X轴显示坐标范围
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(X_MAX_COUNT);
		// Zero numeric X labels are drawn, so only the text labels added below appear.
		renderer.setXLabels(0);

		// 设置X标签
		for (int i = 0; i <= 23; i++) {
			if (i % 3 == 0) {
				// Labels 0, 3, ..., 21 are placed at X 4, 7, ..., 25, lining up with data points
				// that also start at X 4.
				renderer.addXTextLabel(i + 4, i + "");
			}
		}
	}

	private void updateYLabel() {
		// mMaxFlowByMB is read as megabytes: 0.5 becomes 512 KB, so labels step by 102.4 and run
		// from 0.0KB to 512.0KB.
		float max = mMaxFlowByMB;
		String unit = "";
		if (max < 1) {
			max *= 1024;
			unit = "KB";
		} else if (max < 1024) {
			unit = "MB";
		} else {
			max /= 1024;
			unit = "GB";
		}

		// 添加两个固定坐标，让第一条线和第5条线能够留出距离
		mRenderer.addYTextLabel(MIN_Y, "");
		mRenderer.addYTextLabel(MAX_Y, "");

		float div = max / 5;
		// Six labels at Y 0, 200, ..., 1000; the top one equals the maximum, which matches the
		// scaling that puts the largest sample at 1000.
		for (int i = 0; i <= 5; i++) {
			mRenderer.addYTextLabel(i * 200,
					String.format("%.1f", i * div) + unit);
		}
	}

	/**
	 * Keeps the caller's list as given and rebuilds the plotted points from it on each invalidate.
	 */
	class SeriesDataset {
		float scale = 1;
		XYSeries mSeries;
		List<URouterStatisticDetail> mData;

		public SeriesDataset(List<URouterStatisticDetail> list) {
			this.mData = list;
			mSeries = new XYSeries("uRouterHomeStatistic");// 下载
		}

		public void invalidate() {
			// The maximum is written to the outer adapter's mMaxFlowByMB, so updateYLabel can use
			// it afterwards.
			mMaxFlowByMB = 0;
			for (URouterStatisticDetail tmp : mData) {
				if (tmp.getRxBytes() > mMaxFlowByMB)
					mMaxFlowByMB = tmp.getRxBytes();
			}
			// 调整比例
			scale = mMaxFlowByMB / 1000;
			mSeries.clear();
			URouterStatisticDetail tmp;
			for (int i = 0; i < mData.size(); i++) {
				tmp = mData.get(i);
				mSeries.add(i + 4, scale == 0 ? tmp.getRxBytes()
						: tmp.getRxBytes() / scale);
			}
		}

	}

	/**
	 * Recomputes maxDataCount, so 10 gives 60 / 10 + 1 = 7; zero throws ArithmeticException from
	 * the integer division.
	 */
	public void setFrequency(int frequency) {
		this.frequency = frequency;
		maxDataCount = SUM_SECOND / frequency + 1;
	}
}
