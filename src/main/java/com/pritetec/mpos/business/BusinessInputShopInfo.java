/*
 * Collects a merchant's name, region, business address and one photo, and keeps them as a draft in
 * the shared BusinessIfno object. onCreate builds the views, binds the listeners and then fills
 * the form from the draft. saveShopInfo writes the form back on every activity result, on the back
 * key and after a region is picked. Photos from a camera or gallery result are shown and saved
 * again through ImageLoader.showAndSaveImage, then tracked in photoFiles under key "0", which maps
 * to LEA_CONT_IMG in the draft. Region codes and names live in four fields, filled by the region
 * result or by the draft.
 */
package com.pritetec.mpos.business;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.data.entity.BusinessIfno;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 填写商户基本信息界面
 */
public class BusinessInputShopInfo extends BaseActivity {

	// 商户名称
	private EditText shopNameEdit;
	// 所在地区
	private TextView regionText;

	private LinearLayout regionLayout;
	// 经营地址
	private EditText addressEdit;
	// 提交
	private TextView submitButton;

	private EditText contactEdit;

	private EditText extraEdit;

	/**
	 * Set together from request 146 or from the draft; validateInput requires both names.
	 */
	private String cityCode;
	private String cityName;
	private String provinceCode;
	private String provinceName;

	PicPopupUtil picPopup;

	LinearLayout photoLayout;

	/**
	 * Only key "0" is used, holding the single shop photo file.
	 */
	Map<String, File> photoFiles = new HashMap<String, File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_shop_info);
		// initViews must run first: it creates picPopup and the views that bindListeners attaches
		// to and restoreShopInfo fills.
		initViews();
		bindListeners();
		restoreShopInfo();
	}

	private void bindListeners() {
		// 弹窗按钮监听
		picPopup.setOnListener(new OnPicPopupListener(this));

		submitButton.setOnClickListener(new SubmitClickListener(this));

		photoLayout.setOnClickListener(new PhotoClickListener(this));
		regionLayout.setOnClickListener(new RegionClickListener(this));

		ImageView backBtn = (ImageView) findViewById(R.id.title_back);
		backBtn.setOnClickListener(new BackClickListener(this));
	}

	private void initViews() {
		// 获取intent传入的初始信息
		if (paras == null)
			paras = new Bundle();
		setTitleText("开通商户");
		initActionBar();

		shopNameEdit = (EditText) findViewById(R.id.name);
		regionText = (TextView) findViewById(R.id.region);
		addressEdit = (EditText) findViewById(R.id.address);

		contactEdit = (EditText) findViewById(R.id.contact);
		extraEdit = (EditText) findViewById(R.id.extra);

		photoLayout = (LinearLayout) findViewById(R.id.photo);
		regionLayout = (LinearLayout) findViewById(R.id.region_line);

		submitButton = (TextView) findViewById(R.id.save);

		picPopup = new PicPopupUtil(this);
		picPopup.init();
	}

	/**
	 * 表单验证
	 * 
	 * @return
	 */
	final boolean validateInput() {

		boolean canSubmit = false;

		String name = shopNameEdit.getText().toString().trim();

		String region = regionText.getText().toString().trim();

		String address = addressEdit.getText().toString().trim();

		// Checks run in the order name, region, address, and only the first failure is shown as a
		// toast.
		if (TextUtils.isEmpty(name)) {
			alertToast("请输入商户名称");
			return false;
		}

		// The region counts only when the label and both names are set, so a label without names
		// still fails.
		if (TextUtils.isEmpty(region) || TextUtils.isEmpty(cityName)
				|| TextUtils.isEmpty(provinceName)) {
			alertToast("请选择所在地区");
			return false;
		}

		if (TextUtils.isEmpty(address)) {
			alertToast("请输入经营地址");

			return false;
		}

		String stateM142 = AuthInfo.getCurrentAuthInfo().getStateM142();

		canSubmit = true;

		return canSubmit;
	}

	/**
	 * Handles camera (1), gallery (2), region (146) and 150 results.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The current form is stored first and the draft is then written back into the form on
		// every result, before the request-specific handling. In case 146 the new region then
		// overrides what was restored.
		saveShopInfo();
		restoreShopInfo();
		switch (requestCode) {
		case 1:
			this.picPopup.hidePopupWindows();
			// 从intent中获取图片并显示
			if (resultCode == RESULT_OK) {
				// A camera result is used only on RESULT_OK; on cancel the previous photo stays.
				handlePhotoResult(data, 1);
			}
			break;
		case 2:
			this.picPopup.hidePopupWindows();
			// 从intent中获取图片并显示
			handlePhotoResult(data, 2);

			break;
		case 146:
			// Success is signalled by resultCode 146 with the extras City, CityNumber, Province
			// and ProvinceNumber.
			if (resultCode == 146 && data != null) {
				cityName = data.getStringExtra("City");
				cityCode = data.getStringExtra("CityNumber");
				provinceCode = data.getStringExtra("ProvinceNumber");
				provinceName = data.getStringExtra("Province");
				if (!TextUtils.isEmpty(cityName)
						&& !TextUtils.isEmpty(provinceName)) {
					regionText.setText(provinceName + "  " + cityName);

					// Saves again so that the draft holds the new region right away.
					saveShopInfo();
				} else {
					alertToast("请选择所在地区");
				}

			}
			break;
		case 150:
			// Result 17 is passed on to this activity's caller with the same intent, and the form
			// closes.
			if (resultCode == 17) {
				setResult(17, data);
				finish();
			}
			break;

		default:
			break;
		}
	}

	// 获取图片信息并显示
	private void handlePhotoResult(Intent data, int comeType) {

		File outputFile = null;
		// 如果是从拍照界面返回的数据，这里直接显示
		if (comeType == 1) {
			// 从temp文件中获取（此时temp文件中已有照片）
			String path = picPopup.getTempFile().getPath();
			// The temp file at this path is decoded, shown, and overwritten with the re-encoded
			// JPEG.
			boolean result = ImageLoader.showAndSaveImage(this,
					photoLayout, path, 1,
					data);
			// On failure the placeholder image is restored and the photo entry removed, so the
			// next save does not store it.
			if (result) {
				photoFiles.put("0", picPopup.getTempFile());
			} else {
				photoLayout.setBackgroundResource(R.drawable.citi_add_photos);
				photoFiles.remove("0");
			}
		} else if (comeType == 2) {

			// 如果是从相册返回的数据，这里需要判断是否成功获取相册图片
			if (data == null || data.getData() == null) {
			} else {

				Cursor cursor = managedQuery(data.getData(),
						new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				// Without a cursor the URI's own path is the starting point; otherwise the temp
				// file is.
				if (cursor == null) {
					String path = data.getData().getPath();
					outputFile = new File(path);
				} else {
					outputFile = picPopup.getTempFile();
				}

				File inputFile = null;
				// A path containing .jpg is replaced by its directory, and any other path is taken
				// as the directory itself; /x/tmp.jpg gives /x/ plus picPopup's photo file name.
				if (outputFile.getPath().contains(".jpg")) {
					inputFile = outputFile.getParentFile();
				} else {
					inputFile = outputFile;
				}
				outputFile = new File(inputFile, picPopup.getPhotoFileName());

				// outputFile为保存的文件路径，下面方法统一在此方法中保存文件

				boolean result = ImageLoader.showAndSaveImage(this,
						photoLayout, outputFile.getPath(),
						2, data);
				if (result) {
					photoFiles.put("0", outputFile);
				} else {
					photoLayout.setBackgroundResource(R.drawable.citi_add_photos);
					photoFiles.remove("0");
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	// 将表单数据暂存
	final void saveShopInfo() {

		BusinessIfno auth = BusinessIfno.getCurrentAuthInfo();

		String name = shopNameEdit.getText().toString().trim();
		String region = regionText.getText().toString().trim();
		String address = addressEdit.getText().toString().trim();

		// Values are stored trimmed, and empty ones as well, so clearing a field clears it in the
		// draft.
		auth.setMERC_CNM(name);

		// 所在地区
		auth.setMERC_PROV(provinceCode);
		auth.setMERC_PROV_NAME(provinceName);
		auth.setMERC_CITY(cityCode);
		auth.setMERC_CITY_NAME(cityName);
		auth.setBUS_ADDR(address);

		// With no photo tracked, the draft's stored photo is left unchanged.
		if (photoFiles.size() != 0) {
			if (photoFiles.containsKey("0")) {
				// 获取拍摄的照片文件。
				File file = photoFiles.get("0");
				auth.setCrp_map("LEA_CONT_IMG", file);
				auth.setLEA_CONT_IMG(file.getName());
			} else {
				auth.setCrp_map("LEA_CONT_IMG", null);
				auth.setLEA_CONT_IMG("");

			}
		}
		// Writes the modified object back as the current draft.
		BusinessIfno.updateCurrentAuthInfo(auth);
	}

	// 读取暂存信息
	@SuppressWarnings("unchecked")
	private void restoreShopInfo() {

		BusinessIfno auth = BusinessIfno.getCurrentAuthInfo();

		String mergName = auth.getMERC_CNM();
		// Empty draft values leave the fields as they are instead of blanking them.
		if (!TextUtils.isEmpty(mergName)) {
			shopNameEdit.setText(mergName);
		}
		String merc_PROV = auth.getMERC_PROV();
		String merc_CITY = auth.getMERC_CITY();
		String merc_PROV_N = auth.getMERC_PROV_NAME();
		String merc_CITY_N = auth.getMERC_CITY_NAME();
		// The region is restored only if all four codes and names are present; the label uses one
		// space here and two after a pick.
		if (!TextUtils.isEmpty(merc_PROV) && !TextUtils.isEmpty(merc_CITY)
				&& !TextUtils.isEmpty(merc_PROV_N)
				&& !TextUtils.isEmpty(merc_CITY_N)) {
			provinceCode = merc_PROV;
			provinceName = merc_PROV_N;
			cityName = merc_CITY_N;
			cityCode = merc_CITY;

			regionText.setText(provinceName + " " + cityName);
		}

		String address = auth.getBUS_ADDR();

		if (!TextUtils.isEmpty(address)) {
			addressEdit.setText(address);
		}

		@SuppressWarnings("unused")
		String canBusiness = auth.getMGT_SCP();

		String regId = auth.getREG_ID();

		Map<String, File> map = auth.getCrp_map();
		// Puts the stored photo back into photoFiles, so a later save keeps it.
		if (map != null && map.get("LEA_CONT_IMG") != null) {
			photoFiles.put("0", map.get("LEA_CONT_IMG"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 暂存数据
			saveShopInfo();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismisses a still-visible loading dialog so it is not left showing after the activity is
		// gone.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

}
