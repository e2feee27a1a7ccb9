/*
 * Contract for starting and stopping a push-message service with a context.
 */
package com.mivivik.module.pushmsg;

import android.content.Context;

public interface PushMsgIntf {
	public void startService(Context context);
	public void stopService(Context context);
}
