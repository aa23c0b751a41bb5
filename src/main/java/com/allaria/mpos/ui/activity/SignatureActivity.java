/*
 * Captures a handwritten signature on a touch canvas, saves it as a PNG on external storage and
 * hands off to SignatureAffirmActivity. On creation it shows a full-screen hint image, requests
 * the server time into mPOSData's date and time fields, and sends a second request that may open
 * GPSDialog. The inner PaintView is built once the frame layout has been measured. Its touch
 * handler draws strokes into a cached bitmap and counts finished strokes in the activity's count
 * field. commit reads that bitmap and the count, and moves on only after createFile has set
 * fileSaved.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.http.iso8583.AsciiCodec;
import com.allaria.mpos.http.iso8583.CodecException;
import com.allaria.mpos.ui.dialog.GPSDialog;
import com.allaria.mpos.utils.BmpUtils;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.UiUtil;
import com.allaria.mpos.utils.Utils;
import com.cybelor.welnovio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SignatureActivity extends BaseActivity {
  PaintView mView;
  /**
   * The cache bitmap is filled with this colour on creation and on clear(); checkBitmap treats
   * opaque white (ARGB value -1) as blank.
   */
  static final int BACKGROUND_COLOR = Color.WHITE;
  static final int BRUSH_COLOR = Color.BLACK;

  @ViewInject(id = R.id.tablet_view)
  FrameLayout tablet_view;
  private Bitmap mSignBitmap;

  @ViewInject(id = R.id.sigature_card_num)
  TextView sigature_card_num;
  @ViewInject(id = R.id.processing_sum)
  TextView processing_sum;
  @ViewInject(click = "resign", id = R.id.signature_resign)
  TextView signature_resign;

  @ViewInject(id = R.id.title_btn_lift)
  ImageView title_btn_lift;
  @ViewInject(id = R.id.title_right)
  TextView title_right;
  BaseActivity own;
  private WindowManager wm;
  private Dialog hint;
  TextView textView;
  private AlertDialog alertDialog;
  /**
   * Incremented by PaintView on every finger lift and zeroed by PaintView.clear(); commit reads
   * it.
   */
  private int count;
  /**
   * Set by createFile only after the PNG was written and read back; commit stops with a dialog
   * while it is false.
   */
  private boolean fileSaved;

  /**
   * Static handle to the live instance; onDestroy nulls it only if it still points to this
   * activity, so a newer instance keeps its entry.
   */
  public static SignatureActivity signatureActivity;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_signature);
    FinalActivity.initInjectedView(this);
    ActivityList.activityList.add(this);

    Log.i("签名界面", "进入签名界面");
    textView = (TextView) findViewById(R.id.signatext);
    textView.setVisibility(View.VISIBLE);
    own = this;

    // Full-screen hint image shown on entry; a tap on the image or outside it dismisses it.
    hint = new Dialog(this, R.style.DialogFull);
    ImageView dialogto = new ImageView(this);
    dialogto.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    dialogto.setBackgroundResource(R.drawable.heng);
    hint.setContentView(dialogto);
    hint.show();
    dialogto.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        hint.dismiss();
      }
    });
    hint.setCanceledOnTouchOutside(true);
    wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    // Its callback writes the transaction date and time into mPOSData, or on failure shows the
    // network error dialog that finishes this screen.
    getTimeAndData();
    // A leading minus marks a reversal: the title switches to the void label and the sign is cut
    // off, e.g. "-12.50" is shown as "12.50元".
    if (mPOSData.TTXN_AMT_4_SHOW.indexOf("-") == 0) {
      setTitleText("消费撤销");
      processing_sum.setText(mPOSData.TTXN_AMT_4_SHOW.substring(1, mPOSData.TTXN_AMT_4_SHOW.length()) + "元");
    } else {
      setTitleText("消费");
      processing_sum.setText(mPOSData.TTXN_AMT_4_SHOW + "元");
    }
    // With this button hidden and the back key consumed in onKeyDown, the usual way back is
    // closed.
    title_btn_lift.setVisibility(View.GONE);
    signature_resign.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    signature_resign.getPaint().setAntiAlias(true);

    show();
    LogUtil.i("SignatureActivity", "onCreate");
    signatureActivity = this;
    repeat2();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ActivityList.activityList.remove(this);
    if (signatureActivity == this) {
      signatureActivity = null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning true consumes the back key, so the default handling that would finish the activity
    // never runs.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void right(View btn) {
    finish();
  }

  /**
   * Sends M112 with the merchant and token IDs and data type "0". A success code needs no action,
   * MCA10005 opens GPSDialog with the returned message as "extra", and any other code or a null
   * result is ignored.
   */
  public void repeat2() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
    params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
    params.put("DAT_TYP", "0");
    params.put("TRDE_CODE", OAPPMCA1.M112);

    InvokeHTTP.getInstance().invoke(OAPPMCA1.M112, params, new InvokeHTTP.InvokeCallback() {
      @Override
      public void execute(Object result) {
        if (result != null) {
          Map<String, Object> resultmap = (Map<String, Object>) result;
          if (HttpCode.MCA00000.equals(resultmap.get(HttpCode.RETURNCODE))) {

          } else if (HttpCode.MCA10005.equals(resultmap.get(HttpCode.RETURNCODE))) {
            // GPS判断
            Intent intent3 = new Intent(SignatureActivity.this, GPSDialog.class);
            intent3.putExtra("extra", resultmap.get(HttpCode.RETURNCON).toString());
            startActivityForResult(intent3, 0);
          }
        }
      }
    });

  }

  /**
   * Sets the masked card number, then delays building PaintView until a pre-draw pass, when
   * tablet_view has its measured size.
   */
  private void show() {
    sigature_card_num.setText(mPOSData.getPAN_2_SHOW());
    ViewTreeObserver vto = tablet_view.getViewTreeObserver();
    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

      public boolean onPreDraw() {
        // The listener stays registered and runs before every frame, so this null check keeps the
        // canvas from being built more than once.
        if (mView == null) {
          int height = tablet_view.getMeasuredHeight();
          int width = tablet_view.getMeasuredWidth();

          // The layout params are pinned to the measured size, so the frame keeps that fixed size
          // once the canvas is added.
          ViewGroup.LayoutParams p = tablet_view.getLayoutParams();
          p.width = width;
          p.height = height;

          tablet_view.setLayoutParams(p);
          mView = new PaintView(SignatureActivity.this, width, height);
          tablet_view.addView(mView);
          mView.requestFocus();
        }

        // Returning true lets the current frame draw.
        return true;
      }
    });

  }

  /**
   * Bound to the underlined link through ViewInject; does nothing before PaintView exists.
   */
  public void resign(View btn) {
    if (mView != null)
      mView.clear();
  }

  /**
   * Confirming this dialog finishes the activity, so the screen does not stay open after a failed
   * time request.
   */
  public void showerro() {
    UiUtil.showDialog(this, "提示", "网络异常", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        own.finish();
      }

    });
  }

  // 提交
  public void commit(View btn) {

    // This is PaintView's live cache bitmap, the same object strokes are drawn into, not a copy.
    mSignBitmap = mView.getCachebBitmap();

    bitmapall.add(mSignBitmap);
    // isSignState turns true only on ACTION_MOVE, so taps with no movement still count as
    // unsigned.
    if (!mView.getSignState()) {
      LogUtil.i("SignatureActivity", "commit");

      UiUtil.showDialog(this, "提示", "请签名", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      });

      return;
    }
    // count rises once per ACTION_UP, so at least two strokes are needed. clear() resets
    // it.
    if (count < 2) {
      UiUtil.showDialog(this, "提示", "请使用正楷签名", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      });
    } else {
      textView.setVisibility(View.GONE);
      // 压缩图片
      createFile();
      if (!fileSaved) {
        UiUtil.showDialog(this, "提示", "签名保存失败", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        });
        return;
      }

      Intent intent = new Intent(SignatureActivity.this, SignatureAffirmActivity.class);
      // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to
      // SignatureAffirmActivity, which then replies to whoever started this screen.
      intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
      startActivity(intent);
      finish();
      // Clearing after finish() wipes the canvas and resets the stroke count and sign state.
      if (mView != null) {
        mView.clear();
      }

    }
  }

  /**
   * Returns true when any pixel differs from -1, i.e. opaque white 0xFFFFFFFF, meaning something
   * was drawn; the loop scans every pixel even after a match. A w×h bitmap needs w*h ints, e.g.
   * 800×300 gives 240000.
   */
  public boolean checkBitmap(Bitmap bmp) {
    int width = bmp.getWidth();
    int height = bmp.getHeight();
    int[] pixels = new int[width * height];
    bmp.getPixels(pixels, 0, width, 0, 0, width, height);
    bitmapall.add(bmp);
    LogUtil.i("checkBitmap", pixels.length);
    boolean flag = false;
    for (int i = 0; i < pixels.length; i++) {
      if (pixels[i] != -1) {
        flag = true;
      }
    }
    return flag;
  }

  /**
   * Signature canvas: a stroke builds up in path while the finger moves and is painted into
   * cachebBitmap when the finger lifts.
   */
  class PaintView extends View {
    // 点击实时的位置
    private float cur_x, cur_y;
    // 创建一个画笔
    private Paint paint;
    private Canvas cacheCanvas;
    private Bitmap cachebBitmap;
    private Path path;
    private boolean isSignState = false;

    /**
     * Builds an 8-pixel black stroke brush and an RGB_565 cache bitmap of exactly the measured
     * size, filled white; RGB_565 has no alpha channel.
     */
    private void init(int width, int height) {
      // 创建一个画笔对象
      paint = new Paint();
      // 抗锯齿
      paint.setAntiAlias(true);
      // 设置画笔粗细
      paint.setStrokeWidth(8);
      paint.setStyle(Paint.Style.STROKE);
      // 初始化画笔颜色
      paint.setColor(BRUSH_COLOR);
      path = new Path();

      // 初始化缓存的画布
      cachebBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

      cacheCanvas = new Canvas(cachebBitmap);
      cacheCanvas.drawColor(BACKGROUND_COLOR);

      bitmapall.add(cachebBitmap);

      Paint p = new Paint();
      p.setColor(Color.GRAY);
      p.setTextSize(55);

    }

    /**
     * Paints the whole cache white, restores the black brush for later strokes and resets the sign
     * state and the activity's stroke count; does nothing before init has made the canvas.
     */
    public void clear() {
      if (cacheCanvas != null) {
        paint.setColor(Color.WHITE);
        cacheCanvas.drawPaint(paint);
        paint.setColor(Color.BLACK);
        cacheCanvas.drawColor(BACKGROUND_COLOR);// 覆盖

        Paint p = new Paint();
        p.setColor(Color.GRAY);
        p.setTextSize(55);

        invalidate();
        isSignState = false;
        count = 0;
      }

    }

    public Bitmap getCachebBitmap() {
      return cachebBitmap;
    }

    /**
     * 判断签名状态
     * 
     * @return true签名,false未签名.
     */
    public boolean getSignState() {
      return isSignState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
      // Finished strokes come from the cache; the stroke still in progress is drawn on top from
      // path.
      canvas.drawBitmap(cachebBitmap, 0, 0, null);

      canvas.drawPath(path, paint);

    }

    public PaintView(Context context, int width, int height) {
      super(context);
      init(width, height);
    }

    /**
     * Only ever grows the cache: each side becomes the larger of old and new, with the old pixels
     * copied to the top-left. E.g. a 600×300 cache and an 800×250 view give 800×300; a smaller
     * view keeps the old bitmap.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      int curW, curH;
      if (cachebBitmap != null) {
        curW = cachebBitmap.getWidth();
      } else {
        curW = 0;
      }

      if (cachebBitmap != null) {
        curH = cachebBitmap.getHeight();
      } else {
        curH = 0;
      }

      if (curW < w || curH < h) {
        if (curW < w) {
          curW = w;
        }
        if (curH < h) {
          curH = h;
        }

        Bitmap newBitmap = Bitmap.createBitmap(curW, curH, Bitmap.Config.RGB_565);
        Canvas newCanvas = new Canvas();
        newCanvas.setBitmap(newBitmap);
        if (cachebBitmap != null) {
          newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
        }
        cachebBitmap = newBitmap;
        cacheCanvas = newCanvas;
      }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // 获取点击坐标
      float x = event.getX();
      float y = event.getY();
      switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
          // 用户按下
          cur_x = x;
          cur_y = y;
          // Starts a new subpath at the touch point; cur_x and cur_y hold the last sample.
          path.moveTo(cur_x, cur_y);
          break;
        case MotionEvent.ACTION_MOVE:
          // The control point equals the point where the path last ended, so each segment follows
          // the straight line between two samples.
          path.quadTo(cur_x, cur_y, x, y);
          cur_x = x;
          cur_y = y;
          isSignState = true;

          break;
        case MotionEvent.ACTION_UP:
          // 抬起，将路径画入缓存
          cacheCanvas.drawPath(path, paint);
          path.reset();
          // Every lift counts one stroke, including a tap with no movement.
          count++;
          break;
        default:
          break;
      }

      // Returning true keeps this view receiving the MOVE and UP events of the gesture.
      invalidate(); // 更新视图
      return true;
    }

  }

  private void createFile() {
    // Reset first so that any exception below leaves it false.
    fileSaved = false;
    try {
      // 转为黑白
      mSignBitmap = BmpUtils.convertToBlackWhite(mSignBitmap);

      // The name is the current time in milliseconds plus ".png", placed in a welnovio folder on
      // external storage.
      mPOSData.fileName = System.currentTimeMillis() + ".png";
      mPOSData.filepath = Environment.getExternalStorageDirectory() + File.separator + "welnovio" + File.separator
              + mPOSData.fileName;
      File file = new File(mPOSData.filepath);
      if (file.exists()) {
        file.delete();
      }
      // mkdirs creates the welnovio folder on external storage if it is missing.
      file.getParentFile().mkdirs();
      file.createNewFile();
      FileOutputStream fileos = new FileOutputStream(mPOSData.filepath);
      try {
        // PNG is lossless, so the quality value 80 does not change the output.
        mSignBitmap.compress(Bitmap.CompressFormat.PNG, 80, fileos);

        fileos.flush();
      } finally {
        // Closing in finally releases the stream even when compress or flush throws.
        fileos.close();
      }
      LogUtil.e("apk--file-", "文件保存");

      // The saved file is read back into fileArr; fileSize is set to a fixed 5120, not to the
      // length of fileArr.
      mPOSData.fileArr = Utils.toByteArray(mPOSData.filepath);
      mPOSData.fileSize = 5120;
      fileSaved = true;
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Greys each pixel with the weights 0.3, 0.59 and 0.11, then shrinks the result to a thumbnail.
   * E.g. pure red (255,0,0) gives 76.5, truncated to 76 and stored as opaque 0xFF4C4C4C.
   */
  public static Bitmap convertToBlackWhite(Bitmap bmp) {
    int width = bmp.getWidth(); // 获取位图的宽
    int height = bmp.getHeight(); // 获取位图的高
    int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组

    bmp.getPixels(pixels, 0, width, 0, 0, width, height);
    int alpha = 0xFF << 24;
    for (int i = 0; i < height; i++) {
      for (int j = 0; j < width; j++) {
        int grey = pixels[width * i + j];

        int red = ((grey & 0x00FF0000) >> 16);
        int green = ((grey & 0x0000FF00) >> 8);
        int blue = (grey & 0x000000FF);

        grey = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
        grey = alpha | (grey << 16) | (grey << 8) | grey;
        pixels[width * i + j] = grey;
      }
    }
    Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
    // extractThumbnail scales to fill, then centre-crops to exactly 240×128, so a signature with
    // another aspect ratio loses its edges.
    Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(newBmp, 240, 128);
    return resizeBmp;
  }

  /**
   * Treats SYS_DT as a digit string laid out yyyyMMddHHmmss. CTXN_DT_13 gets characters 4-8 (MMdd)
   * and CTXN_TM_12 gets 8-14 (HHmmss). Hour, minute and SYS_WEEK are parsed only to be logged.
   */
  public void getTimeAndData() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
    params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());

    params.put("TRDE_CODE", OAPPMCA1.M240);

    InvokeHTTP.getInstance().invoke(OAPPMCA1.M240, params, new InvokeHTTP.InvokeCallback() {
      @Override
      public void execute(Object result) {
        if (result != null) {
          Map<String, Object> resultmap = (Map<String, Object>) result;
          if (HttpCode.MCA00000.equals(resultmap.get(HttpCode.RETURNCODE))) {
            // A SYS_DT shorter than 14 characters, or non-numeric fields, throw here inside the
            // callback.
            int hourget = Integer.valueOf(resultmap.get("SYS_DT").toString().substring(8, 10));
            int minget = Integer.valueOf(resultmap.get("SYS_DT").toString().substring(10, 12));
            int day = Integer.valueOf(resultmap.get("SYS_WEEK").toString());
            Log.d("tag", hourget + "//" + minget + "//" + day);
            String dayget = resultmap.get("SYS_DT").toString().substring(6, 8);
            String mouth = resultmap.get("SYS_DT").toString().substring(4, 6);
            mPOSData.CTXN_TM_12 = resultmap.get("SYS_DT").toString().substring(8, 14);
            mPOSData.CTXN_DT_13 = mouth + dayget;
          } else {
            showerro();
          }
        } else {
          showerro();
        }

      }

    });
  }

  /**
   * Concatenates STL_DAT_15 and RET_RE_NO_37, packs the digits to BCD and XORs bytes 0-3 with
   * bytes 4-7. E.g. bytes 12 34 56 78 9A BC DE F0 give 88 88 88 88. The BCD result needs at least
   * 8 bytes.
   */
  private String calulateFeatureCode() {
    Log.d("apksa", mPOSData + "");
    String str = mPOSData.STL_DAT_15 + mPOSData.RET_RE_NO_37;
    LogUtil.i("apk--STL_DAT_15", mPOSData.STL_DAT_15);
    LogUtil.i("apk--RET_RE_NO_37", mPOSData.RET_RE_NO_37);
    byte[] arr = null;
    arr = AsciiCodec.ascStr2Bcd(str);

    byte arr1[] = new byte[4];

    for (int i = 0; i < 4; i++) {
      arr1[i] = (byte) ((int) arr[i] ^ (int) arr[i + 4]);
      LogUtil.i("apk--arr1", arr1[i]);
    }
    String s = "";
    try {
      // On CodecException the empty string is returned.
      s = AsciiCodec.bcd2AscStr(arr1);
    } catch (CodecException e) {
      e.printStackTrace();
    }
    return s;
  }

}
