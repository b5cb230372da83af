package com.xiaomi.mitv.udt;

/**
 * client carries the sender's app id; localAppId is the destination id taken from the packet
 * header.
 */
public interface DataCallback {

	/**
	 * 收到数据回调
	 * 
	 * @param client
	 *            对端信息
	 * @param data
	 *            接收到的数据
	 */
	void onData(UdtClient client, byte[] data, int localAppId);
}
