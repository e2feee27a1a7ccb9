package com.mivivik.module.update;

import android.content.Context;

/**
 * 升级 intf
 * 
 */
public interface UpdateIntf {
	
	/**
	 * 升级
	 * @param context
	 * @param updateOnlyWifi：是否只wifi可用时才更新
	 */
	public void update(Context context, boolean updateOnlyWifi);
	
	/**
	 * 无任何策略限制地升级。
	 * @param context
	 */
	public void forceUpdate(Context context);
}
