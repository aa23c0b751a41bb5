/*
 * Collects a photo of a bank signing slip, uploads it, and submits a withdrawal for the records
 * passed in through the WITHDRAWLIST extra. A camera result (request 1) or gallery result (request
 * 2) goes through handleImageResult, which keeps the accepted file in imageFiles under key "0" or
 * clears the map on failure. compressAndUpload compresses that file and sends it with
 * UploadCallback. submitWithdraw takes an image URL and sends one LOG_NO and AC_DT pair per record
 * to SubmitCallback. Both requests show the shared loadingDialog first.
 */
package com.pritetec.mpos.withdraw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.business.ImageLoader;
import com.pritetec.mpos.business.PicPopupUtil;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.data.entity.WithdrawDataEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.bither.util.NativeUtil;

/**
 * 提现提交页
 */
public class WithdrawSubActivity extends BaseActivity {

	private ImageView signImageView;

	private ImageView placeholderImage;

	// 资金来源列表
	private ArrayList<WithdrawDataEntity> withdrawList = null;

	PicPopupUtil picPopup;
	LinearLayout photoContainer;

	/**
	 * Holds at most one entry, under key "0", and compressAndUpload does nothing unless exactly
	 * one file is present.
	 */
	Map<String, File> imageFiles = new HashMap<String, File>();

	private TextView submitButton;

	/**
	 * Taken from the list size at load time, and it stays 0 if the extras or the list are missing,
	 * since that exception is caught.
	 */
	private int itemCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_sub);

		initViews();
		bindListeners();
		loadWithdrawList();
	}

	private void loadWithdrawList() {

		try {
			Bundle bundle = getIntent().getExtras();
			
			withdrawList = (ArrayList<WithdrawDataEntity>)bundle.getSerializable("WITHDRAWLIST");
			
			itemCount = withdrawList.size();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initViews() {

		setTitleText("提现");

		placeholderImage = (ImageView) findViewById(R.id.withdraw_sub_placeholder_img);

		signImageView = (ImageView) findViewById(R.id.mpos_withdraw_sub_img);

		submitButton = (TextView) findViewById(R.id.mpos_withdraw_sub_btn);

		photoContainer = (LinearLayout) findViewById(R.id.withdraw_sub_photo_content);

		picPopup = new PicPopupUtil(this);
		picPopup.init();

	}

	private void bindListeners() {

		// 提交事件监听
		submitButton.setOnClickListener(new SubmitClickListener(this));

		// 银行签购单拍照事件
		signImageView.setOnClickListener(new ImageClickListener(this));

		// 更换签购单事件
		photoContainer.setOnClickListener(new PhotoContainerClickListener(this));

		// 拍照完成监听
		picPopup.setOnListener(new PicPopupListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:

			// The popup is hidden for every result, including a cancelled one, before the image is
			// handled.
			picPopup.hidePopupWindows();

			if (resultCode == RESULT_OK)
				handleImageResult(data, 1);

			break;

		case 2:

			picPopup.hidePopupWindows();

			if (resultCode == RESULT_OK)
				handleImageResult(data, 2);

			break;

		}
	}

	private void handleImageResult(Intent data, int type) {

		// 拍照
		if (type == 1) {
			if (ImageLoader.showAndSaveImage(this, photoContainer, picPopup.getTempFile().getPath(), 1, data)) {
				imageFiles.put("0", picPopup.getTempFile());

				placeholderImage.setVisibility(View.GONE);
			} else {
				// 释放上一张位图
				photoContainer.setBackgroundDrawable(new BitmapDrawable());

				// 回复状态
				placeholderImage.setVisibility(View.VISIBLE);
				// Clearing the map makes a later compressAndUpload return early, so a failed
				// capture cannot be uploaded from an older entry.
				imageFiles.clear();
			}
		} else if (type == 2) {// 从图库获取图片

			File srcPicFile = picPopup.getTempFile();
			// If the temp path names a .jpg file, its parent directory is used; otherwise the temp
			// path itself is taken as the directory. The gallery image is saved there under
			// getPhotoFileName.
			File copyToDiretory = srcPicFile.getPath().contains(".jpg") ? srcPicFile.getParentFile() : srcPicFile;

			File destination = new File(copyToDiretory, picPopup.getPhotoFileName());

			if (ImageLoader.showAndSaveImage(this, photoContainer, destination.getPath(), 2, data)) {
				imageFiles.put("0", destination);

				placeholderImage.setVisibility(View.GONE);
			} else {
				// 释放上一张位图
				photoContainer.setBackgroundDrawable(new BitmapDrawable());

				// 回复状态
				placeholderImage.setVisibility(View.VISIBLE);
				imageFiles.clear();
			}
		}

	}

	final void compressAndUpload() {

		if (imageFiles.size() != 1) {
			return;
		}

		// 先对图片进行压缩
		Bitmap bmp = ImageLoader.decodeSampledBitmapFromResource(imageFiles.get("0").getPath(), 200);

		// The output path given is the same as the source path, and the file uploaded below is
		// built from that path.
		NativeUtil.compressBitmap(bmp, 60, imageFiles.get("0").getPath(), true);

		File file = new File(imageFiles.get("0").getPath());

		uploadSignImage(file);
	}

	private void uploadSignImage(final File file) {

		// 显示进度条
		if (!loadingDialog.isShowing())
			loadingDialog.show();

		Map<String, String> params = new HashMap<String, String>();

		params.put("TRDE_CODE", TradeCodes.UPLOAD_SIGN_IMAGE);
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());

		params.put("FIL_NM", file.getName());
		// The local path is sent in SIGN_IMAGE, and FIL_SIZE below is the constant 10240, not the
		// file's measured length.
		params.put("SIGN_IMAGE", file.getPath());

		// 图片大小
		params.put("FIL_SIZE", String.valueOf(10 * 1024));
		// File TYPE
		params.put("FIL_TYP", "05");

		ApiClient.getInstance().upload(TradeCodes.UPLOAD_SIGN_IMAGE, params, new UploadCallback(this, file));
	}

	protected void submitWithdraw(String image_url) {
		
		// This uses the same loadingDialog as uploadSignImage, so it is shown only if it is not
		// already up.
		if (!loadingDialog.isShowing())
			loadingDialog.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("TRDE_CODE", TradeCodes.WITHDRAW_SUBMIT);
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		params.put("WD_IMG_URL", image_url);
		// For two records this sends JNL_NUM "2" and the keys JNLLIST_1.LOG_NO, JNLLIST_1.AC_DT,
		// JNLLIST_2.LOG_NO and JNLLIST_2.AC_DT, numbered from 1.
		params.put("JNL_NUM", itemCount + "");
		
		for (int i = 0; i < withdrawList.size(); i++) {
			WithdrawDataEntity entity = withdrawList.get(i);
			params.put("JNLLIST_" + (i + 1) + ".LOG_NO", entity.getLOG_NO());
			params.put("JNLLIST_" + (i + 1) + ".AC_DT", entity.getAC_DT());
		}

		ApiClient.getInstance().request(TradeCodes.WITHDRAW_SUBMIT, params, new SubmitCallback(this));
	}
}
