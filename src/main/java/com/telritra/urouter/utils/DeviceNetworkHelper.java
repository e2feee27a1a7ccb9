/*
 * Process-wide singleton that talks to the router over HTTP on the LAN. login_unRegister stores
 * the IP and credentials, which later requests format into their URL or login form. Each public
 * query runs on its own thread with its own client, starts its Message with the failure code, and
 * overwrites that code only on a good reply. The Message is then posted to whichever Handler the
 * application reports at that moment. execute() records the session cookie from any reply, and
 * query() retries once after a fresh login when the router answers need_login.
 */
package com.telritra.urouter.utils;

import android.os.Handler;
import android.os.Message;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.URouterWiFiInfo;
import com.mivivik.base.BaseApplication;
import com.mivivik.module.wifi.WiFiEngine;
import com.mivivik.module.wifi.WifiStatus;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Access to the router on the LAN: HTTP clients, the login session (a cookie), the device config
 * read at login, and the small queries of the setup wizard. Results go to the current Handler.
 */
public class DeviceNetworkHelper {
	private static final String TAG = "DeviceNetworkHelper";

	public static final String HTTP_ENCODE_CHARSET = "utf-8";
	// %s = router IP; queries such as ?xml=[dev.sys.config] are appended to LOGINWEBSITE
	public static final String LOGINWEBSITE = "http://%s/cgi-bin/config.cgi";
	public static final String SUBMIT_URL = "http://%s/cgi-bin/submit.cgi";
	// GET: the router names itself (mac); POST username/password: login, the session comes as a cookie
	private static final String LOGIN_URL = "http://%s/cgi-bin/login.cgi";
	// reply markers
	public static final String NEED_LOGIN = "result=\"need_login\"";
	public static final String OPTAG = "op";
	public static final String RESULT_SUCCESS = "success";
	public static final String DHCP_GOT = "status=\"got\"";
	public static final String SUBMIT_STATUS_DONE = "status=\"done\"";
	public static final String SUBMIT_RESULT_SUCCESS = "result=\"ok\"";
	public static final String WAN_DETECT_DOING = "status=\"doing\"";
	public static final String WAN_DETECT_DONE = "status=\"done\"";
	public static final String WAN_DHCP = "DHCP";
	public static final String WAN_PPPOE = "PPPOE";

	private static DeviceNetworkHelper _instance = null;

	/**
	 * Starts empty; each successful login replaces the collection with the parsed ?xml=[dev]
	 * config.
	 */
	public URouterWiFiInfo mRouterWiFiInfo = new URouterWiFiInfo();
	public DeviceConfigCollection mConfigCollection = new DeviceConfigCollection();

	/**
	 * Set by login_unRegister and read by login() and query() for every later request, including
	 * silent re-logins.
	 */
	private String mIP = "";
	private String mUser = "";
	private String mPwd = "";
	/**
	 * volatile because worker threads write it in execute() while other threads read it in
	 * setCookies().
	 */
	private volatile String mCookie = null;

	public interface HttpQueryCallBackListener {
		void querySuccessCallBack(String result);

		void queryFailCallBack();
	}

	public interface HttpRollBackListener {
		void rollBackMethod(String value);
	}

	private DeviceNetworkHelper() {
	}

	public static synchronized DeviceNetworkHelper getInstance() {
		if (_instance == null) {
			_instance = new DeviceNetworkHelper();
		}
		return _instance;
	}

	public AbstractHttpClient CreateHttpClient() {
		return CreateHttpClient(URouterConst.HTTP_TIME_OUT_TIME, URouterConst.HTTP_SOCKET_TIME_OUT_TIME);
	}

	/**
	 * One value serves as both the connect and the read timeout.
	 */
	public AbstractHttpClient CreateHttpClient(int timeoutMs) {
		return CreateHttpClient(timeoutMs, timeoutMs);
	}

	/**
	 * Each call builds a new DefaultHttpClient; the callers here shut its connection manager down
	 * once their reply is read.
	 */
	public AbstractHttpClient CreateHttpClient(int connTimeoutMs, int soTimeoutMs) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connTimeoutMs);
		HttpConnectionParams.setSoTimeout(params, soTimeoutMs);
		return new DefaultHttpClient(params);
	}

	public String getIP() {
		return mIP;
	}

	/** Adds the session cookie of the last login. */
	public void setCookies(HttpRequestBase request) {
		// Before any reply has carried Set-Cookie, requests go out with no Cookie header.
		if (mCookie != null) {
			request.setHeader("Cookie", mCookie);
		}
	}

	public String inputStream2String(InputStream in) throws Exception {
		return RemoteMsgHelper.getInstance().inputStream2String(in);
	}

	/** Logs in again with the stored credentials, on the caller's thread and client. */
	public void sendReLoginCommand(AbstractHttpClient client) {
		LogUtil.trace(TAG, "<func: sendReLoginCommand> enter");
		try {
			// The outcome is only logged, and exceptions are caught, so query() still makes its
			// second attempt either way.
			if (!login(client).contains(SUBMIT_RESULT_SUCCESS)) {
				LogUtil.warn(TAG, "<func: sendReLoginCommand> login refused");
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "<func: sendReLoginCommand> " + e.toString());
		}
	}

	/**
	 * Logs in on a worker thread, then reads the router MAC from the reply and the whole device
	 * config. MSG_PARSE_MAC_LOCAL_OK (obj = mac) on success, MSG_PARSE_MAC_LOCAL_FAIL (obj = the
	 * router's text) when refused, MSG_LOGIN_FAILED when the router cannot be reached.
	 */
	public void login_unRegister(String ip, String user, String pwd) {
		LogUtil.trace(TAG, "<func: login_unRegister> enter, ip:" + ip);
		// Stored before the thread starts, because login() and query() read these fields rather
		// than the arguments.
		mIP = ip;
		mUser = user;
		mPwd = pwd;
		new Thread() {
			public void run() {
				// The message starts as the unreachable-router failure. Any exception leaves it
				// unchanged and it is still sent, including a non-200 status thrown by execute().
				Message msg = new Message();
				msg.what = MessageUtil.MSG_LOGIN_FAILED;
				msg.obj = StringUtil.getResourcesString(R.string.http_exception);
				try {
					AbstractHttpClient client = CreateHttpClient();
					String result = login(client);
					// Success is recognised by the substring result="ok" anywhere in the reply.
					if (result.contains(SUBMIT_RESULT_SUCCESS)) {
						String mac = MessageLocal.getValueByKey(result, "mac=\"");
						// The config is fetched right after login with the new cookie. If this
						// request or the parse throws, the login type, MAC and BSSID below are not
						// recorded, and MSG_LOGIN_FAILED is sent.
						mConfigCollection = new DeviceConfigCollection(new StringReader(query(client, "?xml=[dev]", null)));
						MessageHandle.getInstance().setLoginType(MessageHandle.LOGIN_LOCAL);
						MessageHandle.getInstance().setURouterMac(mac);
						WifiStatus status = WiFiEngine.getInstance(BaseApplication.getInstance()).getStatus();
						if (status.apConInfo != null) {
							mRouterWiFiInfo.bssid = status.apConInfo.strBssId;
						}
						msg.what = MessageUtil.MSG_PARSE_MAC_LOCAL_OK;
						msg.obj = mac;
					} else {
						String reason = MessageLocal.getValueByKey(result, "reason=\"");
						msg.what = MessageUtil.MSG_PARSE_MAC_LOCAL_FAIL;
						// Falls back to the generic http_error text when the reply carries no
						// reason attribute.
						msg.obj = StringUtil.isNull(reason) ? StringUtil.getResourcesString(R.string.http_error) : reason;
					}
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					LogUtil.error(TAG, "<func: login_unRegister> " + e.toString());
				}
				send(msg);
			}
		}.start();
	}

	/** Asks the gateway's login page who it is: MSG_DEVICE_IS_UROUTER (obj = router mac) or MSG_DEVICE_ISNOT_UROUTER. */
	public void judgeURouter(final String ip) {
		LogUtil.trace(TAG, "<func: judgeURouter> enter, ip:" + ip);
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = MessageUtil.MSG_DEVICE_ISNOT_UROUTER;
				try {
					AbstractHttpClient client = CreateHttpClient();
					// Unauthenticated GET. A reply with a non-empty mac attribute counts as a
					// URouter; anything else, a network error included, counts as not.
					String mac = MessageLocal.getValueByKey(execute(client, new HttpGet(String.format(LOGIN_URL, ip))), "mac=\"");
					client.getConnectionManager().shutdown();
					if (!StringUtil.isNull(mac)) {
						msg.what = MessageUtil.MSG_DEVICE_IS_UROUTER;
						msg.obj = mac;
					}
				} catch (Exception e) {
					LogUtil.error(TAG, "<func: judgeURouter> " + e.toString());
				}
				send(msg);
			}
		}.start();
	}

	/** The WAN interface named in the wan config: MSG_GET_WAN_INFTERFACE_OK (obj = name), or MSG_GET_WAN_INFTERFACE_FAIL. */
	public void GetWanInterface() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = MessageUtil.MSG_GET_WAN_INFTERFACE_FAIL;
				try {
					AbstractHttpClient client = CreateHttpClient();
					// Goes through query(), so a need_login reply triggers one re-login with the
					// stored credentials before giving up.
					String eth = MessageLocal.getValueByKey(query(client, MessageLocal.QUERYSTRING_WANINFO, null), "interface=\"");
					client.getConnectionManager().shutdown();
					if (!StringUtil.isNull(eth)) {
						msg.what = MessageUtil.MSG_GET_WAN_INFTERFACE_OK;
						msg.obj = eth;
					}
				} catch (Exception e) {
					LogUtil.error(TAG, "<func: GetWanInterface> " + e.toString());
				}
				send(msg);
			}
		}.start();
	}

	/** Cable state of the WAN port: MSG_CHECK_NET_CONNECT_OK (obj = "connect" or "unconnect"), or MSG_CHECK_NET_CONNECT_FAIL. */
	public void onCheckNetConnected(final String ethWhich, final String netType) {
		LogUtil.trace(TAG, "<func: onCheckNetConnected> enter, eth:" + ethWhich + " type:" + netType);
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = MessageUtil.MSG_CHECK_NET_CONNECT_FAIL;
				try {
					AbstractHttpClient client = CreateHttpClient();
					// xml is non-null here, so query() POSTs this command. The link attribute of
					// the reply is passed on unchanged.
					String link = MessageLocal.getValueByKey(query(client, null,
							"<cmd><ITEM cmd=\"linkstatus\" interface=\"" + ethWhich + "\" /></cmd>"), "link=\"");
					client.getConnectionManager().shutdown();
					if (!StringUtil.isNull(link)) {
						msg.what = MessageUtil.MSG_CHECK_NET_CONNECT_OK;
						msg.obj = link;
					}
				} catch (Exception e) {
					LogUtil.error(TAG, "<func: onCheckNetConnected> " + e.toString());
				}
				send(msg);
			}
		}.start();
	}

	/** WAN type detection on a worker thread; WanDetectTask reports MSG_WAN_DETECT_FAIL, MSG_WAN_DETECT_DHCP, MSG_WAN_DETECT_STATIC or MSG_WAN_DETECT_PPPOE. */
	public void setWizard_wanDetect() {
		// Starts a fresh thread and returns at once; the result arrives only as a message.
		new Thread(new WanDetectTask(LOGINWEBSITE, null, null, null, null)).start();
	}

	public void startSubmitTask(String submitString, String successMsg, String errorMsg, int msgSucc, int msgFail) {
		// Nothing is sent here: the task is only added to MessageHandle's mInstantVec, with
		// SUBMIT_URL still as the unformatted template.
		MessageHandle.getInstance().mInstantVec.add(
				new ConfigSubmitTask(SUBMIT_URL, submitString, successMsg, errorMsg, msgSucc, msgFail));
	}

	/** POSTs the login form; a session cookie in the reply replaces the stored one. */
	private String login(AbstractHttpClient client) throws Exception {
		// Username and password are form-encoded as UTF-8. execute() stores any cookie in the
		// reply even when the login is refused.
		HttpPost post = new HttpPost(String.format(LOGIN_URL, mIP));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", mUser));
		params.add(new BasicNameValuePair("password", mPwd));
		post.setEntity(new UrlEncodedFormEntity(params, HTTP_ENCODE_CHARSET));
		return execute(client, post);
	}

	/** GET LOGINWEBSITE + queryString, or POST xml to it; logs in again once if the session is gone. */
	private String query(AbstractHttpClient client, String queryString, String xml) throws Exception {
		// At most two passes. Pass 0 returns unless the reply contains need_login; then one
		// re-login happens, and pass 1 returns whatever comes back, need_login included.
		for (int i = 0;; i++) {
			HttpRequestBase request;
			if (xml == null) {
				// queryString is appended as is, so "?xml=[dev]" lands directly after config.cgi.
				request = new HttpGet(String.format(LOGINWEBSITE, mIP) + queryString);
			} else {
				HttpPost post = new HttpPost(String.format(LOGINWEBSITE, mIP));
				post.setHeader("Content-Type", "text/xml; charset=" + HTTP_ENCODE_CHARSET);
				post.setEntity(new StringEntity(xml, HTTP_ENCODE_CHARSET));
				request = post;
			}
			// The request is rebuilt on each pass, so the second attempt carries the cookie stored
			// by the re-login.
			setCookies(request);
			String result = execute(client, request);
			if (i > 0 || !result.contains(NEED_LOGIN)) {
				return result;
			}
			sendReLoginCommand(client);
		}
	}

	private String execute(AbstractHttpClient client, HttpRequestBase request) throws Exception {
		HttpResponse response = client.execute(request);
		String result = EntityUtils.toString(response.getEntity(), HTTP_ENCODE_CHARSET);
		// The cookie is taken before the status check, so a Set-Cookie in a non-200 reply is still
		// stored before the exception.
		Header cookie = response.getFirstHeader("Set-Cookie");
		if (cookie != null) {
			// Only the part before the first ';' is kept, so "sid=ab; Path=/" is stored as
			// "sid=ab".
			mCookie = cookie.getValue().split(";")[0];
		}
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException("http error code=" + response.getStatusLine().getStatusCode());
		}
		return result;
	}

	private void send(Message msg) {
		// The Handler is looked up when the result is ready, not when the request began, so the
		// result reaches whichever screen is current then. With no Handler the result is dropped.
		Handler handler = BaseApplication.getInstance().getCurrHandler();
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			LogUtil.warn(TAG, "<func: send> no handler for msg " + msg.what);
		}
	}
}
