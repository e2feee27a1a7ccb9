/*
 * Shows a terminal's online history as one flat list in which each day gives a title row followed
 * by one row per login record. getCount and getView walk the day list in the same order, so
 * position n is the nth row of that walk. getView fills a single layout and shows either its title
 * part or its detail part. The static helpers turn "yyyy-MM-dd" date strings and millisecond login
 * and logout times into the labels shown.
 */
package com.telritra.urouter.ui.ext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.TerminalDetail;
import com.telritra.urouter.entity.TerminalDetail.OnlineRecord;
import com.telritra.urouter.entity.TerminalDetail.OnlineRecordOneDay;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OnlineRecordAdapter extends BaseAdapter{
	private static final String TAG = "OnlineRecordAdapter";
	/**
	 * Indexes into the parts of a "yyyy-MM-dd" date split on '-': 1 is the month and 2 is the day.
	 */
	public static int MONTH = 1;
	public static int DAY = 2;
	/**
	 * Eight hours in milliseconds, added to login and logout times before getDayTimeByMillis takes
	 * the time of day from them.
	 */
	public static long timezone=8*60*60*1000; 
	private String currentDate = "";
	/**
	 * Month abbreviations, indexed by month number minus one.
	 */
	private String[] Month = {"Jan.","Feb.","Mar.","Apr.","May." ,"Jun.","Jul."
			,"Aug.","Sep.","Oct.","Nov.","Dec."};
	private Context mContext;
	private TerminalDetail mDetailData;
	
	public OnlineRecordAdapter(Context context, TerminalDetail detail) {
		mContext = context;
		mDetailData = detail;
	}
	@Override
	public int getCount() {
		if(mDetailData != null){
			// Starts with one title row per day. For example, two days holding 2 records and 1
			// record give 2 + 3 = 5 rows.
			int size = mDetailData.getOnlineList().size();
			for(OnlineRecordOneDay day : mDetailData.getOnlineList()){
				// A day whose detailList is null adds only its title, as getView skips such a day.
				if(day.detailList != null){
					size += day.detailList.size();
				}
			}
			return size;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		// Both parts live in one layout, so a recycled view can serve either kind of row, and each
		// branch below sets the visibility of both parts.
		if(convertView ==  null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_online_record, null);
			UIUtil.setFont(convertView);
		}
		View titleView = convertView.findViewById(R.id.online_title);
		View detailView = convertView.findViewById(R.id.online_detail);
		OnlineCircleProgress progress = (OnlineCircleProgress) convertView.findViewById(R.id.online_duration_view);
		try{
			// count follows the same flat layout as getCount. With day A holding 2 records and day
			// B holding 1, position 0 is A's title, positions 1 and 2 are A's records, 3 is B's
			// title and 4 is B's record.
			int count = 0;
			if(mDetailData != null){
				for(OnlineRecordOneDay oneDay :mDetailData.getOnlineList() ){
					if(count == position){
						//title view
						titleView.setVisibility(View.VISIBLE);
						detailView.setVisibility(View.GONE);
						TextView day_text = (TextView) convertView.findViewById(R.id.day_text);
						TextView month_text_left = (TextView) convertView.findViewById(R.id.month_text_left);
						TextView month_text_right = (TextView) convertView.findViewById(R.id.month_text_right);
						View day_left_view = convertView.findViewById(R.id.day_left_view);
						View day_right_view = convertView.findViewById(R.id.day_right_view);
						if(isToday(oneDay.date)){
							day_text.setText("今天");
						}else if(isYesterday(oneDay.date)){
							day_text.setText("昨天");
						}else{
							day_text.setText(getDateByType(oneDay.date, DAY) + "日");
						}
						String monString = getDateByType(oneDay.date, MONTH);
						month_text_left.setText(monString + "月");
						// An empty or non-numeric month makes parseInt throw, and the catch below
						// logs it and returns the view as it stands.
						month_text_right.setText(Month[Integer.parseInt(monString)-1]);
						// With no shortDate, the month labels and both side views are hidden,
						// leaving only the day text.
						if (StringUtil.isNull(oneDay.shortDate)){
							month_text_left.setVisibility(View.INVISIBLE);
							month_text_right.setVisibility(View.INVISIBLE);
							day_left_view.setVisibility(View.INVISIBLE);
							day_right_view.setVisibility(View.INVISIBLE);
						}else {
							month_text_left.setVisibility(View.VISIBLE);
							month_text_right.setVisibility(View.VISIBLE);
							day_left_view.setVisibility(View.VISIBLE);
							day_right_view.setVisibility(View.VISIBLE);
						}
					}
					count ++;
					List<OnlineRecord> list = oneDay.detailList;
					if(list != null){
						int nStart = 0;
						for(OnlineRecord oneRecord: list){
							if(count == position){	
								//detail view
								titleView.setVisibility(View.GONE);	
								detailView.setVisibility(View.VISIBLE);
								TextView time_text_left = (TextView) convertView.findViewById(R.id.time_text_left);
								time_text_left.setText(getTimeSpan(oneRecord.getLoginAt(),oneRecord.getLogoutAt()));
								TextView time_text_right = (TextView) convertView.findViewById(R.id.time_text_right);
								String onlineString;
								// A logout time of 0 marks a session that is still open.
								if(oneRecord.getLogoutAt()==0){
									onlineString = "当前在线";
								}else{
									onlineString = getOnlineString(oneRecord.getSecond());
								}
								time_text_right.setText(onlineString);
								// Progress is the session's share of four hours as a percentage.
								// 7200 s gives 50, and 14400 s or more gives 100 or above.
								int nProgress = oneRecord.getSecond() *100 /(60*60*4);
								// nStart is the record's index within its day, so only the first
								// record listed for today gets the online state.
								if(isToday(oneDay.date) && nStart==0){
									progress.setProgressState(OnlineCircleProgress.OnlineState.STATE_ONLINE);
								}else if(nProgress >= 100){
									progress.setProgressState(OnlineCircleProgress.OnlineState.STATE_OFFLINE_OVER_TIME);
								}else{
									progress.setProgressState(OnlineCircleProgress.OnlineState.STATE_OFFLINE_LESS_TIME);
								}
								progress.setMainProgress(nProgress);
							}
							count ++;
							nStart ++;
						}
					}
				}
			}
		} catch(Exception e){
			LogUtil.warn(TAG, "<getView> : exception" + e.toString());
		}
		return convertView;
	}
	//获取时间段----------------------------------------
	public static String getTimeSpan(long strLoginTime, long strLogOutTime){		
		// Shifts the login time by the fixed offset before taking the hour and minute.
		String startTime = getDayTimeByMillis((timezone + strLoginTime));
		String endTime = (strLogOutTime == 0)?"现在":getDayTimeByMillis(timezone + strLogOutTime);		  	
		return startTime+"-"+endTime;
	}
	
	//获取在线时长----------------------------------------
	public static String getOnlineString(int second){
		String onlineTime = "";				
		// Under a minute the time is shown in seconds.
		if(second < 60){
			onlineTime = "在线"+second+"秒";
		}
		else {
			// Only "HH:mm" comes back, so seconds are dropped; hours are counted past 24 rather
			// than wrapped.
			String strTimeString = String.format(Locale.US, "%02d:%02d", second / 3600, second % 3600 / 60);
			// For example, 125 s formats as "00:02" and becomes "2". 600 s gives "00:10", which
			// becomes "10". 3725 s gives "01:02", then "01时02", then "1时02", and the result is
			// "在线1时02分".
			if(strTimeString.startsWith("00:0")){
				strTimeString = strTimeString.replaceAll("00:0", "");
			}else if(strTimeString.startsWith("00:")){
				strTimeString = strTimeString.replaceAll("00:", "");
			}else{
				strTimeString = strTimeString.replaceAll(":", "时");
				if(strTimeString.substring(0, 1).equalsIgnoreCase("0")){
					strTimeString = strTimeString.substring(1, strTimeString.length());
				}				
			}
			onlineTime = "在线"+ strTimeString+"分";
		}
		return onlineTime;
	}
	//按类型获取日期字段----------------------------------------
	public static String getDateByType(String date, int index){
		// Returns "" unless the string splits into exactly three parts.
		String[] daStrings = date.split("-");
		if(daStrings.length == 3){
			return daStrings[index];
		}else{
			return "";
		}
	}
	//是否是今天----------------------------------------
	public static boolean isToday(String date){
		// Compares against today's date in the device's default time zone, formatted the same way
		// as the record dates.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		String todayString = f.format(new Date());
		return todayString.equalsIgnoreCase(date);
	}
	
	public static boolean isYesterday(String date){
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");		
		Calendar calendar = Calendar.getInstance();
		// Calendar.add moves back across month and year boundaries, so the first of a month still
		// finds the last day of the month before.
		calendar.add(Calendar.DATE, -1);
		String yesterdayString = f.format(calendar.getTime());		
		return yesterdayString.equalsIgnoreCase(date);
	}
	//时间格式化
	public static  String getDayTimeByMillis(long millis){
		long hour  = 0;
		long min   = 0;
		long sec   = 0;
		long day   = 0;
		long oneMin   = 60*1000;
		long oneHour  = 60*oneMin;
		long oneDay   = 24*oneHour;
		if(millis < oneMin){//秒
			sec = millis/1000;
		}else if(millis < oneHour){//分 秒
			min = millis / oneMin;
			sec =( millis % oneMin)/1000;
		}else if(millis < oneDay){//时 分 秒
			hour = millis / oneHour;
			min = (millis % oneHour)/oneMin;
			sec = ((millis % oneHour)%oneMin)/1000;
		}else {//天 时 分 秒
			// Values of a day or more, such as epoch times, keep only the remainder within the
			// day. For millis = 1 day + 3 h 5 min the result is "03:05".
			day = millis / oneDay;
			hour = (millis % oneDay)/oneHour;
			min = ((millis % oneDay) % oneHour)/oneMin;
			sec = (((millis % oneDay) % oneHour)%oneMin)/1000;
		}
		String strHour;
		if(hour<10){
			strHour= "0"+hour;
		}else{
			strHour= hour+"";
		}
		String strMin;
		if(min<10){
			strMin= "0"+min;
		}
		else{
			strMin=min+"";
		}
		String strSec;
		if(sec<10){
			strSec="0"+sec;
		}
		else{
			strSec=sec+"";
		}
		// Only hours and minutes, each zero-padded to two digits, make up the result. Days and
		// seconds do not appear.
		return strHour+":"+strMin;
	}
}
