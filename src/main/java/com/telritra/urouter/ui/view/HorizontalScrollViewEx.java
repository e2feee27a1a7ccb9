/*
 * Horizontal scroller with two optional hooks. One hears every scroll position change after the
 * scroller has applied it. The other sees each touch event first and can keep it from the scroller
 * and its children.
 */
package com.telritra.urouter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scroll changes and lets a listener see (and swallow)
 * every touch before it is dispatched, the same way RelativeLayoutEx does.
 */
public class HorizontalScrollViewEx extends HorizontalScrollView {

	public interface OnScrollChanged {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private OnScrollChanged mOnScrollChanged;
	private OnDispatchTouchListener mOnDispatchTouchListener;

	public HorizontalScrollViewEx(Context context) {
		super(context);
	}

	public HorizontalScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With no listener set, touches dispatch normally; a listener returning false swallows them.
		boolean ret = true;
		if (mOnDispatchTouchListener != null) {
			ret = mOnDispatchTouchListener.onDispatchTouch(this, ev);
		}
		// Short-circuit: a false from the listener skips super entirely and returns false, so the
		// scroller neither scrolls nor passes the event to children. The listener is still asked
		// about every event, including ACTION_UP.
		return ret && super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first, so getScrollX() already equals l when the listener is called.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChanged != null) {
			mOnScrollChanged.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public void setOnScrollChangedListener(OnScrollChanged listener) {
		mOnScrollChanged = listener;
	}

	/** A null listener restores normal dispatching. */
	public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
		mOnDispatchTouchListener = listener;
	}
}
