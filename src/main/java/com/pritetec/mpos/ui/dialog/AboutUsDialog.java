/*
 * Shows a dialog-styled screen whose text and buttons depend on the KEY_TYPE integer extra read in
 * onCreate. That value is kept in type so that confirm can act on it later. The afinal annotations
 * bind the views and send the two button clicks to confirm and cancel, and this only works once
 * initInjectedView has run.
 */
package com.pritetec.mpos.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.data.entity.ActivityList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 关于我们
 */
public class AboutUsDialog extends Activity {

	/**
	 * Callers set this extra to one of the TYPE_ constants. A missing extra reads as 0, which
	 * matches no case, so the layout's default text and buttons stay as they are.
	 */
	public static final String KEY_TYPE = "type";
	public static final int TYPE_CALL = 1;
	public static final int TYPE_WECHAT = 2;
	public static final int TYPE_QQ = 3;
	public static final int TYPE_WEIBO = 4;
	private int type;
	
	@ViewInject(id = R.id.dialog_title_txt)
	TextView title;
	@ViewInject(id = R.id.dlg_about_us_content)
	TextView content;
	@ViewInject(id = R.id.btn_separator)
	ImageView btnSeprator;
	@ViewInject(id = R.id.dialog_cancel_txt,click = "cancel")
	TextView cancel;
	@ViewInject(id = R.id.dialog_confirm_txt,click = "confirm")
	TextView confirm;
	public void confirm(View view){
		 switch (type) {
		 case TYPE_CALL:
			 // ACTION_CALL dials at once rather than opening the dialer, so the app needs the call
			 // permission at run time. Every other type just closes the screen.
			 Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:400-000-0000"));
			 startActivity(intent);
			 break;

		 default:
			 break;
		 }
		finish();
	}
	public void cancel(View view){
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_about_us);
		FinalActivity.initInjectedView(this);
		ActivityList.activityList.add(this);
		type = getIntent().getIntExtra(KEY_TYPE, 0);
		switch (type) {
		case TYPE_CALL:
			content.setText("客服电话 400-000-0000");
			confirm.setText("拨打");
			break;
		case TYPE_WECHAT:
			content.setText("微信公众号 示例钱包");
			// For the WeChat and QQ types, the confirm button and its separator are hidden and
			// only cancel is left.
			confirm.setVisibility(View.GONE);
			btnSeprator.setVisibility(View.GONE);
			break;
		case TYPE_QQ:
			content.setText("客服电话 400-000-0000");
			confirm.setVisibility(View.GONE);
			btnSeprator.setVisibility(View.GONE);
			break;
		case TYPE_WEIBO:
			content.setText("微博号 @示例钱包");
			confirm.setText("关注");
			break;
		}
	}
}
