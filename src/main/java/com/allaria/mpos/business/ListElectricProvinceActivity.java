/*
 * Shows a province picker built from the locally held ProvinceAndCity list, sorted by pinyin, with
 * a letter side bar and a search box. onCreate sets the layout, then initViews creates the pinyin
 * parser and comparator, wires the side bar, list and search listeners, and calls loadProvinces
 * last. loadProvinces needs the parser and comparator, and it creates the adapter that
 * filterProvinces later updates. A result with code 146 from a screen started here is passed
 * straight back to this screen's caller.
 */
package com.allaria.mpos.business;

import android.content.Intent;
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
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.ProvinceAndCity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListElectricProvinceActivity extends BaseActivity {
	ListView listView;
	SortAdapter adapter;
	private ClearEditText searchEdit;
	private TextView letterHint;
	private SideBar sideBar;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Full pinyin-sorted list of every province. Filtering builds new lists from it, except that
	 * an empty query sorts this same list in place.
	 */
	private List<SortModel> sortedList;
	/**
	 * codes and names are parallel arrays: index i of each comes from the same ProvinceAndCity
	 * entry.
	 */
	private String[] codes;
	private String[] names;
	String selectedName, tag;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_grid_bank_province);

		ActivityList.activityList.add(this);

		initParams();

		initViews();

		initEvents();
	}

	private void initParams() {
	}

	public void initViews() {
		setTitleText("省份选择");

		initActionBar();

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		letterHint = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(letterHint);

		sideBar.setOnTouchingLetterChangedListener(new ElectricProvinceLetterListener(this));

		listView = (ListView) findViewById(R.id.country_lvcountry);
		listView.setOnItemClickListener(new ElectricProvinceItemClickListener(this));

		searchEdit = (ClearEditText) findViewById(R.id.filter_edit);
		searchEdit.addTextChangedListener(new ElectricProvinceTextWatcher(this));
		// Must stay after the parser and comparator are created, since building and sorting the
		// models uses both.
		loadProvinces();
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> buildSortModels(String[] list, String[] codeList) {
		// codeList must be at least as long as list, because element i of each is paired into one
		// model.
		List<SortModel> sortedList = new ArrayList<SortModel>();
		for (int i = 0; i < list.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(list[i]);
			sortModel.setCode(codeList[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.toPinyin(list[i]);
			// The first pinyin character becomes the section letter: pinyin "beijing" gives "B",
			// and a digit or symbol falls to "#" below. An empty pinyin string would make
			// substring(0, 1) throw.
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
	final void filterProvinces(String filterStr) {
		List<SortModel> filteredList = new ArrayList<SortModel>();

		// An empty query shows the whole list again, using the shared sortedList itself rather
		// than a copy.
		if (TextUtils.isEmpty(filterStr)) {
			filteredList = sortedList;
		} else {
			// Nothing is loaded yet, so the adapter is left unchanged.
			if (sortedList == null || sortedList.size() == 0) {
				return;
			}
			filteredList.clear();
			for (SortModel sortModel : sortedList) {
				String name = sortModel.getName();
				// A model matches if the query appears anywhere in the name or starts its pinyin,
				// both case-sensitive. For example, "bei" matches pinyin "beijing", but "jing"
				// matches only if the name itself contains it.
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.toPinyin(name).startsWith(filterStr.toString())) {
					filteredList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		if (filteredList != null) {
			// filteredList is null only when the query is empty and sortedList was never built.
			Collections.sort(filteredList, pinyinComparator);
			adapter.updateList(filteredList);
		}
	}

	private void initEvents() {
	}

	private void loadProvinces() {
		ArrayList<ProvinceAndCity> items = ProvinceAndCity.getList();

		codes = new String[items.size()];
		names = new String[items.size()];
		for (int index = 0; index < items.size(); index++) {
			codes[index] = items.get(index).getCodeString();
			names[index] = items.get(index).getNameString();
		}

		sortedList = buildSortModels(names, codes);
		// The adapter keeps this same list object, which filterProvinces may later re-sort.
		Collections.sort(sortedList, pinyinComparator);
		adapter = new SortAdapter(this, sortedList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 146 is forwarded; any other code leaves this picker open.
		if (146 == resultCode) {
			setResult(146, data);
			finish();
		}
	}

}
