/*
 * Shows one withdrawal or recharge history record passed in the launching intent. onCreate binds
 * every view first, because showDetails writes to those fields. The ITEMHIST extra holds the
 * record, and the isrecharge flag (default false) switches the layout. Recharge records show the
 * receiver, name and count rows, hide the fee and amount rows, and relabel the time and amount
 * captions. Two lookup methods turn status codes into display text, and unknown codes fall back to
 * a generic label.
 */
package com.pritetec.mpos.withdraw;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.entity.WithdrawHistEntity;

public class WithdrawDetailActivity extends BaseActivity {

    private TextView jrnNoView;
    private TextView jrnSeqView;
    private TextView dateView;
    private TextView amountView;
    private TextView feeView;
    private TextView feeAmountView;
    private TextView statusView;
    private TextView apprStatusView;
    private LinearLayout apprStatusLayout;
    private LinearLayout rcvAddrLayout;
    private LinearLayout rcvPostLayout;

    private LinearLayout rcvOperLayout;
    private LinearLayout rcvMobileLayout;

    private TextView rcvAddrView;
    private TextView rcvPostView;

    private TextView rcvOperView;
    private TextView rcvMobileView;

    private LinearLayout nameLayout;
    private TextView nameView;
    private LinearLayout countLayout;
    private TextView countView;

    private LinearLayout feeRowLayout;
    private LinearLayout amountRowLayout;

    private TextView timeLabel;
    private TextView amountLabel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_detail_activity);

        bindViews();
        showDetails();
    }

    private void showDetails() {
        // Assumes the intent carries extras. Without them, getExtras returns null and this line
        // throws.
        WithdrawHistEntity entity = (WithdrawHistEntity) getIntent().getExtras().getSerializable("ITEMHIST");
        boolean isRecharge = this.getIntent().getExtras().getBoolean("isrecharge", false);
        if (entity != null) {
            jrnNoView.setText(entity.getJRN_NO());
            jrnSeqView.setText(entity.getJRN_SEQ());
            // AC_TM's string form needs at least 8 characters. A shorter string makes substring
            // throw.
            String acTime = entity.getAC_TM().toString();
            // Characters 0-4 become the year, 4-6 the month and 6-8 the day, each followed by its
            // unit character.
            acTime = acTime.substring(0, 4) + "年" + acTime.substring(4, 6) + "月" + acTime.substring(6, 8) + "日";
            dateView.setText(acTime);
            // Empty or null amounts show as 0.0 instead of a blank field.
            amountView.setText(TextUtils.isEmpty(entity.getTXN_AMT()) ? "0.0" : entity.getTXN_AMT());
            feeView.setText(TextUtils.isEmpty(entity.getACT_WD_FEE_AMT()) ? "0.0" : entity.getACT_WD_FEE_AMT());
            feeAmountView.setText(TextUtils.isEmpty(entity.getFEE_AMT()) ? "0.0" : entity.getFEE_AMT());
            statusView.setText(getStatusText(entity.getAC_TX_STS()));
            // A blank approval code hides the whole approval row. Otherwise the code is mapped to
            // text.
            if (TextUtils.isEmpty(entity.getPS_APPR_STS())) {
                apprStatusLayout.setVisibility(LinearLayout.GONE);
            } else {
                apprStatusView.setText(getApprovalText(entity.getPS_APPR_STS()));
            }
            if (isRecharge) {
                rcvAddrLayout.setVisibility(LinearLayout.VISIBLE);
                rcvPostLayout.setVisibility(LinearLayout.VISIBLE);
                rcvOperLayout.setVisibility(LinearLayout.VISIBLE);
                rcvMobileLayout.setVisibility(LinearLayout.VISIBLE);

                nameLayout.setVisibility(LinearLayout.VISIBLE);
                countLayout.setVisibility(LinearLayout.VISIBLE);

                // The fee and amount rows are hidden for recharge records, but the views set above
                // keep their text.
                feeRowLayout.setVisibility(LinearLayout.GONE);
                amountRowLayout.setVisibility(LinearLayout.GONE);

                this.timeLabel.setText("购买商品时间");
                this.amountLabel.setText("购买金额");

                // In recharge mode, the charge view is overwritten with the transaction amount
                // instead of the withdrawal fee set above.
                feeView.setText(TextUtils.isEmpty(entity.getTXN_AMT()) ? "0.0" : entity.getTXN_AMT());
                // Blank receiver, name and count fields show as empty text.
                this.rcvAddrView.setText(TextUtils.isEmpty(entity.getRCV_ADDR()) ? "" : entity.getRCV_ADDR());
                this.rcvPostView.setText(TextUtils.isEmpty(entity.getRCV_POST()) ? "" : entity.getRCV_POST());
                this.rcvOperView.setText(TextUtils.isEmpty(entity.getRCV_OPER()) ? "" : entity.getRCV_OPER());
                this.rcvMobileView.setText(TextUtils.isEmpty(entity.getRCV_MOBILE()) ? "" : entity.getRCV_MOBILE());
                this.nameView.setText(TextUtils.isEmpty(entity.getWD_NAME()) ? "" : entity.getWD_NAME());
                this.countView.setText(TextUtils.isEmpty(entity.getWD_COUNT()) ? "" : entity.getWD_COUNT());

            }
        }
    }

    /**
     * Every view field must be found here before showDetails runs. The ids must exist in
     * withdraw_detail_activity, or the later setText and setVisibility calls get null.
     */
    private void bindViews() {
        jrnNoView = (TextView) findViewById(R.id.jrnNoView);
        jrnSeqView = (TextView) findViewById(R.id.jrnSeqView);
        dateView = (TextView) findViewById(R.id.acTimeView);
        amountView = (TextView) findViewById(R.id.amountView);
        feeView = (TextView) findViewById(R.id.chargeView);
        feeAmountView = (TextView) findViewById(R.id.feeAmountView);
        statusView = (TextView) findViewById(R.id.statusView);
        apprStatusView = (TextView) findViewById(R.id.apprStatusView);
        apprStatusLayout = (LinearLayout) findViewById(R.id.apprStatusLayout);

        rcvAddrLayout = (LinearLayout) findViewById(R.id.rcvAddrLayout);
        rcvPostLayout = (LinearLayout) findViewById(R.id.rcvPostLayout);
        rcvOperLayout = (LinearLayout) findViewById(R.id.rcvOperLayout);
        rcvMobileLayout = (LinearLayout) findViewById(R.id.rcvMobileLayout);
        feeRowLayout = (LinearLayout) findViewById(R.id.feeRowLayout);
        amountRowLayout = (LinearLayout) findViewById(R.id.amountRowLayotu);

        countLayout = (LinearLayout) findViewById(R.id.wdCountLayout);
        nameLayout = (LinearLayout) findViewById(R.id.nameLayout);


        rcvAddrView = (TextView) findViewById(R.id.rcvAddrView);
        rcvPostView = (TextView) findViewById(R.id.rcvPostView);

        rcvOperView = (TextView) findViewById(R.id.rcvOperView);
        rcvMobileView = (TextView) findViewById(R.id.rcvMobileView);

        nameView = (TextView) findViewById(R.id.wdNameView);
        countView = (TextView) findViewById(R.id.wdCountView);

        this.timeLabel = (TextView) findViewById(R.id.acTimeLabel);
        this.amountLabel = (TextView) findViewById(R.id.amountLabel);


        ((ImageButton) findViewById(R.id.topBackButton)).setOnClickListener(
                new BackClickListener(this));
    }

    /**
     * Maps AC_TX_STS codes 0, 1 and 2 to text. TextUtils.equals treats null as unequal to each
     * code, so null and any other value fall through to the unknown label.
     */
    private String getStatusText(String status) {
        if (TextUtils.equals("0", status))
            return "审核通过";
        if (TextUtils.equals("1", status))
            return "未复核";
        if (TextUtils.equals("2", status))
            return "拒绝";
        return "未知状态";
    }

    /**
     * Only the uppercase codes W and D are recognized. Any other value, including lowercase or
     * null, gives the unknown label.
     */
    private String getApprovalText(String status) {
        if (TextUtils.equals("W", status))
            return "未付款";
        if (TextUtils.equals("D", status))
            return "已付款";
        return "未知状态";
    }

}
