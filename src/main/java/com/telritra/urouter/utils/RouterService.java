/*
 * Runs a repeating poll on a daemon Timer. startUpdateThread creates the timer and schedules a
 * one-shot task with no delay. Each run calls the message handler's routerHandle, then stops the
 * timer if the application is not on top, or else schedules the next one-shot task 500 ms later.
 * Start and stop change mTimer under the instance lock and start creates a timer only when none
 * exists, so at most one timer runs at a time.
 */
package com.telritra.urouter.utils;

import com.telritra.urouter.UApplication;
import com.mivivik.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RouterService{
	final static String TAG = "RouterService";
	public static boolean isOnlineNotify = false;
	final static long TIMER_REPEAT_INTERVAL = 1000L/2;
	final boolean isDebug = false;
	
	private static RouterService __instance = null;
	public static RouterService getInstance(){
		if(__instance == null){
			__instance = new RouterService();
		}
		return __instance;
	}
	
	Timer mTimer = null;
	/**
	 * Each task sets this to the timer that was current when the task was created. Each Timer has
	 * its own thread, so the value tells a run which timer it came from.
	 */
	private final ThreadLocal<Timer> mTickOwner = new ThreadLocal<Timer>();
	
	RouterService(){
	}
	
	public synchronized void startUpdateThread(){
		LogUtil.trace(TAG, "<func: startUpdateThread> enter.");
		if(mTimer == null){
			mTimer = new Timer(true);
			mTimer.schedule(new RouterTimerTask(),0);
		}		
	}
	public synchronized void stopUpdateThread(){
		LogUtil.trace(TAG, "<func: stopUpdateThread> enter.");	
		if(mTimer != null){
			mTimer.cancel();
			mTimer =null;
		}
	}
	private void onHandleTrigger(){
		LogUtil.debug(TAG, "<func: onHandleTrigger> enter.");
		MessageHandle.getInstance().routerHandle();
		LogUtil.debug(TAG, " isOnTop : " + UApplication.getInstance().isOnTop());
		if(UApplication.getInstance().isOnTop() == false){
			LogUtil.debug(TAG, "<func: onHandleTrigger> going to end timer.");
			stopUpdateThread();
			return;
		}else{
			synchronized(this){
				// A task from a stopped timer must not add a chain to a newer timer. Scheduling on
				// a cancelled Timer would also throw IllegalStateException.
				if(mTimer == null || mTimer != mTickOwner.get())return;
				mTimer.schedule(new RouterTimerTask(),TIMER_REPEAT_INTERVAL);
			}
		}
	}
	class RouterTimerTask extends TimerTask{
		/**
		 * Captured at construction. startUpdateThread assigns mTimer before creating the first
		 * task, so this holds the new timer.
		 */
		final Timer owner = mTimer;
		@Override
		public void run() {
			mTickOwner.set(owner);
			onHandleTrigger();
		}
	}
	
}
