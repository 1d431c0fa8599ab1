/*
 * Reports whether timePeriod has elapsed since the last reported point, comparing StopWatch
 * readings; the default period is 30,000.
 */
package at.allaza.util;

public class TimeTracker {
    private final StopWatch stopWatch = new StopWatch();
    private long timePeriod;
    private long lastLogTime;

    public TimeTracker() {
        this(1000 * 30);
    }

    public TimeTracker(long timePeriod) {
        this.timePeriod = timePeriod;
        this.lastLogTime = stopWatch.getMillisec();
    }

    public boolean isTimeReached() {
        return isTimeReached(false);
    }

    public synchronized boolean isTimeReached(boolean setToCurrentTime) {
        long current = stopWatch.getMillisec();
        long diff = current - lastLogTime;
        boolean reached = diff >= timePeriod;
        if(reached) {
            if(setToCurrentTime) {
                lastLogTime = current;
            } else {
                // Stepping by exactly timePeriod keeps a fixed grid: with period 30,000, a check
                // at 31,000 makes the next one due at 60,000, and after a long gap several calls
                // in a row return true.
                lastLogTime += timePeriod;
            }
        }
        return reached;
    }

    public String getTime() {
        return this.stopWatch.timeSinceStart();
    }

    public long getTimeInSeconds() {
        return this.stopWatch.getSeconds();
    }

    @Override
    public String toString() {
        return getTime();
    }
}
