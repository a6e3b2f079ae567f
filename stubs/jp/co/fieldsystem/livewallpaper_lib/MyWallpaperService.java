/*
 * Stand-in for the maker's live wallpaper library, which no registry serves: a small working
 * replacement with only the members this app calls. The engine runs the frame loop, advances the
 * contents' image sequences and moves by time, hit-tests touches and draws the stage on the surface.
 */
package jp.co.fieldsystem.livewallpaper_lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MyWallpaperService extends WallpaperService {

	public abstract class MyEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		/** Frame interval in ms, about 30 frames a second. */
		private static final long FRAME = 33;

		public Context myContext;

		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Map<String, MyContent> contents = new LinkedHashMap<String, MyContent>();
		private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
		private SharedPreferences prefs;
		private SurfaceHolder holder;
		private int surfaceWidth;
		private int surfaceHeight;
		private int viewWidth;
		private int viewHeight;
		private float viewAlign;
		private int bgColor = Color.BLACK;
		private int easing;
		private float previewX;
		private float xOffset;
		private float yOffset;
		private boolean trial;
		private long lastTime;
		// Where and how large the stage was last drawn, to map touches into it.
		private float left;
		private float top;
		private float scale = 1;

		private final Runnable frame = new Runnable() {
			public void run() {
				long now = SystemClock.uptimeMillis();
				float x = isPreview() ? previewX : xOffset;
				roopAction(now, now - lastTime, x, yOffset);
				for (MyContent c : contents.values()) {
					c.update(now - lastTime, easing);
				}
				lastTime = now;
				draw(x);
				handler.postDelayed(this, FRAME);
			}
		};

		public MyEngine(Context context) {
			myContext = context;
		}

		/** Called once, when the engine is created. */
		public abstract void startAction();
		/** Called when the surface changes size and when a pref in prefName() changes. */
		public abstract void reStartAction(int width, int height);
		/** Called every frame, before the contents advance and are drawn. */
		public abstract void roopAction(long nowTime, long oneTime, float xOffset, float yOffset);
		public abstract void touchAction(int event_id, int x, int y);
		/** The prefs file whose changes restart the engine. */
		public abstract String prefName();
		/** Called each time the engine becomes visible, once setTrial() was called. */
		public abstract void trialFunc();

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			startAction();
			prefs = myContext.getSharedPreferences(prefName(), Context.MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			handler.removeCallbacks(frame);
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			super.onSurfaceChanged(surfaceHolder, format, width, height);
			holder = surfaceHolder;
			surfaceWidth = width;
			surfaceHeight = height;
			reStartAction(width, height);
			draw(isPreview() ? previewX : xOffset);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
			super.onSurfaceDestroyed(surfaceHolder);
			handler.removeCallbacks(frame);
			holder = null;
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			handler.removeCallbacks(frame);
			if (visible) {
				if (trial) {
					trialFunc();
				}
				lastTime = SystemClock.uptimeMillis();
				handler.post(frame);
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			this.xOffset = xOffset;
			this.yOffset = yOffset;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			touchAction(event.getAction(), (int) event.getX(), (int) event.getY());
		}

		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			reStartAction(surfaceWidth, surfaceHeight);
		}

		/** Makes (or remakes) a named content; contents are drawn in the order set. */
		public MyContent set(String name) {
			MyContent c = new MyContent(myContext.getResources(), bitmaps);
			contents.put(name, c);
			return c;
		}

		public MyContent get(String name) {
			return contents.get(name);
		}

		public void unsetAll() {
			contents.clear();
		}

		/** Whether the touch point, mapped into the stage, falls inside the content's box. */
		public boolean isTouch(String name, int x, int y) {
			return get(name).contains((x - left) / scale, (y - top) / scale);
		}

		/**
		 * The stage size. The stage is scaled to cover the surface; what is left over is panned by
		 * the x offset across, and placed by align (0 top, 0.5 centre, 1 bottom) down.
		 */
		public void setViewSize(int width, int height, float align) {
			viewWidth = width;
			viewHeight = height;
			viewAlign = align;
		}

		/** The x offset used in preview, where the host sends none. */
		public void setPreviewX(float x) {
			previewX = x;
		}

		/** The colour under the contents, filled every frame; this stand-in does not use the flag. */
		public void setBgColor(int color, boolean flag) {
			bgColor = color;
		}

		/** Easing of every move, -100 to 100: positive slows down, negative speeds up. */
		public void setAllEasing(int easing) {
			this.easing = easing;
		}

		/** Makes trialFunc() run each time the engine becomes visible. */
		public void setTrial() {
			trial = true;
		}

		/** Posts a notification whose tap opens scheme. */
		public void setTaskBarMessage(int icon, String name, String title, String text, String scheme) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
			PendingIntent pi = PendingIntent.getActivity(myContext, 0, intent, 0);
			Notification n = new Notification.Builder(myContext)
					.setSmallIcon(icon).setTicker(name).setContentTitle(title).setContentText(text)
					.setContentIntent(pi).setAutoCancel(true).build();
			((NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(icon, n);
		}

		private void draw(float x) {
			if (holder == null || viewWidth == 0) {
				return;
			}
			Canvas canvas = holder.lockCanvas();
			if (canvas == null) {
				return;
			}
			scale = Math.max((float) surfaceWidth / viewWidth, (float) surfaceHeight / viewHeight);
			left = (surfaceWidth - viewWidth * scale) * x;
			top = (surfaceHeight - viewHeight * scale) * viewAlign;
			canvas.drawColor(bgColor);
			canvas.translate(left, top);
			canvas.scale(scale, scale);
			for (MyContent c : contents.values()) {
				c.draw(canvas, 0, 0);
			}
			holder.unlockCanvasAndPost(canvas);
		}
	}
}
