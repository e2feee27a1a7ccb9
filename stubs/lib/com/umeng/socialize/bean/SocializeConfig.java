package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's board configuration. The stand-in has no share board of its own
 * (Android's chooser lists the installed apps), so there is no platform list to take entries off.
 */
public class SocializeConfig {
	public void removePlatform(SHARE_MEDIA... platforms) {
	}
}
