package com.xiaomi.mitv.http;

/**
 * A request name/value pair; HttpClient skips pairs whose name or value is null.
 */
public interface NameValue {
	String getValue();

	String getName();
}
