/*
 * Offers a two-button choice and turns the pressed button, together with the Serial_Number extra,
 * into one of four result codes. With "beisao", confirm returns 1 and cancel returns 2. With
 * "zhusao", the buttons are relabelled as two scan options and return 3 and 4.
 */
package com.allaria.mpos.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allaria.mpos.data.entity.ActivityList;
import com.cybelor.welnovio.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class XuanDialog extends Activity{
	public final static int RESULT_CONFIRM = 1;
	public final static int RESULT_CONFIRM2 = 2;
	public final static int RESULT_CONFIRM3 = 3;
	public final static int RESULT_CONFIRM4 = 4;

	@ViewInject(id = R.id.confirm, click = "confirm")
	TextView mConfirm;
	@ViewInject(id = R.id.cancel, click = "cancel")
	TextView mCancel;
	private String biaoshi;

	public void confirm(View view) {
		Intent data = new Intent();
		// Any other Serial_Number sets no result, so the caller receives RESULT_CANCELED.
		if(biaoshi.equals("beisao")){
		setResult(RESULT_CONFIRM);}
		if(biaoshi.equals("zhusao")){
		setResult(RESULT_CONFIRM3);}
		
		finish();
	}
	public void cancel(View view) {
		if(biaoshi.equals("beisao")){
			setResult(RESULT_CONFIRM2);
		}
		if(biaoshi.equals("zhusao")){
			setResult(RESULT_CONFIRM4);
		}
		finish();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_double);
		FinalActivity.initInjectedView(this);
		ActivityList.activityList.add(this);
		Intent data = getIntent();
		// Serial_Number must be present, because equals is called on biaoshi in onCreate and in
		// both click handlers.
		biaoshi = data.getStringExtra("Serial_Number");
		TextView text = (TextView)this.findViewById(R.id.textView);
		if (biaoshi.equals("zhusao")){
			mConfirm.setText("微信扫码");
			mCancel.setText("支付宝扫码");
			text.setText("请选择扫码方式");
		}
		
	}
}
