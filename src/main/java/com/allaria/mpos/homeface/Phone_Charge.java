/*
 * Activity that only shows a layout given by a raw resource id and adds no behavior of its own.
 */
package com.allaria.mpos.homeface;

import android.os.Bundle;

import com.pritetec.mpos.base.BaseActivity;

public class Phone_Charge extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131230740);
	}
}
