/*
 * Decodes and encodes play control messages, which follow a 3-byte outer header and are framed by
 * a PlayCtrlHeader carrying a code, an id and a body length. parse fills header and playCtrlData
 * from received bytes, picking the body format by code, and returns that code on success or -1 on
 * failure. pack and packWithId write the outgoing bytes into the inherited data field from a
 * PlayCtrlData whose data field already holds the encoded body. pack draws a new id from
 * PlayCtrlHeader's counter, while packWithId reuses one given by the caller.
 */
package com.evlerio.airkan.protocol;

import com.evlerio.remotecontroller.packet.RCHeader;
import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelReverseRequest;

public final class PlayCtrlPacket extends DataPacket {
    /**
     * Replaced by each call to parse, pack or packWithId; the last call wins.
     */
    public PlayCtrlHeader header = null;
    /**
     * Created anew by parse for codes that carry a body. For codes 2 to 4 and for rejected codes
     * it keeps whatever an earlier parse left.
     */
    public PlayCtrlData playCtrlData = null;
    private String tag = "PlayCtrlPkt";

    // Layout: 3-byte airkan header, 7-byte play control header, then the body.
    public final int parse(byte[] packet) {
        // Starts at 1, so a valid code 1 packet returns 1 without ret being assigned; each
        // successful case returns the header code.
        int ret = 1;
        int status = 0;
        byte[] idBytes = new byte[7];
        try {
            // If the packet is shorter than 10 bytes, the copy throws before writing anything and
            // idBytes stays all zero. The length check below then rejects it: for a 5-byte packet,
            // 0 + 3 + 7 > 5, so parse returns -1.
            System.arraycopy(packet, 3, idBytes, 0, 7);
        } catch (ArrayIndexOutOfBoundsException ex) {
            AirkanLog.logError(tag, "Parse PlayControlPacket failed by ArrayIndexOutOfBoundsException");
        }

        this.header = new PlayCtrlHeader(idBytes);
        // Rejects negative lengths and bodies that run past the packet end, while trailing bytes
        // beyond the body are ignored. For a 20-byte packet, a length of 10 passes and 11 fails.
        if (this.header.length < 0 || this.header.length + 3 + 7 > packet.length) {
            return -1;
        }
        switch (this.header.code) {
            // The code 1 body format is decoded by parseBody; a negative result makes parse return
            // -1, otherwise it returns 1.
            case 1: {
                byte[] body = new byte[this.header.length];
                System.arraycopy(packet, 10, body, 0, this.header.length);
                this.playCtrlData = new PlayCtrlData();
                int parseRet = this.playCtrlData.parseBody(body, false);
                if (parseRet < 0) {
                    ret = -1;
                }
                break;
            }
            // Codes 2 to 4 carry no body and leave playCtrlData as it was.
            case 2:
                ret = 2;
                break;
            case 3:
                ret = 3;
                break;
            case 4:
                ret = 4;
                break;
            case 5: {
                // Code 5 ignores the header length and needs five body bytes. It skips the first
                // byte and decodes the next four as the position, so body 00 00 00 27 10 yields
                // 10000.
                if (packet.length < 10 + 5) {
                    ret = -1;
                    break;
                }
                byte[] body = new byte[5];
                System.arraycopy(packet, 10, body, 0, 5);
                this.playCtrlData = new PlayCtrlData();
                byte[] time = new byte[4];
                System.arraycopy(body, 1, time, 0, 4);
                this.playCtrlData.position = ByteUtils.bytesToInt(time);
                ret = 5;
                break;
            }
            case 6: {
                byte[] body = new byte[this.header.length];
                System.arraycopy(packet, 10, body, 0, this.header.length);
                this.playCtrlData = new PlayCtrlData();
                // Nothing returned by parse is checked here, so code 6 returns 6 once the length
                // check has passed.
                this.playCtrlData.parse(body);
                ret = 6;
                break;
            }
            case 7: {
                byte[] body = new byte[this.header.length];
                System.arraycopy(packet, 10, body, 0, this.header.length);
                this.playCtrlData = new PlayCtrlData();
                PlayCtrlData query = this.playCtrlData;
                query.queryData = new ParcelQueryData();
                int pos = 0;
                // Each body byte is a subcode with no value that sets the matching queryData field
                // to 1. Any other subcode, such as 5, 6 or 0, ends the loop with -1. An empty body
                // returns 7 with no field set.
                queryLoop:
                while (pos < body.length) {
                    switch (body[pos]) {
                        case 1:
                            query.queryData.sortBy = 1;
                            pos++;
                            break;
                        case 2:
                            query.queryData.order = 1;
                            pos++;
                            break;
                        case 3:
                            query.queryData.category = 1;
                            pos++;
                            break;
                        case 4:
                            query.queryData.filter = 1;
                            pos++;
                            break;
                        case 7:
                            query.queryData.region = 1;
                            pos++;
                            break;
                        case 8:
                            query.queryData.genre = 1;
                            pos++;
                            break;
                        case 9:
                            query.queryData.year = 1;
                            pos++;
                            break;
                        case 10:
                            query.queryData.rating = 1;
                            pos++;
                            break;
                        case 11:
                            query.queryData.quality = 1;
                            pos++;
                            break;
                        case 12:
                            query.queryData.status = 1;
                            pos++;
                            break;
                        default:
                            AirkanLog.logError(query.TAG, "subcode error");
                            status = -1;
                            break queryLoop;
                    }
                }
                ret = status < 0 ? -1 : 7;
                break;
            }
            case 8: {
                byte[] body = new byte[this.header.length];
                System.arraycopy(packet, 10, body, 0, this.header.length);
                this.playCtrlData = new PlayCtrlData();
                PlayCtrlData result = this.playCtrlData;
                result.queryData = new ParcelQueryData();
                int pos = 0;
                // Each entry is a subcode byte followed by its value. Subcodes 1, 2 and 11 take a
                // 4-byte int; 3 and 4 take a 2-byte length plus that many bytes; 7 takes two flag
                // bytes; 8, 9 and 12 take one byte; 10 takes an 8-byte long. The subcode's marker
                // field is set to 1 before its bounds check.
                resultLoop:
                while (pos < body.length) {
                    switch (body[pos]) {
                        case 1: {
                            result.queryData.sortBy = 1;
                            // The subcode byte plus four value bytes must fit, so pos + 5 may not
                            // pass the end of the body.
                            if (pos + 5 > body.length) {
                                AirkanLog.logError(result.TAG, "data length error during parsing duration");
                                status = -1;
                                break resultLoop;
                            }
                            byte[] value = new byte[4];
                            System.arraycopy(body, pos + 1, value, 0, 4);
                            result.queryData.page = ByteUtils.bytesToInt(value);
                            new StringBuilder("len:").append(result.queryData.page);
                            pos += 5;
                            break;
                        }
                        case 2: {
                            result.queryData.order = 1;
                            if (pos + 5 > body.length) {
                                AirkanLog.logError(result.TAG, "data length error during parsing position");
                                status = -1;
                                break resultLoop;
                            }
                            byte[] value = new byte[4];
                            System.arraycopy(body, pos + 1, value, 0, 4);
                            result.queryData.pageSize = ByteUtils.bytesToInt(value);
                            new StringBuilder("pos:").append(result.queryData.pageSize);
                            pos += 5;
                            break;
                        }
                        case 3: {
                            result.queryData.category = 1;
                            // Example: for body 03 00 02 followed by two bytes, pos starts at 0,
                            // len is 2 and pos becomes 3. Since 3 + 2 = 5 fits, tag takes those
                            // two bytes decoded with the platform default charset, and pos 5 ends
                            // the loop.
                            if (pos + 3 > body.length) {
                                AirkanLog.logError(result.TAG, "data length error during parsing url");
                                status = -1;
                                break resultLoop;
                            }
                            byte[] lenBytes = new byte[2];
                            System.arraycopy(body, pos + 1, lenBytes, 0, 2);
                            short len = ByteUtils.bytesToShort(lenBytes);
                            pos += 3;
                            // A length prefix of 0x8000 or more reads as a negative short and is
                            // rejected here before it is used as an array size.
                            if (len < 0 || len + pos > body.length) {
                                AirkanLog.logError(result.TAG, "data length error during parsing url");
                                status = -1;
                                break resultLoop;
                            }
                            byte[] value = new byte[len];
                            System.arraycopy(body, pos, value, 0, len);
                            result.queryData.tag = new String(value);
                            new StringBuilder("url:").append(result.queryData.tag);
                            pos = len + pos;
                            break;
                        }
                        case 4: {
                            result.queryData.filter = 1;
                            if (pos + 3 > body.length) {
                                AirkanLog.logError(result.TAG, "data length error during parsing url");
                                status = -1;
                                break resultLoop;
                            }
                            byte[] lenBytes = new byte[2];
                            System.arraycopy(body, pos + 1, lenBytes, 0, 2);
                            short len = ByteUtils.bytesToShort(lenBytes);
                            pos += 3;
                            if (len < 0 || len + pos > body.length) {
                                AirkanLog.logError(result.TAG, "data length error during parsing url");
                                status = -1;
                                break resultLoop;
                            }
                            byte[] value = new byte[len];
                            System.arraycopy(body, pos, value, 0, len);
                            result.queryData.keyword = new String(value);
                            new StringBuilder("title:").append(result.queryData.keyword);
                            pos = len + pos;
                            break;
                        }
                        case 7: {
                            result.queryData.region = 1;
                            if (pos + 3 > body.length) {
                                AirkanLog.logError(result.TAG, "data length error during parsing play status");
                                status = -1;
                                break resultLoop;
                            }
                            // Each of the two bytes counts as true only when it equals 1; any
                            // other value gives false.
                            byte playing = body[pos + 1];
                            result.queryData.hasMore = playing == 1;
                            byte pausing = body[pos + 2];
                            result.queryData.ascending = pausing == 1;
                            new StringBuilder("playing:").append(result.queryData.hasMore)
                                    .append(" pausing:").append(result.queryData.ascending);
                            pos += 3;
                            break;
                        }
                        case 8: {
                            result.queryData.genre = 1;
                            if (pos + 2 > body.length) {
                                AirkanLog.logError(result.TAG, "data length error during parsing resolution");
                                status = -1;
                                break resultLoop;
                            }
                            // Single-byte values keep their sign, so 0xFF is stored as -1.
                            result.queryData.type = body[pos + 1];
                            new StringBuilder("resolution:").append(result.queryData.type);
                            pos += 2;
                            break;
                        }
                        case 9: {
                            result.queryData.year = 1;
                            if (pos + 2 > body.length) {
                                AirkanLog.logError(result.TAG, "data length error during parsing source");
                                status = -1;
                                break resultLoop;
                            }
                            result.queryData.source = body[pos + 1];
                            new StringBuilder("source:").append(result.queryData.source);
                            pos += 2;
                            break;
                        }
                        case 10: {
                            result.queryData.rating = 1;
                            if (pos + 9 > body.length) {
                                AirkanLog.logError(result.TAG, "data length error during parsing media id");
                                status = -1;
                                break resultLoop;
                            }
                            byte[] value = new byte[8];
                            System.arraycopy(body, pos + 1, value, 0, 8);
                            // The eight bytes after the subcode are decoded big-endian by
                            // bytesToLong.
                            result.queryData.timestamp = ByteUtils.bytesToLong(value);
                            new StringBuilder("mediaid:").append(result.queryData.timestamp);
                            pos += 9;
                            break;
                        }
                        case 11: {
                            result.queryData.quality = 1;
                            if (pos + 5 > body.length) {
                                AirkanLog.logError(result.TAG, "data length error during parsing ci");
                                status = -1;
                                break resultLoop;
                            }
                            byte[] value = new byte[4];
                            System.arraycopy(body, pos + 1, value, 0, 4);
                            result.queryData.count = ByteUtils.bytesToInt(value);
                            new StringBuilder("ci:").append(result.queryData.count);
                            pos += 5;
                            break;
                        }
                        case 12: {
                            result.queryData.status = 1;
                            if (pos + 2 > body.length) {
                                AirkanLog.logError(result.TAG, "data length error during parsing volume");
                                status = -1;
                                break resultLoop;
                            }
                            result.queryData.flags = body[pos + 1];
                            new StringBuilder("volume:").append(result.queryData.flags);
                            pos += 2;
                            break;
                        }
                        default:
                            AirkanLog.logError(result.TAG, "subcode error");
                            status = -1;
                            break resultLoop;
                    }
                }
                // Flags and values set before the failure stay on playCtrlData.
                if (status < 0) {
                    AirkanLog.logError(tag, "parse query result data control data failed.");
                    ret = -1;
                } else {
                    ret = 8;
                }
                break;
            }
            case 9: {
                byte[] body = new byte[this.header.length];
                System.arraycopy(packet, 10, body, 0, this.header.length);
                this.playCtrlData = new PlayCtrlData();
                PlayCtrlData request = this.playCtrlData;
                // Code 9 accepts only a 2-byte body whose first byte is 2; the second byte becomes
                // the command.
                if (body.length == 2 && 2 == body[0]) {
                    request.reverseRequest = new ParcelReverseRequest();
                    request.reverseRequest.command = body[1];
                } else {
                    status = -1;
                }
                if (status < 0) {
                    AirkanLog.logError(tag, "parse reverse data control data failed.");
                    ret = -1;
                } else {
                    ret = 9;
                }
                break;
            }
            case 10: {
                byte[] body = new byte[this.header.length];
                System.arraycopy(packet, 10, body, 0, this.header.length);
                this.playCtrlData = new PlayCtrlData();
                PlayCtrlData ack = this.playCtrlData;
                // Code 10 accepts only a single-byte body, which is stored as the ack value.
                if (body.length == 1) {
                    ack.reverseAck = body[0];
                } else {
                    status = -1;
                }
                if (status < 0) {
                    AirkanLog.logError(tag, "parse reverse ack data control data failed.");
                    ret = -1;
                } else {
                    ret = 10;
                }
                break;
            }
            case 12: {
                // Codes 12 to 14 check the packet length rather than the header length and read
                // the byte at offset 10. A byte of 0x80 or more is negative and makes parse return
                // -1.
                if (packet.length < 10 + 1) {
                    ret = -1;
                    break;
                }
                byte[] body = new byte[1];
                body[0] = packet[10];
                this.playCtrlData = new PlayCtrlData();
                this.playCtrlData.urlFlag = body[0];
                ret = this.playCtrlData.urlFlag < 0 ? -1 : 12;
                break;
            }
            case 13: {
                if (packet.length < 10 + 1) {
                    ret = -1;
                    break;
                }
                byte[] body = new byte[1];
                body[0] = packet[10];
                this.playCtrlData = new PlayCtrlData();
                this.playCtrlData.mode = body[0];
                ret = this.playCtrlData.mode < 0 ? -1 : 13;
                break;
            }
            case 14: {
                if (packet.length < 10 + 1) {
                    ret = -1;
                    break;
                }
                byte[] body = new byte[1];
                body[0] = packet[10];
                this.playCtrlData = new PlayCtrlData();
                this.playCtrlData.statusCode = body[0];
                ret = this.playCtrlData.statusCode < 0 ? -1 : 14;
                break;
            }
            case 15: {
                byte[] body = new byte[this.header.length];
                System.arraycopy(packet, 10, body, 0, this.header.length);
                this.playCtrlData = new PlayCtrlData();
                // Nothing from parsePayload is checked, so code 15 returns 15 once the length
                // check has passed.
                this.playCtrlData.parsePayload(body);
                ret = 15;
                break;
            }
            case 16: {
                byte[] body = new byte[this.header.length];
                System.arraycopy(packet, 10, body, 0, this.header.length);
                this.playCtrlData = new PlayCtrlData();
                // Same body handling as code 1 but with the flag set; packWithFlag maps its flag
                // to codes 16 and 1 the same way.
                int parseRet = this.playCtrlData.parseBody(body, true);
                if (parseRet < 0) {
                    ret = -1;
                } else {
                    ret = 16;
                }
                break;
            }
            // Codes 0 and 11, negative codes and codes above 16 are rejected.
            default:
                ret = -1;
                break;
        }
        return ret;
    }

    /**
     * With null data only the two headers are written and the body length is 0. The body length is
     * cast to short, so a 40000-byte body is given length -25536 in both headers.
     */
    public final int packWithId(int id, PlayCtrlData data, byte code) {
        short len = 0;
        byte[] src = null;
        if (data != null) {
            // The body must already be encoded into data; this method does not encode any other
            // PlayCtrlData field.
            src = data.data;
            if (src == null) {
                AirkanLog.logError(tag, "data is null");
                return -1;
            }
            len = (short) src.length;
        }
        this.header = new PlayCtrlHeader(id, code, len);
        byte[] headerDesBuf = this.header.data;
        if (headerDesBuf == null) {
            AirkanLog.logError(tag, "play control header is null");
            return -1;
        }
        // The outer header length covers the 7-byte play control header plus the body, for example
        // 7 + 5 = 12 for a 5-byte body.
        short packetLen = (short)(headerDesBuf.length + len);
        // Every play control packet built here uses outer message type 3.
        RCHeader airkanHeader = new RCHeader((byte) 3, packetLen);
        byte[] headerBuf = airkanHeader.data;
        if (headerBuf == null) {
            AirkanLog.logError(tag, "airkan header is null");
            return -1;
        } else {
            if (len == 0) {
                // The body is left out when its length is 0, which also covers an empty data
                // array.
                this.data = ByteUtils.concat(headerBuf, headerDesBuf);
            } else {
                this.data = ByteUtils.concat(headerBuf, headerDesBuf, src);
            }
            return 0;
        }
    }

    /**
     * Same layout as packWithId, but the header constructor draws a new id and records it under
     * the code, so getCodeById can later map that id back to this code.
     */
    public final int pack(PlayCtrlData data, byte code) {
        short len = 0;
        byte[] src = null;
        if (data != null) {
            src = data.data;
            if (src == null) {
                AirkanLog.logError(tag, "data is null");
                return -1;
            }
            len = (short) src.length;
        }
        this.header = new PlayCtrlHeader(code, len);
        byte[] headerDesBuf = this.header.data;
        if (headerDesBuf == null) {
            AirkanLog.logError(tag, "play control header is null");
            return -1;
        }
        short packetLen = (short)(headerDesBuf.length + len);
        RCHeader airkanHeader = new RCHeader((byte) 3, packetLen);
        byte[] headerBuf = airkanHeader.data;
        if (headerBuf == null) {
            AirkanLog.logError(tag, "airkan header is null");
            return -1;
        } else {
            if (len == 0) {
                this.data = ByteUtils.concat(headerBuf, headerDesBuf);
            } else {
                this.data = ByteUtils.concat(headerBuf, headerDesBuf, src);
            }
            return 0;
        }
    }

    private PlayCtrlData getData() {
        return this.playCtrlData;
    }

    private PlayCtrlHeader getHeader() {
        return this.header;
    }

    /**
     * Codes 6 and 10 go out with a caller-given id through packWithId; the other helpers use pack
     * and a fresh id.
     */
    private int packPlayData(int id, PlayCtrlData data) {
        return packWithId(id, data, (byte) 6);
    }

    /**
     * extra selects code 16, otherwise code 1, matching the flag parse passes to parseBody for
     * those codes.
     */
    public final int packWithFlag(PlayCtrlData data, boolean extra) {
        return pack(data, extra ? (byte) 16 : (byte) 1);
    }

    /**
     * Codes 2 to 4 are sent with no body.
     */
    private int packPause() {
        return pack(null, (byte) 2);
    }

    private int packStop() {
        return pack(null, (byte) 3);
    }

    private int packNext() {
        return pack(null, (byte) 4);
    }

    private int packSeek(PlayCtrlData data) {
        return pack(data, (byte) 5);
    }

    private int packQuery(PlayCtrlData data) {
        return pack(data, (byte) 7);
    }

    private int packQueryResult(PlayCtrlData data) {
        return pack(data, (byte) 8);
    }

    private int packReverseRequest(PlayCtrlData data) {
        return pack(data, (byte) 9);
    }

    private int packReverseAck(int id, PlayCtrlData data) {
        return packWithId(id, data, (byte) 10);
    }

    private int packResolution(PlayCtrlData data) {
        return pack(data, (byte) 12);
    }

    private int packSource(PlayCtrlData data) {
        return pack(data, (byte) 13);
    }

    private int packStatus(PlayCtrlData data) {
        return pack(data, (byte) 14);
    }

    private int packInform(PlayCtrlData data) {
        // The failure is only logged; the caller still receives pack's -1.
        int ret = pack(data, (byte) 15);
        if (ret != 0) {
            AirkanLog.logError(tag, "make inform packet failed");
        }
        return ret;
    }
}
