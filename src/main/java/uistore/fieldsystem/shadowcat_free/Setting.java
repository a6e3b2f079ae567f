/*
 * Builds the settings screen from the shared preferences file named by Action.SHARED_PREFS_NAME,
 * choosing its layout by whether the "subscriptions001" product reads as purchased. Purchased
 * users get the full settings first; others see trial links first and a disabled main entry.
 */
package uistore.fieldsystem.shadowcat_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import jp.co.fieldsystem.billing.BillingPreferencesEdit;

public class Setting extends PreferenceActivity {
	private SharedPreferences mPref;
	private SharedPreferences.Editor editor;
	private int bgnum = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceManager pm = getPreferenceManager();
		// The name must be set before any addPreferencesFromResource call, so the inflated
		// preferences read and write this file and not the default one.
		pm.setSharedPreferencesName(Action.SHARED_PREFS_NAME);
		mPref = getSharedPreferences(Action.SHARED_PREFS_NAME, MODE_PRIVATE);
		editor = mPref.edit();

		BillingPreferencesEdit bpe = new BillingPreferencesEdit(this);
		boolean kakin = bpe.readProductIdStatus("subscriptions001");

		if(kakin){
		    addPreferencesFromResource(R.xml.settings);
		    addPreferencesFromResource(R.xml.link);
		}else{
		    // Inflation order sets display order, so unpurchased users see the trial links above
		    // the links and settings.
		    addPreferencesFromResource(R.xml.link_trial);
            addPreferencesFromResource(R.xml.link);
            addPreferencesFromResource(R.xml.settings);
		}

		PreferenceScreen ps = (PreferenceScreen)findPreference("setting_main_layout");
		// Clearing the children leaves only the layout resource, which is chosen next; the entry
		// stays enabled only when purchased.
		ps.removeAll();
		if(!kakin){
	        ps.setLayoutResource(R.layout.submain);
		}else{
		    ps.setLayoutResource(R.layout.main);
		}
		ps.setEnabled(kakin);

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
