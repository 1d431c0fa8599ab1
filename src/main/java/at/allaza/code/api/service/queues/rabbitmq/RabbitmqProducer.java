/*
 * Publishes byte payloads to one durable RabbitMQ queue over a single connection and channel. The
 * constructor connects and declares the queue, and put then uses its name as the routing key.
 * close shuts the channel before the connection.
 */
package at.allaza.code.api.service.queues.rabbitmq;

import at.allaza.code.api.service.queues.MessageQueueException;
import at.allaza.code.api.service.queues.MessageQueueProducer;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.MessageProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

public class RabbitmqProducer implements MessageQueueProducer {

	private Connection connection;
	private Channel channel;
	private String currentQueue;
	
	public RabbitmqProducer(String host, int port, String queueName) throws MessageQueueException {
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost(host);
		factory.setPort(port);
					
		try {
			connection = factory.newConnection();
			channel = connection.createChannel();
		} catch (IOException | TimeoutException e) {
			throw new MessageQueueException(e);
		}
		
		useQueue(queueName);
	}

	private void useQueue(String queueName) throws MessageQueueException {
		// needed for durable queue (survives broker restarts)
		try {
			currentQueue = queueName;
			// Both sides declare the queue with the same settings (durable, not exclusive, not
			// auto-deleted), so either may start first. An existing queue with other settings
			// makes this call fail.
			channel.queueDeclare(queueName, true, false, false, new HashMap<String, Object>());
		} catch (IOException e) {
			throw new MessageQueueException(e);
		}

	}

	@Override
	public void put(byte[] payload) throws MessageQueueException {
		try {
			// The default exchange, named by the empty string, routes straight to the queue whose
			// name equals the routing key. PERSISTENT_TEXT_PLAIN marks the message persistent, so
			// the durable queue keeps it across broker restarts.
			channel.basicPublish("", currentQueue, MessageProperties.PERSISTENT_TEXT_PLAIN, payload);
		} catch (IOException e) {
			throw new MessageQueueException(e);
		}		
	}
	
	@Override
	public void close() throws MessageQueueException {
		try {
			channel.close();
			connection.close();
		} catch (IOException | TimeoutException e) {
			throw new MessageQueueException(e);
		}
	}
	
	/**
	 * Load test: 32,000,000 messages of 1024 zero bytes, about 32.8 GB in all, with progress
	 * printed every 1000 messages.
	 * Optional arguments: host, port, queue and message count (defaults mq-host.example, 5672,
	 * default and 32000000).
	 */
	public static void main(String[] args) throws MessageQueueException {
		String host = args.length > 0 ? args[0] : "mq-host.example";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 5672;
		String queue = args.length > 2 ? args[2] : "default";
		int count = args.length > 3 ? Integer.parseInt(args[3]) : 32000000;
		RabbitmqProducer producer = new RabbitmqProducer(host, port, queue);
		for(int i = 0; i < count; ++i) {
			producer.put(new byte[1024]);
			// Prints at indexes 0, 1000, 2000 and so on, so 32,000,000 messages give 32,000 lines.
			if(i % 1000 == 0) {
				System.out.println("put " + i + " messages ");
			}
		}
		
		producer.close();
	}
}
