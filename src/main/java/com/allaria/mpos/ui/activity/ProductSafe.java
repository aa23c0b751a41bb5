/*
 * Shows a fixed set of eight drawable images, one below another, inside the notice layout's scroll
 * area. The layout's web view, progress bar and subtitle are hidden. The back button closes the
 * screen.
 */
package com.allaria.mpos.ui.activity;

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

import com.cybelor.welnovio.R;

/*
 * 产品安全
 */
public class ProductSafe extends com.allaria.mpos.base.BaseActivity implements View.OnClickListener{

    /**
     * Drawable ids in display order, with safe08 first; each one becomes one ImageView added to
     * safelin.
     */
    int[] safeImages;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticewebview);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("安全资质");
		HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.safeim);
		hsv.setVisibility(View.VISIBLE);
		TextView stitle = (TextView) findViewById(R.id.safetitle);
		stitle.setVisibility(View.GONE);
		LinearLayout ll = (LinearLayout) findViewById(R.id.safelin);
		safeImages = new int[] { R.drawable.safe08, R.drawable.safe01,
				R.drawable.safe02, R.drawable.safe03, R.drawable.safe04,
				R.drawable.safe05, R.drawable.safe06, R.drawable.safe07 };
		ProgressBar proBar = (ProgressBar) findViewById(R.id.progressBar1);
		WebView webview = (WebView) findViewById(R.id.noticeweb);
		proBar.setVisibility(View.GONE);
		webview.setVisibility(View.GONE);
		
		// Each image fills the parent width and, with adjusted view bounds and wrap_content
		// height, takes the height that keeps its aspect ratio.
		for (int i = 0; i < safeImages.length; i++) {
			ImageView iv = new ImageView(this);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);// 设置图片宽高
			iv.setLayoutParams(lp);
			iv.setImageResource(safeImages[i]);
			iv.setAdjustViewBounds(true);
			ll.addView(iv);
		}
		ImageButton back = (ImageButton) findViewById(R.id.backbutton);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click here closes the screen.
		finish();
	}

}
