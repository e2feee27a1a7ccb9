/*
 * Shared WiFi flags and current access point details, written directly by WiFiEngine.
 */
package com.mivivik.module.wifi;

public class WifiStatus {

	public boolean isWifiEnable = false;
	public boolean isWifiConnected = false;
	public boolean isLogin = false;

	public ApConnectionInfo apConInfo;

}
