/*
 * Shows a toast naming the app, then opens the system live wallpaper picker. When the picker
 * returns a result with this activity's request code, the activity finishes.
 */
package uistore.fieldsystem.shadowcat_free;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class Start extends Activity {
	private int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Toast.makeText(this, getString(R.string.toast1) + getString(R.string.app_name) + getString(R.string.toast2), Toast.LENGTH_LONG).show();

		// Build.VERSION.SDK is a string, so it is parsed; API levels 11 to 13 open the picker
		// activity by explicit class name, and all others use the chooser action.
		int sdkversion = Integer.parseInt(Build.VERSION.SDK);
		Intent intent = new Intent();
		if (sdkversion < 11) {
		    intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		} else if (11 <= sdkversion && sdkversion < 14) {
			intent.setClassName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperActivity");
		} else if (14 <= sdkversion) {
		    intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		}
		startActivityForResult(intent, REQUEST_CODE);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishing here closes this launcher activity once the user leaves the picker.
        if (requestCode == REQUEST_CODE) {
            finish();
        }
    }
}
