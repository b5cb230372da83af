/*
 * Holds a name and value fixed at construction; either may be null, in which case HttpClient skips
 * the pair.
 */
package com.xiaomi.mitv.http;

public final class SimpleNameValue implements NameValue {
	private String name;
	private String value;

	public SimpleNameValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final String getValue() {
		return value;
	}
}
