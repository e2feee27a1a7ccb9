/*
 * Represents one station associated with a VAP, built from a wlanstatus attribute map and tagged
 * with the name of the VAP that reported it. Construction reads the link measurements, derives
 * vendor info from the MAC and normalises the hostname. Later reports call updateFromMap, which
 * swaps in the new map and re-reads only the measurements, so IP, hostname and vendor info set
 * earlier survive. String getters turn missing values into "" or "0.0". The formatting methods
 * turn byte counts and uptime seconds into display text.
 */
package com.telritra.urouter.entity;

import com.mivivik.module.wifi.MacDBUtil;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import java.text.DecimalFormat;
import java.util.Map;

public class VapStations extends StationInfo
{
    private static final String TAG = "VapStations";
    
    private static final long serialVersionUID = -4400881488829248478L;
	private String parentVapName ="";//由于vapStaion无法得到自己的父亲，加元素保存父亲的名字
    private String currentPhyTxRate = null;// 300
    private String currentPhyRxRate = null;// 470
    private String rssi = null;// 0 dBm
    private String tx_bytes = null;
    private String rx_bytes = null;
    
    /**
     * The parent name is stored before initFromMap runs. VapConfig.updateVapStation compares it
     * with its own name to decide whether a report applies.
     */
    public VapStations(Map<String, String> configParaMap,String vapName){
        super(configParaMap);
        parentVapName = vapName;
        initFromMap();
    }

    /**
     * Replaces the whole attribute map, so uptime and other values read later through
     * getAttValByAttrName come from the newest report.
     */
    public void updateFromMap(Map<String, String> configParaMap)
    {
        this.configParaMap = configParaMap;
        initDeviceConfigBaseAttr();
    }

    protected void initFromMap()
    {
        initDeviceConfigBaseAttr();
        genCompanyInfoViaMac(mac);
        // A missing hostname, or LOCALHOST in any case, becomes UNKNOWN. This happens only at
        // construction, not on updateFromMap.
        if (null == hostname || hostname.equalsIgnoreCase("LOCALHOST"))
        {
            hostname = "UNKNOWN";
        }
    }

    private void initDeviceConfigBaseAttr()
    {
        this.mac = getAttValByAttrName("mac");
        this.currentPhyTxRate = getAttValByAttrName("current_phy_tx_rate");
        this.currentPhyRxRate = getAttValByAttrName("current_phy_rx_rate");
        this.rssi = getAttValByAttrName("rssi");
        this.rx_bytes = getAttValByAttrName("rx_bytes");
        this.tx_bytes = getAttValByAttrName("tx_bytes");
        // Both data rate attributes must parse as doubles; a missing or non-numeric value makes
        // Double.parseDouble throw, both here and on updateFromMap.
        this.rx_rate = Double.parseDouble(getAttValByAttrName("data_rx_rate"));
        this.tx_rate = Double.parseDouble(getAttValByAttrName("data_tx_rate"));
    }
    public String getParentVapName(){
        return this.parentVapName == null ? "" : this.parentVapName;
    }
    @Override
    public String getMac()
    {
        return this.mac == null ? "" : this.mac;
    }

    public String getCurrentPhyTxRate()
    {
        return this.currentPhyTxRate == null ? "" : this.currentPhyTxRate;
    }

    public String getCurrentPhyRxRate()
    {
        return this.currentPhyRxRate == null ? "" : this.currentPhyRxRate;
    }

    public String getRssiWithDbm()
    {
        return this.rssi == null ? "" : this.rssi;
    }
    
    /**
     * A missing rssi gives 0.
     */
    public int getRssi(){
        int result = 0;
        if(rssi != null){
            // Strips the unit and surrounding spaces, for example "-45 dBm" gives -45. Other units
            // throw NumberFormatException.
            String tmp = rssi.replace("dBm", "").trim();
            result = Integer.parseInt(tmp);
        }else{
            result = 0;
        }
        return result;
    }

    public String getTxBytes()
    {
        // Defaults to "0.0" so that getTotalBytes can parse it as zero.
        return this.tx_bytes == null ? "0.0" : this.tx_bytes;
    }

    public String getRxBytes()
    {
        return this.rx_bytes == null ? "0.0" : this.rx_bytes;
    }

    /**
     * @param dcb
     *            : from ArpResult
     */

    public void updateIpAndHostName(DeviceConfigBase dcb)
    {
        String ip = dcb.getAttValByAttrName("ip");
        String hostname = dcb.getAttValByAttrName("hostname");
        // Blank ARP values do not overwrite an IP or hostname already known.
        if (!StringUtil.isNull(ip))
        {
            this.ipAddr = ip;
        }
        if (!StringUtil.isNull(hostname))
        {
            this.hostname = hostname;
        }
        // A station whose vendor name contains the Chinese or English word for Apple, and whose
        // hostname contains "Mac" (such as MacBook-Pro), is reclassified as a computer.
        if((this.companyInfo.companyName.contains("苹果") || this.companyInfo.companyName.contains("Apple"))
                && this.companyInfo.deviceType != MacDBUtil.TYPE_COMPUTER){
        	if(this.hostname != null)
        		if(this.hostname.contains("Mac"))
        			this.companyInfo.deviceType = MacDBUtil.TYPE_COMPUTER;
        }        
    }

    public String getTotalBytes()
    {
        double fResult = 0;
        String s = null;
        // The "#KB" pattern prints whole kilobytes with a KB suffix and rounds half-even. For
        // example, tx 2048 and rx 1024 give 3072/1024 = "3KB", and tx 0 with rx 1536 gives 1.5,
        // which prints as "2KB".
        DecimalFormat df = new DecimalFormat("#KB");
        try
        {
            double txDataBytes = Double.parseDouble(this.getTxBytes());
            double rxDateBytes = Double.parseDouble(this.getRxBytes());
            s = df.format((txDataBytes + rxDateBytes) / 1024.0);
        } catch (Exception e)
        {
            LogUtil.error(TAG, "<func getTotalBytes > error:" + e.toString());
            // Non-numeric byte counts give "0KB".
            s = df.format(fResult);
        }

        return s;
    }

    public String getCurrentPhyRate()
    {
        // For example, "300/470". When both rates are missing the result is "/".
        return getCurrentPhyTxRate() + "/" + getCurrentPhyRxRate();
    }

    public String getIp()
    {
        return this.ipAddr == null ? "" : this.ipAddr;
    }

    public String getRuningTotalTime()
    {
        String s = null;
        String strTotalTime = getAttValByAttrName("uptime");
        if (StringUtil.isNull(strTotalTime))
        {
            s = "00:00:0";
        } else
        {
            try
            {
                int itotalTime = Integer.parseInt(strTotalTime);
                // Uptime is in seconds and the parts are not zero-padded. For example, 3725 gives
                // 1 hour, 2 minutes and 5 seconds, printed as "1:2:5".
                int iSec = itotalTime % 60;
                int iMin = itotalTime / 60 % 60;
                int iHour = itotalTime / 60 / 60;
                s = String.valueOf(iHour) + ":" + iMin + ":" + iSec;
            } catch (Exception e)
            {
                LogUtil.error(TAG, "<func getRuningTotalTime > error:" + e.toString());
                s = "00:00:0";
            }
        }
        return s;
    }

    public int getRunningTotalTimeByMillsSecond()
    {
        int totalTime = 0;
        String strTotalTime = getAttValByAttrName("uptime");
        if (!StringUtil.isNull(strTotalTime))
        {
            // Seconds are multiplied in int arithmetic, so uptimes above 2147483 seconds wrap
            // around. A non-numeric uptime throws NumberFormatException to the caller.
            totalTime = Integer.parseInt(strTotalTime) * 1000;
        }
        LogUtil.trace(TAG, "<func: getRunningTotalTimeByMillsSecond> totalTime:" + totalTime);
        return totalTime;
    }

}
