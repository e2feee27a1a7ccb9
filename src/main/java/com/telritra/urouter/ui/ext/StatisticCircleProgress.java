/*
 * Draws a circular progress view made of a secondary arc, a gradient main arc, a dot at the arc's
 * start and a larger dot at its end. Both progress values are clamped to 0..mMaxProgress by their
 * setters, which then request a redraw. Sizing flows from onMeasure, which sizes by available
 * height, to onSizeChanged, which asks CircleAttribute.autoFix to place the drawing oval and
 * rebuild the sweep gradient from the current colors. The CartoomEngine animates the main value: a
 * java.util.Timer fires every 50 ms on its own thread and posts to a Handler that steps the
 * progress and updates a TextView. The static startCartoom overload sets both values at once.
 */
package com.telritra.urouter.ui.ext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.mivivik.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class StatisticCircleProgress extends View {
    private static final boolean DEFAULT_FILL_MODE = true;
    private static final int     DEFAULT_MAX_VALUE = 100;
    private static final int     DEFAULT_INSIDE_VALUE  = 0;
    /**
     * Stroke width taken from XML only when fill mode is off.
     */
    private static final int     DEFAULT_PAINT_WIDTH     = 30;
    private static final int     DEFAULT_PAINT_COLOR    =   Color.WHITE;

    /**
     * These colors feed the sweep gradient in autoFix and the dot paints in setParam.
     */
    private int                 mStartColor = Color.WHITE;
    private int                 mEndColor = Color.WHITE;

    private CartoomEngine       mCartoomEngine;
    private Paint               mDegreeScalePaint   =   new Paint();
    private int                 mMaxProgress;
    private int                 mMainCurProgress;
    private int                 mSubCurProgress;

    private CircleAttribute     mCircleAttribute;

    /**
     * Set by the animated startCartoom; the Handler writes the running percentage into it on every
     * tick.
     */
    private TextView proGross;

    public CircleAttribute getAttribute() {
        return mCircleAttribute;
    }

    public StatisticCircleProgress(Context context)
    {
        super(context);
        defaultParam();
    }

    public enum OnlineState {
        STATE_ONLINE,
        STATE_OFFLINE_LESS_TIME,
        STATE_OFFLINE_OVER_TIME
    }

    public StatisticCircleProgress(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        defaultParam();

        // Attributes are read by position 0 to 4, so these indexes must follow the order of the
        // CircleProgressBar styleable.
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.CircleProgressBar);

        mMaxProgress=array.getInteger(0,DEFAULT_MAX_VALUE);

        /** 是否填充进度条*/
        boolean bFill   =   array.getBoolean(1,DEFAULT_FILL_MODE);
        int     paintWidth  =   array.getInt(2, DEFAULT_PAINT_WIDTH);

        mCircleAttribute.setFill(bFill);
        // In fill mode the XML width is ignored and the paints keep CircleAttribute's default
        // width of 34.
        if (!bFill) {
            mCircleAttribute.setPaintWidth(paintWidth);
        }

        /** 进度条色*/
        int paintColor  =   array.getColor(3,
                DEFAULT_PAINT_COLOR);
        Log.i("", "paintColor = " + Integer.toHexString(paintColor));
        mCircleAttribute.setPaintColor(paintColor);

        /** 向内缩进距离*/
        mCircleAttribute.mSidePaintInterval =
                array.getInt(4,
                        DEFAULT_INSIDE_VALUE);

        // The TypedArray must be recycled once all values have been read.
        array.recycle();
    }

    /**
     * Only the dot paints take the new colors immediately; the main arc's gradient picks them up
     * the next time autoFix runs on a size change, so call this before layout for the arc to
     * match.
     */
    public void setParam(int startAngle, int startColor, int endColor) {
        mCircleAttribute.mDrawPos =  startAngle;
        mStartColor = startColor;
        mEndColor = endColor;

        mCircleAttribute.mStartPaint.setColor(mStartColor);
        mCircleAttribute.mEndPaint.setColor(mEndColor);
    }

    /**
     * Runs in both constructors before any XML attribute is read, so the parsing code finds a
     * CircleAttribute to write into.
     */
    private void defaultParam() {
        mCircleAttribute    =   new CircleAttribute();
        mCartoomEngine      =   new CartoomEngine();
        
        mMaxProgress        =   DEFAULT_MAX_VALUE;
        mMainCurProgress         =   DEFAULT_INSIDE_VALUE;
        mSubCurProgress     =   DEFAULT_INSIDE_VALUE;

        mDegreeScalePaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);

        // 宽高都以可用高度为准
        int heightSize=MeasureSpec.getSize(heightMeasureSpec);
        int width = resolveSize(heightSize, widthMeasureSpec);
        int height = resolveSize(heightSize, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        mCircleAttribute.autoFix(w,h);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The secondary arc is drawn before any rotation, so its start angle mDrawPos is measured
        // from three o'clock.
        float   subRate =   (float) mSubCurProgress / mMaxProgress;
        float   subSweep  =   360 * subRate;
        canvas.drawArc(mCircleAttribute.mRoundOval, mCircleAttribute.mDrawPos, subSweep,
                mCircleAttribute.mBRoundPaintsFill, mCircleAttribute.mSubPaint);
       
        float   rate    =   (float) mMainCurProgress/ mMaxProgress;
        float   sweep   =   360 * rate;

        LogUtil.trace("CircleProgress", "  rate : " + rate + "  sweep : " + sweep);
 
        // Rotating by -90 moves angle 0 to twelve o'clock for the main arc and its sweep gradient,
        // so the main arc starts mDrawPos degrees clockwise from the top.
        canvas.rotate(-90,mCircleAttribute.mRoundOval.centerX(),mCircleAttribute.mRoundOval.centerY());

        canvas.drawArc(mCircleAttribute.mRoundOval, mCircleAttribute.mDrawPos, sweep,
                mCircleAttribute.mBRoundPaintsFill,mCircleAttribute.mMainPaints);

        // After this second rotation the oval's right-center point is the main arc's start, so the
        // start dot is drawn there with half the stroke width as its radius, even at progress 0.
        canvas.rotate(mCircleAttribute.mDrawPos,mCircleAttribute.mRoundOval.centerX(),
                mCircleAttribute.mRoundOval.centerY());
        /**
         * 画小圆点， 1：当进度为0时， 也要显示小圆点。
         * 2：进度不为0时，小圆点为显示为现实起点时的效果。
         */
        canvas.drawCircle(mCircleAttribute.mRoundOval.right, mCircleAttribute.mRoundOval.centerY(),
                mCircleAttribute.mPaintWidth / 2, mCircleAttribute.mStartPaint);

        /**
         * 画进度条结束点圆点
         */
        double radian = sweep * 0.017453292519943295;
        // The constant converts degrees to radians, and the end point lies sweep degrees on from
        // the start dot at radius height / 2. With progress 25 of 100, sweep is 90, cos is 0 and
        // sin is 1, giving (centerX, centerY + r), a quarter turn clockwise.
        float x = (float) (mCircleAttribute.mRoundOval.height() / 2.0 * Math.cos(radian)
                + mCircleAttribute.mRoundOval.centerX());
        float y = (float) (mCircleAttribute.mRoundOval.height() / 2.0 * Math.sin(radian)
                + mCircleAttribute.mRoundOval.centerY());

        // The end dot's radius is 1.5 times the stroke width, three times the start dot's radius.
        canvas.drawCircle(x, y, mCircleAttribute.mPaintWidth * 1.5f, mCircleAttribute.mEndPaint);
    }
    

    public synchronized void setMainProgress(int progress)
    {
        // Out-of-range input is clamped: with a max of 100, 130 becomes 100 and -5 becomes 0.
        mMainCurProgress=progress;

        if(mMainCurProgress<0)
        {
            mMainCurProgress=0;
        }

        if(mMainCurProgress>mMaxProgress)
        {
            mMainCurProgress=mMaxProgress;
        }

        invalidate();
    }

    public synchronized int getMainProgress()
    {
        return  mMainCurProgress;
    }

    public synchronized void setSubProgress(int progress)
    {
        mSubCurProgress = progress;

        if(mSubCurProgress<0)
        {
            mSubCurProgress=0;
        }

        if(mSubCurProgress>mMaxProgress)
        {
            mSubCurProgress= mMaxProgress;
        }

        invalidate();
    }

    public synchronized int getSubProgress()
    {
        return mSubCurProgress;
    }

    /**
     * 动画
     * @param time 从0到100%增长的时间
     */
    public void startCartoom(int time,TextView proGro) {
        // Starts only when time is positive and no animation is running; otherwise only the
        // TextView is stored.
        mCartoomEngine.startCartoom(time,proGro);
    }

    /**
     * 静态图
     * @param planValue 直接显示planValue
     */
    public void startCartoom(TextView proGro,double planValue) {
        Log.e("wangyongqiang", "planValue" + planValue);
        // The max is forced to 100 so planValue reads as a percent. The cast truncates, so 42.9
        // shows as 42%, and the setters clamp 150 to 100 while the text still reads 150%.
        mMaxProgress = 100;
        proGro.setText((int) planValue + "%");
        setMainProgress((int) planValue);
        setSubProgress((int) planValue);
    }

    public void stopCartoom()
    {
        mCartoomEngine.stopCartoom();
    }
    
    class CartoomEngine {
        public MyTimerTask      mTimerTask ;
        public boolean          mBCartoom   =   false;
        public Timer            mTimer      =   null;
        public int              mSaveMax    =   0;
        /**
         * Each tick adds 1, so climbing to 100 takes about 100 ticks, roughly 5 seconds at this 50
         * ms interval.
         */
        public int              mTimerInterval  =   50;
        private static final int    TIMER_ID        =   16;
        public float            mCurFloatProcess=   0;
        private long    timeMil;
        /**
         * Created with no Looper argument, the Handler binds to the thread that builds the view,
         * so ticks posted from the Timer thread update the views on that thread.
         */
        public Handler  mHandler =   new Handler(){

            @Override
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    case    TIMER_ID:
                        if(mBCartoom)
                        {
                            mCurFloatProcess += 1;
                            setMainProgress((int) mCurFloatProcess);
                            proGross.setText(mCurFloatProcess + "%");
                            long curtimeMil = System.currentTimeMillis();
                            timeMil = curtimeMil;
                            // Reaching the max stops the animation, which also restores the max
                            // saved at start.
                            if(mCurFloatProcess>= mMaxProgress)
                            {
                                stopCartoom();  
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        class MyTimerTask extends TimerTask
        {
            @Override
            public void run()
            {
                // Runs on the Timer's thread and only posts a message, leaving all view work to
                // the Handler.
                Message msg     =   mHandler.obtainMessage(TIMER_ID);
                msg.sendToTarget();
            }
        }

        public  synchronized   void startCartoom(int time, TextView proGro) {
            proGross = proGro;
            if (time > 0 && !mBCartoom) {
                timeMil         =   0;
                mBCartoom       =   true;
                setMainProgress(0);
                setSubProgress(0);
                // The previous max is saved so stopCartoom can put it back.
                mSaveMax        =   mMaxProgress;

                mMaxProgress = 1000 / mTimerInterval * time;
                mMaxProgress = 100;
                mCurFloatProcess= 0;

                mTimerTask      =   new MyTimerTask();
                if (mTimer == null) {
                    mTimer = new Timer();
                }
                mTimer.schedule(mTimerTask,mTimerInterval,mTimerInterval);//启动计时器
            }
        }

        public synchronized   void stopCartoom()
        {
            // Acts only while an animation runs, so repeated calls do nothing.
            if(mBCartoom)
            {
                mBCartoom   =   false;
                mMaxProgress    =   mSaveMax;
                if(mTimerTask!=null)
                {
                    // The task and the Timer are both cancelled; a later start creates a new
                    // Timer for its task.
                    mTimerTask.cancel();
                    mTimerTask  =   null;
                }
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        }
    }

    /**
     * mRoundOval 圆弧区域大小
     * mBRoundPaintsFill 圆弧是否填充
     * mSidePaintInterval 边缘向内缩进距离
     * mPaintWidth 圆弧大小
     * mPaintColor 进度条颜色
     * mMainPaints 主进度画笔
     * mSubPaint   辅助进度画笔
     */
    public class CircleAttribute    {
        public     RectF                    mRoundOval          =   new RectF();
        public      boolean                 mBRoundPaintsFill   =   true;

        /**
         * Start angle in degrees for both arcs, set through setParam.
         */
        public      int                     mDrawPos;

        public  SweepGradient mSweepGradient;

        public      int                     mSidePaintInterval  =0;

        public      int                     mPaintWidth         =34;

        public      int                     mPaintColor=Color.rgb(238, 169, 184);

        public      Paint                   mMainPaints         =   new Paint();
              public      Paint                     mSubPaint;
              public      Paint                     mStartPaint;
              public      Paint                      mEndPaint;

          /**
           * mEndPaint takes mEndColor as it is when this runs, which is still its initial white
           * because defaultParam builds this object; setParam updates it later.
           */
          public CircleAttribute()
          {
              mMainPaints.setAntiAlias(true);
              mMainPaints.setShadowLayer(1f, 2f, 2f, Color.BLACK); //设置阴影
              mMainPaints.setStyle(Paint.Style.FILL);
              mMainPaints.setStrokeWidth(mPaintWidth);
              mMainPaints.setColor(mPaintColor);


              mSubPaint = new Paint();
              mSubPaint.setAntiAlias(true);
              mSubPaint.setStyle(Paint.Style.FILL);
              mSubPaint.setShadowLayer(2f, 1f, 1f, Color.BLACK);//设置阴影
              mSubPaint.setColor(mPaintColor);
              mSubPaint.setStrokeWidth(mPaintWidth);

              mStartPaint = new Paint();
              mStartPaint.setAntiAlias(true);
              mStartPaint.setStyle(Paint.Style.FILL);
              mStartPaint.setColor(Color.WHITE);
              
              mEndPaint = new Paint();
              mEndPaint.setAntiAlias(true);
              mEndPaint.setStyle(Paint.Style.FILL);
              mEndPaint.setColor(mEndColor);
          }

            public void setPaintWidth(int width)
            {
                // Writes the width through the outer field, which refers to this same object once
                // defaultParam has assigned it.
                mCircleAttribute.mPaintWidth    =   width;
                mMainPaints.setStrokeWidth(width);
                mSubPaint.setStrokeWidth(width);
            }

            public void setPaintColor(int color)
            {
                mMainPaints.setColor(color);
                // The secondary paint gets a fixed constant color, not the color passed in.
                mSubPaint.setColor(0x33000000);
            }

            public void setFill(boolean fill)
            {
                // This flag is passed to drawArc as useCenter, so fill mode draws pie wedges and
                // stroke mode draws rings.
                mBRoundPaintsFill   =   fill;

                if(fill)
                {
                    mMainPaints.setStyle(Paint.Style.FILL);
                    mSubPaint.setStyle(Paint.Style.FILL);
                }
                else
                {
                    mMainPaints.setStyle(Paint.Style.STROKE);
                    mSubPaint.setStyle(Paint.Style.STROKE);
                }
            }

            public void autoFix(int w,int h)
            {
                int offset = 0;
                // For a wide view the oval is pushed in from both sides to stay square. With w
                // 300, h 200, width 34 and no padding or inset, the offset is 50 and the oval runs
                // from (67, 17) to (233, 183), 166 by 166.
                if (w > h) {
                    offset = (w - h) / 2;
                }

                // A non-zero inset replaces the view padding entirely rather than adding to it.
                if(mSidePaintInterval!=0)
                {
                    mRoundOval.set(mPaintWidth/2+mSidePaintInterval + offset,
                            mPaintWidth/2+mSidePaintInterval,
                    w-mPaintWidth/2-mSidePaintInterval - offset, h-mPaintWidth/2-mSidePaintInterval);
                }
                else
                {
                    int sl =   getPaddingLeft();
                    int sr  =   getPaddingRight();
                    int st  =   getPaddingTop();
                    int sb  =   getPaddingBottom();

                    mRoundOval.set(mPaintWidth/2+sl + offset,
                                   mPaintWidth/2+st,
                            w-sr-mPaintWidth/2 - offset,
                            h-sb-mPaintWidth/2);
                }

                // Once set, the shader supplies the main arc's colors in place of the paint's own
                // color.
                mSweepGradient = new SweepGradient(mRoundOval.centerX(), mRoundOval.centerY(),
                        new int[] {mStartColor, mEndColor}, null);
                mMainPaints.setShader(mSweepGradient);
            }
        }
    }
