/*
 * Models a dashed circular track with two child planets spaced along it, plus a gradient-filled
 * centre planet. All of them can be shrunk and faded together. buildPlants runs on the first draw
 * and records each object's starting radius and alpha in two maps. scaleDatas and startAnimation
 * use those maps to scale or animate the objects toward zero or back to their recorded values.
 * speedUp forwards speed ratios to the child planets.
 */
package com.telritra.urouter.model;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Shader;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.telritra.urouter.ui.view.planet.CirclePlanet;
import com.telritra.urouter.ui.view.planet.CircleTrack;
import com.telritra.urouter.ui.view.planet.DrawableObj;
import com.telritra.urouter.ui.view.planet.Planet;
import com.telritra.urouter.ui.view.planet.PlanetView;
import com.mivivik.base.BaseApplication;
import com.mivivik.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnlineNotifyPlanetModel  extends PlanetsModel{

	//当前画布上相邻两个星球间隔的弧度 
	private float intervalDegree = (float) (Math.PI / 180 * ImageUtil.dp2px(1)); //间隔多少个单位
	private List<CirclePlanet> mMainPlanetList;
	private CirclePlanet mMainTrack, mCenterPlanet;
	
	public PointF trackCenterPt;
	public float trackR;
	
	private boolean isInitialed = false;
	
	private float curSpeedTimes = 1;

	/**
	 * These hold the values recorded at build time, which scaling and restoring are computed from.
	 */
	private HashMap<DrawableObj, Integer> mOrgAlphaMap = new HashMap<DrawableObj, Integer>();
	/**
	 * This map is keyed by Object so it can hold both planets and their CircleTrack instances.
	 */
	private HashMap<Object, Float> mOrgRadiusMap = new HashMap<Object, Float>();

	public OnlineNotifyPlanetModel(PlanetView view) {
		super(view);
	}

	public void buildPlants(){
		if(mMainPlanetList == null){
			mMainPlanetList = new ArrayList<CirclePlanet>();
		}
		// Each child's start angle is accumulated: the first sits at 40° (about 0.698 rad), and
		// the second at 40 + 160 = 200°.
		float startDegree = 0, startInterval = (float) (Math.PI * 40 / 180);
		float tmpR;
		int blackStart = BaseApplication.getInstance().getResources().getColor(R.color.planet_black_start);
		int blackEnd = BaseApplication.getInstance().getResources().getColor(R.color.planet_black_end);
		int yellowStart = BaseApplication.getInstance().getResources().getColor(R.color.planet_yellow_start);
		int yellowEnd = BaseApplication.getInstance().getResources().getColor(R.color.planet_yellow_end);
		
		/*******************主轨道 主星球 中心*********************/ 
		trackCenterPt = new PointF(mView.getWidth() / 2, mView.getHeight() * 0.2028f);
		// For example, a 1000-pixel-tall view gives a centre y of 202.8, a track radius of 142.2
		// and a centre planet radius of about 117.3.
		trackR = mView.getHeight() * 0.1422f;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setColor(UApplication.getInstance().getResources().getColor(R.color.planet_track_blue));
		paint.setStyle(Paint.Style.STROKE);
		//虚线
		PathEffect effects = new DashPathEffect(new float[] { ImageUtil.dp2px(2), ImageUtil.dp2px(2) }, ImageUtil.dp2px(1) / 3f);
		paint.setPathEffect(effects);
		paint.setStrokeWidth(ImageUtil.dp2px(1));
		mMainTrack = new CirclePlanet(paint, trackCenterPt, trackR);
		
		paint.setStyle(Paint.Style.FILL);
		//主星球-开始
		tmpR = trackR * 0.825f;
		paint.setShader(new LinearGradient(-tmpR, -tmpR, tmpR, tmpR, blackStart, blackEnd, Shader.TileMode.REPEAT));
		mCenterPlanet = new CirclePlanet(paint, trackCenterPt, tmpR);
		//主星球-结束
		
		/*******************主轨道 主星球 结束**********************/
		
		/*************************子星球*******************/
		//1
		tmpR = trackR * 0.075f;
		paint.setShader(new LinearGradient(-tmpR, -tmpR, tmpR, tmpR, blackStart, blackEnd, Shader.TileMode.REPEAT));
		mMainPlanetList.add(new CirclePlanet(paint, new CircleTrack(trackR, trackCenterPt, startDegree += startInterval, calcInterval(tmpR)), tmpR));
		//2
		tmpR = trackR * 0.075f;
		paint.setShader(new LinearGradient(-tmpR, -tmpR, tmpR, tmpR, yellowStart, yellowEnd, Shader.TileMode.REPEAT));
		CirclePlanet tmp = new CirclePlanet(paint, new CircleTrack(trackR, trackCenterPt, startDegree += startInterval * 4, calcInterval(tmpR)), tmpR);
		mMainPlanetList.add(tmp);
		
		mOrgRadiusMap.put(mMainTrack, trackR);
		// Each alpha is read from the shared paint after all setup, so every object records the
		// same value.
		mOrgAlphaMap.put(mMainTrack, paint.getAlpha());
		mOrgRadiusMap.put(mCenterPlanet, trackR * 0.825f);
		mOrgAlphaMap.put(mCenterPlanet, paint.getAlpha());
		for(CirclePlanet p : mMainPlanetList){
			// tmpR holds the child radius last assigned; both children use trackR × 0.075.
			mOrgRadiusMap.put(p, tmpR);
			mOrgAlphaMap.put(p, paint.getAlpha());
			if(p.getTrack() instanceof CircleTrack){
				mOrgRadiusMap.put(p.getTrack(), trackR);
			}
		}
	}
	
	/**
	 * 根据公式<br />
	 * translate=r * degree	<br />
	 * @param radius
	 * @return
	 */
	private float calcInterval(float radius){
		// This converts a fixed arc spacing into an angle for the given radius and adds one
		// degree. For instance, if 1 dp were 3 px, a radius of 10 would give 0.05236 / 10 +
		// 0.01745 ≈ 0.0227 rad.
		return (float) (intervalDegree / radius + Math.PI / 180);
	}
	
	@Override
	public void draw(Canvas canvas) {
		if(!isInitialed){
			isInitialed = true;
			buildPlants();
		}
		// Only the track and the child planets are painted here.
		mMainTrack.draw(canvas); 
		for(Planet tmp : mMainPlanetList){
			tmp.draw(canvas);
		}
	}

	public void scaleDatas(float percent) {
		// The maps are empty before building, and unboxing a missing entry would throw.
		if(!isInitialed){ return; }
		// A percent of 0 keeps the recorded values and 1 reduces them to zero. At 0.25, for
		// example, radius and alpha become 75% of their originals, with alpha truncated to an int.
		mCenterPlanet.setRadius(mOrgRadiusMap.get(mCenterPlanet) * (1 - percent));
		mCenterPlanet.setAlpha((int)(mOrgAlphaMap.get(mCenterPlanet) * (1 - percent)));
		mMainTrack.setRadius(mOrgRadiusMap.get(mMainTrack) * (1 - percent));
		mMainTrack.setAlpha((int)(mOrgAlphaMap.get(mMainTrack) * (1 - percent)));
		for(CirclePlanet tmp : mMainPlanetList){
			tmp.setRadius(mOrgRadiusMap.get(tmp) * (1 - percent));
			tmp.setAlpha((int)(mOrgAlphaMap.get(tmp) * (1 - percent)));
			if(tmp.getTrack() instanceof CircleTrack ){
				CircleTrack track = (CircleTrack)tmp.getTrack();
				track.setRadius(mOrgRadiusMap.get(track) * (1 - percent));
			}
		}
	}	
	
	public void startAnimation(boolean isRestore) {
		AnimatorSet as = new AnimatorSet();
		// A single-value ObjectAnimator runs from the property's current value to this target. The
		// names "Radius" and "Alpha" are resolved to setRadius and setAlpha, and this relies on
		// buildPlants having run.
		as.playTogether(ObjectAnimator.ofFloat(mCenterPlanet, "Radius", new float[]{isRestore ? mOrgRadiusMap.get(mCenterPlanet) : 0}),
				ObjectAnimator.ofInt(mCenterPlanet, "Alpha", new int[]{isRestore ? mOrgAlphaMap.get(mCenterPlanet) : 0}),
				ObjectAnimator.ofFloat(mMainTrack, "Radius", new float[]{isRestore ? mOrgRadiusMap.get(mMainTrack) : 0}),
				ObjectAnimator.ofInt(mMainTrack, "Alpha", new int[]{isRestore ? mOrgAlphaMap.get(mMainTrack) : 0}));
		for(CirclePlanet tmp : mMainPlanetList){
			// Repeated playTogether calls add animators to the same set, so the whole group starts
			// together.
			as.playTogether(ObjectAnimator.ofFloat(tmp, "Radius", new float[]{isRestore ? mOrgRadiusMap.get(tmp) : 0}),
					ObjectAnimator.ofInt(tmp, "Alpha", new int[]{isRestore ? mOrgAlphaMap.get(tmp) : 0}));
			if(tmp.getTrack() instanceof CircleTrack ){
				CircleTrack track = (CircleTrack)tmp.getTrack();
				as.playTogether(ObjectAnimator.ofFloat(track, "Radius", new float[]{isRestore ? mOrgRadiusMap.get(track) : 0}));
			}
		}
		as.start();
	}

	public void speedUp(float times) {
		// Zero is ignored so that curSpeedTimes never becomes a zero divisor.
		if(mMainPlanetList == null || times == 0){ return; }
		for(Planet tmp : mMainPlanetList){
			// Each planet receives the change relative to the current multiplier. Going from 1 to
			// 2 passes 2, and going from 2 to 3 passes 1.5.
			tmp.speedChange(times / this.curSpeedTimes);
		}
		this.curSpeedTimes = times;
	}
}
