/*
 * Builds an AChartEngine line chart of speed samples and hands it out as a View. The constructor
 * keeps the caller's list in a SeriesDataset, builds a renderer with a fixed Y range and custom
 * speed labels, styles a LabelBgLineChart, and wraps it in a GraphicalView. The list is held by
 * reference, and the chart series stays empty until invalidate() copies the list into it and posts
 * a redraw, so callers change the list and then call invalidate(). The X axis spans a 60-second
 * window divided by the sampling frequency.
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
import com.mivivik.util.ImageUtil;

import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SpeedChartViewAdapter {
    /**
     * 最大数值
     */
    private static final int MAX_Y = 1200;
    /**
     * 最小数值
     */
    private static final int MIN_Y = -200;
    /**
     * 总长度
     */
    private static final int SUM_SECOND = 60;
    /**
     * 原点半径
     */
    private static  int pointRadius = ImageUtil.dp2px(3);

    private Context mContext;
    private float mDensity;
    private SeriesDataset mSpeedDataset;
    private XYMultipleSeriesDataset mDataset;
    private XYMultipleSeriesRenderer mRenderer;
    private View mChartView;

    /**
     * Sampling step used to derive maxDataCount; with the default of 5 the window holds 60 / 5 + 1
     * = 13 points.
     */
    private int frequency = 5;
    private int maxDataCount = SUM_SECOND / frequency + 1;

    public SpeedChartViewAdapter(Context context, List<? extends Number> speedData) {

        this.mContext = context;
        this.mDensity = mContext.getResources().getDisplayMetrics().density;

        // Stores the list itself, not a copy; the series stays empty until invalidate() runs.
        mSpeedDataset = new SeriesDataset(speedData);

        mDataset = new XYMultipleSeriesDataset();
        mDataset.addSeries(mSpeedDataset.mSeries);

        mRenderer = builderTimeRenderer();

        LabelBgLineChart chart = new LabelBgLineChart(mDataset, mRenderer, 0);
        setChartParams(chart);

        mChartView = new GraphicalView(mContext, chart);
    }

    private void setChartParams(LabelBgLineChart chart) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#8030628c"));
        chart.setYLabelBgPaint(paint);

        final Paint tpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient spans the square from -pointRadius to pointRadius around the origin, which
        // is why drawTopPoint translates the canvas to each point before drawing.
        tpPaint.setShader(new LinearGradient(-pointRadius, -pointRadius, pointRadius, pointRadius, mContext
                .getResources().getColor(R.color.planet_yellow_start), mContext.getResources()
                .getColor(R.color.planet_yellow_end), Shader.TileMode.CLAMP));

        chart.getPointsChart().setTopPtDrawer(new ColorfulScatterChart.TopPointDrawer() {
            @Override
            public void drawTopPoint(Canvas canvas, float x, float y) {
                canvas.translate(x, y);
                canvas.drawCircle(0, 0, pointRadius, tpPaint);
                // A full-opacity dot is drawn first, then a halo of twice the radius at alpha 100
                // of 255; alpha is reset and the translation undone so the next point starts from
                // the same state.
                tpPaint.setAlpha(100);
                canvas.drawCircle(0, 0, pointRadius * 2, tpPaint);
                tpPaint.setAlpha(255);
                canvas.translate(-x, -y);
            }
        });
    }

    public void addSeriesRenderer(XYMultipleSeriesRenderer renderer) {
        // Clearing first leaves exactly one white series renderer, matching the single series in
        // the dataset, even if this is called again.
        renderer.removeAllRenderers();

        XYSeriesRenderer render = new XYSeriesRenderer();
        render.setColor(mContext.getResources().getColor(R.color.white));
        render.setPointStyle(PointStyle.CIRCLE);
        render.setPointStrokeWidth(pointRadius);
        render.setFillPoints(false);
        render.setFillBelowLine(false);
        render.setLineWidth(mDensity * 2f);

        renderer.addSeriesRenderer(render);
    }

    private XYMultipleSeriesRenderer builderTimeRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        addSeriesRenderer(renderer);

        // 禁止拖动和缩放
        renderer.setPanEnabled(false);
        renderer.setZoomEnabled(false, false);
        // 不显示标示
        renderer.setShowLegend(false);
        // 坐标整个背景
        renderer.setMarginsColor(Color.argb(0, 0, 0, 0));
        int top = 0;
        int left = 0;
        int bottom = 0;
        int right = 0;
        // All margins are zero and the margin color is transparent, so the plot fills the whole
        // view.
        renderer.setMargins(new int[] { top, left, bottom, right });
        setAxis(renderer);

        renderer.setGridColor(mContext.getResources().getColor(R.color.splitter_white));
        renderer.setShowGridX(true);
        return renderer;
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

    public void invalidate() {
        if (mChartView != null) {
            mSpeedDataset.invalidate();

            mChartView.postInvalidate();
        }
    }

    private void setAxis(XYMultipleSeriesRenderer renderer) {
        renderer.setShowAxes(false);
        // 坐标轴文字大小
        renderer.setLabelsTextSize(ImageUtil.dp2px(9));
        renderer.setLabelsColor(Color.WHITE);
        // 设置y轴最小值和最大值
        renderer.setYAxisMin(MIN_Y);
        renderer.setYAxisMax(MAX_Y);

        renderer.setShowLableScale(false);
        renderer.setYLabelsMargin(mDensity * 10);
        // 设置Y轴坐标文字内容
        renderer.addYTextLabel(MIN_Y, "");
        // Text labels appear only at the listed values; the empty labels at MIN_Y and MAX_Y leave
        // both ends of the range without text.
        renderer.addYTextLabel(0, "0KB");
        renderer.addYTextLabel(200, "200KB/S");
        renderer.addYTextLabel(400, "400KB/S");
        renderer.addYTextLabel(600, "600KB/S");
        renderer.addYTextLabel(800, "800KB/S");
        renderer.addYTextLabel(1000, "1M/S");
        renderer.addYTextLabel(MAX_Y, "");

        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setYLabels(8);
        renderer.setXAxisMin(0);
        // The X range uses maxDataCount as it stands when the renderer is built in the
        // constructor; setXLabels(0) shows no numeric X labels.
        renderer.setXAxisMax(maxDataCount);
        renderer.setXLabels(0);
    }

    /**
     * 设置频率
     * @param frequency
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
        // Integer division: frequency 10 gives 60 / 10 + 1 = 7 and frequency 7 gives 8 + 1 = 9; a
        // frequency of 0 throws ArithmeticException.
        maxDataCount = SUM_SECOND / frequency + 1;
    }

    class SeriesDataset {
        XYSeries mSeries;

        List<? extends Number> mData;

        public SeriesDataset(List<? extends Number> data) {
            mData = data;
            mSeries = new XYSeries("");
        }

        public void invalidate() {
            // 清空数据重新再加
            mSeries.clear();
            for (int i = 0; i < mData.size(); i++) {
                Number tmp = mData.get(i);
                // X positions start at 1, so 13 samples occupy x = 1 to 13 on an axis starting at
                // 0; clearing first keeps the series an exact mirror of the list's current
                // contents.
                mSeries.add(i + 1, tmp.doubleValue());
            }
        }

    }
}
