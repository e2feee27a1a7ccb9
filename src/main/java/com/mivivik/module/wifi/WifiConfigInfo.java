/*
 * Serializable holder for login and connection credentials and an IP, keyed by the BSSID passed to
 * the constructor.
 */
package com.mivivik.module.wifi;

import java.io.Serializable;

public class WifiConfigInfo implements Serializable {
	private static final long serialVersionUID = -3441099005870199029L;
	
	public String userName;
	public String loginPassword;
	public String connectPassword;

	public String bssidKey;
	public String ip;

	public WifiConfigInfo(String bssid) {
		bssidKey = bssid;
	}

}
