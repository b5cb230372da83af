/*
 * Serializable pair of a public int count and a long timestamp; the private accessors add nothing
 * beyond the public fields.
 */
package com.xiaomi.mitv.phone.assistant.model;

import java.io.Serializable;

public final class Tally implements Serializable {
	public int number;
	public long timestamp;

	private int getNumber() {
		return number;
	}

	private void setNumber(int p_Number) {
		number = p_Number;
	}

	private void setTimestamp(long p_Timestamp) {
		timestamp = p_Timestamp;
	}

	private long getTimestamp() {
		return timestamp;
	}
}
