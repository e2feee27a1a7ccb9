/*
 * Carries the stranger-device online alert plugin's settings: an on flag, a stranger flag, a time
 * slot and a time-slot mode. The time slot is also kept in a cookie keyed by the connected
 * router's MAC, and reads prefer that cookie over the field. Writing the cookie depends on the on
 * flag at the moment setTimeSlot runs, so setOn has to come first, as it does in setUTO.
 */
package com.telritra.urouter.entity;

import com.telritra.urouter.UApplication;
import com.telritra.urouter.utils.MessageHandle;
import com.mivivik.util.BhuCookie;
import com.mivivik.util.StringUtil;

import java.io.Serializable;

/**
 * 陌生设备上线提醒插件配置
 */
public class PluginUpdTerminalOnline implements Serializable {
    private static final long serialVersionUID = 4383515768090637913L;
    
    /**
     * Mode values for handling inside the time slot. The second means silence, and new instances
     * start in normal mode.
     */
    public static int TIMESLOT_MODE_NORMAL = 0x01;
    public static int TIMESLOT_MODE_SILENCE = 0x02;  // 静默
    
    private boolean bOn = false;
    private boolean bStranger_on = false;
    private String strTimeSlot="";
    private int nTimeSlot_mode=TIMESLOT_MODE_NORMAL;

    public void setOn(boolean bOn){
        this.bOn  = bOn;
    }
    
    public void setStrangerOn(boolean b){
        this.bStranger_on  = b;
    }
    
    public void setTimeSlot(String strSlot){
        this.strTimeSlot  = strSlot;
        // An empty slot updates only the field and leaves the cookie as it was.
        if(!StringUtil.isNull(strSlot)){
            setTimeslotIntoCookie(strSlot);
        }
    }
    
    // 时间段内处理模式
    public void setTimeSlotMode(int mode){
        this.nTimeSlot_mode  = mode;
    }
    
    public boolean getOn(){
        return this.bOn;
    }
    
    public boolean getStrangerOn(){
        return this.bStranger_on;
    }
    
    public String getTimeSlot(){
        // A non-empty cookie value wins over the field, even if the field was set later while the
        // plugin was off.
        String strSlot = getTimeslotFromCookie();
        if(StringUtil.isNull(strSlot)){
            strSlot = this.strTimeSlot;
        }
        return strSlot;
    }
    
    public int getTimeSlotMode(){
        return this.nTimeSlot_mode;
    }
    
    public void setUTO(PluginUpdTerminalOnline uto){
        setOn(uto.getOn());
        setStrangerOn(uto.getStrangerOn());
        setTimeSlot(uto.getTimeSlot());
        setTimeSlotMode(uto.getTimeSlotMode());
    }
    
    /**
     * 插件开启时，按路由器MAC把时间段保存到cookie
     * @param strTimeslot
     */
    public void setTimeslotIntoCookie(String strTimeslot){
        if(bOn){
            BhuCookie cookie=new BhuCookie(UApplication.getInstance());
            // The key is the router MAC upper-cased plus _update_terminal_online, so aa:bb gives
            // AA:BB_update_terminal_online and each router keeps its own slot.
            String keyString=MessageHandle.getInstance().getRouterMac().toUpperCase()
                                            +"_"
                                            +"update_terminal_online";
            cookie.putExtra(keyString, strTimeslot);
        }
    }
    
    public String getTimeslotFromCookie(){
        BhuCookie cookie=new BhuCookie(UApplication.getInstance());
        String keyString=MessageHandle.getInstance().getRouterMac().toUpperCase()
                +"_"
                +"update_terminal_online";
        return cookie.getStringExtra(keyString) != null ? cookie.getStringExtra(keyString) : "";
    }
    
}
