/*
 * Frames a ControlRequest, a raw DataBlock and a ClientVersion into one byte array, and parses
 * such arrays back. The layout is a 12-byte header of three 4-byte sizes (control, data, end),
 * followed by the control JSON text, the data bytes and the end JSON text, in that order. toBytes
 * writes this layout and the byte-array constructor reads it. Sizes pass through
 * Base64Util.intToBytes and bytesToInt, so both ends must use that pair. On parse, a zero-length
 * control or end region leaves that field null, while data becomes a DataBlock once all size
 * checks pass.
 */
package com.xiaomi.mitv.social.core.protocol;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.mitv.digest.Base64Util;
import com.xiaomi.mitv.rpc.proxy.NetConstants;

public final class UdtMessage {
    /**
     * Encoding for the JSON regions on write. The read side decodes them with
     * Base64Util.bytesToString, so the two must agree.
     */
    private static final String CHARSET_NAME = "UTF-8";
    private static final String TAG = "UDTMessage";
    public ControlRequest control;
    public DataBlock data;
    public ClientVersion end;

    public UdtMessage(ControlRequest ctrl, DataBlock mData, ClientVersion end) {
        this.control = ctrl;
        this.data = mData;
        this.end = end;
    }

    /**
     * Uses an empty block rather than null; toBytes writes a zero data size either way.
     */
    public UdtMessage(ControlRequest ctrl, ClientVersion end) {
        this(ctrl, DataBlock.empty(), end);
    }

    private ControlRequest getControl() {
        return this.control;
    }

    private DataBlock getData() {
        return this.data;
    }

    private ClientVersion getEnd() {
        return this.end;
    }

    /**
     * Parses a message laid out as three 4-byte region sizes (control, data, end)
     * followed by the control JSON, the raw data and the end JSON.
     */
    public UdtMessage(byte[] bytes) {
        // A null or empty input leaves all three fields null and logs nothing.
        if (bytes != null && bytes.length > 0) {
            byte[] controlSizeBuffer = new byte[4];
            // Each header size is read only if the array is long enough. A shorter array logs
            // which size could not be read and leaves every field null.
            if (4 <= bytes.length) {
                System.arraycopy(bytes, 0, controlSizeBuffer, 0, 4);
                int controlSize = Base64Util.bytesToInt(controlSizeBuffer);
                byte[] dataSizeBuffer = new byte[4];
                if (8 <= bytes.length) {
                    System.arraycopy(bytes, 4, dataSizeBuffer, 0, 4);
                    Object regionJson;
                    int dataSize = Base64Util.bytesToInt(dataSizeBuffer);
                    byte[] endSizeBuffer = new byte[4];
                    if (12 <= bytes.length) {
                        System.arraycopy(bytes, 8, endSizeBuffer, 0, 4);
                        int endSize = Base64Util.bytesToInt(endSizeBuffer);
                        // Each size comes from the input, so it is checked to be non-negative and
                        // no larger than the bytes left after the earlier regions before any copy.
                        // For example, with 40 bytes in total and controlSize 20, data starts at
                        // offset 32 and may hold at most 8 bytes.
                        if (controlSize <= bytes.length - 12 && controlSize >= 0) {
                            byte[] controlBuffer = new byte[controlSize];
                            System.arraycopy(bytes, 12, controlBuffer, 0, controlBuffer.length);
                            int dataOffset = controlBuffer.length + 12;
                            if (dataSize <= bytes.length - dataOffset && dataSize >= 0) {
                                byte[] dataBuf = new byte[dataSize];
                                System.arraycopy(bytes, dataOffset, dataBuf, 0, dataBuf.length);
                                int endOffset = dataOffset + dataBuf.length;
                                // Any bytes after the end region are ignored.
                                if (endSize <= bytes.length - endOffset && endSize >= 0) {
                                    byte[] endBuffer = new byte[endSize];
                                    System.arraycopy(bytes, endOffset, endBuffer, 0, endBuffer.length);
                                    if (NetConstants.debugEnabled) {
                                        StringBuilder stringBuilder = new StringBuilder("(");
                                        stringBuilder.append(controlSize);
                                        stringBuilder.append(",");
                                        stringBuilder.append(dataSize);
                                        stringBuilder.append(",");
                                        stringBuilder.append(endSize);
                                        stringBuilder.append(")");
                                    }
                                    // data is set before the JSON regions are parsed, so a
                                    // malformed control or end region still leaves data filled.
                                    this.data = new DataBlock(dataBuf);
                                    // Each JSON region has its own try block. A failure in the
                                    // control region is printed and leaves control null, but the
                                    // end region is still parsed.
                                    try {
                                        String controlString;
                                        // A zero-length region skips parsing entirely, so empty
                                        // text never reaches the JSONObject constructor.
                                        if (controlBuffer.length > 0) {
                                            controlString = Base64Util.bytesToString(controlBuffer);
                                        } else {
                                            controlString = null;
                                        }
                                        if (controlString != null) {
                                            this.control = ControlRequest.PARSER.parse(new JSONObject(controlString));
                                        }
                                        if (NetConstants.debugEnabled) {
                                            controlString = "ctrl region:";
                                            StringBuilder append = new StringBuilder(String.valueOf(controlString));
                                            if (this.control != null) {
                                                regionJson = this.control.toJsonObject();
                                            } else {
                                                regionJson = null;
                                            }
                                            append.append(regionJson);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String endString;
                                        if (endBuffer.length > 0) {
                                            endString = Base64Util.bytesToString(endBuffer);
                                        } else {
                                            endString = null;
                                        }
                                        if (endString != null) {
                                            this.end = ClientVersion.PARSER.parse(new JSONObject(endString));
                                        }
                                        if (NetConstants.debugEnabled) {
                                            endString = "end region:";
                                            StringBuilder append = new StringBuilder(String.valueOf(endString));
                                            if (this.end != null) {
                                                regionJson = this.end.toJsonObject();
                                            } else {
                                                regionJson = null;
                                            }
                                            append.append(regionJson);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.w(TAG, "end size exceed,(" + endSize + "," + (bytes.length - endOffset) + ")");
                                }
                            } else {
                                Log.w(TAG, "data size exceed,(" + dataSize + "," + (bytes.length - dataOffset) + ")");
                            }
                        } else {
                            // The warning gives the declared size next to the bytes actually
                            // available. No field is set in this case.
                            Log.w(TAG, "ctr size exceed,(" + controlSize + "," + (bytes.length - 12) + ")");
                        }
                    } else {
                        Log.w(TAG, "end size failed");
                    }
                } else {
                    Log.w(TAG, "data size failed");
                }
            } else {
                Log.w(TAG, "ctrl size failed");
            }
        }
    }

    /**
     * Builds the same layout as toBytes, but lets UnsupportedEncodingException propagate instead
     * of returning null.
     */
    private byte[] buildPayload() throws UnsupportedEncodingException {
        StringBuilder stringBuilder;
        byte[] controlBuffer;
        byte[] dataSizeBuffer;
        byte[] dataBuffer;
        byte[] controlSizeBuffer;
        byte[] endBuffer;
        byte[] endSizeBuffer;
        // A null control or end is written as a zero size with no bytes, which the parsing
        // constructor reads back as a null field.
        if (this.control != null) {
            controlBuffer = this.control.toJsonObject().toString().getBytes(CHARSET_NAME);
            controlSizeBuffer = Base64Util.intToBytes(controlBuffer.length);
        } else {
            controlBuffer = new byte[0];
            controlSizeBuffer = Base64Util.intToBytes(0);
        }
        // getBytes substitutes an empty array for a block holding null, so the size written
        // matches the bytes copied.
        if (this.data != null) {
            dataBuffer = this.data.getBytes();
            dataSizeBuffer = Base64Util.intToBytes(dataBuffer.length);
        } else {
            dataBuffer = new byte[0];
            dataSizeBuffer = Base64Util.intToBytes(0);
        }
        if (this.end != null) {
            endBuffer = this.end.toJsonObject().toString().getBytes(CHARSET_NAME);
            endSizeBuffer = Base64Util.intToBytes(endBuffer.length);
        } else {
            endBuffer = new byte[0];
            endSizeBuffer = Base64Util.intToBytes(0);
        }
        if (NetConstants.debugEnabled) {
            stringBuilder = new StringBuilder("ctrl region:");
            stringBuilder.append(this.control).append(",end region :").append(this.end);
        }
        // The total is the 12-byte header plus the three regions. Control 30, data 100 and end 25
        // give 167 bytes, with data at offset 42 and end at offset 142.
        byte[] resultBytes = new byte[(((dataBuffer.length + 12) + controlBuffer.length) + endBuffer.length)];
        // Exactly four bytes are taken from each size buffer, matching the four the parser reads
        // at offsets 0, 4 and 8.
        System.arraycopy(controlSizeBuffer, 0, resultBytes, 0, 4);
        System.arraycopy(dataSizeBuffer, 0, resultBytes, 4, 4);
        System.arraycopy(endSizeBuffer, 0, resultBytes, 8, 4);
        System.arraycopy(controlBuffer, 0, resultBytes, 12, controlBuffer.length);
        int index = controlBuffer.length + 12;
        System.arraycopy(dataBuffer, 0, resultBytes, index, dataBuffer.length);
        System.arraycopy(endBuffer, 0, resultBytes, index + dataBuffer.length, endBuffer.length);
        if (NetConstants.debugEnabled) {
            stringBuilder = new StringBuilder("(");
            stringBuilder.append(4);
            stringBuilder.append(",");
            stringBuilder.append(controlBuffer.length);
            stringBuilder.append(") & (");
            stringBuilder.append(4);
            stringBuilder.append(",");
            stringBuilder.append(dataBuffer.length);
            stringBuilder.append(") & (");
            stringBuilder.append(4);
            stringBuilder.append(",");
            stringBuilder.append(endBuffer.length);
            stringBuilder.append(")");
        }
        return resultBytes;
    }

    /**
     * Returns null only when the UTF-8 encoding is reported as unsupported, after printing the
     * stack trace. Otherwise it returns the framed bytes.
     */
    public final byte[] toBytes() {
        byte[] resultBytes = null;
        try {
            StringBuilder stringBuilder;
            byte[] controlBuffer;
            byte[] dataSizeBuffer;
            byte[] dataBuffer;
            byte[] controlSizeBuffer;
            byte[] endBuffer;
            byte[] endSizeBuffer;
            // Control and end are serialized fresh on each call, so later changes to those objects
            // show up in the next output.
            if (this.control != null) {
                controlBuffer = this.control.toJsonObject().toString().getBytes(CHARSET_NAME);
                controlSizeBuffer = Base64Util.intToBytes(controlBuffer.length);
            } else {
                controlBuffer = new byte[0];
                controlSizeBuffer = Base64Util.intToBytes(0);
            }
            if (this.data != null) {
                dataBuffer = this.data.getBytes();
                dataSizeBuffer = Base64Util.intToBytes(dataBuffer.length);
            } else {
                dataBuffer = new byte[0];
                dataSizeBuffer = Base64Util.intToBytes(0);
            }
            if (this.end != null) {
                endBuffer = this.end.toJsonObject().toString().getBytes(CHARSET_NAME);
                endSizeBuffer = Base64Util.intToBytes(endBuffer.length);
            } else {
                endBuffer = new byte[0];
                endSizeBuffer = Base64Util.intToBytes(0);
            }
            if (NetConstants.debugEnabled) {
                stringBuilder = new StringBuilder("ctrl region:");
                stringBuilder.append(this.control).append(",end region :").append(this.end);
            }
            resultBytes = new byte[(((dataBuffer.length + 12) + controlBuffer.length) + endBuffer.length)];
            System.arraycopy(controlSizeBuffer, 0, resultBytes, 0, 4);
            System.arraycopy(dataSizeBuffer, 0, resultBytes, 4, 4);
            System.arraycopy(endSizeBuffer, 0, resultBytes, 8, 4);
            System.arraycopy(controlBuffer, 0, resultBytes, 12, controlBuffer.length);
            // index marks where data starts, directly after the header and the control text.
            int index = controlBuffer.length + 12;
            System.arraycopy(dataBuffer, 0, resultBytes, index, dataBuffer.length);
            // The end text follows the data with no padding, so the parser can find it from the
            // two earlier sizes alone.
            System.arraycopy(endBuffer, 0, resultBytes, index + dataBuffer.length, endBuffer.length);
            if (NetConstants.debugEnabled) {
                stringBuilder = new StringBuilder("(");
                stringBuilder.append(4);
                stringBuilder.append(",");
                stringBuilder.append(controlBuffer.length);
                stringBuilder.append(") & (");
                stringBuilder.append(4);
                stringBuilder.append(",");
                stringBuilder.append(dataBuffer.length);
                stringBuilder.append(") & (");
                stringBuilder.append(4);
                stringBuilder.append(",");
                stringBuilder.append(endBuffer.length);
                stringBuilder.append(")");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            resultBytes = null;
        }
        return resultBytes;
    }
}
