/*
 * Encodes and decodes tagged byte layouts for a media URL and its extra details. getData emits a
 * 2-byte body length, then tag 8 with the resolution byte and an optional tag-3 URL entry.
 * encodeContent emits a 2-byte length, then title (tag 4), URL (tag 3), border (tag 16, 2 bytes)
 * and edit state (tag 17, 1 byte). parseUrl and parseContent expect input that starts at a tag, so
 * they read the body without that length prefix. valid is set only by the constructors, when url
 * is non-null.
 */
package com.evlerio.airkan.protocol;

import com.evlerio.airkan.common.AirkanLog;

/**
 * <h1>VideoUrl</h1>
 * VideoUrl类描述视频URL数据的组织方式。
 * <p>
 * VideoUrl类将视频的URL和分辨率数据的组成的字节组织格式
 */
public final class VideoUrl extends DataPacket {
	/** log tag */
	String tag = "VideoURL";
	/** 该url数据是否有效 */
	private boolean valid = false;
	/** 视频的分辨率 */
	byte resolution = 0x00;
	/** 视频的URL */
	String url = null;
	/** 歌曲名*/
	String title = null;
	/**
	 * Carried under tag 16 as two bytes.
	 */
	short border = 0;
	/**
	 * Carried under tag 17 as one byte.
	 */
	byte musicEditState = 0;
	/**
	 * VideoUrl的默认构造函数，其初始化为默认状态
	 */
	public VideoUrl() {
	}
	
	/**
	 * VideoUrl的构造函数
	 * 
	 * @param resolution 视频的分辨率
	 * @param url 视频的URL
	 */
	private VideoUrl(byte resolution, String url) {
		// The resolution is kept even when url is null, but valid then stays false.
		this.resolution = resolution;
		if(url == null) {
			AirkanLog.logWarning(tag, "url is null");
		}else{
			this.url = url;
			valid = true;
		}
	}

	public VideoUrl(String title, String url, int border, int musicEditState){
		// With a null url, every field keeps its default, including title, and valid stays false.
		if(url == null){
			AirkanLog.logWarning(tag, "music url is null");
		}else{
			this.title = title;
			// Narrowing keeps only the low bits. Example: border 70000 becomes 4464, and the edit
			// state keeps its low 8 bits.
			this.border = (short)border;
			this.musicEditState = (byte)musicEditState;
			this.url = url;
			valid = true;
		}
	}
	
	private void setResolution(byte resolution) {
		this.resolution = resolution;
	}
	
	private byte[] getData() {
		// The leading length counts only the body, not its own two bytes. Example: url "ab" gives
		// a body of 2 + 5 = 7 bytes and 9 bytes in all.
		int respos = 0;
		byte[] re = new byte[2];
		re[respos] = 8;
		re[respos+1] = resolution;
		
		int len = re.length;
		byte[] sslen = null;
		byte[] urlType = null;
		
		if(url != null) {
			urlType = VideoUrl.encodeString((byte) 3, url);
			len += urlType.length;
		}
		
		sslen = ByteUtils.shortToBytes((short)len);
		
		if(urlType != null) {
			data = ByteUtils.concat(sslen, re, urlType);
		}else{
			data = ByteUtils.concat(sslen, re);
		}
		
		return data;
	}
	
	/**
	 * Like VersionData's version, but the caller chooses the tag: the tag byte, then 4 int bytes.
	 */
	private static byte[] encodeInt(byte type, int num) {
		byte snum[] = ByteUtils.intToBytes(num);
		byte data[] = new byte[5];
		data[0] = type;
		System.arraycopy(snum, 0, data, 1, 4);
		
		return data;
	}
	
	/**
	 * Package-visible; same tag, 2-byte length and bytes layout as VersionData.encodeString. A
	 * null content gives a 3-byte empty entry.
	 */
	static byte[] encodeString(byte type, String content) {
		byte[] slength;
        byte[] sslength;
       
        if(content != null)
        	slength = content.getBytes();
        else
        	slength = new byte[0];
        
        sslength = ByteUtils.shortToBytes((short)slength.length);
        byte[] data = new byte[3 + slength.length];
        
        data[0] = type;
        
        System.arraycopy(sslength, 0, data, 1, 2);
        System.arraycopy(slength, 0, data, 3, slength.length);
        
        return data;
    }
	
	private byte[] encodeContent() {
		byte[] urlData = VideoUrl.encodeString((byte) 3, url);
		byte[] titleData = null;
		if(title != null){
			titleData = VideoUrl.encodeString((byte) 4, title);
		}
		byte[] borderData = new byte[1];
		// Tag 16 followed by the two border bytes makes a 3-byte entry.
		borderData[0] = 16;

		byte[] tempData = ByteUtils.shortToBytes(border);
		borderData = ByteUtils.concat(borderData, tempData);

		byte[] musicEditStateData = encodeMusicState(musicEditState);

		// The length excludes its own two bytes. Example: title "t" (4) + url "ab" (5) + border
		// (3) + state (2) = 14.
		int len = titleData.length + urlData.length + borderData.length + musicEditStateData.length;
		byte[] slen = ByteUtils.shortToBytes((short)len);
		data = ByteUtils.concat(slen, titleData, urlData, borderData, musicEditStateData);
		// Writes one log line per encoded byte, at error level.
		for(int i = 0; i < data.length; i ++){
			AirkanLog.logError(tag, "data content: " + data[i]);
		}
		return data;
	}

	/**
	 * Two bytes: tag 17 and the state value.
	 */
	private static byte[] encodeMusicState(byte musicEditState){
		byte[] data = new byte[2];
		data[0] = 17;
		data[1] = musicEditState;
		return data;
	}
	
	private static void reset() {
	}
	
	private static void release() {
	}
	
	private boolean isValid() {
		return valid;
	}
	
	private byte getResolution() {
		return this.resolution;
	}
	
	private String getUrl() {
		return url;
	}
	
	private static void dispose() {
	}
	
	/**
	 * 解析URL数据
	 * 
	 * @param srcdata byte数组形式的包
	 * @return -1失败，0成功
	 */
	public int parseUrl(final byte[] srcdata) {
		// Unlike VersionData's parsers, pos stays on the tag and each case adds the tag byte to
		// its advance: 2 for tag 8, 3 plus length for tag 3. Other tags return -1. A later entry
		// of the same tag overwrites an earlier one, and an empty array returns 0.
		int pos = 0;
		
		while(pos < srcdata.length) {
			byte code = srcdata[pos];
			switch(code) {
				case 8: {
					this.resolution = srcdata[pos + 1];
					pos += 2;
					break;
				}
				case 3: {
					byte[] data = new byte[2];
					System.arraycopy(srcdata, pos + 1, data, 0, 2);
					short tmp_len = ByteUtils.bytesToShort(data);
					pos += 3;
					// A negative length stands for a declared size above 32767 and cannot size an
					// array.
					if(tmp_len < 0) {
						AirkanLog.logError(tag, "invalid data length error during parsing url");
						return -1;
					}
					// Stops the copy from running past the end. Example: pos 3, length 10, array
					// length 8 gives 13 > 8, so the call returns -1.
					if((pos + tmp_len) > srcdata.length) {
						AirkanLog.logError(tag, "data length error during parsing url");
						return -1;
					}
					byte[] tmpdata = new byte[tmp_len];
					System.arraycopy(srcdata, pos, tmpdata, 0, tmp_len);
					url = new String(tmpdata);
					pos += tmp_len;
					break;
				}
				default: {
					AirkanLog.logWarning(tag, "invalid type:" + code);
					return -1;
				}
			}
		}
		
		return 0;
	}

	/**
	 * Accepts the tags encodeContent writes (3, 4, 16, 17) and rejects tag 8. Fields decoded
	 * before an error keep their new values.
	 */
	public int parseContent(final byte[] srcdata) {
		int pos = 0;

		while(pos < srcdata.length) {
			byte code = srcdata[pos];
			switch(code) {
				case 3: {
					byte[] data = new byte[2];
					System.arraycopy(srcdata, pos + 1, data, 0, 2);
					short tmp_len = ByteUtils.bytesToShort(data);
					pos += 3;
					if(tmp_len < 0) {
						AirkanLog.logError(tag, "invalid data length error during parsing url");
						return -1;
					}
					if((pos + tmp_len) > srcdata.length) {
						AirkanLog.logError(tag, "data length error during parsing url");
						return -1;
					}
					byte[] tmpdata = new byte[tmp_len];
					System.arraycopy(srcdata, pos, tmpdata, 0, tmp_len);
					url = new String(tmpdata);
					pos += tmp_len;
					break;
				}
				case 4: {
					byte[] data = new byte[2];
					System.arraycopy(srcdata, pos + 1, data, 0, 2);
					short tmp_len = ByteUtils.bytesToShort(data);
					pos += 3;
					if(tmp_len < 0) {
						AirkanLog.logError(tag, "invalid data length error during parsing url");
						return -1;
					}
					if((pos + tmp_len) > srcdata.length) {
						AirkanLog.logError(tag, "data length error during parsing url");
						return -1;
					}
					byte[] tmpdata = new byte[tmp_len];
					System.arraycopy(srcdata, pos, tmpdata, 0, tmp_len);
					title = new String(tmpdata);
					pos += tmp_len;
					break;
				}
				case 16: {
					byte[] data = new byte[2];
					System.arraycopy(srcdata, pos + 1, data, 0, 2);
					// Border entries have a fixed size: tag plus 2 bytes, with no length field.
					border = ByteUtils.bytesToShort(data);
					pos += 3;
					break;
				}
				case 17: {
					// The edit state is a single byte after tag 17, so pos advances by 2.
					this.musicEditState = srcdata[pos + 1];
					pos += 2;
					break;
				}
				default: {
					AirkanLog.logWarning(tag, "invalid type:" + code);
					return -1;
				}
			}
		}

		return 0;
	}
}
