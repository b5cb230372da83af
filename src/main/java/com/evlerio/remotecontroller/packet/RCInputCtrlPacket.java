/*
 * Frames input-method control records behind a 3-byte RCHeader of type 8, and parses received
 * frames back. parseCommand strips the header, decodes the rest into the public control field and
 * maps its type to a result. buildPacket joins the header with the record's already encoded data.
 */
package com.evlerio.remotecontroller.packet;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.protocol.ByteUtils;
import com.evlerio.airkan.protocol.DataPacket;

/**
 * 遥控器输入法控制数据包．
 *
 */
public final class RCInputCtrlPacket extends DataPacket {

    private static final String TAG = "RCInputCtrlPacket";

    public RCInputCtrlData control = null;

    /**
     * 获取输入法控制数据包消息．
     *
     * @param bytes 数据缓冲区
     * @return 处理结果
     */
    private int parseCommand(byte[] bytes) {
        int res = -1;

        if (null == bytes) {
            AirkanLog.logWarning(TAG, "Invalid packet");
            return res;
        }

        int dataLen = bytes.length - 3;
        byte[] ctrlDataBytes = new byte[dataLen];
        // Everything after the 3 header bytes is decoded; a 3-byte packet gives an empty record,
        // which decode reports as -1.
        System.arraycopy(bytes, 3, ctrlDataBytes, 0, dataLen);
        control = new RCInputCtrlData();
        res = control.decode(ctrlDataBytes);

        if (res < 0) {
            AirkanLog.logError(TAG, "Parse IME control data failed.");
            return res;
        }

        // Types 1 through 7 are returned as themselves. Anything else gives -1, while control
        // keeps the decoded record.
        switch (control.type) {
            case 0x01:
                res = 1;
                break;
            case 0x02:
                res = 2;
                break;
            case 0x03:
                res = 3;
                break;
            case 0x04:
                res = 4;
                break;
            case 0x05:
                res = 5;
                break;
            case 0x06:
                res = 6;
                break;
            case 0x07:
                res = 7;
                break;
            default:
                AirkanLog.logError(TAG, "Invalid IME control type");
                res = -1;
                break;
        }

        return res;
    }

    /**
     * 获取输入法控制数据包．
     *
     * @return 输入法控制数据封装类
     */
    private RCInputCtrlData getData() {
        return control;
    }

    /**
     * 构造输入法控制数据包．
     *
     * @param imeCtrl 输入法控制数据封装类
     * @return 处理结果
     */
    public final int buildPacket(RCInputCtrlData imeCtrl) {
        int res = 0;

        byte[] dataBytes = imeCtrl.data;
        if (dataBytes == null) {
            AirkanLog.logError(TAG, "IME control data is null.");
            return -1;
        }
        // RCHeader writes this length, after the short cast, as its two length bytes. The record
        // is 5 bytes plus the text length.
        short dataLen = (short) dataBytes.length;

        RCHeader header = new RCHeader((byte) 8, dataLen);
        byte[] headerBytes = header.data;

        if (headerBytes == null) {
            AirkanLog.logError(TAG, "IME control header is null.");
            res = -1;
        } else {
            data = ByteUtils.concat(headerBytes, dataBytes);
        }

        return res;
    }
}
