/*
 * Checks simplification results: each case evaluates a formula and compares the printed result or
 * the Match it yields.
 */
package de.belnorio.jnumwu.formula;

import static de.belnorio.jnumwu.formula.ExpressionTest.eval;
import static de.belnorio.jnumwu.formula.ExpressionTest.matches;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SimplifierTest {

	@Test
	void subtractionFoldsAndNegates() {
		assertEquals("-1m", eval("2 m - 3 m"));
		assertEquals("0", eval("x - x"));
		assertEquals("-6m", eval("3*-(2 m)"));
	}

	@Test
	void constantOverProductDividesByTheFactor() {
		assertEquals("2 / x", eval("4/(x*2)"));
		// 4/(2x) reduces to 2/x, whichever way the product is written.
		assertEquals("2 / x", eval("4/(2 x)"));
	}

	@Test
	void constantsDoNotMoveOutOfASubtrahend() {
		assertEquals("2 - (3 + x)", eval("2-(3+x)"));
	}

	@Test
	void quotientsOfOneNumeratorAddTheirReciprocals() {
		// x/2 + x/4 = 0.75x.
		assertEquals("0.75x", eval("x/(1+1) + x/(2+2)"));
	}

	@Test
	void powerInExponentStays() {
		assertEquals("x\u2191(y\u21912)", eval("x^(y^2)"));
	}

	@Test
	void likeTermsMerge() {
		assertEquals("6x", eval("2x + 3x + x"));
	}

	@Test
	void temperaturesAddThroughKelvin() {
		// 37 °C is 310.15 K, and adding 1 K gives 311.15 °K.
		assertEquals("311.15°K", eval("37 °C + 1 °K"));
	}

	@Test
	void logicOverNonComparisons() {
		assertEquals(Match.No, matches("!true"));
		// A non-comparison condition makes if print as empty text.
		assertEquals("", eval("if(1 && 2<3, 5, 6)"));
	}

	@Test
	void chainComparesTheInnerRightOperand() {
		// The expected No follows if the chain goes on from the braced relation's right operand,
		// since 5 < 3 fails.
		assertEquals(Match.No, matches("1 < (2 < 5) < 3"));
	}
}
