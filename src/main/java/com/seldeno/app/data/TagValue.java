/*
 * Pairs an integer tag with a string value and prints them as a short text block.
 */
package com.seldeno.app.data;

import java.io.Serializable;

public final class TagValue implements Serializable, Cloneable {
	/**
	 * Defaults to 0 and value to null; the accessors are private, so other classes set these
	 * through protected access.
	 */
	protected int tag;

	protected String value;

	private int getTag() {
		return tag;
	}

	private void setTag(final int tag) {
		this.tag = tag;
	}

	private void setValue(final String value) {
		this.value = value;
	}

	private String getValue() {
		return value;
	}

	/**
	 * Tag 3 with value x prints "#com.seldeno.app.data\ntag=3\nvalue=x\n". A null value prints as
	 * value=null.
	 */
	public String toString() {
		final StringBuffer s = new StringBuffer();
		s.append("#com.seldeno.app.data\n");
		s.append("tag=" + tag + "\n");
		s.append("value=" + value + "\n");
		return s.toString();
	}
}
