/*
 * Runs a balance inquiry on a card reader held in `manager` and passes card data between steps
 * through the shared `mPOSData`. After a card is detected, the magnetic-stripe path reads the PAN,
 * then the encrypted tracks, then the PIN, and runs a `TransactionTask`. The IC path reads the
 * reader's date and time and starts PBOC with forced online processing. Its EMV and start
 * callbacks fill the card fields, and the start callback launches a `TransactionTask`, then
 * `onlineDataProcess`, then `PBOCStop`. Each reader call is issued only from the previous call's
 * success callback, and any error ends in `showError`, which closes the screen.
 */
package com.pritetec.mpos.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pritetec.mpos.task.TransactionTask;
import com.pritetec.mpos.callback.ResultCallback;
import com.pritetec.mpos.data.entity.ActivityList;
import com.landicorp.android.mpos.reader.PBOCOnlineDataProcessListener;
import com.landicorp.android.mpos.reader.PBOCStartListener;
import com.landicorp.android.mpos.reader.PBOCStopListener;
import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.BasicReaderListeners.CardType;
import com.landicorp.mpos.reader.BasicReaderListeners.EMVProcessListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetDateTimeListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetPANListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetTrackDataCipherListener;
import com.landicorp.mpos.reader.BasicReaderListeners.InputPinListener;
import com.landicorp.mpos.reader.BasicReaderListeners.WaitingCardListener;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.ByteArrayUtils;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.UiUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class BalanceQueryActivity extends BaseActivity {
	@ViewInject(id = R.id.processing_hint)
    TextView processing_hint;
	@ViewInject(id = R.id.pan_layout)
    View pan_layout;
	@ViewInject(id = R.id.pan)
    TextView pan;
	@ViewInject(id = R.id.line)
    View line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_waiting);
		ActivityList.activityList.add(this);
		// The `@ViewInject` fields stay null until this runs, and it looks them up in the layout
		// set just above, so it must follow `setContentView`.
		FinalActivity.initInjectedView(this);
		setTitleText("查询余额");
		// Both magnetic and IC cards are accepted here, and the branch inside `onWaitingCardSucc`
		// picks the path from the reported type.
		manager.waitingCard(
				BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD,
				"000000000000", 100, new WaitingCardListener() {

					@Override
					public void onError(int errCode, String errDesc) {
						showError("等待超时:" + errCode);
					}

					@Override
					public void onWaitingCardSucc(final CardType cardType) {
						// The type is stored before branching, and any type other than
						// `MAGNETIC_CARD` takes the IC path below.
						mPOSData.cardType = cardType;
						// 卡类型为磁条卡
						if (CardType.MAGNETIC_CARD.equals(mPOSData.cardType)) {
							manager.getPANPlain(new GetPANListener() {
								@Override
								public void onError(int errCode, String errDesc) {
									showError("获取PAN失败" + errCode);
								}

								@Override
								public void onGetPANSucc(final String cardPan) {
									mPOSData.cardNo = cardPan;
									// Shows the masked number before track data and PIN are read,
									// so the user sees which card is being processed.
									showAcceptCaseStatus(cardPan);
									manager.getTrackDataCipher(new GetTrackDataCipherListener() {
										@Override
										public void onError(int errCode, String errDesc) {
											showError("交易失败:" + errCode);
										}

										@Override
										public void onGetTrackDataCipherSucc(
												String track1, String track2,
												String track3, String validData) {
											// Each null check keeps whatever value `mPOSData`
											// already held for that field, and `track1` is never
											// stored.
											if (track2 != null) {
												mPOSData.track2 = track2;
											}
											if (track3 != null) {
												mPOSData.track3 = track3;
											}
											if (validData != null) {
												mPOSData.validData = validData;
											}
											LogUtil.i("apk----TTXN_AMT_4--", ""+ mPOSData.amount);
											final InputPinParameter parameter = new InputPinParameter();
											// The PAN is checked only after the tracks are read,
											// so an empty PAN still costs a track read before the
											// error dialog appears.
											if(TextUtils.isEmpty(cardPan)){
												showError("获取数据失败");
											}else{
												parameter.setCardNO(cardPan);
												parameter.setTimeout(100L);
												// The PIN prompt takes `mPOSData.amount`, which this
												// activity never assigns, so it carries whatever
												// value the shared data already holds.
												parameter.setAmount(mPOSData.amount);
												manager.inputPin(parameter,
														new InputPinListener() {
															@Override
															public void onError(
																	int errCode,
																	String errDesc) {
																showError("读取PIN密文错误："
																		+ errDesc);
															}

															@Override
															public void onInputPinSucc(
																	byte[] pinblock) {
																// A null PIN block leaves any earlier `pinBlock` in
																// place, and the transaction still starts.
																if (pinblock != null) {
																	mPOSData.pinBlock = ByteArrayUtils.byteArray2HexString(pinblock);
																}
																// The last argument is `false` on this path and
																// `true` on the IC path, and the task reports its
																// outcome through `back`.
																new TransactionTask(
																		BalanceQueryActivity.this,
																		manager,
																		new ResultCallback() {
																			@Override
																			public void back(
																					boolean success,
																					Object data) {
																				// Both branches pass the outcome under "KEY" and
																				// close this screen, so the user cannot come back to
																				// it with Back.
																				if (success) {
																					startActivityCloseMine(new Intent(
																							BalanceQueryActivity.this,
																							BalanceSuccessResultActivity.class)
																							.putExtra("KEY",success));
																				} else {
																					startActivityCloseMine(new Intent(
																							BalanceQueryActivity.this,
																							BalanceFailResultActivity.class)
																							.putExtra("KEY",success));
																				}
																			}
																		}, false)
																		.start();

															}
														});
											}
										}
									});
								}
							});
						} else {
							// 卡类型为IC卡
							manager.getDateTime(new GetDateTimeListener() {
								@Override
								public void onError(int errCode, String errDesc) {
									showError("获取交易日期失败:" + errDesc);
								}

								@Override
								public void onGetDateTimeSucc(String dateTime) {
									// The date and time are logged before being sliced into the
									// PBOC parameters below.
									LogUtil.i("apk----dateTime", dateTime);
									LogUtil.i("apk----TTXN_AMT_4", ""+ mPOSData.amount);
									StartPBOCParam param = new StartPBOCParam();
									param.setTransactionType((byte) 0);
									param.setAuthorizedAmount("000000000000");
									param.setOtherAmount("000000000000");
									// The date is characters 2 to 7 (six characters), and the time
									// is everything from index 8 on; a string shorter than 8
									// characters throws `StringIndexOutOfBoundsException` here.
									param.setDate(dateTime.substring(2, 8));
									param.setTime(dateTime.substring(8,dateTime.length()));
									// Forcing online processing is what makes the
									// `TransactionTask` and `onlineDataProcess` steps below take
									// part in the flow, and the three forbid flags leave every
									// card interface allowed.
									param.setForceOnline(true);
									param.setForbidContactCard(false);
									param.setForbidMagicCard(false);
									param.setForbidContactlessCard(false);

									manager.startPBOC(param,
											new EMVProcessListener() {

												@Override
												public void onError(int errCode,
														final String errDesc) {
													// Unlike the magnetic path, errors from PBOC
													// callbacks are posted to the UI thread before the
													// dialog is shown.
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															showError("刷卡错误:"
																	+ errDesc);
														}
													});
												}

												// This callback only fills `mPOSData`, while the
												// transaction is launched from `onPBOCStartSuccess`,
												// which relies on these fields being set.
												@Override
												public void onEMVProcessSucc(
														MPosEMVProcessResult result) {
													if (result.getTrack2() != null) {
														mPOSData.track2 = result.getTrack2();
													}
													if (result.getValidData() != null) {
														// The valid-date bytes are decoded with the platform
														// default charset and cut to their first 4
														// characters; fewer than 4 characters throws.
														mPOSData.validData = new String(result.getValidData()).substring(0, 4);
													}
													if (result.getPan() != null) {
														// The PAN is stored twice, through `setPan`, which
														// feeds the masked number on the result screen, and
														// as `cardNo`.
														mPOSData.setPan(result.getPan());
														mPOSData.cardNo = result.getPan();
													}
													if (result.getPanSN() != null) {
														mPOSData.panSn = result.getPanSN();
													}
												}
											}, new PBOCStartListener() {

												@Override
												public void onError(int errCode,
														final String errDesc) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															showError("获取信息错误:"
																	+ errDesc);
														}
													});
												}

												@Override
												public void onPBOCStartSuccess(
														StartPBOCResult data) {
													// The PIN block and the IC data come back as byte
													// arrays and are stored as hex strings.
													if (data.getPwdData() != null) {
														mPOSData.pinBlock = ByteArrayUtils
																.byteArray2HexString(data.getPwdData());
													}
													if (data.getICCardData() != null) {
														mPOSData.icCardData = ByteArrayUtils
																.byteArray2HexString(data.getICCardData());
													}
													// The `true` flag distinguishes this call from the
													// magnetic path, and the online step runs only when
													// the task reports success.
													new TransactionTask(BalanceQueryActivity.this,manager, new ResultCallback() {
														@Override
														public void back(boolean isSuccess,Object data) {
															if(!isSuccess){
																// 交易失败
																if(TextUtils.isEmpty(mPOSData.errorMsg)){
																	mPOSData.errorMsg = "通信超时";
																}
																// The reader's PBOC session is stopped before the
																// error is shown, and both stop outcomes show the
																// same message.
																manager.PBOCStop(new PBOCStopListener() {
																	@Override
																	public void onError(int errCode,String errDesc) {
																		showError(mPOSData.errorMsg);
																	}
																	@Override
																	public void onPBOCStopSuccess() {
																		showError(mPOSData.errorMsg);
																	}
																});
															}else{
																// The online result is built from the hex IC data
																// stored in `onPBOCStartSuccess` and the
																// `authRespCode` left in `mPOSData` by the
																// transaction task.
																PBOCOnlineData emvResult = new PBOCOnlineData();
																String emvData = mPOSData.icCardData;
																String authRespCode = mPOSData.authRespCode;
																LogUtil.i("apk---mPOSData.CPSCOD_39", mPOSData.authRespCode+"");
																byte[] onlineData = ByteArrayUtils.toByteArray(emvData);
																byte[] authCode = ByteArrayUtils.getBytes(authRespCode);
																emvResult.setAuthRespCode(authCode);
																emvResult.setOnlineData(onlineData);
																LogUtil.i("apk---authRespCode", authRespCode);
																// 联机交易处理
																manager.onlineDataProcess(emvResult,new PBOCOnlineDataProcessListener() {

																			@Override
																			public void onError(int errCode,String errDesc) {
																				LogUtil.i("apk---联机交易处理返回值:","errCode:" + errCode
																								+ ";errDesc:" + errDesc);
																				// If online processing fails, the session is still
																				// stopped, and either stop outcome leads to the
																				// failure screen.
																				manager.PBOCStop(new PBOCStopListener() {
																							@Override
																							public void onError(int errCode,String errDesc) {
																								startActivityCloseMine(new Intent(BalanceQueryActivity.this,BalanceFailResultActivity.class));
																							}
																							@Override
																							public void onPBOCStopSuccess() {
																								startActivityCloseMine(new Intent(BalanceQueryActivity.this,BalanceFailResultActivity.class));
																							}
																						});
																			}

																			@Override
																			public void onPBOCOnlineDataProcess(OnlineDataProcessResult arg0) {
																				// After online processing the session is stopped,
																				// and the success screen opens only when the stop
																				// succeeds; a stop error leads to the failure
																				// screen.
																				manager.PBOCStop(new PBOCStopListener() {
																							@Override
																							public void onError(int errCode,String errDesc) {
																								startActivityCloseMine(new Intent(BalanceQueryActivity.this,BalanceFailResultActivity.class));
																							}
																							@Override
																							public void onPBOCStopSuccess() {
																								startActivityCloseMine(new Intent(BalanceQueryActivity.this,BalanceSuccessResultActivity.class).putExtra("KEY",false));
																							}
																						});
																			}
																		});
															}
														}
													},true).start();
												}
											});
								}
							});
						}

					}
				});
	}

	/**
	 * 展示受理卡号
	 */
	final void showAcceptCaseStatus(String cardPan) {
		// The PAN is stored before `getMaskedPan` is called, so the masked text reflects this
		// card.
		mPOSData.setPan(cardPan);
		processing_hint.setText("受理中，请等待...");
		pan_layout.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		pan.setText(mPOSData.getMaskedPan());
	}

	/**
	 * 弹出错误对话框，点击后关闭页面
	 */
	final void showError(String msg) {
		// A null or empty message falls back to a default, and every message gets the same retry
		// suffix appended.
		if (TextUtils.isEmpty(msg)) {
			msg = "交易失败";
		}
		UiUtil.showDialog(this, "警告", msg + "，请重新交易",
				android.R.drawable.ic_dialog_alert,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closing the dialog finishes the query screen, which ends the flow with
						// no result screen.
						finish();

					}
				});
	}
}
