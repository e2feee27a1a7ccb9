/*
 * Mutable record of one device found on the local network, with a readable summary built in
 * toString.
 */
package com.mivivik.entity;

import com.mivivik.R;
import com.mivivik.util.StringUtil;

public class LANDevInfo {
	public String ipAddr;
	public String macAddr;
	public String hostname;
	public CompanyInfo companyIfno;
	public int isWirelessDevice;
	public String foundWay;
	public String comment;

	@Override
	public String toString() {
		// The IP is added only when it is non-empty, while each other field is added whenever it
		// is non-null. Without an IP the text starts with " Mac:".
		String info = "";
		if (ipAddr != null && !ipAddr.equals("")) {
			info += "IP:" + ipAddr;
		}

		if (macAddr != null)
			info += " Mac:" + macAddr;
		if (hostname != null)
			info += StringUtil.getResourcesString(R.string.hostname_with_colon)
					+ hostname;
		if (foundWay != null)
			info += StringUtil
					.getResourcesString(R.string.found_way_with_colon)
					+ foundWay;

		return info;
	}
}
