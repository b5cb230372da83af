/*
 * Builds and parses the control messages exchanged over a new link. Each message is a 1-byte
 * control type, a 4-byte big-endian parameter length, then the parameters. Type 0 is the only type
 * handled: it carries the link type and the 16-bit source and destination app IDs. makeInitData
 * writes exactly the bytes that parseTransmitControl reads back into the getters.
 */
package com.xiaomi.milink.transmit.core;

import android.util.Log;

public class UDTControlData {
    public static final String TAG = "UDTControlData";

    private int mSrcAppID;
    private int mDstAppID;
    private int mCtrlType;
    private int mParamLen;
    private int mLinkType;

    private byte[] mData;

    /**
     * Needs at least 10 bytes, the 5-byte prefix plus 5 parameter bytes. Returns 0 on success;
     * returns -1 and leaves the fields untouched otherwise.
     */
    private int parseInitData(byte[] data) {
        int ret = -1;
        do {
            if (data == null || data.length < 5 + 5) {
                break;
            }

            mLinkType &= 0;
            mLinkType |= (data[5] & 0xFF);

            mSrcAppID &= 0;
            // App IDs are big-endian 16-bit values: bytes 0x01,0x02 give 258.
            mSrcAppID |= ((data[6] & 0xFF) << 8);
            mSrcAppID |= ((data[7] & 0xFF));

            mDstAppID &= 0;
            mDstAppID |= ((data[8] & 0xFF) << 8);
            mDstAppID |= ((data[9] & 0xFF));

            StringBuilder builder = new StringBuilder();
            builder.append("SrcAppID: ").append(mSrcAppID);
            builder.append("DstAppID: ").append(mDstAppID);
            ret = 0;
        } while (false);

        return ret;
    }

    public byte[] getData() {
        return mData;
    }

    public int getDstAppID() {
        return mDstAppID;
    }

    public int getLinkType() {
        return mLinkType;
    }

    public int getSrcAppID() {
        return mSrcAppID;
    }

    public void makeInitData(int srcAppID, int dstAppID, boolean isCtrl) {
        // byte 0: ctrltype (0), bytes 1-4: paramLen (5), byte 5: linktype,
        // bytes 6-7: srcAppID, bytes 8-9: dstAppID

        mData = new byte[10];

        mData[0] = 0;
        mData[1] = 0;
        mData[2] = 0;
        mData[3] = 0;
        mData[4] = 5;

        // Link type 0 marks a control channel and 1 a data channel.
        mData[5] = (byte) (isCtrl ? 0 : 1);

        // Only the low 16 bits of each app ID are written, so an ID of 65536 is sent as 0.
        mData[6] = (byte) ((srcAppID >> 8) & 0xFF);
        mData[7] = (byte) ((srcAppID) & 0xFF);

        mData[8] = (byte) ((dstAppID >> 8) & 0xFF);
        mData[9] = (byte) ((dstAppID) & 0xFF);
    }

    public int parseTransmitControl(byte[] data) {
        // byte 0: ctrltype, bytes 1-4: paramLen, then paramLen bytes of parameters

        int ret = -1;
        do {
            // Expects a non-null array. Messages shorter than 5 + paramLen bytes are rejected
            // below, while extra trailing bytes are allowed.
            if (data.length < 1 + 4) {
                break;
            }

            mCtrlType &= 0;
            mCtrlType |= (data[0] & 0xFF);

            mParamLen &= 0;
            mParamLen |= ((data[1] & 0xFF) << 24);
            mParamLen |= ((data[2] & 0xFF) << 16);
            mParamLen |= ((data[3] & 0xFF) << 8);
            mParamLen |= ((data[4] & 0xFF));

            if (5 + mParamLen > data.length) {
                break;
            }

            // Unknown control types are logged and return -1.
            switch (mCtrlType) {
                case 0: {
                    do {
                        if (parseInitData(data) < 0) {
                            break;
                        }

                        ret = 0;
                    } while (false);
                    break;
                }
                default: {
                	Log.e(TAG, "Not supported control type");
                }
            }
        } while (false);

        return ret;
    }

}
