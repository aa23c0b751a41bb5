/*
 * Lists the user's bank cards and routes a tapped card by its review label. onCreate attaches
 * MyAdapter to the list and calls getBankList, which posts TOKEN_ID to the M202 service. Its
 * callback turns each REC record into a BankCard in maban and then signals the Handler ha. ha
 * calls getTrustCard, which tells the adapter to refresh. Tapping a row packs that card into a
 * "BANKSUM" bundle: a 已验证 card opens FlashPayMoney, a 未通过 card opens AddBankCard for resubmission,
 * and any other card opens Details. The add button opens AddBankCard directly.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.base.ParamsBody;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.cybelor.welnovio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定银行卡
 */
public class
FlashPay extends BaseActivity implements OnClickListener {

	private ListView lv;
	private MyAdapter ma;
	private View v;
	private List<String> bankisauth;
	/**
	 * Cards shown by MyAdapter. getBankList appends to it, and getView and ItemClik read it by row
	 * position.
	 */
	protected ArrayList<BankCard> maban;
	private Activity fp=null;
	/**
	 * Request code that ItemClik passes to startActivityForResult.
	 */
	final int REASK=1;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.banklist);

		ActivityList.activityList.add(this);

		fp=this;
		bankisauth = new ArrayList<String>();
		maban = new ArrayList<BankCard>();
		lv = (ListView) findViewById(R.id.banklist);
		ma = new MyAdapter();
		lv.setAdapter(ma);
		Button buttonbank = (Button) findViewById(R.id.buttonbanklist);
		buttonbank.setOnClickListener(this);
		ImageButton backButton = (ImageButton) findViewById(R.id.backbutton);
		backButton.setOnClickListener(this);
		getBankList();
	}

	public void onClick(View v){
		switch (v.getId()){
		case R.id.backbutton:
			finish();
			break;
		case R.id.buttonbanklist:
			Intent intent = new Intent(this, AddBankCard.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	/**
	 * The message's what value is ignored, so any message triggers a refresh. The Handler is built
	 * during construction, so it runs on the main thread.
	 */
	Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg){
			getTrustCard();
			super.handleMessage(msg);
		}
	};

	public void getBankList(){
		// loadingDialog is inherited and is hidden once a non-null result arrives.
		loadingDialog.show();

		Map<String, String> params = new HashMap<>();
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());

		InvokeHTTP.getInstance().invoke(OAPPMCA1.M202, params, new InvokeHTTP.InvokeCallback() {
			@Override
			public void execute(Object result){
				if(result!=null){
					if(loadingDialog.isShowing()) loadingDialog.hide();
					// The result arrives as a Gson LinkedTreeMap, and its "REC" entry holds the
					// card records as a list of maps.
					List li = (List) ((LinkedTreeMap<String,Object>) result).get("REC");
					if(li != null){
						for(int i = 0; i < li.size(); i++){
							Map<String, Object> masim = (Map<String, Object>) li.get(i);
							// Records whose CHK_STS is "1" are skipped, and the name argument is
							// always passed as "".
							if(!masim.get("CHK_STS").equals("1")){
								// Each value is concatenated with "", so a missing key becomes the
								// text "null".
								maban.add(new BankCard(masim.get("ACC_NO") + "", "",
										masim.get("CHK_STS") + "", masim.get("CFT_NM") + "",
										masim.get("ID_CARD") + "", masim.get("MOB_NO") + "",
										masim.get("RMK") + ""));
							}
						}
						// The refresh goes through ha rather than calling the adapter here, so
						// notifyDataSetChanged runs on the main thread.
						ha.sendEmptyMessage(2);
					}
				}
			}
		});
	}
	
	public void getTrustCard(){
		ma.notifyDataSetChanged();
	}

	class BankCard{
		/**
		 * Every field starts as "", so a field the constructor leaves unset stays empty rather
		 * than null.
		 */
		String pname="",pcardnumber="",phone="",number="",name="",isauth="",why="";

		public BankCard(String number,String name,String isauth,String pname,String pcardnumber,String phone,String why){
			this.number=number;
			// Maps the status code to a display label: "0" to 待审核, "1" to 已验证 and "2" to 未通过. Any
			// other code leaves isauth as "".
			switch (isauth) {
				case "0":
					this.isauth="待审核";
					break;
				case "1":
					this.isauth="已验证";
					break;
				case "2":
					this.isauth="未通过";
					break;
			}
			this.pcardnumber=pcardnumber;
			this.phone=phone;
			this.pname=pname;
			if(name.equals(null)){
				this.name=name;
			}
			this.why=why;
		}
	}

	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount(){
			return maban.size();
		}

		@Override
		public Object getItem(int position){
			return null;
		}

		@Override
		public long getItemId(int position){
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			MyTag mt;
			// Rows are recycled. A row is inflated and its MyTag stored only when convertView is
			// null; otherwise the stored tag is reused.
			if(convertView == null){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.cardauditstyle,
						null);
				mt = new MyTag(convertView);
				convertView.setTag(mt);
			}
			else{
				mt = (MyTag) convertView.getTag();
			}
			TextView tvname = (TextView) mt.v.findViewById(R.id.peoplename);
			tvname.setText(maban.get(position).pname);
			tvname.setTextColor(Color.BLACK);
			TextView tvnumber = (TextView) mt.v.findViewById(R.id.banknumber);
			tvnumber.setText(ParamsBody.getBankCard(maban.get(position).number));
			tvnumber.setTextColor(0xffc0c0c0);
			TextView tvisauth = (TextView) mt.v.findViewById(R.id.isauth);
			tvisauth.setText(maban.get(position).isauth);
			// A fresh ItemClik is attached on every bind, so a recycled row opens the card now at
			// its position.
			mt.v.setOnClickListener(new ItemClik(position));
			return convertView;
		}

		class ItemClik implements OnClickListener{
			int position = -1;

			public ItemClik(int position){
				this.position = position;
			}

			@Override
			public void onClick(View v){
				Bundle bu = new Bundle();
				bu.putString("CFT_NM",maban.get(position).pname);
				bu.putString("ID_CARD",maban.get(position).pcardnumber);
				bu.putString("ACC_NO",maban.get(position).number);
				bu.putString("MOB_NO",maban.get(position).phone);
				bu.putString("CHK_STS",maban.get(position).isauth);
				bu.putString("RMK",maban.get(position).why);
				// Routing compares the label set in BankCard's constructor, so these strings must
				// match those labels exactly.
				if((""+maban.get(position).isauth).equals("已验证")){
					Intent intent = new Intent(fp, FlashPayMoney.class);
					intent.putExtra("BANKSUM", bu);
					startActivity(intent);
				}else if((""+maban.get(position).isauth).equals("未通过")){
					// On the 未通过 path, ISAUTH 110 is added to the bundle sent to AddBankCard.
					bu.putInt("ISAUTH", 110);
					Intent intent = new Intent(fp, AddBankCard.class);
					intent.putExtra("BANKSUM", bu);
					startActivityForResult(intent,REASK);
				}else{
					Intent intent = new Intent(fp, Details.class);
					intent.putExtra("BANKSUM", bu);
					startActivityForResult(intent,REASK);
				}
			}
			
		}
	}

	/**
	 * Holder for the inflated row, stored as the row's tag.
	 */
	class MyTag{
		View v = null;

		MyTag(View v){
			this.v = v;
		}
	}
}
