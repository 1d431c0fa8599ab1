package at.allaza.storage;

import java.io.IOException;

/**
 * Exception class for errors of {@link Storage} operations, including any use after close.
 */
public class StorageException extends IOException {

	private static final long serialVersionUID = -4021933845710369502L;

	/**
	 * Extends IOException, so code catching IOException also catches storage errors.
	 */
	public StorageException(String message) {
		super(message);
	}

	public StorageException(Throwable cause) {
		super(cause);
	}
}
