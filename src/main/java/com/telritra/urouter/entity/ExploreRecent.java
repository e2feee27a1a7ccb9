/*
 * Holds one recently seen terminal, with its MAC, terminal name and last sniff time, and parses a
 * JSON reply's result.items array into a caller-supplied list of such entries. getMac looks up the
 * app-wide neighbor list kept by MessageHandle's data store, so its answer depends on what that
 * list currently holds. parseJson is reached only through the JSON constructor, which clears and
 * refills the given list and leaves its own fields at their defaults.
 */
package com.telritra.urouter.entity;

import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.RemoteMsgHelper;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExploreRecent implements Serializable {

	private final String TAG = "ExploreNeighbor";
	private static final long serialVersionUID = -2500724079501591807L;
	private String mMac = "";
	/** MAC地址对应的别名 */
	private String mNick = "";
	private String mTerminalName = "";
	private long mLastOnlineTime = 0;

	public ExploreRecent(String strMac, String strName, long last_snifftime) {
		setMac(strMac);
		setTerminalName(strName);
		setLastOnlineTime(last_snifftime);
	}

	public ExploreRecent(String strResult, List<ExploreRecent> alRecent) {
		parseJson(strResult, alRecent);
	}

	public void setMac(String strMac) {
		mMac = strMac;
	}

	public void setNick(String nick) {
		mNick = nick;
	}
	public String getNick(){
		return mNick;
	}
	public String getMac() {
		// Walks the shared neighbor list on each call. On the first case-insensitive MAC match
		// with a non-empty nick, that nick is stored in mNick and returned instead of the MAC;
		// otherwise the MAC itself comes back. For example, a stored MAC aa:bb matching a neighbor
		// AA:BB nicknamed Den returns Den.
		List<ExploreNeighbor> listNeighbor = MessageHandle.getInstance().getDataStore().getExploreNeighborList();
		for (ExploreNeighbor neighbor : listNeighbor) {
			if (mMac.equalsIgnoreCase(neighbor.getMac()) && !StringUtil.isNull(neighbor.getName())) {
				setNick(neighbor.getName());
				return getNick();
			}
		}
		return mMac;
	}

	public void setTerminalName(String strName) {
		// UNKNOW in any letter case is swapped for a fixed escaped string, and a null name would
		// throw.
		if (strName.equalsIgnoreCase("UNKNOW")) {
			mTerminalName = "\u672a\u77e5";
		} else {
			mTerminalName = strName;
		}
	}

	public String getTerminalName() {
		return mTerminalName;
	}
	
	public void setLastOnlineTime(long last) {
		mLastOnlineTime = last;
	}

	public long getLastOnlineTime() {
		return mLastOnlineTime;
	}

	private void refreshNick(List<ExploreRecent> alRecent) {
		List<ExploreNeighbor> listNeighbor = MessageHandle.getInstance().getDataStore().getExploreNeighborList();
		for (ExploreRecent recent : alRecent) {
			for (ExploreNeighbor neighbor : listNeighbor) {
				if (recent.getMac().equalsIgnoreCase(neighbor.getMac()) && !StringUtil.isNull(neighbor.getName())) {
					recent.setMac(neighbor.getName());
					break;
				}
			}
		}
	}

	private void parseJson(String strInput, List<ExploreRecent> alRecent) {
		if (!StringUtil.isNull(strInput)) {
			final String MAC = "hd_mac";
			final String NAME = "tt";
			final String LAST_TIME = "last_snifftime";

			LogUtil.trace(TAG, "<parseJson> json:" + strInput);
			try {
				JSONObject allObj = new JSONObject(strInput);
				if (allObj.has("result")) {
					JSONObject objResult = allObj.getJSONObject(RemoteMsgHelper.RESULT);
					final String ITEMS = "items";
					if (objResult.has(ITEMS)) {
						// Clearing happens only after an items array is found. A parse error is
						// only logged, so entries added so far are kept.
						alRecent.clear();
						JSONArray arr = objResult.getJSONArray(ITEMS);
						for (int i = 0; i < arr.length(); ++i) {
							JSONObject obj = arr.getJSONObject(i);
							String strMac = "";
							String strName = "";
							long lLastOnlineTime = 0;
							if (obj.has(MAC)) {
								strMac = obj.getString(MAC);
							}
							if (obj.has(NAME)) {
								strName = obj.getString(NAME);
							}
							if (obj.has(LAST_TIME)) {
								lLastOnlineTime = obj.getLong(LAST_TIME);
							}

							ExploreRecent neighbor = new ExploreRecent(strMac, strName, lLastOnlineTime);
							alRecent.add(neighbor);
						}
					}
				}
			} catch (Exception e) {
				LogUtil.warn(TAG, "<parseJson> exception:" + e.toString());
			}
		}
	}

}
