/*
 * Stand-in for Google Play's in-app billing service, which no machine here has.
 * Billing is supported, but nothing can be paid for: every purchase ends unpaid.
 */
package com.android.vending.billing;

import android.app.Activity;

public class InAppBillingService {

	public static final int RESULT_OK = 0;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;

	public static int isBillingSupported(String packageName) {
		return RESULT_OK;
	}

	// a started purchase answers through activity.onActivityResult(requestCode, ...)
	public static int launchPurchaseFlow(Activity activity, String sku, int requestCode) {
		return RESULT_ITEM_UNAVAILABLE;
	}
}
