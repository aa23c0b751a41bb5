/*
 * Shows the service agreement in a WebView loaded from a bundled asset page. onCreate sets the
 * title from the TO_HTML extra, then configures the WebView with JavaScript, file access, zoom and
 * caching before loading the page. MonitorWebClient shows the base loading dialog while a page
 * loads and, on a load error, falls back to the bundled page. The back key walks WebView history
 * before leaving the activity.
 */
package com.allaria.mpos.ui.activity;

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

import com.allaria.mpos.data.entity.ActivityList;
import com.cybelor.welnovio.R;

public class HtmlProtocolActivity extends com.allaria.mpos.base.BaseActivity{

	/**
	 * Extra key carrying the page selector; TO_HTML_LOGIN is the only value with its own branch.
	 */
	public static final String TO_HTML="TOHTML";
	public static final int TO_HTML_LOGIN=1;
	
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);
		ActivityList.activityList.add(this);
		initTitle();
        setWebView();
	}

	private void initTitle() {
		// paras may already be filled by the base class; otherwise the intent extras are used, and
		// initWebUrl and initNoneNetUrl read the same bundle later. A missing TO_HTML reads as 0
		// and takes the default branch.
		if(paras == null){
			paras = getIntent().getExtras();
		}
		int toHtmlPage = paras.getInt(TO_HTML);
		
		switch (toHtmlPage) {
		case TO_HTML_LOGIN:
			setTitleText("服务协议");
			break;
		default:
			setTitleText("服务协议");
			break;
		}
		
		
	}

	private void initWebUrl() {
		int toHtmlPage = paras.getInt(TO_HTML);
		switch (toHtmlPage) {
		case TO_HTML_LOGIN:
			mWebView.loadUrl("file:///android_asset/trans/tran.html");
			break;
		default:
			mWebView.loadUrl("");
			break;
		}
	}
	
	private void initNoneNetUrl(WebView webView) {
		int toHtmlPage = paras.getInt(TO_HTML);
		switch (toHtmlPage) {
		case TO_HTML_LOGIN:
			webView.loadUrl("file:///android_asset/trans/tran.html");
			break;
		// Both branches load the bundled asset page, so the error fallback does not depend on the
		// network.
		default:
			webView.loadUrl("file:///android_asset/trans/tran.html");
			break;
		}
	}
	
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void setWebView(){
		 
		mWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
        
        // Starts at 70 percent scale, together with the smallest text size set above.
        mWebView.setInitialScale(70);
        //Plugins
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //Faster
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setEnableSmoothTransition(true);
        
        //缓存
        String cacheDirPath = getDir("netCache", Context.MODE_PRIVATE)
				.getAbsolutePath();
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(cacheDirPath);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 5);
		// With LOAD_CACHE_ELSE_NETWORK, cached content is used whenever present, even if expired;
		// the app cache is capped at 5 MB in the private netCache directory.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		String databasePath = getDir("databases", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(databasePath);
        
        mWebView.setWebViewClient(new MonitorWebClient());
        initWebUrl();
        mWebView.setWebChromeClient(new AppCacheWebChromeClient());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's own history and only leaves the activity when
		// none remains.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MonitorWebClient extends WebViewClient{
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Each call is wrapped separately so a failure in stopLoading still lets clearView,
			// the history step and the fallback run.
			try {
				mWebView.stopLoading();
			} catch (Exception e) {
			}
			try {
				mWebView.clearView();
			} catch (Exception e) {
			}
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			// The bundled page is loaded into the reporting view after stepping back.
			initNoneNetUrl(view);
		}
		
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load rather than proceeding.
				handler.cancel();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// loadingDialog comes from the base class; onPageFinished hides it only if it is still
			// showing.
			loadingDialog.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(loadingDialog.isShowing()){
				loadingDialog.hide();
			}
			super.onPageFinished(view, url);
		}
	}
	
	private class AppCacheWebChromeClient extends WebChromeClient {
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Each time the cache quota is reached, it grants twice the space the cache asked for.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}
	}
}
