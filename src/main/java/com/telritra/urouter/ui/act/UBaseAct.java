/*
 * Common base for the app's activities: it applies the app font on create, then injects annotated
 * views and sets a translucent status bar in initial. 600 ms after each resume it starts the
 * router service's update thread. When the window resizes for the soft keyboard, a layout listener
 * keeps keyboardState current, and static helpers apply the forward and back transition
 * animations.
 */
package com.telritra.urouter.ui.act;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.telritra.urouter.R;
import com.telritra.urouter.ui.Configure;
import com.telritra.urouter.utils.RouterService;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.act.BaseAct;
import com.lidroid.xutils.ViewUtils;

public abstract class UBaseAct extends BaseAct
{
    public static final int KEYBOARD_UNKONWN = 0;
    public static final int KEYBOARD_SHOWN = 1;
    public static final int KEYBOARD_HIDDEN = 2;

    /**
     * Stays KEYBOARD_UNKONWN until the first layout pass, and never changes unless the window's
     * mode is SOFT_INPUT_ADJUST_RESIZE.
     */
    private int keyboardState = KEYBOARD_UNKONWN;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        UIUtil.setFont(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				RouterService.getInstance().startUpdateThread();
			}
		}, 600);
	}
	
	/**
	 * Subclasses call this first so their annotated view fields are injected before they use them.
	 */
	@Override
	protected void initial(Bundle savedInstanceState) 
	{
		ViewUtils.inject(this);
		UIUtil.setTranslucentStatus(this);
        checkKeyboardVisibility();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		return super.dispatchKeyEvent(event);
	}

    /**
     * The whole softInputMode must equal ADJUST_RESIZE, so any extra state bits skip the listener.
     * The keyboard counts as shown when the root view reaches more than 100 times
     * Configure.screenDensity pixels below the visible frame, e.g. over 200 px when screenDensity
     * is 2.
     */
    private void checkKeyboardVisibility() {
        if(this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
            final View actRootView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
            actRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    actRootView.getWindowVisibleDisplayFrame(r);
                    int heightDiff = actRootView.getRootView().getHeight() - r.bottom;
                    keyboardState = (heightDiff > 100 * Configure.screenDensity) ? KEYBOARD_SHOWN : KEYBOARD_HIDDEN;
                }
            });
        }
    }

    public int getKeyboardState() {
        return keyboardState;
    }

    public static void toPreviousAnim(Activity act)
    {
    	act.overridePendingTransition(R.anim.finish_activity_enter, R.anim.finish_activity_exit);
    }
    
    /**
     * Both helpers take effect only when called right after startActivity or finish, which is how
     * the activities here use toNextAnim.
     */
    public static void toNextAnim(Activity act)
    {
    	act.overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
    }
    
}
