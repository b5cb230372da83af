/*
 * One upgrade record holding an int major, a short minor, a codename and a label.
 */
package com.seldeno.app.data;

/**
 * 系统升级记录
 *
 */
public final class Version implements Entity {
	private static final long serialVersionUID = 1L;
	public int major;
	public short minor;
	public String codename;
	public String label;
}
