/*
 * Shows a transaction receipt with the captured signature for the cardholder to confirm, then
 * saves the receipt area as a JPEG and moves on to upload. onCreate fills the text views from
 * mPOSData and AuthInfo and starts a handler countdown that keeps the buttons unclickable for
 * about a second. onWindowFocusChanged, on first focus, scales and crops a background image to the
 * height of the receipt rows. sure draws the scroll view into a bitmap, writes it to the path
 * stored in mPOSData and opens SignatureUploadActivity, while cancel returns to SignatureActivity.
 * The back key is swallowed, so only these two buttons leave the screen.
 */
package com.pritetec.mpos.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.BmpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import net.bither.util.NativeUtil;
import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class SignatureAffirmActivity extends BaseActivity {
	@ViewInject(id = R.id.signature_affirm_img)
	ImageView signature_affirm_img;

	@ViewInject(id = R.id.merc_id)
	TextView merc_id;
	@ViewInject(id = R.id.trade_time)
	TextView trade_time;
	@ViewInject(id = R.id.trade_states)
	TextView trade_states;
	@ViewInject(id = R.id.trade_money)
	TextView trade_money;
	@ViewInject(id = R.id.merc_name)
	TextView merc_name;
	@ViewInject(id = R.id.termianl)
	TextView termianl;
	@ViewInject(id = R.id.signature_cancel, click = "cancel")
	TextView signature_cancel;
	@ViewInject(id = R.id.signature_sure, click = "sure")
	TextView signature_sure;
	@ViewInject(id = R.id.payCrdNum)
	TextView payCrdNum;
	@ViewInject(id = R.id.bankname)
	TextView bankname;
	@ViewInject(id = R.id.cseq)
	TextView cseq;
	@ViewInject(id = R.id.scrollView)//按这个获取一张完整的签名界面截图 
	ScrollView scrollView;
	@ViewInject(id = R.id.sizer)//截图区域，背景图按其子控件高度裁剪
	RelativeLayout sizer;
	BitmapDrawable background;
	@ViewInject(id = R.id.title_btn_lift)
	ImageView title_btn_lift;
	/**
	 * Number of one-second delays before the buttons unlock: with 1, the first message disables
	 * confirm, reposts itself after 1000 ms and drops this to 0, so the second message enables
	 * both buttons.
	 */
	int countdown = 1;
	ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	Handler mHandler = new BaseHandler(this) {
		@Override
		public void baseHandleMessage(Message msg) {
			// Messages arriving after the activity stops running are dropped, so no button is
			// touched on a closing screen.
			if (!isRunning)
				return;
			super.baseHandleMessage(msg);

			switch (msg.what) {
			case 1:
				if (countdown > 0) {
					signature_sure.setClickable(false);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 1000);
					countdown--;
				} else {
					signature_sure.setClickable(true);
					signature_cancel.setClickable(true);
				}
				break;
			}
		}
	};
	/**
	 * Focus changes can fire many times, so this flag limits the background build to the first
	 * one, when sizer's children already have real heights.
	 */
	boolean first = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (first) {

			// Sums the heights of every child except the last, plus a 40 px margin; children of
			// 200, 300 and any last child give h = 540.
			int h = 0;
			for (int i = 0; i < sizer.getChildCount() - 1; i++) {
				h = h + sizer.getChildAt(i).getHeight();
			}
			h += 40;
			int w = getWindowManager().getDefaultDisplay().getWidth();
			InputStream is = getResources().openRawResource(R.drawable.bg);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			bitmaps.add(bitmap);
			// A tall image is scaled to the screen width, keeping its aspect ratio, and then its
			// top h rows are cut; a 720x1600 image on a 1080-wide screen scales by 1.5 to
			// 1080x2400, then is cut to 1080x540.
			if (bitmap.getHeight() > h) {
				android.graphics.Matrix matrix = new android.graphics.Matrix();
				matrix.postScale(1.0f * w / bitmap.getWidth(), 1.0f * w / bitmap.getWidth());

				Bitmap bitmap_compressed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (h <= bitmap_compressed.getHeight()) {
                    Bitmap bitmap_2 = Bitmap.createBitmap(bitmap_compressed, 0, 0, w, h);
					background = new BitmapDrawable(null, bitmap_2);
					bitmaps.add(bitmap_2);
				} else {
					background = new BitmapDrawable(null, bitmap_compressed);
				}
				// The scaled bitmap is added to the list in both branches, along with the cropped
				// one when it exists.
				bitmaps.add(bitmap_compressed);
				sizer.setBackground(background);

			} else {
				background = new BitmapDrawable(null, bitmap);
				sizer.setBackground(background);
			}
			first = false;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_signature_affirm, null);
		setContentView(v);
		ActivityList.activityList.add(this);
		FinalActivity.initInjectedView(this);
		merc_id.setText(AuthInfo.getCurrentAuthInfo().getMERC_ID());

		trade_time = (TextView) findViewById(R.id.trade_time);
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		Log.d("apkma", year + "/" + mPOSData.transDate + "//" + mPOSData.transTime);
		// transDate is read as MMDD and transTime as HHmmss, with the year taken from the device
		// clock; shorter strings make substring throw.
		trade_time.setText(year + "/" + mPOSData.transDate.substring(0, 2) + "/" + mPOSData.transDate.substring(2, 4) + " " + mPOSData.transTime.substring(0, 2) + ":" + mPOSData.transTime.substring(2, 4) + ":"
				+ mPOSData.transTime.substring(4, 6));
		// A leading minus marks a void: "-12.00" shows the void status and "12.00元", while other
		// amounts show as a sale.
		if (mPOSData.amount.indexOf("-") == 0) {
			trade_states.setText("消费撤销");
			trade_money.setText(mPOSData.amount.substring(1, mPOSData.amount.length()) + "元");
		} else {
			trade_states.setText("消费");
			trade_money.setText(mPOSData.amount + "元");
		}

		merc_name.setText(AuthInfo.getCurrentAuthInfo().getMERC_ABBR());
		termianl.setText(mPOSData.getTerminalId());
		payCrdNum.setText(mPOSData.getCardNo());
		bankname.setText(mPOSData.bankName);
		// The trace number is parsed, incremented and left-padded to six digits, so "000123" shows
		// as "000124"; a non-numeric value throws NumberFormatException.
		int cst11 = Integer.valueOf(mPOSData.getTraceNo()) + 1;
		cseq.setText(getCSE11(cst11 + ""));
		FinalBitmap fb = FinalBitmap.create(this);
		fb.display(signature_affirm_img, mPOSData.signImagePath);
		// Starts the countdown that briefly blocks the buttons.
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Left-pads with zeros to six characters; null or empty input is returned unchanged, and so is
	 * input of six or more characters.
	 */
	public String getCSE11(String cse) {
		if (cse != null && cse.length() > 0) {
			int cseLen = cse.length();
			if (cseLen < 6) {
				for (int i = 0; i < 6 - cseLen; i++) {
					cse = "0" + cse;
				}
			}
		}
		return cse;
	}

	public void sure(View view) {
		try {
			// Disabled to block double taps; the catch block enables it again so the user can
			// retry.
			signature_sure.setClickable(false);
			// Path and name go into the shared mPOSData, which is where SignatureUploadActivity
			// reads them.
			mPOSData.signImagePath=Environment.getExternalStorageDirectory() + File.separator + "welnovio" + File.separator;
			mPOSData.signImageName=System.currentTimeMillis() + ".jpg";
			int h = 0;
			for (int i = 0; i < sizer.getChildCount() - 1; i++) {
				h = h + sizer.getChildAt(i).getHeight();
			}
			h=h+30;
			// Draws the scroll view into a bitmap as wide as the view and as tall as the receipt
			// rows plus 30 px, so only the receipt is captured.
			Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			bitmaps.add(bitmap);
			scrollView.draw(canvas);
			NativeUtil.compressBitmap(bitmap, 80, mPOSData.signImagePath+mPOSData.signImageName, true);
			// The second copy is 400 px wide, keeping the aspect ratio: a 1080x600 capture becomes
			// 400x222. It is saved at quality 55 under the same path and name as the quality-80
			// write above.
			final Bitmap bp = BmpUtils.resizeImage(bitmap, 400, (int) (bitmap.getHeight() * 1.0 / bitmap.getWidth() * 400));
			BmpUtils.saveToSD(bp, mPOSData.signImagePath, mPOSData.signImageName, 55);
			bitmapall.add(bp);
			Intent intent = new Intent(this, SignatureUploadActivity.class);
			startActivity(intent);
			Bitmaprec();
			this.finish();
            System.gc();
            System.runFinalization();
		} catch (Exception e) {
			e.printStackTrace();
			signature_sure.setClickable(true);
		}
	}



	public void Bitmaprec(){
	}

	/**
	 * Goes back to SignatureActivity so the cardholder can sign again.
	 */
	public void cancel(View view) {
		Bitmaprec();
		Intent intent = new Intent(SignatureAffirmActivity.this, SignatureActivity.class);
		startActivity(intent);
		this.finish();
        System.gc();
        System.runFinalization();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed, so the cardholder must choose confirm or cancel.
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
