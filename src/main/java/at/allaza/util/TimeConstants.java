/*
 * Converts time values between six units by way of nanoseconds, and formats a duration as readable
 * text. convertTimeUnit multiplies the input up to nanoseconds with the private factors and then
 * divides down to the target unit. makeTimeString uses it to get nanoseconds, turns them into
 * milliseconds and splits those with the public millisecond constants. The class holds only
 * constants and static methods and keeps no state.
 */
package at.allaza.util;

import java.text.DecimalFormat;

/**
 * Simple base class for some often needed time values.
 */
public abstract class TimeConstants {

    public static enum Unit {
        Nanosecond,
        Millisecond,
        Second,
        Minute,
        Hour,
        Day
    }

    /**
     * These four are durations in milliseconds, e.g. oneHour = 1000 * 60 * 60 = 3,600,000.
     */
    public static final long oneSecond = 1000;
    public static final long oneMinute = oneSecond * 60;
    public static final long oneHour = oneMinute * 60;
    public static final long oneDay = oneHour * 24;

    /**
     * This is the number of nanoseconds per millisecond: multiplying milliseconds by it gives
     * nanoseconds, and dividing nanoseconds by it gives milliseconds.
     */
    public static final long toMillis = 1000000L;               // 10^6

    /**
     * Each factor is nanoseconds per unit; toDay works out to 86,400,000,000,000.
     */
    private static final long toSecond = toMillis * 1000L;      // 10^9
    private static final long toMinute = toSecond * 60L;
    private static final long toHour = toMinute * 60L;
    private static final long toDay = toHour * 24L;

    public static long convertTimeUnit(long timeValue, Unit sourceUnit, Unit targetUnit) {
        if(sourceUnit == null) {
            throw new UnsupportedOperationException("Argument sourceUnit may not be null");
        }
        if(targetUnit == null) {
            throw new UnsupportedOperationException("Argument targetUnit may not be null");
        }
        long inputNanos;
        switch (sourceUnit) {
            case Nanosecond:
                inputNanos = timeValue;
                break;
            case Millisecond:
                inputNanos = timeValue * toMillis;
                break;
            case Second:
                inputNanos = timeValue * toSecond;
                break;
            case Minute:
                inputNanos = timeValue * toMinute;
                break;
            case Hour:
                inputNanos = timeValue * toHour;
                break;
            // There is no overflow check, so a Day value above about 106,751 wraps the long
            // silently.
            case Day:
                inputNanos = timeValue * toDay;
                break;
            default:
                throw new UnsupportedOperationException("not implemented yet: sourceUnit=" + sourceUnit);
        }
        // now we have the nanosec value in 'inputNanos'.

        long targetValue;
        switch (targetUnit) {
            case Nanosecond:
                targetValue = inputNanos;
                break;
            case Millisecond:
                // The division goes through double and the cast truncates toward zero, so
                // 1,999,999 ns gives 1 ms and -1,500,000 ns gives -1 ms.
                targetValue = (long) ((double) inputNanos / toMillis);
                break;
            case Second:
                targetValue = (long) (inputNanos / (double) toSecond);
                break;
            case Minute:
                targetValue = (long) (inputNanos / (double) toMinute);
                break;
            case Hour:
                targetValue = (long) (inputNanos / (double) toHour);
                break;
            case Day:
                targetValue = (long) (inputNanos / (double) toDay);
                break;
            default:
                throw new UnsupportedOperationException("not implemented yet: targetUnit=" + targetUnit);
        }

        return targetValue;
    }

    /**
     * Creates a display string from the given timevalue.
     * @param timeValue the time in specific units
     * @param timeUnit  the unit the time value is specified in
     * @return the converted time
     */
    public static String makeTimeString(long timeValue, Unit timeUnit) {
        if(timeUnit == null) {
            throw new UnsupportedOperationException("Argument timeUnit may not be null");
        }
        // This flag is always true here, so days and hours are printed only when non-zero, while
        // minutes, seconds and milliseconds are always printed.
        boolean autoAddDaysAndHours = true;

        // Trace for 90,061,001 Millisecond: 1 day (86,400,000) leaves 3,661,001; 1 hour leaves
        // 61,001; 1 min leaves 1,001; 1 sec leaves 1 ms, giving "1 D, 1 h, 1 min, 01.001 sec".
        long timeNanos = convertTimeUnit(timeValue, timeUnit, Unit.Nanosecond);
        // time holds fractional milliseconds; any sub-millisecond rest is dropped when millis is
        // cast to long.
        double time = (double)timeNanos / toMillis;    // milli
        long secSize = oneSecond;
        long minSize = secSize * 60;
        long hSize = minSize * 60;
        long daySize = hSize * 24;

        long days = (long) (time / daySize);
        if (days > 0L) {
            time -= (days * daySize);
        }
        long hours = (long) (time / hSize);
        if (hours > 0L) {
            time -= (hours * hSize);
        }
        long min = (long) (time / minSize);
        if (min > 0) {
            time -= (min * minSize);
        }
        long sec = (long) (time / secSize);
        if (sec > 0) {
            time -= (sec * secSize);
        }
        long millis = (long) time;

        String returnValue = "";
        if (!autoAddDaysAndHours || days > 0L) {
            returnValue += days + " D, ";
        }
        if (!autoAddDaysAndHours  || hours > 0L) {
            returnValue += (hours + " h, ");
        }
        returnValue += (min + " min, ")
                + formatNumber(sec, "00") + "."
                + formatNumber(millis, "000") + " sec";
        return returnValue;
    }

    /**
     * Formats the number.
     * @param number long
     * @param pattern String
     * @return String
     */
    private static String formatNumber(long number, String pattern) {
        String returnValue = "NA";

        // Pattern "00" pads to two digits and "000" to three, so sec 5 becomes "05" and millis 7
        // becomes "007".
        DecimalFormat df = new DecimalFormat(pattern);
        df.setDecimalSeparatorAlwaysShown(false);
        returnValue = df.format(number);
        return returnValue;
    }
}
