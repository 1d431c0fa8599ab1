/*
 * Captures what Example.main writes to standard output and compares the four lines.
 */
package de.belnorio.jnumwu.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class ExampleTest {

	/** Runs a main and returns what it printed. */
	public static String printed(Runnable main) {
		// System.out is saved and restored in finally, so a throwing main does not leave output
		// redirected.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		// Carriage returns are stripped so the expected "\n" text also matches CRLF output.
		return buf.toString().replace("\r", "");
	}

	@Test
	void printsFourLines() {
		assertEquals("-6.060000000000001E7/g s A\n24km/h\n0.4km/min\n24000m/h\n", printed(() -> Example.main(new String[0])));
	}
}
