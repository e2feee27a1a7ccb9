/*
 * Builds and animates a planet scene for a PlanetView, sizing everything from the view's width and
 * height. The scene has a central planet with a dashed circular orbit, seven planets on that orbit
 * (one is a stroked ring that follows another planet), five side planets on sine tracks, and four
 * speed-background planets that start fully transparent. Draw builds the scene lazily, and
 * initMapData then records each object's original radius, alpha and side-track offset. scaleDatas
 * sets a collapsed state by percent from those records, startAnimation animates to either end, and
 * speedUp rescales the orbiting planets' speed.
 */
package com.telritra.urouter.model;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.telritra.urouter.ui.view.planet.CirclePlanet;
import com.telritra.urouter.ui.view.planet.CircleTrack;
import com.telritra.urouter.ui.view.planet.DrawableObj;
import com.telritra.urouter.ui.view.planet.Mask;
import com.telritra.urouter.ui.view.planet.OvalTrack;
import com.telritra.urouter.ui.view.planet.Planet;
import com.telritra.urouter.ui.view.planet.PlanetView;
import com.telritra.urouter.ui.view.planet.RelativeCircleTrack;
import com.telritra.urouter.ui.view.planet.SinTrack;
import com.telritra.urouter.ui.view.planet.Track;
import com.mivivik.base.BaseApplication;
import com.mivivik.util.ImageUtil;
import com.mivivik.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class URouterPlanetsModel extends PlanetsModel {
	private static final String TAG = "URouterPlanetsModel";
	
	/**
	 * Alpha that speed-background planets reach when the main scene is fully collapsed (percent 1
	 * or animating away from the original state).
	 */
	private static final int speed_bg_alpha = 255 * 1;
	/**
	 * One degree in radians times dp2px(1); if dp2px(1) returns 3, this is about 0.0524.
	 */
	private float intervalDegree= (float) (Math.PI/180 * ImageUtil.dp2px(1));
	/**
	 * Set only by a draw that sees a positive view size; scaleDatas does nothing until then.
	 */
	private boolean isInitialed = false;
	/**
	 * Per side-planet track, the offset of the planet's center from trackCenterPt as measured at
	 * build time; it is the translate target when collapsing.
	 */
	private HashMap<Track, PointF> mDestNoTrackPtMap = new HashMap<Track, PointF>();
	private CirclePlanet mCenterPlanet;
	private CirclePlanet mMainTrack;
	private List<CirclePlanet> mMainPlanetList;
	private List<CirclePlanet> mSidePlanetList;
	private List<DrawableObj> mSpeedBgPlanets;
	private Mask mSpeedBgMask;
	private HashMap<DrawableObj, Integer> mOrgAlphaMap = new HashMap<DrawableObj, Integer>();
	/**
	 * Keyed by Object because it holds both planets and their CircleTracks; a missing key would
	 * unbox null and throw in scaleDatas or startAnimation.
	 */
	private HashMap<Object, Float> mOrgRadiusMap = new HashMap<Object, Float>();
	public PointF trackCenterPt;
	public float trackR;
	/**
	 * Speed factor last applied by speedUp, so the next call can apply only the ratio.
	 */
	private float curSpeedTimes = 1;
	
	public URouterPlanetsModel(PlanetView v){
		super(v);
		
	}
	
	public void buildPlanets(){
		mMainPlanetList = new ArrayList<CirclePlanet>();
		mSidePlanetList = new ArrayList<CirclePlanet>();
		mSpeedBgPlanets = new ArrayList<DrawableObj>();
		LogUtil.trace(TAG, "<File: URouterPlanetsModel  Func: buildPlanets> mView.width : " + mView.getWidth() + "  mView.height : " + mView.getHeight());
		// 轨道中心坐标
		trackCenterPt = new PointF(mView.getWidth() / 2, mView.getHeight() * 0.2628f);
		// 轨道半径
		trackR = mView.getHeight() * 0.1825f;
		float degree = 0;
		// 4π/18 = 40° in radians; each degree+=interval below advances before use, so the six
		// CircleTrack planets get 40°, 80°, 120°, 160°, 200° and 240°.
		float interval = (float) (2 * 2 * Math.PI / 18);
		
		int blackStart = BaseApplication.getInstance().getResources().getColor(R.color.planet_black_start) ;
		int blackEnd =  BaseApplication.getInstance().getResources().getColor(R.color.planet_black_end)  ;
		int yellowStart = BaseApplication.getInstance().getResources().getColor(R.color.planet_yellow_start) ;
		int yellowEnd =  BaseApplication.getInstance().getResources().getColor(R.color.planet_yellow_end) ;
		int smallBlue  =   BaseApplication.getInstance().getResources().getColor(R.color.planet_blue_small) ;
		
		// One Paint is reconfigured between constructions, so each object gets whatever settings
		// are on it at the moment it is built.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG );
		paint.setDither(true);
		paint.setColor(UApplication.getInstance().getResources().getColor(R.color.planet_track_blue));
        paint.setStyle(Paint.Style.STROKE);
        // Dashes of 2dp drawn and 2dp skipped, phase shifted by a third of a dp.
        PathEffect effects = new DashPathEffect(new float[] { ImageUtil.dp2px(2), ImageUtil.dp2px(2)},ImageUtil.dp2px(1) / 3);
        paint.setPathEffect(effects);
        paint.setStrokeWidth(ImageUtil.dp2px(1));
        mMainTrack = new CirclePlanet(paint, trackCenterPt, trackR);
		// Switched to fill after the dashed orbit so the following planets are solid.
		paint.setStyle(Paint.Style.FILL);
		
		LogUtil.trace(TAG, "<File: URouterPlanetsModel  Func: buildPlanets> trackR : " + trackR);
		
		float radius = trackR * 0.825f;
		// Diagonal gradient across a square of side 2r centered on the origin, rebuilt for each
		// radius below.
		paint.setShader(new LinearGradient(-radius, -radius, radius, radius, blackStart, blackEnd, Shader.TileMode.REPEAT ));
		mCenterPlanet = new CirclePlanet(paint, trackCenterPt, radius);
		
		
		radius = trackR * 0.075f;
		paint.setShader(new LinearGradient(-radius, -radius, radius, radius, blackStart, blackEnd, Shader.TileMode.REPEAT ));
		mMainPlanetList.add(new CirclePlanet(paint, new CircleTrack(trackR, trackCenterPt, degree+=interval
				, calcInterval(radius)), radius));
		radius = trackR * 0.05f;
		paint.setShader(new LinearGradient(-radius, -radius, radius, radius, blackStart, blackEnd, Shader.TileMode.REPEAT ));
		mMainPlanetList.add(new CirclePlanet(paint, new CircleTrack(trackR, trackCenterPt, degree+=interval
				, calcInterval(radius)), radius));
		radius = trackR * 0.035f;
		paint.setShader(new LinearGradient(-radius, -radius, radius, radius, blackStart, blackEnd, Shader.TileMode.REPEAT ));
		mMainPlanetList.add(new CirclePlanet(paint, new CircleTrack(trackR, trackCenterPt, degree+=interval
				, calcInterval(radius)), radius));
		
		radius = trackR * 0.075f;
		paint.setShader(new LinearGradient(-radius, -radius, radius, radius, yellowStart, yellowEnd, Shader.TileMode.REPEAT ));
		CirclePlanet innerPlanet = new CirclePlanet(paint, new CircleTrack(trackR, trackCenterPt, degree+=interval
				, calcInterval(radius)), radius);
		mMainPlanetList.add(innerPlanet);
		radius = trackR * 0.055f;
		paint.setShader(new LinearGradient(-radius, -radius, radius, radius, yellowStart, yellowEnd, Shader.TileMode.REPEAT ));
		mMainPlanetList.add(new CirclePlanet(paint, new CircleTrack(trackR, trackCenterPt, degree+=interval
				, calcInterval(radius)), radius));
		radius = trackR * 0.03f;
		paint.setShader(new LinearGradient(-radius, -radius, radius, radius, yellowStart, yellowEnd, Shader.TileMode.REPEAT ));
		mMainPlanetList.add(new CirclePlanet(paint, new CircleTrack(trackR, trackCenterPt, degree+=interval
				, calcInterval(radius)), radius));
		
		paint.setStyle(Paint.Style.STROKE);
		radius = trackR * 0.115f;
		// A stroked ring around innerPlanet; its distance argument is the ring radius minus
		// innerPlanet's radius minus 1dp, so with trackR = 200 and dp2px(1) = 3 that is 23 − 15 −
		// 3 = 5.
		mMainPlanetList.add(new CirclePlanet(paint, new RelativeCircleTrack(innerPlanet, radius-innerPlanet.getRadius() - ImageUtil.dp2px(1), 0, intervalDegree)
			, radius));
		paint.setStyle(Paint.Style.FILL);
		
		radius = trackR * 0.075f;
		paint.setShader(new LinearGradient(-radius, -radius, radius, radius, yellowStart, yellowEnd, Shader.TileMode.REPEAT ));
		mSidePlanetList.add(new CirclePlanet(paint, new SinTrack(mView.getWidth()*0.8f, mView.getWidth()*0.8f+radius*4, trackCenterPt.y*0.7f, radius*2, radius/100)
			, radius));
		radius = trackR * 0.03f;
		paint.setShader(new LinearGradient(-radius, -radius, radius, radius, blackStart, blackEnd, Shader.TileMode.REPEAT ));
		mSidePlanetList.add(new CirclePlanet(paint, new SinTrack(mView.getWidth()*0.1f, mView.getWidth()*0.1f + radius*4, trackCenterPt.y, radius*2, radius/50)
			, radius));
		radius = trackR * 0.04f;
		paint.setShader(new LinearGradient(-radius, -radius, radius, radius, blackStart, blackEnd, Shader.TileMode.REPEAT ));
		mSidePlanetList.add(new CirclePlanet(paint, new SinTrack(mView.getWidth()*0.9f, mView.getWidth()*0.9f + radius*5, trackCenterPt.y, radius*2, radius/50)
			, radius));
		
		// Shader cleared so the solid colors set next take effect.
		paint.setShader(null);
		paint.setColor(BaseApplication.getInstance().getResources().getColor(R.color.planet_white_big) ); 
		radius = trackR * 0.225f;
		mSidePlanetList.add(new CirclePlanet(paint, new SinTrack(mView.getWidth()*0.7f, mView.getWidth()*0.8f, mView.getHeight()*0.5f, radius, mView.getWidth()*0.1f/500)
			, radius));
		
		paint.setColor(BaseApplication.getInstance().getResources().getColor(R.color.planet_blue_big) ); 
		radius = trackR * 0.15f;
		mSidePlanetList.add(new CirclePlanet(paint, new SinTrack(mView.getWidth()*0.2f, mView.getWidth()*0.3f, mView.getHeight()*0.45f, radius, mView.getWidth()*0.1f/500)
			, radius));
		
		int w = mView.getWidth();
		int h = mView.getHeight();
		PointF ovalCPt = new PointF(w*0.25f, h*0.6f);
		float r1 = w*0.4f;
		float r2 = w*0.1f;
		float radian = (float) (Math.PI/180*(-22.5f));
		
		float speedRadius;
		speedRadius = w*0.08f;
		paint.setShader(new LinearGradient(-speedRadius, -speedRadius, speedRadius, speedRadius, blackStart, blackEnd, Shader.TileMode.REPEAT ));
		paint.setAlpha(0);
		paint.setShader(null);
		paint.setColor(UApplication.getInstance().getResources().getColor(R.color.planet_track_blue) );
		paint.setAlpha(0);
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(effects);
		paint.setStrokeWidth(ImageUtil.dp2px(1));
		new OvalTrack(ovalCPt, r1, r2, radian, (float) Math.PI, 0.01f, paint);//轨道
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(null);
		paint.setColor(smallBlue );
		paint.setAlpha(0);
		speedRadius = w*0.015f;
		speedRadius = w*0.08f;
		paint.setShader(new LinearGradient(-speedRadius, -speedRadius, speedRadius, speedRadius, blackStart, blackEnd, Shader.TileMode.REPEAT ));
		paint.setShader(null);
		paint.setColor(smallBlue );
		paint.setAlpha(0);
		speedRadius = w*0.015f;
		// These four are built with paint alpha 0, so their recorded original alpha is what
		// scaleDatas fades from toward speed_bg_alpha.
		mSpeedBgPlanets.add(new CirclePlanet(paint, new SinTrack(w*0.2f, w*0.3f, h*0.8f,  speedRadius*2)
			, speedRadius));
		speedRadius = w*0.01f;
		mSpeedBgPlanets.add(new CirclePlanet(paint, new SinTrack(w*0.1f, w*0.2f, h*0.9f,  speedRadius*2)
			, speedRadius));
		speedRadius = w*0.01f;
		mSpeedBgPlanets.add(new CirclePlanet(paint, new SinTrack( w*0.65f, w*0.7f, h*0.8f, speedRadius*2)
			, speedRadius));
		speedRadius = w*0.015f;
		mSpeedBgPlanets.add(new CirclePlanet(paint, new SinTrack( w*0.85f, w*0.95f, h*0.7f, speedRadius*2)
			, speedRadius));
		paint.setShader(null);
		paint.setColor(Color.WHITE );
		paint.setAlpha(0);
		mSpeedBgMask = new Mask(new RectF(0, 0, w, h), paint);
		
		// Must run after every list is filled, since scaleDatas and startAnimation look up every
		// object in the maps it fills.
		initMapData();
	}
	
	/**
	 * Smaller radii give larger values: intervalDegree 0.0524 and r = 10 give 0.00524 + 0.00175 ≈
	 * 0.00698.
	 */
	private float calcInterval(float r){
		return (float) (intervalDegree / r + Math.PI / 1800);
	}
	
	/**
	 * Example: a center of (864, 300) and trackCenterPt (540, 210) give (324, 90).
	 */
	private PointF calcNoTrackDestTranslate(Planet p){
		PointF pt = new PointF();
		pt.x = p.getCenterPt().x - trackCenterPt.x;
		pt.y = p.getCenterPt().y - trackCenterPt.y;
		return pt;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// While the view has no size the scene is still built on each draw, and later draws reuse
		// the first build made at a positive size.
		if(!isInitialed){
			if(mView.getWidth() > 0 && mView.getHeight() > 0){
				
				isInitialed = true;
			}
			buildPlanets();
		}else if(mView.getWidth() == 0 || mView.getHeight() == 0){
			LogUtil.trace(TAG, "<File: URouterPlanetsModel  Func: draw> mView.width : " + mView.getWidth() + "  mView.height : " + mView.getHeight());
			
		}
		
		// Drawing order sets layering: the dashed orbit is drawn over the central planet, and the
		// speed-background planets go on top of everything.
		mCenterPlanet.draw(canvas);
		mMainTrack.draw(canvas);//绘制虚线轨道
		for(Planet p : mMainPlanetList){
			p.draw(canvas);
		}
		for(Planet p : mSidePlanetList){
			p.draw(canvas);
		}
		for(DrawableObj o : mSpeedBgPlanets){
			o.draw(canvas);
		}
	}
	
	/**
	 * Snapshots original values so scaling and animation can always return to them instead of
	 * compounding changes.
	 */
	private void initMapData(){
		mOrgRadiusMap.put(mCenterPlanet, mCenterPlanet.getRadius());
		mOrgRadiusMap.put(mMainTrack, mMainTrack.getRadius());
		mOrgAlphaMap.put(mCenterPlanet, mCenterPlanet.getAlpha());
		mOrgAlphaMap.put(mMainTrack, mMainTrack.getAlpha());
		for(CirclePlanet p : mMainPlanetList){
			mOrgRadiusMap.put(p, p.getRadius());
			mOrgAlphaMap.put(p, p.getAlpha());
			if(p.getTrack() instanceof CircleTrack){
				CircleTrack ct = (CircleTrack) p.getTrack();
				mOrgRadiusMap.put(ct, ct.getRadius());
			}
		}
		for(Planet p : mSidePlanetList){
			Track tmpTrack = p.getTrack();
			PointF destPt = calcNoTrackDestTranslate(p);
			mDestNoTrackPtMap.put(tmpTrack, destPt);
			mOrgAlphaMap.put(p, p.getAlpha());
		}
		for(DrawableObj o : mSpeedBgPlanets){
			mOrgAlphaMap.put(o, o.getAlpha());
		}
	}

	/**
	 * mainPlanetPercent 0 restores the originals, and 1 collapses main radii and alphas to 0,
	 * moves side tracks by their full offset and brings speed-background alpha to 255.
	 */
	public void scaleDatas(float mainPlanetPercent) {
		if(!isInitialed){
			return;
		}
		// 减小主要星球的半径
		mCenterPlanet.setRadius(mOrgRadiusMap.get(mCenterPlanet) * (1-mainPlanetPercent));
		// Example: original alpha 200 at percent 0.25 gives (int)150 = 150.
		mCenterPlanet.setAlpha((int) ((float)mOrgAlphaMap.get(mCenterPlanet) * (1-mainPlanetPercent)));
		
		mMainTrack.setRadius(mOrgRadiusMap.get(mMainTrack) * (1-mainPlanetPercent));
		mMainTrack.setAlpha((int) ((float)mOrgAlphaMap.get(mMainTrack) * (1-mainPlanetPercent)));
		
		for(CirclePlanet p : mMainPlanetList){
			p.setRadius(mOrgRadiusMap.get(p) * (1-mainPlanetPercent));
			p.setAlpha((int) ((float)mOrgAlphaMap.get(p) * (1-mainPlanetPercent)));
			if(p.getTrack() instanceof CircleTrack){
				CircleTrack ct = (CircleTrack) p.getTrack();
				ct.setRadius(mOrgRadiusMap.get(ct) * (1-mainPlanetPercent));
			}
		}
		
		// 旋转的次要星球的平移范围
		for(Planet p : mSidePlanetList){
			p.setAlpha((int) ((float)mOrgAlphaMap.get(p) * (1-mainPlanetPercent)));
			Track tmpTrack = p.getTrack();
			PointF destPt = mDestNoTrackPtMap.get(tmpTrack);
			// Example: offset (324, 90) at percent 0.5 sets translation (162, 45).
			tmpTrack.setTranslateX(destPt.x * mainPlanetPercent);
			tmpTrack.setTranslateY(destPt.y * mainPlanetPercent);
		}
		
		for(DrawableObj o : mSpeedBgPlanets){
			// Linear blend from the original alpha toward speed_bg_alpha; an original of 0 at
			// percent 0.25 gives (int)63.75 = 63.
			o.setAlpha((int) ((float)mOrgAlphaMap.get(o) * (1-mainPlanetPercent) + (float)speed_bg_alpha * mainPlanetPercent) );
		}
	}
	

	/**
	 * The end states match scaleDatas(0) when isScaleToOrg is true and scaleDatas(1) when false.
	 * Each single-value ObjectAnimator calls the target's setter for the named property
	 * (setRadius, setAlpha, setTranslateX…) and starts from its current value.
	 */
	public void startAnimation(boolean isScaleToOrg) {
		// Null until the first buildPlanets, and the maps used below are empty before then.
		if(mCenterPlanet == null){
			return;
		}
		AnimatorSet as = new AnimatorSet();
		// Repeated playTogether calls on the same set add more animators, and all of them start
		// together at as.start().
		as.playTogether(
				ObjectAnimator.ofFloat(mCenterPlanet, "Radius", isScaleToOrg ? mOrgRadiusMap.get(mCenterPlanet) : 0), 
				ObjectAnimator.ofInt(mCenterPlanet, "Alpha", isScaleToOrg ? mOrgAlphaMap.get(mCenterPlanet) : 0), 
				
				ObjectAnimator.ofFloat(mMainTrack, "Radius", isScaleToOrg ? mOrgRadiusMap.get(mMainTrack) : 0), 
				ObjectAnimator.ofInt(mMainTrack, "Alpha", isScaleToOrg ? mOrgAlphaMap.get(mMainTrack) : 0) 
				);
		
		for(CirclePlanet p : mMainPlanetList){
			as.playTogether(
					ObjectAnimator.ofFloat(p, "Radius", isScaleToOrg ? mOrgRadiusMap.get(p) : 0),
					ObjectAnimator.ofInt(p, "Alpha", isScaleToOrg ? mOrgAlphaMap.get(p) : 0)
					);
			if(p.getTrack() instanceof CircleTrack){
				CircleTrack ct = (CircleTrack) p.getTrack();
				as.playTogether(
						ObjectAnimator.ofFloat(ct, "Radius", isScaleToOrg ? mOrgRadiusMap.get(ct) : 0)
						);
			}
		}

		for(Planet p : mSidePlanetList){
			Track tmpTrack = p.getTrack();
			PointF destPt = mDestNoTrackPtMap.get(tmpTrack);
			as.playTogether( 
					ObjectAnimator.ofInt(p, "Alpha", isScaleToOrg ? mOrgAlphaMap.get(p) : 0),
					ObjectAnimator.ofFloat(tmpTrack, "TranslateX", isScaleToOrg ? 0 : destPt.x), 
					ObjectAnimator.ofFloat(tmpTrack, "TranslateY", isScaleToOrg ? 0 : destPt.y) 
					);
		}
		
		for(DrawableObj o : mSpeedBgPlanets){
			as.playTogether(
					ObjectAnimator.ofInt(o, "Alpha", isScaleToOrg ? mOrgAlphaMap.get(o) : speed_bg_alpha) 
					);
		}
		
		as.start();
	}
	
	/**
	 * 按 times / curSpeedTimes 调整主星球的速度，然后让 curSpeedTimes = times;
	 */
	public void speedUp(float times){
		if(mMainPlanetList == null || times == 0){
			return;
		}
		for(Planet p : mMainPlanetList){
			// Applies only the change since the last call: going from 1 to 3 passes 3, then asking
			// for 2 passes 2/3, so the net factor stays equal to times.
			p.speedChange(times / curSpeedTimes );
		}
		curSpeedTimes = times;
	}

}
