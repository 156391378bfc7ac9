/*
 * Gates full content behind an in-app purchase. On create, the screen shows intro text chosen by
 * PCheck.isBuyed. If the item is already bought, the OK button is enabled at once; otherwise a
 * PCheck is built whose listener enables the button when setup finishes. A click either starts
 * payment or, once bought, calls toRegister. That method works on a background thread: it POSTs a
 * JSON key request, streams the reply into a zip under the files directory, extracts its "bin" and
 * "sound" entries, saves the registered flag, deletes the zip and returns to the main view.
 */
package com.tornero;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tornero.controllers.CommunicationController;
import com.tornero.settings.SettingsManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class Payments extends GeneralActivity {

	/**
	 * One buffer size serves both the network copy and the zip extraction.
	 */
	private int BUFFER_SIZE = 4096;
	public TextView paymentInfo;

	int dataSize;
	int soundSize;
	/**
	 * zipSize becomes the progress dialog's maximum, so progress counts downloaded bytes against
	 * it.
	 */
	int zipSize;

	public TextView viewRegInfo;
	private Handler handler = new Handler();

	private ProgressDialog progressDialog;

	boolean mIsPremium;

	private Button btnOK;
	/**
	 * Built only when the item is not yet bought; otherwise onPurchaseItemClick takes the
	 * toRegister path and never touches it.
	 */
	private PCheck purchaseCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(st.getPayment());
		viewRegInfo = findViewById(st.getRegStatus());

		paymentInfo = findViewById(st.getPaymentInfo());
		int allDesc;
		if (PCheck.isBuyed) {

			allDesc = st.getFullVersionIntro();

		} else {
			allDesc = st.getSRegistrationIntro2();
		}
		paymentInfo.setText(allDesc);
		// parseInt throws NumberFormatException if the resource text is not a plain integer.
		dataSize = Integer.parseInt(this.getResources().getString(
				st.getDataSize()));
		soundSize = Integer.parseInt(this.getResources().getString(
				st.getSoundSize()));
		zipSize = Integer
				.parseInt(this.getResources().getString(st.getZipSize()));

		btnOK = findViewById(st.getBtnOK());
		// The button stays disabled until PCheck setup reports success through onSetupFinal, or
		// the item is already bought.
		btnOK.setEnabled(false);

		if (!PCheck.isBuyed) {
			purchaseCheck = new PCheck(this, this.getString(st.getSIn_App()),
					this.getString(st.getB64()), paymentListener);
		} else
			btnOK.setEnabled(true);

	}

	public void onPurchaseItemClick(View v) {
		if (!PCheck.isBuyed)
			purchaseCheck.Pay();
		else
			toRegister();
	}

	public void onCancelClick(View v) {
		CommunicationController.goBack(this);
		
	}

	static final int RC_REQUEST = 10001;

	// Callbacks from the purchase check

	PCheck.OnPaymentFinal paymentListener = new PCheck.OnPaymentFinal() {
		@Override
		public void onSetupFinal(boolean result) {
			btnOK.setEnabled(result);
		}

		@Override
		public void onPaymentFinal(String itemTitle, boolean result) {
			purchaseCheck.complain("Error");
		}

		@Override
		public void onPaymentFinal(String orderId, long purchaseTime,
				String token, String signature, boolean result) {
			toRegister();
		}
	};

	public void toRegister() {
		// Read before the thread starts, so the worker uses the order id current at click time.
		final String orderid = SettingsManager.getSettingsmanager().OrderId;

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(this.getString(st.getUploadDialog()));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// A null number format hides the "current/max" text and leaves the bar and percentage.
		progressDialog.setProgressNumberFormat(null);
		progressDialog.setProgress(0);
		progressDialog.setMax(zipSize);

		progressDialog.show();

		// Network and file work run here; every view change is posted through handler to the
		// thread that created it.
		new Thread(new Runnable() {
			public void run() {

				handler.post(new Runnable() {
					public void run() {

						viewRegInfo.setText(getString(st.getSBuyInfo2()));
					}
				});
				// download files
				DownloadFile(
						getString(st.getZipDataUrl()),
						getResources().getString(st.getFullZip()),
						Payments.this,
						getResources().getString(st.getAppCode()),
						orderid
						);

				// paths
				final String PathZip = new File(getFilesDir(), getResources()
						.getString(st.getFullZip())).getPath();
				final String PathData = new File(getFilesDir(),
						getResources().getString(st.getFullData())).getPath();
				final String PathSound = new File(getFilesDir(),
						getResources().getString(st.getFullSound())).getPath();
				// Runs only after DownloadFile returns, because it reads the zip that method wrote
				// under the same FullZip name.
				UnzipFile(PathZip, PathData, PathSound);
				// The registered flag is set in memory and then persisted by saveSettings3.
				SettingsManager.getSettingsmanager().isRegistered = true;
				SettingsManager.getSettingsmanager().saveSettings3(
						Payments.this);
				File f = new File(PathZip);
				// The zip is removed once its entries have been extracted to their own files.
				f.delete();
				handler.post(new Runnable() {
					public void run() {

						viewRegInfo.setText(getString(st.getSBuyInfo3()));
					}
				});

				progressDialog.dismiss();
				try {
					// The five-second pause keeps the final status text visible before the switch
					// to the main view.
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				CommunicationController.changeViews(Payments.this, MainActivity.class.getName());

			}
		}).start();
	}

	// ////////////downloading
	public void DownloadFile(String DownloadUrl, String TargetFile,
			Activity activity, String appCode, String RegKey) {
		try {
			URL url = new URL(DownloadUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("POST");
			connection.addRequestProperty("Accept-Language",
					getString(st.getSLocale()));
			connection.addRequestProperty("Accept-Language", "en;q=0.8");
			connection.addRequestProperty("Content-type", "application/json");
			connection.addRequestProperty("Accept", "application/json");
			connection.setDoOutput(true);

			connection.connect();

			try {
				// RegKey is cut to its first 20 characters; a 25-character order id sends only
				// characters 0 to 19.
				if (RegKey.length() >  20)
				{
					RegKey = RegKey.substring(0, 20);
				}
				// The body carries AppKey, the truncated RegKey and Status 1.
				JSONObject obj = new JSONObject();
				try {
					obj.put("AppKey", appCode);
					obj.put("RegKey", RegKey);
					obj.put("Status", 1);
				} catch (Exception ex) {

				}
				byte[] b = obj.toString().getBytes();

				OutputStream os = connection.getOutputStream();
				os.write(b, 0, b.length);
				os.close();

			} catch (Exception e) {
			}

			String data = Environment.getDataDirectory().getPath();
			File f = new File(data);
			if (f.exists() == false) {
				f.mkdirs();
			}

			// Let's Start Download
			final InputStream is = connection.getInputStream();
			final File f2 = new File(activity.getFilesDir(), TargetFile);
			try {
				FileOutputStream os = new FileOutputStream(f2);
				byte[] bt = new byte[BUFFER_SIZE];
				try {
					int len = 0;
					int currentProgres = 0;
					// Each chunk is appended, and the running total is posted as progress; three
					// full reads give 4096, 8192 and 12288. The total is copied to the final
					// progress variable so the Runnable can capture it.
					while ((len = is.read(bt)) != -1) {
						os.write(bt, 0, len);
						currentProgres += len;
						final int progress = currentProgres;
						handler.post(new Runnable() {
							public void run() {
								progressDialog.setProgress(progress);
							}
						});
					}
				} catch (Exception ex) {
				}
				os.close();
			} catch (Exception ex) {
			}
			// we finished download

		} catch (IOException e) {

		}
	}

	// /////////zip
	public void UnzipFile(String PathZip, String PathData, String PathSound) {

		final byte[] buffer = new byte[BUFFER_SIZE];
		try {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(PathZip);
			} catch (FileNotFoundException e) {

				e.printStackTrace();
				return;
			}
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
					fis, BUFFER_SIZE));
			ZipEntry ze;
			int i = 0;
			// reads at most two entries: "bin" and "sound"
			while (i < 2) {
				try {
					ze = zis.getNextEntry();
				} catch (IOException e2) {
					break;
				}
				if (ze == null) {
					break;
				}
				String name = ze.getName();

				// Names must match exactly: "bin" is written to PathData and "sound" to PathSound,
				// and each replaces any existing file.
				if (name.equals("bin")) {

					FileOutputStream fout;
					try {
						fout = new FileOutputStream(PathData);
					} catch (IOException ex) {
						break;
					}
					BufferedOutputStream bufferOut = new BufferedOutputStream(
							fout, BUFFER_SIZE);
					try {
						int size;
						// read returns -1 at the end of the current entry, not at the end of the
						// whole archive.
						while ((size = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
							bufferOut.write(buffer, 0, size);
						}
						zis.closeEntry();
					} finally {
						bufferOut.flush();
						fout.close();
					}
				} else if (name.equals("sound")) {
					FileOutputStream fout;
					try {
						fout = new FileOutputStream(PathSound);
					} catch (IOException ex) {
						break;
					}
					BufferedOutputStream bufferOut = new BufferedOutputStream(
							fout, BUFFER_SIZE);
					try {
						int size;
						while ((size = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
							bufferOut.write(buffer, 0, size);
						}
						zis.closeEntry();
					} finally {
						bufferOut.flush();
						fout.close();
					}
				}
				i++;
			}
		} catch (IOException e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling

		if (!purchaseCheck.GetCheck(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			purchaseCheck.complain("");
		}
	}
}
