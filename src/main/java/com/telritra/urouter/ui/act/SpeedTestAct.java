/*
 * Runs a router speed test screen. A start click asks MessageHandle to begin a test for the router
 * MAC, and handleMessage reacts to the replies. When the start succeeds, it swaps the controls and
 * launches two threads that post through mHandler. One requests results about once a second and
 * the other cycles a highlight pulse over five rings. Each result reply goes to parseAndRotate,
 * which turns the cumulative byte and time samples into a speed, shows it and turns the pointer
 * via getAngle. When the data store reports the test done, it shows the overall average and a
 * verdict, then stops both threads by clearing their loop flags.
 */
package com.telritra.urouter.ui.act;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.SpeedTestResult;
import com.telritra.urouter.model.URouterDataStore;
import com.telritra.urouter.ui.ext.RingView;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.ShareUtil;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.util.LogUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.act_speed_test)
public class SpeedTestAct extends UBaseAct {
	final String TAG = "SpeedTestAct";
	
	/**
	 * Wave codes must stay consecutive and number m_nWaveSum, because WaterWaveThread posts
	 * MSG_RING_WAVE_SMALL plus an index 0..4. The codes below are decimal (1007 and up), so they
	 * stay clear of this hex range (4098 to 4102).
	 */
	private static final int MSG_RING_WAVE_SMALL   	= 0x1002;
	private static final int MSG_RING_WAVE_MIDDLE   = 0x1003;
	private static final int MSG_RING_WAVE_BIG      = 0x1004;
	private static final int MSG_RING_WAVE_BIGER    = 0x1005;
	private static final int MSG_RING_WAVE_BIGEST   = 0x1006;
	private static final int MSG_POINTER_ZERO       = 1007;
	private static final int MSG_GAIZHANG_END       = 1008;
	private static final int MSG_GETRESULT_TIMEOUT  = 1009;
	/**
	 * Milliseconds between result requests in GetResultThread.
	 */
	private static final int GET_RESULT_INTERVAL    = 1000;
	
	@ViewInject(R.id.iv_pointer) 		ImageView iv_pointer; 
	@ViewInject(R.id.ivGaiZhang) 		private ImageView ivGaiZhang;
	@ViewInject(R.id.ring_view1) 		private RingView  mWave1RingView; 
	@ViewInject(R.id.ring_view2) 		private RingView  mWave2RingView; 
	@ViewInject(R.id.ring_view3) 		private RingView  mWave3RingView; 
	@ViewInject(R.id.ring_view4) 		private RingView  mWave4RingView; 
	@ViewInject(R.id.ring_view5) 		private RingView  mWave5RingView; 
	@ViewInject(R.id.tv_curr_speed) 		private TextView  m_curr_speed; 
	@ViewInject(R.id.tv_speed_unit) 		private TextView  m_curr_unit;
	
	@ViewInject(R.id.btn_start)  		   private Button    mBtn_start;
	@ViewInject(R.id.rl_test_end) 		   private View 	  mRl_test_end;
	@ViewInject(R.id.rl_retest_share)      private View      mRl_retest_share;
	@ViewInject(R.id.rl_circle_progress)   private View      mCircle_progress;
	@ViewInject(R.id.tv_result_desc)       private TextView  mTV_result_desc;
	
	@ViewInject(R.id.urouter_please_register_layout)    private View mPleaseRegisterView;
	@ViewInject(R.id.rl_speed_content)    private View mSpeedContent;
	
	@ViewInject(R.id.tv_speed_address) 		       private TextView mTV_speed_address;
	@ViewInject(R.id.tv_speed_ip)                      private TextView mTV_speed_ip;
	@ViewInject(R.id.tv_speed_net_provider)            private TextView mTV_speed_net_provider;
	SoundPool   mSoundPool;
	int         mGaizhangSound;
	public Timer mTimer;
	public GetResultTask mTimerTask;
	
	@ViewInject(R.id.rl_speed_test_main) View    mRl_speed_test_main;
	
	/**
	 * Angle the pointer currently rests at; rotateImage starts every animation from here, so it
	 * must be updated after each rotation.
	 */
	float mLastAngle = 0;
	/**
	 * Only the btn_test click uses this, adding 102400 each time; any value of 5000 or more maps
	 * to the 188 degree cap in getAngle.
	 */
	long  mSpeed     = 100 * 1024;
	
	/**
	 * Scale factors for a ring pulse: it grows from FROM to TO, then shrinks back.
	 */
	private float FROM = 0.8f;
	private float TO   = 1.3f; 
	/**
	 * Milliseconds between wave steps; startRingWaveSetAnimation sets it to 300 before each thread
	 * starts.
	 */
	private int   m_waveInterval = 2000;
	private int   m_nWaveSum    = 5; 
	WaterWaveThread mWaterWaveThread    = null;
	GetResultThread mGetResultThread    = null;
	/**
	 * Loop conditions polled by the two threads; setting one false ends that loop after its
	 * current 100 ms sleep.
	 */
	boolean         mIsWaveThreadStart  = true;
	boolean         mIsGetResultStart   = true;
	/**
	 * Blocks a second start request while one is awaiting its start reply.
	 */
	boolean         mbTestRunning       = false;
	/**
	 * One entry per result sample already consumed, so its size is the index of the next sample
	 * parseAndRotate reads.
	 */
	private List<Long> mSpeedList       = new ArrayList<Long>();
	
	
	/**
	 * Ascending bounds compared with the average speed that parseAndRotate logs as KB/s; the first
	 * bound the speed is below picks the verdict text.
	 */
	final long SPEED_20K = 20;
	final long SPEED_1M  = 128;
	final long SPEED_2M  = 256;
	final long SPEED_5M  = 640;
	final long SPEED_10M = 1280;
	final long SPEED_50M = 6400;
	
	/**
	 * The sound is loaded once here and reused by every share; the controls start in the idle
	 * state.
	 */
	@Override
	protected void initial(Bundle savedInstanceState) {
		super.initial(savedInstanceState);
		
		UIUtil.setFont(this);
		
		// Any login type other than these two leaves both views as the layout defines them.
		if(MessageHandle.getInstance().getLoginType()==MessageHandle.LOGIN_LOCAL){
			//远程登录才显示界面
			mPleaseRegisterView.setVisibility(View.VISIBLE);
			mSpeedContent.setVisibility(View.GONE);
		}else if(MessageHandle.getInstance().getLoginType()==MessageHandle.LOGIN_REMOTE){
			mPleaseRegisterView.setVisibility(View.GONE);
			mSpeedContent.setVisibility(View.VISIBLE);
		}
		
		// At most one stream plays at a time, so a new stamp sound cuts off one still playing.
		mSoundPool     = new SoundPool(1, AudioManager.STREAM_MUSIC, 0); 
		mGaizhangSound = mSoundPool.load(this, R.raw.gaizhang, 1); 
		initRouterInfo();
		initControl();
	}
	
	@Override
	protected void addEvent() {
	}
	
	@Override
	@OnClick({R.id.btn_test, R.id.btn_start,R.id.btn_retest, R.id.btn_share,R.id.urouter_register_action})
	public void onClick(View v) {
		// Ignores the click when isCouldClick reports false.
		if(isCouldClick()){
			switch(v.getId()){
				case R.id.urouter_register_action: {
					Intent i = new Intent(this,RemoteLoginAct.class);
					// With CLEAR_TOP and SINGLE_TOP, an existing RemoteLoginAct in the task is
					// brought forward and the activities above it are closed.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
					UBaseAct.toNextAnim(SpeedTestAct.this);
					break;
				}
				case R.id.btn_test:
					// Moves the pointer one step per click through the same mapping used for real
					// results.
					mSpeed += 100 * 1024;
					rotateImage(iv_pointer, getAngle(mSpeed));
					break;
				case R.id.btn_start:
				case R.id.btn_retest:
					// The list is cleared so parseAndRotate treats the next reply as the first
					// sample; the flag is cleared again when the start reply arrives.
					if (!mbTestRunning ) {
						mSpeedList.clear();
						m_curr_speed.setText("0");
						mbTestRunning = true;
						MessageHandle.getInstance().onStartSpeedTest(MessageHandle.getInstance().getRouterMac());
					}
					else{
						ToastUtil.makeCenterText(SpeedTestAct.this,"测试中，请稍后再试！",Toast.LENGTH_SHORT);
					}
					break;
				case R.id.btn_share:
					onClickShareResult();
					break;
				default:
					break;
			
			}
		}
	}
	
	/**
	 * The pulse grows for 150 ms, then a second scale, offset by 150 ms, shrinks it back; the ring
	 * takes the highlight colour when the shrink begins.
	 */
	public void startRingWaveAnimation(int startOffset, float from, float to, final com.telritra.urouter.ui.ext.RingView ringView){
        Animation iconAnimTopBig = new ScaleAnimation(from, to, 
                from, to,
                Animation.RELATIVE_TO_SELF,
                0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        iconAnimTopBig.setDuration(150);
        iconAnimTopBig.setFillAfter(true);

        Animation iconAnimTopSmall = new ScaleAnimation(to, from, 
                to, from,
                Animation.RELATIVE_TO_SELF,
                0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        iconAnimTopSmall.setDuration(150);
        iconAnimTopSmall.setStartOffset(150);
        iconAnimTopSmall.setFillAfter(true);
        iconAnimTopSmall.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				ringView.setColor(getResources().getColor(R.color.speed_test_curr_speed));
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.addAnimation(iconAnimTopBig);
        mAnimationSet.addAnimation(iconAnimTopSmall);
        mAnimationSet.setFillAfter(true);
        mAnimationSet.setDuration(300);
        // Clearing first restarts a pulse that is still running on this ring from its start scale.
        ringView.clearAnimation();
        ringView.startAnimation(mAnimationSet);
	}
	
	/**
	 * Router info can be null before the configs arrive; it is loaded again on
	 * MSG_REMOTE_REFRESH_CONFIGS_OK.
	 */
	private void initRouterInfo() {
		URouterDataStore.SpeedRouterInfo routerInfo = MessageHandle.getInstance().getDataStore().getSpeedRouterInfo();
		if ( routerInfo != null ) {
			mTV_speed_address.setText(routerInfo.location);
			mTV_speed_ip.setText(routerInfo.wan_ip);
			mTV_speed_net_provider.setText(routerInfo.net_provider);
		}
	}
	
	/**
	 * Animates over 500 ms from mLastAngle to the new angle, and fill-after holds the end pose. A
	 * negative angle (getAngle returns -1 for negative speed) becomes a zero-length rotation.
	 */
	public void rotateImage(ImageView paramImageView, float fAngle){
		LogUtil.trace(TAG, "RotateImage toAngle:"+ fAngle + " and preAngle:" + mLastAngle);
		if ( fAngle < 0 ) //negative angle keeps the pointer where it is
			fAngle =  mLastAngle;
		RotateAnimation localRotateAnimation = new RotateAnimation(mLastAngle, fAngle, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		localRotateAnimation.setDuration(500L);
		localRotateAnimation.setFillAfter(true);
		paramImageView.startAnimation(localRotateAnimation);
		mLastAngle = fAngle;
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
			case MessageUtil.MSG_START_SPEED_TEST_OK:
			{
				setControl_startTest();
				startGetResult();
				startRingWaveSetAnimation();
				mbTestRunning = false;
				break;
			}
			case MessageUtil.MSG_START_SPEED_TEST_FAIL:
			{
				if ( msg.obj != null )
					ToastUtil.makeCenterText(SpeedTestAct.this, msg.obj.toString(), Toast.LENGTH_SHORT); 
				else
					ToastUtil.makeCenterText(SpeedTestAct.this, "测试失败，请稍后再试！", Toast.LENGTH_SHORT); 
				mbTestRunning = false;
				break;
			}
			case MessageUtil.MSG_GET_SPEED_TEST_RESULT_OK:
			{
				// When the store reports the test done, the threads stop first; parseAndRotate
				// then reads the same flag to show the final average.
				boolean bDone = MessageHandle.getInstance().getDataStore().isSpeedTestDone();
				if ( bDone ) {
					setControl_testEnd();
					stopGetResult();
					stopRingWaveSetAnimation();
				}
				parseAndRotate();
				break;
			}
			case MSG_POINTER_ZERO:
			{
				// Posted one second after the final result, this returns the pointer to the zero
				// mark.
				rotateImage(iv_pointer, getAngle(0));
				break;
			}
			case MSG_GAIZHANG_END:
			{
				// Sent 800 ms after the stamp animation ends, so the screenshot includes the
				// stamp; the retest and share buttons come back afterwards.
				ShareUtil.getInstance().shareScreenShotPic(this, mSpeedContent, "分享到:", "");
				ivGaiZhang.setVisibility(View.INVISIBLE);
				mRl_retest_share.setVisibility(View.VISIBLE);
				break;
			}
			case MSG_GETRESULT_TIMEOUT:
			{
				ToastUtil.makeCenterText(this, "测速超时，请稍后再试！", Toast.LENGTH_SHORT);
				// Puts the controls back to idle and stops both threads, so a new test can be
				// started.
				initControl();
				stopGetResult();
				stopRingWaveSetAnimation();
				break;
			}
			case MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_OK:{
				initRouterInfo();
				break;
			}
			case MSG_RING_WAVE_SMALL:
			{
				// Every wave message sets all five rings to white before pulsing one, so only one
				// ring is highlighted at a time.
				resetRingView();
				startRingWaveAnimation(0,FROM,TO,mWave1RingView);
				break;
			}
			case MSG_RING_WAVE_MIDDLE:
			{
				resetRingView();
				startRingWaveAnimation(0,FROM,TO,mWave2RingView);
				break;
			}
			case MSG_RING_WAVE_BIG:
			{
				resetRingView();
				startRingWaveAnimation(0,FROM,TO,mWave3RingView);
				break;
			}
			case MSG_RING_WAVE_BIGER:
			{
				resetRingView();
				startRingWaveAnimation(0,FROM,TO,mWave4RingView);
				break;
			}
			case MSG_RING_WAVE_BIGEST:
			{
				resetRingView();
				startRingWaveAnimation(0,FROM,TO,mWave5RingView);
				break;
			}
		}
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Consumes one new sample per call and returns if none has arrived. Samples are cumulative, so
	 * the interval speed is the change in bytes over the change in milliseconds. For example,
	 * samples (500 bytes, 1000 ms) then (1700, 2000) give 500/1.0 = 500, then 1200/1.0 = 1200. If
	 * several samples arrive between replies, only the next unread one is taken.
	 */
	private void parseAndRotate() {
		List<SpeedTestResult> lstResult = MessageHandle.getInstance().getDataStore().getSpeedTestResult();
		if ( lstResult == null || lstResult.size() <= mSpeedList.size()  )
			return; 
		
		float tmpSpeed = 0;
		if ( mSpeedList.size() == 0) { //first
			tmpSpeed = (lstResult.get(0).getRxBytes()/(lstResult.get(0).getTimeCost()*0.001f));
			mSpeedList.add((long)tmpSpeed);
		}
		else {
			long recved = lstResult.get(mSpeedList.size()).getRxBytes() - lstResult.get(mSpeedList.size()-1).getRxBytes();
			long time   = lstResult.get(mSpeedList.size()).getTimeCost() - lstResult.get(mSpeedList.size()-1).getTimeCost();
			tmpSpeed = (recved/(time*0.001f));
			mSpeedList.add((long)tmpSpeed);
		}
		if ( MessageHandle.getInstance().getDataStore().isSpeedTestDone() ) {
			// Once the test is done, the shown value becomes the overall average of the last
			// sample, for example 1700/2.0 = 850, instead of the interval speed.
			tmpSpeed = (lstResult.get(lstResult.size()-1).getRxBytes()/(lstResult.get(lstResult.size()-1).getTimeCost()*0.001f));
			LogUtil.trace(TAG, "tmpSpeed(avg):"+(long)tmpSpeed +"KB/s");
			displayResultAccordinToSpeed((long)tmpSpeed);
			MessageHandle.getInstance().getDataStore().setCurrSpeed(tmpSpeed);
			mHandler.sendEmptyMessageDelayed(MSG_POINTER_ZERO, 1000); //指针回去
		}
		else {
			LogUtil.trace(TAG, "tmpSpeed:"+(long)tmpSpeed +"KB/s");
		}
		
		// The same value drives both the text and the pointer, so they always agree.
		UIUtil.TransferInfo t = UIUtil.getTransferInfo(tmpSpeed, true);
		m_curr_speed.setText(t.valueStr);
		m_curr_unit.setText(t.unit);
		
		rotateImage(iv_pointer,  getAngle(tmpSpeed));
	}
	
	/**
	 * Invalidate makes each ring redraw with its new colour.
	 */
	private void resetRingView(){
		mWave1RingView.setColor(getResources().getColor(R.color.bhu_white));
		mWave2RingView.setColor(getResources().getColor(R.color.bhu_white));
		mWave3RingView.setColor(getResources().getColor(R.color.bhu_white));
		mWave4RingView.setColor(getResources().getColor(R.color.bhu_white));
		mWave5RingView.setColor(getResources().getColor(R.color.bhu_white));
		mWave1RingView.invalidate();
		mWave2RingView.invalidate();
		mWave3RingView.invalidate();
		mWave4RingView.invalidate();
		mWave5RingView.invalidate();
	}
	
	/**
	 * The null check prevents a second poller while one is running.
	 */
	private void startGetResult() {
		if ( mGetResultThread == null ) {
			mIsGetResultStart = true;
			mGetResultThread  = new GetResultThread();
			mGetResultThread.start();
		}
	}
	
	private void stopGetResult() {
		// Clearing the reference lets a later start create a new thread, while the old one exits
		// after its current sleep.
		mIsGetResultStart = false;
		mGetResultThread  = null;
	}
	
	/**
	 * The null check keeps a single wave thread running.
	 */
	private void startRingWaveSetAnimation(){
		if ( mWaterWaveThread == null ) {
			m_waveInterval = 300;
			mIsWaveThreadStart = true;
			mWaterWaveThread = new WaterWaveThread();
			mWaterWaveThread.start();
		}
	}
	
	private void stopRingWaveSetAnimation() {
		mIsWaveThreadStart = false;
		mWaterWaveThread = null;
	}
	
	/**
	 * Hides the buttons, plays the stamp sound and drops the stamp image from 2x to 1x in 250 ms.
	 * In this ScaleAnimation constructor the pivot values are absolute pixels, so the scale is
	 * anchored near the view's top-left corner.
	 */
	void onClickShareResult() {
		LogUtil.trace(TAG, "<func: onClickShareResult> enter.");
		
		mRl_retest_share.setVisibility(View.INVISIBLE);
		mSoundPool.play(mGaizhangSound, 1,1, 1, 0, 1);  
		
		Animation iconAnim = new ScaleAnimation(2f, 1f,
				2, 1,
				0.5f,0.5f);
		iconAnim.setDuration(250L);
		iconAnim.setInterpolator(new AccelerateInterpolator());
		iconAnim.setFillAfter(false);
		iconAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) { 
				LogUtil.trace(TAG, "<func: iconAnim.onAnimationEnd> enter.");
				getHandler().sendEmptyMessageDelayed(MSG_GAIZHANG_END, 800);
			}
		});
		ivGaiZhang.setVisibility(View.VISIBLE);
		ivGaiZhang.startAnimation(iconAnim);
	}
	
	/**
	 * Piecewise mapping from speed to degrees, with each band flatter than the one before. From 0
	 * to 300 the rate is 0.24 per unit, ending at 72; to 500, 0.12 (96); to 1000, 0.048 (120); to
	 * 2000 and to 3000, 0.024 (144, 168); then 0.012. For example, 400 gives 72 + 100 × 0.12 = 84,
	 * and 4000 gives 168 + 1000 × 0.012 = 180.
	 */
	public float getAngle(float lSpeed){
		float fAngle = 0;
		float paramFloat = lSpeed;
		float unit = 240f/1000f; //every one unit ,that's one angle of  (240/1000);
		if (paramFloat < 0){
			fAngle = -1;
		}else if (paramFloat <= 300){
			fAngle = 0 + paramFloat * unit;
		}else if (paramFloat > 300 && paramFloat <= 500){
			fAngle = 72 + (paramFloat - 300) * unit/2;
		}else if (paramFloat > 500 && paramFloat <= 1000){
			fAngle =  96 + (paramFloat - 500) * unit/5;
		}else if (paramFloat > 1000 && paramFloat <= 2000){ //1M
			fAngle =  120 + (paramFloat - 1000) * unit/10;
		}else if (paramFloat > 2000 && paramFloat <= 3000){
			fAngle =  144 + (paramFloat - 2000) * unit/10;
		}else if (paramFloat > 3000 && paramFloat < 5000){
			fAngle =  168 + (paramFloat - 3000) * unit/20;
		}else{
			fAngle =  188;
		}
		
		// The last band passes 188 above about 4667 (168 + 1667 × 0.012), so the angle is capped
		// to keep the pointer on the dial.
		if (fAngle > 188)
			fAngle = 188;
		
		return fAngle;
	}
	
	/**
	 * For example, 200 is not below 20 or 128 but is below 256, so the third text is chosen.
	 */
	void displayResultAccordinToSpeed(long downSpeed) {
		
		if ( downSpeed < SPEED_20K ) {
			mTV_result_desc.setText("完全无法忍受，还能不能上网了？");
		}
		else if ( downSpeed < SPEED_1M ) {
			mTV_result_desc.setText("无法流畅观看视频，赶紧升级吧！");
		}
		else if ( downSpeed < SPEED_2M ) {
			mTV_result_desc.setText("能够流畅的观看标清视频，建议升级！");
		}
		else if ( downSpeed < SPEED_5M ) {
			mTV_result_desc.setText("能够流畅的观看高清视频，不错哦！");
		}
		else if ( downSpeed < SPEED_10M ) {
			mTV_result_desc.setText("能够流畅观看超清视频，相当不错！");
		}
		else if ( downSpeed < SPEED_50M ) {
			mTV_result_desc.setText("您的网速已经逆天了，赶紧炫耀下！");
		}
		else {
			mTV_result_desc.setText("太快了，我能跟你混吗？");
		}
	}
	
	/**
	 * Idle state: only the start button shows and the speed reads 0.
	 */
	private void initControl() {
		mBtn_start.setVisibility(View.VISIBLE);
		mCircle_progress.setVisibility(View.GONE);
		mRl_test_end.setVisibility(View.GONE);
		m_curr_speed.setText("0");
	}
	
	private void setControl_startTest() {
		mBtn_start.setVisibility(View.GONE);
		mCircle_progress.setVisibility(View.VISIBLE);
		mRl_test_end.setVisibility(View.GONE);
	}
	
	private void setControl_testEnd() {
		mBtn_start.setVisibility(View.GONE);
		mCircle_progress.setVisibility(View.GONE);
		mRl_test_end.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Stops both threads before leaving so they post no further messages to this screen.
	 */
	@Override
	public void onBackPressed() {
		stopRingWaveSetAnimation();
		stopGetResult();
		ShareUtil.getInstance().dismissShareBoard();
		super.onBackPressed(); 
	}
	//////////////////////////////////////////////////////////
	
	class WaterWaveThread extends Thread {
		/**
		 * Posts a wave message at most every m_waveInterval ms, cycling through the five rings
		 * until the flag is cleared.
		 */
		public void run() {
			LogUtil.trace(TAG, "<func: WaterWaveThread enter");
			long lLastTime = 0;
			long lWaveCount = 0;
			while (mIsWaveThreadStart) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					System.out.println(e);
				}
				
				if ( mHandler == null )
					continue;
				
				// lLastTime holds the next due time; starting at 0 makes the first pass fire at
				// once. With a 300 ms interval and 100 ms sleeps, a message goes out about every
				// 300 ms.
				if(System.currentTimeMillis() - lLastTime >= 0) {
					int mode = (int)(lWaveCount%m_nWaveSum);
					mHandler.sendEmptyMessageDelayed((MSG_RING_WAVE_SMALL+mode), 0);
					lLastTime = System.currentTimeMillis()+m_waveInterval;
					lWaveCount++;
				}
			}
		}
	}
	
	class GetResultThread extends Thread {
		/**
		 * Requests a result about every GET_RESULT_INTERVAL ms until the flag is cleared, and
		 * reports a timeout once 20 seconds have passed since the thread began.
		 */
		public void run() {
			LogUtil.trace(TAG, "<func: WaterWaveThread enter");
			long lLastTime = 0;
			long lStartTime = System.currentTimeMillis();
			while (mIsGetResultStart) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					System.out.println(e);
				}
				
				if ( mHandler == null )
					continue;
				
				if(System.currentTimeMillis() - lStartTime >= 20000) { //超过20s
					mHandler.sendEmptyMessageDelayed(MSG_GETRESULT_TIMEOUT, 0);
				}
				
				// Same due-time scheme as the wave thread; each request's reply comes back as
				// MSG_GET_SPEED_TEST_RESULT_OK.
				if(System.currentTimeMillis() - lLastTime >= 0) {
					MessageHandle.getInstance().onGetSpeedTestResult(MessageHandle.getInstance().getRouterMac());
					lLastTime = System.currentTimeMillis()+GET_RESULT_INTERVAL;
				}
			}
		}
	}
	
	/**
	 * Timer task that issues a single result request for the router MAC each time it runs.
	 */
	class GetResultTask extends TimerTask {
        @Override
        public void run() {
        	MessageHandle.getInstance().onGetSpeedTestResult(MessageHandle.getInstance().getRouterMac());
        }
    }
	
}
