/*
 * Holds one online-history record of a neighbor, with a duration, an online flag and a sniff time,
 * and parses a JSON reply's result.items array into a caller-supplied list. As with the neighbor
 * entity, the JSON constructor fills only the given list and leaves its own fields at their
 * defaults.
 */
package com.telritra.urouter.entity;

import com.telritra.urouter.utils.RemoteMsgHelper;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExploreNeighborDetail implements Serializable {
	private final String TAG = "ExploreNeighborDetail";
	private static final long serialVersionUID = -2500724079501591807L;
	private int mDuration = 0;
	private boolean mbOnline = false;
	private long mlSnifftime = 0;

	public ExploreNeighborDetail(int duraion, int online, long snifftime) {
		setDuration(duraion);
		setOnline(online);
		setSnifftime(snifftime);
	}

	public ExploreNeighborDetail(String strJson, List<ExploreNeighborDetail> alNeighborDetail) {
		parseJson(strJson, alNeighborDetail);
	}

	public void setDuration(int duraion) {
		mDuration = duraion;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setOnline(int online) {
		// State 1 yields false and any other value yields true, so the parser's default of 1 gives
		// false.
		mbOnline = (online != 1);
	}

	public boolean getOnline() {
		return mbOnline;
	}
	
	public long getSnifftime() {
		return mlSnifftime;
	}

	public void setSnifftime(long snifftime) {
		mlSnifftime = snifftime;
	}

	public void parseJson(String strInput, List<ExploreNeighborDetail> alNeighborDetail) {
		if (!StringUtil.isNull(strInput)) {
			final String DURATION = "duration";
			final String STATE = "state";
			final String SNIFFTIME = "snifftime";

			LogUtil.trace(TAG, "<parseJson> json:" + strInput);
			try {
				JSONObject allObj = new JSONObject(strInput);
				if (allObj.has("result")) {
					JSONObject objResult = allObj.getJSONObject(RemoteMsgHelper.RESULT);
					final String ITEMS = "items";
					if (objResult.has(ITEMS)) {
						JSONArray arr = objResult.getJSONArray(ITEMS);
						// Cleared only when an items array exists; otherwise the list keeps its
						// earlier contents.
						alNeighborDetail.clear();
						// Declared outside the loop, so an item missing a key reuses the previous
						// item's value. Only the first item falls back to 0, 1 and 0.
						int duration = 0;
						int online = 1;
						long snifftime = 0;
						for (int i = 0; i < arr.length(); ++i) {
							JSONObject obj = arr.getJSONObject(i);
							if (obj.has(DURATION)) {
								duration = obj.getInt(DURATION);
							}
							if (obj.has(STATE)) {
								online = obj.getInt(STATE);
							}
							if (obj.has(SNIFFTIME)) {
								snifftime = obj.getLong(SNIFFTIME);
							}
							ExploreNeighborDetail neighborDetail = new ExploreNeighborDetail(duration, online, snifftime);
							alNeighborDetail.add(neighborDetail);
						}
					}
				}
			} catch (Exception e) {
				// Failures are only logged and leave any entries already added in the list.
				LogUtil.warn(TAG, "<parseJson> exception:" + e.toString());
			}
		}
	}
}
