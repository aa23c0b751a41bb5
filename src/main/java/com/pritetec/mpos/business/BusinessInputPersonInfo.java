/*
 * Collects a legal person's name, ID number, email, referral code, rate choice and up to four
 * photos for opening a merchant, and keeps them as a draft in the BusinessIfno record while the
 * user leaves for image picking. onCreate builds the views, binds listeners, then either queries
 * merchant info from the server when the AuthInfo state is "3" or refills the form from
 * BusinessIfno. Image results come back through onActivityResult, which saves the draft, reloads
 * it, places the new image into photoFiles by slot, then saves again. validateAndSubmit checks
 * fields in a fixed order and, once they all pass, sends a request through ApiClient with a
 * callback holding this activity.
 */
package com.pritetec.mpos.business;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.data.entity.BusinessIfno;
import com.pritetec.mpos.utils.IdCardValidator;
import com.allaria.mpos.homeface.HomeFaceConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BusinessInputPersonInfo extends BaseActivity {
	TextView btnSubmit; // 提交按钮
	private EditText etName; // 姓名
	private EditText etIdNumber; // 身份证号
	private ImageView imageTip;
	private EditText etEmail; // 联系邮箱
	private EditText etAgentCode; // 推荐码
	
	
	PicPopupUtil picPopup;
	/**
	 * Read by handleImageResult to pick the target: 1 is the above layout and key "0", 2 is below
	 * and "1", 3 is hand and "2", 4 is extra and "3"; any other value leaves every slot untouched.
	 */
	int photoSlot;
	LinearLayout layoutPhotoAbove; // 照片
	LinearLayout layoutPhotoBelow; // 照片
	LinearLayout layoutPhotoHand; // 照片
	LinearLayout layoutPhotoExtra; // 照片
	/**
	 * Keys "0" to "2" are mirrored into BusinessIfno by saveFormToAuthInfo; key "3" exists only in
	 * this map.
	 */
	private Map<String, File> photoFiles = new HashMap<String, File>();
	/**
	 * Not bound to any view; these two values only travel between BusinessIfno (AGT_MERC_ID,
	 * AGT_MERC_NM) and this activity.
	 */
	String merchantId = "";
	String merchantName = "";
	/**
	 * validateAndSubmit refuses to go on while this still holds its initial empty value.
	 */
	String rateStyle ="";	
	RadioGroup rateGroup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeface_page1);
		// The REG extra is handed to the HomeFaceConfig singleton as is, so it is null when the
		// extra is absent.
		String r=getIntent().getStringExtra("REG");
		HomeFaceConfig.getInstance().setReg(r);
		Log.d("apkp", r+"///"+HomeFaceConfig.getInstance().getReg());
		// initViews must run before bindListeners, which attaches listeners to the fields it
		// assigns, and both come before routeByAuthState, which writes into those views.
		initViews();
		bindListeners();
		routeByAuthState();
	}

	private void routeByAuthState() {
		// TextUtils.equals treats a null state as not equal, so a missing state takes the local
		// restore path.
		if (TextUtils.equals(AuthInfo.getCurrentAuthInfo().getStateM142(), "3")) {
			loadMerchantInfo();
			
		} else{
			fillFormFromAuthInfo();
		}
		
	}
	
	private void bindListeners() {
		picPopup.setOnListener(new PicPopupListener2(BusinessInputPersonInfo.this));
		rateGroup.setOnCheckedChangeListener(new RateChangeListener(BusinessInputPersonInfo.this));
		btnSubmit.setOnClickListener(new SubmitClickListener2(BusinessInputPersonInfo.this));
		
		layoutPhotoAbove.setOnClickListener(new PhotoAboveClickListener(BusinessInputPersonInfo.this));
		layoutPhotoBelow.setOnClickListener(new PhotoBelowClickListener(BusinessInputPersonInfo.this));
		layoutPhotoHand.setOnClickListener(new PhotoHandClickListener(BusinessInputPersonInfo.this));
		layoutPhotoExtra.setOnClickListener(new PhotoExtraClickListener(BusinessInputPersonInfo.this));
		imageTip.setOnClickListener(new TipClickListener(BusinessInputPersonInfo.this));
	}

/**
 * Only the first failing check shows a toast; for example, an empty name together with a bad email
 * reports just the name.
 */
protected void validateAndSubmit() {
String name		=etName.getText().toString().trim();
String idNumber	=etIdNumber.getText().toString().trim();
String email	=etEmail.getText().toString().trim();
String agentCode =etAgentCode.getText().toString().trim();

if(TextUtils.isEmpty(name)) {
	alertToast("输入姓名");
} else if(TextUtils.isEmpty(idNumber)) {
	alertToast("输入身份证号码");
} else if(!new IdCardValidator(idNumber, null).isValid()) {
	alertToast("身份证号码错误,请重新输入");
} else if(TextUtils.isEmpty(email)) {
	alertToast("输入电子邮箱");
} else if(!isValidEmail(email)) {
	alertToast("邮箱格式错误，请重新输入");
} else if(TextUtils.isEmpty(agentCode)) {
	alertToast("当前推荐码不存在，请联系销售人员领取");
} else if(rateStyle== "") {
	alertToast("你没有选择费率，请选择");
}
	else {
			// In state "3", fewer than three photos is rejected. In any other state the photos in
			// slots 0, 1 and 2 are required.
			if(TextUtils.equals(AuthInfo.getCurrentAuthInfo().getStateM142(), "3")){
				if(photoFiles.size()==0){
					alertToast("请拍摄照片");
					return;
				}else if(photoFiles.size()==1){
					alertToast("请拍摄照片");
					return;
				}else if(photoFiles.size()==2){
					alertToast("请拍摄照片");
					return;
				}else if(photoFiles.size()!=3){ 
					photoFiles.size();
				}
			}else {
				// Outside state "3", slots "0", "1" and "2" must each be present; slot "3" is
				// optional.
				if(!photoFiles.containsKey("0") || !photoFiles.containsKey("1") || !photoFiles.containsKey("2")) {
					alertToast("请拍摄照片");
					return;
				}
			}

			// 接口在未填写推荐码的时候提交法人信息接口
					if(TextUtils.isEmpty(agentCode)) {
						submitCorporateInfo();
					} else {
				// 提交推荐码的接口
				submitAgentCode();
		}

	}
}

private void initViews() {
	// paras comes from BaseActivity; it is created here so later code can rely on it being
	// non-null.
	if(paras == null) {
		paras = new Bundle();
	}
	
	
	setTitleText("开通商户");
	initActionBar();

	etName = (EditText) findViewById(R.id.edit_name);
	etIdNumber = (EditText) findViewById(R.id.edit_idnumber);
	
	etEmail = (EditText) findViewById(R.id.edit_email);
	
	layoutPhotoAbove = (LinearLayout) findViewById(R.id.layout_photo_above);
	layoutPhotoBelow = (LinearLayout) findViewById(R.id.layout_photo_below);
	etAgentCode = (EditText) findViewById(R.id.edit_intermediary);
	rateGroup = (RadioGroup) findViewById(R.id.radio_rate);
	imageTip = (ImageView) findViewById(R.id.image_tip);
	layoutPhotoHand = (LinearLayout) findViewById(R.id.layout_photo_hand);
	layoutPhotoExtra = (LinearLayout) findViewById(R.id.layout_photo_extra);
	
	btnSubmit = (TextView) findViewById(R.id.text_submit);
	// init must run before bindListeners attaches the popup listener.
	picPopup = new PicPopupUtil(BusinessInputPersonInfo.this);
	picPopup.init();
	
	// Prefills the referral code from AuthInfo; fillFormFromAuthInfo can later replace it with a
	// non-empty value from BusinessIfno.
	if(AuthInfo.getCurrentAuthInfo().getAGT_REC_CD()!=null && !AuthInfo.getCurrentAuthInfo().getAGT_REC_CD().equals("")){
	etAgentCode.setText(AuthInfo.getCurrentAuthInfo().getAGT_REC_CD());
}
	
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Saves the form first, so unsaved edits are not replaced by older stored values, then reloads
	// the form and stored photos from BusinessIfno before handling the result. The save at the end
	// then stores the new photo together with them.
	saveFormToAuthInfo();
	fillFormFromAuthInfo();
	// Request 1 takes the image from the popup's temp file and is handled only on RESULT_OK;
	// request 2 is handled for any result code, relying on handleImageResult's check that data is
	// non-null.
	switch (requestCode) {
	case 1:	
		picPopup.hidePopupWindows();
		Log.d("bus",picPopup.getTempFile().getPath()+"t");
		if(resultCode == RESULT_OK) {
			handleImageResult(data, 1);
		}
		break;
	case 2:
		picPopup.hidePopupWindows();
		Log.d("bus",picPopup.getTempFile().getPath()+"g");
		handleImageResult(data, 2);
		break;
	// Result code 17 from request 145 is passed up unchanged and this screen closes; the save
	// below still runs first.
	case 145:
		if(resultCode == 17) {
			setResult(17, data);
			finish();
		}
		break;
	default:
		break;
}
	saveFormToAuthInfo();
}

/**
 * On success the resolved File is stored under the slot's key; on failure the slot's placeholder
 * background is restored and the key removed, so a failed retake also drops the earlier photo.
 */
private void handleImageResult(Intent data, int source) {
	if(source == 1) {
		if(photoSlot == 1) {
			if(ImageLoader.showAndSaveImage(this, layoutPhotoAbove,  picPopup.getTempFile().getPath(), 1, data)) {
				photoFiles.put("0", picPopup.getTempFile());
			} else {
				layoutPhotoAbove.setBackgroundResource(R.drawable.open_photo);
				photoFiles.remove("0");
			}
		} else if(photoSlot == 2) {
			Log.d("bus",picPopup.getTempFile().getPath()+"2");
			if(ImageLoader.showAndSaveImage(this, layoutPhotoBelow, picPopup.getTempFile().getPath(), 1, data)) {
				photoFiles.put("1", picPopup.getTempFile());
			} else {
				layoutPhotoBelow.setBackgroundResource(R.drawable.open_photo);
				photoFiles.remove("1");
			}
		} else if(photoSlot == 3) {
			Log.d("bus",picPopup.getTempFile().getPath()+"3");
			if(ImageLoader.showAndSaveImage(this, layoutPhotoHand, picPopup.getTempFile().getPath(), 1, data)) {
				photoFiles.put("2", picPopup.getTempFile());
			} else {
				layoutPhotoHand.setBackgroundResource(R.drawable.open_photo);
				photoFiles.remove("2");
			}
		} else if(photoSlot == 4) {
			if(ImageLoader.showAndSaveImage(this, layoutPhotoExtra, picPopup.getTempFile().getPath(), 1, data)) {
				photoFiles.put("3", picPopup.getTempFile());
			} else {
				layoutPhotoExtra.setBackgroundResource(R.drawable.open_photo);
				photoFiles.remove("3");
			}
		}
	} else if(source == 2 && data != null) {
		
		if(photoSlot == 1) {
			File fdest;
			// When managedQuery finds no media row the URI's own path is used; otherwise the
			// popup's temp file is the base. A path containing ".jpg" is replaced by its parent
			// directory, then getPhotoFileName is appended: for base d/a.jpg the target is d/ plus
			// that name. A base without ".jpg" is treated as the directory itself.
			if(managedQuery(data.getData(), new String[] { MediaStore.Images.Media.DATA }
			, null, null, null)
      	   == null)
			{
				fdest=new File(data.getData().getPath());
			}else{
			fdest = picPopup.getTempFile();
			}
			if(fdest.getPath().contains(".jpg")){
				fdest=fdest.getParentFile();
			}
			
			fdest=new File(fdest,picPopup.getPhotoFileName());
			if(ImageLoader.showAndSaveImage(this, layoutPhotoAbove,  fdest.getPath(), 2, data)) {
				photoFiles.put("0", fdest);
				Log.d("tag", fdest.getPath());
			} else {
				layoutPhotoAbove.setBackgroundResource(R.drawable.open_photo);
				photoFiles.remove("0");
			}
		} else if(photoSlot == 2) {
			// Same path resolution as slot 1, filling the below layout and key "1".
			File fdest;
			if(managedQuery(data.getData(), new String[] { MediaStore.Images.Media.DATA }
			, null, null, null)
      	   == null)
			{
				fdest=new File(data.getData().getPath());
			}else{
			fdest = picPopup.getTempFile();
			}
			
			if(fdest.getPath().contains(".jpg")){
				fdest=fdest.getParentFile();
			}
			Log.d("tag", fdest.getPath());
			fdest=new File(fdest,picPopup.getPhotoFileName());
			if(ImageLoader.showAndSaveImage(this, layoutPhotoBelow,  fdest.getPath(), 2, data)) {
				photoFiles.put("1", fdest);
			} else {
				layoutPhotoBelow.setBackgroundResource(R.drawable.open_photo);
				photoFiles.remove("1");
			}
		} else if(photoSlot == 3) {
			// Same path resolution as slot 1, filling the hand layout and key "2".
			File fdest;
			if(managedQuery(data.getData(), new String[] { MediaStore.Images.Media.DATA }
			, null, null, null)
      	   == null)
			{
				fdest=new File(data.getData().getPath());
			}else{
			fdest = picPopup.getTempFile();
			}
			
			if(fdest.getPath().contains(".jpg")){
				fdest=fdest.getParentFile();
			}
			fdest=new File(fdest,picPopup.getPhotoFileName());
			if(ImageLoader.showAndSaveImage(this, layoutPhotoHand,  fdest.getPath(), 2, data)) {
				photoFiles.put("2", fdest);
			} else {
				layoutPhotoHand.setBackgroundResource(R.drawable.open_photo);
				photoFiles.remove("2");
			}
		} else if(photoSlot == 4) {
			// Same path resolution as slot 1, filling the extra layout and key "3".
			File fdest;
			if(managedQuery(data.getData(), new String[] { MediaStore.Images.Media.DATA }
			, null, null, null)
      	   == null)
			{
				fdest=new File(data.getData().getPath());
			}else{
			fdest = picPopup.getTempFile();
			}
			if(fdest.getPath().contains(".jpg")){
				fdest=fdest.getParentFile();
			}
			
			fdest=new File(fdest,picPopup.getPhotoFileName());
			if(ImageLoader.showAndSaveImage(this, layoutPhotoExtra,  fdest.getPath(), 2, data)) {
				photoFiles.put("3", fdest);
			} else {
				layoutPhotoExtra.setBackgroundResource(R.drawable.open_photo);
				photoFiles.remove("3");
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
 * 提交法人信息
 */
	final void submitCorporateInfo() {
		String name = etName.getText().toString().trim();
		String idNumber = etIdNumber.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		
		// 重复点击处理
		btnSubmit.setEnabled(false);
		loadingDialog.show();
		
		Map<String, String> params = new HashMap<String, String>();
		// The trade code goes both into the parameters and as the request's first argument;
		// BLK_TYP is sent as the fixed value "01".
		params.put("TRDE_CODE", TradeCodes.SUBMIT_CORPORATE_INFO);
		params.put("BLK_TYP", "01");
		params.put("CRP_NM", name);
		params.put("CRP_ID_NO", idNumber);
		ApiClient.getInstance().request(TradeCodes.SUBMIT_CORPORATE_INFO, params, new SubmitCallback(BusinessInputPersonInfo.this));
	}
	
	/**
	 * 提交推荐码接口
	 */
		private void submitAgentCode() {
			// Only the referral code is sent; AgentCodeCallback receives this activity to act on
			// the reply.
			String agentCode = etAgentCode.getText().toString().trim();
			
			// 重复点击处理
			btnSubmit.setEnabled(false);
			loadingDialog.show();
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("TRDE_CODE", TradeCodes.CHECK_AGENT_CODE);
			params.put("AGT_REC_CD", agentCode);
			
			ApiClient.getInstance().request(TradeCodes.CHECK_AGENT_CODE, params, new AgentCodeCallback(BusinessInputPersonInfo.this));
		}

	/**
	 * 保存界面用户输入信息
	 */
	final void saveFormToAuthInfo() {
		// Text values are trimmed the same way as in validateAndSubmit, so the draft matches what
		// would be submitted.
		String name = etName.getText().toString().trim();
		String idNumber = etIdNumber.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		String agentCode = etAgentCode.getText().toString().trim();
		
		BusinessIfno auth = BusinessIfno.getCurrentAuthInfo();
		auth.setCRP_NM(name);
		auth.setCRP_ID_NO(idNumber);
		auth.setMERC_CHK_EMAIL(email);
		auth.setAGT_REC_CD(agentCode);
		auth.setAGT_MERC_ID(merchantId);
		auth.setAGT_MERC_NM(merchantName);
		auth.setRATE_STYPLE(rateStyle);
		Log.d("bus",rateStyle+"///"+photoFiles.size());
		// Photo fields are rewritten only when photoFiles has entries; an empty map leaves earlier
		// stored photos as they were. Each of keys "0" to "2" is stored as a File plus its file
		// name, or as null and "" when missing: with only "1" present, above and hand are cleared
		// and below is set.
		if(photoFiles.size()!=0){
			if(photoFiles.containsKey("0")){
				auth.setCrp_map("CRP_ABOVE_IMG", photoFiles.get("0"));
				auth.setCRP_ABOVE_IMG(photoFiles.get("0").getName());
			}else {
				auth.setCrp_map("CRP_ABOVE_IMG", null);	
				auth.setCRP_ABOVE_IMG("");
			}
			if(photoFiles.containsKey("1")){
				auth.setCrp_map("CRP_BELOW_IMG", photoFiles.get("1"));	
				auth.setCRP_BELOW_IMG(photoFiles.get("1").getName());
			}else {
				auth.setCrp_map("CRP_BELOW_IMG", null);
				auth.setCRP_BELOW_IMG("");
			}
			if(photoFiles.containsKey("2")){	
				auth.setCrp_map("HAND_ID_IMG", photoFiles.get("2"));	
				auth.setHAND_ID_IMG(photoFiles.get("2").getName());
			}else {
				auth.setCrp_map("HAND_ID_IMG", null);
				auth.setHAND_ID_IMG("");
			}
		}
		
		// The record is written back only after all fields are set, so a partial draft is never
		// stored.
		BusinessIfno.updateCurrentAuthInfo(auth);
	}
	
	final void fillFormFromAuthInfo() {
		// Empty stored values leave the views untouched rather than clearing them, which keeps any
		// text already typed.
		BusinessIfno auth = BusinessIfno.getCurrentAuthInfo();
		String name = auth.getCRP_NM();
		if(!TextUtils.isEmpty(name)) {
			etName.setText(name);
			// Places the cursor after the restored name.
			etName.setSelection(name.length());
		}
		if(!TextUtils.isEmpty(auth.getRATE_STYPLE())){
			// Stored "14" checks the group's first child and "2" the second; any other value
			// leaves the selection as it is.
			if(auth.getRATE_STYPLE().equals("14")){
				rateGroup.check(rateGroup.getChildAt(0).getId());
			}else if(auth.getRATE_STYPLE().equals("2")){
				rateGroup.check(rateGroup.getChildAt(1).getId());
			}
			
		}
		String idNumber = auth.getCRP_ID_NO();
		if(!TextUtils.isEmpty(idNumber)) {
			etIdNumber.setText(idNumber);
		}
		String email = auth.getMERC_CHK_EMAIL();
		if(!TextUtils.isEmpty(email)) {
			etEmail.setText(email);
		}
		String agentCode = auth.getAGT_REC_CD();
		if(!TextUtils.isEmpty(agentCode)) {
			etAgentCode.setText(agentCode);
		}
		// Both values are replaced by the stored ones, which may be null.
		merchantId = auth.getAGT_MERC_ID();
		merchantName = auth.getAGT_MERC_NM();;
		// 照片
		Map<String, File> cpr = auth.getCrp_map();
		if(cpr.containsKey("CRP_ABOVE_IMG")){
			File f=cpr.get("CRP_ABOVE_IMG");
			if(f!=null){
				photoFiles.put("0",f);
				Bitmap bitmap = ImageLoader.decodeSampledBitmapFromResource(photoFiles.get("0").getPath(),200);
				if(bitmap!=null)
				layoutPhotoAbove.setBackgroundDrawable(new BitmapDrawable(bitmap));	
			}
		}
		
		if(cpr.containsKey("CRP_BELOW_IMG")){
			File f=cpr.get("CRP_BELOW_IMG");
			if(f!=null){
				photoFiles.put("1",f);
				Bitmap bitmap = ImageLoader.decodeSampledBitmapFromResource(photoFiles.get("1").getPath(),200);
				if(bitmap!=null)
				layoutPhotoBelow.setBackgroundDrawable(new BitmapDrawable(bitmap));	
			}
		}
		
		if(cpr.containsKey("HAND_ID_IMG")){
			File f=cpr.get("HAND_ID_IMG");
			if(f!=null){
				photoFiles.put("2",f);
				Bitmap bitmap = ImageLoader.decodeSampledBitmapFromResource(photoFiles.get("2").getPath(),200);
				if(bitmap!=null)
				layoutPhotoHand.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The draft is saved on every key press, and again on the first press of back, before
		// default key handling runs.
		saveFormToAuthInfo();
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			saveFormToAuthInfo();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 正则表达式，验证邮箱
	 */
	public static boolean isValidEmail(String email) {
		if(TextUtils.isEmpty(email)) {
			return false;
		} else {
			// The inner classes join word characters with dot and hyphen; matches() needs the
			// whole string to be a name, @, a domain, a dot and a final run of word characters.
			// "a.b@c-d.com" passes, while "a@b" fails for lack of a dot after @.
			String regex = "[\\w[.-]]+@[\\w[.-]]+\\.[\\w]+";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(email);
			return m.matches();
		}
	}
	
	/**
	 * 取得商户状态信息
	 */
	protected void loadMerchantInfo() {
		// Login fields MERC_ID and TOKEN_ID come from AuthInfo, while the BusinessIfno draft is
		// handed to LoadInfoCallback to receive the reply.
		BusinessIfno auth = BusinessIfno.getCurrentAuthInfo();
		
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
			
		params.put("TRDE_CODE", TradeCodes.QUERY_MERCHANT_INFO);
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		ApiClient.getInstance().request(TradeCodes.QUERY_MERCHANT_INFO, params, new LoadInfoCallback(BusinessInputPersonInfo.this, auth));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The draft in BusinessIfno is cleared only when the loading dialog is still showing at
		// destroy; otherwise it stays for the next visit.
		if(loadingDialog != null) {
			if (!loadingDialog.isShowing()) {

			} else {
				loadingDialog.dismiss();
				BusinessIfno.getCurrentAuthInfo().clear();
			}
		}
	}
}
