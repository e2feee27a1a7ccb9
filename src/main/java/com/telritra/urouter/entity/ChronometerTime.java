/*
 * Holds an elapsed time split into day, hour, minute and second counts, where the format string
 * decides which larger units exist. The constructor splits a total of seconds, increaceBySec ticks
 * the counts one second at a time, and toString renders them zero-padded. A unit missing from the
 * format never receives a carry, so its count stays in the next smaller unit.
 */
package com.telritra.urouter.entity;

import com.telritra.urouter.R;
import com.mivivik.util.StringUtil;

public class ChronometerTime {
    private static final String TAG =  ChronometerTime.class.getSimpleName();
    long day = 0;
    long hour = 0;
    long minute = 0;
    long second = 0;
    private static final String FORMAT_DD = "DD";
    private static final String FORMAT_HH = "HH";
    private static final String FORMAT_MM = "MM";
    private static final String FORMAT_SS = "SS";
    /**
     * The full pattern "DD:HH:MM:SS"; format accepts only substrings of it.
     */
    public static final String FORMAT_TEMPLET= FORMAT_DD+":"+FORMAT_HH+":"+FORMAT_MM+":"+FORMAT_SS;
    
    private String formatStr = FORMAT_HH+":"+FORMAT_MM+":"+FORMAT_SS;
    
    public ChronometerTime(long second,String formatStr) {
        super();
        
        // The split below tests the argument itself, not the accepted format, so an argument that
        // format rejects leaves the whole total in seconds.
        format(formatStr);
        // Example: 3725 s with "HH:MM:SS" gives 62 min 5 s, then 1 h 2 min 5 s. Without "HH",
        // minutes would stay at 62.
        if(second>=60&&formatStr.contains(FORMAT_MM)){
            this.minute = second/60;
            this.second=second%60;
            if(this.minute>=60&&formatStr.contains(FORMAT_HH)){
                this.hour = this.minute/60;
                this.minute = this.minute%60;
                if(this.hour>=24&&formatStr.contains(FORMAT_DD)){
                    this.day = this.hour/24;
                    this.hour = this.hour%24;
                }
            }
        }else
            this.second=second;
    }
    
    
    /**
     * 可选的时间格式为DD:HH:MM:SS中的一段
     * @param formatStr
     */
    public void format(String formatStr){
        // Any substring of the pattern is accepted, such as "MM:SS"; null or anything else keeps
        // the current format.
        if(formatStr!=null&&FORMAT_TEMPLET.contains(formatStr))
            this.formatStr = formatStr;
    }
    
    public String toString(){
        String showSecond;
        
        // Only counts below 10 get a leading zero, so seconds of 60 or more under "SS" print in
        // full.
        if(second<10)
             showSecond = "0"+second;
         else
             showSecond = ""+second;
        
        if(formatStr.contains(FORMAT_MM)){
            String showMinute ;
            if(minute<10)
                showMinute = "0"+minute;
            else
                showMinute = minute+"";
            
            if(!formatStr.contains(FORMAT_HH))
                showSecond = showMinute+":"+showSecond;
            else{
                String showHour;
                if(hour<10)
                    showHour = "0"+hour;
                else
                    showHour = hour+"";
                
              if(!formatStr.contains(FORMAT_DD))  
                showSecond = showHour+":"+showMinute+":"+showSecond;
              else{
                  // Example: 2 days, 3 h, 4 min, 5 s prints as "2" followed by the localized days
                  // label and "03:04:05"; days are not padded.
                  showSecond = day+ StringUtil.getResourcesString(R.string.days)+showHour+":"+showMinute+":"+showSecond;
              }
            }
        }
        
        
        return showSecond;
    }
    
    public void increaceBySec(){
        second ++;
        // Carries happen only into units the format contains, mirroring the constructor's split.
        if (second >= 60 &&formatStr.contains(FORMAT_MM)) {
            second = 0;
            minute ++;
            if (minute >= 60&&formatStr.contains(FORMAT_HH)) {
                hour ++;
                minute = 0;
                if (hour >= 24 && formatStr.contains(FORMAT_DD)) {
                    day ++;
                    hour = 0;
                }
            }
        }
    }
}
