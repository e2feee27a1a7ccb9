/*
 * Keeps a running picture of nearby Wi-Fi access points across successive scans and rates the 2.4
 * GHz and 5 GHz channels. handleScanResult takes each scan list and deduplicates it by BSSID, then
 * merges it into a persistent map and default-ordered list that drop entries missing for several
 * scans. It copies that list into SSID, BSSID, channel and signal ordered lists, buckets entries
 * by channel, scores the channels, groups entries by company and picks recommended channels. It
 * then posts an update message and schedules the next scan. Readers get views through
 * getBhuScanResult, which applies the current sort type and band filter, and the lists it returns
 * are shared objects locked on themselves.
 */
package com.mivivik.module.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.mivivik.base.BaseApplication;
import com.mivivik.entity.CompanyInfo;
import com.mivivik.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BhuScanResultMgr {
	private static final String TAG = BhuScanResultMgr.class.getSimpleName();
	
    /**
     * Band and overall averages written by computerChanScore and truncated to int by the getters.
     */
    private float mScore2G;
	private float mScore5G;
	private float mEnvironScore ;
	/**
	 * Best-scoring channel numbers picked by computerRecommendChannel; both are 0 until the first
	 * processed scan sets them.
	 */
	private int mRecommendChannel2G;
	private int mRecommendChannel5G;

    // 选中的2G/5G 扫描结果
	private BhuScanResult mBhuSr2G;
	/**
	 * Entries chosen through setSelected2G and setSelected5G; processDefault matches them to list
	 * entries by BSSID, ignoring case, to move them near the top.
	 */
	private BhuScanResult mBhuSr5G;
	
	 // 扫描结果列表
    private List<ScanResult> mScanResultList;
    private WifiManager mWifiMgr;
    
    // wifi状态
	private WifiStatus mWifiStatus;
	
    // 扫描状态:开始
    public static final int STATUS_START = 21;

    // 扫描状态:停止
    public static final int STATUS_STOP = 22;

    // 普通扫描间隔: 4000ms
    public static final long SCAN_INTERVAL_DEFAULT = 4000;

    // 快速扫描间隔: 1000ms
    public static final long SCAN_INTERVAL_FAST = 1000;
    
    // 2G 列表
    public static final int LIST_2G = 10;

    // 5G 列表
    public static final int LIST_5G = 11;

    // 全部列表
    public static final int LIST_ALL = 12;
    
    // 扫描间隔
	private long mScanInterval = SCAN_INTERVAL_DEFAULT;
	
    // 是否是快速扫描
	private boolean mIsFast = false;
	
    // 当前连接的频道
	private int mCurrChannel = 0;
	
    // 上一次推荐的频道
	private int mLastRecommendChannel2G = 0;
	/**
	 * Together with mLastRecommendChannel2G, holds the last recommendation written, which
	 * computerRecommendChannel compares against before replacing a recommendation.
	 */
	private int mLastRecommendChannel5G = 0;

    // 排序类型: 默认无排序
	private SORT_TYPE mCurrSortType = SORT_TYPE.SORT_DEFAULT;
	
    // 当前扫描状态: 默认为开始扫描
	private int mCurrStatus = STATUS_START;
	
    // 扫描结果接口
	private ScanResultListener mScanResultListener;
	
    // 数据排序列表
	private List<BhuScanResult> mBhuSrByDefaultList = new ArrayList<BhuScanResult>(50);
	/**
	 * Persistent entries keyed by upper-cased BSSID, holding the same objects as
	 * mBhuSrByDefaultList; sortDefault adds and removes entries in both together.
	 */
	private Map<String, BhuScanResult> mBhuScanResultMap = new HashMap<String, BhuScanResult>(50);
	/**
	 * Copies of the default list refilled by initSortData and re-sorted by sortOther on each scan;
	 * getBhuScanResult may hand them out directly, so callers see them refilled in place.
	 */
	private List<BhuScanResult> mBhuSrBySsidList;
    private List<BhuScanResult> mBhuSrByBssidList;
    private List<BhuScanResult> mBhuSrByChannelList;
    private List<BhuScanResult> mBhuSrBySignalList;
    /**
     * Band-filtered views rebuilt by separate2Gand5G on every filtered request and shared by all
     * sort types, so a later request overwrites the list returned earlier.
     */
    private List<BhuScanResult> m2GBhuScanResultList;
    private List<BhuScanResult> m5GBhuScanResultList;

    // 同频对应map
    private SparseArray<List<BhuScanResult>> mSameFreChannelListMap;
    
    // 邻频对应map
    private SparseArray<List<BhuScanResult>> mAdjacentFreChannelListMap;
	
    //有效频道数组
	private static final int[] CHANNEL = {1,2,3,4,5,6,7,8,9,10,11,12,13,149,153,157,161,165};
	
    //各频道得分
	private SparseIntArray mChannelScoreMap;
	
    // 公司列表
	private Map<String, List<BhuScanResult>> mCompanyListMap;
	
    // 扫描结果接口
    public static interface ScanResultListener {
		/**
		 * Receives the company info looked up for the entry whose SSID matches the current
		 * connection; called from updateApconnectionInfo when such a match is found.
		 */
		public void scanResult(CompanyInfo cInfo);
	}
	
    // 扫描结果排序方式代码
	public enum SORT_TYPE {  
		/**
		 * SORT_DEFAULT keeps first-seen order with the connected and selected entries moved to the
		 * top; the others order by SSID or BSSID ignoring case, by ascending frequency, or by
		 * descending signal level.
		 */
		SORT_DEFAULT, 
		SORT_SSID, 
		SORT_BSSID, 
		SORT_CHANNEL, 
		SORT_SIGNAL
		} ;
    // 超时次数
	private static final int OVERTIME_TIMES = 5;
	
	/**
	 * Creates every list and map up front so later methods can clear and refill them without null
	 * checks; the two channel maps get one empty list per CHANNEL entry, which the clearing,
	 * bucketing and scoring methods rely on.
	 */
	public BhuScanResultMgr(WifiManager wifiBgr, WifiStatus wifiStatus) {
		mBhuSrByDefaultList = new ArrayList<BhuScanResult>(50);
		mBhuSrBySsidList = new ArrayList<BhuScanResult>(50);
		mBhuSrByBssidList = new ArrayList<BhuScanResult>(50);
		mBhuSrByChannelList = new ArrayList<BhuScanResult>(50);
		mBhuSrBySignalList = new ArrayList<BhuScanResult>(50);
		m2GBhuScanResultList = new ArrayList<BhuScanResult>();
		m5GBhuScanResultList = new ArrayList<BhuScanResult>();
		mSameFreChannelListMap = new SparseArray<List<BhuScanResult>>(50);
		mAdjacentFreChannelListMap = new SparseArray<List<BhuScanResult>>(50);
		initSameFreChannelListMap();
		initAdjacentFreChannelListMap();
		mChannelScoreMap = new SparseIntArray(50);
		mCompanyListMap = new HashMap<String, List<BhuScanResult>>(50);
		this.mWifiMgr = wifiBgr;
		this.mWifiStatus = wifiStatus;
	}
	

	/**
	 * Channels up to 15 count as 2.4 GHz, so this also returns true while mCurrChannel is 0, as
	 * when the last rebuild found no connected frequency.
	 */
	public boolean isChannel2G() {
		return (mCurrChannel<=15);
	}


	public int get2GChannelScore() {
		return (int) mScore2G;
	}
	

	public int get5GChannelScore() {
		return (int) mScore5G;
	}
	

	public SparseArray<List<BhuScanResult>> getAdjacentFreChannelListMap() {
		return mAdjacentFreChannelListMap;
	}


    /**
	 * get compare list by scan result sort
	 * 
	 * @param listType
	 * @return
     * wifi扫描结果排序
	 */
	public List<BhuScanResult> getBhuScanResult(int listType) {
		// Returns null before the first non-empty scan and for a listType other than LIST_2G,
		// LIST_5G or LIST_ALL; otherwise it returns one of the shared internal lists, not a copy.
		List<BhuScanResult> list = null;
        // 检查扫描结果
		if (mScanResultList == null || mScanResultList.size() == 0) {
			LogUtil.error(TAG, "<File: " + TAG + "  Func: getBhuScanResult> mScanResultList : " + mScanResultList);
			return list;
		}
		LogUtil.trace(TAG, "<File: " + TAG + "  Func: getBhuScanResult> mCurrSortType : " + mCurrSortType);
		switch (mCurrSortType) {
		case SORT_DEFAULT:
			list = handleSortDefault(listType);
			break;
		case SORT_SSID:
			list = handleSortOther(listType, mBhuSrBySsidList);
			break;
		case SORT_BSSID:
			list = handleSortOther(listType, mBhuSrByBssidList);
			break;
		case SORT_CHANNEL:
			list = handleSortOther(listType, mBhuSrByChannelList);
			break;
		case SORT_SIGNAL:
			list = handleSortOther(listType, mBhuSrBySignalList);
			break;
		default:
			break;
		}
		return list;
	}

	/**
	 * Indexes 0 to 12 of this array hold the 2.4 GHz channels and 13 to 17 the 5 GHz ones, the
	 * split every scoring loop here assumes.
	 */
	public int[] getChannelArray() {
		return CHANNEL;
	}

	/**
	 * @return the mChannelScoreMap
	 */
	public SparseIntArray getChannelScoreMap() {
		return mChannelScoreMap;
	}

	public Map<String, List<BhuScanResult>> getCompanyListMap() {
		return mCompanyListMap;
	}

	public int getCurrChannelScore() {
		LogUtil.debug(TAG, "<File: " + TAG + "  Func: getCurrChannelScore> mCurrChannel : " + mCurrChannel);
		int nChannel = 0;
		// 0 means no connected channel is known; a channel absent from mChannelScoreMap also
		// yields 0, the SparseIntArray default.
		if(mCurrChannel != 0)
			nChannel  = mChannelScoreMap.get(mCurrChannel);

		return nChannel;
	}

	public int getEnvironmentScore() {
		return (int) mEnvironScore;
	}

	/**
	 * @return the mRecommendChannel2G
	 */
	public int getRecommendChannel2G() {
		return mRecommendChannel2G;
	}

	/**
	 * @return the mRecommendChannel5G
	 */
	public int getRecommendChannel5G() {
		return mRecommendChannel5G;
	}

	/**
	 * get current status
	 * 
	 * @return
     * 获取当前状态
	 */
	public int getRunStatus() {
		return mCurrStatus;
	}

	/**
	 * @return the mSameFreChannelListMap
	 */
	public SparseArray<List<BhuScanResult>> getSameFreChannelListMap() {
		return mSameFreChannelListMap;
	}

    /**
	 * get selected first compare item
	 * 
	 * @return
	 */
	public BhuScanResult getSelected2G() {
		return mBhuSr2G;
	}

	/**
	 * get selected second compare item
	 * 
	 * @return
     * 获取选中的第二比较器
	 */
	public BhuScanResult getSelected5G() {
		return mBhuSr5G;
	}

    /**
	 * get current sort type
	 * 
	 * @return
     * 获取当前排序类型
	 */
	public SORT_TYPE getSortType() {
		return mCurrSortType;
	}

	/**
	 * 处理wifi扫描结果
	 */
	public synchronized void handleScanResult(List<ScanResult> srList) {
		// Synchronized so two scan callbacks cannot interleave the rebuild; checkSameScanResult
		// clears and refills the list passed in, so the caller's list is changed too.
		LogUtil.trace(TAG, "<File: " + TAG + "  Func: handleScanResult> enter, status:"	+ mCurrStatus);
		// 重新设置保存数据
		this.mScanResultList = srList;
		
		// 处理不同的WIFI识别扫描结果
		switch (mCurrStatus) {
		case STATUS_START:
			// The order matters: duplicates are removed first, and sortDefault merges into the
			// list that initSortData copies. Channel buckets must be filled before scoring, and
			// adjacent lists emptied before computerAdjacentFre refills them. The recommendation
			// reads the scores just written.
			checkSameScanResult();
			// Locks the default list that updateApconnectionInfo and processDefault also lock, so
			// they never see it half rebuilt.
			synchronized (mBhuSrByDefaultList) {
				sortDefault();
				initSortData();
				sortOther();
				initSameFreChannelData();
				clearAdjacentFreChannelData();
				
				computerChanScore();// 计算AP 2.4g/ 5G 频道得分情况
				fillCompanyData();// 将列表归类到相应的公司
				computerRecommendChannel();// 计算得分最高的推荐频道
			}
			// 发送扫描结果更新消息
			BaseApplication.getInstance().sendEmptyMessage(WiFiEngine.BHU_SCAN_RESULT_AVAILABLE);
			// Waits out the rest of the scan interval on this thread before requesting the next
			// scan, unless fast mode is set.
			loopScan(true);
			break;
		// When stopped, the new list is stored but nothing is rebuilt and no scan is requested;
		// the connection info below is still refreshed from the previous data.
		case STATUS_STOP:
			break;
		default:
			LogUtil.trace(TAG, "<func: handleScanResult> never get here, status:"+ mCurrStatus);
		}
		// 更新已连接AP的信息
		synchronized (mBhuSrByDefaultList) {
			updateApconnectionInfo();
		}
		
		LogUtil.trace(TAG, "<File: " + TAG + "  Func: handleScanResult> <<<<<<<< end >>>>>>");
	}

	/**
	 * 更新存储的连接信息
	 */
	private void updateApconnectionInfo() {
		LogUtil.trace(TAG, "<File: " + TAG
				+ "  Func: updateApconnectionInfo> enter.");
		// Acts only while connected with a known SSID; it matches by SSID with double quotes
		// stripped on both sides, and the first match in default-list order wins.
		ApConnectionInfo info = mWifiStatus.apConInfo;
		if (mWifiStatus.isWifiConnected && info != null
				&& info.strEssId != null) {
			BhuScanResult bsr;
			for (Iterator<BhuScanResult> iterator = mBhuSrByDefaultList
					.iterator(); iterator.hasNext();) {
				bsr = iterator.next();
				if (bsr.SSID.replaceAll("\"", "").equals(info.strEssId.replaceAll("\"", ""))) {
					LogUtil.trace(TAG, "<File: " + TAG
							+ "  Func: updateApconnectionInfo>"
							+ " bsr.SSID : " + bsr.SSID.replaceAll("\"", "") + "  info.strEssId : "
							+ info.strEssId.replaceAll("\"", ""));
					CompanyInfo cInfoTemp = MacDBUtil.getInstance().getCompanyViaMac(bsr.BSSID);
					// Fills the BSSID and company fields only when the stored BSSID is null or the
					// all-zero string, so a known BSSID is kept even if another entry shares the
					// SSID.
					if (info.strBssId == null
							|| info.strBssId.equals("00:00:00:00:00:00")) {
						info.strBssId = bsr.BSSID;
						info.strCompany = cInfoTemp.companyName;
						info.nLogoId = cInfoTemp.companyImgId;
						info.strAbbr = cInfoTemp.companyAbbr;
						LogUtil.trace(TAG, "<File: " + TAG
								+ "  Func: updateApconnectionInfo>"
								+ " ssid : " + info.strEssId + "  bssid : "
								+ info.strBssId);
					}
					// The listener gets the matched entry's company info even when the stored info
					// was left unchanged, and the search ends at this first match.
					if (this.mScanResultListener != null) {
						this.mScanResultListener.scanResult(cInfoTemp);
					}
					return;
				}
			}
		} else {
			LogUtil.warn(TAG, "<File: " + TAG
					+ "  Func: updateApconnectionInfo>"
					+ " mWifiStatus isWifiConnected is false.");
		}
	}
	
	/**
	 * 设置扫描接口
	 * @param l
	 */
	public void setScanResultListener(ScanResultListener l) {
		mScanResultListener = l;
	}

	
	/**
	 * 循环调用wifi 扫描
	 *  
	 */
	public void loopScan(boolean isWait) {
		// Measures the time since the last startScan request. With the 4000 ms default, a request
		// 1500 ms ago gives a 2500 ms sleep and one 5000 ms ago gives 0. On the first call
		// mStartScanTime is 0, so there is no wait.
		mEndScanTime = System.currentTimeMillis();
		long delay = mEndScanTime - mStartScanTime;	
		if(delay > mScanInterval)
			delay =0;
		else
			delay = mScanInterval - delay;
		long sleep = delay;
		// Skips the sleep in fast mode and when isWait is false, as from setRunStatus, so a
		// restart scans at once.
		if (!mIsFast && isWait) {
			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The status is checked after the sleep, so a stop requested during it still prevents the
		// scan.
		if(!mWifiMgr.isWifiEnabled() || (mCurrStatus == STATUS_STOP))
		{
			return;
		}
		boolean ret = mWifiMgr.startScan();
		int  index = 0;
		// Retries a refused scan and posts a failure message on each retry. After OVERTIME_TIMES
		// retries the loop gives up by forcing ret, so one call makes at most 6 startScan requests
		// and posts at most 5 messages.
		while (!ret) {
			LogUtil.error(TAG, "<File: " + TAG + "  Func: onReceive> scan ret is false.");
			ret = mWifiMgr.startScan();
			// 通知扫描失败
			BaseApplication.getInstance().sendEmptyMessage(WiFiEngine.BHU_SCAN_RESULT_UNAVAILABLE);
			if(++index>=OVERTIME_TIMES){
				ret = true;
			}
		}
		// Recorded even when every attempt failed, so the next interval is measured from now.
		mStartScanTime = System.currentTimeMillis();
		return;
	}
	/**
	 * Millisecond timestamps used only by loopScan to space scan requests by mScanInterval.
	 */
	long mStartScanTime; 
	long mEndScanTime;

	/**
	 * set scan status
	 * 
	 * @param nStatus
     * 设置扫描状态
	 */
	public void setRunStatus(int nStatus) {
		LogUtil.trace(TAG, "<func: setRunStatus> enter, nStatus:" + nStatus);
		this.mCurrStatus = nStatus;
		// Starting requests a scan at once without waiting; stopping only sets the flag that
		// loopScan and handleScanResult check.
		if (mCurrStatus == STATUS_START) {
			loopScan(false);
		}
	}

	/**
	 * Description:loop scan interval
	 * 设置扫描间隔
	 */
	public void setScanInterval(long interval) {
		mScanInterval = interval;
		// Fast mode is on only for exactly SCAN_INTERVAL_FAST; any other value, even a smaller
		// one, keeps the sleep in loopScan.
		if (mScanInterval == SCAN_INTERVAL_FAST) {
			mIsFast = true;
		} else { 
			mIsFast = false;
		}
	}

	/**
	 * set selected first compare item
	 * 
	 * @param sr2G
     * 设置选择的2G 扫描比较器
	 */
	public void setSelected2G(BhuScanResult sr2G) {
		mBhuSr2G = sr2G;
		// Posts the update message so views re-read the list with the new entry moved up;
		// setSelected5G and setSortType do the same.
		BaseApplication.getInstance().sendEmptyMessage(WiFiEngine.BHU_SCAN_RESULT_AVAILABLE);
	}
	
	/**
	 * set selected second compare item
	 * 
	 * @param sr5G
     * 设置选择的5G 扫描比较器
	 */
	public void setSelected5G(BhuScanResult sr5G) {
		mBhuSr5G = sr5G;
		BaseApplication.getInstance().sendEmptyMessage(WiFiEngine.BHU_SCAN_RESULT_AVAILABLE);
	}
	
/**
	 * set scan sort type
	 * 
	 * @param nType 排序类型
	 */
	public void setSortType(SORT_TYPE nType) {
		mCurrSortType = nType;
		BaseApplication.getInstance().sendEmptyMessage(WiFiEngine.BHU_SCAN_RESULT_AVAILABLE);
	}


	
	/**
	 * 去重 
	 */
	private void checkSameScanResult() {
		// Keys on the upper-cased BSSID, so for a repeated BSSID the later result wins; results
		// whose trimmed BSSID is the all-zero string are dropped.
		Map<String, ScanResult> checkSameMap = new HashMap<String, ScanResult>(50);
		checkSameMap.clear();
		for (ScanResult bsr : mScanResultList) {
			if (!bsr.BSSID.trim().equalsIgnoreCase("00:00:00:00:00:00")) {
				checkSameMap.put(bsr.BSSID.toUpperCase(), bsr);
			}
		}
		// Refills the same list object in HashMap iteration order, which is not the scan order,
		// and checks each kept result for a 5 GHz channel.
		mScanResultList.clear();
		for(Iterator<String> it = checkSameMap.keySet().iterator(); it.hasNext();)
		{
			String key = it.next();
			mScanResultList.add(checkSameMap.get(key));
			checkDualBandSupported(checkSameMap.get(key));
		}
	}

	private void checkDualBandSupported(ScanResult scanResult) {
		// Runs only until a channel id above 13 is seen; after that the application-wide flag is
		// set, so the dual-band message is posted once.
		if(!BaseApplication.getInstance().isDualBandSupported())
		{
			if(MacDBUtil.getInstance().getChanIdByFrequecy(scanResult.frequency) > 13)
			{
				BaseApplication.getInstance().setDualBandSupported(true);
				BaseApplication.getInstance().sendEmptyMessage(WiFiEngine.BHU_SCAN_RESULT_DUALBAND_SUPPORTED);
			}
		}
	}

	private void clearAdjacentFreChannelData() {
		for(int i = 0; i<CHANNEL.length;i++)
		{
			// The lists are emptied here because computerAdjacentFre only appends to them.
			mAdjacentFreChannelListMap.get(CHANNEL[i]).clear();
		}
	}

	/**
	 * 计算邻频影响数量
	 * @return
	 */
	private int computerAdjacentFre(int index,int lowIndex, int upIndex) {
		// Looks up to three CHANNEL indexes on each side, bounded below by lowIndex and strictly
		// below upIndex. It adds those channels' results to this channel's adjacent list and
		// weights them 4, 3 or 2 for levels of at least -50, at least -65, or lower. Example:
		// index 5 (channel 6) reads channels 3, 4, 5, 7, 8 and 9, while index 0 reads only
		// channels 2 to 4.
		int adjacentFreA = 0;
		int adjacentFreB = 0;
		int adjacentFreC = 0;
		int level = 0;
		int k = index - 1;
		for (; k >= index-3&& k>=lowIndex ; k--) {
			List<BhuScanResult> srList = mSameFreChannelListMap.get(CHANNEL[k]);
			for(BhuScanResult sr:srList){
				mAdjacentFreChannelListMap.get(CHANNEL[index]).add(sr);
				level = sr.level;
				if (level >= -50) {
					adjacentFreA++;
				} else if (level >= -65){
					adjacentFreB++;
				} else {
					adjacentFreC++;
				}
			}
		}
		// 1 2 3 4 5 6 7 8 9 10 11 12 13
		// 后
		k = index + 1;
		for (; k <= index + 3&& k < upIndex; k++) {
			List<BhuScanResult> srList = mSameFreChannelListMap.get(CHANNEL[k]);
			for(BhuScanResult sr:srList){
				mAdjacentFreChannelListMap.get(CHANNEL[index]).add(sr);
				level = sr.level;
				if (level >= -50) {
					adjacentFreA++;
				} else if (level >= -65){
					adjacentFreB++;
				} else {
					adjacentFreC++;
				}
			}
		}
		int adjacentChanScore = adjacentFreA * 4 + adjacentFreB * 3
				+ adjacentFreC * 2;
		return adjacentChanScore;
	}

	/**
	 * 计算频道得分
	 */
	private void computerChanScore() {
		// Each 2.4 GHz channel starts at 99, loses its same-channel and adjacent-channel weights
		// and is floored at 10. Example: one result at -45 on channel 6 and one at -70 on channel
		// 8 give channel 6 a score of 99 - 8 - 2 = 89.
		int i = 0;
		for (; i < 13; i++) {
			int sameChanScore = computerSameFre(i);
			// upIndex 13 keeps the adjacent search among the 2.4 GHz indexes.
			int adjacentChanScore = computerAdjacentFre(i, 0, 13);
			int chanScore = 99 - sameChanScore - adjacentChanScore;
			// 最低分为10
			if (chanScore < 10) {
				chanScore = 10;
			}
			LogUtil.debug(TAG, "<File: " + TAG	+ "  Func: computerChanScore> chan : " 
					+ CHANNEL[i]+ "  score : " + chanScore);
			mChannelScoreMap.put(CHANNEL[i], chanScore);
		}

		// 5 GHz channels use only the same-channel penalty and are stored as 0 without dual-band
		// support, which makes mScore5G 0.
		for (i = 13; i < CHANNEL.length; i++) {
			if(BaseApplication.getInstance().isDualBandSupported())
			{
				// 更新同频数量
				int sameChanScore = computerSameFre(i);
				int chanScore = 99 - sameChanScore;
				if (chanScore < 10) {
					chanScore = 10;
				}
				LogUtil.debug(TAG, "<File: " + TAG
						+ "  Func: computerChanScore> chan : " + CHANNEL[i]
						+ "  score : " + chanScore);
				mChannelScoreMap.put(CHANNEL[i], chanScore);
			}
			else
			{
				// 存入得分
				mChannelScoreMap.put(CHANNEL[i], 0);
			}
		}
		// 计算2G频道得分
		float score2GSum = 0;
		for (i = 0; i < 13; i++) {
			score2GSum += mChannelScoreMap.get(CHANNEL[i]);
		}
		mScore2G = score2GSum / 13;
		LogUtil.debug(TAG, "<File: " + TAG
				+ "  Func: computerChanScore> mScore2G : " + mScore2G);
		
		// 计算5G频道得分
		float score5GSum = 0;
		for (i = 13; i < CHANNEL.length; i++) {
			score5GSum += mChannelScoreMap.get(CHANNEL[i]);
		}
		mScore5G = score5GSum / 5;
		LogUtil.debug(TAG, "<File: " + TAG
				+ "  Func: computerChanScore> mScore5G : " + mScore5G);
		// Without dual-band support the 5 GHz zeros are left out of the overall score by using the
		// 2.4 GHz mean.
		if(BaseApplication.getInstance().isDualBandSupported())
		{
			// 计算环境的状态
			mEnvironScore = (score2GSum + score5GSum) / 18;
		}
		else
		{
			mEnvironScore = mScore2G ;
		}
		LogUtil.debug(TAG, "<File: " + TAG
				+ "  Func: computerChanScore> mEnvironScore : " + mEnvironScore);
	}

	/**
	 * 计算推荐频道
	 */
	private void computerRecommendChannel() {
		// 最高的频道
		int chan = 0;
		int maxScore = 0;
		int i = 0;
		// The strict comparison keeps the lowest-index channel among equal top scores; if every
		// score in the band is 0, chan stays 0.
		for (; i < 13; i++) {
			int score = mChannelScoreMap.get(CHANNEL[i]);
			if (maxScore < score) {
				maxScore = score;
				chan = CHANNEL[i];
			}

		}
		// The new pick replaces the stored recommendation only when this difference is 5 or more;
		// otherwise the previous recommendation stays.
		int interval = Math.abs(maxScore - mLastRecommendChannel2G);
		if (interval >= 5) {
			mRecommendChannel2G = chan;
			mLastRecommendChannel2G = mRecommendChannel2G;
		}

		chan = 0;
		maxScore = 0;
		for (i = 13; i < CHANNEL.length; i++) {
			int score = mChannelScoreMap.get(CHANNEL[i]);
			if (maxScore < score) {
				maxScore = score;
				chan = CHANNEL[i];
			}
		}
		interval = Math.abs(maxScore - mLastRecommendChannel5G);
		if (interval >= 5) {
			mRecommendChannel5G = chan;
			mLastRecommendChannel5G = mRecommendChannel5G;
		}
		LogUtil.debug(TAG, "<File: " + TAG
				+ "  Func: computerRecmmendChannel> chan2G : "
				+ mRecommendChannel2G + "  chan5G : " + mRecommendChannel5G);
	}

	/**
	 * 计算同频的数量
	 * @param index
	 * @return  int
	 */
	private int computerSameFre(int index) {
		// Weights each result in the channel's bucket by level: 8 at -50 or above, 6 at -65 or
		// above, 4 below. Example: results at -40, -60 and -80 give 8 + 6 + 4 = 18.
		List<BhuScanResult> bsrList = mSameFreChannelListMap
				.get(CHANNEL[index]);
		int l = bsrList.size();
		int sameFreA = 0;
		int sameFreB = 0;
		int sameFreC = 0;
		int signal = 0;
		//遍历评测频率相同的AP
		for (int j = 0; j < l; j++) {
			// (-50,0]
			signal = bsrList.get(j).level;
			if (signal >= -50) {
				sameFreA++;
			} else if (signal >= -65) {
				sameFreB++;
			} else {
				sameFreC++;
			}
		}
		int sameChanScore = sameFreA * 8 + sameFreB * 6 + sameFreC * 4;
		return sameChanScore;
	}
	
	/**
	 * 构造公司名称 list 数据
	 */
	private void fillCompanyData() {

		// Empties existing company lists instead of removing their keys, so a company no longer
		// seen stays in mCompanyListMap with an empty list. The lists are then refilled in
		// default-list order, with a new list created for each company seen for the first time.
		List<BhuScanResult> bsrList = mBhuSrByDefaultList;

		Iterator<String> it = mCompanyListMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			List<BhuScanResult> list = mCompanyListMap.get(key);
			if (list != null) {
				list.clear();
			}
		}
		List<BhuScanResult> list;
		for (BhuScanResult bsr : bsrList) {
			list = mCompanyListMap.get(bsr.Company);
			if (list == null) {
				list = new ArrayList<BhuScanResult>();
				mCompanyListMap.put(bsr.Company, list);
			}
			list.add(bsr);
		}
	}

	/**
	 * handle default scan result sort
	 * 
	 * @param listType
	 * @return
     * 处理默认扫描结果排序
	 */
	private List<BhuScanResult> handleSortDefault(int listType) {
		// LIST_ALL reorders the default list itself. A band filter first rebuilds the shared band
		// list, then moves up only that band's selection plus the connected entry. An unknown
		// listType returns null after the split.
		List<BhuScanResult> bhuSrList = null;
		if (listType == LIST_ALL) {
			bhuSrList = mBhuSrByDefaultList;
			processDefault(bhuSrList, mBhuSr2G, mBhuSr5G);
		} else {
			separate2Gand5G(mBhuSrByDefaultList);
			if (listType == LIST_2G) {
				bhuSrList = m2GBhuScanResultList;
				processDefault(bhuSrList, mBhuSr2G, null);
			} else if (listType == LIST_5G) {
				bhuSrList = m5GBhuScanResultList;
				processDefault(bhuSrList, null, mBhuSr5G);
			}
		}
		return bhuSrList;
	}

	/**
	 * handle other type scan result sort
	 * 
	 * @param listType
	 * @param srList
	 * @return
     * 处理其他类型的扫描结果排序
	 */
	private List<BhuScanResult> handleSortOther(int listType,
			List<BhuScanResult> srList) {
		// Returns the sorted list or its band split without moving any entries, so the connected
		// and selected entries keep their sorted positions.
		List<BhuScanResult> bhuSrList = null;
		if (listType == LIST_ALL) {
			bhuSrList = srList;
		} else {
			separate2Gand5G(srList);
			if (listType == LIST_2G) {
				bhuSrList = m2GBhuScanResultList;
			} else if (listType == LIST_5G) {
				bhuSrList = m5GBhuScanResultList;
			}
		}
		return bhuSrList;
	}

	/**
	 * 初始化邻频对应map
	 */
	private void initAdjacentFreChannelListMap() {
		for (int i =0; i<CHANNEL.length;i++) {
			mAdjacentFreChannelListMap.put(CHANNEL[i],new ArrayList<BhuScanResult>());
		}
	}

	/**
	 * 初始化同频数据
	 */
	private void initSameFreChannelData() {
		// Buckets are rebuilt from scratch on each scan; mCurrChannel is reset first, so it stays
		// 0 unless the stored connection has a non-zero frequency.
		for (int i = 0; i<CHANNEL.length;i++) {
			mSameFreChannelListMap.get(CHANNEL[i]).clear();
		}
		int chan = 0;
		mCurrChannel = 0;
		ApConnectionInfo info = mWifiStatus.apConInfo;
		//若当前连接wifi 则为当前的wifi 设置频道
		if(info != null && info.nFreq!=0)
		{
			mCurrChannel = MacDBUtil.getInstance().getChanIdByFrequecy(info.nFreq);
		}

		for(BhuScanResult bsr:mBhuSrByDefaultList)
		{
			// 若当前频率是该频率已在配置文件定义
			chan = MacDBUtil.getInstance().getChanIdByFrequecy(bsr.frequency);

			// A channel id of 0 means the frequency is not mapped, so the result is logged and
			// left out of scoring.
			if(chan == 0)
			{
				LogUtil.warn(TAG, "<func: initChannelData> illegal chan:"+chan +"freq:" + bsr.frequency);
				continue;
			}

			// Buckets are keyed by channel number, not CHANNEL index, matching the CHANNEL[i]
			// lookups in the scoring methods.
			mSameFreChannelListMap.get(chan).add(bsr);
		}		
	}

	/**
	 * 初始化同频对应map
	 */
	private void initSameFreChannelListMap() {
		for (int i = 0; i < CHANNEL.length; i++) {
			mSameFreChannelListMap.put(CHANNEL[i],
					new ArrayList<BhuScanResult>());
		}
	}

	/**
	 * 初始化 
	 */
	private void initSortData() {
		// Each sort list is refilled from the merged default list under its own lock, so all lists
		// share the entry objects and differ only in order after sortOther.
		synchronized (mBhuSrBySsidList) {
			mBhuSrBySsidList.clear();
			mBhuSrBySsidList.addAll(mBhuSrByDefaultList);
		}

		synchronized (mBhuSrByBssidList) {
			mBhuSrByBssidList.clear();
			mBhuSrByBssidList.addAll(mBhuSrByDefaultList);
		}

		synchronized (mBhuSrByChannelList) {
			mBhuSrByChannelList.clear();
			mBhuSrByChannelList.addAll(mBhuSrByDefaultList);
		}

		synchronized (mBhuSrBySignalList) {
			mBhuSrBySignalList.clear();
			mBhuSrBySignalList.addAll(mBhuSrByDefaultList);
		}
	}

	/**
	 * process default scan result
	 * 
	 * @param bhuSrList
	 * @param sr2G
	 * @param sr5G
     * 处理默认扫描结果 排序
	 */
	private void processDefault(List<BhuScanResult> bhuSrList,
			BhuScanResult sr2G, BhuScanResult sr5G) {
		// Finds the connected entry by its stored BSSID and the selected entries by theirs,
		// ignoring case. The connected entry's frequency is copied into the connection info, where
		// initSameFreChannelData later turns it into mCurrChannel. Because of the else-if chain,
		// an entry matched as connected is not also taken as a selection.
		if (bhuSrList != null) {
			List<BhuScanResult> tempList = new ArrayList<BhuScanResult>();
			tempList.addAll(bhuSrList);
			ApConnectionInfo info = mWifiStatus.apConInfo;
			BhuScanResult connectedResult = null;
			BhuScanResult selected2GResult = null;
			BhuScanResult selected5GResult = null;

			synchronized (bhuSrList) {
				for (int i = 0; i < bhuSrList.size(); i++) {
					if (info != null && info.strBssId != null
							&& info.strBssId.equalsIgnoreCase(
									bhuSrList.get(i).BSSID)) {
						connectedResult = bhuSrList.get(i);
						// update currently connected freq
						info.nFreq = bhuSrList.get(i).frequency;
						if (selected2GResult != null && selected5GResult != null) {
							break;
						}
					} else if (sr2G != null && sr2G.BSSID
							.equalsIgnoreCase(bhuSrList.get(i).BSSID)) {
						selected2GResult = bhuSrList.get(i);
						if (connectedResult != null && selected5GResult != null) {
							break;
						}
					} else if (sr5G != null && sr5G.BSSID
							.equalsIgnoreCase(bhuSrList.get(i).BSSID)) {
						selected5GResult = bhuSrList.get(i);
						if (connectedResult != null && selected2GResult != null) {
							break;
						}
					}
				}

				// Moving entries to index 0 in the order 5G, 2G, connected leaves the final order
				// connected, selected 2G, selected 5G, then the rest. Example: [A, B, C, D] with D
				// connected and B selected becomes [D, B, A, C].
				if (selected5GResult != null) {
					bhuSrList.remove(selected5GResult);
					bhuSrList.add(0, selected5GResult);
				}
				if (selected2GResult != null) {
					bhuSrList.remove(selected2GResult);
					bhuSrList.add(0, selected2GResult);
				}
				if (connectedResult != null) {
					bhuSrList.remove(connectedResult);
					bhuSrList.add(0, connectedResult);
				}
			}
		}
	}

	/**
	 * 分离2G/5G 的数据
	 * @param bsrList
	 */
	private void separate2Gand5G(List<BhuScanResult> bsrList) {
		// Clears and refills both shared band lists in input order; channel ids above 15 go to the
		// 5G list, and every other id, including the unmapped 0, goes to the 2G list.
		BhuScanResult bsr;
		synchronized (bsrList) {
			m2GBhuScanResultList.clear();
			m5GBhuScanResultList.clear();
			for (int i = 0; i < bsrList.size(); i++) {
				bsr = bsrList.get(i);
				if (MacDBUtil.getInstance().getChanIdByFrequecy(bsr.frequency) > 15) {
					m5GBhuScanResultList.add(bsr);
				} else {
					m2GBhuScanResultList.add(bsr);
				}
			}
		}
	}
	
	/**
	 * sort scan result by default
     * 通过默认扫描结果排序
	 */
	private synchronized void sortDefault() {
		LogUtil.trace(TAG, "<File: " + TAG
				+ "  Func: sortDefault> enter.  map size : "	+ mBhuScanResultMap.size());
		// Merges into the persistent map and list instead of replacing them, so an entry keeps its
		// object and position while it is seen and survives a few missed scans.
		Map<String, BhuScanResult> oldMap = mBhuScanResultMap;
		Map<String, ScanResult> newMap = new HashMap<String, ScanResult>();
		String key;
		BhuScanResult bsr;
		ScanResult sr;
		//把最新扫描结果存入map中
		for (ScanResult result : mScanResultList) {
				LogUtil.debug(TAG, "<File: " + TAG
						+ "  Func: sortDefault> new ScanResult."
						+ "  bssid : " + result.BSSID.toUpperCase());
			// Keys are upper-cased to match mBhuScanResultMap.
			newMap.put(result.BSSID.toUpperCase(), result);
		}

		List<BhuScanResult> removeKeyList = new ArrayList<BhuScanResult>();
		for (Iterator<String> it = oldMap.keySet().iterator(); it.hasNext();) {
			key = it.next();
			bsr = oldMap.get(key);
			LogUtil.debug(TAG, "<File: " + TAG
					+ "  Func: sortDefault > key : " + key);
			if (!newMap.containsKey(key)) {
				// The post-increment means the test reads the count before this miss. Counting
				// from a reset to 0, an entry is removed on its seventh consecutive missed scan,
				// when the value read is 6.
				if (bsr.invisibleCount++ > OVERTIME_TIMES) {
					// 移除旧数据
					 mBhuSrByDefaultList.remove(bsr);
					removeKeyList.add(bsr);
				}
			} else {
				// Seeing the entry again resets its miss count.
				bsr.invisibleCount = 0;
			}
		}
		LogUtil.trace(TAG, "<File: " + TAG
				+ "  Func: sortDefault> remove start.  size : " + mBhuScanResultMap.size());
		// Map removal happens after the loop because removing from oldMap while iterating its key
		// set would throw ConcurrentModificationException.
		for (int i = 0; i < removeKeyList.size(); i++) {
			LogUtil.debug(TAG, "<File: " + TAG
					+ "  Func: sortDefault> remove.  bssid : "
					+ removeKeyList.get(i).BSSID);
			// 移除 超过次数的
			oldMap.remove(removeKeyList.get(i).BSSID.toUpperCase());
		}
		LogUtil.trace(TAG, "<File: " + TAG
				+ "  Func: sortDefault> remove end.  size : "
				+ mBhuScanResultMap.size());

		// 处理最新的值
		for (Iterator<String> it = newMap.keySet().iterator(); it.hasNext();) {
			key = it.next();
			sr = newMap.get(key);
			LogUtil.debug(TAG, "<File: " + TAG
					+ "  Func: sortDefault> new map  key : " + key
					+ "  bssid : " + sr.BSSID);
			// Existing entries are updated in place and keep their list position; new ones are
			// appended, so the default order is first-seen order.
			if (oldMap.containsKey(key)) {
				LogUtil.debug(TAG, "<File: " + TAG	+ "  Func: sortDefault> contains and update.");
				// 已存在更新数据
				bsr = oldMap.get(key);
				bsr.update(sr);
			} else {
				LogUtil.debug(TAG, "<File: " + TAG	+ "  Func: sortDefault> not contains and add.");
				// 添加新的数据
				BhuScanResult newBsr = new BhuScanResult(sr);
				this.mBhuScanResultMap.put(newBsr.BSSID.toUpperCase(), newBsr);
				this.mBhuSrByDefaultList.add(newBsr);
			}
		}

		LogUtil.trace(TAG, "<File: " + TAG
				+ "  Func: sortDefault> exit.  map size : "+ mBhuScanResultMap.size());

	}

	/**
	 * sort scan result by ssid/bssid/channel/signal
     * 通过ssid/bssid/channel/signal 扫描结果排序
	 */
	private void sortOther() {
		// Collections.sort is stable, so entries with equal keys keep their default-list order.
		Collections.sort(this.mBhuSrBySsidList,
				new Comparator<BhuScanResult>() {

					@Override
					public int compare(BhuScanResult sr1, BhuScanResult sr2) {
						return sr1.SSID.compareToIgnoreCase(sr2.SSID);
					}
				});

		Collections.sort(this.mBhuSrByBssidList,
				new Comparator<BhuScanResult>() {

					@Override
					public int compare(BhuScanResult sr1, BhuScanResult sr2) {
						return sr1.BSSID.compareToIgnoreCase(sr2.BSSID);
					}
				});

		Collections.sort(this.mBhuSrByChannelList,
				new Comparator<BhuScanResult>() {
					@Override
					public int compare(BhuScanResult sr1, BhuScanResult sr2) {
						// Ascending frequency groups entries by channel.
						return sr1.frequency - sr2.frequency;
					}
				});

		Collections.sort(this.mBhuSrBySignalList,
				new Comparator<BhuScanResult>() {

					@Override
					public int compare(BhuScanResult sr1, BhuScanResult sr2) {
						// Reversed operands put the strongest signal first, e.g. -40 before -70.
						return sr2.level - sr1.level;
					}
				});
	}
}
