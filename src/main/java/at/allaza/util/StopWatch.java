package at.allaza.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class used to give an time indication for the user. It is possible to set 
 * time markers when an aktion is finished with a given name.
 *
 */
public class StopWatch
{
  /** Used as for arguments for {@link #printTimes(TYPE)}. It is possible to print absolute or 
   * relativ (difference) times.
   */
  public enum TYPE {ABSOLUTE, DIFFERENCE, SUMMARY, MATRIX, END, MEMORY, SUMMARY_CVS}
  private long startNanos;
  private long stopNanos;
  
  /** Same as {@link #startNanos} but will not be corrected when the 
   * {@link #suspend()} method is called. Only to show correct time until now */
  private long  realStartNanos;
  private boolean isRunning = false;
  private boolean isSuspended = false;
  /** List with all time marks */
  private List<TimeEntry> timeList = null;
  /** Stores all times ordered by name like {@link #timeList} is ordered by the
   * global order.
   */
  private Map<String, TimeEntry> timeMap = null;
  /** used for storing data of every row/bucket in the results matrix */
  private List<Map> rowList = null;
  
  /** stores time for summary mode */
  private boolean summeryMode = false;
  /** needed to store the order of the added entries in the timeMap */
  private List<String> indexList;
  /** all column names used for storing data */
  private String[] columns;
  
  private final Object syncTimeMapObj = new Object();
  
  /**
   * current wall clock time formatted as "hh:mm.ss"
   */
  public static String currentTime()
  {
    Date date;
    {
      long millis = System.currentTimeMillis();
      date = new Date(millis);
    }
    // Calendar.HOUR is the 12-hour field (0 to 11), so 14:05 prints as "02:05.00" with no AM/PM
    // marker.
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    String returnValue = formatNumber(cal.get(Calendar.HOUR), "00") + ":"
            + formatNumber(cal.get(Calendar.MINUTE), "00") + "."
            + formatNumber(cal.get(Calendar.SECOND), "00");
    return returnValue;
  }
  
  public static String currentTimeExact()
  {
    // The watch is started with an origin of 0, so the string shows the raw System.nanoTime value,
    // whose origin the JVM chooses, rather than a time span.
    StopWatch w = new StopWatch();
    // This must be set before stop(); stop() then stores the current nanoTime, so getNanos()
    // returns that value minus 0.
    w.startNanos = 0l;
    w.stop();
    String returnValue = makeTimeString(w.getNanos(), false);
    return returnValue;
  }
  
  /**
   * creates a new {@link StopWatch}.
   */
  public StopWatch()
  {
    this(false);
  }
  
  /**
   * creates a new time stopwatch, summary mode can be used
   * @param summaryMode if TRUE it is possible to use {@link #storeTime(String)} in 
   * summary mode and times can be printed with {@link #printTimes()}
   */
  public StopWatch(boolean summaryMode, String... columns)
  {
    // Without columns the varargs array is empty, not null, so the column check in storeTime is
    // skipped.
    summeryMode = summaryMode;
    this.columns = columns;
    start();
  }
  
  private void init()
  {
    timeList = Collections.synchronizedList(new ArrayList<TimeEntry>());
    indexList = new ArrayList<String>();
    synchronized(syncTimeMapObj)
    {
      timeMap = new LinkedHashMap<String, TimeEntry>();
    }
    rowList = new ArrayList<Map>();
    startNanos = 0;
    stopNanos = 0;
    isRunning = false;
    isSuspended = false;
    realStartNanos = 0l;
  }

  @Override
  protected void finalize() throws Throwable
  {
    // Marks the watch as stopped when it is collected. Nothing is printed or stored here.
    super.finalize();
    stop();
  }
  
  public void start()
  {
    // Starting again calls init(), which discards all stored marks, rows and summary entries.
    init();
    startNanos = System.nanoTime();
    realStartNanos = startNanos;
    isRunning = true;
  }
  
  public void stop()
  {
    if (isSuspended == false && isRunning == true)
    {
      stopNanos = System.nanoTime();
    }
    isRunning = false;
    isSuspended = false;
  }
  
  /**
   * if running time count will be stopped until {@link #resume()} method 
   * will be called
   */
  public synchronized void suspend()
  {
    if (isSuspended == false)
    {
      stopNanos = System.nanoTime();
      isSuspended = true;
    }
  }

  public boolean isRunning()
  {
    return isRunning;
  }
  
  /**
   * if {@link #suspend()} is called, the timer starts again.
   */
  public synchronized void resume()
  {
    if (isSuspended == true)
    {
      long now = System.nanoTime();
      long diff = now - stopNanos;

      // Shifting the start forward by the suspended span leaves the paused time out of getNanos().
      // realStartNanos is not shifted, so timeSinceStart() still counts the pause.
      startNanos += diff;
      isSuspended = false;
    }
  }
  
  /**
   * returns the time until now or the time until {@link #stop()} was called
   * @return diff-time in nanoseconds
   */
  private long getTimeNanos()
  {
    if (isSuspended == false && isRunning == true)
    {
      // stopNanos moves forward only while the watch runs and is not suspended. After stop() or
      // suspend(), the frozen stop time is used.
      stopNanos = System.nanoTime();
    }
    long returnValue = stopNanos - startNanos;
    return returnValue;
  }
  
  /**
   * gives the complete time in nanoseconds (1000000 ns = 1 ms)
   */
  public long getNanos()
  {
    return getTimeNanos();
  }
  
  public long getMillisec()
  {
    long returnValue = getTimeNanos();
    // Truncates toward zero, so 1,999,999 ns gives 1 ms.
    returnValue = (long)(returnValue / 1000000d);
    
    return returnValue;
  }
  
  public long getSeconds()
  {
    double v = (getMillisec() / 1000d);
    return (long) v;
  }
  
  public double convertToSeconds(long nanos)
  {
    return nanos / 1000000000d;
  }
  
  public String getSecondsAsString()
  {
    double v = convertToSeconds(getNanos());
    String value = BigDecimal.valueOf(v).toPlainString();
    // Cuts the decimal string after two digits without rounding, so 1.23789 gives "1.23".
    int commaIndex = value.indexOf('.');
    int commaDigits = 2;
    String ret = value;
    if(commaIndex>=0)
    {
      int endPos = commaIndex + commaDigits + 1;
      if(endPos > value.length())
      {
        endPos = value.length();
      }
      ret = value.substring(0, endPos);
    }
    return ret;
  }

  /**
   * 
   * @param text
   * @param data data value which is the memory size or number of processed objects.
   * 
   */
  public void storeTime(String text, Long data)
  {
    // count time now
    long timeNanos = System.nanoTime();

    synchronized(syncTimeMapObj)
    {
      // END and MEMORY are compared without case and are accepted even when they are not among the
      // configured columns.
      if (text.equalsIgnoreCase(TYPE.END.name()))
      {
        // END closes the current row. The filled map moves to rowList for printMatrix(), and
        // following marks go into a fresh map with a fresh index list.
        rowList.add(timeMap);
        timeMap = new HashMap<String, TimeEntry>();
        indexList = new ArrayList<String>();
        return;
      }
      else if (text.equalsIgnoreCase(TYPE.MEMORY.name()))
      {
        // Memory use is stored as a DATA value, not a time, and each MEMORY call replaces the
        // earlier one in the same row.
        timeMap.put(TYPE.MEMORY.name(), new TimeEntry(MiscTools.getMemoryUsed(), TYPE.MEMORY.name(), TimeEntry.TYPE.DATA));
        return;
      }
      else if(columns.length > 0)
      {
        String str = "";
        boolean contains = false;
        for(String col : columns)
        {
          if(col.equalsIgnoreCase(text))
          {
            // stored under the column's own spelling, which printMatrix() looks up
            contains = true;
            text = col;
          }
          if(str.length()>0)
          {
            str += ", ";
          }
          str += col;
        }
        if(contains == false)
        {
          throw new UnsupportedOperationException("Given name \"" + text + "\" is not allowed. Use: [" + str + "]");
        }
      }
    }
    
    if (summeryMode)
    {
      long diff;
      synchronized(syncTimeMapObj)
      {
        // In summary mode realStartNanos serves as the start of the current lap. A mark with data
        // does not reset it, so the next timed mark also counts the time before the data mark.
        diff = timeNanos - realStartNanos;
        if(data == null)
        {
          realStartNanos = timeNanos;
        }
      }
      addSumTime(text, data, diff);
    }
    else
    {
      long t = getTimeNanos();
      if(data != null)
      {
        // A data value replaces the measured time for this mark.
        t = (long)data;
      }
      synchronized(syncTimeMapObj)
      {
        timeList.add(new TimeEntry(t, text));
      }
    }
  }
  
  /**
   * allows to add or update one entry in the time series summary map
   * @param text
   * @param diff time to set in nanosec
   */
  public void addSumTime(String text, Long data, long diff)
  {
    if (!summeryMode)
    {
      throw new UnsupportedOperationException("method works only in summary mode");
    }
    
    // Negative spans are rejected, so summed times never decrease.
    if(diff < 0)
    {
      throw new UnsupportedOperationException("Invalid time '" + diff + "' for argument 'diff'. Value may not be negative");
    }
    synchronized(syncTimeMapObj)
    {
      // An existing entry gets the data value added, or diff for a mark without data, and counts
      // one more mark.
      if (timeMap.containsKey(text))
      {
        TimeEntry ts = timeMap.get(text);
        ts.setTimeNanos(ts.getTimeNanos() + (data != null ? data.longValue() : diff), ts.getCounter());
      }
      else
      {
        TimeEntry ts;
        if(data != null)
        {
          ts = new TimeEntry(data.longValue(), text, TimeEntry.TYPE.DATA);
        }
        else
        {
          ts = new TimeEntry(diff, text);
        }
        timeMap.put(text, ts);
        indexList.add(text);
      }
    }
  }

  public void setSumEntries(TimeEntry... entries)
  {
    if (!summeryMode)
    {
      throw new UnsupportedOperationException("method works only in summary mode");
    }

    synchronized(syncTimeMapObj)
    {
      // Replaces all summary entries, and the order of the arguments becomes the print order.
      timeMap.clear();
      indexList.clear();
      for (TimeEntry entry : entries)
      {
        if (entry.getTimeNanos() < 0)
        {
          throw new UnsupportedOperationException("Invalid time '" + entry.getTimeNanos() + "' for entry '" + entry.getText() + "'. Value may not be negative");
        }
        timeMap.put(entry.getText(), entry);
        indexList.add(entry.getText());
      }
    }
  }

  /**
   * stores the time diff from last call to the last start-event
   * @param name
   */
  public void storeTime(String name)
  {
    storeTime(name, null);
  }

  /**
   * Special storage method for enums {@link StopWatch.TYPE}.
   * @param type the enum whose name is stored
   */
  public void storeTime(StopWatch.TYPE type)
  {
    storeTime(type.name());
  }

  private String printTimes(String a_fileName, TYPE a_type)
  {
    return printTimes(a_fileName, a_type, "\n");
  }
  
  /**
   * the string can be used for the time printing functions of class {@link #printTimes(TYPE)}
   * or stored in a csv or separated textfile.
   * @param a_fileName
   * @param a_type
   * @return string with the requested time structure
   */
  public String printTimes(String a_fileName, TYPE a_type, String breakCharacter)
  {
    // A watch built in summary mode can print only SUMMARY or MATRIX, because timeList is not
    // filled in that mode.
    if ((summeryMode && a_type != TYPE.SUMMARY && a_type != TYPE.MATRIX))
    {
      throw new UnsupportedOperationException("for summary mode constructor only TYPE.SUMMARY is allowed and not " + a_type);
    }
    if(a_type == TYPE.MATRIX)
    {
      return printMatrix(a_fileName);
    }
    
    StringBuffer returnValue = new StringBuffer();
    long oldTime = -1;
    StringBuffer fout = new StringBuffer();
    int counter = 0;
    String dummyStr = "";

    synchronized(syncTimeMapObj)
    {
      if (!summeryMode)
      {
        // Outside summary mode, timeMap and indexList are rebuilt from timeList on every call, so
        // getTimeMap() reflects the last print.
        timeMap = new HashMap<String, TimeEntry>();
        indexList = new ArrayList<String>();
        for (TimeEntry t : timeList)
        {
          long previousTime;
          long newTime = t.getTimeNanos();

          switch (a_type)
          {
            case ABSOLUTE:
              // For ABSOLUTE the first mark is its own predecessor, so it prints 0 and later marks
              // print the gap to the previous mark. For DIFFERENCE the first mark prints its full
              // time since start.
              if (oldTime == -1) oldTime = newTime;
              break;
          }

          if (oldTime >= 0)
          {
            previousTime = oldTime;
            oldTime = newTime;
            newTime -= previousTime;
          }
          else
          {
            oldTime = newTime;
          }

          if (a_type != TYPE.SUMMARY)
          {
            String timeStr = makeTimeString(newTime, true);
            String msg = "[" + timeStr + "] " + t.getText();
            returnValue.append(msg + breakCharacter);
            if (a_fileName != null && a_fileName.length() > 0)
            {
              counter++;
              double seconds = convertToSeconds(newTime);
              String str = seconds + ";" + dummyStr + breakCharacter;
              fout.append(str);
            }
          }
          else
          {
            // Marks with the same text are summed into one entry, keeping the order of first
            // appearance.
            if (timeMap.containsKey(t.getText()))
            {
              TimeEntry ts = timeMap.get(t.getText());
              ts.setTimeNanos(ts.getTimeNanos() + newTime, ts.getCounter());
            }
            else
            {
              TimeEntry ts = new TimeEntry(newTime, t.getText());
              timeMap.put(t.getText(), ts);
              indexList.add(t.getText());
            }
          }
        }
      }
    }

    synchronized(syncTimeMapObj)
    {
      if (a_type == TYPE.SUMMARY)
      {
        double sum = 0;
        
        for(String key : indexList)
        {
          TimeEntry t = timeMap.get(key);
          sum += t.getTimeNanos();
        }

        long allTime = 0;

        for(String key : indexList)
        {
          TimeEntry t = timeMap.get(key);

          long timeNanos = t.getTimeNanos();
          allTime += timeNanos;
          String timeStr = makeTimeString(timeNanos, true);
          // Share of the summed time. For example, entries of 3 s and 1 s give 75.00% and 25.00%.
          // If every entry is 0, the division yields NaN.
          double proz = (double)t.getTimeNanos() / sum * 100d;
          String msg = "[" + timeStr + "]"
                  + "(" + formatNumber(t.getCounter(), "#####") + ") " // counter seperated by a few space characters
                  + formatNumber(proz, "##0.00") + "%: "
                  + t.getText();

          returnValue.append(msg + breakCharacter);
          if (a_fileName != null && a_fileName.length() > 0)
          {
            counter++;
            fout.append(counter + ";" + t.getTimeNanos() + ";" + t.getText() + breakCharacter);
          }
        }
        // The "Complete" line has no trailing break character.
        String all = makeTimeString(allTime, true);
        returnValue.append("Complete: " + all
                + ", System Timestamp: " + StopWatch.currentTime());
      }
    }
    return returnValue.toString();
  }

  /**
   * Produces a ';'-separated table with a header row of columns, then one line per row closed by
   * END. Missing cells stay empty.
   */
  private String printMatrix(String a_fileName)
  {
    StringBuffer fout = new StringBuffer();
    // output columns
    for(String col : columns)
    {
      if(fout.length()>0)
      {
        fout.append(";");
      }
      fout.append(col);
    }
    fout.append("\n"); // newline
    for(Map<String, TimeEntry> m : rowList)
    {
      boolean first = true;
      for(String col : columns)
      {
        if(first == false)
        {
          fout.append(";");
        }
        first = false;
        // check of time entry in row exists
        if(m.containsKey(col))
        {
          String msg = "";
          long t = m.get(col).getTimeNanos();

          System.out.println("ADDING " + t + ", T:" + col + " keys: " + m.size());
          if(col.equalsIgnoreCase("Ward-Cluster"))
          {
            System.out.println("breakpoint");
          }
          // DATA cells print as grouped integers, and time cells print as seconds with two
          // decimals. A MEMORY cell that is not DATA is left empty.
          if (m.get(col).getType() == TimeEntry.TYPE.DATA)
          {
            msg = formatNumber(t, "###,###,###,###,###,##0");
          }
          else if(col.equalsIgnoreCase(TYPE.MEMORY.name()) == false)
          {
            double db = convertToSeconds(t);
            msg = formatNumber(db, "#####0.00");
          }

          fout.append(msg);
        }
      }
      fout.append("\n"); // newline
    }
    return fout.toString();
  }
  
  /**
   *  returns the summary of all stored times as string.
   *  
   *  absolute time is the time elapsed since the last store time. The last 
   *  time is started when {@link #storeTime(String)} is called the first 
   *  time.
   *  
   *  relativ or difference time 
   */
  public String printTimes()
  {
    return printTimes(TYPE.SUMMARY);
  }
  
  /**
   * 
   * @return map with time values in nanoseconds
   */
  public Map<String, TimeEntry> getTimeMap()
  {
    return timeMap;
  }
  
  public String timeSinceStart()
  {
    String returnValue = "";
    // Counts from the last start(), or in summary mode from the last timed storeTime(), and
    // ignores suspend().
    long time = System.nanoTime() - realStartNanos;
    returnValue = makeTimeString(time, true);
    return returnValue;
  }
  
  @Override
  public String toString()
  {
    long time = getNanos();
    String returnValue = makeTimeString(time, true);
    return returnValue;
  }

  public long getStartNanos()
  {
    return realStartNanos;
  }
  
  /**
   * @param a_timeNanos nanoseconds to count
   * @param autoAddDaysAndHours if true, the days and hours will only be shown 
   * if hours or days > 0, otherwise "x D, x h, x min, x.xx sec" will be 
   * shown all the times
   */
  public static String makeTimeString(long a_timeNanos, boolean autoAddDaysAndHours)
  {
    // Works in milliseconds. For example, 3,723,456,000,000 ns is 3,723,456 ms, which prints as "1
    // h, 2 min, 03.456 sec" when autoAddDaysAndHours is true.
    double time = a_timeNanos / 1000000d;
    
    long secSize = 1000;
    long minSize = secSize * 60;
    long hSize = minSize * 60;
    long daySize = hSize * 24;
    long days = (long) (time / daySize);
    if (days > 0)
    {
      time -= days * daySize;
    }
    
    long hours = (long) (time / hSize);
    if (hours > 0)
    {
      time -= hours * hSize;
    }
    
    long min = (long) (time / minSize);
    if (min > 0)
    {
      time -= min * minSize;
    }
    
    long sec = (long) (time / secSize);
    if (sec > 0)
    {
      time -= sec * secSize;
    }
    
    // Fractions of a millisecond are cut off, not rounded.
    long millis = (long) time;

    String returnValue = "";
    if(autoAddDaysAndHours == false || days > 0)
    {
      returnValue += days + " D, ";
    }
    
    if(autoAddDaysAndHours == false || hours > 0)
    {
      returnValue += hours + " h, ";
    }
    
    returnValue += min + " min, "
            + formatNumber(sec, "00") + "." + formatNumber(millis, "000") + " sec";

    return returnValue;

  }
  
  public static String formatNumber(double a_number, String a_pattern)
  {
    String returnValue = "NA";
    DecimalFormat df = new DecimalFormat(a_pattern);
    // With the separator always shown, a pattern without decimals still ends in a '.'.
    df.setDecimalSeparatorAlwaysShown(true);
    returnValue = df.format(a_number);

    return returnValue;
  }

  public static String formatNumber(long a_number, String a_pattern)
  {
    String returnValue = "NA";
    DecimalFormat df = new DecimalFormat(a_pattern);
    df.setDecimalSeparatorAlwaysShown(false);
    returnValue = df.format(a_number);

    return returnValue;
  }
  
  public String printTimes(TYPE a_type)
  {
    return printTimes(null, a_type);
  }
  
}
