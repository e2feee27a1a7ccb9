/*
 * Builds and draws an orbital scene: a dashed circular track, a filled centre disc, and two small
 * planets that move along that track. The shapes are built lazily on the first draw, because their
 * sizes come from the view's width and height. The same build records each shape's starting radius
 * and alpha in two maps, which scaleDatas and startAnimation use as their fixed reference values.
 * speedUp changes the planets' speed relative to the factor it last applied.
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

public class WiFiSwitchPlanetModel extends PlanetsModel {
	private List<CirclePlanet> mMainPlanetList;
	private CirclePlanet mCenterPlanet;
	private CirclePlanet mMainTrack;
	public PointF trackCenterPt;
	public float trackR;
	/**
	 * One degree in radians multiplied by the pixel size of 1dp, so the track step that
	 * calcInterval derives scales with screen density.
	 */
	private float intervalDegree = (float) (Math.PI / 180 * ImageUtil.dp2px(1.0f));
	private boolean isInitialed = false;
	private float curSpeedTimes = 1.0f;
	/**
	 * Alpha of each shape as it was at build time. Scaling always multiplies these stored values,
	 * so repeated calls do not compound.
	 */
	private HashMap<DrawableObj, Integer> mOrgAlphaMap = new HashMap<DrawableObj, Integer>();
	/**
	 * Build-time radius keyed by shape or by track object. Each planet's CircleTrack is stored
	 * here too, so the orbit can shrink along with the planet.
	 */
	private HashMap<Object, Float> mOrgRadiusMap = new HashMap<Object, Float>();
	
	public WiFiSwitchPlanetModel(PlanetView view) {
		super(view);
	}

	/**
	 * Called once, from draw, after the view has a size. The single Paint is reconfigured between
	 * shapes, and each shape's alpha is recorded right after its own setup.
	 */
	public void buildPlants() {
		if (mMainPlanetList == null) {
			mMainPlanetList = new ArrayList<CirclePlanet>();
		}
		float startDegree = 0;
		// 40 degrees in radians. This is both the first planet's start angle and the unit for the
		// spacing of the second planet.
		float startInterval = (float) (40.0 * Math.PI / 180);
		int blackStart = BaseApplication.getInstance().getResources().getColor(R.color.planet_black_start);
		int blackEnd = BaseApplication.getInstance().getResources().getColor(R.color.planet_black_end);
		int yellowStart = BaseApplication.getInstance().getResources().getColor(R.color.planet_yellow_start);
		int yellowEnd = BaseApplication.getInstance().getResources().getColor(R.color.planet_yellow_end);
		// The centre sits at half the width and 20.28% of the height, with the radius at 14.22% of
		// the height. For example, a 1000px-tall view gives a centre y of 202.8 and a radius of
		// 142.2.
		trackCenterPt = new PointF(mView.getWidth() / 2, mView.getHeight() * 0.2028f);
		trackR = mView.getHeight() * 0.1422f;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setColor(UApplication.getInstance().getResources().getColor(R.color.planet_track_blue));
		paint.setStyle(Paint.Style.STROKE);
		// Dashes and gaps are each 2dp long, with a phase of a third of 1dp.
		PathEffect effects = new DashPathEffect(new float[]{ImageUtil.dp2px(2), ImageUtil.dp2px(2)}, ImageUtil.dp2px(1.0f)/3);
		paint.setPathEffect(effects);
		paint.setStrokeWidth(ImageUtil.dp2px(1.0f));
		mMainTrack = new CirclePlanet(paint, trackCenterPt, trackR);
		mOrgRadiusMap.put(mMainTrack, trackR);
		mOrgAlphaMap.put(mMainTrack, paint.getAlpha());
		paint.setStyle(Paint.Style.FILL);
		// The centre disc is 82.5% of the track radius, for example 142.2 * 0.825 ≈ 117.3px.
		float tmpR = trackR * 0.825f;
		paint.setShader(new LinearGradient(-tmpR, -tmpR, tmpR, tmpR, blackStart, blackEnd, Shader.TileMode.REPEAT));
		mCenterPlanet = new CirclePlanet(paint, trackCenterPt, tmpR);
		mOrgRadiusMap.put(mCenterPlanet, tmpR);
		mOrgAlphaMap.put(mCenterPlanet, paint.getAlpha());
		tmpR = trackR * 0.075f;
		paint.setShader(new LinearGradient(-tmpR, -tmpR, tmpR, tmpR, blackStart, blackEnd, Shader.TileMode.REPEAT));
		// The pre-increment makes the first planet start at 40°. Its radius is 7.5% of the track
		// radius, for example about 10.7px.
		mMainPlanetList.add(new CirclePlanet(paint, new CircleTrack(trackR, trackCenterPt, startDegree += startInterval, calcInterval(tmpR)), tmpR));
		tmpR = trackR * 0.075f;
		paint.setShader(new LinearGradient(-tmpR, -tmpR, tmpR, tmpR, yellowStart, yellowEnd, Shader.TileMode.REPEAT));
		// Adds 160°, so the second planet starts at 200°, on the far side of the centre from the
		// first.
		startDegree += 4*startInterval;
		CirclePlanet tmp = new CirclePlanet(paint, new CircleTrack(trackR, trackCenterPt, startDegree, calcInterval(tmpR)), tmpR);
		mMainPlanetList.add(tmp);
		// Both planets share the last tmpR and paint alpha, which is correct here only because
		// both use the same 7.5% radius.
		for (CirclePlanet p : mMainPlanetList) {
			mOrgRadiusMap.put(p, tmpR);
			mOrgAlphaMap.put(p, paint.getAlpha());
			mOrgRadiusMap.put(p.getTrack(), trackR);
		}
	}
	
	/**
	 * Divides intervalDegree by the planet radius and adds a tenth of a degree (PI/1800). For
	 * example, 0.0524 / 10.7 + 0.00175 ≈ 0.0066, so smaller planets get a larger value.
	 */
	private float calcInterval(float radius) {
		return (float) (intervalDegree / radius + (Math.PI / 1800));
	}

	@Override
	public void draw(Canvas canvas) {
		// The flag is set before building, so a repeated draw never rebuilds or adds more planets
		// to the list.
		if (!isInitialed) {
			isInitialed = true;
			buildPlants();
		}
		mMainTrack.draw(canvas);
		for (Planet tmp : mMainPlanetList) {
			tmp.draw(canvas);
		}
	}
	
	/**
	 * A percent of 0 restores the build-time sizes and 1 collapses everything to radius 0 and
	 * alpha 0. For example, 0.25 turns alpha 255 into (int) 191.25 = 191. Before the first draw
	 * this does nothing.
	 */
	public void scaleDatas(float percent) {
		if (!isInitialed) {
			return;
		}
		mCenterPlanet.setRadius(mOrgRadiusMap.get(mCenterPlanet) * (1-percent));
		mCenterPlanet.setAlpha((int)(mOrgAlphaMap.get(mCenterPlanet) * (1 - percent)));
		mMainTrack.setRadius(mOrgRadiusMap.get(mMainTrack) * (1-percent));
		mMainTrack.setAlpha((int)(mOrgAlphaMap.get(mMainTrack) * (1 - percent)));
		for (CirclePlanet tmp : mMainPlanetList) {
			tmp.setRadius(mOrgRadiusMap.get(tmp) * (1-percent));
			tmp.setAlpha((int)(mOrgAlphaMap.get(tmp) * (1 - percent)));
			// getTrack may return a non-circular track, and only a CircleTrack has a radius to
			// scale.
			if (tmp.getTrack() instanceof CircleTrack) {
				CircleTrack track = (CircleTrack) tmp.getTrack();
				track.setRadius(mOrgRadiusMap.get(track) * (1-percent));
			}
		}
	}
	
	/**
	 * Animates the same properties as scaleDatas, toward the recorded values when isRestore is
	 * true and toward 0 otherwise. It reads the fields directly, so draw must already have built
	 * the shapes.
	 */
	public void startAnimation(boolean isRestore) {
		AnimatorSet as = new AnimatorSet();
		as.playTogether(ObjectAnimator.ofFloat(mCenterPlanet, "Radius",
				isRestore?mOrgRadiusMap.get(mCenterPlanet):0), ObjectAnimator.ofInt(mCenterPlanet, "Alpha",
				isRestore?mOrgAlphaMap.get(mCenterPlanet):0), ObjectAnimator.ofFloat(mMainTrack, "Radius",
				isRestore?mOrgRadiusMap.get(mMainTrack):0), ObjectAnimator.ofInt(mMainTrack, "Alpha",
				isRestore?mOrgAlphaMap.get(mMainTrack):0));
		for (CirclePlanet tmp : mMainPlanetList) {
			// Each playTogether call adds its animators to the same set, so every animator starts
			// together when as.start() runs.
			as.playTogether(ObjectAnimator.ofFloat(tmp, "Radius", 
					isRestore?mOrgRadiusMap.get(tmp):0), ObjectAnimator.ofInt(tmp, "Alpha", 
					isRestore?mOrgAlphaMap.get(tmp):0));
			if (tmp.getTrack() instanceof CircleTrack) {
				CircleTrack track = (CircleTrack) tmp.getTrack();
				as.playTogether(ObjectAnimator.ofFloat(track, "Radius", 
						isRestore?mOrgRadiusMap.get(track):0));
			}
		}
		as.start();
	}
	
	public void speedUp(float times) {
		// Does nothing before buildPlants has run, and ignores 0, which would make the next ratio
		// divide by zero.
		if (mMainPlanetList == null || times == 0) {
			return;
		}
		for (Planet tmp : mMainPlanetList) {
			// Passes the ratio to the previous factor, so the overall speed matches times. For
			// example, going from 2 to 3 applies 1.5.
			tmp.speedChange(times / curSpeedTimes);
		}
		curSpeedTimes = times;
	}
	

}
