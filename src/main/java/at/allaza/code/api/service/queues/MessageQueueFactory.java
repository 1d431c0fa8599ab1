/*
 * Creates the consumer and producer ends of a queue; either may fail with MessageQueueException.
 */
package at.allaza.code.api.service.queues;

public interface MessageQueueFactory {
	MessageQueueConsumer createConsumer() throws MessageQueueException;
	MessageQueueProducer createProducer() throws MessageQueueException;
}
