/*
 * Shows a small contact dialog whose text and buttons depend on the int passed under KEY_TYPE. For
 * TYPE_WECHAT and TYPE_QQ, onCreate hides the confirm button and its separator. confirm places a
 * phone call only for TYPE_CALL; for every other type it just closes, as cancel does.
 */
package com.allaria.mpos.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaria.mpos.data.entity.ActivityList;
import com.cybelor.welnovio.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AboutUsDialog extends Activity{
	
	public static final String KEY_TYPE = "type";
	public static final int TYPE_CALL = 1;
	public static final int TYPE_WECHAT = 2;
	public static final int TYPE_QQ = 3;
	public static final int TYPE_WEIBO = 4;
	
	@ViewInject(id=R.id.title) TextView title;
	@ViewInject(id=R.id.content) TextView content;
	@ViewInject(id=R.id.btn_seprator) ImageView btnSeprator;
	
	/**
	 * afinal calls click handlers by method name, so confirm(View) and cancel(View) must keep
	 * those names.
	 */
	@ViewInject(id=R.id.cancel,click="cancel")TextView cancel;
	@ViewInject(id=R.id.confirm,click="confirm")TextView confirm;
	
	private int type;
	
	public void confirm(View view){
		switch (type) {
			case TYPE_CALL:
				// ACTION_CALL dials at once and needs the CALL_PHONE permission to be granted.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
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
		setContentView(R.layout.about_dialog);
		// This call must follow setContentView, since the annotated fields are looked up in the
		// inflated layout.
		FinalActivity.initInjectedView(this);
		ActivityList.activityList.add(this);
		// A missing extra reads as 0, which matches no case and leaves the layout's own text.
		type = getIntent().getIntExtra(KEY_TYPE, 0);
		switch (type) {
			case TYPE_CALL:
				content.setText("客服电话 400-000-0000");
				confirm.setText("拨打");
				break;
			case TYPE_WECHAT:
				content.setText("微信公众号 示例支付");
				confirm.setVisibility(View.GONE);
				btnSeprator.setVisibility(View.GONE);
				break;
			case TYPE_QQ:
				content.setText("客服电话 400-000-0000");
				confirm.setVisibility(View.GONE);
				btnSeprator.setVisibility(View.GONE);
				break;
			case TYPE_WEIBO:
				content.setText("微博号 @示例支付");
				confirm.setText("关注");
				break;

			default:
				break;
		}
	}
}
