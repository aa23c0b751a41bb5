/*
 * About screen that shows the installed version name and four contact buttons. The activity adds
 * itself to the shared static ActivityList.activityList. Each button click maps to a type code
 * from 1 to 4, which is passed as the "type" extra to AboutUsDialog, started as an activity.
 */
package com.pritetec.mpos.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.ui.dialog.AboutUsDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(click = "onClick", id = R.id.imagebutton_phone)
	ImageButton phone;
	@ViewInject(click = "onClick", id = R.id.imagebutton_email)
	ImageButton email;
	@ViewInject(click = "onClick", id = R.id.imagebutton_weibo)
	ImageButton weibo;
	@ViewInject(click = "onClick", id = R.id.imagebutton_qq)
	ImageButton qq;
	@ViewInject(id = R.id.version)
	TextView version;
	@ViewInject(id = R.id.logo)
	ImageView logo;

	int menuType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		ActivityList.activityList.add(this);
		// Must follow setContentView because the injected views are found in the loaded layout.
		FinalActivity.initInjectedView(this);
		initActionBar();

		PackageManager manager = getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
			// String concatenation turns a null versionName into the text "null" instead of
			// throwing.
			version.setText("" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up the app's own package should succeed; if not, the version view keeps its
			// layout text.
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		// Codes are phone 1, email 2, qq 3, weibo 4. An unmatched id keeps the previous menuType,
		// which is 0 before any click.
		switch (view.getId()) {
		case R.id.imagebutton_phone:
			menuType = 1;
			break;
		case R.id.imagebutton_email:
			menuType = 2;
			break;
		case R.id.imagebutton_qq:
			menuType = 3;
			break;
		case R.id.imagebutton_weibo:
			menuType = 4;
			break;
		}
		// The dialog is a separate activity and reads the chosen code from the "type" extra.
		Intent intent = new Intent(AboutUsActivity.this, AboutUsDialog.class);
		intent.putExtra("type", menuType);
		startActivity(intent);
	}
}
