/*
 * Holds the state of the current Wi-Fi connection, including access point identity, security,
 * signal, link speed and IP settings. It converts that state to and from XML and builds
 * title/value map lists for display. saveInXml writes one element named after the class with one
 * child per field. loadFromXml reads such an element back and stops on its closing tag, so a
 * caller parsing a larger document can go on from there. The no-argument constructor fills
 * placeholder values, and the copy constructor copies the string fields into new String objects.
 */
package com.mivivik.module.wifi;

import com.mivivik.entity.XmlHandle;
import com.mivivik.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 当前连接AP信息
 */
public class ApConnectionInfo implements XmlHandle {

	/**
	 * Name of the root XML element written and matched by saveInXml and loadFromXml.
	 */
	public static final String TAG = ApConnectionInfo.class.getSimpleName();

	public static final String TAG_DBM = "dBm";

	/**
	 * Map keys for each row returned by the display methods.
	 */
	public static final String TAG_TITLE = "Title";
	public static final String TAG_VALUE = "Value";

	final String TAG_ESSID = "ESSID";
	final String TAG_BSSID = "BSSID";
	final String TAG_COMPANY = "Company";
	final String TAG_CAP = "Capability";
	final String TAG_AUTH_MODE = "AuthMode";
	final String TAG_SIGNAL_LEVEL = "SignalLevel";
	final String TAG_IS_DHCP = "IsDhcp";
	/**
	 * From here the tags are also the display titles in the map lists, so renaming one changes
	 * both the XML element name and the text the user sees.
	 */
	final String TAG_IPADDR = "本机IP";
	final String TAG_NET_MASK = "子网掩码";
	final String TAG_GATEWAY = "网关";
	final String TAG_1ST_DNS = "DNS1";
	final String TAG_2ND_DNS = "DNS2";
	final String TAG_LINK_SPEED = "连接速率";
	final String TAG_FREQ = "信道";
	
	public String strEssId;
	public String strBssId;
	public String strMac;
	public int nAuthMode;
	public String strAbbr;
	public String strCompany;
	public String strCap;
	public int nSignalLevel;
	public int nSpeed;
	public int nFreq;
	public int nLogoId;
	public boolean isDhcp;
	public String strOwnIp;
	public String strNetMask;
	public String strGateWayIp;
	public String strServerIp;
	public String str1stDnsIp;
	public String str2ndDnsIp;

	public ApConnectionInfo() {
		strEssId = "BTFIMobile";
		strBssId = "00:00:00:00:00:00";
		strMac = "00:00:00:00:00:00";
		strCompany = "UNKNOWN";
		strCap = "UNKNOWN";
		// Link speed in Mbps; the display methods show -1 as UNKNOWN.
		nSpeed = 1;
		nAuthMode = 0;
		// Signal level in dBm, for example -75 is shown as "-75 dBm".
		nSignalLevel = -75;
		nFreq = 0;
		isDhcp = true;
		strOwnIp = "192.168.1.100";
		strNetMask = "255.255.255.0";
		strGateWayIp = "192.168.1.1";
		strServerIp = "192.168.1.1";
		str1stDnsIp = "192.168.1.1";
		str2ndDnsIp = "0.0.0.0";
	}

	public ApConnectionInfo(ApConnectionInfo wciSrc) {

		// On a null source the constructor returns early and every field keeps its Java default
		// (null strings, zero ints, false isDhcp), not the placeholders set by the no-argument
		// constructor.
		if (wciSrc == null) {
			LogUtil.error(TAG, "<func: ApConnectionInfo> failed to assert info, it is null.");
			return;
		}
		// Each source string field must be non-null, because new String(null) throws
		// NullPointerException.
		strEssId = new String(wciSrc.strEssId);
		strBssId = new String(wciSrc.strBssId);
		strMac = new String(wciSrc.strMac);
		strCompany = new String(wciSrc.strCompany);
		strCap = new String(wciSrc.strCap);
		strOwnIp = new String(wciSrc.strOwnIp);
		strNetMask = new String(wciSrc.strNetMask);
		strGateWayIp = new String(wciSrc.strGateWayIp);
		strServerIp = new String(wciSrc.strServerIp);
		str1stDnsIp = new String(wciSrc.str1stDnsIp);
		str2ndDnsIp = new String(wciSrc.str2ndDnsIp);

		nAuthMode = wciSrc.nAuthMode;
		nSignalLevel = wciSrc.nSignalLevel;
		nSpeed = wciSrc.nSpeed;
		isDhcp = wciSrc.isDhcp;
		nFreq = wciSrc.nFreq;
	}

	@Override
	public void saveInXml(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {

		// Children are written in a fixed order, but loadFromXml matches them by name, so the
		// order of children does not matter when reading.
		serializer.startTag(null, TAG);

		serializer.startTag(null, TAG_ESSID);
		serializer.text(strEssId);
		serializer.endTag(null, TAG_ESSID);

		serializer.startTag(null, TAG_BSSID);
		serializer.text(strBssId);
		serializer.endTag(null, TAG_BSSID);
		
		serializer.startTag(null, TAG_COMPANY);
		serializer.text(strCompany);
		serializer.endTag(null, TAG_COMPANY);

		serializer.startTag(null, TAG_CAP);
		serializer.text(strCap);
		serializer.endTag(null, TAG_CAP);

		serializer.startTag(null, TAG_AUTH_MODE);
		// Integers are written as decimal text and read back with Integer.parseInt, so text that
		// is not a number makes loading throw NumberFormatException.
		serializer.text(nAuthMode + "");
		serializer.endTag(null, TAG_AUTH_MODE);

		serializer.startTag(null, TAG_SIGNAL_LEVEL);
		serializer.text(nSignalLevel + "");
		serializer.endTag(null, TAG_SIGNAL_LEVEL);

		serializer.startTag(null, TAG_LINK_SPEED);
		serializer.text(nSpeed + "");
		serializer.endTag(null, TAG_LINK_SPEED);
		
		serializer.startTag(null, TAG_IS_DHCP);
		// The boolean is stored as "1" or "0"; loadFromXml treats any value above zero as true.
		if (isDhcp) {
			serializer.text("1");
		} else {
			serializer.text("0");
		}
		serializer.endTag(null, TAG_IS_DHCP);

		serializer.startTag(null, TAG_IPADDR);
		serializer.text(strOwnIp);
		serializer.endTag(null, TAG_IPADDR);

		serializer.startTag(null, TAG_NET_MASK);
		serializer.text(strNetMask);
		serializer.endTag(null, TAG_NET_MASK);

		serializer.startTag(null, TAG_GATEWAY);
		serializer.text(strGateWayIp);
		serializer.endTag(null, TAG_GATEWAY);

		serializer.startTag(null, TAG_1ST_DNS);
		serializer.text(str1stDnsIp);
		serializer.endTag(null, TAG_1ST_DNS);

		serializer.startTag(null, TAG_2ND_DNS);
		serializer.text(str2ndDnsIp);
		serializer.endTag(null, TAG_2ND_DNS);

		serializer.endTag(null, TAG);

	}

	@Override
	public void loadFromXml(XmlPullParser pullParser) throws XmlPullParserException, NumberFormatException, IOException {

		boolean isDone = false;
		// Parsing starts from the parser's current event, so the caller may position it on the
		// root start tag or anywhere before it.
		int eventType = pullParser.getEventType();

		// If the document ends before the root's end tag, the loop stops and the fields read so
		// far keep their new values.
		while (eventType != XmlPullParser.END_DOCUMENT && !isDone) {
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT :
					break;
				case XmlPullParser.START_TAG :
					// The root's own start tag carries no text and is skipped.
					if (TAG.equals(pullParser.getName()))
						;
					else if (TAG_ESSID.equalsIgnoreCase(pullParser.getName())) {
						// nextText leaves the parser on the child's end tag, so the next() at the
						// bottom of the loop moves past it.
						strEssId = pullParser.nextText();
					} else if (TAG_BSSID.equalsIgnoreCase(pullParser.getName())) {
						// The BSSID is uppercased on load, so "aa:bb:cc:dd:ee:ff" becomes
						// "AA:BB:CC:DD:EE:FF".
						strBssId = pullParser.nextText().toUpperCase();
					} else if (TAG_COMPANY.equalsIgnoreCase(pullParser.getName())) {
						strCompany = pullParser.nextText();
					} else if (TAG_CAP.equalsIgnoreCase(pullParser.getName())) {
						strCap = pullParser.nextText();
					} else if (TAG_AUTH_MODE.equals(pullParser.getName())) {
						nAuthMode = Integer.parseInt(pullParser.nextText());
					} else if (TAG_SIGNAL_LEVEL.equals(pullParser.getName())) {
						nSignalLevel = Integer.parseInt(pullParser.nextText());
					} else if (TAG_LINK_SPEED.equals(pullParser.getName())) {
						nSpeed = Integer.parseInt(pullParser.nextText());
					} else if (TAG_IS_DHCP.equals(pullParser.getName())) {
						isDhcp = Integer.parseInt(pullParser.nextText()) > 0;
					} else if (TAG_IPADDR.equals(pullParser.getName())) {
						strOwnIp = pullParser.nextText();
					} else if (TAG_NET_MASK.equals(pullParser.getName())) {
						strNetMask = pullParser.nextText();
					} else if (TAG_GATEWAY.equals(pullParser.getName())) {
						strGateWayIp = pullParser.nextText();
					} else if (TAG_1ST_DNS.equals(pullParser.getName())) {
						str1stDnsIp = pullParser.nextText();
					} else if (TAG_2ND_DNS.equals(pullParser.getName())) {
						str2ndDnsIp = pullParser.nextText();
					} else {
						// An unknown child is only logged. If it has nested elements, the loop
						// walks through them as ordinary events.
						LogUtil.warn(TAG, "<func: loadFromXml> unknow tag:" + pullParser.getName());
					}
					break;
				case XmlPullParser.END_TAG :
					// Only the root's end tag stops the loop; end tags of children are mostly
					// already consumed by nextText.
					if (TAG.equals(pullParser.getName())) {
						// 停在本节点的结束标签上，不再前进
						isDone = true;
						continue;
					}
					break;
			}
			eventType = pullParser.next();
		}
	}

	/**
	 * 获取去掉首尾引号的ESSID
	 * @return
	 */
	public String getNOQuotESSID() {

		String strEssId_TEMP = strEssId;
		// Strips one pair of surrounding quotes, so "\"Home\"" gives "Home"; a null or unquoted
		// ESSID is returned unchanged.
		if (strEssId_TEMP != null
				&&strEssId_TEMP.startsWith("\"") && strEssId_TEMP.endsWith("\""))
			strEssId_TEMP = strEssId_TEMP.substring(1, strEssId_TEMP.length() - 1);

			return strEssId_TEMP;
	}



	/**
	 * A single-row list holding only the device IP.
	 */
	public List<Map<String, String>> getMapListForDisplayOnlyIP() {
		Map<String, String> mapTemp;
		List<Map<String, String>> listMapTemp = new ArrayList<Map<String, String>>();

		mapTemp = new HashMap<String, String>();
		mapTemp.put(TAG_TITLE, TAG_IPADDR + ":");
		mapTemp.put(TAG_VALUE, strOwnIp);
		listMapTemp.add(mapTemp);

		return listMapTemp;
	}

	/**
	 * Rows come out in a fixed order, each titled by its tag constant followed by a colon.
	 */
	public List<Map<String, String>> getMapListForDisplay() {
		Map<String, String> mapTemp;
		List<Map<String, String>> listMapTemp = new ArrayList<Map<String, String>>();

		mapTemp = new HashMap<String, String>();
		mapTemp.put(TAG_TITLE, TAG_ESSID + ":");
		mapTemp.put(TAG_VALUE, strEssId);
		listMapTemp.add(mapTemp);

		mapTemp = new HashMap<String, String>();
		mapTemp.put(TAG_TITLE, TAG_BSSID + ":");
		mapTemp.put(TAG_VALUE, strBssId);
		listMapTemp.add(mapTemp);
		
		mapTemp = new HashMap<String, String>();
		mapTemp.put(TAG_TITLE, TAG_COMPANY + ":");
		mapTemp.put(TAG_VALUE, strCompany);
		listMapTemp.add(mapTemp);

		mapTemp = new HashMap<String, String>();
		mapTemp.put(TAG_TITLE, TAG_SIGNAL_LEVEL +":");
		mapTemp.put(TAG_VALUE, nSignalLevel + " " + TAG_DBM);
		listMapTemp.add(mapTemp);
		
		mapTemp = new HashMap<String, String>();
		mapTemp.put(TAG_TITLE, TAG_LINK_SPEED + ":");
		// A speed of -1 gives "UNKNOWN"; otherwise 54 gives "54 Mbps".
		if (nSpeed == -1)
			mapTemp.put(TAG_VALUE, "UNKNOWN");
		else
			mapTemp.put(TAG_VALUE, nSpeed + " Mbps");
		listMapTemp.add(mapTemp);

		mapTemp = new HashMap<String, String>();
		mapTemp.put(TAG_TITLE, TAG_IPADDR+ ":");
		mapTemp.put(TAG_VALUE, strOwnIp);
		listMapTemp.add(mapTemp);

		mapTemp = new HashMap<String, String>();
		mapTemp.put(TAG_TITLE, TAG_NET_MASK + ":");
		mapTemp.put(TAG_VALUE, strNetMask);
		listMapTemp.add(mapTemp);

		mapTemp = new HashMap<String, String>();
		mapTemp.put(TAG_TITLE, TAG_GATEWAY + ":");
		mapTemp.put(TAG_VALUE, strGateWayIp);
		listMapTemp.add(mapTemp);

		mapTemp = new HashMap<String, String>();
		mapTemp.put(TAG_TITLE, TAG_1ST_DNS + ":");
		mapTemp.put(TAG_VALUE, str1stDnsIp);
		listMapTemp.add(mapTemp);

		mapTemp = new HashMap<String, String>();
		mapTemp.put(TAG_TITLE, TAG_2ND_DNS + ":");
		mapTemp.put(TAG_VALUE, str2ndDnsIp);
		listMapTemp.add(mapTemp);

		// The channel row is added only for a positive frequency, and its text comes from
		// MacDBUtil.
		if (nFreq > 0) {
			mapTemp = new HashMap<String, String>();
			mapTemp.put(TAG_TITLE,TAG_FREQ+ ":");
			mapTemp.put(TAG_VALUE, MacDBUtil.getInstance().getChanByFrequecy(nFreq));
			listMapTemp.add(mapTemp);
		}

		return listMapTemp;
	}

}
