/*
 * Shows an About screen with the installed version name and four contact buttons. The @ViewInject
 * annotations bind the views and route each button's click to onClick. onClick maps the clicked id
 * to a type from 1 to 4 and opens AboutUsDialog with that value in the "type" extra.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.ui.dialog.AboutUsDialog;
import com.cybelor.welnovio.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AboutUsActivity extends com.allaria.mpos.base.BaseActivity implements View.OnClickListener{
	@ViewInject(id = R.id.logo)
	ImageView logo;// logo
	@ViewInject(id = R.id.version)
	TextView version;// 版本号
	@ViewInject(id = R.id.phone, click = "onClick")
	ImageButton phone;// 电话
	@ViewInject(id = R.id.email, click = "onClick")
	ImageButton email;// 邮箱号
	@ViewInject(id = R.id.qq, click = "onClick")
	ImageButton qq;// qq号
	@ViewInject(id = R.id.weibo, click = "onClick")
	ImageButton weibo;// 微博号
	/**
	 * Holds the type chosen by the last click; it is 0 until the first click.
	 */
	int menuType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		ActivityList.activityList.add(this);
        // Binds the annotated fields and their click handlers; it must follow setContentView so
        // the ids resolve.
        FinalActivity.initInjectedView(this);
        initActionBar();
        PackageManager manager = getPackageManager();
        try {
			// Flag 0 asks for basic package info. If the package name is not found, the version
			// text stays unchanged.
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
	        version.setText(""+info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone:
			menuType = 1;
			break;
		case R.id.email:
			menuType = 2;
			break;
		case R.id.qq:
			menuType = 3;
			break;
		case R.id.weibo:
			menuType = 4;
			break;
		}
		// The chosen type travels as the int extra "type"; the dialog activity decides what to
		// show from it.
		Intent intent = new Intent(AboutUsActivity.this, AboutUsDialog.class);
		intent.putExtra("type", menuType);
		startActivity(intent); 		
	}
	
}
