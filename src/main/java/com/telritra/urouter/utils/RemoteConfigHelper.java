/*
 * Sends router settings changes (power, Wi-Fi name and password, rate limits, blacklist, web
 * password, scheduled Wi-Fi, device names, restart) to a remote server over HTTP, and can also
 * pull the router's configuration back. Each public setter stores the success and failure message
 * codes in the shared mConfigInfo, builds a JSON extparams string and starts a RemoteConfig thread
 * with an optional callback. RemoteConfig posts the task, runs the callback on acceptance, then
 * polls the task status every 2 seconds for up to 10 seconds from m_lStartConfig. Results reach
 * the UI as Messages on the application's current Handler.
 */
package com.telritra.urouter.utils;

import android.os.Message;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.PluginUpdateWiFiTime;
import com.telritra.urouter.entity.ReturnResultR;
import com.telritra.urouter.entity.StationInfo;
import com.telritra.urouter.entity.WiFiSetting;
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

public class RemoteConfigHelper {
	private static String TAG = "RemoteConfigHelper"; 
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static RemoteConfigHelper _instance = null;
	
	/**
	 * Callback a setter passes to RemoteConfig; it runs only after the server accepts the task
	 * (return code 200 or 700).
	 */
	public interface UpdateDataCallBack {
		void updateData();
	}
	
	/**
	 * Values sent in the "subopt" form field when opt is OPT_REMOTE_CONFIG; the other opts are
	 * sent with subopt "0".
	 */
	private static String  SUBOPT_SET_POWER  = "02";
	private static String  SUBOPT_SET_WIFIINFO  = "03";
	private static String  SUBOPT_SET_BLACKLIST  = "04";
	private static String  SUBOPT_SET_RATELIMIT = "05";
	private static String  SUBOPT_CHANGE_WEB_PWD = "06";
	private static String  SUBOPT_SET_DEVICE_COMMENT = "07";
	
	/**
	 * Values sent in the "opt" form field; only OPT_REMOTE_CONFIG and OPT_REMOTE_OPEN_WIFI_TIME
	 * also carry the extparams field.
	 */
	private static String  OPT_REMOTE_CONFIG = "151";
	private static String  OPT_REMOTE_OPEN_WIFI_TIME = "125";
	private static String  OPT_REMOTE_CLOSE_WIFI_TIME = "126";
	private static String  OPT_REMOTE_REQUEST_WIFI_TIME = "127";
	private static String  OPT_REMOTE_RESTART = "152";
	
	/**
	 * Polling window in milliseconds (10 000), measured from m_lStartConfig in cycleRequest.
	 */
	private static int REMOTE_CONFIG_TIMEOUT = 10*1000;  
	
	/**
	 * Task states compared case-insensitively against the "state" field that getTaskStatus
	 * extracts.
	 */
	private static String TASK_STATE_PENDING = "pending";
	private static String TASK_STATE_DONE = "done";
	private static String TASK_STATE_TIMEOUT = "timeout";
	private static String TASK_STATE_FAIL = "fail";
	
	/**
	 * Set true at the start of RemoteConfig.run and false at its end; RefreshConfig.run also
	 * clears it.
	 */
	private boolean m_bRunning = false; 
	
	/**
	 * Used as the top-level JSON key in setBlackList and setRatelimitList payloads, so the key
	 * itself tells the server whether to add or delete.
	 */
	public static String BLACK_ADD = "incr";
	public static String BLACK_REMOVE = "del";
	
	public static String RATE_LIMIT_ADD = BLACK_ADD;
	public static String RATE_LIMIT_REMOVE = BLACK_REMOVE;
	
	//设备备注
	public static class DeviceComment { 
		
		/**
		 * MAC and display name pair serialized by setDeviceComment as {"mac":..., "name":...}.
		 */
		String mac;
		String comment;
		
		public DeviceComment(String mac, String comment) {
			this.mac = mac;
			this.comment = comment;
		}
		public String getMac(){ return this.mac;}
		public String getComment(){ return this.comment;}
	}
	/**
	 * Shared by every task: the thread reads nSuccessMsg and nFailMsg when it runs, so the pair
	 * from the most recent setter call is the one used.
	 */
	private CurrentConfigInfo mConfigInfo = new CurrentConfigInfo();
	/**
	 * Set in run just after the server accepts a task; cycleRequest adds REMOTE_CONFIG_TIMEOUT to
	 * it to decide whether to keep polling.
	 */
	private long m_lStartConfig = 0;
	
	 //服务器返回表示任务执行状态的对象
	private class TaskStatus
	{
		/**
		 * Both fields default to "", so a status that could not be parsed matches none of the
		 * TASK_STATE values.
		 */
		String	taskid = "";
		String	state = "";
	}
	
	/**
	 * Holds the Handler message codes to send on success and failure; -1 until a setter first sets
	 * them.
	 */
	private class CurrentConfigInfo {
		int nSuccessMsg = -1;
		int nFailMsg = -1;
		
		public void setConfigInfo(int msgSuc, int msgFail) {
			nSuccessMsg = msgSuc;
			nFailMsg = msgFail;
		}
	}
	
	/**
	 * Both helpers are fetched once when the singleton is created.
	 */
	private UApplication mApplication = UApplication.getInstance();
	private RemoteMsgHelper mRemoteHelper = RemoteMsgHelper.getInstance();
	
	private RemoteConfigHelper() {
	}
	
	/**
	 * Returns the same instance on every call after the first.
	 */
	public static RemoteConfigHelper getInstance() {	
		if(_instance == null) {
			_instance = new RemoteConfigHelper();
		}				
		return _instance;
	}
	//获取任务状态,解析json
	public TaskStatus getTaskStatus(String result)
	{
		LogUtil.trace(TAG, "< getTaskStatus> result:" + result);
		try {
			// Reads the object under RemoteMsgHelper.RESULT and copies its "state" and "taskid"
			// strings; a missing key leaves that field "", and a missing RESULT or a parse
			// exception yields an empty TaskStatus.
			JSONObject allObj = new JSONObject(result);

			if (allObj.has(RemoteMsgHelper.RESULT)) {
				JSONObject obj = allObj.getJSONObject(RemoteMsgHelper.RESULT);
				TaskStatus status = new TaskStatus();
				
				if (obj.has("state"))
					status.state = obj.getString("state");

				if (obj.has("taskid"))
					status.taskid = obj.getString("taskid");
				
				return status;
			}
		} catch (Exception e) {
			LogUtil.warn(TAG, "<func: getTaskStatus> exception: " + e.toString());
		}
		
		//TaskStatus失败，直接返回空TaskStatus
		return new TaskStatus();
	}
	
	//当前总是返回false,不阻止新任务
	private boolean checkRunning() {
		// The error Message built here is not sent, and both branches return false, so every
		// setter proceeds.
		if(m_bRunning) {
			Message errorMsg = new Message();			
			errorMsg.what = MessageUtil.MSG_REMOTE_CONFIG_RUNNING;
			errorMsg.obj = "上一个任务正在处理，请稍后！";
			return false;
		}
		return false;
	}
	
	
	
	
	/* restart */
	public void restart() {	
		if(!checkRunning()) {	
			// Restart uses its own message pair; no extparams are sent for this opt, so the empty
			// param string is not transmitted.
			mConfigInfo.setConfigInfo(MessageUtil.MSG_REST_AP_OK, MessageUtil.MSG_REST_AP_FAIL);
			// No callback is given, so nothing in the local data store changes when the server
			// accepts the restart.
			Thread thread = new Thread(new RemoteConfig( 
					RemoteMsgHelper.mUID, 
					MessageHandle.getInstance().getRouterMac(), 
					OPT_REMOTE_RESTART, 
					"0", 
					"", 
					null));
			thread.start();
		}
	}
	
	/* 设置信号强度  */
	public void setWiFiPower(final int nPower) {
	    if(!checkRunning()) {	
	    	
	    	// Power, Wi-Fi and web-password changes all report through the same refresh-config
	    	// message pair.
	    	mConfigInfo.setConfigInfo(MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_OK, MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_FAIL);
	    	
	    	JSONObject obj = new JSONObject();
	 	   try {
	 		  // Payload example: setWiFiPower(20) sends extparams {"power":20}.
	 		  obj.put("power", nPower);
	 	   } catch (Exception e) {
	 		   LogUtil.warn(TAG, "<func: setWiFiPower> recv exception, reason:" + e.toString());
	 	   }
	 	   
	 	       // Writes the new power into the local data store only after the server accepts the
	 	       // task, so a rejected request leaves the cached value unchanged.
	 	       class ConfigRollBack implements UpdateDataCallBack {
        		public void updateData() {
        			MessageHandle.getInstance().getDataStore().setPower(nPower);
        		}
		}
		  
		  Thread thread = new Thread(new RemoteConfig( 
	 			RemoteMsgHelper.mUID, 
	 			MessageHandle.getInstance().getRouterMac(), 
	 			OPT_REMOTE_CONFIG, 
	 			SUBOPT_SET_POWER, 
	 			obj.toString(),
	 			new ConfigRollBack()
	 			));
		thread.start();
	  }
	}
	
	
	/* 设置WIFI  */
	public void setWiFiInfo(final String strNewSSID, final String strNewPwd) {
	    if(!checkRunning()) {	
	    	
	    	mConfigInfo.setConfigInfo(MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_OK, MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_FAIL);
	    	
	    	JSONObject obj = new JSONObject();
	 	   try {
	 		   obj.put("ssid", strNewSSID);
	 		   // With a password the payload is, for example,
	 		   // {"ssid":"Home","auth":"WPA/WPA2-PSK","auth_key":"abc"}; when StringUtil.isNull
	 		   // reports the password as null, auth is "open" and no key is sent.
	 		   if(!com.mivivik.util.StringUtil.isNull(strNewPwd)) {
	 			   obj.put("auth","WPA/WPA2-PSK");
	 			   obj.put("auth_key",strNewPwd);
	 		   }
	 		   else {
	 			  obj.put("auth","open"); 
	 		   }
	 	   } catch (Exception e) {
	 		   LogUtil.warn(TAG, "<func: setWiFiInfo> recv exception, reason:" + e.toString());
	 	   }
	 	   
		 // Caches the new SSID and password as a WiFiSetting once the server accepts the task.
		 class ConfigRollBack implements UpdateDataCallBack {
        		public void updateData() {
	        		WiFiSetting wifi = new WiFiSetting(strNewSSID, strNewPwd);
	        		MessageHandle.getInstance().getDataStore().setWiFiSetting(wifi);
        		}
		}
		  
		  Thread thread = new Thread(new RemoteConfig( 
	 			RemoteMsgHelper.mUID, 
	 			MessageHandle.getInstance().getRouterMac(), 
	 			OPT_REMOTE_CONFIG, 
	 			SUBOPT_SET_WIFIINFO, 
	 			obj.toString(),
	 			new ConfigRollBack()
	 			));
		thread.start();
	  }
	}	
	
	/* 设置限速列表  */
	public void setRatelimitList(final List<StationInfo> rateList, 
									final String opt,
									int msgSucc,
									int msgFail) {
	    if(!checkRunning()) {	
	    	// Caller chooses the message codes, so add and remove flows can report different
	    	// results.
	    	mConfigInfo.setConfigInfo(msgSucc, msgFail);	    	
	    	JSONObject obj = new JSONObject();
	 	   try {
	 		   JSONArray jsonArray = new JSONArray(); 
	 		   // Each station becomes {"mac":..., "tm_tx":tx_limit, "tm_rx":rx_limit}; a null list
	 		   // throws inside the try, is logged, and leaves extparams as "{}" while the request
	 		   // is still sent.
	 		   for(StationInfo item : rateList) {
	 			   JSONObject objItem = new JSONObject();

	 			   objItem.put("mac", item.getMac());
	 			   objItem.put("tm_tx", item.tx_limit);
	 			   objItem.put("tm_rx", item.rx_limit);
	 			   
	 			   jsonArray.put(objItem);
	 		   }
	 		   
	 		   // Result shape: {"incr":[{...},{...}]} or {"del":[...]} depending on opt.
	 		   obj.put(opt, jsonArray);
	 	   } catch (Exception e) {
	 		   LogUtil.warn(TAG, "<func: setRatelimitList> recv exception, reason:" + e.toString());
	 	   }
	 	   
		 // Passes the same list and opt to the data store so the cached list mirrors the accepted
		 // change.
		 class ConfigRollBack implements UpdateDataCallBack {
        		public void updateData() {
	        		MessageHandle.getInstance().getDataStore().updateRateLimitList(rateList, opt);
        		}
		}
		 

		  Thread thread = new Thread(new RemoteConfig( 
	 			RemoteMsgHelper.mUID, 
	 			MessageHandle.getInstance().getRouterMac(), 
	 			OPT_REMOTE_CONFIG, 
	 			SUBOPT_SET_RATELIMIT, 
	 			obj.toString(),
	 			new ConfigRollBack()
	 			));
		thread.start();
	  }
	}	
	
	/**
	 * Payload shape is {opt:{"macs":[...]}}, e.g. removing two devices with BLACK_REMOVE gives
	 * {"del":{"macs":["mac1","mac2"]}}.
	 */
	public void setBlackList(final List<String> macList,final String opt, int msgSucc, int msgFail) {
	    if(!checkRunning()) {	
	    	
	    	mConfigInfo.setConfigInfo(msgSucc, msgFail);
	    	
	    	JSONObject obj = new JSONObject();
	    	JSONObject obj2 = new JSONObject();

	    	try {
		 		   JSONArray jsonArray = new JSONArray(); 
		 		   for(String mac : macList) {
		 			   jsonArray.put(mac);
		 		   }
		 		   obj2.put("macs", jsonArray);
		 		   obj.put(opt, obj2);
						
				} catch (Exception e) {
					LogUtil.warn(TAG, "<func: setBlackList> recv exception, reason:" + e.toString());
				}

		     // Updates the cached blacklist with the same MAC list and opt after the server
		     // accepts the task.
		     class ConfigRollBack implements UpdateDataCallBack {
                public void updateData() {
	        		MessageHandle.getInstance().getDataStore().updateBlackList(macList,opt);
                }
		     }
		     
		  Thread thread = new Thread(new RemoteConfig( 
				  RemoteMsgHelper.mUID, 
				  MessageHandle.getInstance().getRouterMac(), 
				  OPT_REMOTE_CONFIG, 
				  SUBOPT_SET_BLACKLIST, 
				  obj.toString(),
				  new ConfigRollBack()
				 ));
		  thread.start();
	  }
	}	

	
	
	/*  密码 */
	public void setWebPassword(final String strNewPwd) {
		if(!checkRunning()) {	
			
			mConfigInfo.setConfigInfo(MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_OK, MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_FAIL);
			
	    	JSONObject obj = new JSONObject();
	 	   try {
	 		   // The new password is sent as plain text inside the extparams JSON, e.g.
	 		   // {"password":"..."}.
	 		   obj.put("password", strNewPwd);
	 	   } catch (Exception e) {
	 		   LogUtil.warn(TAG, "<func: setWebPassword> recv exception, reason:" + e.toString());
	 	   }
	 	   
		 class ConfigRollBack implements UpdateDataCallBack {
                public void updateData() {
            		// Stores the new login password locally only after acceptance.
            		MessageHandle.getInstance().getDataStore().setLoginPwd(strNewPwd);
                }
		   }
		  
		 Thread thread = new Thread(new RemoteConfig( 
	 			RemoteMsgHelper.mUID, 
	 			MessageHandle.getInstance().getRouterMac(), 
	 			OPT_REMOTE_CONFIG, 
	 			SUBOPT_CHANGE_WEB_PWD, 
	 			obj.toString(),
	 			new ConfigRollBack()
	 			));	 	   
		 	thread.start();
		  }
		}	
	

	
	//设置定时Wifi 
	public void closeWifiTime()
	{
		if(!checkRunning()) {
			// Without plugin state nothing is sent and no message is posted to the UI.
			PluginUpdateWiFiTime uwt = MessageHandle.getInstance().getPluginUWT();
			if(uwt == null) {
				LogUtil.warn(TAG, "<func: closeWifiTime> PluginUpdateWiFiTime is null.");
			} 
			else
			{
				// Local schedule state is switched off before the request runs, and there is no
				// callback to restore it if the server rejects the task.
				uwt.setOn(false);
				MessageHandle.getInstance().setPluginUWT(uwt);
				mConfigInfo.setConfigInfo(MessageUtil.MSG_CLOSE_WIFI_TIME_OK, MessageUtil.MSG_CLOSE_WIFI_TIME_FAIL);
				
				Thread thread = new Thread(new RemoteConfig( 
			 			RemoteMsgHelper.mUID, 
			 			MessageHandle.getInstance().getRouterMac(), 
			 			OPT_REMOTE_CLOSE_WIFI_TIME, 
			 			"0", 
			 			"",
			 			null));
		 	   
			 		thread.start();	
			}
		}
	}
	
	/**
	 * Here mConfigInfo is set before the null check, unlike closeWifiTime, so a null plugin still
	 * replaces the shared message codes.
	 */
	public void openWifiTime(final String timeslot)
	{
		if(!checkRunning()) {
			
			mConfigInfo.setConfigInfo(MessageUtil.MSG_OPEN_WIFI_TIME_OK, MessageUtil.MSG_OPEN_WIFI_TIME_FAIL);
			
			PluginUpdateWiFiTime uwt = MessageHandle.getInstance().getPluginUWT();
			if(uwt == null) {
				LogUtil.warn(TAG, "<func: openWifiTime> PluginUpdateWiFiTime is null.");
			} 
			else
			{
				// Local plugin state gets the new slot before the request is sent, regardless of
				// the server's answer.
				uwt.setOn(true);
        		uwt.setTimeSlot(timeslot);
        		MessageHandle.getInstance().setPluginUWT(uwt);
        		
        		JSONObject obj = new JSONObject();
				try {
					// Sent as extparams, e.g. {"enable":"enable","timeslot":"<slot>"}, since this
					// opt is one of the two that include extparams.
					obj.put("enable", "enable");
					obj.put("timeslot", timeslot);
				} catch (Exception e) {
					LogUtil.warn(TAG, "<func: openWifiTime> recv exception, reason:" + e.toString());
				}
				
				Thread thread = new Thread(new RemoteConfig( 
			 			RemoteMsgHelper.mUID, 
			 			MessageHandle.getInstance().getRouterMac(), 
			 			OPT_REMOTE_OPEN_WIFI_TIME, 
			 			"0", 
			 			obj.toString(),
			 			null));
		 	   
				thread.start();		
			}
		}
	}
	
	//设置设备备注
	public void setDeviceComment(final List<DeviceComment> list) {
		if(!checkRunning()) {
	
			mConfigInfo.setConfigInfo(MessageUtil.MSG_SET_DEVICE_COMMENT_OK, MessageUtil.MSG_SET_DEVICE_COMMENT_FAIL);
			
			JSONObject obj = new JSONObject();
			try {
				JSONArray jsonArray = new JSONArray();
				// Each entry becomes {"mac":..., "name":...}; all entries go under the fixed key
				// "incr", so this call only adds or updates names.
				for(DeviceComment item : list) {
					JSONObject objItem = new JSONObject();
					objItem.put("mac", item.mac);
					objItem.put("name", item.comment);
					
					jsonArray.put(objItem);
				}
				obj.put("incr", jsonArray);
				
			} catch (Exception e) {
				LogUtil.warn(TAG, "<func: setRatelimitList> recv exception, reason:" + e.toString());
			}
			
			// Applies the same list to the cached device names after the server accepts the task.
			class ConfigRollBack implements UpdateDataCallBack {
				public void updateData() {
					MessageHandle.getInstance().getDataStore().updateDeviceComment(list);
				}
			}
			Thread thread = new Thread(new RemoteConfig( 
					RemoteMsgHelper.mUID, 
					MessageHandle.getInstance().getRouterMac(), 
					OPT_REMOTE_CONFIG, 
					SUBOPT_SET_DEVICE_COMMENT, 
					obj.toString(),
					new ConfigRollBack()
					));	 	   
					thread.start();
		}
	}
	
	//远程配置线程
	public class RemoteConfig implements Runnable {
		/**
		 * All values are fixed at construction; the uid and router MAC are read on the caller's
		 * thread when the setter runs.
		 */
		private UpdateDataCallBack mCallBack;
		private String mUID;
		private String mMac;
		private  String  mOpt;
		private String  mSubopt;
		private String  mParam;
		
		public RemoteConfig(String uid, String mac, 
				String opt, String subopt, String param, UpdateDataCallBack call) {
			mUID = uid;
			mMac = mac;
			mOpt = opt;
			mSubopt = subopt;
			mParam = param;
			mCallBack = call;
		}
		
		//循环请求查询是否执行成功的call
		private TaskStatus cycleRequest(String jsonResult) {
			// Recurses once per pending poll: each successful status response is parsed again by
			// this method, so the returned status is the last one seen.
			TaskStatus taskStatus = getTaskStatus(jsonResult);
		
			// Only a pending state triggers polling; done, fail, timeout or an empty state are
			// returned at once.
			if(taskStatus.state.equalsIgnoreCase(TASK_STATE_PENDING)) {
				
				long timenow = System.currentTimeMillis();
				long time = m_lStartConfig + REMOTE_CONFIG_TIMEOUT;
				//判断任务是否超过十秒
				if( timenow <= time) {
					// Prepared with the failure code and a generic HTTP error text, then
					// overwritten with a server message or the exception text as needed.
					Message errorMsg = new Message();			
					errorMsg.what = mConfigInfo.nFailMsg;
					errorMsg.obj = com.mivivik.util.StringUtil.getResourcesString(R.string.http_error);
					try {
						//循环请求前等待2秒
						Thread.sleep(2000);
						
						// Waits 2 s, then posts uid, mac and the taskid from the previous reply to
						// the status URL with the same two token headers as the main request.
						AbstractHttpClient client = 
						DeviceNetworkHelper.getInstance().CreateHttpClient();
						HttpPost post = new HttpPost(
								String.format(RemoteMsgHelper.REMOTE_URL_STATUS_REQUEST,
										RemoteMsgHelper.getInstance().getIP()));
						List<NameValuePair> params = new ArrayList<NameValuePair>();
					    params.add(new BasicNameValuePair("uid", mUID));
					    params.add(new BasicNameValuePair("mac", mMac));
					    params.add(new BasicNameValuePair("taskid", taskStatus.taskid));
					    
					    
					    post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
						post.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
						post.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);
						HttpResponse response = client.execute(post);
						
						if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
							String strResult = EntityUtils.toString(response.getEntity());

							ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
							if (returnInfoR.nReturnCode == HttpStatus.SC_OK) {
								// The nested call's result is returned directly, skipping the
								// abort and shutdown below for this level's client.
								taskStatus = cycleRequest(strResult);
								return taskStatus;
							} else {
								// A non-200 return code in the body reports the server's error
								// text to the UI, then falls through to the empty status.
								errorMsg.obj = mRemoteHelper.getErrorMsg(returnInfoR);
								mApplication.getCurrHandler().sendMessage(errorMsg);
							}
						} else {
							LogUtil.warn(TAG, "HttpResponse error, code:" + response.getStatusLine().getStatusCode());
							mApplication.getCurrHandler().sendMessage(errorMsg);
						}
						post.abort();
						client.getConnectionManager().shutdown();
					} catch (Exception e) {
						LogUtil.error(TAG, "<Func: RemoteConfig>:" + e.toString());
						errorMsg.obj = com.mivivik.util.StringUtil.getResourcesString(R.string.http_exception);
						mApplication.getCurrHandler().sendMessage(errorMsg);
					}
					
					// After any error the status is replaced by an empty one so run sends its
					// failure message instead of treating the task as pending.
					taskStatus = new TaskStatus();
				}
			}
			
			return taskStatus;
		}
		@Override
		public void run() {
			LogUtil.trace(TAG, "<func : run> enter. opt:" + mOpt + "  subopt:" + mSubopt);
			// run executes on its own thread, and it clears this flag in all cases, since
			// exceptions are caught before the final assignment.
			m_bRunning = true;
			Message errorMsg = new Message();			
			errorMsg.what = mConfigInfo.nFailMsg;
			errorMsg.obj = com.mivivik.util.StringUtil.getResourcesString(R.string.http_error);
			try {
				AbstractHttpClient client = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost post = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_REMOTE_CONFIG,
						RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", mUID));
				params.add(new BasicNameValuePair("mac", mMac));
				params.add(new BasicNameValuePair("opt",mOpt));
				params.add(new BasicNameValuePair("subopt", mSubopt));
				// Restart and close-Wi-Fi-time tasks send no extparams field.
				if(mOpt.equalsIgnoreCase(OPT_REMOTE_CONFIG) || mOpt.equalsIgnoreCase(OPT_REMOTE_OPEN_WIFI_TIME))
				{
					params.add(new BasicNameValuePair("extparams", mParam));
				}
				post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				post.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
				post.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);

				HttpResponse response = client.execute(post);
				
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(response.getEntity());
					
					ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
					// A 200 return code means the server accepted the task; the callback and
					// success message fire before the task's real outcome is known.
					if (returnInfoR.nReturnCode == HttpStatus.SC_OK) {

						if(mCallBack != null) {
							mCallBack.updateData();
						}
						
						mApplication.getCurrHandler().sendEmptyMessage(mConfigInfo.nSuccessMsg);
						// Starts the polling window only now, so the time spent on the initial
						// request does not count toward the 10 seconds.
						m_lStartConfig = System.currentTimeMillis();	
					
						TaskStatus taskStatus = cycleRequest(strResult);
						
						// Cleared whether or not the task finishes as done.
						MessageHandle.getInstance().getDataStore().setUpdateLater(false);
						// Any state other than done sends a second message with the failure code
						// and asks MessageHandle to refresh the configuration; a state left
						// pending after the window takes the "操作失败" branch.
						if(!taskStatus.state.equalsIgnoreCase(TASK_STATE_DONE)) {
							if(taskStatus.state.equalsIgnoreCase(TASK_STATE_TIMEOUT)) {
								errorMsg.obj = "操作超时";
								mApplication.getCurrHandler().sendMessage(errorMsg);
								//超时后强制刷新配置
								MessageHandle.getInstance().onRefreshConfig();
							} else {
								errorMsg.obj = "操作失败";
								mApplication.getCurrHandler().sendMessage(errorMsg);
								//失败后强制刷新配置
								MessageHandle.getInstance().onRefreshConfig();
							}
						}
					}
					else if(returnInfoR.nReturnCode == 700) {
						
						// Return code 700 also counts as accepted and reports success, but without
						// recording a start time or polling the task status.
						if(mCallBack != null) {
							mCallBack.updateData();
						}
						mApplication.getCurrHandler().sendEmptyMessage(mConfigInfo.nSuccessMsg);
					}
					else {
						errorMsg.obj = mRemoteHelper.getErrorMsg(returnInfoR);
						mApplication.getCurrHandler().sendMessage(errorMsg);
					}
				} else {
					LogUtil.warn(TAG, "HttpResponse error, code:" + response.getStatusLine().getStatusCode());
					mApplication.getCurrHandler().sendMessage(errorMsg);
				}
				// Releases the request and connection manager on every path that reaches here
				// without an exception.
				post.abort();
				client.getConnectionManager().shutdown();				
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: run> recv exception:" + e.toString());
				errorMsg.obj = com.mivivik.util.StringUtil.getResourcesString(R.string.http_exception);
				mApplication.getCurrHandler().sendMessage(errorMsg);
			}
			m_bRunning = false;
			LogUtil.trace(TAG, "<Func: run> end");
		}		
	}
	
	/**
	 * Queues a RefreshConfig in MessageHandle's mInstantVec instead of starting a thread; uid and
	 * router MAC are captured at call time.
	 */
	public void refreshConfig() {
		MessageHandle.getInstance().mInstantVec.add(
				new RefreshConfig(RemoteMsgHelper.mUID, 
									MessageHandle.getInstance().getRouterMac()));
	}
	
	//刷新配置
	public class RefreshConfig implements Runnable {
		
		private String mUID;
		private String mMac;
		
		public RefreshConfig(String uid, String mac) {
			mUID = uid;
			mMac = mac;
		}
		@Override
		public void run() {
			LogUtil.trace(TAG, "<func : GetRefreshConfig> enter. mac:" + mMac);

			// Failure always uses the refresh-config fail code, independent of mConfigInfo.
			Message errorMsg = new Message();			
			errorMsg.what = MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_FAIL;
			errorMsg.obj = com.mivivik.util.StringUtil.getResourcesString(R.string.http_error);
			try {
				AbstractHttpClient client = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpPost post = new HttpPost(String.format(RemoteMsgHelper.REMOTE_URL_REFRESH_CONFIGS,
						RemoteMsgHelper.getInstance().getIP()));
				List<NameValuePair> params = new ArrayList<NameValuePair>();				
				params.add(new BasicNameValuePair("uid", mUID));
				params.add(new BasicNameValuePair("mac", mMac));
				post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				post.setHeader(RemoteMsgHelper.A_TOKEN_HEADER, RemoteMsgHelper.mAToken);
				post.setHeader(RemoteMsgHelper.R_TOKEN_HEADER, RemoteMsgHelper.mRToken);

				HttpResponse response = client.execute(post);
				
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(response.getEntity());

					ReturnResultR returnInfoR = RemoteMsgHelper.getReturnCode(strResult);
					if (returnInfoR.nReturnCode == HttpStatus.SC_OK) {
						LogUtil.trace(TAG, "<func : GetRefreshConfig> HTTP_RESPONSE_SUCCESS_R. mac:" + mMac);
						// The whole response body is handed to the data store to parse before the
						// UI is told the refresh succeeded.
						MessageHandle.getInstance().getDataStore().parseConfig(strResult);
						mApplication.getCurrHandler().sendEmptyMessage(MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_OK);
					} else {
						errorMsg.obj = RemoteMsgHelper.getInstance().getErrorMsg(returnInfoR);
						mApplication.getCurrHandler().sendMessage(errorMsg);
					}
				} else {
					LogUtil.warn(TAG, "HttpResponse error, code:" + response.getStatusLine().getStatusCode());
					mApplication.getCurrHandler().sendMessage(errorMsg);
				}
				post.abort();
				client.getConnectionManager().shutdown();				
			} catch (Exception e) {
				LogUtil.error(TAG, "<Func: run> recv exception:" + e.toString());
				errorMsg.obj = com.mivivik.util.StringUtil.getResourcesString(R.string.http_exception);
				mApplication.getCurrHandler().sendMessage(errorMsg);
			}
			// Clears the flag shared with RemoteConfig, even though this runnable never sets it.
			m_bRunning = false;
			LogUtil.trace(TAG, "<Func: run> end");
		}		
	}
}
