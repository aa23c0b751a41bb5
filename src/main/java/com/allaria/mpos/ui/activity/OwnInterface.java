/*
 * Fragment for the account tab that lists goods and offers menu rows that hand off to the host
 * activity. The list is first filled from a file cache; toGetTheData then requests the catalogue,
 * rebuilds goods_entity from the reply, writes it back to the cache and rebinds the adapter
 * through getData, which also marks the data as loaded. Item taps open DetailsActivity only after
 * that point, so positions index the list the network filled. Menu rows call
 * MainHomeFace.startItem with fixed codes, and the merchant row opens a two-choice dialog first.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.GoodsEntity;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.ui.adapter.GoodsAdapter;
import com.allaria.mpos.utils.FileCache;
import com.cybelor.welnovio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnInterface extends Fragment {
	private View viewall;
	private ArrayList<GoodsEntity> goods_entity;
	private ListView listview;
	private GoodsEntity goodsEntity;
	private GoodsAdapter goodAdapter;
	private String mCacheDir;
	private Context context;
	private ArrayList<Map<String, Object>> resultRec;
	private List<Integer> linebitmap;
	private List<View> lineall;
	/**
	 * Set to 1 only by getData; until then, list taps are ignored.
	 */
	private int dataLoaded = 0;
	private AlertDialog alertDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewall = inflater.inflate(R.layout.ownline, container, false);
		listview = (ListView) viewall.findViewById(R.id.goodslist);
		context = getActivity().getApplicationContext();
		// Holds the cache directory path. inData and toGetTheData both use the index file inside
		// it, so it must be set before either runs.
		mCacheDir = context.getCacheDir().getPath();// 缓存地址
		// Order matters here: the cached list is shown first, then toGetTheData replaces
		// goods_entity with a new empty list. The adapter from inData keeps the cached list, so
		// the screen stays filled until the reply rebinds it.
		inData();
		toGetTheData();
		listview.setOnItemClickListener(new OnClick());
		TextView tv=(TextView)viewall.findViewById(R.id.open_mer);
		// The label depends on whether the current user already has a merchant ID.
		if(TextUtils.isEmpty(AuthInfo.getCurrentAuthInfo().getMERC_ID())){
			tv.setText("开通商户");
		}else{
			tv.setText("推荐商户");
		}
		// Each row passes its fixed code to the host activity's startItem.
		initLinear(R.id.notice).setOnClickListener(new MyOnClickListener(6));// 公告
		initLinear(R.id.exrate).setOnClickListener(new MyOnClickListener(25));
		// 资料修改
		initLinear(R.id.modify).setOnClickListener(new MyOnClickListener(4));
		// 平台
		initLinear(R.id.ptp).setOnClickListener(new MyOnClickListener(35));
		initLinear(R.id.yepage).setOnClickListener(new MyOnClickListener(27));
		initLinear(R.id.meditail).setOnClickListener(new MyOnClickListener(17));//消费明细
		initLinear(R.id.recharge).setOnClickListener(new MyOnClickListener(15));//充值
		initLinear(R.id.check).setOnClickListener(new MyOnClickListener(3));

		// The merchant row opens a choice dialog instead of calling startItem directly.
		initLinear(R.id.mchan).setOnClickListener(new MyClick());
		return viewall;
	}
	/**
	 * Looks up inside the inflated view, so it only works after viewall is set.
	 */
	public LinearLayout initLinear(int id){
		LinearLayout ll = (LinearLayout) viewall.findViewById(id);
		return ll;
	}
	public void inData() {
		/**
		 * 读取mCacheDir文件夹下以“index”为名字缓存的商品，检测商品是否已经被下载过。
		 */
		goods_entity = (ArrayList<GoodsEntity>) FileCache.load(mCacheDir
				+ File.separator + "index", context);
		// When the cache load returns null, no adapter is set and the list stays empty until the
		// network reply.
		if (goods_entity != null) {
			goodAdapter = new GoodsAdapter(getActivity(), goods_entity);
			goodAdapter.notifyDataSetChanged();
			listview.setAdapter(goodAdapter);
		}
	}

	public void getData() {
		// The reply can arrive after the fragment is detached; in that case no adapter is set and
		// dataLoaded stays 0.
		if (getActivity() != null) {
			goodAdapter = new GoodsAdapter(getActivity(), goods_entity);
			goodAdapter.notifyDataSetChanged();
			listview.setAdapter(goodAdapter);
			dataLoaded = 1;
		}
	}

	/**
	 * Returns the new, still empty list at once, and the callback fills it later. A null result or
	 * a non-success code leaves the list empty and the cached adapter on screen.
	 */
	private List<GoodsEntity> toGetTheData() {
		goods_entity = new ArrayList<GoodsEntity>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("TRDE_CODE", OAPPMCA1.M260);
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M260, params,
				new InvokeHTTP.InvokeCallback() {

					@Override
					public void execute(Object result) {
						if (result != null) {
							Map<String, Object> resultget = (Map<String, Object>) result;
							if (HttpCode.MCA00000.equals(resultget
									.get(HttpCode.RETURNCODE))) {
								// Each REC entry becomes one GoodsEntity, with its fields read
								// from the matching keys of the entry map.
								resultRec = (ArrayList<Map<String, Object>>) resultget
										.get("REC");
								int size = resultRec.size();
								for (int i = 0; i < size; i++) {
									Map<String, Object> map = (Map<String, Object>) resultRec
											.get(i);
									GoodsEntity entity = new GoodsEntity();
									entity.equals();
									entity.setGoods_name(map.get("GOODS_NM")
											.toString());
									entity.setDescribe(map.get("DESCRIBE")
											.toString());
									entity.setPrice(map.get("PRE_PRICE")
											.toString());
									entity.setOld_price(map.get("PRICE")
											.toString());
									entity.setXdescribe(map.get("DETAIL")
											.toString());
									entity.setGoods_image(map.get("IMG_URL")
											.toString());
									// IMG_URL_DETAIL holds an IMG_URL list of maps, and their
									// IMG_URL values form the image gallery; the top-level IMG_URL
									// is kept separately as the cover.
									Map<String, Object> mc = (Map<String, Object>) map
											.get("IMG_URL_DETAIL");
									ArrayList<Map<String, Object>> mo = (ArrayList<Map<String, Object>>) mc
											.get("IMG_URL");
									ArrayList<String> ImageList = new ArrayList<String>();
									for (int j = 0; j < mo.size(); j++) {
										String url = mo.get(j).get("IMG_URL").toString();
										ImageList.add(url);
									}
									entity.setImageUrl(ImageList);
									/* 保存至商品列表 */
									goods_entity.add(entity);
									/**
									 * 保存至缓存，下次直接读取
									 */
									FileCache.save(goods_entity, mCacheDir
											+ File.separator + "index",
											context);

									// Both the cache write and getData run inside the loop, once
									// per record. With 3 records the cache is written 3 times and
									// the list is rebound with 1, 2, then 3 items, and only the
									// last pass holds all of them.
									getData();
								}

							}

						}
					}
				});
		return goods_entity;
	}

	class MyOnClickListener implements View.OnClickListener {
		int i = -1;

		public MyOnClickListener(int i) {
			this.i = i;
		}

		/**
		 * Casts the host to MainHomeFace, so this fragment must live in that activity. Every row
		 * passes null, null and 0L alongside its code.
		 */
		@Override
		public void onClick(View v) {
			((MainHomeFace) getActivity()).startItem(null, null, i, 0L);
		}

	}

	class OnClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Positions index goods_entity, which matches the adapter only after getData, so taps
			// on cached rows before that do nothing.
			if (dataLoaded == 1) {
				Intent intent = new Intent(getActivity(),
						DetailsActivity.class);
				// Sends the position as biaoji along with the chosen entry's name, prices, detail
				// text, gallery URLs and cover URL.
				intent.putExtra("biaoji", position);
				intent.putExtra("name", goods_entity.get(position)
						.getGoods_name());
				intent.putExtra("price", goods_entity.get(position).getPrice());
				intent.putExtra("oldPrice", goods_entity.get(position)
						.getOld_price());
				intent.putExtra("xxms", goods_entity.get(position)
						.getXdescribe());
				intent.putExtra("image", goods_entity.get(position)
						.getImageUrl());
				intent.putExtra("fenmian", (goods_entity.get(position))
						.getGoods_image());
				startActivity(intent);
			}
		}

	}

	class MyModify implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setPositiveButton("",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.setNegativeButton("",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.show();

		}

	}

	class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The positive button calls startItem with code 16 and the negative button with code
			// 33; both cast the host to MainHomeFace.
			AlertDialog.Builder bu = new AlertDialog.Builder(getActivity());
			bu.setPositiveButton("商户资料修改",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((MainHomeFace) getActivity()).startItem(null, null,
									16, 0L);// 资料修改
						}
					});
			bu.setNegativeButton("收货地址修改",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((MainHomeFace) getActivity()).startItem(null, null,
									33, 0L);// 收货地址修改
						}
					});
			bu.show();
		}

	}
}
