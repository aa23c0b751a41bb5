/*
 * Shows the amount passed in by the caller, asks the server (trade code M282) for a payment order,
 * and renders the returned trade number as a CODE_128 barcode and the returned code URL as a QR
 * code. The request goes out at the end of onCreate. Its callback fills the trade-number text, the
 * two bitmaps and both image views, or shows an error dialog that closes the screen. The bitmap
 * fields stay null until a successful reply, so the enlarge handlers and the out-trade handler
 * depend on that reply having arrived.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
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

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class WXShowResult extends BaseActivity {

    private ImageView mgntiv, QRiv;
    private Intent intent;
    private TextView wml;
    private String shhuhao;
    private Bitmap bitmap, QRbm;
    private Drawable drawable, QRdra;
    /**
     * Amount from the "PRO_MONEY" extra, or 0 when the extra is absent; it is used both for
     * display and in the request.
     */
    private double moneynub;
    private int width, height;
    private String url = "";
    private AlertDialog alertDialog;
    /**
     * Uses the default locale and always gives two decimals but no leading zero: 12.5 becomes
     * "12.50" and 0.5 becomes ".50".
     */
    private DecimalFormat df = new DecimalFormat("#.00");

    /**
     * Set at the end of onCreate so the current instance can be reached statically.
     */
    public static WXShowResult wxShowResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.activity_wxshow_result);
        TextView money = (TextView) findViewById(R.id.money);
        wml = (TextView) findViewById(R.id.wxshh);
        intent = getIntent();
        moneynub = intent.getDoubleExtra("PRO_MONEY",0);
        // The displayed amount is formatted the same way as the AMT sent to the server.
        money.setText(df.format(moneynub) + "元");
        mgntiv = (ImageView) findViewById(R.id.mgnt);
        QRiv = (ImageView) findViewById(R.id.QR);

        // Screen size in pixels is stored and passed to both image builders.
        WindowManager wm = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // Runs after the views are found because the asynchronous callback writes into wml, mgntiv
        // and QRiv.
        setDefualtAddress();

        wxShowResult = this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // By the time focus arrives the barcode view has been laid out, so its real size is logged
        // here.
        Log.d("wx", mgntiv.getWidth() + "//" + mgntiv.getHeight());
    }

    //创建一维码
    public Bitmap getMgntBitmap(String content, int widthPix,
                               int heightPix) {

        BarcodeFormat format = BarcodeFormat.CODE_128;
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix bitMatrix = null;
        try {
            // The barcode is always requested at 1800 by 600, whatever size the caller passes in.
            bitMatrix = writer.encode(content, format, 1800, 600);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        int BLOCK = 0xff000000;
        int WHITE = 0xffffffff;
        // Each matrix cell becomes one ARGB pixel, stored row by row at offset y * width + x, with
        // set cells black and the rest white.
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pix = new int[width * height];
        for (int y = 0; y < height; y++) {
            int off = y * width;
            for (int x = 0; x < width; x++) {
                pix[off + x] = bitMatrix.get(x, y) ? BLOCK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(pix, width, height,
                Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    //创建二维码
    public Bitmap getQRImage(String content, int widthPix,
                               int heightPix) {

        BarcodeFormat format = BarcodeFormat.QR_CODE;
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix bitMatrix = null;
        try {
            // Builds the QR matrix at a fixed 1000 by 1000 request and fills pixels the same way
            // as the barcode builder.
            bitMatrix = writer.encode(content, format, 1000, 1000);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pix = new int[width * height];
        int BLACK = 0xff000000;
        int WHITE = 0xffffffff;
        for (int y = 0; y < height; y++) {
            int off = y * width;
            for (int x = 0; x < width; x++) {
                pix[off + x] = bitMatrix.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(pix, width, height,
                Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    public void wxinfinish(View view) {
        finish();
    }

    public void setDefualtAddress() {
        Map<String, String> deviceMap = new HashMap<String, String>();
        // The request carries the session token, the trade code repeated as TRDE_CODE, and the
        // two-decimal amount.
        deviceMap.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        deviceMap.put("TRDE_CODE", OAPPMCA1.M282);
        deviceMap.put("AMT", "" + df.format(moneynub));
        //发送请求
        InvokeHTTP.getInstance().invoke(OAPPMCA1.M282, deviceMap, new InvokeHTTP.InvokeCallback() {
            @Override
            public void execute(Object result) {
                // A null result is treated as a network failure, and only a toast is shown.
                if(result != null){
                    Map<String, String> resultget = (Map<String, String>) result;
                    Log.e("数据","数据: "+resultget);
                    String retcode = resultget.get(HttpCode.RETURNCODE);
                    // Only the MCA00000 return code counts as success; any other code shows its
                    // RETURNCON text in a dialog.
                    if (HttpCode.MCA00000.equals(retcode)){
                        String marStr = resultget.get("OUT_TRADE_NO").toString();
                        // Splits the trade number into groups of four with two spaces between
                        // them: "ABCDEFGHIJKLMNOP" becomes "ABCD  EFGH  IJKL  MNOP". Each insert
                        // index accounts for the spaces already added, and the number needs at
                        // least 16 characters for the last insert to stay in range.
                        StringBuilder sb = new StringBuilder(marStr);
                        sb.insert(4, "  ");
                        sb.insert(10, "  ");
                        sb.insert(16, "  ");
                        sb.insert(22, "  ");
                        String marStrNew = sb.toString();
                        wml.setText(marStrNew);
                        // The ungrouped trade number is kept for wxIntent, and CODE_URL feeds the
                        // QR code.
                        shhuhao = resultget.get("OUT_TRADE_NO");
                        url = resultget.get("CODE_URL");
                        bitmap = getMgntBitmap(resultget.get("OUT_TRADE_NO").toString(), width, height);//条形码
                        QRbm = getQRImage(url, width, height);//二维码
                        drawable = new BitmapDrawable(getResources(), bitmap);
                        QRdra = new BitmapDrawable(getResources(), QRbm);
                        //判断SDk版本
                        if (Build.VERSION.SDK_INT >= 16) {
                            mgntiv.setBackground(drawable);
                        } else {
                            mgntiv.setBackgroundDrawable(drawable);
                        }
                        QRiv.setImageBitmap(QRbm);
                    }else{
                        dialog(resultget.get(HttpCode.RETURNCON).toString());
                    }
                }else{
                    Toast.makeText(WXShowResult.this,"请检查网络",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void dialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater.from(this).inflate(
                R.layout.dialog_gps, null);
        // The layout is set on the window after show() so it replaces the content the dialog
        // builds when shown.
        alertDialog = builder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_gps);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText("       温馨提示       ");
        TextView textView = (TextView) window.findViewById(R.id.tv_content);
        textView.setText("        " + message);
        TextView confirm = (TextView) window.findViewById(R.id.confirm);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the error closes both the dialog and this screen, because no order
                // exists to display.
                alertDialog.dismiss();
                finish();
            }
        });
    }

    //显示二维码大图
    public void erwm(View v){
        // Does nothing until a successful reply has produced the QR bitmap.
        if(QRbm != null){
            Intent intent = new Intent(this,WXingImageActivity.class);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is sent to WXingImageActivity as lossless PNG bytes, and "biao" false
            // marks it as the QR code.
            QRbm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bitmapByte = baos.toByteArray();
            intent.putExtra("bitmap", bitmapByte);
            intent.putExtra("biao",false);
            startActivity(intent);
        }
    }

    //显示条形码大图
    public void erwm2(View v){
        if(bitmap != null){
            Intent intent = new Intent(this,WXingImageActivity.class);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bitmapByte = baos.toByteArray();
            intent.putExtra("bitmap", bitmapByte);
            // "biao" true marks the image as the barcode.
            intent.putExtra("biao",true);
            startActivity(intent);
        }
    }

    public void wxIntent(View v){
        Intent intent = new Intent(this, WXOutTrade.class);
        // Passes the raw trade number, which is null if no successful reply has arrived yet,
        // together with the amount.
        intent.putExtra("extra",shhuhao);
        intent.putExtra("money",moneynub);
        startActivity(intent);

    }

}
