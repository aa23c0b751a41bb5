/*
 * Collects a finger-drawn signature for the current transaction in mPOSData and saves it as a PNG
 * before opening SignatureAffirmActivity. onCreate shows a hint dialog, requests server time
 * through getTimeAndData and labels the amount. show() then waits for the first pre-draw pass to
 * build the PaintView at the measured size of the signature frame. PaintView keeps finished
 * strokes in an off-screen bitmap and the live stroke in a Path. commit reads that bitmap, refuses
 * it until a drag has happened, and calls createFile, which signals success by leaving
 * mPOSData.signFilePath non-null.
 */
package com.pritetec.mpos.ui.activity;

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

import com.pritetec.mpos.R;
import com.pritetec.mpos.network.RequestManager;
import com.pritetec.mpos.network.ResponseCallback;
import com.pritetec.mpos.network.codec.ByteCodec;
import com.pritetec.mpos.network.codec.CryptoException;
import com.pritetec.mpos.data.constant.ResultKeys;
import com.pritetec.mpos.data.constant.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.utils.LogUtils;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.BmpUtils;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.UiUtil;
import com.bratelio.suixingpayplugin.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SignatureActivity extends BaseActivity {
    /**
     * Created lazily by show() once the frame has been measured and null until then, which is why
     * resign checks it before clearing.
     */
    PaintView mView;
    /**
     * Same object as this, kept so the anonymous dialog listener in showerro can finish the
     * activity.
     */
    BaseActivity own;
    /**
     * Instruction dialog shown on entry; it closes when its image is tapped or when the user
     * touches outside it.
     */
    Dialog hint;
    private WindowManager wm;
    @ViewInject(id = R.id.title_btn_lift)
    ImageView title_btn_lift;
    @ViewInject(id = R.id.anyloan_title_right)
    TextView title_right;
    @ViewInject(id = R.id.signature_layer)
    FrameLayout tablet_view;
    @ViewInject(id = R.id.signature_card_num)
    TextView sigature_card_num;

    @ViewInject(id = R.id.signature_processing_sum)
    TextView processing_sum;

    @ViewInject(click = "resign", id = R.id.signature_resign)
    TextView signature_resign;
    private Bitmap mSignBitmap;
    /**
     * Paper colour of the pad: checkBitmap treats any other pixel value as ink, and clear repaints
     * the pad with it.
     */
    static final int BACKGROUND_COLOR = Color.WHITE;
    static final int BRUSH_COLOR = Color.BLACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        FinalActivity.initInjectedView(this);
        // Added here and removed in onDestroy, so the shared list holds this activity only while
        // it exists.
        ActivityList.activityList.add(SignatureActivity.this);

        own = this;
        hint = new Dialog(this, R.style.dialog);
        ImageView iv = new ImageView(this);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setBackgroundResource(R.drawable.dialog_sign);
        hint.setContentView(iv);
        hint.show();
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hint.dismiss();
            }
        });
        hint.setCanceledOnTouchOutside(true);

        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The request answers asynchronously, so transDate and transTime are filled in later by
        // its callback, not before the following lines run.
        getTimeAndData();
        // A leading minus marks a reversal: the sign is dropped for display and the void title is
        // used, e.g. "-12.50" shows as "12.50元".
        if (mPOSData.amount.indexOf("-") == 0) {
            setTitleText("消费撤销");
            processing_sum.setText(mPOSData.amount.substring(1, mPOSData.amount.length()) + "元");
        } else {
            setTitleText("消费");
            processing_sum.setText(mPOSData.amount + "元");
        }

        title_btn_lift.setVisibility(View.GONE);
        signature_resign.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        signature_resign.getPaint().setAntiAlias(true);
        show();
        LogUtil.i("SignatureActivity", "onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityList.activityList.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed and never reaches the base class; the screen closes through right() or
        // commit().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void right(View v) {
        finish();
    }

    private void show() {
        sigature_card_num.setText(mPOSData.getCardNum());
        // The listener stays attached and runs before every frame, but the null check means only
        // the first pass builds the pad, using the size measured by then. Pinning the layout
        // params to those numbers keeps the frame from resizing around the bitmap, and returning
        // true lets the frame draw.
        tablet_view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (mView == null) {
                    int viewHeight = tablet_view.getMeasuredHeight();
                    int viewWidth = tablet_view.getMeasuredWidth();
                    ViewGroup.LayoutParams lp = tablet_view.getLayoutParams();
                    lp.width = viewWidth;
                    lp.height = viewHeight;
                    tablet_view.setLayoutParams(lp);
                    mView = new PaintView(SignatureActivity.this, SignatureActivity.this, viewWidth, viewHeight);
                    tablet_view.addView(mView);
                    mView.requestFocus();
                }
                return true;
            }
        });
    }

    /**
     * Click handler bound by the ViewInject click attribute; it wipes the pad back to the prompt
     * and resets the signed flag.
     */
    public void resign(View v) {
        if (mView != null) {
            mView.clear();
        }
    }

    /**
     * Called from the time-request callback on a null or unsuccessful reply; confirming the dialog
     * finishes the screen.
     */
    public void showerro() {
        UiUtil.showDialog(this, "提示", "网络异常", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                own.finish();
            }
        });
    }

    public	void commit(View v)
    {
        // The bitmap is taken and recorded in bitmapall before the signed check, so it is added
        // even when the user is sent back to sign.
        mSignBitmap = mView.getCachebBitmap();
        bitmapall.add(mSignBitmap);
        // The signed flag is set only by a finger drag (ACTION_MOVE), so a bare tap still counts
        // as unsigned.
        if (!mView.getSignState() ){
            LogUtil.i("SignatureActivity","commit");
            UiUtil.showDialog(this, "提示", "请签名", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            return;
        }
        // createFile reports failure only by nulling signFilePath, which the next check reads.
        createFile();
        if (mPOSData.signFilePath == null) {
            UiUtil.showDialog(this, "提示", "签名保存失败", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            return;
        }
        Intent intent = new Intent(SignatureActivity.this, SignatureAffirmActivity.class);
        startActivity(intent);
        finish();
        // The pad is cleared only after the PNG has been written and the next screen started.
        if (mView != null) {
            mView.clear();
        }
    }

    /**
     * Returns true if at least one pixel differs from BACKGROUND_COLOR and false for a bitmap that
     * is entirely background. getPixels yields ARGB ints, so each pixel is compared exactly
     * against opaque white. The scanned bitmap is also added to bitmapall.
     */
    public boolean checkBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixs = new int[w * h];
        bitmap.getPixels(pixs, 0, w, 0, 0, w, h);
        bitmapall.add(bitmap);
        boolean state = false;
        LogUtil.i("checkBitmap", pixs.length);
        // any pixel that is not background counts as drawn
        for (int i = 0; i < pixs.length; i++) {
            if (pixs[i] != BACKGROUND_COLOR) {
                state = true;
            }
        }
        return state;
    }


    private void createFile() {

        try {
            // Converted first so the file holds the BmpUtils output rather than the raw pad
            // bitmap.
            mSignBitmap = BmpUtils.convertToBlackWhite(mSignBitmap);

            // A millisecond timestamp names the file, so each commit gets a fresh name; an
            // existing file with that name is deleted before it is created again.
            mPOSData.signFileName = System.currentTimeMillis() + ".png";
            mPOSData.signFilePath = Environment.getExternalStorageDirectory() + File.separator + "welnovio" + File.separator + mPOSData.signFileName;
            File sdImageMainDirectory = new File(mPOSData.signFilePath);
            if (sdImageMainDirectory.exists()) {
                sdImageMainDirectory.delete();
            }
            // Creates the storage directory if it is absent. If this or any later step throws, the
            // catch clears signFilePath and signData, so commit shows the save-failure dialog.
            sdImageMainDirectory.getParentFile().mkdirs();
            sdImageMainDirectory.createNewFile();

            FileOutputStream fos = new FileOutputStream(mPOSData.signFilePath);
            try {
                // PNG is lossless, so Bitmap.compress ignores the quality value 80; the finally
                // block closes the stream even if compression throws.
                mSignBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            LogUtils.debug("apk--file-", "文件保存");
            // Reads the file just written back as the bytes to send; signDataLength is a fixed 5 ×
            // 1024 = 5120 whatever the file's actual size.
            mPOSData.signData = Utils.toByteArray(mPOSData.signFilePath);
            mPOSData.signDataLength = 5 * 1024;
        } catch (Exception e) {
            e.printStackTrace();
            mPOSData.signFilePath = null;
            mPOSData.signData = null;
        }


    }


    /**
     * 将位图转换为灰度图，并缩放为 240x128 的缩略图。
     */
    public static Bitmap convertToBlackWhite(Bitmap bmp) {
        int width = bmp.getWidth(); // 获取位图的宽
        int height = bmp.getHeight(); // 获取位图的高
        int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组


        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        // Every output pixel gets this fully opaque alpha.
        int alpha = 0xFF << 24;

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                // Weighted luminance copied into all three channels; for example, pure red
                // (255,0,0) gives 76, so the pixel becomes 0xFF4C4C4C.
                grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }
        // RGB_565 drops the alpha, then ThumbnailUtils.extractThumbnail scales and centre-crops
        // the result to exactly 240×128.
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(newBmp, 240,
                128);
        return resizeBmp;
    }

    /**
     * Drawing pad: finished strokes are painted into cachebBitmap through cacheCanvas, while the
     * stroke under the finger stays in path until release, and onDraw layers the two.
     */
    class PaintView extends View {
        private Bitmap cachebBitmap;
        private Canvas cacheCanvas;

        private Path path;
        private Paint paint;
        private float cur_x, cur_y;
        private final SignatureActivity activity;
        private boolean isSignState = false;

        public Bitmap getCachebBitmap() {
            return cachebBitmap;
        }

        public boolean getSignState() {
            return isSignState;
        }


        public PaintView(SignatureActivity at, Context context, int vWidth, int vHeight) {
            super(context);
            activity = at;
            init(vWidth, vHeight);
        }

        /**
         * The bitmap takes the frame size measured in show(), is filled with the background and
         * stamped with the grey prompt at x 70, baseline vHeight/2 − 20 (a 400-pixel pad puts it
         * at 180). It is also added to the activity's bitmapall.
         */
        private void init(int vWidth, int vHeight) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(3);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(BRUSH_COLOR);
            path = new Path();
            cachebBitmap = Bitmap.createBitmap(vWidth, vHeight, Bitmap.Config.RGB_565);
            cacheCanvas = new Canvas(cachebBitmap);
            cacheCanvas.drawColor(BACKGROUND_COLOR);
            activity.bitmapall.add(cachebBitmap);


            Paint paint = new Paint();
            paint.setColor(Color.GRAY);
            paint.setTextSize(40);
            cacheCanvas.drawText("请使用正楷签名，否则将影响您的正常到账", 70, vHeight / 2 - 20, paint);


        }

        /**
         * Repaints the bitmap with the background and puts the brush colour back on the shared
         * stroke paint. It then redraws the prompt where init put it and clears isSignState, so
         * commit again asks for a signature.
         */
        public void clear() {
            if (cacheCanvas != null) {

                paint.setColor(BACKGROUND_COLOR);
                cacheCanvas.drawPaint(paint);
                paint.setColor(BRUSH_COLOR);
                cacheCanvas.drawColor(BACKGROUND_COLOR);
                Paint paint = new Paint();
                paint.setColor(Color.GRAY);
                paint.setTextSize(40);
                cacheCanvas.drawText("请使用正楷签名，否则将影响您的正常到账", 70, cachebBitmap.getHeight() / 2 - 20, paint);
                invalidate();
                isSignState = false;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(cachebBitmap, 0, 0, null);
            canvas.drawPath(path, paint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The cache only grows: if the new size fits the current bitmap nothing changes,
            // otherwise a bitmap of the larger width and height is made and the old contents are
            // copied to its top-left.
            int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
            int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;
            if (curW >= w && curH >= h) {
                return;
            }

            if (curW < w)
                curW = w;
            if (curH < h)
                curH = h;

            Bitmap newBitmap = Bitmap.createBitmap(curW, curH,
                    Bitmap.Config.RGB_565);
            Canvas newCanvas = new Canvas();
            newCanvas.setBitmap(newBitmap);
            if (cachebBitmap != null) {
                newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
            }
            cachebBitmap = newBitmap;
            cacheCanvas = newCanvas;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                // Starts a new subpath at the touch point without drawing anything.
                case MotionEvent.ACTION_DOWN:
                    cur_x = x;
                    cur_y = y;
                    path.moveTo(cur_x, cur_y);

                    break;

                case MotionEvent.ACTION_MOVE:
                    // Bezier 曲线
                    path.quadTo(cur_x, cur_y, x, y);
                    // The previous point served as the control point of the quadTo above; it now
                    // moves to the finger so the next segment continues from here.
                    cur_x = x;
                    cur_y = y;
                    isSignState = true;
                    break;

                case MotionEvent.ACTION_UP:
                    // On release the stroke is burned into the cache bitmap and the path emptied,
                    // so onDraw no longer has to draw it.
                    cacheCanvas.drawPath(path, paint);
                    path.reset();
                    break;
                default:
                    break;
            }
            // Redraws after every event so the live path shows while dragging; returning true
            // keeps the gesture's later events coming to this view.
            invalidate();
            return true;
        }
    }

    /**
     * Asks the server for its clock using the merchant ID and token of the current login; the
     * results arrive in the callback.
     */
    public void getTimeAndData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
        map.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        map.put("TRDE_CODE", TradeCodes.SYS_TIME);
        RequestManager.getInstance().request(TradeCodes.SYS_TIME, map, new ResponseCallback() {
            @Override
            public void execute(Object obj) {
                if (obj != null) {
                    Map<?, ?> tmp = (Map<?, ?>) obj;
                    if (ResultKeys.SUCCESS_CODE.equals(tmp.get(ResultKeys.RESP_CODE))) {
                        String time_YMD;
                        String time_HM;
                        int week;
                        int hour_min;
                        // For SYS_DT characters c0…c13, transDate becomes c4c5c6c7 and transTime
                        // c8…c13, while hour_min and week are only logged. A value shorter than 14
                        // characters throws StringIndexOutOfBoundsException here.
                        hour_min = Integer.valueOf(tmp.get("SYS_DT").toString().substring(8, 10));
                        time_YMD = tmp.get("SYS_DT").toString().substring(6, 8);
                        time_HM = tmp.get("SYS_DT").toString().substring(4, 6);
                        week = Integer.valueOf(tmp.get("SYS_WEEK").toString());
                        Log.d("tag", hour_min + "//" + Integer.valueOf(tmp.get("SYS_DT").toString().substring(10, 12)) + "//" + week);
                        mPOSData.transTime = tmp.get("SYS_DT").toString().substring(8, 14);

                        mPOSData.transDate = time_HM + time_YMD;
                        /*获取签名交易时间*/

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
     * XORs the first four bytes that ByteCodec produces from settleDate + retrievalRefNo with the
     * next four (0x31 and 0x33 give 0x02) and hands the result to ByteCodec.bytesToString. Fewer
     * than eight bytes throws ArrayIndexOutOfBoundsException, and a CryptoException yields an
     * empty string.
     */
    private String calulateFeatureCode() {

        Log.d("apksa", mPOSData + "");
        String str = mPOSData.settleDate + mPOSData.retrievalRefNo;
        LogUtil.i("apk--STL_DAT_15", mPOSData.settleDate);
        LogUtil.i("apk--RET_RE_NO_37", mPOSData.retrievalRefNo);
        byte[] arr1;
        byte[] result = ByteCodec.stringToBytes(str);
        arr1 = new byte[4];
        for (int i = 0; i < 4; i++) {
            arr1[i] = (byte) (result[i] ^ result[i + 4]);
            LogUtil.i("apk--arr1", arr1[i]);
        }
        String featureCode;
        try {
            featureCode = ByteCodec.bytesToString(arr1);
        } catch (CryptoException e) {
            e.printStackTrace();
            featureCode = "";
        }
        return featureCode;
    }
}
