/*
 * Shows the "more" menu: it inflates more_three, prints the version from the current AuthInfo and
 * wires six rows. Five rows pass a fixed integer to the host's startItem and the exit row calls
 * the host's exit, so the fragment must be attached to a MainHomeFace or the casts fail.
 */
package com.allaria.mpos.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaria.mpos.data.entity.AuthInfo;
import com.cybelor.welnovio.R;

/**
 * 更多功能
 *
 */
public class MoreSelect extends Fragment {
	private LinearLayout mImage_safe, mImage_help, mImage_updata, mImage_exit,
			mImage_mposup, mImage_genhuan;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflating with a null parent drops the root layout parameters declared in the XML.
		View view = inflater.inflate(R.layout.more_three, null);

		mImage_safe = (LinearLayout) view.findViewById(R.id.safe);
		mImage_help = (LinearLayout) view.findViewById(R.id.help_more);
		mImage_updata = (LinearLayout) view.findViewById(R.id.updata);
		mImage_exit = (LinearLayout) view.findViewById(R.id.exit);
		mImage_mposup = (LinearLayout) view.findViewById(R.id.mpos_up);
		mImage_genhuan = (LinearLayout) view.findViewById(R.id.genghuan);

		//版本更新显示
		TextView update = (TextView) view.findViewById(R.id.update);
		update.setText("版本更新：\n当前版本："+ AuthInfo.getCurrentAuthInfo().getVersion());

		// Each number is the item code handed unchanged to MainHomeFace.startItem.
		mImage_genhuan.setOnClickListener(new MyOnClickListener(11));
		mImage_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainHomeFace)getActivity()).exit();
			}
		});

		mImage_updata.setOnClickListener(new MyOnClickListener(21));

		mImage_mposup.setOnClickListener(new MyOnClickListener(19));

		mImage_help.setOnClickListener(new MyOnClickListener(5));

		mImage_safe.setOnClickListener(new MyOnClickListener(24));

		return view;
	}

	class MyOnClickListener implements View.OnClickListener {
		/**
		 * Set once by the constructor; -1 only before assignment.
		 */
		int i = -1;

		public MyOnClickListener(int i) {
			this.i = i;
		}

		/**
		 * Passes null for the first two arguments and 0L for the last, so rows differ only by item
		 * code.
		 */
		@Override
		public void onClick(View v) {
			((MainHomeFace)getActivity()).startItem(null, null, i, 0L);
		}
	}

}
