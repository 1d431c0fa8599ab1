package de.belnorio.jnumwu.formula;

import static de.belnorio.jnumwu.formula.ExpressionTest.eval;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ParserTest {

	@Test
	void plusAfterClosingBraceAdds() {
		assertEquals("3", eval("(2)+1"));
		assertEquals("1.5", eval("sin(30)+1"));
	}

	@Test
	void constantKeyIsNotReadAsFunction() {
		assertEquals("1lbm", eval("1 lbm"));
	}

	@Test
	void signInExponentDoesNotSplit() {
		assertEquals("x - 0.125", eval("x - 2^-3"));
	}

	@Test
	void expJoinsItsArgumentAfterBlank() {
		assertEquals("5.43656", eval("2 exp 1").substring(0, 7));
	}
}
