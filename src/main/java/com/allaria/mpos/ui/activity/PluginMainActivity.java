/*
 * Connects to a card reader over Bluetooth, signs the terminal in when required, downloads IC card
 * keys and parameters when the version flags call for it, and then opens the screen chosen by the
 * KEY extra. onCreate reads the extras and calls linkPos. linkPos either walks the user through
 * turning Bluetooth on and picking a device, returning through onActivityResult, or opens the
 * saved reader. The open result goes through hanlder to getDeviceInfo, whose callbacks chain
 * SignIn, ICPublicKey and ICPara before startActivity. The static manager is shared by every step
 * and is closed and cleared on back press or destroy.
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
import android.widget.Toast;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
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

public class PluginMainActivity extends BaseActivity {
	public static final String TAG = PluginMainActivity.class.getSimpleName();
	Intent intent;
	/**
	 * Points to the most recently created instance; nothing in this class clears it.
	 */
	public static PluginMainActivity pluginMainActivity;
	boolean isTimeOut;
	/**
	 * Set once startActivity runs; onResume then ends this screen with result 55 when the user
	 * comes back to it.
	 */
	boolean flagDestroy;
	String type;

	/**
	 * Read by mHandler: while it is false, a timeout message shows the device picker dialog.
	 */
	boolean isOpenDeviceBack;

	/**
	 * Static, so it is shared beyond this instance; onBackPressed and onDestroy close it and set
	 * it to null, and linkPos and getDeviceInfo skip their reader calls while it is null.
	 */
	public static PaxXinTuoPayManager manager = null;

	/**
	 * Filled by the device info callback and handed to FirmwareUpdate when the type is
	 * FIRMWARE_UPDATE.
	 */
	private MPosDeviceInfo mPosDeviceInfo = null;

	@ViewInject(id = R.id.title, click = "start")
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		finishConfig = true;
		setContentView(R.layout.act_main);
		FinalActivity.initInjectedView(this);
		ActivityList.activityList.add(this);
		initParas();
		LogUtil.i("消费类型为——》",""+type);
		Log.d("apk", "" + mPOSData);
		// Prepares the shared POS transaction data, which onDestroy releases through
		// destroyPOSData.
		ApplicationEx.initPOSData();
		Log.d("apk", "" + mPOSData);
		manager = PaxXinTuoPayManager.getInstance(this.getApplicationContext());//初始化
         LogUtil.i("apk--PluginMainActivity--reader-",manager);
		// Must come after getInstance, because linkPos opens the saved reader only when manager is
		// non-null.
		linkPos();
		//点击窗口外部时不关闭
		setFinishOnTouchOutside(false);
		pluginMainActivity = this;
	}
	
	/**
	 * Falls back to an empty Bundle when there are no extras, so later getString calls return null
	 * instead of failing; a missing KEY leaves type null, which startActivity maps to
	 * MainHomeFace.
	 */
	private void initParas() {
		paras = getIntent().getExtras();
		if (paras == null) {
			paras = new Bundle();
		}
		type = paras.getString("KEY");
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("apk", "" + mPOSData);
		// Resuming with flagDestroy set means the user has come back from the launched target
		// screen, so this screen closes instead of running the connection flow again.
		if(flagDestroy){
			setResult(55);
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onBackPressed already closes the reader and clears manager, so after a back press this
		// close is skipped.
		if (manager != null) {
			  manager.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
				
				@Override
				public void closeSucc() {
					LogUtil.i("apk--PluginMainActivity--closeSucc-", "closeSucc");
				}
			});
              manager =null;
		}
		 Log.d("ma", "plugindess");

		ApplicationEx.destroyPOSData();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the device picker; on success linkPos runs again to read the saved
		// device. Request 121 is the system prompt to turn Bluetooth on; if the user declines,
		// nothing happens and the screen stays open. Every other result, including a cancelled
		// picker, closes this screen.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			linkPos();
		} else if (requestCode == 121) {//请求打开蓝牙
			if (resultCode == RESULT_OK) {
				  Intent mIntent = new Intent(this, ChooseBluActivity.class);
					startActivityForResult(mIntent, 100);
			}
		} else {
			finish();
		}
	};
	/**
	 * Turns the reader's open result into a message for hanlder: 0 on success, 1 on any error,
	 * with the error code and text only logged.
	 */
	class myOpendeviceListener implements BasicReaderListeners.OpenDeviceListener{

		@Override
		public void openSucc() {
			LogUtil.d(">>>", "bt open success");
			hanlder.sendEmptyMessage(0);
		}

		@Override
		public void onError(int errcode, String errDesc) {
			LogUtil.d(">>>", "bt open fail: "+errDesc);
			hanlder.sendEmptyMessage(1);
			
		}
		
	}
	/**
	 * Created on the main thread, so getDeviceInfo and linkPos run there whichever thread the
	 * reader calls back on. Message 0 means the open succeeded, 1 means it failed and the
	 * user is asked to pick a reader again.
	 */
	private Handler hanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				getDeviceInfo();
				break;
			case 1:
				// The dialog's button opens the picker with request 100, and a successful pick
				// comes back through onActivityResult to linkPos.
				UiUtil.showDialog(PluginMainActivity.this, "提示", "请选择连接设备", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent mIntent = new Intent(PluginMainActivity.this, ChooseBluActivity.class);
						startActivityForResult(mIntent, 100);
					}
				});
				break;
			default:
				break;
			}

		};

	};

	/**
	 * A missing saved device, or one without a name, sends the user to pick one. When the adapter
	 * is off, the system Bluetooth prompt comes first (request 121); otherwise ChooseBluActivity
	 * opens directly (request 100). A saved device is forced onto the Bluetooth channel and
	 * opened, and the result reaches myOpendeviceListener.
	 */
	private void linkPos() {
		DeviceInfo deviceInfo = AipSharedPreferences.getInstance(this).getDeviceInfo();
		LogUtil.i("apk--PluginMainActivity--deviceInfo-",""+deviceInfo);
		if (deviceInfo == null || deviceInfo.getName() == null) {
			BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
			boolean enabled = blueAdapter.isEnabled();
			if (!enabled) {
				Intent intentBlue = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(intentBlue, 121);
			} else {
				Intent mIntent = new Intent(this, ChooseBluActivity.class);
				startActivityForResult(mIntent, 100);
			}
		} else {
			LogUtil.i("apk--PluginMainActivity--readerreader-",""+manager);
			checkBlueToothState();//打开手机蓝牙
			if (manager != null) {
				myOpendeviceListener listener = new myOpendeviceListener();
				deviceInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
				manager.openDevice(deviceInfo, listener);
			}
		}

	}
/**
 * Reads the reader's hardware info and stores its serial number in the current AuthInfo. It
 * initializes MessageUtil with the manager and that info, then runs sign-in if SignIn.isNeedSignIn
 * asks for it, or goes straight to startActivity. Every failure along the chain shows a dialog
 * whose button closes this screen.
 */
private void getDeviceInfo() {
	LogUtil.i("apk----main", "getDeviceInfo");
		//查询设备硬件信息
		LogUtil.i("选择连接设备--》apk----getDeviceInfo-reader-",manager+"123");
		if (manager != null) {
			manager.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
				
				@Override
				public void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo) {
					LogUtil.i("正在签到--》apk--PluginMainActivity---deviceInfo-",deviceInfo);
					mPosDeviceInfo = deviceInfo;
					AuthInfo.getCurrentAuthInfo().setdrivSNs(deviceInfo.deviceSN);
					LogUtil.i("连接的设备号为--》",""+deviceInfo.deviceSN);
					MessageUtil.init(PluginMainActivity.this, manager, deviceInfo);//初始化设备信息
					LogUtil.i("apk--PluginMainActivity---SignIn.isNeedSignIn(deviceInfo.deviceSN)-",SignIn.isNeedSignIn(deviceInfo.deviceSN) );
					if (SignIn.isNeedSignIn(deviceInfo.deviceSN)) {//判断是否需要签到
						title.setText("正在签到");
								new SignIn(PluginMainActivity.this, manager, deviceInfo.deviceSN, new BaseSocketCtrl.CallBack() {
									
									@Override
									public void back(boolean isProcess, Object obj) {
										if(!isProcess){
											// A failed sign-in shows the text in F56, or a default
											// message when that is empty.
											String msg = mPOSData.F56;
											if (TextUtils.isEmpty(msg)) {
												msg = "签到失败";
												}
										UiUtil.showDialog(PluginMainActivity.this, "提示",msg, android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										});
										}else {
											LogUtil.i("apk--PluginMainActivity---isSameIcPukVer-",ApplicationEx.mPOSData.isSameIcPukVer());
											LogUtil.i("apk--PluginMainActivity---isSameIcParaVer-",ApplicationEx.mPOSData.isSameIcParaVer());
										
											// The two version flags choose the downloads. With
											// both false, the target screen opens directly. With
											// the key flag true, keys are downloaded first, and
											// parameters follow if the parameter flag is also
											// true. With only the parameter flag true, parameters
											// alone are downloaded.
											if (!ApplicationEx.mPOSData.isSameIcPukVer()
												&& !ApplicationEx.mPOSData.isSameIcParaVer()) {
												LogUtil.i("签到成功—》apk---startActivity--", type);
												startActivity();
												} else if (ApplicationEx.mPOSData.isSameIcPukVer()) {
													title.setText("正在下载IC卡公钥");
													new ICPublicKey(PluginMainActivity.this, manager, new BaseSocketCtrl.CallBack() {
														
														@Override
														public void back(boolean isProcess, Object obj) {
															if(!isProcess){
																UiUtil.showDialog(PluginMainActivity.this, "提示", "错误类型"+obj+"IC卡公钥下载失败 ",  android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																		finish();
																	}
																});
																}else {
																	// Parameters follow the keys only when the parameter
																	// flag is also true; otherwise the target screen
																	// opens right after the key download.
																	if (ApplicationEx.mPOSData.isSameIcParaVer()) {
																		title.setText("正在下载IC卡参数");
																		new ICPara(PluginMainActivity.this, manager, new BaseSocketCtrl.CallBack() {
																			
																			@Override
																			public void back(boolean isProcess, Object obj) {
																				if(!isProcess){
																					UiUtil.showDialog(PluginMainActivity.this, "提示", "错误类型"+obj+":C卡参数下载失败 ",  android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {

																						@Override
																						public void onClick(DialogInterface dialog, int which) {
																							finish();
																						}
																					});
																					}else {
																						startActivity();
																					}
																			}
																		}).start();
																	}else {
																		startActivity();
																	}
																	
																}
															
														}
													}).start();
												}else if (ApplicationEx.mPOSData.isSameIcParaVer()) {
													title.setText("正在下载IC卡参数");
													// A failed download shows an error and closes
													// this screen.
													new ICPara(PluginMainActivity.this, manager, new BaseSocketCtrl.CallBack() {
														
														@Override
														public void back(boolean isProcess, Object obj) {
															if(!isProcess){
																UiUtil.showDialog(PluginMainActivity.this, "提示", "错误类型"+obj+":C卡参数下载失败 ",  android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																		finish();
																	}
																});
																// Returning here keeps startActivity from running
																// after a failed download.
																return;
															}
															startActivity();
														}
													}).start();
												}
												
												}
			}
										}).start();
					}else {
						startActivity();
					}
					
				}
				
				@Override
				public void onError(int errCode, String errDesc) {
					UiUtil.showDialog(PluginMainActivity.this, "提示","无法获取设备信息，请重新连接设备(T:"+errCode+")", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				}
			});
		}
	}
//启动页面
private void startActivity() {
	// Set before the type is checked, so even an unknown type, which leads to finish below, leaves
	// the flag on.
	flagDestroy = true;
	Class<?> targetClass = null;
		// Copies the merchant id from the current AuthInfo into the POS data the next screen uses.
		mPOSData.MERC_CD_TRANSMIT = AuthInfo.getCurrentAuthInfo().getMERC_ID();
		LogUtil.i("apk---type--",type);
		if (type == null) {
			targetClass = MainHomeFace.class;
		} else if ("GATHER".equals(type)) {
			targetClass = GatheringActivity.class;
			Log.i("签到成功前往输入金额界面--》" , "键盘录入金额页面" );
		} else if ("GATHER_CANCEL".equals(type)) {
			mPOSData.TTXN_AMT_4_SHOW = paras
					.getString("TTXN_AMT");
			mPOSData.RET_RE_NO_37 = paras
					.getString("RET_RE_NO");
			mPOSData.CSEQ_NO_11_OLD = paras
					.getString("CSEQ_NO");
			mPOSData.Batch_No_OLD = paras
					.getString("Batch_No");
			// The amount arrives as a decimal string and becomes a 12-digit, zero-padded field.
			// "12.34" loses its dot to give "1234", then 12 - 4 = 8 zeros are prefixed to give
			// "000000001234", and the shown amount becomes "-12.34". An amount with more than 12
			// digits would make the substring end negative and throw.
			String strSum = mPOSData.TTXN_AMT_4_SHOW.replaceAll("\\.", "");
			strSum = "000000000000".substring(0,
					12 - strSum.length())
					+ strSum;
			mPOSData.TTXN_AMT_4 = strSum;
			mPOSData.TTXN_AMT_4_SHOW = "-"
					+ mPOSData.TTXN_AMT_4_SHOW;

			LogUtil.i("apk---TTXN_AMT_4_SHOW-",
					mPOSData.TTXN_AMT_4_SHOW);
			LogUtil.i("apk---RET_RE_NO_37-", mPOSData.RET_RE_NO_37);
			LogUtil.i("apk---CSEQ_NO_11_OLD-", mPOSData.CSEQ_NO_11_OLD);
			LogUtil.i("apk---Batch_No_OLD-", mPOSData.Batch_No_OLD);
			LogUtil.i("apk---TTXN_AMT_4-", mPOSData.TTXN_AMT_4);
			targetClass = ProcessingActivity.class;
			Log.i("签到成功前往刷卡界面--》" , "等待插卡刷卡" );
		} else if ("BALANCE".equals(type)) {
			targetClass = BalanceQueryActivity.class;
			Log.i("签到成功前往查询余额界面--》" , "等待插卡刷卡" );
		}else if ("FIRMWARE_UPDATE".equals(type)) {
			// FirmwareUpdate gets the reader info through its static field, not through the
			// intent.
			FirmwareUpdate.mPosDeviceInfo = mPosDeviceInfo;
			targetClass = FirmwareUpdate.class;
			Log.i("签到成功前往升级刷卡器界面--》" , "获取版本" );
		}
	
		// Unknown types leave targetClass null and only close this screen. Otherwise every
		// original extra is forwarded, and the shared result field is cleared after the launch.
		if (targetClass != null) {
			Intent mIntent = new Intent(this, targetClass);
			if(getIntent().getExtras()!=null){
				Bundle bundle = getIntent().getExtras();
				mIntent.putExtras(bundle);
			}
			Log.i("跳转页面参数正确--》", "准备跳转" );
			startActivity(mIntent);
			ApplicationEx.mPOSData.result = "";
			}else{
				finish();
			}
}
	/**
	 * Acts only while isRunning is true: it passes the message to BaseHandler, marks a timeout
	 * and, unless isOpenDeviceBack is set, asks the user to choose a device and opens
	 * ChooseBluActivity with request 100.
	 */
	private Handler mHandler = new BaseHandler(this) {
		
		@Override
		public void baseHandleMessage(Message msg) {
			
			if(isRunning){
				super.baseHandleMessage(msg);
				isTimeOut = true;
				if(!isOpenDeviceBack){
					UiUtil.showDialog(PluginMainActivity.this,
							"提示", "请选择连接设备", android.R.drawable.ic_dialog_alert,
							new DialogInterface.OnClickListener(){

								MessageUtil messageUtil = null;
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									Intent mIntent = new Intent(PluginMainActivity.this,ChooseBluActivity.class);
					    			startActivityForResult(mIntent, 100);
								}
								
							}
							);
				}
			}
		}
	};
	/**
	 * Gets the manager singleton again, so the reader is closed even if the field was already
	 * cleared. A toast confirms the close, and clearing the field stops onDestroy from closing it
	 * a second time.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		manager = PaxXinTuoPayManager.getInstance(this.getApplicationContext());//初始化
		if (manager != null) {
			manager.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
				
				@Override
				public void closeSucc() {
					Toast.makeText(PluginMainActivity.this, "中断连接", Toast.LENGTH_SHORT).show();
				}
			});
		}
		manager =null;
	}
	
	
	/**
	 * Turns Bluetooth on directly, without the system prompt that linkPos shows when no device is
	 * saved.
	 */
	protected void checkBlueToothState() {
		BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean enabled = blueAdapter.isEnabled();//检查蓝牙是否打开
		if (!enabled) {
			blueAdapter.enable();//如果没打开就打开蓝牙
		}
	}
}
