/*
 * Shows a web page in a WebView, with a back button that closes the activity. onCreate builds the
 * address from intent extras. A "NoticeURL" extra is appended to a fixed base address. An "xzr"
 * extra replaces the address entirely, sets the title text and switches the page to normal layout
 * without the overview or wide viewport. Page loading and progress events go to PageLoadClient and
 * PageChromeClient, which both receive this activity.
 */
package com.allaria.mpos.homeface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritetec.mpos.base.BaseActivity;

public class NoticeWebView extends BaseActivity implements View.OnClickListener {

	WebView webView;

	private String url;

	ProgressBar progressBar;
	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the window feature cannot be
		// applied.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.notice_website_view);
		Intent getintent = getIntent();
		ImageButton backButton = (ImageButton) findViewById(R.id.present_left_button);
		backButton.setOnClickListener(this);

		activity = this;
		this.url = "http://pos.payment.example/";

		// 获取网址 通知
		String noticeurl = getintent.getStringExtra("NoticeURL");
		// Only the text after the first ten characters of the extra is appended to the base. For a
		// 14-character extra, substring(10, 14) gives its last four characters. An extra of ten
		// characters or fewer leaves the base address unchanged.
		if (noticeurl != null && noticeurl.length() > 10) {
			String noticefen = noticeurl
					.substring(10, noticeurl.length());
			url = url + noticefen;

		}

		progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
		webView = (WebView) findViewById(R.id.webview);

		WebSettings webSettings = webView.getSettings();
		// 设置WebView属性，能够执行Javascript脚本

		webSettings.setBlockNetworkImage(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 页面合适屏幕大小
		webSettings.setLoadWithOverviewMode(true);

		// 图片自动缩放居中页面
		webSettings.setUseWideViewPort(true);
		// 此处设置为可缩放
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		// 显示缩放按钮
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		// This runs after the general settings so that it overrides their layout and viewport
		// choices. The title is picked by an exact match against one address.
		if (getintent.getStringExtra("xzr") != null) {
			url = getintent.getStringExtra("xzr");
			TextView textview = (TextView) findViewById(R.id.present_title_text);
			if (url.equals("http://expand.example/mobile")) {
				textview.setText("拓展宝");
			} else {
				textview.setText("民生摇钱屋");
			}
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			webSettings.setLoadWithOverviewMode(false);

			webSettings.setUseWideViewPort(false);

			webSettings.setUseWideViewPort(false);

		}
		webView.setWebViewClient(new PageLoadClient(this));
		webView.setWebChromeClient(new PageChromeClient(this));
		
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {

		finish();

	}

}
