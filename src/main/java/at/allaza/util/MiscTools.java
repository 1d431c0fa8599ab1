package at.allaza.util;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.SerializationUtils;

/**
 * Miscellaneous static helpers: memory, network, time and number formatting.
 */
public final class MiscTools {

	private MiscTools() {
	}

	/**
	 * @return the used heap memory in bytes
	 */
	public static long getMemoryUsed() {
		Runtime runtime = Runtime.getRuntime();
		// Counts heap that is allocated but not free, including garbage not yet collected.
		return runtime.totalMemory() - runtime.freeMemory();
	}

	/**
	 * @return the IP address of the host, or the given name if it cannot be resolved
	 */
	public static String resolveHostname(String hostname) {
		try {
			return InetAddress.getByName(hostname).getHostAddress();
		} catch (UnknownHostException e) {
			return hostname;
		}
	}

	/**
	 * @return true if a connection to host:port can be opened
	 */
	public static boolean isPortInUse(String host, int port) {
		try (Socket socket = new Socket()) {
			// Waits at most 1000 ms; refusal, timeout and an unresolvable host all count as not in
			// use.
			socket.connect(new InetSocketAddress(host, port), 1000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @return class and message of the throwable and of each of its causes, on one line
	 */
	public static String makeCauseString(Throwable throwable) {
		StringBuilder str = new StringBuilder();
		for (Throwable t = throwable; t != null; t = t.getCause()) {
			StringTools.appendString(str, t.getClass().getName() + ": " + t.getMessage(), " <- caused by ");
		}
		return str.toString();
	}

	/**
	 * @param withMillis also give the milliseconds
	 * @return the current time, e.g. "2024-01-31 12:00:00.000"
	 */
	public static String getTimeAsString(boolean withMillis) {
		// Uses the default time zone of the JVM.
		return formatDate(new Date(), withMillis ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss");
	}

	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T makeDeepClone(T object) {
		// Serializes and deserializes, so every object reachable from the argument must be
		// serializable.
		return (T) SerializationUtils.clone(object);
	}

	/**
	 * @return the number with the given count of decimals and '.' as separator
	 */
	public static String formatFloat(double number, int digits) {
		// Locale.ROOT keeps '.' whatever the default locale; formatFloat(3.14159, 2) gives "3.14".
		return String.format(Locale.ROOT, "%." + digits + "f", number);
	}

	public static String formatDate(Date date, String pattern) {
		// A new SimpleDateFormat per call, because its instances must not be shared between
		// threads.
		return new SimpleDateFormat(pattern).format(date);
	}
}
