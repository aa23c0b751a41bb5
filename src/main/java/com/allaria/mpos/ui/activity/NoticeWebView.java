/*
 * Shows a notice page inside a WebView. onCreate works out the address from intent extras, applies
 * display settings, installs clients for load errors and progress, and loads the page as its last
 * step. The NoticeURL extra can extend a fixed base address, while the xzr extra replaces it and
 * switches to plain layout settings. The title extra sets the header text, and the back button
 * closes the activity.
 */
package com.allaria.mpos.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cybelor.welnovio.R;

public class NoticeWebView extends BaseActivity implements View.OnClickListener{
	Activity own;
	private ProgressBar noticepb;
	private WebView noticeweb;
	private String station;
	private TextView title;//标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.noticewebview);
		Intent intent=getIntent();
		/**
		 *设置返回LOGO监听事件，关闭本页
		 */
		ImageButton backbt=(ImageButton)findViewById(R.id.backbutton);
		backbt.setOnClickListener(this);
		own=this;
		station="http://notice.example/";//正式域名
		String ss=intent.getStringExtra("NoticeURL");
		// Only strings longer than 10 characters count: the first 10 characters are dropped and
		// the rest is appended. A 14-character extra adds its last 4 characters, while a null
		// extra or one of 10 characters or fewer leaves the base address unchanged.
		if(ss!=null&&ss.length()>10){
			String name=ss.substring(10,ss.length());
			station+=name;
		}
		
		noticepb=(ProgressBar)findViewById(R.id.progressBar1);
		noticeweb=(WebView)findViewById(R.id.noticeweb);
		title=(TextView)findViewById(R.id.title);
		WebSettings websetting=noticeweb.getSettings();
		websetting.setBlockNetworkImage(false);
		websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		websetting.setLoadWithOverviewMode(true);
		websetting.setUseWideViewPort(true);
		websetting.setSupportZoom(true);
		websetting.setJavaScriptEnabled(true);
		websetting.setBuiltInZoomControls(true);//启用内置缩放控件
		websetting.setUseWideViewPort(true);//设置宽度显示全
		
		// When xzr is present it overrides any address built from NoticeURL and blanks the title.
		// It also turns off the fitted single-column settings, so the page renders at its own
		// layout.
		if(intent.getStringExtra("xzr")!=null){
			station=intent.getStringExtra("xzr");
			TextView tv=(TextView)(findViewById(R.id.title));
			tv.setText("");
			websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			websetting.setLoadWithOverviewMode(false);
			websetting.setUseWideViewPort(false);
			
			websetting.setUseWideViewPort(false);
		}
		// This runs after the xzr branch, so a supplied title replaces the blank set there.
		if(intent.getStringExtra("title")!=null){
			title.setText(intent.getStringExtra("title"));
		}
		// A failed load swaps in the bundled asset page and toasts the error code and description.
		// Certificate errors cancel the load instead of continuing.
		noticeweb.setWebViewClient(new WebViewClient(){
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				noticeweb.loadUrl("file:///android_asset/noticeweb.html");
				Toast.makeText(context, errorCode+"//"+description, Toast.LENGTH_LONG).show();
		        super.onReceivedError(view, errorCode, description, failingUrl);
		    }

			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				handler.cancel();// 证书无效时拒绝加载
			}
		});
		noticeweb.setWebChromeClient(new WebChromeClient(){
			 @Override  
             public void onProgressChanged(WebView view, int newProgress) {  
                 super.onProgressChanged(view, newProgress);
                  noticepb.setProgress(newProgress);  
             } 
		});
		noticeweb.loadUrl(station);
	}

	/**
	 * Only the back button is registered here, so any click closes the page.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
	
}
