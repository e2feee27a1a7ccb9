/*
 * Turns router configuration XML, read through an XmlPullParser, into lists of attribute maps.
 * Each method walks events from the parser's current position to END_DOCUMENT. The section readers
 * take the run of ITEM elements directly under a section tag as records. The station and rate
 * readers collect every SUB element anywhere in the stream. Each record is a DeviceConfigBase or
 * VapStations built from the element's attribute names and values. Any exception stops the walk
 * and is logged, and whatever was collected so far is returned.
 */
package com.telritra.urouter.utils;

import com.telritra.urouter.entity.DeviceConfigBase;
import com.telritra.urouter.entity.VapStations;
import com.mivivik.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/* 本含有设备配置（无线、网络、设备管理）的XML文件解析 */
public class DeviceConfigXmlParseUtil {
	private static final String TAG = "DeviceConfigXmlParseUtil";
	/**
	 * Section kinds recognised by the map-returning parser; NODE_TYPE_END has no tag name in the
	 * lookup table and marks a tag that is not a section.
	 */
	public enum xmlNodeType {
		RAIDO, 
		VAP, 
		ETHERNET, 
		VLAN, 
		BRIDGE, 
		INTERFACE, 
		NAT, 
		POOL, 
		CONFIG, 
		INFO, 
		BHUTUNNEL, 
		TELNET, 
		SSH, 
		WEB, 
		SNMP, 
		DLOG,
		MODE,
		LAN,
		WAN,
		BUSINESS,
		MANAGEMENT,
		WEBPORTAL_SETTING,
		WEBPORTAL_USERS,
		LOCAL_RESOURCE,
		NODE_TYPE_END
	}

	/**
	 * Lookup from exact, case-sensitive tag name to section kind, so a tag such as "Radio" finds
	 * nothing and is passed over; "setting" and "users" map to the web-portal kinds.
	 */
	private static Map<String, xmlNodeType> nodeNameToNodeType = new HashMap<String, xmlNodeType>();
	static {
		nodeNameToNodeType.put("radio", xmlNodeType.RAIDO);
		nodeNameToNodeType.put("vap", xmlNodeType.VAP);
		nodeNameToNodeType.put("ethernet", xmlNodeType.ETHERNET);
		nodeNameToNodeType.put("vlan", xmlNodeType.VLAN);
		nodeNameToNodeType.put("bridge", xmlNodeType.BRIDGE);
		nodeNameToNodeType.put("interface", xmlNodeType.INTERFACE);
		nodeNameToNodeType.put("nat", xmlNodeType.NAT);
		nodeNameToNodeType.put("pool", xmlNodeType.POOL);
		nodeNameToNodeType.put("config", xmlNodeType.CONFIG);
		nodeNameToNodeType.put("info", xmlNodeType.INFO);
		nodeNameToNodeType.put("bhu_tunnel", xmlNodeType.BHUTUNNEL);
		nodeNameToNodeType.put("telnet", xmlNodeType.TELNET);
		nodeNameToNodeType.put("ssh", xmlNodeType.SSH);
		nodeNameToNodeType.put("web", xmlNodeType.WEB);
		nodeNameToNodeType.put("snmp", xmlNodeType.SNMP);
		nodeNameToNodeType.put("dlog", xmlNodeType.DLOG);
		nodeNameToNodeType.put("mode", xmlNodeType.MODE);
		nodeNameToNodeType.put("lan", xmlNodeType.LAN);
		nodeNameToNodeType.put("wan", xmlNodeType.WAN);
		nodeNameToNodeType.put("business", xmlNodeType.BUSINESS);
		nodeNameToNodeType.put("management", xmlNodeType.MANAGEMENT);
		nodeNameToNodeType.put("setting", xmlNodeType.WEBPORTAL_SETTING);
		nodeNameToNodeType.put("users", xmlNodeType.WEBPORTAL_USERS);
		nodeNameToNodeType.put("local_resource",
				xmlNodeType.LOCAL_RESOURCE);
	}

	/* 通过路由器配置的XML文件， 生成ConfigBase（map）列表 */
	public static List<DeviceConfigBase> parserXMLInfo(XmlPullParser parser,
			String subNodeName) {
		List<DeviceConfigBase> resultList = new ArrayList<DeviceConfigBase>();

		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					// Only the first start tag whose name equals subNodeName is read; the method
					// returns as soon as that section's ITEM run ends, so later sections of the
					// same name are ignored.
					if (parser.getName().equals(subNodeName)) {
						// nextTag skips whitespace to the next start or end tag and throws on any
						// other content, which lands in the catch below with the list gathered so
						// far.
						event = parser.nextTag();
						while (parser.getName().equals("ITEM")) {
							// A self-closing ITEM is reported as a start tag followed by an end
							// tag with the same name, so that end tag is stepped over here rather
							// than ending the loop.
							if (event == XmlPullParser.END_TAG) {
								event = parser.nextTag();
								continue;
							}

							// Example: <ITEM name="wlan0" ssid="home"/> gives the map {name=wlan0,
							// ssid=home}; an ITEM with no attributes gives an empty map.
							Map<String, String> paraMap = new HashMap<String, String>();
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								paraMap.put(parser.getAttributeName(i),
										parser.getAttributeValue(i));
							}
							
							DeviceConfigBase dcb = new DeviceConfigBase(paraMap);
							resultList.add(dcb);
							
							event = parser.nextTag();
						}

						return resultList;
					}
					break;
				}

				event = parser.next();
			}
		} catch (Exception e) {
			LogUtil.error(TAG,
					"<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() + "> " + e.toString());
		}
		
		// Reached when no start tag matched subNodeName or parsing failed; the list is then empty
		// or partial, never null.
		return resultList;
	}

	/* 通过路由器配置的XML文件， 生成ConfigBase（map）列表 */
	public static Map<xmlNodeType, List<DeviceConfigBase>> parserXMLInfo(
			XmlPullParser parser) {
		// Results keyed by section kind; kinds absent from the document have no entry, so get
		// returns null for them.
		Map<xmlNodeType, List<DeviceConfigBase>> resultMap = new HashMap<xmlNodeType, List<DeviceConfigBase>>();
		List<DeviceConfigBase> oneNodeListItem = new ArrayList<DeviceConfigBase>();

		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					xmlNodeType nodeType = xmlNodeType.NODE_TYPE_END;
					// Unknown tag names leave nodeType at NODE_TYPE_END, so the tag is ignored and
					// the walk moves on with parser.next().
					if (nodeNameToNodeType.get(parser.getName()) != null) {
						nodeType = nodeNameToNodeType.get(parser
								.getName());
						// Reusing the stored list merges repeated sections: two <vap> blocks each
						// holding one ITEM leave one VAP list of two records.
						oneNodeListItem = resultMap.get(nodeType);
						if (oneNodeListItem == null) {
							oneNodeListItem = new ArrayList<DeviceConfigBase>();
						}
					}
					if (nodeType != xmlNodeType.NODE_TYPE_END) {
						event = parser.nextTag();
						while (parser.getName().equals("ITEM")) {
							if (event == XmlPullParser.END_TAG) {
								event = parser.nextTag();
								continue;
							}

							Map<String, String> paraMap = new HashMap<String, String>();
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								paraMap.put(parser.getAttributeName(i),
										parser.getAttributeValue(i));
							}
							
							DeviceConfigBase dcb = new DeviceConfigBase(paraMap);
							oneNodeListItem.add(dcb);

							event = parser.nextTag();
						}

						// A known section with no ITEM children still gets an entry, holding an
						// empty list.
						resultMap.put(nodeType, oneNodeListItem);
						// Skips parser.next() because nextTag has already moved to the tag that
						// ended the ITEM run; that tag may start the next section and must go back
						// through the switch to be recognised.
						continue;
					}
					break;
				}

				event = parser.next();
			}
		} catch (Exception e) {
			LogUtil.error(TAG,
					"<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() + "> " + e.toString());
		}

		return resultMap;
	}
	
	public static List<VapStations> parserVapStationInfo(
			XmlPullParser parser) {
		List<VapStations> resultList = new ArrayList<VapStations>();

		try {
			int event = parser.getEventType();
			// Interface name of the most recent ITEM; SUB elements met before any ITEM are tagged
			// with the empty string.
			String vapName = "";
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("ITEM")) {
						// Null when the ITEM has no interface attribute without a namespace, and
						// that null is then paired with the following stations.
						vapName = parser.getAttributeValue("", "interface");
					} else if (parser.getName().equals("SUB")) {
						Map<String, String> paraMap = new HashMap<String, String>();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							paraMap.put(parser.getAttributeName(i),
									parser.getAttributeValue(i));
						}
						
						// Each SUB becomes one record paired with the latest ITEM's interface,
						// e.g. <ITEM interface="wlan0"><SUB mac="a"/><SUB mac="b"/></ITEM> gives
						// two records, both naming wlan0.
						VapStations vapStations = new VapStations(paraMap, vapName);
						resultList.add(vapStations);	
					}
					break;
				}

				event = parser.next();
			}
		} catch (Exception e) {
			LogUtil.error(TAG,
					"<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() + "> " + e.toString());
		}

		return resultList;
	}
	
	public static List<DeviceConfigBase> parserDataRateInfo(
			XmlPullParser parser) {
		List<DeviceConfigBase> resultList = new ArrayList<DeviceConfigBase>();

		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
				    // Every SUB start tag anywhere in the document becomes a record, whatever its
				    // parent element.
				    if (parser.getName().equals("SUB")) {
				        Map<String, String> paraMap = new HashMap<String, String>();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							paraMap.put(parser.getAttributeName(i),
									parser.getAttributeValue(i));
						}
						
						DeviceConfigBase dcb = new DeviceConfigBase(paraMap);
						resultList.add(dcb);	
					}
					break;
				}

				event = parser.next();
			}
		} catch (Exception e) {
			LogUtil.error(TAG,
					"<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() + "> " + e.toString());
		}

		return resultList;
	}
	
	
	// <SUB>associated 00:11:22:33:44:55 10.0.0.23 host-name</SUB>
	public static List<DeviceConfigBase> parserVapStationIPInfo(XmlPullParser parser) {
		List<DeviceConfigBase> resultList = new ArrayList<DeviceConfigBase>();

		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
				    if (parser.getName().equals("SUB")) {
				        Map<String, String> paraMap = new HashMap<String, String>();
				        String result = "";
						// Only the last attribute's value is kept because each pass overwrites
						// result; a SUB without attributes leaves result empty.
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							result = parser.getAttributeValue(i); 
						}
						
						if (com.mivivik.util.StringUtil.isNull(result)) {
						    // The event must advance before continue, since continue bypasses the
						    // parser.next() at the loop's end and the same start tag would
						    // otherwise be reread forever.
						    event = parser.next();
						    continue;
						}
						
						// Splitting on a single space yields empty tokens between doubled spaces,
						// so "a  b" gives three parts and changes the count checked below.
						String[] resultArray =  result.split(" ");
						if (resultArray.length != 5) {
							LogUtil.error(TAG,
									"<Func: parserVapStationIPInfo> result info split length:"
											+ resultArray.length);
						} else {
							// With five tokens, e.g. "t0 t1 t2 t3 t4", t1 is stored as mac, t2 as
							// ip and t3 as hostname, and t0 and t4 are dropped; any other count is
							// only logged and makes no record.
							paraMap.put("mac", resultArray[1]);
							paraMap.put("ip",  resultArray[2]);
							paraMap.put("hostname", resultArray[3]);
							
							DeviceConfigBase dcb = new DeviceConfigBase(paraMap);
							resultList.add(dcb);
						}
					}
					break;
				}

				event = parser.next();
			}
		} catch (Exception e) {
			LogUtil.error(TAG,
					"<Func: parserVapStationIPInfo> e:" + e.toString());
		}

		return resultList;
	}
	
}
