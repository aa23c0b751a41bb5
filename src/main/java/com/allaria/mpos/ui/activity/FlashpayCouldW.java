/*
 * Shows the user's bank cards from the server, opens a payment screen for a tapped card, and lets
 * a long press start a selection mode for deleting cards. onCreate reads the "auth" extra, binds
 * MyAdapter to maban and calls getBankList. That response fills maban and posts to ha, whose
 * handler calls getTrustCard to switch between the empty placeholder and the list. In selection
 * mode, islong is set and chosen row positions collect in choosedelete. The delete button then
 * calls getDeletCardNumber, which drops those rows and calls removeBankcard to send one server
 * request per card.
 */
package com.allaria.mpos.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.base.ParamsBody;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.cybelor.welnovio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashpayCouldW extends BaseActivity implements OnClickListener {
	/**
	 * True while selection mode is on. ItemClick then toggles selection instead of opening
	 * payment, and onBackPressed leaves the mode instead of finishing.
	 */
	boolean islong=false;
	private ImageButton ibChoose;
	private ListView lv;
	private MyAdapter ma;
	private RelativeLayout unhappy;
	/**
	 * Each row view the adapter has inflated, so selection mode can show or hide the icons on
	 * every row at once. A recycled view is added only when first inflated.
	 */
	List<View> allCard;
	private List<String>bankname;
	private List<String>banknumber;
	private List<String>bankisauth;
	private TextView nulltv;
	private ImageView nullim;
	private Button checkButton;
	private ImageView ibnext;
	/**
	 * Account numbers waiting to be deleted. getDeletCardNumber fills it and removeBankcard
	 * empties it after building its requests.
	 */
	List<String> cardnumberlist;
	private ImageView ibselect;
	private Activity fp = null;
	/**
	 * Card entries behind the adapter; adapter positions and choosedelete values index into this
	 * list.
	 */
	protected ArrayList<BankCard> maban;
	private View v;
	/**
	 * Adapter positions chosen for deletion, stored as Integer objects, so removal by value and
	 * removal by index go through different overloads.
	 */
	private List<Integer> choosedelete;
	/**
	 * Set from the "auth" extra. When true, rows get no click listener and their next arrow is
	 * hidden.
	 */
	private boolean auth=false;
	final  int REASK =1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flashpay);
		ActivityList.activityList.add(this);
		Intent intentauth=getIntent();
		if(intentauth!=null){
			auth = intentauth.getBooleanExtra("auth", false);
		}
		
		unhappy  = (RelativeLayout) findViewById(R.id.nullcallw);
		allCard=new ArrayList<View>();
		ibChoose=(ImageButton) findViewById(R.id.deletchoose);
		AuthInfo.getCurrentAuthInfo().setFlashPayIs(true);
		cardnumberlist = new ArrayList<String>();
		 fp = this;
		bankname = new ArrayList<String>();
		banknumber = new ArrayList<String>();
		bankisauth=new ArrayList<String>();
		maban=new ArrayList<BankCard>();
		choosedelete = new ArrayList<Integer>();
		lv= (ListView) findViewById(R.id.banklist1);
		ma=new MyAdapter();
		lv.setAdapter(ma);
		Button buttonbank = (Button) findViewById(R.id.buttonbanklist);
		checkButton = (Button) findViewById(R.id.checkbanklist);

		ImageButton backbutton = (ImageButton) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		buttonbank.setOnClickListener(this);
		checkButton.setOnClickListener(this);
		ibChoose.setOnClickListener(this);
		// The adapter and views are bound first because the response reaches getTrustCard through
		// ha and touches them.
		getBankList();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbutton:
			finish();
			break;

		case R.id.buttonbanklist:
			Intent intent = new Intent(this, AddBankCard.class);
			startActivity(intent);
			break;
		case R.id.deletchoose:
			getDeletCardNumber(v);
			break;
		case R.id.checkbanklist:
			startActivity(new Intent(this, FlashPay.class));
			break;
		default:
			break;
		}
	}
	/**
	 * The caller builds these strings with + "", so a missing map value arrives as the literal
	 * "null"; the constructor turns that into an empty name or card name.
	 */
	class BankCard{
		String number = "";
		String name = "";
		String cardName = "";
		public BankCard(String number,String name,String cardName) {
			this.number = number;
			this.name = name;
			this.cardName = cardName;
			if(name.equals("null"))this.name = "";
			if(cardName.equals("null"))this.cardName = "";
		}
	}
	public void getDeletCardNumber(View v)
	{
		// 从大到小删除，避免下标错位
		Collections.sort(choosedelete,Collections.reverseOrder());
		for (int i=0;i<choosedelete.size();i++)
		{
			// The account number is read before the entry is removed. For chosen positions [1, 3],
			// sorted as [3, 1], entry 3 goes first and index 1 still points at the same card.
			cardnumberlist.add(maban.get(choosedelete.get(i)).number);
			// intValue() selects remove(int), so the entry at that index is removed rather than an
			// element equal to the Integer.
			maban.remove(choosedelete.get(i).intValue());
		}//修改需要刷新
		ma.notifyDataSetChanged();
		ibChoose.setVisibility(View.INVISIBLE);
		islong = false;
		removeBankcard();
	}
	/**
	 * Sends one M204 request per queued number, each carrying TOKEN_ID and ACC_NO. The params are
	 * built inside the loop, so clearing cardnumberlist afterwards does not affect requests
	 * already issued. Each callback runs on its own.
	 */
	public void removeBankcard(){
		// 入参：用户银行卡列表
		// 出参：处理结果
		for (int i = 0; i < cardnumberlist.size(); i++) {
			
			loadingDialog.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
			params.put("ACC_NO", cardnumberlist.get(i));

			InvokeHTTP.getInstance().invoke(OAPPMCA1.M204, params,
					new InvokeHTTP.InvokeCallback() {

				@Override
				public void execute(Object result) {
					if (null != result) {
						if (loadingDialog.isShowing()) {
							loadingDialog.hide();
						}
						Map<String,String> resultget = (Map<String,String>) result;
						if (resultget.get("RETURNCODE").equals(
								HttpCode.MCA00000)) {
							Toast.makeText(getApplicationContext(),
									"删除成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									resultget.get("RETURNCON"), Toast.LENGTH_SHORT).show();
						}
						LinkedTreeMap ltm = (LinkedTreeMap) result;
						// If the response carries REC, maban is cleared and rebuilt from the
						// server data; otherwise the local removals stand.
						List li = (List) ltm.get("REC");
						if(li!=null){
							maban.clear();
							for(int i = 0;i<li.size();i++){
								Map<String,Object> masim = (Map<String, Object>) li.get(i);
								maban.add(new BankCard(masim.get("ACC_NO")+"", masim.get("BNK_NM")+"", masim.get("CRD_NM")+""));
								Toast.makeText(context, ""+masim.get("CRD_NM")+"", Toast.LENGTH_LONG).show();
							}
						}
						// Any message makes ha call getTrustCard, which shows the empty state or
						// the list and refreshes the adapter.
						ha.sendEmptyMessage(2);

					}
				}
			});
			}
		cardnumberlist.clear();
		
	}
	/**
	 * Requests the card list (M201) with the current token. Entries are appended to maban, not put
	 * in place of what is there.
	 */
	public void getBankList() {
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		//入参：Token 
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M201, params, new InvokeHTTP.InvokeCallback() {
			@Override
			public void execute(Object result) {
				if (null != result) {
					if (loadingDialog.isShowing()) {
						loadingDialog.hide();
					}
					LinkedTreeMap ltm = (LinkedTreeMap) result;
					List li = (List) ltm.get("REC");
					if(li!=null){
						for(int i = 0;i<li.size();i++){
							Map<String,Object> masim = (Map<String, Object>) li.get(i);
							maban.add(new BankCard(masim.get("ACC_NO")+"", masim.get("BNK_NM")+"", masim.get("CRD_NM")+""));
						}
					}
					ha.sendEmptyMessage(2);
				}
			}
		});
	}
	/**
	 * Created without a Looper, so it handles messages on the thread that constructs the activity.
	 * msg.what is ignored, so every message triggers a refresh.
	 */
	Handler ha = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			getTrustCard();
			super.handleMessage(msg);
		}
		
	};
	public void getTrustCard() {
		// An empty card list hides the ListView and shows the placeholder layout instead.
		if(maban.size()!=0){
			unhappy.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);;
		}else{
			unhappy.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
			
		}
		ma.notifyDataSetChanged();

	}	
	/**
	 * Row count comes from maban. getItem and getItemId return fixed values, so the rows rely on
	 * their own listeners rather than on item lookups.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return maban.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyTag mt = null;
			// A view is inflated only when none is recycled. The MyTag stored as its tag lets
			// later binds reach the same row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.cardstyle, null);
				mt = new MyTag(convertView, position);
				// view 设置tag
				convertView.setTag(mt);
				allCard.add(convertView);
			} else {
				mt = (MyTag) convertView.getTag();
			}
			TextView tvname=(TextView) mt.v.findViewById(R.id.bankname);
			//1要传的值
			tvname.setText(maban.get(position).name);
			tvname.setTextColor(Color.BLACK);
			TextView tvnumber=(TextView) mt.v.findViewById(R.id.banknumber);
			TextView tvcardname=(TextView) mt.v.findViewById(R.id.cardname);
			//2要传的值
			tvcardname.setText(maban.get(position).cardName);
			//3要传的值
			tvnumber.setText(ParamsBody.getBankCard(maban.get(position).number));
			tvnumber.setTextColor(0xffC0C0C0);
			ibselect = ((ImageView) mt.v.findViewById(R.id.carddelet));
			ibnext = ((ImageView) mt.v.findViewById(R.id.nextto));
			
			// New listeners are attached on every bind, so a recycled row always reports its
			// current position.
			ItemClick itc=new ItemClick(position);
			if(!auth){
				mt.v.setOnClickListener(itc);
			}else{
			
					ibnext.setVisibility(View.GONE);
				
			
			}
			ItemLongClick ilc = new ItemLongClick(position);
			mt.v.setOnLongClickListener(ilc);
			return convertView;
		}
		class ItemLongClick implements OnLongClickListener{//这是长按点击事件
			int position = -1;
			public ItemLongClick(int position) {//构造函数
				this.position = position;
			}
			@Override
			public boolean onLongClick(View v) {
				// A long press starts a fresh selection. It clears earlier choices, hides the
				// arrow and delete marker on every known row, then marks only this row and shows
				// the delete button.
				choosedelete.clear();
				for(int i=0;i<allCard.size();i++)
				{
					((ImageView)allCard.get(i).findViewById(R.id.nextto)).setVisibility(View.GONE);
					((ImageView)allCard.get(i).findViewById(R.id.carddelet)).setVisibility(View.INVISIBLE);
				}
				choosedelete.add(new Integer(position));
				((ImageView) v.findViewById(R.id.carddelet)).setVisibility(View.VISIBLE);
				ibChoose.setVisibility(View.VISIBLE);
				islong = true;
				return false;
			}
			
		}
		class ItemClick implements OnClickListener{//单击事件
			int position = -1;
			public ItemClick(int position) {//构造函数
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				// Outside selection mode, the three texts shown on the row are bundled under
				// "BANKSUM" and passed to FlashPayMoney.
				if(!islong){
				Bundle bu = new Bundle();
				bu.putString("BANKNAME", ""+((TextView)v.findViewById(R.id.bankname)).getText());
                bu.putString("BANKNUMBER", ""+((TextView)v.findViewById(R.id.banknumber)).getText());
                bu.putString("CARDNAME", ""+((TextView)v.findViewById(R.id.cardname)).getText());
				
				Intent intent = new Intent(fp, FlashPayMoney.class);
				intent.putExtra("BANKSUM", bu);
				startActivity(intent);

		}else{
		ibselect = ((ImageView) v.findViewById(R.id.carddelet));
		ibnext = ((ImageView) v.findViewById(R.id.nextto));
		// In selection mode, a tap toggles this row's delete marker and adds or removes its
		// position.
		if(ibselect.getVisibility()!=View.VISIBLE){
		ibselect.setVisibility(View.VISIBLE);
		ibnext.setVisibility(View.GONE);
		choosedelete.add(new Integer(position));
		}else{
		ibselect.setVisibility(View.GONE);
		ibnext.setVisibility(View.INVISIBLE);
		// new Integer selects remove(Object), so the position value is removed rather than the
		// element at that index.
		choosedelete.remove(new Integer(position));
		}
		}
			}
		}
	}
	/**
	 * Stored as a row's tag; only v, the inflated row view, is read in this file.
	 */
	class MyTag {
		View v = null;
		int i = -1;

		MyTag(View v, int i) {
			this.v = v;
			this.i = i;
		}
	}
	public void onBackPressed() {
		// In selection mode, back hides the delete button, restores the arrows and hides the
		// markers instead of closing. choosedelete is kept until the next long press clears it.
		if (!islong) {
			super.onBackPressed();
		} else {
			ibChoose.setVisibility(View.INVISIBLE);
			islong = false;
			for(int i=0;i<allCard.size();i++)
			{
				((ImageView)allCard.get(i).findViewById(R.id.nextto)).setVisibility(View.VISIBLE);
				((ImageView)allCard.get(i).findViewById(R.id.carddelet)).setVisibility(View.GONE);
			}
		}
	}

}
