/*
 * Process-wide singleton holding registration state. PCheck fills in OrderId, and saveSettings3
 * writes OrderId and isRegistered to the default shared preferences synchronously with commit.
 */
package com.tornero.settings;

import android.content.Context;
import android.preference.PreferenceManager;

public class SettingsManager {

	private static final SettingsManager settingsManager = new SettingsManager();

	public String OrderId;
	public boolean isRegistered;

	public static SettingsManager getSettingsmanager() {
		return settingsManager;
	}

	public void saveSettings3(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("isRegistered", isRegistered)
				.putString("OrderId", OrderId).commit();
	}
}
