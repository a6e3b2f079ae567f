/*
 * Tests the Setting preference screen in both billing states and the background choice it stores.
 * Free: the trial category comes first, its link opens its page, and the main layout is the
 * disabled submain. Paid: the settings category comes first and the enabled main layout offers
 * background buttons. A button stores selectbg, and the running wallpaper redraws with that
 * background. The free wallpaper shows bg0 whatever is stored.
 */
package uistore.fieldsystem.shadowcat_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Test
	public void freeSettingsLeadWithTrialLinksThatOpenTheirPagesAndLockTheBackgroundChoice() {
		Setting setting = Robolectric.setupActivity(Setting.class);
		PreferenceScreen root = setting.getPreferenceScreen();
		assertEquals(setting.getString(R.string.category_trial), root.getPreference(0).getTitle());
		// The settings category comes last in the free version.
		assertEquals(setting.getString(R.string.settings), root.getPreference(root.getPreferenceCount() - 1).getTitle());
		Preference main = setting.findPreference("setting_main_layout");
		assertEquals(R.layout.submain, main.getLayoutResource());
		// The background choice is present but cannot be used in the free version.
		assertFalse(main.isEnabled());

		ListView list = setting.getListView();
		// Clicks the row whose title matches, found through position, as a user tap would.
		list.performItemClick(null, position(list, setting.getString(R.string.settings_title_trial)), 0);
		Intent opened = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(setting.getString(R.string.trial_cpurl), opened.getDataString());
	}

	@Test
	public void subscribedSettingsLeadWithTheBackgroundChoice() {
		Host.pay();
		Setting setting = Robolectric.setupActivity(Setting.class);
		assertEquals(setting.getString(R.string.settings), setting.getPreferenceScreen().getPreference(0).getTitle());
		Preference main = setting.findPreference("setting_main_layout");
		assertEquals(R.layout.main, main.getLayoutResource());
		assertTrue(main.isEnabled());
	}

	@Test
	public void backgroundButtonStoresTheChoiceMovesTheFocusAndTheWallpaperShowsIt() {
		Host.pay();
		Host.show(false);
		Setting setting = Robolectric.setupActivity(Setting.class);
		ListView list = setting.getListView();
		// Builds the row holding the background buttons, so its ImageButtons can be clicked.
		View row = list.getAdapter().getView(position(list, setting.getString(R.string.settings_title1)), null, list);
		ImageButton first = row.findViewById(R.id.pre_0);
		ImageButton third = row.findViewById(R.id.pre_2);
		// The selected button carries a drawable, and the others have none. With nothing stored
		// the first is marked.
		assertNotNull(first.getDrawable());
		assertNull(third.getDrawable());

		// Clicking the third button stores index 2 and moves the mark from first to third.
		third.performClick();
		assertEquals(2, setting.getSharedPreferences(Action.SHARED_PREFS_NAME, 0).getInt("selectbg", -1));
		assertNull(first.getDrawable());
		assertNotNull(third.getDrawable());
		// 100 ms gives the engine time to react to the pref change and draw a frame with bg2.
		Host.run(100);
		assertEquals(Host.colour(R.drawable.bg2), Host.shown(10, 10));
	}

	@Test
	public void freeWallpaperShowsTheFirstBackgroundWhateverIsStored() {
		Host.show(false);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Action.SHARED_PREFS_NAME, 0);
		// Index 3 is stored while the wallpaper is free, and it must be ignored.
		prefs.edit().putInt("selectbg", 3).commit();
		Host.run(100);
		assertEquals(Host.colour(R.drawable.bg0), Host.shown(10, 10));
	}

	/**
	 * Finds the adapter position of the preference whose title matches. If there is none, it fails
	 * with an AssertionError naming the title.
	 */
	private static int position(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((Preference) list.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		throw new AssertionError(title);
	}
}
