package com.allaria.mpos.business;

import com.allaria.mpos.business.selector.SortAdapter;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.http.InvokeHTTP;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The city list answer (REC of CITY_CD, CITY_NM): fills the sorted list.
 */
class BankCityCallback implements InvokeHTTP.InvokeCallback {
	private final ListOpenBankCityActivity activity;

	BankCityCallback(ListOpenBankCityActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void execute(Object result) {
		if (activity.loadingDialog.isShowing()) {
			activity.loadingDialog.hide();
		}
		if (result == null) {
			ApplicationEx.get().alertToast("请检查当前网络");
			return;
		}
		Map<String, Object> resultMap = (Map<String, Object>) result;
		if (!HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
			ApplicationEx.get().alertToast(String.valueOf(resultMap.get(HttpCode.RETURNCON)));
			return;
		}
		List<Map<String, Object>> rec = (List<Map<String, Object>>) resultMap.get("REC");
		String[] codes = new String[rec.size()];
		String[] names = new String[rec.size()];
		for (int i = 0; i < rec.size(); i++) {
			codes[i] = String.valueOf(rec.get(i).get("CITY_CD"));
			names[i] = String.valueOf(rec.get(i).get("CITY_NM"));
		}
		activity.codeArray = codes;
		activity.nameArray = names;
		activity.sortedList = activity.buildSortModels(names, codes);
		Collections.sort(activity.sortedList, activity.pinyinComparator);
		activity.adapter = new SortAdapter(activity, activity.sortedList);
		activity.listView.setAdapter(activity.adapter);
	}
}
