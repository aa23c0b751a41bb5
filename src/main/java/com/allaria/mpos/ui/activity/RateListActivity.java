/*
 * Lists every fee rate held by BusinessStore's current instance. Each row shows the rate's name,
 * its rate as a percentage, and its maximum fee converted by StringUtils.fen2yuan and shown in
 * yuan.
 */
package com.allaria.mpos.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allaria.mpos.data.entity.RateEntity;
import com.allaria.mpos.utils.StringUtils;
import com.cybelor.welnovio.R;

import java.util.ArrayList;
import java.util.Map;

public class RateListActivity extends com.allaria.mpos.base.BaseActivity {

	private ListView lv_rate;
	private RateAdapter rateAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_list);
		initActionBar();
		initView();
	}

	private void initView() {
		lv_rate = (ListView) findViewById(R.id.lv_rate);
		rateAdapter = new RateAdapter();
		lv_rate.setAdapter(rateAdapter);

		RateEntity serializable = (RateEntity) getIntent().getExtras().getSerializable("RATELIST");

		Map<String, BusinessStore.AllRate> ma = BusinessStore.getCurrentInstance().getRate();
		// An empty map leaves the list empty and shows a toast instead.
		if (ma.size() != 0) {
			rateAdapter.addAll(ma);
		} else {
			alertToast("没有数据");
		}

	}

	class ViewHolder {
		TextView tv_rate_name, tv_rate_value, tv_rate_fee;
	}

	class RateAdapter extends BaseAdapter {
		private Map<String, BusinessStore.AllRate> dataList;
		ArrayList<BusinessStore.AllRate> al = new ArrayList<BusinessStore.AllRate>();

		@Override
		public int getCount() {
			return al.size();
		}

		/**
		 * Appends the map's values in key iteration order and refreshes the list. A second call
		 * adds to the existing rows rather than replacing them.
		 */
		public void addAll(Map<String, BusinessStore.AllRate> list) {
			dataList = list;
			for (String key : dataList.keySet()) {
				al.add(dataList.get(key));
			}
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return al.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BusinessStore.AllRate allrate = al.get(position);
			ViewHolder holder = null;
			// Reuses the row view and its holder when the list hands one back, so findViewById
			// runs only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(RateListActivity.this).inflate(
						R.layout.item_rate_llist, null);
				holder.tv_rate_name = (TextView) convertView.findViewById(R.id.item_fee_title);
				holder.tv_rate_value = (TextView) convertView.findViewById(R.id.item_rate_value);
				holder.tv_rate_fee = (TextView) convertView.findViewById(R.id.item_rate_fee);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// An empty maximum fee is passed to fen2yuan as "0", and an empty rate is shown as
			// "0%", so blank fields never show as empty text.
			holder.tv_rate_fee.setText(StringUtils.fen2yuan(TextUtils.isEmpty(allrate.getMAX_FEE_AMT()) ? "0"
					: allrate.getMAX_FEE_AMT())
					+ "元");
			holder.tv_rate_name.setText(allrate.getFEE_NM());
			holder.tv_rate_value
					.setText((TextUtils.isEmpty(allrate.getFEE_RAT()) ? "0" : allrate.getFEE_RAT())
							+ "%");
			return convertView;
		}
	}
}
