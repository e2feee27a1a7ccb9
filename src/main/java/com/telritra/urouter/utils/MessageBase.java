/*
 * Abstract contract for the app's router operations, covering device control, Wi-Fi and WAN
 * settings, upgrades, blacklists, stations, rate limits, neighbours, plugins, push registration
 * and speed tests. No method has a body here, so a concrete subclass must supply every one. Nearly
 * all of them return void, so their outcomes reach callers by other means; only getStationList and
 * getPower return values.
 */
package com.telritra.urouter.utils;

import com.telritra.urouter.entity.PluginUpdTerminalOnline;
import com.telritra.urouter.entity.PushRegisterInfo;
import com.telritra.urouter.entity.StationInfo;

import java.util.List;

public abstract class MessageBase {
	
	/**
	 * Fetched once as each instance is constructed, so subclasses can use it without calling
	 * getInstance themselves.
	 */
	protected MessageHandle msgHandle = MessageHandle.getInstance();
	
	public abstract void onRestart();
	public abstract void onReset();
	public abstract void onGetLoginPwd();
	public abstract void onChangeWebLoginPwd(String oldPasswd,String newPasswd);
	public abstract void onRefreshConfig();

	public abstract void onGetWiFiInfo();
	public abstract void onSetWiFiInfo(String ssid, String password);
	public abstract void onGetWanInfo();
	public abstract void onCheckUpgrade(String image,String version);
	public abstract void onForceUpgrade(String image);
	/**
	 * Power, WAN rate, blacklist and station list each have a start and a stop method, and a
	 * subclass implements both halves of every pair.
	 */
	public abstract void onStartGetPower();
	public abstract void onStopGetPower();
	public abstract void onStartGetWanRate();
	public abstract void onStopGetWanRate();
	public abstract void onGetRouterStatus(String mac, boolean fake);
	public abstract void onStartGetBlackList();
	public abstract void onStopGetBlackList();
	/**
	 * The list and single-MAC overloads for adding and removing blacklist entries are separate
	 * abstract methods, so both must be implemented.
	 */
	public abstract void onAddToBlackList(List<String> macs);
	public abstract void onAddToBlackList(String mac);
	public abstract void onRemoveBlack(List<String> macs);
	public abstract void onRemoveBlack(String mac);
	public abstract void onRemoveAllBlack();
	public abstract void onStartGetStationList();
	public abstract void onStopGetStationList();
	public abstract void onGetTerminalDetail(String id, String type);
	public abstract void onGetRecentAppearList(String group);
	public abstract void onSetWiFiPower(int power);
	public abstract void onCloseWifiTime();
	public abstract void onOpenWifiTime(String time);
	public abstract void onSetDeviceComment(String id, String comment);
	public abstract void onGetSpeedTestResult(String group);
	public abstract void onPushRegister(PushRegisterInfo pri);
	public abstract void onPushUnRegister(String user, String pwd, String cid);
	public abstract void onGetCommunity(String id);
	public abstract void onGetPluginData();
	public abstract void onGetRateLimitList();
	public abstract void setRateLimit(String group, int up ,int down);
	public abstract void removeRateLimit(String group);
	public abstract void onGetURouterStatistic(String mac);
	public abstract void onSetURouterComment(String id, String comment);
	public abstract void onGetNeighborList(String mac);
	public abstract void onGetNeighborDetail(String mac, String neighbor_mac);
	public abstract void onSetNeighborNick(String mac,String nickname);
	public abstract void onSetNeighborFocus(String mac,boolean focus); 
	public abstract void onSetPluginTerminalOnline(PluginUpdTerminalOnline status);
	public abstract void onSetPluginTerminalExplore(boolean status);
	public abstract void onStartSpeedTest(String mac);
	/**
	 * The wildcard lets a subclass return a list of any StationInfo subtype; callers can read
	 * elements as StationInfo but cannot add to the list, except null.
	 */
	public abstract List<? extends StationInfo> getStationList();
	public abstract int getPower();
}
