package com.pax.commonlib.comm;

import com.pax.commonlib.exception.CommonException;

/**
 * A link failure, by code: -131073 connect, -131074 send, -131075 receive, -131076 disconnect,
 * -131077/-131078 HTTP, -131079 receive cancelled.
 */
public class CommException extends CommonException {

	private static final long serialVersionUID = 1L;

	public CommException(int exceptionCode) {
		super(exceptionCode);
	}
}
