/*
 * Stand-in for the maker's billing library, which no registry serves; no store is rebuilt.
 * It reads the purchase state kept on this device. Nothing in the app stores a purchase, so every
 * product reads as unpaid.
 */
package jp.co.fieldsystem.billing;

import android.content.Context;
import android.content.SharedPreferences;

public class BillingPreferencesEdit {
	private final SharedPreferences prefs;

	public BillingPreferencesEdit(Context context) {
		prefs = context.getSharedPreferences("jp.co.fieldsystem.billing", Context.MODE_PRIVATE);
	}

	/** Whether the product is paid for. */
	public boolean readProductIdStatus(String productId) {
		return prefs.getBoolean(productId, false);
	}
}
