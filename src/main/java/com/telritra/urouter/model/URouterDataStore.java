/*
 * Caches one router's configuration and related remote data as a single Serializable object. Raw
 * JSON replies enter through the parse methods, which fill fields in place. parseConfig splits one
 * config reply into Wi-Fi, admin password, power, rate-limit, device-comment, router-info and
 * blacklist parts. updateBlackList, updateRateLimitList and updateDeviceComment apply local edits
 * to the same lists, mirror them onto the station list held by MessageHandle, and raise the
 * update-later flag. Device comments override host names by MAC, so they must be loaded before the
 * blacklist. The statistic, terminal, explore, speed-test and router-info holders stay null until
 * their parse method first runs.
 */
package com.telritra.urouter.model;

import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.ExploreCommunity;
import com.telritra.urouter.entity.ExploreNeighbor;
import com.telritra.urouter.entity.ExploreNeighborDetail;
import com.telritra.urouter.entity.ExploreRecent;
import com.telritra.urouter.entity.SpeedTestResult;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.telritra.urouter.entity.StationInfo;
import com.telritra.urouter.entity.TerminalDetail;
import com.telritra.urouter.entity.URouterInfo;
import com.telritra.urouter.entity.URouterStatistic;
import com.telritra.urouter.entity.WiFiSetting;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageRemote;
import com.telritra.urouter.utils.RemoteConfigHelper;
import com.telritra.urouter.utils.RemoteMsgHelper;
import com.telritra.urouter.utils.StringUtil;
import com.mivivik.util.BhuCookie;
import com.mivivik.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

public class URouterDataStore  implements Serializable {

	private static final long serialVersionUID = 8236221833254955141L;

	private static String TAG = "URouterDataStore";
	/*router config*/
	private int mPower = 15;
	private WiFiSetting mWiFiSetting = new WiFiSetting("","");
	private String mLoginPwd = "";
	/**
	 * Raised by each of the three list-editing update methods and cleared only through
	 * setUpdateLater; nothing in this class reads it.
	 */
	private boolean mUpdateLater = false;
	private ArrayList<StationInfo> mBlackList = new ArrayList<StationInfo>();
	private ArrayList<StationInfo> mRateLimitList = new ArrayList<StationInfo>();
	/**
	 * Each entry pairs a MAC with a user comment, and the comment is kept in the host-name field.
	 */
	private ArrayList<StationInfo> mDeviceCommentList = new ArrayList<StationInfo>();
	private List<URouterInfo>      mURouterList  = new ArrayList<URouterInfo>();
    private HashMap<String, TerminalDetail> mTerminalDetailMap = null;
    private List<ExploreNeighbor>  mExploreNeighborsList = null;
    private List<ExploreRecent> mExploreRecentsList = null;
    private ExploreCommunity       mExploreCommunity = null;
    private List<SpeedTestResult> mSpeedTestResultsList = null;
    /**
     * Read together with mSurplusTime: the countdown in seconds and the wall-clock milliseconds at
     * which it was saved.
     */
    private int     mCountdownSurplus = 0;
    private long    mSurplusTime = 0;
    private URouterStatistic mURouterStatistic = null;
    private SpeedRouterInfo mSpeedRouterInfo = null; //remote router base info
    public int mStationOfflineCount = 0;
    public ForceUpgradeInfo mForceUpgradeInfo = null;
    public PPPoeInfo        pppoeInfo = new PPPoeInfo();

    public StationCfgGuideInfo.WanType guideWanType = StationCfgGuideInfo.WanType.UNKONWN;

    public class ForumData implements Serializable {
        public String username = "";
        public String password = "";
    }

    public class PPPoeInfo implements Serializable {
        public String username = "";
        public String password = "";
    }


    public ForumData forumData = new ForumData();

    public class SpeedRouterInfo implements Serializable {
        public String location = "";
	    public String wan_ip = "";
        public String net_provider = "";
    }

    public List<Cookie> mForumCookies;

	public class ForceUpgradeInfo implements Serializable {
		public boolean online = true;
		public boolean forceDeviceUpdate = false;
		public boolean forceAppUpdate = false;
		public String  strDeviceCurrentVersion = "";
		public String  strAppCurrentVerion = "";
	}

    /**
     * Stamps the current time so that getCountdownSurplus can subtract the seconds that have
     * elapsed since.
     */
    public void saveCountdownSurplus(int countdown) {
        mCountdownSurplus = countdown;
        mSurplusTime = System.currentTimeMillis();
    }
    /**
     * Returns 0 when no countdown was saved. For example, a countdown of 60 saved 10.5 s ago gives
     * delta_sec 10 (integer division) and returns 50. Once the remainder drops to 2 or less, it
     * returns 0.
     */
    public int getCountdownSurplus() {
        int surplus = 0;
        LogUtil.trace(TAG, "<func: getCountdownSurplus> enter, mCoundSurplus:"+mCountdownSurplus+" surplus:"+mSurplusTime);
        if(0 != mCountdownSurplus) {
            long now = System.currentTimeMillis();
            long delta = now - mSurplusTime;
            long delta_sec = delta / 1000;
            surplus = (int)(mCountdownSurplus - delta_sec);
            if (surplus <= 2)
                return 0;
        }

        return surplus;
    }

	public synchronized void setPower(int nPower) {
		mPower = nPower;
	}

	public int getPower() {
		return mPower;
	}

    /**
     * The speed is kept in BhuCookie rather than in a field. Its key begins with the current
     * router MAC in upper case, so each router has its own value.
     */
    public void setCurrSpeed(double nSpeed){
   		BhuCookie bhuCookie = new BhuCookie(UApplication.getInstance());
   		String keyString = MessageHandle.getInstance().getRouterMac().toUpperCase()+"_"+"device_current_speed";
   		bhuCookie.putDoubleExtra(keyString, nSpeed);
   	}

   	/**
   	 * Returns -1 when nothing is stored for the current router. Otherwise it parses the stored
   	 * string.
   	 */
   	public double getCurrSpeed(){
   		double speed = -1;
   		BhuCookie bhuCookie = new BhuCookie(UApplication.getInstance());
   		String keyString = MessageHandle.getInstance().getRouterMac().toUpperCase()+"_"+"device_current_speed";
   		if(!StringUtil.isNull(bhuCookie.getDoubleExtraByString(keyString))){
   			speed = Double.parseDouble(bhuCookie.getDoubleExtraByString(keyString));
   		}
   		return speed;
   	}

	public synchronized void setUpdateLater(boolean bSet) {
		mUpdateLater = bSet;
	}

	public synchronized boolean getUpdateLater() {
		return mUpdateLater;
	}

	public synchronized void setWiFiSetting(WiFiSetting wifi) {
		mWiFiSetting.setWiFiSetting(wifi);
	}

	public synchronized void setLoginPwd(String strPwd) {
		mLoginPwd = strPwd;
	}

	public String getLoginPwd() {
		return mLoginPwd;
	}

	/**
	 * Returns the stored instance itself, and setWiFiSetting copies new values into that same
	 * object, so a caller holding it sees later changes.
	 */
	public WiFiSetting getWiFiSetting() {
		return mWiFiSetting;
	}

	/**
	 * Returns the live list, not a copy, and it is read without the lock that the mutators take.
	 */
	public List<StationInfo> getBlackList() {
		return mBlackList;
	}

	public synchronized void clearBlackList() {
		mBlackList.clear();
	}

	/**
	 * Entries are unique by MAC, ignoring case. When a MAC is already present, the existing entry
	 * is kept and the new one is dropped.
	 */
	public synchronized void addBlackList(StationInfo stationInfo) {
		for(StationInfo itemInfo : mBlackList) {
			if(itemInfo.getMac().equalsIgnoreCase(stationInfo.getMac()))
				return;
		}
		mBlackList.add(stationInfo);
	}

	/**
	 * Any opt other than BLACK_ADD is treated as a removal. Adding moves each matching station out
	 * of MessageHandle's station list and into the blacklist.
	 */
	public synchronized void updateBlackList(List<String> macList, String opt) {
		setUpdateLater(true);

		List<? extends StationInfo> mStationList = MessageHandle.getInstance().getStationList();
		if(opt.equalsIgnoreCase(RemoteConfigHelper.BLACK_ADD)) {
			for (String strMac : macList) {
				for (StationInfo itemInfo : mStationList) {
					if (itemInfo.getMac().equalsIgnoreCase(strMac)) {
						addBlackList(itemInfo);
						// Leaving the inner loop right after the remove keeps iteration from
						// continuing over the changed list. It also means only the first station
						// with that MAC moves.
						mStationList.remove(itemInfo);
						break;
					}
				}
			}
		} else {
			for (String strMac : macList) {
				for (StationInfo itemInfo : mBlackList) {
					if (itemInfo.getMac().equalsIgnoreCase(strMac)) {
						// Only the first blacklist entry with this MAC is removed before the loop
						// exits.
						mBlackList.remove(itemInfo);
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns the live list; edits made by callers change the store.
	 */
	public List<StationInfo> getRateLimitList() {
		return mRateLimitList;
	}

	public synchronized void clearRataLimitList() {
		mRateLimitList.clear();
	}

	public synchronized void addRateLimitList(StationInfo rateLimitInfo) {
		mRateLimitList.add(rateLimitInfo);
	}

	/**
	 * For an add, every existing entry with the MAC gets the new limits, because the inner loop
	 * does not break. An unmatched MAC becomes a fresh StationInfo holding only the MAC and the
	 * two limits. For a removal, only the first match is deleted.
	 */
	public synchronized void updateRateLimitList(List<StationInfo> rateList, String opt) {
		setUpdateLater(true);

		if(opt.equalsIgnoreCase(RemoteConfigHelper.RATE_LIMIT_ADD)) {
			boolean bFind = false;

			for (StationInfo itemInfo : rateList) {
				bFind = false;
				for (StationInfo dataInfo : mRateLimitList) {
					if (itemInfo.getMac().equalsIgnoreCase(dataInfo.getMac())) {
						dataInfo.rx_limit = itemInfo.rx_limit;
						dataInfo.tx_limit = itemInfo.tx_limit;
						bFind = true;
					}
				}

				if (!bFind) {
					StationInfo stationInfo = new StationInfo();
					stationInfo.setMac(itemInfo.getMac());
					stationInfo.rx_limit = itemInfo.rx_limit;
					stationInfo.tx_limit = itemInfo.tx_limit;
					mRateLimitList.add(stationInfo);
				}
			}
		} else {
			for(StationInfo itemInfo : rateList) {
				for(StationInfo dtaInfo : mRateLimitList) {
					if (dtaInfo.getMac().equalsIgnoreCase(itemInfo.getMac())) {
						mRateLimitList.remove(dtaInfo);
						break;
					}
				}
			}
		}

		// The second pass mirrors the change onto the current station list. A removal only clears
		// isRateLimit and leaves the old rx and tx values on the station.
		List<? extends StationInfo> mStationList = MessageHandle.getInstance().getStationList();
		if(opt.equalsIgnoreCase(RemoteConfigHelper.RATE_LIMIT_ADD)) {
			for(StationInfo itemInfo : rateList) {
				for(StationInfo dtaInfo : mStationList) {
					if(dtaInfo.getMac().equalsIgnoreCase(itemInfo.getMac())) {
						dtaInfo.isRateLimit = true;
						dtaInfo.rx_limit = itemInfo.rx_limit;
						dtaInfo.tx_limit = itemInfo.tx_limit;
						break;
					}
				}
			}
		} else {
			for(StationInfo itemInfo : rateList) {
				for(StationInfo dtaInfo : mStationList) {
					if(dtaInfo.getMac().equalsIgnoreCase(itemInfo.getMac())) {
						dtaInfo.isRateLimit = false;
						break;
					}
				}
			}
		}
	}

	/**
	 * Upserts comments by MAC, ignoring case, updating every duplicate entry. It then copies each
	 * comment into the host name of the first matching station, so the comment shows at once
	 * without another config fetch.
	 */
	public synchronized void updateDeviceComment(List<RemoteConfigHelper.DeviceComment> list) {
		setUpdateLater(true);
		boolean bFind = false;
		for(RemoteConfigHelper.DeviceComment dvcItem : list) {
			bFind = false;
			for(StationInfo itemInfo : mDeviceCommentList) {
				if(dvcItem.getMac().equalsIgnoreCase(itemInfo.getMac())) {
					itemInfo.setHostName(dvcItem.getComment());
					bFind = true;
				}
			}
			if(!bFind) {
				StationInfo stationInfo = new StationInfo();
				stationInfo.setMac(dvcItem.getMac());
				stationInfo.setHostName(dvcItem.getComment());
				mDeviceCommentList.add(stationInfo);
			}
		}

		List<? extends StationInfo> mStationList = MessageHandle.getInstance().getStationList();
		for(RemoteConfigHelper.DeviceComment dvcItem : list) {
			for(StationInfo itemInfo : mStationList) {
				if(itemInfo.getMac().equalsIgnoreCase(dvcItem.getMac())) {
					itemInfo.setHostName(dvcItem.getComment());
					break;
				}
			}
		}
	}

	/**
	 * Returns the first entry whose MAC matches, ignoring case, or null when there is none.
	 */
	public StationInfo findRateLimit(String strMac) {
		for(StationInfo stationInfo : mRateLimitList) {
			if(stationInfo.getMac().equalsIgnoreCase(strMac)) {
				return stationInfo;
			}
		}
		return null;
	}

	/**
	 * Returns an empty string, never null, when no comment exists, so callers can test the result
	 * with StringUtil.isNull.
	 */
	public String findDeviceComment(String strMac) {
		for(StationInfo stationInfo:mDeviceCommentList) {
			if(stationInfo.getMac().equalsIgnoreCase(strMac)) {
				return stationInfo.getHostName();
			}
		}

		return "";
	}

	/**
	 * Missing keys leave empty strings. Because the new setting is written after the try block, a
	 * failure part-way still stores whatever was read before it, with empty strings for the rest.
	 */
	private void parseWiFiSetting(JSONObject objItem) {
		String VAP_SSID = "vap_ssid";
		String VAP_PWD  = "vap_pwd";
		String strWiFiName = "";
		String strWiFiPwd  = "";
		try {
			if(objItem.has(VAP_SSID) && objItem.getString(VAP_SSID) != "null") {
				strWiFiName = objItem.getString(VAP_SSID);
			}
			if(objItem.has(VAP_PWD) && objItem.getString(VAP_PWD) != "null") {
				strWiFiPwd = objItem.getString(VAP_PWD);
			}
		} catch (Exception e) {
			LogUtil.warn(TAG, "<parseWiFiSetting> exception:"+e.toString());
		}

		mWiFiSetting.setWiFiSetting(new WiFiSetting(strWiFiName, strWiFiPwd));
	}

	/**
	 * The earlier power value survives when the key is absent or the read throws.
	 */
	private void parsePower(JSONObject objItem) {
		String POWER = "power";
		try {
			if(objItem.has(POWER) && objItem.getString(POWER) != "null") {
				mPower = objItem.getInt(POWER);
			}
		} catch(Exception e) {
			LogUtil.warn(TAG, "<parsePower> exception:"+e.toString());
		}
	}

	/**
	 * The stored password is replaced only when the key is present; otherwise the earlier value is
	 * kept.
	 */
	private void parseLoginPwd(JSONObject objItem) {
		String PWD = "admin_pwd";

		try {
			if(objItem.has(PWD) && objItem.getString(PWD) != "null") {
				mLoginPwd = objItem.getString(PWD);
			}
		} catch (Exception e) {
			LogUtil.warn(TAG, "<parseLoginPwd> exception:"+e.toString());
		}
	}

	/**
	 * The list is cleared and rebuilt only when block_with_names is present. A failure part-way
	 * leaves the entries added so far.
	 */
	private synchronized void parseBlackList(JSONObject objItem) {

		try {
			String MACS = "block_with_names";
			String MAC  = "mac";
			String NAME = "n";
			if(objItem.has(MACS)) {
				mBlackList.clear();

				JSONArray arr = objItem.getJSONArray(MACS);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					StationInfo stationInfo = new StationInfo();
					if(obj.has(MAC)) {
						stationInfo.setMac(obj.getString(MAC));
					}
					// A non-empty device comment always wins over the name sent by the router.
					// Without a router name, the comment is used, which is an empty string when no
					// comment exists.
					if(obj.has(NAME)) {
						if(obj.getString(NAME) != "null") {
							stationInfo.setHostName(obj.getString(NAME));
							if(!StringUtil.isNull(findDeviceComment(stationInfo.getMac()))){
								stationInfo.setHostName(findDeviceComment(stationInfo.getMac()));
							}
						} else {
							stationInfo.setHostName(findDeviceComment(stationInfo.getMac()));
						}
					} else {
						stationInfo.setHostName(findDeviceComment(stationInfo.getMac()));
					}

					mBlackList.add(stationInfo);
				}
			}

		} catch (Exception e) {
			LogUtil.warn(TAG, "<parseBlackList> exception:"+e.toString());
		}
	}

	/**
	 * A present rcs key whose text equals "null" empties the list. An absent key leaves the list
	 * untouched.
	 */
	private void parseRateLimitList(JSONObject objItem) {
		try {
			String RCS      = "rcs";
			String MAC      = "mac";
			String RX_LIMIT = "rx_limit";
			String TX_LIMIT = "tx_limit";
			if(objItem.has(RCS)) {
				if(objItem.getString(RCS) == "null") {
					LogUtil.trace(TAG, "rcs list is null");
					mRateLimitList.clear();
				} else {
					JSONArray arr = objItem.getJSONArray(RCS);

					mRateLimitList.clear();
					for(int i = 0; i < arr.length(); i++) {
						StationInfo rateLimitInfo = new StationInfo();
						JSONObject obj = arr.getJSONObject(i);
						if(obj.has(MAC)) {
							rateLimitInfo.setMac(obj.getString(MAC));
						}
						// isRateLimit ends up reflecting whichever limit is processed last. For
						// example, an rx_limit of 1000 with a null tx_limit converts rx and stores
						// it, but tx_limit 0 then sets isRateLimit false.
						if(obj.has(RX_LIMIT)) {
							if(obj.getString(RX_LIMIT) != "null") {
								rateLimitInfo.isRateLimit = true;
								rateLimitInfo.rx_limit = MessageRemote.getkbRateBybps(obj.getLong(RX_LIMIT));
							} else {
								rateLimitInfo.isRateLimit = false;
								rateLimitInfo.rx_limit = 0;
							}
						}
						if(obj.has(TX_LIMIT)) {
							if(obj.getString(TX_LIMIT) != "null") {
								rateLimitInfo.isRateLimit = true;
								rateLimitInfo.tx_limit = MessageRemote.getkbRateBybps(obj.getLong(TX_LIMIT));
							} else {
								rateLimitInfo.isRateLimit = false;
								rateLimitInfo.tx_limit = 0;
							}
						}

						// Every array element is appended, even one without a MAC or limits.
						mRateLimitList.add(rateLimitInfo);
					}
				}
			}

		} catch (Exception e) {
			LogUtil.warn(TAG, "<parseRateLimitList> exception:"+e.toString());
		}
	}

	/**
	 * The list is rebuilt only when the key is present. For a repeated MAC, findDeviceComment
	 * returns the earliest entry.
	 */
	private void parseDeviceComment(JSONObject objItem) {

		try {
			String MAC = "mac";
			String DEVICE_NAME = "n";
			String COMMENTLIST = "mms";

			if (objItem.has(COMMENTLIST)) {
				mDeviceCommentList.clear();
				JSONArray arr = objItem.getJSONArray(COMMENTLIST);
				for (int i = 0; i < arr.length(); i++) {
					StationInfo stationInfo = new StationInfo();
					JSONObject obj = arr.getJSONObject(i);
					// An entry is appended even when it has no mac or its name is "null", and it
					// then keeps StationInfo's default values.
					if (obj.has(MAC)) {
						stationInfo.setMac(obj.getString(MAC));
					}
					if (obj.has(DEVICE_NAME)) {
						if (obj.getString(DEVICE_NAME) != "null") {
							stationInfo.setHostName(obj.getString(DEVICE_NAME));
						}
					}

					mDeviceCommentList.add(stationInfo);
				}
			}
		} catch (Exception e) {
			LogUtil.warn(TAG, "<parseDeviceComment> exception:" + e.toString());
		}
	}

	/**
	 * Creates the holder before parsing, so getSpeedRouterInfo is non-null after any parseConfig
	 * that reaches this call. Only fields present in the info object are overwritten, and older
	 * values remain for the others.
	 */
	private synchronized void parseRouterInfo(JSONObject objRoot) {
		String INFO="info";
		String WAN_IP= "wan_ip";
		String ADDRESS="adr";
		String CARRIER="carrier";

		if(mSpeedRouterInfo == null)
			mSpeedRouterInfo = new SpeedRouterInfo();

		try {
			if(objRoot.has(INFO)) {
				JSONObject objItem = objRoot.getJSONObject(INFO);
				if(objItem.has(WAN_IP) && objItem.getString(WAN_IP) != "null") {
					mSpeedRouterInfo.wan_ip = objItem.getString(WAN_IP);
				}

                if(objItem.has(ADDRESS) && objItem.getString(ADDRESS) != "null") {
                    mSpeedRouterInfo.location = objItem.getString(ADDRESS);
                }

                if(objItem.has(CARRIER) && objItem.getString(CARRIER) != "null") {
                    mSpeedRouterInfo.net_provider = objItem.getString(CARRIER);
                }
			}
		} catch(Exception e) {
			LogUtil.warn(TAG, "<parseRouterInfo> exception:"+e.toString());
		}
	}

	public synchronized void parseConfig(String strConfig) {
		// the config holds the admin and Wi-Fi passwords, so its content is not logged
		LogUtil.trace(TAG, "<parseConfig> enter");
		try {
			// Each sub-parser catches its own exceptions, so one bad section does not stop the
			// rest. This outer catch covers text that is not JSON or a result that is not an
			// object.
			JSONObject allObj = new JSONObject(strConfig);

			if (allObj.has("result")) {
				JSONObject objResult = allObj.getJSONObject(RemoteMsgHelper.RESULT);
				parseWiFiSetting(objResult);
				parseLoginPwd(objResult);
				parsePower(objResult);
				parseRateLimitList(objResult);
				// Device comments are parsed before the blacklist because parseBlackList looks
				// names up with findDeviceComment. In the reverse order, blacklist names would
				// come from the previous config.
				parseDeviceComment(objResult);
				parseRouterInfo(objResult);
				parseBlackList(objResult);
			}
		} catch (Exception e) {
			LogUtil.warn(TAG, "<parseConfig> exception:" + e.toString());
		}
	}

	/**
	 * Matches by MAC, ignoring case, and copies the new data into every matching entry. An
	 * unmatched router is stored as the passed object itself.
	 */
	public synchronized void updateURouterList(URouterInfo urouter) {
		boolean bFind = false;

		for(URouterInfo itemInfo : mURouterList) {
			if(itemInfo.mac.equalsIgnoreCase(urouter.mac)) {
				itemInfo.setURouter(urouter);
				bFind = true;
			}
		}

		if(!bFind)
			mURouterList.add(urouter);
	}

	public SpeedRouterInfo getSpeedRouterInfo() {
		return mSpeedRouterInfo;
	}

	/**
	 * Each lookup has a side effect: it adds the time elapsed since the last lookup to
	 * runningTimeInMills. For example, if currentTimeInMills is 1000 and the call happens at 4000,
	 * runningTimeInMills grows by 3000 and currentTimeInMills becomes 4000. It returns null when
	 * no MAC matches.
	 */
	public URouterInfo getURouterInfo(String mac) {
		for(URouterInfo itemInfo : mURouterList) {
			if(itemInfo.mac.equalsIgnoreCase(mac))  {
				itemInfo.runningTimeInMills += System.currentTimeMillis() - itemInfo.currentTimeInMills;
				itemInfo.currentTimeInMills = System.currentTimeMillis();
				return itemInfo;
			}
		}

		return null;
	}

	/**
	 * Creates the statistic on first use and re-parses into the same instance afterwards, so
	 * references already handed out by getURouterStatistic see the new data.
	 */
	public void parseURouterStatistic(final String strResult) {
		if(mURouterStatistic == null)
			mURouterStatistic = new URouterStatistic(strResult);
		else
			mURouterStatistic.parseJson(strResult);
	}

	public URouterStatistic getURouterStatistic() {
		return mURouterStatistic;
	}

    /**
     * Details are keyed by the MAC parsed from the reply. A later reply for the same MAC replaces
     * the earlier detail, and the map stays null until the first call.
     */
    public void parseTerminalDetail(final String strResult) {
        if(mTerminalDetailMap == null)
            mTerminalDetailMap = new HashMap<String, TerminalDetail>();

        TerminalDetail data = new TerminalDetail(strResult);
        mTerminalDetailMap.put(data.getMac(), data);
    }
    public HashMap<String, TerminalDetail> getTerminalDetail() {
        return mTerminalDetailMap;
    }

    /**
     * The same list instance is passed on every call, so whether entries accumulate depends on
     * ExploreNeighbor's constructor.
     */
    public void parseNeighborList(final String strResult) {
        if(mExploreNeighborsList == null)
           mExploreNeighborsList  = new ArrayList<ExploreNeighbor>();

        // the constructor fills the given list
        new ExploreNeighbor(strResult, mExploreNeighborsList);
    }
    public List<ExploreNeighbor> getExploreNeighborList() {
        return mExploreNeighborsList;
    }

    /**
     * The parsed details attach to the first neighbor whose MAC matches, ignoring case. If the
     * neighbor list is null or no neighbor matches, the details are dropped.
     */
    public void parseNeighborDetail(final String mac, final String strResult) {
        List<ExploreNeighborDetail>  mExploreNeighborDetailsList = new ArrayList<ExploreNeighborDetail>();
        new ExploreNeighborDetail(strResult, mExploreNeighborDetailsList);
        if(mExploreNeighborsList != null) {
            for (ExploreNeighbor item : mExploreNeighborsList) {
                if (item.getMac().equalsIgnoreCase(mac)) {
                    item.setDetailList(mExploreNeighborDetailsList);
                    break;
                }
            }
        }
    }

    /**
     * Lazily creates the recent list once and reuses it for every later reply.
     */
    public void parseExploreRecentList(final String strResult) {
        if(mExploreRecentsList == null)
            mExploreRecentsList = new ArrayList<ExploreRecent>();

        new ExploreRecent(strResult, mExploreRecentsList);
    }
    public List<ExploreRecent> getExploreRecentList() {
        return mExploreRecentsList;
    }

    /**
     * Re-parses into the existing instance after the first call, keeping the object that callers
     * already hold.
     */
    public void parseExploreCommnity(final String strResult) {
        if(mExploreCommunity ==  null) {
            mExploreCommunity = new ExploreCommunity(strResult);
        } else {
            mExploreCommunity.parseJson(strResult);
        }
    }
    public ExploreCommunity getExploreCommnity() {
        return mExploreCommunity;
    }

    /**
     * Replies are appended through the same list, and isSpeedTestDone inspects only its final
     * entry.
     */
    public void parseSpeedTestResult(final String strResult) {
        if(mSpeedTestResultsList == null)
            mSpeedTestResultsList = new ArrayList<SpeedTestResult>();

        new SpeedTestResult(strResult, mSpeedTestResultsList);
    }

	/**
	 * The info object is created before parsing, so after any call it is non-null with online true
	 * and both force flags false unless the reply says otherwise. Each field changes only when its
	 * key is present.
	 */
	public void parseCheckUpgrade(final String strJson) {
		LogUtil.trace(TAG, "<parseCheckUpgrade> ----------------.json:"+strJson);
		if(mForceUpgradeInfo == null)
			mForceUpgradeInfo = new ForceUpgradeInfo();

		try {
			JSONObject allObj = new JSONObject(strJson);

			if(allObj.has("result")) {
				JSONObject objResult = allObj.getJSONObject(RemoteMsgHelper.RESULT);
				if(objResult.has("online")) {
					mForceUpgradeInfo.online = objResult.getBoolean("online");
				}
				if(objResult.has("forceDeviceUpdate")) {
					mForceUpgradeInfo.forceDeviceUpdate = objResult.getBoolean("forceDeviceUpdate");
				}
				if(objResult.has("forceAppUpdate")) {
					mForceUpgradeInfo.forceAppUpdate = objResult.getBoolean("forceAppUpdate");
				}
				if(objResult.has("currentDVB")) {
					mForceUpgradeInfo.strDeviceCurrentVersion = objResult.getString("currentDVB");
				}
				if(objResult.has("currentAVB")) {
					mForceUpgradeInfo.strAppCurrentVerion = objResult.getString("currentAVB");
				}

				return;
			}
		} catch(Exception e) {
			LogUtil.warn(TAG, "<parseConfig> exception:"+e.toString());
		}
	}

    public List<SpeedTestResult> getSpeedTestResult() {
        return mSpeedTestResultsList;
    }

    /**
     * Returns false while no results exist. Otherwise the test counts as finished when the most
     * recently added result reports isLast.
     */
    public boolean isSpeedTestDone() {
        if(mSpeedTestResultsList != null && mSpeedTestResultsList.size() > 0) {
            SpeedTestResult item = mSpeedTestResultsList.get(mSpeedTestResultsList.size() - 1);
            return item.isLast();
        }

        return false;
    }

}
