package com.allaria.mpos.ui.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cybelor.welnovio.R;

/**
 * Opens the page given by extra "xzr" with the title given by extra "title" (banner and credit-card tiles).
 */
public class WebActivity extends com.allaria.mpos.base.BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initActionBar();
		setTitleText(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("xzr"));
	}
}
