/*
 * Stand-in for the maker's billing library: a plain screen that names the item it was asked for
 * (extra item_key) and sells nothing.
 */
package jp.co.fieldsystem.billing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Billing extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("item_key"));
		setContentView(text);
	}
}
