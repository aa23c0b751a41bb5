/*
 * Merchant detail screen. onCreate binds the text views, fee container and buttons, then calls
 * loadDetail, which shows the loading dialog and requests MERC_DETAIL with the session token;
 * MercDetailCallback handles the reply. buildFeeRow turns one FeeRate into an inflated row that
 * shows the type, the rate as a percentage and the amount in yuan. The back button finishes the
 * screen and the confirm button opens MerchantChange.
 */
package com.allaria.mpos.homeface;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;

import java.util.HashMap;
import java.util.Map;

public class Merc_Detial extends BaseActivity implements View.OnClickListener {

	TextView merchantNameView, merchantIdView, merchantPhoneView,
			merchantAddrView, merchantTypeView, openDateView, statusView,
			feeView, limitView, contactView;
	LinearLayout feeContainer;
	ImageButton backButton;
	Button confirmButton;
	Handler handler = new MercHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, so it is called first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(2130903141);
		ActivityList.activityList.add(this);
		bindViews();

		backButton.setOnClickListener(this);
		loadDetail();
		confirmButton.setOnClickListener(this);
	}

	private void loadDetail() {
		super.loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
		params.put("TOKEN_ID", authInfo.getTOKEN_ID());
		ApiClient.getInstance().request(TradeCodes.MERC_DETAIL, params,
				new MercDetailCallback(this));
	}

	private void bindViews() {
		merchantNameView = (TextView) findViewById(2131231125);
		merchantIdView = (TextView) findViewById(2131231124);
		merchantPhoneView = (TextView) findViewById(2131231126);
		merchantAddrView = (TextView) findViewById(2131231127);
		merchantTypeView = (TextView) findViewById(2131231128);
		openDateView = (TextView) findViewById(2131231129);
		statusView = (TextView) findViewById(2131231130);
		feeView = (TextView) findViewById(2131230874);
		limitView = (TextView) findViewById(2131230875);
		confirmButton = (Button) findViewById(2131230963);
		backButton = (ImageButton) findViewById(2131230870);
		contactView = (TextView) findViewById(2131231131);
		feeContainer = (LinearLayout) findViewById(2131231123);
	}

	/**
	 * A null or empty field gets a default: type becomes "", rate "0.0%" and amount "0.00". The
	 * returned row has no parent, so the caller must add it to one.
	 */
	public View buildFeeRow(FeeRate feeRate) {
		View feeRow = LayoutInflater.from(getApplicationContext()).inflate(
				2130903167, null);
		TextView typeView, stringRateView, moneyView;
		typeView = (TextView) feeRow.findViewById(2131231223);
		stringRateView = (TextView) feeRow.findViewById(2131231224);
		moneyView = (TextView) feeRow.findViewById(2131231225);
		if (feeRate.getTypeName() == null || feeRate.getTypeName().equals(""))
			typeView.setText("");
		else
			typeView.setText(feeRate.getTypeName());
		if (feeRate.getRate() == null || feeRate.getRate().equals(""))
			stringRateView.setText("0.0%");
		else
			stringRateView.setText(feeRate.getRate() + "%");
		if (feeRate.getAmount() == null || feeRate.getAmount().equals(""))
			moneyView.setText("0.00");
		else
			moneyView.setText(feeRate.getAmount());
		// 金额单位为分，换算成元
		double allMoney = Double.valueOf(moneyView.getText().toString()) / 100;
		// Double's toString sets the format: "12345" becomes 123.45 and shows "123.45元", while the
		// default "0.00" shows "0.0元"; a non-numeric amount has already thrown
		// NumberFormatException on the line above.
		moneyView.setText(allMoney + "元");
		return feeRow;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131230870:
			Merc_Detial.this.finish();
			break;
		// Opens MerchantChange without finishing this screen, so going back returns here.
		case 2131230963:
			startActivity(new Intent(this, MerchantChange.class));

			break;
		}

	}
}
