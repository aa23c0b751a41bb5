/*
 * Payment screen for one bank card. onCreate binds the views; bindData then shows the balance from
 * AuthInfo, plus the bank name, card holder and last four digits from the Intent's "BANKSUM"
 * bundle. queryCardInfo sends CARD_INFO_QUERY with the merchant ID and token, and CardInfoCallback
 * handles the reply. The pay button hands KEY=GATHER to PluginMainActivity and closes this screen;
 * the back button only closes it.
 */
package com.allaria.mpos.homeface;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.ui.activity.PluginMainActivity;

import java.util.HashMap;
import java.util.Map;

public class FlashPayMoney extends BaseActivity implements View.OnClickListener {
	protected Map<String, Object> extras;
	protected Map<String, String> requestParams;
	private TextView cardTailView, cardHolderView, bankNameView;

	TextView balanceView;
	Button payButton;

	private String bankName, bankNumber, cardHolder;
	Handler handler = new MoneyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2130903190);
		ActivityList.activityList.add(this);
		cardTailView = (TextView) findViewById(2131231366);

		cardHolderView = (TextView) findViewById(2131230879);
		bankNameView = (TextView) findViewById(2131231365);
		balanceView = (TextView) findViewById(2131231228);
		ImageButton backButton = (ImageButton) findViewById(2131230870);
		backButton.setOnClickListener(this);

		payButton = (Button) findViewById(2131231148);
		payButton.setOnClickListener(this);

		bindData();
		queryCardInfo();
	}

	public void bindData() {
		// Concatenating with an empty string turns any value into text, so a null becomes the word
		// "null".
		balanceView.setText(AuthInfo.getCurrentAuthInfo().getBANKCARD() + "");

		Intent intent = this.getIntent();
		Bundle bundle = intent.getBundleExtra("BANKSUM");
		// The Intent must carry the "BANKSUM" bundle; without it getBundleExtra returns null and
		// this line throws.
		bankName = bundle.getString("BANKNAME");
		bankNumber = bundle.getString("BANKNUMBER");
		cardHolder = bundle.getString("CARDNAME");

		// Keeps the last four characters, so "6222020012345678" gives "尾号  5678"; a number shorter
		// than four characters makes substring throw.
		String tail = "尾号  "
				+ bankNumber.substring(bankNumber.length() - 4,
						bankNumber.length());

		cardTailView.setText(tail);
		bankNameView.setText(bankName);
		cardHolderView.setText(cardHolder);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void queryCardInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("DAT_TYP", "0");
		// The trade code is sent twice: as the request code and inside the parameters as
		// TRDE_CODE.
		params.put("TRDE_CODE", TradeCodes.CARD_INFO_QUERY);
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		ApiClient.getInstance().request(TradeCodes.CARD_INFO_QUERY, params,
				new CardInfoCallback(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131230870:
			FlashPayMoney.this.finish();
			break;
		case 2131231148:

			// KEY is set to GATHER before paras goes to PluginMainActivity; finishing afterwards
			// means going back from there does not return to this screen.
			paras.putString("KEY", "GATHER");
			goNext(PluginMainActivity.class, paras, false);
			FlashPayMoney.this.finish();
			break;

		}
	}
}
