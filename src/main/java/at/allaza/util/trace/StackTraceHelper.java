package at.allaza.util.trace;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/*
 * Example of an entry in a java stack trace:
 * at java.util.Arrays.asList(Arrays.java:2849)
 * Each entry is split into its class name and method name.
 */
public class StackTraceHelper {
		
	/**
	 * Returns the stack trace of the caller.
	 * The returned list can never be null and is ordered. 
	 * The youngest entry can be found on the pos. 0 of the list.
	 *
	 * @return list of stack entries
	 */
	public static StackTrace getStackeTrace() {
		// Parses the printed form of a fresh Throwable instead of its StackTraceElement array, so
		// the result depends on that text format.
		List<StackEntry> list = new ArrayList<StackEntry>(15);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos);
		new Throwable().printStackTrace(pw);
		pw.flush();
		String stackTrace = baos.toString();
		pw.close();

		StringTokenizer tok = new StringTokenizer(stackTrace, "\n");
		// The first two lines are the exception header and this method's own frame; both are
		// dropped so position 0 is the caller.
		tok.nextToken();  // 'java.lang.Throwable'
		tok.nextToken();  // 'at ....getStackeTrace(StackTraceHelper.java:...)'
		// Lines such as "... 5 more" or "Caused by" would also be parsed as entries; a fresh
		// Throwable normally has neither.
		while(tok.hasMoreTokens()) {
			String name = tok.nextToken();
			StackEntry info = makeInfo(name);
			list.add(info);
		}
		return new StackTrace(list);
	}
	
	/* 
	 * We want to have the second token:
	 * from "at java.util.Arrays.asList(Arrays.java:2849)" 
	 * to "java.util.Arrays.asList" 
	 */
	private static StackEntry makeInfo(String name) {
		// Splitting on space, '<' and '(' turns "at a.B.m(B.java:1)" into "at", "a.B.m", ...; '<'
		// also cuts "<init>" to "a.B.".
		StringTokenizer tok = new StringTokenizer(name.trim()," <(");
		String methodName = tok.nextToken(); // only "at"
		methodName = tok.nextToken(); //second token is here
		// Java 9+ prefixes the module, e.g. "java.base/java.lang.Thread.run"; it is cut off.
		methodName = methodName.substring(methodName.lastIndexOf('/') + 1);
		
		String className=null;
		// Without a dot the class name stays null and the whole token is the method name; for
		// "a.B." the method name becomes empty.
		int pos = methodName.lastIndexOf('.');
		if(pos>=0) {
			className = methodName.substring(0, pos);
			methodName = methodName.substring(pos + 1);
		}				
		
		return new StackEntry(className, methodName);		
	}
}
