/*
 * Draws a standard SeekBar, then paints the app_logo drawable over it in a fixed box on every
 * redraw.
 */
package com.telritra.urouter.ui.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.telritra.urouter.R;

public class SignalSeekBar extends SeekBar{
    public SignalSeekBar(Context context) {
        super(context);
    }

    public SignalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SignalSeekBar(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The base drawing runs first so the logo lands on top of the track and thumb.
        super.onDraw(canvas);

        Drawable drawable = getResources().getDrawable(R.drawable.app_logo);
        // Bounds are raw pixels and are not scaled by density: a box 30 wide and 40 tall starting
        // at (50, 10).
        drawable.setBounds(50, 10, 80, 50);
        drawable.draw(canvas);
    }
}
