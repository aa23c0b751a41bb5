/*
 * Groups six public TextView fields for bank card details; each starts null until other code
 * assigns a view.
 */
package com.cybelor.mpos.ui.view.holder;

import android.widget.TextView;

public class BankCardListViewHolder{
	public TextView bank_jiesuan_acc=null;//银行卡类型
	public TextView bank_acc_name=null;//持卡人姓名
	public TextView bank_wc_lbnk_no=null;//户行行号，开户行总行行号
	public TextView bank_opn_bnk_desc=null;//开户行描述
	public TextView bank_type=null;//开户账户类型（对公:1  对私：0），
	public TextView bank_acc_desc=null;//开户行名称
}
