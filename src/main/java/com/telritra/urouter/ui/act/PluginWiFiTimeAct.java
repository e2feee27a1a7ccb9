/*
 * Edits a daily time slot that is sent through MessageHandle.onOpenWifiTime. A range bar of
 * quarter-hour steps picks the window, and two stacked circle views flip in 3D between the open
 * and closed states. On resume, the stored slot from MessageHandle fills the bar, labels and
 * state; on back press, the labels are rebuilt into a slot string. The state is not sent as a flag
 * but is carried by the order of the slot: open is sent start-to-end and closed end-to-start, and
 * initData decodes it by comparing the two ends.
 */
package com.telritra.urouter.ui.act;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.PluginUpdateWiFiTime;
import com.telritra.urouter.model.WiFiSwitchPlanetModel;
import com.telritra.urouter.ui.ext.RangeSeekBar;
import com.telritra.urouter.ui.view.planet.PlanetView;
import com.telritra.urouter.utils.MessageHandle;
import com.mivivik.model.Rotate3dAnimation;
import com.mivivik.util.LogUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;

@ContentView(R.layout.act_plugin_wifi_switch)
public class PluginWiFiTimeAct extends UBaseAct {

	@ViewInject(R.id.urouter_speed_layout)
	private View mCenterCircleView;
	@ViewInject(R.id.urouter_speed_layout1)
	private View mCenterCircleView1;
	@ViewInject(R.id.wifi_switch_planetview)
	private PlanetView mPlanetView;
	@ViewInject(R.id.tv_wifi_switch_desc)
	private TextView wifi_switch_desc;
	@ViewInject(R.id.tv_start_time)
	private TextView startTime;
	@ViewInject(R.id.tv_end_time)
	private TextView endTime;
	@ViewInject(R.id.ll_RangeSeekBar)
	private LinearLayout rangeSeekBar;
	
	private WiFiSwitchPlanetModel mNormalStatePlanets;
	/**
	 * Message code for the delayed flip queued in onWindowFocusChanged.
	 */
	private final int MSG_ANIMATION = 0x12945678;
	private RangeSeekBar<Integer> mSeekBar = null;
	
	/**
	 * True shows mCenterCircleView and false shows mCenterCircleView1; onBackPressed turns it into
	 * the order of the saved slot.
	 */
	private boolean bOpen = true;
	private static final String TAG = "PluginWiFiTimeAct";
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what)
		{
			case MSG_ANIMATION:
				// Replays the flip toward the face that matches bOpen.
				if(bOpen)
					startSwitchAnim(mCenterCircleView1, mCenterCircleView);
				else
					startSwitchAnim(mCenterCircleView, mCenterCircleView1);
				break;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if(v == mCenterCircleView)
		{
			startSwitchAnim(mCenterCircleView, mCenterCircleView1);
			setStatus(false);
		}
		else if(v == mCenterCircleView1)
		{
			startSwitchAnim(mCenterCircleView1, mCenterCircleView);
			setStatus(true);
		}
	}
	
	/**
	 * Sets bOpen with the matching visibility, text and seek-bar colours, and needs mSeekBar
	 * already built by initial.
	 */
	private void setStatus(boolean bStatu)
	{
		bOpen = bStatu;
		if(bOpen)
		{
			mCenterCircleView.setVisibility(View.VISIBLE);
			mCenterCircleView1.setVisibility(View.INVISIBLE);
			wifi_switch_desc.setText(getResources().getString(R.string.plugin_wifi_time_open_desc));
			mSeekBar.setColorExchange(false);
		}
		else
		{
			wifi_switch_desc.setText(getResources().getString(R.string.plugin_wifi_time_close_desc));
			mCenterCircleView.setVisibility(View.INVISIBLE);
			mCenterCircleView1.setVisibility(View.VISIBLE);
			mSeekBar.setColorExchange(true);
		}
	}
	
	@Override
	protected void addEvent() {
		mCenterCircleView.setOnClickListener(this);
		mCenterCircleView1.setOnClickListener(this);
	}
	
	/**
	 * v1 turns away over the first 300 ms, then v2 turns in from 90 degrees at offset 300 ms. End
	 * visibilities are set before the animations start.
	 */
	private void startSwitchAnim(View v1, View v2) {
		Animation anim = getFunAnim(v1, 0.0f, -90.0f, 0);
		v1.setVisibility(View.INVISIBLE);
		v1.startAnimation(anim);
		anim = getFunAnim(v2, 90.0f, 0.0f, 300);
		v2.setVisibility(View.VISIBLE);
		v2.startAnimation(anim);
	}
	
	/**
	 * The width and height are 0 before layout, which leaves the pivot at the corner until the
	 * view is measured.
	 */
	private Animation getFunAnim(View view, float from, float to, long offset) {
		final Rotate3dAnimation ra3d = new Rotate3dAnimation(from, to,
				view.getWidth() / 2, view.getHeight() / 2, 0, false);
		
	
		ra3d.setDuration(300);
		ra3d.setStartOffset(offset);
		ra3d.setInterpolator(new AccelerateInterpolator());
		
		
		return ra3d;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A netRate of 100 selects the middle tier, speedUp(2.0f).
		adjustPlanetSpeed(100);
		initData();
	}
	
	@Override
	public void onBackPressed() {
		String strTimeSlot = new StringBuilder(startTime.getText().toString()).append(":00").append("-").append(endTime.getText().toString()).append(":00").toString();
		// The closed state reverses the ends. For a bar at 08:00 to 18:00 it sends
		// 18:00:00-08:00:00, which initData reads back as startSeek 72 and endSeek 32 and shows as
		// 08:00 to 18:00 closed.
		if(!bOpen)
			strTimeSlot = new StringBuilder(endTime.getText().toString()).append(":00").append("-").append(startTime.getText().toString()).append(":00").toString();
		MessageHandle.getInstance().onOpenWifiTime(strTimeSlot);
		super.onBackPressed();
	}
	
	PlanetView.SizeChangedListener mSizeChangedListener = new PlanetView.SizeChangedListener() {
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			LogUtil.trace(TAG, "w : " + w + "  h : " + h);
			
			// For h = 1000 the centre y is 202.8 and temR is 117.315, giving a side of 234 and a
			// top margin of 86. Only mCenterCircleView is resized.
			PointF trackCenterPt = new PointF(w / 2, h * 0.2028f);
			float temR = h * 0.1422f * 0.825f;

			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mCenterCircleView
					.getLayoutParams();
			p.width = (int) temR * 2;
			p.height = (int) temR * 2;
			p.topMargin = (int) (trackCenterPt.y - temR + 1.0f);
			mCenterCircleView.setLayoutParams(p);
		}
	};
	
	@Override
	protected void initial(Bundle savedInstanceState) {
		super.initial(savedInstanceState);
		mNormalStatePlanets = new WiFiSwitchPlanetModel(mPlanetView);
		mPlanetView.setPlanetsModel(mNormalStatePlanets);
		mPlanetView.setSizeChangedListener(mSizeChangedListener);
		
		// The range 0..96 counts quarter hours, with 96 being 24:00.
		mSeekBar = new RangeSeekBar<Integer>(0, 96, this);
		mSeekBar.setNotifyWhileDragging(true);
        mSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Integer minValue, Integer maxValue) {
				startTime.setText(formatTimeBySeekValue(minValue));
				endTime.setText(formatTimeBySeekValue(maxValue));
			}
		});
        
        rangeSeekBar.addView(mSeekBar);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Message msg = new Message();
		msg.what = MSG_ANIMATION;
		UApplication.getInstance().getCurrHandler().sendMessageDelayed(msg, 100);
	}
	
	private void adjustPlanetSpeed(int netRate) {
		if(mNormalStatePlanets != null)
		{
			if(netRate < 100)
				mNormalStatePlanets.speedUp(1.0f);
			else if(netRate < 300)
				mNormalStatePlanets.speedUp(2.0f);
			else
				mNormalStatePlanets.speedUp(3.0f);
		}
	}
	
	private void initData() {
		PluginUpdateWiFiTime uwt = MessageHandle.getInstance().getPluginUWT();
		if(uwt != null)
		{
			// Each half needs at least five characters for substring; only its HH:MM is used.
			String[] strArray = uwt.getTimeSlot().split("-");
			if(strArray != null && strArray.length == 2)
			{
				int startSeek = formatSeekValueByTime(strArray[0].substring(0, 5));
				int endSeek = formatSeekValueByTime(strArray[1].substring(0, 5));
				// An in-order slot means open. Otherwise the ends are swapped back onto the bar
				// and the state is closed, which also covers equal ends.
				if(startSeek < endSeek)
				{
					startTime.setText(strArray[0].substring(0, 5));
					endTime.setText(strArray[1].substring(0, 5));
					mSeekBar.setSelectedMinValue(startSeek);
					mSeekBar.setSelectedMaxValue(endSeek);
					setStatus(true);
				}
				else
				{
					startTime.setText(strArray[1].substring(0, 5));
					endTime.setText(strArray[0].substring(0, 5));
					mSeekBar.setSelectedMinValue(endSeek);
					mSeekBar.setSelectedMaxValue(startSeek);
					setStatus(false);
				}
			}
		}
	}
	
	/**
	 * Quarter-hour count to HH:MM: 50 gives hour 12 and minute 30, printed as 12:30. Values
	 * outside 0..96 give --:--.
	 */
	public static String formatTimeBySeekValue(int nSeek)
	{
		if(nSeek < 0 || nSeek > 96)
			return "--:--";
		
		int hour = nSeek / 4;
		int minute = (nSeek % 4) * 15;
		 DecimalFormat df = new DecimalFormat();  
		    String style="00";  
		    df.applyPattern(style);// 将格式应用于格式化器  
		  return  df.format(hour) + ":" + df.format(minute);
	}
	
	/**
	 * HH:MM to a quarter-hour count: 18:45 gives 72 + 3 = 75, and 18:50 also gives 75. Input
	 * without two or three parts gives 0, and non-numeric parts make parseInt throw.
	 */
	public static int formatSeekValueByTime(String time)
	{
		int nValue = 0;
		String[] timeArray = time.split(":");
		if(timeArray.length != 2 && timeArray.length != 3)
			;
		else
		{
			int hour = Integer.parseInt(timeArray[0]);
			int minute = Integer.parseInt(timeArray[1]);
			nValue = hour * 4 + minute / 15;
		}
		
		return nValue;
	}
}
