/*
 * Connect turns Wi-Fi on through openWifi, removes every saved configuration whose SSID equals the
 * quoted name, asks getType for the security from the latest scan, builds a matching
 * WifiConfiguration in createConfig, then adds and enables it. The quoted SSID is built once in
 * Connect and used both by the removal loop and by the new configuration. getType compares the
 * bare name instead, because scan results carry it unquoted. Every failure before enableNetwork
 * returns false. After that the result is only what enableNetwork reported, since the result of
 * reconnect is not checked.
 */
package com.telritra.urouter.utils;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.mivivik.util.LogUtil;

import java.util.List;

/**
 * Joins the phone to a Wi-Fi network by SSID and password: builds an open, WEP or WPA
 * configuration, adds it (replacing an older one for the same SSID) and enables it.
 * Blocking (it may wait for Wi-Fi to come on), so callers run it on their own thread.
 * From API 29 the platform ignores these calls for ordinary apps.
 */
@SuppressWarnings("deprecation")
public class WifiConnect {

	private static final String TAG = "WifiConnect";
	/**
	 * Security kinds passed from getType to createConfig; any other value falls to createConfig's
	 * open branch.
	 */
	private static final int TYPE_NONE = 0, TYPE_WEP = 1, TYPE_WPA = 2;
	private final WifiManager mWifiManager;

	public WifiConnect(WifiManager wifiManager) {
		mWifiManager = wifiManager;
	}

	/**
	 * Returns false on a null manager or SSID, when Wi-Fi is not on within about 10 s, or when
	 * addNetwork yields -1; disableOthers is passed straight to enableNetwork.
	 */
	public boolean Connect(String ssid, String pwd, boolean disableOthers) {
		LogUtil.trace(TAG, "<func: Connect> enter, ssid:" + ssid);
		if (mWifiManager == null || ssid == null) {
			return false;
		}
		if (!openWifi()) {
			LogUtil.warn(TAG, "<func: Connect> wifi could not be enabled");
			return false;
		}
		// Saved configurations hold the SSID in double quotes, so MyNet is compared as "MyNet";
		// every match is removed, so duplicates for the same SSID do not survive.
		String quoted = "\"" + ssid + "\"";
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration c : configs) {
				if (quoted.equals(c.SSID)) {
					mWifiManager.removeNetwork(c.networkId);
				}
			}
		}
		// getType gets the unquoted ssid because ScanResult.SSID has no quotes; createConfig gets
		// the quoted one.
		int netId = mWifiManager.addNetwork(createConfig(quoted, pwd, getType(ssid, pwd)));
		if (netId == -1) {
			LogUtil.warn(TAG, "<func: Connect> addNetwork failed");
			return false;
		}
		boolean ret = mWifiManager.enableNetwork(netId, disableOthers);
		mWifiManager.reconnect();
		LogUtil.trace(TAG, "<func: Connect> enableNetwork " + netId + " result:" + ret);
		return ret;
	}

	/** Waits up to 10 s for Wi-Fi to be on. */
	private boolean openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		// At most 100 polls of 100 ms, about 10 s; the loop ends as soon as the state reads
		// enabled.
		for (int i = 0; i < 100 && mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure without checking the state again.
				return false;
			}
		}
		return mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}

	/** The scan result tells the security; without one an empty password means open, else WPA. */
	private int getType(String ssid, String pwd) {
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results != null) {
			for (ScanResult r : results) {
				// Only the first scan result with this SSID counts; WEP is checked before PSK or
				// WPA, and a match with neither is open whatever pwd holds.
				if (ssid.equals(r.SSID) && r.capabilities != null) {
					if (r.capabilities.contains("WEP")) return TYPE_WEP;
					if (r.capabilities.contains("PSK") || r.capabilities.contains("WPA")) return TYPE_WPA;
					return TYPE_NONE;
				}
			}
		}
		// Without a matching scan result, null or "" gives open and any other password gives WPA,
		// so a WEP network missing from the scan is tried as WPA.
		return (pwd == null || pwd.length() == 0) ? TYPE_NONE : TYPE_WPA;
	}

	private WifiConfiguration createConfig(String quotedSsid, String pwd, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quotedSsid;
		switch (type) {
		case TYPE_WEP:
			// Hex keys of 10, 26 or 58 digits go in bare; anything else is an ASCII key.
			config.wepKeys[0] = pwd.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}") ? pwd : "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			// Both open and shared-key authentication are allowed, so the join works with either
			// kind of WEP access point.
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		case TYPE_WPA:
			// The passphrase is always quoted, which the platform reads as ASCII text rather than
			// a raw hex key.
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		default:
			// Open network: no key management and no key.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		}
		return config;
	}
}
