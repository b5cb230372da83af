/*
 * Identifies a peer app by its app id, host and port in public mutable fields; toString gives,
 * e.g., UDTClient{host='h', port=1, appId=2}.
 */
package com.xiaomi.mitv.udt;

public final class UdtClient {
	public String host;
	public int port;
	public int appId;

	public UdtClient(int appId, String host, int port) {
		this.host = host;
		this.port = port;
		this.appId = appId;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("UDTClient{");
		sb.append("host='").append(host).append('\'');
		sb.append(", port=").append(port);
		sb.append(", appId=").append(appId);
		sb.append('}');
		return sb.toString();
	}
}
