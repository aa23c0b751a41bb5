/*
 * Runs the card step of a payment. onCreate shows the amount from the shared POS data and takes
 * the device manager and connection params held in POSStyle. It then opens the reader's card
 * module for swiped, contact and contactless cards, with a 30-second timeout and a
 * CardReaderListener bound to this activity. doPinInput shows a digit-only PIN dialog and asks the
 * reader for a PIN block tied to the card account in swipResult, storing its hex form in the POS
 * data. Back navigation is blocked both by an empty back handler and by a consumed BACK key.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allaria.mpos.data.constant.POSStyle;
import com.allaria.mpos.data.entity.ActivityList;
import com.newland.me.DeviceManager;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputResult;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.util.Dump;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.UiUtil;
import com.cybelor.welnovio.R;

import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Shows the amount and waits up to 30 seconds for a swiped, contact or contactless card on the
 * reader left in POSStyle by NewLandPlugin.
 */
public class NewLandProcessing extends BaseActivity {
    @ViewInject(id = R.id.processing_sum)
    TextView amountView;
    BaseActivity self = null;
    double money;
    public EmvTransController emvController;
    protected SwipResult swipResult;
    EditText pinEditText;
    boolean pinInputDone;
    CardReaderListener<OpenCardReaderEvent> cardReaderListener;
    DeviceManager deviceManager;
    boolean finished = false;
    protected int readTimeoutCode = 4;
    protected int maxPinTries = 5;
    /**
     * Each handler receives this activity; how they handle messages is defined in their own
     * classes.
     */
    Handler successHandler = new SuccessHandler(this);
    Handler failHandler = new FailHandler(this);
    Handler timeoutHandler = new TimeoutHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_processing);
        FinalActivity.initInjectedView(this);
        ActivityList.activityList.add(this);
        this.self = this;
        // Falls back to 0 when the intent has no "money" extra.
        money = getIntent().getDoubleExtra("money", 0);
        Log.d("apk", mPOSData + "///");
        // A display amount starting with "-" marks a void: the title becomes "消费撤销" and the sign
        // is cut off, so "-12.50" shows as "12.50". Any other amount is shown as is under "消费".
        if (mPOSData.TTXN_AMT_4_SHOW.indexOf("-") == 0) {
            setTitleText("消费撤销");
            amountView.setText(mPOSData.TTXN_AMT_4_SHOW.substring(1, mPOSData.TTXN_AMT_4_SHOW.length()));
        } else {
            setTitleText("消费");
            amountView.setText(mPOSData.TTXN_AMT_4_SHOW);
        }
        LogUtil.i("mPOSData.TTXN_AMT_4", mPOSData.TTXN_AMT_4);
        deviceManager = POSStyle.manager;
        DeviceConnParams connParams = POSStyle.deviceparams;
        DeviceInfo deviceInfo = null;
        // Device info is only logged here; any failure reading it is printed and ignored, and the
        // flow goes on.
        try {
            deviceInfo = deviceManager.getDevice().getDeviceInfo();
            Log.d("mactivitydevice",
                    deviceInfo.getSN() + "///" + deviceInfo.getAppVer() + "///" + deviceInfo.getCustomSN() + "///"
                            + new String(deviceInfo.getPIDNums()) + "///" + deviceInfo.getBootVersion() + "//"
                            + deviceInfo.getCSN() + "//" + deviceInfo.getFirmwareVer() + "///");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("mactivity", deviceManager.getDevice() + "b");
        // The connection params are attached to the device before any module is fetched;
        // doPinInput later treats a missing bundle as a lost connection.
        deviceManager.getDevice().setBundle(connParams);
        CardReader cardReader = (CardReader) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_CARDREADER);
        // With no card reader module the screen stays open, but nothing is waiting for a card.
        if (cardReader == null) {
            Log.d("mactivity", "can't");
            return;
        }
        cardReaderListener = new CardReaderListener<OpenCardReaderEvent>(this);
        // Card results arrive asynchronously through cardReaderListener, which holds a reference
        // to this activity.
        cardReader.openCardReader(new OpenCardType[]{OpenCardType.SWIPER, OpenCardType.ICCARD, OpenCardType.NCCARD},
                30L, TimeUnit.SECONDS, "aaa", CardRule.ALLOW_LOWER, cardReaderListener);
    }

    // 输入密码
    public boolean doPinInput() {
        // Reset on every call; this method itself never sets it back to true.
        pinInputDone = false;
        // A null manager, device or connection bundle counts as a lost connection: an error dialog
        // is shown and false is returned without asking for a PIN.
        if (deviceManager == null || deviceManager.getDevice() == null || deviceManager.getDevice().getBundle() == null) {
            showErrorDialog("连接断开，请从新连接");
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        pinEditText = new EditText(this);
        builder.setTitle("请输入银行卡密码");
        pinEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // DigitsKeyListener(false, true) accepts digits and a decimal point, but no sign.
        pinEditText.setKeyListener(new DigitsKeyListener(false, true));
        builder.setView(pinEditText);
        builder.setPositiveButton("确定", new PositiveClickListener(this));
        builder.setNegativeButton("取消", new NegativeClickListener(this));
        // show() returns at once, so the reader's PIN call below starts while the dialog is still
        // open.
        builder.show();
        PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
        Log.d("erract", pinInput + "///" + swipResult + "///");
        // swipResult must already hold the card account, because its hash id ties the PIN block to
        // that account. The call returns the reader's result directly.
        PinInputResult pinResult = pinInput.startPinInputWithoutKeyboard(new WorkingKey(2), PinManageType.MKSK,
                AccountInputType.USE_ACCT_HASH, swipResult.getAccount().getAcctHashId(), "111111".getBytes());
        // The hex dump of the PIN block has its spaces removed, so bytes dumped as "0A 1B" are
        // stored as "0A1B".
        mPOSData.PIN_DATA_52 = Dump.getHexDump(pinResult.getPinblock()).replace(" ", "");
        Log.d("apk", "ksn:" + Dump.getHexDump(pinResult.getKSN()));
        SecondIssuanceRequest secondIssuanceRequest = new SecondIssuanceRequest();
        secondIssuanceRequest.setAuthorisationResponseCode("00");
        return true;
    }

    /**
     * Left empty, so the screen's back control does nothing during a transaction.
     */
    @Override
    public void back(View v) {
    }

    final void showErrorDialog(String message) {
        // A null or empty message falls back to "交易失败"; the suffix "，请重新交易" is appended in both
        // cases.
        if (TextUtils.isEmpty(message)) {
            message = "交易失败";
        }
        UiUtil.showDialog(this, "警告", message + "，请重新交易", android.R.drawable.ic_dialog_alert, new ErrorDialogListener(this));
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // The hardware BACK key is consumed here; every other key takes the default path.
        if (i == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

}
