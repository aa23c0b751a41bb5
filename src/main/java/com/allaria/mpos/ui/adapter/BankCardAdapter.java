/*
 * Feeds a list of bank account records into a list view, where each record is a map of strings and
 * each map becomes one row. Callers append maps through add, which also refreshes the list.
 * getView inflates a row or reuses one, caches the row's text views in a holder stored as the view
 * tag, and fills them from fixed map keys. Two of the fields hold coded values, which
 * setPuposeState and setSignState turn into display labels.
 */
package com.allaria.mpos.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybelor.welnovio.R;
import com.cybelor.mpos.ui.view.holder.BankCardListViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 银行卡列表 Adapter
 */
public class BankCardAdapter extends BaseAdapter {
    /**
     * Holds the holder of the row bound most recently; getView reassigns it on every call before
     * using it, so no state carries from one row to the next.
     */
    private BankCardListViewHolder vh = null;
    /**
     * Backing rows in insertion order; only add changes it, and duplicate maps are kept.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private Context context;

    public BankCardAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list give null instead of throwing.
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void add(Map<String, String> map) {
        this.list.add(map);
        // Makes the attached list view query getCount again and redraw with the new row.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Map<String, String> data = (Map<String, String>) this.getItem(position);

        // A row is inflated only when the list view offers no recycled view; the holder saved as
        // the tag lets later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.bank_card_list_item, null);

            vh = new BankCardListViewHolder();
            vh.bank_acc_desc = (TextView) convertView
                    .findViewById(R.id.bank_acc_desc);

            vh.bank_acc_name = (TextView) convertView
                    .findViewById(R.id.bank_acc_name);
            vh.bank_jiesuan_acc = (TextView) convertView
                    .findViewById(R.id.bank_jiesuan_acc);
            vh.bank_opn_bnk_desc = (TextView) convertView
                    .findViewById(R.id.bank_opn_bnk_desc);
            vh.bank_type = (TextView) convertView.findViewById(R.id.bank_type);
            vh.bank_wc_lbnk_no = (TextView) convertView
                    .findViewById(R.id.bank_wc_lbnk_no);

            convertView.setTag(vh);
        } else {
            vh = (BankCardListViewHolder) convertView.getTag();
        }

        // Keys read here are PURPOSE, BNK_ACNM, STL_OAC, OPN_BNK_DESC, STL_SIGN and WC_LBNK_NO; a
        // missing PURPOSE or STL_SIGN key gives null, which the label helpers turn into empty
        // text.
        setPuposeState(vh.bank_acc_desc, data.get("PURPOSE"));
        vh.bank_acc_name.setText(data.get("BNK_ACNM"));
        vh.bank_jiesuan_acc.setText(data.get("STL_OAC"));
        vh.bank_opn_bnk_desc.setText(data.get("OPN_BNK_DESC"));
        setSignState(vh.bank_type, data.get("STL_SIGN"));
        vh.bank_wc_lbnk_no.setText(data.get("WC_LBNK_NO"));

        return convertView;
    }

    /**
     * 设置银行账户用途
     *
     * @param tv
     * @param type
     */
    protected void setPuposeState(TextView tv, String type) {
        // "0" shows settlement and "1" shows withdrawal; any other value, null included, clears
        // the text.
        if (TextUtils.equals("0", type)) {
            tv.setText("结算");
        } else if (TextUtils.equals("1", type)) {
            tv.setText("提现");
        } else {
            tv.setText("");
        }
    }

    /**
     * 设置银行账户类型
     *
     * @param tv
     * @param type
     */
    protected void setSignState(TextView tv, String type) {
        // "0" shows a corporate account and "1" a personal one; any other value, null included,
        // clears the text.
        if (TextUtils.equals("0", type)) {
            tv.setText("对公");
        } else if (TextUtils.equals("1", type)) {
            tv.setText("对私");
        } else {
            tv.setText("");
        }
    }


}
