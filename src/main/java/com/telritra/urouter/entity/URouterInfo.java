/*
 * Holds router details built either from a SysInfo object or from a JSON reply, and both
 * constructors finish by passing the new object to the data store's updateURouterList.
 * currentTimeInMills records the phone's clock at construction, beside the router's running time.
 * setURouter copies a subset of fields from another instance, and getWanTypeToShow turns the WAN
 * mode into display text.
 */
package com.telritra.urouter.entity;

import android.net.DhcpInfo;

import com.telritra.urouter.UApplication;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.RemoteMsgHelper;
import com.telritra.urouter.utils.StringUtil;
import com.mivivik.module.wifi.BusinessUtil;
import com.mivivik.module.wifi.WiFiEngine;

import java.io.Serializable;

import org.json.JSONObject;

public class URouterInfo implements Serializable {
	/**
	 * 这个类属于长时间保存到库里的啊，如果要修改成员变量，要加版本号啊
	 */
	private static final long serialVersionUID = 4383515768090637913L;

	public String mac;
	public String wanType;
	public String ipAddr;
	public String softwareVersion;
	public String fullSoftWareVersion;
	public String hardwareVersion;
	public String spiStatus;
	public long runningTimeInMills;
	public long currentTimeInMills; // 当前时间（手机）
	public String location;
	public String workMode;
	public String authMode; // 加密方式

	private static final String UPTIME = "uptime";
	private static final String VAPAUTH = "vap_auth";
	private static final String MODE = "mode";
	private static final String WAN_IP = "wan_ip";
	private static final String OEM_SWVER = "oem_swver";
	private static final String OEM_HDVER = "oem_hdver";
	private static final String MAC = "mac";

	public String userName;

	private static final String TAG = "URouterInfo";
	public static final String TAG_WHITE = "white";
	public static final String TAG_BLACK = "black";
	public static final int FILTER_BLACKLIST = 0; // 黑名单
	public static final int FILTER_WHITELIST = 1; // 白名单

	/**
	 * Defaults to 4 and is not changed anywhere in this class.
	 */
	public int filterValueLen = 4;

	public URouterInfo(SysInfo sysInfo) {

		this.hardwareVersion = sysInfo.getHardwareVersion();
		this.softwareVersion = StringUtil.getSoftWare(sysInfo
				.getFirmwareVersion());
		this.location = sysInfo.getLocation();
		this.mac = MessageHandle.getInstance().getRouterMac();
		this.workMode = sysInfo.getWorkMode();
		// parserTimeExp expects an hours:minutes:seconds or minutes:seconds string.
		this.runningTimeInMills = parserTimeExp(sysInfo.getRuningTotalTime());
		this.currentTimeInMills = System.currentTimeMillis();

		// 获取网关ip地址
		String ip = "192.168.62.1";
		// The gateway from the phone's current DHCP info replaces the fixed default; if any step
		// of the lookup fails, the default is kept without logging.
		try {
			DhcpInfo dInfo = WiFiEngine
					.getInstance(UApplication.getInstance())
					.getWifiManager().getDhcpInfo();
			ip = BusinessUtil.intToInetAddress(dInfo.gateway).getHostAddress();
		} catch (Exception e) {
		}
		this.ipAddr = ip;
		// Registers this object with the data store while still inside the constructor, after all
		// fields are set.
		MessageHandle.getInstance().getDataStore().updateURouterList(this);
	}

	public URouterInfo(JSONObject allObj) throws Exception {
		JSONObject obj = allObj.getJSONObject(RemoteMsgHelper.RESULT);

		if (obj.has(MAC)) {
			this.mac = obj.getString(MAC);
		}

		if (obj.has(OEM_SWVER)) {
			fullSoftWareVersion = obj.getString(OEM_SWVER);
			softwareVersion = StringUtil.getSoftWare(fullSoftWareVersion);
		}

		if (obj.has(OEM_HDVER)) {
			hardwareVersion = obj.getString(OEM_HDVER);
		}

		if (obj.has(UPTIME)) {
			// Unlike the SysInfo path, uptime is parsed straight from the string as an int and not
			// through parserTimeExp; a non-numeric value throws out of the constructor.
			runningTimeInMills = Integer.parseInt(obj.getString(UPTIME));
		}

		if (obj.has(VAPAUTH)) {
			authMode = obj.getString(VAPAUTH);
		}

		if (obj.has(MODE)) {
			wanType = obj.getString(MODE);
		}

		if (obj.has(WAN_IP)) {
			ipAddr = obj.getString(WAN_IP);
		}

		this.currentTimeInMills = System.currentTimeMillis();
		MessageHandle.getInstance().getDataStore().updateURouterList(this);
	}

	/**
	 * Copies the versions, MAC, work mode, both times and the IP address; location, wanType,
	 * authMode, spiStatus and userName keep their current values.
	 */
	public void setURouter(URouterInfo info) {

		this.fullSoftWareVersion = info.fullSoftWareVersion;
		this.softwareVersion = info.softwareVersion;
		this.hardwareVersion = info.hardwareVersion;
		this.mac = info.mac;
		this.workMode = info.workMode;
		this.runningTimeInMills = info.runningTimeInMills;
		this.currentTimeInMills = info.currentTimeInMills;
		this.ipAddr = info.ipAddr;
	}

	/**
	 * Matching ignores case; a null value and any unrecognised mode both yield the unknown-type
	 * label.
	 */
	public String getWanTypeToShow() {
		String strRet;
		if (StringUtil.isNull(this.wanType)) {
			strRet = "未知类型";
		} else if (this.wanType.equalsIgnoreCase("dhcp")) {
			strRet = "自动获取IP(DHCP)";
		} else if (this.wanType.equalsIgnoreCase("static")) {
			strRet = "固定IP(static)";
		} else if (this.wanType.equalsIgnoreCase("pppoe")) {
			strRet = "PPPoE拨号";
		} else {
			strRet = "未知类型";
		}

		return strRet;
	}

	/**
	 * Reads from the end of the split parts: the last is seconds, the second-to-last minutes, and
	 * hours only when there are exactly three parts. For example "1:02:03" gives 3 + 2*60 + 1*3600
	 * = 3723 seconds, returned as 3723000. A string with no colon throws
	 * ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
	 */
	private long parserTimeExp(String exp) {
		String[] expArray = exp.split(":");
		int iTempSec = 0, iTempMin = 0, iTempHour = 0;
		if (expArray != null) {
			iTempSec = Integer.parseInt(expArray[expArray.length - 1]);
			iTempMin = Integer.parseInt(expArray[expArray.length - 2]);
			if (expArray.length == 3) {
				iTempHour = Integer.parseInt(expArray[expArray.length - 3]);
			}
		}
		// Computed in long, so uptimes of many hours or weeks stay correct.
		return (iTempSec + iTempMin * 60L + iTempHour * 60L * 60) * 1000;
	}

}
