/*
 * Builds and parses a tagged byte layout for version details: each entry is a one-byte tag
 * followed by its value, where tag 1 holds a 4-byte int, tag 2 a 2-byte length plus version text,
 * tag 3 one resolution byte and tag 4 a 2-byte length plus description text. Constructors fill the
 * fields, then call getData or encodeResolutionData, which store the encoded bytes in the
 * inherited data field. In the other direction, parseInfo and parseResolution walk a received
 * array tag by tag and write the values back into info, resolution and description.
 */
package com.evlerio.airkan.protocol;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.ProtocolVersion;

/**
 * <h1>VersionData</h1>
 * VersionData类描述版本信息数据的组织方式
 * <p>
 * VersionData类封装了版本信息和分辨率数据的组成的字节组织格式，一般和VersionPacket类配合使用<br><br>
 * 
 * @see VersionPacket
 */

public final class VersionData extends DataPacket {
	/**
	 * Log tag passed to AirkanLog by both parsers.
	 */
	private String tag = "VersionData";
	
	/** 版本数据类型：整型 */
	public final static byte TYPE_INT      = 0x01;
	/** 版本数据类型：字符串 */
	public final static byte TYPE_TEXT     = 0x02;
	/** 版本: 数值+字符串类型 */
	public ProtocolVersion info = new ProtocolVersion();
	/** 设备默认分辨率 */
	public byte resolution = 0x01;
	/** 版本的附加信息 */
	public String description = null;
	
	/**
	 * VersionData的默认构造函数，其初始化为默认状态
	 */
	public VersionData() {
	}
	
	/**
	 * VersionData的构造函数，只拥有分辨率字段
	 * 
	 * @param resolution 默认分辨率
	 */
	private VersionData(byte resolution) {
		this.resolution = resolution;
		this.description = "";
		// encodeResolutionData also encodes info.versionNumber, so this relies on the field
		// initializer's default ProtocolVersion. With description set to "", the layout ends in an
		// empty tag-4 entry of 3 bytes.
		this.encodeResolutionData();
	}
	
	/**
	 * VersionData的构造函数，包括分辨率字段和字符串字段
	 * 
	 * @param resolution 默认分辨率
	 * @param description 版本信息附加字符串
	 */
	private VersionData(byte resolution, String description) {
		this.resolution = resolution;
		this.description = description;
		// A null description is encoded as a zero-length tag-4 entry, because encodeString maps
		// null to no bytes.
		this.encodeResolutionData();
	}
	
	public VersionData(ProtocolVersion info) {
		this.info = info;
		// description is still null here, so getData leaves out the tag-4 entry entirely.
		this.getData();
	}
	
	/**
	 * 设置版本的附加字符串信息
	 * 
	 * @param info 版本信息
	 * @param description 附加字符串
	 */
	public VersionData(ProtocolVersion info, String description) {
		this.info = info;
		// Normalizing null to "" makes getData always append a tag-4 entry, at least 3 bytes long.
		if(description == null) {
			this.description = "";
		}else{
			this.description = description;
		}
		this.getData();
	}
	
	private byte[] getData() {
		byte[] enInt = VersionData.encodeInt(this.info.versionNumber);
		
		// This is built even when description is null, but it is only appended below when
		// description is non-null.
		byte[] enDesp = VersionData.encodeString((byte) 4, description);
		
		byte[] enVer = null;
		if(this.info.versionString != null) {
			enVer = VersionData.encodeString(TYPE_TEXT, this.info.versionString);
		}
		
		// Entries are laid out as int, then text, then description. Example: number 5, text "1.0"
		// and description "" give 5 + 6 + 3 = 14 bytes.
		if(enVer != null) {
			data = ByteUtils.concat(enInt, enVer);
		} else {
			data = enInt;
		}
	
		if(description != null) {
			data = ByteUtils.concat(data, enDesp);
		}
		
		return data;
		
	}
	
	/**
	 * Two bytes: tag 3 and the raw resolution value. encodeResolutionData builds the same pair
	 * inline.
	 */
	private static byte[] encodeResolution(final byte resolution) {
		byte[] data = new byte[2];
		data[0] = 3;
		data[1] = resolution;
		
		return data;
	}
	
	/**
	 * Nine bytes: the tag, then the 8 bytes copied from longToBytes.
	 */
	private static byte[] encodeLong(final byte typeCode, final long value) {
		byte[] src_data = ByteUtils.longToBytes(value);
        byte[] data = new byte[9];
        data[0] = typeCode;
        System.arraycopy(src_data, 0, data, 1, 8);
        
        return data;
    }
	
	/**
	 * The length field counts encoded bytes (from the default charset), not characters. Example:
	 * "ab" becomes tag, 2-byte length 2, 'a', 'b' = 5 bytes. A byte length above 32767 turns
	 * negative after the short cast, and both parsers reject negative lengths.
	 */
	private static byte[] encodeString(final byte typeCode, final String content) {
		byte[] slength;
        byte[] sslength;
       
        if(content != null)
        	slength = content.getBytes();
        else
        	slength = new byte[0];
        
        sslength = ByteUtils.shortToBytes((short)slength.length);
        byte[] data = new byte[3 + slength.length];
        
        data[0] = typeCode;
        
        System.arraycopy(sslength, 0, data, 1, 2);
        System.arraycopy(slength, 0, data, 3, slength.length);
        
        return data;
    }
	
	/**
	 * Five bytes: TYPE_INT, then the 4 bytes from intToBytes.
	 */
	private static byte[] encodeInt(final int num) {
		byte snum[] = ByteUtils.intToBytes(num);
		byte data[] = new byte[5];
		data[0] = TYPE_INT;
		System.arraycopy(snum, 0, data, 1, 4);
		
		return data;
	}
	
	/**
	 * Gives int (5 bytes) + resolution (2 bytes) + description (3 + n bytes), which is the layout
	 * parseResolution accepts.
	 */
	private byte[] encodeResolutionData() {
		byte[] enInt = VersionData.encodeInt(this.info.versionNumber);
		
		byte[] enRes = new byte[2];
		enRes[0] = 3;
		enRes[1] = this.resolution;
		
		byte[] enDesp = VersionData.encodeString((byte) 4, description);
		
		data = ByteUtils.concat(enInt, enRes, enDesp);
		return data;
	}
	
	private static byte readTypeCode(byte[] packet) {
		return packet[0];
	}
	
	private ProtocolVersion getInfo() {
		return info;
	}
	
	private byte getResolution() {
		return this.resolution;
	}
	
	/**
	 * Skips the tag byte at index 0 and decodes the next 4 bytes.
	 */
	private static int readInt(byte[] srcdata) {
		byte[] data = new byte[4];
		System.arraycopy(srcdata, 1, data, 0, 4);
		return ByteUtils.bytesToInt(data);
	}
	
	private static byte readTagByte(final byte[] srcdata) {
		return srcdata[0];
	}

	private String getDescription() {
		return description;
	}
	
	/**
	 * Skips the tag byte and decodes the 2 length bytes that follow it.
	 */
	private static short readShort(byte[] srcdata) {
		byte[] data = new byte[2];
		System.arraycopy(srcdata, 1, data, 0, 2);
		return ByteUtils.bytesToShort(data);
	}
	
	private static String readString(byte[] srcdata) {
		// Takes every byte after the 3-byte tag-and-length prefix as text, without consulting the
		// length field.
		byte[] data = new byte[srcdata.length - 3];
		System.arraycopy(srcdata, 3, data, 0, data.length);
		return new String(data);
	}
	
	
	/**
	 * 解析版本信息数据
	 * 
	 * @param srcdata byte数组形式的包
	 * @return -1失败，0成功
	 */
	public int parseInfo(final byte[] srcdata) {
		// srcPos always points at the next tag; each case moves it past that entry's value. Tags
		// 1, 2 and 4 are accepted, and tag 3 ends parsing with -1. An empty array returns 0 and
		// leaves the fields unchanged. On failure, fields parsed earlier keep their new values.
		int srcPos = 0;
		
		while(srcPos < srcdata.length) {
			switch(srcdata[srcPos++]) {
				case TYPE_INT: {
					byte[] data = new byte[4];
					System.arraycopy(srcdata, srcPos, data, 0, 4);
					info.versionNumber = ByteUtils.bytesToInt(data);
					srcPos += 4;
					break;
				}
				case TYPE_TEXT: {
					byte[] data = new byte[2];
					System.arraycopy(srcdata, srcPos, data, 0, 2);
					short tmp_len = ByteUtils.bytesToShort(data);
					srcPos += 2;
					// A negative length means a declared size above 32767, which cannot be used as
					// an array size.
					if(tmp_len < 0) {
						AirkanLog.logError(tag, "invalid data length error during parsing version text");
						return -1;
					}
					// Keeps the copy inside the array. Example: srcPos 8, length 5, array length
					// 12 gives 13 > 12, so the call returns -1.
					if((srcPos + tmp_len) > srcdata.length) {
						AirkanLog.logError(tag, "data length error during parsing version text");
						return -1;
					}
					byte[] tmpdata = new byte[tmp_len];
					System.arraycopy(srcdata, srcPos, tmpdata, 0, tmp_len);
					info.versionString = new String(tmpdata);
					srcPos += tmp_len;
					break;
				}
				case 4: {
					byte[] data = new byte[2];
					System.arraycopy(srcdata, srcPos, data, 0, 2);
					short tmp_len = ByteUtils.bytesToShort(data);
					srcPos += 2;
					if(tmp_len < 0) {
						AirkanLog.logError(tag, "invalid data length error during parsing version description");
						return -1;
					}
					if((srcPos + tmp_len) > srcdata.length) {
						AirkanLog.logError(tag, "data length error during parsing version description");
						return -1;
					}
					
					byte[] tmpdata = new byte[tmp_len];
					System.arraycopy(srcdata, srcPos, tmpdata, 0, tmp_len);
					description = new String(tmpdata);
					srcPos += tmp_len;
					break;
				}
				default: {
					AirkanLog.logError(tag, "subcode error");
					return -1;
				}
					
			}
		}
		
		return 0;
	}
	
	/**
	 * 解析分辨率数据
	 * 
	 * @param srcdata byte数组形式的包
	 * @return -1失败，0成功
	 */
	public int parseResolution(final byte[] srcdata) {
		// Same walk as parseInfo, but it accepts tags 1, 3 and 4, matching encodeResolutionData,
		// and rejects tag 2.
		int srcPos = 0;
		
		while(srcPos < srcdata.length) {
			switch(srcdata[srcPos++]) {
				case TYPE_INT: {
					byte[] data = new byte[4];
					System.arraycopy(srcdata, srcPos, data, 0, 4);
					info.versionNumber = ByteUtils.bytesToInt(data);
					srcPos += 4;
					break;
				}
				case 3: {
					byte[] data = new byte[1];
					System.arraycopy(srcdata, srcPos, data, 0, 1);
					// Tag 3 carries exactly one value byte, so srcPos advances by 1.
					this.resolution = data[0];
					srcPos += 1;
					break;
				}
				case 4: {
					byte[] data = new byte[2];
					System.arraycopy(srcdata, srcPos, data, 0, 2);
					short tmp_len = ByteUtils.bytesToShort(data);
					srcPos += 2;
					if(tmp_len < 0) {
						AirkanLog.logError(tag, "invalid data length error during parsing version description");
						return -1;
					}
					if((srcPos + tmp_len) > srcdata.length) {
						AirkanLog.logError(tag, "data length error during parsing version description");
						return -1;
					}
					
					byte[] tmpdata = new byte[tmp_len];
					System.arraycopy(srcdata, srcPos, tmpdata, 0, tmp_len);
					description = new String(tmpdata);
					srcPos += tmp_len;
					break;
				}
				default: {
					AirkanLog.logError(tag, "subcode error");
					return -1;
				}
					
			}
		}
		
		return 0;
	}
}
