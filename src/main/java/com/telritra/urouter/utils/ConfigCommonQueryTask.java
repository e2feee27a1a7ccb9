/*
 * Runs one HTTP query against the device's web interface on a worker thread and reports the
 * outcome through an HttpQueryCallBackListener. run issues a GET to the login-site address filled
 * with the device IP plus the query string, and carries the session cookies from
 * DeviceNetworkHelper. A non-200 status or an exception reports failure. A body containing the
 * NEED_LOGIN marker triggers a re-login and a single retry, guarded by mReLoginTried. Any other
 * body goes to querySuccessCallBack as a string.
 */
package com.telritra.urouter.utils;

import com.mivivik.util.LogUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;

class ConfigCommonQueryTask implements Runnable {

	private static String TAG = "ConfigCommonQueryTask";
	private String mQueryString;
	private DeviceNetworkHelper.HttpQueryCallBackListener mQueryCallBack;
	private boolean mIsPost = false;
	/**
	 * True only while the retry runs, so a second NEED_LOGIN answer ends in failure instead of
	 * recursing again.
	 */
	private boolean mReLoginTried = false;

	public ConfigCommonQueryTask(String queryString,
			DeviceNetworkHelper.HttpQueryCallBackListener callBackMethod,
			boolean isPost) {
		mQueryString = queryString;
		mQueryCallBack = callBackMethod;
		mIsPost = isPost;
	}

	@Override
	public void run() {
		this.doGet();
	}

	private void doGet() {
		try {
			LogUtil.trace(TAG, "<func: doGet> enter");

			// A new client for each request, shut down on the success path and on both failure
			// returns.
			AbstractHttpClient client = DeviceNetworkHelper.getInstance().CreateHttpClient();

			// LOGINWEBSITE is a format pattern filled with the device IP; the query string is
			// appended after the formatted address.
			String url = String.format(DeviceNetworkHelper.LOGINWEBSITE,
					DeviceNetworkHelper.getInstance().getIP())
					+ mQueryString;
			
			HttpGet httpGet = new HttpGet(url);
			
			
			//pass cookies
			DeviceNetworkHelper.getInstance().setCookies(httpGet);
			
			HttpResponse response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();

			// Any status other than 200 fails without reading the body.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				LogUtil.error(TAG, "<func: doGet> http error code="
						+ response.getStatusLine().getStatusCode());
				mQueryCallBack.queryFailCallBack();
				httpGet.abort();
				client.getConnectionManager().shutdown();
				return;
			}

			String strResult = EntityUtils.toString(entity);
			
			// session expired: log in again and retry
			if (strResult.contains(DeviceNetworkHelper.NEED_LOGIN)) {
				httpGet.abort();
				if (mReLoginTried) {
					mQueryCallBack.queryFailCallBack();
					client.getConnectionManager().shutdown();
					return;
				}
				// The retry goes back through run, so it builds a new client, URL and cookie set
				// from scratch.
				DeviceNetworkHelper.getInstance().sendReLoginCommand(client);
				// The retry runs once after a re-login; a login that keeps failing reports failure.
				// The current client is not shut down before the retry.
				mReLoginTried = true;
				this.run();
				mReLoginTried = false;
				return;
			}

			// The callback runs on this worker thread; if it throws, the catch below also calls
			// queryFailCallBack.
			mQueryCallBack.querySuccessCallBack(strResult);
			httpGet.abort();
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			LogUtil.error(TAG, "<func: doGet>  " + e.toString());
			mQueryCallBack.queryFailCallBack();
		}
	}

    /**
     * Sends mQueryString as a UTF-8 text/xml POST body to the formatted login-site address, with
     * nothing appended to the URL. A 200 body goes to the success callback and any other status to
     * the failure callback.
     */
    @SuppressWarnings("unused")
	private void doPost() {
		try {
			LogUtil.trace(TAG, "<func: doPost> enter");
			long lCostTimeStart = System.currentTimeMillis();
			AbstractHttpClient client = DeviceNetworkHelper.getInstance()
					.CreateHttpClient();
			HttpEntity entity = new StringEntity(mQueryString,
					"utf-8");

			LogUtil.debug(TAG, "<func: doPost> post String :" + mQueryString);

			HttpPost post = new HttpPost(String.format(
					DeviceNetworkHelper.LOGINWEBSITE, DeviceNetworkHelper
							.getInstance().getIP()));
			
			//pass cookies
			DeviceNetworkHelper.getInstance().setCookies(post);
			
			post.setHeader("Content-Type", "text/xml; charset="
					+ DeviceNetworkHelper.HTTP_ENCODE_CHARSET);
			post.setEntity(entity);

			HttpResponse response = client.execute(post);

			LogUtil.debug(TAG,
					"<func: doPost> client execute cost time :"
							+ (System.currentTimeMillis() - lCostTimeStart));
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils
						.toString(response.getEntity());
				LogUtil.debug(TAG, "<func doPost> query return: " + strResult);
				if (strResult.contains(DeviceNetworkHelper.NEED_LOGIN)) {
					post.abort();
					DeviceNetworkHelper.getInstance().sendReLoginCommand(client);
					this.run();
					return;
				}

				mQueryCallBack.querySuccessCallBack(strResult);
			} else {
				mQueryCallBack.queryFailCallBack();
			}
			post.abort();
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			LogUtil.error(TAG, "<func: doPost>  " + e.toString());
			mQueryCallBack.queryFailCallBack();
		}
	}
	
}
