/*
 * Collects a bank-card holder's name, ID card number, account number and mobile number, plus a
 * photo of the card taken with the camera or picked from the gallery. Fields can be prefilled from
 * a "BANKSUM" bundle, which also carries an auth type and a remark shown in red. Each photo action
 * first reserves an empty timestamped JPEG under external storage. onActivityResult then decodes
 * the chosen image, scales it so its shorter side becomes about 700 pixels, and writes the result
 * into that reserved file, which becomes imageFile. Submit validates the inputs and starts an
 * asynchronous upload of imageFile. submitBankCard sends the holder details with that file's name
 * to one of two endpoints, chosen by authType.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.cybelor.welnovio.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddBankCard extends BaseActivity implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerbankcard1);
		ActivityList.activityList.add(this);
		// When the caller passes no "BANKSUM" bundle, every field keeps its empty default and
		// authType stays -1.
		extras = getIntent().getBundleExtra("BANKSUM");
		if(extras!=null){
			authType = extras.getInt("ISAUTH");
			holderName = extras.getString("CFT_NM");
			idCardNo = extras.getString("ID_CARD");
			accountNo = extras.getString("ACC_NO");
			mobileNo = extras.getString("MOB_NO");
			remark = extras.getString("RMK");
		}

		// initViews must run after the extras are read, because it copies those values into the
		// inputs. It must also run before the listeners are set, because it assigns cameraButton,
		// submitButton and albumButton.
		initViews();
		if(remark!="")
		{
			remarkView.setText(remark);
			remarkView.setTextColor(Color.RED);
		}

		backButton = (ImageButton)findViewById(R.id.backbutton);
		backButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
	}
	public void initViews(){
		remarkView = (TextView)findViewById(R.id.why);
		nameInput = (EditText)findViewById(R.id.registerpname);
		nameInput.setText(holderName);
		idCardInput = (EditText)findViewById(R.id.registerppcard);
		idCardInput.setText(idCardNo);
		accountInput = (EditText)findViewById(R.id.registerpcardnum);
		accountInput.setText(accountNo);
		mobileInput = (EditText)findViewById(R.id.registerpphonecard);
		mobileInput.setText(mobileNo);
		cameraButton = (ImageButton)findViewById(R.id.registerpbutton);
		submitButton = (Button)findViewById(R.id.registcommit);
		imagePreview = (ImageView)findViewById(R.id.imageView);
        albumButton = (ImageButton)findViewById(R.id.fromfile);
	}
	@Override
	public void onClick(View v) {
        switch (v.getId()){
            case R.id.backbutton:
                this.finish();
                break;
            case R.id.registerpbutton:
                // Reserves an empty output file that the camera app fills through EXTRA_OUTPUT.
                // The yyyyMMddHHmmss stamp gives a 14-digit name plus ".jpg", so two shots in the
                // same second reuse one name.
                File fileDir = new File(Environment.getExternalStorageDirectory() + "/mmyImage");
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                String timeStamp = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date(System.currentTimeMillis()));
                String fileName = timeStamp + ".jpg";
                imagePath = Environment.getExternalStorageDirectory() + "/mmyImage/" + fileName;
                imageFile = new File(imagePath);
                try {
                    imageFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                // Request code 2 identifies a camera result in onActivityResult.
                AddBankCard.this.startActivityForResult(openCameraIntent, 2);
                break;
            case R.id.registcommit:
                // Concatenating "" turns each Editable into a String before trimming.
                holderName = ( nameInput.getText()+"").trim();
                idCardNo = (idCardInput.getText() + "").trim();
                accountNo = (accountInput.getText()+"").trim();
                mobileNo = (mobileInput.getText() + "").trim();
                // cardImage is set only after onActivityResult has produced a scaled image, so
                // submit is refused until a photo has been taken or picked.
                if(cardImage==null||holderName.isEmpty()||idCardNo.isEmpty()||accountNo.isEmpty()||mobileNo.isEmpty())
                    Toast.makeText(getApplicationContext(),"请完善信息", Toast.LENGTH_SHORT).show();
                else
                {
                    // The checks run in order and each failure breaks out of the switch, so only
                    // the first problem is reported and nothing is uploaded.
                    if(isValidMobile(mobileNo)==false)
                    {
                        Toast.makeText(context,"手机格式不对",Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Only the length is checked: any 18 characters pass.
                    if(idCardNo.length()!=18)
                    {
                        Toast.makeText(context,"身份证位数不对",Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Uploads the scaled image file with type 2, and the outcome is handled by
                    // UploadCallback2.
                    uploadImage(imageFile, "CRP_ABOVE_IMG", 2);//异步上传
                }
                break;
            case R.id.fromfile:
                // This is the same reservation as the camera case, but the picker never writes
                // here. onActivityResult later fills this file with a scaled copy of the picked
                // image.
                File fileDir2 = new File(Environment.getExternalStorageDirectory() + "/mmyImage");
                if (!fileDir2.exists()) {
                    fileDir2.mkdirs();
                }
                String timeStamp2 = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date(System.currentTimeMillis()));
                String fileName2 = timeStamp2 + ".jpg";
                imagePath = Environment.getExternalStorageDirectory() + "/mmyImage/" + fileName2;
                imageFile = new File(imagePath);
                try {
                    imageFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                Intent getImages = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                getImages.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 3 identifies a gallery pick in onActivityResult.
                AddBankCard.this.startActivityForResult(getImages, 3);
                break;
            default:
                break;
        }

	}
    final int requestCode = 1;
    String holderName = "";

    String idCardNo = "";
    String accountNo = "";
    String mobileNo = "";
    /**
     * imagePath is the image to decode. lastImagePath keeps the reserved output file when a
     * gallery pick points imagePath at the picked image instead.
     */
    String imagePath;
    private String lastImagePath;
    private File imageFile;
    Bitmap cardImage;
    private String remark = "";

    EditText nameInput;
    EditText idCardInput;
    EditText accountInput;
    EditText mobileInput;
    ImageButton cameraButton;
    ImageButton albumButton;//选相册
    Button submitButton;
    ImageButton backButton;
    TextView remarkView;

    boolean submitting = false;
    Bundle extras = null;
    /**
     * In submitBankCard, a value of 110 selects endpoint M203; any other value, including the
     * default -1, selects M200.
     */
    private int authType = -1;
    Handler handler = new BankCardHandler(this);
    ImageView imagePreview;

    /**
     * matches() requires the whole input to fit one alternative, so only 11 digits starting with
     * 13, 14, 15, 17 or 18 pass. For example, "13812345678" passes and "16812345678" fails.
     */
    public static boolean isValidMobile(String mobiles) {
        Pattern p = Pattern
                .compile("^(13[0-9]{9})|(17[0-9]{9})|(14[0-9]{9})|(18[0-9]{9})|(15[0-9]{9})$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        // Saves the reserved file path before a gallery result overwrites imagePath, because the
        // scaled image is written back to this saved path.
        lastImagePath = imagePath;
        // Resolves the gallery URI to a file path through the DATA column. When the query returns
        // no cursor, it falls back to the URI's own path.
        if (requestCode == 3 && data != null && data.getData() != null) {
            Uri currImageURI = data.getData();
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(currImageURI, proj, null, null, null);
            if (cursor != null) {
                int column_index =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                imagePath = cursor.getString(column_index);
                cursor.close();
            } else {
                imagePath = data.getData().getPath();
            }
        }
        // A resultCode of 0 is RESULT_CANCELED, so a cancelled camera or picker leaves the earlier
        // image and cardImage unchanged.
        if ((requestCode == 3 || requestCode == 2) && resultCode != 0) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            //开始读入图片，此时把options.inJustDecodeBounds 设回true了
            newOpts.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(imagePath, newOpts);
            Matrix matrix = new Matrix();
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            float ww = 700;
                // Picks the shorter side. For example, a 3000x4000 photo gives w = 3000 and a
                // scale of 700/3000 ≈ 0.233, producing roughly 700x933.
                if (w < h) {
                    w = newOpts.outWidth;
                } else {
                    w = newOpts.outHeight;
                }
                float fSc = ww / w;
                matrix.postScale(fSc, fSc);
                newOpts.inJustDecodeBounds = false;
                // This full decode is made without newOpts, so the whole image is loaded at its
                // original size before the matrix scales it.
                bitmap = BitmapFactory.decodeFile(imagePath);
                // If the image cannot be decoded, the method returns before updating cardImage and
                // before calling super.
                if (bitmap == null) {
                    return;
                }

                Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                FileOutputStream out = null;
                try {
                    // Writes the scaled JPEG at quality 100 over the reserved file, replacing any
                    // full-size camera output stored there. If the file cannot be opened, the
                    // method returns and cardImage keeps its old value.
                    out = new FileOutputStream(lastImagePath);
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // imageFile is pointed at the written file, so uploadImage and submitBankCard both
                // use the scaled copy.
                cardImage = resizedBitmap;
                imageFile = new File(lastImagePath);
                imagePreview.setImageBitmap(resizedBitmap);
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Shows the loading dialog and sends the typed values with only imageFile's name under
     * CFT_IMG; the cardImage bitmap itself is not put in the request. The reply is handled by
     * SubmitCallback, and this method always returns "".
     */
    public String submitBankCard(String holderName,String idCardNo,String accountNo,String mobileNo,Bitmap cardImage){
        loadingDialog.show();
        Map<String,String> params = new HashMap<String,String>();
        params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        params.put("CFT_NM", holderName);
        params.put("ID_CARD",idCardNo );
        params.put("MOB_NO",mobileNo );
        params.put("CFT_IMG", imageFile.getName());
        params.put("ACC_NO",accountNo );
        String url = authType==110?OAPPMCA1.M203:OAPPMCA1.M200;
        InvokeHTTP.getInstance().invoke(url, params, new SubmitCallback(this));

        return "";
    }
    /**
     * Sends the file's name and local path, plus the current merchant ID and token, under trade
     * code M131. The type value is passed to UploadCallback2 so it can tell which upload finished.
     */
    private void uploadImage(File file,String filType,int type){
        loadingDialog.show();
        Map<String,String> params = new HashMap<String,String>();
        params.put("TRDE_CODE", OAPPMCA1.M131);
        params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
        params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        params.put("FIL_NM", file.getName());
        params.put("FIL_SIZE", "是");
        params.put("SIGN_IMAGE", file.getPath());
        InvokeHTTP.getInstance().upload(OAPPMCA1.M131, params,new UploadCallback2(this, type));
    }
}
