/*
 * Receives transport events as a raw client id, IP and port and builds a new UDTClient from them
 * for each listener call. TCP data is put back together per peer in two maps keyed by
 * "id:ip:port": one holds a buffer sized by the length argument of the first chunk, the other the
 * number of bytes written so far. A message is delivered once it is full, and onRecvDone delivers
 * a partial one.
 */
package com.xiaomi.milink.udt.api;

import java.util.HashMap;
import java.util.Map;

public class UDTTransmitCallback {
	public static final String TAG = "UDTTransmitCallback";
	private TransmitManager.OnTransmitListener mOnTransmitListener;
	private Map<String, byte[]> mRecvDataBufferManager;
	private Map<String, Integer> mRecvDataOffsetManager;
	
	public UDTTransmitCallback(TransmitManager.OnTransmitListener listener) {
		mOnTransmitListener = listener;
		mRecvDataBufferManager = new HashMap<String, byte[]>();
		mRecvDataOffsetManager = new HashMap<String, Integer>();
	}
	
	public void onConnectionCreated(int client_id, int client_ip, int client_port, boolean isFlashMode) {
		if(mOnTransmitListener != null) {
			mOnTransmitListener.onConnectionCreated(new UDTClient(client_ip, client_port, client_id), isFlashMode);
		}
	}
	
	public void onConnectionRemoved(int client_id, int client_ip, int client_port, boolean isFlashMode) {
		if(mOnTransmitListener != null) {
			mOnTransmitListener.onConnectionRemoved(new UDTClient(client_ip, client_port, client_id), isFlashMode);
		}
	}
	
	public void onRecvCtrlByTCP(int client_id, int client_ip, int client_port, byte[] the_ctrl, int control_signal) {
		if(mOnTransmitListener != null) {
			// The fifth argument is passed on as the listener's length parameter.
			mOnTransmitListener.onRecvCtrlByTCP(new UDTClient(client_ip, client_port, client_id), the_ctrl, control_signal);
		}
	}
	
	// Assembles TCP chunks per peer into one buffer of the announced total length
	public void onRecvDataByTCP(int client_id, int client_ip, int client_port, byte[] data, int length) {
		// Example: id 3, IP 167772161 and port 8000 give the key "3:167772161:8000".
		String key = String.valueOf(client_id) + ":" + String.valueOf(client_ip) + ":" + String.valueOf(client_port);
		if(data == null || length < 0) {
			return;
		}
		byte[] buffer = mRecvDataBufferManager.get(key);
		Integer offset;
		if(buffer == null) {
			// A first chunk larger than the announced total is dropped before any state is
			// created.
			if(data.length > length) {
				return;
			}
			offset = 0;
			buffer = new byte[length];
			mRecvDataBufferManager.put(key, buffer);
		}else {
			// The offset is taken out here and stored again at the end, or left out once the
			// message is complete.
			offset = mRecvDataOffsetManager.remove(key);
			// A missing or negative offset, or a chunk that would overrun the buffer, drops the
			// partial message, so the next chunk for this key starts a new one.
			if(offset == null || offset < 0 || data.length > buffer.length - offset) {
				mRecvDataBufferManager.remove(key);
				return;
			}
		}
		System.arraycopy(data, 0, buffer, offset, data.length);
		// Example: length 10 in chunks of 4 and 6; the first allocates 10 bytes and stores offset
		// 4, and the second copies at 4, reaches 4 + 6 = 10 and is delivered.
		if(length == offset + data.length && mOnTransmitListener != null) {
			mOnTransmitListener.onRecvDataByTCP(new UDTClient(client_ip, client_port, client_id), buffer, length);
			mOnTransmitListener.onRecvDone(new UDTClient(client_ip, client_port, client_id));
			mRecvDataBufferManager.remove(key);
			mRecvDataOffsetManager.remove(key);
		}else {
			mRecvDataOffsetManager.put(key, offset + data.length);
		}
	}
	
	public void onRecvDataByUDP(int client_id, int client_ip, int client_port, byte[] data, int length) {
		if(mOnTransmitListener != null) {
			mOnTransmitListener.onRecvDataByUDP(new UDTClient(client_ip, client_port, client_id), data, length);
		}
	}
	
	// Delivers whatever was buffered so far for this peer
	public void onRecvDone(int client_id, int client_ip, int client_port) {
		String key = String.valueOf(client_id) + ":" + String.valueOf(client_ip) + ":" + String.valueOf(client_port);
		// The listener gets the whole buffer array with the bytes written so far as its length, so
		// trailing bytes may be unfilled.
		byte[] buffer = mRecvDataBufferManager.remove(key);
		if(buffer != null) {
			if(mOnTransmitListener != null) {
				Integer length = mRecvDataOffsetManager.remove(key);
				mOnTransmitListener.onRecvDataByTCP(new UDTClient(client_ip, client_port, client_id), buffer, length);
				mOnTransmitListener.onRecvDone(new UDTClient(client_ip, client_port, client_id));
			}
		}
	}
	
	public void onSendDone(int client_id, int client_ip, int client_port) {
		if(mOnTransmitListener != null) {
			mOnTransmitListener.onSendDone(new UDTClient(client_ip, client_port, client_id));
		}
	}

}
