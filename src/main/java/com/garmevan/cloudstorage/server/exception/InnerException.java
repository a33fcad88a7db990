package com.garmevan.cloudstorage.server.exception;

/**
 * Carries a numeric error code inside an adapter, where it is turned into an ErrorCodeException.
 */
public class InnerException extends Exception {

	private static final long serialVersionUID = -3146219531236584118L;
	private long errorCode;

	public InnerException(String message, long errCode) {
		super(message);
		errorCode = errCode;
	}

	public long getErrorCode() {
		return errorCode;
	}
}
