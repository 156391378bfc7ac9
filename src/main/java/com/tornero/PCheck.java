/*
 * Wraps one in-app purchase of item. The constructor reports billing support to the listener at
 * once, and Pay starts the purchase flow. The owning activity must then pass its onActivityResult
 * to GetCheck, which checks the returned purchase JSON against its RSA signature using base64Key.
 * GetCheck reports either failure or the order details through the same listener. A verified
 * purchase sets the static isBuyed flag and the order id in the SettingsManager singleton, which
 * the app shares, but neither is saved here.
 */
package com.tornero;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.Toast;

import com.android.vending.billing.InAppBillingService;
import com.tornero.settings.SettingsManager;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONObject;

// a purchase counts only when its data is signed for the app's public key
public class PCheck {

	/**
	 * Static, so it outlives any PCheck; within PCheck only GetCheck sets it, and only to true.
	 */
	public static boolean isBuyed;

	public interface OnPaymentFinal {
		void onSetupFinal(boolean result);
		void onPaymentFinal(String itemTitle, boolean result);
		void onPaymentFinal(String orderId, long purchaseTime, String token, String signature, boolean result);
	}

	private Activity activity;
	private String item, base64Key;
	private OnPaymentFinal listener;

	public PCheck(Activity activity, String item, String base64Key,
			OnPaymentFinal listener) {
		this.activity = activity;
		this.item = item;
		this.base64Key = base64Key;
		this.listener = listener;
		// This runs inside the constructor, so the listener can get onSetupFinal before the caller
		// has even stored this PCheck.
		listener.onSetupFinal(InAppBillingService.isBillingSupported(activity
				.getPackageName()) == InAppBillingService.RESULT_OK);
	}

	public void Pay() {
		// A launch failure is reported at once; on success the answer only arrives later through
		// onActivityResult.
		if (InAppBillingService.launchPurchaseFlow(activity, item, Payments.RC_REQUEST) != InAppBillingService.RESULT_OK)
			listener.onPaymentFinal(item, false);
	}

	public boolean GetCheck(int requestCode, int resultCode, Intent data) {
		if (requestCode != Payments.RC_REQUEST)
			return false;
		JSONObject purchase = null;
		String signature = null;
		// Any exception here leaves purchase null and is reported as a failed payment: missing
		// extras giving null, a bad key, bad Base64 or bad JSON.
		try {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT))));
			verifier.update(purchaseData.getBytes());
			if (resultCode == Activity.RESULT_OK
					&& verifier.verify(Base64.decode(signature, Base64.DEFAULT)))
				purchase = new JSONObject(purchaseData);
		} catch (Exception e) {
		}
		if (purchase == null) {
			listener.onPaymentFinal(item, false);
			// Returns true for every RC_REQUEST result, failed or not, to show that the result was
			// handled.
			return true;
		}
		isBuyed = true;
		String orderId = purchase.optString("orderId");
		SettingsManager.getSettingsmanager().OrderId = orderId;
		listener.onPaymentFinal(orderId, purchase.optLong("purchaseTime"),
				purchase.optString("purchaseToken"), signature, true);
		return true;
	}

	public void complain(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
}
