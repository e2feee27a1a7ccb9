/*
 * Forwards page and click statistics to Umeng MobclickAgent behind UsingStatisIntf. Every
 * instance's initializer turns off automatic activity duration tracking and debug mode on the
 * shared agent, so pages are counted only through these calls. Context calls both mark a page and
 * report session resume or pause, while fragment calls only mark page start and end.
 */
package com.mivivik.module.usingstatis;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.mivivik.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

public class UmengUsingStatis implements UsingStatisIntf {
	
	private static String TAG = "UmengUsingStatis";
	
	{
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setDebugMode(false);
	}
	
	@Override
	public void onResume(Context context) {
		// The page name is the caller's canonical class name, and onPause must end it under the
		// same name; anonymous or local classes give null here.
		MobclickAgent.onPageStart(context.getClass().getCanonicalName());
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause(Context context) {
		MobclickAgent.onPageEnd(context.getClass().getCanonicalName());
		MobclickAgent.onPause(context);
	}
	
	public void onResume(android.support.v4.app.Fragment fragment) {
		LogUtil.trace(TAG, "<Func onResume> fragment.");
		MobclickAgent.onPageStart(fragment.getClass().getCanonicalName());
	}
	
	public void onResume(android.app.Fragment fragment) {
		LogUtil.trace(TAG, "<Func onResume> fragment.");
		MobclickAgent.onPageStart(fragment.getClass().getCanonicalName());
	}
	
	public void onPause(android.support.v4.app.Fragment fragment) {
		LogUtil.trace(TAG, "<Func onPause> fragment.");
		MobclickAgent.onPageEnd(fragment.getClass().getCanonicalName());
	}

	public void onPause(android.app.Fragment fragment) {
		LogUtil.trace(TAG, "<Func onPause> fragment.");
		MobclickAgent.onPageEnd(fragment.getClass().getCanonicalName());
	}
	
	@Override
	public void onClick(Context context, String id) {
		LogUtil.trace(TAG, "<func: onClick> enter. label="+id);
		// Every click is recorded under the single CLICK_ID event, with the element id as the
		// event's label.
		MobclickAgent.onEvent(context, CLICK_ID, id);
	}
}
