/*
 * Runs a card balance query through a card reader: onCreate waits for a card, then follows one of
 * two nested callback chains chosen by card type, and ends on a success or failure result screen
 * or on an error dialog. A magnetic card goes through a PAN read, a track read and PIN entry
 * before a BalanceQuery starts. Any other card type goes through the reader's date and time, a
 * PBOC/EMV session, the query, online processing of the reply and a PBOC stop. Each step stores
 * its output in the shared mPOSData fields, which later steps and the result screens read, so the
 * steps run only in the order the callbacks nest them. Failures go to showError, whose dialog
 * finishes the activity.
 */
package com.allaria.mpos.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.landicorp.android.mpos.reader.PBOCOnlineDataProcessListener;
import com.landicorp.android.mpos.reader.PBOCStartListener;
import com.landicorp.android.mpos.reader.PBOCStopListener;
import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.pax.xintuopay.mis.CheckCardListener;
import com.pax.xintuopay.mis.Enum.CardType;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.model.BalanceQuery;
import com.allaria.mpos.socket.BaseSocketCtrl;
import com.allaria.mpos.utils.ByteArrayUtils;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.UiUtil;
import com.cybelor.welnovio.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**  
 * Balance query activity.
 * 
 */
public class BalanceQueryActivity extends BaseActivity {
    @ViewInject(id = R.id.pan)
    TextView pan;

    @ViewInject(id = R.id.pan_layout)
    View pan_layout;

    @ViewInject(id = R.id.line)
    View line;

    @ViewInject(id = R.id.processing_hint)
    TextView processing_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_balance_processing);
        // Adds this activity to the static ActivityList.activityList before anything else happens.
        ActivityList.activityList.add(this);
        // Injection must happen before any callback reaches showAcceptCaseStatus, which writes to
        // these views.
        FinalActivity.initInjectedView(this);
        setTitleText("查询余额");

        // Accepts magnetic, contact IC and contactless cards in one wait; the third argument, 100,
        // is the same value later passed as the PIN timeout.
        manager.checkCard(CardType.MAG_IC_RF_CARD, "000000000000", 100, new CheckCardListener() {

            @Override
            public void onError(int errCode, String errDesc) {
                // Every checkCard error, not only a timeout, shows the wait-timeout message with
                // the code appended.
                showError("等待超时:" + errCode);
            }

            @Override
            public void onWaitingCardSucc(CardType cardType) {
                // The card type is stored before branching, so it stays in mPOSData for later
                // screens as well as for the test below.
                mPOSData.cardType = cardType;

                // magnetic card: read PAN and track data, then ask for the PIN
                if (CardType.MAGNETIC_CARD.equals(mPOSData.cardType)) {
                    // Each stage of this chain starts only from the success callback of the one
                    // before, and any onError stops the chain through showError.
                    manager.getPANPlain(new BasicReaderListeners.GetPANListener() {

                        @Override
                        public void onError(int errCode, String errDesc) {
                            showError("获取PAN失败" + errCode);
                        }

                        @Override
                        public void onGetPANSucc(final String PAN) {
                            mPOSData.PAN_2 = PAN;
                            /**
                             * show the accept case status on the view
                             */
                            showAcceptCaseStatus(PAN);
                            // The PAN is copied into a final local so that the nested listeners
                            // below can read it.
                            final String  icCardNO = PAN;
                            manager.getTrackDataCipher(new BasicReaderListeners.GetTrackDataCipherListener() {

                                @Override
                                public void onError(int errCode, String errDesc) {
                                    showError("交易失败:" + errCode);
                                }

                                @Override
                                public void onGetTrackDataCipherSucc(String track1, String track2, String track3,
                                        String validData) {
                                    // Only non-null tracks and expiry data overwrite mPOSData, so
                                    // a null value leaves whatever the field held before.
                                    if (track2 != null)
                                        mPOSData.TRACK_2_35 = track2;
                                    if (track3 != null)
                                        mPOSData.TRACK_3_36 = track3;
                                    if (validData != null)
                                        mPOSData.EXP_DT_14 = validData;
                                    LogUtil.i("apk----TTXN_AMT_4--", "" + mPOSData.TTXN_AMT_4);
                                    InputPinParameter inputPinParameter= new InputPinParameter();
                                    // An empty PAN ends the flow here, before a PIN is requested,
                                    // because inputPin needs a card number.
                                    if (TextUtils.isEmpty(icCardNO)) {
                                        showError("获取数据失败");
                                    } else {
                                        inputPinParameter.setCardNO(icCardNO);
                                        inputPinParameter.setTimeout(100);//宿主设置密码键盘超时时间
                                        // The amount shown on the PIN pad comes from
                                        // mPOSData.TTXN_AMT_4, which this activity never sets
                                        // itself.
                                        inputPinParameter.setAmount(mPOSData.TTXN_AMT_4);
                                            manager.inputPin(inputPinParameter, new BasicReaderListeners.InputPinListener() {			
                                            @Override
                                            public void onError(int errCode, String errDesc) {
                                                showError("读取PIN密文错误："+errDesc);
                                            }					
                                            @Override
                                            public void onInputPinSucc(byte[] pinblock) {
                                                // The if covers only this assignment; the
                                                // BalanceQuery below starts whether or not pinblock
                                                // is null, and a null pinblock leaves PIN_DATA_52
                                                // unchanged.
                                                if (pinblock != null)
                                                    mPOSData.PIN_DATA_52 = ByteArrayUtils.byteArray2HexString(pinblock);
                                                    // The last argument is false on this path and true
                                                    // on the PBOC path; the result screen gets the
                                                    // callback's ret value under "KEY".
                                                    new BalanceQuery(BalanceQueryActivity.this, manager, new BaseSocketCtrl.CallBack() {
                                                        public void back(boolean ret, Object t) {
                                                            if (ret) {
                                                                startActivityCloseMine(new Intent(BalanceQueryActivity.this,
                                                                        BalanceSuccessResultActivity.class).putExtra("KEY", ret));
                                                            } else {
                                                                startActivityCloseMine(new Intent(BalanceQueryActivity.this,
                                                                        BalanceFailResultActivity.class).putExtra("KEY", ret));
                                                            }       
                                                        }
                                                    },false).start();//如果是ic卡需要发送55域
                                            }
                                        }); 
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Contact IC and contactless cards take this path; the reader's date and time
                    // feed the PBOC start parameters.
                    manager.getDateTime(new BasicReaderListeners.GetDateTimeListener() {
                        @Override
                        public void onGetDateTimeSucc(String dateTime) {
                            LogUtil.i("apk----dateTime", dateTime);
                            LogUtil.i("apk----TTXN_AMT_4", "" + mPOSData.TTXN_AMT_4);
                            StartPBOCParam param = new StartPBOCParam();

                            param.setTransactionType((byte)0x00);//交易类型
                            param.setAuthorizedAmount("000000000000");//授权金额
                            param.setOtherAmount("000000000000");//其他金额
                            // Both substrings are cut by position: for a 14-character dateTime,
                            // characters 2 to 7 become the six-character date and 8 to 13 the
                            // six-character time; a string shorter than 8 characters throws.
                            param.setDate(dateTime.substring(2, 8));//交易的日期
                            param.setTime(dateTime.substring(8, dateTime.length()));//交易的时间
                            param.setForbidContactCard(false);//为true时，禁止接触IC卡。
                            // Online processing is forced, so the session always waits for the
                            // host reply handled through onlineDataProcess below.
                            param.setForceOnline(true);//为true时，强制联机。
                            param.setForbidMagicCard(false);//为true时，禁止磁条卡。
                            param.setForbidContactlessCard(false);//为true时，禁止非接卡。
                            // Two listeners are passed: the EMV listener copies card data into
                            // mPOSData, and the start listener collects the PIN and IC data and
                            // sends the query.
                            manager.startPBOC(param, new BasicReaderListeners.EMVProcessListener() {

                                @Override
                                public void onError(int errCode, String errDesc) {
                                        // showError builds a dialog, so it is posted with
                                        // runOnUiThread rather than called directly from the
                                        // reader callback.
                                        runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                   showError("刷卡错误:" + errDesc);
                                                }
                                    });
                                }

                                @Override
                                public void onEMVProcessSucc(MPosEMVProcessResult result) {
                                    if (result.getTrack2() != null) {
                                        mPOSData.TRACK_2_35 = result.getTrack2();
                                    }
                                    if (result.getValidData() != null) {
                                        // validData is read as a string and cut to its first four
                                        // characters; data shorter than four characters makes
                                        // substring throw.
                                        mPOSData.EXP_DT_14 = new String(result.getValidData()).substring(0, 4);
                                    }
                                    if (result.getPan() != null) {
                                        // The same PAN is stored both for display and in PAN_2,
                                        // which showAcceptCaseStatus sets only on the magnetic
                                        // path.
                                        mPOSData.setPAN_2_SHOW(result.getPan());
                                        mPOSData.PAN_2 = result.getPan();
                                    }
                                    if (result.getPanSN() != null) {
                                        mPOSData.SEP_NUM_23= result.getPanSN();
                                    }
                                }
                            }, new PBOCStartListener() {

                                @Override
                                public void onError(int errCode, String errDesc) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showError("获取信息错误:" + errDesc);
                                        }
                                    });
                                }

                                @Override
                                public void onPBOCStartSuccess(StartPBOCResult result) {
                                    // Both byte arrays are stored as hex strings; a null array
                                    // leaves the matching mPOSData field unchanged.
                                    if (result.getPwdData() != null) {
                                        mPOSData.PIN_DATA_52 = ByteArrayUtils.byteArray2HexString(result.getPwdData());
                                    }
                                    if (result.getICCardData() != null) {
                                        mPOSData.IC_DAT_55 = ByteArrayUtils.byteArray2HexString(result.getICCardData());
                                    }
                                    new BalanceQuery(BalanceQueryActivity.this, manager, new BaseSocketCtrl.CallBack() {

                                        public void back(boolean ret, Object t) {
                                            // On failure the host message in F56 is shown; when
                                            // F56 is null or empty it is first set to a
                                            // communication-timeout text, so the dialog never
                                            // falls back to the generic failure text.
                                            if(!ret){
                                                if(TextUtils.isEmpty(mPOSData.F56)){
                                                    mPOSData.F56="通信超时";
                                                }
                                                // The PBOC session is stopped before the dialog
                                                // appears, because it is still open at this point.
                                                stopPBOCAndShowError(mPOSData.F56);
                                            }else {
                                                // On success, the host response code CPSCOD_39 and
                                                // the hex in IC_DAT_55, as they stand after the
                                                // query, are turned into bytes and given back to the
                                                // card for online processing.
                                                PBOCOnlineData p = new PBOCOnlineData();
                                                String emvData = mPOSData.IC_DAT_55;
                                                String authRespCode=mPOSData.CPSCOD_39;
                                                LogUtil.i("apk---mPOSData.CPSCOD_39", "" +mPOSData.CPSCOD_39);
                                                byte[] emvDatas = ByteArrayUtils.toByteArray(emvData);
                                                p.setAuthRespCode(ByteArrayUtils.getBytes(authRespCode));
                                                p.setOnlineData(emvDatas);
                                                LogUtil.i("apk---authRespCode", authRespCode);
                                                // This callback must finish before PBOCStop, since
                                                // the card session has to process the host data
                                                // first.
                                                manager.onlineDataProcess(p,
                                                        new PBOCOnlineDataProcessListener() {
                                                            @Override
                                                            public void onError(
                                                                    int errCode,
                                                                    String errDesc) {
                                                                LogUtil.i("apk---联机交易处理返回值:", "errCode:" + errCode
                                                                        + ";"
                                                                        + "errDesc:" + errDesc);
                                                                stopPBOCAndShowError(errDesc);
                                                            }

                                                            @Override
                                                            public void onPBOCOnlineDataProcess(
                                                                    OnlineDataProcessResult result) {
                                                                // The OnlineDataProcessResult is not examined: the
                                                                // outcome of the stop alone picks the success or the
                                                                // failure screen.
                                                                manager.PBOCStop(new PBOCStopListener() {
                                                                    @Override
                                                                    public void onPBOCStopSuccess() {
                                                                        // Passes false under "KEY", the same value
                                                                        // BalanceSuccessResultActivity uses when the extra
                                                                        // is missing.
                                                                        startActivityCloseMine(new Intent(BalanceQueryActivity.this,
                                                                            BalanceSuccessResultActivity.class).putExtra("KEY", false));
                                                                    }
                                                                    @Override
                                                                    public void onError(
                                                                            int errCode,
                                                                            String errDesc) {
                                                                        startActivityCloseMine(new Intent(BalanceQueryActivity.this,
                                                                                BalanceFailResultActivity.class));
                                                                    }
                                                                });
                                                            }
                                                        });
                                            }
                                        }
                                    }, true).start();
                                }
                            });
                        }
                        @Override
                        public void onError(int errCode, String errDesc) {
                            // A date read failure ends the flow before any PBOC session starts, so
                            // nothing needs to be stopped.
                            showError("获取交易日期失败:"+errDesc);        
                        }
                    });
                }
            }
        });
    }

    /**
     * Saves the PAN as the display value, then shows the processing hint and reveals the PAN row,
     * filled from getPAN_2_SHOW rather than from the raw PAN.
     */
    private void showAcceptCaseStatus(final String PAN) {
    	mPOSData.setPAN_2_SHOW(PAN);
        processing_hint.setText("受理中，请等待...");
        pan_layout.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        pan.setText(mPOSData.getPAN_2_SHOW());
    }
    
    /**
     * Stops the PBOC session on the reader, then shows the error whether or not the stop succeeds.
     */
    private void stopPBOCAndShowError(final String msg) {
        // Both stop outcomes show the same message, so the user sees the original error even when
        // the stop itself fails.
        manager.PBOCStop(new PBOCStopListener() {
            @Override
            public void onPBOCStopSuccess() {
                showError(msg);
            }
            @Override
            public void onError(int errCode, String errDesc) {
                showError(msg);
            }
        });
    }

    /**
     * A null or empty message falls back to a generic transaction-failed text, and pressing the
     * button finishes the activity, so every error ends the query.
     */
    private void showError(String msg){
    	UiUtil.showDialog(this, "温馨提示", TextUtils.isEmpty(msg)?"交易失败":msg, android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
    }
}
