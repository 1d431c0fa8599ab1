/*
 * Covers StopWatch timing with suspend and resume, time formatting, named sums, matrix output and
 * data values, as well as TimeTracker's periodic check.
 */
package at.allaza.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StopWatchTest {

  @Test
  void stopWatchLeavesSuspendedTimeOutAndSumsMarks() throws InterruptedException {
    StopWatch watch = new StopWatch();
    // Time spent suspended is not counted, so the 50 ms sleep leaves the reading under 40 ms.
    watch.suspend();
    Thread.sleep(50);
    watch.resume();
    watch.stop();
    assertTrue(watch.getMillisec() < 40, "" + watch.getMillisec());
    // 3,723,456,000,000 ns is 3723.456 s, which prints as 1 h, 2 min, 03.456 sec.
    assertEquals("1 h, 2 min, 03.456 sec", StopWatch.makeTimeString(3_723_456_000_000L, true));

    StopWatch sum = new StopWatch(true);
    sum.storeTime("load");
    sum.storeTime("load");
    sum.storeTime("save");
    // Storing a name again adds to the same entry, so "load" has a counter of 2.
    assertEquals(2, sum.getTimeMap().get("load").getCounter());
    assertTrue(sum.printTimes().contains("save\nComplete: "));
    // This watch rejects printing as ABSOLUTE.
    assertThrows(UnsupportedOperationException.class, () -> sum.printTimes(StopWatch.TYPE.ABSOLUTE));

    // The names given here fix the matrix columns, so storing any other name is rejected below.
    StopWatch matrix = new StopWatch(true, "load", "MEMORY");
    matrix.storeTime("load");
    matrix.storeTime(StopWatch.TYPE.MEMORY);
    matrix.storeTime(StopWatch.TYPE.END);
    assertTrue(matrix.printTimes(StopWatch.TYPE.MATRIX).startsWith("load;MEMORY\n"));
    assertTrue(matrix.printTimes().startsWith("Complete: "));
    assertThrows(UnsupportedOperationException.class, () -> matrix.storeTime("other"));

    StopWatch data = new StopWatch(true, "docs");
    // The long values are summed as given: 5 + 7 = 12.
    data.storeTime("docs", 5L);
    data.storeTime("docs", 7L);
    assertEquals(12, data.getTimeMap().get("docs").getTimeNanos());
  }

  @Test
  void timeTrackerReportsEachPeriodOnce() throws InterruptedException {
    TimeTracker tracker = new TimeTracker(30);
    assertFalse(tracker.isTimeReached());
    Thread.sleep(40);
    // Once a period has been reported, a check made right after it returns false.
    assertTrue(tracker.isTimeReached(true));
    assertFalse(tracker.isTimeReached());
  }
}
