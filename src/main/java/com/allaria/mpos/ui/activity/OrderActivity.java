/*
 * Runs an order form for one product. onCreate shows the name, unit price and cover image from the
 * intent, asks the server for saved delivery details, and wires the quantity controls and buy
 * button. The quantity lives in number; the plus and minus buttons and the text watcher keep it in
 * step with the edit field, the count label and the total of number times s_money. On buy, the
 * four delivery fields are read and validated, and on success they are passed with the order
 * amount to CommonActivity.
 */
package com.allaria.mpos.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.cybelor.welnovio.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderActivity extends com.allaria.mpos.base.BaseActivity {

	private TextView name, money, num, danjia;
	private ImageView imageview;
	private Button btnSub, btnAdd, buy;
	private EditText editText, sh_name, sh_num, sh_address, sh_code;
	/**
	 * Current quantity, starting at 1. Every handler that changes it also rewrites the count label
	 * and the total.
	 */
	private int number = 1;
	private String s_name, fenmian;
	private double s_money;
	private double sum;
	// 从用户界面获取到的收货人姓名、电话、地址、邮政编码字符串
	private String strname, strnum, straddress, strcode;
	/**
	 * Shared flag that each validator overwrites before returning it, so it only reflects the last
	 * check run.
	 */
	boolean isValid = false;
	/**
	 * Formats with two fixed decimals, so 12.5 shows as 12.50; amounts below 1 lose the leading
	 * zero, so 0.5 shows as .50.
	 */
	private DecimalFormat df = new DecimalFormat("#.00");

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.shop_order);
		setTitleText("订单详情");
		btnSub = (Button) findViewById(R.id.numSub);
		btnAdd = (Button) findViewById(R.id.numAdd);
		buy = (Button) findViewById(R.id.buy);
		editText = (EditText) findViewById(R.id.edt);
		num = (TextView) findViewById(R.id.num);
		danjia = (TextView) findViewById(R.id.money);
		name = (TextView) findViewById(R.id.shop_name);
		money = (TextView) findViewById(R.id.shop_money);
		sh_name = (EditText) findViewById(R.id.sh_name);
		sh_num = (EditText) findViewById(R.id.sh_num);
		sh_address = (EditText) findViewById(R.id.sh_address);
		sh_code = (EditText) findViewById(R.id.sh_code);
		imageview = (ImageView) findViewById(R.id.shop_image);

		s_name = intent.getStringExtra("name");
		s_money = intent.getDoubleExtra("money", 0);
		fenmian = intent.getStringExtra("fenmian");

		ImageLoader.getInstance().displayImage(fenmian, imageview);

		name.setText(s_name);
		money.setText("" + df.format(s_money));
		editText.setText("" + number);
		danjia.setText("" + df.format(s_money));
		// Fills the delivery fields asynchronously; a successful reply overwrites whatever the
		// user typed before it arrived.
		setDefualtAddress();
		
		btnSub.setOnClickListener(new ButtonClickListener());
		btnAdd.setOnClickListener(new ButtonClickListener());
		// 对editText添加一个监控，实时改变editText中的内容
		editText.addTextChangedListener(new TextWatcher() {
			// Runs on every edit: an empty field is reset to 1, and anything over 100 is reset to
			// 100 with a toast. Each setText fires this watcher again before the outer call
			// continues, so number is parsed from the corrected text. Typing 150 gives a toast,
			// the field becomes 100, and the total becomes 100 times the unit price.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (editText.getText().toString().equals("")) {
					editText.setText("1");
				}else {
					if(!(Double.valueOf(editText.getText().toString()) <= 100)){
						alertToast("单次最多选购100台。");
						editText.setText("100");
					}
				}
				number = Integer.valueOf("" + editText.getText());
				money.setText("" + df.format(number * s_money));
				num.setText("" + number);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});

		buy.setOnClickListener(new MyOnClickListener());

	}

	/**
	 * Copies the four delivery fields into the str fields that the buy handler checks and sends.
	 * It must run before the validators.
	 */
	public void getText() {
		strname = sh_name.getText().toString();
		strnum = sh_num.getText().toString();
		straddress = sh_address.getText().toString();
		strcode = sh_code.getText().toString();
	}

	/**
	 * Accepts exactly 11 digits that start with 1 and whose second digit is 3 to 9. For example,
	 * 13812345678 passes, and 12812345678 fails on its second digit.
	 */
	private boolean isPhoneNumberValid(String phoneNumber) {
		String expression = "^[1](([3-9])[0-9])[0-9]{8}$";
		CharSequence inputStr = phoneNumber;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		} else {
			isValid = false;
		}
		return isValid;
	}

	private boolean isZipValid(String zip) {
		// Requires exactly six digits, so 100080 passes, while 10008 or any value with spaces
		// fails.
		String expression = "^[0-9]{6}$";
		CharSequence inputStr = zip;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		} else {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Only the empty string fails; a name made only of spaces passes.
	 */
	private boolean isNameValid(String strname) {
		if (strname.equals("")) {
			isValid = false;
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Uses the same rule as isNameValid: only an empty address is rejected.
	 */
	private boolean isAddressValid(String address) {
		if (address.equals("")) {
			isValid = false;
		} else {
			isValid = true;
		}
		return isValid;
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Reads the fields first so the checks see current input. The checks run in the order
			// phone, zip, name, address, stop at the first failure, and show one shared error
			// toast.
			getText();
			// 对收货人地址，邮政编码，收货人姓名和收货人电话进行效验；以正则表达式为依据。
			if (isPhoneNumberValid(strnum) && isZipValid(strcode)
					&& isNameValid(strname) && isAddressValid(straddress)) {
				paras.putString("KEY", "MERCHANT_RECHARGE");
				paras.putString("PRO_ADD", straddress);
				paras.putString("PRO_NM", s_name);
				paras.putString("CON_NAME", strname);
				paras.putString("CON_PH", strnum);
				// The order amount is quantity times unit price, so 3 units at 99.5 give 298.5. It
				// is sent as the raw double, not the formatted label text.
				paras.putDouble("PRO_MONEY", number * s_money);
				paras.putInt("PRO_NB", number);
				paras.putString("PRO_CODE", strcode);
				paras.putBoolean("PRO_SIGN", true);
				Log.d("apkoa", straddress + "//" + strname + "//" + number
						+ "//" + s_money);
				goNext(CommonActivity.class, paras, false);
			} else {
				Toast.makeText(OrderActivity.this, "收货资料填写错误", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Returns true when the current AuthInfo holds a non-empty merchant ID, and false when the ID
	 * is empty or null.
	 */
	protected boolean checkMERC_IDIsNull() {
		AuthInfo currentAuthInfo = AuthInfo.getCurrentAuthInfo();
		return !TextUtils.isEmpty(currentAuthInfo.getMERC_ID());
	}

	private final class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Minus only acts while number is above 1, so this button never takes the quantity
			// below 1. It re-reads the field first so a typed value is the base for the decrement.
			if (v.getId() == R.id.numSub) {// 如果是“-”
				if (number > 1) {// 判断数量是否>1
					if (!editText.getText().toString().equals("")) {
						number = Integer.valueOf("" + editText.getText());
					}
					number--;
					editText.setText("" + number);
					num.setText("" + number);
					money.setText("" + df.format(number * s_money));
				}

			} else if (v.getId() == R.id.numAdd) {// 如果是“+”
				// Plus has no cap of its own. Setting 101 fires the text watcher, which resets the
				// field to 100 and sets number to 100 before the labels below are written.
				if (!editText.getText().toString().equals("")) {
					number = Integer.valueOf("" + editText.getText());
				}
				number++;
				editText.setText("" + number);
				num.setText("" + number);
				money.setText("" + df.format(number * s_money));
			}
		}
	}

	/**
	 * Sends the session TOKEN_ID with request M167. On the success code, the reply's RCV_ values
	 * fill the name, phone, address and postcode fields; any other code toasts the reply's
	 * message, and a null result shows a network toast.
	 */
	public void setDefualtAddress() {
		Map<String, String> deviceMap = new HashMap<String, String>();
		deviceMap.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo()
				.getTOKEN_ID());
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M167, deviceMap,
				new InvokeHTTP.InvokeCallback() {

					@SuppressWarnings("unchecked")
					@Override
					public void execute(Object result) {
						if (result != null) {
							Map<String, String> resultget = (Map<String, String>) result;
							if (HttpCode.MCA00000.equals(resultget
									.get(HttpCode.RETURNCODE))) {
								sh_name.setText(resultget.get("RCV_OPER"));
								sh_num.setText(resultget.get("RCV_MOBILE"));
								sh_address.setText(resultget.get("RCV_ADDR"));
								sh_code.setText(resultget.get("RCV_POST"));
							} else {
								alertToast(resultget.get(HttpCode.RETURNCON));
							}
						} else {
							alertToast("请检查网络");
						}
					}
				});

	}
}
