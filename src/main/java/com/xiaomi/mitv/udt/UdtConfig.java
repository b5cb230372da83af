package com.xiaomi.mitv.udt;

/**
 * A parsed header whose body length exceeds maxMessageSize is rejected.
 */
public final class UdtConfig {

	public static final boolean enabled = true;

	/**
	 * the max message size of udt packet (bytes), default: 100k bytes
	 */
	public static final int maxMessageSize = 100 * 1024;

	/**
	 * the max cache size (bytes), default: 1M bytes
	 */
	public static final int maxBufferSize = 1 << 20;

	/**
	 * default builtin udt over tcp port;
	 */
	public static final int defaultPort = 9093;
}
