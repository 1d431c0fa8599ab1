/*
 * Tests that the captured stack trace begins at the method that asked for it, with the helper's
 * own frames left out.
 */
package at.allaza.util.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StackTraceHelperTest {

	private StackTrace recurse(int depth) {
		// recurse(1) calls itself once, so the innermost recurse frame makes the call.
		return depth == 0 ? StackTraceHelper.getStackeTrace() : recurse(depth - 1);
	}

	@Test
	void callerComesFirstWithPlainClassNames() {
		StackTrace trace = recurse(1);
		assertEquals(getClass().getName(), trace.get(0).getClassName());
		assertEquals("recurse", trace.get(0).getMethodName());
		assertTrue(trace.isSubCall(0));
		// toString puts each frame on its own line as class.method, so the reflective call made by
		// the test runner appears in it.
		assertTrue(trace.toString().contains("\njava.lang.reflect.Method.invoke\n"), trace.toString());
	}
}
