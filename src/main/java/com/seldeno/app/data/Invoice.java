/*
 * An invoice identified by year and number, with a status code and a list of lines; each line
 * holds quantity, price, tax, discount, shipping and warehouse details plus attachments.
 */
package com.seldeno.app.data;

import java.util.Date;
import java.util.List;

/**
 * 发票
 *
 */
public final class Invoice implements Entity {
	private static final long serialVersionUID = 1L;

	public int invoiceYear;
	public int invoiceNumber;
	public int status = 0;
	/**
	 * Has no initializer, so lines stays null until a caller assigns a list.
	 */
	public List<InvoiceLine> lines;

	public static final class InvoiceLine implements Entity {
		private static final long serialVersionUID = 1L;

		public int lineId;
		public int quantity;
		public short taxCode;
		public String sku;
		public Date shipDate;
		public float unitPrice;
		public int discountPercent;
		public int taxAmount;
		public String description;
		public String unitOfMeasure;
		public short lineStatus;
		public int warehouseId;
		public String notes;
		public List<ProgramSummary> attachments;
	}
}
