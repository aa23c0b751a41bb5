/*
 * Implements a framed, acknowledged link protocol over an IComm channel, exposed as a single
 * shared instance whose public calls lock on it. send() and recv() wrap sendPackage and
 * recvPackage, which split a package into numbered frames and put them back together; each frame
 * travels through sendPage or recvPage and recvFrame, and every frame is answered with an ACK or
 * NAK confirm frame, within bounded retries. A sync handshake (doSync) learns the peer's maximum
 * package and frame sizes and restarts page numbering. It runs before a send whenever no sizes are
 * known, such as after setComm or a failed sync, and also whenever a received frame shows the two
 * ends are out of step. At the public boundary, CommException codes are translated into
 * BaiFuTongException codes.
 */
package com.pax.mpos.proto.baifutong.api;

import android.content.Context;

import com.pax.commonlib.comm.CommException;
import com.pax.commonlib.comm.IComm;
import com.pax.commonlib.convert.Convert;
import com.pax.commonlib.exception.ExceptionCodeParser;
import com.pax.commonlib.init.CommonLibInit;
import com.pax.commonlib.log.AppDebug;

import java.io.IOException;
import java.util.HashMap;

/**
 * 百富通协议
 */
public class BaiFuTong {

	/**
	 * Created lazily inside the class-locked getInstance.
	 */
	private static BaiFuTong instance;
	/**
	 * Null until setComm; every method except getInstance and isConnected uses it, so setComm must
	 * be called first.
	 */
	private IComm comm;
	private Context context;

	/**
	 * Written at header offset 1 of every outgoing frame; recvFrame does not check this byte on
	 * incoming frames.
	 */
	private final byte CTRL_DATA = 0x01;
	/**
	 * Frame layout: STX, control byte, page number (2 bytes), frame number (2), body length (2),
	 * body, LRC, then ETX_END on the last frame of a package or ETX_NEXT when more frames follow.
	 */
	private final byte MSG_STX = 0x02;
	private final byte MSG_ETX_END = 0x03;
	private final byte MSG_ETX_NEXT = 0x17;
	/**
	 * Loops counting down from or up to this value allow 4 attempts in all.
	 */
	private final int MAX_RETRY = 3;

	/**
	 * Page numbers below 1000 mark control frames: 0 is a confirm whose 1-byte body is ACK or NAK,
	 * 1 is sync, 2 is out-of-step; data pages start at 1000.
	 */
	private final byte CTRL_PAGE_CONFIRM = 0x00;
	private final byte CTRL_PAGE_SYNC = 0x01;
	private final byte CTRL_PAGE_OUT_OF_STEP = 0x02;
	private final byte MSG_ACK = 0x06;
	private final byte MSG_NAK = 0x15;

	/**
	 * Both stay -1 until a sync response supplies them; sendPackage syncs first whenever either is
	 * <= 0.
	 */
	private int packSize = -1; // 每包最大数据大小
	private int frameSize = -1; // 每帧最大数据大小
	/**
	 * Starts at 1000, above every control page number; recvPage compares incoming pages against
	 * it, and only recvPackage and a sync change it.
	 */
	private short pageNo = 1000; // 包序号
	/**
	 * 1-based index of the frame within the package being sent or received.
	 */
	private int frameNo = 0; // 帧序号

	private BaiFuTong(Context context) {
		this.context = context;
		initCodeMessages();
	}

	/**
	 * Registers a code-to-message table with the shared ExceptionCodeParser, after
	 * CommonLibInit.init has run with the stored context.
	 */
	private void initCodeMessages() {
		CommonLibInit.init(context);
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(BaiFuTongException.ERR_GENERAL, "通用错误");
		map.put(BaiFuTongException.ERR_ARG, "参数错误");
		map.put(BaiFuTongException.ERR_PROTO_CONN, "连接失败");
		map.put(BaiFuTongException.ERR_PROTO_SEND, "发送失败");
		map.put(BaiFuTongException.ERR_PROTO_RECV, "接收失败");
		map.put(BaiFuTongException.ERR_PROTO_PACKAGE_TOO_LONG, "数据包太长");
		map.put(BaiFuTongException.ERR_PROTO_NO_ENOUGH_DATA, "未收到足够数据");
		map.put(BaiFuTongException.ERR_PROTO_CHECKSUM, "数据校验错");
		map.put(BaiFuTongException.ERR_PROTO_DATA_FORMAT, "数据格式错");
		map.put(BaiFuTongException.ERR_PROTO_NAKED, "数据被NAK");
		map.put(BaiFuTongException.ERR_PROTO_SYNC, "同步失败");
		map.put(BaiFuTongException.ERR_PROTO_NOT_CONFIRM, "接收确认帧失败");
		map.put(BaiFuTongException.ERR_PROTO_CANCEL, "取消操作");
		ExceptionCodeParser.getInstance().setExceptionCodeToMsgMapping(map);
	}

	// maps communication layer error codes to protocol error codes
	private BaiFuTongException toBaiFuTongException(CommException ce) {
		BaiFuTongException e;
		switch (ce.getExceptionCode()) {
		case -131079:
			e = new BaiFuTongException(BaiFuTongException.ERR_PROTO_CANCEL);
			break;
		case -131075:
			e = new BaiFuTongException(BaiFuTongException.ERR_PROTO_RECV);
			break;
		case -131074:
			e = new BaiFuTongException(BaiFuTongException.ERR_PROTO_SEND);
			break;
		case -131073:
			e = new BaiFuTongException(BaiFuTongException.ERR_PROTO_CONN);
			break;
		// Any comm code not listed above becomes ERR_GENERAL.
		default:
			e = new BaiFuTongException(BaiFuTongException.ERR_GENERAL);
			break;
		}
		return e;
	}

	/**
	 * Returns to the unsynced state, so the next sendPackage runs doSync before sending anything.
	 */
	private void resetState() {
		packSize = -1;
		frameSize = -1;
		pageNo = 1000;
		frameNo = 0;
	}

	/**
	 * The Context from the first call is kept; contexts passed later are ignored.
	 */
	public synchronized static BaiFuTong getInstance(Context context) {
		if (instance == null)
			instance = new BaiFuTong(context);
		return instance;
	}

	/**
	 * A new channel may lead to a different peer, so the negotiated sizes and counters are
	 * discarded.
	 */
	public synchronized void setComm(IComm comm) {
		this.comm = comm;
		resetState();
	}

	public synchronized boolean isConnected() {
		return comm != null && comm.getConnectStatus() == IComm.ConnectStatus.CONNECTED;
	}

	/**
	 * Returns true or throws; any failure, including comm not yet set, is reported as
	 * ERR_PROTO_CONN.
	 */
	public synchronized boolean connect() throws BaiFuTongException {
		boolean ret = true;
		try {
			comm.connect();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new BaiFuTongException(BaiFuTongException.ERR_PROTO_CONN);
		}
		return ret;
	}

	public void close() throws BaiFuTongException {
		// Called before taking the lock: recv holds the lock while it blocks in comm.recv, so
		// waiting for the lock first would stall close until that receive ended.
		comm.cancelRecv();
		synchronized (this) {
			try {
				comm.disconnect();
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new BaiFuTongException(BaiFuTongException.ERR_GENERAL);
			}
		}
	}

	/**
	 * CommException codes are translated, protocol exceptions pass through unchanged, and anything
	 * else becomes ERR_PROTO_SEND.
	 */
	public synchronized void send(byte[] sendData, int timeoutMs) throws BaiFuTongException {
		try {
			sendPackage(sendData, timeoutMs);
		} catch (CommException ex) {
			ex.printStackTrace();
			throw toBaiFuTongException(ex);
		} catch (BaiFuTongException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new BaiFuTongException(BaiFuTongException.ERR_PROTO_SEND);
		}
	}

	/**
	 * Same error mapping as send, with ERR_PROTO_RECV for unexpected exceptions.
	 */
	public synchronized byte[] recv(int timeoutMs) throws BaiFuTongException {
		try {
			return recvPackage(timeoutMs);
		} catch (CommException ex) {
			ex.printStackTrace();
			throw toBaiFuTongException(ex);
		} catch (BaiFuTongException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new BaiFuTongException(BaiFuTongException.ERR_PROTO_RECV);
		}
	}

	/**
	 * XOR of the bytes; for example 0x02 ^ 0x01 ^ 0x00 = 0x03. XOR-ing this result back in with
	 * the same bytes gives 0, which is what recvFrame checks.
	 */
	private byte calcLrc(byte[] data, int offset, int len) {
		byte lrc = 0;
		for (int i = 0; i < len; i++) {
			lrc = (byte) (lrc ^ data[i + offset]);
		}
		return lrc;
	}

	/**
	 * Holds one received frame as recvFrame fills it: the 8-byte header, the body, and the 2-byte
	 * trailer (LRC, ETX).
	 */
	private class Frame {
		public byte[] header;
		public byte[] body;
		public byte[] trailer;
	}

	/**
	 * Carries one frame body from recvPage to recvPackage, plus whether ETX_NEXT said more frames
	 * follow.
	 */
	private class PageData {
		byte[] data;
		boolean hasNext;
	}

	/**
	 * Reads header, body and trailer in three reads under one timeout. Short reads throw
	 * NO_ENOUGH_DATA, a missing STX or unknown ETX throws DATA_FORMAT, and an LRC mismatch throws
	 * CHECKSUM.
	 */
	private void recvFrame(Frame msg, int timeoutMs) throws BaiFuTongException, IOException, CommException {
		byte lrc = 0;
		AppDebug.d("BaiFuTong", "======================Recv Frame======================");
		comm.setTransTimeout(timeoutMs);
		msg.header = comm.recv(8);
		int recvLen = msg.header.length;
		if (recvLen != 8) {
			AppDebug.e("BaiFuTong", "recv 8 bytes header failed");
			throw new BaiFuTongException(BaiFuTongException.ERR_PROTO_NO_ENOUGH_DATA);
		}
		AppDebug.d("BaiFuTong", "recv header:" + Convert.bcd2Str(msg.header));
		if (msg.header[0] != MSG_STX) {
			AppDebug.e("BaiFuTong", "recv first byte not MSG_STX");
			throw new BaiFuTongException(BaiFuTongException.ERR_PROTO_DATA_FORMAT);
		}
		// The LRC runs over the STX byte too, the same way sendPage computes it.
		lrc = calcLrc(msg.header, 0, 8);
		// The body length sits at header offsets 6-7, which sendPage writes high byte first.
		short dLen = Convert.byteArray2Short(msg.header, 6);
		AppDebug.d("BaiFuTong", "data len is " + dLen);
		msg.body = comm.recv(dLen);
		if (msg.body.length != dLen) {
			AppDebug.e("BaiFuTong", "recv data len " + dLen + "not enough");
			throw new BaiFuTongException(BaiFuTongException.ERR_PROTO_NO_ENOUGH_DATA);
		}
		AppDebug.d("BaiFuTong", "recv data:" + Convert.bcd2Str(msg.body));
		lrc = (byte) (calcLrc(msg.body, 0, dLen) ^ lrc);
		msg.trailer = comm.recv(2);
		if (msg.trailer.length != 2) {
			AppDebug.e("BaiFuTong", "recv tail  failed!");
			throw new BaiFuTongException(BaiFuTongException.ERR_PROTO_NO_ENOUGH_DATA);
		}
		AppDebug.d("BaiFuTong", "recv tail:" + Convert.bcd2Str(msg.trailer));
		if (msg.trailer[1] != MSG_ETX_END && msg.trailer[1] != MSG_ETX_NEXT) {
			AppDebug.e("BaiFuTong", "recv tail[0] not MSG_ETX_END or MSG_ETX_NEXT");
			throw new BaiFuTongException(BaiFuTongException.ERR_PROTO_DATA_FORMAT);
		}
		// A correct frame XORs to 0 here, because the trailer's first byte is the sender's XOR of
		// everything before it.
		lrc = (byte) (lrc ^ msg.trailer[0]);
		if (lrc != 0) {
			AppDebug.e("BaiFuTong", "lrc check failed!" + lrc);
			throw new BaiFuTongException(BaiFuTongException.ERR_PROTO_CHECKSUM);
		}
		AppDebug.d("BaiFuTong", "=========================End=========================");
	}

	/**
	 * Builds an 11-byte confirm frame: page 0, the given frame number, and a 1-byte body holding
	 * the ACK or NAK code.
	 */
	private void sendConfirmFrame(int framNum, byte confiremFramCode) throws IOException, CommException {
		AppDebug.d("BaiFuTong", "send confirm frame: " + framNum);
		byte[] sendData = new byte[] { MSG_STX, CTRL_DATA, CTRL_PAGE_CONFIRM, CTRL_PAGE_CONFIRM, (byte) (framNum >> 8),
				(byte) (framNum), (byte) 0, (byte) 1, confiremFramCode, (byte) 0, (byte) 0 };
		sendData[9] = calcLrc(sendData, 0, 9);
		sendData[10] = MSG_ETX_END;
		AppDebug.d("BaiFuTong", "frame data: " + Convert.bcd2Str(sendData));
		comm.send(sendData);
	}

	/**
	 * Reads up to retryCount+1 frames while waiting for the confirm of frame usFrNoIn, and returns
	 * its ACK or NAK. Data frames, other control frames and malformed confirms are skipped but
	 * still use up attempts. Errors from recvFrame propagate to sendPage. Returns 0 after a
	 * successful sync, which sendPage reads as a request to restart the whole package.
	 */
	private byte recvConfirmCode(int usFrNoIn, int retryCount, int timeoutMs)
			throws BaiFuTongException, IOException, CommException {
		AppDebug.d("BaiFuTong", "try to recv confirm frame: " + usFrNoIn);
		byte count = 0;
		boolean needSync = false;
		Frame msg = new Frame();
		while (count <= retryCount) {
			recvFrame(msg, timeoutMs);
			short peerPageNo = Convert.byteArray2Short(msg.header, 2);
			short peerFrameNo = Convert.byteArray2Short(msg.header, 4);
			if (peerPageNo >= 0x3E8) {
				AppDebug.w("BaiFuTong", "frame is not confirme frame, retry to recv confirme frame");
			} else if (peerPageNo == CTRL_PAGE_CONFIRM) {
				if (usFrNoIn == peerFrameNo) {
					if (msg.body.length == 1 && (msg.body[0] == MSG_ACK || msg.body[0] == MSG_NAK)) {
						return msg.body[0];
					}
					AppDebug.w("BaiFuTong", "confirme frame data invalid, data is not 0x06 or 0x15");
				} else {
					needSync = true;
					AppDebug.w("BaiFuTong", "frame number dose not match, do sync");
					break;
				}
			} else if (peerPageNo == CTRL_PAGE_OUT_OF_STEP) {
				needSync = true;
				AppDebug.w("BaiFuTong", "recv out step frame, do sync");
				break;
			} else {
				AppDebug.w("BaiFuTong", "other control frame, invalid, throw PROTO_RECV_CONFIRME_ERROR");
			}
			++count;
		}
		// Reached with needSync false only when every attempt was used up without a sync trigger.
		if (needSync == false) {
			AppDebug.e("BaiFuTong", "try to recv confirme frame fail, throw PROTO_RECV_CONFIRME_ERROR");
			throw new BaiFuTongException(BaiFuTongException.ERR_PROTO_NOT_CONFIRM);
		}
		doSync(MAX_RETRY, timeoutMs);
		return 0;
	}

	/**
	 * Builds a 10-byte sync request: page 1, frame 1, an empty body, and an LRC over bytes 0-7.
	 */
	private void sendSyncRequest() throws IOException, CommException {
		AppDebug.d("BaiFuTong", "send sync req frame");
		byte[] sendData = new byte[] { MSG_STX, CTRL_DATA, CTRL_PAGE_CONFIRM, CTRL_PAGE_SYNC, (byte) 0, (byte) 1,
				(byte) 0, (byte) 0, (byte) 0, (byte) 0 };
		sendData[8] = calcLrc(sendData, 0, 8);
		sendData[9] = MSG_ETX_END;
		AppDebug.d("BaiFuTong", "frame data: " + Convert.bcd2Str(sendData));
		comm.send(sendData);
	}

	/**
	 * Returns 0 for a valid sync response, -1 when the body is not 8 bytes, and -2 for any other
	 * page; doSync keeps listening on nonzero results.
	 */
	private int recvSyncResponse(int timeoutMs) throws BaiFuTongException, IOException, CommException {
		AppDebug.d("BaiFuTong", "try to recv sync response");
		int iRet = 0;
		Frame msg = new Frame();
		recvFrame(msg, timeoutMs);
		if (msg.body.length != 8) {
			AppDebug.w("BaiFuTong", "sync resp data len must be 8 bytes");
			iRet = -1;
		} else {
			short peerPageNo = Convert.byteArray2Short(msg.header, 2);
			short peerFrameNo = Convert.byteArray2Short(msg.header, 4);
			AppDebug.d("BaiFuTong", "peerPageNo = " + peerPageNo);
			AppDebug.d("BaiFuTong", "peerFrameNo = " + peerFrameNo);
			if (peerPageNo == CTRL_PAGE_SYNC) {
				AppDebug.d("BaiFuTong", "recv sync response sucess");
				// Both sizes are 32-bit values, high byte first; the masks stop sign extension of
				// each byte. For example, body 00 00 04 00 00 00 01 00 gives packSize 1024 and
				// frameSize 256.
				packSize = (msg.body[0] << 24) & 0xff000000 | (msg.body[1] << 16) & 0x00ff0000
						| (msg.body[2] << 8) & 0x0000ff00 | (msg.body[3]) & 0x000000ff;
				frameSize = (msg.body[4] << 24) & 0xff000000 | (msg.body[5] << 16) & 0x00ff0000
						| (msg.body[6] << 8) & 0x0000ff00 | (msg.body[7]) & 0x000000ff;
				pageNo = 1000;
				AppDebug.d("BaiFuTong", "New Pack Size = " + packSize);
				AppDebug.d("BaiFuTong", "New Frame Size = " + frameSize);
			} else {
				AppDebug.w("BaiFuTong", "frame is not sycn frame");
				iRet = -2;
			}
		}
		return iRet;
	}

	/**
	 * Sends one frame with the current pageNo and frameNo and waits for its confirm. Returns 0 on
	 * ACK. Returns -1 when the code is neither ACK nor NAK, which happens after a resync. A NAK,
	 * an IOException or any protocol error other than a failed sync resends the same frame. Since
	 * reTryCount counts down from 3 to 0, the frame goes out at most 4 times before
	 * ERR_PROTO_SEND. A CommException is not caught here.
	 */
	private int sendPage(byte[] data, boolean isLasePage, int timeoutMs) throws BaiFuTongException, CommException {
		AppDebug.d("BaiFuTong", "try to send package " + pageNo + " frame " + frameNo);
		// The body plus 8 header bytes and 2 trailer bytes.
		byte[] sendBuffer = new byte[data.length + 10];
		sendBuffer[0] = MSG_STX;
		sendBuffer[1] = CTRL_DATA;
		sendBuffer[2] = (byte) (pageNo >> 8);
		sendBuffer[3] = (byte) (pageNo);
		sendBuffer[4] = (byte) (frameNo >> 8);
		sendBuffer[5] = (byte) (frameNo);
		sendBuffer[6] = (byte) (data.length >> 8);
		sendBuffer[7] = (byte) (data.length);
		System.arraycopy(data, 0, sendBuffer, 8, data.length);
		sendBuffer[data.length + 8] = calcLrc(sendBuffer, 0, data.length + 8);
		if (isLasePage)
			sendBuffer[data.length + 9] = MSG_ETX_END;
		else
			sendBuffer[data.length + 9] = MSG_ETX_NEXT;
		AppDebug.d("BaiFuTong", "current frame data:" + Convert.bcd2Str(sendBuffer));
		int reTryCount = MAX_RETRY;
		while (true) {
			try {
				comm.reset();
				if (reTryCount < MAX_RETRY)
					AppDebug.w("BaiFuTong", "re-sending data... countdown: " + (reTryCount + 1));
				else
					AppDebug.d("BaiFuTong", "sending data...");
				comm.send(sendBuffer);
				AppDebug.d("BaiFuTong", "waiting for resp ACK/NAK...");
				byte confirmCode = recvConfirmCode(frameNo, MAX_RETRY, timeoutMs);
				if (confirmCode == MSG_ACK) {
					AppDebug.d("BaiFuTong",
							"has recved ACK, send package: " + pageNo + " frame: " + frameNo + " sucess");
					return 0;
				}
				if (confirmCode != MSG_NAK)
					return -1;
				AppDebug.d("BaiFuTong", "recved NAK, resend frame:" + frameNo + ", continue...");

			} catch (BaiFuTongException ex) {
				AppDebug.w("BaiFuTong", "BaiFuTongException: " + ex.getLocalizedMessage());
				ex.printStackTrace();
				// A failed sync has already cleared the sizes, so resending this frame cannot
				// succeed.
				if (ex.getExceptionCode() == BaiFuTongException.ERR_PROTO_SYNC) {
					AppDebug.e("BaiFuTong", "do sync fail, terminate send");
					throw ex;
				}
			} catch (IOException ex) {
				AppDebug.w("BaiFuTong", "IOException: " + ex.getLocalizedMessage() + "try resend this frame...");
				ex.printStackTrace();
			}
			int nextRetryCount = reTryCount - 1;
			if (reTryCount <= 0) {
				if (nextRetryCount < 0) {
					AppDebug.e("BaiFuTong",
							"send frame reach max retry counts,send package: " + frameNo + " frame: " + frameNo
									+ " fail");
					throw new BaiFuTongException(BaiFuTongException.ERR_PROTO_SEND);
				}
				throw new BaiFuTongException(BaiFuTongException.ERR_PROTO_SEND);
			}
			reTryCount = nextRetryCount;
		}
	}

	/**
	 * Receives frame frameNo of page pageNo, ACKs it and stores its body and continuation flag in
	 * frameData. Checksum and format errors are answered with a NAK for frameNo and retried; any
	 * other error ends the receive. Every retry or discarded duplicate uses an attempt, and after
	 * 4 without success it throws ERR_PROTO_RECV.
	 */
	private void recvPage(PageData frameData, int timeoutMs) throws IOException, BaiFuTongException, CommException {
		AppDebug.d("BaiFuTong", "try to recv package: " + pageNo + " frame: " + frameNo);
		Frame msg = new Frame();
		int reTryCount = MAX_RETRY;
		int nextRetryCount;
		while (true) {
			try {
				recvFrame(msg, timeoutMs);
				short peerPageNo = Convert.byteArray2Short(msg.header, 2);
				short peerFrameNum = Convert.byteArray2Short(msg.header, 4);
				AppDebug.d("BaiFuTong", "peerPackNum = " + peerPageNo);
				AppDebug.d("BaiFuTong", "peerFrameNum = " + peerFrameNum);
				// && binds tighter than ||, so this rejects any other page, or a frame number that
				// is neither the current one nor the one before. For example, with page 1000 and
				// frameNo 3, frame 2 is treated as a duplicate and frame 4 triggers a sync.
				if (peerPageNo != pageNo || peerFrameNum != frameNo && peerFrameNum != frameNo - 1) {
					AppDebug.w("BaiFuTong", "outof step, request do sync, then terminate recv");
					doSync(MAX_RETRY, timeoutMs);
					// The package in progress is abandoned; the sync has reset pageNo to 1000.
					throw new BaiFuTongException(BaiFuTongException.ERR_PROTO_RECV);
				}
				if (peerFrameNum != frameNo - 1) {
					AppDebug.d("BaiFuTong", "recv package: " + pageNo + " frame: " + frameNo + " sucess");
					sendConfirmFrame(frameNo, MSG_ACK);
					frameData.data = msg.body;
					if (msg.trailer[1] == MSG_ETX_NEXT) {
						AppDebug.d("BaiFuTong", "has next frame, continue to recv next frame");
						frameData.hasNext = true;
						return;
					}
					AppDebug.d("BaiFuTong", "this is the end frame");
					frameData.hasNext = false;
					return;
				}
				AppDebug.w("BaiFuTong", "previous frame, discard, send ACK and continue to recv...");
				// Sending the ACK again lets a sender that missed the earlier ACK, and so repeated
				// that frame, move on.
				sendConfirmFrame(peerFrameNum, MSG_ACK);
			} catch (BaiFuTongException ex) {
				if (ex.getExceptionCode() != BaiFuTongException.ERR_PROTO_CHECKSUM
						&& ex.getExceptionCode() != BaiFuTongException.ERR_PROTO_DATA_FORMAT) {
					ex.printStackTrace();
					AppDebug.e("BaiFuTong", "BaiFuTongException: " + ex.getMessage());
					throw ex;
				}
				AppDebug.w("BaiFuTong", "LRC error, send NAK, continue recv...");
				sendConfirmFrame(frameNo, MSG_NAK);
			} catch (IOException ex) {
				ex.printStackTrace();
				AppDebug.e("BaiFuTong", "IOException: " + ex.getMessage());
				throw ex;
			}
			nextRetryCount = reTryCount - 1;
			if (reTryCount <= 0) {
				break;
			}
			reTryCount = nextRetryCount;
		}
		// After the break, nextRetryCount is -1, so this throw is where the retry limit ends.
		if (nextRetryCount < 0) {
			AppDebug.e("BaiFuTong", "retry recv frame fail");
			throw new BaiFuTongException(BaiFuTongException.ERR_PROTO_RECV);
		}
	}

	/**
	 * Sends a single sync request, then reads up to reTryCnt+1 responses. IOExceptions and
	 * protocol errors count as failed attempts, but a CommException propagates. On success,
	 * recvSyncResponse has already set the sizes and pageNo. When the attempts run out, the sizes
	 * are cleared so the next sendPackage syncs again, and ERR_PROTO_SYNC is thrown.
	 */
	private void doSync(int reTryCnt, int timeoutMs) throws IOException, BaiFuTongException, CommException {
		AppDebug.d("BaiFuTong", "try do sync...");
		int count = 0;
		comm.reset();
		// The request is sent once only; later attempts just listen for a response.
		sendSyncRequest();
		while (true) {
			try {
				int ret = recvSyncResponse(timeoutMs);
				if (ret == 0) {
					AppDebug.d("BaiFuTong", "do sync sucess");
					return;
				}
			} catch (IOException ex) {
				AppDebug.w("BaiFuTong", "IOException: " + ex.getMessage() + "continue to recv sync resp");
				ex.printStackTrace();
			} catch (BaiFuTongException ex) {
				AppDebug.w("BaiFuTong", "BaiFuTongException: " + ex.getMessage() + "continue to recv sync resp");
				ex.printStackTrace();
			}
			++count;
			if (count > reTryCnt) {
				AppDebug.e("BaiFuTong", "reach max retry conuts, do sync fail throw PROTO_SYNC_FAIL");
				packSize = -1;
				frameSize = -1;
				throw new BaiFuTongException(BaiFuTongException.ERR_PROTO_SYNC);
			}
			AppDebug.w("BaiFuTong", "第 " + count + " 次同步");
		}
	}

	/**
	 * Connects, syncs if no sizes are known, then sends the data frame by frame starting at
	 * frameNo 1. A failed sync or any frame that fails with a protocol error disconnects and
	 * rethrows; pageNo is left unchanged.
	 */
	private void sendPackage(byte[] sendData, int timeoutMs) throws IOException, BaiFuTongException, CommException {
		comm.connect();
		if ((packSize <= 0) || (frameSize <= 0)) {
			try {
				doSync(MAX_RETRY, timeoutMs);
			} catch (BaiFuTongException ex) {
				ex.printStackTrace();
				AppDebug.e("BaiFuTong", "BaiFuTongException: " + ex.getMessage());

				comm.disconnect();
				throw ex;
			}
		}

		// The length check comes after the sync, because packSize is only known then; a package
		// that is too long leaves the channel connected.
		if (sendData.length > packSize) {
			throw new BaiFuTongException(BaiFuTongException.ERR_PROTO_PACKAGE_TOO_LONG);
		}
		frameNo = 0;
		AppDebug.d("BaiFuTong", "begin send data...");
		// Used only for logging; for example, 250 bytes with frameSize 100 gives 3.
		int pageNum = (sendData.length + frameSize - 1) / frameSize;
		AppDebug.d("BaiFuTong", "this package include : " + pageNum + " frame");
		int index = 0;
		while (index < sendData.length) {
			++frameNo;
			boolean isLastFrame;
			byte[] temp;
			// The strict < means a final chunk of exactly frameSize is still sent as the last
			// frame: 200 bytes with frameSize 100 gives frame 2 with ETX_END. Empty sendData sends
			// no frames and returns.
			if (index + frameSize < sendData.length) {
				temp = new byte[frameSize];
				System.arraycopy(sendData, index, temp, 0, frameSize);
				index += frameSize;
				isLastFrame = false;
			} else {
				AppDebug.d("BaiFuTong", "last remain bytes = " + (sendData.length - index));
				temp = new byte[sendData.length - index];
				System.arraycopy(sendData, index, temp, 0, sendData.length - index);
				index += (sendData.length - index);
				isLastFrame = true;
			}

			try {
				int sendRet = sendPage(temp, isLastFrame, timeoutMs);
				// -1 follows a resync, which may have changed frameSize, so the whole package is
				// split again from the first frame.
				if (sendRet != 0) {
					if (sendRet < 0) {
						AppDebug.w("BaiFuTong", "try resend whole package");
						index = 0;
						frameNo = 0;
					}
				} else if (isLastFrame) {
					AppDebug.d("BaiFuTong", "send package: " + pageNo + " sucess");
					return;
				}
			} catch (BaiFuTongException ex) {
				ex.printStackTrace();
				AppDebug.e("BaiFuTong", "BaiFuTongException: " + ex.getMessage());

				comm.disconnect();
				throw ex;
			}
		}
	}

	/**
	 * Receives frames 1, 2 and so on until one ends with ETX_END, joining the bodies through a hex
	 * string that is converted back to bytes. pageNo advances after a complete package. A protocol
	 * error or IOException disconnects the channel and rethrows.
	 */
	private byte[] recvPackage(int timeoutMs) throws IOException, BaiFuTongException, CommException {
		AppDebug.d("BaiFuTong", "begin to recv data");
		PageData data = new PageData();
		data.hasNext = true;
		frameNo = 0;
		String dataStr = "";
		try {
			while (data.hasNext) {
				// Incremented before each recvPage, so the first frame expected is frame 1,
				// matching how sendPackage numbers its frames.
				++frameNo;
				recvPage(data, timeoutMs);
				dataStr += Convert.bcd2Str(data.data);
			}
			++pageNo;
			// pageNo is a short: after 32767, ++ gives -32768, counts up through the negative
			// values, and is set back to 1000 when it reaches 0.
			if (pageNo == 0) {
				AppDebug.w("BaiFuTong", "reset currentPageNum");
				pageNo = 1000;
			}
			AppDebug.i("BaiFuTong", "++++++++++++++++++Recved Package++++++++++++++++++++");
			AppDebug.i("BaiFuTong", "total len: " + dataStr.length() / 2);
			AppDebug.i("BaiFuTong", "recved data : " + dataStr);
			AppDebug.i("BaiFuTong", "+++++++++++++++++++++++++++++++++++++++++++++++++++++");
			return Convert.str2Bcd(dataStr);

		} catch (BaiFuTongException ex) {
			ex.printStackTrace();
			AppDebug.e("BaiFuTong", "BaiFuTongException: " + ex.getMessage());

			comm.disconnect();
			throw ex;
		} catch (IOException ex) {
			ex.printStackTrace();
			AppDebug.e("BaiFuTong", "IOException: " + ex.getMessage());

			comm.disconnect();
			throw ex;
		}
	}

}
