/*
 * Screen that shows a bank account's check status, holder name, ID card number, account number and
 * mobile number, all read from the "BANKSUM" bundle of the launching Intent. onCreate copies the
 * bundle values into fields and then calls bindViews, which writes them to the views, so the
 * fields must be filled before bindViews runs. The back button closes the screen.
 */
package com.allaria.mpos.homeface;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.entity.ActivityList;

public class Details extends BaseActivity implements View.OnClickListener {

	TextView accountView, nameView, idCardView, phoneView, statusView;
	String accountNo = "", holderName = "", idCard = "", mobile = "",
			checkStatus = "";
	ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2130903157);
		ActivityList.activityList.add(this);

		Bundle bundle = this.getIntent().getBundleExtra("BANKSUM");
		// Without the bundle, every field keeps its initial empty string; with it, any missing key
		// makes getString return null.
		if (bundle != null) {
			checkStatus = bundle.getString("CHK_STS");
			holderName = bundle.getString("CFT_NM");
			idCard = bundle.getString("ID_CARD");
			accountNo = bundle.getString("ACC_NO");
			mobile = bundle.getString("MOB_NO");
		}
		bindViews();
		backButton.setOnClickListener(this);

	}

	private void bindViews() {
		backButton = (ImageButton) findViewById(2131230870);
		accountView = (TextView) findViewById(2131231184);
		nameView = (TextView) findViewById(2131231183);
		idCardView = (TextView) findViewById(2131231185);
		phoneView = (TextView) findViewById(2131230740);

		statusView = (TextView) findViewById(2131230963);

		statusView.setText(checkStatus);
		accountView.setText(accountNo);
		nameView.setText(holderName);
		idCardView.setText(idCard);
		phoneView.setText(mobile);
	}

	@Override
	public void onClick(View v) {
		Details.this.finish();
	}

}
