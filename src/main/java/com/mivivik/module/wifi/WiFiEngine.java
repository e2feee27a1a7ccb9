/*
 * Keeps an app-wide picture of WiFi: a lazily created singleton owns the WifiManager, one
 * WifiStatus and a BhuScanResultMgr that shares that status object. initWifiInfo fills the status
 * once, from the current connection, during construction. After that, WiFiStateReceiver updates
 * the same object on enable/disable, connect/disconnect, RSSI and scan broadcasts, and posts empty
 * message codes through BaseApplication so other components know to reread it. Each scan list is
 * handed to the result manager on its own thread. Updates arrive only between registerReceiver and
 * unregisterReceiver.
 */
package com.mivivik.module.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.mivivik.base.BaseApplication;
import com.mivivik.entity.CompanyInfo;
import com.mivivik.util.InvokeHiddenElements;
import com.mivivik.util.LogUtil;

import java.util.Iterator;
import java.util.List;

public class WiFiEngine {
	private static final String TAG = WiFiEngine.class.getSimpleName();

	// message codes sent through BaseApplication
	public static final int BHU_WIFI_STATE_CHANGED = 286327041;
	public static final int BHU_WIFI_RSSI_CHANGED = 286327042;
	public static final int BHU_SCAN_RESULT_AVAILABLE = 286327043;
	public static final int BHU_SCAN_RESULT_UNAVAILABLE = 286327044;
	public static final int BHU_WIFI_STATE_CONNECTED = 286327045;
	public static final int BHU_WIFI_STATE_DISCONNECTED = 286327046;
	public static final int BHU_WIFI_STATE_CONNECTED_OVERTIME = 286327047;

	public static final int BHU_SCAN_RESULT_DUALBAND_SUPPORTED = 286327048;
	public static final int BHU_SCAN_RESULT_NO_PERMISSION = 286327049;

	public static final int BHU_WIFI_FREQ_UPDATED = 286327050;

	private WiFiStateReceiver mWiFIStateReceiver = null;
	private WifiManager mWifiManager = null;

	/**
	 * Set by the first getInstance call; later callers get this engine whatever context they pass.
	 */
	private static WiFiEngine mInstance;

	private String mWiFiMacAddr;
	/**
	 * Created once in initWifiInfo and never replaced, so the reference given to mResultMgr stays
	 * valid and both sides see the same flags and apConInfo.
	 */
	private WifiStatus mStatus;
	private BhuScanResultMgr mResultMgr;

	private Context mContext;

	public String getWiFiMacAddr() {
		return mWiFiMacAddr;
	}

	public BhuScanResultMgr getResultMgr() {
		return mResultMgr;
	}

	public WifiStatus getStatus() {
		return mStatus;
	}

	public WifiManager getWifiManager() {
		return mWifiManager;
	}

	public WiFiEngine(Context aContext) {
		// The application context is kept so the long-lived singleton and its registered receiver
		// hold no shorter-lived context.
		mContext = aContext.getApplicationContext();
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		// This must run before the result manager is built, because it creates mStatus; with the
		// order reversed the manager would receive null.
		initWifiInfo();
		mResultMgr = new BhuScanResultMgr(mWifiManager, mStatus);
	}

	public static WiFiEngine getInstance(Context aContext) {
		if (mInstance == null) {
			mInstance = new WiFiEngine(aContext);
		}
		return mInstance;
	}

	public void registerReceiver() {
		// The null check makes repeated calls register only once; the filter lists exactly the
		// four actions that onReceive handles.
		if (mWiFIStateReceiver == null) {
			mWiFIStateReceiver = new WiFiStateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			mContext.registerReceiver(mWiFIStateReceiver, filter);
		}

	}

	public void unregisterReceiver() {
		if (mWiFIStateReceiver != null) {
			// Resetting the field lets registerReceiver work again and keeps a second call from
			// unregistering a receiver twice, which Android rejects with an exception.
			mContext.unregisterReceiver(mWiFIStateReceiver);
			mWiFIStateReceiver = null;
		}

	}

	class ScanResultThread extends Thread {
		List<ScanResult> srList;

		public ScanResultThread(List<ScanResult> srList) {
			this.srList = srList;
		}

		@Override
		public void run() {
			// Runs scan-result processing away from the broadcast callback.
			mResultMgr.handleScanResult(srList);
		}

	}

	/**
	 * Returns -1 if the status already exists and 0 otherwise, including when WiFi is off or not
	 * connected. apConInfo is filled only when there is an SSID and a non-zero BSSID, and
	 * isWifiConnected becomes true only on that path.
	 */
	public int initWifiInfo() {
		LogUtil.trace(TAG, "<func: initWifiInfo> enter.");
		int ret = 0;
		if (mStatus != null) {
			LogUtil.trace(TAG,
					"<func: initWifiInfo> wifiStatus is already inited, just return.");
			ret = -1;
			return ret;
		}

		mStatus = new WifiStatus();

		if (!mWifiManager.isWifiEnabled()) {
			mStatus.isWifiEnable = false;
			return ret;
		} else {
			mStatus.isWifiEnable = true;
		}

		WifiInfo wInfo = mWifiManager.getConnectionInfo();

		if (wInfo != null) {
			mWiFiMacAddr = wInfo.getMacAddress();
		}
		if (wInfo == null || wInfo.getSSID() == null
				|| wInfo.getBSSID() == null
				|| wInfo.getBSSID().equalsIgnoreCase("00:00:00:00:00:00")) {
			return ret;
		}
		// the following will executed when wifi connected
		synchronized (mStatus) {

			if (mStatus.apConInfo == null) {
				mStatus.apConInfo = new ApConnectionInfo();
				ApConnectionInfo info = mStatus.apConInfo;

				// set SSID, BSSID, Company, Logo id,
				info.strEssId = wInfo.getSSID().replaceAll("\"", "");
				// The BSSID is uppercased before the vendor lookup; the receiver does the same, so
				// both paths query in one format.
				info.strBssId = wInfo.getBSSID().toUpperCase();
				MacDBUtil.getInstance().initDb(false);
				CompanyInfo cInfoTemp = MacDBUtil.getInstance()
						.getCompanyViaMac(info.strBssId);
				info.strCompany = cInfoTemp.companyName;
				info.nLogoId = cInfoTemp.companyImgId;
				info.strAbbr = cInfoTemp.companyAbbr;

				// Signal Level
				info.nSignalLevel = wInfo.getRssi();

				// linkspeed
				info.nSpeed = wInfo.getLinkSpeed();

				// ip, mask, gw, dns1, dns2
				DhcpInfo dInfo = mWifiManager.getDhcpInfo();

				// No saved configuration is read here, so auth mode starts at 0 and DHCP is
				// assumed; a later connect broadcast replaces both when the network has a saved
				// configuration.
				info.nAuthMode = 0;
				info.isDhcp = true;
				// Each DhcpInfo field is a packed int address, turned into dotted text by
				// intToInetAddress.
				info.strOwnIp = BusinessUtil.intToInetAddress(dInfo.ipAddress)
						.getHostAddress();
				info.strNetMask = BusinessUtil.intToInetAddress(dInfo.netmask)
						.getHostAddress();
				info.strGateWayIp = BusinessUtil.intToInetAddress(dInfo.gateway)
						.getHostAddress();
				info.str1stDnsIp = BusinessUtil
						.intToInetAddress(dInfo.dns1).getHostAddress();
				info.str2ndDnsIp = BusinessUtil
						.intToInetAddress(dInfo.dns2).getHostAddress();
			}
		}

		mStatus.isWifiConnected = true;
		return ret;
	}

	/**
	 * Scans the saved networks in order; returns null when no entry has the id.
	 */
	private WifiConfiguration getWifiConfigurationById(int id) {
		WifiConfiguration configuration = null;

		List<WifiConfiguration> configList = mWifiManager
				.getConfiguredNetworks();
		for (WifiConfiguration config : configList) {
			if (config.networkId == id) {
				configuration = config;
				break;
			}
		}

		return configuration;
	}

	// open WiFi
	public void openWifi() {
		// Only switches WiFi on when it is off; the resulting state change arrives later as
		// WIFI_STATE_CHANGED_ACTION.
		assert mWifiManager != null;
		boolean wifiState = mWifiManager.isWifiEnabled();
		if (!wifiState) {
			LogUtil.error(TAG, "<func: openWifi> has been called, enable wifi.");
			mWifiManager.setWifiEnabled(true);
		}
	}

	// close WiFi
	public void closeWifi() {
		assert mWifiManager != null;
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	public boolean isWifiConnected() {
		// Reads ConnectivityManager rather than mStatus, so the answer reflects the system's
		// active network even while no receiver is registered.
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null
					&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}

	class WiFiStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context aContext, Intent aIntent) {
			String action = aIntent.getAction();
			assert mWifiManager != null;

			// When WiFi becomes enabled, the receiver starts scanning through loopScan(false). Any
			// other state, including transitional ones, marks WiFi as disabled and disconnected.
			// Login is reset in every case.
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// Wifi Enable status is changed
				int state = aIntent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);
				LogUtil.debug(TAG, "state : \t" + state);
				if (state == WifiManager.WIFI_STATE_ENABLED) {
					mStatus.isWifiEnable = true;
					mResultMgr.loopScan(false);
				} else {
					mStatus.isWifiEnable = false;
					mStatus.isWifiConnected = false;
				}
				mStatus.isLogin = false;
				BaseApplication.getInstance().sendEmptyMessage(
						WiFiEngine.BHU_WIFI_STATE_CHANGED);
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo nInfo = (NetworkInfo) aIntent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (nInfo.isConnected()) {
					LogUtil.trace(TAG, "<File: " + TAG
							+ "  Func: onReceive> NetworkInfo is connected. ");
					WifiInfo wInfo = mWifiManager.getConnectionInfo();
					// An existing apConInfo is reused, so values learned from scans, such as
					// nFreq, survive repeated connect broadcasts.
					if (mStatus.apConInfo == null) {
						mStatus.apConInfo = new ApConnectionInfo();
					}

					if (wInfo != null) {
						mWiFiMacAddr = wInfo.getMacAddress();
					}

					mStatus.isWifiConnected = true;
					mStatus.isLogin = false;

					ApConnectionInfo info = mStatus.apConInfo;
					LogUtil.debug(TAG, "<File: " + TAG
							+ "  Func: onReceive> ApConnectionInfo : " + info
							+ "  WifiInfo : " + wInfo);
					if (info != null && wInfo != null) {
						LogUtil.trace(TAG, "<File: " + TAG
								+ "  Func: onReceive> " + info.strEssId + "  : "
								+ wInfo.getSSID() + " : "
								+ wInfo.getHiddenSSID());
						// set SSID, BSSID, Company, Logo id,
						String ssid = wInfo.getSSID();
						if (ssid == null) {
							info.strEssId = "<none>";
						} else{
							info.strEssId = wInfo.getSSID().replaceAll("\"",
									"");// ssid
						}

						boolean isWifiInfoBssidNull = (wInfo.getBSSID() == null || wInfo
								.getBSSID().equalsIgnoreCase("00:00:00:00:00:00"));
						// When no usable BSSID is reported, it is looked up by SSID in the result
						// manager's list. If nothing matches, strBssId keeps its earlier value.
						if (isWifiInfoBssidNull) {
							LogUtil.error(TAG, "<File: " + TAG
									+ "  Func: onReceive> wInfo.getBSSID() is null. ");
							List<BhuScanResult> list = mResultMgr
									.getBhuScanResult(12);
							if (list != null) {
								for (BhuScanResult bsr : list) {
									if (bsr.SSID.equals(wInfo.getSSID())) {
										info.strBssId = bsr.BSSID;
										LogUtil.trace(TAG, "<File: " + TAG
												+ "  Func: onReceive> find bsr.BSSID : " + bsr.BSSID);
										break;
									}
								}
							}
						} else {
							info.strBssId = wInfo.getBSSID().toUpperCase();
						}

						// Vendor fields are refreshed only when a BSSID is known.
						if (info.strBssId != null) {
							CompanyInfo cInfoTemp = MacDBUtil.getInstance()
									.getCompanyViaMac(info.strBssId);
							info.strCompany = cInfoTemp.companyName;
							info.nLogoId = cInfoTemp.companyImgId;
							info.strAbbr = cInfoTemp.companyAbbr;
						}

						// Signal Level
						info.nSignalLevel = wInfo.getRssi();

						// linkspeed
						info.nSpeed = wInfo.getLinkSpeed();

						// local mac
						info.strMac = wInfo.getMacAddress();

						int networkId = wInfo.getNetworkId();
						// A network id of -1 means there is no saved configuration, so isDhcp and
						// nAuthMode keep their earlier values; otherwise the current auth mode is
						// passed to getAuthType along with the configuration.
						if (networkId != -1) {
							WifiConfiguration config = getWifiConfigurationById(networkId);

							info.isDhcp = InvokeHiddenElements.isDhcp(config);
							int mode = info.nAuthMode;
							info.nAuthMode = InvokeHiddenElements.getAuthType(config, mode);
						}
					}

					// ip, mask, gw, dns1, dns2
					DhcpInfo dInfo = mWifiManager.getDhcpInfo();
					// Unlike initWifiInfo, this also records the DHCP server address.
					if (dInfo != null) {
						info.strOwnIp = BusinessUtil.intToInetAddress(
								dInfo.ipAddress).getHostAddress();
						info.strNetMask = BusinessUtil.intToInetAddress(
								dInfo.netmask).getHostAddress();
						info.strGateWayIp = BusinessUtil.intToInetAddress(
								dInfo.gateway).getHostAddress();
						info.strServerIp = BusinessUtil.intToInetAddress(
								dInfo.serverAddress).getHostAddress();
						info.str1stDnsIp = BusinessUtil.intToInetAddress(
								dInfo.dns1).getHostAddress();
						info.str2ndDnsIp = BusinessUtil.intToInetAddress(
								dInfo.dns2).getHostAddress();
					}
					LogUtil.trace(
							TAG,
							"SSID:"
									+ info.strEssId
									+ " , BSSID:"
									+ info.strBssId
									+ " , signalLevel:"
									+ info.nSignalLevel
									+ " , authMode:"
									+ info.nAuthMode
									+ " , Company:"
									+ info.strCompany
									+ " , Speed:"
									+ info.nSpeed
									+ " , LocalMac:" + info.strMac + " , isDhcp:"
									+ info.isDhcp + " , IP:" + info.strOwnIp
									+ " , NetMask:" + info.strNetMask + " , GateWay:"
									+ info.strGateWayIp + " , DNS1:"
									+ info.str1stDnsIp + " , DNS2:"
									+ info.str2ndDnsIp);

					// CONNECTED is posted before the STATE_CHANGED message that both branches end
					// with.
					BaseApplication.getInstance().sendEmptyMessage(
							WiFiEngine.BHU_WIFI_STATE_CONNECTED);
				} else {
					BaseApplication.getInstance().sendEmptyMessage(
							WiFiEngine.BHU_WIFI_STATE_DISCONNECTED);
					LogUtil.warn(TAG, "<File: " + TAG
							+ "  Func: onReceive> NetworkInfo is disconnected. ");
					mStatus.isWifiConnected = false;
					mStatus.isLogin = false;
					// Dropping apConInfo means the next connection starts with a fresh object, so
					// the frequency is learned again from scans.
					mStatus.apConInfo = null;
				}
				BaseApplication.getInstance().sendEmptyMessage(
						WiFiEngine.BHU_WIFI_STATE_CHANGED);
			} else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				List<ScanResult> listSRTemp = mWifiManager.getScanResults();
				// Only the entry whose BSSID matches the connected AP updates it. Its frequency is
				// taken once, while nFreq is still 0, and announced with FREQ_UPDATED; its signal
				// level is refreshed on every scan.
				if (mStatus.apConInfo != null && listSRTemp != null) {
					for (ScanResult srTemp : listSRTemp) {
						if (srTemp.BSSID
								.equalsIgnoreCase(mStatus.apConInfo.strBssId)) {
							if (mStatus.apConInfo.nFreq == 0) {
								mStatus.apConInfo.nFreq = srTemp.frequency;
								BaseApplication.getInstance().sendEmptyMessage(
										WiFiEngine.BHU_WIFI_FREQ_UPDATED);
							}
							mStatus.apConInfo.nSignalLevel = srTemp.level;
						}
					}
				}
				// Each broadcast starts a new thread that hands the list, possibly null, to the
				// result manager.
				new ScanResultThread(listSRTemp).start();

				// an empty scan list while connected is reported as missing permission
				if (listSRTemp != null && listSRTemp.size() == 0
						&& mStatus.apConInfo != null) {
					BaseApplication.getInstance().sendEmptyMessage(
							WiFiEngine.BHU_SCAN_RESULT_NO_PERMISSION);
				}

			} else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
				// -200 is used when the broadcast carries no RSSI extra.
				int newSignal = aIntent.getIntExtra(WifiManager.EXTRA_NEW_RSSI,
						-200);
				LogUtil.debug(TAG, "<File: " + TAG
						+ "  Func: onReceive> newSignal : " + newSignal);
				// An RSSI change that arrives before any connection info exists is only logged,
				// but the message is still posted.
				if (mStatus.apConInfo != null)
					mStatus.apConInfo.nSignalLevel = newSignal;
				else {
					LogUtil.warn(TAG, "<File: " + TAG
							+ "  Func: onReceive> wStatus.apConInfo is null.");
				}
				BaseApplication.getInstance().sendEmptyMessage(
						WiFiEngine.BHU_WIFI_RSSI_CHANGED);
			} else {
				LogUtil.warn(TAG,
						"<Func: onReceive> no corresponding code to handle this broadcast");
			}
		}

	}

}
