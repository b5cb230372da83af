/*
 * Wraps VersionData bytes into a packet and unwraps them again. buildPacket writes the RCHeader
 * bytes, built with code 10 and a length of payload plus one, then a one-byte sub-code, then the
 * payload. parsePacket treats the first three bytes as header, reads the sub-code at index 3 and
 * passes the rest to parseInfo (sub-code 1) or parseResolution (sub-code 2), keeping the result in
 * versionData.
 */
package com.evlerio.airkan.protocol;

import com.evlerio.remotecontroller.packet.RCHeader;
import com.evlerio.airkan.common.AirkanLog;

/**
 * <h1>VersionPacket</h1>
 * VersionPacket类描述版本信息包
 * <p>
 * VersionPacket类将版本信息数据包装成协议指定格式的字节流<br><br>
 */
public final class VersionPacket extends DataPacket {
	/**
	 * Log tag for this class's AirkanLog calls.
	 */
	private String tag = "VersionPacket";
	
	/** 包数据体 */
	public VersionData versionData = null;
	
	/**
	 * VersionPacket的默认构造函数，其初始化为默认状态
	 */
	public VersionPacket() {
	}
	
	private int buildInfoPacket(VersionData data) {
		// The sub-code for an info packet reuses the value of TYPE_INT (1), which parsePacket maps
		// back to parseInfo.
		return this.buildPacket(data, VersionData.TYPE_INT);
	}
	
	private VersionData getData() {
		return versionData;
	}
	
	private int buildResolutionPacket(VersionData data) {
		// The sub-code reuses the value of TYPE_TEXT (2), which parsePacket maps to
		// parseResolution.
		return this.buildPacket(data, VersionData.TYPE_TEXT);
	}
	
	/**
	 * 将协议数据封装成协议包，存于数据区。
	 * 
	 * @param srcdata 协议数据，类型为VersionData
	 * @return 0成功，-1失败
	 */
	public int buildPacket(VersionData srcdata, byte subCode) {
		// ret only becomes -1 when the header has no data; a null srcdata still yields a header
		// plus sub-code.
		int ret = 0;
		
		byte[] message_code = new byte[1];
		
		byte[] message_data = null;
		short message_data_len = 0;
		
		if(srcdata != null) {
			message_data = srcdata.data;
			if(message_data == null) {
				AirkanLog.logError(tag, "data is null");
				return -1;
			}
			message_data_len = (short)(message_data.length);
		}
		
		message_code[0] = subCode;
		
		// The length counts the sub-code byte too. Example: a 14-byte payload gives 15.
		RCHeader header = new RCHeader((byte) 10, 
				(short)(message_data_len + 1));
		byte[] header_data = header.data;
		if(header_data == null) {
			AirkanLog.logError(tag, "airkan header is null");
			ret = -1;
		}else if(message_data_len == 0) {
			data = ByteUtils.concat(header_data, message_code);
		}else{
			data = ByteUtils.concat(header_data, message_code, message_data);
		}
			
		return ret;
	}
	
	/**
	 * 解析协议包，并将数据存储到类的数据区
	 * 
	 * @param srcdata 协议包的byte数组形式
	 * @return -1失败, 1该包为包含设备信息的包, 2 该包为包含分辨率的包
	 */
	public int parsePacket(final byte[] srcdata) {
		// Four bytes is the minimum for three header bytes plus the sub-code; the header content
		// itself is not checked.
		if(srcdata == null || srcdata.length < 4) {
			AirkanLog.logWarning(tag, "invalid packet");
			return -1;
		}
		
		long airkan_func_code = -1;
		byte[] sub_code = new byte[1];
		
		int srcPos = 3;	

		System.arraycopy(srcdata, srcPos, sub_code, 0, 1);   	// subcode
		srcPos += 1;
		
		// The payload is everything after the sub-code and may be empty. In that case parsing
		// returns 0, so the call counts as a success.
		int data_len = srcdata.length - srcPos;
		airkan_func_code = sub_code[0];
		if(airkan_func_code == VersionData.TYPE_INT) {
			byte[] data = new byte[data_len];
			System.arraycopy(srcdata, srcPos, data, 0, data_len);   
			// A fresh VersionData replaces the previous one on every parse, even one that then
			// fails.
			versionData = new VersionData();
			
			int ret = versionData.parseInfo(data);
			if(ret >= 0) {
				return 1;
			}
		}else if(airkan_func_code == VersionData.TYPE_TEXT) {
			byte[] data = new byte[data_len];
			System.arraycopy(srcdata, srcPos, data, 0, data_len); 
			versionData = new VersionData();
			
			int ret = versionData.parseResolution(data);
			if(ret >= 0) {
				return 2;
			}
		}else{
			AirkanLog.logError(tag, "invalid code");
		}
			
		return -1;
	}
}
