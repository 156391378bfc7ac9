/*
 * Exposes resource ids of the com.tornero.DEIT.FREE package through instance getters, so code in
 * other packages that holds an AppResources, as GeneralActivity does in st, can reach these ids
 * without importing that R class. The ids cover one layout (payment), its views (regStatus,
 * paymentInfo, btnOK) and a set of strings. Each getter only returns a generated constant, so
 * nothing is looked up, cached or checked at run time.
 */
package com.tornero.DEIT.FREE;

public class AppResources {
	public int getPayment() { return R.layout.payment; }
	public int getRegStatus() { return R.id.regStatus; }
	public int getPaymentInfo() { return R.id.paymentInfo; }
	public int getBtnOK() { return R.id.btnOK; }
	public int getFullVersionIntro() { return R.string.fullVersionIntro; }
	public int getSRegistrationIntro2() { return R.string.sRegistrationIntro2; }
	public int getDataSize() { return R.string.dataSize; }
	public int getSoundSize() { return R.string.soundSize; }
	public int getZipSize() { return R.string.zipSize; }
	public int getSIn_App() { return R.string.sIn_App; }
	public int getB64() { return R.string.b64; }
	public int getAppCode() { return R.string.appCode; }
	public int getUploadDialog() { return R.string.uploadDialog; }
	public int getSBuyInfo2() { return R.string.sBuyInfo2; }
	public int getSBuyInfo3() { return R.string.sBuyInfo3; }
	public int getZipDataUrl() { return R.string.zipDataUrl; }
	public int getFullZip() { return R.string.fullZip; }
	public int getFullData() { return R.string.fullData; }
	public int getFullSound() { return R.string.fullSound; }
	public int getSLocale() { return R.string.sLocale; }
}
