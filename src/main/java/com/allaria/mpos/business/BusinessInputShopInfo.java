/*
 * Collects the first part of a merchant application (shop name, region, business address and one
 * licence photo) and mirrors them into the shared BusinessIfno cache. setInfoCache() copies the
 * views and fields into that cache and setPageValue() copies it back. They run around each
 * navigation (photo popup, region picker, title back, back key, next), so entries survive leaving
 * and returning. The region arrives from ListElectricProvinceActivity under request 146. Next
 * requires a photo and a passing checkNullOrEmpty() before opening BusinessInputBankInfo under
 * request 150, whose result 17 is passed back up as this screen finishes.
 */
package com.allaria.mpos.business;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.BusinessIfno;
import com.cybelor.welnovio.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BusinessInputShopInfo extends BaseActivity {

	private EditText edt_business_name;
	/**
	 * Region codes and names come from the picker result or the cache; setInfoCache() writes them
	 * even while they are null.
	 */
	private String mProvinceNo;
	private String mCityNo;
	private TextView edt_business_location;
	private EditText edt_business_address;
	private EditText edt_business_scope;
	private EditText edt_business_licensenumber;
	private LinearLayout ly_bu_license_number;
	private LinearLayout ly_business_location;
	private TextView btn_next;
	private PicPopupUtil picPopupUtil;
	/**
	 * Only key "0" is used, for the licence photo; an empty map means no photo and blocks Next.
	 */
	private Map<String, File> files = new HashMap<String, File>();
	private String mCityName;
	private String mProvinceName;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_business_info);
		// initView() must run first: it creates picPopupUtil and the views that the listeners and
		// setPageValue() use.
		initView();
		setOnClickListener();
		setPageValue();
	}

	private void setOnClickListener() {
		// 弹出选择照片
		picPopupUtil.setOnListener(new PicPopupUtil.OnListener() {

			@Override
			public void click_Result(View v) {
				switch (v.getId()) {
				case R.id.btn_take_photo:// 拍照选择
					picPopupUtil.startCamearPicCut();
					break;
				case R.id.btn_pick_photo:// 从相册中选择
					picPopupUtil.startImageCaptrue();
					break;
				case R.id.btn_comfirm:// 取消
					picPopupUtil.hidePopupWindows();
					break;
					
				default:
					break;
				}
				
				
			}
		});
		
//		经营地址下一步
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The photo is checked before any text field, so with no photo only its toast
				// appears.
				if(files.size()==0){
					alertToast("请拍摄照片");
				}else{
					if (checkNullOrEmpty()) {
						setInfoCache();
						invokeActivity(BusinessInputBankInfo.class, null, paras,
								150);
					}
				}
			}
		});

		ly_bu_license_number.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setInfoCache();
				picPopupUtil.showPopWindows(ly_bu_license_number);
			}
		});
		
		ly_business_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setInfoCache();
				// The picker must answer with result code 146 and the extras read in
				// onActivityResult.
				invokeActivity(ListElectricProvinceActivity.class, null, paras,
						146);
			}
		});
		
		((ImageView) findViewById(R.id.title_btn_lift)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setInfoCache();
				finish();
			}
		});
	}

	private void initView() {
		if (paras == null) {
			paras = new Bundle();
		}
		setTitleText("开通商户");
		this.initActionBar();

		edt_business_name = (EditText) findViewById(R.id.edt_business_name);
		edt_business_name.setFilters(flter(edt_business_name, 9006, 50));
		edt_business_location = (TextView) findViewById(R.id.edt_business_location);
		edt_business_address = (EditText) findViewById(R.id.edt_business_address);
		edt_business_address.setFilters(flter(edt_business_address, 9006, 60));
		edt_business_scope = (EditText) findViewById(R.id.edt_business_scope);
		edt_business_licensenumber = (EditText) findViewById(R.id.edt_business_licensenumber);
		ly_bu_license_number = (LinearLayout) findViewById(R.id.ly_bu_license_number);
		ly_business_location = (LinearLayout) findViewById(R.id.ly_business_location);
		btn_next = (TextView) findViewById(R.id.next);
		picPopupUtil = new PicPopupUtil(this);
		picPopupUtil.init();
		
	}

	//  检测数据是否顺序空
	private boolean checkNullOrEmpty() {
		// Checks stop at the first failure and show one toast: name, then region, then address,
		// with name and address each needing at least 7 characters after trimming. For example,
		// name "ABCDE" (5 characters) gives the short-name toast and returns false without looking
		// at the region.
		boolean isLegal = true;
		String busiName = edt_business_name.getText().toString().trim();
		String location = edt_business_location.getText().toString().trim();
		String address = edt_business_address.getText().toString().trim();
		if (TextUtils.isEmpty(busiName)) {
			alertToast("请输入商户名称");
			isLegal = false;
		}else if(busiName.length()<7){
			alertToast("商户名称少于7个字");
			isLegal = false;
		}else{
			 if (TextUtils.isEmpty(location) || TextUtils.isEmpty(mCityName) || TextUtils
			 .isEmpty(mProvinceName)) {
				 alertToast("请选择所在地区");
				 isLegal = false;
			 }else{
				 if (TextUtils.isEmpty(address)) {
					 alertToast("请输入经营地址");
					 isLegal = false;
				 }else if(address.length()<7){
					 alertToast("经营地址少于7个字");
					 isLegal = false;
				 }else{
					 
						if(!(TextUtils.equals(AuthInfo.getCurrentAuthInfo().getStateM142(), "3"))){
						}
				 }
				 
			 }
		}
		return isLegal;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every request code before the result is handled: the current fields are saved
		// and the cache is then restored, so unsaved edits survive and a newly picked region then
		// overrides it.
		setInfoCache();
		setPageValue();
		// Camera result (1) is handled only on RESULT_OK; crop result (2) is handled for any code
		// and relies on setLyImageView's null checks on data.
		switch (requestCode) {
		case 1:// 拍摄照片
			picPopupUtil.hidePopupWindows();
			if (resultCode == RESULT_OK) {
				setLyImageView(data, 1);
			}
			break;

		case 2:// 裁剪照片
			picPopupUtil.hidePopupWindows();
			setLyImageView(data, 2);
			break;
		case 146:
			if (resultCode == 146
					&& data!=null) {

				mCityName = data.getStringExtra("City");
				mCityNo =  data.getStringExtra("CityNumber");
				mProvinceNo  =  data.getStringExtra("ProvinceNumber");
				mProvinceName =  data.getStringExtra("Province");
				
				if (TextUtils.isEmpty(mCityName) || TextUtils.isEmpty(mProvinceName) ) {
					alertToast("请选择所在地区");
				} else {
					edt_business_location.setText(mProvinceName + "  "
							+ mCityName);
					// Saved at once so the cache holds the new region rather than the one
					// setPageValue() restored above.
					setInfoCache();
				}

			}
			break;
			
		case 150:
			// Result 17 from the bank step is forwarded to this screen's caller with the same
			// data, and this screen closes.
			if(resultCode==17){
				setResult(17, data);
				finish();
			}
		default:
			break;

		}
	}

	private void setLyImageView(Intent data, int photoRequestTakephoto) {

		if (photoRequestTakephoto == 1) {

			// Success stores the popup's temp file as the photo; failure resets the placeholder
			// background and drops the photo so Next stays blocked.
			boolean flag = ImageLoader.showAndSaveImage(this ,
					ly_bu_license_number,
					picPopupUtil.getTempFile().getPath(),
					1, data);

			if (flag) {
				files.put("0", picPopupUtil.getTempFile());

			} else {
				ly_bu_license_number.setBackgroundResource(R.drawable.phoneb);
				files.remove("0");
			}

		} else if (photoRequestTakephoto == 2
				&& (data != null) && (data.getData() != null)) {// 裁剪照片的处理

			// 裁剪照片
			Uri ad = data.getData();

			String[] pict = { MediaColumns.DATA };

			File tempFile;

			// When the query returns no cursor, the Uri's own path is used as the file; otherwise
			// the popup's temp file is used.
			if (managedQuery(ad, pict, null, null, null) == null) {

				Uri addp = data.getData();
				String filepath = addp.getPath();

				tempFile = new File(filepath);
			} else {
				tempFile = picPopupUtil.getTempFile();
			}

			// A path containing ".jpg" is reduced to its parent directory, so /a/b/x.jpg becomes
			// /a/b and the photo file name from picPopupUtil is resolved inside it.
			if (tempFile.getPath().contains(".jpg")) {
				tempFile = tempFile.getParentFile();
			}

			File tempFile1 = new File(tempFile, picPopupUtil.getPhotoFileName());

			boolean flag = ImageLoader .showAndSaveImage(this , ly_bu_license_number,
					tempFile1.getPath(), 2, data);

			if (flag) {
				files.put("0", tempFile1);
			} else {
				ly_bu_license_number.setBackgroundResource(R.drawable.phoneb);
				files.remove("0");
			}
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setInfoCache() {
		BusinessIfno businessIfno = BusinessIfno.getCurrentAuthInfo();
		String busiName = edt_business_name.getText().toString().trim();
		Log.e("get", "setPageValue: "+busiName);
		edt_business_location.getText().toString().trim();
		String address = edt_business_address.getText().toString().trim();
		businessIfno.setMERC_CNM(busiName);
		businessIfno.setMERC_PROV(mProvinceNo);
		businessIfno.setMERC_PROV_NAME(mProvinceName);
		businessIfno.setMERC_CITY(mCityNo);
		businessIfno.setMERC_CITY_NAME(mCityName);
		businessIfno.setBUS_ADDR(address);
		// With no photo in the map, the cached image fields are left as they were.
		if(files.size()!=0){
			if(files.containsKey("0")){
				File file = files.get("0");
				businessIfno.setCrp_map("LEA_CONT_IMG", file);
				businessIfno.setLEA_CONT_IMG(file.getName());
			}else{
				businessIfno.setCrp_map("LEA_CONT_IMG", null);
				businessIfno.setLEA_CONT_IMG("");
			}
		}

		BusinessIfno.updateCurrentAuthInfo(businessIfno);
	}

	private void setPageValue() {
		BusinessIfno businessIfno = BusinessIfno.getCurrentAuthInfo();

		// 1 商户名
		String merc_CNM = businessIfno.getMERC_CNM();
		if (!TextUtils.isEmpty(merc_CNM)) {
			Log.e("set", "setPageValue: "+merc_CNM);
			edt_business_name.setText(merc_CNM);
		}
		
		// 2 所在地
		String merc_PROV = businessIfno.getMERC_PROV();
		String merc_CITY = businessIfno.getMERC_CITY();
		String merc_PROV_Name = businessIfno.getMERC_PROV_NAME();
		String merc_CITY_Name = businessIfno.getMERC_CITY_NAME();
		if (!TextUtils.isEmpty(merc_PROV) && !TextUtils.isEmpty(merc_CITY) && 
				!TextUtils.isEmpty(merc_PROV_Name) && !TextUtils.isEmpty(merc_CITY_Name)) {
			mProvinceNo = merc_PROV;
			mProvinceName = merc_PROV_Name;
			mCityName = merc_CITY_Name;
			mCityNo = merc_CITY;
			edt_business_location.setText(mProvinceName +" "+mCityName );
		}

		// 3 经营地址
		String bus_ADDR = businessIfno.getBUS_ADDR();
		if (!TextUtils.isEmpty(bus_ADDR)) {
			edt_business_address.setText(bus_ADDR);
		}
		
		businessIfno.getMGT_SCP();
		businessIfno.getREG_ID();
		// Restores the cached photo into files so a returning screen still counts the photo as
		// taken.
		if (businessIfno.getCrp_map() != null) {
			Object img = businessIfno.getCrp_map().get("LEA_CONT_IMG");
			if (img instanceof File) {
				files.put("0", (File) img);
			}
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event saves, not auto-repeats; super then handles the key as
		// usual.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setInfoCache();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// loadingDialog is inherited; it is dismissed so a visible dialog is not left attached to
		// the finished activity.
		if(loadingDialog!=null&&loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}
}
