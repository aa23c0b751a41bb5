/*
 * Scans a QR code and hands its text to WXOrderActivity. onResume opens the camera, and each
 * preview frame comes to onPreviewFrame as a YUV luminance source. A picture picked from the album
 * is turned into an RGB luminance source. Both go through decode with one shared reader. On a hit,
 * decode releases the camera, marks the viewfinder, starts WXOrderActivity and finishes.
 * ViewfinderView is registered through the reader's hints, so zxing reports candidate points to it
 * while decoding; onDraw shows those points once and then clears them. The camera is released in
 * onPause and reopened in onResume.
 */
package com.allaria.mpos.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.cybelor.welnovio.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描二维码: decodes the camera's preview frames (or a picture from the album) with zxing and
 * hands the scanned order text to WXOrderActivity as "result".
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, View.OnClickListener {
	private static final int PICK_PHOTO = 1;
	private Camera camera;
	private SurfaceView preview;
	private ViewfinderView viewfinder;
	/**
	 * Torch state flipped by the light button; it picks the flash mode on the next press.
	 */
	private boolean light;
	/**
	 * One reader serves every frame; decodeWithState reuses the hints set in onCreate.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mo_scanner_main);
		preview = (SurfaceView) findViewById(R.id.mo_scanner_preview_view);
		viewfinder = (ViewfinderView) findViewById(R.id.mo_scanner_viewfinder_view);
		findViewById(R.id.mo_scanner_back).setOnClickListener(this);
		findViewById(R.id.mo_scanner_light).setOnClickListener(this);
		findViewById(R.id.mo_scanner_photo).setOnClickListener(this);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Under this hint, zxing calls the viewfinder's foundPossibleResultPoint during decoding,
		// which supplies the dots that onDraw paints.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, viewfinder);
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() gives the first back-facing camera, or null if there is none. A null
			// camera makes the next line throw, which lands in the catch.
			camera = Camera.open();
			camera.setPreviewDisplay(preview.getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			// Releases a camera that opened before a later step failed; it is a no-op while camera
			// is null.
			closeCamera();
		}
	}

	@Override
	protected void onPause() {
		// Released before super.onPause so the camera is free while this screen is hidden.
		closeCamera();
		super.onPause();
	}

	private void closeCamera() {
		if (camera != null) {
			// Clearing the callback first stops further frames from reaching onPreviewFrame during
			// teardown.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is decoded (offset 0,0, full width and height), not only the square
		// drawn on screen; false means no horizontal flip.
		decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
	}

	/** Decodes one frame; a found code ends the scan, otherwise the viewfinder shows the points seen. */
	private boolean decode(LuminanceSource source) {
		try {
			String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Closing first ends the frame stream, so no further frame is decoded after a hit.
			closeCamera();
			viewfinder.found = true;
			Intent intent = new Intent(this, WXOrderActivity.class);
			intent.putExtra("result", text);
			startActivity(intent);
			finish();
			return true;
		} catch (NotFoundException e) {
			// A miss redraws the viewfinder so that the points reported during this attempt
			// appear.
			viewfinder.invalidate();
			return false;
		} finally {
			// Runs on hit and miss alike, so each frame starts with fresh reader state.
			reader.reset();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mo_scanner_back) {
			finish();
		} else if (v.getId() == R.id.mo_scanner_light && camera != null) {
			light = !light;
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(light ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		} else if (v.getId() == R.id.mo_scanner_photo) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, cancelled picks and results without data.
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			// Any failure while opening or decoding the picture leaves bitmap null and ends in the
			// toast below.
			bitmap = null;
		}
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// getPixels fills ARGB ints row by row with stride equal to the width; a 400x300 picture
		// needs 120000 ints.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Same decode as for camera frames; a miss here shows "no QR code found" instead of
		// waiting for another frame.
		if (!decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))) {
			Toast.makeText(this, "未发现二维码", Toast.LENGTH_SHORT).show();
		}
	}

	/** Darkens the screen around the scan frame and marks the points zxing has seen. */
	public static class ViewfinderView extends View implements ResultPointCallback {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final List<ResultPoint> points = new ArrayList<ResultPoint>();
		/**
		 * Set by decode on a hit; it switches the mask color to R.color.result_view.
		 */
		boolean found;

		public ViewfinderView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void foundPossibleResultPoint(ResultPoint point) {
			// The same lock guards this add and the draw-and-clear in onDraw.
			synchronized (points) {
				points.add(point);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int width = getWidth();
			int height = getHeight();
			// The scan square is 5/8 of the shorter side. In a 1080x1920 view, side is 675 and the
			// frame runs from (202,622) to (877,1297).
			int side = Math.min(width, height) * 5 / 8;
			Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
			paint.setColor(getResources().getColor(found ? R.color.result_view : R.color.viewfinder_mask));
			// These four rectangles cover everything outside the frame: a full-width top band,
			// left and right strips, and a full-width bottom band.
			canvas.drawRect(0, 0, width, frame.top, paint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
			canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
			canvas.drawRect(0, frame.bottom, width, height, paint);
			paint.setColor(getResources().getColor(R.color.possible_result_points));
			synchronized (points) {
				for (ResultPoint point : points) {
					// Points are scaled by side/width and side/height into the frame. For example,
					// x 540 in a 1080-wide view lands 337.5 pixels inside a 675 frame.
					canvas.drawCircle(frame.left + point.getX() * side / width, frame.top + point.getY() * side / height, 6, paint);
				}
				// Cleared after each draw, so only points reported since the last redraw are
				// shown.
				points.clear();
			}
		}
	}
}
