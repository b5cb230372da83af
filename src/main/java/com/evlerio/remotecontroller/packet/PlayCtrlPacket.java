/*
 * Builds and parses media play-control packets. Each packet is a 3-byte RCHeader of type 3, then a
 * PlayCtrlHeader, then an optional PlayCtrlData payload. The build methods all follow the same
 * steps: size the payload, build the play header, set the RCHeader length to play header plus
 * payload, and join the parts into the inherited data field. parseMessage reads the play header at
 * offset 3 and dispatches on its code. Building and parsing both replace the public header field,
 * and parsing also replaces payload.
 */
package com.evlerio.remotecontroller.packet;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.protocol.ByteUtils;
import com.evlerio.airkan.protocol.DataPacket;
import com.evlerio.airkan.protocol.PlayCtrlData;
import com.evlerio.airkan.protocol.PlayCtrlHeader;

/**
 * 多媒体控制命令包所属类型．
 *
 */
public final class PlayCtrlPacket extends DataPacket {

    private String TAG = "PlayCtrlPkt";

    /**
     * 多媒体控制信息头．
     */
    public PlayCtrlHeader header = null;

    /**
     * 多媒体控制信息包体．
     */
    public PlayCtrlData payload = null;

    /**
     * 构造播放控制数据包．
     *
     * @param cmd     命令类型
     * @param payload 数据负载
     * @return 处理结果
     */
    private int packPlayCommand(int cmd, PlayCtrlData payload) {
        int ret = 0;
        byte[] bytes = null;
        // Stays 0 when payload is null, so the packet then carries only the two headers.
        short payloadLen = 0;

        if (payload != null) {
            bytes = payload.data;
            if (bytes == null) {
                AirkanLog.logError(TAG, "data is null");
                return -1;
            }
            payloadLen = (short) bytes.length;
        }

        // The three-argument PlayCtrlHeader form passes the fixed byte 2; packCommand uses the
        // two-argument form instead.
        header = new PlayCtrlHeader(cmd, (byte) 2, payloadLen);
        byte[] headerBytes = header.data;

        if (headerBytes == null) {
            AirkanLog.logError(TAG, "play control header is null");
            ret = -1;
        } else {
            // The RCHeader length covers the play header plus the payload, not its own 3 bytes.
            // For example, a 7-byte play header and a 20-byte payload give 27.
            short totalLen = payloadLen;
            totalLen += headerBytes.length;
            RCHeader rcHeader = new RCHeader((byte) 3, totalLen);
            byte[] rcHeaderBytes = rcHeader.data;
            if (rcHeaderBytes == null) {
                AirkanLog.logError(TAG, "rc header is null");
                ret = -1;
            } else {
                // With no payload only the two headers are joined, so concat never gets the null
                // bytes array.
                if (payloadLen == 0) {
                    this.data = ByteUtils.concat(rcHeaderBytes, headerBytes);
                } else {
                    this.data = ByteUtils.concat(rcHeaderBytes, headerBytes, bytes);
                }
            }
        }
        return ret;
    }

    /**
     * make default packet. 组装包.
     *
     * @param data Buffer of data
     * @return 处理结果
     */
    private int packDefault(PlayCtrlData data) {
        // Same as packCommand with command byte 1.
        return packCommand(data, (byte) 1);
    }

    /**
     * 组装命令包．
     *
     * @param data    数据缓冲区
     * @param command 命令类型
     * @return 处理结果
     */
    public final int packCommand(PlayCtrlData data, byte command) {
        // Uses the same framing as packPlayCommand, but the play header is built from the command
        // and length only. Returns 0 on success and -1 if the data or either header is null. On
        // failure the data field is left as it was, though header may already be replaced.
        int ret = 0;
        byte[] bytes = null;
        short dataLen = 0;

        if (data != null) {
            bytes = data.data;
            if (bytes == null) {
                AirkanLog.logError(TAG, "data is null");
                return -1;
            }
            dataLen = (short) bytes.length;
        }

        header = new PlayCtrlHeader(command, dataLen);
        byte[] headerBytes = header.data;

        if (headerBytes == null) {
            AirkanLog.logError(TAG, "play control header is null");
            ret = -1;
        } else {
            short totalLen = dataLen;
            totalLen += headerBytes.length;
            RCHeader rcHeader = new RCHeader((byte) 3, totalLen);
            byte[] rcHeaderBytes = rcHeader.data;
            if (rcHeaderBytes == null) {
                AirkanLog.logError(TAG, "rc header is null");
                ret = -1;
            } else {
                if (dataLen == 0) {
                    this.data = ByteUtils.concat(rcHeaderBytes, headerBytes);
                } else {
                    this.data = ByteUtils.concat(rcHeaderBytes, headerBytes, bytes);
                }
            }
        }
        return ret;
    }

    /**
     * 解析命令包．
     *
     * @param bytes 数据缓冲区
     * @return 处理结果
     */
    private int parseMessage(byte[] bytes) {
        int ret = -1;

        byte[] headerBytes = new byte[7];

        // The buffer must hold at least the 3-byte RCHeader and the 7-byte play header. The
        // RCHeader bytes are skipped, not read.
        if (bytes.length < 3 + 7) {
            // Buffer not enough
            return ret;
        }
        System.arraycopy(bytes, 3, headerBytes, 0, 7);
        header = new PlayCtrlHeader(headerBytes);
        int payloadLen = header.length;
        // The payload length read from the play header must fit after byte 10. For example, a
        // 30-byte buffer allows a payload of at most 20 bytes.
        if (payloadLen + 3 + 7 > bytes.length) {
            // Buffer not enough
            return ret;
        }

        // Code 1 returns 1 only if parseBody succeeds. Codes 2 and 3 return 2 and 3 whatever their
        // parse calls do. Any other code returns -1, with header already replaced.
        switch (header.code) {
            case 1:
                byte[] payloadBytes = new byte[payloadLen];
                // The payload starts at offset 10, right after the two headers.
                System.arraycopy(bytes, 10, payloadBytes, 0, payloadLen);
                payload = new PlayCtrlData();
                if (payload.parseBody(payloadBytes, false) >= 0) {
                    ret = 1;
                }
                break;
            case 2:
                payloadBytes = new byte[payloadLen];
                System.arraycopy(bytes, 10, payloadBytes, 0, payloadLen);
                payload = new PlayCtrlData();
                payload.parse(payloadBytes);
                ret = 2;
                break;
            case 3:
                payloadBytes = new byte[payloadLen];
                System.arraycopy(bytes, 10, payloadBytes, 0, payloadLen);
                payload = new PlayCtrlData();
                payload.parsePayload(payloadBytes);
                ret = 3;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * 获取数据内容．
     *
     * @return 多媒体控制数据
     */
    private PlayCtrlData getData() {
        return payload;
    }

    /**
     * 构造数据包．
     * @param cmd     命令类型
     * @param payload 数据负载
     * @return 命令结果
     */
    private int buildPlayFrame(int cmd, PlayCtrlData payload) {
        // Produces the same bytes and sets the same header field as packPlayCommand for the same
        // arguments.
        int ret = 0;
        byte[] bytes = null;
        short payloadLen = 0;

        if (payload != null) {
            bytes = payload.data;
            if (bytes == null) {
                AirkanLog.logError(TAG, "data is null");
                return -1;
            }
            payloadLen = (short) bytes.length;
        }

        header = new PlayCtrlHeader(cmd, (byte) 2, payloadLen);
        byte[] headerBytes = header.data;

        if (headerBytes == null) {
            AirkanLog.logError(TAG, "play control header is null");
            ret = -1;
        } else {
            short totalLen = payloadLen;
            totalLen += headerBytes.length;
            RCHeader rcHeader = new RCHeader((byte) 3, totalLen);
            byte[] rcHeaderBytes = rcHeader.data;
            if (rcHeaderBytes == null) {
                AirkanLog.logError(TAG, "rc header is null");
                ret = -1;
            } else {
                if (payloadLen == 0) {
                    this.data = ByteUtils.concat(rcHeaderBytes, headerBytes);
                } else {
                    this.data = ByteUtils.concat(rcHeaderBytes, headerBytes, bytes);
                }
            }
        }
        return ret;
    }

    /**
     * 命令数据包．
     *
     * @param data 数据缓冲区
     * @return 处理结果
     */
    private int packInform(PlayCtrlData data) {
        // Same as packCommand with command byte 3; it only adds a log line when framing fails.
        int ret = packCommand(data, (byte) 3);
        if (ret != 0) {
            AirkanLog.logError(TAG, "make inform packet failed");
        }
        return ret;

    }

    /**
     * 获取命令头信息．
     *
     * @return 多媒体控制数据头
     */
    private PlayCtrlHeader getPlayHeader() {
        return header;
    }
}
