/*
 * Frames a byte payload into UDT packets with a 16-byte header, splits large payloads into chunks,
 * and parses received headers to track how much payload is still expected. On send, loadData
 * builds the header, then makeDataPacket is called repeatedly; each call picks the next chunk's
 * offset and length and rewrites the flag and length fields. On receive, handlePacketHead reads a
 * header and handlePacketData counts the bytes that follow against the announced total. The header
 * uses byte 0 as flag 0x55, the high nibble of byte 1 as version with bit 0x08 as a continuation
 * mark, the low 5 bits of byte 7 as header length, bytes 8-11 as length and bytes 12-15 as source
 * and destination channel.
 */
package com.xiaomi.milink.transmit.core;

public class UDTPacket {
	private static final String TAG = UDTPacket.class.getName();
	
	private final int MIN_HEAD_LENGTH = 16;
    private final int MAX_HEAD_LENGTH = 31;
    
	private final int MAX_DATA_LEGTHN;
	public static final byte CURRENT_VERSION = 1;

	private byte mUDTVersion;
	
	private byte[] mHead = null;
	private byte mHeaderFlag;
	
	private byte mHeadLength;
	private int mDataLength;
	
	private int mPacketDataLength;
	private int mDataLengthOnHead;
	
	private byte mPacketType;
	private int mSrcChannel;
	private int mDstChannel;
	
	private int mTotalsDataLength;
	private int mRemainDataLength;
	private int mPacketDataOffset;
	private byte[] mData = null;
	private int mPacketHeadLength;
	
	public UDTPacket(boolean isStreamLink) {
	    // Chunk size limit: 102400 bytes for stream links, 1440 otherwise.
	    MAX_DATA_LEGTHN = isStreamLink ? 100*1024 : 1440;
	}

	public byte[] getData() {
		return mData;
	}

	public int getDstChannel() {
		return mDstChannel;
	}

	public byte[] getHead() {
		return mHead;
	}

	public int getPacketDataLength() {
		return mPacketDataLength;
	}

	public int getPacketDataOffset() {
		return mPacketDataOffset;
	}

	public int getPacketType() {
		return mPacketType;
	}

	public int getRemainDataLength() {
	    // Gives the size of the next chunk: 3000 bytes remaining with a 1440 limit gives 1440, and
	    // 500 remaining gives 500.
	    int remainLength = mRemainDataLength - MAX_DATA_LEGTHN > 0 ? MAX_DATA_LEGTHN : mRemainDataLength;
		return remainLength;
	}

	public int getSrcChannel() {
		return mSrcChannel;
	}

	public int getTotalsDataLength() {
		return mTotalsDataLength;
	}

	public boolean handlePacketData(byte[] data) {
		do {
			if (data == null) {
				break;
			}
			
			// Returns false if more bytes arrived than the header announced; the remaining count
			// is lowered before that check.
			mRemainDataLength -= data.length;
			if (mRemainDataLength < 0) {
				break;
			}
			mData = data;
			return true;
		} while (false);

		return false;
	}

	public boolean handlePacketHead(byte[] head) {
		boolean ret = false;
		do {
			// Accepts headers of 16 to 31 bytes. The fields are parsed in any case, but the result
			// is true only when the first byte is 0x55.
			if (head.length > MAX_HEAD_LENGTH || head.length < MIN_HEAD_LENGTH) {
				break;
			}

			mHeaderFlag = head[0];
			mUDTVersion = (byte) ((head[1] >> 4) & 0x0F);
			mHeadLength = (byte) (head[7] & 0x1F);
			mDataLength &= 0;
			mDataLength |= ((head[8] & 0xFF) << 24);
			mDataLength |= ((head[9] & 0xFF) << 16);
			mDataLength |= ((head[10] & 0xFF) << 8);
			mDataLength |= (head[11] & 0xFF);
			// When bit 0x08 of byte 1 is set the type is 1, a continuation chunk whose length
			// field covers only that chunk. Type 0 starts a message; its length field holds the
			// whole payload size and resets the totals.
			mPacketType = (byte) (((head[1] & 8) == 0) ? 0 : 1);

			mSrcChannel &= 0;
			mSrcChannel |= ((head[12] & 0xFF) << 8);
			mSrcChannel |= (head[13] & 0xFF);

			mDstChannel &= 0;
			mDstChannel |= ((head[14] & 0xFF) << 8);
			mDstChannel |= (head[15] & 0xFF);

			if (mPacketType == 0) {
				mTotalsDataLength = mDataLength;
				mRemainDataLength = mDataLength;
			}

			if (0x55 == mHeaderFlag) {
				ret = true;
			}
		} while (false);
		return ret;
	}

	/**
	 * A null payload clears the state and returns false. Header bytes 2 to 6 stay zero.
	 */
	public boolean loadData(int srcChannel, int dstChannel, byte[] data) {
		boolean ret = false;
		do {
			if (data == null) {
				mData = null;
				mHead = null;
				mTotalsDataLength = 0;
				mRemainDataLength = 0;
				break;
			}
			mPacketHeadLength = MIN_HEAD_LENGTH;
			mHead = new byte[mPacketHeadLength];

			mHead[0] = 0x55;
			mHead[1] &= 0x0F;
			mHead[1] |= 0x10; // UDT version 1 in the high nibble

			mHead[7] &= 0xE0;
			mHead[7] |= (mPacketHeadLength & 0x1F);

			mHead[12] = (byte) ((srcChannel >> 8) & 0xFF);
			mHead[13] = (byte) (srcChannel & 0xFF);
			mHead[14] = (byte) ((dstChannel >> 8) & 0xFF);
			mHead[15] = (byte) (dstChannel & 0xFF);

			mData = data;
			mTotalsDataLength = data.length;
			mRemainDataLength = data.length;
			ret = true;
		} while (false);

		return ret;
	}

	public boolean makeDataPacket() {
		boolean ret = false;
		do {
			if (mData == null || mRemainDataLength == 0) {
				break;
			}

			// With 3000 bytes and a 1440 limit, the first call gives offset 0, length 1440, header
			// length 3000 and the continuation bit clear. The second gives offset 1440, length
			// 1440, header length 1440 and the bit set. The third gives offset 2880 and length
			// 120, and a fourth returns false.
			mPacketDataOffset = mTotalsDataLength - mRemainDataLength;
			mPacketDataLength = mRemainDataLength > MAX_DATA_LEGTHN ? MAX_DATA_LEGTHN : mRemainDataLength;
			mDataLengthOnHead = mTotalsDataLength == mRemainDataLength ? mTotalsDataLength : mPacketDataLength;
			mHead[1] &= 0xF7;
			mHead[1] |= (mTotalsDataLength == mRemainDataLength ? 0 : 8);
			mHead[8] = (byte) (mDataLengthOnHead >> 24);
			mHead[9] = (byte) (mDataLengthOnHead >> 16);
			mHead[10] = (byte) (mDataLengthOnHead >> 8);
			mHead[11] = (byte) mDataLengthOnHead;
			mRemainDataLength -= mPacketDataLength;
			ret = true;
		} while (false);
		return ret;
	}

}
