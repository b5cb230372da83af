/*
 * Pairs a username with a password as plain serializable string fields.
 */
package com.seldeno.app.data;

/**
 * 登录凭证
 *
 */
public final class Credentials implements Entity {
	private static final long serialVersionUID = 1L;

	public String username;
	public String password;
}
