/*
 * Runnable that asks the device at DeviceNetworkHelper's IP what kind of WAN connection it sees,
 * and posts the answer as a Message to the application's current Handler. run calls prePost first.
 * A reply marked WAN_DETECT_DOING yields a serial, which buildSubString wraps in a report request,
 * and doReport then polls about once a second until the reply says done or status none. A type or
 * status of none triggers one more prePost/doReport round. The first comma-separated type value
 * picks a DHCP, PPPoE or static message. lStartTime limits each phase to 41 seconds, and run
 * resets it before each one.
 */
package com.telritra.urouter.utils;

import android.os.Handler;
import android.os.Message;

import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;

/*
 * 	一次上网检测的任务 
 */
class WanDetectTask implements Runnable {
	private static String TAG = "WanDetectTask";
	/**
	 * Report request built by buildSubString and posted by doReport.
	 */
	private String mSubmitString;
	/**
	 * Serial read from a WAN_DETECT_DOING reply in prePost and embedded into the report request by
	 * buildSubString.
	 */
	private String mSerial = null;
	private String mUrl;// 提交地址
	private String mSuccessMsg;// 成功回调消息
	private String mErrorMsg;// 出错回调消息
	private String mRollBackValue;
	private DeviceNetworkHelper.HttpRollBackListener mRollbackListener;
	/**
	 * Start of the current 41-second window; run resets it before each prePost and doReport phase,
	 * and both methods compare the clock against it.
	 */
	private long lStartTime = 0;
	/**
	 * A reply containing either this or STATUS_NONE makes run start detection once more.
	 */
	public String TYPE_NONE = "type=\"none\"";
	public String STATUS_NONE = "status=\"none\"";

	public WanDetectTask(String url, String successMsgString,
			String errorMsgString, DeviceNetworkHelper.HttpRollBackListener rollbackListener,
			String rollBackValue) {
		mUrl = url;
		mSuccessMsg = successMsgString;
		mErrorMsg = errorMsgString;
		mRollBackValue = rollBackValue;
		mRollbackListener = rollbackListener;
	}

	// 1. 首先调用此方法,主要获取到外网连接的类型
	String prePost(boolean bFirst) {
		String strResponse = "";
		try {
			LogUtil.trace(TAG, "<wandetect prePost> enter,");

			String mSubmitHead = "<cmd>";
			String mSubmitTail = "</cmd>";
			LogUtil.trace(TAG, "<func: wandetect prePost> enter");
			long lCostTimeStart = System.currentTimeMillis();

			AbstractHttpClient client = DeviceNetworkHelper.getInstance()
					.CreateHttpClient();
			String body = "<ITEM cmd=\"wandetect\" get_type_file=\"enable\" />";

			String stringBodytemp = mSubmitHead + body + mSubmitTail;

			HttpEntity entity = new StringEntity(stringBodytemp, "utf-8");

			LogUtil.debug(TAG, "<func: wandetect prePost> post String :"
					+ mSubmitString);

			// mUrl is used as a format pattern with the device IP as its argument.
			HttpPost post = new HttpPost(String.format(mUrl,
					DeviceNetworkHelper.getInstance().getIP()));
			// 以下添加cookies
			DeviceNetworkHelper.getInstance().setCookies(post);
			// 添加包头说明，utf-8不能写成utf8，但在包头header中写成charset=utf-8，必须这样，才能识别登录账号中的中文
			post.setHeader("Content-Type", "text/xml; charset="
					+ DeviceNetworkHelper.HTTP_ENCODE_CHARSET);

			post.setEntity(entity);

			HttpResponse response = client.execute(post);

			LogUtil.debug(TAG,
					"<func: wandetect prePost> client execute cost time :"
							+ (System.currentTimeMillis() - lCostTimeStart));

			lCostTimeStart = System.currentTimeMillis();

			strResponse = EntityUtils.toString(response.getEntity());
			LogUtil.trace(TAG, "<func wandetect prePost> submit return: "
					+ strResponse);

			if (strResponse.contains(DeviceNetworkHelper.NEED_LOGIN)) {
				// 如果设备失去连接，重新连接
				post.abort();
				DeviceNetworkHelper.getInstance().sendReLoginCommand(client);
				// Retries while the device keeps answering NEED_LOGIN, until the 41 s window ends.
				if (System.currentTimeMillis() - lStartTime > 41 * 1000) {
					throw new Exception("wandetect prePost relogin timeout");
				}
				// The retry re-runs prePost from the start, and its reply replaces this one.
				strResponse = prePost(bFirst);

			} else if (strResponse.contains(DeviceNetworkHelper.WAN_DETECT_DOING)) {
				// 中断本次提交
				post.abort();
				// 获取serial=\"824f25-7fc2639-4\" type=\"DHCP\" status=\"NONE\"
				// 中的serial数值
				mSerial = MessageLocal.getValueByKey(strResponse, "serial=\"");
			}
		} catch (Exception ex) {
			LogUtil.error(TAG, "<func: wandetect prePost>  " + ex.toString());
			// Any failure, including the relogin timeout, leaves as a RuntimeException caught by
			// run.
			throw new RuntimeException(ex);
		}
		return strResponse;
	}

	// 拼装第二次的提交内容
	void buildSubString(boolean bFirst) {

		String mSubmitHead = "<report>";
		String mSubmitTail = "</report>";
		String strTmp = "serial=\"" + mSerial + "\" ";
		String strSub = "<ITEM cmd=\"wandetect\" get_type_file=\"enable\" "
				+ strTmp + "wait=\"1\" op=\"get\" />";
		mSubmitString = mSubmitHead + strSub + mSubmitTail;
	}

	// 拼装设备响应内容
	String doReport() {
		String strResponse = "";
		try {
			// The one-second sleep comes first on every poll, so each recursive call waits before
			// checking the window and asking again; with 41 s allowed that is no more than about
			// 41 polls.
			Thread.sleep(1000);
			long lSleepTime = System.currentTimeMillis();
			if (lSleepTime - lStartTime > 41 * 1000) {
				// wan detect最多允许41秒
				LogUtil.trace(TAG,
						"<wandetect doReport> than 30 second, timeout,return fail");
				strResponse = "";
			} else {
				LogUtil.trace(TAG, "<wandetect doReport> enter,");
				AbstractHttpClient client = DeviceNetworkHelper.getInstance()
						.CreateHttpClient();
				HttpEntity entity = new StringEntity(mSubmitString, "utf-8");

				// Reports go to LOGINWEBSITE, not to mUrl.
				HttpPost post = new HttpPost(String.format(
						DeviceNetworkHelper.LOGINWEBSITE,
						DeviceNetworkHelper.getInstance().getIP()));

				DeviceNetworkHelper.getInstance().setCookies(post);
				// 添加包头说明，utf-8不能写成utf8，但在包头header中写成charset=utf-8，必须这样，才能识别登录账号中的中文
				post.setHeader("Content-Type", "text/xml; charset="
						+ DeviceNetworkHelper.HTTP_ENCODE_CHARSET);

				post.setEntity(entity);
				HttpResponse response = client.execute(post);
				strResponse = EntityUtils.toString(response.getEntity());
				LogUtil.trace(TAG, "<func wandetect> return: " + strResponse);

				// 判断是否需要重新登录
				if (strResponse.contains(DeviceNetworkHelper.NEED_LOGIN)) {
					// 中断本次提交
					post.abort();

					DeviceNetworkHelper.getInstance().sendReLoginCommand(
							client);
					// 重新登录之后，重新执行连接过程
					strResponse = doReport();
				}

				// Shuts down this poll's connection manager before any further poll, which fetches
				// a client again from CreateHttpClient.
				post.abort();
				ClientConnectionManager manager = client
						.getConnectionManager();
				manager.shutdown();
				// 如果status没有done说明还要继续
				if (strResponse.contains(DeviceNetworkHelper.WAN_DETECT_DONE)
						|| strResponse.contains(STATUS_NONE)) {
					// 直接跳出循环，进入成功消息
				} else {
					// Neither done nor status none yet, so poll again; the nested result becomes
					// this call's result.
					strResponse = doReport();
				}
			}

		} catch (Exception exc) {
			// Any exception ends polling with an empty reply, which run later maps to the static
			// type because it lacks "type".
			strResponse = "";
			LogUtil.error(TAG, "<func: wandetect doReport exception:>  "
					+ exc.toString());
			LogUtil.error(TAG, "<func: wandetect doReport end:>");
		}
		return strResponse;
	}

	@Override
	public void run() {
		Message msg = new Message();
		// DHCP is the starting value; it survives only when a parsed type matches WAN_DHCP, the
		// split yields no entries, or an exception is caught with no rollback listener.
		msg.what = MessageUtil.MSG_WAN_DETECT_DHCP;
		msg.arg1 = StationCfgGuideInfo.WanType.DHCP.ordinal();
		boolean bSecondDetect = false;// 已经执行一次wandetect
		String strResult = "";
		try {
			lStartTime = System.currentTimeMillis();
			LogUtil.trace(TAG, "wandetect run: enter");
			// 直接和设备交互
			strResult = prePost(true);
			// 如果设备正在进行wandetect，则进行第一次wandetect
			if (!StringUtil.isNull(strResult)
					&& strResult.contains(DeviceNetworkHelper.WAN_DETECT_DOING)) {
				// 现在进入report消息的提交
				buildSubString(true);
				lStartTime = System.currentTimeMillis();
				strResult = doReport();
			}

			// Reached with a report reply, or with the prePost reply when detection was not in
			// progress.
			if (strResult.contains(TYPE_NONE)
					|| strResult.contains(STATUS_NONE)) {
				// 如果type=\"none\" status=\"none\"
				LogUtil.trace(TAG,
						"return type=none or status=none, wan detect again");
				lStartTime = System.currentTimeMillis();
				// This flag lets the second report round below run only after this retry.
				bSecondDetect = true;
				strResult = prePost(false);
			}

			// 如果仍然在进行wan检测
			if (!StringUtil.isNull(strResult) && bSecondDetect
					&& strResult.contains(DeviceNetworkHelper.WAN_DETECT_DOING)) {
				// 现在进入report消息的提交
				buildSubString(true);
				lStartTime = System.currentTimeMillis();
				strResult = doReport();
			}

			// 获取外网连接的类型
			if (strResult.contains("type")) {
				String mRegex = "type=\"";
				// Example: if the text after type=" up to the next quote is "A,B", the split gives
				// ["A","B"], and only "A" is compared with WAN_DHCP and then WAN_PPPOE.
				String mResultSub = MessageLocal.getSubStringBetweenAB(
						strResult, mRegex, "\"");
				String[] mResultName = mResultSub.split(",");
				if (mResultName.length > 0) {
					if (mResultName[0].contains(DeviceNetworkHelper.WAN_DHCP)) {
						msg.what = MessageUtil.MSG_WAN_DETECT_DHCP;
						msg.arg1 = StationCfgGuideInfo.WanType.DHCP.ordinal();
					} else if (mResultName[0].contains(DeviceNetworkHelper.WAN_PPPOE)) {
						msg.what = MessageUtil.MSG_WAN_DETECT_PPPOE;
						msg.arg1 = StationCfgGuideInfo.WanType.PPPoE.ordinal();
					} else {
						// 如果是其他情况，也默认是静态IP
						msg.what = MessageUtil.MSG_WAN_DETECT_STATIC;
						msg.arg1 = StationCfgGuideInfo.WanType.Static.ordinal();
					}
				}
			} else {
				// 如果是其他情况，也默认是静态IP
				msg.what = MessageUtil.MSG_WAN_DETECT_STATIC;
				msg.arg1 = StationCfgGuideInfo.WanType.Static.ordinal();
			}
		} catch (Exception exc) {
			LogUtil.error(TAG, "<func: WanDetectTask>  " + exc.toString());
			if (mRollbackListener != null) {
				mRollbackListener.rollBackMethod(mRollBackValue);
				// 如果出现异常则为默认错误类型
				msg.what = MessageUtil.MSG_WAN_DETECT_FAIL;
				msg.arg1 = StationCfgGuideInfo.WanType.UNKONWN.ordinal();
			}
		}
		LogUtil.trace(TAG, "wandetect run end");
		// The message goes to the handler the application holds as current when the task ends, not
		// when it started.
		Handler mHandler = UApplication.getInstance().getCurrHandler();
		mHandler.sendMessage(msg);
	}
}
