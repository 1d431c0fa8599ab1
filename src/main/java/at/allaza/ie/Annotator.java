package at.allaza.ie;

/**
 * A text annotator that is able to annotate documents. It takes one {@link AnnotatedDocument} and annotates its contents.
 * 
 * 
 */
public interface Annotator {

	/**
	 * Annotate the content of {@code document}.
	 */
	public void annotate(AnnotatedDocument document);
}
