/*
 * Shows one withdrawal or purchase record passed in through the launching intent. onCreate binds
 * every view in initView before setView fills them, since setView writes to those fields. setView
 * reads the WithdrawHistEntity under "ITEMHIST" and the "isrecharge" flag, then formats the date
 * and amounts. It turns status codes into labels through verifyState and payState, and for
 * purchase records switches the layout to show receiver and item rows.
 */
package com.allaria.mpos.withdraw;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.WithdrawHistEntity;
import com.cybelor.welnovio.R;

public class WithdrawDetailActivity extends BaseActivity {

	private TextView trade_number;
	private TextView trade_xuhao;
	private TextView trade_verify_state;
	private TextView trade_pay_state;
	private TextView trade_withdraw_date;
	private TextView trade_withdraw_money;
	private TextView trade_withdraw_real_money;
	private TextView trade_fee_atm;

	private TextView rcv_add;
	private TextView rcv_code;
	private TextView rcv_name;
	private TextView rcv_phone;

	private TextView wd_name;
	private TextView wd_count;

	private LinearLayout ly_pay_state;
	private LinearLayout rcv_add_state;
	private LinearLayout rcv_code_state;
	private LinearLayout rcv_name_state;
	private LinearLayout rcv_phone_state;
	private LinearLayout wd_name_state;
	private LinearLayout wd_count_state;

	private LinearLayout pfg;
	private LinearLayout money_get;
	private TextView time;
	private TextView act_wthd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_detail);
		initView();
		setView();
	}

	private void setView() {
		// getExtras() is used without a null check, so the activity must be started with extras; a
		// missing record only leaves the views at their layout defaults.
		WithdrawHistEntity item = (WithdrawHistEntity) getIntent().getExtras()
				.getSerializable("ITEMHIST");
		boolean isrecharge = getIntent().getExtras().getBoolean("isrecharge",
				false);
		if (item != null) {
			trade_number.setText(item.getJRN_NO());
			trade_xuhao.setText(item.getJRN_SEQ());
			// AC_TM is split by position: characters 0-3 as year, 4-5 as month and 6-7 as day,
			// each followed by its Chinese unit. A value shorter than eight characters throws
			// StringIndexOutOfBoundsException.
			String date = item.getAC_TM().toString().substring(0, 4)
					+ "年"
					+ item.getAC_TM().toString().substring(4, 6)
					+ "月"
					+ item.getAC_TM().toString().substring(6, 8)
					+ "日";
			trade_withdraw_date.setText(date);
			// Empty amounts are shown as "0.0" rather than left blank.
			trade_withdraw_money
					.setText(TextUtils.isEmpty(item.getTXN_AMT()) ? "0.0"
							: item.getTXN_AMT());
			trade_withdraw_real_money.setText(TextUtils.isEmpty(item
					.getACT_WD_FEE_AMT()) ? "0.0" : item.getACT_WD_FEE_AMT());
			trade_fee_atm
					.setText(TextUtils.isEmpty(item.getFEE_AMT()) ? "0.0" : item
							.getFEE_AMT());
			trade_verify_state.setText(verifyState(item.getAC_TX_STS()));
			// With no payment status the whole payment row is hidden instead of showing an unknown
			// label.
			if (TextUtils.isEmpty(item.getPS_APPR_STS())) {
				ly_pay_state.setVisibility(View.GONE);
			} else {
				trade_pay_state.setText(payState(item.getPS_APPR_STS()));
			}

			// Purchase records reveal the receiver and item rows, hide the pfg and money_get rows,
			// and relabel the time and amount captions.
			if (isrecharge) {
				rcv_add_state.setVisibility(View.VISIBLE);
				rcv_code_state.setVisibility(View.VISIBLE);
				rcv_name_state.setVisibility(View.VISIBLE);
				rcv_phone_state.setVisibility(View.VISIBLE);
				wd_name_state.setVisibility(View.VISIBLE);
				wd_count_state.setVisibility(View.VISIBLE);
				pfg.setVisibility(View.GONE);
				money_get.setVisibility(View.GONE);

				time.setText("购买商品时间");
				act_wthd.setText("购买金额");
				// Overwrites the value set above: for purchases this field shows the transaction
				// amount instead of ACT_WD_FEE_AMT.
				trade_withdraw_real_money
						.setText(TextUtils.isEmpty(item.getTXN_AMT()) ? "0.0"
								: item.getTXN_AMT());

				// Receiver and item fields fall back to an empty string when missing.
				rcv_add.setText(TextUtils.isEmpty(item.getRCV_ADDR()) ? ""
						: item.getRCV_ADDR());
				rcv_code.setText(TextUtils.isEmpty(item.getRCV_POST()) ? ""
						: item.getRCV_POST());
				rcv_name.setText(TextUtils.isEmpty(item.getRCV_OPER()) ? ""
						: item.getRCV_OPER());
				rcv_phone.setText(TextUtils.isEmpty(item.getRCV_MOBILE()) ? ""
						: item.getRCV_MOBILE());

				wd_name.setText(TextUtils.isEmpty(item.getWD_NAME()) ? "" : item
						.getWD_NAME());
				wd_count.setText(TextUtils.isEmpty(item.getWD_COUNT()) ? ""
						: item.getWD_COUNT());

			}

		}

	}

	private void initView() {

		trade_number = (TextView) findViewById(R.id.trade_number);
		trade_xuhao = (TextView) findViewById(R.id.trade_xuhao);
		trade_withdraw_date = (TextView) findViewById(R.id.trade_withdraw_date);
		trade_withdraw_money = (TextView) findViewById(R.id.trade_withdraw_money);
		trade_withdraw_real_money = (TextView) findViewById(R.id.trade_withdraw_real_money);
		trade_fee_atm = (TextView) findViewById(R.id.trade_fee_atm);
		trade_verify_state = (TextView) findViewById(R.id.trade_verify_state);
		trade_pay_state = (TextView) findViewById(R.id.trade_pay_state);
		ly_pay_state = (LinearLayout) findViewById(R.id.ly_pay_state);

		rcv_add_state = (LinearLayout) findViewById(R.id.rcv_add_state);
		rcv_code_state = (LinearLayout) findViewById(R.id.rcv_code_state);
		rcv_name_state = (LinearLayout) findViewById(R.id.rcv_name_state);
		rcv_phone_state = (LinearLayout) findViewById(R.id.rcv_phone_state);
		wd_name_state = (LinearLayout) findViewById(R.id.wd_name_state);
		wd_count_state = (LinearLayout) findViewById(R.id.wd_count_state);

		pfg = (LinearLayout) findViewById(R.id.pfg);
		money_get = (LinearLayout) findViewById(R.id.money_get);

		rcv_add = (TextView) findViewById(R.id.rcv_add);
		rcv_code = (TextView) findViewById(R.id.rcv_code);
		rcv_name = (TextView) findViewById(R.id.rcv_name);
		rcv_phone = (TextView) findViewById(R.id.rcv_phone);
		wd_name = (TextView) findViewById(R.id.wd_name);
		wd_count = (TextView) findViewById(R.id.wd_count);

		time = (TextView) findViewById(R.id.time);
		act_wthd = (TextView) findViewById(R.id.act_wthd);

		((ImageButton) findViewById(R.id.action_bar_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Maps "0", "1" and "2" to the approved, not-yet-rechecked and rejected labels; any other
	 * value, including null, gets the unknown-state label.
	 */
	private String verifyState(String state) {
		return TextUtils.equals("0", state) ? "审核通过" : TextUtils.equals("1",
				state) ? "未复核" : TextUtils.equals("2", state) ? "拒绝" : "未知状态";
	}

	/**
	 * Only "W" (unpaid) and "D" (paid) are recognised; everything else shows the unknown-state
	 * label.
	 */
	private String payState(String state) {
		return TextUtils.equals("W", state) ? "未付款" : TextUtils
				.equals("D", state) ? "已付款" : "未知状态";
	}

}
