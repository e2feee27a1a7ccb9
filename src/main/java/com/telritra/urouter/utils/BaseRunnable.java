/*
 * Base for a polled job: a caller checks isRunItNow and then calls run, which passes the
 * subclass's result code to handleResult. handleResult then disables the job or moves its next
 * trigger time forward, according to mRunnableType.
 */
package com.telritra.urouter.utils;

import com.mivivik.util.LogUtil;

public abstract class BaseRunnable {
	public static final String BASE_TAG="BaseRunnable";
	public static final int TYPE_RUN_ONLY_ONCE=0;
	public static final int TYPE_RUN_ONLY_IF_OK=1;
	public static final int TYPE_RUN_REPEAT=2;
	
	public int mRunnableType = TYPE_RUN_REPEAT;
	public boolean mIsRunnable = true;
	public long mRepeatIntervalInMills = 25 * 1000;
	public long mTriggerTimeInMills = 0;
	public String mStrRunnableName="";
	
	/**
	 * True only when the job is enabled and its trigger time has been reached. With the initial
	 * trigger time of 0, a new job is due at once.
	 */
	public boolean isRunItNow() {
		boolean rRet = false;
		if (mIsRunnable == false) {
			return rRet;
		}

		long curr = System.currentTimeMillis();
		if (mTriggerTimeInMills > curr) {
			return rRet;
		}

		return true;
	}

	public void handleResult(int nRet) {
		LogUtil.trace(BASE_TAG, "<func: handleResult> enter, nRet:"+nRet+" mRunnableType:"+mRunnableType);
		switch(mRunnableType) {
		case TYPE_RUN_ONLY_ONCE:
			mIsRunnable=false;
			break;
		case TYPE_RUN_ONLY_IF_OK:
			if(0==nRet){
			   mIsRunnable=false;	
			}else{
				// A non-zero result schedules a retry. For example, a failure at 1,000,000 ms with
				// the default 25,000 ms interval makes the job due again at 1,025,000 ms.
				mTriggerTimeInMills = System.currentTimeMillis() + mRepeatIntervalInMills;	
			}
			break;
		case TYPE_RUN_REPEAT:
		    mTriggerTimeInMills = System.currentTimeMillis() + mRepeatIntervalInMills;
		    break;
		default:
			LogUtil.trace(BASE_TAG, "<func: handleResult> unknown Type:"+mRunnableType);
			break;	
		}
	}
	
	
    public int run() {
    	int nRet=_doRun();
    	handleResult(nRet);
    	return nRet;
    }
    
    abstract int _doRun();
}
