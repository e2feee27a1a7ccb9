/*
 * Screen for choosing a signal-strength level. A seek bar holds a level value, the label shows it
 * as progress/5, and the bar's band moves three room images and highlights one of three
 * center-room presets. initial sets the bar from MessageHandle.getPower() and the values saved in
 * BhuCookie, and only then installs the seek listener, so later progress changes drive
 * showDynamicRoom and changeTextSetting through the shared flag field. WaterWaveThread posts
 * ring-wave message codes to mHandler, and handleMessage turns them into expanding rings whose
 * size grows with the progress. On back press the progress is rounded to a table index, stored in
 * the cookie and passed to MessageHandle.onSetPower, and both back press and destroy stop the wave
 * thread.
 */
package com.telritra.urouter.ui.act;

import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.ui.Configure;
import com.telritra.urouter.ui.ext.ChildTitleBar;
import com.telritra.urouter.ui.ext.RingView;
import com.telritra.urouter.ui.ext.SignalLayout;
import com.telritra.urouter.utils.MessageHandle;
import com.mivivik.util.BhuCookie;
import com.mivivik.util.LogUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Timer;

/**
 *  Function：信号强度
 */
@ContentView(R.layout.act_signal_condition)
public class SignalCondition extends UBaseAct {
    private static final String TAG = "SignalCondition";
    /**
     * The ring-wave codes are consecutive, so WaterWaveThread can pick one as MSG_RING_WAVE_SMALL
     * + i with i in 0..2.
     */
    private static final int MSG_RING_WAVE_SMALL = 0x1002;
    private static final int MSG_RING_WAVE_MIDDLE = 0x1003;
    private static final int MSG_RING_WAVE_BIG = 0x1004;
    private static final int MSG_RING_WAVE_BIGER = 0x1005;
    private static final int MSG_RING_WAVE_BIGEST = 0x1006;
	private static final int MSG_LAYOUT_ROOM = 0x1007;
    private static final int MSG_LAYOUT_DYNAMICROOM = 0x1008;
    private static final int MSG_SET_POWER = 0x1009;
    /**
     * Posted 3000 ms after the center rooms are shown so they hide themselves; removed whenever
     * they are hidden.
     */
    private static final int MSG_HIDE_CENTER_ROOMS = 0x1010;
    
    @ViewInject(R.id.setting_title_frame) private ChildTitleBar mChildTitleBar;
    /**
     * Its size is read once on first window focus into whole_width and whole_height, and it is
     * handed this activity through setSignalCondition.
     */
    @ViewInject(R.id.whole_layout) private SignalLayout linearLayout;
    @ViewInject(R.id.signal_image) private RelativeLayout signalLayout;
    @ViewInject(R.id.center_room_1) private View centerRoom1;
    @ViewInject(R.id.center_room1_text_1) private TextView centerRoom1Text1;
    @ViewInject(R.id.center_room1_text_2) private TextView centerRoom1Text2;
    @ViewInject(R.id.center_room_2) private View centerRoom2;
    @ViewInject(R.id.center_room2_text_1) private TextView centerRoom2Text1;
    @ViewInject(R.id.center_room2_text_2) private TextView centerRoom2Text2;
    @ViewInject(R.id.center_room_3) private View centerRoom3;
    @ViewInject(R.id.center_room3_text_1) private TextView centerRoom3Text1;
    @ViewInject(R.id.center_room3_text_2) private TextView centerRoom3Text2;
    @ViewInject(R.id.one_room_image) private ImageView oneRoomImage;
    @ViewInject(R.id.two_room_image) private ImageView twoRoomImage;
    @ViewInject(R.id.three_room_image) private ImageView threeRoomImage;
    @ViewInject(R.id.one_room) private TextView oneRoomText;
    @ViewInject(R.id.two_room) private TextView twoRoomText;
    @ViewInject(R.id.three_room) private TextView threeRoomText;
    @ViewInject(R.id.tv_signal_percent) private TextView signalButton;
    @ViewInject(R.id.signal_progress) public SeekBar signalBar;
	/**
	 * Both stay 0 until onWindowFocusChanged first runs with focus, and showRoom sizes the room
	 * images from them.
	 */
	public int whole_width;
    public int whole_height;
    /**
     * Replaced on each band change in showDynamicRoom; each new animation starts from the end
     * state of the previous one.
     */
    TranslateAnimation translateOneRoom;
	TranslateAnimation translateTwoRoom;
	TranslateAnimation translateThreeRoom;
    /**
     * Table of 28 levels, indexed 0..27. The seek progress is set to one of these values, and the
     * label shows progress/5, so the top level 500 reads 100. getPowerFromProgress maps a progress
     * back to an index.
     */
    private double power [] = {1,1.3,1.6,2,2.5,3.2,4,5,6,8,10,13,16,20,25,32,40,50,64,80,100,128,160,200,250,320,400,500};

    @ViewInject(R.id.home_outside_circel_view1) private RingView mWave1RingView;
    @ViewInject(R.id.home_outside_circel_view2) private RingView mWave2RingView;
    @ViewInject(R.id.home_outside_circel_view3) private RingView mWave3RingView;
    @ViewInject(R.id.home_outside_circel_view4) private RingView mWave4RingView;
    @ViewInject(R.id.home_outside_circel_view5) private RingView mWave5RingView;
    @ViewInject(R.id.center_image) private ImageView centerImage;

    private BhuCookie mCookie;
    WaterWaveThread mWaterWaveThread;
    /**
     * Minimum gap in ms between two ring waves; WaterWaveThread reads it on each check.
     */
    private int m_waveInterval = 1000;
    private int m_nWaveSum = 3;
	/**
	 * Band last laid out by showDynamicRoom: 0 before any layout, 1 for progress below 167, 2 for
	 * 167 to 333, 3 for 334 and above. changeTextSetting reads it to pick the highlighted room
	 * text.
	 */
	private int flag = 0;
    
	/**
	 * True while the center rooms are shown; startCenterRoomAnim sets it and the hide message
	 * checks it.
	 */
	boolean mIsCenterRoomShow = false;
	/**
	 * Start scale of each ring wave; to is its base end scale, which handleMessage raises with the
	 * progress.
	 */
	private float from = 0.3f;
	private float to = 1.5f;


    /**
     * Volatile because the UI thread clears it to stop the loop in WaterWaveThread.
     */
    volatile boolean mIsWaveThreadStart = true;
    private Timer timer;
    
    /**
     * Ensures the layout size is captured only on the first focus gain.
     */
    boolean isFirst = true;
	
    @Override
    public void onClick(View v) {
        
    }
    
    @Override
    protected void addEvent() {
    	// Grows the center image on press and shrinks it on release or cancel; only a release
    	// toggles the center rooms.
    	centerImage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					startCenterImageAnim(1.0f, 1.2f);
					break;
				case MotionEvent.ACTION_CANCEL:
					startCenterImageAnim(1.2f, 1.0f);
					break;
				case MotionEvent.ACTION_UP:
					startCenterImageAnim(1.2f, 1.0f);
					showOrHideCenterRooms();
					break;
				default:
					break;
				}
				// Consuming every event keeps the ACTION_UP for this view, so the toggle can run.
				return true;
			}
		});
    	
    	// Each preset sets a level, collapses the rooms and drops any pending auto-hide. Setting
    	// the progress fires the seek listener, which relays out the room images.
    	centerRoom1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectCenterRoom(v);
				// power[15] is 32, which is below 167, so this preset lands in band one.
				signalBar.setProgress((int) power[15]);
				showOrHideCenterRooms();
				mHandler.removeMessages(MSG_HIDE_CENTER_ROOMS);
			}
		});
    	
    	centerRoom2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectCenterRoom(v);
				// power[24] is 250, between 167 and 333, so this preset lands in band two.
				signalBar.setProgress((int) power[24]);
				showOrHideCenterRooms();
				mHandler.removeMessages(MSG_HIDE_CENTER_ROOMS);
				
			}
		});
    	
    	centerRoom3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectCenterRoom(v);
				// power[27] is 500, the top level, so this preset lands in band three.
				signalBar.setProgress((int) power[27]);
				showOrHideCenterRooms();
				mHandler.removeMessages(MSG_HIDE_CENTER_ROOMS);
			}
		});
    }
    
    /**
     * 显示/隐藏中心房间
     */
    private void showOrHideCenterRooms(){
    	// Captured once as a final so the delayed runnables animate rooms two and three the same
    	// way. startCenterRoomAnim for room one flips mIsCenterRoomShow before they run.
    	final boolean isShow = !mIsCenterRoomShow;
    	
		float imageCenterPX = centerImage.getLeft() + centerImage.getWidth() / 2f;
		float imageCenterPY = centerImage.getTop() + centerImage.getHeight() / 2f;
		
		// Pivot point taken as (5 × image center − room left + room width/2) / 4, then turned into
		// a fraction of the room's own size. Example: image center X 200, room left 100, width 80
		// gives (1000 − 100 + 40)/4 = 235, then (235 − 100)/80 = 1.6875.
		float pivotX = (imageCenterPX * 5f - centerRoom1.getLeft() + centerRoom1.getWidth() / 2f) / 4f;
		float pivotY = (imageCenterPY * 5f - centerRoom1.getTop() + centerRoom1.getHeight() / 2f) / 4f;
		pivotX -= centerRoom1.getLeft();
		pivotX /= centerRoom1.getWidth();
		pivotY -= centerRoom1.getTop();
		pivotY /=centerRoom1.getHeight();
		// The small offsets shift the pivot once more before room one animates at once. Rooms two
		// and three follow 100 ms and 200 ms later, which staggers the effect.
		startCenterRoomAnim(centerRoom1, isShow, pivotX - 0.24f, pivotY - 0.2f);
		
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Room two scales about its own horizontal middle; only its vertical pivot is
				// computed.
				float pivotX = 0.5f;
				
				float imageCenterPY = centerImage.getTop() + centerImage.getHeight() / 2f;
				
				float pivotY = (imageCenterPY * 5f - centerRoom2.getTop() + centerRoom2.getHeight() / 2f) / 4f;
				pivotY -= centerRoom2.getTop();
				pivotY /= centerRoom2.getHeight();
				startCenterRoomAnim(centerRoom2, isShow, pivotX, pivotY - 0.24f);
				
			}
		}, 100);
		
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				float imageCenterPX = centerImage.getLeft() + centerImage.getWidth() / 2f;
				float imageCenterPY = centerImage.getTop() + centerImage.getHeight() / 2f;
				
				float pivotX = (imageCenterPX * 5f - centerRoom3.getLeft() + centerRoom3.getWidth() / 2f) / 4f;
				float pivotY = (imageCenterPY * 5f - centerRoom3.getTop() + centerRoom3.getHeight() / 2f) / 4f;
				pivotX -= centerRoom3.getLeft();
				pivotX /= centerRoom3.getWidth();
				pivotY -= centerRoom3.getTop();
				pivotY /= centerRoom3.getHeight();
				
				startCenterRoomAnim(centerRoom3, isShow, pivotX - 0.24f, pivotY - 0.24f);
				
			}
		}, 200);
    }
    
    /**
     * Builds one show or hide animation for a center room around the given pivot, expressed as
     * fractions of the view's own size. It also updates mIsCenterRoomShow and schedules or cancels
     * the auto-hide.
     */
    private void startCenterRoomAnim(View view,boolean isShow,float pivotX,float pivotY){
    	ScaleAnimation sa;
		ScaleAnimation sa1;
		AlphaAnimation aa;
		
		float start1;
		float end1;
		long duration1;
		float start2;
		float end2;
		long duration2;
		float startAlpha;
		float endAlpha;
		long alphaDuration;
		
		int visible;
		// Show grows the room from 0.2 to 1.2 and fades it in. Hide grows it from 1 to 1.2, then
		// shrinks it and fades it out.
		if(isShow){
			start1 = 0.2f;
			end1 = 1.2f;
			duration1 = 200;
			start2 = 1f;
			end2 = 0.8f;
			duration2 = 100;
			startAlpha = 0f;
			endAlpha = 1f;
			alphaDuration = 50;
			visible = View.VISIBLE;
			
			mIsCenterRoomShow = true;
			
			// Each of the three rooms posts its own hide message. handleMessage hides only while
			// the rooms are shown, and hiding removes the remaining messages.
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_CENTER_ROOMS, 3000);
		}else {
			start1 = 1f;
			end1 = 1.2f;
			duration1 = 100;
			start2 = 1f;
			end2 = 0.2f;
			duration2 = 200;
			startAlpha = 1f;
			endAlpha = 0f;
			alphaDuration = 300;
			visible = View.GONE;
			
			mIsCenterRoomShow = false;
			
			mHandler.removeMessages(MSG_HIDE_CENTER_ROOMS);
		}
		sa = new ScaleAnimation(start1,end1,start1,end1,Animation.RELATIVE_TO_SELF,pivotX,Animation.RELATIVE_TO_SELF,pivotY);
		sa.setFillAfter(true);
		sa.setDuration(duration1);
		sa.setInterpolator(new AccelerateDecelerateInterpolator());
		
		// Starts after the first scale's duration. The two scales multiply, so a shown room ends
		// at 1.2 × 0.8 = 0.96 of its size and a hidden one at 1.2 × 0.2 = 0.24.
		sa1 = new ScaleAnimation(start2,end2,start2,end2,Animation.RELATIVE_TO_SELF,pivotX,Animation.RELATIVE_TO_SELF,pivotY);
		sa1.setFillAfter(true);
		sa1.setStartOffset(duration1);
		sa1.setDuration(duration2);
		sa1.setInterpolator(new AccelerateDecelerateInterpolator());
		
		aa = new AlphaAnimation(startAlpha, endAlpha);
		aa.setFillAfter(true);
		aa.setDuration(alphaDuration);
		
		// The true argument shares the set's interpolator with its children.
		AnimationSet set = new AnimationSet(true);
		set.setDuration(300);
		set.setFillAfter(true);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.addAnimation(sa);
		set.addAnimation(sa1);
		set.addAnimation(aa);
		
		// The final visibility is set before the animation starts rather than when it ends.
		view.setVisibility(visible);
		view.startAnimation(set);
    }
    
    /**
     * Scales the center image about its middle. fillAfter keeps the end scale, so the up or cancel
     * call starts from 1.2 to match the down call's end.
     */
    private void startCenterImageAnim(float start,float end){
    	ScaleAnimation sa;
    	sa = new ScaleAnimation(start,end,start,end,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
    	sa.setFillAfter(true);
    	sa.setDuration(200);
    	sa.setInterpolator(new AccelerateDecelerateInterpolator());
    	
    	centerImage.startAnimation(sa);
    }

    /**
     * Fades a ring in, grows it from from to to, and fades it out again. offset delays the whole
     * set; endAnimOffset is not read. Clearing any running animation first lets the same ring
     * restart on each wave.
     */
    public void startRingWaveAnimation(int offset,int endAnimOffset,float from,float to, RingView iconRingView) {
         
        AlphaAnimation startAlpha = new AlphaAnimation(0f, 1f);
        startAlpha.setDuration(500);
        startAlpha.setFillAfter(true);
        ScaleAnimation iconAnimTopBig = new ScaleAnimation(from, to, from, to, 
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        iconAnimTopBig.setDuration(3000);
        iconAnimTopBig.setFillAfter(true);
        
        AlphaAnimation endAlpha = new AlphaAnimation(1f, 0f);
        endAlpha.setDuration(2000);
        // The fade-out begins after 1000 ms. Since alpha animations in a set multiply, the ring
        // fades out while it is still growing.
        endAlpha.setStartOffset(1000);
        endAlpha.setFillAfter(true);
        
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(startAlpha);
        set.addAnimation(iconAnimTopBig);
        set.addAnimation(endAlpha);
        set.setStartOffset(offset);
        set.setFillAfter(true);
        set.setDuration(3000);
        set.setAnimationListener(new Animation.AnimationListener() {       
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }       
            @Override
            public void onAnimationEnd(Animation animation) {

                LogUtil.trace(TAG, "<func: iconAnim.onAnimationEnd> enter.");
            }
        });
        iconRingView.setVisibility(View.VISIBLE);
        iconRingView.clearAnimation();
        iconRingView.startAnimation(set);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs the ring waves, the room layout steps and the auto-hide for the message codes used
        // in this class; any other code is ignored.
        switch (msg.what) {
        case MSG_RING_WAVE_SMALL:
            // End scale rises by 0.01 for each displayed unit. Example: progress 250 gives 250/5 =
            // 50 by integer division, times 0.01 is 0.5, so the ring grows from 0.3 to 2.0.
            startRingWaveAnimation(0,400,from,(float)(to+signalBar.getProgress()/5*0.01),mWave1RingView);
            break;
        case MSG_RING_WAVE_MIDDLE:
        	startRingWaveAnimation(0,400,from,(float)(to+signalBar.getProgress()/5*0.01),mWave2RingView);
            break;
        case MSG_RING_WAVE_BIG:
        	startRingWaveAnimation(0,400,from,(float)(to+signalBar.getProgress()/5*0.01),mWave3RingView);
            break;
            
        case MSG_LAYOUT_ROOM:
            // showRoom does not read its argument, so the value passed is immaterial.
            showRoom(100);
            break;
        case MSG_LAYOUT_DYNAMICROOM:
        	showDynamicRoom(signalBar.getProgress());
        	break;
        // Rooms already hidden, for example by a preset click, are left alone.
        case MSG_HIDE_CENTER_ROOMS:
        	if(mIsCenterRoomShow)
        		showOrHideCenterRooms();
        	break;
        		
        default:
            break;
        }
        return false;
    }
	
	/**
	 * Sizes and places the three room images from whole_height and whole_width. Example with
	 * height 800 and width 720: image one 200×266 at top/right margin 40, image two 212×158 at
	 * left 274 and top 148, image three 250×137 at left 431 and top 301.
	 */
	public void showRoom(int progress){
		oneRoomImage.setVisibility(View.VISIBLE);
		twoRoomImage.setVisibility(View.VISIBLE);
		threeRoomImage.setVisibility(View.VISIBLE);
		float width_one = whole_height / 4f;
		float height_one = whole_height / 3f;
		
		RelativeLayout.LayoutParams p13 = new RelativeLayout.LayoutParams(whole_height / 4, whole_height / 3);
		p13.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p13.topMargin = 40;
		p13.rightMargin = 40;
		oneRoomImage.setLayoutParams(p13);
		LogUtil.trace(TAG, "<func: showRoom> enter." + oneRoomImage.getLeft() + "-" + oneRoomImage.getTop());
	  
		// Image two is sized from image one's width, 17/16 as wide and 19/24 as tall, and is
		// placed left of image one with its bottom level with image one's bottom.
		float width_two = width_one * 17 / 16;
		float height_two = width_one * 19 / 24;
		RelativeLayout.LayoutParams p23 = new RelativeLayout.LayoutParams((int)width_two, (int)height_two);
		p23.leftMargin = (int) (whole_width - 40 - width_one - width_two + 7);
		p23.topMargin = (int) (40 + height_one - height_two);
		twoRoomImage.setLayoutParams(p23);
		LogUtil.trace(TAG, "<func: showRoom> enter." + twoRoomImage.getLeft() + "-" + twoRoomImage.getTop());
		
		// Image three is 5/4 as wide and 11/16 as tall, right-aligned under image one and
		// overlapping it by 5 px.
		float width_three = width_one * 5 / 4;
		float height_three = width_one * 11 / 16;
		RelativeLayout.LayoutParams p33 = new RelativeLayout.LayoutParams((int)width_three, (int)height_three);
		p33.leftMargin = (int) (whole_width - 40 - width_three + 1);
		p33.topMargin = (int) (40 + height_one - 5);
		threeRoomImage.setLayoutParams(p33);
		
		LogUtil.trace(TAG, "<func: showRoom> enter." + oneRoomImage.getLeft() + "-" + oneRoomImage.getTop() + "-" + p13.width + "-" + p13.height);
		LogUtil.trace(TAG, "<func: showRoom> enter." + oneRoomImage.getWidth() + "-" + oneRoomImage.getHeight());
		LogUtil.trace(TAG, "<func: showRoom> enter." + twoRoomImage.getLeft() + "-" + twoRoomImage.getTop() + "-" + p23.width + "-" + p23.height);
		LogUtil.trace(TAG, "<func: showRoom> enter." + twoRoomImage.getWidth() + "-" + twoRoomImage.getHeight());
		LogUtil.trace(TAG, "<func: showRoom> enter." + threeRoomImage.getLeft() + "-" + threeRoomImage.getTop() + "-" + p33.width + "-" + p33.height);
		LogUtil.trace(TAG, "<func: showRoom> enter." + threeRoomImage.getWidth() + "-" + threeRoomImage.getHeight());
		// Delayed so the new layout params are applied before showDynamicRoom reads the images'
		// positions and sizes; the logs above still show the old layout.
		mHandler.sendEmptyMessageDelayed(MSG_LAYOUT_DYNAMICROOM, 100);
	}
	
	/**
	 * Picks a band from the progress, highlights its center room and, only when the band changes,
	 * moves the room images with 1 s translations kept in place by fillAfter. Every from-value
	 * repeats the previous band's end state, because a new animation restarts from its own start
	 * values.
	 */
	public void showDynamicRoom(int progress){
		int height = signalLayout.getHeight();
		int width = signalLayout.getWidth();
		int height_one = oneRoomImage.getHeight();
		int width_one = oneRoomImage.getWidth();
		int one_left = oneRoomImage.getLeft();
		int one_top = oneRoomImage.getTop();
		
		int height_two = twoRoomImage.getHeight();
		LogUtil.trace(TAG, "<func: showDynamicRoom> enter." + oneRoomImage.getLeft() + "-" + oneRoomImage.getTop() + "-" + width_one + "-" + height_one);
		LogUtil.trace(TAG, "<func: showDynamicRoom> enter." + twoRoomImage.getLeft() + "-" + twoRoomImage.getTop() + "-" + twoRoomImage.getWidth() + "-" + twoRoomImage.getHeight());
		LogUtil.trace(TAG, "<func: showDynamicRoom> enter." + threeRoomImage.getLeft() + "-" + threeRoomImage.getTop() + "-" + threeRoomImage.getWidth() + "-" + threeRoomImage.getHeight());
		
		// Bands: below 167 is one, 167 to 333 is two, 334 and above is three.
		if(progress < 167){
			selectCenterRoom(centerRoom1);
			if(flag == 0 || flag == 3){
				// Moves image one so it is centered in signalLayout. Example: layout width 720,
				// image width 200, left 440 gives target left 260, a move of 180 px, so X goes to
				// −0.9 of its width; the Y value is derived the same way.
				translateOneRoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				        Animation.RELATIVE_TO_SELF, -(one_left - ((float)width - width_one)/2)/width_one,
				        Animation.RELATIVE_TO_SELF, 0,
				        Animation.RELATIVE_TO_SELF, (((float)height - height_one) /2 - one_top)/height_one);
				
				// Image two slides two of its own widths to the left, and image three drops four
				// of its own heights.
				translateTwoRoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				        Animation.RELATIVE_TO_SELF, -2f,
				        Animation.RELATIVE_TO_SELF, 0,
				        Animation.RELATIVE_TO_SELF, 0);
				
				translateThreeRoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				        Animation.RELATIVE_TO_SELF, 0f,
				        Animation.RELATIVE_TO_SELF, 0,
				        Animation.RELATIVE_TO_SELF, 4);
				translateOneRoom.setFillAfter(true);
				translateOneRoom.setDuration(1000);
				oneRoomImage.startAnimation(translateOneRoom);
				
				translateTwoRoom.setFillAfter(true);
				translateTwoRoom.setDuration(1000);
				twoRoomImage.startAnimation(translateTwoRoom);
				
				
				translateThreeRoom.setFillAfter(true);
				translateThreeRoom.setDuration(1000);
				threeRoomImage.startAnimation(translateThreeRoom);
			}else if(flag == 2){
				// Coming from band two, image one is already centered vertically, so only X moves
				// and Y holds that offset. Image three stays at its band-two position because
				// fillAfter keeps it there.
				translateOneRoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				        Animation.RELATIVE_TO_SELF, -(one_left - ((float)width - width_one)/2)/width_one,
				        Animation.RELATIVE_TO_SELF, (((float)height - height_one) /2 - one_top)/height_one,
				        Animation.RELATIVE_TO_SELF, (((float)height - height_one) /2 - one_top)/height_one);
				
				translateTwoRoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				        Animation.RELATIVE_TO_SELF, -2f,
				        Animation.RELATIVE_TO_SELF, (((float)height - height_one) /2 - one_top)/height_two,
				        Animation.RELATIVE_TO_SELF, (((float)height - height_one) /2 - one_top)/height_two);
				
				
				translateOneRoom.setFillAfter(true);
				translateOneRoom.setDuration(1000);
				oneRoomImage.startAnimation(translateOneRoom);
				
				translateTwoRoom.setFillAfter(true);
				translateTwoRoom.setDuration(1000);
				twoRoomImage.startAnimation(translateTwoRoom);
			}
			flag = 1;
		}else if(progress < 334){
			selectCenterRoom(centerRoom2);
			if(flag == 0 || flag == 3){
				// Band two keeps X at rest and lowers images one and two by the centering offset;
				// image three drops out of view as in band one.
				translateOneRoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				        Animation.RELATIVE_TO_SELF, 0f,
				        Animation.RELATIVE_TO_SELF, 0,
				        Animation.RELATIVE_TO_SELF, (((float)height - height_one) /2 - one_top)/height_one);
				
				// The same pixel offset is divided by image two's height so it moves as far as
				// image one does.
				translateTwoRoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				        Animation.RELATIVE_TO_SELF, 0f,
				        Animation.RELATIVE_TO_SELF, 0,
				        Animation.RELATIVE_TO_SELF, (((float)height - height_one) /2 - one_top)/height_two);
				
				translateThreeRoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				        Animation.RELATIVE_TO_SELF, 0f,
				        Animation.RELATIVE_TO_SELF, 0,
				        Animation.RELATIVE_TO_SELF, 4);
				
				translateOneRoom.setFillAfter(true);
				translateOneRoom.setDuration(1000);
				oneRoomImage.startAnimation(translateOneRoom);
				
				translateTwoRoom.setFillAfter(true);
				translateTwoRoom.setDuration(1000);
				twoRoomImage.startAnimation(translateTwoRoom);
				
				translateThreeRoom.setFillAfter(true);
				translateThreeRoom.setDuration(1000);
				threeRoomImage.startAnimation(translateThreeRoom);
			}else if(flag == 1){
				// From band one, images one and two slide back to X 0 while holding the vertical
				// offset.
				translateOneRoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -(one_left - ((float)width - width_one)/2)/width_one,
				        Animation.RELATIVE_TO_SELF, 0f,
				        Animation.RELATIVE_TO_SELF, (((float)height - height_one) /2 - one_top)/height_one,
				        Animation.RELATIVE_TO_SELF, (((float)height - height_one) /2 - one_top)/height_one);
				
				translateTwoRoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -2f,
				        Animation.RELATIVE_TO_SELF, 0f,
				        Animation.RELATIVE_TO_SELF, (((float)height - height_one) /2 - one_top)/height_two,
				        Animation.RELATIVE_TO_SELF, (((float)height - height_one) /2 - one_top)/height_two);
				
				translateOneRoom.setFillAfter(true);
				translateOneRoom.setDuration(1000);
				oneRoomImage.startAnimation(translateOneRoom);
				
				translateTwoRoom.setFillAfter(true);
				translateTwoRoom.setDuration(1000);
				twoRoomImage.startAnimation(translateTwoRoom);
			}
			flag = 2;
		}else{
			selectCenterRoom(centerRoom3);
            if(flag == 1){
            	// From band one, every image returns to its laid-out position, image three rising
            	// from four heights down.
            	translateOneRoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -(one_left - ((float)width - width_one)/2)/width_one,
    			        Animation.RELATIVE_TO_SELF, 0f,
    			        Animation.RELATIVE_TO_SELF, (((float)height - height_one) /2 - one_top)/height_one,
    			        Animation.RELATIVE_TO_SELF, 0);
    			
                translateTwoRoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -2f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
              
                translateThreeRoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 4,
                        Animation.RELATIVE_TO_SELF, 0);
                
                translateOneRoom.setFillAfter(true);
            	translateOneRoom.setDuration(1000);
            	oneRoomImage.startAnimation(translateOneRoom);
            	
            	translateTwoRoom.setFillAfter(true);
            	translateTwoRoom.setDuration(1000);
            	twoRoomImage.startAnimation(translateTwoRoom);
            	
            	
            	translateThreeRoom.setFillAfter(true);
            	translateThreeRoom.setDuration(1000);
            	threeRoomImage.startAnimation(translateThreeRoom);
            	flag = 3;
            }else if(flag == 2){
            	// From band two, only the vertical offsets unwind back to 0.
            	translateOneRoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
    			        Animation.RELATIVE_TO_SELF, 0f,
    			        Animation.RELATIVE_TO_SELF, (((float)height - height_one) /2 - one_top)/height_one,
    			        Animation.RELATIVE_TO_SELF, 0);
    			
                translateTwoRoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, (((float)height - height_one) /2 - one_top)/height_two,
                    Animation.RELATIVE_TO_SELF, 0);
              
                translateThreeRoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 4,
                        Animation.RELATIVE_TO_SELF, 0);
                
                translateOneRoom.setFillAfter(true);
            	translateOneRoom.setDuration(1000);
            	oneRoomImage.startAnimation(translateOneRoom);
            	
            	translateTwoRoom.setFillAfter(true);
            	translateTwoRoom.setDuration(1000);
            	twoRoomImage.startAnimation(translateTwoRoom);
            	
            	
            	translateThreeRoom.setFillAfter(true);
            	translateThreeRoom.setDuration(1000);
            	threeRoomImage.startAnimation(translateThreeRoom);
            }                               
            // Arriving from flag 0 or 3 starts no animation; the band is still recorded for
            // changeTextSetting.
            flag = 3;
		}
		changeTextSetting();
	}
	
	
	/**
	 * Draws all but the last character of the label at 36 px and the last character at 22 px. The
	 * label must hold at least one character, since an empty one makes the span end −1.
	 */
	private void showBigAndSmall(){
        String str = signalButton.getText().toString();
        SpannableString WordtoSpan = new SpannableString(str);                                                   
        WordtoSpan.setSpan(new AbsoluteSizeSpan(36), 0, str.length()-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        WordtoSpan.setSpan(new AbsoluteSizeSpan(22), str.length()-1, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        signalButton.setText(WordtoSpan);
        signalButton.setTextColor(getResources().getColor(R.color.bhu_white));
	}

	private int getPowerFromProgress(){
		int setPower = 0;
		// Finds the table index for the progress, rounding to the nearer neighbor with ties going
		// down. Example: 36 lies between 32 (index 15) and 40 (index 16); the midpoint is 36,
		// which is not above it, so the result is 15, while 37 gives 16. A progress below 1
		// matches nothing and gives 0.
		for(int i=0; i<28; i++){
			if(signalBar.getProgress() == power[i]){
				setPower = i;
				break;
			}else if(signalBar.getProgress() > power[i] && signalBar.getProgress() < power[i+1]){			
				// round to the nearer of the two neighbouring power levels
				if(signalBar.getProgress() > (power[i]+power[i+1]) / 2){
					setPower = i+1;
				}else{
					setPower = i;
				}
				break;
			}
		}
		// Saves the index and the displayed rate so initial can restore the exact bar position
		// next time.
		mCookie.putExtra("signalDmb", setPower);
		mCookie.putExtra("signalRate", signalBar.getProgress()/5);
		return setPower;
	}
        
    /**
     * Order matters: the bar and the center-room highlight are set before the seek listener
     * exists, so this first setProgress does not run showDynamicRoom and flag stays 0.
     */
    @Override
    protected void initial(Bundle savedInstanceState) {   
        super.initial(savedInstanceState);
        mCookie = new BhuCookie(this);
        int signalGet=mCookie.getIntExtra("signalDmb");
        int signalRate=mCookie.getIntExtra("signalRate");
        
        LogUtil.trace(TAG, "<func: initial> initial enter.");
        mChildTitleBar.setTitle("信号强度");
        
		// An index into power; the bar gets power[signalNum] and the label gets that value divided
		// by 5.
		int signalNum = MessageHandle.getInstance().getPower();
		linearLayout.setSignalCondition(this);
        signalButton.setText(new StringBuilder().append((int)(power[signalNum])/5).toString());
        signalBar.setProgress((int) power[signalNum]);
        
        if(power[signalNum]<167){
        	selectCenterRoom(centerRoom1);
        }else if(power[signalNum]<334){
        	selectCenterRoom(centerRoom2);
        }else{
        	selectCenterRoom(centerRoom3);
        }
        
        // −1 is treated as no stored value. If the stored index equals the current one, the finer
        // stored rate replaces the table value, for example rate 37 sets progress 185.
        if(signalGet!=-1)
        {
        	if (signalGet==signalNum) {
				signalButton.setText(new StringBuilder().append(signalRate).toString());
				signalBar.setProgress(signalRate*5);
			}
        }
        
    	signalBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar signalBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekbarRate) {
			}
		
			@Override
			public void onProgressChanged(SeekBar seekbarRate, int progress,
					boolean fromUser) {
				// Every change, whether from the user or from setProgress, re-runs the band layout
				// and refreshes the label as progress/5.
				showDynamicRoom(progress);
				signalButton.setText(new StringBuilder().append(progress/5).toString());
				LogUtil.error("GXF", new StringBuilder().append(progress).append(" : ").toString());
				changeTextSetting();
			}
		});
        
        // The waves start only after the bar holds its level, because handleMessage reads the
        // progress for each ring.
        startRingWaveSetAnimation();
    }
    
    /**
     * Highlights the given center room with the dark background and selected text color and dims
     * the other two. A view that is not one of the three changes nothing.
     */
    private void selectCenterRoom(View room){
    	int colorSelected = 0xFF27E3FF;
		int colorUnSelected = 0xFF38455D;
    	
    	if(room == centerRoom1){
    		centerRoom1.setBackgroundResource(R.drawable.shape_signal_center_dark_bg);
    		centerRoom1Text1.setTextColor(colorSelected);
    		centerRoom1Text2.setTextColor(colorSelected);
    		
    		centerRoom2.setBackgroundResource(R.drawable.shape_signal_center_light_bg);
    		centerRoom2Text1.setTextColor(colorUnSelected);
    		centerRoom2Text2.setTextColor(colorUnSelected);
    		
    		centerRoom3.setBackgroundResource(R.drawable.shape_signal_center_light_bg);
    		centerRoom3Text1.setTextColor(colorUnSelected);
    		centerRoom3Text2.setTextColor(colorUnSelected);
    		
    	}else if(room == centerRoom2){
    		centerRoom1.setBackgroundResource(R.drawable.shape_signal_center_light_bg);
    		centerRoom1Text1.setTextColor(colorUnSelected);  
    		centerRoom1Text2.setTextColor(colorUnSelected);  
    		
    		centerRoom2.setBackgroundResource(R.drawable.shape_signal_center_dark_bg);
    		centerRoom2Text1.setTextColor(colorSelected);
    		centerRoom2Text2.setTextColor(colorSelected);
    		
    		centerRoom3.setBackgroundResource(R.drawable.shape_signal_center_light_bg);
    		centerRoom3Text1.setTextColor(colorUnSelected);  
    		centerRoom3Text2.setTextColor(colorUnSelected);  
    		
    	}else if(room == centerRoom3){
    		centerRoom1.setBackgroundResource(R.drawable.shape_signal_center_light_bg);
    		centerRoom1Text1.setTextColor(colorUnSelected);  
    		centerRoom1Text2.setTextColor(colorUnSelected);  
    		
    		centerRoom2.setBackgroundResource(R.drawable.shape_signal_center_light_bg);
    		centerRoom2Text1.setTextColor(colorUnSelected);
    		centerRoom2Text2.setTextColor(colorUnSelected);
    		
    		centerRoom3.setBackgroundResource(R.drawable.shape_signal_center_dark_bg);
    		centerRoom3Text1.setTextColor(colorSelected);
    		centerRoom3Text2.setTextColor(colorSelected);
    		
    	}
    }

	/**
	 * Enlarges and whitens the room label for the current flag and shrinks the other two; flag 0
	 * and flag 3 both highlight room three.
	 */
	private void changeTextSetting(){
		float density = Configure.getDensity(this);
		// getDimension returns pixels; dividing by density gives a dp value, which setTextSize
		// takes as sp.
		float big = getResources().getDimension(R.dimen.textsize_small)/density;
		float small = getResources().getDimension(R.dimen.textsize_minium)/density;
		if(flag == 1){
			oneRoomText.setTextSize(big);
			oneRoomText.setTextColor(getResources().getColor(R.color.bhu_white));
			twoRoomText.setTextSize(small);
			twoRoomText.setTextColor(getResources().getColor(R.color.translucent_white));
			threeRoomText.setTextSize(small);
			threeRoomText.setTextColor(getResources().getColor(R.color.translucent_white));
		}else if(flag == 2){
			twoRoomText.setTextSize(big);
			twoRoomText.setTextColor(getResources().getColor(R.color.bhu_white));
			oneRoomText.setTextSize(small);
			oneRoomText.setTextColor(getResources().getColor(R.color.translucent_white));
			threeRoomText.setTextSize(small);
			threeRoomText.setTextColor(getResources().getColor(R.color.translucent_white));
		}else{
			threeRoomText.setTextSize(big);
			threeRoomText.setTextColor(getResources().getColor(R.color.bhu_white));
			twoRoomText.setTextSize(small);
			twoRoomText.setTextColor(getResources().getColor(R.color.translucent_white));
			oneRoomText.setTextSize(small);
			oneRoomText.setTextColor(getResources().getColor(R.color.translucent_white));
		}
	}
	
	/**
	 * Starts the wave thread only when none is held, so calling it again while the thread runs
	 * starts no second one.
	 */
	private void startRingWaveSetAnimation() {
        if (null == mWaterWaveThread) {
            m_waveInterval = 1000;
            m_nWaveSum = 3;
            mWaterWaveThread = new WaterWaveThread();
            mWaterWaveThread.start();
        }
    }

    /**
     * thread of the water-wave Animation
     */
    class WaterWaveThread extends Thread {
        /**
         * Every 300 ms it checks whether m_waveInterval has passed and posts the next ring code.
         * The cycle is middle, big, then small delayed 2 s, and lLastTime is pushed 2 s ahead so
         * the next wave waits about 3 s. It stops after mIsWaveThreadStart is cleared.
         */
        @Override
        public void run() {
            LogUtil.trace(TAG, "<func: WaterWaveThread enter");
            // Starting at 0 lets the first check fire right after the first sleep; starting the
            // count at 1 makes the middle ring come first.
            long lLastTime = 0;
            long lWaveCount = 1;
            while (mIsWaveThreadStart) {
                try {
                    Thread.sleep(300);
                } catch(Exception e) {
                    System.out.println(e);
                }
                
				if (null != mHandler) {
				    long lCurrentTime = System.currentTimeMillis();
				    if (lCurrentTime - lLastTime >= m_waveInterval) {
				        int i = (int) (lWaveCount % m_nWaveSum);
				        if (i == 0) {
				            // Message codes are MSG_RING_WAVE_SMALL plus 0 to 2; the two larger
				            // codes are never produced here.
				            mHandler.sendEmptyMessageDelayed(MSG_RING_WAVE_SMALL + i, 2000);
				            lLastTime = System.currentTimeMillis() + 2000;
				        } else {
				            mHandler.sendEmptyMessageDelayed(MSG_RING_WAVE_SMALL + i, 0);
				            lLastTime = System.currentTimeMillis();
				        }
				        lWaveCount ++;
				    }
				}
            }
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Until focus is first gained, the size is not read and isFirst stays true.
    	if(isFirst){
	    	if(hasFocus){
	    		isFirst = false;
	
	    		whole_width = linearLayout.getWidth();
	    		whole_height = linearLayout.getHeight();
	    	}
    	}
    }
    
    @Override
    public void onBackPressed() {
        // Stops the wave loop, then saves the rounded level index before the activity closes.
        mIsWaveThreadStart = false;
        mWaterWaveThread = null;
        
        if (timer != null) {
			timer.cancel();
		}
        
        // getPowerFromProgress also writes the index and rate to the cookie.
        MessageHandle.getInstance().onSetPower(getPowerFromProgress());
        
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the wave loop and removes pending ring-wave messages so no ring starts after
        // destruction.
        mIsWaveThreadStart = false;
        mWaterWaveThread = null;
        if (null != mHandler) {
            mHandler.removeMessages(MSG_RING_WAVE_SMALL);
            mHandler.removeMessages(MSG_RING_WAVE_MIDDLE);
            mHandler.removeMessages(MSG_RING_WAVE_BIG);
        }
        super.onDestroy();
    }
}
