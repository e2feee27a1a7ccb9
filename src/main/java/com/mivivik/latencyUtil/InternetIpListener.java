/*
 * Callback for the public IP, location text and HTTP status from a lookup.
 */
package com.mivivik.latencyUtil;

public interface InternetIpListener {

	public void onFinished(String internetIp, String location, int httpRet);
}
