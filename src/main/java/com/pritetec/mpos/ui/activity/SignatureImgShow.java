/*
 * Displays a stored signature image: the file path comes from the "FILEPATH" extra, read from
 * paras if it is already set and otherwise from the launching intent's extras. The launcher icon
 * is passed to the image loader along with the path.
 */
package com.pritetec.mpos.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.utils.ImageLoader;

public class SignatureImgShow extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature_show_img);
		setTitleText("签名图片显示");
		ImageView signature_affirm_img = (ImageView) findViewById(2131230821);
		if (paras == null)
			paras = getIntent().getExtras();
		String path = paras.getString("FILEPATH");
		ImageLoader.getInstance().display(signature_affirm_img, path,
				R.drawable.ic_launcher);
	}
}
