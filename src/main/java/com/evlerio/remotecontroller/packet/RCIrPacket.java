/*
 * Frames an RCIrData payload behind a 3-byte RCHeader of type 11, and parses received frames into
 * the public irData field. buildPacket returns -1 when the payload object or its data is missing.
 * parseCommand returns decode's 0 or -1 and maps no command type.
 */
package com.evlerio.remotecontroller.packet;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.protocol.ByteUtils;
import com.evlerio.airkan.protocol.DataPacket;

/**
 * 遥控器Ir事件包．
 *
 */
public final class RCIrPacket extends DataPacket {

    private static final String TAG = "RCInputCtrlPacket";

    public RCIrData irData = null;

    /**
     * 构造Ir数据包．
     *
     * @param irData Ir数据封装类
     * @return 处理结果
     */
    private int buildPacket(RCIrData irData) {
        int res = 0;
        byte[] dataBytes;
        if (irData != null) {
            dataBytes = irData.data;
            if (dataBytes == null) {
                AirkanLog.logError(TAG, "Ir data is null.");
                return -1;
            }
        } else {
            AirkanLog.logError(TAG, "Ir data is null.");
            return -1;
        }
        short dataLen = (short) dataBytes.length;

        // The header length covers only the IR record; for example, the text "abc" gives 7.
        RCHeader header = new RCHeader((byte) 11, dataLen);
        byte[] headerBytes = header.data;

        if (headerBytes == null) {
            AirkanLog.logError(TAG, "Ir  header is null.");
            res = -1;
        } else {
            data = ByteUtils.concat(headerBytes, dataBytes);
        }

        return res;
    }

    /**
     * Ir包解析．
     * @param bytes Ir数据封装类
     * @return 处理结果
     */
    private int parseCommand(byte[] bytes) {
        int res = -1;

        if (null == bytes) {
            AirkanLog.logWarning(TAG, "Invalid packet");
            return res;
        }

        // Drops the 3 header bytes and decodes the rest; a 3-byte packet gives an empty record,
        // which decode reports as -1.
        int dataLen = bytes.length - 3;
        byte[] irDataBytes = new byte[dataLen];
        System.arraycopy(bytes, 3, irDataBytes, 0, dataLen);
        irData = new RCIrData();
        res = irData.decode(irDataBytes);

        // Both branches return res, so this check only adds a log line on failure.
        if (res < 0) {
            AirkanLog.logError(TAG, "Parse Ir data failed.");
            return res;
        }
        return res;
    }

    /**
     * 获取ir数据包．
     * @return ir数据封装类
     */
    private RCIrData getData() {
        return irData;
    }

}
