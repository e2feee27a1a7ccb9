package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platform names (those the app names). The stand-in shares
 * through Android's chooser, which lists the installed apps, so these only name platforms.
 */
public enum SHARE_MEDIA {
	QZONE, SINA, TENCENT, SMS
}
