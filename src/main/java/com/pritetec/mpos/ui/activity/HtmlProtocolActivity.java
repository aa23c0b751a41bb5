/*
 * Shows the service agreement page from the app's bundled assets in a WebView. onCreate sets the
 * title and then configures the WebView, whose client shows the loading dialog during each page
 * load. On a load error the client steps back if it can and reloads the bundled page through
 * initNoneNetUrl. Which page initWebUrl loads depends on the TO_HTML int in the launch extras. The
 * back key moves through WebView history before leaving the screen.
 */
package com.pritetec.mpos.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.entity.ActivityList;

public class HtmlProtocolActivity extends BaseActivity {
	/**
	 * Key of the int extra that picks the page; a missing key reads as 0 and falls to the default
	 * branches.
	 */
	public static final String TO_HTML = "TOHTML";
	public static final int TO_HTML_LOGIN = 1;
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903069);
		ActivityList.activityList.add(this);
		initTitle();
		setWebView();
	}

	private void initTitle() {
		// If paras has not been set, it comes from the launch extras, so this screen must be
		// started with extras or getInt fails on null.
		if (paras == null)
			paras = getIntent().getExtras();
		switch (paras.getInt(TO_HTML)) {
		case TO_HTML_LOGIN:
			setTitleText("服务协议");
			break;
		default:
			setTitleText("服务协议");
			break;
		}
	}

	private void initWebUrl() {
		String url = null;
		switch (paras.getInt(TO_HTML)) {
		case TO_HTML_LOGIN:
			url = "file:///android_asset/trans/tran.html";
			mWebView.loadUrl(url);
			break;
		default:
			url = "";
			mWebView.loadUrl(url);
			break;
		}
	}

	/**
	 * Fallback after a load error; it loads the bundled asset page for every TO_HTML value.
	 */
	final void initNoneNetUrl(WebView mWebView) {
		String url = null;
		switch (paras.getInt(TO_HTML)) {
		case TO_HTML_LOGIN:
			url = "file:///android_asset/trans/tran.html";
			mWebView.loadUrl(url);
			break;
		default:
			url = "file:///android_asset/trans/tran.html";
			mWebView.loadUrl(url);
			break;
		}
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void setWebView() {
		mWebView = (WebView) findViewById(2131230721);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setTextSize(WebSettings.TextSize.SMALLEST);
		mWebView.setInitialScale(70);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setEnableSmoothTransition(true);

		// The app cache and web databases live in app-private directories created by getDir.
		String appCachePath = this.getDir("netCache", Context.MODE_PRIVATE)
				.getAbsolutePath();
		settings.setAppCacheEnabled(true);
		// 设置缓存路径
		settings.setAppCachePath(appCachePath);
		// 5M缓存配额
		settings.setAppCacheMaxSize(1024 * 1024 * 5);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		String dbPath = this.getDir("databases", Context.MODE_PRIVATE)
				.getPath();
		settings.setDatabasePath(dbPath);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view,
					int errorCode, String description, String failingUrl) {
				// Each call is wrapped on its own, so a failure in stopLoading still lets
				// clearView, goBack and the fallback load run.
				try {
					mWebView.stopLoading();
				} catch (Exception e) {
				}
				try {
					mWebView.clearView();
				} catch (Exception e) {
				}
				if (mWebView.canGoBack()) { // 如果有回退
					// 如果打开错误页面,那么回退一步,重新选择
					mWebView.goBack();
				}
				initNoneNetUrl(view);
				return;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// Any SSL error cancels that load instead of proceeding.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingDialog.show();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				if (loadingDialog.isShowing())
					loadingDialog.hide();
				super.onPageFinished(view, url);
			}
		});

		// Called after the WebViewClient is installed, so the first load already shows and hides
		// the loading dialog.
		initWebUrl();

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage,
					long quota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants double the requested size; for example, 3 MB required sets a 6 MB quota.
				quotaUpdater.updateQuota(requiredStorage * 2);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
