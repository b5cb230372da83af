/*
 * Stock record for one warehouse location, with counts, supplier, tags and two maps grouping
 * products by category and by region. Product doubles as its own Comparator and orders products by
 * rank, putting positive ranks first in ascending order and zero ranks last.
 */
package com.seldeno.app.data;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 仓库存货
 *
 */
public final class Inventory implements Entity {
	private static final long serialVersionUID = 1L;

	public String warehouse;
	public String location;
	public int totalStock;
	public int reserved;
	public int reorderLevel;
	public String supplier;
	public Date updatedDate;
	public List<String> tags;
	public Map<String, List<Product>> productsByCategory = null;
	public Map<String, List<Product>> productsByRegion = null;
	public Map<Integer, String> labels;
	public short flags = 0;
	/**
	 * 容量
	 */
	public int capacity;

	public static final class Product implements Entity, Comparator {
		private static final long serialVersionUID = 1L;

		public int productId;
		public String sku;
		public String name;
		public boolean active = false;
		public int priority;
		public int rank = 0;
		public String comment = "";

		/**
		 * Gives the same rank ordering as compare, but takes typed Product arguments.
		 */
		private static int compareRank(Product _a, Product _b) {
			int rankA = _a.rank;
			int rankB = _b.rank;
			if (rankA > 0 && rankB > 0) {
				return rankA - rankB;
			}
			if (rankA == 0) {
				return rankB == 0 ? 0 : 1;
			}
			if (rankB == 0) {
				return -1;
			}
			if (rankA - rankB > 0) {
				return -1;
			}
			return 1;
		}

		@Override
		public final int compare(Object _lhs, Object _rhs) {
			// Both arguments must be Product, or the cast throws ClassCastException.
			Product lhs = (Product) _lhs;
			Product rhs = (Product) _rhs;
			int rankA = lhs.rank;
			int rankB = rhs.rank;
			// Positive ranks compare by difference: rank 2 against 5 gives -3, so 2 sorts first.
			if (rankA > 0 && rankB > 0) {
				return rankA - rankB;
			}
			// A zero rank sorts after any nonzero rank: 0 against 3 gives 1.
			if (rankA == 0) {
				return rankB == 0 ? 0 : 1;
			}
			if (rankB == 0) {
				return -1;
			}
			// At this point at least one rank is negative and neither is zero; the larger rank
			// sorts first, so 4 against -1 gives 5 here and returns -1.
			if (rankA - rankB > 0) {
				return -1;
			}
			return 1;
		}

	}
}
