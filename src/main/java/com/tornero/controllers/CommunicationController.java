/*
 * Static screen-change helpers. changeViews starts the activity named by className and finishes
 * the current one on the UI thread, so callers on any thread may use it.
 */
package com.tornero.controllers;

import android.app.Activity;
import android.content.Intent;

public class CommunicationController {

	public static void changeViews(final Activity activity, final String className) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.startActivity(new Intent().setClassName(activity, className));
				activity.finish();
			}
		});
	}

	public static void goBack(Activity activity) {
		activity.finish();
	}
}
