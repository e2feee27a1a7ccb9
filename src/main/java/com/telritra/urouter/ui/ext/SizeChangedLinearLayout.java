/*
 * Adds a size-change hook to LinearLayout: when the view's size changes, the base class handles it
 * first and then the registered listener, if there is one, receives the new and old dimensions.
 */
package com.telritra.urouter.ui.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SizeChangedLinearLayout extends LinearLayout {

    public interface SizeChangedListener {
        public void sizeChanged(int w, int h, int oldWidth, int oldHeight);
    }

    /**
     * Holds at most one listener; setting another replaces it, and setting null turns the callback
     * off.
     */
    private SizeChangedListener mSizeChangedListener;

    public void setSizeChangedListener(SizeChangedListener l) {
        this.mSizeChangedListener = l;
    }

    public SizeChangedLinearLayout(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SizeChangedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SizeChangedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChangedLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On the first layout the old width and height are 0.
        if(null != mSizeChangedListener) {
            mSizeChangedListener.sizeChanged(w, h, oldw, oldh);
        }
    }
}
