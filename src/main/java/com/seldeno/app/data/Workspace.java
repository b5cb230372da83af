package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public class Workspace implements Entity {
	private static final long serialVersionUID = -857251495051586423L;
	/**
	 * Protected so subclasses can reach items; it starts as an empty list.
	 */
	protected List<Session> items = new ArrayList<Session>();

	/**
	 * @return the items
	 */
	private List<Session> getItems() {
		return items;
	}

	/**
	 * @param _items the items to set
	 */
	private void setItems(List<Session> _items) {
		items = _items;
	}
}
