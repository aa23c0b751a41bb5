/*
 * Checked base exception that carries an integer code; the code constructor builds its message
 * from the shared ExceptionCodeParser lookup plus a hex suffix, while the message-only constructor
 * leaves the code at 0.
 */
package com.pax.commonlib.exception;

public abstract class CommonException extends Exception {

	private static final long serialVersionUID = 1L;

	private int exceptionCode = 0;

	public CommonException(int exceptionCode) {
		super(codeToMessage(exceptionCode));
		this.exceptionCode = exceptionCode;
	}
	
	public CommonException(String detailMessage){
		super(detailMessage);
	}
	
	private static String codeToMessage(int exceptionCode) {
		String message = ExceptionCodeParser.getInstance().code2String(exceptionCode);
		// Negates the code before hex formatting, so -131073 becomes "(-0x20001)".
		return message + String.format("(-0x%x)", -exceptionCode);
	}

	@Override
	public void printStackTrace() {
		System.err.println("Exception Code : " + exceptionCode);
		super.printStackTrace();
	}

	public int getExceptionCode() {
		return exceptionCode;
	}

}
