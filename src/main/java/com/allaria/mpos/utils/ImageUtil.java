/*
 * Sets up the shared Universal Image Loader with the application context, caching pictures in
 * memory and on disk by default.
 */
package com.allaria.mpos.utils;

import com.allaria.mpos.data.application.ApplicationEx;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载: 初始化ImageLoader(内存和磁盘缓存)
 */
public class ImageUtil {

	public static void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ApplicationEx.getContext())
				.defaultDisplayImageOptions(options)
				.build();
		// Must run before any ImageLoader display call, which fails if the loader has not been
		// initialised.
		ImageLoader.getInstance().init(config);
	}
}
