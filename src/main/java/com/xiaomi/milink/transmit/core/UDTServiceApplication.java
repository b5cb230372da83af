/*
 * Keeps a static reference to the running Application, set in onCreate; getInstance returns null
 * before that.
 */
package com.xiaomi.milink.transmit.core;

import android.app.Application;

public class UDTServiceApplication extends Application{
	private static UDTServiceApplication instance;
	
	public static UDTServiceApplication getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
