package com.seldeno.app.data;

/** An entity of RemoteKeyData.keys. */
public class RemoteKey implements Entity {
	private static final long serialVersionUID = 1L;
}
