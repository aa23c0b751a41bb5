/*
 * Connects to a card reader over Bluetooth, prepares it, then opens the screen chosen by the "KEY"
 * extra. onCreate reads the extras, gets the shared PaxXinTuoPayManager and calls linkPos. linkPos
 * either sends the user to turn on Bluetooth or pick a reader, and onActivityResult loops back
 * into linkPos, or it opens the device, whose listener posts 0 or 1 to hanlder. On 0,
 * getDeviceInfo reads the reader, signs in if needed, runs the IC key and IC parameter downloads
 * as flagged, and ends in startActivity. The static manager is shared, and onDestroy closes it and
 * sets it to null.
 */
package com.pritetec.mpos.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.pritetec.mpos.b.IcKeyDownloadTask;
import com.pritetec.mpos.b.IcParamDownloadTask;
import com.pritetec.mpos.b.SignInTask;
import com.pritetec.mpos.c.ResultCallback;
import com.pritetec.mpos.data.application.ApplicationEx;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.utils.DeviceSetup;
import com.pritetec.mpos.ware.update.FirmwareUpdate;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.bratelio.suixingpayplugin.b.DeviceConnector;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.ui.BaseActivity.BaseHandler;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.UiUtil;
import com.allaria.mpos.homeface.MainHomeFace;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PluginMainActivity extends BaseActivity {

    public static final String TAG = PluginMainActivity.class.getSimpleName();
    /**
     * Shared reader manager, set in onCreate and closed and cleared in onDestroy; linkPos and
     * getDeviceInfo do nothing while it is null, and other classes can read it through this static
     * field.
     */
    public static PaxXinTuoPayManager manager = null;
    /**
     * Set by startActivity so that when the user comes back to this screen, onResume returns
     * result 55 and finishes instead of showing the connecting screen again.
     */
    boolean flagDestroy;
    /**
     * Progress text; the sign-in and download steps in getDeviceInfo overwrite it as each one
     * starts.
     */
    @ViewInject(click = "start", id = 2131230742)
    TextView title;//提示信息
    /**
     * Value of the "KEY" extra, which startActivity maps to the next screen; a missing extra
     * leaves it null, which selects MainHomeFace.
     */
    String type;
    Intent intent;
    /**
     * mHandler reads this flag and shows its reader prompt only while it is false.
     */
    boolean isOpenDeviceBack;
    boolean isTimeOut;
    /**
     * Kept from onGetDeviceInfoSucc so that a FIRMWARE_UPDATE launch can hand the reader details
     * to FirmwareUpdate.
     */
    MPosDeviceInfo mPosDeviceInfo = null;
    /**
     * On any message while the activity is running, marks a time-out and, unless isOpenDeviceBack
     * is set, asks the user to choose a reader; the chooser uses request code 100, so an OK result
     * runs linkPos again.
     */
    private Handler mHandler = new BaseHandler(this) {
        public void baseHandleMessage(Message msg) {
            if (!isRunning) {
                return;
            }
            super.baseHandleMessage(msg);
            isTimeOut = true;
            if (!isOpenDeviceBack) {
                UiUtil.showDialog(PluginMainActivity.this, "提示", "请选择连接设备", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                    DeviceSetup deviceSetup;
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(PluginMainActivity.this, ChooseBluActivity.class);
                        PluginMainActivity.this.startActivityForResult(intent, 100);
                    }
                });

            }
        }
    };
    /**
     * 打开设备结果处理
     */
    Handler hanlder = new Handler() {
        // Results from myOpendeviceListener. 0 means the device opened, so its info is read next.
        // 1 means opening failed, so the user is asked to pick a reader again.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    getDeviceInfo();
                    break;
                }
                case 1: {
                    UiUtil.showDialog(PluginMainActivity.this, "提示", "请选择连接设备", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PluginMainActivity.this.startActivityForResult(new Intent(PluginMainActivity.this, ChooseBluActivity.class), 100);
                        }
                    });
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishConfig = true;
        setContentView(2130903058);
        // Binds the @ViewInject field title from the layout set just above, so it has to come
        // after setContentView and before anything writes to title.
        net.tsz.afinal.FinalActivity.initInjectedView(this);
        ActivityList.activityList.add(this);
        initParas();
        Log.d("apk", mPOSData + "");
        ApplicationEx.initPosData();
        Log.d("apk", mPOSData + "");
        // Passing the application context rather than this activity keeps the singleton from being
        // tied to this screen's lifetime.
        PluginMainActivity.manager = PaxXinTuoPayManager.getInstance(getApplicationContext());
        LogUtil.i("apk--PluginMainActivity--reader-", PluginMainActivity.manager);
        // Starts the connection flow at once; everything after this point is driven by activity
        // results and reader callbacks.
        linkPos();
        //让对话框后边不可点击
        this.setFinishOnTouchOutside(false);
    }

    private void initParas() {
        // paras is inherited; a launch with no extras gets an empty Bundle, so the lookups below
        // and in startActivity return null instead of throwing.
        paras = this.getIntent().getExtras();
        if (paras == null) {
            paras = new Bundle();
        }
        type = paras.getString("KEY");
    }

    protected void onResume() {
        super.onResume();
        Log.d("apk", mPOSData + "");
        // True only after startActivity has launched the next screen, so returning from that
        // screen closes this one with result 55.
        if (flagDestroy) {
            this.setResult(55);
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The close result is only logged; clearing the field straight away makes any later
        // linkPos or getDeviceInfo call do nothing.
        if (manager != null) {
            manager.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
                public void closeSucc() {
                    LogUtil.i("apk--PluginMainActivity--closeSucc-", "closeSucc");
                }
            });
            manager = null;
        }
        Log.d("ma", "plugindess");
        ApplicationEx.destroyPosData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the reader chooser and 121 is the system Bluetooth-enable prompt. A
        // chosen reader reconnects, and Bluetooth turned on leads to the chooser. A refused
        // Bluetooth prompt leaves the screen as it is, and any other result, such as a cancelled
        // chooser, finishes the activity.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            linkPos();
        } else if (requestCode == 121) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, ChooseBluActivity.class);
                startActivityForResult(intent, 100);
            }
        } else {
            finish();
        }
    }

    /**
     * 连接设备
     */
    final void linkPos() {
        // A saved reader with no info or no name counts as no reader, so the user must pick one.
        DeviceInfo deviceInfo = DeviceConnector.getInstance(this).getDeviceInfo();
        LogUtil.i("apk--PluginMainActivity--deviceInfo-", deviceInfo + "");
        if (deviceInfo == null||deviceInfo.getName()==null) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            // 判断蓝牙是否已打开
            if (!mBluetoothAdapter.isEnabled()) {
                // 提示用户打开蓝牙
                Intent intentBle = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intentBle, 121);
                return;
            } else {
                startActivityForResult(new Intent(this, ChooseBluActivity.class), 100);
            }
        } else {
            LogUtil.i("apk--PluginMainActivity--readerreader-", "" + PluginMainActivity.manager);

            // A reader is already known here, so Bluetooth is switched on without asking before
            // the open is tried.
            checkBlueToothState();
            if (PluginMainActivity.manager != null) {
                PluginMainActivity.myOpendeviceListener myOpendeviceListener = new PluginMainActivity.myOpendeviceListener(this);
                //设置蓝牙通道
                deviceInfo.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
                PluginMainActivity.manager.openDevice(deviceInfo, myOpendeviceListener);
            }
        }
    }

    /**
     * Reads the opened reader's details and then chains the steps, each started only from the
     * previous step's success callback: sign-in, IC key download, IC parameter download, and
     * finally startActivity. Any failure shows a dialog whose button finishes the activity.
     */
    final void getDeviceInfo() {
        LogUtil.i("apk----main", "getDeviceInfo");
        LogUtil.i("apk----getDeviceInfo-reader-", PluginMainActivity.manager + "123");
        if (PluginMainActivity.manager != null) {
            PluginMainActivity.manager.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
                public void onError(final int errorNumber, String errorMessage) {
                    UiUtil.showDialog(PluginMainActivity.this, "提示", "无法获取设备信息，请重新连接设备(T:" + errorNumber + ")", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PluginMainActivity.this.finish();
                        }
                    });

                }

                public void onGetDeviceInfoSucc(final MPosDeviceInfo deviceInfo) {
                    LogUtil.i("apk--PluginMainActivity---deviceInfo-", deviceInfo);
                    mPosDeviceInfo = deviceInfo;
                    // The reader serial is stored in the current auth info before sign-in, and the
                    // same serial decides whether sign-in is needed.
                    AuthInfo.getCurrentAuthInfo().setdrivSNs(deviceInfo.deviceSN);
                    DeviceSetup.setup(PluginMainActivity.this, PluginMainActivity.manager, deviceInfo);

                    LogUtil.i("apk--PluginMainActivity---SignIn.isNeedSignIn(deviceInfo.deviceSN)-", SignInTask.isNeedSignIn(deviceInfo.deviceSN));
                    // When no sign-in is needed, the IC version checks are skipped as well and the
                    // flow goes straight to the next screen.
                    if (SignInTask.isNeedSignIn(deviceInfo.deviceSN)) {
                        title.setText("正在签到");
                        new SignInTask(PluginMainActivity.this, PluginMainActivity.manager, deviceInfo.deviceSN, new ResultCallback() {
                            public void back(boolean isSucc, Object obj) {
                                if (!isSucc) {
                                    // The sign-in task leaves its error text in mPOSData; when
                                    // that text is empty a generic sign-in failure message is
                                    // shown instead.
                                    String errMsg = mPOSData.errorMessage;
                                    if (TextUtils.isEmpty(errMsg)) {
                                        errMsg = "签到失败";
                                    }
                                    UiUtil.showDialog(PluginMainActivity.this, "提示", errMsg, android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            PluginMainActivity.this.finish();
                                        }
                                    });

                                } else {
                                    LogUtil.i("apk--PluginMainActivity---isSameIcPukVer-", ApplicationEx.posData.isSameIcPukVer());
                                    LogUtil.i("apk--PluginMainActivity---isSameIcParaVer-", ApplicationEx.posData.isSameIcParaVer());
                                    // Each flag that is true triggers its download. Both true runs
                                    // the key download, then the parameters, then startActivity.
                                    // Only the key flag runs the key download and then
                                    // startActivity. Only the parameter flag runs the parameter
                                    // download and then startActivity. Neither goes straight to
                                    // startActivity.
                                    if (ApplicationEx.posData.isSameIcPukVer() || ApplicationEx.posData.isSameIcParaVer()) {
                                        if (ApplicationEx.posData.isSameIcPukVer()) {
                                            title.setText("正在下载IC卡公钥");
                                            new IcKeyDownloadTask(PluginMainActivity.this, PluginMainActivity.manager, new ResultCallback() {
                                                public void back(boolean isSucc, Object obj) {
                                                    if (!isSucc) {
                                                        UiUtil.showDialog(PluginMainActivity.this, "提示", "错误类型" + obj + "IC卡公钥下载失败 ", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                PluginMainActivity.this.finish();
                                                            }
                                                        });

                                                    } else {
                                                        // The parameter flag is read again only after the
                                                        // key download succeeds, so the parameters are never
                                                        // fetched after a failed key download.
                                                        if (ApplicationEx.posData.isSameIcParaVer()) {
                                                            title.setText("正在下载IC卡参数");
                                                            new IcParamDownloadTask(PluginMainActivity.this, PluginMainActivity.manager, new ResultCallback() {
                                                                public void back(boolean isSucc, Object obj) {
                                                                    if (!isSucc) {
                                                                        UiUtil.showDialog(PluginMainActivity.this, "提示", "错误类型" + obj + ":C卡参数下载失败 ", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                PluginMainActivity.this.finish();
                                                                            }
                                                                        });
                                                                    } else {
                                                                        startActivity();
                                                                    }
                                                                }

                                                            }).execute();
                                                        } else {
                                                            startActivity();
                                                        }
                                                    }
                                                }
                                            }).execute();
                                        } else if (ApplicationEx.posData.isSameIcParaVer()) {
                                            title.setText("正在下载IC卡参数");
                                            new IcParamDownloadTask(PluginMainActivity.this, PluginMainActivity.manager, new ResultCallback() {
                                                public void back(boolean isSucc, Object obj) {
                                                    if (!isSucc) {
                                                        UiUtil.showDialog(PluginMainActivity.this, "提示", "错误类型" + obj + ":C卡参数下载失败 ", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                PluginMainActivity.this.finish();
                                                            }
                                                        });
                                                    } else {
                                                        startActivity();
                                                    }
                                                }
                                            }).execute();
                                        }
                                    } else {
                                        LogUtil.i("apk---startActivity--", type);
                                        startActivity();
                                    }
                                }
                            }
                        }).execute();
                    } else {
                        startActivity();
                    }
                }
            });
        }

    }

    /**
     * Sets flagDestroy before launching so this screen closes itself when the user returns; the
     * merchant id is copied into mPOSData for whichever screen follows.
     */
    final void startActivity() {
        flagDestroy = true;
        Class c = null;
        mPOSData.merchantId = AuthInfo.getCurrentAuthInfo().getMERC_ID();
        LogUtil.i("apk---type--", type);
        // Mapping of type to screen: null opens MainHomeFace, "GATHER" opens GatheringActivity,
        // "GATHER_CANCEL" opens ProcessingActivity, "BALANCE" opens BalanceQueryActivity and
        // "FIRMWARE_UPDATE" opens FirmwareUpdate. Any other value leaves c null, and the activity
        // just finishes.
        if (type == null) {
            c = MainHomeFace.class;
        } else if ("GATHER".equals(type)) {
            c = GatheringActivity.class;
        } else if ("GATHER_CANCEL".equals(type)) {
            c = ProcessingActivity.class;
            // A cancellation needs the original transaction's amount, reference number, sequence
            // number and batch number from the launch extras, and TTXN_AMT must be present.
            mPOSData.amount = paras.getString("TTXN_AMT");//交易金额
            mPOSData.refNumber = paras.getString("RET_RE_NO");//交易参考号

            mPOSData.seqNo = paras.getString("CSEQ_NO");
            mPOSData.batchNo = paras.getString("Batch_No");

            // Dots are removed and the result is left-padded with zeros to 12 digits: "12.50"
            // becomes "1250" and then "000000001250". More than 12 digits would make the substring
            // end negative and throw.
            String TTXN_AMT_4 = mPOSData.amount.replaceAll("\\.", "");
            TTXN_AMT_4 = "000000000000".substring(0, 12 - TTXN_AMT_4.length()) + TTXN_AMT_4;
            mPOSData.paddedAmount = TTXN_AMT_4;

            // The minus sign is added only after padding, so the padded field keeps just digits
            // while the displayed amount shows a refund.
            mPOSData.amount = "-" + mPOSData.amount;

            LogUtil.i("apk---TTXN_AMT_4_SHOW-", mPOSData.amount);
            LogUtil.i("apk---RET_RE_NO_37-", mPOSData.refNumber);

            LogUtil.i("apk---CSEQ_NO_11_OLD-", mPOSData.seqNo);
            LogUtil.i("apk---Batch_No_OLD-", mPOSData.batchNo);

            LogUtil.i("apk---TTXN_AMT_4-", mPOSData.paddedAmount);

        } else if ("BALANCE".equals(type)) {
            c = BalanceQueryActivity.class;
        } else if ("FIRMWARE_UPDATE".equals(type)) {
            FirmwareUpdate.posDeviceInfo = mPosDeviceInfo;
            c = FirmwareUpdate.class;
        }
        if (c != null) {
            Intent intent = new Intent(this, c);
            // The original extras are forwarded, so the next screen sees the same KEY and
            // transaction fields.
            if (this.getIntent().getExtras() != null) {
                intent.putExtras(this.getIntent().getExtras());
            }
            startActivity(intent);
            // Cleared only when a screen was actually launched.
            ApplicationEx.posData.pendingType ="";
        } else {
            this.finish();
        }
    }

    /**
     * Turns the adapter on without asking the user; enable() only starts the switch-on and returns
     * before the adapter is ready.
     */
    protected void checkBlueToothState() {
        // get local bluetooth
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (!bluetooth.isEnabled()) {
            bluetooth.enable();
        }
    }

    /**
     * Forwards the open result to hanlder as 0 for success and 1 for failure; hanlder was created
     * with the activity, so its handling runs on the main thread whichever thread the reader
     * library calls back on.
     */
    class myOpendeviceListener implements BasicReaderListeners.OpenDeviceListener {
        final PluginMainActivity activity;

        myOpendeviceListener(PluginMainActivity activity) {
            this.activity = activity;
        }

        public void openSucc() {
            LogUtil.d(">>>", "bt open success");
            activity.hanlder.sendEmptyMessage(0);
        }

        public void onError(int errorCode, String msg) {
            LogUtil.d(">>>", "bt open fail: " + msg);
            activity.hanlder.sendEmptyMessage(1);
        }
    }
}
