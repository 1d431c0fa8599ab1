package at.allaza.code.api.service.queues;

/**
 * Each message from get should end with consumed or error on this same consumer, because its id is
 * only valid there.
 */
public interface MessageQueueConsumer {
	/**
	 * Returns the next message in the queue.
	 * @param timeOut in milliseconds
	 * @return null if the timeOut expired. Otherwise the message containing the queue specific deliveryTag (needed for acking/declining) and the payload
	 */
	Message get(int timeOut) throws MessageQueueException;
	void consumed(Message message) throws MessageQueueException; // should ack the message
	void error(Message message) throws MessageQueueException; // should decline the message
	void close() throws MessageQueueException;
}
