/*
 * Edits the terminal-online notification settings. A range bar of quarter-hour steps picks a daily
 * time slot, two stacked circle views flip in 3D to choose between normal and silence mode, and a
 * checkbox sets the stranger flag. On resume, the stored settings from MessageHandle fill the bar,
 * labels, checkbox and mode. On back press, the labels, mode and checkbox are packed into a new
 * PluginUpdTerminalOnline and handed back to MessageHandle. bOpen is the shared mode state:
 * setStatus writes it, and the focus replay, the click flip and the saved mode all read it.
 */
package com.telritra.urouter.ui.act;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.PluginUpdTerminalOnline;
import com.telritra.urouter.model.OnlineNotifyPlanetModel;
import com.telritra.urouter.ui.ext.RangeSeekBar;
import com.telritra.urouter.ui.view.planet.PlanetView;
import com.telritra.urouter.utils.MessageHandle;
import com.mivivik.model.Rotate3dAnimation;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;

@ContentView(R.layout.act_plugin_online_notify)
public class PluginOnlineNotifyAct extends UBaseAct {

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
	@ViewInject(R.id.stranger)
	private CheckBox mCheckBox;
	
	private OnlineNotifyPlanetModel mNormalStatePlanets;
	/**
	 * Message code for the delayed flip queued in onWindowFocusChanged; handleMessage matches on
	 * it.
	 */
	private final int MSG_ANIMATION = 0x12345678;
	private RangeSeekBar<Integer> mSeekBar = null;
	
	/**
	 * True shows mCenterCircleView and means normal mode, false shows mCenterCircleView1 and means
	 * silence mode when saving.
	 */
	private boolean bOpen = true;
	/**
	 * Mirrors the checkbox through its change listener and becomes the stranger flag in
	 * onBackPressed.
	 */
	private boolean bCheck = false;
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what)
		{
			case MSG_ANIMATION:
				// Replays the flip so the face matching bOpen ends up visible: when open, it flips
				// from mCenterCircleView1 to mCenterCircleView.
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
		// Clicking the visible face flips to the other one and switches the mode with it.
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
	 * Sets bOpen together with the matching visibility, description text and seek-bar colours. It
	 * dereferences mSeekBar, so initial must have created the bar first.
	 */
	private void setStatus(boolean bStatu)
	{
		bOpen = bStatu;
		if(bOpen)
		{
			mCenterCircleView.setVisibility(View.VISIBLE);
			mCenterCircleView1.setVisibility(View.INVISIBLE);
			wifi_switch_desc.setText(getResources().getString(R.string.plugin_online_notify_open_desc));
			mSeekBar.setColorExchange(false);
		}
		else
		{
			wifi_switch_desc.setText(getResources().getString(R.string.plugin_online_notify_close_desc));
			mCenterCircleView.setVisibility(View.INVISIBLE);
			mCenterCircleView1.setVisibility(View.VISIBLE);
			mSeekBar.setColorExchange(true);
		}
	}
	
	@Override
	protected void addEvent() {
		mCenterCircleView.setOnClickListener(this);
		mCenterCircleView1.setOnClickListener(this);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				bCheck = arg1;
			}
		});
	}
	
	/**
	 * Two-stage flip: v1 turns from 0 to -90 degrees over the first 300 ms, then v2 turns from 90
	 * to 0 starting at offset 300 ms, so the second half begins as the first ends. Both
	 * visibilities are set to their end states before the animations start.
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
	 * The pivot is the view centre from getWidth and getHeight, which are 0 before layout, so the
	 * pivot sits at the corner until the view has been measured.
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
		// A netRate of 100 falls in the middle tier, so the planets run at speedUp(2.0f).
		adjustPlanetSpeed(100);
		initData();
	}
	
	@Override
	public void onBackPressed() {
		// The labels hold HH:MM, so 08:00 and 18:30 become 08:00:00-18:30:00. The mode is sent as
		// its own field, so the order is kept as displayed.
		String strTimeSlot = new StringBuilder(startTime.getText().toString()).append(":00").append("-").append(endTime.getText().toString()).append(":00").toString();
		
		PluginUpdTerminalOnline uto = new PluginUpdTerminalOnline();
			uto.setStrangerOn(bCheck);
			uto.setTimeSlotMode(bOpen ? PluginUpdTerminalOnline.TIMESLOT_MODE_NORMAL : PluginUpdTerminalOnline.TIMESLOT_MODE_SILENCE);
			uto.setOn(true);
			uto.setTimeSlot(strTimeSlot);
		MessageHandle.getInstance().onSetPluginUTO(uto);
		super.onBackPressed();
	}
	
	PlanetView.SizeChangedListener mSizeChangedListener = new PlanetView.SizeChangedListener() {
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Centres the circle on a track at 20.28% of the height and sizes it from the height
			// alone. For h = 1000 the centre y is 202.8 and temR is 117.315, so the side is
			// (int)117.315 * 2 = 234 and the top margin is (int)86.485 = 86. Only
			// mCenterCircleView is resized.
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
		mNormalStatePlanets = new OnlineNotifyPlanetModel(mPlanetView);
		mPlanetView.setPlanetsModel(mNormalStatePlanets);
		mPlanetView.setSizeChangedListener(mSizeChangedListener);
		
		// The range 0..96 counts quarter hours across the day, with 96 being 24:00.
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
		PluginUpdTerminalOnline uwt = MessageHandle.getInstance().getPluginUTO();
		
		if(uwt != null)
		{
			// setChecked fires the change listener when the state changes, which keeps bCheck in
			// line with the box.
			mCheckBox.setChecked(uwt.getStrangerOn());
			if(uwt != null)
			{
				// Each half must have at least five characters or substring throws; only its
				// leading HH:MM is used.
				String[] strArray = uwt.getTimeSlot().split("-");
				if(strArray != null && strArray.length == 2)
				{
					int startSeek = formatSeekValueByTime(strArray[0].substring(0, 5));
					int endSeek = formatSeekValueByTime(strArray[1].substring(0, 5));
					// An in-order slot is shown as stored, and normal mode shows the open face.
					if(startSeek < endSeek)
					{
						startTime.setText(strArray[0].substring(0, 5));
						endTime.setText(strArray[1].substring(0, 5));
						mSeekBar.setSelectedMinValue(startSeek);
						mSeekBar.setSelectedMaxValue(endSeek);
						setStatus(uwt.getTimeSlotMode() != PluginUpdTerminalOnline.TIMESLOT_MODE_NORMAL ? false : true);
					}
					else
					{
						// A slot whose start is not before its end is swapped to fit the bar, and
						// the mode test turns round so that silence mode shows the open face.
						// Equal ends also take this branch.
						startTime.setText(strArray[1].substring(0, 5));
						endTime.setText(strArray[0].substring(0, 5));
						mSeekBar.setSelectedMinValue(endSeek);
						mSeekBar.setSelectedMaxValue(startSeek);
						setStatus(uwt.getTimeSlotMode() != PluginUpdTerminalOnline.TIMESLOT_MODE_SILENCE ? false : true);
					}
				}
			}
		}
	}
	
	/**
	 * Converts a quarter-hour count to HH:MM. For example, 37 gives hour 9 and minute 15, printed
	 * as 09:15 by the two-digit pattern, and 96 gives 24:00. Any value outside 0..96 gives --:--.
	 */
	private String formatTimeBySeekValue(int nSeek)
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
	 * Inverse of formatTimeBySeekValue: 09:15 gives 9 * 4 + 1 = 37. Minutes round down to the
	 * quarter, so 09:20 also gives 37. Input that does not split into two or three parts gives 0,
	 * and non-numeric parts make parseInt throw.
	 */
	private int formatSeekValueByTime(String time)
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
