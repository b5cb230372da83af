/*
 * Listener told when a connection is opened and when it is closed.
 */
package com.xiaomi.mitv.udt;

public interface ConnectionCallback {

	/**
	 * open了就回调
	 * 
	 */
	void onConnected();

	/**
	 * close了就回调
	 */
	void onClosed();

}
