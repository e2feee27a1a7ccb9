/*
 * Holds one neighboring terminal seen by the router: its MAC, terminal name, nick, last sniff
 * time, a count and a focus flag. It also turns a JSON reply into a list of such entries. The JSON
 * constructor and parseJson do not fill the receiving object. Instead they clear and refill the
 * caller's list with new instances built through the six-argument constructor, whose setters apply
 * the same rules as direct calls. A detail list can be attached afterwards with setDetailList.
 */
package com.telritra.urouter.entity;

import com.telritra.urouter.utils.RemoteMsgHelper;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExploreNeighbor implements Serializable, UpdateNameIntf {

	private final String TAG = "ExploreNeighbor";
	private static final long serialVersionUID = -2500724079501591807L;
	private String mMac = "";
	private String mTerminalName = "";
	private String mNick = "";
	private long mLastOnlineTime = 0;
	private int mWSCount = 0;
	private boolean mbFocus = false;
	private List<ExploreNeighborDetail> listDetails = null;

	public ExploreNeighbor(String strMac, String strName, long last_snifftime, int ws_count, String nick, boolean bFocus) {
		setMac(strMac);
		setTerminalName(strName);
		setLastOnlineTime(last_snifftime);
		setWSCount(ws_count);
		setNick(nick);
		setFocus(bFocus);
	}

	public ExploreNeighbor(String strResult, List<ExploreNeighbor> alNeighbor) {
		parseJson(strResult, alNeighbor);
	}

	public void setMac(String strMac) {
		mMac = strMac;
	}

	public String getMac() {
		return mMac;
	}

	public void setTerminalName(String strName) {
		// A name equal to UNKNOW in any letter case is replaced by a fixed escaped string. A null
		// name throws here, which parseJson avoids by defaulting to an empty string.
		if (strName.equalsIgnoreCase("UNKNOW")) {
			mTerminalName = "\u672a\u77e5";
		} else {
			mTerminalName = strName;
		}
	}

	public String getTerminalName() {
		return mTerminalName;
	}
	
	public void setNick(String strNick) {
		mNick = strNick;
	}

	/**
	 * Returns the nick, not the terminal name.
	 */
	public String getName() {
		return mNick;
	}

	public void setLastOnlineTime(long last) {
		mLastOnlineTime = last;
	}

	public long getLastOnlineTime() {
		return mLastOnlineTime;
	}

	public void setWSCount(int ws_count) {
		mWSCount = ws_count;
	}

	public int getWSCount() {
		return mWSCount;
	}

	public void setFocus(boolean bFocus) {
		mbFocus = bFocus;
	}

	public boolean getFocus() {
		return mbFocus;
	}

	public void setDetailList(List<ExploreNeighborDetail> detailslist) {
		listDetails = detailslist;
	}

	public List<ExploreNeighborDetail> getDetailList() {
		return listDetails;
	}

	public void parseJson(String strInput, List<ExploreNeighbor> alNeighbor) {
		if (!StringUtil.isNull(strInput)) {
			final String MAC = "hd_mac";
			final String NAME = "tt";
			final String LAST_TIME = "last_snifftime";
			final String WS_COUNT = "ws_count";
			final String NICK = "nick";
			final String FOCUS = "focus";

			LogUtil.trace(TAG, "<parseJson> json:" + strInput);
			try {
				JSONObject allObj = new JSONObject(strInput);
				if (allObj.has("result")) {
					JSONObject objResult = allObj.getJSONObject(RemoteMsgHelper.RESULT);
					final String ITEMS = "items";
					if (objResult.has(ITEMS)) {
						// The list is cleared only once an items array is present, so a reply
						// without result or items leaves the caller's list untouched.
						alNeighbor.clear();
						JSONArray arr = objResult.getJSONArray(ITEMS);
						for (int i = 0; i < arr.length(); ++i) {
							JSONObject obj = arr.getJSONObject(i);
							String strMac = "";
							String strName = "";
							String strNick = "";
							// A missing ws_count counts as 1, while other missing keys fall back
							// to empty strings, 0 or false.
							int ws_count = 1;
							long lLastOnlineTime = 0;
							boolean bFocus = false;
							if (obj.has(MAC)) {
								strMac = obj.getString(MAC);
							}
							if (obj.has(NAME)) {
								strName = obj.getString(NAME);
							}
							if (obj.has(LAST_TIME)) {
								lLastOnlineTime = obj.getLong(LAST_TIME);
							}
							if (obj.has(WS_COUNT)) {
								ws_count = obj.getInt(WS_COUNT);
							}
							// A nick that reads as the text null is kept as an empty string.
							if (obj.has(NICK) && !"null".equals(obj.getString(NICK))) {
								strNick = obj.getString(NICK);
							}
							if (obj.has(FOCUS)) {
								bFocus = obj.getBoolean(FOCUS);
							}
							ExploreNeighbor neighbor = new ExploreNeighbor(strMac, strName, lLastOnlineTime, ws_count, strNick, bFocus);
							alNeighbor.add(neighbor);
						}
					}
				}
			} catch (Exception e) {
				// Any parse failure is only logged, and entries added before the failing item stay
				// in the list.
				LogUtil.warn(TAG, "<parseJson> exception:" + e.toString());
			}
		}
	}
}
