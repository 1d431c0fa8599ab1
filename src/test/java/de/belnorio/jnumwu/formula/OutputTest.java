/*
 * Checks printed forms of values and expressions. Most tests feed the text from eval back into a
 * new expression, so the printed form must parse to the same quantity again. The remaining tests
 * check braces, exponent division, unit spacing and the number format used in HTML.
 */
package de.belnorio.jnumwu.formula;

import static de.belnorio.jnumwu.formula.ExpressionTest.eval;
import static de.belnorio.jnumwu.formula.ExpressionTest.parse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import de.belnorio.jnumwu.core.Value;

class OutputTest {

	/** Each printed row is parsed again, as the Relations tab does with its next modification. */
	@Test
	void printedValueReadsBackAsItself() {
		// (1 km^2)*2 prints as 2km↑2, which reparsed and doubled gives 4km↑2.
		assertEquals("4km\u21912", eval("(" + eval("(1 km^2)*2") + ")*2"));
		// The prefix is squared too: 2000 m squared is 4e6 m^2.
		assertEquals("4000000m\u21912", eval("(2 km)^2"));
		assertEquals("1000m\u21912", eval("(1 km)* 1 m"));
		// 1 L is 1000 cm^3, and doubling gives 2000.
		assertEquals("2000cm\u21913", eval("(" + eval("(1 L):> cm^3") + ")*2"));
		// The printed value only has to read back within 1 of -6.06e7.
		assertEquals(-6.06e7, Value.parse(Value.parse("-0.1212 10^2 T s*10ms/2smg^2").toString()).doubleValue(), 1);
	}

	@Test
	void printedRootReadsBackAsItself() {
		assertEquals("3m\u21910.5", eval("(" + eval("(" + eval("m^0.5") + ")*1") + ")*3"));
		// √1000 ≈ 31.6228 m^0.5, doubled to 63.2456.
		assertEquals("63.245553203367585m\u21910.5", eval("(" + eval("(1 km^0.5)*1") + ")*2"));
	}

	@Test
	void unitsSideBySideDoNotJoinIntoAPrefix() {
		// 1 N s = 1 kg m/s = 1000 g m/s, doubled to 2000; "m g" must keep its space so it is not
		// read as milligram.
		assertEquals("2000m g/s", eval("(" + eval("(" + eval("1 N s") + ")*1") + ")*2"));
		// 1 Pa s = 1 kg/(m s) = 1000 g/m s, doubled to 2000.
		assertEquals("2000g/m s", eval("(" + eval("(" + eval("1 Pa s") + ")*1") + ")*2"));
		assertEquals("1 kg/m s", Value.parse("1 kg/m s").toString((String) null, null));
	}

	@Test
	void exponentDivisionIsPrinted() {
		assertEquals("x\u2191(2 / y)", parse("x^(2/y)").toString());
	}

	@Test
	void rightOperationOfEqualRankKeepsBraces() {
		Expression e = parse("x-(y-z)");
		assertEquals("x - (y - z)", e.toString());
		// The HTML form must also end with the closing brace of the right operand.
		assertTrue(e.toHTMLString(new StringBuilder()).toString().endsWith(HtmlOutput.BRACE_RIGHT));
		assertEquals("x\u2191(y\u2191z)", parse("x^(y^z)").toString());
	}

	@Test
	void rootOfACompoundBaseBracesTheBase() {
		// A 0.5 power prints as a square root, and the compound base stays braced.
		assertEquals("2\u221a(x + 1)", eval("(x+1)^0.5"));
	}

	@Test
	void bracedHtmlKeepsTheNumberFormat() {
		DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
		String html = parse("2 * (1.23456 + x)").toHTMLString(new StringBuilder(), format).toString();
		// The "0.##" format rounds 1.23456 to 1.23 even inside a braced subexpression.
		assertTrue(html.contains(">1.23<"), html);
	}
}
