package com.xiaomi.mitv.udt.transmit;

import com.xiaomi.mitv.udt.ConnectionCallback;
import com.xiaomi.mitv.udt.DataCallback;
import com.xiaomi.mitv.udt.UdtClient;

/**
 * Binds one local app id to a client; every connect and send uses it as the source id.
 */
public final class TransmitManager {
    private static final String TAG = "TransmitManager";
    private SocialUdtTcpClient client;
    private int localAppId;

    public TransmitManager(DataCallback dataCallback, ConnectionCallback connectionCallback, final int localAppId) {
        client = new SocialUdtTcpClient(dataCallback, connectionCallback);
        this.localAppId = localAppId;
    }

    /**
     * Closes the current session only; a later connect or send opens a new one.
     */
    public void stop() {
        if (client.session != null) {
            client.session.close();
        }
    }

    public boolean connect(UdtClient dst) {
        return client.connect(localAppId, dst);
    }

    /**
     * @param client 接收者信息
     * @param data   要发送的数据
     * @return true 发送成功，false 发送失败
     */
    public boolean send(UdtClient client, byte[] data) {
        // sendData holds the client's lock from connect to the write, so another thread cannot
        // switch the session to another host in between.
        return this.client.sendData(localAppId, client, data);
    }
}
