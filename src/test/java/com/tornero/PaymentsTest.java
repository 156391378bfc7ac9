/*
 * Robolectric tests of the purchase path from the start screen through Payments and PCheck. They
 * check the screen text before and after a purchase, and that a purchase which cannot start or is
 * cancelled shows an Error toast. They also check that only a correctly signed purchase sets
 * PCheck.isBuyed and the order id, after which Payments registers with a loopback
 * RegistrationServer, unpacks the full data and returns to MainActivity. Because isBuyed is
 * static, reset clears it after every test so that no case leaks a purchase into the next.
 */
package com.tornero;

import static org.junit.Assert.*;
import static org.robolectric.Robolectric.setupActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.tornero.DEIT.FREE.R;
import com.tornero.settings.SettingsManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.*;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import registration.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

	@After
	public void reset() {
		PCheck.isBuyed = false;
	}

	@Test
	public void startOpensPaymentScreenAndCancelGoesBack() {
		MainActivity main = setupActivity(MainActivity.class);
		main.findViewById(R.id.btnBuy).performClick();
		assertEquals(Payments.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Payments payments = setupActivity(Payments.class);
		assertEquals(payments.getString(R.string.sRegistrationIntro2), payments.paymentInfo.getText().toString());
		assertTrue(payments.findViewById(R.id.btnOK).isEnabled());
		payments.findViewById(R.id.btnCancel).performClick();
		assertTrue(payments.isFinishing());
		// Setting the static flag before a new Payments is created makes that screen show the
		// full-version text instead of the registration intro.
		PCheck.isBuyed = true;
		payments = setupActivity(Payments.class);
		assertEquals(payments.getString(R.string.fullVersionIntro), payments.paymentInfo.getText().toString());
		assertTrue(payments.findViewById(R.id.btnOK).isEnabled());
	}

	@Test
	public void buyAndCancelledPurchaseEndInError() {
		Payments payments = setupActivity(Payments.class);
		// The stub's launchPurchaseFlow always returns RESULT_ITEM_UNAVAILABLE, so the click fails
		// at once and Payments shows Error.
		payments.findViewById(R.id.btnOK).performClick();
		assertTrue(ShadowToast.showedToast("Error"));
		ShadowToast.reset();
		payments.onActivityResult(Payments.RC_REQUEST, Activity.RESULT_CANCELED, new Intent());
		assertTrue(ShadowToast.showedToast("Error"));
		assertFalse(PCheck.isBuyed);
	}

	@Test
	public void signedPurchaseRegistersAndDownloadsTheFullData() throws Exception {
		// Payments must send its registration to this port for the download to succeed; the two
		// temp files hold the bytes the server zips as bin and sound.
		var server = RegistrationServer.start(47613, Files.writeString(Files.createTempFile("d", null), "data"),
				Files.writeString(Files.createTempFile("s", null), "sound"));
		Payments payments = setupActivity(Payments.class);
		// A fresh key pair is made on each run; the public half, Base64 encoded in X.509 form, is
		// what PCheck decodes as base64Key.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		PCheck check = new PCheck(payments, "full",
				Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), payments.paymentListener);
		String data = "{\"orderId\":\"GPA.1234-5678-9012-34567\",\"purchaseTime\":42,\"purchaseToken\":\"tok\"}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes());
		Intent signed = new Intent().putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(signer.sign()));

		// A request code other than RC_REQUEST is not handled, so GetCheck returns false and
		// leaves isBuyed alone.
		assertFalse(check.GetCheck(1, Activity.RESULT_OK, signed));
		// Changing purchaseTime from 42 to 43 while keeping the old signature makes verification
		// fail: GetCheck still returns true, but isBuyed stays false.
		assertTrue(check.GetCheck(Payments.RC_REQUEST, Activity.RESULT_OK,
				new Intent(signed).putExtra("INAPP_PURCHASE_DATA", data.replace("42", "43"))));
		assertFalse(PCheck.isBuyed);
		assertTrue(check.GetCheck(Payments.RC_REQUEST, Activity.RESULT_OK, signed));
		assertTrue(PCheck.isBuyed);
		assertEquals("GPA.1234-5678-9012-34567", SettingsManager.getSettingsmanager().OrderId);

		Intent next = null;
		// Registration and download finish asynchronously. The loop therefore polls up to 200
		// times with 50 ms between polls, about 10 s in all, and idles the main looper each time
		// so that posted work such as changeViews can start the next activity.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(payments).getNextStartedActivity();
		}
		// The server is stopped before the assertions, so a failing check cannot leave the port
		// bound.
		server.stop(0);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Path files = payments.getFilesDir().toPath();
		// The zip entries bin and sound must end up as full.bin and full.sound, and full.zip must
		// not be left behind in the files directory.
		assertEquals("data", Files.readString(files.resolve("full.bin")));
		assertEquals("sound", Files.readString(files.resolve("full.sound")));
		assertFalse(Files.exists(files.resolve("full.zip")));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(payments).getBoolean("isRegistered", false));
		assertEquals(payments.getString(R.string.sBuyInfo3), payments.viewRegInfo.getText().toString());
	}
}
