/*
 * Mirrors BaseAct on a support FragmentActivity, with the same wake lock, 500 ms click debounce,
 * transition animations and current-handler hand-off to the BaseApplication singleton. The order
 * in onCreate differs: here the activity is added to the application only after initial and
 * addEvent return. It also declares an ActionBar field and two dialog TextView fields for
 * subclasses. onStop logs the class name before clearing pending messages.
 */
package com.mivivik.act;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.mivivik.R;
import com.mivivik.base.BaseApplication;
import com.mivivik.util.LogUtil;

/**
 * 基础FragmentAct，提供公共的生命管理，应用的初始信息的获取
 */
public abstract class BaseFragmentAct extends FragmentActivity implements
        Handler.Callback, View.OnClickListener {
    private static final String TAG = "BaseFragmentAct";
    /**
     * Read in onPause and onResume without a null check, relying on onCreate having set it.
     */
    protected BaseApplication mApplication;
    protected ActionBar mActionBar;
    protected Handler mHandler; // 继承了Callback供子类使用，不用系统提供的
    PowerManager.WakeLock mWakeLock;
    /**
     * Last accepted click time in ms; 0 lets the first click through.
     */
    private long lLastPressedTime = 0;

    /**  Dialog **/
    TextView mDialogMainInfo = null;
    TextView mDialogSecondInfo = null;

    public static void toNextAnim(Activity act) {
        act.overridePendingTransition(R.anim.start_activity_enter,
                R.anim.start_activity_exit);
    }

    public static void toPreviousAnim(Activity act) {
        act.overridePendingTransition(R.anim.finish_activity_enter,
                R.anim.finish_activity_exit);
    }

    /**
     * Clears the field only after releasing a held lock; a lock that is not held stays set and
     * keeps openWakeLock from creating another.
     */
    public void closeWakeLock() {
        LogUtil.debug(TAG, "<func:closeWakeLock()> enter");
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
                mWakeLock = null;
                LogUtil.debug(TAG,
                        "<func:closeWakeLock()> enter. mWakeLock !=null and mWakeLock.release()");
            }
        }
    }

    /** updateContent by Handler ***/
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 防止快速双击（手抖，强制终止）推荐延迟500毫秒
     */
    public boolean isCouldClick() {
        boolean bResult;
        // Example: with the last accepted click at 2000 ms, a tap at 2400 ms is refused (400 <
        // 500) and leaves the timestamp alone; a tap at 2500 ms passes and moves it to 2500.
        if (System.currentTimeMillis() - lLastPressedTime < 500) {
            LogUtil.debug(TAG, "<isCouldClick> enter. time interval is less than 500");
            bResult = false; // 有时间间隔
        } else {
            lLastPressedTime = System.currentTimeMillis();
            bResult = true; // 没有时间间隔
        }
        return bResult;
    }

    @Override
    public void onBackPressed() {
        LogUtil.trace(TAG, "<File: BaseFragmentAct  Func: onBackPressed> start.");
        super.onBackPressed();
        overridePendingTransition(R.anim.finish_activity_enter,
                R.anim.finish_activity_exit);
        LogUtil.trace(TAG, "<File: BaseFragmentAct  Func: onBackPressed> end.");
    }

    public void openWakeLock() {
        LogUtil.debug(TAG, "<func:enteropenWakeLock()>  enter.");
        if (mWakeLock == null) {
            PowerManager mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // No timeout is given, so the dimmed screen stays lit until closeWakeLock runs; the
            // tag is the concrete subclass's canonical name.
            mWakeLock = mPowerManager.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass()
                            .getCanonicalName());
            mWakeLock.acquire();

            LogUtil.debug(TAG, "<func:openWakeLock()> enter.\tmWakeLock.acquire(); ");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = BaseApplication.getInstance();
        // 使用了主线程的消息队列对象！主线程消息队列的所有操作都是在主线程执行
        // 在子线程中通过 消息队列对象向主线程的消息队列发送消息对象，再由主线程的handler 的消息循环动作执行
        mHandler = new Handler(this);

        initial(savedInstanceState);
        addEvent();
        // Runs after the subclass hooks, so an exception thrown in initial or addEvent leaves the
        // activity unregistered.
        mApplication.addAct(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler = null;
        if (mApplication != null) {
            mApplication.RemoveAct(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mApplication.getUsingStatisIntf() != null) {
            // 统计
            mApplication.getUsingStatisIntf().onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mApplication.getUsingStatisIntf() != null) {
            // 统计
            mApplication.getUsingStatisIntf().onResume(this);
        }
        // Hands this handler to the application each time the activity returns to the front.
        setAppCurHandler();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returning activity gets its result before onResume, so the handler is re-registered
        // here as well.
        setAppCurHandler();
    }

    /**
     * 设置Application 的Handler 当前的第一个活动
     */
    private void setAppCurHandler() {
        if (mHandler == null)
            mHandler = new Handler(this);// 改为主线消息队列的Handler 用于新消息的处理
        mApplication.setCurrHandler(mHandler);
    }

    /**
     * 初始化数据
     */
    protected abstract void initial(Bundle savedInstanceState);

    /**
     * 添加点击事件
     */
    protected abstract void addEvent();

    @Override
    protected void onStop() {
        LogUtil.trace(TAG, "<func: onStop> name" + this.getClass().getCanonicalName());
        // Null clears all queued messages and callbacks at stop time; later posts are still
        // delivered.
        super.onStop();
        // 退出活动移除消息队列对象的所有消息
        mHandler.removeCallbacksAndMessages(null);
    }
}
