/*
 * Integration tests for the RabbitMQ producer and consumer against a broker on localhost. Each
 * test instance uses a random queue name, and the AfterEach hook deletes that queue through a
 * plain client connection so that runs do not share messages. The tests cover in-order delivery,
 * requeue through error, acknowledgement through consumed, the producer's main entry point and
 * failure to connect.
 */
package at.allaza.code.api.service.queues.rabbitmq;

import static org.junit.jupiter.api.Assertions.*;

import at.allaza.code.api.service.queues.Message;
import at.allaza.code.api.service.queues.MessageQueueException;

import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.net.ServerSocket;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Needs the local broker (.ci/run starts it); RABBITMQ_NODE_PORT overrides port 5672. */
class RabbitmqQueueTest {
	private static final String HOST = "localhost";
	/**
	 * The port is read once, when the class loads.
	 */
	private static final int PORT = Integer.parseInt(System.getenv().getOrDefault("RABBITMQ_NODE_PORT", "5672"));
	/**
	 * A fresh UUID per test instance keeps queues from different tests and runs apart.
	 */
	private final String queue = "test-" + UUID.randomUUID();

	@AfterEach
	void deleteQueue() throws Exception {
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost(HOST);
		factory.setPort(PORT);
		try (Connection connection = factory.newConnection()) {
			connection.createChannel().queueDelete(queue);
		}
	}

	@Test
	void putThenGetInOrderWithRequeueAndAck() throws Exception {
		RabbitmqProducer producer = new RabbitmqProducer(HOST, PORT, queue);
		producer.put("a".getBytes());
		producer.put("b".getBytes());
		producer.close();

		RabbitmqConsumer consumer = new RabbitmqConsumer(HOST, PORT, queue);
		Message a = consumer.get(5000);
		assertEquals("a", new String(a.getPayload()));
		// error returns a to the queue, so it arrives again after b.
		consumer.error(a);
		Message b = consumer.get(5000);
		assertEquals("b", new String(b.getPayload()));
		Message again = consumer.get(5000);
		assertEquals("a", new String(again.getPayload()));
		consumer.consumed(b);
		consumer.consumed(again);
		// When nothing arrives within the timeout, get returns null.
		assertNull(consumer.get(200));
		consumer.close();

		// A new consumer sees nothing, so acknowledged messages stay gone after the old consumer
		// closes.
		consumer = new RabbitmqConsumer(HOST, PORT, queue);
		assertNull(consumer.get(500));
		consumer.close();
	}

	@Test
	void mainPutsGivenCountOnGivenQueue() throws Exception {
		// Arguments are host, port, queue and message count; each message the consumer then reads
		// carries 1024 bytes.
		RabbitmqProducer.main(new String[] {HOST, String.valueOf(PORT), queue, "3"});
		RabbitmqConsumer consumer = new RabbitmqConsumer(HOST, PORT, queue);
		for (int i = 0; i < 3; i++) {
			assertEquals(1024, consumer.get(5000).getPayload().length);
		}
		assertNull(consumer.get(200));
		consumer.close();
	}

	@Test
	void unreachableBrokerThrows() throws Exception {
		int closedPort;
		// Binding to port 0 and closing the socket at once yields a local port with no listener,
		// so connecting there should fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertThrows(MessageQueueException.class, () -> new RabbitmqProducer(HOST, closedPort, queue));
	}
}
