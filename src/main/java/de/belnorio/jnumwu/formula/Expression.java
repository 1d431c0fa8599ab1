/*
 * Parses formula text into a tree of Expression nodes and declares the contract every node
 * implements: evaluation against a ReferenceResolver, plain and HTML rendering, collection of
 * variables and functions, and a precedence rank. parseExpression tries the loosest-binding
 * operator tags first. For each tag it looks for occurrences outside top-level brace pairs, splits
 * there through parseBinary, and recurses into the pieces. Text with no such operator falls
 * through to function prefixes, space-separated products, cell references, braces, powers, roots,
 * quoted names and plain values with units. The static tables of operator tags, function names and
 * precedences are filled at class load and shared by all parsing and rendering.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Constants;
import de.belnorio.jnumwu.core.Value;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Expression implements Serializable {
	/**
	 * Maps node classes to a rank where a lower number binds more loosely. A group's rank is the
	 * map size at the moment the group is added, so ranks skip numbers.
	 */
	private final static HashMap<Class<? extends Expression>, Integer> PRECEDENCES = new HashMap<Class<? extends Expression>, Integer>();

	/**
	 * Letters, optionally led by '$'. Used to tell a user function call such as "f(x)" from a
	 * braced product.
	 */
	public final static Pattern FUNCTION_NAME = Pattern.compile("^([A-Za-z\\$][A-Za-z]*)$");
	/**
	 * One capital letter and one digit form the cell (group 1), and anything after it is group 4.
	 * "A12" therefore yields cell "A1" and rest "2".
	 */
	public final static Pattern CELL_PATTERN = Pattern.compile("(([A-Z])([0-9]))(.*)");
	/**
	 * An unsigned integer or decimal exponent, then an optional rest starting with a non-digit.
	 * "2m" gives exponent "2" and suffix "m".
	 */
	public final static Pattern EXPO_AND_SUFFIXE = Pattern.compile("^([0-9]+\\.[0-9]+|[0-9]+)([^0-9].*)?$");
	/**
	 * Splits at the first '^', up arrow or radical sign. Group 1 is the text before it, group 3
	 * the sign itself and group 4 the text after it.
	 */
	public final static Pattern POW_BASE_AND_EXPONENT = Pattern.compile("^([^\\^\u2191\u221a]*)(([\\^\u2191\u221a])(.*))");
	/**
	 * A number with an optional E exponent and an optional power suffix carrying a signed
	 * exponent. numberMask marks these spans so the '-' in "1E-5" or "2^-3" is never taken as an
	 * operator.
	 */
	final static Pattern NUMBER_PATTERN = Pattern.compile("([0-9]+\\.?[0-9]*([Ee]-?[0-9]*)?)([\\^\u2191\u221a]([-+]?\\d+(\\.\\d+)?))?");

	/**
	 * isOperationNext and isOperationPred look for these tags on either side of a position to
	 * decide whether a sign is an operator or belongs to an operand.
	 */
	private final static String[] operationStrings = new String[] { "\u21db", ":>", "&&", "||", "<=", ">=", "!=", "=", "<", ">", "+", "-", "*", "^", "(", ")", "!", "/", "\u2191", "\u221a" };
	/**
	 * The length of the longest tag above. The tag scans try substrings up to this many
	 * characters, longest first.
	 */
	private static int MAX_OP_LEN = 2;
	/**
	 * The function prefixes that hasTagPred recognizes before a space. parseFunction also consults
	 * them to let constant keys win over function names.
	 */
	private final static String[] functionStrings = new String[] { "sin", "sinh", "asin", "cos", "cosh", "acos", "tan", "tanh", "atan", "exp", "lg", "lb", "ln", "log", "if" };
	/**
	 * The length of the longest name above, such as "sinh".
	 */
	private static int MAX_FN_LEN = 4;
	private final static HashSet<String> operations = new HashSet<String>(Arrays.asList(operationStrings));
	private final static HashSet<String> functions = new HashSet<String>(Arrays.asList(functionStrings));

	/**
	 * Parsing compares against these instances with ==, and NEUTRAL in particular marks an empty
	 * operand. Identity, not value, is what matters.
	 */
	public final static Constant ZERO = new Constant(Value.ZERO);
	public final static Constant ONE = new Constant(Value.ONE);
	public final static Constant MINUS_ONE = new Constant(Value.MINUS_ONE);
	public final static Constant NEUTRAL = new Constant(Value.NEUTRAL);

	static {
		// Bool gets rank 0 and Assign rank 1; each single-class call raises the next rank by one.
		Expression.addClassToPrecedences(Bool.class);
		Expression.addClassToPrecedences(Assign.class);
		Expression.addClassToPrecedences(Sequence.class);
		Expression.addClassToPrecedences(Convert.class);
		Expression.addClassToPrecedences(Area.class);
		Expression.addClassToPrecedences(And.class);
		// All seven classes share rank 6. The map then holds 12 keys, so Add and Sub get 12 and
		// Mul and Div get 14.
		Expression.addClassToPrecedences(Or.class, Less.class, Greater.class, LessEqual.class, GreaterEqual.class, NotEqual.class, Equal.class);
		Expression.addClassToPrecedences(Add.class, Sub.class);
		Expression.addClassToPrecedences(Mul.class, Div.class);
		Expression.addClassToPrecedences(Unary.class);
		Expression.addClassToPrecedences(SinusH.class);
		Expression.addClassToPrecedences(ArcSinus.class);
		Expression.addClassToPrecedences(Sinus.class);
		Expression.addClassToPrecedences(CosinusH.class);
		Expression.addClassToPrecedences(ArcCosinus.class);
		Expression.addClassToPrecedences(Cosinus.class);
		Expression.addClassToPrecedences(TangensH.class);
		Expression.addClassToPrecedences(ArcTangens.class);
		Expression.addClassToPrecedences(Tangens.class);
		Expression.addClassToPrecedences(Exp.class);
		Expression.addClassToPrecedences(Log10.class);
		Expression.addClassToPrecedences(Ln.class);
		Expression.addClassToPrecedences(Lb.class);
		Expression.addClassToPrecedences(Log.class);
		Expression.addClassToPrecedences(If.class);
		Expression.addClassToPrecedences(Function.class);
		// Variable, Constant and Pow share rank 33, which leaves the map size at 36.
		Expression.addClassToPrecedences(Variable.class, Constant.class, Pow.class);
		// Unary is already a key, so this put replaces its earlier rank 16 with 36 without growing
		// the map.
		Expression.addClassToPrecedences(Unary.class);
	}

	private static final long serialVersionUID = -8858363093243611431L;

	/**
	 * Builds the node through the (Expression, Expression) constructor found by reflection. When
	 * either side is NEUTRAL the node is returned unchanged. A Div of two constants whose divisor
	 * is 1 is evaluated at once, so "6/1" collapses to a single result. Any failure, whether a
	 * missing constructor or an exception from the constructor or from evaluate, becomes a
	 * NumberFormatException that keeps the cause.
	 */
	private static Expression combine(Class<? extends Binary> binary, Expression left, Expression right, ReferenceResolver resolver, String string) throws NumberFormatException {
		try {
			Constructor<? extends Binary> constructor = binary.getConstructor(Expression.class, Expression.class);
			Binary bin = constructor.newInstance(left, right);
			if (right == NEUTRAL)
				return bin;
			if (left == NEUTRAL)
				return bin;
			if (binary == Div.class)
				if (left instanceof Constant && right instanceof Constant) {
					double doubleValue = ((Constant) right).getValue().doubleValue(true);
					if (doubleValue == 1d) {
						return bin.evaluate(resolver);
					}
				}
			return bin;
		} catch (Throwable th) {
			NumberFormatException numberFormatException = new NumberFormatException("Could not created Binary for <" + string + ">");
			numberFormatException.initCause(th);
			throw numberFormatException;
		}
	}

	/**
	 * Walks from the runtime class up through its superclasses, so a subclass inherits its
	 * parent's rank unless it has its own. A class with no registered ancestor gets the map size,
	 * 36, which is treated as binding tightest.
	 */
	public int getPrecedence() {
		for (Class<?> clazz = getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			Integer p = PRECEDENCES.get(clazz);
			if (p != null)
				return p;
		}
		return PRECEDENCES.size();
	}

	/**
	 * Every class in one call shares the rank equal to the map size before the call. Re-adding a
	 * class that is already present only overwrites its rank.
	 */
	static void addClassToPrecedences(Class<? extends Expression>... classes) {
		final int size = PRECEDENCES.size();
		for (Class<? extends Expression> class1 : classes) {
			PRECEDENCES.put(class1, size);
		}
	}

	// Finds the last ch outside of braces, skipping positions marked in split and signs (a ch right
	// after an operator), so an earlier ch is still found in "10 - 2 * -3".
	private static int lastIndexOfNotWhinBraces(String string, boolean[] split, char ch) {
		int fromIndex = string.length() - 1;
		while (true) {
			int endBrace = string.lastIndexOf(')', fromIndex);
			// The opening brace is searched only left of the last closing brace. Finding just one
			// of the two means the braces are unbalanced.
			int beginBrace = Value.findLastOpeningBrace(endBrace - 1, string);
			if (beginBrace < 0 && endBrace >= 0 || beginBrace >= 0 && endBrace < 0)
				throw new NumberFormatException("Unbalanced Bracse <" + string + "> " + "begin=" + beginBrace + " end=" + endBrace);
			int index;
			// Steps leftward past candidates that the mask marks or that directly follow an
			// operator, so signs of operands are passed over.
			for (index = lastIndexOf(string, fromIndex, ch); index >= 0 && (split[index] || isOperationPred(string, index)); index = lastIndexOf(string, index - 1, ch)) {
			}
			// A hit right of the last closing brace lies outside all braces and is returned.
			// Otherwise the search resumes at that group's opening brace, which skips the braced
			// text.
			if (beginBrace < 0)
				return index;
			if (index > endBrace)
				return index;
			fromIndex = beginBrace;
		}
	}

	// Marks the positions inside numbers and inside constant keys holding a '-', such as "milli-inch".
	private static boolean[] numberMask(String string) {
		boolean[] mask = split(string, NUMBER_PATTERN);
		// Both constant maps are checked. Every occurrence of a hyphenated key is marked, even
		// when it sits inside a longer word.
		for (Map<String, Constants.Entry> map : Arrays.asList(Constants.getConstantMap(), Constants.getCommonConstantMap()))
			for (String key : map.keySet())
				if (key.indexOf('-') >= 0)
					for (int i = string.indexOf(key); i >= 0; i = string.indexOf(key, i + 1))
						Arrays.fill(mask, i, i + key.length(), true);
		return mask;
	}

	// Marks every character position that lies inside a match of p.
	public static boolean[] split(CharSequence input, Pattern p) {
		// One slot per character. Zero-length matches mark nothing.
		boolean[] mask = new boolean[input.length()];
		Matcher m = p.matcher(input);
		while (m.find()) {
			for (int i = m.start(); i < m.end(); i++) {
				mask[i] = true;
			}
		}
		return mask;
	}

	/**
	 * An empty operand drops out, so "2" next to an empty piece stays just 2 instead of becoming a
	 * product.
	 */
	private static Expression newMul(Expression l, Expression r) {
		if (l == NEUTRAL)
			return r;
		if (r == NEUTRAL)
			return l;
		return new Mul(l, r);
	}

	/**
	 * A variable already known to the resolver is reused. Otherwise a new Variable is passed to
	 * resolver.resolve, and whatever that returns is used.
	 */
	private static Expression newVariable(ReferenceResolver resolver, String name) {
		Expression variable = resolver.getVariable(name);
		if (variable != null)
			return variable;
		return resolver.resolve(new Variable(name));
	}

	public abstract boolean hasConstant();

	public Expression evaluate() {
		// Each call creates a new DefaultReferenceResolver.
		return evaluate(new DefaultReferenceResolver());
	}

	public Expression evaluate(ReferenceResolver resolver) {
		// Starts the recursive evaluation with this node as asIs and evaluation number 1.
		return evaluate(resolver, this, 1);
	}

	public abstract Expression evaluate(ReferenceResolver resolver, Expression asIs, int evaluationNum);

	/**
	 * Tries the characters in the given order and returns the first one that has any hit, not the
	 * rightmost hit overall. With ('^', '↑'), "a^b↑c" yields 1, the '^', even though the '↑' at 3
	 * lies further right.
	 */
	private static int lastIndexOfNotWhinBraces(String string, LinkedList<int[]> bracePairs, char... chs) {
		for (char c : chs) {
			int indx = findLast(string.length(), string, new String(new char[] { c }), bracePairs);
			if (indx >= 0)
				return indx;
		}
		return -1;
	}

	/**
	 * Works from right to left. Each step takes the last closing brace and its opening brace, then
	 * continues before that opening brace, so nested pairs are skipped. The list holds the
	 * top-level pairs ordered rightmost first, which findLast and the getLast call in
	 * parseExpression depend on.
	 */
	private static LinkedList<int[]> findBracePairs(String string) {
		LinkedList<int[]> pairs = new LinkedList<int[]>();
		int fromIndex = string.length() - 1;
		while (true) {
			int endBrace = Value.findLastClosingBrace(fromIndex, string);
			int beginBrace = Value.findLastOpeningBrace(endBrace < 0 ? fromIndex : endBrace - 1, string);
			if (beginBrace < 0 && endBrace >= 0 || beginBrace >= 0 && endBrace < 0)
				throw new NumberFormatException("Unbalanced Bracse <" + string + "> " + "begin=" + beginBrace + " end=" + endBrace);

			if (beginBrace < 0) {
				break;
			}

			pairs.add(new int[] { beginBrace, endBrace });
			fromIndex = beginBrace - 1;
		}
		return pairs;
	}

	/**
	 * Returns the first index at or after startIndex that is neither a space nor a no-break space,
	 * or -1.
	 */
	private static int indexOfNoSpace(String string, int startIndex) {
		return indexOfNotChar(string, startIndex, new char[] { ' ', '\u00A0' });
	}

	/**
	 * Returns -1 when every character from startIndex onward is in chs, or when startIndex is at
	 * or past the end.
	 */
	private static int indexOfNotChar(String string, int startIndex, char... chs) {
		char[] charArray = string.toCharArray();
		for (int i = startIndex; i < charArray.length; i++) {
			boolean matches = false;
			for (char element : chs) {
				if (matches = element == charArray[i])
					break;
			}
			if (!matches)
				return i;
		}
		return -1;
	}

	private static int lastIndexOfNoSpace(String string, int startIndex) {
		return lastIndexOfNotChar(string, startIndex, new char[] { ' ', '\u00A0' });
	}

	/**
	 * Backward counterpart. startIndex must be below the length, and a negative start returns -1
	 * at once, as it does for beginBrace 0 minus one.
	 */
	private static int lastIndexOfNotChar(String string, int startIndex, char... chs) {
		char[] charArray = string.toCharArray();
		for (int i = startIndex; i >= 0; i--) {
			boolean matches = false;
			for (char element : chs) {
				if (matches = element == charArray[i])
					break;
			}
			if (!matches)
				return i;
		}
		return -1;
	}

	/**
	 * Like String.lastIndexOf, except startIndex must be below the length or the array access
	 * fails.
	 */
	private static int lastIndexOf(String string, int startIndex, char c) {
		char[] charArray = string.toCharArray();
		for (int i = startIndex; i >= 0; i--) {
			if (c == charArray[i])
				return i;
		}
		return -1;
	}

	private static int lastIndexOfNotWhinBraces(String string, char ch) {
		// Starting at the length is accepted because String.lastIndexOf clamps indexes past the
		// end.
		return lastIndexOfNotWhinBraces(string, ch, string.length());
	}

	/**
	 * Uses no number mask or sign check, so any occurrence outside braces counts. Used for '/' and
	 * the radical sign. A braced group is skipped by recursing from its opening brace.
	 */
	private static int lastIndexOfNotWhinBraces(String string, char ch, int fromIndex) {
		int endBrace = string.lastIndexOf(')', fromIndex);
		int beginBrace = Value.findLastOpeningBrace(endBrace - 1, string);
		if (beginBrace < 0 && endBrace >= 0 || beginBrace >= 0 && endBrace < 0)
			throw new NumberFormatException("Unbalanced Bracse <" + string + "> " + "begin=" + beginBrace + " end=" + endBrace);
		int index = string.lastIndexOf(ch, fromIndex);
		if (beginBrace < 0)
			return index;
		if (index > endBrace)
			return index;
		return lastIndexOfNotWhinBraces(string, ch, beginBrace);
	}

	/**
	 * Expects bracePairs rightmost first. A hit at or right of a pair's closing brace lies outside
	 * that pair and every pair to its left, so it is returned. A hit inside a pair triggers a new
	 * search starting at that pair's opening brace. A hit left of the pair moves on to the next
	 * pair.
	 */
	public static int findLast(int fromIndx, String string, String str, LinkedList<int[]> bracePairs) {
		int index = Value.findLast(fromIndx, string, str);
		Iterator<int[]> iterator = bracePairs.iterator();
		while (index >= 0 && iterator.hasNext()) {
			int[] next = iterator.next();
			if (index >= next[1])
				return index;
			if (index >= next[0]) {
				index = Value.findLast(next[0], string, str);
			}
		}
		return index;
	}

	private static int[] indexesOfNotWhinBraces(String string, String str, LinkedList<int[]> bracePairs) {
		LinkedList<Integer> list = new LinkedList<Integer>();
		boolean[] number = null;
		// Each search starts at the previous hit, so the indexes come out in descending order. A
		// sign inside a number such as 2^-3, or right after an operator, does not split. The mask
		// is only built once the tag is found.
		for (int indx = findLast(string.length(), string, str, bracePairs); indx >= 0; indx = findLast(indx, string, str, bracePairs)) {
			// The mask is built lazily, so text with no occurrence of the tag never pays for the
			// constant-map scan.
			if (number == null)
				number = numberMask(string);
			if (!number[indx] && !isOperationPred(string, indx))
				list.add(indx);
		}

		// Copies the descending list into an array, so parseBinary reads the leftmost hit from the
		// last slot.
		int[] indexes = new int[list.size()];
		int i = 0;
		for (Iterator<Integer> iterator = list.iterator(); iterator.hasNext();) {
			Integer integer = iterator.next();
			indexes[i] = integer.intValue();
			i++;
		}
		return indexes;
	}

	/**
	 * True when this node can be printed inside parent without braces. A Mul (14) under an Add
	 * (12) needs none because 12 ≤ 14, while an Add under a Mul needs braces.
	 */
	public final boolean isBraceless(Expression parent) {
		return parent.getPrecedence() <= getPrecedence();
	}

	public abstract boolean isAssociative(Expression expr);

	/**
	 * Checks whether an operator tag starts exactly at pos.
	 */
	private static boolean isOperationNext(String string, int pos) {
		return hasTagNext(string, pos, MAX_OP_LEN, operations);
	}

	private static boolean isOperationPred(String string, int pos) {
		// A closing brace ends an operand, so the "+" in "(2)+1" is an addition, not a sign.
		if (string.substring(0, pos).trim().endsWith(")"))
			return false;
		return hasTagPred(string, pos, MAX_OP_LEN, operations);
	}

	private static boolean isFunctionNext(String string, int pos) {
		return hasTagNext(string, pos, MAX_FN_LEN, functions);
	}

	private static boolean isFunctionPred(String string, int pos) {
		return hasTagPred(string, pos, MAX_FN_LEN, functions);
	}

	/**
	 * Tries the longest candidate first. At the end of the string the loop never runs, so the
	 * result is false.
	 */
	private static boolean hasTagNext(String string, int pos, int max, Set<String> ops) {
		for (int i = Math.min(max, string.length() - pos); i > 0; i--) {
			String op = string.substring(pos, pos + i);
			if (ops.contains(op))
				return true;
		}
		return false;
	}

	/**
	 * Spaces before pos are trimmed, so in "3 * -2" the text before the '-' is "3 *", which ends
	 * in the tag "*", and the method returns true.
	 */
	private static boolean hasTagPred(String string, int pos, int max, Set<String> ops) {
		string = string.substring(0, pos).trim();
		pos = string.length();
		for (int i = Math.min(max, pos); i > 0; i--) {
			String op = string.substring(pos - i, pos);
			if (ops.contains(op))
				return true;
		}
		return false;
	}

	public static Expression parseExpression(String string) throws NumberFormatException {
		return parseExpression(ReferenceResolver.DEFAULT_REFERENCE_RESOLVER, string);
	}

	/**
	 * The checks below run from the loosest binding down. Whichever tag appears first in this
	 * sequence becomes the root of the tree, and the pieces are parsed by recursion.
	 */
	public static Expression parseExpression(ReferenceResolver resolver, String string) throws NumberFormatException {

		string = string.trim();
		// An empty text yields NEUTRAL, so callers such as combine and newMul can spot a missing
		// operand by identity.
		if (string.length() == 0)
			return Expression.NEUTRAL;

		if ("true".equals(string))
			return Bool.TRUE;
		if ("false".equals(string))
			return Bool.FALSE;
		if ("indeterminate".equals(string))
			return Bool.INDETERMINATE;

		// The whole remainder is negated, so "!a && b" becomes Not(a && b).
		if (string.charAt(0) == '!')
			return new Not(parseExpression(resolver, string.substring(1)));

		// Computed once per call on this text and shared by all parseBinary calls at this level.
		// Recursive calls compute their own pairs for their substrings.
		LinkedList<int[]> bracePairs = Expression.findBracePairs(string);

		Expression x;
		// Checked first so that it binds loosest. The Assign is passed to resolver.resolve, that
		// call's return value is dropped, and the Assign itself is returned.
		if ((x = Expression.parseBinary(resolver, Assign.class, string, ":=", bracePairs)) != null) {
			resolver.resolve((Assign) x);
			return x;
		}

		if ((x = Expression.parseBinary(resolver, Sequence.class, string, ",", bracePairs)) != null)
			return x;

		if ((x = Expression.parseBinary(resolver, Convert.class, string, "\u21DB", bracePairs)) != null)
			return x;
		if ((x = Expression.parseBinary(resolver, Convert.class, string, ":>", bracePairs)) != null)
			return x;

		// Runs after ":=" and ":>" have been ruled out, so ':' never splits those two-character
		// tags.
		if ((x = Expression.parseBinary(resolver, Area.class, string, ":", bracePairs)) != null)
			return x;

		if ((x = Expression.parseBinary(resolver, And.class, string, "&&", bracePairs)) != null)
			return x;
		if ((x = Expression.parseBinary(resolver, Or.class, string, "||", bracePairs)) != null)
			return x;

		// The two-character comparisons come before "<" and ">", and "=" comes last, so "<=", ">="
		// and "!=" are not split at their single-character parts.
		if ((x = Expression.parseBinary(resolver, LessEqual.class, string, "<=", bracePairs)) != null)
			return x;
		if ((x = Expression.parseBinary(resolver, GreaterEqual.class, string, ">=", bracePairs)) != null)
			return x;
		if ((x = Expression.parseBinary(resolver, Less.class, string, "<", bracePairs)) != null)
			return x;
		if ((x = Expression.parseBinary(resolver, Greater.class, string, ">", bracePairs)) != null)
			return x;
		if ((x = Expression.parseBinary(resolver, NotEqual.class, string, "!=", bracePairs)) != null)
			return x;
		if ((x = Expression.parseBinary(resolver, Equal.class, string, "=", bracePairs)) != null) {
			resolver.resolve((Equal) x);
			return x;
		}

		int indx;
		// Shared by the '+' and '-' searches below.
		boolean[] number = numberMask(string);

		// Plus signs inside a NUMBER_PATTERN match, such as the sign in "2^-3", and signs right
		// after another operator or '^' are skipped. A '+' at the start is a sign, not an
		// addition.
		if ((indx = Expression.lastIndexOfNotWhinBraces(string, number, '+')) > 0)
			if ((x = Expression.parseBinary(resolver, Add.class, string, "+", bracePairs)) != null)
				return x;

		// A minus found at a position above 0 commits to subtraction, and parseBinary's result is
		// returned directly without trying the later cases.
		if ((indx = Expression.lastIndexOfNotWhinBraces(string, number, '-')) > 0)
			return Expression.parseBinary(resolver, Sub.class, string, "-", bracePairs);

		if ((x = Expression.parseBinary(resolver, Mul.class, string, "*", bracePairs)) != null)
			return x;

		if ((x = Expression.parseBinary(resolver, Mul.class, string, "\u00D7", bracePairs)) != null)
			return x;

		// '/' is searched without the number mask and may sit at position 0.
		if ((indx = Expression.lastIndexOfNotWhinBraces(string, '/')) >= 0)
			if ((x = Expression.parseBinary(resolver, Div.class, string, "/", bracePairs)) != null)
				return x;

		// Takes over when the text starts with a function name that no constant key claims. Text
		// such as "sinx" becomes Sinus(x).
		Expression parseFunction = Expression.parseFunction(resolver, string);
		if (parseFunction != null)
			return parseFunction;

		// Finds the last space outside braces, and findx then walks back to the first space of
		// that run, for example to split "2 x" into a product.
		int lindx = Expression.lastIndexOfNotWhinBraces(string, bracePairs, new char[] { ' ', '\u00A0' });
		int findx;
		for (findx = lindx; findx > 0 && string.charAt(findx - 1) == ' '; findx--) {
		}
		if (findx >= 0) {
			// Text before the space that ends in a function name means the space only separates
			// the name from its argument. "2 sin x" is reparsed as "2 sinx".
			if (Expression.isFunctionPred(string, findx)) {
				String t = string.substring(0, findx) + string.substring(lindx + 1);
				return Expression.parseExpression(resolver, t);
			} else {
				if (!Expression.isOperationNext(string, lindx + 1))
					if (!Expression.isOperationPred(string, findx)) {
						Expression left = Expression.parseExpression(resolver, string.substring(0, findx));
						Expression right = Expression.parseExpression(resolver, string.substring(lindx + 1));
						// A right-hand factor equal to 1 makes the product evaluate at once to a
						// single result.
						if (left instanceof Constant && right instanceof Constant) {
							Constant rightConstant = (Constant) right;
							if (rightConstant.getValue().doubleValue(true) == 1d)
								return Expression.newMul(left, right).evaluate(resolver);
						}
						return Expression.newMul(left, right);
					}
			}
		}

		// Cell references become variables. "A1x" gives A1 times x.
		Matcher matcher = Expression.CELL_PATTERN.matcher(string);
		if (matcher.matches()) {
			String cell = matcher.group(1);
			String rest = matcher.group(4);
			if (rest == null || rest.trim().length() == 0)
				return newVariable(resolver, cell);
			else
				return new Mul(newVariable(resolver, cell), parseExpression(resolver, rest));
		}

		int beginBrace, endBrace;
		if (bracePairs.isEmpty()) {
			beginBrace = -1;
			endBrace = -1;
		} else {
			// The list is rightmost first, so its last element is the leftmost top-level pair.
			final int[] first = bracePairs.getLast();
			beginBrace = first[0];
			endBrace = first[1];
		}
		if (beginBrace >= 0) {
			if (endBrace < 0)
				throw new NumberFormatException("Closing Brace missing <" + string + ">");
			// The whole text lies in one pair, so the braces are stripped. "()" yields NEUTRAL.
			if (beginBrace == 0 && endBrace == string.length() - 1) {
				String trim = string.substring(beginBrace + 1, endBrace).trim();
				if (trim.length() == 0)
					return NEUTRAL;
				else
					return parseExpression(resolver, trim);
			}
		} else if (endBrace >= 0)
			throw new NumberFormatException("Opening Brace missing <" + string + ">");
		else {
			// With no braces, Value.parseValue splits off a leading value. A null rest means the
			// whole text was that value. A rest that is not led by an operator multiplies the
			// value.
			final Value.ParsedValue plainValue = Value.parseValue(string);
			String rest = plainValue.getRest();
			if (rest == null)
				return Constant.newConstant(plainValue.getValue());

			if (!plainValue.getValue().isNeutral() && !Expression.isOperationNext(rest, 0)) {
				Expression factor = parseExpression(resolver, rest);
				return newMul(Constant.newConstant(plainValue.getValue()), factor);
			}
		}

		int powIndx;
		// The power sign is accepted when there are no braces, or when it sits right before the
		// leftmost opening brace or right after its closing brace, with spaces ignored. In
		// "2^(x+1)" the '^' at 1 directly precedes the '(' at 2.
		if ((powIndx = Expression.lastIndexOfNotWhinBraces(string, bracePairs, '^', '\u2191')) >= 0 && (beginBrace < 0 || Expression.lastIndexOfNoSpace(string, beginBrace - 1) == powIndx
				|| Expression.indexOfNoSpace(string, endBrace + 1) == powIndx)) {
			Expression base = Expression.parseExpression(resolver, string.substring(0, powIndx));
			// A plain number exponent may carry a suffix that multiplies the power. For the text
			// "2m" this gives Pow(base, 2) times m.
			Matcher matcher1 = Expression.EXPO_AND_SUFFIXE.matcher(string.substring(powIndx + 1));
			if (matcher1.find()) {
				Expression exponent = Expression.parseExpression(resolver, matcher1.group(1));
				String suffix = matcher1.group(2);
				if (suffix != null) {
					Expression factor = Expression.parseExpression(resolver, suffix);
					return new Mul(new Pow(base, exponent), factor);
				}
				return new Pow(base, exponent);
			}
			Expression exponent = Expression.parseExpression(resolver, string.substring(powIndx + 1));
			// A missing exponent, as in "x^", leaves just the base.
			if (exponent == Expression.NEUTRAL)
				return base;
			return new Pow(base, exponent);
		}

		// The text before the radical sign is the index, and an empty index means a square root.
		// "3√8" becomes Pow(8, Div(1, 3)).
		if ((powIndx = Expression.lastIndexOfNotWhinBraces(string, Value.RADIC)) >= 0 && (beginBrace < 0 || beginBrace == powIndx + 1)) {
			Expression index = Expression.parseExpression(resolver, string.substring(0, powIndx));
			Expression radicand = Expression.parseExpression(resolver, string.substring(powIndx + 1));
			if (index == Expression.NEUTRAL)
				return new Pow(radicand, new Div(Expression.ONE, Constant.newConstant(new Value(2.0))));
			else
				return new Pow(radicand, new Div(Expression.ONE, index));
		}

		// Reached only when the masked search found no minus above position 0. A leading minus, as
		// in "-x", splits here into Sub(NEUTRAL, x).
		if ((x = Expression.parseBinary(resolver, Sub.class, string, "-", bracePairs)) != null)
			return x;

		// Braces remain that do not enclose the whole text. A name before them makes a function
		// call, multiplied by any text after the closing brace. Otherwise the non-empty parts
		// multiply, so "2(x)3" becomes (2·x)·3.
		if (beginBrace >= 0) {
			String[] parts = new String[] { string.substring(0, beginBrace), string.substring(beginBrace + 1, endBrace), string.substring(endBrace + 1) };
			final Matcher matcher1 = FUNCTION_NAME.matcher(parts[0].trim());
			if (matcher1.find()) {
				String functionName = matcher1.group(1);
				Expression function = resolver.resolve(new Function(functionName, parseExpression(resolver, parts[1])));
				if (parts[2].length() == 0)
					return function;
				return new Mul(function, parseExpression(resolver, parts[2]));
			} else {
				Expression l = Expression.ONE;
				for (String p : parts) {
					if (p.trim().length() != 0) {
						Expression r = Expression.parseExpression(resolver, p);
						// The shared ONE instance is left out of the product. A single non-ONE
						// part becomes the result on its own.
						if (r != Expression.ONE)
							if (l == Expression.ONE)
								l = r;
							else
								l = newMul(l, r);
					}
				}
				return l;
			}
		}

		// A quoted name, quotes included, is a variable. A missing closing quote is appended, and
		// text after the closing quote multiplies the variable.
		int beginQuote = string.indexOf('\"');
		int endQuote = string.indexOf('\"', beginQuote + 1);
		if (beginQuote == 0) {
			if (endQuote == string.length() - 1)
				return newVariable(resolver, string);
			if (endQuote == -1)
				return newVariable(resolver, string + "\"");
			else
				return new Mul(newVariable(resolver, string.substring(0, endQuote + 1)), parseExpression(resolver, string.substring(endQuote + 1)));
		}

		final Value.ParsedValue plainValue = Value.parseValue(string);
		if (plainValue.getRest() == null)
			return Constant.newConstant(plainValue.getValue());

		// The rest has the form base, sign, exponent. The parsed value becomes the base when no
		// base text precedes the sign, and otherwise multiplies the base.
		Matcher matcher1 = POW_BASE_AND_EXPONENT.matcher(plainValue.getRest());
		if (matcher1.find()) {
			String baseText = matcher1.group(1);
			String sign = matcher1.group(3);
			String exponentText = matcher1.group(4);
			Expression exponent;
			if (exponentText != null)
				exponent = parseExpression(resolver, exponentText);
			else
				exponent = Expression.ONE;
			Expression base;
			if (baseText.length() == 0)
				base = Constant.newConstant(plainValue.getValue());
			else {
				base = parseExpression(resolver, baseText);
				if (plainValue.getValue() != Value.ONE)
					base = newMul(Constant.newConstant(plainValue.getValue()), base);
			}
			// With a radical sign the text before it is the index and the text after it is the
			// radicand, so the operands swap and the exponent becomes 1/index.
			if (sign != null && sign.equals("\u221A")) {
				Expression index = base;
				base = exponent;
				exponent = new Div(ONE, index);
			}

			if (exponent == NEUTRAL)
				return base;
			else
				return new Pow(base, exponent);
		}

		if (parseFunction != null)
			return parseFunction;

		String rest = plainValue.getRest().trim();
		// An identical Value.ONE means no explicit factor was parsed, so the whole rest is a
		// variable name.
		if (plainValue.getValue() == Value.ONE)
			return newVariable(resolver, rest);

		if (rest.startsWith("("))
			return newMul(Constant.newConstant(plainValue.getValue()), parseExpression(resolver, rest));
		return newMul(Constant.newConstant(plainValue.getValue()), newVariable(resolver, rest));
	}

	/**
	 * Splits at every occurrence of the tag outside braces, starting from the leftmost, which is
	 * stored last. The chain leans left: for "a-b-c" the indexes are [3, 1], so it builds
	 * Sub(Sub(a, b), c).
	 */
	public static Expression parseBinary(ReferenceResolver resolver, Class<? extends Binary> binary, String string, String tag, LinkedList<int[]> bracePairs)
			throws NumberFormatException {
		int[] indexes = Expression.indexesOfNotWhinBraces(string, tag, bracePairs);
		if (indexes.length == 0)
			return null;
		int indx = indexes[indexes.length - 1];
		final int tagLen = tag.length();
		Expression left = Expression.parseExpression(resolver, string.substring(0, indx));
		for (int i = indexes.length - 2; i >= 0; i--) {
			Expression right = Expression.parseExpression(resolver, string.substring(indx + tagLen, indexes[i]));
			indx = indexes[i];
			left = Expression.combine(binary, left, right, resolver, string);
		}
		Expression right = Expression.parseExpression(resolver, string.substring(indx + tagLen));
		return Expression.combine(binary, left, right, resolver, string);
	}

	public static Expression parseFunction(ReferenceResolver resolver, String string) {
		// A constant key longer than the function name wins, as does one that is the whole text or
		// is raised to a power: "lbm", "lb" and "lb^2" are pounds, while "lb 8" is lb(8).
		for (Map<String, Constants.Entry> map : Arrays.asList(Constants.getConstantMap(), Constants.getCommonConstantMap()))
			for (String key : map.keySet())
				if (string.startsWith(key))
					for (String function : functionStrings)
						if (string.startsWith(function) && (key.length() > function.length() || string.equals(key) || string.startsWith("^", key.length())))
							return null;
		// Longer names are tested before their prefixes, so "sinh" and "asin" are never read as
		// "sin".
		if (string.startsWith("sinh"))
			return new SinusH(Expression.parseExpression(resolver, string.substring(4)));
		if (string.startsWith("asin"))
			return new ArcSinus(Expression.parseExpression(resolver, string.substring(4)));
		if (string.startsWith("sin"))
			return new Sinus(Expression.parseExpression(resolver, string.substring(3)));

		if (string.startsWith("cosh"))
			return new CosinusH(Expression.parseExpression(resolver, string.substring(4)));
		if (string.startsWith("acos"))
			return new ArcCosinus(Expression.parseExpression(resolver, string.substring(4)));
		if (string.startsWith("cos"))
			return new Cosinus(Expression.parseExpression(resolver, string.substring(3)));

		if (string.startsWith("tanh"))
			return new TangensH(Expression.parseExpression(resolver, string.substring(4)));
		if (string.startsWith("atan"))
			return new ArcTangens(Expression.parseExpression(resolver, string.substring(4)));
		if (string.startsWith("tan"))
			return new Tangens(Expression.parseExpression(resolver, string.substring(3)));

		if (string.startsWith("exp"))
			return new Exp(Expression.parseExpression(resolver, string.substring(3)));

		if (string.startsWith("lg"))
			return new Log10(Expression.parseExpression(resolver, string.substring(2)));

		if (string.startsWith("ln"))
			return new Ln(Expression.parseExpression(resolver, string.substring(2)));

		if (string.startsWith("lb"))
			return new Lb(Expression.parseExpression(resolver, string.substring(2)));

		// Base digits follow the name directly and a space starts the argument. "log2 8" is log
		// base 2 of 8, "log 8" is base 10, and "log" or "log2" alone gets a NEUTRAL argument. Text
		// that does not parse as a number, as in "logx", falls back to base 10 with argument x.
		if (string.startsWith("log")) {
			String substring = string.substring(3);
			try {
				int indx = substring.indexOf(' ');
				if (indx >= 0) {
					if (indx == 0)
						return new Log(10.0, Expression.parseExpression(resolver, substring.substring(indx)));
					return new Log(Double.parseDouble(substring.substring(0, indx)), Expression.parseExpression(resolver, substring.substring(indx)));
				}
				if (substring.length() == 0)
					return new Log(10.0, NEUTRAL);
				return new Log(Double.parseDouble(substring), NEUTRAL);
			} catch (Exception ex) {
				return new Log(10.0, Expression.parseExpression(resolver, substring));
			}
		}

		if (string.startsWith("if")) {
			return new If(Expression.parseExpression(resolver, string.substring(2)));
		}
		return null;
	}

	public abstract void getVariables(Set<Variable> variables);

	public abstract void getFunctions(Set<Function> functions);

	public Set<Variable> getVariables() {
		// A LinkedHashSet keeps the order in which the tree reports items and merges equal ones.
		LinkedHashSet<Variable> variables = new LinkedHashSet<Variable>();
		getVariables(variables);
		return variables;
	}

	public Set<Function> getFunctions() {
		LinkedHashSet<Function> funcgtions = new LinkedHashSet<Function>();
		getFunctions(funcgtions);
		return funcgtions;
	}

	/**
	 * Demo: parses a comparison, switches Unary to grad mode, prints the HTML and text forms,
	 * evaluates twice and prints whether the resulting relation matches.
	 */
	public static void main(String[] args) throws Exception {
		DecimalFormat numberFormat = new DecimalFormat();
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setGroupingUsed(false);
		Expression parseExpression = Expression.parseExpression(ReferenceResolver.DEFAULT_REFERENCE_RESOLVER, "20ms>10");
		Unary.setDegreeMode(Unary.DegreeMode.Grad);
		parseExpression.toString();
		StringBuilder buf = new StringBuilder();
		System.out.println("ex0=" + parseExpression.toHTMLString(buf, numberFormat));
		System.out.println("ex1=" + buf.toString());
		Expression evaluate = parseExpression.evaluate(ReferenceResolver.DEFAULT_REFERENCE_RESOLVER);
		evaluate = evaluate.evaluate(ReferenceResolver.DEFAULT_REFERENCE_RESOLVER);
		System.out.println("ex4=" + evaluate.toHTMLString(new StringBuilder(), numberFormat));
		System.out.println("ex2=" + evaluate.toString(numberFormat));
		System.out.println("ex3=" + parseExpression.toString(numberFormat));

		if (evaluate instanceof Relation) {
			Relation relation = (Relation) evaluate;
			System.out.println("matches=" + relation.matches());
		}
	}

	public StringBuilder toHTMLString(StringBuilder buf) {
		// A null format is passed on, and its handling is left to the implementing node.
		return toHTMLString(buf, null);
	}

	public abstract StringBuilder toHTMLString(StringBuilder buf, NumberFormat format);

	@Override
	public String toString() {
		return toString(null);
	}

	public abstract String toString(NumberFormat format);

	public abstract boolean hasUnits();

	/**
	 * Issues a GET with a 15 s connect and 10 s read timeout and reads one line, which it
	 * discards. Every exception is swallowed.
	 */
	private static class GetterTask implements Runnable {

		@Override
		public void run() {
			try {

				URL url = new URL("http://webservices.rates.example/exchange/eur/usd");
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(15000);
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				urlConnection.connect();

				// Thread.interrupted clears the flag while checking it. An interrupt raised during
				// connect ends the run before the read.
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}

				BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
				br.readLine();
				br.close();
			} catch (Exception ex) {
			}
		}
	}

	private static class Getter implements Runnable {

		public Getter() {
		}

		@Override
		public void run() {
		}

	}

	public void initWebThread() {
		Executors.newSingleThreadExecutor();
		new Getter();
	}
}
