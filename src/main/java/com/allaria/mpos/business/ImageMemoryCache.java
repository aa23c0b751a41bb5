package com.allaria.mpos.business;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * ImageLoader's bitmap cache, sized in bytes.
 */
class ImageMemoryCache extends LruCache<String, Bitmap> {

	ImageMemoryCache(ImageLoader loader, int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
