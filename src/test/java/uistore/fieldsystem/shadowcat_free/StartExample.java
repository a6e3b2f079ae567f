package uistore.fieldsystem.shadowcat_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.fieldsystem.livewallpaper_lib.MyContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric as Android would, on the free version, and prints what it does.
 * Not part of the test run: README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Start start = Robolectric.setupActivity(Start.class);
		System.out.println("Launcher toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("Launcher asked for: " + shadowOf(start).getNextStartedActivityForResult().intent);

		// A phone's 480 × 854 screen on the middle of five home pages: stage x 187 to 667 shows.
		Action.ActionEngine engine = Host.show(false, 480, 854);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		Host.run(5000);
		MyContent cat = engine.get("nekoMC");
		System.out.printf("After 5 s the cat is at (%.0f, %.0f), action %d%n", cat.nowX, cat.nowY, Host.act(engine));
		// Offset x shows stage x from 374 x on. A walking cat can be anywhere on the stage: if its
		// middle is not shown, swipe to the home page (offsets 0, 0.25 ... 1) nearest to it.
		float offset = 0.5f;
		if (cat.nowX + 100 < 187 || cat.nowX + 100 >= 667) {
			offset = Math.max(0, Math.min(1, Math.round((cat.nowX + 100 - 240) / 374 * 4) / 4f));
			engine.onOffsetsChanged(offset, 0, 0.25f, 0, 0, 0);
			Host.run(50);
			System.out.printf("Swiped to the home page at offset %.2f%n", offset);
		}
		// Touch the middle of the part of the cat that is on the screen.
		float left = 374 * offset;
		float x = (Math.max(cat.nowX, left) + Math.min(cat.nowX + 200, left + 480)) / 2 - left;
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, cat.nowY + 100, 0));
		System.out.printf("Touched the cat at (%.0f, %.0f) on the screen: action %d%n", x, cat.nowY + 100, Host.act(engine));
		Host.run(1000);

		for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			System.out.println("Notification: " + n.tickerText + " / " + n.extras.getString(Notification.EXTRA_TITLE)
					+ " / " + n.extras.getString(Notification.EXTRA_TEXT) + " / opens "
					+ shadowOf(n.contentIntent).getSavedIntent().getDataString());
		}
		System.out.println("Service started: " + shadowOf(app).getNextStartedService());
		File png = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			Host.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Last frame: " + png);
	}
}
