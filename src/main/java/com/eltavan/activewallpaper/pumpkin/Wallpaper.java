/*
 * Runs a live wallpaper that redraws a pumpkin image about every 50 ms while it is visible, with a
 * mask image on top whose alpha changes at random so it flickers. The service creates engines, and
 * each engine's callbacks for visibility, surface size and offsets call drawFrame. drawFrame locks
 * the surface canvas, paints through drawPicture and posts itself again on the shared handler. The
 * handler is the only scheduler, so removing its pending callback is how drawing stops when the
 * wallpaper is hidden or its surface is destroyed. In preview mode the first frame also starts a
 * credits activity.
 */
package com.eltavan.activewallpaper.pumpkin;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.Random;

public class Wallpaper extends WallpaperService {

	/**
	 * Shared by all engines. Runnables posted here run on the looper of the thread that
	 * constructed the service, so frames are drawn one after another on that thread.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public Engine onCreateEngine() {
		return new PumpkinEngine();
	}

	class PumpkinEngine extends Engine {

		private float mTouchX = -1;
		private float mTouchY = -1;
		private float mOffset;
		private Bitmap mPumpBitmap;
		private Bitmap mPumpMaskBitmap;
		private Paint mPumpMaskPaint;
		private int mSize;
		private float mCenterX;
		private float mCenterY;
		private Rect mDestRect;

		private boolean mVisible;

		private final Runnable mDrawFrame = new Runnable() {

			public void run() {
				drawFrame();
			}

		};

		/**
		 * Cleared after the first preview frame, so the credits activity is launched at most once
		 * per engine, even if starting it throws.
		 */
		boolean mPreviewShowActivity = true;
		private int mWidth = 0;
		private int mHeight = 0;
		private long LastTime = 0;
		private long LastAdd = 0;

		PumpkinEngine() {
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {

			super.onCreate(surfaceHolder);

			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {

			mVisible = visible;
			// Showing the wallpaper redraws at once and restarts the loop. Hiding it cancels the
			// pending frame, so nothing is drawn while it is off screen.
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawFrame);
			}

		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			super.onSurfaceChanged(holder, format, width, height);
			mCenterX = width / 2f;
			mCenterY = height / 2f;

			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {

			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {

			super.onSurfaceDestroyed(holder);
			// Clearing mVisible as well keeps any later drawFrame call from posting another frame.
			mVisible = false;
			mHandler.removeCallbacks(mDrawFrame);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {

			mOffset = xOffset;
			drawFrame();
		}

		private long mStartTime = SystemClock.elapsedRealtime();

		void drawFrame() {

			if (this.isPreview() && mPreviewShowActivity) {
				try {
					Intent i = new Intent();
					i.setComponent(new ComponentName("com.eltavan.activewallpaper.pumpkin",
							"com.eltavan.activewallpaper.pumpkin.InfoCredit"));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Wallpaper.this.startActivity(i);
				} catch (Exception exp) {
					System.out.println(exp.getMessage());
				} finally {
					mPreviewShowActivity = false;
				}
			}
			final SurfaceHolder holder = getSurfaceHolder();

			synchronized (this) {
				Canvas c = null;
				try {
					c = holder.lockCanvas();
					if (c != null) {
						// draw something
						drawPicture(c);
					}
				} finally {
					// Only a canvas that was actually locked is posted. lockCanvas returns null
					// when the surface is not ready; the frame is then skipped, but the loop still
					// reschedules.
					if (c != null)
						holder.unlockCanvasAndPost(c);
				}
			}

			// Drop any pending frame first. drawFrame is called from several callbacks, and
			// without this each call would start its own parallel 50 ms loop.
			mHandler.removeCallbacks(mDrawFrame);
			if (mVisible) {
				mHandler.postDelayed(mDrawFrame, getDelayMilli());
			}
		}

		int mRedrawCount = 0;

		int getDelayMilli() {
			return 50;
		}

		void drawPicture(Canvas c) {

			// A size change discards the destination rectangle, so it is rebuilt below from the
			// new dimensions.
			if (mWidth != c.getWidth() || mHeight != c.getHeight()) {
				mWidth = c.getWidth();
				mHeight = c.getHeight();
				mDestRect = null;
			}

			Random r = new Random();

			long CurrentTime = SystemClock.elapsedRealtime();

			// Time since the previous frame drives the alpha countdown. The first frame counts as
			// 0 ms, and a gap over 2000 ms counts as 10 ms, so a long pause does not drain the
			// countdown in one step.
			long TimePast = (CurrentTime - LastTime);

			if (LastTime == 0)
				TimePast = 0;

			LastTime = CurrentTime;

			if (TimePast > 2000)
				TimePast = 10;

			if (mPumpBitmap == null)
				mPumpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pumpkin);
			if (mPumpMaskBitmap == null)
				mPumpMaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pumpkin_mask);
			if (mPumpMaskPaint == null) {
				mPumpMaskPaint = new Paint();
			}
			// Built again whenever the canvas size changes. It spans the full width and is centred
			// vertically, with the height capped at the mask's height. For example, a 800 px
			// canvas and a 600 px mask give a margin of 100 and rows 100..700.
			if (mDestRect == null) {
				mDestRect = new Rect();

				mDestRect.left = 0;
				mDestRect.right = mWidth;

				int h = Math.min(mHeight, mPumpMaskBitmap.getHeight());
				int margin = (mHeight - h) / 2;

				mDestRect.top = margin;
				mDestRect.bottom = margin + h;
			}

			// A new mask alpha is picked only when the countdown reaches zero. It is then reset
			// to 50 and reduced by the real elapsed milliseconds on each later tick.
			if (mRedrawCount <= 0) {

				// Alpha falls in 40..139 out of 255, so the mask is never fully hidden or fully
				// opaque. With frames 50 ms apart the countdown goes from 50 to 0 in one tick, so
				// a new alpha is chosen about every other frame.
				mPumpMaskPaint.setAlpha(r.nextInt(100) + 40);

				mRedrawCount = getDelayMilli();
			}
			else {
				mRedrawCount -= TimePast;
			}

			// Clear to black, then draw the pumpkin opaque and the mask over it at the chosen
			// alpha. Both images are scaled into mDestRect.
			c.drawColor(Color.BLACK);
			c.drawBitmap(mPumpBitmap, null, mDestRect, null);
			c.drawBitmap(mPumpMaskBitmap, null, mDestRect, mPumpMaskPaint);

		}

		int m_w, m_z;

		// multiply-with-carry pseudo-random generator, returns a value in 0..255
		int get_random() {
			// Each half multiplies its low 16 bits by a constant and adds its previous high 16
			// bits as the carry.
			m_z = 36969 * (m_z & 65535) + (m_z >> 16);
			m_w = 18000 * (m_w & 65535) + (m_w >> 16);
			return (m_z << 16) + m_w & 0xff;
		}

	}

}
