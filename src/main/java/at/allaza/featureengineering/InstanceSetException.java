package at.allaza.featureengineering;

import java.io.IOException;

/**
 * Exception class for errors thrown by {@link InstanceSet} instances.
 */
public class InstanceSetException extends IOException {

	/**
	 * A fixed serial version keeps serialized forms compatible while the class shape stays the
	 * same.
	 */
	private static final long serialVersionUID = 2297280793610817249L;

	public InstanceSetException(String message) {
		super(message);
	}

	public InstanceSetException(String message, Throwable cause) {
		super(message, cause);
	}
}
