/*
 * Displays a signature image from the FILEPATH extra, loaded asynchronously with the launcher icon
 * as placeholder; extras come from the base class's paras when already set, otherwise from the
 * intent.
 */
package com.allaria.mpos.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.allaria.mpos.utils.AsynImageLoader;
import com.cybelor.welnovio.R;

public class SignatureImgShow extends com.allaria.mpos.base.BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_signature_img_show);
		setTitleText("签名图片显示");
		ImageView iv_img_sign = (ImageView)findViewById(R.id.iv_img_sign);
		if(paras == null){
			paras = this.getIntent().getExtras();
		}
		String filePaht = paras.getString("FILEPATH");
		AsynImageLoader.getInstance().showImageAsyn(iv_img_sign, filePaht, R.drawable.ic_launcher);
	}

}
