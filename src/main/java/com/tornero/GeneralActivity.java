/*
 * Base Activity that gives each subclass its own AppResources, st.
 */
package com.tornero;

import android.app.Activity;

import com.tornero.DEIT.FREE.AppResources;

public class GeneralActivity extends Activity {

	protected AppResources st = new AppResources();
}
