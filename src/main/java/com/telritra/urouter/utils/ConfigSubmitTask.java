/*
 * Posts a configuration change to the device and reports the result as an Android Message to the
 * application's current Handler. The body is sent as UTF-8 text/xml to mUrl formatted with the
 * device IP, with the session cookies attached. A NEED_LOGIN reply leads to one re-login and
 * resubmit. Otherwise the reply counts as success when it contains SUBMIT_RESULT_SUCCESS or
 * SUBMIT_STATUS_DONE. Every call that does not retry sends a single Message at the end, carrying
 * either mMsgSucc with mSuccessMsg or mMsgFail with mErrorMsg.
 */
package com.telritra.urouter.utils;

import android.os.Message;

import com.telritra.urouter.UApplication;
import com.mivivik.util.LogUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;

class ConfigSubmitTask implements Runnable {

	private static String TAG = "ConfigSubmitTask";
	private String mUrl;
	private String mSubmitString;
	private String mSuccessMsg;
	private String mErrorMsg;
	private int mMsgSucc;
	private int mMsgFail;
	private String mRollBackValue;
	private DeviceNetworkHelper.HttpRollBackListener mRollbackListener;
	private boolean mReLoginTried;

	/**
	 * url must hold a format placeholder for the device IP, because run passes it to String.format
	 * with getIP(). msgSucc and msgFail are the Message.what codes the handler receives.
	 */
	public ConfigSubmitTask(String url, String submitString,
			String successMsgString, String errorMsgString, int msgSucc,
			int msgFail) {
		mUrl = url;
		mSuccessMsg = successMsgString;
		mErrorMsg = errorMsgString;
		mSubmitString = submitString;
		mMsgSucc = msgSucc;
		mMsgFail = msgFail;
	}

	@Override
	public void run() {
		// Defaults to failure values only after the try body runs; each exit below sets what and
		// obj before the send.
		Message msg = new Message();
		try {
			LogUtil.trace(TAG, "<func: ConfigSubmitTask> enter");
			long lCostTimeStart = System.currentTimeMillis();
			AbstractHttpClient client = DeviceNetworkHelper.getInstance()
					.CreateHttpClient(4000, 30 * 1000);

			boolean dataObtained = false;
			HttpEntity entity = new StringEntity(mSubmitString,
					"utf-8");
			LogUtil.trace(TAG, "<func: ConfigSubmitTask> post String :"
					+ mSubmitString);
			HttpPost post = new HttpPost(String.format(mUrl,
					DeviceNetworkHelper.getInstance().getIP()));

			// pass cookies
			DeviceNetworkHelper.getInstance().setCookies(post);

			post.setHeader("Content-Type", "text/xml; charset="
					+ DeviceNetworkHelper.HTTP_ENCODE_CHARSET);
			post.setEntity(entity);

			HttpResponse response = client.execute(post);

			LogUtil.debug(TAG,
					"<func: ConfigSubmitTask> client execute cost time :"
							+ (System.currentTimeMillis() - lCostTimeStart));
			System.currentTimeMillis();
			String strResult = EntityUtils
					.toString(response.getEntity());
			// On the retry mReLoginTried is true, so a second NEED_LOGIN reply skips re-login and
			// is judged by the result markers below.
			LogUtil.trace(TAG, "<func ConfigSubmitTask> submit return: " + strResult);
			// session expired: log in again and resubmit
			if (strResult.contains(DeviceNetworkHelper.NEED_LOGIN) && !mReLoginTried) {
				post.abort();
				DeviceNetworkHelper.getInstance().sendReLoginCommand(client);
				// This retries once; the discarded Message from this call is never sent, since the
				// retry sends its own.
				mReLoginTried = true;
				this.run();
				mReLoginTried = false;
				return;
			}

			// Check submit result.
			dataObtained |= strResult
					.contains(DeviceNetworkHelper.SUBMIT_RESULT_SUCCESS);
			// Either marker is enough, and the HTTP status plays no part. For example, a body with
			// SUBMIT_STATUS_DONE but no SUBMIT_RESULT_SUCCESS still sends mMsgSucc.
			dataObtained |= strResult
					.contains(DeviceNetworkHelper.SUBMIT_STATUS_DONE);

			msg.what = mMsgSucc;
			msg.obj = mSuccessMsg;
			if (!dataObtained) {
				msg.what = mMsgFail;
				msg.obj = mErrorMsg;
			}

		} catch (Exception e) {
			// Any exception before the result check, such as a failed connection, ends in the
			// failure code and error text.
			e.printStackTrace();
			LogUtil.error(TAG, "<func: ConfigSubmitTask>  " + e.toString());
			msg.what = mMsgFail;
			msg.obj = mErrorMsg;
		}

		// Sent from this worker thread; the Handler delivers the message on its own looper thread.
		UApplication.getInstance().getCurrHandler().sendMessage(msg);
	}
}
