/*
 * Shows a prompt whose text comes from the extra "extra", with a confirm button. The button opens
 * the system location settings and closes this screen, so returning from settings does not show
 * the prompt again.
 */
package com.allaria.mpos.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cybelor.welnovio.R;

/**
 * Shows the server's text (extra "extra") asking to turn location on; confirm opens the location settings.
 */
public class GPSDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gps);
		((TextView) findViewById(R.id.title)).setText("       温馨提示       ");
		((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("extra"));
		TextView confirm = (TextView) findViewById(R.id.confirm);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings.ACTION_LOCATION_SOURCE_SETTINGS opens the system page where location is
				// switched on.
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				finish();
			}
		});
	}
}
