/*
 * Activity that lists cards: onCreate binds the list to CardListAdapter and immediately calls
 * loadCards, which shows the loading dialog and requests FLASH_CARD_LIST with the session token.
 * The reply goes to LoadCardsCallback, and refreshCards redraws the list through the adapter. The
 * bind button opens AddBankCard and the back button finishes the screen.
 */
package com.allaria.mpos.homeface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashPay extends BaseActivity implements View.OnClickListener {
	Activity self = null;
	private ListView cardList;
	private CardListAdapter cardAdapter;

	protected ArrayList<CardItem> cardItems;
	private List<String> cardNumbers;

	final int mode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2130903080);

		ActivityList.activityList.add(this);


		self = this;
		// Both lists are created before the adapter and before the request whose callback receives
		// this activity.
		cardNumbers = new ArrayList<String>();
		cardItems = new ArrayList<CardItem>();
		cardList = (ListView) findViewById(2131230871);

		cardAdapter = new CardListAdapter(this);
		cardList.setAdapter(cardAdapter);

		Button bindButton = (Button) findViewById(2131230872);

		ImageButton backButton = (ImageButton) findViewById(2131230870);
		backButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);
		loadCards();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131230870:
			FlashPay.this.finish();
			break;
		case 2131230872:
			startActivity(new Intent(this, AddBankCard.class));
			break;
		}
	}

	/**
	 * As a field initializer, this Handler is created when the activity object is constructed,
	 * before onCreate runs.
	 */
	Handler handler = new FlashPayHandler(this);

	public void loadCards() {
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
		params.put("TOKEN_ID", authInfo.getTOKEN_ID());
		ApiClient.getInstance().request(TradeCodes.FLASH_CARD_LIST, params,
				new LoadCardsCallback(this));
	}

	/**
	 * Only tells the adapter that its data changed and fetches nothing, so new cards appear only
	 * after the data the adapter reads has been updated.
	 */
	public void refreshCards() {
		cardAdapter.notifyDataSetChanged();
	}

}
