/*
 * Parses one terminal's JSON detail reply into a MAC, a received-bytes total and a per-day list of
 * online sessions. The constructor hands the string to parseJson, which fills the fields in place.
 * OnlineRecordOneDay groups the OnlineRecord sessions of a single date. The getters return the
 * live list held by this object. A parse error is only logged, and everything filled before it is
 * kept.
 */
package com.telritra.urouter.entity;

import com.telritra.urouter.utils.MessageRemote;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TerminalDetail implements Serializable {

	private static final long serialVersionUID = -2500723079501591807L;
	private String mMac;
	private float mTotal_rx_bytes = 0;
	private List<OnlineRecordOneDay> mOnlineList = new ArrayList<OnlineRecordOneDay>();

	private static final String TAG = "TerminalDetail";

	public TerminalDetail(String json) {
		parseJson(json);
	}

	public List<OnlineRecordOneDay> getOnlineList() {
		return this.mOnlineList;
	}

	public String getMac() {
		return this.mMac;
	}

	public float getTotalRx() {
		return this.mTotal_rx_bytes;
	}

	public void parseJson(String json) {

		/**
		 * json格式 {
		 * "result": {
		 * "hd_mac": "<mac>",
		 * "total_rx_bytes": 948336,
		 * "timeline": [
		 * {
		 * "date": "2013-08-06",
		 * "detail": [
		 * {
		 * "login_at": 10000,
		 * "logout_at": 20000
		 * },
		 * {
		 * "login_at": 20000,
		 * "logout_at": 30000 
		 * }
		 * ]
		 * }
		 * ]}}
		 */
		if (false == StringUtil.isNull(json)) {

			final String KEY_MAC = "hd_mac";
			final String KEY_TOTALRXBYTES = "total_rx_bytes";
			final String KEY_TIMELINE = "timeline";
			final String KEY_RESULT = "result";

			final String KEY_DATE = "date";
			final String KEY_DETAIL = "detail";
			final String KEY_LOGINAT = "login_at";
			final String KEY_LOGOUTAT = "logout_at";
			String lastDay = "";
			LogUtil.trace(TAG, "<parseJson> json:" + json);

			try {
				JSONObject allObj = new JSONObject(json);
				if (allObj.has(KEY_RESULT)) {
					JSONObject objResult = allObj.getJSONObject(KEY_RESULT);
					if (objResult.has(KEY_MAC)) {
						this.mMac = objResult.getString(KEY_MAC);
					}

					// Only a positive value is taken: the raw count goes through
					// MessageRemote.getkbRateBybps and the result is divided by 1024, so a missing
					// or zero total leaves the field at 0.
					if (objResult.has(KEY_TOTALRXBYTES)
							&& objResult.getString(KEY_TOTALRXBYTES) != "null"
							&& objResult.getLong(KEY_TOTALRXBYTES) > 0) {
						this.mTotal_rx_bytes = MessageRemote
								.getkbRateBybps(objResult
										.getLong(KEY_TOTALRXBYTES)) / 1024F;
					}

					if (objResult.has(KEY_TIMELINE)
							&& objResult.getString(KEY_TIMELINE) != "null") {
						// The list is cleared only when a timeline is present, so a reply without
						// one keeps the days from an earlier parse on the same object.
						this.mOnlineList.clear();
						JSONArray arr = objResult.getJSONArray(KEY_TIMELINE);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject objItem = arr.getJSONObject(i);
							// A day entry is added even without a date key, and then it has null
							// dates and no sessions.
							OnlineRecordOneDay online = new OnlineRecordOneDay();
							if (objItem.has(KEY_DATE)) {
								online.date = objItem.getString(KEY_DATE);
								// 是否同月判断，是：短日期为空字符串 否：短日期使用完整日期
								if (false == StringUtil.isNull(lastDay)
										&& lastDay.substring(0, 7)
												.equalsIgnoreCase(
														online.date.substring(
																0, 7))) {
									online.shortDate = "";
								} else {
									online.shortDate = online.date;
								}
								// lastDay is updated after the comparison, so the next day is
								// checked against this one; with days in date order, only the
								// first day of each month shows a full date. A date shorter than
								// seven characters makes substring throw, which ends the whole
								// parse in the catch.
								lastDay = online.date;

								JSONArray arrDetail = objItem
										.getJSONArray(KEY_DETAIL);

								for (int j = 0; j < arrDetail.length(); j++) {
									JSONObject objDetail = arrDetail
											.getJSONObject(j);
									OnlineRecord onlineDetail = new OnlineRecord();
									if (objDetail.has(KEY_LOGINAT)) {
										onlineDetail.mlogin_at = objDetail
												.getLong(KEY_LOGINAT);
									}
									if (objDetail.has(KEY_LOGOUTAT)) {
										onlineDetail.mlogout_at = objDetail
												.getLong(KEY_LOGOUTAT);
									}
									// The session length is the difference divided by 1000; for
									// example login 10000 and logout 20000 give 10. When logout is
									// earlier than login, second stays 0.
									if (onlineDetail.mlogout_at >= onlineDetail.mlogin_at) {
										onlineDetail.second = (int) (onlineDetail.mlogout_at - onlineDetail.mlogin_at) / 1000;
									}

									// Zero-length sessions are dropped from the day, including
									// those where both keys are missing and both times default to
									// 0.
									if (onlineDetail.mlogout_at == onlineDetail.mlogin_at) {
										continue;
									}

									online.detailList.add(onlineDetail);
								}
							}
							this.mOnlineList.add(online);
						}
					}
				}

			} catch (Exception e) {
				LogUtil.warn(TAG, "<parseJson> exception:" + e.toString());
			}
		}
	}

	private long calcTime(long old) {
		return old / 60000 * 60 * 1000;
	}

	/**
	 * One login/logout pair in the units the server sends, plus its derived length; parseJson
	 * writes its fields directly.
	 */
	public class OnlineRecord {
		private long mlogin_at;
		private long mlogout_at;
		private int second;

		public void setLoginAt(long in) {
			this.mlogin_at = in;
		}

		public void setLogoutAt(long out) {
			this.mlogout_at = out;
		}

		public void setSecond(int se) {
			this.second = se;
		}

		public long getLoginAt() {
			return this.mlogin_at;
		}

		public long getLogoutAt() {
			return this.mlogout_at;
		}

		public int getSecond() {
			return this.second;
		}
	}

	/**
	 * Sessions for one date; shortDate is either the full date or empty, as set by parseJson.
	 */
	public class OnlineRecordOneDay {
		public String date;
		public String shortDate;
		public List<OnlineRecord> detailList = new ArrayList<OnlineRecord>();
	}

}
