/*
 * Acts as the app's single client for the remote router-management service: it fills endpoint
 * templates with the current host, posts form-encoded requests on background threads or as
 * runnables handed to MessageHandle, parses the JSON replies and reports each outcome by sending a
 * message code to the application's current handler. Shared state lives in static fields (the two
 * session tokens and the user id, sent as headers and parameters on most calls) and in the
 * instance's bound-device list, which login, registration, bind, unbind and fetch all rewrite.
 * initData or a successful register or login must come before calls that need tokens, and
 * initErrorMap must run before any error text is looked up. Results come back only through handler
 * messages, never through return values.
 */
package com.telritra.urouter.utils;

import android.os.Message;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.PushRegisterInfo;
import com.telritra.urouter.entity.ReturnResultR;
import com.telritra.urouter.entity.UpdateNameIntf;
import com.telritra.urouter.model.URouterDataStore;
import com.mivivik.module.wifi.ApConnectionInfo;
import com.mivivik.module.wifi.WiFiEngine;
import com.mivivik.util.BhuCookie;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lazily created singleton; every method and inner runner works on this one instance's device list
 * and on the static token fields.
 */
public class RemoteMsgHelper {
	private static RemoteMsgHelper _instance = null;

	public static final String INTRANET = "192.168.66.7";
	public static final String EXTRANET = "api.service.example";
	public static final String KEY_INTRANET_EXTRANET = "keyIntranetExtranet";

	/**
	 * Host substituted into every %s endpoint template through getIP; because it is a non-final
	 * static, changing it redirects all later requests.
	 */
	public static String mIP = EXTRANET;
	public static String FORUM_LOGIN_URL = "http://forum.service.example/api/mobile/index.php?version=4&module=login&loginsubmit=yes";
	public static final boolean SWITCH_INTRANET_EXTRANET = false;

	/**
	 * Each endpoint is a template whose %s is filled by String.format with getIP(), so the host
	 * can change without touching the paths.
	 */
	public static String FETCH_CAPTCHA = "http://%s/bhu_api/v1/user/captcha/fetch_captcha";
	public static String REGISTER_REMOTE = "http://%s/bhu_api/v1/sessions/create";
	public static String REMOTE_URL_LOGIN = "http://%s/bhu_api/v1/sessions/validates";
	public static String REMOTE_URL_BIND = "http://%s/bhu_api/v1/user/device/bind";
	public static String REMOTE_URL_BIND_VALIDATE = "http://%s/bhu_api/v1/user/device/validate";
	public static String REMOTE_URL_FETCH_BIND = "http://%s/bhu_api/v1/user/device/fetchbinded";
	public static String REMOTE_URL_UNBIND = "http://%s/bhu_api/v1/user/device/unbind";
	public static String REMOTE_URL_MAINREFRESH = "http://%s/bhu_api/v1/urouter/device/enter";

	public static String REMOTE_URL_GETSTATIONLIST = "http://%s/bhu_api/v1/urouter/device/hd_list";
	public static String REMOTE_URL_GETBLACKLIST = "http://%s/bhu_api/v1/urouter/device/block_list";
	public static String REMOTE_URL_GETWANRATE = "http://%s/bhu_api/v1/urouter/device/device_rx_rate";
	public static String REMOTE_URL_GETROUTERSTATUS = "http://%s/bhu_api/v1/urouter/device/setting";

	public static String REMOTE_URL_REMOTE_CONFIG = "http://%s/bhu_api/v1/cmd/generate";
	public static String REMOTE_URL_STATUS_REQUEST = "http://%s/bhu_api/v1/cmd/status";

	public static String REMOTE_URL_WAN_INFO = "http://%s/bhu_api/v1/urouter/device/mode";

	public static String REMOTE_URL_WIFI_INFO = "http://%s/bhu_api/v1/urouter/device/fetch/vap_password";

	public static String REMOTE_URL_WEB_LOGIN_PWD = "http://%s/bhu_api/v1/urouter/device/fetch/admin_password";

	public static String REMOTE_URL_SET_UROUTER_COMMENT = "http://%s/bhu_api/v1/user/device/modify/device_name";

	public static String REMOTE_URL_GET_PLUGINS = "http://%s/bhu_api/v1/urouter/device/plugins";
	public static String REMOTE_URL_UPD_PLUGIN_TERMINAL_ONLINE = "http://%s/bhu_api/v1/urouter/device/upd_plugin_terminal_online";

	public static String REMOTE_URL_PUSH_REGISTER = "http://%s/bhu_api/v1/urouter/mobile/device/register";
	public static String REMOTE_URL_PUSH_UNREGISTER = "http://%s/bhu_api/v1/urouter/mobile/device/destory";

	public static String REMOTE_URL_REFRESH_CONFIGS = "http://%s/bhu_api/v1/urouter/device/configs";

	// 路由器流量统计
	public static String REMOTE_URL_UROUTER_STATISTIC = "http://%s/bhu_api/v1/urouter/device/device_query_used_status";
	// 终端流量统计
	public static String REMOTE_URL_TERMINAL_DETAIL = "http://%s/bhu_api/v1/urouter/device/hd_detail";

	// 探索参数
	public static String REMOTE_URL_EXPLOR_NEIGHBOR = "http://%s/bhu_api/v1/urouter/device/ws/neighbour";
	public static String REMOTE_URL_EXPLOR_NEIGHBOR_DETAIL = "http://%s/bhu_api/v1/urouter/device/ws/details";
	public static String REMOTE_URL_EXPLOR_FOCUS = "http://%s/bhu_api/v1/urouter/device/ws/focus";
	public static String REMOTE_URL_EXPLOR_NICK = "http://%s/bhu_api/v1/urouter/device/ws/nick";
	public static String REMOTE_URL_EXPLOR_RECENT = "http://%s/bhu_api/v1/urouter/device/ws/recent";
	public static String REMOTE_URL_EXPLOR_COMMUNITY = "http://%s/bhu_api/v1/urouter/device/ws/community";
	public static String REMOTE_URL_EXPLOR_SWITCH = "http://%s/bhu_api/v1/urouter/device/upd_plugin_wifisniffer";

	// 测速参数
	public static String REMOTE_URL_START_SPEED_TEST = "http://%s/bhu_api/v1/urouter/device/device_peak_section";
	public static String REMOTE_URL_GET_SPEED_TEST_RESULT = "http://%s/bhu_api/v1/urouter/device/device_peak_section_fetch";

	public static String REMOTE_URL_CHECK_UPGRADE = "http://%s/bhu_api/v1/user/device/check_upgrade";
	
	public static String REMOTE_URL_FORCE_UPGRADE = "http://%s/bhu_api/v1/user/device/force_upgrade";
	// HTTP fields
	public static String CONTENT_TYPE = "application/x-www-form-urlencoded";

	/**
	 * Charset used by inputStream2String; request bodies pass their own literal charset to
	 * UrlEncodedFormEntity.
	 */
	public static String HTTP_ENCODE_CHARSET = "UTF-8";

	/**
	 * Form parameter names; ACC carries the phone number and CC the country code, and CC_CHINA is
	 * the only country code sent.
	 */
	public static String ACC = "acc";
	public static String CC = "cc";
	public static String CAPTCHA = "captcha";
	public static String DEVICT_TYPE = "d";
	public static String ANDROID = "R";

	/**
	 * Header names for the two session tokens; the same strings also serve as the BhuCookie keys
	 * the tokens are stored under.
	 */
	public static String A_TOKEN_HEADER = "A-Token-Header";
	public static String R_TOKEN_HEADER = "R-Token-Header";
	public static String UID = "uid";

	public static String PARAM_STIMER_HEADER = "Param_STimeHeader";

	public static String CC_CHINA = "86";

	// response code's json message
	public static final int HTTP_RESPONSE_AUTH_MOBILENO_FORMAT_INVALID_R = 271;// 手机号码格式错误
	public static final int HTTP_RESPONSE_AUTH_MOBILENO_LENGTH_INVALID_R = 273;// 手机号码长度错误
	public static final int HTTP_RESPONSE_AUTH_CAPTCHA_EMPTY_R = 275;// 验证码为空
	public static final int HTTP_RESPONSE_AUTH_CAPTCHA_DATA_NOTEXIST_R = 275;
	/**
	 * Values compared against nReturnCode parsed from a reply's code field;
	 * HTTP_RESPONSE_SUCCESS_R is the one this class branches on.
	 */
	public static final int HTTP_RESPONSE_SUCCESS_R = 200;
	public static final int HTTP_RESPONSE_USER_NOTEXIST_R = 205;
	public static final int HTTP_RESPONSE_AUTH_TOKEN_INVALID_R = 250;

	public static final int HTTP_RESPONSE_AUTH_TOKEN_EMPTY_R = 253;

	public static final int HTTP_RESPONSE_DEVICE_DATA_NOT_EXIST_R = 340;
	public static final int HTTP_RESPONSE_DEVICE_ALREADY_BEBINDED_R = 341;
	public static final int HTTP_RESPONSE_DEVICE_OWNER_REACHLIMIT_R = 342;// 该设备已经被b绑定
	public static final int HTTP_RESPONSE_DEVICE_UNBINDED_R = 345;// 路由器没有绑定

	public static String RESULT = "result";
	public static String CODEMSG = "codemsg";
	public static String CODE = "code";
	public static String DEVICE_NAME = "device_name";

	/**
	 * Session state shared by every request runner: the tokens go out as headers and the id as the
	 * uid parameter. initData loads them from storage, login and register overwrite them,
	 * clearData sets them to null.
	 */
	public static String mAToken = "";
	public static String mRToken = "";
	public static String mUID = "";

	private BhuCookie mCookie;

	/**
	 * Persistent key-value store behind the tokens and uid; created lazily by initData, clearData
	 * or saveUID.
	 */
	public BhuCookie mBhuCookie = null;

	/**
	 * Name under which the repeating main refresh is registered, letting onStartMainRefresh find
	 * an existing one.
	 */
	public static String RUNTYPE_MAINREFRESHTASK_R = "MainRefreshTask_R";

	/**
	 * Devices bound to the account, rebuilt by the parse methods and edited by bind, unbind,
	 * rename and online updates; entries are looked up by MAC.
	 */
	public ArrayList<FetchBindInfo> mBindInfoList = new ArrayList<FetchBindInfo>();

	/**
	 * Sorts in place before returning the live list, so callers see the router whose MAC
	 * MessageHandle currently holds first; other entries keep their relative order because
	 * Collections.sort is stable.
	 */
	public List<FetchBindInfo> getBindList() {
		Collections.sort(mBindInfoList, new BindInfoComp());
		return mBindInfoList;
	}

	/**
	 * Changes the online flag of the first entry whose MAC matches ignoring case; an unknown MAC
	 * changes nothing. setOnline decides whether a change message is sent.
	 */
	public synchronized void updateBindList(String mac, boolean isOnline) {
		for (FetchBindInfo bindInfo : mBindInfoList) {
			if (bindInfo.getMac().equalsIgnoreCase(mac)) {
				bindInfo.setOnline(isOnline);
				break;
			}
		}
	}
	
	/**
	 * Returns false when the current router's MAC is absent from the list, not only when it is
	 * listed as offline.
	 */
	public boolean isURouterOnline() {
		boolean ret = false;
		String mac = MessageHandle.getInstance().getRouterMac();
		for (FetchBindInfo bindInfo : mBindInfoList) {
			if (bindInfo.getMac().equalsIgnoreCase(mac)) {
				ret = bindInfo.isOnline();
				break;
			}
		}
		
		return ret;
	}

	/**
	 * Orders entries by weight, descending: the entry matching the current router MAC scores 8,
	 * all others 0. For example, with current MAC B and list [A, B, C] the weights are 0, 8, 0 and
	 * the sort yields [B, A, C].
	 */
	public class BindInfoComp implements Comparator<FetchBindInfo> {
		int calcWeight(FetchBindInfo BindInfoIn) {
			int nWeight = 0;
			if (BindInfoIn.getMac().equalsIgnoreCase(
					MessageHandle.getInstance().getRouterMac())) {
				nWeight += 8;
			}
			return nWeight;
		}

		@Override
		public int compare(FetchBindInfo lhs, FetchBindInfo rhs) {

			int lWeight = calcWeight(lhs);
			int rWeight = calcWeight(rhs);
			// Returns -1 when the left side is heavier, which puts higher weights first.
			return lWeight > rWeight ? -1 : lWeight == rWeight ? 0 : 1;
		}
	}

	/**
	 * Maps server result codes to local messages; stays null until initErrorMap runs.
	 */
	private HashMap<Integer, String> mErrorMap = null;

	public HashMap<Integer, String> getErrorMap() {
		return mErrorMap;
	}

	private UApplication mApplication = null;

	// private no arg
	private RemoteMsgHelper() {
		// The application instance is captured once here and used for every handler message the
		// runners send.
		mApplication = UApplication.getInstance();
	}

	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static RemoteMsgHelper getInstance() {
		if (_instance == null) {
			_instance = new RemoteMsgHelper();
		}
		return _instance;
	}

	/**
	 * Restores the saved session into the static fields, so a later onUserLogin_Remote can send
	 * the stored tokens. The cookie store is created here if no earlier call made it.
	 */
	public void initData() {
		if (mBhuCookie == null) {
			mBhuCookie = new BhuCookie(UApplication.getInstance());
		}

		mAToken = mBhuCookie.getStringExtra(A_TOKEN_HEADER);
		mRToken = mBhuCookie.getStringExtra(R_TOKEN_HEADER);
		mUID = mBhuCookie.getStringExtra(UID);
		LogUtil.trace(TAG, "<func: initData>:mUID:" + mUID);
	}

	/**
	 * Logs the session out locally by removing the three stored keys and setting the fields to
	 * null, so later requests carry no tokens until a new register or login.
	 */
	public void clearData() {
		if (mBhuCookie == null) {
			mBhuCookie = new BhuCookie(UApplication.getInstance());
		}

		mBhuCookie.removeKey(A_TOKEN_HEADER);
		mAToken = null;

		mBhuCookie.removeKey(R_TOKEN_HEADER);
		mRToken = null;

		mBhuCookie.removeKey(UID);
		mUID = null;
	}

	/**
	 * Fills the code-to-text table consulted by getErrorMsg; every call puts the same entries
	 * again, so repeating it only overwrites identical values.
	 */
	public void initErrorMap() {
		if (mErrorMap == null) {
			mErrorMap = new HashMap<Integer, String>();
		}
		mErrorMap.put(205, "登录帐号或密码错误");
		mErrorMap.put(250, "验证token错误,请重试");
		mErrorMap.put(253, "验证token空,请重试");
		mErrorMap.put(271, "手机号码格式错误");
		mErrorMap.put(275, "请输入验证码");
		mErrorMap.put(276, "验证码不存在或不匹配");

		// device related error message start
		mErrorMap.put(340, "设备未接入");
		mErrorMap.put(341, "设备不在线");
		mErrorMap.put(342, "此设备已经被绑定");
		mErrorMap.put(343, "绑定的设备数量超过上限");
		mErrorMap.put(344, "设备被其他用户绑定");
		mErrorMap.put(345, "设备没有绑定");

		mErrorMap.put(403, "无权限访问此请求");

		mErrorMap.put(701, "设备配置信息不存在");
		mErrorMap.put(702, "设备不存在");
	}

	/**
	 * Prefers the local message for the code and falls back to the server's codemsg when the code
	 * has no entry. Requires initErrorMap to have run first, because the map starts null.
	 */
	public String getErrorMsg(ReturnResultR result) {
		return (mErrorMap.get(result.nReturnCode) != null ? mErrorMap
				.get(result.nReturnCode) : result.codeMsg);
	}

	/**
	 * Renames the first entry whose MAC matches ignoring case; other entries and unknown MACs are
	 * left alone.
	 */
	public void updateComment(String mac, String comment) {

		for (FetchBindInfo bindInfo : mBindInfoList) {
			if (bindInfo.getMac().equalsIgnoreCase(mac)) {
				bindInfo.setName(comment);
				break;
			}
		}
	}

	private static String TAG = "RemoteMsgHelper";

	/**
	 * One bound device as held in mBindInfoList; Serializable with a fixed version id so it can be
	 * passed or stored in serialized form.
	 */
	public static class FetchBindInfo implements UpdateNameIntf, Serializable {
		private static final long serialVersionUID = 3259969184199534571L;
		String strName;
		String strMac;
		boolean isOnline;

		public FetchBindInfo(String name, String mac, boolean bOnline) {
			strName = name;
			strMac = mac;
			isOnline = bOnline;
		}

		@Override
		public String getMac() {
			return strMac;
		}

		@Override
		public String getName() {
			return strName;
		}

		public void setName(String name) {
			strName = name;
		}

		/**
		 * Posts the change message only when the flag actually flips, so repeated updates with the
		 * same state stay silent; the message goes out before the field is written.
		 */
		public void setOnline(boolean bOnline) {
			if (isOnline != bOnline) {
				UApplication.getInstance().sendEmptyMessage(MessageUtil.MSG_REMOTE_DEVICE_ONLINE_OFFLINE_CHANGED);
				isOnline = bOnline;
			}
		}

		public boolean isOnline() {
			return isOnline;
		}
	}

	/**
	 * Copies the stream in 512-byte chunks into memory and decodes once at the end, so a
	 * multi-byte UTF-8 character split across two reads is still decoded whole. Reads until end of
	 * stream; closing the stream is left to the caller.
	 */
	public String inputStream2String(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int i = -1;
		while ((i = in.read(buffer, 0, buffer.length)) != -1) {
			out.write(buffer, 0, i);
		}
		return new String(out.toByteArray(), HTTP_ENCODE_CHARSET);
	}

	public String getIP() {
		return mIP;
	}

	/**
	 * Entry point for binding a router. A MAC already in the list (exact, case-sensitive match)
	 * short-circuits with the already-bound message; an empty MAC reports bind failure; otherwise
	 * a UserBindR is added to MessageHandle's mInstantVec to perform the request.
	 */
	public void onUserBind(String uid, String mac, String name) {
		for (FetchBindInfo tmp : mBindInfoList) {
			if (tmp.getMac().equals(mac)) {
				mApplication.sendEmptyMessage(MessageUtil.MSG_HAS_MAC_AND_BINDED_R);
				return;
			}
		}
		if (!StringUtil.isNull(mac)) {
			UserBindR binder = new UserBindR(uid, mac, name);
			MessageHandle.getInstance().mInstantVec.add(binder);
		} else {
			mApplication.sendEmptyMessage(MessageUtil.MSG_USER_BIND_FAILED_R);
		}
	}
	
	/**
	 * check whether bind mac is valid
	 * @param mac
	 */
	public void onUserBindReq(String mac) {
		// Queues a validation request; its result reaches the handler with the server's status
		// value as the message code.
		BindValidateR binder = new BindValidateR(mac);
		MessageHandle.getInstance().mInstantVec.add(binder);
	}

	/**
	 * Runs the bound-device fetch on its own thread rather than through MessageHandle's queues.
	 */
	public void onFetchBindInfo(String uid) {

		new FetchBindInfoR(uid);
		new Thread(new FetchBindInfoR(uid)).start();
	}

	/**
	 * Queues the unbind request; list and session cleanup happen only after the server reports
	 * success.
	 */
	public void onUserUnBind(String mUID, String mMac) {
		UserUnBindR binder = new UserUnBindR(mUID, mMac);
		MessageHandle.getInstance().mInstantVec.add(binder);
	}

	/**
	 * Reuses ReturnResultR's code and message fields to carry the status and message of a bind
	 * validation reply.
	 */
	public class BindValidateResultR extends ReturnResultR {
		
	}

	/**
	 * Reads the top-level code and codemsg fields of a reply. Never returns null: when the body is
	 * not JSON, has no code field or code is not numeric, a freshly constructed ReturnResultR is
	 * returned and the exception is only logged. If code parses but codemsg is missing, the partly
	 * filled result is kept. Example: code "200" with codemsg "ok" yields nReturnCode 200 and
	 * codeMsg "ok".
	 */
	public static ReturnResultR getReturnCode(String result) {
		LogUtil.trace(TAG, "< getReturnCode> result:" + result);
		ReturnResultR r = null;
		try {
			JSONObject allObj = new JSONObject(result);

			if (allObj.has(CODE)) {
				r = new ReturnResultR();
				r.nReturnCode = Integer
						.parseInt(allObj.getString(RemoteMsgHelper.CODE));
				r.codeMsg = allObj.getString(CODEMSG);
			}
		} catch (Exception e) {
			LogUtil.warn(TAG, "<func: getReturnCode> exception: "
					+ e.toString());
		}

		if (r == null) {
			r = new ReturnResultR();
		}

		return r;
	}

	/**
	 * Same pattern one level down: status and message come from the result object. Never returns
	 * null; missing fields give a fresh, unfilled result.
	 */
	public BindValidateResultR getStatusForBindValidate(String result) {
		LogUtil.trace(TAG, "< getStatusForBindValidate> result:" + result);
		BindValidateResultR r = null;
		try {
			JSONObject allObj = new JSONObject(result);

			if (allObj.has(RESULT)) {
				JSONObject obj = allObj.getJSONObject(RESULT);

				if (obj.has("status")) {
					r = new BindValidateResultR();
					r.nReturnCode = Integer.parseInt(obj.getString("status"));
					r.codeMsg = obj.getString("message");
				}
			}
		} catch (Exception e) {
			LogUtil.warn(TAG, "<func: getStatusForBindValidate> exception: "
					+ e.toString());
		}

		if (r == null) {
			r = new BindValidateResultR();
		}

		return r;
	}

	/**
	 * Rebuilds the list from a result array. The list is cleared only when result exists, so a
	 * reply without it keeps the old entries; entries lacking device_name, mac or online are
	 * skipped, and a parse error partway leaves the entries added before it.
	 */
	public void parseFetchBindInfo(String json) {
		LogUtil.trace(TAG, "<parseFetchBindInfo> json:" + json);
		try {
			JSONObject allObj = new JSONObject(json);
			if (allObj.has(RESULT)) {
				mBindInfoList.clear();

				JSONArray arr = allObj.getJSONArray(RESULT);
				if (arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						if (obj.has(DEVICE_NAME) && obj.has("mac")
								&& obj.has("online")) {
							FetchBindInfo info = new FetchBindInfo(
									obj.getString(DEVICE_NAME),
									obj.getString("mac"),
									obj.getBoolean("online"));
							mBindInfoList.add(info);
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.trace(TAG, "<parseFetchBindInfo> exception:" + e.toString());
		}
	}

	/**
	 * Login and register replies nest the devices array inside the result object; the same
	 * clearing and skipping rules apply, keyed on devices instead of result.
	 */
	public void parseFetchBindInfoAfterLogin(String json) {
		LogUtil.trace(TAG, "<parseFetchBindInfoAfterLogin> json:" + json);
		try {
			JSONObject allObj = new JSONObject(json);
			if (allObj.has(RESULT)) {
				JSONObject result = allObj.getJSONObject(RESULT);

				if (result.has("devices")) {
					mBindInfoList.clear();

					JSONArray arr = result.getJSONArray("devices");
					if (arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							if (obj.has(DEVICE_NAME) && obj.has("mac")
									&& obj.has("online")) {
								FetchBindInfo info = new FetchBindInfo(
										obj.getString(DEVICE_NAME),
										obj.getString("mac"),
										obj.getBoolean("online"));
								mBindInfoList.add(info);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.trace(TAG, "<parseFetchBindInfoAfterLogin> exception:"
					+ e.toString());
		}
	}

	/**
	 * Takes the user id from result.usr.id into memory only; saveUID is what persists it. A reply
	 * without that path leaves mUID unchanged.
	 */
	public void parseUID(String json) {
		LogUtil.trace(TAG, "<parseUID> json:" + json);
		try {
			JSONObject allObj = new JSONObject(json);

			if (allObj.has(RESULT)) {
				JSONObject obj = allObj.getJSONObject(RESULT);
				if (obj.has("usr")) {
					JSONObject obj_usr = obj.getJSONObject("usr");
					if (obj_usr.has("id")) {
						mUID = obj_usr.getString("id");
					}
				}
			}
		} catch (Exception e) {
			LogUtil.trace(TAG, "<parseUID> exception:" + e.toString());
		}
	}

	/**
	 * Copies result.usr.mobileno and result.utb into the shared forum data that onForumLogin later
	 * posts as its username and password; missing fields leave the stored values as they were.
	 */
	public void parseForumData(String json) {

		LogUtil.trace(TAG, "<parseUID> json:" + json);
		try {
			JSONObject allObj = new JSONObject(json);

			if (allObj.has(RESULT)) {
				URouterDataStore.ForumData data = MessageHandle.getInstance()
						.getDataStore().forumData;
				JSONObject obj = allObj.getJSONObject(RESULT);
				if (obj.has("usr")) {
					JSONObject obj_usr = obj.getJSONObject("usr");
					if (obj_usr.has("mobileno")) {
						data.username = obj_usr.getString("mobileno");
					}
				}

				if (obj.has("utb")) {
					data.password = obj.getString("utb");
				}
			}
		} catch (Exception e) {
			LogUtil.trace(TAG, "<parseUID> exception:" + e.toString());
		}
	}

	/**
	 * Requests a captcha for the phone number on a new thread. This endpoint reports its outcome
	 * through a success field rather than code: the literal true gives the success message,
	 * anything else sends the failure message carrying the server's codemsg.
	 */
	public void onFetchCaptcha_Remote(final String strPhoneNum) {
		LogUtil.trace(TAG, "<func: onFetchCaptcha_Remote> strPhoneNum ="
				+ strPhoneNum);

		Thread httpThread = new Thread() {

			public void run() {
				// The failure message is prepared up front with generic text, then overwritten by
				// server or exception text on the path that sends it.
				Message errorMsg = new Message();
				errorMsg.what = MessageUtil.MSG_FETCH_CAPTCHA_FAILED_R;
				errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
				try {

					AbstractHttpClient client = DeviceNetworkHelper
							.getInstance().CreateHttpClient();

					HttpPost post = new HttpPost(String.format(FETCH_CAPTCHA,
							getIP()));

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair(ACC, strPhoneNum));
					params.add(new BasicNameValuePair(CC, CC_CHINA));
					post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(response
								.getEntity());
						JSONObject obj = new JSONObject(strResult);
						if ("true".equals(obj.get("success").toString())) {
							mApplication.sendEmptyMessage(MessageUtil.MSG_FETCH_CAPTCHA_SUCCESS_R);
						} else {
							errorMsg.obj = obj.get(CODEMSG).toString();
							mApplication.getCurrHandler().sendMessage(
									errorMsg);
						}
					} else {
						LogUtil.warn(TAG, "HttpResponse error, code:"
								+ response.getStatusLine().getStatusCode());
						mApplication.getCurrHandler()
								.sendMessage(errorMsg);
					}
					// Releases the request and the client's connections once the response has been
					// handled.
					post.abort();
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					LogUtil.error(TAG,
							"<Func: onFetchCaptcha_Remote> exception:"
									+ e.toString());
					errorMsg.obj = StringUtil
							.getResourcesString(R.string.http_exception);

					mApplication.getCurrHandler().sendMessage(
							errorMsg);
				}
			}

		};

		httpThread.start();
	}

	/**
	 * Decides what follows a successful registration, reading the list just parsed from the reply.
	 * If the current router's MAC is bound, it is made current and the uid saved; if a MAC is
	 * known but unbound, a bind for it is started, named after the connected network; with no MAC,
	 * the first bound device is chosen, or the user is told no router is bound.
	 */
	private void judgeToBind() {

		boolean isBinded = false;
		String mac = MessageHandle.getInstance().getRouterMac();

		for (FetchBindInfo tmp : mBindInfoList) {
			// Exact, case-sensitive comparison, as in onUserBind, while the update methods match
			// ignoring case.
			if (tmp.getMac().equals(mac)) {

				isBinded = true;
				break;
			}
		}

		if (isBinded) {
			getInstance().saveUID();
			MessageHandle.getInstance().setURouterMac(mac);
			mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_HAS_MAC_AND_BINDED_R);
		} else {
			if (!StringUtil.isNull(mac)) {
				// 当前路由器没有绑定过，绑定当前路由器
				ApConnectionInfo info = WiFiEngine.getInstance(mApplication)
						.getStatus().apConInfo;
				// Uses a fixed name when no access point info is available.
				String s = info != null ? info.strEssId : "Unkonwn";
				MessageHandle.getInstance().onUserBind_Remote(mUID, mac, s);
			} else {
				// 绑定列表中有路由器的时候，选择第一个为绑定路由器,登录成功
				if (mBindInfoList.size() > 0) {
					MessageHandle.getInstance().setURouterMac(
							mBindInfoList.get(0).getMac());
					getInstance().saveUID();
					mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_NO_MAC_AND_BINDED_R);
				} else {
					// 当前没有已绑定路由器
					mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_LOCAL_LOGIN_FIRST_R);
				}
			}

		}
	}
    
	/**
	 * Stores the offset of the server clock from the local clock in milliseconds. Example: a
	 * header of 1000500 read when the local clock shows 1000000 gives a span of 500, meaning the
	 * server is half a second ahead.
	 */
	private void setServerTimeSpan(HttpResponse response) {
		
		if (response.getFirstHeader("S-Time-Header").getValue() != null) {
			String strServerTime = response.getFirstHeader("S-Time-Header")
					.getValue();

			long timeSpan = Long.parseLong(strServerTime)
					- System.currentTimeMillis();
			MessageHandle.getInstance().setServerTimeSpan(timeSpan);
		}
	}
	

	/**
	 * Registers or signs in by phone number and captcha. On a 200 result code the steps run in
	 * order: mark the login as remote, parse uid, forum data and devices, run judgeToBind, take
	 * both tokens from the response headers into the static fields and BhuCookie, start push,
	 * record server time, report success, start the update thread and send push registration.
	 * judgeToBind must follow the device parse because it reads the rebuilt list.
	 */
	public void onUserRegister_Remote(final String strPhoneNum,
			final String strCaptcha) {
		LogUtil.trace(TAG, "<func: onRegister_Remote> strPhoneNum ="
				+ strPhoneNum);
		Thread httpThread = new Thread() {
			public void run() {
				Message errorMsg = new Message();
				errorMsg.what = MessageUtil.MSG_REGISTER_FAILED_R;
				errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
				try {

					AbstractHttpClient client = DeviceNetworkHelper
							.getInstance().CreateHttpClient();

					HttpPost post = new HttpPost(String.format(
							REGISTER_REMOTE, getIP()));

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair(ACC, strPhoneNum));
					params.add(new BasicNameValuePair(CC, CC_CHINA));
					params.add(new BasicNameValuePair(CAPTCHA, strCaptcha));
					// Identifies the client platform to the server; the same pair is sent at
					// login.
					params.add(new BasicNameValuePair(DEVICT_TYPE, ANDROID));
					post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(response
								.getEntity());
						ReturnResultR returnInfoR = getReturnCode(strResult);

						if (returnInfoR.nReturnCode == HTTP_RESPONSE_SUCCESS_R) {
							MessageHandle.getInstance().setLoginType(
									MessageHandle.LOGIN_REMOTE);
							parseUID(strResult);
							parseForumData(strResult);
							parseFetchBindInfoAfterLogin(strResult);
							judgeToBind();
							// Tokens arrive as response headers, not in the JSON body; both the
							// in-memory copies and the stored ones are replaced.
							mAToken = response.getFirstHeader(A_TOKEN_HEADER)
									.getValue();
							mRToken = response.getFirstHeader(R_TOKEN_HEADER)
									.getValue();
							mBhuCookie.putExtra(A_TOKEN_HEADER, response
									.getFirstHeader(A_TOKEN_HEADER).getValue());
							mBhuCookie.putExtra(R_TOKEN_HEADER, response
									.getFirstHeader(R_TOKEN_HEADER).getValue());

							UApplication.getInstance().getPushMsgIntf()
									.startService(UApplication.getInstance());
							setServerTimeSpan(response);
							mApplication.getCurrHandler().sendEmptyMessage(
									MessageUtil.MSG_REGISTER_SUCCESS_R);
							RouterService.getInstance().startUpdateThread();
							// Runs after success is reported and sends something only when a push
							// CID is already known.
							sendPushInfoAfterRegisterOrLogin();
						} else {
							errorMsg.obj = getErrorMsg(returnInfoR);
							mApplication.getCurrHandler().sendMessage(
									errorMsg);
						}
					} else {
						LogUtil.warn(TAG, "HttpResponse error, code:"
								+ response.getStatusLine().getStatusCode());
						mApplication.getCurrHandler()
								.sendMessage(errorMsg);
					}
					post.abort();
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					LogUtil.error(TAG, "<Func: onRegister_Remote> exception:"
							+ e.toString());
					errorMsg.obj = StringUtil
							.getResourcesString(R.string.http_exception);

					mApplication.getCurrHandler().sendMessage(
							errorMsg);
				}
			}

		};

		httpThread.start();
	}

	/**
	 * Picks the first bound device as current only when the held MAC is shorter than 17
	 * characters, the length of a colon-separated address such as AA:BB:CC:DD:EE:FF; an empty MAC
	 * is therefore replaced and a full one is kept.
	 */
	private void setMac() {
		if (mBindInfoList.size() > 0
				&& MessageHandle.getInstance().getRouterMac().length() < 17) {
			MessageHandle.getInstance().setURouterMac(
					mBindInfoList.get(0).getMac());
		}
	}
	
	/**
	 * After register or login, send push mobile token to server
	 */
	private void sendPushInfoAfterRegisterOrLogin() {
		// An empty CID means push has no id to send yet, so nothing is sent.
		String cid = MessageHandle.getInstance().getPushCID();
		if (!StringUtil.isNull(cid)) {
			PushRegisterInfo pInfo = new PushRegisterInfo();
			pInfo.setDT(cid);
			MessageHandle.getInstance().onPushRegister(pInfo);
		}
	}

	/**
	 * Validates the stored session rather than credentials: the request carries only the platform
	 * pair and the two token headers. The previous login type is saved before switching to remote
	 * so every failure path can restore it through getLoginStatePre. On success the reply is
	 * parsed as in registration, but setMac takes the place of judgeToBind, so no bind is started.
	 */
	public void onUserLogin_Remote() {
		LogUtil.trace(TAG, "<func: onUserLogin_Remote> ");

		MessageHandle.getInstance().saveLoginState(
				MessageHandle.getInstance().getLoginType());
		MessageHandle.getInstance().setLoginType(MessageHandle.LOGIN_REMOTE);

		Thread httpThread = new Thread() {

			public void run() {
				Message errorMsg = new Message();
				errorMsg.what = MessageUtil.MSG_LOGIN_FAILED_R;
				errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
				try {
					AbstractHttpClient client = DeviceNetworkHelper
							.getInstance().CreateHttpClient();

					HttpPost post = new HttpPost(String.format(
							REMOTE_URL_LOGIN, getIP()));
					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair(DEVICT_TYPE, ANDROID));
					post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
					post.setHeader(A_TOKEN_HEADER, mAToken);
					post.setHeader(R_TOKEN_HEADER, mRToken);

					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(response
								.getEntity());
						ReturnResultR returnInfoR = getReturnCode(strResult);
						if (returnInfoR.nReturnCode == HTTP_RESPONSE_SUCCESS_R) {
							parseUID(strResult);
							parseForumData(strResult);
							parseFetchBindInfoAfterLogin(strResult);
							// Chooses a current router only if none is set yet.
							setMac();
							UApplication.getInstance().getPushMsgIntf()
									.startService(UApplication.getInstance());
							setServerTimeSpan(response);
							RouterService.getInstance().startUpdateThread();
							mApplication.getCurrHandler().sendEmptyMessage(
									MessageUtil.MSG_LOGIN_SUCCESS_R);
							sendPushInfoAfterRegisterOrLogin();
						} else {
							errorMsg.obj = getErrorMsg(returnInfoR);
							mApplication.getCurrHandler().sendMessage(
									errorMsg);
							// Undoes the switch to remote login made before the thread started.
							MessageHandle.getInstance().setLoginType(
									MessageHandle.getInstance()
											.getLoginStatePre());
						}

					} else {
						LogUtil.warn(TAG, "HttpResponse error, code:"
								+ response.getStatusLine().getStatusCode()
								+ "  reson : "
								+ response.getStatusLine().getReasonPhrase());
						mApplication.getCurrHandler()
								.sendMessage(errorMsg);
						MessageHandle
								.getInstance()
								.setLoginType(
										MessageHandle.getInstance()
												.getLoginStatePre());
					}
					post.abort();
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					LogUtil.error(TAG,
							"<Func: onUserLogin_Remote> exception:"
									+ e.toString());
					errorMsg.obj = StringUtil
							.getResourcesString(R.string.http_exception);

					mApplication.getCurrHandler().sendMessage(
							errorMsg);

					MessageHandle.getInstance().setLoginType(
							MessageHandle.getInstance().getLoginStatePre());
				}
			}

		};

		httpThread.start();
	}

	/**
	 * Runner that binds a MAC to the given uid on the server, using the current static tokens.
	 */
	public class UserBindR implements Runnable {
		private String mMac = null;
		private String mName = null;
		private String mUID;

		public UserBindR(String uid, String mac, String name) {
			mUID = uid;
			mMac = mac;
			mName = name;
		}

		/**
		 * Adds the device as online only if its MAC is not already listed, so a repeated bind does
		 * not create a duplicate entry.
		 */
		private void addToBindList() {
			// first to check whether the binded mac already exist
			boolean exist = false;
			for (FetchBindInfo tmp : mBindInfoList) {
				if (tmp.getMac().equals(mMac)) {

					exist = true;
					break;
				}
			}

			if (!exist) {
				FetchBindInfo newBindInfo = new FetchBindInfo(mName, mMac, true);
				mBindInfoList.add(newBindInfo);
			}
		}

		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_USER_BIND_FAILED_R;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				AbstractHttpClient client = DeviceNetworkHelper.getInstance()
						.CreateHttpClient();

				HttpPost post = new HttpPost(String.format(REMOTE_URL_BIND,
						getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(UID, mUID));
				params.add(new BasicNameValuePair("mac", mMac));
				post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				post.setHeader(A_TOKEN_HEADER, mAToken);
				post.setHeader(R_TOKEN_HEADER, mRToken);

				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					ReturnResultR returnInfoR = getReturnCode(strResult);
					if (returnInfoR.nReturnCode == HTTP_RESPONSE_SUCCESS_R) {
						// The list is updated before the MAC is made current and before success is
						// reported, so a handler reacting to the message already sees the new
						// device.
						addToBindList();
						MessageHandle.getInstance().setURouterMac(mMac);
						mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_USER_BIND_SUCCESS_R);
					} else {
						errorMsg.obj = getErrorMsg(returnInfoR);
						mApplication.getCurrHandler().sendMessage(
								errorMsg);
					}
				} else {
					LogUtil.warn(TAG, "HttpResponse error, code:"
							+ response.getStatusLine().getStatusCode());
					mApplication.getCurrHandler().sendMessage(
							errorMsg);
				}
				post.abort();
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "exception:" + e.toString());
				errorMsg.obj = StringUtil
						.getResourcesString(R.string.http_exception);

				mApplication.getCurrHandler().sendMessage(
						errorMsg);
			}
		}

	}
	
	/**
	 * Runner that asks the server whether a MAC can be bound.
	 */
	public class BindValidateR implements Runnable {
		private String mMac = null;

		public BindValidateR(String mac) {
			mMac = mac;
		}

		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_USER_BIND_VALIDATE_FAILED_R;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				AbstractHttpClient client = DeviceNetworkHelper.getInstance()
						.CreateHttpClient();

				HttpPost post = new HttpPost(String.format(
						REMOTE_URL_BIND_VALIDATE, getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mac", mMac));
				post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				post.setHeader(A_TOKEN_HEADER, mAToken);
				post.setHeader(R_TOKEN_HEADER, mRToken);

				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					ReturnResultR returnInfoR = getReturnCode(strResult);
					if (returnInfoR.nReturnCode == HTTP_RESPONSE_SUCCESS_R) {
						BindValidateResultR bindStatus = getStatusForBindValidate(strResult);
						// On a successful reply the message code is replaced by the status number
						// from the result, so the handler receives server status values as what
						// instead of a fixed message constant.
						errorMsg.what = bindStatus.nReturnCode;
						errorMsg.obj = getErrorMsg(returnInfoR);
						mApplication.getCurrHandler().sendMessage(
								errorMsg);
					} else {
						errorMsg.obj = getErrorMsg(returnInfoR);
						mApplication.getCurrHandler().sendMessage(
								errorMsg);
					}
				} else {
					LogUtil.warn(TAG, "HttpResponse error, code:"
							+ response.getStatusLine().getStatusCode());
					mApplication.getCurrHandler().sendMessage(
							errorMsg);
				}
				post.abort();
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "exception:" + e.toString());
				errorMsg.obj = StringUtil
						.getResourcesString(R.string.http_exception);

				mApplication.getCurrHandler().sendMessage(
						errorMsg);
			}
		}

	}

	/**
	 * Runner that replaces the bound-device list with the server's current one for the given uid.
	 */
	public class FetchBindInfoR implements Runnable {
		private String mUID;

		public FetchBindInfoR(String uid) {
			mUID = uid;
		}

		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_FETCH_BIND_FAILED_R;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				AbstractHttpClient client = DeviceNetworkHelper.getInstance()
						.CreateHttpClient();

				HttpPost post = new HttpPost(String.format(
						REMOTE_URL_FETCH_BIND, getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(UID, mUID));

				post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				post.setHeader(A_TOKEN_HEADER, mAToken);
				post.setHeader(R_TOKEN_HEADER, mRToken);

				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					ReturnResultR returnInfoR = getReturnCode(strResult);
					if (returnInfoR.nReturnCode == HTTP_RESPONSE_SUCCESS_R) {
						// The list is rebuilt before the success message so receivers read the
						// fresh entries.
						parseFetchBindInfo(strResult);
						mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_FETCH_BIND_SUCCESS_R);
					} else {
						errorMsg.obj = getErrorMsg(returnInfoR);
						mApplication.getCurrHandler().sendMessage(
								errorMsg);
					}
				} else {
					LogUtil.warn(TAG, "HttpResponse error, code:"
							+ response.getStatusLine().getStatusCode());
					mApplication.getCurrHandler().sendMessage(
							errorMsg);
				}
				post.abort();
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: onUserLogin_Remote>:"
						+ e.toString());
				errorMsg.obj = StringUtil
						.getResourcesString(R.string.http_exception);

				mApplication.getCurrHandler().sendMessage(
						errorMsg);
			}
		}

	}

	/**
	 * Runner that unbinds a MAC and, on success, updates the local list and possibly the session.
	 */
	public class UserUnBindR implements Runnable {
		private String mMac = null;
		private String mUID;

		public UserUnBindR(String uid, String mac) {
			mUID = uid;
			mMac = mac;
		}

		private void updateBindListAfterUnBind() {

			// With a single entry left, the unbind is treated as removing the last device: push is
			// unregistered, the session tokens and uid are cleared and the list is emptied,
			// whichever MAC was sent.
			if (mBindInfoList.size() == 1) {
				// means remove all from bind list
				MessageHandle.getInstance().onPushUnRegister();

				clearData();
				mBindInfoList.clear();

			} else {
				for (FetchBindInfo bindInfo : mBindInfoList) {
					if (bindInfo.getMac().equalsIgnoreCase(mMac)) {
						// Breaks right after removing so the for-each loop never advances over the
						// modified list, which would throw ConcurrentModificationException.
						mBindInfoList.remove(bindInfo);
						break;
					}
				}
			}
		}

		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_UNBIND_FAILED_R;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				AbstractHttpClient client = DeviceNetworkHelper.getInstance()
						.CreateHttpClient();

				HttpPost post = new HttpPost(String.format(REMOTE_URL_UNBIND,
						getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(UID, mUID));
				params.add(new BasicNameValuePair("mac", mMac));
				post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				post.setHeader(A_TOKEN_HEADER, mAToken);
				post.setHeader(R_TOKEN_HEADER, mRToken);

				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					ReturnResultR returnInfoR = getReturnCode(strResult);
					// Success is accepted either from the 200 result code or from the body
					// containing the server's fixed success text; failure needs both to be absent.
					if (returnInfoR.nReturnCode != HTTP_RESPONSE_SUCCESS_R
							&& !strResult.contains("操作成功")) {
						errorMsg.obj = getErrorMsg(returnInfoR);
						mApplication.getCurrHandler().sendMessage(
								errorMsg);
					} else {
						updateBindListAfterUnBind();
						mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_UNBIND_SUCCESS_R);
					}
				} else {
					LogUtil.warn(TAG, "HttpResponse error, code:"
							+ response.getStatusLine().getStatusCode());
					mApplication.getCurrHandler().sendMessage(
							errorMsg);
				}
				post.abort();
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: onUserLogin_Remote>:"
						+ e.toString());
				errorMsg.obj = StringUtil
						.getResourcesString(R.string.http_exception);

				mApplication.getCurrHandler().sendMessage(
						errorMsg);
			}
		}
	}

	/**
	 * Adds the repeating refresh only when no task with its name is already in MessageHandle's
	 * update list, so repeated calls keep a single poller, which keeps the first call's uid and
	 * MAC.
	 */
	public void onStartMainRefresh(String uid, String mac) {

		boolean bExist = MessageHandle.getInstance().checkUpdateListByName(
				RUNTYPE_MAINREFRESHTASK_R);
		if (!bExist) {
			MainRefreshTask mainRefresh = new MainRefreshTask(uid, mac);
			MessageHandle.getInstance().mUpdateList.add(mainRefresh);
		}
	}

	/**
	 * Repeating task that polls the router's summary and writes it into MessageHandle's shared
	 * refresh info.
	 */
	class MainRefreshTask extends BaseRunnable {
		private String mUID;
		private String mMac = null;
		private String RATE_PEAK = "rate_peak";
		private String TX_RATE = "tx_rate";
		private String RX_RATE = "rx_rate";
		private String POWER = "power";
		private String OHD_COUNT = "ohd_count";

		public MainRefreshTask(String uid, String mac) {
			// Type, interval and name are BaseRunnable fields that drive repetition every 10
			// seconds and lookup by name.
			mRunnableType = TYPE_RUN_REPEAT;
			mRepeatIntervalInMills = 10 * 1000;// 10 seconds
			mStrRunnableName = RUNTYPE_MAINREFRESHTASK_R;

			mUID = uid;
			mMac = mac;

		}

		/**
		 * Each field is optional and written only when present, so missing fields keep their
		 * values from the previous poll.
		 */
		private void parseMainRefresh(String json) {
			LogUtil.trace(TAG, "<parseMainData> json:" + json);
			try {
				JSONObject allObj = new JSONObject(json);
				if (allObj.has(RESULT)) {
					JSONObject obj = allObj.getJSONObject(RESULT);
					if (obj.has(RATE_PEAK)) {
						MessageHandle.getInstance().mMainRefreshInfo_R.rate_peak = obj
								.getString(RATE_PEAK);
					}
					if (obj.has(TX_RATE)) {
						try {
							// Rates are parsed as integers and divided by 8, then by 1024, with
							// integer division. Example: 819200 becomes 102400, then 100; any
							// value under 8192 becomes 0. A non-numeric value is logged and leaves
							// the previous rate.
							MessageHandle.getInstance().mMainRefreshInfo_R.tx_rate = (Integer
									.parseInt(obj.getString(TX_RATE))) / 8 / 1024;
						} catch (Exception e) {
							LogUtil.error(TAG, "error:" + e.toString());
						}
					}
					if (obj.has(RX_RATE)) {
						try {
							MessageHandle.getInstance().mMainRefreshInfo_R.rx_rate = (Integer
									.parseInt(obj.getString(RX_RATE))) / 8 / 1024;
						} catch (Exception e) {
							LogUtil.error(TAG, "error:" + e.toString());
						}
					}
					if (obj.has(POWER)) {
						MessageHandle.getInstance().mMainRefreshInfo_R.power = obj
								.getString(POWER);
					}
					if (obj.has(OHD_COUNT)) {
						MessageHandle.getInstance().mMainRefreshInfo_R.ohd_count = obj
								.getString(OHD_COUNT);
					}
				}
			} catch (Exception e) {
				LogUtil.trace(TAG, "<parseMainRefresh> exception:"
						+ e.toString());
			}

		}

		@Override
		int _doRun() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_GETROUTERSTATUS_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				AbstractHttpClient client = DeviceNetworkHelper.getInstance()
						.CreateHttpClient();

				HttpPost post = new HttpPost(String.format(
						REMOTE_URL_MAINREFRESH, getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(UID, mUID));
				params.add(new BasicNameValuePair("mac", mMac));
				post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				post.setHeader(A_TOKEN_HEADER, mAToken);
				post.setHeader(R_TOKEN_HEADER, mRToken);

				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					ReturnResultR returnInfoR = getReturnCode(strResult);
					if (returnInfoR.nReturnCode == HTTP_RESPONSE_SUCCESS_R) {
						parseMainRefresh(strResult);
						mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GETROUTERSTATUS_OK);
					} else {
						errorMsg.obj = getErrorMsg(returnInfoR);
						mApplication.getCurrHandler().sendMessage(
								errorMsg);
					}
				} else {
					LogUtil.warn(TAG, "HttpResponse error, code:"
							+ response.getStatusLine().getStatusCode());
					mApplication.getCurrHandler().sendMessage(
							errorMsg);
				}
				post.abort();
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: MainRefreshTask>:" + e.toString());
				errorMsg.obj = StringUtil
						.getResourcesString(R.string.http_exception);

				mApplication.getCurrHandler().sendMessage(
						errorMsg);
			}
			// The same value is returned on every outcome; failures are reported only by message.
			return 0;
		}
	}

	/**
	 * Logs in to the forum with the username and password stored by parseForumData. On HTTP 200
	 * the body is consumed and the client's cookies are kept in the data store for later forum
	 * requests, with no success message sent. Failures send the login failure message and restore
	 * the previous login type.
	 */
	public void onForumLogin() {

		LogUtil.trace(TAG, "<func: onForumLogin> enter");
		Thread httpThread = new Thread() {
			public void run() {
				Message errorMsg = new Message();
				URouterDataStore.ForumData data = MessageHandle.getInstance()
						.getDataStore().forumData;
				errorMsg.what = MessageUtil.MSG_LOGIN_FAILED_R;
				try {

					AbstractHttpClient client = DeviceNetworkHelper
							.getInstance().CreateHttpClient();

					HttpPost post = new HttpPost(FORUM_LOGIN_URL);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("username",
							data.username));
					params.add(new BasicNameValuePair("password",
							data.password));
					post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// Reads the body to completion before taking the cookies; the content
						// itself is discarded.
						EntityUtils.toString(response.getEntity());
						MessageHandle.getInstance().getDataStore().mForumCookies = client
								.getCookieStore().getCookies();

					} else {
						LogUtil.warn(TAG, "HttpResponse error, code:"
								+ response.getStatusLine().getStatusCode()
								+ "  reson : "
								+ response.getStatusLine().getReasonPhrase());
						mApplication.getCurrHandler()
								.sendMessage(errorMsg);
						MessageHandle
								.getInstance()
								.setLoginType(
										MessageHandle.getInstance()
												.getLoginStatePre());
					}
					post.abort();
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					LogUtil.error(TAG, "<Func: onForumLogin> exception:"
							+ e.toString());
					errorMsg.obj = StringUtil
							.getResourcesString(R.string.http_exception);

					mApplication.getCurrHandler().sendMessage(
							errorMsg);

					MessageHandle.getInstance().setLoginType(
							MessageHandle.getInstance().getLoginStatePre());
				}
			}

		};

		httpThread.start();
	}

	/**
	 * Persists the in-memory uid under the UID key so that initData can restore it later.
	 */
	public void saveUID() {
		if (!StringUtil.isNull(mUID) && mBhuCookie == null) {
			mBhuCookie = new BhuCookie(UApplication.getInstance());
		}

		mBhuCookie.putExtra(UID, mUID);

	}
}
