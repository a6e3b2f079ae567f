package uistore.fieldsystem.shadowcat_free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/**
 * The wallpaper host's part in tests: what the system sets when it attaches an engine, and a
 * surface that draws into a Bitmap. The tests' surface is 427 × 427, so the whole stage shows at half size.
 */
@Implements(WallpaperService.Engine.class)
public class Host {
	static boolean preview;
	static Bitmap frame;

	@Implementation
	protected boolean isPreview() {
		return preview;
	}

	static Action.ActionEngine show(boolean inPreview) {
		return show(inPreview, 427, 427);
	}

	/** Creates the wallpaper service and its engine as the system does, and shows it. */
	static Action.ActionEngine show(boolean inPreview, int width, int height) {
		preview = inPreview;
		Action.ActionEngine engine = (Action.ActionEngine) Robolectric.setupService(Action.class).onCreateEngine();
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(Host.class.getClassLoader(),
				new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(frame) : null);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** Lets simulated time pass; the engine's frames run meanwhile. */
	static void run(long msec) {
		ShadowLooper.idleMainLooper(msec, TimeUnit.MILLISECONDS);
	}

	/** The action running: the number of the cat's visible koma. */
	static int act(Action.ActionEngine engine) {
		for (int i = 0; i <= 18; i++) {
			if (engine.get("nekoMC").get("koma" + i).visible) {
				return i;
			}
		}
		return -1;
	}

	/** A touch at a point of the stage. */
	static void touch(Action.ActionEngine engine, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x / 2, y / 2, 0));
	}

	/** The colour drawn at a point of the stage. */
	static int shown(float x, float y) {
		return frame.getPixel((int) x / 2, (int) y / 2);
	}

	/** The colour at the middle of an image. */
	static int colour(int id) {
		Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Stores a paid subscription, as only a test does. */
	static void pay() {
		RuntimeEnvironment.getApplication().getSharedPreferences("jp.co.fieldsystem.billing", 0).edit()
				.putBoolean("subscriptions001", true).commit();
	}
}
