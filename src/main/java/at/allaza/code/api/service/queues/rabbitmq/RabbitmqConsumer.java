/*
 * Reads from one durable RabbitMQ queue with manual acknowledgement. The constructor connects,
 * caps unacknowledged deliveries, declares the queue and starts a QueueingConsumer that buffers
 * deliveries for get. Delivery tags belong to this channel, so each message from get must go back
 * through consumed or error on this same object.
 */
package at.allaza.code.api.service.queues.rabbitmq;

import at.allaza.code.api.service.queues.Message;
import at.allaza.code.api.service.queues.MessageQueueConsumer;
import at.allaza.code.api.service.queues.MessageQueueException;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.QueueingConsumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

public class RabbitmqConsumer implements MessageQueueConsumer {

	private Connection connection;
	private Channel channel;
	private QueueingConsumer consumer;
		
	public RabbitmqConsumer(String host, int port, String queueName) throws MessageQueueException {
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost(host);
		factory.setPort(port);
		
				
		try {
			connection = factory.newConnection();
			channel = connection.createChannel();
			// At most 100 deliveries stay unacknowledged; past that the broker holds back further
			// messages until consumed or error frees a slot.
			channel.basicQos(100);
		} catch (IOException | TimeoutException e) {
			throw new MessageQueueException(e);
		}
		
		consumer = new QueueingConsumer(channel);
				
		useQueue(queueName);
	}

	private void useQueue(String queueName) throws MessageQueueException {
		// needed for durable queue (survives broker restarts)
		try {
			channel.queueDeclare(queueName, true, false, false, new HashMap<String, Object>());
			// autoAck is false, so a message counts as handled only after basicAck.
			channel.basicConsume(queueName, false, consumer);
		} catch (IOException e) {
			throw new MessageQueueException(e);
		}

	}

	@Override
	public Message get(int timeOut) throws MessageQueueException {
		try {
			QueueingConsumer.Delivery message = null;
			// Waits up to timeOut milliseconds on the buffer the broker fills.
			message = consumer.nextDelivery(timeOut);
			
			if(message == null) {
				return null;
			}
			
	        return new Message(message.getEnvelope().getDeliveryTag(), message.getBody());
		} catch (Exception e) {
			// Interruption and channel shutdown both surface here as MessageQueueException.
			throw new MessageQueueException(e);
		}
	}

	@Override
	public void consumed(Message message) throws MessageQueueException {
		try {
			channel.basicAck(message.getId(), false);
		} catch (IOException e) {
			throw new MessageQueueException(e);
		}		
	}

	@Override
	public void error(Message message) throws MessageQueueException {
		try {
			// A requeued message can be delivered again, here or to another consumer, so a message
			// that keeps failing keeps coming back.
			channel.basicNack(message.getId(), false, true); // multiple=false, requeue=true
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
}
