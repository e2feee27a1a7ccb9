/*
 * Converts between epoch milliseconds and day boundaries, weekday names, elapsed-time strings and
 * formatted date strings. Day arithmetic divides raw UTC millisecond counts, while the
 * SimpleDateFormat helpers use the device's default time zone, so the two kinds of result need not
 * agree on where a day starts. Weekday names and duration units come from string resources through
 * StringUtil.
 */
package com.mivivik.util;

import com.mivivik.R;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtil {
	private static final String TAG = "DateUtil";
	
	public static final int SECONDS_IN_DAY = 60 * 60 * 24;
	public static final long MILLIS_IN_DAY = 1000L * SECONDS_IN_DAY;
	public static final long MILLIS_IN_HALF_DAY = 1000L * SECONDS_IN_DAY/2;
	public static final long MILLIS_IN_HOUR = 1000L * 3600;
	
	/**
	 * ---->Description: 判断两个millis对应的时间是否是同一天
	 * ---->@param ms1
	 * ---->@param ms2
	 * ---->@return
	 */
	public static boolean isSameDayOfMillis(final long ms1, final long ms2) {
			// Compares UTC day indexes from toDay, not local calendar dates.
			return toDay(ms1) == toDay(ms2);

	}
	
	/**
	 * Counts whole UTC days since the epoch by integer division: 86399999 gives 0 and 86400000
	 * gives 1, and negative inputs truncate toward zero.
	 */
	public static long toDay(long mills) {
		return mills / MILLIS_IN_DAY;

	}
	
	public static long getBeginOfDay(long mills) {
		return toDay(mills) * MILLIS_IN_DAY;
	}
	
	public static long getBeginOfAfternoon(long mills){
		// Returns UTC noon of the day containing mills, that is, the day start plus half a day.
		return toDay(mills) * MILLIS_IN_DAY + MILLIS_IN_HALF_DAY;
	}
	
	public static long getCurrentTime(){
		return System.currentTimeMillis();
	}
	
	/**
	 * ---->Description: 根据Long 时间获取当前星期
	 * ---->@param time
	 * ---->@return
	 */
	public static String getWeekOfDate(long time) {  
	    // Ordered from Sunday so that Calendar.DAY_OF_WEEK, which runs from SUNDAY = 1 to SATURDAY
	    // = 7, minus one indexes it directly.
	    String[] weekDays = { StringUtil.getResourcesString(R.string.Sunday),
	    		              StringUtil.getResourcesString(R.string.Monday),
	    		              StringUtil.getResourcesString(R.string.Tuesday),
	    		              StringUtil.getResourcesString(R.string.Wednesday),
	    		              StringUtil.getResourcesString(R.string.Thursday),
	    		              StringUtil.getResourcesString(R.string.Friday),
	    		              StringUtil.getResourcesString(R.string.Saturday)};  
	    Calendar cal = Calendar.getInstance();  
	    cal.setTimeInMillis(time);
	    int w = cal.get(Calendar.DAY_OF_WEEK) - 1;  
	    if (w < 0)  
	        w = 0;  
	    return weekDays[w];  
	} 
	
	/**
	 * Description: 根据毫秒数获取以小时为单位的时间，格式：1小时12分
	 */
	public static String getTimeByMillis(long millis){
		long minInMillis = 60*1000;
		long hourInMillis = 60*minInMillis;
		long hours = 0;
		long mins = 0;
		// Seconds are dropped: 4380000 ms gives 1 hour and 13 minutes, and anything under an hour
		// keeps hours at 0.
		if(millis < hourInMillis){   //小于一个小时
			mins = millis/minInMillis;
		}else{  // 一个小时及以上
			hours = millis/hourInMillis;
			mins = (millis%hourInMillis)/minInMillis;
		}
		return hours+StringUtil.getResourcesString(R.string.hour)+mins+StringUtil.getResourcesString(R.string.minutes);
	}
	
	/**
	 * 将毫秒数格式化为工作时长：天数 + 时:分:秒
	 */
	public static String getDayTimeByMillis(long millis){
		long secInMillis = 1000;
		long minInMillis = 60*1000;
		long hourInMillis = 60*minInMillis;
		long dayInMillis = 24*hourInMillis;
		long day = 0;
		long hours = 0;
		long mins = 0;
		long sec = 0;
		// Each branch splits only the units the value reaches: 90061000 ms falls to the last
		// branch and yields 1 day, 1 hour, 1 minute and 1 second.
		if(millis < minInMillis){   //小于一分钟
			sec = millis/secInMillis;
		}else if (millis < hourInMillis){  // 小于一个小时
			mins = millis/minInMillis;
			sec = (millis%minInMillis)/1000;
		}else if (millis < dayInMillis){
			hours = millis/hourInMillis;
			mins = (millis%hourInMillis)/minInMillis;
			sec = ((millis%hourInMillis)%minInMillis)/1000;
		}else{
			day = millis/dayInMillis;
			hours = (millis%dayInMillis)/hourInMillis;
			mins = ((millis%dayInMillis)%hourInMillis)/minInMillis;
			sec = (((millis%dayInMillis)%hourInMillis)%minInMillis)/1000;
		}
		// Hours, minutes and seconds are padded to two digits, so the example above renders as 1
		// day followed by 01:01:01, while the day count is not padded.
		String hoursStr;
		if( hours < 10) hoursStr = "0"+hours;
		else hoursStr = hours+"";
		String minsStr;
		if (mins < 10) minsStr = "0"+mins;
		else minsStr = mins+"";
		String secStr;
		if (sec < 10) secStr = "0"+sec;
		else secStr = sec + "";
		return  "已工作:  "+day+"天 "+hoursStr+":"+minsStr+":"+secStr;
	}


	/**
	 * 返回默认格式的日期串，即将时间转换为如下格式：
	 * 2003-03-18-16-49-38-230
	 * 
	 * @return String
	 */
	public static String getDefaultTimeString() {
		// Uses CaseReportFormat, declared below, and the default time zone; the long overload uses
		// a different pattern without milliseconds.
		SimpleDateFormat sdfTemp = new SimpleDateFormat(CaseReportFormat);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		return sdfTemp.format(now);
	}
	
	public static String getDefaultTimeString(long lTimeIn ) {
		SimpleDateFormat sdfTemp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Timestamp now = new Timestamp(lTimeIn);
		return sdfTemp.format(now);
	} 
	
	public static final String CaseReportFormat = "yyyy-MM-dd-HH-mm-ss-SSS";
	
    public static String getTimeForString(String format){
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        
        return sdf.format(date);
    }
    
    public static String getFormatTime(String format,long time){
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        
        return sdf.format(date);
    }
    
	public static String getChartTime() {
		Date date = new Date(System.currentTimeMillis());  //当前时间     
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");  //时间格式化定义     
        return sdf.format(date);
	}
	
	/**
	 * A null Long throws NullPointerException when it is unboxed for the Date constructor, and the
	 * same holds for the other Long-taking formatters below.
	 */
	public static String getCurrData(Long time) {
		Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  //时间格式化定义     
        return sdf.format(date);
	}
	
	public static String getFtpTime(Long time) {
		Date date = new Date(time);
        // Keeps the minutes field only: a local time of 14:05:09 gives 05.
        SimpleDateFormat sdf = new SimpleDateFormat("mm");  //时间格式化定义     
        return sdf.format(date);
	}
	public static String getFtpssTime(Long time) {
		Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");  //时间格式化定义     
        return sdf.format(date);
	}
	public static String getmmTime(Long time) {
		Date date = new Date(time);
        // Keeps the seconds field only, the same output as getOnlyssTime.
        SimpleDateFormat sdf = new SimpleDateFormat("ss");  //时间格式化定义     
        return sdf.format(date);
	}
	public static String getOnlyssTime(Long time) {
		Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("ss");  //时间格式化定义     
        return sdf.format(date);
	}
	public static String getFtphhTime(Long time) {
		Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("HH");  //时间格式化定义     
        return sdf.format(date);
	}
	 /**
     * 将日期格式字符串转为时间数值
     * @param str_date
     * @param format  日期格式
     * @return 日期时间数值，单位是ms
     */
    public static long formatDate(String str_date, String format)
    {
    	// Stays 0 when parsing fails, so a failed parse cannot be told from a date at the epoch.
    	long timeout = 0;
        try
        {            
            // Parses in the default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            Date date = formatter.parse(str_date);
            timeout =  date.getTime();
            System.out.println( date + "  " + timeout);
			LogUtil.debug(TAG, "format time:" + timeout);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        
        return timeout;
    } 
    
    public static String getTimeValue(int value){
    	// Widens to double, so 500 is rendered as "500.0 ms".
    	return getTimeValue(value + 0.0);
    }
    
    public static String getTimeValue(double value){
    	// Values above 1000 ms become seconds via NumberPlan.round with 1 and ROUND_HALF_UP, so
    	// 1250 is passed as 1.25. Exactly 1000 stays "1000.0 ms", because a double prints with a
    	// decimal.
    	if(value > 1000){
    		double timeCount = NumberPlan.round(value/1000,1,BigDecimal.ROUND_HALF_UP);
    		return timeCount + " s";
    	}
    	
    	return value + " ms";
    }
    
    public static String getAverageTimeValue(List<Integer> valueList){
    	double sum = 0;
    	if (valueList != null && valueList.size() > 0) {
			for (int i = 0; i < valueList.size(); i++) {
				sum += valueList.get(i);
			}
			// The average is truncated to int before formatting: [100, 201] averages 150.5 and is
			// shown as "150.0 ms". Null or empty lists return "0 ms" without the decimal.
			double averageValue = sum /valueList.size();
			return getTimeValue((int) averageValue);
		}
    	return "0 ms";
    }
    public static final String YMDFormat = "yyyy-MM-dd";
	
}
