/*
 * Tests that an exception collection ignores null, joins the messages of the exceptions it holds,
 * and prints the trace of the first one.
 */
package at.allaza.util.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class ExceptionCollectionTest {

    @Test
    void collectsExceptionsIntoOneMessageAndTrace() {
        ExceptionCollection errors = new ExceptionCollection("import failed");
        // A null exception is ignored, so the collection stays empty.
        errors.add(null);
        assertTrue(errors.isEmpty());
        errors.add(new IllegalStateException("a"));
        errors.add(new IllegalArgumentException("b"));
        assertFalse(errors.isEmpty());
        // The messages "a" and "b" are joined with no separator and put in brackets after the
        // collection's own message.
        assertEquals("import failed [ab]", errors.getMessage());
        StringWriter trace = new StringWriter();
        errors.printStackTrace(new PrintWriter(trace));
        // The printed trace starts with the first exception that was added.
        assertTrue(trace.toString().startsWith("java.lang.IllegalStateException: a"));
    }
}
