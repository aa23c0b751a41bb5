/*
 * Drives one card payment screen: onCreate shows the amount and asks the reader to wait for a
 * magnetic or IC card, then nested reader callbacks read card data and the PIN into the shared
 * mPOSData. Once a PIN is captured, SignatureActivity is opened for a result. When it returns,
 * onActivityResult deletes the signature file and calls startMAR. startMAR runs a sale or a void,
 * chosen by a leading "-" on the display amount. For IC cards it passes the host reply back to the
 * reader and stops the PBOC flow before the signature check. Every failure ends in showError,
 * whose dialog closes the screen.
 */
package com.pritetec.mpos.ui.activity;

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

import com.pritetec.mpos.callback.ResultCallback;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.task.SaleTransaction;
import com.pritetec.mpos.task.SignatureCheck;
import com.pritetec.mpos.task.VoidTransaction;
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
import com.landicorp.mpos.reader.BasicReaderListeners.WaitCardType;
import com.landicorp.mpos.reader.BasicReaderListeners.WaitingCardListener;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.ui.ResultActivity;
import com.bratelio.suixingpayplugin.util.ByteArrayUtils;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.UiUtil;

import java.io.File;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 处理界面
 */
public class ProcessingActivity extends BaseActivity{
	BaseActivity activity;
	/**
	 * Request code for the signature screen; onActivityResult calls startMAR only when it sees
	 * this code back, and any other code shows an error.
	 */
	final int SENDMAC = 205;
	/**
	 * Each view field is filled from its id by FinalActivity.initInjectedView in onCreate and
	 * stays null before that call.
	 */
	@ViewInject(id = com.pritetec.mpos.R.id.processing_layout_order)
	View processing_layout_order;
	@ViewInject(id = com.pritetec.mpos.R.id.processing_order)
	TextView processing_order;
	@ViewInject(id = com.pritetec.mpos.R.id.processing_line1)
	View processing_line1;
	@ViewInject(id = com.pritetec.mpos.R.id.processing_layout_card_num)
	View processing_layout_card_num;
	@ViewInject(id = com.pritetec.mpos.R.id.processing_card_num)
	TextView processing_card_num;
	@ViewInject(id = com.pritetec.mpos.R.id.processing_line2)
	View processing_line2;
	@ViewInject(id = com.pritetec.mpos.R.id.processing_layout_sum)
	View processing_layout_sum;
	@ViewInject(id = com.pritetec.mpos.R.id.processing_sum)
	TextView processing_sum;
	@ViewInject(id = com.pritetec.mpos.R.id.processing_hint)
	TextView processing_hint;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("apk", mPOSData +"///");
		super.onCreate(savedInstanceState);
		setContentView(2130903059);
		// Must run after setContentView, because the injected ids are looked up in the layout just
		// set.
		FinalActivity.initInjectedView(this);
      // Registers this screen in the shared static activity list.
      ActivityList.activityList.add(this);
	  activity=this;
	  Log.d("apk", mPOSData +"///");
	// A leading "-" marks a void: "-12.00" gives the void title and shows "12.00" with the first
	// character cut off, while "12.00" gives the sale title unchanged.
	if(mPOSData.TTXN_AMT_4_SHOW.indexOf("-")==0){
		setTitleText("消费撤销");
    	processing_sum.setText(mPOSData.TTXN_AMT_4_SHOW.substring(1, mPOSData.TTXN_AMT_4_SHOW.length()));
	}else{
		setTitleText("消费");
    	processing_sum.setText(mPOSData.TTXN_AMT_4_SHOW);
	}
	LogUtil.i("mPOSData.TTXN_AMT_4", mPOSData.TTXN_AMT_4);
    // The card type reported here is stored in mPOSData.cardType, and startMAR later uses it to
    // choose between the magnetic and IC branches.
    manager.waitingCard(WaitCardType.MAGNETIC_IC_CARD, mPOSData.TTXN_AMT_4, 100, new WaitingCardListener() {
		@Override
		public void onWaitingCardSucc(BasicReaderListeners.CardType cardType) {
			//声明卡类型mPOSData.cardType
			mPOSData.cardType = cardType;
			
			// Magnetic path, in order: plain PAN, then encrypted track data, then PIN entry, then
			// the signature screen.
			if (CardType.MAGNETIC_CARD.equals(mPOSData.cardType)) {//如果是磁条卡
				manager.getPANPlain(new GetPANListener() {
					@Override
					public void onGetPANSucc(final String pan) {
						mPOSData.pan = pan;//声明主账号
						showAcceptCaseStatus(pan);//显示受理中
						manager.getTrackDataCipher(new GetTrackDataCipherListener(){
							@Override
							public void onGetTrackDataCipherSucc(String track1, String track2,
									String track3, String validData) {
								
								// Only non-null values overwrite mPOSData, so a field the reader
								// leaves null keeps whatever mPOSData already held.
								if (track2 != null) {
									mPOSData.track2 = track2;//声明2磁道
								}
								
								if (track3 != null) {
									mPOSData.track3 = track3;//声明3磁道
								}

								if (validData != null) {
									mPOSData.validData = validData;//声明磁条卡的过期时间
								}

								InputPinParameter inputpinWaitParamter = new InputPinParameter();
								// An empty PAN stops the flow before PIN entry and shows the
								// stored error message tagged with "T" and the stored auth
								// response code.
								if (TextUtils.isEmpty(pan)) {
									showError(mPOSData.errorMessage + "( T " + mPOSData.authRespCode + ")");
								} else {
									inputpinWaitParamter.setCardNO(pan);
									inputpinWaitParamter.setTimeout(100L);
									inputpinWaitParamter.setAmount(mPOSData.TTXN_AMT_4);
									manager.inputPin(inputpinWaitParamter, new InputPinListener() {
										@Override
										public void onInputPinSucc(byte[] pdata) {
											// A non-empty PIN block is saved as hex in
											// PIN_DATA_52; a null or empty one posts message 1,
											// which the handler turns into the missing-password
											// error.
											if(pdata!=null&&pdata.length>0){
												mPOSData.PIN_DATA_52 = ByteArrayUtils.byteArray2HexString(pdata);//声明密文
												LogUtil.i("apk---mPOSData.TTXN_AMT_4_SHOW.indexOf--", mPOSData.TTXN_AMT_4_SHOW.indexOf("-")==0);
												startActivityForResult(new Intent(ProcessingActivity.this, SignatureActivity.class), SENDMAC);
												
											}else{
												handler.sendEmptyMessage(1);
												return;
											}
										}

										@Override
										public void onError(int code, String message) {
											showError(message + "( P " + code + ")");
										}
									});
								}
							}
							@Override
							public void onError(int code, String message) {
								showError(message + "( P " + code + ")");
							}
						});
						
					}

					@Override
					public void onError(int code, String message) {
						showError(message + "( P "+code+")");
					}
				});
				
			} else {//如果不是磁条卡
				// IC path: the reader's own date-time string supplies the date and time passed to
				// startPBOC.
				manager.getDateTime(new GetDateTimeListener() {
					public void onGetDateTimeSucc(String datetime) {
						LogUtil.i("apk----dateTime", datetime);
						LogUtil.i("apk----TTXN_AMT_4", mPOSData.TTXN_AMT_4);
						StartPBOCParam startPBOCParam = new StartPBOCParam();
						startPBOCParam.setTransactionType((byte) 0x00);
						startPBOCParam.setAuthorizedAmount(mPOSData.TTXN_AMT_4);
						startPBOCParam.setOtherAmount("000000000000");
						// Characters 2 to 7 become the date and characters 8 onward the time, so
						// the string must be at least 8 characters long or substring throws.
						startPBOCParam.setDate(datetime.substring(2, 8));
						startPBOCParam.setTime(datetime.substring(8,datetime.length()));
						startPBOCParam.setForbidContactCard(false);
						// With forced online, the card data must go to the host, and startMAR
						// later returns the host's reply to the reader through onlineDataProcess.
						startPBOCParam.setForceOnline(true);
						startPBOCParam.setForbidMagicCard(false);
						startPBOCParam.setForbidContactlessCard(false);
						manager.startPBOC(startPBOCParam, new EMVProcessListener() {
							public void onEMVProcessSucc(MPosEMVProcessResult data) {

								// A fallback result is reported as an error on the UI thread; any
								// other result copies the non-null track, expiry, PAN and PAN
								// sequence number into mPOSData and updates the screen.
								if (data.getAuthentication() == MPosEMVProcessResult.CardHolderAuthentication.IC_FALL_BACK) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showError(mPOSData.errorMessage);
										}
									});
								} else {
									if (data.getTrack2() != null) {
										mPOSData.track2 = data.getTrack2();
									}

									if (data.getValidData() != null) {
										// Only the first four characters of the expiry bytes, read
										// as a string, are kept.
										mPOSData.validData = new String(data.getValidData()).substring(0, 4);
									}

									if (data.getPan() != null) {
										mPOSData.setCardNumber(data.getPan());
										mPOSData.pan = data.getPan();
									}

									if (data.getPanSN() != null) {
										mPOSData.panSN = data.getPanSN();
									}

									showAcceptCaseStatus(mPOSData.getCardNumber());
								}
							}

							public void onError(int errcode, String message) {
								showError(message);
							}
						}, new PBOCStartListener() {
							// This second listener carries the PIN block and IC card data; a
							// missing PIN block, or one whose hex has only zero digits, counts as
							// no PIN and posts message 1.
							public void onPBOCStartSuccess(StartPBOCResult data) {
								if(data.getPwdData()!=null){
									String pwdData = ByteArrayUtils.byteArray2HexString(data.getPwdData());
									String vali = pwdData.replace("0", "");
									if(vali.equals("")){
										handler.sendEmptyMessage(1);
										return;
									}else{
										mPOSData.PIN_DATA_52 = ByteArrayUtils.byteArray2HexString(data.getPwdData());// 输入密码值
										// The IC card data are needed later in startMAR for
										// onlineDataProcess, so without them the flow stops with
										// an error instead of opening the signature screen.
										if(data.getICCardData()!=null){
											LogUtil.i("apk---mPOSData.TTXN_AMT_4_SHOW", mPOSData.TTXN_AMT_4_SHOW.indexOf("-"));
											mPOSData.icCardData = ByteArrayUtils.byteArray2HexString(data.getICCardData());
											startActivityForResult(new Intent(ProcessingActivity.this, SignatureActivity.class), SENDMAC);
										}else{
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													showError(mPOSData.errorMessage);
												}
											});
										}
										
									}
								}else{
									handler.sendEmptyMessage(1);
									return;
								}
							}

							public void onError(int errcode, final String message) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showError(message);
									}
								});
							}
						});
					}

					@Override
					public void onError(int code, String message) {
						showError(message);
					}
				});
			}
		}
		@Override
		public void onError(int errcode, String message) {
			showError(message + "( P " +errcode+")");
		}
		
	});
}
	/**
	 * 用户行为状态的显示，当获取PAN之后调用
	 */
	final void showAcceptCaseStatus(String pan) {
		mPOSData.setCardNumber(pan);
		processing_hint.setText("受理中，请等待...");//用户显示这一行
		processing_layout_card_num.setVisibility(View.VISIBLE);
		processing_layout_sum.setVisibility(View.VISIBLE);
        processing_line2.setVisibility(View.VISIBLE);
		processing_card_num.setText(mPOSData.getCardNumber());
		processing_hint.setText("请输入密码...");
		if (mPOSData.orderNumber != null) {
				processing_layout_order.setVisibility(View.VISIBLE);
			    processing_line1.setVisibility(View.VISIBLE);
				processing_order.setText(mPOSData.orderNumber);
		}
	}
	
	/**
	 * These two fields carry the host outcome from a transaction callback into the later PBOCStop
	 * callback on the IC paths.
	 */
	boolean transactionSucceeded;
	int resultCode;
    /**
     * Runs after the signature screen returns and picks one of four branches: magnetic or IC card,
     * crossed with void (leading "-") or sale. Magnetic results go straight to SignatureCheck or
     * ResultActivity. IC results first pass through the reader's online-data and stop steps.
     */
    public void startMAR() {
    	if(CardType.MAGNETIC_CARD.equals(mPOSData.cardType)){
    		if(mPOSData.TTXN_AMT_4_SHOW.indexOf("-")==0){
    			new VoidTransaction(ProcessingActivity.this, manager, new ResultCallback() {
    				@Override
    				public void back(boolean ret, Object obj) {
    					LogUtil.i("apk---ret--", ret);
    					if(ret){
    						//签名验证
    						new SignatureCheck(ProcessingActivity.this, manager, new ResultCallback() {
    							@Override
    							public void back(boolean ret, Object obj) {
    								// Both extras come from the callbacks: "KEY" is the signature
    								// check outcome and "KEY1" its object, which must be an
    								// Integer or the cast throws.
    								startActivityCloseMine(new Intent(ProcessingActivity.this, SignatureResultActivity.class).putExtra("KEY", ret).putExtra("KEY1", (Integer)obj));
    							}
    						}).execute();
    					}else{
    						//跳转结果页
    						startActivityCloseMine(new Intent(ProcessingActivity.this, ResultActivity.class).putExtra("KEY", (Integer)obj));
    					}
    				}
    			}).execute();
    		}else{
    			//消费
				new SaleTransaction(ProcessingActivity.this, manager, new ResultCallback() {
					@Override
					public void back(boolean ret, Object obj) {
						LogUtil.i("apk---ret-", ret);
						// 判断响应
						if (ret) {
							// 签名验证
							new SignatureCheck(ProcessingActivity.this, manager, new ResultCallback() {
								@Override
								public void back(boolean ret, Object obj) {
									startActivityCloseMine(new Intent(ProcessingActivity.this, SignatureResultActivity.class).putExtra("KEY", ret).putExtra("KEY1", (Integer) obj));
								}
							}).execute();
						} else {
							// 跳转结果页
							startActivityCloseMine(new Intent(ProcessingActivity.this, ResultActivity.class).putExtra("KEY", (Integer) obj));
						}
					}
				}).execute();
    		}
    		
    	}else{
    		// IC void: on success the host reply goes back to the reader before the signature
    		// check; on failure the reader is only stopped.
    		if(mPOSData.TTXN_AMT_4_SHOW.indexOf("-")==0){
				new VoidTransaction(ProcessingActivity.this,  manager, new ResultCallback() {
					@Override
					public void back(boolean ret, Object obj) {
						if(ret){
							transactionSucceeded = ret;
							resultCode = (Integer) obj;
							PBOCOnlineData onlineData = new PBOCOnlineData();
							String emvData = mPOSData.icCardData;
							String authRespCode = mPOSData.authRespCode;
							// The stored hex IC data are turned back into bytes and sent to the
							// reader with the auth response code taken from mPOSData.
							byte[] data = ByteArrayUtils.toByteArray(emvData);
							LogUtil.i("apk---authRespCode", authRespCode);
							onlineData.setAuthRespCode(ByteArrayUtils.getBytes(authRespCode));
							onlineData.setOnlineData(data);
							//将IC卡数据返回给PBOC
							manager.onlineDataProcess(onlineData, new PBOCOnlineDataProcessListener() {
								@Override
								public void onPBOCOnlineDataProcess(OnlineDataProcessResult result) {
									// The reader is stopped before leaving this screen, and only
									// the stop's success callback goes on to a result or signature
									// screen.
									manager.PBOCStop(new PBOCStopListener() {
										@Override
										public void onPBOCStopSuccess() {
											if(!transactionSucceeded){
												startActivityCloseMine(new Intent(ProcessingActivity.this, ResultActivity.class).putExtra("KEY", resultCode));
											}else{
												//签名验证
												new SignatureCheck(ProcessingActivity.this, manager, new ResultCallback() {
													@Override
													public void back(boolean ret, Object obj) {
														startActivityCloseMine(new Intent(ProcessingActivity.this, SignatureResultActivity.class).putExtra("KEY", ret).putExtra("KEY1", (Integer)obj));
													}
												}).execute();
											}
										}
										@Override
										public void onError(int errorCode, String message) {
											showError(message);
										}
									});
								}
								
								@Override
								public void onError(int errorCode, String message) {
									showError(message);
								}
							});
						}else{
							// If the void failed without a message, "通信超时" is used; the same
							// message is shown whether PBOCStop succeeds or fails.
							if(TextUtils.isEmpty(mPOSData.errorMessage)){
								mPOSData.errorMessage = "通信超时";
							}
							manager.PBOCStop(new PBOCStopListener() {
								@Override
								public void onPBOCStopSuccess() {
									showError(mPOSData.errorMessage);
								}
								@Override
								public void onError(int errorCode, String message) {
									showError(mPOSData.errorMessage);
								}
							});
						}
					}
				}).execute();
			}else{
				new SaleTransaction(ProcessingActivity.this, manager, new ResultCallback() {
					@Override
					public void back(boolean ret, Object obj) {
						// A failed IC sale stops the reader and shows the stored message; if that
						// is empty, showError falls back to "交易失败".
						if(!ret){
							manager.PBOCStop(new PBOCStopListener() {
								@Override
								public void onPBOCStopSuccess() {
									showError(mPOSData.errorMessage);
								}
								@Override
								public void onError(int errorCode, String message) {
									showError(mPOSData.errorMessage);
								}
							});
						}else {
							Log.d("processcheck", ret+"");
							// Saved for the PBOCStop callback below, which reads them after the
							// reader's online-data step finishes.
							transactionSucceeded = ret;
							resultCode = (Integer) obj;
							PBOCOnlineData onlineData = new PBOCOnlineData();
							String emvData = mPOSData.icCardData;
							String authRespCode = mPOSData.authRespCode;
							byte[] data = ByteArrayUtils.toByteArray(emvData);
							onlineData.setAuthRespCode(ByteArrayUtils.getBytes(authRespCode));
							onlineData.setOnlineData(data);
							LogUtil.i("apk---authRespCode", authRespCode);
							//将IC卡数据返回给PBOC
							manager.onlineDataProcess(onlineData, new PBOCOnlineDataProcessListener() {
								@Override
								public void onPBOCOnlineDataProcess(OnlineDataProcessResult result) {
									manager.PBOCStop(new PBOCStopListener() {
										@Override
										public void onPBOCStopSuccess() {
											LogUtil.i("apk---ProcessingActivity.this.ret", transactionSucceeded);
											if(!transactionSucceeded){
												// 跳转结果界面
												startActivityCloseMine(new Intent(ProcessingActivity.this, ResultActivity.class).putExtra("KEY", resultCode));
												Log.d("aplpro", resultCode+"");
											}else{
												//签名验证
												new SignatureCheck(ProcessingActivity.this, manager, new ResultCallback() {
													@Override
													public void back(boolean ret, Object obj) {
														startActivityCloseMine(new Intent(ProcessingActivity.this, SignatureResultActivity.class).putExtra("KEY", ret).putExtra("KEY1", (Integer)obj));
													}
												}).execute();
											}
										}
										@Override
										public void onError(int errorCode, String message) {
											showError(message);
										}
									});
								}

								@Override
								public void onError(int errorCode, String message) {
									showError(message);
								}
							});
						}
					}
				}).execute();
			}
    	}
	}
    
	@Override
	public void back(View v) {
	}

	/**
	 * Empty or null text becomes "交易失败", and "，请重新交易" is appended; pressing the dialog button
	 * finishes the activity, so every error ends this screen.
	 */
	final void showError(String err) {
		if (TextUtils.isEmpty(err)) {
			err = "交易失败";
		}
		UiUtil.showDialog(ProcessingActivity.this, "警告", err + "，请重新交易", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed so the user cannot leave while the reader or host exchange is
		// running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The signature file is deleted on every return, whatever the request or result code;
		// resultCode is not checked, so any return with SENDMAC moves on to startMAR.
		File file=new File(mPOSData.fileDir+mPOSData.fileName);
		Log.d("apkpro", file.getAbsolutePath());
		file.delete();
		if(requestCode==SENDMAC){
			//这里是签名输入界面返回的
			processing_hint.setText("进行交易中...");
			startMAR();
		}else{
			showError("交易失败");
		}
	}
	/**
	 * Created while the activity is built, so it runs on the main thread; every message it gets
	 * shows the missing-password error, and the shown code only sends message 1.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			showError("密码缺失");
		}
	};
}
