/*
 * Drives a Bluetooth card reader through a single shared instance whose public methods each run
 * one request and reply exchange and report the outcome to a listener supplied by the caller. Most
 * command methods first check that the shared comm link exists and is connected. They then start a
 * worker thread that builds a text body of key=value fields joined by '|', wraps it with the
 * command's class and instruction bytes from Cmd.cmdTable into an Apdu, and sends it through
 * xinTuopaySendAndRecv. Replies are checked for a null frame, then for a status other than
 * RespCode.SUCCESS, then parsed with parseKeyValue, and results and errors found on the worker
 * thread are delivered by posting to the handler. openDevice must succeed before any command
 * method, since it is the only place that sets comm. updateFirmware and startPBOC run multi-frame
 * exchanges in which the device's replies decide the next step.
 */
package com.pax.xintuopay.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.landicorp.android.mpos.reader.PBOCOnlineDataProcessListener;
import com.landicorp.android.mpos.reader.PBOCStartListener;
import com.landicorp.android.mpos.reader.PBOCStopListener;
import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.android.mpos.reader.model.StartPBOCResult.StartPBOCResultOption;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.BasicReaderListeners.AddAidListener;
import com.landicorp.mpos.reader.BasicReaderListeners.AddPubKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.CalcMacListener;
import com.landicorp.mpos.reader.BasicReaderListeners.CancleTradeListener;
import com.landicorp.mpos.reader.BasicReaderListeners.ClearAidsListener;
import com.landicorp.mpos.reader.BasicReaderListeners.ClearPubKeysListener;
import com.landicorp.mpos.reader.BasicReaderListeners.ClearScreenListener;
import com.landicorp.mpos.reader.BasicReaderListeners.CloseDeviceListener;
import com.landicorp.mpos.reader.BasicReaderListeners.DisplayLinesListener;
import com.landicorp.mpos.reader.BasicReaderListeners.EMVProcessListener;
import com.landicorp.mpos.reader.BasicReaderListeners.EnterFirmwareUpdateModeListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetDateTimeListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetDeviceInfoListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetPANListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetTrackDataCipherListener;
import com.landicorp.mpos.reader.BasicReaderListeners.InputPinListener;
import com.landicorp.mpos.reader.BasicReaderListeners.LoadMacKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.LoadPinKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.LoadTrackKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.OpenDeviceListener;
import com.landicorp.mpos.reader.BasicReaderListeners.SetDateTimeListener;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult.CardHolderAuthentication;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceSearchListener;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.pax.commonlib.comm.CommBluetooth;
import com.pax.commonlib.comm.IComm;
import com.pax.commonlib.convert.Convert;
import com.pax.commonlib.dataformat.Apdu;
import com.pax.commonlib.init.CommonLibInit;
import com.pax.commonlib.log.AppDebug;
import com.pax.mpos.proto.baifutong.api.BaiFuTong;
import com.pax.mpos.proto.baifutong.api.BaiFuTongException;
import com.pax.xintuopay.mis.CheckCardListener;
import com.pax.xintuopay.mis.Cmd;
import com.pax.xintuopay.mis.Enum.CardType;
import com.pax.xintuopay.mis.Enum.CmdType;
import com.pax.xintuopay.mis.GetBluetoothDeviceList;
import com.pax.xintuopay.mis.RespCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * One shared instance; every method reads and replaces the same comm link and worker-thread field,
 * so calls issued close together share that state.
 */
public class PaxXinTuoPayManager {
	private static final String TAG = "PaxXinTuoPayManager";
	/**
	 * Created lazily by getInstance and never cleared; the Context from the first call is the one
	 * kept.
	 */
	private static PaxXinTuoPayManager instance = null;
	private Context context;
	/**
	 * Link object set only by openDevice's worker thread; it stays null until then, and the
	 * command methods treat null or a disconnected link as error 53250.
	 */
	private BaiFuTong comm = null;
	/**
	 * Bluetooth transport built from the chosen device's identifier and attached to comm with
	 * setComm in openDevice.
	 */
	private IComm icomm = null;
	/**
	 * Holds the most recently started worker; each call overwrites it, so it refers only to the
	 * latest operation.
	 */
	private Thread threadHandleDevice = null;
	/**
	 * Byte count the device reports as already received during updateFirmware; volatile because
	 * the worker thread writes it while posted progress runnables read it on the handler's thread.
	 */
	private volatile int hasdownLoadLen = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// No Message is ever sent to this handler; it is used only through post, so this stays
		// empty.
		public void handleMessage(Message msg) {
		}
	};

	// Construct Function
	private PaxXinTuoPayManager(Context context) {
		// The response-code and command tables are filled here, before any method can look up
		// Cmd.cmdTable or a RespCode message.
		this.context = context;
		RespCode.initRespCodeTable();
		Cmd.initCmdTable();

		isOpenDebugInfor(true);// enable debug information
	}

	/**
	 * Debug, info and verbose logging follow the flag, while error and warning logging stay on
	 * either way.
	 */
	private void isOpenDebugInfor(boolean isOpen) {
		AppDebug.DEBUG_D = isOpen;
		AppDebug.DEBUG_E = true;
		AppDebug.DEBUG_I = isOpen;
		AppDebug.DEBUG_V = isOpen;
		AppDebug.DEBUG_W = true;
	}

	/**
	 * return PaxXinTuoPayManager instance
	 */
	public static  PaxXinTuoPayManager getInstance(Context context) {
		// Later calls return the existing instance, and their Context argument is ignored.
		if (instance == null) {
			instance = new PaxXinTuoPayManager(context);
			// Library setup runs once, together with the first construction, after the constructor
			// has filled the tables.
			CommonLibInit.init(context);
		}
		return instance;
	}

	/**
	 * Start search device
	 * 
	 * @param dsl
	 *            device search listener
	 * @param detectAudioDevice
	 *            detect or not detect audio device (not used)
	 * @param detectBluetoothDevice
	 * @param timeoutSencond
	 */
	public void startSearchDev(DeviceSearchListener dsl,
			boolean detectAudioDevice, boolean detectBluetoothDevice,
			long timeoutSencond) {
		// Only Bluetooth search is handled; with detectBluetoothDevice false nothing is started
		// and dsl gets no callback, and detectAudioDevice is never read.
		if (detectBluetoothDevice) { // detect bluetooth device
			AppDebug.d(TAG, "search bt device");
			// The search object is created and not kept; it receives the shared handler, the
			// listener and the timeout.
			new GetBluetoothDeviceList(context, handler, dsl, timeoutSencond);
		}
	}

	/**
	 * Open device and set response listener
	 * 
	 * @param devInfo
	 *            returned by startSearchDev method
	 * @param listener
	 *            user can listen the open device response
	 */
	public void openDevice(final DeviceInfo devInfo, final OpenDeviceListener listener) {
		// Any channel other than Bluetooth gets error 53252 posted without touching the current
		// link.
		if (devInfo.getDevChannel() != DeviceCommunicationChannel.BLUETOOTH) {
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53252, RespCode.getRespCodeMsg(53252));
				}
			});
		} else {
			// The link is built and connected on a worker thread, so openDevice returns at once
			// and openSucc or onError arrives later through the handler. comm and icomm are
			// replaced before the outcome is known, so after a failed open comm refers to the new
			// link, and its isConnected answer decides whether later commands run.
			threadHandleDevice = new Thread(new Runnable() {
				public void run() {
					icomm = new CommBluetooth(context, devInfo.getIdentifier());
					// The link object comes from its own getInstance, and the new Bluetooth
					// transport is attached to it with setComm before connect is tried.
					comm = BaiFuTong.getInstance(context);
					try {
						comm.setComm(icomm);
						// A false result from connect and a thrown exception both report 53249, so
						// the listener cannot tell them apart.
						if (comm.connect()) {
							handler.post(new Runnable() {
								public void run() {
									listener.openSucc();
								}
							});

						} else {
							handler.post(new Runnable() {
								public void run() {
									listener.onError(53249, RespCode.getRespCodeMsg(53249));

								}
							});
						}
					} catch (BaiFuTongException e) {
						e.printStackTrace();
						handler.post(new Runnable() {
							public void run() {
								listener.onError(53249, RespCode.getRespCodeMsg(53249));
							}
						});
					}
				}
			});
			threadHandleDevice.start();
		}
	}
	

	/**
	 * close device
	 * 
	 * @param listener
	 *            user can listen the close device result
	 */
	public void closeDevice(final CloseDeviceListener listener) {
		try {
			// comm is left set after close, so later commands still depend on its isConnected
			// answer.
			if (comm != null) {
				comm.close();
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					listener.closeSucc();
				}
			});
		} catch (BaiFuTongException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one request frame and waits for one reply. The send always uses a fixed 5000 ms limit,
	 * while timeout, in milliseconds, bounds only the wait for the reply. A link exception returns
	 * null, which every caller reports as 53250. comm is dereferenced without a check, so callers
	 * must already have confirmed the link.
	 */
	private Apdu xinTuopaySendAndRecv(Apdu apduSend, int timeout) {
		Apdu apdu;
		byte[] sendData = apduSend.packReqBytes();
		try {
			comm.send(sendData, 5000);
			byte[] rspData = comm.recv(timeout);
			// The raw reply is loaded into a fresh Apdu, from which callers read getStatus and
			// getRspData.
			apdu = new Apdu();
			apdu.setRspData(rspData);
			return apdu;
		} catch (BaiFuTongException e) {
			AppDebug.e(TAG, "send && recv error");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * enter FirmwareUpdateMode
	 */
	public void enterFirmwareUpdateMode(final EnterFirmwareUpdateModeListener listener) {
		// reports success right away
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onEnterFirmwareUpdateModeSucc();
			}
		});
	}

	/**
	 * get file buffer according to file path
	 * 
	 * @param path
	 *            file path
	 * @return bytes array
	 */
	private byte[] getFileContent(String path) {
		// Sizes the buffer from available() and fills it with one read call. A missing file or a
		// read error returns null, which updateFirmware reports as 53253.
		File file = new File(path);
		try {
			FileInputStream fis = new FileInputStream(file);
			int len = fis.available();
			byte[] bs = new byte[len];
			fis.read(bs);
			fis.close();
			return bs;
		} catch (FileNotFoundException e) {
			AppDebug.e(TAG, "FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
			AppDebug.e(TAG, "IOException");
			e.printStackTrace();
		}
		return null;
	}

	// update firmware function
	public void updateFirmware(final String filePath, final DownloadCallback cb) {
		// Checked on the calling thread, so a missing link fails fast with 53250 before any file
		// is read or thread started.
		if (comm == null || !comm.isConnected()) {
			// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					cb.onDownloadError(53250);
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		/**
		 * 1. get file buffer 2. auto get has downLoad length from pos 3. output
		 * buffer[from last downLoad length + 1 to end]
		 */
		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				byte[] fileBuffer;
				// The whole image is held in memory, and every chunk sent later is copied out of
				// this one buffer.
				fileBuffer = getFileContent(filePath);
				if (fileBuffer == null) {
					handler.post(new Runnable() {
						public void run() {
							cb.onDownloadError(53253);
						}
					});
					AppDebug.e(TAG, "getFileContent error");
					return;
				}

				AppDebug.d(TAG, "file length is " + fileBuffer.length);

				// Convert intLen to byte array
				byte[] dataSend = new byte[4];
				// The opening frame carries only the image's total length, packed into 4 bytes.
				Convert.int2ByteArray(fileBuffer.length, dataSend, 0);

				// get has downLoad length
				Cmd cmd = Cmd.cmdTable.get(CmdType.UPDATE_FIRMWARE);
				// P1 marks the frame kind in this exchange: 0 for the opening length frame, 1 for
				// a middle chunk and 2 for the final chunk. Every frame gets up to 60 s for its
				// reply.
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0, dataSend);
				Apdu apduTotalLenResp = xinTuopaySendAndRecv(apduSend, 60 * 1000);

				// A null reply means the exchange hit a link exception, reported as 53250.
				if (apduTotalLenResp == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							cb.onDownloadError(53250);
						}
					});
					return;
				}

				// Copied into a final local so the posted runnable can use it; a non-success
				// status is handed to the callback as the error code itself.
				final short statusTotalLenResp = apduTotalLenResp.getStatus();
				if (apduTotalLenResp.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							cb.onDownloadError(statusTotalLenResp);
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}

				// get pos response data for update firmware
				byte[] dataResp = apduTotalLenResp.getRspData();
				// A success status with no body still fails as 53251, since the chunk size and
				// count cannot be read.
				if (dataResp == null) {
					handler.post(new Runnable() {
						public void run() {
							cb.onDownloadError(53251);
						}
					});
					AppDebug.e("PaxXinTuoPayManager1", "no resp data");
					return;
				}

				// Each reply body starts with a 2-byte chunk size the device wants next, followed
				// by a 4-byte count of bytes it already holds. A nonzero count at this point lets
				// the transfer pick up from that offset instead of from the start.
				short expLen = Convert.byteArray2Short(dataResp, 0);
				hasdownLoadLen = Convert.byteArray2Int(dataResp, 2);

				// The device drives the loop. With a 1000-byte image and replies giving size 256
				// with counts 0, 256 and 512, the worker sends bytes 0-255, 256-511 and 512-767 as
				// middle chunks. At count 768 the device must shrink the size to 232, so that
				// 768+232 equals 1000 and the final frame is sent. A reply count of 1000 then ends
				// in onDownloadComplete. Had the size stayed 256, the sum 1024 would exceed the
				// length and the last branch would report 53251.
				while (hasdownLoadLen <= fileBuffer.length) {
					AppDebug.d(TAG, "has download " + hasdownLoadLen + "  total is " + fileBuffer.length);
					// whole file downloaded
					if (hasdownLoadLen == fileBuffer.length) {
						handler.post(new Runnable() {
							public void run() {
								cb.onDownloadComplete();
							}
						});
						return;
					}

					// output buffer[from last download length +1 to end]
					if (hasdownLoadLen + expLen < fileBuffer.length) {
						// Middle chunk: the strict comparison guarantees at least one byte is left
						// after this chunk, so it cannot be the last.
						AppDebug.d(TAG, "################## continue...");
						dataSend = new byte[expLen];
						// Copies exactly expLen bytes starting at the device's count; the
						// comparison above keeps the copy inside the buffer.
						System.arraycopy(fileBuffer, hasdownLoadLen, dataSend, 0, expLen);
						apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 1, (byte) 0, dataSend);
						Apdu apduDataResp = xinTuopaySendAndRecv(apduSend, 60 * 1000);
						if (apduDataResp == null) {
							handler.post(new Runnable() {
								public void run() {
									cb.onDownloadError(53250);
								}
							});
							return;
						}

						final short statusDataResp = apduDataResp.getStatus();
						if (apduDataResp.getStatus() != RespCode.SUCCESS) {
							handler.post(new Runnable() {
								public void run() {
									cb.onDownloadError(statusDataResp);
								}
							});
							AppDebug.e(TAG, "resp code != 9000");
							return;
						}

						// Get pos Response data for update firmware
						dataResp = apduDataResp.getRspData();
						if (dataResp == null) {
							handler.post(new Runnable() {
								public void run() {
									cb.onDownloadError(53251);
								}
							});
							AppDebug.e("PaxXinTuoPayManager2", "no resp data");
							return;
						}

						// Both the next chunk size and the new count come from this reply, so the
						// device may change the chunk size on every round.
						expLen = Convert.byteArray2Short(dataResp, 0);
						hasdownLoadLen = Convert.byteArray2Int(dataResp, 2);
						// The runnable reads hasdownLoadLen when it runs on the handler thread
						// rather than when it is posted, so it shows whatever count is current at
						// that moment.
						handler.post(new Runnable() {
							public void run() {
								cb.onDownloadProgress(hasdownLoadLen, fileBuffer.length);
							}
						});
						continue;
					} else if (hasdownLoadLen + expLen == fileBuffer.length) {
						// send the last frame
						AppDebug.d(TAG, "################## last frame");
						// Final chunk: only taken when the chunk ends exactly at the end of the
						// image.
						dataSend = new byte[expLen];
						System.arraycopy(fileBuffer, hasdownLoadLen, dataSend, 0, expLen);

						// Final frame. Its reply updates only the count, and the next loop pass
						// must find that count equal to the length to report completion.
						apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 2, (byte) 0, dataSend);
						Apdu apduDataResp = xinTuopaySendAndRecv(apduSend, 60 * 1000);
						if (apduDataResp == null) {
							handler.post(new Runnable() {
								public void run() {
									cb.onDownloadError(53250);
								}

							});
							return;
						}

						final short statusDataResp = apduDataResp.getStatus();
						if (apduDataResp.getStatus() != RespCode.SUCCESS) {
							handler.post(new Runnable() {
								public void run() {
									cb.onDownloadError(statusDataResp);
								}
							});
							AppDebug.e(TAG, "resp code != 9000");
							return;
						}

						// get pos respons data for update firmware
						dataResp = apduDataResp.getRspData();
						if (dataResp == null) {
							handler.post(new Runnable() {
								public void run() {
									cb.onDownloadError(53251);
								}
							});
							AppDebug.e("PaxXinTuoPayManager3", "no resp data");
							return;
						}
						hasdownLoadLen = Convert.byteArray2Int(dataResp, 2);
					} else {
						// Neither a middle chunk nor an exact final chunk fits, meaning the
						// device's size and count overshoot the image length; reported as 53251.
						handler.post(new Runnable() {
							public void run() {
								cb.onDownloadError(53251);
							}
						});
						AppDebug.e(TAG, "date length error");
						return;
					}
				}

				// Reached only when the device reports a count larger than the image, which ends
				// the loop; also reported as 53251.
				handler.post(new Runnable() {
					public void run() {
						cb.onDownloadError(53251);
					}
				});
			}
		});

		threadHandleDevice.start();
	}

	/**
	 * 
	 * This api interface is used add public key for verify pin
	 */
	public void addPubKey(final byte[] key, final AddPubKeyListener listener) {
		// The same connection check opens every command method below: without a connected link,
		// 53250 is posted and no worker starts.
		if (comm == null || !comm.isConnected()) {
			// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		// [pubKey=xxxx]
		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				// The key bytes travel as text produced by bcd2Str under the field name pubKey.
				// Success needs only a success status; the reply body is not read.
				String sendDataStr = "pubKey=" + Convert.bcd2Str(key);
				AppDebug.d(TAG, "send data string: " + sendDataStr);

				Cmd cmd = Cmd.cmdTable.get(CmdType.ADD_PUBLIC_KEY);
				// The text body is encoded with String.getBytes, that is, the platform default
				// charset; most other bodies below are encoded the same way.
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0, sendDataStr.getBytes());
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);

				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				// apduRecv can be read inside the posted runnable because it is effectively final;
				// its status is the error code passed on.
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						listener.onAddPubKeySucc();
					}
				});
			}
		});

		threadHandleDevice.start();
	}

	/**
	 * 
	 * This api interface is used clear all added pub keys
	 */
	public void clearPubKey(final ClearPubKeysListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				Cmd cmd = Cmd.cmdTable.get(CmdType.CLEAR_PUBLIC_KEY);
				// The two-argument Apdu carries only the class and instruction bytes, with no
				// body; the other body-less commands below build their frames the same way.
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS);
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						listener.onClearPubKeysSucc();
					}
				});
			}
		});

		threadHandleDevice.start();
	}

	/**
	 * 
	 * This api interface is used add aid parameters
	 */
	public void addAidParam(final byte[] aid, final AddAidListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				// Same shape as addPubKey, with the field name aid.
				String sendDataStr = "aid=" + Convert.bcd2Str(aid);
				AppDebug.d(TAG, "send data string: " + sendDataStr);

				Cmd cmd = Cmd.cmdTable.get(CmdType.ADD_AID_PARAM);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0, sendDataStr.getBytes());
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						listener.onAddAidSucc();
					}
				});
			}
		});

		threadHandleDevice.start();
	}

	/**
	 * 
	 * This api interface is used clear all aid parameters
	 */
	public void clearAidParam(final ClearAidsListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				Cmd cmd = Cmd.cmdTable.get(CmdType.CLEAR_AID_PARAM);
				// Clears AID parameters with a body-less frame; only the reply status is checked.
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS);
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {

						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						listener.onClearAidsSucc();
					}
				});
			}
		});

		threadHandleDevice.start();
	}

	/**
	 * 
	 * This api interface is used to write pin key according to pin key type
	 * 
	 * @param masterKeyIndex
	 *            master key index
	 * @param pinKey
	 *            pin key data
	 */
	public void loadPinKey(final byte masterKeyIndex, final byte[] pinKey, final LoadPinKeyListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				String sendDataStr = "";
				// A byte is concatenated as its signed decimal value: index 3 becomes tmkIdx=3,
				// while (byte) 0x80 would become tmkIdx=-128.
				sendDataStr += "tmkIdx=" + masterKeyIndex;
				// The three key loaders share one command and differ only in this keyType field:
				// TPK here, TAK for the MAC key and TDK for the track key.
				sendDataStr += "|keyType=TPK";
				sendDataStr += "|keyData=" + Convert.bcd2Str(pinKey);
				// key data is left out of the log
				AppDebug.d(TAG, "send data string: tmkIdx=" + masterKeyIndex + "|keyType=TPK");

				Cmd cmd = Cmd.cmdTable.get(CmdType.LOAD_WORKING_KEY);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0, sendDataStr.getBytes());
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						listener.onLoadPinKeySucc();
					}
				});
			}
		});

		threadHandleDevice.start();

	}

	/**
	 * 
	 * This api interface is used to write mac key
	 * 
	 * @param masterKeyIndex
	 *            master key index number
	 * @param macKey
	 *            mac key data
	 */
	public void loadMacKey(final byte masterKeyIndex, final byte[] macKey, final LoadMacKeyListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				String sendDataStr = "";
				sendDataStr += "tmkIdx=" + masterKeyIndex;
				// TAK is what separates this load from the PIN and track key loads under the same
				// LOAD_WORKING_KEY command.
				sendDataStr += "|keyType=TAK";
				sendDataStr += "|keyData=" + Convert.bcd2Str(macKey);
				// key data is left out of the log
				AppDebug.d(TAG, "send data string: tmkIdx=" + masterKeyIndex + "|keyType=TAK");

				Cmd cmd = Cmd.cmdTable.get(CmdType.LOAD_WORKING_KEY);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0, sendDataStr.getBytes());
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {

						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}

				handler.post(new Runnable() {
					public void run() {
						listener.onLoadMacKeySucc();
					}
				});

			}
		});

		threadHandleDevice.start();
	}

	/**
	 * 
	 * This api interface is used to write track key
	 * 
	 * @param masterKeyIndex
	 *            master key index number
	 * @param trackKey
	 *            track key data
	 */
	public void loadTrackKey(final byte masterKeyIndex, final byte[] trackKey,
			final LoadTrackKeyListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				String sendDataStr = "";
				sendDataStr += "tmkIdx=" + masterKeyIndex;
				// TDK marks the track key; apart from that field the exchange matches loadPinKey.
				sendDataStr += "|keyType=TDK";
				sendDataStr += "|keyData=" + Convert.bcd2Str(trackKey);
				// key data is left out of the log
				AppDebug.d(TAG, "send data string: tmkIdx=" + masterKeyIndex + "|keyType=TDK");

				Cmd cmd = Cmd.cmdTable.get(CmdType.LOAD_WORKING_KEY);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0, sendDataStr.getBytes());
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {

						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}

				handler.post(new Runnable() {
					public void run() {
						listener.onLoadTrackKeySucc();
					}
				});

			}
		});

		threadHandleDevice.start();
	}

	/**
	 * Turns a reply body into a table of text fields. Callers treat an empty table, or one missing
	 * the field they need, as malformed and report 53251.
	 */
	private Hashtable<String, String> parseKeyValue(String content) {
		Hashtable<String, String> result = new Hashtable<String, String>();

		// The bar is escaped because split takes a regular expression.
		String[] temp1 = content.split("\\|");
		for (int i = 0; i < temp1.length; i++) {
			// values may hold card or key data, so only keys are logged
			AppDebug.d(TAG, "field" + i);
			// One malformed field discards every pair already parsed. An empty content string
			// splits into a single empty field with no '=' and so also yields an empty table.
			if (!temp1[i].contains("=")) {
				AppDebug.e(TAG, "data format error, not format \"key=value\"");
				result = new Hashtable<String, String>();
				break;
			}

			// Splitting at the first '=' keeps later '=' signs in the value: 'a=1|b=x=y' gives a
			// mapped to 1 and b mapped to x=y, while 'k=' maps k to an empty string.
			int indexEqu = temp1[i].indexOf("=");
			String key = temp1[i].substring(0, indexEqu);
			String value = temp1[i].substring(indexEqu + 1);
			AppDebug.d(TAG, "key=\"" + key + "\"");

			// A repeated key keeps the value of its last occurrence.
			result.put(key, value);
		}
		return result;
	}

	/**
	 * Copies only the recognised keys into a new device-info object; unknown keys are dropped and
	 * absent ones leave that object's defaults.
	 */
	private MPosDeviceInfo parseDeviceInfo(String respDataStr) {
		MPosDeviceInfo deviceInfo = new MPosDeviceInfo();
		Hashtable<String, String> deviceInfoItems = parseKeyValue(respDataStr);

		// An empty table returns the default object instead of an error, so a malformed reply
		// still reaches onGetDeviceInfoSucc.
		if (deviceInfoItems.size() == 0) {
			return deviceInfo;
		}

		if (deviceInfoItems.containsKey("bootSoftVer")) {
			deviceInfo.bootSoftVer = deviceInfoItems.get("bootSoftVer");
		}
		if (deviceInfoItems.containsKey("clientSN")) {
			deviceInfo.clientSN = deviceInfoItems.get("clientSN");
		}
		if (deviceInfoItems.containsKey("ctrlSoftVer")) {
			deviceInfo.ctrlSoftVer = deviceInfoItems.get("ctrlSoftVer");
		}
		if (deviceInfoItems.containsKey("deviceSN")) {
			deviceInfo.deviceSN = deviceInfoItems.get("deviceSN");
		}
		if (deviceInfoItems.containsKey("emvParamVersion")) {
			// The two version fields are stored as bytes encoded with the platform default
			// charset, not the GBK used to decode the reply.
			deviceInfo.emvParamVersion = deviceInfoItems.get("emvParamVersion").getBytes();
		}
		if (deviceInfoItems.containsKey("filesysSoftVer")) {
			deviceInfo.filesysSoftVer = deviceInfoItems.get("filesysSoftVer");
		}
		if (deviceInfoItems.containsKey("hardwareSN")) {
			deviceInfo.hardwareSN = deviceInfoItems.get("hardwareSN");
		}
		if (deviceInfoItems.containsKey("hardwareVer")) {
			deviceInfo.hardwareVer = deviceInfoItems.get("hardwareVer");
		}
		if (deviceInfoItems.containsKey("pinpadSN")) {
			deviceInfo.pinpadSN = deviceInfoItems.get("pinpadSN");
		}
		if (deviceInfoItems.containsKey("productModel")) {
			deviceInfo.productModel = deviceInfoItems.get("productModel");
		}
		if (deviceInfoItems.containsKey("productType")) {
			deviceInfo.productType = deviceInfoItems.get("productType");
		}
		if (deviceInfoItems.containsKey("publicKeyVersion")) {
			deviceInfo.publicKeyVersion = deviceInfoItems.get("publicKeyVersion").getBytes();
		}
		if (deviceInfoItems.containsKey("userSoftVer")) {
			deviceInfo.userSoftVer = deviceInfoItems.get("userSoftVer");
		}

		return deviceInfo;
	}

	/**
	 * get device info
	 */
	public void getDeviceInfo(final GetDeviceInfoListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250,
							RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				Cmd cmd = Cmd.cmdTable.get(CmdType.GET_DEVICE_INFO);
				// Device info is requested with a body-less frame; everything comes back in the
				// reply body.
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS);
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);

				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}

				// Get respData
				byte[] respData = apduRecv.getRspData();
				if (respData == null) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53251, RespCode.getRespCodeMsg(53251));
						}
					});
					AppDebug.e("PaxXinTuoPayManager4", "no resp data");
					return;
				}

				String respDataStr = "";
				try {
					// The reply is decoded as GBK before parsing, whereas most other replies here
					// use the platform default charset.
					respDataStr = new String(respData, "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return;
				}

				// Parsing cannot fail at this point; a bad body just yields a default device-info
				// object.
				final MPosDeviceInfo deviceInfo = parseDeviceInfo(respDataStr);
				handler.post(new Runnable() {
					public void run() {
						listener.onGetDeviceInfoSucc(deviceInfo);
					}
				});
			}
		});

		threadHandleDevice.start();
	}

	/**
	 * set terminal time
	 * 
	 * @param dateTime
	 *            pos time
	 */
	public void setDateTime(final String dateTime, final SetDateTimeListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				String sendDataStr = "";
				// dateTime is sent as given; its format is left to the caller and the device.
				sendDataStr += "dateTime=" + dateTime;
				AppDebug.d(TAG, "send data string: " + sendDataStr);

				Cmd cmd = Cmd.cmdTable.get(CmdType.SET_TERMIANL_TIME);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0, sendDataStr.getBytes());
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						listener.onSetDateTimeSucc();
					}
				});
			}
		});

		threadHandleDevice.start();
	}

	/**
	 * POS waiting for user card (magnetic / IC card / RF card)
	 * 
	 * @param cardType
	 *            card types to wait for
	 * @param timeout
	 *            waiting time (unit:s)
	 * @param amount
	 *            transaction amount
	 * @param listener
	 *            user can listen the card presses result and get it by
	 *            waitingCardSucc method call back
	 */
	public void checkCard(final CardType cardType, final String amount, final int timeout, final CheckCardListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				String inputTypeCtrlChar = "";
				if (cardType == CardType.MAGNETIC_CARD) {
					inputTypeCtrlChar = "S";
				} else if (cardType == CardType.IC_CARD) {
					inputTypeCtrlChar = "I";
				} else if (cardType == CardType.MAGNETIC_IC_CARD) {
					inputTypeCtrlChar = "SI";
				} else if (cardType == CardType.MAG_IC_RF_CARD) {
					inputTypeCtrlChar = "SIC";
				} else if (cardType == CardType.RF_CARD) {
					inputTypeCtrlChar = "C";
				}

				String sendDataStr = "";
				sendDataStr += "cardType=" + inputTypeCtrlChar;
				sendDataStr += "|amount=" + amount;
				sendDataStr += "|timeout=" + timeout;
				AppDebug.d(TAG, "send data string: " + sendDataStr);

				Cmd cmd = Cmd.cmdTable.get(CmdType.WAITING_CARD);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0, sendDataStr.getBytes());
				// The reply wait covers the device's own card timeout plus a 60 s margin: timeout
				// 30 gives 1000*30 + 60000 = 90000 ms. The arithmetic is int, so a timeout above
				// about 2147423 s wraps around.
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 1000 * timeout + 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}

				// Get respData
				byte[] respData = apduRecv.getRspData();
				if (respData == null) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53251, RespCode.getRespCodeMsg(53251));
						}
					});
					AppDebug.e("PaxXinTuoPayManager5", "no resp data");
					return;
				}

				String respDataStr = "";
				try {
					respDataStr = new String(respData, "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return;
				}

				Hashtable<String, String> items = parseKeyValue(respDataStr);
				// A reply without cardType counts as malformed and is reported as 53251.
				if (items.size() == 0 || !items.containsKey("cardType")) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53251, RespCode.getRespCodeMsg(53251));
						}
					});
					return;
				}

				// Kept final so the posted runnable can read it; the comparison below runs on the
				// handler thread.
				final String cardTypeStr = items.get("cardType");
				handler.post(new Runnable() {
					public void run() {
						if (cardTypeStr.equals("S")) {
							listener.onWaitingCardSucc(CardType.MAGNETIC_CARD);
						} else if (cardTypeStr.equals("I")) {
							listener.onWaitingCardSucc(CardType.IC_CARD);
						} else if (cardTypeStr.equals("C")) {
							listener.onWaitingCardSucc(CardType.RF_CARD);
						}
					}
				});

			}
		});

		threadHandleDevice.start();

	}

	/**
	 * This api interface is used to input password
	 * 
	 * @param parameter
	 *            input pin parameters setting
	 * @param listener
	 *            you can listen input pin result and get it by
	 *            inputPinSucc method call back
	 */
	public void inputPin(final InputPinParameter parameter, final InputPinListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				String sendDataStr = "";
				// Twelve zeros are sent when the parameter has no amount, so the amount field is
				// always present.
				String amount = "000000000000";
				if (!TextUtils.isEmpty(parameter.getAmount())) {
					amount = parameter.getAmount();
				}
				sendDataStr += "amount=" + amount;
				sendDataStr += "|timeout=" + parameter.getTimeout();
				// cardNo is added only when non-empty, so a request without a card number carries
				// just amount and timeout.
				sendDataStr += !TextUtils.isEmpty(parameter.getCardNO())
						? "|cardNo=" + parameter.getCardNO()
						: "";
				// card number is left out of the log
				AppDebug.d(TAG, "send data string: amount=" + amount + "|timeout=" + parameter.getTimeout());

				Cmd cmd = Cmd.cmdTable.get(CmdType.GET_PIN_BLOCK);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0, sendDataStr.getBytes());
				// getTimeout is cast to int before scaling; the wait is the device timeout in
				// seconds times 1000 plus 60000 ms, for example 45 s gives 105000 ms.
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, (int) parameter.getTimeout() * 1000 + 60 * 1000);

				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}

				// Get respData
				byte[] respData = apduRecv.getRspData();
				if (respData == null) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53251, RespCode.getRespCodeMsg(53251));
						}
					});
					AppDebug.e("PaxXinTuoPayManager6", "no resp data");
					return;
				}

				// Decoded with the platform default charset, unlike the GBK used for device info
				// and card checks.
				String respDataStr = new String(respData);
				Hashtable<String, String> items = parseKeyValue(respDataStr);
				if (items.size() == 0 || !items.containsKey("pinblock")) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53251, RespCode.getRespCodeMsg(53251));
						}
					});
					return;
				}

				final String pinblock = items.get("pinblock");
				handler.post(new Runnable() {
					public void run() {
						// The pinblock text is turned back into bytes with Convert.str2Bcd before
						// it reaches the listener.
						listener.onInputPinSucc(Convert.str2Bcd(pinblock));
					}
				});

			}
		});

		threadHandleDevice.start();
	}

	/**
	 * 
	 * This api interface is used to display string on XinTuoPay device screen
	 * 
	 * @param row
	 *            the row number of the beginning display
	 * @param col
	 *            the column number of the beginning display
	 * @param text
	 *            display contents
	 * @param isClearScreen
	 *            is need clear screen before display
	 * @param displayTimeout
	 *            display text time length (unit:s)
	 */
	public void displayLines(final int row, final int col, final String text,
			final boolean isClearScreen, final int displayTimeout,
			final DisplayLinesListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				String sendDataStr = "";
				sendDataStr += "row=" + row;
				sendDataStr += "|col=" + col;
				sendDataStr += "|displayText=" + text;
				// The clear-screen choice travels as clearFlag Y or N.
				if (isClearScreen) {
					sendDataStr += "|clearFlag=Y";
				} else {
					sendDataStr += "|clearFlag=N";
				}
				sendDataStr += "|timeout=" + displayTimeout;
				AppDebug.d(TAG, "send data string: " + sendDataStr);

				Cmd cmd;
				Apdu apduSend;
				try {
					cmd = Cmd.cmdTable.get(CmdType.DISPLAY_LINES);
					// The body is encoded as GBK here rather than with the platform default, so
					// display text is sent in that charset.
					apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0,
							sendDataStr.getBytes("GBK"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return;
				}
				// The reply wait is the display time in seconds plus a 60 s margin; displayTimeout
				// 10 gives 70000 ms.
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, displayTimeout * 1000 + 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						listener.onDisplayLinesSucc();
					}
				});

			}
		});

		threadHandleDevice.start();

	}

	/**
	 * 
	 * This api interface is used to clear screen of XinTuoPay Device
	 */
	public void clearScreen(final ClearScreenListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				Cmd cmd = Cmd.cmdTable.get(CmdType.CLEAR_SCREEN);
				// Body-less clear command; only the reply status decides success.
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS);
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						listener.onClearScreenSucc();
					}
				});
			}
		});

		threadHandleDevice.start();
	}

	/**
	 * 
	 * This api interface is used to calculate mac
	 * 
	 * @param macSourceData
	 *            source of mac compute
	 */
	public void calculateMac(final byte[] macSourceData, final CalcMacListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				String sendDataStr = "";
				// The source bytes travel as bcd2Str text under the field name data.
				sendDataStr += "data=" + Convert.bcd2Str(macSourceData);
				AppDebug.d(TAG, "send data str:" + sendDataStr);

				Cmd cmd = Cmd.cmdTable.get(CmdType.CALCULATE_MAC);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0, sendDataStr.getBytes());
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}

				// Get respData
				byte[] respData = apduRecv.getRspData();
				if (respData == null) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53251, RespCode.getRespCodeMsg(53251));
						}
					});
					AppDebug.e("PaxXinTuoPayManager7", "no resp data");
					return;
				}

				String respDataStr = new String(respData);
				Hashtable<String, String> items = parseKeyValue(respDataStr);
				// The reply must carry a mac field; its text is converted with str2Bcd for the
				// callback.
				if (items.size() == 0 || !items.containsKey("mac")) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53251, RespCode.getRespCodeMsg(53251));
						}
					});
					return;
				}

				final String mac = items.get("mac");
				handler.post(new Runnable() {
					public void run() {
						listener.onCalcMacSucc(Convert.str2Bcd(mac));
					}
				});
			}
		});

		threadHandleDevice.start();
	}

	/**
	 * 
	 * This api interface is used to cancle current trade
	 */
	public void cancelTrade(final CancleTradeListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				Cmd cmd = Cmd.cmdTable.get(CmdType.CANCEL_TRADE);
				// Body-less cancel request that waits the usual 60 s for its own reply.
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS);
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}

				handler.post(new Runnable() {
					public void run() {
						listener.onCancleTradeSucc();
					}
				});

			}
		});

		threadHandleDevice.start();
	}

	/**
	 * 
	 * This api interface is used to get terminal time
	 */
	public void getDateTime(final GetDateTimeListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			listener.onError(53250, RespCode.getRespCodeMsg(53250));
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				// Body-less request; the reply's dateTime field is handed to the listener as text
				// without parsing.
				Cmd cmd = Cmd.cmdTable.get(CmdType.GET_TERMINAL_TIME);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS);
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}

				// Get respData
				byte[] respData = apduRecv.getRspData();
				if (respData == null) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53251, RespCode.getRespCodeMsg(53251));
						}
					});
					AppDebug.e("PaxXinTuoPayManager8", "no resp data");
					return;
				}

				String respDataStr = new String(respData);
				Hashtable<String, String> items = parseKeyValue(respDataStr);
				if (items.size() == 0 || !items.containsKey("dateTime")) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53251, RespCode.getRespCodeMsg(53251));
						}
					});
					return;
				}

				final String dateTime = items.get("dateTime");
				handler.post(new Runnable() {
					public void run() {
						listener.onGetDateTimeSucc(dateTime);
					}
				});

			}
		});

		threadHandleDevice.start();
	}

	/**
	 * 
	 * This api interface is used to get plain text account number
	 */
	public void getPANPlain(final GetPANListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			listener.onError(53250, RespCode.getRespCodeMsg(53250));
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				// Body-less request; the pan field is returned to the listener as the raw reply
				// text.
				Cmd cmd = Cmd.cmdTable.get(CmdType.GET_PLAIN_PAN);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS);
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}

				// Get respData
				byte[] respData = apduRecv.getRspData();
				if (respData == null) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53251, RespCode.getRespCodeMsg(53251));
						}
					});
					AppDebug.e("PaxXinTuoPayManager9", "no resp data");
					return;
				}

				String respDataStr = new String(respData);
				Hashtable<String, String> items = parseKeyValue(respDataStr);
				if (items.size() == 0 || !items.containsKey("pan")) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53251, RespCode.getRespCodeMsg(53251));
						}
					});
					return;
				}

				final String pan = items.get("pan");
				handler.post(new Runnable() {
					public void run() {
						listener.onGetPANSucc(pan);
					}
				});

			}
		});

		threadHandleDevice.start();
	}

	/**
	 * 
	 * This api interface is used to get encrypted track data
	 */
	public void getTrackDataCipher(final GetTrackDataCipherListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				Cmd cmd = Cmd.cmdTable.get(CmdType.GET_CIPHER_TRACK);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS);
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}

				// Get respData
				byte[] respData = apduRecv.getRspData();
				if (respData == null) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53251, RespCode.getRespCodeMsg(53251));
						}
					});
					AppDebug.e("PaxXinTuoPayManager10", "no resp data");
					return;
				}

				String respDataStr = new String(respData);
				Hashtable<String, String> items = parseKeyValue(respDataStr);
				// Only an empty table is rejected. Absent track or expiry keys reach the listener
				// as null, because Hashtable.get returns null for a missing key.
				if (items.size() == 0) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53251, RespCode.getRespCodeMsg(53251));
						}
					});
					return;
				}

				final String cipherTrack1 = items.get("cipherTrack1");
				final String cipherTrack2 = items.get("cipherTrack2");
				final String cipherTrack3 = items.get("cipherTrack3");
				final String expiry = items.get("expiry");
				handler.post(new Runnable() {
					public void run() {
						listener.onGetTrackDataCipherSucc(cipherTrack1, cipherTrack2, cipherTrack3, expiry);
					}
				});
			}
		});

		threadHandleDevice.start();
	}

	/**
	 * This api interface is used to start pboc flow
	 * 
	 * @param startPBOCParam
	 *            define start pboc Param
	 * @param emvProcessListener
	 *            listener for card information while do pboc
	 * @param listener
	 *            define start pboc result listener
	 */
	public void startPBOC(final StartPBOCParam startPBOCParam, final EMVProcessListener emvProcessListener, final PBOCStartListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				String sendDataStr = "";
				// forceOnline is sent as Y or N, followed by the transaction type, the two amounts
				// and the date, each as the parameter's text form.
				if (startPBOCParam.getForceOnline()) {
					sendDataStr += "forceOnline=Y";
				} else {
					sendDataStr += "forceOnline=N";
				}
				sendDataStr += "|transType=" + startPBOCParam.getTransactionType();
				sendDataStr += "|authAmt=" + startPBOCParam.getAuthorizedAmount();
				sendDataStr += "|otherAmt=" + startPBOCParam.getOtherAmount();
				sendDataStr += "|dateTime=" + startPBOCParam.getDate();

				// For BLE links the body is rebuilt from scratch: card type SIC, forceOnline N,
				// transType 00, and a dateTime formed from the text 20, the supplied date and the
				// current time as HHmmss. The caller's forceOnline and transaction type are not
				// used on this path.
				if (CommBluetooth.isBle) {
					SimpleDateFormat sDateFormat = new SimpleDateFormat("HHmmss");
					String date = sDateFormat.format(new Date());
					sendDataStr = "cardType=SIC|forceOnline=N|transType=00|authAmt=" + startPBOCParam.getAuthorizedAmount() +
									"|otherAmt=" + startPBOCParam.getOtherAmount() + "|dateTime=20" + startPBOCParam.getDate() + date;
				}
				AppDebug.d(TAG, "send data string: " + sendDataStr);
				Cmd cmd = Cmd.cmdTable.get(CmdType.START_PBOC);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0, sendDataStr.getBytes());
				// Only the first reply is awaited here; a C-type reply is followed by a second
				// frame that is read further down without sending anything.
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);
				byte[] send = apduSend.packReqBytes();
				byte [] rec = apduRecv == null ? null : apduRecv.getRspData();

				// hex form of the sent and received frames
				CommBluetooth.bytesToHexString(send,-1);
				if (apduRecv != null) {
					CommBluetooth.bytesToHexString(rec,-1);
				}
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}

				// Get respData
				byte[] respData = apduRecv.getRspData();
				if (respData == null) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53251, RespCode.getRespCodeMsg(53251));
						}
					});
					AppDebug.e("PaxXinTuoPayManager11", "no resp data");
					return;
				}

				String respDataStr = new String(respData);
				Hashtable<String, String> items = parseKeyValue(respDataStr);
				if (items.size() == 0 || !items.containsKey("type")) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53251, RespCode.getRespCodeMsg(53251));
						}
					});
					return;
				}

				String type = items.get("type"); // C or R
				// Type C carries card and verification data and must be followed by a second frame
				// of type R; type R carries the outcome at once; any other type is reported as
				// 53251.
				if ("C".equals(type)) {
					final MPosEMVProcessResult resultNext2 = new MPosEMVProcessResult();
					// Without cvm the authentication keeps its default. An unknown cvm value
					// reports 53251 through the handler, and no second frame is read.
					if (items.containsKey("cvm")) {
						String cvm = items.get("cvm");
						// cvm values ONPIN, OFFPIN, CRED and FALLBACK map to the matching
						// authentication; CRED also copies credType and credNo when present.
						if (cvm.equals("ONPIN")) {
							resultNext2.setAuthentication(CardHolderAuthentication.ONLINE_PIN_AUTH);
						} else if (cvm.equals("OFFPIN")) {
							resultNext2.setAuthentication(CardHolderAuthentication.OFFLINE_PIN_AUTH);
						} else if (cvm.equals("CRED")) {
							resultNext2.setAuthentication(CardHolderAuthentication.CREDENTIAL_AUTH);
							if (items.containsKey("credType")) {
								resultNext2.setCredentialType(items.get("credType"));
							}
							if (items.containsKey("credNo")) {
								resultNext2.setCredentialNo(items.get("credNo"));
							}
						} else if (cvm.equals("FALLBACK")) {
							resultNext2.setAuthentication(CardHolderAuthentication.IC_FALL_BACK);
						} else {
							// invalid emv process result
							handler.post(new Runnable() {
								public void run() {
									listener.onError(53251, RespCode.getRespCodeMsg(53251));
								}
							});
							return;
						}
					}

					// Card fields are copied only when present; expireData is stored through
					// setValidData.
					if (items.containsKey("pan")) {
						resultNext2.setPan(items.get("pan"));
					}

					if (items.containsKey("panSerial")) {
						resultNext2.setPanSN(items.get("panSerial"));
					}

					if (items.containsKey("expireData")) {
						resultNext2.setValidData(items.get("expireData"));
					}

					if (items.containsKey("track2")) {
						resultNext2.setTrack2(items.get("track2"));
					}

					// The card data reaches emvProcessListener before the second frame arrives, so
					// that listener can fire even when the start as a whole later fails.
					handler.post(new Runnable() {
						public void run() {
							emvProcessListener.onEMVProcessSucc(resultNext2);
						}
					});

					/**
					 * recv next apdu response
					 */
					Apdu apduRecvNext = null;
					AppDebug.d(TAG, ">>>recv next apdu resp...");
					try {
						// Reads the next frame without sending a request, since the device sends
						// it after the card-data frame. A link exception leaves apduRecvNext null,
						// which is reported as 53250.
						byte[] respDataNext = comm.recv(60 * 1000);
						apduRecvNext = new Apdu();
						apduRecvNext.setRspData(respDataNext);

					} catch (BaiFuTongException e) {
						e.printStackTrace();
					}

					if (apduRecvNext == null) {// if has no response from pos
						handler.post(new Runnable() {
							public void run() {
								listener.onError(53250, RespCode.getRespCodeMsg(53250));
							}
						});
						return;
					}
					// Captured in a final local because the posted runnable runs later on the
					// handler thread.
					final short statusNext = apduRecvNext.getStatus();
					if (apduRecvNext.getStatus() != RespCode.SUCCESS) {
						handler.post(new Runnable() {
							public void run() {
								listener.onError(statusNext, RespCode.getRespCodeMsg(statusNext));
							}
						});
						AppDebug.e(TAG, "resp code != 9000");
						return;
					}
					// Get respData
					final byte[] respDataNext = apduRecvNext.getRspData();
					if (respDataNext == null) {
						handler.post(new Runnable() {
							public void run() {
								listener.onError(53251, RespCode.getRespCodeMsg(53251));
							}
						});
						AppDebug.e("PaxXinTuoPayManager12", "no resp data");
						return;
					}

					String respDataStrNext = "";
					try {
						// This frame is decoded as GBK, whereas the first frame used the platform
						// default charset.
						respDataStrNext = new String(respDataNext, "GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					Hashtable<String, String> itemsNext = parseKeyValue(respDataStrNext);
					if (itemsNext.size() == 0 || !itemsNext.containsKey("type")) {
						handler.post(new Runnable() {
							public void run() {
								listener.onError(53251, RespCode.getRespCodeMsg(53251));
							}
						});
						return;
					}

					String typeNext = itemsNext.get("type");
					// The second frame must be of type R; anything else ends with 53251.
					if ("R".equals(typeNext)) {
						final StartPBOCResult resultNext1 = new StartPBOCResult();
						// Without a result key the option keeps its default; an unrecognised value
						// reports 53251 through the handler.
						if (itemsNext.containsKey("result")) {
							// result values APPROVED, DENIAL, FALLBACK and ONLINE map to the
							// options of the same meaning.
							if (itemsNext.get("result").equals("APPROVED")) {
								resultNext1.setOption(StartPBOCResultOption.APPROVE);
							} else if (itemsNext.get("result").equals("DENIAL")) {
								resultNext1.setOption(StartPBOCResultOption.DENIAL);
							} else if (itemsNext.get("result").equals("FALLBACK")) {
								resultNext1.setOption(StartPBOCResultOption.IC_FALL_BACK);
							} else if (itemsNext.get("result").equals("ONLINE")) {
								resultNext1.setOption(StartPBOCResultOption.ONLINE_REQUEST);
							} else {
								handler.post(new Runnable() {
									public void run() {
										listener.onError(53251, RespCode.getRespCodeMsg(53251));
									}
								});
								return;
							}
						}

						if (itemsNext.containsKey("iccData")) {
							// iccData and onlinePin arrive as text and are converted with str2Bcd;
							// when absent, those fields keep their defaults.
							resultNext1.setICCardData(Convert.str2Bcd(itemsNext.get("iccData")));
						}

						if (itemsNext.containsKey("onlinePin")) {
							resultNext1.setPwdData(Convert.str2Bcd(itemsNext.get("onlinePin")));
						}
						// Posted to the handler thread like the callbacks around it.
						handler.post(new Runnable() {
							public void run() {
								listener.onPBOCStartSuccess(resultNext1);
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								listener.onError(53251, RespCode.getRespCodeMsg(53251));
							}
						});
						return;
					}
				} else if ("R".equals(type)) {
					// Single-frame path: the same result mapping as the second frame of the C
					// path, read from the first reply.
					final StartPBOCResult resultNext = new StartPBOCResult();
					// Without a result key the option keeps its default; an unrecognised value
					// reports 53251 through the handler.
					if (items.containsKey("result")) {
						if (items.get("result").equals("APPROVED")) {
							resultNext.setOption(StartPBOCResultOption.APPROVE);
						} else if (items.get("result").equals("DENIAL")) {
							resultNext.setOption(StartPBOCResultOption.DENIAL);
						} else if (items.get("result").equals("FALLBACK")) {
							resultNext.setOption(StartPBOCResultOption.IC_FALL_BACK);
						} else if (items.get("result").equals("ONLINE")) {
							resultNext.setOption(StartPBOCResultOption.ONLINE_REQUEST);
						} else {
							handler.post(new Runnable() {
								public void run() {
									listener.onError(53251, RespCode.getRespCodeMsg(53251));
								}
							});
							return;
						}
					}

					if (items.containsKey("iccData")) {
						resultNext.setICCardData(Convert.str2Bcd(items.get("iccData")));
					}

					if (items.containsKey("onlinePin")) {
						resultNext.setPwdData(Convert.str2Bcd(items.get("onlinePin")));
					}
					// Posted to the handler thread like the callbacks around it.
					handler.post(new Runnable() {
						public void run() {
							listener.onPBOCStartSuccess(resultNext);
						}
					});
				} else {
					// invalid pboc begin process
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53251, RespCode.getRespCodeMsg(53251));
						}
					});
				}
			}
		});

		threadHandleDevice.start();
	}

	/**
	 * 
	 * This api interface is used to continue to start pboc flow according to
	 * the onlineData
	 * 
	 * @param onlineData
	 *            host online process result and script data
	 * @param listener
	 *            get online data process result listener
	 */
	public void onlineDataProcess(final PBOCOnlineData onlineData,
			final PBOCOnlineDataProcessListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {
				String sendDataStr = "";
				try {
					// The authorisation response code bytes are decoded as US-ASCII, and the
					// online data is sent as bcd2Str text.
					sendDataStr += "authRespCode=" + new String(onlineData.getAuthRespCode(), "US-ASCII");
					sendDataStr += "|onlineData=" + Convert.bcd2Str(onlineData.getOnlineData());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				Cmd cmd = Cmd.cmdTable.get(CmdType.ONLINE_PROCESS);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0, sendDataStr.getBytes());
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}

				final OnlineDataProcessResult result = new OnlineDataProcessResult();
				handler.post(new Runnable() {
					public void run() {
						listener.onPBOCOnlineDataProcess(result);
					}
				});

			}
		});

		threadHandleDevice.start();
	}

	/**
	 * 
	 * This api interface is used to quit the payment processing
	 */
	public void PBOCStop(final PBOCStopListener listener) {
		if (comm == null || !comm.isConnected()) {// if not connect any bluetooth device
			handler.post(new Runnable() {
				public void run() {
					listener.onError(53250, RespCode.getRespCodeMsg(53250));
				}
			});
			AppDebug.e(TAG, "bt not connected");
			return;
		}

		threadHandleDevice = new Thread(new Runnable() {
			public void run() {

				// Ends the card flow with a body-less finish command; only the reply status is
				// checked.
				Cmd cmd = Cmd.cmdTable.get(CmdType.PBOC_FINISH);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS);
				Apdu apduRecv = xinTuopaySendAndRecv(apduSend, 60 * 1000);
				if (apduRecv == null) {// if has no response from pos
					handler.post(new Runnable() {
						public void run() {
							listener.onError(53250, RespCode.getRespCodeMsg(53250));
						}
					});
					return;
				}
				if (apduRecv.getStatus() != RespCode.SUCCESS) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(apduRecv.getStatus(), RespCode.getRespCodeMsg(apduRecv.getStatus()));
						}
					});
					AppDebug.e(TAG, "resp code != 9000");
					return;
				}

				handler.post(new Runnable() {
					public void run() {
						listener.onPBOCStopSuccess();
					}
				});
			}
		});

		threadHandleDevice.start();
	}
}
