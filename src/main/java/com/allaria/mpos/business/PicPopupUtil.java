/*
 * Handles getting a picture from the camera, the gallery or a crop screen. init builds a
 * SelectPicPopupWindow whose two choice buttons share one PicPopupClickListener holding this util,
 * and showPopWindows shows it at the bottom of a given view. The start methods launch activities
 * on the host Activity with the request codes below. tempFile begins as a folder on external
 * storage, and each start method turns it into a new timestamped .jpg inside that folder, read
 * back through getTempFile. init must run before showPopWindows, or nothing is shown.
 */
package com.allaria.mpos.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照及从相册选取图片的封装类
 */
public class PicPopupUtil {

	/**
	 * Request codes let the host activity tell camera, gallery and crop results apart in
	 * onActivityResult.
	 */
	public final static int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	public final static int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	public final static int PHOTO_REQUEST_CUT = 3;// 裁剪

	private SelectPicPopupWindow picPopupWindow;
	OnListener onListener;
	private File tempFile;// 照片临时存放
	private Activity conActivity;

	public PicPopupUtil(Activity conActivity) {
		this.conActivity = conActivity;
		// The folder is created if missing; the result of mkdirs is not checked.
		tempFile = new File(Environment.getExternalStorageDirectory() + "/mmyImage/");
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
	}

	public void init() {
		PicPopupClickListener itemsOnClick = new PicPopupClickListener(this);
		picPopupWindow = new SelectPicPopupWindow(conActivity, itemsOnClick);
	}

	public void showPopWindows(View btnSelectPic) {
		if (picPopupWindow != null) {
			picPopupWindow.showAtLocation(btnSelectPic, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	public void hidePopupWindows() {
		if (picPopupWindow != null) {
			picPopupWindow.dismiss();
		}
	}

	/**
	 * 拍照
	 */
	public void startCamearPicCut() {
		try {
			// After an earlier call, tempFile names a .jpg file, so it steps back to the folder
			// first. Otherwise the new name would be nested under the old file.
			if (tempFile.getPath().contains(".jpg")) {
				tempFile = tempFile.getParentFile();
			}
		} catch (Exception e) {
		}
		tempFile = new File(tempFile, getPhotoFileName());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this file, so the caller reads it through
		// getTempFile rather than from the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		conActivity.startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
	}

	/**
	 * 从相册中选取
	 */
	public void startImageCaptrue() {
		try {
			if (tempFile.getPath().contains(".jpg")) {
				tempFile = tempFile.getParentFile();
			}
		} catch (Exception e) {
		}
		// The gallery intent gets no output file. The chosen image arrives as the result intent's
		// data, and the new name only updates tempFile.
		tempFile = new File(tempFile, getPhotoFileName());
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		conActivity.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 截取图片
	 */
	public void startPhotoZoom(Uri uri, int outputSize) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Requests a square crop of outputSize by outputSize pixels, returned inside the result
		// intent because return-data is true.
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", outputSize);
		intent.putExtra("outputY", outputSize);
		intent.putExtra("return-data", true);
		conActivity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@SuppressLint("SimpleDateFormat")
	public String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Second precision gives 14 digits plus ".jpg", so two calls in the same second produce
		// the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 获取照片临时存放路径
	 */
	public File getTempFile() {
		return tempFile;
	}

	/**
	 * 设置照片临时存放路径
	 */
	public void setTempFile(File tempFile) {
		this.tempFile = tempFile;
	}

	public OnListener getOnListener() {
		return onListener;
	}

	public void setOnListener(OnListener onListener) {
		this.onListener = onListener;
	}

	public interface OnListener {
		void click_Result(View view);
	}

}
