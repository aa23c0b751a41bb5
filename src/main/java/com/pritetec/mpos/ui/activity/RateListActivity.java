/*
 * Shows the fee rates from HomeFaceConfig as a list, one row per FeeRate with its name, rate as a
 * percent and fee in yuan. initView attaches an empty RateAdapter first, then fills it from the
 * config map, or shows a "no data" toast when the map is empty.
 */
package com.pritetec.mpos.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.entity.RateEntity;
import com.pritetec.mpos.utils.AmountFormat;
import com.allaria.mpos.homeface.FeeRate;
import com.allaria.mpos.homeface.HomeFaceConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class RateListActivity extends BaseActivity {

	private ListView lv_rate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(2130903074);

		initActionBar();

		initView();
	}

	private void initView() {
		lv_rate = (ListView) findViewById(2131230854);

		// The adapter is attached while still empty; addAll calls notifyDataSetChanged so the list
		// redraws once the rows are in.
		rateAdapter = new RateAdapter();
		lv_rate.setAdapter(rateAdapter);

		// getExtras() is dereferenced directly, so the launching intent must carry extras.
		RateEntity rateEntity = (RateEntity) getIntent().getExtras().getSerializable("RATELIST");

		Map<String, FeeRate> rateMap = HomeFaceConfig.getInstance().getFeeRateMap();
		if (rateMap.size() != 0) {
			rateAdapter.addAll(rateMap);
		} else {
			alertToast("没有数据");
		}

	}

	class RateAdapter extends BaseAdapter {
		ArrayList<FeeRate> al = new ArrayList<FeeRate>();
		private Map<String, FeeRate> dataList;

		public int getCount() {
			return al.size();
		}

		/**
		 * Appends the map's values in the map's own iteration order; al is never cleared, so a
		 * second call would add every rate again.
		 */
		public void addAll(Map<String, FeeRate> data) {
			this.dataList = data;
			for (Iterator<String> it = dataList.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				al.add(dataList.get(key));
			}
			notifyDataSetChanged();
		}

		public Object getItem(int position) {
			return al.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: a new row is inflated only when convertView is null, and its three
		 * TextViews are cached in a ViewHolder tag for later reuse.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			FeeRate rate = al.get(position);

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(RateListActivity.this).inflate(2130903127, null);
				holder.tv_rate_name = (TextView) convertView.findViewById(2131231053);
				holder.tv_rate_value = (TextView) convertView.findViewById(2131231054);
				holder.tv_rate_fee = (TextView) convertView.findViewById(2131231057);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// An empty fee or rate is shown as 0, so a rate of "0.6" reads "0.6%" and a missing
			// one reads "0%".
			holder.tv_rate_fee.setText(AmountFormat.format(TextUtils.isEmpty(rate.getFee()) ? "0" : rate.getFee())
					+ "元");
			holder.tv_rate_name.setText(rate.getName());
			holder.tv_rate_value.setText((TextUtils.isEmpty(rate.getRate()) ? "0" : rate.getRate()) + "%");

			return convertView;
		}

	}

	RateAdapter rateAdapter = null;

	class ViewHolder {
		TextView tv_rate_name, tv_rate_value, tv_rate_fee;
	}
}
