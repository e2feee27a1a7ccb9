package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng share SDK's platform handler. The stand-in shares through Android's chooser,
 * which offers every installed app that takes a share (mail, SMS, QQ, WeChat), so a handler has
 * nothing to register and no app key to use.
 */
public abstract class UMSsoHandler {
	public void addToSocialSDK() {
	}
}
