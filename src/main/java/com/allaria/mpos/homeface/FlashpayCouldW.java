/*
 * Activity that manages bound cards: it loads them with COULDW_CARD_LIST and shows an empty-state
 * view when there are none. selectedPositions holds the chosen row positions; the delete-card
 * button removes those cards from the local list, hides itself, leaves edit mode, then sends one
 * DELETE_CARD request per collected account number. cardViews holds row views so onBackPressed can
 * reset their check and delete icons when leaving edit mode. The other buttons open AddBankCard or
 * FlashPay, or finish the screen.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashpayCouldW extends BaseActivity implements View.OnClickListener {
	Activity self = null;
	private ListView cardList;
	private CardAdapter cardAdapter;

	protected ArrayList<CardEntry> cards;
	List<String> cardNumbers;
	private List<String> bankCodes;
	private List<String> bankNames;
	private List<String> bankLogos;
	List<Integer> selectedPositions;
	/**
	 * Decides whether the back key leaves the screen; the delete action and the back key both set
	 * it to false.
	 */
	boolean editMode = false;
	ImageButton deleteCardButton;
	ImageView selectIconView;
	ImageView cancelIconView;

	private Button deleteButton;
	// 无卡时显示的视图
	private RelativeLayout emptyView;
	final int defaultMode = 1;
	/**
	 * Read from the Intent extra "auth" and false when that extra is absent.
	 */
	boolean authRequired = false;
	Handler handler = new CouldWHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2130903099);
		ActivityList.activityList.add(this);

		Intent intent = getIntent();
		if (intent != null) {
			authRequired = intent.getBooleanExtra("auth", false);
		}

		emptyView = (RelativeLayout) findViewById(2131230915);
		// Created before any row work, because onBackPressed walks this list and would fail on
		// null.
		cardViews = new ArrayList<View>();
		deleteCardButton = (ImageButton) findViewById(2131230913);

		AuthInfo.getCurrentAuthInfo().setFlashPayIs(true);
		cardNumbers = new ArrayList<String>();
		self = this;
		bankCodes = new ArrayList<String>();
		bankNames = new ArrayList<String>();
		bankLogos = new ArrayList<String>();
		cards = new ArrayList<CardEntry>();
		selectedPositions = new ArrayList<Integer>();

		cardList = (ListView) findViewById(2131230914);
		cardAdapter = new CardAdapter(this);

		Button bindButton = (Button) findViewById(2131230872);

		deleteButton = (Button) findViewById(2131230918);
		cardList.setAdapter(cardAdapter);
		ImageButton backButton = (ImageButton) findViewById(2131230870);
		backButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		deleteCardButton.setOnClickListener(this);
		loadCards();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131230870:
			FlashpayCouldW.this.finish();
			break;
		case 2131230872:
			startActivity(new Intent(this, AddBankCard.class));
			break;

		case 2131230918:
			Intent intent = new Intent(this, FlashPay.class);
			startActivity(intent);
			break;

		case 2131230913:
			getDeletCardNumber(v);
			break;
		}
	}

	public void getDeletCardNumber(View v) {

		// 从大到小删除，避免下标错位
		Collections.sort(selectedPositions, Collections.reverseOrder());
		for (int i = 0; i < selectedPositions.size(); i++) {
			
			// The account number is saved before its entry is removed, because after removal it
			// can no longer be reached.
			cardNumbers.add(cards.get(selectedPositions.get(i)).accountNo);

			// intValue selects List.remove(int index); passing the Integer itself would call
			// remove(Object) and search for an equal element instead.
			cards.remove(selectedPositions.get(i).intValue());
		}
		cardAdapter.notifyDataSetChanged();

		deleteCardButton.setVisibility(View.INVISIBLE);
		editMode = false;
		// Cards leave the local list before the server answers the delete requests.
		loadCardNumbers();

	}

	// 逐个提交待删除的卡号
	public void loadCardNumbers() {
		// Sends one request per collected account number; each shows the loading dialog and gets
		// its own CardNumberCallback, and an empty list sends nothing.
		for (int i = 0; i < cardNumbers.size(); i++) {
			loadingDialog.show();
			Map<String, String> params = new HashMap<String, String>();
			AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
			params.put("TOKEN_ID", authInfo.getTOKEN_ID());
			params.put("ACC_NO", cardNumbers.get(i));
			ApiClient.getInstance().request(TradeCodes.DELETE_CARD, params,
					new CardNumberCallback(this));

		}
	}

	public void loadCards() {
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
		params.put("TOKEN_ID", authInfo.getTOKEN_ID());
		ApiClient.getInstance().request(TradeCodes.COULDW_CARD_LIST, params,
				new CardListLoadCallback(this));
	}

	public void updateEmptyState() {

		// An empty list shows emptyView and hides the ListView, otherwise the reverse; in both
		// cases the adapter is told to redraw.
		if (cards.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			cardList.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			cardList.setVisibility(View.VISIBLE);
		}
		cardAdapter.notifyDataSetChanged();
	}

	List<View> cardViews;

	@Override
	public void onBackPressed() {
		// Back leaves the screen only outside edit mode. In edit mode it hides the delete button,
		// clears editMode and, for each stored row view, shows check and hides delete.
		if (!editMode) {
			super.onBackPressed();
		} else {
			deleteCardButton.setVisibility(View.INVISIBLE);
			editMode = false;
			for (int i = 0; i < cardViews.size(); i++) {
				ImageView check = (ImageView) cardViews.get(i).findViewById(
						2131230877);
				check.setVisibility(View.VISIBLE);

				ImageView delete = (ImageView) cardViews.get(i).findViewById(
						2131230878);
				delete.setVisibility(View.GONE);
			}
		}
	}
}
