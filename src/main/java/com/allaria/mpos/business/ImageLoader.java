/*
 * Keeps one lazily created memory cache of bitmaps, and decodes image files into bitmaps that may
 * be rescaled before they are shown and saved again. showAndSaveImage is the entry point. It
 * checks its arguments, then calls decodeSampledBitmapFromResource on either the given file
 * (comeType 1) or the gallery image behind the intent's URI (comeType 2). It sets the result as
 * the view background and writes it as JPEG to filePath. computeSampleSize builds on
 * computeInitialSampleSize to turn the options' out dimensions into a BitmapFactory sample size,
 * and decoded bitmaps pass through the static decodedBitmap field.
 */
package com.allaria.mpos.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.allaria.mpos.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoader {

	/**
	 * Static and assigned in the constructor, so it exists only after getInstance has been called
	 * once.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;

	private static ImageLoader mImageLoader;

	private ImageLoader() {
		// 获取应用程序最大可用内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// One eighth of the heap limit, passed as the cache's maximum size; a 256 MB heap gives 32
		// MB.
		int cacheSize = maxMemory / 8;
		// 设置图片缓存大小为程序最大可用内存的1/8
		mMemoryCache = new ImageMemoryCache(this, cacheSize);
	}

	public static ImageLoader getInstance() {
		// Created on the first call; every later call returns the same object.
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader();
		}
		return mImageLoader;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry wins: a second add with the same key is ignored and the first bitmap
		// stays cached.
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * @description 方法概述 --初始化采样率 --(采样率随着压缩次数指数增长)
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = 1;
		double w = options.outWidth;
		double h = options.outHeight;
		// Smallest sample size that brings the pixel count within maxNumOfPixels; 4000x3000 with a
		// 1,000,000 limit gives ceil(sqrt(12)) = 4. A value of -1 means no pixel limit.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt((w * h) / maxNumOfPixels));
		// Largest sample size that keeps both sides at least minSideLength; 4000x3000 with 500
		// gives min(8, 6) = 6. A value of -1 means no side limit and a cap of 128.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the two limits conflict the pixel limit wins, e.g. a lower bound of 4 and an upper
		// bound of 3 return 4.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			initialSize = 1;
		} else {
			// With a side limit the upper bound is used even if a pixel limit is also set, so
			// 4000x3000 with both limits above returns 6.
			if (minSideLength != -1) {
				initialSize = upperBound;
			} else {
				initialSize = lowerBound;
			}
		}
		return initialSize;
	}

	/**
	 * @description 更加精确压缩图片
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		// --初始化采样率 --(采样率随着压缩次数指数增长)
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		// Small values round up to a power of two (3 gives 4, 6 gives 8, and anything up to 1,
		// including 0, gives 1); larger ones round up to a multiple of 8 (9 gives 16, 20 gives
		// 24).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * Holds the result of the latest decodeSampledBitmapFromResource call and is shared by every
	 * caller of that static method.
	 */
	private static Bitmap decodedBitmap;

	/**
	 * 将sd卡图片文件转化成压缩的Bitmap对象
	 * 
	 * @param path
	 *            文件路径
	 * @param width
	 *            要求的宽度
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int width) {
		// 获取这个图片的宽和高
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;

		// Full-size decode of the file; when it is null (missing file or not an image) the method
		// returns null.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		decodedBitmap = bitmap;
		// Decodes again with options so that outWidth and outHeight are filled in for the scale
		// below.
		BitmapFactory.decodeFile(path, options);
		// width only decides whether to rescale; the target size below comes from the constant
		// 700.
		if (bitmap != null && bitmap.getWidth() > width) {
			Matrix matrix = new Matrix();
			// Scales the image so its shorter side becomes 700 pixels: 1400x2000 gets scale 0.5
			// and becomes 700x1000, while a 500x600 image wider than width is enlarged by 1.4.
			float scale = 700f
					/ (options.outWidth < options.outHeight ? options.outWidth
							: options.outHeight);
			matrix.postScale(scale, scale);
			// 不进行缩放，原始比例输出
			options.inJustDecodeBounds = false;
			decodedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// 设置目标的采样率
			options.inSampleSize = (int) (bitmap.getWidth() / (double) width);
		}
		BitmapFactory.decodeFile(path, options);
		return decodedBitmap;
	}

	/*************************************************************************
	 * 方法描述：进一步解决加载大图片所引起的内存溢出问题--首先解析图片大小，再决定压缩比例
	 * 
	 * @param activity
	 *            上下文环境
	 * @param view
	 *            需要显示图片的控件
	 * @param filePath
	 *            文件路径
	 * @param comeType
	 *            判断图片从哪里获取
	 * @param data
	 *            返回的图片数据
	 * @return 是否显示了图片
	 ************************************************************************/
	public static boolean showAndSaveImage(Activity activity, View view,
			String filePath, int comeType, Intent data) {
		// Each missing argument is logged and reported as false before anything is read or drawn.
		if (filePath == null) {
			LogUtil.d("TAG", "文件路径为空，不能进行下一步操作");
			return false;
		}
		if (activity == null) {
			LogUtil.d("TAG", "activity为空，不能进行下一步操作");
			return false;
		}
		if (view == null) {
			LogUtil.d("TAG", "view对象为空，不能进行下一步操作");
			return false;
		}

		boolean result = false;
		if (comeType == 1) {
			File tempFile = new File(filePath);
			// length() is 0 for an empty or nonexistent file, so such a file is never decoded.
			if (tempFile.length() == 0) {
				return false;
			}
			Log.d("bus", tempFile.length() + "");
			// Images wider than 200 pixels are rescaled to a 700-pixel shorter side.
			Bitmap bitmap = decodeSampledBitmapFromResource(filePath, 200);
			Log.d("bus", tempFile.length() + "");
			if (bitmap != null) {

				FileOutputStream outputStream = null;
				try {
					// Writes to the same path it was read from, replacing the file with the JPEG
					// at quality 100.
					outputStream = new FileOutputStream(filePath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				try {
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Clears any background resource before the bitmap drawable is set.
				view.setBackgroundResource(0);
				view.setBackgroundDrawable(new BitmapDrawable(bitmap));
				LogUtil.d("TAG", "Bitmap对象不为空，成功设置图像///" + filePath);
				result = true;
			} else {
				LogUtil.d("TAG", "Bitmap对象为空，设置图像失败///" + filePath);
				result = false;
			}

		}
		// 如果是从相册返回的数据，这里需要判断是否成功获取相册图片
		else if (comeType == 2) {
			if (data == null) {
				LogUtil.d("TAG", "intent对象为空，不能进行下一步操作");
				return false;
			}

			// 从file这个Uri中读取图片信息保存到tmpPhotoFile文件中

			String imagePath = GetImagePath
					.getImageAbsolutePath(activity, data.getData());
			// The picked item's URI is resolved to a source path; filePath is only the destination
			// for the re-encoded copy.
			if (TextUtils.isEmpty(imagePath)) {
				LogUtil.d("TAG", "没有从系统相册中获取图片，不能进行下一步操作");
				result = false;
			} else {

				try {
					// Only images wider than 700 pixels are rescaled here.
					Bitmap bitmap = decodeSampledBitmapFromResource(imagePath,
							700);
					view.setBackgroundDrawable(new BitmapDrawable(bitmap));
					File tmpPhotoFile = new File(filePath);
					FileOutputStream outputStream = new FileOutputStream(
							tmpPhotoFile);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								outputStream);
						outputStream.flush();
					} finally {
						outputStream.close();
					}

					LogUtil.d("TAG", "文件已保存" + filePath);
					result = true;
				} catch (FileNotFoundException e) {
					LogUtil.d("TAG", "文件找不到///" + filePath);
					result = false;
				} catch (IOException e) {
					LogUtil.d("TAG", "文件读取异常");
					result = false;
				} catch (Exception e) {
					LogUtil.d("TAG", "文件设置异常");
					result = false;
				}
			}

		}
		// 如果不是从拍照界面返回的图片(不是指定值)，则不往下执行
		else {
			// comeType values other than 1 and 2 are rejected.
			LogUtil.d("TAG", "comeType没有传递特定值，不能进行下一步操作");
			result = false;
		}
		return result;
	}

}
