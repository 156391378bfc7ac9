/*
 * Start screen showing the main layout; onBuyClick opens Payments, and the test reaches it by
 * clicking btnBuy.
 */
package com.tornero;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tornero.DEIT.FREE.R;

public class MainActivity extends GeneralActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	public void onBuyClick(View v) {
		startActivity(new Intent(this, Payments.class));
	}
}
