/*
 * Stand-in for the maker's billing library: there is no store to ask, so the stored purchase
 * state is left as it is.
 */
package jp.co.fieldsystem.billing;

import android.content.Context;

public class CheckSubscriptionsStatus {

	public CheckSubscriptionsStatus(Context context) {
	}

	public void checkHAStatus() {
	}
}
