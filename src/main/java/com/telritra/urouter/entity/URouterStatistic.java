/*
 * Parses a router traffic-statistics JSON reply into per-hour detail lists and summary objects for
 * today and yesterday. The constructor delegates to parseJson, which clears all four fields and
 * then fills them from the result object in a fixed order: yesterday detail, today detail, today
 * summary, yesterday summary. Getters return the stored references, and a summary getter returns
 * null when its section was absent. An exception stops parsing and is only logged, so sections
 * after the failing one stay empty.
 */
package com.telritra.urouter.entity;

import com.telritra.urouter.utils.RemoteMsgHelper;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class URouterStatistic implements Serializable {

	private static final long serialVersionUID = -2500724079501591806L;

	private final String TAG = "URouterStatistic";

	/**
	 * Each entry holds one element of yesterday_detail in array order, with its time value stored
	 * as the hour.
	 */
	List<URouterStatisticDetail> mYesterdayList = new ArrayList<URouterStatisticDetail>();
	List<URouterStatisticDetail> mTodayList = new ArrayList<URouterStatisticDetail>();
	URouterStatisticMain mYesterdayAll = null;
	URouterStatisticMain mTodayAll = null;

	private final String TIME = "time";
	private final String TX_BYTES = "tx_bytes";
	private final String RX_BYTES = "rx_bytes";
	private final String STA = "sta";
	private final String STA_MAX_TIME = "sta_max_time";
	private final String STA_MAX_TIME_NUM = "sta_max_time_num";
	private final String FLOW_MAX_TIME = "flow_max_time"; // 最大流量时间
	private final String SCORE = "score";
	private final String KO = "ko";

	private final String YESTERDAY = "yesterday";
	private final String TODAY = "today";

	public URouterStatistic(String json) {
		parseJson(json);
	}

	public List<URouterStatisticDetail> getYesterdayList() {
		return this.mYesterdayList;
	}

	public List<URouterStatisticDetail> getTodayList() {
		return this.mTodayList;
	}

	public URouterStatisticMain getYesterdayMain() {
		return this.mYesterdayAll;
	}

	public URouterStatisticMain getTodayMain() {
		return this.mTodayAll;
	}

	public void parseJson(String json) {

		/**
		 * json格式 { "result": { "today_detail": [ { "rx_bytes": 24185,
		 * "tx_bytes": 45291, "time": 0, "sta": 2 }, { "rx_bytes": 15933,
		 * "tx_bytes": 27769, "time": 1, "sta": 2 } ], "yesterday_detail": [ {
		 * "rx_bytes": 24185, "tx_bytes": 45291, "time": 0, "sta": 2 }, {
		 * "rx_bytes": 15933, "tx_bytes": 27769, "time": 1, "sta": 2 } ],
		 * "today": { "rx_bytes": 1234, "tx_bytes": 2345, "sta": 2,
		 * "sta_max_time": 10, "sta_max_time_num": 21000, "score": 80, "ko":
		 * "100" }, "yesterday": { "rx_bytes": 98765, "tx_bytes": 2345,
		 * "sta": 2, "sta_max_time": 10, "sta_max_time_num": 21000, "score": 80,
		 * "ko": "100" } } }
		 */
		if (false == StringUtil.isNull(json)) {
			LogUtil.trace(TAG, "<parseJson> json:" + json);

			// The reset happens only for a non-empty string, so an empty reply keeps the previous
			// data; the lists are cleared even if the JSON then fails to parse.
			resetData();

			try {
				JSONObject allObj = new JSONObject(json);
				if (allObj.has("result")) {
					JSONObject objResult = allObj
							.getJSONObject(RemoteMsgHelper.RESULT);

					parseYesterdayDetail(objResult);
					parseTodayDetail(objResult);
					parseMain(objResult, TODAY);
					parseMain(objResult, YESTERDAY);
				}

			} catch (Exception e) {
				LogUtil.warn(TAG, "<parseJson> exception:" + e.toString());
			}
		}
	}

	private void resetData() {
		this.mTodayAll = null;
		this.mYesterdayAll = null;
		this.mTodayList.clear();
		this.mYesterdayList.clear();
	}

	/**
	 * Missing time, rx_bytes, tx_bytes or sta keys default to 0 for that entry; an array element
	 * that is not an object throws and ends the whole parse.
	 */
	private void parseYesterdayDetail(JSONObject objItem) throws Exception {
		final String YESTERDAY_DETAIL = "yesterday_detail";

		if (objItem.has(YESTERDAY_DETAIL)) {
			this.mYesterdayList.clear();
			JSONArray arr = objItem.getJSONArray(YESTERDAY_DETAIL);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				long tx_bytes = 0;
				long rx_bytes = 0;
				int time = 0;
				int sta = 0;
				if (obj.has(TIME)) {
					time = obj.getInt(TIME);
				}

				if (obj.has(RX_BYTES)) {
					rx_bytes = obj.getLong(RX_BYTES);
				}

				if (obj.has(TX_BYTES)) {
					tx_bytes = obj.getLong(TX_BYTES);
				}

				if (obj.has(STA)) {
					sta = obj.getInt(STA);
				}
				URouterStatisticDetail detail = new URouterStatisticDetail(time, rx_bytes, tx_bytes, sta);
				this.mYesterdayList.add(detail);
			}
		}
	}

	/**
	 * Same per-entry rules as parseYesterdayDetail, writing to mTodayList.
	 */
	private void parseTodayDetail(JSONObject objItem) throws Exception {
		final String TODAY_DETAIL = "today_detail";

		if (objItem.has(TODAY_DETAIL)) {
			this.mTodayList.clear();
			JSONArray arr = objItem.getJSONArray(TODAY_DETAIL);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);

				int time = 0;
				int sta = 0;
				long tx_bytes = 0;
				long rx_bytes = 0;
				if (obj.has(TIME)) {
					time = obj.getInt(TIME);
				}

				if (obj.has(RX_BYTES)) {
					rx_bytes = obj.getLong(RX_BYTES);
				}

				if (obj.has(TX_BYTES)) {
					tx_bytes = obj.getLong(TX_BYTES);
				}

				if (obj.has(STA)) {
					sta = obj.getInt(STA);
				}
				URouterStatisticDetail detail = new URouterStatisticDetail(time, rx_bytes, tx_bytes, sta);
				this.mTodayList.add(detail);
			}
		}
	}

	/**
	 * Any type other than TODAY, compared ignoring case, is handled as yesterday.
	 */
	private void parseMain(JSONObject objItem, String type) throws Exception {
		if (type.equalsIgnoreCase(TODAY) == true) {
			if (objItem.has(TODAY)) {

				JSONObject obj = objItem.getJSONObject(TODAY);
				parseMainData(obj, type);
			}
		} else {
			if (objItem.has(YESTERDAY)) {

				JSONObject obj = objItem.getJSONObject(YESTERDAY);
				parseMainData(obj, type);
			}
		}
	}

	private void parseMainData(JSONObject obj, String type) throws Exception {
		long tx_bytes = 0;
		long rx_bytes = 0;
		int sta = 0;
		int sta_max_time = 0;
		int sta_max_time_num = 0;
		// Score defaults to 70 when absent, which replaces URouterStatisticMain's own default of
		// 80 because every value is passed through.
		int score = 70;
		String ko = "";

		if (obj.has(RX_BYTES)) {
			rx_bytes = obj.getLong(RX_BYTES);
		}

		if (obj.has(TX_BYTES)) {
			tx_bytes = obj.getLong(TX_BYTES);
		}

		if (obj.has(STA)) {
			sta = obj.getInt(STA);
		}

		// flow_max_time takes priority, and sta_max_time is read only when it is missing. The
		// value is in seconds, and URouterStatisticMain reduces it to whole hours.
		if (obj.has(FLOW_MAX_TIME)) {

			sta_max_time = obj.getInt(FLOW_MAX_TIME);

		} else if (obj.has(STA_MAX_TIME)) {

			sta_max_time = obj.getInt(STA_MAX_TIME);
		}

		if (obj.has(STA_MAX_TIME_NUM)) {
			sta_max_time_num = obj.getInt(STA_MAX_TIME_NUM);
		}

		if (obj.has(SCORE)) {
			score = obj.getInt(SCORE);
		}

		if (obj.has(KO)) {
			ko = obj.getString(KO);
		}

		// resetData leaves both summaries null, so within parseJson a new object is created here;
		// an existing one would instead be updated in place by setMainData.
		if (type.equalsIgnoreCase(TODAY) == true) {
			if (null == mTodayAll) {
				mTodayAll = new URouterStatisticMain(rx_bytes, tx_bytes, sta, sta_max_time, sta_max_time_num, score, ko);
			} else {
				mTodayAll.setMainData(rx_bytes, tx_bytes, sta, sta_max_time, sta_max_time_num, score, ko);
			}
		} else {
			if (null == mYesterdayAll) {
				mYesterdayAll = new URouterStatisticMain(rx_bytes, tx_bytes, sta, sta_max_time, sta_max_time_num, score, ko);
			} else {
				mYesterdayAll.setMainData(rx_bytes, tx_bytes, sta, sta_max_time, sta_max_time_num, score, ko);
			}
		}
	}
}
