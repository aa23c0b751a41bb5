/*
 * Collects the legal person's name, ID number, email, recommendation code, rate choice and ID
 * photos for opening a merchant account. onCreate builds the views, asks the server for the rate
 * name (M291), wires the listeners and then fills the form from the current BusinessIfno record,
 * or first refetches that record (M164) when the review state starts with "3". Photos picked
 * through PicPopupUtil come back in onActivityResult and are kept in files under slots "0" to "3".
 * Pressing next validates the form, then runs the recommendation-code check (M165) and the
 * blacklist check (M144) in a chain before opening BusinessInputShopInfo. setInfoCache and
 * setPageValue copy data between the form and that record, so the order of these calls decides
 * which values win.
 */
package com.allaria.mpos.business;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.BusinessIfno;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.ui.activity.BusinessStore;
import com.allaria.mpos.ui.dialog.ToastInfoDialog;
import com.allaria.mpos.utils.IDnumDistinguish;
import com.cybelor.welnovio.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 开通商户：填写法人信息及证件照片
 */
public class BusinessInputPersonInfo extends BaseActivity {
	/**
	 * Slot keys map to the photo areas: "0" ID front, "1" ID back, "2" hand-held ID, "3"
	 * storefront. Only "0" to "2" are written to and read from the cache.
	 */
	private Map<String, File> files = new HashMap<String, File>();// 存储拍照后的照片文件
	private EditText edt_realName, edt_idCard, edt_email, edt_recom_code;
	private ImageView iv_back;
	private LinearLayout ly_positive, ly_negative, ly_person_positive, ly_rent_img;

	private String AGT_MERC_ID = "";
	private String AGT_MERC_NM = "";
	private PicPopupUtil picPopupUtil;// 图片上传工具类对象
	/**
	 * Set to 1 to 4 by the photo areas just before the popup opens; setLyImageView maps it to slot
	 * key tempInt minus 1 when the picture comes back.
	 */
	private int tempInt;// 当前选择的图片位置

	private TextView btn_next;
	private String fem;
	private String feme;
	private RadioGroup ratecheck;

	/**
	 * Field initializers run in order, and fem is still null here, so ratestype starts as null
	 * until a radio button is checked.
	 */
	String ratestype = fem;
	private RadioButton radio0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The calls below must stay in this order: initView creates picPopupUtil and the views
		// that setOnClickListener uses. The rate listener must be attached before setView, so that
		// ratecheck.check in setPageValue also sets ratestype.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_business_personinfo);
		// The phone number passed in under "REG" is stored in BusinessStore for the later steps of
		// the flow.
		String phone = getIntent().getStringExtra("REG");
		BusinessStore.getCurrentInstance().setMBL_NO(phone);
		Log.d("apkp",phone+"///"+BusinessStore.getCurrentInstance().getMBL_NO());
		initView();
		getFEM();
		setOnClickListener();
		setView();
	}

	/**
	 * Picks where the form values come from, based on the first character of the review state.
	 * Example: "31" is cut to "3" and triggers a refetch through getNoShopInfo; an empty state or
	 * "2" loads straight from the local cache.
	 */
	private void setView() {
		AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
		String stateM142 = authInfo.getStateM142();
		// 根据审核状态决定从缓存取值或重新查询
		if (TextUtils.isEmpty(stateM142)) {
			setPageValue();
		} else {
			if (stateM142.length() > 1) {
				stateM142 = stateM142.substring(0, 1);
			}
			if (TextUtils.equals(stateM142, "3")) {
				getNoShopInfo();
			} else {
				setPageValue();
			}
		}
	}

	/**
	 * Every listener only records state or starts an action. Results come back asynchronously
	 * through onActivityResult or the HTTP callbacks.
	 */
	private void setOnClickListener() {
		// 相册 拍照 取消的回调接口实现
		picPopupUtil.setOnListener(new PicPopupUtil.OnListener() {

			@Override
			public void click_Result(View view) {
				switch (view.getId()) {
				case R.id.btn_take_photo:// 拍照获取图片
					picPopupUtil.startCamearPicCut();
					break;
				case R.id.btn_pick_photo:// 选取相册获取图片
					picPopupUtil.startImageCaptrue();
					break;
				case R.id.btn_comfirm:
					picPopupUtil.hidePopupWindows();
					break;
				}
			}
		});

		ratecheck.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The first button takes the current value of fem and the second takes "2".
				ratestype = checkedId == radio0.getId() ? fem : "2";// 选择定额费率
				Log.d("bus", ratestype + "///" + checkedId);
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBlacklistResult();
			}
		});

		ly_positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picPopupUtil.showPopWindows(ly_positive);
				// tempInt is set after the popup is shown, but before any camera or gallery result
				// can arrive, so onActivityResult always sees the slot of the last area tapped.
				tempInt = 1;
			}
		});

		ly_negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picPopupUtil.showPopWindows(ly_negative);
				tempInt = 2;

			}
		});

		ly_person_positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picPopupUtil.showPopWindows(ly_person_positive);
				tempInt = 3;

			}
		});

		ly_rent_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picPopupUtil.showPopWindows(ly_rent_img);
				tempInt = 4;
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The form is saved before finishing, so reopening the screen restores it through
				// setPageValue.
				setInfoCache();
				finish();
			}
		});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing one toast. The ID number
	 * must be exactly 18 characters and pass IDnumDistinguish.validate before the email,
	 * recommendation code and rate are looked at.
	 */
	protected void getBlacklistResult() {
		String realName = edt_realName.getText().toString().trim();// 姓名
		String idCard = edt_idCard.getText().toString().trim();// 身份证
		String email = edt_email.getText().toString().trim();// 邮箱
		String recomCode = edt_recom_code.getText().toString().trim();// 推荐码

		if (TextUtils.isEmpty(realName)) {
			alertToast("输入姓名");
		} else if (TextUtils.isEmpty(idCard)) {
			alertToast("输入身份证号码");
		} else if (idCard.length() != 18) {
			alertToast("身份证位数不对");
		} else {
			IDnumDistinguish dinum = new IDnumDistinguish(idCard, null);
			if (!dinum.validate()) {
				alertToast("身份证号码错误,请重新输入");
				return;
			} else if (TextUtils.isEmpty(email)) {
				alertToast("输入电子邮箱");
			} else if (!isEmail(email)) {
				// 检查email的合法性
				alertToast("邮箱格式错误，请重新输入");
			} else if (TextUtils.isEmpty(recomCode)) {
				alertToast("当前推荐码不存在，请联系销售人员领取");
			} else if (TextUtils.isEmpty(ratestype)) {
				alertToast("你没有选择费率，请选择");
			} else {
				// 检查照片是否存在
				if (!TextUtils.equals(AuthInfo.getCurrentAuthInfo().getStateM142(), "3")) {
					// When the state is not exactly "3", the photos in slots 0, 1 and 2
					// are required. Here the full state is compared, not its first character as in
					// setView, so "31" takes this branch.
					if (!files.containsKey("0") || !files.containsKey("1") || !files.containsKey("2")) {
						alertToast("请拍摄照片");
						return;
					}
				} else {

					// In state "3" the count of stored photos decides: fewer than three stops with
					// a toast, three or four pass.
					if (files.size() == 0) {
						alertToast("请拍摄照片");
						return;
					} else if (files.size() == 1) {
						alertToast("请拍摄照片");
						return;
					} else if (files.size() == 2) {
						alertToast("请拍摄照片");
						return;
					} else if (files.size() == 3) {

					} else if (files.size() == 4) {

					}
				}

				// With a recommendation code, the M165 lookup runs first and getBlackList is
				// started from its success callback.
				if (TextUtils.isEmpty(recomCode)) {
					getBlackList();
				} else {
					getCodeShopInfo();
				}
			}
		}
	}

	/**
	 * Sends M291 with the token and shows the loading dialog until the callback returns. A missing
	 * result means no response, reported as a network problem. A non-success code leaves fem and
	 * radio0 unchanged.
	 */
	private void getFEM() {
		loadingDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("TRDE_CODE", OAPPMCA1.M291);
		map.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());

		InvokeHTTP.getInstance().invoke(OAPPMCA1.M291, map, new InvokeHTTP.InvokeCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void execute(Object result) {
				if (loadingDialog.isShowing()) {
					loadingDialog.hide();
				}
				@SuppressWarnings("rawtypes")
				Map resultMap = null;

				if (result != null) {
					resultMap = (Map<String, Object>) result;
					Log.e("M291", "execute: " + resultMap);
					if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
						// MODELNAME becomes fem, the rate type of the first option.
						fem = resultMap.get("MODELNAME").toString();
						radio0.setText(fem);
					}
				} else {
					ApplicationEx.get().alertToast("请检查当前网络");
				}
			}
		});
	}

	/**
	 * paras comes from the base activity and is forced to be non-null because getBlackList passes
	 * it to invokeActivity.
	 */
	private void initView() {
		if (paras == null) {
			paras = new Bundle();
		}
		setTitleText("开通商户");
		initActionBar();
		edt_realName = (EditText) findViewById(R.id.edt_shop_realname);// 真实姓名
		edt_idCard = (EditText) findViewById(R.id.edt_shop_idcard);// 身份证号
		edt_email = (EditText) findViewById(R.id.edt_shop_email);// 邮箱
		ly_positive = (LinearLayout) findViewById(R.id.ly_positive);// 身份证正面
		ly_negative = (LinearLayout) findViewById(R.id.ly_negative);// 身份证反面
		edt_recom_code = (EditText) findViewById(R.id.edt_shop_recom_code);// 推荐码
		ratecheck = (RadioGroup) findViewById(R.id.ratecheck);
		iv_back = (ImageView) findViewById(R.id.title_btn_lift);
		ly_person_positive = (LinearLayout) findViewById(R.id.ly_person_positive);// 手持
		ly_rent_img = (LinearLayout) findViewById(R.id.ly_rent_img);// 门头照片
		radio0 = (RadioButton) findViewById(R.id.radio0);
		btn_next = (TextView) findViewById(R.id.next);

		picPopupUtil = new PicPopupUtil(this);
		picPopupUtil.init();

		// はじめ設定
		if (AuthInfo.getCurrentAuthInfo().getAGT_REC_CD() != null
				&& !AuthInfo.getCurrentAuthInfo().getAGT_REC_CD().equals("")) {
			edt_recom_code.setText(AuthInfo.getCurrentAuthInfo().getAGT_REC_CD());
		}
		// The input filters come from the base activity's flter helper.
		edt_realName.setFilters(flter(edt_realName, 9006, 10));
		edt_idCard.setFilters(flter(edt_idCard, 9007, 0));
		edt_email.setFilters(flter(edt_realName, 9006, 40));
		edt_recom_code.setFilters(flter(edt_recom_code, 9006, 5));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The current fields and photos are saved first and the cache is then reloaded into the
		// slots, so unsaved edits survive and the new result below overrides only its own slot.
		// The setInfoCache call at the end then saves the merged set. Example: the front was
		// cached and the back is just taken, so both end up cached.
		setInfoCache();
		setPageValue();

		// Request codes 1 and 2 are the camera and gallery results started through PicPopupUtil.
		// 145 is the BusinessInputShopInfo screen opened by getBlackList.
		switch (requestCode) {
		case 1:// 拍照后
			picPopupUtil.hidePopupWindows();
			Log.d("bus", picPopupUtil.getTempFile().getPath() + "t");
			// Only a camera result of RESULT_OK is applied. Gallery results are applied whatever
			// the result code, and setLyImageView skips them when data is null.
			if (resultCode == RESULT_OK) {
				setLyImageView(data, 1);
			}
			break;
		case 2:// 相册获取
			picPopupUtil.hidePopupWindows();
			Log.d("bus", picPopupUtil.getTempFile().getPath() + "g");
			setLyImageView(data, 2);
			break;
		case 145:
			// Result code 17 from the next screen is passed back up with its data, and this screen
			// closes so the flow unwinds.
			if (resultCode == 17) {
				setResult(17, data);
				finish();
			}
			break;

		default:
			break;
		}
		setInfoCache();
	}

	/**
	 * Shows the returned picture in the area picked by tempInt and records its file under that
	 * slot. A failed show resets the area to the placeholder and removes the slot, so the photo
	 * checks in getBlacklistResult fail for it. Camera results use PicPopupUtil's temp file
	 * directly. Gallery results get their path through the steps below.
	 */
	private void setLyImageView(Intent data, int photoRequestTakephoto) {
		if (photoRequestTakephoto == 1) {// 拍照

			if (tempInt == 1) {
				boolean flag = ImageLoader.showAndSaveImage(this, ly_positive, picPopupUtil.getTempFile().getPath(), 1,
						data);
				if (flag) {
					files.put("0", picPopupUtil.getTempFile());
				} else {
					ly_positive.setBackgroundResource(R.drawable.phoneb);
					files.remove("0");
				}

			} else if (tempInt == 2) {
				Log.d("bus", picPopupUtil.getTempFile().getPath() + "2");
				boolean flag = ImageLoader.showAndSaveImage(this, ly_negative, picPopupUtil.getTempFile().getPath(), 1,
						data);
				if (flag) {
					files.put("1", picPopupUtil.getTempFile());
				} else {
					ly_negative.setBackgroundResource(R.drawable.phoneb);
					files.remove("1");
				}

			} else if (tempInt == 3) {
				Log.d("bus", picPopupUtil.getTempFile().getPath() + "3");
				boolean flag = ImageLoader.showAndSaveImage(this, ly_person_positive, picPopupUtil.getTempFile().getPath(), 1,
						data);
				if (flag) {
					files.put("2", picPopupUtil.getTempFile());
				} else {
					ly_person_positive.setBackgroundResource(R.drawable.phoneb);
					files.remove("2");
				}

			} else if (tempInt == 4) {
				boolean flag = ImageLoader.showAndSaveImage(this, ly_rent_img, picPopupUtil.getTempFile().getPath(), 1,
						data);
				if (flag) {
					files.put("3", picPopupUtil.getTempFile());
				} else {
					ly_rent_img.setBackgroundResource(R.drawable.phoneb);
					files.remove("3");
				}
			}
		} else if (photoRequestTakephoto == 2) {// 相册获取
			if (data != null) {

				if (tempInt == 1) {
					Uri ad = data.getData();
					String[] pict = { MediaStore.Images.Media.DATA };
					// A null cursor means the media store could not resolve the URI, so the URI's
					// own path is used. Otherwise the popup's temp file is the base.
					Cursor cursor = managedQuery(ad, pict, null, null, null);
					File tempFile;
					if (cursor == null) {
						Uri addp = data.getData();
						String filepath = addp.getPath();
						tempFile = new File(filepath);
					} else {
						tempFile = picPopupUtil.getTempFile();

					}
					// A base path holding ".jpg" is treated as a file and replaced by its folder,
					// and a new photo name is then put inside it. Example: "/p/a.jpg" becomes
					// "/p/" plus getPhotoFileName().
					if (tempFile.getPath().contains(".jpg")) {
						tempFile = tempFile.getParentFile();
					}
					tempFile = new File(tempFile, picPopupUtil.getPhotoFileName());

					// Mode 2 tells ImageLoader the picture comes from the gallery data, not the
					// camera temp file.
					boolean flag = ImageLoader.showAndSaveImage(this, ly_positive, tempFile.getPath(), 2, data);
					if (flag) {
						files.put("0", tempFile);
						Log.d("tag", tempFile.getPath());
					} else {
						ly_positive.setBackgroundResource(R.drawable.phoneb);
						files.remove("0");
					}

				} else if (tempInt == 2) {

					Uri ad = data.getData();
					String[] pict = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(ad, pict, null, null, null);
					File tempFile;
					if (cursor == null) {
						Uri addp = data.getData();
						String filepath = addp.getPath();
						tempFile = new File(filepath);
					} else {
						tempFile = picPopupUtil.getTempFile();

					}
					if (tempFile.getPath().contains(".jpg")) {
						tempFile = tempFile.getParentFile();
					}
					Log.d("tag", tempFile.getPath());
					tempFile = new File(tempFile, picPopupUtil.getPhotoFileName());
					boolean flag = ImageLoader.showAndSaveImage(this, ly_negative, tempFile.getPath(), 2, data);
					if (flag) {
						files.put("1", tempFile);
					} else {
						ly_negative.setBackgroundResource(R.drawable.phoneb);
						files.remove("1");
					}

				} else if (tempInt == 3) {
					Uri ad = data.getData();
					String[] pict = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(ad, pict, null, null, null);
					File tempFile;
					if (cursor == null) {
						Uri addp = data.getData();
						String filepath = addp.getPath();
						tempFile = new File(filepath);
					} else {
						tempFile = picPopupUtil.getTempFile();

					}
					if (tempFile.getPath().contains(".jpg")) {
						tempFile = tempFile.getParentFile();
					}
					tempFile = new File(tempFile, picPopupUtil.getPhotoFileName());
					boolean flag = ImageLoader.showAndSaveImage(this, ly_person_positive, tempFile.getPath(), 2, data);
					if (flag) {
						files.put("2", tempFile);
					} else {
						ly_person_positive.setBackgroundResource(R.drawable.phoneb);
						files.remove("2");
					}
				} else if (tempInt == 4) {
					Uri ad = data.getData();
					String[] pict = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(ad, pict, null, null, null);
					File tempFile;
					if (cursor == null) {
						Uri addp = data.getData();
						String filepath = addp.getPath();
						tempFile = new File(filepath);
					} else {
						tempFile = picPopupUtil.getTempFile();

					}
					if (tempFile.getPath().contains(".jpg")) {
						tempFile = tempFile.getParentFile();
					}
					tempFile = new File(tempFile, picPopupUtil.getPhotoFileName());
					boolean flag = ImageLoader.showAndSaveImage(this, ly_rent_img, tempFile.getPath(), 2, data);
					if (flag) {
						files.put("3", tempFile);
					} else {
						ly_rent_img.setBackgroundResource(R.drawable.phoneb);
						files.remove("3");
					}

				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sends M144 with list type "01" and the name and ID number. The next button stays disabled
	 * while the request is pending, and every callback path enables it again, so double taps
	 * cannot start a second request.
	 */
	private void getBlackList() {
		String realName = edt_realName.getText().toString().trim();// 姓名
		String idCard = edt_idCard.getText().toString().trim();// 身份证
		edt_email.getText().toString().trim();// 邮箱

		btn_next.setEnabled(false);
		loadingDialog.show();

		Map<String, String> map = new HashMap<String, String>();
		map.put("TRDE_CODE", OAPPMCA1.M144);
		map.put("BLK_TYP", "01");
		map.put("CRP_NM", realName);
		map.put("CRP_ID_NO", idCard);

		InvokeHTTP.getInstance().invoke(OAPPMCA1.M144, map, new InvokeHTTP.InvokeCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void execute(Object result) {
				if (loadingDialog.isShowing()) {
					loadingDialog.hide();
				}
				@SuppressWarnings("rawtypes")
				Map resultMap = null;

				if (result != null) {
					resultMap = (Map<String, Object>) result;
					if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
						// The form is saved before BusinessInputShopInfo opens, so the next screen
						// reads the current values from the cache.
						setInfoCache();
						btn_next.setEnabled(true);
						invokeActivity(BusinessInputShopInfo.class, null, paras, 145);
					} else {
						btn_next.setEnabled(true);
						ApplicationEx.get().alertToast(resultMap.get(HttpCode.RETURNCON).toString());
					}
				} else {
					btn_next.setEnabled(true);
					ApplicationEx.get().alertToast("请检查当前网络");
				}
			}
		});
	}

	/**
	 * Checks the recommendation code with M165. On success the agent merchant id and name are kept
	 * for setInfoCache, then the blacklist check starts, which disables the button again.
	 */
	private void getCodeShopInfo() {
		String recomCode = edt_recom_code.getText().toString().trim();// 推荐码
		btn_next.setEnabled(false);
		loadingDialog.show();

		Map<String, String> map = new HashMap<String, String>();
		map.put("TRDE_CODE", OAPPMCA1.M165);
		map.put("AGT_REC_CD", recomCode);
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M165, map, new InvokeHTTP.InvokeCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void execute(Object result) {
				if (loadingDialog.isShowing()) {
					loadingDialog.hide();
				}

				@SuppressWarnings("rawtypes")
				Map resultMap = null;

				if (result != null) {
					resultMap = (Map<String, Object>) result;
					if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
						btn_next.setEnabled(true);
						AGT_MERC_ID = resultMap.get("AGT_MERC_ID").toString();
						AGT_MERC_NM = resultMap.get("AGT_MERC_NM").toString();
						getBlackList();// 开启黑名单验证
					} else {
						btn_next.setEnabled(true);
						ApplicationEx.get().alertToast("当前推荐码不存在，请联系销售人员领取");
					}
				} else {
					btn_next.setEnabled(true);
					ApplicationEx.get().alertToast("请检查当前网络");
				}
			}
		});
	}

	/**
	 * Writes the form fields, agent details and rate type into the current BusinessIfno record and
	 * stores it. The photo entries are rewritten only when files holds at least one slot. Each of
	 * slots "0" to "2" is then set to its file and name, or cleared to null and "" when missing.
	 */
	private void setInfoCache() {
		String realName = edt_realName.getText().toString().trim();// 姓名
		String idCard = edt_idCard.getText().toString().trim();// 身份证
		String email = edt_email.getText().toString().trim();// 邮箱
		String recomCode = edt_recom_code.getText().toString().trim();// 推荐码

		BusinessIfno currentAuthInfo = BusinessIfno.getCurrentAuthInfo();
		currentAuthInfo.setCRP_NM(realName);
		currentAuthInfo.setCRP_ID_NO(idCard);
		currentAuthInfo.setMERC_CHK_EMAIL(email);

		currentAuthInfo.setAGT_REC_CD(recomCode);
		currentAuthInfo.setAGT_MERC_ID(AGT_MERC_ID);
		currentAuthInfo.setAGT_MERC_NM(AGT_MERC_NM);
		currentAuthInfo.setRATE_STYPLE(ratestype);

		// 图片缓存
		Log.d("bus", ratestype + "///" + files.size());
		if (files.size() != 0) {
			if (files.containsKey("0") == true) {
				currentAuthInfo.setCrp_map("CRP_ABOVE_IMG", files.get("0"));
				currentAuthInfo.setCRP_ABOVE_IMG(files.get("0").getName());

			} else {
				currentAuthInfo.setCrp_map("CRP_ABOVE_IMG", null);
				currentAuthInfo.setCRP_ABOVE_IMG("");
			}
			if (files.containsKey("1") == true) {
				currentAuthInfo.setCrp_map("CRP_BELOW_IMG", files.get("1"));
				currentAuthInfo.setCRP_BELOW_IMG(files.get("1").getName());

			} else {
				currentAuthInfo.setCrp_map("CRP_BELOW_IMG", null);
				currentAuthInfo.setCRP_BELOW_IMG("");
			}
			if (files.containsKey("2") == true) {
				currentAuthInfo.setCrp_map("HAND_ID_IMG", files.get("2"));
				currentAuthInfo.setHAND_ID_IMG(files.get("2").getName());

			} else {
				currentAuthInfo.setCrp_map("HAND_ID_IMG", null);
				currentAuthInfo.setHAND_ID_IMG("");
			}

		}

		BusinessIfno.updateCurrentAuthInfo(currentAuthInfo);
	}

	/**
	 * Loads the cached record into the form. Fields only overwrite the form when the cache has a
	 * non-empty value, while the agent id and name are always taken from it.
	 */
	private void setPageValue() {
		// 取值缓存
		BusinessIfno currentAuthInfo = BusinessIfno.getCurrentAuthInfo();

		String crp_NM = currentAuthInfo.getCRP_NM();
		if (!TextUtils.isEmpty(crp_NM)) {
			edt_realName.setText(crp_NM);
			// This puts the cursor at the end. Example: a 2-character name gives
			// index 2.
			edt_realName.setSelection(crp_NM.length());
		}
		if (!TextUtils.isEmpty(currentAuthInfo.getRATE_STYPLE())) {
			// Only "14" and "2" select a button. Checking one fires the rate listener, which then
			// sets ratestype: fem for the first button, "2" for the second. Any other cached value
			// leaves the group as it is.
			if (currentAuthInfo.getRATE_STYPLE().equals("14")) {
				ratecheck.check(ratecheck.getChildAt(0).getId());
			} else if (currentAuthInfo.getRATE_STYPLE().equals("2")) {
				ratecheck.check(ratecheck.getChildAt(1).getId());
			}
		}
		String idCard = currentAuthInfo.getCRP_ID_NO();
		if (!TextUtils.isEmpty(idCard)) {
			edt_idCard.setText(idCard);
		}
		String email = currentAuthInfo.getMERC_CHK_EMAIL();
		if (!TextUtils.isEmpty(email)) {
			edt_email.setText(email);
		}
		String agt_REC_CD = currentAuthInfo.getAGT_REC_CD();
		if (!TextUtils.isEmpty(agt_REC_CD)) {
			edt_recom_code.setText(agt_REC_CD);

		}
		AGT_MERC_ID = currentAuthInfo.getAGT_MERC_ID();
		AGT_MERC_NM = currentAuthInfo.getAGT_MERC_NM();

		// 设置图片
		Map<String, File> crp_map = currentAuthInfo.getCrp_map();
		// Cached photos are put back into files and drawn as the area backgrounds. The bitmaps are
		// decoded with the size argument 200, and if a decode fails the slot is still kept.
		if (crp_map.containsKey("CRP_ABOVE_IMG")) {
			File file = crp_map.get("CRP_ABOVE_IMG");
			if (file != null) {
				files.put("0", file);
				Bitmap leftBitmap = ImageLoader.decodeSampledBitmapFromResource(files.get("0").getPath(), 200);
				if (leftBitmap != null) {
					ly_positive.setBackgroundDrawable(new BitmapDrawable(leftBitmap));
				}
			}
		}
		if (crp_map.containsKey("CRP_BELOW_IMG")) {
			File fileOther = crp_map.get("CRP_BELOW_IMG");
			if (fileOther != null) {
				files.put("1", fileOther);
				Bitmap rightBitmap = ImageLoader.decodeSampledBitmapFromResource(files.get("1").getPath(), 200);
				if (rightBitmap != null) {
					ly_negative.setBackgroundDrawable(new BitmapDrawable(rightBitmap));
				}
			}
		}
		if (crp_map.containsKey("HAND_ID_IMG")) {
			File fileOther = crp_map.get("HAND_ID_IMG");
			if (fileOther != null) {
				files.put("2", fileOther);
				Bitmap rightBitmap = ImageLoader.decodeSampledBitmapFromResource(files.get("2").getPath(), 200);
				if (rightBitmap != null) {
					ly_person_positive.setBackgroundDrawable(new BitmapDrawable(rightBitmap));
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The form is saved on every key press, before the default handling of the key.
		setInfoCache();
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setInfoCache();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 匹配Email
	 */
	public static boolean isEmail(String email) {
		boolean isValid = false;
		if (TextUtils.isEmpty(email)) {
			return isValid;
		}
		// The Java class [\w[.-]] is the union of word characters, dot and hyphen. The address
		// must be such characters, then "@", then more of them, then a dot and only word
		// characters at the end. Example: "a.b@c-d.com" matches, while "a@b" fails because it has
		// no dot after "@".
		String expression = "[\\w[.-]]+@[\\w[.-]]+\\.[\\w]+";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 查询最新记录中商户的信息
	 */
	@SuppressWarnings("unchecked")
	protected void getNoShopInfo() {
		// Sends M164 for the current merchant and copies the returned fields into the current
		// BusinessIfno record. On success the record is saved, ATH_DAT is shown in ToastInfoDialog
		// under request code 289, and setPageValue redraws the form from the updated record.
		final BusinessIfno busInfo = BusinessIfno.getCurrentAuthInfo();
		loadingDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("TRDE_CODE", OAPPMCA1.M164);
		map.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		map.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M164, map, new InvokeHTTP.InvokeCallback() {

			@Override
			public void execute(Object result) {
				if (loadingDialog.isShowing()) {
					loadingDialog.hide();
				}

				Map<String, Object> resultMap = null;
				if (result != null) { // 请求成功
					Log.e("拒绝原因", "execute: " + result);
					resultMap = (Map<String, Object>) result;
					if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
						resultMap.get("ATH_DAT").toString();
						busInfo.setMERC_PROV(resultMap.get("MERC_PROV").toString());
						busInfo.setMERC_PROV_NAME(resultMap.get("PROV_NM").toString());
						busInfo.setMERC_CITY(resultMap.get("MERC_CITY").toString());
						busInfo.setMERC_CITY_NAME(resultMap.get("CITY_NM").toString());
						busInfo.setJRN_NO(resultMap.get("JRN_NO").toString());
						busInfo.setCRP_NM(resultMap.get("CRP_NM").toString());
						busInfo.setCRP_ID_NO(resultMap.get("CRP_ID_NO").toString());
						busInfo.setMERC_CHK_EMAIL(resultMap.get("MERC_CHK_EMAIL").toString());
						busInfo.setCRP_ABOVE_IMG_verify(resultMap.get("CRP_ABOVE_IMG").toString());
						busInfo.setCRP_BELOW_IMG_verify(resultMap.get("CRP_BELOW_IMG").toString());
						busInfo.setMERC_CNM(resultMap.get("MERC_CNM").toString());
						busInfo.setBUS_ADDR(resultMap.get("BUS_ADDR").toString());
						busInfo.setSTL_SIGN(resultMap.get("STL_SIGN").toString());
						busInfo.setLBNK_NO(resultMap.get("WC_LBNK_NO").toString());
						busInfo.setLBNK_NM(resultMap.get("OPN_BNK_DESC").toString());
						busInfo.setBNK_ACNM(resultMap.get("BNK_ACNM").toString());
						busInfo.setSTL_OAC(resultMap.get("STL_OAC").toString());

						// TRM_SN is the only field here with a null check; when it is absent it
						// becomes "". Every other key must be present in the response.
						if (resultMap.get("TRM_SN") == null) {
							busInfo.setTRM_SN("");
						} else {
							busInfo.setTRM_SN(resultMap.get("TRM_SN").toString());
						}
						busInfo.setBCD_ABOVE_IMG_verify(resultMap.get("BCD_ABOVE_IMG").toString());
						busInfo.setBCD_BELOW_IMG_verify(resultMap.get("BCD_BELOW_IMG").toString());
						busInfo.setAGT_REC_CD(resultMap.get("AGT_REC_CD").toString());
						busInfo.setAGT_MERC_ID(resultMap.get("AGT_MERC_ID").toString());
						busInfo.setAGT_MERC_NM(resultMap.get("AGT_MERC_NM").toString());
						busInfo.setHAND_ID_IMG_verify(resultMap.get("HAND_ID_IMG").toString());
						busInfo.setLEA_CONT_IMG_verify(resultMap.get("LEA_CONT_IMG").toString());
						BusinessIfno.updateCurrentAuthInfo(busInfo);

						Intent intent = new Intent(BusinessInputPersonInfo.this, ToastInfoDialog.class);
						Bundle b = new Bundle();
						b.putInt("DIALOG_TYPE", 1);
						b.putString("DIALOG_MSG", resultMap.get("ATH_DAT").toString());

						intent.putExtras(b);
						startActivityForResult(intent, 289);

						setPageValue();

					} else if (resultMap.containsKey(HttpCode.RETURNCON)) {
						ApplicationEx.get().alertToast(resultMap.get(HttpCode.RETURNCON).toString());
					}
				} else {
					ApplicationEx.get().alertToast("请检查当前网络");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loading dialog is dismissed, and the cached merchant record is cleared when the
		// activity is destroyed, so a later run starts from an empty form.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			BusinessIfno.getCurrentAuthInfo().clear();
		}
	}

}
