/*
 * Builds and paints a fixed scene of planets and tracks whose sizes and positions are fractions of
 * the host view's width and height. The first call to draw fills mDrawList once, and every call
 * then paints the list in insertion order. One Paint instance is reconfigured (style, shader,
 * colour, dash effect) before each object is constructed from it. Because later entries paint over
 * earlier ones, the order of the add calls sets the layering.
 */
package com.telritra.urouter.model;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Shader;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.telritra.urouter.ui.view.planet.ArcPlanet;
import com.telritra.urouter.ui.view.planet.CirclePlanet;
import com.telritra.urouter.ui.view.planet.DrawableObj;
import com.telritra.urouter.ui.view.planet.OvalTrack;
import com.telritra.urouter.ui.view.planet.PlanetView;
import com.telritra.urouter.ui.view.planet.SinTrack;
import com.mivivik.base.BaseApplication;
import com.mivivik.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class NoNetworkPlanetsModel extends PlanetsModel{

	/**
	 * Set on the first draw and never reset, so the scene keeps the dimensions the view had at
	 * that moment even if it is later resized.
	 */
	private boolean initialed = false;
	/**
	 * Painted front to back in insertion order; filled only by buildPlanetsModel.
	 */
	private List<DrawableObj> mDrawList = new ArrayList<DrawableObj>();
	
	public NoNetworkPlanetsModel(PlanetView view) {
		super(view);
	}

	@Override
	public void draw(Canvas canvas) {
		// Building is deferred to the first draw so that mView's width and height are read when
		// drawing starts rather than in the constructor.
		if(!initialed){
			initialed = true;
			buildPlanetsModel();
		}
		for(DrawableObj tmp : mDrawList){
			tmp.draw(canvas);
		}
	}
	
	private void buildPlanetsModel(){
		// All geometry below is relative to these sizes; for example, a 1000-pixel-wide view gives
		// a main planet radius of 80.
		int width = mView.getWidth(), height = mView.getHeight();
		int blackStart = BaseApplication.getInstance().getResources().getColor(R.color.planet_black_start);
		int blackEnd = BaseApplication.getInstance().getResources().getColor(R.color.planet_black_end);
		int yellowStart = BaseApplication.getInstance().getResources().getColor(R.color.planet_yellow_start);
		int yellowEnd = BaseApplication.getInstance().getResources().getColor(R.color.planet_yellow_end);
		
		int smallBlue = BaseApplication.getInstance().getResources().getColor(R.color.planet_blue_small);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		//椭圆轨道主星球
		paint.setStyle(Paint.Style.FILL);
		PointF ovalCPt = new PointF(width * 0.25f, height * 0.13f);
		float startAngle = -0.3926991f, tmpR = width * 0.08f;
		// The gradient runs along the diagonal of a 2·tmpR square centred on the origin, from the
		// black start colour to the black end colour.
		paint.setShader(new LinearGradient(-tmpR, -tmpR, tmpR, tmpR, blackStart, blackEnd, Shader.TileMode.REPEAT));
		// ArcPlanet takes degrees, so the radian start angle is converted: -0.3926991 / π × 180 =
		// -22.5°, sweeping 180° from there.
		mDrawList.add(new ArcPlanet(paint, ovalCPt, tmpR, (float) (startAngle / Math.PI * 180), 180, true));
		paint.setShader(null);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(UApplication.getInstance().getResources().getColor(R.color.planet_track_blue));
		//虚线
		PathEffect effects = new DashPathEffect(new float[] { ImageUtil.dp2px(2), ImageUtil.dp2px(2) }, ImageUtil.dp2px(1) / 3f);
		// Dashes are 2 dp drawn and 2 dp skipped, with a phase of one third of a dp.
		paint.setPathEffect(effects);
		paint.setStrokeWidth(ImageUtil.dp2px(1));
		// Unlike ArcPlanet, OvalTrack receives the start angle in radians.
		OvalTrack ovalTrack =  new OvalTrack(ovalCPt, width * 0.4f, width * 0.1f, startAngle, (float)Math.PI, 0.01f, paint);
		mDrawList.add(ovalTrack);
		
		//椭圆轨道附属星球——小蓝色星球
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(null);
		paint.setColor(smallBlue);
		
		tmpR = width * 0.015f;
		//椭圆轨道附属星球
		mDrawList.add(new CirclePlanet(paint, ovalTrack, tmpR));
		//椭圆轨道对称的那个主星球（到中点对称）
		tmpR = width * 0.08f;
		paint.setShader(new LinearGradient(-tmpR, -tmpR, tmpR, tmpR, blackStart, blackEnd, Shader.TileMode.REPEAT));
		// The other half of the main planet starts at -22.5 + 180 = 157.5°. It is added after the
		// track and the small blue planet, so it paints over them.
		mDrawList.add(new ArcPlanet(paint, ovalCPt, tmpR, (float) (startAngle / Math.PI * 180) + 180, 180, true));
		paint.setShader(null);
		paint.setColor(smallBlue);
		//正弦运行的星球
		//1
		tmpR = width * 0.015f;
		// The small planets pass twice their radius as SinTrack's last argument, while the larger
		// ones below pass their radius.
		mDrawList.add(new CirclePlanet(paint, new SinTrack(width * 0.2f, width * 0.3f, height * 0.4f, tmpR * 2), tmpR));
		//2
		tmpR = width * 0.01f;
		mDrawList.add(new CirclePlanet(paint, new SinTrack(width * 0.1f,  width * 0.2f, height * 0.3f, tmpR * 2), tmpR));
		//3
		tmpR = width * 0.01f;
		mDrawList.add(new CirclePlanet(paint, new SinTrack(width * 0.65f,  width * 0.7f, height * 0.2f, tmpR * 2), tmpR));
		//4
		tmpR = width * 0.015f;
		mDrawList.add(new CirclePlanet(paint, new SinTrack(width * 0.85f,  width * 0.95f, height * 0.3f, tmpR * 2), tmpR));
		
		//大黄色主星球
		tmpR = width * 0.03f;
		paint.setShader(new LinearGradient(-tmpR, -tmpR, tmpR, tmpR, yellowStart, yellowEnd, Shader.TileMode.REPEAT));
		mDrawList.add(new CirclePlanet(paint, new SinTrack(width * 0.68f,  width * 0.8f, height * 0.4f, tmpR), tmpR));
		
		// The shader is cleared so that the following planets are filled with the plain colours
		// set next.
		paint.setShader(null);
		//正弦运行的大一点的子星球
		//1
		paint.setColor(BaseApplication.getInstance().getResources().getColor(R.color.planet_blue_big));
		tmpR = width * 0.05f;
		mDrawList.add(new CirclePlanet(paint, new SinTrack(width * 0.2f,  width * 0.3f, height * 0.5f, tmpR), tmpR));
		//2
		paint.setColor(BaseApplication.getInstance().getResources().getColor(R.color.planet_white_big));
		tmpR = width * 0.075f;
		mDrawList.add(new CirclePlanet(paint, new SinTrack(width * 0.7f,  width * 0.85f, height * 0.55f, tmpR), tmpR));
	}
}
