/*
 * Checked exception carrying a numeric error code that is also its message as decimal text, so 404
 * gives the message "404".
 */
package com.garmevan.cloudstorage.server.exception;

public class ErrorCodeException extends Exception {

	private static final long serialVersionUID = 6097632570014357179L;
	private long errorCode;

	public ErrorCodeException(long errCode) {
		super(""+errCode);
		errorCode = errCode;
	}
	
	public long getErrorCode() {
		return errorCode;
	}
}
