/*
 * Checks that the Start launcher shows a toast naming the app, asks the live wallpaper chooser for
 * a result, and finishes once that result arrives.
 */
package uistore.fieldsystem.shadowcat_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsTheNameAsksForTheChooserAndClosesOnItsResult() {
		Start start = Robolectric.setupActivity(Start.class);
		// The toast text is toast1, the app name and toast2 joined with nothing between them.
		assertEquals(start.getString(R.string.toast1) + start.getString(R.string.app_name) + start.getString(R.string.toast2),
				ShadowToast.getTextOfLatestToast());
		ShadowActivity shadow = shadowOf(start);
		ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
		// The chooser is asked for by its action string, and the activity stays open while it
		// waits.
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", asked.intent.getAction());
		assertFalse(start.isFinishing());
		// Delivering RESULT_OK to the chooser request must finish the launcher.
		shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
		assertTrue(start.isFinishing());
	}
}
