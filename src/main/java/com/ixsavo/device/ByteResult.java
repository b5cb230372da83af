/*
 * Pairs a status code with a payload, and turns a null payload into an empty array.
 */
package com.ixsavo.device;

public final class ByteResult {
	public int code = 0;
	public byte[] payload = null;
	
	public ByteResult(int code, byte[] payload) {
		this.code = code;
		this.payload = payload;
		
		if (this.payload == null)
			this.payload = new byte[0];
	}
}
