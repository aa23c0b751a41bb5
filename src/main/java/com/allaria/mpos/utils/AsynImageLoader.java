package com.allaria.mpos.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture from a URL or a file path on a thread of its own and shows it in an ImageView,
 * with a placeholder until it arrives.
 */
public class AsynImageLoader {
	private static final AsynImageLoader INSTANCE = new AsynImageLoader();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static AsynImageLoader getInstance() {
		return INSTANCE;
	}

	public void showImageAsyn(final ImageView imageView, final String url, int placeholder) {
		imageView.setImageResource(placeholder);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}).start();
	}

	private static Bitmap load(String url) {
		try {
			if (!url.startsWith("http")) {
				return BitmapFactory.decodeFile(url);
			}
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
