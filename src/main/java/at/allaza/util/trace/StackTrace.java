/*
 * Wraps an ordered list of StackEntry frames, printable as one "class.method" per line, and checks
 * whether a frame's class appears again further along the list.
 */
package at.allaza.util.trace;

import at.allaza.util.StringTools;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StackTrace {

	private List<StackEntry> trace;
	
	public StackTrace(List<StackEntry> trace) {
		this.trace = trace;
	}
	
	/**
	 * Collects the class names of every entry after pos and checks for the class at pos; for
	 * classes [A, C, A], isSubCall(0) is true and isSubCall(1) is false.
	 */
	public boolean isSubCall(int pos) {
		StackEntry baseCall = trace.get(pos);
		
		Set<String> classList = new HashSet<String>();
		for(int i=pos+1;i<trace.size();i++) {
			StackEntry invocationInfo = trace.get(i);
			classList.add(invocationInfo.getClassName());
		}
		return classList.contains(baseCall.getClassName());
	}
	
	public StackEntry get(int pos) {
		return trace.get(pos);
	}
	
	private String toShortString() {
		StringBuilder str = new StringBuilder();
		for(Iterator<StackEntry> iterator=trace.iterator(); iterator.hasNext();) {
			StackEntry entry = iterator.next();
			StringTools.appendString(str, entry.getClassName()+"."+entry.getMethodName(), "\n");
		}
		return str.toString();
	}

	@Override
	public String toString() {
		return "StackTrace{" +
				"trace=" + (trace == null ? "null" : toShortString()) +
				'}';
	}
}
