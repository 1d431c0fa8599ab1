package at.allaza.util.trace;

/**
 * One entry of a {@link StackTrace}: the class name and the method name of a call.
 */
public class StackEntry {

	private final String className;
	private final String methodName;

	public StackEntry(String className, String methodName) {
		this.className = className;
		this.methodName = methodName;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	@Override
	public String toString() {
		// Gives e.g. "java.lang.String.valueOf", the usual stack-trace notation without line
		// number.
		return className + "." + methodName;
	}
}
