/*
 * Collects the merchant's settlement bank account: the bank comes from a list screen, the region
 * from a province and city screen, the branch from a search screen, the account name and number
 * are typed, and the front and back bank card photos come from the camera or the album. Field
 * values round-trip through the shared BusinessIfno singleton: fillSavedInfo reads it on create
 * and on resume, and saveInfo writes it back after picker results, before the branch search and on
 * the back key. Submitting validates and saves, then uploadHandler messages 100 to 103 upload
 * images in a fixed order, skipping keys with no file. The last step sends either the modify
 * request, when StateM142 is "3", or the open-merchant request. A success opens the status screen
 * with request 289, and its RESULT_OK makes this screen return result 17 and finish.
 */
package com.pritetec.mpos.business;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.data.entity.BusinessIfno;
import com.allaria.mpos.homeface.HomeFaceConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.bither.util.NativeUtil;

/**
 * 开通商户：填写银行账户信息
 */
public class BusinessInputBankInfo  extends BaseActivity {

    /**
     * Holds the branch name, not the bank; it is filled by the branch picker and its text is the
     * keyword for the branch search.
     */
    private EditText bankNameInput;
    private EditText accountNameInput;
    private EditText accountNumberInput;
    /**
     * Shows the chosen bank name; checkBankPicker and validateInput treat its text together with
     * bankCode as the sign that a bank has been chosen.
     */
    private TextView bankOpenText;
    private TextView regionText;
    private LinearLayout regionLayout;
    private LinearLayout bankLayout;
    TextView submitButton;
    private KeyboardLayout keyboardLayout; 
    /**
     * The city and province codes and names are set by the region picker or by fillSavedInfo;
     * checks elsewhere require only the two names, and the codes are passed on as they are.
     */
    private String cityCode;
    private String cityName;
    private String provinceCode;
    private String provinceName;    
    /**
     * Set only from the bank picker result; saveInfo stores the bank name from the bankOpenText
     * label instead.
     */
    private String bankName;
    private String bankCode;
    private Spinner settleSpinner;
    /**
     * Spinner position 0 gives "2", 1 gives "0" and 2 gives "1"; fillSavedInfo maps back "0" to 1,
     * "1" to 2 and anything else to 0.
     */
    String settleSign; // 结算标记
    /**
     * Positions in this array are the ones the spinner listener and fillSavedInfo switch on, so
     * reordering it changes which settle sign each label yields.
     */
    String[] settleOptions = {"对私","对公","对私"};
    /**
     * Branch name and branch number from the branch picker, sent as OPN_BNK_DESC and WC_LBNK_NO.
     */
    private String bankDesc;
    private String bankNo;
    
    // popupWindow相关
    PicPopupUtil picPopupUtil;
    LinearLayout frontImageLayout;
    LinearLayout backImageLayout;
    /**
     * Set by the two photo slots before the popup opens, so that handleImageResult knows which
     * slot the returned image belongs to.
     */
    int currentImageIndex;  // 当前的图片,可能值为1，2
    /**
     * Key "0" is the front photo and "1" the back; saveInfo mirrors them to BCD_ABOVE_IMG and
     * BCD_BELOW_IMG in the singleton's crp_map, and validateInput counts the entries.
     */
    private Map<String,File> imageFiles = new HashMap<String,File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before bindListeners, since the listeners use the views and
        // picPopupUtil it creates. The listeners are bound before fillSavedInfo so that the
        // spinner selection made there reaches the selection listener that sets settleSign.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account);

        initViews();
        settleSpinner.setPrompt(settleOptions[0]);
        
        bindListeners();

    	fillSavedInfo();   

    }
	
    /**
     * Wires the pickers, the keyboard state, the branch field focus, submit, the settle spinner
     * and the two photo slots.
     */
    private void bindListeners() {
    	((ImageView) findViewById(R.id.ab_back)).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			onBackPressed();
    		}
    	});
    	// 开户行选择
    	bankLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same paras bundle is filled again by the region and branch launches, each
				// overwriting key_interface, so keys from earlier launches stay in it.
				paras.putString("key_interface", "0x32");
				// Request code 148 is matched in onActivityResult, which also expects 148 as the
				// result code.
				invokeActivity(ListBankActivity.class, null, paras,148);				
			}
		});
    	regionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				paras.putString("key_interface", "0x30");
				// Request code 146 pairs with the region branch in onActivityResult.
				invokeActivity(ProvincecityActivity.class, null, paras,146);				
			}
		});

    	keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				// When the soft keyboard hides, the branch field is made focusable again.
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					bankNameInput.setFocusable(true);
					break;
				}
			}
		});
    	bankNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the branch field runs checkBankPicker, which opens the branch search
				// only when the bank, the region and the keyword are all present.
				if(!hasFocus){
					checkBankPicker();
				}
			}
		});
    	submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(validateInput()) 	{
					// The button is disabled first to block repeat taps. saveInfo must run before
					// the chain because uploadImageForKey reads the files from the singleton's
					// crp_map, and message 100 makes the next step the CRP_BELOW_IMG upload.
					submitButton.setEnabled(false);
	        		saveInfo();
					uploadImageForKey("CRP_ABOVE_IMG", 100);	
				}
			}
		});
        settleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spinner, View view,
					int pos, long arg3) {
				// For example, choosing position 2 sets settleSign to "1", which submitModifyBank
				// sends as STL_SIGN.
				switch (pos) {
				case 0:
					settleSign = "2"; 
					break;
				case 1:
					settleSign = "0"; 
					break;
				case 2:
		        	settleSign = "1";                	
					break;
				default:
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
    	
    	// popupWindow相关
    	picPopupUtil.setOnListener(new PicPopupUtil.OnListener() {
			@Override
			public void onPhotograph(View v) {
		        try { 
		        	// A camera or album launch that throws is caught and reported with a toast
		        	// asking the user to grant the permission.
		        	picPopupUtil.invokeCamera(BusinessInputBankInfo.this);
				} catch (Exception e) {
					alertToast("启动相机失败，请到设置中打开相机权限");
				}
			}

			@Override
			public void onAlbum(View v) {
				try { 
					picPopupUtil.invokeAlbum(BusinessInputBankInfo.this);
				} catch (Exception e) {
					alertToast("浏览相册失败，请到设置中打开相册权限");
				}
				
			}

			@Override
			public void onCancel(View v) {
				picPopupUtil.hidePopupWindows();
			}
		});
    	frontImageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slot 1 is the front photo; handleImageResult stores it under key "0".
				currentImageIndex = 1;				
				picPopupUtil.showPopupWindows();
			}
		});  
    	backImageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slot 2 is the back photo, stored under key "1".
				currentImageIndex = 2;
				picPopupUtil.showPopupWindows();
			}
		});  
    }
    /**
     * Finds the views, binds the settle options to the spinner and creates the photo popup helper.
     */
    private void initViews() {
    	this.setTitleText("开通商户");
    	this.initActionBar();
    	
    	bankNameInput = (EditText) findViewById(R.id.btn_bank_num);
		accountNameInput = (EditText) findViewById(R.id.mpos_cardholder_name);
		accountNumberInput = (EditText) findViewById(R.id.edit_display_value);
		bankOpenText = (TextView) findViewById(R.id.btn_open_bank);
		regionText = (TextView) findViewById(R.id.open_bank_area);
		bankLayout = (LinearLayout) findViewById(R.id.open_bank_info);
		regionLayout = (LinearLayout) findViewById(R.id.region_bank_info);
		submitButton = (TextView)findViewById(R.id.mpos_btn_open_ok);	
		keyboardLayout= (KeyboardLayout)findViewById(R.id.bank_boardLayout);	
		settleSpinner = (Spinner)findViewById(R.id.bask_account_type); 
		settleSpinner.setClickable(false);
		// 图片
		frontImageLayout = (LinearLayout)findViewById(R.id.ll_front_image);
		backImageLayout = (LinearLayout)findViewById(R.id.ll_back_image);
	
        // The adapter uses settleOptions as given, so spinner positions equal array indexes.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout,
        		settleOptions);    
        adapter.setDropDownViewResource(R.layout.spinner_item_layout);    
        settleSpinner.setAdapter(adapter);
        
        // picPopupUtil must exist before bindListeners registers its listener on it.
        picPopupUtil = new PicPopupUtil(this);
        picPopupUtil.init();
    }
    @Override
    protected void onResume() {
    	super.onResume();

    	BusinessIfno.getCurrentAuthInfo();
    	// Refills the fields from the singleton on every resume, so values saved before another
    	// screen opened reappear; on first start this runs after onCreate has already filled them
    	// once.
    	fillSavedInfo();
    }
    
	/**
	 * Routes each returned result by request code and then saves the screen state to the
	 * singleton.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 289 with RESULT_OK means the status screen finished successfully, so result 17 goes
		// back to the caller and this screen closes.
		if(requestCode == 289 && resultCode == RESULT_OK){ 
			setResult(17);
			finish();
		}else {
			// Every other result re-enables submit, including cancelled pickers and the status
			// screen closing without RESULT_OK.
			submitButton.setEnabled(true);
			if(requestCode==148){
			// 选择开户银行
        		if(148 == resultCode){
    				// The bank picker must also answer with result code 148, and a null intent
    				// leaves the previous choice unchanged.
    				if(data != null){
    					bankName=data.getStringExtra("BankName");
    					bankCode=data.getStringExtra("BankNumber");
    					if(TextUtils.isEmpty(bankName)){
    						// The return skips the saveInfo call at the end of this method.
    						alertToast("请选择开户行");
    						return;
    					}
    					bankOpenText.setText(bankName);
    				}
    			}
			}else if(146 == resultCode){ 
			// 选择所在地区
    			if(146 == resultCode && data != null){
    				// Entered when the result code is 146; an empty city or province shows a toast
    				// and returns before saveInfo.
    				cityName =data.getStringExtra("City");   
    				cityCode =data.getStringExtra("CityNumber");   
    				provinceCode =data.getStringExtra("ProvinceNumber");   
    				provinceName =data.getStringExtra("Province");
    				if(TextUtils.isEmpty(cityName)||TextUtils.isEmpty(provinceName)){
						alertToast("请选择开户行所在区域");
						return;
					}
    				// Display only; fillSavedInfo rebuilds the same label with a single space.
    				regionText.setText(provinceName+"  "+cityName);  
    			}
			}else if(149 == requestCode){ 
			// 选择开户支行
        		if(149 == resultCode && data != null){
        			bankDesc =data.getStringExtra("Address");   
    				bankNo =data.getStringExtra("AddressNumber");  
					if(TextUtils.isEmpty(bankDesc)){
						alertToast("请选择银行开户行名称");
						return;
					}
					bankNameInput.setText(bankDesc);
					accountNameInput.setFocusable(true);
    			}
			}else if (1 == requestCode) {// 拍摄
                // The popup is closed whatever the outcome, and only a RESULT_OK photo is
                // processed.
                picPopupUtil.hidePopupWindows();
                if (resultCode == RESULT_OK) {
                    handleImageResult(data,1);
                }
			}else if (2 == requestCode) {// 相册
        		// Album results are passed on regardless of result code; handleImageResult returns
        		// early when the intent is null.
        		picPopupUtil.hidePopupWindows();
                handleImageResult(data,2);
			}
    		// Persists whatever the picker or photo step changed, so onResume's refill shows it.
    		saveInfo();
		}
	}
	
	// 处理图片数据
    private void handleImageResult(Intent data,int fromWhich){   
        if (fromWhich == 1) {// 从照相机传回 
        	if (currentImageIndex == 1) {
				// A camera photo is read from the popup helper's temp file in mode 1, and that
				// same temp file object is recorded.
				if (ImageLoader.showAndSaveImage(this, frontImageLayout, picPopupUtil.getTempFile().getPath(), 1, data) ) {
					imageFiles.put("0", picPopupUtil.getTempFile());
        		}else {
        			frontImageLayout.setBackgroundResource(R.drawable.bank_front_image);
        			imageFiles.remove("0");
        		}
			} else if(currentImageIndex == 2){
				if (ImageLoader.showAndSaveImage(this, backImageLayout, picPopupUtil.getTempFile().getPath(), 1, data)) {
        			imageFiles.put("1", picPopupUtil.getTempFile());
        		}else {
        			backImageLayout.setBackgroundResource(R.drawable.bank_front_image);
        			imageFiles.remove("1");
        		}
			}		
		}else if(fromWhich == 2){
			// 从相册传回
			if (data == null) {// data为null表示用户未选择照片
				return;
			}
			if(currentImageIndex == 1){
				File imageFile = null;
				// When managedQuery gives no cursor for the returned URI, the URI path is taken as
				// the file; otherwise the helper's temp file is the base.
				if(managedQuery(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null ,null, null) == null){
					String filePath= data.getData().getPath();
					imageFile = new File(filePath);
				}else {
					imageFile = picPopupUtil.getTempFile();	
				}
				// A path containing ".jpg" is replaced by its parent folder. For example, a temp
				// file ending in x.jpg leads to temp being a new file named by getPhotoFileName in
				// the same folder.
				if(imageFile.getPath().contains(".jpg")){	
					imageFile = imageFile.getParentFile();
				}				
				File temp = new File(imageFile, picPopupUtil.getPhotoFileName()); 
				// Mode 2 shows the album image; only on success is temp recorded under key "0".
				if (ImageLoader.showAndSaveImage(this, frontImageLayout, temp.getPath(), 2, data)) {
					imageFiles.put("0", temp);
				}else {
					frontImageLayout.setBackgroundResource(R.drawable.bank_front_image);
					imageFiles.remove("0");
				}
			}else if(currentImageIndex == 2){
				File imageFile = null;
				// Same lookup as for the front slot, for the back photo stored under key "1".
				if(managedQuery(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null ,null, null) == null){
					String filePath= data.getData().getPath();
					imageFile = new File(filePath);
				}else {
					imageFile = picPopupUtil.getTempFile();	
				}
				if(imageFile.getPath().contains(".jpg")){	
					imageFile = imageFile.getParentFile();
				}				
				File temp = new File(imageFile, picPopupUtil.getPhotoFileName()); 
				if (ImageLoader.showAndSaveImage(this, backImageLayout, temp.getPath(), 2, data)) {
					imageFiles.put("1", temp);
				}else {
					backImageLayout.setBackgroundResource(R.drawable.bank_front_image);
					imageFiles.remove("1");
				}
    		}				
		}
    }   

    // 查找银行卡支行信息       
	public void btnSearchBank(View view) {
    
    	// Posts message 1 so that the handler below runs checkBankPicker on the main thread; the
    	// message code itself is not read.
    	searchHandler.sendEmptyMessage(1);
    }
	private Handler searchHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			checkBankPicker();
		}		
	};
	/**
	 * Shows the loading dialog and hides it again on every exit path. It requires the bank label
	 * and bankCode, then the region label with both names, then the branch keyword. Only then does
	 * it put bankShorthand, cityNumber, provinceNumber and key_Categories into paras, save the
	 * screen state and open the branch list with request 149, whose reply fills bankDesc and
	 * bankNo.
	 */
	final void checkBankPicker() {
		loadingDialog.show();
		final String bankType= bankOpenText.getText().toString().trim();
		final String regionType = regionText.getText().toString().trim();
		final String storeName = bankNameInput.getText().toString().trim();
		if(TextUtils.isEmpty(bankType)||TextUtils.isEmpty(bankCode)){
			if (loadingDialog.isShowing()) {
				loadingDialog.hide();
			}
			alertToast("请选择开户行");
			return ;
		}
		if(TextUtils.isEmpty(regionType)||TextUtils.isEmpty(cityName)||TextUtils.isEmpty(provinceName)){
			if (loadingDialog.isShowing()) {
				loadingDialog.hide();
			}
			alertToast("请选择开户行所在地区");
			return ;
		}
		if(TextUtils.isEmpty(storeName)){
			if (loadingDialog.isShowing()) {
				loadingDialog.hide();
			}
			alertToast("请输入开户行支行名称");
		}else{
			paras.putString("bankShorthand",bankCode);
			paras.putString("cityNumber",cityCode);
			paras.putString("provinceNumber",provinceCode);
			paras.putString("key_Categories",storeName);
			if (loadingDialog.isShowing()) {
				loadingDialog.hide();
			}
			// Saving before the launch keeps the typed account name and number in the singleton
			// while the search screen is on top.
			saveInfo();
			invokeActivity(ListOpenBankAdressActivity.class, null, paras,149);
		}
	}
    /** 提交开通 */
    final void submitOpenMerchant(){	
		// Builds the open-merchant request from the singleton (earlier steps) plus this screen's
		// account name and number, and sends the image names exactly as stored. MERC_CD becomes an
		// empty string when there is no merchant id. On success the reply's TOKEN_ID and MERC_ID
		// are stored in AuthInfo and the status screen opens with request 289; on network failure
		// the button is re-enabled. onFinish hides the dialog in both cases.
		String bankAccount = accountNameInput.getText().toString().trim();
		final String bankNumber = accountNumberInput.getText().toString().trim();
		
		submitButton.setEnabled(false);
		
		final BusinessIfno businessIfno = BusinessIfno.getCurrentAuthInfo();

		Map<String, String> fileParas = new HashMap<String, String>();
		fileParas.put("TRDE_CODE", TradeCodes.OPEN_MERCHANT);
		fileParas.put("MBL_NO",HomeFaceConfig.getInstance().getMobileNo());
		if(AuthInfo.getCurrentAuthInfo().getMERC_ID() != null && !AuthInfo.getCurrentAuthInfo().getMERC_ID().equals("")) {
			fileParas.put("MERC_CD", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		}else {
			fileParas.put("MERC_CD", "");
		}
		fileParas.put("MODELNAME",businessIfno.getRATE_STYPLE());
		fileParas.put("CRP_NM", businessIfno.getCRP_NM()); // 真实姓名
		fileParas.put("CRP_ID_NO", businessIfno.getCRP_ID_NO());
		fileParas.put("MERC_CHK_EMAIL", businessIfno.getMERC_CHK_EMAIL());
		fileParas.put("CRP_ABOVE_IMG", businessIfno.getCRP_ABOVE_IMG()); //证件照片1
		
		fileParas.put("CRP_BELOW_IMG", businessIfno.getCRP_BELOW_IMG());//证件照片2
		fileParas.put("MERC_CNM",businessIfno.getMERC_CNM());
		fileParas.put("MERC_PROV", businessIfno.getMERC_PROV());
		fileParas.put("PROV_NM", businessIfno.getMERC_PROV_NAME());
		fileParas.put("MERC_CITY", businessIfno.getMERC_CITY());
		fileParas.put("CITY_NM", businessIfno.getMERC_CITY_NAME());
		fileParas.put("BUS_ADDR", businessIfno.getBUS_ADDR());
		fileParas.put("MGT_SCP", businessIfno.getMGT_SCP());
		fileParas.put("REG_ID", businessIfno.getREG_ID());	
		fileParas.put("BUS_LIC_IMG", businessIfno.getBUS_LIC_IMG()); // 营业执照影像(文件路径)
		
		// This request sends the fixed value "1" as STL_SIGN.
		fileParas.put("STL_SIGN", "1"); // 结算标志
		fileParas.put("WC_LBNK_NO", bankNo); // 开户支行行号
		fileParas.put("OPN_BNK_DESC", bankDesc); // 开户支行名称
		fileParas.put("BNK_ACNM", bankAccount);
		fileParas.put("STL_OAC", bankNumber); 
		fileParas.put("BCD_ABOVE_IMG", businessIfno.getBCD_ABOVE_IMG());
		fileParas.put("BCD_BELOW_IMG", businessIfno.getBCD_BELOW_IMG());
		fileParas.put("AGT_REC_CD", businessIfno.getAGT_REC_CD());
		fileParas.put("AGT_MERC_ID", businessIfno.getAGT_MERC_ID());
		fileParas.put("AGT_MERC_NM", businessIfno.getAGT_MERC_NM());
		fileParas.put("HAND_ID_IMG", businessIfno.getHAND_ID_IMG());
		fileParas.put("LEA_CONT_IMG", businessIfno.getLEA_CONT_IMG());

		loadingDialog.show();
		//提交数据
		ApiClient.getInstance().request(TradeCodes.OPEN_MERCHANT, fileParas, new HttpDataResponseHandler(
				BusinessInputBankInfo.this) {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Map<String, String> maps = ApiClient.getInstance().getParasMap(content);
				String sTokenID = maps.get("TOKEN_ID");
				AuthInfo.updateCurrentTokenId(sTokenID);
				String sMercId = maps.get("MERC_ID");
				AuthInfo.updateCurrentMercId(sMercId);
				Intent intent= new Intent(BusinessInputBankInfo.this, BusinessStateActivity.class);
				startActivityForResult(intent, 289);
			}

			@Override
			public void onFailure(int statusCode, String error) {
				super.onFailure(statusCode, error);
				alertToast(R.string.mp_network_error);
				submitButton.setEnabled(true);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (loadingDialog.isShowing()) {
					loadingDialog.hide();
				}
			}
		});
	} 
	/**
	 * Used when StateM142 is "3". It adds MERC_ID, TOKEN_ID and JRN_NO, and for each image field
	 * it sends the newly uploaded name when non-empty, otherwise the matching _verify value. For
	 * example, when saveInfo cleared BCD_ABOVE_IMG to "", the BCD_ABOVE_IMG_verify value goes out.
	 */
	final void submitModifyBank() {
		String bankAccount = accountNameInput.getText().toString().trim();
		final String bankNumber = accountNumberInput.getText().toString().trim();  
		
		// 不能重复提交
		submitButton.setEnabled(false);
		final BusinessIfno businessIfno = BusinessIfno.getCurrentAuthInfo();
		
		Map<String, String> fileParas = new HashMap<String, String>();
		fileParas.put("TRDE_CODE", TradeCodes.MODIFY_MERCHANT);
		fileParas.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		fileParas.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		fileParas.put("JRN_NO", businessIfno.getJRN_NO());	
		fileParas.put("CRP_NM", businessIfno.getCRP_NM()); // 真实姓名
		fileParas.put("CRP_ID_NO", businessIfno.getCRP_ID_NO());
		fileParas.put("MERC_CHK_EMAIL", businessIfno.getMERC_CHK_EMAIL());
		if(TextUtils.isEmpty(businessIfno.getCRP_ABOVE_IMG())){
			fileParas.put("CRP_ABOVE_IMG", businessIfno.getCRP_ABOVE_IMG_verify());  //证件照片1
		}else{
			fileParas.put("CRP_ABOVE_IMG", businessIfno.getCRP_ABOVE_IMG());  //证件照片1
		}
		if(TextUtils.isEmpty(businessIfno.getCRP_BELOW_IMG())){
			fileParas.put("CRP_BELOW_IMG", businessIfno.getCRP_BELOW_IMG_verify());//证件照片2
			}else{
				fileParas.put("CRP_BELOW_IMG", businessIfno.getCRP_BELOW_IMG());//证件照片2
			}
		fileParas.put("MODELNAME", businessIfno.getRATE_STYPLE());
		fileParas.put("MERC_CNM", businessIfno.getMERC_CNM());
		fileParas.put("MERC_PROV", businessIfno.getMERC_PROV());
		fileParas.put("PROV_NM", businessIfno.getMERC_PROV_NAME());
		fileParas.put("MERC_CITY", businessIfno.getMERC_CITY());
		fileParas.put("CITY_NM", businessIfno.getMERC_CITY_NAME());
		fileParas.put("BUS_ADDR", businessIfno.getBUS_ADDR());
		fileParas.put("MGT_SCP", businessIfno.getMGT_SCP());
		fileParas.put("REG_ID", businessIfno.getREG_ID());
		if(TextUtils.isEmpty(businessIfno.getBUS_LIC_IMG())){
			fileParas.put("BUS_LIC_IMG", businessIfno.getBUS_LIC_IMG_verify()); // 营业执照影像(文件路径)
		}else{
			fileParas.put("BUS_LIC_IMG", businessIfno.getBUS_LIC_IMG()); // 营业执照影像(文件路径)
		}
		// Here the settle sign comes from the spinner selection rather than a fixed value.
		fileParas.put("STL_SIGN", settleSign); // 结算标志
		fileParas.put("WC_LBNK_NO", bankNo); // 开户支行行号
		fileParas.put("OPN_BNK_DESC", bankDesc); // 开户支行名称
		fileParas.put("BNK_ACNM", bankAccount);
		fileParas.put("STL_OAC", bankNumber); 
		if(TextUtils.isEmpty(businessIfno.getBCD_ABOVE_IMG())){
			fileParas.put("BCD_ABOVE_IMG", businessIfno.getBCD_ABOVE_IMG_verify());
		}else{
			fileParas.put("BCD_ABOVE_IMG", businessIfno.getBCD_ABOVE_IMG());
		}	
		if(TextUtils.isEmpty(businessIfno.getBCD_BELOW_IMG())){
			fileParas.put("BCD_BELOW_IMG", businessIfno.getBCD_BELOW_IMG_verify());
		}else{
			fileParas.put("BCD_BELOW_IMG", businessIfno.getBCD_BELOW_IMG());
		}	
		fileParas.put("AGT_REC_CD", businessIfno.getAGT_REC_CD());
		fileParas.put("AGT_MERC_ID", businessIfno.getAGT_MERC_ID());
		fileParas.put("AGT_MERC_NM", businessIfno.getAGT_MERC_NM());
		if(TextUtils.isEmpty(businessIfno.getHAND_ID_IMG())){
			fileParas.put("HAND_ID_IMG", businessIfno.getHAND_ID_IMG_verify());
		}else{
			fileParas.put("HAND_ID_IMG", businessIfno.getHAND_ID_IMG());
		}
		if(TextUtils.isEmpty(businessIfno.getLEA_CONT_IMG())){
			fileParas.put("LEA_CONT_IMG", businessIfno.getLEA_CONT_IMG_verify());
		}else{
			fileParas.put("LEA_CONT_IMG", businessIfno.getLEA_CONT_IMG());
		}
		// 提交数据
		loadingDialog.show();
		ApiClient.getInstance().request(TradeCodes.MODIFY_MERCHANT, fileParas, new HttpDataResponseHandler(
				BusinessInputBankInfo.this) {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Map<String, String> maps = ApiClient.getInstance().getParasMap(content);
				AuthInfo currentAuthInfo = AuthInfo.getCurrentAuthInfo();
				//对接收到的maps数据进行判断;
				if (maps.isEmpty() || !TextUtils.equals(maps.get("RESP_CODE"), "00")) {
					alertToast("提交失败,请重试");
					submitButton.setEnabled(true);
					return;
				}	
				// StateM142 is set to "0" only after RESP_CODE is accepted, so a rejected reply
				// keeps it.
				currentAuthInfo.setStateM142("0");
				// The token id stored again is the one already in AuthInfo, not one read from this
				// reply.
				AuthInfo.updateCurrentTokenId(currentAuthInfo.getTOKEN_ID());
				
				Intent intent= new Intent(BusinessInputBankInfo.this, BusinessStateActivity.class);
				startActivityForResult(intent, 289);
			}
			@Override
			public void onFailure(int statusCode, String error) {
				super.onFailure(statusCode, error);
				alertToast(R.string.mp_network_error);
				submitButton.setEnabled(true);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				if (loadingDialog.isShowing()) {
					loadingDialog.hide();
				}
			}
		});
	
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here keeps its window from outliving the activity.
		if (loadingDialog != null) {
    		loadingDialog.dismiss();
    	}
	}
	
	// 将数据保存到单例
	final void saveInfo(){
		// Copies the screen state into the singleton and stores it with updateCurrentAuthInfo. The
		// bank name comes from the label text and the branch from bankNo and bankDesc, not from
		// the branch field's text.
		BusinessIfno businessIfno = BusinessIfno.getCurrentAuthInfo();
		
		final String bankType= bankOpenText.getText().toString().trim();
		regionText.getText().toString().trim();
		bankNameInput.getText().toString().trim();
		String bankAccount = accountNameInput.getText().toString().trim();
		String bankNumber = accountNumberInput.getText().toString().trim();  
		
		businessIfno.setBANK_OPEN_CODE(bankCode); //开户行代码
		businessIfno.setBANK_OPEN_NAME(bankType); // 开户行名称
		businessIfno.setBANK_CITY_CODE(cityCode); // 开户行所在市
		businessIfno.setBANK_CITY_NAME(cityName); // 市
		businessIfno.setBANK_PROV_CODE(provinceCode); // 开户行所在省
		businessIfno.setBANK_PROV_NAME(provinceName); // 省
		businessIfno.setLBNK_NO(bankNo);// 开户行支行行号
		businessIfno.setLBNK_NM(bankDesc); // 开户行支行名称
		businessIfno.setBNK_ACNM(bankAccount);
		businessIfno.setSTL_OAC(bankNumber); 
		
		// 结算标志
		businessIfno.setSTL_SIGN(settleSign);
		
		// Images are touched only when at least one slot holds a file; then a missing slot clears
		// both its crp_map entry and its name to "". For example, with only a back photo,
		// BCD_ABOVE_IMG becomes "" and BCD_BELOW_IMG takes that file's name. With no photos, the
		// singleton's earlier image entries are left as they were.
		if(imageFiles.size()!=0){
			if(imageFiles.containsKey("0")){
				businessIfno.setCrp_map("BCD_ABOVE_IMG", imageFiles.get("0"));// 文件路径
				businessIfno.setBCD_ABOVE_IMG(imageFiles.get("0").getName());
			}else {
				businessIfno.setCrp_map("BCD_ABOVE_IMG", null);
				businessIfno.setBCD_ABOVE_IMG("");
			}
			if(imageFiles.containsKey("1")){
				businessIfno.setCrp_map("BCD_BELOW_IMG", imageFiles.get("1"));
				businessIfno.setBCD_BELOW_IMG(imageFiles.get("1").getName());
			}else {
				businessIfno.setCrp_map("BCD_BELOW_IMG", null);
				businessIfno.setBCD_BELOW_IMG("");
			}
		}	
		BusinessIfno.updateCurrentAuthInfo(businessIfno);	
	}
	/**
	 * Restores the screen from the singleton group by group; each group is applied only when all
	 * its parts are non-empty, so partial saved data leaves the current fields alone. The local
	 * variables shadow the fields, which is why the assignments use this.
	 */
	private void fillSavedInfo(){
       	BusinessIfno businessIfno = BusinessIfno.getCurrentAuthInfo();
		String cityCode = businessIfno.getBANK_CITY_CODE();
		String cityType = businessIfno.getBANK_CITY_NAME();
		String openBankCode = businessIfno.getBANK_OPEN_CODE();
		String openBankName = businessIfno.getBANK_OPEN_NAME();
		String provinceCode = businessIfno.getBANK_PROV_CODE();
		String provinceName = businessIfno.getBANK_PROV_NAME();
		
		if (!TextUtils.isEmpty(openBankName) && !TextUtils.isEmpty(openBankCode)) {
			this.bankCode = openBankCode;
			bankOpenText.setText(openBankName);
		}
		// 地区
		if (!TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(cityType) && !TextUtils.isEmpty(provinceCode) && !TextUtils.isEmpty(provinceName)) {
			this.provinceCode = provinceCode;
			this.provinceName = provinceName;
			this.cityName = cityType;
			this.cityCode = cityCode;
			regionText.setText(provinceName + " " + cityType);
		}
		
		String branchBankCode = businessIfno.getLBNK_NO();
		String branchBankName = businessIfno.getLBNK_NM();
		// 支行
		if (!TextUtils.isEmpty(branchBankName) && !TextUtils.isEmpty(branchBankCode)) {
			this.bankNo = branchBankCode;
			this.bankDesc = branchBankName;						
			bankNameInput.setText(branchBankName);
		}
		String bankAccount = businessIfno.getBNK_ACNM();
		// 账户名
		if (!TextUtils.isEmpty(bankAccount)) {
			accountNameInput.setText(bankAccount);
		}
		String bankNumber = businessIfno.getSTL_OAC();
		// 账户
		if (!TextUtils.isEmpty(bankNumber)) {
			accountNumberInput.setText(bankNumber);
		}
		
		// 账户性质
		String settleSign = businessIfno.getSTL_SIGN();
		// With no saved sign, the sign already in the field decides the spinner position; with
		// neither, the spinner is not moved.
		if(TextUtils.isEmpty(settleSign)){
			if(!TextUtils.isEmpty(this.settleSign)){
				switch (this.settleSign) {
				case "0":
					settleSpinner.setSelection(1);
					break;
				case "1":
					settleSpinner.setSelection(2);
					break;
				default:
					settleSpinner.setSelection(0);
					break;
				} 
			}
		}else{
			this.settleSign = settleSign;
			switch (settleSign) {
			case "0":
				settleSpinner.setSelection(1);
				break;
			case "1":
				settleSpinner.setSelection(2);
				break;
			default:
				settleSpinner.setSelection(0);
				break;
			} 
		}
		
		// Saved card photos with a non-null file are put back into imageFiles and shown as
		// backgrounds, decoded with a sample size of 200.
		Map<String, File> imageMaps = businessIfno.getCrp_map();
		if (imageMaps.containsKey("BCD_ABOVE_IMG")) {
			File file = imageMaps.get("BCD_ABOVE_IMG");
			if (file != null) {
				imageFiles.put("0", file);
				Bitmap bm = null;
				bm = ImageLoader.decodeSampledBitmapFromResource(imageFiles.get("0").getPath(), 200);
				if (bm != null) {
					Drawable drawable = new BitmapDrawable(bm);
					frontImageLayout.setBackgroundDrawable(drawable);
				}
			}
		}
		if (imageMaps.containsKey("BCD_BELOW_IMG")) {
			File file = imageMaps.get("BCD_BELOW_IMG");
			if (file != null) {
				imageFiles.put("1", file);
				Bitmap bm = null;
				bm = ImageLoader.decodeSampledBitmapFromResource(imageFiles.get("1").getPath(), 200);
				if (bm != null) {
					Drawable drawable = new BitmapDrawable(bm);
					backImageLayout.setBackgroundDrawable(drawable);
				}
			}
		}
	}
    /**
     * Saves on the first press of the hardware back key, ignoring auto-repeat, before the normal
     * back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK
    			&& event.getRepeatCount() == 0) {
    		saveInfo();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    // 压缩并上传指定图片，没有图片时直接进入下一步
    private void uploadImageForKey(String key, final int requestCode){
		// Re-encodes the file stored under key in place through NativeUtil.compressBitmap and
		// uploads it. With no file it posts requestCode at once, so the chain moves to the next
		// key without a network call.
		Map<String, File> imageMap = BusinessIfno.getCurrentAuthInfo().getCrp_map();
		if (imageMap.containsKey(key) && imageMap.get(key) != null) {
			Bitmap bm = null;
			String fileName = imageMap.get(key).getPath();
			
			bm = ImageLoader.decodeSampledBitmapFromResource(fileName, 200);
			NativeUtil.compressBitmap(bm, 90, imageMap.get(key).getPath(), true);
			File file = new File(imageMap.get(key).getPath());
			uploadImage(file, key, requestCode);
		}else {
			uploadHandler.sendEmptyMessage(requestCode);
		}
	}
	
	/**
     * 上传图片
     * @param file 图片文件
     * @param fileKey 图片类型对应的字段名
     * @param requestCode 上传完成后发送给uploadHandler的消息
     */
	private void uploadImage(File file, String fileKey, final int requestCode){
		if (loadingDialog.isShowing()) {
			loadingDialog.hide();
		}
		loadingDialog.show();
		submitButton.setEnabled(false);
		
		Map<String, String> fileParas = new HashMap<String, String>();
		fileParas.put("TRDE_CODE", TradeCodes.UPLOAD_IMAGE);
		fileParas.put("FIL_NM", file.getName()); // 文件名称
		fileParas.put("FIL_SIZE", String.valueOf(50)); 
		fileParas.put("SIGN_IMAGE", file.getPath()); // 影像路径
		if (TextUtils.equals(fileKey, "CRP_ABOVE_IMG")) {
			fileParas.put("FIL_TYP", "02"); // 文件类型
		} else if (TextUtils.equals(fileKey, "CRP_BELOW_IMG")) {
			fileParas.put("FIL_TYP", "03");
		} else if (TextUtils.equals(fileKey, "BUS_LIC_IMG")) {
			fileParas.put("FIL_TYP", "04");
		} else if (TextUtils.equals(fileKey, "BCD_ABOVE_IMG")) {
			fileParas.put("FIL_TYP", "06");
		} else if (TextUtils.equals(fileKey, "BCD_BELOW_IMG")) {
			fileParas.put("FIL_TYP", "07");
		} else if (TextUtils.equals(fileKey, "HAND_ID_IMG")) {
			fileParas.put("FIL_TYP", "08");
		} else if (TextUtils.equals(fileKey, "LEA_CONT_IMG")) {
			fileParas.put("FIL_TYP", "09");
		} 
		ApiClient.getInstance().upload(TradeCodes.UPLOAD_IMAGE, fileParas, new HttpDataResponseHandler(BusinessInputBankInfo.this) {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Map<String, String> maps = ApiClient.getInstance().getParasMap(content);
				String respString = maps.get("RESP_INFO");
				// A non-empty RESP_INFO counts as success and posts requestCode to move the chain
				// on; any other outcome re-enables submit and the chain stops at this image.
				if(respString != null && respString.length() != 0) {
					uploadHandler.sendEmptyMessage(requestCode);
				}else {
					alertToast(respString);
					submitButton.setEnabled(true);
				}
			}

			@Override
			public void onFailure(int statusCode, String error) {
				super.onFailure(statusCode, error);
				submitButton.setEnabled(true);
				alertToast(R.string.mp_network_error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (loadingDialog.isShowing()) {
					loadingDialog.hide();
				}
			}
		});
	}
	
	/**
	 * Drives the submit chain one step per message: 100 uploads CRP_BELOW_IMG, 101 uploads
	 * BCD_ABOVE_IMG, 102 uploads BCD_BELOW_IMG, and 103 sends the modify or open request depending
	 * on StateM142. Each step starts from a message, after the previous callback has returned.
	 */
	Handler uploadHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				uploadImageForKey("CRP_BELOW_IMG", 101);
				break;
			case 101:
				uploadImageForKey("BCD_ABOVE_IMG", 102);
				
				break;
			case 102:
				uploadImageForKey("BCD_BELOW_IMG", 103);
				break;
			case 103: // 提交业务
				if (TextUtils.equals(AuthInfo.getCurrentAuthInfo().getStateM142(), "3")) {
					submitModifyBank();
				} else {
					submitOpenMerchant();
				}
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
		
	};
	
	// 验证数据
	protected boolean validateInput() {
		// Checks in order the branch name, the account name and the account number, showing the
		// first missing one and returning false. Outside state "3" it also needs bank, bankCode,
		// region and exactly two photos. In state "3" it accepts zero or two photos, so retaking
		// only the front (one entry) is rejected.
		final String bankType= bankOpenText.getText().toString().trim();
		final String regionType = regionText.getText().toString().trim();
		final String storeName = bankNameInput.getText().toString().trim();
		String bankAccountName = accountNameInput.getText().toString().trim();
		String bankAccount = accountNumberInput.getText().toString().trim();  
		
		//不能为空验证
		if (TextUtils.isEmpty(storeName)) { // 开户行支行名称
			alertToast("请输入开户行支行名称");
		}else if (TextUtils.isEmpty(bankAccountName)) { // 账户名称
			alertToast("请输入账户名称");
		}else if (TextUtils.isEmpty(bankAccount)) { // 银行帐户
			alertToast("请输入银行账户");
		}else { 
			if (!TextUtils.equals(AuthInfo.getCurrentAuthInfo().getStateM142(), "3")) {
				if (!TextUtils.isEmpty(bankType) && !TextUtils.isEmpty(bankCode)) {
					if (TextUtils.isEmpty(regionType)||TextUtils.isEmpty(cityName)||TextUtils.isEmpty(provinceName)) {
						alertToast("请选择开户行所在地区");
						return false;
					}
					else{			
						if(this.imageFiles.size()!=2){
							alertToast("请拍摄银行卡正反面");
							return false;
						}
					}
					
				}else{
					alertToast("请选择开户行");
					return false;
				}
			}else {
				if(this.imageFiles.size()!=0){
					if(this.imageFiles.size()==1){
						alertToast("请拍摄银行卡正反面");
						return false;
					}
				}
			}
			return true;
		}

		return false;
	}
}
