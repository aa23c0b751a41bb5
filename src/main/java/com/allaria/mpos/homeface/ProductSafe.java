/*
 * Reuses the web page layout to show a fixed gallery of images instead of a page. It sets the
 * title, reveals the horizontal scroll strip and its caption, and hides the WebView and progress
 * bar. It then adds one ImageView per resource id to the strip. The back button closes the
 * activity.
 */
package com.allaria.mpos.homeface;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritetec.mpos.base.BaseActivity;

public class ProductSafe extends BaseActivity implements View.OnClickListener {
	int[] imageResIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_website_view);

		TextView textview = ((TextView) findViewById(R.id.present_title_text));
		textview.setText("安全资质");

		HorizontalScrollView sc = (HorizontalScrollView) findViewById(R.id.safty_qualification);
		sc.setVisibility(View.VISIBLE);

		TextView ptTextView = (TextView) findViewById(R.id.picture_capture_text);
		ptTextView.setVisibility(View.VISIBLE);

		LinearLayout slayout = (LinearLayout) findViewById(R.id.image_scroll_layout);
		// These are raw drawable resource ids. Their order in the array is the left-to-right order
		// of the images in the strip.
		imageResIds = new int[] { 2130837831, 2130837824,
				2130837825, 2130837826, 2130837827,
				2130837828, 2130837829, 2130837830 };

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
		WebView webView = (WebView) findViewById(R.id.webview);
		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		// Each image fills the strip's width, and setAdjustViewBounds keeps its aspect ratio, so
		// the image's height follows from the picture.
		for (int i = 0; i < imageResIds.length; i++) {
			ImageView iv = new ImageView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(params);
			iv.setImageResource(imageResIds[i]);
			iv.setAdjustViewBounds(true);
			slayout.addView(iv);
		}
		ImageButton backButton = (ImageButton) findViewById(R.id.present_left_button);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	};
}
