/*
 * Puts raw byte payloads on a queue; close releases what it holds.
 */
package at.allaza.code.api.service.queues;

public interface MessageQueueProducer {
	void put(byte[] payload) throws MessageQueueException;	
	void close() throws MessageQueueException;
}
