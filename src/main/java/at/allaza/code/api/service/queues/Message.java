package at.allaza.code.api.service.queues;

/**
 * A message taken from a queue: the queue specific id (needed for acking/declining) and the payload.
 */
public class Message {
	private final long id;
	private final byte[] payload;

	/**
	 * The delivery tag becomes the id; the body array is kept, not copied.
	 */
	public Message(long deliveryTag, byte[] body) {
		this.id = deliveryTag;
		this.payload = body;
	}

	public long getId() {
		return id;
	}

	public byte[] getPayload() {
		return payload;
	}
}
