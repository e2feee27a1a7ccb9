/*
 * Turns each list row into a horizontal swipe row. Every row's HorizontalScrollViewEx passes its
 * touch events to this adapter through onDispatchTouch. When the finger lifts or the gesture is
 * cancelled, the adapter uses the horizontal travel to decide whether the row scrolls to its right
 * end (open) or back to the start (closed). scrollView records the one open row in curScrollView
 * and calls the subclass hooks updateNameLayout and startAnim. When the list starts a touch
 * scroll, the open row is closed, and isNotify reports whether no row is open and no finger is
 * down.
 */
package com.telritra.urouter.ui.ext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telritra.urouter.R;
import com.telritra.urouter.ui.Configure;
import com.telritra.urouter.ui.view.HorizontalScrollViewEx;
import com.telritra.urouter.ui.view.OnDispatchTouchListener;
import com.mivivik.util.ImageUtil;
import com.mivivik.util.LogUtil;

public abstract class  SwipeListViewAdapter extends BaseAdapter implements OnDispatchTouchListener{
	
	private static final String TAG = SwipeListViewAdapter.class.getSimpleName();

    /**
     * The single open row, or null. It is set only when a row is scrolled to FOCUS_RIGHT, so a
     * touch on another row closes it first.
     */
    private HorizontalScrollViewEx curScrollView = null;
    /**
     * Records whether the touched row was at scroll 0 when the finger went down. On release this
     * picks the threshold: leftScrollLimit for a closed row, rightScrollLimit for an open one.
     */
    private boolean stateNormal;
    private float startRawX;
    private boolean isFingerTouch;
    /**
     * Set by a list touch scroll. The next up or cancel then closes the row without looking at the
     * drag distance, and clears the flag.
     */
    private boolean isScrolling = false;
    private Activity mAct;
	private int leftScrollLimit;
	private int rightScrollLimit;
	/**
	 * Computed once from Configure.screenDensity when the class loads. Each limit is passed
	 * through ImageUtil.dp2px before it is compared with a raw pixel distance.
	 */
	private static final int DEFAULT_SCROLL_LIMIT = (int) (Configure.screenDensity * 10);
    
    public SwipeListViewAdapter(Activity act, ListView lv) {
        mAct = act;
        leftScrollLimit = rightScrollLimit = DEFAULT_SCROLL_LIMIT;
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // 列表开始滚动时，已展开的项归位
                    if (curScrollView != null) {
                        // The row's holder is read from the tag on its R.id.main_layout child, so
                        // every row must set that tag.
                        scrollView(curScrollView, (SwipeListViewHolder)curScrollView.findViewById(R.id.main_layout).getTag(), View.FOCUS_LEFT);
                    }
                    isScrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onDispatchTouch(View v, MotionEvent event) {
        // MotionEvent.actionToString only exists from API level 14.
        if (Build.VERSION.SDK_INT >= 14) {
            LogUtil.debug(TAG, MotionEvent.actionToString(event.getAction()));
        }
        SwipeListViewHolder h = (SwipeListViewHolder)(v.findViewById(R.id.main_layout)).getTag();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            LogUtil.trace(TAG,"<func onDispatchTouch> down curScrollView:"+curScrollView);
            // 判断是否点中另一个item
            if(curScrollView != null && curScrollView != v) {
                 // 需对原先的curScrollView归位
                scrollView(curScrollView, (SwipeListViewHolder)curScrollView.findViewById(R.id.main_layout).getTag(), View.FOCUS_LEFT);
            }
            // Uses the row's own scroll position, because the opening logic needs to know whether
            // the row was open before the drag.
            stateNormal = ((HorizontalScrollViewEx) v).getScrollX() == 0;
            startRawX = event.getRawX();
            isFingerTouch = true;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: {
                if (isScrolling) {
                    scrollView((HorizontalScrollViewEx) v, h, View.FOCUS_LEFT);
                    isScrolling = false;
                    isFingerTouch = false;
                    break;
                }
                // Positive means the finger moved right, negative means it moved left, both in raw
                // screen pixels.
                float dis = event.getRawX() - startRawX;
                LogUtil.error("GXF", dis+" : "+ImageUtil.dp2px(-leftScrollLimit) +" : "+ImageUtil.dp2px(rightScrollLimit));
                // 大于0表示右滑， 小于0左滑
                if(stateNormal) {
                    // The row opens only on a leftward drag past the threshold. For example, if
                    // dp2px(-leftScrollLimit) is -30, a drag of -40 opens the row and a drag of
                    // -20 snaps it shut.
                    scrollView((HorizontalScrollViewEx) v, h, (dis < ImageUtil.dp2px(-leftScrollLimit)) ? View.FOCUS_RIGHT : View.FOCUS_LEFT);
                } else {
                    // An open row stays open unless the finger moved right by at least
                    // dp2px(rightScrollLimit). With 30, a drag of +10 keeps it open and +40 closes
                    // it.
                    scrollView((HorizontalScrollViewEx) v, h, (dis < ImageUtil.dp2px(rightScrollLimit)) ? View.FOCUS_RIGHT : View.FOCUS_LEFT);
                }
                isFingerTouch = false;
            }
            break;
        default:
            break;
        }
        // Returns true for every action, including the ones not handled.
        return true;
    }
    
    /**
     * Updates curScrollView and the name layout at once. The actual fullScroll and the animation
     * are posted to run later on the view's message queue. Closing always clears curScrollView,
     * whichever row v is.
     */
    protected void scrollView(HorizontalScrollViewEx v, SwipeListViewHolder h, final int focus) {
        if (v != null) {
            if (focus == View.FOCUS_RIGHT) {
                curScrollView = v;
                updateNameLayout(h, true);
            } else {
                curScrollView = null;
                updateNameLayout(h, false);
            }
            final HorizontalScrollViewEx v1 = v;
            v.post(new Runnable() {
                @Override
                public void run() {
                    v1.fullScroll(focus);
                    startAnim(v1, focus == View.FOCUS_RIGHT);
                }
            });
        }
    }
    
    /**
     * 上次操作是否已结束， 未结束时不许刷新数据
     */
    public boolean isNotify() {
        // True only when no row is open and no touch is in progress.
        return curScrollView == null && !isFingerTouch;
    }
    
    /**
     * 左滑距离的阈值， 超过此值才会在触屏抬起时展开
     */
    public void setLeftScrollLimit(int limit) {
    	leftScrollLimit = limit;
    }
    
    /**
     * 右滑距离的阈值， 超过此值才会在触屏回弹时自动复位
     */
    public void setRightScrollLimit(int limit) {
    	rightScrollLimit = limit;
    }

	/**
	 * Called on every open or close before the scroll runs. swipeState is true when opening.
	 */
	public abstract void updateNameLayout(SwipeListViewHolder holder, boolean swipeState);
	
	/**
	 * 启动HorizontalScrollViewEx的滑动动画
	 */
	protected void startAnim(View v, boolean scrollState) {}
    
    /**
     * Creates the row's HorizontalScrollViewEx and connects it to the adapter. getRootView is the
     * view a row should use.
     */
    static public class SwipeListViewHolder {

        private HorizontalScrollViewEx scrollView;
        private SwipeListViewAdapter mAdapter;
        boolean isSwipeEnable;
        public SwipeListViewHolder(SwipeListViewAdapter adapter,boolean enableSwipe) {
            mAdapter = adapter;
            scrollView = new HorizontalScrollViewEx(adapter.mAct);
            scrollView.setHorizontalScrollBarEnabled(false);
            setSwipeEnable(enableSwipe);
        }
        public HorizontalScrollViewEx getRootView() {
            return scrollView;
        }
        public void setSwipeEnable(boolean enableSwipe){
            isSwipeEnable = enableSwipe;
            // With swipe off, the listener is removed, so this row's touches never reach
            // onDispatchTouch.
            scrollView.setOnDispatchTouchListener(enableSwipe ? mAdapter : null);
        }
    }
    
}
