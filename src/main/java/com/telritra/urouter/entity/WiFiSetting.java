/*
 * Holds a serializable Wi-Fi name and password pair. setWiFiSetting copies both values from
 * another instance inside one synchronized call.
 */
package com.telritra.urouter.entity;

import java.io.Serializable;

public class WiFiSetting implements Serializable
{
    /**
     * Empty by default, but the constructor stores whatever it is given, null included.
     */
    String mWiFiName = "";

    String mWiFiPwd = "";

    public WiFiSetting(String strName, String strPwd)
    {
        mWiFiName = strName;
        mWiFiPwd = strPwd;
    }

    public String getWiFiName()
    {
        return mWiFiName;
    }

    public String getWiFiPwd()
    {
        return mWiFiPwd;
    }

    public void setWiFiName(String strWiFiName)
    {
        this.mWiFiName = strWiFiName;
    }

    public void setWiFiPwd(String strWiFiPwd)
    {
        this.mWiFiPwd = strWiFiPwd;
    }

    public synchronized void setWiFiSetting(WiFiSetting wifi)
    {
        this.mWiFiName = wifi.getWiFiName();
        this.mWiFiPwd = wifi.getWiFiPwd();
    }
}
