/*
 * Acts as the single hub between the app's screens and the router: the first getInstance call
 * builds one shared object, and setLoginType then installs either a MessageLocal or a
 * MessageRemote as msgBase. Most on* methods forward their call to that msgBase. Account and
 * binding calls go to RemoteMsgHelper instead, and a few direct checks go to DeviceNetworkHelper
 * or HttpTask. Queued runnables are drained by routerHandle, which reports update results by
 * posting empty messages to the current activity's Handler. The object also holds the router MAC
 * (persisted in a BhuCookie), the plugin settings, and a server-to-phone clock offset used to test
 * whether the current time falls inside a plugin's time slot.
 */
package com.telritra.urouter.utils;

import android.os.Handler;

import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.ExploreNeighbor;
import com.telritra.urouter.entity.MainRefreshInfo;
import com.telritra.urouter.entity.PluginUWS;
import com.telritra.urouter.entity.PluginUpdTerminalOnline;
import com.telritra.urouter.entity.PluginUpdateWiFiTime;
import com.telritra.urouter.entity.PushRegisterInfo;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.telritra.urouter.entity.StationInfo;
import com.telritra.urouter.model.URouterDataStore;
import com.mivivik.util.BhuCookie;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class  MessageHandle
{
	private  final static String TAG="MessageHandle";

	/**
	 * setLoginType compares its argument against these two values; any other value, UNLOGIN
	 * included, is treated as logged out.
	 */
	public static int LOGIN_LOCAL=0;
	public static int LOGIN_REMOTE=1;
	/**
	 * Set true only by a local login and cleared only by the logged-out branch of setLoginType, so
	 * a remote login leaves its previous value in place.
	 */
	public static boolean isLocalLogined = false;
	
	public static String BLACK_LIST_NAME="block";
	public static int UNLOGIN=3;
	
	/**
	 * Shared by every caller of getInstanceOfStation; created on the first call and never reset
	 * here.
	 */
	private  static StationCfgGuideInfo stationInfo=null;
	
	public static String ACL_TYPE_DISABLE="disable";
	public static String ACL_TYPE_BLACK="deny";
	
	/**
	 * Current mode, changed only by setLoginType; setURouterMac checks it to decide whether to
	 * persist the MAC.
	 */
	private int localOrRemote=UNLOGIN;
	/**
	 * Only saveLoginState writes this, so setLoginType does not update it; callers must store the
	 * previous mode themselves.
	 */
	private int localOrRemotePre=UNLOGIN;
	private static MessageHandle _instance =null;
	/**
	 * Cookie key under which saveURouterMac stores the router MAC and from which initRouterMac
	 * reads it back.
	 */
	public static String COOKIE_MAC="current_urouter_mac_remote";
	
	/**
	 * routerHandle polls these entries but never removes them, so each one stays registered until
	 * removeUpdateListByName drops it; lookups match on mStrRunnableName.
	 */
	ArrayList<BaseRunnable> mUpdateList=new ArrayList<BaseRunnable>();//需要定时更新的消息队列
	/**
	 * Each entry is run once by routerHandle and then removed; onConfigCheck_unRegister adds its
	 * query task here instead of running it directly.
	 */
	Vector<Runnable> mInstantVec = new Vector<Runnable>();//需要立刻响应的消息队列
	
	/**
	 * Replaced by a new object on every setLoginType call and null when logged out, in which case
	 * the forwarding methods below only log a warning and send nothing.
	 */
	public MessageBase msgBase = null;
	private static  BhuCookie mBhuCookie = null;	
	public long wanRateRx=0;
	/**
	 * Static and starts empty, so initRouterMac's length check loads the cookie value on the first
	 * getInstance call.
	 */
	private static String mURouterMac  ="";
	
	public MainRefreshInfo mMainRefreshInfo_R =new MainRefreshInfo();//保存信息用以刷新
	
	private PluginUpdTerminalOnline pluginUTO = null;//主动上报功能
	private PluginUpdateWiFiTime pluginUWT = null;//WIFI定时开关
	private PluginUWS pluginUWS =null;
	private String phoneMac = "";
	
	private String  mPushCID = null;//推送功能的client ID
	
	private URouterDataStore dataStore = null;
	/**
	 * Added to System.currentTimeMillis() to obtain the server's current time for isWiFiClosed and
	 * isNotifyOpen; it stays 0 until setServerTimeSpan is called.
	 */
	private long mServerTimeSpan = 0;//时间差，服务器时间-手机当前时间
	
	private MessageHandle(){
		dataStore = new URouterDataStore();
	}
	
	/**
	 * The first call builds the object, prepares RemoteMsgHelper's data and error map, and then
	 * loads the saved router MAC. That last step needs UApplication.getInstance() to be available
	 * for the cookie, so this must not run before the application exists.
	 */
	public static MessageHandle getInstance()
	{
		if (_instance == null)
		{
			_instance = new MessageHandle();
			RemoteMsgHelper.getInstance().initData();
			RemoteMsgHelper.getInstance().initErrorMap();
			initRouterMac();
		} 
		return _instance;
	}
	
	public static  StationCfgGuideInfo getInstanceOfStation(){
		if(stationInfo==null){
			stationInfo = new StationCfgGuideInfo();
		}
		return stationInfo;
	} 
	
	/**设置服务器时间差*/
	public void setServerTimeSpan(long timespan) {
		this.mServerTimeSpan = timespan;
	}
	
	/**是否关闭WIFI*/
	public boolean isWiFiClosed() {
		if (pluginUWT != null && pluginUWT.getOn()) {
			String timeslotStr = pluginUWT.getTimeSlot();
			
			String[] timeStrArr = timeslotStr.split("-");
			if(timeStrArr != null && timeStrArr.length == 2) {
				// Applies the server offset so the time comes from the router side rather than the
				// phone clock.
				Date date = new Date(mServerTimeSpan + System.currentTimeMillis());
				// 设置日期格式
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss"); 
				String serverTimeStr = sdf.format(date);
				LogUtil.trace(TAG, "<fun: isWiFiClosed> startTimeStr : " + timeStrArr[0] 
							  + "  endTimeStr : " + timeStrArr[1] + "  serverTimeStr : " +serverTimeStr);
				boolean wifiOpen = true;
				// All three values are parsed from time-of-day strings alone, so they share the
				// same base date and can be compared directly.
				long startTime = string2Millis(timeStrArr[0], "HH:mm:ss");
				long endTime = string2Millis(timeStrArr[1], "HH:mm:ss");
				long serverTime = string2Millis(serverTimeStr, "HH:mm:ss");
				
				// A slot that crosses midnight, for example "22:00:00-06:00:00", is swapped to
				// 06:00:00–22:00:00 and the flag starts flipped. 23:00:00 then falls outside and
				// returns false, while 12:00:00 falls inside and is flipped back to true.
				if(startTime > endTime) {
					//开启和关闭的状态要换
					wifiOpen = !wifiOpen;
					long temp = endTime;
					endTime = startTime;
					startTime = temp;
				}
				LogUtil.trace(TAG, "<fun: isWiFiClosed> startTime : " + startTime + "  endTime : " + endTime 
						  	+ "  serverTime : " +serverTime);
				// Both ends are inclusive, so for an ordered slot exactly 08:00:00 or 18:00:00
				// counts as inside.
				if (serverTime >= startTime && serverTime <= endTime) {
					wifiOpen = !wifiOpen;
				}
				return wifiOpen;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	/** 当前是否处于主动上报的时间段**/
	public boolean isNotifyOpen() {
		if (pluginUTO != null && pluginUTO.getOn()) {
			String timeslotStr = pluginUTO.getTimeSlot();
			
			String[] timeStrArr = timeslotStr.split("-");
			if(timeStrArr != null && timeStrArr.length == 2) {
				Date date = new Date(mServerTimeSpan + System.currentTimeMillis());
				// 设置日期格式
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm"); 
				String serverTimeStr = sdf.format(date);
				LogUtil.trace(TAG, "<fun: isNotifyOpen> startTimeStr : " + timeStrArr[0] 
							  + "  endTimeStr : " + timeStrArr[1] + "  serverTimeStr : " +serverTimeStr);
				boolean notifyEnable = true;
				// The mode only sets the starting flag; the swap and the range test below flip it
				// the same way in both modes.
				if (pluginUTO.getTimeSlotMode() == PluginUpdTerminalOnline.TIMESLOT_MODE_NORMAL) {
					notifyEnable = true;
				} else {
					notifyEnable = false;
				}
				
				long startTime = string2Millis(timeStrArr[0], "HH:mm");
				long endTime = string2Millis(timeStrArr[1], "HH:mm");
				long serverTime = string2Millis(serverTimeStr, "HH:mm");
				
				// For a NORMAL-mode slot "21:00-09:00", the swap gives 09:00–21:00 and the flag
				// becomes false. 23:00 lies outside, so it flips to true, which is inside the
				// original overnight slot; 12:00 stays false.
				if(startTime > endTime) {
					//开启和关闭的状态要换
					notifyEnable = !notifyEnable;
					long temp = endTime;
					endTime = startTime;
					startTime = temp;
				}
				LogUtil.trace(TAG, "<fun: isNotifyOpen> startTime : " + startTime + "  endTime : " + endTime 
						  	+ "  serverTime : " +serverTime);
				// The flip happens when the time is outside, the reverse of isWiFiClosed, so an
				// ordered slot's ends (e.g. 09:00 and 21:00) count as inside.
				if (serverTime < startTime || serverTime > endTime) {
					notifyEnable = !notifyEnable;
				}
				return notifyEnable;
			}
		} 
		return false;
	}
	
	/**
	 * Returns the millisecond value of the parsed time on the formatter's base date. On a
	 * ParseException it returns 0, and callers compare that 0 like any other time.
	 */
	private long  string2Millis(String dateStr, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			Date date = sdf.parse(dateStr);
			LogUtil.trace(TAG, "<fun: string2Millis> dateStr : " + dateStr + "  date : " 
						+ date + "  time : " + date.getTime());
			return date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**获取服务器时间差*/
	public long getServerTimeSpan() {
		return mServerTimeSpan;
	}
	
	public URouterDataStore getDataStore() {
		return dataStore;
	}
	/**
	 * The first call creates the held object, and later calls pass the new settings to its setUTO,
	 * so the reference returned by getPluginUTO stays the same after the first call.
	 */
	public void  setPluginUTO(PluginUpdTerminalOnline pUTO) {
		if(this.pluginUTO == null) {
			this.pluginUTO = new PluginUpdTerminalOnline();
		} 
		this.pluginUTO.setUTO(pUTO);
	}
	public PluginUpdTerminalOnline getPluginUTO() {
		return pluginUTO;
	}
	/**
	 * Same lazy create-then-set pattern as setPluginUTO, and every call also posts
	 * MSG_REMOTE_WIFI_OPEN_CLOSE_CHANGED through the application so screens can recheck
	 * isWiFiClosed.
	 */
	public void  setPluginUWT(PluginUpdateWiFiTime pUWT) {
		if(this.pluginUWT == null) {
			this.pluginUWT = new PluginUpdateWiFiTime();
		} 
		this.pluginUWT.setUWT(pUWT);
		
		UApplication.getInstance().sendEmptyMessage(MessageUtil.MSG_REMOTE_WIFI_OPEN_CLOSE_CHANGED);
	}
	
	
	
	/**
	 * The first call builds a new PluginUWS from uws's on flag and sum; later calls hand uws to
	 * setUWS on the existing object.
	 */
	public void setPluginUWS(PluginUWS uws){
		if(pluginUWS==null){
			pluginUWS=new PluginUWS(uws.getOn(),uws.getSum());
		}else{
			pluginUWS.setUWS(uws);
		}
		
	}
	public PluginUWS getPluginUWS(){
		return pluginUWS;
	}
	
	public PluginUpdateWiFiTime getPluginUWT() {
		return pluginUWT;
	}
	
	public void  saveLoginState(int lastState) {
		localOrRemotePre = lastState;
	}
	public int  getLoginStatePre() {
		return localOrRemotePre;
	}
	
	/**
	 * Fetched lazily from PushRegisterInfo.getDM(); while that returns a value StringUtil.isNull
	 * treats as empty, every call queries it again.
	 */
	public String  getPhoneMac() { 
		if(StringUtil.isNull(phoneMac)){
			PushRegisterInfo pri = new PushRegisterInfo();
			phoneMac = pri.getDM();
			LogUtil.trace(TAG, "phoneMac: " + phoneMac);
		}
		return phoneMac;
	}
	
	/**
	 * Only the first entry with a matching name is removed, so duplicates registered under one
	 * name need repeated calls. The match is found first and removed after the loop, because
	 * removing inside the for-each would make the list's iterator throw.
	 */
	public void removeUpdateListByName(String strName)
	{
		BaseRunnable runItem=null;
		
		for(BaseRunnable br:mUpdateList)
		{
			if(br.mStrRunnableName.equals(strName))
			{
				runItem=br;
				break;
			}
		}
		
		if(runItem!=null)
		{
			mUpdateList.remove(runItem);
		}
	}
	
	/**
	 * Stops at the first name match; it reads the same mStrRunnableName field that
	 * removeUpdateListByName matches on.
	 */
	public boolean checkUpdateListByName(String strName)
	{
		boolean isExist=false;
		
		for(BaseRunnable br:mUpdateList)
		{
			if(br.mStrRunnableName.equals(strName))
			{
				isExist=true;
				break;
			}
		}

		return isExist;
	}
	
	
	public int getLoginType()
	{
		return localOrRemote;
	}
	
	/**
	 * Divides the raw counter by 8 and then by 1024; for example, wanRateRx = 819200 gives 100.0.
	 */
	public double getWanRate()
	{
		double fRateResult=0;
		try
		{
			fRateResult=(double)wanRateRx/8.0/1024.0;
		}
		catch(Exception e)
		{
			LogUtil.error(TAG, "<func getWanRate > error:"+e.toString());
		}
		return fRateResult;
	}
	
	/**
	 * Reads the cookie only when the held MAC is shorter than 17 characters, the length of six
	 * colon-separated hex pairs. If the cookie has no value, the current string is kept.
	 */
	public static void initRouterMac()
	{
		LogUtil.trace(TAG, "<func initRouterMac > enter."+"  mURouterMac : "+mURouterMac);
		if(mURouterMac.length()<17)
		{

			if(mBhuCookie==null)
				mBhuCookie = new BhuCookie(UApplication.getInstance());
			if(mBhuCookie.getStringExtra(COOKIE_MAC)!=null)
				mURouterMac = mBhuCookie.getStringExtra(COOKIE_MAC);		
		}
		LogUtil.trace(TAG, "<func initRouterMac > after."+"  mURouterMac : "+mURouterMac);
	}
	
	
	/**
	 * The MAC is always updated in memory but written to the cookie only in remote mode, so
	 * setLoginType(LOGIN_REMOTE) must come first for the value to survive a restart.
	 */
	public void setURouterMac(String mac)
	{
		LogUtil.trace(TAG, "<func setURouterMac > enter."+"  mURouterMac : "+mac+"  localOrRemote : "+localOrRemote);
		mURouterMac = mac;
		if(localOrRemote==LOGIN_REMOTE){
			saveURouterMac();
		}

	}
	
	public String getRouterMac()
	{
		
		return mURouterMac;
	}
	
	/**
	 * An empty MAC is never written, so a saved value is not overwritten with nothing.
	 */
	private void saveURouterMac() {
		if(!StringUtil.isNull(mURouterMac)) {
			if(mBhuCookie==null)
				mBhuCookie = new BhuCookie(UApplication.getInstance());
			
			mBhuCookie.putExtra(COOKIE_MAC, mURouterMac);
		}
	}
	/**
	 * Each call creates a fresh MessageLocal or MessageRemote, so any state held by the previous
	 * msgBase is discarded.
	 */
	public void setLoginType(int nLocalOrRemote)
	{ 
		if(nLocalOrRemote==LOGIN_LOCAL)
		{
			msgBase=new MessageLocal();
			localOrRemote=LOGIN_LOCAL;
			isLocalLogined = true;
		}
		else if(nLocalOrRemote==LOGIN_REMOTE)
		{
			msgBase=new MessageRemote();
			localOrRemote=LOGIN_REMOTE;
		}
		else
		{
			msgBase=null;
			localOrRemote=UNLOGIN;
			isLocalLogined = false;
		}
	}
	
	public void setPushCID(String cid) {
		mPushCID = cid;
	}
	
	public String getPushCID() {
		return mPushCID;
	}
	
	/**
	 * The message goes to whichever Handler the application reports as current at the moment of
	 * the call; if there is none, it is dropped after a warning.
	 */
	public void sendEmptyMsgToAct(int nMsg, long lDelayTime)
	{
		
		LogUtil.trace(TAG, "<func: sendEmptyMsgToAct> send msg, what: 0x" + Integer.toHexString(nMsg));
		Handler h = UApplication.getInstance().getCurrHandler();
		if (h != null) {
			h.sendEmptyMessageDelayed(nMsg, lDelayTime);
		} else {
			LogUtil.warn(TAG, "<func: sendEmptyMsgToAct> failed to send, act is null");
		}
	}
	
	/**
	 * Returns true for every nMsg.
	 */
	public boolean checkRunnable(int nMsg)
	{
		return true;
	}
	
	/**
	 * Drains the queues in one pass. Each loop turn runs one instant item if any remain; otherwise
	 * it advances the update iterator by one entry and runs that entry only if isRunItNow() is
	 * true. An update message is sent only if at least one update item ran.
	 */
	public void routerHandle()
	{

			synchronized (this) {
	
				try {
					// Holds the return value of the last update item that ran, so only that item
					// decides the outcome. For example, if A returns 0 and then B returns -1,
					// MSG_UPDATE_FINASHED_FAILED is sent.
					int nUpdateRet = -1;			
					Iterator<BaseRunnable> updte_iter = mUpdateList.iterator();
					boolean isNeededSendMsg = false;
					
					Iterator<Runnable> is_iter = mInstantVec.iterator();
					while (is_iter.hasNext() || updte_iter.hasNext()) {//循环直到both instant & update 队列 finished
	
						//优先处理立刻执行的消息
						if (is_iter.hasNext()) {
							Runnable runItem = is_iter.next();
							runItem.run();
							// Removal happens after run(). If run throws, the catch below ends the
							// whole pass, the item stays queued, and it runs again on the next
							// call.
							is_iter.remove();
						} else {
							//检查更新
							if (updte_iter.hasNext()) {
								BaseRunnable baseItem = updte_iter.next();
								
								if (baseItem.isRunItNow()) {
									isNeededSendMsg = true;
									nUpdateRet = baseItem.run();
								}
							}
						}
					}//end of while
					
					if (isNeededSendMsg) {
						LogUtil.trace(TAG, "<func: routerHandle> going to send update msg. ret:"
								+ nUpdateRet);
						if (nUpdateRet != 0)//错误msg
						{
							sendEmptyMsgToAct(MessageUtil.MSG_UPDATE_FINASHED_FAILED, 0);
						} else {
							//提示信息更新到界面
							sendEmptyMsgToAct(MessageUtil.MSG_UPDATE_FINISHED_OK,
									0);
						}
	
					}
				} catch (Exception e) {
					LogUtil.warn(TAG,"<func: routerHandle> recv exception:"+ e.toString());
				}
	
			}//end of synchronized
	}
	
	/**
	 * Registered means RemoteMsgHelper.mUID is non-empty by StringUtil.isNull's test.
	 */
	public boolean isRemoteRegister()
	{
		LogUtil.trace(TAG, "<func: isRemoteRegister>: mUID:"+RemoteMsgHelper.mUID);
		
		return StringUtil.isNull(RemoteMsgHelper.mUID)?false:true;
	}
	
	public void onWanDetect_unRegister()
	{
		DeviceNetworkHelper.getInstance().setWizard_wanDetect();
	}
	
	/**
	 * Queues the query rather than sending it, so nothing happens until routerHandle next drains
	 * mInstantVec.
	 */
	public void onConfigCheck_unRegister()
	{
		LogUtil.trace(TAG, "<onConfigCheck_unRegister> enter,");
		
		String queryString = "?xml=[dev.sys.config]";
		class ConfigCheck implements  DeviceNetworkHelper.HttpQueryCallBackListener
		{
			String CONFIG_CHECK_TRUE = "config_check=\"1\"";//未初始化
			String CONFIG_CHECK_FALSE = "config_check=\"0\"";//已初始化
			@Override
			public void querySuccessCallBack(String queryResult) 
			{
				// The "1" marker is tested first, so a reply containing both markers reports
				// MSG_CONFIG_CHECK_TRUE; a reply with neither marker is treated like a failed
				// query.
				if(queryResult.contains(CONFIG_CHECK_TRUE))
				{
					sendEmptyMsgToAct(MessageUtil.MSG_CONFIG_CHECK_TRUE, 0);
				}
				else if(queryResult.contains(CONFIG_CHECK_FALSE))
				{
					sendEmptyMsgToAct(MessageUtil.MSG_CONFIG_CHECK_FALSE, 0);
				}
				else
				{
					sendEmptyMsgToAct(MessageUtil.MSG_CONFIG_CHECK_FAIL, 0);
				}
			}
			
			@Override
			public void queryFailCallBack() 
			{
				sendEmptyMsgToAct(MessageUtil.MSG_CONFIG_CHECK_FAIL, 0);
			}
		}
		
		ConfigCommonQueryTask ccqt=new ConfigCommonQueryTask(queryString, new ConfigCheck(), false);
		mInstantVec.add(ccqt);
	}
	
	/**
	 * Goes straight to HttpTask without msgBase, so it works while logged out.
	 */
	public void onSetWizardCommit(StationCfgGuideInfo wizard)
	{
		HttpTask.WizardCommit(wizard);
	}
	
	
	/**
	 * Like every msgBase forwarder below, a missing msgBase only produces a warning; the caller
	 * gets no failure message and should not wait for a reply.
	 */
	public void onGetRouterStatus(String strRouterSSID,boolean isARepeater)
	{
		LogUtil.trace(TAG, "onStartGetRouterStatus enter, mac:"+strRouterSSID);
		if(msgBase!=null)
			msgBase.onGetRouterStatus(strRouterSSID,isARepeater);
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	
	public void onChangeWiFiNameAndPwd(String strNewSSID,String strNewPwd)
	{
		LogUtil.trace(TAG, "<func:onChangeWiFiNameAndPwd> enter, newName:"+strNewSSID);
		
		if(msgBase!=null)
			msgBase.onSetWiFiInfo(strNewSSID,strNewPwd);
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	
	public void onChangeLoginPwd(String strOldPwd,String strNewPwd)
	{
		LogUtil.trace(TAG, "<onChangeLoginPwd> enter");
		
		if(msgBase!=null)
			msgBase.onChangeWebLoginPwd(strOldPwd,strNewPwd);
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	
	public void onStartGetStationList()
	{
		LogUtil.trace(TAG, "onStartGetStationList enter,");
		if(msgBase!=null)
			msgBase.onStartGetStationList();
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	
	public void onStopGetStationList()
	{
		LogUtil.trace(TAG, "onStopGetStationList enter,");
		if(msgBase!=null)
			msgBase.onStopGetStationList();
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	
	public void onStartGetBlackList()
	{
		LogUtil.trace(TAG, "onStartGetBlackList enter,");
		if(msgBase!=null)
			msgBase.onStartGetBlackList();
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	
	public void onRemoveAllBlackList()
	{
		LogUtil.trace(TAG, "onRemoveAllBlackList enter,");
		if(msgBase!=null)
			msgBase.onRemoveAllBlack();
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	
	public void onStopGetBlackList()
	{
		LogUtil.trace(TAG, "onStopGetBlackList enter,");
		if(msgBase!=null)
			msgBase.onStopGetBlackList();
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	
	public void onAddToBlackList(String strMac)
	{
		LogUtil.trace(TAG, "onAddToBlackList enter, mac:"+strMac);
		if(msgBase!=null)
			msgBase.onAddToBlackList(strMac);
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	/**
	 * Forwards a new ArrayList with the same MACs, so later changes to mList do not change the
	 * list msgBase received.
	 */
	public void onAddToBlackList(List<String> mList)
	{
		LogUtil.trace(TAG, "onAddToBlackList enter,");
		if(msgBase!=null){
			List<String> mBlackListMac = new ArrayList<String>();
			for ( String  mac:mList) {
				mBlackListMac.add(mac);
			}
			msgBase.onAddToBlackList(mBlackListMac);
		}
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	public void onRemoveBlack(String strMac)
	{
		LogUtil.trace(TAG, "onRemoveBlack enter, mac:"+strMac);
		if(msgBase!=null)
			msgBase.onRemoveBlack(strMac);
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}		
	}
	
	/**
	 * Uses the same list-copying approach as the list overload of onAddToBlackList.
	 */
	public void onRemoveBlack(List<String> mList)
	{
		LogUtil.trace(TAG, "onRemoveBlack enter,");
		if(msgBase!=null){
			List<String> mBlackListMac = new ArrayList<String>();
			for ( String  mac:mList) {
				mBlackListMac.add(mac);
			}
			msgBase.onRemoveBlack(mBlackListMac);
		}
			
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}		
	}
	
	/**
	 * The account and binding calls from here to onUserUnBind go to RemoteMsgHelper directly, so
	 * they do not depend on msgBase or the login mode.
	 */
	public void onFetchCaptcha_Remote(String strPhoneNum)
	{	
		LogUtil.trace(TAG, "<func: onFetchCaptcha_Remote> enter, strPhoneNum ="+strPhoneNum);
		RemoteMsgHelper.getInstance().onFetchCaptcha_Remote(strPhoneNum);	
	}
	
	public void onUserRegister_Remote(String strPhoneNum, String strCaptcha)
	{
		LogUtil.trace(TAG, "<func: onUserRegister_Remote> enter, strPhoneNum ="+strPhoneNum);
		RemoteMsgHelper.getInstance().onUserRegister_Remote(strPhoneNum,strCaptcha);	
	}
	
	public void onUserLogin_Remote()
	{
		LogUtil.trace(TAG, "<func: onUserRegister_Remote> enter");
		RemoteMsgHelper.getInstance().onUserLogin_Remote();	
	}
	
	public void onUserBind_Remote(String strUID, String strMac, String strNick)
	{
		LogUtil.trace(TAG, "<func: onUserBind_Remote> enter, uid:"+strUID+" mac:"+strMac+" name:"+strNick);
		RemoteMsgHelper.getInstance().onUserBind(strUID,strMac,strNick);
	}
	
	public void onUserBindRequest_Remote(String strMac)
	{
		LogUtil.trace(TAG, "<func: onUserBindRequest_Remote> mac:"+strMac);
		RemoteMsgHelper.getInstance().onUserBindReq(strMac);
	}
	
	public void onFetchBindInfo_Remote(String strUID)
	{
		LogUtil.trace(TAG, "<func: onFetchBindInfo_Remote> uid:"+strUID);
		RemoteMsgHelper.getInstance().onFetchBindInfo(strUID);
	}
	
	
	public void onUserUnBind(String strUID,String strMac)
	{
		LogUtil.trace(TAG, "<func: onUserUnBind> mac:"+strMac+" uid:"+strUID);
		RemoteMsgHelper.getInstance().onUserUnBind(strUID,strMac);
	}
	
	/**
	 * Returns 20 when no msgBase is installed.
	 */
	public int getPower()
	{
		int nPower=20;
		LogUtil.trace(TAG, "getPower enter, ");
		if(msgBase!=null)
			nPower= msgBase.getPower();
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}
		
		return nPower;
	}
	
	
	/**
	 * Returns null when logged out or when any step throws; otherwise it returns msgBase's list.
	 */
	public List<? extends StationInfo> getStationList()
	{
		List<? extends StationInfo> list = null;
		
		if(msgBase==null)
		{
			LogUtil.warn(TAG, "msgBase is null");
		}
		else
		{
			try
			{
				list = msgBase.getStationList();
				
				if (list != null) {

					// A single station whose MAC matches the phone's MAC, ignoring case, is
					// renamed to "我的手机". Lists with any other size are sorted in place with
					// StationComp, and are never renamed even when the phone is among them.
					if (list.size() == 1) {// 只有一台设备且是本机时，显示为"我的手机"

						if (list.get(0).getMac()
								.equalsIgnoreCase(getInstance().getPhoneMac())) {
							list.get(0).setHostName("我的手机");
						}
					}
					else
						Collections.sort(list, new StationComp());// 排序
				}		
			}
			catch(Exception e)
			{
				LogUtil.warn(TAG, "<func: getStationList> exception:"+e.toString());
				list =null;
			}
			
		}
		
		return list;
	}

	public void onGetRateLimitList()
	{
		LogUtil.trace(TAG, "<func: onGetRateLimitList> ");
		if(msgBase!=null)
			msgBase.onGetRateLimitList();
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}		
	}
	
	public void onStartGetWanRate()
	{
		LogUtil.trace(TAG, "<func: onStartGetWanRate> ");
		if(msgBase!=null)
			msgBase.onStartGetWanRate();
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}		
	}
	
	public void onStopGetWanRate()
	{
		
		LogUtil.trace(TAG, "<func: onStopGetWanRate> ");
		if(msgBase!=null)
			msgBase.onStopGetWanRate();
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}				
	}
	
	public void onStartGetPower()
	{
		LogUtil.trace(TAG, "<func: onStartGetPower> ");
		if(msgBase!=null)
			msgBase.onStartGetPower();
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}		
	}
	
	public void onStopGetPower()
	{
		LogUtil.trace(TAG, "<func: onStopGetPower> ");
		if(msgBase!=null)
			msgBase.onStopGetPower();
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}		
	}
	
	public void onRestart()
	{
		
		LogUtil.trace(TAG, "<func: onRestart");
		if(msgBase!=null)
			msgBase.onRestart();
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}				
	}	
	
	/**
	 * Goes to DeviceNetworkHelper with the given IP, independent of msgBase.
	 */
	public void onJudgeURouter(String routerIP)
	{
		LogUtil.trace(TAG, "<func: onJudgeURouter> enter, routerIP"+routerIP);		
		DeviceNetworkHelper.getInstance().judgeURouter(routerIP);
	}
	
	public void onSetRateLimit(String deviceMAC, int rx, int tx)
	{
		LogUtil.trace(TAG, "<func: onSetRateLimit> enter, rx:"+rx+" tx:"+tx);	
		if(msgBase!=null)
			msgBase.setRateLimit(deviceMAC, rx, tx);
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}		
	}
		
	public void onRemoveRateLimit(String mac)
	{
		if(msgBase!=null){
			LogUtil.trace(TAG, "<func: onRemoveRateLimit> enter, mac:"+mac);
			msgBase.removeRateLimit(mac);
		}
		else
			LogUtil.warn("TAG", "msgBase is null");
	}
	
	/**
	 * Forwards nPower unchanged, so any range check is left to msgBase.
	 */
	public void	 onSetPower(int nPower)
	{	
		LogUtil.trace("TAG", "<func: onSetPower enter, nPower:"+nPower);
		if(msgBase!=null)
			msgBase.onSetWiFiPower(nPower);
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}		
	}
	
	public void onSetDeviceComment(String deviceMAC,String strComment)
	{
		LogUtil.trace(TAG, "<func: onSetDeviceComment> enter, mac:"+deviceMAC+" comment:"+strComment);	
		if(msgBase!=null)
			msgBase.onSetDeviceComment(deviceMAC,strComment);
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}		
	}
	
	public void onGetWanInfo()
	{
		LogUtil.trace(TAG, "<func: onGetWanInfo> enter");
		if(msgBase!=null)
			msgBase.onGetWanInfo();
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}		
	}
		
	public void onGetWiFiInfo()
	{
		
		LogUtil.trace(TAG, "<func: onGetWiFiInfo> enter");
		if(msgBase!=null)
			msgBase.onGetWiFiInfo();
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}	 	
	}
	
	public void onGetWebLoginPwd()
	{
		
		LogUtil.trace(TAG, "<func: onGetWebLoginInfo> enter");
		if(msgBase!=null)
			msgBase.onGetLoginPwd();
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}	 	
	}
	
	public void onSetURouterComment(String strRouterMac, String strComment)
	{	
		LogUtil.trace(TAG, "<func: onSetURouterComment> enter, mac:"+strRouterMac+" comment:"+strComment);	
		if(msgBase!=null)
			msgBase.onSetURouterComment(strRouterMac,strComment);
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}	
	}
	
	public void onCloseWifiTime( )
	{	
		LogUtil.trace(TAG, "<func: onCloseWifiTime> enter,");	
		if(msgBase!=null)
			msgBase.onCloseWifiTime();
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}	
	}
	
	/**
	 * 设置定时开启Wifi 时间段
	 * @param timeslot
	 */
	public void onOpenWifiTime(String timeslot) {
		LogUtil.trace(TAG, "<func: onOpenWifiTime> enter, timeslot:"+timeslot);	
		if(msgBase!=null)
			msgBase.onOpenWifiTime(timeslot);
		else
		{
			LogUtil.warn(TAG, "msgBase is null");
		}	
	}
	
	public void onGetPluginData()
	{
		LogUtil.trace(TAG, "<func: onGetPluginData> enter,");	
		
		if(msgBase!=null){
			msgBase.onGetPluginData();
		}else {
			LogUtil.warn(TAG, "msgBase is null");
		}	
	}
	
	public void onSetPluginUTO(PluginUpdTerminalOnline pUTO)
	{
		LogUtil.trace(TAG, "<func: onSetPluginUTO> enter,");	
		
		if(msgBase!=null){
			msgBase.onSetPluginTerminalOnline(pUTO);
		}else {
			LogUtil.warn(TAG, "msgBase is null");
		}	
	}
	
	/**
	 * The boolean is passed to onSetPluginTerminalExplore; the stored pluginUWS is not changed
	 * here.
	 */
	public void onSetPluginUWS(boolean pUWS)
	{
		LogUtil.trace(TAG, "<func: onSetPluginUTO> enter,");	
		
		if(msgBase!=null){
			msgBase.onSetPluginTerminalExplore(pUWS);
		}else {
			LogUtil.warn(TAG, "msgBase is null");
		}	
	}
	
	/**
	 * 向urouter注册推送 Register Push
	 */
	public void onPushRegister(PushRegisterInfo pi) {
		
		LogUtil.trace(TAG, "<func: onPushRegister> enter,");
		if(msgBase != null) {
			msgBase.onPushRegister(pi);
		} else {
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	/**
	 * 向urouter注销推送服务 UnRegister Push
	 */
	public void onPushUnRegister() {
		
		LogUtil.trace(TAG, "<func: onPushUnRegister> enter, dt:" +mPushCID);
		if(msgBase != null) {
			msgBase.onPushUnRegister(mPushCID, RemoteMsgHelper.mAToken, RemoteMsgHelper.mRToken);
		} else {
			LogUtil.warn(TAG, "msgBase is null");
		}
		
	}
	
	
	public void onRefreshConfig() {
		LogUtil.trace(TAG, "<func: onRefreshConfig> enter.");
		if(msgBase != null) {
			msgBase.onRefreshConfig();
		} else {
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	
	/**
	 * 获取uRouter状态统计
	 */
	public void onGetRouterStatistic(String routerMac) {
		LogUtil.trace(TAG, "<func: onGetRouterStatistic> enter, routerMac: " + routerMac);
		if(msgBase != null) {
			msgBase.onGetURouterStatistic(routerMac);
		} else {
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	/**
	 * 获取设备状态接口 Detail
	 * @param routerMac
	 * @param terminalMac
	 */
	public void onGetTerminalDetail(String routerMac, String terminalMac) {
		LogUtil.trace(TAG, "<func: onGetTerminalDetail> enter, routerMac: " + routerMac + "terminalMac: " + terminalMac);
		if (msgBase != null) {
			msgBase.onGetTerminalDetail(routerMac, terminalMac);
		} else {
			LogUtil.warn(TAG, "msgBase is null");
		}
	} 
	/**
	 * 获取邻居列表
	 * @param routerMac
	 */
	public void onGetNeighborList(String routerMac) {
		LogUtil.trace(TAG, "<func: onGetNeighborList> enter, mac: " + routerMac);
		if (msgBase != null) {
			msgBase.onGetNeighborList(routerMac);
		} else {
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	/**
	 * Sends one detail request for each neighbor the data store currently holds; nothing is sent
	 * when that list is null or empty.
	 */
	public void onGetNeighborDetail(String routerMac) {
		LogUtil.trace(TAG, "<func: onGetNeighborDetail> enter, mac: " + routerMac);
		if (msgBase != null) {
			List<ExploreNeighbor> neighbors = getDataStore().getExploreNeighborList();
			if (neighbors != null) {
				for(ExploreNeighbor neighbor : neighbors) {
					msgBase.onGetNeighborDetail(routerMac, neighbor.getMac());
				}
			}
		} else {
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	/**
	 * 设置邻居的昵称
	 * @param terminalMac
	 * @param nick
	 */
	public void onSetNeighborNick(String terminalMac, String nick) {
		LogUtil.trace(TAG, "<func: onSetNeighborNick> enter, terminalMac: " + terminalMac + "nick: " + nick);
		if (msgBase != null) {
			msgBase.onSetNeighborNick(terminalMac, nick);
		} else {
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	/**
	 * 设置邻居的关注状态
	 * @param terminalMac
	 * @param focus
	 */
	public void onSetNeighborFocus(String terminalMac, boolean focus) {
		// The text form is used only in the log line; msgBase receives the original boolean.
		String strFocus = "";
		if(focus) {
			strFocus = "true";
		} else {
			strFocus = "false";
		}
		LogUtil.trace(TAG, "<func: onSetNeighborFocus> enter, terminalMac: " + terminalMac + "focus :" + strFocus);
		if (msgBase != null) {
			msgBase.onSetNeighborFocus(terminalMac, focus);
		} else {
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	/**
	 * 获取邻居最近出现时长
	 * @param routerMac
	 */
	public void onGetRecentAppearList(String routerMac) {
		LogUtil.trace(TAG, "<func: onGetRecentAppearList> enter,");
		if(msgBase != null) {
			msgBase.onGetRecentAppearList(routerMac);
		} else {
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	/**
	 * 获取邻居小区平均值
	 * @param routerMac
	 */
	public void onGetCommunity(String routerMac) {
		LogUtil.trace(TAG, "<func: onGetCommunity> enter,");
		if(msgBase != null) {
			msgBase.onGetCommunity(routerMac);
		} else {
			LogUtil.warn(TAG, "msgBase is null");
		}
		
	}
	/**
	 * 在线测速接口
	 * @param routerMac
	 */
	public void onStartSpeedTest(String routerMac) {
		LogUtil.trace(TAG, "<func: onGetCommunity> enter,");
		if(msgBase != null) {
			msgBase.onStartSpeedTest(routerMac);
		} else {
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	/**
	 * 获取在线测速结果
	 * @param routerMac
	 */
	public void onGetSpeedTestResult(String routerMac) {
		LogUtil.trace(TAG, "<func: onGetSpeedTestResult> enter,");
		if(msgBase != null) {
			msgBase.onGetSpeedTestResult(routerMac);
		} else {
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	/**
	 * 检查固件升级
	 * @param routerMac
	 */
	public void onCheckUpgrade(String routerMac) {
		// Adds the value from PushRegisterInfo.getPV() to the router MAC in the upgrade check.
		LogUtil.trace(TAG, "<func: onCheckUpgrade> enter,");
		if(msgBase != null) {
			PushRegisterInfo pi = new PushRegisterInfo();
			msgBase.onCheckUpgrade(routerMac, pi.getPV());
		} else {
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
	/**
	 * 强制升级固件
	 * @param routerMac
	 */
	public void onForceUpgrade(String routerMac) {
		LogUtil.trace(TAG, "<func: onForceUpgrade> enter,");
		if(msgBase != null) {
			msgBase.onForceUpgrade(routerMac);
		} else {
			LogUtil.warn(TAG, "msgBase is null");
		}
	}
}
