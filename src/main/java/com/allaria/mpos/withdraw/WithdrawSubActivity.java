/*
 * Collects one photo and submits a withdrawal request for the records passed in under
 * "WITHDRAWLIST". The camera or gallery is opened through PicPopupUtil. onActivityResult passes
 * the result to setlayoutBackGround, which stores the saved file under key "0" in files on success
 * and clears files on failure. Tapping next runs bitmapCompress, which compresses that file and
 * calls uploadPicture. When the upload succeeds, subWithdrawInfo sends the file name and every
 * record's LOG_NO and AC_DT; when that succeeds, it sets result 55 and finishes.
 */
package com.allaria.mpos.withdraw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.business.ImageLoader;
import com.allaria.mpos.business.PicPopupUtil;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.WithdrawDataEntity;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import net.bither.util.NativeUtil;
import com.cybelor.welnovio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Desc 提现提交
 */
public class WithdrawSubActivity extends BaseActivity {
	private TextView btn_next;

	private ImageView iv_back;

	private ImageView iv_photo_view;

	private LinearLayout ly_bu_license_number;

	private PicPopupUtil picPopupUtil;

	/**
	 * Holds at most one photo, always under key "0". The next button needs a non-empty map, and
	 * bitmapCompress acts only when there is exactly one entry.
	 */
	private Map<String, File> files = new HashMap<String, File>();

	private ArrayList<WithdrawDataEntity> list = null;

	/**
	 * Number of selected records, sent as JNL_NUM; it stays 0 if reading the list fails.
	 */
	private int JNL_NUM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_withdraw);
		initView();
		setClick();
		initData();
	}

	//得到提现List
	@SuppressWarnings("unchecked")
	private void initData() {
		// Any failure reading the extras is caught and printed, leaving list and JNL_NUM at their
		// previous values.
		try {
			list = (ArrayList<WithdrawDataEntity>) getIntent().getExtras()
					.getSerializable("WITHDRAWLIST");
			JNL_NUM = list.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		setTitleText("提现");
		iv_photo_view = (ImageView) findViewById(R.id.iv_photo_view);
		iv_back = (ImageView) findViewById(R.id.title_btn_lift);
		btn_next = (TextView) findViewById(R.id.next);
		ly_bu_license_number = (LinearLayout) findViewById(R.id.ly_bu_license_number);
		picPopupUtil = new PicPopupUtil(this);
		picPopupUtil.init();
	}

	private void setClick() {
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (files.size() == 0) {
					ApplicationEx.get().alertToast("请拍照");
				} else {
					bitmapCompress();
				}
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ly_bu_license_number.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picPopupUtil.showPopWindows(ly_bu_license_number);
			}
		});

		picPopupUtil.setOnListener(new PicPopupUtil.OnListener() {
			@Override
			public void click_Result(View v) {
				// The take-photo and pick-photo buttons start the two capture paths; the confirm
				// button only closes the popup.
				switch (v.getId()) {
				case R.id.btn_take_photo:
					picPopupUtil.startCamearPicCut();
					break;
				case R.id.btn_pick_photo:
					picPopupUtil.startImageCaptrue();
					break;
				case R.id.btn_comfirm:
					picPopupUtil.hidePopupWindows();
					break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is handled as the camera path and 2 as the gallery path; the matching
		// number is passed to setlayoutBackGround.
		switch (requestCode) {
		case 1://拍照上传
			picPopupUtil.hidePopupWindows();
			if (resultCode == Activity.RESULT_OK) {
				setlayoutBackGround(data, 1);
			}
			break;
		case 2://从相册上传
			picPopupUtil.hidePopupWindows();
			if (resultCode == Activity.RESULT_OK) {
				setlayoutBackGround(data, 2);
			}
			break;
		}
	}

	private void setlayoutBackGround(Intent data, int photoRequestGallery) {
		if (photoRequestGallery == 1) {
			boolean flag = ImageLoader.showAndSaveImage(this,
					ly_bu_license_number, picPopupUtil.getTempFile()
							.getPath(), 1, data);
			if (flag) {
				files.put("0", picPopupUtil.getTempFile());
				iv_photo_view.setVisibility(View.GONE);
			} else {
				// On failure the preview is blanked, the placeholder icon comes back and files is
				// cleared, so next keeps prompting for a photo.
				ly_bu_license_number
						.setBackgroundDrawable(new BitmapDrawable());
				iv_photo_view.setVisibility(View.VISIBLE);
				files.clear();
			}
		} else if (photoRequestGallery == 2) {
			// A gallery image is saved beside the camera temp file: if the temp path contains
			// ".jpg", its parent directory is used, and the file name comes from
			// getPhotoFileName().
			File tmpFile = picPopupUtil.getTempFile();
			if (tmpFile.getPath().contains(".jpg")) {
				tmpFile = tmpFile.getParentFile();
			}
			File mTmpFile = new File(tmpFile,
					picPopupUtil.getPhotoFileName());
			boolean flag = ImageLoader.showAndSaveImage(this,
					ly_bu_license_number, mTmpFile.getPath(),
					2, data);
			if (flag) {
				files.put("0", mTmpFile);
				iv_photo_view.setVisibility(View.GONE);
			} else {
				ly_bu_license_number
						.setBackgroundDrawable(new BitmapDrawable());
				iv_photo_view.setVisibility(View.VISIBLE);
				files.clear();
			}
		}
	}

	private void bitmapCompress() {
		// 下面使用一个工具类来对图片进行压缩
		if (files.size() == 1) {
			// 先按尺寸采样解码，再压缩写回原文件
			String urlString = files.get("0").getPath();
			// The path is passed to both calls, so the upload below reads the file that was just
			// compressed.
			Bitmap bm = ImageLoader.decodeSampledBitmapFromResource(urlString, 200);
			NativeUtil.compressBitmap(bm, 60, urlString, true);
			// 上传压缩后的图片
			File picFile = new File(files.get("0").getPath());
			uploadPicture(picFile);
		}
	}

	// 上传图片
	private void uploadPicture(final File file) {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("TRDE_CODE", OAPPMCA1.M131);
		map.put("MERC_ID", AuthInfo
				.getCurrentAuthInfo().getMERC_ID());
		map.put("TOKEN_ID", AuthInfo
				.getCurrentAuthInfo().getTOKEN_ID());
		// FIL_SIZE is the fixed value 10240 rather than the file's real length; SIGN_IMAGE carries
		// the local path.
		map.put("FIL_NM", file.getName());
		map.put("SIGN_IMAGE", file.getPath());
		map.put("FIL_SIZE",
				String.valueOf(1024 * 10));
		map.put("FIL_TYP", "05");
		InvokeHTTP.getInstance().upload(OAPPMCA1.M131, map,
				new InvokeHTTP.InvokeCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void execute(Object result) {
						// Uses hide() instead of dismiss(); on success subWithdrawInfo shows the
						// same dialog again.
						if (loadingDialog.isShowing()) {
							loadingDialog.hide();
						}
						if (result != null) {
							Map<String, Object> resultMap = (Map<String, Object>) result;
							if (HttpCode.MCA00000.equals(resultMap
									.get(HttpCode.RETURNCODE))) {
								// The uploaded file's name becomes WD_IMG_URL in the withdrawal
								// request.
								subWithdrawInfo(file.getName());
							} else {
								ApplicationEx.get().alertToast(
										resultMap.get(HttpCode.RETURNCON)
												.toString());
							}
						} else {
							ApplicationEx.get().alertToast("请检查当前网络");
						}
					}
				});
	}

	protected void subWithdrawInfo(String fileName) {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		// 提交提现申请及所选流水
		Map<String, String> map = new HashMap<String, String>();
		map.put("TRDE_CODE", OAPPMCA1.M146);
		map.put("MERC_ID", AuthInfo
				.getCurrentAuthInfo().getMERC_ID());
		map.put("TOKEN_ID", AuthInfo
				.getCurrentAuthInfo().getTOKEN_ID());
		map.put("WD_IMG_URL", fileName);
		map.put("JNL_NUM", "" + JNL_NUM);
		// Keys are numbered from 1, so three records produce JNLLIST_1 through JNLLIST_3, each
		// with a LOG_NO and an AC_DT.
		for (int i = 0; i < list.size(); i++) {
			WithdrawDataEntity data = list.get(i);
			map.put("JNLLIST_" + (i + 1) + ".LOG_NO", data.getLOG_NO());
			map.put("JNLLIST_" + (i + 1) + ".AC_DT", data.getAC_DT());
		}
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M146, map,
				new InvokeHTTP.InvokeCallback() {

					@SuppressWarnings("unchecked")
					@Override
					public void execute(Object result) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						if (result != null) {
							Map<String, Object> resultMap = (Map<String, Object>) result;
							if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
								ApplicationEx.get().alertToast("已提交审核处理");
								// 55 is the code that WithdrawHistoryActivity.onActivityResult
								// checks before closing itself.
								setResult(55);
								finish();
							} else {
								ApplicationEx.get().alertToast(resultMap.get(HttpCode.RETURNCON).toString());
							}
						} else {
							ApplicationEx.get().alertToast("请检查当前网络");
						}
					}
				});
	}
}
