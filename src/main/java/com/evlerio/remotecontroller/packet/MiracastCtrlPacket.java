/*
 * Wraps a Miracast control record in a 3-byte RCHeader of type 9 for sending, and unwraps received
 * packets. parseCommand strips the header, decodes the rest into the control field with
 * MiracastCtrlData, and maps its type to a result code. buildPacket puts the header in front of
 * the record's already encoded bytes and stores the result in the inherited data field.
 */
package com.evlerio.remotecontroller.packet;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.protocol.ByteUtils;
import com.evlerio.airkan.protocol.DataPacket;

/**
 * Miracast控制数据包封装类．
 *
 */
public final class MiracastCtrlPacket extends DataPacket {

    private static final String TAG = "MiracastCtrlPacket";

    private MiracastCtrlData control = null;

    /**
     * 解析Miracast控制消息．
     *
     * @param bytes 存储数据包的缓冲区
     * @return 处理结果
     */
    private int parseCommand(byte[] bytes) {
        int res = -1;

        if (null == bytes || bytes.length < 3) {
            AirkanLog.logWarning(TAG, "Invalid packet");
            return res;
        }

        // Everything after the first 3 header bytes goes to decode; for example, a 10-byte packet
        // gives a 7-byte record. A 3-byte packet gives an empty record, which decode reports as
        // -1.
        int dataLen = bytes.length - 3;
        byte[] ctrlDataBytes = new byte[dataLen];
        System.arraycopy(bytes, 3, ctrlDataBytes, 0, dataLen);
        control = new MiracastCtrlData();
        res = control.decode(ctrlDataBytes);

        // Only types 1 and 2 are accepted and returned as themselves. Any other type yields -1,
        // while control still holds the decoded record.
        if (res >= 0) {
            AirkanLog.logError(TAG, "Parse Miracast control data success");
            switch (control.type) {
                case 0x01:
                    res = 1;
                    break;
                case 0x02:
                    res = 2;
                    break;
                default:
                    AirkanLog.logError(TAG, "Invalid Miracast control command type");
                    res = -1;
                    break;
            }
        }

        return res;
    }

    /**
     * 获取Miracast控制包内容．
     *
     * @return Miracast控制包
     */
    private MiracastCtrlData getData() {
        return control;
    }

    /**
     * 构造Miracast控制数据包的内容．
     *
     * @param miracastCtrl Miracast控制数据封装对象
     * @return 处理结果
     */
    public final int buildPacket(MiracastCtrlData miracastCtrl) {
        int res = 0;

        byte[] dataBytes = miracastCtrl.data;
        if (dataBytes == null) {
            AirkanLog.logError(TAG, "Miracast control data is null.");
            return -1;
        }
        // RCHeader stores this length in its two length bytes. A record from MiracastCtrlData is
        // at most 512 bytes, so the cast keeps the value.
        short dataLen = (short) dataBytes.length;

        RCHeader header = new RCHeader((byte) 9, dataLen);
        byte[] headerBytes = header.data;

        if (headerBytes == null) {
            AirkanLog.logError(TAG, "Miracast control header is null");
            res = -1;
        } else {
            data = ByteUtils.concat(headerBytes, dataBytes);
        }

        return res;
    }
}
