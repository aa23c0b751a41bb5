/*
 * Activity that shows the phone layout on top of the base activity's setup and adds no behaviour
 * of its own.
 */
package com.allaria.mpos.ui.activity;

import android.os.Bundle;

import com.cybelor.welnovio.R;

public class Phone_Charge extends com.allaria.mpos.base.BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone);
	}

}
