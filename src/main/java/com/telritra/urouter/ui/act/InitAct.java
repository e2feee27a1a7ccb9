/*
 * Shows the start screen, sets up configuration, the message handler singleton and the Wi-Fi
 * receiver, and then decides which screen comes next. On each resume it either starts a remote
 * login or schedules MSG_INIT_FINISH after INIT_MIN_DELAY. A login result picks the target
 * activity and schedules the same message, so the screen stays up at least 1500 ms from resume.
 * MSG_INIT_FINISH opens the chosen activity, or ConnectWifiAct if none was chosen, and closes this
 * one.
 */
package com.telritra.urouter.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.telritra.urouter.R;
import com.telritra.urouter.ui.Configure;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.RemoteMsgHelper;
import com.mivivik.module.wifi.WiFiEngine;
import com.mivivik.util.LogUtil;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_init)
public class InitAct extends UBaseAct {
    private static final String TAG = "InitAct";
    /**
     * Minimum display time in milliseconds, counted from mLoginTime.
     */
    private static long INIT_MIN_DELAY = 1500;
    /**
     * Next screen chosen by a login result; null means no result has set it.
     */
    private Intent mIntRemote = null;
    private long mLoginTime = 0;


	@Override
	public void onClick(View v) {
		
	}

    @Override
    public boolean handleMessage(Message msg) {
    	
    	LogUtil.trace(TAG, "<func: handleMessage> recv msg, msg.what: 0x" + Integer.toHexString(msg.what));
    	
        switch(msg.what){
	        case MessageUtil.MSG_LOGIN_SUCCESS_R: // MSG_LOGIN_SUCCESS_R
	        	
		        LogUtil.trace(TAG, "<handleMessage: MSG_LOGIN_SUCCESS_R>");
		        
		        // Users with at least one bound device go to HomeAct, all others to
		        // ConnectWifiAct.
		        mIntRemote = new Intent(this, RemoteMsgHelper.getInstance().mBindInfoList.size() > 0 ? HomeAct.class: ConnectWifiAct.class);
		        
		        // Remaining display time: a success 400 ms after resume waits 1100 ms, while at
		        // 2000 ms the value is negative and the message is sent at once.
		        long lDelayTimeSuc = mLoginTime + INIT_MIN_DELAY - System.currentTimeMillis();
		        if( lDelayTimeSuc > 0 ){
		        	getHandler().sendEmptyMessageDelayed(MessageUtil.MSG_INIT_FINISH, mLoginTime + INIT_MIN_DELAY - System.currentTimeMillis());
		        }else{
		        	getHandler().sendEmptyMessage(MessageUtil.MSG_INIT_FINISH);
		        }
		        
	        	break;
	        case MessageUtil.MSG_LOGIN_FAILED_R: // MSG_LOGIN_FAILED_R
	        	
		        LogUtil.trace(TAG, "<handleMessage: MSG_LOGIN_FAILED_R>");
		        
		        mIntRemote = new Intent(this, RemoteLoginFailedAct.class);
		        
		        long lDelayTimeFail = mLoginTime + INIT_MIN_DELAY - System.currentTimeMillis();
		        if( lDelayTimeFail > 0 ){
		        	getHandler().sendEmptyMessageDelayed(MessageUtil.MSG_INIT_FINISH, mLoginTime + INIT_MIN_DELAY - System.currentTimeMillis());
		        }else{
		        	getHandler().sendEmptyMessage(MessageUtil.MSG_INIT_FINISH);
		        }
		        
	        	break;
	        case MessageUtil.MSG_INIT_FINISH: // 结束初始化页面，跳转到下一页面
	        	
	        	if (mIntRemote != null) {
	        		startActivity(mIntRemote);
	        	} else {
	        		startActivity(new Intent(this, ConnectWifiAct.class));
	        	}
	            
	        	finish();
	            toNextAnim(this);
	        	break;
        }

        // False is returned for every message, handled or not.
        return false;
    }

    @Override
    protected void addEvent() {
    }

	@Override
	protected void initial(Bundle savedInstanceState) {
		super.initial(savedInstanceState);
		
		LogUtil.trace(TAG, "<func: initial> initial enter.");
		
		Configure.init(this);
		MessageHandle.getInstance();
		WiFiEngine.getInstance(this).registerReceiver();
		WiFiEngine.getInstance(this).getResultMgr().setRunStatus(22);
	}
	
	
    @Override
    protected void onResume() {
        super.onResume();
        // Resets the reference time so the minimum delay counts from this resume.
        mLoginTime = System.currentTimeMillis();
        
        if(MessageHandle.getInstance().isRemoteRegister()){
        	LogUtil.trace(TAG, "<func: inital> going to do remote login.");
        	MessageHandle.getInstance().onUserLogin_Remote();
        }else{
        	LogUtil.trace(TAG, "<func: inital> going to do send finish msg.");
        	// Without remote registration no login result will come, so the finish message is
        	// scheduled directly, leading to ConnectWifiAct when mIntRemote is unset.
        	getHandler().sendEmptyMessageDelayed(MessageUtil.MSG_INIT_FINISH, INIT_MIN_DELAY);
        }
    }
}
