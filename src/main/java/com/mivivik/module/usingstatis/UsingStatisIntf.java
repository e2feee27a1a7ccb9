package com.mivivik.module.usingstatis;

import android.app.Fragment;
import android.content.Context;

/**
 * 客户使用情况统计
 * 
 */
public interface UsingStatisIntf {
	
	/** 一个可点击元素 的 id */
	public static String CLICK_ID = "onClick";
	
	/**
	 * Each onResume must be paired with an onPause for the same object, since the page name comes
	 * from that object's class.
	 */
	public void onResume(Context context);
	public void onPause(Context context);
	
	/**
	 * Use the overload that matches the fragment type in use, so the start and end calls record
	 * the same page.
	 */
	public void onResume(android.app.Fragment fragment);
	public void onPause(android.app.Fragment fragment);
	
	public void onResume(android.support.v4.app.Fragment fragment);
	public void onPause(android.support.v4.app.Fragment fragment);
	
	/**
	 * 对于一个可点击按钮的统计，在实际的点击事件中，调用函数 onClick 来统计点击次数，事件 id 为 {@link #CLICK_ID}。<br>
	 * @param context
	 * @param id <font color=red>此id是button的id字符串，而非button显示的字符串</font>
	 */
	public void onClick(Context context, String id);
}
