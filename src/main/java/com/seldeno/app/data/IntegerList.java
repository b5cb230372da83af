/*
 * Wraps a list of boxed integers, empty on creation.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public class IntegerList implements Entity {
	private static final long serialVersionUID = 7402959198205818970L;

	public List<Integer> values = new ArrayList();
}
