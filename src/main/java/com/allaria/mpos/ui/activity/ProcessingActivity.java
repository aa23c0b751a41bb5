/*
 * Runs one card sale or sale reversal on a card reader, from waiting for the card through to
 * opening the result screen. onCreate asks the reader for a card, then either reads the PAN,
 * encrypted tracks and PIN of a magnetic card, or reads the reader clock and runs the PBOC flow of
 * a chip card, which returns the PIN block and field 55 data. Once PIN data is captured,
 * SignatureActivity is started with request code SENDMAC, and onActivityResult calls startMAR.
 * startMAR runs a Gather task, or a GatherCancel task for a reversal, hands the host reply back to
 * the chip where needed, then runs Signature and opens a result screen. A leading "-" in
 * TTXN_AMT_4_SHOW marks a reversal at every step, and every error ends in a dialog that finishes
 * the activity.
 */
package com.allaria.mpos.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import com.allaria.mpos.model.Gather;
import com.allaria.mpos.model.GatherCancel;
import com.allaria.mpos.model.Signature;
import com.allaria.mpos.socket.BaseSocketCtrl.CallBack;
import com.allaria.mpos.utils.ByteArrayUtils;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.UiUtil;
import com.cybelor.welnovio.R;

import java.io.File;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 交易中确认框
 */
public class ProcessingActivity extends BaseActivity {
	/**
	 * Set from the Gather or GatherCancel callback in the chip path and read later inside the
	 * PBOCStop success callback, which picks between ResultActivity and the Signature task; being
	 * static, they are shared by every instance of this activity.
	 */
	public static int obj;
	public static boolean ret;
	/**
	 * Points to this activity and is passed as the context to the Gather, GatherCancel and
	 * Signature tasks.
	 */
	BaseActivity activity;
	@ViewInject(id=R.id.processing_layout_card_num)       View processing_layout_card_num;       
	@ViewInject(id=R.id.processing_layout_sum)       View processing_layout_sum;       
	@ViewInject(id=R.id.processing_line1)       View processing_line1;       
	@ViewInject(id=R.id.processing_line2)       View processing_line2;   
	@ViewInject(id=R.id.processing_layout_order)       View processing_layout_order;       
	
	@ViewInject(id=R.id.processing_hint)       TextView processing_hint;   
	@ViewInject(id=R.id.processing_card_num)   TextView processing_card_num;   
	@ViewInject(id=R.id.processing_sum)        TextView processing_sum;       
	@ViewInject(id=R.id.processing_order)        TextView processing_order;       
	
	/**
	 * Request code for SignatureActivity; onActivityResult also compares resultCode and
	 * SignatureUploadActivity.resu against this value.
	 */
	final int SENDMAC=205;
	/**
	 * Holds a copy of SignatureUploadActivity.resu while onActivityResult runs and is reset to 0
	 * once startMAR has been called.
	 */
	int resu=0;

	/**
	 * Left empty so the title-bar back action does nothing while a transaction is running.
	 */
	@Override
	public void back(View btn) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("apk", mPOSData+"///");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_processing);
		FinalActivity.initInjectedView(this);
		ActivityList.activityList.add(this);
		activity=this;
		Log.d("apk", mPOSData+"///");
		// A leading minus marks a reversal; for example "-12.50" sets the reversal title and shows
		// "12.50", because substring(1) drops only the first character.
		if (mPOSData.TTXN_AMT_4_SHOW.indexOf("-")==0) {
			setTitleText("消费撤销");
			processing_sum.setText(mPOSData.TTXN_AMT_4_SHOW.substring(1, mPOSData.TTXN_AMT_4_SHOW.length()));
		}else {
			setTitleText("消费");
			processing_sum.setText(mPOSData.TTXN_AMT_4_SHOW);
		}
		LogUtil.i("交易金额为--》金额mPOSData.TTXN_AMT_4", mPOSData.TTXN_AMT_4+"分钱");
		// Waits for a magnetic, chip or contactless card; the amount TTXN_AMT_4 is passed through
		// unchanged, and the log line treats it as fen.
		manager.checkCard(CardType.MAG_IC_RF_CARD,mPOSData.TTXN_AMT_4,300,new CheckCardListener() {
			@Override
			public void onError(int errCode, String msg) {
				showError(msg+"( P "+errCode+")");
			}
			@Override
			public void onWaitingCardSucc(com.pax.xintuopay.mis.Enum.CardType cardType) {
				// Stored because startMAR later branches on this same card type.
				mPOSData.cardType=cardType;
				LogUtil.i("银行卡已插入--》", "判断卡类型");

				//若是磁条卡
				if(CardType.MAGNETIC_CARD.equals(mPOSData.cardType)){
					LogUtil.i("该卡类型为--》", "磁条卡");
					// The plain PAN is read first because it is needed both for display and as the
					// card number for PIN entry.
					manager.getPANPlain(new BasicReaderListeners.GetPANListener() {

						@Override
						public void onError(int err, String msg) {
							showError(msg+"( P "+err+")");
							LogUtil.i("获取PAN明文错误--》", msg);
						}

						@Override
						public void onGetPANSucc(String pan) {

							mPOSData.PAN_2=pan;
							showAcceptCaseStatus(pan);
							// Final copy so that the nested PIN callback can still read the PAN.
							final String icCardNO=pan;
							
							manager.getTrackDataCipher(new BasicReaderListeners.GetTrackDataCipherListener() {
								@Override
								public void onError(int errCode, String errDesc) {
									showError(errDesc+"( P "+errCode+")");
									LogUtil.i("获取磁道密文错误--》", errDesc);
								}

								@Override
								public void onGetTrackDataCipherSucc(String track1, String track2, String track3, String validData) {
									// Each field is written only when the reader returns a value,
									// so a null track leaves whatever mPOSData already held.
									if(track2!=null) {

										mPOSData.TRACK_2_35=track2;
									}
									if(track3!=null) {

										mPOSData.TRACK_3_36=track3;
									}
									if(validData!=null) {

										mPOSData.EXP_DT_14=validData;
									}

									LogUtil.i("apk----track1--", ""+(track1!=null));
									LogUtil.i("apk----track2--",""+(track2!=null) );
									LogUtil.i("apk----track3--",""+ (track3!=null));
									LogUtil.i("apk----validData--",""+ (validData!=null));

									InputPinParameter param = new InputPinParameter();
									// An empty PAN skips PIN entry and shows an error built from
									// F56 and CPSCOD_39.
									if(TextUtils.isEmpty(icCardNO)){
										showError(mPOSData.F56+"( T "+mPOSData.CPSCOD_39+")");
									}else{
										param.setCardNO(icCardNO);
										param.setTimeout(100);
										param.setAmount(mPOSData.TTXN_AMT_4);
										manager.inputPin(param, new BasicReaderListeners.InputPinListener() {
											@Override
											public void onError(int errCode, String errDesc) {
												showError(errDesc+"( P "+errCode+")");
											}

											@Override
											public void onInputPinSucc(byte[] bytes) {

												// A null or empty PIN block sends message 1 to
												// messageHandler, which shows the missing-PIN
												// dialog; otherwise the hex PIN goes to PIN_DATA_52
												// and signing starts.
												if(bytes != null && bytes.length > 0) {

													mPOSData.PIN_DATA_52= ByteArrayUtils.byteArray2HexString(bytes);
													LogUtil.i("apk---mPOSData.TTXN_AMT_4_SHOW.indexOf--", mPOSData.TTXN_AMT_4_SHOW.indexOf("-")==0?true:false);

													// The result of this activity comes back through
													// onActivityResult, which starts the upload.
													startActivityForResult(new Intent(ProcessingActivity.this,SignatureActivity.class), SENDMAC);
												}else{
													//1是密码缺失的标志
													messageHandler.sendEmptyMessage(1);
												}
											}
										});
									}
								}
							});
						}

					});
				}else{
					LogUtil.i("卡类型为--》", "该银行卡为芯片卡");
					// The chip path reads the reader's clock first because StartPBOCParam needs a
					// transaction date and time.
					manager.getDateTime(new BasicReaderListeners.GetDateTimeListener() {
						
						@Override
						public void onGetDateTimeSucc(final String dateTime) {
							LogUtil.i("获取时间成功时间为--》apk----dateTime", dateTime);
							LogUtil.i("获取交易金额（分）apk----TTXN_AMT_4", mPOSData.TTXN_AMT_4);
							StartPBOCParam param=new StartPBOCParam();
							byte emvTradeType=0x00;
							param.setTransactionType(emvTradeType);
							param.setAuthorizedAmount(mPOSData.TTXN_AMT_4);
							// No cashback or other amount: twelve zero digits.
							param.setOtherAmount("000000000000");
							// For a 14-character value, characters 2 to 7 become the six-digit
							// date and the rest becomes the time; a value shorter than 8
							// characters throws StringIndexOutOfBoundsException.
							param.setDate(dateTime.substring(2, 8));
							param.setTime(dateTime.substring(8, dateTime.length()));
							param.setForbidContactCard(false);
							// Online processing is requested, which matches startMAR later passing
							// the host's response code and field 55 back to the card.
							param.setForceOnline(true);
							param.setForbidMagicCard(false);
							param.setForbidContactlessCard(false);
							// Takes two listeners: the EMV listener receives card data before PIN
							// entry, and the start listener receives the PIN block and field 55
							// when the card flow ends.
							manager.startPBOC(param, new BasicReaderListeners.EMVProcessListener() {

								@Override
								public void onError(int errCode, String errDesc) {
									showError(errDesc);
									LogUtil.i("开始交易时错误--》", errDesc);
								}

								@Override
								public void onEMVProcessSucc(MPosEMVProcessResult mPosEMVProcessResult) {
									LogUtil.i("交易处理监听器接口--》 ", "该监听器在输密码之前调用 获得二磁道数据");
									MPosEMVProcessResult.CardHolderAuthentication authentication = mPosEMVProcessResult.getAuthentication();
									// A fallback result shows F56 as an error on the UI thread and
									// leaves the card fields unset.
									if (authentication == MPosEMVProcessResult.CardHolderAuthentication.IC_FALL_BACK) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showError(mPOSData.F56);
												LogUtil.i("获得二磁道数据时错误--》", mPOSData.F56+"");
											}
										});
									} else {
										if(mPosEMVProcessResult.getTrack2() != null) {
											mPOSData.TRACK_2_35=mPosEMVProcessResult.getTrack2();
										}
										if(mPosEMVProcessResult.getValidData() != null) {
											// The valid-data bytes are turned into a String and
											// only the first four characters are kept; fewer than
											// four characters throws.
											mPOSData.EXP_DT_14=new String(mPosEMVProcessResult.getValidData()).substring(0, 4);
										}
										if(mPosEMVProcessResult.getPan() != null) {
											mPOSData.setPAN_2_SHOW(mPosEMVProcessResult.getPan());
											mPOSData.PAN_2=mPosEMVProcessResult.getPan();
										}
										if(mPosEMVProcessResult.getPanSN() != null) {
											mPOSData.SEP_NUM_23=mPosEMVProcessResult.getPanSN();
										}
										showAcceptCaseStatus(mPOSData.getPAN_2_SHOW());
									}
								}
								


							}, new PBOCStartListener() {
								
								@Override
								public void onError(int errorCode, final String message) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showError(message);
											LogUtil.i("开始交易--》", "开始交易遇到的错误为"+message);
										}
									});
								}

								@Override
								public void onPBOCStartSuccess(StartPBOCResult result){
									LogUtil.i("交易结束--》", "返回密码 55域等信息");
									// A null PIN block is treated the same way as an all-zero one:
									// message 1 goes to messageHandler.
									if(result.getPwdData()!=null){
										String pwd=ByteArrayUtils.byteArray2HexString(result.getPwdData());
										// Strips every '0' from the hex text, so an empty
										// remainder means the block was all zeros; for example
										// "0000" becomes "" and counts as missing, while "0012"
										// becomes "12" and goes on.
										String pas=pwd.replace("0","");
										LogUtil.i("交易结束后的密码信息--》", "///是否为空"+pas.equals(""));
										if(pas.equals("")){
											//1是密码缺失的标志
											messageHandler.sendEmptyMessage(1);
											Log.e("交易时缺少密码", "psw"+pwd);
										}else {
											// Field 52 and field 55 are both hex-encoded before
											// being stored, and SignatureActivity is only started
											// when both are present.
											mPOSData.PIN_DATA_52= ByteArrayUtils.byteArray2HexString(result.getPwdData());
											// The signature step starts only when field 55 chip
											// data is present alongside a PIN; without it the
											// sale ends with an error.
											if(result.getICCardData()!=null){
												LogUtil.i("金额--》apk---mPOSData.TTXN_AMT_4_SHOW", mPOSData.TTXN_AMT_4_SHOW.indexOf("-") + "金额" + mPOSData.TTXN_AMT_4_SHOW);
												mPOSData.IC_DAT_55=ByteArrayUtils.byteArray2HexString(result.getICCardData());
												startActivityForResult(new Intent(ProcessingActivity.this,SignatureActivity.class), SENDMAC);
											}else{
												showError("交易失败");
											}
										}
									}else{
										messageHandler.sendEmptyMessage(1);
										Log.e("交易时缺少密码", "密码未输入");
									}
								}

							});
						}

						@Override
						public void onError(int errCode, String errDesc) {
							showError(errDesc);
							LogUtil.i("开始交易时错误--》", errDesc);
						}
					});
				}
			}
		});
	}
	

	/**
	 * Stores the display PAN and shows the card number and amount rows; the hint is set twice, so
	 * the second text is what the user sees, and the order row appears only when mPOSData.order is
	 * not null.
	 */
	private void showAcceptCaseStatus(String PAN_2_SHOW){
		LogUtil.i("获取二磁道数据成功", "UI显示受理中，请输入银行卡密码");
		mPOSData.setPAN_2_SHOW(PAN_2_SHOW);
		processing_hint.setText("受理中，请等待...");
		processing_layout_card_num.setVisibility(View.VISIBLE);
		processing_layout_sum.setVisibility(View.VISIBLE);
		processing_line2.setVisibility(View.VISIBLE);
		processing_card_num.setText(mPOSData.getPAN_2_SHOW());
		processing_hint.setText("请输入密码...");
		if(mPOSData.order!=null){
			processing_layout_order.setVisibility(View.VISIBLE);
			processing_line1.setVisibility(View.VISIBLE);
			processing_order.setText(mPOSData.order);
		}
	}

	/**
	 * Four branches, by magnetic versus other card and by sale versus reversal; a failure opens
	 * ResultActivity with the message code in "KEY", and a success runs Signature and opens
	 * SignatureResultActivity with "KEY" set to its outcome and "KEY1" to its code.
	 */
	public void startMAR(){
		//判断是否是磁条卡
		if(CardType.MAGNETIC_CARD.equals(mPOSData.cardType)){
			LogUtil.i("上传交易--》","磁条卡");
			if (mPOSData.TTXN_AMT_4_SHOW.indexOf("-")==0) {
				new GatherCancel(activity,manager, new CallBack() {
					@Override
					public void back(boolean ret, Object msg) {
						LogUtil.i("apk---ret--", ret);
						if(ret){
							new Signature(activity,manager, new CallBack() {
								@Override
								public void back(boolean ret, Object msg) {
									// msg is cast to Integer here, so a callback that returns any
									// other type throws ClassCastException.
									startActivityCloseMine(
											new Intent(ProcessingActivity.this, SignatureResultActivity.class)
											.putExtra("KEY", ret).putExtra("KEY1", (Integer)msg));							
								}
							}).start();
						}else{
							startActivityCloseMine(
									new Intent(ProcessingActivity.this, ResultActivity.class).putExtra("KEY", (Integer)msg));						
						}
					}
				}).start();
			}else{
				new Gather(activity,manager, new CallBack() {
					@Override
					public void back(boolean ret, Object msg) {
						LogUtil.i("apk---ret-", ret);
						if(ret){
							Log.d("proce", ret+"///"+msg);
							new Signature(activity,manager, new CallBack() {
								@Override
								public void back(boolean ret, Object msg) {
									Log.d("aaa",ret+"//"+msg.toString());
									startActivityCloseMine(
											new Intent(ProcessingActivity.this, SignatureResultActivity.class)
											.putExtra("KEY", ret).putExtra("KEY1", (Integer)msg));							
								}
							}).start();
						}else{
							startActivityCloseMine(
									new Intent(ProcessingActivity.this, ResultActivity.class).putExtra("KEY", (Integer)msg));						
						}
					}
				}).start();
			}
		}else{
			// Chip and contactless cards both reach this branch, because only magnetic cards are
			// handled above.
			if (mPOSData.TTXN_AMT_4_SHOW.indexOf("-")==0) {
				new GatherCancel(activity, manager, new CallBack() {
					@Override
					public void back(boolean ret, Object msg) {
						if(!ret){
							// An empty F56 is replaced with a timeout message before the PBOC
							// session is stopped and the error is shown.
							if(TextUtils.isEmpty(mPOSData.F56)){
								mPOSData.F56="通信超时";
							}
							stopPBOCAndShowError(mPOSData.F56);
						}else{
							// Saved into the static fields so that the PBOCStop callback further
							// down can read them.
							ProcessingActivity.ret=ret;
							ProcessingActivity.obj=(Integer)msg;
							PBOCOnlineData onlineData = new PBOCOnlineData();
							// The stored field 55 hex string is turned back into bytes and sent
							// with CPSCOD_39 as the authorization response code, so the card can
							// finish its online step.
							String emvData =  mPOSData.IC_DAT_55;
							String authRespCode =  mPOSData.CPSCOD_39;
							byte[] emv55Data = ByteArrayUtils.toByteArray(emvData);
							LogUtil.i("apk---authRespCode",authRespCode );

							onlineData.setAuthRespCode(ByteArrayUtils.getBytes(authRespCode));
							onlineData.setOnlineData(emv55Data);
							Log.i("PBOC联机处理——》","进行中..." );
							manager.onlineDataProcess(onlineData, new PBOCOnlineDataProcessListener() {
								
								@Override
								public void onPBOCOnlineDataProcess(OnlineDataProcessResult result) {
									Log.i("PBOC联机处理--》", "成功");
									// The PBOC session is stopped after the online reply is
									// processed and before Signature runs, and a stop error ends
									// in the error dialog.
									manager.PBOCStop(new PBOCStopListener() {

										@Override
										public void onPBOCStopSuccess() {
											Log.i("PBOC联机处理--》", "PBOC处理结束");
											if(!ProcessingActivity.ret){
												startActivityCloseMine(
														new Intent(ProcessingActivity.this, ResultActivity.class).putExtra("KEY", ProcessingActivity.obj));
											}else{
												new Signature(activity,manager, new CallBack() {
													@Override
													public void back(boolean ret, Object msg) {
														Log.i("PBOC联机处理结束--》", "跳转成功或失败界面");
														startActivityCloseMine(
																new Intent(ProcessingActivity.this, SignatureResultActivity.class)
																.putExtra("KEY", ret).putExtra("KEY1", (Integer)msg));							
													}
												}).start();
											}
										}

										@Override
										public void onError(int code, String msg) {
											showError(msg);
											Log.i("PBOC联机处理结束时报错--》","错误为:"+ msg);
										}
									});
								}

								@Override
								public void onError(int code, String msg) {
									Log.d("process",msg+"//"+code);
									stopPBOCAndShowError(msg);
									Log.i("PBOC联机处理出错--》","错误为："+ msg);
								}
							});
						}
					}
				}).start();
			}else{
				new Gather(activity, manager, new CallBack() {
					@Override
					public void back(boolean ret, Object msg) {
						if(!ret){
							// Unlike the reversal branch, an empty F56 is not replaced here;
							// showError then falls back to its generic failure text.
							stopPBOCAndShowError(mPOSData.F56);
						}else{
							Log.d("processcheck", ""+ret);
							ProcessingActivity.ret=ret;
							ProcessingActivity.obj=(Integer)msg;
							PBOCOnlineData onlineData = new PBOCOnlineData();
							String emvData =  mPOSData.IC_DAT_55;
							String authRespCode =  mPOSData.CPSCOD_39;
							byte[] emv55Data = ByteArrayUtils.toByteArray(emvData);
							onlineData.setAuthRespCode(ByteArrayUtils.getBytes(authRespCode));
							onlineData.setOnlineData(emv55Data);
							LogUtil.i("apk---authRespCode",authRespCode );
							//是IC卡?
							if(CardType.IC_CARD.equals(mPOSData.cardType)) {
								manager.onlineDataProcess(onlineData, new PBOCOnlineDataProcessListener() {

									@Override
									public void onPBOCOnlineDataProcess(OnlineDataProcessResult result) {
										manager.PBOCStop(new PBOCStopListener() {
											
											@Override
											public void onPBOCStopSuccess() {
												LogUtil.i("apk---ProcessingActivity.this.ret", ProcessingActivity.ret);
												if (!ProcessingActivity.ret) {
													startActivityCloseMine(
															new Intent(ProcessingActivity.this,ResultActivity.class).putExtra("KEY", ProcessingActivity.obj));
													Log.d("aplpro", ProcessingActivity.obj+"");
												}else{
													new Signature(activity,manager, new CallBack() {
														@Override
														public void back(boolean ret, Object msg) {
															startActivityCloseMine(
																	new Intent(ProcessingActivity.this, SignatureResultActivity.class)
																	.putExtra("KEY", ret).putExtra("KEY1", (Integer)msg));							
														}
													}).start();
												}
											}

											@Override
											public void onError(int code, String msg) {
												showError(msg);	
											}
										});
									}

									@Override
									public void onError(int code, String msg) {
										Log.d("processing",msg+"//"+code);
										stopPBOCAndShowError(msg);
									}
								});

							}else{
								new Signature(activity,manager, new CallBack() {
									
									@Override
									public void back(boolean ret, Object msg) {
										startActivityCloseMine(
												new Intent(ProcessingActivity.this, SignatureResultActivity.class)
												.putExtra("KEY", ret).putExtra("KEY1", (Integer)msg));							
									}
								}).start();
							}
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Posts the hint change to the UI thread, so it can be called from reader callback threads.
	 */
	public void settext(){
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				processing_hint.setText("进行交易中...");
							
			}
		});
	}
	/**
	 * An empty message shows the generic failure text, and pressing the dialog button finishes the
	 * activity, which ends the transaction screen.
	 */
	private void showError(String msg) {
		UiUtil.showDialog(this, "温馨提示", TextUtils.isEmpty(msg) ? "交易失败" : msg, android.R.drawable.ic_dialog_alert,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
	}

	/**
	 * Stops the PBOC session on the reader, then shows the error whether or not the stop succeeds.
	 */
	private void stopPBOCAndShowError(final String msg) {
		// Both outcomes show the same msg, and the reader's own stop error is dropped.
		manager.PBOCStop(new PBOCStopListener() {
			@Override
			public void onPBOCStopSuccess() {
				showError(msg);
			}

			@Override
			public void onError(int code, String errDesc) {
				showError(msg);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed so that the user cannot leave in the middle of a transaction.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Every message shows the missing-PIN dialog; callers send what=1, but handleMessage never
	 * checks what.
	 */
	Handler messageHandler=new Handler(){
		public void handleMessage(Message msg) {
			showError("密码缺失");
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Copies the static result that SignatureUploadActivity leaves behind.
		resu=SignatureUploadActivity.resu;
		// The signature file at filepath + fileName is deleted before the result is checked, so it
		// is removed on success and failure alike, and the delete's return value is ignored.
		File file = new File(mPOSData.filepath + mPOSData.fileName);
		Log.d("apkpro", file.getAbsolutePath());
		file.delete();
		// The non-short-circuit | evaluates both comparisons, and either a resultCode of 205 or a
		// resu of 205 starts the upload.
		if(resultCode==SENDMAC|resu==SENDMAC){	
			processing_hint.setText("进行交易中...");
			startMAR();
			resu=0;
			
		}else{
			showError("交易失败");
		}
	}
}
