/*
 * Lets the user pick a city within one province. initParams reads the province code and name from
 * paras, and initViews sends the code with the merchant id and token in an M143 request answered
 * through BankCityCallback. The request goes out before the pinyin parser, comparator, list view
 * and listeners are set up. After data arrives, the search box drives filterCities through
 * sortedList and adapter. onDestroy closes the loading dialog if it is still visible.
 */
package com.allaria.mpos.business;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.cybelor.welnovio.R;
import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.business.selector.CharacterParser;
import com.allaria.mpos.business.selector.ClearEditText;
import com.allaria.mpos.business.selector.PinyinComparator;
import com.allaria.mpos.business.selector.SideBar;
import com.allaria.mpos.business.selector.SortAdapter;
import com.allaria.mpos.business.selector.SortModel;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListOpenBankCityActivity extends BaseActivity {
	ListView listView;
	SortAdapter adapter;
	private ClearEditText searchEdit;
	private TextView letterHint;
	private SideBar sideBar;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	List<SortModel> sortedList;
	String[] codeArray, nameArray;
	PinyinComparator pinyinComparator;

	String title, tag;
	/**
	 * provinceCode is the only value sent in the request; provinceName is read but not used by the
	 * code here.
	 */
	String provinceCode, provinceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_grid_bank_city);

		ActivityList.activityList.add(this);

		initParams();

		initViews();

		initEvents();
	}

	private void initParams() {
		if (paras != null) {
			// Keys here are "ProvinceNumber" and "Province", capitalised unlike the branch
			// picker's "provinceNumber".
			provinceCode = paras.getString("ProvinceNumber");
			provinceName = paras.getString("Province");
		}
	}

	public void initViews() {
		setTitleText("城市选择");

		initActionBar();

		// Starts the city request before the parser and comparator below exist.
		loadCities();

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		letterHint = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(letterHint);

		sideBar.setOnTouchingLetterChangedListener(new BankCityLetterListener(this));

		listView = (ListView) findViewById(R.id.country_lvcountry);
		listView.setOnItemClickListener(new BankCityItemClickListener(this));

		searchEdit = (ClearEditText) findViewById(R.id.filter_edit);
		searchEdit.addTextChangedListener(new BankCityTextWatcher(this));
	}

	/**
	 * 为ListView填充数据
	 */
	final List<SortModel> buildSortModels(String[] list, String[] codeList) {
		List<SortModel> sortedList = new ArrayList<SortModel>();
		for (int i = 0; i < list.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(list[i]);
			sortModel.setCode(codeList[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.toPinyin(list[i]);
			// The upper-cased first pinyin character becomes the section letter, with "#" if it is
			// not A to Z. Empty pinyin makes substring(0, 1) throw.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			sortedList.add(sortModel);
		}
		return sortedList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	final void filterCities(String filterStr) {
		List<SortModel> filteredList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty query shows everything by reusing sortedList, which the sort below then
			// reorders in place.
			filteredList = sortedList;
		} else {
			if (sortedList == null || sortedList.size() == 0) {
				return;
			}
			filteredList.clear();
			for (SortModel sortModel : sortedList) {
				String name = sortModel.getName();
				// Keeps a city whose name contains the query or whose pinyin starts with it,
				// case-sensitively. "shang" keeps pinyin "shanghai".
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.toPinyin(name).startsWith(filterStr.toString())) {
					filteredList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		if (filteredList != null) {
			// Reached with a null list only if the query is empty and no cities were stored.
			Collections.sort(filteredList, pinyinComparator);
			adapter.updateList(filteredList);
		}
	}

	private void initEvents() {
	}

	private void loadCities() {
		// Shown before the request; onDestroy dismisses it if the activity ends first.
		loadingDialog.show();

		Map<String, String> map = new HashMap<String, String>();
		// The current AuthInfo is dereferenced without a check, so a logged-in record must exist.
		map.put("TRDE_CODE", OAPPMCA1.M143);
		map.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		map.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		map.put("PROV_CD", provinceCode);
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M143, map, new BankCityCallback(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against a missing or already closed dialog.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
