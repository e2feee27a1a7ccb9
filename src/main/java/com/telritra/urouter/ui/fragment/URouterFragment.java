/*
 * Runs the router home screen. It shows either an animated planet view with the live WAN rate or a
 * panel explaining why the network is unusable. A vertical drag or tap slides this view away to
 * reveal the hourly traffic statistics. handleMessage takes application messages such as login
 * results, reachability changes, station lists, statistics and periodic speed ticks, and passes
 * each to a method that updates the matching views. onResume starts polling through
 * beginDataRefresh and onPause stops it through stopDataRefresh, and switchURouter runs the same
 * stop/start pair around a MAC change. initContent must run first, since it injects the views and
 * creates AnimParams, the planet models, the cookie and the reachability helper that every other
 * path uses.
 */
package com.telritra.urouter.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.StationInfo;
import com.telritra.urouter.entity.URouterStatistic;
import com.telritra.urouter.entity.URouterStatisticDetail;
import com.telritra.urouter.entity.URouterStatisticMain;
import com.telritra.urouter.entity.URouterWiFiInfo;
import com.telritra.urouter.model.NoNetworkPlanetsModel;
import com.telritra.urouter.model.PlanetsModel;
import com.telritra.urouter.model.URouterPlanetsModel;
import com.telritra.urouter.ui.act.ConnectWifiAct;
import com.telritra.urouter.ui.act.ForumAct;
import com.telritra.urouter.ui.act.GuideWanTypeActRemote;
import com.telritra.urouter.ui.act.HomeAct;
import com.telritra.urouter.ui.act.LocalLoginAct;
import com.telritra.urouter.ui.act.PluginWiFiTimeAct;
import com.telritra.urouter.ui.act.RemoteLoginAct;
import com.telritra.urouter.ui.act.SignalCondition;
import com.telritra.urouter.ui.act.SpeedTestAct;
import com.telritra.urouter.ui.act.TerminalManageAct;
import com.telritra.urouter.ui.act.UBaseAct;
import com.telritra.urouter.ui.act.URouterSettingAct;
import com.telritra.urouter.ui.ext.SizeChangedLinearLayout;
import com.telritra.urouter.ui.ext.StatisticCircleProgress;
import com.telritra.urouter.ui.ext.URouterStatisticViewAdapter;
import com.telritra.urouter.ui.view.OnDispatchTouchListener;
import com.telritra.urouter.ui.view.RelativeLayoutEx;
import com.telritra.urouter.ui.view.planet.PlanetView;
import com.telritra.urouter.utils.DeviceNetworkHelper;
import com.telritra.urouter.utils.EventCalcHelper;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.NetWorkReachableUtil;
import com.telritra.urouter.utils.RemoteMsgHelper;
import com.telritra.urouter.utils.RemoteMsgHelper.FetchBindInfo;
import com.telritra.urouter.utils.ShareUtil;
import com.telritra.urouter.utils.UIUtil;
import com.telritra.urouter.utils.UIUtil.TransferInfo;
import com.mivivik.module.wifi.WiFiEngine;
import com.mivivik.module.wifi.WifiStatus;
import com.mivivik.util.BhuCookie;
import com.mivivik.util.ImageUtil;
import com.mivivik.util.LogUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Registered in initContent as the root layout's dispatch listener, so onDispatchTouch sees every
 * touch first and drives the drag animation. As the plain touch listener it swallows leftover
 * events.
 */
public class URouterFragment extends UBaseFragment implements
        OnDispatchTouchListener, View.OnTouchListener {
    private static final String TAG = "URouterFragment";

    /**
     * Drag state shared by onDispatchTouch, calcAnimLayouts and startAnimation. translateDis is
     * zero until calcLayout's layout pass fills it in, so every division by it is guarded.
     */
    public class AnimParams {
        // 底部按钮layout平移的距离
        float translateDis;
        // 临界值比例,移动过临界值时，会根据不同的状态显示不同的界面
        float threshold = 0.3f;
        // 用于手势判定计算
        EventCalcHelper calcHelper = new EventCalcHelper();
        // 总偏移距离
        float totalDis = 0;
        // 记录当前是否为星球状态，默认为true
        boolean isPlanetState = true;

        /**
         * Keeps calcAnimLayouts from calling mContent.invalidate more than once per gesture.
         * onAnimationEnd clears it so the next drag may invalidate again.
         */
        boolean hasInvalidated = false;
    }

    // 动画参数
    private AnimParams mAnimParams;
    /**
     * Changed only through updateUIDeviceUpgrade. While true, updateUI shows the upgrade notice
     * whatever the network state is, and onDispatchTouch ignores drags.
     */
    private boolean mbDeviceUpgrading = false;

    /** 联网失败布局 */
    @ViewInject(R.id.urouter_no_net_layout)
    private SizeChangedLinearLayout mNoNetLayout;
    /** 底部按钮群 */
    @ViewInject(R.id.urouter_function_layout)
    private View mFuncLayout;
    /** 消息布局 */
    @ViewInject(R.id.urouter_message_layout)
    private RelativeLayout mMessageLayout;
    /** 速度显示layout */
    @ViewInject(R.id.urouter_speed_layout)
    private SizeChangedLinearLayout mSpeedLayout;
    /**
     * Draws either mNormalStatePlanets or mNoNetworkPlanets, as chosen by updateUI and
     * updateUIDeviceUpgrade.
     */
    @ViewInject(R.id.urouter_planetview)
    private PlanetView mPlanetView;
    /**
     * Its label comes from updateUI, and a click goes to handleNoNetworkBtn, which picks a screen
     * from the current mWiFiState.
     */
    @ViewInject(R.id.urouter_connect_network)
    private Button mNoNetworkBtn;

    @ViewInject(R.id.urouter_no_net_text)
    private TextView mNoNetworkText;

    /**
     * The parentId attribute makes the injector search for the id inside the speed layout rather
     * than the whole view tree; the same applies to the fields below that set parentId.
     */
    @ViewInject(value = R.id.urouter_speed, parentId = R.id.urouter_speed_layout)
    private TextView mSpeed;

    @ViewInject(value = R.id.urouter_speed_unit, parentId = R.id.urouter_speed_layout)
    private TextView mSpeedUnit;

    @ViewInject(R.id.urouter_speed_test_value)
    private TextView mCurrSpeed;

    @ViewInject(R.id.urouter_speed_test_unit)
    private TextView mCurrSpeedUnit;

    /**
     * Shows the number of online stations counted by refreshTerminalCount, or the invalid-number
     * string when fetching the station list fails.
     */
    @ViewInject(value = R.id.urouter_termianl_count, parentId = R.id.urouter_terminal_manage)
    private TextView mTerminalCount;

    @ViewInject(value = R.id.urouter_signal, parentId = R.id.urouter_signal_manage)
    private TextView mSingalText;

    /** 信号强度 */
    private double power[] = new double[] { 1, 1.3, 1.6, 2, 2.5, 3.2, 4, 5, 6,
            8, 10, 13, 16, 20, 25, 32, 40, 50, 64, 80, 100, 128, 160, 200,
            250, 320, 400, 500 };

    /**
     * The host HomeAct's tab bar. It slides with the message and function layouts, and its height
     * is part of translateDis.
     */
    private View mTabView;

    /**
     * Only the signalDmb and signalRate extras are read from it, both in updateSingal.
     */
    private BhuCookie mCookie;

    /**
     * Model shown whenever the state isn't normal or the device is upgrading.
     */
    private PlanetsModel mNoNetworkPlanets;
    /**
     * Model for the normal state. Drags scale it, the live WAN rate sets its speed, and
     * startAnimation animates it between the planet and statistics views.
     */
    private URouterPlanetsModel mNormalStatePlanets;

    /**
     * Reachability checker. onResume and remote login start its runnable, and stopDataRefresh
     * stops it. isNetworkReachable gates both state classification and dragging.
     */
    private NetWorkReachableUtil mNetUtil;

    /**
     * checkLocalState yields DISCONNECT, SWITCH_CONNECT, NETWORK_DISABLE or NORMAL, and
     * checkRemoteState yields REMOTE_NETWORK_DISABLE, DEVICE_OFFLINE, WIFI_CLOSED or NORMAL.
     * UNKNOWN remains only while the login type is neither local nor remote.
     */
    enum WiFiState {
        STATE_UNKNOWN,
        STATE_NORMAL,                     // 正常
        STATE_DISCONNECT,                 // WiFi没有连接
        STATE_SWITCH_CONNECT,             // WiFi切换连接，要求重新连接路由器
        STATE_REMOTE_NETWORK_DISABLE,     // 远程联网不可用，对网络设置
        STATE_NETWORK_DISABLE,            // 无法上网
        STATE_DEVICE_OFFLINE,             // 路由设备离线
        STATE_WIFI_CLOSED                 // WiFi关闭
    };

    /**
     * Last classified state. Only STATE_NORMAL lets drags animate, and handleNoNetworkBtn reads it
     * to choose where the action button leads.
     */
    private WiFiState mWiFiState = WiFiState.STATE_UNKNOWN;

    /* Statistic Layout */
    @ViewInject(R.id.urouter_statistic_layout)
    private RelativeLayout mURouterStatisticLayout;

    @ViewInject(R.id.urouter_flow_chart_layout)
    private RelativeLayout mURouterFlowLayout;

    @ViewInject(R.id.urouter_statistic_main_layout)
    private LinearLayout mURouterStatisticMainLayout;

    /**
     * Shown in place of the statistics when the user isn't logged in remotely (see initViewState).
     * Its scale and alpha follow the same values as the statistics layout.
     */
    @ViewInject(R.id.urouter_please_register_layout)
    private View mStatisticRegisterView;

    /**
     * Ring whose main progress is the day's score out of a sub-progress of 100 (set in
     * initStatisticLayout).
     */
    @ViewInject(R.id.static_circle_progress)
    private StatisticCircleProgress mStatisticProgress;

    /**
     * Today/yesterday switch. Any change reruns updateStatistic, which reads mTodayRadio to choose
     * the day.
     */
    @ViewInject(R.id.statistic_change)
    private RadioGroup mCheckGroup;
    
    @ViewInject(R.id.title_layout_back)
    private View mStatisticBack;

    @ViewInject(R.id.statistic_share)
    private TextView mStatisticShare;

    @ViewInject(R.id.today)
    private RadioButton mTodayRadio;

    @ViewInject(R.id.yestoday)
    private RadioButton mYesterdayRadio;

    @ViewInject(R.id.empty_view)
    private TextView mEmptyText;
    
    @ViewInject(R.id.urouter_speed_test)
    private View mSpeedTestLayout;
    
    @ViewInject(R.id.urouter_signal_manage)
    private View mSignalLayout;
    
    @ViewInject(R.id.urouter_more_setting)
    private View mMoreSettingLayout;
    
    @ViewInject(R.id.rate_layout)
    private View mRateLayout;

    @ViewInject(R.id.beat_rate_text)
    private TextView mBeatRate;

    @ViewInject(R.id.beat_layout)
    private View mBeatLayout;

    @ViewInject(R.id.sum_flow_text)
    private TextView mSumFlow;

    @ViewInject(R.id.sum_flow_unit) 
    private TextView mSumFlowUnit;

    @ViewInject(R.id.traffic_busy_time_text)
    private TextView mBusyTime;

    @ViewInject(R.id.sum_devices_text)
    private TextView mSumDevice;

    @ViewInject(R.id.score_text)
    private TextView mScore;

    @ViewInject(R.id.urouter_terminal_manage)
    private View mTerminalLayout;

    // URouter切换按钮
    @ViewInject(R.id.iv_more_urouter)
    private View mSwitchUrouter;

    @ViewInject(R.id.bind_router)
    private View mBindTip;

    // URouter切换图标和名称
    @ViewInject(R.id.tv_current_urouter)
    private TextView tv_current_urouter;

    /**
     * Router switcher. initViewState makes it visible only for a remote login with at least two
     * bound routers.
     */
    @ViewInject(R.id.ll_more_urouter)
    private LinearLayout mllMoreURouter;

    /**
     * Built lazily by initDialogView. closeMoreURouterPopupWindow dismisses it and sets it to
     * null, so the next opening rebuilds it and reloads the router names.
     */
    private PopupWindow mMoreURouterPopupWindow;

    /**
     * This and the row views and name labels below stay null until initDialogView inflates the
     * popup, and only that popup code uses them.
     */
    private LinearLayout ll_router1; // 切换路由

    private LinearLayout ll_router2; // 切换路由

    private TextView tv_name_urouter1;
    
    private TextView tv_name_urouter2;

    private RelativeLayout rl_router0;
    
    private TextView tv_name_urouter0;

    // 定时请求实时速率的线程
    static class ChartRefreshThread extends Thread {
        /**
         * Lazily created singleton. cancel sets it to null, so the next getInstance builds a fresh
         * Thread, because a Thread object can be started only once.
         */
        private static ChartRefreshThread _instance = null;
        /**
         * Loop flag checked by run on every pass. start also reads it so that a second start call
         * on a running instance does nothing.
         */
        private boolean isRunning = false;
        private int mInterval;

        private ChartRefreshThread() {
            setName("ChartRefreshThread");
        }

        public static ChartRefreshThread getInstance() {
            if (_instance == null) {
                _instance = new ChartRefreshThread();
            }

            return _instance;
        }

        /**
         * Tells MessageHandle to begin fetching the WAN rate, stores the tick interval in
         * milliseconds and starts the thread. Repeated onResume calls without a cancel in between
         * therefore don't try to start the thread twice.
         */
        public void start(int interval) {
            if (!isRunning) {
                MessageHandle.getInstance().onStartGetWanRate();
                this.mInterval = interval;
                isRunning = true;
                _instance.start();
            }
        }

        /**
         * Stops the WAN rate fetch and clears the flag without interrupting the thread. The loop
         * ends when it next checks the flag, after its current sleep.
         */
        public void cancel() {
            if (_instance != null) {
                MessageHandle.getInstance().onStopGetWanRate();
                isRunning = false;
                _instance = null;
            }
        }

        @Override
        public void run() {
            // Posts one MSG_UPDATE_REAL_TIME_SPEED per interval to the application handler, and
            // handleMessage answers each with updateRealTimeSpeedDisplay. With an adapter
            // frequency of 2, beginDataRefresh passes 2000, so one tick arrives every two seconds.
            while (isRunning) {
                UApplication.getInstance().sendEmptyMessage(MessageUtil.MSG_UPDATE_REAL_TIME_SPEED);
                try {
                    // Any exception from sleep, interruption included, is swallowed and the loop
                    // goes on until the flag is cleared.
                    Thread.sleep(this.mInterval);
                } catch (Exception e) {
                }
            }
        }

    }

    private LinkedList<Integer> mRealTimeSpeedList;
    /**
     * Owns the chart view placed in mURouterFlowLayout and draws from mStatisticList. Its
     * getFrequency, in seconds, sets the speed tick interval.
     */
    private URouterStatisticViewAdapter mSpeedChartAdapter;
    /**
     * The same list object the adapter holds, so updateStatistic refills it in place with clear
     * and addAll instead of assigning a new list.
     */
    private List<URouterStatisticDetail> mStatisticList;

    /**
     * scale 0 hides the statistics side and 1 shows it fully, while the router switcher and bind
     * tip fade the opposite way. For example, 0.4 gives the statistics alpha and scale 0.4 and the
     * switcher alpha 0.6.
     */
    private void setStaticLayoutParam(float scale) {
        mCheckGroup.setAlpha(scale);
        mStatisticBack.setAlpha(scale);
        mStatisticShare.setAlpha(scale);
        mURouterStatisticLayout.setAlpha(scale);
        mURouterStatisticLayout.setScaleX(scale);
        mURouterStatisticLayout.setScaleY(scale);
        mStatisticRegisterView.setAlpha(scale);
        mStatisticRegisterView.setScaleX(scale);
        mStatisticRegisterView.setScaleY(scale);
        // Negative values are clamped only for the two inverse fades. Both callers already pass
        // values within 0 to 1.
        scale = scale < 0 ? 0 : scale;
        mllMoreURouter.setAlpha(1- scale);
        mBindTip.setAlpha(1- scale);
    }

    /**
     * 根据当前偏移量计算界面偏移
     *
     * @param dis
     */
    private void calcAnimLayouts(float dis) {

        // dis is the total downward offset of the drag. Once the statistics are showing, pulling
        // further than the full slide distance changes nothing.
        if (!mAnimParams.isPlanetState && dis > mAnimParams.translateDis) {
            return;
        }

        /** 调整星球大小 */
        float scale =
                mAnimParams.translateDis == 0f ? 0f : dis
                        / mAnimParams.translateDis;

        // Clamped to the range -0.1 to 1. A small upward drag (negative dis) makes the speed
        // layout grow to as much as 1.1 times its size before the clamp stops it.
        scale = scale < -0.1f ? -0.1f : scale > 1f ? 1f : scale;// 最大缩放1倍，最小缩小0.1倍

        mNormalStatePlanets.scaleDatas(scale);

        /** 调整速度显示布局大小 */
        mSpeedLayout.setScaleX(1f - scale);
        mSpeedLayout.setScaleY(1f - scale);

        /** 调整流量历史主布局大小 */
        scale = scale < 0 ? 0 : scale > 1f ? 1f : scale;
        setStaticLayoutParam(scale);

        // Any real movement makes the switcher and back button visible. updateUI calls this method
        // with 0, which resets the positions without changing them.
        if (dis != 0f) {
            mSwitchUrouter.setVisibility(View.VISIBLE);
            mStatisticBack.setVisibility(View.VISIBLE);
        }

        // The bars never move above their resting place or lower than fully off-screen. With
        // translateDis 600, a dis of 750 moves them 600.
        dis = dis < 0f ? 0f : dis > mAnimParams.translateDis ? mAnimParams.translateDis : dis;

        /** 调整底部layout偏移量，这里几个layout同步 */
        mMessageLayout.setTranslationY(dis);
        mFuncLayout.setTranslationY(dis);
        mTabView.setTranslationY(dis);

        // The first frame in which the bars are not fully slid away triggers one redraw of the
        // whole content; the flag blocks any further ones until the animation ends.
        if (!mAnimParams.hasInvalidated) {
            if (dis < mAnimParams.translateDis) {
                mAnimParams.hasInvalidated = true;
                mContent.invalidate();
            }
        }

        LogUtil.debug(TAG, "<Func calcAnimLayouts> translationY:" + dis);
    }

    /**
     * 为layout指定大小
     *
     * @param content
     */
    private void calcLayout(final View content) {
        // Sizes come from the content height inside a global layout callback, because view heights
        // are zero before the first layout pass.
        LogUtil.trace(TAG, "<File: " + TAG + "  Func: calcLayout> "
                + "content.height : " + content.getHeight());

        mFuncLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {

                        // Each height is a fixed fraction of the content height. For 1000 px this
                        // gives a statistics top padding of 80, a chart of 352, a message bar of
                        // 81 and a function area of 346.
                        final int frgHeight = content.getHeight();

                        mURouterStatisticLayout.setPadding(0, (int) (frgHeight * 0.0802f), 0, 0);
                        mURouterStatisticLayout.getLayoutParams().height = (int) (frgHeight * 1f);
                        mURouterFlowLayout.getLayoutParams().height = (int) (frgHeight * 0.3528f);
                        mMessageLayout.getLayoutParams().height = (int) (frgHeight * 0.08197f);    
                        int funcHeight = (int) (frgHeight * 0.3462f);
                        mFuncLayout.getLayoutParams().height = funcHeight;

                        // The distance that slides the message bar, the function area and the tab
                        // bar off the screen. With heights 81, 346 and a tab bar of 100, it is
                        // 526. This uses the tab bar's layout-param height, so that must be a
                        // pixel value rather than a wrap or match constant.
                        mAnimParams.translateDis =
                                mMessageLayout.getLayoutParams().height
                                        + mFuncLayout.getLayoutParams().height
                                        + mTabView.getLayoutParams().height - 1;

                        int funcWidth = mFuncLayout.getWidth();
                        
                        // The four tiles form a 2×2 grid in the function area, and a 1 dp divider
                        // is taken away before halving. With a 346 px area and 1 dp = 3 px, each
                        // tile is 171 px high.
                        mTerminalLayout.getLayoutParams().height = (funcHeight - ImageUtil.dp2px(1)) / 2;
                        mSpeedTestLayout.getLayoutParams().height = (funcHeight - ImageUtil.dp2px(1)) / 2;
                        mSignalLayout.getLayoutParams().height = (funcHeight - ImageUtil.dp2px(1)) / 2;
                        mMoreSettingLayout.getLayoutParams().height = (funcHeight - ImageUtil.dp2px(1)) / 2;
                        mTerminalLayout.getLayoutParams().width = (funcWidth - ImageUtil.dp2px(1)) / 2;
                        mSpeedTestLayout.getLayoutParams().width = (funcWidth - ImageUtil.dp2px(1)) / 2;
                        mSignalLayout.getLayoutParams().width = (funcWidth - ImageUtil.dp2px(1)) / 2;
                        mMoreSettingLayout.getLayoutParams().width = (funcWidth - ImageUtil.dp2px(1)) / 2;

                        content.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
        // Centres the speed layout on a line at 26.28% of the content height. With content 1000
        // and layout 120, topMargin is 262 - 60 = 202. The stored height means a change of width
        // alone doesn't trigger another setLayoutParams.
        mSpeedLayout
                .setSizeChangedListener(new SizeChangedLinearLayout.SizeChangedListener() {
                    private int mSpeedLayoutHeight;

                    @Override
                    public void sizeChanged(int w, int h, int oldw, int oldh) {
                        if (mSpeedLayoutHeight != h) {
                            mSpeedLayoutHeight = h;

                            ViewGroup.MarginLayoutParams params =
                                    (ViewGroup.MarginLayoutParams) mSpeedLayout
                                            .getLayoutParams();
                            params.topMargin =
                                    (int) (content.getHeight() * 0.2628f - mSpeedLayoutHeight / 2);

                            LogUtil.trace(TAG,
                                    "<File: "
                                            + TAG
                                            + "  Func: calcLayout> "
                                            + "content.height : "
                                            + content.getHeight()
                                            + "  mSpeedLayout.height : "
                                            + mSpeedLayout.getHeight()
                                            + "  mSpeedLayout.topMargin : "
                                            + params.topMargin);
                            mSpeedLayout.setLayoutParams(params);
                        }
                    }
                });
        // Puts the no-network panel 22% of the way down. Only the params object is changed, so the
        // margin shows on the next layout.
        mNoNetLayout
                .setSizeChangedListener(new SizeChangedLinearLayout.SizeChangedListener() {
                    @Override
                    public void sizeChanged(int w, int h, int oldw, int oldh) {
                        ViewGroup.MarginLayoutParams params =
                                (ViewGroup.MarginLayoutParams) mNoNetLayout
                                        .getLayoutParams();

                        params.topMargin = (int) (content.getHeight() * 0.22f);
                    }
                });
    }

    /**
     * Routes application messages to view updates. Every case returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        // All four events can change the network classification, so each re-runs the same check
        // and refreshes the panel.
        case NetWorkReachableUtil.MSG_REAHCABLE_CHAGE:
        case MessageUtil.MSG_REMOTE_DEVICE_ONLINE_OFFLINE_CHANGED:
        case MessageUtil.MSG_REMOTE_WIFI_OPEN_CLOSE_CHANGED:
        case WiFiEngine.BHU_WIFI_STATE_CHANGED:
            this.handleLocalRemoteNetworkState();
            break;

        // A remote login performs the onResume steps, then the config, statistics and forum-login
        // requests that initContent sends, so the screen matches the new session without being
        // recreated.
        case MessageUtil.MSG_LOGIN_SUCCESS_R:
            LogUtil.trace(TAG, "remote login success");
            setSpeed();
            this.initViewState();
            this.mNetUtil.startRunnable();
            this.handleLocalRemoteNetworkState();

            beginDataRefresh();
            MessageHandle.getInstance().onRefreshConfig();

            MessageHandle.getInstance().onGetRouterStatistic(
                    MessageHandle.getInstance().getRouterMac());
            if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_REMOTE) {
                RemoteMsgHelper.getInstance().onForumLogin();
            }
            break;

        // Once the bind list arrives, initViewState can show or hide the router switcher and set
        // the current router's name.
        case MessageUtil.MSG_FETCH_BIND_SUCCESS_R:
            this.initViewState();
            break;

        case MessageUtil.MSG_UPDATE_REAL_TIME_SPEED:
            // 实时速率
            updateRealTimeSpeedDisplay();
            break;
        // beginDataRefresh also posts this message itself, so the signal label is filled from the
        // stored power level before any new config arrives.
        case MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_OK:
            updateSingal(MessageHandle.getInstance().getPower());
            break;
        case MessageUtil.MSG_GETSTATIONLIST_OK:
            refreshTerminalCount();
            break;
        case MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_FAIL:
            mSingalText.setText(this.getString(R.string.invalid_number));
            break;
        case MessageUtil.MSG_GETSTATIONLIST_FAIL:
            mTerminalCount.setText(this.getString(R.string.invalid_number));
            break;
        // Also posted by beginDataRefresh, which redraws the statistics from stored data straight
        // away.
        case MessageUtil.MSG_GET_UROUTER_STATISTIC_OK:
            updateStatistic();
            break;
        // Posted by switchURouter after 500 ms, with the new router's name in obj.
        case MessageUtil.MSG_UROUTER_SWITCH_OK:
            // 切换路由Fragment
            if (msg.obj != null) {
                tv_current_urouter.setText(msg.obj.toString());
                ToastUtil.makeCenterText(getActivity(), "已切换至"
                        + msg.obj.toString(), Toast.LENGTH_SHORT);
            }
            break;
        default:
            break;
        }

        return false;
    }

    /**
     * Builds a dense per-hour list for the chart, with missing hours filled in as zero-byte
     * entries. Today runs from hour 0 to the lower of the latest reported hour and the current
     * hour; yesterday always has 24 entries. For example, today's data for hours 1 and 3 at 05:xx
     * gives hours 0 to 3, with 0 and 2 empty.
     */
    private void updateStatistic() {
        URouterStatistic us = MessageHandle.getInstance().getDataStore().getURouterStatistic();
        if (us != null) {
            // 判断今天、昨天
            List<URouterStatisticDetail> list = null;
            // Default empty-state text. The yesterday branch replaces it only when yesterday's
            // summary is missing.
            String prompt = "今天暂无统计数据";
            URouterStatisticMain usm;
            Map<Integer, URouterStatisticDetail> map = new HashMap<Integer, URouterStatisticDetail>();
            if (mTodayRadio.isChecked()) {
                usm = us.getTodayMain();
                if (usm == null) {
                    prompt = "今天暂无统计数据";
                }
                List<URouterStatisticDetail> srcList = us.getTodayList();
                if (srcList != null) {
                    int maxHour = 0;
                    for (int i = 0; i < srcList.size(); i++) {
                        URouterStatisticDetail usd = srcList.get(i);
                        int hour = usd.getHour();
                        if (hour > maxHour) {
                            maxHour = hour;
                        }
                        // If two entries share an hour, the later one in srcList overwrites the
                        // earlier.
                        map.put(hour, usd);
                    }
                    // Current hour from the device clock as 0 to 23. It caps maxHour, so entries
                    // timestamped later than now are left out. With data up to hour 7 at 05:xx,
                    // only hours 0 to 5 are shown.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH");
                    String currHourStr = sdf.format(new Date());
                    int currHour = Integer.parseInt(currHourStr);

                    if (maxHour > currHour) {
                        maxHour = currHour;
                    }

                    list = new ArrayList<URouterStatisticDetail>();
                    for (int i = 0; i <= maxHour; i++) {
                        URouterStatisticDetail usd = map.get(i);
                        if (usd == null) {
                            usd = new URouterStatisticDetail();
                            usd.setHour(i);
                            usd.setRxBytes(0);
                        }
                        list.add(usd);
                    }
                }
            } else {
                usm = us.getYesterdayMain();
                if (usm == null) {
                    prompt = "昨天暂无统计数据";
                }
                List<URouterStatisticDetail> srcList = us.getYesterdayList();
                if (srcList != null) {
                    for (int i = 0; i < srcList.size(); i++) {
                        URouterStatisticDetail usd = srcList.get(i);
                        map.put(usd.getHour(), usd);
                    }
                    list = new ArrayList<URouterStatisticDetail>();
                    for (int i = 0; i < 24; i++) {
                        URouterStatisticDetail usd = map.get(i);
                        if (usd == null) {
                            usd = new URouterStatisticDetail();
                            usd.setHour(i);
                            usd.setRxBytes(0);
                        }
                        list.add(usd);
                    }
                }
            }
            
            // A summary switches on all the statistic views; without one, only the prompt text is
            // shown. rxBytes is multiplied by 1024 before UIUtil formats it into a value and a
            // unit.
            if (usm != null) {
                float value = usm.getRxBytes();
                TransferInfo t = UIUtil.getTransferInfo(value*1024, false);
                mSumFlow.setText(t.valueStr);
                mSumFlowUnit.setText(t.unit);

                mSumDevice.setText(usm.getSta() + "");
                mBusyTime.setText(usm.getMaxTime() + "");
                mScore.setText(usm.getScore() + "");
                mBeatRate.setText(usm.getKO());
                mStatisticProgress.setMainProgress(usm.getScore());

                mEmptyText.setVisibility(View.GONE);
                mURouterFlowLayout.setVisibility(View.VISIBLE);
                mURouterStatisticMainLayout.setVisibility(View.VISIBLE);
                mStatisticProgress.setVisibility(View.VISIBLE);
                mRateLayout.setVisibility(View.VISIBLE);
                mBeatLayout.setVisibility(View.VISIBLE);
            } else {
                mEmptyText.setText(prompt);
                mEmptyText.setVisibility(View.VISIBLE);
                mURouterFlowLayout.setVisibility(View.GONE);
                mURouterStatisticMainLayout.setVisibility(View.GONE);
                mStatisticProgress.setVisibility(View.GONE);
                mRateLayout.setVisibility(View.GONE);
                mBeatLayout.setVisibility(View.GONE);
            }
            
            // When the source list is null, the chart keeps its earlier data and isn't redrawn.
            if (list != null) {
                mStatisticList.clear();
                mStatisticList.addAll(list);
                mSpeedChartAdapter.invalidate();
            }
        }
    }

    /**
     * signal indexes the power table, so it must lie between 0 and 27. If the stored signalDmb
     * equals the current power, signalRate × 5 is used instead. The value is then grouped: under
     * 167 gives 1, under 334 gives 2, otherwise 3. For example, index 27 gives 500 and so 3, and a
     * matching signalRate of 40 gives 200 and so 2.
     */
    private void updateSingal(int signal) {
        int signalGet = mCookie.getIntExtra("signalDmb");
        int signalRate = mCookie.getIntExtra("signalRate");
        int signalNum = MessageHandle.getInstance().getPower();
        int progress = (int)this.power[signal];
        if (signalGet != -1) {
            if (signalGet == signalNum) {
                progress = signalRate * 5;
            } 
        }

        int result;
        if (progress < 167) {
            result = 1;
        } else if (progress < 334) {
            result = 2;
        } else {
            result = 3;
        }
        mSingalText.setText(result+"");
    }

    /**
     * Counts only stations flagged online, so offline entries in the list don't add to the number
     * shown.
     */
    private void refreshTerminalCount() {
        List<? extends StationInfo> stations =
                MessageHandle.getInstance().getStationList();
        int count = 0;
        for (StationInfo tmp : stations) {
            if (tmp.isOnline) {
                count++;
            }
        }

        mTerminalCount.setText(count + "");
    }

    /**
     * Back always closes the router popup, slides back to the planet view and dismisses any open
     * share board.
     */
    @Override
    public void onBackPressed() {
        closeMoreURouterPopupWindow();
        mSwitchUrouter.setVisibility(View.VISIBLE);
        mStatisticBack.setVisibility(View.VISIBLE);
        startAnimation(true);
        ShareUtil.getInstance().dismissShareBoard();
    }
    
    /**
     * Setting the field to null makes initDialogView rebuild the popup next time, which reloads
     * the router names.
     */
    private void closeMoreURouterPopupWindow() {
        if (mMoreURouterPopupWindow != null) {
            mMoreURouterPopupWindow.dismiss();
            mMoreURouterPopupWindow = null;
        }
    }

    /**
     * Shows one row for each bound router, in list order, and hides the rest. For example, two
     * routers show rows 0 and 1 with their names and hide row 2. Row 0 gets no click listener in
     * initDialogView; only rows 1 and 2 start a switch.
     */
    private void initByBindList() {
        List<FetchBindInfo> list = RemoteMsgHelper.getInstance().getBindList();
        ViewGroup[] group = {rl_router0, ll_router1, ll_router2};

        for (int i = 0; i <group.length; i++) {
            group[i].setVisibility(View.GONE);
        }

        for (int i = 0; i < list.size(); i++) {
            group[i].setVisibility(View.VISIBLE);
        }

        if (rl_router0.getVisibility() == View.VISIBLE) {
            tv_name_urouter0.setText(list.get(0).getName());
        }

        if (ll_router1.getVisibility() == View.VISIBLE) {
            tv_name_urouter1.setText(list.get(1).getName());
        }

        if (ll_router2.getVisibility() == View.VISIBLE) {
            tv_name_urouter2.setText(list.get(2).getName());
        }
    }
    
    /**
     * The transparent background drawable, together with setOutsideTouchable, lets a touch outside
     * the popup dismiss it. The popup opens below mllMoreURouter.
     */
    private void initDialogView() {
        if (mMoreURouterPopupWindow == null) {
            View promptView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_more_urouter, null);

            mMoreURouterPopupWindow = new PopupWindow(getActivity());
            mMoreURouterPopupWindow.setContentView(promptView);

            mMoreURouterPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mMoreURouterPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            mMoreURouterPopupWindow.setClippingEnabled(false);
            mMoreURouterPopupWindow.setOutsideTouchable(true);
            mMoreURouterPopupWindow.setTouchable(true);
            mMoreURouterPopupWindow
                    .setBackgroundDrawable(new ColorDrawable(0x00000000)); // 空白处点击消失
            mMoreURouterPopupWindow
                    .setAnimationStyle(R.style.home_prompt_popup_animation); // 设置PopupWindow的动画
             
            rl_router0 = (RelativeLayout) promptView.findViewById(R.id.rl_urouter_0); // 第一个路由
            ll_router1 = (LinearLayout) promptView.findViewById(R.id.ll_urouter_1); // 第二个路由
            ll_router2 = (LinearLayout) promptView.findViewById(R.id.ll_urouter_2); // 第三个路由
            ll_router1.setOnClickListener(switchURouter1Listener);// 切换到第二个路由
            ll_router2.setOnClickListener(switchURouter2Listener);// 切换到第三个路由
            
            tv_name_urouter0 = (TextView) promptView.findViewById(R.id.tv_name_urouter0); 
            tv_name_urouter1 = (TextView) promptView.findViewById(R.id.tv_name_urouter1);
            tv_name_urouter2 = (TextView) promptView.findViewById(R.id.tv_name_urouter2);
            UIUtil.setFont(promptView);

            initByBindList();
        }
        
        mMoreURouterPopupWindow.showAsDropDown(mllMoreURouter);
    }

    /**
     * Order matters here. Injection has to come before any view use, the chart is added before the
     * layout callback runs, and AnimParams is created here before the first layout pass writes
     * translateDis. The config and statistics requests are sent once per view creation, not on
     * each resume.
     */
    @Override
    public View initContent(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.trace(TAG, "<Func initContent> enter");

        RelativeLayoutEx view =
                (RelativeLayoutEx) inflater.inflate(R.layout.fragment_urouter,
                        null);
        ViewUtils.inject(this, view);
        initStatisticLayout();
        this.mTabView = ((HomeAct) mParent).getTabBar();
        this.calcLayout(view);
        this.mAnimParams = new AnimParams();
        view.setOnDispatchTouchListner(this);

        // 为了防止事件穿透，穿透为首页的跟布局
        view.setOnTouchListener(this);

        this.mCookie = new BhuCookie(this.getActivity());

        this.mNoNetworkPlanets = new NoNetworkPlanetsModel(mPlanetView);
        this.mNormalStatePlanets = new URouterPlanetsModel(mPlanetView);
        this.mNetUtil = new NetWorkReachableUtil();
        MessageHandle.getInstance().onRefreshConfig();
        MessageHandle.getInstance().onGetRouterStatistic(
                MessageHandle.getInstance().getRouterMac());
        if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_REMOTE) {
            RemoteMsgHelper.getInstance().onForumLogin();
        }
        return view;
    }

    /**
     * Only a remote login shows the statistics controls and sharing. Other login types get the
     * bind tip and the register view instead. The switcher label shows the first bound router.
     */
    private void initViewState() {
        if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_REMOTE) {
            mBindTip.setVisibility(View.GONE);
            mCheckGroup.setVisibility(View.VISIBLE);
            mStatisticShare.setVisibility(View.VISIBLE);
            mURouterStatisticLayout.setVisibility(View.VISIBLE);
            mStatisticRegisterView.setVisibility(View.GONE);
            List<FetchBindInfo> list = RemoteMsgHelper.getInstance().getBindList();
            if (list.size() >= 2) {
                mllMoreURouter.setVisibility(View.VISIBLE);
                tv_current_urouter.setText(list.get(0).getName());
            } else {
                mllMoreURouter.setVisibility(View.GONE);
            }
        } else {
            mBindTip.setVisibility(View.VISIBLE);
            mllMoreURouter.setVisibility(View.GONE);
            mCheckGroup.setVisibility(View.GONE);
            mStatisticShare.setVisibility(View.GONE);
            mURouterStatisticLayout.setVisibility(View.GONE);
            mStatisticRegisterView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts with the statistics side fully hidden and the switcher fully visible, which matches
     * the planet state AnimParams begins in.
     */
    private void initStatisticLayout() {
        mRealTimeSpeedList = new LinkedList<Integer>();

        mStatisticList = new ArrayList<URouterStatisticDetail>();
        mSpeedChartAdapter = new URouterStatisticViewAdapter(mParent, mStatisticList);
        mURouterFlowLayout.addView(mSpeedChartAdapter.getChartView());
        mStatisticProgress.setParam(0, 0XFFFFFFFF, 0XFFE6FD4C);
        mStatisticProgress.setMainProgress(0);
        mStatisticProgress.setSubProgress(100);
        this.setStaticLayoutParam(0);
        mCheckGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateStatistic();
            }
        });
    }

    /**
     * The click-injection library attaches this to every listed id. isCouldClick can drop the
     * click before any action happens.
     */
    @SuppressWarnings("unused")
	@OnClick({ R.id.urouter_speed_layout, 
        R.id.urouter_register_action, 
        R.id.iv_more_urouter, 
        R.id.bind_router, 
        R.id.title_layout_back, 
        R.id.statistic_share, 
        R.id.urouter_terminal_manage, 
        R.id.urouter_speed_test, 
        R.id.urouter_signal_manage, 
        R.id.urouter_more_setting, 
        R.id.urouter_message_layout, 
        R.id.urouter_connect_network })
    private void onClick(View v) {
        if (!isCouldClick()) {
            return;
        }

        Intent intent;
        switch (v.getId()) {
        case R.id.urouter_register_action: {
            intent = new Intent(getActivity(), RemoteLoginAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            UBaseAct.toNextAnim(getActivity());    
            }
            break;
        case R.id.urouter_speed_layout:
            this.startAnimation(false);
            break;
        // With exactly two routers, a tap switches straight to the second one; with three it opens
        // the popup; any other count does nothing.
        case R.id.iv_more_urouter:
            List<FetchBindInfo> list = RemoteMsgHelper.getInstance().getBindList();
            if (list.size() == 2) {
                switchURouter(list.get(1).getMac(), list.get(1).getName());
            } else if (list.size() == 3) {
                // 弹出Dialog，切换路由
                initDialogView();
            }
            break;
        case R.id.bind_router:
            startActivity(new Intent(mParent, RemoteLoginAct.class));
            UBaseAct.toNextAnim(getActivity());
            break;
        case R.id.title_layout_back:
            mSwitchUrouter.setVisibility(View.VISIBLE);
            mStatisticBack.setVisibility(View.VISIBLE);
            this.startAnimation(true);
            break;
        case R.id.statistic_share:
            ShareUtil.getInstance().shareScreenShotPic(mParent, mURouterStatisticLayout, "分享到:", "");
            break;
        case R.id.urouter_terminal_manage:
            startActivity(new Intent(mParent, TerminalManageAct.class));
            UBaseAct.toNextAnim(getActivity());
            break;
        case R.id.urouter_speed_test:
            intent = new Intent(mParent, SpeedTestAct.class);
            startActivity(intent);
            UBaseAct.toNextAnim(getActivity());
            break;
        case R.id.urouter_signal_manage:
            intent = new Intent(mParent, SignalCondition.class);
            startActivity(intent);
            UBaseAct.toNextAnim(getActivity());
            break;
        case R.id.urouter_more_setting:
            intent = new Intent(mParent, URouterSettingAct.class);
            startActivity(intent);
            UBaseAct.toNextAnim(getActivity());
            break;
        case R.id.urouter_message_layout:
            intent = new Intent(mParent, ForumAct.class);
            startActivity(intent);
            UBaseAct.toNextAnim(getActivity());
            break;
        case R.id.urouter_connect_network:
            this.handleNoNetworkBtn();
            break;
        default:
            break;
        }
    }

    /**
     * Turns the current failure state into a screen to open. NORMAL and UNKNOWN fall through with
     * no intent, so the button does nothing in those states even though UNKNOWN's label suggests
     * exiting.
     */
    private void handleNoNetworkBtn() {

        Intent intent = null;
        switch (this.mWiFiState) {
        case STATE_DISCONNECT:
        // WiFi连接设置
        case STATE_REMOTE_NETWORK_DISABLE:
            // 网络设置
            intent = new Intent(Settings.ACTION_SETTINGS);
            break;
        case STATE_SWITCH_CONNECT:
            intent = new Intent(getActivity(), LocalLoginAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            break;
        case STATE_NETWORK_DISABLE:
            // 无法到达互联网，进入引导设置界面
            intent = new Intent(getActivity(), GuideWanTypeActRemote.class);
            break;
        case STATE_DEVICE_OFFLINE:
            // 设备离线
            RemoteMsgHelper.getInstance().clearData();
            stopDataRefresh(); // while the polls can still be reached through the login
            MessageHandle.getInstance().setLoginType(MessageHandle.UNLOGIN);
            intent = new Intent(getActivity(), ConnectWifiAct.class);
            UApplication.getInstance().finishAllActivities();
            break;
        case STATE_WIFI_CLOSED:
            intent = new Intent(getActivity(), PluginWiFiTimeAct.class);
            break;
        default:
            break;
        }

        if (intent != null) {
            startActivity(intent);
            UBaseAct.toNextAnim(getActivity());
        }
    }
    
    /**
     * Polling stops before the MAC changes and restarts afterwards, so the tick thread and station
     * list poll run against the new router, and the old station list is cleared first. The name
     * message is posted 500 ms later on the current handler, and handleMessage shows it with a
     * toast.
     */
    public void switchURouter(String mac, String name) {
        this.stopDataRefresh();
        MessageHandle.getInstance().getStationList().clear();
        MessageHandle.getInstance().setURouterMac(mac);
        this.beginDataRefresh();
        MessageHandle.getInstance().onRefreshConfig();
        this.setSpeed();
        this.handleLocalRemoteNetworkState();

        Message msg = new Message();
        msg.what = MessageUtil.MSG_UROUTER_SWITCH_OK;
        msg.obj = name;
        UApplication.getInstance().getCurrHandler()
                .sendMessageDelayed(msg, 500);
    }

    @Override
    public void onPause() {
        stopDataRefresh();
        super.onPause();
    }

    /**
     * Ends all three pollers started by onResume: the speed tick thread, the station list fetch
     * and the reachability runnable.
     */
    private void stopDataRefresh() {
        LogUtil.debug(TAG, "<Func stopDataRefresh> enter");
        // onResume begins the refresh whether or not the user is logged in, so it always stops.
        ChartRefreshThread.getInstance().cancel();
        MessageHandle.getInstance().onStopGetStationList();
        mNetUtil.stopRunnable();
    }

    /**
     * The reachability runnable starts before handleLocalRemoteNetworkState reads
     * isNetworkReachable, and beginDataRefresh comes last so its posted messages find the views
     * already set up.
     */
    @Override
    public void onResume() {
        LogUtil.debug(TAG, "<Func onResume> enter");
        super.onResume();
        this.setSpeed();
        this.initViewState();
        this.mNetUtil.startRunnable();
        this.handleLocalRemoteNetworkState();
        this.beginDataRefresh();
    }

    /**
     * Only remote logins update the figure, and only when the stored speed is positive; otherwise
     * the labels keep their previous text.
     */
    private void setSpeed() {
        int loginType = MessageHandle.getInstance().getLoginType();
        if (loginType == MessageHandle.LOGIN_REMOTE) {
            double speed = MessageHandle.getInstance().getDataStore().getCurrSpeed();
            if (speed > 0) {
                TransferInfo t = UIUtil.getTransferInfo((float)speed, false);
                mCurrSpeed.setText(t.valueStr);
                mCurrSpeedUnit.setText(t.unit);
            }

        }
    }

    /**
     * 处理本地和远程网络状态
     */
    private void handleLocalRemoteNetworkState() {
        if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_LOCAL) {
            this.checkLocalState();
        } else if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_REMOTE) {
            this.checkRemoteState();
        }
    }

    /**
     * 检查本地WiFi联网状态
     */
    private void checkLocalState() {
        WifiStatus wStatus = UApplication.getInstance().getWifiStatus();
        URouterWiFiInfo uInfo =
                DeviceNetworkHelper.getInstance().mRouterWiFiInfo;

        if (!wStatus.isWifiConnected) {

            LogUtil.trace(TAG, "<File: " + TAG + "  Func: checkWifiState> "
                    + "isWifiConnected false.");
            mWiFiState = WiFiState.STATE_DISCONNECT;
        } else {

            LogUtil.trace(TAG, "<File: " + TAG + "  Func: checkWifiState> "
                    + "isWifiConnected true.");
            if (uInfo.bssid == null
                    || wStatus.apConInfo.strBssId.equalsIgnoreCase(uInfo.bssid)) {
                // 网络连接正常
                boolean networkAvailable = mNetUtil.isNetworkReachable();
                mWiFiState =
                        networkAvailable ? WiFiState.STATE_NORMAL
                                : WiFiState.STATE_NETWORK_DISABLE;
            } else {
                // 切换了WiFi，需要重新登录
                LogUtil.trace(TAG, "<File: " + TAG + "  Func: checkWifiState> "
                        + "WiFi已切换连接.");
                mWiFiState = WiFiState.STATE_SWITCH_CONNECT;
            }
        }

        this.updateUI(mWiFiState);
    }

    /**
     * 检查远程网络状态
     */
    private void checkRemoteState() {
        boolean networkAvailable = mNetUtil.isNetworkReachable();
        if (!networkAvailable) {
            mWiFiState = WiFiState.STATE_REMOTE_NETWORK_DISABLE;
        } else if (!RemoteMsgHelper.getInstance().isURouterOnline()) {
            mWiFiState = WiFiState.STATE_DEVICE_OFFLINE;
        } else if (MessageHandle.getInstance().isWiFiClosed()) {
            mWiFiState = WiFiState.STATE_WIFI_CLOSED;
        } else {
            mWiFiState = WiFiState.STATE_NORMAL;
        }

        this.updateUI(mWiFiState);
    }

    /**
     * Any state other than normal snaps the layouts back to the planet position immediately with
     * calcAnimLayouts(0f) and fills in the panel's prompt and button label. The upgrade notice
     * takes priority over all of this.
     */
    private void updateUI(WiFiState state) {
        if (this.mbDeviceUpgrading) {
            this.updateUIDeviceUpgrade(this.mbDeviceUpgrading);
            return;
        }

        boolean isNormal = state == WiFiState.STATE_NORMAL;

        mPlanetView.setPlanetsModel(isNormal ? mNormalStatePlanets : mNoNetworkPlanets);

        mSpeedLayout.setVisibility(isNormal?View.VISIBLE:View.GONE);
        mNoNetLayout.setVisibility(!isNormal?View.VISIBLE:View.GONE);

        if (!isNormal) {
            calcAnimLayouts(0f);

            String promptStr = "", actionStr = "";
            switch (state) {
            case STATE_UNKNOWN:
                promptStr = "未知异常";
                actionStr = "退出应用";
                break;
            case STATE_DISCONNECT:
                // WiFi没有连接
                promptStr = "WiFi已断开连接";
                actionStr = "连接WiFi";
                break;
            case STATE_SWITCH_CONNECT:
                // WiFi切换连接，要求重新连接路由器
                promptStr = "WiFi已切换连接";
                actionStr = "重新登录";
                break;
            case STATE_REMOTE_NETWORK_DISABLE:
                // 远程联网不可用，对网络设置
                promptStr = "当前无法访问互联网";
                actionStr = "设置网络";
                break;
            case STATE_NETWORK_DISABLE:
                // 无法上网
                promptStr = "当前无法访问互联网";
                actionStr = "设置网络";
                break;
            case STATE_DEVICE_OFFLINE:
                // 路由设备离线
                promptStr = "必虎路由设备处于离线状态";
                actionStr = "退出登录";
                break;
            case STATE_WIFI_CLOSED:
                // WiFi关闭
                promptStr = "WiFi已关闭";
                actionStr = "打开WiFi";
                break;
            default:
                break;
            }

            mNoNetworkText.setText(promptStr);
            mNoNetworkBtn.setText(actionStr);
        }
    }

    /**
     * Called from outside this class. Passing false restores the normal views whatever mWiFiState
     * is, and the next updateUI then brings them back in line with it. While upgrading, the action
     * button is hidden.
     */
    public void updateUIDeviceUpgrade(boolean bUpgrading) {
        this.mbDeviceUpgrading = bUpgrading;
        if (bUpgrading) {
            mPlanetView.setPlanetsModel(mNoNetworkPlanets);
            mSpeedLayout.setVisibility(View.GONE);
            mNoNetLayout.setVisibility(View.VISIBLE);
            this.calcAnimLayouts(0f);

            String promptStr = "";

            promptStr = "路由器升级大约需要5分钟！";
            
            mNoNetworkText.setText(promptStr);
            mNoNetworkBtn.setVisibility(View.GONE);
        } else {

            mPlanetView.setPlanetsModel(mNormalStatePlanets);
            mSpeedLayout.setVisibility(View.VISIBLE);
            mNoNetLayout.setVisibility(View.GONE);
            mNoNetworkBtn.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Besides starting the pollers, it posts the config and statistics messages so the signal
     * label and chart redraw at once from stored data. The tick interval is the adapter frequency
     * in seconds times 1000.
     */
    private void beginDataRefresh() {
        // 开始数据刷新
        UApplication.getInstance().sendEmptyMessage(MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_OK);

        MessageHandle.getInstance().onStartGetStationList();
        ChartRefreshThread
                .getInstance()
                .start(mSpeedChartAdapter.getFrequency() * 1000);

        MessageHandle.getInstance().onGetPluginData();
        
        UApplication.getInstance().sendEmptyMessage(MessageUtil.MSG_GET_UROUTER_STATISTIC_OK);
    }

    /**
     * isRestore true returns to the planet view; false slides the bars down by translateDis and
     * shows the statistics. All the animators run together at the default duration, and
     * isPlanetState changes when the animation starts, not when it ends.
     */
    private void startAnimation(final boolean isRestore) {
        AnimatorSet as = new AnimatorSet();

        as.playTogether(
                ObjectAnimator.ofFloat(mSpeedLayout, "ScaleX", isRestore ? 1
                        : 0), ObjectAnimator.ofFloat(mSpeedLayout, "ScaleY",
                        isRestore ? 1 : 0),
                ObjectAnimator.ofFloat(mMessageLayout, "TranslationY",
                        isRestore ? 0f : mAnimParams.translateDis),
                ObjectAnimator.ofFloat(mFuncLayout, "TranslationY",
                        isRestore ? 0f : mAnimParams.translateDis),
                ObjectAnimator.ofFloat(mTabView, "TranslationY",
                        isRestore ? 0f : mAnimParams.translateDis), 
                ObjectAnimator.ofFloat(mURouterStatisticLayout, "ScaleX",
                        isRestore ? 0 : 1),
                ObjectAnimator.ofFloat(mURouterStatisticLayout, "ScaleY",
                        isRestore ? 0 : 1), 
                ObjectAnimator.ofFloat(mURouterStatisticLayout, "Alpha",
                                isRestore ? 0 : 1),
                ObjectAnimator.ofFloat(mStatisticRegisterView, "ScaleX",
                        isRestore ? 0 : 1),
                ObjectAnimator.ofFloat(mStatisticRegisterView, "ScaleY",
                        isRestore ? 0 : 1),
                ObjectAnimator.ofFloat(mStatisticRegisterView, "Alpha",
                                isRestore ? 0 : 1),        
                ObjectAnimator.ofFloat(mCheckGroup, "Alpha",
                        isRestore ? 0 : 1), 
                ObjectAnimator.ofFloat(mStatisticBack, "Alpha",
                        isRestore ? 0: 1),
                ObjectAnimator.ofFloat(mStatisticShare, "Alpha",
                        isRestore ? 0 : 1), 
                ObjectAnimator.ofFloat(mBindTip, "Alpha", isRestore?1:0),
                ObjectAnimator.ofFloat(mllMoreURouter, "Alpha", isRestore?1:0)
                );

        as.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                // Clearing every pending callback and message on the current handler also drops
                // queued speed ticks and any delayed switch notice. New statistics are requested
                // for the side being revealed.
                Handler h = UApplication.getInstance().getCurrHandler();
                if (h != null) {
                    h.removeCallbacksAndMessages(null);
                }
                mStatisticBack.setVisibility(View.VISIBLE);
                MessageHandle.getInstance().onGetRouterStatistic(
                        MessageHandle.getInstance().getRouterMac());
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // The resting offset is synced to the actual translation, so the next drag's dis
                // starts where the bars now sit: 0 in the planet view, translateDis in the
                // statistics view.
                mAnimParams.totalDis = mFuncLayout.getTranslationY();
                // 重置标记，允许下次拖动时再次刷新
                mAnimParams.hasInvalidated = false;
                mContent.invalidate();
                Handler h = UApplication.getInstance().getCurrHandler();
                // On return to the planet view the back button is disabled at once and hidden 300
                // ms later, or at once if there is no handler. The switcher and bind tip become
                // clickable again and share is disabled; the other direction does the reverse.
                if (isRestore) {
                    mStatisticBack.setEnabled(false);
                    if (h == null) {
                        mStatisticBack.setVisibility(View.GONE);
                    } else {
                        h.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                mStatisticBack.setVisibility(View.GONE);
                            }
                        }, 300);
                    }
                    mSwitchUrouter.setEnabled(true);
                    mBindTip.setEnabled(true);
                    mStatisticShare.setEnabled(false);
                } else {
                    mStatisticBack.setEnabled(true);
                    mSwitchUrouter.setEnabled(false);
                    mBindTip.setEnabled(false);
                    mStatisticShare.setEnabled(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });

        as.start();

        // The planet model gets the same direction, so its animation runs alongside the layout
        // animators.
        mNormalStatePlanets.startAnimation(isRestore);
        mAnimParams.isPlanetState = isRestore;
        LogUtil.debug(TAG, "<Func startAnimation> translateY:"
                + mFuncLayout.getTranslationY());
    }

    /**
     * One speed tick. The rate sets the planet speed and is formatted for the large speed label.
     */
    private void updateRealTimeSpeedDisplay() {
        float rate = (float) MessageHandle.getInstance().getWanRate();
        this.adjustPlanetSpeed((int) rate);
        TransferInfo t = UIUtil.getTransferInfo(rate, true);
        mSpeed.setText(t.valueStr);
        mSpeedUnit.setText(t.unit);

    }

    /**
     * Rates under 100 give speed 1, under 300 give 3, and all others give 5. For example, 250
     * gives 3.0.
     */
    private void adjustPlanetSpeed(int netRate) {
        if (this.mNormalStatePlanets != null) {
            if (netRate < 100) {
                this.mNormalStatePlanets.speedUp(1.0f);
            } else if (netRate < 300) {
                this.mNormalStatePlanets.speedUp(3.0f);
            } else {
                this.mNormalStatePlanets.speedUp(5.0f);
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onDispatchTouch(View v, MotionEvent event) {
        if (this.mNetUtil.isNetworkReachable()
                && !this.mbDeviceUpgrading) {
            if (Build.VERSION.SDK_INT >= 19)
                LogUtil.debug(TAG, "<Func onDispatchTouch> event:"
                        + MotionEvent.actionToString(event.getAction()));
            mAnimParams.calcHelper.addMovement(event);

            float dis =
                    mAnimParams.totalDis + mAnimParams.calcHelper.getYDistance();

            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.mWiFiState == WiFiState.STATE_NORMAL) {
                    // 处理动画
                    if (!mAnimParams.calcHelper.isClickEvent()) {// 非点击事件，检测偏移值
                        // A downward release opens the statistics once dis passes 30% of
                        // translateDis: with 600, 200 opens them and 150 springs back. An upward
                        // release from the statistics (totalDis 600) returns only below 70%:
                        // dragging up 200 gives 400 and restores, while dragging up 150 gives 450
                        // and stays.
                        if (mAnimParams.calcHelper.getYDistance() > 0) {
                            this.startAnimation(dis <= mAnimParams.translateDis
                                    * mAnimParams.threshold ? true : false);
                        } else {
                            this.startAnimation(dis <= mAnimParams.translateDis
                                    * (1f - mAnimParams.threshold));
                        }
                        // 事件置为取消，禁止继续分发
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Every move event repositions the layouts live, but only in the normal state;
                // otherwise the layouts stay put.
                if (this.mWiFiState == WiFiState.STATE_NORMAL) {
                    calcAnimLayouts(dis);
                }
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Listener for popup row 1. The size check prevents a stale popup from reading past the end of
     * a shorter bind list, and the popup closes either way.
     */
    View.OnClickListener switchURouter1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<FetchBindInfo> list = RemoteMsgHelper.getInstance().getBindList();
            if (list.size() >= 2) {
                switchURouter(list.get(1).getMac(), list.get(1).getName());
            }
            closeMoreURouterPopupWindow();
        }
    };

    /**
     * Listener for popup row 2. It needs all three routers and closes the popup whether or not a
     * switch happens.
     */
    View.OnClickListener switchURouter2Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<FetchBindInfo> list = RemoteMsgHelper.getInstance().getBindList();
            if (list.size() >= 3) {
                switchURouter(list.get(2).getMac(), list.get(2).getName());
            }
            closeMoreURouterPopupWindow();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        LogUtil.debug(TAG, "<Func onAttach> enter");
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        LogUtil.debug(TAG, "<Func onDetach> enter");
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 全屏状态
        UIUtil.setTranslucentStatus(getActivity());
    }

}
