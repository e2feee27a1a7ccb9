/*
 * A square view that draws a ring of small dots, one per step of the duration, and lights up dots
 * as a once-per-second countdown advances. When the view gets a size, onSizeChanged reports the
 * remaining count to the listener and starts a Timer. Each Timer tick posts a message to mHandler,
 * which increments mCount, reports the new remaining value and redraws. The handler stops the
 * timer once mCount reaches mDuration. The duration is 60 unless a tag is present when initData
 * runs or setDuration is called.
 */
package com.telritra.urouter.ui.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.telritra.urouter.R;
import com.mivivik.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时View
 * 每秒钟画一个小球,不停的旋转
 */
public class CountdownView extends View {
	
	private static final int MSG_INVALIDATE = 0x10001;
	
	/** 圆球半径 */
	private float mBallRadius;
	/**
	 * Degrees-to-radians factor (π/180) that onDraw uses to turn each dot's angle into
	 * coordinates.
	 */
	private double mOneRadians;
	
	private int mDuration;
	/** 已经画过几个圆球 */
	private int mCount;
	
	private Paint mLightPaint;
	private Paint mDarkPaint;
	
	private Timer mTimer;
	private CountdownListener mListener;
	
	/**
	 * The Handler is bound to the looper of the thread that builds the view, so ticks sent from
	 * the Timer's background thread are handled there, where invalidate() is called.
	 */
	private Handler mHandler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.error("GXF", "handleMessage");
			switch (msg.what) {
			case MSG_INVALIDATE:
				mCount++;
				// For a duration of 60, ticks 1 to 59 report 58 down to 0 and redraw; tick 60 only
				// stops the timer.
				if (mCount >= mDuration) {
					stopCountdown();
				} else {
					if (mListener != null) {
						mListener.countdown(mDuration - mCount - 1);
					}
					invalidate();
				}
				break;

			default:
				break;
			}
		};
	};
	
	public CountdownView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initData();
	}
	
	public CountdownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData();
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}

	public CountdownView(Context context) {
		super(context);
		initData();
	}

	private void initData() {
		mLightPaint = new Paint();
		mLightPaint.setColor(getResources().getColor(R.color.tab_text_checked));
		mLightPaint.setStyle(Paint.Style.FILL);
		mLightPaint.setAntiAlias(true);
		
		mDarkPaint = new Paint();
		// Adds 0x30 to the top (alpha) byte of the gray colour int.
		mDarkPaint.setColor(getResources().getColor(R.color.plugin_gray) + 0x30000000);
		mDarkPaint.setStyle(Paint.Style.FILL);
		mDarkPaint.setAntiAlias(true);
		
		Object tag = getTag();
		if (tag != null) {
			// A tag that is not an integer string makes parseInt throw NumberFormatException.
			mDuration = Integer.parseInt(tag.toString());
		} else {
			mDuration = 60;
		}
		
		mBallRadius = 3;
		mOneRadians = Math.PI / 180;
	}
	
	/**
	 * Does not restart the timer or redraw; onDraw divides 360 by this value, so 0 makes it throw
	 * ArithmeticException.
	 */
	public void setDuration(int duration) {
		mDuration = duration;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 设置View为等宽等高
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Both sides are taken from the height spec, so the view is as wide as it is tall.
		int widthSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(resolveSize(widthSpecSize, heightMeasureSpec), resolveSize(widthSpecSize, heightMeasureSpec));
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.countdown(mDuration - mCount - 1);
		}
		// startCountdown only creates a Timer when none exists, so repeated size changes do not
		// stack timers.
		startCountdown();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getHeight();
		// Subtracting the dot radius keeps each dot fully inside the square.
		float radius = width /2 - mBallRadius;
		float startAngle = -90;
		// Integer division: a duration of 60 gives 6 degrees, and dots go from -90 (top) clockwise
		// through 270 inclusive, which gives 61 positions with the last one on top of the first.
		int averageAngle = 360 / mDuration;
		int count = 0;
		while (startAngle <= 270) {
			double radians = (startAngle * mOneRadians);
			float pointX = (float) (width / 2 + radius * Math.cos(radians));
			float pointY = (float) (width / 2 + radius * Math.sin(radians));
			// 画点
			if (count <= mCount) {
				canvas.drawCircle(pointX, pointY, mBallRadius, mLightPaint);
			} else {
				canvas.drawCircle(pointX, pointY, mBallRadius, mDarkPaint);
			}
			
			count++;
			startAngle += averageAngle;
		}
	}

	private void startCountdown() {
		if (mTimer == null) {
			mTimer = new Timer();
			// First tick after 1000 ms, then every 1000 ms.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					LogUtil.error("GXF", "startCountdown-run");
					mHandler.sendEmptyMessage(MSG_INVALIDATE);
				}
			}, 1000, 1000);
		}
	}
	
	public void stopCountdown() {
		LogUtil.error("GXF", "stopCountdown");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			// Clearing the reference lets a later startCountdown create a new Timer, because a
			// cancelled Timer cannot schedule tasks.
			mTimer = null;
		}
	}
	
	public void setCountdownListener(CountdownListener listener) {
		mListener = listener;
	}
	
	/**
	 * 设置剩余倒计时
	 */
	public void setCountdownSurplus(int surplus) {
		// Example: duration 60 and surplus 10 give mCount 51.
		mCount = mDuration - surplus + 1;
	}
	
	/**
	 * 获取已经计数的次数
	 */
	public int getCountdownSurplus() {
		return mCount;
	}
	
	/**
	 * 倒计时回调
	 */
	public interface CountdownListener {
		/**
		 * 返回剩余的时间
		 * @param surplusTime 秒
		 */
		public void countdown(int surplusTime);
	}
}
