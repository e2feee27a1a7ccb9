/*
 * Draws a two-state slide switch from three bitmaps and turns touches into changes of its checked
 * state. onLayout or onMeasure runs initView once the view has a nonzero width, and onDraw draws
 * nothing of its own until then. onTouch records the finger position and the total movement, then
 * on ACTION_UP either toggles (a tap) or sets the state from the half where the finger was lifted
 * (a drag), each gated by checkInvervalTime. Changes made through setChecked, a tap or a drag
 * notify the optional OnSlipCheckChangedListener.
 */
package com.mivivik.ext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.mivivik.R;
import com.mivivik.util.InvokeHiddenElements;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;
import com.mivivik.util.ToastUtil;

public class IPhoneSlipButton extends View implements View.OnTouchListener {

	final String TAG = "IPhoneSlipButton";

	Context mCtx = null;

	//touch shift from the begin
	final int  MIN_MOVE_DISTANCE = 20;

	/**
	 * Backgrounds are scaled to the view width by the derived height, and the knob to that height.
	 * A non-null mbmSelectedBack is what onDraw takes as proof that initView has run.
	 */
	Bitmap     mbmSelectedBack   = null;
	Bitmap     mbmUnSelectedBack = null;
	Bitmap     mbmSlipBtn        = null;
	OnSlipCheckChangedListener    mListener = null;
	public interface OnSlipCheckChangedListener {
		public abstract void onCheckedChanged(View view, boolean isChecked);
	};

	/**
	 * Pixel sizes set by initView. While mViewWidth and mViewHeight are both 0, onLayout and
	 * onMeasure know initialisation has not happened yet.
	 */
	int        mViewHeight = 0;
	int        mViewWidth  = 0;
	int        mBtnWidth   = 0;
	int        mBtnHeight  = 0;
	/**
	 * Raw screen X minus view-local X, learned from a touch event where the two differ. ACTION_UP
	 * uses it to turn getRawX back into a view-local position.
	 */
	int        mAbsXOffset = 0;
	int        mTouchX     = 0;

	/**
	 * mTouchMovePx sums absolute horizontal steps since ACTION_DOWN; mIsOnTouch makes onDraw
	 * follow the finger instead of drawing a rest position.
	 */
	int        mTouchMovePx  = 0;
	boolean    mIsOnTouch    = false;
	boolean    mIsChecked    = true;

	/**
	 * Minimum milliseconds between accepted changes, compared in checkInvervalTime.
	 * setIntervalTime accepts only positive values, so once set it cannot return to 0.
	 */
	private int intervalTime = 0;
	/**
	 * Evaluated while intervalTime is still 0, so it starts at 0 and the first gesture passes any
	 * interval.
	 */
	private long mLastTouchTime = -intervalTime;
	/**
	 * Read by index in initView: 0 is the checked background, 1 the unchecked one, 2 the knob.
	 * Being public static, a change affects every instance that initialises afterwards.
	 */
	public static int[]  g_mDrawableId =  new int[] {
		R.drawable.btn_selected_back,
		R.drawable.btn_unselected_back,
		R.drawable.btn_slip
	};

	public IPhoneSlipButton(Context context) {
		super(context);
		mCtx = context;
		// The view is its own touch listener, so every touch reaches onTouch.
		this.setOnTouchListener(this);
	}

	public IPhoneSlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		this.setOnTouchListener(this);
		this.printAtts(attrs);
	}

	public void setIntervalTime(int milliTime)
	{
		if (milliTime > 0)
		{
			intervalTime = milliTime;
		}
	}

	/**
	 * to get the status of the button if it is checked
	 * @return true:checked;false:unchecked
	 */
	public boolean getChecked() {
		return mIsChecked;
	}

	/**
	 * set checked listener, client may use the listener to control
	 *
	 */
	public void setOnCheckedListener(OnSlipCheckChangedListener listenerIn) {
		mListener = listenerIn;
	}

	/**
	 * set the status from outside
	 */
	public void setChecked(boolean isChecked) {
		// Only a real change notifies and redraws; postInvalidate also works when this is called
		// off the UI thread.
		if (mIsChecked != isChecked) {
			mIsChecked = isChecked;
			if( mListener != null ){
				mListener.onCheckedChanged(this, mIsChecked );
			}
			this.postInvalidate();
		}
	}

	void printAtts(AttributeSet attrs) {
		int nMaxCount = attrs.getAttributeCount();
		for (int i = 0; i < nMaxCount; i++) {
			LogUtil.debug(TAG, "<func: printAtts> "
					+ "index:" + i
					+ " name:" + attrs.getAttributeName(i)
					+ " cont:" + attrs.getAttributeValue(i) );
		}
	}


	/**
	 * nHeight is ignored. The height keeps the checked background's aspect ratio: a 120x40 image
	 * at width 300 gives 300*40/120 = 100. The knob keeps its own ratio at that height: a 40x40
	 * knob gives mBtnWidth 40*100/40 = 100, and its bitmap is scaled 98 wide.
	 */
	void initView(int nHeight, int nWidth) {
		LogUtil.trace( TAG, "<func: initView> enter, width:"+ nWidth
				+ " viewId:0x"+Integer.toHexString(this.getId()));
		mViewWidth = nWidth;
		Bitmap bitmapSelected = BitmapFactory.decodeResource(getResources(), g_mDrawableId[0]);
		int mbmHeight = bitmapSelected.getHeight();
		int mbmWidth = bitmapSelected.getWidth();

		mViewHeight = mViewWidth * mbmHeight / mbmWidth;
		LogUtil.trace( TAG, "<func: initView> get View.s "
				+ "width:" + mViewWidth
				+ " height:" + mViewHeight
				+ " viewId:0x"+Integer.toHexString(this.getId()));

		mbmSelectedBack = Bitmap.createScaledBitmap(bitmapSelected, mViewWidth, mViewHeight, true);
		Bitmap bitmapUnSelected = BitmapFactory.decodeResource(getResources(), g_mDrawableId[1]);
		mbmUnSelectedBack = Bitmap.createScaledBitmap(bitmapUnSelected, mViewWidth, mViewHeight, true);

		Bitmap bitmapSlip = BitmapFactory.decodeResource(getResources(), g_mDrawableId[2]);
		mBtnHeight = bitmapSlip.getHeight();
		mBtnWidth = bitmapSlip.getWidth() * mViewHeight / mBtnHeight;
		mbmSlipBtn = Bitmap.createScaledBitmap(bitmapSlip, mBtnWidth-2, mViewHeight, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		LogUtil.trace( TAG, "<func: onDraw> enter.  viewId:0x"+Integer.toHexString(this.getId()) );
		// Skips custom drawing until initView has created the bitmaps.
		if(mbmSelectedBack != null) {
			__doOndraw( canvas );
		}
		super.onDraw(canvas);
	}

	void __doOndraw(Canvas canvas) {
		LogUtil.trace( TAG, "<func: __doOndraw> entrer, viewId:0x"+Integer.toHexString(this.getId()));
		// While a finger is down and the interval has passed, the knob centre follows mTouchX,
		// clamped and written back so it stays half the view height from each edge: width 300 and
		// height 100 give 50..250. The background switches to checked once past the midpoint, 150.
		// Otherwise the knob rests at the right edge when checked and the left edge when not.
		if (mIsOnTouch && this.checkInvervalTime() ) {
			if (mTouchX < mViewHeight/2) {
				mTouchX = mViewHeight/2;
			} else if (mTouchX > mViewWidth-mViewHeight/2) {
				mTouchX = mViewWidth - mViewHeight/2;
			}
			Bitmap bmBack = mbmUnSelectedBack;
			if (mTouchX>mViewWidth/2) {
				bmBack = mbmSelectedBack;
			}
			if (mIsChecked) {
				canvas.drawBitmap(bmBack, 0, 0, null);
				canvas.drawBitmap(mbmSlipBtn, mTouchX - mBtnWidth / 2, 0, null);
			} else {
				canvas.drawBitmap(bmBack, 0, 0, null);
				canvas.drawBitmap(mbmSlipBtn, mTouchX - mBtnWidth / 2, 0, null);
			}
		} else {
			if (mIsChecked) {
				canvas.drawBitmap(mbmSelectedBack, 0, 0, null);
				canvas.drawBitmap(mbmSlipBtn, mViewWidth - mBtnWidth, 0, null);
			} else {
				canvas.drawBitmap(mbmUnSelectedBack, 0, 0, null);
				canvas.drawBitmap(mbmSlipBtn, 0, 0, null);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		LogUtil.debug( TAG, "<func: onLayout> enter" +
				", changed:"+changed+
				" left:"+left+
				" top:"+top+
				" right:"+right+
				" bottom:"+bottom+
				" viewId:0x"+Integer.toHexString(this.getId()));

		// getWidth reflects the last layout, so the first pass with a real width is what triggers
		// initView here or in onMeasure.
		int mTempWidth = getWidth();
		if ( mTempWidth != 0 && mViewHeight ==0 && mViewWidth == 0 ) {
			this.initView(0, mTempWidth);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LogUtil.trace( TAG, "<func: onMeasure> enter, widthMeasureSpec:"+widthMeasureSpec
				+ " heightMeasureSpec:"+heightMeasureSpec
				+ " viewId:"+Integer.toHexString(this.getId()));
		LogUtil.trace( TAG, "<func: onMeasure> "
				+ "view's width:" + getWidth()
				+ " height:" + getHeight()
				+ " viewId:0x"+Integer.toHexString(this.getId()));
		int mTempWidth = getWidth();
		if ( mTempWidth != 0 && mViewHeight ==0 && mViewWidth == 0 ) {
			this.initView(0, mTempWidth);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	void calcTouchDistance(int nCurrDistance) {
		// Adds the absolute step from the previous mTouchX, so back-and-forth motion accumulates:
		// 10px right then 10px left adds 20, not 0. It must run before mTouchX is overwritten.
		if (mTouchX > nCurrDistance) {
			mTouchMovePx  += (mTouchX - nCurrDistance);
		} else {
			mTouchMovePx  += (nCurrDistance - mTouchX);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		LogUtil.debug( TAG, "<func: onTouch> enter, event:"+event.getAction()
				+ " mTouchX:"+event.getX()
				+ " mTouchAbsX:"+event.getRawX()
				+ " viewId:0x"+Integer.toHexString(this.getId()));
		// Repeats on each event until an event the helper accepts as a touch event shows differing
		// local and raw X.
		if (mAbsXOffset==0 && InvokeHiddenElements.isTouchEvent(event) ) {
			if ( (int) event.getX() != (int) event.getRawX() ) {
				mAbsXOffset = (int) (event.getRawX() - event.getX() );
			}
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsOnTouch    = true;
			mTouchMovePx  = 0;
			mTouchX       = (int) event.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			this.calcTouchDistance( (int) event.getX() );
			mTouchX = (int) event.getX();
			break;

		// Drops tracking without touching the checked state.
		case MotionEvent.ACTION_CANCEL:
			mIsOnTouch = false;
			break;

		case MotionEvent.ACTION_UP: {
			mIsOnTouch = false;
			// A total movement under 20px counts as a tap. A cancelled gesture changes nothing.
			if ( mTouchMovePx < MIN_MOVE_DISTANCE ) {
				// Within the interval the tap is ignored and a toast shows the interval in whole
				// seconds: intervalTime/1000, so 1500 ms shows 1.
				if ( this.checkInvervalTime() ) {
					mLastTouchTime = System.currentTimeMillis();
					this.__doOnClickEvent();
				} else {
					ToastUtil.makeCenterText(mCtx,
							StringUtil.getResourcesString(R.string.click_to_fast) + intervalTime/1000 +
							StringUtil.getResourcesString(R.string.second_with_exclamation_mark), Toast.LENGTH_SHORT);
				}
			} else {
				// A drag sets the state from where the finger was lifted: width 300 and a release
				// at 200 gives checked. If that matches the current state, nothing happens and the
				// interval clock is not reset.
				mTouchX = (int) event.getRawX() - mAbsXOffset;
				boolean bIsCheckedTemp;
				if (mTouchX>mViewWidth/2) {
					bIsCheckedTemp = true;
				} else {
					bIsCheckedTemp = false;
				}
				if( bIsCheckedTemp == mIsChecked ) {
					//do nothing
				} else {
					if ( this.checkInvervalTime() ) {
						mLastTouchTime = System.currentTimeMillis();
						LogUtil.trace( TAG, "<func: onTouch> trigger checked change." );
						mIsChecked = bIsCheckedTemp;
						if( mListener != null ){
							mListener.onCheckedChanged( this, mIsChecked );
						}
					} else {
						ToastUtil.makeCenterText(mCtx,
								StringUtil.getResourcesString(R.string.click_to_fast) + intervalTime/1000 +
								StringUtil.getResourcesString(R.string.second_with_exclamation_mark), Toast.LENGTH_SHORT);
					}
				}
			}
		} break;
		}

		// Redrawing after every event lets the knob track the finger; returning true keeps the
		// rest of the gesture coming to this view.
		this.invalidate();
		return true;
	}

	/**
	 * Unlike setChecked this does not invalidate; the invalidate at the end of onTouch redraws.
	 */
	void __doOnClickEvent() {
		LogUtil.trace( TAG, "<func: __doOnClickEvent> on click enter. viewId:0x"+Integer.toHexString(this.getId()));
		mIsChecked = !mIsChecked;
		if( mListener != null ){
			mListener.onCheckedChanged(this, mIsChecked );
		}
	}

	/**
	 * Returns true once at least intervalTime ms have passed since mLastTouchTime: with an
	 * interval of 2000 and the last change 1500 ms ago it returns false. It only reads the clock,
	 * and callers update mLastTouchTime when they accept a change. Because onDraw also calls it, a
	 * held finger is drawn at the rest position within the interval.
	 */
	private boolean checkInvervalTime()
	{
		long currIntervalTime = System.currentTimeMillis() - mLastTouchTime;
		boolean bRet = true;
		LogUtil.trace(TAG, "<func: checkIntervalTime> current intervalTime:" + currIntervalTime );
		if ( currIntervalTime < intervalTime ) {
			bRet = false;
			LogUtil.trace(TAG, "<func: checkInvervalTime> too often");
		}
		return bRet;
	}

}
