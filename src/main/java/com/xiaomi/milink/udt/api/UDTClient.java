package com.xiaomi.milink.udt.api;

/**
 * An application end of a UDT connection: its app id, and for a remote peer the IPv4 address (as
 * an int, first octet highest) and TCP port of the box it runs on.
 */
public class UDTClient {
	private final int mAppID;
	private final int mAppIP;
	private final int mAppPort;

	/** The local application. */
	public UDTClient(int appID) {
		this(0, 0, appID);
	}

	public UDTClient(int appIP, int appPort, int appID) {
		mAppIP = appIP;
		mAppPort = appPort;
		mAppID = appID;
	}

	public int getAppID() {
		return mAppID;
	}

	public int getAppIP() {
		return mAppIP;
	}

	public int getAppPort() {
		return mAppPort;
	}

	@Override
	public String toString() {
		return "UDTClient{" + mAppID + "@" + ((mAppIP >>> 24) & 0xff) + "." + ((mAppIP >>> 16) & 0xff) + "."
				+ ((mAppIP >>> 8) & 0xff) + "." + (mAppIP & 0xff) + ":" + mAppPort + "}";
	}
}
