/*
 * Activity that connects a Bluetooth card reader, signs it in, loads IC card keys and parameters
 * when needed, and then opens the screen named by the launch extra "KEY". onCreate reads the
 * extras, sets up the shared POS data and calls linkPos(). linkPos() either sends the user to
 * enable Bluetooth or pick a device (results return through onActivityResult, which calls
 * linkPos() again) or starts InitDevice on a worker thread. InitDevice connects, records the
 * reader serial number, runs sign-in, public key and parameter downloads as a chain of callbacks,
 * and ends in startActivity(), which picks the next screen. getDeviceInfo() runs the same chain
 * through the static manager, and onDestroy releases the reader and the shared data.
 */
package com.allaria.mpos.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.constant.POSStyle;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.NewLandInfo;
import com.allaria.mpos.model.ICPara;
import com.allaria.mpos.model.ICPublicKey;
import com.allaria.mpos.model.SignIn;
import com.allaria.mpos.socket.BaseSocketCtrl;
import com.allaria.mpos.utils.AipSharedPreferences;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.MessageUtil;
import com.allaria.mpos.utils.UiUtil;
import com.allaria.mpos.ware.update.FirmwareUpdate;
import com.cybelor.welnovio.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class NewLandPlugin extends BaseActivity {

    public static final String TAG = PluginMainActivity.class.getSimpleName();

    /**
     * Declared but not read anywhere in this class; the connection settings live in connParams.
     */
    DeviceConnParams deviceInfo = null;
    /**
     * Obtained once when the activity is constructed and shared by InitDevice, startActivity()
     * (for the GATHER hand-off) and onDestroy(), which disconnects and destroys it.
     */
    DeviceManager devicemanager = ConnUtils.getDeviceManager();

    /**
     * Static and only read here: getDeviceInfo() does nothing while it is null, so the whole path
     * through that method depends on another class setting it.
     */
    public static PaxXinTuoPayManager manager = null;
    /**
     * Saved reader, loaded from AipSharedPreferences by linkPos(); null means no device has been
     * chosen yet, which sends the user to the chooser.
     */
    private NewLandInfo deviceParams;
    Intent intent;
    /**
     * Value of the "KEY" extra; startActivity() uses it to pick the next screen, and null opens
     * MainHomeFace.
     */
    String type;
    boolean isTimeOut;
    /**
     * Read by mHandler: while false, a timeout message makes it prompt the user to choose a device
     * again.
     */
    boolean isOpenDeviceBack;
    /**
     * 设备标识
     */
    String pos_style = "";

    /**
     * Filled in by FinalActivity.initInjectedView() in onCreate, so it is null until after
     * setContentView(); the sign-in and download steps write progress text into it.
     */
    @ViewInject(id = R.id.title, click = "start")
    TextView title;

    /**
     * Set only by getDeviceInfo() on success and passed to FirmwareUpdate by startActivity(); on
     * the InitDevice path it stays null.
     */
    private MPosDeviceInfo mPosDeviceInfo = null;
    /**
     * Built by linkPos() from the saved device address, then used by InitDevice for init() and
     * handed to POSStyle for the GATHER screen.
     */
    private BlueToothV100ConnParams connParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finishConfig = true;
        // The layout must be set before initInjectedView() can bind title from it.
        setContentView(R.layout.act_main);
        FinalActivity.initInjectedView(this);

        // Adds this screen to the shared activity list held by ActivityList.
        ActivityList.activityList.add(this);
        // Launch extras are read before the shared POS data is set up. startActivity() later
        // writes reversal fields into that data, so the screen takes it before it links.
        initParas();
        Log.d("apk", mPOSData + "");
        ApplicationEx.initPOSData();
        // From here on mPOSData and ApplicationEx.mPOSData name the same object, which is why the
        // callbacks below can read either one.
        mPOSData = ApplicationEx.mPOSData;
        Log.d("apk", mPOSData + "");
        linkPos();
        setFinishOnTouchOutside(false);
    }

    private void initParas() {
        // Missing extras are replaced by an empty Bundle so the later getString() calls, including
        // the reversal fields in startActivity(), read null rather than failing on a null Bundle.
        this.paras = getIntent().getExtras();
        if (this.paras == null) {
            this.paras = new Bundle();
        }
        type = paras.getString("KEY");
        if (getIntent().getStringExtra("POS_STYLE") != null) {

        }
        // May be null when the extra is absent; nothing else in this class reads it.
        pos_style = getIntent().getStringExtra("POS_STYLE");
    }

    @Override
    protected void onResume() {
        Log.d("apk", mPOSData + "");
        super.onResume();
        Log.d("apk", mPOSData + "");


        // flagDestroy is true only after startActivity() has already sent the user on. The
        // connect flow runs from onCreate and from the chooser's result, once each.
        if (flagDestroy) {
            // Result code 55 tells the screen that launched this one that the flow ran to the next
            // screen and the user came back.
            setResult(55);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection is closed before the manager is destroyed, and the shared POS data is
        // released last; since the data is app-wide, it is gone for every screen once this runs.
        devicemanager.disconnect();
        devicemanager.destroy();
        ApplicationEx.destroyPOSData();
    }

    /**
     * Timeout handler: when the base handler reports the screen is running it marks isTimeOut and,
     * if no device was opened, offers the Bluetooth chooser with request code 100, which
     * onActivityResult answers by calling linkPos() again.
     */
    private Handler mHandler = new BaseHandler(this) {

        @Override
        public void baseHandleMessage(Message msg) {
            if (isRunning) {
                super.baseHandleMessage(msg);
                isTimeOut = true;
                // 未打开蓝牙设备则提示设备重新选择连接
                if (!isOpenDeviceBack) {
                    UiUtil.showDialog(NewLandPlugin.this, "提示", "请选择连接设备",
                            android.R.drawable.ic_dialog_alert,
                            new DialogInterface.OnClickListener() {

                                MessageUtil m;

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent mIntent = null;
                                    mIntent = new Intent(NewLandPlugin.this,
                                            ChooseBluActivity.class);
                                    mIntent.putExtra("POS_STYLE",
                                            "NEWLAND");
                                    startActivityForResult(mIntent, 100);
                                }
                            });
                }
            }
        }
    };


    /**
     * Turns the reader's open result into a hanlder message, so the follow-up work runs on the
     * main thread: success (0) reads device info, failure (1) retries linkPos().
     */
    class myOpendeviceListener implements BasicReaderListeners.OpenDeviceListener {

        @Override
        public void openSucc() {
            LogUtil.d(">>>", "bt open success");

            hanlder.sendEmptyMessage(0);
        }

        @Override
        public void onError(int errcode, String errDesc) {
            LogUtil.d(">>>", "bt open fail: " + errDesc);

            hanlder.sendEmptyMessage(1);
        }

    }


    /**
     * Created with the activity on the main thread, so its messages are handled there; what 0
     * reads device information, what 1 goes back to linking.
     */
    private Handler hanlder = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    getDeviceInfo();

                    break;
                case 1:
                    linkPos();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("tag", requestCode + "");
        // Code 100 comes from the device chooser and 121 from the system Bluetooth enable request.
        // For example, a cancelled chooser (100, not OK) falls to the last branch and finishes,
        // while a refused enable request (121, not OK) does nothing and leaves the screen open.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // linkPos() reads the saved device again; if it is still null the chooser opens once
            // more.
            linkPos();
        } else if (requestCode == 121) {
            if (resultCode == RESULT_OK) {
                Intent mIntent = new Intent(this, ChooseBluActivity.class);
                mIntent.putExtra("POS_STYLE", "NEWLAND");
                startActivityForResult(mIntent, 100);
            }
        } else {
            finish();
        }
    }


    private void linkPos() {


        // The saved device decides the route: null leads to enabling Bluetooth or choosing a
        // device, anything else connects straight away.
        deviceParams = AipSharedPreferences.getInstance(this)
                .getNewLandDeviceInfo();
        boolean dd = deviceParams == null;
        Log.d("tag", dd + "");
        // 如果尚未选择设备，则转到蓝牙设备选择页面进行选择
        if (deviceParams == null) {
            // 获取蓝牙权限
            BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
            boolean enabled = blueAdapter.isEnabled();
            if (!enabled) {
                Intent intentBlue = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The answer arrives in onActivityResult with code 121; when OK, the chooser opens
                // from there.
                startActivityForResult(intentBlue, 121);

            } else {
                Intent mIntent = null;
                mIntent = new Intent(NewLandPlugin.this,
                        ChooseBluActivity.class);
                mIntent.putExtra("POS_STYLE", "NEWLAND");
                startActivityForResult(mIntent, 100);
            }

        } else {
            LogUtil.i("apk--PluginMainActivity--readerreader-", manager + "");
            if (devicemanager != null) {
                // The address stored with the chosen device is the only setting taken from
                // preferences for the connection.
                connParams = new BlueToothV100ConnParams(deviceParams
                        .getDeviceAddress());
                // Init and connect run on a new thread so the main thread is not held while the
                // reader connects; every step after that starts from this worker.
                Thread thread = new Thread(new InitDevice());
                thread.start();
            }

        }

    }

    /**
     * Worker body for the connect path: initialise the driver, connect, record the serial number,
     * then sign in and load IC data as needed before startActivity() picks the next screen.
     */
    public class InitDevice implements Runnable {

        @Override
        public void run() {
            // The close-event listener only logs, and getUIHandler() returns null, so a dropped
            // connection changes nothing on this screen.
            devicemanager.init(getApplicationContext(), "com.newland.me.ME3xDriver", connParams, new DeviceEventListener<ConnectionCloseEvent>() {

                @Override
                public void onEvent(ConnectionCloseEvent event, Handler handler) {
                    Log.d("ma", event.isSuccess() + "//" + event.isFailed() + "//" + event.isProcessing());

                }

                @Override
                public Handler getUIHandler() {
                    Log.d("ma", "inithandler");
                    return null;
                }
            });
            try {
                // When connect() throws, the error is logged and run() returns, so no dialog is
                // shown and the screen stays as it is.
                devicemanager.connect();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("apk", e.toString());
                return;
            }
            Log.d("apk1", devicemanager.getDevice().getDeviceInfo().getSN() + "//" + mPOSData);
            // The serial number read from the connected device is stored in the current AuthInfo,
            // and MessageUtil is set up with the same manager before any sign-in traffic is sent.
            AuthInfo.getCurrentAuthInfo().setdrivSNs(devicemanager.getDevice().getDeviceInfo().getSN());
            MessageUtil.init("NEWLAND",
                    NewLandPlugin.this, devicemanager);

            // 签到
            if (SignIn.isNeedSignIn(devicemanager.getDevice().getDeviceInfo().getSN())) {
                // run() is on the worker thread, so the view update is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("正在签到");
                    }
                });
                new SignIn("NEWLAND", NewLandPlugin.this, devicemanager, devicemanager.getDevice().getDeviceInfo().getSN(), new BaseSocketCtrl.CallBack() {

                    @Override
                    public void back(boolean ret, Object obj) {
                        if (!ret) {

                            // Field F56 of the shared POS data holds the failure text; when it is
                            // empty the fixed "签到失败" message is shown instead, and closing the
                            // dialog finishes the screen.
                            String msg = mPOSData.F56;

                            if (TextUtils.isEmpty(msg)) {
                                msg = "签到失败";
                            }

                            UiUtil.showDialog(NewLandPlugin.this, "提示", msg, android.R.drawable.ic_dialog_alert,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            finish();

                                        }
                                    });
                        } else {
                            LogUtil.i("apk--PluginMainActivity---isSameIcPukVer-", ApplicationEx.mPOSData.isSameIcPukVer());
                            LogUtil.i("apk--PluginMainActivity---isSameIcParaVer-", ApplicationEx.mPOSData.isSameIcParaVer());
                            // The two flags choose the steps. With both false the next screen
                            // opens at once; with the public key flag true the key download runs
                            // first and the parameter download follows only if its flag is also
                            // true; with only the parameter flag true just the parameters load.
                            // Any failed download shows a dialog whose button finishes the screen.
                            if (!ApplicationEx.mPOSData.isSameIcPukVer() && !ApplicationEx.mPOSData.isSameIcParaVer()) {
                                LogUtil.i("apk---startActivity--", type);
                                startActivity();
                            } else {

                                if (ApplicationEx.mPOSData.isSameIcPukVer()) {
                                    title.setText("正在下载IC卡公钥");
                                    // Each download is started with start(), and the next step
                                    // runs only from its callback, so the public key download
                                    // always finishes before the parameter download begins.
                                    new ICPublicKey("NEWLAND", NewLandPlugin.this, devicemanager, new BaseSocketCtrl.CallBack() {

                                        @Override
                                        public void back(boolean ret, Object obj) {
                                            if (!ret) {

                                                UiUtil.showDialog(NewLandPlugin.this, "提示", "错误类型" + obj + "IC卡公钥下载失败 ",
                                                        android.R.drawable.ic_dialog_alert,
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                finish();
                                                            }
                                                        });

                                            } else {
                                                if (ApplicationEx.mPOSData.isSameIcParaVer()) {
                                                    title.setText("正在下载IC卡参数");
                                                    new ICPara(NewLandPlugin.this, devicemanager, new BaseSocketCtrl.CallBack() {

                                                        @Override
                                                        public void back(boolean ret, Object obj) {
                                                            if (!ret) {

                                                                UiUtil.showDialog(NewLandPlugin.this, "提示", "错误类型" + obj + ":C卡参数下载失败 ",
                                                                        android.R.drawable.ic_dialog_alert,
                                                                        new DialogInterface.OnClickListener() {

                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {

                                                                                finish();

                                                                            }
                                                                        });

                                                            } else {
                                                                startActivity();
                                                            }
                                                        }
                                                    }).start();

                                                } else {

                                                    startActivity();
                                                }
                                            }
                                        }
                                    }).start();
                                } else if (ApplicationEx.mPOSData.isSameIcParaVer()) {
                                    title.setText("正在下载IC卡参数");
                                    new ICPara(NewLandPlugin.this, devicemanager, new BaseSocketCtrl.CallBack() {

                                        @Override
                                        public void back(boolean ret, Object obj) {
                                            if (!ret) {

                                                UiUtil.showDialog(NewLandPlugin.this, "提示", "错误类型" + obj + ":C卡参数下载失败 ",
                                                        android.R.drawable.ic_dialog_alert,
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                finish();
                                                            }
                                                        });

                                            } else {
                                                startActivity();
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }
                    }
                }).start();
            } else {
                startActivity();
            }

        }
    }



    /**
     * Second connect path using the static manager and the MPosDeviceInfo it returns. On success
     * it saves the device info for a firmware update, stores the serial number, sets up
     * MessageUtil with the manager and runs the same sign-in and IC download chain as InitDevice.
     */
    private void getDeviceInfo() {

        LogUtil.i("apk----main", "getDeviceInfo");
        LogUtil.i("apk----getDeviceInfo-reader-", manager + "123");
        if (manager != null) {
            manager.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {

                @Override
                public void onError(int errCode, String errDesc) {
                    // The error code is added to the message after "T:" so the user can report it;
                    // the only button finishes the screen.
                    UiUtil.showDialog(NewLandPlugin.this, "提示",
                            "无法获取设备信息，请重新连接设备(T:" + errCode + ")",
                            android.R.drawable.ic_dialog_alert,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                }

                @Override
                public void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo) {
                    LogUtil.i("apk--PluginMainActivity---deviceInfo-",
                            deviceInfo);
                    // 设备序列号
                    mPosDeviceInfo = deviceInfo;
                    AuthInfo.getCurrentAuthInfo().setdrivSNs(deviceInfo.deviceSN);
                    MessageUtil.init(NewLandPlugin.this, manager, deviceInfo);

                    LogUtil.i("apk--PluginMainActivity---SignIn.isNeedSignIn(deviceInfo.deviceSN)-",
                            SignIn.isNeedSignIn(deviceInfo.deviceSN));
                    // 签到
                    if (SignIn.isNeedSignIn(deviceInfo.deviceSN)) {
                        title.setText("正在签到");
                        // Built with the manager and without the "NEWLAND" label that InitDevice
                        // passes to its SignIn.
                        new SignIn(NewLandPlugin.this, manager,
                                deviceInfo.deviceSN, new BaseSocketCtrl.CallBack() {

                            @Override
                            public void back(boolean ret, Object obj) {
                                if (!ret) {

                                    String msg = mPOSData.F56;

                                    if (TextUtils.isEmpty(msg)) {
                                        msg = "签到失败";
                                    }

                                    UiUtil.showDialog(NewLandPlugin.this, "提示", msg, android.R.drawable.ic_dialog_alert,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    finish();

                                                }
                                            });
                                } else {
                                    LogUtil.i("apk--PluginMainActivity---isSameIcPukVer-", ApplicationEx.mPOSData.isSameIcPukVer());
                                    LogUtil.i("apk--PluginMainActivity---isSameIcParaVer-", ApplicationEx.mPOSData.isSameIcParaVer());
                                    if (!ApplicationEx.mPOSData.isSameIcPukVer() && !ApplicationEx.mPOSData.isSameIcParaVer()) {
                                        LogUtil.i("apk---startActivity--", type);
                                        startActivity();
                                    } else {

                                        if (ApplicationEx.mPOSData.isSameIcPukVer()) {
                                            title.setText("正在下载IC卡公钥");
                                            // Built with the manager and without the "NEWLAND"
                                            // label that InitDevice passes to its ICPublicKey.
                                            new ICPublicKey(NewLandPlugin.this, manager, new BaseSocketCtrl.CallBack() {

                                                @Override
                                                public void back(boolean ret, Object obj) {
                                                    if (!ret) {

                                                        UiUtil.showDialog(NewLandPlugin.this, "提示", "错误类型" + obj + "IC卡公钥下载失败 ",
                                                                android.R.drawable.ic_dialog_alert,
                                                                new DialogInterface.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        finish();
                                                                    }
                                                                });

                                                    } else {
                                                        if (ApplicationEx.mPOSData.isSameIcParaVer()) {
                                                            title.setText("正在下载IC卡参数");
                                                            new ICPara(NewLandPlugin.this, manager, new BaseSocketCtrl.CallBack() {

                                                                @Override
                                                                public void back(boolean ret, Object obj) {
                                                                    if (!ret) {

                                                                        UiUtil.showDialog(NewLandPlugin.this, "提示", "错误类型" + obj + ":C卡参数下载失败 ",
                                                                                android.R.drawable.ic_dialog_alert,
                                                                                new DialogInterface.OnClickListener() {

                                                                                    @Override
                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                        finish();
                                                                                    }
                                                                                });

                                                                    } else {
                                                                        startActivity();
                                                                    }
                                                                }
                                                            }).start();

                                                        } else {

                                                            startActivity();
                                                        }
                                                    }
                                                }
                                            }).start();
                                        } else if (ApplicationEx.mPOSData.isSameIcParaVer()) {
                                            title.setText("正在下载IC卡参数");
                                            // In this branch the callback calls startActivity()
                                            // without checking ret, where the matching branch in
                                            // InitDevice shows a failure dialog.
                                            new ICPara(NewLandPlugin.this, manager, new BaseSocketCtrl.CallBack() {

                                                @Override
                                                public void back(boolean ret, Object obj) {
                                                    startActivity();
                                                }
                                            }).start();
                                        }
                                    }
                                }
                            }
                        }).start();
                    } else {
                        startActivity();
                    }
                }
            });
        }
    }


    /**
     * Same name as Activity.startActivity(Intent) but with no arguments; the call inside it passes
     * an Intent and so reaches the framework method. It is the end point of every successful path.
     */
    private void startActivity() {

        // Set before anything else so that onResume() finishes this screen with code 55 when the
        // user comes back from the screen opened here.
        flagDestroy = true;
        Class<?> c = null;
        Log.d("ma", mPOSData + "");
        // The merchant id is copied into the shared POS data for the next screen.
        mPOSData.MERC_CD_TRANSMIT = AuthInfo
                .getCurrentAuthInfo().getMERC_ID();

        LogUtil.i("apk---type--", type);
        if (type == null) {
            c = MainHomeFace.class;
        } else if ("GATHER".equals(type)) {// 刷卡
            c = GatheringActivity.class;
            // The connected manager and its settings are passed through POSStyle's static fields,
            // so the gathering screen uses this same reader connection.
            POSStyle.manager = devicemanager;
            POSStyle.deviceparams = connParams;
        } else if ("GATHER_CANCEL".equals(type)) {// 冲正
            // ----------------------------------------------------------------
            // 设置用于冲正交易的原始数据
            // F11 F37 BATCH
            // ----------------------------------------------------------------
            mPOSData.TTXN_AMT_4_SHOW = paras.getString("TTXN_AMT");
            mPOSData.RET_RE_NO_37 = paras.getString("RET_RE_NO");

            // 设置原始流水号
            mPOSData.CSEQ_NO_11_OLD = paras.getString("CSEQ_NO");
            mPOSData.Batch_No_OLD = paras.getString("Batch_No");

            // Drops the dots and left-pads with zeros to 12 characters. For example "12.50"
            // becomes "1250", length 4, so 8 zeros are added to give "000000001250"; this only
            // works when at most 12 characters remain.
            String strSum = mPOSData.TTXN_AMT_4_SHOW.replaceAll("\\.", "");
            int l = strSum.length();
            strSum = "000000000000".substring(0, 12 - l) + strSum;

            mPOSData.TTXN_AMT_4 = strSum;
            // The shown amount gets a leading minus, so "12.50" displays as "-12.50".
            mPOSData.TTXN_AMT_4_SHOW = "-" + mPOSData.TTXN_AMT_4_SHOW;

            LogUtil.i("apk---TTXN_AMT_4_SHOW-", mPOSData.TTXN_AMT_4_SHOW);
            LogUtil.i("apk---RET_RE_NO_37-", mPOSData.RET_RE_NO_37);
            LogUtil.i("apk---CSEQ_NO_11_OLD-", mPOSData.CSEQ_NO_11_OLD);
            LogUtil.i("apk---Batch_No_OLD-", mPOSData.Batch_No_OLD);
            LogUtil.i("apk---TTXN_AMT_4-", mPOSData.TTXN_AMT_4);
            c = ProcessingActivity.class;
        } else if ("BALANCE".equals(type)) {// 余额查询
            c = BalanceQueryActivity.class;
        } else if ("FIRMWARE_UPDATE".equals(type)) {
            // Static hand-off read by FirmwareUpdate; it is null when the reader was reached
            // through InitDevice.
            FirmwareUpdate.mPosDeviceInfo = mPosDeviceInfo;
            c = FirmwareUpdate.class;
        }

        // c stays null only when type is not one of the listed values, and then the screen simply
        // finishes.
        if (c != null) {
            Intent mIntent = new Intent(this, c);
            mIntent.putExtra("POS_STYLE", "NEWLAND");
            startActivity(mIntent);
            // The result left by an earlier operation is cleared once the next screen has been
            // asked to start.
            ApplicationEx.mPOSData.result = "";// 清空之前的操作
        } else {
            finish();
        }
    }


    /**
     * Starts false and is set only in startActivity(); onResume() reads it.
     */
    boolean flagDestroy;

    protected void checkBlueToothState() {
        // 获取蓝牙权限
        BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean enabled = blueAdapter.isEnabled();
        if (!enabled) {
            // enable() turns Bluetooth on without asking the user and returns before the adapter
            // is ready.
            blueAdapter.enable();
        }
    }

}
