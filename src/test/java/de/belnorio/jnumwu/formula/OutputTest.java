package de.belnorio.jnumwu.formula;

import static de.belnorio.jnumwu.formula.ExpressionTest.parse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class OutputTest {

	@Test
	void exponentDivisionIsPrinted() {
		assertEquals("x\u2191(2 / y)", parse("x^(2/y)").toString());
	}

	@Test
	void rightOperationOfEqualRankKeepsBraces() {
		Expression e = parse("x-(y-z)");
		assertEquals("x - (y - z)", e.toString());
		assertTrue(e.toHTMLString(new StringBuilder()).toString().endsWith(HtmlOutput.BRACE_RIGHT));
		assertEquals("x\u2191(y\u2191z)", parse("x^(y^z)").toString());
	}

	@Test
	void bracedHtmlKeepsTheNumberFormat() {
		DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
		String html = parse("2 * (1.23456 + x)").toHTMLString(new StringBuilder(), format).toString();
		assertTrue(html.contains(">1.23<"), html);
	}
}
