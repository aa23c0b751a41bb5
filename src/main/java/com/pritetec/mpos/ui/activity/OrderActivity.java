/*
 * Shows an order screen for one product. It reads the product name, unit price and an image marker
 * from the launching intent, and fills the delivery fields from a default-address request.
 * Quantity lives in number, which the text watcher and the minus and plus listeners all update;
 * each of them rewrites the quantity field, the count label and the total. On the buy button, the
 * delivery fields are copied into string fields and checked one after another. If every check
 * passes, the order details go into paras and are handed to goNext for CommonActivity.
 */
package com.pritetec.mpos.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.api.ResponseCallback;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.codes.ResultKeys;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.umeng.common.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderActivity extends BaseActivity {
	EditText editText;
	TextView money, num;
	String s_name;
	double s_money;
	/**
	 * Current quantity, starting at 1; the total shown is always recomputed as number times
	 * s_money.
	 */
	int number = 1;
	private TextView name;
	private Button btnSub, btnAdd, buy;
	private TextView danjia;
	private double sum;
	private ImageView imageview;
	private int biaoji;
	// 收货人信息
	EditText sh_name, sh_num, sh_address, sh_code;
	String strname, strnum, straddress, strcode;
	/**
	 * Shared by all four validators and overwritten by each call, so after a check it only holds
	 * the most recent result.
	 */
	boolean isValid = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_order);
		setTitleText("订单详情");
		btnSub = (Button) findViewById(R.id.subtract);
		btnAdd = (Button) findViewById(R.id.add);
		buy = (Button) findViewById(R.id.gotobuy);
		editText = (EditText) findViewById(R.id.product);
		num = (TextView) findViewById(R.id.num);
		danjia = (TextView) findViewById(R.id.price);
		name = (TextView) findViewById(R.id.product_name);
		money = (TextView) findViewById(R.id.money);

		sh_name = (EditText) findViewById(R.id.sh_name);
		sh_num = (EditText) findViewById(R.id.sh_num);
		sh_address = (EditText) findViewById(R.id.sh_address);
		sh_code = (EditText) findViewById(R.id.sh_code);

		imageview = (ImageView) findViewById(R.id.imageView1);
		
		s_name = intent.getStringExtra("name");
		s_money = intent.getDoubleExtra("money", 0);
		biaoji = intent.getIntExtra("biaoji", 0);
		// For a marker other than 1 or 2 this calls finish(), but the rest of onCreate still runs.
		setImageResource(biaoji);
		name.setText(s_name);
		money.setText(s_money + "");
		editText.setText(number + "");
		danjia.setText(s_money + "");
		// Asynchronous: the delivery fields stay as laid out until the callback fills them.
		setDefualtAddress();
		
		btnSub.setOnClickListener(new ButtonClickListener(this));
		btnAdd.setOnClickListener(new ButtonClickListener(this));

		// 监听输入数量
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Setting "1" fires this watcher again, so an empty field always settles on a
				// quantity of 1.
				if (editText.getText().toString().equals("")) {
					editText.setText("1");
				} else {
					// Clamps large entries: typing 150 shows the toast, sets "100", and the nested
					// call leaves number at 100 and the total at 100 times the unit price.
					if (!(Double.valueOf(editText.getText().toString()) <= 100)) {
						alertToast("单次最多选购100台。");
						editText.setText("100");
					}
				}
				number = Integer.valueOf(editText.getText() + "");
				// Example: unit price 25.5 with quantity 3 shows 76.5.
				money.setText(""+number*s_money);
				num.setText("" + number);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		buy.setOnClickListener(new MyOnClickListener(this));

	}

	public void setImageResource(int biaoji) {
		if (biaoji == 1) {
			imageview.setImageResource(R.drawable.order_duihuan);
		} else if (biaoji == 2) {
			imageview.setImageResource(R.drawable.order_gouhuo);
		} else {
			this.finish();
		}
	}

	/**
	 * Must run before the validators, which read these string fields rather than the views.
	 */
	public void getText() {
		strname = sh_name.getText().toString();
		strnum = sh_num.getText().toString();
		straddress = sh_address.getText().toString();
		strcode = sh_code.getText().toString();
	}

	// 电话
	final boolean isPhoneNumberValid(String num) {
		// Accepts eleven digits starting with 1 whose second digit is 3 to 9; "13812345678"
		// matches, while a number whose second digit is 2 does not.
		Pattern p = Pattern.compile("^[1](([3-9])[0-9])[0-9]{8}$");
		Matcher m = p.matcher(num);
		if (m.matches()) {
			isValid = true;
		} else {
			isValid = false;
		}
		return isValid;
	}

	// 邮编
	final boolean isZipValid(String code) {
		// Exactly six digits; anything shorter, longer or non-numeric fails.
		Pattern p = Pattern.compile("^[0-9]{6}$");
		Matcher m = p.matcher(code);
		if (m.matches()) {
			isValid = true;
		} else {
			isValid = false;
		}
		return isValid;
	}

	// 收货人姓名是否为空
	final boolean isNameValid(String name) {
		// Only an empty string is rejected; a name of spaces passes.
		if (name.equals("")) {
			isValid = false;
		} else {
			isValid = true;
		}
		return isValid;
	}

	// 收货地址是否为空
	final boolean isAddressValid(String address) {
		if (address.equals("")) {
			isValid = false;
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Returns true when the merchant id is non-empty, whatever the method name says.
	 */
	protected boolean checkMERC_IDIsNull() {
		String mercId = AuthInfo.getCurrentAuthInfo().getMERC_ID();
		return !TextUtils.isEmpty(mercId);
	}

	public void setDefualtAddress() {
		final Map<String, String> orderParams = new HashMap<String, String>();
		orderParams.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo()
				.getTOKEN_ID());
		ApiClient.getInstance().request(TradeCodes.GET_DEFAULT_ADDRESS, orderParams,
				new ResponseCallback() {
					@Override
					public void execute(Object object) {
						// A null response is reported as a network problem.
						if (object != null) {
							Map<String, String> results = (Map<String, String>) object;
							String resultCode = results
									.get(ResultKeys.RESULT_CODE_KEY);
							// On success the four delivery fields are filled from the response
							// keys; otherwise the server's message is shown.
							if (ResultKeys.SUCCESS_CODE.equals(resultCode)) {
								sh_name.setText(results.get("RCV_OPER"));
								sh_num.setText(results.get("RCV_MOBILE"));
								sh_address.setText(results.get("RCV_ADDR"));
								sh_code.setText(results.get("RCV_POST"));
							} else {
								String resultMessage = results
										.get(ResultKeys.RESULT_MESSAGE_KEY);
								alertToast(resultMessage);
							}
						} else {
							alertToast("请检查网络");
						}
					}
				});
	}

	// 监听"-"和"+"键
	static final class ButtonClickListener implements View.OnClickListener {
		final OrderActivity owner;

		ButtonClickListener(final OrderActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(final View v) {
			if (v.getId() == R.id.subtract) {
				// Acts only above 1, so this button never takes the quantity below 1; the field is
				// re-read first so a typed value wins, e.g. field 5 becomes 4.
				if (owner.number > 1) {
					if (!owner.editText.getText().toString().equals("")) {
						owner.number = Integer.valueOf(owner.editText.getText()
								+ "");
						// 更改数量的逻辑
					}
					owner.number = owner.number-1;
					owner.editText.setText(owner.number + "");// editText
					owner.num.setText(owner.number + "");// 数量
					owner.money.setText(owner.number*owner.s_money+"");//总价=数量*单价；
				}
			} else if (v.getId() == R.id.add) {
				// No upper check here: at 100 this sets "101", the watcher clamps it back to "100"
				// and updates number, so the labels below also end at 100.
				if (!owner.editText.getText().toString().equals("")) {
					owner.number = Integer.valueOf(owner.editText.getText()
							+ "");
					// 更改数量的逻辑
				}
				owner.number = owner.number+1;
				owner.editText.setText(owner.number + "");// editText
				owner.num.setText(owner.number + "");// 数量
				owner.money.setText(owner.number*owner.s_money+"");//总价=数量*单价；
			}
		}

	}

	// 监听下一步
	static class MyOnClickListener implements View.OnClickListener {
		final OrderActivity owner;

		MyOnClickListener(final OrderActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			owner.getText();
			// The && chain stops at the first failure, in the order phone, postcode, name,
			// address.
			if (owner.isPhoneNumberValid(owner.strnum)
					&& owner.isZipValid(owner.strcode)
					&& owner.isNameValid(owner.strname)
					&& owner.isAddressValid(owner.straddress)) {
				owner.paras.putString("KEY", "MERCHANT_RECHARGE");
				owner.paras.putString("PRO_ADD", owner.straddress);// 收货地址
				owner.paras.putString("PRO_NM", owner.s_name);// 购买的商品
				owner.paras.putString("CON_NAME", owner.strname);// 收货人
				owner.paras.putString("CON_PH", owner.strnum);// 收货人联系方式
				// The total is recomputed from quantity and unit price rather than read from the
				// money label.
				owner.paras.putDouble("PRO_MONEY", owner.number*owner.s_money);// 总价
				owner.paras.putInt("PRO_NB", owner.number);// 购买数量
				owner.paras.putString("PRO_CODE", owner.strcode);// 邮编
				owner.paras.putBoolean("PRO_SIGN", true);
				Log.d("apkoa",
						owner.straddress + "//" + owner.strname + "//"
								+ owner.number + "//" + owner.s_money);

				// All order details travel to CommonActivity through the paras bundle.
				owner.goNext(CommonActivity.class, owner.paras, false);
			} else {
				// Any failed check leads to this single generic message, without saying which
				// field failed.
				Toast.makeText(owner, "收货资料填写错误", 2000).show();
			}
		}
	}
}
