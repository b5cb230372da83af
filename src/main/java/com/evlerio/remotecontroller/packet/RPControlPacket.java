/*
 * Frames and parses RP control messages: a 3-byte RCHeader of type 7, then three 4-byte integers
 * held in RpControlData. parseCommand accepts only exact 15-byte packets. It decodes the integers
 * into the private control field and maps the first to a command result. buildPacket puts the
 * header in front of data already encoded in an RpControlData.
 */
package com.evlerio.remotecontroller.packet;

import android.util.Log;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.protocol.ByteUtils;
import com.evlerio.airkan.protocol.DataPacket;
import com.evlerio.airkan.protocol.RpControlData;

/**
 * RP命令包类．
 *
 */
public final class RPControlPacket extends DataPacket {

    private static final String TAG = "RPControlPacket";

    private RpControlData control = null;

    /**
     * RP控制消息封装．
     *
     * @param bytes 用于存放消息的缓冲区
     * @return 解析结果
     */
    private int parseCommand(byte[] bytes) {
        int res = -1;

        // Only a 15-byte packet passes: 3 header bytes plus 12 data bytes. The header content
        // itself is not inspected.
        if (null == bytes || 15 != bytes.length) {
            AirkanLog.logWarning(TAG, "Invalid packet");
            return res;
        }

        int dataLen = bytes.length - 3;
        byte[] ctrlDataBytes = new byte[dataLen];
        System.arraycopy(bytes, 3, ctrlDataBytes, 0, dataLen);
        control = new RpControlData();

        // 控制数据由三个4字节整数组成
        int decodeRes = 0;
        // After the 15-byte check this array is always 12 bytes, so decodeRes stays 0 and the else
        // branch always runs.
        if (ctrlDataBytes.length != 12) {
            Log.w("RPControlData", "Parse RP control data failed.");
            decodeRes = -1;
        } else {
            byte[] firstBytes = new byte[4];
            System.arraycopy(ctrlDataBytes, 0, firstBytes, 0, 4);
            // The slices at offsets 0, 4 and 8 become value1, value2 and value3 in that order.
            control.value1 = ByteUtils.bytesToInt(firstBytes);
            byte[] secondBytes = new byte[4];
            System.arraycopy(ctrlDataBytes, 4, secondBytes, 0, 4);
            control.value2 = ByteUtils.bytesToInt(secondBytes);
            byte[] thirdBytes = new byte[4];
            System.arraycopy(ctrlDataBytes, 8, thirdBytes, 0, 4);
            control.value3 = ByteUtils.bytesToInt(thirdBytes);
        }

        if (decodeRes >= 0) {
            // Only value1 chooses the result: 1, 2 or 3 are returned as themselves. Any other
            // value gives -1, with control still holding all three decoded integers.
            switch (control.value1) {
                case 0x01:
                    res = 1;
                    break;
                case 0x02:
                    res = 2;
                    break;
                case 0x03:
                    res = 3;
                    break;
                default:
                    AirkanLog.logError(TAG, "Invalid RP control command type");
                    res = -1;
                    break;
            }
        }

        return res;
    }

    /**
     * 获取RP控制封装类．
     *
     * @return RP控制封装类
     */
    private RpControlData getData() {
        return control;
    }

    /**
     * 构造RP消息包．
     *
     * @param rpCtrl RP控制消息
     * @return 处理结果
     */
    public final int buildPacket(RpControlData rpCtrl) {
        int res = 0;

        // rpCtrl must be non-null and already carry encoded data. For a 12-byte payload the header
        // length is 12 and the packet is 15 bytes, the size parseCommand accepts.
        byte[] dataBytes = rpCtrl.data;
        if (dataBytes == null) {
            AirkanLog.logError(TAG, "RP control data is null.");
            return -1;
        }
        short dataLen = (short) dataBytes.length;

        RCHeader header = new RCHeader((byte) 7, dataLen);
        byte[] headerBytes = header.data;

        if (headerBytes == null) {
            AirkanLog.logError(TAG, "RP header is null");
            res = -1;
        } else {
            data = ByteUtils.concat(headerBytes, dataBytes);
        }

        return res;
    }
}
