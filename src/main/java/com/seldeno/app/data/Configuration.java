/*
 * A single configuration entry: a level, a key, its value and a default value that starts empty.
 */
package com.seldeno.app.data;

/**
 * 配置
 *
 */
public final class Configuration implements Entity {
	private static final long serialVersionUID = 1L;

	public short level;
	public String key;
	public String value;
	public String defaultValue = "";
}
