/*
 * Message-only exception whose fillInStackTrace returns itself, so no stack frames are ever
 * recorded.
 */
package com.xiaomi.mitv.net.error;

public final class DataException extends Exception {

	public DataException(String msg) {
		super(msg);
	}

	public DataException(String msg, Throwable e) {
		super(msg, e);
	}

	/* 重写此方法可以显著提高在堆栈里面抛出异常的性能。
	 */
	@Override
	public final Throwable fillInStackTrace() {
		return this;
	}
}
