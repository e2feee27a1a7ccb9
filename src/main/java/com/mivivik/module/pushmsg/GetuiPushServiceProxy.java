/*
 * Implements PushMsgIntf by passing start and stop to the Getui PushManager singleton, using the
 * caller's context.
 */
package com.mivivik.module.pushmsg;

import android.content.Context;

import com.mivivik.util.LogUtil;
import com.igexin.sdk.PushManager;

public class GetuiPushServiceProxy implements PushMsgIntf {

	private static String TAG = GetuiPushServiceProxy.class.getSimpleName();
	public GetuiPushServiceProxy(){
		LogUtil.trace(TAG, "<func: GetuiPushServiceProxy> enter.");
	}
	
	@Override
	public void startService(Context context) {
		LogUtil.trace(TAG, "<func: startService> enter");
		// Uses PushManager.getInstance(), so every instance of this proxy drives the same SDK
		// manager.
		PushManager.getInstance().initialize(context);
	}

	@Override
	public void stopService(Context context) {
		PushManager.getInstance().stopService(context);
	}

}
