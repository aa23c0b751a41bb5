/*
 * Shows a receipt-style confirmation screen for a card transaction alongside the captured
 * signature, then renders that receipt into a JPEG on external storage and hands off to the upload
 * screen. onCreate fills the receipt fields from mPOSData and AuthInfo, loads the signature image
 * from mPOSData.filepath and starts a handler countdown that keeps the confirm button unclickable
 * for about one second. The first window focus change sizes a background image to the receipt
 * rows, because heights are only known after layout. sure() overwrites mPOSData.filepath and
 * fileName with the saved file's location, which the upload screen reads; bitmaps collected in
 * bitmapal are recycled by Bitmaprec before finishing.
 */
package com.allaria.mpos.ui.activity;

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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.utils.BmpUtils;
import com.allaria.mpos.utils.StringUtils;
import com.cybelor.welnovio.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class SignatureAffirmActivity extends BaseActivity {

	/**
	 * Countdown ticks left before confirm becomes clickable; with 1, confirm is locked on the
	 * first message and released by the next, about one second later.
	 */
	int second = 1;
	
	@ViewInject(id = R.id.merc_name)
	TextView merc_name;
	@ViewInject(id = R.id.merc_id)
	TextView merc_id;
	@ViewInject(id = R.id.trade_time)
	TextView trade_time;
	@ViewInject(id = R.id.trade_states)
	TextView trade_states;
	@ViewInject(id = R.id.cseq)
	TextView cseq;
	@ViewInject(id = R.id.payCrdNum)
	TextView payCrdNum;
	@ViewInject(id = R.id.trade_money)
	TextView trade_money;
	@ViewInject(id = R.id.terminal)
	TextView termianl;
	@ViewInject(id = R.id.bankname)
	TextView bankname;
	@ViewInject(id = R.id.signature_affirm_img)
	ImageView signature_affirm_img;

	@ViewInject(click = "sure", id = R.id.signature_sure)
	TextView signature_sure;
	@ViewInject(click = "cancel", id = R.id.signature_cancel)
	TextView signature_cancel;
	
	/**
	 * Bitmaps created here, kept so Bitmaprec can recycle them when leaving the screen.
	 */
	ArrayList<Bitmap> bitmapal = new ArrayList<Bitmap>();
	
	@ViewInject(id = R.id.ly)
	ScrollView ly;
	@ViewInject(id = R.id.sizer)
	RelativeLayout sizer;
	private BitmapDrawable bd ;
	
	private Handler mHandler = new BaseHandler(SignatureAffirmActivity.this) {

		@Override
		public void baseHandleMessage(android.os.Message msg) {
			// Messages are only acted on while the base class's isRunning flag is true, so a
			// pending delayed tick does nothing once the screen stops running.
			if (isRunning) {
				super.baseHandleMessage(msg);
				switch (msg.what) {
				case 1:
					// With second at 1: lock confirm, queue another tick in 1000 ms and drop
					// second to 0; that next tick takes the else branch and enables both buttons.
					if (second > 0) {
						signature_sure.setClickable(false);
						mHandler.sendMessageDelayed(mHandler.obtainMessage(1),
								1000);
						second--;
					} else {
						signature_sure.setClickable(true);
						signature_cancel.setClickable(true);
					}
					break;
				}
			}
		};
	};
	
	@ViewInject(id = R.id.title_btn_lift)
	ImageView title_btn_lift;

	boolean frist = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// Runs only on the first focus change, whatever hasFocus is, since child heights are zero
		// before layout.
		if(frist){
			int hight = 0 ;
			// Sums the heights of every child but the last, plus a 40 pixel margin, to get the
			// height the background must cover.
			for(int i = 0 ; i<sizer.getChildCount()-1;i++){
				hight += sizer.getChildAt(i).getHeight();
			}
			hight+=40 ;
			WindowManager wm = getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			InputStream is = getResources().openRawResource(R.drawable.signname);
			Bitmap back = BitmapFactory.decodeStream(is);
			bitmapal.add(back);
			// A taller image is scaled evenly to the screen width and cropped from the top; e.g.
			// width 1080, image 540x2000 and height 900 give scale 2, 1080x4000, then a 1080x900
			// crop. A shorter image is used unscaled.
			if(back.getHeight() > hight){
				Matrix matrix = new Matrix();
				matrix.postScale((float) width/back.getWidth(),(float) width/back.getWidth());//长和宽放大缩小的比例
				Bitmap back2 = Bitmap.createBitmap(back,0,0,back.getWidth(),back.getHeight(),matrix,true);
				if(hight <= back2.getHeight()){
					Bitmap back3 = Bitmap.createBitmap(back2,0, 0, width, hight);
					bd = new BitmapDrawable(null,back3);
					bitmapal.add(back3);
				}else{
					bd = new BitmapDrawable(null,back2);
				}
				bitmapal.add(back2);
				sizer.setBackground(bd);
			}else{
				bd = new BitmapDrawable(null,back);
				sizer.setBackground(bd);
			}
			frist = false ;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.act_signature_affirm2, null);
		setContentView(view);
		
		ActivityList.activityList.add(SignatureAffirmActivity.this);
		FinalActivity.initInjectedView(this);
		merc_id.setText(AuthInfo.getCurrentAuthInfo().getMERC_ID());
		trade_time = (TextView) findViewById(R.id.trade_time);

		Calendar c = Calendar.getInstance();
		Log.d("apkma",c.get(Calendar.YEAR)+"/"+mPOSData.CTXN_DT_13+"//"+mPOSData.CTXN_TM_12);
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// current_time
		// When both date and time are empty the current time is shown; otherwise CTXN_DT_13 is
		// read as MMdd and CTXN_TM_12 as HHmmss with the current year, so "0315" and "142530"
		// become "yyyy/03/15 14:25:30".
		if (StringUtils.isEmpty(mPOSData.CTXN_DT_13) & StringUtils.isEmpty(mPOSData.CTXN_TM_12)) {
			trade_time.setText(formatter.format(curDate));
		} else {
			trade_time
					.setText(c.get(Calendar.YEAR) + "/" + mPOSData.CTXN_DT_13.substring(0, 2) + "/"
							+ mPOSData.CTXN_DT_13.substring(2, 4) + " "
							+ mPOSData.CTXN_TM_12.substring(0, 2) + ":"
							+ mPOSData.CTXN_TM_12.substring(2, 4) + ":"
							+ mPOSData.CTXN_TM_12.substring(4, 6));
		}
		// A leading minus marks a reversal: the reversal label is shown and the sign is stripped,
		// so "-12.00" displays as "12.00元".
		if(mPOSData.TTXN_AMT_4_SHOW.indexOf("-")==0){
			trade_states.setText("消费撤销");
			trade_money.setText(mPOSData.TTXN_AMT_4_SHOW.substring(1, mPOSData.TTXN_AMT_4_SHOW.length())+"元");
		}else{
			trade_states.setText("消费");
			trade_money.setText(mPOSData.TTXN_AMT_4_SHOW+"元");
		}
		merc_name.setText(AuthInfo.getCurrentAuthInfo().getMERC_ABBR());
		termianl.setText(mPOSData.getTRM_NO());
		payCrdNum.setText(mPOSData.getPAN_2_SHOW());
		bankname.setText(mPOSData.ADD_DATA_44);
		// Shows the stored sequence number plus one, zero-padded: "000123" parses to 123, becomes
		// 124, then "000124". A non-numeric value makes Integer.valueOf throw.
		cseq.setText(getCSE11(String.valueOf(Integer.valueOf(mPOSData
				.getCSEQ_NO_11()) + 1)));

		FinalBitmap.create(SignatureAffirmActivity.this).display(
				signature_affirm_img, mPOSData.filepath);
		
		mHandler.sendEmptyMessage(1);
	}
	
	
	/**
	 * Left-pads with zeros to six characters, e.g. "42" becomes "000042"; six or more characters,
	 * null or an empty string come back unchanged.
	 */
	public String getCSE11(String st) {
		if (st != null && st.length() > 0) {
			int length = st.length();
			if (length < 6) {
				for (int i = 0; i < 6 - length; i++) {
					st = "0" + st;
				}
			}
		}
		return st;
	}
	
	public void sure(View btn) {
		try {
			Log.i("确认签名", "sure:----------------------- ");
			//添加外部存储图片功能
			mPOSData.filepath = Environment.getExternalStorageDirectory()+ File.separator+"welnovio"+File.separator;
			mPOSData.fileName = System.currentTimeMillis()+".jpg";
			//获取当前视图的宽、高
			int hight = 0 ;
			// Same height sum as onWindowFocusChanged but with a 30 pixel margin, so the capture
			// covers the receipt rows.
			for(int i = 0 ; i<sizer.getChildCount()-1;i++){
				hight += sizer.getChildAt(i).getHeight();
			}
			hight+=30 ;
			Bitmap bitmap = Bitmap.createBitmap(ly.getWidth(), hight,
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			bitmapal.add(bitmap);
			
			// Draws the scroll view's content into the bitmap from its top, capturing the receipt
			// even if scrolled.
			ly.draw(c);
			
			String pathst = mPOSData.filepath+mPOSData.fileName;
			Log.d("signature", pathst+"");
			// Scales to 400 pixels wide keeping the aspect ratio, e.g. 1080x1620 becomes 400x600.
			Bitmap bm = BmpUtils.resizeImage(bitmap, 400,
					(int) ((bitmap.getHeight() / (double) bitmap.getWidth()) * 400));
			
			BmpUtils.saveToSD(bm, mPOSData.filepath, mPOSData.fileName, 55);
			
			bitmapall.add(bm);
			Intent intent = new Intent(SignatureAffirmActivity.this,SignatureUploadActivity.class);
			//将结果转交给上一个Activity
			intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			
			Bitmaprec();
			
			finish();
			
			  System.gc();  //提醒系统及时回收   
			  System.runFinalization(); //强制调用已回收的垃圾的finalize方法   
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the user stays here and may retry.
			Toast.makeText(SignatureAffirmActivity.this, "保存签名失败", Toast.LENGTH_SHORT).show();
		}
	}
	  
	public void Bitmaprec(){
		// The background is cleared first so the view no longer draws a bitmap about to be
		// recycled.
		sizer.setBackground(null);
		for(Bitmap bm : bitmapal){
			if(bm!= null &&  !bm.isRecycled()){
				bm.recycle();
			}
		}
	}

	/**
	 * Frees the bitmaps and reopens SignatureActivity so the customer can sign again.
	 */
	public void cancel(View btn) {
		Bitmaprec();
		startActivity(new Intent(SignatureAffirmActivity.this,SignatureActivity.class));
		finish();
		  System.gc();  //提醒系统及时回收   
		  System.runFinalization(); //强制调用已回收的垃圾的finalize方法 
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key skips the default handling, so only sure or cancel leave this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
