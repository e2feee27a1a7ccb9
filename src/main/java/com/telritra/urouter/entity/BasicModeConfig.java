/*
 * Collects a device's WAN, mode, LAN, business and management config sections and turns their raw
 * attributes into display values with fallbacks. Each setter ignores null, so an earlier section
 * stays in place. getWanMode maps the WAN "mode" attribute to localized resource strings and feeds
 * getIp, getNetMask and the PPPoE getters. In static mode the IP and netmask come from the WAN
 * section; in any other mode they come from the values passed to setRealIpaddr and setRealNetmask.
 */
package com.telritra.urouter.entity;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.mivivik.util.StringUtil;

public class BasicModeConfig {
    @SuppressWarnings("unused")
    private static String TAG =  BasicModeConfig.class.getSimpleName();

    private DeviceConfigBase mWan;
    private DeviceConfigBase mMode;
    private DeviceConfigBase mLan;
    @SuppressWarnings("unused")
    private DeviceConfigBase mBusiness;
    @SuppressWarnings("unused")
    private DeviceConfigBase mManagement;
    
    private String mRealIpaddr;
    private String mRealNetmask;
    
    public void setMode(DeviceConfigBase mode) {
        if (mode != null)
            mMode = mode;
    }
    
    public void setLan(DeviceConfigBase lan) {
        if (lan != null)
            mLan = lan;
    }
    
    
    public void setWan(DeviceConfigBase wan) {
        if (wan != null)
            mWan = wan;
    }
    
    
    public void setBusiness(DeviceConfigBase business) {
        if (business != null)
            mBusiness = business;
    }
    
    public void setManagement(DeviceConfigBase management) {
        if (management != null)
            mManagement = management;
    }
    
    
    public String getPrimaryDNS() {
        String strReturnDns = "0.0.0.0";
        if (mWan != null && !StringUtil.isNull(mWan.getAttValByAttrName("dns"))) {
            String[] dnsTempArray = mWan.getAttValByAttrName("dns").split(",");
            if (dnsTempArray.length != 0) 
                strReturnDns = dnsTempArray[0];
        }

        return strReturnDns;
    }
    
    
    
    public String getBackUpDNS() {
        String strReturnDns = "0.0.0.0";
        if (mWan != null && !StringUtil.isNull(mWan.getAttValByAttrName("dns"))) {
            String[] dnsTempArray = mWan.getAttValByAttrName("dns").split(",");
            if (dnsTempArray.length == 2) 
                strReturnDns = dnsTempArray[1];
        }

        return strReturnDns;
    }
    
    public String getWanMode() {
        // The unlocalized "PPPoE" is returned only when there is no WAN section or it has no mode.
        String strWanModeResult = "PPPoE";
        if (mWan != null && !StringUtil.isNull(mWan.getAttValByAttrName("mode"))) {
            String strModeTemp = mWan.getAttValByAttrName("mode");
            // Matching ignores case; any mode other than pppoe or static is shown as DHCP.
            if (strModeTemp.equalsIgnoreCase("pppoe")) 
                strWanModeResult = StringUtil.getResourcesString(R.string.wan_type_pppoe);
            else if (strModeTemp.equalsIgnoreCase("static")) 
                strWanModeResult = StringUtil.getResourcesString(R.string.wan_type_static);
            else 
                strWanModeResult = StringUtil.getResourcesString(R.string.wan_type_dhcp);
        }

        return strWanModeResult;
    }
    
    public String getPPPoEUserName() {
        String strUserName = "";
        // The username is returned only when getWanMode() equals the literal "PPPoE"; otherwise
        // the result is "".
        if (mWan != null && !StringUtil.isNull(mWan.getAttValByAttrName("username")) && getWanMode().equals("PPPoE")) {
            strUserName = mWan.getAttValByAttrName("username");
        }

        return strUserName;
    }
    
    public String getPPPoEPassword() {
        String strPassword = "";
        // Returns the stored "password_rsa" value as is, under the same "PPPoE" condition as the
        // username.
        if (mWan != null && !StringUtil.isNull(mWan.getAttValByAttrName("password_rsa")) && getWanMode().equals("PPPoE")) {
            strPassword = mWan.getAttValByAttrName("password_rsa");
        }

        return strPassword;
    }
    
    public String getIp() {
        String strIpResult = "0.0.0.0";
        // Static mode is detected by comparing with the localized static label that getWanMode
        // returns.
        if (getWanMode().equals(StringUtil.getResourcesString(R.string.wan_type_static))) {
        	if (mWan != null && !StringUtil.isNull(mWan.getAttValByAttrName("ip"))) {
                strIpResult = mWan.getAttValByAttrName("ip");
            }
        } else {
        	if (!StringUtil.isNull(mRealIpaddr)) {
            	strIpResult = mRealIpaddr;
            } 
        }
        return strIpResult;
    }
    
    public String getNetMask() {
        String strNetMaskResult = "0.0.0.0";
        if (getWanMode().equals(StringUtil.getResourcesString(R.string.wan_type_static))) {
        	if (mWan != null && !StringUtil.isNull(mWan.getAttValByAttrName("netmask"))) {
                strNetMaskResult = mWan.getAttValByAttrName("netmask");
            } 
        } else {
        	if (!StringUtil.isNull(mRealNetmask)) {
        		strNetMaskResult = mRealNetmask;
        	}
        }
        return strNetMaskResult;
    }
    
    public String getApMode() {
        // The default is the localized bridge label; a mode value that is present is returned raw,
        // without localization.
        String strApModeResult = UApplication.getInstance().getString(R.string.bridge_ap);
        if (mMode != null && !StringUtil.isNull(mMode.getAttValByAttrName("mode"))) {
            strApModeResult = mMode.getAttValByAttrName("mode");
        }

        return strApModeResult;
    }
    
    public void setRealIpaddr(String ipaddr) {
    	mRealIpaddr = ipaddr;
    }
    
    public void setRealNetmask(String netmask) {
    	mRealNetmask = netmask;
    }
    
    
    public String getBasciModeManageIp() {
    	String manageIp = "0.0.0.0";
    	if (mLan != null && mLan.getAttValByAttrName("ip") != null) {
    		manageIp = mLan.getAttValByAttrName("ip");
    	}
    	return manageIp;
    }
    
    
    public String getBasciModeManageNetMask() {
    	String manageNetMask = "255.255.255.0";
    	if (mLan != null && mLan.getAttValByAttrName("netmask") != null) {
    		manageNetMask = mLan.getAttValByAttrName("netmask");
    	}
    	return manageNetMask;
    }
    
}
