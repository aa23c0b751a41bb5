/*
 * Hosts one home-section fragment chosen from the launching intent's extras. onCreate reads the
 * KEY string and the ISVIPGET flag, then maps KEY to a fragment. Flags are set on the withdraw
 * fragment before a single replace transaction puts the fragment into the detail container.
 * Unknown keys fall back to the account fragment.
 */
package com.pritetec.mpos.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pritetec.mpos.R;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.ui.fragment.FragmentBase;
import com.pritetec.mpos.ui.fragment.HomeAccountFragment;
import com.pritetec.mpos.ui.fragment.HomeMoreFragment;
import com.pritetec.mpos.ui.fragment.HomeSettlementFragment;
import com.pritetec.mpos.ui.fragment.HomeTradeFragment;
import com.pritetec.mpos.ui.fragment.HomeWithdrawFragment;

/**
 * 点击底部UI页面显示的新Activity。
 */
public class CommonActivity extends BaseActivity {

    /**
     * 主页（当前）类型
     */
    private String mHomeType = null;
    private FragmentBase mFragmentBase = null;
    private FragmentManager fragmentManager = null;
    private FragmentTransaction fragmentTransaction = null;

    private boolean isVIP = false;  //默认值为false

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        ActivityList.activityList.add(CommonActivity.this);

        // 初始化参数
        initParas();
        // 根据类型选择要显示的Fragment
        doFiltrate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only forwards to the superclass; whether configuration changes reach this method depends
        // on the activity's manifest declaration.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 初始化参数
     */
    private void initParas() {
        // 获取上一个界面传来的参数
        paras = CommonActivity.this.getIntent().getExtras();  //接收Extras数据
        // 如果接受参数为空
        if (null == paras) {
            paras = new Bundle();  //创建新Bundle
        }
        // 获取类型
        mHomeType = paras.getString("KEY");
        isVIP = paras.getBoolean("ISVIPGET");

    }

    /**
     * 根据类型选择要显示的Fragment
     */
    private void doFiltrate() {
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // A switch on a String compares with equals, so KEY must match one of these literals
        // exactly, case included; any other value reaches default.
        switch (mHomeType) {
            case "HOME_TRADE":  //交易
                mFragmentBase = new HomeTradeFragment();
                break;

            case "HOME_SETTLE":  //结算
                mFragmentBase = new HomeSettlementFragment();
                break;

            case "HOME_WITHDRAW":   //提现
                mFragmentBase = new HomeWithdrawFragment();
                // isQuery simply mirrors ISVIPGET: true for a VIP launch, false otherwise.
                if (isVIP == true) {
                    ((HomeWithdrawFragment) mFragmentBase).isQuery = true;
                } else {
                    ((HomeWithdrawFragment) mFragmentBase).isQuery = false;
                }

                break;

            case "MERCHANT_RECHARGE":   // 商户充值
                // Recharge reuses the withdraw fragment with isRecharge set, and leaves isQuery at
                // whatever the fragment class initializes it to.
                mFragmentBase = new HomeWithdrawFragment();  //复用提现Fragment
                ((HomeWithdrawFragment) mFragmentBase).isRecharge = true;  //为真是充值操作
                break;

            case "HOME_ACC":  //账户
                mFragmentBase = new HomeAccountFragment();
                break;

            case "HOME_MORE":  //更多
                mFragmentBase = new HomeMoreFragment();
                break;

            default:
                mFragmentBase = new HomeAccountFragment();
                break;
        }

        // The flags are written directly onto the fragment instance before commit, so they are in
        // place when the fragment attaches; nothing is stored in its arguments.
        fragmentTransaction.replace(R.id.detail_list_fragment, mFragmentBase);
        fragmentTransaction.commit();
    }
}
