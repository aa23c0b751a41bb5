/*
 * Shows the current merchant's bank cards by building the list view and its adapter, then
 * requesting the card list from the server and appending each returned record to the adapter. The
 * view and adapter must exist before the request, because the response callback writes straight
 * into the adapter. The response arrives as a map whose result code decides between filling the
 * list and showing the server's message as a toast. A null response shows a network prompt
 * instead.
 */
package com.pritetec.mpos.ui.activity;

import android.os.Bundle;
import android.view.Window;

import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.api.ResponseCallback;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.codes.ResultKeys;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.application.ApplicationEx;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.ui.adapter.BankCardAdapter;
import com.bratelio.merchantandroidclient.customview.CustomListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;

/**
 * 银行卡列表页面
 */
public class BankCardListActivity extends BaseActivity {

    List cardList = null;  //账户列表
    private CustomListview clv_SettCard = null;

    BankCardAdapter settCardListAdapter = null; //账户列表适配器

    Map<String, Object> resultMap = null;   //结果集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, which is why it
        // comes before super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_list);

        // Adds this instance to the static activity list shared by the app's screens.
        ActivityList.activityList.add(BankCardListActivity.this);

        FinalActivity.initInjectedView(this);
        initActionBar();

        initView();
        initData();

        getCardInfo();
    }

    private void initView() {
        clv_SettCard = (CustomListview) findViewById(R.id.clst_withcard);
    }

    private void initData() {
        settCardListAdapter = new BankCardAdapter(this);
        clv_SettCard.setAdapter(settCardListAdapter);
    }

    private void getCardInfo() {
        // 请求状态对话框
        loadingDialog.show();

        try {
            Map<String, String> getCardInfoUrlMap = new HashMap<>();
            // The same trade code goes both into the parameter map and, as the first argument,
            // into the request call; merchant id and token are read from whatever AuthInfo
            // currently holds.
            getCardInfoUrlMap.put("DAT_TYP", "0");
            getCardInfoUrlMap.put("TRDE_CODE", TradeCodes.BANK_CARD_LIST);
            getCardInfoUrlMap.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
            getCardInfoUrlMap.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());

            // 调用接口(getBankCardInfo)
            ApiClient.getInstance().request(TradeCodes.BANK_CARD_LIST, getCardInfoUrlMap, new ResponseCallback() {
                @Override
                public void execute(Object data) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.hide();
                    }
                    if (data != null) {
                        resultMap = (Map<String, Object>) data;
                        // Success means the result code equals ResultKeys.SUCCESS; any other code,
                        // including a missing one, takes the toast branch.
                        if (ResultKeys.SUCCESS.equals(resultMap.get(ResultKeys.RESULT_CODE))) {
                            cardList = (List) resultMap.get("REC");

                            // A null or empty REC list leaves the adapter unchanged, so the screen
                            // stays empty without any message.
                            if (cardList == null || cardList.isEmpty()) {
                                return;
                            }
                            int settListCount = cardList.size();
                            for (int i = 0; i < settListCount; i++) {
                                // Each REC element is cast to a string-keyed map and appended to
                                // the adapter one at a time, so another response would add rows
                                // after the existing ones.
                                Map<String, Object> cardInfo = (Map<String, Object>) cardList.get(i);
                                settCardListAdapter.addCard(cardInfo);
                            }

                        } else {
                            ApplicationEx.getInstance().showToast(resultMap.get(ResultKeys.RESULT_MSG).toString());
                        }
                    } else {
                        ApplicationEx.getInstance().showToast("请检查当前网络");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The callback only hides the dialog; dismissing it here releases it together with the
        // window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
