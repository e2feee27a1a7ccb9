/*
 * A serializable record of one scanned access point, built from an Android ScanResult or copied
 * from another instance. Each non-empty constructor uppercases the BSSID and looks up the company
 * name and logo id by that BSSID through MacDBUtil. It also normalises the capability string with
 * unifyCap. The update method refreshes only SSID, capabilities, level and frequency, and keeps
 * the BSSID, company and logo set at construction.
 */
package com.mivivik.module.wifi;

import android.net.wifi.ScanResult;

import com.mivivik.entity.CompanyInfo;
import com.mivivik.util.StringUtil;

import java.io.Serializable;

public class BhuScanResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final static String TAG = BhuScanResult.class.getSimpleName();

	public String SSID;
	/** BSSID/mac地址，大写 */
	public String BSSID;
	public String capabilities;
	public int level;
	/** 信号频率 */
	public int frequency;
	/** 公司 */
	public String Company;
	/** logo id */
	public int logoId;
	/** 不可见次数 */
	public int invisibleCount;
	/** 连接配置信息 */
	public WifiConfigInfo configInfo;

	/**
	 * 模糊AP的加密模式。
	 * 去掉加密算法与预认证后缀，合并 WPA/WPA2，无加密时归为 OPEN。
	 * OPEN|WPA/WPA2-PSK|WPA/WPA2-EAP
	 * @param capIn
	 * @return
	 */
	public static String unifyCap(String capIn) {
		if (capIn == null)
			return "UNKOWN";
		
		// Cipher and preauth suffixes are removed before WPA/WPA2 pairs are merged, because the
		// merge needs the exact text "[WPA-PSK][WPA2-PSK]". For example
		// "[WPA-PSK-CCMP+TKIP][WPA2-PSK-CCMP+TKIP][ESS]" becomes "[WPA-PSK][WPA2-PSK][ESS]", then
		// "[WPA/WPA2-PSK][ESS]".
		String s = capIn.replace("-CCMP", "").replace("-TKIP", "")
				.replace("+CCMP", "").replace("+TKIP", "")
				.replace("-preauth", "")
				.replace("[WPA-PSK][WPA2-PSK]", "[WPA/WPA2-PSK]")
				.replace("[WPA-EAP][WPA2-EAP]", "[WPA/WPA2-EAP]");
		// A string that is only "[ESS]", or that StringUtil.isNull flags, becomes "[OPEN]".
		if (s.equalsIgnoreCase("[ESS]"))
			s = "[OPEN]";
		else if (StringUtil.isNull(s))
			s = "[OPEN]";
		// Drops any remaining ESS marker, so "[WEP][ESS]" becomes "[WEP]".
		s = s.replace("[ESS]", "");
		
		return s;
	}
	
	/**
	 * Leaves every field at its default, with no uppercasing, lookup or normalisation.
	 */
	public BhuScanResult() {}

	/**
	 * 拷贝构造
	 * @param srIn
	 */
	public BhuScanResult(BhuScanResult srIn) {
		// The source SSID and BSSID must be non-null, and the MacDBUtil lookup must return an
		// object, because its fields are read directly.
		SSID = new String(srIn.SSID);
		BSSID = new String(srIn.BSSID.toUpperCase());
		CompanyInfo comInfo = MacDBUtil.getInstance().getCompanyViaMac(BSSID);
		Company = comInfo.companyName;
		logoId = comInfo.companyImgId;
		capabilities = unifyCap(srIn.capabilities);
		level = srIn.level;
		frequency = srIn.frequency;
	}
	
	/**
	 * 拷贝构造
	 * @param srIn
	 * @param strCompany 未使用，公司名称由 BSSID 查询
	 */
	public BhuScanResult(BhuScanResult srIn, String strCompany) {
		SSID = new String(srIn.SSID);
		BSSID = new String(srIn.BSSID.toUpperCase());
		CompanyInfo comInfo = MacDBUtil.getInstance().getCompanyViaMac(BSSID);
		Company = comInfo.companyName;
		logoId = comInfo.companyImgId;
		capabilities = unifyCap(srIn.capabilities);
		level = srIn.level;
		frequency = srIn.frequency;
	}
	
	/**
	 * 工具转换构造
	 * @param srIn
	 */
	public BhuScanResult(ScanResult srIn) {
		SSID = new String(srIn.SSID);
		BSSID = new String(srIn.BSSID.toUpperCase());
		CompanyInfo comInfo = MacDBUtil.getInstance().getCompanyViaMac(BSSID);
		Company = comInfo.companyName;
		logoId = comInfo.companyImgId;
		capabilities = unifyCap(srIn.capabilities);
		level = srIn.level;
		frequency = srIn.frequency;
	}
	
	/**
	 * 工具转换构造
	 * @param srIn
	 * @param strCompany 未使用，公司名称由 BSSID 查询
	 */
	public BhuScanResult(ScanResult srIn, String strCompany) {
		SSID = new String(srIn.SSID);
		BSSID = new String(srIn.BSSID.toUpperCase());
		CompanyInfo comInfo = MacDBUtil.getInstance().getCompanyViaMac(BSSID);
		Company = comInfo.companyName;
		logoId = comInfo.companyImgId;
		capabilities = unifyCap(srIn.capabilities);
		level = srIn.level;
		frequency = srIn.frequency;
	}
	
	/**
	 * The BSSID, company and logoId are left as they were, so this should only be called with a
	 * result for the same access point.
	 */
	public void update(ScanResult srIn) {
		SSID = new String(srIn.SSID);
		capabilities = unifyCap(srIn.capabilities);
		level = srIn.level;
		frequency = srIn.frequency;
	}
}
