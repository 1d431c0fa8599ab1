package at.allaza.util.conversion;

public class FormattingTools {

	/**Converts the input nanoseconds to x s, y ms, z mus and w ns
	 * 
	 * @param nanoSeconds the duration in nanoseconds
	 * @return the formatted duration
	 */
	public static String nanosToSeconds(double nanoSeconds) {
		// The cast binds before the modulo, so fractional nanoseconds are dropped. For example
		// 1234567890.0 gives "1 s :234 ms :567 mus:890 ns".
		long nanos = (long) nanoSeconds % 1000;
		long mu = (long) Math.floor(nanoSeconds / 1000) % 1000;
		long milliseconds = (long) Math.floor(nanoSeconds / 1000000) % 1000;
		long seconds = (long) Math.floor(nanoSeconds / 1000000 / 1000);

		if (seconds>0)
			return seconds + " s :" + milliseconds + " ms :" + mu + " mus:"
				+ nanos + " ns";
		return seconds + " s :" + milliseconds + " ms :" + mu + " mus:"
		+ nanos + " ns";
	}
	
	/**Converts the input bytes to x mb, y kb, z b
	 * 
	 * @param bytes the size in bytes
	 * @return the formatted size
	 */
	public static String byteToMB(double bytes){
        // Units are 1024-based and megabytes are not wrapped. For example 1536 gives "0 mb 1 kb
        // 512b".
        long remainingBytes = (long) bytes % 1024;
        long kb = (long) Math.floor(bytes / 1024) % 1024;
        long mb = (long) Math.floor(bytes / 1024 / 1024);
       
        return mb + " mb "+ kb + " kb " + remainingBytes + "b";
	}
	
	  /**@return Returns a formated memory log-string.
	   */
	  public static String getMemoryInfo() {
	    // Three separate Runtime reads, so the figures may come from slightly different moments.
	    return "free: " + memoryToString(Runtime.getRuntime().freeMemory()) + "\tmax: " +
	           memoryToString(Runtime.getRuntime().maxMemory()) + "\ttotal: " +
	           memoryToString(Runtime.getRuntime().totalMemory());
	  }

	  /**Formates a memory value.
	   *
	   * @param mem  The memory value.
	   */
	  public static String memoryToString(long mem) {
	    // Not rounded, so output can carry many decimals; 1572864 gives "1.5 mb".
	    return (mem/1024.0/1024.0) + " mb";
	  }
}
