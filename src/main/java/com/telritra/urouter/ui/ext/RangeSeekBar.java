/*
 * Holds both thumbs as normalized values 0..1 and converts them to T with toValue, and to T from
 * toNorm. normToX and xToNorm map them to pixels. A touch picks the nearer thumb, trackTouch moves
 * it with snapping and clamping, and notifyListener reports the values as T. The listener fires on
 * release, and also on each move when setNotifyWhileDragging(true) is set.
 */
package com.telritra.urouter.ui.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A bar with two thumbs that select a sub-range [min, max] of [absMin, absMax]. Values keep the
 * number type the bar was built with (for example Integer 0..96 quarter hours). The thumbs and
 * the line are drawn with paints, so no drawable is needed.
 */
public class RangeSeekBar<T extends Number> extends ImageView {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private static final int COLOR_IN_RANGE = 0xFF3FC1FF;
	private static final int COLOR_OUT_RANGE = 0xFFCCCCCC;

	private final T mAbsMin;
	/**
	 * Bounds cached as doubles; mAbsMin is kept only so toValue knows whether to return Integer.
	 */
	private final double mAbsMinD, mAbsMaxD;
	/**
	 * Kept so that 0 <= mNormMin <= mNormMax <= 1.
	 */
	private double mNormMin = 0d, mNormMax = 1d;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pixels: density 2 gives a thumb radius of 24 and a line height of 8.
	 */
	private final float mDensity, mThumbRadius, mLineHeight;
	private Boolean mPressedMin = null; // which thumb is dragged: TRUE min, FALSE max, null none
	/**
	 * When false, the listener hears only the final value on release.
	 */
	private boolean mNotifyWhileDragging = false;
	private boolean mColorExchange = false;
	private OnRangeSeekBarChangeListener<T> mListener;

	public RangeSeekBar(T absMin, T absMax, Context context) {
		super(context);
		mAbsMin = absMin;
		mAbsMinD = absMin.doubleValue();
		mAbsMaxD = absMax.doubleValue();
		mDensity = context.getResources().getDisplayMetrics().density;
		mThumbRadius = 12 * mDensity;
		mLineHeight = 4 * mDensity;
		setFocusable(true);
	}

	public void setNotifyWhileDragging(boolean flag) {
		mNotifyWhileDragging = flag;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		mListener = listener;
	}

	/** true swaps the in-range and out-of-range colours (used for the "closed" state). */
	public void setColorExchange(boolean exchange) {
		mColorExchange = exchange;
		invalidate();
	}

	private T getSelectedMinValue() {
		return toValue(mNormMin);
	}

	private T getSelectedMaxValue() {
		return toValue(mNormMax);
	}

	/** The min thumb never passes the max thumb. */
	public void setSelectedMinValue(T value) {
		// Example in 0..96 with max at 48 (0.5): setting the min to 60 (0.625) is capped at 0.5.
		mNormMin = Math.max(0d, Math.min(1d, Math.min(toNorm(value), mNormMax)));
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		mNormMax = Math.max(0d, Math.min(1d, Math.max(toNorm(value), mNormMin)));
		invalidate();
	}

	private double toNorm(T value) {
		// Equal bounds give 0, which avoids dividing by zero. Example: 24 in 0..96 gives 0.25.
		return mAbsMaxD == mAbsMinD ? 0d : (value.doubleValue() - mAbsMinD) / (mAbsMaxD - mAbsMinD);
	}

	@SuppressWarnings("unchecked")
	private T toValue(double norm) {
		double v = mAbsMinD + norm * (mAbsMaxD - mAbsMinD);
		Number n;
		// Integer bars get the nearest whole number: 23.5 rounds to 24. Any other type comes back
		// as a Double.
		if (mAbsMin instanceof Integer) n = Integer.valueOf((int) Math.round(v));
		else n = Double.valueOf(v);
		return (T) n;
	}

	private float normToX(double norm) {
		// Thumb centers stay one radius from each edge, so thumbs are never clipped. Example:
		// width 200 and radius 24 put norm 0.5 at 100.
		return (float) (mThumbRadius + norm * (getWidth() - 2 * mThumbRadius));
	}

	private double xToNorm(float x) {
		float w = getWidth() - 2 * mThumbRadius;
		// Inverse of normToX, clamped to 0..1; a view too narrow for its thumbs gives 0.
		return w <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - mThumbRadius) / w));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unspecified width falls back to 200 dp; height is two radii plus 8 dp unless given
		// exactly.
		int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				? MeasureSpec.getSize(widthMeasureSpec) : (int) (200 * mDensity);
		int height = (int) (2 * mThumbRadius + 8 * mDensity);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		float left = mThumbRadius, right = getWidth() - mThumbRadius;
		float minX = normToX(mNormMin), maxX = normToX(mNormMax);
		int inColor = mColorExchange ? COLOR_OUT_RANGE : COLOR_IN_RANGE;
		int outColor = mColorExchange ? COLOR_IN_RANGE : COLOR_OUT_RANGE;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(outColor);
		// The whole track is drawn in the out color, then the selected span is drawn over it.
		canvas.drawRect(left, cy - mLineHeight / 2, right, cy + mLineHeight / 2, mPaint);
		mPaint.setColor(inColor);
		canvas.drawRect(minX, cy - mLineHeight / 2, maxX, cy + mLineHeight / 2, mPaint);
		drawThumb(canvas, minX, cy, Boolean.TRUE.equals(mPressedMin), inColor);
		drawThumb(canvas, maxX, cy, Boolean.FALSE.equals(mPressedMin), inColor);
	}

	private void drawThumb(Canvas canvas, float x, float cy, boolean pressed, int ringColor) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(pressed ? 0xFFEEEEEE : 0xFFFFFFFF);
		// Radius less 1 dp keeps the 2 dp stroke, centered on the circle, inside mThumbRadius.
		canvas.drawCircle(x, cy, mThumbRadius - mDensity, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * mDensity);
		mPaint.setColor(ringColor);
		canvas.drawCircle(x, cy, mThumbRadius - mDensity, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		// getAction is not masked, so second-finger actions reach super.onTouchEvent.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is taken; when both sit on one spot, dragging right moves the max.
			float dMin = Math.abs(x - normToX(mNormMin)), dMax = Math.abs(x - normToX(mNormMax));
			// Touches farther than two radii from both thumbs are refused and stay with other
			// handlers.
			if (Math.min(dMin, dMax) > 2 * mThumbRadius) {
				return false;
			}
			// Example: both thumbs at 100 and a touch at 95 pick the min; a touch at 100 or more
			// picks the max.
			mPressedMin = (dMin < dMax || (dMin == dMax && x < normToX(mNormMin)));
			setPressed(true);
			if (getParent() != null) {
				// Stops a scrolling parent from taking the gesture mid-drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPressedMin != null) {
				trackTouch(x);
				if (mNotifyWhileDragging) {
					notifyListener();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPressedMin != null) {
				trackTouch(x);
				// The final position comes from the up or cancel event itself, and the listener is
				// told even when notifying while dragging is off.
				mPressedMin = null;
				setPressed(false);
				invalidate();
				notifyListener();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void trackTouch(float x) {
		// Values snap to the bar's number type (whole quarter hours for Integer).
		double norm = toNorm(toValue(xToNorm(x)));
		// Callers check mPressedMin for null first; unboxing a null here would throw.
		if (mPressedMin) {
			// The thumbs may meet but never cross.
			mNormMin = Math.min(norm, mNormMax);
		} else {
			mNormMax = Math.max(norm, mNormMin);
		}
		invalidate();
	}

	private void notifyListener() {
		if (mListener != null) {
			mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
		}
	}
}
