/*
 * Hosts one fragment in the R.id.body container, chosen by the "KEY" string in the launching
 * intent's extras. onCreate registers the activity in ActivityList, then initParas reads the
 * extras into mHomeType and isVIP, and doFiltrate maps that key to a fragment and commits a
 * replace transaction. HOME_WITHDRAW and MERCHANT_RECHARGE both use HomeWithdrawFragment, set up
 * through its public flags before the commit. HOME_ACC, HOME_MORE and any unlisted key leave the
 * body empty.
 */
package com.allaria.mpos.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.ui.fragment.FragmentBase;
import com.allaria.mpos.ui.fragment.HomeSettlementFragment;
import com.allaria.mpos.ui.fragment.HomeTradeFragment;
import com.allaria.mpos.ui.fragment.HomeWithdrawFragment;
import com.cybelor.welnovio.R;

/**
 * 功能：通用的活动跳转界面
 */
public class
CommonActivity extends BaseActivity {

    /**
     * Screen key from the "KEY" extra, which doFiltrate uses to pick the fragment.
     */
    private String mHomeType = null;

    private FragmentBase mFragmentBase = null;

    private FragmentManager fragmentManager = null;

    private FragmentTransaction fragmentTransaction = null;

    private boolean isVIP=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common);

        ActivityList.activityList.add(this);

        // initParas has to run before doFiltrate, because doFiltrate switches on the key that
        // initParas sets.
        initParas();

        doFiltrate();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void initParas() {
        // paras is inherited; an empty Bundle stands in when the intent has no extras, so the
        // reads below still run.
        paras = getIntent().getExtras();
        if (paras == null) {
            paras = new Bundle();
        }
        mHomeType = paras.getString("KEY");
        // getBoolean gives false when "ISVIPGET" is absent.
        isVIP=paras.getBoolean("ISVIPGET");
    }

    private void doFiltrate() {
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        switch (mHomeType) {
            case "HOME_TRADE":
                mFragmentBase = new HomeTradeFragment();
                break;
            case "HOME_SETTLE":
                mFragmentBase = new HomeSettlementFragment();
                break;
            case "HOME_WITHDRAW":
                // isVIP is copied onto the fragment before the commit, so the fragment carries it
                // when it is attached.
                mFragmentBase = new HomeWithdrawFragment();
                ((HomeWithdrawFragment)mFragmentBase).isVIP=isVIP;

                break;
            case "MERCHANT_RECHARGE":
                // This uses the same fragment class as withdrawal, switched to recharge through
                // isrecharge = true.
                mFragmentBase = new HomeWithdrawFragment();
                ((HomeWithdrawFragment)mFragmentBase).isrecharge=true;
                break;
            case "HOME_ACC":
                break;
            case "HOME_MORE":

                break;
        }
        // Only keys that created a fragment reach the replace and commit.
        if (mFragmentBase != null) {
            fragmentTransaction.replace(R.id.body, mFragmentBase);
            fragmentTransaction.commit();
        }


    }
}
