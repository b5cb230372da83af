/*
 * Exception carrying an integer code, which is -1 when no code is given; fetch copies the code
 * into a failed Result. It records no stack trace.
 */
package com.xiaomi.mitv.net.error;

public final class CodedException extends Exception {
	public int code = -1;

	public CodedException(int code, String detailMessage) {
		super(detailMessage);

		this.code = code;
	}

	private CodedException(int code, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);

		this.code = code;
	}

	/**
	 * Delegates to the (String, Throwable) constructor, so code stays -1.
	 */
	private CodedException(Exception e) {
		this(e.getMessage(), e.getCause());
	}

	public CodedException(String msg) {
		super(msg);
	}

	public CodedException(String msg, Throwable e) {
		super(msg, e);
	}

	private int getCode() {
		return code;
	}

	/* 重写此方法可以显著提高在堆栈里面抛出异常的性能。
	 */
	@Override
	public final Throwable fillInStackTrace() {
		return this;
	}
}
