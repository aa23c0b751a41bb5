/*
 * Shows a searchable, letter-indexed list of banks to pick from. onCreate registers the screen,
 * then initViews wires the side bar, the list click handler and the search watcher, and finally
 * starts loadBankList, which sends the M149 request with the current token to BankListCallback.
 * buildSortModels turns parallel name and code arrays into SortModel rows tagged with a first
 * pinyin letter. filterData narrows sourceList by the search text, sorts the result with
 * pinyinComparator and hands it to adapter. characterParser, sourceList and adapter are shared
 * state that these methods read, so they must be set before filtering runs.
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

/**
 * 列出所有银行
 */
public class ListBankAccountActivity extends BaseActivity {

	private ClearEditText searchEdit;// 搜索内容

	private CharacterParser characterParser;

	private SideBar sideBar;

	private TextView letterOverlay;

	ListView bankListView;

	String bankCode;

	String bankName;

	SortAdapter adapter;

	/** 源数据 **/
	List<SortModel> sourceList;
	/** 拼音比较器，用来排序 **/
	PinyinComparator pinyinComparator;

	String[] bankNames;

	String[] bankCodes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banklist);
		// Registers this screen in the shared ActivityList.
		ActivityList.activityList.add(this);

		initData();
		initViews();
		initListeners();
	}

	private void initData() {

	}

	public void initViews() {
		setTitleText("选择开户银行");
		initActionBar();

		// Set here, before loadBankList is called, because buildSortModels and filterData both
		// read characterParser.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		letterOverlay = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(letterOverlay);
		sideBar.setOnTouchingLetterChangedListener(new SideBarTouchListener(
				this));
		bankListView = (ListView) findViewById(R.id.country_lvcountry);
		bankListView.setOnItemClickListener(new BankItemClickListener(this));

		searchEdit = (ClearEditText) findViewById(R.id.filter_edit);
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));

		loadBankList();
	}

	/** 解析银行数据 **/
	final List<SortModel> buildSortModels(String[] banks, String[] codes) {
		// banks and codes are read at the same index, so codes must be at least as long as banks,
		// or an ArrayIndexOutOfBoundsException is thrown.
		List<SortModel> dataList = new ArrayList<SortModel>();
		// 源数据封装成ListView所需格式
		for (int i = 0; i < banks.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(banks[i]);
			sortModel.setCode(codes[i]);
			// Only the first pinyin character is kept. An empty pinyin string would make substring
			// throw.
			String pinyin = characterParser.toPinyin(banks[i])
					.substring(0, 1).toUpperCase();
			// Names whose first pinyin letter is not A-Z are grouped under "#".
			if (pinyin.matches("[A-Z]")) {
				sortModel.setSortLetters(pinyin.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			dataList.add(sortModel);
		}
		return dataList;
	}

	final void filterData(String filterStr) {
		// A non-empty filter with an empty or null sourceList returns early and leaves the
		// adapter's current list as it is.
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses sourceList itself, so the sort below reorders the source list
			// in place.
			filterDateList = sourceList;
		} else {
			// 当源数据为空时，不处理搜索
			if (sourceList == null || sourceList.size() == 0)
				return;

			filterDateList.clear();
			// A bank matches if its name contains the text or its pinyin starts with it. Both
			// checks are case-sensitive, so the search text must match the case that toPinyin
			// returns.
			for (SortModel sortModel : sourceList) {
				String name = sortModel.getName();
				// 搜索的内容为中文时调用--indexOf()--方法
				if (name.indexOf(filterStr.toString()) != -1
						// 搜索的内容为英文时调用--startsWith()方法
						|| characterParser.toPinyin(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		if (filterDateList != null) {
			Collections.sort(filterDateList, pinyinComparator);
			// adapter must already be set when a filter runs, since updateList is called on it
			// without a null check.
			adapter.updateList(filterDateList);
		}
	}

	private void initListeners() {

	}

	// 联网加载银行列表
	private void loadBankList() {
		// The dialog is shown before the request. onDestroy dismisses it if it is still showing.
		loadingDialog.show();
		Map<String, String> paramsMap = new HashMap<String, String>();

		paramsMap.put("TRDE_CODE", OAPPMCA1.M149);
		// The request carries the token of the current AuthInfo.
		paramsMap.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());

		InvokeHTTP.getInstance().invoke(OAPPMCA1.M149, paramsMap,
				new BankListCallback(this));
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

}
