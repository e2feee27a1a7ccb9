/*
 * SurfaceView whose background thread repaints about every 25 ms: it clears the surface, draws one
 * shared background bitmap scaled to the view, then lets the PlanetsModel draw. Surface callbacks
 * drive the thread: the first creation starts it, later creations wake it and destruction pauses
 * it. Detaching from the window stops the thread and drops the reference, so a new one is started
 * next time. Pause, wake and quit meet on one lock, which the thread checks at the top of each
 * frame. Size changes are forwarded to an optional listener.
 */
package com.telritra.urouter.ui.view.planet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import com.telritra.urouter.R;
import com.telritra.urouter.model.PlanetsModel;
import com.mivivik.util.LogUtil;

public class PlanetView extends SurfaceView implements
		SurfaceHolder.Callback {

	/**
	 * Static, so every PlanetView shares it; it is decoded and scaled only once, to the size of
	 * the view whose thread is created first.
	 */
	private static Bitmap bitmap;
	private static final String TAG = "PlanetView";

	private DrawThread mDrawThread;
	private PlanetsModel mPlanets;
	private SizeChangedListener scl;

	public PlanetView(Context context) {
		super(context);
		init();
	}

	public PlanetView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlanetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getHolder().addCallback(this);
		setZOrderOnTop(false);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
				});
	}

	public void speedChange(float times) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.trace(TAG, "<Func surfaceCreated> enter. mDrawThread : " + mDrawThread 
													  + "  holder : " + holder);
		if (mDrawThread == null) {
			mDrawThread = new DrawThread(holder);
			mDrawThread.start();
		} else {
			LogUtil.trace(TAG, "<Func surfaceCreated> enter.  mDrawThread.wakeUp()");
			mDrawThread.wakeUp();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.trace(TAG, "<Func surfaceDestroyed> enter.  mDrawThread.pause()");
		if (mDrawThread != null) {
			mDrawThread.pause();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mDrawThread != null) {
			mDrawThread.quit();
			// Nulled so that a later surfaceCreated builds a fresh thread, since a finished Thread
			// cannot be restarted.
			mDrawThread = null;
		}
	}

	public void setPlanetsModel(PlanetsModel model) {
		mPlanets = model;
	}

	class DrawThread extends Thread {
		private static final int intervalTime = 25;
		private SurfaceHolder holder;
		private Paint paint;
		
		private volatile boolean mIsThreadPaused;
		private volatile boolean mIsThreadStopped;
		private Object mPauseLock;

		public DrawThread(SurfaceHolder holder) {
			this.setName("DrawThread");
			this.holder = holder;
			mPauseLock = new Object();
			mIsThreadPaused = false;
			if (bitmap == null) {
				bitmap = BitmapFactory
						.decodeResource(getResources(), R.drawable.background);
				int width = getWidth();
				int height = getHeight();
				Matrix matrix = new Matrix();
				// Scales the bitmap to fill the view exactly; for example, a 720x1280 image in a
				// 1080x1920 view gets factors 1.5 and 1.5.
				matrix.postScale(((1.0f) * width) / bitmap.getWidth(),
						((1.0f) * height) / bitmap.getHeight());
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				this.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread t, Throwable e) {
						LogUtil.error(TAG, t.getName() + " " + e.toString()
								+ "  " + e.getMessage());
					}
				});
			}
		}

		private void draw() {
			if (holder == null) {
				LogUtil.trace(TAG, "holder == null");
				return;
			}
			// 绘制
			Canvas canvas = holder.lockCanvas();
			// lockCanvas returns null while the surface is not ready; the frame is skipped and the
			// loop tries again after the next sleep.
			if (canvas == null) {
				LogUtil.trace(TAG, "canvas == null");
				return;
			}
			try {

				// Wipes the previous frame to transparent before the background and planets are
				// redrawn.
				canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);

				canvas.drawBitmap(bitmap, 0, 0, paint);
				if (mPlanets != null) {
					mPlanets.draw(canvas);
				} else {
					LogUtil.trace(TAG, "mPlanets == null");
				}

			} catch (Exception e) {
				LogUtil.error(TAG, "<Func DrawThread.run> error:" + e);
			} finally {

				// Runs even when drawing throws, so the surface is never left locked.
				try {
					holder.unlockCanvasAndPost(canvas);
				} catch (Exception e){
					LogUtil.error(TAG, "<Func unlockCanvasAndPost> error:" + e);
				}
		
			}

		}

		@Override
		public void run() {
			// Loops until quit() is called when the view is detached.
			while (!mIsThreadStopped) {
				needBolck();

				draw();

				try {
					// The sleep comes on top of the draw time, so the rate is at most about 40
					// frames per second.
					DrawThread.sleep(intervalTime);// 休眠指定时间
				} catch (InterruptedException e) {
					// An interrupt is only logged, and the loop continues.
					LogUtil.error(TAG, "<Func run> error:" + e);
				}
			}
		}

		public void pause() {
			synchronized (mPauseLock) {
				// The thread finishes its current frame and then blocks at the start of the next
				// one.
				mIsThreadPaused = true;
			}
		}

		public void wakeUp() {
			synchronized (mPauseLock) {
				mIsThreadPaused = false;
				mPauseLock.notifyAll();
			}
		}

		public void quit() {
			synchronized (mPauseLock) {
				mIsThreadStopped = true;
				// Wakes a paused thread so that it can see the stop flag and leave run().
				mPauseLock.notifyAll();
			}
		}
		
		private void needBolck() {
			synchronized (mPauseLock) {
				if (mIsThreadPaused && !mIsThreadStopped) {
					try {
						// The flag is checked under the lock, so a wakeUp cannot be missed.
						mPauseLock.wait();
					} catch (InterruptedException e) {
						LogUtil.error(TAG,"<Func waitWhileSuspended> error:" + e);
					}
				}
			}
		}
	}

	public interface SizeChangedListener {
		public void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	public void setSizeChangedListener(SizeChangedListener l) {
		scl = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Forwarded after the superclass handles the change; the shared background bitmap is not
		// rescaled.
		if (scl != null) {
			scl.onSizeChanged(w, h, oldw, oldh);
		}
	}

}
