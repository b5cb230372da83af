/*
 * Holds remote brands and a count that is set separately from the list's size.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public class RemoteBrandList implements Entity {
	private static final long serialVersionUID = -8492508236373366249L;

	public List<RemoteBrand> brands = new ArrayList<RemoteBrand>();
	public int count = 0;
	
}
