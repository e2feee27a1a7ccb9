/*
 * Describes a client device attached to the router: its host name, MAC address, rates, IP address
 * and limits, with the vendor looked up from the MAC. Setting the MAC through setMac fills
 * companyInfo from the MacDBUtil table. getName returns the host name for UpdateNameIntf, so a
 * station without one still gets a display text.
 */
package com.telritra.urouter.entity;

import com.mivivik.entity.CompanyInfo;
import com.mivivik.module.wifi.MacDBUtil;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

public class StationInfo extends DeviceConfigBase implements Serializable,UpdateNameIntf {
	private static final long serialVersionUID = 389620193713125502L;
	private static final String TAG = "StationInfo";

	protected String hostname;
	protected String mac;
	protected double rx_rate;
	protected double tx_rate;
	protected String commentName = null;
	
	public String ipAddr;
	public float rx_limit;
	public float tx_limit;
	public CompanyInfo companyInfo;
	public boolean isOnline = true;
	public boolean isRateLimit = false;
	public long updateTime = 0;
	
	public StationInfo(Map<String, String> configParaMap)
	{
		super(configParaMap);
	}
	
	public StationInfo()
	{
		
	}
	
	@Override
	public String getMac(){
		return mac;
	}
	
	public void setMac(String mac){
		this.mac = mac;
		genCompanyInfoViaMac(mac);
		
	}
	
	/**
	 * A null or empty MAC leaves the previous companyInfo in place.
	 */
	protected void genCompanyInfoViaMac(String mac){
		if (!StringUtil.isNull(mac)){
			MacDBUtil mInstance = MacDBUtil.getInstance();
			companyInfo = mInstance.getCompanyViaMac(mac);
		}
	}

	public void setRxRate(double orgin) {
		this.rx_rate = orgin;
	}

	public void setTxRate(double orgin) {
		this.tx_rate = orgin;
	}

	private String getTxDataRate() {
		return this.tx_rate + "";
	}

	private String getRxDataRate() {
		return this.rx_rate + "";
	}
	
	/**
	 * The stored rate is divided by 8 and then by 1024, so 8192 gives 1.0; the double goes through
	 * its text form and parses back to the same number.
	 */
	public double getTxRate() {
		double fRateResult = 0;
		try {
			fRateResult = Double.parseDouble(getTxDataRate()) / 8 / 1024;
		} catch (Exception e) {
			LogUtil.error(TAG, "<func getTxRate > error:" + e.toString());
		}

		return fRateResult;
	}

	public double getRxRate() {
		double fRateResult = 0;
		try {
			fRateResult = Double.parseDouble(getRxDataRate()) / 8 / 1024;
		} catch (Exception e) {
			LogUtil.error(TAG, "<func getRxRate > error:" + e.toString());
		}

		return fRateResult;
	}
	
	public void setHostName(String name){
		this.hostname = name;
	}

	/**
	 * A null or empty host name is replaced by a fixed placeholder text.
	 */
	public String getHostName() {
		return StringUtil.isNull(hostname) ? "未知" : hostname;
	}
	
	public String getCommentName(){
		return this.commentName == null ? "" : commentName;
	}
	
	@Override
	public String getName(){
		return getHostName();		
	}
	
}
