/*
 * Checked exception that carries an underlying message queue failure as its cause.
 */
package at.allaza.code.api.service.queues;

public class MessageQueueException extends Exception {
	private static final long serialVersionUID = 1L;

	public MessageQueueException(Throwable cause) {
		super(cause);
	}
}
