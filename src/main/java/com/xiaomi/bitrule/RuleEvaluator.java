/*
 * Interprets a small rule language over bit strings held in two maps. run stores the global and
 * context maps in fields, checks that global has byte_order and ruleid, splits the rules on ";"
 * and evaluates each statement in turn. evaluate tokenizes a statement with splitToken and turns
 * names, bit ranges and decimal literals into Operand objects through parseOperand. It applies
 * "%", "/" and "+" strictly left to right, looking up each operator's method reflectively. An "="
 * evaluates everything to its right, and assign writes the result as a bit string into the context
 * map, so later statements read earlier results.
 */
package com.xiaomi.bitrule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RuleEvaluator {
	private static final String OP_MOD = "%";
	private static final String OP_DIV = "/";
	private static final String OP_ADD = "+";
	private static final String OP_REVERSE = "~";
	private static final String OP_ASSIGN = "=";
	/**
	 * Parentheses do not end a token in splitToken, so "(a" arrives as one token and evaluate
	 * recognizes it by its first character.
	 */
	private static final String OPEN_PAREN = "(";
	private static final String CLOSE_PAREN = ")";
	private static final String OPEN_BRACKET = "[";

	/**
	 * Only LITTLE_ENDIAN is compared against byte_order; any other value, "big" included, leaves
	 * bit strings in their written order.
	 */
	private static final String LITTLE_ENDIAN = "little";
	private static final String BIG_ENDIAN = "big";

	/**
	 * INTEGER_PATTERN accepts a literal made only of digits; RANGE_PATTERN takes "[start:end]"
	 * with both bounds optional and both inclusive.
	 */
	private static final String INTEGER_PATTERN = "^\\d+$";
	private static final String RANGE_PATTERN = "\\[(\\d+)?:(\\d+)?\\]";

	/**
	 * Each symbol here also ends a word token in splitToken.
	 */
	private static final String[] BINARY_OPERATORS = { OP_MOD, OP_DIV,
			OP_ADD, OP_ASSIGN };
	/**
	 * A self operator prefixes a single operand and stays inside that operand's token, because it
	 * is not in BINARY_OPERATORS.
	 */
	private static final String[] SELF_OPERATORS = { OP_REVERSE };

	/**
	 * Both maps are set by run and read by every helper that resolves or stores a variable, which
	 * is why run is synchronized.
	 */
	private HashMap globalMap = null;
	private HashMap contextMap = null;

	private int binaryToInt(String bits) {
		if ("little".equals(globalMap.get("byte_order")))
			bits = new StringBuffer(bits).reverse().toString();

		return Integer.parseInt(bits, 2);
	}

	/**
	 * Only the space character is skipped; tabs stay part of a token.
	 */
	private static int skipSpaces(String text, int pos, int end) {
		while ((pos < end) && (text.charAt(pos) == ' '))
			pos++;

		return pos;
	}

	/**
	 * The result has no text or range, so assigning it to a whole variable writes it without
	 * padding: a=3+4 stores "111".
	 */
	private Operand add(Operand left, Operand right)
			throws RuleValidationException {
		resolveOperand(left);
		resolveOperand(right);
		Operand result = new Operand();
		result.value = ((Integer) left.value).intValue()
				+ ((Integer) right.value).intValue();
		return result;
	}

	/**
	 * Returns the index just past a binary operator starting at pos, or null, so callers get both
	 * the match and the token end.
	 */
	private static Integer matchOperatorAt(String text, int pos) {
		for (String operator : BINARY_OPERATORS) {
			if (text.startsWith(operator, pos))
				return pos + operator.length();
		}

		return null;
	}

	/**
	 * The value is reduced modulo 2^bitLength, then padded with leading zeros or cut from the left
	 * to that width: 5 at width 8 gives "00000101". A null width keeps the natural length.
	 */
	private String intToBinary(int number, Integer bitLength)
			throws RuleValidationException {
		if ((bitLength != null) && (bitLength <= 0))
			throw new RuleValidationException(
					"change int to binstr, but claim bit length:"
							+ bitLength);

		// The < 32 guard matters because an int shift by 32 wraps to 1 << 0. For a negative number
		// % keeps the sign, so toBinaryString returns 32 bits and the substring below keeps the
		// low ones: -6 at width 8 gives "11111010".
		int value = (bitLength != null) && (bitLength < 32) ? number % (1 << bitLength) : number;

		String bits = Integer.toBinaryString(value);
		if ((bitLength != null) && (bits.length() != bitLength)) {
			int diff = bitLength - bits.length();
			if (diff > 0) {
				while (diff-- > 0)
					bits = "0" + bits;
			} else if (diff < 0)
				bits = bits.substring(-diff);
		}
		// Reversed last, mirroring the reversal resolveOperand applies when reading, so
		// little-endian bits round-trip.
		if ("little".equals(globalMap.get("byte_order"))) {
			bits = new StringBuffer(bits).reverse().toString();
		}

		return bits;
	}

	private static void demo() throws RuleException, NoSuchMethodException,
			SecurityException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		HashMap global = new HashMap();
		global.put("byte_order", "big");
		global.put("ruleid", "test");

		HashMap context = new HashMap();
		context
				.put("data",
						"10100100 10000001 00010001 00001100 00000000 00000000 00100000 00000000 00000000"
								.replace(" ", ""));

		RuleEvaluator evaluator = new RuleEvaluator();
		evaluator
				.run(global, context,
						"targetdata=data[0:7]; targetdata1=dddd");
		System.out.print(context);
	}

	// Binary strings of up to 8 bits become integers; longer ones stay text.
	private void resolveOperand(Operand operand)
			throws RuleValidationException {
		// Literals and operator results already carry a value and are left as they are.
		if (operand.value != null)
			return;

		// text is typed String, so instanceof here is only a null check. A null text, from a name
		// found in neither map, falls through and leaves value null.
		if ((operand.text instanceof  String) &&
				(operand.text.length() > 8)) {
			operand.binary = false;
		} else if ((operand.text instanceof String)) {
			String bits = (String) operand.text;
			// Little-endian text is reversed before parsing: "00000101" reads as 5 in big order
			// and 160 in little order.
			if (LITTLE_ENDIAN.equals(globalMap.get("byte_order"))) {
				bits = new StringBuffer(bits).reverse().toString();
			}
			operand.value = Integer.parseInt(bits, 2);
			return;
		}

		operand.value = operand.text;
	}

	private static void checkRequiredKeys(HashMap global)
			throws RuleException {
		// Only presence is checked here, not the value of either key.
		if (!global.containsKey("byte_order"))
			throw new RuleException("global don't contain byte_order");

		if (!global.containsKey("ruleid"))
			throw new RuleException("global don't contain ruleid");
	}

	private static boolean contains(Object[] items, Object item) {
		boolean found = false;
		for (Object candidate : items) {
			if (candidate.equals(item)) {
				found = true;
				break;
			}
		}
		return found;
	}

	private Operand div(Operand left, Operand right)
			throws RuleValidationException {
		resolveOperand(left);
		resolveOperand(right);
		Operand result = new Operand();
		// Integer division truncates toward zero. A zero divisor throws ArithmeticException, which
		// reaches evaluate wrapped by reflection and is rethrown there as RuleValidationException.
		result.value = (((Integer) left.value).intValue() / ((Integer) right.value)
				.intValue());
		return result;
	}

	/**
	 * Builds one operand from a token: an optional "~" prefix, then either a decimal literal or a
	 * variable name with an optional bit range, looked up first in the context map and then in the
	 * global map.
	 */
	private Operand parseOperand(String token, int start, int end)
			throws RuleValidationException {
		Operand operand = new Operand();
		// These record where the token sits in the statement text, not a bit range.
		operand.bitStart = Integer.valueOf(start);
		operand.bitEnd = Integer.valueOf(end);
		Method selfMethod = null;
		String operator = token.substring(0, 1);
		if (contains(SELF_OPERATORS, operator)) {
			selfMethod = findOperatorMethod(operator);
			token = token.substring(1);
		}

		Pattern pattern = Pattern.compile(INTEGER_PATTERN);
		Matcher matcher = pattern.matcher(token);
		// Literals get their value at once, so resolveOperand never parses them as binary text.
		if (matcher.find()) {
			operand.value = Integer.parseInt(token);
			if (selfMethod != null)
				try {
					selfMethod.invoke(this, new Object[] { operand });
				} catch (IllegalAccessException | IllegalArgumentException
						| InvocationTargetException e1) {
					throw new RuleValidationException(
							"execute the self-oper function error, oper:"
									+ operator);
				}
		} else {
			pattern = Pattern.compile(RANGE_PATTERN);
			matcher = pattern.matcher(token);
			String text;
			if (matcher.find()) {
				if (matcher.group(1) != null) {
					operand.indexStart = Integer.valueOf(Integer
							.parseInt(matcher.group(1)));
				}
				if (matcher.group(2) != null) {
					text = matcher.group(2);
					// The inclusive end is made exclusive for substring, so data[0:7] gives
					// indexStart 0 and indexEnd 8, selecting 8 characters.
					operand.indexEnd = Integer.valueOf(
							Integer.parseInt(text) + 1);
				}
				operand.variableName = token.substring(0,
						token.indexOf(OPEN_BRACKET));
			} else {
				operand.variableName = token;
			}
			// A single missing bound, as in "[3:]", is rejected; "[:]" leaves both bounds null and
			// selects the whole value.
			if (operand.indexStart == null ^ operand.indexEnd == null) {
				text = "rule index format is wrong. ruleid:%s, variable:%s";
				throw new RuleValidationException(String.format(text,
						new Object[] { this.globalMap.get("ruleid"),
								operand.variableName }));
			}
			// When both maps hold the name, the context map wins.
			if (contextMap.containsKey(operand.variableName)) {
				if (!(contextMap.get(operand.variableName) instanceof String)) {
					text = "Formula only support string value in context. ruleid:%s, variable:%s";
					throw new RuleValidationException(String.format(text,
							new Object[] { this.globalMap.get("ruleid"),
									operand.variableName }));
				}

				if (operand.indexStart == null) {
					operand.text = (String) contextMap.get(operand.variableName);
				} else {
					operand.text = ((String) contextMap
							.get(operand.variableName)).substring(
							operand.indexStart.intValue(),
							operand.indexEnd.intValue());
				}
			} else if (this.globalMap.containsKey(operand.variableName)) {
				if (!(this.globalMap.get(operand.variableName) instanceof String)) {
					text = "Formula only support string value in global. ruleid:%s, variable:%s";
					throw new RuleValidationException(
							String.format(
									text,
									new Object[] {
											this.globalMap.get("ruleid"),
											operand.variableName }));
				}

				if (operand.indexStart == null) {
					operand.text = ((String) this.globalMap.get(operand.variableName));
				} else {
					operand.text = ((String) this.globalMap.get(operand.variableName))
							.substring(
									operand.indexStart.intValue(),
									operand.indexEnd.intValue());
				}
			}
			// A plain name found in neither map is allowed and keeps text null, which is how a new
			// assignment target is formed; a name with a range must exist.
			if ((operand.text == null) && (operand.indexStart != null)) {
				throw new RuleValidationException(String.format(
						"rule variable can't find. ruleid:%s, variable:%s",
						new Object[] { this.globalMap.get("ruleid"),
								operand.variableName }));
			}
			// The self operator runs after the lookup, so "~" applies to the selected bits.
			if (selfMethod != null)
				try {
					selfMethod.invoke(this, new Object[] { operand });
				} catch (IllegalAccessException | IllegalArgumentException
						| InvocationTargetException e1) {
					throw new RuleValidationException(
							"execute the self-oper function error, oper:"
									+ operator);
				}
		}
		return operand;
	}

	// Operator methods are looked up by name.
	private Method findOperatorMethod(String operator) throws RuleValidationException {
		try {
			// Binary symbols map to methods taking two Operands, and "~" to one taking a single
			// Operand. A symbol with no case leaves the switch and reaches the throw below.
			switch (operator) {
			case OP_MOD:
				return getClass().getDeclaredMethod(
						"mod",
						new Class[] { RuleEvaluator.Operand.class,
								RuleEvaluator.Operand.class });
			case OP_ASSIGN:
				return getClass().getDeclaredMethod(
						"assign",
						new Class[] { RuleEvaluator.Operand.class,
								RuleEvaluator.Operand.class });
			case OP_ADD:
				return getClass().getDeclaredMethod(
						"add",
						new Class[] { RuleEvaluator.Operand.class,
								RuleEvaluator.Operand.class });
			case OP_DIV:
				return getClass().getDeclaredMethod(
						"div",
						new Class[] { RuleEvaluator.Operand.class,
								RuleEvaluator.Operand.class });
			case OP_REVERSE:
				return getClass().getDeclaredMethod(
						"reverse",
						new Class[] { RuleEvaluator.Operand.class });
			}
		} catch (NoSuchMethodException e) {
			throw new RuleValidationException(String.format(
					"can't find the function of %s",
					new Object[] { operator }));
		}
		throw new RuleValidationException("can't find the function of"
				+ operator);
	}

	private void reverse(Operand operand) throws RuleValidationException {
		resolveOperand(operand);
		// This is bitwise NOT of the 32-bit value, so ~5 gives -6. When a width is known,
		// intToBinary later trims it to that width.
		operand.value = (~((Integer) operand.value).intValue());
	}

	private int findCloseBracket(String text, int from, int end)
			throws RuleValidationException {
		int closeIndex = text.indexOf(")", from);
		if ((closeIndex > end) || (closeIndex == -1)) {
			String message = "rule format can't find, can't find end bracekets, ruleid:%s";
			throw new RuleValidationException(message = String.format(message,
					new Object[] { (String) this.globalMap.get("ruleid") }));
		}
		return closeIndex;
	}

	private Operand mod(Operand left, Operand right)
			throws RuleValidationException {
		resolveOperand(left);
		resolveOperand(right);
		Operand result = new Operand();
		// The Java remainder keeps the sign of the left side, and a zero right side fails the same
		// way as in div.
		result.value = (((Integer) left.value).intValue() % ((Integer) right.value)
				.intValue());
		return result;
	}

	// Returns [token text, token start, token end], or null if only spaces remain.
	private static List splitToken(String text, int start, int end) {
		ArrayList token = new ArrayList();
		start = skipSpaces(text, start, end);
		if (start == end)
			return null;

		// Operators are matched before the word scan, so "a+b" splits into "a", "+" and "b"
		// without spaces.
		Integer operatorEnd = matchOperatorAt(text, start);
		if (operatorEnd == null) {
			int tokenEnd = start;
			// A word ends at a space, at the range end or where a binary operator starts; "~",
			// "[", ":" and parentheses do not end it.
			while ((tokenEnd < end)
					&& (text.charAt(tokenEnd) != ' ')
					&& (matchOperatorAt(text, tokenEnd) == null))
				tokenEnd++;

			token.add(text.substring(start, tokenEnd));
			token.add(Integer.valueOf(start));
			token.add(Integer.valueOf(tokenEnd));
		} else {
			token.add(text.substring(start, operatorEnd));
			token.add(Integer.valueOf(start));
			token.add(operatorEnd);
		}

		return token;
	}

	private void assign(Operand target, Operand source)
			throws RuleValidationException {
		resolveOperand(target);
		resolveOperand(source);

		// A source name found in neither map has a null value after resolving and fails here.
		if (source.value == null) {
			throw new RuleValidationException(String.format(
					"rule variable can't find. ruleid:%s, variable:%s",
					new Object[] { this.globalMap.get("ruleid"),
							source.variableName }));
		}

		// With no target range the whole variable is replaced. An integer source is written at the
		// width of its own range, if it has one: x=data[0:7], with data starting "10100100",
		// parses 164 and writes back "10100100".
		if (target.indexStart == null) {
			String bits;
			if (source.binary) {
				Integer bitLength = source.indexStart != null ? Integer
						.valueOf(source.indexEnd.intValue()
								- source.indexStart.intValue())
						: null;
				bits = intToBinary(((Integer) source.value).intValue(),
						bitLength);
			} else {
				// A source over 8 bits stays text and is copied unchanged.
				bits = (String) source.value;
			}

			this.contextMap.put(target.variableName, bits);
			return;
		}

		// With a target range the width comes from the target, so x[0:3]=1 builds "0001" and
		// splices it over the first four characters of x, which must already hold a string in the
		// context map.
		String bits = source.binary.booleanValue() ? intToBinary(
				((Integer) source.value).intValue(),
				Integer.valueOf(target.indexEnd.intValue()
						- target.indexStart.intValue())) : (String) source.value;

		String current = (String) this.contextMap.get(target.variableName);
		this.contextMap.put(target.variableName,
				current.substring(0, target.indexStart.intValue()) + bits
						+ current.substring(target.indexEnd.intValue(),
								current.length()));
	}

	// Evaluates one statement; an assignment yields null.
	private Operand evaluate(String rule, int start, int end)
			throws RuleValidationException {
		Operand result = null;
		int pos = skipSpaces(rule, start, end);
		// pendingOperator holds a binary operator waiting for its right side. It is applied as
		// soon as that side is parsed, so there is no precedence: 2+4/2 evaluates as (2+4)/2 = 3.
		Stack stack = new Stack();
		String pendingOperator = null;
		while (pos < end) {
			List token = splitToken(rule, pos, end);
			if (token == null)
				break;
			String tokenText = (String) token.get(0);
			int tokenStart = ((Integer) token.get(1)).intValue();
			int tokenEnd = ((Integer) token.get(2)).intValue();
			if (tokenText.startsWith(OPEN_PAREN)) {
				// The inner expression runs from after "(" to its matching ")".
				int depth = 0;
				// Scanning starts on the "(" itself, so depth begins at 1 and the loop stops on
				// the matching ")" with pos there.
				for (pos = tokenStart; pos < end; pos++) {
					if (rule.charAt(pos) == '(')
						depth++;
					else if ((rule.charAt(pos) == ')') && (--depth == 0))
						break;
				}
				// Running off the end of the statement means the closing ")" is missing.
				if ((pos >= end) || (pos == -1)) {
					String message = "rule format can't find, can't find end bracekets, ruleid:%s";
					throw new RuleValidationException(message = String.format(
							message,
							new Object[] { (String) this.globalMap.get("ruleid") }));
				}
				Operand inner = evaluate(rule, tokenStart + 1, pos);
				if (pendingOperator != null) {
					Method method = findOperatorMethod(pendingOperator);
					try {
						inner = (Operand) method.invoke(this,
								new Object[] { stack.pop(),
										inner });
					} catch (IllegalAccessException | IllegalArgumentException
							| InvocationTargetException e) {
						throw new RuleValidationException(
								"execute the function error, oper:" + pendingOperator);
					}
					pendingOperator = null;
				}
				stack.push(inner);
				// Steps past ")" so the next token starts after it.
				pos++;
			} else if (contains(BINARY_OPERATORS, tokenText)) {
				if ("=".equals(tokenText)) {
					// Everything right of "=" is evaluated recursively as the source, and the
					// target is the last operand pushed, so "x = a + b" assigns the sum and ends
					// the statement.
					Operand rightSide = evaluate(rule, tokenEnd,
							end);
					Operand target = (Operand) stack.pop();
					assign(target, rightSide);
					return result;
				} else {
					pendingOperator = tokenText;
					pos = tokenEnd;
				}
			} else {
				if (tokenText.startsWith(OPEN_BRACKET)) {
					throw new RuleValidationException(
							"variable can't begin with [");
				}
				Operand operand = parseOperand(tokenText, tokenStart, tokenEnd);
				// The left side was pushed by an earlier step, and the operator's result replaces
				// it on the stack.
				if (pendingOperator != null) {
					Method method = findOperatorMethod(pendingOperator);
					try {
						operand = (Operand) method.invoke(this,
								new Object[] { stack.pop(),
										operand });
					} catch (IllegalAccessException | IllegalArgumentException
							| InvocationTargetException e) {
						throw new RuleValidationException(
								"execute the function error, oper: " + pendingOperator);
					}
					pendingOperator = null;
				}
				stack.push(operand);
				pos = tokenEnd;
			}
		}
		// A statement must reduce to exactly one operand. "a b" leaves two, and a space-only
		// statement leaves none; both are rejected.
		if (stack.size() != 1) {
			String message = "stack error, object num:%d, instruction:%s";
			throw new RuleValidationException(String.format(
					message,
					new Object[] { Integer.valueOf(stack.size()),
							rule }));
		}
		result = (Operand) stack.pop();
		return result;
	}

	public final synchronized void run(HashMap global, HashMap context,
			String rules) throws RuleException {
		// The maps are held by reference, so assignments land in the caller's context map.
		this.globalMap = global;
		this.contextMap = context;
		checkRequiredKeys(this.globalMap);
		// String.split drops trailing empty pieces, so a final ";" is harmless. An empty piece
		// between two ";" still reaches evaluate and fails its stack check.
		String[] statements = rules.split(";");
		// Each statement's returned operand is discarded, so only context writes made by
		// assignments carry over.
		for (String statement : statements)
			evaluate(statement, 0, statement.length());
	}

	/**
	 * Holds one operand during evaluation: raw text taken from a map, a resolved value and an
	 * optional bit range. The value is an Integer, or a String when the text is over 8 bits.
	 */
	class Operand {
		public Object value;
		public String text;
		public Integer bitStart;
		public Integer bitEnd;
		/**
		 * indexStart is inclusive and indexEnd exclusive; parseOperand sets both or neither.
		 */
		public Integer indexStart;
		public Integer indexEnd;
		public String variableName;
		/**
		 * Stays true unless resolveOperand finds text over 8 characters; assign then copies the
		 * value as text instead of re-encoding it.
		 */
		public Boolean binary = Boolean.valueOf(true);

		Operand() {
		}
	}
}
