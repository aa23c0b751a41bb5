/*
 * Lets a merchant review and change settlement bank details, attach four document photos, then
 * submit the change to the server. On start the activity picks a submit code from the launching
 * intent and loads the current data from the server. That data goes into the screen and into a
 * shared store reached through BusinessStore.getCurrentInstance(). Photos come from the camera or
 * the gallery, are scaled so the shorter side is 700 pixels, written as JPEG and kept in the store
 * by slot. Commit uploads the four files one at a time: each upload's callback posts to hander to
 * start the next, and after the fourth, changeMerc sends the merchant map. Leaving through the
 * back button or the system back key deletes the photo files and clears the stored bitmaps.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.business.ListBankAccountActivity;
import com.allaria.mpos.business.ListElectricProvinceActivity;
import com.allaria.mpos.business.ListOpenBankAdressActivity;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.BusinessIfno;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.ui.dialog.ToastInfoDialog;
import com.allaria.mpos.utils.LogUtil;
import com.cybelor.welnovio.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 商户资料变更界面
 *
 * 商户资料修改完成后，开始上传图片。
 *
 * 如果图片都上传完成，则将商户信息上传到服务端。
 * @see #changeMerc()
 */
public class MerchantChange extends BaseActivity implements View.OnClickListener {
    /**
     * Request code used when opening ToastInfoDialog with the ATH_DAT text; onActivityResult has
     * no branch for it.
     */
    private static final int ERROR_RETURN_VALLUE = 289;
	TextView accountet,banknameet,statenametv,bankbranktv,xgTitle;
	EditText cardnumberet;
	RadioGroup accountsignet;
	String statename;
	String erro;
	LinearLayout camera1,camera2,camera3,camera4;
	ImageView ivcamera1,ivcamera2,ivcamera3,ivcamera4;
	ImageButton back;
	RadioButton rad1,rad2;
	/**
	 * Path of the pending picture file; saved in onSaveInstanceState so onRestoreInstanceState can
	 * rebuild the picture after the activity is recreated.
	 */
	private String filepath;
	private Bitmap bm;
	String account,bankname,cardnumber,bankbrank;
	/**
	 * bmstyle[i] is the type name sent with fiall[i], so the index order decides which server
	 * field each uploaded file fills.
	 */
	public String[] bmstyle;
	int accountsign;
	private File fi ;
	/**
	 * Trade code for the final submit in changeMerc: M153 when the intent carries SDget, otherwise
	 * M151; it also chooses which lookup getDefault runs.
	 */
	String towhich = "";
	/**
	 * Value of the SDget extra, sent as JRN_NO when towhich is M153.
	 */
	String SD = "";
	private AlertDialog.Builder adb;
	/**
	 * Files taken from the store's getfile() on commit; indexes 0 to 3 are read by the upload
	 * chain.
	 */
	private File[] fiall;
	/**
	 * Index of the picture being uploaded; commitpicture sets it to 0 and hander advances it.
	 */
	private int numberup;
	private String outputPath;
	/**
	 * Set to false when the server reports STL_SIGN 0; while false, commit does nothing beyond a
	 * toast.
	 */
	boolean changeAble = true;

	/**
	 * Handler处理商户资料变更请求返回类
	 * 更新Activity中资料
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bu = msg.getData();
			// An empty account name switches the screen to the first-time path. towhich is set to
			// M151, and getDefault is only called again when it was not already M151, so the
			// final changeMerc submits with M151.
			if(bu.getString("BNK_ACNM").equals("")){
				if(!towhich.equals(OAPPMCA1.M151)){
					towhich = OAPPMCA1.M151;
					getDefault();
				}
			}else{
			// Server values go to both the views and the store, so setText can show them again
			// after a picker screen returns.
			accountet.setText(bu.getString("BNK_ACNM").toString());
			BusinessStore.getCurrentInstance().accountname = bu.getString("BNK_ACNM").toString();
			cardnumberet.setText(bu.getString("STL_OAC").toString());
			BusinessStore.getCurrentInstance().cardnumber = bu.getString("STL_OAC").toString();
			bankbranktv.setText(bu.getString("OPN_BNK_DESC").toString());
			BusinessStore.getCurrentInstance().branchname = bu.getString("OPN_BNK_DESC").toString();
			BusinessStore.getCurrentInstance().branchnumber = bu.getString("WC_LBNK_NO").toString();
			int sign ;
			// STL_SIGN 0 sets changeAble to false, which blocks commit in onClick, and rad2 is
			// made unclickable so the selection stays on radio0. Any value other than 0 or 1
			// leaves the radios and changeAble unchanged.
			if(bu.getString("STL_SIGN").equals("0")){
				sign = R.id.radio0;
				changeAble = false;
				BusinessStore.getCurrentInstance().accountsign=0;
				accountsignet.check(sign);
				rad2.setClickable(false);
			}else if(bu.getString("STL_SIGN").equals("1")){
				sign = R.id.radio1;
				changeAble = true;
				BusinessStore.getCurrentInstance().accountsign=1;
				accountsignet.check(sign);
				rad1.setClickable(false);
			}
			}
		}
	};

	/**
	 * Hander 处理图片上传完成的返回 继续上传下一张图片，直到全部图片都上传完毕
	 * 全部图片上传完成后，更新相应信息
	 * @see #changeMerc()
	 * @see #uploadPicture(File, String)
	 */
	Handler hander = new Handler(){
		// Runs once per finished upload. Trace: commit uploads index 0; its message raises
		// numberup to 1 and uploads index 1; after the message for index 3, numberup becomes 4 and
		// changeMerc sends the merchant data. A failed upload sends no message, so the chain stops
		// there.
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(context, "传输完第"+numberup+"张图片", Toast.LENGTH_LONG).show();
			numberup = numberup+1;
			if(numberup<4){
				uploadPicture(fiall[numberup],bmstyle[numberup]);
			}else{
				changeMerc();
			}
		};
	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// filepath is restored first because the rebuild below reads it.
		filepath = savedInstanceState.getString("filepath");
		// With no stored bitmaps, or no slot waiting for a picture, there is nothing to rebuild,
		// so the captured file is not reprocessed.
		if((BusinessStore.getCurrentInstance().bitmap1==null && BusinessStore.getCurrentInstance().bitmap2==null && BusinessStore.getCurrentInstance().bitmap3==null && BusinessStore.getCurrentInstance().bitmap4 ==null) || BusinessStore.getCurrentInstance().cameranub==-1){
			super.onRestoreInstanceState(savedInstanceState);
			return;
		}
		// A bounds-only decode gives the size before a sample size is chosen.
		BitmapFactory.Options bitoption = new BitmapFactory.Options();
		bitoption.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, bitoption);
		FileOutputStream stream=null;
		// Samples down by the whole number of 700s in the shorter side. For 3000x4000 this is 4,
		// decoding about 750x1000, which the matrix then brings to 700 on the short side. A
		// shorter side under 700 gives 0, which BitmapFactory treats as 1.
		bitoption.inSampleSize=Math.min(bitoption.outWidth, bitoption.outHeight)/700;
		bitoption.inJustDecodeBounds = false;
		Matrix mat = new Matrix();
		Bitmap bmbefore = BitmapFactory.decodeFile(filepath, bitoption);
		// Both axes scale by the same factor, so the shorter side becomes 700 and the shape is
		// kept. For example, 1400x2100 scales by 0.5 to 700x1050.
		float sx = (float) 700 / (float) Math.min(bmbefore.getWidth(), bmbefore.getHeight());
		float sy = sx;
		mat.postScale(sx, sy); // 长和宽放大缩小的比例
		Bitmap bm = Bitmap.createBitmap(bmbefore, 0, 0, bmbefore.getWidth(), bmbefore.getHeight(), mat, true);
		try {
			// The scaled JPEG replaces the file at filepath, so the file uploaded later matches
			// the bitmap shown.
			stream=new FileOutputStream(filepath);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(stream!=null){
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.fi = new File(filepath);
		// The slot is the camera button pressed before the picture was taken; each slot keeps both
		// the file for upload and the bitmap for display.
		switch(BusinessStore.getCurrentInstance().cameranub){
		case 1:
			ivcamera1.setImageBitmap(bm);
			BusinessStore.getCurrentInstance().fi1 = this.fi;
			BusinessStore.getCurrentInstance().bitmap1 = bm;
			break;
		case 2:
			ivcamera2.setImageBitmap(bm);
			BusinessStore.getCurrentInstance().fi2 = this.fi;
			BusinessStore.getCurrentInstance().bitmap2 = bm;
			break;
		case 3:
			ivcamera3.setImageBitmap(bm);
			BusinessStore.getCurrentInstance().fi3 = this.fi;
			BusinessStore.getCurrentInstance().bitmap3 = bm;
			break;
		case 4:
			ivcamera4.setImageBitmap(bm);
			BusinessStore.getCurrentInstance().fi4 = this.fi;
			BusinessStore.getCurrentInstance().bitmap4 = bm;
			break;
		}
		// Setting -1 marks that no picture is pending, so a later restore skips the rebuild and a
		// later result matches no slot.
		BusinessStore.getCurrentInstance().cameranub=-1;
		setText();
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.merchantchange);
		ActivityList.activityList.add(this);
		Intent intent= getIntent();
		// An SDget extra switches to the M153 submit and keeps its value as the journal number;
		// without it the screen uses M151.
		if(null!=intent&&null!=intent.getStringExtra("SDget")){
			towhich = OAPPMCA1.M153;
			SD = intent.getStringExtra("SDget");
		}else{
			towhich = OAPPMCA1.M151;
		}
		getDefault();
		setView();
		bmstyle = new String[4];
		bmstyle[0] = "CRP_BELOW_IMG";//身份证背面
		bmstyle[1] = "BUS_LIC_IMG";//营业执照
		bmstyle[2] = "BCD_ABOVE_IMG";//银行卡正面
		bmstyle[3] = "BCD_BELOW_IMG";//银行卡反面
		Button commit = (Button)findViewById(R.id.commit);
		camera1 = (LinearLayout)findViewById(R.id.camera1);
		camera2 = (LinearLayout)findViewById(R.id.camera2);
		camera3 = (LinearLayout)findViewById(R.id.camera3);
		camera4 = (LinearLayout)findViewById(R.id.camera4);
		ivcamera1 = (ImageView)findViewById(R.id.ivcamera1);
		ivcamera2 = (ImageView)findViewById(R.id.ivcamera2);
		ivcamera3 = (ImageView)findViewById(R.id.ivcamera3);
		ivcamera4 = (ImageView)findViewById(R.id.ivcamera4);
		banknameet = (TextView) findViewById(R.id.bankname);
		bankbranktv = (TextView) findViewById(R.id.bankbrank);
		statenametv = (TextView) findViewById(R.id.statename);
		xgTitle = (TextView) findViewById(R.id.xgTitle);
		xgTitle.setText("商户资料修改");
		back = (ImageButton)findViewById(R.id.backbutton);
		rad1 = (RadioButton) findViewById(R.id.radio0);
		rad2 = (RadioButton) findViewById(R.id.radio1);
		back.setOnClickListener(this);
		accountet = (TextView) findViewById(R.id.registeraccount);
		accountsignet = (RadioGroup) findViewById(R.id.accountsign);
		// cardnumberet is a plain findViewById lookup through intit.
		cardnumberet = intit(R.id.banknumber);
		cardnumberet.setFilters(flter(cardnumberet, 9006, 19));
		commit.setOnClickListener(this);
		// paras carries arguments to the picker screens; the branch picker adds bank and region
		// codes to it.
		paras = new Bundle();
		adb = CreatAlertDialog();
		camera1.setOnClickListener(this);
		camera2.setOnClickListener(this);
		camera3.setOnClickListener(this);
		camera4.setOnClickListener(this);
		banknameet.setOnClickListener(this);
		statenametv.setOnClickListener(this);
		bankbranktv.setOnClickListener(this);
		accountsignet.setOnCheckedChangeListener(new MyRadioGroupChecked());
		// Both radios start unclickable, so the selection is set only by check() from server data
		// or the store, and check() still notifies MyRadioGroupChecked.
		rad1.setClickable(false);
		rad2.setClickable(false);
		getDefault();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("filepath", filepath);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 获取默认信息
	 * 根据提交类型加载不同的内容
	 */
	private void getDefault() {
		// The M151 path reads current merchant data with M150. The fields are posted to handler,
		// which runs on the thread that created it and updates the views.
		if(towhich.equals(OAPPMCA1.M151)){
			loadingDialog.show();
			Map<String, String> map = new HashMap<String, String>();
			map.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
			InvokeHTTP.getInstance().invoke(OAPPMCA1.M150, map, new InvokeHTTP.InvokeCallback() {
				
				@Override
				public void execute(Object result) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					if(result == null){
						ApplicationEx.get().alertToast("请检查当前网络");
						return;
					}
					Map<String,Object> resultGet = (Map<String, Object>)result;
					// An empty RETURNCON is the success test here; every listed key must be
					// present, since toString is called on each value.
					if(resultGet.get("RETURNCON").toString().equals("")){
						Bundle data = new Bundle();
						data.putString("MERC_ID", resultGet.get("MERC_ID").toString());
						data.putString("MERC_CNM", resultGet.get("MERC_CNM").toString());
						data.putString("CRP_NM", resultGet.get("CRP_NM").toString());
						data.putString("REG_ADDR", resultGet.get("REG_ADDR").toString());
						data.putString("STL_SIGN", resultGet.get("STL_SIGN").toString());
						data.putString("WC_LBNK_NO", resultGet.get("WC_LBNK_NO").toString());
						data.putString("OPN_BNK_DESC", resultGet.get("OPN_BNK_DESC").toString());
						data.putString("BNK_ACNM", resultGet.get("BNK_ACNM").toString());
						data.putString("STL_OAC", resultGet.get("STL_OAC").toString());
						data.putString("BCD_ABOVE_IMG", resultGet.get("BCD_ABOVE_IMG").toString());
						data.putString("BCD_BELOW_IMG", resultGet.get("BCD_BELOW_IMG").toString());
						Message msg = new Message();
						msg.what = 0;
						msg.setData(data);
						handler.sendMessage(msg);
					}else{
						Toast.makeText(context, resultGet.get("RETURNCON").toString(), Toast.LENGTH_LONG).show();
					}
				};
			});
		}else{
			// The other path reads the M152 record. On MCA00000 the ATH_DAT text is kept in erro
			// and shown in ToastInfoDialog. The callback acts only while loadingDialog is still
			// showing.
			loadingDialog.show();
			Map<String, String> map = new HashMap<String, String>();
			map.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
			InvokeHTTP.getInstance().invoke(OAPPMCA1.M152, map, new InvokeHTTP.InvokeCallback() {
				
				@Override
				public void execute(Object result) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						if(result == null){
							ApplicationEx.get().alertToast("请检查当前网络");
							return;
						}
						Map<String,Object> resultGet = (Map<String, Object>)result;
						if(resultGet.get("RETURNCODE").toString().equals(HttpCode.MCA00000)){
							Bundle data = new Bundle();
							data.putString("JRN_NO", resultGet.get("JRN_NO").toString());
							data.putString("ATH_DAT", resultGet.get("ATH_DAT").toString());
							erro = resultGet.get("ATH_DAT").toString();
							data.putString("STL_SIGN", resultGet.get("STL_SIGN").toString());
							data.putString("WC_LBNK_NO", resultGet.get("WC_LBNK_NO").toString());
							data.putString("OPN_BNK_DESC", resultGet.get("OPN_BNK_DESC").toString());
							data.putString("BNK_ACNM", resultGet.get("BNK_ACNM").toString());
							data.putString("STL_OAC", resultGet.get("STL_OAC").toString());
							data.putString("BCD_ABOVE_IMG", resultGet.get("BCD_ABOVE_IMG").toString());
							data.putString("BCD_BELOW_IMG", resultGet.get("BCD_BELOW_IMG").toString());
							data.putString("CRP_ABOVE_IMG", resultGet.get("CRP_ABOVE_IMG").toString());
							data.putString("CRP_BELOW_IMG", resultGet.get("CRP_BELOW_IMG").toString());
							Intent intent = new Intent(MerchantChange.this,ToastInfoDialog.class);
							Bundle bundle = new Bundle();
							bundle.putInt("DIALOG_TYPE", 1);
							bundle.putString("DIALOG_MSG",resultGet.get("ATH_DAT").toString());
							intent.putExtras(bundle);
							startActivityForResult(intent, ERROR_RETURN_VALLUE);
						}else{
							Toast.makeText(context, resultGet.get("RETURNCON").toString(), Toast.LENGTH_LONG).show();
						}
					}
				};
			});
		}
	}

	public EditText intit(int id){
		EditText ed = (EditText)findViewById(id);
		return ed;
	}

	@Override
	public void onClick(View v) {
		// The toast appears for any click while changeAble is false, but only the commit case
		// checks the flag, so pickers and back still run.
		if(!changeAble){
			Toast.makeText(context, "对公商户请从网站修改", Toast.LENGTH_LONG).show();
		}
		// The typed account name and card number go into the store before any case, so they
		// survive a round trip to a picker.
		getTextString();
		switch (v.getId()) {
		case R.id.commit://提交资料
			if(changeAble){
				// Commit needs at least 13 characters of card number after trimming and an empty
				// isVoid() message; a non-empty message is shown as the reason instead.
				if(cardnumberet.getText().toString().trim().length()>=13){
					if(BusinessStore.getCurrentInstance().isVoid().equals("")){
						fiall = BusinessStore.getCurrentInstance().getfile();
					commitpicture(fiall,bmstyle);
			}
			else 
			{
				Toast.makeText(getApplicationContext(), BusinessStore.getCurrentInstance().isVoid(),
						Toast.LENGTH_SHORT).show();
			} }
				else Toast.makeText(this, "银行卡号码长度不正确", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bankname:
			// The same number 148 is checked as the result code in onActivityResult to store the
			// chosen bank; 146 and 149 work the same way below.
			invokeActivity(ListBankAccountActivity.class, null, paras, 148);
			break;
		case R.id.backbutton:
			// Deletes the photo files and clears the bitmaps before finishing; changeMerc ends by
			// clicking this button.
			if(BusinessStore.fi1!=null){
				BusinessStore.fi1.delete();
			}
			if(BusinessStore.fi2!=null){
				BusinessStore.fi2.delete();
			}
			if(BusinessStore.fi3!=null){
				BusinessStore.fi3.delete();
			}
			if(BusinessStore.fi4!=null){
				BusinessStore.fi4.delete();
			}
			BusinessStore.getCurrentInstance().bitmap1 =null;
			BusinessStore.getCurrentInstance().bitmap2 =null;
			BusinessStore.getCurrentInstance().bitmap3 =null;
			BusinessStore.getCurrentInstance().bitmap4 =null;
			finish();
			break;
		case R.id.statename:
			invokeActivity(ListElectricProvinceActivity.class,null,paras, 146);
			break;
		case R.id.bankbrank:
			// The branch picker gets the bank, province and city codes stored by the earlier
			// pickers.
			paras.putString("bankShorthand", BusinessStore.getCurrentInstance().banknumber);
			paras.putString("cityNumber", BusinessStore.getCurrentInstance().citynumber);
			paras.putString("key_Categories", "行");
			paras.putString("provinceNumber", BusinessStore.getCurrentInstance().providenumber);
			invokeActivity(ListOpenBankAdressActivity.class, null, paras, 149);
			break;
		case R.id.camera1:
			// Shows the camera/gallery choice and records slot 1. cameranub is set right after
			// show(), before the user can choose, and is read when the picture comes back.
			adb.create().show();//dialog提示框
			BusinessStore.getCurrentInstance().cameranub =1;
			break;
		case R.id.camera2:
			adb.create().show();
			BusinessStore.getCurrentInstance().cameranub =2;
			break;
		case R.id.camera3:
			adb.create().show();
			BusinessStore.getCurrentInstance().cameranub =3;
			break;
		case R.id.camera4:
			adb.create().show();
			BusinessStore.getCurrentInstance().cameranub =4;
			break;
		}
	}

	/**
	 * 登录状态首位为3时获取审核信息
	 */
	private void setView() {
		AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();

		// substring(0, 1) requires a non-empty state string.
		if (TextUtils.equals(authInfo.getstateM151().substring(0, 1), "3")) {

			getNoShopInfo();
		}
	}
	/**
	 * 获取审核信息，成功时弹出提示
	 */
	protected void getNoShopInfo() {

		BusinessIfno.getCurrentAuthInfo();

		loadingDialog.show();

		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M152, map,
				new InvokeHTTP.InvokeCallback() {

					@Override
					public void execute(Object result) {
						if (loadingDialog.isShowing()) {
							loadingDialog.hide();
						}

						if (result != null) {
							Map<String, Object> resultMap = (Map<String, Object>) result;
							// On MCA00000 the ATH_DAT text is shown in ToastInfoDialog; other
							// codes show RETURNCON when it is present, and a null result shows a
							// network toast.
							if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
									Intent intent = new Intent(MerchantChange.this,ToastInfoDialog.class);
									Bundle bundle = new Bundle();
									bundle.putInt("DIALOG_TYPE", 1);
									bundle.putString("DIALOG_MSG",resultMap.get("ATH_DAT").toString());
									intent.putExtras(bundle);
									startActivityForResult(intent, ERROR_RETURN_VALLUE);
							} else {

								if (resultMap.containsKey(HttpCode.RETURNCON)) {
									ApplicationEx.get().alertToast(resultMap.get(HttpCode.RETURNCON).toString());
								}
							}
						} else {
							ApplicationEx.get().alertToast("请检查当前网络");
						}
					}
				});
	}
	
	/**
	 * Starts the upload chain at index 0; hander reads numberup when that first upload finishes.
	 */
	public void commitpicture(File[] fs,String[] ss){
		uploadPicture(fs[0],ss[0]);
		numberup = 0;
	}

	/**
	 * 商户信息最终提交
	 */
	public void changeMerc(){//整体提交信息
		loadingDialog.show();
		// Submits everything in the store under towhich; for M153 the SDget journal number is
		// added as JRN_NO.
		Map<String,String> mercInfo = BusinessStore.getCurrentInstance().getMap();//获取现在的所有信息
		if(towhich.equals(OAPPMCA1.M153)){
			mercInfo.put("JRN_NO", SD);//SD作为流水号上传
		}
		InvokeHTTP.getInstance().invoke(towhich, mercInfo, new InvokeHTTP.InvokeCallback() {
			
			@Override
			public void execute(Object result) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					Map<String,String> resultget = (Map<String, String>)result;
					// Success deletes the four photo files. In either case back.performClick runs
					// the back case, which clears the bitmaps and finishes the activity.
					if(resultget.get("RETURNCODE").toString().equals("MCA00000")){
						Toast.makeText(context, "已成功上传审核", Toast.LENGTH_LONG).show();
						BusinessStore.fi1.delete();
						BusinessStore.fi2.delete();
						BusinessStore.fi3.delete();
						BusinessStore.fi4.delete();
					}else{
						Toast.makeText(context, resultget.get("RETURNCON"), Toast.LENGTH_LONG).show();
					}
					back.performClick();
				}
			};
		});
	}

	/**
	 * One builder is reused by all four camera slots: the positive button opens the camera, the
	 * negative one the gallery.
	 */
	public AlertDialog.Builder CreatAlertDialog(){
		AlertDialog.Builder adbulider = new AlertDialog.Builder(this);
		adbulider.setMessage("选择照片获取方式");
		adbulider.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				phoneGet();
			}
		});
		adbulider.setNegativeButton("相册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fileGet();
			}
		});
		return  adbulider;
	}

	/**
	 * Creates an empty JPEG, named by the current time, under mmyImage on external storage, and
	 * asks the camera to write into it (request code 103).
	 */
	public void phoneGet(){
		File ff = new File(Environment.getExternalStorageDirectory()+"/mmyImage");
		if(!ff.exists()){
			ff.mkdirs();
		}
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat simdate = new SimpleDateFormat("yyyyMMddHHmmss");
		filepath = Environment.getExternalStorageDirectory()+"/mmyImage/"+simdate.format(date)+".jpg";
		fi = new File(filepath);
		try {
			fi.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent phonein = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		phonein.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,Uri.fromFile(fi));
		startActivityForResult(phonein, 103);
	}

	/**
	 * The empty file made here is not the picked image. It becomes outputPath, the target for the
	 * scaled copy (request code 102).
	 */
	public void fileGet(){
		File ff = new File(Environment.getExternalStorageDirectory()+"/mmyImage");
		if(!ff.exists()){
			ff.mkdirs();
		}
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat simdate = new SimpleDateFormat("yyyyMMddHHmmss");
		filepath = Environment.getExternalStorageDirectory()+"/mmyImage/"+simdate.format(date)+".jpg";
		fi = new File(filepath);
		try {
			fi.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		startActivityForResult(intent,102);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Keeps the app-owned file path created by phoneGet or fileGet. A gallery pick replaces
		// filepath with the picked image's path below, but the scaled JPEG is always written to
		// outputPath, so the picked original is only read and never overwritten.
		outputPath = filepath;
		// Picker screens return data here. Their numbers are checked against resultCode, not
		// requestCode.
		if(data!=null){
			if(resultCode==148){//银行名字
				BusinessStore.getCurrentInstance().bankname = data.getStringExtra("BankName");
				BusinessStore.getCurrentInstance().banknumber = data.getStringExtra("BankNumber");
			}
			if(resultCode==146){
				BusinessStore.getCurrentInstance().provide = data.getStringExtra("Province");
				BusinessStore.getCurrentInstance().providenumber = data.getStringExtra("ProvinceNumber");
				BusinessStore.getCurrentInstance().city = data.getStringExtra("City");
				BusinessStore.getCurrentInstance().citynumber = data.getStringExtra("CityNumber");
			}
			if(resultCode==149){
				BusinessStore.getCurrentInstance().branchname = data.getStringExtra("Address");
				BusinessStore.getCurrentInstance().branchnumber = data.getStringExtra("AddressNumber");
			}
		}
			// For a gallery pick, the content URI is turned into a file path through the DATA
			// column, or the URI path is used when the query returns no cursor.
			if(requestCode == 102 && data!=null && data.getData()!=null){
				final Uri ad = data.getData();
				String[] pict = {MediaStore.Images.Media.DATA};
				Cursor c = getContentResolver().query(ad, pict, null, null, null);
				if(c!=null){
					int clum = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					c.moveToFirst();
					filepath = c.getString(clum);
					c.close();
				}else{
					filepath = data.getData().getPath();
				}
			}
			if(requestCode == 102 || requestCode == 103){
			// Camera and gallery pictures go through the same scaling. Unlike
			// onRestoreInstanceState, the whole image is decoded without sampling.
			if(resultCode!=RESULT_CANCELED){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			BitmapFactory.decodeFile(filepath,options);
			Bitmap bm2 = BitmapFactory.decodeFile(filepath);
			Matrix ma = new Matrix();
			// This local towhich holds the shorter side; it is not the trade code field.
			int towhich;
			if(bm2.getWidth()<bm2.getHeight()){
				towhich = bm2.getWidth();
			}else{
				towhich = bm2.getHeight();
			}
			// Both axes use the same factor: 1080x1920 scales by about 0.648 to 700x1244, and a
			// 500x800 picture is enlarged by 1.4 to 700x1120.
			float scalewidth = ((float)700)/towhich;
			LogUtil.i("merchant", scalewidth+"//"+towhich);
			float scalehith = ((float)700)/towhich;
			ma.postScale(scalewidth, scalehith);
			int width = bm2.getWidth();
			int hight = bm2.getHeight();
			LogUtil.i("merchant", bm2.getWidth()+"//"+bm2.getHeight()+"///"+ma);
			Bitmap bm = Bitmap.createBitmap(bm2, 0, 0, width, hight, ma, true);
			FileOutputStream stream=null;
			try {
				// Writes to outputPath, the file created by phoneGet or fileGet.
				stream=new FileOutputStream(outputPath);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if(stream!=null){
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			fi = new File(outputPath);
			// The slot recorded in onClick decides which view and which store fields receive the
			// file and bitmap.
			switch(BusinessStore.getCurrentInstance().cameranub){
			case 1:
				ivcamera1.setImageBitmap(bm);//拍照后将图片显示到imagview上
				BusinessStore.getCurrentInstance().fi1 = this.fi;
				BusinessStore.getCurrentInstance().bitmap1 = bm;
				break;
			case 2:
				ivcamera2.setImageBitmap(bm);
				BusinessStore.getCurrentInstance().fi2 = this.fi;
				BusinessStore.getCurrentInstance().bitmap2 = bm;
				break;
			case 3:
				ivcamera3.setImageBitmap(bm);
				BusinessStore.getCurrentInstance().fi3 = this.fi;
				BusinessStore.getCurrentInstance().bitmap3 = bm;
				break;
			case 4:
				ivcamera4.setImageBitmap(bm);
				BusinessStore.getCurrentInstance().fi4 = this.fi;
				BusinessStore.getCurrentInstance().bitmap4 = bm;
				break;
			}
			BusinessStore.getCurrentInstance().cameranub = -1;
			}}
			// setText runs for every result, so picker choices and new photos show up on return.
			setText();
		super.onActivityResult(requestCode, resultCode, data);
	};


	@Override
	public void onBackPressed() {
		// Same cleanup as the back button, so leaving either way removes the photo files and the
		// bitmaps.
		if(BusinessStore.fi1!=null){
			BusinessStore.fi1.delete();
		}
		if(BusinessStore.fi2!=null){
			BusinessStore.fi2.delete();
		}
		if(BusinessStore.fi3!=null){
			BusinessStore.fi3.delete();
		}
		if(BusinessStore.fi4!=null){
			BusinessStore.fi4.delete();
		}
		BusinessStore.getCurrentInstance().bitmap1 = null;
		BusinessStore.getCurrentInstance().bitmap2 = null;
		BusinessStore.getCurrentInstance().bitmap3 = null;
		BusinessStore.getCurrentInstance().bitmap4 = null;
		super.onBackPressed();
	}

	/**
	 * Copies the store into the views; it is where picker results and saved photos become visible.
	 */
	public void setText(){
		if(BusinessStore.getCurrentInstance().accountname!=""){
			accountet.setText(BusinessStore.getCurrentInstance().accountname);
		}
		if(BusinessStore.getCurrentInstance().providenumber!=""){}
		if(BusinessStore.getCurrentInstance().citynumber!=""){}
		// Shown as province-city when either part is non-empty, so a province with no city shows
		// as the province followed by a bare hyphen.
		if(!"".equals(BusinessStore.getCurrentInstance().city) || !"".equals(BusinessStore.getCurrentInstance().provide)){
			String ss = BusinessStore.getCurrentInstance().provide+"-"+BusinessStore.getCurrentInstance().city;
			statenametv.setText(ss);
		}
		if(BusinessStore.getCurrentInstance().cardnumber!=""){
			cardnumberet.setText(BusinessStore.getCurrentInstance().cardnumber);
		}
		if(BusinessStore.getCurrentInstance().banknumber!=""){}
		if(BusinessStore.getCurrentInstance().bankname!=""){
			banknameet.setText(BusinessStore.getCurrentInstance().bankname);
		}
		if(BusinessStore.getCurrentInstance().branchname!=""){
			bankbranktv.setText(BusinessStore.getCurrentInstance().branchname);
		}
		if(BusinessStore.getCurrentInstance().branchnumber!=""){}
		// -1 means no sign chosen; 0 selects radio0 and any other value selects radio1.
		if(BusinessStore.getCurrentInstance().accountsign!=-1){
			if(BusinessStore.getCurrentInstance().accountsign==0){
				accountsignet.check(R.id.radio0);
			}else{
				accountsignet.check(R.id.radio1);
			}
		}
		// Bitmaps come back from the store, so photos stay on screen across picker screens and
		// recreation.
		if(BusinessStore.getCurrentInstance().bitmap1!=null){
			ivcamera1.setAdjustViewBounds(true);
			ivcamera1.setImageBitmap(BusinessStore.getCurrentInstance().bitmap1);
		}
		if(BusinessStore.getCurrentInstance().bitmap2!=null){
			ivcamera2.setAdjustViewBounds(true);
			ivcamera2.setImageBitmap(BusinessStore.getCurrentInstance().bitmap2);
		}
		if(BusinessStore.getCurrentInstance().bitmap3!=null){
			ivcamera3.setAdjustViewBounds(true);
			ivcamera3.setImageBitmap(BusinessStore.getCurrentInstance().bitmap3);
		}
		if(BusinessStore.getCurrentInstance().bitmap4!=null){
			ivcamera4.setAdjustViewBounds(true);
			ivcamera4.setImageBitmap(BusinessStore.getCurrentInstance().bitmap4);
		}
	}

	/**
	 * Reads the two typed fields into the store; called at the start of every click.
	 */
	public void getTextString(){
		account = accountet.getText()+"";
		cardnumber = cardnumberet.getText()+"";
		BusinessStore.getCurrentInstance().accountname = account;
		BusinessStore.getCurrentInstance().cardnumber = cardnumber;
	}

	/**
	 * Keeps the store's accountsign in step with the group: radio0 gives 0, any other id gives 1.
	 */
	class MyRadioGroupChecked implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(checkedId==R.id.radio0){
				BusinessStore.getCurrentInstance().accountsign=0;
			}else{
				BusinessStore.getCurrentInstance().accountsign=1;
			}
		}
	}

	/**
	 * Uploads one file under trade code M131 with the merchant id, token, file name and path.
	 * FIL_TYP comes from the type name; a name not in the list sends no FIL_TYP. None of the four
	 * bmstyle entries is CRP_ABOVE_IMG, so that branch is not reached from commit.
	 */
	private void uploadPicture(File file,String fileType) {

		loadingDialog.show();

		Map<String, String> map = new HashMap<String, String>();
		map.put("TRDE_CODE", OAPPMCA1.M131);
		map.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		map.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		map.put("FIL_NM", file.getName());
		map.put("FIL_SIZE", "是");
		map.put("SIGN_IMAGE", file.getPath());

		if (TextUtils.equals(fileType, "CRP_ABOVE_IMG")) {// 身份证正面
			map.put("FIL_TYP", "02");
		} else if (TextUtils.equals(fileType, "CRP_BELOW_IMG")) {// 身份证背面
			map.put("FIL_TYP", "03");
		} else if (TextUtils.equals(fileType, "BUS_LIC_IMG")) {// 营业执照
			map.put("FIL_TYP", "04");
		} else if (TextUtils.equals(fileType, "BCD_ABOVE_IMG")) {// 银行卡正面
			map.put("FIL_TYP", "06");
		} else if (TextUtils.equals(fileType, "BCD_BELOW_IMG")) {// 银行卡反面
			map.put("FIL_TYP", "07");
		}

		InvokeHTTP.getInstance().upload(OAPPMCA1.M131, map,
				new InvokeHTTP.InvokeCallback() {

					@Override
					public void execute(Object result) {
						if (loadingDialog.isShowing()) {
							loadingDialog.hide();
						}

						// Any non-null result counts as done and advances the chain through
						// hander, without reading its content. A null result shows a network toast
						// and ends the chain.
						if (result != null) {
							Map map = (Map) result;
							hander.sendEmptyMessage(1);
						} else {
							ApplicationEx.get().alertToast("请检查当前网络");
						}
					}
				});

	}

}
