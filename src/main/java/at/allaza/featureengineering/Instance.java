package at.allaza.featureengineering;

/**
 * A basic instance consisting of an ID and a data object.
 *
 * @param <I>	The type of data objects contained in this instance. While this
 *				type parameter need not be extended based this class, one
 *				usually expects the data type to be immutable.
 */
public class Instance<I> {

	/** The instance's ID */
	private String id;

	/** The instance's data object */
	private I data;

	/**
	 * Create a new instance with the given ID and data object.
	 * 
	 * @param id
	 * @param data
	 */
	public Instance(String id, I data) {
		// Neither value is validated, so id or data may be null. There are no setters, so both
		// stay fixed after construction.
		this.id = id;
		this.data = data;
	}

	/**
	 * Get the instance's unique ID.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Get the instance's data object.
	 *
	 * @return
	 */
	public I getData() {
		return data;
	}
}
