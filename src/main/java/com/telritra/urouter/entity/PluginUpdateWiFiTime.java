/*
 * Carries the WiFi time plugin's settings: an on flag, a ds flag, a WiFi enable flag and a time
 * slot. The slot is mirrored into a cookie keyed by the router MAC whenever it is set non-empty
 * while the plugin is on, and getTimeSlot prefers the cookie over the field. setUWT copies the on
 * flag before the slot so that the cookie write sees the new state.
 */
package com.telritra.urouter.entity;

import com.telritra.urouter.UApplication;
import com.telritra.urouter.utils.MessageHandle;
import com.mivivik.util.BhuCookie;
import com.mivivik.util.StringUtil;

import java.io.Serializable;

/**
 * WiFi时间插件配置
 */
public class PluginUpdateWiFiTime implements Serializable {
    private static final long serialVersionUID = 4383515768090637913L;
    private boolean bOn = false;
    private boolean bDs = false;
    private boolean bWiFiEnable = false;
    private String strTimeSlot="";

    public void setOn(boolean bOn){
        this.bOn  = bOn;
    }
    public void setDs(boolean bDs){
        this.bDs  = bDs;
    }
    public void setWiFiEnable(boolean b){
        this.bWiFiEnable  = b;
    }
    public void setTimeSlot(String strSlot){
        this.strTimeSlot  = strSlot;
        // An empty slot leaves the cookie unchanged.
        if(!StringUtil.isNull(strSlot)){
            setTimeslotIntoCookie(strSlot);
        }
    }
    
    
    public boolean getOn(){
        return this.bOn;
    }
    
    public boolean getDs(){
        return this.bDs;
    }
    
    public boolean getWiFiEnable(){
        return this.bWiFiEnable;
    }
    public String getTimeSlot(){
        // A non-empty cookie value wins, even over a slot set later while the plugin was off.
        String strSlot = getTimeslotFromCookie();
        if(StringUtil.isNull(strSlot)){
            strSlot = this.strTimeSlot;
        }
        return strSlot;
    }
    public void setUWT(PluginUpdateWiFiTime uwt){
        setOn(uwt.getOn());
        setDs(uwt.getDs());
        setTimeSlot(uwt.getTimeSlot());
        setWiFiEnable(uwt.getWiFiEnable());
    }
    
    
    /**
     * 插件开启时，按路由器MAC把时间段保存到cookie
     * @param strTimeslot
     */
    public void setTimeslotIntoCookie(String strTimeslot){
        if(bOn){
            BhuCookie cookie=new BhuCookie(UApplication.getInstance());
            // The key is the upper-cased router MAC plus _update_wifi_time, which keeps it
            // separate from the terminal-online plugin's key for the same router.
            String keyString=MessageHandle.getInstance().getRouterMac().toUpperCase()
                                            +"_"
                                            +"update_wifi_time";
            cookie.putExtra(keyString, strTimeslot);
        }
    }
    
    public String getTimeslotFromCookie(){
        BhuCookie cookie=new BhuCookie(UApplication.getInstance());
        String keyString=MessageHandle.getInstance().getRouterMac().toUpperCase()
                +"_"
                +"update_wifi_time";
        return cookie.getStringExtra(keyString) != null ? cookie.getStringExtra(keyString) : "";
    }
}
