/*
 * Builds the account menu screen as a fragment. It inflates the layout and labels the merchant
 * entry by whether the current auth info has a merchant id. Each menu row gets a MenuClickListener
 * that carries this fragment and a numeric code. One row gets OwnInterfaceAddClickListener
 * instead. The two RelativeLayout panels each get their own LayoutClickListener. findLinearLayout
 * reads from rootView, so it works only after onCreateView has inflated it.
 */
package com.allaria.mpos.homeface;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.ui.activity.LoginActivity;

public class OwnInterface extends Fragment {

	private View rootView;
	int flag;
	RelativeLayout firstLayout;
	RelativeLayout secondLayout;
	double weight;
	String userNumber = LoginActivity.numm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		rootView = inflater.inflate(R.layout.own_interface, container, false);

		TextView merText = (TextView) rootView
				.findViewById(R.id.own_interface_merchant);
		String merchantNo = AuthInfo.getCurrentAuthInfo().getMERC_ID();
		// TextUtils.isEmpty treats null and "" the same, so either one selects the open-merchant
		// label. Any other value selects the recommend-merchant label.
		if (TextUtils.isEmpty(merchantNo))
			merText.setText("开通商户");
		else
			merText.setText("推荐商户");

		// Each row is looked up by id and cast to LinearLayout, so the layout must declare these
		// ids as that type. The second argument is the code the listener is built with.
		findLinearLayout(R.id.own_interface_info).setOnClickListener(
				new MenuClickListener(this, 6));
		findLinearLayout(R.id.own_interface_bank_mess).setOnClickListener(
				new MenuClickListener(this, 25));

		findLinearLayout(R.id.own_interface_cash).setOnClickListener(
				new MenuClickListener(this, 4));

		findLinearLayout(R.id.own_interface_common_function).setOnClickListener(
				new MenuClickListener(this, 35));
		
		findLinearLayout(R.id.own_interface_level).setOnClickListener(
				new MenuClickListener(this, 27));
		
		findLinearLayout(R.id.own_interface_transfer).setOnClickListener(
				new MenuClickListener(this, 17));
		
		findLinearLayout(R.id.own_interface_specific).setOnClickListener(
				new MenuClickListener(this, 15));

		findLinearLayout(R.id.own_interface_change_pwd).setOnClickListener(
				new MenuClickListener(this, 3));

		findLinearLayout(R.id.own_interface_two_bar).setOnClickListener(
				new OwnInterfaceAddClickListener(this));

		firstLayout = (RelativeLayout) rootView
				.findViewById(R.id.own_interface_first);
		secondLayout = (RelativeLayout) rootView
				.findViewById(R.id.own_interface_second);

		firstLayout.setOnClickListener(new LayoutClickListener(this));
		secondLayout.setOnClickListener(new LayoutClickListener(this));

		return rootView;
	}

	public LinearLayout findLinearLayout(int id) {
		return (LinearLayout) this.rootView.findViewById(id);
	}

}
