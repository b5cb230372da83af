/*
 * A customer order with id, customer, address, date, total, a one-character priority and its
 * items, each with product code, name, quantity, unit and expiry date.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 订货单
 *
 */
public final class Order implements Entity {
	private static final long serialVersionUID = 1L;

	public int orderId;
	public String customerName;
	public String shippingAddress;
	public Date orderDate;
	public int totalCents;
	public char priority;
	/**
	 * Stored apart from items, so this count is not derived from items.size().
	 */
	public short itemCount;
	public List<OrderItem> items = new ArrayList<Order.OrderItem>();
	public String note;

	public static final class OrderItem implements Entity {
		private static final long serialVersionUID = 1L;

		public String productCode;
		public String productName;
		public short quantity;
		public String unit;
		public Date expiry;
	}
}
