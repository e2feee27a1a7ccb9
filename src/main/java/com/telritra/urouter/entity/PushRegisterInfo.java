/*
 * Collects device details for a push registration, filling most of them lazily on first read from
 * the Android platform and caching them in its fields. The Wi-Fi MAC address is also saved to a
 * BhuCookie store, so a later read can fall back to it when the connection info gives none. Only
 * the dt and pt values are set from outside, through setDT or setPushInfo.
 */
package com.telritra.urouter.entity;

import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.os.Build;

import com.telritra.urouter.UApplication;
import com.mivivik.module.wifi.WiFiEngine;
import com.mivivik.util.BhuCookie;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import java.io.Serializable;

public class PushRegisterInfo implements Serializable {
	private static final long serialVersionUID = 4383515768090637913L;

	private String TAG = "PushRegisterInfo";
	String d = "R";

	String dt = "";

	String dm = "";
	String cv = "";
	String pv = "";
	String ut = "";
	String pt = "D";

	public String getD() {
		return d;
	}

	public void setDT(String origin) {
		this.dt = origin;
	}

	public String getDT() {
		return this.dt;
	}

	/**
	 * A value counts as missing while StringUtil.isNull holds, so an empty result is looked up
	 * again on the next call.
	 */
	public String getDM() {
		if (StringUtil.isNull(dm)) {
			WifiInfo wInfo = WiFiEngine.getInstance(UApplication.getInstance())
					.getWifiManager().getConnectionInfo();
			if (wInfo != null) {
				dm = wInfo.getMacAddress();
				if (!StringUtil.isNull(dm)) {
					BhuCookie cookie = new BhuCookie(UApplication
							.getInstance());
					cookie.putExtra("current_phone_mac", dm);
				}
			}
			// Fall back to the last stored MAC address
			if (StringUtil.isNull(dm)) {
				BhuCookie cookie = new BhuCookie(UApplication.getInstance());
				dm = cookie
						.getStringExtra("current_phone_mac");
			}
		}
		return dm;
	}

	public String getCV() {
		if (StringUtil.isNull(cv))
			cv = android.os.Build.VERSION.RELEASE;
		return cv;
	}

	public String getPV() {
		if (StringUtil.isNull(pv)) {
			PackageManager manager = UApplication.getInstance()
					.getPackageManager();
			try {
				pv = manager.getPackageInfo(
						UApplication.getInstance().getPackageName(), 0).versionName;
			} catch (Exception e) {
				// On failure pv stays empty and the lookup is retried on the next call.
				e.printStackTrace();
				LogUtil.warn(TAG, e.toString());
			}
		}
		return pv;
	}

	public String getUT() {
		if (StringUtil.isNull(ut))
			ut = android.os.Build.MODEL;
		return ut;
	}

	public String getPT() {
		return this.pt;
	}

	/**
	 * Copies only dt and pt; the lazily filled fields keep their own values.
	 */
	public void setPushInfo(PushRegisterInfo origin) {
		setDT(origin.getDT());
		pt = origin.getPT();
	}
}
