/*
 * Wraps the static Umeng update agent behind UpdateIntf. An instance initializer runs on every
 * construction: it resets the shared agent, configures it and registers a result listener, so a
 * proxy must be built before update or forceUpdate is called on it. The listener turns some check
 * results into Messages with what set to UPDATE_STATUS and a string resource as obj, and sends
 * them to the application's current handler so the screen can show the outcome.
 */
package com.mivivik.module.update;

import android.content.Context;
import android.os.Message;

import com.mivivik.R;
import com.mivivik.base.BaseApplication;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 使用友盟第三方服务来进行版本升级，所以继承 {@link UpdateIntf} 开放升级接口
 * 
 */
public class UmengUpdateProxy implements UpdateIntf {

	private static String TAG = UmengUpdateProxy.class.getSimpleName();

	/** 升级消息 */
	public static final int UPDATE_STATUS = 0x201;
	
	{
		/** 重置以清空所有参数状态 */
		UmengUpdateAgent.setDefault();
		
		/** 开启增量更新功能 */
		UmengUpdateAgent.setDeltaUpdate(true);
		/** 设置升级提示样式 */
		UmengUpdateAgent.setUpdateUIStyle(0);
		/** 设置只在 wifi 模式下才提示升级 */
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				LogUtil.trace(TAG, "<func: onUpdateReturned>: status:" + updateStatus);
				// A new Message is built for each callback, but statuses 0 and 2 fall through
				// without sending it, so the UI hears only about no new version, timeout and
				// unknown statuses.
				Message updateMsg = new Message();
				updateMsg.what = UPDATE_STATUS;
				switch (updateStatus) {
				case 0:		// 有新版本
					break;
				case 1:		// 没有新版本
					updateMsg.obj = StringUtil.getResourcesString(R.string.no_new_version);
					BaseApplication.getInstance().getCurrHandler().sendMessage(updateMsg);
					break;
				case 2:		// 非 wifi 环境
					break;
				case 3:		// 超时
					updateMsg.obj = StringUtil.getResourcesString(R.string.update_time_out);
					BaseApplication.getInstance().getCurrHandler().sendMessage(updateMsg);
					break;
				// Any other status is shown to the user with the same no-new-version text as case
				// 1.
				default:
					updateMsg.obj = StringUtil.getResourcesString(R.string.no_new_version);
					BaseApplication.getInstance().getCurrHandler().sendMessage(updateMsg);
					break;
				}
				
			}
		});
	}
	
	@Override
	public void update(Context context, boolean updateOnlyWifi) {
		// Replaces the wifi-only setting made in the initializer on the shared agent before
		// starting the check.
		UmengUpdateAgent.setUpdateOnlyWifi(updateOnlyWifi);
		UmengUpdateAgent.update(context);
	}

	@Override
	public void forceUpdate(Context context) {
		UmengUpdateAgent.forceUpdate(context);
	}

}
