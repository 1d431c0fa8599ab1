package at.allaza.clustering;

/**
 * Checked exception for a clusterer that cannot complete a clustering.
 */
public class ClusteringException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * For a failure found by the clusterer itself, with no exception to wrap.
	 */
	public ClusteringException(String message) {
		super(message);
	}

	public ClusteringException(String message, Throwable cause) {
		super(message, cause);
	}

	public ClusteringException(Throwable cause) {
		super(cause);
	}
}
