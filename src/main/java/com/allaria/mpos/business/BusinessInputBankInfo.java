/*
 * Collects the settlement bank details for opening or updating a merchant: bank, bank region,
 * branch, account name, account number, account type and photos of both sides of the bank card.
 * The bank and region come back from list screens through onActivityResult, getBankName opens the
 * branch list, and every change is written to the shared BusinessIfno record by setInfoCache and
 * read back by setPageValue, so entered values survive leaving and returning to the screen.
 * Pressing next runs checkValueNull, then uploadIMGHanlder walks through up to seven stored
 * photos, compressing and uploading each one in turn. After the last step the form is sent as an
 * update (M163) when the M142 state is "3", or as a new merchant request (M142) otherwise, and a
 * successful reply opens the password dialog whose result closes this screen.
 */
package com.allaria.mpos.business;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.BusinessIfno;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.ui.activity.BusinessStore;
import com.allaria.mpos.ui.dialog.FindPswDialog;
import net.bither.util.NativeUtil;
import com.cybelor.welnovio.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 填写银行卡信息，选择银行名称，城市，支行名称
 *
 */
public class BusinessInputBankInfo extends BaseActivity {

    private TextView tv_bank;
    private TextView tv_bank_location;
    private LinearLayout ly_bank_area;
    private LinearLayout ly_bank_location_area;
    private TextView btn_next;
    private KeyboardLayout keyboardlayout;
    private EditText edt_bank_name;
    private EditText edt_account_name;
    private EditText edt_bank_number;
    /**
     * Bank name returned by the bank list (request code 148), or restored from BusinessIfno by
     * setPageValue.
     */
    private String mBankNameResult;
    /**
     * Bank code paired with mBankNameResult; getBankName and checkValueNull need it alongside the
     * visible bank text, so text typed or restored without a code still fails validation.
     */
    private String mBankNumber;
    /**
     * Branch name and number chosen from the branch list (request code 149). mAddressNumber is
     * sent as WC_LBNK_NO, and checkValueNull rejects the form while it is empty even if the branch
     * text field has text.
     */
    private String mAddress;
    private String mAddressNumber;
    private String mCityName;
    private String mCityNo;
    private String mProvinceNo;
    private String mProvinceName;
    private Spinner spinner1;
    /**
     * Spinner labels by position. The selection listener maps position 1 to "0", position 2 to "1"
     * and position 0 to an empty string, so positions 0 and 2 give different values despite the
     * same label.
     */
    String[] arrays = {"对私", "对公", "对私"};
    /**
     * Account type code sent as STL_SIGN by updateBusinessInfo and cached by setInfoCache; it is
     * "0", "1" or empty, following the spinner position.
     */
    private String bankTypeString;
    private PicPopupUtil picPopupUtil;
    private LinearLayout ly_positive;
    private LinearLayout ly_negative;
    /**
     * Which photo slot the next camera or gallery result belongs to: 1 for the card front
     * (ly_positive), 2 for the back (ly_negative). It is set when a slot is tapped and read later
     * in setLyImageView.
     */
    private int tempInt;
    /**
     * Bank card photos by slot: key "0" is the front and key "1" is the back, so it holds at most
     * two entries. setInfoCache copies them into BusinessIfno under BCD_ABOVE_IMG and
     * BCD_BELOW_IMG, and checkValueNull counts them.
     */
    private Map<String, File> files = new HashMap<>();
    /**
     * Posts the branch search to the main thread; btnSearchBank sends what 1, which runs
     * getBankName.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                getBankName();
            }
        }
    };

    /**
     * Drives the photo upload chain, where each message names the next step. For example, what 2
     * processes CRP_ABOVE_IMG and then sends 3; what 3 processes CRP_BELOW_IMG and then sends 4;
     * and so on through 4, 6, 7, 8 and 9, until what 10 submits the form. A failed upload sends no
     * further message, which stops the chain.
     */
    private Handler uploadIMGHanlder = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                bitmapCompress("CRP_ABOVE_IMG", 3);
            } else if (msg.what == 3) {
                bitmapCompress("CRP_BELOW_IMG", 4);
            } else if (msg.what == 4) {
                bitmapCompress("BUS_LIC_IMG", 6);
            } else if (msg.what == 6) {
                bitmapCompress("BCD_ABOVE_IMG", 7);
            } else if (msg.what == 7) {
                bitmapCompress("BCD_BELOW_IMG", 8);
            } else if (msg.what == 8) {
                bitmapCompress("HAND_ID_IMG", 9);
            } else if (msg.what == 9) {
                bitmapCompress("LEA_CONT_IMG", 10);
            } else if (msg.what == 10) {
                // Final step: the same state test as checkValueNull picks between the update
                // request and the new merchant request.
                if (TextUtils.equals(AuthInfo.getCurrentAuthInfo().getStateM142(), "3")) {
                    updateBusinessInfo();
                } else {
                    openBusiness();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_business_bankinfo);
        initView();
        spinner1.setPrompt("对私");
        setOnClickListener();
        // Restores cached values into the views; it must run after initView, because it writes
        // into the views and the spinner found there.
        setPageValue();
    }

    /**
     * 添加监听
     */
    private void setOnClickListener() {
        ImageView imageView = (ImageView) findViewById(R.id.title_btn_lift);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every navigation away from this screen caches the form first, so setPageValue
                // can restore it on return.
                setInfoCache();
                finish();
            }
        });

        ly_bank_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInfoCache();
                // The bank list replies with result code 148 and extras BankName and BankNumber,
                // which onActivityResult reads.
                invokeActivity(ListBankAccountActivity.class, null, paras, 148);
            }
        });
        // 请选择开户行所在地区
        ly_bank_location_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInfoCache();
                // The province list replies with result code 146 and extras Province,
                // ProvinceNumber, City and CityNumber.
                invokeActivity(ListElectricProvinceActivity.class, null, paras, 146);
            }
        });


        keyboardlayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                switch (state) {
                    default:
                        return;
                }
            }
        });
        edt_bank_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a form that passes validation is cached and starts the upload chain at step
                // 2. setInfoCache must run first, because bitmapCompress reads the card photo
                // files from BusinessIfno, not from the files map.
                if (checkValueNull()) {
                    setInfoCache();
                    uploadIMGHanlder.sendEmptyMessage(2);
                }

            }
        });

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps bankTypeString in step with the spinner, for example position 2 gives "1".
                // setPageValue uses the reverse mapping when it restores the selection.
                switch (position) {
                    case 1:
                        bankTypeString = "0";
                        break;
                    case 2:
                        bankTypeString = "1";
                        break;
                    default:
                        bankTypeString = "";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                bankTypeString = "";
            }
        });
        picPopupUtil.setOnListener(new PicPopupUtil.OnListener() {
            @Override
            public void click_Result(View view) {
                // The photo popup's buttons either launch the camera, launch the gallery or just
                // close the popup; the result comes back with request code 1 or 2.
                switch (view.getId()) {
                    case R.id.btn_take_photo:
                        picPopupUtil.startCamearPicCut();
                        break;
                    case R.id.btn_pick_photo:
                        picPopupUtil.startImageCaptrue();
                        break;
                    case R.id.btn_comfirm:
                        picPopupUtil.hidePopupWindows();
                        break;
                    default:
                        break;
                }
            }
        });

        ly_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot is recorded only here, so a later photo result lands in the slot that
                // was tapped last.
                picPopupUtil.showPopWindows(ly_positive);
                tempInt = 1;
            }
        });

        ly_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picPopupUtil.showPopWindows(ly_negative);
                tempInt = 2;
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initView() {
        setTitleText("开通商户");
        initActionBar();

        edt_bank_name = (EditText) findViewById(R.id.edt_bank_name);
        edt_account_name = (EditText) findViewById(R.id.edt_account_name);
        // The account name is limited by the filter built by flter with a limit argument of 15;
        // the account number below uses 19.
        edt_account_name.setFilters(flter(edt_account_name, 9006, 15));
        edt_bank_number = (EditText) findViewById(R.id.edt_bank_number);
        edt_bank_number.setFilters(flter(edt_bank_number, 9006, 19));
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        tv_bank_location = (TextView) findViewById(R.id.tv_bank_location);
        ly_bank_area = (LinearLayout) findViewById(R.id.ly_bank_area);
        ly_bank_location_area = (LinearLayout) findViewById(R.id.ly_bank_location_area);
        btn_next = (TextView) findViewById(R.id.next);
        keyboardlayout = (KeyboardLayout) findViewById(R.id.keyboardlayout);

        //开户行子类别
        spinner1 = (Spinner) findViewById(R.id.type_spinner);
        spinner1.setClickable(false);
        ly_positive = (LinearLayout) findViewById(R.id.ly_positive);
        ly_negative = (LinearLayout) findViewById(R.id.ly_negative);

        // 建立数据源
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner, arrays);
        // 为适配器设置下拉列表下拉时的菜单样式: ArrayAdapter.setDropDownViewResource(int
        // resource)
        arrayAdapter.setDropDownViewResource(R.layout.list_spinner);
        // 将适配器添加到spinner中去
        spinner1.setAdapter(arrayAdapter);

        // The popup is created and set up here, before setOnClickListener attaches its listener.
        picPopupUtil = new PicPopupUtil(this);
        picPopupUtil.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusinessIfno.getCurrentAuthInfo();
        setPageValue();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 289 is the password dialog opened after a successful submit. RESULT_OK from
        // it ends this screen with result 17 for the caller.
        if (requestCode == 289 && resultCode == RESULT_OK) {
            setResult(17);
            finish();
        } else {
            // Any other result re-enables next, which the submit and upload steps disable while a
            // request is in progress.
            btn_next.setEnabled(true);
            // A bank pick only counts when the list replied with 148 and data. An empty name shows
            // a toast and returns before setInfoCache, leaving the previous cached bank in place.
            if (requestCode == 148) {

                if (resultCode == 148 && data != null) {
                    mBankNameResult = data.getStringExtra("BankName");
                    mBankNumber = data.getStringExtra("BankNumber");
                    if (TextUtils.isEmpty(mBankNameResult)) {
                        alertToast("请选择开户行");
                        return;
                    } else {
                        tv_bank.setText(mBankNameResult);
                    }
                }

            } else if (146 == resultCode) {

                if (146 == resultCode && data != null) {
                    mCityName = data.getStringExtra("City");
                    mCityNo = data.getStringExtra("CityNumber");
                    mProvinceNo = data.getStringExtra("ProvinceNumber");
                    mProvinceName = data.getStringExtra("Province");
                    // A region needs both a city and a province name; the label joins them with
                    // two spaces, for example "ProvinceA  CityB".
                    if (TextUtils.isEmpty(mCityName) || TextUtils.isEmpty(mProvinceName)) {
                        alertToast("请选择开户行所在区域");
                        return;
                    } else {
                        tv_bank_location.setText(mProvinceName + "  " + mCityName);
                    }

                }
            }
            //选择银行网点名称
            else if (149 == requestCode) {
                if (149 == resultCode && data != null) {
                    mAddress = data.getStringExtra("Address");
                    mAddressNumber = data.getStringExtra("AddressNumber");
                    if (TextUtils.isEmpty(mAddress)) {
                        alertToast("请选择银行开户行名称");
                        return;
                    } else {
                        edt_bank_name.setText(mAddress);
                        edt_account_name.setFocusable(true);
                    }

                }
            } else if (1 == requestCode) {
                picPopupUtil.hidePopupWindows();
                if (resultCode == RESULT_OK) {
                    setLyImageView(data, 1);
                }
            } else if (2 == requestCode) {
                picPopupUtil.hidePopupWindows();
                setLyImageView(data, 2);
            }
            // Caches whatever changed, including new photos in files, unless one of the branches
            // above returned early.
            setInfoCache();
        }


    }

    // 根据requestCode判断返回的类型
    private void setLyImageView(Intent data, int photoRequestTakephoto) {
        if (photoRequestTakephoto == 1) {
            if (tempInt == 1) {
                // The camera writes to the popup's temp file, so that path is both shown and
                // stored.
                boolean flag = ImageLoader.showAndSaveImage(this, ly_positive, picPopupUtil.getTempFile().getPath(), 1, data);
                if (flag) {
                    files.put("0", picPopupUtil.getTempFile());
                } else {
                    ly_positive.setBackgroundResource(R.drawable.phoneb);
                    files.remove("0");
                }
            } else if (tempInt == 2) {
                boolean flag = ImageLoader.showAndSaveImage(this, ly_negative, picPopupUtil.getTempFile().getPath(), 1, data);
                if (flag) {
                    files.put("1", picPopupUtil.getTempFile());
                } else {
                    ly_negative.setBackgroundResource(R.drawable.phoneb);
                    files.remove("1");
                }
            }
        } else if (photoRequestTakephoto == 2 && data != null) {
            if (tempInt == 1) {
                // Gallery path: when the media query returns no cursor, the file comes from the
                // raw path of the URI; otherwise the popup's temp file is used.
                Uri ad = data.getData();
                String[] pict = {MediaStore.Images.Media.DATA};
                File tempFile = null;

                if (managedQuery(ad, pict, null, null, null) == null) {
                    Uri addp = data.getData();
                    String filepath = addp.getPath();
                    tempFile = new File(filepath);
                } else {
                    tempFile = picPopupUtil.getTempFile();
                }

                // A path containing ".jpg" is treated as a file and replaced by its folder. For
                // example, ".../dir/a.jpg" becomes ".../dir", and getPhotoFileName() then names
                // the target file inside it.
                if (tempFile.getPath().contains(".jpg")) {
                    tempFile = tempFile.getParentFile();
                }
                File tempFile1 = new File(tempFile, picPopupUtil.getPhotoFileName());
                boolean flag = ImageLoader.showAndSaveImage(this, ly_positive, tempFile1.getPath(), 2, data);
                if (flag) {
                    files.put("0", tempFile1);
                } else {
                    ly_positive.setBackgroundResource(R.drawable.phoneb);
                    files.remove("0");
                }

            } else if (tempInt == 2) {
                // Same steps as the front slot above, applied to the back slot and key "1".
                Uri ad = data.getData();
                String[] pict = {MediaStore.Images.Media.DATA};
                File tempFile = null;

                if (managedQuery(ad, pict, null, null, null) == null) {
                    Uri addp = data.getData();
                    String filepath = addp.getPath();
                    tempFile = new File(filepath);
                } else {
                    tempFile = picPopupUtil.getTempFile();
                }
                if (tempFile.getPath().contains(".jpg")) {
                    tempFile = tempFile.getParentFile();
                }
                File tempFile1 = new File(tempFile, picPopupUtil.getPhotoFileName());
                boolean flag = ImageLoader.showAndSaveImage(this, ly_negative, tempFile1.getPath(), 2, data);
                if (flag) {
                    files.put("1", tempFile1);
                } else {
                    ly_negative.setBackgroundResource(R.drawable.phoneb);
                    files.remove("1");
                }
            }
        }
    }

    /**
     * 搜索银行账户名称，获取银行账户的名称
     *
     * @param view
     */
    public void btnSearchBank(View view) {
        handler.sendEmptyMessage(1);
    }

    /**
     * 根据获得的银行账户信息，获取有关逻辑银行名称的请求参数
     */
    private void getBankName() {
        loadingDialog.show();
        //当银行名称，银行代码，行政区域，所在地，四个信息
        String bank = tv_bank.getText().toString().trim();

        String bankLocation = tv_bank_location.getText().toString().trim();
        String bankName = edt_bank_name.getText().toString().trim();

        if (TextUtils.isEmpty(bank) || TextUtils.isEmpty(mBankNumber)) {
            if (loadingDialog.isShowing()) {
                loadingDialog.hide();
            }
            alertToast("请选择开户行");
        } else if (TextUtils.isEmpty(bankLocation) || TextUtils.isEmpty(mCityName) || TextUtils.isEmpty(mProvinceName)) {
            if (loadingDialog.isShowing()) {
                loadingDialog.hide();
            }
            alertToast("请选择开户行所在地区");
        } else if (TextUtils.isEmpty(bankName)) {
            if (loadingDialog.isShowing()) {
                loadingDialog.hide();
            }
            alertToast("请输入开户行支行名称");
        } else {
            // 开户银行
            paras.putString("bankShorthand", mBankNumber);
            // 所选银行的地市代码
            paras.putString("cityNumber", mCityNo);
            // 所选银行的省份代码
            paras.putString("provinceNumber", mProvinceNo);
            //银行的名称
            paras.putString("key_Categories", bankName);

            if (loadingDialog.isShowing()) {
                loadingDialog.hide();
            }
            setInfoCache();
            // 请求列表
            invokeActivity(ListOpenBankAdressActivity.class, null, paras, 149);
        }
    }


    /**
     * 开通商户
     */
    private void openBusiness() {
        String accountName = edt_account_name.getText().toString().trim();
        String bankNumber = edt_bank_number.getText().toString().trim();
        btn_next.setEnabled(false);
        BusinessIfno currentAuthInfo = BusinessIfno.getCurrentAuthInfo();
        Map<String, String> map = new HashMap<>();
        map.put("TRDE_CODE", OAPPMCA1.M142);
        map.put("MBL_NO", BusinessStore.getCurrentInstance().getMBL_NO());
        // When there is no merchant id, or it is an empty string, MERC_CD is sent as an empty
        // string rather than null.
        if (AuthInfo.getCurrentAuthInfo().getMERC_ID() != null && !AuthInfo.getCurrentAuthInfo().getMERC_ID().equals("")) {
            map.put("MERC_CD", AuthInfo.getCurrentAuthInfo().getMERC_ID());
        } else {
            map.put("MERC_CD", "");
        }
        map.put("MODELNAME", currentAuthInfo.getRATE_STYPLE());
        map.put("CRP_NM", currentAuthInfo.getCRP_NM());
        map.put("CRP_ID_NO", currentAuthInfo.getCRP_ID_NO());
        map.put("MERC_CHK_EMAIL", currentAuthInfo.getMERC_CHK_EMAIL());
        map.put("CRP_ABOVE_IMG", currentAuthInfo.getCRP_ABOVE_IMG());
        map.put("CRP_BELOW_IMG", currentAuthInfo.getCRP_BELOW_IMG());

        map.put("MERC_CNM", currentAuthInfo.getMERC_CNM());
        map.put("MERC_PROV", currentAuthInfo.getMERC_PROV());
        map.put("PROV_NM", currentAuthInfo.getMERC_PROV_NAME());
        map.put("MERC_CITY", currentAuthInfo.getMERC_CITY());
        map.put("CITY_NM", currentAuthInfo.getMERC_CITY_NAME());
        map.put("BUS_ADDR", currentAuthInfo.getBUS_ADDR());
        map.put("MGT_SCP", currentAuthInfo.getMGT_SCP());
        map.put("REG_ID", currentAuthInfo.getREG_ID());
        map.put("BUS_LIC_IMG", currentAuthInfo.getBUS_LIC_IMG());

        map.put("STL_SIGN", "1");
        map.put("WC_LBNK_NO", mAddressNumber);
        map.put("OPN_BNK_DESC", mAddress);
        map.put("BNK_ACNM", accountName);
        map.put("STL_OAC", bankNumber);

        map.put("BCD_ABOVE_IMG", currentAuthInfo.getBCD_ABOVE_IMG());
        map.put("BCD_BELOW_IMG", currentAuthInfo.getBCD_BELOW_IMG());

        map.put("AGT_REC_CD", currentAuthInfo.getAGT_REC_CD());
        map.put("AGT_MERC_ID", currentAuthInfo.getAGT_MERC_ID());
        map.put("AGT_MERC_NM", currentAuthInfo.getAGT_MERC_NM());

        map.put("HAND_ID_IMG", currentAuthInfo.getHAND_ID_IMG());
        map.put("LEA_CONT_IMG", currentAuthInfo.getLEA_CONT_IMG());

        Log.e("费率类型", "updateBusinessInfo: " + currentAuthInfo.getRATE_STYPLE());
        loadingDialog.show();
        InvokeHTTP.getInstance().invoke(OAPPMCA1.M142, map, new InvokeHTTP.InvokeCallback() {
            @Override
            public void execute(Object result) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                // A null result is reported as a network problem. On success the stored form is
                // cleared with clear(), and the password dialog opens under request code 289,
                // which onActivityResult turns into closing this screen.
                if (result != null) {
                    Map<String, Object> resultMap = (Map<String, Object>) result;
                    if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
                        BusinessIfno.getCurrentAuthInfo().clear();
                        btn_next.setEnabled(true);
                        Intent intent = new Intent(BusinessInputBankInfo.this, FindPswDialog.class);
                        intent.putExtra("OPER_FLG", "2");
                        startActivityForResult(intent, 289);
                    } else {
                        btn_next.setEnabled(true);
                        // Shows the server's RETURNCON message for any return code other than
                        // MCA00000.
                        ApplicationEx.get().alertToast(resultMap.get(HttpCode.RETURNCON).toString());
                    }
                } else {
                    btn_next.setEnabled(true);
                    ApplicationEx.get().alertToast("请检查当前网络");
                }
            }
        });
    }

    /**
     * 开通商户或者是修改信息
     */
    private void updateBusinessInfo() {
        String accountName = edt_account_name.getText().toString().trim();
        String bankNumber = edt_bank_number.getText().toString().trim();
        btn_next.setEnabled(false);
        BusinessIfno currentAuthInfo = BusinessIfno.getCurrentAuthInfo();
        Map<String, String> map = new HashMap<>();
        map.put("TRDE_CODE", OAPPMCA1.M163);
        // The merchant id and token come from the signed-in AuthInfo, and JRN_NO comes from the
        // stored business record.
        map.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
        map.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());

        map.put("JRN_NO", currentAuthInfo.getJRN_NO());//交易流水
        map.put("CRP_NM", currentAuthInfo.getCRP_NM());//法人姓名
        map.put("CRP_ID_NO", currentAuthInfo.getCRP_ID_NO());//法人身份证号

        map.put("MERC_CHK_EMAIL", currentAuthInfo.getMERC_CHK_EMAIL());
        //法人身份证正
        if (TextUtils.isEmpty(currentAuthInfo.getCRP_ABOVE_IMG())) {
            map.put("CRP_ABOVE_IMG", currentAuthInfo.getCRP_ABOVE_IMG_verify());
        } else {
            map.put("CRP_ABOVE_IMG", currentAuthInfo.getCRP_ABOVE_IMG());
        }
        //法人身份证反
        if (TextUtils.isEmpty(currentAuthInfo.getCRP_BELOW_IMG())) {
            map.put("CRP_BELOW_IMG", currentAuthInfo.getCRP_BELOW_IMG_verify());
        } else {
            map.put("CRP_BELOW_IMG", currentAuthInfo.getCRP_BELOW_IMG());
        }
        map.put("MODELNAME", currentAuthInfo.getRATE_STYPLE());
        Log.e("费率类型", "updateBusinessInfo: " + currentAuthInfo.getRATE_STYPLE());
        map.put("TRM_SN", currentAuthInfo.getTRM_SN());//终端序列号

        map.put("MERC_CNM", currentAuthInfo.getMERC_CNM());//商店名称
        map.put("MERC_PROV", currentAuthInfo.getMERC_PROV());//营业地址地区编号(省)
        map.put("PROV_NM", currentAuthInfo.getMERC_PROV_NAME());//营业地址地区编号名称
        map.put("MERC_CITY", currentAuthInfo.getMERC_CITY());//营业地址地区编号(市)
        map.put("CITY_NM", currentAuthInfo.getMERC_CITY_NAME());//营业地址地区编号（城市）名称
        map.put("BUS_ADDR", currentAuthInfo.getBUS_ADDR());//详细地址
        map.put("MGT_SCP", currentAuthInfo.getMGT_SCP());//经营范围
        map.put("REG_ID", currentAuthInfo.getREG_ID());//营业执照注册号
        //营业执照照片
        if (TextUtils.isEmpty(currentAuthInfo.getBUS_LIC_IMG())) {
            map.put("BUS_LIC_IMG", currentAuthInfo.getBUS_LIC_IMG_verify());
        } else {
            map.put("BUS_LIC_IMG", currentAuthInfo.getBUS_LIC_IMG());
        }

        map.put("STL_SIGN", bankTypeString);
        map.put("WC_LBNK_NO", mAddressNumber);
        map.put("OPN_BNK_DESC", mAddress);

        map.put("BNK_ACNM", accountName);
        map.put("STL_OAC", bankNumber);
        //银行卡正反面照片
        if (TextUtils.isEmpty(currentAuthInfo.getBCD_ABOVE_IMG())) {
            map.put("BCD_ABOVE_IMG", currentAuthInfo.getBCD_ABOVE_IMG_verify());
        } else {
            map.put("BCD_ABOVE_IMG", currentAuthInfo.getBCD_ABOVE_IMG());

        }
        if (TextUtils.isEmpty(currentAuthInfo.getBCD_BELOW_IMG())) {
            map.put("BCD_BELOW_IMG", currentAuthInfo.getBCD_BELOW_IMG_verify());
        } else {
            map.put("BCD_BELOW_IMG", currentAuthInfo.getBCD_BELOW_IMG());
        }

        map.put("AGT_REC_CD", currentAuthInfo.getAGT_REC_CD());
        map.put("AGT_MERC_ID", currentAuthInfo.getAGT_MERC_ID());
        map.put("AGT_MERC_NM", currentAuthInfo.getAGT_MERC_NM());


        if (TextUtils.isEmpty(currentAuthInfo.getHAND_ID_IMG())) {
            map.put("HAND_ID_IMG", currentAuthInfo.getHAND_ID_IMG_verify());
        } else {
            map.put("HAND_ID_IMG", currentAuthInfo.getHAND_ID_IMG());

        }
        if (TextUtils.isEmpty(currentAuthInfo.getLEA_CONT_IMG())) {
            map.put("LEA_CONT_IMG", currentAuthInfo.getLEA_CONT_IMG_verify());
        } else {
            map.put("LEA_CONT_IMG", currentAuthInfo.getLEA_CONT_IMG());

        }
        loadingDialog.show();
        InvokeHTTP.getInstance().invoke(OAPPMCA1.M163, map, new InvokeHTTP.InvokeCallback() {
            @Override
            public void execute(Object result) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                if (result != null) {
                    Map<String, Object> resultMap = (Map<String, Object>) result;
                    if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
                        // Success clears the stored form with clearInfo(), where the new merchant
                        // path uses clear(); it then opens the same password dialog under request
                        // code 289.
                        BusinessIfno.getCurrentAuthInfo().clearInfo();
                        btn_next.setEnabled(true);
                        Intent intent = new Intent(BusinessInputBankInfo.this, FindPswDialog.class);
                        intent.putExtra("OPER_FLG", "2");
                        startActivityForResult(intent, 289);

                    } else {
                        btn_next.setEnabled(true);
                        ApplicationEx.get().alertToast(resultMap.get(HttpCode.RETURNCON).toString());
                    }
                } else {

                    btn_next.setEnabled(true);
                    ApplicationEx.get().alertToast("请检查当前网络");
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog, shown or hidden, so it does not outlive the activity window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 将当前页面的信息的缓存起来，类似下一步啊，上一步啊，需要回读的数据
     */
    private void setInfoCache() {
        BusinessIfno businessIfno = BusinessIfno.getCurrentAuthInfo();

        String bank = tv_bank.getText().toString().trim();
        String bankLocation = tv_bank_location.getText().toString().trim();
        String bankName = edt_bank_name.getText().toString().trim();
        String accountName = edt_account_name.getText().toString().trim();
        String bankNumber = edt_bank_number.getText().toString().trim();

        businessIfno.setBANK_OPEN_CODE(mBankNumber);
        businessIfno.setBANK_OPEN_NAME(bank);
        businessIfno.setBANK_CITY_CODE(mCityNo);
        businessIfno.setBANK_CITY_NAME(mCityName);
        businessIfno.setBANK_PROV_CODE(mProvinceNo);
        businessIfno.setBANK_PROV_NAME(mProvinceName);
        businessIfno.setLBNK_NO(mAddressNumber);
        businessIfno.setLBNK_NM(mAddress);

        businessIfno.setBNK_ACNM(accountName);
        businessIfno.setSTL_OAC(bankNumber);
        businessIfno.setSTL_SIGN(bankTypeString);

        //银行卡正反面照片，这里用文件名来判断
        if (files.size() != 0) {
            if (files.containsKey("0")) {
                businessIfno.setCrp_map("BCD_ABOVE_IMG", files.get("0"));
                // The stored image field holds only the file name; the full File goes into
                // crp_map, where bitmapCompress picks it up.
                businessIfno.setBCD_ABOVE_IMG(files.get("0").getName());
            } else {
                businessIfno.setCrp_map("BCD_ABOVE_IMG", null);
                businessIfno.setBCD_ABOVE_IMG("");
            }
            if (files.containsKey("1")) {
                businessIfno.setCrp_map("BCD_BELOW_IMG", files.get("1"));
                businessIfno.setBCD_BELOW_IMG(files.get("1").getName());
            } else {
                businessIfno.setCrp_map("BCD_BELOW_IMG", null);
                businessIfno.setBCD_BELOW_IMG("");
            }
        }
        BusinessIfno.updateCurrentAuthInfo(businessIfno);

    }

    /**
     * 设置用户填过的信息，对信息进行回读
     */
    private void setPageValue() {
        BusinessIfno businessIfno = BusinessIfno.getCurrentAuthInfo();

        // 所选银行的地市代码
        String bank_CITY_CODE = businessIfno.getBANK_CITY_CODE();
        // 所选银行的城市名称
        String bank_CITY_NAME = businessIfno.getBANK_CITY_NAME();
        // 开户银行
        String bank_OPEN_CODE = businessIfno.getBANK_OPEN_CODE();
        //开户银行的名称
        String bank_OPEN_NAME = businessIfno.getBANK_OPEN_NAME();
        // 银行所对应的省节代码
        String bank_PROV_CODE = businessIfno.getBANK_PROV_CODE();
        //银行所对应的省份名称
        String bank_PROV_NAME = businessIfno.getBANK_PROV_NAME();

        // 假如用户有选择银行得开户行
        if (!TextUtils.isEmpty(bank_OPEN_NAME) && !TextUtils.isEmpty(bank_OPEN_CODE)) {
            mBankNumber = bank_OPEN_CODE;
            tv_bank.setText(bank_OPEN_NAME);
        }
        // 用户有选择开户行所在的行政区域
        if (!TextUtils.isEmpty(bank_CITY_CODE) && !TextUtils.isEmpty(bank_CITY_NAME)
                && !TextUtils.isEmpty(bank_PROV_CODE) && !TextUtils.isEmpty(bank_PROV_NAME)) {
            mProvinceNo = bank_PROV_CODE;
            mProvinceName = bank_PROV_NAME;
            mCityName = bank_CITY_NAME;
            mCityNo = bank_CITY_CODE;

            // Unlike onActivityResult, the restored region label joins province and city with a
            // single space.
            tv_bank_location.setText(mProvinceName + " " + mCityName);
        }

        String lbnk_NO = businessIfno.getLBNK_NO();
        String lbnk_NM = businessIfno.getLBNK_NM();
        // 银行开户网点名称
        if (!TextUtils.isEmpty(lbnk_NM) && !TextUtils.isEmpty(lbnk_NO)) {
            mAddressNumber = lbnk_NO;
            mAddress = lbnk_NM;
            edt_bank_name.setText(mAddress);
        }
        String bnk_ACNM = businessIfno.getBNK_ACNM();
        // 账户名称
        if (!TextUtils.isEmpty(bnk_ACNM)) {
            edt_account_name.setText(bnk_ACNM);
        }
        String stl_OAC = businessIfno.getSTL_OAC();
        // 填写结算人银行帐号
        if (!TextUtils.isEmpty(stl_OAC)) {
            edt_bank_number.setText(stl_OAC);
        }
        String stl_SIGN = businessIfno.getSTL_SIGN();
        // A stored account type wins. When none is stored, the current bankTypeString selects the
        // spinner position, and when both are empty the spinner is left as it is. Mapping: "0" to
        // position 1, "1" to position 2, anything else to position 0.
        if (TextUtils.isEmpty(stl_SIGN)) {
            if (!TextUtils.isEmpty(bankTypeString)) {
                switch (bankTypeString) {
                    case "0":
                        spinner1.setSelection(1);
                        break;
                    case "1":
                        spinner1.setSelection(2);
                        break;
                    default:
                        spinner1.setSelection(0);
                        break;
                }
            }
        } else {
            bankTypeString = stl_SIGN;
            switch (stl_SIGN) {
                case "0":
                    spinner1.setSelection(1);
                    break;
                case "1":
                    spinner1.setSelection(2);
                    break;
                default:
                    spinner1.setSelection(0);
                    break;
            }
        }


        Map<String, File> crp_map = businessIfno.getCrp_map();
        // Restored photos are drawn as downsampled bitmaps, with 200 as the size argument; a file
        // that fails to decode keeps its slot in files but shows no image.
        if (crp_map.containsKey("BCD_ABOVE_IMG")) {
            File file = crp_map.get("BCD_ABOVE_IMG");
            if (file != null) {
                files.put("0", file);
                Bitmap leftBitmap = ImageLoader.decodeSampledBitmapFromResource(files.get("0").getPath(), 200);
                if (leftBitmap != null) {
                    ly_positive.setBackgroundDrawable(new BitmapDrawable(leftBitmap));
                }
            }
        }
        if (crp_map.containsKey("BCD_BELOW_IMG")) {
            File fileOther = crp_map.get("BCD_BELOW_IMG");
            if (fileOther != null) {
                files.put("1", fileOther);
                Bitmap rightBitmap = ImageLoader.decodeSampledBitmapFromResource(files.get("1").getPath(), 200);
                if (rightBitmap != null) {
                    ly_negative.setBackgroundDrawable(new BitmapDrawable(rightBitmap));
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event caches the form, so repeated events from a held key do not
        // save again; the key still passes on to super, which handles the back action.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setInfoCache();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One step of the upload chain. When crp_map has a file for fileType, the file is downsampled,
     * recompressed at quality 90 over its own path, and uploaded, and handleType is sent only
     * after the upload succeeds. Without a file, handleType is sent at once, skipping that image.
     * For example, with no HAND_ID_IMG file, step 8 moves straight to step 9.
     */
    private void bitmapCompress(String fileType, int handleType) {
        BusinessIfno currentAuthInfo = BusinessIfno.getCurrentAuthInfo();
        Map<String, File> crp_map = currentAuthInfo.getCrp_map();

        if (crp_map.containsKey(fileType) && crp_map.get(fileType) != null) {
            Bitmap bitmap = ImageLoader.decodeSampledBitmapFromResource(crp_map.get(fileType).getPath(), 200);
            NativeUtil.compressBitmap(bitmap, 90, crp_map.get(fileType).getPath(), true);
            File picFile = new File(crp_map.get(fileType).getPath());
            uploadPicture(picFile, fileType, handleType);
        } else {
            uploadIMGHanlder.sendEmptyMessage(handleType);
        }
    }


    /**
     * Uploads one image (M131) and tags it with a FIL_TYP code chosen by fileType. A fileType not
     * listed below gets no FIL_TYP. FIL_SIZE is always sent as "50". On success handlerType
     * continues the chain; on failure a toast is shown, next is re-enabled and the chain stops.
     */
    private void uploadPicture(File file, String fileType, final int handlerType) {
        // Hiding before showing makes sure the dialog is shown again for each upload in the chain,
        // even though the previous callback hid it.
        if (loadingDialog.isShowing()) {
            loadingDialog.hide();
        }
        loadingDialog.show();
        btn_next.setEnabled(false);
        Map<String, String> map = new HashMap<>();
        map.put("TRDE_CODE", OAPPMCA1.M131);
        map.put("FIL_NM", file.getName());
        map.put("FIL_SIZE", String.valueOf(50));
        map.put("SIGN_IMAGE", file.getPath());
        if (TextUtils.equals(fileType, "CRP_ABOVE_IMG")) {
            map.put("FIL_TYP", "02");   // 照片类型    -- 法人身份证正面照片
        } else if (TextUtils.equals(fileType, "CRP_BELOW_IMG")) {
            map.put("FIL_TYP", "03");   // 照片类型    -- 法人身份证反面照片
        } else if (TextUtils.equals(fileType, "BUS_LIC_IMG")) {
            map.put("FIL_TYP", "04");   // 照片类型    -- 营业执照照片
        } else if (TextUtils.equals(fileType, "BCD_ABOVE_IMG")) {
            map.put("FIL_TYP", "06");   // 照片类型    -- 银行卡正面照片
        } else if (TextUtils.equals(fileType, "BCD_BELOW_IMG")) {
            map.put("FIL_TYP", "07");   // 照片类型    -- 银行卡反面照片
        } else if (TextUtils.equals(fileType, "HAND_ID_IMG")) {
            map.put("FIL_TYP", "08");   // 照片类型    -- 身份证正面+反面+手持照片
        } else if (TextUtils.equals(fileType, "LEA_CONT_IMG")) {
            map.put("FIL_TYP", "09");   // 照片类型    -- 租赁合同
        }

        InvokeHTTP.getInstance().upload(OAPPMCA1.M131, map, new InvokeHTTP.InvokeCallback() {
            @Override
            public void execute(Object result) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                if (result != null) {
                    Map<String, Object> resultMap = (Map<String, Object>) result;
                    if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
                        uploadIMGHanlder.sendEmptyMessage(handlerType);
                    } else {
                        ApplicationEx.get().alertToast(resultMap.get(HttpCode.RETURNCON).toString());
                        btn_next.setEnabled(true);
                    }
                } else {
                    ApplicationEx.get().alertToast("请检查当前网络");
                    btn_next.setEnabled(true);
                }
            }
        });
    }


    /**
     * 点击下一步来检查设置信息是否为空
     *
     * @return
     */
    protected boolean checkValueNull() {

        boolean valid = false;
        String bank = tv_bank.getText().toString().trim();//银行
        String bankLocation = tv_bank_location.getText().toString().trim();//所在城市
        String bankName = edt_bank_name.getText().toString().trim();//网点名称
        String accountName = edt_account_name.getText().toString().trim();//开启账户名称
        String bankNumber = edt_bank_number.getText().toString().trim();//银行账号

        if (TextUtils.isEmpty(bankName) || TextUtils.isEmpty(mAddressNumber)) {
            alertToast("请查询开户行支行名称");
        } else if (TextUtils.isEmpty(accountName)) {
            alertToast("请输入账户名称");
        } else if (TextUtils.isEmpty(bankNumber)) {
            alertToast("请输入银行账户");
        } else if (bankNumber.length() <= 12) {
            alertToast("银行账户号长度错误");
        } else {
            if (!TextUtils.equals(AuthInfo.getCurrentAuthInfo().getStateM142(), "3")) {
                if (TextUtils.isEmpty(bank) || TextUtils.isEmpty(mBankNumber)) {
                    alertToast("请选择开户行");
                } else if (TextUtils.isEmpty(bankLocation) || TextUtils.isEmpty(mCityName) || TextUtils.isEmpty(mProvinceName)) {
                    alertToast("请选择开户行所在地区");
                } else {
                    // files can hold at most the keys "0" and "1", so a size of 2 means both sides
                    // of the card are present.
                    if (files.size() != 2) {
                        alertToast("请拍摄银行卡正反面");
                    } else {
                        valid = true;
                    }
                }
            } else {
                if (files.size() != 0) {
                    if (files.size() == 1) {
                        alertToast("请拍摄银行卡正反面");
                    } else {
                        valid = true;
                    }
                } else {
                    valid = true;
                }
            }
        }
        return valid;
    }

}
