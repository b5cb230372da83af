/*
 * Holds remote keys with a count and a name.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public class RemoteKeyData implements Entity {
	private static final long serialVersionUID = 5980246524182480984L;

	/**
	 * The accessors are private, so other classes reach these fields only through protected access
	 * from the package or a subclass.
	 */
	protected List<RemoteKey> keys = new ArrayList<RemoteKey>();
	protected int count = 0;
	protected String name = "";

	private int getCount() {
		return count;
	}

	private void setCount(final int count) {
		this.count = count;
	}

	private void setName(final String name) {
		this.name = name;
	}

	private void setKeys(final List<RemoteKey> keys) {
		// Stores the caller's list itself, so later changes to it show here.
		this.keys = keys;
	}

	private List<RemoteKey> getKeys() {
		return keys;
	}

	private String getName() {
		return name;
	}
}
