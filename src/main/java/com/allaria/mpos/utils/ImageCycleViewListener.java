package com.allaria.mpos.utils;

import android.view.View;
import android.widget.ImageView;

/**
 * Image loading and clicks are left to the implementer, which receives the URL, entity and view.
 */
public interface ImageCycleViewListener {

	/**
	 * 加载图片
	 * 
	 * @param url
	 * @param imageView
	 */
	public void displayImage(String url, ImageView imageView);

	/**
	 * 单击图片事件
	 * 
	 * @param mBannerEntities
	 * @param position
	 * @param imageView
	 */
	public void onImageClick(BannerEntities mBannerEntities, int position,
			View imageView);
}
