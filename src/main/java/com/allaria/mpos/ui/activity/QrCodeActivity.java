/*
 * Shows a payment collection screen for the amount in the launching intent. It asks the server for
 * an order, then draws the returned order number as a CODE_128 barcode and the returned URL as a
 * QR code. The request is sent once from onCreate and again every minute by a Timer whose task
 * posts to a Handler, so each refresh replaces the shown bitmaps and recycles the old ones. The
 * Serial_Number extra picks the layout and caption and is also sent as the business code. A failed
 * response opens a dialog that closes the screen, and a long press on the QR code saves a
 * screenshot.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.cybelor.welnovio.R;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 微信二维码，微信标签二维码
 * 
 * 扫描时间：一分钟
 */
public class QrCodeActivity extends com.allaria.mpos.base.BaseActivity {

	private ImageView mgntiv, QRiv;
	private Intent intent;
	private Bitmap bitmap, QRbm;
	private Drawable drawable, QRdra;
	private int width, height;
	private double moneynub;
	private TextView money, wml, textView18;
	private String biaoji;
	private String shhuhao;
	private String marStr;
	private String url = "";

	/**
	 * Points at the running instance from onCreate until that same instance is destroyed;
	 * onDestroy clears it only if no newer instance has replaced it.
	 */
	public static QrCodeActivity qrcodeactivity;
	private AlertDialog alertDialog;

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		intent = getIntent();
		moneynub = intent.getDoubleExtra("money", 0);
		biaoji = intent.getStringExtra("Serial_Number");
		// Only "1003" switches to full screen with its own layout, and "2003" uses the standard
		// one. initView must come after setContentView because it looks up views in the chosen
		// layout.
		if (biaoji.equals("1003")) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.act_qrcode_a);

		} else if (biaoji.equals("2003")) {
			setContentView(R.layout.act_qrcode);
		}
		initView();

		// 获取屏幕信息
		WindowManager wm = this.getWindowManager();
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		// Screen size is kept here and passed to the two image generators by setDefualtAddress.
		width = metrics.widthPixels;
		height = metrics.heightPixels;

		setDefualtAddress();

		qrcodeactivity = this;

		QRiv.setOnLongClickListener(new MyLong());

		// 1分钟
		timer = new Timer(true);
		// Daemon timer that first fires after 60 000 ms and then every 60 000 ms. Its task only
		// posts a message, because the request and the view updates must run on the activity's
		// thread.
		timer.schedule(task, 1000 * 60 * 1, 1000 * 60 * 1);

	}

	private void initView() {

		money = (TextView) findViewById(R.id.money);
		wml = (TextView) findViewById(R.id.wxshh);
		money.setText(format(moneynub) + "元");
		mgntiv = (ImageView) findViewById(R.id.mgnt);// 标签二维码条形码
		QRiv = (ImageView) findViewById(R.id.QR);// 二维码
		textView18 = (TextView) findViewById(R.id.textView18);

		if (biaoji.equals("1003")) {
			textView18.setText("微信安全收款");
		} else if (biaoji.equals("2003")) {
			textView18.setText("支付宝安全收款");
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("wx", mgntiv.getWidth() + "//" + mgntiv.getHeight());
	}

	/**
	 * Encodes the text as a CODE_128 barcode at a fixed 200 by 50 pixels and copies the bit matrix
	 * row by row into a pixel array. Pixel (x, y) goes to index y * matrixWidth + x, so (3, 2) in
	 * a 200-wide matrix lands at 403. Set bits become opaque black and clear bits opaque white.
	 */
	public Bitmap getMgntBitmap(String url, int width, int height) {
		BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		BitMatrix bitMatrix = null;
		try {
			bitMatrix = multiFormatWriter.encode(url, barcodeFormat, 200, 50);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		int BLOCK = 0xFF000000;
		int WHITE = 0xFFFFFFFF;
		int widthw = bitMatrix.getWidth();
		int heightw = bitMatrix.getHeight();
		int[] pix = new int[widthw * heightw];
		for (int y = 0; y < heightw; y++) {
			int off = y * widthw;
			for (int x = 0; x < widthw; x++) {
				pix[off + x] = bitMatrix.get(x, y) ? BLOCK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pix, widthw, heightw, Bitmap.Config.ARGB_4444);
		return bitmap;
	}

	/**
	 * Same pixel conversion as getMgntBitmap, but it encodes a 200 by 200 QR code with
	 * QRCodeWriter.
	 */
	public Bitmap getQRImage(String url, int width, int height) {
		BarcodeFormat barcode = BarcodeFormat.QR_CODE;
		QRCodeWriter qrcode = new QRCodeWriter();
		BitMatrix bitmatrix = null;
		try {
			bitmatrix = qrcode.encode(url, barcode, 200, 200);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		int widthw = bitmatrix.getWidth();
		int heightw = bitmatrix.getHeight();
		int[] pix = new int[widthw * heightw];
		int BLACK = 0xff000000;
		int WHITE = 0xFFFFFFFF;
		for (int y = 0; y < heightw; y++) {
			int off = y * widthw;
			for (int x = 0; x < widthw; x++) {
				pix[off + x] = bitmatrix.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pix, widthw, heightw, Bitmap.Config.ARGB_4444);
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
		}
		if (QRbm != null) {
			QRbm.recycle();
		}
		// Cancelling stops refresh requests from being posted after the screen is gone.
		timer.cancel();
		if (qrcodeactivity == this) {
			qrcodeactivity = null;
		}
	}

	public void wxinfinish(View view) {
		this.finish();
	}

	/**
	 * 设置标签条形码
	 */
	public void setDefualtAddress() {

		// Requests an order for the current merchant, business code and amount. The callback hides
		// the loading dialog and, on success, updates the order number text and both images. Runs
		// from onCreate and on every timer tick.
		loadingDialog.show();

		Map<String, String> deviceMap = new HashMap<String, String>();
		deviceMap.put("TRDE_CODE", OAPPMCA1.M285);
		deviceMap.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		deviceMap.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		deviceMap.put("BIZ_CODE", biaoji);
		deviceMap.put("ORD_NO", "");
		deviceMap.put("CORG_NO", "XTF");
		deviceMap.put("TRANS_AMT", moneynub + "");// 金额
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M285, deviceMap, new InvokeHTTP.InvokeCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void execute(Object result) {
				if (loadingDialog.isShowing())
					loadingDialog.hide();
				if (result != null) {
					Map<String, String> resultget = (Map<String, String>) result;
					Log.e("数据", "数据: " + resultget);
					if (HttpCode.MCA00000.equals(resultget.get(HttpCode.RETURNCODE)))// 请求成功
					{
						if (loadingDialog.isShowing())
							loadingDialog.hide();
						marStr = resultget.get("OUT_TRADE_NO").toString();

						// Shows the order number in groups of four with two spaces between them.
						// Each insert index counts the spaces already added, so
						// "12345678901234567890" becomes "1234  5678  9012  3456  7890". The
						// number needs at least 16 characters, or the last insert is out of range.
						StringBuilder sb = new StringBuilder(marStr);
						sb.insert(4, "  ");
						sb.insert(10, "  ");
						sb.insert(16, "  ");
						sb.insert(22, "  ");
						String marStrNew = sb.toString();

						wml.setText(marStrNew);
						shhuhao = resultget.get("OUT_TRADE_NO");
						url = resultget.get("CODE_URL");
						// The old bitmaps are kept until the views hold the new ones and are
						// recycled only then, so no view is left drawing a recycled bitmap.
						Bitmap oldBitmap = bitmap;
						Bitmap oldQRbm = QRbm;
						bitmap = getMgntBitmap(resultget.get("OUT_TRADE_NO").toString(), width, height);
						QRbm = getQRImage(url, width, height);

						drawable = new BitmapDrawable(getResources(), bitmap);
						QRdra = new BitmapDrawable(getResources(), QRbm);

						// setBackground exists from API 16. Older devices use
						// setBackgroundDrawable.
						if (Build.VERSION.SDK_INT >= 16) {
							mgntiv.setBackground(drawable);
						} else {
							mgntiv.setBackgroundDrawable(drawable);
						}
						QRiv.setImageBitmap(QRbm);
						if (oldBitmap != null) {
							oldBitmap.recycle();
						}
						if (oldQRbm != null) {
							oldQRbm.recycle();
						}
					} else {
						// Any non-success return code shows the server's message. Confirming that
						// dialog finishes this screen.
						dialog(resultget.get(HttpCode.RETURNCON).toString());
					}
				} else {
					Toast.makeText(QrCodeActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Passes the current order number, amount and business code to WXSelectActivity and closes
	 * this screen. marStr stays null until a successful response arrives.
	 */
	public void wxIntent(View v) {
		Intent intent = new Intent(this, WXSelectActivity.class);
		intent.putExtra("extra", marStr);
		intent.putExtra("money", moneynub);
		intent.putExtra("Serial_Number", biaoji);
		startActivity(intent);
		finish();
	}

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	/**
	 * Built on the thread that creates the activity, so setDefualtAddress runs there. Message 1 is
	 * the only case that does anything.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setDefualtAddress();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void dialog(String string) {
		// 对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater.from(this).inflate(R.layout.dialog_gps, null);
		// The dialog is shown before its window content is replaced with the custom layout. The
		// title, message and button are then looked up in that window.
		alertDialog = builder.create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_gps);

		TextView btn_title = (TextView) window.findViewById(R.id.title);
		btn_title.setText("       温馨提示       ");

		TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
		tv_content.setText(string);
		TextView btn_sure = (TextView) window.findViewById(R.id.confirm);
		btn_sure.setText("确定");
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				QrCodeActivity.this.finish();
			}
		});
	}

	class MyLong implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Captures the whole window through the root view's drawing cache and writes it as a
			// JPEG at quality 100 to a file named by the current time. The finally block closes
			// the stream even if compression throws. Any exception, such as a missing folder or
			// permission, shows the failure toast. Returns false so the long press is not
			// consumed.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
			String fname = "/sdcard/welnovio/" + sdf.format(new Date()) + ".jpg";
			View view = v.getRootView();
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			Bitmap bitmap = view.getDrawingCache();
			if (bitmap != null) {
				try {
					FileOutputStream out = new FileOutputStream(fname);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					} finally {
						out.close();
					}

					Toast.makeText(QrCodeActivity.this, "图片保存成功,路径为" + fname, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(QrCodeActivity.this, "图片保存失败,请检查是否开启读写文件权限", Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

	}
}
