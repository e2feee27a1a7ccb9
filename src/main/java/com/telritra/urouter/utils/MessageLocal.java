/*
 * Implements the MessageBase callbacks by talking to the router over the local network, using HTTP
 * requests to the address built from DeviceNetworkHelper.LOGINWEBSITE and getIP(). One-off work is
 * queued as Runnable tasks on msgHandle.mInstantVec. Repeating work is added to
 * msgHandle.mUpdateList as BaseRunnable tasks of type TYPE_RUN_REPEAT, keyed by mStrRunnableName
 * so the matching start and stop callbacks can find them. Each request carries the cookies from
 * DeviceNetworkHelper.setCookies; when a reply contains NEED_LOGIN the code calls
 * sendReLoginCommand and, in most tasks, retries once. Parsed data lands in shared objects
 * (DeviceNetworkHelper's mConfigCollection, MessageHandle's data store and station info,
 * msgHandle.wanRateRx), and outcomes reach the UI as MessageUtil codes sent to UApplication's
 * current handler.
 */
package com.telritra.urouter.utils;

import android.os.Message;
import android.util.Xml;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.DeviceConfigBase;
import com.telritra.urouter.entity.LocalLoginPwdCookie;
import com.telritra.urouter.entity.PluginUpdTerminalOnline;
import com.telritra.urouter.entity.PushRegisterInfo;
import com.telritra.urouter.entity.RadioConfig;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.telritra.urouter.entity.SysInfo;
import com.telritra.urouter.entity.URouterInfo;
import com.telritra.urouter.entity.VapConfig;
import com.telritra.urouter.entity.VapStations;
import com.telritra.urouter.entity.WiFiSetting;
import com.mivivik.module.wifi.WiFiEngine;
import com.mivivik.module.wifi.WifiStatus;
import com.mivivik.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Callers get results only through handler messages or shared state, never through return values.
 * The exceptions are getStationList, getPower, getVapConfig and the two static string helpers.
 */
public class MessageLocal extends MessageBase
{
	/**
	 * Also used for logging by the nested tasks that do not declare their own TAG.
	 */
	private static final String TAG = "MessageLocal";
	
	private static String AUTH_WPA_OR_WPA2_PSK = "WPA/WPA2-PSK";
	/**
	 * Compared case-insensitively with VapConfig.getAuth() in onGetWiFiInfo. A match means no
	 * password has to be decrypted.
	 */
	private static String AUTH_OPEN = "open";
	
	// 命令类型：
	public static String RUNTYPE_GETSTATIONLIST = "GetStationList";
	public static String RUNTYPE_GETBLACKLIST = "GetBlackList";
	/**
	 * RUNTYPE_GETWANRATE and RUNTYPE_GETSTATIONLIST serve as mStrRunnableName values for the
	 * repeating tasks. The onStart and onStop callbacks use them as lookup keys in msgHandle's
	 * update list.
	 */
	public static String RUNTYPE_GETWANRATE = "GetWanRate";
	public static String RUNTYPE_GETROUTERSTATUS = "GetRouterStatus";
	
	// 查询串
	public static String QUERYSTRING_ACLLIST = "?xml=[dev.wifi.acllist]";
	public static String QUERYSTRING_RATELIMIT = "?xml=[dev.net.rate_control]";
	/**
	 * Appended verbatim to the base URL by httpGetResult, which is why each query string begins
	 * with '?'.
	 */
	public static String QUERYSTRING_WANINFO = "?xml=[dev.mod.basic.wan]";
	

	public MessageLocal()
	{
	}
	
	/**
	 * Returns the text between the first occurrence of strStartFlag and the next strEndFlag after
	 * it. Example: source "a<b>c</b>" with flags "<b>" and "</b>" gives "c". If the start flag is
	 * absent the result is "". If the end flag does not follow it, indexOf yields -1 and substring
	 * throws StringIndexOutOfBoundsException. strSource must be non-null.
	 */
	public static String getSubStringBetweenAB(String strSource, String strStartFlag, String strEndFlag)
	{
		String retValue = "";
		if(strSource.contains(strStartFlag))
		{
			int nStartIndex = strSource.indexOf(strStartFlag);
			// The search starts after the start flag, so identical start and end flags (such as a
			// quote) do not match at the same position.
			int nEndIndex = strSource.indexOf(strEndFlag, nStartIndex + strStartFlag.length());
			retValue = strSource.substring(
					nStartIndex + strStartFlag.length(),
					nEndIndex);
		}
		return retValue;
	}

	@Override
	public void onSetWiFiInfo(String strNewSSID, String strNewPwd)
	{
		LogUtil.trace(TAG, "<onSetWiFiInfo> enter, newName:" + strNewSSID);
		// Only the SSID and password are filled into a fresh object, and the actual commit is left
		// to HttpTask.WizardCommit. Only the new name is written to the log.
		StationCfgGuideInfo cfgInfo = new StationCfgGuideInfo();
		cfgInfo.wifi_ssid = strNewSSID;
		cfgInfo.wifi_password = strNewPwd;
		cfgInfo.mConfigType = StationCfgGuideInfo.ConfigType.SSID_AND_PWD;
		HttpTask.WizardCommit(cfgInfo);
	}

	@Override
	public void onSetWiFiPower(int nSignal)
	{
		// Sets the power on every VAP config whose name equals "wlan0" ignoring case, and does
		// nothing if none matches. getPower reads from the "wifi0" radio config instead.
		List<VapConfig> allVapConfigList = DeviceNetworkHelper.getInstance().mConfigCollection.getAllVapConfig();
		int nVapConfigCount = allVapConfigList.size();
		
		for(int i =0; i < nVapConfigCount ; i++)
		{
			if(allVapConfigList.get(i).getName().equalsIgnoreCase("wlan0"))
			{
				allVapConfigList.get(i).setPower(nSignal, DeviceNetworkHelper.getInstance());
			}
		}
	}
	
	@Override
	public void onStartGetBlackList()
	{
	}

	@Override
	public void onStopGetBlackList()
	{
	}

	@Override
	public void onAddToBlackList(String mac)
	{
	}

	@Override
	public void onRemoveBlack(String mac)
	{
	}

	@Override
	public void onRemoveAllBlack()
	{
	}

	@Override
	public void onReset()
	{
	}

	@Override
	public void onChangeWebLoginPwd(String strOldPwd, String strNewPwd)
	{
		LogUtil.trace(TAG, "<onChangeLoginPwd> enter");
		// Follows the same pattern as onSetWiFiInfo, but fills only the old and new login password
		// fields under the LOGIN_PWD type.
		StationCfgGuideInfo cfgInfo = new StationCfgGuideInfo();
		cfgInfo.login_password_old = strOldPwd;
		cfgInfo.login_password_new = strNewPwd;
		cfgInfo.mConfigType = StationCfgGuideInfo.ConfigType.LOGIN_PWD;
		HttpTask.WizardCommit(cfgInfo);
	}

	@Override
	public void onRestart()
	{
		// The reboot request runs later from the instant queue, not inside this call. Its outcome
		// arrives as MSG_REST_AP_OK or MSG_REST_AP_FAIL.
		msgHandle.mInstantVec.add(new RestartTask());
	}
	
	/**
	 * Sends a form POST with OPTAG set to "reboot" and reports success only when the body equals
	 * RESULT_SUCCESS.
	 */
	class RestartTask implements Runnable
	{
		private String TAG = "RestartTask";
		/**
		 * This field is never reset, so one RestartTask instance re-logs in at most once. A second
		 * NEED_LOGIN reply falls through to the failure message instead of recursing again.
		 */
		private boolean mReLoginDone = false;
		public RestartTask()
		{
		}

		@Override
		public void run()
		{
			LogUtil.trace(TAG, "<func: RestartTask enter");
			DeviceNetworkHelper deviceHelper = DeviceNetworkHelper.getInstance();
			HttpPost post = new HttpPost(String.format(DeviceNetworkHelper.LOGINWEBSITE, deviceHelper.getIP()));
			try
			{
				AbstractHttpClient clinet = DeviceNetworkHelper.getInstance().CreateHttpClient();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(DeviceNetworkHelper.OPTAG, "reboot"));
				post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				// Cookies are attached before execute on every request path in this file.
				deviceHelper.setCookies(post);
				post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=" + DeviceNetworkHelper.HTTP_ENCODE_CHARSET);
				// 向LOGINWEBSITE发出网络请求
				HttpResponse response = clinet.execute(post);
				// Only a 200 reply is inspected. Any other status skips to the failure message
				// below.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					String responseContent = deviceHelper.inputStream2String(response.getEntity().getContent());
					if (responseContent.contains(DeviceNetworkHelper.NEED_LOGIN) && !mReLoginDone)
					{
						post.abort();
						deviceHelper.sendReLoginCommand(clinet);
						mReLoginDone = true;
						// After re-login the whole task runs again once by recursion. The return
						// keeps this call from sending a second result message.
						run();
						return;
					}

					// The whole body must equal RESULT_SUCCESS ignoring case; merely containing it
					// is not enough.
					if (responseContent.equalsIgnoreCase(DeviceNetworkHelper.RESULT_SUCCESS))
					{
						UApplication.getInstance().getCurrHandler().sendEmptyMessage(MessageUtil.MSG_REST_AP_OK);
						post.abort();
						return;
					}
				}
				UApplication.getInstance().getCurrHandler().sendEmptyMessage(MessageUtil.MSG_REST_AP_FAIL);
			} catch (Exception e)
			{
				LogUtil.error(TAG, "<func: RestartTask > " + e.toString());
				UApplication.getInstance().getCurrHandler().sendEmptyMessage(MessageUtil.MSG_REST_AP_FAIL);
			}

			// Reached after the failure message on both the non-200 path and the exception path.
			// The success and retry paths abort and return earlier.
			post.abort();
		}
	}

	/**
	 * Fetches the WAN settings with an HTTP GET, then fills the shared StationCfgGuideInfo from
	 * MessageHandle.getInstanceOfStation() according to the mode attribute.
	 */
	static class GetWanInfoTask implements Runnable
	{
		public String WAN_INFO_DONE = "status=\"done\"" ;
		/**
		 * Counts every doPost call on this instance, including recursive retries, and is never
		 * reset. Calls 1 to 6 send a request; the 7th call returns "".
		 */
		private int doPostCount = 0;

		/**
		 * Returns true only for the modes "pppoe", "static" and "dhcpc". For any other mode
		 * stationInfo is left untouched and run reports failure. Every value is read with
		 * getValueByKey, which takes the first occurrence of its key.
		 */
		private boolean parseWanInfo(String strResult)
		{
			StationCfgGuideInfo stationInfo = MessageHandle.getInstanceOfStation();;
			String strMode = getValueByKey(strResult, "mode=\"");
			
			if(strMode.equalsIgnoreCase("pppoe"))
			{
				//PPPOE
				stationInfo.wan_type = StationCfgGuideInfo.WanType.PPPoE;
				stationInfo.pppoe_username = getValueByKey(strResult, "username=\"");
				try
				{
					// The password arrives RSA-encrypted as hex in password_rsa. If decryption
					// throws, only a warning is logged, the username is kept and the mode still
					// counts as parsed.
					stationInfo.pppoe_password = JNIRsaHelper.jniRsaDecryptHexStr(getValueByKey(strResult, "password_rsa=\""));
				} 
				catch (Exception e)
				{
					LogUtil.warn(TAG, e.toString());
				}
			}
			else if(strMode.equalsIgnoreCase("static"))
			{
				//STATIC
				stationInfo.wan_type = StationCfgGuideInfo.WanType.Static;
				stationInfo.static_ip = getValueByKey(strResult, "ip=\"");
				stationInfo.static_mask= getValueByKey(strResult, "netmask=\"");
				stationInfo.static_gateway = getValueByKey(strResult, "gateway=\"");
				stationInfo.static_dns = getValueByKey(strResult, "dns=\"");
			}
			else if(strMode.equalsIgnoreCase("dhcpc"))
			{
				//DHCP
				stationInfo.wan_type = StationCfgGuideInfo.WanType.DHCP;
				// For DHCP the address fields come from the dhcpcstatus reply that doPost polls
				// for, not from the WAN config reply.
				String dhcpResult = doPost();
				
				// When doPost gives up it returns "", so this check fails and the address fields
				// keep their previous values. The method still returns true because the mode is
				// recognised.
				if(dhcpResult.contains("dhcpcstatus"))
				{
					stationInfo.static_ip = getValueByKey(dhcpResult, "ip=\"");
					stationInfo.static_mask= getValueByKey(dhcpResult, "netmask=\"");
					stationInfo.static_gateway = getValueByKey(dhcpResult, "gateway=\"");
					stationInfo.static_dns = getValueByKey(dhcpResult, "dns=\"");	
				}
			}
			
			return strMode.equalsIgnoreCase("pppoe") || strMode.equalsIgnoreCase("static") || strMode.equalsIgnoreCase("dhcpc");
		}
		
		/**
		 * Posts an XML dhcpcstatus command for interface eth1 and returns the body only once it
		 * contains DHCP_GOT, "ip=" and a non-zero IP. It recurses on NEED_LOGIN and while the IP
		 * is 0.0.0.0. A reply lacking DHCP_GOT, or any exception, returns "" without a retry.
		 */
		public String doPost()
		{
			try
			{
				doPostCount++;
				// The sleep comes before the cap check, so even the call that gives up waits. At
				// most 7 sleeps of 2000 ms, 14 s in all, pass before "" is returned, plus the time
				// of up to 6 requests.
				Thread.sleep(2000);
				if(doPostCount > 6)
				{
					LogUtil.trace(TAG, "<dhcpcstatus doPost> doPostCount > 10, quit doPost()");
					return "";
				}
				LogUtil.trace(TAG, "<dhcpcstatus doPost> enter,");
				String mSubmitHead = "<cmd>";
				String mSubmitTail = "</cmd>";
				LogUtil.trace(TAG, "<func: dhcpcstatus prePost> enter");
				AbstractHttpClient clinet = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpEntity entity = new StringEntity(
						mSubmitHead + "<ITEM cmd=\"dhcpcstatus\" interface=\"eth1\" />" + mSubmitTail,
						"utf-8");
				HttpPost post = new HttpPost(String.format(DeviceNetworkHelper.LOGINWEBSITE, DeviceNetworkHelper.getInstance().getIP()));
				DeviceNetworkHelper.getInstance().setCookies(post);
				post.setHeader("Content-Type", "text/xml; charset=" + DeviceNetworkHelper.HTTP_ENCODE_CHARSET);
				post.setEntity(entity);

				// 向LOGINWEBSITE发出网络请求
				HttpResponse response = clinet.execute(post);
				String s = EntityUtils.toString(response.getEntity());
				LogUtil.trace(TAG, "<func dhcpcstatus doPost> submit return: " + s);
				// Unlike the other tasks, this re-login retry has no flag of its own. Only
				// doPostCount bounds it.
				if (s.contains(DeviceNetworkHelper.NEED_LOGIN))
				{
					post.abort();
					DeviceNetworkHelper.getInstance().sendReLoginCommand(clinet);
					return  doPost();
				}
				
				if(s.contains(DeviceNetworkHelper.DHCP_GOT) && s.contains("ip="))
				{
					String strIp = getValueByKey(s, "ip=\""); 
					if(strIp.equalsIgnoreCase("0.0.0.0"))
						return doPost();
					
					return s;
				}
			} catch (Exception e)
			{
				LogUtil.error(TAG, "<func: dhcpcstatus doPost>  " + e.toString());
			}
			return "";
		}

		public void run()
		{
			// The failure message is prepared first, so both the unmatched-mode path and the
			// exception path send the same failure code and text.
			Message errorMsg = new Message();
			try
			{
				errorMsg.what = MessageUtil.MSG_GET_WAN_INFO_FAIL;
				errorMsg.obj = StringUtil.getResourcesString(R.string.get_web_login_info_fail);
				String strResult = httpGetResult(QUERYSTRING_WANINFO);
				// The cheap "mode" check skips parsing on replies that cannot contain the
				// attribute. Exceptions thrown inside parseWanInfo, such as a missing closing
				// quote, are caught below and reported as failure.
				if(strResult.contains("mode") && parseWanInfo(strResult))
				{
					errorMsg.what = MessageUtil.MSG_GET_WAN_INFO_OK;
					// Success carries no data; receivers read the result from the shared station
					// info.
					UApplication.getInstance().getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GET_WAN_INFO_OK);
					return;
				}
			} 
			catch (Exception e)
			{
				LogUtil.trace(TAG, e.toString());
			}
			UApplication.getInstance().getCurrHandler().sendMessage(errorMsg);
		}
	}
	
	/**
	 * Allows one re-login retry. The result is "" on a non-200 status or on an exception.
	 */
	public static String httpGetResult(String strQueryString)
	{
		return httpGetResult(strQueryString, false);
	}

	private static String httpGetResult(String strQueryString, boolean bReLoginDone)
	{
		try
		{
			LogUtil.trace(TAG, "httpGetResult: queryString: " + strQueryString);
			
			// This client is built with its own pair of values, 4000 and 30000, while the other
			// requests in this file use the no-argument form.
			AbstractHttpClient clinet = DeviceNetworkHelper.getInstance().CreateHttpClient(4000, 30000);
			
			String url = String.format(DeviceNetworkHelper.LOGINWEBSITE, DeviceNetworkHelper.getInstance().getIP());
			url += strQueryString;
			HttpGet httpGet = new HttpGet(url);
			DeviceNetworkHelper.getInstance().setCookies(httpGet);
			HttpResponse response = clinet.execute(httpGet);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				HttpEntity entity = response.getEntity();
				String strResult = EntityUtils.toString(entity);
				LogUtil.debug(TAG, "<func: httpGetResult> rev result :" + strResult);
				// The first NEED_LOGIN reply triggers a re-login and a single recursive call with
				// bReLoginDone set. If the retry also gets NEED_LOGIN, that body is returned as it
				// stands.
				if (strResult.contains(DeviceNetworkHelper.NEED_LOGIN) && !bReLoginDone)
				{
					httpGet.abort();
					DeviceNetworkHelper.getInstance().sendReLoginCommand(clinet);
					// The first client is shut down before the recursive call creates a new one.
					clinet.getConnectionManager().shutdown();
					return  httpGetResult(strQueryString, true);
				}
				
				httpGet.abort();
				clinet.getConnectionManager().shutdown();
				return strResult;
			}
			
			httpGet.abort();
			clinet.getConnectionManager().shutdown();
			
			
		} catch (Exception e)
		{
			e.printStackTrace();
			LogUtil.error(TAG, "<func: httpGetResult>  " + e.toString());
		}
		return "";
	}
	
	
	@Override
	public void onGetWanInfo()
	{
		// The WAN query runs later from the instant queue, and its result arrives as
		// MSG_GET_WAN_INFO_OK or MSG_GET_WAN_INFO_FAIL.
		msgHandle.mInstantVec.add(new GetWanInfoTask());
	}

	/**
	 * The key includes the opening quote and the value ends at the next quote. Example: key
	 * `mode="` on `<x mode="pppoe"/>` gives "pppoe". A missing key gives "". A key with no closing
	 * quote after it makes substring receive -1 and throw.
	 */
	public static String getValueByKey(String strSource, String strKey)
	{
		String strTmp = "";
		if(strSource.contains(strKey))
		{
			int nStart = strSource.indexOf(strKey);
			int nEnd = strSource.indexOf("\"", nStart + strKey.length());
			strTmp = strSource.substring(nStart + strKey.length(), nEnd);
		}
		return strTmp;
	}
	
	@Override
	public void onGetWiFiInfo()
	{
		// The setters below act on the WiFiSetting object returned here. A non-empty stored name
		// counts as success without reading the VAP config again.
		WiFiSetting wifi = MessageHandle.getInstance().getDataStore().getWiFiSetting();
		
		if(!StringUtil.isNull(wifi.getWiFiName()))
		{
			UApplication.getInstance().getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GET_WIFI_INFO_OK);
			return;
		}
		
		// With no "wlan0" VAP config, getVapConfig returns null and control goes straight to the
		// failure message.
		VapConfig vapCfg = getVapConfig();
		if(vapCfg != null)
		{
			// The name is stored before the password step, so it stays set even when decryption
			// fails and failure is reported.
			wifi.setWiFiName(vapCfg.getSsid());
			// Open auth needs no password and is reported as success at once. For other auth
			// values the password is decrypted, and success is reported only after decryption
			// succeeds; every other path reaches the failure message below.
			if(!vapCfg.getAuth().equalsIgnoreCase(AUTH_OPEN))
			{
				try
				{
					wifi.setWiFiPwd(JNIRsaHelper.jniRsaDecryptHexStr(vapCfg.getWpaRsaKey()));
					UApplication.getInstance().getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GET_WIFI_INFO_OK);
					return;
				} 
				catch (Exception e)
				{
					LogUtil.trace(TAG, e.toString());
				}				
			}
			else
			{
				UApplication.getInstance().getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GET_WIFI_INFO_OK);
				return;
			}
		}

		Message errorMsg = new Message();
		errorMsg.what = MessageUtil.MSG_GET_WIFI_INFO_FAIL;
		errorMsg.obj = StringUtil.getResourcesString(R.string.get_wifi_info_fail);
		UApplication.getInstance().getCurrHandler().sendMessage(errorMsg);
	}

	@Override
	public void onGetLoginPwd()
	{
		// The saved web login password is looked up by the BSSID of the currently connected access
		// point.
		LocalLoginPwdCookie mCookie = new LocalLoginPwdCookie(UApplication.getInstance());

		WifiStatus status = WiFiEngine.getInstance(UApplication.getInstance()).getStatus();
		// Success is sent whenever Wi-Fi is connected and connection info exists, whatever
		// mCookie.get returns for that BSSID.
		if(status.isWifiConnected && status.apConInfo != null)
		{
			String strPwd = mCookie.get(status.apConInfo.strBssId);
			MessageHandle.getInstance().getDataStore().setLoginPwd(strPwd);
			UApplication.getInstance().getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GET_WEB_LOGIN_PWD_OK);
		}
		else
		{
			Message errorMsg = new Message();
			errorMsg.what = MessageUtil.MSG_GET_WEB_LOGIN_PWD_FAIL;
			errorMsg.obj = StringUtil.getResourcesString(R.string.get_web_login_info_fail);
			UApplication.getInstance().getCurrHandler().sendMessage(errorMsg);
		}
	}

	@Override
	public void setRateLimit(String deviceMAC, int downLimit, int upLimit)
	{
		
	}

	@Override
	public void onGetRateLimitList()
	{
	}


	@Override
	public void removeRateLimit(String index)
	{
		
	}
	
	/**
	 * On each pass, posts an XML ifrate command for interface "wan" and stores the parsed rx_rate
	 * in msgHandle.wanRateRx.
	 */
	class RefreshWanRateTask extends BaseRunnable
	{
		/**
		 * This flag is true only during the nested retry and is cleared afterwards, so each
		 * periodic pass again gets one re-login retry.
		 */
		private boolean mReLoginDone = false;
		public RefreshWanRateTask()
		{
			// The type is TYPE_RUN_REPEAT and the interval is 5000 ms. mStrRunnableName is the key that
			// the start and stop methods use to find this task in the update list.
			mRunnableType = TYPE_RUN_REPEAT;
			mRepeatIntervalInMills = 5000;
			mStrRunnableName = RUNTYPE_GETWANRATE;
			
		}
		
		@Override
		int _doRun()
		{
			LogUtil.trace(TAG, "<RefreshWanRateTask > enter,");
			// Stays -1 unless the rate is parsed; only then does the pass report
			// MSG_GETWANRATE_OK.
			int nRet = -1;
			try
			{
				String mSubmitHead = "<cmd>";
				String mSubmitTail = "</cmd>";
				StringBuilder submitStrBuilder = new StringBuilder();

				submitStrBuilder.append(mSubmitHead);
				submitStrBuilder.append("<ITEM cmd=\"ifrate\" ");
				submitStrBuilder.append("interface=\"wan\" ");
				submitStrBuilder.append("/>");
				submitStrBuilder.append(mSubmitTail);
				
				LogUtil.trace(TAG, "<func: RefreshWanRateTask> enter");
				
				long lCostTimeStart = System.currentTimeMillis();
				AbstractHttpClient clinet = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpEntity entity = new StringEntity(submitStrBuilder.toString(), "utf-8");
				HttpPost post = new HttpPost(String.format(DeviceNetworkHelper.LOGINWEBSITE,DeviceNetworkHelper.getInstance().getIP()));
				DeviceNetworkHelper.getInstance().setCookies(post);
				post.setHeader("Content-Type", "text/xml; charset=" + DeviceNetworkHelper.HTTP_ENCODE_CHARSET);
				post.setEntity(entity);
				// 向LOGINWEBSITE发出网络请求
				HttpResponse response = clinet.execute(post);

				LogUtil.debug(TAG, "<func: RefreshWanRateTask> client execute cost time :"+ (System.currentTimeMillis()-lCostTimeStart));
				
				lCostTimeStart = System.currentTimeMillis();
				String strResult = EntityUtils.toString(response.getEntity());
				LogUtil.trace(TAG, "<func RefreshWanRateTask> submit return: " + strResult);
				
				if (strResult.contains(DeviceNetworkHelper.NEED_LOGIN) && !mReLoginDone)
				{
					post.abort();
					DeviceNetworkHelper.getInstance().sendReLoginCommand(clinet);
					// The retry, run once, sends its own result message. Returning here skips the
					// send below, so only one message goes out per pass.
					mReLoginDone = true;
					_doRun();
					mReLoginDone = false;
					return -1;
				}
				
				// This task checks for interface=" in the body and does not check the HTTP status
				// code.
				if (strResult.contains("interface=\""))
				{
					post.abort();
					String strFind = "rx_rate=\"";
					String strRateString = getValueByKey(strResult, strFind);
					LogUtil.trace(TAG, "<RefreshWanRateTask> result:"+strRateString);
					// Example: rx_rate="1024" stores 1024. A missing attribute yields "", which
					// makes parseLong throw NumberFormatException. The exception is caught, FAIL
					// is sent and wanRateRx keeps its previous value.
					msgHandle.wanRateRx = Long.parseLong(strRateString);
					nRet = 0;
				}
			} catch (Exception e)
			{
				LogUtil.error(TAG, "<func: RefreshWanRateTask>  " + e.toString());
			}
			
			if(nRet == 0)
			{
				UApplication.getInstance().getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GETWANRATE_OK);
			}
			else
			{
				UApplication.getInstance().getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GETWANRATE_FAIL);
			}
			
			// The re-login path returns -1 regardless of how the retry went.
			return nRet;
		}
	}
	
	/**
	 * Returns the first entry named exactly "wlan0", case-sensitive, or null. It reads
	 * mVapConfigList directly, while onSetWiFiPower and getQueryStr go through getAllVapConfig()
	 * and ignore case.
	 */
	public VapConfig getVapConfig()
	{
		List<VapConfig> mVapConfigList = DeviceNetworkHelper.getInstance().mConfigCollection.mVapConfigList;
		for (VapConfig vc : mVapConfigList)
		{
			if( vc.getName().equals("wlan0") )
			{
				return vc;
			}
		}
		
		return null;
	}
	
	@Override
	public List<VapStations> getStationList()
	{
		VapConfig vapCfg = getVapConfig();
		if ( vapCfg != null )
		{
			// The data store's rate-limit list is merged into the VAP config before its station
			// list is returned. Without a "wlan0" config the result is null.
			vapCfg.updateRateLimit(MessageHandle.getInstance().getDataStore().getRateLimitList());
			return vapCfg.getVapStationList();
		}
		
		return null;
	}
	
	@Override
	public int getPower()
	{
		List<RadioConfig> mRadioConfigList = DeviceNetworkHelper.getInstance().mConfigCollection.mRadioConfigList;
		for (RadioConfig vc : mRadioConfigList)
		{
			// Reads the cached radio config named "wifi0"; no request is made. If none exists, the
			// fixed value 27 is returned.
			if( vc.getName().equals("wifi0") )
			{
				return vc.getPower();
			}
		}
		
		return 27;
	}
	
	/**
	 * Posts a sysinfo command, parses the XML reply into SysInfo and sends it wrapped in a
	 * URouterInfo as msg.obj with MSG_GETROUTERSTATUS_OK.
	 */
	class RefreshSysInfoTask implements Runnable
	{
		/**
		 * Overwritten on each successful parse.
		 */
		private SysInfo mSysInfo;
		public RefreshSysInfoTask()
		{
		}
		
		/**
		 * Parses elements under the "return" tag and builds SysInfo from the parameter map of the
		 * first one. An empty list makes get(0) throw, and like any parse error this is caught and
		 * null is returned.
		 */
		public URouterInfo updateSysInfo(InputStreamReader inputStreamReader)
		{
			XmlPullParser pullParser = Xml.newPullParser();

			URouterInfo retInfo = null;
			try
			{
				pullParser.setInput(inputStreamReader);
				List<DeviceConfigBase> mDataList = DeviceConfigXmlParseUtil.parserXMLInfo(pullParser, "return");

				mSysInfo = new SysInfo(mDataList.get(0).getConfigParaMap());
				retInfo = new URouterInfo(mSysInfo);
			} 
			catch(Exception e)
			{
				LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() + "> " + e.toString());
				retInfo = null;
			} 
			
			return retInfo;
		}
		
		@Override
		public void run()
		{
			LogUtil.trace(TAG, "<func: RefreshSysInfoTask> enter");
			try{
				String queryStringArray = "<cmd><ITEM index=\"1\" cmd=\"sysinfo\"/></cmd>";
				
				LogUtil.debug(TAG, "<func: RefreshSysInfoTask> post String :" + queryStringArray);
				AbstractHttpClient clinet = DeviceNetworkHelper.getInstance().CreateHttpClient();
				HttpEntity entity = new StringEntity(queryStringArray,
						"utf-8");
				HttpPost post = new HttpPost(String.format(DeviceNetworkHelper.LOGINWEBSITE,DeviceNetworkHelper.getInstance().getIP()));
				DeviceNetworkHelper.getInstance().setCookies(post);
				post.setHeader("Content-Type", "text/xml; charset=" + DeviceNetworkHelper.HTTP_ENCODE_CHARSET);
				post.setEntity(entity);

				// 向LOGINWEBSITE发出网络请求
				HttpResponse response = clinet.execute(post);

				entity = response.getEntity();
				
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					String strResult = EntityUtils.toString(entity);
					LogUtil.debug(TAG, "<func: RefreshSysInfoTask> rev strResult " + strResult);
					// There is no retry here. After re-login the same body is still passed to
					// updateSysInfo, and its result decides whether OK or FAIL is sent.
					if (strResult.contains(DeviceNetworkHelper.NEED_LOGIN))
					{
						post.abort();
						DeviceNetworkHelper.getInstance().sendReLoginCommand(clinet);
						clinet.getConnectionManager().shutdown();
					}
					
					// getBytes uses the platform default charset, which is UTF-8 on Android,
					// matching the reader's "utf-8".
					URouterInfo info = updateSysInfo(new InputStreamReader(
							new ByteArrayInputStream(strResult.getBytes()), 
							"utf-8"));

					if (info != null)
					{
						Message msg = new Message();
						msg.what = MessageUtil.MSG_GETROUTERSTATUS_OK;
						msg.obj = info;
						UApplication.getInstance().getCurrHandler().sendMessage(msg);
					}
					else
					{
						UApplication.getInstance().getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GETROUTERSTATUS_FAIL);
					}

					post.abort();
					clinet.getConnectionManager().shutdown();
				}
				else 
				{
					LogUtil.error(TAG, "<func: run> query sysinfo http error code=" + response.getStatusLine().getStatusCode());
					post.abort();
					clinet.getConnectionManager().shutdown();
					UApplication.getInstance().getCurrHandler()
							.sendEmptyMessage(MessageUtil.MSG_GETROUTERSTATUS_FAIL);
				}
				
			} catch(Exception e)
			{
				LogUtil.error(TAG, "<func: RefreshSysInfoTask>  " + e.toString());
				UApplication.getInstance().getCurrHandler()
				.sendEmptyMessage(MessageUtil.MSG_GETROUTERSTATUS_FAIL);
			}
			

		}
		
	}

	@Override
	public void onSetDeviceComment(String mac, String comment)
	{
		
	}
	/**
	 * Repeats every 3000 ms under the name RUNTYPE_GETSTATIONLIST. Each pass posts the VAP's
	 * station query, feeds the reply to mConfigCollection.updateVapStation, then refreshes station
	 * IPs with a second request.
	 */
	class SingleVapScanTask extends BaseRunnable
	{
		/**
		 * Holds the result of the latest pass; the end of _doRun reads it to choose the OK or FAIL
		 * message.
		 */
		private int nRet = -1;
		private boolean mReLoginDone = false;
		private String vapName;
		/**
		 * Looked up lazily from the VAP config whose name matches vapName ignoring case. It stays
		 * null while no config matches, so each pass retries the lookup.
		 */
		private String vapStationQueryString ;
		
		public SingleVapScanTask(String strVapName)
		{
			// A null or empty name leaves the type, interval and name at their BaseRunnable
			// defaults. The task then cannot be found by RUNTYPE_GETSTATIONLIST.
			// onStartGetStationList always passes "wlan0".
			if(!StringUtil.isNull(strVapName))
			{
				vapName = strVapName;
				mRunnableType = TYPE_RUN_REPEAT;
				mRepeatIntervalInMills = 3000;
				mStrRunnableName = RUNTYPE_GETSTATIONLIST;
			}
		}
		
		private void getQueryStr()
		{
			List<VapConfig> vapList = DeviceNetworkHelper.getInstance().mConfigCollection.getAllVapConfig();
			
			for(VapConfig vc :vapList)
			{
				if(vc.getName().equalsIgnoreCase(vapName))
				{
					vapStationQueryString = vc.getVapStationQueryString();
					break;
				}
			}
		}
		@Override
		int _doRun()
		{
			if(vapStationQueryString == null)
			{
				getQueryStr();
			}
			
			try
			{
				AbstractHttpClient clinet = DeviceNetworkHelper.getInstance().CreateHttpClient();
				LogUtil.trace(TAG, "<func: SingleVapScanTask> entry !!!");
				// Without a query string the pass sends FAIL and makes no request.
				if(StringUtil.isNull(vapStationQueryString))
				{
					LogUtil.warn(TAG, "<func SingleVapScanTask> vap queryString is null!");
					UApplication.getInstance().getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GETSTATIONLIST_FAIL);
					return -1;
				}
				
				LogUtil.debug(TAG, "<func: SingleVapScanTask> post String :" + vapStationQueryString);
				HttpEntity entity = new StringEntity(vapStationQueryString,
						"utf-8");
				HttpPost post = new HttpPost(String.format(DeviceNetworkHelper.LOGINWEBSITE,DeviceNetworkHelper.getInstance().getIP()));
				DeviceNetworkHelper.getInstance().setCookies(post);
				post.setHeader("Content-Type", "text/xml; charset=" + DeviceNetworkHelper.HTTP_ENCODE_CHARSET);
				post.setEntity(entity);

				// 向LOGINWEBSITE发出网络请求
				HttpResponse response = clinet.execute(post);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					String strResult = EntityUtils.toString(response.getEntity());
					LogUtil.debug(TAG, "<func: SingleVapScanTask> rev result :" + strResult);

					if (strResult.contains(DeviceNetworkHelper.NEED_LOGIN) && !mReLoginDone)
					{
						post.abort();
						DeviceNetworkHelper.getInstance().sendReLoginCommand(clinet);
						clinet.getConnectionManager().shutdown();
						// The retry, run once, sends its own result message. Returning here skips
						// the send below, so only one message goes out per pass.
						mReLoginDone = true;
						_doRun();
						mReLoginDone = false;
						return -1;
					}

					// updateVapStationsIp runs after the station update and before nRet is set to
					// 0. It catches all of its own exceptions, so an IP refresh failure never
					// turns the pass into a failure.
					DeviceNetworkHelper.getInstance().mConfigCollection.updateVapStation(
							 new InputStreamReader(
							new ByteArrayInputStream(strResult.getBytes()), "utf-8"));
					
					updateVapStationsIp();
					nRet = 0;
				}
				
				post.abort();
				clinet.getConnectionManager().shutdown();
			} catch (Exception e)
			{
				LogUtil.error(TAG, "<func: SingleVapScanTask>  " + e.toString());
				nRet = -1;
			}

			
			if(nRet == 0)
			{
				UApplication.getInstance().getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GETSTATIONLIST_OK);
			}
			else
			{
				UApplication.getInstance().getCurrHandler().sendEmptyMessage(MessageUtil.MSG_GETSTATIONLIST_FAIL);
			}
			
			// This always returns -1, whatever the outcome. Success is reported only through the
			// MSG_GETSTATIONLIST_OK message.
			return -1;
		}
		

		
		/**
		 * Posts the query from getQueryVapStationIpString and feeds the reply to
		 * updateVapStationIp. On NEED_LOGIN it re-logs in and returns without a retry, so IPs are
		 * refreshed on a later pass.
		 */
		void updateVapStationsIp()
		{
			try
			{
				AbstractHttpClient clinet = DeviceNetworkHelper.getInstance().CreateHttpClient();
				LogUtil.trace(TAG, "<func: updateVapStationsIp> entry !!!");
				HttpEntity entity = new StringEntity(DeviceNetworkHelper.getInstance().mConfigCollection.getQueryVapStationIpString(),
						"utf-8");
				HttpPost post = new HttpPost(String.format(DeviceNetworkHelper.LOGINWEBSITE,DeviceNetworkHelper.getInstance().getIP()));
				DeviceNetworkHelper.getInstance().setCookies(post);
				post.setHeader("Content-Type", "text/xml; charset=" + DeviceNetworkHelper.HTTP_ENCODE_CHARSET);
				post.setEntity(entity);

				// 向LOGINWEBSITE发出网络请求
				HttpResponse response = clinet.execute(post);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					String strResult = EntityUtils.toString(response.getEntity());
					LogUtil.debug(TAG, "<func: updateVapStationsIp> rev result :" + strResult);

					if (strResult.contains(DeviceNetworkHelper.NEED_LOGIN))
					{
						post.abort();
						DeviceNetworkHelper.getInstance().sendReLoginCommand(clinet);
						clinet.getConnectionManager().shutdown();
						return ;
					}
					
					DeviceNetworkHelper.getInstance().mConfigCollection.updateVapStationIp(
						 	new InputStreamReader(
							new ByteArrayInputStream(strResult.getBytes()), "utf-8"));
				}
			
				post.abort();
				clinet.getConnectionManager().shutdown();
			} catch (Exception e)
			{
				LogUtil.error(TAG, "<func: updateVapStationsIp>  " + e.toString());
			}

		}
	
	}

	@Override
	public void onStartGetStationList()
	{
		// The name check keeps repeated start calls from queuing duplicate tasks.
		// onStopGetStationList removes the task by the same name.
		if(!msgHandle.checkUpdateListByName(RUNTYPE_GETSTATIONLIST))
		{
			msgHandle.mUpdateList.add(new SingleVapScanTask("wlan0"));
		}
	}

	@Override
	public void onStopGetStationList()
	{
		msgHandle.removeUpdateListByName(RUNTYPE_GETSTATIONLIST);
	}

	@Override
	public void onStartGetWanRate()
	{
		// Same pattern as the station list: at most one wan-rate task is queued, and it is removed
		// by RUNTYPE_GETWANRATE.
		if(!msgHandle.checkUpdateListByName(RUNTYPE_GETWANRATE))
		{
			msgHandle.mUpdateList.add(new RefreshWanRateTask());
		}
	}
	
	@Override
	public void onStopGetWanRate()
	{
		msgHandle.removeUpdateListByName(RUNTYPE_GETWANRATE);
	}

	@Override
	public void onStartGetPower()
	{
		// Reports OK at once without any network request. Power values come from getPower, which
		// reads the cached radio config.
		UApplication.getInstance().getCurrHandler().sendEmptyMessage(MessageUtil.MSG_START_GET_POWER_OK);
	}

	@Override
	public void onStopGetPower()
	{
		UApplication.getInstance().getCurrHandler().sendEmptyMessage(MessageUtil.MSG_STOP_GET_POWER_OK);
	}

	@Override
	public void onGetURouterStatistic(String mac)
	{
		
	}

	@Override
	public void onGetTerminalDetail(String mac, String mgac)
	{
		
	}

	@Override
	public void onGetNeighborList(String mac)
	{
		
	}

	@Override
	public void onSetPluginTerminalExplore(boolean OpenOff)
	{
		
	}

	@Override
	public void onGetNeighborDetail(String mac, String neighbourMac)
	{
	
	}
	
	@Override
	public void onSetNeighborNick(String neighbourMac, String neighbourNick)
	{
	
	}
	
	@Override
	public void onSetNeighborFocus(String neighbourMac, boolean focusOff)
	{
		
	}

	@Override
	public void onGetRecentAppearList(String mac)
	{
		
	}

	@Override
	public void onGetCommunity(String mac)
	{
		
	}

	@Override
	public void onPushUnRegister(String dt, String tokenA, String tokenR)
	{
		
	}

	@Override
	public void onPushRegister(PushRegisterInfo push)
	{
		
	}

	@Override
	public void onOpenWifiTime(String time)
	{
		
	}
	
	@Override
	public void onCloseWifiTime()
	{
		
	}

	@Override
	public void onSetPluginTerminalOnline(PluginUpdTerminalOnline uto)
	{
		
	}

	@Override
	public void onStartSpeedTest(String mac)
	{
		
	}

	@Override
	public void onGetSpeedTestResult(String mac)
	{
		
	}

	@Override
	public void onRemoveBlack(List<String> macList)
	{
		
	}

	@Override
	public void onAddToBlackList(List<String> macList)
	{
		
	}

	@Override
	public void onCheckUpgrade(String mac, String version)
	{
		
	}

	@Override
	public void onForceUpgrade(String mac)
	{
		
	}

	@Override
	public void onGetRouterStatus(String mac,boolean bSendMsg)
	{
		LogUtil.trace(TAG, "onStartGetRouterStatus start:");
		// The result arrives as MSG_GETROUTERSTATUS_OK, carrying a URouterInfo, or as
		// MSG_GETROUTERSTATUS_FAIL.
		msgHandle.mInstantVec.add(new RefreshSysInfoTask());
	}

	@Override
	public void onSetURouterComment(String mac, String comment)
	{
		
	}

	@Override
	public void onGetPluginData()
	{
		
	}

	@Override
	public void onRefreshConfig()
	{
		
	}

}
