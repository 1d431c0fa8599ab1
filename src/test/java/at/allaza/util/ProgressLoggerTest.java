/*
 * Checks that ProgressLogger writes a start line, a progress line per finished operation and a
 * closing summary with the total count.
 */
package at.allaza.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

class ProgressLoggerTest {

	@Test
	void logsProgressOnceTheWorkTimePassesTheInterval() {
		List<String> lines = new ArrayList<String>();
		// With an interval of 0 every finished operation is past it and logs; a label, when given,
		// appears in parentheses.
		ProgressLogger progress = new ProgressLogger(LogLines.into(lines), "index", Level.INFO, 0);
		progress.finishOperation("doc 1");
		progress.finishOperation();
		progress.finished();
		assertEquals(4, lines.size(), lines.toString());
		assertEquals("Start to index.", lines.get(0));
		assertTrue(lines.get(1).startsWith("Progress for index (doc 1), total 1 ["), lines.get(1));
		assertTrue(lines.get(2).startsWith("Progress for index, total 2 ["), lines.get(2));
		assertTrue(lines.get(3).startsWith("Finished to index, total 2 operations took"));
	}
}
