/*
 * Holds a mutable list of cart items and a separately stored item count that callers set
 * themselves.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 *
 */
public final class Cart implements Entity {
	public List<CartItem> items = new ArrayList<Cart.CartItem>();
	public int itemCount;

	public static final class CartItem implements Entity {
		public String name;
		public int productId;
		public short quantity;
		public String sku;
		/**
		 * Empty, not null, on a freshly built item.
		 */
		public String note = "";
	}

}
