/*
 * Lets a user fill in or change a merchant's bank-account details, attach four photos, upload them
 * and submit the record. An "SDget" extra selects the change request and supplies the journal
 * number; without it the new-merchant request is used. Typed values, choices returned from the
 * bank, region and branch list screens, and the photo bitmaps and files all live in the
 * HomeFaceConfig singleton, and refreshViews copies them back into the views. Taking or picking a
 * photo records the target slot in HomeFaceConfig.selectedPhotoSlot. onActivityResult, or
 * onRestoreInstanceState after the activity is recreated, scales the image, rewrites it and stores
 * it in that slot. On submit the files upload one at a time, and the last success calls
 * submitChange.
 */
package com.allaria.mpos.homeface;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.api.ResponseCallback;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.business.ListBankAccountActivity;
import com.pritetec.mpos.business.ListElectricProvinceActivity;
import com.pritetec.mpos.business.ListOpenBankAdressActivity;
import com.pritetec.mpos.data.constant.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.util.HiLog;
import com.pritetec.mpos.util.HttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户商户变更
 */
public class MerchantChange extends BaseActivity implements OnClickListener {

	/**
	 * Set in onCreate to REQUEST_CHANGE_MERCHANT or REQUEST_NEW_MERCHANT. It picks the query in
	 * loadMerchantInfo and is the trade code submitChange sends.
	 */
	String requestType = "";
	/**
	 * Index of the file whose upload is in progress. uploadFile's success callback reads it to
	 * choose the next file or to move on to submitChange.
	 */
	int pendingImageIndex;
	/**
	 * 保存本地图片索引
	 */
	File[] pendingFiles;
	/**
	 * Value of the "SDget" extra. submitChange sends it as JRN_NO only for change requests.
	 */
	String journalNumber = "";
	/**
	 * 公私标签
	 */
	boolean canEdit = true;
	
	/**
	 * 处理信息
	 */
	Handler refreshHandler = new ChangeRefreshHandler(this);
	/**
	 * Receives the successful response from submitChange, while refreshHandler receives the
	 * merchant-info query responses.
	 */
	Handler imageHandler   = new ChangeImageHandler(this);
	
	
	
	
	/**
	 * Path of the working image file. takePhoto and pickPhoto set it to a new time-named file, a
	 * gallery pick replaces it with the picked image's path, and it is kept across recreation
	 * under "filepath".
	 */
	private String currentImagePath;
	/**
	 * Copy of currentImagePath taken when a result arrives, and the scaled JPEG is written here.
	 * After a gallery pick this is the empty file pickPhoto created, so the picked image itself is
	 * only read.
	 */
	private String previousImagePath;
	private File photoFile;
	/**
	 * Kept as a builder, so each photo-slot click builds and shows a fresh dialog.
	 */
	private AlertDialog.Builder photoChooserDialog;
	
	String merchantName, accountNumber;
	/**
	 * 名称
	 */
	TextView nameView;
	/**
	 * 地区
	 */
	TextView regionView;
	/**
	 * 选择银行
	 */
	TextView bankNameView, addressView;
	/**
	 * 账号
	 */
	EditText accountNumberEdit;
	RadioGroup accountTypeGroup;
	RadioButton corporateTypeButton;
	RadioButton personalTypeButton;
	LinearLayout photoLayout1;
	LinearLayout photoLayout2;
	LinearLayout photoLayout3;
	LinearLayout photoLayout4;
	ImageView photoView1;
	ImageView photoView2;
	ImageView photoView3;
	ImageView photoView4;

	/**
	 * The array order sets the upload order and each file's FIL_TYP. uploadFile also knows
	 * CRP_ABOVE_IMG, which is not one of these four keys.
	 */
	public String[] imageTypeKeys;
	
	ImageButton backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_merchant_change);
		ActivityList.activityList.add(this);
		Intent intent = getIntent();
		// A non-null "SDget" extra switches the screen to change mode; a missing intent or extra
		// means a new merchant.
		if (intent != null && intent.getStringExtra("SDget") != null) {
			requestType = TradeCodes.REQUEST_CHANGE_MERCHANT;
			journalNumber = intent.getStringExtra("SDget");
		} else {
			requestType = TradeCodes.REQUEST_NEW_MERCHANT;
		}
		// Only starts the request, before the views are bound. The response later reaches
		// refreshHandler on the main thread.
		loadMerchantInfo();
		
		imageTypeKeys		= new String[4];
		imageTypeKeys[0]	= "CRP_BELOW_IMG";
		imageTypeKeys[1]	= "BUS_LIC_IMG";
		imageTypeKeys[2]	= "BCD_ABOVE_IMG";
		imageTypeKeys[3]	= "BCD_BELOW_IMG";

		Button submitButton = (Button) this.findViewById(R.id.submit);

		photoLayout1 = (LinearLayout) this.findViewById(R.id.photo_layout1);
		photoLayout2 = (LinearLayout) this.findViewById(R.id.photo_layout2);
		photoLayout3 = (LinearLayout) this.findViewById(R.id.photo_layout3);
		photoLayout4 = (LinearLayout) this.findViewById(R.id.photo_layout4);

		photoView1 = (ImageView) this.findViewById(R.id.photo1);
		photoView2 = (ImageView) this.findViewById(R.id.photo2);
		photoView3 = (ImageView) this.findViewById(R.id.photo3);
		photoView4 = (ImageView) this.findViewById(R.id.photo4);

		bankNameView = (TextView) this.findViewById(R.id.tv_bank_number);
		addressView = (TextView) this.findViewById(R.id.tv_address);
		regionView = (TextView) this.findViewById(R.id.tv_region);
		backButton = (ImageButton)findViewById(R.id.back_button);

		corporateTypeButton = (RadioButton) this.findViewById(R.id.corporate_type);
		personalTypeButton = (RadioButton) this.findViewById(R.id.personal_type);
		backButton.setOnClickListener(this);
		
		
		nameView = (TextView) this.findViewById(R.id.tv_name);
		accountTypeGroup = (RadioGroup) this.findViewById(R.id.identityType);
		accountNumberEdit = findEditTextById(R.id.refusedCause);
		
		submitButton.setOnClickListener(this);
		
		// The list screens share this bundle. The branch-address click adds the bank, province and
		// city keys to it before opening that list.
		paras = new Bundle();
		photoChooserDialog = buildPhotoDialog();
		photoLayout1.setOnClickListener(this);
		photoLayout2.setOnClickListener(this);
		photoLayout3.setOnClickListener(this);
		photoLayout4.setOnClickListener(this);
		bankNameView.setOnClickListener(this);
		regionView.setOnClickListener(this);
		addressView.setOnClickListener(this);

		accountTypeGroup.setOnCheckedChangeListener(new AccountTypeCheckListener(this));
		// Users cannot tap either radio button. In the code shown, the selection changes through
		// accountTypeGroup.check in refreshViews.
		corporateTypeButton.setClickable(false);
		personalTypeButton.setClickable(false);
		// Starts a second query with the same requestType once all views and listeners are in
		// place.
		loadMerchantInfo();
	}
	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		// The activity can be destroyed while the camera or gallery is in front. Saving the path
		// lets onRestoreInstanceState find the file the photo was written to.
		outstate.putString("filepath", currentImagePath);
		super.onSaveInstanceState(outstate);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		currentImagePath = savedInstanceState.getString("filepath");
		// Runs only when at least one slot already holds a photo in the HomeFaceConfig singleton
		// and a slot is waiting for a picture.
		if ((HomeFaceConfig.getInstance().photo1 != null
				|| HomeFaceConfig.getInstance().photo2 != null
				|| HomeFaceConfig.getInstance().photo3 != null
				|| HomeFaceConfig.getInstance().photo4 != null)
				&& HomeFaceConfig.getInstance().selectedPhotoSlot != -1) {

			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(currentImagePath, newOpts);
			// Integer division of the shorter side by 700. For example, 1400x2100 gives 2 and
			// decodes at 700x1050, while a shorter side under 700 gives 0, which the decoder
			// treats as 1.
			newOpts.inSampleSize = Math.min(newOpts.outWidth, newOpts.outHeight) / 700;
			newOpts.inJustDecodeBounds = false;
			Matrix matrix = new Matrix();
			Bitmap newBitmap = BitmapFactory.decodeFile(currentImagePath, newOpts);
			// Both sides scale by the same factor, so the shorter side becomes 700.
			// Example: 1400x2100 scales by 0.5.
			float scaleWidtd = 700.0F / Math.min(newBitmap.getWidth(), newBitmap.getHeight());
			float scaleHeight = scaleWidtd;
			matrix.postScale(scaleWidtd, scaleHeight);
			newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
			FileOutputStream fOut = null;
			try {
				// Overwrites the captured file with the scaled JPEG at quality 100, so the file
				// uploaded later matches the bitmap shown.
				fOut = new FileOutputStream(currentImagePath);
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(fOut);
			}
			photoFile = new File(currentImagePath);
			// Slots 1 to 4 update the matching view and HomeFaceConfig entries; any other value
			// stores nothing.
			switch (HomeFaceConfig.getInstance().selectedPhotoSlot) {
			case 1:
				photoView1.setImageBitmap(newBitmap);
				HomeFaceConfig.getInstance().photoFile1 = photoFile;
				HomeFaceConfig.getInstance().photo1 = newBitmap;
				
				break;
			case 2:
				photoView2.setImageBitmap(newBitmap);
				HomeFaceConfig.getInstance().photoFile2 = photoFile;
				HomeFaceConfig.getInstance().photo2 = newBitmap;
				
				break;
			case 3:
				photoView3.setImageBitmap(newBitmap);
				HomeFaceConfig.getInstance().photoFile3 = photoFile;
				HomeFaceConfig.getInstance().photo3 = newBitmap;
				
				break;
			case 4:
				photoView4.setImageBitmap(newBitmap);
				HomeFaceConfig.getInstance().photoFile4 = photoFile;
				HomeFaceConfig.getInstance().photo4 = newBitmap;
				
				break;
			}
			// Resetting to -1 stops the same pending slot from being filled again on a later
			// restore or result.
			HomeFaceConfig.getInstance().selectedPhotoSlot = -1;
			
			// 刷新视图
			refreshViews();
		}
		
		// The framework's own view-state restore runs after refreshViews here.
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * 获取商户信息
	 */
	final void loadMerchantInfo(){
		if(requestType.equals(TradeCodes.REQUEST_NEW_MERCHANT)){
			loadingDialog.show();
			Map<String, String> request_param = new HashMap<String, String>();
			request_param.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
			ApiClient.getInstance().request(TradeCodes.QUERY_NEW_MERCHANT_INFO, request_param, new ResponseCallback() {
				@Override
				public void onResponse(String response) {
					Message msg = new Message();
					msg.obj  = response;
					if(checkUserInvalid(response)){
						loadingDialog.dismiss();
						return;
					}
					if(HttpUtils.isResponseSuccess(response)){
						refreshHandler.sendMessage(msg);
					}else{
						loadingDialog.dismiss();
						HiLog.toasts(context, "加载失败！");
					}
				}

				@Override
				public void onError(int code, String msg) {
					loadingDialog.dismiss();
					HiLog.toasts(context, msg);
				}
			});
		} else {
			loadingDialog.show();
			Map<String, String> request_param = new HashMap<String, String>();
			request_param.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
			ApiClient.getInstance().request(TradeCodes.QUERY_MERCHANT_INFO, request_param, new ResponseCallback() {

				@Override
				public void onResponse(String response) {
					Message msg = new Message();
					msg.obj  = response;
					if(checkUserInvalid(response)){
						loadingDialog.dismiss();
						return;
					}
					if(HttpUtils.isResponseSuccess(response)){
						refreshHandler.sendMessage(msg);
		            }else{
						loadingDialog.dismiss();
						HiLog.toasts(context, "加载失败！");
					}
				}

				@Override
				public void onError(int code, String msg) {
					loadingDialog.dismiss();
					HiLog.toasts(context, msg);
				}
			});
		}
	}
	
	public EditText findEditTextById(int id) {
		return (EditText) findViewById(id);
	}
	
	@Override
	public void onClick(View v) {
		// The toast does not stop the click. The switch still runs, and only the submit case
		// checks canEdit again.
		if(!canEdit){
			Toast.makeText(context, "对公商户请从网站修改", Toast.LENGTH_LONG).show();
		}
		// Stores the typed name and account number in HomeFaceConfig before any navigation, so
		// refreshViews can restore them when a list or camera screen returns.
		saveInputs();
		switch (v.getId()) {	
		case R.id.back_button:
			finish();
			break;
		case R.id.photo_layout1:
			photoChooserDialog.create().show();
			// The slot is set while the chooser is open, before the user can press either button,
			// so the result handler knows which photo to fill.
			HomeFaceConfig.getInstance().selectedPhotoSlot = 1;
			break;
		case R.id.photo_layout2:
			photoChooserDialog.create().show();
			HomeFaceConfig.getInstance().selectedPhotoSlot = 2;
			break;
		case R.id.photo_layout3:
			photoChooserDialog.create().show();
			HomeFaceConfig.getInstance().selectedPhotoSlot = 3;
			break;
		case R.id.photo_layout4:
			photoChooserDialog.create().show();
			HomeFaceConfig.getInstance().selectedPhotoSlot = 4;
			break;


		case R.id.submit:
			if(canEdit){
				// An empty string from getValidationError means the form passed; any other text is
				// shown to the user as the reason.
				if (HomeFaceConfig.getInstance().getValidationError().equals("")) {
					pendingFiles = HomeFaceConfig.getInstance().getPhotoFiles();
					uploadFiles(pendingFiles, imageTypeKeys);
				} else {
					Toast.makeText(getApplicationContext(), HomeFaceConfig.getInstance().getValidationError(), Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case R.id.tv_bank_number:
			// The numbers 148, 146 and 149 passed here are the same ones onActivityResult compares
			// against.
			invokeActivity(ListBankAccountActivity.class, null, paras, 148);
			break;
		case R.id.tv_region:
			invokeActivity(ListElectricProvinceActivity.class, null, paras, 146);
			break;
		case R.id.tv_address:
			paras.putString("bankShorthand", HomeFaceConfig.getInstance().bankNumber);
			paras.putString("cityNumber", HomeFaceConfig.getInstance().cityNumber);
			paras.putString("key_Categories", "行");
			paras.putString("provinceNumber", HomeFaceConfig.getInstance().provinceNumber);

			invokeActivity(ListOpenBankAdressActivity.class, null, paras, 149);
			break;

		default:
			break;
		}
	}
		
		/**
		 * Only the first file is sent here, and uploadFile's success callback chains the rest
		 * through pendingFiles and imageTypeKeys. Both arrays therefore need at least four
		 * entries.
		 */
		public void uploadFiles(File[] files, String[] imageTypes) {
			uploadFile(files[0], imageTypes[0]);
			pendingImageIndex = 0;
		}
		
		/**
		 * 修改商户
		 */
		public void submitChange() {
			// Builds the parameters from HomeFaceConfig and adds JRN_NO only in change mode. A
			// success goes to imageHandler; other outcomes close the dialog and show a toast.
			loadingDialog.show();
			Map<String, String> request_param = HomeFaceConfig.getInstance().buildRequestParams();
			if(requestType.equals(TradeCodes.REQUEST_CHANGE_MERCHANT)){
				request_param.put("JRN_NO", journalNumber);
			}
			ApiClient.getInstance().request(requestType, request_param, new ResponseCallback() {
				
				@Override
				public void onResponse(String response) {
					Message msg = new Message();
					msg.obj  = response;
					if(checkUserInvalid(response)){
						loadingDialog.dismiss();
						return;
					}
					if(HttpUtils.isResponseSuccess(response)){
						imageHandler.sendMessage(msg);
		            }else{
						loadingDialog.dismiss();
						HiLog.toasts(context, "提交失败！");
					}
				}
				
				@Override
				public void onError(int code, String msg) {
					loadingDialog.dismiss();
					HiLog.toasts(context, msg);
				}
			});
		}
		
		/**
		 * 照片对话框
		 */
		public AlertDialog.Builder buildPhotoDialog() {
			// The positive button goes to the camera listener and the negative button to the album
			// listener, each given this activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("选择照片获取方式");
			builder.setPositiveButton("拍照", new PhotoCameraListener(this));
			builder.setNegativeButton("相册", new PhotoAlbumListener(this));
			return builder;
		}
		
		/**
		 * 打开相机
		 */
		public void takePhoto() {
			File dir = null;

			// 判断文件目录是否存在
			dir = new File(Environment.getExternalStorageDirectory() + "/mmyImage");
			// Creates the image folder on external storage if it is missing, so createNewFile
			// below has a parent directory.
			if (!dir.exists()) {
				// 目录不存在的情况下，创建目录
				dir.mkdirs();
			}

			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

			// 打开系统相机
			currentImagePath = Environment.getExternalStorageDirectory() + "/mmyImage/" + sdf.format(date) + ".jpg";
			photoFile = new File(currentImagePath);
			try {
				photoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			Uri uri = Uri.fromFile(photoFile);
			// EXTRA_OUTPUT tells the camera to write the full image to this file instead of
			// returning a thumbnail. Request code 103 marks camera results.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 103);
		}

		/**
		 * 打开相册
		 */
		public void pickPhoto() {

			File dir = null;

			// 判断文件目录是否存在
			dir = new File(Environment.getExternalStorageDirectory() + "/mmyImage");
			if (!dir.exists()) {
				// 目录不存在的情况下，创建目录
				dir.mkdirs();
			}
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// A fresh empty file is prepared even for a gallery pick, because it becomes the place
			// where the scaled copy is written.
			currentImagePath = Environment.getExternalStorageDirectory() + "/mmyImage/" + sdf.format(date) + ".jpg";
			photoFile = new File(currentImagePath);
			try {
				photoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Request code 102 marks gallery results, which onActivityResult resolves to a file
			// path.
			startActivityForResult(intent, 102);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			previousImagePath = currentImagePath;
			Uri uri = null;

			if (data != null) {
				// These branches test resultCode rather than requestCode, so they depend on the
				// list screens finishing with 148, 146 or 149 as their result.
				if (resultCode == 148) {// banklist
					HomeFaceConfig.getInstance().bankName = data.getStringExtra("BankName");
					HomeFaceConfig.getInstance().bankNumber = data.getStringExtra("BankNumber");
				}

				if (resultCode == 146) {// provincelist
					HomeFaceConfig.getInstance().provinceName = data.getStringExtra("Province");
					HomeFaceConfig.getInstance().provinceNumber = data.getStringExtra("ProvinceNumber");
					HomeFaceConfig.getInstance().cityName = data.getStringExtra("City");
					HomeFaceConfig.getInstance().cityNumber = data.getStringExtra("CityNumber");
				}
				if (resultCode == 149) {// addresslist
					HomeFaceConfig.getInstance().address = data.getStringExtra("Address");
					HomeFaceConfig.getInstance().addressNumber = data.getStringExtra("AddressNumber");
				}
			}

			// 从相册里取
			if (requestCode == 102 && data != null && data.getData() != null) {
				// Resolves the content Uri to a file path through the DATA column. If the query
				// returns no cursor, the Uri's own path is used.
				uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					currentImagePath = cursor.getString(column_index);
					cursor.close();
				} else
					currentImagePath = data.getData().getPath();
			}

			if (requestCode == 102 || requestCode == 103) {
				// 显示图片
				if (resultCode != RESULT_CANCELED) {
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					newOpts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(currentImagePath, newOpts);
					newOpts.inSampleSize = Math.min(newOpts.outWidth, newOpts.outHeight) / 700;
					newOpts.inJustDecodeBounds = false;
					Bitmap newBitmap = BitmapFactory.decodeFile(currentImagePath, newOpts);

					float scale = 0f;
					Matrix matrix = new Matrix();

					// Scales the shorter side to 700 and keeps the aspect ratio. Example:
					// 3000x4000 decodes at 750x1000 and gives an output of about 700x933.
					if (newOpts.outWidth < newOpts.outHeight) 
						scale = 700.0F / newOpts.outWidth;
					else {
						scale = 700.0F / newOpts.outHeight;
					}
					matrix.postScale(scale, scale);
					newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
					FileOutputStream fOut = null;
					try {
						// Writes to previousImagePath, which is the camera file itself or the
						// fresh file prepared by pickPhoto.
						fOut = new FileOutputStream(previousImagePath);
						newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} finally {
						closeQuietly(fOut);
					}
					photoFile = new File(previousImagePath);

					switch (HomeFaceConfig.getInstance().selectedPhotoSlot) {
					case 1:
						photoView1.setImageBitmap(newBitmap);
						HomeFaceConfig.getInstance().photoFile1 = photoFile;
						HomeFaceConfig.getInstance().photo1 = newBitmap;
						
						break;
					case 2:
						photoView2.setImageBitmap(newBitmap);
						HomeFaceConfig.getInstance().photoFile2 = photoFile;
						HomeFaceConfig.getInstance().photo2 = newBitmap;
						
						break;
					case 3:
						photoView3.setImageBitmap(newBitmap);
						HomeFaceConfig.getInstance().photoFile3 = photoFile;
						HomeFaceConfig.getInstance().photo3 = newBitmap;
						
						break;
					case 4:
						photoView4.setImageBitmap(newBitmap);
						HomeFaceConfig.getInstance().photoFile4 = photoFile;
						HomeFaceConfig.getInstance().photo4 = newBitmap;
						
						break;
					}
					// Cleared so that later results, such as a list selection, do not fill the
					// slot again.
					HomeFaceConfig.getInstance().selectedPhotoSlot = -1;
					
					
					
				}
			}
			// 刷新视图
			refreshViews();
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		/**
		 * Copies the HomeFaceConfig values into the views. The region shows as province-city, for
		 * example "A-B". accountType 0 checks corporate, any other value except -1 checks
		 * personal, and -1 leaves the group unchanged.
		 */
		public void refreshViews() {
			if (HomeFaceConfig.getInstance().merchantName != "")
				nameView.setText(HomeFaceConfig.getInstance().merchantName);

			if (HomeFaceConfig.getInstance().cityName != "" || HomeFaceConfig.getInstance().provinceName != "") {
				String region = String.valueOf(HomeFaceConfig.getInstance().provinceName) + "-" + HomeFaceConfig.getInstance().cityName;
				regionView.setText(region);
			}

			if (HomeFaceConfig.getInstance().accountNumber != "")
				accountNumberEdit.setText(HomeFaceConfig.getInstance().accountNumber);

			if (HomeFaceConfig.getInstance().bankName != "")
				bankNameView.setText(HomeFaceConfig.getInstance().bankName);

			if (HomeFaceConfig.getInstance().address != "")
				addressView.setText(HomeFaceConfig.getInstance().address);

			if (HomeFaceConfig.getInstance().accountType != -1) {
				if (HomeFaceConfig.getInstance().accountType == 0) {
					accountTypeGroup.check(R.id.corporate_type);
				} else {
					accountTypeGroup.check(R.id.personal_type);
				}
			}

			if (HomeFaceConfig.getInstance().photo1 != null) {
				photoView1.setAdjustViewBounds(true);
				photoView1.setImageBitmap(HomeFaceConfig.getInstance().photo1);
			}
			if (HomeFaceConfig.getInstance().photo2 != null) {
				photoView2.setAdjustViewBounds(true);
				photoView2.setImageBitmap(HomeFaceConfig.getInstance().photo2);
			}

			if (HomeFaceConfig.getInstance().photo3 != null) {
				photoView3.setAdjustViewBounds(true);
				photoView3.setImageBitmap(HomeFaceConfig.getInstance().photo3);
			}
			if (HomeFaceConfig.getInstance().photo4 != null) {
				photoView4.setAdjustViewBounds(true);
				photoView4.setImageBitmap(HomeFaceConfig.getInstance().photo4);
			}
		}

		
		/**
		 * 保存输入内容
		 */
		public void saveInputs() {
			// Concatenating with "" turns the CharSequence from getText into a String.
			merchantName = nameView.getText() + "";
			accountNumber = accountNumberEdit.getText() + "";
			HomeFaceConfig.getInstance().merchantName = merchantName;
			HomeFaceConfig.getInstance().accountNumber = accountNumber;
		}

		/**
		 * Lets the finally blocks close a stream that may never have opened, and logs a failed
		 * close instead of throwing.
		 */
		private void closeQuietly(FileOutputStream out) {
			if (out == null) return;
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 最终的保存图片
		 * @param file
		 * @param imageType
		 */
		private void uploadFile(File file, String imageType) {
			loadingDialog.show();
			Map<String, String> request_param = new HashMap<String, String>();
			request_param.put("TRDE_CODE", TradeCodes.UPLOAD_FILE);
			request_param.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
			request_param.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
			request_param.put("FIL_NM", file.getName());
			request_param.put("FIL_SIZE", "是");
			request_param.put("SIGN_IMAGE", file.getPath());
			
			
			
			if (TextUtils.equals(imageType, "CRP_ABOVE_IMG")) {
				request_param.put("FIL_TYP", "02");
			} else if (TextUtils.equals(imageType, "CRP_BELOW_IMG")) {
				request_param.put("FIL_TYP", "03");
			} else if (TextUtils.equals(imageType, "BUS_LIC_IMG")) {
				request_param.put("FIL_TYP", "04");
			} else if (TextUtils.equals(imageType, "BCD_ABOVE_IMG")) {
				request_param.put("FIL_TYP", "06");
			} else if (TextUtils.equals(imageType, "BCD_BELOW_IMG")) {
				request_param.put("FIL_TYP", "07");
			}
			ApiClient.getInstance().upload(TradeCodes.UPLOAD_FILE, request_param, new ResponseCallback() {
				@Override
				public void onResponse(String response) {
					if(checkUserInvalid(response)){
						loadingDialog.dismiss();
						return;
					}
					if(!HttpUtils.isResponseSuccess(response)){
						loadingDialog.dismiss();
						HiLog.toasts(context, "提交失败！");
					}else{
						
						// Chain: 0 to 1 to 2 to 3, then submitChange. A non-success response or
						// onError stops it and closes the dialog; later files are not sent.
						switch (pendingImageIndex) {

						case 0:
							uploadFile(pendingFiles[1], imageTypeKeys[1]);
							pendingImageIndex = 1;
							break;

						case 1:
							uploadFile(pendingFiles[2], imageTypeKeys[2]);
							pendingImageIndex = 2;
							break;
							
						case 2:
							uploadFile(pendingFiles[3], imageTypeKeys[3]);
							pendingImageIndex = 3;
							break;

						case 3:
							submitChange();
							break;
						}
		            }
				}
				@Override
				public void onError(int code, String msg) {
					loadingDialog.dismiss();
					HiLog.toasts(context, msg);
				}
			});
		}

	
}
