/*
 * RelativeLayout that lets a registered listener veto each touch event before normal dispatch.
 */
package com.telritra.urouter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RelativeLayoutEx extends RelativeLayout {
	
	private OnDispatchTouchListener mOnDispatchTouchListner;

	public RelativeLayoutEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = true;
		if (this.mOnDispatchTouchListner != null) {
			ret = this.mOnDispatchTouchListner.onDispatchTouch(this, ev);
		}
		
		// Short-circuits: when the listener returns false, children never see the event and the
		// layout reports it unhandled; with no listener ret stays true.
		return ret && super.dispatchTouchEvent(ev);
	}
	
	public void setOnDispatchTouchListner(
			OnDispatchTouchListener mDispatchListner) {
		this.mOnDispatchTouchListner = mDispatchListner;
	}
}
