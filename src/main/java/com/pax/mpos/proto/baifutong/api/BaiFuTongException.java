package com.pax.mpos.proto.baifutong.api;

import com.pax.commonlib.exception.CommonException;

/**
 * Exception carrying a BaiFuTong protocol error code.
 */
public class BaiFuTongException extends CommonException {
	private static final long	serialVersionUID			= 1046731546738105203L;

	public static final int		ERR_GENERAL					= -1;		// common-used error
	public static final int		ERR_ARG						= -2;		// argument error

	public static final int		ERR_PROTO_CONN				= -100;		/// connect failed
	public static final int		ERR_PROTO_SEND				= -101;		// send failed
	public static final int		ERR_PROTO_RECV				= -102;		// recv failed
	public static final int		ERR_PROTO_PACKAGE_TOO_LONG	= -103;		/// data package too long
	public static final int		ERR_PROTO_NO_ENOUGH_DATA	= -104;		/// not recved enough data
	public static final int		ERR_PROTO_CHECKSUM			= -105;		/// check lrc error
	public static final int		ERR_PROTO_DATA_FORMAT		= -106;		// data format error
	public static final int		ERR_PROTO_NAKED				= -107;		/// NAKed

	public static final int		ERR_PROTO_SYNC				= -108;		/// sync failed
	public static final int		ERR_PROTO_NOT_CONFIRM		= -109;		/// recv confirme failed
	public static final int		ERR_PROTO_CANCEL			= -110;		/// cancel operation

	public BaiFuTongException(int exceptionCode) {
		super(exceptionCode);
	}

}
