/*
 * Tests parsing, evaluation, conversion and printing of formula text. The helpers parse with a new
 * DefaultReferenceResolver, evaluate with another one and print, or cast the parse result to
 * Relation and ask for its Match. OutputTest, ParserTest and SimplifierTest import these helpers
 * statically. The main test runs Expression.main through ExampleTest.printed.
 */
package de.belnorio.jnumwu.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.belnorio.jnumwu.examples.ExampleTest;

class ExpressionTest {

	static Expression parse(String s) {
		return Expression.parseExpression(new DefaultReferenceResolver(), s);
	}

	static String eval(String s) {
		return parse(s).evaluate(new DefaultReferenceResolver()).toString();
	}

	static Match matches(String s) {
		// The cast throws ClassCastException when the text does not parse to a relation.
		return ((Relation) parse(s)).matches();
	}

	@Test
	void mainPrintsHtmlTextAndMatch() {
		String out = ExampleTest.printed(() -> {
			try {
				// main declares a checked exception, so it is wrapped to pass through the Runnable
				// given to printed.
				Expression.main(new String[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(out.contains("ex0=<font color=#000044>20</font>"), out);
		assertTrue(out.contains("ex2=20ms > 10\n"), out);
		assertTrue(out.endsWith("matches=Yes\n"), out);
	}

	@Test
	void parseEvaluateConvertAndPrint() {
		assertEquals("2x", eval("x + x"));
		assertEquals("4x + 2", eval("(2 x + 1)*2"));
		assertEquals("10km", eval("5 km/h * 2 h"));
		// A regex is used because 5 km in miles has a long decimal tail after 3.10.
		assertTrue(eval("5 km :> mile").matches("3\\.10\\d*mile"));
		assertEquals("68°F", eval("20°C :> °F"));
		assertEquals(Match.Yes, matches("1 < 2 < 3"));
		assertEquals(Match.No, matches("1 < 2 && 3 < 2"));
		assertEquals(Match.No, matches("!(1 < 2)"));
		assertEquals("3", eval("if(1<2, 3, 4)"));
		// Angles are in degrees: sin 90 = 1, tan 45 = 1, asin 1 = 90.
		assertEquals("1", eval("sin 90"));
		assertEquals(1, ((Constant) parse("tan 45").evaluate()).getValue().doubleValue(), 1e-12);
		assertEquals("90", eval("asin 1"));

		assertEquals(Math.cosh(1), ((Constant) parse("cosh 1").evaluate()).getValue().doubleValue(), 1e-12);
		assertEquals(Math.sinh(1), ((Constant) parse("sinh 1").evaluate()).getValue().doubleValue(), 1e-12);
		assertEquals(Math.tanh(1), ((Constant) parse("tanh 1").evaluate()).getValue().doubleValue(), 1e-12);

		Expression e = parse("2 x + sin(y)");
		assertEquals("2x + sin (y)", e.toString());
		assertTrue(e.toHTMLString(new StringBuilder()).toString().contains(HtmlOutput.VARIABLE_TAG + "x"));
		// x occurs twice but is listed once, in the order of first appearance.
		assertEquals("[x, y]", parse("f(x) * y * g(x)").getVariables().toString());
		assertEquals("[f (x), g (x)]", parse("f(x) * y * g(x)").getFunctions().toString());
	}
}
