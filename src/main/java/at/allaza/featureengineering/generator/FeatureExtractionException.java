package at.allaza.featureengineering.generator;

/**
 * Exception class for errors of {@link FeatureProcessor}s, or an interrupted parallel run in
 * {@link FeatureEngineering}.
 */
public class FeatureExtractionException extends Exception {

	private static final long serialVersionUID = 6409281165722341853L;

	/**
	 * The only constructor: every instance carries both a message and a cause.
	 */
	public FeatureExtractionException(String message, Throwable cause) {
		super(message, cause);
	}
}
