/*
 * Checks network reachability on a background thread by probing a fixed address host and then a
 * named host, and posts MSG_REAHCABLE_CHAGE to the application only when the result flips.
 * startRunnable creates the polling thread once, and stopRunnable only clears isRunning, so the
 * loop keeps sleeping without probing until probing is turned back on. mIsReachable holds the
 * latest result and is what isNetworkReachable returns.
 */
package com.telritra.urouter.utils;

import com.mivivik.base.BaseApplication;
import com.mivivik.util.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Network reachable reminds if network lost/come.<br>
 */
public class NetWorkReachableUtil {
    final String TAG = "NetWorkReachableUtil";
    Thread mRechableThread = null;
    /**
     * Starts true, so the first check posts a message only if the network is found unreachable.
     */
    boolean mIsReachable = true;

    /** Network changed message. */
    public static final int MSG_REAHCABLE_CHAGE = 0xB1920001;

    public static String SERVER_IP_BAIDU = "www.baidu.com";
    public static String SERVER_IP_SPEED = "203.0.113.23";
    /**
     * Timeout in milliseconds for each single isReachable probe.
     */
    final int REACH_TIMEOUT = 1500;

    /** Check interval for network. */
    long mCheckInterveal = 6 * 1000;
    /**
     * Read by the polling thread on every cycle; clearing it pauses probing but leaves the thread
     * alive.
     */
    boolean isRunning = true;

    public NetWorkReachableUtil() {
        super();
    }

    public boolean isNetworkReachable() {
        return mIsReachable;
    }

    public void stopRunnable() {
        LogUtil.trace(TAG, "<func: stopRunnable> enter.");
        isRunning = false;
    }

    /**
     * A new interval applies once the current sleep ends.
     */
    public void setCheckInterval(long timeInMs) {
        LogUtil.trace(TAG, "<func: setCheckInterval> enter, TimeInMs:" + timeInMs);
        mCheckInterveal = timeInMs;
    }

    public void startRunnable() {
        LogUtil.trace(TAG, "<func: startRunnable> enter.");
        isRunning = true;
        // Only the first call creates the thread; later calls just set isRunning back to true.
        if (mRechableThread == null) {
            mRechableThread = new Thread(new ReachableRunnable());
            mRechableThread.start();
        }
    }

    class ReachableRunnable implements Runnable {
        @Override
        public void run() {
            // The loop does not exit and sleeps even while paused, so a pause or resume takes
            // effect within one interval; an interrupt is printed and the loop goes on.
            while (true) {
                if (isRunning) {
                    checkReachable();
                }

                try {
                    Thread.sleep(mCheckInterveal);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * In the worst case, two 1500 ms probes, a 2000 ms wait and two more probes take about 8000 ms
     * before the loop sleeps again.
     */
    private void checkReachable() {
        LogUtil.trace(TAG, "<func: checkReachable> enter.");
        boolean bRechable = false;
        boolean bOnceRet = false;
        InetAddress baiduIA;
        InetAddress speedIA;
        try {
            // Both names are resolved before any probe is sent. If the named host cannot be
            // resolved, it counts as unreachable and only the address host is probed.
            speedIA = InetAddress.getByName(SERVER_IP_SPEED);
            try {
                baiduIA = InetAddress.getByName(SERVER_IP_BAIDU);
            } catch (UnknownHostException e) {
                baiduIA = null;
            }

            bOnceRet = speedIA.isReachable(REACH_TIMEOUT);
            if (bOnceRet) {
                bRechable = true;
            } else {
                bOnceRet = baiduIA != null && baiduIA.isReachable(REACH_TIMEOUT);

                if (bOnceRet) {
                    bRechable = true;
                } else {
                    // Both hosts failed, wait and try once more
                    Thread.sleep(2000);
                    bOnceRet = speedIA.isReachable(REACH_TIMEOUT);
                    if (bOnceRet) {
                        bRechable = true;
                    } else {
                        bOnceRet = baiduIA != null && baiduIA.isReachable(REACH_TIMEOUT);
                        if (bOnceRet) {
                            bRechable = true;
                        } else {
                            bRechable = false;
                        }
                    }
                }
            }
            // A message is posted only on a change: going from true to false posts once, and
            // further failed checks post nothing.
            if (bRechable != mIsReachable) {
                LogUtil.warn(TAG, "<func: checkReachable> reachable is channged, isAble:" + bRechable);
                mIsReachable = bRechable;
                BaseApplication.getInstance().sendEmptyMessage(MSG_REAHCABLE_CHAGE);
            }
            LogUtil.trace(TAG, "<func: checkReachable> isAble:" + bRechable);
        } catch (Exception e) {
            LogUtil.warn(TAG, "<func: checkReachable> recv exception:" + e.toString());
        }
    }
}
