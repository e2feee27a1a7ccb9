/*
 * Represents one sample of a speed test: elapsed time, received bytes and whether it is the final
 * sample. The string constructor parses a JSON reply whose result object holds an rxs array and
 * fills the caller's list with one new sample per entry. The object that constructor builds keeps
 * its zero defaults.
 */
package com.telritra.urouter.entity;

import com.telritra.urouter.utils.RemoteMsgHelper;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeedTestResult implements Serializable {
	private static final long serialVersionUID = -2500724079571591807L;
	private final String TAG = "SpeedTestResult";
	private long time_cost = 0;
	private long rx_bytes = 0;
	private boolean mLast = false;
	
	public SpeedTestResult(long time, long rx_bytes, boolean bLast){
		this.setTimeCost(time);
		this.setRxBytes(rx_bytes);
		this.setLastTag(bLast);
	}
	
	public SpeedTestResult(String strResult, List<SpeedTestResult> list){
		parseJson(strResult, list);
	}

	public void setTimeCost(long in)
	{
		this.time_cost = in;
	}
	
	public long getTimeCost()
	{
		return this.time_cost;
	}
	
	public void setRxBytes(long in)
	{
		this.rx_bytes = in;
	}
	
	/**
	 * Integer division, so 2047 stored bytes read back as 1.
	 */
	public long getRxBytes()
	{
		return this.rx_bytes/1024;
	}
	
	public void setLastTag(boolean tag)
	{
		this.mLast = tag;
	}
	
	public boolean isLast()
	{
		return mLast;
	}

	private void parseJson(String json,  List<SpeedTestResult> list)
	{
		if(!StringUtil.isNull(json))
		{
			final String RXS = "rxs";
			final String TIME_COST = "time_cost";
			final String RX_BYTES = "rx_bytes";
			final String LAST = "last";
			LogUtil.trace(TAG, "<parseJson> json:" + json);
			try {
				JSONObject allObj = new JSONObject(json);
				if (allObj.has("result")) {
					JSONObject objResult = allObj.getJSONObject(RemoteMsgHelper.RESULT);
					if (objResult.has(RXS)) {
						// The list is cleared only when rxs is present; a parse error midway
						// leaves the entries already added.
						list.clear();
						JSONArray arr = objResult.getJSONArray(RXS);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							// Fields missing from an entry keep 0 or false.
							long time = 0;
							long rx_bytes = 0;
							boolean bLast = false;

							if (obj.has(TIME_COST)) {
								time = obj.getLong(TIME_COST);
							}

							if (obj.has(RX_BYTES)) {
								rx_bytes = obj.getLong(RX_BYTES);
							}

							if (obj.has(LAST)) {
								bLast = obj.getBoolean(LAST);
							}

							SpeedTestResult speedTestResult = new SpeedTestResult(
									time, rx_bytes, bLast);
							list.add(speedTestResult);
						}
					}
				}
			} catch (Exception e) {
				// Any JSON error is logged and swallowed, so the caller sees no exception.
				LogUtil.warn(TAG, "<parseJson> exception:" + e.toString());
			}	
		}
	}
}
