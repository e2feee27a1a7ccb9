/*
 * Holds the router's radio and VAP configs parsed from XML and passes station and DHCP-lease
 * replies on to every VAP. The Reader constructor parses the document once, builds the radios
 * first, then links each VAP to the radio whose name equals its getRadio(). The update methods
 * parse a reply and hand the full list to each VAP, which does its own filtering. The lists are
 * public and mutable; new config data arrives only by building a new collection.
 */
package com.telritra.urouter.utils;

import android.util.Xml;

import com.telritra.urouter.entity.DeviceConfigBase;
import com.telritra.urouter.entity.RadioConfig;
import com.telritra.urouter.entity.VapConfig;
import com.telritra.urouter.entity.VapStations;
import com.mivivik.util.LogUtil;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The router's device config read at local login (radios and VAPs, each VAP joined to its radio),
 * and the station lists of the VAPs, refreshed from the router's replies.
 */
public class DeviceConfigCollection {
	private static final String TAG = "DeviceConfigCollection";

	public List<VapConfig> mVapConfigList = new ArrayList<VapConfig>();
	public List<RadioConfig> mRadioConfigList = new ArrayList<RadioConfig>();

	/**
	 * Empty collection, used as the starting value until a login has read a real config.
	 */
	public DeviceConfigCollection() {
	}

	/** Reads a whole config document (GET ?xml=[dev]). */
	public DeviceConfigCollection(Reader xml) throws Exception {
		Map<DeviceConfigXmlParseUtil.xmlNodeType, List<DeviceConfigBase>> map = DeviceConfigXmlParseUtil.parserXMLInfo(parser(xml));
		// Either list may be absent from the map; the null checks in the loop conditions then
		// leave that list empty.
		List<DeviceConfigBase> radios = map.get(DeviceConfigXmlParseUtil.xmlNodeType.RAIDO);
		List<DeviceConfigBase> vaps = map.get(DeviceConfigXmlParseUtil.xmlNodeType.VAP);
		for (int i = 0; radios != null && i < radios.size(); i++) {
			mRadioConfigList.add(new RadioConfig(radios.get(i)));
		}
		for (int i = 0; vaps != null && i < vaps.size(); i++) {
			VapConfig vc = new VapConfig(vaps.get(i));
			// The radios must already be built for this match. Without a break, the last radio
			// with a matching name wins. setRadioConfig is never called for a VAP whose radio name
			// matches none.
			for (RadioConfig rc : mRadioConfigList) {
				if (rc.getName().equals(vc.getRadio())) {
					vc.setRadioConfig(rc);
				}
			}
			mVapConfigList.add(vc);
		}
		LogUtil.trace(TAG, "<func: DeviceConfigCollection> radios:" + mRadioConfigList.size() + " vaps:" + mVapConfigList.size());
	}

	public List<VapConfig> getAllVapConfig() {
		return mVapConfigList;
	}

	/** The router's DHCP leases, answered as SUB lines "expiry mac ip hostname clientid". */
	public String getQueryVapStationIpString() {
		return "<cmd><ITEM cmd=\"dhcplease\" /></cmd>";
	}

	/** A wlanstatus reply: the stations of one VAP. */
	public void updateVapStation(Reader xml) throws Exception {
		List<VapStations> stations = DeviceConfigXmlParseUtil.parserVapStationInfo(parser(xml));
		for (VapConfig vc : mVapConfigList) {
			// Every VAP gets the same full list; nothing here selects the VAP a reply belongs to.
			vc.updateVapStation(stations);
		}
	}

	public void updateVapStationIp(Reader xml) throws Exception {
		List<DeviceConfigBase> leases = DeviceConfigXmlParseUtil.parserVapStationIPInfo(parser(xml));
		for (VapConfig vc : mVapConfigList) {
			vc.updateVapStationIp(leases);
		}
	}

	private static XmlPullParser parser(Reader xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// A fresh parser for each call, so no parser state carries over between documents.
		parser.setInput(xml);
		return parser;
	}
}
