/*
 * Tests the analog clock widget provider by sending it the broadcasts the home screen sends. The
 * Widgets shadow catches the RemoteViews the provider publishes, and update() inflates them so the
 * tests can check view visibility. Alarms come from ShadowAlarmManager. The free version must show
 * the locked clock and schedule an RTC alarm at the next whole minute, and deleting the widget
 * must cancel that alarm.
 */
package uistore.fieldsystem.shadowcat_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalogClockWidgetProviderTest.Widgets.class)
public class AnalogClockWidgetProviderTest {

	/** Keeps what the provider hands the home screen. */
	@Implements(AppWidgetManager.class)
	public static class Widgets extends ShadowAppWidgetManager {
		/**
		 * Static, so the test reads the views after the broadcast has run. update() clears it
		 * first.
		 */
		static RemoteViews shown;

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			shown = views;
		}
	}

	@Test
	public void freeWidgetShowsTheLockedClockAndAsksForTheNextWholeMinute() {
		// Taken before the update so that it bounds the alarm time from below.
		long before = System.currentTimeMillis();
		View widget = update();
		assertEquals(View.VISIBLE, widget.findViewById(R.id.analogclock_lock).getVisibility());
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.analogclock).getVisibility());

		AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// The trigger must fall on a minute boundary. For example, an update at 90 500 ms must ask
		// for 120 000, which is above before and at most now + 60 000.
		assertEquals(0, alarm.getTriggerAtMs() % 60000);
		assertTrue(alarm.getTriggerAtMs() > before && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
	}

	@Test
	public void subscribedWidgetShowsTheClock() {
		Host.pay();
		View widget = update();
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.analogclock_lock).getVisibility());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.analogclock).getVisibility());
	}

	@Test
	public void removingTheLastWidgetCancelsTheMinuteAlarm() {
		update();
		Application app = RuntimeEnvironment.getApplication();
		// A deletion for widget id 1 is treated as the last widget going away.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, AnalogClockWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
		// Runs the queued broadcast so the provider has handled it before the alarm check.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
	}

	/** The update broadcast as the home screen sends it, and the widget as it then shows. */
	private static View update() {
		Application app = RuntimeEnvironment.getApplication();
		// Cleared so that views from an earlier update cannot pass. If the provider publishes
		// nothing, the apply line fails with a NullPointerException.
		Widgets.shown = null;
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, AnalogClockWidgetProvider.class));
		ShadowLooper.idleMainLooper();
		// apply inflates the remote layout into real views, using a FrameLayout as parent, so
		// visibility can be queried.
		return Widgets.shown.apply(app, new FrameLayout(app));
	}
}
