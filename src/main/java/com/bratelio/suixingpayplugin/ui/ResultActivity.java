/*
 * Screen that shows a transaction result using the shared POS data held by the base activity.
 * onCreate shows the amount without its sign, reads the action type from the "KEY" extra, and
 * shows the outcome. sure either finishes or, when the action type is 1, starts a void or a sale
 * again. cancel, back and the Back key each reset the shared POS data, clear its state and close
 * the screen.
 */
package com.bratelio.suixingpayplugin.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetec.mpos.data.application.ApplicationEx;
import com.pritetec.mpos.transaction.SaleTransaction;
import com.pritetec.mpos.transaction.VoidTransaction;
import com.bratelio.suixingpayplugin.R;
import com.bratelio.suixingpayplugin.util.LogUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ResultActivity extends BaseActivity {
  @ViewInject(id = R.id.title_text)
  TextView titleView;

  @ViewInject(id = R.id.result_message)
  TextView messageView;

  @ViewInject(id = R.id.result_icon)
  ImageView iconView;

  @ViewInject(id = R.id.result_desc)
  TextView descView;

  @ViewInject(id = R.id.result_tip_title)
  TextView tipTitleView;

  @ViewInject(id = R.id.result_tip_detail)
  TextView tipDetailView;

  /**
   * Set from the "KEY" intent extra, with 0 when it is absent. A value of 1 lets sure run a
   * transaction again, and 3 or any other value just finishes.
   */
  int actionType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_result);
    // Injection must follow setContentView, because the annotated ids are looked up in that
    // layout.
    FinalActivity.initInjectedView(this);

    // A leading "-" marks a refund; the sign is not shown
    if (mPOSData.amount.indexOf("-") == 0) {
      setTitleText("");
      messageView.setText(mPOSData.amount
          .substring(1, mPOSData.amount.length()));

    } else {
      setTitleText("");
      messageView.setText(mPOSData.amount);
    }
    actionType = getIntent().getIntExtra("KEY", 0);
    LogUtil.i("", actionType);

    titleView.setText(mPOSData.getTitleText());
    showResult();
  }

  final void showResult() {
    iconView.setImageResource(R.drawable.order_progress_complete);
    descView.setText(mPOSData.resultMessage);
    descView.setTextColor(getResources().getColor(R.color.colorpayok));

    // The tip title and detail become visible only when the result message is exactly empty. They
    // are never hidden here.
    if ("".equals(mPOSData.resultMessage)) {
      tipTitleView.setVisibility(View.VISIBLE);
      tipDetailView.setVisibility(View.VISIBLE);
    }
  }

  public void sure(View v) {
    showProgress("", "");
    // A progress dialog is shown before either branch, including the branches that only finish.
    if (actionType == 3) {
      finish();
    } else if (actionType == 1) {
      // A leading "-" picks a void, and any other amount picks a sale. Both get a callback bound
      // to this activity.
      if (mPOSData.amount.indexOf("-") == 0) {
        new VoidTransaction(this, manager, new ResultRefundCallback(this)).execute();
      } else {
        new SaleTransaction(this, manager, new ResultPayCallback(this)).execute();
      }
    } else {
      finish();
    }
  }

  public void cancel(View v) {
    // The shared data is reset before its state is cleared.
    ApplicationEx.initPosData();
    mPOSData.state = "";
    closeActivity(false);
  }

  @Override
  public void back(View v) {
    ApplicationEx.initPosData();
    ApplicationEx.posData.state = "";
    closeActivity(false);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean rst = false;

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      ApplicationEx.initPosData();
      ApplicationEx.posData.state = "";
      closeActivity(false);
      // Returning true consumes Back, so the default finish does not also run.
      rst = true;
    } else {
      rst = super.onKeyDown(keyCode, event);
    }

    return rst;
  }
}
