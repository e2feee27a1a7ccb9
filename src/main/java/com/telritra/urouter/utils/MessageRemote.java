/*
 * Carries out router actions in remote mode, where each action reaches the router through the
 * remote server rather than the local network. Some actions are handed straight to
 * RemoteConfigHelper or RemoteMsgHelper. Most build a Runnable that POSTs a UTF-8 form, checks the
 * reply, saves the parsed data in msgHandle, its data store or the shared StationCfgGuideInfo, and
 * then posts an OK or FAIL Message to the application's current handler. One-shot tasks go onto
 * msgHandle.mInstantVec; the station-list and WAN-rate polls are repeating BaseRunnable tasks kept
 * in msgHandle.mUpdateList under a name, so each start method has a stop that removes them by that
 * name. Every request sends the uid; all but PushUnRegister take both token headers from
 * RemoteMsgHelper at run time.
 */
package com.telritra.urouter.utils;

import android.os.Message;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.PluginUWS;
import com.telritra.urouter.entity.PluginUpdTerminalOnline;
import com.telritra.urouter.entity.PluginUpdateWiFiTime;
import com.telritra.urouter.entity.PushRegisterInfo;
import com.telritra.urouter.entity.ReturnResultR;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.telritra.urouter.entity.StationCfgGuideInfo.WanType;
import com.telritra.urouter.entity.StationInfo;
import com.telritra.urouter.entity.URouterInfo;
import com.mivivik.util.LogUtil;

import java.util.ArrayList;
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

public class MessageRemote extends MessageBase{

	private static String TAG = "MessageRemote";
	/**
	 * Sent as the ps value, with st of 0, by the station-list and black-list requests. When a
	 * reply's total is larger than the number of items it holds, the parsers only log it and make
	 * no follow-up request, so those lists show at most what one reply returns.
	 */
	public static String MAX_NUM = "200";
	/**
	 * These reuse MessageLocal's names. Each is set as a repeating task's mStrRunnableName and is
	 * also the key given to checkUpdateListByName and removeUpdateListByName. A start call and its
	 * stop call must therefore use the same constant, or the stop will not find the running task.
	 */
	public static String RUNTYPE_GETSTATIONLIST_R = MessageLocal.RUNTYPE_GETSTATIONLIST;
	public static String RUNTYPE_GETBLACKLIST_R = MessageLocal.RUNTYPE_GETBLACKLIST;
	public static String RUNTYPE_GETWANRATE_R = MessageLocal.RUNTYPE_GETWANRATE;
	public static String RUNTYPE_GETROUTERSTATUS_R = MessageLocal.RUNTYPE_GETROUTERSTATUS;
	
	/**
	 * JSON keys read from each item of a station-list or black-list reply. hd_mac holds the
	 * station MAC and n its name; tx_rate, rx_rate and online are read only by parseStationInfo.
	 * TOTAL is read from the result object, not from an item.
	 */
	private String HD_MAC = "hd_mac";
	private String TX_RATE = "tx_rate";
	private String RX_RATE = "rx_rate";
	private String TOTAL = "total";
	private String DEVICE_NAME = "n";
	private String TX_LIMIT = "tx_limit";
	private String RX_LIMIT = "rx_limit";
	private String ONLINE = "online";
	
	/**
	 * Only parseStationInfo writes this, and it swaps in a whole new list at the end of a
	 * successful parse. Because the field is volatile, a reader on another thread sees either the
	 * old list or the complete new one, never a list still being filled.
	 */
	public volatile ArrayList<StationInfo> mStationList = new ArrayList<StationInfo>();
	
	/**
	 * checkDeviceOnline compares the server's return code with this value. An equal code marks the
	 * router as not bound-online in RemoteMsgHelper's bind list, and every other code marks it
	 * online.
	 */
	private int DEVICE_NOT_ONLINE = 341;
	
	/**
	 * Divides in long arithmetic before the cast to float, so the remainder is lost: 3000 gives
	 * 2.0 and 1023 gives 0.0, never a fractional value. The catch only logs, and the method then
	 * returns the initial 0.0.
	 */
	public static float getkbRateBybps(long orgin){
		float fRateResult=0.0f;
		try {
			fRateResult = (float)(orgin/1024);
		} catch (Exception e) {
			LogUtil.error(TAG, "<func getRateBybps > error:"+e.toString());
		}
		return fRateResult;
	}

	/**
	 * The application singleton, taken once when the object is built. Every task posts its result
	 * through mApplication.getCurrHandler(), so a result goes to whichever handler is current when
	 * the task finishes, not the one that was current when the request was queued.
	 */
	private UApplication mApplication;
	public MessageRemote(){
		mApplication = UApplication.getInstance();
	}
	
	@Override
	public void onSetWiFiPower(final int nSignal) {
		MessageHandle.getInstance().mMainRefreshInfo_R.power = nSignal+"";
		RemoteConfigHelper.getInstance().setWiFiPower(nSignal);
	}

	@Override
	public void onSetWiFiInfo(String strNewSSID, String strNewPwd) {
		RemoteConfigHelper.getInstance().setWiFiInfo(strNewSSID, strNewPwd);
		
		onSetURouterComment(MessageHandle.getInstance().getRouterMac(), strNewSSID);
	}
	
	@Override
	public void onAddToBlackList( String strMac ) {
		List<String> macList = new ArrayList<String>();
		macList.add(strMac);
		RemoteConfigHelper.getInstance().setBlackList(macList, RemoteConfigHelper.BLACK_ADD, MessageUtil.MSG_ADD_A_BLACK_OK, MessageUtil.MSG_ADD_A_BLACK_FAIL);
	}

	@Override
	public void onAddToBlackList(List<String> macList) {

		RemoteConfigHelper.getInstance().setBlackList(macList, RemoteConfigHelper.BLACK_ADD, MessageUtil.MSG_ADD_A_BLACK_OK, MessageUtil.MSG_ADD_A_BLACK_FAIL);
		
		
	}
	
	@Override
	public void onRemoveBlack( String strMac ) {
	
		ArrayList<String> macList = new ArrayList<String>();
		macList.add(strMac);
		RemoteConfigHelper.getInstance().setBlackList(macList, RemoteConfigHelper.BLACK_REMOVE, MessageUtil.MSG_REMOVE_A_BLACK_OK, MessageUtil.MSG_REMOVE_A_BLACK_FAIL);
	}

	@Override
	public void onRemoveBlack(List<String> macList) {

		RemoteConfigHelper.getInstance().setBlackList(macList, RemoteConfigHelper.BLACK_REMOVE, MessageUtil.MSG_REMOVE_A_BLACK_OK, MessageUtil.MSG_REMOVE_A_BLACK_FAIL);
		
	}
	
	@Override
	public void onRemoveAllBlack() {

		ArrayList<String> macList = new ArrayList<String>();
		for (StationInfo elem : MessageHandle.getInstance().getDataStore().getBlackList()) {
			macList.add(elem.getMac());
		}
		RemoteConfigHelper.getInstance().setBlackList(macList, RemoteConfigHelper.BLACK_REMOVE, MessageUtil.MSG_REMOVE_ALL_BLACK_OK, MessageUtil.MSG_REMOVE_ALL_BLACK_FAIL);
	}
	
	@Override
	public void onGetRateLimitList() {
	}
	
	@Override
	public void setRateLimit(String deviceMAC, int downLimit, int upLimit) {
		ArrayList<StationInfo> rateList = new ArrayList<StationInfo>();
		StationInfo rateLimitInfo = new StationInfo();
		rateLimitInfo.setMac(deviceMAC);
		rateLimitInfo.rx_limit = downLimit;
		rateLimitInfo.tx_limit = upLimit;
		rateList.add(rateLimitInfo);
		RemoteConfigHelper.getInstance().setRatelimitList(rateList, RemoteConfigHelper.RATE_LIMIT_ADD, MessageUtil.MSG_ADD_RATE_LIMIT_OK, MessageUtil.MSG_ADD_RATE_LIMIT_FAIL);
	}
	
	@Override
	public void removeRateLimit(String strMac) {
		ArrayList<StationInfo> rateList = new ArrayList<StationInfo>();
		StationInfo rateLimitInfo = new StationInfo();
		rateLimitInfo.setMac(strMac);
		rateLimitInfo.rx_limit = 0;
		rateLimitInfo.tx_limit = 0;
		rateList.add(rateLimitInfo);
		RemoteConfigHelper.getInstance().setRatelimitList(rateList, RemoteConfigHelper.RATE_LIMIT_REMOVE, MessageUtil.MSG_REMOVE_RATE_LIMIT_OK, MessageUtil.MSG_REMOVE_RATE_LIMIT_FAIL);
	}
	
	
	@Override
	public void onChangeWebLoginPwd(String strOldPwd, String strNewPwd) {
		RemoteConfigHelper.getInstance().setWebPassword(strNewPwd);
	}

	@Override
	public void onRestart() {
		RemoteConfigHelper.getInstance().restart();
	}

	@Override
	public void onReset() {
		
	}

	@Override
	public void onStartGetStationList() {
		if (msgHandle.checkUpdateListByName(RUNTYPE_GETSTATIONLIST_R) == false) {
			msgHandle.mUpdateList.add(new GetStationListTask(RemoteMsgHelper.mUID, MessageHandle.getInstance().getRouterMac()));
		}
	}

	@Override
	public void onStopGetStationList() {
		msgHandle.removeUpdateListByName(RUNTYPE_GETSTATIONLIST_R);
	}
	
	@Override
	public void onStartGetBlackList() {
		mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GETBLACKLIST_OK);
	}

	@Override
	public void onStopGetBlackList() {
		
	}

	@Override
	public void onStartGetWanRate() {

		if (msgHandle.checkUpdateListByName(RUNTYPE_GETWANRATE_R) == false) {
			msgHandle.mUpdateList.add(new GetWanRateTask(RemoteMsgHelper.mUID, MessageHandle.getInstance().getRouterMac()));
		}
	}

	@Override
	public void onStopGetWanRate() {
		msgHandle.removeUpdateListByName(RUNTYPE_GETWANRATE_R);
	}

	@Override
	public List<StationInfo> getStationList() {
		
		// Returns the current list; the polling task replaces it with a new list rather than changing it.
		return mStationList;
	}
	
	@Override
	public int getPower() {
		
		return MessageHandle.getInstance().getDataStore().getPower();
	}

	@Override
	public void onStartGetPower() {
		
		RemoteMsgHelper.getInstance().onStartMainRefresh(RemoteMsgHelper.mUID, MessageHandle.getInstance().getRouterMac());
	}

	@Override
	public void onStopGetPower() {
		msgHandle.removeUpdateListByName(RemoteMsgHelper.RUNTYPE_MAINREFRESHTASK_R);
	}
	
	@Override
	public void onGetRouterStatus(String mac, boolean bSendMsg) {
		LogUtil.trace(TAG, "onStartGetRouterStatus start:");

		msgHandle.mInstantVec.add(new GetRouterStatusTask(RemoteMsgHelper.mUID, mac, bSendMsg));
	}

	@Override
	public void onSetDeviceComment(String mac, String comment) {
		
		ArrayList<RemoteConfigHelper.DeviceComment> list = new  ArrayList<RemoteConfigHelper.DeviceComment>();
		RemoteConfigHelper.DeviceComment device = new RemoteConfigHelper.DeviceComment(mac, comment);
		list.add(device);
		RemoteConfigHelper.getInstance().setDeviceComment( list);
		
	}

	/**
	 * One-shot task that sets the router's comment on the server. It judges the reply by its own
	 * success field instead of RemoteMsgHelper.getReturnCode, and on failure it shows the reply's
	 * CODEMSG field. On success it also updates the comment held by RemoteMsgHelper.
	 */
	class SetURouterComment implements Runnable{
		private String mUID;
		private String mMac = null;
		private String mComment = null;
		public SetURouterComment(String uid, String mac, String comment){
			mUID = uid;
			mMac = mac;
			mComment = comment;
		}
		public void run() {
			// The failure Message is built before the request, with the generic http_error text. A
			// server error or an exception replaces that text, and each path sends the Message at
			// most once. Most tasks below follow this same pattern, with their own message codes.
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_SET_UROUTER_COMMENT_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<SetURouterComment> enter");
				// A new client is built for each request and shut down after the reply is handled,
				// so tasks share no connection.
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				// The URL comes from a format template filled with the server address from
				// RemoteMsgHelper.getIP(). The polling tasks read RemoteMsgHelper.mIP directly
				// instead.
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_SET_UROUTER_COMMENT, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("device_name", mComment) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        // The form is encoded as UTF-8, so a comment with non-ASCII characters reaches the
		        // server unchanged.
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        // Both session tokens go out as headers, read from RemoteMsgHelper's static fields
		        // when the task runs, not when it was queued.
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        // Only HTTP 200 leads to the body being read. Any other status sends the prepared
		        // failure with the generic http_error text and logs the code.
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	JSONObject obj = new JSONObject(strResult);
		        	if (obj.get("success").toString()=="true") {
		        		// The local comment is updated before OK is sent, so a handler that reacts
		        		// to OK already reads the new name.
		        		RemoteMsgHelper.getInstance().updateComment(mMac, mComment);
						mApplication.sendEmptyMessage(MessageUtil.MSG_SET_UROUTER_COMMENT_OK);
					}else {
						// The server's CODEMSG text replaces the generic text. If the reply lacks
						// that field, JSONObject.get throws and the catch sends the http_exception
						// text instead.
						errorMsg.obj = obj.get(RemoteMsgHelper.CODEMSG)
								.toString();
						mApplication.getCurrHandler().sendMessage(errorMsg);						
					}
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				// Any exception, including a body that is not JSON, ends here and sends the
				// failure with the http_exception text.
				LogUtil.error(TAG, "<Func: SetURouterComment>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}
		
	}
	@Override
	public void onSetURouterComment(String mac, String comment) {
		
		
		// Queued with the UID held in RemoteMsgHelper.mUID at this moment, together with the MAC
		// the caller passes.
		msgHandle.mInstantVec.add(new SetURouterComment(RemoteMsgHelper.mUID, mac, comment));
	}
	
	/**
	 * One-shot task that loads three plugin settings in one reply, under the uto, uwt and uws keys
	 * of the result. Each section present in the reply replaces the stored object in msgHandle,
	 * and a missing section leaves the stored one as it was.
	 */
	class GetPluginData implements Runnable{
		private String mUID;
		private String mMac = null;
		private String UTO = "uto";
		private String UWT = "uwt";
		private String UWS = "uws";
		public GetPluginData(String uid, String mac){
			mUID = uid;
			mMac = mac;
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_GET_PLUGIN_DATA_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<GetPluginData> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_GET_PLUGINS, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            // Success means the return code that RemoteMsgHelper.getReturnCode reads from
		            // the body equals HTTP_RESPONSE_SUCCESS_R. Any other code sends the failure
		            // with the text from getErrorMsg.
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		    			LogUtil.trace(TAG, "<GetPluginData> HTTP_RESPONSE_SUCCESS_R");
						// Parsing happens before OK, so the handler reads fresh plugin state.
						// parsePluginData catches its own exceptions, so OK is still sent when the
						// result part of the body cannot be parsed.
						parsePluginData(strResult);
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GET_PLUGIN_DATA_OK);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: GetPluginData>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}
		/**
		 * Each field is set only when its key is present. A new object is built for every section,
		 * so a missing key leaves that field at the constructor's default rather than its previous
		 * value. If parsing throws partway, the sections already stored stay stored and the later
		 * ones are skipped: a bad uwt, for example, keeps the new uto but leaves uws as it was.
		 */
		private void parsePluginData( String strResult) {
			LogUtil.trace(TAG, "<parsePluginData> json:" + strResult);
			try {
				
				JSONObject allObj = new JSONObject(strResult);
				if (allObj.has(RemoteMsgHelper.RESULT)) {
					JSONObject objroot = allObj.getJSONObject(RemoteMsgHelper.RESULT);
					if (objroot.has(UTO)) {
						JSONObject objuto = objroot.getJSONObject(UTO);
						PluginUpdTerminalOnline uto = new PluginUpdTerminalOnline();
						if (objuto.has("on")) {
							uto.setOn( objuto.getBoolean("on"));
						}
						if (objuto.has("stranger_on")) {
							uto.setStrangerOn( objuto.getBoolean("stranger_on"));
						}
						if (objuto.has("timeslot")) {
							uto.setTimeSlot( objuto.getString("timeslot"));
						}
						if (objuto.has("timeslot_mode")) {
							uto.setTimeSlotMode( objuto.getInt("timeslot_mode"));
						}
						msgHandle.setPluginUTO(uto);
					}
					if (objroot.has(UWT)) {
						JSONObject objuwt = objroot.getJSONObject(UWT);
						PluginUpdateWiFiTime uwt = new PluginUpdateWiFiTime();
						if (objuwt.has("on")) {
							uwt.setOn( objuwt.getBoolean("on"));
						}
						if (objuwt.has("ds")) {
							uwt.setDs( objuwt.getBoolean("ds"));
						}
						if (objuwt.has("timeslot")) {
							uwt.setTimeSlot( objuwt.getString("timeslot"));
						}
						if (objuwt.has("enable")) {
							uwt.setWiFiEnable( objuwt.getBoolean("enable"));
						}
						msgHandle.setPluginUWT(uwt);
					}
					// The uws section falls back to false and 0 when its keys are missing. For
					// example, {"on":true} gives PluginUWS(true, 0), and an empty object gives
					// PluginUWS(false, 0).
					if (objroot.has(UWS)) {
						JSONObject objuwt = objroot.getJSONObject(UWS);
						boolean bOn=false;
						int nSum=0;
						if (objuwt.has("on")) {
							bOn = objuwt.getBoolean("on");
						}
						if (objuwt.has("recent_c")) {
							nSum = objuwt.getInt("recent_c");
						}
						msgHandle.setPluginUWS(new PluginUWS(bOn, nSum));
					}

				}
			} catch (Exception e) {
				LogUtil.trace(TAG, "<parseBlackInfo> exception:" + e.toString());
			}
		}		
	}
	@Override
	public void onGetPluginData() {
		LogUtil.trace(TAG, "onGetPluginData start:");
	
		// Queued for the router that MessageHandle currently reports.
		msgHandle.mInstantVec.add(new GetPluginData(RemoteMsgHelper.mUID, MessageHandle.getInstance().getRouterMac()));
	}

	/**
	 * One-shot task that sends the uto settings. The task holds its own PluginUpdTerminalOnline,
	 * filled by setUTO in the constructor, and stores that object in msgHandle only after the
	 * server reports success.
	 */
	class SetPluginTerminalOnline implements Runnable{
		private String mUID;
		private String mMac = null;
		private PluginUpdTerminalOnline mUTO = new PluginUpdTerminalOnline();
		public SetPluginTerminalOnline(String uid, String mac,PluginUpdTerminalOnline uto){
			mUID = uid;
			mMac = mac;
			mUTO.setUTO(uto);
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_SET_PLUGIN_UTO_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<SetPluginTerminalOnline> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_UPD_PLUGIN_TERMINAL_ONLINE, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        params.add(new BasicNameValuePair("on", mUTO.getOn()?"true":"false") );
		        params.add(new BasicNameValuePair("on", mUTO.getOn()+"") );
		        params.add(new BasicNameValuePair("stranger_on", mUTO.getStrangerOn()? "true":"false") );
		        // The timeslot string and timeslot_mode are sent as held, with no checks.
		        params.add(new BasicNameValuePair("timeslot", mUTO.getTimeSlot()) );
		        params.add(new BasicNameValuePair("timeslot_mode", mUTO.getTimeSlotMode()+"") );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
						// Only on success does the task store its own settings object, which takes
						// the place of the one stored earlier by onSetPluginTerminalOnline.
						msgHandle.setPluginUTO(mUTO);
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_SET_PLUGIN_UTO_OK);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: SetPluginTerminalOnline>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}		
	}
	@Override
	public void onSetPluginTerminalOnline(PluginUpdTerminalOnline uto) {
		// The caller's settings are stored in msgHandle before the request is queued, so screens
		// show them at once. A failed request sends the FAIL message but leaves them stored.
		LogUtil.trace(TAG, "onSetPluginTerminalOnline start:");
		
		msgHandle.setPluginUTO(uto);
		msgHandle.mInstantVec.add(new SetPluginTerminalOnline(RemoteMsgHelper.mUID, MessageHandle.getInstance().getRouterMac(), uto));
	}

	/**
	 * One-shot task that switches the uws flag. On success it reads the stored PluginUWS, changes
	 * only its on flag and stores it back, so the recent count from the last GetPluginData is
	 * kept.
	 */
	class SetPluginTerminalExplore implements Runnable{
		private String mUID;
		private String mMac = null;
		private boolean mOpen;
		public SetPluginTerminalExplore(String uid, String mac, boolean open){
			mUID = uid;
			mMac = mac;
			mOpen = open;
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_SET_PLUGIN_UWS_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<SetPluginTerminalExplore> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_EXPLOR_SWITCH, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        params.add(new BasicNameValuePair("on", mOpen?"true":"false") );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
						PluginUWS uws = msgHandle.getPluginUWS();
						uws.setOn(mOpen);
						msgHandle.setPluginUWS(uws);
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_SET_PLUGIN_UWS_OK);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: SetPluginTerminalExplore>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}		
	}
	@Override
	public void onSetPluginTerminalExplore(boolean bOpen) {
		LogUtil.trace(TAG, "onSetPluginTerminalExplore start:");
		
		// Nothing is stored locally before the reply, unlike onSetPluginTerminalOnline, so the uws
		// flag changes in msgHandle only after the server accepts it.
		msgHandle.mInstantVec.add(new SetPluginTerminalExplore(RemoteMsgHelper.mUID, MessageHandle.getInstance().getRouterMac(), bOpen));
	}

	/**
	 * One-shot task that registers for push. It sends the seven short-named fields of its
	 * PushRegisterInfo copy under the same keys, and success changes no local state beyond the OK
	 * message.
	 */
	class PushRegister implements Runnable{
		private String mUID;
		private PushRegisterInfo mPush = new PushRegisterInfo();
		public PushRegister(String uid, PushRegisterInfo push){
			mUID = uid;
			mPush.setPushInfo(push);
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_PUSH_REGISTER_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<PushRegister> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_PUSH_REGISTER, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("d", mPush.getD()) );
		        params.add(new BasicNameValuePair("dt", mPush.getDT()) );
		        params.add(new BasicNameValuePair("dm", mPush.getDM()) );
		        params.add(new BasicNameValuePair("cv",mPush.getCV()) );
		        params.add(new BasicNameValuePair("pv", mPush.getPV()) );
		        params.add(new BasicNameValuePair("ut", mPush.getUT()) );
		        params.add(new BasicNameValuePair("pt", mPush.getPT()) );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		        	if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		        		mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_PUSH_REGISTER_OK); 			
		        	}else{
		        		errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		        		mApplication.getCurrHandler().sendMessage(errorMsg);
		        	}
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: PushRegister>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}		
	}
	@Override
	public void onPushRegister(PushRegisterInfo push) {
		LogUtil.trace("TAG", "onPushRegister enter");
		// Queued with the uid read from RemoteMsgHelper.mUID now.
		msgHandle.mInstantVec.add(new PushRegister(RemoteMsgHelper.mUID, push));
	}

	/**
	 * One-shot task that unregisters the dt value. It sends the tokens it was given rather than
	 * RemoteMsgHelper's, so it still uses those tokens even if RemoteMsgHelper's change before the
	 * task runs.
	 */
	class PushUnRegister implements Runnable{
		private String mUID;
		private String mDT;
		private String mAToken;
		private String mRToken;
		public PushUnRegister(String uid, String dt, String tokenA, String tokenR){
			mUID = uid;
			mDT = dt;
			mAToken = tokenA;
			mRToken = tokenR;
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_PUSH_UNREGISTER_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<PushUnRegister> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_PUSH_UNREGISTER, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("dt", mDT) );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		        	if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		        		mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_PUSH_UNREGISTER_OK); 			
		        	}else{
		        		errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		        		mApplication.getCurrHandler().sendMessage(errorMsg);
		        	}
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: PushUnRegister>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}		
	}
	@Override
	public void onPushUnRegister(String dt, String tokenA, String tokenR) {
		LogUtil.trace("TAG", "onPushUnRegister enter, dt:"+dt);
		// Tokens and dt are fixed when the task is queued, while the uid is read from
		// RemoteMsgHelper.mUID.
		msgHandle.mInstantVec.add(new PushUnRegister(RemoteMsgHelper.mUID, dt, tokenA, tokenR));
	}

	@Override
	public void onCloseWifiTime() {
		
		// Handed to RemoteConfigHelper, which is responsible for the request and any result
		// message.
		RemoteConfigHelper.getInstance().closeWifiTime();
		
	}

	@Override
	public void onOpenWifiTime(String timeslot) {
		
		// The timeslot string is passed on unchanged, with no check of its format.
		RemoteConfigHelper.getInstance().openWifiTime(timeslot);
	
	}
	
	@Override
	public void onRefreshConfig(){
		// Delegates the whole refresh to RemoteConfigHelper.
		RemoteConfigHelper.getInstance().refreshConfig();
	}
	
	/**
	 * One-shot task that fetches router statistics. The data store parses the body before OK is
	 * sent, so the handler reads the new figures.
	 */
	class GetURouterStatistic implements Runnable{
		private String mUID;
		private String mMac = null;
		public GetURouterStatistic(String uid, String mac){
			mUID = uid;
			mMac = mac;
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_GET_UROUTER_STATISTIC_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<GetURouterStatistic> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_UROUTER_STATISTIC, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		    			LogUtil.trace(TAG, "<GetURouterStatistic> HTTP_RESPONSE_SUCCESS_R");
						msgHandle.getDataStore().parseURouterStatistic(strResult);
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GET_UROUTER_STATISTIC_OK);
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    // On a non-200 status the log also records the reason phrase, as
                    // GetStationListTask does.
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode() + "  reson : "+response.getStatusLine().getReasonPhrase() );
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: SetURouterComment>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}
	}
	@Override
	public void onGetURouterStatistic(String mac) {
		// Queued for the MAC the caller passes, not the one MessageHandle reports.
		msgHandle.mInstantVec.add(new GetURouterStatistic(RemoteMsgHelper.mUID, mac));
	}

	/**
	 * One-shot task for one terminal. The caller's mac goes in the mac field, which other tasks
	 * fill with the router MAC, and the terminal MAC goes in hd_mac. The data store parses the
	 * reply before OK is sent.
	 */
	class GetTerminalDetail implements Runnable{
		private String mUID;
		private String mMac = null;
		private String mTerminalMac = null;
		public GetTerminalDetail(String uid, String mac,String strTerminalMac){
			mUID = uid;
			mMac = mac;
			mTerminalMac = strTerminalMac;
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_GET_TERMINAL_DETAIL_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<GetTerminalDetail> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_TERMINAL_DETAIL, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        params.add(new BasicNameValuePair("hd_mac", mTerminalMac) );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		    			msgHandle.getDataStore().parseTerminalDetail(strResult);
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GET_TERMINAL_DETAIL_OK);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: GetTerminalDetail>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}
	}
	@Override
	public void onGetTerminalDetail(String mac, String strTerminalMac) {
		msgHandle.mInstantVec.add(new GetTerminalDetail(RemoteMsgHelper.mUID, mac, strTerminalMac));
	}

	/**
	 * One-shot task that asks for neighbours with st 0 and ps 10 on every call. No follow-up
	 * request is made, so only that one batch is passed to parseNeighborList.
	 */
	class GetNeighborList implements Runnable{
		private String mUID;
		private String mMac = null;
		public GetNeighborList(String uid, String mac){
			mUID = uid;
			mMac = mac;
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_GET_EXPLOR_NEIGHBOR_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<GetNeighborList> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_EXPLOR_NEIGHBOR, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        params.add(new BasicNameValuePair("st", "0") );
		        params.add(new BasicNameValuePair("ps", "10") );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		    			msgHandle.getDataStore().parseNeighborList(strResult);
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GET_EXPLOR_NEIGHBOR_OK);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: GetNeighborList>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}
	}
	@Override
	public void onGetNeighborList(String mac) {
		msgHandle.mInstantVec.add(new GetNeighborList(RemoteMsgHelper.mUID, mac));
	}

	/**
	 * One-shot task for one neighbour's detail. It sends st 0 and ps 8, and the terminal MAC is
	 * given to parseNeighborDetail along with the body, so the data store can file the result
	 * under that neighbour.
	 */
	class GetNeighborDetail implements Runnable{
		private String mUID;
		private String mMac = null;
		private String mTerminalMac = null;
		public GetNeighborDetail(String uid, String mac, String terMac){
			mUID = uid;
			mMac = mac;
			mTerminalMac = terMac;
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_GET_EXPLOR_NEIGHBOR_DETAIL_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<GetNeighborList> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_EXPLOR_NEIGHBOR_DETAIL, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        params.add(new BasicNameValuePair("st", "0") );
		        params.add(new BasicNameValuePair("ps", "8") );
		        params.add(new BasicNameValuePair("hd_mac", mTerminalMac) );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		            	msgHandle.getDataStore().parseNeighborDetail(mTerminalMac, strResult);
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GET_EXPLOR_NEIGHBOR_DETAIL_OK);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: GetNeighborList>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}
	}
	@Override
	public void onGetNeighborDetail(String mac, String terminalMac) {
		msgHandle.mInstantVec.add(new GetNeighborDetail(RemoteMsgHelper.mUID, mac, terminalMac));
	}


	/**
	 * One-shot task that sets a neighbour's nickname. It sends only uid, hd_mac and nick, with no
	 * router MAC, and success changes no local state, so a screen needs a new fetch to show the
	 * new name.
	 */
	class setNeighborNick implements Runnable{
		private String mUID;
		private String mTerminalMac = null;
		private String mNick = null;
		public setNeighborNick(String uid, String terMac, String nick){
			mUID = uid;
			mTerminalMac = terMac;
			mNick = nick;
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_SET_EXPLOR_NEIGHBOR_NICK_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<setNeighborNick> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_EXPLOR_NICK, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("hd_mac", mTerminalMac) );
		        params.add(new BasicNameValuePair("nick", mNick) );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_SET_EXPLOR_NEIGHBOR_NICK_OK);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: setNeighborNick>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}
	}
	@Override
	public void onSetNeighborNick(String terminalMac, String nick) {
		msgHandle.mInstantVec.add(new setNeighborNick(RemoteMsgHelper.mUID, terminalMac, nick));
	}

	/**
	 * One-shot task that sends the focus flag as "true" or "false" for one neighbour. As with the
	 * nickname, success changes no local state.
	 */
	class setNeighborFocus implements Runnable{
		private String mUID;
		private String mTerminalMac = null;
		private boolean mFocus;
		public setNeighborFocus(String uid, String terMac, boolean focus){
			mUID = uid;
			mTerminalMac = terMac;
			mFocus = focus;
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_SET_EXPLOR_NEIGHBOR_FOCUS_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<setNeighborFocus> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_EXPLOR_FOCUS, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("hd_mac", mTerminalMac) );
		        params.add(new BasicNameValuePair("focus", mFocus?"true":"false") );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_SET_EXPLOR_NEIGHBOR_FOCUS_OK);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: setNeighborFocus>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}
	}
	@Override
	public void onSetNeighborFocus(String terminalMac, boolean focus) {
		msgHandle.mInstantVec.add(new setNeighborFocus(RemoteMsgHelper.mUID, terminalMac, focus));
	}

	/**
	 * One-shot task that fetches the recent-appearance list with st 0 and ps 10. The data store
	 * parses the reply before OK is sent.
	 */
	class GetRecentAppearList implements Runnable{
		private String mUID;
		private String mMac = null;
		public GetRecentAppearList(String uid, String mac){
			mUID = uid;
			mMac = mac;
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_GET_EXPLOR_RECENT_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<GetRecentAppearList> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_EXPLOR_RECENT, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        params.add(new BasicNameValuePair("st", "0") );
		        params.add(new BasicNameValuePair("ps", "10") );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		            	msgHandle.getDataStore().parseExploreRecentList(strResult);
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GET_EXPLOR_RECENT_OK);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: GetRecentAppearList>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}
	}
	@Override
	public void onGetRecentAppearList(String mac) {
		msgHandle.mInstantVec.add(new GetRecentAppearList(RemoteMsgHelper.mUID, mac));
	}

	/**
	 * One-shot task that fetches community data for the MAC and has the data store parse it before
	 * OK is sent.
	 */
	class GetCommunity implements Runnable{
		private String mUID;
		private String mMac = null;
		public GetCommunity(String uid, String mac){
			mUID = uid;
			mMac = mac;
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_GET_EXPLOR_COMMUNITY_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<GetCommunity> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_EXPLOR_COMMUNITY, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		            	msgHandle.getDataStore().parseExploreCommnity(strResult);
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GET_EXPLOR_COMMUNITY_OK);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: GetCommunity>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}
	}
	@Override
	public void onGetCommunity(String mac) {
		msgHandle.mInstantVec.add(new GetCommunity(RemoteMsgHelper.mUID, mac));
	}

	/**
	 * One-shot task that only starts a test, always with type 1. Its reply is not parsed, so
	 * results must be fetched separately through GetSpeedTestResult.
	 */
	class StartSpeedTest implements Runnable{
		private String mUID;
		private String mMac = null;
		public StartSpeedTest(String uid, String mac){
			mUID = uid;
			mMac = mac;
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_START_SPEED_TEST_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<StartSpeedTest> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_START_SPEED_TEST, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        params.add(new BasicNameValuePair("type", "1") );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_START_SPEED_TEST_OK);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: StartSpeedTest>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}
	}
	@Override
	public void onStartSpeedTest(String mac) {
		msgHandle.mInstantVec.add(new StartSpeedTest(RemoteMsgHelper.mUID, mac));
	}
	
	/**
	 * One-shot task that fetches a test result and has the data store parse it before OK is sent.
	 */
	class GetSpeedTestResult implements Runnable{
		private String mUID;
		private String mMac = null;
		public GetSpeedTestResult(String uid, String mac){
			mUID = uid;
			mMac = mac;
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_GET_SPEED_TEST_RESULT_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<GetSpeedTestResult> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_GET_SPEED_TEST_RESULT, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		            	msgHandle.getDataStore().parseSpeedTestResult(strResult);
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GET_SPEED_TEST_RESULT_OK);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: GetSpeedTestResult>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}
	}
	@Override
	public void onGetSpeedTestResult(String mac) {
		msgHandle.mInstantVec.add(new GetSpeedTestResult(RemoteMsgHelper.mUID, mac));
	}
	
	
	/**
	 * One-shot task that checks for an upgrade, sending the router MAC and the app version string
	 * it was given. The data store parses the reply before OK is posted.
	 */
	class CheckUpgrade implements Runnable{
		private String mUID;
		private String mMac = null;
		private String mAppVersion = null;
		public CheckUpgrade(String uid, String mac, String appVersion){
			mUID = uid;
			mMac = mac;
			mAppVersion = appVersion;
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_CHECK_UPGRADE_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<CheckUpgrade> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_CHECK_UPGRADE, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac));
		        params.add(new BasicNameValuePair("appver", mAppVersion));
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		    			msgHandle.getDataStore().parseCheckUpgrade(strResult);
		    			LogUtil.trace(TAG, "send meessage: MSG_CHECK_UPGRADE_OK");
		            	// The handler is read when the message is posted, so OK is delivered 500
		            	// ms later to that same handler even if another screen becomes current in
		            	// between.
		            	mApplication.getCurrHandler().sendEmptyMessageDelayed(MessageUtil.MSG_CHECK_UPGRADE_OK, 500);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: CheckUpgrade>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}
	}
	@Override
	public void onCheckUpgrade(String mac, String appVersion) {
		msgHandle.mInstantVec.add(new CheckUpgrade(RemoteMsgHelper.mUID, mac, appVersion));
	}

	/**
	 * One-shot task that asks the server to upgrade the router. It posts OK on a success return
	 * code and the usual failure in every other case.
	 */
	class ForceUpgrade implements Runnable{
		private String mUID;
		private String mMac = null;
		public ForceUpgrade(String uid, String mac){
			mUID = uid;
			mMac = mac;
		}
		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_FORCE_UPGRADE_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<ForceUpgrade> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_FORCE_UPGRADE, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac));
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		    			msgHandle.getDataStore().parseSpeedTestResult(strResult);
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_FORCE_UPGRADE_OK);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: ForceUpgrade>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}
	}
	@Override
	public void onForceUpgrade(String mac) {
		msgHandle.mInstantVec.add(new ForceUpgrade(RemoteMsgHelper.mUID, mac));
	}

	/**
	 * One-shot status task. Unlike the other tasks, it passes 3000 to CreateHttpClient and reads
	 * RemoteMsgHelper.mIP directly, and mSendMsg controls whether its outcome is reported.
	 */
	class GetRouterStatusTask implements Runnable{
		private String mUID;
		private String mMac = null;
		private boolean mSendMsg = true;

		public GetRouterStatusTask(String uid, String mac, boolean bSendMsg){
			mUID = uid;
			mMac = mac;
			mSendMsg = bSendMsg;
		}

		/**
		 * Returns null when the body lacks the result key, is not JSON, or URouterInfo's
		 * constructor throws. The whole reply object, not just its result part, is given to
		 * URouterInfo.
		 */
		private URouterInfo parseURouterInfo( String jsonString ) {
			LogUtil.trace(TAG, "<parseURouterInfo> json:" + jsonString);
			try {
				
				JSONObject allObj = new JSONObject(jsonString);
				if (allObj.has(RemoteMsgHelper.RESULT)) {
					return new URouterInfo(allObj);
				}
			} catch (Exception e) {
				LogUtil.trace(TAG, "<parseURouterInfo> exception:" + e.toString());
			}
			return null;
		}


		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_GETROUTERSTATUS_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient(3000);
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_GETROUTERSTATUS, RemoteMsgHelper.mIP));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		    			URouterInfo info = parseURouterInfo(strResult);
		    			if (info !=null) {
			    			Message msg = new Message();
			    			msg.what = MessageUtil.MSG_GETROUTERSTATUS_OK; 
			    			// The parsed URouterInfo travels in msg.obj, so the handler reads the
			    			// status from the message itself rather than from a shared store.
			    			msg.obj = info;
			    			if (mSendMsg) {
				                mApplication.getCurrHandler().sendMessage(msg);
							}
						}else{
							LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
							mApplication.getCurrHandler().sendMessage(errorMsg);
						}
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
						if (mSendMsg) {
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
						}
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
     		        if (mSendMsg) {
                    mApplication.getCurrHandler().sendMessage(errorMsg);
					}
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: GetRouterStatus>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
				if (mSendMsg) {
                mApplication.getCurrHandler().sendMessage(errorMsg);
				}
			}
		}

	}

	/**
	 * Repeating poll registered under RUNTYPE_GETSTATIONLIST_R with a repeat interval of 5000 ms.
	 * Each run fetches one page of stations, rebuilds mStationList from it, and updates the
	 * router's online mark in RemoteMsgHelper's bind list.
	 */
	class GetStationListTask extends BaseRunnable{
		private String mUID;
		private String mMac = null;

		public GetStationListTask(String uid, String mac){
			mRunnableType = TYPE_RUN_REPEAT;
			mRepeatIntervalInMills = 5*1000;
			mStrRunnableName = RUNTYPE_GETSTATIONLIST_R;
			mUID = uid;
			mMac = mac;
		}
		
		/**
		 * Both total and items must be in the result, or the throw is caught and mStationList
		 * stays as it was. For each item, rates are read, a rate limit is copied from the data
		 * store, and a name is taken.
		 */
		private void parseStationInfo( String jsonString ) {

			try {
				JSONObject allObj = new JSONObject(jsonString);
				if (allObj.has(RemoteMsgHelper.RESULT)) {
					JSONObject obj = allObj
							.getJSONObject(RemoteMsgHelper.RESULT);
					int total = obj.getInt(TOTAL);
					JSONArray arr = obj.getJSONArray("items");
					
					// A short page is only logged, and no further request is made for the missing
					// stations.
					if (arr.length() < total) {
						LogUtil.trace(TAG, "<parseStationInfo> need to get more station from server ");
					}
					// Fills a new list and then replaces the shared one, so the list only ever holds
					// stations from the latest successful response. Stations from earlier polls
					// are not kept or merged.
					ArrayList<StationInfo> newList = new ArrayList<StationInfo>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject objItem = arr.getJSONObject(i);
						StationInfo stationInfo = new StationInfo();
						if (objItem.has(HD_MAC)) {
							stationInfo.setMac(objItem.getString(HD_MAC));
	                    }
						if (objItem.has(RX_RATE)) {
							if (objItem.getString(RX_RATE) != "null") {
								stationInfo.setTxRate(objItem
										.getLong(RX_RATE));
							}else {
								stationInfo.setTxRate(0);								
							}
	                    }
						if (objItem.has(TX_RATE)) {
							if (objItem.getString(TX_RATE) != "null") {
								stationInfo.setRxRate(objItem
										.getLong(TX_RATE));
							}else {
								stationInfo.setRxRate(0);								
							}
	                    }
						// A station whose MAC has an entry in the data store's rate-limit list
						// gets isRateLimit plus both limits from that entry. Other stations keep
						// StationInfo's defaults.
						StationInfo tmpRateLimit = msgHandle.getDataStore().findRateLimit(stationInfo.getMac());
						if (tmpRateLimit != null) {
							stationInfo.isRateLimit = true;
							stationInfo.rx_limit = tmpRateLimit.rx_limit;
							stationInfo.tx_limit = tmpRateLimit.tx_limit;
						}
						if (objItem.has(DEVICE_NAME)) {
							if (objItem.getString(DEVICE_NAME) != "null") {
								stationInfo.setHostName(objItem.getString(DEVICE_NAME));
							}else {
								String name = msgHandle.getDataStore().findDeviceComment(stationInfo.getMac());
								stationInfo.setHostName(name);
				            }
	                    }
						// Rates are zeroed after they were read when online is false, so an
						// offline station shows no traffic. An item without the online key keeps
						// the rates it had. For example, an item with rates 500 and 800 and online
						// false ends with both at 0.
						if (objItem.has(ONLINE)) {
							stationInfo.isOnline = objItem.getBoolean(ONLINE);
							if (stationInfo.isOnline == false) {
								stationInfo.setTxRate(0);
								stationInfo.setRxRate(0);
							}
	                    }
						newList.add(stationInfo);
					}
					mStationList = newList;
					
	            }
			} catch (Exception e) {
				LogUtil.trace(TAG, "<parseStationInfo> exception:" + e.toString());
			}
		}
		/**
		 * Any code other than DEVICE_NOT_ONLINE marks the router online, including other error
		 * codes. It runs only after an HTTP 200 reply; non-200 statuses and exceptions leave the
		 * bind list as it was.
		 */
		private void checkDeviceOnline(final int nReturnCode) {
			if (nReturnCode == DEVICE_NOT_ONLINE) {
				RemoteMsgHelper.getInstance().updateBindList(MessageHandle.getInstance().getRouterMac(), false);
			}else {
				RemoteMsgHelper.getInstance().updateBindList(MessageHandle.getInstance().getRouterMac(), true);
            }
				
		}

		/**
		 * Sends status 0, st 0 and ps MAX_NUM for the router MAC. The list is parsed only while
		 * the data store does not ask for a later update, the result is reported, and then the
		 * online mark is updated. The return value is always 0.
		 */
		int _doRun() {

			LogUtil.trace(TAG, "<GetStationListTask> enter.");
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_GETSTATIONLIST_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_GETSTATIONLIST, RemoteMsgHelper.mIP));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        params.add(new BasicNameValuePair("status", "0") );
		        params.add(new BasicNameValuePair("st", "0") );
		        params.add(new BasicNameValuePair("ps", MAX_NUM) );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        
		        LogUtil.trace(TAG, "<GetStationListTask> execute enter.");
		        HttpResponse response = httpClient.execute(httpPost);  
		        LogUtil.trace(TAG, "<GetStationListTask> execute exit.");
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		            	LogUtil.trace(TAG, "<GetStationListTask> HTTP_RESPONSE_SUCCESS_R.");
		            	// When getUpdateLater is true, the reply is not parsed but OK is still
		            	// sent, so listeners refresh from the list they already have.
		            	if (msgHandle.getDataStore().getUpdateLater()==false) {
							parseStationInfo(strResult);
						}

						mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GETSTATIONLIST_OK);
		            
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
	            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
				    checkDeviceOnline(returnInfoR.nReturnCode);
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode() + "  reson : "+response.getStatusLine().getReasonPhrase() );
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: GetStationListTask>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
			return 0;
		}
	}
	
	/**
	 * Repeating black-list poll with the same 5000 ms interval and request shape as the station
	 * poll. It rebuilds the data store's black list from each reply.
	 */
	class GetBlackListTask extends BaseRunnable{
		private String mUID;
		private String mMac = null;

		public GetBlackListTask(String uid, String mac){
			mRunnableType = TYPE_RUN_REPEAT;
			mRepeatIntervalInMills = 5*1000;
			mStrRunnableName = RUNTYPE_GETBLACKLIST_R;
			mUID = uid;
			mMac = mac;
		}
		
		private void parseBlackInfo( String jsonString ) {

			LogUtil.trace(TAG, "<parseBlackInfo> json:" + jsonString);
			try {
				JSONObject allObj = new JSONObject(jsonString);
				if (allObj.has(RemoteMsgHelper.RESULT)) {
					JSONObject obj = allObj
							.getJSONObject(RemoteMsgHelper.RESULT);
					int total = obj.getInt(TOTAL);
					JSONArray arr = obj.getJSONArray("items");
					
					if (arr.length() < total) {
						LogUtil.trace(TAG, "<parseBlackInfo> need to get more station from server ");
					}
					// The clear comes after total and items were read, so a reply that lacks
					// either throws first and leaves the old black list in place. An error in a
					// later item leaves the list holding only the entries added before it.
					msgHandle.getDataStore().clearBlackList();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject objItem = arr.getJSONObject(i);
						StationInfo stationInfo = new StationInfo();
						if (objItem.has(HD_MAC)) {
							stationInfo.setMac(objItem.getString(HD_MAC));
	                    }
						// The name is set only when n is present. Unlike the station list, this
						// parser does not fall back to a device comment.
						if (objItem.has(DEVICE_NAME)) {
							if (objItem.getString(DEVICE_NAME) != "null") {
								stationInfo.setHostName(objItem.getString(DEVICE_NAME));
							}
	                    }
						msgHandle.getDataStore().addBlackList(stationInfo);
					}
					
	            }
			} catch (Exception e) {
				LogUtil.trace(TAG, "<parseBlackInfo> exception:" + e.toString());
			}
		}


		int _doRun() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_GETBLACKLIST_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_GETBLACKLIST, RemoteMsgHelper.mIP));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        params.add(new BasicNameValuePair("st", "0") );
		        params.add(new BasicNameValuePair("ps", MAX_NUM) );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		    			if (msgHandle.getDataStore().getUpdateLater()==false) {
							parseBlackInfo(strResult);
						}				

				        mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GETBLACKLIST_OK);
		            	
		            }else{
		            	
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: GetBlackListTask>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
			return 0;
		}
	}

	/**
	 * Repeating WAN-rate poll with a 5000 ms interval. Each successful run overwrites
	 * msgHandle.wanRateRx with the reply's rx_rate, and a reply without rx_rate leaves the old
	 * value.
	 */
	class GetWanRateTask extends BaseRunnable{
		private String mUID;
		private String mMac = null;

		public GetWanRateTask(String uid, String mac){
			mRunnableType = TYPE_RUN_REPEAT;
			mRepeatIntervalInMills = 5*1000;
			mStrRunnableName = RUNTYPE_GETWANRATE_R;
			mUID = uid;
			mMac = mac;
		}
		
		private void parseWanRateInfo( String jsonString ) {

			LogUtil.trace(TAG, "<parseWanRateInfo> json:" + jsonString);
			try {
				JSONObject allObj = new JSONObject(jsonString);
				if (allObj.has(RemoteMsgHelper.RESULT)) {
					JSONObject obj = allObj
							.getJSONObject(RemoteMsgHelper.RESULT);
					if (obj.has(RX_RATE)) {
						msgHandle.wanRateRx = obj.getLong(RX_RATE);
					}
				}
			} catch (Exception e) {
				LogUtil.trace(TAG, "<parseBlackInfo> exception:" + e.toString());
			}
		}

        int _doRun() {
            LogUtil.trace(TAG, "<GetWanRateTask> enter.");
            Message errorMsg = new Message();
            errorMsg.what = MessageUtil.MSG_GETWANRATE_FAIL;
            errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_GETWANRATE, RemoteMsgHelper.mIP));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		    			LogUtil.trace(TAG, "<GetWanRateTask> HTTP_RESPONSE_SUCCESS_R.");
		    			parseWanRateInfo(strResult);
		                mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GETWANRATE_OK);
		            
		            }else{
		            	
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: GetWanRateTask>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
			return 0;
		}
	}

	/**
	 * One-shot task that loads WAN settings into the StationCfgGuideInfo singleton returned by
	 * getInstanceOfStation. Keys missing from the reply leave the values from earlier loads or
	 * edits in that shared object.
	 */
	public class GetWanInfo implements Runnable{
		private String mUID;
		private String mMac = null;

		public GetWanInfo(String uid, String mac){
			mUID = uid;
			mMac = mac;
		}
		
		private void parseWanInfo( String jsonString ) {

			// the response carries the PPPoE password, so its body is not logged
			LogUtil.trace(TAG, "<parseWanInfo> parsing response");
			try {
				JSONObject allObj = new JSONObject(jsonString);
				if (allObj.has(RemoteMsgHelper.RESULT)) {
					StationCfgGuideInfo stationInfo = MessageHandle.getInstanceOfStation();
					JSONObject obj;
					obj = allObj
							.getJSONObject(RemoteMsgHelper.RESULT);
					// mode is matched without regard to case: DHCP, PPPOE and STATIC map to their
					// WanType, and any other text maps to UNKONWN. When mode is missing, wan_type
					// keeps the value the singleton already held.
					if (obj.has("mode")) {
						if (obj.getString("mode") != "null") {
							String type =obj.getString("mode"); 
							if (type.equalsIgnoreCase("DHCP")) {
								stationInfo.wan_type = WanType.DHCP;
							}else if ( type.equalsIgnoreCase("PPPOE") ) {
								stationInfo.wan_type = WanType.PPPoE;
							}else if ( type.equalsIgnoreCase("STATIC")) {
								stationInfo.wan_type = WanType.Static;
							}else {
								stationInfo.wan_type = WanType.UNKONWN;								
							}
						}
	                }
					// The PPPoE fields are read only when wan_type is PPPoE after the step above.
					// That includes a reply with no mode when the singleton was already set to
					// PPPoE.
					if (stationInfo.wan_type == WanType.PPPoE) {
						if (obj.has("p_un")) {
							if (obj.getString("p_un") != "null") {
								stationInfo.pppoe_username=obj.getString("p_un");
							}
		                }
						if (obj.has("p_pwd")) {
							if (obj.getString("p_pwd") != "null") {
								stationInfo.pppoe_password=obj.getString("p_pwd");
							}
		                }
					}
					// The static IP, netmask, gateway and DNS fields are read whatever the mode
					// is, so a DHCP reply that carries them still fills them.
					if (obj.has("ip")) {
						if (obj.getString("ip") != "null") {
							stationInfo.static_ip=obj.getString("ip");
						}
	                }
					if (obj.has("netmask")) {
						if (obj.getString("netmask") != "null") {
							stationInfo.static_mask=obj.getString("netmask");
						}
	                }
					if (obj.has("gateway")) {
						if (obj.getString("gateway") != "null") {
							stationInfo.static_gateway=obj.getString("gateway");
						}
	                }
					if (obj.has("dns")) {
						if (obj.getString("dns") != "null") {
							stationInfo.static_dns=obj.getString("dns");
						}
	                }
				}
			} catch (Exception e) {
				LogUtil.trace(TAG, e.toString());
			}
		}



		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_GET_WAN_INFO_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<GetWanInfo> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_WAN_INFO, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		            	parseWanInfo(strResult);
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GET_WAN_INFO_OK);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: GetStationListTask>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}

	}
	@Override
	public void onGetWanInfo(){
		// Queued for the router that MessageHandle currently reports. Screens read the results
		// from the StationCfgGuideInfo singleton after MSG_GET_WAN_INFO_OK.
		msgHandle.mInstantVec.add(new GetWanInfo(RemoteMsgHelper.mUID, MessageHandle.getInstance().getRouterMac()));
	}

	/**
	 * One-shot task that loads the Wi-Fi SSID and password into the StationCfgGuideInfo singleton.
	 * Keys missing from the reply leave the fields as they were.
	 */
	public class GetWiFiInfo implements Runnable{
		private String mUID;
		private String mMac = null;

		public GetWiFiInfo(String uid, String mac){
			mUID = uid;
			mMac = mac;
		}
		
		private void parseWiFiInfo( String jsonString ) {

			// the response carries the Wi-Fi password, so its body is not logged
			LogUtil.trace(TAG, "<parseWiFiInfo> parsing response");
			try {
				JSONObject allObj = new JSONObject(jsonString);
				if (allObj.has(RemoteMsgHelper.RESULT)) {
					StationCfgGuideInfo stationInfo = MessageHandle.getInstanceOfStation();
					JSONObject obj;
					obj = allObj
							.getJSONObject(RemoteMsgHelper.RESULT);
					if (obj.has("password")) {
						if (obj.getString("password") != "null") {
							stationInfo.wifi_password=obj.getString("password");
						}
	                }
					if (obj.has("ssid")) {
						if (obj.getString("ssid") != "null") {
							stationInfo.wifi_ssid=obj.getString("ssid");
						}
	                }
				}
			} catch (Exception e) {
				LogUtil.trace(TAG, e.toString());
			}
		}



		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_GET_WIFI_INFO_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<GetWanInfo> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_WIFI_INFO, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		            	parseWiFiInfo(strResult);
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GET_WIFI_INFO_OK);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: GetWiFiInfo>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}

	}
	
	@Override
	public void onGetWiFiInfo(){
		// Queued for the router that MessageHandle currently reports. Its results land in the same
		// singleton that GetWanInfo fills.
		msgHandle.mInstantVec.add(new GetWiFiInfo(RemoteMsgHelper.mUID, MessageHandle.getInstance().getRouterMac()));
	}

	
	/**
	 * One-shot task that loads the router's login password from the reply's password key into the
	 * singleton's login_password_old field, leaving it as it was when the key is missing.
	 */
	public class GetLoginPwd implements Runnable{
		private String mUID;
		private String mMac = null;

		public GetLoginPwd(String uid, String mac){
			mUID = uid;
			mMac = mac;
		}
		
		private void parseLoginPwd( String jsonString ) {

			// the response carries the login password, so its body is not logged
			LogUtil.trace(TAG, "<parseLoginPwd> parsing response");
			try {
				JSONObject allObj = new JSONObject(jsonString);
				if (allObj.has(RemoteMsgHelper.RESULT)) {
					StationCfgGuideInfo stationInfo = MessageHandle.getInstanceOfStation();
					JSONObject obj;
					obj = allObj
							.getJSONObject(RemoteMsgHelper.RESULT);
					if (obj.has("password")) {
						if (obj.getString("password") != "null") {
							stationInfo.login_password_old=obj.getString("password");
						}
	                }
				}
			} catch (Exception e) {
				LogUtil.trace(TAG, e.toString());
			}
		}



		public void run() {
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_GET_WEB_LOGIN_PWD_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.http_error);
			try {
				LogUtil.trace(TAG, "<GetLoginPwd> enter");
				AbstractHttpClient httpClient = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost httpPost = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_WEB_LOGIN_PWD, RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("uid", mUID) );
		        params.add(new BasicNameValuePair("mac", mMac) );
		        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
		        httpPost.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
		        httpPost.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
		        HttpResponse response = httpClient.execute(httpPost);  
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	String strResult = EntityUtils.toString(response.getEntity());
		        	ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
		            if(returnInfoR.nReturnCode == RemoteMsgHelper.HTTP_RESPONSE_SUCCESS_R){
		            	parseLoginPwd(strResult);
		            	mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GET_WEB_LOGIN_PWD_OK);
		            	
		            }else{
		                errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
		            	mApplication.getCurrHandler().sendMessage(errorMsg);
		            }
		        }else{
                    LogUtil.warn(TAG, "HttpResponse error, code:"+response.getStatusLine().getStatusCode());
                    mApplication.getCurrHandler().sendMessage(errorMsg);
		        }
			    httpPost.abort();
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: GetLoginPwd>:"+e.toString());
                errorMsg.obj = StringUtil.getResourcesString(R.string.http_exception);
                mApplication.getCurrHandler().sendMessage(errorMsg);
			}
		}

	}
	
	@Override
	public void onGetLoginPwd(){
		// Queued for the router that MessageHandle currently reports. OK means login_password_old
		// has been set, if the reply held a password.
		msgHandle.mInstantVec.add(new GetLoginPwd(RemoteMsgHelper.mUID, MessageHandle.getInstance().getRouterMac()));
	}

}
