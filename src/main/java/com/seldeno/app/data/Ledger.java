/*
 * Models an account ledger: an Account holds its transactions, a Summary holds statements, and
 * each Statement holds lines that sort by date. The top-level Ledger links one Account and one
 * Summary, both null until assigned, and statements are reached through Summary.statements.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 流水账
 *
 */
public final class Ledger implements Entity {
	/**
	 * Fixed serial ids on each class keep previously serialized ledgers readable while field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 7707347364159564801L;

	public Account account = null;
	public Summary summary = null;

	public static final class Account implements Entity {
		private static final long serialVersionUID = 3136307971027005307L;

		public int accountId;
		public short accountType;
		public Date openedDate;
		public List<Transaction> transactions = new ArrayList<Ledger.Transaction>();
	}

	public static final class Transaction implements Entity {
		private static final long serialVersionUID = 2161262665459094383L;

		public int transactionId;
		public String description = "";
		public int amountCents;
		public String currency;
		public Date postedDate;
		public Date clearedDate;
		public short status;
		public String payee;
		public String memo;
		public String reference;
		public short category;

	}

	public static final class Statement implements Entity {
		private static final long serialVersionUID = -1118430140252340365L;

		public String customerName;
		public String addressLine;
		public String phone;
		public short periodMonth;
		/**
		 * Starts empty; Collections.sort on this list uses the lineDate order defined below.
		 */
		public List<StatementLine> lines = new ArrayList<Ledger.Statement.StatementLine>();

		public static final class StatementLine implements Entity, Comparable<StatementLine> {
			private static final long serialVersionUID = -3960892619818595714L;

			public int lineNumber;
			public String reference = "";
			public String description;
			public int quantity;
			public Date lineDate;
			public Date dueDate;

			/**
			 * Gives the same ordering as compareTo.
			 */
			private int compareByLineDate(StatementLine _other) {
				return lineDate.compareTo(_other.lineDate);
			}

			@Override
			public final int compareTo(StatementLine _other) {
				// Orders lines chronologically by lineDate with Date.compareTo; a null lineDate on
				// either side throws NullPointerException, so sorting statement lines needs every
				// date set.
				return lineDate.compareTo(_other.lineDate);
			}
		}
	}

	public static final class Summary implements Entity {
		private static final long serialVersionUID = 4532045205998832040L;

		public int summaryId;
		public short summaryType;
		public Date generatedDate;
		public List<Statement> statements = new ArrayList<Ledger.Statement>();
	}
}
