/*
 * Stores a contact's names, email and a short type code; nickname starts as an empty string.
 */
package com.seldeno.app.data;

/**
 * 联系人
 *
 */
public final class Contact implements Entity {
	private static final long serialVersionUID = 1L;

	public String lastName;
	public String firstName;
	public String nickname = "";
	public String email;
	public short type;
}
