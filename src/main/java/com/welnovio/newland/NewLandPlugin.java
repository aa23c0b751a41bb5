/*
 * Starts a card-reader session and routes to the screen for the requested transaction. onCreate
 * reads the transaction type and POS style from the intent and initialises the POS data. Each
 * onResume either finishes the screen with result 55, once a next screen has been started, or
 * calls connect. If no device is stored, connect asks for Bluetooth to be enabled (request 121) or
 * opens the device chooser (request 100); otherwise it builds Bluetooth params for the stored
 * address and runs ConnectTask on a new thread. startNextActivity maps the transaction type to the
 * next screen, and onDestroy releases the device manager and the POS data.
 */
package com.welnovio.newland;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.pritetec.mpos.data.application.ApplicationEx;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.ui.activity.BalanceQueryActivity;
import com.pritetec.mpos.ui.activity.ChooseBluActivity;
import com.pritetec.mpos.ui.activity.GatheringActivity;
import com.pritetec.mpos.ui.activity.PluginMainActivity;
import com.pritetec.mpos.ui.activity.ProcessingActivity;
import com.pritetec.mpos.ware.update.FirmwareUpdate;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.bratelio.suixingpayplugin.device.DeviceConnector;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.allaria.mpos.homeface.MainHomeFace;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class NewLandPlugin extends BaseActivity {
    public static final String TAG = PluginMainActivity.class.getSimpleName();
    /**
     * Static and null unless assigned elsewhere; getDeviceInfo does nothing while it is null.
     */
    public static PaxXinTuoPayManager payManager = null;
    @ViewInject(id = R.id.start, click = "start")
    TextView startButton;
    boolean deviceReady;
    boolean waitingForDevice;
    /**
     * Set by startNextActivity, so coming back to this screen after the next one finishes it with
     * result 55 instead of reconnecting.
     */
    boolean finishOnResume;
    private BluetoothDeviceItem selectedDevice;
    String transType;
    BlueToothV100ConnParams connParams;
    DeviceConnParams deviceConnParams = null;
    /**
     * Obtained when the activity is constructed; connect skips the connection when it is null.
     */
    DeviceManager deviceManager = ConnUtils.getDeviceManager();
    String posStyle = "";
    MPosDeviceInfo deviceInfo = null;
    private Handler connectHandler = new ConnectHandler(this, this);
    private Handler resultHandler = new ResultHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishConfig = true;
        setContentView(R.layout.activity_plugin_main);
        FinalActivity.initInjectedView(this);
        ActivityList.activityList.add(this);
        loadIntentParams();
        Log.d("apk", "" + mPOSData);
        // The POS data is initialised here and released again in onDestroy.
        ApplicationEx.initPosData();
        Log.d("apk", "" + mPOSData);
        // Touches outside the window do not close this screen.
        setFinishOnTouchOutside(false);
    }

    private void loadIntentParams() {
        paras = getIntent().getExtras();
        // With no extras an empty bundle is used, so transType is null and startNextActivity later
        // routes to MainHomeFace.
        if (paras == null) {
            paras = new Bundle();
        }
        transType = paras.getString("KEY");
        if (getIntent().getStringExtra("POS_STYLE") != null) ;
        posStyle = getIntent().getStringExtra("POS_STYLE");
    }

    @Override
    protected void onResume() {
        Log.d("apk", "" + mPOSData);
        super.onResume();
        Log.d("apk", "" + mPOSData);
        // onResume runs on first start and again after each returning screen, so connect is
        // retried until a device is stored or the screen finishes.
        if (finishOnResume) {
            setResult(55);
            finish();
        } else {
            connect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the same manager object that is handed to DeviceHolder for GATHER, so this call
        // ends that connection as well.
        deviceManager.disconnect();
        deviceManager.destroy();
        ApplicationEx.destroyPosData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("tag", requestCode + "");
        // 100 is the device chooser and 121 the Bluetooth enable request. A refused enable request
        // finishes the screen, as does any other non-OK result.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // onResume follows and connects to the chosen device.
        } else if (requestCode == 121) {//強制藍牙開啟詢問
            if (resultCode == RESULT_OK) {
                // onResume follows and, with Bluetooth now on, opens the chooser.
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Without a stored device, this only starts the enable or chooser flow and returns;
     * onResume calls connect again once a device is chosen.
     */
    final void connect() {
        // The stored device decides the path: with none, the enable or chooser flow starts; with
        // one, a connection starts.
        selectedDevice = DeviceConnector.getInstance(this).getDevice();
        boolean isNull = selectedDevice == null;
        Log.d("tag", isNull + "");
        if (selectedDevice == null) {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 121);
            } else {
                Intent intent = new Intent(NewLandPlugin.this, ChooseBluActivity.class);
                intent.putExtra("POS_STYLE", "NEWLAND");

                startActivityForResult(intent, 100);
            }
            return;
        }

        LogUtil.i("apk--PluginMainActivity--readerreader-", payManager + "");
        if (deviceManager != null) {
            // The params are built from the chosen address before ConnectTask starts, so the
            // connection work runs off the UI thread with its target already set.
            connParams = new BlueToothV100ConnParams(selectedDevice.getAddress());
            new Thread(new ConnectTask(this)).start();
        }

    }

    final void getDeviceInfo() {
        LogUtil.i("apk----main", "getDeviceInfo");
        LogUtil.i("apk----getDeviceInfo-reader-", payManager + "" + 123);
        if (payManager != null) {
            payManager.getDeviceInfo(new DeviceInfoCallback(this));
        }
    }

    final void startNextActivity() {
        finishOnResume = true;
        Class<?> class1 = null;
        Log.d("ma", mPOSData + "");
        // Requires a current auth info, whose merchant id is copied into the POS data before
        // routing.
        mPOSData.merchantId = AuthInfo.getCurrentAuthInfo().getMERC_ID();
        LogUtil.i("apk---type--", transType);
        // transType picks the next screen. Null goes home, and any unknown value leaves class1
        // null, so this activity finishes.
        if (transType == null) {
            class1 = MainHomeFace.class;
        } else if ("GATHER".equals(transType)) {
            class1 = GatheringActivity.class;
            // The gathering screen gets the live manager and params through DeviceHolder's static
            // fields.
            DeviceHolder.deviceManager = deviceManager;
            DeviceHolder.deviceConnParams = connParams;
        } else if ("GATHER_CANCEL".equals(transType)) {
            class1 = ProcessingActivity.class;
            mPOSData.transAmountShow = paras.getString("TTXN_AMT");// 阶段性   为（-金额）
            mPOSData.retRefNo = paras.getString("RET_RE_NO");    //37域
            mPOSData.oldSeqNo = paras.getString("CSEQ_NO");   //11域
            mPOSData.oldBatchNo = paras.getString("Batch_No");   //批次号

            // The amount loses its dot and is left-padded to 12 digits: "12.50" becomes "1250" and
            // then "000000001250". TTXN_AMT must be present, and an amount with more than 12
            // digits makes substring throw.
            String TTXN_AMT_4 = mPOSData.transAmountShow.replaceAll("\\.", "");
            TTXN_AMT_4 = "000000000000".substring(0, 12 - TTXN_AMT_4.length()) + TTXN_AMT_4;
            mPOSData.transAmount = TTXN_AMT_4;// 4域
            // The "-" prefix is added only after the padded amount is built, giving "-12.50" for
            // display.
            mPOSData.transAmountShow = "-" + mPOSData.transAmountShow;

            LogUtil.i("apk---TTXN_AMT_4_SHOW-", mPOSData.transAmountShow);
            LogUtil.i("apk---RET_RE_NO_37-", mPOSData.retRefNo);
            LogUtil.i("apk---CSEQ_NO_11_OLD-", mPOSData.oldSeqNo);
            LogUtil.i("apk---Batch_No_OLD-", mPOSData.oldBatchNo);
            LogUtil.i("apk---TTXN_AMT_4-", mPOSData.transAmount);

        } else if ("BALANCE".equals(transType)) {
            class1 = BalanceQueryActivity.class;
        } else if ("FIRMWARE_UPDATE".equals(transType)) {
            // Passes deviceInfo as held by this activity, which stays null unless it is set
            // elsewhere.
            FirmwareUpdate.posDeviceInfo = deviceInfo;
            class1 = FirmwareUpdate.class;
        }
        if (class1 != null) {
            Intent intent0 = new Intent(this, class1);
            intent0.putExtra("POS_STYLE", "NEWLAND");
            startActivity(intent0);
            // The session key is cleared once the next screen has been started.
            ApplicationEx.posData.sessionKey = "";
        } else {
            finish();
        }
    }

}
