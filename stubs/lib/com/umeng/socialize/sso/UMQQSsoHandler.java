package com.umeng.socialize.sso;

import android.app.Activity;

/** Stand-in for the Umeng share SDK's QQ handler (see UMSsoHandler): the app id and key go unused. */
public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
