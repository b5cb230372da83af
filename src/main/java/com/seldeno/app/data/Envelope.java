/*
 * Wraps a Session payload with a sequence number, flag bits and a subject; serializing an envelope
 * also serializes its payload.
 */
package com.seldeno.app.data;

public final class Envelope implements Entity {
	private static final long serialVersionUID = 4548218069017640293L;
	/**
	 * 序列号
	 */
	public int sequence;
	/**
	 * 标记位
	 */
	public int flags;
	/**
	 * 主题内容
	 */
	public String subject = "";
	/**
	 * 实际内容
	 */
	public Session payload;
}
