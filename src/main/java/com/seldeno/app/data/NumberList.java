/*
 * Wraps a mutable list of boxed Integer values, starting empty.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public final class NumberList implements Entity {
	private static final long serialVersionUID = -7743915664102029229L;

	public List<Integer> values = new ArrayList<Integer>();
}
