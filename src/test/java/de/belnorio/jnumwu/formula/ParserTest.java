/*
 * Checks parser edge cases through the printed result of ExpressionTest.eval, or through the
 * NumberFormatException thrown for unbalanced braces.
 */
package de.belnorio.jnumwu.formula;

import static de.belnorio.jnumwu.formula.ExpressionTest.eval;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ParserTest {

	@Test
	void plusAfterClosingBraceAdds() {
		assertEquals("3", eval("(2)+1"));
		assertEquals("1.5", eval("sin(30)+1"));
	}

	@Test
	void constantKeyIsNotReadAsFunction() {
		// lbm and lb here are constant keys, not the lb function.
		assertEquals("1lbm", eval("1 lbm"));
		assertEquals("4.4482216152605N", eval("1 lb :> N"));
		assertEquals("1lb\u21912", eval("lb^2"));
	}

	@Test
	void lbBeforeAnArgumentIsLogToBaseTwo() {
		// With an argument, lb is the base-two log: 2^3 = 8 gives 3.
		assertEquals("3", eval("lb 8"));
		assertEquals("3", eval("lb(8)"));
	}

	@Test
	void loneOpeningBraceIsUnbalanced() {
		assertThrows(NumberFormatException.class, () -> ExpressionTest.parse("(1 + 2"));
		assertThrows(NumberFormatException.class, () -> ExpressionTest.parse("((2)"));
	}

	@Test
	void prefixBeforeAConstantTakesItsWholePower() {
		// 1/(1000 Hz) = 1 ms, and 1000^1.5 ≈ 31622.78 Hz^1.5.
		assertEquals("1ms", eval("1 kHz^-1 :> ms"));
		assertEquals("31622.776601683792Hz\u21911.5", eval("1 kHz^1.5 :> Hz^1.5"));
	}

	@Test
	void signInExponentDoesNotSplit() {
		// 2^-3 = 0.125, so the minus in the exponent does not split the term.
		assertEquals("x - 0.125", eval("x - 2^-3"));
	}

	@Test
	void signAfterAnOperatorLeavesTheEarlierSubtraction() {
		// The sign binds to the factor: 10 − (2 × −3) = 16 and 3 − (−1 × 2) = 5.
		assertEquals("16", eval("10 - 2 * -3"));
		assertEquals("5", eval("3 - -1 * 2"));
		assertEquals("16", eval("10 + 2 * +3"));
	}

	@Test
	void expJoinsItsArgumentAfterBlank() {
		// 2 × e ≈ 5.43656.
		assertEquals("5.43656", eval("2 exp 1").substring(0, 7));
	}
}
